/*
 * Fetches the transactions for one project picked on the project list screen and shows them using
 * the inherited display logic. The project comes from the "ProjectPO" extra. getData posts the
 * project's id and transaction keys. From the response it reads "transactionPO" into the inherited
 * transactionHolder, then calls populateDisplay.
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

public class MyTransactionsListingActivity extends TransactionListingBaseActivity {

	protected static String ACTION_LOAD_GENERAL_INFORMATION = "loadTransactionsByTransactionKeys";

	protected static final String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";

	protected static final String PARAM_TRANSACTION_KEYS = "transactionKeys";

	private ProjectPO projectPO;

	@Override
	void getParametersFromIntent() {
		// Null if the extra is missing; the later getId call would then throw inside getData's try
		// and reach ExceptionHandler.
		projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
	}

	@Override
	void getData() {
		String service_url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		// The try covers building parameters and starting the task; failures inside handleResponse
		// happen later and are not caught here.
		try {
			SimpleRequestResponseTask.SimpleRequestResponseTaskInterface sraInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				
				@Override
				public void handleResponse(JSONObject root) throws Exception {
					JSONObject transactionPOObject = (JSONObject) root.get("transactionPO");
					// transactionHolder is assigned before populateDisplay runs.
					transactionHolder = getJacksonObjMapper().readValue(transactionPOObject.toString(), TransactionsHolder.class);
					populateDisplay(true, false);
				}
			};
			new SimpleRequestResponseTask(this, service_url, populateRequestParameterMap(), "transactionPO", sraInterface).execute();
		} catch (Exception ex) {
			new ExceptionHandler(this, ex).run();
		}

	}

	private Map<String, String> populateRequestParameterMap() throws Exception {
		Map<String, String> tempParaMap = new HashMap<String, String>();
		tempParaMap.put("action", ACTION_LOAD_GENERAL_INFORMATION);
		tempParaMap.put(PARAM_CRUNCH_RESEARCH_STREET_ID, projectPO.getId());
		// The parameter map holds only strings, so the transaction keys are sent as a JSON array
		// string.
		tempParaMap.put(PARAM_TRANSACTION_KEYS, DomainObjectsToJsonUtil.convertTransactionKeyVOToJsonArray(projectPO.getTransactionKeyVOs()).toString());
		// whether it comes from MyTransactions page
		tempParaMap.put("fromMyTransactions", String.valueOf(true));
		return tempParaMap;
	}
}
