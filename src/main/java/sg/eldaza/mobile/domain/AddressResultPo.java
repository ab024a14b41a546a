package sg.eldaza.mobile.domain;

/**
 * Summary of search results
 */
public class AddressResultPo {
	
	/**
	 * Public fields with no accessors. All are null until assigned, and propertyType is a String
	 * here, unlike the int in other classes.
	 */
	public String id;
	public String type;
	public String displayText;
	public String propertyType;
}
