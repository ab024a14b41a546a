/*
 * Loads transactions for the project passed as the "ProjectPO" extra by posting to the search
 * endpoint through SimpleRequestResponseTask. The response's transactionPO object is parsed into
 * transactionHolder and shown with populateDisplay(true, false), the same flags the
 * sales-transactions screen uses.
 */
package sg.eldaza.mobile.activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ComparableTransactionFromProjectActivity extends TransactionListingBaseActivity {

    public static String ACTION_LOAD_PROJECT_TRANSACTIONS = "loadProjectTransactions";
    private static final String PARAM_ID = "id";
    public static final String PARAM_SALE_OR_RENT = "sale";
    private ProjectPO projectPO;

    @Override
    void getParametersFromIntent() {
        // A missing extra leaves projectPO null, and populateRequestParameterMap would then fail
        // on getId.
        projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
    }

    @Override
    void getData() {
        String baseUrl = PackageUtil.getBaseUrl(this);
        baseUrl = PackageUtil.getBaseUrl(this) + "/mobile/android/search" + ".mobile3";
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, baseUrl, populateRequestParameterMap(), "transactionPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            public void handleResponse(org.json.JSONObject transactionJsonObject) throws Exception {
                // The nested object is turned back into JSON text so the base class's Jackson
                // mapper can bind it to TransactionsHolder.
                JSONObject response = (JSONObject) transactionJsonObject.get("transactionPO");
                transactionHolder = getJacksonObjMapper().readValue(response.toString(), TransactionsHolder.class);
                populateDisplay(true, false);
            }
        });

        task.execute();
    }

    /**
     * Sends three parameters: the load-project-transactions action, the project id under "id", and
     * the fixed value "YES" under the "sale" key.
     */
    private Map<String, String> populateRequestParameterMap() {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("action", ACTION_LOAD_PROJECT_TRANSACTIONS);
        parameterMap.put(PARAM_ID, projectPO.getId());
        parameterMap.put(PARAM_SALE_OR_RENT, "YES");
        return parameterMap;
    }
}
