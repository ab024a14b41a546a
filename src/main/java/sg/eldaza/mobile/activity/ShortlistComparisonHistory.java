/*
 * Lists a client's past shortlist comparisons, fetched from the consumer servicing endpoint.
 * setViews starts the request with clientUserId and shortlistComparisonIds, so
 * getParametersFromIntent must run before it. The response's "result" string is parsed with Gson
 * into ShopcartComparisonPO objects and shown through ShortlistCompareHistoryArrayAdapter.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.ShortlistCompareHistoryArrayAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ShopcartComparisonPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ShortlistComparisonHistory extends BaseActivity {

    private ListView listView;
    private List<ShopcartComparisonPO> results;
    private ShortlistCompareHistoryArrayAdapter historyAdapter;
    private TextView cancelButton;
    private TextView doneButton;

    private String clientUserId;
    /**
     * Sent to the server unchanged, as one string.
     */
    private String shortlistComparisonIds;

    @Override
    int getRootLayout() {
        return R.layout.shortlist_compare_history;
    }

    @Override
    void getParametersFromIntent() {
        clientUserId = getIntent().getStringExtra("clientUserId");
        shortlistComparisonIds = getIntent().getStringExtra("shortlistComparisonIds");
    }

    @Override
    void setViews() {
        listView = (ListView) findViewById(R.id.compareHistoryListView);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        doneButton = (TextView) findViewById(R.id.doneButton);
        loadShortlistComparisons();

        // Cancel and Done both just go back; no result is set for the caller.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The request carries the signed-in user's id and email from UserDao plus the two intent
     * values. A missing extra goes in as a null map value, which HashMap allows.
     */
    private void loadShortlistComparisons() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadShortlistComparisons");
        params.put("userId", UserDao.getUserId(this));
        params.put("username", UserDao.getUserEmail(this));
        params.put("clientUserId", clientUserId);
        params.put("shortlistComparisonIds", shortlistComparisonIds);

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerServicing, params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // A null response leaves the list without an adapter. getString throws if the
                // response has no "result" key, and the exception propagates out of
                // handleResponse.
                if (response != null) {
                    // The TypeToken keeps the List element type, which a plain class literal would
                    // lose to erasure.
                    results = new Gson().fromJson(response.getString("result"), new TypeToken<List<ShopcartComparisonPO>>() {
                    }.getType());
                    // The adapter is built on the application context and is given clientUserId.
                    historyAdapter = new ShortlistCompareHistoryArrayAdapter(getApplicationContext(), R.layout.shortlist_comparison_log, results, clientUserId);
                    historyAdapter.notifyDataSetChanged();
                    listView.setAdapter(historyAdapter);
                }
            }
        });
        task.setCloseWhenError(false);
        task.execute();
    }

    public void goBack(View v) {
        super.onBackPressed();
    }

}
