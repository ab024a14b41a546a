/*
 * Shows agents fetched from the server in one list, with three sources: the latest cobroke SMS
 * agents fetched on start, a blacklist tab, and a search box handled by the base class. The
 * integer inEditMode decides which source the load-more callback pages, which list selection and
 * lead tracking read from, and whether blacklisted agents can be picked. The user enters a
 * checkbox mode, and the AgentListingsInterface callbacks collect agents into selectedAgents.
 * Those agents are then sent an SMS or SSM, blacklisted or unblacklisted. Network replies are
 * applied on the UI thread to adapters and lists inherited from FindAgentBaseActivity.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SectionTitleWithCheckboxAdapter;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.listener.SearchListingSortByAgentCheckBoxOnClickListener;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchAgentActivity extends FindAgentBaseActivity implements AdapterView.OnItemClickListener, AgentListingsInterface {

	protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";

	protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE = "findAgentsByMobile";

	/**
	 * Action sent by populateRequestParameterMap to page through blacklisted agents.
	 */
	protected static String ACTION_AGENT_CONNECT_FIND_BLACKLISTED_AGENTS = "findBlacklistedAgents";

	protected static final String PARAM_MOBILE = "mobile";

	protected static final String PARAM_NAME = "name";

	protected static final String PARAM_APP_NAME = "appName";

	private EditText searchEditText;

	private ListView listview;


	
	private ImageView smsButton;
	private ImageView ssmButton;
	private ImageView blackListButton;
	private ImageView unblackListButton;
	private ImageView crossButton;

	private Button sendMassSSMButton;

	private Button sendMassSMSButton;

	private TextView textViewTitle;

	/**
	 * Agents ticked by the user. It is replaced by a new list whenever a tab loads and cleared
	 * when all boxes are unticked. removeSelectedAgent matches entries by user ID, while the
	 * blacklist handlers match by contact number.
	 */
	private ArrayList<AgentPO> selectedAgents;

	private ImageView imageViewBack;

	/**
	 * Alias of this for anonymous classes and worker threads, where a bare this would name the
	 * inner object.
	 */
	private final SearchAgentActivity activity = this;

	private TextView searchAgentTextView, blackListTextView;

	private LinearLayout searchAgentLinearLayout;

	/**
	 * Records that the mass SSM picker is open; massSSM sets it and both tab loaders clear it.
	 */
	private boolean massSSMView = false;

	private boolean massSMSView = false;

	
	/**
	 * Mode code: 0 is the idle search tab, 1 is picking recipients, 2 is the blacklist tab and 3
	 * is a loaded cobroke list. Load-more only fetches another page in modes 2 and 3.
	 */
	private int inEditMode = 0;
	
	/**
	 * True while the blacklist tab is open; showActionBar uses it to keep inEditMode at 2 instead
	 * of falling back to 0 or 1.
	 */
	private boolean blackListViewMode = false;

	/**
	 * List that handleAgentSearchResult appends pages into. Both the blacklist fetch and
	 * FindCobrokeAgents pass this same list.
	 */
	protected List<AgentPO> blacklistAgentList;

	private Button actionButton;

	/**
	 * Offset of the next blacklist page. It steps by 50 to match the limit sent, and
	 * loadBlackListAgents resets it to 0.
	 */
	private int startIndex = 0;


	/**
	 * 0 underlines the search tab and 1 the blacklist tab.
	 */
	private int activePage = 0;
	
	/**
	 * Offset of the next cobroke agent page, raised by 50 on each load-more in mode 3.
	 */
	private int cobrokeAgentStartIndex = 0;


	
	
	/**
	 * Binds the views, attaches the inherited adapter and the load-more pager, then starts the
	 * first cobroke fetch. super.setViews runs first, ahead of any use of the inherited fields.
	 */
	@Override
	void setViews() {
		super.setViews();
		activePage = 0 ; 
		selectedAgents = new ArrayList<AgentPO>();
		
		searchEditText = (EditText) findViewById(R.id.editText_searchAgent);

		listview = (ListView) findViewById(R.id.listview_agents);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
		
		searchAgentTextView = (TextView) findViewById(R.id.textView_searchAgent);
		blackListTextView  = (TextView) findViewById(R.id.textView_blacklistAgent);
		searchAgentLinearLayout = (LinearLayout) findViewById(R.id.searchBoxLayout);
		// activePage was set to 0 a few lines above, so the search tab always gets the underline
		// here.
		if(activePage == 0 ) {
			searchAgentTextView.setBackgroundResource(R.drawable.textunderline);
			blackListTextView.setBackgroundResource(0);	
		}else {
			searchAgentTextView.setBackgroundResource(0);
			blackListTextView.setBackgroundResource(R.drawable.textunderline);
		}

		
		
		actionButton = (Button) findViewById(R.id.button_agentAction);
		smsButton = (ImageView) findViewById(R.id.button_sms);
		ssmButton =  (ImageView) findViewById(R.id.button_ssm);
		blackListButton =  (ImageView) findViewById(R.id.button_blacklist);
		unblackListButton =  (ImageView) findViewById(R.id.button_unblacklist);
		crossButton =  (ImageView) findViewById(R.id.button_cross);
		sendMassSSMButton = (Button) findViewById(R.id.button_sendMassSSM);
		sendMassSMSButton = (Button) findViewById(R.id.button_sendMassSMS);
		
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewTitle.setText("Cobroke Agents");
		blacklistAgentList = new ArrayList<AgentPO>();
		
		
		((LoadMoreListView) listview).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			// Modes 0 and 1 have no server paging, so the spinner stops at once. In mode 3 the
			// offset goes 0, 50, 100 on each call; mode 2 does the same with startIndex. Each
			// fetch's response handler ends the spinner.
			@Override
			public void onLoadMore() {
				if (inEditMode==1 || inEditMode==0 ){
					((LoadMoreListView) listview).onLoadMoreComplete();
					return;
				}else if(inEditMode==3){
					cobrokeAgentStartIndex+=50;
					FindCobrokeAgents();
				}else if(inEditMode==2 ){
					startIndex+=50;
					searchBlacklistedAgent();
				}
				
	
			}
		});


		// Its response switches the mode to 3, which turns on paging for the cobroke list.
		FindCobrokeAgents();
	}

	/**
	 * Leaves selection mode and hides the keyboard before searching. On the blacklist tab, the
	 * list is rebuilt from offset 0 with the box text as filter, because
	 * populateRequestParameterMap reads the box.
	 */
	public void search(View view) {
		
		showActionBar(false);
		UIUtil.removeKeyboard(this, searchEditText);
		String searchText = searchEditText.getText().toString();

		if(blackListViewMode){
			loadBlackListAgents();
		}else{
			super.search(searchText, listview, true, true);
		}


	}
	
	/**
	 * Returns to the search tab with mode 0 and an empty selection. It shows agentPOList as it
	 * already stands, without a new fetch.
	 */
	public void loadSearchAgent(View view) {
		activePage = 0;
		inEditMode = 0 ;
		blackListViewMode = false;
		massSSMView = false;
		massSMSView = false;
		sendMassSSMButton.setVisibility(View.GONE);
		sendMassSMSButton.setVisibility(View.GONE);
		
		selectedAgents = new ArrayList<AgentPO>();
		showActionBar(false);
		searchAgentTextView.setBackgroundResource(R.drawable.textunderline);
		blackListTextView.setBackgroundResource(0);	
		searchAgentLinearLayout.setVisibility(View.VISIBLE);
		
		// A null list and an empty list both just clear the adapter.
		if(agentPOList != null && agentPOList.size() > 0 ) {
			setUpListView(listview, true, true, agentPOList, null);

		}else {
			adapter.clear();
			
		}
	}
	

	public void loadBlacklistedAgent(View view) {
		loadBlackListAgents();
	}
		
	/**
	 * Resets the offset and uses a fresh list before fetching, so rows from an earlier visit to
	 * this tab are not appended again.
	 */
	private void loadBlackListAgents(){
		activePage = 1 ;
		inEditMode = 2;
		blackListViewMode = true;
		massSSMView = false;
		massSMSView = false;
		sendMassSSMButton.setVisibility(View.GONE);
		sendMassSMSButton.setVisibility(View.GONE);
		
		selectedAgents = new ArrayList<AgentPO>();
		showActionBar(false);
		searchAgentTextView.setBackgroundResource(0);
		blackListTextView.setBackgroundResource(R.drawable.textunderline);
		searchAgentLinearLayout.setVisibility(View.VISIBLE);
		
		startIndex =0;
		blacklistAgentList = new ArrayList<AgentPO>();
		searchBlacklistedAgent();
	}

	/**
	 * Posts the blacklisted-agents action and appends the page into blacklistAgentList. Mode is
	 * set to 2 again so the next scroll keeps paging this tab.
	 */
	private void searchBlacklistedAgent() {
		inEditMode = 2;
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		@SuppressWarnings({ "unchecked", "rawtypes" })
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "data", 
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					
					@Override
					public void handleResponse(JSONObject result) throws Exception {
						handleAgentSearchResult(listview, true, true, result,blacklistAgentList, null);
						((LoadMoreListView) listview).onLoadMoreComplete();
					}
				});
		
		task.execute();
			
	}

	/**
	 * With startIndex 100 the request asks for 50 rows from offset 100. searchText is added only
	 * when the box is non-empty, so an empty box requests the list with no filter.
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String,String> parameterMap = new HashMap<String, String>();
		parameterMap.put("action", ACTION_AGENT_CONNECT_FIND_BLACKLISTED_AGENTS);
		parameterMap.put("startIndex", String.valueOf(startIndex));
		parameterMap.put("limit", "50");


		String searchText = searchEditText.getText().toString();
		if (!StringUtil.isNullOrEmpty(searchText)) {
			parameterMap.put("searchText", searchText);
		}

		return parameterMap;
	}

	/**
	 * Rows that are not AgentPO, such as the section header, do nothing on click. An agent row
	 * opens that agent's listings, passing its user ID, mobile and name.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			GlobalVariables.currentMenu = "residentialListing";
			AgentPO agentPO = null;
			

			if (adapter.getItem(position) instanceof AgentPO) {
				agentPO = (AgentPO) adapter.getItem(position);
			}


			if (agentPO != null) {
				Intent intent = new Intent(this, SearchListingsAgentListingsProjectListingsActivity.class);
				intent.putExtra("agentUserID",agentPO.getUserId());
				intent.putExtra("fromSearchAgent","YES");
				intent.putExtra("agentMobile", agentPO.getContactNumber());
				intent.putExtra("agentName", agentPO.getName());
				this.startActivity(intent);
			} 
	

		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch(Exception e ){
			e.printStackTrace();
		}

	}

	/**
	 * Click handler from the layout that enters selection mode.
	 */
	public void showActionBar(View view) {
		showActionBar(true);
	}

	/**
	 * Click handler from the layout that leaves selection mode.
	 */
	public void hideActionBar(View view) {
		showActionBar(false);
	}

	/**
	 * With show true, the action, SMS and SSM buttons are hidden, and the unblacklist and cross
	 * buttons and the checkboxes are shown. With show false these are swapped back, the list is
	 * rebuilt from its full source and every box is unticked.
	 */
	public void showActionBar(boolean show) {
		actionButton.setVisibility(show? View.GONE : View.VISIBLE);
		smsButton.setVisibility(show? View.GONE : View.VISIBLE);
		ssmButton.setVisibility(show? View.GONE : View.VISIBLE);
		// In blacklist mode the blacklist button is left as it is when showing the action bar
		if(inEditMode!=2 || !show){
			blackListButton.setVisibility(show? View.VISIBLE : View.GONE);
		}
		unblackListButton.setVisibility(show? View.VISIBLE : View.GONE);
		
		
		
		// The mass-send buttons are hidden either way; massSSM and massSMS show them again
		// afterwards.
		sendMassSMSButton.setVisibility(View.GONE);
		sendMassSSMButton.setVisibility(View.GONE);

		showCheckBox(show);
		crossButton.setVisibility(show ? View.VISIBLE : View.GONE);
		
		
		if (show){
			inEditMode = blackListViewMode ? 2 : 1;
			
		}else{
			inEditMode = blackListViewMode ? 2 : 0;
		}
		
		// The full source list is restored because massSSM or massSMS may have narrowed the list
		// to a filtered subset.
		if(!show){
			List<AgentPO> listingDatapassing = agentPOList;
			if(inEditMode==2){
				listingDatapassing = blacklistAgentList;
			}
			setUpListView(listview, true, true, listingDatapassing, null);
		
		}
		
		
		if(!show){
			handleCheckAll(false);	
		}
	}

	/**
	 * Sets every row checkbox and does nothing until the data adapter exists. Unticking also
	 * empties selectedAgents; ticking here does not fill it, since addAllAgentsToSelectedList does
	 * that.
	 */
	public void handleCheckAll(boolean isChecked) {
		if (agentDataAdapter != null) {
			boolean[] checkBoxState = agentDataAdapter.getCheckBoxState();

			for (int i = 0; i < checkBoxState.length; i++) {
				checkBoxState[i] = isChecked;
			}

			agentDataAdapter.setCheckBoxState(checkBoxState);
			adapter.notifyDataSetChanged();
			// Clear the selected agents when checkbox is false
			if (!isChecked) {
				selectedAgents.clear();
			}
		}
	}

	/**
	 * Only the title adapter is null-checked; the header and the rows are switched together and
	 * then redrawn.
	 */
	private void showCheckBox(boolean show) {
		if (agentTitleAdapter != null) {
			((SectionTitleWithCheckboxAdapter) agentTitleAdapter).setShowCheckBox(show);
			agentDataAdapter.setShowCheckBox(show);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The header row has a single checkbox. The same one-element state array is handed to both the
	 * adapter and its click listener, and checkAgentSectionHeaderCheckBox writes index 0.
	 */
	@Override
	BaseAdapter getTitleAdapter(String sectionTitle) {
		boolean[] checkBoxState = new boolean[1];

		SearchListingSortByAgentCheckBoxOnClickListener checkBoxClickListener = new SearchListingSortByAgentCheckBoxOnClickListener(this, checkBoxState);

		agentTitleAdapter = new SectionTitleWithCheckboxAdapter(this, 0, sectionTitle, false, false, checkBoxClickListener, checkBoxState);
		return agentTitleAdapter;
	}

	/**
	 * Rebuilds the selection from scratch. Outside mode 2, blacklisted agents are skipped: with
	 * three agents, one of them blacklisted, in mode 1, two are selected.
	 */
	@Override
	public void addAllAgentsToSelectedList() {
		selectedAgents.clear();
		List<AgentPO> agents = agentDataAdapter.getAgents();

		for (AgentPO agent : agents) {
			if(inEditMode == 2){
				selectedAgents.add(agent);
			}else{
				if (!agent.agentIsBlacklisted()) {
					selectedAgents.add(agent);
				}
			}
		}

	}

	@Override
	public void removeAllAgentsFromSelectedList() {
		selectedAgents.clear();
	}

	/**
	 * Walks the checkbox array and the agent list by the same index, so they must have the same
	 * order and length. Unticking applies to every row, but ticking skips blacklisted agents
	 * outside mode 2, matching addAllAgentsToSelectedList.
	 */
	@Override
	public void handleCheckAllAgents(boolean isChecked) {
		boolean[] checkBoxState = agentDataAdapter.getCheckBoxState();
		List<AgentPO> agents = agentDataAdapter.getAgents();

		for (int i = 0; i < checkBoxState.length; i++) {
			if(inEditMode==2){
				checkBoxState[i] = isChecked;
			}else{
				AgentPO agent = agents.get(i);

				// Blacklisted agents are never checked outside blacklist mode
				if (!isChecked || !agent.agentIsBlacklisted()) {
					checkBoxState[i] = isChecked;
				}
			}
		}

		agentDataAdapter.setCheckBoxState(checkBoxState);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void addSelectedAgent(AgentPO agent) {
		// Avoid duplicate
		removeSelectedAgent(agent);
		// The earlier removal compares user IDs ignoring case, so at most one entry per ID is
		// added here.
		selectedAgents.add(agent);
	}

	@Override
	public void checkAgentSectionHeaderCheckBox(boolean isChecked) {
		// Sets the header checkbox's stored state and redraws the list.
		SectionTitleWithCheckboxAdapter titleAdapter = (SectionTitleWithCheckboxAdapter) agentTitleAdapter;
		boolean[] checkBoxState = titleAdapter.getCheckBoxState();
		checkBoxState[0] = isChecked;
		titleAdapter.setCheckBoxState(checkBoxState);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void removeSelectedAgent(AgentPO agent) {
		for (AgentPO selectedAgent : selectedAgents) {
			// Only the first match is removed. The break right after the removal is required,
			// because going on with the for-each loop after remove would throw
			// ConcurrentModificationException.
			if (selectedAgent.getUserId().equalsIgnoreCase(agent.getUserId())) {
				selectedAgents.remove(selectedAgent);
				break;
			}
		}
	}

	/**
	 * Needs at least one selected agent. The dialog offers SMS to the agents without an SSM token
	 * or to all selected agents. Each choice joins their contact numbers with ';' for
	 * SmsChoiceAdapter and records a lead with their user IDs and list positions.
	 */
	public void sendmassSMS(View view) {
		if (selectedAgents == null || selectedAgents.size() == 0) {
			showAlertDialog(getString(R.string.error), getString(R.string.searchListingsAgentresult_smsNoRecipientError));
		} else {
			final Dialog dialog = new Dialog(this);
			
			dialog.setContentView(R.layout.sms_dialog_row);
			dialog.setTitle(getString(R.string.searchResultListings_smsTitle));
			
			// Filter out agent without SSM
			final List<AgentPO> agentsWithoutSsm = new ArrayList<AgentPO>();
			for (AgentPO agent : selectedAgents) {
				// An agent whose hasToken does not parse as true goes into the SMS-only group.
				if (!StringUtil.parseBoolean(agent.getHasToken())) {
					agentsWithoutSsm.add(agent);
				}
			}
			Button textViewWithoutSSM = (Button) dialog.findViewById(R.id.textView_withoutSSM);
			
			textViewWithoutSSM.setText(getString(R.string.searchResultListings_smsWithoutSSM) + " " + agentsWithoutSsm.size());
			textViewWithoutSSM.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(agentsWithoutSsm.size() != 0 ) {
						SmsChoiceAdapter smsAdapter = new SmsChoiceAdapter(SearchAgentActivity.this, StringUtil.listToString(agentsWithoutSsm, ";", "contactNumber"));
						new SimpleRowsDialog(SearchAgentActivity.this, null, smsAdapter).show();
						
						
						String posToString = "";
						String toUserId = "";
						
						// For agents u1 at index 3 and u2 at index 7, toUserId becomes "u1,u2" and
						// the positions "3,7". indexOf gives -1 for an agent missing from the
						// current source list.
						for( int pos = 0; pos < agentsWithoutSsm.size() ; pos++ ) {
							AgentPO agent = agentsWithoutSsm.get(pos);
							toUserId = toUserId + (pos == 0 ? "" : ",") + agent.getUserId();
							List<AgentPO> dataList = inEditMode==2 ? blacklistAgentList:agentPOList;
							int position = dataList.indexOf(agent);
							
							posToString = posToString + (pos == 0 ? "" : ",")+  position;
						}
						
						
						// Same feature code as sendMassSSM; the two differ only in the medium
						// value.
						LeadGenerationTask  leadGenerationTask = new LeadGenerationTask (SearchAgentActivity.this)
							  	  .setFeature("4")
							  	  .setFromUserId(UserDao.getUserId(SearchAgentActivity.this))
							  	  .setMedium("1")
							  	  .setToUserId(toUserId)
							  	  .setPosition(posToString);
						leadGenerationTask.run();
						
					}
					
				}
			});
			
			
			Button textViewAll = (Button) dialog.findViewById(R.id.textView_all);
			textViewAll.setText(getString(R.string.searchResultListings_smsAll) + " " + selectedAgents.size());
			textViewAll.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(selectedAgents.size() != 0 ) {
						String selectedAgentsPhoneNumber = StringUtil.listToString(selectedAgents, ";","contactNumber");
						SmsChoiceAdapter smsAdapter = new SmsChoiceAdapter(SearchAgentActivity.this, selectedAgentsPhoneNumber);
						new SimpleRowsDialog(SearchAgentActivity.this, null, smsAdapter).show();
						
						String posToString = "";
						String toUserId = "";
						
						// Same joining as the without-SSM branch, but over the whole selection.
						for( int pos = 0; pos < selectedAgents.size() ; pos++ ) {
							AgentPO agent = selectedAgents.get(pos);
							toUserId = toUserId + (pos == 0 ? "" : ",") + agent.getUserId();
							List<AgentPO> dataList = inEditMode==2 ? blacklistAgentList:agentPOList;
							int position = dataList.indexOf(agent);
							posToString = posToString + (pos == 0 ? "" : ",")+  position;
						}
						
						LeadGenerationTask  leadGenerationTask = new LeadGenerationTask (SearchAgentActivity.this)
							  	  .setFeature("4")
							  	  .setFromUserId(UserDao.getUserId(SearchAgentActivity.this))
							  	  .setMedium("1")
							  	  .setToUserId(toUserId)
							  	  .setPosition(posToString);
						leadGenerationTask.run();
						
						

					}
					
					
					
				}
			});
			
			
			
			Button textViewCancel = (Button) dialog.findViewById(R.id.textView_cancel);
			textViewCancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
			
			
			// Shown immediately after the choice dialog, so both dialogs are open at once.
			// Touching outside or pressing back closes the warning.
			final Dialog alertDialog = UIUtil.getAlertDialog(this, "Warning", getString(R.string.searchAgentSendSMSWarning));
			alertDialog.setCancelable(true);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();

		}

	}

	/**
	 * Every number is followed by the separator, including the last: agents A and B give "A,B,".
	 * An empty selection gives an empty string.
	 */
	private String getSelectedAgentsNumber(String Separator) {
		String selectedAgentsNumber = "";
		for (AgentPO agent : selectedAgents) {
			selectedAgentsNumber += agent.getContactNumber() + Separator;
		}
		return selectedAgentsNumber;
	}

	// Black List the selected agent
	public void blacklistAgent(View view) {

		// Back and outside touches cannot dismiss the prompt. Cancel just closes it; only the
		// positive button sends the request.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.searchListingsAgentresult_blacklistAgentConfirmation));
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.searchListingsAgentresult_blacklist, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				startBlacklistingAgent();

			}
		});
		builder.create().show();
	}

	/**
	 * doPost returns the reply directly, so it runs on a worker thread. The reply is stored in the
	 * inherited jsonResponse, which handleBlacklistResponse reads after being posted back to the
	 * UI thread.
	 */
	private void startBlacklistingAgent() {
		showProgressDialog();
		Thread thread = new Thread(new Runnable() {

			public void run() {
				try {

					String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					@SuppressWarnings("unchecked")
					Map<String, String> parameters = generateBlacklistParameterMap("blackListAgent");
					jsonResponse = JSONHTTPPoster.doPost(activity, url, parameters);
					runOnUiThread(new Runnable() {
						public void run() {
							handleBlacklistResponse();
							hideProgressDialog();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new ExceptionHandler(activity, e));
				}
			}
		});
		thread.start();

	}

	/**
	 * The call counts as a success when the reply has no "error" key in any letter case. Rows
	 * matching a selected agent's contact number are marked "YES" and moved to the end in
	 * selection order: [A,B,C] with A selected becomes [B,C,A].
	 */
	private void handleBlacklistResponse() {
		try {
			if (!jsonResponse.has("error") && !JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")) {
				Dialog dialog = UIUtil.getAlertDialog(this, getString(R.string.app_name),
						getString(R.string.searchListingsAgentresult_blacklistSuccess));
				dialog.show();

				List<AgentPO> agentList = agentDataAdapter.getAgents();

				List<AgentPO> tempList = new ArrayList<AgentPO>();
				for (AgentPO selectedAgent : selectedAgents) {
					for (AgentPO agent : agentList) {
						if (agent.getContactNumber() != null && agent.getContactNumber().equals(selectedAgent.getContactNumber())) {
							agent.setBlacklisted("YES");
							tempList.add(agent);
							// The break after remove keeps the for-each loop from going on over
							// the changed list.
							agentList.remove(agent);
							break;
						}
					}
				}

				agentList.addAll(tempList);
				agentDataAdapter.setAgents(agentList);
				// A fresh all-false array sized to the new list unticks every row and keeps the
				// check-all loops aligned with the agents.
				agentDataAdapter.setCheckBoxState(new boolean[agentList.size()]);
				adapter.notifyDataSetChanged();
			} else {
				// Shows the server's error text, looked up without regard to key case.
				String error = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
				Dialog dialog = UIUtil.getAlertDialog(this, getString(R.string.error), error);
				dialog.show();
			}
		} catch (Exception e) {
			new ExceptionHandler(activity, e).run();
		}

	}

	/**
	 * mobile carries the comma-joined numbers from getSelectedAgentsNumber, trailing comma
	 * included; only the action differs between blacklisting and unblacklisting.
	 */
	private Map<String, String> generateBlacklistParameterMap(String action) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", action);
		parameters.put("mobile", getSelectedAgentsNumber(","));
		parameters.put("appName", "Cobroke");
		return parameters;
	}

	/**
	 * Same confirmation flow as blacklistAgent, leading to the remove-from-blacklist request.
	 */
	public void unblackListAgent(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.searchListingsAgentresult_unblacklistAgentConfirmation));
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.searchListingsAgentresult_unblacklist, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				startUnblacklistingAgent();

			}
		});
		builder.create().show();

	}

	/**
	 * Same thread and UI hand-off as startBlacklistingAgent, with the action
	 * removeAgentFromBlackList.
	 */
	private void startUnblacklistingAgent() {
		showProgressDialog();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					@SuppressWarnings("unchecked")
					Map<String, String> parameters = generateBlacklistParameterMap("removeAgentFromBlackList");
					jsonResponse = JSONHTTPPoster.doPost(activity, url, parameters);
					runOnUiThread(new Runnable() {
						public void run() {
							handleUnblacklistResponse();
							hideProgressDialog();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new ExceptionHandler(activity, e));
				}
			}
		});
		thread.start();
	}

	/**
	 * Marks matching rows "NO". On the blacklist tab (mode 2) it also drops them from the shown
	 * list, since they no longer belong there.
	 */
	private void handleUnblacklistResponse() {
		try {
			if (!jsonResponse.has("error") && !JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")) {
				Dialog dialog = UIUtil.getAlertDialog(this, getString(R.string.app_name),
						getString(R.string.searchListingsAgentresult_unblacklistSuccess));
				dialog.show();

				List<AgentPO> agentList = agentDataAdapter.getAgents();

				
				
				for (AgentPO selectedAgent : selectedAgents) {
					for (AgentPO agent : agentList) {
						if (agent.getContactNumber() != null && agent.getContactNumber().equals(selectedAgent.getContactNumber())) {
							agent.setBlacklisted("NO");
							// If Show Blacklist, remove from the list
							 
							if(inEditMode==2){
								agentList.remove(agent);
							}
							
							break;
						}
					}
				}

				adapter.notifyDataSetChanged();
			} else {
				String error = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
				Dialog dialog = UIUtil.getAlertDialog(this, getString(R.string.error), error);
				dialog.show();
			}
		} catch (Exception e) {
			new ExceptionHandler(activity, e).run();
		}
	}

	/**
	 * Reads nothing; this screen needs no intent extras.
	 */
	@Override
	void getParametersFromIntent() {

	}

	/**
	 * Keeps agents whose hasToken reads true (Boolean.valueOf ignores case) and whose blacklisted
	 * value is empty or differs from "Yes". The shown list is replaced only outside mode 2, but
	 * checkboxes are turned on in every case.
	 */
	private void setUpListingDetailsWithSSM() {
		List<AgentPO> listingsWithSSM = new ArrayList<AgentPO>();
		
	
		
		// Returns before anything changes when the list for the current mode is null.
		if(inEditMode == 2 && blacklistAgentList == null){
			return ; 
		}else if(agentPOList == null && inEditMode != 2){
			return ; 
		}
		
		List<AgentPO> listindata = inEditMode==2 ? blacklistAgentList:agentPOList;
		
		for (AgentPO agentListingPO : listindata) {

			if (Boolean.valueOf(agentListingPO.getHasToken())) {
				if(StringUtil.isNullOrEmpty(agentListingPO.getBlacklisted())) {
					listingsWithSSM.add(agentListingPO);
				}else if (!agentListingPO.getBlacklisted().equals("Yes")){
					listingsWithSSM.add(agentListingPO);
				}
				
			}

		}

		if(inEditMode != 2 ){
			setUpListView(listview, true, true, listingsWithSSM, null);
		}
		showCheckBox(true);
	}
	
	/**
	 * Keeps agents that have an agency name other than the unregistered placeholder and a
	 * non-empty CEA registration number, using the same blacklist rule as the SSM filter.
	 */
	private void setUpListingDetailsWithSMS() {
		List<AgentPO> listingsWithouCeaRegNo = new ArrayList<AgentPO>();
		if(inEditMode==2 && blacklistAgentList == null) {
			return ; 
		}else if(agentPOList==null&& inEditMode != 2) {
			return ;
		}
		
		List<AgentPO> listindata = inEditMode==2 ? blacklistAgentList:agentPOList;

		for (AgentPO agentListingPO : listindata) {

			if (!StringUtil.isNullOrEmpty(agentListingPO.getAgencyName()) && 
					agentListingPO.getAgencyName().length()>0 && !agentListingPO.getAgencyName().equals("NIL(Not registered under any estate agent)") 
							&& !StringUtil.isNullOrEmpty(agentListingPO.getCeaRegNo()) 
							&& agentListingPO.getCeaRegNo().length() > 0 ) {
				if(StringUtil.isNullOrEmpty(agentListingPO.getBlacklisted())) {
					listingsWithouCeaRegNo.add(agentListingPO);
				}else if (!agentListingPO.getBlacklisted().equals("Yes")){
					listingsWithouCeaRegNo.add(agentListingPO);
				}

			}

		}

		if(inEditMode !=2){
			setUpListView(listview, true, true, listingsWithouCeaRegNo, null);
		}
		
		showCheckBox(true);
	}

	/**
	 * Enters picking mode 1 for SSM, swaps in the send-SSM button and narrows the list to agents
	 * with a token.
	 */
	public void massSSM(View view) {
		massSSMView = true;
		massSMSView = false;
		ssmButton.setVisibility(View.GONE);
		smsButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		crossButton.setVisibility(View.VISIBLE);
		sendMassSSMButton.setVisibility(View.VISIBLE);
		inEditMode = 1 ;
		setUpListingDetailsWithSSM();

	}

	/**
	 * Enters picking mode 1 for SMS, swaps in the send-SMS button and narrows the list to
	 * registered agents.
	 */
	public void massSMS(View view) {
		massSMSView = true;
		massSSMView = false;
		actionButton.setVisibility(View.GONE);
		ssmButton.setVisibility(View.GONE);
		smsButton.setVisibility(View.GONE);
		sendMassSSMButton.setVisibility(View.GONE);
		sendMassSMSButton.setVisibility(View.VISIBLE);
		crossButton.setVisibility(View.VISIBLE);
		inEditMode = 1 ;
		setUpListingDetailsWithSMS();

	}

	/**
	 * Checks the subscription level first, then that the selection is non-empty. It records a lead
	 * with medium "4", using positions from agentPOList, and then opens the composer.
	 */
	public void sendMassSSM(View view) {
		String subscriptionType = UserDao.getSubscriptionType(this);
		if (!CommonUtil.isProfessionalAndAbove(subscriptionType)) {
			showAlertDialog(getString(R.string.error), getString(R.string.featurelimited));
		} else {

			if (selectedAgents == null || selectedAgents.size() == 0) {
				showAlertDialog(getString(R.string.error), getString(R.string.ssm_noRecipientSelected));
			} else {
				String posToString = "";
				String toUserId = "";
				for( int pos = 0; pos < selectedAgents.size() ; pos++ ) {
					AgentPO agent = selectedAgents.get(pos);
					toUserId = toUserId + (pos == 0 ? "" : ",") + agent.getUserId();
					int position = agentPOList.indexOf(agent);
					posToString = posToString + (pos == 0 ? "" : ",")+  position;

				}
				
				LeadGenerationTask  leadGenerationTask = new LeadGenerationTask (SearchAgentActivity.this)
					  	  .setFeature("4")
					  	  .setFromUserId(UserDao.getUserId(SearchAgentActivity.this))
					  	  .setMedium("4")
					  	  .setToUserId(toUserId)
					  	  .setPosition(posToString);
				leadGenerationTask.run();
				goToComposeSSM();

			}
		}

	}

	/**
	 * Pages the cobroke agents at cobrokeAgentStartIndex, 50 at a time. The task's own reply check
	 * is turned off with setCheckResponse(false), so the handler tests for "data" itself. Both of
	 * the handler's branches end the load-more spinner.
	 */
	private void FindCobrokeAgents() {
		Map<String,String> parameterMap = new HashMap<String, String>();
		
		parameterMap.put("startIndex", String.valueOf(cobrokeAgentStartIndex));
		parameterMap.put("limit", "50");
		
		parameterMap.put("action", "findCobrokeAgents");
		
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/sms.cobroke";
		
		
		 SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, parameterMap, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			 public void handleResponse(JSONObject response) throws Exception {
				 if(response.has("data")){
					 // Mode 3 is set only after a reply with data, which is what lets load-more
					 // fetch further pages.
					 inEditMode=3;
					 JSONObject responseDate = response.getJSONObject("data");
					 String cobrokeLable = "Latest SMS Cobroke Agents ";
					 
					 // The count is added only if numContacts is present, not null and not "0".
					 // With 12 the label reads "Latest SMS Cobroke Agents  (12 )".
					 if(responseDate.has("numContacts") && !responseDate.isNull("numContacts") && !responseDate.getString("numContacts").equalsIgnoreCase("0")) {
			    			cobrokeLable +=" (" + responseDate.getString("numContacts") + " )";
			    		}
					 
					 handleAgentSearchResult(listview, true, true, response, blacklistAgentList, cobrokeLable);
					 ((LoadMoreListView) listview).onLoadMoreComplete();
				 }else{
					 ((LoadMoreListView) listview).onLoadMoreComplete();
				 }
			 						
			 }
		 });
		 task.setCheckResponse(false);
		 task.execute();
	}

	
	/**
	 * With exactly one recipient, a stored conversation is looked up by user ID; the DAO is opened
	 * and closed around that lookup.
	 */
	private void goToComposeSSM() {
		if(selectedAgents.size() == 1 ) {
			SSMConversationDao dao = new SSMConversationDao(this);

			dao.open();
			SsmConversationPO ssmConversationPO = dao.getSsmConversationByUserId(selectedAgents.get(0).getUserId());
			dao.close();


			// An existing conversation is opened by its ID, type and last-load date. Otherwise the
			// selected agents are passed so the composer starts a new thread.
			if(ssmConversationPO != null) {
				Intent intent = new Intent(this, SSMMessageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("conversationId", ssmConversationPO.getConversationId());
				bundle.putString("conversationType", ssmConversationPO.getType());	
				bundle.putString("dateLastLoad", ssmConversationPO.getMessageDateLastLoad());
				intent.putExtras(bundle);
				startActivity(intent);
				return ;
			}else {
				Intent intent = new Intent(this, SSMMessageActivity.class);
				intent.putExtra("AgentPOList", selectedAgents);
				startActivity(intent);
			}
		}else {
			Intent intent = new Intent(this, SSMMessageActivity.class);
			intent.putExtra("AgentPOList", selectedAgents);
			startActivity(intent);
		}


	}

	/**
	 * Layout resource for this screen, returned to the base class.
	 */
	@Override
	int getRootLayout() {
		return R.layout.search_agent;
	}
}
