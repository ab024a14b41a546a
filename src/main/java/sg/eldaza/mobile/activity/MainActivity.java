/*
 * Runs the app's home dashboard. It binds the badge and menu views, refreshes them on creation and
 * on restart, and sends each menu tap to another screen. Most taps first pass a login check and a
 * check on the stored subscription type. A deep link whose data string contains a chat path opens
 * the conversation list, using the first run of digits in the string as the conversation id.
 * Staff-only controls appear after a local email check or an asynchronous server query. onResume
 * registers the badge receiver and onPause unregisters it; the chat head service is stopped and
 * the cached chat history file is deleted when another app's task comes to the top or when the
 * activity is destroyed.
 */
package sg.eldaza.mobile.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.fcm.FcmInstanceIdRefreshHandlerService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.LocalUtil;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.NotificationsUtils;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.dao.StatisticDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.PropertyTrackerPO;
import sg.eldaza.mobile.domain.StatisticPO;
import sg.eldaza.mobile.domain.UserPO;
import sg.eldaza.mobile.helper.LoadMainPageHelper;
import sg.eldaza.mobile.helper.LoginHelper;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tracking.MainMenuItemKeys;
import sg.eldaza.mobile.tracking.MenuItemTracker;

/**
 * Extends BaseActivity and supplies its layout through getRootLayout. Most public methods take a
 * single View, which is the signature Android requires for onClick handlers declared in a layout.
 * A null View means the call came from deep-link handling rather than from a tap.
 */
public class MainActivity extends BaseActivity {

    public static final String TAG = "MainActivity";
    /**
     * These badge and label views are assigned in setViews, so they are null until it runs.
     * LoadMainPageHelper fills the badges, and onNotice refills three of them whenever the ordered
     * broadcast arrives.
     */
    private TextView  ssmBadgeTV, textViewCustomerLeadBadge, alertBadgeTV, customerEnquiryBadgeTV, customerEnquiryBadgeOnDashboardTV, myClientTV, textViewSwitchServersValue,
            textViewSuperAccountValue, textViewLogOutValue;
    /**
     * Reused by the listing and client navigation methods, which write a "fromwhere" marker into
     * the default shared preferences just before they start the next screen.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ImageView imgSignUp;
    /**
     * Assigned only inside the loadMyPropertyTrackers response handler and stays null until that
     * request succeeds.
     */
    private List<PropertyTrackerPO> propertyTrackerList;
    private ImageView imgViewCustomizeAgentCV;
    private ScrollView scrollViewMain;
    /**
     * Holds the last conversation id taken from a deep link. It starts as an empty string and is
     * only sent as an extra when goToSSMCobroke or goToCustomerLeads receives a null View.
     */
    private String chatConversationId = "";
    /**
     * Request code for the storage and phone-state permission request in requestPermission(List);
     * onRequestPermissionsResult reacts only to this code.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 15000;
    public static final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 121213;

    /**
     * Request code used when opening the overlay-permission settings screen. It is public, static
     * and not final.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE_CHATHEAD = 1234;

    /**
     * Handles the launch intent in two separate steps. First it shows an optional success message
     * from the extras. Then it inspects the data URI for a chat deep link.
     */
    void getParametersFromIntent()
    {
        Intent intent1 = getIntent();
        if (intent1 != null && intent1.getExtras() != null)
        {
            Intent intent = getIntent();
            // When the "exclusiveSuccessMsg" extra is present and not empty, it is shown in an
            // alert titled with the app name.
            String exclusiveSuccessMsg = intent.getExtras().getString("exclusiveSuccessMsg");
            if (!StringUtil.isNullOrEmpty(exclusiveSuccessMsg))
            {
                showAlertDialog(getString(R.string.app_name), exclusiveSuccessMsg);
            }
        }

        Uri data = getIntent().getData();
        String urlString = getIntent().getDataString();
        if (!StringUtil.isEmpty(urlString)) {
            // The pattern matches the first run of digits anywhere in the URL. For a data string
            // ending in "/chat/agent/conversations/42", the id is "42". Digits earlier in the
            // string would win instead.
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(urlString);
            String conversationId = "";

            // find() must run before group(). Short-circuit evaluation keeps group() from being
            // called when there is no match, which would otherwise throw IllegalStateException.
            if (m.find() && !StringUtil.isEmpty(m.group()))
                conversationId = m.group();

            // If the URL has no digits, the previous chatConversationId is kept rather than being
            // cleared.
            if (!StringUtil.isEmpty(conversationId))
                this.chatConversationId = conversationId;

            System.out.println(data + " URL String " + urlString + " conversation Id " + conversationId);
            // Passing a null View tells the target method that it was reached from a deep link, so
            // it attaches chatConversationId. Any other path only records the id and navigates
            // nowhere.
            if (urlString.contains("/chat/agent/conversations")) {
                goToSSMCobroke(null);
            } else if (urlString.contains("/chat/consumer/conversations")) {
                goToCustomerLeads(null);
            }
        }
    }

    /**
     * Creates each analytics tracker lazily and caches it in the shared Constants.mTrackers map.
     * APP_TRACKER is built from the app_tracker XML and every other name from global_tracker. The
     * method is synchronized so two threads cannot both create and store a tracker for the same
     * name.
     */
    synchronized Tracker getTracker(Constants.TrackerName trackerId) {
        if (!Constants.mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == Constants.TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            Constants.mTrackers.put(trackerId, t);

        }
        return Constants.mTrackers.get(trackerId);
    }


    @Override
    protected void openQuickMenu() {
        super.openQuickMenu();
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return super.checkPermission(permission, pid, uid);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the dashboard. It sends a screen-view hit, binds the views, and fills badges and
     * visibility through refreshViews. It then sets the agent CV prompt, asks for permissions,
     * cleans up old mortgage files and starts notification registration.
     */
    void setViews()
    {

        Display display = getWindowManager().getDefaultDisplay();

        // Sends a screen-view hit through the cached app tracker, with the screen and app names
        // set first so that they are attached to the hit.
        Tracker t = getTracker(Constants.TrackerName.APP_TRACKER);
        t.setScreenName("Home Screen");
        t.setAppName("Cobroke");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Every view must be bound before refreshViews runs, because refreshViews and the
        // staff-feature methods write into these fields.
        ssmBadgeTV = (TextView)findViewById(R.id.textView_ssmBadge);
        textViewCustomerLeadBadge = (TextView)findViewById(R.id.textView_customerLeadBadge);
        customerEnquiryBadgeOnDashboardTV = (TextView) findViewById(R.id.textView_customerEnquiryBadgeOnDashBoard);
        alertBadgeTV = (TextView)findViewById(R.id.textView_alertsBadge);
        myClientTV = (TextView) findViewById(R.id.textView_myClientBadge);
        textViewSwitchServersValue = (TextView) findViewById(R.id.textView_switchServerValue);
        textViewSuperAccountValue = (TextView) findViewById(R.id.textView_superAccountValue);
        textViewLogOutValue = (TextView) findViewById(R.id.textView_logOutValue);
        imgSignUp = (ImageView) findViewById(R.id.imgSignUp);
        scrollViewMain = (ScrollView) findViewById(R.id.main_scroll_view);
        imgViewCustomizeAgentCV = (ImageView) findViewById(R.id.imageView_customiseNow);

        refreshViews();


        // The "customise now" image is hidden once the AGENT_CV preference is true; it stays
        // visible by default because the preference defaults to false.
        if(hasAgentCV()) {
            imgViewCustomizeAgentCV.setVisibility(View.GONE);
        } else {
            imgViewCustomizeAgentCV.setVisibility(View.VISIBLE);
        }

        // Besides requesting permissions, this may start ChatHeadService when drawing over other
        // apps is allowed and the shortcut menu setting is on.
        askAllPermissionGranted();

        //Delete mortgage photos and documents which are after 2 months
        MortageReportUtil.deleteMortgageDocsPhotosAfter2Months(this);

        startNotificationService();
    }

    /**
     * Decides whether to register for push messages. On Lollipop and later, registration runs only
     * if notifications are enabled for the app; otherwise the push token is unregistered. Before
     * Lollipop, registration always runs.
     */
    private void startNotificationService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (NotificationsUtils.isNotificationEnabled(this)) {
                    startFcmIntentService();
                } else {
                    NotificationsUtils.unRegisterAPNSToken(this);
                    Calendar calendar = Calendar.getInstance();
                    // The reminder dialog and toast appear only when the current day of the month
                    // is 1. On any other day a disabled state is handled silently, apart from
                    // unregistering the token.
                    if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                        showNotificationInfoDialog();
                        Log.d("Notification", "isOff");
                        UIUtil.showToast(this, "Notification is off ", Toast.LENGTH_LONG);
                    }
                }
            } else {
                startFcmIntentService();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts FcmInstanceIdRefreshHandlerService. From Android O onward it is queued through
     * JobIntentService, because background service starts are restricted there; older versions use
     * a plain startService call.
     */
    private void startFcmIntentService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // JobIntentService requires the same job id, here 1001, for every enqueue of the same
            // service class.
            JobIntentService.enqueueWork(this, FcmInstanceIdRefreshHandlerService.class, 1001, new Intent());
        } else {
            startService(new Intent(this, FcmInstanceIdRefreshHandlerService.class));
        }
    }

    /**
     * The same gate opens most goTo methods: when LoginHelper.needToLoginClient is true, a
     * LoginDialog is shown and the method returns before any tracking or navigation. After that, a
     * menu click is tracked and the mortgage referral screen opens.
     */
    public void goToMortgageReferral(View v) {
        if (LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }
        trackMarketingMenuItem(MainMenuItemKeys.MORTGAGE_REFERRAL);
        Intent intent = new Intent(this, InviteClientSMAP.class);
        startActivity(intent);
    }
    /**
     * Login-gated only: tracks the click, then opens the X Drone menu screen without checking the
     * subscription.
     */
    public void goToXDroneListing(View v) {
        if (LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }
        trackMarketingMenuItem(MainMenuItemKeys.GET_X_DRONE);
        Intent intent = new Intent(this, XDroneMenuActivity.class);
        startActivity(intent);
    }
    /**
     * Opens one of two mortgage screens, chosen by the server's answer about mortgage rate access.
     */
    public void goToMortgageVIPProgram(View v) {
        if (LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }
        String subscriptionType = UserDao.getSubscriptionType(this);
        // Unlike most menu items, a rejected subscription here gives no alert. An empty
        // subscription, "LTH" or "TRI" (ignoring case) simply returns.
        if (!StringUtil.isNullOrEmpty(subscriptionType)) {
            if ("LTH".equalsIgnoreCase(subscriptionType) || "TRI".equalsIgnoreCase(subscriptionType)) {
                return;
            }
        } else {
            return;
        }
        trackMarketingMenuItem(MainMenuItemKeys.MORTGAGE_VIP_PROGRAM);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("action", "hasMortgageRateAccess");
        SimpleRequestResponseTask mortgageVIPClientFolderTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/login.mobile3",
                                                            requestParams, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jo) throws Exception {
                // A "result" of 0 opens the VIP screen and 1 opens the client folder screen. A
                // missing, null or other value does nothing.
                if (jo.has("result") && !jo.isNull("result")) {
                    int result = jo.getInt("result");
                    if (result == 0) {
                        Intent intent = new Intent(MainActivity.this, SrxVipActivity.class);
                        startActivity(intent);
                    } else if (result == 1) {
                        Intent intent = new Intent(MainActivity.this, Mortgage_Client_Folder_Activity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        mortgageVIPClientFolderTask.setCheckResponse(true).execute();
    }

    /**
     * Recomputes the dashboard from stored data: statistics, badges, the sign-up image and
     * staff-only sections. It reads views bound in setViews and is also called from onRestart.
     */
    private void refreshViews() {
        if (!Constants.isXValuationApp()) {
            StatisticDao statisticDao = new StatisticDao(this);
            StatisticPO statisticPO = statisticDao.getStats();
            if (statisticPO != null) {
                if (!StringUtil.isNullOrEmpty(statisticPO.getActiveAgents())) {

                }
                if (!StringUtil.isNullOrEmpty(statisticPO.getActiveExclusives())) {

                }
                if (!StringUtil.isNullOrEmpty(statisticPO.getActiveListings())) {

                }
            }
        }
        // Badges are loaded only when a user id is stored. The X Valuation variant skips the
        // alert, client and agent CV advertisement loaders.
        String userId = UserDao.getUserId(this);
        if (!StringUtil.isNullOrEmpty(userId)) {
            LoadMainPageHelper.populateSSMBadge(this, ssmBadgeTV);
            LoadMainPageHelper.populateSSMBadgeForConsumer(this, textViewCustomerLeadBadge);
            if (!Constants.isXValuationApp()) {
                LoadMainPageHelper.populateAlertBadge(this, alertBadgeTV);
                LoadMainPageHelper.populateMyClientBadge(this, myClientTV);
                LoadMainPageHelper.populateAgentCvAds(this);
            }
        }

        // Looks the image up again if the field is still null, so the visibility call below cannot
        // hit an unbound field.
        if (imgSignUp == null){
            imgSignUp = (ImageView) findViewById(R.id.imgSignUp);
        }
        // The TRACKER_REGISTERED flag written by savedTrackerStatusInSharePreference hides the
        // sign-up image once the user has property trackers.
        if (havePropertyTracker()) {
            imgSignUp.setVisibility(View.GONE);
        } else {
            imgSignUp.setVisibility(View.VISIBLE);
        }

        UserPO userPO = new UserPO();
        userPO = UserDao.getDefaultUser(this);

        // Because && binds tighter than ||, the staff check passes when either the default user's
        // email or the stored user email is non-empty and contains the staff domain.
        if (!StringUtil.isNullOrEmpty(UserDao.getDefaultUser(this).getEmail()) && UserDao.getDefaultUser(this).getEmail().contains("@company.example") || !StringUtil.isNullOrEmpty(UserDao.getUserEmail(this)) && UserDao.getUserEmail(this).contains("@company.example")) {
            refreshStreetSineStuffFeatures();
        }
        // Runs on every refresh, but hides sections only in the X Valuation variant.
        refreshXValuationSubscriberFeatures();
    }

    /**
     * Allows only the listed subscription types, ignoring case. A null type fails every
     * equalsIgnoreCase test, so it gets the package alert like any unlisted type.
     */
    public void goToFloorPlans(View view)
    {
        String subscriptionType = UserDao.getSubscriptionType(this);

        if ("NPI".equalsIgnoreCase(subscriptionType) || "LTA".equalsIgnoreCase(subscriptionType) || "HRC".equalsIgnoreCase(subscriptionType) || "HRB".equalsIgnoreCase(subscriptionType)
                || "HRD".equalsIgnoreCase(subscriptionType) || "LCM".equalsIgnoreCase(subscriptionType) || "HRE".equalsIgnoreCase(subscriptionType))
        {

        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.packageHREOnly)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.FLOOR_PLANS_SITE_MAP_AND_ELEVATION);
        Intent intent = new Intent(this, FloorPlanActivity.class);
        startActivity(intent);
    }
    /**
     * Hides the marketing, pricing and office sections and the stats view when
     * Constants.isXValuationApp is true. Nothing is shown again when it is false.
     */
    private void refreshXValuationSubscriberFeatures() {
        if (Constants.isXValuationApp()) {
            findViewById(R.id.viewGroup_postListingsContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_customerEnquiriesContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_newProjectsContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_mopLocatorContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_agentCVContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_calculatorsContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_myClientsContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_myAlertsContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_myTransactionsContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_findAgentsContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_fengshuiContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_trainingsContainer).setVisibility(View.GONE);
            findViewById(R.id.viewGroup_feedbackContainer).setVisibility(View.GONE);
            findViewById(R.id.view_stats).setVisibility(View.GONE);
        }
    }

    /**
     * First hides every staff-only view, then decides visibility. Without a super account id, a
     * local email check or an asynchronous server query decides. With one, everyone except the two
     * listed emails gets the staff views.
     */
    private void refreshStreetSineStuffFeatures() {
        findViewById(R.id.textView_staffOnly).setVisibility(View.GONE);
        findViewById(R.id.viewGroup_switchServersContainer).setVisibility(View.GONE);
        findViewById(R.id.viewGroup_superAccountContainer).setVisibility(View.GONE);
        findViewById(R.id.viewGroup_logOutContainer).setVisibility(View.GONE);

        if (StringUtil.isNullOrEmpty(PackageUtil.getSuperAccountId(this))) {
            if(isFormerBossesEmail()) {
                refreshStreetSineStuffFeaturesAfterDatasourceLoaded(false);
            } else {
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("action", "isStreetSineUser");
                // The query shows no progress bar, suppresses exceptions, does not close the
                // screen on error and runs on the priority executor. The staff views stay hidden
                // until a response arrives, and stay hidden if none arrives.
                SimpleRequestResponseTask isStreetSineUserTask = new SimpleRequestResponseTask(this, "https://www.host.example/mobile/cobroke/postCobrokeListing2.cobroke",
                                                                requestParams, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jo) throws Exception {
                        String result = jo.getString("result");
                        // Only the string "true", compared ignoring case, shows the staff views;
                        // any other value hides them.
                        refreshStreetSineStuffFeaturesAfterDatasourceLoaded("true".equalsIgnoreCase(result));
                    }
                });
                isStreetSineUserTask.setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true).setCheckResponse(false)
                                                .executeOnExecutor(SimpleRequestResponseTask.getPriorityExecutor());
            }
        } else {
            if(isFormerBossesEmail()) {
                refreshStreetSineStuffFeaturesAfterDatasourceLoaded(false);
            } else {
                refreshStreetSineStuffFeaturesAfterDatasourceLoaded(true);
            }
        }
    }

    /**
     * Returns true only for two fixed email addresses, compared ignoring case. A null or empty
     * stored email returns false.
     */
    private boolean isFormerBossesEmail() {
        String userEmail = UserDao.getUserEmail(this);
        if (!StringUtil.isNullOrEmpty(userEmail)) {
            if(userEmail.equalsIgnoreCase("first.person@company.example") || userEmail.equalsIgnoreCase("second.person@company.example")) {
                return true;
            }
        }
        return false;
    }
    /**
     * Shows or hides each staff-only container together and refreshes their labels. The labels are
     * filled even when their containers are hidden.
     */
    private void refreshStreetSineStuffFeaturesAfterDatasourceLoaded(boolean isStreetSineUser) {
        findViewById(R.id.textView_staffOnly).setVisibility(isStreetSineUser ? View.VISIBLE : View.GONE);
        findViewById(R.id.viewGroup_switchServersContainer).setVisibility(isStreetSineUser ? View.VISIBLE : View.GONE);
        textViewSwitchServersValue.setText(PackageUtil.getBaseUrl(this).replace("http://", ""));
        findViewById(R.id.viewGroup_superAccountContainer).setVisibility(isStreetSineUser ? View.VISIBLE : View.GONE);
        textViewSuperAccountValue.setText(PackageUtil.getSuperAccountEmail(this));
        findViewById(R.id.viewGroup_newProjectsContainer).setVisibility(isStreetSineUser ? View.VISIBLE : View.GONE);
        findViewById(R.id.viewGroup_mortgageVipProgram).setVisibility(isStreetSineUser ? View.VISIBLE : View.GONE);
        findViewById(R.id.viewGroup_DOM).setVisibility(isStreetSineUser ? View.VISIBLE : View.GONE);
        findViewById(R.id.oldValuationLayout).setVisibility(isStreetSineUser ? View.VISIBLE : View.GONE);

        String userId = UserDao.getUserId(this);
        // The log-out row needs both staff status and a stored user id; if either is missing it
        // stays hidden.
        findViewById(R.id.viewGroup_logOutContainer).setVisibility((!isStreetSineUser || StringUtil.isNullOrEmpty(userId)) ? View.GONE : View.VISIBLE);
        textViewLogOutValue.setText(UserDao.getUserEmail(this));
    }

    /**
     * onResume and onPause are paired. The receiver registered here is unregistered in onPause, so
     * these two must stay in step or unregisterReceiver throws.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The filter listens for the app's ordered broadcast action. Priority 2 places this
        // receiver ahead of lower-priority receivers in the delivery order.
        IntentFilter filter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");
        filter.setPriority(2);
        registerReceiver(onNotice, filter);
        // Clearing currentModule marks that no feature module is active while the dashboard is in
        // front.
        GlobalVariables.currentModule = null;
        // The file cache is emptied on every resume, not only on the first.
        FileCache cache = new FileCache(this);
        cache.clear();

        AppEventsLogger.activateApp(getApplication());
    }

    /**
     * Handles a deep link delivered while the activity already exists. It reads the intent passed
     * in, not getIntent(), using the same digit extraction and path routing as
     * getParametersFromIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            Uri data = intent.getData();
            String urlString = intent.getDataString();
            if (!StringUtil.isEmpty(urlString)) {
                Pattern p = Pattern.compile("\\d+");
                Matcher m = p.matcher(urlString);
                String conversationId = "";
                // Here the id is only updated inside the match branch, so a URL with no digits
                // keeps the earlier conversation id.
                if (m.find() && !StringUtil.isEmpty(m.group())) {
                    conversationId = m.group();
                    if (!StringUtil.isEmpty(conversationId))
                        this.chatConversationId = conversationId;
                }
                System.out.println(data + " URL String " + urlString + " conversation Id " + conversationId);
                if (urlString.contains("/chat/agent/conversations")) {
                    goToSSMCobroke(null);
                } else if (urlString.contains("/chat/consumer/conversations")) {
                    goToCustomerLeads(null);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared rejection message for the transaction, listing, alert and agent searches when
     * UserDao.hasHomeReportAccess is false.
     */
    private void showNoHomeReportAccessAlert() {
        showAlertDialog(null, "You need to be a StreetSine Home Report Subscriber to use this function.");
    }

    /**
     * Scrolls the main ScrollView so that the marketing header's top edge is at the top of the
     * viewport.
     */
    public void goToMarketingSection(View view)
    {
        TextView tv = (TextView) findViewById(R.id.textView53);
        scrollViewMain.scrollTo(0,tv.getTop());
    }

    public void goToPricingSection(View view)
    {
        TextView tv = (TextView) findViewById(R.id.textViewPricing);
        scrollViewMain.scrollTo(0,tv.getTop());
    }

    /**
     * getBottom exceeds the scrollable range, and ScrollView.scrollTo clamps to the content
     * bounds, so this lands at the very end of the dashboard.
     */
    public void goToMyOfficeSection(View view)
    {
        scrollViewMain.scrollTo(0,scrollViewMain.getBottom());
    }

    /**
     * Opens the listing search restricted to owner posters. Access needs login and an exact,
     * case-sensitive "HRB" or "HRD" subscription.
     */
    public void goToFSBOListing(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if(!StringUtil.isNullOrEmpty(subscriptionType) && (subscriptionType.equals("HRB") || subscriptionType.equals("HRD"))) {

        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMarketingMenuItem(MainMenuItemKeys.FSBO_FRBO);
        // The criteria set an owner poster type, an empty sale filter, one listing group and a
        // fixed list of sub-type ids. Both sale and rent listings are searched because isSale is
        // empty.
        HomeSearchCriteriaPO homeSearchCriteria = new HomeSearchCriteriaPO();
        homeSearchCriteria.posterType = "owner";
        homeSearchCriteria.setIsSale("");
        homeSearchCriteria.setWantedListingGroups("tableLP");
        homeSearchCriteria.setCdResearchSubTypes("6,7,5,8,10,16,17,1,2,3,4,18,19,11,12,13,14,15,20");
        Intent intent = new Intent(this, SearchListingsResultProjectListingsActivity.class);
        intent.putExtra("SearchCriteria",  homeSearchCriteria);
        intent.putExtra("showCommercial", true);
        intent.putExtra("FSBO_Only", true);
        intent.putExtra("Show_Phone", true);
        intent.putExtra("Show_Search", true);
        startActivity(intent);
    }

    /**
     * These three helpers pass a click to MenuItemTracker under the marketing-and-cobroke, pricing
     * or my-office category.
     */
    public void trackMarketingMenuItem(MainMenuItemKeys itemCode)
    {
        MenuItemTracker.trackMarketingAndCobrokeMenuItemClicked(this, itemCode);
    }

    public void trackPricingMenuItem(MainMenuItemKeys itemCode)
    {
        MenuItemTracker.trackPricingMenuItemClicked(this, itemCode);
    }

    public void trackMyOfficeMenuItem(MainMenuItemKeys itemCode)
    {
        MenuItemTracker.trackMyOfficeMenuItemClicked(this, itemCode);
    }

    /**
     * Login-gated only. It starts the listings screen with request code 1, so onActivityResult can
     * react when that screen returns result code 11.
     */
    public void goToPostAndManageMyListings(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        trackMarketingMenuItem(MainMenuItemKeys.POST_AND_MANAGE_MY_LISTINGS);
        GlobalVariables.currentMenu = "myListings";
        Intent intent = new Intent(this, MyListingsActivity.class);

        startActivityForResult(intent, 1);
    }

    /**
     * Any non-empty subscription other than "NPI" passes. The comparison is case-sensitive, so
     * "npi" would pass.
     */
    public void goToTopUpV360(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("NPI")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.BOOK_V360);

        Intent intent = new Intent(this, book_v_360_virtual_tour_activity.class);
        startActivity(intent);
    }

    /**
     * Uses the same gate as goToTopUpV360: login, then any non-empty subscription other than an
     * exact "NPI".
     */
    public void goToPrintClassifieds(View view)
    {

        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("NPI")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.BOOK_ADS_ON_CLASSIFIED);

        Intent intent = new Intent(this, ViewPrintClassifiedsActivity.class);
        startActivity(intent);
    }

    /**
     * Rejects an empty subscription or an exact "TRI". The extra tells XValuePlusActivity to start
     * in its view-X-value mode.
     */
    public void goToXValuePlus(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("TRI")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackPricingMenuItem(MainMenuItemKeys.GET_X_VALUE);
        Intent intent = new Intent(this, XValuePlusActivity.class);
        intent.putExtra("FROM_TYPE", XValuePlusActivity.FROM_TYPE_VIEW_X_VALUE);
        startActivity(intent);
    }

    /**
     * Any non-empty subscription type is accepted.
     */
    public void goToRequestValuationReport(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }
        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType)) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackPricingMenuItem(MainMenuItemKeys.REQUEST_SRX_VALUATION_REPORT);
        Intent intent = new Intent(this, ValuationRequestListingActivity.class);
        startActivity(intent);
    }

    /**
     * "HRD", "HRC" and "HRB" pass. "HRE" gets its own package message, and anything else,
     * including empty, gets the generic subscription alert.
     */
    public void goToMySGHome(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType)) {
            if ("HRD".equalsIgnoreCase(subscriptionType) || "HRC".equalsIgnoreCase(subscriptionType) || "HRB".equalsIgnoreCase(subscriptionType))
            {

            } else if ("HRE".equalsIgnoreCase(subscriptionType)) {
                UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.packageHREOnly)).show();
                return;
            } else {
                UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
                return;
            }
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }
        trackMarketingMenuItem(MainMenuItemKeys.MYSG_HOME);

        // Navigation is not immediate: the next screen is chosen only after the tracker request
        // below completes.
        loadMyPropertyTrackers();
    }

    /**
     * Needs login, home report access, and a non-empty subscription that is neither "NPI" nor
     * "TRI", ignoring case.
     */
    public void goToResidentialTransaction(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        boolean hasHomeReportAccess = UserDao.hasHomeReportAccess(this);
        if(!hasHomeReportAccess) {
            showNoHomeReportAccessAlert();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equalsIgnoreCase("NPI") && !subscriptionType.equalsIgnoreCase("TRI")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackPricingMenuItem(MainMenuItemKeys.RESIDENTIAL_TRANSACTIONS);

        GlobalVariables.currentMenu = "residentialTransaction";
        // The currentModule values set in this class are 1 valuation, 2 listings, 3 NPM, 4 find
        // agents, 5 clients, 6 transactions and 7 alerts. onResume resets it to null.
        GlobalVariables.currentModule = 6;

        Intent intent = new Intent(this, SearchTransactionsActivity.class);
        intent.putExtra("projectType", "2");
        intent.putExtra("showCommercial", false);
        intent.putExtra("searchBy", "1");
        startActivity(intent);
    }

    /**
     * Needs login, home report access and a non-empty subscription; the second check below then
     * narrows it to "HRB" or "HRD".
     */
    public void goToCommercialTransaction(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        boolean hasHomeReportAccess = UserDao.hasHomeReportAccess(this);
        if(!hasHomeReportAccess) {
            showNoHomeReportAccessAlert();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType)) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        // The click is tracked before the "HRB"/"HRD" check, so rejected "HRE" and other users are
        // still recorded. Both rejection branches show the same alert.
        trackPricingMenuItem(MainMenuItemKeys.COMMERCIAL_TRANSACTIONS);
        if (subscriptionType.equalsIgnoreCase("HRB") || subscriptionType.equalsIgnoreCase("HRD")) {

        } else if(subscriptionType.equalsIgnoreCase("HRE")) {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        GlobalVariables.currentMenu = "commercialTransaction";
        GlobalVariables.currentModule = 6;

        Intent intent = new Intent(this, SearchTransactionsActivity.class);
        intent.putExtra("projectType", "3");
        intent.putExtra("showCommercial", true);
        startActivity(intent);
    }

    /**
     * Requires login and home report access. Any subscription except "TRI" opens the residential
     * search, including an empty one.
     */
    public void goToResidentialListings(View view) {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        boolean hasHomeReportAccess = UserDao.hasHomeReportAccess(this);
        if(!hasHomeReportAccess) {
            showNoHomeReportAccessAlert();
            return;
        }

        // Tracking happens before the "TRI" check, so a rejected click is still recorded.
        trackMarketingMenuItem(MainMenuItemKeys.SEARCH_RESIDENTIAL_LISTINGS);
        String subscriptionType = UserDao.getSubscriptionType(this);
        if (StringUtil.isNullOrEmpty(subscriptionType)) {
            // The empty-subscription branch and the final else branch set the same state and
            // extras. "fromwhere" is stored as "mainpage" before the search opens.
            GlobalVariables.currentMenu = "residentialListing";
            GlobalVariables.currentModule = 2;
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            editor = preferences.edit();
            editor.putString("fromwhere", "mainpage");
            editor.apply();

            Intent intent = new Intent(this, SearchListingsActivity.class);
            intent.putExtra("showCommercial", false);
            startActivity(intent);
        }
        else if (subscriptionType.equalsIgnoreCase("TRI")) {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
        }
        else {
            GlobalVariables.currentMenu = "residentialListing";
            GlobalVariables.currentModule = 2;
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            editor = preferences.edit();
            editor.putString("fromwhere", "mainpage");
            editor.apply();

            Intent intent = new Intent(this, SearchListingsActivity.class);
            intent.putExtra("showCommercial", false);
            startActivity(intent);
        }
    }

    /**
     * Needs login, home report access, and one of the listed subscription types, ignoring case.
     * Any other type, or an empty one, gets the alert.
     */
    public void goToCommercialListings(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        boolean hasHomeReportAccess = UserDao.hasHomeReportAccess(this);
        if(!hasHomeReportAccess) {
            showNoHomeReportAccessAlert();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType)) {
            if ("LTA".equalsIgnoreCase(subscriptionType) || "LTM".equalsIgnoreCase(subscriptionType) || "HRC".equalsIgnoreCase(subscriptionType) || "HRB".equalsIgnoreCase(subscriptionType)
                    || "HRD".equalsIgnoreCase(subscriptionType) || "LCM".equalsIgnoreCase(subscriptionType) || "HRE".equalsIgnoreCase(subscriptionType))
            {

            } else {
                UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
                return;
            }
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMarketingMenuItem(MainMenuItemKeys.SEARCH_COMMERCIAL_LISTINGS);

        // Uses the same menu name and module as the residential search; the showCommercial extra
        // is what distinguishes this flow.
        GlobalVariables.currentMenu = "residentialListing";
        GlobalVariables.currentModule = 2;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        editor.putString("fromwhere", "mainpage");
        editor.apply();
        Intent intent = new Intent(this, SearchListingsActivity.class);
        intent.putExtra("showCommercial", true);
        startActivity(intent);
    }

    /**
     * Rejects an empty subscription, an exact "NPI", or "TRI" or "LTH" ignoring case.
     */
    public void goToMopLocator(View view) {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }
        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("NPI") && !subscriptionType.equalsIgnoreCase("TRI") && !subscriptionType.equalsIgnoreCase("LTH")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.HDB_MOP_LOCATOR);
        Intent intent = new Intent(this, MopListActivity.class);
        startActivity(intent);
    }

    /**
     * Rejects an empty subscription or an exact "NPI" or "HRA".
     */
    public void goToCustomerEnquiry(View view){
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("NPI")
                && !subscriptionType.equals("HRA")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMarketingMenuItem(MainMenuItemKeys.CUSTOMER_ENQUIRIES);

        GlobalVariables.currentMenu = "customerEnquiries";
        Intent intent = new Intent(this, CustomerEnquiryActivity.class);
        startActivity(intent);
    }

    /**
     * Rejects an empty subscription or an exact "TRI", "NPI" or "HRA". goToCalculators uses the
     * same rule.
     */
    public void goToAgentCv(View view){
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("TRI") && !subscriptionType.equals("NPI")
                && !subscriptionType.equals("HRA")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.AGENT_CV);

        Intent intent = new Intent(this, ViewAgentCvActivity.class);
        startActivity(intent);
    }

    public void goToCalculators(View view){
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }
        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("TRI") && !subscriptionType.equals("NPI")
                && !subscriptionType.equals("HRA")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.PROPERTY_CALCULATOR);

        GlobalVariables.currentMenu = "calculator";
        Intent intent = new Intent(this, SimpleCalculatorActivity.class);
        startActivity(intent);
    }

    /**
     * Rejects an empty subscription or an exact "TRI", "LTH", "NPI" or "HRA". A null View, meaning
     * a deep-link call, adds the stored conversation id so the target can open that conversation.
     */
    public void goToSSMCobroke(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }
        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("TRI") && !subscriptionType.equals("LTH") && !subscriptionType.equals("NPI") && !subscriptionType.equals("HRA")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMarketingMenuItem(MainMenuItemKeys.SSM_COBROKE);

        GlobalVariables.currentMenu = "ssm";
        Intent intent = new Intent(this, SSMConversationsActivity.class);
        intent.putExtra("source", Constants.SSM_SSM_COBROKE);
        if (view == null) {
            intent.putExtra("conversationId", chatConversationId);
        }
        startActivity(intent);
    }

    /**
     * Login-gated only, with no subscription check. It opens the same conversation screen with the
     * customer-leads source, and a null View attaches the conversation id.
     */
    public void goToCustomerLeads(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        trackMarketingMenuItem(MainMenuItemKeys.CUSTOMER_LEADS);

        GlobalVariables.currentMenu = "ssm";
        Intent intent = new Intent(this, SSMConversationsActivity.class);
        intent.putExtra("source", Constants.SSM_CUSTOMER_LEADS);
        if (view == null) {
            intent.putExtra("conversationId", chatConversationId);
        }
        startActivity(intent);
    }

    /**
     * Only "NPI", ignoring case, is rejected. A null subscription passes because the literal's
     * equalsIgnoreCase(null) is false. No menu click is tracked here.
     */
    public void goToDomListing(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!"NPI".equalsIgnoreCase(subscriptionType)) {

        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        GlobalVariables.currentMenu = "myTransactions";

        Intent intent = new Intent(this, MyDomListingsActivity.class);
        startActivity(intent);
    }

    /**
     * Rejects an empty subscription or an exact "TRI", "LTH" or "NPI", then stores "fromwhere" as
     * "mainpageMyClient" before opening the client screen.
     */
    public void goToMyClient(View view) {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("TRI") && !subscriptionType.equals("LTH") && !subscriptionType.equals("NPI")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMarketingMenuItem(MainMenuItemKeys.MY_CLIENTS);

        GlobalVariables.currentMenu = "myClient";
        GlobalVariables.currentModule = 5;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        editor.putString("fromwhere", "mainpageMyClient");
        editor.apply();
        Intent intent = new Intent(this, MyClientActivity.class);
        startActivity(intent);
    }

    /**
     * Needs login, home report access, and a non-empty subscription other than an exact "TRI",
     * "LTH" or "NPI".
     */
    public void goToMyAlerts(View view) {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        boolean hasHomeReportAccess = UserDao.hasHomeReportAccess(this);
        if(!hasHomeReportAccess) {
            showNoHomeReportAccessAlert();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("TRI") && !subscriptionType.equals("LTH") && !subscriptionType.equals("NPI")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.MY_ALERTS);

        GlobalVariables.currentMenu = "alerts";
        GlobalVariables.currentModule = 7;
        Intent intent = new Intent(this, MyAlertActivity.class);
        startActivity(intent);
    }

    /**
     * Same gate as goToDomListing, where only "NPI" is rejected and null passes, but this one
     * tracks the click and opens the transactions list.
     */
    public void goToMyTransactions(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }
        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!"NPI".equalsIgnoreCase(subscriptionType)) {

        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.MY_TRANSACTIONS);

        GlobalVariables.currentMenu = "myTransactions";

        Intent intent = new Intent(this, MyTransactionProjectListingsActivity.class);
        startActivity(intent);
    }

    /**
     * Rejects an empty subscription or "NPI", ignoring case.
     */
    public void goToFengShui(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }
        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equalsIgnoreCase("NPI")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.LUO_PAN);

        Intent intent = new Intent(this, FengShuiActivity.class);
        startActivity(intent);
    }

    /**
     * Needs login, home report access, and a subscription that is not empty, "TRI" or "NPI",
     * ignoring case.
     */
    public void goToFindAgents(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        boolean hasHomeReportAccess = UserDao.hasHomeReportAccess(this);
        if(!hasHomeReportAccess) {
            showNoHomeReportAccessAlert();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equalsIgnoreCase("TRI") &&  !subscriptionType.equalsIgnoreCase("NPI")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMarketingMenuItem(MainMenuItemKeys.FIND_COBROKE_AGENTS);

        GlobalVariables.currentMenu = "findAgents";
        GlobalVariables.currentModule = 4;
        Intent intent = new Intent(this, SearchAgentActivity.class);
        startActivity(intent);
    }

    /**
     * Rejects an empty subscription or "TRI", "NPI" or "HRA", ignoring case.
     */
    public void goToTrainings(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }

        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equalsIgnoreCase("TRI") && !subscriptionType.equalsIgnoreCase("NPI")
                && !subscriptionType.equalsIgnoreCase("HRA")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.REGISTER_TRAINING);

        GlobalVariables.currentMenu = "trainings";
        Intent intent = new Intent(this, TrainingsActivity.class);
        startActivity(intent);
    }

    /**
     * Rejects an empty subscription or "TRI", ignoring case.
     */
    public void goToFeedback(View view)
    {
        if(LoginHelper.needToLoginClient(this)) {
            final LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
            return;
        }
        String subscriptionType = UserDao.getSubscriptionType(this);
        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equalsIgnoreCase("TRI")) {
        } else {
            UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            return;
        }

        trackMyOfficeMenuItem(MainMenuItemKeys.FEEDBACK);

        GlobalVariables.currentMenu = "feedback";
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * The account, server switch, NPM and valuation entries open without any login or subscription
     * check.
     */
    public void goToMyAccount(View view)
    {
        GlobalVariables.currentMenu = "myAccount";
        Intent intent = new Intent(this, MyDashboardActivity.class);
        startActivity(intent);
    }

    public void goToSwitchServers(View view)
    {
        Intent intent = new Intent(this, SwitchServersActivity.class);
        startActivity(intent);
    }

    public void goToNPM(View view)
    {
        GlobalVariables.currentMenu = "npm";
        GlobalVariables.currentModule = 3;
        Intent intent = new Intent(this, NPMProjectSelectionActivity.class);
        startActivity(intent);
    }

    public void goToValuation(View view)
    {
        GlobalVariables.currentMenu = "valuation";
        GlobalVariables.currentModule = 1;
        Intent intent = new Intent(this, ValuationRequestsActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the quick menu provided by BaseActivity.
     */
    public void clickShortcuts(View view)
    {
        openQuickMenu();
    }

    public void goToSuperAccount(View view) {
        Intent intent = new Intent(this, SuperAccountActivity.class);
        startActivity(intent);
    }

    public void goToLogOut(View view) {
        Intent intent = new Intent(this, LogOutActivity.class);
        startActivity(intent);
    }

    public void onBackPressed()
    {

        super.onBackPressed();
    }

    /**
     * Unregisters the receiver registered in onResume. If another app's task is now on top, it
     * deletes the chat history file and stops the chat head service.
     */
    public void onPause() {
        super.onPause();
        unregisterReceiver(onNotice);

        boolean inBACKGROUND = MainActivity.isApplicationSentToBackground(this);
        if (inBACKGROUND) {
            deleteChatHistory();
            stopService(new Intent(this, ChatHeadService.class));
        }
        System.out.println("onPause");
    }
    /**
     * Repeats the background check at stop, because the top task may have changed between pause
     * and stop.
     */
    @Override
    protected void onStop() {
        super.onStop();

        boolean inBACKGROUND = MainActivity.isApplicationSentToBackground(this);
        if (inBACKGROUND) {
            // App IN BACKGROUND
            deleteChatHistory();
            stopService(new Intent(this, ChatHeadService.class));
        }
    }

    /**
     * Returning to the dashboard recomputes badges and visibility, because other screens may have
     * changed the stored state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshViews();
    }

    /**
     * Reports whether the most recent running task's top activity belongs to a different package.
     * An empty task list returns false.
     */
    private static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // For example, when the user has switched to another app's activity, the package names
            // differ and this returns true. While this app stays on top it returns false.
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only request code 1, from the listings screen, combined with result code 11 opens the print
     * classifieds screen. The overlay settings result and every other result are ignored here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 11) {
            Intent intent = new Intent(this, ViewPrintClassifiedsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Clean-up always runs on destroy, whether or not the app is in the background.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteChatHistory();
        stopService(new Intent(this, ChatHeadService.class));
    }

    /**
     * Runs on each ordered broadcast and reloads the alert and both chat badges through the helper
     * methods, using the receiving context.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LoadMainPageHelper.populateAlertBadge(context, alertBadgeTV);
            LoadMainPageHelper.populateSSMBadge(context, ssmBadgeTV);
            LoadMainPageHelper.populateSSMBadgeForConsumer(context, textViewCustomerLeadBadge);
        }
    };

    /**
     * Asks the server for the user's property trackers. A non-empty list opens the tracker
     * overview; an empty or null list opens the first-time tracker screen. Either way the
     * TRACKER_REGISTERED flag is saved to match.
     */
    private void loadMyPropertyTrackers() {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("action", "loadMyPropertyTrackers");
        SimpleRequestResponseTask loadPropertyTrackersTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/propertyTracker.mobile3",
                                            requestParams, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jo) throws Exception {
                // A response without "result" returns early, so neither screen opens and the flag
                // is left unchanged.
                if (!jo.has("result"))
                    return;

               String userPropertyList = jo.getString("result");
               // The "result" value is a JSON array string, which Gson turns into a list of
               // PropertyTrackerPO. The TypeToken preserves the generic element type.
               propertyTrackerList = new Gson().fromJson(userPropertyList, new TypeToken<List<PropertyTrackerPO>>() {}.getType());

                //get propertyTracker List successful
                if (propertyTrackerList!=null && propertyTrackerList.size()>0) {
                    savedTrackerStatusInSharePreference(true);
                    Intent myPropertyIntent = new Intent(MainActivity.this, PropertyTrackerTotalActivity.class);
                    startActivity(myPropertyIntent);
                }
                // didn't get propertyTracker List
                else
                {
                    savedTrackerStatusInSharePreference(false);
                    Intent myPropertyIntent = new Intent(MainActivity.this, PropertyTrackerActivity.class);
                    myPropertyIntent.putExtra(PropertyTrackerActivity.FOR_TYPE, PropertyTrackerActivity.FOR_TYPE_FIRST_TIME);
                    startActivity(myPropertyIntent);
                }
            }
        });
        // Runs with a progress bar allowed but no response check, and does not close the screen on
        // error.
        loadPropertyTrackersTask.setCloseWhenError(false).setCheckResponse(false).execute();
    }

    /**
     * Writes the TRACKER_REGISTERED flag that havePropertyTracker reads and refreshViews uses for
     * the sign-up image.
     */
    public void savedTrackerStatusInSharePreference(Boolean isTrackerRegistered) {
        SharedPreferences sharePreference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharePreference.edit();
        edit.putBoolean("TRACKER_REGISTERED", isTrackerRegistered);
        edit.apply();
    }

    /**
     * Defaults to false, so the sign-up image is visible until a tracker list has been loaded
     * successfully.
     */
    private Boolean havePropertyTracker() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("TRACKER_REGISTERED", false);
    }

    /**
     * Before Android M there are no runtime permissions, so only the chat head start runs. From M
     * onward, the missing storage and phone-state permissions are collected. If any are missing,
     * an explanation dialog leads to the system request; otherwise the chat head starts directly.
     */
    private void askAllPermissionGranted() {
        final List<String> requiredPermissionsToPass = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Utils.canDrawOverlays(this) && LocalUtil.showShotCutMenuButton(this)) {
                startService(new Intent(this, ChatHeadService.class));
            }
            return;
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissionsToPass.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissionsToPass.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissionsToPass.add(Manifest.permission.READ_PHONE_STATE);
        }

        // For example, if only READ_PHONE_STATE is missing, the list has one entry and the dialog
        // still appears before the system prompt.
        if (requiredPermissionsToPass.size() > 0) {
            UIUtil.getAlertDialogBuilder(this).setTitle(R.string.app_name).setMessage("Agent Connect would like to access your storage to store photos and report files temporally for better performance.Please choose \"ALLOW \" . ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermission(requiredPermissionsToPass);
                        }
                    }).show();
        } else {
            if (Utils.canDrawOverlays(this) && LocalUtil.showShotCutMenuButton(this)) {
                startService(new Intent(this, ChatHeadService.class));
            }
        }
    }

    /**
     * All missing permissions are requested in one call under
     * MY_PERMISSIONS_REQUEST_READ_CONTACTS, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermission(List<String> requiredPermissions) {
        ActivityCompat.requestPermissions(this, requiredPermissions.toArray(new String[requiredPermissions.size()]), MY_PERMISSIONS_REQUEST_READ_CONTACTS);
    }

    /**
     * After the permission prompt, the grant results are not examined; the overlay ability alone
     * decides the next step. If overlays are allowed, the chat head starts when the shortcut
     * setting is on. If not, a dialog offers to open the overlay settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (Utils.canDrawOverlays(this)) {
                if( LocalUtil.showShotCutMenuButton(this)) {
                    startService(new Intent(this, ChatHeadService.class));
                }
            } else {
                UIUtil.getAlertDialogBuilder(this).setTitle(getString(R.string.app_name)).setMessage("Do you want to create shortcut menu icon ? Please permit drawing on other apps.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermission(OVERLAY_PERMISSION_REQ_CODE_CHATHEAD);
                            }
                        }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        }
        // The superclass call comes after the local handling, so BaseActivity still receives every
        // permission result.
        super.onRequestPermissionsResult(requestCode, permissions, results);
    }

    /**
     * Reads the AGENT_CV preference, which defaults to false when it has never been written.
     */
    public Boolean hasAgentCV() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getBoolean("AGENT_CV", false);
    }

    /**
     * Returns the main2 layout resource for this screen.
     */
    @Override
    int getRootLayout()
    {
        return R.layout.main2;
    }

    /**
     * Shows the notifications-off reminder in a full-theme dialog with no title, sized to its
     * content. Both the OK button and the cancel image only dismiss it.
     */
    private void showNotificationInfoDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        final View layout = getLayoutInflater().inflate(R.layout.notification_alert, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window attributes are copied before the size is changed, so the dialog's other
        // window settings are kept.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(layout);
        Button buttonCancel = dialog.findViewById(R.id.btnOK);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ImageView imageViewCancel = dialog.findViewById(R.id.imageViewCancel);
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the system screen for granting this package permission to draw over other apps, using
     * the given request code for the result.
     */
    private void requestPermission(int overlay_permission_req_code_chathead) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, overlay_permission_req_code_chathead);
    }

    /**
     * Opens the video news list after tracking the click, with no login or subscription check.
     * goToPropertyNews works the same way.
     */
    public void goToXTV(View v) {
        trackMyOfficeMenuItem(MainMenuItemKeys.X_TV_VIDEO_NEWS);
        Intent intent = new Intent(this, XTV_Listing_Activity.class);
        startActivity(intent);
    }

    public void goToPropertyNews(View view) {
        trackMyOfficeMenuItem(MainMenuItemKeys.SRX_PROPERTY_NEWS);
        Intent intent = new Intent(this, PropertyNewsActivity.class);
        startActivity(intent);
    }

    /**
     * Deletes the chat history file under the cache directory's app_directory folder if it exists.
     * The boolean result of delete is not checked.
     */
    private void deleteChatHistory() {
        File cacheDir = this.getCacheDir();
        File file1 = new File(cacheDir, "app_directory");
        File file = new File(file1, "chat_history.txt");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Login-gated only: opens the mortgage document chooser without tracking or a subscription
     * check.
     */
    public void goToLoanSupportDocs(View view) {
        if (LoginHelper.needToLoginClient(this)) {
            new LoginDialog(this).show();
            return;
        }
        Intent intent = new Intent(this, MortgageDocChooser.class);
        startActivity(intent);
    }
}
