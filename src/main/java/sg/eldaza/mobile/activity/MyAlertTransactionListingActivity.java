/*
 * Loads the transactions for one project, passed in the intent, by sending the project id and its
 * transaction keys to the server. It stores the result in the inherited transactionHolder and asks
 * the base class to render it.
 */
package sg.eldaza.mobile.activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.DomainObjectsToJsonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyAlertTransactionListingActivity extends TransactionListingBaseActivity {

	private ProjectPO projectPO;

	protected static String ACTION_LOAD_GENERAL_INFORMATION = "loadTransactionsByTransactionKeys";
	protected static final String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";
	protected static final String PARAM_TRANSACTION_KEYS = "transactionKeys";


	@Override
	void getParametersFromIntent() {
		// Must run before getData, because the request parameters dereference projectPO.
		projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
	}

	@Override
	void getData() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		try {
			// Errors while building the parameters, such as in the transaction-key conversion, are
			// caught below and passed to ExceptionHandler instead of crashing the activity.
			new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "transactionPO",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
						public void handleResponse(JSONObject requestResult) throws Exception {
							JSONObject transactionsJson = (JSONObject) requestResult.get("transactionPO");
							transactionHolder = getJacksonObjMapper().readValue(transactionsJson.toString(),
									TransactionsHolder.class);

							populateDisplay(true, false);

						}
					}).execute();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	private Map<String, String> populateRequestParameterMap() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_LOAD_GENERAL_INFORMATION);
		// The transaction keys travel as a JSON array in string form, since every request
		// parameter is a string.
		params.put(PARAM_CRUNCH_RESEARCH_STREET_ID, projectPO.getId());
		params.put(PARAM_TRANSACTION_KEYS,
				DomainObjectsToJsonUtil.convertTransactionKeyVOToJsonArray(projectPO.getTransactionKeyVOs()).toString());
		return params;
	}

}
