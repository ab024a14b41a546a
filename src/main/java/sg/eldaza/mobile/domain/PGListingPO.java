package sg.eldaza.mobile.domain;

/**
 * One listing offered for import. The snake_case fields are the server's JSON keys; errorMessage,
 * isImportSucceed and isDisclaimer are set by the screen.
 */
public class PGListingPO {
	public String listing_id;
	public String type_code;
	public String property_name;
	public String street_name;
	public String property_type_code;
	public String price;
	public String bedrooms;
	public String srx_folder;
	public String imported;

	/**
	 * 0 not tried yet, 1 imported, 2 failed with errorMessage.
	 */
	public int isImportSucceed;
	public String errorMessage;
	public boolean isDisclaimer;
}
