/*
 * Shows a screen with one button that opens NewSrxValuationRequestActivity to order a valuation
 * report. getParametersFromIntent records the caller's application, portfolio item and mortgage
 * flag. setViews then uses that context to pick one of two request forms. The request codes 14 and
 * 15 tell the two launches apart when a result returns.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;

public class EDMValuationReport extends BaseActivity {
    public static final String FROM_TYPE_KEY = "FROM TYPE";
    private String FROM_TYPE_REQUEST = "";
    private Button btnOrderValuationReport;
    private ApplicationPO mortgageRateApplicationIdPO = null;
    private ClientPortfolioItemPO portfolioItemPO = null;
    private AutoCompleteTextView autoCompleteTextViewSearch;
    private static int REQUEST_VALUATION_LO = 14;
    private static int REQUEST_VALUATION_MORTGAGE = 15;

    private boolean isFromMortgage = false;
    /**
     * Set when the intent carries either portfolioItems or isFromMortgage, whatever their values;
     * only this flag decides which request the button sends.
     */
    private boolean isFromPortfolioOrMortgage = false;

    @Override
    int getRootLayout() {
        return R.layout.valuation_whydo;
    }

    @Override
    void getParametersFromIntent() {
        if (getIntent().hasExtra(FROM_TYPE_KEY)) {
            FROM_TYPE_REQUEST = getIntent().getStringExtra(FROM_TYPE_KEY);
        }
        if (getIntent().hasExtra("APPLICATION_PO")) {
            mortgageRateApplicationIdPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        }
        if (getIntent().hasExtra("portfolioItems")) {
            isFromPortfolioOrMortgage = true;
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        }
        if (getIntent().hasExtra("isFromMortgage")) {
            isFromPortfolioOrMortgage = true;
            // The extra is read as a Serializable and cast to Boolean, so a caller must put a
            // boolean under this key.
            isFromMortgage = (Boolean) getIntent().getSerializableExtra("isFromMortgage");
        }
    }

    @Override
    void setViews() {
        btnOrderValuationReport = (Button) findViewById(R.id.button_orderValuation);
        btnOrderValuationReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without portfolio or mortgage context, only the application is forwarded, under
                // REQUEST_VALUATION_LO.
                if (!isFromPortfolioOrMortgage) {
                    Intent intent = new Intent(EDMValuationReport.this, NewSrxValuationRequestActivity.class);
                    intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                    intent.putExtra("APPLICATION_PO", mortgageRateApplicationIdPO);
                    startActivityForResult(intent, REQUEST_VALUATION_LO);
                } else {
                    Intent intent = new Intent(EDMValuationReport.this, NewSrxValuationRequestActivity.class);
                    intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                    intent.putExtra("APPLICATION_PO", mortgageRateApplicationIdPO);
                    // The same portfolio item goes under both CLIENT_PORTFOLIO and portfolioItems,
                    // and isFromMortgage is sent as true on this path.
                    intent.putExtra("CLIENT_PORTFOLIO", portfolioItemPO);
                    intent.putExtra("portfolioItems", portfolioItemPO);
                    intent.putExtra("isFromMortgage", true);
                    startActivityForResult(intent, REQUEST_VALUATION_MORTGAGE);
                }
            }
        });
    }
}
