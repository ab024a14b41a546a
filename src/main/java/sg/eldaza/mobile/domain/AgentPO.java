/*
 * Serializable agent profile layered on BasicInfoPO: identity, licence, agency, contact, training
 * and subscription details are held as plain fields with getters and setters. The only logic,
 * agentIsBlacklisted, turns the textual blacklisted field into a boolean. Most fields are
 * protected so subclasses can read them directly, while encryptedUserId and subscription are
 * private and reachable only through their accessors.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class AgentPO extends BasicInfoPO implements Serializable {

    /**
     * A primitive, so it is false until setAdmin(true) is called; hasToken, subscriber and
     * blacklisted, by contrast, are Strings.
     */
    protected boolean admin;
    /**
     * Kept as text, so its meaning depends on the values callers store; this class never
     * interprets it.
     */
    protected String hasToken;
    protected String id;
    protected String ceaRegNo;
    protected String licenseNumber;
    /**
     * These listing property fields, including listingKeysProperties below, are single Strings;
     * any list encoded in them is not split or parsed by this class.
     */
    protected String listingProperties;
    protected String salesListingKeysProperties;
    protected String rentalListingKeysProperties;
    /**
     * name and agencyName sit alongside agency; each is set separately and none is filled in from
     * another.
     */
    protected String name;
    protected String agency;
    protected String agencyLogo;
    protected String photo;
    protected String userId;
    protected String agencyName;
    /**
     * trainingAttended and totalTraining are both Strings, so any ratio between them must be
     * parsed by the caller.
     */
    protected String trainingAttended;
    protected String totalTraining;
    /**
     * subscriber here and the private subscription field are independent Strings.
     */
    protected String subscriber;
    protected String blacklisted;
    protected String listingKeysProperties;
    private String encryptedUserId;
    /**
     * mobile, email, emailAddress and contactNumber are four independent fields; setting email
     * does not update emailAddress, nor mobile contactNumber, so readers must pick the one the
     * caller filled.
     */
    protected String mobile;
    protected String email;
    protected String emailAddress;
    protected String contactNumber;
    private String subscription;

    public String getAgencyLogo() {
        return agencyLogo;
    }

    public void setAgencyLogo(String agencyLogo) {
        this.agencyLogo = agencyLogo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCeaRegNo() {
        return ceaRegNo;
    }

    public void setCeaRegNo(String ceaRegNo) {
        this.ceaRegNo = ceaRegNo;
    }

    public String getListingProperties() {
        return listingProperties;
    }

    public void setListingProperties(String listingProperties) {
        this.listingProperties = listingProperties;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getTrainingAttended() {
        return trainingAttended;
    }

    public void setTrainingAttended(String trainingAttended) {
        this.trainingAttended = trainingAttended;
    }

    public String getTotalTraining() {
        return totalTraining;
    }

    public void setTotalTraining(String totalTraining) {
        this.totalTraining = totalTraining;
    }

    public String getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(String subscriber) {
        this.subscriber = subscriber;
    }

    public String getBlacklisted() {
        return blacklisted;
    }

    public void setBlacklisted(String blacklisted) {
        this.blacklisted = blacklisted;
    }

    public String getListingKeysProperties() {
        return listingKeysProperties;
    }

    public void setListingKeysProperties(String listingKeysProperties) {
        this.listingKeysProperties = listingKeysProperties;
    }

    public String getSalesListingKeysProperties() {
        return salesListingKeysProperties;
    }

    public void setSalesListingKeysProperties(String salesListingKeysProperties) {
        this.salesListingKeysProperties = salesListingKeysProperties;
    }

    public String getRentalListingKeysProperties() {
        return rentalListingKeysProperties;
    }

    public void setRentalListingKeysProperties(String rentalListingKeysProperties) {
        this.rentalListingKeysProperties = rentalListingKeysProperties;
    }

    public String getHasToken() {
        return hasToken;
    }

    public void setHasToken(String hasToken) {
        this.hasToken = hasToken;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    /**
     * Compares from the constant side with equalsIgnoreCase, so a null blacklisted yields false
     * instead of throwing; "YES" or "yes" give true, while "Y" or "true" give false.
     */
    public boolean agentIsBlacklisted() {
        return "YES".equalsIgnoreCase(getBlacklisted());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public void setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }
}
