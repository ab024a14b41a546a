/*
 * Runs a transaction search over a set of districts, as one screen built on the inherited
 * projects-result view. The criteria and project type come from the launching intent through
 * getParametersFromIntent. loadProject posts a project search on a background thread and processes
 * the JSON on the UI thread with the search-result helper and handleProjectResult. loadTransaction
 * posts the same district criteria with searchByTransaction "true", a sale or rent type and
 * optional price bounds. A tap on a project row, while the project-listings view is showing, opens
 * SearchResultUnitActivity.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchTransactionsByDistrictActivity extends SearchTransactionsResultProjectsActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Parameter keys and action values for requests to search.mobile3. Both request builders take
     * the action from ACTION_SEARCH_PROJECT_BY_TYPE, not ACTION_SEARCH_BY_TYPE.
     */
    private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
    private static final String ACTION_SEARCH_BY_TYPE = "searchProjectsByType";
    private static final String PARAM_SEARCH_TYPE = "searchType";
    private static final String PARAM_PROJECT_TYPE = "projectType";
    private static final String PARAM_DISTRICTS = "districts";
    public static String PARAM_SEARCH_RADIUS = "searchRadius";
    public static String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";

    protected static final String PARAM_SALE_RENT = "saleOrRent";
    protected static final String PARAM_LOCATION_TYPE = "locationType";
    protected static final String PARAM_LISTING_TYPE = "listingType";
    protected static final String PARAM_SEARCH_TEXT = "searchText";
    protected static final String PARAM_BUILT_MIN = "builtMin";
    protected static final String PARAM_BUILT_MAX = "builtMax";
    protected static final String PARAM_BEDROOMS = "bedrooms";
    protected static final String PARAM_BEDROOMS_MIN = "bedroomMin";
    protected static final String PARAM_BEDROOMS_MAX = "bedroomMax";
    protected static final String PARAM_MATCH_SOURCE = "source";
    protected static final String PARAM_LAND = "landMin";
    protected static final String PARAM_PSF_MIN = "psfMin";
    protected static final String PARAM_PSF_MAX = "psfMax";
    protected static final String PARAM_ASKING_MIN = "askingMin";
    protected static final String PARAM_ASKING_MAX = "askingMax";
    protected static final String PARAM_CD_RESEARCH_SUBTYPE_LIST = "cdResearchSubtypes";
    protected static final String PARAM_POSTAL_CODE = "postalCode";
    protected static final String PARAM_TYPE_OF_AREA = "typeOfArea";
    protected static final String PARAM_TENURE_TYPE = "tenureType";
    protected static final String PARAM_BUILT = "built";
    protected static final String PARAM_TYPE = "type";
    protected static final String PARAM_AGE = "age";
    protected static final String PARAM_AGE_MAX = "ageMax";
    protected static final String PARAM_SEARCH_TYPE_RADIUS = "3";
    protected static final String PARAM_HDB_TOWNS = "hdbTowns";

    /**
     * Filled by getParametersFromIntent. Both request builders call getters on searchCriteriaPO,
     * so it must be non-null before any request.
     */
    private SearchCriteriaPO searchCriteriaPO;
    private String projectType;

    @Override
    void getParametersFromIntent() {
        // Either extra is null when the launching intent does not carry it.
        this.searchCriteriaPO = (SearchCriteriaPO) getIntent().getSerializableExtra("SearchCriteria");
        this.projectType = getIntent().getStringExtra("projectType");
    }

    @Override
    void setViews() {
        // Assigned before super.setViews() so the superclass setup already sees the flag as true.
        showViewOption = true;
        super.setViews();
    }

    @Override
    void loadProject() {
        // Shown on the UI thread before the worker starts. It is hidden in the UI runnable only
        // after a successful response.
        showProgressDialog();

        // The network post runs off the main thread, because Android forbids network calls on the
        // UI thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    String baseUrl = PackageUtil.getBaseUrl(SearchTransactionsByDistrictActivity.this);
                    String url = baseUrl + "/mobile/android/search.mobile3";

                    Map<String, String> parameterMap = new HashMap<String, String>();

                    parameterMap.put("action",
                            ACTION_SEARCH_PROJECT_BY_TYPE);
                    parameterMap.put(PARAM_PROJECT_TYPE, projectType);

                    // This search sends the districts string and no radius or postal code.
                    parameterMap.put(PARAM_DISTRICTS, searchCriteriaPO.getDistricts());
                    parameterMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
                    parameterMap.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
                    parameterMap.put(PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());
                    parameterMap.put(PARAM_BUILT, searchCriteriaPO.getMinSize());
                    parameterMap.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
                    parameterMap.put(PARAM_AGE, searchCriteriaPO.getMinAge());
                    parameterMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
                    parameterMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");

                    // The search type is always "1" here, whatever the criteria hold.
                    parameterMap.put(PARAM_SEARCH_TYPE, "1");

                    // Stored in the inherited jsonResponse field, which the UI runnable reads
                    // after this assignment.
                    jsonResponse = JSONHTTPPoster.doPost(SearchTransactionsByDistrictActivity.this, url, parameterMap);

                    // The helper processes the response before handleProjectResult runs, and the
                    // dialog is dismissed last.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            handleResponse();
                            handleProjectResult(false);
                            hideProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    // A failure anywhere in the worker is shown through ExceptionHandler on the UI
                    // thread, and the UI runnable above is skipped.
                    runOnUiThread(new ExceptionHandler(SearchTransactionsByDistrictActivity.this, e));
                }
            }
        });
        t.start();
    }

    private void handleResponse() {
        // Passes the response, the Jackson mapper and the inherited transactionsMap to the shared
        // helper.
        SearchResidentialTransactionsHelper.handleSearchResult(this, jsonResponse, getJacksonObjMapper(),
                transactionsMap);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id) {
        // A tap opens a project only when the project-listings view is current and the row holds a
        // ProjectPO. Taps in other views are ignored.
        if (CURRENT_VIEW == CURRENT_VIEW_PROJECT_LISTINGS && adapter.getItem(position) instanceof ProjectPO) {
            ProjectPO project = (ProjectPO) adapter.getItem(position);

            Intent intent = new Intent(this, SearchResultUnitActivity.class);

            intent.putExtra("ProjectPO", project);

            intent.putExtra("projectType", this.projectType);

            startActivity(intent);
        }
    }

    @Override
    void loadTransaction(final boolean isSale) {
        adapter.clear();
        // Tells the list that the adapter changed, so the cleared list shows while the request is
        // pending.
        adapter.notifyDataSetChanged();
        // The task posts the map to search.mobile3 with the key "transactionSummaryPO" and a
        // callback, and execute() starts it.
        new SimpleRequestResponseTask(
                this,
                PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3",
                populateSalesTransactionsRequestParameterMap(isSale), "transactionSummaryPO",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {
                        // Passes the same isSale flag on, so the inherited handler can tell sales
                        // from rentals.
                        handleTransactionsResponse(jsonResponse, isSale);
                    }
                }).execute();
    }

    private Map<String, String> populateSalesTransactionsRequestParameterMap(boolean isSale) {
        Map<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);

        // The district transaction search keeps searchType "1". The later put of the same value
        // leaves it unchanged.
        parameterMap.put(PARAM_SEARCH_TYPE, "1");

        parameterMap.put(PARAM_PROJECT_TYPE, projectType);
        parameterMap.put(PARAM_DISTRICTS, searchCriteriaPO.getDistricts());
        parameterMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
        parameterMap.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
        parameterMap.put(PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());
        parameterMap.put(PARAM_BUILT, searchCriteriaPO.getMinSize());
        parameterMap.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
        parameterMap.put(PARAM_AGE, searchCriteriaPO.getMinAge());
        parameterMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());

        parameterMap.put(PARAM_SEARCH_TYPE, "1");

        // Sends the text "true", which sets this request apart from the project search that sends
        // "NO".
        parameterMap.put(PARAM_SEARCH_BY_TRANSACTION, String.valueOf(true));

        // "S" selects sale transactions and "R" rental ones.
        if (isSale) {
            parameterMap.put(PARAM_TYPE, "S");
        } else {
            parameterMap.put(PARAM_TYPE, "R");
        }

        // Each price bound is sent only when it is non-null and non-empty.
        if (!StringUtil.isNullOrEmpty(price)) {
            parameterMap.put("price", price);
        }

        if (!StringUtil.isNullOrEmpty(priceMax)) {
            parameterMap.put("priceMax", priceMax);
        }

        // String concatenation prints a null bound as the text "null".
        System.out.println("price and priceMax" + price + " " + priceMax);

        // A new map is built on each call, so successive requests share no parameters.
        return parameterMap;
    }

}
