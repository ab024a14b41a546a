/*
 * Runs an HDB-town residential search in two stages against the same search.mobile3 endpoint. The
 * SearchCriteriaPO read from the intent supplies the towns, property type and age range to both
 * requests. loadProject posts the project query on a background thread and passes the shared
 * jsonResponse to the result handlers back on the UI thread. Tapping a project opens the unit
 * screen. loadTransaction reruns the query in transaction mode, with optional price bounds and a
 * sale or rental flag, through SimpleRequestResponseTask.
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

public class SearchResidentialTransactionsByHDBTownActivity extends
		SearchTransactionsResultProjectsActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Set only by getParametersFromIntent, and both request builders dereference it, so it must be
	 * filled before either load runs. getSerializableExtra returns null when the "SearchCriteria"
	 * extra is absent.
	 */
	private SearchCriteriaPO searchCriteriaPO;

	private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";
	private static final String PARAM_PROJECT_TYPE = "projectType";
	private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";

	private static final String PARAM_SEARCH_TYPE = "searchType";

	protected static final String PARAM_HDB_TOWN_LIST = "hdbTowns";
	protected static final String PARAM_CD_RESEARCH_SUBTYPE_LIST = "cdResearchSubtypes";
	protected static final String PARAM_AGE = "age";
	protected static final String PARAM_AGE_MAX = "ageMax";

	protected static final String PARAM_TYPE = "type";

	@Override
	void getParametersFromIntent() {
		searchCriteriaPO = (SearchCriteriaPO)getIntent().getSerializableExtra("SearchCriteria");
		
	}

	@Override
	void setViews() {
		// Set before super.setViews() so the flag is already true while the inherited view setup
		// runs.
		showViewOption = true;
		super.setViews();
	}

	@Override
	void loadProject() {

		showProgressDialog();
		// The network post runs off the UI thread. Any exception, including one from a null
		// searchCriteriaPO, is caught below and reported through ExceptionHandler on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// URL to be posted
					String targetURL = PackageUtil
							.getBaseUrl(SearchResidentialTransactionsByHDBTownActivity.this)
							+ "/mobile/android/search.mobile3";

					// Parameters map to be posted
					Map<String, String> parametersMap = new HashMap<String, String>();
					parametersMap.put("action",
							ACTION_SEARCH_PROJECT_BY_TYPE);
					// Project type "2" is also sent when a tapped project is opened, so the unit
					// screen receives the same project type.
					parametersMap.put(PARAM_PROJECT_TYPE, "2");
					parametersMap.put(PARAM_HDB_TOWN_LIST, searchCriteriaPO.getHdbTowns());
					parametersMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
					parametersMap.put(PARAM_AGE, searchCriteriaPO.getMinAge());
					parametersMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
					// The project listing sends "NO" here, whereas the transaction request sends
					// "true".
					parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");
					parametersMap.put(PARAM_SEARCH_TYPE, "5");
					
					System.out
							.println("parametersMap******************" + parametersMap);

					// Post JSON data to target URL
					jsonResponse = JSONHTTPPoster.doPost(
							SearchResidentialTransactionsByHDBTownActivity.this,
							targetURL, parametersMap);

					// jsonResponse is written on the worker thread and read by the handlers only
					// after this hop to the UI thread. The response is parsed before the project
					// result is handled, and the dialog closes last.
					runOnUiThread(new Runnable() {
						public void run() {
							handleResponse();
							handleProjectResult(false);
							hideProgressDialog();
						}

					});

				} catch (Exception e) {
					runOnUiThread(new ExceptionHandler(
							SearchResidentialTransactionsByHDBTownActivity.this,
							e));
				}
			}
		}).start();
	}

	private void handleResponse() {

		// Hands the shared jsonResponse and the inherited Jackson mapper to
		// SearchResidentialTransactionsHelper, which fills transactionsMap. This runs before
		// handleProjectResult in loadProject.
		SearchResidentialTransactionsHelper.handleSearchResult(this,
				jsonResponse, getJacksonObjMapper(), transactionsMap);

	}

	// open search result unit activity OnClick
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only ProjectPO rows navigate; any other item type in the adapter is ignored.
		if (adapter.getItem(position) instanceof ProjectPO) {
			ProjectPO projectPO = (ProjectPO) adapter.getItem(position);
			Intent intent = new Intent(this, SearchResultUnitActivity.class);
			intent.putExtra("ProjectPO", projectPO);
			intent.putExtra(PARAM_PROJECT_TYPE, "2");
			startActivity(intent);
		}

	}

	// Implement loadTransaction for this activity
	@Override
	void loadTransaction(final boolean isSale) {

		// Cleared before the request so rows from the previous load are not shown alongside the
		// new transactions.
		adapter.clear();

		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3",
				populateSalesTransactionsRequestParameterMap(isSale),
				"transactionSummaryPO",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsonResponse)
							throws Exception {

						// isSale is captured from the enclosing call so the handler knows whether
						// the response holds sale or rental transactions.
						handleTransactionsResponse(jsonResponse, isSale);

					}

				}).execute();

	}

	/**
	 * Builds the transaction-mode request from the same criteria as loadProject. It runs on the
	 * calling thread outside any try, so a null searchCriteriaPO throws straight to
	 * loadTransaction's caller.
	 */
	private Map<String, String> populateSalesTransactionsRequestParameterMap(
			boolean forSale) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
		parametersMap.put(PARAM_SEARCH_TYPE, "1");
		parametersMap.put(PARAM_PROJECT_TYPE, "2");
		parametersMap.put(PARAM_HDB_TOWN_LIST, searchCriteriaPO.getHdbTowns());
		parametersMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
		parametersMap.put(PARAM_AGE, searchCriteriaPO.getMinAge());
		parametersMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
		parametersMap.put(PARAM_SEARCH_TYPE, "5");
		parametersMap.put(PARAM_SEARCH_BY_TRANSACTION,
				String.valueOf(true));

		// Price bounds are optional. For example, price "500000" with an empty priceMax sends only
		// the price key, and no priceMax key is put in the map.
		if (StringUtil.isNullOrEmpty(price) == false) {
			parametersMap.put("price", price);
		}

		if (StringUtil.isNullOrEmpty(priceMax) == false) {
			parametersMap.put("priceMax", priceMax);
		}
		// A sale request sends type "S"; a call with forSale false sends "R".
		if (forSale) {
			parametersMap.put(PARAM_TYPE, "S");
		} else {
			parametersMap.put(PARAM_TYPE, "R");
		}

		return parametersMap;
	}

}
