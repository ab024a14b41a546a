/*
 * Holds one property transaction: latitude and longitude, project, size, price and psf, sale date,
 * address, source and lease details, all as Strings except the sale and dummy flags. Besides plain
 * accessors, four isHighest/isLowest methods turn the maxPrice, minPrice, maxPsf and minPsf fields
 * into booleans by comparing them with YES_IND, so those fields carry an indicator rather than an
 * amount.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class TransactionPO implements Serializable {
	
	/**
	 * Private marker compared case-insensitively, so "YES", "yes" and "Yes" all match.
	 */
	private static final String YES_IND = "YES";
	
	private String latitude;
	
	private String longitude;
	
	private String projectName;
	
	private String postalCode;
	
	public static final String TRANSACTION_TYPE_SALE = "S";
	
	public static final String TRANSACTION_TYPE_RENT = "R";
	
	/**
	 * Set only through setSale; it is not derived from type or from the "S" and "R" codes above.
	 */
	private boolean sale;
	
	private String propertyType;
	
	/**
	 * Kept as a String, not a boolean, so any value the caller passes is stored as is.
	 */
	private String unRead;
	
	private String size;
	
	private String psf;
	
	private String price;

	private String dateSold;
	
	private String address;
	
	private String roomRentalInd;
	
	/**
	 * Both colour fields start as "blue" and keep that value until a setter replaces it, and the
	 * setters accept null.
	 */
	private String addressColor="blue";
	
	private String noOfOwners;
	
	private String proprietarySource;
	
	private String proprietarySourceColor="blue";

	private String minPrice;

	private String maxPrice;
	
	private String type;
	
	private String cov;
	
	private String valuation;
	
	private String flatModel;
	
	private String source;
	
	private String maxPsf;
	
	private String minPsf;
	
	/**
	 * The explicit false matches the Java default, so a new object is not a dummy until
	 * setDummy(true) is called.
	 */
	private boolean dummy = false;
	
	private String leaseCommence;

	private String typeOfArea;
	
	private String tenure;
	
	private String typeOfSale;
	
	private String instructions;
	
	public String getTypeOfArea() {
		return typeOfArea;
	}

	public void setTypeOfArea(String typeOfArea) {
		this.typeOfArea = typeOfArea;
	}

	public String getTypeOfSale() {
		return typeOfSale;
	}

	public void setTypeOfSale(String typeOfSale) {
		this.typeOfSale = typeOfSale;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getProjectName() {
		return projectName;
	}

	public boolean isSale() {
		return sale;
	}

	public void setSale(boolean sale) {
		this.sale = sale;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	

	public String getUnRead() {
		return unRead;
	}

	public void setUnRead(String unRead) {
		this.unRead = unRead;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPsf() {
		return psf;
	}

	public void setPsf(String psf) {
		this.psf = psf;
	}

	/**
	 * price holds the amount as text, separate from the maxPrice and minPrice indicators.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getDateSold() {
		return dateSold;
	}

	public void setDateSold(String dateSold) {
		this.dateSold = dateSold;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNoOfOwners() {
		return noOfOwners;
	}

	public void setNoOfOwners(String noOfOwners) {
		this.noOfOwners = noOfOwners;
	}

	public String getProprietarySource() {
		return proprietarySource;
	}

	public void setProprietarySource(String proprietarySource) {
		this.proprietarySource = proprietarySource;
	}

	public String getAddressColor() {
		return addressColor;
	}

	public void setAddressColor(String addressColor) {
		this.addressColor = addressColor;
	}

	public String getProprietarySourceColor() {
		return proprietarySourceColor;
	}

	public void setProprietarySourceColor(String proprietarySourceColor) {
		this.proprietarySourceColor = proprietarySourceColor;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}
	
	public String getMaxPsf() {
		return maxPsf;
	}

	public void setMaxPsf(String maxPsf) {
		this.maxPsf = maxPsf;
	}

	public String getMinPsf() {
		return minPsf;
	}

	public void setMinPsf(String minPsf) {
		this.minPsf = minPsf;
	}	

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getFlatModel() {
		return flatModel;
	}

	public void setFlatModel(String flatModel) {
		this.flatModel = flatModel;
	}

	/**
	 * Returns true only when the field equals YES_IND in any letter case: a maxPrice of "Yes"
	 * gives true, while null, empty or a numeric value such as "1200000" gives false.
	 */
	public boolean isHighestPrice() {
		return getMaxPrice() != null && TransactionPO.YES_IND.equalsIgnoreCase(getMaxPrice());
	}
	
	/**
	 * Same test on minPrice, so a transaction can be both highest and lowest if both fields hold
	 * YES.
	 */
	public boolean isLowestPrice() {
		return getMinPrice() != null && TransactionPO.YES_IND.equalsIgnoreCase(getMinPrice());
	}	
	
	/**
	 * The psf pair reads maxPsf and minPsf, independent of the price indicators and of the psf
	 * field itself.
	 */
	public boolean isHighestPsf() {
		return getMaxPsf() != null && TransactionPO.YES_IND.equalsIgnoreCase(getMaxPsf());
	}
	
	public boolean isLowestPsf() {
		return getMinPsf() != null && TransactionPO.YES_IND.equalsIgnoreCase(getMinPsf());
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCov() {
		return cov;
	}

	public void setCov(String cov) {
		this.cov = cov;
	}

	public String getValuation() {
		return valuation;
	}

	public void setValuation(String valuation) {
		this.valuation = valuation;
	}

	/**
	 * roomRentalInd is a String indicator that nothing here converts or compares.
	 */
	public String getRoomRentalInd() {
		return roomRentalInd;
	}

	public void setRoomRentalInd(String roomRentalInd) {
		this.roomRentalInd = roomRentalInd;
	}

	public boolean isDummy() {
		return dummy;
	}

	public void setDummy(boolean dummy) {
		this.dummy = dummy;
	}

	public String getLeaseCommence() {
		return leaseCommence;
	}

	public void setLeaseCommence(String leaseCommence) {
		this.leaseCommence = leaseCommence;
	}

	/**
	 * tenure, leaseCommence and typeOfSale are stored as given, with no parsing of dates or years.
	 */
	public String getTenure() {
		return tenure;
	}

	public void setTenure(String tenure) {
		this.tenure = tenure;
	}

	/**
	 * source is a separate field from proprietarySource, and setting one leaves the other
	 * unchanged.
	 */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
