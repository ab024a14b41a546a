/*
 * Shows the status of a valuation application and offers two actions: opening the archive or
 * viewing the valuation report PDF. The archive receives a "clientPortfolioItemId", taken from the
 * portfolio item when one was passed and otherwise from the application, together with the
 * application itself. The report button opens the PDF viewer only when the application carries a
 * report URL, and otherwise shows a toast.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;

public class SrxValuationStatusActivity extends BaseActivity {

    ApplicationPO applicationPO;
    ClientPortfolioItemPO portfolioItemPO;

    @Override
    int getRootLayout() {
        return R.layout.activity_srx_valuation_status;
    }

    @Override
    void getParametersFromIntent() {
        // The application extra is read whether or not it is present; the portfolio item is
        // optional.
        applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        if(getIntent().hasExtra("portfolioItems")){
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        }
    }

    @Override
    void setViews() {
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        (findViewById(R.id.btnArchive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SrxValuationStatusActivity.this, ArchiveActivity.class);

                // The portfolio item takes precedence; when neither object exists, no id extra is
                // added and the archive still opens.
                if(portfolioItemPO != null) {
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                } else if(applicationPO != null) {
                    intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                }

                intent.putExtra("APPLICATION_PO", applicationPO);
                startActivity(intent);
            }
        });

        (findViewById(R.id.btnDownloadSRXValuationReport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link of the chain is checked in order, so a missing application, a missing
                // valuation request or a blank URL all end in the toast instead of opening the
                // viewer.
                if (applicationPO != null
                        && applicationPO.valuationRequest != null
                        && !StringUtil.isNullOrEmpty(applicationPO.valuationRequest.reportPdfUrl)){
                    Intent intent = new Intent(SrxValuationStatusActivity.this, MyPdfViewActivity.class);
                    intent.putExtra("reportPdfUrl",applicationPO.valuationRequest.reportPdfUrl);
                    startActivity(intent);
                }else{
                    Toast.makeText(SrxValuationStatusActivity.this, "Report Url is missing", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });
    }
}
