/*
 * Shows a paged list of valuation requests fetched from the server, plus a button that opens the
 * screen for making a new request. onCreateView resets the paging state, empties the shared list,
 * binds the adapter and loads page one through refreshViews. When the list is scrolled to its end,
 * the load-more listener raises pageNo and calls refreshViews again, but only while loadMore is
 * true. Each response's results are added to the same list the adapter reads. A failed or
 * cancelled request moves pageNo back so that the same page is asked for again.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SRXValuationRequestActivity;
import sg.eldaza.mobile.adapter.ValuationRequestAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class WaitingValuationFragment extends Fragment {
    ListView waitingvaluationRequestListView;
    /**
     * The adapter reads this same list object, so adding to it and then calling
     * notifyDataSetChanged is what updates the rows.
     */
    ArrayList<SrxValuationRequestPO> srxValuationRequestPOs = new ArrayList<SrxValuationRequestPO>();
    Button btnBuySRXValuation;
    ViewGroup viewGroupWaitingValuationNoRequest;
    /**
     * Request code passed along when the new-request activity is started, so its result can be
     * told apart from other results.
     */
    private static int CREATE_NEW_X_VALUE_REQUEST = 13;
    ValuationRequestAdapter waitingValuationRequestAdapter;
    /**
     * One-based page index sent as the "page" parameter, with ten rows per page.
     */
    int pageNo = 1;
    /**
     * True once a page has returned rows, and false again after view creation or after an empty
     * page, which ends paging.
     */
    Boolean loadMore = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_past_request, container, false);
        pageNo = 1;
        // paging stays off until the first page has returned results
        loadMore = false;
        srxValuationRequestPOs.clear();
        waitingvaluationRequestListView = (ListView) view.findViewById(R.id.listViewPastRequest);
        viewGroupWaitingValuationNoRequest = (ViewGroup) view.findViewById(R.id.noRequestLayout);
        waitingValuationRequestAdapter = new ValuationRequestAdapter(getActivity(),srxValuationRequestPOs);
        waitingvaluationRequestListView.setAdapter(waitingValuationRequestAdapter);
        ((LoadMoreListView) waitingvaluationRequestListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Before the first results arrive, or after an empty page, reaching the end of the
                // list requests nothing.
                if(loadMore){
                    pageNo += 1;
                    refreshViews();
                }

            }
        });

        btnBuySRXValuation = (Button) view.findViewById(R.id.btnRequestNew);

        btnBuySRXValuation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(),SRXValuationRequestActivity.class),CREATE_NEW_X_VALUE_REQUEST);
            }
        });

        // Loads page one. pageNo was reset above, so a recreated view starts over.
        refreshViews();
        return view;
    }

    private void refreshViews() {
        Map<String, String> postParameters = new HashMap<String, String>();
        postParameters.put("action", "loadSrxValuationRequests");
        postParameters.put("type", "P");
        postParameters.put("page", String.valueOf(pageNo));
        // Records the page this call asked for, so the failure handlers roll back from it even if
        // pageNo changes later. For example, if page 3 fails, pageNo becomes 2 and the next
        // load-more asks for page 3 again.
        final int requestedPage = pageNo;
        postParameters.put("perPage", "10");


        SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(
                getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/common/sveMobile.agent", postParameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            // The footer spinner is cleared before parsing, so it stops even if getJSONObject or
            // Gson throws.
            @Override
            public void handleResponse(JSONObject jsonResponse) throws Exception {
                ((LoadMoreListView) waitingvaluationRequestListView).onLoadMoreComplete();
                JSONObject result = jsonResponse.getJSONObject("awaitingValuation");
                Type listType = new TypeToken<List<SrxValuationRequestPO>>() {
                }.getType();
                // "results" holds a JSON array as a string, which Gson parses here into request
                // objects.
                List<SrxValuationRequestPO> list = new Gson().fromJson(result.getString("results"), listType);
                if (list != null && list.size() != 0) {
                    waitingvaluationRequestListView.setVisibility(View.VISIBLE);
                    viewGroupWaitingValuationNoRequest.setVisibility(View.GONE);
                    // On the first non-empty page after a reset, any old rows are dropped and
                    // paging is turned on.
                    if (!loadMore) {
                        srxValuationRequestPOs.clear();

                        loadMore = true;
                    }
                    srxValuationRequestPOs.addAll(list);
                    waitingValuationRequestAdapter.notifyDataSetChanged();
                }else {
                    // If paging was on, an empty page means the end has been passed: paging stops
                    // and "no more" is shown. Otherwise page one was empty, so the no-request
                    // layout is shown.
                    if(loadMore){
                        loadMore = false;
                        UIUtil.showToast(getActivity(), getString(R.string.noMoreResult));
                    }
                    else{
                        UIUtil.showToast(getActivity(),getString(R.string.noResult));
                        viewGroupWaitingValuationNoRequest.setVisibility(View.VISIBLE);
                    }

                }


            }
        }) {
            @Override
            protected void onCancelled(Void v) {
                ((LoadMoreListView) waitingvaluationRequestListView).onLoadMoreComplete();
                // Page one is never rolled back, so pageNo never drops below 1.
                if (requestedPage > 1) pageNo = requestedPage - 1;
                super.onCancelled(v);
            }

            @Override
            protected void actionOnFailure() {
                ((LoadMoreListView) waitingvaluationRequestListView).onLoadMoreComplete();
                if (requestedPage > 1) pageNo = requestedPage - 1;
                super.actionOnFailure();
            }
        };
       requestResponseTask.setCloseWhenError(false).setCheckResponse(false).execute();
    }

}
