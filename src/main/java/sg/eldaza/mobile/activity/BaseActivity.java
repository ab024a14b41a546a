/*
 * Base screen that all app activities extend, supplying a shared layout with a side drawer, login
 * gating and a quick menu. onCreate installs the base layout and inflates the subclass layout into
 * it. It then reads intent parameters and either shows a login dialog or lets the subclass build
 * its views. In some cases it also starts a background login when the stored last-login time is
 * missing or more than an hour old. The drawer's listing counts live in static fields shared by
 * every instance, so one fetch from the server serves later screens until a caller passes new
 * values. Dialog helpers, title lookup, a shared Jackson mapper and links to external pages round
 * out what subclasses inherit.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PageTitleUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleQuickMenuRow;
import sg.eldaza.mobile.dao.StatisticDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;
import sg.eldaza.mobile.dialog.VersionInfoDialog;
import sg.eldaza.mobile.domain.StatisticPO;
import sg.eldaza.mobile.helper.LoginHelper;
import sg.eldaza.mobile.listener.GoHomeListener;
import sg.eldaza.mobile.tasks.LoginAsyncTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public abstract class BaseActivity extends AppCompatActivity implements AuthenticationAspect.RequireAuthenticationClientInterface {

    /**
     * Static, so each onCreate overwrites it with that activity's window root; it always refers to
     * the most recently created activity.
     */
    protected static ViewGroup root;
    /**
     * Cached quick-menu counts shared across activities. Null until the first server fetch or
     * explicit refresh. refreshBaseQuickMenu always assigns all four together.
     */
    private static Integer numberOfActive;
    private static Integer numberOfDraft;
    private static Integer numberOfPast;
    private static Integer numberOfTransaction;

    /**
     * Holds only the last dialog opened by showProgressDialog; hideProgressDialog dismisses
     * whatever this references.
     */
    private ProgressDialog progressDialog;
    /**
     * Static and built lazily by getJacksonObjMapper, so every activity shares one instance.
     */
    private static ObjectMapper mapper;

    /**
     * Assigned in setGlobalViews and left null when the subclass layout has no title view.
     */
    @Deprecated
    protected TextView textViewTitleGlobal;

    private DrawerLayout drawerLayoutGlobal;
	private ViewGroup viewGroupGlobalRootContainer;
	private ViewGroup viewGroupGlobalQuickMenuContainer;

    private SimpleQuickMenuRow quickMenuActiveListing;
    private SimpleQuickMenuRow quickMenuPastListing;
    private SimpleQuickMenuRow quickMenuDraftListing;
    private SimpleQuickMenuRow quickMenuTransaction;
    private SimpleQuickMenuRow quickMenuTermsAndCondition;

    protected JSONObject jsonResponse;

    /**
     * Called from onCreate after both layouts are in place and before any login check, so
     * subclasses can read extras here and use them in setViews.
     */
    abstract void getParametersFromIntent();
    /**
     * Called inside setGlobalViews, before getParametersFromIntent, so the returned layout cannot
     * depend on intent extras.
     */
    abstract int getRootLayout();
    /**
     * Called from checkToLogin only when no login dialog is shown; a subclass must not assume its
     * views are initialised if the user was sent to login.
     */
    abstract void setViews();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Taken before setContentView; the decor view already exists at this point.
        root = (ViewGroup) getWindow().getDecorView().getRootView();

        Log.d("Loading activity: ", getClass().getName());
        setGlobalConfigurations();

		setContentView(R.layout.base);
		setGlobalViews();
		// Runs after the subclass layout is inflated into the base container and before
		// checkToLogin, which may call setViews.
		getParametersFromIntent();
        checkToLogin();
	}

	/**
	 * Decides whether the screen may build its views. Screens other than MainActivity and
	 * SwitchServersActivity show LoginDialog and stop when a login is needed. Otherwise they call
	 * setViews and may start a background re-login. The two excluded screens always call setViews.
	 */
	private void checkToLogin() {
	    if (!(this instanceof MainActivity) && !(this instanceof SwitchServersActivity)) {
            if (LoginHelper.needToLoginClient(this)) {
                new LoginDialog(this).show();
                // Returning here leaves setViews uncalled, so the screen shows only the base
                // layout behind the dialog.
                return;
            }

            // Views are built before any background re-login is started, so the screen appears
            // without waiting for it.
            setViews();
            // Without a super account, re-login when the last login is missing or older than one hour
            if (StringUtil.isNullOrEmpty(PackageUtil.getSuperAccountId(this))) {
                String lastLoginDt = UserDao.getUserLastLoginDate(this);
                // The current time is stored before the comparison below, so the one-hour window
                // runs from the previous time this check ran, not from when LoginAsyncTask last
                // finished.
                UserDao.setUserLastLoginDate(this, DateUtil.convert(new Date(), "yyyy-MM-dd HH:mm:ss"));

                if (!StringUtil.isNullOrEmpty(lastLoginDt)) {
                    Date lastLoginDate = DateUtil.convert(lastLoginDt, "yyyy-MM-dd HH:mm:ss");
                    // Example: a stored value of 10:15:00 gives 11:15:00. At 11:20 that is before
                    // now and a login starts; at 11:10 nothing happens.
                    Date toCompareDate = DateUtil.addHour(lastLoginDate, 1);
                    if (toCompareDate.before(new Date())) {
                        Log.d("Login verify", "**** IS 1 hour later.. need to login ******");
                        // Runs on the thread pool executor, so it does not queue behind other
                        // AsyncTasks using the serial executor.
                        new LoginAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Log.d("Login verify", "**** no last login.. need to login ******");
                    new LoginAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            setViews();
        }
    }

    private void setGlobalConfigurations() {
        // Pan mode shifts the window up so the focused field stays visible instead of resizing the
        // layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Must run after setContentView(R.layout.base), because every lookup here targets views of the
     * base layout.
     */
    private void setGlobalViews() {
        drawerLayoutGlobal = findViewById(R.id.drawerLayout_global);
        // Locking the drawer closed stops a swipe from opening an empty drawer when there is no
        // quick menu.
        if (!hasQuickMenu()) {
            drawerLayoutGlobal.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        viewGroupGlobalRootContainer = findViewById(R.id.viewGroup_globalRootContainer);
        // Inflating with a parent attaches the subclass layout inside the base content container.
        View.inflate(this, getRootLayout(), viewGroupGlobalRootContainer);

        viewGroupGlobalQuickMenuContainer = findViewById(R.id.viewGroup_globalQuickMenuContainer);
        // Setting even a null listener marks the container clickable, so taps on empty drawer
        // space are consumed instead of reaching the screen underneath.
        viewGroupGlobalQuickMenuContainer.setOnClickListener(null);
        if (hasQuickMenu()) {
            setupQuickMenu(viewGroupGlobalQuickMenuContainer);
        }

		View imageViewMenu = findViewById(R.id.imageView_menuGlobal);
		// The menu icon is optional in the layout; without it there is no home shortcut in the
		// header.
		if(imageViewMenu != null){
			imageViewMenu.setOnClickListener(new GoHomeListener(this));
		}

		textViewTitleGlobal = findViewById(R.id.textView_titleGlobal);
        if(textViewTitleGlobal != null){
            // The simple class name is the key setTitle looks up to choose the header text.
            String title = getClass().getSimpleName();
            setTitle(textViewTitleGlobal, title);
        }

    }

    /**
     * Called twice in setGlobalViews (drawer lock and menu setup), so an override must return the
     * same value both times.
     */
    protected boolean hasQuickMenu() {
        return !Constants.isXValuationApp();
    }

    /**
     * Inflates the drawer menu into the given container and wires each row's icon, label style,
     * indicator and click action. It then fills listing counts, the statistics block and the
     * version/update area. Only the four count rows and the terms row are kept in fields; the
     * others are locals.
     */
    protected void setupQuickMenu(ViewGroup viewGroupQuickMenu) {
        View view = View.inflate(this, R.layout.base_quick_menu, viewGroupQuickMenu);
        final TextView textViewAgentConnect = view.findViewById(R.id.textViewAgentConnect);
        // This view is optional; when present it opens the system details page for this app, with
        // the result returned under request code 19.
        if (textViewAgentConnect != null) {
            textViewAgentConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.provider.Settings
                            .ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, 19);
                }
            });
        }

        SimpleQuickMenuRow myAccount = view.findViewById(R.id.quickMenu_mainMenu);
        myAccount.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_main_menu);
        myAccount.getTextViewLabel().setText(R.string.baseQuickMenu_mainMenu);
        myAccount.getTextViewLabel().setTextColor(getResources().getColor(R.color.white)); 
        myAccount.getTextViewLabel().setTypeface(null, Typeface.BOLD); 
        myAccount.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        myAccount.setOnClickListener(new GoHomeListener(this){
            @Override
            public void onClick(View view) {
                // On MainActivity the row only closes the drawer; anywhere else GoHomeListener's
                // own click behaviour runs.
                if (BaseActivity.this.getClass() == MainActivity.class) {
                    closeQuickMenu();
                } else {
                    super.onClick(view);
                }
            }
        });

        SimpleQuickMenuRow settings = view.findViewById(R.id.quickMenu_Setting);
        settings.getImageViewIcon().setImageResource(R.drawable.setting_white);
        settings.getTextViewLabel().setText("Settings");
        settings.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        settings.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        settings.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same system details page as above, but with startActivity, so no
                // result comes back.
                Intent intent = new Intent(android.provider.Settings
                        .ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });

        SimpleQuickMenuRow createListing = view.findViewById(R.id.quickMenu_createListing);
        createListing.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_create_listing);
        createListing.getTextViewLabel().setText(R.string.baseQuickMenu_createListing);
        createListing.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        createListing.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        createListing.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        createListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCreateListing();
            }
        });

        SimpleQuickMenuRow createExclusive = view.findViewById(R.id.quickMenu_createExclusive);
        createExclusive.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_sign_exclusive);
        createExclusive.getTextViewLabel().setText(R.string.baseQuickMenu_signCeaExclusive);
        createExclusive.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        createExclusive.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        createExclusive.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        createExclusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCreateExclusive();
            }
        });

        // Kept in a field because updateNumberOfListingView writes the active count into its value
        // text later, possibly after an async response.
        quickMenuActiveListing = view.findViewById(R.id.quickMenu_activeListing);
        quickMenuActiveListing.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_active_listing);
        quickMenuActiveListing.getTextViewLabel().setText(R.string.baseQuickMenu_activeListing);
        quickMenuActiveListing.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuActiveListing.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuActiveListing.getTextViewValue().setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
        quickMenuActiveListing.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuActiveListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each count row opens MyListingsActivity with its own tab key: "active", "draft",
                // "past" or "transaction".
                goToMyListings("active");
            }
        });

        quickMenuDraftListing = view.findViewById(R.id.quickMenu_draftListing);
        quickMenuDraftListing.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_draft);
        quickMenuDraftListing.getTextViewLabel().setText(R.string.baseQuickMenu_draftListing);
        quickMenuDraftListing.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuDraftListing.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuDraftListing.getTextViewValue().setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
        quickMenuDraftListing.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuDraftListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMyListings("draft");
            }
        });

        quickMenuPastListing = view.findViewById(R.id.quickMenu_pastListing);
        quickMenuPastListing.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_past_listing);
        quickMenuPastListing.getTextViewLabel().setText(R.string.baseQuickMenu_pastListing);
        quickMenuPastListing.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuPastListing.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuPastListing.getTextViewValue().setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
        quickMenuPastListing.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuPastListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMyListings("past");
            }
        });

		quickMenuTransaction = view.findViewById(R.id.quickMenu_transaction);
		quickMenuTransaction.getImageViewIcon().setImageResource(R.drawable.base_quick_menu_transaction);
		quickMenuTransaction.getTextViewLabel().setText(R.string.transaction);
		quickMenuTransaction.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
		quickMenuTransaction.getTextViewLabel().setTypeface(null, Typeface.BOLD);
		quickMenuTransaction.getTextViewValue().setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
		quickMenuTransaction.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
		quickMenuTransaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMyListings("transaction");
			}
		});

        quickMenuTermsAndCondition = view.findViewById(R.id.quickMenu_termsAndCondition);
        quickMenuTermsAndCondition.getImageViewIcon().setImageResource(R.drawable.tc_icon);
        quickMenuTermsAndCondition.getTextViewLabel().setText(R.string.termsAndCondition);
        quickMenuTermsAndCondition.getTextViewLabel().setTextColor(getResources().getColor(R.color.white));
        quickMenuTermsAndCondition.getTextViewLabel().setTypeface(null, Typeface.BOLD);
        quickMenuTermsAndCondition.getTextViewValue().setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
        quickMenuTermsAndCondition.getImageViewIndicator().setImageResource(R.drawable.indicator_detail_light_2);
        quickMenuTermsAndCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the configured server base URL, so the page follows whichever server
                // PackageUtil reports.
                String url = PackageUtil.getBaseUrl(getBaseContext()) + "/terms-and-conditions";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Counts are loaded only for a logged-in user in the quick-menu build. Passing all nulls
        // means use the cache, or fetch when it is empty.
        if (!LoginHelper.needToLoginClient(this) && !Constants.isXValuationApp()) {
            refreshBaseQuickMenu(null, null, null, null, false);
        }

        if (!Constants.isXValuationApp()) {
            StatisticDao statisticDao = new StatisticDao(this);
            StatisticPO statisticPO = statisticDao.getStats();

            if (statisticPO != null) {
                // The statistics block is hidden only when all three values are null or empty. If
                // getStats returns null, the block keeps its layout visibility.
                if (StringUtil.isNullOrEmpty(statisticPO.getActiveAgents()) && StringUtil.isNullOrEmpty(statisticPO.getActiveExclusives()) && StringUtil.isNullOrEmpty(statisticPO.getActiveListings())) {
                    findViewById(R.id.view_stats).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.view_stats).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.TextViewActiveListingCount)).setText(statisticPO.getActiveListings());
                    ((TextView) findViewById(R.id.TextViewSRXExclusiveCount)).setText(statisticPO.getActiveExclusives());
                    ((TextView) findViewById(R.id.TextViewActiveAgentsCount)).setText(statisticPO.getActiveAgents());
                }
            }
        }

        // Any failure while reading the version name is ignored and the label keeps its layout
        // text.
        try {
            String versionName = getString(R.string.version) + " " + PackageUtil.getAppVersionName(this);
            ((TextView) view.findViewById(R.id.textView_baseQuickMenuVersion)).setText(versionName);
        } catch (Exception e) {}

        TextView txtVersion = view.findViewById(R.id.textViewAndroidVersion);

        final Button mBtnClick = ((Button) view.findViewById(R.id.actionButton));
        if (mBtnClick != null) {
            mBtnClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final String appPackageName = getApplicationContext().getPackageName();

                        if (!StringUtil.isNullOrEmpty(appPackageName)) {
                            // The market URI asks an installed store app to show this package's
                            // listing. With no app to handle it, ActivityNotFoundException is
                            // caught and logged.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            startActivity(intent);
                        }
                    } catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
                }
            });
        }

        try {
            // When the installed version is the latest, the update button is hidden and the
            // version text shown; otherwise the reverse. Any exception from the check or the view
            // updates is ignored, leaving what was already applied.
            if (LoginHelper.isLatestVersion(getApplicationContext())) {
                if (txtVersion != null) {
                    txtVersion.setText("You are on the Latest Version: " + PackageUtil.getAppVersionName(getApplicationContext()));
                    mBtnClick.setVisibility(View.GONE);
                    txtVersion.setVisibility(View.VISIBLE);
                }
            } else {
                mBtnClick.setVisibility(View.VISIBLE);
                txtVersion.setVisibility(View.GONE);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Three paths. If all four arguments are non-null, they replace the cache and are shown. If
     * any argument is null but the whole cache is filled, the cache is shown. Otherwise the counts
     * are requested from the server. Example: (3, 1, null, 2) ignores all four values because one
     * is null.
     */
    protected void refreshBaseQuickMenu(Integer numberOfActive, Integer numberOfDraft, Integer numberOfPast, Integer numberOfTransaction, boolean showProgressDialog) {
        if (numberOfActive != null && numberOfDraft != null && numberOfPast != null && numberOfTransaction != null) {
            BaseActivity.numberOfActive = numberOfActive;
            BaseActivity.numberOfDraft = numberOfDraft;
            BaseActivity.numberOfPast = numberOfPast;
            BaseActivity.numberOfTransaction = numberOfTransaction;
            updateNumberOfListingView(BaseActivity.numberOfActive,  BaseActivity.numberOfDraft,  BaseActivity.numberOfPast,  BaseActivity.numberOfTransaction);
        } else {
            if (BaseActivity.numberOfActive != null && BaseActivity.numberOfDraft != null && BaseActivity.numberOfPast != null && BaseActivity.numberOfTransaction != null) {
                updateNumberOfListingView(BaseActivity.numberOfActive,  BaseActivity.numberOfDraft,  BaseActivity.numberOfPast,  BaseActivity.numberOfTransaction);
            } else {
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("action", "findAllListingsByUserId");
                // The group parameter is sent as the JSON array ["Active"].
                dataMap.put("group", new Gson().toJson(new String[]{"Active"}));

                new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke", dataMap, "Active", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        int  numberOfActive = getTotalNumbers(response.getJSONArray("Active"));
                        int numberOfDraft = getTotalNumbers(response.getJSONArray("Drafts"));
                        // Past combines two groups. TakenOff totals [2, 3] and Expired [4] give 9.
                        int numberOfPast = getTotalNumbers(response.getJSONArray("TakenOff")) + getTotalNumbers(response.getJSONArray("Expired"));
                        // If any of the five arrays is missing, getJSONArray throws before the
                        // static fields are assigned, so the cache stays empty and the next
                        // refresh fetches again.
                        int numberOfTransaction = getTotalNumbers(response.getJSONArray("Transaction"));

                        BaseActivity.numberOfActive = numberOfActive;
                        BaseActivity.numberOfDraft = numberOfDraft;
                        BaseActivity.numberOfPast = numberOfPast;
                        BaseActivity.numberOfTransaction = numberOfTransaction;
                        updateNumberOfListingView(numberOfActive, numberOfDraft, numberOfPast, numberOfTransaction);
                    }
                }).setCloseWhenError(false).setSuppressException(true).setShowProgressBar(showProgressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Each row is null-checked because the rows exist only after setupQuickMenu; a subclass
     * without a quick menu can still call refreshBaseQuickMenu.
     */
    private void updateNumberOfListingView(int numberOfActive, int numberOfDraft, int numberOfPast, int numberOfTransaction) {
        if (quickMenuActiveListing != null) {
            quickMenuActiveListing.getTextViewValue().setText("" + numberOfActive);
        }
        if (quickMenuDraftListing != null) {
            quickMenuDraftListing.getTextViewValue().setText("" + numberOfDraft);
        }
        if (quickMenuPastListing != null) {
            quickMenuPastListing.getTextViewValue().setText("" + numberOfPast);
        }
        if (quickMenuTransaction != null) {
            quickMenuTransaction.getTextViewValue().setText("" + numberOfTransaction);
        }
    }

    /**
     * Sums the "total" field of each object in the array. A null array gives 0, and an element
     * without "total" throws JSONException.
     */
    private int getTotalNumbers(JSONArray array) throws JSONException {
        int result = 0;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject paginate = array.getJSONObject(i);
                result += paginate.getInt("total");
            }
        }
        return result;
    }

    /**
     * Looks up a title key for the class name. An empty result falls back to the key stored in
     * GlobalVariables.currentMenu; a found key is stored there for later screens. Example: a class
     * with no mapping opened after a "myAccount" screen shows the My Account title. Keys not
     * listed below leave the text unchanged.
     */
    @Deprecated
    public static void setTitle(TextView componentTitle, String className){		
		String title = PageTitleUtil.getTitle(className);
		if(StringUtil.isNullOrEmpty(title)){
			title = GlobalVariables.currentMenu;
		}else{
			GlobalVariables.currentMenu = title;
		}
		if (title.equals("residentialTransaction")) {
			componentTitle.setText(R.string.title_residentialTransaction);
		} else if (title.equals("residentialListing")) {
            componentTitle.setText(R.string.title_residentialListing);
        } else if (title.equals("findAgents")) {
            componentTitle.setText(R.string.title_findAgents);
        } else if (title.equals("myAccount")) {
            componentTitle.setText(R.string.title_myAccount);
        } else if (title.equals("commercialTransaction")) {
            componentTitle.setText(R.string.title_commercialTransaction);
        }else if (title.equals("ssm")) {
            componentTitle.setText(R.string.title_ssm);
        } else if (title.equals("alerts")) {
            componentTitle.setText(R.string.title_myAlerts);
        } else if (title.equals("calculator")) {
            componentTitle.setText(R.string.title_calculators);
		} else if (title.equals("trainings")) {
            componentTitle.setText(R.string.title_trainings);
        } else if (title.equals("myExclusives")) {
            componentTitle.setText(R.string.title_myExclusives);
        } else if (title.equals("feedback")) {
            componentTitle.setText(R.string.title_feedback);
        } else if (title.equals("myCircleListings")) {
            componentTitle.setText(R.string.title_myCircleListings);
        } else if (title.equals("npm")) {
            componentTitle.setText(R.string.main_npm);
        } else if (title.equals("valuation")) {
            componentTitle.setText(R.string.title_valuation);
        } else if (title.equals("myTransactions")) {
            componentTitle.setText(R.string.title_myTransactions);
        } else if (title.equals("myClient")) {
        	componentTitle.setText(R.string.title_myClient);
        } else if(title.equals("myListings")) {
			componentTitle.setText(R.string.title_myListings);
		}
	}

    public void showProgressDialog(){
        // Skipped while the activity is finishing, because a dialog cannot be attached to a window
        // that is going away.
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", false);
        }
    }

    public void showProgressDialog(String title, String message){
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, title, message, false);
        }
	}

	public void hideProgressDialog(){
        try {
            // Nothing is dismissed once the activity is finishing.
            if(!isFinishing() && progressDialog != null){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

    @Deprecated
    public void showAlertDialog(String title, String message) {
	    try {
	        if (!isFinishing()) {
                UIUtil.getAlertDialog(this, title, message).show();
            }
        } catch (Exception ex) {
	        ex.printStackTrace();
        }
	}

    /**
     * Creates the shared mapper on first call and configures it to ignore JSON properties with no
     * matching field instead of failing.
     */
    @Deprecated
	public synchronized ObjectMapper getJacksonObjMapper() {
		if(mapper == null){
			mapper = new ObjectMapper();
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
		return mapper;
	}

    /**
     * Closes the drawer when already on the listing editor. Otherwise it asks for login if needed,
     * and blocks users with an empty, "NPI" or "HRH" subscription. Others open the editor in
     * CREATE mode with request code 10.
     */
    private void goToCreateListing(){
        if (getClass() != SrxCirclesPostEditListingActivity.class) {
            if(LoginHelper.needToLoginClient(this)){
                new LoginDialog(this).show();
                return;
            }

            String subscription = UserDao.getSubscriptionType(this);
            // The null/empty test comes first, so subscription.equalsIgnoreCase is never called on
            // null.
            if (StringUtil.isNullOrEmpty(subscription) || "NPI".equalsIgnoreCase(subscription) || subscription.equalsIgnoreCase("HRH")) {
                UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            } else {
                Intent intent = new Intent(this, SrxCirclesPostEditListingActivity.class);
                intent.putExtra("postCircleListingFromType", "CREATE");
                startActivityForResult(intent, 10);
            }
        } else {
	        //Already in the page, close the menu
            closeQuickMenu();
        }
    }

    /**
     * Same flow as goToCreateListing, except an empty or null subscription is allowed through;
     * only "HRH" and "NPI" are blocked.
     */
    private void goToCreateExclusive(){
        if (getClass() != MyExclusivesMenuActivity.class) {
            if (LoginHelper.needToLoginClient(this)) {
                new LoginDialog(this).show();
                return;
            }

            String subscription = UserDao.getSubscriptionType(this);

            // The literals are the receivers, so a null subscription gives false here and reaches
            // the exclusives menu.
            if ("HRH".equalsIgnoreCase(subscription) || "NPI".equalsIgnoreCase(subscription)) {
                UIUtil.getAlertDialog(this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
            } else {
                startActivity(new Intent(this, MyExclusivesMenuActivity.class));
            }
        } else {
	        //Already in the page, just need to close the menu
            closeQuickMenu();
        }
    }

    private void goToMyListings(String tabCategory){
		if (LoginHelper.needToLoginClient(this)) {
			new LoginDialog(this).show();
			return;
		}
		Intent intent = new Intent(this, MyListingsActivity.class);
		intent.putExtra("tab", tabCategory);
		// With SINGLE_TOP, if MyListingsActivity is already on top it is reused and gets the new
		// tab through onNewIntent instead of a second instance being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
    }

    /**
     * Both drawer helpers rely on fields set in setGlobalViews, so they are valid only after
     * onCreate.
     */
    protected void closeQuickMenu() {
        drawerLayoutGlobal.closeDrawer(viewGroupGlobalQuickMenuContainer);
    }

    protected void openQuickMenu() {
        drawerLayoutGlobal.openDrawer(viewGroupGlobalQuickMenuContainer);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to a screen never shows the drawer still open from before it was left.
        if (drawerLayoutGlobal.isDrawerOpen(viewGroupGlobalQuickMenuContainer)) {
            closeQuickMenu();
        }

        // Passing nulls shows the cached counts; the server is queried again only if the cache was
        // never filled.
        if (!LoginHelper.needToLoginClient(this) && !Constants.isXValuationApp()) {
            refreshBaseQuickMenu(null, null, null, null, false);
        }
    }

    /**
     * The View parameter matches the signature that android:onClick handlers in layouts require;
     * each of these methods opens a fixed external page.
     */
    public void goToFacebook(View view) {
        goToWebSite("https://www.facebook.com/example.agency");
    }

    public void goToTwitter(View view) {
        goToWebSite("https://twitter.com/example_agency");
    }

    public void goToYoutube(View view) {
        goToWebSite("http://www.youtube.com/user/exampleagencytv");
    }

	public void goToSrxStore(View view) {
		goToWebSite("http://www.property-portal.example/appstore");
	}

	public void goToXtv(View view) {
        goToWebSite("http://www.property-portal.example/portal/index.jsp?link=xtv");
	}

	/**
	 * ACTION_VIEW with a web URI hands the page to whichever browser the system picks.
	 */
	private void goToWebSite(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

    public void clickVersionInfo(View view) {
        // The dialog gets the logo through this callback when it needs it, rather than as a fixed
        // value.
        new VersionInfoDialog(this, new VersionInfoDialog.Action(){
			@Override
			public Integer getAgencyLogo(){
				return findAgencyLogo();
			}
		}).show();
    }

    /**
     * Returns R.drawable.logo when the running package name differs, ignoring case, from the
     * string below, and null when it matches.
     */
    private Integer findAgencyLogo(){
    	String REAL_PACKAGE_NAME = "sg.eldaza.mobile.activity";
		if (!getPackageName().equalsIgnoreCase(REAL_PACKAGE_NAME)) {
			return R.drawable.logo;
		}
    	return null;
	}

    public void clickBackButton(View view) {
        onBackPressed();
    }

    public void showAdvisorAppSplashScreen() {
        // A full-screen, no-title themed dialog with layout params forced to MATCH_PARENT in both
        // directions fills the whole screen.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_splash_screen);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // requireNonNull throws if the dialog has no window instead of failing later on a null.
        Objects.requireNonNull(dialog.getWindow()).setAttributes(params);

        dialog.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Opens the store page first and then dismisses the dialog, so the dialog is closed
        // whichever way the user leaves.
        dialog.findViewById(R.id.btn_click_advisor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageUtil.openPlayStoreAdvisorApp(BaseActivity.this);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

	/**
	 * Process-wide static state shared by every activity; setTitle reads and writes currentMenu.
	 */
	public static class GlobalVariables{
		@Deprecated
		public static String currentMenu = ""; // For selection to current page for setTitle
		public static Integer currentModule = null;
	}

    @Override
    public Activity getAuthenticationClientActivity() {
        return this;
    }
}
