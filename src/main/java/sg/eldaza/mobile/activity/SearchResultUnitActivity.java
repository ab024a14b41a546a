/*
 * Lists a project's blocks, floors and units loaded from the server, with a search box that
 * filters the list, and offers links to sales, rental, general-information and export screens. The
 * project and project type come from the intent. setViews wires the views and starts the request;
 * handleResponseFromServer turns the response into the adapter's data and always places a
 * synthetic last-sold entry first. getLastSoldUnit finds that entry and the navigation methods
 * pass it along with the project, so it is null until the response has been handled. Two of the
 * navigation methods also run a LeadGenerationTask after starting the next screen.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.type.TypeFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SearchResultUnitAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchResultUnitActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static String SERVLET_URL_LOAD_BLK_FLR = "/mobile/android/loadBlockFloorUnit.mobile3";
	private static String ACTION_LOAD_BLK_FLR_UNIT = "loadBlockFloorUnits";
	private static final String RESPONSE_PARAM_BLK_FLR_UNIT = "blockFloorUnit";

	// Request parameter
	private static final String PARAM_ID = "id";
	private static final String PARAM_CD_RESEARCH_SUBTYPE = "cdResearchSubtype";
	private static final String PARAM_STREET_KEY = "streetKey";

	private SearchResultUnitAdapter adapter;

	private TitleBar2 t2;
	private int position;
	private int previousPosition = -1;

	private ProjectPO projectPO;
	private String projectType;
	/**
	 * Holds the synthetic entry plus the server units. The adapter gets a separate copy, so
	 * getLastSoldUnit always scans the full list.
	 */
	private List<UnitPO> unitList;

	private ListView listView;
	private EditText editTextSearch;

	@Override
	void getParametersFromIntent() {
		projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
		projectType = getIntent().getStringExtra("projectType");
	}

	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle(projectPO.getName());
		listView = (ListView) findViewById(R.id.listView_result);
		// The request starts before the remaining views are wired. Its response arrives later,
		// which is why the text watcher checks that the adapter exists.
		getTransactionsResult();
		
		editTextSearch = (EditText) findViewById(R.id.edittext_search);
		LinearLayout linearLayout_exportTransactions = (LinearLayout) findViewById(R.id.linearlayout_exportTransactions);
		// The export link is shown only when projectType equals "3". Comparing against the literal
		// also handles a null projectType.
		if("3".equals(projectType)){
			linearLayout_exportTransactions.setVisibility(View.VISIBLE);
			TextView textView_exportTransactions = (TextView) findViewById(R.id.textView_exportTransactions);
			
			textView_exportTransactions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), SearchTransactionsExportTransactionActivity.class);
					// getLastSoldUnit is evaluated at click time, so it uses whatever list has
					// been loaded by then.
					intent.putExtra("UnitPO", getLastSoldUnit());
					intent.putExtra("ProjectPO", projectPO);
					startActivity(intent);
				}
			});
		}else{
			linearLayout_exportTransactions.setVisibility(View.GONE);
		}

		final View activityRootView = findViewById(R.id.relativeLayout_selectUnit);
		ViewTreeObserver viewTreeObserver = activityRootView.getViewTreeObserver();
		// On every layout pass of the root view, the dropdown container is set visible.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				activityRootView.getWindowVisibleDisplayFrame(r);
				findViewById(R.id.linearLayout_dropdown).setVisibility(View.VISIBLE);
			}
		});

		editTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters after each edit using the trimmed text, e.g. " 12 " filters on "12".
				// Nothing happens while the adapter has not been created yet.
				if (adapter != null && adapter.getFilter() != null) {
					String searchKey = editTextSearch.getText().toString();
					adapter.getFilter().filter(searchKey.trim());
				}
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list hides the keyboard. Returning false lets the list still
				// scroll and handle clicks.
				UIUtil.removeKeyboard(SearchResultUnitActivity.this, editTextSearch);
				return false;
			}
		});
	}

	void getTransactionsResult() {
		Map<String, String> requestParamMap = populateRequestParameterMap();

		String serverUrl = PackageUtil.getBaseUrl(this);
		String urlStr = serverUrl + SERVLET_URL_LOAD_BLK_FLR;
		// No response key is given here; handleResponseFromServer checks for the block-floor-unit
		// key itself.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this,
				urlStr,
				requestParamMap, null,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonResponse) {
						SearchResultUnitActivity.this.jsonResponse = jsonResponse;
						handleResponseFromServer();
					}
				}) {
			@Override
			protected void actionOnFailure() {
				System.out.println("actionFailure ");
			}
		};

		// Closing on error, the progress bar and the built-in response check are switched off, and
		// exceptions are suppressed. A failed load leaves the screen open with no adapter set.
		task.setCloseWhenError(false)
			.setShowProgressBar(false)
			.setCheckResponse(false)
			.setSuppressException(true).execute();
	}

	private void handleResponseFromServer() {
		try {

			// The list is built only when checkResponse accepts the response for the
			// block-floor-unit key. Parsing exceptions go to ExceptionHandler.
			if (JSONHTTPPoster.checkResponse(this, jsonResponse, RESPONSE_PARAM_BLK_FLR_UNIT, true)) {
				unitList = new ArrayList<UnitPO>();
				// The synthetic entry carries only the last-sold flag and the project id. It is
				// added before the server units so it is always first.
				UnitPO lastTransUnit = new UnitPO();
				lastTransUnit.setLastSold(true);
				lastTransUnit.setProjectID(projectPO.getId());
				unitList.add(lastTransUnit);
				
				JSONArray jsonArray = (JSONArray) jsonResponse.get(RESPONSE_PARAM_BLK_FLR_UNIT);
				
				// TypeFactory.collectionType makes Jackson bind the array as an ArrayList of
				// UnitPO.
				List<UnitPO> currentUnitPOList = getJacksonObjMapper().readValue(jsonArray.toString(), 
						TypeFactory.collectionType(ArrayList.class, UnitPO.class));
				
				unitList.addAll(currentUnitPOList);
				
				List<UnitPO> filteredUnitList = new ArrayList<UnitPO>();
				filteredUnitList.addAll(unitList);
				adapter = new SearchResultUnitAdapter(this, filteredUnitList, projectPO, projectType);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				
			}
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	/**
	 * Project-level parameters only: action, project id, research subtype and street key.
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> requestParamMap = new HashMap<String, String>();
		requestParamMap.put("action", ACTION_LOAD_BLK_FLR_UNIT);
		requestParamMap.put(PARAM_ID, projectPO.getId());
		requestParamMap.put(PARAM_CD_RESEARCH_SUBTYPE, projectPO.getCdResearchSubtype());
		requestParamMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());
		return requestParamMap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	public void goToLast30Transactions(View v) {
		Intent intent = new Intent(this, Latest30SalesTransactionsActivity.class);
		intent.putExtra("ProjectName", projectPO.getName());
		intent.putExtra("TransactionMainType", "Sale");
		goToActivity(intent);
	}

	public void goToSalesListings(View v) {
		Intent intent = new Intent(this, SearchTransactionsSalesRentalListingsActivity.class);
		HomeSearchCriteriaPO po = new HomeSearchCriteriaPO();
		// Removes the literal "(Estate)" from the name before searching, e.g. "Palm (Estate)"
		// becomes "Palm ". Results are capped at the string "50".
		String projectName = projectPO.getName().replace("(Estate)", "");
		po.setSearchText(projectName);
		po.setCrunchResearchStreetIds("");
		po.setMaxResults("50");
		po.setOrderCriteria("");
		po.setCdResearchSubTypes(projectPO.getCdResearchSubtype());
		intent.putExtra("searchCriteria", po);
		startActivity(intent);
		// The lead task runs after the listings screen is started, with feature "1" and medium
		// "5". The project id is passed to setCrunchResearchStreetId.
		LeadGenerationTask lead = new LeadGenerationTask(this)
									.setFeature("1")
									.setFromUserId(UserDao.getUserId(this))
									.setMedium("5");

		String streetKey = projectPO == null ? null : projectPO.getId();
		lead.setCrunchResearchStreetId(streetKey).run();
	}

	public void goToRentalInformation(View v) {
		Intent intent = new Intent(this, SearchResultRentalInfoActivity.class);
		intent.putExtra("subtitle", projectPO.getName());
		intent.putExtra("projectType", getIntent().getStringExtra("projectType"));
		goToActivity(intent);
	}

	public void goToGeneralInformation(View v) {

		Intent intent = new Intent(this, SearchTransactionsGeneralInfoActivity.class);
		intent.putExtra("title", getResources().getString(R.string.searchTransactionSelectUnit_genrealInformation));
		intent.putExtra("subtitle", projectPO.getName());
		goToActivity(intent);

		// Same lead call as in goToSalesListings, but with feature "5".
		LeadGenerationTask lead = new LeadGenerationTask(this)
									.setFeature("5")
									.setFromUserId(UserDao.getUserId(this))
									.setMedium("5");

		String streetKey = projectPO == null ? null : projectPO.getId();
		lead.setCrunchResearchStreetId(streetKey).run();
	}

	/**
	 * Adds the extras that every target screen reads: the last-sold entry and the project.
	 */
	private void goToActivity(Intent intent) {
		intent.putExtra("UnitPO", getLastSoldUnit());
		intent.putExtra("ProjectPO", projectPO);
		startActivity(intent);
	}

	/**
	 * A linear scan returns the first entry flagged last-sold, which is the synthetic entry added
	 * first in handleResponseFromServer. It returns null before a successful load.
	 */
	private UnitPO getLastSoldUnit() {
		if (unitList != null) {
			for (UnitPO unitPO : unitList) {
				if (unitPO.isLastSold()) {
					return unitPO;
				}
			}
		}
		return null;
	}

	@Override
	int getRootLayout() {
		return R.layout.search_result_by_unit;
	}

}
