/*
 * Carries one search or listing record as fields with a getter and setter for each, plus one
 * derived value, getCdResearchSubtypeInt, which parses cdResearchSubtype on every call. Most
 * fields are strings, so numbers, dates and indicators arrive and stay as text; three counts are
 * primitive ints that default to 0. A nested comparator class gives callers a ready name ordering
 * through its parent. Nothing is checked or kept in step between fields, so each setter changes
 * only its own value.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.comparator.ProjectPOSortByNameComparator;

/**
 * A project, or one listing or unit within it, as the search and listing calls return it. It is a
 * BasicInfoPO, so the project summary figures come with it. Field names are the JSON keys.
 */
public class ProjectPO extends BasicInfoPO {

	/**
	 * id and encryptedId are separate strings; setting one does not update the other.
	 */
	private String id;
	private String encryptedId;
	private String name;
	private String type;
	private String subtype;
	/**
	 * type, subtype, projectType, propertyType and cdResearchSubtype are independent values held
	 * as text; only cdResearchSubtype has a numeric view.
	 */
	private String projectType;
	private String propertyType;
	private String cdResearchSubtype;
	private String listingType;
	private String listingHeader;
	private String listingPhoto;
	private String photoUrl;
	/**
	 * Held as a String, so a postal code with leading zeros keeps them, where an Integer would
	 * drop them.
	 */
	private String postalCode;
	private String streetKey;
	private String crunchResearchStreetId;
	private String buildingName;
	private String blkNo;
	/**
	 * blkNo and block are two separate fields; nothing here copies one into the other.
	 */
	private String block;
	private String floor;
	private String unitNumber;
	private String district;
	private String districtDescription;
	private String estateDistanceDescription;
	private String tenure;
	private String completed;
	private String completedDescription;
	private String built;
	/**
	 * size and size2 are both free strings; neither is derived from the other.
	 */
	private String size;
	private String size2;
	private String rooms;
	private String bathroom;
	private String model;
	private String quality;
	/**
	 * psf, dom and the listing counts below are text, so sorting or summing them needs parsing: as
	 * strings, "100" sorts before "99".
	 */
	private String psf;
	private String remarks;
	private String datePosted;
	private String dom;
	private String dateDomAuditInitiated;
	/**
	 * liveInd, exclusive, xlistingInd and unread are strings, not booleans, and start null.
	 */
	private String liveInd;
	private String exclusive;
	private String almsListing;
	private String almsUniqueListing;
	private String source;
	private String sellerUserId;
	private String encryptedUserId;
	private String pcCode;
	private String pcCodePublishing;
	private String xlistingInd;
	private String unread;
	/**
	 * totalListings, saleListing and rentalListing are stored independently, with no sum kept
	 * between them.
	 */
	private String totalListings;
	private String saleListing;
	/**
	 * saleListingKeys and rentalListingKeys are single strings, not lists.
	 */
	private String saleListingKeys;
	private String rentalListing;
	private String rentalListingKeys;
	/**
	 * transactionKeyVOsDescription is set on its own; changing transactionKeyVOs does not rebuild
	 * it.
	 */
	private String transactionKeyVOsDescription;
	/**
	 * Primitive ints default to 0, so an unset room type, lease term or utilities cost cannot be
	 * told apart from a real 0.
	 */
	private int roomType;
	private int leaseTerm;
	private int monthlyUtilitiesCost;
	/**
	 * agentPO and virtualTour stay null until they are set.
	 */
	private AgentPO agentPO;
	private VirtualTourPO virtualTour;
	/**
	 * Starts as an empty list, so getTransactionKeyVOs returns a non-null list until
	 * setTransactionKeyVOs is given null.
	 */
	private List<TransactionKeyVO> transactionKeyVOs = new ArrayList<TransactionKeyVO>();

	/**
	 * Sorts by name, ascending, nulls last.
	 */
	public static class NameComparator extends ProjectPOSortByNameComparator {
		public NameComparator() {
			// Passes false to the parent comparator's constructor; the ordering itself comes from
			// ProjectPOSortByNameComparator.
			super(false);
		}
	}

	/**
	 * cdResearchSubtype as a number; 0 when it is missing.
	 */
	public int getCdResearchSubtypeInt() {
		// Parses on every call with Integer.parseInt: "12" gives 12, while text such as "12A" or
		// "1.5" throws NumberFormatException, as do values outside the int range.
		return StringUtil.isNullOrEmpty(cdResearchSubtype) ? 0 : Integer.parseInt(cdResearchSubtype);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEncryptedId() {
		return encryptedId;
	}

	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getProjectType() {
		return projectType;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	/**
	 * Returns the raw text that getCdResearchSubtypeInt parses.
	 */
	public String getCdResearchSubtype() {
		return cdResearchSubtype;
	}

	/**
	 * The value stored here decides what getCdResearchSubtypeInt returns; a non-numeric value
	 * makes that method throw on its next call.
	 */
	public void setCdResearchSubtype(String cdResearchSubtype) {
		this.cdResearchSubtype = cdResearchSubtype;
	}

	public String getListingType() {
		return listingType;
	}

	public void setListingType(String listingType) {
		this.listingType = listingType;
	}

	public String getListingHeader() {
		return listingHeader;
	}

	public void setListingHeader(String listingHeader) {
		this.listingHeader = listingHeader;
	}

	public String getListingPhoto() {
		return listingPhoto;
	}

	public void setListingPhoto(String listingPhoto) {
		this.listingPhoto = listingPhoto;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * Stored as given, with no trimming or format check.
	 */
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getStreetKey() {
		return streetKey;
	}

	public void setStreetKey(String streetKey) {
		this.streetKey = streetKey;
	}

	public String getCrunchResearchStreetId() {
		return crunchResearchStreetId;
	}

	public void setCrunchResearchStreetId(String crunchResearchStreetId) {
		this.crunchResearchStreetId = crunchResearchStreetId;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getBlkNo() {
		return blkNo;
	}

	public void setBlkNo(String blkNo) {
		this.blkNo = blkNo;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDistrictDescription() {
		return districtDescription;
	}

	public void setDistrictDescription(String districtDescription) {
		this.districtDescription = districtDescription;
	}

	public String getEstateDistanceDescription() {
		return estateDistanceDescription;
	}

	public void setEstateDistanceDescription(String estateDistanceDescription) {
		this.estateDistanceDescription = estateDistanceDescription;
	}

	public String getTenure() {
		return tenure;
	}

	public void setTenure(String tenure) {
		this.tenure = tenure;
	}

	public String getCompleted() {
		return completed;
	}

	public void setCompleted(String completed) {
		this.completed = completed;
	}

	public String getCompletedDescription() {
		return completedDescription;
	}

	public void setCompletedDescription(String completedDescription) {
		this.completedDescription = completedDescription;
	}

	public String getBuilt() {
		return built;
	}

	public void setBuilt(String built) {
		this.built = built;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSize2() {
		return size2;
	}

	public void setSize2(String size2) {
		this.size2 = size2;
	}

	public String getRooms() {
		return rooms;
	}

	public void setRooms(String rooms) {
		this.rooms = rooms;
	}

	public String getBathroom() {
		return bathroom;
	}

	public void setBathroom(String bathroom) {
		this.bathroom = bathroom;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getPsf() {
		return psf;
	}

	public void setPsf(String psf) {
		this.psf = psf;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getDatePosted() {
		return datePosted;
	}

	public void setDatePosted(String datePosted) {
		this.datePosted = datePosted;
	}

	public String getDom() {
		return dom;
	}

	/**
	 * dom is stored as given, with no parsing.
	 */
	public void setDom(String dom) {
		this.dom = dom;
	}

	public String getDateDomAuditInitiated() {
		return dateDomAuditInitiated;
	}

	public void setDateDomAuditInitiated(String dateDomAuditInitiated) {
		this.dateDomAuditInitiated = dateDomAuditInitiated;
	}

	public String getLiveInd() {
		return liveInd;
	}

	public void setLiveInd(String liveInd) {
		this.liveInd = liveInd;
	}

	public String getExclusive() {
		return exclusive;
	}

	public void setExclusive(String exclusive) {
		this.exclusive = exclusive;
	}

	public String getAlmsListing() {
		return almsListing;
	}

	public void setAlmsListing(String almsListing) {
		this.almsListing = almsListing;
	}

	public String getAlmsUniqueListing() {
		return almsUniqueListing;
	}

	public void setAlmsUniqueListing(String almsUniqueListing) {
		this.almsUniqueListing = almsUniqueListing;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSellerUserId() {
		return sellerUserId;
	}

	public void setSellerUserId(String sellerUserId) {
		this.sellerUserId = sellerUserId;
	}

	/**
	 * encryptedUserId is held beside sellerUserId; the two are not linked here.
	 */
	public String getEncryptedUserId() {
		return encryptedUserId;
	}

	public void setEncryptedUserId(String encryptedUserId) {
		this.encryptedUserId = encryptedUserId;
	}

	public String getPcCode() {
		return pcCode;
	}

	/**
	 * pcCode and pcCodePublishing are separate values; setting one leaves the other as it was.
	 */
	public void setPcCode(String pcCode) {
		this.pcCode = pcCode;
	}

	public String getPcCodePublishing() {
		return pcCodePublishing;
	}

	public void setPcCodePublishing(String pcCodePublishing) {
		this.pcCodePublishing = pcCodePublishing;
	}

	public String getXlistingInd() {
		return xlistingInd;
	}

	public void setXlistingInd(String xlistingInd) {
		this.xlistingInd = xlistingInd;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getTotalListings() {
		return totalListings;
	}

	public void setTotalListings(String totalListings) {
		this.totalListings = totalListings;
	}

	public String getSaleListing() {
		return saleListing;
	}

	public void setSaleListing(String saleListing) {
		this.saleListing = saleListing;
	}

	public String getSaleListingKeys() {
		return saleListingKeys;
	}

	public void setSaleListingKeys(String saleListingKeys) {
		this.saleListingKeys = saleListingKeys;
	}

	public String getRentalListing() {
		return rentalListing;
	}

	public void setRentalListing(String rentalListing) {
		this.rentalListing = rentalListing;
	}

	public String getRentalListingKeys() {
		return rentalListingKeys;
	}

	public void setRentalListingKeys(String rentalListingKeys) {
		this.rentalListingKeys = rentalListingKeys;
	}

	public String getTransactionKeyVOsDescription() {
		return transactionKeyVOsDescription;
	}

	public void setTransactionKeyVOsDescription(String transactionKeyVOsDescription) {
		this.transactionKeyVOsDescription = transactionKeyVOsDescription;
	}

	public int getRoomType() {
		return roomType;
	}

	/**
	 * Takes an int, so there is no way to mark the room type unset; 0 is what a fresh object
	 * holds.
	 */
	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public int getLeaseTerm() {
		return leaseTerm;
	}

	public void setLeaseTerm(int leaseTerm) {
		this.leaseTerm = leaseTerm;
	}

	public int getMonthlyUtilitiesCost() {
		return monthlyUtilitiesCost;
	}

	public void setMonthlyUtilitiesCost(int monthlyUtilitiesCost) {
		this.monthlyUtilitiesCost = monthlyUtilitiesCost;
	}

	/**
	 * Returns null until setAgentPO runs, so callers reading agent fields must check for that.
	 */
	public AgentPO getAgentPO() {
		return agentPO;
	}

	public void setAgentPO(AgentPO agentPO) {
		this.agentPO = agentPO;
	}

	public VirtualTourPO getVirtualTour() {
		return virtualTour;
	}

	/**
	 * Stores the reference, so a later change to the passed object shows through getVirtualTour.
	 */
	public void setVirtualTour(VirtualTourPO virtualTour) {
		this.virtualTour = virtualTour;
	}

	/**
	 * Returns the live list, so adding to it changes this project without a setter call.
	 */
	public List<TransactionKeyVO> getTransactionKeyVOs() {
		return transactionKeyVOs;
	}

	/**
	 * Replaces the list without copying, so later changes to the caller's list show here too; null
	 * makes the getter return null.
	 */
	public void setTransactionKeyVOs(List<TransactionKeyVO> transactionKeyVOs) {
		this.transactionKeyVOs = transactionKeyVOs;
	}
}
