/*
 * Lists the transactions of a selected unit, which arrive as a JSON array string in the
 * "numOwners" intent extra. getParametersFromIntent stores that string. setViews parses it with
 * the base activity's Jackson mapper, maps each element to a TransactionPO, and shows them under
 * an instructions row in one section of a MultiSectionsAdapter.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchResultTransactionsDetailsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;

public class SearchTransactionsNumOwnerActivity extends BaseActivity {

    protected TransactionsHolder transactionHolder;
    private String data;

    protected ListView listView;
    protected MultiSectionsAdapter adapter;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    void getParametersFromIntent() {
        Bundle extras = getIntent().getExtras();
        data = extras.getString("numOwners");
    }

    @Override
    void setViews() {
        try {
            listView = (ListView) findViewById(R.id.listview_transactions);
            adapter = new MultiSectionsAdapter(this, 50);
            // The adapter is attached while still empty; the section is added later, and
            // notifyDataSetChanged then refreshes the list.
            listView.setAdapter(adapter);

            JsonNode transactionsPOListNode = getJacksonObjMapper().readTree(data);

            List<TransactionPO> transactionPOList = new ArrayList<TransactionPO>();
            // This first row carries only the instruction text, so it always comes before the
            // parsed transactions. An array of two elements gives three rows, and an empty array
            // leaves just this row.
            TransactionPO transactionPO = new TransactionPO();
            transactionPO.setInstructions(getString(R.string.numOwner_instructions));
            transactionPOList.add(transactionPO);

            for (int i = 0; i < transactionsPOListNode.size(); i++) {
                JsonNode transNode = transactionsPOListNode.get(i);
                transactionPO = getJacksonObjMapper().readValue(transNode, TransactionPO.class);
                transactionPOList.add(transactionPO);
            }

            adapter.updateOrAddSection(
                    "Details",
                    new SimpleSectionTitleAdapter(this,"'Selected Unit Transactions", R.layout.simple_section_title_light_blue),
                    false,
                    new SearchResultTransactionsDetailsAdapter(this,
                            transactionPOList,
                            true
                    ));
            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            // Any parse or mapping failure above is handed to ExceptionHandler; if it happens
            // before updateOrAddSection, no section is added.
            new ExceptionHandler(this, e).run();
        }
    }

    @Override
    int getRootLayout() { return R.layout.search_result_by_transactions; }
}
