/*
 * Searches projects by the text passed in the "searchText" intent extra and shows the matches
 * through the parent project-results screen. loadProject posts a fixed set of search parameters on
 * a background thread and stores the reply in the inherited jsonResponse field. Back on the UI
 * thread, the reply is parsed into transactionsMap and shown. This screen loads no transactions,
 * and list taps react only to ProjectPO rows.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class SearchListingsByLocationActivity extends
		SearchTransactionsResultProjectsActivity implements
		AdapterView.OnItemClickListener {

	private String searchText;

	protected static final String PARAM_TYPE = "type";
	protected static final String PARAM_POSTAL_CODE = "postalCode";
	protected static final String PARAM_SEARCH_TEXT = "searchText";
	protected static final String PARAM_SEARCH_RADIUS = "searchRadius";
	private static final String PARAM_PROJECT_TYPE = "projectType";
	private static final String PARAM_SEARCH_TYPE = "searchType";
	private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
	private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";
    @Override
	void getParametersFromIntent() {
		searchText = getIntent()
				.getStringExtra("searchText");
	}

	@Override
	void setViews() {
        if(StringUtil.isNullOrEmpty(searchText))
        {
            // The view option is shown only when no search text was supplied.
            showViewOption = true;
        }
        else
        {
            showViewOption = false;
        }

		// showViewOption is set before the inherited setup runs.
		super.setViews();
	}

	@Override
	void loadProject() {
			showProgressDialog();
			// The HTTP post runs off the UI thread; all view work is sent back through
			// runOnUiThread.
			Thread t = new Thread(new Runnable() {
				@Override
					public void run() {
						try{
							String postUrl = PackageUtil.getBaseUrl(SearchListingsByLocationActivity.this) + "/mobile/android/search.mobile3";
							Map<String,String> params = new HashMap<>();
							params.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
							params.put(PARAM_SEARCH_TEXT, searchText);
							// Search type, project type and the transaction flag are fixed values;
							// only the search text varies.
							params.put(PARAM_SEARCH_TYPE, "2");
							params.put(PARAM_PROJECT_TYPE, "1");
							params.put(PARAM_SEARCH_BY_TRANSACTION, "NO");

							// jsonResponse is written here and read only in the UI-thread runnable
							// queued after this assignment.
							jsonResponse = JSONHTTPPoster.doPost(SearchListingsByLocationActivity.this,postUrl,params);

							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The response is parsed into transactionsMap before
									// handleProjectResult(false) displays it, and the progress
									// dialog is hidden last.
									handleResponse();
									handleProjectResult(false);
									hideProgressDialog();
								}
							});
														
						} catch (final Exception ex) {
							// Any failure in building or sending the request, or in queueing the
							// UI update, is handed to ExceptionHandler on the UI thread.
							runOnUiThread(new ExceptionHandler(SearchListingsByLocationActivity.this,ex));
						}
					}
			});
			t.start();		
	}
	
	private void handleResponse() {
		 SearchResidentialTransactionsHelper.handleSearchResult(this, jsonResponse,getJacksonObjMapper(),transactionsMap);
	}
	
	@Override
	void loadTransaction(boolean isClose) {
		// do nothing		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only ProjectPO rows are handled; taps on any other item type are ignored.
		if (adapter.getItem(position) instanceof ProjectPO) {
			goToNextActivity((ProjectPO) adapter.getItem(position));
		}
	}

	private void goToNextActivity(ProjectPO projectPO) {
	}

}
