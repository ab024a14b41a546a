/*
 * Mutable holder for a listing entered by hand: property kind, block, street address, building,
 * unit floor and number, postal code, tenure, asking price, built and land areas, and remarks.
 * Several fields have only a setter, so their values are read back only through serialization,
 * which takes the fields directly. The boxed Integer and Double fields stay null until set, which
 * keeps an unset number apart from zero.
 */
package sg.eldaza.mobile.domain;

/**
 * A custom listing the agent adds to a client's shortlist, sent as JSON (Gson) under "customListing".
 */
public class AlmsValidatedListingPtyPO {

	private String type;
	/**
	 * Boxed, so null means the value was not given; the meaning of each code number is not defined
	 * here.
	 */
	private Integer propertyType;
	private String blk;
	private String address;
	private String buildingName;
	private String unitFloor;
	private String unitNo;
	private Integer postalCode;
	private Integer tenure;
	private Integer listedPrice;
	/**
	 * The areas are Double while listedPrice is Integer, so the price holds whole units only.
	 */
	private Double builtArea;
	private Double landArea;
	private String remarks;

	public void setType(String type) {
		this.type = type;
	}

	public void setPropertyType(Integer propertyType) {
		this.propertyType = propertyType;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getUnitFloor() {
		return unitFloor;
	}

	public void setUnitFloor(String unitFloor) {
		this.unitFloor = unitFloor;
	}

	public String getUnitNo() {
		return unitNo;
	}

	public void setUnitNo(String unitNo) {
		this.unitNo = unitNo;
	}

	public void setPostalCode(Integer postalCode) {
		this.postalCode = postalCode;
	}

	public void setTenure(Integer tenure) {
		this.tenure = tenure;
	}

	public Integer getListedPrice() {
		return listedPrice;
	}

	public void setListedPrice(Integer listedPrice) {
		this.listedPrice = listedPrice;
	}

	public Double getBuiltArea() {
		return builtArea;
	}

	public void setBuiltArea(Double builtArea) {
		this.builtArea = builtArea;
	}

	public Double getLandArea() {
		return landArea;
	}

	public void setLandArea(Double landArea) {
		this.landArea = landArea;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setBlk(String blk) {
		this.blk = blk;
	}
}
