/*
 * Base activity for the search menus: it shows a ViewPager with swiping turned off, whose pages
 * are built by subclasses and reached only through setCurrentItem. The district and HDB-town pages
 * each pair a checkbox list with a ViewFlipper that slides on to a refine-search panel.
 * exitRefineSearchPanel checks that something is selected before handing the chosen keys to a
 * subclass. A current location is found either on request or by shaking the device, then sent to
 * the server on a background thread to get a postal code. The fields currentView, shakeCall and
 * isLocationChecking link these paths together.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.adapter.SelectDistrictAdapter;
import sg.eldaza.mobile.adapter.SelectHDBTownAdapter;
import sg.eldaza.mobile.common.AnimationUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.ResourceUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrentLocationProvider;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.PostalCodePO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.AutoCompleteLocationAsyncTask;
import sg.eldaza.mobile.view.MyViewPager;

public abstract class SearchMenuBaseActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, CurrentLocationProvider.OnLocationResult, SensorEventListener {

    /**
     * These three values are what currentView can hold once a refine panel is set up, and they
     * pick the flipper, the EditText or the search path in later handlers.
     */
    protected static final String CURRENT_VIEW_DISTRICT = "district";
    protected static final String CURRENT_VIEW_HDB_TOWN = "hdbtown";
    protected static final String CURRENT_VIEW_CURRENT_LOCATION = "currentLocation";
    protected static final String PARAM_SEARCH_ALERT_TYPES = "ALERT";
    protected static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
    protected static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
    private static final String PARAM_PROJECT_TYPE = "projectType";

    private static final String PARAM_SEARCH_BY = "searchBy";

    protected TitleBar2 t2;

    /**
     * The value is public, static and writable, and subclasses set it in setTotalPages(). Every
     * position-to-page mapping in this class divides by it, so it must be positive before the
     * pager adapter is built.
     */
    public static int TOTAL_PAGES = 4;
    /**
     * This is the pager count reported to the ViewPager, and each position maps back to a real
     * page by taking the remainder modulo TOTAL_PAGES.
     */
    private static final int TOTAL_VIRTUAL_PAGES = 1000;
    private static final int START_PAGE_POSITION = 0;
    private static final int START_PAGE_INDEX = 0;
    protected MyViewPager viewPager;
    private final List<ImageView> dots = new ArrayList<ImageView>();
    protected ViewGroup districtView;
    protected ViewGroup hdbTownView;
    /**
     * The value stays empty until a subclass stores one of the CURRENT_VIEW_* constants. While it
     * is empty, exitRefineSearchPanel does nothing and onActivityResult updates no EditText.
     */
    protected String currentView = "";
    private SelectHDBTownAdapter selectHDBTownAdapter;

    protected TextView textViewSize;
    protected TextView textViewAge;
    protected TextView textViewAgeHDB;

    protected TextView textViewBedRooms;

    protected EditText propertyTypeEditText;
    private ViewFlipper flipperHDBTown;
    private ViewFlipper flipperDistrict;
    protected String searchPropertyTypes = "";
    /**
     * Search criteria that subclasses fill in. handleRefineSearchCompletionCriteria writes the age
     * bounds here when a completion key is chosen.
     */
    protected SearchCriteriaPO hPO = new SearchCriteriaPO();
    protected String projectType = "";

    protected boolean showCommercial;
    public String projectCallFrom = "";
    private String gotoThisPageFrom = "";

    protected AutoCompleteTextView textViewKeyword;

    protected String[] selectedPropertyTypeList;
    private SelectDistrictAdapter selectDistrictAdapter;
    protected ViewGroup currentLocationView;
    protected String currentPostalCode;
    private String postalCode = "";
    private String address = "";

    protected static final String ACTION_FIND_POSTAL_CODE_FOR_CURRENT_LOCATION = "findPostalCodeForCurrentLocation";

    protected static final String RESPONSE_PARAM_POSTAL_CODE = "postalCode";

    protected static final String RESPONSE_PARAM_POSTAL_CODE_PO = "po";

    /**
     * The field is private and never assigned in this class, so it stays 0. That is why
     * onActivityResult matches the property-type picker's result on requestCode 0.
     */
    private int requestCode;

    protected CheckBox byDistanceSearchCheckBox;

    private ImageView searchIcon;

    /**
     * While true, new shakes do not start another location lookup. It is set once getLocation()
     * returns, and cleared by every result or failure path.
     */
    protected boolean isLocationChecking;

    /**
     * These static values are shared by every instance and kept across activity launches.
     * getParametersFromIntent only overwrites them when the page was not opened from the main
     * page.
     */
    public static String clientName;

    public static String tagId;

    private LinearLayout checkBoxLayout;

    CurrentLocationProvider currentLocationProvider;

    float[] gravity;

    float[] geoMagnetic;
    Sensor magnetSensor;
    Sensor accSensor;
    SensorManager sensorMgr;

    /**
     * The initial value of -1 makes the first sensor event pass the 100 ms gate. The resulting
     * time gap is huge, so the computed speed for that event is close to zero.
     */
    private long lastUpdate = -1;

    /**
     * Set when a shake is detected. It tells handleLocationFromServer to jump straight to the
     * shake search result instead of showing the address.
     */
    protected boolean shakeCall = false;

    /**
     * The last accelerometer reading and the one before it. Shake speed is worked out from the
     * change in their summed axes.
     */
    private float x, y, z;

    private float last_x, last_y, last_z;

    /**
     * Compared against the scaled speed computed in onSensorChanged; see the worked example there.
     */
    private static final int SHAKE_THRESHOLD = 2500;

    /**
     * Reads the "fromwhere" preference (empty if missing). Unless it equals "mainpage", clientName
     * and tagId are replaced from the intent extras; otherwise the static fields keep their
     * earlier values.
     */
    @Override
    void getParametersFromIntent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gotoThisPageFrom = prefs.getString("fromwhere", "");
        if (!gotoThisPageFrom.equals("mainpage")) {
            clientName = getIntent().getStringExtra("clientName");
            tagId = getIntent().getStringExtra("tagId");
        }

    }

    /**
     * getParameters runs first so that projectCallFrom is filled before the title check.
     * setTotalPages must also run before the adapter is created, because the adapter sizes its
     * view array from TOTAL_PAGES when it is built.
     */
    @Override
    void setViews() {
        getParameters();
        t2 = (TitleBar2) findViewById(R.id.titlebar2);

        if (!projectCallFrom.equals("ALERT")) {
            t2.setTitle("Add Alert Critera");
        }

        setTotalPages();
        viewPager = (MyViewPager) findViewById(R.id.viewpager_pages);
        viewPager.setAdapter(new SearchByPagerAdapter());
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(START_PAGE_POSITION + START_PAGE_INDEX);
        // With swiping off, pages change only through setCurrentItem calls from button handlers,
        // back presses and location failures.
        viewPager.setPagingEnabled(false);

    }

    /**
     * Highlights the dot whose index equals position modulo TOTAL_PAGES and greys the rest. The
     * subclass then receives the raw virtual item, not the reduced index. For example, with 4
     * pages, position 6 lights dot 2.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dots.size(); i++) {
            if (i == position % TOTAL_PAGES) {
                dots.get(i).setImageResource(R.drawable.main_whitedot);
            } else {
                dots.get(i).setImageResource(R.drawable.main_graydot);
            }
        }
        int current = viewPager.getCurrentItem();

        int count = viewPager.getAdapter().getCount();
        handlePageSelectedDisplay(current);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds the keyword page. It refreshes parameters first because the search-icon and
     * item-click handlers branch on projectCallFrom, which getParameters fills.
     */
    protected View createSearchByKeywordView() {
        getParameters();
        ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.search_transactions_by_keywords, null);
        layout.requestFocus();
        ImageView shakeIcon = (ImageView) layout.findViewById(R.id.imageView_icon_shake);
        // The shake hint is hidden for the alert-criteria screen, matching onResume, which
        // registers no sensors for that subclass.
        if (this instanceof MyAlertAddNewCriteriaActivity) {
            shakeIcon.setVisibility(View.GONE);
        } else {
            shakeIcon.setVisibility(View.VISIBLE);
        }
        layout.findViewById(R.id.button_searchByDistrictOption).setOnClickListener(this);
        layout.findViewById(R.id.button_searchByHDBTownOption).setOnClickListener(this);
        RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.button_searchByCurrentLocationOption);
        rl.setOnClickListener(this);

        layout.findViewById(R.id.button_searchByCurrentLocationOption).setOnClickListener(this);

        textViewKeyword = (AutoCompleteTextView) layout.findViewById(R.id.textview_keyword);
        searchIcon = (ImageView) layout.findViewById(R.id.searchImageView2);

        // Both the icon tap and choosing a suggestion go through the same split: "ALERT" uses
        // searchByKeywords and anything else uses searchByKeywords2.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (projectCallFrom.equals("ALERT")) {
                    searchByKeywords();
                } else {
                    System.out.println("NO ALERT");
                    searchByKeywords2();
                }
            }
        });
        // The adapter starts empty. AutoCompleteLocationAsyncTask receives this adapter together
        // with the text view to supply suggestions.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, new String[] {});
        textViewKeyword.setAdapter(adapter);
        textViewKeyword.setHint(getSearchHint());

        textViewKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lookup starts only once the trimmed text reaches 4 characters. For example,
                // "orc" starts nothing and "orch" starts a task. After that, each further edit
                // that keeps at least 4 characters starts another task.
                if (textViewKeyword.getText().toString().trim().length() >= 4) {
                    new AutoCompleteLocationAsyncTask(SearchMenuBaseActivity.this, textViewKeyword, adapter).execute();
                }
            }
        });

        textViewKeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (projectCallFrom.equals("ALERT")) {
                    searchByKeywords();
                } else {
                    System.out.println("NO ALERT");
                    searchByKeywords2();
                }
            }
        });

        checkBoxLayout = (LinearLayout) layout.findViewById(R.id.checkBoxLayout);

        byDistanceSearchCheckBox = (CheckBox) layout.findViewById(R.id.checkbox_bydistance);
        byDistanceSearchCheckBox.setText(getCheckBoxText());
        // The starting state comes from the subclass. Each later toggle only swaps the keyword
        // hint through getCheckedHint and does not change the query.
        byDistanceSearchCheckBox.setChecked(getDistanceSearchCheckBox());
        byDistanceSearchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                textViewKeyword.setHint(getCheckedHint(isChecked));
            }
        });
        checkBoxLayout.setVisibility(View.VISIBLE);

        return layout;
    }

    /**
     * Keeps the panel in currentLocationView, which handleLocationFromServer and onActivityResult
     * later search for their text fields.
     */
    protected View createSearchByCurrentLocation() {
        currentLocationView = getRefineSearchView();
        setupRefineSearchPanel(CURRENT_VIEW_CURRENT_LOCATION, currentLocationView);
        return currentLocationView;
    }

    /**
     * The flipper starts on the district list and goes on to the refine panel with showNext.
     * onBackPressed steps back through the same flipper.
     */
    protected View createSearchByDistrictView() {
        districtView = getDistrictFlipper();
        setupRefineSearchPanel(CURRENT_VIEW_DISTRICT, districtView);

        flipperDistrict = (ViewFlipper) districtView.findViewById(R.id.flipper_district);
        ArrayList<Spinner> spinners = new ArrayList<Spinner>();
        SearchListingsByKeywordActivity.reformatSpinners(SearchListingsByKeywordActivity.findAllSpinners(flipperDistrict, spinners), this);
        ListView lv = (ListView) districtView.findViewById(R.id.listView_district);
        // Checkbox states from this adapter are matched by index to R.array.districtKeyWithRegion
        // in getDistrictSelection. The two arrays must line up one for one.
        String[] lists = ResourceUtil.getResourceByName(this, R.array.districtValueWithRegion);
        selectDistrictAdapter = new SelectDistrictAdapter(this, lists);
        lv.setAdapter(selectDistrictAdapter);

        return districtView;
    }

    /**
     * Same arrangement as the district page, using R.array.hdbValue for labels and R.array.hdbKey
     * for the keys matched by index.
     */
    protected View createSearchByHDBTownView() {
        hdbTownView = getHDBTownFlipper();
        setupRefineSearchPanel(CURRENT_VIEW_HDB_TOWN, hdbTownView);

        flipperHDBTown = (ViewFlipper) hdbTownView.findViewById(R.id.flipper_hdbtown);
        ArrayList<Spinner> spinners = new ArrayList<Spinner>();
        SearchListingsByKeywordActivity.reformatSpinners(SearchListingsByKeywordActivity.findAllSpinners(flipperHDBTown, spinners), this);
        ListView lv = (ListView) hdbTownView.findViewById(R.id.listView_hdbtown);

        String[] lists = ResourceUtil.getResourceByName(this, R.array.hdbValue);
        selectHDBTownAdapter = new SelectHDBTownAdapter(this, lists);
        lv.setAdapter(selectHDBTownAdapter);

        return hdbTownView;
    }

    // Pages are repeated over a large virtual count; each position maps to one of TOTAL_PAGES views.
    private class SearchByPagerAdapter extends PagerAdapter {
        /**
         * The array has one slot per real page, sized from TOTAL_PAGES when the adapter is
         * constructed.
         */
        private final View[] views = new View[TOTAL_PAGES];

        @Override
        public int getCount() {

            return TOTAL_VIRTUAL_PAGES;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View v = views[position % TOTAL_PAGES];
            if (v == null) {
                v = instantiateView(position % TOTAL_PAGES);
            }
            view.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    abstract void setTotalPages();

    abstract View instantiateView(int position);

    abstract void getParameters();

    abstract void handlePageSelectedDisplay(int position);

    abstract void setupRefineSearchPanel(String currentViewId, ViewGroup viewGroup);

    abstract ViewGroup getHDBTownFlipper();

    abstract ViewGroup getDistrictFlipper();

    abstract ViewGroup getRefineSearchView();

    protected abstract String getSearchHint();

    protected abstract String getCheckBoxText();

    protected abstract String getCheckedHint(boolean isChecked);

    protected abstract boolean getDistanceSearchCheckBox();

    protected int getDistanceSearchCheckBoxVisibility() {
        return View.VISIBLE;
    }

    abstract void handleDistrictSearchCriteriaDisplay();

    abstract void handleHDBTownSearchCriteriaDisplay();

    abstract void goToDistrictSearchActivity(String[] selectedKeys);

    abstract void goToHDBTownSearchActivity(String[] selectedKeys);

    public void goToProjectSearchResult(View view) {
        // Do nothing
    }

    /**
     * Gathers the HDB-town keys whose checkboxes are ticked. If none are ticked it shows an error
     * dialog; otherwise it slides to the refine panel, which keeps working from the adapter's
     * checkbox state.
     */
    public void goToHDBTownSearchResult(View view) {

        boolean[] isChecked = selectHDBTownAdapter.getCheckBoxState();
        final List<String> checkedKey = new ArrayList<String>();
        String[] hdbKeys = ResourceUtil.getResourceByName(this, R.array.hdbKey);
        for (int i = 0; i < isChecked.length; i++) {
            if (isChecked[i]) {
                checkedKey.add(hdbKeys[i]);
            }
        }
        String[] lists = new String[checkedKey.size()];
        checkedKey.toArray(lists);
        int size = checkedKey.size();
        if (size == 0) {
            UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchByHDBTown_selectErrMsg)).show();
        } else {
            goToRefineSearchPanel();
        }
    }

    /**
     * The selected item id is cast to int and used as an index into the resource array resId. The
     * matching value is looked up through ResourceUtil.
     */
    protected String getSpinnerValue(Spinner spinner, int resId) {
        int currentSelection = (int) spinner.getSelectedItemId();
        String selectedValue = ResourceUtil.getSelectedValue(this, resId, currentSelection);
        return selectedValue;
    }

    /**
     * Walks the adapter's checkbox states in order and returns the district keys at each ticked
     * index. With nothing ticked it returns an empty array, which callers treat as a validation
     * error.
     */
    protected String[] getDistrictSelection() {
        boolean[] isChecked = selectDistrictAdapter.getCheckBoxState();
        final List<String> checkedKey = new ArrayList<String>();
        String[] districtKeys = ResourceUtil.getResourceByName(this, R.array.districtKeyWithRegion);
        for (int i = 0; i < isChecked.length; i++) {
            if (isChecked[i]) {
                checkedKey.add(districtKeys[i]);
            }
        }

        String[] districtKeysSelected = new String[checkedKey.size()];
        checkedKey.toArray(districtKeysSelected);
        return districtKeysSelected;
    }

    public void goToDistrictSearchResult(final View view) {
        String[] districtKeysSelected = getDistrictSelection();
        if (districtKeysSelected.length == 0) {
            UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchByDistrict_selectErrMsg)).show();
        } else {
            goToRefineSearchPanel();
        }
    }

    /**
     * currentView is compared by reference here, so it must hold the very CURRENT_VIEW_DISTRICT or
     * CURRENT_VIEW_HDB_TOWN constant. The new panel rises from the bottom while the list leaves
     * through the top.
     */
    public void goToRefineSearchPanel(View view) {

        ViewFlipper viewFlipper = null;
        if (currentView == CURRENT_VIEW_DISTRICT) {
            viewFlipper = flipperDistrict;
        } else if (currentView == CURRENT_VIEW_HDB_TOWN) {
            viewFlipper = flipperHDBTown;
        }
        viewFlipper.setInAnimation(AnimationUtil.inFromBottomAnimation());
        viewFlipper.setOutAnimation(AnimationUtil.outToTopAnimation());
        viewFlipper.showNext();
    }

    /**
     * No-argument form used after selection checks. It picks the flipper and plays the animation
     * exactly as the View-taking form does.
     */
    public void goToRefineSearchPanel() {

        ViewFlipper viewFlipper = null;
        if (currentView == CURRENT_VIEW_DISTRICT) {
            viewFlipper = flipperDistrict;
        } else if (currentView == CURRENT_VIEW_HDB_TOWN) {
            viewFlipper = flipperHDBTown;
        }
        viewFlipper.setInAnimation(AnimationUtil.inFromBottomAnimation());
        viewFlipper.setOutAnimation(AnimationUtil.outToTopAnimation());
        viewFlipper.showNext();
    }

    /**
     * The criteria display is refreshed before the selection is read, and the subclass search is
     * started only when at least one key is ticked. For the current-location view the subclass
     * handles the search alone, and any other currentView value does nothing.
     */
    public void exitRefineSearchPanel(final View view) {
        // exit search flipper
        if (currentView.equals(CURRENT_VIEW_DISTRICT) || currentView.equals(CURRENT_VIEW_HDB_TOWN)) {
            String[] districtKeysSelected;
            if (currentView.equals(CURRENT_VIEW_DISTRICT)) {
                handleDistrictSearchCriteriaDisplay();
                districtKeysSelected = getDistrictSelection();
                if (districtKeysSelected.length == 0) {
                    UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchByDistrict_selectErrMsg)).show();
                } else {
                    goToDistrictSearchActivity(districtKeysSelected);
                }
            } else if (currentView.equals(CURRENT_VIEW_HDB_TOWN)) {
                handleHDBTownSearchCriteriaDisplay();
                boolean[] isChecked = selectHDBTownAdapter.getCheckBoxState();
                final List<String> checkedKey = new ArrayList<String>();
                String[] hdbKeys = ResourceUtil.getResourceByName(this, R.array.hdbKey);
                for (int i = 0; i < isChecked.length; i++) {
                    if (isChecked[i]) {
                        checkedKey.add(hdbKeys[i]);
                    }
                }
                String[] lists = new String[checkedKey.size()];
                checkedKey.toArray(lists);
                int size2 = checkedKey.size();
                if (size2 == 0) {
                    UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchByHDBTown_selectErrMsg)).show();
                } else {
                    goToHDBTownSearchActivity(lists);
                }
            }
        }

        else if (currentView.equals(CURRENT_VIEW_CURRENT_LOCATION)) {
            goToCurrentLocationSearchResult();
        }

    }

    abstract void goToCurrentLocationSearchResult();

    abstract void goToCurrentLocationSearchResultForShakeLocation();

    public void resetRefineSearch(View view) {
        resetRefineSearch();
    }

    abstract void resetRefineSearch();

    /**
     * Tapping the property-type field opens the property picker for a result. Its reply comes back
     * through onActivityResult, which matches requestCode 0 as explained at the requestCode field.
     */
    protected void setUpRefineSearchPropertyTypeElement(final String viewType, final ViewGroup viewGroup) {
        propertyTypeEditText = (EditText) viewGroup.findViewById(R.id.editText_propertyType);
        propertyTypeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), RefineSearchSelectPropertyActivity.class);
                intent.putExtra(RefineSearchSelectPropertyActivity.ISListing, false);
                generateIntentParamForPropertyTypeSelection(viewType, intent);
                startActivityForResult(intent, requestCode);
            }

        });

    }

    abstract void generateIntentParamForPropertyTypeSelection(String viewType, Intent intent);

    /**
     * Every spinner selection, including the first one made when the layout appears, re-runs the
     * completion handling on the same view group.
     */
    protected void setUpRefineSearchCompletionElement(final ViewGroup viewGroup) {
        Spinner completionSpinner = (Spinner) viewGroup.findViewById(R.id.spinner_completion);
        completionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                handleRefineSearchCompletionCriteria(viewGroup);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Looks up the completion key at the spinner's position, so the spinner entries must line up
     * with R.array.completionKey. An empty key enables the age controls. Any other key disables
     * them and clears the age range in hPO to minAge "-1" and maxAge "".
     */
    protected void handleRefineSearchCompletionCriteria(View viewGroup) {
        Spinner completionSpinner = (Spinner) viewGroup.findViewById(R.id.spinner_completion);
        int itemPosition = completionSpinner.getSelectedItemPosition();
        String[] completionKeys = ResourceUtil.getResourceByName(this, R.array.completionKey);
        String key = completionKeys[itemPosition];

        LinearLayout searchByAge1 = (LinearLayout) viewGroup.findViewById(R.id.linearlayout_age);
        LinearLayout searchByAge2 = (LinearLayout) viewGroup.findViewById(R.id.linearlayout_age_hdb);

        boolean notImmediate = "".equals(key);
        if (notImmediate) {
            // Only one age layout is changed: the general one if it exists in this panel,
            // otherwise the HDB one.
            if (searchByAge1 != null) {
                searchByAge1.setEnabled(true);
                int count = searchByAge1.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = searchByAge1.getChildAt(i);
                    v.setEnabled(true);
                }
            } else if (searchByAge2 != null) {
                searchByAge2.setEnabled(true);
                int count = searchByAge2.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = searchByAge2.getChildAt(i);
                    v.setEnabled(true);
                }
            }
        } else {
            // immediate
            if (searchByAge1 != null) {
                searchByAge1.setEnabled(false);
                int count = searchByAge1.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = searchByAge1.getChildAt(i);
                    v.setEnabled(false);
                }
            } else if (searchByAge2 != null) {
                searchByAge2.setEnabled(false);
                int count = searchByAge2.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = searchByAge2.getChildAt(i);
                    v.setEnabled(false);
                }
            }
            hPO.setMinAge("-1");
            hPO.setMaxAge("");
        }

    }

    /**
     * The result arrives later through gotLocation or gotNoLocation. Any failure here hides the
     * progress dialog and returns the pager to the first page, and a missing location provider
     * gets its own dialog.
     */
    protected void getCurrentLocation() {
        CurrentLocationProvider currentLocationProvider = new CurrentLocationProvider(this, this);
        try {
            showProgressDialog(getString(R.string.pleaseWait), getString(R.string.checkingCurrentLocation));
            currentLocationProvider.getLocation();
        } catch (CurrentLocationProvider.NoProviderEnabledException e) {
            hideProgressDialog();
            UIUtil.getAlertDialogForNoLocationProviderEnabled(this).show();
            viewPager.setCurrentItem(START_PAGE_POSITION + START_PAGE_INDEX);
        } catch (Exception e) {
            hideProgressDialog();
            new ExceptionHandler(this, e).run();
            viewPager.setCurrentItem(START_PAGE_POSITION + START_PAGE_INDEX);
        }
    }

    /**
     * The page is found as the current item modulo TOTAL_PAGES, e.g. item 5 with 4 pages is page
     * 1. On page 1, and on page 2 when showCommercial is true, the district flipper steps back.
     * Otherwise page 2 uses the HDB-town flipper. When a flipper is already on its first child, or
     * on any other non-zero page, the pager returns to the first page and the title action
     * reappears. Only page 0 falls through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() % TOTAL_PAGES != 0) {
            if (viewPager.getCurrentItem() % TOTAL_PAGES == 1) {
                ViewFlipper flipperCheckListings = (ViewFlipper) findViewById(R.id.flipper_district);
                int index = flipperCheckListings.indexOfChild(flipperCheckListings.getCurrentView());
                if (index == 0) {
                    viewPager.setCurrentItem(START_PAGE_POSITION + START_PAGE_INDEX);
                    t2.showAction();
                } else {
                    flipperCheckListings.showPrevious();
                }

            } else if (viewPager.getCurrentItem() % TOTAL_PAGES == 2) {
                if (showCommercial) {
                    ViewFlipper flipperCheckListings = (ViewFlipper) findViewById(R.id.flipper_district);
                    int index = flipperCheckListings.indexOfChild(flipperCheckListings.getCurrentView());
                    if (index == 0) {
                        viewPager.setCurrentItem(START_PAGE_POSITION + START_PAGE_INDEX);
                        t2.showAction();
                    } else {
                        flipperCheckListings.showPrevious();
                    }
                } else {

                    ViewFlipper flipperCheckListings = (ViewFlipper) findViewById(R.id.flipper_hdbtown);
                    int index = flipperCheckListings.indexOfChild(flipperCheckListings.getCurrentView());
                    if (index == 0) {
                        viewPager.setCurrentItem(START_PAGE_POSITION + START_PAGE_INDEX);
                        t2.showAction();
                    } else {
                        flipperCheckListings.showPrevious();
                    }

                }
            } else {
                viewPager.setCurrentItem(START_PAGE_POSITION + START_PAGE_INDEX);
                t2.showAction();
            }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clears both shake flags so that the next shake can start a new lookup.
     */
    @Override
    public void gotNoLocation() {
        hideProgressDialog();
        shakeCall = false;
        isLocationChecking = false;
        showAlertDialog(null, getString(R.string.canNotFindLocation));
    }

    /**
     * The network post runs on a new thread, and the response is stored in jsonResponse before
     * handleLocationFromServer reads it on the UI thread. On failure the flags are cleared first,
     * then the ExceptionHandler is posted to the UI thread.
     */
    @Override
    public void gotLocation(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("latitude", String.valueOf(location.getLatitude()));
                    param.put("longitude", String.valueOf(location.getLongitude()));
                    param.put("action", ACTION_FIND_POSTAL_CODE_FOR_CURRENT_LOCATION);
                    // The server finds the postal code from the coordinates posted with the
                    // ACTION_FIND_POSTAL_CODE_FOR_CURRENT_LOCATION action.
                    String url = PackageUtil.getBaseUrl(SearchMenuBaseActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
                    jsonResponse = JSONHTTPPoster.doPost(SearchMenuBaseActivity.this, url, param);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            handleLocationFromServer();
                        }
                    });

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shakeCall = false;
                            isLocationChecking = false;
                        }
                    });
                    runOnUiThread(new ExceptionHandler(SearchMenuBaseActivity.this, e));
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread once jsonResponse is set. It continues only when the response passes
     * checkResponse for the postalCode key, then parses the nested "po" value as a PostalCodePO
     * with Jackson.
     */
    private void handleLocationFromServer() {

        try {
            if (JSONHTTPPoster.checkResponse(this, jsonResponse, RESPONSE_PARAM_POSTAL_CODE, true)) {
                currentPostalCode = jsonResponse.getString(RESPONSE_PARAM_POSTAL_CODE);
                PostalCodePO po = getJacksonObjMapper().readValue(jsonResponse.getString(RESPONSE_PARAM_POSTAL_CODE_PO), PostalCodePO.class);
                // A shake-started lookup skips showing the address and goes straight to the
                // subclass's shake search. A manual lookup writes the address into the
                // current-location panel instead.
                if (shakeCall) {
                    shakeCall = false;
                    isLocationChecking = false;
                    goToCurrentLocationSearchResultForShakeLocation();
                } else {
                    TextView textView = (TextView) currentLocationView.findViewById(R.id.textView_currentLocation);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(po.getAddress());
                }
            }
        } catch (Exception e) {
            new ExceptionHandler(this, e).run();
        } finally {
            shakeCall = false;
            isLocationChecking = false;
        }

    }

    // Go to keyword search Activity
    protected void searchByKeywords() {
        // Both checks show the same message, so any query of 0 or 1 characters is rejected
        // whatever its byte count. For example, "a" shows the alert while "ab" goes on to
        // goToyKeywordSearch.
        String query = textViewKeyword.getText().toString();
        if (query.getBytes().length == query.length() && query.length() <= 1) {
            showAlertDialog(null, getString(R.string.atLeast2Chars));
        } else if (query.getBytes().length != query.length() && query.length() <= 1) {
            showAlertDialog(null, getString(R.string.atLeast2Chars));
        } else {
            goToyKeywordSearch(query);
        }
    }

    // Go to keyword search Activity
    protected void searchByKeywords2() {
        // The checks are the same as in searchByKeywords and show the same message for queries of
        // at most one character.
        String query = textViewKeyword.getText().toString();
        if (query.getBytes().length == query.length() && query.length() <= 1) {
            showAlertDialog(null, getString(R.string.atLeast2Chars));
        } else if (query.getBytes().length != query.length() && query.length() <= 1) {
            showAlertDialog(null, getString(R.string.atLeast2Chars));
        } else {
            goToyKeywordSearch(query);
        }
    }

    protected abstract void goToyKeywordSearch(String query);

    /**
     * Only handles requestCode 0 with RESULT_OK. The reply must carry the selected-types array,
     * because its length is read without a check. The EditText is chosen from the panel named by
     * currentView, and its hint becomes the count, e.g. three types give "3 Selected", or the
     * "any" string when empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        System.out.println("request code " + requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                selectedPropertyTypeList = intent.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
                searchPropertyTypes = intent.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES);
                if (CURRENT_VIEW_DISTRICT.equals(currentView)) {
                    propertyTypeEditText = (EditText) districtView.findViewById(R.id.editText_propertyType);

                } else if (CURRENT_VIEW_HDB_TOWN.equals(currentView)) {
                    propertyTypeEditText = (EditText) hdbTownView.findViewById(R.id.editText_propertyType);

                } else if (CURRENT_VIEW_CURRENT_LOCATION.equals(currentView)) {
                    propertyTypeEditText = (EditText) currentLocationView.findViewById(R.id.editText_propertyType);
                }
                if (selectedPropertyTypeList.length > 0) {
                    propertyTypeEditText.setHint(selectedPropertyTypeList.length + " Selected");
                } else {
                    propertyTypeEditText.setHint(R.string.any);
                }
            }
        }
    }

    public void showListingTypeHelp(View view) {
        UIUtil.showHelpDialog(this, getString(R.string.help_propertySearchCriteriaHelpTitle), getString(R.string.help_propertySearchCriteriaHelpMsg));
    }

    public void showActiveSinceHelp(View view) {
        UIUtil.showHelpDialog(this, getString(R.string.help_numberOfDaysHelpTitle), getString(R.string.help_numberOfDaysHelpMsg));
    }

    public void showCompletionHelp(View view) {
        UIUtil.showHelpDialog(this, getString(R.string.help_completionHelpTitle), getString(R.string.help_completionHlpMsg));
    }

    public void showRadiusHelp(View view) {
        UIUtil.showHelpDialog(this, getString(R.string.help_searchRadiusHelpTitle), getString(R.string.help_searchRadiusHelpMsg));
    }

    @Override
    int getRootLayout() {
        return R.layout.search_main_container;
    }

    /**
     * Clears every district checkbox through the adapter. The district page must have been built
     * first so that the adapter exists.
     */
    public void resetDistricts(View view) {
        selectDistrictAdapter.uncheckAll();

    }

    public void resetHDBTowns(View view) {
        selectHDBTownAdapter.uncheckAll();

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int level) {

    }

    // Shake detection: a fast enough change in acceleration starts a current-location lookup.
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events refresh the stored readings, but magnetometer events also pass
        // through the 100 ms gate and reuse the last acceleration values.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values.clone();
        }
        long curTime = System.currentTimeMillis();
        if ((curTime - lastUpdate) > 100) {
            long diffTime = (curTime - lastUpdate);
            lastUpdate = curTime;
            if (gravity != null) {
                for (int i = 0; i < gravity.length; i++) {
                    if (i == 0) {
                        x = gravity[0];
                    }
                    if (i == 1) {
                        y = gravity[1];
                    }
                    if (i == 2) {
                        z = gravity[2];
                    }
                }
                // The change in x+y+z is scaled to a per-10-second rate. For example, a sum that
                // goes from 9.8 to 60 within 200 ms gives |50.2| / 200 * 10000 = 2510, which is
                // just over the 2500 threshold.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD) {

                    Log.d("sensor", "shake detected w/ speed: " + speed);
                    if (shakeCall == false) {
                        shakeCall = true;
                    }
                    // A lookup starts only when none is running. isLocationChecking is set after
                    // getLocation() returns, so a thrown exception leaves it false and clears
                    // shakeCall.
                    if (shakeCall && !isLocationChecking) {
                        CurrentLocationProvider currentLocationProvider = new CurrentLocationProvider(this, this);
                        try {
                            showProgressDialog(getString(R.string.pleaseWait), getString(R.string.checkingCurrentLocation));
                            currentLocationProvider.getLocation();
                            isLocationChecking = true;

                        } catch (CurrentLocationProvider.NoProviderEnabledException e) {
                            hideProgressDialog();
                            Toast locationNotEnabledToast = Toast.makeText(this, "Location Services Unavailable! Go to Setting > Location > Turn on Location",
                                    Toast.LENGTH_SHORT);
                            locationNotEnabledToast.setGravity(Gravity.CENTER, 0, 0);
                            locationNotEnabledToast.show();
                            shakeCall = false;
                            isLocationChecking = false;
                            viewPager.setCurrentItem(START_PAGE_POSITION + START_PAGE_INDEX);
                        } catch (Exception e) {
                            shakeCall = false;
                            isLocationChecking = false;
                            hideProgressDialog();
                            new ExceptionHandler(this, e).run();
                            viewPager.setCurrentItem(START_PAGE_POSITION + START_PAGE_INDEX);
                        }

                    }

                }
                // The current reading becomes the baseline for the next gated event, whether or
                // not a shake was detected.
                last_x = x;
                last_y = y;
                last_z = z;

            }
        }

    }

    /**
     * Sensors are released whenever the screen leaves the foreground and registered again in
     * onResume. The alert-criteria subclass skips this because it never registered them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Activity", "onPause");
        if (!(this instanceof MyAlertAddNewCriteriaActivity)) {
            sensorMgr.unregisterListener(this, accSensor);
            sensorMgr.unregisterListener(this, magnetSensor);
            accSensor = null;
            magnetSensor = null;
        }
    }

    /**
     * Hides any leftover progress dialog and releases the sensors again, the same way onPause
     * does.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Activity", "onStop");
        hideProgressDialog();
        if (!(this instanceof MyAlertAddNewCriteriaActivity)) {
            sensorMgr.unregisterListener(this, accSensor);
            sensorMgr.unregisterListener(this, magnetSensor);
            accSensor = null;
            magnetSensor = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Activity", "onDestroy");
        hideProgressDialog();
        if (!(this instanceof MyAlertAddNewCriteriaActivity)) {
            sensorMgr.unregisterListener(this, accSensor);
            sensorMgr.unregisterListener(this, magnetSensor);
            accSensor = null;
            magnetSensor = null;
        }
    }

    /**
     * Gets the sensor manager and registers the accelerometer at game rate and the magnetometer at
     * normal rate on every resume. It also hides any progress dialog left over from before.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Activity", "onResume" + shakeCall);
        if (!(this instanceof MyAlertAddNewCriteriaActivity)) {
            sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
            accSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorMgr.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorMgr.registerListener(this, magnetSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        hideProgressDialog();
    }

}
