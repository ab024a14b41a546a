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
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.WeakHashMap;
import sg.eldaza.mobile.adapter.XDronePackageDetailAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.CirclePO;
import sg.eldaza.mobile.domain.DroneViewCreditDetailsPO;
import sg.eldaza.mobile.domain.DroneViewPackagePO;
import sg.eldaza.mobile.domain.DroneViewPackagePaymentOptionPO;
import sg.eldaza.mobile.domain.DroneViewRequestApplicabilityPO;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.VirtualTourNewProjectPO;
import sg.eldaza.mobile.domain.VirtualTourRequestPO;
import android.view.WindowManager;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Paint;
import android.text.Editable;
import android.widget.DatePicker;
import android.widget.TimePicker;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Locale;
import sg.eldaza.mobile.component.AfterTextWatcher;
import android.widget.CompoundButton;
import java.util.Iterator;
import sg.eldaza.mobile.dialog.CirclesPickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.MotionEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import android.widget.FrameLayout;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.ClipData;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.tasks.SimpleTask;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import java.text.DateFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TableLayout;
import android.widget.TableRow;
import org.json.JSONException;
import android.app.Activity;
import sg.eldaza.mobile.component.TitleBar;
import com.dropbox.chooser.android.DbxChooser;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.MarketingCircleListingPropertyChannelPO;
import android.content.Context;
import java.io.File;
import sg.eldaza.mobile.dialog.RepostListingDialog;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.domain.AddressPropertyTypePO;
import sg.eldaza.mobile.domain.ListingAdditionaInfoPO;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.tasks.SimpleHIIPRequest;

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
	//Listing Posting settings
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
	private boolean isDisplayUnitNoPrivateCircles;   // show unit number on private circles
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

    // SEARCH ADDRESS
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
    private boolean isInPhotoEditMode = false;

    /**
     * This uses a generated resource id rather than a plain int. View.setTag(int, Object) accepts
     * only keys that are application resource ids and throws for any other key.
     */
    private final static int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
    private String tenure;


    private ViewGroup viewGroupCommercialArea;
    private ViewGroup viewGroupLandArea;
    private ViewGroup viewGroupBuiltArea;

    private final List<View> pages = new ArrayList<>();

    /**
     * Ids of spinners the user just changed, which the current refresh must not reselect. Cleared
     * at the end of every refresh.
     */
    private final List<Integer> viewsDoNotRefresh = new ArrayList<Integer>();

    private Button buttonIsTakeOver;

    private LinearLayout xvaluationLayout;

    /**
     * Whole-dollar display with grouping, for example 1234567 becomes "$1,234,567". Fractions are
     * rounded HALF_EVEN, so 1234.5 becomes "$1,234" and 1235.5 becomes "$1,236".
     */
    DecimalFormat formatter = new DecimalFormat("$#,###");

    private boolean isLanded;


    private ViewGroup viewGroupTenantedAmount;
    private ViewGroup viewGroupTakeOverAmount;



    private boolean isLandedRent = false;
    private ViewGroup viewGroupCondition;

    private Button buttonIsRoomRental;
    private boolean isXvalueShow = false;
    private boolean isSale = true;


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

    //Photo dragging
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

    private final List<AddressResult> searchResult = new ArrayList<>();

    private boolean isPostToSrxCircles;
    private final Map<String, List<String>> modelMap = new HashMap<>();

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

    private final List<Tenure> tenures = new ArrayList<>();
    /**
     * Values may be null when an estimate returned nothing.
     */
    private final Map<String, TenureAndAge> tenureAgeMap = new HashMap<>();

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

    private enum FeatureViewType {
        TITLE,
        OPTION
    }

    private boolean isXvaluationShow = false;
    private String selectedCitizenLocalKey = "0";
    private String floor = "";
    private String unit = "";
    private final List<Feature> features = new ArrayList<>();
    private String listingDescriptionAgent = "";
    /**
     * Keys are held weakly, so an entry disappears once its ImageView is no longer referenced
     * elsewhere. The synchronized wrapper covers single calls only, and iterating over it still
     * needs a synchronized block on the map.
     */
    private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<>());
    private final List<ImageItem> defaultImageItems = new ArrayList<>();
    private final List<ImageItem> withoutHiddenImageItems = new ArrayList<>();
    private final List<ImageItem> allImageItems = new ArrayList<>();
    Map<String, List<String>> unitAndFloorPair = new HashMap<>();
    List<String> floorList = new ArrayList<>();
    private final List<ImageItem> ProjectFPAndUploadedFPImages = new ArrayList<>();
    private List<ImageItem> ProjectFPAndUploadedFPwithoutHiddenImg = new ArrayList<>();
    private final List<YouTubeVideo> youtubeVideos = new ArrayList<>();
    private String publicListingsCompeting = "0";
    /**
     * All circles offered by the picker. An empty list disables the picker.
     */
    private final List<CirclePO> circlePos = new ArrayList<>();
    /**
     * Circles currently picked. It holds either the single "0" entry or only other circles, never
     * both.
     */
    private final List<CirclePO> circlePosSelected = new ArrayList<>();
    private boolean isFacebookSelected = false;
    //Srx analyzer circles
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
    /**
     * eSupply, ePhase, mLiftCapacity, airConditioning and airConRental hold keys picked from
     * spinners. electricitySupply, maxLiftCapacity and the other plain names hold the raw text
     * typed into the matching EditText.
     */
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
    // Commercial properties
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
        // Keeps the "" default when the extra is absent, as for a new listing posted from the
        // circle listings screens.
        if (intent.hasExtra("postCircleListingFromType")) {
            fromType = intent.getStringExtra("postCircleListingFromType");
        }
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
    
    @Override
	void setViews() {
		// keep the keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Initialize ImageLoader
        imageLoader = new ImageLoader(SrxCirclesPostEditListingActivity.this, "listing");

        initializeFields();

		imageViewBack = (ImageView)findViewById(R.id.imageView_back);
		textViewTitle = (TextView)findViewById(R.id.textView_title);
		textView_stepHeader = (TextView)findViewById(R.id.textView_step);
		imageViewSave = (ImageView)findViewById(R.id.imageView_save);
        btnnSelect = (Button) findViewById(R.id.btnSelect);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSetCover = (Button) findViewById(R.id.btnSetCoverPhoto);
		headerLayout = (RelativeLayout) findViewById(R.id.postListingHeaderLayout);
		photoEditLayout  = (RelativeLayout) findViewById(R.id.editPhotoLayout);
		relativeProgressBarLayout = (RelativeLayout)findViewById(R.id.viewGroup_progressBarContainer);
		textViewQualityInfoForMoreLead = (TextView)findViewById(R.id.textViewQualityBarInfo);
		progressBar = (ProgressBar)findViewById(R.id.progressBar_address);
		textViewQuality = (TextView)findViewById(R.id.textView_quality);
		imageViewListingQualityInfo = (ImageView)findViewById(R.id.imageView_listingQualityInfo);
		imageViewListingQualityInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showQualityInfoDialog();
			}
		});
		viewPager = (CustomViewPager)findViewById(R.id.viewPager_pages);
		actionBar = (ActionsLinearLayout)findViewById(R.id.viewGroup_actionBar);
		actionBar.setBarColor(getResources().getColor(R.color.srxCirclesPostEditListing_actionBar));
		actionBar.setLabelColor(getResources().getColor(R.color.white));
		actionBar.setLabelBold(true);
        // Clearing first keeps a repeated setViews from adding a second upload placeholder. The
        // floor plan list starts with this one resource-icon item.
        uploadedFloorPlanImages.clear();
        uploadedFloorPlanImages.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));

		// initialViewPager and the branches below read fromType to pick the page set and start
		// page, so fromType must already be set here.
		initialViewPager();
        if(fromType.equals("MEDIA_EDIT")) {
            handleDataAccordingToFromType();
            // In the full page list, index 6 is initialPage6MediaChooser (initialPage1 is 0 and
            // initialPage5 is 5). The jump is not animated. Reordering the pages.add calls changes
            // which page this opens.
            viewPager.setCurrentItem(6,false);
        }
        else if(fromType.equals("V360_BOOK")){
            handleDataAccordingToFromType();
            // listingPoSource must be non-null in the V360_BOOK flow.
            getListingVirtualTourData(listingPoSource.getId());
        }


        // Leaving photo edit mode clears every edit selection and then rebuilds the default photo
        // list from the list without hidden photos.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInPhotoEditMode = false;
                headerLayout.setVisibility(View.VISIBLE);
                photoEditLayout.setVisibility(View.GONE);
                for (int i = 0; i < imageItems.size(); i++)
                    imageItems.get(i).selectedToEdit = false;
                // defaultImageItems is replaced as a whole, not merged, so any entry missing from
                // withoutHiddenImageItems is dropped here.
                defaultImageItems.clear();
                defaultImageItems.addAll(withoutHiddenImageItems);
                if(defaultImageItems.size()>0) {
                    int imageCount = defaultImageItems.size();
                    // Worked example: with 3 photos left, the header reads the photoHeader2 text
                    // followed by " (3)".
                    textViewSRXPhotosText.setText(getString(R.string.photoHeader2) + " (" + imageCount + ")");
                    textViewSRXPhotosInfo.setVisibility(View.GONE);
                }else {
                    textViewSRXPhotosInfo.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < defaultImageItems.size(); i++)
                    defaultImageItems.get(i).selectedToEdit = false;
                 if(isInPhotoEditMode)
                    updatedFloorPlanData(false);
                 else
                    updatedFloorPlanData(true);
                if(textViewSRXPhotosInfo != null){
                    if ((allImageItems != null) && (allImageItems.size() > 0) && (!isInPhotoEditMode))
                        textViewSRXPhotosInfo.setVisibility(View.VISIBLE);
                    else
                        textViewSRXPhotosInfo.setVisibility(View.GONE);
                }
                adapterPhotos.notifyDataSetChanged();
                adapterSRXPhotos.notifyDataSetChanged();
                adapterFloorPlans.notifyDataSetChanged();
                viewGroupEditFloorPlan.setVisibility(View.GONE);
                textViewUploadFloorPlans.setVisibility(View.GONE);
                gridViewUploadFloorPlansPhotos.setVisibility(View.GONE);
                if(chkHiddenAll!=null && !isInPhotoEditMode)
                    chkHiddenAll.setVisibility(View.GONE);
            }
        });
	}


	/**
	 * Page positions are list indices, so any setCurrentItem call depends on the order of the
	 * pages.add calls below. The V360_TOPUP set has only four pages, so its purchase page is index
	 * 0, while in the full set it is index 11.
	 */
	private void initialViewPager() {
		pages.clear();
        if (fromType.equals("V360_TOPUP")) {
            pages.add(initialPurchasPackage());
            pages.add(initialPaymentMethod());
            pages.add(initialCreditCardPayment());
            pages.add(initialGetVirtualTourNewProjects());
        } else {
            pages.add(initialPage1());
            pages.add(initialPage2());
            pages.add(initialPage3());
            pages.add(initialPage4());
            pages.add(initialPageCommercialOnly());
            pages.add(initialPage5());
            pages.add(initialPage6MediaChooser());
            pages.add(initialPage7());
            pages.add(initialPage8());
            pages.add(initialPagePhoto_10());
            pages.add(initialPageVideo());
            pages.add(initialPurchasPackage());
            pages.add(initialPaymentMethod());
            pages.add(initialCreditCardPayment());
            pages.add(initialAssignmentBooked());
            pages.add(initialV360AlreadyBooked_15());
            pages.add(initialPageVirtualVideoUploaded());
            pages.add(initialGetVirtualTourNewProjects());
        }
		// disable slide gesture of view pager to disable swipping
		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(new SimplePagerAdapter(pages) {

			@Override  
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				int position = viewPager.getCurrentItem();
				// ViewPager calls finishUpdate after every layout pass, not only when the page
				// changes. Comparing with currentPage makes afterPageLoaded run once for each
				// newly shown page, and the -1 check makes the first page run it too.
				if((currentPage == -1)||(currentPage != position)) {
					getPageDataViewHandler(position).afterPageLoaded();
				}
				currentPage = position;
			}
			
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Hides the soft keyboard whenever another page is selected, so a field on the
				// previous page does not keep it open.
				UIUtil.hideKeyboard(SrxCirclesPostEditListingActivity.this);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private View initialV360AlreadyBooked_15() {
		final ViewGroup root = (ViewGroup)View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.assignment_booked, null);
		textViewAssignmentAddress = (TextView)root.findViewById(R.id.textViewAddress);
		textViewAssignmentDateAndTime = (TextView)root.findViewById(R.id.textViewAssignmentDate);
        textViewAssignmentContactNumber = (TextView)root.findViewById(R.id.textViewContactNo);
        textViewAssignmentRemarks = (TextView)root.findViewById(R.id.textViewRemarks);
		textViewCancel = (TextView)root.findViewById(R.id.textViewCancel);

		PageDataViewHandler pageDateViewHandler = new PageDataViewHandler() {
			
			@Override
			public void refreshPage() {
				// This page is not a numbered step, so the step header, quality hint and progress
				// bar are hidden.
				textViewTitle.setText(getString(R.string.vTourTitle));
				textView_stepHeader.setText("");
				textViewQualityInfoForMoreLead.setVisibility(ViewGroup.GONE);
				relativeProgressBarLayout.setVisibility(ViewGroup.GONE);

                // The booking is shown only once a request with a listing id is held. Otherwise
                // the details are fetched, and the response handler runs refreshPage again to show
                // them when the response holds such a request.
                if (vTourRequest != null) {
                    if(!StringUtil.isNullOrEmpty(vTourRequest.getListingId())) {
                        assignmentAddress = vTourRequest.getAddress();
                        if(!StringUtil.isNullOrEmpty(vTourRequest.getFloor()))
                            assignmentAddress = assignmentAddress + " # " + vTourRequest.getFloor();
                        if(!StringUtil.isNullOrEmpty(vTourRequest.getUnit()))
                            assignmentAddress = assignmentAddress + " - " + vTourRequest.getUnit();
                        assignmentContactNumber = vTourRequest.getContactMobileNumber();
                        assignmentRemark = vTourRequest.getRemarks();
                        textViewAssignmentDateAndTime.setText(vTourRequest.getAssignmentDateString());
                        textViewAssignmentAddress.setText(assignmentAddress);
                        textViewAssignmentContactNumber.setText(assignmentContactNumber);
                        // A null or empty remark is shown as "Nil".
                        textViewAssignmentRemarks.setText(StringUtil.isNullOrEmpty(assignmentRemark) ? "Nil" : assignmentRemark);
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("action", "getListingVirtualTourDetails");
                        // In these three flows the id comes from listingPropertyId instead of the
                        // source listing, so listingPoSource must be non-null in every other flow.
                        if(fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")){
                            params.put("listingId", listingPropertyId);
                        }
                        else {
                            params.put("listingId", listingPoSource.getId());
                        }
                        String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
                        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject responseJson) throws Exception {
                                // org.json getString throws when a key is missing, so
                                // "virtualTour" and "creditDetails" must be in the response.
                                // "request" is optional, and vTourRequest keeps its old value when
                                // it is absent.
                                vtourPO = new Gson().fromJson(responseJson.getString("virtualTour"), VirtualTourPO.class);
                                credit_details = new Gson().fromJson(responseJson.getString("creditDetails"), creditDetails.class);
                                if(responseJson.has("request")){
                                    vTourRequest = new Gson().fromJson(responseJson.getString("request"), VirtualTourRequestPO.class);
                                }
                                if (vTourRequest != null && !StringUtil.isNullOrEmpty(vTourRequest.getListingId())) {
                                    refreshPage();
                                }
                            }
                        }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
                    }
                }
				else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "getListingVirtualTourDetails");
                    if(fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")){
                        params.put("listingId", listingPropertyId);
                    }
                    else {
                        params.put("listingId", listingPoSource.getId());
                    }
                    String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
                    new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject responseJson) throws Exception {
                            // Same response handling as the branch above: the first two keys are
                            // required, and "request" is optional.
                            vtourPO = new Gson().fromJson(responseJson.getString("virtualTour"), VirtualTourPO.class);
                            credit_details = new Gson().fromJson(responseJson.getString("creditDetails"), creditDetails.class);
                            if(responseJson.has("request")){
                                vTourRequest = new Gson().fromJson(responseJson.getString("request"), VirtualTourRequestPO.class);
                            }
                            if (vTourRequest != null && !StringUtil.isNullOrEmpty(vTourRequest.getListingId())) {
                                refreshPage();
                            }
                        }
                    }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
                }
				// Cancelling is not done in the app. Tapping only shows a notice with contact
				// details.
				textViewCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, "To cancel your booking please contact Sample Tour Studio; Direct line: 60000000 or email: enquiry@virtualtours.example").show();
					}
				});

				refreshRestViewsExceptViewPager();
			}
			
			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public String validateData() {
				return null;
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}
		};
		// The page's callbacks are stored on its root view as a tag keyed by R.id.viewPager_pages.
		// Any lookup of a page's handler must use this same key.
		root.setTag(R.id.viewPager_pages, pageDateViewHandler);
		
		return root;
	}

    /**
     * Inflates the booking page and binds its views. It attaches a PageDataViewHandler under the
     * viewPager_pages tag key for code that reads that tag.
     */
    private View initialAssignmentBooked() {
        ViewGroup layout =  (ViewGroup) View.inflate(this, R.layout.book_assignment_2, null);
        editTextAssignmentAddress = (EditText) layout.findViewById(R.id.editTextAssignmentAddress);
        editTextAssignmentUnit = (EditText) layout.findViewById(R.id.editTextAssignmentUnit);
        editTextAssignmentFloor = (EditText) layout.findViewById(R.id.editTextAssignmentFloor);
        editTextContactNumber = (EditText) layout.findViewById(R.id.editTextContactNumber);
        editTextRemarks = (EditText) layout.findViewById(R.id.editText_Remark);
        editTextDate = (TextView) layout.findViewById(R.id.editTextDate);
        editTextTime = (TextView) layout.findViewById(R.id.editTextTimePicker);
        textViewUnitLabel = (TextView) layout.findViewById(R.id.textViewUnitLabel);
        layout_Unit = (RelativeLayout) layout.findViewById(R.id.layout_Unit);
        textViewCredit1 = (TextView) layout.findViewById(R.id.textViewSal1);
        textViewCredit2  = (TextView) layout.findViewById(R.id.textViewKhu2);
        termsCondition = (TextView) layout.findViewById(R.id.termsCondition);
        termsTitle = (TextView) layout.findViewById(R.id.termsTitle);
        bgV360  = (LinearLayout) layout.findViewById(R.id.bgV360);
        chkV360  = (CheckBox) layout.findViewById(R.id.chkV360);
        btnClose  = (ImageView) layout.findViewById(R.id.btnClose);
        mainLayout  = (ScrollView) layout.findViewById(R.id.mainLayout);
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
        // No locale is given, so the AM/PM marker follows the device locale, unlike the date
        // format above.
        final SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aaa");

        // The saved calendar starts one day and thirty minutes ahead of now. The date and time
        // dialogs open from it, and the date picker compares it with tomorrow. Each call of this
        // method shifts the same field again.
        calendarForSave.add(Calendar.DATE, 1);
        calendarForSave.add(Calendar.MINUTE, 30);

        layout.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public String validateData() {
                boolean landed = isLandedByPropertyType();

                // Floor and unit are required only for non-landed types. The checks run in this
                // order and the first failure's message is returned, with null meaning the page is
                // complete. Remarks are never checked.
                if (!landed && StringUtil.isNullOrEmpty(assignmentFloor)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyFloor);
                } else if (!landed && StringUtil.isNullOrEmpty(assignmentUnit)) {
                    System.out.println(getString(R.string.srxCirclesPostEditListing_emptyUnit));
                    return getString(R.string.srxCirclesPostEditListing_emptyUnit);
                } else if (StringUtil.isNullOrEmpty(assignmentAddress)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyAssignmentAddress);
                } else if (StringUtil.isNullOrEmpty(assignmentContactNumber)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyAssignmentContactNo);
                } else {
                    return null;
                }
            }

            @Override
            public void refreshPage() {
                validateAllPreviousePages();
                textViewTitle.setText(getString(R.string.vTourTitle));
                relativeProgressBarLayout.setVisibility(View.GONE);
                textViewQualityInfoForMoreLead.setVisibility(View.GONE);
                calculateCreditTotal();
                if(!StringUtil.isNullOrEmpty(credit)){
                    // Credit is shown as two digit boxes: "25" gives 2 and 5, a single digit "7"
                    // gives 0 and 7, and no credit gives 0 and 0.
                    if(credit.length() > 1){
                        textViewCredit1.setText(credit.substring(0, 1));
                        textViewCredit2.setText(credit.substring(credit.length()-1));
                    }else {
                        textViewCredit1.setText("0");
                        textViewCredit2.setText(credit);
                    }
                }else {
                    textViewCredit1.setText("0");
                    textViewCredit2.setText("0");
                }


                // An existing listing supplies the address and seller contact; otherwise only the
                // street name is prefilled.
                if(listingPoSource != null) {
                    editTextAssignmentAddress.setText(listingPoSource.getAddress());
                    editTextContactNumber.setText(listingPoSource.getSellerContact());
                    // The fields are read back by hand because on the first refresh the text
                    // watchers below are not attached yet, so setText alone would not update them.
                    assignmentAddress = editTextAssignmentAddress.getText().toString();
                    assignmentContactNumber = editTextContactNumber.getText().toString();
                }else {
                    editTextAssignmentAddress.setText(streetName);
                }

                // Landed types hide floor and unit entirely; other types prefill them from the
                // unit and floor fields.
                if(isLandedByPropertyType()){
                    editTextAssignmentUnit.setVisibility(View.GONE);
                    editTextAssignmentFloor.setVisibility(View.GONE);
                    textViewUnitLabel.setVisibility(View.GONE);
                    layout_Unit.setVisibility(View.GONE);

                }else {
                    editTextAssignmentUnit.setVisibility(View.VISIBLE);
                    editTextAssignmentFloor.setVisibility(View.VISIBLE);
                    textViewUnitLabel.setVisibility(View.VISIBLE);
                    layout_Unit.setVisibility(View.VISIBLE);
                    editTextAssignmentUnit.setText(unit);
                    editTextAssignmentFloor.setText(floor);
                }
                // Floor and unit are copied for the same reason, so validateData sees what the
                // boxes show. This also happens when the boxes are hidden for landed types, where
                // validation ignores them.
                assignmentUnit = editTextAssignmentUnit.getText().toString();
                assignmentFloor = editTextAssignmentFloor.getText().toString();
                final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker picker, int year,
                                          int month, int day) {
                        // This calendar is built from the current clock. After a date is picked,
                        // the time box shows the present time of day, while calendarForSave keeps
                        // its own hour and minute.
                        final Calendar calendarForDateTime = Calendar.getInstance();
                        calendarForDateTime.set(Calendar.YEAR, year);
                        calendarForDateTime.set(Calendar.MONTH, month);
                        calendarForDateTime.set(Calendar.DAY_OF_MONTH, day);

                        calendarForSave.set(Calendar.YEAR, year);
                        calendarForSave.set(Calendar.MONTH, month);
                        calendarForSave.set(Calendar.DAY_OF_MONTH, day);

                        String am_pm = "";
                        if (calendarForDateTime.get(Calendar.AM_PM) == Calendar.AM)
                            am_pm = "AM";
                        else if (calendarForDateTime.get(Calendar.AM_PM) == Calendar.PM)
                            am_pm = "PM";

                        // Calendar.HOUR is 0 in the twelve o'clock hour and is shown as 12, so
                        // 00:40 reads 12:40 AM.
                        String strHrsToShow = (calendarForDateTime.get(Calendar.HOUR) == 0) ? "12" : calendarForDateTime.get(Calendar.HOUR) + "";
                        editTextTime.setText(strHrsToShow + ":" + calendarForDateTime.get(Calendar.MINUTE) + " " + am_pm);


                        assignmentDateAndTimeToShow = editTextDate.getText()
                                .toString() + editTextTime.getText().toString();

                        editTextDate.setText(sdf.format(calendarForDateTime.getTime()));
                        assignmentDateAndTimeToShow = editTextDate.getText()
                                .toString() + editTextTime.getText().toString();
                    }

                };

                editTextDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar maxDate;

                        // When server slots are present, the date box opens a list picker instead
                        // of a calendar. Keys and values share one array, so the value returned is
                        // the slot text itself.
                        if(possibleV360TimeSlot != null && possibleV360TimeSlot.size() > 0) {

                            String[] keysArr = new String[possibleV360TimeSlot.size()];
                            keysArr = possibleV360TimeSlot.toArray(keysArr);
                            String[] valuesArr = keysArr;
                            goToSinglePickerActivity(keysArr, valuesArr, "Agent Connect ", REQUEST_PICKER_V360_SLOT);
                        }else {
                            // This is the earliest allowed moment, now plus one day. If the saved
                            // date is later, the picker opens on it; otherwise it opens on
                            // tomorrow.
                            maxDate = Calendar.getInstance();
                            maxDate.add(Calendar.DATE, 1);
                            if (calendarForSave.getTime().after(maxDate.getTime())) {
                                DatePickerDialog dp = new DatePickerDialog(SrxCirclesPostEditListingActivity.this, date, calendarForSave.get(Calendar.YEAR), calendarForSave.get(Calendar.MONTH),
                                        calendarForSave.get(Calendar.DAY_OF_MONTH));

                                // One second is taken off so the date the picker opens on does not
                                // fall below the minimum. Dates before tomorrow stay disabled.
                                dp.getDatePicker().setMinDate(maxDate.getTimeInMillis() - 1000);
                                dp.show();
                            } else {
                                DatePickerDialog dp = new DatePickerDialog(SrxCirclesPostEditListingActivity.this, date, maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH),
                                        maxDate.get(Calendar.DAY_OF_MONTH));

                                dp.getDatePicker().setMinDate(maxDate.getTimeInMillis() - 1000);
                                dp.show();
                            }
                        }
                    }
                });

                // The terms link only shows the V360 overlay; btnClose below hides it again.
                termsCondition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("V360 Terms & Conditions");
                        termsTitle.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                        bgV360.setVisibility(View.VISIBLE);
                    }
                });
                // A slot chosen from the server list overrides the default. If it cannot be
                // parsed, the boxes keep their previous text.
                if(!StringUtil.isNullOrEmpty(selectedSlot)) {
                    try {
                        Date slotDate = slotDateFormat.parse(selectedSlot);

                        editTextDate.setText(sdf.format(slotDate));
                        editTextTime.setText(timeformat.format(slotDate));
                        System.out.println(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else {
                    // When no slot is chosen, the default shown is now plus one day and ten
                    // minutes, the same lower bound the time picker enforces.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 1);
                    cal.add(Calendar.MINUTE, 10);
                    editTextDate.setText(sdf.format(cal.getTime()));
                    String am_pm = "";
                    if (cal.get(Calendar.AM_PM) == Calendar.AM)
                        am_pm = "AM";
                    else if (cal.get(Calendar.AM_PM) == Calendar.PM)
                        am_pm = "PM";

                    String strHrsToShow = (cal.get(Calendar.HOUR) == 0) ? "12" : cal.get(Calendar.HOUR) + "";
                    editTextTime.setText(strHrsToShow + ":" + cal.get(Calendar.MINUTE) + " " + am_pm);
                    assignmentDateAndTimeToShow = editTextDate.getText()
                            .toString() + editTextTime.getText().toString();
                }
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bgV360.setVisibility(View.GONE);
                    }
                });
                editTextTime
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(possibleV360TimeSlot != null && possibleV360TimeSlot.size() > 0){
                                    String[] keysArr = new String[possibleV360TimeSlot.size()];
                                    keysArr = possibleV360TimeSlot.toArray(keysArr);
                                    String[] valuesArr = keysArr;
                                    goToSinglePickerActivity(keysArr, valuesArr, "Agent Connect ", REQUEST_PICKER_V360_SLOT);
                                } else{
                                    // The clock opens on the saved time; false selects the 12-hour
                                    // layout.
                                    final int hour = calendarForSave.get(Calendar.HOUR_OF_DAY);
                                    final int minute = calendarForSave
                                            .get(Calendar.MINUTE);

                                    TimePickerDialog tpd = new TimePickerDialog(SrxCirclesPostEditListingActivity.this,
                                            new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker timePicker,
                                                                      int selectedHour, int selectedMinute) {

                                                    // A picked time is accepted only if it is strictly
                                                    // later than now plus one day and ten minutes,
                                                    // measured on the saved date. At 14:00 with tomorrow
                                                    // saved, 14:05 is refused and 14:15 is kept.
                                                    Calendar maxTime = Calendar.getInstance();
                                                    maxTime.add(Calendar.DATE, 1);
                                                    maxTime.add(Calendar.MINUTE, 10);
                                                    Calendar selectedTime = Calendar.getInstance();
                                                    selectedTime.setTime(calendarForSave.getTime());
                                                    selectedTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                                                    selectedTime.set(Calendar.MINUTE, selectedMinute);
                                                    if (selectedTime.after(maxTime)) {
                                                        selectedTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                                                        selectedTime.set(Calendar.MINUTE, selectedMinute);
                                                        String am_pm = "";
                                                        if (selectedTime.get(Calendar.AM_PM) == Calendar.AM)
                                                            am_pm = "AM";
                                                        else if (selectedTime.get(Calendar.AM_PM) == Calendar.PM)
                                                            am_pm = "PM";

                                                        String strHrsToShow = (selectedTime.get(Calendar.HOUR) == 0) ? "12" : selectedTime.get(Calendar.HOUR) + "";
                                                        editTextTime.setText(strHrsToShow + ":" + selectedTime.get(Calendar.MINUTE) + " " + am_pm);

                                                        assignmentDateAndTimeToShow = editTextDate.getText()
                                                                .toString() + editTextTime.getText().toString();

                                                        // Only an accepted time is written back, so a
                                                        // refused pick leaves calendarForSave unchanged.
                                                        calendarForSave.setTime(selectedTime.getTime());
                                                    } else {
                                                        // Too early: keep the previously saved time
                                                        selectedTime.set(Calendar.HOUR_OF_DAY, calendarForSave.getTime().getHours());
                                                        selectedTime.set(Calendar.MINUTE, calendarForSave.getTime().getMinutes());
                                                        String am_pm = "";
                                                        if (selectedTime.get(Calendar.AM_PM) == Calendar.AM)
                                                            am_pm = "AM";
                                                        else if (selectedTime.get(Calendar.AM_PM) == Calendar.PM)
                                                            am_pm = "PM";

                                                        String strHrsToShow = (selectedTime.get(Calendar.HOUR) == 0) ? "12" : selectedTime.get(Calendar.HOUR) + "";
                                                        editTextTime.setText(strHrsToShow + ":" + selectedTime.get(Calendar.MINUTE) + " " + am_pm);
                                                        assignmentDateAndTimeToShow = editTextDate.getText()
                                                                .toString() + editTextTime.getText().toString();
                                                    }

                                                }
                                            }, hour, minute, false);
                                    tpd.setTitle("Select Time");
                                    tpd.show();
                                }
                            }
                        });

                // Each watcher is created once and kept in a field. It copies its box into the
                // field that validateData reads.
                if (textWatcherAssignmentAddress == null) {
                    textWatcherAssignmentAddress = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            assignmentAddress = editTextAssignmentAddress.getText()
                                    .toString();
                        }
                    };
                }
                editTextAssignmentAddress.addTextChangedListener(textWatcherAssignmentAddress);

                if (textWatcherAssignmentFloor == null) {
                    textWatcherAssignmentFloor = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            assignmentFloor = editTextAssignmentFloor.getText()
                                    .toString();
                        }
                    };
                }
                editTextAssignmentFloor.addTextChangedListener(textWatcherAssignmentFloor);

                if (textWatcherAssignmentUnit == null) {
                    textWatcherAssignmentUnit = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            assignmentUnit = editTextAssignmentUnit.getText()
                                    .toString();
                        }
                    };
                }
                editTextAssignmentUnit.addTextChangedListener(textWatcherAssignmentUnit);

                if (textWatcherRemarks == null) {
                    textWatcherRemarks = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            assignmentRemark = editTextRemarks.getText()
                                    .toString();
                        }
                    };
                }
                editTextRemarks.addTextChangedListener(textWatcherRemarks);

                if (textWatcherContactNumber == null) {
                    textWatcherContactNumber = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            assignmentContactNumber = editTextContactNumber.getText().toString();
                        }
                    };
                }
                editTextContactNumber.addTextChangedListener(textWatcherContactNumber);

                refreshRestViewsExceptViewPager();
            }

            @Override
            public void afterPageLoaded() {
                // Both requests are issued before the page is drawn. Until the slot response
                // arrives, possibleV360TimeSlot stays null and the date and time boxes fall back
                // to the dialogs.
                getListingVirtualTourDetails();
                getVirtualTourBookingSlot();
                refreshPage();
            }

            public void refreshTimeSlot(String selectedDate){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
                try {
                    sdf.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }


            // Opens SinglePickerActivity. The choice comes back through onActivityResult under the
            // given request code.
            private void goToSinglePickerActivity(String[] keysArr, String[] valuesArr, String title, int requestCode) {
                Intent intent = new Intent(SrxCirclesPostEditListingActivity.this, SinglePickerActivity.class);
                intent.putExtra("pickerKey", keysArr);
                intent.putExtra("pickerValue", valuesArr);
                intent.putExtra("title", title);
                intent.putExtra("selectedKey", "");
                startActivityForResult(intent, requestCode);
            }

            // Loads the bookable virtual tour slots for this listing into possibleV360TimeSlot.
            private void getVirtualTourBookingSlot() {
                Map<String, String> parameters = new HashMap<>();

                parameters.put("action", "getVirtualTourBookingSlots");
                // The listing's own id is sent when it is non-empty; otherwise listingPropertyId
                // is sent.
                if(listingPoSource != null) {
                    if(!StringUtil.isNullOrEmpty(listingPoSource.getId())){
                        parameters.put("listingId", listingPoSource.getId());
                    }else {
                        parameters.put("listingId", listingPropertyId);
                    }
                }else{
                    parameters.put("listingId", listingPropertyId);

                }

                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke",
                        parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jobj) throws Exception {

                        // The list is replaced before parsing. A response without "slots" makes
                        // getString throw and leaves the list empty rather than stale, so the
                        // pickers fall back to the dialogs.
                        possibleV360TimeSlot = new ArrayList<String>();
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<String> slotList = gson.fromJson(jobj.getString("slots"), type);
                        possibleV360TimeSlot.addAll(slotList);
                    }
                }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
            }

            @Override
            public boolean showNextPageArrow() {
                return true;
            }

        });
        return layout;
    }


    /**
     * Builds the final summary page, which saves the listing as soon as it is shown.
     */
    private View initialPage8() {
        final ViewGroup view = (ViewGroup) View.inflate(
                SrxCirclesPostEditListingActivity.this,
                R.layout.srxcirclesposteditlisting_page9,
                null);
        listViewListingDetail = (ListView) view.findViewById(R.id.listView_listingDetail);
        // The page handler is stored as a tag under R.id.viewPager_pages so it can be looked up
        // from the page view.
        view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            public void afterPageLoaded() {
                // Earlier pages are checked and drawn first, then the listing is saved with the
                // current post flag. After a successful save, isUpdated is set and the page is
                // redrawn.
                validateAllPreviousePages();
                refreshPage();
                saveListing(post, false, true, new SaveListingInterface() {
                    public void onSaveSuccessfully() {
                        isUpdated = true;
                        refreshPage();
                    }
                });
            }

            @Override
            public void refreshPage() {
                // A new adapter is built on every refresh, so the list always reflects the current
                // field values.
                listViewListingDetail.setAdapter(generateListingDetailAdapter());
                // The exclusion list is emptied before each refresh, so no exclusions carry over
                // from an earlier call.
                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();
            }

            @Override
            public String validateData() {
                // This page has no input of its own, so it always passes validation.
                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                // No next arrow is shown here.
                return false;
            }
        });
        return view;
    }

    /**
     * Builds the channel page in either the old or the new layout. The channel data is fetched the
     * first time the page is shown.
     */
    private View initialPage7() {
        final ViewGroup view;
        if (isNewVersionOrNot) {
            view = (ViewGroup) View.inflate(
                    SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page7_new,
                    null);
        } else {
            view = (ViewGroup) View.inflate(
                    SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page7,
                    null);
        }

        // The two layouts hold different views, so only the fields of the active variant get
        // assigned and the rest stay null. Every later use of these fields has to sit behind the
        // same isNewVersionOrNot check.
        if (isNewVersionOrNot) {
            textViewMyCredits = (TextView) view.findViewById(R.id.textView_myCredits);
            textViewEndDate = (TextView) view.findViewById(R.id.textView_endDate);
            checkboxAcknowledge = (CheckBox) view.findViewById(R.id.checkbox_acknowledge);
            textViewReadAdvisoryMessage = (TextView) view.findViewById(R.id.textView_acknowledge);
            switchCobroke = (ToggleButton) view.findViewById(R.id.toggleButton_changeCobroke);
            shareOnFacebook = (ToggleButton) view.findViewById(R.id.toggleButton_changeFacebook);
            imageViewAgentConnect = (ImageView) view.findViewById(R.id.imageView_listing_agentConnect);
            textViewAgentConnect = (TextView) view.findViewById(R.id.textView_listing_agentConnect);
            imageViewSRXCircles = (ImageView) view.findViewById(R.id.imageView_listing_srxCirlces);
            textViewSRXCircles = (TextView) view.findViewById(R.id.textView_listing_srxCirlces);
            imageViewEditCirlces = (ImageView) view.findViewById(R.id.imageView_listing_editCircles);
            textViewEditCircles = (TextView) view.findViewById(R.id.textView_listing_editCircles);
            layoutEditCircles = (RelativeLayout) view.findViewById(R.id.layout_editCircles);
        } else {
            textViewMyCredits = (TextView) view.findViewById(R.id.textView_myCredits);
            textViewEndDate = (TextView) view.findViewById(R.id.textView_endDate);
            checkBoxIsLocateSelected = (CheckBox) view.findViewById(R.id.checkBox_locate);
            textViewSrxListingsCompeting = (TextView) view.findViewById(R.id.textView_srxListingCompetingValue);
            textViewSrxListingsCompetingLabel = (TextView) view.findViewById(R.id.textView_srxListingCompetingLabel);
            checkBoxIsStPropertySelected = (CheckBox) view.findViewById(R.id.checkBox_stProperty);
            checkBoxIsCirclesSelected = (CheckBox) view.findViewById(R.id.checkBox_circles);
            textViewCobrokeAgents = (TextView) view.findViewById(R.id.textView_cobrokeAgentsValue);
            textViewTeamAgents = (TextView) view.findViewById(R.id.textView_teamAgentsValue);
            checkBoxIsPostToSrxCircles = (CheckBox) view.findViewById(R.id.checkBox_postToSrxCircles);
            checkBoxIsDisplayUnitNoPrivateCircles = (CheckBox) view.findViewById(R.id.checkBox_showUnitNumber);
            textViewSelectCircles = (TextView) view.findViewById(R.id.textView_selectPrivateCircles);
            checkBoxIsAgentConnectdSelected = (CheckBox) view.findViewById(R.id.checkBox_agentConnect);
            textViewInterestedAgentsAlerts = (TextView) view.findViewById(R.id.textView_interestedAgentsAlertsValue);
            textViewSearchesForProject = (TextView) view.findViewById(R.id.textView_searchesForProjectValue);
            textViewTotalSearchesMonth = (TextView) view.findViewById(R.id.textView_totalSearchesLastMonthValue);
            checkBoxIsHomeReportSelected = (CheckBox) view.findViewById(R.id.checkBox_homeReport);
            textViewReportsContained = (TextView) view.findViewById(R.id.textView_reportsContainedValue);
            textViewReportsDownloaded = (TextView) view.findViewById(R.id.textView_reportsDownloadedValue);
            textViewTotalHomeValue = (TextView) view.findViewById(R.id.textView_totalHomeValueValue);
            textViewFriendsExposed = (TextView) view.findViewById(R.id.textView_friendsExposedValue);
            textViewListingsPosted = (TextView) view.findViewById(R.id.textView_listingsPostedFacebookValue);
            checkBoxIsTmsSelected = (CheckBox) view.findViewById(R.id.checkBox_tms);
            textViewAgentsInTms = (TextView) view.findViewById(R.id.textView_agentsInTmsValue);
            textViewListingsOnTms = (TextView) view.findViewById(R.id.textView_listingsOnTmsValue);
            checkboxAcknowledge = (CheckBox) view.findViewById(R.id.checkbox_acknowledge);
            textViewReadAdvisoryMessage = (TextView) view.findViewById(R.id.textView_acknowledge);
        }

        if (isNewVersionOrNot) {
            switchCobroke.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // With cobroke off, the switch is dimmed to 0.4 alpha and the edit-circles row
                    // stops taking clicks. Turning cobroke on restores full alpha and
                    // clickability.
                    if (!button.isChecked()) {
                        setSwitchCobroke(0.4f);
                        layoutEditCircles.setClickable(false);

                    } else {
                        setSwitchCobroke(1f);
                        layoutEditCircles.setClickable(true);

                    }

                }
            });
        }

        view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            public void afterPageLoaded() {
                validateAllPreviousePages();
                refreshPage();
                // A null srxListingsCompeting means channel data has not been loaded yet. The
                // request is sent only while it is null. Once a response sets it, later visits to
                // this page only redraw from the cached fields.
                if (srxListingsCompeting == null) {
                    final Map<String, String> parameters = generateCommonListingParameters(false);
                    parameters.put("action", "loadChannelData");
                    // The unit-checkbox state is sent as the literal text "true" or "false".
                    parameters.put("enterUnitCheckBox", isUnique ? "true" : "false");
                    new SimpleRequestResponseTask(
                            SrxCirclesPostEditListingActivity.this,
                            PackageUtil
                                    .getBaseUrl(SrxCirclesPostEditListingActivity.this)
                                    + "/mobile/cobroke/postAlmsServices.cobroke",
                            parameters,
                            "data",
                            new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                public void handleResponse(final JSONObject responseData)
                                        throws Exception {
                                    // getString throws JSONException when a required key is
                                    // missing. That stops the handler before refreshPage, and the
                                    // fields assigned before that point keep their new values.
                                    final JSONObject data = responseData.getJSONObject("data");
                                    totalHomeValue = data.getString("totalValue");
                                    reportsContained = data
                                            .getString("rptHomeContained");
                                    reportsDownloaded = data
                                            .getString("rptHomeDownloaded");
                                    srxListingsCompeting = data
                                            .getString("srxCompetingListings");
                                    // Optional keys are only copied when present. Otherwise the
                                    // field keeps whatever it held before, which may still be
                                    // null.
                                    if (data.has("competingSTPropertyListingsNum")) {
                                        publicListingsCompeting = data.getString("competingSTPropertyListingsNum");
                                    }
                                    if (data.has("agentsPrivateCircle")) {
                                        teamAgents = data.getString("agentsPrivateCircle");
                                    }
                                    cobrokeAgents = data.getString("srxCircleNetwork");
                                    listingsPosted = data.getString("FBListings");
                                    agentsInTms = data.getString("agentsInNetwork");
                                    if (data.has("listingOnTMS")) {
                                        listingsOnTms = data.getString("listingOnTMS");
                                    }
                                    interestedAgentsAlerts = data.getString("interestedAgents");
                                    if (data.has("ACSearchForProject")) {
                                        searchesForProject = data.getString("ACSearchForProject");
                                    }
                                    totalSearchesMonth = data.getString("ACSearch");
                                    refreshPage();
                                }
                            }) {
                        // On a failed load the pager moves back one page, so the user is not left
                        // on a page with no channel data. On page 0 there is no earlier page, and
                        // the pager stays put.
                        @Override
                        protected void actionOnFailure() {
                            super.actionOnFailure();
                            // The position is checked before stepping back, so setCurrentItem
                            // never gets a negative index.
                            final int previousPosition = viewPager.getCurrentItem();
                            if (previousPosition > 0) {
                                // back to previous page
                                viewPager.setCurrentItem(previousPosition - 1, true);
                            }
                        }
                    }.setCloseWhenError(false).execute();
                }
            }

            public void refreshPage() {
                // Classification "3" has one extra step, so the header reads 8 steps instead of 7.
                if (SrxCirclesPostEditListingActivity.this.propertyClassification.equals("3")) {
                    textView_stepHeader.setText("Step 8 of 8");
                } else {
                    textView_stepHeader.setText("Step 7 of 7");
                }
                textViewTitle.setText("Update Listing");
                relativeProgressBarLayout.setVisibility(View.VISIBLE);
                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);

                // agentCredits must parse as a number, or parseDouble throws. The pattern groups
                // thousands and shows no decimals, so "12345" shows as "12,345" and "1234.6"
                // rounds to "1,235".
                if (!StringUtil.isNullOrEmpty(agentCredits)) {
                    textViewMyCredits
                            .setText(getString(R.string.srxCirclesPostEditListing_myCredits)
                                    + ": "
                                    + new DecimalFormat("###,###").format(Double
                                    .parseDouble(agentCredits)));
                }
                textViewEndDate.setText(getString(R.string.srxCirclesPostEditListing_listingExpiryDate)
                        + ": " + endDate);

                if (!isNewVersionOrNot) {
                    // Each listener is created and attached only once and cached in its field.
                    // refreshPage runs on every click and after every load, so this avoids
                    // building new listener objects each time.
                    if (onClickListenerIsLocateSelected == null) {
                        onClickListenerIsLocateSelected = new View.OnClickListener() {
                            public void onClick(final View view) {
                                // Locate and ST property are switched together. Both flags always
                                // take the checkbox state.
                                if (checkBoxIsLocateSelected.isChecked()) {
                                    isLocateSelected = true;
                                    isStPropertySelected = true;
                                } else {
                                    isLocateSelected = false;
                                    isStPropertySelected = false;
                                }
                                refreshPage();
                            }
                        };
                        checkBoxIsLocateSelected.setOnClickListener(onClickListenerIsLocateSelected);
                    }
                    // Drafts always show these two boxes checked. setChecked does not fire the
                    // OnClickListener, so isLocateSelected and isStPropertySelected keep their
                    // stored values here.
                    if (fromType.equals("draft")) {
                        checkBoxIsLocateSelected.setChecked(true);
                    } else {
                        checkBoxIsLocateSelected.setChecked(isLocateSelected);
                    }


                    // Falls back to the street name when the project name is null or empty. For
                    // example, project "" with street "Orchard Rd" labels the count with "Orchard
                    // Rd".
                    String projectNameOrStreetName = projectName;
                    if (StringUtil.isNullOrEmpty(projectNameOrStreetName)) {
                        projectNameOrStreetName = streetName;
                    }
                    // Sums both competing counts and skips any value that is not an integer. For
                    // example, "12" and "5" give 17, while "12" and null give 12.
                    int number = 0;
                    if (StringUtil.isInteger(srxListingsCompeting)) {
                        number += Integer.parseInt(srxListingsCompeting);
                    }
                    if (StringUtil.isInteger(publicListingsCompeting)) {
                        number += Integer.parseInt(publicListingsCompeting);
                    }
                    textViewSrxListingsCompeting.setText(number + "");
                    textViewSrxListingsCompetingLabel.setText(getString(R.string.srxCirclesPostEditListing_otherLocateListings)
                            + " " + projectNameOrStreetName);
                    if (fromType.equals("draft")) {
                        checkBoxIsStPropertySelected.setChecked(true);
                    } else {
                        checkBoxIsStPropertySelected.setChecked(isStPropertySelected);
                    }
                    checkBoxIsCirclesSelected.setChecked(isCirclesSelected);
                    // The checkboxes disabled on this page only display flags set elsewhere. The
                    // user cannot change them here.
                    checkBoxIsCirclesSelected.setEnabled(false);
                    textViewCobrokeAgents.setText(cobrokeAgents);
                    textViewTeamAgents.setText(teamAgents);
                    if (onClickListenerIsPostToSrxCircles == null) {
                        onClickListenerIsPostToSrxCircles = new View.OnClickListener() {
                            public void onClick(final View view) {
                                isPostToSrxCircles = checkBoxIsPostToSrxCircles.isChecked();
                                // Turning post-to-circles on or off also recomputes whether the
                                // unit number is shown in private circles.
                                isDisplayUnitNoPrivateCircles = generateIsDisplayUnitNoPrivateCircles();
                                refreshPage();
                            }
                        };
                        checkBoxIsPostToSrxCircles.setOnClickListener(onClickListenerIsPostToSrxCircles);
                    }
                    // The box still shows the stored state, but it is hidden and disabled.
                    checkBoxIsPostToSrxCircles.setChecked(isPostToSrxCircles);
                    checkBoxIsPostToSrxCircles.setEnabled(false);
                    checkBoxIsPostToSrxCircles.setVisibility(View.GONE);


                    if (onClickListenerIsDisplayUnitNoPrivateCircles == null) {
                        onClickListenerIsDisplayUnitNoPrivateCircles = new View.OnClickListener() {
                            public void onClick(final View view) {
                                isDisplayUnitNoPrivateCircles = checkBoxIsDisplayUnitNoPrivateCircles.isChecked();
                                refreshPage();
                            }
                        };
                        checkBoxIsDisplayUnitNoPrivateCircles.setOnClickListener(onClickListenerIsDisplayUnitNoPrivateCircles);
                    }
                    checkBoxIsDisplayUnitNoPrivateCircles.setChecked(isDisplayUnitNoPrivateCircles);

                    if (!isNewVersionOrNot) {

                        if (onClickListenerSelectCircles == null) {
                            onClickListenerSelectCircles = new View.OnClickListener() {
                                public void onClick(final View view) {
                                    final CirclesPickerDialog dialog = new CirclesPickerDialog(SrxCirclesPostEditListingActivity.this, circlePos, circlePosSelected, new CirclesPickerDialog.ActionsOnCircles() {
                                        public void onCircleSelected(final int position, final CirclePO circle, final boolean checked) {
                                            // The entry whose encrypted id is "0" acts as "select
                                            // all". Checking it replaces the whole selection with
                                            // that one entry, and unchecking it empties the
                                            // selection. Checking any other circle first drops the
                                            // "0" entry. So the selection never holds "0" together
                                            // with other circles.
                                            if (circle.getEncryptedId().equals("0")) {
                                                if (checked) {
                                                    // this time need to clear all selected
                                                    circlePosSelected.clear();
                                                    circlePosSelected.add(circle);
                                                } else {
                                                    circlePosSelected.clear();
                                                }
                                            } else {
                                                if (checked) {
                                                    // remove select all if any
                                                    for (final Iterator<CirclePO> iterator = circlePosSelected.listIterator(); iterator.hasNext(); ) {
                                                        if (iterator.next().getEncryptedId().equals("0")) {
                                                            iterator.remove();
                                                            break;
                                                        }
                                                    }
                                                    circlePosSelected.add(circle);
                                                } else {
                                                    // List.remove(Object) drops the first element equal
                                                    // to circle and leaves the list unchanged if none
                                                    // matches.
                                                    circlePosSelected.remove(circle);
                                                }
                                            }
                                            refreshPage();
                                        }

                                    });
                                    dialog.show();
                                }
                            };
                        }
                        // The circle picker opens only when there is at least one circle. With an
                        // empty list, the click listener is removed.
                        if (circlePos.size() != 0) {
                            textViewSelectCircles
                                    .setOnClickListener(onClickListenerSelectCircles);
                        } else {
                            textViewSelectCircles.setOnClickListener(null);
                        }
                    }

                    // With no circles the text says so. Otherwise it lists the selected circle
                    // names joined by ",  ", which is empty when nothing is selected.
                    if (circlePos.size() == 0) {
                        textViewSelectCircles
                                .setText(getString(R.string.srxCirclesPostEditListing_noPrivateCircles));
                    } else {
                        textViewSelectCircles.setText(StringUtil.listToString(
                                circlePosSelected, ",  ", "name"));
                    }
                    checkBoxIsAgentConnectdSelected.setChecked(isAgentConnectSelected);
                    checkBoxIsAgentConnectdSelected.setEnabled(false);
                    textViewInterestedAgentsAlerts.setText(interestedAgentsAlerts);
                    textViewSearchesForProject.setText(searchesForProject);
                    textViewTotalSearchesMonth.setText(totalSearchesMonth);
                    checkBoxIsHomeReportSelected.setChecked(isHomeReportSelected);
                    checkBoxIsHomeReportSelected.setEnabled(false);
                    textViewReportsContained.setText(reportsContained);
                    textViewReportsDownloaded.setText(reportsDownloaded);
                    textViewTotalHomeValue.setText(totalHomeValue);
                    textViewListingsPosted.setText(listingsPosted);
                    if (onClickListenerIsTmsSelected == null) {
                        onClickListenerIsTmsSelected = new View.OnClickListener() {
                            public void onClick(final View view) {
                                // This only stores the flag. Unlike the other listeners, it does
                                // not redraw the page.
                                isTmsSelected = checkBoxIsTmsSelected.isChecked();
                            }
                        };
                        checkBoxIsTmsSelected.setOnClickListener(onClickListenerIsTmsSelected);
                    }
                    checkBoxIsTmsSelected.setChecked(isTmsSelected);
                    textViewAgentsInTms.setText(agentsInTms);
                    textViewListingsOnTms.setText(listingsOnTms);
                } else {
                    String projectNameOrStreetName = projectName;
                    if (StringUtil.isNullOrEmpty(projectNameOrStreetName)) {
                        projectNameOrStreetName = streetName;
                    }
                    int number = 0;
                    if (StringUtil.isInteger(srxListingsCompeting)) {
                        number += Integer.parseInt(srxListingsCompeting);
                    }
                    if (StringUtil.isInteger(publicListingsCompeting)) {
                        number += Integer.parseInt(publicListingsCompeting);
                    }
                    if (!isNewVersionOrNot) {

                        if (onClickListenerSelectCircles == null) {
                            onClickListenerSelectCircles = new View.OnClickListener() {
                                public void onClick(final View view) {
                                    final CirclesPickerDialog dialog = new CirclesPickerDialog(SrxCirclesPostEditListingActivity.this, circlePos, circlePosSelected, new CirclesPickerDialog.ActionsOnCircles() {
                                        public void onCircleSelected(final int position, final CirclePO circle, final boolean checked) {
                                            if (circle.getEncryptedId().equals("0")) {
                                                if (checked) {
                                                    // this time need to clear all selected
                                                    circlePosSelected.clear();
                                                    circlePosSelected.add(circle);
                                                } else {
                                                    circlePosSelected.clear();
                                                }
                                            } else {
                                                if (checked) {
                                                    // remove select all if any
                                                    for (final Iterator<CirclePO> iterator = circlePosSelected.listIterator(); iterator.hasNext(); ) {
                                                        if (iterator.next().getEncryptedId().equals("0")) {
                                                            iterator.remove();
                                                            break;
                                                        }
                                                    }
                                                    circlePosSelected.add(circle);
                                                } else {
                                                    circlePosSelected.remove(circle);
                                                }
                                            }
                                            refreshPage();
                                        }

                                    });
                                    dialog.show();
                                }
                            };
                        }
                    }
                }
                // The exclusion list is emptied before each refresh, so no exclusions carry over
                // from an earlier call.
                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();
            }

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                return false;
            }
        });

        textViewReadAdvisoryMessage.setText("I acknowledge that I have consent from the client to advertise this property");
        textViewReadAdvisoryMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                showAcknowledgeDialog();
                // Tapping the acknowledgement text shows the dialog and ticks the box in the same
                // step. The checkbox can still be toggled directly.
                checkboxAcknowledge.setChecked(true);

            }
        });
        return view;
    }

	/**
	 * Builds the credit card payment page, which shows the payment gateway in a web view.
	 */
	private View initialCreditCardPayment() {
		final ViewGroup cardPayView = (ViewGroup) View.inflate(
				SrxCirclesPostEditListingActivity.this,
				R.layout.credit_card_payment, null);

		v360_credit_header = (TextView) cardPayView.findViewById(R.id.v360_header_credit_card);
		v360View = (WebView) cardPayView.findViewById(R.id.webViewPayment);

		// Gateway pages rely on JavaScript and DOM storage.
		v360View.getSettings().setJavaScriptEnabled(true);
		v360View.getSettings().setBuiltInZoomControls(true);
		v360View.getSettings().setSupportZoom(true);
		v360View.getSettings().setLoadWithOverviewMode(true);
		v360View.getSettings().setSavePassword(false);
		v360View.getSettings().setDomStorageEnabled(true);
		v360View.requestFocus(View.FOCUS_DOWN);
		v360View.getSettings().setLightTouchEnabled(true);
		v360View.getSettings().setUseWideViewPort(true);

		cardPayView.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

			@Override
			public void refreshPage() {
				// Clears the previous gateway page and its back history before a new URL is
				// loaded.
				if (v360View != null) {
					v360View.clearHistory();
					v360View.clearView();
				}
				textViewTitle
						.setText(getString(R.string.vTourTitle));
				textView_stepHeader.setText("");
				relativeProgressBarLayout.setVisibility(View.GONE);
				textViewQualityInfoForMoreLead.setVisibility(View.GONE);
				if(selectedPackagePO!=null){
					if (!StringUtil.isEmpty(selectedPackagePO
							.getName())) {
						v360_credit_header.setText("360 Virtual Tour Package - ("
								+ selectedPackagePO.getName() + ")");
					} else {
						v360_credit_header.setText("360 Virtual Tour Package");
					}
				}
				// The dialog is built once and reused across refreshes. Cancelling it shows a
				// toast only.
				if (progressDialog == null) {
					progressDialog = UIUtil.getProgressDialog(
							SrxCirclesPostEditListingActivity.this, "", "", true);
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									UIUtil.showToast(
											SrxCirclesPostEditListingActivity.this,
											getString(R.string.cancelled));
								}
							});
				}
				v360View.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// The web view loads every URL itself and returns true, so the checks
						// below run on each navigation. "/receipt/" is tested before "/Payment/",
						// so a URL containing both counts as a receipt.
						if (!StringUtil.isNullOrEmpty(url)) {
							view.loadUrl(url);
							Uri uri = Uri.parse(url);
							if (url.contains("/receipt/")) {
								afterPayment = true;
								new AlertDialog.Builder(SrxCirclesPostEditListingActivity.this).setTitle("Agent Connect")
												.setMessage("Your payment request has been submitted. It'll take a few minutes for the credit to be processed.")
												.setPositiveButton("OK",
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).create().show();
							} else if (url.contains("/Payment/")) {
								showSuccessfullDialog();
							} else {
								// Any other URL only triggers a status check when it carries an
								// easypayRef query parameter. Without one, nothing happens beyond
								// loading the page.
								final String easyPayRef = uri
										.getQueryParameter("easypayRef");
								if (!StringUtil.isNullOrEmpty(easyPayRef)) {
									final Map<String, String> requestParams = new HashMap<String, String>();
									requestParams.put("action",
											"getEasyPayStatus");
									requestParams.put("easypayRef",
											easyPayRef);

									final String checkUrl = PackageUtil
											.getBaseUrl(SrxCirclesPostEditListingActivity.this)
											+ "/mobile/cobroke/postCobrokeListing3.cobroke";
									(new SimpleRequestResponseTask(
											SrxCirclesPostEditListingActivity.this,
											checkUrl,
											requestParams,
											"",
											new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

												@Override
												public void handleResponse(JSONObject response)
														throws Exception {
													if(response.has("result")){
														String result = response.getString("result");
														// "NO", an empty result and any value other than YES
														// (in any letter case) all show the failure dialog.
														if (result.equals("NO")
																|| StringUtil.isNullOrEmpty(result)) {
															showFailedDialog();
														} else if (result.toUpperCase()
															.equals("YES")) {
															showSuccessfullDialog();
														} else {
															showFailedDialog();
														}
													}else{
														// A response without "result" ends the activity in
														// the V360_TOPUP flow. Otherwise it jumps to page
														// index 6 without animation.
														if(fromType.equals("V360_TOPUP")){
															UIUtil.getAlertDialog(SrxCirclesPostEditListingActivity.this, "Agent Connect", "Server Response Failed !Please Contact to Northwind").show();
															finish();
														}else{
															viewPager.setCurrentItem(6, false);
														}
													}
												}

											}))
											.setCloseWhenError(false)
											.setCheckResponse(false).setSuppressException(true)
											.execute();
								}
							}
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						try {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							// If dismissing fails, the reference is dropped, and the next refresh
							// builds a fresh dialog.
							progressDialog = null;
						}
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						progressDialog.show();
					}

					// Leaves certificate errors to the platform's default handling.
					public void onReceivedSslError(WebView view,
							final SslErrorHandler sslErrorHandler,
							final SslError error) {
						super.onReceivedSslError(view, sslErrorHandler, error);
						try {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							progressDialog = null;
						}
					}

					public void onReceivedHttpAuthRequest(WebView view,
							HttpAuthHandler handler, String host, String realm) {
					}
				});

				v360View.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves scrolling and zooming to the web view.
						return false;
					}
				});
				// The first refresh may run before a payment URL has arrived. In that case the
				// cleared web view stays blank until the request above answers.
				if (!StringUtil.isNullOrEmpty(paymentUrl)) {
					v360View.loadUrl(paymentUrl);
				}
				refreshRestViewsExceptViewPager();
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}

			@Override
			public void afterPageLoaded() {
				// Each time this page loads, a new payment URL is requested. A reply with
				// "Success" stores the URL and refreshes the page, and that refresh is what loads
				// it into the web view.
				getEasy2PayUrlForVirtualTourPackages();
			}

			public void getEasy2PayUrlForVirtualTourPackages() {

				final Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("action",
						"getEasy2PayUrlForVirtualTourPackages");
				requestParams
						.put("package", String.valueOf(selectedPackagePO.getPackageId()));
				requestParams.put("referralCode", saleReferralCode);
				// A bank id of 0 means full payment. Any other id asks for installments through
				// that bank.
				if (selectedBankedPO.getBankId()!=0) {
					requestParams.put("inInstallments", "Yes");
					requestParams.put("bank", String.valueOf(selectedBankedPO.getBankId()));
				}
				final String searchUrl = PackageUtil
						.getBaseUrl(SrxCirclesPostEditListingActivity.this)
						+ "/mobile/cobroke/postCobrokeListing3.cobroke";
				(new SimpleRequestResponseTask(
						SrxCirclesPostEditListingActivity.this,
						searchUrl,
						requestParams,
						"",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject response)
									throws Exception {
								if (response.has("Success")) {
									// the response carries the payment url
									paymentUrl = response.getString("Success");
									refreshPage();
								}
							}
						})).setCloseWhenError(false).setCheckResponse(false)
						.setSuppressException(true).execute();

			}

			@Override
			public String validateData() {
				return null;
			}
		});

		return cardPayView;
	}

	/**
	 * Builds the payment method page, where the user picks a payment option for the package.
	 */
	private View initialPaymentMethod() {
		final ViewGroup paymentMethodView = (ViewGroup) View.inflate(
				SrxCirclesPostEditListingActivity.this,
				R.layout.layout_payment_method, null);


		paymentTitle = (TextView) paymentMethodView
				.findViewById(R.id.paymentTitle);
		textViewTermsOfSale = (TextView) paymentMethodView
				.findViewById(R.id.textViewTermsOfSale);
		chkV360_Acknowledge = (CheckBox) paymentMethodView
				.findViewById(R.id.chkAcknowledge);
		editTextReferralCode = (TextView) paymentMethodView
				.findViewById(R.id.editTextReferralCode);
		listViewOptionsPayment = (ListView) paymentMethodView
				.findViewById(R.id.listView_eachPaymentOptions);


		paymentMethodView.setTag(R.id.viewPager_pages,new PageDataViewHandler(){

			@Override
			public void refreshPage() {
				try {
					textViewTitle
							.setText(getString(R.string.vTourTitle));
					textView_stepHeader.setText("Step 2 of 2");
					relativeProgressBarLayout.setVisibility(View.GONE);
					textViewQualityInfoForMoreLead.setVisibility(View.GONE);
					// Everything on this page, including the listeners, is set up only once a
					// package has been chosen.
					if(selectedPackagePO!=null){
						if (!StringUtil.isEmpty(selectedPackagePO
								.getName())) {
							paymentTitle.setText("360 Virtual Tour Package - ("
									+ selectedPackagePO.getName() + ")");
						} else {
							paymentTitle.setText("360 Virtual Tour Package");
						}

						paymentOptionsAdapter = new XDronePackageDetailAdapter(SrxCirclesPostEditListingActivity.this,
								selectedPackagePO.getPaymentOptions(),
								selectedPackagePO);
						listViewOptionsPayment.setAdapter(paymentOptionsAdapter);
						paymentOptionsAdapter.notifyDataSetChanged();

						// Keeps saleReferralCode in step with the field, because the payment
						// request reads that field rather than the view.
						editTextReferralCode.addTextChangedListener(new TextWatcher() {

							@Override
							public void afterTextChanged(Editable s) {
								saleReferralCode = editTextReferralCode.getText().toString();
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
															  int after) {
							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before,
														  int count) {
							}
						});

						textViewTermsOfSale.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								String url = PackageUtil.getBaseUrl(getApplicationContext()) + "/terms-of-sale";
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(browserIntent);
							}
						});

						listViewOptionsPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
														int position, long id) {
								if(selectedPackagePO!=null){
									// An empty referral code is accepted. Any other code must be
									// exactly four characters long before an option can be picked.
									if(!StringUtil.isNullOrEmpty(saleReferralCode) && saleReferralCode.length()!=4){
										UIUtil.getAlertDialog(SrxCirclesPostEditListingActivity.this, "Agent Connect", "Referral Code must be a 4-digit number!").show();
										return;
									}
									if (chkV360_Acknowledge.isChecked()) {
										// The clicked row's position indexes straight into the
										// package's payment options, so the adapter must list them
										// in the same order.
										selectedBankedPO = selectedPackagePO.getPaymentOptions().get(position);
										if(selectedBankedPO!=null){
											final int page = viewPager.getCurrentItem();
											final String error = getPageDataViewHandler(page).validateData();
											if(StringUtil.isNullOrEmpty(error)){
												// Advances only when the page is not the last one.
												// With 2 pages, index 0 moves to 1, and index 1
												// stays where it is.
												if (page < pages.size()-1){
													viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
												}
											}else{
												UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, error).show();
											}
										}
									}else{
										UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, "Please acknowledge the message before you proceed to make payment.").show();
									}

								}

							}
						});
						refreshRestViewsExceptViewPager();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}

			@Override
			public void afterPageLoaded() {
				// Rebuilds the adapter and the listeners from selectedPackagePO each time the page
				// is shown.
				refreshPage();
			}

			@Override
			public String validateData() {
				return null;
			}
		});
		return paymentMethodView;
	}

	/**
	 * Builds the package-chooser page ("Step 1 of 2"). Tapping a package stores it and moves one
	 * page forward.
	 */
	private View initialPurchasPackage() {
		ViewGroup pageV360 = (ViewGroup) View.inflate(SrxCirclesPostEditListingActivity.this,
				R.layout.vtour_package_chooser, null);

		listViewV360Packages = (ListView) pageV360.findViewById(R.id.listViewV360Packages);
		PageDataViewHandler shouldPhoto = new PageDataViewHandler() {

			@Override
			public void refreshPage() {
				try {
					//页面title
					textViewTitle.setText(getString(R.string.vTourTitle));

					textView_stepHeader.setText("Step 1 of 2");
					
					//底下left leads 信息
					relativeProgressBarLayout.setVisibility(ViewGroup.GONE);
					textViewQualityInfoForMoreLead.setVisibility(ViewGroup.GONE);
					getLoadV360Packages();
					listViewV360Packages.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Taps are ignored until packages have loaded and the list is
							// non-empty. The position maps into v360PackagePOList because the
							// adapter was built from it.
							if (v360PackagePOList != null && v360PackagePOList instanceof List
									&& v360PackagePOList.size() > 0) {

								int currentPage = viewPager.getCurrentItem();
								// The current page must validate (null or empty message) before
								// moving on. Otherwise the message is shown as an alert.
								String msg = getPageDataViewHandler(currentPage).validateData();
								if (StringUtil.isNullOrEmpty(msg)) {
									// The package is only chosen and the pager only advanced when
									// a later page exists.
									if(currentPage < pages.size()-1) {
										selectedPackagePO=v360PackagePOList.get(position);
										viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
									}
								} else {
									UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, msg).show();
								}
							}
						}
					});
					refreshRestViewsExceptViewPager();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String validateData() {				
				return null;
			}

			@Override
			public void afterPageLoaded() {
				// The flag is set to "NO" before the dialog is shown, so the advertisement appears
				// at most once per stored flag.
				String v360_advertisement=readFromSharePrefernce();
				if(v360_advertisement.equals("YES"))
				{
					savedInSharePreference("NO");
					final Dialog dialog = new Dialog(SrxCirclesPostEditListingActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					// setting custom layout to dialog
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.v360_advertisment_layout);
					// The window attributes are copied first and then forced to full width and
					// height. Only the size changes.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			        lp.copyFrom(dialog.getWindow().getAttributes());
			        lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
			        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			        dialog.getWindow().setAttributes(lp);
					
	
					//激活button
					Button btnStart = (Button) dialog.findViewById(R.id.btnStart);
					btnStart.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
	
					dialog.show();
				}
				// Runs even when no advertisement is shown, so the package list reloads on every
				// visit.
				refreshPage();
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}
			
			private void getLoadV360Packages() {
				Map<String, String> data = new HashMap<String, String>();
				data.put("action", "loadVirtualTourViewPackages");				
				String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this)+ "/mobile/cobroke/postCobrokeListing3.cobroke";
				SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, data, "result",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

									@Override
									public void handleResponse(JSONObject s)
											throws Exception {
										if (s != null) {
											if (s.has( "result")) {
												// Replaces the whole package list and adapter on
												// each response rather than appending.
												v360PackagePOList=new Gson().fromJson( s.getString("result"), new TypeToken<List<DroneViewPackagePO>>() {}.getType());

												packagesAdapter = new PackagesAdapter(SrxCirclesPostEditListingActivity.this,v360PackagePOList,false);
												listViewV360Packages.setAdapter(packagesAdapter);
												packagesAdapter.notifyDataSetChanged();
											}
										}										
									}
								});
				task.setCloseWhenError(false).setShowProgressBar(true).execute();
			}
		};
		// Each page view carries its handler under this tag key.
		pageV360.setTag(R.id.viewPager_pages, shouldPhoto);
		return pageV360;
	}
	
	private void tagVirtualTourNewProjectToListing(){
		String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/static/v360/virtualTour.srx";
		Map<String, String> data = new HashMap<String, String>();
		data.put("action", "tagVirtualTourNewProjectToListing");		
		// New, copied and print-classified listings use listingPropertyId; any other fromType uses
		// the source listing's id.
		if (fromType.equals("COPY") || fromType.equals("CREATE")|| fromType.equals("createPrintClassifieds")) {
			data.put("listingId",listingPropertyId);
		}else{
			data.put("listingId",listingPoSource.getId());
		}
		// The project id is sent only once a room type with a URL has been picked.
		if (!StringUtil.isNullOrEmpty(virtualTourNewProjectId)) {
			data.put("virtualTourNewProjectId", String.valueOf(virtualTourNewProjectId));
		}
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, data, "Success",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject s)
							throws Exception {
						if (s != null) {
							if (s.has("Success")) {								
								// Page index 6 is a fixed position in pages, so reordering the
								// pages changes where this lands.
								viewPager.setCurrentItem(6, false);
							}
						}
					}
				});
		task.setCloseWhenError(false).execute();
	}
	
	/**
	 * Builds the sample-tour page. It fetches new-project tours for the listing and lists their
	 * room types; with no projects it redirects to page 14.
	 */
	private View initialGetVirtualTourNewProjects() {
		ViewGroup pageV360 = (ViewGroup) View.inflate(SrxCirclesPostEditListingActivity.this,
				R.layout.book_v360_view_sample, null);
		webViewV360 = (WebView) pageV360.findViewById(R.id.webViewV360);
		textView_fullScreen = (TextView) pageV360.findViewById(R.id.textView_fullScreen);
		textView_projectName=(TextView)pageV360.findViewById(R.id.textView_projectName);
		spinner_project_level=(Spinner)pageV360.findViewById(R.id.spinner_project_level);
		textViewRequestHere = (TextView) pageV360.findViewById(R.id.textViewRequestHere);
		PageDataViewHandler shouldPhoto = new PageDataViewHandler() {

			@Override
			public void refreshPage() {
				int currentPage = viewPager.getCurrentItem();
				String msg = getPageDataViewHandler(currentPage).validateData();
				//页面title
				textViewTitle.setText("Book a video");

				textView_stepHeader.setText("");
				
				//右边的 svae
				imageViewSave.setVisibility(ImageView.GONE);
				
				//底下left leads 信息
				relativeProgressBarLayout.setVisibility(ViewGroup.GONE);
				textViewQualityInfoForMoreLead.setVisibility(ViewGroup.GONE);

				List<String> spinnerArray =  new ArrayList<String>(); 
				// All branches below run only when validation passes. A message shows an alert
				// instead.
				if(StringUtil.isNullOrEmpty(msg)) {
					// If currentPage is not below pages.size(), the page jumps to index 6.
					if (currentPage < pages.size()){
						if (v360NewProjectLists.size()!=0) {
							textView_projectName.setText(String.valueOf(v360NewProjectLists.get(0).getProjectName()));
							for (int i = 0; i <v360NewProjectLists.size(); i++) {
								spinnerArray.add(v360NewProjectLists.get(i).getRoomType());
							}
							if (spinnerArray.size() != 0) {
								ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item,spinnerArray);
								spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
								spinner_project_level.setAdapter(spinnerArrayAdapter);
							}
							spinner_project_level.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// The spinner entries were added in the same order as
									// v360NewProjectLists, one per project, so the position
									// indexes the list directly.
									String v360URL=v360NewProjectLists.get(position).getUrl();
									selectedRoomType=v360NewProjectLists.get(position).getRoomType();
									// Only a room type with a non-empty URL updates the stored URL
									// and project id. Selecting one without a URL keeps the
									// previous tour.
									if (!StringUtil.isNullOrEmpty(v360URL)) {
										requestv360URL=v360URL;
										virtualTourNewProjectId=v360NewProjectLists.get(position).getId();
										showInWebView(v360URL);
										refreshRestViewsExceptViewPager();
									}
								}
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
							textViewRequestHere.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Marks that page 14 was reached by the user's request rather
									// than by an empty project list.
									isRequestedV360=true;
									viewPager.setCurrentItem(14, false);
								}
							});
							textView_fullScreen.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Full screen works only after a room type with a URL has been
									// selected.
									if (!StringUtil.isNullOrEmpty(requestv360URL)) {
										Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(requestv360URL) );
										startActivity( browse );
									}
								}
							});
						}else{
							// An empty project list skips the sample page and goes straight to
							// page index 14, with the flag recording why.
							isPage14=true;
							viewPager.setCurrentItem(14, false);
						}
					}else{
						viewPager.setCurrentItem(6, false);
					}
				} else {
					UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, msg).show();
				}
				refreshRestViewsExceptViewPager();
			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void afterPageLoaded() {
				getVirtualTourNewProjects();
			}
			
			private void getVirtualTourNewProjects(){
				String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/static/v360/virtualTour.srx";
				Map<String, String> data = new HashMap<String, String>();
				data.put("action", "getVirtualTourNewProjects");				
				// Same listingId rule as when tagging: new, copied and print-classified listings
				// use listingPropertyId.
				if (fromType.equals("COPY") || fromType.equals("CREATE")|| fromType.equals("createPrintClassifieds")) {
					data.put("listingId",listingPropertyId);
				}else{
					data.put("listingId",listingPoSource.getId());
				}
				data.put("includeWatermark", String.valueOf(true));
				SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, data, "virtualTourNewProjects",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
							
							@Override
							public void handleResponse(JSONObject s)
									throws Exception {
								if (s != null) {									
									if (s.has("virtualTourNewProjects")) {
										JSONObject resultsObj=s.getJSONObject("virtualTourNewProjects");
										v360NewProjectLists = new Gson().fromJson(resultsObj.getString("results"), new TypeToken<List<VirtualTourNewProjectPO>>() {}.getType());
									}
								}
								// Runs on every handled response, so the page refreshes even when
								// the key is missing.
								refreshPage();
							}
						});
				task.setCloseWhenError(false).execute();
			}
			
			@SuppressLint("SetJavaScriptEnabled")
			private void showInWebView(String url){
				// Embeds the tour URL in a full-size iframe
				if(!StringUtil.isNullOrEmpty(url)){
					// Builds a full-window iframe around the tour URL. The URL is HTML-encoded so
					// quotes or angle brackets in it cannot break out of the src attribute.
					String html="<iframe src=\"" +TextUtils.htmlEncode(url)+"\" style='position:fixed; top:0px; left:0px; bottom:0px; right:0px; width:100%; height:100%; border:none; margin:0; padding:0; overflow:hidden; z-index:999999;'/ >";
					webViewV360.getSettings().setJavaScriptEnabled(true);
				    webViewV360.getSettings().setAllowFileAccess(true);
					webViewV360.setSoundEffectsEnabled(true);
					
					webViewV360.setWebChromeClient(new WebChromeClient());
					webViewV360.getSettings().setUseWideViewPort(true);
					webViewV360.getSettings().setBuiltInZoomControls(true);
					webViewV360.setWebViewClient(new MyBrowser());
					webViewV360.getSettings().setLoadsImagesAutomatically(true);
					webViewV360.getSettings().setDisplayZoomControls(true);
				    // Scale 1 is the smallest allowed, so with the wide viewport the page starts
				    // fully zoomed out to fit the screen.
				    webViewV360.setInitialScale(1);
					// A null encoding leaves the choice of character set to the WebView.
					webViewV360.loadData(html, "text/html", null);
				}
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}
		};
		pageV360.setTag(R.id.viewPager_pages, shouldPhoto);
		return pageV360;
	}
	
	
	/**
	 * Builds the page shown once a tour exists. It shows the thumbnail, opens the tour URL, and
	 * offers removal after confirmation.
	 */
	private View initialPageVirtualVideoUploaded() {
		ViewGroup pageVirtualVideoUploaded = (ViewGroup) View.inflate(SrxCirclesPostEditListingActivity.this,
				R.layout.vtour_video_uploaded, null);

		imageViewVirtualTour = (ImageView) pageVirtualVideoUploaded.findViewById(R.id.imageViewVirturalTour);
		btnRemoveV360Virtual = (Button) pageVirtualVideoUploaded.findViewById(R.id.btnRemoveV360Video);
		imageViewV360Icon=(ImageView)pageVirtualVideoUploaded.findViewById(R.id.imageViewV360Icon);
		
		PageDataViewHandler shouldPhoto = new PageDataViewHandler() {

			@Override
			public void refreshPage() {
				//页面title
				textViewTitle.setText(getString(R.string.vTourTitle));

				textView_stepHeader.setText("");
				
				//底下left leads 信息
				relativeProgressBarLayout.setVisibility(ViewGroup.GONE);
				textViewQualityInfoForMoreLead.setVisibility(ViewGroup.GONE);

				// Without a tour or thumbnail, the image view keeps whatever it showed before.
				if(vtourPO!=null){
					if(!StringUtil.isNullOrEmpty(vtourPO.getThumbnailUrl())){
						ImageLoader imageLoader = new ImageLoader(SrxCirclesPostEditListingActivity.this);
						// Spaces in the thumbnail URL are percent-encoded before loading.
						imageLoader.DisplayImage(vtourPO.getThumbnailUrl().replaceAll(" ", "%20"), imageViewVirtualTour);
					}
				}
				imageViewV360Icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(vtourPO!=null){
							String urlV360=vtourPO.getUrl();
							if(!StringUtil.isNullOrEmpty(urlV360)){
								Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(urlV360) );
								startActivity( browse );
							}
						}
					}
				});

				btnRemoveV360Virtual.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIUtil.getAlertDialogBuilder(SrxCirclesPostEditListingActivity.this)
								.setMessage("If you remove the video,you will need to call up V360 Property to put back the video.Are you sure you want to remove?")
								.setPositiveButton("NO", null)
								.setNegativeButton("YES", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										removeVirtualTour();
									}
								}).create().show();
					}
				});

				refreshRestViewsExceptViewPager();
			}

			public void removeVirtualTour() {
				Map<String, String> data = new HashMap<String, String>();
				data.put("action", "removeVirtualTour");
				String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this)+ "/mobile/cobroke/postCobrokeListing3.cobroke";
				// Same listingId rule as the other virtual-tour requests.
				if (fromType.equals("COPY") || fromType.equals("CREATE")|| fromType.equals("createPrintClassifieds")) {
					data.put("listingId",listingPropertyId);
				}else{
					data.put("listingId",listingPoSource.getId());
				}
				SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, data,"Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject s) throws Exception {
						// s is used without a null check, unlike the other handlers.
						if (s.has("Success")) {
							Toast.makeText(SrxCirclesPostEditListingActivity.this,
									s.getString("Success"), Toast.LENGTH_LONG).show();
							viewPager.setCurrentItem(6, false);
						} else {
							Toast.makeText(SrxCirclesPostEditListingActivity.this,
									"Error occurs ", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				// With response checking off, the handler decides success itself and shows "Error
				// occurs" when there is no "Success" key.
				task.setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
			}

			@Override
			public String validateData() {				
				return null;
			}

			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public boolean showNextPageArrow() {
				return false;
			}
		};
		pageVirtualVideoUploaded.setTag(R.id.viewPager_pages, shouldPhoto);
		return pageVirtualVideoUploaded;
	}


    private View initialPage6MediaChooser() {
        ViewGroup rootView = null;
        rootView = (ViewGroup) View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.media_menu, null);
        viewGroup_XDrone = (RelativeLayout) rootView.findViewById(R.id.viewGroup_XDrone);
        photoMediaLayout = (RelativeLayout) rootView.findViewById(R.id.viewGroup_photo);
        virtualTourMediaLayout = (RelativeLayout) rootView.findViewById(R.id.viewGroup_virtualTours);
        videoMediaLayout = (RelativeLayout) rootView.findViewById(R.id.viewGroup_videos);
        textViewPhoto = (TextView) rootView.findViewById(R.id.textViewPhoto);
        v360_playIcon = (ImageView) rootView.findViewById(R.id.imageViewPlayV360);
        v360_defaultImage = (ImageView) rootView.findViewById(R.id.imageVideoImage);
        v360_pressbutton = (ImageView) rootView.findViewById(R.id.imageViewPress);
        textVtourViewCredit1 = (TextView) rootView.findViewById(R.id.textViewSal);
        textVtourViewCredit2 = (TextView) rootView.findViewById(R.id.textViewKhu);
        creditLayout = (RelativeLayout) rootView.findViewById(R.id.creditLayout);
        xDroneCreditLayout = (RelativeLayout) rootView.findViewById(R.id.xDroneCreditLayout);
        xDrone_textViewFirstDigit = (TextView) rootView.findViewById(R.id.xDrone_textViewFirstDigit);
        xDrone_textViewSecondDigit = (TextView) rootView.findViewById(R.id.xDrone_textViewSecondDigit);

        // The handler is stored on the page view under the viewPager_pages tag key, which is where
        // page validation and refresh are looked up.
        rootView.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            @Override
            public String validateData() {
                return null;
            }

			@Override
			public void refreshPage() {
                textViewTitle.setText("Update Listing");
                // Classification "3" adds one step to the flow, so the header count shifts from 6
                // of 7 to 7 of 8.
                if(propertyClassification.equals("3")){
                    textView_stepHeader.setText("Step 7 of 8");
                }else{
                    textView_stepHeader.setText("Step 6 of 7");
                }
                relativeProgressBarLayout.setVisibility(View.VISIBLE);
                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);
                btnnSelect.setVisibility(View.GONE);
                // This request is asynchronous and runs on every refresh. The X-Drone badge
                // updates only when the response arrives.
                loadDroneViewCreditDetails();

                // setOnClickListener replaces any previous listener, so re-registering on each
                // refresh does not stack handlers.
                v360_playIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.v360DefaultUrl)));
                        startActivity(intent);

                    }
                });
                v360_defaultImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.v360DefaultUrl)));
                        startActivity(intent);

                    }
                });
                v360_pressbutton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToVTourDetail();

                    }

                });
                // One item in imageItems is not counted. Four items show "Photos (3)", and a
                // single item leaves the label unchanged.
                if (imageItems != null && imageItems.size() > 1) {
                    int size = imageItems.size() -1;

                    textViewPhoto.setText("Photos (" + size + ")");

                }
                //Show the V360 credit as two digits, hide the credit label when there is none
                calculateCreditTotal();
			// The credit is shown as two single digits. "12" shows 1 and 2, and "7" shows 0 and 7.
			// Visibility set inside this block is decided again by the "0" check below, which sets
			// the final state.
			if(!StringUtil.isNullOrEmpty(credit)){
				if(credit.length() > 1){
					//Get first digit
					textVtourViewCredit1.setText(credit.substring(0, 1));
					//Get last digit
					textVtourViewCredit2.setText(credit.substring(credit.length() - 1));

				}else{ textVtourViewCredit1.setText("0");
					textVtourViewCredit2.setText(credit);
					if(credit.equals("0")) {
						creditLayout.setVisibility(View.GONE);
					}
				}
				creditLayout.setVisibility(View.VISIBLE);
			}else{ textVtourViewCredit1.setText("0");
				textVtourViewCredit2.setText("0");
				creditLayout.setVisibility(View.GONE);
			}
                if(credit.equals("0")) {
                    creditLayout.setVisibility(View.GONE);
                }else{
                    creditLayout.setVisibility(View.VISIBLE);
                }

                viewGroup_XDrone.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Map<String, String> request = new HashMap<String, String>();

                        // Create, copy and print-classified flows prefer the locally held
                        // listingPropertyId and fall back to the source listing's id. Every other
                        // flow uses only the source listing. If neither exists, listingId is left
                        // out of the request.
                        if(fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")){
                            if(!StringUtil.isNullOrEmpty(listingPropertyId)){
                                request.put("listingId", listingPropertyId);
                            }else if(listingPoSource != null){
                                request.put("listingId", listingPoSource.getId());
                            }
                        }else{
                            if(listingPoSource != null){
                                request.put("listingId", listingPoSource.getId());
                            }
                        }
                        // Floor and unit each come from the values entered in this flow when they
                        // are non-empty, otherwise from the source listing. When both are empty
                        // the key is omitted.
                        if(floor != null){

                            if(!(floor.equals(""))){
                                request.put("floorNo", String.valueOf(floor));
                            }else if(listingPoSource != null){
                                if(!listingPoSource.getUnitFloor().toString().equals("")) {
                                    request.put("floorNo", listingPoSource.getUnitFloor().toString());
                                }
                            }
                        }else{
                            if(listingPoSource != null){
                                if(!listingPoSource.getUnitFloor().toString().equals("")) {
                                    request.put("floorNo", listingPoSource.getUnitFloor().toString());
                                }
                            }
                        }

                        if(unit != null){

                            if(!(unit.equals(""))){
                                request.put("unitNo", String.valueOf(unit));
                            }else if(listingPoSource != null){
                                if(!listingPoSource.getUnitNumber().toString().equals("")) {
                                    request.put("unitNo", listingPoSource.getUnitNumber().toString());
                                }
                            }
                        }else{
                            if(listingPoSource != null){
                                if(!listingPoSource.getUnitNumber().toString().equals("")) {
                                    request.put("unitNo", listingPoSource.getUnitNumber().toString());
                                }
                            }
                        }


                        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) +
                                "/common/droneView?action=checkDroneViewRequestApplicability", request, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject responseData) throws Exception {
                                if (responseData != null) {
                                    if (responseData.has("result")) {
                                        JSONObject jsonDataObj = responseData.getJSONObject("result");
                                        // This response is read with the Jackson mapper, whereas
                                        // the other responses here use Gson.
                                        droneViewRequestApplicabilityPO = getJacksonObjMapper().readValue( jsonDataObj.toString(), DroneViewRequestApplicabilityPO.class);
                                        checkDroneViewRequestStatus(droneViewRequestApplicabilityPO);

                                    }
                                }
                            }

                        }).execute();
                    }
                });
                photoMediaLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Map<String, String> request = new HashMap<String, String>();
                        request.put("action", "loadListingPhotos");
                        request.put("almsListing", "Yes");
                        request.put("exclusive", "No");
                        request.put("isIncludeOneMapPhoto", "false");
                        request.put("isIncludeProjectPhotos", "true");
                        request.put("isMapOrStreetView", "false");
                        request.put("isIncludeProjectPhotosHidden", "true");
                        request.put("isIncludeFloorPlan", "true");
                        request.put("isIncludeDefaultProjectFloorPlan", "true");
                        if(fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")){
                            if(!StringUtil.isNullOrEmpty(listingPropertyId)){
                                // The id sent must carry an "A". It is prefixed only when no "A"
                                // appears anywhere in it, so "123" becomes "A123" and "A123" is
                                // sent as is.
                                request.put("listingPropertyId", listingPropertyId.contains("A") ? listingPropertyId : "A" + listingPropertyId);
                            }else{
                                request.put("listingPropertyId", listingPoSource.getId().contains("A") ? listingPoSource.getId() : "A" + listingPoSource.getId());
                            }
                        }else{
                            request.put("listingPropertyId", listingPoSource.getId().contains("A") ? listingPoSource.getId() : "A" + listingPoSource.getId());

                        }



                        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) +
                                "/mobile/cobroke/postCobrokeListing2.cobroke", request, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject responseData) throws Exception {
                                // Existing photos are cleared first, so tapping the tile again
                                // rebuilds the lists instead of appending duplicates.
                                clearPhotos();
                                // watermarkOption is read from the "data" object, while
                                // defaultWatermark is read from the top level of the response. A
                                // missing or JSON-null defaultWatermark becomes "".
                                waterMarkOption = responseData.getJSONObject("data").getString("watermarkOption");
				if(responseData.has("defaultWatermark") && !responseData.isNull("defaultWatermark")){
					defaultWaterMark = responseData.getString("defaultWatermark");
				}else{
					defaultWaterMark = "";
				}

                                Type listType = new TypeToken<List<FloorPlanPhotoPO>>() {
                                }.getType();
                                List<FloorPlanPhotoPO> listingFloorplanPhotos = new Gson().fromJson(responseData.getJSONObject("data").getString("floorplanPhotos"), listType);
                                // The server list replaces the previous floor-plan entries instead
                                // of being merged with them.
                                availableUnitAndFloor.clear();
                                availableUnitAndFloor.addAll(listingFloorplanPhotos);

                                Type listType2 = new TypeToken<List<PhotoPO>>() {
                                }.getType();
                                List<PhotoPO> photos = new Gson().fromJson(responseData.getJSONObject("data").getString("listingImageLinks"), listType2);
				if(responseData.has("defaultWatermark") && !responseData.isNull("defaultWatermark")){
					defaultWaterMark = responseData.getString("defaultWatermark");
				}else{
					defaultWaterMark = "";
				}

                                if (photos != null) {
                                    // Photos are sorted by position before insertion, so each list
                                    // receives them in that order.
                                    Collections.sort(photos, new ComparatorCustom.ComparatorNullBottom("position", true));
                                    for (PhotoPO photo : photos) {
                                        // Project floor plans are appended, and the last one seen
                                        // becomes defaultFloorPlanPhoto. Project photos take the
                                        // seven-argument constructor. All other photos keep their
                                        // cover flag.
                                        if ("PF".equalsIgnoreCase(photo.getType())) {
                                            ProjectFloorPlanImages.add(ProjectFloorPlanImages.size(), new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "",
                                                    true, false));
                                            defaultFloorPlanPhoto = photo;
                                        } else if ("UF".equalsIgnoreCase(photo.getType())) {
                                            // Inserting at size() - 1 puts each uploaded floor
                                            // plan just before the item that is currently last, so
                                            // that item stays last. The list must already hold at
                                            // least one item, or add() throws
                                            // IndexOutOfBoundsException.
                                            uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1, new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, false));
                                        } else if (photo.projectPhoto) {
                                        	insertImageDefaultSRX(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", false));
                                        } else {
                                            insertImage(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, photo.coverPhoto));
                                        }
                                    }

				// The flag passed is the opposite of isInPhotoEditMode.
				if(isInPhotoEditMode){
                                    updatedFloorPlanData(false);
				}else{
                                    updatedFloorPlanData(true);
				}

                                    // Navigation happens only when the response carried a photo
                                    // list, and only when the current page validates and is not
                                    // the last page.
                                    int currentPage = viewPager.getCurrentItem();
                                    String errorMsg = getPageDataViewHandler(currentPage).validateData();
                                    if (StringUtil.isNullOrEmpty(errorMsg)) {
                                        if (currentPage < pages.size() - 1)
                                            viewPager.setCurrentItem(9, false);
                                    } else {
                                        UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, errorMsg).show();
                                    }
                                }
                            }

                        }).execute();

                    }
                });
                virtualTourMediaLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToVTourDetail();
                    }

                });
                videoMediaLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int currentPage = viewPager.getCurrentItem();
                        String errorMsg = getPageDataViewHandler(currentPage).validateData();
                        if (StringUtil.isNullOrEmpty(errorMsg)) {
                            if (currentPage < pages.size() - 1)
                                viewPager.setCurrentItem(10, false);
                        } else {
                            UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, errorMsg).show();
                        }
                    }
                });

                // The complimentary-credit reminder shows at most once while firstTime stays
                // false. The flag is cleared before show(), so later refreshes of this page do not
                // show it again.
                if(credit_details != null && credit_details.complimentaryCredit > 0 && firstTime){

                    //Show Dialog

                    final Dialog dialogWarning = new Dialog(SrxCirclesPostEditListingActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                    dialogWarning.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogWarning.setContentView(R.layout.complimentary_v360);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(dialogWarning.getWindow().getAttributes());
                    // The dialog uses a full-screen theme, but its window is shrunk to wrap its
                    // content.
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWarning.getWindow().setAttributes(params);
                    TextView tvComplementaryRemainder = ((TextView) dialogWarning.findViewById(R.id.textViewComplementaryRemainder));
                    // The expiry text is inserted into HTML so that the word "expire" renders in
                    // red.
                    tvComplementaryRemainder.setText(Html.fromHtml("Your Complimentary V360 Credit is going to <font color='#EE0000'>expire</font> on "+credit_details.compCreditExpiryString+". Please Book a Video before "+credit_details.compCreditExpiryString));
                    TextView tvReminder2 = ((TextView) dialogWarning.findViewById(R.id.textViewReminder2));
                    tvReminder2.setText(Html.fromHtml("Any unused credits will be <font color='#EE0000'>forfeited</font> after "+credit_details.compCreditExpiryString));



                    Button btnRemindMeLater = ((Button) dialogWarning.findViewById(R.id.btnRemindMeLater));
                    btnRemindMeLater.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogWarning.dismiss();

                        }
                    });
                    Button btnSend = ((Button) dialogWarning.findViewById(R.id.btnBook));
                    btnSend.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogWarning.dismiss();
                            goToVTourDetail();

                        }
                    });

                    firstTime = false;

                    dialogWarning.show();

                }

                refreshRestViewsExceptViewPager();
			}
			
			@Override
			public void afterPageLoaded() { 
				if (shouldrecallapi) {
					getListingVirtualTourDetails();

				}
				refreshPage();
			}
			
			@Override
			public boolean showNextPageArrow() {
				return false;
			}
			public void goToVTourDetail(){
				int currentPage = viewPager.getCurrentItem();
				String errorMsg = getPageDataViewHandler(currentPage).validateData();
				if (StringUtil.isNullOrEmpty(errorMsg)) {
					if (currentPage < pages.size() - 1) {
						int int_creditAccount = 0;
						try {
							// Integer.parseInt throws NumberFormatException for both null and
							// non-numeric text, so a missing or unreadable credit counts as 0
							// here.
							int_creditAccount = Integer.parseInt(credit);
						} catch (NumberFormatException localNumberFormatException) {
							//do nothing
						}
						// Decides the target page. An active tour (a URL that is not marked
						// defunct) goes to page 16. A request with a listing id goes to page 15.
						// With neither, no credit goes to page 11 and any credit goes to page 17.
						if ((vtourPO!= null && !StringUtil.isNullOrEmpty(vtourPO.getUrl()) && !vtourPO.getDefunctInd().equals("true") )){
							//Has an active virtual tour link
							viewPager.setCurrentItem(16, false);
						}else if ((vTourRequest!= null && !StringUtil.isNullOrEmpty(vTourRequest.getListingId()) )) {
							//Got pending VTour request, Redirect accordingly
							if (!StringUtil.isNullOrEmpty(vTourRequest.getListingId())){
								//Request before
								viewPager.setCurrentItem(15, false);
							}else{
								viewPager.setCurrentItem(16, false);
							}
						}else {
							if(int_creditAccount == 0){
								viewPager.setCurrentItem(11, false);

							}else{
								viewPager.setCurrentItem(17, false);
							}
						}
					}
				} else {
					UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, errorMsg).show();
				}
			}

            // Status 1 starts the credit and booking path. Status 3 opens the existing drone views
            // only when the listing has more than one. Statuses 2 and 4 show the request dialog.
            // Any other status does nothing.
            private void checkDroneViewRequestStatus(DroneViewRequestApplicabilityPO requestApplicabilityPO){
                if(requestApplicabilityPO.getStatus() == 1){
                    showDialogConfirmation();
                }else if(requestApplicabilityPO.getStatus() == 3){

                        if(listingPoSource != null){
                            if( listingPoSource.getDroneViews().size() > 1){
                                Intent i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneWithListing.class );
                                i.putExtra("listingPO", listingPoSource);
                                startActivity(i);
                            }
                        }


                }else if(requestApplicabilityPO.getStatus() == 2 || requestApplicabilityPO.getStatus() == 4){
                    if(listingPoSource != null){
                        // When the source listing lacks a unit or a floor, the values entered here
                        // are copied in, but only if both are non-empty.
                        if((listingPoSource.getUnitNumber().equals("") || (listingPoSource.getUnitFloor().equals("")))){
                            if(!StringUtil.isNullOrEmpty(unit) && !StringUtil.isNullOrEmpty(floor)){
                                listingPoSource.setUnitFloor(String.valueOf(floor.toString()));
                                listingPoSource.setUnitNumber(String.valueOf(unit.toString()));
                            }
                        }
                    }

                    AlertDialog.Builder alertDialog= new AlertDialog.Builder(SrxCirclesPostEditListingActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.xdrone_request_dialog_ui, null);
                    alertDialog.setView(dialogView);
                    AlertDialog alert = alertDialog.create();
                    TextView textViewSearchText = (TextView) dialogView.findViewById(R.id.textViewSearchText);
                    TextView textViewCancel = (TextView) dialogView.findViewById(R.id.textViewCancel);
                    TextView textViewConfirm = (TextView) dialogView.findViewById(R.id.textViewConfirm);
                    textViewSearchText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String baseUrl =  PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this);
                            String loadxDroneUrl =  baseUrl + "/x-drone";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(loadxDroneUrl));
                            startActivity(i);
                        }
                    });
                    textViewCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(alert != null){
                                alert.dismiss();
                            }
                        }
                    });
                    textViewConfirm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(alert != null){
                                alert.dismiss();
                            }
                            if(listingPoSource != null){
                                Intent i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneSendRequestEmail.class );
                                i.putExtra("listingPO", listingPoSource);
                                startActivity(i);
                            }else{
                                ListingPO listingPO = new ListingPO();
                                listingPO.setUnitFloor(floor);
                                listingPO.setUnitNumber(unit);
                                listingPO.setProjectName(projectName);
                                listingPO.setBlock(blockHouse);
                                listingPO.setPostalCode(postalCode);
                                listingPO.setAddress(streetName);
                                Intent i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneSendRequestEmail.class );
                                i.putExtra("listingPO", listingPO);
                                startActivity(i);
                            }

                        }
                    });
                    alert.show();
                }
            }

            private void showDialogConfirmation() {
                if(droneViewCreditDetailsPO != null){
                    // With no balance, the user is sent to the purchase screen if they bought
                    // before, otherwise to the intro screen.
                    if(droneViewCreditDetailsPO.getBalance() == 0){ // No X-Drone credit left
                        Intent i;
                        if(isPurchaseDroneBefore){
                            i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneBookPurchaseCreditActivity.class);
                            i.putExtra("page", "postListing");

                        }else{
                            i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneIntroActivity.class );
                        }
                        startActivity(i);
                    }else{
                        // A listing built here is stored in listingPoSource, so later X-Drone
                        // actions reuse it. Its floor and unit start empty, so the X-Drone screen
                        // asks for those not given here.
                        if(listingPoSource == null){
                            listingPoSource = new ListingPO();
                            listingPoSource.setUnitFloor("");
                            listingPoSource.setUnitNumber("");
                            if(!StringUtil.isNullOrEmpty(floor)){
                                listingPoSource.setUnitFloor(String.valueOf(floor));
                            }
                            if(!StringUtil.isNullOrEmpty(unit)){
                                listingPoSource.setUnitNumber(String.valueOf(unit));
                            }
                            if(!listingPropertyId.equals("")){
                                listingPoSource.setId(String.valueOf(listingPropertyId));
                            }
                        }
                        Intent i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneGetDroneForListing.class );
                        i.putExtra("listingPO", listingPoSource);
                        i.putExtra("creditDetailedPO", droneViewCreditDetailsPO);
                        i.putExtra("srxPostListing", true);

                        // The result of the booking screen returns to this activity under this
                        // request code.
                        startActivityForResult(i, XDroneGetDroneForListing.REQUEST_FROM_GET_XDRONE);
                    }
                }

            }

            private void loadDroneViewCreditDetails() {
                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) +
                        "/common/droneView?action=loadDroneViewCreditDetails", null, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject responseData) throws Exception {
                        if (responseData != null) {

                            if (responseData.has("result")) {
                                droneViewCreditDetailsPO = new Gson().fromJson(responseData.getString("result"), DroneViewCreditDetailsPO.class);
                                if(droneViewCreditDetailsPO != null){
                                    xDroneCreditLayout.setVisibility(View.VISIBLE);
                                    String s = String.valueOf(droneViewCreditDetailsPO.getBalance());
                                    if(s.equals("0")) {
                                        xDroneCreditLayout.setVisibility(View.GONE);
                                    }else{
                                        // The balance is shown the same way as the V360 credit. 12
                                        // shows 1 and 2, 5 shows 0 and 5, and 0 hides the badge.
                                        if(s.length() > 1){
                                            xDrone_textViewFirstDigit.setText(s.substring(0, 1));
                                            xDrone_textViewSecondDigit.setText(s.substring(s.length() - 1));
                                        }else{
                                            xDrone_textViewFirstDigit.setText("0");
                                            xDrone_textViewSecondDigit.setText(s);
                                        }
                                    }
                                }else{
                                    xDroneCreditLayout.setVisibility(View.GONE);
                                }
                            }
                            // An empty purchaseBefore leaves the previous value. Otherwise only
                            // "true" in any letter case sets it.
                            if (responseData.has("purchaseBefore")) {
                                String purchaseBefore = responseData.getString("purchaseBefore");
                                if(!purchaseBefore.equals("")){
                                    isPurchaseDroneBefore = Boolean.parseBoolean(purchaseBefore);
                                }
                            }

                        }
                    }

                }).execute();
            }

            private void loadFullListingDetails() {
                Map<String, String> request = new HashMap<String, String>();
                request.put("action", "loadFullListingDetails");
                // The lookup id is taken from the source listing first, then encryptedId, then
                // listingPropertyId.
                if(listingPoSource != null){
                    request.put("encryptedListingRefId", listingPoSource.getEncryptedId());
                }else{
                    if(!StringUtil.isNullOrEmpty(encryptedId)){
                        request.put("encryptedListingRefId", encryptedId);
                    }else{
                        request.put("encryptedListingRefId", listingPropertyId);
                    }
                }
                request.put("refType", "A");
                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) +
                        "/mobile/cobroke/postCobrokeListing2.cobroke", request, "listing", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject responseData) throws Exception {
                        if (responseData != null) {
                            JSONObject listing = responseData.getJSONObject("listing") ;
                            JSONObject listingDetailPO = listing.getJSONObject("listingDetailPO") ;
                            ListingPO listingPO = new Gson().fromJson(listingDetailPO.getString("listingPO"), ListingPO.class);
                            // Drone views from the server are copied only when the source listing
                            // has none, so views already held locally are kept.
                            if(listingPoSource.getDroneViews().size() == 0){
                                listingPoSource.setDroneViews(listingPO.getDroneViews());
                            }

                            // Credit details are reloaded after the listing, so the badge reflects
                            // the new request.
                            loadDroneViewCreditDetails();


                        }
                    }

                }).execute();
            }
            private void addOrUpdateDroneViewRequest() {
                Map<String, String> request = new HashMap<String, String>();

                if(fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")){
                    if(!StringUtil.isNullOrEmpty(listingPropertyId)){
                        request.put("listingId", listingPropertyId);
                    }else if(listingPoSource != null){
                        request.put("listingId", listingPoSource.getId());
                    }
                }else{
                    if(listingPoSource != null){
                        request.put("listingId", listingPoSource.getId());
                    }
                }
                if(!(floor.equals(""))){
                    request.put("floorNo", String.valueOf(floor));
                }else if(listingPoSource != null){
                    if(!listingPoSource.getUnitFloor().toString().equals("")) {
                        request.put("floorNo", listingPoSource.getUnitFloor().toString());
                    }
                }
                if(!(unit.equals(""))){
                    request.put("unitNo", String.valueOf(unit));
                }else if(listingPoSource != null){
                    if(!listingPoSource.getUnitNumber().toString().equals("")) {
                        request.put("unitNo", listingPoSource.getUnitNumber().toString());
                    }
                }

                // projectDroneViewId is sent only after the applicability check has returned.
                if(droneViewRequestApplicabilityPO != null){
                    request.put("projectDroneViewId", String.valueOf(droneViewRequestApplicabilityPO.getProjectDroneViewId()));
                }
                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) +
                        "/common/droneView?action=addUpdateDroneViewRequest", request, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject responseData) throws Exception {
                        if (responseData != null) {

                            if (responseData.has("result")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SrxCirclesPostEditListingActivity.this);
                                builder.setTitle("Agent Connect");
                                builder.setMessage("Successfully requested X-Drone for this listing!");
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        builder.create().dismiss();
                                      // After a successful request the full listing is reloaded,
                                      // which also refreshes drone views and credits.
                                      loadFullListingDetails();
                                    }
                                });
                                builder.create().show();

                            }
                        }
                    }

                }).execute();
            }

        });
        return rootView;
    }

	private View initialPageVideo() {
		View view = View.inflate(this, R.layout.layout_video, null);

		listViewYouTubeVideo = (ListView)view.findViewById(R.id.listViewYouTubeVideo);

		textViewVideoUrl = ((EditText) view.findViewById(R.id.editTextVideoURL));

		btnEmbed = (Button) view.findViewById(R.id.btnEmbed);

		PageDataViewHandler pageDataViewHandler = new PageDataViewHandler() {

			@Override
			public String validateData() {
				return null;
			}

			public void refreshPage() {

				btnEmbed.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String videoURL = textViewVideoUrl.getText().toString().trim();
						String YOUTUBE_VIDEO_ID_PATTERN = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";
						String videoId;

						if(StringUtil.isNullOrEmpty(videoURL) && videoURL.length() <= 0)
							return;

						Pattern pattern = Pattern.compile(YOUTUBE_VIDEO_ID_PATTERN);
						Matcher matcher = pattern.matcher(videoURL);

						if (matcher.find()) {
							videoId = matcher.group();
							if (!StringUtil.isNullOrEmpty(videoId)) {
								getYouTubeURLInfo(videoId, videoURL);
							} else {
								Toast.makeText(SrxCirclesPostEditListingActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(SrxCirclesPostEditListingActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
						}
					}
				});

				// listViewYouTubeVideo
				if (adapterVideos == null) {
					adapterVideos = new SimpleBaseAdapter() {

						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							// A recycled row keeps its old state, so every field and visibility
							// below is set on each bind.
							View view = (convertView != null ? convertView : View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page6_video_row, null));

							final YouTubeVideo item = youtubeVideos.get(position);

							final TextView textViewTitle = ((TextView) view.findViewById(R.id.textViewTitle));
							textViewTitle.setText(item.getTitle());

							final TextView textViewChannel = ((TextView) view.findViewById(R.id.textViewChannel));
							textViewChannel.setText("by " + item.getUploader());

							final TextView textViewViewsCount = ((TextView) view.findViewById(R.id.textViewViewsCount));
							textViewViewsCount.setText(item.getViewCount() + " views");

							final TextView textViewDuration = ((TextView) view.findViewById(R.id.textViewDuration));
							if (!StringUtil.isNullOrEmpty(item.getDuration())) {
								if (!StringUtil.isNullOrEmpty(getDuration(item.getDuration()))) {
									textViewDuration.setText(getDuration(item.getDuration()));
									textViewDuration.setVisibility(View.VISIBLE);
								} else {
									textViewDuration.setVisibility(View.GONE);
								}
							} else {
								textViewDuration.setVisibility(View.GONE);
							}

							ImageView imgYoutubeVideo = (ImageView) view.findViewById(R.id.imgYoutubeVideo);
							imageLoader.DisplayImage(item.getSqDefault(), imgYoutubeVideo, true);

							Button btnRemoveVideo = (Button) view.findViewById(R.id.btnRemoveVideo);
							// Rows are recycled, so the position is stored again on every bind and
							// read at click time instead of being captured.
							btnRemoveVideo.setTag(position);
							btnRemoveVideo.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Integer tag = (Integer) v.getTag();

									// intValue() selects remove(int index); passing the Integer
									// would call remove(Object) and leave the list unchanged.
									youtubeVideos.remove(tag.intValue());
									textViewVideoUrl.setText("");

									// Rebinding every row also updates the stored positions of the
									// rows after the removed one.
									notifyDataSetChanged();

								}
							});

							// layout_videoPlayer
							FrameLayout frameLayout_Player = (FrameLayout) view.findViewById(R.id.layout_videoPlayer);
							frameLayout_Player.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!StringUtil.isNullOrEmpty(item.id)) {
										Intent nextActivity = new Intent(SrxCirclesPostEditListingActivity.this, VideoPlayerActivity.class);
										nextActivity.putExtra("videoID", item.id);
										startActivity(nextActivity);
									} else {
										Toast.makeText(SrxCirclesPostEditListingActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
									}
								}
							});

							return view;
						}

						@Override
						public int getCount() {
							return youtubeVideos.size();
						}
					};

					listViewYouTubeVideo.setAdapter(adapterVideos);
				}

				SrxCirclesPostEditListingActivity.this.refreshRestViewsExceptViewPager();
			}

			public void afterPageLoaded() {
				// Runs first so the embed listener and the list adapter exist before a stored
				// video is looked up.
				refreshPage();

				// Youtube videoId
				if (video != null && !StringUtil.isNullOrEmpty(video.getUrl())) {
					String videoId;
					String YOUTUBE_VIDEO_ID_PATTERN = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";

					Pattern pattern = Pattern.compile(YOUTUBE_VIDEO_ID_PATTERN);
					Matcher matcher = pattern.matcher(video.getUrl());

					if (matcher.find()) {
						videoId = matcher.group();
						if (!StringUtil.isNullOrEmpty(videoId)) {
							getYouTubeURLInfo(videoId, video.getUrl());
							// The saved URL is shown in the field only when an id was found in it.
							textViewVideoUrl.setText(video.getUrl());
						} else {
							Toast.makeText(SrxCirclesPostEditListingActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(SrxCirclesPostEditListingActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}

		};

		// Keeps the handler on the page view under this key so it can be read back from the view.
		view.setTag(R.id.viewPager_pages, pageDataViewHandler);

		return view;
	}

    /**
     * This view holder for the listing-photo grid keeps the bound item, so drag and drop can find
     * an item from its cell view.
     */
    static class DragGridItemHolder {
        ImageView imageViewPhoto;
        ImageView imageViewSelected;
        ImageItem item;
        TextView textViewMainImageIndicator;
        TextView textViewPosition;
        TextView textViewTextCaption;
    }

    /**
     * This builds the photo page. It holds four grids: listing photos, project photos, project
     * floor plans and uploaded floor plans, plus the floor and unit spinners used to choose a
     * floor plan.
     */
    private View initialPagePhoto_10() {
        ViewGroup viewGroup = (ViewGroup) View.inflate(this, R.layout.srxcircles_photo_section, null);
        gridViewPhotos = (ExpandableHeightGridView) viewGroup.findViewById(R.id.gridView_photos);
        gridViewSRXPhotos = (ExpandableHeightGridView) viewGroup.findViewById(R.id.gridView_srxPhotos);
        gridViewFloorPlanPhotos = (ExpandableHeightGridView) viewGroup.findViewById(R.id.gridView_floorPlanPhotos);
        gridViewUploadFloorPlansPhotos = (ExpandableHeightGridView) viewGroup.findViewById(R.id.gridView_OwnfloorPlanUploadPhotos);
        textViewUploadFloorPlans = (TextView) viewGroup.findViewById(R.id.textViewLabelUploadFloorPlan);
        viewGroupEditFloorPlan = (ViewGroup) viewGroup.findViewById(R.id.layout_floor_plan_edit_mode);
        chkHiddenAll = (CheckBox) viewGroup.findViewById(R.id.chkHiddenAll);
        chkHiddenAllFloorPlan = (CheckBox) viewGroup.findViewById(R.id.chkFloorPlanHiddenAll);
        textViewUploadedPhotoText = (TextView) viewGroup.findViewById(R.id.textViewUploadedPhoto);
        textViewSRXPhotosText = (TextView) viewGroup.findViewById(R.id.textViewSRXPhotos);
        textViewSRXPhotosInfo = (TextView) viewGroup.findViewById(R.id.textViewSRXPhotosHiddenInfo);

        spinnerFloor = (Spinner) viewGroup.findViewById(R.id.spinnerUnit1);
        spinnerUnit = (Spinner) viewGroup.findViewById(R.id.spinnerUnit2);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float logicalDensity = getResources().getDisplayMetrics().density;
        // This is the width of one of four grid columns in dp, after 12 dp is taken off the screen
        // width. A 1080 px screen at density 3.0 is 360 dp, and (360 - 12) / 4 = 87 dp.
        final float possiblecovertView = (metrics.widthPixels / logicalDensity - 12.0f) / 4;

        // The handler is stored under the pager's id key, so the pager can look it up from the
        // page view.
        viewGroup.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void refreshPage() {
                textViewTitle.setText("My Photos");
                textView_stepHeader.setVisibility(View.GONE);
                relativeProgressBarLayout.setVisibility(View.GONE);
                textViewQualityInfoForMoreLead.setVisibility(View.GONE);
                // The project-photo list is rebuilt on every refresh. Edit mode shows every
                // project photo, including hidden ones, so they can be unhidden. Otherwise only
                // photos that are not hidden are listed.
                defaultImageItems.clear();
                if (isInPhotoEditMode) {
                    defaultImageItems.addAll(allImageItems);
                    chkHiddenAll.setVisibility(View.VISIBLE);
                    textViewUploadFloorPlans.setVisibility(View.VISIBLE);
                    gridViewUploadFloorPlansPhotos.setVisibility(View.VISIBLE);
                } else {
                    defaultImageItems.addAll(withoutHiddenImageItems);
                    chkHiddenAll.setVisibility(View.GONE);
                    viewGroupEditFloorPlan.setVisibility(View.GONE);
                    textViewUploadFloorPlans.setVisibility(View.GONE);
                    gridViewUploadFloorPlansPhotos.setVisibility(View.GONE);
                }
                // One entry of imageItems is not counted in the header, so 5 items show "(4)".
                // With one item or none, the header text is left as it was.
                if (imageItems.size() > 1) {
                    int noOfUploaded = imageItems.size() - 1;
                    textViewUploadedPhotoText.setText(getString(R.string.photoHeader1) + " (" + noOfUploaded + ")");
                }
                if (defaultImageItems.size() > 0) {
                    int noOfProjectImages = defaultImageItems.size();
                    textViewSRXPhotosText.setText(getString(R.string.photoHeader2) + " (" + noOfProjectImages + ")");
                    textViewSRXPhotosInfo.setVisibility(View.GONE);
                } else {
                    // The hint is shown only when project photos exist but all of them are hidden
                    // and the page is not in edit mode.
                    if ((allImageItems != null && allImageItems.size() > 0) && !isInPhotoEditMode) {
                        textViewSRXPhotosInfo.setVisibility(View.VISIBLE);
                    } else {
                        textViewSRXPhotosInfo.setVisibility(View.GONE);
                    }
                }

                chkHiddenAll.setChecked(hiddenAll);
                // The listener is replaced on each refresh, so it always works on the current
                // defaultImageItems.
                chkHiddenAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean value = chkHiddenAll.isChecked();
                        String photoId = "";
                        // The ids are joined with a trailing comma, for example "a,b,". With no
                        // project photos the string stays empty and no request is made.
                        for (int i = 0; i < defaultImageItems.size(); i++) {
                            photoId += defaultImageItems.get(i).photoPo.getId() + ",";
                        }
                        if (!StringUtil.isNullOrEmpty(photoId)) {
                            // A checked box hides every listed project photo as type "P". An
                            // unchecked box unhides them all.
                            if (value) {
                                deleteSRxPhotosOneByOne(photoId, "P");
                            } else {
                                unhideProjectPhoto(photoId, false);
                            }
                        }
                        adapterPhotos.notifyDataSetChanged();
                    }
                });
                // Each adapter is built once and kept. Later refreshes only notify it, so its
                // closures read the fields' current contents.
                if (adapterPhotos == null) {
                    adapterPhotos = new SimpleBaseAdapter() {
                        @Override
                        public int getCount() {
                            return imageItems.size();
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            DragGridItemHolder dragGridItemHolder;

                            // New rows get a fixed square size. Recycled rows keep the size they
                            // already have.
                            if (convertView == null) {
                                dragGridItemHolder = new DragGridItemHolder();
                                convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page6_row, null);
                                convertView.setTag(dragGridItemHolder);
                                Resources resources = Resources.getSystem();
                                // Each cell is a square one column wide less 8 dp, converted to
                                // pixels with the system display metrics. With the 87 dp column
                                // above, that is 79 dp, or 237 px at density 3.0.
                                int margin_8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, possiblecovertView - 8.0f, resources.getDisplayMetrics());
                                convertView.setLayoutParams(new AbsListView.LayoutParams(margin_8, margin_8));

                            } else {
                                dragGridItemHolder = (DragGridItemHolder) convertView.getTag();
                                dragGridItemHolder.imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_photo);
                            }
                            ImageItem imageItem = imageItems.get(position);
                            dragGridItemHolder.item = imageItem;
                            dragGridItemHolder.textViewTextCaption = (TextView) convertView.findViewById(R.id.textViewCaption);
                            dragGridItemHolder.textViewTextCaption.setText(imageItem.caption);
                            dragGridItemHolder.textViewPosition = (TextView) convertView.findViewById(R.id.textViewPositionForImage);
                            if (imageItem.photoPo != null && imageItem.photoPo.getPosition() != null) {
                                String pos = imageItem.photoPo.getPosition().toString();
                                dragGridItemHolder.textViewPosition.setText(pos);
                            }
                            dragGridItemHolder.textViewMainImageIndicator = (TextView) convertView.findViewById(R.id.textView_mainImageIndicator);
                            dragGridItemHolder.textViewMainImageIndicator.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE && imageItem.photoPo != null && imageItem.photoPo.coverPhoto ? View.VISIBLE : View.GONE);
                            dragGridItemHolder.imageViewSelected = (ImageView) convertView.findViewById(R.id.imageViewSelect);
                            if (isInPhotoEditMode) {
                                dragGridItemHolder.imageViewSelected.setVisibility(View.VISIBLE);
                                if (imageItem.selectedToEdit && imageItem.imageItemType != ImageItemType.FROM_RESOURCE) {
                                    dragGridItemHolder.imageViewSelected.setImageResource(R.drawable.icon_circle_tick);
                                } else {
                                    dragGridItemHolder.imageViewSelected.setImageResource(R.drawable.icon_circle_untick);
                                }
                            } else {
                                dragGridItemHolder.imageViewSelected.setVisibility(View.GONE);
                            }
                            dragGridItemHolder.imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_photo);
                            // This records which item each ImageView shows right now. An async
                            // thumbnail task checks it when it finishes and drops its bitmap if
                            // the view has since been rebound to another item.
                            imageMaps.put(dragGridItemHolder.imageViewPhoto, imageItem);
                            // The old picture is replaced by the placeholder and any pending load
                            // is cancelled before the new load starts. Without this, a recycled
                            // cell could briefly show, or finally receive, the previous item's
                            // image.
                            dragGridItemHolder.imageViewPhoto.setImageResource(R.drawable.srx);
                            imageLoader.cancelLoadImage(dragGridItemHolder.imageViewPhoto);
                            //Give a position for drag/drop and selected to edit
                            dragGridItemHolder.imageViewPhoto.setTag(position);
                            dragGridItemHolder.imageViewPhoto.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    try {
                                        int index = Integer.parseInt(v.getTag().toString());
                                        // The tag can be stale after the list shrinks, so an index
                                        // past the end is ignored and the previous selection is
                                        // kept.
                                        if (index < imageItems.size()) {
                                            ImageItem imageItemSelected = imageItems.get(index);
                                            selectedToedit = imageItemSelected;
                                            selectedIndex = index;
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Returning false leaves the event unconsumed, so the grid's
                                    // own touch listener still passes it to the gesture detector.
                                    // The tap and long-press handlers rely on selectedToedit
                                    // having been set here first.
                                    return false;
                                }
                            });

                            // Camera and library photos are local files. Their thumbnails are
                            // decoded off the UI thread at 145 x 100 dp, rotated by the item's
                            // angle and cached under the file path, so a later bind draws them at
                            // once.
                            if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                                final Bitmap bitmap = memoryCache.get(imageItem.resource);
                                if (bitmap == null) {
                                    final ImageItem imageItem1 = imageItem;
                                    final DragGridItemHolder dgih = dragGridItemHolder;
                                    new SimpleTask(SrxCirclesPostEditListingActivity.this) {
                                        private Bitmap b;

                                        @Override
                                        protected void inTask() throws Exception {
                                            int width = (int) PackageUtil.dpToPixels(SrxCirclesPostEditListingActivity.this, 145);
                                            int height = (int) PackageUtil.dpToPixels(SrxCirclesPostEditListingActivity.this, 100);
                                            b = ImageUtil.getThumbnailFromFile(width, height , imageItem1.resource);
                                            final Bitmap rotatedBitmap = ImageUtil.RotateBitmap(b, imageItem1.angle);
                                            b = rotatedBitmap;
                                            memoryCache.put(imageItem1.resource, b);
                                        }

                                        @Override
                                        protected void afterTask() throws Exception {
                                            // The view may have been recycled while the thumbnail
                                            // was decoding. The bitmap is applied only if the view
                                            // still maps to this exact item instance.
                                            if (dgih.imageViewPhoto != null && imageMaps.containsKey(dgih.imageViewPhoto)) {
                                                ImageItem item = imageMaps.get(dgih.imageViewPhoto);
                                                if (imageItem1 == item) {
                                                    dgih.imageViewPhoto.setImageBitmap(b);
                                                }
                                            }
                                        }
                                    }.setShowProgressBar(false).execute();
                                } else {
                                    dragGridItemHolder.imageViewPhoto.setImageBitmap(bitmap);
                                }
                            } else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                                // For placeholder items, resource holds a drawable id written as a
                                // decimal string, as in the upload tile created below.
                                dragGridItemHolder.imageViewPhoto.setImageResource(Integer.parseInt(imageItem.resource));
                                // The placeholder tile is hidden in edit mode, where only real
                                // photos can be selected. Its position label is always hidden.
                                if (isInPhotoEditMode) {
                                    dragGridItemHolder.imageViewPhoto.setVisibility(View.GONE);
                                } else {
                                    dragGridItemHolder.imageViewPhoto.setVisibility(View.VISIBLE);
                                }
                                dragGridItemHolder.textViewPosition.setVisibility(View.GONE);
                            } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                                Bitmap bitmap1 = memoryCache.get(imageItem.resource);
                                if (bitmap1 == null) {
                                    // Only spaces are escaped before the URL is loaded. No other
                                    // characters are encoded.
                                    String resourceImage = imageItem.resource.replaceAll(" ", "%20");
                                    imageLoader.DisplayImage(resourceImage, dragGridItemHolder.imageViewPhoto);
                                } else {
                                    dragGridItemHolder.imageViewPhoto.setImageBitmap(bitmap1);
                                }
                            } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                                // Dropbox items load from their thumbnail field rather than from
                                // resource.
                                String thumbnail = imageItem.thumbnail.replaceAll(" ", "%20");
                                imageLoader.DisplayImage(thumbnail, dragGridItemHolder.imageViewPhoto);
                            }
                            return convertView;
                        }

                        @Override
                        public void notifyDataSetChanged() {
                            super.notifyDataSetChanged();
                        }

                        public List<ImageItem> getItems() {
                            return imageItems;
                        }
                    };
                    gridViewPhotos.setAdapter(adapterPhotos);
                }
                adapterPhotos.notifyDataSetChanged();
                gridViewPhotos.setExpanded(true);

                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(
                            new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public void onLongPress(MotionEvent e) {
                                    Log.e("", "Long press detected");
                                    if (!isInPhotoEditMode) {
                                        // The event passed to onLongPress is the original down
                                        // event. Drags only start outside edit mode, where the
                                        // grid is not in selection mode.
                                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                                            final GridView gridView = gridViewPhotos;
                                            int index = gridView.pointToPosition((int) e.getX(), (int) e.getY());

                                            //Only when a grid item was long pressed
                                            if (index > -1) {
                                                // Drop listeners are attached only to children that
                                                // are on screen when the long press happens. Rows
                                                // scrolled into view during the drag have no
                                                // listener from this press.
                                                int visibleChildCount = gridView.getChildCount();
                                                for (int i = 0; i < visibleChildCount; i++) {
                                                    gridView.getChildAt(i).setOnDragListener(new View.OnDragListener() {
                                                        @Override
                                                        public boolean onDrag(View v, DragEvent event) {
                                                            int dragEvent = event.getAction();
                                                            switch (dragEvent) {
                                                                case DragEvent.ACTION_DRAG_ENDED:
                                                                    v.setBackgroundResource(R.drawable.transparent);
                                                                    v.destroyDrawingCache();
                                                                    return true;
                                                                case DragEvent.ACTION_DROP:
                                                                    // Dropping a cell onto itself is refused, so nothing
                                                                    // is reordered or sent.
                                                                    if (event.getLocalState() == v)
                                                                        return false;
                                                                    {

                                                                        View droppedView = (View) event.getLocalState();
                                                                        DragGridItemHolder draggedDgih = (DragGridItemHolder) droppedView.getTag();
                                                                        ImageItem draggedItem = draggedDgih.item;

                                                                        //Disallow drag landing photo
                                                                        if (draggedItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                                                                            return false;
                                                                        }

                                                                        SimpleBaseAdapter adapter = (SimpleBaseAdapter) ((GridView) droppedView.getParent()).getAdapter();

                                                                        DragGridItemHolder dropTargetDgih = (DragGridItemHolder) v.getTag();
                                                                        ImageItem dropTargetItem = dropTargetDgih.item;

                                                                        //Disallow drop to landing photo
                                                                        if (dropTargetItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                                                                            return false;
                                                                        }

                                                                        // The target index is read before the dragged item
                                                                        // is removed, so a forward move lands after the
                                                                        // target and a backward move lands before it. With
                                                                        // [A,B,C,D,E], dropping B on D gives index 3, then
                                                                        // [A,C,D,E], then [A,C,D,B,E]. Dropping D on B gives
                                                                        // index 1 and [A,D,B,C,E].
                                                                        int targetIndex = imageItems.indexOf(dropTargetItem);
                                                                        imageItems.remove(draggedItem);
                                                                        imageItems.add(targetIndex, draggedItem);
                                                                        // The server takes a 1-based position, so list index
                                                                        // 3 is sent as "4". Placeholder items never get
                                                                        // here, because both ends of the drop are checked
                                                                        // for FROM_RESOURCE above.
                                                                        reOrderListingPhoto(draggedItem.photoPo.getId(),String.valueOf(targetIndex + 1));
                                                                        adapter.notifyDataSetChanged();
                                                                    }
                                                                    return true;

                                                                case DragEvent.ACTION_DRAG_LOCATION:
                                                                    return true;

                                                                case DragEvent.ACTION_DRAG_STARTED:
                                                                    return true;
                                                                case DragEvent.ACTION_DRAG_ENTERED:
                                                                    v.setBackgroundResource(R.drawable.transparent);
                                                                    return true;
                                                                case DragEvent.ACTION_DRAG_EXITED:
                                                                    v.setBackgroundResource(R.drawable.transparent);
                                                                    return true;
                                                                default:
                                                                    break;

                                                            }
                                                            return false;
                                                        }

                                                    });
                                                }

                                                //Start drag
                                                View droppedview = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
                                                // The dragged view is passed as local state. The
                                                // drop handler reads it back to find the dragged
                                                // item through the view's holder tag.
                                                droppedview.startDrag(ClipData.newPlainText("DragData", "something"), new View.DragShadowBuilder(droppedview), droppedview, 0);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public boolean onSingleTapConfirmed(MotionEvent e) {
                                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                                        int index = gridViewPhotos.pointToPosition((int) e.getX(), (int) e.getY());
                                        if (index > -1) {
                                            if (!isInPhotoEditMode) {
                                                // selectedToedit is the item under the finger, as
                                                // set by the cell's touch listener. A real photo
                                                // opens the editor, and the upload placeholder opens
                                                // the picker instead.
                                                if (selectedToedit.imageItemType != ImageItemType.FROM_RESOURCE) {
                                                    // Placeholder items are left out of the list handed
                                                    // to the photo editor.
                                                    List<ImageItem> list = new ArrayList<>();
                                                    for (ImageItem imageItem : imageItems) {
                                                        if (!imageItem.imageItemType.equals
                                                                (ImageItemType.FROM_RESOURCE)) {
                                                            list.add(imageItem);
                                                        }
                                                    }
                                                    Intent intent = new Intent(SrxCirclesPostEditListingActivity.this, PhotoEditingActivity.class);
                                                    intent.putExtra("defaultWaterMarkOption", defaultWaterMark);
                                                    intent.putExtra("imageItems", (Serializable) list);
                                                    // New, copied and print-classified listings use
                                                    // listingPropertyId. All other sources use the id of
                                                    // the listing being edited.
                                                    if (fromType.equals("CREATE") || fromType.equals
                                                            ("COPY") || fromType.equals
                                                            ("createPrintClassifieds")) {
                                                        intent.putExtra("listingID", listingPropertyId);
                                                    } else {
                                                        intent.putExtra("listingID", listingPoSource.getId());
                                                    }
                                                    intent.putExtra("selectedIndex", selectedIndex);
                                                    // A null or empty watermark option is sent as an
                                                    // empty string, so the extra is never null.
                                                    if (StringUtil.isNullOrEmpty(waterMarkOption))
                                                        waterMarkOption = "";
                                                    intent.putExtra("watermark", waterMarkOption);
                                                    // PHOTO_EDITING_REQUEST identifies this editor's result
                                                    // when it returns to this activity.
                                                    startActivityForResult(intent, PHOTO_EDITING_REQUEST);

                                                } else if (selectedToedit.imageItemType == ImageItemType.FROM_RESOURCE) {
                                                    //To launch popup listing photo upload
                                                    if (!"mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
                                                        UIUtil.getAlertDialog(SrxCirclesPostEditListingActivity.this, getString(R.string.error),
                                                                getString(R.string.externalStorageNotMounted)).show();
                                                    } else {
                                                        // This flag tells the picker callback whether the
                                                        // chosen image is a listing photo (true) or a floor
                                                        // plan (false, set on the floor-plan upload tile).
                                                        listingPhotoUpload = true;
                                                        PhotoPickerDialog photoPickerDialog = new PhotoPickerDialog(SrxCirclesPostEditListingActivity.this, SrxCirclesPostEditListingActivity.this);
                                                        photoPickerDialog.show();
                                                    }
                                                }
                                            } else {
                                                if (isInPhotoEditMode) {
                                                    if (selectedToedit != null && selectedToedit.imageItemType != ImageItemType.FROM_RESOURCE) {
                                                        selectedToedit.selectedToEdit = !selectedToedit.selectedToEdit;
                                                        // Setting a cover needs exactly one target, so the
                                                        // button is turned off while more than one photo is
                                                        // selected.
                                                        if (checkMoreThanOneSelected()) {
                                                            btnSetCover.setEnabled(false);
                                                        } else {
                                                            btnSetCover.setEnabled(true);
                                                        }
                                                        adapterPhotos.notifyDataSetChanged();
                                                    }

                                                }
                                            }
                                        }
                                    }

                                    return super.onSingleTapConfirmed(e);
                                }
                            }

                    );
                }

                // manage the interaction of long press for drag and drop initiation
                gridViewPhotos.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
                if (adapterSRXPhotos == null) {
                    adapterSRXPhotos = new SimpleBaseAdapter() {
                        @Override
                        public int getCount() {
                            return defaultImageItems.size();
                        }

                        @Override
                        public View getView(int i, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcircleposteditlisting_srxphoto_row, null);
                                Resources resources = Resources.getSystem();
                                float margin_8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, possiblecovertView - 8.0f, resources.getDisplayMetrics());
                                convertView.setLayoutParams(new AbsListView.LayoutParams((int) margin_8, (int) margin_8));
                            }

                            final ImageItem item = defaultImageItems.get(i);
                            final CheckBox chkSelected = (CheckBox) convertView.findViewById(R.id.chkSelect);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_photo);
                            String url = item.resource.replaceAll(" ", "%20");
                            imageLoader.DisplayImage(url, imageView);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    item.selectedToEdit = !item.selectedToEdit;
                                    chkSelected.setChecked(item.selectedToEdit);
                                }
                            });
                            chkSelected.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Ticking a project photo hides it on the server as type "P",
                                    // and unticking unhides it. The tick is the hidden state, not
                                    // a selection.
                                    item.selectedToEdit = chkSelected.isChecked();
                                    if (item.selectedToEdit) {
                                        deleteSRxPhotosOneByOne(item.photoPo.getId(), "P");
                                    } else {
                                        unhideProjectPhoto(item.photoPo.getId(), false);
                                    }
                                }
                            });
                            if (isInPhotoEditMode) {
                                chkSelected.setVisibility(View.VISIBLE);
                                // The second call wins, so in edit mode the box reflects the
                                // photo's hidden flag rather than the local selection.
                                chkSelected.setChecked(item.selectedToEdit);
                                chkSelected.setChecked(item.photoPo.hidden);
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                chkSelected.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            }
                            return convertView;
                        }
                    };
                }
                gridViewSRXPhotos.setAdapter(adapterSRXPhotos);
                adapterSRXPhotos.notifyDataSetChanged();
                gridViewSRXPhotos.setExpanded(true);
                // This must run before the floor spinner is filled, because it builds floorList
                // and unitAndFloorPair from availableUnitAndFloor.
                generateFloorPlan();

                // Both spinners are reset to their first entry before they are refilled, so no
                // stale choice is kept.
                spinnerFloor.setSelection(0);
                spinnerUnit.setSelection(0);
                spinnerFloor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (spinnerFloor.getSelectedItem() != null) {
                            String selectedFloor = spinnerFloor.getSelectedItem().toString();
                            if (!StringUtil.isNullOrEmpty(selectedFloor)) {
                                // Copy so the blank entry is not added to the stored unit list
                                List<String> units = new ArrayList<>();
                                units.addAll(unitAndFloorPair.get(selectedFloor));
                                units.add(0, "");
                                String[] temp = new String[units.size()];
                                units.toArray(temp);
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                        SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item,
                                        temp);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerUnit.setAdapter(adapter);
                                String unitStr = "";
                                if (defaultFloorPlanPhoto != null) {
                                    if (!StringUtil.isNullOrEmpty(defaultFloorPlanPhoto.getId())) {
                                        // The unit of the default floor-plan photo is found by
                                        // matching its id against either floor-plan id of each
                                        // entry. If several entries match, the last one is used.
                                        for (FloorPlanPhotoPO floorPlanPhotoPO : availableUnitAndFloor) {
                                            if (defaultFloorPlanPhoto.getId().equalsIgnoreCase(floorPlanPhotoPO.crunchResearchHdbFloorPlansId) || defaultFloorPlanPhoto.getId().equalsIgnoreCase(floorPlanPhotoPO.crunchResearchProjectPhotosUnitFloorplanId)) {
                                                unitStr = floorPlanPhotoPO.unitNo;
                                            }
                                        }
                                    }
                                }
                                // This uses the stored FloorPlanFloor, not the floor just picked,
                                // together with the unit found above, which may be empty.
                                updateFloorPlanSelected(FloorPlanFloor, unitStr);
                                if (!StringUtil.isNullOrEmpty(unitStr)) {
                                    if (units.contains(unitStr)) {
                                        spinnerUnit.setSelection(units.indexOf(unitStr));
                                    }
                                }else {
                                    // The unit field pre-selects a unit only when there is no
                                    // default floor-plan photo.
                                    if (defaultFloorPlanPhoto == null){
                                        if (!StringUtil.isNullOrEmpty(unit)) {
                                            if (units.contains(unit)) {
                                                spinnerUnit.setSelection(units.indexOf(unit));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        //Do Nothing
                    }
                });
                // floorList starts with a blank entry whenever floor data was built, so the
                // spinner's first choice is empty.
                if (floorList.size() > 0) {
                    String[] temp = new String[floorList.size()];
                    floorList.toArray(temp);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                            SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item,
                            temp);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerFloor.setAdapter(adapter);
                    if (!StringUtil.isNullOrEmpty(floor)){
                        if (floorList.contains(floor)){
                            spinnerFloor.setSelection(floorList.indexOf(floor));
                        }
                    }
                }

                spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (spinnerUnit.getSelectedItem() != null) {
                            String selectedUnit = spinnerUnit.getSelectedItem().toString();
                            //FloorPlan
                            if (spinnerFloor.getSelectedItem() != null) {
                                String selectedFloor = spinnerFloor.getSelectedItem().toString();
                                if (!StringUtil.isNullOrEmpty(selectedUnit)) {
                                    // No request is sent when the picked floor and unit already
                                    // equal the saved ones, compared without case. A spinner
                                    // callback that re-fires with the current choice therefore
                                    // does nothing.
                                    if (!selectedFloor.equalsIgnoreCase(FloorPlanFloor) || !selectedUnit.equalsIgnoreCase(FloorPlanUnit)) {
                                        // Only the first entry that matches both floor and unit is
                                        // sent.
                                        for (FloorPlanPhotoPO floorPlanPhotoPO : availableUnitAndFloor) {
                                            if (selectedFloor.equalsIgnoreCase(floorPlanPhotoPO.floorNo) && selectedUnit.equalsIgnoreCase(floorPlanPhotoPO.unitNo)) {
                                                String listingFloorPlanId = "";
                                                if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
                                                    listingFloorPlanId = listingPropertyId;
                                                } else {
                                                    listingFloorPlanId = listingPoSource.getId();
                                                }
                                                // The floor plan is stored against the same listing
                                                // id chosen in the tap handler above.
                                                updateFloorPlan(listingFloorPlanId, floorPlanPhotoPO.crunchResearchHdbFloorPlansId, floorPlanPhotoPO.crunchResearchProjectPhotosUnitFloorplanId, selectedFloor, selectedUnit);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        //Do nothing
                    }
                });

                if (adapterFloorPlans == null) {
                    adapterFloorPlans = new SimpleBaseAdapter() {
                        @Override
                        public int getCount() {
                            return ProjectFPAndUploadedFPImages.size();
                        }

                        @Override
                        public View getView(int i, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcircleposteditlisting_srxphoto_row, null);
                                Resources resources = Resources.getSystem();
                                float margin_8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, possiblecovertView - 8.0f, resources.getDisplayMetrics());
                                convertView.setLayoutParams(new AbsListView.LayoutParams((int) margin_8, (int) margin_8));
                            }

                            // On every bind the hide state is reset from the photo's hidden flag,
                            // so a local toggle lasts only until the grid is redrawn.
                            final ImageItem item = ProjectFPAndUploadedFPImages.get(i);
                            if (item.photoPo != null) {
                                item.selectedToEdit = item.photoPo.hidden;
                            }
                            final CheckBox chkSelected = (CheckBox) convertView.findViewById(R.id.chkSelect);
                            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_photo);
                            if (item.imageItemType == ImageItemType.FROM_RESOURCE) {
                                imageView.setImageResource(Integer.parseInt(item.resource));
                                if (isInPhotoEditMode) {
                                    imageView.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // The item's own thumbnail takes priority over the photo's
                                // thumbnail URL. Paths that are not http or https are treated as
                                // relative and prefixed with the app's base URL.
                                if (!StringUtil.isNullOrEmpty(item.thumbnail)) {
                                    imageView.setVisibility(View.VISIBLE);
                                    if (URLUtil.isHttpUrl(item.thumbnail) || URLUtil.isHttpsUrl(item.thumbnail)) {
                                        String url = item.thumbnail.replaceAll(" ", "%20");
                                        imageLoader.DisplayImage(url, imageView);
                                    } else {
                                        String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + item.thumbnail.replaceAll(" ", "%20");
                                        imageLoader.DisplayImage(url, imageView);
                                    }
                                } else {
                                    if (item.photoPo != null) {
                                        if (!StringUtil.isNullOrEmpty(item.photoPo.getThumbnailUrl())) {
                                            if (URLUtil.isHttpUrl(item.photoPo.getThumbnailUrl()) || URLUtil.isHttpsUrl(item.photoPo.getThumbnailUrl())) {
                                                String url = item.photoPo.getThumbnailUrl().replaceAll(" ", "%20");
                                                imageLoader.DisplayImage(url, imageView);
                                            } else {
                                                String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + item.photoPo.getThumbnailUrl().replaceAll(" ", "%20");
                                                imageLoader.DisplayImage(url, imageView);
                                            }
                                        }
                                    }
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (item.imageItemType == ImageItemType.FROM_RESOURCE) {
                                        clickSelect();
                                    } else {
                                        item.selectedToEdit = !item.selectedToEdit;
                                        chkSelected.setChecked(item.selectedToEdit);
                                    }
                                }
                            });
                            // In this grid the box means "Hide", so checking it hides the floor
                            // plan.
                            chkSelected.setText("Hide");
                            chkSelected.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    item.selectedToEdit = chkSelected.isChecked();
                                    if (item.selectedToEdit) {
                                        // Floor plans are hidden with their own photo type and
                                        // unhidden with true. Project photos use "P" and false.
                                        deleteSRxPhotosOneByOne(item.photoPo.getId(), item.photoPo.getType());
                                    } else {
                                        unhideProjectPhoto(item.photoPo.getId(), true);
                                    }
                                }
                            });
                            // Whatever visibility the loading branch chose, it is settled here for
                            // the current mode.
                            if (isInPhotoEditMode) {
                                if (item.imageItemType != ImageItemType.FROM_RESOURCE) {
                                    chkSelected.setVisibility(View.VISIBLE);
                                    chkSelected.setChecked(item.selectedToEdit);
                                    imageView.setVisibility(View.VISIBLE);
                                } else {
                                    imageView.setVisibility(View.GONE);
                                }
                            } else {
                                chkSelected.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            }
                            return convertView;
                        }
                    };
                }
                gridViewFloorPlanPhotos.setAdapter(adapterFloorPlans);
                adapterFloorPlans.notifyDataSetChanged();
                gridViewFloorPlanPhotos.setExpanded(true);
                // The upload grid always holds at least the upload-placeholder tile, so the user
                // has something to tap when no floor plans are uploaded.
                if (uploadedFloorPlanImages.size() <= 0) {
                    uploadedFloorPlanImages.clear();
                    uploadedFloorPlanImages.add(new ImageItem(ImageItemType.FROM_RESOURCE,
                            String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                }
                if (adapterUploadFloorPlans == null) {
                    adapterUploadFloorPlans = new SimpleBaseAdapter() {
                        @Override
                        public int getCount() {
                            return uploadedFloorPlanImages.size();
                        }

                        @Override
                        public View getView(int i, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.uploaded_floor_plan_layout, null);
                                Resources resources = Resources.getSystem();
                                float margin_8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, possiblecovertView - 8.0f, resources.getDisplayMetrics());
                                convertView.setLayoutParams(new AbsListView.LayoutParams((int) margin_8, (int) margin_8));
                            }

                            final ImageItem item = uploadedFloorPlanImages.get(i);
                            final ImageView chkSelected = (ImageView) convertView.findViewById(R.id.imageViewSelect);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_photo);
                            if (item.imageItemType == ImageItemType.FROM_RESOURCE) {
                                imageView.setImageResource(Integer.parseInt(item.resource));
                            } else {
                                if (item.photoPo != null && !StringUtil.isNullOrEmpty(item.photoPo.getThumbnailUrl())) {
                                    if (URLUtil.isHttpUrl(item.photoPo.getThumbnailUrl()) || URLUtil.isHttpsUrl(item.photoPo.getThumbnailUrl())) {
                                        String url = item.photoPo.getThumbnailUrl().replaceAll(" ", "%20");
                                        imageLoader.DisplayImage(url, imageView);
                                    } else {
                                        String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + item.photoPo.getThumbnailUrl().replaceAll(" ", "%20");
                                        imageLoader.DisplayImage(url, imageView);
                                    }
                                } else {
                                    String url = item.resource.replaceAll(" ", "%20");
                                    imageLoader.DisplayImage(url, imageView);
                                }

                            }
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (item.imageItemType == ImageItemType.FROM_RESOURCE) {
                                        // Show the picker to upload a floor plan
                                        listingPhotoUpload = false;
                                        PhotoPickerDialog photoPickerDialog = new PhotoPickerDialog(SrxCirclesPostEditListingActivity.this, SrxCirclesPostEditListingActivity.this);
                                        photoPickerDialog.show();
                                    } else {
                                        item.selectedToEdit = !item.selectedToEdit;
                                        // Selection here only changes the tick icon. Nothing is
                                        // sent to the server.
                                        if (item.selectedToEdit && item.imageItemType != ImageItemType.FROM_RESOURCE) {
                                            chkSelected.setImageResource(R.drawable.icon_circle_tick);
                                        } else {
                                            chkSelected.setImageResource(R.drawable.icon_circle_untick);
                                        }
                                    }
                                }
                            });
                            chkSelected.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    item.selectedToEdit = !item.selectedToEdit;
                                    if (item.selectedToEdit && item.imageItemType != ImageItemType.FROM_RESOURCE) {
                                        chkSelected.setImageResource(R.drawable.icon_circle_tick);
                                    } else {
                                        chkSelected.setImageResource(R.drawable.icon_circle_untick);
                                    }
                                }
                            });
                            if (isInPhotoEditMode) {
                                if (item.imageItemType != ImageItemType.FROM_RESOURCE) {
                                    chkSelected.setVisibility(View.VISIBLE);
                                    if (item.selectedToEdit) {
                                        chkSelected.setImageResource(R.drawable.icon_circle_tick);
                                    } else {
                                        chkSelected.setImageResource(R.drawable.icon_circle_untick);
                                    }
                                } else {
                                    chkSelected.setVisibility(View.GONE);
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                chkSelected.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            }
                            return convertView;
                        }
                    };
                }
                gridViewUploadFloorPlansPhotos.setAdapter(adapterUploadFloorPlans);
                adapterUploadFloorPlans.notifyDataSetChanged();
                gridViewUploadFloorPlansPhotos.setExpanded(true);

                //Refresh rest of non-ViewPager views
                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();
            }

            // This builds the floor-to-units map and the floor list. Entries with a null or empty
            // floor are skipped. Units are appended as found, so one unit can appear twice for a
            // floor.
            public void generateFloorPlan() {
                List<String> floor = new ArrayList<>();
                Set<String> listWithDuplicates = new HashSet<>();
                if (availableUnitAndFloor.size() > 0) {
                    for (FloorPlanPhotoPO floorPlanPhotoPO : availableUnitAndFloor) {
                        String floorNo = floorPlanPhotoPO.floorNo;
                        if (!StringUtil.isNullOrEmpty(floorNo)) {
                            floor.add(floorNo);
                            if (unitAndFloorPair.containsKey(floorNo)) {
                                unitAndFloorPair.get(floorNo).add(floorPlanPhotoPO.unitNo);
                            } else {
                                List<String> units = new ArrayList<>();
                                units.add(floorPlanPhotoPO.unitNo);
                                unitAndFloorPair.put(floorNo, units);
                            }
                        }
                    }
                    // Floors go through a HashSet to drop duplicates, so their order in the
                    // spinner does not follow the source list.
                    listWithDuplicates.addAll(floor);
                    // floorList is rebuilt only when there is floor data. If availableUnitAndFloor
                    // is empty, the old contents are kept and the floor-plan edit section is
                    // hidden.
                    floorList.clear();
                    floorList.add("");
                    floorList.addAll(listWithDuplicates);
                    // The floor-plan edit section is shown only in edit mode and only when floor
                    // data exists.
                    if (isInPhotoEditMode) {
                        viewGroupEditFloorPlan.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewGroupEditFloorPlan.setVisibility(View.GONE);
                }
            }

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                return StringUtil.isNullOrEmpty(validateData());
            }

            @Override
            public void afterPageLoaded() {
                // Loading the page and refreshing it do the same work.
                this.refreshPage();
            }
        }

        );
        return

                viewGroup;
    }

    private final List<Feature> featuresSelected = new ArrayList<Feature>();


    private final List<ImageItem> imageItems = new ArrayList<ImageItem>();

    private boolean checkMoreThanOneSelected() {
        int count = 0;
        for (int i = 0; i < imageItems.size(); i++) {
            if (imageItems.get(i).selectedToEdit) {
                count++;
            }

            if (count >= 2) {
                return true;
            }
        }

        return false;
    }


        private View initialPage4() {
        ViewGroup view = (ViewGroup) View.inflate(this, R.layout.srxcirclesposteditlisting_page5, null);

        editTextListingHeader = (EditText) view.findViewById(R.id.editText_listingHeader);

        editTextListingDescriptionConsumers = (EditText) view.findViewById(R.id.editText_listingDescriptionConsumers);

        textViewListingDescriptionConsumersLimit = (TextView) view.findViewById(R.id.textView_listingDescriptionConsumersLimit);

        checkBoxAddSpecialMessageToAgent = (CheckBox) view.findViewById(R.id.checkBox_addSpecialMessageToAgent);

        editTextListingDescriptionAgent = (EditText) view.findViewById(R.id.editText_listingDescriptionAgent);

        textViewListingDescriptionAgentLimit = (TextView) view.findViewById(R.id.textView_listingDescriptionAgentLimit);

        textViewCEAGuideLine = (TextView) view.findViewById(R.id.textView_CEAAcknowledge);

        // Save reference to the handler
        view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void afterPageLoaded() {

                validateAllPreviousePages();

                if (propertyClassification.equals("3")) {
                    textView_stepHeader.setText("Step 4 of 8");
                } else {
                    textView_stepHeader.setText("Step 4 of 7");
                }

                textViewTitle.setText("Update Listing");

                relativeProgressBarLayout.setVisibility(View.VISIBLE);

                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);

                refreshPage();
            }

            @Override
            public void refreshPage() {

                editTextListingHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        String before = editTextListingHeader.getText().toString();

                        try {


                            String afterRemoveEmoji = removeEmoji(before);

                            if (!StringUtil.isNullOrEmpty(afterRemoveEmoji)) {
                                listingHeader = afterRemoveEmoji;
                            }

                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_listingHeader);

                            refreshPage();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }

                });


                textViewCEAGuideLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ceaGuideLines();
                    }
                });


                if (textWatcherListingHeader == null) {
                    textWatcherListingHeader = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {

                            String newString = s.toString();
                            if (newString.length() > 70 && (StringUtil.isNullOrEmpty(listingHeader) || (listingHeader.length() < newString.length()))) {
                                UIUtil.showToast(SrxCirclesPostEditListingActivity.this, getString(R.string.srxCirclesPostEditListing_listingHeaderExceedsMaxChars));
                            }

                            listingHeader = newString;

                            viewsDoNotRefresh.add(R.id.editText_listingHeader);

                            refreshPage();
                        }
                    };
                }
                if (textWatcherListingDescriptionConsumers == null) {
                    textWatcherListingDescriptionConsumers = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            // Check the description for CEA keywords

                            listingDescriptionConsumers = editTextListingDescriptionConsumers.getText().toString();

                            try {
                                listingDescriptionConsumers = removeEmoji(listingDescriptionConsumers);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            ArrayList<String> cea_keywords = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.cea_keywords)));

                            if (!StringUtil.isNullOrEmpty(listingDescriptionConsumers)) {

                                String listingtext = listingDescriptionConsumers.toLowerCase();

                                for (String key : cea_keywords) {

                                    if (listingtext.contains(key)) {

                                        textViewCEAGuideLine.setVisibility(View.VISIBLE);
                                        break;

                                    } else {

                                        textViewCEAGuideLine.setVisibility(View.GONE);

                                    }

                                }

                            }

                            viewsDoNotRefresh.clear();

                            viewsDoNotRefresh.add(R.id.editText_listingDescriptionConsumers);

                            refreshPage();
                        }
                    };
                }

                if (!viewsDoNotRefresh.contains(R.id.editText_listingDescriptionConsumers)) {
                    editTextListingDescriptionConsumers.removeTextChangedListener(textWatcherListingDescriptionConsumers);
                    editTextListingDescriptionConsumers.setText(listingDescriptionConsumers);
                    editTextListingDescriptionConsumers.addTextChangedListener(textWatcherListingDescriptionConsumers);

                    ArrayList<String> cea_keywords = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.cea_keywords)));

                    if (!StringUtil.isNullOrEmpty(listingDescriptionConsumers)) {

                        String listingtext = listingDescriptionConsumers.toLowerCase();

                        for (String key : cea_keywords) {

                            if (listingtext.contains(key)) {

                                textViewCEAGuideLine.setVisibility(View.VISIBLE);

                                break;


                            } else {
                                textViewCEAGuideLine.setVisibility(View.GONE);
                            }

                        }

                    }
                }

                int remainingCharactersConsumer = 4000;


                if (listingDescriptionConsumers != null) {
                    remainingCharactersConsumer = 4000 - listingDescriptionConsumers.length();
                    if (remainingCharactersConsumer < 0) {
                        remainingCharactersConsumer = 0;

                    }

                }

                textViewListingDescriptionConsumersLimit.setText("(" + remainingCharactersConsumer + getString(R.string.srxCirclesPostEditListing_charactersLeft) + ")");


                if (onClickListenerAddSpecialMessageToAgent == null) {
                    onClickListenerAddSpecialMessageToAgent = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isAddSpecialMessageToAgent = checkBoxAddSpecialMessageToAgent.isChecked();
                            if (!isAddSpecialMessageToAgent) {
                                listingDescriptionAgent = "undefined";
                            }

                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_listingDescriptionAgent);

                            refreshPage();
                        }
                    };
                    checkBoxAddSpecialMessageToAgent.setOnClickListener(onClickListenerAddSpecialMessageToAgent);
                }

                checkBoxAddSpecialMessageToAgent.setChecked(isAddSpecialMessageToAgent);

                if (textWatcherListingDescriptionAgent == null) {
                    textWatcherListingDescriptionAgent = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {

                            listingDescriptionAgent = editTextListingDescriptionAgent.getText().toString();

                            try {
                                listingDescriptionAgent = removeEmoji(listingDescriptionAgent);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_listingDescriptionAgent);

                            refreshPage();
                        }
                    };
                }
                editTextListingDescriptionAgent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });

                editTextListingDescriptionAgent.setVisibility(isAddSpecialMessageToAgent ? View.VISIBLE : View.GONE);

                if (!viewsDoNotRefresh.contains(R.id.editText_listingDescriptionAgent)) {
                    editTextListingDescriptionAgent.removeTextChangedListener(textWatcherListingDescriptionAgent);
                    if (!StringUtil.isNullOrEmpty(listingDescriptionAgent)) {
                        editTextListingDescriptionAgent.setText(listingDescriptionAgent);
                    }
                    editTextListingDescriptionAgent.addTextChangedListener(textWatcherListingDescriptionAgent);
                }

                if (!viewsDoNotRefresh.contains(R.id.editText_listingHeader)) {
                    editTextListingHeader.removeTextChangedListener(textWatcherListingHeader);
                    if (!StringUtil.isNullOrEmpty(listingHeader)) {
                        editTextListingHeader.setText(listingHeader);
                    }
                    editTextListingHeader.addTextChangedListener(textWatcherListingHeader);
                }


                int remainingCharactersAgent = 4000;
                if (listingDescriptionAgent != null) {
                    remainingCharactersAgent = 4000 - listingDescriptionAgent.length();
                    if (remainingCharactersAgent < 0) {
                        remainingCharactersAgent = 0;
                    }
                }

                textViewListingDescriptionAgentLimit.setText("(" + remainingCharactersAgent + getString(R.string.srxCirclesPostEditListing_charactersLeft) + ")");
                textViewListingDescriptionAgentLimit.setVisibility(isAddSpecialMessageToAgent ? View.VISIBLE : View.GONE);

                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();

            }

            @Override
            public String validateData() {

                if (listingDescriptionConsumers != null && listingDescriptionConsumers.length() > 4000) {
                    return getString(R.string.srxCirclesPostEditListing_listingDescriptionConsumersExceed);
                }

                if (listingDescriptionAgent != null && listingDescriptionAgent.length() > 4000) {
                    return getString(R.string.srxCirclesPostEditListing_listingDescriptionAgentExceed);


                }

                if (listingHeader != null && listingHeader.length() > 70) {
                    return getString(R.string.srxCirclesPostEditListing_listingHeaderAgentExceed);
                }


                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                return StringUtil.isNullOrEmpty(validateData());
            }


            public String removeEmoji(String source) throws UnsupportedEncodingException {
                String result = source;

                if (!StringUtil.isNullOrEmpty(source)) {
                    String patternemoji = "";
                    byte[] utf8Bytes = source.getBytes("UTF-8");
                    String utf8String = new String(utf8Bytes, "UTF-8");
                    Pattern pattern = Pattern.compile(patternemoji);
                    Matcher matcher = pattern.matcher(utf8String);

                    List<String> namesList = new ArrayList<String>();

                    while (matcher.find()) {
                        namesList.add(matcher.group());
                        result = source.replace(matcher.group(), "");
                    }

                }

                return result;
            }


        });

        return view;
    }


    public void setSwitchCobroke(float alpha) {
        this.imageViewAgentConnect.setAlpha(alpha);
        this.textViewAgentConnect.setAlpha(alpha);
        this.imageViewSRXCircles.setAlpha(alpha);
        this.textViewSRXCircles.setAlpha(alpha);
        this.imageViewEditCirlces.setAlpha(alpha);
        this.textViewEditCircles.setAlpha(alpha);
    }

    public void setPrivateCirclesStatus(boolean isAnalyzeCircles, boolean isABCCircles,
            boolean isXGAnalyzeCircles, boolean isDEFAnalyzeCircles) {

        this.isAnalyzerCirles = isAnalyzeCircles;
        this.isTeamABC = isABCCircles;
        this.isTeamXG = isXGAnalyzeCircles;
        this.isTeamDEF = isDEFAnalyzeCircles;


    }

    private void checkAndshowPopups(int currentpostition) {

        if (currentpostition == 3) {

            if (postListingPopupPage4()) {
                viewPager.setCurrentItem(3, false);


            } else {
                if (!propertyClassification.equals("3")) {
                    viewPager.setCurrentItem(5, true);
                } else {
                    viewPager.setCurrentItem((currentpostition + 1), true);
                }
            }
        }

        if (currentpostition == 5) {
            if (postListingPopupPage5()) {
                viewPager.setCurrentItem(5, false);
            } else {
                viewPager.setCurrentItem(6, true);
            }
        }


        if (currentpostition == 6) {
            if (postListingPopupPage6()) {
                viewPager.setCurrentItem(6, false);
            } else {
                viewPager.setCurrentItem(7, true);
            }
        }

    }

    private boolean postListingPopupPage4() {
        String headerText = editTextListingHeader.getText().toString().trim();
        String discriptionText = editTextListingDescriptionConsumers.getText().toString().trim();

        if (!StringUtil.isNullOrEmpty(headerText) && !StringUtil.isNullOrEmpty(discriptionText)) {
            isFlag = false;
        } else {
            isFlag = true;
            dialogPopUp = UIUtil.getAlertDialogBuilder(this)
                    .setMessage(R.string.srxCirclesPostEditListing_missingHeaderAndDescription)

                    .setPositiveButton(R.string.srxCirclesPostEditListing_yesPlease, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewPager.setCurrentItem(3, false);
                            dialogPopUp.dismiss();

                        }
                    })
                    .setNegativeButton(R.string.srxCirclesPostEditListing_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialogPopUp.dismiss();
                            viewPager.setCurrentItem(5, false);

                        }
                    }).create();
            dialogPopUp.show();
        }


        return isFlag;
    }

    private boolean postListingPopupPage5() {
        if (!chkOtherOptions.isChecked()) {
            if (featuresSelected.size() < 2) {
                isFlag = true;
                dialogPopUp = UIUtil.getAlertDialogBuilder(this)
                        .setMessage(R.string.srxCirclesPostEidtListing_facilitiesFitting)

                        .setPositiveButton(R.string.srxCirclesPostEditListing_yesPlease, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                viewPager.setCurrentItem(5, false);
                                dialogPopUp.dismiss();

                            }
                        })
                        .setNegativeButton(R.string.srxCirclesPostEditListing_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialogPopUp.dismiss();
                                viewPager.setCurrentItem(6, false);

                            }
                        }).create();
                dialogPopUp.show();
            } else {
                isFlag = false;
            }
        } else {
            isFlag = false;
        }


        return isFlag;
    }

    /**
     * Asks the user to add more photos when fewer than four have been added
     *
     * @return a boolean
     *         true -> if the prompt was shown
     *         false -> if not
     */
    private boolean postListingPopupPage6() {
        if (imageItems != null) {
            // The prompt appears only when the list exists and holds fewer than four items. A null
            // list counts as "no prompt".
            if (imageItems.size() < 4) {
                isFlag = true;
                dialogPopUp = UIUtil.getAlertDialogBuilder(this)
                        .setMessage(R.string.srxCirclesPostEditListing_atLeastFourPhoto)
                        .setPositiveButton(R.string.srxCirclesPostEditListing_yesPlease,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Accepting moves the pager to item 6 without animation.
                                        viewPager.setCurrentItem(6, false);
                                        dialogPopUp.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.srxCirclesPostEditListing_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogPopUp.dismiss();
                                // Declining moves the pager to item 7 instead, after the dialog is
                                // closed.
                                viewPager.setCurrentItem(7, false);
                            }
                        })
                        .create();

                dialogPopUp.show();
            } else {
                isFlag = false;
            }
        } else {
            isFlag = false;
        }
        // isFlag is also kept as a field, so it still reflects the last check after this method
        // returns.
        return isFlag;
    }

    /**
     * Handles the sharing listing on Facebook
     */
    private void shareOnFacebook() {
        //Compose the listing URL
        String listingUrl = PackageUtil.getBaseUrl(this) + "/listings/" + listingPropertyId;

        //Append the street name when the listing has one
        if (!StringUtil.isNullOrEmpty(streetName)) {
            listingUrl += "/for";
            if (isSale) {
                listingUrl += "-sale-";
            } else if (isRoomRental) {
                listingUrl += "-rent-";
            }

            //Replace any space in the streetName by '-'
            listingUrl += streetName.trim().replaceAll(" ", "-").toLowerCase();
        }

        //Get the current date & time
        String currentDateTime = DateFormat.getDateTimeInstance().format(new Date());

        String listingTitle = streetName + propertyType + " For ";
        if (isSale) {
            listingTitle += " Sale ";
        } else {
            listingTitle += " Rent ";
        }

        String contentTitle = "View latest information on " + listingTitle;

        //Complete the remaining components of Facebook shareDialog content
        contentTitle += "here. #" + listingPropertyId;
        String contentDescription = listingTitle + "for " + askingPriceConsumers
                + " since " + currentDateTime
                + " Check its X-Value and View Photos on...";

        //Initialise Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Each call builds a new ShareDialog and CallbackManager, replacing the ones from any
        // earlier call.
        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();

        // The dialog opens only when fromType is non-empty and the installed Facebook setup can
        // show link content. Otherwise nothing is shown, but the callback is still registered.
        if (!StringUtil.isNullOrEmpty(fromType)) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setQuote(contentDescription)
                        .setContentUrl(Uri.parse(listingUrl))
                        .build();
                shareDialog.show(linkContent);
            }
        }


        // All three outcomes call createListingShareOnClassified, so the classified share goes
        // ahead whether the Facebook post succeeds, is cancelled or fails.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d("Success", "This is in success");
                        createListingShareOnClassified();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("Cancel", "This is in cancel");
                        createListingShareOnClassified();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d("Error", "This is in error");
                        createListingShareOnClassified();
                    }
                });
    }

    /**
     * Builds the commercial-only page. Widgets are bound to fields here, and all listeners are
     * attached lazily on the first refreshPage.
     */
    private View initialPageCommercialOnly() {
        ViewGroup rootView = (ViewGroup) View.inflate(this, R.layout.srx_commercial_listing_only_step, null);

        editTextElectricitySupply = (EditText) rootView.findViewById(R.id.editText_electricitySupply);
        spinnerElectricitySupply = (Spinner) rootView.findViewById(R.id.spinner_electricitySupply);
        spinnerElectricityPhase = (Spinner) rootView.findViewById(R.id.spinner_electricityPhase);

        editTextCeilingHeight = (EditText) rootView.findViewById(R.id.editText_ceilingHeight);

        editTextFloorLoading = (EditText) rootView.findViewById(R.id.editText_floorLoading);

        editTextNoOfParkingLots = (EditText) rootView.findViewById(R.id.editText_noOfParkingLots);

        editTextParkingFees = (EditText) rootView.findViewById(R.id.editText_parkingFees);

        editTextNoOfPassengerLifts = (EditText) rootView.findViewById(R.id.editText_noOfPassengerLifts);

        editTextNoOfCargoLifts = (EditText) rootView.findViewById(R.id.editText_noOfCargoLifts);

        editTextMaxLiftCapacity = (EditText) rootView.findViewById(R.id.editText_maxLiftCapacity);
        spinnerMaxLiftCapacity = (Spinner) rootView.findViewById(R.id.spinner_maxLiftCapacity);

        spinnerAirConditioning = (Spinner) rootView.findViewById(R.id.spinner_airConditioning);
        spinnerAirConRental = (Spinner) rootView.findViewById(R.id.spinner_airConRental);

        editTextAirConOperatingHr = (EditText) rootView.findViewById(R.id.editText_airConditioningHours);

        viewGroupAirConRental = (ViewGroup) rootView.findViewById(R.id.airConRentalLayout);

        // The handler is stored on the root view under the viewPager_pages id. Code that has the
        // page view can get it back with getTag using that same id.
        rootView.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void afterPageLoaded() {
                // propertyClassification is dereferenced here, so it must be non-null before the
                // page loads.
                validateAllPreviousePages();
                if (propertyClassification.equals("3")) {
                    textView_stepHeader.setText("Step 5 of 8");
                }
                editTextElectricitySupply.requestFocus();
                // The first refresh creates and attaches every watcher and listener and copies the
                // stored values into the widgets.
                refreshPage();
            }

            // Pushes every stored value back into its widget. Text watchers and spinner listeners
            // call this after each change, so it has to be safe to re-enter.
            @Override
            public void refreshPage() {
                if (textWatcherElectricitySupply == null) {
                    textWatcherElectricitySupply = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            electricitySupply = editTextElectricitySupply.getText().toString();
                            // Only the field being typed in is skipped on this refresh. Rewriting
                            // its text while the user types would reset the content and the cursor
                            // under them.
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_electricitySupply);
                            refreshPage();
                        }
                    };
                }
                // Spinner listeners never clear viewsDoNotRefresh. After a spinner change, the
                // last-typed field stays skipped and is not rewritten from its stored value.
                if (!viewsDoNotRefresh.contains(R.id.editText_electricitySupply)) {
                    // setText fires afterTextChanged. Removing the watcher first stops the stored
                    // value from being echoed back and refreshPage from recursing without end.
                    editTextElectricitySupply.removeTextChangedListener(textWatcherElectricitySupply);
                    editTextElectricitySupply.setText(electricitySupply);
                    editTextElectricitySupply.addTextChangedListener(textWatcherElectricitySupply);
                }

                // The listener is created and attached only once, so repeated refreshes don't keep
                // re-registering it.
                if (onItemSelectedListenerElectricitySupply == null) {
                    onItemSelectedListenerElectricitySupply = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes the key array directly. That array must list keys
                            // in the same order as the spinner's displayed entries and be at least
                            // as long.
                            eSupply = getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupplyKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerElectricitySupply.setOnItemSelectedListener(onItemSelectedListenerElectricitySupply);
                }
                // The selection is set to the key just stored, so a refresh started by this
                // spinner asks for the position it already shows.
                spinnerElectricitySupply.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupplyKey)), eSupply));

                if (onItemSelectedListenerElectricityPhase == null) {
                    onItemSelectedListenerElectricityPhase = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Same position-to-key rule as above, here for the electricityPhase
                            // key array.
                            ePhase = getResources().getStringArray(R.array.srxPostCommercialListing_electricityPhaseKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerElectricityPhase.setOnItemSelectedListener(onItemSelectedListenerElectricityPhase);
                }
                spinnerElectricityPhase.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_electricityPhaseKey)), ePhase));

                if (textWatcherCeilingHeight == null) {
                    textWatcherCeilingHeight = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            ceilingHeight = editTextCeilingHeight.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_ceilingHeight);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_ceilingHeight)) {
                    editTextCeilingHeight.removeTextChangedListener(textWatcherCeilingHeight);
                    editTextCeilingHeight.setText(ceilingHeight);
                    editTextCeilingHeight.addTextChangedListener(textWatcherCeilingHeight);
                }

                if (textWatcherFloorLoading == null) {
                    textWatcherFloorLoading = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            floorLoading = editTextFloorLoading.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_floorLoading);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_floorLoading)) {
                    editTextFloorLoading.removeTextChangedListener(textWatcherFloorLoading);
                    editTextFloorLoading.setText(floorLoading);
                    editTextFloorLoading.addTextChangedListener(textWatcherFloorLoading);
                }

                if (textWatcherNoOfParkingLots == null) {
                    textWatcherNoOfParkingLots = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            noOfParkingLots = editTextNoOfParkingLots.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_noOfParkingLots);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_noOfParkingLots)) {
                    editTextNoOfParkingLots.removeTextChangedListener(textWatcherNoOfParkingLots);
                    editTextNoOfParkingLots.setText(noOfParkingLots);
                    editTextNoOfParkingLots.addTextChangedListener(textWatcherNoOfParkingLots);
                }

                if (textWatcherParkingFees == null) {
                    textWatcherParkingFees = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            parkingFees = editTextParkingFees.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_parkingFees);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_parkingFees)) {
                    editTextParkingFees.removeTextChangedListener(textWatcherParkingFees);
                    editTextParkingFees.setText(parkingFees);
                    editTextParkingFees.addTextChangedListener(textWatcherParkingFees);
                }

                if (textWatcherNoOfPassengerLifts == null) {
                    textWatcherNoOfPassengerLifts = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            noOfPassengerLifts = editTextNoOfPassengerLifts.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_noOfPassengerLifts);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_noOfPassengerLifts)) {
                    editTextNoOfPassengerLifts.removeTextChangedListener(textWatcherNoOfPassengerLifts);
                    editTextNoOfPassengerLifts.setText(noOfPassengerLifts);
                    editTextNoOfPassengerLifts.addTextChangedListener(textWatcherNoOfPassengerLifts);
                }

                if (textWatcherNoOfCargoLifts == null) {
                    textWatcherNoOfCargoLifts = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            noOfCargoLifts = editTextNoOfCargoLifts.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_noOfCargoLifts);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_noOfCargoLifts)) {
                    editTextNoOfCargoLifts.removeTextChangedListener(textWatcherNoOfCargoLifts);
                    editTextNoOfCargoLifts.setText(noOfCargoLifts);
                    editTextNoOfCargoLifts.addTextChangedListener(textWatcherNoOfCargoLifts);
                }

                if (textWatcherMaxLiftCapacity == null) {
                    textWatcherMaxLiftCapacity = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            maxLiftCapacity = editTextMaxLiftCapacity.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_maxLiftCapacity);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_maxLiftCapacity)) {
                    editTextMaxLiftCapacity.removeTextChangedListener(textWatcherMaxLiftCapacity);
                    editTextMaxLiftCapacity.setText(maxLiftCapacity);
                    editTextMaxLiftCapacity.addTextChangedListener(textWatcherMaxLiftCapacity);
                }

                if (onItemSelectedListenerMaxLiftCapacity == null) {
                    onItemSelectedListenerMaxLiftCapacity = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The spinner key goes into mLiftCapacity. The typed number stays
                            // separately in maxLiftCapacity.
                            mLiftCapacity = getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacityKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerMaxLiftCapacity.setOnItemSelectedListener(onItemSelectedListenerMaxLiftCapacity);
                }
                spinnerMaxLiftCapacity.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacityKey)), mLiftCapacity));

                if (onItemSelectedListenerAirConditioning == null) {
                    onItemSelectedListenerAirConditioning = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Same position-to-key rule, here for the airConKey array.
                            airConditioning = getResources().getStringArray(R.array.srxPostCommercialListing_airConKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerAirConditioning.setOnItemSelectedListener(onItemSelectedListenerAirConditioning);
                }
                spinnerAirConditioning.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_airConKey)), airConditioning));

                // airConditioning is dereferenced here, so it must hold a key before this refresh
                // runs.
                viewGroupAirConRental.setVisibility((airConditioning.equals("3")) ? View.VISIBLE : View.GONE);
                // This call runs second, so its visibility, based only on isSale, is the one that
                // takes effect.
                viewGroupAirConRental.setVisibility(isSale ? View.GONE : View.VISIBLE);
                // Unlike the other spinners, this selection is applied before the listener is
                // attached. On the first refresh, this setSelection happens with no listener in
                // place yet.
                spinnerAirConRental.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_airConRentelKey)), airConRental));
                if (onItemSelectedListenerAirConRental == null) {
                    onItemSelectedListenerAirConRental = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The key array is read by position, so it must stay in step with the
                            // air-con rental spinner's entries.
                            airConRental = getResources().getStringArray(R.array.srxPostCommercialListing_airConRentelKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerAirConRental.setOnItemSelectedListener(onItemSelectedListenerAirConRental);
                }

                if (textWatcherAirConditioningOperationHr == null) {
                    textWatcherAirConditioningOperationHr = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            airConditioningOperationHr = editTextAirConOperatingHr.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_airConditioningHours);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_airConditioningHours)) {
                    editTextAirConOperatingHr.removeTextChangedListener(textWatcherAirConditioningOperationHr);
                    editTextAirConOperatingHr.setText(airConditioningOperationHr);
                    editTextAirConOperatingHr.addTextChangedListener(textWatcherAirConditioningOperationHr);
                }
            }

            // The next-page arrow is shown when validateData returns null or an empty message.
            @Override
            public boolean showNextPageArrow() {
                String errorMsg = validateData();
                return StringUtil.isNullOrEmpty(errorMsg);
            }

            // Always returns null, so this page never blocks the next-page arrow.
            @Override
            public String validateData() {
                return null;
            }
        });
        return rootView;
    }

    /**
     * Per-page contract: afterPageLoaded runs when the page is shown, refreshPage syncs widgets
     * from the stored fields, and validateData returns an error message or null/empty when the
     * page is acceptable.
     */
    private interface PageDataViewHandler {
        void afterPageLoaded();

        void refreshPage();

        boolean showNextPageArrow();

        String validateData();
    }

    private View initialPage5() {
        ViewGroup viewGroup = (ViewGroup) View.inflate(this, R.layout.srxcirclesposteditlisting_page4, null);

        this.gridViewFeatures = (GridView) viewGroup.findViewById(R.id.gridView_features);
        this.chkOtherOptions = (CheckBox) viewGroup.findViewById(R.id.chkNoOptions);
        this.textViewOtherOptions = (TextView) viewGroup.findViewById(R.id.textViewOptionAbove);

        // The page handler is stored under the viewPager_pages tag key, so whoever reads that tag
        // can reach this page's callbacks.
        viewGroup.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public String validateData() {
                // This page never returns a validation message.
                return null;
            }

            @Override
            public void afterPageLoaded() {
                // Earlier pages are validated before this page's header, list and checkbox are set
                // up.
                validateAllPreviousePages();
                // propertyClassification must be set before this page loads, or equals throws. "3"
                // picks the commercial feature list, the 6-of-8 step header, and hides the
                // other-options box.
                if (propertyClassification.equals("3")) {
                    textView_stepHeader.setText("Step 6 of 8");
                } else {
                    textView_stepHeader.setText("Step 5 of 7");
                }
                textViewTitle.setText("Update Listing");
                relativeProgressBarLayout.setVisibility(View.VISIBLE);
                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);

                // The list is built only when it is empty. Rebuilding it would create new Feature
                // objects and drop every match in featuresSelected.
                if (features.size() <= 0) {
                    if (propertyClassification.equals("3")) {
                        features.clear();
                        features.addAll(generateFeaturesForCommercial());
                    } else {
                        features.clear();
                        features.addAll(generateFeatures());
                    }
                }
                if (propertyClassification.equals("3")) {
                    chkOtherOptions.setVisibility(View.GONE);
                    textViewOtherOptions.setVisibility(View.GONE);
                } else {
                    chkOtherOptions.setVisibility(View.VISIBLE);
                    textViewOtherOptions.setVisibility(View.VISIBLE);
                }
                refreshPage();
            }

            @Override
            public void refreshPage() {
                // The adapter is created and attached once. Later refreshes only notify it of
                // changes.
                if (adapterGridView == null) {
                    adapterGridView = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            // getItem returns null and getItemId returns 0 for every row, so read
                            // row data from features directly.
                            return features == null ? 0 : features.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return null;
                        }

                        @Override
                        public long getItemId(int position) {
                            return 0;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page4_row, null);
                            }

                            final Feature feature = features.get(position);
                            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                            // Title rows hide their checkbox, so headings can never be selected.
                            checkBox.setVisibility(feature.featureViewType == FeatureViewType.TITLE ? View.GONE : View.VISIBLE);
                            // Feature does not override equals, so contains and remove match by
                            // identity. A selection only survives while the same Feature objects
                            // stay in features.
                            checkBox.setChecked(featuresSelected.contains(feature));
                            // Rows are recycled, so every field is set again on each bind. The
                            // listener is OnClickListener rather than a checked-change listener,
                            // so the setChecked above does not count as a user selection.
                            checkBox.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // By the time onClick runs, the box has already toggled, so
                                    // isChecked is the new state. The contains check keeps
                                    // duplicates out of featuresSelected.
                                    if (checkBox.isChecked()) {
                                        if (!featuresSelected.contains(feature)) {
                                            featuresSelected.add(feature);
                                        }
                                    } else {
                                        featuresSelected.remove(feature);
                                    }

                                    // Tint the quality bar: green when complete, orange from 50, red below
                                    int itemQuality = generateListingQuality();
                                    progressBar.setProgress(itemQuality);
                                    if (itemQuality >= 100) {
                                        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                                    } else if (itemQuality <= 99 && itemQuality >= 50) {
                                        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                                    } else {
                                        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                                    }

                                    textViewQuality.setText(itemQuality + "%");
                                }
                            });

                            final TextView textView = (TextView) convertView.findViewById(R.id.textView);
                            textView.setText(feature.label);
                            textView.setTypeface(null, feature.featureViewType == FeatureViewType.OPTION ? Typeface.NORMAL : Typeface.BOLD);
                            // Rows turn grey while the other-options box is checked. That is why
                            // the checked-change listener below calls notifyDataSetChanged.
                            if (chkOtherOptions.isChecked()) {
                                textView.setTextColor(getResources().getColor(R.color.gray_info_detail));
                            } else {
                                textView.setTextColor(getResources().getColor(R.color.black));
                            }
                            return convertView;
                        }
                    };

                    gridViewFeatures.setAdapter(adapterGridView);
                }
                adapterGridView.notifyDataSetChanged();

                if (chkOtherOptions.getVisibility() == View.VISIBLE) {
                    // The box is restored from otherOptions before its listener is replaced. The
                    // listener keeps otherOptions in step with the box. On commercial pages the
                    // box is hidden, so no listener is attached.
                    chkOtherOptions.setChecked(otherOptions);
                    chkOtherOptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            otherOptions = isChecked;
                            // Checking clears every selection and disables the grid. Unchecking
                            // re-enables the grid but does not bring back the cleared selections.
                            if (isChecked) {
                                gridViewFeatures.setEnabled(false);
                                featuresSelected.clear();
                                adapterGridView.notifyDataSetChanged();
                                int itemQuality = generateListingQuality();
                                progressBar.setProgress(itemQuality);
                                textViewQuality.setText(itemQuality + "%");
                                if (itemQuality >= 100) {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                                } else if (itemQuality <= 99 && itemQuality >= 50) {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                                } else {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                                }
                            } else {
                                gridViewFeatures.setEnabled(true);
                                adapterGridView.notifyDataSetChanged();
                                int itemQuality = generateListingQuality();
                                progressBar.setProgress(itemQuality);
                                textViewQuality.setText(itemQuality + "%");
                                if (itemQuality >= 100) {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                                } else if (itemQuality <= 99 && itemQuality >= 50) {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                                } else {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                                }
                            }
                        }
                    });
                }

                // Emptied right before refreshRestViewsExceptViewPager runs.
                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();
            }

            @Override
            public boolean showNextPageArrow() {
                // The arrow shows whenever validateData gives no message, which here is every
                // time.
                return StringUtil.isNullOrEmpty(this.validateData());
            }
        });

        return viewGroup;
    }

    private View initialPage2() {
        // Inflates this step's page, caches its views in fields so the handler and listeners below
        // share them, and stores the handler on the page as a tag under the viewPager_pages id.
        ViewGroup viewGroupPage = (ViewGroup) View.inflate(this, R.layout.srxcirclesposteditlisting_page3, null);

        viewGroupNotLandedUniqueContainer = (ViewGroup) viewGroupPage.findViewById(R.id.viewGroup_notLandedUniqueContainer);
        checkBoxIsUnique = (CheckBox) viewGroupPage.findViewById(R.id.checkBox_isUnique);
        viewGroupFloorUnitContainer = ((ViewGroup) viewGroupPage.findViewById(R.id.viewGroup_unitFloorContainer));
        editTextFloor = (EditText) viewGroupPage.findViewById(R.id.editText_floor);
        editTextUnit = (EditText) viewGroupPage.findViewById(R.id.editText_unit);
        textViewLandedUnique = (TextView) viewGroupPage.findViewById(R.id.textView_landedUnique);

        textViewBedrooms = ((TextView) viewGroupPage.findViewById(R.id.textView_bedrooms));
        spinnerBedrooms = (Spinner) viewGroupPage.findViewById(R.id.spinner_bedrooms);
        viewGroupLandArea = ((ViewGroup) viewGroupPage.findViewById(R.id.viewGroup_landArea));
        textViewLandArea = (TextView) viewGroupPage.findViewById(R.id.textView_landArea);
        editTextLandArea = (EditText) viewGroupPage.findViewById(R.id.editText_landArea);
        textViewBuiltArea = (TextView) viewGroupPage.findViewById(R.id.textView_builtArea);
        editTextBuiltArea = (EditText) viewGroupPage.findViewById(R.id.editText_builtArea);
        linearLayoutBedrooms = (LinearLayout) viewGroupPage.findViewById(R.id.layoutBedrooms);
        viewGroupCommercialArea = (ViewGroup) viewGroupPage.findViewById(R.id.commercial_floorAreaLayout);
        viewGroupBuiltArea = (ViewGroup) viewGroupPage.findViewById(R.id.builtAreaLayout);
        editTextFloorArea = (EditText) viewGroupPage.findViewById(R.id.editText_floorArea);

        // The handler is read back from the page view through this tag, so the key must match
        // wherever the tag is looked up.
        viewGroupPage.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public String validateData() {

                boolean isLanded = isLandedByPropertyType();
                // Checks run in order and only the first failure is reported. Floor and unit are
                // required only for non-landed listings marked unique.
                if (!isLanded && isUnique && StringUtil.isNullOrEmpty(floor)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyFloor);
                } else if (!isLanded && isUnique && StringUtil.isNullOrEmpty(unit)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyUnit);
                } else if ((StringUtil.isNullOrEmpty(bedrooms) || bedrooms.equals("0")) && (StringUtil.isNullOrEmpty(propertyClassification) || !propertyClassification.equals("3"))) {
                    return getString(R.string.srxCirclesPostEditListing_emptyBedrooms);

                } else if (!isLandSizeCompulsory() && !propertyClassification.equals("3") && (StringUtil.isNullOrEmpty(builtAreaSqft) || builtAreaSqft.equals("0"))) {
                    return getString(R.string.srxCirclesPostEditListing_emptyBuiltArea);

                } else if (isLandedRent && (StringUtil.isNullOrEmpty(builtAreaSqft) || builtAreaSqft.equals("0"))) {
                    return getString(R.string.srxCirclesPostEditListing_emptyBuiltArea);

                } else if (isLandSizeCompulsory() && (StringUtil.isNullOrEmpty(landAreaSqft) || landAreaSqft.equals("0"))) {
                    return getString(R.string.srxCirclesPostEditListing_emptyLandArea);

                } else if ((propertyClassification.equals("3")) && (StringUtil.isNullOrEmpty(floorAreaSqft) || floorAreaSqft.equals("0"))) {
                    return "Please input the floor area";
                }
                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                // The next arrow shows only when validateData returns no message.
                return StringUtil.isNullOrEmpty(validateData());
            }


            @Override
            public void afterPageLoaded() {
                validateAllPreviousePages();

                boolean isLanded = isLandedByPropertyType();

                // The adapter must be set before refreshPage, because the selection there indexes
                // into the key array that matches this adapter. Landed and commercial types use
                // the list without studio.
                if (CommonUtil.isLanded(Integer.parseInt(propertyType)) || CommonUtil.isCommercial(Integer.parseInt(propertyType))) {
                    ArrayAdapter adapter = new ArrayAdapter(SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bedroomWithoutStudioValue));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerBedrooms.setAdapter(adapter);
                } else {
                    ArrayAdapter adapter = new ArrayAdapter(SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bedroomListingValue));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerBedrooms.setAdapter(adapter);
                }

                refreshPage();

                // This runs after refreshPage, so the isUnique default for print classifieds
                // reaches the checkbox only on the next refresh.
                if (goingNext && !StringUtil.isNullOrEmpty(fromType)) {

                    if (fromType.equals("update")) {
                        getSizeofAddress();

                    } else if (fromType.equals("draft")) {
                        getSizeofAddress();

                    } else if (fromType.equals("createPrintClassifieds")) {
                        isUnique = !isLanded;
                    }
                }
            }

            @Override
            public void refreshPage() {
                if (propertyClassification.equals("3")) {
                    // Classification "3" adds one step to the flow, so the total shown is 8
                    // instead of 7.
                    textView_stepHeader.setText("Step 2 of 8");
                } else {
                    textView_stepHeader.setText("Step 2 of 7");
                }

                textViewTitle.setText("Update Listing");
                imageViewBack.setVisibility(View.VISIBLE);
                relativeProgressBarLayout.setVisibility(View.VISIBLE);

                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);

                // These setters replace any previous listener, so calling them on every refresh
                // does not stack them. Finishing the unit field triggers a size lookup for the
                // address.
                editTextUnit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                            getSizeofAddress();
                        }
                        return false;
                    }
                });

                editTextUnit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            getSizeofAddress();
                        }
                    }
                });

                // This assigns the activity field, not a local, and the lines below read the new
                // value.
                isLanded = isLandedByPropertyType();

                if (propertyClassification.equals("3")) {
                    viewGroupCommercialArea.setVisibility(View.VISIBLE);
                    viewGroupBuiltArea.setVisibility(View.GONE);
                } else {
                    viewGroupBuiltArea.setVisibility(View.VISIBLE);
                    viewGroupCommercialArea.setVisibility(View.GONE);
                }

                viewGroupNotLandedUniqueContainer.setVisibility(isLanded ? View.GONE : View.VISIBLE);

                // Listeners and watchers are created once and kept in fields. Later refreshes then
                // reuse the same instance instead of building a new one.
                if (onClickListenerIsUnique == null) {
                    onClickListenerIsUnique = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            isUnique = checkBoxIsUnique.isChecked();

                            // Unticking unique clears floor and unit, so validation and saved data
                            // don't keep values for fields the user turned off.
                            if (!isUnique) {
                                floor = null;
                                unit = null;
                            }

                            isDisplayUnitNoPrivateCircles = generateIsDisplayUnitNoPrivateCircles();

                            refreshPage();
                        }
                    };

                    checkBoxIsUnique.setOnClickListener(onClickListenerIsUnique);
                }

                checkBoxIsUnique.setChecked(isUnique);


                viewGroupFloorUnitContainer.setEnabled(isUnique);

                if (textWatcherFloor == null) {
                    textWatcherFloor = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                            floor = editTextFloor.getText().toString();
                            // Recording its own field id keeps the refresh from rewriting the text
                            // being typed into. That rewrite would move the cursor and fire this
                            // watcher again.
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_floor);
                            refreshPage();
                        }
                    };
                }

                if (!viewsDoNotRefresh.contains(R.id.editText_floor)) {
                    // The watcher is detached around setText, so that writing the stored value
                    // does not count as a user edit and start another refresh.
                    editTextFloor.removeTextChangedListener(textWatcherFloor);
                    editTextFloor.setText(floor);
                    editTextFloor.addTextChangedListener(textWatcherFloor);
                }

                if (textWatcherUnit == null) {
                    textWatcherUnit = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                            unit = editTextUnit.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_unit);
                            refreshPage();
                        }
                    };
                }

                if (!viewsDoNotRefresh.contains(R.id.editText_unit)) {
                    editTextUnit.removeTextChangedListener(textWatcherUnit);
                    editTextUnit.setText(unit);
                    editTextUnit.addTextChangedListener(textWatcherUnit);
                }

                textViewLandedUnique.setVisibility(isLanded ? View.VISIBLE : View.GONE);

                if (StringUtil.isNullOrEmpty(propertyClassification) || !propertyClassification.equals("3")) {
                    textViewBedrooms.setText(R.string.srxCirclesPostEditListing_bedroomsStar);
                    linearLayoutBedrooms.setVisibility(View.VISIBLE);
                } else {
                    textViewBedrooms.setText(R.string.bedrooms);
                    linearLayoutBedrooms.setVisibility(View.GONE);
                }

                if (onItemSelectedListenerBedrooms == null) {
                    onItemSelectedListenerBedrooms = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            if (CommonUtil.isLanded(Integer.parseInt(propertyType)) || CommonUtil.isCommercial(Integer.parseInt(propertyType))) {
                                // The key arrays must line up by position with the value arrays
                                // used by the adapters in afterPageLoaded.
                                bedrooms = getResources().getStringArray(R.array.bedroomWithoudStidoKey)[position];
                            } else {
                                bedrooms = getResources().getStringArray(R.array.bedroomListingKey)[position];
                            }

                            // Focus moves on to the next area field that is actually visible.
                            if (viewGroupLandArea.getVisibility() == View.VISIBLE) {
                                editTextLandArea.requestFocus();
                            } else {
                                editTextBuiltArea.requestFocus();
                            }
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    };
                    spinnerBedrooms.setOnItemSelectedListener(onItemSelectedListenerBedrooms);
                }
                // Any exception here, such as NumberFormatException from a non-numeric
                // propertyType, leaves the spinner on its current selection.
                try {
                    if (CommonUtil.isLanded(Integer.parseInt(propertyType)) || CommonUtil.isCommercial(Integer.parseInt(propertyType))) {
                        spinnerBedrooms.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.bedroomWithoudStidoKey)), bedrooms));
                    } else {
                        spinnerBedrooms.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.bedroomListingKey)), bedrooms));
                    }
                } catch (Exception e) {
                }
                viewGroupLandArea.setVisibility(isLandedByPropertyType() ? View.VISIBLE : View.GONE);

                // This local shadows the unit field (the unit number), which is not changed here.
                String unit = isHdbByPropertyClassification() ? getString(R.string.sqm) : getString(R.string.sqft);
                // The star marks land area as required only when land size is compulsory.
                String text = getString(R.string.landArea) + "(" + unit + ")" + (isLandSizeCompulsory() ? "*" : "");
                textViewLandArea.setText(text);

                if (textWatcherLandArea == null) {
                    textWatcherLandArea = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Both units are kept in step, because validation reads only the sqft
                            // value while HDB listings are typed in sqm. DecimalFormat("###")
                            // rounds to a whole number, so 1076.39 is stored as "1076". The text
                            // must parse as a number, or parseDouble throws NumberFormatException.
                            if (isHdbByPropertyClassification()) {
                                landAreaSqm = editTextLandArea.getText().toString();
                                if (StringUtil.isNullOrEmpty(landAreaSqm)) {
                                    landAreaSqft = "";
                                } else {
                                    landAreaSqft = new DecimalFormat("###").format(StringUtil.sqmToSqft(Double.parseDouble(landAreaSqm)));
                                }
                            } else {
                                landAreaSqft = editTextLandArea.getText().toString();
                                if (StringUtil.isNullOrEmpty(landAreaSqft)) {
                                    landAreaSqm = "";
                                } else {
                                    landAreaSqm = new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(landAreaSqft)));
                                }
                            }
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_landArea);
                            refreshPage();
                        }
                    };
                }

                if (!viewsDoNotRefresh.contains(R.id.editText_landArea)) {
                    editTextLandArea.removeTextChangedListener(textWatcherLandArea);
                    editTextLandArea.setText(isHdbByPropertyClassification() ? landAreaSqm : landAreaSqft);
                    editTextLandArea.addTextChangedListener(textWatcherLandArea);
                }

                unit = isHdbByPropertyClassification() ? getString(R.string.sqm) : getString(R.string.sqft);
                // For a landed rental, built area is always starred and isLandedRent turns on its
                // check in validateData. Otherwise the star shows only when land size is not
                // compulsory, and room rentals label the field as bedroom area.
                if (isLanded && !isSale && !isRoomRental) { // landed rent
                    text = getString(R.string.builtArea) + "(" + unit + ") *";
                    isLandedRent = true;
                } else {
                    text = (isSale || !isRoomRental ? getString(R.string.builtArea) : getString(R.string.bedroomArea)) + "(" + unit + ")" + (isLandSizeCompulsory() ? "" : "*");
                    isLandedRent = false;
                }

                textViewBuiltArea.setText(text);
                // Landed listings repeat the size lookup on every refresh.
                if (isLanded) {
                    getSizeofAddress();
                }

                if (textWatcherFloorArea == null) {
                    textWatcherFloorArea = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {

                            // For classification "3" the floor area is the same value as
                            // builtAreaSqft. This watcher does not refresh the page.
                            floorAreaSqft = editTextFloorArea.getText().toString();
                            builtAreaSqft = floorAreaSqft;
                        }
                    };
                }

                // Floor area is reloaded from builtAreaSqft on every refresh.
                floorAreaSqft = builtAreaSqft;
                editTextFloorArea.setText(builtAreaSqft);
                editTextFloorArea.addTextChangedListener(textWatcherFloorArea);

                if (textWatcherBuiltArea == null) {
                    textWatcherBuiltArea = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {

                            if (isHdbByPropertyClassification()) {
                                builtAreaSqm = editTextBuiltArea.getText().toString();
                                if (StringUtil.isNullOrEmpty(builtAreaSqm)) {
                                    builtAreaSqft = "";
                                } else {
                                    builtAreaSqft = new DecimalFormat("###").format(StringUtil.sqmToSqft(Double.parseDouble(builtAreaSqm)));
                                }
                            } else {
                                builtAreaSqft = editTextBuiltArea.getText().toString();
                                if (StringUtil.isNullOrEmpty(builtAreaSqft)) {
                                    builtAreaSqm = "";
                                } else {
                                    builtAreaSqm = new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(builtAreaSqft)));
                                }
                            }
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_builtArea);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_builtArea)) {
                    editTextBuiltArea.removeTextChangedListener(textWatcherBuiltArea);
                    editTextBuiltArea.setText(isHdbByPropertyClassification() ? builtAreaSqm : builtAreaSqft);
                    editTextBuiltArea.addTextChangedListener(textWatcherBuiltArea);
                }

                // Cleared after each pass, so the next refresh triggered from elsewhere rewrites
                // every field again.
                viewsDoNotRefresh.clear();

                refreshRestViewsExceptViewPager();
            }
        });

        return viewGroupPage;
    }

    /**
     * This is the callback for a server JSON response. Implementations may throw, and the
     * exception goes back to the code that runs the request task.
     */
    public interface ServerCallResponseInterface{
        public void handleServerResponse(JSONObject jsonResponse) throws Exception;
    }

    /**
     * This builds the asking-price and detail page from the page2 layout. The page's behaviour is
     * attached as a PageDataViewHandler tag under R.id.viewPager_pages.
     */
    private View initialPage3() {
        ViewGroup layout = (ViewGroup) View.inflate(this, R.layout.srxcirclesposteditlisting_page2, null);

        viewGroupRentContainer = (ViewGroup)layout.findViewById(R.id.viewGroup_rentContainer);
        viewGroupSaleContainer = (ViewGroup)layout.findViewById(R.id.viewGroup_saleContainer);

        furnishedLayout = (LinearLayout)layout.findViewById(R.id.furnishedLayout);
        floorLocationLayout =(LinearLayout) layout.findViewById(R.id.floorLocationLayout);
        bathroomsLayout = (LinearLayout)layout.findViewById(R.id.noOfBathRoomsLayout);

        viewGroupAskingPriceConsumersOthers = (ViewGroup)layout.findViewById(R.id.viewGroup_askingPriceConsumersOthers);


        viewGroupCondition = (ViewGroup)layout.findViewById(R.id.conditionLayout);
        viewGroupOwnerType = (ViewGroup)layout.findViewById(R.id.ownerTypeLayout);

        viewGroupRoomRentalFieldsContainer = (ViewGroup)layout.findViewById(R.id.viewGroup_roomRentalFieldsContainer);

        buttonIsTakeOver = (Button)layout.findViewById(R.id.button_isTakeOver);
        viewGroupTakeOverAmount = (ViewGroup)layout.findViewById(R.id.viewGroup_takeOverAmount);
        editTextTakeOverAmount = (EditText)layout.findViewById(R.id.editText_takeOverAmount);

        buttonIsRoomRental = (Button)layout.findViewById(R.id.button_isRoomRental);
        textViewRoomRentalOrSublet = (TextView)layout.findViewById(R.id.textViewRoomRentalOrSublet);
        buttonShowXValueInSearch = (Button)layout.findViewById(R.id.button_showXvalueInSearch);
        buttonShowXValuation = (Button)layout.findViewById(R.id.button_showXvaluation);

        buttonRoomType = (Button)layout.findViewById(R.id.button_roomType);
        editTextAvailableFrom = (EditText)layout.findViewById(R.id.editText_availableFrom);

        spinnerLeaseTerm = (Spinner)layout.findViewById(R.id.spinner_leaseTerm);
        editTextUtilitiesCost =(CurrencyEditText) layout.findViewById(R.id.editText_utilitiesCost);

        buttonTenancyStatus = (Button) viewGroupSaleContainer.findViewById(R.id.button_tenancyStatus);
        viewGroupTenantedAmount = (ViewGroup)layout.findViewById(R.id.viewGroup_tenantedAmount);
        editTextTenantedAmount = (CurrencyEditText)layout.findViewById(R.id.editText_tenantedAmount);
        editTextAskingPriceConsumers =(CurrencyEditText) layout.findViewById(R.id.editText_askingPriceConsumers);

        spinnerAskingPriceConsumers = (Spinner)layout.findViewById(R.id.spinner_askingPriceConsumers);
        editTextAskingPriceConsumersOthers =(EditText) layout.findViewById(R.id.editText_askingPriceConsumersOthers);
        textXValue = (TextView) layout.findViewById(R.id.textXValue);
        xValueLayout = (LinearLayout) layout.findViewById(R.id.xvalueLayout);
        textXValuation = (TextView) layout.findViewById(R.id.textXValuation);
        xvaluationLayout = (LinearLayout) layout.findViewById(R.id.xvaluationLayout);

        // The detail sections start hidden and appear once an asking price exists.
        furnishedLayout.setVisibility(View.GONE);
        floorLocationLayout.setVisibility(View.GONE);
        bathroomsLayout.setVisibility(View.GONE);
        viewGroupCondition.setVisibility(View.GONE);
        viewGroupOwnerType.setVisibility(View.GONE);
        spinnerFurnished = (Spinner)layout.findViewById(R.id.spinner_furnished);
        spinnerFloorLocation = (Spinner)layout.findViewById(R.id.spinner_floorLocation);
        spinnerNoOfBathrooms = (Spinner)layout.findViewById(R.id.spinner_noOfBathrooms);
        spinnerOwnerType = (Spinner)layout.findViewById(R.id.spinner_ownerType);
        spinnerCondition = (Spinner)layout.findViewById(R.id.spinner_condition);

        textViewBathRooms = (TextView)layout.findViewById(R.id.textViewNoOfBathroom);

        textViewEligibleRaces = (TextView) layout.findViewById(R.id.textViewEligibleRaces);
        spinnerRace = (Spinner) layout.findViewById(R.id.spinner_Seller_Race);
        spinnerCitizen = (Spinner) layout.findViewById(R.id.spinner_Seller_Citizenship);
        raceLayout = (LinearLayout)layout.findViewById(R.id.sellerRaceLayout);
        citizenLayout = (LinearLayout)layout.findViewById(R.id.sellerCitizenLayout);

        // The key arrays are read once and captured by the listeners below.
        final String [] citizenKeys = getResources().getStringArray(R.array.citizenshipKeys2);
        final String[] raceKeys = getResources().getStringArray(R.array.ethnickey);



        layout.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            @Override
            public void afterPageLoaded() {
                validateAllPreviousePages();


                // Classification "3" has one extra step in the flow, so the step total shown
                // differs.
                if(propertyClassification.equals("3"))
                {
                    textView_stepHeader.setText("Step 3 of 8");
                }
                else
                {
                    textView_stepHeader.setText("Step 3 of 7");
                }

                textViewTitle.setText("Update Listing");

                relativeProgressBarLayout.setVisibility(View.VISIBLE);
                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);

                refreshPage();

                // propertyType must hold an integer string here, or Integer.parseInt throws. The
                // eligibility text is replaced only when the response has a non-null "success" and
                // an "eligibility" entry.
                if(CommonUtil.isHDB(Integer.parseInt(propertyType)))
                {
                    getHdbEipEligibility(new SrxCirclesPostEditListingActivity.ServerCallResponseInterface() {
                        @Override
                        public void handleServerResponse(JSONObject jsonResponse) throws Exception {
                            if (jsonResponse.has("success")
                                    && !jsonResponse.isNull("success")
                                    && jsonResponse.has("eligibility")
                                    ) {
                                // org.json's getJSONObject and getJSONArray throw on a missing
                                // key. An "eligibility" without "sellerBuyerEligibility" therefore
                                // ends the handler with an exception instead of reaching the
                                // no-data text.
                                JSONObject jsonEligibilityobj = jsonResponse.getJSONObject("eligibility");

                                if (jsonEligibilityobj != null) {
                                    jsonSPRQuotaArray = jsonEligibilityobj.getJSONArray("sellerBuyerEligibility");
                                    if (jsonSPRQuotaArray != null) {
                                        String text ="Based on the HDB Ethnic Integration Policy and SPR Quota for <b><font color='#6097F9'>"+blockHouse +" "+ streetName + "</font></b>, these are the set of buyers who are eligible.";


                                        textViewEligibleRaces.setText(Html.fromHtml(text));
                                    }
                                    else
                                    {
                                        textViewEligibleRaces.setText(getString(R.string.srxCirclesPostEditListing_hdb_epi_no_data));
                                    }
                                }
                            }
                        }
                    });
                }

                // The X value is fetched only when the page is reached by moving forward, and
                // never for classification "3". It also needs either the built area or the default
                // size to be set.
                if(goingNext)
                {
                    if(!StringUtil.isNullOrEmpty(builtAreaSqm) && !propertyClassification.equals("3"))
                    {
                        getXValueForShow();
                    }
                    else
                    {
                        if(!StringUtil.isNullOrEmpty(defaultSize) && !propertyClassification.equals("3"))
                        {
                            getXValueForShow();
                        }
                    }
                }
            }

            @Override
            public void refreshPage() {
                imageViewBack.setVisibility(View.VISIBLE);

                // The X value row is hidden while there is no value to show.
                if(StringUtil.isNullOrEmpty(xValueString))
                {
                    xValueLayout.setVisibility(View.GONE);
                }
                else
                {
                    xValueLayout.setVisibility(View.VISIBLE);
                }

                if(CommonUtil.isHDB(Integer.parseInt(propertyType))) {
                    citizenLayout.setVisibility(View.GONE);
                    raceLayout.setVisibility(View.GONE);
                    textViewEligibleRaces.setVisibility(View.GONE);
                }
                else {
                    citizenLayout.setVisibility(View.GONE);
                    raceLayout.setVisibility(View.GONE);
                    textViewEligibleRaces.setVisibility(View.GONE);
                }

                textViewEligibleRaces.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (jsonSPRQuotaArray == null)
                            return;
                        // The profile is joined as text, not added: race key "1" with citizenship
                        // position 2 gives "12", which parses to 12. Only profiles of 11 or more
                        // open the dialog, so race "1" with position 0 gives 10 and nothing opens.
                        String buyersProfile = selectedRace + selectedCitizenLocalKey;
                        if (!StringUtil.isNullOrEmpty(buyersProfile) && Integer.parseInt(buyersProfile) >= 11) {
                            showEipEligibility(buyersProfile);
                        }
                    }
                });

                // Listeners are created once and kept in fields, so repeated refreshes reuse them
                // instead of attaching new ones.
                if(onItemSelectedListenerRace == null)
                {
                    onItemSelectedListenerRace = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // raceKeys must line up with the spinner entries, because the position
                            // is used directly as an index.
                            selectedRace = raceKeys[position];
                            if(!StringUtil.isNullOrEmpty(selectedRace) && !StringUtil.isNullOrEmpty(selectedCitizen) && !StringUtil.isNullOrEmpty(selectedCitizenLocalKey) && !selectedCitizenLocalKey.equals("0"))
                            {
                                textViewEligibleRaces.setVisibility(View.GONE);

                                if (jsonSPRQuotaArray == null) {
                                    textViewEligibleRaces.setText(getString(R.string.srxCirclesPostEditListing_hdb_epi_no_data));
                                }
                            }
                            else
                            {
                                textViewEligibleRaces.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };

                    spinnerRace.setOnItemSelectedListener(onItemSelectedListenerRace);

                }



                if(onItemSelectedListenerCitizenship == null)
                {
                    onItemSelectedListenerCitizenship = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // The local key is the spinner position as text. The check below
                            // treats position 0 as no citizenship chosen.
                            selectedCitizen = citizenKeys[position];

                            selectedCitizenLocalKey = String.valueOf(position);
                            if(!StringUtil.isNullOrEmpty(selectedRace) && !StringUtil.isNullOrEmpty(selectedCitizen)&& !StringUtil.isNullOrEmpty(selectedCitizenLocalKey) && !selectedCitizenLocalKey.equals("0"))
                            {
                                textViewEligibleRaces.setVisibility(View.GONE);

                                if (jsonSPRQuotaArray == null) {
                                    textViewEligibleRaces.setText(getString(R.string.srxCirclesPostEditListing_hdb_epi_no_data));
                                }
                            }
                            else
                            {
                                textViewEligibleRaces.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };


                    spinnerCitizen.setOnItemSelectedListener(onItemSelectedListenerCitizenship);

                }

                // This restores the spinner from the stored key. If a key appeared more than once,
                // the last match would win. With no match, the spinner is left as it is.
                if(!StringUtil.isNullOrEmpty(selectedRace)) {
                    for(int p = 0; p<raceKeys.length; p++) {
                        if(raceKeys[p].equals(selectedRace)) {
                            spinnerRace.setSelection(p);
                        }
                    }
                }

                if(!StringUtil.isNullOrEmpty(selectedCitizen)) {
                    for(int p = 0; p<citizenKeys.length; p++) {
                        if(citizenKeys[p].equals(selectedCitizen)) {
                            spinnerCitizen.setSelection(p);
                        }
                    }
                }

                String text ="Based on the HDB Ethnic Integration Policy and SPR Quota for <b><font color='#6097F9'>"+blockHouse +" "+  streetName + "</font></b>, these are the set of buyers who are eligible.";

                textViewEligibleRaces.setText(Html.fromHtml(text));
                if(!StringUtil.isNullOrEmpty(selectedRace) && !StringUtil.isNullOrEmpty(selectedCitizen))
                {
                    textViewEligibleRaces.setVisibility(View.GONE);
                }
                else
                {
                    textViewEligibleRaces.setVisibility(View.GONE);
                }

                //Furnished
                if(onItemSelectedListenerFurnished == null) {
                    onItemSelectedListenerFurnished = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            furnished = getResources().getStringArray(R.array.srxCirclesPostEditListing_furnishedKey)[position];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerFurnished.setOnItemSelectedListener(onItemSelectedListenerFurnished);
                }
                spinnerFurnished.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_furnishedKey)), furnished));

                if(onItemSelectedListenerOwnerType == null) {
                    onItemSelectedListenerOwnerType = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // An owner type or condition change refreshes the whole page, and
                            // refreshPage then sets the same position back on these spinners.
                            ownerType = getResources().getStringArray(R.array.srxPostCommercialListing_ownerTypeKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerOwnerType.setOnItemSelectedListener(onItemSelectedListenerOwnerType);
                }
                spinnerOwnerType.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_ownerTypeKey)), ownerType));


                if(onItemSelectedListenerCondition == null) {
                    onItemSelectedListenerCondition = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            condition = getResources().getStringArray(R.array.srxPostCommercialListing_conditionKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerCondition.setOnItemSelectedListener(onItemSelectedListenerCondition);
                }
                spinnerCondition.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_conditionKey)), condition));

                if(onItemSelectedListenerFloorLocation == null) {
                    onItemSelectedListenerFloorLocation = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            floorLocation = getResources().getStringArray(R.array.srxCirclesPostEditListing_floorLocationKey)[position];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerFloorLocation.setOnItemSelectedListener(onItemSelectedListenerFloorLocation);
                }
                spinnerFloorLocation.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_floorLocationKey)), floorLocation));

                if(onItemSelectedListenerNoOfBathrooms == null) {
                    onItemSelectedListenerNoOfBathrooms = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            noOfBathrooms = getResources().getStringArray(R.array.srxCirclesPostEditListing_noOfBathroomsKey)[position];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerNoOfBathrooms.setOnItemSelectedListener(onItemSelectedListenerNoOfBathrooms);
                }
                spinnerNoOfBathrooms.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_noOfBathroomsKey)), noOfBathrooms));

                viewGroupRentContainer.setVisibility(isSale? View.GONE: View.VISIBLE);

                if(onClickListenerIsTakeOver == null) {
                    onClickListenerIsTakeOver = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Switching take-over off discards the amount, so no old amount is
                            // kept once the option is cleared.
                            isTakeOver = !isTakeOver;
                            if(!isTakeOver)
                                takeOverAmount = null;
                            refreshPage();
                        }
                    };
                    buttonIsTakeOver.setOnClickListener(onClickListenerIsTakeOver);
                }
                buttonIsTakeOver.setText(isTakeOver? getString(R.string.srxCirclesPostEditListing_takeOver): getString(R.string.srxCirclesPostEditListing_notTakeOver));
                viewGroupTakeOverAmount.setVisibility(isTakeOver? View.VISIBLE: View.GONE);

                if(textWatcherTakeOverAmount == null) {
                    textWatcherTakeOverAmount = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The take-over amount is kept as raw text, while the currency fields
                            // store getNumberString.
                            takeOverAmount = editTextTakeOverAmount.getText().toString();
                            // The id list tells refreshPage which field the user is typing in, and
                            // refreshPage then skips rewriting that field so its text and cursor
                            // are not reset mid-edit. Clearing first drops ids left behind by any
                            // other field.
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_takeOverAmount);
                            refreshPage();
                        }
                    };
                }
                // The watcher is detached around setText so this write does not fire
                // afterTextChanged. That callback would call refreshPage again and loop.
                if(!viewsDoNotRefresh.contains(R.id.editText_takeOverAmount)) {
                    editTextTakeOverAmount.removeTextChangedListener(textWatcherTakeOverAmount);
                    editTextTakeOverAmount.setText(takeOverAmount);
                    editTextTakeOverAmount.addTextChangedListener(textWatcherTakeOverAmount);
                }

                if(onClickListenerIsRoomRental == null) {
                    onClickListenerIsRoomRental = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For commercial types the toggle only relabels the button. Room type
                            // is left alone and the page is not refreshed, because the room-rental
                            // fields stay hidden for commercial listings.
                            if(CommonUtil.isCommercial(Integer.parseInt(propertyType))) {
                                isRoomRental = !isRoomRental;
                                buttonIsRoomRental.setText(isRoomRental ? getString(R.string.yes) : getString(R.string.no));

                            }
                            else {
                                isRoomRental = !isRoomRental;
                                roomType = generateRoomType();
                                refreshPage();
                            }
                        }
                    };
                    buttonIsRoomRental.setOnClickListener(onClickListenerIsRoomRental);
                }

                // Commercial listings label this toggle "Sublet" and never show the room-rental
                // fields. Other types show those fields only for a rental with room rental
                // switched on.
                if(CommonUtil.isCommercial(Integer.parseInt(propertyType))) {
                    textViewRoomRentalOrSublet.setText("Sublet");
                    buttonIsRoomRental.setText(isRoomRental ? getString(R.string.yes) : getString(R.string.no));
                    viewGroupRoomRentalFieldsContainer.setVisibility(View.GONE);
                } else {
                    textViewRoomRentalOrSublet.setText("Room Rental");
                    buttonIsRoomRental.setText(isRoomRental ? getString(R.string.yes) : getString(R.string.no));
                    viewGroupRoomRentalFieldsContainer.setVisibility(isSale || !isRoomRental ? View.GONE : View.VISIBLE);
                }

                if(onClickListenerShowXValueInSearch == null) {
                    onClickListenerShowXValueInSearch = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isXvalueShow = !isXvalueShow;

                            buttonShowXValueInSearch.setText(isXvalueShow ? getString(R.string.yes) : getString(R.string.no));
                        }
                    };
                    buttonShowXValueInSearch.setOnClickListener(onClickListenerShowXValueInSearch);
                }
                buttonShowXValueInSearch.setText(isXvalueShow ? getString(R.string.yes) : getString(R.string.no));


                //XLISTING
                if(listingPoSource != null && listingPoSource.xListingInd) {
                    // Every refresh resets the display flag from the listing source before the
                    // button label is set.
                    isXvaluationShow = listingPoSource.xListingValueDisplayInd;
                    xvaluationLayout.setVisibility(View.VISIBLE);
                    // The stored value is a decimal string and is rounded to a whole number before
                    // formatting. For example, "1234567.5" becomes 1234568, because Math.round
                    // rounds halves up. A non-numeric value makes parseDouble throw.
                    String xListingValue = formatter.format(Math.round(Double.parseDouble(listingPoSource.getxListingValue())));
                    textXValuation.setText(xListingValue);

                    if(onClickListenerShowXValuation == null) {
                        onClickListenerShowXValuation = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isXvaluationShow = !isXvaluationShow;

                                buttonShowXValuation.setText(isXvaluationShow ? getString(R.string.yes) : getString(R.string.no));
                            }
                        };

                        buttonShowXValuation.setOnClickListener(onClickListenerShowXValuation);
                    }
                    buttonShowXValuation.setText(isXvaluationShow ? getString(R.string.yes) : getString(R.string.no));
                }

                //ROOM TYPE
                if(onClickListenerRoomType == null) {
                    onClickListenerRoomType = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Flip roomType
                            if(roomType.equals("0"))
                                roomType = "1";
                            else
                                roomType = "0";
                            refreshPage();
                        }
                    };
                    buttonRoomType.setOnClickListener(onClickListenerRoomType);
                }

                if(StringUtil.isNullOrEmpty(roomType))
                    buttonRoomType.setText(null);
                else {
                    if(roomType.equals("0"))
                        buttonRoomType.setText(R.string.master);
                    else
                        buttonRoomType.setText(R.string.common);
                }

                // Available From
                if(onClickListenerAvailableFrom == null) {
                    onClickListenerAvailableFrom = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar calendar = Calendar.getInstance();
                            // A blank date is filled in before the picker opens, and the picker
                            // starts on the stored date. Parsing and writing both use the
                            // "dd/MM/yyyy" pattern, so a change to one must be made to the other.
                            if(StringUtil.isNullOrEmpty(availableFrom))
                                availableFrom = generateAvailableFrom();
                            calendar.setTime(DateUtil.convert(availableFrom, "dd/MM/yyyy"));
                            new DatePickerDialog(SrxCirclesPostEditListingActivity.this, new DatePickerDialog.OnDateSetListener(){
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // DatePicker months are zero-based like Calendar.MONTH, so
                                    // monthOfYear is passed through unchanged.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    availableFrom = DateUtil.convert(calendar.getTime(), "dd/MM/yyyy");
                                    refreshPage();
                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    };

                    editTextAvailableFrom.setOnClickListener(onClickListenerAvailableFrom);
                }

                // For rentals, leaseTerm and utilitiesCost are reassigned on every refresh, before
                // the lease spinner and the utilities field below are filled from them.
                if(!isSale) {
                    leaseTerm = generateLeaseTerm();
                    utilitiesCost = generateUtilitiesCost();
                }

                editTextAvailableFrom.setText(availableFrom);

                if(onItemSelectedListenerLeaseTerm == null) {
                    onItemSelectedListenerLeaseTerm = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // An empty key at the chosen position leaves the previous lease term
                            // in place.
                            if(!StringUtil.isEmpty(getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey)[position]))
                                leaseTerm = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey)[position];
                            System.out.println("Lease Term is " + leaseTerm);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerLeaseTerm.setOnItemSelectedListener(onItemSelectedListenerLeaseTerm);
                }
                spinnerLeaseTerm.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey)), leaseTerm));

                if(textWatcherUtilitiesCost == null) {
                    textWatcherUtilitiesCost = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The utilities cost is only recorded here. Typing in this field does
                            // not refresh the page, and every refresh rewrites the field from the
                            // stored value.
                            utilitiesCost = editTextUtilitiesCost.getNumberString();
                        }
                    };
                }
                editTextUtilitiesCost.removeTextChangedListener(textWatcherUtilitiesCost);
                editTextUtilitiesCost.setText(utilitiesCost);
                editTextUtilitiesCost.addTextChangedListener(textWatcherUtilitiesCost);

                // The sale container is changed here only when an asking price exists. With no
                // price, it keeps whatever visibility the last handler set.
                if (!StringUtil.isNullOrEmpty(askingPriceConsumers)) {
                    viewGroupSaleContainer.setVisibility(isSale? View.VISIBLE: View.GONE);
                }

                if(onClickListenerTenancyStatus == null) {
                    onClickListenerTenancyStatus = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the tenanted status also clears tenantedAmount.
                            tenanted = !tenanted;
                            if(!tenanted)
                                tenantedAmount = null;
                            refreshPage();
                        }
                    };
                    buttonTenancyStatus.setOnClickListener(onClickListenerTenancyStatus);
                }
                buttonTenancyStatus.setText(tenanted? getString(R.string.srxCirclesPostEditListing_tenanted): getString(R.string.srxCirclesPostEditListing_notTenanted));

                // The tenanted amount row follows the same rule: it is updated only while an
                // asking price exists.
                if (!StringUtil.isNullOrEmpty(askingPriceConsumers)) {
                    viewGroupTenantedAmount.setVisibility(tenanted? View.VISIBLE: View.GONE);
                }

                if(textWatcherTenantedAmount == null) {
                    textWatcherTenantedAmount = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            tenantedAmount = editTextTenantedAmount.getNumberString();
                            // This watcher adds its id without clearing the list first. The list
                            // is still emptied at the end of each refresh.
                            viewsDoNotRefresh.add(R.id.editText_tenantedAmount);
                            refreshPage();
                        }
                    };
                }
                if(!viewsDoNotRefresh.contains(R.id.editText_tenantedAmount)) {
                    editTextTenantedAmount.removeTextChangedListener(textWatcherTenantedAmount);
                    editTextTenantedAmount.setText(tenantedAmount);
                    editTextTenantedAmount.addTextChangedListener(textWatcherTenantedAmount);
                }

                if(textWatcherAskingPriceConsumers == null) {
                    textWatcherAskingPriceConsumers = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            askingPriceConsumers = editTextAskingPriceConsumers.getNumberString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_askingPriceConsumers);
                            // The detail sections appear only once an asking price is entered.
                            // Classification "3" shows condition, owner type, floor and bathrooms
                            // and hides furnished. Every other classification shows furnished,
                            // floor and bathrooms and hides condition and owner type.
                            if(!StringUtil.isNullOrEmpty(askingPriceConsumers))
                            {
                                if(propertyClassification.equals("3"))
                                {
                                    viewGroupCondition.setVisibility(View.VISIBLE);
                                    viewGroupOwnerType.setVisibility(View.VISIBLE);
                                    floorLocationLayout.setVisibility(View.VISIBLE);
                                    bathroomsLayout.setVisibility(View.VISIBLE);

                                    if(isSale)
                                        viewGroupSaleContainer.setVisibility(View.VISIBLE);
                                    else
                                        viewGroupRentContainer.setVisibility(View.VISIBLE);

                                    furnishedLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    if(isSale)
                                        viewGroupSaleContainer.setVisibility(View.VISIBLE);
                                    else
                                        viewGroupRentContainer.setVisibility(View.VISIBLE);

                                    furnishedLayout.setVisibility(View.VISIBLE);
                                    floorLocationLayout.setVisibility(View.VISIBLE);
                                    bathroomsLayout.setVisibility(View.VISIBLE);

                                    viewGroupCondition.setVisibility(View.GONE);
                                    viewGroupOwnerType.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                viewGroupSaleContainer.setVisibility(View.GONE);
                                viewGroupRentContainer.setVisibility(View.GONE);

                                furnishedLayout.setVisibility(View.GONE);
                                floorLocationLayout.setVisibility(View.GONE);
                                bathroomsLayout.setVisibility(View.GONE);
                                viewGroupCondition.setVisibility(View.GONE);
                                viewGroupOwnerType.setVisibility(View.GONE);
                            }
                            refreshPage();
                        }
                    };
                }
                if(!viewsDoNotRefresh.contains(R.id.editText_askingPriceConsumers)) {
                    editTextAskingPriceConsumers.removeTextChangedListener(textWatcherAskingPriceConsumers);
                    editTextAskingPriceConsumers.setText(askingPriceConsumers);
                    editTextAskingPriceConsumers.addTextChangedListener(textWatcherAskingPriceConsumers);

                    // These are the watcher's visibility rules again, for refreshes not driven by
                    // typing in this field. This block also sets the bathroom label to restrooms
                    // for classification "3".
                    if(!StringUtil.isNullOrEmpty(askingPriceConsumers))
                    {
                        if(propertyClassification.equals("3"))
                        {
                            viewGroupCondition.setVisibility(View.VISIBLE);
                            viewGroupOwnerType.setVisibility(View.VISIBLE);
                            floorLocationLayout.setVisibility(View.VISIBLE);
                            bathroomsLayout.setVisibility(View.VISIBLE);

                            if(isSale)
                                viewGroupSaleContainer.setVisibility(View.VISIBLE);
                            else
                                viewGroupRentContainer.setVisibility(View.VISIBLE);

                            furnishedLayout.setVisibility(View.GONE);

                            textViewBathRooms.setText(getString(R.string.restrooms));
                        }
                        else
                        {
                            if(isSale)
                                viewGroupSaleContainer.setVisibility(View.VISIBLE);
                            else
                                viewGroupRentContainer.setVisibility(View.VISIBLE);

                            furnishedLayout.setVisibility(View.VISIBLE);
                            floorLocationLayout.setVisibility(View.VISIBLE);
                            bathroomsLayout.setVisibility(View.VISIBLE);

                            viewGroupCondition.setVisibility(View.GONE);
                            viewGroupOwnerType.setVisibility(View.GONE);

                            textViewBathRooms.setText(getString(R.string.numberOfBathrooms));
                        }
                    }
                    else
                    {
                        viewGroupSaleContainer.setVisibility(View.GONE);
                        viewGroupRentContainer.setVisibility(View.GONE);

                        furnishedLayout.setVisibility(View.GONE);
                        floorLocationLayout.setVisibility(View.GONE);
                        bathroomsLayout.setVisibility(View.GONE);
                        viewGroupCondition.setVisibility(View.GONE);
                        viewGroupOwnerType.setVisibility(View.GONE);

                        textViewBathRooms.setText(getString(R.string.numberOfBathrooms));
                    }
                }

                if(onItemSelectedListenerAskingPriceConsumers == null) {
                    onItemSelectedListenerAskingPriceConsumers = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            String askingPriceOptionConsumersTemp = getResources().getStringArray(R.array.srxCirclesPostEditListing_askingPriceOptionsKey)[position];
                            // Leaving the "Others" option drops any free-text price option, so it
                            // is neither validated nor kept.
                            if(!askingPriceOptionConsumersTemp.equals("Others"))
                                askingPriceOptionConsumersOthers = null;
                            // The first callback only records the option. Later callbacks refresh
                            // only when the option actually changes, because refreshPage calls
                            // setSelection on this spinner itself and an unconditional refresh
                            // would keep repeating.
                            if(askingPriceOptionConsumers == null)
                                askingPriceOptionConsumers = askingPriceOptionConsumersTemp;
                            else {
                                if(!askingPriceOptionConsumers.equals(askingPriceOptionConsumersTemp)) {
                                    askingPriceOptionConsumers = askingPriceOptionConsumersTemp;
                                    refreshPage();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerAskingPriceConsumers.setOnItemSelectedListener(onItemSelectedListenerAskingPriceConsumers);
                }
                spinnerAskingPriceConsumers.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_askingPriceOptionsKey)), askingPriceOptionConsumers));

                if(textWatcherAskingPriceConsumersOthers == null) {
                    textWatcherAskingPriceConsumersOthers = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            askingPriceOptionConsumersOthers = editTextAskingPriceConsumersOthers.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_askingPriceConsumersOthers);
                            refreshPage();
                        }
                    };
                }
                if(!viewsDoNotRefresh.contains(R.id.editText_askingPriceConsumersOthers)) {
                    editTextAskingPriceConsumersOthers.removeTextChangedListener(textWatcherAskingPriceConsumersOthers);
                    editTextAskingPriceConsumersOthers.setText(askingPriceOptionConsumersOthers);
                    editTextAskingPriceConsumersOthers.addTextChangedListener(textWatcherAskingPriceConsumersOthers);
                }
                // The free-text box shows only while "Others" is the chosen option.
                viewGroupAskingPriceConsumersOthers.setVisibility(StringUtil.isNullOrEmpty(askingPriceOptionConsumers) || !askingPriceOptionConsumers.equals("Others") ? View.GONE : View.VISIBLE);

                // Show or hide the sale/rent details once the asking price loses focus
                editTextAskingPriceConsumers.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // This acts only for sale listings and only when the field loses focus.
                        // Rental listings keep whatever the last refresh set.
                        if(!hasFocus && isSale) {
                            if(editTextAskingPriceConsumers.getText().toString().trim().isEmpty())
                            {
                                if(isSale)
                                    viewGroupSaleContainer.setVisibility(View.GONE);
                                else
                                    viewGroupRentContainer.setVisibility(View.GONE);

                                furnishedLayout.setVisibility(View.GONE);
                                floorLocationLayout.setVisibility(View.GONE);
                                bathroomsLayout.setVisibility(View.GONE);
                            }
                            else
                            {
                                if(isSale)
                                    viewGroupSaleContainer.setVisibility(View.VISIBLE);
                                else
                                    viewGroupRentContainer.setVisibility(View.VISIBLE);

                                furnishedLayout.setVisibility(View.VISIBLE);
                                floorLocationLayout.setVisibility(View.VISIBLE);
                                bathroomsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                editTextAskingPriceConsumers.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Returning false on Done lets the default Done handling still run. Every
                        // other editor action is reported as consumed.
                        if(actionId == EditorInfo.IME_ACTION_DONE) {
                            if(isSale) {
                                if(editTextAskingPriceConsumers.getText().toString().trim().isEmpty())
                                {
                                    if(isSale)
                                        viewGroupSaleContainer.setVisibility(View.GONE);
                                    else
                                        viewGroupRentContainer.setVisibility(View.GONE);

                                    furnishedLayout.setVisibility(View.GONE);
                                    floorLocationLayout.setVisibility(View.GONE);
                                    bathroomsLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    if(isSale)
                                        viewGroupSaleContainer.setVisibility(View.VISIBLE);
                                    else
                                        viewGroupRentContainer.setVisibility(View.VISIBLE);

                                    furnishedLayout.setVisibility(View.VISIBLE);
                                    floorLocationLayout.setVisibility(View.VISIBLE);
                                    bathroomsLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                });

                // The list is emptied at the end of every refresh. A refresh started by anything
                // other than typing therefore rewrites every field from the stored values.
                viewsDoNotRefresh.clear();

                refreshRestViewsExceptViewPager();
            }

            @Override
            public String validateData() {
                // The header limit is 70 characters: 70 passes and 71 fails. The checks run in
                // this order and the first failure's message is returned; null means the page is
                // valid.
                if (!StringUtil.isNullOrEmpty(listingHeader) && listingHeader.length() > 70) {
                    return getString(R.string.srxCirclesPostEditListing_listingHeaderExceedsMaxChars);
                } else if (!isSale && isTakeOver && StringUtil.isNullOrEmpty(takeOverAmount)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyTakeOverAmount);
                } else if (isSale && tenanted && StringUtil.isNullOrEmpty(tenantedAmount)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyTenantedAmount);
                } else if (StringUtil.isNullOrEmpty(askingPriceConsumers)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyAskingPrice);
                }else if(!StringUtil.isNullOrEmpty(askingPriceOptionConsumers) && askingPriceOptionConsumers.equals("Others") && StringUtil.isNullOrEmpty(askingPriceOptionConsumersOthers))
                    return getString(R.string.srxCirclesPostEditListing_emptyAskingPriceConsumersOthers);
                else if((!StringUtil.isNullOrEmpty(bedrooms) && !bedrooms.equals("0")) || (!StringUtil.isNullOrEmpty(propertyClassification)&& propertyClassification.equals("3"))) {
                    // Bedrooms must be set and not "0" unless the classification is "3". When they
                    // are, land area is required if isLandSizeCompulsory() is true. Otherwise
                    // built area is required, except for classification "3". A value of "0" counts
                    // as empty for both areas.
                    if (!isLandSizeCompulsory() && !propertyClassification.equals("3") && (StringUtil.isNullOrEmpty(builtAreaSqft) || builtAreaSqft.equals("0"))) {
                        return getString(R.string.srxCirclesPostEditListing_emptyBuiltArea);
                    } else if (isLandSizeCompulsory() && (StringUtil.isNullOrEmpty(landAreaSqft) || landAreaSqft.equals("0"))) {
                        return getString(R.string.srxCirclesPostEditListing_emptyLandArea);
                    }
                }
                else {
                    return getString(R.string.srxCirclesPostEditListing_emptyBedrooms);
                }
                return null;
            }

            public void showEipEligibility(String str) {

                // The dialog opens with a fullscreen theme and no title. Its window is then shrunk
                // to wrap its content.
                final Dialog dialog = new Dialog(SrxCirclesPostEditListingActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.spr_quota_dialog);

                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(dialog.getWindow().getAttributes());
                wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(wmlp);

                String[] tempresult = getResources().getStringArray(R.array.ethnic_plus_citizenship_key);
                String[] tempresultlabel = getResources().getStringArray(R.array.ethnic_plus_citizenship_value);

                String sRaceKeys[] = getResources().getStringArray(R.array.ethnickey);
                String sEthnicList[] = getResources().getStringArray(R.array.ethnic);

                String sCitizenKeys[] = getResources().getStringArray(R.array.citizenshipKeys2);
                String sCitizenList[] = getResources().getStringArray(R.array.citizenship2);

                String str2 = "";

                TextView tvsellername = (TextView) dialog.findViewById(R.id.textViewSeller);
                TextView tvEligiblityText = (TextView) dialog.findViewById(R.id.textViewEligibility_seller_address);

                // The seller profile text is the race label, then a space and the citizenship
                // label. Each label is found by matching the key in parallel key and label arrays.
                for(int i=0; i< sRaceKeys.length;i++){
                    if(sRaceKeys[i].equals(selectedRace)) {
                        str2 += sEthnicList[i];
                    }
                }

                for(int i=0; i< sCitizenKeys.length;i++){
                    if(sCitizenKeys[i].equals(selectedCitizen)){
                        str2 += " "+sCitizenList[i];
                    }
                }

                tvsellername.setText(Html.fromHtml("Seller's Profile - <font color='#173862'>"+ str2 + "</font>"));
                tvEligiblityText.setText(Html.fromHtml("Based on the HDB Ethnic Integration Policy and SPR Quota for <b><font color='#6097F9'>"+blockHouse +" "+  streetName + "</font></b>, these are the set of buyers who are eligible."));

                Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TableLayout tableLayout = (TableLayout) dialog.findViewById(R.id.spr_quota_tableview);

                try {
                    if(jsonSPRQuotaArray!=null){
                        // Existing rows are cleared before the header, so the table holds only
                        // this profile's rows.
                        tableLayout.removeAllViewsInLayout();

                        TableRow trheader = new TableRow(SrxCirclesPostEditListingActivity.this);
                        TextView fb = new TextView(SrxCirclesPostEditListingActivity.this);
                        fb.setText("Buyer");
                        fb.setBackgroundColor(getResources().getColor(R.color.darkblue));
                        fb.setTextColor(getResources().getColor(R.color.white));
                        fb.setPadding(5, 5, 5, 5);

                        TextView fb1 = new TextView(SrxCirclesPostEditListingActivity.this);
                        fb1.setText("Eligible");
                        fb1.setBackgroundColor(getResources().getColor(R.color.darkblue));
                        fb1.setTextColor(getResources().getColor(R.color.white));
                        fb1.setPadding(5, 5, 5, 5);

                        trheader.addView(fb);
                        trheader.addView(fb1);
                        tableLayout.addView(trheader);

                        // Each row of jsonSPRQuotaArray lines up by index with
                        // ethnic_plus_citizenship_key, and only the row whose key equals the
                        // seller profile is drawn. Inside that row, entry j is labelled with key
                        // and label j of the same arrays. Both resource arrays and the server
                        // array must keep the same order and length.
                        for(int i=0; i< tempresult.length; i++) {
                            if(tempresult[i].equalsIgnoreCase(str))
                            {
                                // getJSONArray throws a JSONException when the server array has
                                // fewer rows than the key array at this index.
                                JSONArray jsonarry = jsonSPRQuotaArray.getJSONArray(i);
                                for(int j=0; j< jsonarry.length(); j++)
                                {
                                    String value = jsonarry.getString(j);
                                    String key = tempresult[j];

                                    String label = tempresultlabel[j];

                                    trheader = new TableRow(SrxCirclesPostEditListingActivity.this);
                                    fb = new TextView(SrxCirclesPostEditListingActivity.this);
                                    fb.setText(label);
                                    fb.setTextColor(getResources().getColor(R.color.black));

                                    ImageView img = new ImageView(SrxCirclesPostEditListingActivity.this);

                                    // A value of "1" marks the buyer eligible; any other value
                                    // shows a cross.
                                    if(value.equals("1"))
                                    {
                                        img.setImageResource(R.drawable.correct_mark);
                                    }
                                    else
                                    {
                                        img.setImageResource(R.drawable.red_cross);
                                    }

                                    trheader.addView(fb);
                                    trheader.addView(img);
                                    tableLayout.addView(trheader);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error is printed, and the dialog still opens with whatever rows were
                    // added before it.
                    e.printStackTrace();
                }

                dialog.show();

            }

            @Override
            public boolean showNextPageArrow() {
                // The next arrow shows only when validateData returns null or an empty message.
                return StringUtil.isNullOrEmpty(validateData());
            }

        });

        return layout;
    }

    // Fetches the HDB ethnic integration eligibility for the current postal code
    private void getHdbEipEligibility( final ServerCallResponseInterface responseHandler)
    {
        // Without a postal code no request is made and the handler is never called.
        if(StringUtil.isNullOrEmpty(postalCode))
            return;

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getHdbEipEligibilityData");
        params.put("postalCode", postalCode);



        new SimpleRequestResponseTask(
                this,
                PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke",
                params,
                "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {

                        // The handler receives the parsed response unchanged. Checking its keys is
                        // left to the handler.
                        responseHandler.handleServerResponse(jsonResponse);
                    }
                }).execute();
    }

    /**
     * Inflates page 1, binds its views and attaches its PageDataViewHandler.
     */
    private View initialPage1() {
        ViewGroup viewGroup = (ViewGroup) View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page1, null);
        checkBoxSale = (CheckBox) viewGroup.findViewById(R.id.checkBox_sale);
        checkBoxRent = (CheckBox) viewGroup.findViewById(R.id.checkBox_rent);
        autoCompleteTextViewSearch = (AutoCompleteTextView) viewGroup.findViewById(R.id.autoCompleteTextView_search);
        // The suggestion adapter starts with an empty list.
        ArrayAdapter<String> autocomplete_adapter = new ArrayAdapter<String>(SrxCirclesPostEditListingActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
        autoCompleteTextViewSearch.setAdapter(autocomplete_adapter);
        autocomplete_adapter.notifyDataSetChanged();
        viewGroupAfterPostCodeContainer = (ViewGroup) viewGroup.findViewById(R.id.viewGroup_afterPostCodeContainer);
        editTextProjectName = (EditText) viewGroup.findViewById(R.id.editText_projectName);
        editTextStreetName = (EditText) viewGroup.findViewById(R.id.editText_streetName);
        editTextBlockHouse = (EditText) viewGroup.findViewById(R.id.editText_blockHouse);

        spinnerPropertyClassification = (Spinner) viewGroup.findViewById(R.id.spinner_propertyClassification);
        spinnerPropertyType = (Spinner) viewGroup.findViewById(R.id.spinner_propertyType);
        spinnerModel = (Spinner) viewGroup.findViewById(R.id.spinner_model);
        spinnerTenure = (Spinner) viewGroup.findViewById(R.id.spinner_tenure);
        spinnerAge = (Spinner) viewGroup.findViewById(R.id.spinner_age);
        editTextDeveloper = (EditText) viewGroup.findViewById(R.id.editTextView_developer);
        spinnerDistrict = (Spinner) viewGroup.findViewById(R.id.spinner_district);
        viewGroupHdbTown = (LinearLayout) viewGroup.findViewById(R.id.hdpTownLayout);
        viewGroupDeveloper = (LinearLayout) viewGroup.findViewById(R.id.developer_layout);
        textViewCompletionDate = (TextView) viewGroup.findViewById(R.id.textViewCompletionDate);
        editCustomModel = (EditText) viewGroup.findViewById(R.id.editTextCustomModel);
        layoutCustomModel = (ViewGroup) viewGroup.findViewById(R.id.customModellayout);
        viewGroupProjectName = (ViewGroup) viewGroup.findViewById(R.id.layout_project_name);

        // The handler is stored as a tag on the page view under the R.id.viewPager_pages key, so
        // any code holding only the view can get its load, refresh and validation hooks.
        viewGroup.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            @Override
            public void afterPageLoaded() {
                // Earlier pages are validated before this page redraws.
                validateAllPreviousePages();
                refreshPage();
                // Tenures, user info and circles are fetched only while still empty, so a later
                // page load does not repeat a request that already succeeded.
                if (tenures.size() == 0) {
                    new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke?action=loadTenures",
                            null, "tenures", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject jsonObject) throws Exception {
                            Type listType = new TypeToken<List<Tenure>>() {
                            }.getType();
                            tenures.clear();
                            tenures.addAll((List<Tenure>) new Gson().fromJson(jsonObject.getString("tenures"), listType));
                            refreshPage();
                        }
                    }).execute();
                }

                if (StringUtil.isNullOrEmpty(agentName)) {
                    Map<String, String> requestParameters = new HashMap<String, String>();
                    requestParameters.put("action", "loadUserInfo");
                    new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke",
                            requestParameters, "Name", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject jsonObject) throws Exception {
                            // Name, Mobile and Credits are cast straight to String, so the
                            // response must hold them as JSON strings.
                            agentName = (String) jsonObject.get("Name");
                            agentMobile = (String) jsonObject.get("Mobile");
                            agentCredits = (String) jsonObject.get("Credits");
                        }
                    }).execute();
                }

                if (circlePos.size() == 0) {
                    Map<String, String> requestParameters = new HashMap<String, String>();
                    requestParameters.put("action", "loadCircleOptions");
                    requestParameters.put("postRightsAccessRestrictionsCheckType", "L");

                    new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke",
                            requestParameters, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject jsonObject) throws Exception {
                            Type listType = new TypeToken<List<CirclePO>>() {
                            }.getType();
                            List<CirclePO> result = new Gson().fromJson(jsonObject.getString("Success"), listType);
                            // An empty or null result clears both circle lists and turns off the
                            // unit-number display for private circles.
                            if (result == null || result.size() == 0) {
                                circlePos.clear();
                                circlePosSelected.clear();
                                isDisplayUnitNoPrivateCircles = false;
                            } else {
                                circlePos.clear();
                                circlePos.addAll(result);
                                // With a single circle, it is selected even if its encrypted id is
                                // "0". With several circles, every circle except the one whose
                                // encrypted id is "0" is preselected.
                                if (result.size() == 1) {
                                    circlePosSelected.addAll(result);
                                } else {
                                    for (CirclePO circlePO : result) {
                                        if (!circlePO.getEncryptedId().equals("0")) {
                                            circlePosSelected.add(circlePO);
                                        }
                                    }
                                }
                            }
                            // handleDataAccordingToFromType() runs only after the circle list has
                            // arrived, and only once per activity, no matter how often this page
                            // loads. If circlePos was already filled when the page loaded, this
                            // request is skipped and so is that call.
                            if (!isFromTypeHandled) {
                                handleDataAccordingToFromType();
                                isFromTypeHandled = true;
                            }
                        }
                    }).execute();
                }
            }

            @Override
            public void refreshPage() {
                // Classification "3" gets the commercial completion-date label and an extra step.
                // This needs propertyClassification to be non-null, or equals throws.
                if (propertyClassification.equals("3")) {
                    textView_stepHeader.setText("Step 1 of 8");
                    textViewCompletionDate.setText(getResources().getString(R.string.srxCirclesPostEditListing_commercial_completionDate));
                } else {
                    textView_stepHeader.setText("Step 1 of 7");
                    textViewCompletionDate.setText(getResources().getString(R.string.srxCirclesPostEditListing_completionDate));
                }
                imageViewBack.setVisibility(View.VISIBLE);
                textViewTitle.setText("Update Listing");
                relativeProgressBarLayout.setVisibility(View.VISIBLE);
                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);
                // refreshPage runs many times, so each listener is created and attached only on
                // the first pass.
                if (onClickListenerSale == null) {
                    onClickListenerSale = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Going to sale drops take-over and room-rental data, and going to
                            // rent drops tenanted data. Room type, lease term and utilities cost
                            // are then regenerated because they depend on isSale.
                            isSale = checkBoxSale.isChecked();
                            if (isSale) {
                                isTakeOver = false;
                                takeOverAmount = null;
                                isRoomRental = false;
                            } else {
                                tenanted = false;
                                tenantedAmount = null;
                            }
                            roomType = generateRoomType();
                            leaseTerm = generateLeaseTerm();
                            utilitiesCost = generateUtilitiesCost();
                            refreshPage();
                        }
                    };
                    checkBoxSale.setOnClickListener(onClickListenerSale);
                }
                checkBoxSale.setChecked(isSale);
                // Sale or rent can be changed only while the listing has no encrypted id.
                checkBoxSale.setEnabled(StringUtil.isNullOrEmpty(encryptedId));
                if (onClickListenerRent == null) {
                    onClickListenerRent = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Rent is the inverse of sale. The refresh then re-checks both boxes
                            // from isSale, so exactly one is ticked.
                            isSale = !checkBoxRent.isChecked();
                            if (isSale) {
                                isTakeOver = false;
                                takeOverAmount = null;
                                isRoomRental = false;
                            } else {
                                tenanted = false;
                                tenantedAmount = null;
                            }
                            roomType = generateRoomType();
                            leaseTerm = generateLeaseTerm();
                            utilitiesCost = generateUtilitiesCost();
                            refreshPage();
                        }
                    };
                    checkBoxRent.setOnClickListener(onClickListenerRent);
                }
                checkBoxRent.setChecked(!isSale);
                checkBoxRent.setEnabled(StringUtil.isNullOrEmpty(encryptedId));
                if (textWatcherSearch == null) {
                    textWatcherSearch = new SearchTextWatcher();
                }
                if (onItemClickListenerSearch == null) {
                    onItemClickListenerSearch = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            UIUtil.removeKeyboard(SrxCirclesPostEditListingActivity.this, autoCompleteTextViewSearch);
                            // The adapter may have filtered the rows by the typed text, so the
                            // picked address is matched back to its index in searchResult.
                            String picked = String.valueOf(autoCompleteTextViewSearch.getAdapter().getItem(position));
                            for (int i = 0; i < searchResult.size(); i++) {
                                if (picked.equals(searchResult.get(i).address)) {
                                    position = i;
                                    break;
                                }
                            }
                            String currentPostalCode = searchResult.get(position).postalCode;
                            // An address picked from the list always marks the address as
                            // accurate. The property lookup runs only when the postal code is new,
                            // to avoid reloading the same property.
                            accurateIndAddressUpdate = true;
                            if (StringUtil.isNullOrEmpty(postalCode) || !postalCode.equals(currentPostalCode)) {
                                searchText = searchResult.get(position).address;
                                findProperty(currentPostalCode, new ActionsOnFindProperty() {

                                    @Override
                                    public void afterFindProperty() {
                                        refreshPage();
                                    }
                                });
                            }
                        }
                    };
                    autoCompleteTextViewSearch.setOnItemClickListener(onItemClickListenerSearch);
                }

                // Developer is shown only for classification "3", and the town row only for
                // property type "20".
                viewGroupDeveloper.setVisibility(propertyClassification.equals("3") ? View.VISIBLE : View.GONE);
                viewGroupHdbTown.setVisibility(propertyType.equals("20") ? View.VISIBLE : View.GONE);

                if (onItemSelectedListenerDistrict == null) {
                    onItemSelectedListenerDistrict = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            // Position maps into R.array.hdbKey, the same array used at
                            // setSelection below.
                            district = getResources().getStringArray(R.array.hdbKey)[position];
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.spinner_district);
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    };
                    spinnerDistrict.setOnItemSelectedListener(onItemSelectedListenerDistrict);
                }

                spinnerDistrict.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.hdbKey)), district));
                editTextDeveloper.setText(developer);
                editTextDeveloper.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        developer = editable.toString();
                    }
                });

                // The watcher is detached so that putting the stored text back does not count as
                // user typing and start a new search.
                autoCompleteTextViewSearch.removeTextChangedListener(textWatcherSearch);
                autoCompleteTextViewSearch.setText(searchText);
                autoCompleteTextViewSearch.addTextChangedListener(textWatcherSearch);
                // Drafts and listings whose source is not accurateInd keep the address search
                // editable. Otherwise it is editable only for a listing without an encrypted id.
                if (fromType.equals("draft")) {
                    autoCompleteTextViewSearch.setEnabled(true);
                } else if (listingPoSource != null && !listingPoSource.accurateInd) {
                    autoCompleteTextViewSearch.setEnabled(true);
                } else {
                    autoCompleteTextViewSearch.setEnabled(StringUtil.isNullOrEmpty(encryptedId));
                }

                // These setText calls come after the watcher is re-attached, so for update, draft
                // and COPY the street name replaces searchText through SearchTextWatcher.
                if (!StringUtil.isNullOrEmpty(fromType)) {
                    if (fromType.equals("update")) {
                        autoCompleteTextViewSearch.setText(streetName);
                        autoCompleteTextViewSearch.clearFocus();
                    } else if (fromType.equals("draft")) {
                        autoCompleteTextViewSearch.setText(streetName);
                        autoCompleteTextViewSearch.clearFocus();
                    } else if (fromType.equals("COPY")) {
                        autoCompleteTextViewSearch.setText(streetName);
                        autoCompleteTextViewSearch.clearFocus();
                    }
                }

                // Fields after the postal code stay hidden until a postal code is set.
                viewGroupAfterPostCodeContainer.setVisibility(StringUtil.isNullOrEmpty(postalCode) ? View.GONE : View.VISIBLE);

                // An empty project name falls back to the street name. For classification "3" with
                // a source listing, every refresh takes the name from the source.
                if (StringUtil.isNullOrEmpty(projectName)) {
                    projectName = streetName;
                }

                if ("3".equalsIgnoreCase(propertyClassification) && (listingPoSource != null)) {
                    projectName = listingPoSource.getProjectName();
                }

                editTextProjectName.setText(projectName);

                editTextProjectName.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable != null) {
                            projectName = editable.toString();
                        }
                    }
                });

                // The project name can be edited only for classification "3". Otherwise the field
                // is locked and drawn with a border.
                if (propertyClassification.equals("3")) {
                    editTextProjectName.setEnabled(true);
                    viewGroupProjectName.setBackgroundColor(getResources().getColor(R.color.whiteBackground));
                } else {
                    editTextProjectName.setEnabled(false);
                    viewGroupProjectName.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_border_2));
                }
                editTextStreetName.setText(streetName);
                editTextBlockHouse.setText(blockHouse);


                if (onItemSelectedListenerPropertyClassification == null) {
                    onItemSelectedListenerPropertyClassification = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            // A non-numeric property type makes Integer.parseInt throw. The
                            // exception is only logged, so the fields already reset stay reset and
                            // the refresh is skipped.
                            try {
                                String currentPropertyClassification = getResources().getStringArray(R.array.propertyClassificationKey)[position];
                                // Act only on a real change, so the programmatic setSelection
                                // during refresh does not wipe model, tenure, land area or unit
                                // each time.
                                if (StringUtil.isNullOrEmpty(propertyClassification) || !propertyClassification.equals(currentPropertyClassification)) {
                                    propertyClassification = currentPropertyClassification;
                                    propertyType = generatePropertyType();
                                    model = null;
                                    tenure = null;
                                    // Land area is kept only for landed types, and floor and unit
                                    // only when the listing is unique. Everything else that
                                    // depends on the type is cleared.
                                    if (StringUtil.isNullOrEmpty(propertyType) || !CommonUtil.isLanded(Integer.parseInt(propertyType))) {
                                        landAreaSqft = null;
                                        landAreaSqm = null;
                                    }
                                    isUnique = generateIsUnique();
                                    if (!isUnique) {
                                        floor = null;
                                        unit = null;
                                    }
                                    isDisplayUnitNoPrivateCircles = generateIsDisplayUnitNoPrivateCircles();
                                    viewsDoNotRefresh.clear();
                                    viewsDoNotRefresh.add(R.id.spinner_propertyClassification);
                                    refreshPage();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerPropertyClassification.setOnItemSelectedListener(onItemSelectedListenerPropertyClassification);
                }
                // Skip the spinner the user just changed. Resetting its selection here would undo
                // that choice or fire its listener again.
                if (!viewsDoNotRefresh.contains(R.id.spinner_propertyClassification)) {
                    spinnerPropertyClassification.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.propertyClassificationKey)), propertyClassification));
                }
                if (onItemSelectedListenerPropertyType == null) {
                    onItemSelectedListenerPropertyType = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            List<String> keyList = Arrays.asList(getResources().getStringArray(generatePropertyTypeKeyResource()));
                            if (StringUtil.isNullOrEmpty(propertyType) || !propertyType.equals(keyList.get(position))) {
                                propertyType = keyList.get(position);
                                model = null;
                                tenure = null;
                                if (StringUtil.isNullOrEmpty(propertyType) || !CommonUtil.isLanded(Integer.parseInt(propertyType))) {
                                    landAreaSqft = null;
                                    landAreaSqm = null;
                                }
                                isUnique = generateIsUnique();
                                if (!isUnique) {
                                    floor = null;
                                    unit = null;
                                }
                                // propertyType must parse as an integer here. Unlike the
                                // classification listener, this listener has no try/catch, so a
                                // non-numeric key would throw.
                                if (CommonUtil.isLanded(Integer.parseInt(propertyType))) {
                                    checkStrataType();
                                }
                                isDisplayUnitNoPrivateCircles = generateIsDisplayUnitNoPrivateCircles();
                                viewsDoNotRefresh.clear();
                                viewsDoNotRefresh.add(R.id.spinner_propertyType);
                                refreshPage();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerPropertyType.setOnItemSelectedListener(onItemSelectedListenerPropertyType);
                }
                // The type adapter is rebuilt because the available types depend on the
                // classification. The label resource and the key resource must have the same
                // length and order, since a position indexes both.
                if (!viewsDoNotRefresh.contains(R.id.spinner_propertyType)) {
                    ArrayAdapter<String> spinnerArrayAdapterForPropertyType = new ArrayAdapter<String>(SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item,
                            getResources().getStringArray(generatePropertyTypeLabelResource()));
                    spinnerArrayAdapterForPropertyType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerPropertyType.setAdapter(spinnerArrayAdapterForPropertyType);
                    spinnerPropertyType.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(generatePropertyTypeKeyResource())), propertyType));
                }

                if (onItemSelectedListenerModel == null) {
                    onItemSelectedListenerModel = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            List<String> modelList = getModelList();
                            // Model options can be empty before they are loaded, and then a
                            // selection has nothing to map to.
                            if (modelList == null || modelList.size() == 0)
                                return;
                            String label = modelList.get(position);

                            // Labels NA, select and others are placeholders. Any other label is a
                            // concrete model, and customModel is reset only when the model
                            // actually changes.
                            if (!label.equals(getString(R.string.na)) && !label.equals(getString(R.string.select)) && !label.equals(getString(R.string.others))) {
                                if (model == null || !model.equals(label)) {
                                    model = label;
                                    customModel = "";
                                }
                                layoutCustomModel.setVisibility(View.GONE);
                            } else if (label.equals(getString(R.string.others))) {
                                model = label;
                                if (StringUtil.isNullOrEmpty(customModel)) {
                                    customModel = "";
                                }

                                // Picking "others" while editing an existing listing: if the
                                // source model (upper-cased) is found at an index above 0 it is a
                                // predefined model, so the custom text is cleared. Otherwise an
                                // empty custom text is seeded with the source model.
                                if (listingPoSource != null) {
                                    int index = StringUtil.getIndexFromList(modelList, listingPoSource.getModel().toUpperCase());
                                    if (index > 0) {
                                        customModel = "";
                                    } else if (StringUtil.isNullOrEmpty(customModel)) {
                                        customModel = listingPoSource.getModel().toUpperCase();
                                    }
                                }
                                editCustomModel.setText(customModel);
                                layoutCustomModel.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerModel.setOnItemSelectedListener(onItemSelectedListenerModel);
                }
                loadAndRefreshModel();

                editCustomModel.setText(customModel);
                editCustomModel.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String customModelName = editable.toString();
                        // Typing a non-empty custom model that differs from the stored one forces
                        // model to "others". Clearing the box leaves customModel unchanged.
                        if (!StringUtil.isNullOrEmpty(customModelName) && !customModelName.equals(customModel)) {
                            customModel = customModelName;
                            model = getString(R.string.others);
                        }
                    }
                });

                if (onItemSelectedListenerTenure == null) {
                    onItemSelectedListenerTenure = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            List<String> tenureKeyList = getTenureKeyList();
                            // Position indexes the tenure key list, so it must match the order of
                            // the adapter set up in loadAndRefreshTenure().
                            tenure = tenureKeyList.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerTenure.setOnItemSelectedListener(onItemSelectedListenerTenure);
                }
                loadAndRefreshTenure();

                if (onItemSelectedListenerAge == null) {
                    // The adapter shows generateAgeArray(false) and the listener reads
                    // generateAgeArray(true) at the same position, so both lists must line up
                    // entry for entry. The adapter is built only once, together with the listener.
                    List<String> propertyAges = generateAgeArray(false);
                    ArrayAdapter<String> spinnerArrayAdapterForAge = new ArrayAdapter<String>(SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item, propertyAges);
                    spinnerArrayAdapterForAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerAge.setAdapter(spinnerArrayAdapterForAge);

                    onItemSelectedListenerAge = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            List<String> propertyAges = generateAgeArray(true);
                            age = propertyAges.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerAge.setOnItemSelectedListener(onItemSelectedListenerAge);
                }
                loadAndRefreshAge();
                // Setting text on the autocomplete field can open its drop-down, so it is closed
                // at the end of every refresh.
                autoCompleteTextViewSearch.dismissDropDown();
                // Cleared so that the next refresh resyncs every spinner from the stored fields.
                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();
            }

            @Override
            public String validateData() {
                // Checked in order: postal code, then classification, then type. The first gap
                // wins, and "0" counts as not chosen. Null means the page is complete.
                if (StringUtil.isNullOrEmpty(postalCode)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyPostalCode);
                }
                if (StringUtil.isNullOrEmpty(propertyClassification) || propertyClassification.equals("0")) {
                    return getString(R.string.srxCirclesPostEditListing_emptyPropertyClassification);
                }
                if (StringUtil.isNullOrEmpty(propertyType) || propertyType.equals("0")) {
                    return getString(R.string.srxCirclesPostEditListing_emptyPropertyType);
                }
                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                // The arrow shows only when validation returns no message.
                return StringUtil.isNullOrEmpty(validateData());
            }
        });
        return viewGroup;
    }


    private List<String> getTenureLabelList() {
        List<String> result = new ArrayList<>();
        for (Tenure t : tenures) {
            result.add(t.value);
        }
        return result;
    }

    private List<String> getTenureKeyList() {
        List<String> result = new ArrayList<>();
        for (Tenure t : tenures) {
            result.add(t.key);
        }
        return result;
    }


    private void loadAndRefreshModel() {
        List<String> modelList = getModelList();
        if (modelList == null) {
            String serviceUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
            Map<String, String> param = new HashMap<>();
            param.put("action", "loadModels");
            param.put("subType", propertyType);
            SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    Type t = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> result = new Gson().fromJson(json.getString("Success"), t);
                    // 若含N/A時，不加入select
                    if (!checkModelContainNA(result)) {
                        // "Select" goes in at index 0 only when the list has no N/A entry;
                        // "Others" is always appended last.
                        result.add(0, getString(R.string.select));
                    }
                    result.add(getString(R.string.others));
                    // Cached by property type, so the next call for the same type takes the else
                    // branch and sends no request.
                    modelMap.put(propertyType, result);
                    model = generateModel(result);
                    // A saved model that lands on index 0 is shown as Others instead.
                    if (!StringUtil.isNullOrEmpty(model) && StringUtil.getIndexFromList(result, model) == 0) {
                        // Assign Model to Others
                        model = getString(R.string.others);
                    }
                    loadDataAndSelectModel(result);
                }
            };
            new SimpleRequestResponseTask(this, serviceUrl, param, "Success", handler).setCloseWhenError(false).execute();
        } else {
            model = generateModel(modelList);
            if (!StringUtil.isNullOrEmpty(model) && modelList != null && StringUtil.getIndexFromList(modelList, model) == 0) {
                // Assign Model to Others
                model = getString(R.string.others);
            }
            loadDataAndSelectModel(modelList);

            // Only Others shows the free-text model field; any other model clears customModel so
            // no stale text is kept.
            if (!StringUtil.isNullOrEmpty(model)) {
                if (model.equals(getString(R.string.others)))
                    layoutCustomModel.setVisibility(View.VISIBLE);
                else {

                    customModel = "";
                    layoutCustomModel.setVisibility(View.GONE);

                }
            } else {
                layoutCustomModel.setVisibility(View.GONE);
            }
        }
    }

    // 若含N/A時，不加入select
    private boolean checkModelContainNA(List<String> list) {
        boolean result = false;
        for (String s : list){
            if (s.equals(getString(R.string.na))){
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Returns null when the list is null or empty or no model is set; otherwise the current model
     * unchanged.
     */
    private String generateModel(List<String> modelList) {
        if (modelList == null || modelList.size() == 0 || StringUtil.isNullOrEmpty(model))
            return null;
        return model;
    }

    private void loadAndRefreshTenure() {
        // A transferred tenure forces a fresh estimate every time. Otherwise the tenure is
        // estimated only while it is empty, "0" or the first tenure key.
        if (!StringUtil.isNullOrEmpty(transferredTenure)) {

            {
                if (StringUtil.isNullOrEmpty(postalCode) || StringUtil.isNullOrEmpty(propertyType) || "0".equalsIgnoreCase(propertyType)) {
                    tenure = getTenureDefaultValue();
                } else {
                    // Estimates are cached under postalCode + propertyType joined as text, so
                    // postal code "123456" with type "6" gives key "1234566". A key present with a
                    // null value means the estimate came back empty; containsKey keeps that apart
                    // from a key never requested, so no second request is sent.
                    if (tenureAgeMap.containsKey(postalCode + propertyType)) {
                        TenureAndAge result = tenureAgeMap.get(postalCode + propertyType);
                        if (result == null) {
                            tenure = getTenureDefaultValue();
                        } else {
                            // This local shadows the field; the chosen value is written back
                            // through this.tenure after the fallback check.
                            String tenure = result.tenureCode;
                            // Empty, "0" or the first tenure key all count as no tenure and use
                            // the default. tenures must hold at least one entry here.
                            if (StringUtil.isNullOrEmpty(tenure) || "0".equalsIgnoreCase(tenure) || tenure.equals(tenures.get(0).key)) {
                                tenure = getTenureDefaultValue();
                            }
                            this.tenure = tenure;
                        }
                    } else {
                        // Ajax to get Tenure and Age
                        String serviceUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
                        Map<String, String> param = new HashMap<>();
                        param.put("action", "estimatePropertyData");
                        param.put("propertyType", propertyType);
                        param.put("postalCode", postalCode);
                        SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                TenureAndAge result = new Gson().fromJson(json.getString("result"), TenureAndAge.class);
                                // Null results are cached too, so a later refresh for the same
                                // postal code and type falls to the default without another
                                // request.
                                tenureAgeMap.put(postalCode + propertyType, result);
                                if (result == null) {
                                    tenure = getTenureDefaultValue();
                                } else {
                                    String tenure = result.tenureCode;
                                    if (StringUtil.isNullOrEmpty(tenure) || "0".equalsIgnoreCase(tenure) || tenure.equals(tenures.get(0).key)) {
                                        tenure = getTenureDefaultValue();
                                    }
                                    SrxCirclesPostEditListingActivity.this.tenure = tenure;
                                }
                                // The request finishes after loadAndRefreshTenure has already
                                // drawn the spinner, so the callback draws it again with the
                                // estimated value.
                                loadDataAndSelectTenure();
                            }
                        };
                        new SimpleRequestResponseTask(this, serviceUrl, param, "result", handler).setCloseWhenError(false).execute();
                    }
                }
            }
        } else if (StringUtil.isNullOrEmpty(tenure) || tenure.equals("0") || tenure.equals(tenures.get(0).key)) {
            if (StringUtil.isNullOrEmpty(postalCode) || StringUtil.isNullOrEmpty(propertyType) || "0".equalsIgnoreCase(propertyType)) {
                tenure = getTenureDefaultValue();
            } else {
                if (tenureAgeMap.containsKey(postalCode + propertyType)) {
                    TenureAndAge result = tenureAgeMap.get(postalCode + propertyType);
                    if (result == null) {
                        tenure = getTenureDefaultValue();
                    } else {
                        String tenure = result.tenureCode;
                        if (StringUtil.isNullOrEmpty(tenure) || "0".equalsIgnoreCase(tenure) || tenure.equals(tenures.get(0).key)) {
                            tenure = getTenureDefaultValue();
                        }
                        this.tenure = tenure;
                    }
                } else {
                    // Ajax to get Tenure and Age
                    String serviceUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
                    Map<String, String> param = new HashMap<>();
                    param.put("action", "estimatePropertyData");
                    param.put("propertyType", propertyType);
                    param.put("postalCode", postalCode);
                    SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                            TenureAndAge result = new Gson().fromJson(json.getString("result"), TenureAndAge.class);
                            tenureAgeMap.put(postalCode + propertyType, result);
                            if (result == null) {
                                tenure = getTenureDefaultValue();
                            } else {
                                String tenure = result.tenureCode;
                                if (StringUtil.isNullOrEmpty(tenure) || "0".equalsIgnoreCase(tenure) || tenure.equals(tenures.get(0).key)) {
                                    tenure = getTenureDefaultValue();
                                }
                                SrxCirclesPostEditListingActivity.this.tenure = tenure;
                            }
                            loadDataAndSelectTenure();
                        }
                    };
                    new SimpleRequestResponseTask(this, serviceUrl, param, "result", handler).setCloseWhenError(false).execute();
                }
            }
        }
        // Runs at once on every path, including the one still waiting on a request, so the spinner
        // shows the current value meanwhile.
        loadDataAndSelectTenure();
    }

    private void loadDataAndSelectTenure() {
        // Load Data
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getTenureLabelList());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTenure.setAdapter(spinnerArrayAdapter);
        // Select First Time
        // 修改完成移交Tab後,
        //
        // Transfer tenure欄位若為Leasehold, 99 years(1800), 欄位可改變
        //
        // Transfer tenure欄位若為其餘格式
        //
        //  							a. Tenure欄位與Transfer tenure欄位相同, 欄位就不可改變
        //  							b.	Tenure欄位與Transfer tenure欄位不相同, 欄位可改變
        //由Create Print Classifieds轉換時,以Tenure欄位設計為優先
        if (!StringUtil.isNullOrEmpty(transferredTenure)) {
            // A transferred tenure takes precedence over the tenure field for the first selection.
            spinnerTenure.setSelection(StringUtil.getIndexFromList(getTenureKeyList(), transferredTenure));
        } else {
            spinnerTenure.setSelection(StringUtil.getIndexFromList(getTenureKeyList(), tenure));
        }

        if (!StringUtil.isNullOrEmpty(propertyType)) {
            // The lock rules below apply only to property types "6" and "7"; every other type
            // leaves the spinner enabled. For "6" or "7" with an empty fromType the enabled state
            // is not touched.
            if (propertyType.equals("6") || propertyType.equals("7")) {

                if (!StringUtil.isNullOrEmpty(fromType)) {

                    //由Create Print Classifieds轉換時,以Tenure欄位設計為優先
                    if (fromType.equals("createPrintClassifieds")) {

                        // From print classifieds any non-empty tenure locks the spinner, whatever
                        // the transferred value is.
                        if (!StringUtil.isNullOrEmpty(tenure)) {
                            spinnerTenure.setEnabled(false);
                        } else {
                            spinnerTenure.setEnabled(true);

                        }
                    } else if (!StringUtil.isNullOrEmpty(transferredTenure)) {

                        // A transferred value of "1800" always leaves the spinner editable; any
                        // other value locks it only when it equals the current tenure.
                        if (!transferredTenure.equals("1800")) {

                            if (tenure != null && tenure.equals(transferredTenure)) {
                                spinnerTenure.setEnabled(false);
                            } else {
                                spinnerTenure.setEnabled(true);
                                spinnerTenure.setSelection(StringUtil.getIndexFromList(getTenureKeyList(), transferredTenure));

                            }
                        } else {
                            spinnerTenure.setEnabled(true);
                        }
                    } else {
                        spinnerTenure.setEnabled(true);
                    }
                }

            } else {
                spinnerTenure.setEnabled(true);
            }


        } else {

            spinnerTenure.setEnabled(true);
        }

    }


    private void loadAndRefreshAge() {
        // The first entry of generateAgeArray(true) stands for no age; the built year is estimated
        // only while age is empty or equal to it.
        if (StringUtil.isNullOrEmpty(age) || age.equals(generateAgeArray(true).get(0))) {
            if (StringUtil.isNullOrEmpty(postalCode) || StringUtil.isNullOrEmpty(propertyType) || "0".equalsIgnoreCase(propertyType)) {
                age = generateAgeArray(true).get(0);
            } else {
                if (tenureAgeMap.containsKey(postalCode + propertyType)) {
                    TenureAndAge result = tenureAgeMap.get(postalCode + propertyType);
                    if (result == null) {
                        age = generateAgeArray(true).get(0);
                    } else {
                        // The built year becomes the age; a missing year falls back to the first
                        // age entry.
                        String age = result.builtYear;
                        if (StringUtil.isNullOrEmpty(age)) {
                            age = generateAgeArray(true).get(0);
                        }
                        this.age = age;
                    }
                } else {
                    // Ajax to get Tenure and Age
                    String serviceUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
                    Map<String, String> param = new HashMap<>();
                    param.put("action", "estimatePropertyData");
                    param.put("propertyType", propertyType);
                    param.put("postalCode", postalCode);
                    SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                            TenureAndAge result = new Gson().fromJson(json.getString("result"), TenureAndAge.class);
                            tenureAgeMap.put(postalCode + propertyType, result);
                            if (result == null) {
                                age = generateAgeArray(true).get(0);
                            } else {
                                String age = result.builtYear;
                                if (StringUtil.isNullOrEmpty(age)) {
                                    age = generateAgeArray(true).get(0);
                                }
                                SrxCirclesPostEditListingActivity.this.age = age;
                            }
                            // Reselects the age after the request completes; the call below has
                            // already run with the old value.
                            loadDataAndSelectAge();
                        }
                    };
                    new SimpleRequestResponseTask(this, serviceUrl, param, "result", handler).setCloseWhenError(false).execute();
                }
            }
        }
        loadDataAndSelectAge();
    }

    private void loadDataAndSelectAge() {
        spinnerAge.setSelection(StringUtil.getIndexFromList(generateAgeArray(true), age));
    }

    /**
     * No property type, or "0", gives a one-entry N/A list that is never cached, so no model
     * request is sent for it.
     */
    private List<String> getModelList() {
        if (StringUtil.isNullOrEmpty(propertyType) || propertyType.equals("0")) {
            return generateNaList();
        } else {
            return modelMap.get(propertyType);
        }
    }


    private void loadDataAndSelectModel(List<String> modelList) {
        // Load Data
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, modelList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(spinnerArrayAdapter);
        // Select First Time
        spinnerModel.setSelection(StringUtil.getIndexFromList(modelList, model));
    }


    private List<String> generateNaList() {
        List<String> answer = new ArrayList<>();
        answer.add(getString(R.string.na));
        return answer;
    }


    private String generatePropertyType() {
        List<String> keys = Arrays.asList(getResources().getStringArray(generatePropertyTypeKeyResource()));
        // A property type missing from the key resource falls back to its first key, so the result
        // is always one of those keys.
        if (StringUtil.isNullOrEmpty(propertyType) || !keys.contains(propertyType)) {
            return keys.get(0);
        } else {
            return propertyType;
        }
    }

    private boolean validateAllPreviousePages() {
        return validateAllPreviousePages(viewPager.getCurrentItem());
    }

    /**
     * Checks only pages before endPageIndex, never the page at it. With current item 2, pages 0
     * and 1 are checked. Stops at the first error and shows only that message; an index of 0
     * checks nothing and returns true.
     */
    private boolean validateAllPreviousePages(int endPageIndex) {
        String errorMsg = null;
        // Also bounded by pages.size() so an index past the last page cannot read beyond it.
        for (int i = 0; i < endPageIndex && i < pages.size(); i++) {
            PageDataViewHandler handler = getPageDataViewHandler(i);
            errorMsg = handler.validateData();
            if (!StringUtil.isNullOrEmpty(errorMsg)) {
                break;
            }
        }
        if (StringUtil.isNullOrEmpty(errorMsg)) {
            return true;
        } else {
            UIUtil.getAlertDialogWithoutTitle(this, errorMsg).show();
            return false;
        }
    }

    /**
     * Rebuilds the header, photo-edit bar, quality meter and bottom action bar for the page now
     * shown. All listeners are replaced on each call, so handlers never stack. The header parts
     * read the currentPage field, while the bottom bar reads the ViewPager's own current item.
     */
    private void refreshRestViewsExceptViewPager() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageViewBack.setVisibility(View.VISIBLE);

        // Any non-empty fromType other than publicTransfer or createPrintClassifieds gets the
        // update title. That includes CREATE, COPY and draft. Empty, publicTransfer and
        // createPrintClassifieds get the create title.
        String title = (!StringUtil.isNullOrEmpty(fromType) && !fromType.equals("publicTransfer") && !fromType.equals("createPrintClassifieds")) ? getString(R.string.srxCirclesPostEditListing_updateListing)
                : getString(R.string.srxCirclesPostEditListing_createListing);

        // Pages 11 and above, and the whole V360_TOPUP flow, keep whatever title was set before.
        if (currentPage < 11 && !fromType.equals("V360_TOPUP")) {
            textViewTitle.setText(title);
        }

        // Back
        List<TitleBar.ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new TitleBar.ActionItem(null, getString(R.string.titleBar_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));

        // Save
        imageViewSave.setVisibility(getIsShowSave() ? View.VISIBLE : View.GONE);

        // Select
        btnnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSelect();
            }
        });

        // Delete
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSRXPhotos("U");
            }
        });

        // Set Cover
        btnSetCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items from app resources have no server photo, so the cover request is only sent
                // for other items.
                if (selectedToedit != null && selectedToedit.imageItemType != ImageItemType.FROM_RESOURCE) {

                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("action", "setListingCoverPhoto");
                    // CREATE, COPY and createPrintClassifieds take the id from the
                    // listingPropertyId field. Every other flow reads listingPoSource, which must
                    // be non-null here.
                    if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
                        requestParams.put("listingPropertyId", listingPropertyId);
                    } else {
                        requestParams.put("listingPropertyId", listingPoSource.getId());
                    }
                    requestParams.put("almsListing", "Yes");
                    if (selectedToedit!=null) {
                        requestParams.put("photoId", selectedToedit.photoPo.getId());
                    }

                    // The response must carry a result key. On success the photos are reloaded so
                    // the new cover shows.
                    SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", requestParams, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject responseJSONObject) throws Exception {
                            getListingPhoto();
                        }
                    });
                    task.execute();
                }

            }
        });

        // The photo-edit bar replaces the header only on page 9 while in photo edit mode. Any
        // other state restores the normal header.
        if (currentPage == 9 && isInPhotoEditMode) {
            headerLayout.setVisibility(View.GONE);
            photoEditLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            photoEditLayout.setVisibility(View.GONE);

        }
        imageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current index plus one, the same convention as the page-14 submit
                // passing 15.
                if (validateAllPreviousePages(viewPager.getCurrentItem() + 1)) {
                    UIUtil.getAlertDialogBuilder(SrxCirclesPostEditListingActivity.this).setTitle(R.string.srxCirclesPostEditListing_saveListing).setMessage(R.string.srxCirclesPostEditListing_doYouWishToSave).setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The page is captured when the dialog button is tapped, before the
                            // asynchronous save. The save success then advances from that page,
                            // even if the pager moved meanwhile. This local shadows the
                            // currentPage field.
                            final int currentPage = viewPager.getCurrentItem();
                            saveListing(post,false, false, new SaveListingInterface() {
                                @Override
                                public void onSaveSuccessfully() {
                                    isUpdated = true;
                                    // On the last page a successful save leaves the user where
                                    // they are.
                                    if (currentPage < (pages.size() - 1)) {
                                        viewPager.setCurrentItem(currentPage + 1, true);
                                        return;
                                    }
                                }
                            });
                        }
                    }).setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The caller receives RESULT_OK with isUpdated true only after the
                            // save succeeds. A failed save keeps the activity open.
                            saveListing(post,true, false, new SaveListingInterface() {
                                @Override
                                public void onSaveSuccessfully() {
                                    isUpdated = true;
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("isUpdated", isUpdated);
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();
                                }
                            });
                        }
                    }).setNegativeButton(R.string.cancel, null).create().show();
                }

            }
        });

        if(!fromType.equals("V360_TOPUP")) {
            // Quality colours: 100 or more is green, 50 to 99 is orange, below 50 is red. For
            // example, 75 shows "75%" with an orange bar.
            int listingQualiy = generateListingQuality();
            progressBar.setProgress(listingQualiy);
            textViewQuality.setText(listingQualiy + "%");

            if (listingQualiy >= 100) {
                progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
            } else if (listingQualiy <= 99 && listingQualiy >= 50) {
                progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
            } else {
                progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
            }
        }

        List<ActionsLinearLayout.ActionItem> actionItemsBottom = new ArrayList<>();
        // This shadows the currentPage field for the rest of the method. Everything below follows
        // the ViewPager, not the field.
        int currentPage = viewPager.getCurrentItem();

        // Page 7 is where the form is finished. Preview moves to page 8 only if every page through
        // 7 validates, and page 8's button returns to 7.
        if (currentPage == 7) {

            actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.preview), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateAllPreviousePages(viewPager.getCurrentItem() + 1)) {
                        viewPager.setCurrentItem(8, true);
                    }
                }
            }));

            // New-listing flows end with Confirm, guarded by the acknowledgement checkbox.
            // Existing listings get Save and Repost plus Save instead.
            if (StringUtil.isNullOrEmpty(fromType) || fromType.equals("draft") || fromType.equals("publicTransfer") || fromType.equals("createPrintClassifieds") || fromType.equals("CREATE") || fromType.equals("COPY")) {

                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.confirm), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkboxAcknowledge.isChecked()) {
                            UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, "Please check the above agreement before proceeding.").show();
                        } else {
                            createListing();
                        }
                    }
                }));
            } else {
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.saveAndRepost), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAndRepostListing();
                    }
                }));

                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        justSaveListing();
                    }
                }));

            }
        } else if (currentPage == 8) {

            actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.srxCirclesPostEditListing_closePreview), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(7, true);
                }
            }));
        } else if (currentPage == 10) {
            // In MEDIA_EDIT the back arrow stays and Save returns to page 6 without animation. The
            // bound check here reads the currentPage field, not the pager.
            if (fromType.equals("MEDIA_EDIT")) {
                imageViewBack.setVisibility(View.VISIBLE);
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        saveListing(post,false, false, new SaveListingInterface() {
                            @Override
                            public void onSaveSuccessfully() {
                                isUpdated = true;
                                if (SrxCirclesPostEditListingActivity.this.currentPage < (pages.size() - 1)) {
                                    isInPhotoEditMode = false;
                                    headerLayout.setVisibility(View.VISIBLE);
                                    photoEditLayout.setVisibility(View.GONE);

                                    viewPager.setCurrentItem(6, false);
                                    return;
                                }
                            }
                        });

                    }
                }));
            } else {
                imageViewBack.setVisibility(View.GONE);
                // Cleared whenever page 10 is shown outside MEDIA_EDIT, whether or not Close is
                // tapped.
                shouldrecallapi = false;
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.close), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Set before validation, so it stays true even when validation fails and
                        // an error is shown.
                        goingNext = true;
                        int currentPage = viewPager.getCurrentItem();
                        PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(currentPage);
                        String s = pageDataViewHandler.validateData();
                        if (StringUtil.isNullOrEmpty(s)) {

                            // Closing the photo page returns to page 6, not to the next page.
                            if (currentPage < pages.size() - 1) {
                                isInPhotoEditMode = false;
                                headerLayout.setVisibility(View.VISIBLE);
                                photoEditLayout.setVisibility(View.GONE);

                                viewPager.setCurrentItem(6, false);
                            }

                        } else {
                            UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, s).show();
                        }

                    }
                }));

            }
        } else if (currentPage != 11 && currentPage != 12 && currentPage != 13 && currentPage != 15 && currentPage != 16) {
            // Pages 11, 12, 13, 15 and 16 have no bottom actions
            if (currentPage == 9) {
                // Cleared whenever page 9 is shown, in every flow.
                shouldrecallapi = false;
                if (!fromType.equals("MEDIA_EDIT")) {
                    // Outside MEDIA_EDIT the back arrow is hidden, so the page is left only
                    // through Close after validation.
                    imageViewBack.setVisibility(View.GONE);

                    actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.close), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goingNext = true;
                            int currentPage = viewPager.getCurrentItem();
                            PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(currentPage);
                            String s = pageDataViewHandler.validateData();
                            if (StringUtil.isNullOrEmpty(s)) {
                                isInPhotoEditMode = false;
                                headerLayout.setVisibility(View.VISIBLE);
                                photoEditLayout.setVisibility(View.GONE);

                                if (currentPage < pages.size() - 1) {
                                    viewPager.setCurrentItem(6, false);
                                }
                            } else {
                                UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, s).show();
                            }
                        }
                    }));
                } else {
                    // In MEDIA_EDIT page 9 gets no bottom actions and relies on the back arrow.
                    imageViewBack.setVisibility(View.VISIBLE);
                }
            } else if (currentPage == 14) {
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.submit), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every page through 14 must validate before the terms checkbox is
                        // checked.
                        if (validateAllPreviousePages(15)) {
                            if (!chkV360.isChecked()) {
                                UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, "Please agree to the Terms and Conditions.").show();
                            } else {
                                submitVirtualTourBooking();
                            }
                        }
                    }
                }));
            } else if (currentPage == 17) {
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.submit), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog alertDialog = new AlertDialog.Builder(SrxCirclesPostEditListingActivity.this).create();
                        // Reset on each Submit tap so a tick from an earlier dialog does not carry
                        // over.
                        isV360Checked = false;
                        View view = LayoutInflater.from(SrxCirclesPostEditListingActivity.this).inflate(R.layout.checkbox_v360, null);

                        CheckBox checkBox = view.findViewById(R.id.skip);
                        final TextView txtChecked = view.findViewById(R.id.textErrorMessage);
                        alertDialog.setView(view);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                isV360Checked = isChecked;
                            }
                        });
                        alertDialog.setTitle("Tag my V360");
                        // selectedRoomType is concatenated as is, so a null value appears in the
                        // message as "null".
                        alertDialog.setMessage("You are about to tag a " + selectedRoomType + " BR show flat to this listing \n Check below and press Continue for tagging.If not,make an appointment with V360.");
                        // AlertDialog closes itself after a button click. If the box is unticked,
                        // this dialog is already gone, and the user must tap Submit again after
                        // the warning.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isV360Checked) {
                                    txtChecked.setVisibility(View.GONE);
                                    tagVirtualTourNewProjectToListing();
                                } else
                                    UIUtil.getAlertDialog(SrxCirclesPostEditListingActivity.this, "Agent Connect", "Please check to contine").show();
                            }
                        });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Only Continue or Cancel can close the dialog.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }));
            } else if (currentPage == 6) {
                // Page 6 never advances directly. After validation, checkAndshowPopups decides
                // what happens next. MEDIA_EDIT gets no Next here.
                if (!fromType.equals("MEDIA_EDIT")) {
                    actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.next), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goingNext = true;
                            int currentPage = viewPager.getCurrentItem();
                            PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(currentPage);
                            String s = pageDataViewHandler.validateData();
                            if (StringUtil.isNullOrEmpty(s)) {

                                checkAndshowPopups(currentPage);

                            } else {
                                UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, s).show();
                            }
                        }
                    }));
                }

                //For draft publish listings
            } else if ( "draft".equals(fromType) && (currentPage < 8) ) {

                // Branches earlier in this chain already take pages 6 to 17. So for drafts this
                // covers only pages 0 to 5.
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.srxCirclesPostEditListing_deleteDraft), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(SrxCirclesPostEditListingActivity.this, R.style.AlertDialogTheme).setMessage(R.string.srxCirclesPostEditListing_deleteListingConfirmation)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Map<String, String> requestParams = new HashMap<>();
                                        requestParams.put("action", "deleteListing");

                                        String s = getIntent().getStringExtra("id");
                                        // The id gets an "A" prefix unless it already contains
                                        // one. For example, "123" becomes "A123", while "12A3" is
                                        // sent unchanged.
                                        s = !s.contains("A") ? "A" + s : s;

                                        requestParams.put("listingPropertyId", s);

                                        String taggedListingPropertyId = getIntent().getStringExtra("taggedListingPropertyId");

                                        // An empty value is sent rather than leaving the parameter
                                        // out.
                                        if (StringUtil.isNullOrEmpty(taggedListingPropertyId)){
                                            taggedListingPropertyId = "";
                                        }

                                        requestParams.put("taggedListingPropertyId", taggedListingPropertyId);
                                        requestParams.put("exclusive", "No");
                                        requestParams.put("almsListing", "Yes");
                                        // The response must carry a Success key, whose text is
                                        // shown to the user.
                                        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", requestParams, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                            @Override
                                            public void handleResponse(JSONObject responseJSONObject) throws Exception {
                                                final Dialog dialog = UIUtil.getAlertDialogBuilder(SrxCirclesPostEditListingActivity.this)
                                                        .setMessage(responseJSONObject.getString("Success"))
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                isUpdated = true;
                                                                Intent returnIntent = new Intent();
                                                                returnIntent.putExtra("isUpdated", isUpdated);
                                                                setResult(Activity.RESULT_OK, returnIntent);
                                                                finish();
                                                            }
                                                        }).create();
                                                // The only way out is OK, which always finishes with
                                                // RESULT_OK and isUpdated true, so the caller always
                                                // learns the draft is gone.
                                                dialog.setCancelable(false);
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.show();
                                            }
                                        }).setCloseWhenError(false).execute();

                                    }
                                }).create().show();
                    }
                }));

                // In V360_TOPUP a draft gets Delete Draft but no Next.
                if (!fromType.equals("V360_TOPUP")) {
                    actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.next), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goingNext = true;
                            int currentPage = viewPager.getCurrentItem();
                            PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(currentPage);
                            String s = pageDataViewHandler.validateData();
                            if (StringUtil.isNullOrEmpty(s)) {

                                // Leaving page 1 for any classification other than "3" starts an
                                // address size lookup alongside the page change. Unique or landed
                                // addresses use getSizeofAddress, the rest use the default lookup.
                                // propertyClassification must be non-null on page 1.
                                if (currentPage == 1 && !propertyClassification.equals("3")) {
                                    if (!isUnique) {
                                        if (!isLandedByPropertyType()) {
                                            getSizeofAddressDefault();
                                        } else {
                                            getSizeofAddress();
                                        }
                                    } else {
                                        getSizeofAddress();
                                    }
                                }

                                if (currentPage < pages.size() - 1) {
                                    // Pages 3 and 5 route through checkAndshowPopups instead of
                                    // advancing directly.
                                    if ((currentPage == 3 || currentPage == 5)) {
                                        checkAndshowPopups(currentPage);
                                    } else {
                                        viewPager.setCurrentItem(currentPage + 1, true);
                                    }
                                }

                            } else {
                                UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, s).show();
                            }
                        }
                    }));
                }

            } else if (currentPage < 8 && !fromType.equals("V360_TOPUP")) {
                // Next
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.next), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goingNext = true;
                        int currentPage = viewPager.getCurrentItem();
                        PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(currentPage);
                        String s = pageDataViewHandler.validateData();
                        if (StringUtil.isNullOrEmpty(s)) {

                            // Same page-1 address lookup as the draft Next button.
                            if (currentPage == 1 && !propertyClassification.equals("3")) {
                                if (!isUnique) {
                                    if (!isLandedByPropertyType()) {
                                        getSizeofAddressDefault();
                                    } else {
                                        getSizeofAddress();
                                    }
                                } else {
                                    getSizeofAddress();
                                }
                            }

                            if (currentPage < pages.size() - 1) {
                                if ((currentPage == 3 || currentPage == 5)) {
                                    checkAndshowPopups(currentPage);
                                } else {
                                    viewPager.setCurrentItem(currentPage + 1, true);
                                }
                            }

                        } else {
                            UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, s).show();
                        }
                    }
                }));
            }
        }

        // Some pages end with no actions, for example pages 11, 12, 13, 15 and 16, page 9 in
        // MEDIA_EDIT, and V360_TOPUP form pages. In those cases the bar is hidden instead of drawn
        // empty.
        if (actionItemsBottom.size() <= 0) {
            actionBar.setVisibility(View.GONE);

        } else {
            actionBar.setActionItems(actionItemsBottom);
            actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
            actionBar.drawActionBar();
            actionBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called only when a save succeeds. No callback reports failures.
     */
    private interface SaveListingInterface {
        void onSaveSuccessfully();
    }

    private void clickSelect() {

        // Edit mode is set first so the chkHiddenAll check further down sees it.
        isInPhotoEditMode = true;
        Boolean selectedFlag = false;
        if (1!=0) {
            headerLayout.setVisibility(View.GONE);
            photoEditLayout.setVisibility(View.VISIBLE);
            ProjectFPAndUploadedFPImages.clear();
            ProjectFPAndUploadedFPImages.addAll(ProjectFloorPlanImages);
            // Hidden photos start selected for editing and the others unselected. Items without a
            // photoPo are skipped.
            for(ImageItem imageItem: ProjectFPAndUploadedFPImages){
                if(imageItem.photoPo != null) {
                    if(imageItem.photoPo.hidden){
                        imageItem.selectedToEdit = true;
                        ProjectFPAndUploadedFPwithoutHiddenImg.add(imageItem);
                    }else {
                        imageItem.selectedToEdit = selectedFlag;
                        ProjectFPAndUploadedFPwithoutHiddenImg.add(imageItem);
                    }
                }
            }
            if (textViewSRXPhotosInfo != null) {
                textViewSRXPhotosInfo.setVisibility(View.GONE);
            }
        }
        for(int i=0; i<imageItems.size(); i++) {
            imageItems.get(i).selectedToEdit = selectedFlag;
        }
        // defaultImageItems is rebuilt from allImageItems on every call, so earlier selections do
        // not carry over.
        defaultImageItems.clear();
        defaultImageItems.addAll(allImageItems);
        for(int i=0; i<defaultImageItems.size(); i++) {
            defaultImageItems.get(i).selectedToEdit = selectedFlag;
        }
        adapterPhotos.notifyDataSetChanged();
        adapterSRXPhotos.notifyDataSetChanged();
        adapterFloorPlans.notifyDataSetChanged();
        if(availableUnitAndFloor!=null && availableUnitAndFloor.size()>0){
            viewGroupEditFloorPlan.setVisibility(View.VISIBLE);
        }
        else{
            viewGroupEditFloorPlan.setVisibility(View.GONE);
        }
        textViewUploadFloorPlans.setVisibility(View.VISIBLE);
        gridViewUploadFloorPlansPhotos.setVisibility(View.VISIBLE);
        if (chkHiddenAll != null && defaultImageItems!=null && defaultImageItems.size() > 0) {
            if(isInPhotoEditMode){
                chkHiddenAll.setVisibility(View.VISIBLE);
            }
        }

        String selectedFloor="";
        // The floor comes from the first entry whose HDB floor plan id or project unit floor plan
        // id matches the default photo id, ignoring case.
        if (null != defaultFloorPlanPhoto && !StringUtil.isNullOrEmpty(defaultFloorPlanPhoto.getId())) {
            for (int idx = 0; idx < availableUnitAndFloor.size(); idx++) {
                if (defaultFloorPlanPhoto.getId().equalsIgnoreCase(availableUnitAndFloor.get(idx).crunchResearchHdbFloorPlansId) || defaultFloorPlanPhoto.getId().equalsIgnoreCase(availableUnitAndFloor.get(idx).crunchResearchProjectPhotosUnitFloorplanId)) {
                    selectedFloor = availableUnitAndFloor.get(idx).floorNo;
                    break;
                }
            }
        }
        System.out.println("selectedFloor "+selectedFloor+" FloorPlanFloor "+FloorPlanFloor+" FloorPlanUnit"+FloorPlanUnit);
        // If no floor matched or floorList lacks it, both spinners fall back to position 0. A
        // found floor leaves the unit spinner as it was.
        if (!StringUtil.isNullOrEmpty(selectedFloor)) {
            if (floorList.contains(selectedFloor)) {
                spinnerFloor.setSelection(floorList.indexOf(selectedFloor));
            }else{
                spinnerFloor.setSelection(0);
                spinnerUnit.setSelection(0);
            }
        } else {
            spinnerFloor.setSelection(0);
            spinnerUnit.setSelection(0);
        }
        // This passes the matched floor even when it is empty, and FloorPlanUnit rather than the
        // unit spinner's selection.
        updateFloorPlanSelected(selectedFloor, FloorPlanUnit);
    }

    private boolean getIsShowSave()
    {
        int p = viewPager.getCurrentItem();
        // Save shows on page 0 only for draft or update, and on pages 1 to 6 unless fromType is
        // V360_TOPUP or MEDIA_EDIT. fromType starts as an empty string so these equals calls have
        // a receiver.
        boolean isShowSave = (p == 0 && ("draft".equals(fromType)||"update".equals(fromType))) || (p > 0 && p < 7 && ! fromType.equals("V360_TOPUP")&& !fromType.equals("MEDIA_EDIT"));
        // On page 9 this getter also toggles the Select button, which is shown exactly when Save
        // is hidden.
        if(p ==9){
            if(!isShowSave){
                btnnSelect.setVisibility(View.VISIBLE);
            }else{
                btnnSelect.setVisibility(View.GONE);
            }
        }
        return isShowSave;
    }


    private PageDataViewHandler getPageDataViewHandler(int page)
    {
        // The handler is read from each page view's tag under R.id.viewPager_pages. It is null if
        // the tag is unset, and page must be a valid index into pages.
        return (PageDataViewHandler) pages.get(page).getTag(R.id.viewPager_pages);
    }

    /**
     * The points are 20 + 10 + 20 + 10 + 20 + 20, a maximum of 100. This matches the percentages
     * listed in the quality info dialog.
     */
    private int generateListingQuality()
    {
        int listingQuality = 0;
        // If a source listing exists and is not flagged accurate, the 20 address points follow
        // accurateIndAddressUpdate. Otherwise they need a non-empty postalCode.
        if ((listingPoSource != null && ! listingPoSource.accurateInd) ? accurateIndAddressUpdate : ! StringUtil.isNullOrEmpty(postalCode))
        {
            listingQuality+=20;
        }
        if ( ! StringUtil.isNullOrEmpty(listingHeader)) listingQuality+=10;
        // Landed property types earn these 20 points without floor and unit. Other types need
        // both. A non-empty propertyType must parse as an integer.
        if (
                (! StringUtil.isNullOrEmpty(propertyType) && CommonUtil.isLanded(Integer.parseInt(propertyType)))
                        || (! StringUtil.isNullOrEmpty(floor) && ! StringUtil.isNullOrEmpty(unit))
                ) listingQuality+=20;
        // A checked chkOtherOptions gives a flat 10. Otherwise each selected feature adds 5,
        // capped at 10, so 1 feature gives 5 and 3 give 10.
        if (! chkOtherOptions.isChecked())
        {
            int count = featuresSelected.size();
            if (count < 2)
            {
                listingQuality += (count * 5);
            }
            else
            {
                listingQuality += 10;
            }
        }
        else
        {
            listingQuality+=10;
        }
        // The agent description is checked first. The consumer description counts only when the
        // agent one is null or empty, and either earns 20 but never both.
        if (listingDescriptionAgent == null || listingDescriptionAgent.equals(""))
        {
            if (listingDescriptionConsumers != null && !listingDescriptionConsumers.equals(""))
            {
                listingQuality+=20;
            }
        }
        else
        {
            listingQuality+=20;
        }
        // Below five items this adds (size - 1) * 5, so 3 items give 10 and 4 give 15. Five or
        // more items give the 20 cap.
        if (imageItems != null) listingQuality += (imageItems.size() < 5 ? (imageItems.size() - 1) * 5 : 20);
        return listingQuality;
    }

    private void showQualityInfoDialog()
    {
        // The dialog is built once and reused. show is skipped while it is already visible, so
        // repeated calls do not stack dialogs.
        if (dialogQualityInfo == null)
        {
            dialogQualityInfo = UIUtil.getAlertDialog(SrxCirclesPostEditListingActivity.this, null, Html.fromHtml("How to improve your Listing Quality and out play other bidders?<br/><br/>Listing Quality plays a big part for a good ranking in the SRX locate on www.listings.example. Follow the guide and you can stay on top of the game.<br/><br/>Basic Info - 20%<br/>Unit No. - 20%<br/>Listing header - 10%<br/>Remarks - 20%<br/>Upload quality photos - 5%/photo (20% max)<br/>Facilities and fittings - 5%/item (10% max)").toString());
        }

        if (!dialogQualityInfo.isShowing())
        {
            dialogQualityInfo.show();
        }
    }

    private void showAcknowledgeDialog()
    {
        // The dialog is built lazily once. Acknowledge has no listener and simply dismisses it.
        if (dialogAcknowledge == null)
        {
            String acknowledge = Html.fromHtml("Under the EAA and its Regulations, only licensed estate agents and registered salespersons are allowed to conduct estate agency work in Singapore. In addition, they are required to display their identification and be clearly in their advertisements when they advertise for sales/purchase/lease of properties. Any offender who operates without an estate agent licence shall be liable on conviction to a fine not exceeding $75,000, or imprisonment for a term not exceeding 3 Years or to both. Any offender who carries out estate agency work without registration may be liable on conviction to a fine of up to $25,000 or to imprisonment of up to 12 months, or to both. A person who abets the commission of such offence may himself/herself be liable for the same penalty.").toString();
            dialogAcknowledge = new AlertDialog.Builder(this)
                    .setMessage(acknowledge)
                    .setTitle("Advisory Message")
                    .setCancelable(true)
                    .setNeutralButton("Acknowledge", null)
                    .create();
        }

        if (!dialogAcknowledge.isShowing())
        {
            dialogAcknowledge.show();
        }
    }

    /**
     * Matching ignores case and skips null or empty entries. The result is -1 for a null list, a
     * null value or no match.
     */
    private int findIndexFromList(List<String> list, String value)
    {
        if(list != null)
        {
            int size = list.size();
            for(int i = 0; i < size; i++)
            {
                String item = list.get(i);
                if(!StringUtil.isNullOrEmpty(item) && item.equalsIgnoreCase(value)) return i;
            }
        }
        return -1;
    }

    /**
     * Classification "2" maps to residential and "3" to commercial. Anything else, including null
     * or empty, falls back to HDB.
     */
    private int generatePropertyTypeLabelResource()
    {
        if (! StringUtil.isNullOrEmpty(propertyClassification))
        {
            if (! propertyClassification.equals("1") && propertyClassification.equals("2")) return R.array.propertyResidentialTypeValue;
            if (propertyClassification.equals("3")) return R.array.propertyCommercialTypeValue;
        }
        return R.array.propertyHdbTypeValue;
    }

    private int generatePropertyTypeKeyResource()
    {
        // These branches must stay in step with generatePropertyTypeLabelResource so key and value
        // arrays pair up.
        if (! StringUtil.isNullOrEmpty(propertyClassification))
        {
            if (! propertyClassification.equals("1") && propertyClassification.equals("2")) return R.array.propertyResidentialTypeKey;
            if (propertyClassification.equals("3")) return R.array.propertyCommercialTypeKey;
        }
        return R.array.propertyHdbTypeKey;
    }

    /**
     * Only classification "1" counts as HDB.
     */
    private boolean isHdbByPropertyClassification()
    {
        return ! StringUtil.isNullOrEmpty(propertyClassification) && propertyClassification.equals("1");
    }

    @Override
    public void onBackPressed()
    {
        goingNext=false;
        int page = viewPager.getCurrentItem();

        if (page > 0) {
            photoEditLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            btnnSelect.setVisibility(View.GONE);
            // Leaving pages 9 or 10 does not ask for the API to be called again. Every other page
            // above 0 does.
            shouldrecallapi = !(page == 9 || page == 10);
            // Pages 9, 10 and 13 leave photo edit mode and jump straight back to page 6.
            if(page == 9 || page == 10 || page == 13) {
                isInPhotoEditMode=false;
                headerLayout.setVisibility(View.VISIBLE);
                photoEditLayout.setVisibility(View.GONE);
                viewPager.setCurrentItem(6, false);
            }else if(page == 11 || page == 14 || page == 15 || page == 16|| page == 17){
                if(fromType.equals("V360_BOOK")) {
                    Intent intent = new Intent();
                    intent.putExtra("isUpdated", isUpdated);
                    setResult(RESULT_CANCELED, intent);
                    super.onBackPressed();
                } else if(isRequestedV360) {
                    if(currentPage == 17) {
                        viewPager.setCurrentItem(6, false);
                    } else {
                        viewPager.setCurrentItem(17, false);
                    }
                } else {
                    viewPager.setCurrentItem(6, false);
                }
            }else if(page == 6) {
                if (fromType.equals("MEDIA_EDIT")) {
                    Intent intent = new Intent();
                    intent.putExtra("isUpdated", isUpdated);
                    setResult(RESULT_CANCELED, intent);
                    super.onBackPressed();
                } else {
                    viewPager.setCurrentItem(page - 1, true);
                }
            } else if(page == 5 && !propertyClassification.equals("3")) {
                viewPager.setCurrentItem(page -2,false);
            } else {
                viewPager.setCurrentItem(page - 1, false);
            }
            // The web view's history and content are cleared only after leaving page 13.
            if(page==13&&v360View!=null){
                v360View.clearHistory();
                v360View.clearView();
            }
            // After payment the V360 flows finish this activity, whatever page move was made
            // above. CLEAR_TOP brings an existing target instance forward and removes the
            // activities above it.
            if(afterPayment){
                if(fromType.equals("V360_TOPUP")) {
                    Intent intent;
                    if(notFromDashboard ) {
                        intent = new Intent(this, book_v_360_virtual_tour_activity.class);
                    } else {
                        intent = new Intent(this, MyDashboardActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else if(fromType.equals("V360_BOOK")){
                    Intent intent = new Intent(this, ActiveListingPickerActivity.class);
                    intent.putExtra("isDrone", "no");
                    intent.putExtra("textKeyword", "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("isUpdated", isUpdated);
            setResult(RESULT_CANCELED, intent);
            super.onBackPressed();
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PhotoPickerDialog.REQUEST_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				Integer angle = ImageUtil.getAngleForImage(currentImagePath);
				if (angle == null) {
					angle = 0;
				}
				final ImageItem imgItem = new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath, null, null, angle, "", false);
				if (listingPhotoUpload) {
					List<ImageItem> currentPhotos = new ArrayList<>();
					for (ImageItem imageItem : imageItems) {
						if (!imageItem.imageItemType.equals(ImageItemType.FROM_RESOURCE)) {
							currentPhotos.add(imageItem);
						}
					}
					currentPhotos.add(imgItem);
					memoryCache.remove(currentImagePath);
					Intent intent = new Intent(this, PhotoEditingActivity.class);
					intent.putExtra("imageItems", (Serializable) currentPhotos);
					intent.putExtra("defaultWaterMarkOption", defaultWaterMark);
					if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
						intent.putExtra("listingID", listingPropertyId);
					} else {
						intent.putExtra("listingID", listingPoSource.getId());
					}
					intent.putExtra("selectedIndex", currentPhotos.size() - 1);
					startActivityForResult(intent, PHOTO_EDITING_REQUEST);
				} else {
					memoryCache.remove(currentImagePath);
					uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1, imgItem);
					String listingId;
					if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
						listingId = listingPropertyId;
					} else {
						listingId = listingPoSource.getId();
					}
					uploadPhotos(listingId, true, new UploadPhotosInterface() {

						@Override
						public void onUploadSuccessfully() {
							adapterUploadFloorPlans.notifyDataSetChanged();
							if (isInPhotoEditMode) {
								// do nothing
							}
						}
					});
				}
			}
		} else if (requestCode == PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY) {
			if (resultCode == RESULT_OK) {
				String photoFolder = PackageUtil.getValueByKeyFromSharedPreference(this, null, "tempData", null);
				List<String> photoPathStr = new Gson().fromJson(photoFolder, new TypeToken<List<String>>() {
				}.getType());
				if (listingPhotoUpload) {

					List<ImageItem> currentPhotos = new ArrayList<>();
					for (ImageItem imageItem : imageItems) {
						if (!imageItem.imageItemType.equals(ImageItemType.FROM_RESOURCE)) {
							currentPhotos.add(imageItem);
						}
					}
					boolean isDuplicated = false;
					for (String photoPath : photoPathStr) {
						if (isDuplicationFile(photoPath)) {
							isDuplicated = true;
						} else {
							Integer angle = ImageUtil.getAngleForImage(photoPath);
							if (angle == null) {
								angle = 0;
							}
							ImageItem imgItem = new ImageItem(ImageItemType.FROM_LIBRARY, photoPath, null, null, angle, "", false);
							currentPhotos.add(imgItem);
						}
					}
					if (isDuplicated) {
						UIUtil.showToast(this, getString(R.string.duplicationOfPhotosAreRemoved));
					}

					Intent intent = new Intent(this, PhotoEditingActivity.class);
					intent.putExtra("defaultWaterMarkOption", defaultWaterMark);
					intent.putExtra("imageItems", (Serializable) currentPhotos);
					if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
						intent.putExtra("listingID", listingPropertyId);
					} else {
						intent.putExtra("listingID", listingPoSource.getId());
					}
					intent.putExtra("selectedIndex", currentPhotos.size() - 1);
					startActivityForResult(intent, PHOTO_EDITING_REQUEST);
				} else {
					boolean isDuplicated = false;
					for (String photoPath : photoPathStr) {
						if (isDuplicationFile(photoPath)) {
							isDuplicated = true;
						} else {
							Integer angle = ImageUtil.getAngleForImage(photoPath);
							if (angle == null) {
								angle = 0;
							}
							ImageItem imgItem = new ImageItem(ImageItemType.FROM_LIBRARY, photoPath, null, null, angle, "", false);
							uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1, imgItem);
						}
					}
					if (isDuplicated) {
						UIUtil.showToast(this, getString(R.string.duplicationOfPhotosAreRemoved));
					}
					String listingId;
					if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
						listingId = listingPropertyId;
					} else {
						listingId = listingPoSource.getId();
					}
					adapterUploadFloorPlans.notifyDataSetChanged();
					uploadPhotos(listingId, true, new UploadPhotosInterface() {

						@Override
						public void onUploadSuccessfully() {
							adapterUploadFloorPlans.notifyDataSetChanged();
						}
					});
				}
			}

		} else if (requestCode == PhotoPickerDialog.DBX_CHOOSER_REQUEST) {
			if (resultCode == RESULT_OK) {
				DbxChooser.Result photoFolder = new DbxChooser.Result(data);
				List<ImageItem> currentPhotos = new ArrayList<>();

				for (ImageItem imageItem : imageItems) {
					if (!imageItem.imageItemType.equals(ImageItemType.FROM_RESOURCE)) {
						currentPhotos.add(imageItem);
					}
				}
				if (listingPhotoUpload) {
					if (photoFolder.getLink() != null) {
						boolean isDuplicated = false;
						if (isDuplicationFile(photoFolder.getLink().toString())) {
							isDuplicated = true;
						} else {
							Map<String, Uri> thumbnailUrl = photoFolder.getThumbnails();
							ImageItem imgItem = new ImageItem(ImageItemType.FROM_DROPOX, photoFolder.getLink().toString(), null, null, 0, thumbnailUrl.get("").toString(), false);
							currentPhotos.add(imgItem);
						}
						if (isDuplicated) {
							UIUtil.showToast(this, getString(R.string.duplicationOfPhotosAreRemoved));
						}

						Intent intent = new Intent(this, PhotoEditingActivity.class);
						intent.putExtra("defaultWaterMarkOption", defaultWaterMark);
						intent.putExtra("imageItems", (Serializable) currentPhotos);
						if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
							intent.putExtra("listingID", listingPropertyId);
						} else {
							intent.putExtra("listingID", listingPoSource.getId());
						}
						intent.putExtra("selectedIndex", currentPhotos.size() - 1);
						startActivityForResult(intent, PHOTO_EDITING_REQUEST);
					}
				} else {
					if (photoFolder.getLink() != null) {
						if (!isDuplicationFile(photoFolder.getLink().toString())) {
							Map<String, Uri> thumbnailUrl = photoFolder.getThumbnails();
							ImageItem imgItem = new ImageItem(ImageItemType.FROM_DROPOX, photoFolder.getLink().toString(), null, null, 0, thumbnailUrl.get("").toString(), false);
							uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1, imgItem);

						}
						String listingId;
						if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {

							listingId = listingPropertyId;
						} else {
							listingId = listingPoSource.getId();
						}
						uploadPhotos(listingId, true, new UploadPhotosInterface() {

							@Override
							public void onUploadSuccessfully() {
								adapterUploadFloorPlans.notifyDataSetChanged();
							}
						});
					}
				}
			}

		} else if (requestCode == PHOTO_EDITING_REQUEST) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);

				getListingPhoto();
			}
		} else if (requestCode == REQUEST_PICKER_V360_SLOT) {
			if (resultCode == RESULT_OK) {
				if (data != null) {

					selectedSlot = data.getStringExtra("key");
					getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
				}
			}
		} else if (requestCode == XDroneGetDroneForListing.REQUEST_FROM_GET_XDRONE) {
			if (resultCode == RESULT_OK) {
				getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	private void updatedFloorPlanData(boolean withoutHiddenImg) {
		ProjectFPAndUploadedFPImages.clear();
		ProjectFPAndUploadedFPImages.addAll(ProjectFloorPlanImages);
		ProjectFPAndUploadedFPImages.addAll(uploadedFloorPlanImages);

		if (withoutHiddenImg) {
			ProjectFPAndUploadedFPwithoutHiddenImg = new ArrayList<>();
			for (ImageItem imageItem : ProjectFPAndUploadedFPImages) {
				if (imageItem.photoPo != null && !imageItem.photoPo.hidden) {
					imageItem.selectedToEdit = false;
					ProjectFPAndUploadedFPwithoutHiddenImg.add(imageItem);
				}

			}

			ProjectFPAndUploadedFPImages.clear();
			ProjectFPAndUploadedFPImages.addAll(ProjectFPAndUploadedFPwithoutHiddenImg);
			ProjectFPAndUploadedFPImages.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_add_edit), "", null, 0, "", false));
		} else {
			ProjectFPAndUploadedFPwithoutHiddenImg = new ArrayList<>();
			for (ImageItem imageItem : ProjectFPAndUploadedFPImages) {
				if (imageItem.photoPo != null) {
					if (imageItem.photoPo.hidden) {
						imageItem.selectedToEdit = true;
						ProjectFPAndUploadedFPwithoutHiddenImg.add(imageItem);
					} else {
						imageItem.selectedToEdit = false;
						ProjectFPAndUploadedFPwithoutHiddenImg.add(imageItem);
					}
				}

			}
			ProjectFPAndUploadedFPImages.remove(ProjectFPAndUploadedFPwithoutHiddenImg.size() - 1);
			ProjectFPAndUploadedFPImages.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_add_edit), "", null, 0, "", false));
		}

		if (adapterFloorPlans != null) {
			adapterFloorPlans.notifyDataSetChanged();
		}
	}

	private void insertImage(final ImageItem imageItem) {
		imageItems.add(imageItems.size() - 1, imageItem);
	}

	private void insertImageDefaultSRX(final ImageItem imageItem) {
		allImageItems.add(imageItem);
		if (!imageItem.photoPo.hidden) {
			withoutHiddenImageItems.add(imageItem);
		}
	}

	private boolean isLandedByPropertyType() {
		return !StringUtil.isNullOrEmpty(propertyType) && CommonUtil.isLanded(Integer.parseInt(propertyType));
	}

	private String generateMessageBlast() {
		String areaUnit;
		if (isHdbByPropertyClassification()) {
			areaUnit = "";
		} else {
			areaUnit = "";
		}
		String blastMessage = "For " + (isSale ? "Sale: " : "Rent: ");
		blastMessage = blastMessage + "" + (StringUtil.isNullOrEmpty(projectName) ? streetName : projectName);

		if (isLandedByPropertyType() && !StringUtil.isNullOrEmpty(this.landAreaSqft) && !this.landAreaSqft.equals("0")) {
			blastMessage = blastMessage + landAreaSqft + areaUnit + "";
		}
		DecimalFormat priceDecimalFormat = new DecimalFormat("");
		String price = priceDecimalFormat.format(Double.parseDouble(!StringUtil.isNullOrEmpty(askingPriceConsumers) ? askingPriceConsumers : "0"));
		blastMessage = blastMessage + " " + (isHdbByPropertyClassification() ? builtAreaSqm : builtAreaSqft) + " " + areaUnit + "" + price + ". "
				+ (listingDescriptionAgent != null ? listingDescriptionAgent : "") + " Please Call " + agentName;
		if (!StringUtil.isNullOrEmpty(agentMobile) && !agentMobile.equals("")) {
			blastMessage += "" + agentMobile + ").";
		}
		return blastMessage;
	}

	private void saveListing(boolean isGoback, final boolean isUpdateByAPI, final boolean isGoBackOnFailure, final SaveListingInterface saveListingInterface) {
		Map<String, String> myParams = generateCommonListingParameters(isGoback);
		myParams.put("action", "createUpdateALMSListing");
		if (isUpdateByAPI) {
			myParams.put("finaliseChanges", "true");
		}
		SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", myParams, "encryptedId",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject responseObj) throws Exception {
						jsonPreview = responseObj;
						if (StringUtil.isNullOrEmpty(encryptedId)) {
							isUpdated = true;
							encryptedId = responseObj.getString("encryptedId");
						}
						setResult(RESULT_OK);
						if (StringUtil.isNullOrEmpty(listingPropertyId)) {
							isUpdated = true;
							listingPropertyId = responseObj.getString("");
						}
						if (saveListingInterface != null) {
							saveListingInterface.onSaveSuccessfully();
						}
					}
				}) {

			@Override
			protected void actionOnFailure() {
				super.actionOnFailure();
				if (isGoBackOnFailure) {
					int currentTab = viewPager.getCurrentItem();
					if (currentTab > 0) {
						viewPager.setCurrentItem(currentTab - 1, true);
					}
				}

			}
		};
		requestResponseTask.setCloseWhenError(false);
		requestResponseTask.setLoadingTitleMessage(getString(R.string.saving), getString(R.string.pleaseWait)).execute();
	}

	private String generateSelectedCirclesId() {
		String selectedIds = "";
		if (isNewVersionOrNot) {
			if (circlePosSelected.size() != 0) {
				for (CirclePO po : circlePosSelected) {
					if (po.getChecked()) {
						selectedIds += po.getEncryptedId() + ",";
					}
				}
			}
		} else {
			if (circlePosSelected.size() != 0) {
				selectedIds = StringUtil.listToString(circlePosSelected, ",", "encryptedId");
			}
		}
		return selectedIds;
	}

	public String removeEmoji(String textWithEmoji) throws UnsupportedEncodingException {
		if (!StringUtil.isNullOrEmpty(textWithEmoji)) {
			byte[] utf8Bytes = textWithEmoji.getBytes("UTF-8");
			String textWithEmojiConvert = new String(utf8Bytes, "UTF-8");
			String emojiRegex = "";
			Pattern myPattern = Pattern.compile(emojiRegex);
			Matcher myMatcher = myPattern.matcher(textWithEmojiConvert);
			List<String> emojis = new ArrayList<String>();

			String textWithoutEmoji = textWithEmoji;
			while (myMatcher.find()) {
				emojis.add(myMatcher.group());
				textWithoutEmoji = textWithoutEmoji.replace(myMatcher.group(), "");
			}

			return textWithoutEmoji;
		} else {
			return textWithEmoji;
		}
	}


	/**
	 * Builds the form fields for saving a listing. This has side effects: it strips emoji from the
	 * header and both descriptions in place, and it may rewrite the channel flags. The post
	 * argument sets the "post" field and, possibly changed below, the post flag of each channel.
	 */
	private Map<String, String> generateCommonListingParameters(boolean post) {
		Map<String, String> params = new HashMap<>();

		params.put("encryptedId",encryptedId);
		if (post) params.put("post", "true");

		try {
			// If encoding fails partway, the fields already stripped keep their new value and the
			// rest stay unchanged.
			listingHeader = removeEmoji(listingHeader);
			listingDescriptionConsumers = removeEmoji(listingDescriptionConsumers);
			listingDescriptionAgent = removeEmoji(listingDescriptionAgent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("srcListingPropertyId", publicListingId);

		params.put("bedrooms", bedrooms);

		params.put("block", blockHouse);

		params.put("buildingName", projectName);

		// HDB listings send the area in sqm; every other classification sends sqft.
		params.put("builtArea", isHdbByPropertyClassification() ? builtAreaSqm : builtAreaSqft);

		params.put("category", propertyClassification);

		params.put("landArea", landAreaSqft);

		params.put("listedPrice", askingPriceConsumers);

		params.put("message", generateMessageBlast());

		// A custom model is sent as "modelOthers" only when "Others" is picked and custom text
		// exists. Otherwise the raw model is sent, even if it is "Others" with blank custom text.
		if (!StringUtil.isNullOrEmpty(model) && model.equals(getString(R.string.others)) && !StringUtil.isNullOrEmpty(customModel))
			params.put("modelOthers", customModel);
		else
			params.put("model", model);

		// The field is a Boolean, so a null value is sent as the text "null".
		params.put("accurateIndAddressUpdate", String.valueOf(accurateIndAddressUpdate));

		params.put("postalCode", postalCode);

		params.put("remarks", listingDescriptionConsumers);

		params.put("remarksAgent", listingDescriptionAgent);

		params.put("propertyType", propertyType);

		params.put("roomRental", isRoomRental ? "true" : "false");

		params.put("streetName", streetName);

		params.put("takeover", isTakeOver ? "true" : "false");

		params.put("takeoverAmount", takeOverAmount);

		params.put("tenanted", tenanted ? "true" : "false");

		params.put("tenantedAmount", tenantedAmount);

		params.put("tenure", tenure);

		params.put("type", isSale ? "S" : "R");

		// Landed types always count as unique. propertyType must be an integer string, or parseInt
		// throws NumberFormatException.
		params.put("uniqueListing", CommonUtil.isLanded(Integer.parseInt(propertyType)) || isUnique ? "true" : "false");

		params.put("unitFloor", floor);

		params.put("unitNo", unit);

		params.put("features", generateFeaturesSelectedValue(FeatureSection.SPECIAL_FEATURES));

		params.put("fixtures", generateFeaturesSelectedValue(FeatureSection.FIXTURES_FITTINGS));

		params.put("area", generateFeaturesSelectedValue(FeatureSection.OUTDOOR_INDOOR_AREAS));

		// This compares against the literal "Others", whereas the model check uses the localised
		// R.string.others.
		params.put("listedPriceModel", !StringUtil.isNullOrEmpty(askingPriceOptionConsumers) && askingPriceOptionConsumers.equals("Others") ? askingPriceOptionConsumersOthers : askingPriceOptionConsumers);

		params.put("furnish", furnished);

		params.put("floorLocation", floorLocation);

		params.put("noOfBathrooms", noOfBathrooms);

		params.put("listingHeader", listingHeader);

		params.put("roomType", roomType);

		// Every "/" in the date becomes "-"; an empty or null date is sent as "".
		params.put("dateAvailableFrom", StringUtil.isNullOrEmpty(availableFrom) ? "" : availableFrom.replaceAll("/", "-"));

		params.put("leaseTerm", leaseTerm);

		params.put("monthlyUtilitiesCost", utilitiesCost);

		params.put("builtYear", age);

		params.put("xValueDisplayInd", isXvalueShow ? "1" : "0");

		params.put("xListingValueDisplayInd", isXvaluationShow ? "1" : "0");

		params.put("postToFacebook", "");

		params.put("postalHdbTownId", district);

		params.put("developer", developer);

		params.put("ownerType", ownerType);

		params.put("furnishLevel", condition);

		params.put("electricalSupplyValue", electricitySupply);

		params.put("electricalSupplyUnit", eSupply);

		params.put("electricalSupplyPhase", ePhase);

		params.put("ceilingHeight", ceilingHeight);

		params.put("floorLoading", floorLoading);

		params.put("numParkingLot", noOfParkingLots);

		params.put("parkingFees", parkingFees);

		params.put("numPassengerLifts", noOfPassengerLifts);

		params.put("numCargoLifts", noOfCargoLifts);

		params.put("cargoLiftCapacityUnit", mLiftCapacity);

		params.put("cargoLiftCapacity", maxLiftCapacity);

		params.put("airconOperatingHours", airConditioningOperationHr);

		params.put("airconType", airConditioning);

		params.put("airconIncludedInRental", airConRental);


		params.put("hdbSellerRaceId", selectedRace);
		params.put("hdbSellerCitizenshipId", selectedCitizen);

		// When fromType is "update", channels are marked as posted. The "post" field above has
		// already been written from the original argument and does not change.
		if (!StringUtil.isNullOrEmpty(fromType)) {
			if (fromType.equals("update")) {
				post = true;
			}
		}

		// This must run before the channels are built. Cobroke on sets Locate, ST Property and
		// Home Report but leaves Agent Connect and Circles as they were. Cobroke off clears all
		// five. Facebook and TMS are never touched here.
		if(isNewVersionOrNot) {
			if (switchCobroke.isChecked()) {
				this.isLocateSelected = true;
				this.isStPropertySelected = true;
				this.isHomeReportSelected = true;
			} else {
				this.isLocateSelected = false;
				this.isStPropertySelected = false;
				this.isAgentConnectSelected = false;
				this.isHomeReportSelected = false;
				this.isCirclesSelected = false;
			}
		}

		params.put("channels", new Gson().toJson(generateSelectedChannelPos(post)));

		params.put("circles", generateSelectedCirclesId());

		// In the new flow the Circles toggle decides this field. In the old flow it is true
		// whenever the user has any subscription type.
		if (isNewVersionOrNot) {
			if (isCirclesSelected) {
				params.put("isSrxCircleSelected", "true");
			} else {
				params.put("isSrxCircleSelected", "false");
			}
		} else {
			if (StringUtil.isNullOrEmpty(UserDao.getSubscriptionType(this)))
				params.put("isSrxCircleSelected", "false");
            else
				params.put("isSrxCircleSelected", "true");
		}

		params.put("showUnit", isDisplayUnitNoPrivateCircles ? "true" : "false");

		params.put("ssmMessage", "true");

		params.put("wallMessage", "true");

		params.put("noFeaturesFixturesAreasInd", chkOtherOptions.isChecked() ? "1" : "0");

		// Each YouTubeVideo entry gives one JSON object, and every object gets the id of
		// this.video. The URL is taken from the entry itself, then the text field, then
		// this.video. "videos" is always sent, as "[]" when there are no videos.
		JSONArray videoArray = new JSONArray();
		if (youtubeVideos.size() > 0) {
			for (int i = 0; i < youtubeVideos.size(); i++) {
				YouTubeVideo video = youtubeVideos.get(i);
				String url = textViewVideoUrl.getText().toString().trim();
				try {
					JSONObject videoObject = new JSONObject();
					if (this.video != null) {
						videoObject.put("id", this.video.getId());
					}if (!StringUtil.isNullOrEmpty(video.getUrl())) {
						videoObject.put("url", video.getUrl());
					} else if (!StringUtil.isNullOrEmpty(url)) {
						videoObject.put("url", url);
					} else if (this.video != null && !StringUtil.isNullOrEmpty(this.video.getUrl())) {
						videoObject.put("url", this.video.getUrl());
					}
					videoArray.put(videoObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if(videoArray.length()>0) {
			params.put("videos", videoArray.toString());
		}else{
			params.put("videos", videoArray.toString());
		}

		return params;
	}

	/**
	 * Turns each selected flag into a channel entry carrying its numeric channel id: Agent Connect
	 * 1, Home Report 2, Circles 3, Locate 4, Facebook 5, TMS 6. The ST Property flag adds no entry
	 * here.
	 */
	private List<MarketingCircleListingPropertyChannelPO> generateSelectedChannelPos(boolean post) {
		List<MarketingCircleListingPropertyChannelPO> marketingCircleListingPropertyChannelPOs = new ArrayList<>();
		if (isLocateSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort(CHANNEL_LOCATE_ID)), post, isLocateSelected));
		if (isCirclesSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort(CHANNEL_CIRCLES_ID)), post, isCirclesSelected));
		if (isAgentConnectSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort(CHANNEL_AGENTCONNECT_ID)), post, isAgentConnectSelected));
		if (isHomeReportSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort(CHANNEL_HOMEREPORT_ID)), post, isHomeReportSelected));
		if (isFacebookSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort(CHANNEL_FACEBOOK_ID)), post, isFacebookSelected));
		if (isTmsSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort(CHANNEL_TMS_ID)), post, isTmsSelected));

		return marketingCircleListingPropertyChannelPOs;
	}

	/**
	 * The unit number may be shown on private circles only for unique listings.
	 */
	private boolean generateIsDisplayUnitNoPrivateCircles() {
		if (!isUnique) {
			return false;
		}
		return isDisplayUnitNoPrivateCircles;
	}

	/**
	 * Runs only if every page up to the current one validates. The user must first confirm
	 * spending one credit, with the current balance shown.
	 */
	private void createListing() {
		if (validateAllPreviousePages(viewPager.getCurrentItem())) {
				UIUtil.getAlertDialogBuilder(this)
						.setMessage(getString(R.string.srxCirclesPostEditListing_confirmCreditsBeforeSubmit, agentCredits,
								"1"))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveListing(true, true, false, new SaveListingInterface() {
									@Override
									public void onSaveSuccessfully() {

										// In the new flow, a Facebook share replaces the
										// classified share. The classified share runs only when
										// the Facebook toggle is off.
										if (isNewVersionOrNot) {

											if (shareOnFacebook.isChecked()) {
												isFacebookToggle = true;
												shareOnFacebook();
											} else {
												isFacebookToggle = false;
											}

											if (!isFacebookToggle){

												createListingShareOnClassified();

											}

										} else if (!isNewVersionOrNot) {

											if(!StringUtil.isNullOrEmpty(fromType)) {


													// In the old create flow, the user is asked about
													// print classifieds before the activity closes.
													// "Yes" returns result 1 with the listing id, and
													// "No" returns result 5.
													if (fromType.equals("createPrintClassifieds") || fromType.equals("CREATE")) {
														// Ask whether the listing should also go to print classifieds
														final Dialog dialog = new Dialog(SrxCirclesPostEditListingActivity.this);
														dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
														dialog.setContentView(R.layout.classified_dialog);
														WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
														wmlp.copyFrom(dialog.getWindow().getAttributes());
														wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
														wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
														// The dialog can't be cancelled, so the user must
														// press Yes or No, and both close the activity.
														dialog.setCancelable(false);

														dialog.show();
														dialog.getWindow().setAttributes(wmlp);

														TextView headerTxt = (TextView) dialog.findViewById(R.id.txtHeader);
														headerTxt.setText("Post On");
														TextView contentTxt = (TextView) dialog.findViewById(R.id.txtDetial);
														contentTxt.setText("Your listing has been posted successfully online.Do you want to post it on Print Classified?");
														TextView moreLead = (TextView) dialog.findViewById(R.id.textViewMoreLead);
														moreLead.setText(getString(R.string.more_lead_info));
														Button yesBtn = (Button) dialog.findViewById(R.id.btnYES);

														yesBtn.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																isUpdated = true;
																Intent i4 = new Intent();
																i4.putExtra("encryptedId", encryptedId);
																// An empty x-value is returned as "0".
																i4.putExtra("xValue", (StringUtil.isNullOrEmpty(xValueString)) ? "0" : xValueString);
																i4.putExtra("isUpdated", isUpdated);
																i4.putExtra("listingID", listingPropertyId);
																setResult(KEY_RETURN_GO_TO_CLASSIFIED, i4);
																dialog.dismiss();
																finish();
															}
														});

														Button noBtn = (Button) dialog.findViewById(R.id.btnNO);
														noBtn.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																isUpdated = true;
																Intent i4 = new Intent();
																i4.putExtra("encryptedId", encryptedId);
																i4.putExtra("xValue", (StringUtil.isNullOrEmpty(xValueString)) ? "0" : xValueString);
																i4.putExtra("isUpdated", isUpdated);
																i4.putExtra("listingID", listingPropertyId);
																setResult(KEY_RETURN_GO_TO_POST_LISTING, i4);
																dialog.dismiss();
																finish();
															}
														});


														// Skips the generic success path below, so this flow
														// shows no second dialog and sets no second result.
														return;
													}

											}
												// Every other case returns result 5 without a
												// listing id and shows a success message. The
												// activity is not finished here.
												isUpdated = true;
												Intent i = new Intent();
												i.putExtra("encryptedId", encryptedId);
												i.putExtra("xValue", (!StringUtil.isNullOrEmpty(xValueString)) ? xValueString : "0");
												i.putExtra("isUpdated", isUpdated);
												setResult(KEY_RETURN_GO_TO_POST_LISTING, i);
												Dialog d = UIUtil.getAlertDialogAndClose(SrxCirclesPostEditListingActivity.this, null, getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
												d.setCancelable(false);
												d.setCanceledOnTouchOutside(false);
												d.show();


										}


									}


								});
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.create()
						.show();
		}
	}



	/**
	 * Only the "createPrintClassifieds" and "CREATE" flows offer the print-classified choice. Yes
	 * returns result 1, no returns 5, and every other flow returns 5 with a closing alert.
	 */
	private void createListingShareOnClassified(){
		Dialog dialog = null;
		if(!StringUtil.isNullOrEmpty(fromType)) {
			if (fromType.equals("createPrintClassifieds") || fromType.equals("CREATE")) {
				dialog = new Dialog(SrxCirclesPostEditListingActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.classified_dialog);
				WindowManager.LayoutParams blp = new WindowManager.LayoutParams();
				blp.copyFrom(dialog.getWindow().getAttributes());
				blp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				blp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// The user must pick yes or no, because back cannot dismiss this dialog.
				dialog.setCancelable(false);
				dialog.show();
				// The wrap-content size is applied to the window after show(), the same order used
				// for every copy of this dialog here.
				dialog.getWindow().setAttributes(blp);
				TextView title = (TextView) dialog.findViewById(R.id.txtHeader);
				title.setText("Post On");
				TextView txtdetail = (TextView) dialog.findViewById(R.id.txtDetial);
				txtdetail.setText("Your listing has been posted successfully online.Do you want to post it on Print Classified?");
				TextView txtCreateLeads = (TextView) dialog.findViewById(R.id.textViewMoreLead);
				txtCreateLeads.setText(getString(R.string.more_lead_info));
				Button btnyes = (Button) dialog.findViewById(R.id.btnYES);
				final Dialog finalDialog = dialog;
				btnyes.setOnClickListener(new View.OnClickListener() {



					@Override
					public void onClick(View view) {
						isUpdated = true;
						Intent data1 = new Intent();
						data1.putExtra("encryptedId", encryptedId);
						// A null or empty xValue is passed back as "0".
						data1.putExtra("xValue", StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
						data1.putExtra("isUpdated", isUpdated);
						data1.putExtra("listingID",listingPropertyId);
						SrxCirclesPostEditListingActivity.this.setResult(KEY_RETURN_GO_TO_CLASSIFIED, data1);
						finalDialog.dismiss();
						finish();
					}
				});

				dialog.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						isUpdated = true;
						Intent data1 = new Intent();
						data1.putExtra("encryptedId", encryptedId);
						data1.putExtra("xValue",StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
						data1.putExtra("isUpdated", isUpdated);
						data1.putExtra("listingID", listingPropertyId);
						SrxCirclesPostEditListingActivity.this.setResult(KEY_RETURN_GO_TO_POST_LISTING, data1);
						finalDialog.dismiss();
						finish();
					}
				});
			} else {
				isUpdated = true;
				Intent data = new Intent();
				data.putExtra("encryptedId", encryptedId);
				data.putExtra("xValue", StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
				data.putExtra("isUpdated", isUpdated);
				SrxCirclesPostEditListingActivity.this.setResult(KEY_RETURN_GO_TO_POST_LISTING, data);

				Dialog alertDialog = UIUtil
						.getAlertDialogAndClose(
								this,
								null,
								getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
		}else {

			isUpdated = true;
			Intent data = new Intent();
			data.putExtra("encryptedId", encryptedId);
			data.putExtra("xValue", StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
			data.putExtra("isUpdated", isUpdated);
			SrxCirclesPostEditListingActivity.this.setResult(KEY_RETURN_GO_TO_POST_LISTING, data);

			Dialog alertDialog = UIUtil
					.getAlertDialogAndClose(
							this,
							null,
							getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	private void saveAndRepostListing() {
		// A null checkbox makes this do nothing, with no message shown.
		if (validateAllPreviousePages(viewPager.getCurrentItem()) && checkboxAcknowledge!=null) {
			if (checkboxAcknowledge.isChecked()) {
				postListing();
			} else {
				UIUtil.getAlertDialog(this, "Agent Connect", "Please acknowledge the message before you proceed")
						.show();
			}
		}
	}

	/** Reposts the listing, then saves it */
	public void postListing() {
		// The builder below reads the exclusive flag and photo from listingPoSource, so a null
		// source must stop here.
		if (listingPoSource == null) {
			UIUtil.showToast(this, "Unable to repost at the moment");
			return;
		}

		new RepostListingDialog(
				SrxCirclesPostEditListingActivity.this,
				encryptedId,
				new RepostListingDialog.OnActionListener() {

					@Override
					public void onRepostSuccessfully(final String encryptedId) {
						String successInfo = getString(R.string.srxCirclesPostEditListing_repostSuccessfullyNowSaving);

						UIUtil.showToast(SrxCirclesPostEditListingActivity.this, successInfo);
						saveListing(true, true, false, new SaveListingInterface() {

							@Override
							public void onSaveSuccessfully() {
								if (!StringUtil.isNullOrEmpty(encryptedId)) {

									final Dialog dialog ;
									dialog = new Dialog(SrxCirclesPostEditListingActivity.this);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.classified_dialog);
									WindowManager.LayoutParams blp = new WindowManager.LayoutParams();
									blp.copyFrom(dialog.getWindow().getAttributes());
									blp.width = WindowManager.LayoutParams.WRAP_CONTENT;
									blp.height = WindowManager.LayoutParams.WRAP_CONTENT;
									dialog.show();
									dialog.getWindow().setAttributes(blp);
									TextView title = (TextView) dialog.findViewById(R.id.txtHeader);
									title.setText("Post On");
									TextView txtdetail = (TextView) dialog.findViewById(R.id.txtDetial);
									txtdetail.setText("Your listing has been posted successfully online.Do you want to post it on Print Classified?");
									TextView txtCreateLeads = (TextView) dialog.findViewById(R.id.textViewMoreLead);
									txtCreateLeads.setText(getString(R.string.more_lead_info));
									Button btnyes = (Button) dialog.findViewById(R.id.btnYES);
									btnyes.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent data = new Intent();
											data.putExtra("encryptedId", encryptedId);
											data.putExtra("xValue", xValueString);
											data.putExtra("isUpdated", isUpdated);
											// Result 3 means the user wants the reposted listing
											// on print classifieds as well. Result 5 means they
											// declined.
											SrxCirclesPostEditListingActivity.this.setResult(KEY_GO_TO_CLASSIFIED_FROM_REPOST, data);
											dialog.dismiss();
											finish();
										}
									});

									dialog.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent data1 = new Intent();
											data1.putExtra("encryptedId", encryptedId);
											data1.putExtra("isUpdated", isUpdated);
											SrxCirclesPostEditListingActivity.this.setResult(KEY_RETURN_GO_TO_POST_LISTING, data1);
											dialog.dismiss();
											finish();
										}
									});
								} else {
									Dialog alertDialog = UIUtil
											.getAlertDialogAndClose(
													SrxCirclesPostEditListingActivity.this,
													null,
													getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
									alertDialog.setCancelable(false);
									alertDialog.setCanceledOnTouchOutside(false);
									alertDialog.show();
								}

							}
						});

					}
				})
				.setName(projectName)
				.setPrice(isSale ? "S" : "R", askingPriceConsumers)
				.setSize(builtAreaSqft, landAreaSqft, propertyType)
				.setIsExclusive("YES".equalsIgnoreCase(listingPoSource.getExclusive()))
				.setListingPhotoUrlFull(StringUtil.isNullOrEmpty(listingPoSource.getListingPhoto()) ? null : PackageUtil.getBaseUrl(this) + listingPoSource.getListingPhoto().replaceAll(" ", "%20")).show();
	}



	/** Just Save */
	private void justSaveListing() {

		if (validateAllPreviousePages(viewPager.getCurrentItem())) {

			// The post flag decides whether this save also posts. The create flows then offer
			// print classifieds (yes gives result 1, no gives 5) without the isUpdated extra.
			saveListing(post, true, false, new SaveListingInterface() {

				@Override
				public void onSaveSuccessfully() {
					if(!StringUtil.isNullOrEmpty(fromType)) {
						if (fromType.equals("CREATE") ||fromType.equals("createPrintClassifieds") ) {

							final Dialog dialog ;
								dialog = new Dialog(SrxCirclesPostEditListingActivity.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.classified_dialog);
								WindowManager.LayoutParams blp = new WindowManager.LayoutParams();
								blp.copyFrom(dialog.getWindow().getAttributes());
								blp.width = WindowManager.LayoutParams.WRAP_CONTENT;
								blp.height = WindowManager.LayoutParams.WRAP_CONTENT;
								dialog.show();
								dialog.getWindow().setAttributes(blp);
							TextView title = (TextView) dialog.findViewById(R.id.txtHeader);
							title.setText("Post On");
							TextView txtdetail = (TextView) dialog.findViewById(R.id.txtDetial);
							txtdetail.setText("Your listing has been posted successfully online.Do you want to post it on Print Classified?");
							TextView txtCreateLeads = (TextView) dialog.findViewById(R.id.textViewMoreLead);
							txtCreateLeads.setText(getString(R.string.more_lead_info));
							Button btnyes = (Button) dialog.findViewById(R.id.btnYES);
							btnyes.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									Intent data = new Intent();
									data.putExtra("encryptedId", encryptedId);
									data.putExtra("xValue", StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
									SrxCirclesPostEditListingActivity.this.setResult(KEY_RETURN_GO_TO_CLASSIFIED, data);
									dialog.dismiss();
									finish();
								}
							});

							dialog.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent data1 = new Intent();
									data1.putExtra("encryptedId", encryptedId);
									data1.putExtra("xValue",StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
									SrxCirclesPostEditListingActivity.this.setResult(KEY_RETURN_GO_TO_POST_LISTING, data1);
									dialog.dismiss();
									finish();
								}
							});
						} else {
							Dialog alertDialog = UIUtil
									.getAlertDialogAndClose(
											SrxCirclesPostEditListingActivity.this,
											null,
											getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
							alertDialog.setCancelable(false);
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.show();
						}
					}else {
						Dialog alertDialog = UIUtil
								.getAlertDialogAndClose(
										SrxCirclesPostEditListingActivity.this,
										null,
										getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
					}
				}
			});
		}

	}

	/**
	 * @return null if no image found
	 */
	private ImageItem findImageToUpload() {
		// Returns the first non-resource image in imageItems that is not yet uploaded. Returns
		// null when the list is null or nothing is pending.
		if (imageItems != null)
			for (ImageItem i : imageItems) {
				if (ImageItemType.FROM_RESOURCE != i.imageItemType)
					if (!i.isUploaded) {
						return i;
					}
			}
		return null;
	}

	private ImageItem findImageToUploadFloorPlan() {
		if (uploadedFloorPlanImages != null)
			for (ImageItem i : uploadedFloorPlanImages) {
				// Only camera, library and Dropbox images are picked. Server and resource images
				// are never sent from here.
				if (ImageItemType.FROM_CAMERA == i.imageItemType || ImageItemType.FROM_LIBRARY == i.imageItemType || ImageItemType.FROM_DROPOX == i.imageItemType)
					if (!i.isUploaded) {
						return i;
					}
			}
		return null;
	}

	/**
	 * Uploads pending floor-plan images one at a time. Each success marks its item uploaded and
	 * calls this method again, and the callback fires only once no pending image is left. An empty
	 * listingID shows a toast and never calls the callback.
	 */
	private void uploadPhotos(final String listingID, final boolean needFinalise, final UploadPhotosInterface callback) {
		final ImageItem i = findImageToUploadFloorPlan();
		if (i == null) {
			callback.onUploadSuccessfully();
		} else {
			final int uploadCount = findImageToUploadCount();
			if (!StringUtil.isNullOrEmpty(listingID)) {
				final Map<String, String> params = new HashMap<>();
				params.put("action", "uploadSRXPhoto");
				// The server id must carry an "A" prefix: "123" is sent as "A123", and any id
				// already containing "A" is sent as is.
				params.put("listingId", listingID.contains("A") ? listingID : "A" + listingID);
				params.put("coverPhoto", "false");
				params.put("floorplan", "true");
				// finaliseChanges is sent only with the last pending image, so the server
				// finalises once, after the final upload.
				if (uploadCount == 1)
					params.put("finaliseChanges", "true");

				final SimpleRequestResponseTask uploadPhoto = new SimpleRequestResponseTask(
						this,
						PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
						params, "photo",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject jsonFragment)
									throws Exception {
								i.isUploaded = true;
								i.isCaptionChanged = false;
								PhotoPO photoPO = new Gson().fromJson(
										jsonFragment.getString("photo"),
										PhotoPO.class);
								i.photoPo = photoPO;

								uploadPhotos(listingID,
										needFinalise, callback);
							}
						}) {
					@Override
					protected void doInBackgroundBeforePost(
							Context context, Map<String, String> requestParams) {
						// The bitmap is decoded and encoded here, on the background side of the
						// task, and only for an image not yet marked uploaded.
						if (!i.isUploaded) {
							Bitmap bitmap = generateAndHandleImage(i);
							requestParams.put("listingPhoto",
									ImageUtil.encodeImage(bitmap));
						}
						super.doInBackgroundBeforePost(context, requestParams);
					}
				};
				// An upload error leaves the screen open instead of closing it.
				uploadPhoto.setCloseWhenError(false);
				uploadPhoto.setLoadingTitleMessage(	null,
						getString(R.string.uploadingPhoto) + " " + (uploadedFloorPlanImages.indexOf(i) + 1));
				uploadPhoto.execute();
			}else{
				Toast.makeText(SrxCirclesPostEditListingActivity.this, "Unexpected Error Occurs ! Please try again later ",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Camera and library images are decoded within 2000 by 2000 and rotated by their stored angle.
	 * A Dropbox image is re-decoded only when rotated and otherwise taken from the image loader.
	 * Any other type returns null.
	 */
	private Bitmap generateAndHandleImage(ImageItem i) {
		Bitmap bitmap = null;
		if (ImageItemType.FROM_CAMERA == i.imageItemType || ImageItemType.FROM_LIBRARY == i.imageItemType) {
			bitmap = ImageUtil
					.decodeFile(new File(i.resource), SrxCirclesPostEditListingActivity.this, 2000, 2000);
			// Rotate it
			bitmap = ImageUtil.RotateBitmap(bitmap, i.angle);
		} else if (ImageItemType.FROM_DROPOX == i.imageItemType) {
			if (i.angle > 0) {
				bitmap = ImageUtil.decodeFile( new File(i.resource), SrxCirclesPostEditListingActivity.this, 2000, 2000);
				// Rotate it
				bitmap = ImageUtil.RotateBitmap(bitmap, i.angle);
			} else {
				bitmap = imageLoader.getBitmap(i.resource);
			}

			// A null bitmap is logged here but still returned to the caller.
			if(null == bitmap) {
				Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
			}

		} else if (ImageItemType.FROM_SERVER == i.imageItemType) {
			if (i.isUploaded) {
				// Do nothing
			} else {
				// Should not be here
			}
		}
		return bitmap;
	}

	/**
	 * Counts floor-plan images that are not from resources and not yet uploaded. uploadPhotos uses
	 * this to spot the last upload.
	 */
	private Integer findImageToUploadCount() {
		int count = 0;
		if (uploadedFloorPlanImages != null)
			for (ImageItem i : uploadedFloorPlanImages) {
				if (ImageItemType.FROM_RESOURCE != i.imageItemType)
					if (!i.isUploaded) {
						count++;
					}
			}
		return count;
	}

    /**
     * One row of the preview list. Detail rows set a label and description. Notes set only
     * content.
     */
    private class ListingDetailItem {
        private String label;
        private String description;
        private String content;

        public ListingDetailItem(String label, String description, String content) {
            this.label = label;
            this.description = description;
            this.content = content;
        }

    }

    private BaseAdapter generateListingDetailAdapter() {
        final MultiSectionsAdapter adapter = new MultiSectionsAdapter(this, 10);

        List<ListingDetailItem> details = new ArrayList<>();

        //Common
        details.add(new ListingDetailItem(getString(R.string.listingType), isSale ? getString(R.string.sale) : getString(R.string.rent), null));
        // Builds the address from the parts that are present, then trims it. For example, "Tower
        // A" + " Main Rd" + " #05-12" + " S123456" gives "Tower A Main Rd #05-12 S123456". Without
        // a project name, trim() removes the leading space. Floor and unit appear only for unique
        // listings.
        details.add(new ListingDetailItem(getString(R.string.address), ((StringUtil.isNullOrEmpty(projectName) ? "" : projectName) + (StringUtil.isNullOrEmpty(streetName) ? "" : " " + streetName) + (isUnique ? " #" + floor + "-" + unit : "") + " S" + postalCode).trim(), null));
        details.add(new ListingDetailItem(getString(R.string.propertyType), spinnerPropertyType.getSelectedItem().toString() + " - " + spinnerModel.getSelectedItem().toString(), null));
        details.add(new ListingDetailItem(getString(R.string.tenure), spinnerTenure.getSelectedItem().toString(), null));

        //Listing header
        if (!StringUtil.isNullOrEmpty(listingHeader)) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_listingHeader), listingHeader, null));
        }

        //Tenanted
        if (!StringUtil.isNullOrEmpty(tenantedAmount)) {
            // "$###,###" drops decimals and groups thousands, so "2500.6" shows as "$2,501". The
            // amount must be a numeric string, because Double.parseDouble is not guarded here.
            details.add(new ListingDetailItem(getString(R.string.tenancy), new DecimalFormat("$###,###").format(Double.parseDouble(tenantedAmount)), null));
        }

        //Take over amount
        if (!StringUtil.isNullOrEmpty(takeOverAmount)) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_takeOverAmount), new DecimalFormat("$###,###").format(Double.parseDouble(takeOverAmount)), null));
        }

        //Room rental
        if(isRoomRental) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_roomRental), getString(R.string.yes), null));
        }
        if (!isSale && isRoomRental) {
            if (!StringUtil.isNullOrEmpty(roomType)) {
                // A room type of "0" shows as master, and any other value shows as common. The "*"
                // is stripped from the form labels reused here.
                details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_roomType).replace("*", ""), getString(roomType.equals("0") ? R.string.master : R.string.common), null));
            }

            if (!StringUtil.isNullOrEmpty(availableFrom)) {
                details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_availableFrom).replace("*", ""), availableFrom, null));
            }

            if (!StringUtil.isNullOrEmpty(leaseTerm)) {
                String[] leaseTermKeys = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey);
                List<String> leaseTermKeysList = Arrays.asList(leaseTermKeys);

                String[] leaseTermValues = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermValue);

                int index = StringUtil.getIndexFromList(leaseTermKeysList, leaseTerm);

                // The lease term key and value arrays are parallel: the value shown is the one at
                // the same index as the stored key. The two arrays must keep the same length and
                // order.
                details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_leaseTerm).replace("*", ""), leaseTermValues[index], null));
            }

            if (!StringUtil.isNullOrEmpty(utilitiesCost)) {
                details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_utilitiesCost), new DecimalFormat("$###,###").format(Double.parseDouble(utilitiesCost)), null));
            }
        }

        //Consumers
        String temp = askingPriceOptionConsumers;
        // When the asking price option is "Others", the free-text value replaces the option in the
        // brackets after the price.
        if (!StringUtil.isNullOrEmpty(askingPriceOptionConsumers) && askingPriceOptionConsumers.equals("Others")) {
            temp = askingPriceOptionConsumersOthers;
        }
        if (StringUtil.whetherHasPrice(askingPriceConsumers)) {
            // Same whole-dollar format as the other amounts, with the option appended only when it
            // is non-empty, e.g. "$1,200,000(Negotiable)".
            details.add(new ListingDetailItem(getString(R.string.askingPrice), new DecimalFormat("$###,###").format(Double.parseDouble(askingPriceConsumers)) + (StringUtil.isNullOrEmpty(temp) ? "" : "(" + temp + ")"), null));
        }

        //Bedrooms and areas
        details.add(new ListingDetailItem(getString(R.string.bedrooms), spinnerBedrooms.getSelectedItem().toString(), null));
        if(isHdbByPropertyClassification()) {
            // HDB listings show built area in sqm and others in sqft. The label becomes bedroom
            // area only for room rentals.
            details.add(new ListingDetailItem(getString(isSale || !isRoomRental ? R.string.builtArea : R.string.bedroomArea), builtAreaSqm + " " + getString(R.string.sqm), null));
        } else {
            details.add(new ListingDetailItem(getString(isSale || !isRoomRental ? R.string.builtArea : R.string.bedroomArea), builtAreaSqft + " " + getString(R.string.sqft), null));
        }
        if (!StringUtil.isNullOrEmpty(landAreaSqft)) {
            details.add(new ListingDetailItem(getString(R.string.landArea), landAreaSqft + " " + getString(R.string.sqft), null));
        }
        if (!StringUtil.isNullOrEmpty(furnished)) {
            details.add(new ListingDetailItem(getString(R.string.furnished), spinnerFurnished.getSelectedItem().toString(), null));
        }

        //Optionals
        if (!StringUtil.isNullOrEmpty(floorLocation)) {
            details.add(new ListingDetailItem(getString(R.string.floorLocation), spinnerFloorLocation.getSelectedItem().toString(), null));
        }
        if (!StringUtil.isNullOrEmpty(noOfBathrooms)) {
            details.add(new ListingDetailItem(getString(R.string.numberOfBathrooms), spinnerNoOfBathrooms.getSelectedItem().toString(), null));
        }
        if (!StringUtil.isNullOrEmpty(generateFeaturesSelectedLabel(FeatureSection.SPECIAL_FEATURES))) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_specialFeatures), generateFeaturesSelectedLabel(FeatureSection.SPECIAL_FEATURES).toString(), null));
        }
        if (!StringUtil.isNullOrEmpty(generateFeaturesSelectedLabel(FeatureSection.FIXTURES_FITTINGS))) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_fixturesFittings), generateFeaturesSelectedLabel(FeatureSection.FIXTURES_FITTINGS).toString(), null));
        }
        if (!StringUtil.isNullOrEmpty(generateFeaturesSelectedLabel(FeatureSection.OUTDOOR_INDOOR_AREAS))) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_outdoorIndoorAreas), generateFeaturesSelectedLabel(FeatureSection.OUTDOOR_INDOOR_AREAS).toString(), null));
        }

        //Photos
        details.add(new ListingDetailItem(getString(R.string.photos), String.valueOf(imageItems.size() - 1), null));

        //Remarks
        if (!StringUtil.isNullOrEmpty(listingDescriptionConsumers)) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_listingDescription) + " " + getString(R.string.forConsumers), listingDescriptionConsumers, null));
        }
        if (!StringUtil.isNullOrEmpty(listingDescriptionAgent)) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_listingDescription) + " " + getString(R.string.forAgents), listingDescriptionAgent, null));
        }

        //Uniqueness
        try {
            if(jsonPreview.getBoolean("uniqueListing")) {
                // Notes are content-only items, with a null label and description.
                details.add(new ListingDetailItem(null, null, getString(R.string.srxCirclesPostEditListing_listingVerifiedUnique)));
                if(isDisplayUnitNoPrivateCircles) {
                    details.add(new ListingDetailItem(null, null, getString(R.string.srxCirclesPostEditListing_unitNumberBeShown)));
                }
                details.add(new ListingDetailItem(null, null, getString(R.string.srxCirclesPostEditListing_uniqueListingsSortedOnTop)));
            } else {
                details.add(new ListingDetailItem(null, null, getString(R.string.srxCirclesPostEditListing_listingNotVerifiedUnique)));
            }
        } catch (Exception e) {
        }

        //Add
        adapter.updateOrAddSection("propertyDetails", new SimpleSectionTitleAdapter(this, getString(R.string.srxCirclesPostEditListing_propertyDetails)), false, new ListingDetailAdapter(details));

        //Channels
        List<ListingDetailItem> detailItemsChannels = new ArrayList<>();
        List<String> selectedChannels = new ArrayList<>();

        // In the new version the channel list depends only on the cobroke switch, and the
        // individual channel flags are ignored. Turning cobroke on adds Agent Connect and Circles.
        if (isNewVersionOrNot) {
            if(!switchCobroke.isChecked()) {
                selectedChannels.add(getString(R.string.locate));
                selectedChannels.add(getString(R.string.stProperty));
                selectedChannels.add(getString(R.string.homeReport));
            } else {
                selectedChannels.add(getString(R.string.locate));
                selectedChannels.add(getString(R.string.stProperty));
                selectedChannels.add(getString(R.string.agentConnect));
                selectedChannels.add(getString(R.string.homeReport));
                selectedChannels.add(getString(R.string.circles));
            }
        } else {
            if (isLocateSelected) {
                selectedChannels.add(getString(R.string.locate));
            }
            if (isCirclesSelected) {
                selectedChannels.add(getString(R.string.circles));
            }
            if (isAgentConnectSelected) {
                selectedChannels.add(getString(R.string.agentConnect));
            }
            if (isHomeReportSelected) {
                selectedChannels.add(getString(R.string.homeReport));
            }
            if (isFacebookSelected) {
                selectedChannels.add(getString(R.string.yourFacebook));
            }
            if (isTmsSelected) {
                selectedChannels.add(getString(R.string.teamMarketingSystem));
            }
        }

        detailItemsChannels.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_selectedChannels), StringUtil.listStringToString(selectedChannels, ", "), null));
        // The circle row is added only when at least one circle is selected.
        if (circlePosSelected.size() != 0) {
            detailItemsChannels.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_selectedCircle), StringUtil.listToString(circlePosSelected, ", ", "name"), null));
        }
        try {
            if (isPostToSrxCircles) {
                String theSrxCircle = jsonPreview.getString("numOfInterestedParties");
                // An empty or "0" count is not shown. A missing key is swallowed, like the
                // uniqueness notes.
                if (!StringUtil.isNullOrEmpty(theSrxCircle) && !"0".equals(theSrxCircle)) {
                    detailItemsChannels.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_theSrxCircle), getString(R.string.srxCirclesPostEditListing_yourListingPostedToSrx, theSrxCircle), null));
                }
            }
        } catch (Exception e) {
        }
        try {
            // The leads row does not depend on isPostToSrxCircles. It has its own try, so a
            // missing key here does not drop the Circles row.
            String numOfBuyRentLeads = jsonPreview.getString("numOfBuyRentLeads");
            if (!StringUtil.isNullOrEmpty(numOfBuyRentLeads) && !"0".equals(numOfBuyRentLeads)) {
                detailItemsChannels.add(new ListingDetailItem(getString(R.string.leads), getString(R.string.srxCirclesPostEditListing_usersMatchingReceiveSsm, numOfBuyRentLeads), null));
            }
        } catch (Exception e) {
        }
        adapter.updateOrAddSection("Channels", new SimpleSectionTitleAdapter(this, getString(R.string.channels)), false, new ListingDetailAdapter(detailItemsChannels));

        return adapter;
    }

    /**
     * Looks up the address for a postal code and overwrites the address fields, then runs the
     * callback. The callback runs only when the response handler gets through without an
     * exception.
     */
    private void findProperty(final String postalCodeSelected, final ActionsOnFindProperty actionsOnFindProperty) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getAddressByPostalCode");
        params.put("postalCode", postalCodeSelected);
        SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", params, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonResponse) throws Exception {
                AddressPropertyTypePO pro = new Gson().fromJson(jsonResponse.getString("Success"), AddressPropertyTypePO.class);
                postalCode = postalCodeSelected;
                projectName = pro.getBuildingName();
                streetName = pro.getStreetName();
                blockHouse = pro.getBuildingNum();

                propertyClassification = String.valueOf(pro.getPropertyType());
                propertyType = String.valueOf(pro.getPropertySubType());

                // Model and tenure are cleared because a new address can change the property type
                // they belong to.
                model = null;
                tenure = null;

                // Land area is kept only for landed property sub-types.
                if(StringUtil.isNullOrEmpty(propertyType) || !CommonUtil.isLanded(Integer.parseInt(propertyType))) {
                    landAreaSqft = null;
                    landAreaSqm = null;
                }

                // Uniqueness is evaluated only after the new address fields are stored. Floor and
                // unit are dropped when the listing is not unique.
                isUnique = generateIsUnique();
                if(!isUnique) {
                    floor = null;
                    unit = null;
                }
                isDisplayUnitNoPrivateCircles = generateIsDisplayUnitNoPrivateCircles();

                actionsOnFindProperty.afterFindProperty();
            }
        });
        requestResponseTask.setCloseWhenError(false);
        requestResponseTask.execute();
    }

    /**
     * Does nothing when fromType is empty or isFromTypeHandled is already set.
     */
    private void handleDataAccordingToFromType() {
        if (!isFromTypeHandled && !StringUtil.isNullOrEmpty(fromType)) {
            if (fromType.equals("update") || fromType.equals("draft") || fromType.equals("MEDIA_EDIT") || fromType.equals("V360_BOOK")) {
                // A source listing without an encrypted id cannot be edited, so an error dialog is
                // shown instead.
                if (listingPoSource == null || StringUtil.isNullOrEmpty(listingPoSource.getEncryptedId())) {
                    UIUtil.getAlertDialogAndClose(this, null, getString(R.string.srxCirclesPostEditListing_errorLoadingYourListing), Boolean.FALSE).show();
                } else {
                    encryptedId = listingPoSource.getEncryptedId();
                    handlePassedInData2(listingPoSource, false);
                }

            } else if (fromType.equals("transaction")) {
                if (listingPoSource == null || StringUtil.isNullOrEmpty(listingPoSource.getEncryptedId())) {
                    UIUtil.getAlertDialogAndClose(this, null, getString(R.string.srxCirclesPostEditListing_errorLoadingYourListing), Boolean.FALSE).show();
                } else {
                    encryptedId = listingPoSource.getEncryptedId();
                    // Same as the edit types above, but "transaction" passes true as the second
                    // argument of handlePassedInData2.
                    handlePassedInData2(listingPoSource, true);
                }
            } else if (fromType.equals("publicTransfer")) {
                // For public transfers, the postal code lookup fills the address first. The
                // listing is then applied and the current page refreshed. Without a postal code,
                // the listing is applied and refreshed immediately.
                final ListingPO listing = new Gson().fromJson(getIntent().getStringExtra("ListingPo"), ListingPO.class);
                if (!StringUtil.isNullOrEmpty(listing.getPostalCode())) {
                    findProperty(listing.getPostalCode(), new ActionsOnFindProperty() {
                        @Override
                        public void afterFindProperty() {
                            handlePassInPublicListing(listing);
                            getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
                        }
                    });
                } else {
                    handlePassInPublicListing(listing);
                    getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
                }

            } else if (fromType.equals("createPrintClassifieds")) {

            } else if(fromType.equals("COPY")){
                Map<String, String> params = new HashMap<>();
                params.put("action", "loadListingDetailsFromCopy");
                // Copy loads by passedInEncryptedId, and encryptedId is left unchanged here.
                params.put("encryptedId", passedInEncryptedId);
                SimpleRequestResponseTask  simpleRequestResponseTask = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {
                        JSONObject jsonListing = jsonResponse.getJSONObject("listing");
                        ListingPO listing = new Gson().fromJson(jsonListing.getJSONObject("listingDetailPO").getString("listingPO"), ListingPO.class);
                        handlePassedInData2(listing, true);
                    }
                });
                simpleRequestResponseTask.setCloseWhenError(false);
                simpleRequestResponseTask.execute();
            }
        }
    }


    /**
     * Sales and non-room rentals send an empty room type. Room rentals default to "0", which the
     * preview shows as master.
     */
    private String generateRoomType() {
        if (isSale || !isRoomRental) {
            return "";
        }
        if (StringUtil.isNullOrEmpty(roomType)) {
            return "0";
        }
        return roomType;
    }

    /**
     * Rentals default to today's date in dd/MM/yyyy. Sales send an empty value.
     */
    private String generateAvailableFrom() {
        if (isSale) {
            return "";
        }
        if (StringUtil.isNullOrEmpty(availableFrom)) {
            return DateUtil.convert(new Date(), "dd/MM/yyyy");
        }
        return availableFrom;
    }

    private String generateLeaseTerm() {
        if (isSale) {
            return "";
        }
        if (StringUtil.isNullOrEmpty(leaseTerm)) {
            String[] leaseTermKeys = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey);
            // The default lease term is the 13th key, so the key array must hold at least 13
            // entries. Changing its order changes the default.
            return leaseTermKeys[12];
        }
        return leaseTerm;
    }

    /**
     * Utilities cost is sent only for room rentals and may be null when unset.
     */
    private String generateUtilitiesCost() {
        if (isSale || !isRoomRental) {
            return "";
        }
        return utilitiesCost;
    }
	
	/**
	 * Copies the fields of a public listing into the form state, converting the asking price
	 * and the built and land areas into display strings.
	 */
	private void handlePassInPublicListing(ListingPO passInPublicListing) {
		post = false;
		publicListingId = passInPublicListing.getId();
		// Only type "S", in any case, counts as a sale.
		isSale = !StringUtil.isNullOrEmpty(passInPublicListing.getType()) && passInPublicListing.getType().equalsIgnoreCase("S") ? true : false;
		final String subType = passInPublicListing.getSubtype();
		if (!StringUtil.isNullOrEmpty(subType)) {
			propertyType = subType;
		}
		final ListingAdditionaInfoPO additionalInfo = passInPublicListing.getAdditionalInfo();
		if (additionalInfo != null) {
			floor = additionalInfo.getFloor();
			unit = additionalInfo.getUnit();
		}
		final String askingPrice = passInPublicListing.getAskingPrice();
		if (!StringUtil.isNullOrEmpty(askingPrice)) {
			final String temp = StringUtil.extractNumberFromString(askingPrice);
			// Reformatted only when the extracted number isn't "0" and the text holds a run of two
			// or more digits or commas; otherwise askingPriceConsumers keeps its earlier value.
			if (!temp.equals("0") && askingPrice.matches(".*[0-9,]{2,}.*")) {
				final Number number = StringUtil.parseSimpleMoneyString(passInPublicListing.getAskingPrice());
				// No decimal or grouping in the pattern, so the price prints as a whole number
				// without commas, e.g. 1250000.0 gives "1250000".
				askingPriceConsumers = new DecimalFormat("##########").format(number);
			}
		}
		
		// Only "true" or "yes", in any case, mark a room rental.
		isRoomRental = !StringUtil.isNullOrEmpty(passInPublicListing.getRoomRental()) && (passInPublicListing.getRoomRental().equalsIgnoreCase("true") || passInPublicListing.getRoomRental().equalsIgnoreCase("yes")) ? true : false;
		listingDescriptionAgent = passInPublicListing.getRemarks();
		listingDescriptionConsumers = passInPublicListing.getRemarks();
		if (!StringUtil.isNullOrEmpty(passInPublicListing.getBuilt())) {
			builtAreaSqft = passInPublicListing.getBuilt();
			if (StringUtil.isNullOrEmpty(builtAreaSqft)) {
				builtAreaSqm = "";
			} else {
				// Throws NumberFormatException if the built value isn't plain numeric; "###"
				// rounds the square metres to a whole number.
				builtAreaSqm = new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(builtAreaSqft)));
			}
		}
		if (!StringUtil.isNullOrEmpty(passInPublicListing.getLand())) {
			landAreaSqft = passInPublicListing.getLand();
			if (StringUtil.isNullOrEmpty(landAreaSqft)) {
				landAreaSqm = "";
			} else {
				landAreaSqm = new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(landAreaSqft)));
			}
		}
	}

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
                        propertyClassification = listing.cdResearchType;
                        propertyType = listing.cdResearchSubType;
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
                    isLocateSelected = isChannelSelected(listing.listingChannels, CHANNEL_LOCATE_ID);
                    isStPropertySelected = isLocateSelected;
                    isDisplayUnitNoPrivateCircles = listing.isShowUnitInd();
                    circlePosSelected.clear();
                    if (listing.marketingCirclePOs != null) {
                        for (CirclePO saveCircle : listing.marketingCirclePOs) {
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
                    isFacebookSelected = isChannelSelected(listing.listingChannels, CHANNEL_FACEBOOK_ID);
                    isTmsSelected = isChannelSelected(listing.listingChannels, CHANNEL_TMS_ID);

                    //update the ui
                    getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
                }
            });
        } else {
            UIUtil.getAlertDialogAndClose(SrxCirclesPostEditListingActivity.this, null, getString(R.string.srxCirclesPostEditListing_errorLoadingYourListing),false).show();
        }
    }

    /**
     * True only when an entry whose channel type text equals sourceCode has liveRequested set to
     * true. A null list or a null liveRequested counts as false.
     */
    private boolean isChannelSelected(List<MarketingCircleListingPropertyChannelPO> marketingCircleListingPropertyChannelPOS, String sourceCode) {
        if (marketingCircleListingPropertyChannelPOS != null) {
            for (MarketingCircleListingPropertyChannelPO marketingCircleListingPropertyChannelPO : marketingCircleListingPropertyChannelPOS) {
                if (marketingCircleListingPropertyChannelPO.getChannelType().toString().equals(sourceCode)) {
                    if (marketingCircleListingPropertyChannelPO.getLiveRequested() != null && marketingCircleListingPropertyChannelPO.getLiveRequested()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Land size is required for landed types unless the model contains "cluster", in any letter
     * case. A null or empty model keeps it required.
     */
    private boolean isLandSizeCompulsory() {
        return isLandedByPropertyType() && (StringUtil.isNullOrEmpty(model) || !model.toLowerCase().contains("cluster"));
    }

    @Override
    public void onClickCamera(String path) {
        this.currentImagePath = path;
    }

    /**
     * Only library and FROM_DROPOX items are compared by resource. Items of other types never
     * count as duplicates, and a null path never matches.
     */
    private boolean isDuplicationFile(String path) {
        for (ImageItem imageItem: imageItems) {
            if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                if (path != null && path.equals(imageItem.resource)) {
                    return true;
                }
            } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                if (path != null && path.equals(imageItem.resource)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The first entry is "1800" or "N.A.". Years then follow from the current year plus 16 down to
     * 1960. A current year of Y therefore gives Y − 1943 year entries after the first.
     */
    private List<String> generateAgeArray(boolean includeDefault) {
        List<String> ageArray = new ArrayList<>();
        if (includeDefault) {
            ageArray.add("1800");
        } else {
            ageArray.add("N.A.");
        }
        int yearEntry = Calendar.getInstance().get(Calendar.YEAR) + 16;
        for (int i = yearEntry; i >= 1960; i--) {
            ageArray.add(i + "");
        }
        return ageArray;
    }

    private void getXValueForShow() {
        // No request is made until a project has been chosen.
        if (projectSelected != null) {
            String url = PackageUtil.getBaseUrl(this) + Constants.X_VALUE_ENDPOINT;
            SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, url, generateParametersForSubmitXValue(), "xValue", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(final JSONObject jsonObject) throws Exception {
                    // A missing or JSON-null xValue hides the layout. A numeric value is rounded
                    // to a whole number before formatter is applied, so "1234567.6" is shown from
                    // 1234568. A non-numeric value is shown as it is.
                    if (jsonObject.has("xValue") && !jsonObject.isNull("xValue")) {
                        final String xvValue = jsonObject.getString("xValue");
                        if (StringUtil.isDouble(xvValue)) {
                            xValueString = formatter.format(Math.round(Double.parseDouble(xvValue)));
                        } else {
                            xValueString = xvValue;
                        }
                        textXValue.setText(xValueString);
                        xValueLayout.setVisibility(View.VISIBLE);
                    } else {
                        textXValue.setText("no X-Value");
                        xValueLayout.setVisibility(View.GONE);
                    }
                }
            }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true);
            simpleRequestResponseTask.execute();
        }
    }

    /**
     * False for a null or empty type. Any other type must parse as an int.
     */
    private boolean isPropertyHdb() {
        if (StringUtil.isNullOrEmpty(propertyType))
            return false;
        return CommonUtil.isHDB(Integer.parseInt(propertyType));
    }

    private Map<String, String> generateParametersForSubmitXValue() {
        boolean isHdb = isPropertyHdb();
        Map<String, String> params = new HashMap<>();
        params.put("action", "loadXValue");
        params.put("postalCode", postalCode);
        if (projectSelected != null) {
            // Floor and unit are sent only for non-landed types. Each one falls back to its
            // default on its own when it is empty.
            if (!CommonUtil.isLanded(Integer.parseInt(projectSelected.getType()))) {
                if (StringUtil.isNullOrEmpty(floor)) {
                    params.put("unitFloor", "03");
                } else {
                    params.put("unitFloor", floor);
                }
                if (StringUtil.isNullOrEmpty(unit)) {
                    params.put("unitNo", "99");
                } else {
                    params.put("unitNo", unit);
                }
            }
            params.put("cdResearchSubtype", projectSelected.getType());

            String size = editTextBuiltArea.getText().toString().trim();
            // A blank size or "0" falls back to the project's size. HDB sizes are sent unchanged;
            // other sizes go through NumberUtil.convertToSqM, the opposite of
            // generateParametersForSubmit, which scales HDB sizes instead. Integer.parseInt means
            // a non-HDB size must be a whole number: "85.5" throws NumberFormatException.
            if (!StringUtil.isNullOrEmpty(size) && !size.equals("0")) {
                if (isHdb) {
                    params.put("size", size);
                } else {
                    params.put("size", String.valueOf(NumberUtil.convertToSqM(Integer.parseInt(size))));
                }
            } else {
                if (isHdb) {
                    params.put("size", projectSelected.getSize());
                } else {
                    params.put("size", String.valueOf(NumberUtil.convertToSqM(Integer.parseInt(projectSelected.getSize()))));
                }
            }
            String saleOrRent = isSale ? "S" : "R";
            params.put("saleOrRent", saleOrRent);
        }
        return params;
    }

    private Map<String, String> generateParametersForSubmit() {
        boolean isHdb = isPropertyHdb();
        Map<String, String> params = new HashMap<>();
        params.put("postal", postalCode);
        if (projectSelected != null) {
            if (!CommonUtil.isLanded(Integer.parseInt(projectSelected.getType()))) {
                if (StringUtil.isNullOrEmpty(floor)) {
                    params.put("floor", "03");
                } else {
                    params.put("floor", floor);
                }
                if (StringUtil.isNullOrEmpty(unit)) {
                    params.put("unit", "99");
                } else {
                    params.put("unit", unit);
                }
            }
            params.put("buildingNum", blockHouse);
            params.put("streetId", projectSelected.getStreetId());
            params.put("type", projectSelected.getType());

            String size = editTextBuiltArea.getText().toString().trim();
            if (!StringUtil.isNullOrEmpty(size) && !size.equals("0")) {
                if (isHdb) {
                    DecimalFormat dec = new DecimalFormat("######");
                    // HDB sizes are scaled by 10.7639 and written as a whole number. For example,
                    // "100" becomes 1076.39, which "######" formats as "1076". Other sizes are
                    // sent as typed.
                    params.put("size", dec.format(Double.parseDouble(size) * 10.7639));
                } else {
                    params.put("size", size);
                }
            } else {
                if (isHdb) {
                    DecimalFormat dec = new DecimalFormat("######");
                    params.put("size", dec.format(Double.parseDouble(projectSelected.getSize()) * 10.7639));
                } else {
                    params.put("size", projectSelected.getSize());
                }
            }
            params.put("includePes", "NO");
            params.put("saleOrRent", "B");

            String platform = "1";
            String app = "0";
            params.put("cdPlatform", platform);
            params.put("cdApp", app);
            // If the version cannot be read, the handler runs and the map is still returned,
            // without appVersion.
            try {
                params.put("appVersion", PackageUtil.getAppVersionName(this));
            } catch (GeneralException e) {
                new ExceptionHandler(this, e, false).run();
            }
        }
        return params;
    }

    public void getSizeofAddress() {
        final List<String> propertyType1s = Arrays.asList(getResources().getStringArray(generatePropertyTypeKeyResource()));
        int spinnerPosition = spinnerPropertyType.getSelectedItemPosition();
        // A position of -1 (nothing selected) returns without a request. A position past the end
        // of the array keeps the previous propertyType.
        if (spinnerPosition < propertyType1s.size()) {
            if (spinnerPosition < 0) {
                return;
            }
            propertyType = propertyType1s.get(spinnerPosition);
        }
        if (StringUtil.isNullOrEmpty(propertyType)) {
            propertyType = "";
        }

        Map<String, String> params = new HashMap<>();
        params.put("postal", postalCode);
        params.put("type", propertyType);
        if (!CommonUtil.isLanded(Integer.parseInt(propertyType))) {
            // The default floor and unit are used together only when floor is empty. When floor is
            // set, unit is sent as it is, even if empty.
            if (StringUtil.isNullOrEmpty(floor)) {
                params.put("floor", "03");
                params.put("unit", "99");
            } else {
                params.put("floor", floor);
                params.put("unit", unit);
            }
        }

        String url = PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject";
        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, url, params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                final Type type = new TypeToken<List<ValuationProjectPo>>() {
                }.getType();
                final List<ValuationProjectPo> address = new Gson().fromJson(response.getString("data"), type);
                if (address.size() != 0) {
                    projectSelected = address.get(0);
                    // Only the first project returned is used. The area field is filled only while
                    // it is empty, so a value the user typed is never overwritten. The isLanded
                    // field chooses the land field or the built field.
                    if (projectSelected != null && !StringUtil.isNullOrEmpty(projectSelected.getSize())) {
                        if (isLanded) {
                            if (StringUtil.isNullOrEmpty(editTextLandArea.getText().toString())) {
                                editTextLandArea.setText(projectSelected.getSize());
                            }
                        } else {
                            if (StringUtil.isNullOrEmpty(editTextBuiltArea.getText().toString())) {
                                editTextBuiltArea.setText(projectSelected.getSize());
                            }
                        }
                    }
                }
            }
        }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true);
        simpleRequestResponseTask.execute();
    }

    /**
     * Unlike getSizeofAddress, this does no bounds check on the spinner position. It always sends
     * the default floor and unit for non-landed types. It stores only defaultSize and leaves the
     * area fields untouched.
     */
    public void getSizeofAddressDefault() {
        final List<String> propertyType1s = Arrays.asList(getResources().getStringArray(generatePropertyTypeKeyResource()));
        propertyType = propertyType1s.get(spinnerPropertyType.getSelectedItemPosition());

        Map<String, String> params = new HashMap<>();
        params.put("postal", postalCode);
        params.put("type", propertyType);
        if (!CommonUtil.isLanded(Integer.parseInt(propertyType))) {
            params.put("floor", "03");
            params.put("unit", "99");
        }

        String url = PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject";
        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, url, params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                final Type type = new TypeToken<List<ValuationProjectPo>>() {
                }.getType();
                final List<ValuationProjectPo> address = new Gson().fromJson(response.getString("data"), type);

                if (address.size() != 0) {
                    projectSelected = address.get(0);
                    if (projectSelected != null && !StringUtil.isNullOrEmpty(projectSelected.getSize())) {
                        defaultSize = projectSelected.getSize();
                    }
                }
            }
        }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true);
        simpleRequestResponseTask.execute();
    }

    public void getYouTubeURLInfo(final String strVideo, final String url) {

        String link = "https://www.googleapis.com/youtube/v3/videos?id=" + strVideo + "&key=YOUR_YOUTUBE_API_KEY&part=snippet,contentDetails,statistics,status";
        SimpleHIIPRequest simpleHIIPRequest = new SimpleHIIPRequest(link, new SimpleHIIPRequest.SimpleHIIPRequestTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                if (result.has("items")) {
                    JSONArray items = result.getJSONArray("items");
                    if (items.length() > 0) {
                        JSONObject viedo0 = items.getJSONObject(0);
                        String id = viedo0.getString("id");
                        JSONObject snippet = viedo0.getJSONObject("snippet");
                        JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                        JSONObject contentDetails = viedo0.getJSONObject("contentDetails");
                        String duration = contentDetails.getString("duration");
                        String sqDefault = thumbnails.getJSONObject("default").getString("url");
                        String strTitle = snippet.getString("title");
                        String uploader = snippet.getString("channelTitle");
                        JSONObject statistics = viedo0.getJSONObject("statistics");
                        String viewCount = statistics.getString("viewCount");
                        // The list is cleared first, so it holds at most one video: the first item
                        // returned. The field shows the url passed in, not the video id.
                        youtubeVideos.clear();
                        SrxCirclesPostEditListingActivity.YouTubeVideo youtube = new SrxCirclesPostEditListingActivity.YouTubeVideo();
                        youtube.setId(id);
                        youtube.setTitle(strTitle);
                        youtube.setViewCount(viewCount);
                        youtube.setSqDefault(sqDefault);
                        youtube.setUploader(uploader);
                        youtube.setUrl(url);
                        youtube.setDuration(duration);
                        youtubeVideos.add(youtube);
                        textViewVideoUrl.setText(youtube.getUrl());
                        adapterVideos.notifyDataSetChanged();
                    }
                }
            }
        });
        simpleHIIPRequest.execute();
    }

    /**
     * Turns a YouTube ISO-8601 duration such as "PT1H2M3S" into clock form, here "01:02:03". The
     * HashMap's iteration order does not matter because Pattern.matches needs a full match, and at
     * most one key can fully match a given string.
     */
    private String getDuration(String s) {
        HashMap<String, String> values = new HashMap<>();
        values.put("PT(\\d\\d)S", "00:$1");
        values.put("PT(\\d\\d)M", "$1:00");
        values.put("PT(\\d\\d)H", "$1:00:00");
        values.put("PT(\\d\\d)M(\\d\\d)S", "$1:$2");
        values.put("PT(\\d\\d)H(\\d\\d)S", "$1:00:$2");
        values.put("PT(\\d\\d)H(\\d\\d)M", "$1:$2:00");
        values.put("PT(\\d\\d)H(\\d\\d)M(\\d\\d)S", "$1:$2:$3");
        // Pads each lone digit that sits between non-digits to two digits, so "PT4M13S" becomes
        // "PT04M13S" and matches the "PT(\d\d)M(\d\d)S" key, giving "04:13". Any part of three or
        // more digits, or a day part, matches no key, and the result is "".
        s = s.replaceAll("(?<=[^\\d])(\\d)(?=[^\\d])", "0$1");
        String key = getRegex(s, values);
        if (key == null) return "";
        return s.replaceAll(key, values.get(key));
    }

    /**
     * Returns the first key that matches the whole string, or null when none does.
     */
    private static String getRegex(String string, HashMap<String, String> regexs) {
        for (String regex : regexs.keySet()) {
            if (Pattern.matches(regex, string)) {
                return regex;
            }
        }
        return null;
    }

    public void submitVirtualTourBooking() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "submitVirtualTourBooking");
        if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
            params.put("listingId", listingPropertyId);
        } else {
            params.put("listingId", listingPoSource.getId());
        }
        System.out.println("listing id *** ntz " + listingPropertyId + " ***");
        // When the branch above chose no listingId, the source listing's id is used.
        if (listingPoSource != null && StringUtil.isNullOrEmpty(params.get("listingId"))) {
            params.put("listingId", listingPoSource.getId());
        }
        if (!StringUtil.isNullOrEmpty(selectedSlot)) {
            params.put("appointmentTime", selectedSlot);
        } else {
            params.put("appointmentTime", new SimpleDateFormat("EEE, dd MMM yy, HH:mm").format(calendarForSave.getTime()));
        }
        params.put("mobileNumber", editTextContactNumber.getText().toString());
        params.put("remarks", editTextRemarks.getText().toString());
        params.put("unitNumber", assignmentUnit);
        params.put("unitFloor", assignmentFloor);

        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, url, params, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                if (jsonObject != null) {
                    if (jsonObject.has("Success")) {
                        if (fromType.equals("V360_BOOK")) {
                            Toast.makeText(SrxCirclesPostEditListingActivity.this, "" + jsonObject.getString("Success"), Toast.LENGTH_LONG).show();
                            // false switches the page without animation. Both branches do the same
                            // thing.
                            viewPager.setCurrentItem(15, false);
                        } else {
                            Toast.makeText(SrxCirclesPostEditListingActivity.this, "" + jsonObject.getString("Success"), Toast.LENGTH_LONG).show();
                            viewPager.setCurrentItem(15, false);
                        }
                    } else {
                        Toast.makeText(SrxCirclesPostEditListingActivity.this, "Error occurs ", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }).setCloseWhenError(false).setCheckResponse(true).setSuppressException(true);
        simpleRequestResponseTask.execute();
    }

    public String readFromSharePrefernce() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "YES" is returned while nothing has been stored under "firstTime".
        return sharedPreferences.getString("firstTime", "YES");
    }

    /**
     * Null or empty paths are ignored. apply() writes in the background, so an immediate read in
     * this process already sees the new value.
     */
    public void savedInSharePreference(String path) {
        if (!StringUtil.isNullOrEmpty(path)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("firstTime", path);
            edit.apply();
        }
    }

    /**
     * When no listing id exists yet, the listing is saved first. In the CREATE paths the callback
     * calls this method again once an id is set, and that second call takes the fetch branch. In
     * the COPY path, the callback copies photos instead of fetching.
     */
    public void getListingVirtualTourDetails() {
        if (fromType.equals("COPY")) {
            if (StringUtil.isNullOrEmpty(listingPropertyId)) {
                saveListing(post, false, true, new SaveListingInterface() {
                    @Override
                    public void onSaveSuccessfully() {
                        if (fromType.equals("COPY")) {
                            copyPhotosFromOldListing();
                        }
                    }
                });
            } else {
                getListingVirtualTourData(listingPropertyId);
            }
        } else if (fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
            if (StringUtil.isNullOrEmpty(listingPropertyId)) {
                saveListing(post, false, true, new SaveListingInterface() {
                    @Override
                    public void onSaveSuccessfully() {
                        if (!StringUtil.isNullOrEmpty(listingPropertyId)) {
                            getListingVirtualTourDetails();
                        }
                    }
                });
            } else {
                getListingVirtualTourData(listingPropertyId);
            }
        } else {
            // Every fromType other than COPY, CREATE and createPrintClassifieds reads the id from
            // listingPoSource.
            getListingVirtualTourData(listingPoSource.getId());
        }
    }
    private final List<ImageItem> ProjectFloorPlanImages = new ArrayList<ImageItem>();
    /**
     * Feeds the floor-plan upload chain, while imageItems is scanned by findImageToUpload.
     */
    private final List<ImageItem> uploadedFloorPlanImages = new ArrayList<ImageItem>();
    private final List<FloorPlanPhotoPO> availableUnitAndFloor = new ArrayList<FloorPlanPhotoPO>();

    /**
     * Fetches the virtual tour, the credit details and an optional tour request for a listing. In
     * V360_BOOK mode it picks the page to show; in any other mode it only refreshes the current
     * page.
     */
    public void getListingVirtualTourData(String listingId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getListingVirtualTourDetails");
        params.put("listingId", listingId);

        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke", params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {

                vtourPO = new Gson().fromJson(result.getString("virtualTour"), VirtualTourPO.class);
                credit_details = new Gson().fromJson(result.getString("creditDetails"), creditDetails.class);
                // "request" is optional. When it is absent, vTourRequest keeps whatever value it
                // held before this call.
                if (result.has("request")) {
                    vTourRequest = new Gson().fromJson(result.getString("request"), VirtualTourRequestPO.class);
                }
                if (fromType.equals("V360_BOOK")) {
                    // Must run before the parse below, so that credit reflects the creditDetails
                    // just loaded.
                    calculateCreditTotal();
                    int crd = 0;
                    // A null or non-numeric credit makes parseInt throw, so crd stays 0 and the
                    // zero-credit page is chosen.
                    try {
                        crd = Integer.parseInt(credit);
                    } catch (NumberFormatException ex) {
                    }
                    // Page choice in order: a tour with a URL that is not defunct goes to 16, then
                    // a pending request goes to 15. Otherwise zero credits go to 11, and any
                    // credit goes to 14 if isRequestedV360 or isPage14 is set, else to 17.
                    if (vtourPO != null && !StringUtil.isNullOrEmpty(vtourPO.getUrl()) && !vtourPO.getDefunctInd().equals("true")) {
                        viewPager.setCurrentItem(16, false);
                    } else if (vTourRequest != null && !StringUtil.isNullOrEmpty(vTourRequest.getListingId())) {
                        if (!StringUtil.isNullOrEmpty(vTourRequest.getListingId())) {
                            viewPager.setCurrentItem(15, false);
                        } else {
                            viewPager.setCurrentItem(16, false);
                        }
                    } else {
                        if (crd == 0) {
                            viewPager.setCurrentItem(11, false);
                        } else {
                            if (isRequestedV360) {
                                viewPager.setCurrentItem(14, false);
                            } else if (isPage14) {
                                viewPager.setCurrentItem(14, false);
                            } else {
                                viewPager.setCurrentItem(17, false);
                            }
                        }
                    }
                } else {
                    getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
                }
            }
        }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
    }

    /**
     * Stores complimentary plus paid credits as a string, e.g. 2 + 3 gives "5". If credit_details
     * is null, credit keeps its previous value. Int addition wraps silently on overflow.
     */
    private void calculateCreditTotal() {
        if (credit_details != null) {
            Integer creditInt = credit_details.complimentaryCredit + credit_details.paidCredits;
            credit = creditInt.toString();
        }
    }

    public void getListingPhotos(String listingPropertyId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "loadListingPhotos");
        params.put("almsListing", "Yes");
        params.put("exclusive", "No");
        params.put("isIncludeOneMapPhoto", "false");
        params.put("isIncludeProjectPhotos", "true");
        params.put("isMapOrStreetView", "false");
        params.put("isIncludeProjectPhotosHidden", "true");
        params.put("isIncludeFloorPlan", "true");
        params.put("isIncludeDefaultProjectFloorPlan", "true");
        // Ids without an "A" get it as a prefix, e.g. "12345" becomes "A12345". An id containing
        // "A" anywhere is sent unchanged. Only this parameter is changed, not the field of the
        // same name.
        if (!listingPropertyId.contains("A")) {
            listingPropertyId = "A" + listingPropertyId;
        }
        params.put("listingPropertyId", listingPropertyId);

        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject result) throws Exception {
                // Photo lists are cleared first so that a reload does not add the server items a
                // second time.
                clearPhotos();
                waterMarkOption = result.getJSONObject("data").getString("watermarkOption");
                // defaultWatermark is read from the top-level result, not from "data". A missing
                // or JSON-null value becomes "".
                if (result.has("defaultWatermark") && !result.isNull("defaultWatermark")) {
                    defaultWaterMark = result.getString("defaultWatermark");
                } else
                    defaultWaterMark = "";
                Type floorPlanPhotoType = new TypeToken<List<FloorPlanPhotoPO>>() {
                }.getType();
                List<FloorPlanPhotoPO> availableUnitAndFloorPlans = new Gson().fromJson(result.getJSONObject("data").getString("floorplanPhotos"), floorPlanPhotoType);
                // The list is final, so it is refilled in place and holders of the reference see
                // the new items.
                availableUnitAndFloor.clear();
                availableUnitAndFloor.addAll(availableUnitAndFloorPlans);
                Type uploadImageListPOType = new TypeToken<List<PhotoPO>>() {
                }.getType();
                List<PhotoPO> listingImageLinks = new Gson().fromJson(result.getJSONObject("data").getString("listingImageLinks"), uploadImageListPOType);
                if (listingImageLinks != null) {
                    // Sorting by position happens before the loop, so each target list receives
                    // items in position order.
                    Collections.sort(listingImageLinks, new ComparatorCustom.ComparatorNullBottom(
                            "position", true
                    ));

                    // "PF" goes to project floor plans and "UF" to uploaded floor plans, both
                    // matched case-insensitively. Every other type goes to the project list or the
                    // main list according to projectPhoto.
                    for (PhotoPO photoPO : listingImageLinks) {
                        if ("PF".equalsIgnoreCase(photoPO.getType())) {
                            ProjectFloorPlanImages.add(ProjectFloorPlanImages.size(), new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", true, false));
                            // Each PF photo overwrites this field, so the last PF in sorted order
                            // becomes the default floor plan.
                            defaultFloorPlanPhoto = photoPO;
                        } else if ("UF".equalsIgnoreCase(photoPO.getType())) {
                            uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1, new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", true, false));
                        } else {
                            if (photoPO.projectPhoto) {
                                insertImageDefaultSRX(new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", false));
                            } else {
                                insertImage(new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", true, photoPO.coverPhoto));
                            }
                        }
                    }

                    // updatedFloorPlanData receives the inverse of isInPhotoEditMode.
                    if (isInPhotoEditMode) {
                        updatedFloorPlanData(false);
                    } else {
                        updatedFloorPlanData(true);
                    }

                    // Reached only when the server returned a non-null image list. Otherwise the
                    // cleared lists stay empty and no views are refreshed.
                    refreshRestViewsExceptViewPager();
                }
            }
        }).execute();
    }

    /**
     * Copies assets from the listing at passedInEncryptedId to the one at encryptedId, then
     * reloads the photos, then reloads the virtual tour data. These steps are chained so each
     * starts only after the previous response.
     */
    public void copyPhotosFromOldListing() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "copyListingAssets");
        params.put("encryptedIdFrom", passedInEncryptedId);
        params.put("encryptedIdTo", encryptedId);

        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                // Reload the photos of the listing once the assets have been copied
                Map<String, String> loadParams = new HashMap<>();
                loadParams.put("action", "loadListingPhotos");
                loadParams.put("almsListing", "Yes");
                loadParams.put("exclusive", "No");
                loadParams.put("isIncludeOneMapPhoto", "false");
                loadParams.put("isIncludeProjectPhotos", "true");
                loadParams.put("isMapOrStreetView", "false");
                loadParams.put("isIncludeProjectPhotosHidden", "true");
                // This reload sends no floor plan flags and has no PF/UF routing below. Every
                // photo is placed by projectPhoto alone.
                loadParams.put("listingPropertyId", listingPropertyId.contains("A") ? listingPropertyId : "A" + listingPropertyId);

                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", loadParams, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject loadResult) throws Exception {
                        clearPhotos();
                        waterMarkOption = loadResult.getJSONObject("data").getString("watermarkOption");
                        if (loadResult.has("defaultWatermark") && !loadResult.isNull("defaultWatermark")) {
                            defaultWaterMark = loadResult.getString("defaultWatermark");
                        } else
                            defaultWaterMark = "";
                        Type uploadImageListPOType = new TypeToken<List<PhotoPO>>() {
                        }.getType();
                        List<PhotoPO> listingImageLinks = new Gson().fromJson(loadResult.getJSONObject("data").getString("listingImageLinks"), uploadImageListPOType);
                        if (listingImageLinks != null) {
                            Collections.sort(listingImageLinks, new ComparatorCustom.ComparatorNullBottom(
                                    "position", true
                            ));
                            for (PhotoPO photoPO : listingImageLinks) {
                                if (photoPO.projectPhoto) {
                                    insertImageDefaultSRX(new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", false));
                                } else {
                                    insertImage(new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", true, photoPO.coverPhoto));
                                }
                            }
                            // Runs only when the reload returned a non-null list. It passes the
                            // field value, which may lack the "A" prefix.
                            getListingVirtualTourData(listingPropertyId);
                        }
                    }
                }).execute();
            }
        }).setCheckResponse(false).execute();
    }

    /**
     * Full-screen failure dialog. Back goes to page 6 and close goes to page 12. In V360_TOPUP
     * mode both buttons finish the activity instead.
     */
    private void showFailedDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.v360_failed);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        ImageView btnBack = (ImageView) dialog.findViewById(R.id.imageView_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (fromType.equals("V360_TOPUP")) {
                    SrxCirclesPostEditListingActivity.this.finish();
                } else {
                    viewPager.setCurrentItem(6, false);
                }
            }
        });

        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (fromType.equals("V360_TOPUP")) {
                    SrxCirclesPostEditListingActivity.this.finish();
                } else {
                    viewPager.setCurrentItem(12, false);
                }
            }
        });

        dialog.show();
    }

    /**
     * Full-screen success dialog. Both buttons go to page 6, or finish the activity in V360_TOPUP
     * mode.
     */
    private void showSuccessfullDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.v360_successful);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        ImageView btnBack = (ImageView) dialog.findViewById(R.id.imageView_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (fromType.equals("V360_TOPUP")) {
                    SrxCirclesPostEditListingActivity.this.finish();
                } else {
                    viewPager.setCurrentItem(6, false);
                }
            }
        });
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (fromType.equals("V360_TOPUP")) {
                    SrxCirclesPostEditListingActivity.this.finish();
                } else {
                    viewPager.setCurrentItem(6, false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Unlike the result dialogs, this one wraps its width. Only the acknowledge button dismisses
     * it.
     */
    private void ceaGuideLines() {
        final Dialog DialogCEAGuideLines = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        DialogCEAGuideLines.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogCEAGuideLines.setContentView(R.layout.cea_guidelines);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(DialogCEAGuideLines.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        DialogCEAGuideLines.getWindow().setAttributes(lp);
        Button button = (Button) DialogCEAGuideLines.findViewById(R.id.buttonAcknowledged);
        button.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogCEAGuideLines.dismiss();
            }
        }));
        DialogCEAGuideLines.show();

    }

    /**
     * Asks the server to unhide one photo, always sending type "P". The photo list is reloaded
     * only on a "success" result.
     */
    private void unhideProjectPhoto(String sourceId, Boolean isFloorPlan) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "unhideListingPhotos");
        // Create, copy and print-classifieds flows use the listingPropertyId field. Every other
        // mode reads the id from listingPoSource, so listingPoSource must be set in those modes.
        if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
            params.put("listingPropertyId", listingPropertyId);
        } else {
            params.put("listingPropertyId", listingPoSource.getId());
        }
        params.put("almsListing", "Yes");
        params.put("photoId", sourceId);
        params.put("photoType", "P");
        params.put("isFloorplan", String.valueOf(isFloorPlan));

        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                // Response checking is off, so any other result leaves the shown photos as they
                // are, with no reload and no error raised here.
                if (result.has("result") && result.getString("result").equals("success")) {
                    getListingPhoto();
                }
            }
        }).setCheckResponse(false).execute();
    }

    /**
     * Deletes a single photo per request. Each success triggers a full photo reload, so deleting
     * several photos costs one reload per photo.
     */
    private void deleteSRxPhotosOneByOne(String photoId, String photoType) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "deleteListingPhotos");
        if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
            params.put("listingPropertyId", listingPropertyId);
        } else {
            params.put("listingPropertyId", listingPoSource.getId());
        }
        params.put("almsListing", "Yes");
        params.put("photoId", photoId);
        params.put("photoType", photoType);

        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                if (result.has("result") && result.getString("result").equals("success")) {
                    getListingPhoto();
                }
            }
        }).setCheckResponse(false).execute();
    }

    /**
     * Removes the selected photos. Local photos are dropped from the list at once. Server photos
     * and uploaded floor plans are deleted on the server after the user confirms, and the list is
     * then reloaded.
     */
    private void deleteSRXPhotos(final String photoType) {
        try {
            String photoIds = "";
            for (int i = 0; i < imageItems.size(); i++) {
                final ImageItem imageItem = imageItems.get(i);
                if (imageItem.selectedToEdit){
                    if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY
                            || imageItem.imageItemType == ImageItemType.FROM_CAMERA
                            || imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                        // local photos are not on the server yet, so they are only dropped from the list
                        imageItems.remove(imageItem);
                        // Removing shifts the next item down into index i, so the index is stepped
                        // back to look at that slot again. Without this, the item right after each
                        // removed one would never be checked.
                        i--;
                    } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                        if (imageItem.photoPo != null)
                            if(StringUtil.isNullOrEmpty(photoIds))
                                photoIds = imageItem.photoPo.getId();
                            else
                                photoIds+=","+imageItem.photoPo.getId();
                    } else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                        UIUtil.showToast(this, "Error");
                    }

                }

            }
			for (int i = 0; i < uploadedFloorPlanImages.size(); i++) {
				final ImageItem imageItem = uploadedFloorPlanImages.get(i);
				if (imageItem.selectedToEdit){
					if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
						continue;
					}
					if (imageItem.photoPo != null)
						if(StringUtil.isNullOrEmpty(photoIds))
							photoIds = imageItem.photoPo.getId();
						else
							photoIds+=","+imageItem.photoPo.getId();

				}
			}
            // photoIds is a comma-joined list, e.g. "12,34". It collects selected server photos
            // from imageItems plus selected uploaded floor plans, except resource items. Items
            // without a photoPo add nothing, and the request is only sent when at least one id was
            // found.
            if(!StringUtil.isNullOrEmpty(photoIds)) {
                final String finalPhotoTypes = photoIds;
                final String message = "Are you sure you want to delete?";
                // "NO" is the positive button and only dismisses the dialog. The delete request is
                // wired to the negative button labelled "YES". Swapping the listeners would make
                // "NO" delete.
                UIUtil.getAlertDialogBuilder(SrxCirclesPostEditListingActivity.this).setMessage((message)).setPositiveButton("NO", null).setNegativeButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("action", "deleteListingPhotos");
                        // Listings being created or copied, or from createPrintClassifieds, use
                        // the listingPropertyId field; all others use the source listing's id.
                        // Here the id is sent without the "A" prefix that the load request adds.
                        if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
                            params.put("listingPropertyId", listingPropertyId);
                        } else {
                            params.put("listingPropertyId", listingPoSource.getId());
                        }
                        params.put("almsListing", "Yes");
                        params.put("photoId", finalPhotoTypes);
                        params.put("photoType", photoType);
                        SimpleRequestResponseTask task;
                            task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke"
                                    , params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                @Override
                                public void handleResponse(JSONObject response) throws Exception {
                                    // Photos are reloaded only when result is exactly "success".
                                    // Any other reply leaves the lists as they were.
                                    if (response.has("result") && response.getString("result").equals("success"))
                                        getListingPhoto();
                                }
                            }).setCheckResponse(false);
                        task.execute();
                    }
                }).create().show();
            } else {
                // Only imageItems selections are cleared here; selections in
                // uploadedFloorPlanImages stay set.
                UIUtil.getAlertDialog(this, " AgentConnect", "No photo selected").show();
                for (int i=0; i<imageItems.size(); i++) {
                    final ImageItem imageItem = imageItems.get(i);
                    imageItem.selectedToEdit = false;
                }
                // Redraws the current page so the cleared selection marks disappear.
                getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * position is sent as a string, as the request parameters are all strings.
     */
    private void reOrderListingPhoto(String photoId,String position){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "moveListingPhotoToPosition");
        if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
            params.put("listingPropertyId", listingPropertyId);
        } else {
            params.put("listingPropertyId", listingPoSource.getId());
        }
        params.put("almsListing", "Yes");
        params.put("photoId", photoId);
        params.put("position", position);
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke"
                , params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // The list is reloaded only after the server reports success, so the new order
                // comes from the server.
                if (response.has("result") && response.getString("result").equals("success"))
                    getListingPhoto();
            }
        }).setCheckResponse(false).execute();
    }
    private void checkStrataType() {
        // The strata check needs both a postal code and a property type; without either, no
        // request is made and isStrataType keeps its value.
        if (StringUtil.isNullOrEmpty(postalCode) || StringUtil.isNullOrEmpty(propertyType)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("postalCode", postalCode);
        params.put("cdResearchSubtype", propertyType);

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/common/listing?action=isStrataType"
                , params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response.has("result")){
                    // A null result counts as "No". "yes" in any case switches the model to
                    // CLUSTER HOUSE and redraws the current page.
                    isStrataType = response.isNull("result") ? "No" : response.getString("result");
                    if(isStrataType.toLowerCase().equals("yes")){
                        model = "CLUSTER HOUSE";
                        getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
                    }
                }
            }
        });
        task.setCheckResponse(false);
        task.execute();
    }


    /**
     * Takes the floor first and then the unit, the reverse of the field order.
     */
    private void updateFloorPlanSelected(String cdResearchFloor, String cdResearchUnit) {
        this.FloorPlanUnit = cdResearchUnit;
        this.FloorPlanFloor = cdResearchFloor;
    }

    private void updateFloorPlan(String listingPropertyId, String cdResearchHdbFloorPlansId, String cdResearchProjectPhotosFloorplanId, final String cdResearchFloor, final String cdResearchUnit) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "saveProjectFloorPlanPhoto");
        // listing ids are sent with an "A" prefix
        params.put("listingId", (listingPropertyId.contains("A") ? listingPropertyId : "A" + listingPropertyId));
        params.put("crunchResearchHdbFloorPlansId", cdResearchHdbFloorPlansId);
        params.put("crunchResearchProjectPhotosUnitFloorplanId", cdResearchProjectPhotosFloorplanId);
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke"
                , params, "photoPOs", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {


            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response != null) {
					// The project floor plan list is replaced by the single photo the server
					// returns for the saved choice.
					ProjectFloorPlanImages.clear();
					Type t = new TypeToken<PhotoPO>() {}.getType();
					// "photoPOs" is parsed as one PhotoPO, not a list.
					PhotoPO photo = new Gson().fromJson(response.getString("photoPOs"), t);
					ProjectFloorPlanImages.add(ProjectFloorPlanImages.size(), new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, false));
					updateFloorPlanSelected(cdResearchFloor, cdResearchUnit);
					if (SrxCirclesPostEditListingActivity.this.isInPhotoEditMode)
						updatedFloorPlanData(false);
					else
						updatedFloorPlanData(true);

					// In edit mode the combined floor plan list is rebuilt from the project floor
					// plans alone. Outside edit mode, updatedFloorPlanData(true) is used instead.
					if (SrxCirclesPostEditListingActivity.this.isInPhotoEditMode) {
						ProjectFPAndUploadedFPImages.clear();
                        ProjectFPAndUploadedFPImages.addAll(ProjectFloorPlanImages);
                    } else {
                        updatedFloorPlanData(true);
                    }
					if (adapterFloorPlans != null)
						adapterFloorPlans.notifyDataSetChanged();
                }
            }
        });
        task.setCheckResponse(false).setCloseWhenError(false).execute();
    }

    private void getListingPhoto(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadListingPhotos");
        params.put("almsListing", "Yes");
        params.put("exclusive", "No");
        params.put("isIncludeOneMapPhoto", "false");
		params.put("isIncludeProjectPhotos", "true");
        params.put("isMapOrStreetView", "false");
        params.put("isIncludeProjectPhotosHidden", "true");
		params.put("isIncludeFloorPlan", "true");
		params.put("isIncludeDefaultProjectFloorPlan", "true");
        if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
            // Id 12345 is sent as "A12345". An id with an "A" anywhere in it is sent unchanged.
            params.put("listingPropertyId", ((listingPropertyId.contains("A")?listingPropertyId:"A"+listingPropertyId)));
        } else {
            params.put("listingPropertyId", (listingPoSource.getId().contains("A")?listingPoSource.getId():"A"+listingPoSource.getId()));
        }
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke"
                , params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                clearPhotos();
                // The watermark option is read from the nested "data" object, while
                // defaultWatermark is read from the top level of the response.
                waterMarkOption=response.getJSONObject("data").getString("watermarkOption");
                if(response.has("defaultWatermark") && !response.isNull("defaultWatermark")){
                    defaultWaterMark=response.getString("defaultWatermark");
                }else{
                    defaultWaterMark="";
                }
                Type t = new TypeToken<List<FloorPlanPhotoPO>>(){}.getType();
                List<FloorPlanPhotoPO> availableFloorUnitCode = new Gson().fromJson(response.getJSONObject("data").getString("floorplanPhotos"), t);
				availableUnitAndFloor.clear();
				availableUnitAndFloor.addAll(availableFloorUnitCode);
                t = new TypeToken<List<PhotoPO>>() {}.getType();
                List<PhotoPO> photos = new Gson().fromJson(response.getJSONObject("data").getString("listingImageLinks"),t);
                // Starts true and is cleared by any project photo that is not hidden. With no
                // project photos, the hide-all checkbox ends up checked.
                hiddenAll = true;

				if(response.has("defaultWatermark") && !response.isNull("defaultWatermark")){
					defaultWaterMark=response.getString("defaultWatermark");
				}else{
					defaultWaterMark="";
				}
				// When listingImageLinks is missing, nothing below runs, so the adapters, the
				// other views and the checkbox are not refreshed.
				if(photos != null) {

                    // Photos are ordered by their position field, with null positions last. The
                    // inserts below run in this order, so it sets the order of the photo lists.
                    Collections.sort(photos, new ComparatorCustom.ComparatorNullBottom("position", true));
                    for (PhotoPO photo : photos) {
						// The type match ignores case. When there are several "PF" photos,
						// defaultFloorPlanPhoto ends up as the last one in sorted order.
						if ("PF".equalsIgnoreCase(photo.getType())) {
							ProjectFloorPlanImages.add(ProjectFloorPlanImages.size(), new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, false));
							defaultFloorPlanPhoto = photo;
						} else if ("UF".equalsIgnoreCase(photo.getType())) {
							// inserted before the last entry of the list
							uploadedFloorPlanImages.add(uploadedFloorPlanImages.size()-1, new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, false));
                        } else if (photo.projectPhoto) {
                            insertImageDefaultSRX(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "",  false));
                            if (!photo.hidden)
                                hiddenAll = false;
                        } else {
                            insertImage(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, photo.coverPhoto));
                        }
                    }

                    if (SrxCirclesPostEditListingActivity.this.isInPhotoEditMode){
                        ProjectFPAndUploadedFPImages.clear();
                        ProjectFPAndUploadedFPImages.addAll(ProjectFloorPlanImages);
                    } else {
                        updatedFloorPlanData(true);
                    }
                    if(adapterFloorPlans != null)
                        adapterFloorPlans.notifyDataSetChanged();
                    if (adapterUploadFloorPlans != null)
                        adapterUploadFloorPlans.notifyDataSetChanged();
                    if (adapterPhotos != null)
                        adapterPhotos.notifyDataSetChanged();
                    refreshRestViewsExceptViewPager();
                    if(chkHiddenAll != null)
                        chkHiddenAll.setChecked(hiddenAll);
				}
            }
        });
        task.execute();
    }

	private String getTenureDefaultValue() {
		return "0";
	}

	@Override
	int getRootLayout() {
		return R.layout.srxcirclesposteditlisting;
	}

    private interface UploadPhotosInterface {
        void onUploadSuccessfully();
    }

	/**
	 * Lists label, description and content rows. getItem and getItemId are placeholders, so
	 * callers must not rely on them.
	 */
	private class ListingDetailAdapter extends BaseAdapter {
		private List<ListingDetailItem> items;

		public ListingDetailAdapter(List<ListingDetailItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list is shown as empty.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page9_row, null);
			ListingDetailItem item = items.get(position);
			TextView tv;
			tv = (TextView)convertView.findViewById(R.id.textView_label);
			// Visibility and text are set on both paths because a recycled row may still show
			// another item's state.
			if (StringUtil.isNullOrEmpty(item.label)) {
				tv.setVisibility(View.GONE);
				tv.setText(null);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(item.label);
			}
			tv = (TextView)convertView.findViewById(R.id.textView_description);
			if (StringUtil.isNullOrEmpty(item.description)) {
				tv.setVisibility(View.GONE);
				tv.setText(null);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(item.description);
			}
			tv = (TextView)convertView.findViewById(R.id.textView_content);
			if (StringUtil.isNullOrEmpty(item.content)) {
				tv.setVisibility(View.GONE);
				tv.setText(null);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(item.content);
			}
			return convertView;
		}

	}

	private class YouTubeVideo {
		private String uploader;
		private String sqDefault;
		private String duration;
		private String viewCount;
		private String id;
		private String title;
		private String url;

		public String getUploader() { return this.uploader; }
		public void setUploader(final String uploader) { this.uploader = uploader; }
		public String getSqDefault() { return this.sqDefault; }
		public void setSqDefault(final String sqDefault) { this.sqDefault = sqDefault; }
		public String getDuration() { return this.duration; }
		public void setDuration(final String duration) { this.duration = duration; }
		public String getViewCount() { return this.viewCount; }
		public void setViewCount(final String viewCount) { this.viewCount = viewCount; }
		public String getId() { return this.id; }
		public void setId(final String id) { this.id = id; }
		public String getTitle() { return this.title; }
		public void setTitle(final String title) { this.title = title; }
		public String getUrl() { return this.url; }
		public void setUrl(final String url) { this.url = url; }
	}

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            //DO NOTHING
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            //DO NOTHING
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimming keeps leading and trailing spaces from counting toward the four-character
            // minimum.
            String s = editable.toString().trim();
            // Search addresses only once at least four characters are typed
            if (s.length() >= 4) {
                Map<String, String> lParams = new HashMap<>();
                lParams.put("query", s);
                lParams.put("excludeEnblocInd", "true");
                lParams.put("limit", "100000");
                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup", lParams, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        // The anonymous TypeToken subclass keeps the List<AddressResult> element
                        // type, which erasure would otherwise lose for Gson.
                        Type lListType = new TypeToken<List<AddressResult>>() {
                        }.getType();
                        List<AddressResult> lSearchResult = new Gson().fromJson(response.getString("data"), lListType);
                        // An empty result keeps the previous suggestions and searchResult as they
                        // were, so the dropdown does not go blank.
                        if (!lSearchResult.isEmpty()) {
                            // searchResult and lAutoComplete are filled in the same order; a
                            // picked suggestion is matched back by its address.
                            searchResult.clear();
                            List<String> lAutoComplete = new ArrayList<>();
                            for (AddressResult lAddressResult : lSearchResult) {
                                searchResult.add(lAddressResult);
                                lAutoComplete.add(lAddressResult.address);
                            }
                            // A fresh adapter replaces the old one on every non-empty response
                            // rather than appending to it.
                            ArrayAdapter<String> lDefaultAdapter = new ArrayAdapter<String>(SrxCirclesPostEditListingActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, lAutoComplete);
                            autoCompleteTextViewSearch.setAdapter(lDefaultAdapter);
                            lDefaultAdapter.notifyDataSetChanged();
                        }
                    }
                }).setCloseWhenError(false).setShowProgressBar(false).execute();
            }
        }
    }

    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps link navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }
	/**
	 * Follows on from the channel ids "1" to "4" declared earlier. These values have to stay
	 * distinct from those.
	 */
	private final static String CHANNEL_FACEBOOK_ID = "5";
	private final static String CHANNEL_TMS_ID = "6";

}
