/*
 * A serializable record for one property transaction that keeps every value as a String, including
 * price, psf, dates and coordinates, so callers must parse them themselves. The four min/max
 * fields are treated as yes/no flags, not amounts: the isHighest/isLowest methods return true only
 * when the text equals "YES" in any letter case. Both colour fields start as "blue", while the
 * other String fields start as null. Every getter and setter reads or writes its field directly,
 * with no checks.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.io.Serializable;

public class TransactionPO implements Serializable {

	private String projectName;
	private String dateSold;
	private String propertyType;
	private String price;
	private String size;
	private String cov;
	private String type;
	private String psf;
	private String address;
	private String noOfOwners;
	private String proprietarySource;
	private String postalCode;
	private String flatModel;

	/**
	 * These four values are read as flags by isHighestPrice, isLowestPrice, isHighestPsf and
	 * isLowestPsf. Any text other than "YES" in any case, including null, counts as false.
	 */
	private String minPrice;
	private String minPsf;
	private String maxPrice;
	private String maxPsf;

	private String valuation;
	private String latitude;
	private String longitude;

	private String unRead;

	/**
	 * Stays "blue" until a setter replaces it. No other code in this class reads or changes either
	 * colour.
	 */
	private String addressColor = "blue";
	private String proprietarySourceColor = "blue";

	private String roomRentalInd;

	private String instructions;

	private String typeOfSale;
	private String typeOfArea;
	private String leaseCommence;
	private String tenure;

	/**
	 * Starts false. Nothing in this class links it to type or to the TRANSACTION_TYPE constants,
	 * so each must be set on its own.
	 */
	private boolean sale;

	/**
	 * The flag methods compare against this with equalsIgnoreCase, so "yes" and "Yes" also match.
	 */
	private static final String YES_IND = "YES";

	public static final String TRANSACTION_TYPE_SALE = "S";
	public static final String TRANSACTION_TYPE_RENT = "R";

	/**
	 * Starts false and changes only through setDummy.
	 */
	private boolean dummy = false;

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

	/**
	 * The parameter is named buildingName, but the value is stored as the project name and
	 * returned by getProjectName.
	 */
	public void setProjectName(String buildingName) {
		this.projectName = buildingName;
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

	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * @return the psf
	 */
	public String getPsf() {
		return psf;
	}

	/**
	 * @param psf
	 *            the psf to set
	 */
	public void setPsf(String psf) {
		this.psf = psf;
	}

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
	 * The null check runs first, so a missing flag gives false instead of a NullPointerException.
	 * For example, maxPrice "yes" gives true and "Y" gives false. The three methods below follow
	 * the same pattern.
	 */
	public boolean isHighestPrice() {
		return getMaxPrice() != null && getMaxPrice().equalsIgnoreCase(YES_IND);
	}

	public boolean isLowestPrice() {
		return getMinPrice() != null && getMinPrice().equalsIgnoreCase(YES_IND);
	}

	public boolean isHighestPsf() {
		return getMaxPsf() != null && getMaxPsf().equalsIgnoreCase(YES_IND);
	}

	public boolean isLowestPsf() {
		return getMinPsf() != null && getMinPsf().equalsIgnoreCase(YES_IND);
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

	public String getTenure() {
		return tenure;
	}

	public void setTenure(String tenure) {
		this.tenure = tenure;
	}

}
