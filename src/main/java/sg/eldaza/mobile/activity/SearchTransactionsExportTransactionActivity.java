/*
 * Lets the user export a report for one unit of a project. setViews finds the spinner and the
 * client name box, then asks loadHomeReport.mobile3, with action loadExportOptions, which report
 * types are available and fills the spinner with their labels. generateReport sends action
 * exportTransactions with the same unit identifiers plus the client name and the code of the
 * chosen label, and shows the server's message. Both requests build their parameters through
 * populateRequestParameterMap, and convertSpinnerContent turns a label back into its code.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchTransactionsExportTransactionActivity extends BaseActivity {
	
	private Spinner reportTypeSpinner;
	private EditText clientNameEditText;
	
	private ProjectPO projectPO;
	private UnitPO unitPO;
	/**
	 * Kept so the anonymous response callback can give the activity to the ArrayAdapter as its
	 * context, since inside that callback this refers to the callback object.
	 */
	final Activity activity = this;

	/**
	 * These codes serve both as keys of the exportOptions reply and as the exportType values sent
	 * back, each paired with the matching label below.
	 */
	private String ITEM_KEY_SALE_TRANSACTION_LISTING = "SL";
	private String ITEM_KEY_SALE_TRANSACTION = "S";
	private String ITEM_KEY_RENTAL_TRNASACTION_LISTING = "RL";
	private String ITEM_KEY_RENTAL_TRANSACTION = "R";
	private String ITEM_KEY_ALL_REPORT = "A";
	
	private String ITEM_VALUE_SALE_TRANSACTION_LISTING = "Sale Transactions + Listings";
	private String ITEM_VALUE_SALE_TRANSACTION = "Sale Transactions";
	private String ITEM_VALUE_RENTAL_TRANSACTION_LISTING = "Rental Transactions + Listings";
	private String ITEM_VALUE_RENTAL_TRANSACTION = "Rental Transactions";
	private String ITEM_VALUE_ALL_REPORT = "Full Report";
	
	private static String ACTION_LOAD_EXPORT_OPTIONS = "loadExportOptions"; 
	private static String ACTION_EXPORT_TRANSACTIONS = "exportTransactions";
	
	private static final String PARAM_ID = "id";
	private static final String PARAM_BLOCK = "block";
	private static final String PARAM_STREET_KEY = "streetKey";
	private static final String PARAM_UNIT = "unit";
	public static final String PARAM_CLIENT_NAME = "clientName";
	public static final String PARAM_EXPORT_TYPE = "exportType";
	
	@Override
	void getParametersFromIntent() {
		projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
		unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
	}

	@Override
	int getRootLayout() {
		return R.layout.search_transactions_export_transaction;
	}

	@Override
	void setViews() {
		((TitleBar2) findViewById(R.id.titlebar2)).setTitle("Export");
		reportTypeSpinner = (Spinner) findViewById(R.id.spinner_reportType);
		clientNameEditText = (EditText) findViewById(R.id.editText_clientName);
		setUpExportOption();
		
	}

	
	// Drop Down List of Export Options
	private void setUpExportOption() {
		String getURL = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";
		new SimpleRequestResponseTask(this, getURL, populateRequestParameterMap(ACTION_LOAD_EXPORT_OPTIONS), "exportOptions", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonResponse) throws Exception {
				JSONObject generalInfoObj = (JSONObject) jsonResponse.get("exportOptions");
				List<String> list = new ArrayList<String>();
				// Each option has its own try, so a missing key or a non-string value drops only
				// that option; the full report counts when its value is "A", the others when it is
				// "YES", ignoring case in both.
				try {
					if (generalInfoObj.getString(ITEM_KEY_ALL_REPORT).equalsIgnoreCase("A")) {
						list.add(ITEM_VALUE_ALL_REPORT);
					}
				} catch (Exception e) {}
				try{
					if(generalInfoObj.getString(ITEM_KEY_SALE_TRANSACTION_LISTING).equalsIgnoreCase("YES")){
						list.add(ITEM_VALUE_SALE_TRANSACTION_LISTING);
					}
				}catch(Exception e){}
				try{
					if(generalInfoObj.getString(ITEM_KEY_SALE_TRANSACTION).equalsIgnoreCase("YES")){
						list.add(ITEM_VALUE_SALE_TRANSACTION);
					}
				}catch(Exception e){}
				try{
					if(generalInfoObj.getString(ITEM_KEY_RENTAL_TRNASACTION_LISTING).equalsIgnoreCase("YES")){
						list.add(ITEM_VALUE_RENTAL_TRANSACTION_LISTING);
					}
				}catch(Exception e){}
				try{
					if(generalInfoObj.getString(ITEM_KEY_RENTAL_TRANSACTION).equalsIgnoreCase("YES")){
						list.add(ITEM_VALUE_RENTAL_TRANSACTION);
					}
				}catch(Exception e){}
				// Labels appear in the order checked: full report, sale with listings, sale,
				// rental with listings, rental; if none qualify the spinner stays empty and
				// generateReport returns early.
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				reportTypeSpinner.setAdapter(dataAdapter);
			}
		}).execute();
		
	}
	/**
	 * Needs unitPO and projectPO non-null. When isLastSold() is false, a landed project with a
	 * street id on the unit gives that id and any other project gives the project's id; when it is
	 * true, the unit's getProjectID() is used.
	 */
	private String generateParamID() {
		
		if (!unitPO.isLastSold()) {
			// landed
			if (CommonUtil.isLanded(projectPO.getCdResearchSubtypeInt()) && unitPO.getCrunchResearchStreetId() != null) {
				return unitPO.getCrunchResearchStreetId().toString();
			} else {
				return projectPO.getId();
			}
		} else {
			return unitPO.getProjectID();
		}
	}
	
	private Map<String, String> populateRequestParameterMap(String action){
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put(PARAM_ID, generateParamID());
		if (!unitPO.isLastSold()) {
			params.put(PARAM_BLOCK, unitPO.getBlock());
			if (CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())) {
				// HDB units are described by floor range and size, so floors 4 to 6 and size 90
				// give " Flr 4 to 6 (90 sqm)"; other units use floor and unit, such as "#12-03",
				// and a null floor sends no unit.
				params.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr() + " to " + unitPO.getFloorTo() + " (" + unitPO.getSize() + " sqm)");
			} else if(unitPO.getFloor() != null){
				params.put(PARAM_UNIT, "#" + unitPO.getFloor() + "-" + unitPO.getUnit());
			}

		}
		params.put(PARAM_STREET_KEY, projectPO.getStreetKey());
		// Only the export request reads the form, because setUpExportOption runs while the spinner
		// is still empty and calling toString on a null selection would throw.
		if (!action.equals(ACTION_LOAD_EXPORT_OPTIONS)){
			params.put(PARAM_CLIENT_NAME, clientNameEditText.getText().toString()); //clientName;
			params.put(PARAM_EXPORT_TYPE, convertSpinnerContent(reportTypeSpinner.getSelectedItem().toString())); //export type
		}
		return params;
	}
	
	/**
	 * Returns null for any label that is not one of the five listed.
	 */
	public String convertSpinnerContent(String s){
		if(s.equals(ITEM_VALUE_ALL_REPORT)){
			return ITEM_KEY_ALL_REPORT;
		} else if (s.equals(ITEM_VALUE_RENTAL_TRANSACTION)){
			return ITEM_KEY_RENTAL_TRANSACTION;
		} else if (s.equals(ITEM_VALUE_RENTAL_TRANSACTION_LISTING)){
			return ITEM_KEY_RENTAL_TRNASACTION_LISTING;
		} else if (s.equals(ITEM_VALUE_SALE_TRANSACTION)){
			return ITEM_KEY_SALE_TRANSACTION;
		} else if (s.equals(ITEM_VALUE_SALE_TRANSACTION_LISTING)){
			return ITEM_KEY_SALE_TRANSACTION_LISTING;
		}
		return null;
	}
	
	public void generateReport(View view) {
		// Returns when nothing is selected, as happens when the options reply enabled no report,
		// because populateRequestParameterMap reads the selected item.
		if (reportTypeSpinner.getSelectedItem() == null) {
			return;
		}
		String getURL = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";

		new SimpleRequestResponseTask(this, getURL, populateRequestParameterMap(ACTION_EXPORT_TRANSACTIONS), "message", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jsonResponse) throws Exception {
				String message = jsonResponse.getString("message");
				// The server's message is passed to showAlertDialog with a null title.
				showAlertDialog(null, message);
			};
		}).setLoadingTitleMessage("Please Wait...", "Generating...").execute();
	}

		
}
