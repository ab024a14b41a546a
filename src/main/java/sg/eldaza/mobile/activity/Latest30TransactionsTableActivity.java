/*
 * Shows the same transactions as a TableView grid with one column per property.
 * getParametersFromIntent decodes the JSON list and the isHdb and isSale flags, and setViews gives
 * the list to the table, adds the columns and asks it to redraw. Each column pairs a header title
 * and a key string with a column view that inflates its head and content cells. Content cells pass
 * their value through an optional formatter before display, and tapping any content cell shows its
 * text in a toast.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TableView;
import sg.eldaza.mobile.domain.TransactionPO;

public class Latest30TransactionsTableActivity extends BaseActivity{
    private List<TransactionPO> transactions;
    private boolean isHdb;
    private boolean isSale;

    /**
     * Turns a raw cell string into display text; SimilarTransactionsTableColumnView applies it
     * before setting the cell.
     */
    private interface CellViewValueFormatter {
        public String formatValue(String str);
    }
    /**
     * Supplies a text color for a raw cell value; every column built here passes null, so cells
     * fall back to black.
     */
    private interface CellViewValueColor {
        public Integer getColor(Context context, String str);
    }

    @Override
    protected int getRootLayout() {
        return R.layout.latest_30_transaction;
    }

    @Override
    protected void getParametersFromIntent() {
        // Same decoding as the list screen; a missing extra leaves transactions null, and that
        // null is handed to the table as is.
        Type type = new TypeToken<List<TransactionPO>>() {}.getType();
        transactions = new Gson().fromJson(getIntent().getStringExtra("transactions"), type);
        isHdb = getIntent().getBooleanExtra("isHdb", false);
        isSale = getIntent().getBooleanExtra("isSale", false);
    }

    @Override
    protected void setViews() {
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TableView tableView = (TableView) findViewById(R.id.tableView_transactions);
        // The redraw is requested last, after the data source and every column are in place.
        tableView.setDataSource(transactions);
        addColumnsToTableView(tableView);
        tableView.notifyDataSetChangedAndRedrawTable();
    }

    /**
     * Columns are added left to right: address, price, PSF, an optional fourth column, date, size.
     * The key strings match TransactionPO getters such as getDateSold. Sale and non-sale HDB
     * tables both get the lease column with age, only non-HDB sale tables get type of sale, and
     * non-HDB non-sale tables have five columns.
     */
    private void addColumnsToTableView(TableView tableView) {
        tableView.addColumn(getString(R.string.address), "address", null,
                new SimilarTransactionsTableAddressColumnView());

        tableView.addColumn(getString(R.string.price), "price", null, new SimilarTransactionsTableColumnView(new DefaultFormatter(), null));
        tableView.addColumn(getString(R.string.psf), "psf", null, new SimilarTransactionsTableColumnView(new DefaultFormatter(), null));
        if(isSale) {
            if(isHdb) {
                tableView.addColumn(getString(R.string.lease1stCapital), "leaseCommence", null, new SimilarTransactionsTableColumnView(new LeaseCommenceFormatter(), null));
            } else {
                tableView.addColumn(getString(R.string.typeOfSale), "typeOfSale", null, new SimilarTransactionsTableColumnView(new DefaultFormatter(), null));
            }
        } else {
            if(isHdb) {
                tableView.addColumn(getString(R.string.lease1stCapital), "leaseCommence", null, new SimilarTransactionsTableColumnView(new LeaseCommenceFormatter(), null));
            }
        }

        tableView.addColumn(getString(R.string.date), "dateSold", null, new SimilarTransactionsTableColumnView(new DefaultFormatter(), null));
        tableView.addColumn(getString(R.string.size), "size", null, new SimilarTransactionsTableColumnView(new DefaultFormatter(), null));
    }

    private class DefaultFormatter implements CellViewValueFormatter {
        @Override
        public String formatValue(String str) {
            // Null or empty values display as "N.A.", so a blank cell never appears in these
            // columns.
            if (StringUtil.isNullOrEmpty(str))
                str = "N.A.";

            return str;
        }
    }

    private class LeaseCommenceFormatter implements CellViewValueFormatter {
        @Override
        public String formatValue(String leaseCommence) {
            // Empty or "0" shows "N.A."; otherwise the year is parsed and the age is the current
            // year minus it, so a year 12 below the current one renders as that year plus " (12 ",
            // the yrs string and ")".
            if (!StringUtil.isNullOrEmpty(leaseCommence)
                    && !leaseCommence.equalsIgnoreCase("0")) {
                int lease = Integer.parseInt(leaseCommence);
                int age = Calendar.getInstance().get(Calendar.YEAR) - lease;
                leaseCommence += " (" + age + " " + getString(R.string.yrs) + ")";
            } else
                leaseCommence = "N.A.";

            return leaseCommence;
        }
    }

    /**
     * The address column uses its own head and content layouts and shows the raw address with no
     * formatter, plus a badge when there is a proprietary source.
     */
    private class SimilarTransactionsTableAddressColumnView implements TableView.TableColumnView {

        public SimilarTransactionsTableAddressColumnView() {
        }

        @Override
        public View getHeadCell(Context context, View convertView, String headTitle, boolean isNumber, boolean isReverseOrder, ViewGroup parent) {

            View cellView = null;

            // The labeled block acts as if/else: a recycled convertView is reused and the block is
            // left early; otherwise a fresh cell is inflated, with parent passed for layout params
            // but not attached.
            If:
            {
                if (convertView != null) {
                    cellView = convertView;
                    break If;
                }

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cellView = inflater.inflate(R.layout.latest_30_transactions_headcell_address, parent, false);
            }

            TextView cell = cellView.findViewById(R.id.textView_cell);
            cell.setText(headTitle);

            return cellView;
        }

        @Override
        public View getContentCell(final Context context, View convertView, Object object, final String cellContent, ViewGroup parent) {
            View cellView = null;

            If:
            {
                if (convertView != null) {
                    cellView = convertView;
                    break If;
                }

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cellView = inflater.inflate(R.layout.latest_30_transactions_contentcell_address, parent, false);
            }

            TransactionPO transaction = (TransactionPO) object;

            TextView badge = cellView.findViewById(R.id.textView_badge);
            // The badge text and visibility are set in both branches, so a recycled cell never
            // keeps a previous row's badge.
            if (!StringUtil.isNullOrEmpty(transaction.getProprietarySource())) {
                badge.setText(transaction.getProprietarySource());
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setText(null);
                badge.setVisibility(View.GONE);
            }

            TextView cell = cellView.findViewById(R.id.textView_cell);
            cell.setText(cellContent);
            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    UIUtil.showToast(context, cellContent);
                }
            });

            return cellView;
        }

    }

    /**
     * Generic column: the head and content layouts default to the shared latest_30 cell layouts,
     * while the formatter and color hooks decide the text and its color.
     */
    private class SimilarTransactionsTableColumnView implements TableView.TableColumnView {
        private int layoutResourceHead;
        private int layoutResourceContent;
        private CellViewValueFormatter formatter;
        private CellViewValueColor color;

        public SimilarTransactionsTableColumnView(CellViewValueFormatter formatter,
                                                  CellViewValueColor color) {
            this(R.layout.latest_30_transactions_headcell,
                    R.layout.latest_30_transactions_contentcell, formatter, color);
        }

        public SimilarTransactionsTableColumnView(int layoutResourceHead,
                                                  int layoutResourceContent,
                                                  CellViewValueFormatter formatter,
                                                  CellViewValueColor color) {
            this.layoutResourceHead = layoutResourceHead;
            this.layoutResourceContent = layoutResourceContent;
            this.formatter = formatter;
            this.color = color;
        }

        @Override
        public View getHeadCell(Context context, View convertView, String headTitle, boolean isNumber, boolean isReverseOrder, ViewGroup parent) {

            View cellView = null;

            If:
            {
                if (convertView != null) {
                    cellView = convertView;
                    break If;
                }

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cellView = inflater.inflate(layoutResourceHead, parent, false);
            }

            TextView cell = cellView.findViewById(R.id.textView_cell);
            cell.setText(headTitle);

            return cellView;
        }

        @Override
        public View getContentCell(final Context context, View convertView, Object object, String cellContent, ViewGroup parent) {
            View cellView = null;

            If:
            {
                if (convertView != null) {
                    cellView = convertView;
                    break If;
                }

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cellView = inflater.inflate(this.layoutResourceContent, parent, false);
            }

            TextView cell = cellView.findViewById(R.id.textView_cell);
            // The color is picked from the unformatted value, before the formatter replaces
            // cellContent.
            if (this.color != null)
                cell.setTextColor(this.color.getColor(context, cellContent));
            else
                cell.setTextColor(context.getResources().getColor(R.color.black));

            if (this.formatter != null)
                cellContent = this.formatter.formatValue(cellContent);
            cell.setText(cellContent);

            // The copy is needed because cellContent is reassigned above and the click listener
            // can only capture an effectively final variable; the toast therefore shows the
            // formatted text, e.g. "N.A." for an empty value.
            final String cellContentFinal = cellContent;
            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    UIUtil.showToast(context, cellContentFinal);
                }
            });

            return cellView;
        }

    }
}
