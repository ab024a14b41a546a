/*
 * A serializable record of one listing's fields, covering property details, pricing, aircon terms,
 * features, commercial specs, marketing channels and remarks. Almost every value, including
 * counts, areas and prices, is kept as a String, so parsing and validation happen wherever the
 * record is used. The Boolean wrapper fields stay null until set, while the primitive accurateInd
 * and clusterHouse default to false.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class CopyListingPO implements Serializable{

    public String id;
    public String listingHeader;
    public String listingPropertyId;
    public String editMode;
    public boolean accurateInd;
    public String message;
    public String areaAsString;
    public String projectName;

    public String developer;
    public String takeoverAmount;
    public String roomRental;
    public String ownerType;

    public String bedrooms;
    public String bathroom;
    public String builtArea;
    public String landArea;
    public String airconIncludedInRental;
    public String airconType;
    public String airconOperatingHours;
    public String airconRentalPrice;
    public String uniqueListing;
    public String stPropertyImportId;
    public String externalPortalImportId;

    // Features
    public String[] features;
    public String featuresAsString;
    public String furnish;

    public String typeDesc;
    /**
     * The Boolean wrapper fields here and below can be null, which is distinct from false.
     */
    public Boolean noFeaturesFixturesAreasInd;

    public Boolean endDate;

    public Boolean encryptedId;

    public Boolean enterUnitCheckbox;

    public String tenanted;

    public String propertyDescription;

    public String virtualTour;

    public String floor;
    public String type;
    public String category;

    public String furnishLevel;
    public String model;
    public String numParkingLot;
    public String numPassengerLifts;
    public String numCargoLifts;
    /**
     * Each capacity or supply value is kept as text apart from its unit field, and the electrical
     * supply also has a separate phase field.
     */
    public String cargoLiftCapacity;
    public String cargoLiftCapacityUnit;
    public String ceilingHeight;
    public String electricalSupplyValue;
    public String electricalSupplyUnit;
    public String electricalSupplyPhase;

    public String listedPrice;
    /**
     * A primitive boolean, so it reads false unless set, unlike the Boolean wrappers.
     */
    public boolean clusterHouse;
    public String xValueDisplayInd;
    public String listingType;

    public String fromExclusive;
    /**
     * Channel entries are MarketingCircleListingPropertyChannelPO objects held in a list that is
     * null until assigned.
     */
    public List<MarketingCircleListingPropertyChannelPO> channels;
    public String builtYear;
    public String tenantedAmount;
    public String monthlyUtilitiesCost;
    public String takeover;
    public String watermarkOption;

    public String modelDescription;

    public String modelOthers;

    public String listedPriceModel;
    public String listedPriceAgentModel;

    public String numOfInterestedPartiesInPrivateCircles;
    public String numOfInterestedParties;
    
    public String fbToken;
    public String fbUserId;

    public String buildingName;
    public String roomType;
    public String numOfBuyRentLeads;
    public String listedPriceAgent;

    public String bedroomType;
    public String quality;
    public String cdAgency;

    public String tenure;

    public String postalHdbTownId;
    public String parkingFees;
    public String blk;
    public String postalCode;
    public String propertyType;
    public String unitFloor;
    public String unitNo;
    /**
     * A String field here, not the CircleSelector type.
     */
    public String circleSelector;

    public String remarks;
    public String remarksAgent;
    /**
     * Boolean wrappers, so each e-mail choice can also be unset.
     */
    public Boolean emailPostingAgent;
    public Boolean emailInterestedAgents;

    public String leaseTerm;
}
