package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.PackagesAdapter;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.creditDetails;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;

/**
 * Form activity for posting or editing a listing. It implements PhotoPickerDialog.ActionsListener,
 * so a photo picker dialog reports its actions straight to this activity instead of to a separate
 * listener object.
 */
public class SrxCirclesPostEditListingActivity extends BaseActivity implements
        PhotoPickerDialog.ActionsListener {

	/**
	 * Intent extra key. Its value is one of the FROM_TYPE_* strings. They are public so the
	 * starting screen and this activity share the same text, since a plain string compare has to
	 * match exactly.
	 */
	public static final String FROM_TYPE_KEY = "postCircleListingFromType";
	public static final String FROM_TYPE_DRAFT = "draft";
	public static final String FROM_TYPE_PUBLIC_TRANSFER = "publicTransfer";
	public static final String FROM_TYPE_TRANSACTION = "transaction";
	public static final String FROM_TYPE_CREATE_PRINT_CLASSIFIEDS = "createPrintClassifieds";
	
	/**
	 * This value is upper case, unlike "draft", "update" and the other lower-case values above.
	 * String.equals is case-sensitive, so a caller sending "create" would not match it.
	 */
	public final static String FROM_TYPE_CREATE_NEW = "CREATE";
	public final static String FROM_TYPE_UPDATE = "update";
	private ProgressBar progressBar;
	
	private ProgressDialog progressDialog;
	private Dialog dialogQualityInfo;
	
	private ImageView btnClose;
	private TextView textViewQualityInfoForMoreLead;
	private ImageView imageViewListingQualityInfo;
	private TextView textViewTitle;
	private TextView textViewQuality;
	

	private EditText textViewVideoUrl;
	private ListView listViewYouTubeVideo;

	
	private final static String propertyTypeKey = "20";
	private PackagesAdapter packagesAdapter;
	public static final String FROM_ACTIVE_LISTING_V360 = "V360_ACTIVE";
	public static final String FROM_TYPE_BOOK_V360 = "V360_BOOK";
	public static final String FROM_TYPE_TOP_UP_V360 = "V360_TOPUP";
	public static final String FROM_TYPE_COPY = "COPY";
	public static final String FROM_TYPE_MEDIA_EDIT = "MEDIA_EDIT";

	
	/**
	 * Numeric codes shared with other screens. They are public so both sides use the same number.
	 * Any of them passed to startActivityForResult must be non-negative.
	 */
	public static final int KEY_RETURN_GO_TO_CLASSIFIED = 1;
	public static final int KEY_GO_TO_CLASSIFIED_FROM_REPOST = 3;
	public static final int REQUEST_CODE_EDIT_LISTING = 3;
	public static final int KEY_RETURN_GO_TO_POST_LISTING = 5;
	public static final int PHOTO_EDITING_REQUEST = 7;

	/**
	 * This code is private, so only this activity starts the slot picker with it. Its value, 13,
	 * is different from every public code declared above.
	 */
	private static final int REQUEST_PICKER_V360_SLOT = 13;

	private ActionsLinearLayout actionBar;
	private ImageView imageViewBack;
	private TextView textView_stepHeader;
	private ImageView imageViewSave;
	
	private TextView textView_projectName;
	

	private RelativeLayout xDroneCreditLayout;
	private TextView xDrone_textViewFirstDigit;
	private TextView xDrone_textViewSecondDigit;
	private RelativeLayout viewGroup_XDrone;

	private String listingPropertyId;
	private ListingPO listingPoSource;
	private String passedInListingId;
	private String passedInEncryptedId;


    /**
     * These form values have no initializer, so they are null until a field is filled in. Code
     * that reads them, for example when building a request, has to handle null. The boolean flags
     * below start as false.
     */
    private String xValueString;
    private String selectedRace;
    private String selectedCitizen;
    private String condition;
    private String furnished;
    private String utilitiesCost;
    private TextView termsCondition;
    private TextView termsTitle;
    private String leaseTerm;
    private String agentMobile;
    private String agentName;
    private String interestedAgentsAlerts;
    private String showXValue;
    private String srxListingsCompeting;
    private String listingsPosted;
    private String totalSearchesMonth;
    private String listingsOnTms;
    private String teamAgents;
    private String cobrokeAgents;
    private String totalHomeValue;
    private String agentsInTms;
    private String searchesForProject;
    private String agentCredits;
    private String reportsContained;
    private String reportsDownloaded;


    private boolean isCirclesSelected;
    private boolean isAgentConnectSelected;
    private boolean isHomeReportSelected;
    private boolean post;
    private CheckBox checkboxAcknowledge;
    private Dialog dialogAcknowledge;

    private TextView paymentTitle;
    private RelativeLayout creditLayout;
    private TextView editTextDate;
    private TextView editTextTime;
    private Button btnnSelect;

    private creditDetails credit_details;
    private ListView listViewListingDetail;

    private CheckBox checkBoxIsTmsSelected;
    private boolean isTmsSelected;

    private CheckBox checkBoxIsCirclesSelected;
    private CheckBox chkHiddenAll;
    private RelativeLayout layout_Unit;
    private CheckBox checkBoxIsAgentConnectdSelected;
    private EditText editTextDeveloper;
    private EditText editTextRemarks;
    private TextView textViewSelectCircles;
    private CheckBox chkHiddenAllFloorPlan;
    private CheckBox checkBoxIsLocateSelected;
    private ToggleButton shareOnFacebook;
    private CheckBox checkBoxIsUnique;
    private CheckBox checkBoxRent;
    private CheckBox checkBoxSale;
    private CheckBox checkBoxIsDisplayUnitNoPrivateCircles;
    private CheckBox checkBoxIsStPropertySelected;
    private CheckBox checkBoxIsPostToSrxCircles;
    private boolean isStPropertySelected;
    private String assignmentAddress;
    private String assignmentUnit;
    private String assignmentFloor;
    private String assignmentContactNumber;
    private String assignmentDateAndTimeToShow;
    private String assignmentRemark;
    private String postalCode;
    private String unitList;
    private String developer;
    private Button btnDone;
    private Button buttonShowXValueInSearch;
    private boolean isLocateSelected;
    private boolean isDisplayUnitNoPrivateCircles;
    private boolean isUnique;
    private Button buttonShowXValuation;
    private boolean isAddSpecialMessageToAgent;


    private TextView textViewAgentConnect;
    private TextView textViewCobrokeAgents;
    private TextView textViewListingsOnTms;
    private TextView textViewTeamAgents;
    private TextView textViewListingsPosted;
    private TextView textViewAgentsInTms;
    private TextView textViewTotalSearchesMonth;
    private TextView textViewSearchesForProject;
    private TextView textViewSrxListingsCompeting;
    private TextView textViewSrxListingsCompetingLabel;
    private TextView textViewInterestedAgentsAlerts;
    private TextView textViewReportsContained;
    private TextView textViewReportsDownloaded;
    private TextView textViewFriendsExposed;
    private TextView textViewCredit1;
    private TextView textViewCredit2;
    private ImageView imageViewAgentConnect;
    private ImageView imageViewSRXCircles;
    private TextView textViewTotalHomeValue;

    /**
     * Channel ids are kept as strings. The last two, "5" and "6", are declared at the end of the
     * class. Any new channel needs an id that none of these six already uses.
     */
    private static final String CHANNEL_LOCATE_ID = "4";
    private static final String CHANNEL_AGENTCONNECT_ID = "1";
    private static final String CHANNEL_CIRCLES_ID = "3";
    private static final String CHANNEL_HOMEREPORT_ID = "2";

    private EditText editTextContactNumber;
    private CheckBox chkV360;
    private EditText editCustomModel;
    private TextView textViewMyCredits;
    private TextView textViewLandArea;
    private TextView textViewBuiltArea;
    private TextView textView_fullScreen;
    private TextView textViewLandedUnique;
    private TextView textViewEligibleRaces;
    private TextView v360_credit_header;
    private TextView textViewSRXPhotosInfo;
    private TextView textViewSRXPhotosText;
    private TextView textViewUploadFloorPlans;

    private Button btnDelete;
    private Button btnSetCover;

    protected String paymentUrl;

    private TextView textViewOtherOptions;

    private Button buttonRoomType;
    private Button buttonTenancyStatus;
    private String roomType;


    private SimpleBaseAdapter adapterSRXPhotos;

    private Spinner spinnerTenure;

    private Spinner spinnerFloor;

    private Spinner spinnerUnit;

    private Spinner spinnerModel;

    private Spinner spinnerLeaseTerm;

    private Spinner spinnerAge;

    private Spinner spinnerOwnerType;

    private Spinner spinnerPropertyType;

    private Spinner spinnerDistrict;

    private Spinner spinnerPropertyClassification;

    private Spinner spinnerElectricitySupply;

    private Spinner spinnerFloorLocation;

    private Spinner spinnerElectricityPhase;

    private Spinner spinnerMaxLiftCapacity;

    private EditText editTextAssignmentFloor;
    private EditText editTextAssignmentUnit;
    private EditText editTextAssignmentAddress;

    private TextView textViewCancel;

    private Spinner spinnerBedrooms;

    private Spinner spinnerNoOfBathrooms;

    private Spinner spinnerCitizen;

    private Spinner spinnerRace;

    private Spinner spinnerAirConditioning;

    private Spinner spinnerAirConRental;

    private Spinner spinnerCondition;

    private Spinner spinnerFurnished;

    private Spinner spinnerAskingPriceConsumers;

    private TextView textXValuation;
    private TextView textXValue;

    private ImageView imageViewEditCirlces;
    private TextView textViewEditCircles;

    private CheckBox chkOtherOptions;
    private EditText editTextProjectName;

    private EditText editTextStreetName;
    private EditText editTextFloor;
    private EditText editTextUnit;

    private SimpleBaseAdapter adapterPhotos;

    private BaseAdapter adapterVideos;

    private EditText editTextListingHeader;
    private EditText editTextLandArea;
    private EditText editTextBuiltArea;
    private TextView textViewBedrooms;
    private TextView textViewBathRooms;

    private EditText editTextFloorArea;

    private EditText editTextCeilingHeight;

    private EditText editTextFloorLoading;

    private EditText editTextElectricitySupply;

    private EditText editTextAirConOperatingHr;

    private CheckBox checkBoxAddSpecialMessageToAgent;

    private EditText editTextNoOfParkingLots;

    private EditText editTextParkingFees;

    private EditText editTextNoOfPassengerLifts;

    private EditText editTextNoOfCargoLifts;

    private EditText editTextMaxLiftCapacity;

    private CurrencyEditText editTextTenantedAmount;

    private CurrencyEditText editTextUtilitiesCost;

    private EditText editTextTakeOverAmount;

    private ScrollView mainLayout;

    private CheckBox checkBoxIsHomeReportSelected;

    private String askingPriceOptionConsumers;
    private String askingPriceConsumers;
    private CurrencyEditText editTextAskingPriceConsumers;

    private AutoCompleteTextView autoCompleteTextViewSearch;
    private String searchText;
    private String projectName;
    private String streetName;
    private String blockHouse;
    private EditText editTextBlockHouse;

    private ViewGroup viewGroupNotLandedUniqueContainer;
    private ViewGroup viewGroupAfterPostCodeContainer;

    private CustomViewPager viewPager;
    /**
     * -1 means no page has been shown yet. Pager positions start at 0, so this sentinel can never
     * match a real page.
     */
    private int currentPage = -1;
    private boolean isInPhotoEditMode;

    /**
     * This uses a generated resource id rather than a plain int. View.setTag(int, Object) accepts
     * only keys that are application resource ids and throws for any other key.
     */
    private final static int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
    private String tenure;


    private ViewGroup viewGroupCommercialArea;
    private ViewGroup viewGroupLandArea;
    private ViewGroup viewGroupBuiltArea;

    /**
     * Final with no initializer. Java requires every constructor to assign it exactly once. The
     * reference never changes, but the list contents can still be added to or cleared.
     */
    private final List<View>pages;

    /**
     * Final like pages, so it must also be assigned in each constructor. Only the list reference
     * is fixed, not its contents.
     */
    private final List<Integer> viewsDoNotRefresh;

    private Button buttonIsTakeOver;

    private LinearLayout xvaluationLayout;

    /**
     * DecimalFormat is not synchronized. This one shared instance should only be used from a
     * single thread, such as the UI thread.
     */
    DecimalFormat formatter;

    private boolean isLanded;


    private ViewGroup viewGroupTenantedAmount;
    private ViewGroup viewGroupTakeOverAmount;



    private boolean isLandedRent;
    private ViewGroup viewGroupCondition;

    private Button buttonIsRoomRental;
    private boolean isXvalueShow;
    private boolean isSale;


    private RelativeLayout headerLayout;
    private SimpleBaseAdapter adapterUploadFloorPlans;
    private SimpleBaseAdapter adapterFloorPlans;
    private RelativeLayout photoEditLayout;
    private RelativeLayout photoMediaLayout;

    private PhotoPO defaultFloorPlanPhoto;
    private Button btnRemoveV360Virtual;
    private String FloorPlanFloor;
    private String FloorPlanUnit;

    private BaseAdapter adapterGridView;
    private ExpandableHeightGridView gridViewPhotos;
    private ExpandableHeightGridView gridViewSRXPhotos;
    private ExpandableHeightGridView gridViewUploadFloorPlansPhotos;
    private ExpandableHeightGridView gridViewFloorPlanPhotos;
    private GridView gridViewFeatures;
    private ImageLoader imageLoader;
    private ValuationProjectPo projectSelected;
    private boolean isTakeOver;
    private boolean isRoomRental;

    private VirtualTourPO vtourPO;

    private ViewGroup viewGroupOwnerType;

    private Button btnEmbed;

    private final static String airConnditioningKey = "3";

    private videoPO video;

    private ImageItem selectedToedit;
    private RelativeLayout videoMediaLayout;
    private RelativeLayout virtualTourMediaLayout;

    private WebView webViewV360;
    private ImageView v360_defaultImage;
    private RelativeLayout relativeProgressBarLayout;
    private ImageView v360_pressbutton;
    private ImageView v360_playIcon;

    private GestureDetector gestureDetector;
    private ImageView imageViewVirtualTour;
    private boolean isFromTypeHandled;
    private WebView v360View;
    private ToggleButton switchCobroke;
    private LinearLayout citizenLayout;

    private LinearLayout raceLayout;
    private LinearLayout bathroomsLayout;


    private LinearLayout floorLocationLayout;




    private LinearLayout furnishedLayout;

    private LinearLayout linearLayoutBedrooms;



	private LinearLayout viewGroupDeveloper;

    private LinearLayout viewGroupHdbTown;

    private ViewGroup viewGroupFloorUnitContainer;

    private ViewGroup viewGroupProjectName;

    private Spinner spinner_project_level;

    private ViewGroup viewGroupAirConRental;

    // ListingDescriptionForm
    private EditText editTextListingDescriptionAgent;
    private TextView textViewListingDescriptionAgentLimit;
    private TextWatcher textWatcherListingDescriptionAgent;

    private EditText editTextListingDescriptionConsumers;
    private TextView textViewListingDescriptionConsumersLimit;
    private TextWatcher textWatcherListingDescriptionConsumers;

    private JSONObject jsonPreview;
    private JSONArray jsonSPRQuotaArray;
    private String endDate;
    private View.OnClickListener onClickListenerSale;
    private View.OnClickListener onClickListenerRent;
    private AdapterView.OnItemClickListener onItemClickListenerSearch;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerElectricityPhase;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerCitizenship;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerFurnished;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerFloorLocation;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerAirConRental;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerPropertyClassification;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerLeaseTerm;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerAskingPriceConsumers;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerModel;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerOwnerType;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerRace;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerAirConditioning;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerCondition;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerPropertyType;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerNoOfBathrooms;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerAge;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerDistrict;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerTenure;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerElectricitySupply;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerBedrooms;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerMaxLiftCapacity;
    private View.OnClickListener onClickListenerShowXValuation;
    private View.OnClickListener onClickListenerRoomType;
    private View.OnClickListener onClickListenerTenancyStatus;
    private View.OnClickListener onClickListenerShowXValueInSearch;
    private View.OnClickListener onClickListenerIsRoomRental;
    private View.OnClickListener onClickListenerIsTakeOver;
    private View.OnClickListener onClickListenerAvailableFrom;
    private View.OnClickListener onClickListenerIsDisplayUnitNoPrivateCircles;
    private View.OnClickListener onClickListenerIsUnique;
    private View.OnClickListener onClickListenerIsTmsSelected;
    private View.OnClickListener onClickListenerIsLocateSelected;
    private View.OnClickListener onClickListenerSelectCircles;
    private View.OnClickListener onClickListenerIsPostToSrxCircles;
    private View.OnClickListener onClickListenerAddSpecialMessageToAgent;
    private TextWatcher textWatcherSearch;
    private TextWatcher textWatcherListingHeader;
    private TextWatcher textWatcherMaxLiftCapacity;
    private TextWatcher textWatcherAirConditioningOperationHr;
    private TextWatcher textWatcherParkingFees;
    private TextWatcher textWatcherNoOfParkingLots;
    private TextWatcher textWatcherNoOfPassengerLifts;
    private TextWatcher textWatcherNoOfCargoLifts;
    private TextWatcher textWatcherFloorLoading;
    private TextWatcher textWatcherElectricitySupply;
    private TextWatcher textWatcherFloorArea;
    private TextWatcher textWatcherFloor;
    private TextWatcher textWatcherUnit;
    private TextWatcher textWatcherBuiltArea;
    private TextWatcher textWatcherLandArea;
    private TextWatcher textWatcherUtilitiesCost;
    private TextWatcher textWatcherTenantedAmount;
    private TextWatcher textWatcherTakeOverAmount;
    private TextWatcher textWatcherAskingPriceConsumers;
    private TextWatcher textWatcherCeilingHeight;
    private TextWatcher textWatcherAssignmentAddress;
    private TextWatcher textWatcherAssignmentFloor;
    private TextWatcher textWatcherAssignmentUnit;
    private TextWatcher textWatcherContactNumber;
    private TextWatcher textWatcherRemarks;
    private TextWatcher textWatcherAskingPriceConsumersOthers;

    private EditText editTextAskingPriceConsumersOthers;
    private ViewGroup viewGroupAskingPriceConsumersOthers;

    /**
     * This matches the "Others" asking-price option exactly, including case. The fields for a
     * free-text asking price, editTextAskingPriceConsumersOthers and
     * viewGroupAskingPriceConsumersOthers, are declared beside it.
     */
    private static final String askingPriceOptionsOthersKey = "Others";


    private ViewGroup viewGroupRoomRentalFieldsContainer;
    private ViewGroup viewGroupRentContainer;
    private ViewGroup viewGroupSaleContainer;
    private ViewGroup viewGroupEditFloorPlan;
    private TextView textViewPhoto;
    private TextView textViewUploadedPhotoText;
    private EditText editTextAvailableFrom;

    private CheckBox chkV360_Acknowledge;

    private String availableFrom;


    private RelativeLayout layoutEditCircles;
    private TextView textVtourViewCredit1;
    private TextView textVtourViewCredit2;

    private TextView textViewRequestHere;




    private ViewGroup layoutCustomModel;
    private String customModel;
    private ListView listViewV360Packages;

    private LinearLayout bgV360;

    private List<String> possibleV360TimeSlot;

    private ImageView imageViewV360Icon;



    private boolean isFacebookToggle;
    /**
     * The Facebook CallbackManager only learns the outcome of a share if activity results are
     * forwarded to it. Otherwise the share callbacks never run.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * This starts as "" rather than null. That way fromType.equals(...) and comparisons against
     * the FROM_TYPE_* constants return false before any value is set, instead of throwing.
     */
    private String fromType = "";
    private String publicListingId;

    Dialog dialogPopUp;
    boolean isFlag;
    private LinearLayout xValueLayout;

    private boolean tenanted;
    /**
     * One cache per activity instance, created together with the activity. Anything in it is lost
     * when the activity is destroyed or recreated.
     */
    private final MemoryCache memoryCache = new MemoryCache();
    private TextView editTextReferralCode;
    private TextView textViewRoomRentalOrSublet;

    private ListView listViewOptionsPayment;

    private TextView textViewReadAdvisoryMessage;

    private String waterMarkOption;

	private TextView textViewEndDate;

    private TextView textViewTermsOfSale;


    /**
     * A non-static inner class, so every instance holds a reference to this activity. Keeping
     * results after the activity is gone would keep the whole activity in memory.
     */
    private class AddressResult {
        private String address;
        private String postalCode;
    }

    /**
     * Final, so it must be assigned in each constructor. Results are added to the same list object
     * over the activity's lifetime.
     */
    private final List<AddressResult>searchResult;

    private boolean isPostToSrxCircles;
    /**
     * Final, and assigned once per constructor like the lists above. Only the map reference is
     * fixed.
     */
    private final Map<String, List<String>> modelMap;

    /**
     * Key/value pair, also a non-static inner class that is tied to this activity instance. Both
     * fields stay null until they are assigned.
     */
    private class Tenure {
        private String key;
        private String value;
    }

    /**
     * Built year and tenure code stored together as one map value. It is an inner class, so
     * entries refer back to this activity.
     */
    private class TenureAndAge {
        private String builtYear;
        private String tenureCode;
    }

    /**
     * Both collections are final and have no initializer, so each constructor must assign them
     * exactly once.
     */
    private final List<Tenure> tenures;
    private final Map<String, TenureAndAge> tenureAgeMap;

    private TextView textViewAssignmentDateAndTime;
    private TextView textViewAssignmentContactNumber;
    private TextView textViewAssignmentAddress;
    private TextView textViewAssignmentRemarks;

    private TextView textViewSRXCircles;

	private TextView textViewCEAGuideLine;
	
	private String builtAreaSqm;
	private String builtAreaSqft;
	private String landAreaSqm;
	private String landAreaSqft;
	private String propertyType;
	private String bedrooms;
	private String noOfBathrooms;
	private String transferredTenure;
	private String tenantedAmount;
	private String takeOverAmount;
	private String ownerType;
	private String district;
	private String model;
	private String propertyClassification;
	private String floorAreaSqft;
	private String age;
	private String floorLocation;
	private String askingPriceOptionConsumersOthers;
	private String listingHeader;
	private String listingDescriptionConsumers;
	private String encryptedId;
	
	
	private TextView textViewCompletionDate;

	private TextView textViewUnitLabel;
	
    private String currentImagePath;
	/**
	 * Follows on from the channel ids "1" to "4" declared earlier. These values have to stay
	 * distinct from those.
	 */
	private final static String CHANNEL_FACEBOOK_ID = "5";
	private final static String CHANNEL_TMS_ID = "6";

}
