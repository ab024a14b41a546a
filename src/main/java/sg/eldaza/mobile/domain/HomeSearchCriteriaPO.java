/*
 * Holds the parameters of a listing search as strings, with defaults set in the field initialisers
 * so that a new instance already describes a first page of a keyword search for sale listings.
 * Callers fill it through setters or, for the public fields, by direct assignment, and read it
 * back through getters. Four setters share one rule: search text, district ids, HDB town ids and
 * amenity ids. A non-empty value for any of them first empties all four through clearAll, so only
 * the one set last stays non-empty. Every other setter stores its value as given, with no parsing
 * or range check.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

import sg.eldaza.mobile.common.StringUtil;

public class HomeSearchCriteriaPO implements Serializable {

	/**
	 * Java serialization compares this value when reading an instance back, so changing it makes
	 * instances written earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Comma-separated list of thirteen codes that cdResearchSubTypes starts with; being public and
	 * static, other code can read the same default.
	 */
	public static final String CD_RESEARCH_SUBTYPES = "6,7,5,8,10,1,2,3,16,17,4,18,19";

	/**
	 * Paging values are text with defaults "0" and "10"; nothing here checks that they parse as
	 * numbers or that maxResults is positive.
	 */
	private String startResultIndex = "0";
	private String maxResults = "10";
	private String searchText = "";
	private String searchType = "keyword"; // keyword etc
	/**
	 * Flags such as isSale and excludePublicListings hold the text "true" or "false", not
	 * booleans, so callers must compare them as strings.
	 */
	private String isSale = "true";
	private String projectsPropertyType = "";
	private String orderCriteria = "default";
	private String sortCriteria = "distance";
	private String filterBy = "none";

	/**
	 * Range bounds start as the empty string, which marks an unset bound for these fields; nothing
	 * checks that a min stays at or below its max.
	 */
	private String minBedrooms = "";
	private String maxBedrooms = "";
	private String minSalePrice = "";
	private String maxSalePrice = "";
	private String minRentPrice = "";
	private String maxRentPrice = "";
	private String minBuiltSize = "";
	private String maxBuiltSize = "";
	private String minLandSize = "";
	private String maxLandSize = "";
	private String propertySubType = "";
	private String selectedDistrictIds = "";
	private String selectedHdbTownIds = "";
	private String selectedMrts = "";
	private String selectedSchools = "";
	private String site = "";
	/**
	 * Defaults to the literal text "undefined", not an empty string, so an emptiness check will
	 * not treat it as unset.
	 */
	private String newProjects = "undefined";
	private String selectedAmenitiesIds = "";
	private String channelsFilter = "1";
	private String radiusInKm = "2";
	private String cdTenure = "";
	private String distance = "";
	private String minPSF = "";
	private String maxPSF = "";
	private String builtYearMin = "";
	private String builtYearMax = "";
	private String minProjectAgeInYears = "";
	private String maxProjectAgeInYears = "";
	/**
	 * Starts null, as do minProjectAge, maxProjectAge, filterUserId and the public fields from
	 * floor onward. Their getters can return null, while most other fields hold at least an empty
	 * string.
	 */
	private String useS3PhotoUrl;
	/**
	 * Each instance starts pointing at the shared constant; setCdResearchSubTypes replaces only
	 * this instance's value and leaves the constant unchanged.
	 */
	private String cdResearchSubTypes = HomeSearchCriteriaPO.CD_RESEARCH_SUBTYPES;
	private String calcLightweightProjects = "true";
	private String resultGrouping = "byListing";
	/**
	 * Two comma-separated group names by default; the setter replaces the whole list rather than
	 * adding to it.
	 */
	private String wantedListingGroups = "srxstp,tableLP";
	private String isRoomRental = "";

	private String excludePublicListings = "false";
	private String version = "1";
	private String typeOfArea = "";
	private String crunchResearchStreetIds = "";
	private String maxDaysOnMarket = "";
	private String sourceUserId = "";
	private String minProjectAge;
	private String maxProjectAge;
	private String filterUserId;
	/**
	 * These public fields have no accessors, so they are set and read directly, and clearAll never
	 * resets them.
	 */
	public String bedrooms = "";
	public String minBlk = "";
	public String maxBlk = "";
	public String pcFilter = "";
	public String vt360Filter = "";
	public String marketingCircleId = "";
	public String posterType = "";
	public String spvFilter = "";
	public String floor;
	public String furnish;
	public String buyer_citizenship;
	public String buyer_race;
	public String roomType;
	public String modelsNotRequired;
	public String models;
	public String condition;
	public String isTenanted;

	/**
	 * Empties the four mutually exclusive search fields. It passes only empty strings, which make
	 * the guarded setters skip their own call to clearAll, and that is why the calls do not
	 * recurse. Passing a non-empty value here would make each setter call clearAll again without
	 * end.
	 */
	private void clearAll() {
		setSelectedAmenitiesIds("");
		setSelectedDistrictIds("");
		setSelectedHdbTownIds("");
		setSearchText("");
	}

	public String getStartResultIndex() {
		return startResultIndex;
	}

	public void setStartResultIndex(String startResultIndex) {
		this.startResultIndex = startResultIndex;
	}

	public String getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(String maxResults) {
		this.maxResults = maxResults;
	}

	public String getSearchText() {
		return searchText;
	}

	/**
	 * The order matters: clearAll runs first and empties searchText as well, and only then is the
	 * new value stored. Example: with selectedDistrictIds "3", setSearchText("condo") leaves
	 * searchText "condo" and selectedDistrictIds "". An empty value skips the reset and just
	 * overwrites searchText.
	 */
	public void setSearchText(String searchText) {
		// starting a new search
		if (!StringUtil.isNullOrEmpty(searchText)) {
			clearAll();
		}

		this.searchText = searchText;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getIsSale() {
		return isSale;
	}

	public void setIsSale(String isSale) {
		this.isSale = isSale;
	}

	public String getProjectsPropertyType() {
		return projectsPropertyType;
	}

	public void setProjectsPropertyType(String projectsPropertyType) {
		this.projectsPropertyType = projectsPropertyType;
	}

	public String getFilterBy() {
		return filterBy;
	}

	public void setFilterBy(String filterBy) {
		this.filterBy = filterBy;
	}

	public String getMinBedrooms() {
		return minBedrooms;
	}

	public void setMinBedrooms(String minBedrooms) {
		this.minBedrooms = minBedrooms;
	}

	public String getMaxBedrooms() {
		return maxBedrooms;
	}

	public void setMaxBedrooms(String maxBedrooms) {
		this.maxBedrooms = maxBedrooms;
	}

	public String getMinSalePrice() {
		return minSalePrice;
	}

	public void setMinSalePrice(String minSalePrice) {
		this.minSalePrice = minSalePrice;
	}

	public String getMaxSalePrice() {
		return maxSalePrice;
	}

	public void setMaxSalePrice(String maxSalePrice) {
		this.maxSalePrice = maxSalePrice;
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

	public String getMinBuiltSize() {
		return minBuiltSize;
	}

	public void setMinBuiltSize(String minBuiltSize) {
		this.minBuiltSize = minBuiltSize;
	}

	public String getMaxBuiltSize() {
		return maxBuiltSize;
	}

	public void setMaxBuiltSize(String maxBuiltSize) {
		this.maxBuiltSize = maxBuiltSize;
	}

	public String getMinLandSize() {
		return minLandSize;
	}

	public void setMinLandSize(String minLandSize) {
		this.minLandSize = minLandSize;
	}

	public String getMaxLandSize() {
		return maxLandSize;
	}

	public void setMaxLandSize(String maxLandSize) {
		this.maxLandSize = maxLandSize;
	}

	public String getPropertySubType() {
		return propertySubType;
	}

	public void setPropertySubType(String propertySubType) {
		this.propertySubType = propertySubType;
	}

	public String getSelectedDistrictIds() {
		return selectedDistrictIds;
	}

	/**
	 * Follows the same rule as setSearchText. A non-empty id list first clears the text, amenity
	 * and HDB town fields. For example, setting "1,2" after a text search leaves searchText empty
	 * and selectedDistrictIds "1,2".
	 */
	public void setSelectedDistrictIds(String selectedDistrictIds) {
		// starting a new search
		if (!StringUtil.isNullOrEmpty(selectedDistrictIds)) {
			clearAll();
		}
		this.selectedDistrictIds = selectedDistrictIds;
	}

	public String getSelectedHdbTownIds() {
		return selectedHdbTownIds;
	}

	/**
	 * A non-empty town id list first clears the district ids, amenity ids and search text. As a
	 * result, town and district filters never both hold values when set through these setters.
	 */
	public void setSelectedHdbTownIds(String selectedHdbTownIds) {
		// starting a new search
		if (!StringUtil.isNullOrEmpty(selectedHdbTownIds)) {
			clearAll();
		}
		this.selectedHdbTownIds = selectedHdbTownIds;
	}

	public String getSelectedMrts() {
		return selectedMrts;
	}

	public void setSelectedMrts(String selectedMrts) {
		this.selectedMrts = selectedMrts;
	}

	public String getSelectedSchools() {
		return selectedSchools;
	}

	public void setSelectedSchools(String selectedSchools) {
		this.selectedSchools = selectedSchools;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getNewProjects() {
		return newProjects;
	}

	public void setNewProjects(String newProjects) {
		this.newProjects = newProjects;
	}

	public String getSelectedAmenitiesIds() {
		return selectedAmenitiesIds;
	}

	/**
	 * A non-empty amenity id list resets the other three search fields before it is stored; an
	 * empty one changes only this field.
	 */
	public void setSelectedAmenitiesIds(String selectedAmenitiesIds) {
		// starting a new search
		if (!StringUtil.isNullOrEmpty(selectedAmenitiesIds)) {
			clearAll();
		}
		this.selectedAmenitiesIds = selectedAmenitiesIds;
	}

	public String getChannelsFilter() {
		return channelsFilter;
	}

	public void setChannelsFilter(String channelsFilter) {
		this.channelsFilter = channelsFilter;
	}

	public String getRadiusInKm() {
		return radiusInKm;
	}

	public void setRadiusInKm(String radiusInKm) {
		this.radiusInKm = radiusInKm;
	}

	public String getCdTenure() {
		return cdTenure;
	}

	public void setCdTenure(String cdTenure) {
		this.cdTenure = cdTenure;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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

	public String getBuiltYearMin() {
		return builtYearMin;
	}

	public void setBuiltYearMin(String builtYearMin) {
		this.builtYearMin = builtYearMin;
	}

	public String getBuiltYearMax() {
		return builtYearMax;
	}

	public void setBuiltYearMax(String builtYearMax) {
		this.builtYearMax = builtYearMax;
	}

	public String getCdResearchSubTypes() {
		return cdResearchSubTypes;
	}

	public void setCdResearchSubTypes(String cdResearchSubTypes) {
		this.cdResearchSubTypes = cdResearchSubTypes;
	}

	public String getCalcLightweightProjects() {
		return calcLightweightProjects;
	}

	public void setCalcLightweightProjects(String calcLightweightProjects) {
		this.calcLightweightProjects = calcLightweightProjects;
	}

	public void setUseS3PhotoUrl(String useS3PhotoUrl) {
		this.useS3PhotoUrl = useS3PhotoUrl;
	}

	public String getResultGrouping() {
		return resultGrouping;
	}

	public void setResultGrouping(String resultGrouping) {
		this.resultGrouping = resultGrouping;
	}

	public String getIsRoomRental() {
		return isRoomRental;
	}

	public void setIsRoomRental(String isRoomRental) {
		this.isRoomRental = isRoomRental;
	}

	/**
	 * This pair is separate from minProjectAge and maxProjectAge. Setting one pair leaves the
	 * other unchanged, and this pair starts as "" while the other starts as null.
	 */
	public String getMinProjectAgeInYears() {
		return minProjectAgeInYears;
	}

	public void setMinProjectAgeInYears(String minProjectAgeInYears) {
		this.minProjectAgeInYears = minProjectAgeInYears;
	}

	public String getMaxProjectAgeInYears() {
		return maxProjectAgeInYears;
	}

	public void setMaxProjectAgeInYears(String maxProjectAgeInYears) {
		this.maxProjectAgeInYears = maxProjectAgeInYears;
	}

	public String getWantedListingGroups() {
		return wantedListingGroups;
	}

	public void setWantedListingGroups(String wantedListingGroups) {
		this.wantedListingGroups = wantedListingGroups;
	}

	public String getOrderCriteria() {
		return orderCriteria;
	}

	public void setOrderCriteria(String orderCriteria) {
		this.orderCriteria = orderCriteria;
	}

	public String getSortCriteria() {
		return sortCriteria;
	}

	public void setSortCriteria(String sortCriteria) {
		this.sortCriteria = sortCriteria;
	}

	public String getFilterUserId() {
		return filterUserId;
	}

	public void setFilterUserId(String filterUserId) {
		this.filterUserId = filterUserId;
	}

	public String getExcludePublicListings() {
		return excludePublicListings;
	}

	public void setExcludePublicListings(String excludePublicListings) {
		this.excludePublicListings = excludePublicListings;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTypeOfArea() {
		return typeOfArea;
	}

	public void setTypeOfArea(String typeOfArea) {
		this.typeOfArea = typeOfArea;
	}

	public String getCrunchResearchStreetIds() {
		return crunchResearchStreetIds;
	}

	public void setCrunchResearchStreetIds(String crunchResearchStreetIds) {
		this.crunchResearchStreetIds = crunchResearchStreetIds;
	}

	public String getMaxDaysOnMarket() {
		return maxDaysOnMarket;
	}

	public void setMaxDaysOnMarket(String maxDaysOnMarket) {
		this.maxDaysOnMarket = maxDaysOnMarket;
	}

	public String getSourceUserId() {
		return sourceUserId;
	}

	public void setSourceUserId(String sourceUserId) {
		this.sourceUserId = sourceUserId;
	}

	/**
	 * Independent of maxProjectAgeInYears; the two fields are never synchronised here.
	 */
	public String getMaxProjectAge() {
		return maxProjectAge;
	}

	public void setMaxProjectAge(String maxProjectAge) {
		this.maxProjectAge = maxProjectAge;
	}

	public String getMinProjectAge() {
		return minProjectAge;
	}

	public void setMinProjectAge(String minProjectAge) {
		this.minProjectAge = minProjectAge;
	}

}
