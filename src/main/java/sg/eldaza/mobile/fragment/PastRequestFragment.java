/*
 * Lists the user's completed valuation requests ten per page in a load-more list, with a button
 * that opens the screen for making a new request. Creating the view resets paging and loads page
 * one; reaching the list's end bumps the page number and loads the next page, which is appended.
 * The loadMore flag does two jobs: while false, scroll-loading is off and the next non-empty page
 * replaces the list; once a page arrives it turns true and later pages are appended. An empty page
 * turns it off again and a failed page steps the page number back.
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

public class PastRequestFragment extends Fragment {

    Button btnBuySRXValuation;
    ListView pastvaluationRequestListView;
    ValuationRequestAdapter pastRequestAdapter;

    ViewGroup viewGroupPastNoRequest;

    /**
     * Kept as a field across view recreation, so it is cleared in onCreateView before being handed
     * to a new adapter.
     */
    ArrayList<SrxValuationRequestPO> srxValuationRequestPOs = new ArrayList<SrxValuationRequestPO>();

    /**
     * One-based page number sent to the server; see the worked paging trace in the response
     * handler.
     */
    int pageNo = 1;
    Boolean loadMore = true;

    /**
     * Request code sent with the new-request launch so its result can be told apart from other
     * activity results.
     */
    private static int CREATE_NEW_X_VALUE_REQUEST = 13;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_past_request, container, false);

        pageNo = 1;
        // Scroll-loading stays off until the first page comes back, and the false value also makes
        // that first page replace any old rows.
        loadMore = false;
        srxValuationRequestPOs.clear();

        pastvaluationRequestListView = (ListView) rootView.findViewById(R.id.listViewPastRequest);
        viewGroupPastNoRequest = (ViewGroup) rootView.findViewById(R.id.noRequestLayout);

        pastRequestAdapter = new ValuationRequestAdapter(getActivity(), srxValuationRequestPOs);
        pastvaluationRequestListView.setAdapter(pastRequestAdapter);

        ((LoadMoreListView)pastvaluationRequestListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Don't load if not enabled
                if (loadMore) {
                    // The page number is advanced before the request and is stepped back if that
                    // page fails or is cancelled, but not if it comes back empty.
                    pageNo++;
                    refreshViews();
                }
            }
        });

        btnBuySRXValuation = (Button) rootView.findViewById(R.id.btnRequestNew);
        btnBuySRXValuation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent createNewRequestIntent = new Intent(getActivity(),
                        SRXValuationRequestActivity.class);
                startActivityForResult(createNewRequestIntent, CREATE_NEW_X_VALUE_REQUEST);
            }
        });

        // Initial load of page one.
        refreshViews();

        return rootView;
    }

    /**
     * Builds one page request from the current pageNo, with a fixed page size of ten and type "C",
     * and runs it against the agent endpoint.
     */
    private void refreshViews() {

        Map<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("action", "loadSrxValuationRequests");
        postDataParams.put("type", "C");
        postDataParams.put("page", String.valueOf(pageNo));
        postDataParams.put("perPage", "10");
        String urlPart = "/common/sveMobile.agent";

        SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(this.getActivity(), PackageUtil.getBaseUrl(getActivity()) + urlPart, postDataParams, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObj) throws Exception {
                ((LoadMoreListView) pastvaluationRequestListView).onLoadMoreComplete();

                JSONObject completedValuations = jsonObj.getJSONObject("completedValuations");
                Type listType = new TypeToken<List<SrxValuationRequestPO>>(){}.getType();
                // The page's items arrive as a JSON string under "results", which Gson parses into
                // a list; a JSON null yields a null list, handled like an empty one.
                List<SrxValuationRequestPO> srxValuationRequestPOList = new Gson().fromJson( completedValuations.getString("results"), listType);

                // Trace: page 1 returns 3 items while loadMore is false, so the list is cleared,
                // loadMore turns true and the 3 items are added. Scrolling then asks for page 2;
                // if that is empty, loadMore is true, so it turns false with a "no more" toast and
                // further scrolls are ignored. If page 1 itself is empty, the "no result" toast
                // and empty-state layout are shown.
                if(srxValuationRequestPOList != null && srxValuationRequestPOList.size() != 0) {
                    pastvaluationRequestListView.setVisibility(View.VISIBLE);
                    viewGroupPastNoRequest.setVisibility(View.GONE);

                    if(!loadMore) {
                        srxValuationRequestPOs.clear();
                        loadMore = true;
                    }

                    srxValuationRequestPOs.addAll(srxValuationRequestPOList);
                    pastRequestAdapter.notifyDataSetChanged();
                }
                else if(loadMore) {
                    loadMore = false;
                    UIUtil.showToast(getActivity(), getString(R.string.noMoreResult));
                }
                else {
                    UIUtil.showToast(getActivity(), getString(R.string.noResult));
                    viewGroupPastNoRequest.setVisibility(View.VISIBLE);
                }
            }

        })
        {
            @Override
            protected void onCancelled(Void aVoid) {
                ((LoadMoreListView)pastvaluationRequestListView).onLoadMoreComplete();
                super.onCancelled(aVoid);
            }

            @Override
            protected void actionOnFailure() {
                ((LoadMoreListView)pastvaluationRequestListView).onLoadMoreComplete();
                // The floor of one keeps the page number from going below the first page; a failed
                // page 3 leaves pageNo at 2, so the next scroll asks for page 3 again.
                if (pageNo > 1) pageNo--;
                super.actionOnFailure();
            }
        };

        // The setters return the task, so configuration and execution are chained in one
        // statement.
        requestResponseTask.setCloseWhenError(false).setCheckResponse(false).execute(new Void[]{});
    }
}
