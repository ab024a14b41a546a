/*
 * Lists the user's valuation requests fetched from the server ten per page, and lets the user open
 * a new-request screen or switch the adapter into edit mode. onCreateView resets paging, binds the
 * adapter to srxValuationRequestPOs and loads page 1 through refreshViews. The load-more listener
 * bumps pageNo and calls refreshViews again, while refreshAllViews restarts from page 1. The
 * response handler appends each non-empty page to the shared list and uses loadMore to tell an
 * empty first page from the end of the pages.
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
import android.widget.RelativeLayout;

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

public class CurrentRequestFragment extends Fragment {

	/**
	 * Request code passed when starting the new-request activity, so its result can be recognised
	 * in onActivityResult.
	 */
	public static int CREATE_NEW_X_VALUE_REQUEST = 13;
	public static int UPDATE_X_VALUE_REQUEST = 54;

	public static int UPLOAD_PHOTOS_FOR_VALUATION = 10;
	public static int MAKE_PAYMENT_FOR_REQUEST = 19;

	Button btnCancel;
	Button btnDelete;
	Button btnBuySRXValuation;
	ListView currentRequestListView;
	RelativeLayout noRequestLayout;
	ValuationRequestAdapter currentRequestAdapter;
	/**
	 * The same list object is handed to the adapter; the code only clears and appends to it, then
	 * calls notifyDataSetChanged so the list view picks up the change.
	 */
	ArrayList<SrxValuationRequestPO> srxValuationRequestPOs = new ArrayList<SrxValuationRequestPO>();

	int pageNo = 1;
	/**
	 * False until a non-empty page arrives, then true until a page comes back empty; while false,
	 * reaching the end of the list requests nothing more.
	 */
	Boolean loadMore = true;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup c, final Bundle bundle) {
		super.onCreateView(inflater, c, bundle);
		// The fragment can outlive its view, so a second onCreateView would otherwise keep the old
		// page number and rows.
		pageNo = 1;
		loadMore = false;
		srxValuationRequestPOs.clear();
		View v = inflater.inflate(R.layout.fragment_current_request, c, false);

		currentRequestListView = (ListView) v.findViewById(R.id.listViewCurrentRequest);
		noRequestLayout = (RelativeLayout) v.findViewById(R.id.noRequestLayout);
		currentRequestAdapter = new ValuationRequestAdapter(getActivity(), srxValuationRequestPOs,CurrentRequestFragment.this );
		currentRequestListView.setAdapter(currentRequestAdapter);
		((LoadMoreListView) currentRequestListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (loadMore) {
    				pageNo++;
    				refreshViews();
    			}
			}
		});

		btnBuySRXValuation = (Button) v.findViewById(R.id.btnRequestNew);
		btnBuySRXValuation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					startActivityForResult(new Intent(getActivity(), SRXValuationRequestActivity.class), CREATE_NEW_X_VALUE_REQUEST);

			}
		});
		btnCancel = (Button)v.findViewById(R.id.btnCancel);
		btnDelete = (Button)v.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnCancel.setVisibility(View.VISIBLE);
				currentRequestAdapter.setEditMode(true);
				currentRequestAdapter.notifyDataSetChanged();
				btnDelete.setVisibility(View.GONE);
				
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnDelete.setVisibility(View.VISIBLE);
				currentRequestAdapter.setEditMode(false);
				currentRequestAdapter.notifyDataSetChanged();
				btnCancel.setVisibility(View.GONE);
				
			}
		});

		refreshViews();
		return v;
	}

	/**
	 * Only forwards to the superclass; nothing here reloads the list.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void refreshAllViews(){
		pageNo = 1;
		loadMore = false;
		srxValuationRequestPOs.clear();
		// The adapter is null if this runs before onCreateView.
		if (currentRequestAdapter != null) {
			currentRequestAdapter.notifyDataSetChanged();
		}
		refreshViews();
	}
	private void refreshViews() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "loadSrxValuationRequests");
		params.put("type", "B");
		params.put("page", String.valueOf(pageNo));
		params.put("perPage", "10");

		new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/common/sveMobile.agent", params, "",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsonObj) throws Exception {
						if (jsonObj != null) {
							// Rows arrive under awaitingPayment; a response without it but with
							// Error shows that message in a dialog instead.
							if (jsonObj.has("awaitingPayment")) {
								((LoadMoreListView) currentRequestListView).onLoadMoreComplete();
								JSONObject jsonData = jsonObj.getJSONObject("awaitingPayment");

								// The TypeToken keeps the element type that a plain List class
								// would lose to erasure, so Gson builds SrxValuationRequestPO
								// objects.
								Type collectionType = new TypeToken<List<SrxValuationRequestPO>>() {
								}.getType();
								List<SrxValuationRequestPO> srxRequestPOs = new Gson().fromJson(jsonData.getString("results"), collectionType);
								if( srxRequestPOs != null && srxRequestPOs.size() > 0) {
									noRequestLayout.setVisibility(View.GONE);
									currentRequestListView.setVisibility(View.VISIBLE);
									// First non-empty page: drop any leftover rows and enable
									// further paging.
									if (!loadMore) {
		    							srxValuationRequestPOs.clear();
		    							loadMore = true;
		    						}
									srxValuationRequestPOs.addAll(srxRequestPOs);
									currentRequestAdapter.notifyDataSetChanged();
								}else {
									// An empty page after earlier pages means the pages are used
									// up; an empty first page shows the no-request layout.
									// Example: page 3 comes back empty, so loadMore turns false
									// and the no-more toast appears.
									if(loadMore) {
		                                loadMore = false;
		                                UIUtil.showToast(getActivity(), getString(R.string.noMoreResult));
		                            } else{
		                            	UIUtil.showToast(getActivity(), getString(R.string.noResult));
		                            	noRequestLayout.setVisibility(View.VISIBLE);
		                            }
								}
							}
							// only if response has Error , Show dialog
							else if (jsonObj.has("Error")) {
								String errMsg = jsonObj.getString("Error");
								UIUtil.getAlertDialog(getActivity(), "Agent Connect", errMsg).show();
							}
						}

					}

					
				}) {

			protected void onCancelled(Void nothing) {
				((LoadMoreListView) currentRequestListView).onLoadMoreComplete();
				super.onCancelled(nothing);
			}

			@Override
			protected void actionOnFailure() {
				((LoadMoreListView) currentRequestListView).onLoadMoreComplete();
				// Undoes the increment from onLoadMore so the next attempt requests the same page;
				// page 1 is never decremented.
				if (pageNo > 1) pageNo--;
				super.actionOnFailure();
			}
		}.setCloseWhenError(false).setCheckResponse(false).execute();
	}


}
