/*
 * Carries the details of one tracked property and its owner as public fields that callers read and
 * write directly. No field has an initializer, so every value is null until it is assigned, and it
 * can be written with Java serialization. All values are strings, including coordinates, sizes and
 * alert flags, so callers must parse them before doing math or comparisons.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class PropertyTrackerPO implements Serializable {
    public String userId;
    public String userToken;
    public String inviteId;
    public String source;
    public String mobileNum;
    public String name;
    public String propertyTypeString;
    public String buildingKey;
    public String builtYear;
    public String streetKey;
    public String streetId;
    public String size;
    public String address;
    public String ptUserId;
    public String socialId;
    public String tenure;
    public String distance;
    public String photoUrl;
    public String cdResearchType;
    public String cdResearchSubtype;
    public String numPtViews;
    public String lastPtViewDate;
    public String inviteUser;
    public String landType;
    public String landTypeDescription;
    public String tenureDescription;
    public String buildingNumber;
    public String model;
    public String unitNo;
    public String unitFloor;
    public String district;
    public String projectName;
    public String postalCode;
    public String dateOtpVerifiedFormatted;
    public String urlForSharing;
    public String capitalGainRentXValue;
    public String capitalGainQuantum;
    public String capitalGainPercent;
    public String capitalGainRentalYield;
    public String capitalGainDate;
    public String capitalGainLastTransactedDate;
    public String capitalGainLastTransactedPrice;
    public String capitalGainXValue;

    /**
     * Boxed and null until set; unboxing it to boolean while it is null throws
     * NullPointerException.
     */
    public Boolean validForSignUp;
    /**
     * These listing, transaction and newsletter settings are kept as strings, with no values
     * defined here.
     */
    public String listingAlertFrequency;
    public String listingAlertInd;
    public String transactionAlertInd;
    public String enewsletterInd;

    /**
     * Kept as strings, so they must be parsed to numbers before map or distance math.
     */
    public String latitude;
    public String longitude;
}
