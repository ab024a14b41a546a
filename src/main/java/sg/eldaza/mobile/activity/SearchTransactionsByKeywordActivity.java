/*
 * Shows the results of a keyword search as a sectioned list and lets the user refine a chosen
 * location before moving on to a transaction search. When the intent's searchByProject extra is
 * "YES" it first asks the server for projects and falls back to a location search when fewer than
 * two come back; otherwise it searches locations directly. Tapping a project opens the unit
 * results for it, and tapping a location opens the location transaction search with a default
 * radius. A ViewFlipper switches between the result list and a refine panel. Picker and property
 * type activities report back through onActivityResult into refineCriteria and the property type
 * fields, and exitRefineSearchPanel turns those, plus the panel's spinners, into a
 * SearchCriteriaPO for the stored location.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchByKeywordResultLocationAdapter;
import sg.eldaza.mobile.adapter.SearchTransactionsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.AnimationUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.ResourceUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.LocationResultPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchTransactionsByKeywordActivity extends SearchByKeywordBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Sectioned list adapter shared by both search paths; each path clears it before adding its
     * own sections.
     */
    protected MultiSectionsAdapter         adapter;
    /**
     * Filled by SearchResidentialTransactionsHelper.handleSearchResult and read in insertion order
     * by handleProjectResult, which makes one list section per key.
     */
    protected Map<String, List<ProjectPO>> transactionsMap;
    protected static final String          PARAM_PROJECT_TYPE           = "projectType";
    protected static final String          PARAM_SEARCH_TEXT            = "searchText";
    protected static final String          PARAM_SEARCH_TYPE            = "searchType";
    protected static final String          PARAM_SEARCH_PROPERTY_TYPES  = "searchPropertyTypes";
    protected static final String          PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
    protected EditText                     propertyTypeEditText;
    String                                 projectType;

    private String                         keyword;
    private String                         searchByProject;

    private ListView                       listView;
    private TitleBar2                      titleBar;
    protected Map<String, List<ProjectPO>> projectMap;
    /**
     * Holds the size, age and bedroom bounds returned by the double picker;
     * populateSearchCriteriaPO copies from it, and resetRefineSearch replaces it with an empty
     * instance.
     */
    private SearchCriteriaPO               refineCriteria               = new SearchCriteriaPO();
    private static final int               REQUEST_CODE_SELECT_SIZE_RANGE       = 9;
    private static final int               REQUEST_CODE_SELECT_BEDROOM_TYPE     = 8;
    private static final int               REQUEST_CODE_SELECT_AGE_RANGE        = 11;
    /**
     * Null until the property type picker first returns, and an empty array after a reset; it is
     * passed back to the picker so the picker can show the current choice.
     */
    protected String[]                     selectedPropertyTypeList;
    protected static String               ACTION_AGENT_CONNECT_SEARCH_LOCATION = "searchLocation";
    /**
     * Property types in the form the picker returns under PARAM_SEARCH_PROPERTY_TYPES, copied as
     * is into the criteria's property type.
     */
    protected String                       searchPropertyTypes          = "";
    protected static final String          ACTION_SEARCH_PROJECT_BY_TYPE= "searchProjectsByType";
    protected static final String          PARAM_SEARCH_BY_TRANSACTION= "searchByTransaction";
    protected static final String          PARAM_AGENT_CONNECT_SEARCH_STRING = "searchString";
    private ViewFlipper                    flipper;
    private TextView                       textViewSize;
    private TextView                       textViewBedRooms;
    private TextView                       textViewAge;
    /**
     * Request code for the property type picker; onActivityResult tests the literal 1, so the two
     * must stay equal.
     */
    private int                            requestCode                  = 1;
    /**
     * Location whose refine panel is open; set by goToRefineSearchPanel and required by
     * exitRefineSearchPanel, which does nothing while it is null.
     */
    private LocationResultPO               locationResultPO             = null;

    @Override
    int getRootLayout() {
        return R.layout.search_transactions_by_keyword_result_flipper;
    }

    /**
     * Reads the keyword, project type and searchByProject flag; setViews depends on them, using
     * the keyword as the title and the flag to choose the search path.
     */
    @Override
    void getParametersFromIntent() {
        Intent fromIntent = getIntent();
        keyword = fromIntent.getStringExtra(PARAM_SEARCH_TEXT);
        projectType = fromIntent.getStringExtra(PARAM_PROJECT_TYPE);
        searchByProject = fromIntent.getStringExtra("searchByProject");
    }

    @Override
    void setViews() {
        titleBar = (TitleBar2) findViewById(R.id.titlebar2);
        titleBar.setTitle(keyword);
        // The map and adapter must exist before either request starts, because the response
        // handlers fill and read them.
        transactionsMap = new LinkedHashMap<String, List<ProjectPO>>();
        listView = (ListView) findViewById(R.id.listView_result);
        adapter = new MultiSectionsAdapter(this, 50);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        flipper = (ViewFlipper) findViewById(R.id.flipper_result);
        // Only the exact string "YES" selects the project search; a missing extra goes to the
        // location search.
        if ("YES".equals(searchByProject)) {
            retrieveDataByProject();
        } else {
            retrieveDataByLocation();
        }

        ArrayList<Spinner> spinners = new ArrayList<Spinner>();
        // Restyles every Spinner found under the refine panel's view group, using the static
        // helpers of SearchListingsByKeywordActivity.
        SearchListingsByKeywordActivity.findAllSpinners((ViewGroup) findViewById(R.id.second), spinners);
        SearchListingsByKeywordActivity.reformatSpinners(spinners, this);

        ActionsLinearLayout actionBar = (ActionsLinearLayout) findViewById(R.id.refineActionBar);
        List<ActionsLinearLayout.ActionItem> actionItems = new ArrayList<ActionsLinearLayout.ActionItem>();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                resetRefineSearch(v);
            }
        };
        // Reset clears every refine choice; Search builds criteria and moves on, but only once a
        // location has been chosen for the panel.
        actionItems.add(new ActionsLinearLayout.ActionItem(null, getResources().getString(R.string.reset), true, onClickListener));
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            public void onClick(View v) {
                exitRefineSearchPanel(v);
            }
        };
        actionItems.add(new ActionsLinearLayout.ActionItem(null, getResources().getString(R.string.search), true, onClickListener2));
        actionBar.setActionItems(actionItems);
        actionBar.drawActionBar();

        // Kept as fields because onActivityResult and resetRefineSearch write the picked ranges
        // into them.
        textViewSize = (TextView) findViewById(R.id.textview_size_range);
        textViewAge = (TextView) findViewById(R.id.textview_age_range);
        textViewBedRooms = (TextView) findViewById(R.id.textview_bedroom_type);
    }

    /**
     * Posts the keyword and project type as a project search by type. In the callback, a short
     * result triggers retrieveDataByLocation; otherwise the helper fills transactionsMap before
     * handleProjectResult turns it into sections.
     */
    void retrieveDataByProject() {
        String url = PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
        params.put(PARAM_PROJECT_TYPE, projectType);
        params.put(PARAM_SEARCH_TEXT, keyword);
        params.put(PARAM_SEARCH_TYPE, "2");
        params.put(PARAM_SEARCH_BY_TRANSACTION, "NO");

        new SimpleRequestResponseTask(this, url, params, "Projects",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject result) throws Exception {
                        // fall back to a location search when too few projects come back
                        if (isNoResultFound(result)) {
                            retrieveDataByLocation();
                            System.out.println("retrive by location");
                        } else {
                            // Must run before handleProjectResult, which only reads
                            // transactionsMap and would otherwise show stale or empty sections.
                            SearchResidentialTransactionsHelper.handleSearchResult(
                                    SearchTransactionsByKeywordActivity.this, result, getJacksonObjMapper(),
                                    transactionsMap);
                            handleProjectResult(result);
                            System.out.println("handleProjectResult");
                        }
                    }
                }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
    }

    /**
     * Opens the double picker on the bedroom arrays; the result comes back under
     * REQUEST_CODE_SELECT_BEDROOM_TYPE and fills refineCriteria.bedrooms and bedroomsMax.
     */
    public void selectBedroomType(View v) {
        String[] value = getResources().getStringArray(R.array.bedroomValue);
        String[] key = getResources().getStringArray(R.array.bedroomKey);
        goToDoublePickerActivity(key, key, value, value, getResources().getString(R.string.bedroom),
                REQUEST_CODE_SELECT_BEDROOM_TYPE);
    }

    /**
     * Rebuilds the list from transactionsMap: it clears the adapter, adds a title adapter and a
     * project adapter for each key in the map's insertion order, and refreshes once at the end.
     * Any exception goes to ExceptionHandler instead of propagating to the request callback.
     */
    protected void handleProjectResult(JSONObject searchResultJson) {

        try {
            adapter.clear();
            SearchResidentialTransactionsHelper.getTitle(this, searchResultJson);

            for (String key : transactionsMap.keySet()) {

                SimpleSectionTitleAdapter sectionTitleAdapter = new SimpleSectionTitleAdapter(this,
                        key);
                SearchTransactionsResultProjectAdapter sectionAdapter = new SearchTransactionsResultProjectAdapter(
                        this, transactionsMap.get(key), false);

                adapter.updateOrAddSection(key, sectionTitleAdapter, false, sectionAdapter);

            }
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            new ExceptionHandler(this, e).run();
        }

    }

    /**
     * Returns true only when checkResponse accepts the Projects array and it holds fewer than two
     * entries, so 0 or 1 project triggers the location fallback while 2 or more are shown. A
     * rejected response or an exception returns false, which sends the caller down the project
     * path.
     */
    private boolean isNoResultFound(JSONObject json) {
        boolean noResultFound = false;

        try {
            if (JSONHTTPPoster.checkResponse(this, json, "Projects", true)) {
                JSONArray resultArray = (JSONArray) json.get("Projects");

                if (resultArray.length() < 2) {
                    noResultFound = true;

                }
            }
        } catch (Exception e) {
            new ExceptionHandler(this, e).run();
        }
        return noResultFound;
    }

    /**
     * Prepares the refine panel each time it is opened: it shows the criteria rows, shows or hides
     * the bedroom row by project type, defaults the radius, and wires the property type field and
     * the completion spinner.
     */
    protected void setupRefineSearchPanel(LocationResultPO locationResultPO) {
        // set view visibility

        findViewById(R.id.linearlayout_searchRadius).setVisibility(View.VISIBLE);
        findViewById(R.id.linearlayout_propertyType).setVisibility(View.VISIBLE);
        findViewById(R.id.linearlayout_typeOfArea).setVisibility(View.VISIBLE);
        findViewById(R.id.linearlayout_tenure).setVisibility(View.VISIBLE);
        findViewById(R.id.linearlayout_size).setVisibility(View.VISIBLE);
        findViewById(R.id.linearlayout_completion).setVisibility(View.VISIBLE);
        findViewById(R.id.linearlayout_age).setVisibility(View.VISIBLE);
        // Project type "3" hides the bedroom row, matching the commercial branch in
        // generateIntentParamForPropertyTypeSelection; the null checks cover layouts without that
        // row.
        if ("3".equals(projectType)) {
            ViewGroup bedRoomlLayout = (ViewGroup) findViewById(R.id.bedRoomLayout);
            if (bedRoomlLayout != null) {
                bedRoomlLayout.setVisibility(View.GONE);
            }
        } else {
            ViewGroup bedRoomlLayout = (ViewGroup) findViewById(R.id.bedRoomLayout);
            if (bedRoomlLayout != null) {
                bedRoomlLayout.setVisibility(View.VISIBLE);
            }
        }

        Spinner spinnerRadius = (Spinner) findViewById(R.id.spinner_radius);
        // Position 4 is selected only when the spinner has more than four entries, so the index
        // always lies inside the list.
        if (spinnerRadius.getAdapter().getCount() > 4) {
            spinnerRadius.setSelection(4);
        }

        propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
        propertyTypeEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("advanced search transaction activity");
                Intent selectPropertyIntent = new Intent(v.getContext(), RefineSearchSelectPropertyActivity.class);
                selectPropertyIntent.putExtra(RefineSearchSelectPropertyActivity.ISListing, false);
                generateIntentParamForPropertyTypeSelection(selectPropertyIntent);
                // Uses the requestCode field (1), which onActivityResult matches in order to read
                // the chosen types back.
                startActivityForResult(selectPropertyIntent, requestCode);

            }
        });

        Spinner spinnerCompletion = (Spinner) findViewById(R.id.spinner_completion);
        // Every completion choice re-runs the age row check, so the age controls follow the
        // completion choice.
        spinnerCompletion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                handleRefineSearchCompletionCriteria();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * Looks up the completion key at the spinner's selected position, so the completionKey array
     * must line up with the spinner's entries. An empty key enables the age row and each of its
     * children; any other key disables them, since populateSearchCriteriaPO then takes the minimum
     * age from the completion instead.
     */
    protected void handleRefineSearchCompletionCriteria() {
        Spinner spinnerCompletion = (Spinner) findViewById(R.id.spinner_completion);
        int completionIndex = spinnerCompletion.getSelectedItemPosition();
        String[] completionKeyList = ResourceUtil.getResourceByName(this, R.array.completionKey);
        int index = 0;
        LinearLayout linearLayoutAge = (LinearLayout) findViewById(R.id.linearlayout_age);
        if ("".equals(completionKeyList[completionIndex])) {
            linearLayoutAge.setEnabled(true);
            for (index = 0; index < linearLayoutAge.getChildCount(); index++) {
                View v = linearLayoutAge.getChildAt(index);
                v.setEnabled(true);
            }
        } else {// disable the age criteria when a completion is selected
            linearLayoutAge.setEnabled(false);
            for (index = 0; index < linearLayoutAge.getChildCount(); index++) {
                View v = linearLayoutAge.getChildAt(index);
                v.setEnabled(false);
            }

        }
    }

    /**
     * Passes the current selection back to the picker and tells it which groups to display: the
     * commercial group for project type "3", otherwise the district and HDB groups.
     */
    void generateIntentParamForPropertyTypeSelection(Intent selectPropertyIntent) {
        selectPropertyIntent.putExtra(PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
        if ("3".equals(projectType)) {
            selectPropertyIntent.putExtra("displayCommercial", true);
        } else {
            selectPropertyIntent.putExtra("displayDistrict", true);
            selectPropertyIntent.putExtra("displayHDB", true);
        }
    }

    /**
     * The size key array goes first and becomes the picker keys; the chosen keys are stored as
     * refineCriteria's min and max size.
     */
    public void selectSizeRange(View v) {
        String[] value = getResources().getStringArray(R.array.transactionSizeKey);
        String[] key = getResources().getStringArray(R.array.transactionSizeValue);
        goToDoublePickerActivity(value, value, key, key, getResources().getString(R.string.size),
                REQUEST_CODE_SELECT_SIZE_RANGE);
    }

    /**
     * Whatever the parameter names say, the first two arrays become picker1Key and picker2Key and
     * the last two become the values. Every caller passes its key array first and the same arrays
     * for both pickers, so the lower and upper bound are picked from one shared list.
     */
    private void goToDoublePickerActivity(String[] value1, String[] value2, String[] key1,
            String[] key2, String title, int requestCode) {
        Intent intent = new Intent(this, DoublePickerActivity.class);
        intent.putExtra("picker1Key", value1);
        intent.putExtra("picker2Key", value2);
        intent.putExtra("picker1Value", key1);
        intent.putExtra("picker2Value", key2);
        intent.putExtra("title", title);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Copies the current refine choices into the summary text views: the property type field's
     * hint, and for each spinner the label from its display value array rather than the key array
     * used for requests.
     */
    void handleSearchCriteriaDisplay() {
        TextView textViewPropertyTypeValue = (TextView) findViewById(R.id.textView_propertyTypeValue);
        TextView textViewTypeOfAreaValue = (TextView) findViewById(R.id.textView_typeOfAreaValue);
        TextView textViewTenureValue = (TextView) findViewById(R.id.textView_tenureValue);
        TextView textViewMinSizeValue = (TextView) findViewById(R.id.textView_minSizeValue);
        TextView textViewMaxSizeValue = (TextView) findViewById(R.id.textView_maxSizeValue);
        TextView textViewCompletionValue = (TextView) findViewById(R.id.textView_completionValue);
        TextView textViewMinAgeValue = (TextView) findViewById(R.id.textView_minAgeValue);
        TextView textViewMaxAgeValue = (TextView) findViewById(R.id.textView_maxAgeValue);

        EditText editTextPropertyType = (EditText) findViewById(R.id.editText_propertyType);
        Spinner spinnerTypeOfArea = (Spinner) findViewById(R.id.spinner_typeOfArea);
        Spinner spinnerTenure = (Spinner) findViewById(R.id.spinner_tenure);
        Spinner spinnerMinSize = (Spinner) findViewById(R.id.spinner_minSize);
        Spinner spinnerMaxSize = (Spinner) findViewById(R.id.spinner_maxSize);
        Spinner spinnerCompletion = (Spinner) findViewById(R.id.spinner_completion);

        textViewPropertyTypeValue.setText(editTextPropertyType.getHint());
        textViewTypeOfAreaValue.setText(this.getSpinnerValue(spinnerTypeOfArea, R.array.typeOfAreaValue));
        textViewTenureValue.setText(this.getSpinnerValue(spinnerTenure, R.array.tenureValue));
        textViewMinSizeValue.setText(this.getSpinnerValue(spinnerMinSize, R.array.transactionSizeValue));
        textViewMaxSizeValue.setText(this.getSpinnerValue(spinnerMaxSize, R.array.transactionSizeValue));
        textViewCompletionValue.setText(this.getSpinnerValue(spinnerCompletion, R.array.completionValue));
        ((TextView) findViewById(R.id.textview_age_range)).setText("SearchTransactionByKeyword");

    }

    /**
     * Uses the spinner's selected item id as the index into the given array resource, so one
     * spinner yields a label from a Value array or a request key from a Key array.
     */
    protected String getSpinnerValue(Spinner spinner, int arrayId) {
        return ResourceUtil.getSelectedValue(this, arrayId, (int) spinner.getSelectedItemId());
    }

    /**
     * Slides the refine panel up, remembers the location for exitRefineSearchPanel, then sets the
     * panel up again, which re-wires its listeners on every opening.
     */
    @Override
    public void goToRefineSearchPanel(LocationResultPO locationResultPO) {
        flipper.setInAnimation(AnimationUtil.inFromBottomAnimation());
        flipper.setOutAnimation(AnimationUtil.outToTopAnimation());
        flipper.showNext();
        this.locationResultPO = locationResultPO;
        setupRefineSearchPanel(locationResultPO);
    }

    /**
     * Slides back down to the result list without building any criteria.
     */
    public void cancelRefineSearchPanel(View v) {
        flipper.setInAnimation(AnimationUtil.inFromTopAnimation());
        flipper.setOutAnimation(AnimationUtil.outToBottomAnimation());
        flipper.showPrevious();
    }

    public void exitRefineSearchPanel(View v) {
        if (this.locationResultPO != null) {
            SearchCriteriaPO searchCriteriaPO = this.populateSearchCriteriaPO();
            this.goToNextActivity(locationResultPO, searchCriteriaPO);
        }
    }

    /**
     * Posts the keyword as a location search and turns the returned locations array into list
     * sections; it runs directly and also as the fallback for a short project result.
     */
    private void retrieveDataByLocation() {
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)
                + "/mobile/cobroke/postCobrokeListing2.cobroke", populateRequestParameterMap(), "locations",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject result) throws Exception {
                        JSONArray locationObjects = (JSONArray) result.get("locations");
                        handleLocationsDisplay(locationObjects);
                    }
                }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
    }

    /**
     * Expects an array of objects, each with a key string and a value array. Each value entry is
     * read into a LocationResultPO with the Jackson mapper, and each key becomes one section whose
     * rows are those locations. The adapter is cleared first so earlier sections do not remain,
     * and the list is refreshed after each section is added.
     */
    public void handleLocationsDisplay(JSONArray locationObjects) throws JSONException, IOException,
            JsonParseException, JsonMappingException {
        this.projectMap = new LinkedHashMap<String, List<ProjectPO>>();
        adapter.clear();
        for (int i = 0; i < locationObjects.length(); i++) {
            List<LocationResultPO> locationPOList = new LinkedList<LocationResultPO>();
            JSONObject locationObject = (JSONObject) locationObjects.get(i);
            JSONArray locationArray = (JSONArray) locationObject.get("value");
            String locationKey = locationObject.getString("key");
            for (int j = 0; j < locationArray.length(); j++) {
                LocationResultPO locationPO = getJacksonObjMapper().readValue(locationArray.get(j).toString(),
                        LocationResultPO.class);
                locationPOList.add(locationPO);
            }
            this.addProjectSectionToAdapter(new SimpleSectionTitleAdapter(this, locationKey), locationKey,
                    new SearchByKeywordResultLocationAdapter(this, locationPOList));
        }
    }

    private void addProjectSectionToAdapter(BaseAdapter sectionTitleAdpater, String key, BaseAdapter sectionAdapter) {
        adapter.updateOrAddSection(key, sectionTitleAdpater, false, sectionAdapter);
        adapter.notifyDataSetChanged();
    }

    private Map<String, String> populateRequestParameterMap() {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("action", ACTION_AGENT_CONNECT_SEARCH_LOCATION);
        paramMap.put(PARAM_AGENT_CONNECT_SEARCH_STRING, keyword);
        return paramMap;
    }

    /**
     * Builds the criteria sent on exit: radius, type of area and tenure from the spinners' key
     * arrays, size and bedroom bounds from refineCriteria as the pickers set them, and property
     * types from the last property type selection.
     */
    private SearchCriteriaPO populateSearchCriteriaPO() {
        SearchCriteriaPO searchCriteriaPO = new SearchCriteriaPO();
        Spinner spinnerTypeOfArea = (Spinner) findViewById(R.id.spinner_typeOfArea);
        Spinner spinnerRadius = (Spinner) findViewById(R.id.spinner_radius);
        Spinner spinnerTenure = (Spinner) findViewById(R.id.spinner_tenure);
        Spinner spinnerCompletion = (Spinner) findViewById(R.id.spinner_completion);

        searchCriteriaPO.setRadius(getSpinnerValue(spinnerRadius, R.array.radiusDistanceKey));
        searchCriteriaPO.setTypeOfArea(getSpinnerValue(spinnerTypeOfArea, R.array.typeOfAreaKey));
        searchCriteriaPO.setTenure(getSpinnerValue(spinnerTenure, R.array.tenureKey));
        searchCriteriaPO.setMaxSize(refineCriteria.getMaxSize());
        searchCriteriaPO.setMinSize(refineCriteria.getMinSize());
        searchCriteriaPO.bedroomsMax = refineCriteria.bedroomsMax;
        searchCriteriaPO.bedrooms = refineCriteria.bedrooms;
        // A non-empty completion key becomes the minimum age and takes precedence over the age
        // picker's minimum; with no completion chosen, the picker's minimum is used. The maximum
        // age always comes from the picker.
        String minAge = getSpinnerValue(spinnerCompletion, R.array.completionKey);
        if (StringUtil.isNullOrEmpty(minAge)) {
            searchCriteriaPO.setMinAge(refineCriteria.getMinAge());
        } else {
            searchCriteriaPO.setMinAge(minAge);
        }
        searchCriteriaPO.setMaxAge(refineCriteria.getMaxAge());
        searchCriteriaPO.setPropertyType(searchPropertyTypes);

        return searchCriteriaPO;
    }

    /**
     * A location row opens the location transaction search with only a radius, taken from position
     * 2 of the radius keys, the same position resetRefineSearch restores. A project row opens the
     * unit results for that project and the current project type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object selectedObject = adapter.getItem(position);

        if (selectedObject instanceof LocationResultPO) {
            LocationResultPO locationPO = (LocationResultPO) selectedObject;
            SearchCriteriaPO searchCriteriaPO = new SearchCriteriaPO();
            searchCriteriaPO.setRadius(ResourceUtil.getSelectedValue(this, R.array.radiusDistanceKey, 2));
            goToNextActivity(locationPO, searchCriteriaPO);
        }

        if (selectedObject instanceof ProjectPO) {
            ProjectPO po = (ProjectPO) adapter.getItem(position);
            Intent intent = new Intent(this, SearchResultUnitActivity.class);
            intent.putExtra("ProjectPO", po);
            intent.putExtra("projectType", projectType);
            startActivity(intent);
        }

    }

    /**
     * Adds the location's postal code, name and type to the given criteria, then opens the
     * location transaction search with it, along with whether the location is a project and the
     * current project type.
     */
    @Override
    public void goToNextActivity(LocationResultPO locationResultPO, SearchCriteriaPO searchCriteriaPO) {
        searchCriteriaPO.setPostalCode(locationResultPO.getPostalCode());
        searchCriteriaPO.setLocationName(locationResultPO.getLocation());
        searchCriteriaPO
                .setLocationType(locationResultPO
                        .getLocationType().toString());
        Intent searchResultIntent = new Intent(this,
                SearchTransactionsByLocationActivity.class);
        searchResultIntent.putExtra("SearchCriteria",
                searchCriteriaPO);
        searchResultIntent.putExtra("isProject",
                locationResultPO.getIsProject());
        searchResultIntent.putExtra("projectType", projectType);

        startActivity(searchResultIntent);
    }

    /**
     * Handles the results of the property type picker and the three double picker requests. Each
     * branch acts only on RESULT_OK and reads key1 and key2 as the lower and upper bound keys, and
     * value1 and value2 as their labels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("resultCode" + resultCode);
        System.out.println("requestCode" + requestCode);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            this.selectedPropertyTypeList = data.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
            this.searchPropertyTypes = data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES);
            this.propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
            // With three types chosen the hint reads "3 Selected"; an empty selection shows the
            // any string instead.
            if (this.selectedPropertyTypeList.length > 0) {
                propertyTypeEditText.setHint(this.selectedPropertyTypeList.length + " Selected");
            } else {
                propertyTypeEditText.setHint(R.string.any);
            }
        }
        // Both the size picker and the asking price picker open with REQUEST_CODE_SELECT_SIZE_RANGE,
        // so both results land here and update the size criteria.
        if (requestCode == REQUEST_CODE_SELECT_SIZE_RANGE) {
            if (resultCode == RESULT_OK) {
                System.out.println("in size");
                this.refineCriteria.setMinSize(data.getStringExtra("key1"));
                this.refineCriteria.setMaxSize(data.getStringExtra("key2"));
                String value1 = data.getStringExtra("value1");
                String value2 = data.getStringExtra("value2");
                String key1 = data.getStringExtra("key1");
                Log.d("BUILT SIZE RANGE", value1 + " " + key1);
                // The row shows a single "Any" only when both labels are "Any"; if just one is
                // "Any", both labels are still joined with " to ".
                if (value1.equals("Any") && value2.equals("Any")) {
                    textViewSize.setText("Any");
                } else {
                    textViewSize.setText(value1 + " to " + value2);
                }
            }
        }
        if (requestCode == REQUEST_CODE_SELECT_AGE_RANGE) {
            if (resultCode == RESULT_OK) {
                this.refineCriteria.setMinAge((data.getStringExtra("key1")));
                this.refineCriteria.setMaxAge(data.getStringExtra("key2"));
                String value1 = data.getStringExtra("value1");
                String value2 = data.getStringExtra("value2");
                textViewAge = (TextView) findViewById(R.id.textview_age_range);
                if (value1.equals("Any") && value2.equals("Any")) {
                    textViewAge.setText("Any");
                } else {
                    textViewAge.setText(value1 + " to " + value2);
                }
            }
        }
        // The min and max keys go to bedrooms and bedroomsMax.
        if (requestCode == REQUEST_CODE_SELECT_BEDROOM_TYPE) {
            if (resultCode == RESULT_OK) {
                this.refineCriteria.bedrooms = data.getStringExtra("key1");
                this.refineCriteria.bedroomsMax = data.getStringExtra("key2");
                String value1 = data.getStringExtra("value1");
                String value2 = data.getStringExtra("value2");
                textViewBedRooms = (TextView) findViewById(R.id.textview_bedroom_type);
                // Labels "1" and "3" show as "1 to 3", while the keys stored in refineCriteria are
                // the matching entries of the bedroom key array.
                if (value1.equals("Any") && value2.equals("Any")) {
                    textViewBedRooms.setText("Any");
                } else {
                    textViewBedRooms.setText(value1 + " to " + value2);
                }
            }
        }
    }

    /**
     * Returns every refine control to its default: the first entry for area, tenure and
     * completion, position 2 for radius, "Any" on the three range labels, no property types, and a
     * fresh refineCriteria so the next exit sends no picker bounds. Relies on textViewSize and
     * textViewBedRooms having been bound in setViews.
     */
    public void resetRefineSearch(View view) {
        EditText propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
        Spinner spinnerTypeOfArea = (Spinner) findViewById(R.id.spinner_typeOfArea);
        Spinner spinnerRadius = (Spinner) findViewById(R.id.spinner_radius);
        Spinner spinnerTenure = (Spinner) findViewById(R.id.spinner_tenure);
        Spinner spinnerCompletion = (Spinner) findViewById(R.id.spinner_completion);
        TextView textViewAge = (TextView) findViewById(R.id.textview_age_range);

        spinnerTypeOfArea.setSelection(0);
        spinnerRadius.setSelection(2);
        spinnerTenure.setSelection(0);
        textViewSize.setText("Any");
        textViewAge.setText("Any");
        textViewBedRooms.setText("Any");
        spinnerCompletion.setSelection(0);
        this.selectedPropertyTypeList = new String[0];
        this.searchPropertyTypes = "";
        propertyTypeEditText.setHint(getString(R.string.any));
        this.refineCriteria = new SearchCriteriaPO();
    }

    /**
     * While the refine panel or any other child but the first is showing, back returns to the
     * result list instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (flipper.getDisplayedChild() != 0) {
            flipper.setDisplayedChild(0);
        } else {
            super.onBackPressed();
        }

    }

    public void selectAskingPriceRange(View v) {
        String[] value = getResources().getStringArray(R.array.transactionSizeValue);
        String[] key = getResources().getStringArray(R.array.transactionSizeKey);
        goToDoublePickerActivity(key, key, value, value, getResources().getString(R.string.askingPrice),
                REQUEST_CODE_SELECT_SIZE_RANGE);
    }

    /**
     * Age keys go first as the picker keys; the chosen keys become refineCriteria's min and max
     * age, although on exit a completion choice overrides the minimum.
     */
    public void selectAgeRange(View v) {
        String[] value = getResources().getStringArray(R.array.propertyAgeValue);
        String[] key = getResources().getStringArray(R.array.propertyAgeKey);
        goToDoublePickerActivity(key, key, value, value, getResources()
                .getString(R.string.srxCirclesPostEditListing_age),
                REQUEST_CODE_SELECT_AGE_RANGE);
    }

}
