/*
 * Serializable record for one network entry: search criteria, unread counters and display fields
 * are all kept as Strings, alongside the transaction and listing notification results attached to
 * it. Nothing here parses, validates or derives values; every getter returns the stored reference
 * and every setter overwrites it. Three of the four result holders start as empty objects, so
 * callers can add to them without a setter call, while the revised listing list starts null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AgentConnectUserNetworkPO implements Serializable {

    /**
     * id, searchType and type are free-form Strings; no set of allowed values is checked here.
     */
    private String id;
    private String searchType;
    private String type;

    /**
     * Criteria values are held as text, so comparing them as numbers needs parsing first, since
     * "900" sorts after "1000" as a String.
     */
    private String asking;
    private String psf;
    private String built;
    private String bedrooms;

    /**
     * Each Max field is stored independently of its counterpart above; nothing checks that, say,
     * bedroomsMax "2" is not below bedrooms "3", so such a pair is kept as given.
     */
    private String bedroomsMax;
    private String askingMax;
    private String psfMax;
    private String builtMax;
    private String age;
    private String ageMax;
    private String daysPosted;

    /**
     * Unread counts and flags are Strings too; unread, listingUnread and transactionUnread are
     * separate fields, and none is recomputed from the others or from the notification lists
     * below.
     */
    private String unread;
    private String listingUnread;
    private String transactionUnread;
    private String networkName;
    private String unReadNotification;
    private String dateUpd;
    private String tenureType;
    private String cdResearchSubtypes;

    private String typeOfArea;
    private String roomRental;

    /**
     * Starts as an empty list, so getTransactionNotificationPOs returns a usable list until a
     * setter stores null.
     */
    private List<AgentConnectAlertTransactionHolder> transactionNotificationPOs = new ArrayList<AgentConnectAlertTransactionHolder>();
    private List<AgentConnectPropertyTypeProjectPO> transactionProjectPOs = new ArrayList<AgentConnectPropertyTypeProjectPO>();
    /**
     * Holds one AgentConnectMatchedListingsHolder, not a list; the listings sit inside its own
     * list, reached through getMatchingProjectStreetListings.
     */
    private AgentConnectMatchedListingsHolder listingNotificationPOs = new AgentConnectMatchedListingsHolder();
    /**
     * Unlike the fields above it has no initializer, so it is null until
     * setListingNotificationPOsRevised is called; its elements are typed as Object, so readers
     * must check or cast each one.
     */
    private List<Object> listingNotificationPOsRevised;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAsking() {
        return asking;
    }

    public void setAsking(String asking) {
        this.asking = asking;
    }

    public String getPsf() {
        return psf;
    }

    public void setPsf(String psf) {
        this.psf = psf;
    }

    public String getBuilt() {
        return built;
    }

    public void setBuilt(String built) {
        this.built = built;
    }

    public String getBedrooms() {
        return bedrooms;
    }

    public void setBedrooms(String bedrooms) {
        this.bedrooms = bedrooms;
    }

    public String getDateUpd() {
        return dateUpd;
    }

    public void setDateUpd(String dateUpd) {
        this.dateUpd = dateUpd;
    }

    public String getBedroomsMax() {
        return bedroomsMax;
    }

    public void setBedroomsMax(String bedroomsMax) {
        this.bedroomsMax = bedroomsMax;
    }

    public String getAskingMax() {
        return askingMax;
    }

    public void setAskingMax(String askingMax) {
        this.askingMax = askingMax;
    }

    public String getPsfMax() {
        return psfMax;
    }

    public void setPsfMax(String psfMax) {
        this.psfMax = psfMax;
    }

    public String getBuiltMax() {
        return builtMax;
    }

    public void setBuiltMax(String builtMax) {
        this.builtMax = builtMax;
    }

    public String getCdResearchSubtypes() {
        return cdResearchSubtypes;
    }

    public void setCdResearchSubtypes(String cdResearchSubtypes) {
        this.cdResearchSubtypes = cdResearchSubtypes;
    }

    public String getTenureType() {
        return tenureType;
    }

    public void setTenureType(String tenureType) {
        this.tenureType = tenureType;
    }

    public String getDaysPosted() {
        return daysPosted;
    }

    public void setDaysPosted(String daysPosted) {
        this.daysPosted = daysPosted;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAgeMax() {
        return ageMax;
    }

    public void setAgeMax(String ageMax) {
        this.ageMax = ageMax;
    }

    public String getUnReadNotification() {
        return unReadNotification;
    }

    public void setUnReadNotification(String unReadNotification) {
        this.unReadNotification = unReadNotification;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getListingUnread() {
        return listingUnread;
    }

    public void setListingUnread(String listingUnread) {
        this.listingUnread = listingUnread;
    }

    public String getTransactionUnread() {
        return transactionUnread;
    }

    public void setTransactionUnread(String transactionUnread) {
        this.transactionUnread = transactionUnread;
    }

    /**
     * Returns the live list, so adding to it changes this object's state directly.
     */
    public List<AgentConnectAlertTransactionHolder> getTransactionNotificationPOs() {
        return transactionNotificationPOs;
    }

    public void setTransactionNotificationPOs(List<AgentConnectAlertTransactionHolder> transactionNotificationPOs) {
        this.transactionNotificationPOs = transactionNotificationPOs;
    }

    public AgentConnectMatchedListingsHolder getListingNotificationPOs() {
        return listingNotificationPOs;
    }

    /**
     * Replaces the holder outright; passing null makes getListingNotificationPOs return null, so
     * code that reads the inner list must then check first.
     */
    public void setListingNotificationPOs(AgentConnectMatchedListingsHolder listingNotificationPOs) {
        this.listingNotificationPOs = listingNotificationPOs;
    }

    public List<AgentConnectPropertyTypeProjectPO> getTransactionProjectPOs() {
        return transactionProjectPOs;
    }

    public void setTransactionProjectPOs(List<AgentConnectPropertyTypeProjectPO> transactionProjectPOs) {
        this.transactionProjectPOs = transactionProjectPOs;
    }

    public List<Object> getListingNotificationPOsRevised() {
        return listingNotificationPOsRevised;
    }

    public void setListingNotificationPOsRevised(List<Object> listingNotificationPOsRevised) {
        this.listingNotificationPOsRevised = listingNotificationPOsRevised;
    }

    public String getTypeOfArea() {
        return typeOfArea;
    }

    public void setTypeOfArea(String typeOfArea) {
        this.typeOfArea = typeOfArea;
    }

    public String getRoomRental() {
        return roomRental;
    }

    public void setRoomRental(String roomRental) {
        this.roomRental = roomRental;
    }

}
