/*
 * Holds an address and its building number as text, with a getter and setter for each.
 */
package sg.eldaza.mobile.domain;

public class PostalCodePO {

	private String address;
	private String buildingNo;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBuildingNo() {
		return buildingNo;
	}

	public void setBuildingNo(String buildingNo) {
		this.buildingNo = buildingNo;
	}
}
