/*
 * Runs a transaction search around a postal code and radius, as one screen built on the inherited
 * projects-result view. Both request builders read the criteria and project type that
 * getParametersFromIntent takes from the launching intent. loadProject posts the project search on
 * a background thread and hands the JSON to the UI thread, where the search-result helper and
 * handleProjectResult process it. loadTransaction sends the same criteria with searchByTransaction
 * set to true, a sale or rent type and optional price bounds. Tapping a project row opens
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

public class SearchTransactionsByCurrentLocationActivity extends SearchTransactionsResultProjectsActivity implements
        AdapterView.OnItemClickListener {

    private static final String RESPONSE_PARAM_PROJECTS = "Projects";
    /**
     * Keys and the action value of the form parameters that both request builders below post to
     * search.mobile3.
     */
    private static final String PARAM_SEARCH_TYPE = "searchType";
    private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
    private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";
    private static final String PARAM_PROJECT_TYPE = "projectType";

    /**
     * Both request builders call getters on searchCriteriaPO, so it must be set before any request
     * is made.
     */
    private SearchCriteriaPO searchCriteriaPO;
    private String projectType;

    protected static final String PARAM_CD_RESEARCH_SUBTYPE_LIST = "cdResearchSubtypes";
    protected static final String PARAM_POSTAL_CODE = "postalCode";
    protected static final String PARAM_SEARCH_RADIUS = "searchRadius";
    protected static final String PARAM_TYPE_OF_AREA = "typeOfArea";
    protected static final String PARAM_TENURE_TYPE = "tenureType";
    protected static final String PARAM_BUILT = "built";
    protected static final String PARAM_BUILT_MAX = "builtMax";
    protected static final String PARAM_TYPE = "type";
    protected static final String PARAM_AGE = "age";
    protected static final String PARAM_AGE_MAX = "ageMax";

    @Override
    void getParametersFromIntent() {
        // getSerializableExtra and getStringExtra return null when the launching intent lacks the
        // "SearchCriteria" or "projectType" extra.
        this.searchCriteriaPO = (SearchCriteriaPO) getIntent().getSerializableExtra("SearchCriteria");
        this.projectType = getIntent().getStringExtra("projectType");
    }

    @Override
    void setViews() {
        // Set before super.setViews() runs, so any use of the flag during the superclass setup
        // already sees true.
        showViewOption = true;
        super.setViews();

        t2.setBackHandler(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancelled result is set before onBackPressed, so it is already in place when
                // the screen closes and returns to its caller.
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });
    }

    @Override
    void loadProject() {
        // Shown on the UI thread before the worker starts; only the success path below hides it
        // again.
        showProgressDialog();

        // The HTTP post runs off the main thread because Android rejects network calls made on the
        // UI thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    String baseUrl = PackageUtil.getBaseUrl(SearchTransactionsByCurrentLocationActivity.this);
                    String url = baseUrl + "/mobile/android/search.mobile3";

                    Map<String, String> parameterMap = new HashMap<String, String>();

                    parameterMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
                    parameterMap.put(PARAM_PROJECT_TYPE, projectType);
                    parameterMap.put(PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius());
                    parameterMap.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
                    parameterMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
                    parameterMap.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
                    parameterMap.put(PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());
                    parameterMap.put(PARAM_BUILT, searchCriteriaPO.getMinSize());
                    parameterMap.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
                    parameterMap.put(PARAM_AGE, searchCriteriaPO.getMinAge());
                    parameterMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
                    // The project request sends "NO" here, while the transaction request below
                    // sends "true".
                    parameterMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");

                    // The search type follows the radius. A radius of "0" sends searchType "2".
                    // Any other radius, such as "1.5", sends "4", and so does a null radius,
                    // because "0".equals(null) is false.
                    if ("0".equals(searchCriteriaPO.getRadius())) {
                        parameterMap.put(PARAM_SEARCH_TYPE, "2");
                    } else {
                        parameterMap.put(PARAM_SEARCH_TYPE, "4");
                    }

                    // The inherited jsonResponse field is written on this worker thread and read
                    // later in the UI runnable, which is posted only after this assignment.
                    jsonResponse = JSONHTTPPoster.doPost(SearchTransactionsByCurrentLocationActivity.this, url,
                            parameterMap);

                    // The helper sees the new response before handleProjectResult runs, and the
                    // dialog closes only after both have finished.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            handleResponse();
                            handleProjectResult(false);
                            hideProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    // An exception from building the URL, the post or posting the UI runnable goes
                    // to ExceptionHandler on the UI thread.
                    runOnUiThread(new ExceptionHandler(SearchTransactionsByCurrentLocationActivity.this, e));
                }
            }
        });
        t.start();
    }

    private void handleResponse() {
        // Passes the response, the activity's Jackson mapper and the inherited transactionsMap to
        // the shared helper.
        SearchResidentialTransactionsHelper.handleSearchResult(this, jsonResponse, getJacksonObjMapper(),
                transactionsMap);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id) {
        // Only ProjectPO rows react to a tap. The project and this screen's projectType are passed
        // on to the unit screen under the "ProjectPO" and "projectType" keys.
        if (adapter.getItem(position) instanceof ProjectPO) {
            ProjectPO project = (ProjectPO) adapter.getItem(position);

            Intent intent = new Intent(this, SearchResultUnitActivity.class);

            intent.putExtra("ProjectPO", project);

            intent.putExtra("projectType", this.projectType);

            startActivity(intent);
        }
    }

    @Override
    void loadTransaction(final boolean isSale) {
        // Old rows are cleared before the request starts, so results from the previous view do not
        // mix with the new ones.
        adapter.clear();
        // The task posts the parameter map to the same endpoint as loadProject. It is given the
        // key "transactionSummaryPO" and a callback, and execute() starts it.
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)
                + "/mobile/android/search.mobile3",
                populateSalesTransactionsRequestParameterMap(isSale), "transactionSummaryPO",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {
                        // Forwards the same isSale flag so the inherited handler knows which kind
                        // of transactions arrived.
                        handleTransactionsResponse(jsonResponse, isSale);
                    }
                }).execute();
    }

    private Map<String, String> populateSalesTransactionsRequestParameterMap(boolean isSale) {
        Map<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);

        parameterMap.put(PARAM_SEARCH_TYPE, "1");

        parameterMap.put(PARAM_PROJECT_TYPE, projectType);

        parameterMap.put(PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius());
        parameterMap.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
        parameterMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
        parameterMap.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
        parameterMap.put(PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());
        parameterMap.put(PARAM_BUILT, searchCriteriaPO.getMinSize());
        parameterMap.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
        parameterMap.put(PARAM_AGE, searchCriteriaPO.getMinAge());
        parameterMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());

        // HashMap.put replaces the "1" stored above, so the final searchType is "2" or "4", chosen
        // by radius as in loadProject.
        if ("0".equals(searchCriteriaPO.getRadius())) {
            parameterMap.put(PARAM_SEARCH_TYPE, "2");
        } else {
            parameterMap.put(PARAM_SEARCH_TYPE, "4");
        }

        // String.valueOf(true) sends the text "true".
        parameterMap.put(PARAM_SEARCH_BY_TRANSACTION, String.valueOf(true));

        // "S" requests sale transactions and "R" rental ones.
        if (isSale) {
            parameterMap.put(PARAM_TYPE, "S");
        } else {
            parameterMap.put(PARAM_TYPE, "R");
        }

        // The inherited price bounds are added only when they are non-null and non-empty;
        // otherwise the parameter is omitted from the request.
        if (!StringUtil.isNullOrEmpty(price)) {
            parameterMap.put("price", price);
        }

        if (!StringUtil.isNullOrEmpty(priceMax)) {
            parameterMap.put("priceMax", priceMax);
        }

        // A new map is built on each call, so requests share no parameter state.
        return parameterMap;
    }
}
