package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.XDronePackageDetailAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.CirclePO;
import sg.eldaza.mobile.domain.DroneViewCreditDetailsPO;
import sg.eldaza.mobile.domain.DroneViewPackagePO;
import sg.eldaza.mobile.domain.DroneViewPackagePaymentOptionPO;
import sg.eldaza.mobile.domain.DroneViewRequestApplicabilityPO;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourNewProjectPO;
import sg.eldaza.mobile.domain.VirtualTourRequestPO;
import sg.eldaza.mobile.domain.videoPO;

/**
 * Activity for posting new listing and editing old listing in SRX to Mobile Circle
 */
public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    private String askingPriceOptionConsumers;
    private String bedrooms;
    private String endDate;
    private boolean isAgentConnectSelected;
    private boolean isCirclesSelected;
    private boolean isFromTypeHandled;
    private boolean isHomeReportSelected;
    private boolean isLocateSelected;
    private boolean isPostToSrxCircles;
    private boolean isStPropertySelected;
    private boolean isUnique;
    private ListingPO listingPoSource;
    private String passedInEncryptedId;
    private String passedInListingId;
    private String propertyClassification;
    private String propertyType;
    private String showXValue;
    private videoPO video;
    private String fromType = "";
    private boolean isInPhotoEditMode = false;
    private final List<View> pages = new ArrayList<>();
    private final List<Integer> viewsDoNotRefresh = new ArrayList<>();
    /**
     * Whole-dollar display with grouping, for example 1234567 becomes "$1,234,567". Fractions are
     * rounded HALF_EVEN, so 1234.5 becomes "$1,234" and 1235.5 becomes "$1,236".
     */
    DecimalFormat formatter = new DecimalFormat("$#,###");
    private boolean isSale = true;
    private final List<AddressResult> searchResult = new ArrayList<>();
    private final Map<String, List<String>> modelMap = new HashMap<>();
    private final Map<String, TenureAndAge> tenureAgeMap = new HashMap<>();
    private final List<Tenure> tenures = new ArrayList<>();
    private boolean isLandedRent = false;
    private boolean isXvalueShow = false;

    /**
     * One row of the features list. TITLE rows carry an empty value and an optional heading label,
     * while OPTION rows carry a selectable key in value and its display text in label.
     */
    private class Feature {
        private FeatureViewType featureViewType;
        private FeatureSection featureSection;
        private String value;
        private String label;

        public Feature(FeatureViewType featureViewType, FeatureSection featureSection, String value, String label) {
            this.featureViewType = featureViewType;
            this.featureSection = featureSection;
            this.value = value;
            this.label = label;
        }
    }

    private enum FeatureSection {
        SPECIAL_FEATURES,
        FIXTURES_FITTINGS,
        OUTDOOR_INDOOR_AREAS
    }

    private enum FeatureViewType {
        TITLE,
        OPTION
    }

    private boolean isXvaluationShow = false;
    private String selectedCitizenLocalKey = "0";
    private String floor = "";
    private String unit = "";
    private final List<Feature> features = new ArrayList<>();
    private final List<Feature> featuresSelected = new ArrayList<>();
    private String listingDescriptionAgent = "";
    /**
     * Keys are held weakly, so an entry disappears once its ImageView is no longer referenced
     * elsewhere. The synchronized wrapper covers single calls only, and iterating over it still
     * needs a synchronized block on the map.
     */
    private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<>());
    private final List<ImageItem> imageItems = new ArrayList<>();
    private final List<ImageItem> defaultImageItems = new ArrayList<>();
    private final List<ImageItem> withoutHiddenImageItems = new ArrayList<>();
    private final List<ImageItem> allImageItems = new ArrayList<>();
    private final List<ImageItem> ProjectFloorPlanImages = new ArrayList<>();
    private final List<ImageItem> uploadedFloorPlanImages = new ArrayList<>();
    private final List<FloorPlanPhotoPO> availableUnitAndFloor = new ArrayList<>();
    Map<String, List<String>> unitAndFloorPair = new HashMap<>();
    List<String> floorList = new ArrayList<>();
    private final List<ImageItem> ProjectFPAndUploadedFPImages = new ArrayList<>();
    private List<ImageItem> ProjectFPAndUploadedFPwithoutHiddenImg = new ArrayList<>();
    private final List<YouTubeVideo> youtubeVideos = new ArrayList<>();
    private String publicListingsCompeting = "0";
    private final List<CirclePO> circlePos = new ArrayList<>();
    private final List<CirclePO> circlePosSelected = new ArrayList<>();
    private boolean isFacebookSelected = false;
    private boolean isAnalyzerCirles = false;
    private boolean isTeamXG = false;
    private boolean isTeamABC = false;
    private boolean isTeamDEF = false;
    AlertDialog.Builder builder = null;
    private boolean isNewVersionOrNot = false;
    private String defaultSize = "";
    private String selectedRoomType = "";
    private List<DroneViewPackagePO> v360PackagePOList = null;
    private XDronePackageDetailAdapter paymentOptionsAdapter = null;
    private DroneViewPackagePaymentOptionPO selectedBankedPO = null;
    private DroneViewPackagePO selectedPackagePO = null;
    private String credit = "";
    VirtualTourRequestPO vTourRequest = new VirtualTourRequestPO();
    private Calendar calendarForSave = Calendar.getInstance();
    private boolean shouldrecallapi = true;
    public boolean firstTime = true;
    private boolean goingNext = true;
    private boolean otherOptions = false;
    private Boolean isUpdated = false;
    private String eSupply = "";
    private String ePhase = "";
    private String electricitySupply = "";
    private String ceilingHeight = "";
    private String floorLoading = "";
    private String noOfParkingLots = "";
    private String parkingFees = "";
    private String noOfCargoLifts = "";
    private String noOfPassengerLifts = "";
    private String maxLiftCapacity = "";
    private String mLiftCapacity = "";
    private String airConditioning = "";
    /**
     * This default is replaced in initializeFields by the second entry of the air-con rental key
     * array.
     */
    private String airConRental = "1";
    private String airConditioningOperationHr = "";
    private int selectedIndex = 0;
    private String isStrataType = "No";
    String defaultWaterMark = "";
    String saleReferralCode = "";
    private String selectedSlot = "";
    /**
     * Day and month names follow the device's default locale. The year has two digits and the hour
     * uses the 24-hour clock. SimpleDateFormat keeps internal state, so one instance must not be
     * used from several threads at once.
     */
    final SimpleDateFormat slotDateFormat = new SimpleDateFormat("EEE, dd MMM yy, HH:mm");
    private Boolean accurateIndAddressUpdate = false;
    private boolean listingPhotoUpload = true;
    private boolean hiddenAll = false;
    private boolean isRequestedV360 = false;
    private boolean isPage14 = false;
    private boolean isV360Checked = false;
    private DroneViewCreditDetailsPO droneViewCreditDetailsPO = null;
    private DroneViewRequestApplicabilityPO droneViewRequestApplicabilityPO = null;
    private boolean isPurchaseDroneBefore = false;
    private boolean afterPayment = false;
    private boolean notFromDashboard = false;
    private List<VirtualTourNewProjectPO> v360NewProjectLists = new ArrayList<>();
    private String requestv360URL = "";
    private String virtualTourNewProjectId = "";

    public boolean isAnalyzerCirles() {
        return isAnalyzerCirles;
    }

    public boolean isTeamXG() {
        return isTeamXG;
    }

    public boolean isTeamABC() {
        return isTeamABC;
    }

    public boolean isTeamDEF() {
        return isTeamDEF;
    }

    /**
     * Parse the parameters sent via intent
     */
    @Override
    void getParametersFromIntent() {
        final Intent intent = getIntent();
        // Overwrites the "" default with null when the extra is absent, so fromType can be null
        // afterwards.
        fromType = intent.getStringExtra("postCircleListingFromType");
        if (intent.hasExtra("showXValue")) {
            showXValue = intent.getStringExtra("showXValue");
            // Any value other than "0" shows the X-Value, including an empty string.
            isXvalueShow = !showXValue.equals("0");//"0" hides the X-Value
        }
        if (intent.hasExtra("videos")) {
            video = (videoPO) intent.getSerializableExtra("videos");
        }
        if (intent.hasExtra("noFeaturesFixturesAreasInd")) {
            otherOptions = intent.getBooleanExtra("noFeaturesFixturesAreasInd", false);
        }
        if (getIntent().hasExtra("encryptedId")) {
            passedInEncryptedId = getIntent().getStringExtra("encryptedId");
        }
        if (getIntent().hasExtra("copyListingID")) {
            passedInListingId = getIntent().getStringExtra("copyListingID");
        }
        if (getIntent().hasExtra("listingPO")) {
            listingPoSource = (ListingPO) intent.getSerializableExtra("listingPO");
        }
        if (getIntent().hasExtra("noFromDashboard")) {
            notFromDashboard = Boolean.valueOf(getIntent().getBooleanExtra("noFromDashboard", false));
        }
    }

    /**
     * Clear photos data and show upload view only.
     */
    private void clearPhotos() {

        ProjectFPAndUploadedFPImages.clear();
        ProjectFloorPlanImages.clear();
        availableUnitAndFloor.clear();

        defaultImageItems.clear();
        allImageItems.clear();
        withoutHiddenImageItems.clear();

        imageItems.clear();
        // Leaves a single upload-icon entry rather than an empty list. After clearing, the photo
        // list always holds exactly this placeholder, so anything that counts or iterates real
        // photos must allow for it.
        imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));

        uploadedFloorPlanImages.clear();
        // The floor plan list gets the same single upload-icon placeholder as the photo list.
        uploadedFloorPlanImages.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));

    }

    /**
     * Generate the list of features for commercial property type
     *
     * @return List<Feature>
     */
    private List<Feature> generateFeaturesForCommercial() {
        List<Feature> features = new ArrayList<>();
        features.add(new Feature(FeatureViewType.TITLE, FeatureSection.SPECIAL_FEATURES, "", getString(R.string.srxCirclesPostEditListing_specialFeatures)));
        // Each section heading is followed by an unlabelled TITLE row, so options start two rows
        // after their heading.
        features.add(new Feature(FeatureViewType.TITLE, FeatureSection.SPECIAL_FEATURES, "", ""));
        String[] specialFeatures = getResources().getStringArray(R.array.srxPostCommercialListing_specialFeaturesKey);
        String[] specialFeaturesValues = getResources().getStringArray(R.array.srxPostCommercialListing_specialFeaturesValue);

        for (int i = 0; i < specialFeatures.length; i++) {
            // The key and value arrays are read in parallel by index. The value array must be at
            // least as long as the key array or this throws ArrayIndexOutOfBoundsException, and
            // any extra values are ignored. Keys are stored as the feature value and the "Value"
            // array entries as the label.
            features.add(new Feature(FeatureViewType.OPTION, FeatureSection.SPECIAL_FEATURES, specialFeatures[i], specialFeaturesValues[i]));
        }
        return features;
    }

    /**
     * Generate the list of features with special features, fixtures and fittings, and outdoor and indoor areas
     *
     * @return List<Feature>
     */
    private List<Feature> generateFeatures() {
        List<Feature> features = new ArrayList<>();
        features.add(new Feature(FeatureViewType.TITLE, FeatureSection.SPECIAL_FEATURES, "", getString(R.string.srxCirclesPostEditListing_specialFeatures)));
        features.add(new Feature(FeatureViewType.TITLE, FeatureSection.SPECIAL_FEATURES, "", ""));
        String[] specialFeatures = getResources().getStringArray(R.array.srxCirclesPostEditListing_specialFeaturesKey);
        String[] specialFeaturesValues = getResources().getStringArray(R.array.srxCirclesPostEditListing_specialFeaturesValue);

        for (int i = 0; i < specialFeatures.length; i++) {
            features.add(new Feature(FeatureViewType.OPTION, FeatureSection.SPECIAL_FEATURES, specialFeatures[i], specialFeaturesValues[i]));
        }
        features.add(new Feature(FeatureViewType.TITLE, FeatureSection.FIXTURES_FITTINGS, "", getString(R.string.srxCirclesPostEditListing_fixturesFittings)));
        features.add(new Feature(FeatureViewType.TITLE, FeatureSection.FIXTURES_FITTINGS, "", ""));
        String[] fixturesFittings = getResources().getStringArray(R.array.srxCirclesPostEditListing_fixturesFittingsKey);
        String[] fixturesFittingsValues = getResources().getStringArray(R.array.srxCirclesPostEditListing_fixturesFittingsValue);

        for (int i = 0; i < fixturesFittings.length; i++) {
            features.add(new Feature(FeatureViewType.OPTION, FeatureSection.FIXTURES_FITTINGS, fixturesFittings[i], fixturesFittingsValues[i]));
        }
        // The outdoor and indoor section also gets an unlabelled TITLE row before its heading,
        // unlike the first two sections.
        features.add(new Feature(FeatureViewType.TITLE, FeatureSection.OUTDOOR_INDOOR_AREAS, "", ""));
        features.add(new Feature(FeatureViewType.TITLE, FeatureSection.OUTDOOR_INDOOR_AREAS, "", getString(R.string.srxCirclesPostEditListing_outdoorIndoorAreas)));
        features.add(new Feature(FeatureViewType.TITLE, FeatureSection.OUTDOOR_INDOOR_AREAS, "", ""));
        String[] outdoorIndoorAreas = getResources().getStringArray(R.array.srxCirclesPostEditListing_outdoorIndoorAreasKey);
        String[] outdoorIndoorAreasValues = getResources().getStringArray(R.array.srxCirclesPostEditListing_outdoorIndoorAreasValue);

        for (int i = 0; i < outdoorIndoorAreas.length; i++) {
            features.add(new Feature(FeatureViewType.OPTION, FeatureSection.OUTDOOR_INDOOR_AREAS, outdoorIndoorAreas[i], outdoorIndoorAreasValues[i]));
        }

        return features;
    }

    /**
     * Put the values of the selected features of a section in a String separated by comma(,)
     */
    private String generateFeaturesSelectedValue(FeatureSection section) {
        // Joins in featuresSelected order and only for the given section, so a section with no
        // selection yields "". Values "A" then "B" give "A,B". If the first matched value is
        // empty, the next one gets no leading comma, so "" then "B" gives "B".
        String values = "";
        for (Feature feature : featuresSelected) {
            if (feature.featureSection == section) {
                if (StringUtil.isNullOrEmpty(values)) {
                    values += feature.value;
                } else {
                    values += "," + feature.value;
                }
            }
        }
        return values;
    }

    /**
     * Put the labels of the selected features of a section in a String separated by comma(,)
     */
    private String generateFeaturesSelectedLabel(FeatureSection section) {
        // Same joining rule as generateFeaturesSelectedValue, applied to labels.
        String values = "";
        for (Feature feature : featuresSelected) {
            if (feature.featureSection == section) {
                if (StringUtil.isNullOrEmpty(values)) {
                    values += feature.label;
                } else {
                    values += "," + feature.label;
                }
            }
        }
        return values;
    }

    /**
     * Landed property types are never unique.
     */
    private boolean generateIsUnique() {
        // Integer.parseInt throws NumberFormatException if propertyType is non-empty but not
        // numeric. A null or empty propertyType falls through to isUnique.
        if (!StringUtil.isNullOrEmpty(propertyType) && CommonUtil.isLanded(Integer.parseInt(propertyType))) {
            return false;
        } else {
            return isUnique;
        }
    }

    /**
     * Initialise initial values
     */
    private void initializeFields() {
        // Every flag and value is reset here, so calling this again discards any earlier
        // selections.
        isFromTypeHandled = false;
        isSale = true;
        propertyClassification = "0";
        propertyType = generatePropertyType();
        // Each default is the first entry of its resource array, so these arrays must not be
        // empty.
        askingPriceOptionConsumers = getResources().getStringArray(R.array.srxCirclesPostEditListing_askingPriceOptionsKey)[0];
        bedrooms = getResources().getStringArray(R.array.bedroomListingKey)[0];
        isUnique = true;
        airConditioning = getResources().getStringArray(R.array.srxPostCommercialListing_airConKey)[0];
        // Unlike the other defaults, air-con rental takes the second entry, so its array needs at
        // least two items.
        airConRental = getResources().getStringArray(R.array.srxPostCommercialListing_airConRentelKey)[1];
        eSupply = getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupplyKey)[0];
        mLiftCapacity = getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacityKey)[0];
        // Resets both photo lists to their single upload placeholder.
        clearPhotos();
        // The end date is 29 days after the current date, formatted as day/month/four-digit year.
        endDate = DateUtil.convert(DateUtil.addDay(new Date(), 29), "dd/MM/yyyy");
        isLocateSelected = true;
        isStPropertySelected = true;
        isCirclesSelected = true;
        isPostToSrxCircles = true;
        isAgentConnectSelected = true;
        isHomeReportSelected = true;
    }
}
