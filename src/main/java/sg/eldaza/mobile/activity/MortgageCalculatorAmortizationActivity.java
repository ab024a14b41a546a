/*
 * Amortization screen that rebuilds the month-by-month schedule from the loan amount, period in
 * years and annual rate passed as Intent extras. It adds one table row per month plus a totals
 * row, and can export the same rows to a PDF. getParametersFromIntent stores the three strings
 * that setViews parses, so it must run first. Every row added to the on-screen table is mirrored
 * as five strings in dataToGeneratePdf, which exportTableToPdf writes out under a header row.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.UIUtil;

public class MortgageCalculatorAmortizationActivity extends BaseActivity {
    private String iloanAmtStr, iloanPeriodStr, iinterestStr;
    private TableLayout amortizationTable;
    private ImageView imgViewDownload;
    private TextView textViewClientName;
    /**
     * Month, amount, interest, principal and balance text per row, in display order with the
     * totals row last; cleared whenever setViews rebuilds the table.
     */
    private List<String[]> dataToGeneratePdf = new ArrayList<String[]>();

    @Override
    int getRootLayout() {
        return R.layout.calculator_mortgage_amortization;
    }

    /**
     * Expects extras under these three keys, as set by the calculator screen's amortization
     * button.
     */
    @Override
    void getParametersFromIntent() {
        Intent it = getIntent();
        iloanAmtStr = it.getExtras().getString("ploanAmt");
        iloanPeriodStr = it.getExtras().getString("ploanPeriod");
        iinterestStr = it.getExtras().getString("pinterest");
    }

    @Override
    void setViews() {
        amortizationTable = (TableLayout) findViewById(R.id.tableLayoutAmortizationTable);
        imgViewDownload = (ImageView) findViewById(R.id.imgViewDownload);
        textViewClientName = findViewById(R.id.textView_ClientName);
        textViewClientName.setText(R.string.label_amortization_table);

        // Same installment formula as the calculator screen, including the even split at zero
        // rate; 100,000 over 1 year at 12% gives r = 0.01, n = 12 and about 8,884.88 a month.
        double A = Double.parseDouble(iloanAmtStr);
        double n = Double.parseDouble(iloanPeriodStr) * 12;
        double r = (Double.parseDouble(iinterestStr) / 12) / 100;
        double monthlyInstallment = r == 0 ? A / n : (A * r * Math.pow((1 + r), n)) / (Math.pow((1 + r), n) - 1);

        BigDecimal mi = new BigDecimal(monthlyInstallment);
        mi.setScale(5, BigDecimal.ROUND_DOWN);

        // P is the balance that each month's interest is charged on, starting at the full loan;
        // per-row amounts are cut to whole units by long casts.
        long P = (long) A;
        long I = 0;
        long Pmt;
        long Bal;

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.setMargins(1, 1, 1, 1);

        int rowNum = 0;
        dataToGeneratePdf.clear();
        // One row per month; because n is a double, a month count that is not whole is rounded up
        // by the < test.
        while (rowNum < n) {
            // Month 1 of the example: interest (long)(100,000 x 0.01) = 1,000 and principal 8,884
            // - 1,000 = 7,884.
            I = (long) (P * r);
            Pmt = (long) (monthlyInstallment) - I;
            int a = rowNum + 1;
            // The balance comes from the closed-form remaining-balance formula on the original
            // loan rather than from subtracting Pmt, so truncation does not carry from month to
            // month; month 1 gives 100,000 x (1 - 0.01 / 0.126825), truncated to 92,115.
            Bal = (long) (A * (1 - (r == 0 ? a / n : (Math.pow((1 + r), a) - 1) / (Math.pow((1 + r), n) - 1))));
            // the remaining balance is the principal for the next month's interest
            P = Bal;

            TableRow tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            tableRow.setLayoutParams(layoutParams);
            tableRow.setOrientation(LinearLayout.VERTICAL);

            TextView tmth = new TextView(this);
            setTextBoxStyle(tmth);
            tmth.setText((rowNum + 1) + "");

            TextView tamt = new TextView(this);
            setTextBoxStyle(tamt);
            // The amount column shows the installment truncated to whole units, the same in every
            // row.
            tamt.setText(CommonUtil.formatToCurrency(mi.intValue()));

            TextView tint = new TextView(this);
            setTextBoxStyle(tint);
            tint.setText(CommonUtil.formatToCurrency(I));

            TextView tprin = new TextView(this);
            setTextBoxStyle(tprin);
            tprin.setText(CommonUtil.formatToCurrency(Pmt));

            TextView tbal = new TextView(this);
            setTextBoxStyle(tbal);
            tbal.setText(CommonUtil.formatToCurrency(Bal));

            tableRow.addView(tmth, layoutParams);
            tableRow.addView(tamt, layoutParams);
            tableRow.addView(tint, layoutParams);
            tableRow.addView(tprin, layoutParams);
            tableRow.addView(tbal, layoutParams);

            // The PDF data copies the displayed text, so the export shows exactly what is on
            // screen.
            dataToGeneratePdf.add(new String[]{tmth.getText().toString(), tamt.getText().toString(), tint.getText().toString(), tprin.getText().toString(), tbal.getText().toString()});

            amortizationTable.addView(tableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            rowNum++;
        }

        // The totals row is appended after all month rows, both on screen and in
        // dataToGeneratePdf.
        generateTableFooter(A, n, monthlyInstallment, layoutParams);

        imgViewDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportTableToPdf();
            }
        });
    }

    /**
     * Without storage permission it only requests it, and the user must tap again once it is
     * granted.
     */
    private void exportTableToPdf() {
        File pdfFile;
        AlertDialog progressDialog = UIUtil.getProgressAlertDialog(this);
        if (PermissionUtil.isPermissionGrantedForStorage(this)) {
            Document document = new Document();
            // The file name carries the current date in the resource format, so a second export on
            // the same day writes to the same name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.date_format_dd_MMM_yyyy));
            String currentDateTimeString = simpleDateFormat.format(System.currentTimeMillis());
            pdfFile = new File(getApplicationContext().getExternalFilesDir("/pdf/agentconnect"), "Amortization_" + currentDateTimeString + ".pdf");
            progressDialog.show();

            // A Handler made with no looper argument posts to the calling thread, so the PDF is
            // written on the UI thread two seconds after the progress dialog appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
                        document.open();

                        // Five columns match the five strings per row, so cells fill row by row: a
                        // header row, each month, then the totals.
                        PdfPTable table = new PdfPTable(5);

                        table.addCell("Mth");
                        table.addCell("Amount");
                        table.addCell("Interest");
                        table.addCell("Principal");
                        table.addCell("Balance");

                        for (int i = 0; i < dataToGeneratePdf.size(); i++) {
                            String arrRow[] = dataToGeneratePdf.get(i);
                            for (String cell : arrRow)
                                table.addCell(cell);
                        }

                        document.add(table);
                        document.close();
                        // The viewer opens only after close, through a FileProvider content URI
                        // instead of a file path.
                        if (!document.isOpen() && progressDialog != null) {
                            progressDialog.dismiss();
                            PdfUtil.viewPdf(FileProvider.getUriForFile(MortgageCalculatorAmortizationActivity.this, "sg.eldaza.mobile.fileProvider", pdfFile), MortgageCalculatorAmortizationActivity.this);

                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                        UIUtil.showToast(MortgageCalculatorAmortizationActivity.this, getString(R.string.failed_to_generate_pdf));
                    }
                }
            }, 2000);
        } else
            PermissionUtil.requestStoragePermission(MortgageCalculatorAmortizationActivity.this);
    }

    /**
     * Builds the totals row: the amount is the untruncated installment times n, about 8,884.88 x
     * 12 = 106,618.56 shown as 106,618, and interest is 106,618 - 100,000 = 6,618. The principal
     * and balance columns both show the loan amount.
     */
    private void generateTableFooter(double A, double n, double monthlyInstallment, TableRow.LayoutParams layoutParams) {
        TableRow tableRow1 = new TableRow(this);
        tableRow1.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        // With white cell backgrounds and 1-pixel cell margins, the black row background shows
        // through as grid lines.
        tableRow1.setBackgroundResource(R.color.black);
        tableRow1.setOrientation(LinearLayout.VERTICAL);

        double totalPayment = monthlyInstallment * n;
        BigDecimal tp = new BigDecimal(totalPayment);
        tp.setScale(5, BigDecimal.ROUND_DOWN);
        double interest = tp.intValue() - A;
        BigDecimal interestPaid = new BigDecimal(interest);
        interestPaid.setScale(5, BigDecimal.ROUND_DOWN);

        TextView tmthText = new TextView(this);
        tmthText.setText("Total");
        setTextBoxStyle(tmthText);

        TextView tamtText = new TextView(this);
        tamtText.setText(CommonUtil.formatToCurrency(tp.intValue()));
        setTextBoxStyle(tamtText);

        TextView tintText = new TextView(this);
        tintText.setText(CommonUtil.formatToCurrency(interestPaid.intValue()));
        setTextBoxStyle(tintText);

        TextView tprinText = new TextView(this);
        tprinText.setText(CommonUtil.formatToCurrency(A));
        setTextBoxStyle(tprinText);

        TextView tbalText = new TextView(this);
        tbalText.setText(CommonUtil.formatToCurrency(A));
        setTextBoxStyle(tbalText);

        tableRow1.addView(tmthText, layoutParams);
        tableRow1.addView(tamtText, layoutParams);
        tableRow1.addView(tintText, layoutParams);
        tableRow1.addView(tprinText, layoutParams);
        tableRow1.addView(tbalText, layoutParams);

        dataToGeneratePdf.add(new String[]{tmthText.getText().toString(), tamtText.getText().toString(), tintText.getText().toString(), tprinText.getText().toString(), tbalText.getText().toString()});

        amortizationTable.addView(tableRow1, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Gives every cell a white background and centred 12dp black text, which the table grid relies
     * on.
     */
    private void setTextBoxStyle(TextView textView) {
        textView.setBackgroundResource(R.color.white);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setGravity(Gravity.CENTER);
    }
}
