/*
 * Serializable data holder for one home listing: mostly string fields with plain getters and
 * setters, a few Double area sizes, and nested agent, appointment, additional-info, virtual-tour
 * and drone-view objects. Flag-like string fields are turned into booleans by helper methods that
 * compare them with "YES" or "Yes" text. The agency-name and seller-contact getters consult the
 * attached AgentPO and write the result back into their own field, so what they return depends on
 * whether setAgentPO was called first. Four static nested comparators order listings by size,
 * asking price, posted date or psf parsed from their string fields, and numbered and named sort
 * constants sit beside them.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements Serializable, so every non-transient field, including the nested objects and the
 * drone-view list, takes part in Java serialization of a listing.
 */
public class HomeListingPO implements Serializable {

    /**
     * Matched case-insensitively by the max/min price and psf helpers and by the blacklist check,
     * so "yes" or "Yes" also count there; the exclusive and circle-listing checks instead compare
     * with the literal "Yes" and exact case.
     */
    private static final String YES_IND = "YES";

    private String id;
    /**
     * A primitive boolean, so it reads false until set, unlike the Boolean liveInd, which can be
     * null.
     */
    private boolean xListingInd;
    /**
     * Starts as null, while the display indicator below starts as an empty string, so the two have
     * different unset values.
     */
    private String xValue = null;
    //This is to show/hide X
    private String xValueDisplayInd = "";
    private String agentConnectListingPropertyId;
    private String type;
    private String hidden;
    private String name;
    /**
     * Read by PriceComparator through Double.parseDouble, so only plain numeric text such as
     * "850000" takes part in price sorting.
     */
    private String askingPrice;
    private String agency;
    /**
     * District text, read and written only through its own getter and setter.
     */
    private String district;
    /**
     * Parsed as a double by SizeComparator; the Double area fields below are separate and are not
     * used for sorting.
     */
    private String size;
    /**
     * The area sizes are boxed Doubles, so null means not set, and unboxing a null getter result
     * into a double throws NullPointerException.
     */
    private Double builtAreaSizeSqm;
    private Double landAreaSizeSqft;
    private Double builtAreaSizeSqft;
    private String size2;
    private String rooms;
    private String bathroom;
    private String consoleBedroom;
    /**
     * DateComparator parses this with the pattern dd-MMMM-yyyy in English, meaning day, full month
     * name, year; text in any other form takes no part in date sorting.
     */
    private String datePosted;
    private String dom;
    /**
     * Parsed as a double by PSFComparator in the same way the asking price is parsed.
     */
    private String psf;
    /**
     * Public as well as exposed through getters and setters, so direct field writes and setter
     * calls both change the same value.
     */
    public String builtAreaPricePsf;
    public String landAreaPricePsf;
    private String address;
    private String distance;
    private String latitude;
    private String longitude;
    private String postalCode;
    private String pcCode;
    private String sellerName;
    private String sellerContact;
    private String agent;
    /**
     * The four max/min fields hold a yes-style flag rather than an amount: isHighestPrice,
     * isLowestPrice, isHighestPsf and isLowestPsf return true only when the text equals "YES"
     * ignoring case.
     */
    private String maxPrice;
    private String minPrice;
    private String maxPsf;
    private String minPsf;
    /**
     * Compared with exact-case "Yes" by listingIsExclusive and listingIsExclusiveOrCircleListing.
     */
    private String exclusive;
    private String status;
    /**
     * Compared with "Yes" ignoring case by checkIsOwnListing.
     */
    private String ownListing;
    private String cov;
    private String model;
    private String valuation;
    private String takeoverFee;
    private String built;
    private String land;
    private String roomRental;
    private String renewable;
    /**
     * Both alms fields are compared with exact-case "Yes" by the circle-listing helpers; either
     * one being "Yes" makes a circle listing, and only the unique one makes a unique circle
     * listing.
     */
    private String almsListing;
    private String almsUniqueListing;
    /**
     * Public field distinct from the private listingType declared further down; getListingType and
     * setListingType touch only the private one, so a value written here is not seen through those
     * accessors.
     */
    public String ListingType;
    private String source;
    private String distanceDesc;
    private String furnish;
    private String block;
    private String pcCodePublishing;
    private String encryptedId;
    private String encryptedAgency;
    /**
     * Compared with "YES" ignoring case by listingIsBlacklisted.
     */
    private String blacklisted;
    private String nearestMrt;
    private String nearestBusstop;
    private String tenure;
    private String tenureCode;
    private String oneMapUrl;
    private String completeString;
    private String oneMapDescription;
    private String quality;
    private String subtype;
    private String proprietarySource;
    private String sellerUserId;
    private String sellerHasToken;
    private String unRead;
    private String listingPhoto;
    private String actualDatePosted;
    private String askingPriceModel;
    private String stPropertyImportId;

    private String ceaRegNo;
    /**
     * May stay null; getAdditionalInfo returns whatever was last set.
     */
    private ListingAdditionaInfoPO additionalInfo;
    /**
     * When set, getAgencyName and getSellerContact take their values from this object instead of
     * the stored fields.
     */
    private AgentPO agentPO;
    private String cdResearchSubType;
    /**
     * Created eagerly, so getVirtualTour returns a non-null object unless setVirtualTour is given
     * null.
     */
    private VirtualTourPO virtualTour = new VirtualTourPO();
    private String licenseNumber;
    private String agencyName;
    private String remarks;
    /**
     * Starts as an empty list; setDroneViewPOList stores the passed reference, so later changes
     * the caller makes to that list show up here.
     */
    private List<DroneViewPO> droneViewPOList = new ArrayList<DroneViewPO>();
    private String unitNumber;
    private String projectName;
    /**
     * Public and also reachable through isAlsInd and setAlsInd; as a primitive it defaults to
     * false.
     */
    public boolean alsInd;

    private String propertyType;

    private String unitFloor;

    private String listingType;

    private AppointmentPO appointment;

    /**
     * A Boolean wrapper, so a listing has three states here: true, false, or null when never set.
     */
    private Boolean liveInd;

    /**
     * Numeric sort ids paired one-to-one with the text labels below; each pair is also returned by
     * the static getters near the end of the class.
     */
    public static final int SORT_BY_PRICE_ID = 1;
    public static final int SORT_BY_PSF_ID = 2;
    public static final int SORT_BY_SIZE_ID = 3;
    public static final int SORT_BY_DATE_ID = 4;

    public static final String SORT_BY_PRICE = "Price";
    public static final String SORT_BY_PSF = "PSF";
    public static final String SORT_BY_SIZE = "Size";
    public static final String SORT_BY_DATE = "Date";

    public HomeListingPO() {
        super();
    }

    public Boolean getLiveInd() {
        return liveInd;
    }

    public void setLiveInd(Boolean liveInd) {
        this.liveInd = liveInd;
    }

    public String getTenureCode() {
        return tenureCode;
    }

    public void setTenureCode(final String tenureCode) {
        this.tenureCode = tenureCode;
    }

    public String getFurnish() {
        return furnish;
    }

    public void setFurnish(final String furnish) {
        this.furnish = furnish;
    }

    public String getDistanceDesc() {
        return distanceDesc;
    }

    public void setDistanceDesc(final String distanceDesc) {
        this.distanceDesc = distanceDesc;
    }

    public Double getBuiltAreaSizeSqm() {
        return builtAreaSizeSqm;
    }

    public void setBuiltAreaSizeSqm(final Double builtAreaSizeSqm) {
        this.builtAreaSizeSqm = builtAreaSizeSqm;
    }

    public Double getLandAreaSizeSqft() {
        return landAreaSizeSqft;
    }

    public void setLandAreaSizeSqft(final Double landAreaSizeSqft) {
        this.landAreaSizeSqft = landAreaSizeSqft;
    }

    public String getSize2() {
        return size2;
    }

    public void setSize2(String size2) {
        this.size2 = size2;
    }

    public boolean isAlsInd() {
        return alsInd;
    }

    public void setAlsInd(boolean alsInd) {
        this.alsInd = alsInd;
    }

    public String getBuiltAreaPricePsf() {
        return builtAreaPricePsf;
    }

    public void setBuiltAreaPricePsf(String builtAreaPricePsf) {
        this.builtAreaPricePsf = builtAreaPricePsf;
    }

    public String getLandAreaPricePsf() {
        return landAreaPricePsf;
    }

    public void setLandAreaPricePsf(String landAreaPricePsf) {
        this.landAreaPricePsf = landAreaPricePsf;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public Double getBuiltAreaSizeSqft() {
        return builtAreaSizeSqft;
    }

    public void setBuiltAreaSizeSqft(Double builtAreaSizeSqft) {
        this.builtAreaSizeSqft = builtAreaSizeSqft;
    }

    public String getActualDatePosted() {
        return actualDatePosted;
    }

    public void setActualDatePosted(String actualDatePosted) {
        this.actualDatePosted = actualDatePosted;
    }

    public String getUnitFloor() {
        return unitFloor;
    }

    public void setUnitFloor(String unitFloor) {
        this.unitFloor = unitFloor;
    }

    public List<DroneViewPO> getDroneViewPOList() {
        return droneViewPOList;
    }

    public void setDroneViewPOList(List<DroneViewPO> droneViewPOList) {
        this.droneViewPOList = droneViewPOList;
    }

    public String getStPropertyImportId() {
        return stPropertyImportId;
    }

    public void setStPropertyImportId(String stPropertyImportId) {
        this.stPropertyImportId = stPropertyImportId;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    /**
     * When an agent is attached, its agencyName replaces the stored field on every call, so a
     * value from setAgencyName is overwritten on the next read; with no agent the stored value,
     * possibly null, is returned as is.
     */
    public String getAgencyName() {
        if (agentPO != null) {
            agencyName = agentPO.agencyName;
        }

        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getValuation() {
        return valuation;
    }

    public void setValuation(final String valuation) {
        this.valuation = valuation;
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

    public String getAgency() {
        return agency;
    }

    public void setAgency(final String agency) {
        this.agency = agency;
    }

    public String getAskingPrice() {
        return askingPrice;
    }

    public void setAskingPrice(final String askingPrice) {
        this.askingPrice = askingPrice;
    }

    public String getSize() {
        return size;
    }

    public void setSize(final String size) {
        this.size = size;
    }

    public String getPsf() {
        return psf;
    }

    public void setPsf(final String psf) {
        this.psf = psf;
    }

    public String getRooms() {
        return rooms;
    }

    public void setRooms(final String rooms) {
        this.rooms = rooms;
    }

    public String getDatePosted() {
        return datePosted;
    }

    public void setDatePosted(final String datePosted) {
        this.datePosted = datePosted;
    }

    public String getDom() {
        return dom;
    }

    public void setDom(final String dom) {
        this.dom = dom;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(final String sellerName) {
        this.sellerName = sellerName;
    }

    /**
     * Only when an agent is attached and the stored contact equals "N.A." ignoring case is the
     * agent's mobile used. The replacement is written into the field, so if the field holds "n.a."
     * and the agent's mobile is set, this call and every later one return that mobile, even after
     * setAgentPO(null).
     */
    public String getSellerContact() {
        if (agentPO != null) {
            if ("N.A.".equalsIgnoreCase(sellerContact)) {
                sellerContact = agentPO.getMobile();
            }
        }
        return sellerContact;
    }

    public void setSellerContact(final String sellerContact) {
        this.sellerContact = sellerContact;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(final String agent) {
        this.agent = agent;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(final String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(final String longitude) {
        this.longitude = longitude;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(final String postalCode) {
        this.postalCode = postalCode;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getAgentConnectListingPropertyId() {
        return agentConnectListingPropertyId;
    }

    public void setAgentConnectListingPropertyId(final String agentConnectListingPropertyId) {
        this.agentConnectListingPropertyId = agentConnectListingPropertyId;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(final String hidden) {
        this.hidden = hidden;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(final String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(final String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPsf() {
        return maxPsf;
    }

    public void setMaxPsf(final String maxPsf) {
        this.maxPsf = maxPsf;
    }

    public String getMinPsf() {
        return minPsf;
    }

    public void setMinPsf(final String minPsf) {
        this.minPsf = minPsf;
    }

    public String getExclusive() {
        return exclusive;
    }

    public void setExclusive(final String exclusive) {
        this.exclusive = exclusive;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getOwnListing() {
        return ownListing;
    }

    public void setOwnListing(final String ownListing) {
        this.ownListing = ownListing;
    }

    public String getCov() {
        return cov;
    }

    public void setCov(final String cov) {
        this.cov = cov;
    }

    public String getModel() {
        return model;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public ListingAdditionaInfoPO getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(final ListingAdditionaInfoPO additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getCeaRegNo() {
        return ceaRegNo;
    }

    public void setCeaRegNo(final String ceaRegNo) {
        this.ceaRegNo = ceaRegNo;

    }

    /**
     * Example: a maxPrice of "yes" gives true, while "Y" or null gives false.
     */
    public boolean isHighestPrice() {
        return getMaxPrice() != null && YES_IND.equalsIgnoreCase(getMaxPrice());
    }

    public boolean isLowestPrice() {
        return getMinPrice() != null && YES_IND.equalsIgnoreCase(getMinPrice());
    }

    public boolean isHighestPsf() {
        return getMaxPsf() != null && YES_IND.equalsIgnoreCase(getMaxPsf());
    }

    public boolean isLowestPsf() {
        return getMinPsf() != null && YES_IND.equalsIgnoreCase(getMinPsf());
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

    public void setSubtype(final String subtype) {
        this.subtype = subtype;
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

    public String getListingPhoto() {
        return listingPhoto;
    }

    public void setListingPhoto(String listingPhoto) {
        this.listingPhoto = listingPhoto;
    }

    /**
     * True if any one of exclusive, almsUniqueListing or almsListing is exactly "Yes"; it gives
     * the same result as listingIsExclusive() || listingIsCircleListing().
     */
    public boolean listingIsExclusiveOrCircleListing() {
        return "Yes".equals(getExclusive()) || "Yes".equals(getAlmsUniqueListing()) || "Yes".equals(getAlmsListing());
    }

    /**
     * Exact-case match, so "YES" or "yes" gives false here, unlike the YES_IND-based helpers.
     */
    public boolean listingIsExclusive() {
        return "Yes".equals(getExclusive());
    }

    public boolean listingIsCircleListing() {
        return "Yes".equals(getAlmsUniqueListing()) || "Yes".equals(getAlmsListing());
    }

    public boolean listingIsUniqueCircleListing() {
        return "Yes".equals(getAlmsUniqueListing());
    }

    /**
     * A null ownListing gives false, and the match ignores case, so "YES", "yes" and "Yes" all
     * give true.
     */
    public boolean checkIsOwnListing() {
        String ownListing = getOwnListing();
        if (ownListing != null && ownListing.equalsIgnoreCase("Yes")) {
            return true;
        } else {
            return false;
        }
    }

    public String getPcCode() {
        return pcCode;
    }

    public void setPcCode(String pcCode) {
        this.pcCode = pcCode;
    }

    public String getPcCodePublishing() {
        return pcCodePublishing;
    }

    public void setPcCodePublishing(String pcCodePublishing) {
        this.pcCodePublishing = pcCodePublishing;
    }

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

    public String getEncryptedAgency() {
        return encryptedAgency;
    }

    public void setEncryptedAgency(String encryptedAgency) {
        this.encryptedAgency = encryptedAgency;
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

    public void setTakeoverFee(final String takeoverFee) {
        this.takeoverFee = takeoverFee;
    }

    public String getBuilt() {
        return built;
    }

    public void setBuilt(final String built) {
        this.built = built;
    }

    public String getLand() {
        return land;
    }

    public void setLand(final String land) {
        this.land = land;
    }

    public String getRoomRental() {
        return roomRental;
    }

    public void setRoomRental(final String roomRental) {
        this.roomRental = roomRental;
    }

    public String getRenewable() {
        return renewable;
    }

    public void setRenewable(final String renewable) {
        this.renewable = renewable;
    }

    /**
     * YES_IND is the receiver of equalsIgnoreCase, so a null blacklisted field gives false without
     * any explicit null check.
     */
    public boolean listingIsBlacklisted() {
        return YES_IND.equalsIgnoreCase(getBlacklisted());
    }

    public String getxValue() {
        return xValue;
    }

    public void setxValue(final String xValue) {
        this.xValue = xValue;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(final String distance) {
        this.distance = distance;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(final String block) {
        this.block = block;
    }

    public String getxValueDisplayInd() {
        return xValueDisplayInd;
    }

    public void setxValueDisplayInd(final String xValueDisplayInd) {
        this.xValueDisplayInd = xValueDisplayInd;
    }

    public AgentPO getAgentPO() {
        return agentPO;
    }

    public void setAgentPO(AgentPO agentPO) {
        this.agentPO = agentPO;
    }

    public VirtualTourPO getVirtualTour() {
        return virtualTour;
    }

    public void setVirtualTour(VirtualTourPO virtualTour) {
        this.virtualTour = virtualTour;
    }

    public boolean isxListingInd() {
        return xListingInd;
    }

    public void setxListingInd(boolean xListingInd) {
        this.xListingInd = xListingInd;
    }

    public String getCdResearchSubType() {
        return cdResearchSubType;
    }

    public void setCdResearchSubType(final String cdResearchSubType) {
        this.cdResearchSubType = cdResearchSubType;
    }

    public String getBathroom() {
        return bathroom;
    }

    public void setBathroom(final String bathroom) {
        this.bathroom = bathroom;
    }

    public String getConsoleBedroom() {
        return consoleBedroom;
    }

    public void setConsoleBedroom(final String consoleBedroom) {
        this.consoleBedroom = consoleBedroom;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(final String quality) {
        this.quality = quality;
    }

    public String getAskingPriceModel() {
        return askingPriceModel;
    }

    public void setAskingPriceModel(String askingPriceModel) {
        this.askingPriceModel = askingPriceModel;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public AppointmentPO getAppointment() {
        return appointment;
    }

    public void setAppointment(AppointmentPO appointment) {
        this.appointment = appointment;
    }

    /**
     * These static getters return the sort constants, so callers can read the labels and ids
     * through method calls as well as through the public constants.
     */
    public static String getSortByDate() {
        return SORT_BY_DATE;
    }

    public static int getSortByDateId() {
        return SORT_BY_DATE_ID;
    }

    public static String getSortByPrice() {
        return SORT_BY_PRICE;
    }

    public static int getSortByPriceId() {
        return SORT_BY_PRICE_ID;
    }

    public static String getSortByPsf() {
        return SORT_BY_PSF;
    }

    public static int getSortByPsfId() {
        return SORT_BY_PSF_ID;
    }

    public static String getSortBySize() {
        return SORT_BY_SIZE;
    }

    public static int getSortBySizeId() {
        return SORT_BY_SIZE_ID;
    }

    /**
     * Exposes the private "YES" marker so callers can build flag values that the case-insensitive
     * helpers accept.
     */
    public static String getYesInd() {
        return YES_IND;
    }

    /**
     * Sorts ascending by the size string read as a double. Example: "950.5" against "1200" gives a
     * negative result, so the 950.5 listing comes first.
     */
    public static class SizeComparator implements Comparator<HomeListingPO> {
        @Override
        public int compare(HomeListingPO arg0, HomeListingPO arg1) {
            try {
                // Double.parseDouble throws on null and on text such as "1,200" or "1200 sqft";
                // the catch below turns any such failure into 0, so the pair is reported as equal.
                double leftNum = Double.parseDouble(arg0.getSize());
                double rightNum = Double.parseDouble(arg1.getSize());
                // Double.compareTo gives the same ordering as Double.compare, so the result is
                // negative, zero or positive for left below, equal to or above right.
                return Double.valueOf(leftNum).compareTo(rightNum);
            } catch (Exception e) {
                // Ignore as not able to parse then can't sort
                return 0;
            }
        }
    }

    /**
     * Same scheme as SizeComparator applied to the asking price: "850000" against "1200000" gives
     * a negative result, while a null or non-numeric price on either side makes the pair compare
     * as equal.
     */
    public static class PriceComparator implements Comparator<HomeListingPO> {
        @Override
        public int compare(HomeListingPO arg0, HomeListingPO arg1) {
            try {
                double leftNum = Double.parseDouble(arg0.getAskingPrice());
                double rightNum = Double.parseDouble(arg1.getAskingPrice());
                return Double.valueOf(leftNum).compareTo(rightNum);
            } catch (Exception e) {
                // Ignore as not able to parse then can't sort
                return 0;
            }
        }
    }

    /**
     * Orders listings by posted date, oldest first, using the same day, full English month name
     * and year pattern described at the datePosted field.
     */
    public static class DateComparator implements Comparator<HomeListingPO> {
        @Override
        public int compare(HomeListingPO arg0, HomeListingPO arg1) {
            // A new formatter is created on every comparison, so no SimpleDateFormat instance,
            // which is not thread-safe, is shared between calls.
            DateFormat f = new SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH);
            try {
                // Parsing either side can throw, for example on null or on a different layout;
                // when it does, the pair is reported as equal.
                Date leftDate = f.parse(arg0.getDatePosted());
                Date rightDate = f.parse(arg1.getDatePosted());
                return leftDate.compareTo(rightDate);
            } catch (Exception e) {
                // Ignore as not right format then can't sort
                return 0;
            }
        }
    }

    /**
     * Same numeric scheme as PriceComparator, applied to the psf string, so unparseable or null
     * psf values make the pair compare as equal.
     */
    public static class PSFComparator implements Comparator<HomeListingPO> {
        @Override
        public int compare(HomeListingPO arg0, HomeListingPO arg1) {
            try {
                double leftNum = Double.parseDouble(arg0.getPsf());
                double rightNum = Double.parseDouble(arg1.getPsf());
                return Double.valueOf(leftNum).compareTo(rightNum);
            } catch (Exception e) {
                // Ignore as not able to parse then can't sort
                return 0;
            }
        }
    }
}
