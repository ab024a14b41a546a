/*
 * Mutable bean describing one property listing: its address parts, classification codes, sizes,
 * price and valuation, tenancy and takeover terms, and posting options such as repost, wall and
 * ssm messages. Every field is private and is reached only through a plain getter and setter pair.
 * None of them validates, sets defaults or derives values, so any agreement between fields, such
 * as a unit number and the showUnit flag, has to be kept by the code that fills the object. Unlike
 * most classes in this package, it does not implement Serializable.
 */
package sg.eldaza.mobile.domain;

public class AlmsValidatedListingPO {
  /**
   * A primitive int, so a listing that is never given an id reads as 0 rather than null, and it
   * cannot be told apart from one whose id really is 0.
   */
  private int id;
  private int cdAgency;
  private String type;
  private String typeDesc;
  private String listingType;
  private String streetName;
  private String blk;
  private String unitFloor;
  private String unitNo;
  private String projectName;
  /**
   * propertyType and category are boxed Short, so they stay null until chosen, unlike the int
   * fields here that default to 0. Unboxing a null one into a short throws NullPointerException.
   */
  private Short propertyType;
  private String propertyDescription;
  private Short category;
  private String model;
  private String buildingName;
  /**
   * Stored as an int, so leading zeros are dropped: a code entered as 012345 reads back as 12345
   * and must be zero-padded again wherever the original text is needed.
   */
  private int postalCode;
  /**
   * Areas are boxed Double, so a missing area stays null, and a caller that unboxes it into a
   * double without checking gets a NullPointerException.
   */
  private Double landArea;
  private Double builtArea;
  private String tenure;
  private int bedrooms;
  private String bedroomType;
  /**
   * Price and valuation are whole ints: fractional amounts cannot be held, an unset price reads as
   * 0, and a caller casting from a larger type must stay within int range.
   */
  private int listedPrice;
  private int valuation;
  private String remarks;
  /**
   * tenanted, roomRental and takeover are Strings rather than booleans, so their allowed values
   * come from the callers and are not checked here.
   */
  private String tenanted;
  /**
   * tenantedAmount is a primitive int and reads 0 when never set, whereas takeoverAmount is an
   * Integer that stays null, so code reading both must handle each default.
   */
  private int tenantedAmount;
  private String roomRental;
  private String listingPropertyId;
  /**
   * editMode is a free String, and nothing here limits it to particular modes.
   */
  private String editMode;
  private boolean showUnit;
  private boolean repostListing;
  /**
   * encryptedId is stored separately from id, and nothing here keeps the two in step.
   */
  private String encryptedId;
  /**
   * A Boolean with three states: null when never set, otherwise true or false. Its accessor is
   * getUniqueListing rather than isUniqueListing because JavaBeans only uses the is prefix for
   * primitive boolean.
   */
  private Boolean uniqueListing;
  /**
   * Both counts are boxed Integer and stay null until set, which keeps "not loaded" apart from a
   * real count of 0.
   */
  private Integer numOfInterestedParties;
  private Integer numOfBuyRentLeads;
  private String modelDescription;
  private boolean enterUnitCheckbox; // whether the unit no checkbox is selected
  private String takeover;
  private Integer takeoverAmount;
  private boolean wallMessage;
  private boolean ssmMessage;
  private String message;
  private boolean fromExclusive; //was listing created from exclusive
  /**
   * The setter stores the given CircleSelector reference itself, so changes made through the
   * caller's reference show up here too.
   */
  private CircleSelector circleSelector;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getTypeDesc() {
    return typeDesc;
  }

  public void setTypeDesc(String typeDesc) {
    this.typeDesc = typeDesc;
  }

  public String getListingType() {
    return listingType;
  }

  public void setListingType(String listingType) {
    this.listingType = listingType;
  }

  public Short getCategory() {
    return category;
  }

  public void setCategory(Short category) {
    this.category = category;
  }

  public Short getPropertyType() {
    return propertyType;
  }

  public void setPropertyType(Short propertyType) {
    this.propertyType = propertyType;
  }

  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public String getModelDescription() {
    return modelDescription;
  }

  public void setModelDescription(String modelDescription) {
    this.modelDescription = modelDescription;
  }

  public String getStreetName() {
    return streetName;
  }

  public void setStreetName(String streetName) {
    this.streetName = streetName;
  }

  public String getBlk() {
    return blk;
  }

  public void setBlk(String blk) {
    this.blk = blk;
  }

  public int getListedPrice() {
    return listedPrice;
  }

  public void setListedPrice(int listedPrice) {
    this.listedPrice = listedPrice;
  }

  public int getValuation() {
    return valuation;
  }

  public void setValuation(int valuation) {
    this.valuation = valuation;
  }

  public int getPostalCode() {
    return postalCode;
  }

  public void setPostalCode(int postalCode) {
    this.postalCode = postalCode;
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

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public String getBuildingName() {
    return buildingName;
  }

  public void setBuildingName(String buildingName) {
    this.buildingName = buildingName;
  }

  public Double getLandArea() {
    return landArea;
  }

  public void setLandArea(Double landArea) {
    this.landArea = landArea;
  }

  public Double getBuiltArea() {
    return builtArea;
  }

  public void setBuiltArea(Double builtArea) {
    this.builtArea = builtArea;
  }

  public String getTenure() {
    return tenure;
  }

  public void setTenure(String tenure) {
    this.tenure = tenure;
  }

  public int getBedrooms() {
    return bedrooms;
  }

  public void setBedrooms(int bedrooms) {
    this.bedrooms = bedrooms;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public String getTenanted() {
    return tenanted;
  }

  public void setTenanted(String tenanted) {
    this.tenanted = tenanted;
  }

  public int getTenantedAmount() {
    return tenantedAmount;
  }

  public void setTenantedAmount(int tenantedAmount) {
    this.tenantedAmount = tenantedAmount;
  }

  public String getRoomRental() {
    return roomRental;
  }

  public void setRoomRental(String roomRental) {
    this.roomRental = roomRental;
  }

  public int getCdAgency() {
    return cdAgency;
  }

  public void setCdAgency(int cdAgency) {
    this.cdAgency = cdAgency;
  }

  public String getPropertyDescription() {
    return propertyDescription;
  }

  public void setPropertyDescription(String propertyDescription) {
    this.propertyDescription = propertyDescription;
  }

  public String getBedroomType() {
    return bedroomType;
  }

  public void setBedroomType(String bedroomType) {
    this.bedroomType = bedroomType;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public boolean isWallMessage() {
    return wallMessage;
  }

  public void setWallMessage(boolean wallMessage) {
    this.wallMessage = wallMessage;
  }

  public boolean isSsmMessage() {
    return ssmMessage;
  }

  public void setSsmMessage(boolean ssmMessage) {
    this.ssmMessage = ssmMessage;
  }

  public String getListingPropertyId() {
    return listingPropertyId;
  }

  public void setListingPropertyId(String listingPropertyId) {
    this.listingPropertyId = listingPropertyId;
  }

  public String getEditMode() {
    return editMode;
  }

  public void setEditMode(String editMode) {
    this.editMode = editMode;
  }

  public boolean isShowUnit() {
    return showUnit;
  }

  public void setShowUnit(boolean showUnit) {
    this.showUnit = showUnit;
  }

  public boolean isRepostListing() {
    return repostListing;
  }

  public void setRepostListing(boolean repostListing) {
    this.repostListing = repostListing;
  }

  public String getEncryptedId() {
    return encryptedId;
  }

  public void setEncryptedId(String encryptedId) {
    this.encryptedId = encryptedId;
  }

  public Boolean getUniqueListing() {
    return uniqueListing;
  }

  public void setUniqueListing(Boolean uniqueListing) {
    this.uniqueListing = uniqueListing;
  }

  public Integer getNumOfInterestedParties() {
    return numOfInterestedParties;
  }

  public void setNumOfInterestedParties(Integer numOfInterestedParties) {
    this.numOfInterestedParties = numOfInterestedParties;
  }

  public Integer getNumOfBuyRentLeads() {
    return numOfBuyRentLeads;
  }

  public void setNumOfBuyRentLeads(Integer numOfBuyRentLeads) {
    this.numOfBuyRentLeads = numOfBuyRentLeads;
  }

  public boolean isEnterUnitCheckbox() {
    return enterUnitCheckbox;
  }

  public void setEnterUnitCheckbox(boolean enterUnitCheckbox) {
    this.enterUnitCheckbox = enterUnitCheckbox;
  }

  public String getTakeover() {
    return takeover;
  }

  public void setTakeover(String takeover) {
    this.takeover = takeover;
  }

  public Integer getTakeoverAmount() {
    return takeoverAmount;
  }

  public void setTakeoverAmount(Integer takeoverAmount) {
    this.takeoverAmount = takeoverAmount;
  }

  public boolean isFromExclusive() {
    return fromExclusive;
  }

  public void setFromExclusive(boolean fromExclusive) {
    this.fromExclusive = fromExclusive;
  }

  public CircleSelector getCircleSelector() {
    return circleSelector;
  }

  public void setCircleSelector(CircleSelector circleSelector) {
    this.circleSelector = circleSelector;
  }
}
