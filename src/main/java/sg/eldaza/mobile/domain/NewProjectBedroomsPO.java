/*
 * Describes one bedroom category of a project: the bedrooms value, a minimum and maximum size, and
 * a unit count, all as text.
 */
package sg.eldaza.mobile.domain;

public class NewProjectBedroomsPO {

	private String bedrooms;
	/**
	 * Min and max are separate strings, and nothing checks that min is not above max. Comparing
	 * them needs numeric parsing because text order differs: "900" sorts after "1200".
	 */
	private String bedroomMinSize;
	private String bedroomMaxSize;
	private String bedroomNumberOfUnits;

	public String getBedrooms() {
		return bedrooms;
	}

	public void setBedrooms(String bedrooms) {
		this.bedrooms = bedrooms;
	}

	public String getBedroomMinSize() {
		return bedroomMinSize;
	}

	public void setBedroomMinSize(String bedroomMinSize) {
		this.bedroomMinSize = bedroomMinSize;
	}

	public String getBedroomMaxSize() {
		return bedroomMaxSize;
	}

	public void setBedroomMaxSize(String bedroomMaxSize) {
		this.bedroomMaxSize = bedroomMaxSize;
	}

	public String getBedroomNumberOfUnits() {
		return bedroomNumberOfUnits;
	}

	public void setBedroomNumberOfUnits(String bedroomNumberOfUnits) {
		this.bedroomNumberOfUnits = bedroomNumberOfUnits;
	}
}
