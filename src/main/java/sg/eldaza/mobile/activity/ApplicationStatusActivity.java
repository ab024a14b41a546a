/*
 * Shows the status of one IPA or loan application, passed in through the "APPLICATION_PO" and
 * "APP_TYPE" intent extras. getParametersFromIntent reads both extras, and setViews uses them to
 * fill the title, certificate label, valid-until date, loan amount and tenure. The click handlers
 * read the same two fields when tapped, either to download reports through MortageReportUtil or to
 * open ArchiveActivity.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicationPO;

/**
 * Show the progress status of a mortage application
 */

public class ApplicationStatusActivity extends BaseActivity {

    /**
     * Its id is used for every report download, and the whole object is passed on to
     * ArchiveActivity.
     */
    private ApplicationPO applicationPO;
    private TextView textViewLabelInstallment;
    private TextView textViewInstallmentValue;
    private TextView textViewCertificate;
    // 1 = IPA application, 2 = loan application
    private int APP_TYPE = 0;

    /**
     * (non-Javadoc)
     *
     * @see sg.eldaza.mobile.activity.BaseActivity#getRootLayout()
     */
    @Override
    int getRootLayout() {
        return R.layout.activity_application_status;
    }

    /**
     * (non-Javadoc)
     *
     * @see sg.eldaza.mobile.activity.BaseActivity#getParametersFromIntent()
     */
    @Override
    void getParametersFromIntent() {
        applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        // Defaults to 0 when the extra is absent. With 0, setViews shows the loan title and the
        // disclaimer, the certificate button does nothing, and tapping the disclaimer opens no
        // dialog.
        APP_TYPE = getIntent().getIntExtra("APP_TYPE", 0);
        // Closes the screen when there is no application or its id is 0, as there is nothing to
        // show.
        if (applicationPO == null)
            finish();
        else if (applicationPO.id == 0)
            finish();
    }

    /**
     * (non-Javadoc)
     *
     * @see sg.eldaza.mobile.activity.BaseActivity#setViews()
     */
    @Override
    void setViews() {

        View viewProgressReport = findViewById(R.id.scheduleLoanAcceptance);
        View viewProgress = findViewById(R.id.viewLayout_progress_report);

        textViewLabelInstallment = (TextView) findViewById(R.id.textViewMonthlyInstallment);
        textViewInstallmentValue = (TextView) findViewById(R.id.textViewMonthlyInstallmentValue);
        textViewCertificate = (TextView) findViewById(R.id.textViewCertificate);

        // Both branches hide the same views and show the progress layout; only the title and the
        // certificate label differ by type.
        if (APP_TYPE == 1) {
            viewProgressReport.setVisibility(View.GONE);
            viewProgress.setVisibility(View.VISIBLE);

            findViewById(R.id.layout_footer).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView_title)).setText("IPA Application Status");
            textViewCertificate.setText("Download IPA Cert");
        } else {
            viewProgressReport.setVisibility(View.GONE);
            viewProgress.setVisibility(View.VISIBLE);

            findViewById(R.id.layout_footer).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView_title)).setText("Loan Application Status");
            textViewCertificate.setText("Download Loan Certificate");
        }

        // bankerValidUntil is shown in the installment row; when it is empty, the label and the
        // value are hidden together.
        if (!StringUtil.isNullOrEmpty(applicationPO.bankerValidUntil)) {
            textViewInstallmentValue.setText(applicationPO.bankerValidUntil);
            textViewLabelInstallment.setVisibility(View.VISIBLE);
            textViewInstallmentValue.setVisibility(View.VISIBLE);
        } else {
            textViewInstallmentValue.setText("-");
            textViewLabelInstallment.setVisibility(View.GONE);
            textViewInstallmentValue.setVisibility(View.GONE);

        }

        TextView textViewLoanAmount = (TextView) findViewById(R.id.textViewLoanAmountValue);
        TextView textViewLoanTenure = (TextView) findViewById(R.id.textViewLoanTenureValue);

        if (applicationPO != null) {
            // An amount of 0 or less is shown as "-".
            if (applicationPO.loanAmount > 0)
                textViewLoanAmount.setText(String.valueOf(applicationPO.loanAmount));
            else
                textViewLoanAmount.setText("-");

            // Tenure 0 shows "-", 1 shows "1 year", and 25 shows "25 years".
            if (applicationPO.loanTenure == 0)
                textViewLoanTenure.setText("-");
            else if (applicationPO.loanTenure > 1)
                textViewLoanTenure.setText(applicationPO.loanTenure + " years");
            else
                textViewLoanTenure.setText(applicationPO.loanTenure + " year");
        }


        ((Button) findViewById(R.id.btnViewReport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing passes no application and false. Sending to the client passes the
                // application and true to the same download call.
                MortageReportUtil.downloadProgressReport(applicationPO.id, ApplicationStatusActivity.this, null, false);
            }
        });

        ((Button) findViewById(R.id.btnSendToClient)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadProgressReport(applicationPO.id, ApplicationStatusActivity.this, applicationPO, true);
            }
        });

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnSaveAndExist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.downloadLoanCertificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report type and file name depend on the application type; any APP_TYPE other
                // than 1 or 2 starts no download.
                if (APP_TYPE == 1)
                    MortageReportUtil.downloadReport(applicationPO.id, "4", ApplicationStatusActivity.this, applicationPO, false, "IPA_Certificate");
                else if (APP_TYPE == 2)
                    MortageReportUtil.downloadReport(applicationPO.id, "7", ApplicationStatusActivity.this, applicationPO, false, "Loan_Certificate");

            }
        });


        TextView textViewDisclaimer = (TextView) findViewById(R.id.textViewDisclaimer);
        // The disclaimer is hidden only for loan applications.
        if (APP_TYPE == 2) {
            textViewDisclaimer.setVisibility(View.GONE);
        } else
            textViewDisclaimer.setVisibility(View.VISIBLE);

        textViewDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only for IPA applications, so a visible disclaimer with
                // APP_TYPE 0 does nothing when tapped.
                if (APP_TYPE == 1) {
                    UIUtil.getAlertDialog(ApplicationStatusActivity.this, "Agent Connect", getString(R.string.application_status_disclaimer)).show();
                }

            }
        });

        findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ArchiveActivity receives the portfolio item id separately and also the whole
                // application object.
                Intent intent = new Intent(ApplicationStatusActivity.this, ArchiveActivity.class);
                intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                intent.putExtra("APPLICATION_PO", applicationPO);
                startActivity(intent);
            }
        });

    }
}
