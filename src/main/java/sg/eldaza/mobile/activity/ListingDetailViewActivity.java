package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.GoogleMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import sg.com.evnefen.xvaluewidget.view.XValueWidgetView;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dialog.EditListingDialog;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;

/**
 * Screen showing one listing's details. It handles option clicks from the edit-listing dialog.
 */
public class ListingDetailViewActivity extends BaseActivity implements EditListingDialog.OnOptionClickListener {

	/**
	 * Values compared against the "fromType" intent extra to tell which screen opened this one.
	 */
	public static final String FROM_SEARCH_RESULT_LISTING_DETAILS_ADAPTER = "SearchResultListingDetailsAdapter";
	public static final String FROM_AGENT_CV_LISTING = "agentCvListing";
	public static final String FROM_AGENT_CV_TRANSACTION = "agentCvTransaction";
	public static final String FROM_LINK_LISTING = "VALUATION_LINK";
	public static final String FROM_ACTIVE_SRX = "activeSrx";
    public static final String FROM_TRANSACTION = "transactionSrx";
    public static final String FROM_PAST_TAKEN_OFF = "takenOffSrx";
    public static final String FROM_PAST_EXPIRED = "expiredSrx";

	//*************** for YouTube Video ****************
	private final List<YouTubeVideo> youtubeVideos = new ArrayList<YouTubeVideo>();

	ScrollView scrollViewDetail;
	//*************************************************
	
	private String listingType;
	private String encryptedId;
	private String includePublicListing;
	private String listingPublicOrSrx;
	private String fromType;
	private String xValue;
	/**
	 * Starts empty rather than null, so it can be appended to or shown without a null check.
	 */
	private String publicMessageWhatsApp = "";
	
	private JSONObject jsonListingSource;
	private Double fuzzyLatitude;
    private Double fuzzyLongitude;
	
	private BaseAdapter adapterBigView;
	private BaseAdapter adapterSmallView;
	/**
	 * The same object as this, kept for use where this would refer to an inner class.
	 */
	Activity activity = this;

	private ActionsLinearLayout actionBar;
	private TitleBar2 t2;
	private GoogleMap googleMap;
	private View viewMapCover;
	private XValueWidgetView xValueWidgetView;
	
	private ViewGroup listingDetailActionLayout;
	private ViewGroup viewGroupClassifiedsContainer;
	private ImageView imageViewAnalyzer;
	private ImageView imageViewAgentPhoto;
	private ImageView imageViewAgencyPhoto;
	private ImageView imageViewCall;
	private ImageView imageViewSms;
	private ImageView imageView_alsdvision;
	private ViewGroup viewGroupModel;
	private ViewGroup viewGroupTypeContainer;
	private ViewGroup viewGroupRoomTypeContainer;
	private ViewGroup viewGroupBedroomContainer;
	private ViewGroup viewGroupBathroomContainer;
	private ViewGroup viewGroupDistrictContainer;
	private ViewGroup viewGroupOwnerTypeContainer;
	private ViewGroup viewGroupLeaseTermContainer;
	private ViewGroup viewGroupAvailableFromContainer;
	private ViewGroup viewGroupTenureContainer;
	private ViewGroup viewGroupBuiltContainer;
	private ViewGroup viewGroupDateListedContainer;
	private ViewGroup viewGroupSizeContainer;
	private ViewGroup viewGroupPsfContainer;
	private ViewGroup viewGroupUtilitiesCostContainer;
	private ViewGroup viewGroupFurnishContainer;
	private ViewGroup viewGrouphdpTownContainer;
	private ViewGroup viewGroupDeveloperBar;
	private ViewGroup viewGroupDescriptionBar;
	private ViewGroup viewGroupFacilitiesBar;
	private ViewGroup viewGroupFacilitiesAndAmenitiesBar;
	private ViewGroup viewGroupSchoolsBar;
	private ViewGroup viewGroupMallsBar;
	private ViewGroup viewGroupMrtBar;
	private ViewGroup viewGroupGroceriesBar;
	private ViewGroup viewGroupOtherInfraBar;
	private ViewGroup viewGroupSPRQuotaBar;
	private ViewGroup viewGroupSPRQuotaContainer;
	private ViewGroup viewGroupBusStopBar;
	private ViewGroup viewGroupSpecialFeatureBar;
	private ViewGroup viewGroupSpecialMessageToAgents;
	private ViewGroup viewGroupXTrendBar;
	private ViewGroup viewGroupBusStopContainer;
	private ViewGroup viewGroupSpecialFeatureContainer;
	private ViewGroup viewGroupFacilitiesAndAmenitiesContainer;
	private ViewGroup viewGroupFacilitiesContainer;
	private ViewGroup viewGroupSchoolsContainer;
	private ViewGroup viewGroupMallsContainer;
	private ViewGroup viewGroupMrtContainer;
	private ViewGroup viewGroupGroceriesContainer;
	private ViewGroup viewGroupOtherInfraContainer;
	private ViewGroup viewGroupXTrendContainer;
	private ViewGroup viewGroupXValueContainer;
	private Gallery galleryBigView;
	private Gallery gallerySmallView;

	private TextView viewGroupSPRQuotaIndicator;
	private TextView textViewModel;
	private TextView textViewType;
	private TextView textViewRoomType;
	private TextView textViewBedroom;
	private TextView textViewBathroom;
	private TextView textViewDistrict;

	private TextView textViewOwnerType;
	private TextView textViewLeaseTerm;
	private TextView textViewAvailableFrom;
	private TextView textViewTenure;
	private TextView textViewBuiltYear;

	private TextView textViewDateListed;
	private TextView textViewSize;
	private TextView textViewPrice;
	private TextView textViewPriceLabel;

	private TextView textViewPsf;
	private TextView textViewUtilitiesCost;

	private TextView textViewFurnish;
	private TextView textViewPcCode;
	private TextView textViewPcCodePublishing;

	private TextView textViewListingHeader;
	private TextView textViewProject;
	private TextView textViewhdpTown;
	private TextView textViewTotalNumber;
	private TextView textViewDeveloper;
	private TextView textViewDeveloperIndicator;
	private TextView textViewSpecialMessageToAgents;
	private TextView textViewSpecialMessageToAgentsIndicator;
	private TextView textViewXTrendIndicator;
	private TextView textViewXValue;
	private TextView lblTextViewFurnish;
	private TextView textViewDescription;
	private TextView textViewFacilitiesIndicator;
	private TextView textViewFacilitiesAndAmenities;
	private TextView textViewFacilitiesAndAmenitiesIndicator;
	private TextView textViewSchoolsIndicator;
	private TextView textViewMallsIndicator;
	private TextView textViewMrtIndicator;
	private TextView textViewGroceriesIndicator;
	private TextView textViewOtherInfraIndicator;
	private TextView textViewBusStopIndicator;
	private TextView textViewDescriptionIndicator;
	private TextView textViewBuyerSellerAddress;
	private TextView textViewAddress;
	private TextView textViewCitizen;
	private TextView textViewEthnic;
	private TextView textViewSeller;

	private TextView textViewAgentName;
	private TextView textViewAgentAgency;
	private TextView textViewAgentCea;
	private TextView textViewPhoneNumber;
	private TextView textViewMessage;
	private TextView textViewListingID;
	private TextView textViewCurrentNumber;
	private TextView textViewSpecialFeatureIndicator;

	private List<String> districtValueArray;

	ListingPO listingForDetail = new ListingPO();

	
	private ImageLoader imageLoader;
	/**
	 * Whole dollars with thousands separators and no decimals. For example, 1234567 becomes
	 * "$1,234,567", and 1234567.5 rounds half-even to "$1,234,568".
	 */
	DecimalFormat formatter = new DecimalFormat("$#,###");

	private MemoryCache memoryCache = new MemoryCache();
	/**
	 * Held as a string, not a boolean, because it is read with getStringExtra.
	 */
	private String showXValue = "0";
	private boolean refresh = false;

	private boolean isCommercial = false;
	
	private JSONArray jsonSPRQuotaArray;

	/**
	 * Starts as an empty listing so it is non-null unless the intent extra overwrites it.
	 */
	HomeListingPO listingPO = new HomeListingPO();
	private boolean FSBO = false;

	TextView xValuationValue;
	TextView xValuationLastUpdate;

	Button btnFreeSMS,btnPhoneSMS,btnMore;
	ImageView imageViewXListingPrice;

	FrameLayout frameLayoutFreeSMS;
	LinearLayout linearLayoutListingDetail;
	RelativeLayout listingQualityLayout;

	RelativeLayout viewXvaluation;
	TextView xValueTitle;
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	private Spinner spinnerCitizenship;
	private Spinner spinnerEthnic;

	private TableLayout tableViewEthnicSPRQuota;

	TextView textViewQuality;
	ProgressBar progressBarQuality;

	private List<DroneViewPO> droneViewPOList = new ArrayList<DroneViewPO>();

	private ImageView imageFullScreen = null;
	private RelativeLayout layoutFullScreen = null;

	@Override
	void getParametersFromIntent() {
		listingType = getIntent().getStringExtra("listingType");
		encryptedId = getIntent().getStringExtra("encryptedId");
		xValue = getIntent().getStringExtra("xValue");
		fromType = getIntent().getStringExtra("fromType");
		// Without this extra, listingPublicOrSrx stays null.
		if (getIntent().hasExtra("PublicOrSRX")) {
			listingPublicOrSrx = getIntent().getStringExtra("PublicOrSRX");
		}
		// FSBO ends up false either when the extra is missing or when it is present but false.
		if (getIntent().hasExtra("FSBO")) {
			FSBO = getIntent().getBooleanExtra("FSBO", false);
		}
		// The caller must always put a "fromType" extra, because equals is called on it directly.
		// Only the search-result adapter source carries a listing object in the intent.
		if (fromType.equals(FROM_SEARCH_RESULT_LISTING_DETAILS_ADAPTER)) {
			// This replaces the default HomeListingPO with whatever the extra holds, including
			// null when the "ListingPO" extra is absent.
			HomeListingPO po = (HomeListingPO) getIntent().getExtras().get("ListingPO");
			listingPO = po;
			// remember the listing as seen
			if (po != null && !StringUtil.isNullOrEmpty(po.getId())) {
				StorageUtil.setItemToSeenLists(getApplicationContext(), listingPO.getId());
			}
			// An xValue passed in the intent takes precedence. The listing's own value is used
			// only when the extra is null or empty.
			if (StringUtil.isNullOrEmpty(xValue)) {
				xValue = listingPO.getxValue();
			}
		}
		// showXValue keeps its default of "0" unless the extra is present.
		if (getIntent().getExtras() != null && getIntent().hasExtra("showXValue")) {
			showXValue = getIntent().getStringExtra("showXValue");
		}
	}

}
