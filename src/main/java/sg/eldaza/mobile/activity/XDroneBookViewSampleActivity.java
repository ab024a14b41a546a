/*
 * Loads drone-view projects from the server, fills a project spinner and a level spinner, and
 * shows the chosen view mode (aerial, drone video or level) in a WebView on API 24 and above, or
 * as a thumbnail image with a mode icon on older versions. setViews wires the listeners and starts
 * retrieveDroneViewProjects. Its response fills the project list, picks the first project, binds
 * both spinners and sets the aerial and video URLs through showDroneInWebView. Picking a level
 * sets the level URLs. refreshView renders whichever URL matches selectedView, and tapping the
 * full-screen layout opens that same URL outside this screen.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.DroneViewProjectPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class XDroneBookViewSampleActivity extends BaseActivity {
    /**
     * The three mode constants are the only values given to selectedView; refreshView and the
     * full-screen click compare them with equals.
     */
    private final String AERIAL_VIEW = "AerialView";
    private final String DRONE_VIDEO = "DroneVideo";
    private final String LEVEL_VIEW = "LevelView";

    /**
     * Activity reference handed to the request task and the video-player intent.
     */
    private Context context = this;

    // properties
    private int userId = 0;
    /**
     * userId, userEmail and the paging values below are sent as request parameters in
     * retrieveDroneViewProjects.
     */
    private String userEmail = "";
    private int startIndex = 0;
    private int maxResults = 10;
    private boolean loadListingViewsRequested = true;
    private String URL = "";
    /**
     * Current mode; it chooses which URL refreshView loads and which one the full-screen tap
     * opens.
     */
    private String selectedView = "";

    /**
     * Created lazily by getJacksonObjMapper.
     */
    private ObjectMapper mapper;
    /**
     * Stays null until the first thumbnail is shown, because showWithImageDrone builds a new
     * loader on each call; showDroneInWebView checks for null before cancelling.
     */
    private ImageLoader imageLoader;

    // UI
    private WebView droneWebView;
    private ImageView imageViewBack, imageViewXDrone, imageViewXDroneIcon;
    private Spinner spinnerProjectNames, spinnerLevelLists;
    private Button btnBuyCredits, btnBackButton;
    private RelativeLayout layoutFullScreen;
    private ScrollView scrollViewControl;
    private SegmentedGroup droneSegmentedGroup;

    // list of projects
    private List<DroneViewProjectPO> droneViewProjectPOArrayList = new ArrayList<>();
    /**
     * Holds the project names in the same order as droneViewProjectPOArrayList, so a project
     * spinner position indexes both lists.
     */
    private List<String> projectNameLists = new ArrayList<>();
    /**
     * Level labels shown in the level spinner; keyStringList holds the matching raw keys at the
     * same positions, and droneViewListings maps keys to listings.
     */
    private List<String> levelKeyString = new ArrayList<>();
    private List<String> keyStringList = new ArrayList<>();
    private Map<String, DroneViewPO> droneViewListings = new LinkedHashMap<>();

    // linkage
    private String aerialViewURL = "", droneVideoURL = "", levelViewURL = "";
    /**
     * An empty string means that mode has nothing to show; refreshView and the full-screen tap
     * then do nothing.
     */
    private String aerialViewThumbnailURL = "", droneViewThumbnailURL = "", levelViewThumbnailURL = "";
    /**
     * Project currently shown; null until the first response arrives.
     */
    private DroneViewProjectPO droneViewProjectPO = null;

    /**
     * Counts level spinner callbacks since the last project selection; see the level listener.
     */
    private int countLevelTime = 0;
    /**
     * Taken from the "page" intent extra and passed on unchanged to the purchase screen.
     */
    private String checkString = "";


    @Override
    void getParametersFromIntent() {
        // Holds null when the starting intent has no "page" extra.
        checkString = getIntent().getStringExtra("page");
    }

    @Override
    void setViews() {

        // Integer.parseInt throws if the stored user id is not a decimal integer.
        userId = Integer.parseInt(UserDao.getUserId(this));
        userEmail = UserDao.getUserEmail(this);
        selectedView = AERIAL_VIEW;

        // initiate views

        spinnerProjectNames = (Spinner) findViewById(R.id.spinner_project_name);
        spinnerLevelLists = (Spinner) findViewById(R.id.spinner_project_level);

        btnBuyCredits = (Button) findViewById(R.id.btnBuyCredits);
        btnBackButton = (Button) findViewById(R.id.btnBackButton);
        droneWebView = (WebView) findViewById(R.id.webView_xDrone);
        droneSegmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup_viewDroneType);
        imageViewXDrone = (ImageView) findViewById(R.id.imageView_xDrone);
        layoutFullScreen = (RelativeLayout) findViewById(R.id.layout_fullScreen);
        imageViewXDroneIcon = (ImageView) findViewById(R.id.imageDroneIcon);
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        scrollViewControl = (ScrollView) findViewById(R.id.scrollView_control);

        /*
        API 24 and above show the WebView; older versions show a thumbnail with the drone icon
        */
        if (Build.VERSION.SDK_INT >= 24) {
            droneWebView.setVisibility(View.VISIBLE);
            imageViewXDroneIcon.setVisibility(View.GONE);
            imageViewXDrone.setVisibility(View.GONE);
        } else {
            droneWebView.setVisibility(View.GONE);
            imageViewXDroneIcon.setVisibility(View.VISIBLE);
            imageViewXDrone.setVisibility(View.VISIBLE);
        }

        // retrieve list of projects ( async )
        retrieveDroneViewProjects();

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is called after the default back handling.
                onBackPressed();
                finish();
            }
        });

        btnBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        btnBuyCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentPurchaseCredits = new Intent(XDroneBookViewSampleActivity.this, XDroneBookPurchaseCreditActivity.class);
                intentPurchaseCredits.putExtra("page", checkString);
                startActivity(intentPurchaseCredits);
            }
        });

        // Changing the segment only switches the mode; refreshView then shows the URL already
        // stored for it.
        droneSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rdoAerialView) {
                    selectedView = AERIAL_VIEW;
                } else if (checkedId == R.id.rdoDroneVideo) {
                    selectedView = DRONE_VIDEO;
                } else if (checkedId == R.id.rdoLevelView) {
                    selectedView = LEVEL_VIEW;
                }
                refreshView();
            }
        });

        // handle spinner level lists
        spinnerLevelLists.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Any exception in this handler is swallowed, for example a position with no entry
                // in keyStringList.
                try {
                    // The position indexes keyStringList, which runs parallel to the labels the
                    // spinner displays.
                    String selectedKeyString = keyStringList.get(position);
                    String formattedKeyString = selectedKeyString;

                    countLevelTime++;
                    System.out.println("Count level time check: " + countLevelTime);

                    // key (non-numeric keys are used as they are)
                    int keyStringInt = 0;
                    try {
                        keyStringInt = Integer.parseInt(selectedKeyString);
                    } catch (NumberFormatException nfe) {
                        keyStringInt = 0;
                    }
                    // check if format level 1 to 9
                    if (keyStringInt > 0 && keyStringInt <= 9) {
                        formattedKeyString = "0" + selectedKeyString;
                    } else {
                        formattedKeyString = selectedKeyString;
                    }

                    DroneViewPO selectedDroneViewPO = droneViewListings.get(formattedKeyString);
                    // When no listing matches, the level URLs keep their values, which
                    // bindLevelListByProject has reset to empty.
                    if (selectedDroneViewPO != null) {
                        levelViewURL = selectedDroneViewPO.getUrl();
                        levelViewThumbnailURL = selectedDroneViewPO.getThumbnailUrl();
                    }

                    // refresh if user selects from level lists
                    if (countLevelTime >= 3) {
                        RadioButton radioButtonLevelView = (RadioButton) droneSegmentedGroup.findViewById(R.id.rdoLevelView);
                        radioButtonLevelView.setChecked(true);
                        selectedView = LEVEL_VIEW;
                    }
                    refreshView();

                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // drone project name
        spinnerProjectNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes droneViewProjectPOArrayList, which is in the same order as
                // the names the spinner shows.
                DroneViewProjectPO droneViewProjectPO = droneViewProjectPOArrayList.get(position);
                XDroneBookViewSampleActivity.this.droneViewProjectPO = droneViewProjectPO;

                // reset count time level
                countLevelTime = 0;

                // bind content
                bindLevelListByProject();
                // bindLevelListByProject has just reset the mode to aerial, so this loads the new
                // project's aerial view.
                showDroneInWebView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        layoutFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the current mode's URL: aerial and level URLs go to an ACTION_VIEW
                // intent, and videos go to VideoPlayerActivity with the extracted id.
                if (selectedView.equals(AERIAL_VIEW)) {
                    if (!StringUtil.isNullOrEmpty(aerialViewURL)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(aerialViewURL));
                        startActivity(i);
                    }
                } else if (selectedView.equals(DRONE_VIDEO)) {
                    if (!StringUtil.isNullOrEmpty(droneVideoURL)) {
                        Pattern youtubeKeyPattern = Pattern.compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
                        Matcher youtubeMatcher = youtubeKeyPattern.matcher(droneVideoURL);
                        // If no id is found, the tap does nothing.
                        if (youtubeMatcher.find()) {
                            String videoCode = youtubeMatcher.group();
                            final Intent intent = new Intent(context, VideoPlayerActivity.class);
                            intent.putExtra("videoID", videoCode);
                            startActivity(intent);
                        }
                    }
                } else if (selectedView.equals(LEVEL_VIEW)) {
                    if (!StringUtil.isNullOrEmpty(levelViewURL)) {

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(levelViewURL));
                        startActivity(i);
                    }
                }
            }
        });

        droneWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                scrollViewControl.requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the touch event to the WebView itself, so it can still
                // pan and zoom.
                return false;
            }
        });
    }

    /**
     * Renders selectedView: on API 24+ the matching page URL is loaded in the WebView; otherwise
     * the thumbnail is shown with the mode's icon. An empty URL leaves the current display
     * untouched.
     */
    private void refreshView() {

        if (Build.VERSION.SDK_INT >= 24) {
            if (selectedView.equals(AERIAL_VIEW)) {
                if (!StringUtil.isNullOrEmpty(aerialViewURL)) {
                    showInWebView(aerialViewURL);
                }
            } else if (selectedView.equals(DRONE_VIDEO)) {
                if (!StringUtil.isNullOrEmpty(droneVideoURL)) {
                    showInWebView(droneVideoURL);
                }
            } else if (selectedView.equals(LEVEL_VIEW)) {
                if (!StringUtil.isNullOrEmpty(levelViewURL)) {
                    showInWebView(levelViewURL);
                }
            }
        } else {
            if (selectedView.equals(AERIAL_VIEW)) {
                if (!StringUtil.isNullOrEmpty(aerialViewThumbnailURL)) {
                    showWithImageDrone(aerialViewThumbnailURL);
                    imageViewXDroneIcon.setImageResource(R.drawable.ico_listing_xdrone);
                }
            } else if (selectedView.equals(DRONE_VIDEO)) {
                if (!StringUtil.isNullOrEmpty(droneViewThumbnailURL)) {
                    showWithImageDrone(droneViewThumbnailURL);
                    imageViewXDroneIcon.setImageResource(R.drawable.ico_listing_dronevideo);
                }
            } else if (selectedView.equals(LEVEL_VIEW)) {
                if (!StringUtil.isNullOrEmpty(levelViewThumbnailURL)) {
                    showWithImageDrone(levelViewThumbnailURL);
                    imageViewXDroneIcon.setImageResource(R.drawable.ico_listing_levels);
                }
            }
        }
    }


    /*
    RETRIEVE DRONE VIEW PROJECTS
     */
    private void retrieveDroneViewProjects() {
        // build the request parameters
        Map<String, String> params = new HashMap<>();
        // Every parameter is sent as a string, including the boolean flag.
        params.put("userId", String.valueOf(userId));
        params.put("username", userEmail);
        params.put("startIndex", String.valueOf(startIndex));
        params.put("maxResults", String.valueOf(maxResults));
        params.put("loadListingViewsRequested", String.valueOf(loadListingViewsRequested));
        // build the service URL
        URL = PackageUtil.getBaseUrl(XDroneBookViewSampleActivity.this) + "/common/droneView?action=findDroneViewProjects";
        // start the task
        SimpleRequestResponseTask droneViewProjectsTask = new SimpleRequestResponseTask(context, URL, params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // A response without "result" leaves the lists and views as they were.
                if (response.has("result")) {
                    droneViewProjectPOArrayList.clear();

                    JSONObject resultJSON = response.getJSONObject("result");
                    JSONArray resultsJSONArray = resultJSON.getJSONArray("results");
                    for (int i = 0; i < resultsJSONArray.length(); i++) {
                        JSONObject resultJSONObject = resultsJSONArray.getJSONObject(i);
                        // Each result object is turned back into a string and mapped by Jackson;
                        // unknown fields are ignored because of the mapper configuration.
                        DroneViewProjectPO droneViewProjectPO = getJacksonObjMapper().readValue(resultJSONObject.toString(), DroneViewProjectPO.class);
                        droneViewProjectPOArrayList.add(droneViewProjectPO);
                    }

                    // bind in drop-down
                    droneViewProjectPO = droneViewProjectPOArrayList.get(0);
                    bindProjectListsInDropDown();
                    // This runs before bindLevelListByProject, so it renders using the mode in
                    // effect at that moment; bindLevelListByProject then resets the mode to aerial
                    // and clears the level URLs.
                    showDroneInWebView();
                    bindLevelListByProject();
                }
            }
        });
        // The task starts in the background; handleResponse runs when the response arrives.
        droneViewProjectsTask.execute();
    }


    /**
     * Rebuilds the level lists for the current project, sorted numerically when every key parses
     * as an integer, and resets the mode to aerial.
     */
    private void bindLevelListByProject() {
        try {

            // clear lists
            levelKeyString.clear();
            // Level URLs are cleared, so a level without a matching listing shows nothing instead
            // of the previous project's level.
            droneViewListings.clear();
            keyStringList.clear();
            levelViewURL = "";
            levelViewThumbnailURL = "";

            // The listings are copied into a LinkedHashMap, so the fallback below lists keys in
            // the project map's own iteration order. A null project or null listings map throws
            // and ends up in the catch block.
            droneViewListings.putAll(droneViewProjectPO.getDroneViewListings());

            // sort the key
            List<Integer> keyList = new ArrayList<>();
            // For example, keys "10", "02" and "1" sort to 1, 2, 10, giving the labels "Level 1",
            // "Level 2", "Level 10" and the keys "1", "2", "10". Any non-numeric key throws and
            // switches to the fallback.
            for (String key : droneViewListings.keySet()) {
                Integer myInt = Integer.parseInt(key);
                keyList.add(myInt);
            }
            Collections.sort(keyList);

            // display levels
            for (int key : keyList) {
                levelKeyString.add("Level " + key);
                keyStringList.add(String.valueOf(key));
            }

        } catch (Exception e) {
            // clear lists
            levelKeyString.clear();
            keyStringList.clear();

            // display levels
            for (String key : droneViewListings.keySet()) {
                // In the fallback, keys are kept as they are, so "B1" is shown as "Level B1" and
                // is looked up unpadded.
                levelKeyString.add("Level " + key);
                keyStringList.add(key);
            }

        }

        // reset radio button
        RadioButton radioButtonAerialView = (RadioButton) droneSegmentedGroup.findViewById(R.id.rdoAerialView);
        // Checking the aerial segment may also fire the segmented listener; selectedView is set
        // here as well, so the mode is aerial either way.
        radioButtonAerialView.setChecked(true);
        selectedView = AERIAL_VIEW;

        // A new adapter is built on each rebind, over the lists just filled.
        ArrayAdapter<String> dataAdapterLevels = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, levelKeyString);
        dataAdapterLevels.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLevelLists.setAdapter(dataAdapterLevels);
    }

    private void bindProjectListsInDropDown() {
        if (projectNameLists.size() != 0) {
            // The name list is cleared before refilling, so a second response does not duplicate
            // names.
            projectNameLists.clear(); // clear if already has lists
        }

        for (DroneViewProjectPO droneViewProjectPO : droneViewProjectPOArrayList) {
            projectNameLists.add(droneViewProjectPO.getName());
        }
        ArrayAdapter<String> dataAdapterProject = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, projectNameLists);
        dataAdapterProject.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // drop down vertical list
        spinnerProjectNames.setAdapter(dataAdapterProject); // set the adapter to provide layout
    }

    /**
     * Collects the project's view URLs: type 1 is aerial and type 3 is drone video. Other types
     * are ignored, and a later entry of the same type overwrites an earlier one.
     */
    private void showDroneInWebView() {
        List<DroneViewPO> droneViews = droneViewProjectPO.getDroneViews();
        if (Build.VERSION.SDK_INT >= 24) {

            // set the URL
            aerialViewURL = "";
            droneVideoURL = "";
            // A blank page is loaded first, so the previous project's page does not stay visible
            // when the new project has no aerial URL.
            droneWebView.loadUrl("about:blank");
            for (int i = 0; i < droneViews.size(); i++) {

                DroneViewPO droneViewPO = droneViews.get(i);
                if (droneViewPO.getType() == 1) {
                    aerialViewURL = droneViewPO.getUrl();
                } else if (droneViewPO.getType() == 3) {
                    droneVideoURL = droneViewPO.getUrl();
                }
            }
            refreshView();
        } else {

            // set the image thumbnail
            aerialViewURL = "";
            droneVideoURL = "";
            aerialViewThumbnailURL = "";
            droneViewThumbnailURL = "";
            if (imageLoader != null) {
                // Cancels any thumbnail still loading from the previous project before the image
                // is cleared.
                imageLoader.cancelLoadImage(imageViewXDrone);
            }
            imageViewXDrone.setImageDrawable(null);
            for (int j = 0; j < droneViews.size(); j++) {
                DroneViewPO droneViewPO = droneViews.get(j);
                if (droneViewPO.getType() == 1) {
                    aerialViewThumbnailURL = droneViewPO.getThumbnailUrl();
                    aerialViewURL = droneViewPO.getUrl();
                } else if (droneViewPO.getType() == 3) {
                    droneViewThumbnailURL = droneViewPO.getThumbnailUrl();
                    droneVideoURL = droneViewPO.getUrl();
                }
            }
            refreshView();
        }
    }

    /**
     * Hides the thumbnail views and loads the URL with JavaScript, file access, wide viewport and
     * zoom controls enabled. These settings are reapplied on every call.
     */
    private void showInWebView(String strUrl) {

        imageViewXDroneIcon.setVisibility(View.GONE);
        imageViewXDrone.setVisibility(View.GONE);

        if (!StringUtil.isNullOrEmpty(strUrl)) {
            droneWebView.clearHistory();
            droneWebView.loadUrl("about:blank");
            droneWebView.getSettings().setJavaScriptEnabled(true);
            droneWebView.getSettings().setAllowFileAccess(true);
            droneWebView.getSettings().setUseWideViewPort(true);
            droneWebView.getSettings().setBuiltInZoomControls(true);
            droneWebView.getSettings().setLoadsImagesAutomatically(true);
            droneWebView.setSoundEffectsEnabled(true);
            droneWebView.setWebChromeClient(new WebChromeClient());
            // MyBrowser keeps every link the page follows inside this WebView.
            droneWebView.setWebViewClient(new MyBrowser());
            droneWebView.loadUrl(strUrl);
        }
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside the view instead of
            // passing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Shows a thumbnail in place of the WebView. A path that is not a valid URL is prefixed with
     * the base URL, and spaces are encoded, so "/img/a b.jpg" becomes the base URL followed by
     * "/img/a%20b.jpg".
     */
    private void showWithImageDrone(String strPath) {

        imageViewXDroneIcon.setVisibility(View.VISIBLE);
        imageViewXDrone.setVisibility(View.VISIBLE);
        droneWebView.setVisibility(View.GONE);

        // A new loader is created on each call and kept in imageLoader, so showDroneInWebView can
        // cancel its pending load.
        imageLoader = new ImageLoader(XDroneBookViewSampleActivity.this, "droneLists");
        imageLoader.cancelLoadImage(imageViewXDrone);
        String imagePath = strPath;

        boolean isURL = URLUtil.isValidUrl(imagePath);
        if (!isURL) {
            imagePath = PackageUtil.getBaseUrl(this) + imagePath; //relative path, append path with our assumed weburl
        }
        String strImageURL = imagePath.replaceAll(" ", "%20");
        imageLoader.DisplayImage(strImageURL, imageViewXDrone);
    }

    @Override
    public ObjectMapper getJacksonObjMapper() {

        // The mapper is created once; FAIL_ON_UNKNOWN_PROPERTIES is turned off again on every
        // call.
        if (mapper == null) {
            mapper = new ObjectMapper();
        }

        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        return mapper;
    }


    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    int getRootLayout() {
        // Layout this activity inflates; setViews looks up its views in it.
        return R.layout.activity_book_xdrone_view_sample;
    }
}
