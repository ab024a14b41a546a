/*
 * Shows one property's comparable transactions for a valuation in a horizontally scrollable table,
 * with a header of address, value, size and psf and a footer of averages. getParametersFromIntent
 * fills the fields from the intent; setViews then builds the header and buttons and ends by
 * calling loadTransactionsAndDisplay. That method fetches the comparables, puts them in the shared
 * transactions list that backs the table, adds the columns and sets a foot view that works out the
 * average and built-in psf and rewrites the header psf. Each column pairs a formatter with an
 * optional colour rule. The latest-30 button loads sale or rental transactions, keeps the first
 * non-empty list and opens Latest30TransactionsTableActivity with it as JSON.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TableView;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.domain.ValuationSimilarTransactionPo;
import sg.eldaza.mobile.listener.ReturnListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * the activity class for the Valuation view similar transactions Page
 * main functions are to display the similar transactions of this property in a table
 *
 */
public class ValuationViewSimilarTransactionsActivity extends BaseActivity {

    /** transaction detail list which is dealt with */
    private final List<ValuationSimilarTransactionPo>    transactions    = new ArrayList<ValuationSimilarTransactionPo>();

    /** other page info parameter */
    private String                                       valuationId;
    /**
     * Id sent to the valuation request when isSale is false; valuationId is sent when it is true.
     */
    private String                                       rentId;
    private String                                       address;
    /**
     * Kept as text and parsed with Double.parseDouble for the header and built-in psf, so the
     * caller must pass a number; "0" or empty turns the built-in psf off.
     */
    private String                                       valuationPrice;
    private String                                       size;
    private String                                       streetId;
    private String                                       pesSize;
    /**
     * Together with a positive pesSize, this decides whether the footer shows a built-in adjusted
     * psf and whether the header psf uses it.
     */
    private boolean                                      includePes;
    /**
     * Stays null until a latest-30 request returns a non-empty list, then acts as a cache so later
     * taps open the next page without a request.
     */
    private List<TransactionPO>                          latest30Transactions;

    /**
     * Adds the lease year to the address and picks the lease column instead of the type-of-sale
     * column.
     */
    private boolean                                      isHdb;
    private String                                       leaseCommence;

    private TableView                                    tableViewTransactions;
    private TextView                                     textViewPsf;
    private ImageView                                    imageViewPsfInfo;

    /**
     * Chooses the request id, the latest-30 endpoint action and JSON key, the price formatter and
     * part of the column set.
     */
    private boolean                                      isSale;

    /** the message views which tells users of the possible scroll of the table */
    private View                                         viewLeftMessageContainer;
    private View                                         viewRightMessageContainer;

    /**
     * Rebuilt each time the foot view is bound while the built-in info applies; both info icons
     * show whichever instance is current.
     */
    private BuiltInPsfInfoDialog dialog;

    @Override
    protected int getRootLayout() {
        // Layout that holds the top container, the table and the two scroll hint containers looked
        // up in setViews.
        return R.layout.valuation_view_similar_transactions;
    }

    @Override
    protected void getParametersFromIntent() {
        // Each missing string extra comes back null; the three booleans default to false.
        valuationId = getIntent().getStringExtra("valuationId");
        address = getIntent().getStringExtra("address");
        valuationPrice = getIntent().getStringExtra("valuationPrice");
        size = getIntent().getStringExtra("size");
        streetId = getIntent().getStringExtra("streetId");
        pesSize = getIntent().getStringExtra("pesSize");
        includePes = getIntent().getBooleanExtra("includePes", false);
        isHdb = getIntent().getBooleanExtra("isHdb", false);
        leaseCommence = getIntent().getStringExtra("leaseCommence");
        isSale = getIntent().getBooleanExtra("isSale", false);
        rentId = getIntent().getStringExtra("rentId");
    }

    @Override
    protected void setViews() {
        // ReturnListener gets this activity, so the close button leaves the page through it.
        findViewById(R.id.button_close).setOnClickListener(new ReturnListener(this));
        imageViewPsfInfo = (ImageView) findViewById(R.id.imageView_psfInfo);

        // 设置左右提示框
        viewLeftMessageContainer = findViewById(R.id.linearLayout_leftContainer);
        viewRightMessageContainer = findViewById(R.id.linearLayout_rightContainer);
        // Clicking a hint scrolls the table to that edge; the listener set further down then
        // updates which hints show.
        viewLeftMessageContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tableViewTransactions.scrollToLeft();
            }
        });
        viewRightMessageContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tableViewTransactions.scrollToRight();
            }
        });

        TextView textViewAddress = (TextView) findViewById(R.id.textView_address);
        String addressText = address;
        // For an HDB flat with a lease year, the age is the current calendar year minus that year,
        // so a lease that began 20 years ago adds the lease label, the year and "(20" plus the
        // years unit string.
        if (isHdb && !StringUtil.isNullOrEmpty(leaseCommence)) {
            addressText += " " + getString(R.string.lease1stCapital) + ": " + leaseCommence + " (" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(leaseCommence)) + " " + getString(R.string.yrs) + ")";
        }
        textViewAddress.setText(addressText);
        // 设置估价
        TextView textViewValuationPrice = (TextView) findViewById(R.id.textView_valuationPrice);
        // The "$,###" pattern rounds to whole dollars with grouping, so "1234567.8" is shown as
        // "$1,234,568".
        textViewValuationPrice.setText(getString(R.string.xValue) + getString(R.string.colon) + " " + new DecimalFormat("$,###").format(Double.parseDouble(valuationPrice)));

        ImageView imageViewValuationCalculationInfo = (ImageView) findViewById(R.id.imageView_valuationCalculationInfo);
        imageViewValuationCalculationInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows a fixed disclaimer with only an OK button; nothing on the page changes.
                UIUtil.getAlertDialogBuilder(ValuationViewSimilarTransactionsActivity.this).setTitle(R.string.xValueTm).setMessage(R.string.x_value_new_disclaimer)
                        .setPositiveButton(R.string.ok, null).create().show();
            }
        });

        // 设置面积
        TextView textViewSize = (TextView) findViewById(R.id.textView_size);
        // The external area part is added only when pesSize is an integer above zero: size "1000"
        // and pesSize "100" give the size label, 1000 and the sqft unit, then the external area
        // label with 100 sqft in brackets.
        textViewSize.setText((getString(R.string.size) + ": " + size + " " + getString(R.string.sqft)) + (!StringUtil.isNullOrEmpty(pesSize) && StringUtil.isInteger(pesSize) && Integer.parseInt(pesSize) > 0 ? " (" + getString(R.string.externalArea) + ": " + pesSize + " " + getString(R.string.sqft) + ")" : ""));

        // 设置psf
        textViewPsf = (TextView) findViewById(R.id.textView_psf);
        // Label only for now; the foot view writes the average or built-in psf here once the data
        // has loaded.
        textViewPsf.setText(getString(R.string.psf) + ":");

        // 设置tableview
        tableViewTransactions = (TableView) findViewById(R.id.tableView_transactions);
        // 设置水平滚动监听
        tableViewTransactions.setHorizontalScrollAnimation(new TableView.OnHorizontalScrollChangedAnimationLisener() {

            @Override
            public void onHorizontalScrollChangedAnimation(int l, int oldl, int t, int oldt) {
                // l is the new horizontal scroll offset; at zero or less the table is at its left
                // edge, so only the right hint stays visible.
                if (l <= 0) {
                    // 表格在最左面
                    viewLeftMessageContainer.setVisibility(View.INVISIBLE);
                    viewRightMessageContainer.setVisibility(View.VISIBLE);
                } else {
                    // The table is in the middle while the offset plus the visible width is still
                    // short of the full width: with a visible width of 400 and an actual width of
                    // 1000, l = 300 gives 700 (both hints), while l = 600 reaches 1000 and counts
                    // as the right edge.
                    if ((l + tableViewTransactions.getVisibleWidth()) < tableViewTransactions.getActualWidth()) {
                        // 表格在中间
                        viewLeftMessageContainer.setVisibility(View.VISIBLE);
                        viewRightMessageContainer.setVisibility(View.VISIBLE);
                    } else {
                        // 表格在最右面
                        viewLeftMessageContainer.setVisibility(View.VISIBLE);
                        viewRightMessageContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // 查看latest30Transactions
        findViewById(R.id.button_latest30Transactions).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A cached list skips the network and opens the page at once.
                if (latest30Transactions != null) {
                    goToLatest30Transactions();
                } else {
                    // Sale and rental differ only in the action parameter and the JSON key read
                    // back; both send streetId as the id.
                    if (isSale) {
                        // 调用http loadHomeReport.mobile3 URL获取latest30TransactionPos信息
                        Map<String, String> urlParameters = new HashMap<String, String>();
                        urlParameters.put("id", streetId);
                        urlParameters.put("action", "loadHomeReportSaleTransactionRevised");

                        // The same key "SaleTransactionData" is handed to the task and read again
                        // from the response below.
                        new SimpleRequestResponseTask(ValuationViewSimilarTransactionsActivity.this, PackageUtil.getBaseUrl(ValuationViewSimilarTransactionsActivity.this)
                                + "/mobile/android/loadHomeReport.mobile3", urlParameters, "SaleTransactionData", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                Type type = new TypeToken<TransactionsHolder>() {
                                }.getType();
                                // The holder sits inside the response as a JSON string under
                                // recentTransactionPO, so it is read with getString and parsed
                                // again by Gson.
                                TransactionsHolder latest30TransactionsHolder = new Gson().fromJson(json.getJSONObject("SaleTransactionData").getString("recentTransactionPO"), type);

                                // A null holder, a null list or an empty list shows the no-result
                                // alert and leaves the cache null, so the next tap asks again.
                                if (latest30TransactionsHolder == null || latest30TransactionsHolder.getTransactionList() == null || latest30TransactionsHolder.getTransactionList().size() == 0) {
                                    UIUtil.showNoResultAlertDialog(ValuationViewSimilarTransactionsActivity.this);
                                } else {
                                    // Only the first list is kept: if two taps start two requests
                                    // before either returns, the later response does not replace
                                    // the cache.
                                    if (latest30Transactions == null) {
                                        latest30Transactions = latest30TransactionsHolder.getTransactionList();
                                    }
                                    goToLatest30Transactions();
                                }

                            }
                        }).setCloseWhenError(false).execute();
                    } else {
                        // 调用http loadHomeReport.mobile3 URL获取rentalTransactionPO信息
                        Map<String, String> urlParameters = new HashMap<String, String>();
                        // Rental data comes from the same loadHomeReport endpoint with the rental
                        // action and is read from RentalTransactionData.rentalTransactionPO.
                        urlParameters.put("id", streetId);
                        urlParameters.put("action", "loadHomeReportRentalInformationRevised");

                        new SimpleRequestResponseTask(ValuationViewSimilarTransactionsActivity.this, PackageUtil.getBaseUrl(ValuationViewSimilarTransactionsActivity.this)
                                + "/mobile/android/loadHomeReport.mobile3", urlParameters, "RentalTransactionData", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                Type type = new TypeToken<TransactionsHolder>() {
                                }.getType();
                                // Parsed the same way as the sale branch, so the next page gets
                                // the same TransactionsHolder list shape for sale and rental.
                                TransactionsHolder latest30TransactionsHolder = new Gson().fromJson(json.getJSONObject("RentalTransactionData").getString("rentalTransactionPO"), type);

                                if (latest30TransactionsHolder == null || latest30TransactionsHolder.getTransactionList() == null || latest30TransactionsHolder.getTransactionList().size() == 0) {
                                    UIUtil.showNoResultAlertDialog(ValuationViewSimilarTransactionsActivity.this);
                                } else {
                                    if (latest30Transactions == null) {
                                        latest30Transactions = latest30TransactionsHolder.getTransactionList();
                                    }
                                    goToLatest30Transactions();
                                }

                            }
                        }).setCloseWhenError(false).execute();
                    }
                }
            }
        });

        // Read once while setViews runs, so the top container is hidden only if the activity was
        // created in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 如果是横屏，不显示顶部
            findViewById(R.id.relativeLayout_topContainer).setVisibility(View.GONE);
        }

        // Starts the data load last, after tableViewTransactions and textViewPsf exist, since the
        // response handler and foot view use both.
        this.loadTransactionsAndDisplay();
    }

    /**
     * 进入到latest30Transaction结果页面
     */
    private void goToLatest30Transactions() {
        // The next page gets the list as JSON text plus the two flags, not the list objects.
        Intent intent = new Intent(ValuationViewSimilarTransactionsActivity.this, Latest30TransactionsTableActivity.class);
        // Gson turns the cached list into a JSON array string; the target activity has to parse it
        // back.
        intent.putExtra("transactions", new Gson().toJson(latest30Transactions));
        intent.putExtra("isHdb", isHdb);
        intent.putExtra("isSale", isSale);
        startActivity(intent);
    }

    /**
     * 载入交易信息并显示
     */
    private void loadTransactionsAndDisplay() {
        // 设置参数
        Map<String, String> urlParameters = new HashMap<String, String>();
        // A sale valuation asks by valuationId and a rental one by rentId, through the same
        // getValuationDetail action.
        if (isSale) {
            urlParameters.put("id", valuationId);
        } else {
            urlParameters.put("id", rentId);
        }

        // "data" names the object read from the response; comparables and the optional note and
        // pesAssumption all sit inside it.
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getValuationDetail", urlParameters, "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        Type type = new TypeToken<List<ValuationSimilarTransactionPo>>() {
                        }.getType();
                        // comparables is a JSON string inside data and goes through Gson again; a
                        // null result counts as no rows below.
                        List<ValuationSimilarTransactionPo> comparables = new Gson().fromJson(json.getJSONObject("data").getString("comparables"), type);

                        // With no note, noteFinal is "" and the foot view keeps its layout text
                        // for the note.
                        String noteFinal = json.getJSONObject("data").has("note") ? json.getJSONObject("data").getString("note") : "";

                        // 非SRX会员且结果少于5条时提示
                        String srxMember = UserDao.getIsSrxMember(ValuationViewSimilarTransactionsActivity.this);
                        // The notice appears when there are fewer than five rows (null counts as
                        // none) and the stored member flag is not "Yes" in any case; a member with
                        // three rows gets no notice.
                        if ((comparables == null || comparables.size() < 5) && (StringUtil.isNullOrEmpty(srxMember) || !srxMember.equalsIgnoreCase("Yes"))) {
                            new AlertDialog.Builder(ValuationViewSimilarTransactionsActivity.this).setMessage(R.string.valuationViewSimilarTransactions_notSrxMemberMessage)
                                    .setNeutralButton(R.string.ok, null).create().show();
                        }

                        // With no rows the table, the columns and the header psf label stay as
                        // setViews left them.
                        if (comparables != null && comparables.size() != 0) {
                            for (ValuationSimilarTransactionPo comparable : comparables) {
                                // Each row fills its standard adjustments before it is shown; the
                                // adjustments column reads that property.
                                comparable.setStandardAdjustments();
                            }

                            // The same case-insensitive "Yes" test as above decides whether the
                            // non-member text under the table shows.
                            if (!StringUtil.isNullOrEmpty(srxMember) && srxMember.equalsIgnoreCase("Yes")) {
                                findViewById(R.id.textView_nonSrxMemberMessage).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.textView_nonSrxMemberMessage).setVisibility(View.VISIBLE);
                            }

                            // Clearing and refilling keeps the same final list object, so the data
                            // source given to the table still points at the current rows.
                            transactions.clear();
                            transactions.addAll(comparables);
                            // Column properties such as "address", "psf" and "valuerPsf" are read
                            // from these row objects.
                            tableViewTransactions.setDataSource(transactions);
                            // 添加下方Table Column
                            addColumnsToTableView();

                            // 为table view添加脚
                            tableViewTransactions.setTableFootView(new TableView.TableFootView() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public View getFootView(Context context, View convertView, ViewGroup parent) {
                                    View v = convertView;
                                    // The foot layout is inflated and sized only when there is no
                                    // view to reuse; a reused view keeps its width and only its
                                    // texts are refreshed.
                                    if (convertView == null) {
                                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                        v = inflater.inflate(R.layout.viewsimilartransactions_foot, parent, false);
                                        // Footer width is 100 per column times the column count
                                        // plus 140, in sp turned to pixels: 8 columns give 940 sp
                                        // and 7 give 840 sp.
                                        int actualColumnWidth = 100;
                                        int actualColumnCount = 7;
                                        if (isSale) {
                                            actualColumnCount = isHdb ? 8 : 8;
                                        } else {
                                            actualColumnCount = isHdb ? 8 : 7;
                                        }
                                        v.getLayoutParams().width = (int) (PackageUtil.spToPixels(ValuationViewSimilarTransactionsActivity.this, (actualColumnWidth * actualColumnCount + 140)));
                                        v.requestLayout();
                                    }

                                    // Note
                                    final TextView textViewNote = (TextView) v.findViewById(R.id.textView_note);
                                    // An empty note leaves whatever text the note view already
                                    // holds.
                                    if (!StringUtil.isNullOrEmpty(noteFinal)) {
                                        textViewNote.setText(noteFinal);
                                    }

                                    // 平均实际psf
                                    final TextView textViewPsf = (TextView) v.findViewById(R.id.textView_psf);
                                    // The average is taken over rows whose valuerPsf parses as a
                                    // number; null rows, empty values and values that fail to
                                    // parse are left out of both total and count.
                                    double totalValuerPsf = 0;
                                    int totalCount = 0;

                                    for (ValuationSimilarTransactionPo comparable : transactions) {
                                        if (comparable != null) {
                                            String currentPsf = comparable.getValuerPsf();
                                            if (!StringUtil.isNullOrEmpty(currentPsf)) {
                                                try {
                                                    // Example: valuerPsf values "1000", "1200" and ""
                                                    // sum to 2200 over 2 rows, an average of 1100 shown
                                                    // as "$1,100".
                                                    double currentPsfInt = Double.parseDouble(currentPsf);
                                                    totalValuerPsf += currentPsfInt;
                                                    totalCount++;
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    }
                                    // The divisor falls back to 1 when no row counted, so an
                                    // all-empty table shows "$0" rather than dividing by zero.
                                    String avgPsf = new DecimalFormat("$,###.##").format(totalValuerPsf / (totalCount == 0 ? 1 : totalCount));
                                    textViewPsf.setText(context.getString(R.string.valuationViewSimilarTransactions_averageComparablePsf) + context.getString(R.string.colon) + " " + avgPsf);

                                    // 内建面积调整后的PSF
                                    String psfWithBuiltIn = "";

                                    final TextView textViewBuiltInPsf = (TextView) v.findViewById(R.id.textView_builtInPsf);
                                    // 格式正确
                                    if (includePes && !StringUtil.isNullOrEmpty(valuationPrice) && !"0".equalsIgnoreCase(valuationPrice) && !StringUtil.isNullOrEmpty(pesSize) && !"0".equalsIgnoreCase(pesSize)) {
                                        // The external area counts at the pesAssumption share (0.33
                                        // without one), as the info dialog's calculation shows.
                                        // Example: valuationPrice "1000000", size "1000" and pesSize
                                        // "100" give 1000000 / (1000 - 0.67 * 100), shown as "$1,071.81".
                                        String pesShare = json.optJSONObject("data").optString("pesAssumption");
                                        // The divisor is the size minus the share of the external
                                        // area that does not count; size is parsed here without
                                        // its own empty or "0" check.
                                        psfWithBuiltIn = new DecimalFormat("$,###.##").format(Double.parseDouble(valuationPrice) / (Double.parseDouble(size)
                                                - (1 - Double.parseDouble(StringUtil.isNullOrEmpty(pesShare) ? "0.33" : pesShare)) * Double.parseDouble(pesSize)));
                                        textViewBuiltInPsf.setVisibility(View.VISIBLE);
                                        textViewBuiltInPsf.setText(context.getString(R.string.valuationViewSimilarTransactions_builtInAdjustedPsf) + context.getString(R.string.colon) + " " + psfWithBuiltIn);
                                    }
                                    // 格式不正确
                                    else {
                                        // Clearing the text as well as hiding it keeps a reused
                                        // foot view from showing an earlier value.
                                        textViewBuiltInPsf.setVisibility(View.GONE);
                                        textViewBuiltInPsf.setText(null);
                                    }

                                    // builtInPsfInfo公式窗口
                                    final ImageView imageViewBuiltInPsfInfo = (ImageView) v.findViewById(R.id.imageView_builtInPsfInfo);
                                    // Unlike the check above, this one also needs a non-empty,
                                    // non-"0" size and a pesSize that is an integer above zero
                                    // before the formula dialog is offered.
                                    if (includePes && !StringUtil.isNullOrEmpty(valuationPrice) && !"0".equalsIgnoreCase(valuationPrice) && !StringUtil.isNullOrEmpty(size) && !"0".equalsIgnoreCase(size)
                                            && !StringUtil.isNullOrEmpty(pesSize) && StringUtil.isInteger(pesSize) && Integer.parseInt(pesSize) > 0) {
                                        imageViewBuiltInPsfInfo.setVisibility(View.VISIBLE);
                                        String pesAssumption = null;
                                        try {
                                            // getString throws when pesAssumption is missing; the
                                            // catch leaves it null, and the dialog then shows 0.33
                                            // in its formula.
                                            pesAssumption = json.getJSONObject("data").getString("pesAssumption");
                                        } catch (Exception e) {
                                        }
                                        // Built from the values just worked out, so a rebind after
                                        // new data replaces the dialog the two icons open.
                                        dialog = new BuiltInPsfInfoDialog(context, avgPsf, size + " " + getString(R.string.sqft), pesSize + " " + getString(R.string.sqft),
                                                new DecimalFormat("$,###").format(Double.parseDouble(valuationPrice)), psfWithBuiltIn, pesAssumption);

                                        imageViewBuiltInPsfInfo.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Reads the dialog field when tapped, so it opens
                                                // the most recently built dialog.
                                                dialog.show();
                                            }
                                        });

                                        // The header psf info icon opens the same dialog as the
                                        // footer icon.
                                        imageViewPsfInfo.setVisibility(View.VISIBLE);
                                        imageViewPsfInfo.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                dialog.show();
                                            }
                                        });
                                    } else {
                                        // Removing the listener and hiding both icons stops a
                                        // reused foot view from opening a dialog built for earlier
                                        // values.
                                        imageViewBuiltInPsfInfo.setVisibility(View.GONE);
                                        imageViewBuiltInPsfInfo.setOnClickListener(null);
                                        imageViewPsfInfo.setVisibility(View.GONE);
                                    }

                                    // 覆盖标题的PSF信息
                                    if (includePes & !StringUtil.isNullOrEmpty(pesSize) && StringUtil.isInteger(pesSize) && Integer.parseInt(pesSize) > 0) {
                                        // Uses the built-in psf; if the built-in check above did
                                        // not pass, psfWithBuiltIn is still "" and only the label
                                        // is shown.
                                        ValuationViewSimilarTransactionsActivity.this.textViewPsf.setText(getString(R.string.psf) + ": " + psfWithBuiltIn);
                                    } else {
                                        // Without a positive external area the header shows the
                                        // plain average of the adjusted psf values.
                                        ValuationViewSimilarTransactionsActivity.this.textViewPsf.setText(getString(R.string.psf) + ": " + avgPsf);
                                    }

                                    return v;
                                }
                            });

                            // Redraws with the new rows, columns and footer in one pass, after all
                            // three are set.
                            tableViewTransactions.notifyDataSetChangedAndRedrawTable();
                        }

                    }
                }).setCloseWhenError(false).execute();
    }

    /**
     * 给table添加必要的column
     */
    private void addColumnsToTableView() {
        // Only the address column uses the wider head and content layouts; every other column uses
        // the default pair.
        tableViewTransactions.addColumn(this.getString(R.string.address), "address", null, new SimilarTransactionsTableColumnView(R.layout.viewsimilartransactions_headcell_wider,
                R.layout.viewsimilartransactions_contentcell_wider, new DefaultFormatter(), null));
        // Sale prices are shown in thousands, for example "1250000" as "$1,250k"; rental prices
        // are shown in full, "3500" as "$3,500".
        tableViewTransactions.addColumn(getString(R.string.price), "price", null, new SimilarTransactionsTableColumnView(isSale ? new CurrencyKFormatter("$###,###k")
                : new DefaultDecimalFormatter("$###,###"), null));
        tableViewTransactions.addColumn(getString(R.string.size), "size", null, new SimilarTransactionsTableColumnView(new SizeFormatter(), null));
        // The date column expects epoch milliseconds as text and shows them as day/month/year.
        tableViewTransactions.addColumn(getString(R.string.date), "timeInDate", null, new SimilarTransactionsTableColumnView(new TimeStampFormatter("dd/MM/yyyy"), null));
        tableViewTransactions.addColumn(getString(R.string.psf), "psf", null, new SimilarTransactionsTableColumnView(new NumberUnitFormatter("$###,###.##"), null));
        // Sale rows get a lease column for HDB and a type-of-sale column otherwise; rental rows
        // get the lease column only for HDB, so a non-HDB rental table has one column fewer.
        if (isSale) {
            if (isHdb) {
                tableViewTransactions.addColumn(getString(R.string.lease1stCapital), "leaseCommence", null, new SimilarTransactionsTableColumnView(new LeaseCommenceFormatter(), null));
            } else {
                tableViewTransactions.addColumn(getString(R.string.typeOfSale), "typeOfSale", null, new SimilarTransactionsTableColumnView(new DefaultFormatter(), null));
            }
        } else if (isHdb) {
            tableViewTransactions.addColumn(getString(R.string.lease1stCapital), "leaseCommence", null, new SimilarTransactionsTableColumnView(new LeaseCommenceFormatter(), null));
        }
        // Source and the adjustments column fall back to "N.A." when empty; only the adjustments
        // column is coloured by sign.
        tableViewTransactions.addColumn(getString(R.string.source), "source", null, new SimilarTransactionsTableColumnView(new DefaultFormatter(), null));
        tableViewTransactions.addColumn(getString(R.string.valuationViewSimilarTest), "standardAdjustments", null, new SimilarTransactionsTableColumnView(new DefaultFormatter(),
                new RedColorIfNegative()));
        // The adjusted psf column reads valuerPsf, the same property the footer average uses.
        tableViewTransactions.addColumn(getString(R.string.valuationViewSimilarTransactions_adjustedPsf), "valuerPsf", null, new SimilarTransactionsTableColumnView(new NumberUnitFormatter(
                "$###,###.##"), null));
    }

    /**
     * 显示builtInPsf 的详情信息
     *
     */
    private class BuiltInPsfInfoDialog {
        /** 上下文和对话框 */
        private Context context;
        /**
         * Built once in the constructor; show and close only change whether it is visible.
         */
        private Dialog  dialog;

        /** 构造builtInpsf dialog */
        public BuiltInPsfInfoDialog(final Context context, String avgPsf, String propertySize, String externalAreaSize, String price, String psfWithBuiltIn, String pesAssumption) {
            // The whole view is inflated, filled and wrapped in an AlertDialog here, so every
            // value is fixed once the object exists.
            this.context = context;

            // 创建类
            View viewDialog = View.inflate(context, R.layout.built_in_psf_info_dialog, null);

            // 设置psf label
            dialog = new AlertDialog.Builder(context).setTitle(R.string.valuationViewSimilarTransactions_builtInAdjustedPsf).setView(viewDialog).setPositiveButton(R.string.ok, null)
                    .create();

            // 注入psf公示
            TextView textViewBuildInPsfCalculationFormula = (TextView) viewDialog.findViewById(R.id.textView_buildInPsfCalculationFormula);
            // The formula text is a format resource filled with pesAssumption, or "0.33" when that
            // is null or empty.
            textViewBuildInPsfCalculationFormula.setText(context.getString(R.string.valuationViewSimilarTransactions_builtInPsfCalculation,
                    StringUtil.isNullOrEmpty(pesAssumption) ? "0.33" : pesAssumption));

            // 注入psf计算Calculation 1
            TextView textViewBuildInPsfCalculation1 = (TextView) viewDialog.findViewById(R.id.textView_buildInPsfCalculation1);
            // Writes the formula with the values filled in: avgPsf "$1,100", sizes "1000 sqft" and
            // "100 sqft" and no assumption give "$1,100 * (1000 sqft - 100 sqft) + (0.33 * $1,100)
            // * 100 sqft".
            textViewBuildInPsfCalculation1.setText(avgPsf + " * (" + propertySize + " - " + externalAreaSize + ") + (" + (StringUtil.isNullOrEmpty(pesAssumption) ? "0.33" : pesAssumption)
                    + " * " + avgPsf + ") * " + externalAreaSize);

            // 注入psf计算Calculation 2
            TextView textViewBuildInPsfCalculation2 = (TextView) viewDialog.findViewById(R.id.textView_buildInPsfCalculation2);
            // Pairs the whole-dollar valuation price with the built-in psf passed in, which can be
            // "" if the built-in check failed.
            textViewBuildInPsfCalculation2.setText(price + " (" + context.getString(R.string.valuationViewSimilarTransactions_builtInPsf) + ": " + psfWithBuiltIn + ")");
        }

        /** 显示当前dialog */
        private void show() {
            // The isShowing check means tapping both info icons or tapping twice does not show the
            // dialog again on top of itself.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        /** 关闭当前dialog */
        @SuppressWarnings("unused")
        private void close() {
            // Dismisses only a dialog that is showing, so calling it on a hidden dialog does
            // nothing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 默认格式化工具，如果为空，报告N.A.
     *
     */
    private class DefaultFormatter implements CellViewValueFormatter {
        @Override
        public String formatValue(String value) {
            // Passes any non-empty value through unchanged, HTML included, since the cell renders
            // it with Html.fromHtml.
            return StringUtil.isNullOrEmpty(value) ? "N.A." : value;
        }
    }

    /**
     * 货币类型的k格式化，空值为N.A.
     *
     */
    private class CurrencyKFormatter implements CellViewValueFormatter {
        private String format;

        /**
         * format is a DecimalFormat pattern applied to the value after it is divided by 1000.
         */
        public CurrencyKFormatter(String format) {
            this.format = format;
        }

        @Override
        public String formatValue(String value) {
            if (StringUtil.isNullOrEmpty(value)) {
                return "N.A.";
            }
            // Example: "987654" with "$###,###k" becomes 987.654, rounded to "$988k"; a value that
            // is not a number throws NumberFormatException.
            return new DecimalFormat(format).format(Double.parseDouble(value) / 1000);
        }
    }

    private class TimeStampFormatter implements CellViewValueFormatter {
        private String format;

        public TimeStampFormatter(String format) {
            this.format = format;
        }

        @Override
        public String formatValue(String value) {
            if (StringUtil.isNullOrEmpty(value)) {
                return "N.A.";
            }
            // The value must be epoch milliseconds as a decimal string; the Date and the pattern
            // are passed to DateUtil.convert.
            return DateUtil.convert(new Date(Long.parseLong(value)), format);
        }
    }

    /**
     * 默认数字格式化，空值表述N.A.
     *
     */
    private class DefaultDecimalFormatter implements CellViewValueFormatter {
        private String format;

        public DefaultDecimalFormatter(String format) {
            this.format = format;
        }

        @Override
        public String formatValue(String value) {
            if (StringUtil.isNullOrEmpty(value)) {
                return "N.A.";
            }
            // Applies the pattern to the parsed value, so "3500.4" with "$###,###" gives "$3,500".
            return new DecimalFormat(format).format(Double.parseDouble(value));
        }
    }

    private class SizeFormatter implements CellViewValueFormatter {
        @Override
        public String formatValue(String value) {
            if (StringUtil.isNullOrEmpty(value)) {
                return "N.A.";
            }
            // Gives two lines, whole square feet and then whole square metres from
            // StringUtil.sqftToSqm, each followed by its unit string.
            return new DecimalFormat("###").format(Double.parseDouble(value)) + " " + getString(R.string.sqft) + "\n" + new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(value)))
                    + " " + getString(R.string.sqm);
        }
    }

    /**
     * 带有单位的数值格式化, 参数提供表述带的格式即可
     *
     */
    private class NumberUnitFormatter implements CellViewValueFormatter {
        private String prefix;
        private String suffix;
        private String format;

        public NumberUnitFormatter(String format) {
            // The one-argument form passes null prefix and suffix, so only the pattern shapes the
            // output.
            this(format, null, null);
        }

        public NumberUnitFormatter(String format, String prefix, String suffix) {
            this.format = format;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        @Override
        public String formatValue(String value) {
            if (StringUtil.isNullOrEmpty(value)) {
                return "N.A.";
            }
            // "1234.567" with "$###,###.##" becomes "$1,234.57"; trailing zeros after the point
            // are dropped, so "1234.5" gives "$1,234.5".
            String result = new DecimalFormat(format).format(Double.parseDouble(value));
            // Prefix and suffix are added only when non-empty, outside the number pattern.
            if (!StringUtil.isNullOrEmpty(prefix)) {
                result = prefix + result;
            }
            if (!StringUtil.isNullOrEmpty(suffix)) {
                result = result + suffix;
            }
            return result;
        }
    }

    private class LeaseCommenceFormatter implements CellViewValueFormatter {
        @Override
        public String formatValue(String value) {
            // A lease year of "0" means no year, the same as empty, and shows "N.A.".
            if (StringUtil.isNullOrEmpty(value) || value.equalsIgnoreCase("0")) {
                return "N.A.";
            } else {
                // Like the header, the age is the current year minus the lease year, followed by
                // the years unit string.
                return value + " (" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(value)) + " " + getString(R.string.yrs) + ")";
            }
        }
    }

    /**
     * 这是table类型当中的列的view容器类，包含头view和内容view的生成规则
     *
     */
    private class SimilarTransactionsTableColumnView implements TableView.TableColumnView {
        private int layoutResourceHead;
        private int layoutResourceContent;

        private CellViewValueFormatter formatter;
        private CellViewValueColor     color;

        /**
         * 构造方法主要就是告知这个columnview的格式化与染色处理
         *
         * @param formatter 值的格式化工具
         * @param color     值的颜色化工具
         */
        public SimilarTransactionsTableColumnView(CellViewValueFormatter formatter, CellViewValueColor color) {
            // The short form uses the default head and content cell layouts; only the address
            // column uses the longer form.
            this(R.layout.viewsimilartransactions_headcell, R.layout.viewsimilartransactions_contentcell, formatter, color);
        }

        public SimilarTransactionsTableColumnView(int layoutResourceHead, int layoutResourceContent, CellViewValueFormatter formatter, CellViewValueColor color) {
            this.layoutResourceHead = layoutResourceHead;
            this.layoutResourceContent = layoutResourceContent;
            this.formatter = formatter;
            this.color = color;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getHeadCell(Context context, View convertView, String columnName, boolean isFirstColumn, boolean isLastColumn, ViewGroup parent) {
            View v = convertView;
            // The table may pass back an earlier cell; one is inflated only when convertView is
            // null, and the text is always reset.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(layoutResourceHead, parent, false);
            }

            // Head and content layouts must both have a TextView with the id textView_cell, which
            // both methods look up.
            TextView textView = (TextView) v.findViewById(R.id.textView_cell);
            textView.setText(columnName);

            return v;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getContentCell(Context context, View convertView, Object rowData, String cellValue, ViewGroup parent) {
            View v = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(layoutResourceContent, parent, false);
            }

            TextView textView = (TextView) v.findViewById(R.id.textView_cell);
            // The colour is set on every bind, black when there is no colour rule, so a reused
            // cell does not keep an earlier cell's red.
            if (color != null) {
                textView.setTextColor(color.getColor(context, cellValue));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.black));
            }

            // Columns without a formatter show the raw cell value.
            String result = cellValue;
            if (formatter != null) {
                result = formatter.formatValue(cellValue);
            }
            // The formatted text is read as HTML before display.
            textView.setText(Html.fromHtml(result), TextView.BufferType.SPANNABLE);

            final String resultFinal = result;
            // Tapping a cell shows its formatted text as a toast, so values cut off in a narrow
            // cell can still be read.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIUtil.showToast(context, resultFinal);
                }
            });
            return v;
        }
    }

    /**
     * 给值着色的一个接口，提供了给定的值返回一个色彩值（ARGB）的方法
     *
     */
    private static interface CellViewValueColor {
        /**
         * Returns an ARGB colour for a cell value; the content cell unboxes it into setTextColor.
         */
        Integer getColor(Context context, String value);
    }

    /**
     * 给值格式化的接口，不同的接口实现类格式化输出的方法不同
     *
     */
    private static interface CellViewValueFormatter {
        /**
         * Turns a raw cell value into display text; every implementation here shows "N.A." for
         * null or empty input.
         */
        String formatValue(String value);
    }

    /**
     * 对负数进行染色，如果不是负数（包括字符串）都当做正色
     *
     */
    private class RedColorIfNegative implements CellViewValueColor {
        @Override
        public Integer getColor(Context context, String value) {
            Integer result = null;
            try {
                // Only values that parse as a number below zero turn red: "-5" is red, while "3",
                // "N.A." or null are black, the last two through the caught parse error.
                if (Double.valueOf(value) < 0) {
                    result = context.getResources().getColor(R.color.red);
                }
            } catch (Exception e) {
            }
            // Any value that is not negative, or cannot be parsed, falls back to black, the same
            // default the content cell uses without a colour rule.
            return result == null ? context.getResources().getColor(R.color.black) : result;
        }
    }
}
