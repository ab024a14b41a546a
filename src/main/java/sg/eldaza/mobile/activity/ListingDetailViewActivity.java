/*
 * Shows the full detail screen for one property listing, along with the actions that fit where the
 * user came from. getParametersFromIntent reads the caller's extras. setViews binds the layout,
 * starts a flag request and calls refreshViews. refreshViews fetches the listing JSON once, caches
 * it in jsonListingSource and passes it to refreshViewsAfterDataSource, which fills the galleries,
 * price, attributes, collapsible sections, map and action area. The fromType extra decides which
 * share, folder, edit, repost, take-off, delete, call and messaging actions appear. Edits, reposts
 * and price changes clear the cache and render again, and the refresh flag returns to the caller
 * as the isUpdated extra.
 */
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import java.util.Arrays;
import org.json.JSONException;
import sg.eldaza.mobile.R;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import sg.com.evnefen.xvaluewidget.XValueWidget;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AmenitiesPO;
import sg.eldaza.mobile.domain.CirclePO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.tasks.SimpleHIIPRequest;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.TableRow;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import com.google.gson.JsonSyntaxException;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.dialog.ChangeListingPriceDialog;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.listener.CallOnClickListener;
import sg.eldaza.mobile.listener.SMSOnClickListener;
import sg.eldaza.mobile.listener.SSMOnClickListener;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import com.facebook.share.model.ShareLinkContent;
import sg.eldaza.mobile.common.MessagingUtil;
import sg.eldaza.mobile.dialog.RepostListingDialog;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.TrackListingCalledAsyncTask;

/**
 * Implements EditListingDialog.OnOptionClickListener so that the edit dialog opened from the
 * action bar reports the chosen option back through onOptionClicked.
 */
public class ListingDetailViewActivity extends BaseActivity implements EditListingDialog.OnOptionClickListener {

	/**
	 * Possible values of the fromType intent extra. Much of the code compares fromType with the
	 * same literal strings rather than these constants, so changing a value here means changing
	 * those literals as well.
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

	/**
	 * Outer scroll view of the screen. WebViews embedded in the big gallery ask it not to
	 * intercept touches, so their own swipes and taps still reach them.
	 */
	ScrollView scrollViewDetail;
	//*************************************************
	
	private String listingType;
	/**
	 * Encrypted listing reference sent in the detail load, price change and post requests. Those
	 * requests identify the listing only through this value.
	 */
	private String encryptedId;
	private String includePublicListing;
	private String listingPublicOrSrx;
	/**
	 * Required extra. getParametersFromIntent and setViews call equals on it without a null check,
	 * so it must be present before either runs.
	 */
	private String fromType;
	/**
	 * Numeric string taken from the intent, or from the search-result listing when the intent has
	 * none. It is parsed with Double.parseDouble for display and with Integer.parseInt when
	 * reposting.
	 */
	private String xValue;
	/**
	 * Enquiry text built in refreshViewsAfterDataSource and reused by both SMS dialogs and the
	 * WhatsApp option. It stays empty until the listing has loaded.
	 */
	private String publicMessageWhatsApp = "";
	
	/**
	 * Cached server response for the listing. Null means refreshViews must fetch it again, which
	 * is how price changes, reposts and edits force a full reload.
	 */
	private JSONObject jsonListingSource;
	/**
	 * Approximate coordinates sent by the server. The map uses them instead of the exact ones for
	 * landed property types, and both become 0.0 when the server sends none.
	 */
	private Double fuzzyLatitude;
    private Double fuzzyLongitude;
	
	/**
	 * Rebuilt on every render, because each adapter captures the photo list of the render that
	 * created it.
	 */
	private BaseAdapter adapterBigView;
	private BaseAdapter adapterSmallView;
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

	/**
	 * Listing parsed from the server response. The share text and the X-valuation section read it.
	 * It is separate from listingPO, which comes from the intent.
	 */
	ListingPO listingForDetail = new ListingPO();

	
	private ImageLoader imageLoader;
	/**
	 * Formatter for the X-valuation amount shown when the trend bar opens. Several blocks below
	 * declare local formatters with the same name that hide this field.
	 */
	DecimalFormat formatter = new DecimalFormat("$#,###");

	private MemoryCache memoryCache = new MemoryCache();
	/**
	 * The value "0" hides the X-value row. The intent may set it first, and the server's display
	 * flag replaces it once the listing loads.
	 */
	private String showXValue = "0";
	/**
	 * Set whenever the listing is changed from this screen. It goes back to the caller as the
	 * isUpdated extra so the caller knows to reload.
	 */
	private boolean refresh = false;

	/**
	 * True only when the server listing's propertyClassification is "3". It switches the owner
	 * type, furnish, facilities and special feature sections to their commercial variants.
	 */
	private boolean isCommercial = false;
	
	private JSONArray jsonSPRQuotaArray;

	/**
	 * Listing handed over by the search-result adapter. For other callers it stays the empty
	 * instance created here. The call, SMS and free SMS actions read it.
	 */
	HomeListingPO listingPO = new HomeListingPO();
	/**
	 * When true, the free SMS button stays hidden and the main button is labelled "Call", whatever
	 * the server flag says.
	 */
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

	/**
	 * Drone views parsed from the listing JSON on each render. They are turned into gallery items
	 * ahead of the photos.
	 */
	private List<DroneViewPO> droneViewPOList = new ArrayList<DroneViewPO>();

	/**
	 * Point at the overlay views of the small-gallery row currently being bound, so that
	 * showFulLScreen affects that row. Every getView call overwrites them.
	 */
	private ImageView imageFullScreen = null;
	private RelativeLayout layoutFullScreen = null;

	/**
	 * Copies the intent extras into fields. It must run before setViews, which branches on
	 * fromType and reads listingPO and showXValue.
	 */
	@Override
	void getParametersFromIntent() {
		listingType = getIntent().getStringExtra("listingType");
		encryptedId = getIntent().getStringExtra("encryptedId");
		xValue = getIntent().getStringExtra("xValue");
		fromType = getIntent().getStringExtra("fromType");
		if (getIntent().hasExtra("PublicOrSRX")) {
			listingPublicOrSrx = getIntent().getStringExtra("PublicOrSRX");
		}
		if (getIntent().hasExtra("FSBO")) {
			FSBO = getIntent().getBooleanExtra("FSBO", false);
		}
		// Only the search-result adapter sends a listing object. Other callers rely on the server
		// load for their data.
		if (fromType.equals(FROM_SEARCH_RESULT_LISTING_DETAILS_ADAPTER)) {
			HomeListingPO po = (HomeListingPO) getIntent().getExtras().get("ListingPO");
			listingPO = po;
			// remember the listing as seen
			if (po != null && !StringUtil.isNullOrEmpty(po.getId())) {
				// Records the id in local storage as seen. A missing listing or an empty id skips
				// this.
				StorageUtil.setItemToSeenLists(getApplicationContext(), listingPO.getId());
			}
			// An explicit xValue extra wins. The listing's own value is only a fallback.
			if (StringUtil.isNullOrEmpty(xValue)) {
				xValue = listingPO.getxValue();
			}
		}
		// Overrides the default "0", which would hide the X-value row.
		if (getIntent().getExtras() != null && getIntent().hasExtra("showXValue")) {
			showXValue = getIntent().getStringExtra("showXValue");
		}
	}

    @Override
    void setViews() {
        // Facebook share results come back through this manager. It is created before either share
        // dialog registers its callback.
        callbackManager = CallbackManager.Factory.create();
        t2 = (TitleBar2)findViewById(R.id.titleBar);

        // Back from the title bar returns RESULT_OK with the refresh flag, so the caller sees
        // whether anything changed.
        t2.setBackHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isUpdated", refresh);
                setResult(RESULT_OK,returnIntent);
                ListingDetailViewActivity.this.onBackPressed();

            }
        });
        districtValueArray = new ArrayList<String>();
        // Index n-1 holds the label for district n. The district row reads it that way.
        districtValueArray.addAll(Arrays.asList(getResources().getStringArray(R.array.districtValue)));

        // Only the owner's active listings and valuation links get the share icon. Other sources
        // hide it.
        if(fromType.equals("activeSrx") || fromType.equalsIgnoreCase("VALUATION_LINK"))
        {
            FacebookSdk.sdkInitialize(getApplicationContext());
            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                        }
                    });
            // Clears the title bar action first, so the share icon takes that slot.
            t2.removeAction();
            t2.imageShare.setVisibility(View.VISIBLE);
            t2.imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListingDetailViewActivity.this.showDialogForAndroid();
                }
            });
        }else {
            t2.imageShare.setVisibility(View.GONE);
        }
        galleryBigView = (Gallery) this.findViewById(R.id.gallery_bigView);
        textViewCurrentNumber = (TextView) this.findViewById(R.id.textView_currentNumber);
        textViewTotalNumber = (TextView) this.findViewById(R.id.textView_totalNumber);
        gallerySmallView = (Gallery) this.findViewById(R.id.gallery_smallView);
        textViewProject = (TextView) this.findViewById(R.id.textView_project);
        textViewListingHeader = (TextView) this.findViewById(R.id.textView_listingHeader);
        textViewAddress = (TextView) this.findViewById(R.id.textView_address);
        textViewPriceLabel = (TextView) this.findViewById(R.id.textView_priceLabel);
        textViewPrice = (TextView) this.findViewById(R.id.textView_price);
        viewGroupXValueContainer = (ViewGroup) this.findViewById(R.id.viewGroup_xValueContainer);
        textViewXValue = (TextView) this.findViewById(R.id.textview_xValue);
        viewGroupTypeContainer = (ViewGroup) this.findViewById(R.id.viewGroup_typeContainer);
        textViewType = (TextView) this.findViewById(R.id.textView_type);
        viewGrouphdpTownContainer = (ViewGroup) this.findViewById(R.id.viewGroup_hdbTownContainer);
        textViewhdpTown = (TextView) this.findViewById(R.id.textView_hdbTown);
        viewGroupDistrictContainer = (ViewGroup) this.findViewById(R.id.viewGroup_districtContainer);
        textViewDistrict = (TextView) this.findViewById(R.id.textView_district);
        viewGroupBedroomContainer = (ViewGroup) this.findViewById(R.id.viewGroup_bedroomContainer);
        textViewBedroom = (TextView) this.findViewById(R.id.textView_bedroom);
        viewGroupBathroomContainer = (ViewGroup) this.findViewById(R.id.viewGroup_bathroomContainer);
        textViewBathroom = (TextView) this.findViewById(R.id.textView_bathroom);
        viewGroupSizeContainer = (ViewGroup) this.findViewById(R.id.viewGroup_sizeContainer);
        textViewSize = (TextView) this.findViewById(R.id.textView_size);
        viewGroupPsfContainer = (ViewGroup) this.findViewById(R.id.viewGroup_psfContainer);
        textViewPsf = (TextView) this.findViewById(R.id.textView_psf);
        viewGroupTenureContainer = (ViewGroup) this.findViewById(R.id.viewGroup_tenureContainer);
        textViewTenure = (TextView) this.findViewById(R.id.textView_tenure);
        viewGroupFurnishContainer = (ViewGroup) this.findViewById(R.id.viewGroup_FurnishedContainer);
        lblTextViewFurnish = (TextView) this.findViewById(R.id.lblTextViewFurnish);
        textViewFurnish = (TextView) this.findViewById(R.id.textView_furnish);
        viewGroupRoomTypeContainer = (ViewGroup) this.findViewById(R.id.viewGroup_roomTypeContainer);
        textViewRoomType = (TextView) this.findViewById(R.id.textView_roomType);
        viewGroupOwnerTypeContainer = (ViewGroup) this.findViewById(R.id.viewGroup_ownerTypeContainer);
        textViewOwnerType = (TextView) this.findViewById(R.id.textView_ownerType);
        viewGroupAvailableFromContainer = (ViewGroup) this.findViewById(R.id.viewGroup_availableFromContainer);
        textViewAvailableFrom = (TextView) this.findViewById(R.id.textView_availableFrom);
        viewGroupLeaseTermContainer = (ViewGroup) this.findViewById(R.id.viewGroup_leaseTermContainer);
        textViewLeaseTerm = (TextView) this.findViewById(R.id.textView_leaseTerm);
        viewGroupUtilitiesCostContainer = (ViewGroup) this.findViewById(R.id.viewGroup_utilitiesCostContainer);
        textViewUtilitiesCost = (TextView) this.findViewById(R.id.textView_utilitiesCost);
        viewGroupDateListedContainer = (ViewGroup) this.findViewById(R.id.viewGroup_dateListedContainer);
        textViewDateListed = (TextView) this.findViewById(R.id.textView_dateListed);
        imageViewAgentPhoto = (ImageView) this.findViewById(R.id.imageView_agentPhoto);
        textViewAgentName = (TextView) this.findViewById(R.id.textView_agentName);
        textViewAgentCea = (TextView) this.findViewById(R.id.textView_agentCea);
        textViewAgentAgency = (TextView) this.findViewById(R.id.textView_agentAgency);
        imageViewAgencyPhoto = (ImageView) this.findViewById(R.id.imageView_agencyPhoto);
        imageViewCall = (ImageView) this.findViewById(R.id.imageView_call);
        textViewPhoneNumber = (TextView) this.findViewById(R.id.textView_phoneNumber);
        imageViewSms = (ImageView) this.findViewById(R.id.imageView_sms);
        textViewMessage = (TextView) this.findViewById(R.id.textView_message);
        viewGroupSpecialFeatureBar = (ViewGroup) this.findViewById(R.id.viewGroup_specialFeatureBar);
        textViewSpecialFeatureIndicator = (TextView) this.findViewById(R.id.textView_specialFeatureIndicator);
        viewGroupSpecialFeatureContainer = (ViewGroup) this.findViewById(R.id.viewGroup_specialFeatureContainer);
        viewGroupDescriptionBar = (ViewGroup) this.findViewById(R.id.viewGroup_descriptionBar);
        viewGroupSpecialMessageToAgents = (ViewGroup) this.findViewById(R.id.viewGroup_specialMessageToAgents);
        textViewDescriptionIndicator = (TextView) this.findViewById(R.id.textView_descriptionIndicator);
        textViewDescription = (TextView) this.findViewById(R.id.textView_description);
        textViewSpecialMessageToAgentsIndicator = (TextView) this.findViewById(R.id.textView_specialMessageToAgentIndicator);
        textViewSpecialMessageToAgents = (TextView) this.findViewById(R.id.textView_specialMessageToAgent);
        viewGroupFacilitiesAndAmenitiesBar = (ViewGroup) this.findViewById(R.id.viewGroup_facilitiesAndAmenitiesBar);
        textViewFacilitiesAndAmenitiesIndicator = (TextView) this.findViewById(R.id.textView_facilitiesAndAmenitiesIndicator);
        viewGroupFacilitiesAndAmenitiesContainer = (ViewGroup) this.findViewById(R.id.viewGroup_FacilitieAndAmenitiesContainer);
        viewGroupXTrendBar = (ViewGroup) this.findViewById(R.id.viewGroup_xTrendBar);
        textViewXTrendIndicator = (TextView) this.findViewById(R.id.textView_xTrendIndicator);
        viewGroupXTrendContainer = (ViewGroup) this.findViewById(R.id.viewGroup_xTrendContainer);
        viewGroupOtherInfraBar = (ViewGroup) this.findViewById(R.id.viewGroup_otherInfraBar);
        textViewOtherInfraIndicator = (TextView) this.findViewById(R.id.textView_otherInfraIndicator);
        viewGroupOtherInfraContainer = (ViewGroup) this.findViewById(R.id.viewGroup_otherInfraContainer);
        viewGroupDeveloperBar = (ViewGroup) this.findViewById(R.id.viewGroup_developerBar);
        textViewDeveloperIndicator = (TextView) this.findViewById(R.id.textView_developerIndicator);
        textViewDeveloper = (TextView) this.findViewById(R.id.textView_developer);
        viewGroupFacilitiesBar = (ViewGroup) this.findViewById(R.id.viewGroup_facilitiesBar);
        textViewFacilitiesIndicator = (TextView) this.findViewById(R.id.textView_facilitiesIndicator);
        viewGroupFacilitiesContainer = (ViewGroup) this.findViewById(R.id.viewGroup_facilitiesContainer);
        viewGroupMrtBar = (ViewGroup) this.findViewById(R.id.viewGroup_mrtBar);
        textViewMrtIndicator = (TextView) this.findViewById(R.id.textView_mrtIndicator);
        viewGroupMrtContainer = (ViewGroup) this.findViewById(R.id.viewGroup_mrtContainer);
        viewGroupBusStopBar = (ViewGroup) this.findViewById(R.id.viewGroup_busStopBar);
        textViewBusStopIndicator = (TextView) this.findViewById(R.id.textView_busStopIndicator);
        viewGroupBusStopContainer = (ViewGroup) this.findViewById(R.id.viewGroup_busStopContainer);
        viewGroupSchoolsBar = (ViewGroup) this.findViewById(R.id.viewGroup_schoolsBar);
        textViewSchoolsIndicator = (TextView) this.findViewById(R.id.textView_schoolsIndicator);
        viewGroupSchoolsContainer = (ViewGroup) this.findViewById(R.id.viewGroup_schoolsContainer);
        viewGroupGroceriesBar = (ViewGroup) this.findViewById(R.id.viewGroup_groceriesBar);
        textViewGroceriesIndicator = (TextView) this.findViewById(R.id.textView_groceriesIndicator);
        viewGroupGroceriesContainer = (ViewGroup) this.findViewById(R.id.viewGroup_groceriesContainer);
        viewGroupMallsBar = (ViewGroup) this.findViewById(R.id.viewGroup_mallsBar);
        textViewMallsIndicator = (TextView) this.findViewById(R.id.textView_mallsIndicator);
        viewGroupMallsContainer = (ViewGroup) this.findViewById(R.id.viewGroup_mallsContainer);
        viewMapCover = this.findViewById(R.id.view_mapCover);
        actionBar = (ActionsLinearLayout) this.findViewById(R.id.viewGroup_actionBar);
        viewGroupBuiltContainer = (ViewGroup) this.findViewById(R.id.viewGroup_builtContainer);
        textViewBuiltYear = (TextView) this.findViewById(R.id.textView_builtYear);
        textViewListingID = (TextView) findViewById(R.id.textViewListingID);
        textViewQuality = (TextView) findViewById(R.id.textView_quality);
        progressBarQuality = (ProgressBar) findViewById(R.id.progressBar_address);
        listingQualityLayout = (RelativeLayout) findViewById(R.id.listingQualityLayout);
        viewGroupClassifiedsContainer = (ViewGroup) this.findViewById(R.id.viewGroup_classifiedsContainer);
        textViewPcCode = (TextView)findViewById(R.id.textView_pcCode);
        textViewPcCodePublishing = (TextView)findViewById(R.id.textView_pcCodePublishing);
        imageViewXListingPrice = (ImageView)findViewById(R.id.imageViewXListingPrice);

        // Buyer eligibility and SPR quota details
        spinnerEthnic = (Spinner)findViewById(R.id.spinnerEthnicBuyer);
        spinnerCitizenship = (Spinner)findViewById(R.id.spinnerCitizenshipBuyer);
        textViewEthnic = (TextView)findViewById(R.id.textViewEthnic);
        textViewCitizen = (TextView)findViewById(R.id.textViewCitizen);
        viewGroupSPRQuotaContainer = (ViewGroup) this.findViewById(R.id.viewGroup_SPR_Quota_Container);
        viewGroupSPRQuotaBar = (ViewGroup) this.findViewById(R.id.viewGroup_eligibilityBar);
        viewGroupSPRQuotaIndicator = (TextView) this.findViewById(R.id.textView_eligibliltyIndicator);
        tableViewEthnicSPRQuota = (TableLayout) findViewById(R.id.spr_quota_tableview);
        textViewSeller = (TextView)findViewById(R.id.textViewSeller);
        textViewBuyerSellerAddress = (TextView)findViewById(R.id.textViewEligibility_buyer_address);

        // Model details
        textViewModel = (TextView) this.findViewById(R.id.textView_Model);
        viewGroupModel = (ViewGroup)this.findViewById(R.id.viewGroup_modelContainer);

        imageViewAnalyzer = (ImageView)findViewById(R.id.imageView_subscription);
        imageLoader = new ImageLoader(this);

        imageView_alsdvision= (ImageView)findViewById(R.id.imageView_alsdvision);
        listingDetailActionLayout = (ViewGroup) this.findViewById(R.id.actionLayoutListingDetail);
        frameLayoutFreeSMS = (FrameLayout) this.findViewById(R.id.frame_layout_free_sms);
        btnFreeSMS = (Button) this.findViewById(R.id.btnFreeSMS);
        btnMore = (Button) this.findViewById(R.id.btnMore);
        btnPhoneSMS = (Button) this.findViewById(R.id.btnPhoneSMS);

        viewXvaluation = (RelativeLayout) this.findViewById(R.id.viewXvaluation);
        xValueTitle = (TextView) this.findViewById(R.id.xValueTitle);
        xValuationValue = (TextView) this.findViewById(R.id.xValuationValue);
        xValuationLastUpdate = (TextView) this.findViewById(R.id.xValuationLastUpdate);

        scrollViewDetail = (ScrollView) this.findViewById(R.id.scrollView_listingDetailView);
        linearLayoutListingDetail = (LinearLayout) this.findViewById(R.id.linearLayout_listingDetail);

        // Asks the server whether free SMS is allowed. The callback changes btnMore, btnFreeSMS
        // and frameLayoutFreeSMS, so those are bound above before the request starts.
        getIncludePublicListingIndicator(false);

        // Hides the X-value row early from the intent flag. refreshViewsAfterDataSource checks
        // again with the server's flag.
        if (!StringUtil.isNullOrEmpty(showXValue) && showXValue.equals("0")){
            viewGroupXValueContainer.setVisibility(View.GONE);
        }

        // Provisional title from the intent listing: its name, or its address when the name is
        // empty. It is replaced after the server data loads.
        t2.setTitle(StringUtil.isNullOrEmpty(this.listingPO.getName()) ? this.listingPO.getAddress() : this.listingPO.getName());

        // Own active, expired or transaction listings and valuation links get no "Add to folder"
        // action. Every other source does.
        if (fromType.equals("activeSrx") || fromType.equals("expiredSrx") || fromType.equals("transactionSrx") || fromType.equalsIgnoreCase("VALUATION_LINK")) { }
        else
        {
           t2.setActionText("Add to folder");
            t2.setActionHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ListingDetailViewActivity.this, AddToClientFolderActivity.class);

                    JSONArray listingArr = new JSONArray();
                    JSONObject jsonObject = new JSONObject();

                    try {
                        // Exclusive or unique listings, and other listings of that kind, are sent
                        // with an "A" prefix unless the id already contains "A". For example,
                        // "12345" becomes "A12345" and "A12345" stays as it is. Every other
                        // listing is sent with its plain id.
                        if ("Yes".equalsIgnoreCase(listingPO.getExclusive())) {
                            jsonObject.put("id", listingPO.getId().contains("A") ? listingPO.getId() : "A" + listingPO.getId());
                        } else  if ("Yes".equals(listingPO.getAlmsUniqueListing())) {
                            jsonObject.put("id", listingPO.getId().contains("A") ? listingPO.getId() : "A" + listingPO.getId());
                        }else if ("Yes".equals(listingPO.getAlmsListing())) {
                            jsonObject.put("id", listingPO.getId().contains("A") ? listingPO.getId() : "A" + listingPO.getId());

                        }else if(!"P".equals(listingPO.getSource()) && !"X".equals(listingPO.getSource()))
                        {
                            jsonObject.put("id",listingPO.getId());
                        }
                        else {
                            jsonObject.put("id", listingPO.getId());
                        }
                        jsonObject.put("exclusive", listingPO.getExclusive());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    listingArr.put(jsonObject);
                    String listingIds = listingArr.toString();
                    // The array always serialises to at least "[{...}]", so this check passes and
                    // the folder screen opens.
                    if (!StringUtil.isNullOrEmpty(listingIds)) {
                        intent.putExtra("listingIds", listingIds);

                        // Tells the folder screen which screen opened it. The value is written
                        // before startActivity so it is already stored when that screen reads it.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ListingDetailViewActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("fromwhere", "listing detail view activity");
                        editor.commit();
                        ListingDetailViewActivity.this.startActivity(intent);

                    }

                }
            });
        }

        // First render. It fetches the listing because jsonListingSource starts as null.
        refreshViews();
    }

	/**
	 * Renders the listing. When nothing is cached, it posts loadFullListingDetails and renders
	 * inside the response callback, so the work finishes asynchronously. Otherwise it renders the
	 * cached JSON at once.
	 */
	private void refreshViews() {
		if (jsonListingSource == null) {
			// The old adapters belong to the previous photo list. Dropping them keeps them from
			// outliving the data they captured.
			adapterBigView = null;
			adapterSmallView = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "loadFullListingDetails");
			map.put("encryptedListingRefId", encryptedId);
			// refType is sent only when the caller gave a listing type.
			map.put("loadXValueCache", "Y");

			if (!StringUtil.isNullOrEmpty(listingType)) {
				map.put("refType", listingType);
			}

			new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", map, "listing",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

						@Override
						public void handleResponse(JSONObject jsonObject) throws Exception {
							if (jsonObject != null) {
								// Caches the listing so that later renders skip the network.
								// Without a response object the screen keeps whatever it already
								// shows.
								jsonListingSource = jsonObject.getJSONObject("listing");
								refreshViewsAfterDataSource();
							}
						}

					}).execute();
		} else {
			refreshViewsAfterDataSource();
		}
	}

	/**
	 * Fills the whole screen from jsonListingSource in a fixed order: eligibility, galleries,
	 * price, attribute rows, agent, messages, collapsible sections, X-trend, eligibility quota,
	 * amenities, map and action area. Everything runs inside one try block, so an exception stops
	 * rendering at that point, leaves later sections as they were and only prints the stack trace.
	 */
	private void refreshViewsAfterDataSource() {
		try {
			// Both objects must exist. Without them getJSONObject throws, and nothing else on the
			// screen renders.
			final JSONObject jsonAgent = jsonListingSource.getJSONObject("agentPO");
			final JSONObject jsonDetail = jsonListingSource.getJSONObject("listingDetailPO");
			// Stays null when the server sends no eligibility. The quota section is then hidden
			// further down.
			if (jsonDetail.has("eligibility") && !jsonDetail.isNull("eligibility")) {
				JSONObject jsonObject = jsonDetail.getJSONObject("eligibility");
				if (jsonObject != null)
					jsonSPRQuotaArray = jsonObject.getJSONArray("sellerBuyerEligibility");
			}
			
			// From here on, listingPo is the server copy of the listing. It differs from the
			// intent copy in the listingPO field, which only some checks below read.
			ListingPO listingPo = new Gson().fromJson(jsonDetail.getString("listingPO"), ListingPO.class);
			listingForDetail = listingPo;
			JSONObject jsonPhoto = jsonListingSource.getJSONObject("listingPhotoPO");
			// The photo list is mutable. Video, virtual tour and drone items are inserted into it
			// before both adapters capture it.
			final List<PhotoPO> photos = new Gson().fromJson(jsonPhoto.getString("listingImageLinks"), new TypeToken<List<PhotoPO>>() {
			}.getType());
			final List<videoPO> videos = listingPo.getVideoPOs();
			// Replaced by a freshly parsed list, so drone views from an earlier render do not pile
			// up.
			droneViewPOList.clear();
			droneViewPOList = new Gson().fromJson(jsonDetail.getJSONObject("listingPO").getString("droneViews"),
					new TypeToken<ArrayList<DroneViewPO>>() {
					}.getType());

			// The circle badge shows only when the user has a circle id that matches one of the
			// listing's marketing circles.
			String circleId = UserDao.getAlsCircleId(ListingDetailViewActivity.this);
			if (!StringUtil.isNullOrEmpty(circleId)) {

				// Stops at the first circle whose value equals the user's circle id, ignoring
				// case, and leaves the badge visible. Null values and non-matching values hide it.
				// An empty circle list leaves the badge as it was.
				if (listingPo.marketingCirclePOs != null && listingPo.marketingCirclePOs.size() > 0) {
					for (CirclePO circlePO : listingPo.marketingCirclePOs) {
						if (circlePO.getValue() == null) {
							imageView_alsdvision.setVisibility(View.GONE);
							continue;
						} else {
							if (circleId.equalsIgnoreCase(circlePO.getValue().toString())) {
								imageView_alsdvision.setVisibility(View.VISIBLE);
								break;
							} else {
								imageView_alsdvision.setVisibility(View.GONE);
							}
						}

					}

					// A match alone is not enough. The intent listing's alsInd must also be set
					// before the badge image, named after the circle id, is loaded.
					if (imageView_alsdvision.getVisibility() == View.VISIBLE) {
						if (!StringUtil.isNullOrEmpty(circleId) && listingPO.alsInd) {
							imageView_alsdvision.setVisibility(View.VISIBLE);
							String url = "http://static.example/Marketing_Circle/" + circleId.trim() + ".png";
							imageLoader.DisplayImage(url, imageView_alsdvision);
						} else {
							imageView_alsdvision.setVisibility(View.GONE);
						}
					}

				}
			} else {
				imageView_alsdvision.setVisibility(View.GONE);
			}

			// Only classification "3" counts as commercial. A missing classification counts as
			// non-commercial.
			if (listingPo != null &&!StringUtil.isNullOrEmpty(listingPo.propertyClassification) ) {
				if (listingPo.propertyClassification.equals("3")) {
					isCommercial = true;
				} else {
					isCommercial = false;
				}
			} else{
				isCommercial = false;
				
			}

			// The quality string must be an integer, because it is parsed for the progress bar.
			if (!StringUtil.isNullOrEmpty(listingPo.getQuality())) {
				textViewQuality.setText(listingPo.getQuality() + "%");
				progressBarQuality.setProgress(Integer.parseInt(listingPo.getQuality()));

				Integer quality = Integer.parseInt(listingPo.getQuality());
				// Colour bands: 100 or more is green, 50 to 99 is orange and below 50 is red. For
				// example, "75" gives orange.
				if (quality >= 100) {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), android.graphics.PorterDuff.Mode.DARKEN);
				} else if (quality <= 99 && quality >= 50) {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), android.graphics.PorterDuff.Mode.DARKEN);
				} else {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), android.graphics.PorterDuff.Mode.DARKEN);
				}
			} else {
				listingQualityLayout.setVisibility(View.GONE);
			}
			// Only the first video is used. Other videos are ignored.
			if (videos.size() > 0) {
				videoPO video = videos.get(0);
				// Extracts the YouTube video id from the video URL
				Pattern compiledPattern = Pattern.compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
				Matcher matcher = compiledPattern.matcher(video.getUrl());
				final String url = video.getUrl();
				if (matcher.find()) {
					final String id = matcher.group();
					if (!StringUtil.isNullOrEmpty(id)) {

						// Fetches the video's metadata in the background. Until it returns,
						// youtubeVideos is empty and the play handler parses the URL again
						// instead.
						String shortUrl = "https://www.googleapis.com/youtube/v3/videos?id=" + id + "&" +

						"key=YOUR_YOUTUBE_API_KEY&part=snippet,contentDetails,statistics,status";
						new SimpleHIIPRequest(shortUrl, new SimpleHIIPRequest.SimpleHIIPRequestTaskInterface() {
							@Override
							public void handleResponse(JSONObject json) throws Exception {
								if (json.has("items")) {
									JSONArray jsonitems = json.getJSONArray("items");
									if (jsonitems.length() > 0) {
										JSONObject jo = jsonitems.getJSONObject(0);
										String id = jo.getString("id");
										JSONObject jo2 = jo.getJSONObject("snippet");
										JSONObject jo3 = jo2.getJSONObject("thumbnails");
										JSONObject jo2C = jo.getJSONObject("contentDetails");
										String duration = jo2C.getString("duration");
										String sqDefault = jo3.getJSONObject("default").getString("url");
										String title = jo2.getString("title");
										String channelTitle = jo2.getString("channelTitle");
										JSONObject jo4 = jo.getJSONObject("statistics");
										String viewCount = jo4.getString("viewCount");
										// Keeps a single entry, the latest response for the first
										// video.
										youtubeVideos.clear();
										YouTubeVideo item = new YouTubeVideo(id);
										item.setId(id);
										item.setTitle(title);
										item.setViewCount(viewCount);
										item.setSqDefault(sqDefault);
										item.setUploader(channelTitle);
										item.setUrl(url);
										item.setDuration(duration);
										youtubeVideos.add(item);
									}
								}
							}
						}).execute();

						// Gallery item built from the video id. It uses the large still as its
						// image and the default still as its thumbnail, and keeps the original URL
						// for playback.
						final String thumbNail = "http://img.youtube.com/vi/" + id + "/0" + ".jpg";
						final String icon = "http://img.youtube.com/vi/" + id + "/default" + ".jpg";
						PhotoPO p = new PhotoPO();
						p.setUrl(thumbNail);
						p.setThumbnailUrl(icon);
						p.setType("youtube");
						p.setFullScreen(false);
						p.setVirtualUrl(video.getUrl());
						// Both branches put the video first. On an empty list, add and add(0, ...)
						// behave the same.
						if (photos.size() > 0) {
							photos.add(0, p);
						} else {
							photos.add(p);
						}

					} else {
						Toast.makeText(ListingDetailViewActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ListingDetailViewActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
				}

			}

			// A virtual tour with a URL goes in at index 0, ahead of the video added above.
			VirtualTourPO virtualTourPo = listingPo.getVirtualTour();
			if (virtualTourPo != null && !StringUtil.isNullOrEmpty(virtualTourPo.getUrl())) {
				final PhotoPO pv = new PhotoPO();
				pv.setVirtualUrl(virtualTourPo.getUrl());
				String imagePath = virtualTourPo.getThumbnailUrl();
				pv.setThumbnailUrl(imagePath);
				pv.setType("v360");
				pv.setUrl(imagePath);
				pv.setFullScreen(false);
				if (photos.size() > 0) {
					photos.add(0, pv);
				} else {
					photos.add(pv);
				}
			}

			// Drone view i is inserted at index i, so the drone views lead the gallery in their
			// own order. Trace: photos [a, b] with a video and a tour become [tour, video, a, b],
			// and two drones then give [d0, d1, tour, video, a, b].
			for (int i = 0; i < droneViewPOList.size(); i++) {

				DroneViewPO droneViewPo = droneViewPOList.get(i);
				if (!StringUtil.isNullOrEmpty(droneViewPo.getUrl())) {
					final PhotoPO pvD = new PhotoPO();
					pvD.setVirtualUrl(droneViewPo.getUrl());
					String imagePath = droneViewPo.getThumbnailUrl();
					pvD.setThumbnailUrl(imagePath);
					pvD.setType("xDrone");
					pvD.setSubType(Integer.toString(droneViewPo.getType()));
					pvD.setUrl(imagePath);
					pvD.setFullScreen(false);
					if (photos.size() > 0) {
						photos.add(i, pvD);
					} else {
						photos.add(pvD);
					}
				}
			}

			// Both fuzzy values must be present. Otherwise both fields fall back to 0.0.
			if (!StringUtil.isNullOrEmpty(jsonDetail.getString("fuzzyLatitude")) && !StringUtil.isNullOrEmpty(jsonDetail.getString("fuzzyLongitude"))) {
				Double fuzzyLatitude = jsonDetail.getDouble("fuzzyLatitude");
				Double fuzzLong = jsonDetail.getDouble("fuzzyLongitude");

				this.fuzzyLatitude = fuzzyLatitude;
				this.fuzzyLongitude = fuzzLong;

			} else {
				fuzzyLatitude = 0.0;
				fuzzyLongitude = 0.0;
			}

			// Big gallery adapter. Each row shows a photo or a media item, depending on the item's
			// type.
			adapterBigView = new SimpleBaseAdapter() {
				@Override
				public int getCount() {
					return photos == null ? 0 : photos.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					final int pos = position;
					// Inflates a row only when the gallery offers no view to recycle.
					if (convertView == null) {
						convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listing_detail_view_row_big_view, parent, false);
					}
					final PhotoPO photo = photos.get(position);
					// Video items play inline in a WebView from API 24 (N). On older versions they
					// show the still with a play icon instead.
					if (photo.getType().equals("youtube")) {
						if (!StringUtil.isNullOrEmpty(photo.getVirtualUrl())) {
							// Inline playback embeds the YouTube player page for the extracted id.
							// When the URL has no id, the id stays empty.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								String uRl = photo.getVirtualUrl();
								String id = "";
								Pattern compiledPattern = Pattern.compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
								Matcher matcher = compiledPattern.matcher(uRl);
								if (matcher.find()) {
									id = (matcher.group());
								}

								RelativeLayout vXdrone = ((RelativeLayout) convertView.findViewById(R.id.relativeLayout_xDrone));
								WebView webViewXDrone = ((WebView) convertView.findViewById(R.id.webView_xDrone));
								vXdrone.setVisibility(View.VISIBLE);

								String fqUrl = "https://www.youtube.com/embed/" + id;
								showInWebView(webViewXDrone, fqUrl);
								// Returning false lets the WebView handle the touch too.
								// Disallowing interception keeps the scroll view from stealing its
								// horizontal swipes.
								webViewXDrone.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View p_v, MotionEvent p_event) {
										scrollViewDetail.requestDisallowInterceptTouchEvent(true);
										return false;
									}
								});

							} else {
								// Fallback for versions below N: the still image plus a tappable
								// play icon.
								ImageView imageView = (ImageView) convertView.findViewById(R.id.imgYoutubeVideo);
								imageView.setVisibility(View.VISIBLE);
								ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageView_row);
								imageLoader.cancelLoadImage(imageViewRow);
								// Absolute URLs are used as they are. Relative paths get the
								// server base URL, and spaces become %20, so "/img/a b.jpg"
								// becomes base + "/img/a%20b.jpg".
								String imageUrl = URLUtil.isValidUrl(photo.getUrl()) ?
										photo.getUrl() :
										PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getUrl();
								imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageViewRow);

								imageView.setOnClickListener(new OnClickListener() {
									@Override public void onClick(View p_v) {
										// Prefers the id returned by the metadata request. If that
										// has not arrived, it extracts the id from the first
										// video's URL and shows "Invalid Video" when that fails.
										if (youtubeVideos.size() > 0) {
											YouTubeVideo video = youtubeVideos.get(0);
											if (!StringUtil.isNullOrEmpty(video.id)) {
												Intent intent = new Intent(ListingDetailViewActivity.this, VideoPlayerActivity.class);
												intent.putExtra("videoID", video.id);
												startActivity(intent);

											} else {
												Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
											}
										} else {
											if (videos.size() > 0) {
												videoPO video = videos.get(0);
												if (!StringUtil.isNullOrEmpty(video.getUrl())) {
													Pattern compiledPattern = Pattern.compile(
															"((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
													Matcher matcher = compiledPattern.matcher(video.getUrl());
													if (matcher.find()) {
														final String id = matcher.group();
														if (!StringUtil.isNullOrEmpty(id)) {

															Intent intent = new Intent(ListingDetailViewActivity.this, VideoPlayerActivity.class);
															intent.putExtra("videoID", id);
															startActivity(intent);

														} else {
															Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG)
																	.show();
														}
													} else {
														Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
													}
												} else {
													Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
												}
											}
										}

									}
								});
							}
						}
					} else if (photo.getType().equals("v360")) {
						// From N on, a 360 tour loads its URL directly in the embedded WebView.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							RelativeLayout vXdrone = ((RelativeLayout) convertView.findViewById(R.id.relativeLayout_xDrone));
							WebView webViewXDrone = ((WebView) convertView.findViewById(R.id.webView_xDrone));
							vXdrone.setVisibility(View.VISIBLE);

							String fqUrl = photo.getVirtualUrl();
							showInWebView(webViewXDrone, fqUrl);
							webViewXDrone.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View p_v, MotionEvent p_event) {
									scrollViewDetail.requestDisallowInterceptTouchEvent(true);
									return false;
								}
							});
						} else {
							ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_row);
							ImageView zoomIcon = (ImageView) convertView.findViewById(R.id.imgYoutubeVideo);
							imageLoader.cancelLoadImage(imageView);
							String imageUrl = URLUtil.isValidUrl(photo.getUrl()) ?
									photo.getUrl() :
									PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getUrl();
							imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);
							zoomIcon.setVisibility(View.VISIBLE);
							zoomIcon.setImageResource(R.drawable.icon_360);
							// Below N, the 360 icon opens the tour URL in an external app. When no
							// app can open it, the exception is only printed.
							zoomIcon.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(photo.getVirtualUrl()));
										activity.startActivity(i);
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						}
					} else if (photo.getType().equals("xDrone")) {

						// Drone items follow the same inline-versus-image split. The click handler
						// below is attached on both paths.
						RelativeLayout vXdrone = ((RelativeLayout) convertView.findViewById(R.id.relativeLayout_xDrone));
						WebView webViewXDrone = ((WebView) convertView.findViewById(R.id.webView_xDrone));

						ImageView zoomIcon = (ImageView) convertView.findViewById(R.id.imgYoutubeVideo);
						ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_row);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							vXdrone.setVisibility(View.VISIBLE);
							String fqUrl = photo.getVirtualUrl();
							showInWebView(webViewXDrone, fqUrl);
							webViewXDrone.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View p_v, MotionEvent p_event) {
									scrollViewDetail.requestDisallowInterceptTouchEvent(true);
									return false;
								}
							});
						} else {
							imageLoader.cancelLoadImage(imageView);
							String imageUrl = URLUtil.isValidUrl(photo.getUrl()) ?
									photo.getUrl() :
									PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getUrl();
							imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);
							// Subtypes 1, 2 and 3 each get their own overlay icon. Any other
							// subtype leaves the icon as it was.
							if (photo.getSubType().equals("1")) {
								zoomIcon.setVisibility(View.VISIBLE);
								zoomIcon.setImageResource(R.drawable.ico_listing_xdrone);

							} else if (photo.getSubType().equals("2")) {
								zoomIcon.setVisibility(View.VISIBLE);
								zoomIcon.setImageResource(R.drawable.ico_listing_levels);
							} else if (photo.getSubType().equals("3")) {
								zoomIcon.setVisibility(View.VISIBLE);
								zoomIcon.setImageResource(R.drawable.ico_listing_dronevideo);
							}
						}

						// Opens the drone URL externally. On N and above the icon is never made
						// visible here, so the handler only matters for older versions.
						zoomIcon.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(photo.getVirtualUrl()));
									activity.startActivity(i);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} else {
						// Plain photos open the full-screen viewer.
						ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageView_row);
						imageLoader.cancelLoadImage(imageViewRow);
						String imageUrl = URLUtil.isValidUrl(photo.getUrl()) ?
								photo.getUrl() :
								PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getUrl();
						imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageViewRow);
						imageViewRow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sends the whole list as JSON and the tapped position as a
								// string, so the viewer can page through every item. Request code
								// 15555 returns to onActivityResult.
								if (photos.size() != 0) {
									Intent i = new Intent(ListingDetailViewActivity.this, ViewListingBigPhotosActivity.class);
									i.putExtra("photos", new Gson().toJson(photos));
									i.putExtra("position", "" + pos);
									startActivityForResult(i, 15555);
								}
							}
						});
					}
					return convertView;
				}
			};

			galleryBigView.setAdapter(adapterBigView);
			adapterBigView.notifyDataSetChanged();
			// The counter is 1-based. Selecting position 0 shows "1".
			galleryBigView.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> p_parent, View p_view, int p_position, long p_id) {
					textViewCurrentNumber.setText(String.valueOf(p_position + 1));
				}

				@Override
				public void onNothingSelected(AdapterView<?> p_parent) {
				}
			});
			// Initial counter, computed before any selection event arrives.
			textViewCurrentNumber.setText(String.valueOf(galleryBigView.getSelectedItemPosition() + 1));
			textViewTotalNumber.setText(String.valueOf(photos == null ? 0 : photos.size()));

			// Thumbnail strip over the same photo list. Tapping or selecting a thumbnail moves the
			// big gallery.
			adapterSmallView = new SimpleBaseAdapter() {
				@Override
				public int getCount() {
					return photos == null ? 0 : photos.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listing_detail_view_row_small_view, parent,
								false);
					}
					final PhotoPO photo = photos.get(position);
					ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_row);
					imageLoader.cancelLoadImage(imageView);
					// Uses the thumbnail URL with the same absolute-or-base-URL rule as the big
					// gallery.
					String imageUrl = URLUtil.isValidUrl(photo.getThumbnailUrl()) ?
							photo.getThumbnailUrl() :
							PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getThumbnailUrl();
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);
					ImageView img360 = (ImageView) convertView.findViewById(R.id.img360Photo);
					// Rebinds the shared overlay fields to this row, so showFulLScreen below
					// affects this thumbnail.
					imageFullScreen = (ImageView) convertView.findViewById(R.id.icoFullScreen);
					layoutFullScreen = (RelativeLayout) convertView.findViewById(R.id.iconFullScreenLayout);
					if (photo.getType().equals("youtube")) {
						img360.setVisibility(View.VISIBLE);
						img360.setImageResource(R.drawable.youtubeplayericon);
						// The overlay shows only on the media item marked as selected in the
						// onItemSelected handler below.
						showFulLScreen(photo.isFullScreen());
					} else if (photo.getType().equals("v360")) {
						img360.setVisibility(View.VISIBLE);
						img360.setImageResource(R.drawable.icon_360);
						showFulLScreen(photo.isFullScreen());
					} else if (photo.getType().equals("xDrone")) {
						if (photo.getSubType().equals("1")) {
							img360.setVisibility(View.VISIBLE);
							img360.setImageResource(R.drawable.ico_listing_xdrone);
						} else if (photo.getSubType().equals("2")) {
							img360.setVisibility(View.VISIBLE);
							img360.setImageResource(R.drawable.ico_listing_levels);
						} else if (photo.getSubType().equals("3")) {
							img360.setVisibility(View.VISIBLE);
							img360.setImageResource(R.drawable.ico_listing_dronevideo);
						}
						showFulLScreen(photo.isFullScreen());
					} else {
						img360.setVisibility(View.GONE);
						imageFullScreen.setVisibility(View.GONE);
					}
					imageFullScreen.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View p_v) {
							// Video playback applies to xDrone subtype 3 and to any youtube item.
							// The && binds before ||. All other media open their virtual URL in an
							// external app.
							if (photo.getType().equals("xDrone") && (photo.getSubType().equals("3")) || photo.getType().equals("youtube")) {
								if (!StringUtil.isNullOrEmpty(photo.getUrl())) {
									Pattern compiledPattern = Pattern
											.compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
									Matcher matcher = compiledPattern.matcher(photo.getVirtualUrl());
									if (matcher.find()) {
										String id = matcher.group();
										Intent intent = new Intent(ListingDetailViewActivity.this, VideoPlayerActivity.class);
										intent.putExtra("videoID", id);
										startActivity(intent);
									}
								}
							} else {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(photo.getVirtualUrl()));
								activity.startActivity(i);
							}
						}
					});

					return convertView;
				}
			};
			gallerySmallView.setAdapter(adapterSmallView);
			adapterSmallView.notifyDataSetChanged();
			// A tap only moves the big gallery. The full-screen flags change only when the
			// selection changes.
			gallerySmallView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
					galleryBigView.setSelection(position, true);
				}
			});

			// Marks only the selected media item as full screen and clears every other item.
			// Selecting a plain photo clears all of them. The notify redraws the thumbnails so the
			// overlay moves to the selected one.
			gallerySmallView.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> p_parent, View p_view, int position, long p_id) {
					if (photos.get(position).getType().equals("xDrone") || photos.get(position).getType().equals("v360") || photos.get(position).getType()
							.equals("youtube")) {
						photos.get(position).setFullScreen(true);

						for (int i = 0; i < photos.size(); i++) {
							if (position != i) {
								photos.get(i).setFullScreen(false);
							}
						}
					} else {
						for (int i = 0; i < photos.size(); i++) {
							photos.get(i).setFullScreen(false);
						}
					}
					adapterSmallView.notifyDataSetChanged();
					galleryBigView.setSelection(position, true);
				}

				@Override
				public void onNothingSelected(AdapterView<?> p_parent) {
				}
			});

			// The project label falls back to the address when there is no name.
			String project = listingPo.getName();

			project = StringUtil.isNullOrEmpty(project) ? listingPo.getAddress() : project;
			textViewProject.setText(project);
			String header = listingPo.getListingHeader();
			textViewListingHeader.setText(header);
			textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(header) ? View.GONE : View.VISIBLE);
			// Replaces the provisional title from setViews with the server's name or address.
			t2.setTitle(StringUtil.isNullOrEmpty(project) ? listingPo.getAddress() : project);

			String address = jsonDetail.getString("fullAddress");
			textViewAddress.setText(address);

			String askingPrice = listingPo.getAskingPrice();

			String transactionType = listingPo.getType();
			// Only "S" means sale. Any other type, or none, is labelled as rent.
			if ("S".equalsIgnoreCase(transactionType)) {
				textViewPriceLabel.setText(getString(R.string.forSale));
			} else {
				textViewPriceLabel.setText(getString(R.string.forRent));
			}
			if ("agentCvTransaction".equals(fromType)) {
				textViewPriceLabel.setVisibility(View.GONE);
			}
			// Listings without a usable price show the "view to offer" text.
			if (!StringUtil.whetherHasPrice(askingPrice)) {
				textViewPrice.setText(R.string.viewToOffer);
			} else {
				DecimalFormat formatter = new DecimalFormat("$###,###");
				String moeryWithoutDollar = askingPrice.replace("$", "");
				// Strips "$" before parsing, then regroups by thousands. For example, "$1250000"
				// shows as "$1,250,000".
				String finaldollar = formatter.format(StringUtil.parseSimpleMoneyString(moeryWithoutDollar));
				// A price model, when present, is appended in parentheses after the amount.
				if (!StringUtil.isNullOrEmpty(listingPo.getAskingPriceModel()))
					textViewPrice.setText(finaldollar + " ( " + listingPo.getAskingPriceModel() + " )");
				else {
					DecimalFormat formatter_temp = new DecimalFormat("$###,###");
					String moeryWithoutDollar_temp = askingPrice.replace("$", "");
					String finaldollar_temp = formatter_temp.format(StringUtil.parseSimpleMoneyString(moeryWithoutDollar_temp));
					textViewPrice.setText(finaldollar_temp);
				}
			}
			if ("agentCvTransaction".equals(fromType)) {
				textViewPrice.setVisibility(View.GONE);
			}
			textViewListingID.setText("Listing ID :" + listingPo.getId());

			// The server flag replaces the intent value. An empty flag hides the X-value row.
			showXValue = listingPo.getxValueDisplayInd();
			if (!StringUtil.isNullOrEmpty(showXValue)) {
				if (showXValue.equals("0")) {
					viewGroupXValueContainer.setVisibility(View.GONE);
				} else {
					// "0" and empty values show nothing. Otherwise the number is rounded half-even
					// to whole dollars, so "1234567.8" shows as "$1,234,568".
					if (!StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue)) {
						DecimalFormat formatter = new DecimalFormat("$###,###");
						String moeryWithoutDollar = xValue;
						String finaldollar = formatter.format(Double.parseDouble(moeryWithoutDollar));
						textViewXValue.setText(finaldollar);
					} else {
						textViewXValue.setText(null);
					}
				}
			} else {
				viewGroupXValueContainer.setVisibility(View.GONE);
			}
			// Transaction views from an agent CV hide both X-value displays.
			if ("agentCvTransaction".equals(fromType)) {
				viewGroupXValueContainer.setVisibility(View.GONE);
				imageViewXListingPrice.setVisibility(View.GONE);
			}
			// Runs after the block above, so xListingInd decides the final visibility of the
			// X-listing price icon.
			if (listingPo != null && listingPo.xListingInd) {
				imageViewXListingPrice.setVisibility(View.VISIBLE);
			} else {
				imageViewXListingPrice.setVisibility(View.GONE);
			}
			if (StringUtil.isNullOrEmpty(listingPo.getPropertyType())) {
				textViewType.setText(null);
				viewGroupTypeContainer.setVisibility(View.GONE);
			} else {
				textViewType.setText(listingPo.getPropertyType());
				viewGroupTypeContainer.setVisibility(View.VISIBLE);
			}
			String typeListing = listingPo.getPropertyType();

			String towns = "";
			// The HDB town label is looked up only for a non-zero town id. hdbKey and hdbValue are
			// parallel arrays, and the index found in the key list selects the label.
			if (!StringUtil.isNullOrEmpty(listingPo.postalHdbTownId) && !listingPo.postalHdbTownId.equals("0")) {
				String[] hdbTownValue = getResources().getStringArray(R.array.hdbValue);
				String[] hdbTownKey = getResources().getStringArray(R.array.hdbKey);
				List<String> hdbTownKeyList = Arrays.asList(hdbTownKey);

				towns = hdbTownValue[StringUtil.getIndexFromList(hdbTownKeyList, listingPo.postalHdbTownId)];

			}
			if (!StringUtil.isNullOrEmpty(listingPo.getModel())) {
				textViewModel.setText(listingPo.getModel());
				viewGroupModel.setVisibility(View.VISIBLE);
			} else {
				viewGroupModel.setVisibility(View.GONE);
			}
			// The town row shows only for the "HDB Shop House" type. That same type hides the
			// district row below.
			if ("HDB Shop House".equals(typeListing)) {
				textViewhdpTown.setText(towns);
				viewGrouphdpTownContainer.setVisibility(View.VISIBLE);
			} else {
				textViewhdpTown.setText(null);
				viewGrouphdpTownContainer.setVisibility(View.GONE);
			}

			if (StringUtil.isNullOrEmpty(listingPo.getDistrict()) || "HDB Shop House".equals(typeListing)) {
				textViewDistrict.setText(null);
				viewGroupDistrictContainer.setVisibility(View.GONE);
			} else {
				// District value
				viewGroupDistrictContainer.setVisibility(View.VISIBLE);
				try {
					// District "9" shows the 9th label, at index 8. When the district is not a
					// number, or is out of range, the raw value is shown instead.
					textViewDistrict.setText(districtValueArray.get(Integer.parseInt(listingPo.getDistrict()) - 1));
				} catch (Exception e) {
					textViewDistrict.setText(listingPo.getDistrict());
				}
			}

			if (StringUtil.isNullOrEmpty(listingPo.getRooms())) {
				textViewBedroom.setText(null);
				viewGroupBedroomContainer.setVisibility(View.GONE);
			} else {
				// Strips the word "bedroom", so "3 bedroom" shows as "3".
				textViewBedroom.setText(listingPo.getRooms().replace("bedroom", "").trim());
				viewGroupBedroomContainer.setVisibility(View.VISIBLE);
			}

			// A bathroom count of "0" is treated as missing.
			if (StringUtil.isNullOrEmpty(listingPo.getBathroom()) || "0".equals(listingPo.getBathroom())) {
				textViewBathroom.setText(null);
				viewGroupBathroomContainer.setVisibility(View.GONE);
			} else {
				textViewBathroom.setText(listingPo.getBathroom());
				viewGroupBathroomContainer.setVisibility(View.VISIBLE);
			}
			// cdResearchSubType must be an integer string, because it is parsed here. Commercial
			// subtypes show built area and size together.
			if (CommonUtil.isCommercial(Integer.parseInt(listingPo.cdResearchSubType))) {
				DecimalFormat builtUpformatter = new DecimalFormat("$#,###");
				if (!StringUtil.isNullOrEmpty(listingPo.getBuilt()) && !StringUtil.isNullOrEmpty(listingPo.getSize())) {
					String final_sizeProperty = "";
					String built = "";
					if (NumberUtil.isNumbericString(listingPo.getBuilt())) {
						built = builtUpformatter.format(Double.parseDouble(listingPo.getBuilt().trim())) + " sqft";
					} else
						built = listingPo.getBuilt();

					String size = "";
					if (NumberUtil.isNumbericString(listingPo.getSize())) {
						size = builtUpformatter.format(Double.parseDouble(listingPo.getSize().trim())) + " sqm";
						final_sizeProperty = built + " / " + size;
					} else {
						size = listingPo.getSize();
						final_sizeProperty = built + " / " + size;

					}
					textViewSize.setText(final_sizeProperty);
					viewGroupSizeContainer.setVisibility(View.VISIBLE);
				}else {
					textViewSize.setText(null);
					// Commercial listings that lack either value keep the row's space as INVISIBLE
					// rather than GONE.
					viewGroupSizeContainer.setVisibility(View.INVISIBLE);
				}
				
			} else {

				if (StringUtil.isNullOrEmpty(listingPo.getSize())) {
					textViewSize.setText(null);
					viewGroupSizeContainer.setVisibility(View.GONE);
				} else {
					textViewSize.setText(listingPo.getSize().trim());
					viewGroupSizeContainer.setVisibility(View.VISIBLE);
				}

			}
			if (StringUtil.isNullOrEmpty(listingPo.getPsf())) {
				textViewPsf.setText(null);
				viewGroupPsfContainer.setVisibility(View.GONE);
			} else {
				textViewPsf.setText(listingPo.getPsf());
				viewGroupPsfContainer.setVisibility(View.VISIBLE);
			}

			if (StringUtil.isNullOrEmpty(listingPo.getTenure())) {
				textViewTenure.setText(null);
				viewGroupTenureContainer.setVisibility(View.GONE);
			} else {
				textViewTenure.setText(listingPo.getTenure());
				viewGroupTenureContainer.setVisibility(View.VISIBLE);
			}

			// Owner type applies only to commercial listings. Its label comes from parallel key
			// and value arrays.
			if (isCommercial) {
				String[] ownerTypeValue = getResources().getStringArray(R.array.srxPostCommercialListing_ownerType);
				String[] ownerTypeKey = getResources().getStringArray(R.array.srxPostCommercialListing_ownerTypeKey);
				List<String> ownerTypeKeyList = Arrays.asList(ownerTypeKey);

				String value = ownerTypeValue[StringUtil.getIndexFromList(ownerTypeKeyList, listingPo.ownerType)];

				if (StringUtil.isNullOrEmpty(listingPo.ownerType)) {
					textViewOwnerType.setText(null);
					viewGroupOwnerTypeContainer.setVisibility(View.GONE);
				} else {
					textViewOwnerType.setText(value);
					viewGroupOwnerTypeContainer.setVisibility(View.VISIBLE);
				}
			} else {
				viewGroupOwnerTypeContainer.setVisibility(View.GONE);
			}
			if (StringUtil.isNullOrEmpty(listingPo.getBuiltYear())) {
				viewGroupBuiltContainer.setVisibility(View.GONE);
			} else {
				textViewBuiltYear.setText(listingPo.getBuiltYear());
				viewGroupBuiltContainer.setVisibility(View.VISIBLE);
			}
			// Classifies the intent listing. Exclusive, unique and other listings of that kind
			// count as "SRX", and everything else as "P". The room type row below reads this.
			if (listingPO != null) {
				if ("Yes".equalsIgnoreCase(listingPO.getExclusive())) {
					listingPO.ListingType = "SRX";
				} else if ("Yes".equalsIgnoreCase(listingPO.getAlmsUniqueListing())) {
					listingPO.ListingType = "SRX";
				} else if ("Yes".equalsIgnoreCase(listingPO.getAlmsListing())) {
					listingPO.ListingType = "SRX";
				} else if ("P".equalsIgnoreCase(listingPO.getSource())||"X".equalsIgnoreCase(listingPO.getSource())) {
					listingPO.ListingType ="P";
				}else{
					listingPO.ListingType ="P";
				}
			}

			// Room type shows only for rentals ("R") of listings classified as "SRX".
			if ("R".equalsIgnoreCase(listingPo.getType()) && "SRX".equalsIgnoreCase(listingPO.ListingType)) {
				viewGroupRoomTypeContainer.setVisibility(View.VISIBLE);
				if (CommonUtil.isCommercial(Integer.parseInt(listingPo.cdResearchSubType))) {
					TextView textViewLabelRentalType = (TextView) findViewById(R.id.textViewRoomTypeLabel);
					textViewLabelRentalType.setText("Rental Type");

					if ("true".equals(listingPo.getRoomRental()) && listingPo.getRoomType() != null) {
						textViewRoomType.setText("Sublet");
					} else {
						textViewRoomType.setText(R.string.listingDetailView_wholeUnit);
					}
				} else {
					if ("true".equals(listingPo.getRoomRental()) && listingPo.getRoomType() != null) {
						// Room type 0 is the master room. Any other value is the common room.
						textViewRoomType.setText(listingPo.getRoomType().intValue() == 0 ?
								R.string.masterRoom :
								R.string.commonRoom);
					} else {
						textViewRoomType.setText(R.string.listingDetailView_wholeUnit);
					}
				}
			} else {
				viewGroupRoomTypeContainer.setVisibility(View.GONE);
			}

			if (isCommercial) {
				// 0 = Not Applicable
				// 1 = Bare
				// 2 = Partially Fitted
				// 3 = Full fitted
				String furnishLevel = listingPo.furnishLevel;
				if (!StringUtil.isNullOrEmpty(furnishLevel)) {
					if (furnishLevel.equals("0")) {
						textViewFurnish.setText("N.A");
					} else if (furnishLevel.equals("1")) {
						textViewFurnish.setText("Bare");
					} else if (furnishLevel.equals("2")) {
						textViewFurnish.setText("Partially Fitted");
					} else if (furnishLevel.equals("3")) {
						textViewFurnish.setText("Fully Fitted");
					}
					viewGroupFurnishContainer.setVisibility(View.VISIBLE);
					lblTextViewFurnish.setText("Condition");
				} else {
					viewGroupFurnishContainer.setVisibility(View.GONE);
				}

			} else {
				// Maps FULL, HALF and NOT to readable labels. Any other value is shown as it is.
				String furnish = listingPo.getFurnish();
				if (!StringUtil.isNullOrEmpty(furnish)) {
					if (furnish.equals("FULL")) {
						textViewFurnish.setText("Fully Furnished");
					} else if (furnish.equals("HALF")) {
						textViewFurnish.setText("Half Furnished");
					} else if (furnish.equals("NOT")) {
						textViewFurnish.setText("Not Furnished");
					} else {
						textViewFurnish.setText(furnish);
					}
					viewGroupFurnishContainer.setVisibility(View.VISIBLE);
					lblTextViewFurnish.setText("Furnish");
				} else {
					viewGroupFurnishContainer.setVisibility(View.GONE);
				}

			}
			// The available date shows only for room rentals. The stored time is a millisecond
			// string, formatted as "dd MMM yyyy".
			if ("true".equals(listingPo.getRoomRental()) && listingPo.getDateAvailableFrom() != null && !StringUtil
					.isNullOrEmpty(listingPo.getDateAvailableFrom().getTime())) {
				textViewAvailableFrom.setText(DateUtil.convert(new Date(Long.parseLong(listingPo.getDateAvailableFrom().getTime())), "dd MMM yyyy"));
				viewGroupAvailableFromContainer.setVisibility(View.VISIBLE);
			} else {
				textViewAvailableFrom.setText(null);
				viewGroupAvailableFromContainer.setVisibility(View.GONE);
			}

			// Lease term applies to rentals whose listing type is V, A or X.
			if ((listingPo.getListingType().equalsIgnoreCase("V") || listingPo.getListingType().equalsIgnoreCase("A") || listingPo.getListingType()
					.equalsIgnoreCase("X")) && listingPo.getType().equalsIgnoreCase("R")) {
				if (listingPo.getLeaseTerm() != null && listingPo.getLeaseTerm().intValue() > 0) {

					String[] companyProjectType = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermValue);
					String[] companyType = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey);
					List<String> companyTypeList = Arrays.asList(companyType);
					// Looks up the label for the lease term in parallel key and value arrays. A
					// term of zero or none shows "Flexible" instead.
					String value = companyProjectType[StringUtil.findIndexFromList(companyTypeList, String.valueOf(listingPo.getLeaseTerm()))];

					textViewLeaseTerm.setText(value);
					viewGroupLeaseTermContainer.setVisibility(View.VISIBLE);
				} else {
					if(listingPo.getType().equalsIgnoreCase("S")) {					
						textViewLeaseTerm.setText("");
						viewGroupLeaseTermContainer.setVisibility(View.GONE);
					}else {
						textViewLeaseTerm.setText("Flexible");
						viewGroupLeaseTermContainer.setVisibility(View.VISIBLE);
					}
					
				}
			} else {
				viewGroupLeaseTermContainer.setVisibility(View.GONE);
			}

			// Utilities cost shows only for room rentals with a non-zero monthly amount.
			if ("true".equals(listingPo.getRoomRental()) && listingPo.getMonthlyUtilitiesCost() != null && listingPo.getMonthlyUtilitiesCost()
					.intValue() != 0) {
				DecimalFormat formatter = new DecimalFormat("$###,###");
				textViewUtilitiesCost.setText(formatter.format(listingPo.getMonthlyUtilitiesCost()));
				viewGroupUtilitiesCostContainer.setVisibility(View.VISIBLE);
			} else {
				textViewUtilitiesCost.setText(null);
				viewGroupUtilitiesCostContainer.setVisibility(View.GONE);
			}
			if (StringUtil.isNullOrEmpty(listingPo.getActualDatePosted())) {
				textViewDateListed.setText(null);
				viewGroupDateListedContainer.setVisibility(View.GONE);
			} else {
				textViewDateListed.setText(listingPo.getActualDatePosted());
				viewGroupDateListedContainer.setVisibility(View.VISIBLE);
			}

			String photo = jsonAgent.getString("photo");

			imageLoader.cancelLoadImage(imageViewAgentPhoto);
			// Shows the stub first and cancels any pending load, so a recycled image never keeps
			// another agent's photo while the new one loads.
			imageViewAgentPhoto.setImageResource(R.drawable.agent_stub);
			if (!StringUtil.isNullOrEmpty(photo)) {
				// Absolute photo URLs are kept. Other values are treated as paths on the server
				// base URL.
				if (URLUtil.isHttpUrl(photo) || URLUtil.isHttpsUrl(photo)) {
					imageLoader.DisplayImage(photo.replaceAll(" ", "%20"), imageViewAgentPhoto);
				} else {
					imageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + photo.replaceAll(" ", "%20"), imageViewAgentPhoto);
				}
			}
			final String agentName = jsonAgent.getString("name");
			textViewAgentName.setText(agentName);
			final String agentCea = jsonAgent.getString("ceaRegNo");
			textViewAgentCea.setText(agentCea);
			final String agencyName = jsonAgent.getString("agencyName");
			textViewAgentAgency.setText(agencyName);
			String agencyLogo = jsonAgent.getString("agencyLogo");
			if (!StringUtil.isNullOrEmpty(agencyLogo)) {
				imageLoader.cancelLoadImage(imageViewAgencyPhoto);
				// The agency logo is always loaded as a path on the server base URL.
				imageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + agencyLogo.replaceAll(" ", "%20"), imageViewAgencyPhoto);
			}
			String subscprtion = jsonAgent.getString("subscription");
			if (!StringUtil.isNullOrEmpty(subscprtion)) {
				// The badge shows only for the "expert" subscription, ignoring case.
				if (subscprtion.toLowerCase().equals("expert")) {
					imageViewAnalyzer.setVisibility(View.VISIBLE);
				} else {
					imageViewAnalyzer.setVisibility(View.GONE);
				}
			} else {
				imageViewAnalyzer.setVisibility(View.GONE);
			}

			final String agentNumber = jsonAgent.getString("mobile");

			// The call icon and the phone number both open the same confirmation dialog, which
			// dials the agent's mobile.
			imageViewCall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					generateCallDialog(agentName, agentNumber).show();

				}
			});
			textViewPhoneNumber.setText(agentNumber);
			textViewPhoneNumber.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					generateCallDialog(agentName, agentNumber).show();
				}
			});

			String propertyType = listingPo.getPropertyType();
			// Any transaction type other than "S" is worded as "Rent" in the message.
			final String typeHeader = ("S".equalsIgnoreCase(transactionType)) ? "Sale" : "Rent";
			final String price = listingPo.getAskingPrice();
			final String smsString = "Hi " + jsonAgent.getString("name") + ", I am interested in your " +propertyType + " " +project + "(" +typeHeader+") "+ listingPo.getRooms() + " on " +price;
String finalSmsText = "";
			// Listing types V, A and E add a short link with the listing id. All types end with
			// the user's name and agency.
			if (listingPo.getListingType().equalsIgnoreCase("V") || listingPo.getListingType().equalsIgnoreCase("A") || listingPo.getListingType()
					.equalsIgnoreCase("E")) {
				finalSmsText = smsString + " on listings.example/l/" + listingPo.getId();
				finalSmsText = finalSmsText + ". Please Sms/Call me? Regards "+UserDao.getUserName(ListingDetailViewActivity.this)+" "+UserDao.getAgencyName(ListingDetailViewActivity.this);
			} else {

				finalSmsText = smsString;
				finalSmsText = finalSmsText + ". Please Sms/Call me? Regards "+UserDao.getUserName(ListingDetailViewActivity.this)+" "+UserDao.getAgencyName(ListingDetailViewActivity.this);
			}
			// Kept in a field because the SMS dialogs and the WhatsApp option reuse it after this
			// method returns.
			publicMessageWhatsApp = finalSmsText;

			imageViewSms.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					generateSmsDialog(agentName, agentNumber, publicMessageWhatsApp).show();

					// The warning dialog opens right after the SMS dialog, so it appears on top of
					// it.
					Dialog alertDialog = UIUtil
							.getAlertDialog(ListingDetailViewActivity.this, "Warning", getString(R.string.searchAgentSendSMSWarning));
					alertDialog.setCancelable(true);
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.show();
				}
			});
			textViewMessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					generateSmsDialog(agentName, agentNumber, publicMessageWhatsApp).show();
				}
			});

			String remarks = listingPo.getRemarks();

			// Commercial listings get a facilities section built from raw values plus labels from
			// parallel resource arrays. Residential listings hide that section and the special
			// features section.
			if (isCommercial) {
				textViewFacilitiesAndAmenitiesIndicator.setText("+");

				String[] electricitySupplyValue = getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupply);
				String[] electricitySupplyKey = getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupplyKey);
				List<String> electricitySupplyKeyList = Arrays.asList(electricitySupplyKey);

				// Each unit, phase, capacity and aircon label is found through the index of the
				// listing's key in the matching key array.
				String electricalSupplyUnit_P = electricitySupplyValue[StringUtil
						.getIndexFromList(electricitySupplyKeyList, listingPo.electricalSupplyUnit)];

				String[] electricalSupplyPhaseValue = getResources().getStringArray(R.array.srxPostCommercialListing_electricityPhase);
				String[] electricalSupplyPhaseKey = getResources().getStringArray(R.array.srxPostCommercialListing_electricityPhaseKey);
				List<String> electricalSupplyPhaseKeyList = Arrays.asList(electricalSupplyPhaseKey);

				String electricalSupplyPhase_P = electricalSupplyPhaseValue[StringUtil
						.getIndexFromList(electricalSupplyPhaseKeyList, listingPo.electricalSupplyPhase)];

				String[] maxCapacityValue = getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacity);
				String[] maxCapacityKey = getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacityKey);
				List<String> maxCapacityKeyList = Arrays.asList(maxCapacityKey);

				String cargoLiftCapacityUnit = maxCapacityValue[StringUtil.getIndexFromList(maxCapacityKeyList, listingPo.cargoLiftCapacityUnit)];

				String[] airConValue = getResources().getStringArray(R.array.srxPostCommercialListing_airCon);
				String[] airConKey = getResources().getStringArray(R.array.srxPostCommercialListing_airConKey);
				List<String> airConKeyList = Arrays.asList(airConKey);

				String airConValues = airConValue[StringUtil.getIndexFromList(airConKeyList, listingPo.airconType)];
				viewGroupFacilitiesAndAmenitiesContainer.setVisibility(View.GONE);
				// Clears rows from any earlier render before a new one is built.
				viewGroupFacilitiesAndAmenitiesContainer.removeAllViews();
				// Stays true while no facility row is shown; the bar is then hidden
				boolean isFaciltyAndAmenitityGreaterThanC = true;
				// Runs once and builds a single row. Inside it, each attribute line is shown only
				// when its value is non-empty and not "0" or "N.A.".
				for (int i = 0; i < 1; i++) {
					View child = View.inflate(this, R.layout.commercial_listing_detail_view_row_facilities, null);
					if (!StringUtil.isNullOrEmpty(listingPo.electricalSupplyUnit) && !listingPo.electricalSupplyUnit.equals("0")) {
						child.findViewById(R.id.electricitySupplyLayout).setVisibility(View.VISIBLE);

						TextView textView_electricitySupply = (TextView) child.findViewById(R.id.textView_electricitySupply);
						textView_electricitySupply.setText(listingPo.electricalSupplyUnit + " " + electricalSupplyUnit_P);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.electricitySupplyLayout).setVisibility(View.GONE);
						// The electricity supply check comes first, so resetting the flag here
						// cannot undo a later line.
						isFaciltyAndAmenitityGreaterThanC = true;
					}

					if (!StringUtil.isNullOrEmpty(electricalSupplyPhase_P) && !electricalSupplyPhase_P.equals("N.A.")) {
						child.findViewById(R.id.electricityPhaseLayout).setVisibility(View.VISIBLE);

						TextView textView_electricityPhase = (TextView) child.findViewById(R.id.textView_electricityPhase);
						textView_electricityPhase.setText(electricalSupplyPhase_P);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.electricityPhaseLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.ceilingHeight) && !listingPo.ceilingHeight.equals("0")) {
						child.findViewById(R.id.cellingHeighLayout).setVisibility(View.VISIBLE);

						TextView textView_ceilingHeight = (TextView) child.findViewById(R.id.textView_ceilingHeight);
						textView_ceilingHeight.setText(listingPo.ceilingHeight);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.cellingHeighLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.floorLoading) && !listingPo.floorLoading.equals("0")) {
						child.findViewById(R.id.floorLayout).setVisibility(View.VISIBLE);
						TextView textView_floorLoading = (TextView) child.findViewById(R.id.textView_floorLoading);
						textView_floorLoading.setText(listingPo.floorLoading);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.floorLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.numParkingLot) && !listingPo.numParkingLot.equals("0")) {
						child.findViewById(R.id.parkingLotLayout).setVisibility(View.VISIBLE);
						TextView textView_noOfParkingLots = (TextView) child.findViewById(R.id.textView_noOfParkingLots);
						textView_noOfParkingLots.setText(listingPo.numParkingLot);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.parkingLotLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.parkingFees) && !listingPo.parkingFees.equals("0")) {
						child.findViewById(R.id.parkingFeesLayout).setVisibility(View.VISIBLE);
						child.findViewById(R.id.parkingFeesDetail).setVisibility(View.VISIBLE);

						TextView textView_parkingFees = (TextView) child.findViewById(R.id.textView_parkingFees);
						textView_parkingFees.setText(listingPo.parkingFees);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.parkingFeesLayout).setVisibility(View.GONE);
						child.findViewById(R.id.parkingFeesDetail).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.numPassengerLifts) && !listingPo.numPassengerLifts.equals("0")) {
						child.findViewById(R.id.passengerLiftsLayout).setVisibility(View.VISIBLE);
						TextView textView_noOfPassengerLifts = (TextView) child.findViewById(R.id.textView_noOfPassengerLifts);
						textView_noOfPassengerLifts.setText(listingPo.numPassengerLifts);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.passengerLiftsLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.numCargoLifts) && !listingPo.numCargoLifts.equals("0")) {
						child.findViewById(R.id.cargoLiftsLayout).setVisibility(View.VISIBLE);
						TextView textView_noOfCargoLifts = (TextView) child.findViewById(R.id.textView_noOfCargoLifts);
						textView_noOfCargoLifts.setText(listingPo.numCargoLifts);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.cargoLiftsLayout).setVisibility(View.GONE);
					}

					if (!StringUtil.isNullOrEmpty(listingPo.cargoLiftCapacity) && !listingPo.cargoLiftCapacity.equals("0")) {
						child.findViewById(R.id.maxLiftCapicityLayout).setVisibility(View.VISIBLE);
						TextView textView_maxLiftCapacity = (TextView) child.findViewById(R.id.textView_maxLiftCapacity);
						textView_maxLiftCapacity.setText(listingPo.cargoLiftCapacity + " " + cargoLiftCapacityUnit);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.maxLiftCapicityLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(airConValues) && !airConValues.equals("N.A")) {
						child.findViewById(R.id.airconditioningLayout).setVisibility(View.VISIBLE);
						TextView textView_airConditioning = (TextView) child.findViewById(R.id.textView_airConditioning);
						textView_airConditioning.setText(airConValues);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.airconditioningLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.airconOperatingHours) && !listingPo.airconOperatingHours.equals("0")) {
						child.findViewById(R.id.airconditioningLabelLayout).setVisibility(View.VISIBLE);
						child.findViewById(R.id.airconditioningOperationHoursLayout).setVisibility(View.VISIBLE);
						TextView textView_airConditioningOperatingHours = (TextView) child.findViewById(R.id.textView_airConditioningOperatingHours);
						textView_airConditioningOperatingHours.setText(listingPo.airconOperatingHours);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.airconditioningLabelLayout).setVisibility(View.GONE);
						child.findViewById(R.id.airconditioningOperationHoursLayout).setVisibility(View.GONE);
					}

					// The row is added even when every line in it is hidden. The flag decides
					// whether its bar shows.
					viewGroupFacilitiesAndAmenitiesContainer.addView(child);
				}

				if (isFaciltyAndAmenitityGreaterThanC) {
					viewGroupFacilitiesAndAmenitiesBar.setVisibility(View.GONE);
				} else {
					viewGroupFacilitiesAndAmenitiesBar.setVisibility(View.VISIBLE);
					viewGroupFacilitiesAndAmenitiesBar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View p_v) {
							if (viewGroupFacilitiesAndAmenitiesContainer.getVisibility() == View.VISIBLE) {
								UIUtil.collapse(viewGroupFacilitiesAndAmenitiesContainer);
								textViewFacilitiesAndAmenitiesIndicator.setText("+");
							} else {
								UIUtil.expand(viewGroupFacilitiesAndAmenitiesContainer);
								textViewFacilitiesAndAmenitiesIndicator.setText("-");
							}
						}
					});
				}

				String[] specialFeatureValue = getResources().getStringArray(R.array.srxPostCommercialListing_specialFeaturesValue);
				String[] specialFeatureKey = getResources().getStringArray(R.array.srxPostCommercialListing_specialFeaturesKey);

				// Special Feature : Begin

				String[] specialFeatureList = new String[listingPo.getFeatures().length];
				String[] features = listingPo.getFeatures();

				// Maps each feature key to its label. A key missing from the key array leaves its
				// slot null, so its row is hidden below.
				for (int featureIndex = 0; featureIndex < features.length; featureIndex++) {
					String sf_p = features[featureIndex];
					for (int i = 0; i < specialFeatureKey.length; i++) {

						if (sf_p.equals(specialFeatureKey[i]))
						{
							specialFeatureList[featureIndex] = specialFeatureValue[i];
						}

					}

				}
				// The bar shows when the listing has any feature keys at all.
				if (specialFeatureList.length > 0) {
					viewGroupSpecialFeatureBar.setVisibility(View.VISIBLE);
				} else {
					viewGroupSpecialFeatureBar.setVisibility(View.GONE);
				}

				viewGroupSpecialFeatureBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View p_v) {
						if (viewGroupSpecialFeatureContainer.getVisibility() == View.VISIBLE) {
							UIUtil.collapse(viewGroupSpecialFeatureContainer);
							textViewSpecialFeatureIndicator.setText("+");
						} else {
							UIUtil.expand(viewGroupSpecialFeatureContainer);
							textViewSpecialFeatureIndicator.setText("-");
						}

					}
				});

				textViewSpecialFeatureIndicator.setText("+");

				viewGroupSpecialFeatureContainer.setVisibility(View.GONE);
				viewGroupSpecialFeatureContainer.removeAllViews();
				boolean hasSpecialFaeture = true;
				for (int i = 0; i < specialFeatureList.length; i++) {
					String specialFeature = specialFeatureList[i];

					View layoutSpecialFeature = View.inflate(this, R.layout.commercial_listing_special_feature_view, null);
					TextView textView_specialFeature = (TextView) layoutSpecialFeature.findViewById(R.id.textView_specialFeature);
					// A feature with no label still gets a row in the container, but the row is
					// hidden.
					if (StringUtil.isNullOrEmpty(specialFeature)) {
						layoutSpecialFeature.setVisibility(View.GONE);
					} else {
						layoutSpecialFeature.setVisibility(View.VISIBLE);
						textView_specialFeature.setText(specialFeature);
						hasSpecialFaeture = false;
					}

					viewGroupSpecialFeatureContainer.addView(layoutSpecialFeature);

					if (hasSpecialFaeture) {
						viewGroupSpecialFeatureBar.setVisibility(View.GONE);
					}
				}

			}

			else {
				viewGroupFacilitiesAndAmenitiesBar.setVisibility(View.GONE);
				viewGroupSpecialFeatureBar.setVisibility(View.GONE);
			}

			// The description bar shows only when there are remarks. The text starts collapsed
			// behind a "+" indicator.
			if (StringUtil.isNullOrEmpty(remarks)) {
				viewGroupDescriptionBar.setVisibility(View.GONE);
			} else {
				viewGroupDescriptionBar.setVisibility(View.VISIBLE);
			}
			viewGroupDescriptionBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (textViewDescription.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(textViewDescription);
						textViewDescriptionIndicator.setText("+");
					} else {
						UIUtil.expand(textViewDescription);
						textViewDescriptionIndicator.setText("-");
					}
				}
			});
			textViewDescriptionIndicator.setText("+");
			textViewDescription.setVisibility(View.GONE);
			textViewDescription.setText(remarks);

			String remarksAgent = listingPo.getRemarksAgent();
			// The message-to-agents section works the same way, based on the agent remarks.
			if (StringUtil.isNullOrEmpty(remarksAgent)) {
				viewGroupSpecialMessageToAgents.setVisibility(View.GONE);
				textViewSpecialMessageToAgentsIndicator.setText("+");
			} else {
				viewGroupSpecialMessageToAgents.setVisibility(View.VISIBLE);
			}
			textViewSpecialMessageToAgents.setVisibility(View.GONE);
			textViewSpecialMessageToAgents.setText(remarksAgent);
			viewGroupSpecialMessageToAgents.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (textViewSpecialMessageToAgents.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(textViewSpecialMessageToAgents);
						textViewSpecialMessageToAgentsIndicator.setText("+");
					} else {
						UIUtil.expand(textViewSpecialMessageToAgents);
						textViewSpecialMessageToAgentsIndicator.setText("-");
					}
				}
			});

			// Retitles the section when the listing carries an X-listing valuation.
			if (listingForDetail.xListingValueDisplayInd) {
				xValueTitle.setText("X-Valuation\u2122 Price");
			}
			// With an X-listing valuation, the bar toggles that valuation panel. Without one, it
			// expands the X-value widget container.
			viewGroupXTrendBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupXTrendContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupXTrendContainer);
						textViewXTrendIndicator.setText("+");
					} else {
						if (listingForDetail.xListingValueDisplayInd) {
							if (viewXvaluation.getVisibility() == View.VISIBLE) {
								viewXvaluation.setVisibility(View.GONE);
								textViewXTrendIndicator.setText("+");
							} else {
								viewXvaluation.setVisibility(View.VISIBLE);
								// The value is rounded to whole dollars and grouped, so "987654.4"
								// shows as "$987,654". The string must parse as a double.
								String xvaluation = formatter.format(Math.round(Double.parseDouble(listingForDetail.getxListingValue())));

								xValuationValue.setText(xvaluation);
								xValuationLastUpdate.setText(listingForDetail.xListingValueLastUpdate);
								textViewXTrendIndicator.setText("-");
							}
						} else {
							UIUtil.expand(viewGroupXTrendContainer);
							textViewXTrendIndicator.setText("-");
						}

					}
				}
			});

			if ("agentCvTransaction".equals(fromType)) {
				viewGroupXTrendBar.setVisibility(View.GONE);
			}
			textViewXTrendIndicator.setText("+");
			// The widget is created only once per activity, so repeated renders do not add a
			// second copy.
			if (xValueWidgetView == null) {
				String size = "0";
				String strMeasurement = listingPo.getBuilt();
				if (!StringUtil.isNullOrEmpty(strMeasurement)) {
					DecimalFormat format = new DecimalFormat("###");
					// Built area is converted from square feet to square metres and formatted
					// without decimals, which gives the integer that XValueWidget expects.
					size = format.format(StringUtil.sqftToSqm(Double.parseDouble(strMeasurement)));
				}
				String floorNoTemp = listingPo.getUnitFloor();

				// A floor or unit that is not a whole number, such as "B1", is sent as an empty
				// string.
				try {
					Integer.parseInt(floorNoTemp);
				} catch (Exception e) {
					floorNoTemp = "";
				}

				String unitNoTemp = listingPo.getUnitNumber();

				try {
					Integer.parseInt(unitNoTemp);
				} catch (Exception e) {
					unitNoTemp = "";
				}

				// Active own listings use the variant of getXValue that takes an extra trailing
				// false argument.
				if (fromType.equals("activeSrx")) {
					xValueWidgetView = XValueWidget.getXValue(this, listingPo.getPostalCode(), listingPo.getSubtype(), floorNoTemp, unitNoTemp,
							Integer.valueOf(size), listingPo.getType(), false, listingPo.getId(), listingPo.getListingType(), false);
				} else {
					xValueWidgetView = XValueWidget.getXValue(this, listingPo.getPostalCode(), listingPo.getSubtype(), floorNoTemp, unitNoTemp,
							Integer.valueOf(size), listingPo.getType(), false, listingPo.getId(), listingPo.getListingType());
				}
				viewGroupXTrendContainer.addView(xValueWidgetView);
			}
			// The widget container always starts collapsed.
			viewGroupXTrendContainer.setVisibility(View.GONE);
			String galleryTitle = listingPo.getPropertyType();
			if (!StringUtil.isNullOrEmpty(galleryTitle)) {
				// The quota section needs an HDB property type and eligibility data from the
				// server. Otherwise its bar is hidden.
				if (galleryTitle.contains("HDB") && jsonSPRQuotaArray != null) {
					String blockUnit = "";
					if (!StringUtil.isNullOrEmpty(listingPo.getBlock())) {
						blockUnit = blockUnit + listingPo.getBlock();
					}
					if (!StringUtil.isNullOrEmpty(listingPo.getAddress())) {
						blockUnit = blockUnit + " " + listingPo.getAddress();
					}
					// Expands or collapses the quota table and flips the indicator between "+" and
					// "-".
					viewGroupSPRQuotaBar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View p_v) {
							if (viewGroupSPRQuotaContainer.getVisibility() == View.VISIBLE) {
								UIUtil.collapse(viewGroupSPRQuotaContainer);
								viewGroupSPRQuotaIndicator.setText("+");
							} else {
								UIUtil.expand(viewGroupSPRQuotaContainer);
								viewGroupSPRQuotaIndicator.setText("-");
							}
						}
					});

					spinnerEthnic.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							int citizenshippos = spinnerCitizenship.getSelectedItemPosition();
							// Joins the ethnic and citizenship positions into a key, so ethnic 2
							// with citizenship 1 gives "21". A "0" in the key means a spinner is
							// still on its first entry, and the table is not rebuilt.
							String comboId = String.valueOf(arg2) + String.valueOf(citizenshippos);

							if (!comboId.contains("0")) {
								generateSPRQuotaTableView(comboId, false, "");
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							// Spinner is
							// empty
						}
					});
					spinnerCitizenship.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							int ethnicpos = spinnerEthnic.getSelectedItemPosition();
							String comboId = String.valueOf(ethnicpos) + String.valueOf(arg2);
							if (!comboId.contains("0")) {
								generateSPRQuotaTableView(comboId, false, "");
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							// Spinner is
							// empty
						}
					});

					String ownerRaceType = listingPo.hdbOwnerRaceType;
					String ownerCitizenshipType = listingPo.hdbOwnerCitizenshipType;

					// When the seller's race or citizenship is unknown, both spinners are preset
					// to position 1 and the table is built for key "12".
					if (StringUtil.isNullOrEmpty(ownerRaceType) || StringUtil.isNullOrEmpty(ownerCitizenshipType)) {
						spinnerCitizenship.setSelection(1);
						spinnerEthnic.setSelection(1);
						setSellerDetail("", "", blockUnit);

						generateSPRQuotaTableView("12", false, blockUnit);
					} else {
						String comboId = ownerRaceType + ownerCitizenshipType;
						int id = Integer.parseInt(comboId);
						// A known seller is used only when the joined code lies strictly between
						// 11 and 33. For example, race "1" with citizenship "2" gives 12, which
						// passes, and "3" with "3" gives 33, which falls back to the spinners.
						if (id > 11 && id < 33) {
							setSellerDetail(ownerRaceType, ownerCitizenshipType, blockUnit);
							generateSPRQuotaTableView(comboId, true, blockUnit);

						} else {
							setSellerDetail("", "", blockUnit);
							spinnerCitizenship.setSelection(1);
							spinnerEthnic.setSelection(1);
							generateSPRQuotaTableView("12", false, blockUnit);

						}
					}
				} else {
					viewGroupSPRQuotaBar.setVisibility(View.GONE);
				}
			} else {
				viewGroupSPRQuotaBar.setVisibility(View.GONE);
			}
			viewGroupOtherInfraBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupOtherInfraContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupOtherInfraContainer);
						textViewOtherInfraIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupOtherInfraContainer);
						textViewOtherInfraIndicator.setText("-");
					}
				}
			});
			textViewOtherInfraIndicator.setText("+");
			viewGroupOtherInfraContainer.setVisibility(View.GONE);

			// The developer bar shows only when the server sends a developer name.
			String developer = jsonDetail.getString("developer");

			if (StringUtil.isNullOrEmpty(developer)) {
				viewGroupDeveloperBar.setVisibility(View.GONE);
			} else {
				viewGroupDeveloperBar.setVisibility(View.VISIBLE);
			}
			viewGroupDeveloperBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (textViewDeveloper.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(textViewDeveloper);
						textViewDeveloperIndicator.setText("+");
					} else {
						UIUtil.expand(textViewDeveloper);
						textViewDeveloperIndicator.setText("-");
					}
				}
			});
			textViewDeveloperIndicator.setText("+");
			textViewDeveloper.setVisibility(View.GONE);
			textViewDeveloper.setText(developer);

			List<String> facilities = new ArrayList<String>();
			// Facilities with an empty name are skipped. They are listed by name only, with the
			// distance line hidden.
			JSONArray jsonFacilities = jsonDetail.getJSONArray("facilities");
			if (jsonFacilities != null && jsonFacilities.length() != 0) {
				for (int i = 0; i < jsonFacilities.length(); i++) {
					JSONObject jsonItem = jsonFacilities.getJSONObject(i);
					if (jsonItem != null) {
						String name = jsonItem.getString("name");
						if (!StringUtil.isNullOrEmpty(name)) {
							facilities.add(name);
						}
					}
				}
			}
			if (facilities.size() == 0) {
				viewGroupFacilitiesBar.setVisibility(View.GONE);
			} else {
				viewGroupFacilitiesBar.setVisibility(View.VISIBLE);
			}
			viewGroupFacilitiesBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupFacilitiesContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupFacilitiesContainer);
						textViewFacilitiesIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupFacilitiesContainer);
						textViewFacilitiesIndicator.setText("-");
					}
				}
			});
			textViewFacilitiesIndicator.setText("+");
			viewGroupFacilitiesContainer.setVisibility(View.GONE);
			viewGroupFacilitiesContainer.removeAllViews();
			if (facilities.size() != 0) {
				for (String facility : facilities) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(facility);
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setVisibility(View.GONE);
					viewGroupFacilitiesContainer.addView(child);
				}
			}

			List<AmenitiesPO> mrts = new ArrayList<AmenitiesPO>();
			List<AmenitiesPO> busStops = new ArrayList<AmenitiesPO>();
			List<AmenitiesPO> schools = new ArrayList<AmenitiesPO>();
			List<AmenitiesPO> groceries = new ArrayList<AmenitiesPO>();
			List<AmenitiesPO> malls = new ArrayList<AmenitiesPO>();
			// Sorts amenity groups into five lists by substring of the category. The first match
			// wins, in the order Trains, Schools, Groceries, Bus Stops, Malls. Other categories,
			// and empty groups, are dropped.
			JSONArray jsonPrimaryAmenitiesGroups = jsonDetail.getJSONArray("primaryAmenitiesGroups");
			if (jsonPrimaryAmenitiesGroups != null && jsonPrimaryAmenitiesGroups.length() != 0) {
				for (int i = 0; i < jsonPrimaryAmenitiesGroups.length(); i++) {
					JSONObject jsonItem = jsonPrimaryAmenitiesGroups.getJSONObject(i);
					if (jsonItem != null) {
						String category = jsonItem.getString("category");
						List<AmenitiesPO> amenities = new Gson()
								.fromJson(jsonItem.getString("amenities"), new TypeToken<List<AmenitiesPO>>() {
								}.getType());
						if (!StringUtil.isNullOrEmpty(category) && amenities != null && amenities.size() != 0) {
							if (category.contains("Trains")) {
								mrts.addAll(amenities);
							} else if (category.contains("Schools")) {
								schools.addAll(amenities);
							} else if (category.contains("Groceries")) {
								groceries.addAll(amenities);
							} else if (category.contains("Bus Stops")) {
								busStops.addAll(amenities);
							} else if (category.contains("Malls")) {
								malls.addAll(amenities);
							}
						}
					}
				}
			}

			// Each amenity section shows its bar only when its list has entries. It starts
			// collapsed and rebuilds its rows on every render.
			if (mrts.size() == 0) {
				viewGroupMrtBar.setVisibility(View.GONE);
			} else {
				viewGroupMrtBar.setVisibility(View.VISIBLE);
			}
			viewGroupMrtBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupMrtContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupMrtContainer);
						textViewMrtIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupMrtContainer);
						textViewMrtIndicator.setText("-");
					}
				}
			});
			textViewMrtIndicator.setText("+");
			viewGroupMrtContainer.setVisibility(View.GONE);
			viewGroupMrtContainer.removeAllViews();
			if (mrts.size() != 0) {
				for (AmenitiesPO amenities : mrts) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(amenities.getName());
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setText(amenities.getDistance());
					viewGroupMrtContainer.addView(child);
				}
			}

			if (busStops.size() == 0) {
				viewGroupBusStopBar.setVisibility(View.GONE);
			} else {
				viewGroupBusStopBar.setVisibility(View.VISIBLE);
			}
			viewGroupBusStopBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupBusStopContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupBusStopContainer);
						textViewBusStopIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupBusStopContainer);
						textViewBusStopIndicator.setText("-");
					}
				}
			});
			textViewBusStopIndicator.setText("+");
			viewGroupBusStopContainer.setVisibility(View.GONE);
			viewGroupBusStopContainer.removeAllViews();
			if (busStops.size() != 0) {
				for (AmenitiesPO amenities : busStops) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(amenities.getName());
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setText(amenities.getDistance());
					viewGroupBusStopContainer.addView(child);
				}
			}

			if (schools.size() == 0) {
				viewGroupSchoolsBar.setVisibility(View.GONE);
			} else {
				viewGroupSchoolsBar.setVisibility(View.VISIBLE);
			}
			viewGroupSchoolsBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupSchoolsContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupSchoolsContainer);
						textViewSchoolsIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupSchoolsContainer);
						textViewSchoolsIndicator.setText("-");
					}
				}
			});
			textViewSchoolsIndicator.setText("+");
			viewGroupSchoolsContainer.setVisibility(View.GONE);
			viewGroupSchoolsContainer.removeAllViews();
			if (schools.size() != 0) {
				for (AmenitiesPO amenities : schools) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(amenities.getName());
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setText(amenities.getDistance());
					viewGroupSchoolsContainer.addView(child);
				}
			}
			if (groceries.size() == 0) {
				viewGroupGroceriesBar.setVisibility(View.GONE);
			} else {
				viewGroupGroceriesBar.setVisibility(View.VISIBLE);
			}
			viewGroupGroceriesBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupGroceriesContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupGroceriesContainer);
						textViewGroceriesIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupGroceriesContainer);
						textViewGroceriesIndicator.setText("-");
					}
				}
			});
			textViewGroceriesIndicator.setText("+");
			viewGroupGroceriesContainer.setVisibility(View.GONE);
			viewGroupGroceriesContainer.removeAllViews();
			if (groceries.size() != 0) {
				for (AmenitiesPO amenities : groceries) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(amenities.getName());
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setText(amenities.getDistance());
					viewGroupGroceriesContainer.addView(child);
				}
			}

			if (malls.size() == 0) {
				viewGroupMallsBar.setVisibility(View.GONE);
			} else {
				viewGroupMallsBar.setVisibility(View.VISIBLE);
			}
			viewGroupMallsBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupMallsContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupMallsContainer);
						textViewMallsIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupMallsContainer);
						textViewMallsIndicator.setText("-");
					}
				}
			});
			textViewMallsIndicator.setText("+");
			viewGroupMallsContainer.setVisibility(View.GONE);
			viewGroupMallsContainer.removeAllViews();
			if (malls.size() != 0) {
				for (AmenitiesPO amenities : malls) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(amenities.getName());
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setText(amenities.getDistance());
					viewGroupMallsContainer.addView(child);
				}
			}

			// The listing's latitude and longitude must be numeric strings. A parse failure ends
			// the whole render here.
			final double lat = Double.parseDouble(listingPo.getLatitude());
			final double lng = Double.parseDouble(listingPo.getLongitude());
			final double fuzzLat = fuzzyLatitude;
			final double fuzzLong = fuzzyLongitude;

			// The map is set up only once. Later renders keep the marker and camera from the first
			// render.
			if (googleMap == null) {
				MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map);
				final String mapTitle = project;
				// For landed types (Semi-Detached, Terrace, Detached) the marker goes at the fuzzy
				// coordinates. Every other type uses the exact ones. Both use zoom level 15.
				mapFragment.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						try {
							ListingDetailViewActivity.this.googleMap = googleMap;
							if (ListingDetailViewActivity.this.googleMap != null) {
								String propertyType = listingPo.getPropertyType();

								// Landed properties are shown at their fuzzy location
								if (propertyType.equals("Semi-Detached") || propertyType.equals("Terrace")
										|| propertyType.equals("Detached")) {
									LatLng latLng = new LatLng(fuzzLat, fuzzLong);
									ListingDetailViewActivity.this.googleMap
											.addMarker(new MarkerOptions().position(latLng).title(mapTitle));
									ListingDetailViewActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
								} else {
									LatLng latLng = new LatLng(lat, lng);
									ListingDetailViewActivity.this.googleMap
											.addMarker(new MarkerOptions().position(latLng).title(mapTitle));
									ListingDetailViewActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			// The map cover opens the full map. Landed types send the fuzzy postal code when there
			// is one, and otherwise the fuzzy coordinates. Other types send the real postal code.
			viewMapCover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ListingDetailViewActivity.this, GoogleMapActivity.class);

					String propertyType = listingPo.getPropertyType();

					if (propertyType.equals("Semi-Detached") || propertyType.equals("Terrace")
							|| propertyType.equals("Detached")) {
						if (StringUtil.isNullOrEmpty(listingPo.getFuzzyPostalCode())) {
							intent.putExtra("fuzzyLatitude", fuzzyLatitude);
							intent.putExtra("fuzzLong", fuzzLong);
						} else {
							intent.putExtra("postalCode", listingPo.getFuzzyPostalCode());
						}

					} else {
						intent.putExtra("postalCode", listingPo.getPostalCode());
					}
					intent.putExtra("projectName", listingPo.getName());
					startActivity(intent);
				}
			});

			if (!StringUtil.isNullOrEmpty(listingPo.getPcCode())) {
				viewGroupClassifiedsContainer.setVisibility(View.VISIBLE);
				textViewPcCode.setText(listingPo.getPcCode());
				if (!StringUtil.isNullOrEmpty(listingPo.getPcCodePublishing())) {
					Date date = DateUtil.convert(listingPo.getPcCodePublishing(), "yyyy-MM-dd");
					Date now = new Date();
					// Whole days between the publishing date and now, rounded down. A gap of 29.9
					// days counts as 29 and still shows the date, formatted as "dd MMM (EEE)".
					long diff = now.getTime() - date.getTime();
					long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
					if (days < 30) {
						textViewPcCodePublishing.setVisibility(View.VISIBLE);
						textViewPcCodePublishing.setText(DateUtil.convert(date, "dd MMM (EEE)"));
					} else {
						textViewPcCodePublishing.setVisibility(View.GONE);
					}
				}
			} else {
				viewGroupClassifiedsContainer.setVisibility(View.GONE);
			}

			// Agent CV views show no actions. Search results get the button layout, and all other
			// sources get the action bar built from fromType.
			if ("agentCvListing".equals(fromType) || "agentCvTransaction".equals(fromType)) {
				actionBar.setVisibility(View.GONE);
				listingDetailActionLayout.setVisibility(View.GONE);
			}
			else if(fromType.equals("SearchResultListingDetailsAdapter")) {
				actionBar.setVisibility(View.GONE);
				generateActionLayoutForListingDetail();
			}
			else {
				actionBar.setVisibility(View.VISIBLE);
				actionBar.setActionItems(generateActionBarItems());
				actionBar.drawActionBar();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Request code for the CALL_PHONE permission. REQUEST_CALL has the same value, so
	 * onRequestPermissionsResult handles both requests in one case.
	 */
	public static final int PERMISSIONS_REQUEST_CALL_PHONE = 15000;
	/**
	 * Builds the action bar items for the current fromType. Active listings get edit, repost and
	 * take off. Taken-off and expired listings get edit, repost and delete. Transactions and other
	 * sources get none, and search results get the call and messaging set. The listing is parsed
	 * again from the cached JSON, so the handlers act on the server copy.
	 */
	private List<ActionItem> generateActionBarItems() {
		final List<ActionItem> actionBarItems = new ArrayList<ActionItem>();
		try {

			final JSONObject listingDetailPO = jsonListingSource.getJSONObject("listingDetailPO");
			final ListingPO listing = new Gson().fromJson(listingDetailPO.getString("listingPO"), ListingPO.class);

			if (fromType.equals("activeSrx")) {
				actionBarItems.add(new ActionItem(R.drawable.listing_edit, getString(R.string.edit), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Offers options 0, 1 and 3, which onOptionClicked handles as price
						// change, media edit and full edit.
						EditListingDialog e = new EditListingDialog(ListingDetailViewActivity.this, Arrays.asList(new Integer[]{0, 1, 3}), ListingDetailViewActivity.this);
						e.setShowExplanation(true).show();

					}
				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_repost, getString(R.string.repost), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ListingDetailViewActivity.this.clickRepost(listing);
					}
				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_takeoff, getString(R.string.takeOff), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taking a listing off asks for confirmation first. Cancel does nothing.
						new AlertDialog.Builder(ListingDetailViewActivity.this, R.style.AlertDialogTheme).setMessage(R.string.listingDetailView_takeOffWarning).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.takeOff, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								final JSONArray jsonIds = new JSONArray();
								// The id must be an integer string. It is sent as a one-element
								// JSON array, such as [12345], to the multi-listing take-off
								// action.
								jsonIds.put(Integer.parseInt(listing.getId()));
								Map<String, String> params = new HashMap<String, String>();
								params.put("action", "takeOffMultipleListings");
								params.put("listingIds", jsonIds.toString());
								new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

									@Override
									public void handleResponse(JSONObject jsonSource) {
										// Marks the result as changed before the dialog shows, so
										// leaving by any route reports the update.
										refresh = true;
										Intent intent = new Intent();
										intent.putExtra("isUpdated", refresh);
										ListingDetailViewActivity.this.setResult(Activity.RESULT_OK, intent);
										UIUtil.getAlertDialogAndClose(ListingDetailViewActivity.this,
												getString(R.string.app_name), "Take Off Successfully!").show();
									}
								}).setCloseWhenError(false).execute();
							}
						}).create().show();
					}
				}));

			} else if (fromType.equals("takenOffSrx")) {
				actionBarItems.add(new ActionItem(R.drawable.listing_edit, getString(R.string.edit), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						EditListingDialog e = new EditListingDialog(ListingDetailViewActivity.this, Arrays.asList(new Integer[]{0, 1, 3}), ListingDetailViewActivity.this);
						e.setShowExplanation(true).show();

					}
				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_repost, getString(R.string.repost), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ListingDetailViewActivity.this.clickRepost(listing);
					}
				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_delete, getString(R.string.delete), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteListing(listing);
					}
				}));

			} else if (fromType.equals("expiredSrx")) {

				actionBarItems.add(new ActionItem(R.drawable.listing_edit, getString(R.string.edit), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						EditListingDialog e = new EditListingDialog(ListingDetailViewActivity.this, Arrays.asList(new Integer[]{0, 1, 3}), ListingDetailViewActivity.this);
						e.setShowExplanation(true).show();

					}
				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_repost, getString(R.string.repost), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ListingDetailViewActivity.this.clickRepost(listing);

					}

				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_delete, getString(R.string.delete), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteListing(listing);
					}
				}));
			} else if (fromType.equals("transactionSrx")) {
			} else if (!fromType.equals("SearchResultListingDetailsAdapter")) {
			} else {
				// Search results use their own call, SMS and SSM items.
				return generateActionBarItemsFromSearchListings();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actionBarItems;
	}

    /**
     * Writes the seller sentence when both codes match entries in the key arrays, ignoring case
     * and spaces. The buyer sentence, which names the address, is always written.
     */
    public void setSellerDetail(String sellerEthnic, String sellerCitizenship, String address) {

        String ethnic_Entire[] = ListingDetailViewActivity.this.getResources().getStringArray(R.array.ethnickey);
        String ethnic_Str[] = ListingDetailViewActivity.this.getResources().getStringArray(R.array.ethnic);

        String cittizenArray[] = ListingDetailViewActivity.this.getResources().getStringArray(R.array.citizenshipKeys2);
        String cittizen_Str[] = ListingDetailViewActivity.this.getResources().getStringArray(R.array.citizenship2);

        textViewSeller.setVisibility(View.VISIBLE);
        if (!StringUtil.isNullOrEmpty(sellerEthnic) && !StringUtil.isNullOrEmpty(sellerCitizenship)) {

            String ethin = "";
            String citizen_ship = "";

            // Index 0 of each key array is skipped, so it never matches a seller code.
            for (int j = 1; j < ethnic_Entire.length; j++) {
                if (ethnic_Entire[j].equalsIgnoreCase(sellerEthnic.trim())) {
                    ethin = ethnic_Str[j];
                }
            }

            for (int j = 1; j < cittizenArray.length; j++) {
                if (cittizenArray[j].equalsIgnoreCase(sellerCitizenship.trim())) {
                    citizen_ship = citizen_ship + " " + cittizen_Str[j];
                }
            }

            if (!StringUtil.isNullOrEmpty(ethin + citizen_ship)) {
                // The ethnic label and citizenship label are joined and shown in bold colour as
                // HTML.
                ethin = "The seller is - <b><font color='#173862'>" + ethin + citizen_ship + "</font></b>";
                Spanned sp = Html.fromHtml(ethin);
                textViewSeller.setText(sp);
            }
        }
        // This use for buyer
        String str = "Based on the HDB Ethnic Integration Policy and SPR Quota for <b><font color='#173862'>"
                + address + "</font></b>,  these are the set of buyers who are eligible to purchase this HDB unit.";
        Spanned sp = Html.fromHtml(str);
        textViewBuyerSellerAddress.setText(sp);
    }

    /**
     * Rebuilds the eligibility table. The first argument is a joined ethnic-and-citizenship key
     * such as "12". The server's quota array is read as a grid indexed like the key and name
     * resource arrays.
     */
    private void generateSPRQuotaTableView(String ethnic, Boolean isG, String citizenship_str) {

		String ethinKeys[] = this.getResources().getStringArray(R.array.ethnic_plus_citizenship_key);
		String ethinNames[] = this.getResources().getStringArray(R.array.ethnic_plus_citizenship_value);
		// A known seller hides both spinners. Choosing a combination by hand shows them and hides
		// the seller sentence.
		if (isG) {
			textViewEthnic.setVisibility(View.GONE);
			spinnerEthnic.setVisibility(View.GONE);
			textViewCitizen.setVisibility(View.GONE);
			spinnerCitizenship.setVisibility(View.GONE);
		} else {

			textViewSeller.setVisibility(View.GONE);
			textViewEthnic.setVisibility(View.VISIBLE);
			spinnerEthnic.setVisibility(View.VISIBLE);
			textViewCitizen.setVisibility(View.VISIBLE);
			spinnerCitizenship.setVisibility(View.VISIBLE);

		}
		try {
			if (jsonSPRQuotaArray != null) {

				// Clears the previous table before the header row is added again.
				tableViewEthnicSPRQuota.removeAllViewsInLayout();
				TableRow tableRowayout = new TableRow(getApplicationContext());
				TextView textViewHead1 = new TextView(getApplicationContext());
				textViewHead1.setText("Seller");
                // The header reads "Buyer" for a known seller and "Seller" for a hand-picked
                // combination.
                if (isG) {
                    textViewHead1.setText("Buyer");
                } else {
                    textViewHead1.setText("Seller");
                }
                textViewHead1.setBackgroundColor(this.getResources().getColor(R.color.darkblue));
				textViewHead1.setTextColor(this.getResources().getColor(R.color.white));
				textViewHead1.setPadding(5, 5, 5, 5);
				TextView textViewHead2 = new TextView(getApplicationContext());
				textViewHead2.setText("Eligible");
				textViewHead2.setBackgroundColor(this.getResources().getColor(R.color.darkblue));
				textViewHead2.setTextColor(this.getResources().getColor(R.color.white));
				textViewHead2.setPadding(5, 5, 5, 5);
				tableRowayout.addView(textViewHead1);
				tableRowayout.addView(textViewHead2);
				tableViewEthnicSPRQuota.addView(tableRowayout);
				// Known seller: takes the grid row whose key matches and lists every column's
				// label, with a tick where the value is "1" and a cross otherwise.
				if (isG) {
					for (int i = 0; i < ethinKeys.length; i++) {
						if (ethinKeys[i].equalsIgnoreCase(ethnic)) {
							JSONArray jsonRow = jsonSPRQuotaArray.getJSONArray(i);
							for (int j = 0; j < jsonRow.length(); j++) {
								String val = jsonRow.getString(j);
								String ethinKey = ethinKeys[j];
								String ethinValue = ethinNames[j];
								TableRow tableRow = new TableRow(getApplicationContext());
								TextView textView = new TextView(getApplicationContext());
								textView.setText(ethinValue);
								textView.setTextColor(this.getResources().getColor(R.color.black));
								ImageView imageView = new ImageView(getApplicationContext());
								if (val.equals("1")) {
									imageView.setImageResource(R.drawable.correct_mark);
								} else {
									imageView.setImageResource(R.drawable.red_cross);
								}
								tableRow.addView(textView);
								tableRow.addView(imageView);
								tableViewEthnicSPRQuota.addView(tableRow);
							}
						}
					}
				} else {
					// Hand-picked combination: for each row, finds the column whose key matches,
					// adds that row's label with its tick or cross, and moves on to the next row.
					for (int j = 0; j < jsonSPRQuotaArray.length(); j++) {
						JSONArray jsonRow = jsonSPRQuotaArray.getJSONArray(j);
						String ethinValue = ethinNames[j];
						for (int i = 0; i < jsonRow.length(); i++) {
							String val = jsonRow.getString(i);
							String ethinKey = ethinKeys[i];
							String ethinName = ethinNames[i];

							if (ethnic.equals(ethinKey)) {
								TableRow tableRow = new TableRow(getApplicationContext());
								TextView textView = new TextView(getApplicationContext());
								textView.setText(ethinValue);
								textView.setTextColor(this.getResources().getColor(R.color.black));
								ImageView imageView = new ImageView(getApplicationContext());
								if (val.equals("1")) {
									imageView.setImageResource(R.drawable.correct_mark);
								} else {
									imageView.setImageResource(R.drawable.red_cross);
								}
								tableRow.addView(textView);
								tableRow.addView(imageView);
								tableViewEthnicSPRQuota.addView(tableRow);
								break;
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Confirmation dialog for calling the agent. Below API 23 it dials at once. From 23 on it
     * dials only when CALL_PHONE is already granted, and otherwise asks for the permission without
     * dialing.
     */
    private Dialog generateCallDialog(final String agentName, final String agentNumber) {
        return new AlertDialog.Builder(this, R.style.AlertDialogTheme).setTitle(R.string.call).setMessage(agentName + "  " + agentNumber).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Call for the marshmallow and above devices
                if (Build.VERSION.SDK_INT < 23) {
                    dialAgent(agentNumber);
                } else if (ListingDetailViewActivity.this.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ListingDetailViewActivity.this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    dialAgent(agentNumber);
                }
            }
        }).setNegativeButton(R.string.no, null).create();
    }
    /**
     * ACTION_CALL places the call directly, so it needs the CALL_PHONE permission on API 23 and
     * above.
     */
    private void dialAgent(String number) {
        startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + number)));
    }

    /**
     * Confirmation dialog for messaging the agent. Yes opens a list of SMS choices prefilled with
     * the given number and text.
     */
    private Dialog generateSmsDialog(final String agentName, final String agentNumber, final String finalSMSBody) {
        return new AlertDialog.Builder(this, R.style.AlertDialogTheme).setTitle(R.string.sms).setMessage(agentName + "  " + agentNumber).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SimpleRowsDialog(ListingDetailViewActivity.this, null, new SmsChoiceAdapter(ListingDetailViewActivity.this, agentNumber, finalSMSBody)).show();
            }
        }).setNegativeButton(R.string.no, null).create();
    }

    /**
     * Handles the option chosen in EditListingDialog, using a listing parsed again from the cached
     * JSON: 0 changes the price, 1 edits media, 3 edits the whole listing and 4 posts it. Any
     * failure is only printed.
     */
    @Override
    public void onOptionClicked(int optionSelected) {
        try {
            final JSONObject listingDetailPO = jsonListingSource.getJSONObject("listingDetailPO");
            final ListingPO listing = new Gson().fromJson(listingDetailPO.getString("listingPO"), ListingPO.class);

            if (optionSelected == 0) {
                String prevPrice = listing.getAskingPrice();
                // Prefills the dialog with the current price as a whole number. With no price, the
                // field starts empty.
                new ChangeListingPriceDialog(ListingDetailViewActivity.this, StringUtil.isNullOrEmpty(prevPrice) ? null : String.valueOf(StringUtil.parseSimpleMoneyString(prevPrice).intValue()), new ChangeListingPriceDialog.OnOptionClickListener() {

                    @Override
                    public void onUpdateClicked(String price, final Dialog chgPrcDialog) {
                        if (StringUtil.isNullOrEmpty(price)) {
                            UIUtil.getAlertDialogWithoutTitle(ListingDetailViewActivity.this, ListingDetailViewActivity.this.getString(R.string.changeListingPrice_pleaseKeyInThePrice)).show();
                        } else {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("action", "createUpdateALMSListing");
                            params.put("encryptedId", encryptedId);
                            params.put("listedPrice", price);
                            // Only active listings have the price change finalised at once.
                            if ("activeSrx".equals(fromType)) {
                                params.put("finaliseChanges", "true");
                            }
                            new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                                @Override
                                public void handleResponse(final JSONObject jsonSource) throws Exception {
                                    chgPrcDialog.dismiss();
                                    refresh = true;
                                    // Clearing the cache makes refreshViews fetch the new price
                                    // from the server.
                                    jsonListingSource = null;
                                    refreshViews();
                                }
                            }).setCloseWhenError(false).execute();
                        }
                    }
                }).show();
            } else if (optionSelected == 1) {
                // The media edit screen is started without waiting for a result.
                Intent intent = new Intent(this, SrxCirclesPostEditListingActivity.class);
                intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                intent.putExtra("id", listing.getId());
                intent.putExtra("listingPO", listing);
                intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                this.startActivity(intent);
                // Drops the listing photo, keyed by its full URL, from this activity's memory
                // cache.
                memoryCache.remove(PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
            } else if (optionSelected == 3) {
                // The full edit is started for a result with request code 3. onActivityResult
                // reads its result codes.
                Intent intent = new Intent(this, SrxCirclesPostEditListingActivity.class);
                intent.putExtra("postCircleListingFromType", "update");
                intent.putExtra("id", listing.getId());
                intent.putExtra("showXValue", StringUtil.isNullOrEmpty(ListingDetailViewActivity.this.showXValue) ? listing.getxValueDisplayInd() : showXValue);
                intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                intent.putExtra("listingPO", listing);
                if (listing.getVideoPOs().size() > 0) {
                    intent.putExtra("videos", listing.getVideoPOs().get(0));
                }
                this.startActivityForResult(intent, 3);
                memoryCache.remove(PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
            } else if (optionSelected == 4) {
                // Posts the listing and finalises it. On success the screen closes with isUpdated
                // set.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "createUpdateALMSListing");
                params.put("encryptedId", encryptedId);
                params.put("post", "true");
                params.put("finaliseChanges", "true");
                new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(final JSONObject jsonSource) throws Exception {
                        refresh = true;
                        Intent intent = new Intent();
                        intent.putExtra("isUpdated", refresh);
                        ListingDetailViewActivity.this.setResult(RESULT_OK, intent);
                        ListingDetailViewActivity.this.finish();
                    }
                }).setCloseWhenError(false).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Handles both call permission requests, since they share request code 15000. Granting the
	 * permission does not dial here, so the user has to tap call again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_CALL_PHONE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					int grant =grantResults[0];

				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Any child screen that reports isUpdated true triggers a reload. Request codes 1 and 3 then
	 * decide whether this screen closes as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.hasExtra("isUpdated") && data.hasExtra("isUpdated")) {
			Boolean isUpdate = data.getBooleanExtra("isUpdated", false);
			this.refresh = isUpdate;
			if (this.refresh) {
				this.refreshViews();
			}
		}
		// Request code 1 always closes this screen and passes the refresh flag up.
		if (requestCode == 1) {
			Intent intent = new Intent();
			intent.putExtra("isUpdated", this.refresh);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
		// Result of editing the listing details
		if (requestCode == 3) {
			// Result code 3 from the full edit passes the new encrypted id up with the same code,
			// then closes.
			if (resultCode == 3) {
				String encrypytedId = data.getStringExtra("encryptedId");
				Intent intent = new Intent();
				intent.putExtra("encryptedId", encrypytedId);
				intent.putExtra("isUpdated", this.refresh);
				setResult(resultCode, intent);
				this.finish();
			} else if (resultCode == 5) {
				Intent intent = new Intent();
				intent.putExtra("isUpdated", this.refresh);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			} else if (resultCode == Activity.RESULT_OK) {
				// RESULT_OK stays on this screen and reloads from the server. The result is set so
				// that the caller learns of the change later.
				jsonListingSource = null;
				refreshViews();
				refresh = true;
				Intent intent = new Intent();
				intent.putExtra("isUpdated", this.refresh);
				setResult(Activity.RESULT_OK, intent);
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Call, SMS and SSM items for a search-result listing, all with position 1. If agentPO cannot
	 * be parsed, the SSM item gets an empty AgentPO instead.
	 */
	public List<ActionItem> generateActionBarItemsFromSearchListings() {

		final List<ActionItem> actionBarItems = new ArrayList<ActionItem>();
		AgentPO agentPO = new AgentPO();
		try {
			agentPO = new Gson().fromJson(jsonListingSource.getString("agentPO"), AgentPO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		actionBarItems.add(new ActionItem(null, "Call", true, new CallOnClickListener(this, listingPO, 1)));


		actionBarItems.add(new ActionItem(null, getResources().getString(R.string.sms), true, new SMSOnClickListener(this, listingPO, 1)));
		actionBarItems.add(new ActionItem(null, getResources().getString(R.string.SSM_TEXT), true, new SSMOnClickListener(this, agentPO, this.listingPO, 1)));
		return actionBarItems;
	}

    /**
     * Same value as PERMISSIONS_REQUEST_CALL_PHONE, so makeACall's permission request lands in
     * that case of onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL = 15000;

    /**
     * Wires the three buttons of the search-result action layout. Their labels and the free SMS
     * visibility are set separately, when the server flag returns.
     */
    public void generateActionLayoutForListingDetail() {
        listingDetailActionLayout.setVisibility(View.VISIBLE);

        btnFreeSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only subscriptions that permissionGranted accepts may send free SMS. Other users
                // see a notice instead.
                if (permissionGranted()) {
                    Intent intent = new Intent(ListingDetailViewActivity.this, SendFreeSMSActivity.class);
                    intent.putExtra("individual", listingPO);
                    if(!StringUtil.isNullOrEmpty(listingPublicOrSrx)){
                        intent.putExtra("listingPublicOrSrx", listingPublicOrSrx);
                    }
                    startActivity(intent);
                } else {
                    UIUtil.getAlertDialog(ListingDetailViewActivity.this, "AgentConnect", getString(R.string.packageHREOnly)).show();
                }
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agent listings open the More menu. Other listings call directly.
                if ("true".equalsIgnoreCase(listingPO.getAgent())) {
                    showMoreDialog();
                } else {
                    new CallOnClickListener(ListingDetailViewActivity.this, listingPO, 1).onClick(null);
                }
            }
        });

        btnPhoneSMS.setOnClickListener(new SMSOnClickListener(this, listingPO, 1));
    }

    /**
     * Whether the user's subscription package allows sending free SMS.
     */
    private boolean permissionGranted() {
        String packageName = UserDao.getSubscriptionType(this);


        // HRD, HRC and HRB return true. HRE, any other value and no subscription return false.
        if ("HRD".equalsIgnoreCase(packageName)) {
            return true;

        } else if ("HRC".equalsIgnoreCase(packageName)) {
            return true;

        } else if ("HRB".equalsIgnoreCase(packageName)) {
            return true;

        } else if ("HRE".equalsIgnoreCase(packageName)) {
            return false;
        }

        return false;
    }

    /**
     * Menu with Call, SSM and WhatsApp. Index 0 calls at position 1, index 1 sends an SSM to the
     * listing's agent and index 2 opens WhatsApp.
     */
    private void showMoreDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        //add a list
        String[] options = {"Call", "SSM", "WhatsApp"};
        builder.setTitle("")
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            try {
                                makeACall(1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (which == 1) {

                            new SSMOnClickListener(ListingDetailViewActivity.this, listingPO.getAgentPO(), listingPO, 1).onClick(null);
                        } else if (which == 2) {
                            sendMessageFromWhatsApp();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Sends publicMessageWhatsApp to the seller contact. It is empty if called before the listing
     * has loaded.
     */
    private void sendMessageFromWhatsApp() {
        MessagingUtil.sendMessageViaWhatsApp(ListingDetailViewActivity.this, listingPO.getSellerContact(), publicMessageWhatsApp);
    }

    /**
     * Dials the seller directly and records the call as a lead.
     * @param position
     */
    private void makeACall(Integer position) throws JSONException {
        // The agent's mobile from the cached JSON is dialled only when listingPO is null.
        // Otherwise the seller contact is dialled and the call is logged as a lead.
        JSONObject agentJSONObject = jsonListingSource.getJSONObject("agentPO");
        String phoneNumber = agentJSONObject.getString("mobile");
        Intent intent = new Intent(Intent.ACTION_CALL);

        if(listingPO!=null){
            boolean isExclusive="Yes".equals(listingPO.getExclusive()) ;
            // Unique and other listings of that kind count as ALMS.
            boolean isAlms="Yes".equals(this.listingPO.getAlmsUniqueListing())||"Yes".equals(this.listingPO.getAlmsListing())?true:false;
            LeadGenerationTask task = new LeadGenerationTask(this);
            // Exclusive or ALMS listings send the encrypted id as the circle listing id. Others
            // send it as the listing id, so exactly one of the two is set. For example, an
            // exclusive listing sets circleListingId and leaves listingId null.
            task.setCircleListingId((isAlms||isExclusive)?listingPO.getEncryptedId():null).setFeature("1").setFromUserId(UserDao.getUserId(this)).setListingId(!isAlms&&!isExclusive?listingPO.getEncryptedId():null).setMedium("3").setPosition(position!=null?position.toString():null).setToUserId(listingPO.getSellerUserId());
            task.run();
            TrackListingCalledAsyncTask trackListingCalledAsyncTask=new TrackListingCalledAsyncTask(this);
            trackListingCalledAsyncTask.execute(listingPO.getId(),String.valueOf(isExclusive),String.valueOf(isAlms));
            intent.setData(Uri.parse("tel:" + listingPO.getSellerContact()));
        } else {
            intent.setData(Uri.parse("tel:" + phoneNumber));
        }

        // Without CALL_PHONE granted it only asks for the permission, and nothing is dialled until
        // the user taps again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Opens the repost dialog with the listing's details. A successful repost reloads from the
     * server and marks the result as changed.
     */
    private void clickRepost(ListingPO listingPO) {
        RepostListingDialog repostListingDialog = new RepostListingDialog(this, listingPO.getId(), new RepostListingDialog.OnActionListener() {
            @Override
            public void onRepostSuccessfully(String postId) {
                UIUtil.showToast(ListingDetailViewActivity.this, getString(R.string.repostListingDialog_repostedSuccessfully));
                refresh = true;
                jsonListingSource = null;
                refreshViews();
            }
        });
        // Builds the full photo URL only when a listing photo exists. xValue must be an integer
        // string here, since Integer.parseInt reads it.
        repostListingDialog
                .setBedroom(listingPO.getRooms())
                .setIsExclusive("YES".equalsIgnoreCase(listingPO.getExclusive()))
                .setListingPhotoUrlFull(StringUtil.isNullOrEmpty(listingPO.getListingPhoto()) ? null : PackageUtil.getBaseUrl(this) + listingPO.getListingPhoto())
                .setName(listingPO.getName())
                .setPrice(listingPO.getType(), listingPO.getAskingPrice())
                .setSize(listingPO.getBuilt(), listingPO.getLand(), listingPO.getSubtype())
                .setxValue(!StringUtil.isNullOrEmpty(this.xValue)?Integer.parseInt(xValue):null)
                .show();
    }

    /**
     * Deletes after confirmation. The server's "Success" message appears in a dialog that cannot
     * be dismissed except through OK, which returns isUpdated and closes the screen.
     */
    private void deleteListing(ListingPO listingPO) {
        AlertDialog alertDialog = new AlertDialog.Builder(ListingDetailViewActivity.this, R.style.AlertDialogTheme)

                .setMessage(R.string.listingDetailView_deleteWarning)

                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        Map<String, String> deleteListingParams = new HashMap<String, String>();
                        deleteListingParams.put("action", "deleteListing");
                        // Same "A" prefix rule as the folder action. Both tagged and ALMS flags
                        // are sent with the request.
                        deleteListingParams.put("listingPropertyId", listingPO.getId().contains("A") ? listingPO.getId() : "A" + listingPO.getId());
                        deleteListingParams.put("taggedListingPropertyId", listingPO.getAgentConnectListingPropertyId());
                        deleteListingParams.put("exclusive", listingPO.getExclusive());
                        deleteListingParams.put("almsListing", listingPO.getAlmsListingOrAlmsUniqueListing());

                        new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", deleteListingParams, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject jsonObject) throws Exception {
                                refresh = true;
                                Dialog confirmDetailDialog = new AlertDialog.Builder(ListingDetailViewActivity.this, R.style.AlertDialogTheme)
                                        .setMessage(jsonObject.getString("Success"))
                                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent myIntent = new Intent();
                                                myIntent.putExtra("isUpdated", refresh);
                                                setResult(Activity.RESULT_OK, myIntent);
                                                finish();
                                            }
                                        })
                                        .create();
                                confirmDetailDialog.setCancelable(false);
                                confirmDetailDialog.setCanceledOnTouchOutside(false);
                                confirmDetailDialog.show();
                            }
                        }).setCloseWhenError(false).execute();
                    }
                })
                .create();

        alertDialog.show();

    }

    /**
     * Builds the share dialog. The link is the listing URL with a "/for-sale" or "/for-rent"
     * segment and a slug, lower-cased with spaces turned into hyphens. Every option shares it, and
     * the email option also uses the title and description.
     */
    private void showDialogForAndroid() {

        String shortContentURLSecond = "";
        // For listing 123 for sale named "Park View", the link ends in
        // "/listings/123/for-salepark-view".
        String shortContentURLThird = PackageUtil.getBaseUrl(this)+  "/listings/" + listingForDetail.getId();

        if (!StringUtil.isNullOrEmpty(listingPO.getName())) {

            shortContentURLSecond += "/for"+(listingForDetail.getType().equals("S")?"-sale":"-rent");
            shortContentURLThird=shortContentURLThird+shortContentURLSecond+   listingForDetail.getName().trim().replaceAll(" ", "-").toLowerCase();

        } else if (!StringUtil.isNullOrEmpty(listingForDetail.getAddress())) {

            shortContentURLSecond += "/for"+(listingForDetail.getType().equals("S")?"-sale":"-rent");
            shortContentURLThird=shortContentURLThird+shortContentURLSecond+   listingForDetail.getAddress().trim().replaceAll(" ", "-").toLowerCase();

        }
        // The title is built from the name, address or nothing, then the property type, then " For
        // Sale " or " For Rent ".
        String contentTITLE="";
        if(!StringUtil.isNullOrEmpty(listingForDetail.getName())) {
            contentTITLE+=listingForDetail.getName()+listingForDetail.getPropertyType()+" For ";
        } else if(!StringUtil.isNullOrEmpty(listingForDetail.getAddress())){
            contentTITLE+=listingForDetail.getAddress()+listingForDetail.getPropertyType()+" For ";
        } else {
            contentTITLE+=listingForDetail.getPropertyType()+" For ";
        }
        contentTITLE+=("S".equalsIgnoreCase(listingForDetail.getType())?"Sale ":"Rent ");

        String contentDescription="View latest information on "+contentTITLE+"here. #"+listingForDetail.getId();

        // Body text used by the email and Facebook options. It joins the title, asking price and
        // posting date.
        String content=contentTITLE+"for "+listingForDetail.getAskingPrice()+" since "+listingForDetail.getDatePosted()+" Check its X-Value and View Photos on...";

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.social_media_sharing);

        // Sizes the dialog to its content instead of the window's default width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        // Copied into a local variable that the click handlers below capture.
        String contentURL=shortContentURLThird;
        ViewGroup copyLinkLayout = (ViewGroup) dialog.findViewById(R.id.layoutcopyLink);
        copyLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Test", contentURL);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(ListingDetailViewActivity.this,"Copy to clipboard",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        // Registers a new share dialog on each opening. A successful Facebook share closes the
        // share sheet.
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                dialog.dismiss();

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });


        ViewGroup facebookLayout = (ViewGroup) dialog.findViewById(R.id.layout_facebook);
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares only when the Facebook share dialog can show link content.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(content)
                            .setContentUrl(Uri.parse(contentURL))
                            .build();
                    shareDialog.show(linkContent);
                }
            }
        });

        ViewGroup whatsappLayout = (ViewGroup) dialog.findViewById(R.id.layout_whatsapp);
        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WhatsApp receives only the link, addressed to the seller contact.
                MessagingUtil.sendMessageViaWhatsApp(getApplicationContext(), listingPO.getSellerContact(), contentURL);
            }
        });

        ViewGroup twitter = (ViewGroup) dialog.findViewById(R.id.layout_twitter);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentURL);



                shareIntent.setType("text/plain");

                // See if official Twitter app is found
                boolean twitterAppFound = false;
                // Looks for an installed Twitter app among the apps that accept plain text, and
                // targets the first match directly.
                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                        shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        twitterAppFound = true;
                        break;
                    }
                }



                // As fallback, open the tweet page in a browser
                if (twitterAppFound) {
                    // The share sheet stays open on this path. The browser path below closes it.
                    startActivity(shareIntent);
                } else {
                    Intent sendIntent = new Intent();

                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentURL);

                    sendIntent.setAction(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text=message&via=profileName"));
                    startActivity(sendIntent);
                    Toast.makeText(ListingDetailViewActivity.this, "Twitter app isn't found", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }
        });

        ViewGroup email = (ViewGroup) dialog.findViewById(R.id.layout_email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // message/rfc822 limits the chooser to email apps. When none is installed, a toast
                // says so and the dialog stays open.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "recipient@example.com"});

                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, contentDescription);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content + "  " + contentURL);

                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                    dialog.dismiss();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ListingDetailViewActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ViewGroup sms = (ViewGroup) dialog.findViewById(R.id.layout_sms);
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // An "sms:" URI with no recipient lets the user choose one. The link travels as
                // EXTRA_TEXT and as sms_body, which SMS apps read.
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra(Intent.EXTRA_TEXT, contentURL);
                sendIntent.putExtra("sms_body", contentURL);
                startActivity(sendIntent);

                dialog.dismiss();
            }
        });

        Button buttonCancel=(Button) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Layout inflated for this screen.
     */
    @Override
    int getRootLayout() {
        return R.layout.listing_detail_view;
    }

    /**
     * Asks the server whether public listings may be messaged. Free SMS is enabled only when the
     * listing is not FSBO, the intent listing is marked as an agent listing and the server answers
     * "1". Any other answer shows a plain Call button. The parameter is not read.
     */
    public void getIncludePublicListingIndicator(boolean goToShowDialog) {
        // Include Public Listing
        Map<String, String> map = new HashMap<String, String>();
        final String action = "getIncludePublicListingIndicator";
        map.put("action", action);

        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/sms.cobroke", map, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                // A missing or null result leaves the buttons in their layout defaults.
                if (jsonObject.has("result") && !jsonObject.isNull("result")) {
                    includePublicListing = jsonObject.getString("result");

                    if (FSBO) {
                        btnMore.setText("Call");
                        btnFreeSMS.setEnabled(false);
                        frameLayoutFreeSMS.setVisibility(View.GONE);
                    }else if ("true".equalsIgnoreCase(listingPO.getAgent()) && !StringUtil.isNullOrEmpty(includePublicListing) && "1".equalsIgnoreCase(includePublicListing)) {
                        btnMore.setText("More");
                        frameLayoutFreeSMS.setVisibility(View.VISIBLE);
                        btnFreeSMS.setEnabled(true);
                    } else {
                        btnMore.setText("Call");
                        btnFreeSMS.setEnabled(false);
                        frameLayoutFreeSMS.setVisibility(View.GONE);
                    }
                }
            }
        });

        simpleRequestResponseTask.execute();
    }

    /**
     * Keeps every link clicked inside an embedded player in the same WebView, instead of handing
     * it to a browser.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Shows or hides the dark overlay on the thumbnail row currently being bound, through the
     * shared fields. It does nothing below API 24 (N) or before any row has been bound.
     */
    private void showFulLScreen(boolean fulLscreen) {
        if (layoutFullScreen != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (fulLscreen) {
                    layoutFullScreen.setVisibility(View.VISIBLE);
                    layoutFullScreen.setBackgroundColor(Color.parseColor("#70000000"));
                } else {
                    layoutFullScreen.setVisibility(View.GONE);
                    layoutFullScreen.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Loads the URL inside a full-size iframe, so the content fills the WebView. An empty URL
     * leaves the view as it was.
     */
    private void showInWebView(WebView webView, String iframe) {
        if (!StringUtil.isNullOrEmpty(iframe)) {
            // The URL is escaped before it goes inside the double-quoted src attribute, so its own
            // quotes or brackets cannot end the attribute.
            String normalHtml2 = "<iframe src=\"" + escapeAttribute(iframe) + "\" style='position:fixed; top:0px; left:0px; bottom:0px; right:0px; width:100%; height:100%; border:none; margin:0; padding:0; overflow:hidden; z-index:999999;'/ >";

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setSoundEffectsEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(new MyBrowser());
            webView.getSettings().setLoadsImagesAutomatically(true);
            // Scale 1 together with the wide viewport makes the page start zoomed out to fit the
            // view's width.
            webView.setInitialScale(1);
            webView.loadData(normalHtml2, "text/html", null);
        }
    }

    /**
     * Escapes the characters that matter inside a quoted HTML attribute. For example, a&b"c
     * becomes a&amp;b&quot;c.
     */
    private static String escapeAttribute(String value) {
        // The ampersand must be replaced first. Otherwise the "&" in entities added by the later
        // replacements would be escaped again: a quote would become "&amp;quot;" instead of
        // "&quot;".
        return value.replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    /**
     * Holds the video metadata from the background request. Only the id is read later, by the play
     * handler.
     */
    private class YouTubeVideo {
        public void setUrl(String url) {
        }

        private String id;
        private String title;

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSqDefault(String sqDefault) {
            this.sqDefault = sqDefault;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setViewCount(String viewCount) {
            this.viewCount = viewCount;
        }

        private String sqDefault;
        private String duration;
        private String viewCount;
        private String uploader;


        /**
         * Leaves every field unset. The caller fills them through the setters afterwards.
         */
        public YouTubeVideo(String videoId) {
        }

        public YouTubeVideo(String id, String title, String sqDefault, String duration, String viewCount, String uploader) {
            this.setId(id);
            this.setTitle(title);
            this.setSqDefault(sqDefault);
            this.setDuration(duration);
            this.setViewCount(viewCount);
            this.uploader = uploader;
        }

        public String getUploader() {
            return uploader;
        }

        public void setUploader(String uploader) {
            this.uploader = uploader;
        }

        public String getSqDefault() {
            return sqDefault;
        }


        public String getDuration() {
            return duration;
        }


        public String getViewCount() {
            return viewCount;
        }


        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

}
