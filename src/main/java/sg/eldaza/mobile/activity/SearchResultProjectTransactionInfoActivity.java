/*
 * Shows the sale-transaction report for one unit, using the UnitPO and ProjectPO taken from the
 * intent. setViews locates the section layouts and then starts getProjectInfo, which posts to
 * loadHomeReport.mobile3 on a background thread. handleResponse then parses the reply on the UI
 * thread into a SaleTransactionHolder. From that holder it fills the selected-unit details and the
 * comparable units and comparable projects sections. It keeps the parsed lists in fields that the
 * click handlers serialize to JSON for the next screens, so those handlers carry data only after a
 * response has been handled.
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

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SaleTransactionHolder;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class SearchResultProjectTransactionInfoActivity extends
		BaseActivity {
	private static String ACTION_LOAD_SALES_TRANSACTION = "loadHomeReportSaleTransactionRevised";
	private static final String PARAM_ID = "id";
	private static final String PARAM_BLOCK = "block";
	private static final String PARAM_UNIT = "unit";
	private static final String PARAM_STREET_KEY = "streetKey";
	private static final String RESPONSE_PARAM_SALES_TRANSACTION_DATA = "SaleTransactionData";

	private LinearLayout latestProjectTransactionLinearLayout;

	private LinearLayout comparableUnitsLinearLayout;
	private LinearLayout comparableProjectLinearLayout;

	/**
	 * Kept after the response is handled so goToComparableUnitActivity can serialize it for the
	 * next screen; it is null until then.
	 */
	private TransactionsHolder comparableUnitTransactionsHolder;
	private TransactionsHolder latestProjectsTransactionHolder;
	private List<ProjectPO> comparableProjectsTransactionHolder;

	private UnitPO unitPO;
	private ProjectPO projectPO;
	private TitleBar2 t2;
	/**
	 * Number of unit transactions from the last response. populateSelectedUnitTransaction reads it
	 * to show or hide the owners row.
	 */
	private int noOwnerCount = 0;
	/**
	 * JSON of those same transactions, passed on by goToNumOwner; it is null before a response
	 * arrives.
	 */
	private String noOwnerStr;
	private static final String PARAM_COMPARABLE_PROJECT = "comparableProject";


	@Override
	void getParametersFromIntent() {
		unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
		projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
	}

	@Override
	void setViews() {
		
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle(getString(R.string.title_residentialTransaction));
		
		comparableUnitsLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_latestComparableUnits);
		comparableProjectLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_comparableProject);
		latestProjectTransactionLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_latestProjectTransaction);

		// The request starts from setViews, so the layouts above must be found first, and unitPO
		// and projectPO must already be set by getParametersFromIntent.
		getProjectInfo();
	}

	void getProjectInfo() {

		showProgressDialog();
		// Posting runs off the UI thread. The inherited jsonResponse is read only inside the
		// runOnUiThread callback, and failures are reported through ExceptionHandler on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					// URL to be posted
					String targetURL = PackageUtil
							.getBaseUrl(SearchResultProjectTransactionInfoActivity.this)
							+ "/mobile/android/loadHomeReport.mobile3";
					// Parameters map to be posted
					Map<String, String> parametersMap = populateRequestParameterMap();

					// Post JSON data to target URL
					jsonResponse = JSONHTTPPoster
							.doPost(SearchResultProjectTransactionInfoActivity.this,
									targetURL, parametersMap);
					runOnUiThread(new Runnable() {
						public void run() {

							handleResponse();

							hideProgressDialog();
						}

					});

				} catch (Exception e) {
					runOnUiThread(new ExceptionHandler(
							SearchResultProjectTransactionInfoActivity.this, e));
				}

			}
		}).start();

	}

	private String generateParamID() {

		// For a unit that is not last sold, a landed project whose unit has a street id sends that
		// id (e.g. 1234 becomes "1234"), and any other project sends the project id. A last-sold
		// unit sends the unit's own project id.
		if (!unitPO.isLastSold()) {
			if (CommonUtil.isLanded(projectPO.getCdResearchSubtypeInt())
					&& unitPO.getCrunchResearchStreetId() != null) {
				return unitPO.getCrunchResearchStreetId().toString();
			} else {
				return projectPO.getId();
			}

		} else {
			return unitPO.getProjectID();
		}

	}

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", ACTION_LOAD_SALES_TRANSACTION);
		parametersMap.put(PARAM_ID, generateParamID());

		// Block and unit are sent only for a unit that is not last sold. For a last-sold unit,
		// only the id and streetKey are sent.
		if (!unitPO.isLastSold()) {
			parametersMap.put(PARAM_BLOCK, unitPO.getBlock());

			if (CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())) {

				// For HDB, floorFr 3, floorTo 5 and size 93 give " Flr 3 to 5 (93 sqm)", leading
				// space included.
				parametersMap.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr()
						+ " to " + unitPO.getFloorTo() + " ("
						+ unitPO.getSize() + " sqm)");
			} else {
				// For non-HDB units with a floor, floor "12" and unit "34" give "#12-34". With no
				// floor, no unit key is sent.
				if (unitPO.getFloor() != null) {
					parametersMap.put(PARAM_UNIT,
							"#" + unitPO.getFloor() + "-" + unitPO.getUnit());
				}
			}
		}

		parametersMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());

		return parametersMap;
	}

	private void handleResponse() {
		try {
			// Parsing proceeds only when checkResponse accepts the response for the
			// SaleTransactionData key; otherwise this method does nothing further.
			if (JSONHTTPPoster.checkResponse(this, jsonResponse,
					RESPONSE_PARAM_SALES_TRANSACTION_DATA, true)) {
				JSONObject jsonObjSaleTransaction = (JSONObject) jsonResponse
						.get("SaleTransactionData");
				SaleTransactionHolder saleTransactionHolder = getJacksonObjMapper()
						.readValue(jsonObjSaleTransaction.toString(),
								SaleTransactionHolder.class);

				if (saleTransactionHolder != null) {
					List<TransactionPO> tList = saleTransactionHolder
							.getUnitTransactions();
					// Both owner fields must be set before populateSelectedUnitTransaction, which
					// reads noOwnerCount. A null unit-transaction list throws, and the catch below
					// reports it.
					noOwnerCount = tList.size();
					noOwnerStr = getJacksonObjMapper().writeValueAsString(tList);
					System.out.println("noOwnerStr " + noOwnerStr);
					populateSelectedUnitTransaction(saleTransactionHolder
							.getLastSold());

					comparableUnitTransactionsHolder = saleTransactionHolder
							.getComparableTransactionPO();
					populateLatestComparableUnits(comparableUnitTransactionsHolder);

					comparableProjectsTransactionHolder = saleTransactionHolder
							.getComparableProjects();
					populateComparableProject();

				}
			}

		} catch (Exception e) {
			// This already runs on the UI thread, so the handler is run directly instead of
			// through runOnUiThread.
			new ExceptionHandler(this, e).run();
		}
	}

	/**
	 * Shows the comparable-units section with a count suffix, so 4 transactions give "<label>
	 * (4)". It hides the section for a null or empty list. A null holder throws, which
	 * handleResponse catches.
	 */
	private void populateLatestComparableUnits(TransactionsHolder transactions)
			throws Exception {
		if (transactions.getTransactionList() != null
				&& transactions.getTransactionList().size() > 0) {
			String label = getString(R.string.searchresultsalestransactionsinfo_comparableUnits)
					+ " ("
					+ transactions.getTransactionList().size()
					+ ")";
			((TextView) findViewById(R.id.textView_latestComparableUnits))
					.setText(label);
			comparableUnitsLinearLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			comparableUnitsLinearLayout.setVisibility(LinearLayout.GONE);
		}
	}

	public void goToComparableUnitActivity(View v) {

		goToComparableTransactionsActivity(comparableUnitTransactionsHolder);

	}

	public void goToLatestProjectTransactionActivity(View v) {

		goToComparableTransactionsActivity(latestProjectsTransactionHolder);

	}

	/**
	 * Passes the holder as a Jackson JSON string under "TransactionHolder", not as a Serializable
	 * extra. Serialization errors go to ExceptionHandler.
	 */
	private void goToComparableTransactionsActivity(
			TransactionsHolder transactionsHolder) {
		try {
			Intent intent = new Intent(this,
					ComparableSalesTransactionsActivity.class);
			intent.putExtra(
					"TransactionHolder",
					getJacksonObjMapper().writeValueAsString(
							transactionsHolder));
			startActivity(intent);
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	/**
	 * Applies the same show-with-count or hide rule as the comparable units to the project list
	 * held in comparableProjectsTransactionHolder.
	 */
	private void populateComparableProject() throws Exception {
		if (comparableProjectsTransactionHolder != null
				&& comparableProjectsTransactionHolder.size() > 0) {
			String label = getString(R.string.searchresultsalestransactionsinfo_comparableProjects)
					+ " ("
					+ comparableProjectsTransactionHolder.size()
					+ ")";
			((TextView) findViewById(R.id.textView_comparableProjects))
					.setText(label);
            comparableProjectLinearLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			comparableProjectLinearLayout.setVisibility(LinearLayout.GONE);
		}
	}
	
	public void goToComparableProjectActivity(View v) {
		try {
					
			Intent intent = new Intent(this, SearchTransactionsComparableProjectsActivity.class);
			// The project list travels as JSON under the "comparableProject" key.
			intent.putExtra(PARAM_COMPARABLE_PROJECT,
					getJacksonObjMapper().writeValueAsString(comparableProjectsTransactionHolder));
			startActivity(intent);
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	private void populateLatestProjectTransactions(
			TransactionsHolder transactions) throws Exception {
		if (transactions.getTransactionList() != null
				&& transactions.getTransactionList().size() > 0) {
			String label = getString(R.string.searchresultsalestransactionsinfo_latestProjectTransactions)
					+ " ("
					+ transactions.getTransactionList().size()
					+ ")";
			((TextView) findViewById(R.id.textView_lastestProjectTransactions))
					.setText(label);
            latestProjectTransactionLinearLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			latestProjectTransactionLinearLayout.setVisibility(LinearLayout.GONE);
		}
	}

	private void populateSelectedUnitTransaction(TransactionPO selectedUnit)
			throws Exception {
		
		// The PSF suffix is added only for non-HDB projects. Price "800000" with psf "950" shows
		// "800000 ($950)", while an HDB unit shows the price alone.
		String psfPriceStr = "";
		if ((!CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt()))) {
			psfPriceStr = " (" + "$" + selectedUnit.getPsf() + ")";
		} 
		
		((TextView) findViewById(R.id.textView_address))
				.setText(selectedUnit.getAddress());
		((TextView) findViewById(R.id.textView_price)).setText(selectedUnit
				.getPrice() + psfPriceStr);
		((TextView) findViewById(R.id.textView_size)).setText(selectedUnit
				.getSize());
		((TextView) findViewById(R.id.textView_contractDate))
				.setText(selectedUnit.getDateSold());
		 String tenure = selectedUnit.getTenure();
		 LinearLayout linearLayout_tenure = (LinearLayout )findViewById(R.id.linearLayout_landTenure);
		 TextView textView_tenure = (TextView )findViewById(R.id.textView_landTenure);
		 // An empty tenure hides the row and clears its text, so no earlier value remains.
		 if(StringUtil.isNullOrEmpty(tenure)){
			 linearLayout_tenure.setVisibility(LinearLayout.GONE);
		     textView_tenure.setText(null);
		 }else{
			 
			 linearLayout_tenure.setVisibility(LinearLayout.VISIBLE);
		     textView_tenure.setText(tenure);
		 }
			
		 TextView textView_numOwners = (TextView )findViewById(R.id.textView_numOwners);
		 // noOwnerCount must already hold the transaction count from handleResponse. A count of 3
		 // reads "3 (Based On Caveats Lodged)", and a count of zero hides the whole row.
		 if(noOwnerCount > 0){
		     textView_numOwners.setText(noOwnerCount+" (Based On Caveats Lodged)");
		 }else{
			 LinearLayout numOwnerLinearLayout = (LinearLayout )findViewById(R.id.linearlayout_numOwners);
			 numOwnerLinearLayout.setVisibility(LinearLayout.GONE);
			
		 }
		 
		 LinearLayout completedDateLayout = (LinearLayout) findViewById(R.id.layout_completedDate);
		 TextView completedDateText = (TextView) findViewById(R.id.textView_completedDate);
		 // Lease commencement and, below, postal code follow the same rule: each is shown when
		 // non-empty and hidden otherwise.
		 if(!StringUtil.isNullOrEmpty(selectedUnit.getLeaseCommence())){
			 completedDateText.setText(selectedUnit.getLeaseCommence());
			 completedDateLayout.setVisibility(LinearLayout.VISIBLE);
		 }else{
			 completedDateLayout.setVisibility(LinearLayout.GONE);
		 }
		 
		 TextView textView_postalCode = (TextView )findViewById(R.id.textView_postalCode);
		 LinearLayout postalCodeLayout = (LinearLayout)findViewById(R.id.layout_postal_code);
		 if(!StringUtil.isNullOrEmpty(selectedUnit.getPostalCode())){
			 textView_postalCode.setText(selectedUnit.getPostalCode());
			 postalCodeLayout.setVisibility(LinearLayout.VISIBLE);
		 }else{			 
			 postalCodeLayout.setVisibility(LinearLayout.GONE);
		 }
		 
	}

	@Override
	int getRootLayout() {
		return R.layout.search_result_sales_transaction_info;
	}
	/**
	 * Opens the owners screen with noOwnerStr, the JSON of the unit transactions saved by
	 * handleResponse.
	 */
	public void goToNumOwner(View view){
		try {
			Intent intent = new Intent(this,
					SearchTransactionsNumOwnerActivity.class);
			intent.putExtra("numOwners",
					noOwnerStr);
			startActivity(intent);
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}
}
