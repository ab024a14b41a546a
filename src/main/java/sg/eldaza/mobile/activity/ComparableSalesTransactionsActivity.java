/*
 * Parses the JSON passed in the "TransactionHolder" extra into a TransactionsHolder with Jackson,
 * then shows it through the base class's populateDisplay. Any parse failure goes to
 * ExceptionHandler instead of the list.
 */
package sg.eldaza.mobile.activity;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.TransactionsHolder;

public class ComparableSalesTransactionsActivity extends TransactionListingBaseActivity {

    private String data;

    @Override
    void getParametersFromIntent() {
        data = getIntent().getExtras().getString("TransactionHolder");
    }

    @Override
    void getData() {
        try{
            transactionHolder = getJacksonObjMapper().readValue(data, TransactionsHolder.class);
            populateDisplay( true ,false );
        } catch (Exception e){
            new ExceptionHandler(this, e).run();
        }
    }
}
