/*
 * Holds one property listing as a serializable bag of values, most of them strings, that other
 * code fills through setters or direct field access and reads back through getters. Every accessor
 * stores or returns the exact reference it is given, with no copying, parsing or validation, so
 * lists, arrays, the map and nested objects are shared with the caller. A few members are created
 * along with the object, so their getters return non-null until a setter replaces them with null.
 * The only derived value is getAlmsListingOrAlmsUniqueListing, which folds two flags into a Yes/No
 * string, and two accessor pairs share the lisingId field.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so each referenced object (additionalInfo,
 * refListing, virtualTour, CustomDate, and the elements of the lists) must itself be Serializable
 * at runtime, or writeObject throws NotSerializableException. No serialVersionUID is declared, so
 * the runtime derives one from the class structure. Adding, removing or retyping a field therefore
 * makes previously serialized bytes fail to deserialize with InvalidClassException.
 */
public class ListingPO implements Serializable {

    /**
     * Created with the object, so getAdditionalInfo does not start out null. Only
     * setAdditionalInfo(null) can make it null, and callers would then need a null check.
     */
    private ListingAdditionaInfoPO additionalInfo = new ListingAdditionaInfoPO();
    private String age;
    private String agent;
    private String agency;
    private String encryptedAgency;
    private String sellerUserId;
    private String sellerHasToken;
    private String type;
    private String status;
    private String ownListing;
    private String almsListing;
    private String almsUniqueListing;
    private String almsTeamListing;
    private String model;
    /**
     * These price bounds are strings with no numeric check, so nothing in this class keeps the
     * minimum at or below the maximum.
     */
    private String maxPrice;
    private String minPrice;
    private String maxPsf;
    private String minPsf;
    /**
     * Starts null, unlike the list fields. setBurnRate keeps the caller's HashMap itself, so
     * entries the caller adds or removes later show up through getBurnRate.
     */
    private HashMap<String, Integer> burnRate;
    private String bid;
    private String bathroom;
    private String daysToExpiry;
    private String fuzzyPostalCode;
    private String pcCode;
    private String pcCodeExpiry;
    private String pcCodePublishing;
    /**
     * Typed as ProjectPO rather than ListingPO; it starts null and is stored by reference.
     */
    private ProjectPO refListing;
    private String licenseNumber;
    private String blacklisted;

    private String agentConnectListingPropertyId;
    private String tenure;
    private String id;
    private String encryptedId;
    private String listingHeader;
    private String listingPhoto;
    private String hidden;
    private String latitude;
    private String longitude;
    /**
     * These two coordinates are public and also have accessors, so code may read or write them
     * either way and both routes reach the same field. They are independent of latitude and
     * longitude, which are private and set separately.
     */
    public String fuzzyLatitude;
    public String fuzzyLongitude;
    private String address;
    private String block;
    private String position;
    /**
     * Backs two accessor pairs, getLisingId/setLisingId and getListingId/setListingId, so a value
     * written under either name is read back under both; the last setter called wins.
     */
    private String lisingId;
    /**
     * Starts as an empty CustomDate whose time is null, so getDateAvailableFrom().getTime() needs
     * no null check on the outer object unless setDateAvailableFrom(null) has been called.
     */
    private CustomDate dateAvailableFrom = new CustomDate();
    private String postalCode;
    /**
     * Public and also reachable through getPostalHdbTownId/setPostalHdbTownId; both paths share
     * this one field.
     */
    public String postalHdbTownId;
    private String name;
    private String roomRental;
    private String furnish;

    /**
     * Primitive booleans default to false, so an unset value cannot be told apart from an explicit
     * false, unlike Boolean fields such as liveInd.
     */
    private boolean postWallMessage;

    private boolean postSSMMessage;

    private String quality;
    /**
     * Kept apart from furnish; each has its own accessors and neither is derived from the other.
     */
    public String furnishLevel;
    /**
     * Public with no accessor in this class, so it is read and written as a field. It starts null
     * rather than as an empty list.
     */
    public List<MarketingCircleListingPropertyChannelPO> listingChannels;


    private String exclusive;
    /**
     * Public with no accessor and not linked to the private exclusive field above it, which has
     * getExclusive/setExclusive.
     */
    public String exclusiveListing;
    private String district;
    private String districtHdbTown;
    /**
     * Public Integer with no accessor; it stays null until assigned directly.
     */
    public Integer priorityInd;
    private String source;
    private String subtype;
    private String floor;
    private String unitFloor;
    private String unitNumber;
    private String rooms;
    private String size;
    private String land;
    private String built;
    private String renewable;
    private String psf;
    private String sellerName;
    private String sellerContact;
    private String datePosted;
    private String actualDatePosted;
    private String timePosted;
    private String builtYear;
    private String dateExp;
    private String dateCreate;
    private String dom;
    private String remarks;
    private String agencyName;
    private String remarksAgent;
    private String oneMapUrl;
    private String oneMapDescription;
    private String completeString;
    private String proprietarySource;
    private String unRead;
    /**
     * The three arrays start null. Their setters and getters hand over the array itself, so
     * writing into an element of a returned array changes this listing.
     */
    private String[] features;
    private String[] fixtures;
    private String[] area;
    private String tenanted;
    /**
     * A nullable Integer, so an absent amount reads as null rather than 0. Auto-unboxing a null
     * value here into an int throws NullPointerException.
     */
    private Integer tenantedAmount;
    /**
     * A primitive boolean, while takeoverAmount and takeoverFee are separate values; nothing here
     * keeps the three consistent with each other.
     */
    private boolean takeover;
    private Integer takeoverAmount;
    private String takeoverFee;
    /**
     * Starts as an empty ArrayList, so callers can add to the list returned by
     * getListingImageLinks directly. setListingImageLinks swaps in the caller's list, including
     * null.
     */
    private List<PhotoPO> listingImageLinks = new ArrayList<PhotoPO>();
    private String ceaRegNo;
    private String propertyType;
    /**
     * propertyClassification and category are public with no accessors, and neither is tied to
     * propertyType.
     */
    public String propertyClassification;
    public String category;
    private String nearestMrt;
    private String nearestBusstop;
    private String askingPriceAgent;
    private String cov;
    private String askingPrice;
    /**
     * Public primitive with no accessor, defaulting to false.
     */
    public boolean accurateInd;
    private String askingPriceModel;
    private String askingPriceModelAgent;

    /**
     * A Boolean wrapper, so it has three states: null when never set, or TRUE or FALSE. Unboxing
     * it into a boolean while it is null throws NullPointerException.
     */
    private Boolean isUserUploadedListingPhoto;

    /**
     * Public fields with no accessors, null until assigned directly.
     */
    public String hdbOwnerRaceType;
    public String hdbOwnerCitizenshipType;

    /**
     * Each of the five xValue strings is set and read on its own. No getter computes one from
     * another; for instance, xValueFormatted is not derived from xValue here.
     */
    private String xValue;
    private String xValueCache;
    private String xValueDiff;
    private String xValueDisplayInd;
    private String xValueFormatted;
    /**
     * Starts empty. setVideoPOs replaces the list reference rather than copying elements in.
     */
    private List<videoPO> videoPOs = new ArrayList<videoPO>();

    /**
     * Held as a String rather than a boolean despite its is prefix; it is public with no accessor.
     */
    public String isListingAdmin;

    /**
     * Created eagerly like additionalInfo, so getVirtualTour returns an object until
     * setVirtualTour(null) is called.
     */
    private VirtualTourPO virtualTour = new VirtualTourPO();

    /**
     * Reached through isShowUnitInd and setShowUnitInd; it is false until set.
     */
    private boolean isShowUnitInd;

    /**
     * One of two separate DroneViewPO lists. This one goes through
     * getDroneViewPOList/setDroneViewPOList and droneViews goes through
     * getDroneViews/setDroneViews, so adding to one never changes the other.
     */
    private List<DroneViewPO> droneViewPOList = new ArrayList<DroneViewPO>();

    // commercial transaction section
    private int crunchResearchStreetId;

    /**
     * cdResearchType is public with no accessor, while cdResearchSubType is public and also has
     * accessors.
     */
    public String cdResearchType;
    public String cdResearchSubType;
    /**
     * Stored separately from tenure; setting one leaves the other untouched.
     */
    private String tenureCode;

    private List<DroneViewPO> droneViews = new ArrayList<DroneViewPO>();
    /**
     * xListingInd, xListingValueDisplayInd and xListingValueLastUpdate are public and also have
     * accessors. xListingValue is private and reached only through
     * getxListingValue/setxListingValue.
     */
    public boolean xListingInd;
    public boolean xListingValueDisplayInd;
    private String xListingValue;
    public String xListingValueLastUpdate;

    /**
     * The values below are public strings with matching accessors. Numeric-looking ones such as
     * numParkingLot and ceilingHeight are stored as text, so any arithmetic means parsing them and
     * handling null or non-numeric content.
     */
    public String developer;
    public String electricalSupplyValue;
    public String electricalSupplyUnit;
    public String electricalSupplyPhase;
    public String ceilingHeight;
    public String floorLoading;
    public String numParkingLot;
    public String parkingFees;
    public String numPassengerLifts;
    public String numCargoLifts;
    public String cargoLiftCapacity;
    public String cargoLiftCapacityUnit;
    public String airconType;
    public String airconIncludedInRental;
    public String airconOperatingHours;

    /**
     * Nullable Integers, so unset values read as null, not 0.
     */
    private Integer leaseTerm;

    private Integer roomType;

    private Integer monthlyUtilitiesCost;

    private String notesLastUpdated;

    /**
     * A primitive int defaulting to 0, so an unset valuation and a valuation of 0 look the same.
     */
    private int valuation;

    /**
     * Indicate listing is live or not
     */
    private Boolean liveInd;

    /**
     * Public with no accessors; marketingCirclePOs starts null.
     */
    public String ownerType;
    public String marketingCircleName;
    public List<CirclePO> marketingCirclePOs;

    /**
     * Public boolean defaulting to false until assigned.
     */
    public boolean noFeaturesFixturesAreasInd;

    /**
     * Reads projectName, which is declared further down; Java allows a method to use a field
     * declared later in the class.
     */
    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    private String projectName;

    public String getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public String getTimePosted() {
        return timePosted;
    }

    public void setTimePosted(String timePosted) {
        this.timePosted = timePosted;
    }

    public String getBuiltYear() {
        return builtYear;
    }

    public void setBuiltYear(String builtYear) {
        this.builtYear = builtYear;
    }

    /**
     * Returns the stored string as given; nothing here computes it from builtYear or built.
     */
    public String getYearsSincePropertyComplete() {
        return yearsSincePropertyComplete;
    }

    public void setYearsSincePropertyComplete(String yearsSincePropertyComplete) {
        this.yearsSincePropertyComplete = yearsSincePropertyComplete;
    }

    private String yearsSincePropertyComplete;

    public String getTenureCode() {
        return tenureCode;
    }

    public void setTenureCode(String tenureCode) {
        this.tenureCode = tenureCode;
    }

    /**
     * Returns the held CustomDate itself, so calling setTime on the result changes this listing's
     * date.
     */
    public CustomDate getDateAvailableFrom() {
        return dateAvailableFrom;
    }

    public void setDateAvailableFrom(CustomDate dateAvailableFrom) {
        this.dateAvailableFrom = dateAvailableFrom;
    }

    public String getLisingId() {
        return lisingId;
    }

    public void setLisingId(String lisingId) {
        this.lisingId = lisingId;
    }

    /**
     * Static nested, so instances exist without an outer ListingPO and serialize on their own. It
     * holds one time string with no parsing or format check.
     */
    public static class CustomDate implements Serializable{
        private String time;

        public void setTime(String time){
            this.time=time;
        }

        public String getTime(){
            return this.time;
        }

    }

    /**
     * The getter keeps the is prefix inside its name and returns the Boolean wrapper, so it can
     * return null.
     */
    public Boolean getIsUserUploadedListingPhoto() {
        return isUserUploadedListingPhoto;
    }

    public void setIsUserUploadedListingPhoto(Boolean isUserUploadedListingPhoto) {
        this.isUserUploadedListingPhoto = isUserUploadedListingPhoto;
    }

    public String getListingHeader() {
        return listingHeader;
    }
    public void setListingHeader(String listingHeader) {
        this.listingHeader = listingHeader;
    }

    public Integer getMonthlyUtilitiesCost() {
        return monthlyUtilitiesCost;
    }
    public void setMonthlyUtilitiesCost(Integer monthlyUtilitiesCost) {
        this.monthlyUtilitiesCost = monthlyUtilitiesCost;
    }
    public Integer getLeaseTerm() {
        return leaseTerm;
    }
    public void setLeaseTerm(Integer leaseTerm) {
        this.leaseTerm = leaseTerm;
    }
    public Integer getRoomType() {
        return roomType;
    }
    public void setRoomType(Integer roomType) {
        this.roomType = roomType;
    }

    public ProjectPO getRefListing() {
        return refListing;
    }
    public void setRefListing(ProjectPO refListing) {
        this.refListing = refListing;
    }
    public String getNotesLastUpdated() {
        return notesLastUpdated;
    }
    public void setNotesLastUpdated(String notesLastUpdated) {
        this.notesLastUpdated = notesLastUpdated;
    }
    /**
     * An alias for getLisingId; both return the same lisingId field.
     */
    public String getListingId() {
        return lisingId;
    }
    /**
     * Writes the same field as setLisingId, replacing any value set under that name.
     */
    public void setListingId(String lid) {
        this.lisingId = lid;
    }
    public String getxValue() {
        return xValue;
    }
    public void setxValue(String xValue) {
        this.xValue = xValue;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getListingPhoto() {
        return listingPhoto;
    }
    public void setListingPhoto(String listingPhoto) {
        this.listingPhoto = listingPhoto;
    }

    /**
     * Stored separately from type; each has its own getter and setter, and neither updates the
     * other.
     */
    private String listingType;
    public String getListingType() {
        return listingType;
    }
    public void setListingType(String listingType) {
        this.listingType = listingType;
    }
    public String getEncryptedId() {
        return encryptedId;
    }
    public void setEncryptedId(String encryptedId) {
        this.encryptedId = encryptedId;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getAgentConnectListingPropertyId() {
        return agentConnectListingPropertyId;
    }
    public void setAgentConnectListingPropertyId(String agentConnectListingPropertyId) {
        this.agentConnectListingPropertyId = agentConnectListingPropertyId;
    }
    public String getAskingPrice() {
        return askingPrice;
    }
    public void setAskingPrice(String askingPrice) {
        this.askingPrice = askingPrice;
    }
    public String getAskingPriceModel() {
        return askingPriceModel;
    }
    public void setAskingPriceModel(String askingPriceModel) {
        this.askingPriceModel = askingPriceModel;
    }
    public String getAskingPriceAgent() {
        return askingPriceAgent;
    }
    public void setAskingPriceAgent(String askingPriceAgent) {
        this.askingPriceAgent = askingPriceAgent;
    }
    public String getAskingPriceModelAgent() {
        return askingPriceModelAgent;
    }
    public void setAskingPriceModelAgent(String askingPriceModelAgent) {
        this.askingPriceModelAgent = askingPriceModelAgent;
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
    public String getRooms() {
        return rooms;
    }
    public void setRooms(String rooms) {
        this.rooms = rooms;
    }
    public String getDatePosted() {
        return datePosted;
    }
    public void setDatePosted(String datePosted) {
        this.datePosted = datePosted;
    }
    public String getDateExp() {
        return dateExp;
    }
    public void setDateExp(String dateExp) {
        this.dateExp = dateExp;
    }
    public String getDom() {
        return dom;
    }
    public void setDom(String dom) {
        this.dom = dom;
    }
    public String getSellerName() {
        return sellerName;
    }
    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }
    public String getSellerContact() {
        return sellerContact;
    }
    public void setSellerContact(String sellerContact) {
        this.sellerContact = sellerContact;
    }
    public String getAgent() {
        return agent;
    }
    public void setAgent(String agent) {
        this.agent = agent;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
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
    public String getHidden() {
        return hidden;
    }
    public void setHidden(String hidden) {
        this.hidden = hidden;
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
    /**
     * Returns the object created at construction unless it was replaced; changes made through this
     * reference show up in this listing.
     */
    public ListingAdditionaInfoPO getAdditionalInfo() {
        return additionalInfo;
    }
    public void setAdditionalInfo(ListingAdditionaInfoPO additionalInfo) {
        this.additionalInfo = additionalInfo;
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
    /**
     * Stores its argument in almsListing, one of the two fields checked by
     * getAlmsListingOrAlmsUniqueListing.
     */
    public void setAlmsListing(String listing) {
        this.almsListing = listing;
    }
    public String getAlmsUniqueListing() {
        return almsUniqueListing;
    }
    public void setAlmsUniqueListing(String almsUniqueListing) {
        this.almsUniqueListing = almsUniqueListing;
    }
    public String getAlmsTeamListing() {
        return almsTeamListing;
    }
    public void setAlmsTeamListing(String almsTeamListing) {
        this.almsTeamListing = almsTeamListing;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getOwnListing() {
        return ownListing;
    }
    public void setOwnListing(String ownListing) {
        this.ownListing = ownListing;
    }
    public String getCov() {
        return cov;
    }
    public void setCov(String cov) {
        this.cov = cov;
    }
    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public String getProprietarySource() {
        return proprietarySource;
    }
    public void setProprietarySource(String proprietarySource) {
        this.proprietarySource = proprietarySource;
    }
    public String getUnRead() {
        return unRead;
    }
    public void setUnRead(String unRead) {
        this.unRead = unRead;
    }
    public String getRemarks() {
        return remarks;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarksAgent() {
        return remarksAgent;
    }
    public void setRemarksAgent(String remarksAgent) {
        this.remarksAgent = remarksAgent;
    }

    public String getAgency() {
        return agency;
    }
    public void setAgency(String agency) {
        this.agency = agency;
    }
    public String getEncryptedAgency() {
        return encryptedAgency;
    }
    public void setEncryptedAgency(String encryptedAgency) {
        this.encryptedAgency = encryptedAgency;
    }
    public String getSellerUserId() {
        return sellerUserId;
    }
    public void setSellerUserId(String sellerUserId) {
        this.sellerUserId = sellerUserId;
    }
    public String getSellerHasToken() {
        return sellerHasToken;
    }
    public void setSellerHasToken(String sellerHasToken) {
        this.sellerHasToken = sellerHasToken;
    }
    public String getSubtype() {
        return subtype;
    }
    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }
    public String getCeaRegNo() {
        return ceaRegNo;
    }
    public void setCeaRegNo(String ceaRegNo) {
        this.ceaRegNo = ceaRegNo;
    }
    public String getSource() {
        return source;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public String getPropertyType() {
        return propertyType;
    }
    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }
    public String getNearestMrt() {
        return nearestMrt;
    }
    public void setNearestMrt(String nearestMrt) {
        this.nearestMrt = nearestMrt;
    }
    public String getNearestBusstop() {
        return nearestBusstop;
    }
    public void setNearestBusstop(String nearestBusstop) {
        this.nearestBusstop = nearestBusstop;
    }

    public String getTenure() {
        return tenure;
    }
    public void setTenure(String tenure) {
        this.tenure = tenure;
    }
    public String getAge() {
        return age;
    }
    public void setAge(String age) {
        this.age = age;
    }
    public String getLicenseNumber() {
        return licenseNumber;
    }
    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }
    public String getAgencyName() {
        return agencyName;
    }
    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }
    public String getOneMapUrl() {
        return oneMapUrl;
    }
    public void setOneMapUrl(String oneMapUrl) {
        this.oneMapUrl = oneMapUrl;
    }
    public String getCompleteString() {
        return completeString;
    }
    public void setCompleteString(String completeString) {
        this.completeString = completeString;
    }
    public String getOneMapDescription() {
        return oneMapDescription;
    }
    public void setOneMapDescription(String oneMapDescription) {
        this.oneMapDescription = oneMapDescription;
    }
    public String getBlacklisted() {
        return blacklisted;
    }
    public void setBlacklisted(String blacklisted) {
        this.blacklisted = blacklisted;
    }
    public String getTakeoverFee() {
        return takeoverFee;
    }
    public void setTakeoverFee(String takeoverFee) {
        this.takeoverFee = takeoverFee;
    }
    public String getBuilt() {
        return built;
    }
    public void setBuilt(String built) {
        this.built = built;
    }
    public String getLand() {
        return land;
    }
    public void setLand(String land) {
        this.land = land;
    }
    public String getRenewable() {
        return renewable;
    }
    public void setRenewable(String renewable) {
        this.renewable = renewable;
    }
    /**
     * Returns the list itself, not a copy.
     */
    public List<PhotoPO> getListingImageLinks() {
        return listingImageLinks;
    }
    public void setListingImageLinks(List<PhotoPO> listingImageLinks) {
        this.listingImageLinks = listingImageLinks;
    }
    public String getRoomRental() {
        return roomRental;
    }
    public void setRoomRental(String roomRental) {
        this.roomRental = roomRental;
    }
    public String getActualDatePosted() {
        return actualDatePosted;
    }
    public void setActualDatePosted(String actualDatePosted) {
        this.actualDatePosted = actualDatePosted;
    }
    public String getDistrictHdbTown() {
        return districtHdbTown;
    }
    public void setDistrictHdbTown(String districtHdbTown) {
        this.districtHdbTown = districtHdbTown;
    }
    public String[] getFeatures() {
        return features;
    }
    public void setFeatures(String[] features) {
        this.features = features;
    }
    public String[] getFixtures() {
        return fixtures;
    }
    public void setFixtures(String[] fixtures) {
        this.fixtures = fixtures;
    }
    public String[] getArea() {
        return area;
    }
    public void setArea(String[] area) {
        this.area = area;
    }
    public String getQuality() {
        return quality;
    }
    public void setQuality(String quality) {
        this.quality = quality;
    }
    /**
     * Returns the stored map itself, or null if setBurnRate was never called.
     */
    public HashMap<String, Integer> getBurnRate() {
        return burnRate;
    }
    public void setBurnRate(HashMap<String, Integer> burnRate) {
        this.burnRate = burnRate;
    }
    public String getBid() {
        return bid;
    }
    public void setBid(String bid) {
        this.bid = bid;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDistrict() {
        return district;
    }
    public void setDistrict(String district) {
        this.district = district;
    }
    public String getFurnish() {
        return furnish;
    }
    public void setFurnish(String furnish) {
        this.furnish = furnish;
    }
    public String getFloor() {
        return floor;
    }
    public void setFloor(String floor) {
        this.floor = floor;
    }
    public String getBathroom() {
        return bathroom;
    }
    public void setBathroom(String bathroom) {
        this.bathroom = bathroom;
    }
    public String getDaysToExpiry() {
        return daysToExpiry;
    }
    public void setDaysToExpiry(String daysToExpiry) {
        this.daysToExpiry = daysToExpiry;
    }
    public String getBlock() {
        return block;
    }
    public void setBlock(String block) {
        this.block = block;
    }
    public String getUnitFloor() {
        return unitFloor;
    }
    public void setUnitFloor(String unitFloor) {
        this.unitFloor = unitFloor;
    }
    public String getUnitNumber() {
        return unitNumber;
    }
    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }
    public String getPosition() {
        return position;
    }
    public void setPosition(String position) {
        this.position = position;
    }
    public int getCrunchResearchStreetId() {
        return crunchResearchStreetId;
    }
    public void setCrunchResearchStreetId(int crunchResearchStreetId) {
        this.crunchResearchStreetId = crunchResearchStreetId;
    }
    /**
     * Getter for isShowUnitInd; the matching setter drops the is prefix and is named
     * setShowUnitInd.
     */
    public boolean isShowUnitInd() {
        return isShowUnitInd;
    }
    public void setShowUnitInd(boolean isShowUnitInd) {
        this.isShowUnitInd = isShowUnitInd;
    }
    public boolean isPostSSMMessage() {
        return postSSMMessage;
    }
    public void setPostSSMMessage(boolean postSSMMessage) {
        this.postSSMMessage = postSSMMessage;
    }
    public boolean isPostWallMessage() {
        return postWallMessage;
    }
    public void setPostWallMessage(boolean postWallMessage) {
        this.postWallMessage = postWallMessage;
    }
    public String getTenanted() {
        return tenanted;
    }
    public void setTenanted(String tenanted) {
        this.tenanted = tenanted;
    }
    public Integer getTenantedAmount() {
        return tenantedAmount;
    }
    public void setTenantedAmount(Integer tenantedAmount) {
        this.tenantedAmount = tenantedAmount;
    }
    public boolean isTakeover() {
        return takeover;
    }
    public void setTakeover(boolean takeover) {
        this.takeover = takeover;
    }
    public Integer getTakeoverAmount() {
        return takeoverAmount;
    }
    public void setTakeoverAmount(Integer takeoverAmount) {
        this.takeoverAmount = takeoverAmount;
    }

    /**
     * Returns 0 when the value was never set.
     */
    public int getValuation() {
        return valuation;
    }
    public void setValuation(int valuation) {
        this.valuation = valuation;
    }
    /**
     * Can return null when never set, so callers that unbox it into a boolean need a null check
     * first.
     */
    public Boolean getLiveInd() {
        return liveInd;
    }
    public void setLiveInd(Boolean liveInd) {
        this.liveInd = liveInd;
    }

    /**
     * Answers "Yes" when either almsListing or almsUniqueListing equals "yes" ignoring case, and
     * "No" otherwise. The literal is the receiver of equalsIgnoreCase, so null fields compare
     * false instead of throwing. For example, "YES" with null gives "Yes", "no" with "No" gives
     * "No", and "y" gives "No" because the whole string must match. The result is "Yes" or "No" in
     * that exact case, whatever case the fields hold.
     */
    public String getAlmsListingOrAlmsUniqueListing(){
        if ("yes".equalsIgnoreCase(this.getAlmsListing()) || "yes".equalsIgnoreCase(this.getAlmsUniqueListing())){
            return "Yes";
        }
        return "No";
    }

    /**
     * Reads through this explicitly, which behaves the same as the plain field access used
     * elsewhere.
     */
    public String getFuzzyPostalCode() {
        return this.fuzzyPostalCode;
    }
    public void setFuzzyPostalCode(String fuzzyPostalCode) {
        this.fuzzyPostalCode = fuzzyPostalCode;
    }
    /**
     * Returns a String indicator, whereas the similar xListingValueDisplayInd is a primitive
     * boolean; the two are independent.
     */
    public String getxValueDisplayInd() {
        return this.xValueDisplayInd;
    }
    public void setxValueDisplayInd(String xValueDisplayInd) {
        this.xValueDisplayInd = xValueDisplayInd;
    }
    public String getPcCode() {
        return pcCode;
    }
    public void setPcCode(String pcCode) {
        this.pcCode = pcCode;
    }
    /**
     * Returns the list itself, so callers adding to it change this listing.
     */
    public List<videoPO> getVideoPOs() {
        return videoPOs;
    }
    public void setVideoPOs(List<videoPO> videoPOs) {
        this.videoPOs = videoPOs;
    }
    public String getPcCodeExpiry() {
        return pcCodeExpiry;
    }
    public void setPcCodeExpiry(String pcCodeExpiry) {
        this.pcCodeExpiry = pcCodeExpiry;
    }
    public String getPcCodePublishing() {
        return pcCodePublishing;
    }
    public void setPcCodePublishing(String pcCodePublishing) {
        this.pcCodePublishing = pcCodePublishing;
    }
    public String getxValueCache() {
        return xValueCache;
    }
    public void setxValueCache(String xValueCache) {
        this.xValueCache = xValueCache;
    }
    public String getxValueDiff() {
        return xValueDiff;
    }
    public void setxValueDiff(String xValueDiff) {
        this.xValueDiff = xValueDiff;
    }
    public String getxValueFormatted() {
        return xValueFormatted;
    }
    public void setxValueFormatted(String xValueFormatted) {
        this.xValueFormatted = xValueFormatted;
    }
    public VirtualTourPO getVirtualTour() {
        return virtualTour;
    }
    public void setVirtualTour(VirtualTourPO virtualTour) {
        this.virtualTour = virtualTour;
    }
    public String getCdResearchSubType() {
        return cdResearchSubType;
    }
    public void setCdResearchSubType(String cdResearchSubType) {
        this.cdResearchSubType = cdResearchSubType;
    }

    /**
     * The same value is also reachable as the public xListingInd field.
     */
    public boolean isxListingInd(){
        return xListingInd;
    }

    public void setxListingInd(boolean ind){
        this.xListingInd=ind;
    }

    public boolean isxListingValueDisplayInd(){
        return xListingValueDisplayInd;
    }

    public void setxListingValueDisplayInd(boolean ind){
        this.xListingValueDisplayInd=ind;
    }

    public String getxListingValue(){
        return xListingValue;
    }
    public void setxListingValue(String value){
        this.xListingValue=value;
    }
    public String getxListingValueLastUpdate(){
        return xListingValueLastUpdate;
    }
    /**
     * Stores the string as given, with no format check.
     */
    public void setxListingValueLastUpdate(String date){
        this.xListingValueLastUpdate=date;
    }
    /**
     * Reads the public postalHdbTownId field, which callers may also assign directly.
     */
    public String getPostalHdbTownId() {
        return postalHdbTownId;
    }
    public void setPostalHdbTownId(String postalHdbTownId) {
        this.postalHdbTownId = postalHdbTownId;
    }
    public String getFurnishLevel() {
        return furnishLevel;
    }
    public void setFurnishLevel(String furnishLevel) {
        this.furnishLevel = furnishLevel;
    }
    public String getDeveloper() {
        return developer;
    }
    public void setDeveloper(String developer) {
        this.developer = developer;
    }
    public String getElectricalSupplyValue() {
        return electricalSupplyValue;
    }
    public void setElectricalSupplyValue(String electricalSupplyValue) {
        this.electricalSupplyValue = electricalSupplyValue;
    }
    public String getElectricalSupplyUnit() {
        return electricalSupplyUnit;
    }
    public void setElectricalSupplyUnit(String electricalSupplyUnit) {
        this.electricalSupplyUnit = electricalSupplyUnit;
    }
    public String getElectricalSupplyPhase() {
        return electricalSupplyPhase;
    }
    public void setElectricalSupplyPhase(String electricalSupplyPhase) {
        this.electricalSupplyPhase = electricalSupplyPhase;
    }
    public String getCeilingHeight() {
        return ceilingHeight;
    }
    public void setCeilingHeight(String ceilingHeight) {
        this.ceilingHeight = ceilingHeight;
    }
    public String getFloorLoading() {
        return floorLoading;
    }
    public void setFloorLoading(String floorLoading) {
        this.floorLoading = floorLoading;
    }
    public String getNumParkingLot() {
        return numParkingLot;
    }
    public void setNumParkingLot(String numParkingLot) {
        this.numParkingLot = numParkingLot;
    }
    public String getParkingFees() {
        return parkingFees;
    }
    public void setParkingFees(String parkingFees) {
        this.parkingFees = parkingFees;
    }
    public String getNumPassengerLifts() {
        return numPassengerLifts;
    }
    public void setNumPassengerLifts(String numPassengerLifts) {
        this.numPassengerLifts = numPassengerLifts;
    }
    public String getNumCargoLifts() {
        return numCargoLifts;
    }
    public void setNumCargoLifts(String numCargoLifts) {
        this.numCargoLifts = numCargoLifts;
    }
    public String getCargoLiftCapacity() {
        return cargoLiftCapacity;
    }
    public void setCargoLiftCapacity(String cargoLiftCapacity) {
        this.cargoLiftCapacity = cargoLiftCapacity;
    }
    public String getCargoLiftCapacityUnit() {
        return cargoLiftCapacityUnit;
    }
    public void setCargoLiftCapacityUnit(String cargoLiftCapacityUnit) {
        this.cargoLiftCapacityUnit = cargoLiftCapacityUnit;
    }
    public String getAirconType() {
        return airconType;
    }
    public void setAirconType(String airconType) {
        this.airconType = airconType;
    }
    public String getAirconIncludedInRental() {
        return airconIncludedInRental;
    }
    public void setAirconIncludedInRental(String airconIncludedInRental) {
        this.airconIncludedInRental = airconIncludedInRental;
    }
    public String getAirconOperatingHours() {
        return airconOperatingHours;
    }
    public void setAirconOperatingHours(String airconOperatingHours) {
        this.airconOperatingHours = airconOperatingHours;
    }
    /**
     * Same field as the public fuzzyLatitude, and independent of latitude.
     */
    public String getFuzzyLatitude() {
        return fuzzyLatitude;
    }
    public void setFuzzyLatitude(String fuzzyLatitude) {
        this.fuzzyLatitude = fuzzyLatitude;
    }
    public String getFuzzyLongitude() {
        return fuzzyLongitude;
    }
    public void setFuzzyLongitude(String fuzzyLongitude) {
        this.fuzzyLongitude = fuzzyLongitude;
    }

    /**
     * Returns the list itself, which is separate from the one returned by getDroneViews.
     */
    public List<DroneViewPO> getDroneViewPOList() {
        return droneViewPOList;
    }

    public void setDroneViewPOList(List<DroneViewPO> droneViewPOList) {
        this.droneViewPOList = droneViewPOList;
    }
    /**
     * Returns droneViews, a separate list from droneViewPOList.
     */
    public List<DroneViewPO> getDroneViews() {
        return droneViews;
    }
    public void setDroneViews(List<DroneViewPO> droneViews) {
        this.droneViews = droneViews;
    }
}
