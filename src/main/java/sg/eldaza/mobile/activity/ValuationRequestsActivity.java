/*
 * Lists valuation requests fetched from the server five at a time in a pull-to-refresh list that
 * ends with a load-more row. Pulling to refresh replaces the list, and load-more appends to it,
 * using the shared requests list's size as the next start index. The bottom buttons switch between
 * normal and delete mode; the row adapter reads viewState through the adapter interface and calls
 * onDeleteRequest. After a new request is created, requestIdSelected is set to "0", so the next
 * load selects the first item and scrolls to it.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.ValuationRequestsAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.component.ViewState;
import sg.eldaza.mobile.domain.ValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ValuationRequestsActivity extends BaseActivity implements ValuationRequestsAdapter.AdapterInterface {

    /**
     * Request code for creating a new indicative valuation; only RESULT_OK with this code triggers
     * a reload.
     */
    private static final int ACTIVITY_FOR_RESULT_NEW_INDICATIVE = 1;

    private TextView textViewClientName;
    private PullToRefreshListView listViewRequests;
    private MultiSectionsAdapter2 adapter;

    private Button buttonNew;
    private Button buttonDelete;
    private Button buttonCancel;

    /**
     * Read by the row adapter through getViewState to decide whether rows show delete controls.
     */
    private ViewState viewState = ViewState.NORMAL;
    /**
     * Id of the row to scroll to after a load. "0" means the first row of the next result. It
     * stays set until clearRequestIdSelected is called.
     */
    private String requestIdSelected;
    /**
     * true means the next fetch appends a page; false means it replaces the list from the start.
     */
    private boolean loadMore = false;

    /**
     * Shared with the requests section of the adapter, so changes here show after
     * notifyDataSetChanged.
     */
    private final List<ValuationRequestPo> requests = new ArrayList<ValuationRequestPo>();

    @Override
    void getParametersFromIntent() {

    }

    @Override
    int getRootLayout() {
        return R.layout.valuation_requests;
    }

    @Override
    void setViews() {
        textViewClientName = (TextView) findViewById(R.id.textView_ClientName);
        textViewClientName.setText(R.string.valuationRequests_title);

        listViewRequests = (PullToRefreshListView) findViewById(R.id.listView_requests);
        listViewRequests.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always reloads the first page and leaves delete mode.
                viewState = ViewState.NORMAL;
                loadMore = false;
                refreshDynamicViews();
            }
        });

        adapter = new MultiSectionsAdapter2(this);
        adapter.updateOrAddSection("requests", null, false, new ValuationRequestsAdapter(this, requests, this));
        // The load-more row is its own section after the requests, so it always sits at the end of
        // the list.
        adapter.updateOrAddSection("loadMore", null, false, new LoadMoreAdapter(this, new LoadMoreListener() {
            @Override
            public void loadMore() {
                ValuationRequestsActivity.this.loadMore = true;
                ValuationRequestsActivity.this.refreshDynamicViews();
            }
        }));
        listViewRequests.setAdapter(adapter);

        buttonNew = (Button) findViewById(R.id.button_new);
        buttonNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ValuationRequestsActivity.this, NewIndicativeValuationActivity.class), ACTIVITY_FOR_RESULT_NEW_INDICATIVE);
            }
        });

        buttonDelete = (Button) findViewById(R.id.button_delete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rows redraw in delete mode because the adapter reads viewState again on
                // notifyDataSetChanged.
                viewState = ViewState.DELETE;
                adapter.notifyDataSetChanged();
                refreshBottomBar();
            }
        });

        buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                viewState = ViewState.NORMAL;
                adapter.notifyDataSetChanged();
                refreshBottomBar();
            }
        });

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();

            }
        });

        // First load of the list; loadMore is still false, so no start index is sent.
        refreshDynamicViews();
    }

    private void refreshDynamicViews() {
        refreshListView();
        refreshBottomBar();
    }

    /**
     * Fetches up to 5 requests. When loading more, startIdx is the current count, so with 10 rows
     * loaded the next page starts at 10. A first page or refresh sends no startIdx.
     */
    private void refreshListView() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "5");
        if (loadMore) {
            params.put("startIdx", requests.size() + "");
        }
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getRequests",
                params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObj) throws Exception {
                // The refresh spinner is stopped before parsing.
                listViewRequests.onRefreshComplete();

                Type type = new TypeToken<List<ValuationRequestPo>>() {}.getType();

                // This local list hides the field of the same name, which is why the field is
                // always reached through ValuationRequestsActivity.this.
                List<ValuationRequestPo> requests = new Gson().fromJson(jsonObj.getString("data"), type);

                // An empty page leaves the current rows as they are and only shows a toast, worded
                // by whether this was a load-more or a fresh load.
                if (requests == null || requests.size() == 0) {
                    if (loadMore) {
                        UIUtil.showToast(ValuationRequestsActivity.this, getString(R.string.noMoreResult));
                    } else {
                        UIUtil.showToast(ValuationRequestsActivity.this, getString(R.string.noResult));
                    }
                } else {
                    if (!loadMore) {
                        ValuationRequestsActivity.this.requests.clear();
                    }
                    ValuationRequestsActivity.this.requests.addAll(requests);
                    adapter.notifyDataSetChanged();
                    // Turns the "0" marker into the first row's id, for example after a new
                    // request is created, so the scroll below goes to the top entry.
                    if (!StringUtil.isNullOrEmpty(ValuationRequestsActivity.this.requestIdSelected)
                            && ValuationRequestsActivity.this.requestIdSelected.equals("0") && ValuationRequestsActivity.this.requests.size() > 0) {
                        ValuationRequestsActivity.this.requestIdSelected = ValuationRequestsActivity.this.requests.get(0).getId();
                    }
                    int index = getIndexFromRequestsByValuationId(requestIdSelected, ValuationRequestsActivity.this.requests);
                    if (index != -1) {
                        listViewRequests.getRefreshableView().setSelection(index);
                    }
                }
            }
        }) {

            @Override
            protected void actionOnFailure() {
                super.actionOnFailure();
                listViewRequests.onRefreshComplete();
            }
        }.setCloseWhenError(false);
        task.setResponseCheckingSituation(1);
        task.execute();
    }

    /**
     * Linear search by id. Returns -1 for a null or empty id, a null list, or no match; otherwise
     * the first matching position.
     */
    private int getIndexFromRequestsByValuationId(String valuationId, List<ValuationRequestPo> requests) {
        int index = -1;
        if (!StringUtil.isNullOrEmpty(valuationId) && requests != null) {
            for (int i = 0; i < requests.size(); i++) {
                ValuationRequestPo request = requests.get(i);
                if (request.getId().equals(valuationId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Exactly one of Delete and Cancel is visible: Delete in normal mode, Cancel in delete mode.
     */
    private void refreshBottomBar() {
        buttonDelete.setVisibility(viewState == ViewState.NORMAL ? View.VISIBLE : View.GONE);
        buttonCancel.setVisibility(viewState == ViewState.NORMAL ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled creation or any other request code leaves the list untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_FOR_RESULT_NEW_INDICATIVE) {
            requestIdSelected = "0";
            viewState = ViewState.NORMAL;
            loadMore = false;
            refreshDynamicViews();
        }
    }

    /**
     * Asks for confirmation, then sends the delete. On success the row is removed locally by id
     * without fetching the list again; if the id is no longer listed, the list is only redrawn.
     */
    @Override
    public void onDeleteRequest(final String id) {
        UIUtil.getAlertDialogBuilder(this).setMessage(R.string.areYouSureToDelete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                SimpleRequestResponseTask task = new SimpleRequestResponseTask(ValuationRequestsActivity.this,
                        PackageUtil.getBaseUrl(ValuationRequestsActivity.this) + "/common/sveMobile.agent?action=deleteRequest", params, "result",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject jsonObj) throws Exception {
                        int index = getIndexFromRequestsByValuationId(id, requests);
                        if (index != -1) {
                            requests.remove(index);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }).setCloseWhenError(false);
                task.setResponseCheckingSituation(1);
                task.execute();
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public String getRequestIdSelected() {
        return requestIdSelected;
    }

    @Override
    public void clearRequestIdSelected() {
        requestIdSelected = null;
    }

    /**
     * Called by the load-more row to ask the activity for the next page.
     */
    public interface LoadMoreListener {

        void loadMore();
    }

    /**
     * Single-row adapter for the load-more section. A listener is set on the row's text each time
     * the row is drawn, so a recycled view also gets one.
     */
    public static class LoadMoreAdapter extends SimpleBaseAdapter {

        private Context context;
        private LoadMoreListener listener;

        public LoadMoreAdapter(Context context, LoadMoreListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Always one row, so load-more stays visible even after a page comes back empty.
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.valuation_requests_row_load_more, null);
            }

            TextView textViewLoadMore = (TextView) convertView.findViewById(R.id.textView_loadMore);
            if (textViewLoadMore != null) {
                textViewLoadMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        listener.loadMore();
                    }
                });
            }

            return convertView;
        }
    }
}
