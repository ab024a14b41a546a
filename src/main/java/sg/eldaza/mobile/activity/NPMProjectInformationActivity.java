/*
 * Shows one project's information inside a sliding-menu activity, with a menu of tabs that swap
 * fragments in the main content area. onCreate reads the encrypted project id and a start flag
 * from the intent, wires the menu and tabs, then calls loadProject. loadProject fetches the
 * project, shows the first fragment, applies per-tab access control and sets the unattended-client
 * badge. Tab changes reach the activity through the BoucingTabDelegate callbacks, and each shown
 * fragment is pushed onto the back stack. While the activity is resumed, a broadcast receiver
 * turns pushed messages into alerts, sounds and refreshes of the current fragment.
 */
package sg.eldaza.mobile.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.slidingmenu.lib.SlidingMenuActivity;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.NotificationSoundUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.BoucingTabDelegate;
import sg.eldaza.mobile.component.BouncingTabView;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.fragment.NPMBaseFragment;
import sg.eldaza.mobile.fragment.NPMClientManagementFragment;
import sg.eldaza.mobile.fragment.NPMDutyRosterFragment;
import sg.eldaza.mobile.fragment.NPMElevationPlanFragment;
import sg.eldaza.mobile.fragment.NPMProjectDetailsFragment;
import sg.eldaza.mobile.fragment.NPMProjectTeamFragment;
import sg.eldaza.mobile.fragment.NPMStatusViewFragment;
import sg.eldaza.mobile.fragment.SummaryFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMProjectInformationActivity extends SlidingMenuActivity implements BoucingTabDelegate {
    int GLOBAL_TOUCH_POSITION_X = 0;
    int GLOBAL_TOUCH_CURRENT_POSITION_X = 0;
    /**
     * Sent to the server as the newProjectId request parameter in populateRequestParameterMap.
     */
    private String encryptedProjectId;
    RelativeLayout mainContainer;

    private BouncingTabView projectTab, dutyTab, statusViewTab, clientTab, elevationTab, summaryTab;
    private ObjectMapper mapper;
    private MarketingCircleNewProjectProfilePO projectPO;
    private Drawable[] splashArray;
    private ProgressDialog progressDialog;

    private ImageView homeImage;
    private ImageView menuImage;

    /**
     * Lets the anonymous listener and receiver classes below use this activity as their Context.
     */
    private NPMProjectInformationActivity activity=this;
    /**
     * Updated whenever a fragment is shown, so the broadcast receiver can call refresh on
     * whichever one is visible.
     */
    private NPMBaseFragment currentFragment = null;
    /**
     * Lets turnOn highlight one tab before the menu has ever been shown; turnOn clears it on its
     * first pass.
     */
    private boolean initLoad = true;

    /**
     * Comes from the "FromCommunictaion" extra and picks the elevation plan, instead of project
     * details, as both the initial tab and the first fragment.
     */
    private boolean StartElvationPlanOrNot=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The launching intent must carry extras. getBoolean returns false when the flag is
        // absent, so project details is the default start.
        encryptedProjectId = getIntent().getExtras().getString("encryptedProjectId");
        StartElvationPlanOrNot=getIntent().getExtras().getBoolean("FromCommunictaion");
        int menuWidth;
        int windowScreenWidth;
        Log.e("encryptedProjectId", encryptedProjectId);

        setContentView(R.layout.npm_empty_container);
        setBehindContentView(R.layout.npm_menu);
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        Display display = wm.getDefaultDisplay();
        windowScreenWidth = display.getWidth() ;
        menuWidth = (int) getResources().getDimension(R.dimen.menu_width);
        Log.e("windowScreenWidth", "" + windowScreenWidth);
        Log.e("menuWidth", "" + menuWidth);
        // The behind offset is how much of the content stays visible when the menu is open. For
        // example, a screen 800 px wide and a menu 300 px wide give an offset of 500, so the open
        // menu covers exactly menu_width.
        setBehindOffset(windowScreenWidth - menuWidth);
        setBehindScrollScale(0.5f);

        menuImage = (ImageView) findViewById(R.id.imageview_menu);
        // Tapping the menu icon opens or closes the sliding menu through toggle().
        menuImage.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View v) {
                toggle();

            }
        });

        homeImage = (ImageView) getMenuView().findViewById(R.id.imageview_home);
        homeImage.setOnTouchListener(new View.OnTouchListener() {

            // Captured on the first touch so the icon's drawable can be restored after the pressed
            // state.
            Drawable drawableOriginal;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isMenuShowing()) {
                    if (drawableOriginal == null)
                        drawableOriginal = ((ImageView) v).getDrawable();

                    // Masking strips the pointer-index bits, so multi-touch variants of these
                    // events reach the same cases.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v)
                                    .setBackgroundResource(R.drawable.lpi_main_s);
                            break;
                        case MotionEvent.ACTION_UP:

                            ((ImageView) v).setImageDrawable(drawableOriginal);
                            break;
                        case MotionEvent.ACTION_CANCEL:

                            ((ImageView) v).setImageDrawable(drawableOriginal);
                            break;
                    }
                }
                return true;
            }
        });

        projectTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_projectInfo);
        elevationTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_elevationPlan);
        clientTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_clientMgt);
        dutyTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_dutyRoster);
        statusViewTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_statusView);
        summaryTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_summary);
        // The menu is not showing yet, so initLoad is set to true to force turnOn to style the
        // starting tab. The starting tab must match the fragment that loadProject shows later.
        if(StartElvationPlanOrNot==true){
            System.out.println("StartElvationPlanOrNot true arrive");
            elevationTab.selected = true;
            initLoad = true;
            this.turnOn(elevationTab, elevationTab.getOnClickImageRes());
        }else{
            projectTab.selected = true;
            initLoad = true;
            this.turnOn(projectTab, projectTab.getOnClickImageRes());
        }


        homeImage = (ImageView) getMenuView().findViewById(R.id.imageview_home);
        // Reacts only while the menu is showing and always returns true, which consumes every
        // touch. On release it pops the whole back stack, and the listener registered below then
        // finishes the activity.
        homeImage.setOnTouchListener(new View.OnTouchListener() {

            Drawable drawableOriginal;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isMenuShowing()) {
                    if (drawableOriginal == null)
                        drawableOriginal = ((ImageView) v).getDrawable();

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v)
                                    .setBackgroundResource(R.drawable.lpi_main_s);
                            break;
                        case MotionEvent.ACTION_UP:

                            // Flag 1 is POP_BACK_STACK_INCLUSIVE. With a null name, it clears
                            // every back stack entry.
                            getFragmentManager().popBackStack(null, 1);
                            ((ImageView) v).setImageDrawable(drawableOriginal);
                            break;
                        case MotionEvent.ACTION_CANCEL:

                            ((ImageView) v).setImageDrawable(drawableOriginal);
                            break;
                    }
                }
                return true;
            }
        });

        // Every fragment is added with addToBackStack, so an empty stack means the user has backed
        // out of everything. The activity then closes instead of showing an empty container.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0)
                    finish();
            }
        });

        // Runs last because its response handler touches the tabs and views set up above.
        loadProject();
    }

    // user access control for tabs
    private void implementAccessControl() {
        // Each tab is visible only if the loaded profile grants its access constant. The client,
        // duty-roster and status tabs, and the srm image, also need a non-empty showroomMgmt. This
        // must run after projectPO is assigned, so it is called only from the load response
        // handler.
        projectTab.setVisibility(this.projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_PROJECT_DETAILS) ? View.VISIBLE : View.GONE);
        elevationTab.setVisibility(this.projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN) ? View.VISIBLE : View.GONE);
        summaryTab.setVisibility(this.projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_SUMMARY) ? View.VISIBLE : View.GONE);
        if(!StringUtil.isNullOrEmpty(this.projectPO.getShowroomMgmt())) {
            clientTab.setVisibility(this.projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_CLIENT_MGT) ? View.VISIBLE : View.GONE);
            dutyTab.setVisibility(this.projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_DUTY_ROSTER) ? View.VISIBLE : View.GONE);
            statusViewTab.setVisibility(this.projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_STATUS_VIEW) ? View.VISIBLE : View.GONE);
        } else {
            clientTab.setVisibility(View.GONE);
            dutyTab.setVisibility(View.GONE);
            statusViewTab.setVisibility(View.GONE);
            findViewById(R.id.imageView_srm).setVisibility(View.GONE);
        }
    }

    public MarketingCircleNewProjectProfilePO getProjectPO() {
        return projectPO;
    }

    private void loadProject(){
        String url = PackageUtil.getBaseUrl(this) + "/mobile/ipad/loadNewProject.mobile4";
        // The "newProjectPO" argument names the response key that the handler reads back at the
        // next step.
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "newProjectPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonResponse) throws Exception {
                JSONObject ret = (JSONObject) jsonResponse.get("newProjectPO");
                // The mapper ignores unknown JSON fields, so extra server properties do not make
                // deserialization fail.
                projectPO = getJacksonObjMapper().readValue(ret.toString(), MarketingCircleNewProjectProfilePO.class);
                Log.i("projectPO", projectPO.getProjectName());
                // Shows the same fragment that matches the tab highlighted in onCreate.
                if (StartElvationPlanOrNot==true) {
                    NPMElevationPlanFragment fragment = new NPMElevationPlanFragment();
                    currentFragment = fragment;
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    ft.replace(R.id.fragment_content, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }else{
                    showProjectDetailsFragment();
                }
                implementAccessControl();
                // The badge count is read from the same response as the project.
                updateUnattendedClientNumber(jsonResponse);
            }
        });
        task.execute();
    }

    public void updateUnattendedClientNumber(JSONObject jsonResponse) {
        try {
            // getInt throws if the key is missing or not numeric. The exception is logged and the
            // badge is left as it was. A count of 3 shows "3"; a count of 0 or below hides the
            // badge.
            int unattendedCount = jsonResponse.getInt("numUnattendedClients");
            TextView unattendedClientTV = (TextView) findViewById(R.id.textView_menuUnattendedCount);
            if (unattendedCount > 0) {
                unattendedClientTV.setVisibility(View.VISIBLE);
                unattendedClientTV.setText(unattendedCount + "");
            } else {
                unattendedClientTV.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    private void showProjectDetailsFragment() {
        NPMProjectDetailsFragment fragment = new NPMProjectDetailsFragment();
        currentFragment = fragment;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Creates one shared mapper lazily. The unknown-properties setting is re-applied on every
     * call, so callers always get it disabled.
     */
    public ObjectMapper getJacksonObjMapper() {
        if (this.mapper == null) {
            this.mapper = new ObjectMapper();
        }
        this.mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return this.mapper;
    }
    public Map<String, String> populateRequestParameterMap() {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("action", "loadNewProjectsDetailsById");
        dataMap.put("newProjectId", encryptedProjectId);
        // The current user's email is sent with every load, together with the action name and the
        // project id.
        dataMap.put("username", UserDao.getUserEmail(this));
        return dataMap;
    }

    @Override
    public void turnOn(View view, int imgRes) {
        // Acts only while the menu is open or during the initial load. A selected tab gets the top
        // margin and a zero left margin, while turnOff gives menu_marginLeft, so the selected tab
        // sits further left than the others.
        if (isMenuShowing() || initLoad) {
            initLoad = false;
            UIUtil.getPxFromDp(this, getResources().getDimension(R.dimen.menu_width));
            UIUtil.getPxFromDp(this, getResources().getDimension(R.dimen.menu_height));
            float marginTop = getResources().getDimension(R.dimen.menu_marginTop);
            float marginLeft = 0.0F;

            RelativeLayout.LayoutParams imgContainer = (RelativeLayout.LayoutParams) view.getLayoutParams();
            imgContainer.setMargins((int) marginLeft, (int) marginTop,
                    0, 0);

            view.setLayoutParams(imgContainer);

            // A resource id of 0 means no image is given, so the current background is kept.
            if (imgRes != 0)
                view.setBackgroundResource(imgRes);
        }
    }
    @Override
    public void turnOff(View view, int imgRes) {
        // Unlike turnOn, this never acts before the menu is shown, so tabs are not moved back
        // during startup.
        if (isMenuShowing()) {
            UIUtil.getPxFromDp(this, getResources().getDimension(R.dimen.menu_width));
            UIUtil.getPxFromDp(this, getResources().getDimension(R.dimen.menu_height));

            float marginTop = getResources().getDimension(R.dimen.menu_marginTop);
            float marginLeft = getResources().getDimension(R.dimen.menu_marginLeft);
            RelativeLayout.LayoutParams imgContainer = (RelativeLayout.LayoutParams) view.getLayoutParams();
            imgContainer.setMargins((int) marginLeft,
                    (int) marginTop, 0, 0);

            view.setLayoutParams(imgContainer);

            if (imgRes != 0)
                view.setBackgroundResource(imgRes);
        }
    }

    @Override
    public void disableTouches(View view) {

    }

    @Override
    public void enableTouches(View view) {

    }

    @Override
    public void stateWillChange(View view) {

        // Responds only when the changing tab is becoming selected while the menu is open. Any
        // other sibling tab that is still selected is told to moveIn. The exact class comparison
        // skips subclasses of BouncingTabView.
        if (isMenuShowing() && ((BouncingTabView) view).selected == true) {
            RelativeLayout container = ((RelativeLayout) view.getParent());
            for (int i = 0; i < container.getChildCount(); i++) {

                if (container.getChildAt(i).getClass() == BouncingTabView.class) {

                    if (((BouncingTabView) container.getChildAt(i)).getId() != view
                            .getId()) {

                        if (((BouncingTabView) container.getChildAt(i))
                                .selected)
                            ((BouncingTabView) container.getChildAt(i))
                                    .moveIn();

                    }
                }
            }
            // Each tab's tag must be a numeric string; otherwise parseInt throws
            // NumberFormatException.
            refreshSubContainer(Integer.parseInt((String) view.getTag()));
        }

    }

    /**
     * Maps tab tag numbers to fragments, for example 4 to the elevation plan and 12 to the
     * summary. Any other value, such as 6, leaves fragment null, so the content does not change.
     * Every fragment created here must extend NPMBaseFragment for the cast below.
     */
    public void refreshSubContainer(int tabValue) {
        Fragment fragment = null;

        if (tabValue == 3) {
            fragment = new NPMProjectDetailsFragment();
        } else if (tabValue == 4) {
            fragment = new NPMElevationPlanFragment();
        } else if (tabValue == 5) {
            fragment = new NPMClientManagementFragment();
        } else if (tabValue == 7) {
            fragment = new NPMDutyRosterFragment();
        } else if (tabValue == 8) {
            fragment = new NPMStatusViewFragment();
        } else if (tabValue == 11) {
            fragment = new NPMProjectTeamFragment();
        } else if (tabValue == 12) {
            fragment = new SummaryFragment();
        }

        if (fragment != null) {
            currentFragment = (NPMBaseFragment) fragment;
            startFragment(fragment, R.animator.animation_slide_in_right, R.animator.animation_slide_out_left);
        }
    }

    /**
     * Replaces the content with a slide from the right and adds the change to the back stack, so
     * back navigation can undo it.
     */
    private void startFragment(Fragment f, int enterAnimation,
                               int exitAnimation) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(enterAnimation, exitAnimation);
        ft.replace(R.id.fragment_content, f);
        ft.addToBackStack(null);
        ft.commit();
    }
    /**
     * Recursively scales the views tagged "resize", truncating to int. A 200x100 view with zoom
     * 1.5 becomes 300x150. The method does not descend into ViewPager children.
     */
    protected void setImageSize(ViewGroup vg, float zoom) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v.getTag() != null && v.getTag().equals("resize")) {
                v.getLayoutParams().height = (int) (v.getLayoutParams().height * zoom);
                v.getLayoutParams().width = (int) (v.getLayoutParams().width * zoom);
            }
            if ((v instanceof ViewGroup) && v.getClass() != ViewPager.class)
                setImageSize((ViewGroup) v, zoom);
        }
    }
    public Drawable[] getSplashArray() {
        return splashArray;
    }

    public void setSplashArray(Drawable[] splashArray) {
        this.splashArray = splashArray;
    }

    /**
     * Each call replaces the stored dialog. hideProgressDialog and progressDialogIsShowing need
     * one of these methods to have run first, because the field stays null until then.
     */
    public void showProgressDialog() {
        progressDialog = UIUtil.getProgressDialog(this, "Please wait...", "Retrieving data ...");
        progressDialog.show();
    }

    public void showProgressDialog(String title, String message) {
        progressDialog = UIUtil.getProgressDialog(this, title, message);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean progressDialogIsShowing() {
        return progressDialog.isShowing();
    }

    public void setProjectPO(MarketingCircleNewProjectProfilePO projectPO) {
        this.projectPO = projectPO;
    }

    /**
     * Pops every entry instead of just the top one. The back-stack listener then finishes the
     * activity, so back exits from any depth.
     */
    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack(null, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        Constants.logHeap();
        // Pairs with the registration in onResume, so notices are handled only while this activity
        // is in the foreground.
        unregisterReceiver(onNotice);
    }

    @Override
    public void onResume() {
        super.onResume();



        IntentFilter filter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");
        // The filter is for an ordered broadcast. Priority 2 lets this receiver run before
        // lower-priority ones, which abortBroadcast can then stop from receiving it.
        filter.setPriority(2);
        registerReceiver(onNotice, filter, Context.RECEIVER_NOT_EXPORTED);

    }

    private BroadcastReceiver onNotice = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            String serverMessage = null;
            String projectId=null;
            String uri=null;
            String npm = null;
            Log.e("msg recevied", "Message Received in Project Main Activity");

            Bundle mBundle = intent.getExtras();
            // With no extras, all four values stay null, so nothing beyond the log line happens.
            if (mBundle!=null) {
                serverMessage= intent.getExtras().getString("payload");
                projectId= intent.getExtras().getString("projectId");
                uri= intent.getExtras().getString("sound");
                npm = intent.getExtras().getString("npm");
            }

            if(!StringUtil.isNullOrEmpty(serverMessage)){
                Log.e("serverMessage",serverMessage);
            }

            if(!StringUtil.isNullOrEmpty(projectId)){
                Log.e("projectId",projectId);
            }

            // Only broadcasts whose npm extra is exactly "yes" are handled.
            if (!StringUtil.isNullOrEmpty(npm) && "yes".equals(npm)) {

                // A message cancels the notification with the "message" tag and id 1, consumes the
                // broadcast, and shows the text in an alert. If the loaded project's id matches,
                // the current fragment is also refreshed. Before the load finishes, projectPO is
                // null and the refresh is skipped.
                if(!StringUtil.isNullOrEmpty(serverMessage)){
                    Log.e("msg recevied", "In serverMessage not null");

                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel("sg.eldaza.mobile.activity.message", 1);
                    abortBroadcast();
                    UIUtil.getAlertDialogWithoutTitle(activity, serverMessage).show();
                    if(projectPO != null && projectPO.getEncryptedId().equals(projectId)){
                        currentFragment.refresh();
                    }

                }else if(!StringUtil.isNullOrEmpty(projectId)){
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel("sg.eldaza.mobile.activity.refresh", 1);
                    abortBroadcast();
                    if(projectPO != null && projectPO.getEncryptedId().equals(projectId)){
                        currentFragment.refresh();
                    }
                }

                // A sound plays only when the uri is non-empty and not the literal "null" and a
                // message is present. Refresh-only notices therefore stay silent.
                if (StringUtil.isNullOrEmpty(uri) || "null".equals(uri) ||  StringUtil.isNullOrEmpty(serverMessage)) {
                    // do nothing...


                } else {
                    NotificationSoundUtil.playSound(activity, uri);
                }
            }

        }
    };
}
