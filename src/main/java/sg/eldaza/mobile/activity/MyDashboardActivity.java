/*
 * Dashboard screen for a logged-in user: it loads account, membership, credit and enquiry data
 * from the server and shows it in sections that expand and collapse. setViews binds the views and
 * listeners, then calls getMyAccountInformation. That method sends one request whose JSON response
 * passes in turn through handlers for user info, subscription packages, virtual-tour credits,
 * drone credits (a second request), listing credits and latest enquiries, and it also starts a
 * separate statistics request. The flags callRefresh and callRefreshXDrone are set before leaving
 * for purchase, enquiry or drone screens, so onResume reloads data on return. onActivityResult
 * also refreshes after the enquiry detail screen and applies the shortcut switch after the
 * overlay-permission screen; in X valuation mode the credit, membership, statistics and enquiry
 * parts are hidden or skipped.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.LocalUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.component.AutoChangeBackgroundImageView;
import sg.eldaza.mobile.dao.CustomerEnquiryDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.ContactDialog;
import sg.eldaza.mobile.domain.CustomerEnquiryPO;
import sg.eldaza.mobile.domain.DroneViewCreditDetailsPO;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.MobileHomeReportSubscriptionItemPO;
import sg.eldaza.mobile.domain.MobileHomeReportSubscriptionPO;
import sg.eldaza.mobile.domain.creditDetails;
import sg.eldaza.mobile.helper.LoadMainPageHelper;
import sg.eldaza.mobile.helper.LoginHelper;
import sg.eldaza.mobile.image.RoundedImageView;
import sg.eldaza.mobile.listener.CallOnClickListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class MyDashboardActivity extends BaseActivity {

	/**
	 * Action names sent as the "action" parameter, the first with the account request and the
	 * second with the statistics request; PARAM_USER_ID is the key carrying the user ID, used only
	 * in the statistics request.
	 */
	protected static String ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES = "loadSubscriptionPackages2";
	private static String ACTION_LOAD_USER_STATISTICS = "getUserAnalyticalStatistic";
	private static String PARAM_USER_ID = "userid";

	/**
	 * Fallbacks for the account manager name, email and phone, kept when the "accountManager"
	 * array in the response has no entry with the matching key.
	 */
	private static final String EMAIL_DEFAULT = "customerservice@company.example";
	private static final String TEL_DEFAULT = "61234567";
	private static final String ACCOUNT_MANAGER_DEFAULT = "Contact us";
	
	/**
	 * Values of an enquiry's unread indicator; isUnread compares against the unread value ignoring
	 * case, and clicking a row stores the read value.
	 */
	private static final String CUSTOMER_ENQUIRY_IS_UNREAD = "1";
	private static final String CUSTOMER_ENQUIRY_IS_READ = "0";
	
	/**
	 * Enquiry source labels that pick the source text color; any other source gets the same color
	 * as FROM_SRX.
	 */
	private static final String FROM_SRX = "SRX";
	private static final String FROM_STP = "STP";

	/**
	 * A top-up package whose bestValue equals this string is pre-selected and labelled in the
	 * credit dialog.
	 */
	private static final String BEST_VALUE = "1";
	
	/**
	 * Request code for the enquiry detail screen; onActivityResult uses it to refresh data and to
	 * drop the opened row when the result is OK.
	 */
	private static final int MYDASHBOARDACTIVITY = 1100;
	/**
	 * Both alias this activity so anonymous listeners can reach it, where this would mean the
	 * listener.
	 */
	private Activity activity = this;
	private Context context = this;
	
	private CustomerEnquiryDao customerEnquiryDb;
	private LinearLayout layoutMembershipPackage;
	private LinearLayout layoutCustomerEnquiries;	
	private LinearLayout layoutCustomerEnquiriesViewMore;	
	private RelativeLayout layoutCustomerEnquiriesNil;	
	private TextView textviewCustomerEnquiryBadge;
	private TextView textviewCustomerEnquiryBadgeOnDashboardTV;
	
	/**
	 * Used only as a helper whose getCroppedBitmap crops the downloaded photo in
	 * DownloadImageTask.
	 */
	private RoundedImageView imageRnd;
	private ImageView agentImage;
	private ImageView btnBack;
    private float padding;
    private TextView textviewName;
	private TextView textviewMobile;
	private TextView textviewEmail;
	private TextView textviewCEA;
	private TextView textviewMembership;
	private TextView textviewExpiry;
	private TextView textViewMyCredits,textViewMyClassifiedCredits,textViewMyV360Credits;
	private RelativeLayout layoutFacebookGroupAgentConnect;
	private LinearLayout layoutMyProfileSection;
	private Button actionUpdate;
	private TextView textviewTotalEnquiries, textviewTotalListingViews;
	private TextView textViewTopUp, textViewTopUpClassified,textViewV360TopUp;

	/**
	 * Kept so enquiry navigation can cancel them while unfinished; each load or refresh replaces
	 * them with new tasks.
	 */
	private SimpleRequestResponseTask taskInfo;
	private SimpleRequestResponseTask taskStats;
	/**
	 * Drone-view credit details from the second request in handleXDroneCredits; stays null until a
	 * response contains a result key.
	 */
	DroneViewCreditDetailsPO droneViewCreditDetailsPO = null;

	/**
	 * Virtual-tour credit details and the expiry suffix appended to their count; both keep their
	 * previous values when a later response has no virtualTourCreditDetails.
	 */
	private creditDetails credit_details;
	private String v360ExpDate = "";
	private TextView textViewXDroneTopUp;
	/**
	 * Set from the drone credits response; decides whether the drone top-up link opens the
	 * purchase page or the intro page.
	 */
	private boolean isPurchaseBefore = false;
	private TextView textViewMyXDroneCreditsValue;

	/**
	 * Toggle for the floating shortcut button; its state is saved through LocalUtil and starts or
	 * stops ChatHeadService.
	 */
	private Switch switchShotCut;

	/**
	 * Read once in setViews and sent with the drone credits request.
	 */
	private String userId = "";
	private String userEmail = "";

	/**
	 * Nothing is read from the launching intent.
	 */
	@Override
	void getParametersFromIntent() {
	}

	/**
	 * Returns the layout resource for this screen.
	 */
	@Override
	int getRootLayout() {
		return R.layout.my_dashboard;
	}

	/**
	 * Adds nothing to the base class's creation logic.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
    }
	
    /**
     * Reads the stored user ID and email, binds each view field and wires the listeners, then
     * starts the account load and applies the X valuation layout. The ID and email are read first
     * because handleXDroneCredits later sends the userId and userEmail fields.
     */
    @Override
    void setViews(){

		userId = UserDao.getUserId(this);
		userEmail = UserDao.getUserEmail(this);

    	padding = getResources().getDimension(R.dimen.myaccount_padding);

		switchShotCut = (Switch) findViewById(R.id.switchShotCut);

		// The switch starts from the saved preference, so it shows whether the shortcut was left
		// on.
		switchShotCut.setChecked(LocalUtil.showShotCutMenuButton(this));

		switchShotCut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The choice is saved before the permission check, so it persists even while
				// overlay permission is not yet granted; onActivityResult applies it once the
				// settings screen returns.
				LocalUtil.saveShotCutMenuButtonStatus(MyDashboardActivity.this, isChecked);


				// Without overlay permission the service is left alone and the system overlay
				// settings screen opens instead.
				if (Utils.canDrawOverlays(MyDashboardActivity.this)) {
					if (isChecked) {
						startService(new Intent(MyDashboardActivity.this, ChatHeadService.class));
					} else {
						stopService(new Intent(MyDashboardActivity.this, ChatHeadService.class));
					}
				} else {
					requestPermission(MainActivity.OVERLAY_PERMISSION_REQ_CODE_CHATHEAD);
				}



			}
		});
    	
    	layoutMembershipPackage = (LinearLayout)findViewById(R.id.linearLayout_mydashboardMembershipPackage);
    	layoutCustomerEnquiries = (LinearLayout)findViewById(R.id.linearLayout_mydashboardCustomerEnquiries);
    	layoutCustomerEnquiriesViewMore = (LinearLayout)findViewById(R.id.linearLayout_mydashboardCustomerEnquiriesViewMore);
    	layoutCustomerEnquiriesNil = (RelativeLayout)findViewById(R.id.relativeLayout_mydashboardCustomerEnquiriesNil);
    	layoutMyProfileSection = (LinearLayout)findViewById(R.id.linearLayout_AccountInformationTop1);

		layoutFacebookGroupAgentConnect = (RelativeLayout)findViewById(R.id.relativeLayout_mydashboardSectionAgentConnectFBGroup);
		// Opens a fixed group page in the browser.
		layoutFacebookGroupAgentConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/example.agent.group/"));
				startActivity(browserIntent);
			}
		});

		// Profile details start collapsed; the My Profile header listener set in
		// handleUserInfoDisplay expands them, and refreshXValuationSubscriberFeatures expands them
		// in X valuation mode.
		layoutMyProfileSection.setVisibility(View.GONE);

		textViewMyCredits = (TextView)findViewById(R.id.MyCreditsValue);
		textViewMyClassifiedCredits = (TextView)findViewById(R.id.MyClassifiedCreditsValue);
		textViewMyV360Credits = (TextView)findViewById(R.id.MyV360CreditsValue);

    	textviewName = (TextView)findViewById(R.id.textview_dashName);
    	textviewMobile = (TextView)findViewById(R.id.textview_dashMobile);
    	textviewEmail = (TextView)findViewById(R.id.textview_dashEmail);
    	textviewCEA = (TextView)findViewById(R.id.textview_dashCEA);
    	textviewMembership = (TextView)findViewById(R.id.textview_dashMembership);
    	textviewExpiry = (TextView)findViewById(R.id.textview_dashExpiry);
    	textviewCustomerEnquiryBadge = (TextView)findViewById(R.id.textView_mydashboardBadgeActionbar);
    	textviewCustomerEnquiryBadgeOnDashboardTV = (TextView)findViewById(R.id.textView_customerEnquiryBadgeOnDashBoard);	
    	textviewTotalEnquiries = (TextView)findViewById(R.id.textView_dashboardTotalEnquiries);
    	textviewTotalListingViews = (TextView)findViewById(R.id.textView_dashboardTotalListingViews);

    	textViewTopUp = (TextView)findViewById(R.id.textView_TopUp);
    	textViewTopUpClassified = (TextView)findViewById(R.id.textView_TopUpClassified);
		textViewV360TopUp = (TextView)findViewById(R.id.textView_V360TopUp);
		textViewXDroneTopUp = (TextView) findViewById(R.id.textView_XDroneTopUp);

		textViewMyXDroneCreditsValue =  (TextView) findViewById(R.id.MyXDroneCreditsValue);

		// Back action
		btnBack = (ImageView) findViewById(R.id.imageView_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MyDashboardActivity.this.onBackPressed();
			}
		});
		
		//Action button
		actionUpdate = (Button) findViewById(R.id.actionButton);
		// The update button is shown here, then hidden below if LoginHelper reports that the
		// installed version is the latest.
		actionUpdate.setVisibility(View.VISIBLE);
		actionUpdate.setTextColor(getResources().getColor(R.color.black));
		actionUpdate.setText(R.string.label_update_app);
		actionUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Opens this package's store listing through a market URI; any exception, such
					// as no app handling the URI, is caught and only printed.
					String packageName = getApplicationContext().getPackageName();
					if (!StringUtil.isNullOrEmpty(packageName)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
						startActivity(intent);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		// Hide update button if already on the latest version
		if (LoginHelper.isLatestVersion(getApplicationContext())) {
			actionUpdate.setVisibility(View.GONE);
		} else {
			actionUpdate.setVisibility(View.VISIBLE);
		}
		
		// Starts the network loads before the DAO is created; the DAO is used only inside enquiry
		// row click listeners.
		getMyAccountInformation();

		customerEnquiryDb = new CustomerEnquiryDao(this);

		// Runs after the load has started and hides sections in X valuation mode; the response
		// handlers separately skip the credit and enquiry handlers in that mode.
		refreshXValuationSubscriberFeatures();

		textViewXDroneTopUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Users who purchased before go to the purchase page, others to the intro page
				try {
					Intent intent;

					// Both branches pass page=dashboard and set callRefreshXDrone, so when the
					// user comes back onResume runs the full account load, including drone
					// credits.
					if (isPurchaseBefore) {
						intent = new Intent(MyDashboardActivity.this, XDroneBookPurchaseCreditActivity.class);
						intent.putExtra("page", "dashboard");
						callRefreshXDrone = true;
					} else {
						intent = new Intent(MyDashboardActivity.this, XDroneIntroActivity.class);
						intent.putExtra("page", "dashboard");
						callRefreshXDrone = true;
					}
					startActivity(intent);
				} catch (Exception ex) {

				}

			}
		});

    }


	/**
	 * Opens the system screen where the user lets this package draw over other apps; the result
	 * returns to onActivityResult under the given request code.
	 */
	private void requestPermission(int requestcode){

		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:"+getPackageName()));
		startActivityForResult(intent,requestcode);
	}
    
	/**
	 * Acts only when Constants.isXValuationApp() is true. It hides statistics, listing and
	 * virtual-tour credits, the membership header and each enquiry view, and expands the account
	 * information and customer service sections instead.
	 */
	private void refreshXValuationSubscriberFeatures() {
		if (Constants.isXValuationApp()) {
			
			// Disable statistics
			findViewById(R.id.linearLayout_statisticContainer).setVisibility(View.GONE);
			// Hide Credit for users
			findViewById(R.id.RelativeLayout_MyCredits).setVisibility(View.GONE);
			findViewById(R.id.RelativeLayout_v360Credits).setVisibility(View.GONE);

			// Remove Membership
			findViewById(R.id.relativeLayout_mydashboardSectionHeaderMembership).setVisibility(View.GONE);

			// Remove Customer Enquiry
			findViewById(R.id.relativeLayout_mydashboardSectionHeaderEnquiries).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_mydashboardCustomerEnquiries).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout_mydashboardCustomerEnquiriesNil).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_mydashboardCustomerEnquiriesViewMore).setVisibility(View.GONE);

			// Show default account information
			UIUtil.expand(findViewById(R.id.linearLayout_AccountInformationTop1));

			// Show Customer Service
			UIUtil.expand(findViewById(R.id.linearLayout_mydashboardSectionCustomerService));

		}
	}
	
    /**
     * Starts the main account request and the statistics request, and fills the enquiry badge. The
     * response handlers run in a fixed order. User info first sets both top-up link visibilities
     * from the expiry date, then handleV360Credits may override the virtual-tour link from its
     * credit count. handleXDroneCredits starts its own request, and that result arrives later.
     */
    private void getMyAccountInformation() {
        taskInfo = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)+"/mobile/android/loadSubscriptionPackages.mobile3", populateRequestParameterMap(), "userInfo", new SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
				// The handlers throw on absent or malformed keys; user info and subscription
				// handling run first, so those sections are filled before any later handler can
				// throw.
				handleUserInfoDisplay(response);
				handleUserSubscriptionPackage(response);

				handleV360Credits(response);
				handleXDroneCredits();
				// Listing credits, classified credits and latest enquiries are skipped in X
				// valuation mode, where their sections are hidden.
				if (!Constants.isXValuationApp()) {
					handleCreditOptions(response);
					handleClassifiedCreditOptions(response);
					handleLatestSrxEnquiryDisplay(response);

				}
            }
        });
        taskInfo.execute();

		getMyStats();
			
		// The badge is filled only when a user ID is stored.
		if (!StringUtil.isNullOrEmpty(UserDao.getUserId(this))) {
			LoadMainPageHelper.populateCustomerEnquiryBadge(this, textviewCustomerEnquiryBadge, textviewCustomerEnquiryBadgeOnDashboardTV);
		}
    }
    
    /**
     * Lighter reload used after returning from other screens. It repeats the same request but
     * re-runs only the subscription, credit and enquiry handlers, leaving profile, virtual-tour
     * and drone values as they were. It ignores a null response, turns on the progress bar and
     * passes false to setCloseWhenError, then reloads statistics and the badge as well.
     */
    private void refreshMyAccountInformation() {
        taskInfo = new SimpleRequestResponseTask(this, 
        		PackageUtil.getBaseUrl(this)+"/mobile/android/loadSubscriptionPackages.mobile3", populateRequestParameterMap(), "userInfo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()  {
        	@Override  
        	public void handleResponse(JSONObject response) throws Exception {
        		if (response!=null) {
        			handleUserSubscriptionPackage(response);
    				if (!Constants.isXValuationApp()) {	
    					handleCreditOptions(response);
    					handleClassifiedCreditOptions(response);
    					handleLatestSrxEnquiryDisplay(response);     			
    				}
        		}
        	}
		}).setShowProgressBar(true).setCloseWhenError(false);
        taskInfo.execute();    

        getMyStats();
        
		if (!StringUtil.isNullOrEmpty(UserDao.getUserId(this))) {
			LoadMainPageHelper.populateCustomerEnquiryBadge(this, textviewCustomerEnquiryBadge, textviewCustomerEnquiryBadgeOnDashboardTV);
		}
    }
    
    /**
     * Fetches the enquiry and listing-view counts for the current user and passes them to
     * handleMyStats; taskStats is kept so enquiry navigation can cancel it while it is still
     * running.
     */
    private void getMyStats() {
        taskStats = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)+"/mobile/iphone/loadSubscriptionPackages.mobile3",
        		populateStatsRequestParameterMap(), "enquiriesCount", false,
        		new SimpleRequestResponseTaskInterface() {
		            @Override
		            public void handleResponse(JSONObject response) throws Exception {
		                handleMyStats(response);
		            }
		        });
		 taskStats.execute();
    }
    
    /**
     * Statistics parameters: the statistics action plus the user ID from UserDao.
     */
    private Map<String, String> populateStatsRequestParameterMap() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("action", ACTION_LOAD_USER_STATISTICS);
        param.put(PARAM_USER_ID, UserDao.getUserId(this));
        return param;
    }
    
    /**
     * The account request sends only the action; no user ID is added here.
     */
    private Map<String, String> populateRequestParameterMap() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("action", ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES);
        return param;
    }

	/**
	 * Gson target for one entry of buyListingCreditsInfo, filled by field name. credit is parsed
	 * as an integer for display, amt is the price, url is opened on purchase and bestValue marks
	 * the pre-selected package.
	 */
	private class ListingCreditsPackage{
    	
    	private String credit;
    	private Float amt;
    	private String url;
		private String bestValue;
    }

    /**
     * Gson target for each entry of the Subscriptions array, filled by field name.
     */
    private class SubscriptionPo{
    	private String color;
    	private String subscriptionType;
    	private String subscriptionDesc;
    }
    
    /**
     * Reads the account manager contacts, the subscription list and SubscriptionInfo, rebuilds the
     * membership package rows, and binds call and email actions in the membership and customer
     * service sections. It runs on every load and refresh, so it clears the package layout before
     * adding rows and replaces each header listener.
     */
    private void handleUserSubscriptionPackage(JSONObject baseJsonObj) throws IOException, JsonParseException, JsonMappingException, JSONException
    {
        	// Account manager info
        	JSONArray dataJsonArray3 = (JSONArray)baseJsonObj.get("accountManager");
        	String accountManager = ACCOUNT_MANAGER_DEFAULT;
        	String email = EMAIL_DEFAULT;
        	String tel = TEL_DEFAULT;
        	// Each entry is a key/value pair matched ignoring case, so "EMAIL" also counts as
        	// email; when a key repeats, the last value wins, and keys not present keep the
        	// defaults above.
        	for (int i=0; i<dataJsonArray3.length(); i++) {
        		KeyValueMap keyValueMap2 = getJacksonObjMapper().readValue(dataJsonArray3.getJSONObject(i).toString(), KeyValueMap.class);
            	if (keyValueMap2.getKey().equalsIgnoreCase("Account Manager")) {
            		accountManager = keyValueMap2.getValue().toString();
            	}
            	if (keyValueMap2.getKey().equalsIgnoreCase("email")) {
            		email = keyValueMap2.getValue().toString();
            	}
            	if (keyValueMap2.getKey().equalsIgnoreCase("tel")) {
            		tel = keyValueMap2.getValue().toString();
            	}
        	}
        	
        	// Pop up list
        	List<SubscriptionPo> dataJsonArray4 = (List<SubscriptionPo>)new Gson().fromJson(baseJsonObj.get("Subscriptions").toString(), new TypeToken<List<SubscriptionPo>>(){}.getType());        	

        	// Keyed by color, so two subscriptions with the same color keep only the later
        	// description.
        	Map<String,String> subscriptionMap = new HashMap<String,String>();
        	if (dataJsonArray4!=null && dataJsonArray4.size()!=0) {
        		for (int i=0; i<dataJsonArray4.size(); i++) {
        			SubscriptionPo upSubscriptionPO = dataJsonArray4.get(i);            	
            		subscriptionMap.put(upSubscriptionPO.color, upSubscriptionPO.subscriptionDesc);
            	}
        	}
        	
        	//Subscription Info
        	String dataJsonArray5 = baseJsonObj.get("SubscriptionInfo").toString();

        	// =========================================== Membership Package
        	// Expand Shrink
        	final ImageView imageMembershipExpand = (ImageView)findViewById(R.id.imageView_mydashboardExpandMembership);
        	ViewGroup relativeLayoutHeader = (ViewGroup)findViewById(R.id.relativeLayout_mydashboardSectionHeaderMembership);
        	// Toggles the membership section: a GONE section expands and its arrow points up, any
        	// other state collapses and the arrow points down.
        	relativeLayoutHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View view = findViewById(R.id.linearLayout_mydashboardSectionMembership);
					if (view.getVisibility()==View.GONE) {
				        UIUtil.expand(view);
			            imageMembershipExpand.setImageResource(R.drawable.blue_arrow_up);
					} else {
						UIUtil.collapse(view);
				        imageMembershipExpand.setImageResource(R.drawable.blue_arrow_down);		
					}
				}
			});
        	// Membership package
        	layoutMembershipPackage.removeAllViews();        	
        	// SubscriptionInfo is a JSON string that Jackson parses into its item list; a null or
        	// empty list leaves the layout empty after the clear above.
        	List<MobileHomeReportSubscriptionItemPO> dataJsonArray = getJacksonObjMapper()
        			.readValue(dataJsonArray5, MobileHomeReportSubscriptionPO.class).getItems();
        	if (dataJsonArray!=null && dataJsonArray.size()!=0) {
	        	for (final MobileHomeReportSubscriptionItemPO po : dataJsonArray) {
	        		
	        		View row = View.inflate(this, R.layout.my_dashboard_row_subscription_type, null);
	        		TextView textviewSubscriptionTypeDesc = (TextView)row.findViewById(R.id.textView_subscriptionTypeDesc);
	        		textviewSubscriptionTypeDesc.setText(po.getSubscriptionTypeDescription());
	        		TextView textviewSubscriptionTypeAction = (TextView)row.findViewById(R.id.textView_subscriptionTypeAction);
	        		// Call or Account Manager
	        		textviewSubscriptionTypeAction.setText(po.getAmount());
	        		textviewSubscriptionTypeAction.setTextColor(getResources().getColor(R.color.white));
	        		// An amount of "call" in any case makes the action dial the account manager's
	        		// phone. Any other amount opens the item's URL, if set, and sets callRefresh
	        		// so onResume reloads the account after the browser returns.
	        		if (po.getAmount().equalsIgnoreCase("call")) {
	        			textviewSubscriptionTypeAction.setOnClickListener(new CallOnClickListener(this, tel));
	        		} else {
	        			textviewSubscriptionTypeAction.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!StringUtil.isNullOrEmpty(po.getUrl())) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(po.getUrl()));
									callRefresh = true;
									startActivity(intent);
								}
							}
						});
	        		}
	        		layoutMembershipPackage.addView(row);
	        		// A one-pixel divider follows every row, the last one included.
	        		createLine(layoutMembershipPackage);
	        	}
        	}
        	
        	// Final copies let the click listeners capture the values resolved in the loop.
        	final String accountManagerFinal = accountManager;
        	final String telFinal = tel;
        	final String emailFinal = email;
        	// Account manager details on membership
            // Call
            OnClickListener onClickListenerPhone = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactDialog.generateCallDialog(context, accountManagerFinal, telFinal).show();
                }
            };
            // Email
            OnClickListener onClickListenerEmail = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactDialog.generateEmailDialog(context, accountManagerFinal, emailFinal, "", "").show();
                }
            };
        	AutoChangeBackgroundImageView imageViewMembershipPackageCall = (AutoChangeBackgroundImageView)findViewById(R.id.imageview_mydashboardMembershipCall);
        	imageViewMembershipPackageCall.setOnClickListener(onClickListenerPhone);        	

        	// =========================================== Customer Service Details
        	// Expand Shrink
        	final ImageView imageCustomerServiceExpand = (ImageView)findViewById(R.id.imageView_mydashboardExpandCustomerService);
        	ViewGroup relativeLayoutHeader2 = (ViewGroup)findViewById(R.id.relativeLayout_mydashboardSectionHeaderCustomerService);
        	// Same expand and collapse toggle as the membership header, applied to the customer
        	// service section.
        	relativeLayoutHeader2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View view = findViewById(R.id.linearLayout_mydashboardSectionCustomerService);
					if (view.getVisibility()==View.GONE) {
						UIUtil.expand(view);
						imageCustomerServiceExpand.setImageResource(R.drawable.blue_arrow_up);
					} else {
						UIUtil.collapse(view);
						imageCustomerServiceExpand.setImageResource(R.drawable.blue_arrow_down);
					}
				}
			});
        	TextView textviewAccountManager = (TextView) findViewById(R.id.textview_mydashboard_AccountManager);
        	TextView textviewAccountManagerTel = (TextView) findViewById(R.id.textview_mydashboard_AccountManagerTel);
        	TextView textviewAccountManagerEmail = (TextView) findViewById(R.id.textview_mydashboard_AccountManagerEmail);
        	textviewAccountManager.setText(accountManagerFinal);
        	textviewAccountManagerTel.setText(telFinal);
        	textviewAccountManagerEmail.setText(emailFinal);
        	AutoChangeBackgroundImageView imageViewAccountManagerCall = (AutoChangeBackgroundImageView)findViewById(R.id.imageview_mydashboardAccountManagerCall);
        	// One call listener serves the membership call icon, the account manager call icon and
        	// the phone text; one email listener serves the email icon and the email text.
        	imageViewAccountManagerCall.setOnClickListener(onClickListenerPhone);
        	textviewAccountManagerTel.setOnClickListener(onClickListenerPhone);
        	AutoChangeBackgroundImageView imageViewAccountManagerEmail = (AutoChangeBackgroundImageView)findViewById(R.id.imageview_mydashboardAccountManagerEmail);
        	imageViewAccountManagerEmail.setOnClickListener(onClickListenerEmail);
        	textviewAccountManagerEmail.setOnClickListener(onClickListenerEmail);
    }

    /**
     * Fills the profile section from the userInfo key/value array, starts the photo download and
     * sets top-up link visibility from the expiry date; it also reads userAgencyInfo into a map
     * the same way.
     */
    private void handleUserInfoDisplay(JSONObject baseJsonObj) throws IOException, JsonParseException, JsonMappingException, JSONException {
    	LinearLayout linearLayoutTop = (LinearLayout) findViewById(R.id.LinearLayout_AccountInformation);

		JSONArray dataJsonArray = null;
		System.out.println("agent userInfo "+baseJsonObj.get("userInfo"));

		try {
			dataJsonArray = (JSONArray)baseJsonObj.get("userInfo");
		} catch (JSONException e) {
			Log.e("userInfo", e.getStackTrace().toString());
		}
		// Keys are display labels such as "Name" and "CEA Reg. No."; a repeated key keeps the last
		// value, and a label with no entry shows as empty text.
		Map<String,String> messageMap = new HashMap<String,String>();
		for (int i=0; i<dataJsonArray.length(); i++) {
			KeyValueMap keyValueMap = getJacksonObjMapper().readValue(dataJsonArray.getJSONObject(i).toString(), KeyValueMap.class);
			messageMap.put(keyValueMap.getKey(), keyValueMap.getValue().toString());
		}

		agentImage = (ImageView) findViewById(R.id.imageview_agentPhoto);

		// Photo URL built from the base URL and the stored user ID; imageRnd is created before the
		// download starts so onPostExecute can crop with it.
		String url = PackageUtil.getBaseUrl(MyDashboardActivity.this) + "/mobile/iphone/photo.mobile3?type=A&userid=" + UserDao.getUserId(MyDashboardActivity.this);
		imageRnd = new RoundedImageView(MyDashboardActivity.this.context);
		new DownloadImageTask(agentImage).execute(url);

		// Expand Shrink
		final ImageView imageMembershipExpand = (ImageView) findViewById(R.id.imageView_mydashboardExpandMyProfile);
		ViewGroup relativeLayoutHeader = (ViewGroup) findViewById(R.id.relativeLayout_mydashboardSectionHeaderMyProfile);
		relativeLayoutHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = findViewById(R.id.linearLayout_AccountInformationTop1);
				if (view.getVisibility() == View.GONE) {
					UIUtil.expand(view);
					imageMembershipExpand.setImageResource(R.drawable.blue_arrow_up);
				} else {
					UIUtil.collapse(view);
					imageMembershipExpand.setImageResource(R.drawable.blue_arrow_down);
				}
			}
		});


		JSONArray agencyJsonArray = null;
		try {
		agencyJsonArray = (JSONArray)baseJsonObj.get("userAgencyInfo");
		} catch (JSONException e) {
			Log.e("userInfo", e.getStackTrace().toString());
		}
		Map<String,String> agencyMap = new HashMap<String,String>();
		for (int i=0; i<agencyJsonArray.length(); i++) {
			KeyValueMap keyValueMap = getJacksonObjMapper().readValue(agencyJsonArray.getJSONObject(i).toString(), KeyValueMap.class);
			agencyMap.put(keyValueMap.getKey(), keyValueMap.getValue().toString());
		}

		textviewName.setText(messageMap.get("Name"));
		textviewMobile.setText(messageMap.get("Mobile."));
		textviewEmail.setText(messageMap.get("Email"));
		textviewCEA.setText(messageMap.get("CEA Reg. No."));
		textviewMembership.setText(messageMap.get("Subscription"));
		textviewExpiry.setText(messageMap.get("Expiry Date"));

		// An expiry date, parsed with pattern dd MMM yyyy, that lies before now hides both the
		// listing and virtual-tour top-up links, and a later date shows them. An empty expiry
		// string leaves visibility unchanged, and no expiry at all shows both. handleV360Credits
		// runs next and may change the virtual-tour link again.
		if(messageMap.get("Expiry Date") != null ){
			if(!messageMap.get("Expiry Date").toString().equals("")){
				if (DateUtil.convert(messageMap.get("Expiry Date"), "dd MMM yyyy").before(new Date())) {
					textViewV360TopUp.setVisibility(View.GONE);
					textViewTopUp.setVisibility(View.GONE);
				} else {
					textViewV360TopUp.setVisibility(View.VISIBLE);
					textViewTopUp.setVisibility(View.VISIBLE);
				}
			}
		}else{
			textViewV360TopUp.setVisibility(View.VISIBLE);
			textViewTopUp.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Downloads a bitmap off the UI thread, then on the UI thread sets it on the given view after
	 * imageRnd.getCroppedBitmap with 80; a null download or null crop leaves the view unchanged.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView mImage;

		DownloadImageTask(ImageView image) {
			this.mImage = image;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urlDisplay = urls[0];
			return ImageUtil.getBitmapFromURL(urlDisplay);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				result = imageRnd.getCroppedBitmap(result, 80);
				if (result != null)
					mImage.setImageBitmap(result);
			}
		}
	}

    /**
     * Shows the listing credit balance and wires the listing top-up link. A parsing failure in
     * buyListingCreditsInfo is only logged and leaves the package list null, and the click handler
     * then reports this with a toast. The balance is the value of the first listingCreditsInfo
     * entry, parsed as an int and formatted with grouping, so 12500 becomes "12,500".
     */
    private void handleCreditOptions(JSONObject baseJsonObj) throws IOException, JsonParseException, JsonMappingException, JSONException {

    	List<ListingCreditsPackage> dataJsonArray6 = null;
		try{
			dataJsonArray6 = (List<ListingCreditsPackage>)new Gson().fromJson(baseJsonObj.get("buyListingCreditsInfo").toString(), new TypeToken<List<ListingCreditsPackage>>(){}.getType());
		}catch(Exception e){
			Log.e("buyListingCreditsInfo", e.getStackTrace().toString());
		}
    	final List<ListingCreditsPackage> finalListingCreditsPackageList = dataJsonArray6;
		JSONArray dataJsonArray = null;
		try {
			dataJsonArray = (JSONArray)baseJsonObj.get("listingCreditsInfo");
		} catch (JSONException e) {
			Log.e("listingCreditsInfo", e.getStackTrace().toString());
		}
		String credit = getJacksonObjMapper().readValue(dataJsonArray.getJSONObject(0).toString(), KeyValueMap.class).getValue().toString();

		// A non-integer credit value throws NumberFormatException here, before the top-up listener
		// is set.
		int creditNum = Integer.parseInt(credit);
		String creditString = String.format("%,d", creditNum);
		textViewMyCredits.setText(creditString);

		JSONArray userJsonArray = null;
		try {
			userJsonArray = (JSONArray)baseJsonObj.get("userInfo");
		} catch (JSONException e) {
			Log.e("userInfo", e.getStackTrace().toString());
		}
		Map<String,String> messageMap = new HashMap<String,String>();
		for (int i=0; i<userJsonArray.length(); i++) {
			KeyValueMap keyValueMap = getJacksonObjMapper().readValue(userJsonArray.getJSONObject(i).toString(), KeyValueMap.class);
			messageMap.put(keyValueMap.getKey(), keyValueMap.getValue().toString());
		}

		// Subscription is read from userInfo again so the click handler can check it; an absent
		// key gives an empty string, which checkSubscription rejects.
		String subscription = "";
		if (messageMap.containsKey("Subscription")) {
			subscription = messageMap.get("Subscription");
		}
		System.out.println("subscription "+subscription);

		final String subscriptionFinal = subscription;
		textViewTopUp.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Opens the package dialog only when packages exist and checkSubscription allows
    			// top-up; otherwise a toast says which condition failed.
    			if (finalListingCreditsPackageList != null && finalListingCreditsPackageList.size() != 0) {
					if(checkSubscription(subscriptionFinal)){
						createCreditDialog(finalListingCreditsPackageList);
					}else{
						Toast.makeText(MyDashboardActivity.this.context, "Only Professional and Above user can top up", Toast.LENGTH_LONG).show();
					}
    			} else {
    				Toast.makeText(MyDashboardActivity.this.context, "Top-up package details are currently not available, " +
    								"please contact us at via email/phone found in the Customer Service section", Toast.LENGTH_LONG).show();
    			}
    		}
    	});
    }

    /**
     * Reads virtualTourCreditDetails into credit_details and builds an expiry suffix when
     * paidCreditExpiryString is not empty. The same object is read again as a JSONObject to get
     * that string directly. A JSON error is only printed.
     */
    private void handleV360Credits(JSONObject baseJsonObj){
		if(baseJsonObj.has("virtualTourCreditDetails")){
			try {
				credit_details = new Gson().fromJson(baseJsonObj.getString("virtualTourCreditDetails") , creditDetails.class);
				JSONObject item = baseJsonObj.getJSONObject("virtualTourCreditDetails");
				if(!item.getString("paidCreditExpiryString").equals("")){
					v360ExpDate = " (Expires: " + item.getString("paidCreditExpiryString") + ")";
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(credit_details != null){
			// Shown count is complimentary plus paid credits, so 2 and 3 show "5" followed by any
			// expiry suffix. A count above zero hides the virtual-tour top-up link; zero or less
			// shows it, and a click opens the listing editor with V360_TOPUP.
			int creditNum = credit_details.complimentaryCredit + credit_details.paidCredits;
			String creditString = String.valueOf(creditNum) + v360ExpDate;

			textViewMyV360Credits.setText(creditString);

			if(creditNum > 0){
				textViewV360TopUp.setVisibility(View.GONE);
			}else{
				textViewV360TopUp.setVisibility(View.VISIBLE);

				textViewV360TopUp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyDashboardActivity.this, SrxCirclesPostEditListingActivity.class);
						intent.putExtra("postCircleListingFromType", "V360_TOPUP");
						startActivity(intent);
					}
				});


			}
		}
    }

	/*
		Get remaining drone view credits
	 */
	private void handleXDroneCredits() throws JSONException {
		// Sends its own request with the userId and userEmail fields read in setViews; the
		// callback runs after the main handlers have returned, so drone values fill in later.
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId", String.valueOf(userId));
		params.put("username", userEmail);

		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/droneView?action=loadDroneViewCreditDetails", params, "result", new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				// The result object is parsed with Gson; a response without a result key leaves
				// the field at its previous value, which is null on the first load.
				if (response.has("result")) {
					droneViewCreditDetailsPO = new DroneViewCreditDetailsPO();
					droneViewCreditDetailsPO = new Gson().fromJson(response.getString("result"), DroneViewCreditDetailsPO.class);
				}

				// purchaseBefore arrives as a string. An empty value leaves isPurchaseBefore as it
				// was; other values go through Boolean.parseBoolean, so only "true" in any case
				// gives true.
				if (response.has("purchaseBefore")) {
					String purchaseBefore = response.getString("purchaseBefore");
					if (!purchaseBefore.equals("")) {
						isPurchaseBefore = Boolean.parseBoolean(purchaseBefore);
					}
				}

				if(droneViewCreditDetailsPO != null){
					if(!droneViewCreditDetailsPO.getBalance().toString().equals("")){
						// A balance of zero or less shows the top-up link, a positive one hides
						// it, and the balance is shown as text either way. With no credit details
						// the link is shown and the value text is left unchanged.
						if(droneViewCreditDetailsPO.getBalance() <= 0){
							textViewXDroneTopUp.setVisibility(View.VISIBLE);
							textViewMyXDroneCreditsValue.setText(droneViewCreditDetailsPO.getBalance().toString());
						}else{
							textViewXDroneTopUp.setVisibility(View.GONE);
							textViewMyXDroneCreditsValue.setText(droneViewCreditDetailsPO.getBalance().toString());
						}
					}else{
						textViewXDroneTopUp.setVisibility(View.VISIBLE);
						textViewMyXDroneCreditsValue.setText("");
					}

				}else{
					textViewXDroneTopUp.setVisibility(View.VISIBLE);
				}

			}
		}).execute();


	}


    /**
     * Same data path as handleCreditOptions: it reads the same buyListingCreditsInfo and the first
     * listingCreditsInfo entry and formats the balance with grouping. It then wires the classified
     * top-up link without the subscription check and makes that link visible.
     */
    private void handleClassifiedCreditOptions(JSONObject baseJsonObj) throws IOException, JsonParseException, JsonMappingException, JSONException {

    	List<ListingCreditsPackage> dataJsonArray6 = null;

		try{
			dataJsonArray6 = (List<ListingCreditsPackage>)new Gson().fromJson(baseJsonObj.get("buyListingCreditsInfo").toString(), new TypeToken<List<ListingCreditsPackage>>(){}.getType());
		}catch(Exception e){
			Log.e("buyListingCreditsInfo", e.getStackTrace().toString());
		}
    	final List<ListingCreditsPackage> finalListingCreditsPackageList = dataJsonArray6;
		JSONArray dataJsonArray = null;
		try {
			dataJsonArray = (JSONArray)baseJsonObj.get("listingCreditsInfo");
		} catch (JSONException e) {
			Log.e("listingCreditsInfo", e.getStackTrace().toString());
		}
		String credit = getJacksonObjMapper().readValue(dataJsonArray.getJSONObject(0).toString(), KeyValueMap.class).getValue().toString();

    	
    	int creditNum = Integer.parseInt(credit);
    	String creditString = String.format("%,d", creditNum);
    	textViewMyClassifiedCredits.setText(creditString);    
    	textViewTopUpClassified.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (finalListingCreditsPackageList != null && finalListingCreditsPackageList.size() != 0) {						
    				createCreditDialog(finalListingCreditsPackageList);

    			} else {
    				Toast.makeText(MyDashboardActivity.this.context, "Top-up package details are currently not available, " +
    								"please contact us at via email/phone found in the Customer Service section", Toast.LENGTH_LONG).show();
    			}    
    		}
    	});    	
    	textViewTopUpClassified.setVisibility(TextView.VISIBLE);
    }
    
    /**
     * Counts under 100000 are formatted with the default locale's integer grouping, so 4321
     * becomes "4,321" in an English locale; 100000 or more shows the fixed text "99,999+". An
     * absent key throws from getInt.
     */
    private void handleMyStats(JSONObject baseJsonObj) throws IOException, JsonParseException, JsonMappingException, JSONException {     
        int statsEnquiriesCount = baseJsonObj.getInt("enquiriesCount");
        int statsListingViewsCount = baseJsonObj.getInt("listingViewsCount");
        
        if (statsEnquiriesCount < 100000) {
        	textviewTotalEnquiries.setText(NumberFormat.getIntegerInstance().format(statsEnquiriesCount));
        } else {
        	textviewTotalEnquiries.setText("99,999+");
        }
        if (statsListingViewsCount < 100000) {
        	textviewTotalListingViews.setText(NumberFormat.getIntegerInstance().format(statsListingViewsCount));
        } else {
        	textviewTotalListingViews.setText("99,999+");
        }
    }
    
    /**
     * Builds the top-up dialog with one radio button per package and wires the submit, terms and
     * cancel actions; both callers pass only a non-empty list.
     */
    private void createCreditDialog(final List<ListingCreditsPackage> listingCreditsPackageList) {
    	
    	final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_dashboard_top_up_dialog);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        LayoutInflater li = LayoutInflater.from(context);
        // The radio group is filled in this inflated copy, which replaces the earlier content view
        // when it is passed to setContentView below; the buttons are then looked up on the dialog.
        View promptsView = li.inflate(R.layout.my_dashboard_top_up_dialog, null, false);
        
        final RadioGroup radioGroup = (RadioGroup)promptsView.findViewById(R.id.radioGroupCredits);
    	// Radio IDs are assigned 0, 1, 2 and so on in list order, so the checked ID can index
    	// listingCreditsPackageList directly on submit.
    	int radId = 0;
    	RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
    	for (int i=0;i<listingCreditsPackageList.size();i++)
    	{
    		RadioButton radioButton = new RadioButton(this.context);
    		String creditPrice = "";
    		int creditNum = Integer.parseInt(listingCreditsPackageList.get(i).credit);
    		String creditString = String.format("%,d", creditNum);
    		creditPrice += creditString;
    		// Label example: credit "1000" and amt 49.0 give "1,000 credits  $49.00 SGD".
    		creditPrice += " credits  $"+ String.format("%.2f",listingCreditsPackageList.get(i).amt) + " SGD";
    		radioButton.setText(creditPrice);
    		radioButton.setTextSize(20);
    		radioButton.setTypeface(null, Typeface.BOLD);
    		radioButton.setId(radId);

    		radioGroup.addView(radioButton, rprms);
    		radioButton.setButtonDrawable(R.drawable.radiobutton_credit_top_up);

			// A best-value package gets its own label view, added to the group right after its
			// button; the button takes the highlight color and is pre-checked. The labels get no
			// assigned ID, so the index mapping relies only on radio button IDs.
			if(listingCreditsPackageList.get(i).bestValue != null) {
				if(listingCreditsPackageList.get(i).bestValue.equals(BEST_VALUE)){
					TextView bestValue = new TextView(radioGroup.getContext());
					bestValue.setText("(Best Value!)");
					bestValue.setTextSize(20);
					bestValue.setTextColor(getResources().getColor(R.color.credits_best_value));
					bestValue.setTypeface(null, Typeface.BOLD);
					int gravity = 0x11;
					bestValue.setGravity(gravity);

					LinearLayout.LayoutParams contactSRXParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					contactSRXParams.setMargins(0,0,0,0);
					contactSRXParams.gravity = gravity;
					bestValue.setLayoutParams(contactSRXParams);
					radioGroup.addView(bestValue);

					radioButton.setTextColor(getResources().getColor(R.color.credits_best_value));
					radioButton.setChecked(true);

				}
			}

    		radId++;
    	}
        dialog.setContentView(promptsView);
        dialog.show();
        // set layout of dialog
		if (width < height) {
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		// Dims the activity behind the dialog to 0.7.
		dialog.getWindow().getAttributes().dimAmount = 0.7f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);				
		
		TextView textViewCreditCancel = (TextView)dialog.findViewById(R.id.textViewCreditCancel);
		TextView textViewCreditSubmit = (TextView)dialog.findViewById(R.id.textViewCreditSubmit);

		ImageView imageViewCreditCancel = (ImageView)dialog.findViewById(R.id.imageViewCreditCancel);
		RelativeLayout relativeLayoutCreditCancel = (RelativeLayout)dialog.findViewById(R.id.relativeLayout_creditCancel);
		final CheckBox checkBoxTermsOfSale = (CheckBox) dialog.findViewById(R.id.checkBoxCreditTermsOfSale);

		TextView textViewTermsOfSale = (TextView)dialog.findViewById(R.id.textViewCreditTermsOfSale);

		textViewCreditSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The terms checkbox must be ticked first. Then the checked ID, which equals the
				// list index, picks the package, and its URL opens only when non-empty.
				// callRefresh is set so onResume reloads credits when the browser returns. With
				// nothing checked, the dialog stays open.
				if(checkBoxTermsOfSale.isChecked()){
					int selectedId = radioGroup.getCheckedRadioButtonId();
					RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
					if (radioGroup.getCheckedRadioButtonId() != -1 && !StringUtil.isNullOrEmpty(listingCreditsPackageList.get(radioGroup.getCheckedRadioButtonId()).url)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(listingCreditsPackageList.get(radioGroup.getCheckedRadioButtonId()).url));
						callRefresh = true;
						startActivity(intent);
						dialog.dismiss();
					}
				}else{
					UIUtil.getAlertDialog(MyDashboardActivity.this, "", "Please acknowledge the message before you proceed to make payment").show();
				}

			}
		});

		textViewTermsOfSale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Terms-of-sale page under the configured base URL.
				String url = PackageUtil.getBaseUrl(getApplicationContext()) + "/terms-of-sale";
				Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(termsIntent);
			}
		});

		// The text, the icon and the surrounding layout all dismiss the dialog.
		OnClickListener cancelOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		textViewCreditCancel.setOnClickListener(cancelOnClickListener);
		imageViewCreditCancel.setOnClickListener(cancelOnClickListener);
		relativeLayoutCreditCancel.setOnClickListener(cancelOnClickListener);		
    }    
    
    /**
     * Rebuilds the latest enquiry rows. A parse failure or an empty list clears the rows and shows
     * the empty-state layout. Otherwise one row and one divider per enquiry are inflated and
     * stored by index in rowId and rowLine, so onActivityResult can remove the pair for the row
     * that was opened. The view-more link is shown in both cases.
     */
    private void handleLatestSrxEnquiryDisplay(JSONObject baseJsonObj) throws IOException, JsonParseException, JsonMappingException, JSONException {
                
    	List<CustomerEnquiryPO> dataJsonArray;
		try{

			dataJsonArray  = (List<CustomerEnquiryPO>)new Gson().fromJson(baseJsonObj.get("latestSRXEnquiryInfoList").toString(), new TypeToken<List<CustomerEnquiryPO>>(){}.getType());
		}
		catch(Exception e){
			Log.e("Enquiry LIst", e.getStackTrace().toString());
			dataJsonArray = null;
		}

    	if (dataJsonArray!=null && dataJsonArray.size()!=0) {
	    	layoutCustomerEnquiriesNil.setVisibility(View.GONE);
	    	// Existing rows are removed first because each load or refresh rebuilds the whole
	    	// list.
	    	layoutCustomerEnquiries.removeAllViews();
	    	
	    	if (dataJsonArray!=null && dataJsonArray.size()!=0) {
	        	rowId = new View[dataJsonArray.size()];
	        	rowLine = new View[dataJsonArray.size()];
        	
	        	for (int i=0; i<dataJsonArray.size(); i++) {
		        
		        	final CustomerEnquiryPO po = dataJsonArray.get(i);
		        	
		            rowId[i] = View.inflate(this, R.layout.my_dashboard_row_customer_enquiry, null);
		            final TextView textviewSource = (TextView)rowId[i].findViewById(R.id.textView_mydashboardCustomerEnquirySource);
		            final TextView textviewName = (TextView)rowId[i].findViewById(R.id.textView_mydashboardCustomerEnquiryName);
		            final TextView textviewDate = (TextView)rowId[i].findViewById(R.id.textView_mydashboardCustomerEnquiryDate);
		            final TextView textviewMesage = (TextView)rowId[i].findViewById(R.id.textView_mydashboardCustomerEnquiryMessage);
		            textviewSource.setText(po.getSource());
		            // Name shown with the local mobile number in brackets; the date goes through
		            // convertEnquiryDate.
		            textviewName.setText(po.getName()+" ("+po.getMobileLocalNum()+")");
		            textviewDate.setText(convertEnquiryDate(po.getDate()));
		            textviewMesage.setText(po.getMessage());
		            
		            // Unread messages are shown bold, read ones in normal weight.
		            if (isUnread(po.getUnReadInd())) {
		            	setTextviewBold(textviewMesage);
		            } else {
		            	setTextviewUnbold(textviewMesage);
		            }
		            
		            // Source matched ignoring case; STP gets the green text color, while SRX and
		            // any other source get the blue one.
		            if (po.getSource().equalsIgnoreCase(FROM_SRX)) {
		            	textviewSource.setTextColor(getResources().getColor(R.color.ssm_blue_text));
		            } else if (po.getSource().equalsIgnoreCase(FROM_STP)) {
		            	textviewSource.setTextColor(getResources().getColor(R.color.mydashboard_green_text));
		            } else {
		            	textviewSource.setTextColor(getResources().getColor(R.color.ssm_blue_text));
		            }
		            // Copy of the loop index, captured by the listener and stored in rowNum on
		            // click.
		            final int index = i;
		            rowId[i].setOnClickListener(new OnClickListener() {
			    		@Override
			    		public void onClick(View v) {
			    			
			    		    // Unfinished account and statistics tasks are cancelled before the
			    		    // detail screen opens; onActivityResult starts a fresh refresh on
			    		    // return.
			    		    if(taskInfo!=null && taskInfo.getStatus()!=AsyncTask.Status.FINISHED){
			                    taskInfo.cancel(true);
			                }     
			                if(taskStats!=null && taskStats.getStatus()!=AsyncTask.Status.FINISHED){
			                	taskStats.cancel(true);
			                }
			                
			                Intent intent = new Intent(MyDashboardActivity.this.context, CustomerEnquiryDetailActivity.class);
			                // The enquiry object itself travels as an extra, so CustomerEnquiryPO
			                // has to be Serializable or Parcelable.
			                intent.putExtra("customerEnquiryPO", po);
			                rowNum = index;
			                
			                // An unread enquiry is marked read at once: the message loses its bold
			                // style, the indicator is set to the read value and the DAO is opened,
			                // updated and closed around the save. The detail screen also gets
			                // isUnread=true.
			                if(isUnread(po.getUnReadInd())) {
								intent.putExtra("isUnread", true);
								setTextviewUnbold(textviewMesage);
								po.setUnReadInd(CUSTOMER_ENQUIRY_IS_READ);
			                	customerEnquiryDb.open();
			                	customerEnquiryDb.updateCustomerEnquiry(po);			
			                	customerEnquiryDb.close();
							}
			                
			                // onActivityResult for this request code refreshes and clears
			                // callRefresh, and it runs before onResume, so only one refresh
			                // happens.
			                callRefresh = true;
			                startActivityForResult(intent, MYDASHBOARDACTIVITY);
			    		}
			    	});
		            layoutCustomerEnquiries.addView(rowId[i]);
		            rowLine[i] = new View(this);
		            createLineInView(layoutCustomerEnquiries,rowLine[i]);
	            }
	        }
    	} else {
    		layoutCustomerEnquiries.removeAllViews();
            layoutCustomerEnquiriesNil.setVisibility(View.VISIBLE);
        }        

    	layoutCustomerEnquiriesViewMore.setVisibility(View.VISIBLE);
    }
    
    /**
     * Index of the enquiry row last opened; -1 until a row is clicked.
     */
    private int rowNum = -1;
    /**
     * Row and divider views from the latest enquiry rebuild, indexed like the enquiry list.
     */
    private View[] rowId;
    private View[] rowLine;    
         
    /**
     * Handles the enquiry detail result and the overlay permission result. For the enquiry screen
     * it hides the action-bar badge, starts a refresh and clears callRefresh so onResume does not
     * refresh again. With RESULT_OK it removes the opened row and its divider by rowNum at once,
     * and the refresh response later rebuilds the list.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MYDASHBOARDACTIVITY) {
			textviewCustomerEnquiryBadge.setVisibility(View.GONE);
        	refreshInfo();
        	callRefresh = false;
        	if (resultCode==Activity.RESULT_OK) {
        		layoutCustomerEnquiries.removeView(rowId[rowNum]);
        		layoutCustomerEnquiries.removeView(rowLine[rowNum]);
        	}
		}else if(requestCode == MainActivity.OVERLAY_PERMISSION_REQ_CODE_CHATHEAD){
			if(resultCode == RESULT_OK || Utils.canDrawOverlays(this)){
				// Applies the switch state once the overlay settings screen returns, and
				// the service is touched only if overlays are now allowed.
				LocalUtil.saveShotCutMenuButtonStatus(this, switchShotCut.isChecked());
				if(Utils.canDrawOverlays(this)){
					if(switchShotCut.isChecked())
						startService(new Intent(this,ChatHeadService.class));
					else
						stopService(new Intent(this,ChatHeadService.class));
				}
			}
		}
    }
	
	/**
	 * Runs any pending reload once when returning: callRefresh gives the lighter refresh and
	 * callRefreshXDrone the full account load with drone credits. Each flag is cleared after use,
	 * and when both are set both loads run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (callRefresh) {
			refreshInfo();
			callRefresh = false;
		}

		if(callRefreshXDrone){
			getMyAccountInformation();
			callRefreshXDrone = false;
		}

	}
	
	/**
	 * Set before leaving for purchase URLs, the enquiry detail screen or the full enquiry list.
	 */
	boolean callRefresh = false;

	/**
	 * Set before leaving for the drone screens.
	 */
	boolean callRefreshXDrone = false;
    /**
     * Single entry point for the lighter refresh, used by onResume and onActivityResult.
     */
    private void refreshInfo() {
    	
        refreshMyAccountInformation();
    }
	
	private void setTextviewBold(TextView textView) {
		textView.setTypeface(null, Typeface.BOLD);
	}
	
	private void setTextviewUnbold (TextView textView) {
		textView.setTypeface(null, Typeface.NORMAL);
	}

	// Add line
    private void createLine(LinearLayout layout) {
        // Each call adds a new one-pixel light grey divider that matches the parent's width.
        View view = new View(this);
        LayoutParams l = new LayoutParams(LayoutParams.FILL_PARENT, 1);                                                                 
        view.setLayoutParams(l);
        view.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        layout.addView(view);           
    }
    
	/**
	 * Same as createLine but styles and adds the caller's view, so the caller can keep it and
	 * remove it later, as rowLine does.
	 */
	private void createLineInView(LinearLayout layout, View view) {
        LayoutParams l = new LayoutParams(LayoutParams.FILL_PARENT, 1);                                                                 
        view.setLayoutParams(l);
        view.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        layout.addView(view);           
    }
    
    /**
     * Turns an enquiry date string into a short label. The two patterns are tried in turn, and if
     * neither parses or formatting throws, an empty string is returned. A date not before
     * DateUtil.getSysdateWithoutTime() shows the time, so 15:05 becomes "3:05 PM" in an English
     * locale. A day difference of 1 shows the yesterday string, under 7 the weekday abbreviation,
     * and anything older dd-MM-yy.
     */
    private String convertEnquiryDate(String dateString){
		// 17-Jul-14 00:00
    	Date date = DateUtil.convert(dateString, "dd-MMM-yy HH:mm");
		if (date==null) date = DateUtil.convert(dateString, "yyyy-MM-dd HH:mm");
		if(date!=null) {
			Calendar time = new GregorianCalendar();
			time.setTime(date);
			String displayDate = "";
			try {
				// Day is today - return time
				if (!date.before(DateUtil.getSysdateWithoutTime())) {
					displayDate = DateUtil.convert(date, "h:mm a");
				} else if (DateUtil.differenceInDays(time, Calendar.getInstance()) == 1) {
					// Day is yesterday - show word Yesterday
					displayDate = getResources().getString(R.string.yesterday);
				} else if (DateUtil.differenceInDays(time, Calendar.getInstance()) < 7) {
					// less than a week ago - show Mon , Tue etc
					displayDate = DateUtil.convert(date, "EEE");
				} else {
					// More than a week ago - dd-mm-yy
					displayDate = DateUtil.convert(date, "dd-MM-yy");
				}
				return displayDate;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
    }
    
    /**
     * Cancels unfinished account and statistics tasks, sets callRefresh so onResume reloads on
     * return, hides the action-bar badge and opens the full enquiry list.
     */
    public void viewMoreEnquiries(View view) {
        if(taskInfo!=null && taskInfo.getStatus()!=AsyncTask.Status.FINISHED){
            taskInfo.cancel(true);
        }     
        if(taskStats!=null && taskStats.getStatus()!=AsyncTask.Status.FINISHED){
        	taskStats.cancel(true);
        }
        
        callRefresh = true;
   
        Intent intent = new Intent(activity, CustomerEnquiryActivity.class);
		textviewCustomerEnquiryBadge.setVisibility(View.GONE);
        startActivity(intent);
    }


	/**
	 * True only when the indicator equals the unread value, ignoring case; any other non-null
	 * value counts as read.
	 */
	public boolean isUnread(String unReadInd) {
		if (unReadInd.equalsIgnoreCase(CUSTOMER_ENQUIRY_IS_UNREAD)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false for a null or empty subscription. Otherwise the display value is looked up in
	 * the subscriptionValue array and mapped by the same index to subscriptionKey. Keys HRA and
	 * NPI return false, while any other key, or a value not in the array, returns true. The two
	 * arrays must stay the same length and order.
	 */
	public boolean checkSubscription(String subscription) {
		// HRA and NPI memberships are not allowed to top up
		if(!StringUtil.isNullOrEmpty(subscription)){
			Boolean canPurchase = true;

			String[] subscriptionKeys = getResources().getStringArray(R.array.subscriptionKey);
			String[] subscriptionValues = getResources().getStringArray(R.array.subscriptionValue);

			if (Arrays.asList(subscriptionValues).contains(subscription)) {
				String subscriptionKey = subscriptionKeys[Arrays.asList(subscriptionValues).indexOf(subscription)];
				if (subscriptionKey.equals("HRA") || subscriptionKey.equals("NPI")) {
					return canPurchase = false;
				}
			}

			return canPurchase;
		}

		return false;
	}


	/**
	 * Only calls the default back behaviour.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

}
