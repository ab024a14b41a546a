/*
 * Shows residential transaction search results in one sectioned list with three tabs: projects
 * grouped under section titles, sale transactions and rental transactions. setViews wires the
 * tabs, builds the shared MultiSectionsAdapter and calls the abstract loadProject.
 * handleProjectResult and handleTransactionsResponse take loaded data and rebuild the adapter's
 * sections. A price range is picked in DoublePickerActivity and comes back through
 * onActivityResult, which stores the chosen keys in price and priceMax and calls loadTransaction
 * again. The last parsed TransactionsHolder and transactionTypeStr feed exportListingToCSV, which
 * writes the transactions to a CSV file and asks another app to open it.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchResultTransactionsDetailsAdapter;
import sg.eldaza.mobile.adapter.SearchTransactionsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;

public abstract class SearchTransactionsResultProjectsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	/**
	 * Tab ids compared against CURRENT_VIEW. These fields and CURRENT_VIEW are static and not
	 * final, so the selected tab is shared by every instance and subclass and outlives a single
	 * activity; it starts on the project tab.
	 */
	protected static int CURRENT_VIEW_PROJECT_LISTINGS = 1;
	protected static int CURRENT_VIEW_SALES_TRANSACTIONS = 2;
	protected static int CURRENT_VIEW_RENT_TRANSACTIONS = 3;
	protected static int CURRENT_VIEW = CURRENT_VIEW_PROJECT_LISTINGS;
	/**
	 * Request code that onActivityResult matches to recognise the price picker's result.
	 */
	private static final int REQUEST_CODE_SELECT_PRICE_RANGE = 5;
	
	protected ListView listView;
	protected TitleBar2 t2;
	protected TextView viewByProjectsTV;
	protected TextView viewSalesTransactionsTV;
	protected TextView viewRentalTransactionsTV;
	protected MultiSectionsAdapter adapter;
	
	/**
	 * Section title mapped to the projects listed under it; handleProjectResult makes one section
	 * per key.
	 */
	protected Map<String,List<ProjectPO>> transactionsMap;
	/**
	 * Last parsed transaction response. It is replaced on every handleTransactionsResponse call
	 * and read by exportListingToCSV.
	 */
	protected TransactionsHolder transactionsHolder;

	/**
	 * Must be true by the time setViews runs for the three tab views to be made visible there.
	 */
	protected boolean showViewOption = false;
	
	protected static final String RESPONSE_PARAM_TRANSACTION_SUMMARY_PO= "transactionSummaryPO";
	private boolean firstLoad = true;
	/**
	 * Label passed to the Info section title. It is reset to "Any to Any" when either transaction
	 * tab is clicked and rebuilt from the picker labels in onActivityResult.
	 */
	private String priceFilter = "Any to Any";
	
	/**
	 * Picker keys for the minimum and maximum price. The sale tab resets them to "Any", the rental
	 * tab to empty strings, and onActivityResult sets them to the chosen keys.
	 */
	protected String price = "Any";
	protected String priceMax = "Any";
	private Button buttonExport;
	/**
	 * Set by populateTransactions to "Sale" or "Rental". When it is "Rental", exportListingToCSV
	 * writes "Rental" as every row's type; otherwise each item's own sale type is written.
	 */
	private String transactionTypeStr ="";

	@Override
	void getParametersFromIntent() {
		
	}
	
	@Override
	int getRootLayout() {
		return R.layout.search_transactions_result_by_project;
	}

	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle(this.getString(R.string.title_residentialTransaction));
		viewByProjectsTV = (TextView) findViewById(R.id.textview_view_by_project);
		viewSalesTransactionsTV = (TextView) findViewById(R.id.textview_view_sales_transactions);
		viewRentalTransactionsTV = (TextView) findViewById(R.id.textview_view_rental_transactions);
		buttonExport = (Button) findViewById(R.id.exportButton);
		// listeners
		viewByProjectsTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CURRENT_VIEW = CURRENT_VIEW_PROJECT_LISTINGS;
				viewByProjectsTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
				viewByProjectsTV.setTextColor(getResources().getColor(R.color.white));
				
				viewSalesTransactionsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewSalesTransactionsTV.setTextColor(getResources().getColor(R.color.textBlue));
				viewRentalTransactionsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewRentalTransactionsTV.setTextColor(getResources().getColor(R.color.textBlue));
				System.out.println("viewByProjectsTV");
				loadProject();
			}
		});
		viewSalesTransactionsTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CURRENT_VIEW = CURRENT_VIEW_SALES_TRANSACTIONS;
				viewByProjectsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewByProjectsTV.setTextColor(getResources().getColor(R.color.textBlue));

				viewSalesTransactionsTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
				viewSalesTransactionsTV.setTextColor(getResources().getColor(R.color.white));
				viewRentalTransactionsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewRentalTransactionsTV.setTextColor(getResources().getColor(R.color.textBlue));
				// Sales start from an unfiltered range whose keys are "Any".
				priceFilter = "Any to Any";
				price = "Any";
				priceMax = "Any";
				loadTransaction(true);
			}
		});
		viewRentalTransactionsTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CURRENT_VIEW = CURRENT_VIEW_RENT_TRANSACTIONS;
				viewByProjectsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewByProjectsTV.setTextColor(getResources().getColor(R.color.textBlue));

				viewSalesTransactionsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewSalesTransactionsTV.setTextColor(getResources().getColor(R.color.textBlue));
				viewRentalTransactionsTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
				viewRentalTransactionsTV.setTextColor(getResources().getColor(R.color.white));
				// Rentals also start unfiltered, but with empty keys instead of "Any".
				priceFilter = "Any to Any";
				price = "";
				priceMax = "";
				loadTransaction(false);
			}
		});
		// Insertion-ordered map, so project sections appear in the order their keys were put in.
		transactionsMap = new LinkedHashMap<String, List<ProjectPO>>();
    	listView = (ListView) findViewById(R.id.listView_result);
    	adapter = new MultiSectionsAdapter(this,
				50);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(this);
    	
    	if(showViewOption){
    		viewByProjectsTV.setVisibility(View.VISIBLE);
        	viewSalesTransactionsTV.setVisibility(View.VISIBLE);
        	viewRentalTransactionsTV.setVisibility(View.VISIBLE);
    	}
    	System.out.println("setViewFinal");
    	// The first content is always the project list, whatever tab value CURRENT_VIEW still
    	// holds from before.
    	loadProject();
	}
	
	protected void setProjectsNumberText(String str){
		TextView tv = (TextView) findViewById(R.id.textView_projectsNumber);
		tv.setText(str);
	}
	
	/**
	 * Rebuilds the list from transactionsMap: clears all sections, then adds one titled section
	 * per key whose project adapter is told whether the data is for sale. It also hides the export
	 * button, which populateTransactions may have shown. A null or empty map only hides the list
	 * and leaves the adapter's old sections in place. Any exception while building goes to
	 * ExceptionHandler.
	 */
	protected void handleProjectResult(boolean sale){
		if (transactionsMap != null && transactionsMap.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			try {
				buttonExport.setVisibility(View.GONE);
				adapter.clear();
				for(String key: transactionsMap.keySet()){
					adapter.updateOrAddSection(
							key,
							new SimpleSectionTitleAdapter(SearchTransactionsResultProjectsActivity.this,
									key, R.layout.simple_section_title_light_blue),
							false,
							new SearchTransactionsResultProjectAdapter(SearchTransactionsResultProjectsActivity.this,
									transactionsMap.get(key),sale));
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				new ExceptionHandler(SearchTransactionsResultProjectsActivity.this, e).run();
			}
		} else {
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Adds the Info section as a two-column list: each KeyValueMap key becomes the description
	 * column and its value the data column. Every value must be a String or the cast throws
	 * ClassCastException. The section title receives the sale flag and the current priceFilter
	 * label.
	 */
	protected void populateTransactionInfo(List<KeyValueMap> l, Boolean sale ){
		String[] from = { "description", "data" };
		int[] to = { R.id.textview_description, R.id.textview_data };
		List<HashMap<String,String>> transactionInfoList = new ArrayList<HashMap<String,String>>();
		for(KeyValueMap item: l){
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("description", item.getKey());
			dataMap.put("data", (String) item.getValue());
			transactionInfoList.add(dataMap);
		}
		SimpleAdapter adapter = new SimpleAdapter(
				SearchTransactionsResultProjectsActivity.this, transactionInfoList,
				R.layout.search_result_by_transactions_project_info_row,
				from, to);
		this.adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(
				SearchTransactionsResultProjectsActivity.this,
				getString(R.string.searchResultListings_transactionInfo),
				R.layout.transaction_info_title , sale, priceFilter), false, adapter);
		this.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds the Details section with one row per transaction, titled with the type and count. For
	 * example, twelve rental rows give "Rent Transactions(12)". It also records transactionTypeStr
	 * for export.
	 */
	protected void populateTransactions(List<TransactionPO> l, boolean sale ){
		String transactionStr = null;
		if(sale){
			transactionTypeStr = "Sale";
			transactionStr = "Sale Transactions";		
		}else{
			transactionTypeStr = "Rental";
			transactionStr = "Rent Transactions";
		}
		// The export button is shown only when the launching intent carries projectType "2". It is
		// never hidden here, so it stays visible until handleProjectResult hides it.
		if(getIntent().hasExtra("projectType") && getIntent().getStringExtra("projectType").equals("2")){
			buttonExport.setVisibility(View.VISIBLE);
		}
		
		
		SearchResultTransactionsDetailsAdapter transactionAdapter = new SearchResultTransactionsDetailsAdapter(
				SearchTransactionsResultProjectsActivity.this,
				 l,
				sale);
		this.adapter.updateOrAddSection("Details", new SimpleSectionTitleAdapter(
				SearchTransactionsResultProjectsActivity.this,
				transactionStr+"("+l.size()+")",
				R.layout.simple_section_title_light_blue,"SALE" ), false, transactionAdapter);
		
		
		this.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Maps the transactionSummaryPO object into transactionsHolder with Jackson before any check,
	 * so an empty result still replaces the holder used by export. With at least one transaction
	 * it fills Info, then Details. With a null or empty list it hides the list and shows the
	 * no-result dialog. A missing field or a mapping failure throws to the caller.
	 */
	protected void handleTransactionsResponse(JSONObject response, boolean sale) throws Exception {
		JSONObject obj = (JSONObject) response.get(RESPONSE_PARAM_TRANSACTION_SUMMARY_PO);
		this.transactionsHolder = getJacksonObjMapper().readValue(obj.toString(), TransactionsHolder.class);
		
		if (transactionsHolder.getTransactionList() != null && transactionsHolder.getTransactionList().size() != 0) {
			listView.setVisibility(View.VISIBLE);
			populateTransactionInfo(transactionsHolder.getTransactionInfo(), sale);
			populateTransactions(transactionsHolder.getTransactionList(), sale);
		} else {
			listView.setVisibility(View.GONE);
			UIUtil.getAlertDialog(SearchTransactionsResultProjectsActivity.this,
					getString(R.string.error),
					getString(R.string.noResult)).show();
		}
	}
	
	/**
	 * Called by setViews and by the project tab to fill the project view.
	 */
	abstract void loadProject();
	
	/**
	 * Does nothing in this class. The sale tab, the rental tab and onActivityResult call it with
	 * true for sales and false for rentals.
	 */
	void loadTransaction(boolean sale) {
		
	}
    
    /**
     * Opens the price picker with the sale or rental price arrays. The same key and value arrays
     * go to both pickers, so the minimum and maximum are chosen from one list. The result arrives
     * in onActivityResult under REQUEST_CODE_SELECT_PRICE_RANGE.
     */
    public void selectAskingPriceRange(Boolean sale) {
		
		String[] valueSale = null;
		String[] keySale = null;
		if(sale){
			valueSale = getResources().getStringArray(R.array.askingPriceValue);
			keySale = getResources().getStringArray(R.array.askingPriceKey);
		}else{
			valueSale = getResources().getStringArray(R.array.askingPriceRentValue);
			keySale = getResources().getStringArray(R.array.askingPriceRentKey);
		}
		goToDoublePickerActivity(keySale, keySale,
				valueSale, valueSale, getResources()
						.getString(R.string.askingPrice),
				REQUEST_CODE_SELECT_PRICE_RANGE);
	}
    
    private void goToDoublePickerActivity(String[] key1, String[] key2,
			String[] value1, String[] value2, String title, int requestCode) {
		Intent intent = new Intent(this, DoublePickerActivity.class);
		intent.putExtra("picker1Key", key1);
		intent.putExtra("picker2Key", key2);
		intent.putExtra("picker1Value", value1);
		intent.putExtra("picker2Value", value2);
		intent.putExtra("title", title);
		startActivityForResult(intent, requestCode);
	}
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or unrelated results are ignored. value1 and value2 are the picked labels and
		// must be present, since equals is called on them; key1 and key2 become price and
		// priceMax.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_SELECT_PRICE_RANGE) {
				String p1 = data.getStringExtra("value1");
				String p2 = data.getStringExtra("value2");
				String p1Key = data.getStringExtra("key1");
				String p2Key = data.getStringExtra("key2");
				// Both branches store the chosen keys and reload the rental list on the rental tab
				// and the sale list otherwise. They differ only in the filter label.
				if (p1.equals("Any") && p2.equals("Any")) {
					priceFilter = "Any to Any";
					adapter.notifyDataSetChanged();
					price = p1Key;
					priceMax = p2Key;
					adapter.clear();
					adapter.notifyDataSetChanged();
					// The sale list is reloaded unless the rental tab is current, so a range
					// picked while on the project tab loads sales.
					loadTransaction(CURRENT_VIEW != CURRENT_VIEW_RENT_TRANSACTIONS);
					
				} else {
					// Labels A and B give the filter label "A to B".
					priceFilter = p1 + " to " + p2;
					adapter.notifyDataSetChanged();
					price = p1Key;
					priceMax = p2Key;
					adapter.clear();
					adapter.notifyDataSetChanged();
					loadTransaction(CURRENT_VIEW != CURRENT_VIEW_RENT_TRANSACTIONS);
				}
			} 
		}
	}
	
	/**
	 * Asks for confirmation before exporting. Only the OK button runs exportListingToCSV; Cancel
	 * just dismisses the dialog.
	 */
	public void showExportOptionsDialog(View v){

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setTitle(R.string.label_export_to_excel).setNegativeButton(R.string.cancel, new Dialog.OnClickListener(){
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  dialog.dismiss();
			  }
			  
		  }).setPositiveButton(R.string.ok, new Dialog.OnClickListener(){

			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  exportListingToCSV();			  
			  }
			  
		  }).setMessage(R.string.msg_export_transactions_to_excel);
		AlertDialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		dialog.show();
		
		
		
	}
	
	/**
	 * Requires handleTransactionsResponse to have set transactionsHolder with a non-null list. An
	 * empty list shows an error and writes nothing. Otherwise it writes a header row and one row
	 * per transaction into the app's external files directory, then tries to open the file.
	 */
	public void exportListingToCSV() {
		List<TransactionPO> transactionList=transactionsHolder.getTransactionList();

		if(transactionList.size()==0){
			UIUtil.getAlertDialog(SearchTransactionsResultProjectsActivity.this,
					getString(R.string.error),
					getString(R.string.label_no_transactions_to_export)).show();
			return;
		}
		
		// The pattern begins with an underscore, so names look like
		// _Transactions__yyyyMMdd_HHmm.csv. The stamp has minute precision, and FileWriter
		// overwrites, so two exports in the same minute share one file.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("_yyyyMMdd_HHmm");
		
		String fileName  = "_Transactions_" + simpleDateFormat.format(new Date()) + ".csv";
		File file = new File(this.getApplicationContext().getExternalFilesDir("/agentconnect/"), fileName);
		
		try {			
			CSVWriter writer;
			writer = new CSVWriter(new FileWriter(file));
			
			List<String[]> data = new ArrayList<String[]>();
			data.add(new String[]{"No","Address","Street","Property Type","Size","Transacted Price","PSF","Contract Date","Transaction Type"});
			for(int i=0;i<transactionList.size();i++){
				TransactionPO item = transactionList.get(i);
				// Row numbers start at 1, while i starts at 0.
				String no = ""+(i+1);
				String name = item.getProjectName();
				String address = item.getAddress();
				String propertyType = item.getPropertyType();
				String size = item.getSize();
				String price = item.getPrice();
				String psf = item.getPsf();
				String dateSold = item.getDateSold();
				
				String transactionType= "";
				if(transactionTypeStr.equals("Rental")){
					transactionType = "Rental";
				}else{
					transactionType = item.getTypeOfSale();
				}
				
				// Name, address, price and PSF must not be null. Commas in the name, address and
				// price become spaces. PSF loses the text "psf" and its commas, so "1,234 psf"
				// becomes "1234 " with the trailing space kept.
				data.add(new String[]{no,name.replace(",", " "),address.replace(",", " "),propertyType,size,
						price.replace(",", " "),psf.replace("psf", "").replace(",", ""),dateSold,transactionType});
			}
			
			writer.writeAll(data);
			writer.close();
			
			try{
				Intent target = new Intent(Intent.ACTION_VIEW);
				Uri fileUri;
				// From Android N a file: URI cannot be handed to another app, so the file is
				// shared through the FileProvider authority with a read grant. Older versions use
				// the plain file URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		        	target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        	 fileUri = FileProvider.getUriForFile(this, "sg.eldaza.mobile.fileProvider",file);
		        } else
		        	fileUri = Uri.fromFile(file);
				target.setDataAndType(fileUri, "text/csv");
				startActivity(target);
			}catch(ActivityNotFoundException e){
				// No app handles text/csv, so the same file is offered as text/plain. On this path
				// the toast is shown whether or not that second viewer opens.
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		                Uri fileURI = FileProvider.getUriForFile(this, "sg.eldaza.mobile.fileProvider", file);
		                intent.setDataAndType(fileURI, "text/plain");
		        }else
		                intent.setDataAndType(Uri.fromFile(file), "text/plain");
		        try {
		            startActivity(intent);
		        } catch (ActivityNotFoundException e2) {
		            // No viewer for text/plain either; only the toast is shown.
		        }
		        Toast.makeText(this, getString(R.string.label_sorry_couldnt_find_anythings_to_open), Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
