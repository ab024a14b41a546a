/*
 * Shows the comparable transactions behind one property valuation, and lets the user download the
 * valuation report as a PDF. getParametersFromIntent fills the fields, and setViews builds the
 * header from them, so it depends on those fields being set first. loadTransactionsAndDisplay then
 * asks the server for comparables. A non-empty list fills SimilarTransactionAdapter and the PSF
 * summary. An empty list falls back to the sale or rental latest-transactions request, picked by
 * isSale. latest30Transactions caches that fallback list, so the latest-transactions button can
 * reuse it instead of fetching again. The download path runs storage permission check,
 * generateReport, DownloadFile, showPdf and viewPdf in that order, and request code 512 ties the
 * permission and retry prompts together.
 */
package sg.eldaza.mobile.activity;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.Latest30TransactionsAdapter;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.domain.ValuationSimilarTransactionPo;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.listener.ReturnListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Screen for one valuation's similar transactions. Every request it sends is fire-and-forget
 * through SimpleRequestResponseTask, and the UI is updated only inside the response handlers.
 */
public class ValuationViewSimilarTransactions_2Activity extends BaseActivity {

    /**
     * Sent as requestId when generating the report, and as the id for the comparables lookup when
     * isSale is true.
     */
    private String valuationId;
    private String address;
    private String valuationPrice;
    private String size;
    /**
     * Street key shared by the latest-transactions requests (as id) and the report request (as
     * streetkey).
     */
    private String streetId;
    /**
     * External area in sqft, kept as text. It counts only when it parses as an integer above zero,
     * or, for the built-in PSF figure, when it is neither empty nor "0".
     */
    private String pesSize;
    private boolean isHdb;
    private String leaseCommence;
    /**
     * When false, the built-in adjusted PSF line and its info icon are always hidden, whatever the
     * areas are.
     */
    private boolean includePes;
    /**
     * Chooses sale versus rental for the comparables id, the latest-transactions endpoint, and the
     * columns each row shows.
     */
    private boolean isSale;
    /**
     * Stays null until a latest-transactions response brings a non-empty list. An empty response
     * leaves it null, so the next button tap requests again.
     */
    private List<TransactionPO> latest30Transactions;
    /**
     * Used as the comparables lookup id in rental mode instead of valuationId.
     */
    private String rentId;

    private ImageView btnDownload;
    /**
     * Read from the intent without a null check; generateReport and DownloadFile both read its
     * fields.
     */
    private XValuationRequestPo xValuationRequestPo;
    /**
     * Created only when calculateAveragePsf shows the info icon, and reused for every tap on that
     * icon.
     */
    private BuiltInPsfInfoDialog dialog;
    private ListView transactionListView;
    /**
     * Holds the last non-empty comparables list from loadTransactionsAndDisplay, replaced
     * wholesale on each such response.
     */
    private final List<ValuationSimilarTransactionPo> transactions = new ArrayList<>();

    @Override
    int getRootLayout() {
        return R.layout.activity_valuation_view_similar_transactions_2;
    }

    @Override
    void getParametersFromIntent() {
        Intent intent = getIntent();
        valuationId = intent.getStringExtra("valuationId");
        address = intent.getStringExtra("address");
        valuationPrice = intent.getStringExtra("valuationPrice");
        size = intent.getStringExtra("size");
        streetId = intent.getStringExtra("streetId");
        pesSize = intent.getStringExtra("pesSize");
        // Missing boolean extras default to false, so an intent without isSale is treated as
        // rental.
        includePes = intent.getBooleanExtra("includePes", false);
        isHdb = intent.getBooleanExtra("isHdb", false);
        leaseCommence = intent.getStringExtra("leaseCommence");
        isSale = intent.getBooleanExtra("isSale", false);
        rentId = intent.getStringExtra("rentId");

        // Expected to be Serializable under the key "xValueRequest". A missing extra leaves it
        // null.
        xValuationRequestPo= (XValuationRequestPo) intent.getSerializableExtra("xValueRequest");
    }

    @Override
    void setViews() {
        findViewById(R.id.backButton).setOnClickListener(new ReturnListener(this));
        transactionListView = findViewById(R.id.listView_transactions);
        btnDownload = findViewById(R.id.imgViewDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission the report is not started here. The grant comes back
                // through onRequestPermissionsResult, which starts generateReport for request code
                // 512.
                if (PermissionUtil.isPermissionGrantedForStorage(ValuationViewSimilarTransactions_2Activity.this)) {
                    generateReport();
                } else {
                    PermissionUtil.requestStoragePermission(ValuationViewSimilarTransactions_2Activity.this);
                }
            }
        });

        TextView addressTextView = findViewById(R.id.textView_address);
        StringBuilder address1 = new StringBuilder();
        address1.append(address);
        // Lease age is the current calendar year minus the commencement year, so a lease that
        // began 30 years before this year shows 30. leaseCommence must be numeric, as parseInt has
        // no fallback here.
        if (isHdb && !StringUtil.isNullOrEmpty(leaseCommence)) {
            int calculatedLease = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(leaseCommence);
            address1.append(" \n").append(getString(R.string.lease1stCapital)).append(": ").append(leaseCommence).append(" (").append(calculatedLease).append(" ").append(getString(R.string.yrs)).append(")");
        }
        addressTextView.setText(address1.toString());

        TextView valuationPriceTextView = findViewById(R.id.textView_valuationPrice);
        // "$,###" rounds to whole dollars with grouping, so a valuationPrice of "1234567.6"
        // displays as $1,234,568.
        String valuation = getString(R.string.xValue) + getString(R.string.colon) + " " + new DecimalFormat("$,###").format(Double.parseDouble(valuationPrice));
        valuationPriceTextView.setText(valuation);

        ImageView valuationCalculationInfoImageView = findViewById(R.id.imageView_valuationCalculationInfo);
        valuationCalculationInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = UIUtil.getAlertDialogBuilder(ValuationViewSimilarTransactions_2Activity.this);
                builder.setTitle(R.string.xValueTm);
                builder.setMessage(R.string.x_value_new_disclaimer);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        });

        TextView sizeTextView = findViewById(R.id.textView_size);
        StringBuilder size1 = new StringBuilder();
        size1.append(getString(R.string.size)).append(": ").append(size).append(" ").append(getString(R.string.sqft));
        // The external area is appended in brackets only for an integer above zero. "0" and
        // non-numeric text leave just the main size.
        if (!StringUtil.isNullOrEmpty(pesSize) && StringUtil.isInteger(pesSize) && Integer.parseInt(pesSize) > 0) {
            size1.append(" (").append(getString(R.string.externalArea)).append(": ").append(pesSize).append(" ").append(getString(R.string.sqft)).append(")");
        }
        sizeTextView.setText(size1.toString());

        // Starts the comparables request. Its handler may fill latest30Transactions through the
        // fallback path before the user ever taps the button below.
        loadTransactionsAndDisplay();
        View button = findViewById(R.id.button_latest30Transactions);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cached list opens the table directly. Otherwise the fetch is called with true,
                // so its handler navigates as soon as a non-empty list arrives.
                if (latest30Transactions != null) {
                    goToLatest30Transactions();
                } else {
                    if (isSale) {
                        getSaleLatest30Transactions(true);
                    } else {
                        getRentalLatest30Transactions(true);
                    }
                }
            }
        });
    }

    /**
     * Requests the street's recent sale transactions. The flag chooses whether a non-empty result
     * opens the full table or replaces the adapter of this screen's list. An empty or missing list
     * shows the no-result dialog instead.
     */
    private void getSaleLatest30Transactions(final Boolean showLatest30Transactions) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", streetId);
        params.put("action", "loadHomeReportSaleTransactionRevised");

        String url = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";

        new SimpleRequestResponseTask(this, url, params, "SaleTransactionData", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json != null) {
                    Type responseType = new TypeToken<TransactionsHolder>() {
                    }.getType();
                    // getString returns the nested recentTransactionPO value as text, whether it
                    // is stored as an object or a string, and Gson then parses that text into a
                    // TransactionsHolder.
                    TransactionsHolder transactions = new Gson().fromJson(
                            json.getJSONObject("SaleTransactionData").getString("recentTransactionPO"), responseType);
                    if (transactions != null && transactions.getTransactionList() != null && transactions.getTransactionList().size() != 0) {
                        latest30Transactions = transactions.getTransactionList();
                        if (showLatest30Transactions) {
                            goToLatest30Transactions();
                        } else {
                            // The true argument marks the adapter as sale data. The rental variant
                            // passes false.
                            Latest30TransactionsAdapter adapter = new Latest30TransactionsAdapter(getApplicationContext(), latest30Transactions, true, isHdb);
                            transactionListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        UIUtil.showNoResultAlertDialog(ValuationViewSimilarTransactions_2Activity.this);
                    }
                }
            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Mirror of getSaleLatest30Transactions for rentals. It sends the rental action and reads
     * rentalTransactionPO under RentalTransactionData.
     */
    private void getRentalLatest30Transactions(final Boolean isLatestTransactionsShowed) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", streetId);
        params.put("action", "loadHomeReportRentalInformationRevised");

        String url = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";

        new SimpleRequestResponseTask(this, url, params, "RentalTransactionData", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json != null) {
                    Type responseType = new TypeToken<TransactionsHolder>() {
                    }.getType();
                    TransactionsHolder transactions = new Gson().fromJson(json.getJSONObject("RentalTransactionData").getString("rentalTransactionPO"), responseType);

                    if (transactions != null && transactions.getTransactionList() != null && transactions.getTransactionList().size() != 0) {
                        latest30Transactions = transactions.getTransactionList();
                        if (isLatestTransactionsShowed) {
                            goToLatest30Transactions();
                        } else {
                            Latest30TransactionsAdapter adapter = new Latest30TransactionsAdapter(ValuationViewSimilarTransactions_2Activity.this, latest30Transactions, false, isHdb);
                            transactionListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        UIUtil.showNoResultAlertDialog(ValuationViewSimilarTransactions_2Activity.this);
                    }
                }
            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Asks the server to build the report and return its link under "url". Only a non-empty, valid
     * URL leads to a download. Any other response ends silently with no message.
     */
    private void generateReport(){
        final Map<String, String> params = new HashMap<String, String>();
        params.put("action", "generateXValuePropertyReport");
        params.put("requestId", valuationId);
        params.put("id", xValuationRequestPo.projectId);
        params.put("streetkey", streetId);
        // A missing or "0" srxValuationPrice requests the full report (showFullReport true). Any
        // other value sends false.
        if (StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationPrice) || "0".equalsIgnoreCase(xValuationRequestPo.srxValuationPrice)) {
            params.put("showFullReport", "true");
        } else {
            params.put("showFullReport", "false");
        }
        String url = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";
        new SimpleRequestResponseTask(this, url, params, "url", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("url")) {
                    String url1 = json.getString("url");
                    if (!StringUtil.isNullOrEmpty(url1) && URLUtil.isValidUrl(url1)) {
                        DownloadFile(url1);
                    }
                }
            }
        }).execute();
    }

    /**
     * Downloads the report into app-specific external storage, then opens it or shows an error.
     * fileName and downloaded carry the outcome from inTask to afterTask.
     */
    public void DownloadFile(final String fileURL) {
        new SimpleTask(this){
            private String fileName;
            private boolean downloaded;

            @Override
            protected void inTask() throws Exception {
                // Every existing file in the report folder is deleted first, so only the newest
                // download remains there.
                final File downloadDirectory = getApplicationContext().getExternalFilesDir("/pdf/agentconnect");
                if (downloadDirectory.isDirectory()) {
                    String[] children = downloadDirectory.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(downloadDirectory, children[i]).delete();
                    }
                }
                //Create directory if not exist
                File directory = getApplicationContext().getExternalFilesDir("/pdf/agentconnect");
                if (!directory.exists())
                    directory.mkdirs();

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String currentDate = sdf.format(Calendar.getInstance().getTime());

                // A project named "Alpha" gives "Alpha_X-Value_report_" followed by the day, short
                // month name and four-digit year, then ".pdf". A null projectName becomes the text
                // "null".
                fileName = "" + xValuationRequestPo.projectName + "_" + "X-Value_report_" + currentDate + ".pdf";

                File file = new File(directory, fileName);
                // A failed createNewFile is only logged, because the FileOutputStream below
                // creates the file again if it can.
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    URL u = new URL(fileURL);
                    HttpURLConnection c = (HttpURLConnection) u.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();
                    int responseCode = c.getResponseCode();
                    // The body is written only on HTTP 200. On any other code, or an exception,
                    // the created file stays empty, and afterTask does not open it.
                    if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = c.getInputStream();
                        // Copies the body in 1024-byte chunks until read returns -1 at end of
                        // stream.
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                        fileOutput.close();
                        // Set only after the whole body has been copied, so any exception during
                        // the copy leaves it false.
                        downloaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void afterTask() throws Exception {
                // afterTask opens the file only when the download finished; every other outcome
                // shows the retry alert.
                if (downloaded) {
                    showPdf(fileName);
                } else {
                    UIUtil.getAlertDialog(ValuationViewSimilarTransactions_2Activity.this, "Agent Connect",
                            "Report could not be downloaded. Please try again").show();
                }
            }
        }.execute();
    }

    /**
     * Rebuilds the path from the same external folder DownloadFile writes to, so pdfFileName must
     * be a name inside that folder.
     */
    public void showPdf(String pdfFileName) {
        // Show PDF
        File file = new File(getApplicationContext().getExternalFilesDir("/pdf/agentconnect/"), pdfFileName);
        Uri uriPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriPath = FileProvider.getUriForFile(this, "sg.eldaza.mobile.fileProvider", file);
        } else {
            uriPath = Uri.fromFile(file);
        }
        viewPdf(uriPath);
    }

    public void viewPdf(Uri uriPath) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the receiving viewer read the content URI. Without it, the viewer cannot open
            // the file on N and above.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uriPath, "application/pdf");
        // With no app able to view PDFs, the user is offered a PDF reader's store page. If no
        // store app handles that link, a help dialog is shown.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No PDF viewer found
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(R.string.error_no_application_found);
            builder.setMessage(R.string.msg_download_one_from_android_market);
            builder.setPositiveButton(R.string.msg_yes_please,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri
                                    .parse("market://details?id=com.adobe.reader"));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                UIUtil.showHelpDialog(ValuationViewSimilarTransactions_2Activity.this,
                                        getString(R.string.app_name), getString(R.string.error_no_application_found));
                            }
                        }
                    });
            builder.setNegativeButton(R.string.msg_no_thanks, null);
            builder.create().show();
        }
    }

    /**
     * Sends the cached list as a JSON string extra, with the isHdb and isSale flags, to the full
     * latest-transactions table.
     */
    private void goToLatest30Transactions() {
        Intent intent = new Intent(this, Latest30TransactionsTable2Activity.class);
        intent.putExtra("transactions", new Gson().toJson(latest30Transactions));
        intent.putExtra("isHdb", isHdb);
        intent.putExtra("isSale", isSale);
        startActivity(intent);
    }

    /**
     * Fetches the valuation's comparables with valuationId in sale mode or rentId in rental mode.
     * A non-empty list fills the comparables view. An empty list hides the PSF section and loads
     * the latest transactions into the same ListView.
     */
    private void loadTransactionsAndDisplay() {
        Map<String, String> params = new HashMap<String, String>();
        if (isSale) {
            params.put("id", valuationId);
        } else {
            params.put("id", rentId);
        }
        String url = PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getValuationDetail";
        new SimpleRequestResponseTask(this, url, params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json != null) {
                    if(json.has("data")){
                        List<ValuationSimilarTransactionPo> transactions = new ArrayList<>();
                        // json.getString gives "null" when data is JSON null, and Gson parses that
                        // to null. In that case comparables are not read, and the empty list leads
                        // to the fallback branch.
                        if (new Gson().fromJson(json.getString("data"), new TypeToken<Object>() {}.getType()) != null) {
                            transactions = new Gson().fromJson(
                                    json.getJSONObject("data").getString("comparables"), new TypeToken<List<ValuationSimilarTransactionPo>>() {}.getType());
                        }

                        TextView subTitle = findViewById(R.id.tv_sub_title);
                        if (transactions != null && transactions.size() != 0) {
                            subTitle.setText(getString(R.string.label_comparable));
                            findViewById(R.id.button_latest30Transactions).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_psf).setVisibility(View.VISIBLE);
                            findViewById(R.id.textView_avarageComparable).setVisibility(View.VISIBLE);

                            String srxMember = UserDao.getIsSrxMember(ValuationViewSimilarTransactions_2Activity.this);
                            // With fewer than 5 comparables, a user whose member flag is not "Yes"
                            // (in any case) gets an alert. For example, 3 comparables and a null
                            // flag show the dialog.
                            if (transactions.size() < 5) {
                                if (StringUtil.isNullOrEmpty(srxMember) || !srxMember.equalsIgnoreCase("Yes")) {
                                    // Show not srx member alert message
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ValuationViewSimilarTransactions_2Activity.this);
                                    builder.setMessage(R.string.valuationViewSimilarTransactions_notSrxMemberMessage);
                                    builder.setNeutralButton(R.string.ok, null);
                                    builder.create().show();
                                }
                            }

                            ValuationViewSimilarTransactions_2Activity.this.transactions.clear();
                            ValuationViewSimilarTransactions_2Activity.this.transactions.addAll(transactions);
                            // Receives the raw response so it can read pesAssumption under data.
                            calculateAveragePsf(json);

                            // Must run before the adapter is built, because getView displays
                            // getStandardAdjustments for each row.
                            for (ValuationSimilarTransactionPo transaction : transactions) {
                                transaction.setStandardAdjustments();
                            }

                            if (!StringUtil.isNullOrEmpty(srxMember) && srxMember.equalsIgnoreCase("Yes")) {
                                findViewById(R.id.textView_nonSrxMemberMessage).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.textView_nonSrxMemberMessage).setVisibility(View.VISIBLE);
                            }

                            // The adapter is given the local list just parsed; the transactions
                            // field holds the same elements.
                            SimilarTransactionAdapter adapter = new SimilarTransactionAdapter(ValuationViewSimilarTransactions_2Activity.this, transactions);
                            transactionListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        } else {
                            findViewById(R.id.button_latest30Transactions).setVisibility(View.GONE);
                            findViewById(R.id.layout_psf).setVisibility(View.GONE);
                            // INVISIBLE, unlike the GONE calls above, keeps the average line's
                            // space in the layout.
                            findViewById(R.id.textView_avarageComparable).setVisibility(View.INVISIBLE);

                            if (!isSale) {
                                subTitle.setText(getString(R.string.label_latest_30_transactions));
                                // False keeps the result on this screen, since the user has not
                                // asked to open the full table.
                                getRentalLatest30Transactions(false);
                            } else {
                                subTitle.setText(getString(R.string.label_latest_30_transactions));
                                getSaleLatest30Transactions(false);
                            }
                        }
                    }
                }
            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Shows valuation / size as the average comparable PSF, and sets up the built-in adjusted PSF
     * line and its info dialog. For example, 1,000,000 / 1,100 formats as $909.09, and 1,200,000 /
     * 1,000 as $1,200, because ".##" drops trailing zeros.
     */
    private void calculateAveragePsf(JSONObject json) {
        TextView averageComparablePsfTextView = findViewById(R.id.textView_avarageComparable);
        String averageComparablePsf = new DecimalFormat("$,###.##").format(Double.parseDouble(valuationPrice) / Double.parseDouble(size));
        averageComparablePsfTextView.setText(getString(R.string.valuationViewSimilarTransactions_averageComparablePsf) + getString(R.string.colon) + " " + averageComparablePsf);

        TextView builtInAdjustedPsfTextView = findViewById(R.id.textView_builtInPsf);
        ViewGroup psfLayout = findViewById(R.id.layout_psf);
        String builtInPsf = "";
        if (includePes && !StringUtil.isNullOrEmpty(valuationPrice) && !"0".equalsIgnoreCase(valuationPrice)
                && !StringUtil.isNullOrEmpty(pesSize) && !"0".equalsIgnoreCase(pesSize)) {
            // The external area counts at the pesAssumption share (0.33 without one), as the info
            // dialog's calculation shows: psf * (size - external) + (share * psf) * external = price.
            String pesShare = json.optJSONObject("data").optString("pesAssumption");
            // Example: price 1,000,000, size 1,200, external 300, no pesAssumption. The
            // denominator is 1200 - (1 - 0.33) * 300 = 1200 - 201 = 999, and 1,000,000 / 999 is
            // shown as $1,001.
            builtInPsf = new DecimalFormat("$,###.##").format(Double.parseDouble(valuationPrice) / (Double.parseDouble(size)
                    - (1 - Double.parseDouble(StringUtil.isNullOrEmpty(pesShare) ? "0.33" : pesShare)) * Double.parseDouble(pesSize)));
            builtInAdjustedPsfTextView.setVisibility(View.VISIBLE);
            psfLayout.setVisibility(View.VISIBLE);
            builtInAdjustedPsfTextView.setText(getString(R.string.valuationViewSimilarTransactions_builtInAdjustedPsf) + getString(R.string.colon) + " " + builtInPsf);
        } else {
            builtInAdjustedPsfTextView.setVisibility(View.GONE);
            psfLayout.setVisibility(View.GONE);
            // Clearing the text as well keeps a stale figure from showing if the view is made
            // visible again later.
            builtInAdjustedPsfTextView.setText(null);
        }

        ImageView builtInPsfInfoImageView = findViewById(R.id.imageView_builtInPsfInfo);
        // This test is stricter than the one above, as it also needs size and an integer pesSize
        // above zero. Whenever the icon shows, builtInPsf has therefore already been computed.
        if (includePes && !StringUtil.isNullOrEmpty(valuationPrice) && !"0".equalsIgnoreCase(valuationPrice)
                && !StringUtil.isNullOrEmpty(size) && !"0".equalsIgnoreCase(size)
                && !StringUtil.isNullOrEmpty(pesSize) && StringUtil.isInteger(pesSize) && Integer.parseInt(pesSize) > 0) {
            builtInPsfInfoImageView.setVisibility(View.VISIBLE);

            // Left null when data or pesAssumption is absent. The dialog then shows 0.33 as the
            // share.
            String pesAssumption = null;
            try {
                pesAssumption = json.getJSONObject("data").getString("pesAssumption");
            } catch (Exception e) {
                // Allow this to fail silently
            }

            // Arguments in order: the average PSF, the built-up area, the external area, the
            // whole-dollar valuation, the built-in PSF, and the share.
            dialog = new BuiltInPsfInfoDialog(this,
                    averageComparablePsf, size + " " + getString(R.string.sqft), pesSize + " " + getString(R.string.sqft), new DecimalFormat("$,###").format(Double.parseDouble(valuationPrice)),
                    builtInPsf, pesAssumption);
            builtInPsfInfoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.show();
                }
            });
        } else {
            builtInPsfInfoImageView.setVisibility(View.GONE);
            // Removing the listener means a hidden icon keeps no handler bound to an earlier
            // dialog.
            builtInPsfInfoImageView.setOnClickListener(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 512 is the code also passed to showPermissionSettingYesNO. On any return with it,
        // whatever the result code, the user is asked to generate again rather than the report
        // starting automatically.
        if(requestCode==512) {
            UIUtil.getAlertDialog(ValuationViewSimilarTransactions_2Activity.this, "Agent Connect",
                    "Please try to generate again").show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 512) {
            // A grant starts the report straight away. A denial explains why storage is needed and
            // offers the settings prompt under the same code 512.
            if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {
                generateReport();
            } else {
                PermissionUtil.showPermissionSettingYesNO(this,"Without Storage Permission, report cannot be generated.Do you want to allow storage permission?",512);
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Renders one comparable per row. It keeps the list it was given and reads the outer
     * activity's isSale and isHdb flags for the lease or sale-type column.
     */
    private class SimilarTransactionAdapter extends BaseAdapter {

        Context myContext;
        List<ValuationSimilarTransactionPo> similarTransactions;

        public SimilarTransactionAdapter(Context context, List<ValuationSimilarTransactionPo> transactions) {
            myContext = context;
            similarTransactions = transactions;
        }

        @Override
        public int getCount() {
            return (similarTransactions == null ? 0 : similarTransactions.size());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Every optional text is blanked first so a branch that sets
            // nothing does not leave the previous row's value behind.
            if (convertView == null)
                convertView = View.inflate(myContext, R.layout.valuation_similar_transaction_layout, null);

            TextView srxTagtextView = convertView.findViewById(R.id.textViewSrxLogo);
            TextView addressTextView = convertView.findViewById(R.id.textViewAddress);
            TextView priceTextView = convertView.findViewById(R.id.textViewPrice);
            TextView sizeTextView = convertView.findViewById(R.id.textViewSize);

            TextView psfTextView = convertView.findViewById(R.id.textViewAdjustPsf);
            TextView saleTypeTextView = convertView.findViewById(R.id.textViewLeaseTerm);
            TextView timeInDateTextView = convertView.findViewById(R.id.textViewDate);
            TextView adjustMentsTextView = convertView.findViewById(R.id.textViewAdJustMents);

            priceTextView.setText("");
            sizeTextView.setText("");
            psfTextView.setText("");
            saleTypeTextView.setText("");
            timeInDateTextView.setText("");
            adjustMentsTextView.setText("");

            ValuationSimilarTransactionPo similarTransactionPo = similarTransactions.get(position);

            addressTextView.setText(similarTransactionPo.getAddress());

            // The tag appears for any non-empty source other than "PUBLIC" (case-insensitive). A
            // null or empty source counts as public.
            if (!StringUtil.isNullOrEmpty(similarTransactionPo.getSource()) && !similarTransactionPo.getSource().equalsIgnoreCase("PUBLIC")) {
                srxTagtextView.setText("srx");
                srxTagtextView.setVisibility(View.VISIBLE);
            } else {
                srxTagtextView.setText("");
                srxTagtextView.setVisibility(View.GONE);
            }

            // "$###,###" rounds to whole dollars. A price of 850000 with psf 1020.4 shows
            // "$850,000($1,020 psf)". A zero or missing psf leaves only the price.
            if (!StringUtil.isNullOrEmpty(similarTransactionPo.getPrice()) && !similarTransactionPo.getPrice().equals("0")) {
                String price1 = new DecimalFormat("$###,###").format(Double.parseDouble(similarTransactionPo.getPrice()));
                String psf = similarTransactionPo.getPsf();
                if (!StringUtil.isNullOrEmpty(psf) && !psf.equalsIgnoreCase("0")) {
                    psf = new DecimalFormat("$###,###").format(Double.parseDouble(psf));
                    price1 = price1 + "(" + psf + " psf)";
                }
                priceTextView.setText(price1);
            }

            String size = similarTransactionPo.getSize();
            if (!StringUtil.isNullOrEmpty(size) && !size.equalsIgnoreCase("0")) {
                if (StringUtil.isNullOrEmpty(size)) {
                    sizeTextView.setText("N.A.");
                } else {
                    StringBuilder text = new StringBuilder();
                    // The size is shown as whole sqft followed by the sqm value from
                    // StringUtil.sqftToSqm, with no grouping on either number.
                    text = text.append(new DecimalFormat("###").format(Double.parseDouble(size))).append(" ").append(getString(R.string.sqft)).append(new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(size)))).append(" ").append(getString(R.string.sqm));
                    sizeTextView.setText(text.toString());
                }
            }

            String psf = similarTransactionPo.getValuerPsf();
            if (!StringUtil.isNullOrEmpty(psf) && !psf.equalsIgnoreCase("0")) {
                double psfValue = Double.parseDouble(psf);
                // Up to two decimals, so a valuer PSF of 1234.5 shows "$1,234.5(Adj PSF)".
                DecimalFormat formatter = new DecimalFormat("$###,###.##");
                String finalText = formatter.format(psfValue) + "(Adj PSF)";
                psfTextView.setText(finalText);
            }

            // Sale HDB rows show the lease year and its age. Other sale rows show the type of
            // sale. Rental HDB rows add the lease label. Rental non-HDB rows leave the column
            // blank.
            if (isSale) {
                if (isHdb) {
                    String leaseCommence = similarTransactionPo.getLeaseCommence();
                    if (!StringUtil.isNullOrEmpty(leaseCommence) && !leaseCommence.equalsIgnoreCase("0")) {
                        int calculatedLease = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(leaseCommence);
                        leaseCommence = leaseCommence + " (" + calculatedLease + " " + getString(R.string.yrs) + ")";
                        saleTypeTextView.setText(leaseCommence);
                    }
                } else {
                    String typeofSale = similarTransactionPo.getTypeOfSale();
                    saleTypeTextView.setText(typeofSale);
                }
            } else {
                if (isHdb) {
                    String leaseYear = similarTransactionPo.getLeaseCommence();
                    if (!StringUtil.isNullOrEmpty(leaseYear) && !leaseYear.equalsIgnoreCase("0")) {
                        int calculatedLease = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(leaseYear);
                        leaseYear = getString(R.string.lease1stCapital) + " " + leaseYear + " (";
                        leaseYear = leaseYear + calculatedLease + " " + getString(R.string.yrs) + ")";
                        saleTypeTextView.setText(leaseYear);
                    }
                }
            }

            String timeInDate = similarTransactionPo.getTimeInDate();
            if (!StringUtil.isNullOrEmpty(timeInDate)) {
                // timeInDate is read as epoch milliseconds, the unit Date(long) takes, and
                // formatted day/month/year. Non-numeric text makes parseLong throw.
                String transactionDate = DateUtil.convert(new Date(Long.parseLong(timeInDate)), "dd/MM/yyyy");
                if (!StringUtil.isNullOrEmpty(transactionDate)) {
                    timeInDateTextView.setText(transactionDate);
                }
            }

            if (!StringUtil.isNullOrEmpty(similarTransactionPo.getStandardAdjustments())) {
                // Standard adjustments are HTML, rendered through Html.fromHtml after
                // setStandardAdjustments has filled them.
                adjustMentsTextView.setText(Html.fromHtml(similarTransactionPo.getStandardAdjustments()));
            }
            return convertView;
        }

        /**
         * Returns red for a parsable negative number, and black for zero, positive or unparsable
         * text.
         */
        public Integer getColor(Context context, String string) {
            Integer colorString;
            try {
                Double number = Double.valueOf(Double.parseDouble(string));
                if (number < 0) {         //for negative number
                    colorString = context.getResources().getColor(R.color.red);
                } else //for positive numbers
                {
                    colorString = null;
                }
            } catch (Exception e) //incase of unexpected data
            {
                colorString = null;
            }
            if (colorString == null) {
                colorString = context.getResources().getColor(R.color.black);
            }
            return colorString;
        }
    }

    /**
     * Builds the built-in PSF explanation dialog once, with all three text views filled at
     * construction, so later shows reuse the same content.
     */
    private class BuiltInPsfInfoDialog {
        private Context context;
        private Dialog dialog;

        public BuiltInPsfInfoDialog(Context context,
                                    String builtPsf, String builtArea, String pesArea, String totalValue, String adjustedPsf, String pesPsfContribution) {
            this.context = context;
            View dialogView = View.inflate(context, R.layout.built_in_psf_info_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.valuationViewSimilarTransactions_builtInAdjustedPsf);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.ok, null);
            dialog = builder.create();

            TextView buildInPsfCalculationFormulaTextView = dialogView.findViewById(R.id.textView_buildInPsfCalculationFormula);
            // Falls back to a 0.33 share when pesPsfContribution is empty or null, the same
            // default calculateAveragePsf uses.
            buildInPsfCalculationFormulaTextView.setText(context.getString(R.string.valuationViewSimilarTransactions_builtInPsfCalculation, StringUtil.isNullOrEmpty(pesPsfContribution) ? "0.33" : pesPsfContribution));

            TextView buildInPsfCalculation1TextView = dialogView.findViewById(R.id.textView_buildInPsfCalculation1);
            // Example: with "$833.33", "1200 sqft", "300 sqft" and no share, this reads "$833.33 *
            // (1200 sqft - 300 sqft) + (0.33 * $833.33) * 300 sqft".
            String formula1 = builtPsf + " * (" + builtArea + " - " + pesArea
                    + ") + (" + (StringUtil.isNullOrEmpty(pesPsfContribution) ? "0.33" : pesPsfContribution) + " * " + builtPsf + ") * " + pesArea;
            buildInPsfCalculation1TextView.setText(formula1);

            TextView buildInPsfCalculation2TextView = dialogView.findViewById(R.id.textView_buildInPsfCalculation2);
            String formula2 = totalValue + " (" + context.getString(R.string.valuationViewSimilarTransactions_builtInPsf)
                    + ": " + adjustedPsf + ")";
            buildInPsfCalculation2TextView.setText(formula2);
        }

        /**
         * Guarded so repeated taps on the info icon do not show the same dialog twice.
         */
        private void show() {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        /**
         * Dismisses only an open dialog, so calling it on a closed one does nothing.
         */
        private void close() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
