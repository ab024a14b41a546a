package sg.eldaza.mobile.activity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.CirclePO;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Form screen for posting or editing a listing. Form state is kept mostly as strings so it can be
 * put into input fields as-is, and it is filled from a ListingPO in handlePassedInData2.
 */
public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    private CustomViewPager viewPager;

    private String fromType = "";
    private ListingPO listingPoSource;

    private boolean post;
    private boolean isSale;
    private boolean isInPhotoEditMode;
    private boolean isLocateSelected;
    private boolean isStPropertySelected;

    private String propertyClassification;
    private String propertyType;
    private String age;
    private String model;
    private String customModel;
    private String tenure;
    private String transferredTenure;
    private String developer;
    private String district;

    private boolean isTakeOver;
    private String takeOverAmount;

    private boolean isRoomRental;
    private boolean tenanted;
    private String tenantedAmount;
    private String roomType;
    private String availableFrom;
    private String leaseTerm;
    private String utilitiesCost;

    private String noOfBathrooms;
    private String askingPriceConsumers;
    private String askingPriceOptionConsumers;
    private String askingPriceOptionConsumersOthers;
    private String bedrooms;
    private String landAreaSqft;
    private String landAreaSqm;
    private String builtAreaSqft;
    private String builtAreaSqm;
    private String selectedRace;
    private String selectedCitizen;

    private boolean isUnique;
    private String floor;
    private String unit;
    private String ownerType;
    private String furnished;
    private String condition;
    private String floorLocation;
    // Commercial properties
    private String airConRental;

    private final List<Feature> features = new ArrayList<>();
    private final List<Feature> featuresSelected = new ArrayList<>();
    private String listingHeader;
    private String listingDescriptionConsumers;
    private String listingDescriptionAgent;
    private boolean isAddSpecialMessageToAgent;

    private final List<ImageItem> ProjectFloorPlanImages = new ArrayList<>();
    private final List<ImageItem> uploadedFloorPlanImages = new ArrayList<>();
    private PhotoPO defaultFloorPlanPhoto;
    private videoPO video;
    private final List<FloorPlanPhotoPO> availableUnitAndFloor = new ArrayList<>();
    private String waterMarkOption;
    String defaultWaterMark;

    private String endDate;
    private final List<CirclePO> circlePos = new ArrayList<>();
    private final List<CirclePO> circlePosSelected = new ArrayList<>();
    private boolean isDisplayUnitNoPrivateCircles;
    private boolean isFacebookSelected;
    private boolean isTmsSelected;

    private String passedInListingId;

    /**
     * Features
     */
    private enum FeatureSection {
        SPECIAL_FEATURES, FIXTURES_FITTINGS, OUTDOOR_INDOOR_AREAS
    }

    /**
     * One selectable item in the feature lists. Value is matched against the codes stored on the
     * listing, and label is what gets displayed. No equals is defined, so
     * featuresSelected.contains compares object identity, and selected items must be references
     * taken from the features list.
     */
    private class Feature {
        private FeatureSection featureSection;
        private FeatureViewType featureViewType;
        private String value;
        private String label;

        public Feature(FeatureViewType featureViewType, FeatureSection featureSection, String value, String label) {
            this.featureViewType = featureViewType;
            this.featureSection = featureSection;
            this.value = value;
            this.label = label;
        }
    }

    private String eSupply;
    private String ePhase;
    private String electricitySupply;
    private String ceilingHeight;
    private String floorLoading;
    private String noOfParkingLots;
    private String parkingFees;
    private String noOfCargoLifts;
    private String noOfPassengerLifts;
    private String maxLiftCapacity;
    private String mLiftCapacity;
    private String airConditioning;
    private String airConditioningOperationHr;

    /**
     * Callback run once findProperty has resolved the postal code. Form state is applied only
     * after that point.
     */
    private interface ActionsOnFindProperty {
        void afterFindProperty();
    }

    /**
     * Copies a listing into the form fields after its property lookup. A listing with no postal
     * code loads nothing and shows an error dialog instead. When createNewListing is true, server
     * photos are not fetched. When fromType is "COPY", classification and subtype come from the
     * research fields, and photos come from passedInListingId.
     */
    private void handlePassedInData2(final ListingPO listing, final boolean createNewListing) {
        if (!StringUtil.isNullOrEmpty(listing.getPostalCode())) {
            findProperty(listing.getPostalCode(), new ActionsOnFindProperty() {
                @Override
                public void afterFindProperty() {
                    listingPoSource = listing;

                    // A null live indicator counts as not posted.
                    post = listing.getLiveInd() != null ? listing.getLiveInd() : false;
                    // Only type "S" (case-insensitive) means sale. Empty or any other type is
                    // treated as not a sale.
                    isSale = !StringUtil.isNullOrEmpty(listing.getType()) && listing.getType().equalsIgnoreCase("S");
                    propertyClassification = listing.propertyClassification;

                    // A copied listing takes classification and subtype from the research fields
                    // and overwrites the value assigned just above.
                    if(fromType.equals("COPY")) {
                        propertyClassification = ((ListingPO) listing).cdResearchType;
                        propertyType = ((ListingPO) listing).cdResearchSubType;
                    } else {
                        propertyClassification = listing.propertyClassification;
                        propertyType = listing.getSubtype();
                    }

                    selectedRace = listing.hdbOwnerRaceType;
                    selectedCitizen = listing.hdbOwnerCitizenshipType;

                    // An empty model gives null here but "" for customModel. Both are upper-cased
                    // when present.
                    model = StringUtil.isNullOrEmpty(listing.getModel()) ? null : listing.getModel().toUpperCase();
                    customModel = StringUtil.isNullOrEmpty(listing.getModel()) ? "" : listing.getModel().toUpperCase();
                    tenure = listing.getTenureCode();
                    transferredTenure = listing.getTenureCode();
                    if(StringUtil.isNullOrEmpty(transferredTenure)) {//default to "0" when empty
                        transferredTenure = "0";
                    }
                    age = listing.getBuiltYear();

                    district = listing.postalHdbTownId;
                    developer = listing.developer;

                    listingHeader = listing.getListingHeader();

                    isTakeOver = listing.isTakeover();
                    // A null or zero takeover amount becomes an empty field, not "0".
                    takeOverAmount = (listing.getTakeoverAmount() != null && listing.getTakeoverAmount().intValue() != 0) ? listing.getTakeoverAmount().toString() : "";

                    isRoomRental = !StringUtil.isNullOrEmpty(listing.getRoomRental()) && listing.getRoomRental().equalsIgnoreCase("true");
                    roomType = listing.getRoomType() == null ? null : listing.getRoomType().toString();
                    if(listing.getDateAvailableFrom() != null) {
                        // getTime is parsed as a string of epoch milliseconds. Non-numeric text
                        // throws NumberFormatException.
                        long availableFromMilliSeconds = Long.parseLong(listing.getDateAvailableFrom().getTime());
                        Date availableFromDate = new Date(availableFromMilliSeconds);
                        availableFrom = DateUtil.convert(availableFromDate, "dd/MM/yyyy");
                    }
                    leaseTerm = listing.getLeaseTerm() == null ? "" : listing.getLeaseTerm().toString();
                    // A zero or missing utilities cost becomes null, unlike the takeover and
                    // tenanted amounts, which become "".
                    utilitiesCost = (listing.getMonthlyUtilitiesCost() != null && listing.getMonthlyUtilitiesCost().intValue() != 0) ? listing.getMonthlyUtilitiesCost().toString() : null;

                    // Tenanted is stored as a string flag, and only "1" counts as true.
                    tenanted = !StringUtil.isNullOrEmpty(listing.getTenanted()) && listing.getTenanted().equals("1");
                    tenantedAmount = listing.getTenantedAmount() == null ? "" : listing.getTenantedAmount().toString();

                    // The price is left unset when it is empty, "CALL", or has a numeric part of
                    // "0". Otherwise it is formatted without grouping or decimals, so a parsed
                    // value of 1250000.0 shows as "1250000".
                    if (!StringUtil.isNullOrEmpty(listing.getAskingPrice()) && !"CALL".equalsIgnoreCase(listing.getAskingPrice())
                            && !StringUtil.extractNumberFromString(listing.getAskingPrice()).equals("0")) {
                        askingPriceConsumers = new DecimalFormat("##########").format(StringUtil.parseSimpleMoneyString(listing.getAskingPrice()));
                    }

                    // A price model that is not among the known option keys is kept as free text
                    // under "Others".
                    if (!StringUtil.isNullOrEmpty(listing.getAskingPriceModel())
                            && findIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_askingPriceOptionsKey)), listing.getAskingPriceModel()) == -1) {//not found can only be others
                        askingPriceOptionConsumers = "Others";
                        askingPriceOptionConsumersOthers = listing.getAskingPriceModel();
                    } else {
                        askingPriceOptionConsumers = listing.getAskingPriceModel();
                        // With neither a price model nor a price, the option falls back to "View
                        // to Offer".
                        if(StringUtil.isNullOrEmpty(askingPriceOptionConsumers) && StringUtil.isNullOrEmpty(askingPriceConsumers)) {
                            askingPriceOptionConsumers = "View to Offer";
                        }
                    }

                    if (!StringUtil.isNullOrEmpty(listing.getRooms())) {
                        // The room value is found in the value array and its key is read at the
                        // same index, so the two arrays must stay in the same order.
                        bedrooms = getResources().getStringArray(R.array.bedroomListingKey)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.bedroomListingValue)), listing.getRooms())];
                    }
                    landAreaSqft = StringUtil.isNullOrEmpty(listing.getLand()) ? "" : listing.getLand();
                    // Land area is stored in sqft. The sqm figure is derived and rounded to a
                    // whole number by the "###" pattern, so 92.9 becomes "93".
                    landAreaSqm = StringUtil.isNullOrEmpty(listing.getLand()) ? "" : new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(listing.getLand())));

                    // built area may be in sqft or sqm; the other unit is derived from it
                    if (!StringUtil.isNullOrEmpty(listing.getBuilt())) {
                        String builtArea = listing.getBuilt();
                        // Only a number starting with 1-9 is used, so a built area whose number
                        // begins with 0 leaves both fields unset.
                        String ex = StringUtil.extractNumberFromString(builtArea).substring(0, 1);
                        if (ex.matches("[1-9]")) {
                            // Commas are removed first so that "1,200 sqft" yields "1200" and not
                            // "1".
                            Matcher matcher = Pattern.compile("[0-9]{1,}").matcher(builtArea.replaceAll(",", ""));
                            if (matcher.find()) {
                                String num = matcher.group();
                                // The unit is sqm only if "SQM" appears anywhere in the text, in
                                // any case. Everything else is taken as sqft.
                                if (builtArea.toUpperCase().contains("SQM")) {
                                    builtAreaSqm = num;
                                    builtAreaSqft = StringUtil.isNullOrEmpty(builtAreaSqm) ? "" : new DecimalFormat("###").format(StringUtil.sqmToSqft(Double.parseDouble(builtAreaSqm)));
                                } else {
                                    builtAreaSqft = num;
                                    builtAreaSqm = StringUtil.isNullOrEmpty(builtAreaSqft) ? "" : new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(builtAreaSqft)));
                                }
                            }
                        }
                    }
                    // The listing counts as unique when either a floor or a unit number is
                    // present.
                    isUnique = !StringUtil.isNullOrEmpty(listing.getUnitFloor()) || !StringUtil.isNullOrEmpty(listing.getUnitNumber());
                    floor = listing.getUnitFloor();
                    unit = listing.getUnitNumber();
                    ownerType = listing.ownerType;
                    condition = listing.furnishLevel;

                    electricitySupply = listing.electricalSupplyValue;
                    eSupply = listing.electricalSupplyUnit;
                    ePhase = listing.electricalSupplyPhase;

                    ceilingHeight = listing.ceilingHeight;
                    floorLoading = listing.floorLoading;
                    noOfParkingLots = listing.numParkingLot;
                    parkingFees = listing.parkingFees;
                    noOfPassengerLifts = listing.numPassengerLifts;
                    noOfCargoLifts = listing.numCargoLifts;
                    mLiftCapacity = listing.cargoLiftCapacityUnit;
                    maxLiftCapacity = listing.cargoLiftCapacity;
                    airConditioningOperationHr = listing.airconOperatingHours;
                    airConditioning = listing.airconType;
                    airConRental = listing.airconIncludedInRental;

                    if (!StringUtil.isNullOrEmpty(listing.getFurnish())) {
                        // The key is searched for and read back from the same array, so the result
                        // is that array's own entry for the stored value. The same applies to
                        // floor location and bathrooms below.
                        furnished = getResources().getStringArray(R.array.srxCirclesPostEditListing_furnishedKey)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_furnishedKey)), listing.getFurnish())];
                    }
                    if (!StringUtil.isNullOrEmpty(listing.getFloor())) {
                        floorLocation = getResources().getStringArray(R.array.srxCirclesPostEditListing_floorLocationKey)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_floorLocationKey)), listing.getFloor())];
                    }
                    if (!StringUtil.isNullOrEmpty(listing.getBathroom())) {
                        noOfBathrooms = getResources().getStringArray(R.array.srxCirclesPostEditListing_noOfBathroomsKey)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_noOfBathroomsKey)), listing.getBathroom())];
                    }

                    // Classification "3" rebuilds the commercial feature set and restores only
                    // special features. Fixtures and areas on the listing are ignored on this
                    // path. Both lists are cleared first so that repeated loads do not pile up
                    // entries.
                    if (propertyClassification.equals("3")) {//3 commercial
                        features.clear();
                        features.addAll(generateFeaturesForCommercial());
                        featuresSelected.clear();
                        if (listing.getFeatures() != null) {
                            for (String featureValue : listing.getFeatures()) {
                                for (Feature availableFeature : features) {
                                    // Each stored value selects at most one feature, and the
                                    // contains check stops a repeated value from adding the same
                                    // Feature twice.
                                    if (availableFeature.featureSection == FeatureSection.SPECIAL_FEATURES && availableFeature.value.equals(featureValue) && !featuresSelected.contains(availableFeature)) {
                                        featuresSelected.add(availableFeature);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        features.clear();
                        features.addAll(generateFeatures());
                        featuresSelected.clear();
                        if (listing.getFeatures() != null) {
                            for (String featureValue : listing.getFeatures()) {
                                for (Feature availableFeature : features) {
                                    if (availableFeature.featureSection == FeatureSection.SPECIAL_FEATURES && availableFeature.value.equals(featureValue) && !featuresSelected.contains(availableFeature)) {
                                        featuresSelected.add(availableFeature);
                                        break;
                                    }
                                }
                            }
                        }
                        if (listing.getFixtures() != null) {
                            for (String fixtureValue : listing.getFixtures()) {
                                for (Feature availableFeature : features) {
                                    if (availableFeature.featureSection == FeatureSection.FIXTURES_FITTINGS && availableFeature.value.equals(fixtureValue) && !featuresSelected.contains(availableFeature)) {
                                        featuresSelected.add(availableFeature);
                                        break;
                                    }
                                }
                            }
                        }
                        if (listing.getArea() != null) {
                            for (String areaValue : listing.getArea()) {
                                for (Feature availableFeature : features) {
                                    if (availableFeature.featureSection == FeatureSection.OUTDOOR_INDOOR_AREAS && availableFeature.value.equals(areaValue) && !featuresSelected.contains(availableFeature)) {
                                        featuresSelected.add(availableFeature);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    listingDescriptionConsumers = listing.getRemarks();
                    listingDescriptionAgent = listing.getRemarksAgent();
                    isAddSpecialMessageToAgent = !StringUtil.isNullOrEmpty(listingDescriptionAgent);

                    // Server photos are loaded only when editing an existing listing. New listings
                    // load none, and copies load through getListingPhotos below.
                    if (!createNewListing && !fromType.equals("COPY")) {
                        Map<String, String> postData = new HashMap<>();
                        postData.put("action", "loadListingPhotos");
                        postData.put("almsListing", "Yes");
                        postData.put("exclusive", "No");
                        postData.put("isIncludeOneMapPhoto", "false");
                        postData.put("isIncludeProjectPhotos", "true");
                        postData.put("isMapOrStreetView", "false");
                        postData.put("isIncludeProjectPhotosHidden", "true");
                        postData.put("isIncludeFloorPlan", "true");
                        postData.put("isIncludeDefaultProjectFloorPlan", "true");
                        // The property id is sent with an "A" prefix unless it already contains
                        // "A" anywhere.
                        postData.put("listingPropertyId", listing.getId().contains("A") ? listing.getId() : "A" + listing.getId());
                        String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
                        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, postData, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject responseData) throws Exception {
                                // Existing images are cleared before refilling, so a second
                                // response replaces photos instead of adding to them.
                                clearPhotos();
                                // getString throws if "watermarkOption" or the "data" object is
                                // missing. That exception leaves handleResponse before any photos
                                // are added.
                                waterMarkOption = responseData.getJSONObject("data").getString("watermarkOption");

                                Type type4 = new TypeToken<List<FloorPlanPhotoPO>>() {
                                }.getType();
                                List<FloorPlanPhotoPO> floorPlanPhotoPOs = new Gson().fromJson(responseData.getJSONObject("data").getString("floorplanPhotos"), type4);
                                availableUnitAndFloor.clear();
                                availableUnitAndFloor.addAll(floorPlanPhotoPOs);

                                Type type = new TypeToken<List<PhotoPO>>() {
                                }.getType();
                                List<PhotoPO> listingPhotos = new Gson().fromJson(responseData.getJSONObject("data").getString("listingImageLinks"), type);
                                // defaultWatermark is read from the top level of the response, not
                                // from "data". A missing or JSON-null value becomes "".
                                if(responseData.has("defaultWatermark") && !responseData.isNull("defaultWatermark"))
                                    defaultWaterMark = responseData.getString("defaultWatermark");
                                else
                                    defaultWaterMark = "";
                                if (listingPhotos != null) {
                                    // Photos are sorted by "position" before being split into
                                    // groups, so each group keeps that order.
                                    Collections.sort(listingPhotos, new ComparatorCustom.ComparatorNullBottom("position", true));

                                    for (PhotoPO photo : listingPhotos) {
                                        // Separate project floor plans from regular photos
                                        if("PF".equalsIgnoreCase(photo.getType())) {
                                            // project floor plans are appended in sorted order
                                            ProjectFloorPlanImages.add(ProjectFloorPlanImages.size() ,new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", Boolean.valueOf(true), Boolean.valueOf(false)));
                                            // With several "PF" photos, the last one in sorted
                                            // order becomes the default floor plan.
                                            defaultFloorPlanPhoto = photo;
                                        } else if ("UF".equalsIgnoreCase(photo.getType())) {
                                            uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1 ,new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, photo.getThumbnailUrl(), Boolean.valueOf(true), Boolean.valueOf(false)));
                                        } else if (photo.projectPhoto){
                                            // Project photos go through insertImageDefaultSRX. All
                                            // other photos go through insertImage, which also
                                            // carries the cover-photo flag.
                                            insertImageDefaultSRX(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(),photo, 0, "",Boolean.valueOf(false)));
                                        } else{
                                            insertImage(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", Boolean.valueOf(true),photo.coverPhoto));
                                        }
                                    }
                                    // The argument passed is the inverse of isInPhotoEditMode.
                                    if(isInPhotoEditMode)
                                        updatedFloorPlanData(false);
                                    else
                                        updatedFloorPlanData(true);
                                    // Views are refreshed only when the response contained a photo
                                    // list.
                                    refreshRestViewsExceptViewPager();
                                }
                            }
                        }).execute();
                    }
                    // A copy takes its photos from passedInListingId rather than from the
                    // listing's own id.
                    if(fromType.equals("COPY")) {
                        getListingPhotos(passedInListingId);

                    }

                    List<videoPO> videoPOs = listing.getVideoPOs();
                    if (videoPOs != null && videoPOs.size() > 0) {
                        // Only the first video is kept, and any others are dropped.
                        video = videoPOs.get(0);
                    }

                    if (!StringUtil.isNullOrEmpty(listing.getDateExp())) {
                        // The expiry date is read as "dd-MMM-yyyy" and shown as "dd/MM/yyyy", the
                        // same display pattern as availableFrom.
                        Date date = DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy");
                        endDate = DateUtil.convert(date, "dd/MM/yyyy");
                    }

                    // Channel "4" sets both the locate flag and the ST property flag.
                    isLocateSelected = isChannelSelected(((ListingPO) listing).listingChannels, "4");
                    isStPropertySelected = isLocateSelected;
                    isDisplayUnitNoPrivateCircles = listing.isShowUnitInd();
                    circlePosSelected.clear();
                    if (((ListingPO) listing).marketingCirclePOs != null) {
                        for (CirclePO saveCircle : ((ListingPO) listing).marketingCirclePOs) {
                            // Saved circles named "SRX" are skipped. The rest are matched to
                            // circlePos by integer value, so circlePos must already be filled or
                            // nothing is selected.
                            if (!saveCircle.getName().equals("SRX")) {
                                for (CirclePO circlePo : circlePos) {
                                    if (saveCircle.getValue().intValue() == circlePo.getValue().intValue()) {
                                        circlePosSelected.add(circlePo);
                                    }
                                }
                            }
                        }
                    }
                    // Channels "5" and "6" set the Facebook and TMS flags.
                    isFacebookSelected = isChannelSelected(((ListingPO) listing).listingChannels, "5");
                    isTmsSelected = isChannelSelected(((ListingPO) listing).listingChannels, "6");

                    //update the ui
                    getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
                }
            });
        } else {
            UIUtil.getAlertDialogAndClose(SrxCirclesPostEditListingActivity.this, null, getString(R.string.srxCirclesPostEditListing_errorLoadingYourListing),false).show();
        }
    }

}
