/*
 * Lists projects found by a location search and, when asked, their sale or rental transactions,
 * both fetched from the same search endpoint with action searchProjectsByType.
 * getParametersFromIntent stores the search criteria and project type, and loadProject sends them
 * with searchByTransaction "NO". It keeps the reply in the inherited jsonResponse field, lets
 * SearchResidentialTransactionsHelper work on it with the shared transactionsMap, and then calls
 * handleProjectResult(false). loadTransaction sends a second request built by
 * populateSalesTransactionsRequestParameterMap, which adds the sale or rental type and any price
 * bounds. Tapping a project opens SearchResultUnitActivity for it.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchTransactionsByLocationActivity extends SearchTransactionsResultProjectsActivity implements AdapterView.OnItemClickListener {

	protected static final String PARAM_CD_RESEARCH_SUBTYPE_LIST = "cdResearchSubtypes";
	protected static final String PARAM_SEARCH_RADIUS = "searchRadius";
	protected static final String PARAM_POSTAL_CODE = "postalCode";
	protected static final String PARAM_TYPE_OF_AREA = "typeOfArea";
	protected static final String PARAM_SEARCH_TEXT = "searchText";
	protected static final String PARAM_TENURE_TYPE = "tenureType";
	protected static final String PARAM_BUILT = "built";
	protected static final String PARAM_BUILT_MAX = "builtMax";
	protected static final String PARAM_AGE = "age";
	protected static final String PARAM_AGE_MAX = "ageMax";
	protected static final String PARAM_TYPE = "type";

	protected static final String PARAM_BEDROOM_MIN = "bedrooms";
	protected static final String PARAM_BEDROOM_MAX = "bedroomsMax";
	
	private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";
	private static final String PARAM_PROJECT_TYPE = "projectType";
	private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
	private static final String PARAM_SEARCH_TYPE = "searchType";
	private String projectType;
	private SearchCriteriaPO searchCriteriaPO;
	private String isProject;

	@Override
	void getParametersFromIntent() {
		// searchCriteriaPO may be null here; loadProject and the transaction request allow for
		// that.
		searchCriteriaPO = (SearchCriteriaPO) getIntent().getSerializableExtra("SearchCriteria");
		projectType = getIntent().getStringExtra("projectType");
		isProject = getIntent().getStringExtra("isProject");
	}

	@Override
	void setViews() {
		System.out.println("SearchTransactionsByLocationActivity");
		// The inherited showViewOption flag is set before super.setViews() runs, so the value is
		// already in place when the superclass builds its views.
		showViewOption = true;
		super.setViews();
	}
	
	@Override
	void loadProject() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
		params.put(PARAM_PROJECT_TYPE, projectType);
		// Without criteria the request carries only action, projectType and searchByTransaction,
		// and searchType is left out.
		if (searchCriteriaPO != null){
			params.put(PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius());
			params.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
			params.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
			params.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
			params.put(PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());
			params.put(PARAM_BUILT, searchCriteriaPO.getMinSize());
			params.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
			params.put(PARAM_AGE, searchCriteriaPO.getMinAge());
			params.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
			// searchType "3" is sent only when criteria are present; the transaction request ends
			// up with "2" or "4".
			params.put(PARAM_SEARCH_TYPE, "3");
			// The bedroom bounds are read from public fields of SearchCriteriaPO rather than
			// through getters.
			params.put(PARAM_BEDROOM_MIN, searchCriteriaPO.bedrooms);
			params.put(PARAM_BEDROOM_MAX, searchCriteriaPO.bedroomsMax);
		}
		
		params.put(PARAM_SEARCH_BY_TRANSACTION, "NO");
		// Unlike loadTransaction, this task is set with setCloseWhenError(false), a progress bar
		// and setCheckResponse(false), and its fourth argument is null where loadTransaction
		// passes "transactionSummaryPO".
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonResponse) throws Exception {
				System.out.println("handle response" + jsonResponse.toString());
				// The reply must be stored in the shared field first, because
				// handleResponseFromServer reads jsonResponse rather than taking a parameter;
				// handleProjectResult(false) runs only after the helper call.
				SearchTransactionsByLocationActivity.this.jsonResponse = jsonResponse;
				handleResponseFromServer();
				handleProjectResult(false);
				
			}
		}).setCloseWhenError(false).setShowProgressBar(true).setCheckResponse(false).execute();
		
	}

	private void handleResponseFromServer() {
		// Hands the reply stored by loadProject, the Jackson mapper and the shared transactionsMap
		// to SearchResidentialTransactionsHelper.handleSearchResult.
		SearchResidentialTransactionsHelper.handleSearchResult(this, jsonResponse, getJacksonObjMapper(), transactionsMap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only ProjectPO items lead anywhere; a tap on any other kind of item does nothing.
		if (adapter.getItem(position) instanceof ProjectPO) {
			// retrieve the ProjectPO
			ProjectPO obj = (ProjectPO) adapter.getItem(position);
			// direct to ProjectUnit
			goToNextActivity(obj);
		}
		
	}
	private void goToNextActivity(ProjectPO obj) {
		System.out.println("SearchResultUnitActivity towards");
		Intent intent = new Intent(SearchTransactionsByLocationActivity.this, SearchResultUnitActivity.class);
		intent.putExtra("ProjectPO", obj);
		// The project type this screen was started with is forwarded along with the project.
		intent.putExtra("projectType", projectType);
		startActivity(intent);
		
	}
	@Override
	void loadTransaction(final boolean isSale) {
		// The adapter is emptied before the request is sent rather than when the reply arrives.
		adapter.clear();
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3", populateSalesTransactionsRequestParameterMap(isSale), "transactionSummaryPO",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsonResponse) throws Exception {
						// isSale is final so this callback can pass it on to
						// handleTransactionsResponse.
						handleTransactionsResponse(jsonResponse, isSale);
					}

				}).execute();
	}
	/**
	 * Builds the transaction request. projectType must be non-null; without searchCriteriaPO the
	 * criteria are left out.
	 */
	private Map<String, String> populateSalesTransactionsRequestParameterMap(boolean isSale) {
		Map<String, String> params = new HashMap<String, String>();
		System.out.println("searchCriteriaPO.getPropertyType() " + (searchCriteriaPO == null ? null : searchCriteriaPO.getPropertyType()));
		System.out.println("getProject Type "+projectType);
		// no property type chosen: use the default subtypes of the project type
		if (searchCriteriaPO != null && StringUtil.isNullOrEmpty(searchCriteriaPO.getPropertyType())){
			
			// The default list is written into searchCriteriaPO itself, so it stays set for later
			// requests from this screen; any project type other than "2" or "3" leaves the
			// property type empty.
			if (projectType.equals("2")){
				searchCriteriaPO.setPropertyType("18,6,10,17,8,4,2,5,1,86,85,80,81,16,3,19,7");
			}else if (projectType.equals("3")){
				searchCriteriaPO.setPropertyType("14,20,11,12,15,13,82");
			}
		}
		params.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
		params.put(PARAM_SEARCH_TYPE, "1");
		params.put(PARAM_PROJECT_TYPE, projectType);
		if (searchCriteriaPO != null) {
			params.put(PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius());
			params.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
			params.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
			params.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
			params.put(PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());
			params.put(PARAM_BUILT, searchCriteriaPO.getMinSize());
			params.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
			params.put(PARAM_AGE, searchCriteriaPO.getMinAge());
			params.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
			
			params.put(PARAM_BEDROOM_MIN, searchCriteriaPO.bedrooms);
			params.put(PARAM_BEDROOM_MAX, searchCriteriaPO.bedroomsMax);
		}

		// Final searchType is "2" when criteria are present and the radius is exactly "0",
		// otherwise "4"; for example radius "0" gives "2", while radius "1" or no criteria gives
		// "4".
		if(searchCriteriaPO != null && "0".equals(searchCriteriaPO.getRadius())){
			params.put(PARAM_SEARCH_TYPE, "2");
		}else{
			params.put(PARAM_SEARCH_TYPE, "4");
		}
		
		// Sent as the text "true", where loadProject sends "NO".
		params.put(PARAM_SEARCH_BY_TRANSACTION, String.valueOf(true));
		// type is "S" for a sales request and "R" for a rental request.
		if(isSale){
			params.put(PARAM_TYPE, "S");
		}else{
			params.put(PARAM_TYPE, "R");
		}
		// price and priceMax are inherited fields; each bound is sent only when non-empty, so an
		// unset bound adds no key at all.
		if (!StringUtil.isNullOrEmpty(price)) {
			params.put("price", price);
		}
		if (!StringUtil.isNullOrEmpty(priceMax)) {
			params.put("priceMax", priceMax);
		}
		return params;
	}

}
