/*
 * Carries the full profile of a new project, made of descriptive string fields and lists of room
 * types, photos, elevation-plan blocks and unit types, features, brochures, price lists and agent
 * entries. Menu permissions sit in access as key/value pairs, where keys are the ACCESS_* menu
 * names and values are the level codes "2", "1" and "0". getAccess finds an entry by key and
 * hasMenuControl turns its level into a yes/no answer. The two date helpers read the first price
 * entry or the first price-list photo and fall back to a fixed default timestamp string when none
 * is found.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;

public class MarketingCircleNewProjectProfilePO {
	/**
	 * Menu keys matched against the keys stored in access. They are public static but not final,
	 * so reassigning one changes every lookup made with it.
	 */
	public static String ACCESS_MGT_VIEW = "manView";
	public static String ACCESS_STATUS_VIEW = "statusView";
	public static String ACCESS_PROJECT_DETAILS = "projectDetails";
	public static String ACCESS_ELEVATION_PLAN = "elevationPlan";
	public static String ACCESS_SUMMARY = "summaryView";
	public static String ACCESS_AGENT_MGT = "agtMan";
	public static String ACCESS_CLIENT_MGT = "clientMan";
	public static String ACCESS_DUTY_ROSTER = "dutyRoster";
	/**
	 * Level codes stored as access values; hasMenuControl counts the full and half codes as
	 * granted and anything else as not.
	 */
	public static String ACCESS_FULL_ACCESS = "2";
	public static String ACCESS_HALF_ACCESS = "1";
	public static String ACCESS_NO_ACCESS = "0";
	
	/**
	 * Held separately from agency; no code here derives one from the other.
	 */
	private String agencyId;
	/**
	 * The list fields start as empty lists, so the getters return a non-null list until a setter
	 * stores null.
	 */
	private List<NewProjectBedroomsPO> roomTypes = new ArrayList<NewProjectBedroomsPO>();
    private List<NewProjectPhotoPO> photos = new ArrayList<NewProjectPhotoPO>();
    private List<NewProjectElevationPlanBlockPO> epBlocks = new ArrayList<NewProjectElevationPlanBlockPO>();
    private List<NewProjectElevationPlanUnitTypePO> epUnitTypes = new ArrayList<NewProjectElevationPlanUnitTypePO>();
    private List<NewProjectFeaturePO> features = new ArrayList<NewProjectFeaturePO>();
    private List<NewProjectBrochurePO> brochures = new ArrayList<NewProjectBrochurePO>();
    private List<NewProjectPhotoPO> pricelists = new ArrayList<NewProjectPhotoPO>();
    private List<NewProjectAgentManagementPO> agentManagement = new ArrayList<NewProjectAgentManagementPO>();
    
    /**
     * Kept next to tenure; nothing here keeps the code and its name in step.
     */
    private String propertyTypeName;
    private String tenure;
    private String tenureName;
    
    /**
     * A single photo entry with no initial value, so it stays null until setSiteMap is called.
     */
    private NewProjectPhotoPO siteMap;
    
    private String address;
    private String agency;
    private String circleId;
    private String oneMapUrl;
    private String tagline;
    private String topDate;
    /**
     * Dates, counts, ratios and areas are all held as strings; no parsing or validation happens in
     * this class.
     */
    private String completionDate;
    private String totalUnits;
    private String plotRatio;
    private String mukim;
    private String landlot;
    private String landAreaSqm;
    private String contact;
    private String developer;
    private String latitude;
    private String longitude;
    /**
     * Stored as given. The date helpers below read their dates from the blocks and price lists,
     * not from this field.
     */
    private String dateUpd;
    private String encryptedId;
    private String description;
    private String coverPhotoUrl;
    private String thumbnailCoverPhotoUrl;
    private String typeOfArea;
    private String contactName;
    private String baseCurrency;
    private String postInd;
    private String editMode;
    private String publicLink;
    private String streetName;
    private String projectName;
    private String cdResearchSubtype;
    private String summary;
    /**
     * Scanned in order by getAccess, so when a key appears twice only the first entry counts.
     */
    private List<KeyValue> access = new ArrayList<KeyValue>();
    private String canSendEmail;
    /**
     * Starts empty like the other lists and is read and written only through its accessors.
     */
    private List<NewProjectElevationPlanUnitPriceTypesPO> priceTypes = new ArrayList<NewProjectElevationPlanUnitPriceTypesPO>();
    private String showroomMgmt;
    /**
     * Second and third contacts are paired with contactName2 and contactName3 by name only; the
     * class does not link them.
     */
    private String contact2;
    private String contact3;
    private String contactName2;
    private String contactName3;
    private String userRole;
    
  
	public String getBaseCurrency() {
		return baseCurrency;
	}

	public void setBaseCurrency(String baseCurrency) {
		this.baseCurrency = baseCurrency;
	}

	public String getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(String agencyId) {
		this.agencyId = agencyId;
	}

	public String getDateUpd() {
		return dateUpd;
	}

	public void setDateUpd(String dateUpd) {
		this.dateUpd = dateUpd;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getOneMapUrl() {
		return oneMapUrl;
	}

	public void setOneMapUrl(String oneMapUrl) {
		this.oneMapUrl = oneMapUrl;
	}

	

	public String getTenure() {
		return tenure;
	}

	public void setTenure(String tenure) {
		this.tenure = tenure;
	}

	public String getTopDate() {
		return topDate;
	}

	public void setTopDate(String topDate) {
		this.topDate = topDate;
	}

	public String getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(String completionDate) {
		this.completionDate = completionDate;
	}

	public String getTotalUnits() {
		return totalUnits;
	}

	public void setTotalUnits(String totalUnits) {
		this.totalUnits = totalUnits;
	}

	public String getPlotRatio() {
		return plotRatio;
	}

	public void setPlotRatio(String plotRatio) {
		this.plotRatio = plotRatio;
	}

	public String getMukim() {
		return mukim;
	}

	public void setMukim(String mukim) {
		this.mukim = mukim;
	}

	public String getLandlot() {
		return landlot;
	}

	public void setLandlot(String landlot) {
		this.landlot = landlot;
	}

	public String getLandAreaSqm() {
		return landAreaSqm;
	}

	public void setLandAreaSqm(String landAreaSqm) {
		this.landAreaSqm = landAreaSqm;
	}


	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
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

	public String getEncryptedId() {
		return encryptedId;
	}

	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCoverPhotoUrl() {
		return coverPhotoUrl;
	}

	public void setCoverPhotoUrl(String coverPhotoUrl) {
		this.coverPhotoUrl = coverPhotoUrl;
	}

	public String getTypeOfArea() {
		return typeOfArea;
	}

	public void setTypeOfArea(String typeOfArea) {
		this.typeOfArea = typeOfArea;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPublicLink() {
		return publicLink;
	}

	public void setPublicLink(String publicLink) {
		this.publicLink = publicLink;
	}
	
	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getCdResearchSubtype() {
		return cdResearchSubtype;
	}

	public void setCdResearchSubtype(String cdResearchSubtype) {
		this.cdResearchSubtype = cdResearchSubtype;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getThumbnailCoverPhotoUrl() {
		return thumbnailCoverPhotoUrl;
	}

	public void setThumbnailCoverPhotoUrl(String thumbnailCoverPhotoUrl) {
		this.thumbnailCoverPhotoUrl = thumbnailCoverPhotoUrl;
	}

	public String getPostInd() {
		return postInd;
	}

	public void setPostInd(String postInd) {
		this.postInd = postInd;
	}

	public String getEditMode() {
		return editMode;
	}

	public void setEditMode(String editMode) {
		this.editMode = editMode;
	}

	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public List<NewProjectBedroomsPO> getRoomTypes() {
		return roomTypes;
	}

	public void setRoomTypes(List<NewProjectBedroomsPO> roomTypes) {
		this.roomTypes = roomTypes;
	}

	public String getPropertyTypeName() {
		return propertyTypeName;
	}

	public void setPropertyTypeName(String propertyTypeName) {
		this.propertyTypeName = propertyTypeName;
	}

	public String getTenureName() {
		return tenureName;
	}

	public void setTenureName(String tenureName) {
		this.tenureName = tenureName;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * profile.
	 */
	public List<NewProjectPhotoPO> getPhotos() {
		return photos;
	}

	public void setPhotos(List<NewProjectPhotoPO> photos) {
		this.photos = photos;
	}

	public List<NewProjectFeaturePO> getFeatures() {
		return features;
	}

	public void setFeatures(List<NewProjectFeaturePO> features) {
		this.features = features;
	}

	public List<NewProjectBrochurePO> getBrochures() {
		return brochures;
	}

	public void setBrochures(List<NewProjectBrochurePO> brochures) {
		this.brochures = brochures;
	}

	

	public List<NewProjectElevationPlanBlockPO> getEpBlocks() {
		return epBlocks;
	}

	public void setEpBlocks(List<NewProjectElevationPlanBlockPO> epBlocks) {
		this.epBlocks = epBlocks;
	}

	public List<NewProjectElevationPlanUnitTypePO> getEpUnitTypes() {
		return epUnitTypes;
	}

	public void setEpUnitTypes(
			List<NewProjectElevationPlanUnitTypePO> epUnitTypes) {
		this.epUnitTypes = epUnitTypes;
	}

	public List<NewProjectPhotoPO> getPricelists() {
		return pricelists;
	}

	public void setPricelists(List<NewProjectPhotoPO> pricelists) {
		this.pricelists = pricelists;
	}

	public NewProjectPhotoPO getSiteMap() {
		return siteMap;
	}

	public void setSiteMap(NewProjectPhotoPO siteMap) {
		this.siteMap = siteMap;
	}

	public List<NewProjectAgentManagementPO> getAgentManagement() {
		return agentManagement;
	}

	public void setAgentManagement(
			List<NewProjectAgentManagementPO> agentManagement) {
		this.agentManagement = agentManagement;
	}
	
	/**
	 * Returns the first entry whose key equals the argument, or null when none matches or the list
	 * is empty. For example, with entries ("summaryView","2") then ("summaryView","0"), asking for
	 * "summaryView" returns the "2" entry.
	 */
	public KeyValue getAccess(String key) {
		for(KeyValue kv: access) {
			if(kv.getKey().equals(key)) {
				return kv;
			}
		}
		return null;
	}
	
	/**
	 * True only when the entry's value is the full-access or half-access code; "0", any other
	 * string or a null value gives false. Callers must pass a key that exists in access, since a
	 * missing key leaves kv null and the value call throws NullPointerException.
	 */
	public boolean hasMenuControl(String key) {
		KeyValue kv = this.getAccess(key);
		if(MarketingCircleNewProjectProfilePO.ACCESS_FULL_ACCESS.equals(kv.getValue()) || MarketingCircleNewProjectProfilePO.ACCESS_HALF_ACCESS.equals(kv.getValue())) {
			return true;
		} else {
			return false;
		}
	}

	public List<KeyValue> getAccess() {
		return access;
	}

	public void setAccess(List<KeyValue> access) {
		this.access = access;
	}

	public String getCanSendEmail() {
		return canSendEmail;
	}

	public void setCanSendEmail(String canSendEmail) {
		this.canSendEmail = canSendEmail;
	}
	
	public String getLatestPriceUpdDate() {
		// Fallback returned whenever no usable price date is found.
		String priceUpdDte = "1900-01-01 00:00:00";
		List<NewProjectElevationPlanUnitPricesPO> priceList;
	
		// Looks only at the first unit of the first block and at that unit's first price, not at
		// every unit or price, so "latest" means whatever date that one entry carries.
		if(getEpBlocks().size() > 0) {
			NewProjectElevationPlanBlockPO block;
			block = getEpBlocks().get(0);
			// An empty units list yields null instead of an index error, and the null then flows
			// into priceList.
			NewProjectElevationPlanUnitPO unitPO = block.getUnits().isEmpty() ? null : block.getUnits().get(0);
			priceList = unitPO == null ? null : unitPO.getPrices();
			// Writes diagnostics to standard output on every call that reaches a block.
			System.out.println("price list count in getLatestPriceUpdDate" + (priceList == null ? 0 : priceList.size()));
			if(priceList != null && !priceList.isEmpty()) {
				String latestDte = priceList.get(0).getPriceUpdDte();
				System.out.println("priceListDateUpd" + latestDte);
				// An empty or null date on that first price falls through to the default rather
				// than being returned.
				if(!StringUtil.isNullOrEmpty(latestDte)){
					return latestDte;
				}
			}
		}
		return priceUpdDte;
		
	}
	
	/**
	 * Takes the dateUpd of the first price-list photo. If it is non-empty, the method converts it
	 * from the "dd MMM yy HH:mm" pattern to "yyyy-MM-dd HH:mm:ss" through DateUtil; otherwise it
	 * returns the default.
	 */
	public String getLatestPhotoPriceUpdDate() {
		String priceUpdDate = "1900-01-01 00:00:00";
		
		List<NewProjectPhotoPO> priceList = getPricelists();
		// Starting from an empty string makes a null or empty price list take the default branch
		// below.
		String photoDateUpd="";
		if(priceList != null && !priceList.isEmpty()) {
			photoDateUpd =priceList.get(0).getDateUpd();
		}
		
		if (!StringUtil.isNullOrEmpty(photoDateUpd)){
				/* reformat "dd MMM yy HH:mm" into "yyyy-MM-dd HH:mm:ss" */
				priceUpdDate = DateUtil.convert(DateUtil.convert(photoDateUpd, "dd MMM yy HH:mm"), "yyyy-MM-dd HH:mm:ss");
		}
		
		return priceUpdDate;
	}

	public String getShowroomMgmt() {
		return showroomMgmt;
	}

	public void setShowroomMgmt(String showroomMgmt) {
		this.showroomMgmt = showroomMgmt;
	}

	public List<NewProjectElevationPlanUnitPriceTypesPO> getPriceTypes() {
		return priceTypes;
	}

	public void setPriceTypes(
			List<NewProjectElevationPlanUnitPriceTypesPO> priceTypes) {
		this.priceTypes = priceTypes;
	}

	public String getContact2() {
		return contact2;
	}

	public void setContact2(String contact2) {
		this.contact2 = contact2;
	}

	public String getContact3() {
		return contact3;
	}

	public void setContact3(String contact3) {
		this.contact3 = contact3;
	}

	public String getContactName2() {
		return contactName2;
	}

	public void setContactName2(String contactName2) {
		this.contactName2 = contactName2;
	}

	public String getContactName3() {
		return contactName3;
	}

	public void setContactName3(String contactName3) {
		this.contactName3 = contactName3;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	
}
