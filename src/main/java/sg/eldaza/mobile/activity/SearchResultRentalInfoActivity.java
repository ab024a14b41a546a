/*
 * Shows rental price percentiles and rental transaction counts for a project or a single unit, and
 * lets the user open the full real-time or public rental transaction list. The intent supplies the
 * project, an optional unit and a subtitle. setViews sets the title and starts one asynchronous
 * request, whose parameters are built by populateRequestParameterMap and generateParamID. The
 * response handler binds the RentalTransactionData object to a RentalInfoHolder, fills the
 * percentile row, reveals each transaction section that has entries and keeps the holders in
 * fields. The two click handlers later serialise the matching holder back to JSON and hand it to
 * RentalTransactionsActivity.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.ListingHolder;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.RentalInfoHolder;
import sg.eldaza.mobile.domain.RentalYieldPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchResultRentalInfoActivity extends BaseActivity {

	/**
	 * Sent as the "action" parameter of the rental request built in populateRequestParameterMap.
	 */
	protected static String ACTION_LOAD_RENTAL_INFORMATION = "loadHomeReportRentalInformationRevised";

	private TitleBar2 t2;

	private ProjectPO projectPO;
	private UnitPO unitPO;
	private String projecttitle = "";
	
	/**
	 * These holders are assigned only inside the response handler and read by the click handlers,
	 * so they stay null until the response has been handled.
	 */
	private TransactionsHolder realTimeRentalHolder;
	private TransactionsHolder publicRentalHolder;
	private ListingHolder listingHolder;

	private static final String PARAM_ID = "id";
	private static final String PARAM_BLOCK = "block";
	private static final String PARAM_UNIT = "unit";
	private static final String PARAM_STREET_KEY = "streetKey";

	@Override
	void getParametersFromIntent() {
		// UnitPO may be absent, leaving unitPO null; populateRequestParameterMap and
		// generateParamID then build a project-level request.
		projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
		unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
		projecttitle = getIntent().getStringExtra("subtitle");
	}

	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle("Rental Transactions");
		
		// The rental request is started here, once the title bar exists.
		getRentalInfo();
	}

	void getRentalInfo() {
		String serverUrl = PackageUtil.getBaseUrl(this);
		String urlStr = serverUrl + "/mobile/android/loadHomeReport.mobile3";

		Map<String, String> requestParamMap = populateRequestParameterMap();

		// The third argument names the response key that the handler below reads back out of the
		// response object.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, urlStr, requestParamMap,
				"RentalTransactionData",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject responseObject) throws Exception {
						JSONObject jsonObject = (JSONObject) responseObject
								.get("RentalTransactionData");
						// The JSON object goes through its string form so Jackson can bind it to
						// RentalInfoHolder.
						RentalInfoHolder rentalInfo = getJacksonObjMapper().readValue(jsonObject.toString(),
								RentalInfoHolder.class);
						
						populateRentalTransactedInfo(rentalInfo.getRentalYield());
						
						realTimeRentalHolder = rentalInfo.getRentalTransactionPO();
						// A section is only retitled and shown when its holder is present and its
						// list is non-empty; otherwise it keeps its layout visibility.
						if (realTimeRentalHolder != null) {
							populateRentalInformation(realTimeRentalHolder.getTransactionList(), R.id.textView_realTimeRental,
								R.string.searchResultRentalInfo_realTimeRentalTransactions, R.id.linearlayout_realTimeRental);
						}
						
						publicRentalHolder = rentalInfo.getRentalOfficialTransactionPO();
						if (publicRentalHolder != null) {
							populateRentalInformation(publicRentalHolder.getTransactionList(), R.id.textView_publicRental,
								R.string.searchResultRentalInfo_publicRentalTransactions, R.id.linearlayout_publicRental);
						}
						
						listingHolder = rentalInfo.getRentalListingPO();
						
					}

				});
		task.execute();
	}

	private void populateRentalTransactedInfo(RentalYieldPO rentalYield){
		// The size cell is fixed text; the other three cells take the quarter, median and 75
		// values of the rental yield as they are.
		TextView textView_1 = (TextView)findViewById(R.id.TextViewMinSize);
		textView_1.setText("1 sqft");
		
		TextView textView_2 = (TextView)findViewById(R.id.TextViewMinTwentyFivePercentile);
		textView_2.setText(rentalYield.getPsfQuarter());
		
		TextView textView_3 = (TextView)findViewById(R.id.TextViewMinMedianPercentile);
		textView_3.setText(rentalYield.getPsfMedian());
		
		TextView textView_4 = (TextView)findViewById(R.id.TextViewMinSeventyFivePercentile);
		textView_4.setText(rentalYield.getPsf75());
	}
	/**
	 * Titles a section with its count and makes its container visible, e.g. a list of 12 entries
	 * gives "<string> (12)". A null or empty list leaves both views untouched.
	 */
	private void populateRentalInformation(List<?> list, int textViewId, int stringId, int linearLayoutId) throws Exception {
		if (list != null && list.size() > 0) {
			String title = getString(stringId) + " (" + list.size() + ")";
			TextView textView = (TextView) findViewById(textViewId);
			textView.setText(title);
			LinearLayout linearLayout = (LinearLayout) findViewById(linearLayoutId);
			linearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The action, id and street key are always sent; block and unit are added only for a unit that
	 * is not the last-sold entry.
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> requestParamMap = new HashMap<String, String>();
		requestParamMap.put("action", ACTION_LOAD_RENTAL_INFORMATION);
		requestParamMap.put(PARAM_ID, generateParamID());
		
		//For Project with Real Trans include either one of BLK No / Room Lvl
		if (unitPO != null && !unitPO.isLastSold()) {
			requestParamMap.put(PARAM_BLOCK, unitPO.getBlock());
			// When CommonUtil.isHDB accepts the subtype, the unit is sent as a floor range with
			// its size, e.g. floors 04 and 06 with size 90 give " Flr 04 to 06 (90 sqm)".
			// Otherwise it is sent as "#floor-unit", e.g. "#12-34", and only when a floor is set.
			if(CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())){
				requestParamMap.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr() + " to " + unitPO.getFloorTo()
						+ " (" + unitPO.getSize() + " sqm)");
			}else{
				if (unitPO.getFloor() != null) {
					requestParamMap.put(PARAM_UNIT, "#" + unitPO.getFloor() + "-" + unitPO.getUnit());
				}
			}
		}
		requestParamMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());
		return requestParamMap;
	}

	/**
	 * Picks the id. With no unit, the project id is used. With the last-sold entry, the unit's
	 * project ID is used. When CommonUtil.isLanded accepts the subtype and the unit has a street
	 * id, that id is used as a string. In every other case the project id is used.
	 */
	private String generateParamID() {
		if (unitPO == null) {
			return projectPO.getId();
		} else if (unitPO.isLastSold()) {
			return unitPO.getProjectID();
		} else {
			if (CommonUtil.isLanded(projectPO.getCdResearchSubtypeInt()) && unitPO.getCrunchResearchStreetId() != null) {
				return unitPO.getCrunchResearchStreetId().toString();
			} else {
				return projectPO.getId();
			}
		}
	}

	public void goToRealTimeTransactionsActivity(View view) {
		goToRentalTransactionsActivity(realTimeRentalHolder, true);
	}

	public void goToPublicTransactionsActivity(View view) {
		goToRentalTransactionsActivity(publicRentalHolder, false);
	}

	/**
	 * Passes the holder as a JSON string along with the project and display strings. The flag is
	 * sent as showRoomRental and also picks the title: true means the real-time list. Any
	 * exception from serialising or starting the activity goes to ExceptionHandler and does not
	 * leave the click handler.
	 */
	private void goToRentalTransactionsActivity(TransactionsHolder transHolder, boolean showRoomRental) {
		try {
			Intent intent = new Intent(this, RentalTransactionsActivity.class);
			String jsonStr = getJacksonObjMapper().writeValueAsString(transHolder);
			intent.putExtra("TransactionHolder", jsonStr);
			intent.putExtra("showRoomRental", showRoomRental);
			intent.putExtra("ProjectName", projecttitle);
			intent.putExtra("TransactionMainType", "Rental");
			intent.putExtra("ProjectPO", projectPO);
			// projectType is forwarded unchanged from this activity's own intent.
			intent.putExtra("projectType", getIntent().getStringExtra("projectType"));	
			if (showRoomRental) {
				intent.putExtra("title",
						getResources().getString(R.string.searchResultRentalInfo_realTimeRentalTransactions));
			} else {
				intent.putExtra("title",
						getResources().getString(R.string.searchResultRentalInfo_publicRentalTransactions));
			}
			startActivity(intent);
		} catch (Exception e) {
			ExceptionHandler eh = new ExceptionHandler(this, e);
			eh.run();
		}
	}
	
	@Override
	int getRootLayout() {
		return R.layout.search_result_rental_info;
	}
}
