/*
 * Shows a list of customer enquiries: rows are first read from a local database table, then merged
 * with a server response and re-read. setViews wires up the views and shows the stored rows. It
 * then asks the server for the list, right away if no rows are stored and otherwise after a short
 * delay. handleSrxEnquiryDisplay writes each server row into the database and rebuilds the adapter
 * from it. Checked rows are tracked in selectedEnquiries together with the adapter's checkbox
 * array and the checkAll flag, and deleting sends the ids to the server while removing them
 * locally at once.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.CustomerEnquiryAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.dao.CustomerEnquiryDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.CustomerEnquiryPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Handles taps on list rows itself, and fills in the setup hooks of BaseActivity: setViews,
 * getRootLayout and an empty getParametersFromIntent.
 */
public class CustomerEnquiryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	protected static String ACTION_LOAD_AGENT_ENQUIRIES = "loadAgentEnquiries";
	protected static String ACTION_DELETE_SRX_AGENT_ENQUIRY = "deleteSRXAgentEnquiry";
	protected static String PARAM_USER_ID = "userid";
	protected static String PARAM_ENQUIRY_IDS = "enquiryIds";
	protected static String PARAM_ENQUIRY_ID = "enquiryId";
	/**
	 * Unread indicator values: isUnread compares against the unread value ignoring case, and
	 * onItemClick writes the read value when a row is opened.
	 */
	private static final String CUSTOMER_ENQUIRY_IS_UNREAD = "1";
	private static final String CUSTOMER_ENQUIRY_IS_READ = "0";
	/**
	 * Request code for the detail screen, matched again in onActivityResult.
	 */
	private final static int FROM_CUSTOMER_ENQUIRY = 1110;
	private PullToRefreshListView listview;
	private CustomerEnquiryDao customerEnquiryDb;
	/**
	 * The list parsed from the latest server response, only read inside handleSrxEnquiryDisplay.
	 */
	private List<CustomerEnquiryPO> customerEnquiryListServer;
	/**
	 * Rows behind the adapter; after each merge or delete it is replaced or trimmed, and
	 * onItemClick indexes it with the tapped position minus one.
	 */
	private List<CustomerEnquiryPO> customerEnquiryList;
	/**
	 * Ids of checked rows as strings; getSelectedCustomerEnquiriesId parses them to integers for
	 * the delete request.
	 */
	private List<String> selectedEnquiries;
	private boolean showCheckBox = false;
	private boolean checkAll = false;
	private TextView textViewTitle;
	private CustomerEnquiryAdapter adapter;
	private LinearLayout originalTitle;
	private RelativeLayout displayProgress;
	private TextView textviewLoadingTitle;
	private FrameLayout frameLayoutNoCustomerEnquiries;
	private FrameLayout frameLayoutActionBarMain;
	private FrameLayout frameLayoutActionBarEdit;
	private ActionsLinearLayout actionBar;
	private ActionsLinearLayout actionBarEdit;
	private CheckBox checkAllCB;
	private Context context = this;
	private CustomerEnquiryActivity activity = this;
	/**
	 * The latest load task, kept so a new load, the Edit action or a row tap can cancel it while
	 * it runs.
	 */
	private SimpleRequestResponseTask task;
	/**
	 * The row opened last, which onActivityResult uses to find the row to drop.
	 */
	private CustomerEnquiryPO clickedPO;

	@Override
	void getParametersFromIntent() {
		
	}

	@Override
	void setViews() {
		textViewTitle = (TextView) findViewById(R.id.titleTextView);
		// With 0 the title shows no count until a load sets one.
		setTitleNum(0);
        originalTitle = ((LinearLayout) findViewById(R.id.linearLayout_titleCenter));
        displayProgress = ((RelativeLayout) findViewById(R.id.relativeLayout_titleLoading));
        textviewLoadingTitle = (TextView) ((Activity) context).findViewById(R.id.textview_loadingTitle);
        frameLayoutNoCustomerEnquiries = (FrameLayout) findViewById(R.id.frameLayout_customerEnquiryNoEnquiries);
        
        frameLayoutActionBarMain = (FrameLayout) findViewById(R.id.frameLayout_ssmActionBarMain);
        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar_ssm);
        actionBar.setActionItems(generateActionBarItems());
        actionBar.drawActionBar();
        frameLayoutActionBarEdit = (FrameLayout) findViewById(R.id.frameLayout_ssmActionBarEdit);
        actionBarEdit = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar_ssm_edit);
        actionBarEdit.setActionItems(generateActionBarItemsEdit());
        actionBarEdit.drawActionBar();
        // Both action bars start hidden; firstLoadFromLocalDb and later loads decide which one to
        // show.
        frameLayoutActionBarMain.setVisibility(View.GONE);
        frameLayoutActionBarEdit.setVisibility(View.GONE);
        
        selectedEnquiries = new ArrayList<String>();
        listview = (PullToRefreshListView) findViewById(R.id.listview_customerEnquiries);
        listview.getLoadingLayoutProxy().setLoadingDrawable(null);
        listview.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pleaseWait));
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
        		// Pulling to refresh leaves edit mode and clears every checkbox and selected id
        		// before reloading, so an old selection does not carry over to the reloaded rows.
        		hideCheckBox();
        		if (adapter != null)
        		{
        			adapter.clearAllCheckbox();
        			adapter.notifyDataSetChanged();
        		}
        		selectedEnquiries.clear();
            	getCustomerEnquiries(Constants.CUSTOMER_ENQUIRY_PROGRESS);
            }
        });
        listview.setOnItemClickListener(this);
        checkAllCB = (CheckBox) findViewById(R.id.checkbox_customerEnquiryCheckAll);
        checkAllCB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null)
				{
					// The flag flips on each tap and decides the new state for every row;
					// determineCheckAll keeps it in step with the checkbox when single rows
					// change.
					checkAll = !checkAll;
					boolean[] checkBoxState = adapter.getCheckBoxState();
					int length = checkBoxState.length;
					for (int i = 0; i < length; i++)
					{
						checkBoxState[i] = checkAll;
					}
					
					if (checkAll)
					{
						// Replaces the selection with every id the adapter reports, e.g. three
						// rows give three ids.
						addAllSelectedEnquiries(adapter.getEnquiries());
					}
					else
					{
						removeAllSelectedEnquiries();
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
        customerEnquiryDb = new CustomerEnquiryDao(this);
        firstLoadFromLocalDb();
        // With no stored rows the server is asked at once with the full progress display;
        // otherwise the stored rows stay on screen and a quiet reload follows 800 ms later. The
        // timer fires on its own thread, so runOnUiThread is needed before touching views or
        // starting the task.
        if (customerEnquiryList.size() == 0)
        {
        	getCustomerEnquiries(Constants.CUSTOMER_ENQUIRY_PROGRESS);
        }
        else
        {
        	Timer timer = new Timer();
        	timer.schedule(new TimerTask() {
			    @Override
			    public void run() {
			    	runOnUiThread(new Runnable() {
                        public void run() {
                            getCustomerEnquiries(Constants.PROGRESS_WITHOUT_SHOWING_STATUS);
                        }
                    });
			    }
        	}, 800);
        }
	}

	@Override
	int getRootLayout() {
		return R.layout.customer_enquiry_list;
	}
	
	/**
	 * Reads all stored rows into customerEnquiryList; an adapter is made only when rows exist, so
	 * it stays null for an empty table and other methods check for that.
	 */
	private void firstLoadFromLocalDb()
    {
		customerEnquiryDb.open();
		customerEnquiryList = customerEnquiryDb.getAllCustomerEnquiries();
		customerEnquiryDb.close();
		// Unlike setTitleNum, this always shows a count, for example "(0)" for an empty table.
		textViewTitle.setText(getString(R.string.ssm_customer_enquiries) + " (" + customerEnquiryList.size() + ")");
		if (customerEnquiryList != null && customerEnquiryList.size() > 0)
		{
			adapter = new CustomerEnquiryAdapter(activity, customerEnquiryList, showCheckBox);
			listview.setAdapter(adapter);
			showMainActionBar();
		}
		else
		{
			hideActionBars();
		}
    }
	
	/**
	 * Starts a server load. An empty list forces the full progress status even for a quiet call
	 * such as from onRestart, and a running load is cancelled and the title restored first, so
	 * only one load updates the list at a time.
	 */
	private void getCustomerEnquiries(String progressStatus)
	{
		if (customerEnquiryList != null && customerEnquiryList.size() == 0)
		{
			progressStatus = Constants.CUSTOMER_ENQUIRY_PROGRESS;
		}
	    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
	    {
	    	resetTitle();
	        task.cancel(true);
	    }
		// The response is passed to handleResponse; the actionOnFailure override also ends the
		// pull-to-refresh spinner. executeOnExecutor with the thread pool lets this task run
		// alongside other AsyncTasks instead of queueing on the default serial executor.
		task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/search.mobile3", populateRequestParameterMap(), "srxEnquiryInfoList", false, progressStatus, "Updating...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject jsonResult) throws Exception {
				if (jsonResult != null)
				{
					// A non-empty server array is merged; an empty one only switches to the
					// no-enquiries panel when no local rows exist, so stored rows stay visible.
					if (((JSONArray) jsonResult.get("srxEnquiryInfoList")).length() > 0)
					{
						handleSrxEnquiryDisplay(jsonResult);
					}
					else if (customerEnquiryList.size() < 1)
					{
						hideActionBars();
					}
					listview.onRefreshComplete();
				}
			}
		})
		{
			@Override
			protected void actionOnFailure() {
				super.actionOnFailure();
				listview.onRefreshComplete();
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * The load request carries only the action name, unlike the delete request, which adds the
	 * user id and the ids.
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> result = new HashMap<String, String>();
		result.put("action", ACTION_LOAD_AGENT_ENQUIRIES);
		return result;
	}
	
	/**
	 * Merges the server list into the database. A server id missing locally is added to the
	 * in-memory list and sets both flags; a known id whose unread indicator differs updates the
	 * matching in-memory row and sets isRefresh only. Every server row is then passed to
	 * addCustomerEnquiry. For example, local ids 1 and 2 with a server reply of 2 (indicator
	 * changed) and 3 (new) give a title count of 3, and the adapter is rebuilt without keeping the
	 * scroll position.
	 */
	private void handleSrxEnquiryDisplay(JSONObject jsonResult) throws IOException, JsonParseException, JsonMappingException, JSONException
	{
		boolean isRefresh = false;
		boolean isFirstTimeRefresh = false;
		try
    	{
    		Gson gson = new Gson();
        	customerEnquiryListServer = gson.fromJson(jsonResult.get("srxEnquiryInfoList").toString(), new TypeToken<List<CustomerEnquiryPO>>(){}.getType());
    	}
    	catch (Exception e)
    	{
    		// A parse failure is only logged, and the merge loop below is skipped when the list is
    		// null or empty.
    		Log.e("srxEnquiryInfoList", e.getStackTrace().toString());
    	}
		customerEnquiryDb.open();
		if (customerEnquiryListServer != null && customerEnquiryListServer.size() != 0)
		{
    		for (CustomerEnquiryPO enquiryFromServer : customerEnquiryListServer)
    		{
    			CustomerEnquiryPO enquiryFromLocal = customerEnquiryDb.getCustomerEnquiryById(enquiryFromServer.getId());
    			if (enquiryFromLocal == null)
    			{
    				customerEnquiryList.add(enquiryFromServer);
    				isRefresh = true;
    				isFirstTimeRefresh = true;
    			}
    			else
    			{
    				if (!TextUtils.equals(enquiryFromLocal.getUnReadInd(), enquiryFromServer.getUnReadInd()))
    				{
    					for (CustomerEnquiryPO enquiryPO : customerEnquiryList)
    					{
    						if (enquiryPO.getId().equalsIgnoreCase(enquiryFromServer.getId()))
    						{
    							enquiryPO.setUnReadInd(enquiryFromServer.getUnReadInd());
    							break;
    						}
    					}
    					isRefresh = true;
    				}
    			}
    			customerEnquiryDb.addCustomerEnquiry(enquiryFromServer);
    		}
		}
		customerEnquiryDb.close();
		
		// The title count and main bar change only when something changed, while an empty list
		// always switches to the no-enquiries panel.
		if (customerEnquiryList.size() > 0)
		{
			if (isRefresh)
			{
				showMainActionBar();
				setTitleNum(customerEnquiryList.size());
			}
		}
		else
		{
			hideActionBars();
			setTitleNum(0);
		}
		
		// Both branches re-read every row from the database and build a new adapter with the
		// current edit mode; only when no new id arrived is the scroll position restored.
		if (adapter == null || isFirstTimeRefresh)
		{
			customerEnquiryDb.open();
			customerEnquiryList = customerEnquiryDb.getAllCustomerEnquiries();
			customerEnquiryDb.close();
			adapter = new CustomerEnquiryAdapter(activity, customerEnquiryList, showCheckBox);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		else
		{
			// keep the current scroll position while reloading the list
			int oldPosition = listview.getRefreshableView().getFirstVisiblePosition();
			View v = listview.getRefreshableView().getChildAt(0);
			// Pixel offset of the first visible row below the list's top padding, e.g. a child top
			// of 40 with padding 10 gives 30; with no child it is 0.
			int offsetTop = (v == null) ? 0 : (v.getTop() - listview.getRefreshableView().getPaddingTop());
			
			customerEnquiryDb.open();
			customerEnquiryList = customerEnquiryDb.getAllCustomerEnquiries();
			customerEnquiryDb.close();
			adapter = new CustomerEnquiryAdapter(activity, customerEnquiryList, showCheckBox);
			listview.setAdapter(adapter);
			listview.getRefreshableView().setSelectionFromTop(oldPosition, offsetTop);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears selected ids and reloads quietly; onRestart calls this.
	 */
	private void refresh()
	{
		selectedEnquiries.clear();
		getCustomerEnquiries(Constants.PROGRESS_WITHOUT_SHOWING_STATUS);
	}
	
	/**
	 * Main bar on, edit bar and empty-list panel off; hideActionBars is the opposite state for an
	 * empty list.
	 */
	private void showMainActionBar()
	{
		frameLayoutActionBarMain.setVisibility(View.VISIBLE);
		frameLayoutActionBarEdit.setVisibility(View.GONE);
		frameLayoutNoCustomerEnquiries.setVisibility(View.GONE);
	}
	
	private void hideActionBars()
	{
		frameLayoutActionBarMain.setVisibility(View.GONE);
		frameLayoutActionBarEdit.setVisibility(View.GONE);
		frameLayoutNoCustomerEnquiries.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Enters edit mode: rows show checkboxes and the Delete/Cancel bar replaces the main bar.
	 */
	public void showCheckBox()
	{
		showCheckBox = true;
		if (adapter != null)
		{
			adapter.setShowCheckBox(showCheckBox);
			adapter.notifyDataSetChanged();
		}
		frameLayoutActionBarMain.setVisibility(View.GONE);
		frameLayoutActionBarEdit.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Leaves edit mode, showing the main bar again only if rows exist. Checkbox states and
	 * selected ids are left as they are; the pull-to-refresh and Cancel handlers clear the
	 * checkboxes themselves.
	 */
	public void hideCheckBox()
	{
		showCheckBox = false;
		if (adapter != null)
		{
			adapter.setShowCheckBox(showCheckBox);
			adapter.notifyDataSetChanged();
		}
		if (customerEnquiryList.size() > 0)
		{
			frameLayoutActionBarMain.setVisibility(View.VISIBLE);
		}
		frameLayoutActionBarEdit.setVisibility(View.GONE);
	}
	
	/**
	 * The check-all box ends up ticked only when every row is checked; an empty array also counts
	 * as all checked. This needs a non-null adapter.
	 */
	public void determineCheckAll() {
		boolean[] checkBoxState = adapter.getCheckBoxState();
		int length = checkBoxState.length;
		boolean isChecked = true;
		for (int i = 0; i < length; i++)
		{
			if (!checkBoxState[i])
			{
				isChecked = false;
				break;
			}
		}
		checkAll = isChecked;
		checkAllCB.setChecked(isChecked);
		adapter.notifyDataSetChanged();
	}
	
	public void addAllSelectedEnquiries(List<String> enqList)
	{
		// Clearing first makes repeated select-all replace the list rather than add duplicates.
		removeAllSelectedEnquiries();
		selectedEnquiries.addAll(enqList);
	}
	
	public void removeAllSelectedEnquiries()
	{
		selectedEnquiries.clear();
	}
	
	public void addSelectedEnquiry(String enquiryId)
	{
		// Removing first keeps each id in the list at most once.
		removeSelectedEnquiry(enquiryId);
		selectedEnquiries.add(enquiryId);
	}
	
	public void removeSelectedEnquiry(String enquiryId)
	{
		for (String enq : selectedEnquiries)
		{
			if (enquiryId.equals(enq))
			{
				// Stopping right after the removal avoids continuing to iterate a list that was
				// just changed, which would throw ConcurrentModificationException.
				selectedEnquiries.remove(enquiryId);
				break;
			}
		}
	}
	
	/**
	 * Asks for confirmation; only Yes goes on to deleteCustomerEnquiry, and No just closes the
	 * dialog.
	 */
	public void delete(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
		builder.setMessage(R.string.ssm_enquiry_delete_warning);
		builder.setNegativeButton(R.string.no, null);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteCustomerEnquiry();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void deleteCustomerEnquiry()
	{
		// With nothing selected an alert is shown and nothing is sent.
		if (selectedEnquiries.size() < 1)
		{
			showAlertDialog(getString(R.string.app_name), getString(R.string.ssm_noEnquiriesSelected));
		}
		else
		{
			// The request must be built first: its parameters are read from selectedEnquiries when
			// the task is constructed, and the local delete clears that list. The local removal
			// does not wait for the server reply.
			startDeletingEnquiries();
			deleteCustomerEnquiryFromLocal();
		}
	}
	
	private void startDeletingEnquiries()
	{
		// A non-null reply leaves edit mode and shows a toast; the rows were already removed
		// locally.
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/loadSubscriptionPackages.mobile3", populateDeleteRequestParameterMap(), "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject jsonResult) {
				if (jsonResult != null)
				{
					hideCheckBox();
					Toast.makeText(context, R.string.ssm_enquiry_deleted, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}
	
	/**
	 * Deletes every selected id from the database and drops matching rows from memory. For
	 * example, rows 5, 7 and 9 with 7 selected leave 5 and 9, and the title shows "(2)"; an
	 * emptied list switches to the no-enquiries panel.
	 */
	private void deleteCustomerEnquiryFromLocal()
	{
		customerEnquiryDb.open();
		List<CustomerEnquiryPO> toBeRemove = new ArrayList<CustomerEnquiryPO>();
		for (CustomerEnquiryPO po : customerEnquiryList)
		{
			for (String enqId : selectedEnquiries)
			{
				customerEnquiryDb.deleteCustomerEnquiryById(enqId);
				if (po.getId().equals(enqId))
				{
					toBeRemove.add(po);
				}
			}
		}
		customerEnquiryDb.close();
		customerEnquiryList.removeAll(toBeRemove);
		selectedEnquiries.clear();
		
		adapter = new CustomerEnquiryAdapter(activity, customerEnquiryList, showCheckBox);
		listview.setAdapter(adapter);
		
		adapter.notifyDataSetChanged();
		textViewTitle.setText(getString(R.string.ssm_customer_enquiries) + " (" + customerEnquiryList.size() + ")");
		if (customerEnquiryList.size() < 1)
		{
			hideActionBars();
		}
	}
	
	/**
	 * The ids go as a JSON array of numbers, e.g. selected "12" and "34" become [12,34], next to
	 * the action and the stored user id.
	 */
	private Map<String, String> populateDeleteRequestParameterMap() 
	{
		Map<String, String> result = new HashMap<String, String>();
		result.put("action", ACTION_DELETE_SRX_AGENT_ENQUIRY);
		result.put(PARAM_USER_ID, UserDao.getUserId(this));
		JSONArray jsonArray = new JSONArray(getSelectedCustomerEnquiriesId());
		result.put(PARAM_ENQUIRY_IDS, jsonArray.toString());
		return result;
	}
	
	private List<Integer> getSelectedCustomerEnquiriesId()
	{
		List<Integer> result = new ArrayList<Integer>();
		for (String id : selectedEnquiries)
		{
			// An id that is not a whole number throws NumberFormatException here while the delete
			// request is being built.
			result.add(Integer.parseInt(id));
		}
		return result;
	}
	
	/**
	 * Shows the normal title and hides the loading row; called before each cancel of a running
	 * load.
	 */
	private void resetTitle() {
		originalTitle.setVisibility(View.VISIBLE);
		displayProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Zero shows the bare title; any other number is appended, e.g. 4 gives "(4)".
	 */
	private void setTitleNum(int number)
	{
		if (number == 0)
		{
			textViewTitle.setText(getString(R.string.ssm_customer_enquiries));
		}
		else
		{
			textViewTitle.setText(getString(R.string.ssm_customer_enquiries) + " (" + number + ")");
		}
	}
	
	private List<ActionsLinearLayout.ActionItem> generateActionBarItems() {
		List<ActionsLinearLayout.ActionItem> items = new ArrayList<ActionsLinearLayout.ActionItem>();
		items.add(new ActionsLinearLayout.ActionItem(null, "Edit", true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Entering edit mode cancels a running load with a toast and ends any refresh
				// spinner.
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					resetTitle();
					task.cancel(true);
					UIUtil.showToast(context, context.getString(R.string.loading_cancelled));
					listview.onRefreshComplete();
				}
				showCheckBox();
			}
		}));
		return items;
	}
	
	private List<ActionsLinearLayout.ActionItem> generateActionBarItemsEdit() {
		List<ActionsLinearLayout.ActionItem> items = new ArrayList<ActionsLinearLayout.ActionItem>();
		items.add(new ActionsLinearLayout.ActionItem(null, "Delete", true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delete(v);
			}
		}));
		items.add(new ActionsLinearLayout.ActionItem(null, "Cancel", true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel leaves edit mode and clears every row checkbox.
				hideCheckBox();
				if (adapter != null)
				{
					adapter.clearAllCheckbox();
					adapter.notifyDataSetChanged();
				}
			}
		}));
		return items;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A running load is cancelled before the detail screen opens.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			resetTitle();
			task.cancel(true);
			listview.onRefreshComplete();
		}
		Intent intent = new Intent(context, CustomerEnquiryDetailActivity.class);
		// Positions from the refreshable list are one ahead of the list index, so position 1 maps
		// to index 0.
		clickedPO = customerEnquiryList.get(position - 1);
		intent.putExtra("customerEnquiryPO", clickedPO);
		//notify adapter to update the list
		adapter.notifyDataSetChanged();
		//if unread set unreadProperty to read
		if (isUnread(clickedPO.getUnReadInd()))
		{
			//tell the detail page the enquiry was unread
			intent.putExtra("isUnread", true);
			clickedPO.setUnReadInd(CUSTOMER_ENQUIRY_IS_READ);
			// The read state is written back to the database so it persists when the rows are
			// re-read.
			customerEnquiryDb.open();
			customerEnquiryDb.updateCustomerEnquiry(clickedPO);
			customerEnquiryDb.close();
		}
		startActivityForResult(intent, FROM_CUSTOMER_ENQUIRY);
	}
	
	 /**
	  * Null or empty counts as read; only the unread value, in any letter case, returns true.
	  */
	 public boolean isUnread(String unReadInd) {
		if (StringUtil.isNullOrEmpty(unReadInd)) {
			return false;
		} else if (unReadInd.equalsIgnoreCase(CUSTOMER_ENQUIRY_IS_UNREAD)) {
			return true;
		}
		return false;
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen reloads the list quietly.
		refresh();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FROM_CUSTOMER_ENQUIRY 
				&& resultCode == Activity.RESULT_OK) {
			// A RESULT_OK from the detail screen drops the opened row from the in-memory list
			// only, then updates the count in the title.
			CustomerEnquiryPO poToDelete = null;
			for(CustomerEnquiryPO po: customerEnquiryList) {
				if (clickedPO.getId().equals(po.getId())) {
					poToDelete = po;
					break;
				}
			}
			customerEnquiryList.remove(poToDelete);
			adapter.notifyDataSetChanged();
			setTitleNum(customerEnquiryList.size());
		}
	}
}
