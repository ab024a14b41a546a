/*
 * Loads the new-project list from the server, groups it into one list section per agency, and lets
 * the user filter it by typing in a search box. setViews sets up the title, a communication popup
 * with a count badge, and a scroll listener that hides the keyboard. It then starts three
 * asynchronous jobs: the logo download, the communications fetch and the project load.
 * getCommunications refills the static lists in Constants and shows their combined count on both
 * badges. It runs again when CommunicationActivity returns with reload set, and when the ordered
 * broadcast arrives while the activity is resumed. The search watcher reads the maps that the
 * project-load response fills, so it finds nothing until that response has been handled.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.EmptySpaceAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.NPMProjectSelectionAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.ProjectAnnouncementPO;
import sg.eldaza.mobile.domain.ProjectBroadcastablePO;
import sg.eldaza.mobile.domain.ProjectNotificationPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMProjectSelectionActivity extends BaseActivity {
    /**
     * Points to this activity so the anonymous listeners and tasks below can pass it as a Context,
     * where a plain this would mean the listener itself.
     */
    private NPMProjectSelectionActivity activity = this;
    private ListView resultListView;

    /**
     * Maps each agency name to that agency's projects, rebuilt on every load response. It is the
     * source for the unfiltered sections, both after loading and when the search text drops below
     * two characters.
     */
    private Map<String, List<MarketingCircleNewProjectProfilePO>> projPOList;

    protected MultiSectionsAdapter mAdapter;

    private Map<String, List<MarketingCircleNewProjectProfilePO>> sortedProjPOList;

    /**
     * Keyed by each project's encryptedId; holds the string form of every JSON field of that
     * project, and is what the search watcher scans.
     */
    private HashMap<String, HashMap<String, String>> allProjMap;
    /**
     * Same encryptedId keys as allProjMap, holding the parsed object, so a matching field map can
     * be turned back into the project to display.
     */
    private HashMap<String, MarketingCircleNewProjectProfilePO> allProjFromJSON;

    private EditText searchTxt;

    /**
     * projCount is the size of the last loaded list and is shown again when the search is cleared;
     * searchCount is the number of matches for the current search text.
     */
    private int txtLength = 0;
    private int projCount = 0;
    private int searchCount = 0;

    /**
     * Groups the current search matches by agency name in the same way that projPOList groups the
     * full list.
     */
    private Map<String, List<MarketingCircleNewProjectProfilePO>> resultMap;
    private List<MarketingCircleNewProjectProfilePO> sorted_List;
    private List<MarketingCircleNewProjectProfilePO> result_List;
    private TextView displayProjCount;

    /**
     * Name of the agency whose numeric id equals the user's agency. It stays null until
     * chkAgencyId finds a match during a load.
     */
    private String currentAgency = null;

    /**
     * Static, so the logo fetched by the background task stays reachable after the task finishes;
     * it remains null until the download completes.
     */
    public static Drawable AGENCY_LOGO_DRAWABLE;

    private Button ComMenuBtn;

    /**
     * Used as the preference key, as the response field holding the server's date, and as the
     * request parameter carrying the stored date.
     */
    protected static final String PREF_PARAM_DATE_LAST_LOAD = "dateLastLoad";

    private TextView mainCountBadge;
    private TextView smallCountBadge;

    private String versionName;

    private RelativeLayout MainBadgeLayout;
    private RelativeLayout SmallBadgeLayout;

    private RelativeLayout npmtitleLayout;

    private RelativeLayout ComMenuIcon;
    private PopupWindow ComMenupopup;
    private TableRow tableRowCommunication;
    SharedPreferences pref;

    private String lastDateStored;

    /**
     * Taken from each communications response and handed to CommunicationActivity when the
     * communication row is tapped.
     */
    private String lastDateFromServer;

    /**
     * Sum of notifications and announcements in the latest communications response; broadcastable
     * projects are not counted.
     */
    private int totalCommunication;

    /**
     * True for the first fetch. It is set to false before the refetch that follows a reload
     * result, so that refetch runs without a progress bar.
     */
    private boolean showProgressBar = true;

    @Override
    void getParametersFromIntent() {
    }

    @Override
    int getRootLayout() {
        return R.layout.npm_project_selection;
    }

    @Override
    void setViews() {
        try {
            // versionName is sent as the "version" parameter of the project request; if the
            // package lookup fails it stays null.
            versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            int stringId = getApplicationInfo().labelRes;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        npmtitleLayout = (RelativeLayout) findViewById(R.id.npmtitlelayout);
        textViewTitleGlobal = (TextView) npmtitleLayout.findViewById(R.id.textView_titleGlobal);
        textViewTitleGlobal.setText("New Project Marketing");
        // pref must be assigned before getCommunications runs, because
        // populateRequestCommunicationParameterMap reads the stored date from it.
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lastDateStored = pref.getString(PREF_PARAM_DATE_LAST_LOAD, "");
        System.out.println("lastDateStored in preference" + lastDateStored);
        mainCountBadge = (TextView) findViewById(R.id.mainBadge);
        MainBadgeLayout = (RelativeLayout) findViewById(R.id.mainBadgeLayout);
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

        // The popup's content comes from its own layout. smallCountBadge therefore exists as soon
        // as it is inflated, and the badge code can update it before the popup is ever shown.
        View popupViewComMenu = layoutInflater.inflate(R.layout.menu_communiation, null);
        smallCountBadge = (TextView) popupViewComMenu.findViewById(R.id.smallBadge);
        ComMenupopup = new PopupWindow(popupViewComMenu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ComMenupopup.setOutsideTouchable(true);
        ComMenupopup.setFocusable(true);
        // A non-null background is what lets a PopupWindow close on outside touches and on back
        // presses in older Android releases.
        ComMenupopup.setBackgroundDrawable(new BitmapDrawable());
        ComMenuIcon = (RelativeLayout) findViewById(R.id.icon_menuCommunication);
        ComMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the popup below the communication icon, moved 30 pixels up so it overlaps
                // the icon slightly.
                ComMenupopup.showAsDropDown(ComMenuIcon, 0, -30);
            }
        });

        tableRowCommunication = (TableRow) popupViewComMenu.findViewById(R.id.tableRowCommunication);
        tableRowCommunication.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Request code 1 is the only code that onActivityResult acts on.
                Intent I = new Intent(activity, CommunicationActivity.class);

                I.putExtra("lastDateFromServer", lastDateFromServer);

                startActivityForResult(I, 1);
                // Hides both badges and zeroes the count as soon as the screen opens, treating the
                // messages as seen; the next fetch sets them again.
                MainBadgeLayout.setVisibility(View.INVISIBLE);
                smallCountBadge.setVisibility(View.INVISIBLE);
                totalCommunication = 0;

                ComMenupopup.dismiss();
            }
        });

        resultListView = (ListView) findViewById(R.id.listView_result);
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll state change, including the start of a fling, hides the keyboard
                // opened for the search box.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.npm_searchBox).getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
        // The three jobs are started in sequence but do not wait for one another, so their
        // responses can arrive in any order.
        new RetrieveAgencyLogoDrawableAsyncTask(activity).execute();
        getCommunications();
        loadProjects();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Boolean result = false;
        // A refetch happens only when all three hold: request code 1, RESULT_OK, and a true
        // "reload" extra. Any other result, including cancelling, leaves the badges hidden.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            result = data.getBooleanExtra("reload", false);
        }
        if (result == true) {
            showProgressBar = false;
            getCommunications();

        }
    }

    /**
     * Keeps only the digit characters of the project's agency id, in order; for example "AG0123"
     * gives "0123". An id with no digits gives null, which never equals the user's agency. On a
     * match, the project's agency name becomes currentAgency; if several projects match, the last
     * one processed wins.
     */
    private String chkAgencyId(MarketingCircleNewProjectProfilePO projPO) {
        String agencyId = null;
        for (int j = 0; j < projPO.getAgencyId().length(); j++) {
            char ch = projPO.getAgencyId().charAt(j);
            if (ch >= '0' && ch <= '9') {
                if (agencyId == null) {
                    agencyId = String.valueOf(ch);
                } else {
                    agencyId += String.valueOf(ch);
                }
            }
        }
        if (UserDao.getAgency(getApplicationContext()).equals(agencyId)) {
            currentAgency = projPO.getAgency();
            Log.i("currentAgency/id", "" + currentAgency + "/" + agencyId);
        }
        return agencyId;
    }

    /**
     * Needs mAdapter already created. When currentAgency is set, its section is added first and
     * then every other agency; otherwise every agency is added in HashMap key order, which is
     * unspecified. Before the first load response projPOList is null, so no sections are added.
     */
    private void setProjectSectionAdapter() {
        if (!StringUtil.isNullOrEmpty(currentAgency)) {
            mAdapter.updateOrAddSection(currentAgency, new SimpleSectionTitleAdapter(activity, currentAgency), false,
                    new NPMProjectSelectionAdapter(activity, projPOList.get(currentAgency)));
            if (projPOList != null) {
                for (String agencyName : projPOList.keySet()) {
                    if (!agencyName.equals(currentAgency)) {
                        mAdapter.updateOrAddSection(agencyName, new SimpleSectionTitleAdapter(this, agencyName), false,
                                new NPMProjectSelectionAdapter(activity, projPOList.get(agencyName)));
                    }
                }
            }
        } else {
            if (projPOList != null) {
                for (String agencyName : projPOList.keySet()) {
                    mAdapter.updateOrAddSection(agencyName, new SimpleSectionTitleAdapter(activity, agencyName), false,
                            new NPMProjectSelectionAdapter(activity, projPOList.get(agencyName)));
                }
            }
        }
    }

    /**
     * Downloads the logo image of the user's agency on a background thread and stores it in the
     * static AGENCY_LOGO_DRAWABLE. No work follows on the UI thread.
     */
    private class RetrieveAgencyLogoDrawableAsyncTask extends AsyncTask<Void, Void, Void> {

        private Context ctx;

        public RetrieveAgencyLogoDrawableAsyncTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "http://static.cdn.example/Agency%20Photos/logo/agency_" + UserDao.getAgency(ctx) + ".png";
            // The same dimension resource is used for both width and height, so the logo is
            // requested as a square.
            int drawableSize = (int) getResources().getDimension(R.dimen.npm_company_logo);
            AGENCY_LOGO_DRAWABLE = ImageUtil.getBitmapDrawableFromURL(activity, url,
                    drawableSize, drawableSize);

            return null;
        }

    }

    private void getCommunications() {
        // Calls the same endpoint as loadProjects; the "action" parameter in the map tells the two
        // requests apart.
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/ipad/loadNewProject.mobile4",
                populateRequestCommunicationParameterMap(), PREF_PARAM_DATE_LAST_LOAD,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonObject) throws Exception {
                        lastDateFromServer = (String) jsonObject.get(PREF_PARAM_DATE_LAST_LOAD);
                        // Reset on every response, so a refetch replaces the count instead of
                        // adding to it.
                        totalCommunication = 0;
                        JSONArray notificationiPOJSOnArray = (JSONArray) jsonObject.get("newProjectNotificationPOs");
                        // Each static list is replaced only when its array has elements, so an
                        // empty array keeps the previous contents. Example: 2 notifications and 3
                        // announcements give a badge of "5".
                        if (notificationiPOJSOnArray.length() > 0) {
                            List<ProjectNotificationPO> messageModels = new ArrayList<ProjectNotificationPO>();
                            int arrayLength = notificationiPOJSOnArray.length();
                            totalCommunication += arrayLength;
                            for (int i = 0; i < arrayLength; i++) {
                                Map<String, String> map = new HashMap<String, String>();
                                JSONObject jObj = notificationiPOJSOnArray.getJSONObject(i);
                                Iterator iterator = jObj.keys();
                                String key = null;
                                while (iterator.hasNext()) {
                                    key = (String) iterator.next();
                                    map.put(key, jObj.get(key).toString());
                                }
                                // Each element is turned back into JSON text and read by the
                                // Jackson mapper into the notification type.
                                messageModels.add(getJacksonObjMapper().readValue(jObj.toString(),
                                        ProjectNotificationPO.class));
                            }
                            Constants.notifications.clear();
                            Constants.notifications.addAll(messageModels);

                        }
                        JSONArray announcementPOJSonArray = (JSONArray) jsonObject.get("newProjectAnnouncementPOs");
                        if (announcementPOJSonArray.length() > 0) {
                            List<ProjectAnnouncementPO> messageModels = new ArrayList<ProjectAnnouncementPO>();
                            int arrayLength = announcementPOJSonArray.length();
                            totalCommunication += arrayLength;
                            for (int i = 0; i < arrayLength; i++) {
                                Map<String, String> map = new HashMap<String, String>();
                                JSONObject jObj = announcementPOJSonArray.getJSONObject(i);
                                Iterator iterator = jObj.keys();
                                String key = null;
                                while (iterator.hasNext()) {
                                    key = (String) iterator.next();
                                    map.put(key, jObj.get(key).toString());
                                }
                                // Parsed in the same way as notifications, into the announcement
                                // type.
                                messageModels.add(getJacksonObjMapper().readValue(jObj.toString(),
                                        ProjectAnnouncementPO.class));
                            }
                            Constants.announcements.clear();
                            Constants.announcements.addAll(messageModels);
                        }
                        // Both badges follow the same count: hidden at zero, otherwise showing the
                        // number as text.
                        if (totalCommunication == 0) {
                            System.out.println("totalCommunication!!!! zero");
                            MainBadgeLayout.setVisibility(View.INVISIBLE);
                            smallCountBadge.setVisibility(View.INVISIBLE);

                        } else {

                            MainBadgeLayout.setVisibility(View.VISIBLE);
                            smallCountBadge.setVisibility(View.VISIBLE);
                            mainCountBadge.setText(Integer.toString(totalCommunication));
                            smallCountBadge.setText(Integer.toString(totalCommunication));
                        }
                        // Broadcastable projects are stored for other screens but do not add to
                        // the badge count.
                        JSONArray broadcastablePOJSOnArray = (JSONArray) jsonObject.get("broadcastableProjectPos");
                        if (broadcastablePOJSOnArray.length() > 0) {
                            List<ProjectBroadcastablePO> broadcastablePOs = new ArrayList<ProjectBroadcastablePO>();
                            int arrayLength = broadcastablePOJSOnArray.length();
                            for (int i = 0; i < arrayLength; i++) {
                                Map<String, String> map = new HashMap<String, String>();
                                JSONObject jObj = broadcastablePOJSOnArray.getJSONObject(i);

                                broadcastablePOs.add(getJacksonObjMapper().readValue(jObj.toString(),
                                        ProjectBroadcastablePO.class));
                            }

                            Constants.broadcastableProjects.clear();
                            Constants.broadcastableProjects.addAll(broadcastablePOs);
                        }
                    }
                }).setShowProgressBar(showProgressBar).execute();
    }

    private void loadProjects() {
        // The lookup maps and the result list are created fresh before the request, so the
        // response handler always writes into empty collections.
        allProjMap = new HashMap<String, HashMap<String, String>>();
        allProjFromJSON = new HashMap<String, MarketingCircleNewProjectProfilePO>();
        result_List = new ArrayList<MarketingCircleNewProjectProfilePO>();
        displayProjCount = (TextView) findViewById(R.id.npm_display_proj_count);

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/ipad/loadNewProject.mobile4",
                populateRequestParameterMap(), "newProjectPOs",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonObject) throws Exception {
                        // For each project, the field map and the parsed object are stored under
                        // its encryptedId. A duplicate encryptedId replaces the earlier entry in
                        // both maps, while projList keeps both copies, so projCount can exceed the
                        // number of searchable projects.
                        JSONArray projJSONArray = (JSONArray) jsonObject.get("newProjectPOs");
                        List<MarketingCircleNewProjectProfilePO> projList = new ArrayList<MarketingCircleNewProjectProfilePO>();
                        for (int i = 0; i < projJSONArray.length(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            JSONObject jObj = projJSONArray.getJSONObject(i);
                            Iterator iterator = jObj.keys();
                            String key = null;
                            while (iterator.hasNext()) {
                                key = (String) iterator.next();
                                map.put(key, jObj.get(key).toString());
                            }
                            MarketingCircleNewProjectProfilePO projPO = getJacksonObjMapper().readValue(
                                    jObj.toString(), MarketingCircleNewProjectProfilePO.class);
                            projList.add(projPO);
                            allProjMap.put(map.get("encryptedId"), (HashMap<String, String>) map);

                            allProjFromJSON.put(map.get("encryptedId"), projPO);
                            result_List.add(projPO);
                        }

                        projCount = projList.size();
                        displayProjCount.setText("Displaying " + projCount + " new projects");
                        projPOList = new HashMap<String, List<MarketingCircleNewProjectProfilePO>>();
                        sortedProjPOList = new HashMap<String, List<MarketingCircleNewProjectProfilePO>>();
                        Log.i("usrDao", UserDao.getAgency(getApplicationContext()));
                        // Groups projects by agency name in list order; for example agencies A, B,
                        // A give {A: [first, third], B: [second]}. chkAgencyId runs for every
                        // project so that currentAgency is known before the sections are built.
                        if (projList.size() > 0) {
                            for (int i = 0; i < projList.size(); i++) {
                                String tmpAgency = projList.get(i).getAgency();
                                MarketingCircleNewProjectProfilePO tmpProjPO = projList.get(i);
                                List<MarketingCircleNewProjectProfilePO> model = projPOList.get(tmpAgency);
                                String tmpAgencyId = chkAgencyId(tmpProjPO);
                                if (model == null) {
                                    model = new ArrayList<MarketingCircleNewProjectProfilePO>();
                                    model.add(tmpProjPO);
                                    projPOList.put(tmpProjPO.getAgency(), model);
                                } else {
                                    model = projPOList.get(tmpProjPO.getAgency());
                                    model.add(tmpProjPO);
                                    projPOList.put(tmpProjPO.getAgency(), model);
                                }

                            }
                            try {
                                // A new adapter is built for each response and attached only after
                                // all sections are added.
                                mAdapter = new MultiSectionsAdapter(activity, 50);
                                mAdapter.clear();

                                if (!StringUtil.isNullOrEmpty(null)) {
                                    mAdapter.updateOrAddSection(null,
                                            new SimpleSectionTitleAdapter(activity, null), false,
                                            new EmptySpaceAdapter(activity));
                                }

                                setProjectSectionAdapter();

                                mAdapter.notifyDataSetChanged();
                                resultListView.setAdapter(mAdapter);
                            } catch (Exception e) {
                                new ExceptionHandler(activity, e).run();
                            }
                            mAdapter.notifyDataSetChanged();

                        } else {
                            // An empty project list shows an info dialog instead of building
                            // sections.
                            showAlertDialog("Info", "Contact client service at 60001234 to have your Project listed");

                        }
                    }
                }).execute();

        sorted_List = new ArrayList<MarketingCircleNewProjectProfilePO>();
        // The watcher is attached right after the request starts. Until the response arrives, its
        // scan of allProjMap finds nothing.
        searchTxt = (EditText) findViewById(R.id.npm_searchBox);
        sorted_List.clear();
        resultMap = new HashMap<String, List<MarketingCircleNewProjectProfilePO>>();
        resultMap.clear();
        searchTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. A project matches when any non-empty field value, ignoring
                // case, contains the search text and the text has at least two characters. For
                // example, "ma" matches a field "Marina" but "m" matches nothing. The break adds
                // each project at most once.
                txtLength = searchTxt.length();
                sorted_List.clear();
                resultMap.clear();
                for (String key : allProjMap.keySet()) {
                    HashMap<String, String> map = allProjMap.get(key);
                    for (String field : map.keySet()) {
                        if (!map.get(field).toString().isEmpty() && searchTxt.getText().length() > 1
                                && map.get(field).toString().length() >= searchTxt.getText().length()
                                && map.get(field).toString().toLowerCase()
                                        .contains(searchTxt.getText().toString().toLowerCase())) {
                            sorted_List.add(allProjFromJSON.get(key));
                            break;
                        }
                    }
                    // Updated inside the loop, so after the loop it equals the number of matches.
                    // If allProjMap is empty the loop never runs and searchCount keeps its
                    // previous value.
                    searchCount = sorted_List.size();
                }
                displayProjCount.setText("Search results: " + searchCount + " new projects");
                // There are three outcomes. With two or more characters and some matches, the
                // sections are rebuilt from the matches. With two or more characters and no
                // matches, the current adapter is cleared. With fewer than two characters, the
                // full grouped list comes back.
                if (sorted_List.size() > 0 && txtLength > 1) {

                    // Groups the matches by agency just as the load handler groups the full list.
                    // Matches come in allProjMap key order, so their order within a section is not
                    // the load order.
                    for (int i = 0; i < sorted_List.size(); i++) {
                        String tmpAgency = sorted_List.get(i).getAgency();
                        MarketingCircleNewProjectProfilePO tmpProjPO = sorted_List.get(i);
                        List<MarketingCircleNewProjectProfilePO> model = resultMap.get(tmpAgency);

                        if (model == null) {
                            model = new ArrayList<MarketingCircleNewProjectProfilePO>();
                            model.add(tmpProjPO);
                            resultMap.put(tmpProjPO.getAgency(), model);
                        } else {
                            model = resultMap.get(tmpProjPO.getAgency());
                            model.add(tmpProjPO);
                            resultMap.put(tmpProjPO.getAgency(), model);
                        }

                    }
                    try {

                        mAdapter = new MultiSectionsAdapter(activity, 50);
                        mAdapter.clear();

                        if (!StringUtil.isNullOrEmpty(null)) {
                            mAdapter.updateOrAddSection(null,
                                    new SimpleSectionTitleAdapter(activity, null), false,
                                    new EmptySpaceAdapter(activity));
                        }
                        // Search results have no current-agency-first ordering; every agency
                        // section is added in resultMap key order.
                        for (String agencyName : resultMap.keySet()) {
                            mAdapter.updateOrAddSection(agencyName,
                                    new SimpleSectionTitleAdapter(activity, agencyName), false,
                                    new NPMProjectSelectionAdapter(activity, resultMap.get(agencyName)));
                        }

                        mAdapter.notifyDataSetChanged();
                        resultListView.setAdapter(mAdapter);

                    } catch (Exception e) {
                        new ExceptionHandler(activity, e).run();
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (sorted_List.size() == 0 && txtLength > 1) {
                    // Overrides the "Search results: 0" label set just above. The empty state
                    // keeps the existing adapter and only clears it.
                    displayProjCount.setText("Displaying 0 new projects");
                    if (mAdapter != null) {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        resultListView.setAdapter(mAdapter);
                    }
                } else {

                    // Restores the total count and rebuilds the full sections with a new adapter.
                    // setProjectSectionAdapter again puts the user's agency first when one was
                    // found.
                    displayProjCount.setText("Displaying " + projCount + " new projects");
                    mAdapter = new MultiSectionsAdapter(activity, 50);
                    mAdapter.clear();
                    chkHashMapValue(projPOList);
                    setProjectSectionAdapter();

                    mAdapter.notifyDataSetChanged();
                    resultListView.setAdapter(mAdapter);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Parameters for the project request. The agency id comes from UserDao, and "version" may be
     * null if the package lookup failed.
     */
    public Map<String, String> populateRequestParameterMap() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("action", "loadNewProjectsByUser");
        map.put("cdAgencyId", UserDao.getAgency(this));
        map.put("version", versionName);
        return map;
    }

    /**
     * Parameters for the communications request. The stored last-load date is sent as an empty
     * string when the preference has never been set.
     */
    public Map<String, String> populateRequestCommunicationParameterMap() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("action", "loadBroadcastedMessagesByUser");
        map.put("cdAgencyId", UserDao.getAgency(this));
        map.put(PREF_PARAM_DATE_LAST_LOAD, pref.getString(PREF_PARAM_DATE_LAST_LOAD, ""));

        return map;
    }

    /**
     * Logs each agency name with its project count; it does not change the map.
     */
    private void chkHashMapValue(Map<String, List<MarketingCircleNewProjectProfilePO>> listPO) {
        if (listPO != null) {
            for (String key : listPO.keySet()) {
                Log.i("key/value", key + "/" + listPO.get(key).size());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered in onResume and removed in onPause, so broadcasts are handled only while the
        // activity is in the foreground. Priority 0 places this receiver among the others of an
        // ordered broadcast.
        IntentFilter intentFilter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");
        intentFilter.setPriority(0);
        this.registerReceiver(showAlert, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        this.unregisterReceiver(showAlert);
    }

    /**
     * Each matching broadcast triggers a communications refetch. It uses the current
     * showProgressBar value, which stays false once a reload has happened.
     */
    private BroadcastReceiver showAlert = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            getCommunications();
        }

    };
}
