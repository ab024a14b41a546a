/*
 * Provides an abstract Android screen that lists a project's transactions in one sectioned list
 * and exports them to a CSV file. setViews wires the title bar, the list and a single
 * MultiSectionsAdapter, then calls the subclass's getData and reads the project name from the
 * intent. The populate methods turn transactionHolder's info pairs into an "Info" section and
 * split its transactions by type code into a sale section ("Details") and a rent section
 * ("Details2"). filterRentalTransactions clears and rebuilds those sections. The export dialog
 * leads to exportListingToCSV, which writes the holder's list to a timestamped file and tries to
 * open it in another app.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.List;
import java.util.Map;

import sg.com.evnefen.xvaluewidget.infra.StringUtil;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchResultByTransactionsRentalSectionTitleAdapter;
import sg.eldaza.mobile.adapter.SearchResultTransactionsDetailsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;

/**
 * Subclasses must implement getData, and the populate, filter and export methods read
 * transactionHolder, so it has to be set before any of them run.
 */
public abstract class TransactionListingBaseActivity extends BaseActivity {

	protected TitleBar2 t2;
	protected ListView listView;
	/**
	 * Every section is placed through this one adapter under the keys "Info", "Details" and
	 * "Details2".
	 */
	protected MultiSectionsAdapter adapter;
    /**
     * Reset from the "TransactionMainType" extra on each export; when it equals "Rental", every
     * exported row gets "Rental" as its transaction type.
     */
    protected String transactionTypeStr = "";
    protected Button buttonExport;
    protected TransactionsHolder transactionHolder;
    /**
     * Stays "" unless the intent carries a "ProjectName" extra; populateDisplay2 shows it as the
     * first "Project" row of the info section.
     */
    public String projectName = "";

    @Override
    void getParametersFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("ProjectName")) {
            projectName = getIntent().getExtras().getString("ProjectName");
        }
    }

    /**
     * Same lookup as getParametersFromIntent; setViews calls it after getData.
     */
    void getParameters() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("ProjectName")) {
            projectName = getIntent().getExtras().getString("ProjectName");
        }
    }

    @Override
    void setViews() {
        t2 = (TitleBar2) findViewById(R.id.titlebar2);
        t2.setTitle(getString(R.string.title_residentialTransaction));
        listView = (ListView) findViewById(R.id.listview_transactions);
        adapter = new MultiSectionsAdapter(this, 50);
        buttonExport = (Button) findViewById(R.id.exportButton);
        listView.setAdapter(adapter);
        listView.setClickable(false);
        // getData runs before getParameters, so anything in getData that reads projectName sees
        // the value held before this lookup.
        getData();
        getParameters();
    }

	protected void populateDisplay(boolean isExpandedFirstDetailSection, boolean showTitle) {
		// The info section is built before the transaction sections, so it comes ahead of them in
		// the list.
		populateTransactionInfo(transactionHolder.getTransactionInfo());
		populateTransactions(transactionHolder.getTransactionList(),
				isExpandedFirstDetailSection, showTitle);
	}
	protected void populateDisplay2(boolean isExpandedFirstDetailSection, boolean showTitle) {

        transactionHolder.getTransactionInfo();
        List<KeyValueMap> transactionInfo = transactionHolder.getTransactionInfo();
        KeyValueMap projectName = new KeyValueMap();
        projectName.setKey("Project");
        projectName.setValue(this.projectName);
        // Index 0 puts the Project row ahead of the holder's own info rows.
        transactionInfo.add(0, projectName);
        populateTransactionInfo2(transactionInfo);
        populateTransactions(transactionHolder.getTransactionList(),
                isExpandedFirstDetailSection, showTitle);
    }

	/**
	 * Each KeyValueMap becomes a row map, and SimpleAdapter binds "description" to the first
	 * TextView and "data" to the second by matching positions in from and to. A value that is not
	 * a String makes the cast throw ClassCastException.
	 */
	protected void populateTransactionInfo(List<KeyValueMap> transactionInfo) {
		String[] from = { "description", "data" };
		int[] to = { R.id.textview_description, R.id.textview_data };

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		for (KeyValueMap kvMap : transactionInfo) {

			Map<String, String> row = new HashMap<String, String>();
			row.put("description", kvMap.getKey());
			row.put("data", (String) kvMap.getValue());
			data.add(row);
		}
		SimpleAdapter infoAdapter = new SimpleAdapter(this, data,
				R.layout.search_result_by_transactions_project_info_row, from,
				to);

		adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(this,
						getString(R.string.searchResultListings_transactionInfo),R.layout.simple_section_title_light_blue), false, infoAdapter);

		adapter.notifyDataSetChanged();
	}
	/**
	 * Builds the same "Info" section as populateTransactionInfo, and also prints each key and
	 * value to standard output.
	 */
	protected void populateTransactionInfo2(List<KeyValueMap> transactionInfo) {
		String[] from = { "description", "data" };
		int[] to = { R.id.textview_description, R.id.textview_data };

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		for (KeyValueMap kvMap : transactionInfo) {

			Map<String, String> row = new HashMap<String, String>();
			row.put("description", kvMap.getKey());
			row.put("data", (String) kvMap.getValue());
			data.add(row);
			System.out.println("kvMap.getKey()"+kvMap.getKey());
			System.out.println("kvMap.getKey()"+kvMap.getValue());
		}
		SimpleAdapter infoAdapter = new SimpleAdapter(this, data,
				R.layout.search_result_by_transactions_project_info_row, from,
				to);

		adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(this,
				getString(R.string.searchResultListings_transactionInfo),R.layout.simple_section_title_light_blue), false, infoAdapter);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Type "S" goes to the sale list and "R" to the rent list; any other code, null or empty, is
	 * dropped. For example, types S, R, X and "" give one sale and one rent row. A section is
	 * placed only when its list is non-empty, and showRentalOnlyFlag is passed only to the rental
	 * title adapter.
	 */
	protected void populateTransactions(List<TransactionPO> transactions,
			boolean isExpandedFirstDetailSection, boolean showRentalOnlyFlag) {

		List<TransactionPO> saleTransactions = new ArrayList<TransactionPO>();
		List<TransactionPO> rentTransactions = new ArrayList<TransactionPO>();
		for (int i = 0; i < transactions.size(); i++) {
			TransactionPO transactionPO = transactions.get(i);

            if(!StringUtil.isNullOrEmpty(transactionPO.getType())) {
                if (transactionPO.getType().equals("S")) {
                    saleTransactions.add(transactionPO);
                } else if (transactionPO.getType().equals("R")) {
                    rentTransactions.add(transactionPO);
                }
            }
		}

		if (saleTransactions.size() > 0) {
			String title = getString(R.string.label_sale_transactions);
			adapter.updateOrAddSection(
					"Details",
					new SimpleSectionTitleAdapter(this, title + " ("
							+ saleTransactions.size() + ")",R.layout.simple_section_title_light_blue, "SALE"),
					false,
					new SearchResultTransactionsDetailsAdapter(this,
							saleTransactions, true));
		}

		if (rentTransactions.size() > 0) {
			String title = getString(R.string.label_rent_transactions);
			int rentalSize = rentTransactions.size();
			
			//if only one dummy item is present, set to 0 records
			if (rentTransactions.size() == 1
					&& transactions.get(0).isDummy()) {
				rentalSize = 0;
			}
			
			adapter.updateOrAddSection(
					"Details2",
					new SearchResultByTransactionsRentalSectionTitleAdapter(
							this, rentTransactions, title + " ("
									+ rentalSize + ")", showRentalOnlyFlag),
					false,
					new SearchResultTransactionsDetailsAdapter(this,
							rentTransactions, false));
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * The adapter is emptied first, so only the info and transaction sections rebuilt here remain.
	 * Both branches pass true as the flag to populateTransactions.
	 */
	public void filterRentalTransactions(
			List<TransactionPO> transactions, boolean showRentalOnlyFlag) {
		adapter.clear();

		populateTransactionInfo(transactionHolder.getTransactionInfo());

		//if show rental transaction only, don't filter
		if (showRentalOnlyFlag) {
			populateTransactions(transactions, false, true);
		} else {

			// Keeps transactions whose room rental indicator equals "Yes" ignoring case. For
			// example, "YES", "no" and null keep only the first.
			List<TransactionPO> filtered = new ArrayList<TransactionPO>();

			for (TransactionPO tx : transactions) {
				if ("Yes".equalsIgnoreCase(tx.getRoomRentalInd())) {
					filtered.add(tx);
				}
			}

			// A single dummy item stands in when nothing matches; populateTransactions turns it
			// into a count of zero.
			if (filtered.size() == 0) {
                TransactionPO tempTransactionPO = new TransactionPO();
                tempTransactionPO.setDummy(true);
				filtered.add(tempTransactionPO);
			}

			populateTransactions(filtered, false, true);
		}
	}
	/**
	 * Only the OK button starts the export; Cancel just dismisses the dialog.
	 */
	public void showExportOptionsDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.label_export_to_excel)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               exportListingToCSV();
            }
        }).setMessage(R.string.msg_export_transactions_to_excel);

        // Create the AlertDialog
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        dialog.show();
    }
    /**
     * An empty transaction list shows an error alert and writes no file.
     */
    public void exportListingToCSV() {
        String filename = "";

            List<TransactionPO> transactions = transactionHolder.getTransactionList();
            if (transactions.size() == 0) {
                AlertDialog alert = UIUtil.getAlertDialog(this,
						getString(R.string.error), getString(R.string.label_no_transactions_to_export));
				alert.show();
                return;
            } else {
                transactionTypeStr = getIntent().getStringExtra("TransactionMainType");
                SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmm");
                // The date pattern begins with its own underscore, so the name holds a double
                // underscore before the date. It only changes each minute, and FileWriter
                // truncates an existing file, so two exports in the same minute leave only the
                // later one.
                filename = "_Transactions_" + dateFormat.format(new Date()).toString() + ".csv";
                // The file goes in a subfolder of the app-specific external files directory.
                File file = new File(getApplicationContext().getExternalFilesDir("/agentconnect/"), filename);
                try {

                    CSVWriter writer = new CSVWriter(new FileWriter(file));
                    List<String[]> data = new ArrayList<String[]>();
                    // Each row array below has the same nine positions. The "Address" column holds
                    // the project name and the "Street" column holds the address.
                    data.add(new String[]{"No", "Address", "Street", "Property Type",
                            "Size", "Transacted Price", "PSF", "Contract Date", "Transaction Type"});

                    // The ProjectPO extra supplies the project name and property type for rows
                    // where the transaction's own values are null or empty.
                    ProjectPO projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
                    for (int i = 0; i < transactions.size(); i++) {
                        TransactionPO transactionPO = transactions.get(i);

                        // Row numbers start at 1.
                        String no = (i + 1) + "";
                        String projectName = StringUtil.isNullOrEmpty(transactionPO.getProjectName()) ? projectPO.getName() : transactionPO.getProjectName();
                        String address = transactionPO.getAddress();
                        String propertyType = StringUtil.isNullOrEmpty(transactionPO.getPropertyType()) ? projectPO.getProjectType() : transactionPO.getPropertyType();
                        String size = transactionPO.getSize();
                        String price = transactionPO.getPrice();
                        String psf = transactionPO.getPsf();
                        String dateSold = transactionPO.getDateSold();
                        String transactionType = transactionTypeStr.equals("Rental") ? "Rental" : transactionPO.getTypeOfSale();

                        // Commas would otherwise be stored as field separators, so commas in name
                        // and address become spaces and price commas are removed. For example,
                        // price "1,250,000" becomes "1250000", and psf "1,234 psf" becomes "1234 "
                        // with a trailing space.
                        data.add(new String[]{no, projectName.replace(",", " "), address.replace(",", " "), propertyType, size, price.replace(",", ""),
                                                    psf.replace("psf", "").replace(",", ""), dateSold, transactionType});
                    }

                    writer.writeAll(data);

                    // Closing flushes the writer, so the file is complete before a viewer opens
                    // it.
                    writer.close();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri fileURI;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							fileURI = FileProvider
									.getUriForFile(this, "sg.eldaza.mobile.fileProvider", file);
						}
						else {
							fileURI = Uri.fromFile(file);
						}
                        intent.setDataAndType(fileURI, "text/csv");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If no app handles text/csv, the same file is offered again as
                        // text/plain.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        	intent.setDataAndType(FileProvider
                                    .getUriForFile(this, "sg.eldaza.mobile.fileProvider", file), "text/plain");
						}
						else {
                        	intent.setDataAndType(Uri.fromFile(file), "text/plain");
						}
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            // No viewer for text/plain either; only the toast is shown.
                        }
                        // This toast appears whenever the CSV viewer was not found, even if a
                        // plain-text viewer then opened.
                        Toast.makeText(
                                this,
                                getString(R.string.label_sorry_couldnt_find_anythings_to_open), Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    // A write failure is only printed to the log; the user sees no message.
                    e.printStackTrace();
                }
            }


    }
    /**
     * Called from setViews after the adapter is attached to the list.
     */
    abstract void getData();

    @Override
    int getRootLayout() {
        return R.layout.search_result_by_transactions;
    }
}
