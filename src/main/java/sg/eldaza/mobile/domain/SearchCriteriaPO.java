/*
 * Holds one listing search filter as a mutable, serializable bean. Every criterion, including
 * prices, sizes, ages, radius and bedroom counts, is kept as a String and passed through get/set
 * pairs without parsing, trimming or range checks. Most fields start as the empty string, so an
 * untouched criterion reads back as "" rather than null; the exceptions are bedrooms, bedroomsMax
 * and roomRental, which start null. Sale and rent figures live in separate fields, so a caller
 * filling or reading them picks the pair itself, and nothing here links them to saleRent.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SearchCriteriaPO implements Serializable {
	/**
	 * Empty string here and in the other initialised fields is the unset state, but a setter can
	 * still store null, so readers that test only for "" may still meet null.
	 */
	private String districts = "";
	private String hdbTowns = "";
	private String propertyType = "";
	private String typeOfArea = "";
	/**
	 * Public and without accessors, so bean-style copying or binding that goes through getters and
	 * setters skips it. It is also separate from minBedroom and maxBedroom, and nothing keeps the
	 * two pairs in step.
	 */
	public String bedrooms;
	public String bedroomsMax;
	private String tenure = "";
	private String minSize = "";
	private String maxSize = "";
	private String completion = "";
	private String minAge = "";
	private String maxAge = "";
	private String radius = "";
	private String postalCode = "";
	/**
	 * Kept as text, so comparing "900000" with "1200000" as strings orders them by characters, not
	 * by value. Callers must parse before comparing, and nothing here ensures that min is not
	 * above max.
	 */
	private String minPrice = "";
	private String maxPrice = "";
	/**
	 * Rent bounds are stored apart from the sale bounds above, so setting one pair leaves the
	 * other unchanged.
	 */
	private String minRentPrice = "";
	private String maxRentPrice = "";
	private String minBedroom = "";
	private String maxBedroom = "";
	private String maxCOV = ""; 
	private String activeSince = "";
	/**
	 * These bounds, sale here and rent below, follow the same text-only rule as the price fields.
	 */
	private String minPSF = "";
	private String maxPSF = "";
	private String minRentPSF = "";
	private String maxRentPSF = "";
	private String saleRent = "";
	private String listingsType = "";
	/**
	 * Unlike its neighbours it has no initialiser, so getRoomRental returns null until
	 * setRoomRental is called.
	 */
	private String roomRental;
	
	private String model = "";
	private String projectName = "";
	private String locationName = "";
	private String locationType = "";
	
	public String getMinBedroom() {
		return minBedroom;
	}
	public void setMinBedroom(String minBedroom) {
		this.minBedroom = minBedroom;
	}
	public String getMaxBedroom() {
		return maxBedroom;
	}
	public void setMaxBedroom(String maxBedroom) {
		this.maxBedroom = maxBedroom;
	}
	public String getMinPrice() {
		return minPrice;
	}
	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}
	public String getMaxPrice() {
		return maxPrice;
	}
	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}
	
	public String getMinRentPrice() {
		return minRentPrice;
	}
	public void setMinRentPrice(String minRentPrice) {
		this.minRentPrice = minRentPrice;
	}
	public String getMaxRentPrice() {
		return maxRentPrice;
	}
	public void setMaxRentPrice(String maxRentPrice) {
		this.maxRentPrice = maxRentPrice;
	}
	public String getMaxCOV() {
		return maxCOV;
	}
	public void setMaxCOV(String maxCOV) {
		this.maxCOV = maxCOV;
	}
	public String getActiveSince() {
		return activeSince;
	}
	public void setActiveSince(String activeSince) {
		this.activeSince = activeSince;
	}
	public String getMinPSF() {
		return minPSF;
	}
	public void setMinPSF(String minPSF) {
		this.minPSF = minPSF;
	}
	public String getMaxPSF() {
		return maxPSF;
	}
	public void setMaxPSF(String maxPSF) {
		this.maxPSF = maxPSF;
	}
	
	public String getMinRentPSF() {
		return minRentPSF;
	}
	public void setMinRentPSF(String minRentPSF) {
		this.minRentPSF = minRentPSF;
	}
	public String getMaxRentPSF() {
		return maxRentPSF;
	}
	public void setMaxRentPSF(String maxRentPSF) {
		this.maxRentPSF = maxRentPSF;
	}
	public String getSaleRent() {
		return saleRent;
	}
	public void setSaleRent(String saleRent) {
		this.saleRent = saleRent;
	}
	public String getListingsType() {
		return listingsType;
	}
	public void setListingsType(String listingsType) {
		this.listingsType = listingsType;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	public String getRadius() {
		return radius;
	}
	public void setRadius(String radius) {
		this.radius = radius;
	}
	public String getDistricts() {
		return districts;
	}
	public void setDistricts(String districts) {
		this.districts = districts;
	}
	
	public String getPropertyType() {
		return propertyType;
	}
	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}
	public String getTypeOfArea() {
		return typeOfArea;
	}
	public void setTypeOfArea(String typeOfArea) {
		this.typeOfArea = typeOfArea;
	}
	public String getTenure() {
		return tenure;
	}
	
	public String getHdbTowns() {
		return hdbTowns;
	}
	public void setHdbTowns(String hdbTowns) {
		this.hdbTowns = hdbTowns;
	}
	public void setTenure(String tenure) {
		this.tenure = tenure;
	}
	public String getMinSize() {
		return minSize;
	}
	public void setMinSize(String minSize) {
		this.minSize = minSize;
	}
	public String getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(String maxSize) {
		this.maxSize = maxSize;
	}
	public String getCompletion() {
		return completion;
	}
	public void setCompletion(String completion) {
		this.completion = completion;
	}
	public String getMinAge() {
		return minAge;
	}
	public void setMinAge(String minAge) {
		this.minAge = minAge;
	}
	public String getMaxAge() {
		return maxAge;
	}
	public void setMaxAge(String maxAge) {
		this.maxAge = maxAge;
	}
	
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public String getLocationType() {
		return locationType;
	}
	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}
	public String getRoomRental() {
		return roomRental;
	}
	public void setRoomRental(String roomRental) {
		this.roomRental = roomRental;
	}
}
