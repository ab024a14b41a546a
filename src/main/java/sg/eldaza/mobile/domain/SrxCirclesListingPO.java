/*
 * Holds the state of one listing form as a serializable bean: flags for posting to circles, edit
 * and repost modes, takeover and tenanted options, and the form's text fields such as address
 * parts, areas, price and remarks. Every value is only stored and returned through a plain getter
 * and setter pair. The class does no checks, parsing or defaulting, so every String starts as null
 * and every boolean as false until a caller sets it.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SrxCirclesListingPO implements Serializable {

	/**
	 * The field keeps its is prefix, but its accessors are isPostToSrxCircle and
	 * setPostToSrxCircle, so bean tools that go by accessor names see a property called
	 * postToSrxCircle; isEditMode below works the same way and gives editMode.
	 */
	private boolean isPostToSrxCircle;
	
	private boolean isEditMode;
	
	private boolean repostListing;
	
	private boolean enterUniqueCheckBox;
	
	/**
	 * Both circle fields hold a whole list as one String; nothing here splits or joins them, and
	 * setting one never updates the other, so callers must keep the two in step.
	 */
	private String circleNamesList;
	
	private String circleComaList;
	
	/**
	 * Each of these two flags has its own amount field below; setting a flag to false leaves its
	 * amount as it was, so code that reads an amount has to check its flag first.
	 */
	private boolean takeover;
	
	private boolean tenanted;
	
	private String takeoverAmount;
	
	private String tenantedAmount;
	
	
	//form fields
	private String bedroomValue;
	
	private String blockHouse;
	
	private String projectName;
	
	private String streetName;
	
	/**
	 * Only a flag: it neither hides nor clears unitNo, which stays stored whatever this value is.
	 */
	private boolean showUnitNumber;
	
	private String unitNo;
	
	private String floorNo;
	
	/**
	 * Areas, price and the amounts are kept as text exactly as entered, so any number format or
	 * empty value passes through unchanged and parsing is left to callers.
	 */
	private String builtArea;
	
	private String landArea;
	
	private String askingPrice;
	
	private String remarksAgent;
	
	private String messageBlast;
	
	private String model;
	
	private String postalCode;
	
	private String remarks;
	
	private String propertyClassificationValue;
	
	private String propertyTypeValue;
	
	private String tenureValue;
	
	/**
	 * ssmMessage and wallMessage are separate switches; both, either or neither may be true, since
	 * nothing here makes them exclusive.
	 */
	private boolean ssmMessage;
	
	private boolean wallMessage;
	
	private boolean roomRented;
	
	/**
	 * False by default, so a new object reads as not a sale until setSale(true) is called.
	 */
	private boolean sale;
	
	private String valuationAmount;
	
	public String getBedroomValue() {
		return bedroomValue;
	}

	public void setBedroomValue(String bedroomValue) {
		this.bedroomValue = bedroomValue;
	}

	public String getBlockHouse() {
		return blockHouse;
	}

	public void setBlockHouse(String blockHouse) {
		this.blockHouse = blockHouse;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getBuiltArea() {
		return builtArea;
	}

	public void setBuiltArea(String builtArea) {
		this.builtArea = builtArea;
	}

	public String getPropertyClassificationValue() {
		return propertyClassificationValue;
	}

	public void setPropertyClassificationValue(String propertyClassificationValue) {
		this.propertyClassificationValue = propertyClassificationValue;
	}

	public String getCircleComaList() {
		return circleComaList;
	}

	public void setCircleComaList(String circleComaList) {
		this.circleComaList = circleComaList;
	}

	public String getCircleNamesList() {
		return circleNamesList;
	}

	public void setCircleNamesList(String circleNamesList) {
		this.circleNamesList = circleNamesList;
	}

	/**
	 * Returns the field stored as isPostToSrxCircle and pairs with setPostToSrxCircle, not
	 * setIsPostToSrxCircle.
	 */
	public boolean isPostToSrxCircle() {
		return isPostToSrxCircle;
	}

	public void setPostToSrxCircle(boolean isPostToSrxCircle) {
		this.isPostToSrxCircle = isPostToSrxCircle;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public boolean isEnterUniqueCheckBox() {
		return enterUniqueCheckBox;
	}

	public void setEnterUniqueCheckBox(boolean enterUniqueCheckBox) {
		this.enterUniqueCheckBox = enterUniqueCheckBox;
	}

	public String getLandArea() {
		return landArea;
	}

	public void setLandArea(String landArea) {
		this.landArea = landArea;
	}

	public String getAskingPrice() {
		return askingPrice;
	}

	public void setAskingPrice(String askingPrice) {
		this.askingPrice = askingPrice;
	}

	public String getMessageBlast() {
		return messageBlast;
	}

	public void setMessageBlast(String messageBlast) {
		this.messageBlast = messageBlast;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getPropertyTypeValue() {
		return propertyTypeValue;
	}

	public void setPropertyTypeValue(String propertyTypeValue) {
		this.propertyTypeValue = propertyTypeValue;
	}

	public boolean isRepostListing() {
		return repostListing;
	}

	public void setRepostListing(boolean repostListing) {
		this.repostListing = repostListing;
	}

	public boolean isRoomRented() {
		return roomRented;
	}

	public void setRoomRented(boolean roomRented) {
		this.roomRented = roomRented;
	}

	public boolean isShowUnitNumber() {
		return showUnitNumber;
	}

	public void setShowUnitNumber(boolean showUnitNumber) {
		this.showUnitNumber = showUnitNumber;
	}

	public boolean isSsmMessage() {
		return ssmMessage;
	}

	public void setSsmMessage(boolean ssmMessage) {
		this.ssmMessage = ssmMessage;
	}

	public boolean isWallMessage() {
		return wallMessage;
	}

	public void setWallMessage(boolean wallMessage) {
		this.wallMessage = wallMessage;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public boolean isTakeover() {
		return takeover;
	}

	public void setTakeover(boolean takeover) {
		this.takeover = takeover;
	}

	public String getTakeoverAmount() {
		return takeoverAmount;
	}

	public void setTakeoverAmount(String takeoverAmount) {
		this.takeoverAmount = takeoverAmount;
	}

	public boolean isTenanted() {
		return tenanted;
	}

	public void setTenanted(boolean tenanted) {
		this.tenanted = tenanted;
	}

	public String getTenantedAmount() {
		return tenantedAmount;
	}

	public void setTenantedAmount(String tenantedAmount) {
		this.tenantedAmount = tenantedAmount;
	}

	public String getTenureValue() {
		return tenureValue;
	}

	public void setTenureValue(String tenureValue) {
		this.tenureValue = tenureValue;
	}

	public boolean isSale() {
		return sale;
	}

	public void setSale(boolean sale) {
		this.sale = sale;
	}

	public String getFloorNo() {
		return floorNo;
	}

	public void setFloorNo(String floorNo) {
		this.floorNo = floorNo;
	}

	public String getUnitNo() {
		return unitNo;
	}

	public void setUnitNo(String unitNo) {
		this.unitNo = unitNo;
	}

	public String getValuationAmount() {
		return valuationAmount;
	}

	public void setValuationAmount(String valuationAmount) {
		this.valuationAmount = valuationAmount;
	}

	/**
	 * remarksAgent is stored apart from remarks, and each setter writes only its own field.
	 */
	public String getRemarksAgent() {
		return remarksAgent;
	}

	public void setRemarksAgent(String remarksAgent) {
		this.remarksAgent = remarksAgent;
	}	
	
}
