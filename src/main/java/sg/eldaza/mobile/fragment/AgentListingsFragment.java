/*
 * Shows the results of a cobroke listing search grouped by agent, 100 agents to a page, and lets
 * the user pick agents to message by SSM or SMS or to blacklist or unblacklist. The search
 * criteria from the fragment arguments become a string parameter map through Gson.
 * findResultGroupedByAgents posts that map and fills the agent adapter, which sits inside a
 * MultiSectionsAdapter2 behind the list view. The selection lives in selectedAgents: the adapter
 * adds and removes entries through the interface callbacks, and the check-all box and the mode
 * handlers reset it. The ssmOnly and smsOnly flags pick which filtered list drives the count text.
 * Blacklist changes are posted on a worker thread and their results are applied back on the UI
 * thread.
 */
package sg.eldaza.mobile.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.AgentListingsInterface;
import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SSMMessageActivity;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.SearchListingResultAgentAdapter;
import sg.eldaza.mobile.adapter.SearchListingResultAgentAdapter.OnDataChangeListener;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

/**
 * Row checkbox changes come back through the AgentListingsInterface callbacks implemented near the
 * end of the class, which keep selectedAgents in step with the adapter.
 */
public class AgentListingsFragment extends Fragment implements AgentListingsInterface{

	private BaseActivity baseActivity;
	private HomeSearchCriteriaPO hPO;
	private SearchListingResultAgentAdapter agentAdapter;
	private ActionsLinearLayout agentActions;
	private CheckBox checkAll;
	private ListView listViewAgents;
	private MultiSectionsAdapter2 agentMSA2;
	private Map<String, String> agentParamMap;
	/**
	 * One-based number of the page on screen. prepareToLoadNext and prepareToLoadPrevious derive
	 * it from startResultIndex.
	 */
	private int CurrentPageNo;
	/**
	 * Total number of pages, worked out from totalCount when a response arrives. The next handlers
	 * compare CurrentPageNo against it, so it stays 0 until the first response and paging forward
	 * does nothing before then.
	 */
	private int pageNo;
	private LinearLayout sort;
	private Button btnNext, btnPrevious;
	private TextView textViewPaging;
	/**
	 * Agents the user has ticked in the current mode. The send, blacklist and unblacklist actions
	 * all read from this list.
	 */
	private ArrayList<AgentPO> selectedAgents = new ArrayList<AgentPO>();
	private TextView count;
	/**
	 * -1 means no response has been read yet. The first response sets the value and later pages
	 * keep it.
	 */
	private int totalCount = -1;
	/**
	 * ssmOnly and smsOnly are set by the SSM and SMS action handlers, which clear each other's
	 * flag. Cancel clears both.
	 */
	private Boolean ssmOnly = false;
	private boolean smsOnly = false;
	/**
	 * Filled only by the check-all listener in SSM mode. Until the box is ticked there, SSM mode
	 * counts from whatever the list held before.
	 */
	ArrayList<AgentPO> ssmOnlyAgents = new ArrayList<AgentPO>();
	/**
	 * Rebuilt by the SMS action handler and by the check-all listener in SMS mode. It holds the
	 * agents that pass the SMS filter.
	 */
	ArrayList<AgentPO> smsAgents = new ArrayList<AgentPO>();
	/**
	 * Needs fragment arguments that carry a serialized HomeSearchCriteriaPO under
	 * "SearchCriteria", and a host activity that is a BaseActivity. Otherwise the cast or the
	 * getArguments() call throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hPO = (HomeSearchCriteriaPO) getArguments().getSerializable("SearchCriteria");
		baseActivity = (BaseActivity) getActivity(); 
	}
		
	/**
	 * Binds the views and wires paging, the check-all box and the adapter chain. It then builds
	 * the request map and starts the first page load. The load and the action bar setup come last
	 * because both use the adapter, the parameter map and agentActions set above them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.listings_sort_by_agents_fragment, container, false);
		
		agentActions = (ActionsLinearLayout) v.findViewById(R.id.sort_by_agents_actions);
		count = (TextView) v.findViewById(R.id.textview_total_agent_count);
		sort = (LinearLayout) v.findViewById(R.id.layout_sort_agents);
		sort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setUpPopUpMenu();
				
			}
		});
		btnNext = (Button) v.findViewById(R.id.btnNext);
		btnPrevious = (Button) v.findViewById(R.id.btnPrevious);
		textViewPaging = (TextView) v.findViewById(R.id.textViewNext);
		
		// The paging text and btnNext have identical handlers, so tapping either one moves forward
		// one page.
		textViewPaging.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {	
						// Moves on only while the current page is below the total.
						// prepareToLoadNext changes startResultIndex in agentParamMap before the
						// reload reads it.
						if (AgentListingsFragment.this.CurrentPageNo < pageNo) {
							// increase page start
							AgentListingsFragment.this.prepareToLoadNext(agentParamMap);
							findResultGroupedByAgents();
						}	
					}
				});
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Page 1 is the floor. prepareToLoadPrevious also leaves startResultIndex alone
				// when it is below 100.
				if (AgentListingsFragment.this.CurrentPageNo > 1) {
					// decrease page start
					AgentListingsFragment.this.prepareToLoadPrevious(agentParamMap);
					findResultGroupedByAgents();
				}
			}
		});
		
		
		btnNext.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {	
						if (AgentListingsFragment.this.CurrentPageNo < pageNo) {
							// increase page start
							AgentListingsFragment.this.prepareToLoadNext(agentParamMap);
							findResultGroupedByAgents();
						}
					}
				});
		// Paging controls start visible. The action, SSM and SMS modes hide them and cancel shows
		// them again.
		textViewPaging.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		btnPrevious.setVisibility(View.VISIBLE);
		
		checkAll= (CheckBox) v.findViewById(R.id.agents_checkAll);
		// Ticking sets every row's checkbox to the same state, then selectedAgents is rebuilt to
		// match. This listener only fires on user or programmatic check changes, which happen
		// after agentAdapter and listViewAgents are assigned further down.
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// One flag per agent currently in the adapter. Arrays.fill gives them all the new
				// check state.
				boolean[] states = new boolean[agentAdapter.getAgents().size()];
				Arrays.fill(states, isChecked);
				agentAdapter.setCheckBoxState(states);
				// When all rows are checked, every loaded agent is added first. The SSM and SMS
				// branches below then replace that with their filtered subset.
				if(agentAdapter.isAllChecked())
				{
					selectedAgents.addAll(agentAdapter.getAgents());
					// In SSM mode an agent counts only if it has a token, is not blacklisted
					// ("Yes"), has an agency name other than the NIL label, and has a non-empty
					// CEA registration number. getBlacklisted() must not be null here, since
					// equals is called on it.
					if(ssmOnly)
					{
						ssmOnlyAgents.clear();
						for(AgentPO p:agentAdapter.getAgents())
						{
							if(StringUtil.parseBoolean(p.getHasToken())&&!p.getBlacklisted().equals("Yes")&&
									!StringUtil.isNullOrEmpty(p.getAgencyName())&&p.getAgencyName().length()>0
									&& !p.getAgencyName().equals("NIL(Not registered under any estate agent)")
									&&!StringUtil.isNullOrEmpty(p.getCeaRegNo())&&p.getCeaRegNo().length()>0)
							{
								ssmOnlyAgents.add(p);
							}
						}
						// The selection is replaced by the filtered list, so blacklisted or
						// unregistered agents drop out even though their checkboxes were set.
						selectedAgents.clear();
						selectedAgents.addAll(ssmOnlyAgents);
						count.setText(ssmOnlyAgents.size() +" Agents" +" -" +ssmOnlyAgents.size()+" agents selected");
					}
					else if(smsOnly)
					{
						// Same filter as SSM mode but without the token check. An agent without a
						// token can still receive SMS.
						smsAgents.clear();
						for(AgentPO p:agentAdapter.getAgents())
						{
							if(!p.getBlacklisted().equals("Yes")&&
									!StringUtil.isNullOrEmpty(p.getAgencyName())&&p.getAgencyName().length()>0
									&& !p.getAgencyName().equals("NIL(Not registered under any estate agent)")
									&&!StringUtil.isNullOrEmpty(p.getCeaRegNo())&&p.getCeaRegNo().length()>0)
							{
								smsAgents.add(p);
							}
						}
						selectedAgents.clear();
						selectedAgents.addAll(smsAgents);
						count.setText(smsAgents.size() +" Agents" +" -" +smsAgents.size()+" agents selected");
					}
					else
					{
						// With no mode flag set, the count shows the size of the full selection,
						// which is every loaded agent at this point.
						count.setText(selectedAgents.size() +" Agents ");
					}
					
				}
				else
				{
					// Unticking clears the selection. The count then falls back to the size of the
					// list that belongs to the current mode.
					selectedAgents.clear();
					if(ssmOnly)
						count.setText(ssmOnlyAgents.size()+" Agents");
					else if(smsOnly)
						count.setText(smsAgents.size()+" Agents");		
					else
						count.setText(agentAdapter.getAgents().size()+" Agents");
					
				}
				
				listViewAgents.invalidateViews();
			}
		});
		
		
		// Assigned after the check-all listener is registered. That is fine because the listener
		// only reads it when it fires.
		listViewAgents = (ListView) v.findViewById(R.id.listview_present_agents);
	
		
		// The adapter starts empty and is filled by findResultGroupedByAgents.
		agentAdapter = new SearchListingResultAgentAdapter(baseActivity, this, new ArrayList<AgentPO>(), false);
		
		agentAdapter.setSearchCriteria(hPO);
		
		agentMSA2 = new MultiSectionsAdapter2(baseActivity);
		// The agent adapter is the only section, under the key "agents". The list view is driven
		// by the section adapter, so notifying agentMSA2 is what redraws the rows.
		agentMSA2.updateOrAddSection("agents", null, false, agentAdapter);
		listViewAgents.setAdapter(agentMSA2);
		
		// Built once per view. Paging later changes startResultIndex in this same map.
		agentParamMap = populateRequestParameterMap(hPO);
		
		CurrentPageNo = 1;
		// The adapter reports how many rows are ticked. The count text shows that number against
		// the size of the list for the current mode.
		agentAdapter.setOnDataChangeListener(new OnDataChangeListener() {
			
			@Override
			public void onDataChanged(int selectedCount) {
				// Zero or fewer ticked rows shows only the agent count, with no "selected" suffix.
				if(selectedCount<=0)
				{
					if(ssmOnly)
						count.setText(ssmOnlyAgents.size()+" Agents");
					else if(smsOnly)
						count.setText(smsAgents.size()+" Agents");		
					else
						count.setText(agentAdapter.getAgents().size()+" Agents");						
				}
				else
				{
					if(ssmOnly)
						count.setText(ssmOnlyAgents.size() +" Agents" +"- " +selectedCount+" agents selected");
					else if(smsOnly)
						count.setText(smsAgents.size() +" Agents" +"- " +selectedCount+" agents selected");
					else
						count.setText(agentAdapter.getAgents().size() +" Agents- " +selectedCount+" agents selected");
				}
				
			}
		});
		
		// Loads the first page. configureActions runs next so the action bar is drawn right away,
		// while the request is still in flight.
		findResultGroupedByAgents();
		
		configureActions();
		
		return v;
	}
	
	/**
	 * Moves startResultIndex forward by maxResults and works out the page number from it, assuming
	 * 100 results per page. Both keys must hold integer strings; parseInt throws on null or
	 * non-numeric values.
	 */
	public void prepareToLoadNext(Map<String,String> paramMap) {
		// increase page start
		int pageStart = Integer.parseInt(paramMap.get("startResultIndex"));
		int maxResults = Integer.parseInt(paramMap.get("maxResults"));
		pageStart = pageStart+maxResults;
		// Example: start 0 with max 100 gives start 100, so the page is 100/100+1 = 2. Start 200
		// gives page 3.
		if(pageStart>=100)
		{
			CurrentPageNo = (pageStart/100) +1;
		}
		else
		{
			CurrentPageNo = 1;
		}
		paramMap.put("startResultIndex", "" + pageStart);
	
		
	}
	
	/**
	 * Moves startResultIndex back by maxResults only when it is at least 100, so it never goes
	 * below 0 when maxResults is 100. The page number is then recomputed the same way as in
	 * prepareToLoadNext.
	 */
	public void prepareToLoadPrevious(Map<String,String> paramMap) {
		// decrease page start
		int pageStart = Integer.parseInt(paramMap.get("startResultIndex"));
		int maxResults = Integer.parseInt(paramMap.get("maxResults"));
		// Example: start 200 becomes 100, which is page 2. Start 100 becomes 0, which is below
		// 100, so the page is 1.
		if(pageStart>=100)
		{
			pageStart = pageStart-maxResults;
		}
		if(pageStart>=100)
		{
			CurrentPageNo = (pageStart/100) +1;
		}
		else
		{
			CurrentPageNo = 1;
		}
		paramMap.put("startResultIndex", "" + pageStart);
		
	}
	
	/**
	 * Forces the page size to 100 on the criteria object itself. It then turns every serialized
	 * field into a string-to-string map by going through JSON.
	 */
	public static Map<String, String> populateRequestParameterMap(
			HomeSearchCriteriaPO hPO) {
		
		hPO.setMaxResults("100");
		Gson gson = new Gson();
		// A TypeToken subclass keeps the generic Map<String,String> type at run time, so Gson
		// knows what to build.
		Type mapType = new TypeToken<Map<String, String>>() {}.getType();
		return gson.fromJson(gson.toJson(hPO), mapType);
	}
	/**
	 * Empties the list, then posts the current parameter map and appends one agent per returned
	 * contact. It also updates the page text and resets all checkboxes to unchecked.
	 */
	private void findResultGroupedByAgents()
	{
		// Clearing first, and notifying right away, keeps the previous page's rows off screen
		// while the request is pending.
		agentAdapter.clearAgents();
		agentAdapter.notifyDataSetChanged();
		
		// Written on every call, so paging requests carry the same action and grouping as the
		// first load.
		agentParamMap.put("action", "findCobrokeOpportunitiesByContacts");
		agentParamMap.put("resultGrouping", "byAgent");
		
		new SimpleRequestResponseTask(baseActivity,
				PackageUtil.getBaseUrl(baseActivity)
						+ "/mobile/cobroke/postCobrokeListing2.cobroke",
				agentParamMap, "matchedContacts",
				new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonResult)
							throws Exception {
						
						JSONArray agentList = jsonResult.getJSONObject(
								"matchedContacts").getJSONArray("contacts");
								
						// numContacts is read only from the first response. If the server's total
						// changes later, the page count does not follow it.
						if(totalCount == -1)
						{
							totalCount = jsonResult.getJSONObject("matchedContacts").getInt("numContacts");
						}
						// A total of 0 shows the parent's first child and hides all its other
						// children. The empty view has to be the first child of the list's parent
						// in the layout.
						if (totalCount == 0) {
							// show the empty view and hide the rest
							ViewGroup parent = (ViewGroup) listViewAgents.getParent();
							parent.getChildAt(0).setVisibility(View.VISIBLE);
							for(int i=1 ; i < parent.getChildCount() ;i++)
								parent.getChildAt(i).setVisibility(View.GONE);
							
						} else {
	
							// Each entry's "contactInformation" object is turned into an AgentPO
							// and appended to the adapter's own list.
							for (int i = 0; i < agentList.length(); i++) {
								AgentPO agentPO = SearchListingResultAgentAdapter
										.jsonToAgentPO(agentList.getJSONObject(i)
												.getJSONObject("contactInformation"));
								agentAdapter.getAgents().add(agentPO);
							}
							// Ceiling division by the page size. For example, 250 agents gives 2
							// full pages plus 1 for the remaining 50, so 3 pages.
							pageNo = totalCount/100;
							if(totalCount%100>0)
								pageNo++;
							count.setText(totalCount
									+ " Agents | "
									+"Page "+ CurrentPageNo
									+ " of "+ pageNo);
							// A fresh array of falses, sized to the new rows, so no ticks carry
							// over from the previous page.
							boolean [] checkboxStates = new boolean[agentAdapter.getAgents().size()];
							agentAdapter.setCheckBoxState(checkboxStates);
							agentMSA2.notifyDataSetChanged();
							
						}
					}
				}).execute();
	}

	/**
	 * Builds the eight action bar items and their handlers. Each handler sets which items are
	 * visible and then redraws the bar. Cancel brings back the starting set: action, SMS and SSM.
	 * That matches the true flag passed to those three constructors.
	 */
	private void configureActions() {
		
		final ActionItem action = new ActionItem(null,
				baseActivity.getString(R.string.action), true, null);
		final ActionItem ssm = new ActionItem(null,
				baseActivity.getString(R.string.SSM_TEXT), true, null);
		final ActionItem sms = new ActionItem(null,
				baseActivity.getString(R.string.sms), true, null);
		final ActionItem blacklist = new ActionItem(null, baseActivity
				.getString(R.string.searchListingsAgentresult_blacklist),false, null);
		final ActionItem unblacklist = new ActionItem(null, baseActivity
				.getString(R.string.searchListingsAgentresult_unblacklist),false, null);
		final ActionItem cancel = new ActionItem(null, baseActivity.getString(R.string.cancel),
				false, null);
		final ActionItem ssmSend = new ActionItem(null, "Send SSM", false, null);
		final ActionItem smsSend = new ActionItem(null, "Send SMS", false, null);
		// Enters blacklist mode. It shows blacklist, unblacklist and cancel, turns on row
		// checkboxes, clears the selection and hides paging so the page cannot change while agents
		// are ticked.
		action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unchecking the box first may fire the check-all listener, which clears
				// selectedAgents before the mode's own reset below.
				checkAll.setChecked(false);
				action.setVisible(false);
				ssm.setVisible(false);
				ssmSend.setVisible(false);
				sms.setVisible(false);
				
				blacklist.setVisible(true);
				unblacklist.setVisible(true);
				cancel.setVisible(true);
				smsSend.setVisible(false);
				agentActions.drawActionBar();
				
				sort.setVisibility(View.GONE);
				checkAll.setVisibility(View.VISIBLE);
				agentAdapter.setShowCheckBox(true);
				boolean [] checkboxStates = new boolean[agentAdapter.getAgents().size()];
				agentAdapter.setCheckBoxState(checkboxStates);
				listViewAgents.invalidateViews();
				selectedAgents.clear();
				textViewPaging.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
				btnPrevious.setVisibility(View.GONE);
				
			}
		});
		// Leaves any mode. It clears both mode flags and the adapter's filters, hides checkboxes,
		// resets the selection and restores paging. The count goes back to the "N Agents | Page x
		// of y" text.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				checkAll.setChecked(false);
				action.setVisible(true);
				ssm.setVisible(true);
				ssmSend.setVisible(false);
				smsSend.setVisible(false);
				sms.setVisible(true);
				blacklist.setVisible(false);
				unblacklist.setVisible(false);
				cancel.setVisible(false);
				agentActions.drawActionBar();
				ssmOnly = false;
				smsOnly = false;
				sort.setVisibility(View.GONE);
				checkAll.setVisibility(View.GONE);
				agentAdapter.setSSMAgentsOnly(false);
				agentAdapter.setShowCheckBox(false);
				boolean [] checkboxStates = new boolean[agentAdapter.getAgents().size()];
				agentAdapter.setCheckBoxState(checkboxStates);
				agentAdapter.setUnBlacklistedOnly(false);
				agentAdapter.notifyDataSetChanged();
				listViewAgents.invalidateViews();
				selectedAgents.clear();
				textViewPaging.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
				btnPrevious.setVisibility(View.VISIBLE);
				count.setText(totalCount
						+ " Agents | "
						+"Page "+ CurrentPageNo
						+ " of "+ pageNo);
			} 
		});
		// Enters SSM mode. The adapter is told to show only unblacklisted, SSM-capable agents, and
		// only Send SSM and cancel are shown.
		ssm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("ssm send ");
				action.setVisible(false);
				ssm.setVisible(false);
				ssmSend.setVisible(true);
				sms.setVisible(false);
				blacklist.setVisible(false);
				unblacklist.setVisible(false);
				cancel.setVisible(true);
				smsSend.setVisible(false);
				agentActions.drawActionBar();
				sort.setVisibility(View.GONE);
				checkAll.setVisibility(View.VISIBLE);
				// Setting ssmOnly makes later check-all and selection counts use ssmOnlyAgents.
				ssmOnly = true;
				smsOnly = false;
				agentAdapter.setShowCheckBox(true);
				boolean [] checkboxStates = new boolean[agentAdapter.getAgents().size()];
				agentAdapter.setCheckBoxState(checkboxStates);
				agentAdapter.setUnBlacklistedOnly(true);
				agentAdapter.setSSMAgentsOnly(true);
				listViewAgents.invalidateViews();
				selectedAgents.clear();
				textViewPaging.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
				btnPrevious.setVisibility(View.GONE);
				count.setText(ssmOnlyAgents.size()+" Agents");
				
			} 
		});
		// Sends an SSM to the selection. It is blocked unless the user's subscription counts as
		// professional or above, and unless at least one agent is selected. It records the lead
		// and then opens the compose screen.
		ssmSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("ssmSend");

                boolean isSubscribed = CommonUtil.isProfessionalAndAbove(UserDao.getSubscriptionType(getActivity()));
				if(!isSubscribed)
				{
					baseActivity.showAlertDialog(baseActivity.getString(R.string.error), baseActivity.getString(R.string.featurelimited));
					return;
				}
				
				if (selectedAgents.size() == 0) {
					baseActivity.showAlertDialog(baseActivity
							.getString(R.string.error), baseActivity
							.getString(R.string.ssm_noRecipientSelected));
					return;
				}
				
				String to = "";
				String position = "";
				// Builds matching comma-separated lists of user ids and adapter positions. For
				// example, agents at rows 0 and 3 give positions "0,3". indexOf returns -1 for an
				// agent no longer in the adapter.
				for (int i = 0; i < selectedAgents.size(); i++) {
					AgentPO p = selectedAgents.get(i);
					to += (i == 0 ? "" : ",") + p.getUserId();
					int k = agentAdapter.getAgents().indexOf(p);
					position += (i == 0 ? "" : ",")+ k;
				}
				
				// The lead is recorded for the whole selection before goToComposeSSM filters it.
				// Agents that goToComposeSSM rejects are still included.
				new LeadGenerationTask(baseActivity)
				.setFeature("4").setFromUserId(UserDao.getUserId(baseActivity)).setMedium("4")
				.setToUserId(to.toString())
				.setPosition(position.toString())
				.run();
				
				goToComposeSSM();
			}
		});
		// Enters SMS mode. smsAgents is rebuilt with the SMS filter and the count shows its size,
		// then only Send SMS and cancel are shown.
		sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				action.setVisible(false);
				ssm.setVisible(false);
				ssmSend.setVisible(false);
				sms.setVisible(false);
				blacklist.setVisible(false);
				unblacklist.setVisible(false);
				cancel.setVisible(true);
				smsSend.setVisible(true);
				agentActions.drawActionBar();
				sort.setVisibility(View.GONE);
				checkAll.setVisibility(View.VISIBLE);
				smsOnly = true;
				ssmOnly = false;
				agentAdapter.setUnBlacklistedOnly(true);
				agentAdapter.setShowCheckBox(true);
				boolean [] checkboxStates = new boolean[agentAdapter.getAgents().size()];
				agentAdapter.setCheckBoxState(checkboxStates);
				// smsOnly was set two lines up, so this branch always runs here.
				if(smsOnly)
				{
					smsAgents.clear();
					for(AgentPO p:agentAdapter.getAgents())
					{
						if(!p.getBlacklisted().equals("Yes")&&
								!StringUtil.isNullOrEmpty(p.getAgencyName())&&p.getAgencyName().length()>0
								&& !p.getAgencyName().equals("NIL(Not registered under any estate agent)")
								&&!StringUtil.isNullOrEmpty(p.getCeaRegNo())&&p.getCeaRegNo().length()>0)
						{
							smsAgents.add(p);
						}
					}
					count.setText(smsAgents.size()+" Agents");
				}
				agentAdapter.setUnBlacklistedOnly(true);
				agentAdapter.setSSMAgentsOnly(false);
				listViewAgents.invalidateViews();
				selectedAgents.clear();
				textViewPaging.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
				btnPrevious.setVisibility(View.GONE);
				count.setText(smsAgents.size()+" Agents");
			} 
			
		});
		// Hands the current selection to the SMS choice dialog.
		smsSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				massSMS();
			}
		});
		
		// Both blacklist actions need at least one selected agent. The adapter is notified after
		// the confirmation dialog opens, before any server reply.
		blacklist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedAgents.size() == 0) {
					baseActivity.showAlertDialog(baseActivity
							.getString(R.string.error), baseActivity
							.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
					return;
				}
				blacklistAgent();
				agentAdapter.notifyDataSetChanged(); 
			} 
		});
		unblacklist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedAgents.size() == 0) {
					baseActivity.showAlertDialog(baseActivity
							.getString(R.string.error), baseActivity
							.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
					return;
				}
				unblackListAgent();
				agentAdapter.notifyDataSetChanged();  
			} 
		});
		// Items are added in this order, which is the order the action bar draws them.
		agentActions.addActionItem(action);
		agentActions.addActionItem(sms);
		agentActions.addActionItem(ssm);
		agentActions.addActionItem(ssmSend);
		agentActions.addActionItem(smsSend);
		agentActions.addActionItem(blacklist);
		agentActions.addActionItem(unblacklist);
		agentActions.addActionItem(cancel);
		
		agentActions.drawActionBar();

	}

	@Override
	public void checkAgentSectionHeaderCheckBox(boolean allChecked) {
	}
	
	/**
	 * Called by the adapter when a row is ticked. Nothing here stops an agent from being added
	 * twice.
	 */
	@Override
	public void addSelectedAgent(AgentPO agentPO) {
		selectedAgents.add(agentPO);		
	}

	/**
	 * List.remove drops the first element that equals the agent.
	 */
	@Override
	public void removeSelectedAgent(AgentPO agentPO) {
		selectedAgents.remove(agentPO);		
	}

	@Override
	public void handleCheckAllAgents(boolean state) {
	}
	/**
	 * With exactly one agent selected, it checks that the agent has a CEA number, a token and a
	 * real agency name. It then reuses an existing conversation if one is stored for that user id.
	 * In every other case it sends the filtered agents to a new compose screen.
	 */
	private void goToComposeSSM() {

		ArrayList<AgentPO> ssmRecipients = new ArrayList<AgentPO>();
		// A single selection that passes the checks but has no stored conversation falls through
		// to the multi-recipient path below.
		if (selectedAgents.size() == 1)
			{
				AgentPO p = selectedAgents.get(0);
				
				if (StringUtil.isNullOrEmpty(p.getCeaRegNo())) {
					baseActivity.showAlertDialog(baseActivity
							.getString(R.string.error), baseActivity
							.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
					return;
				}
				if (!StringUtil.parseBoolean(p.getHasToken())) {
					baseActivity.showAlertDialog(baseActivity
							.getString(R.string.error), baseActivity
							.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
					return;
				}
				if (StringUtil.isNullOrEmpty(p.getAgencyName())||p.getAgencyName().equals("NIL(Not registered under any estate agent)")) {
					baseActivity.showAlertDialog(baseActivity
							.getString(R.string.error), baseActivity
							.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
					return;
				}
				SSMConversationDao ssmConversationDao = new SSMConversationDao(
						baseActivity);
				// The DAO is opened only for this lookup and closed before the result is used.
				ssmConversationDao.open();
				SsmConversationPO ssmConversationPO = ssmConversationDao
						.getSsmConversationByUserId(p.getUserId());
				ssmConversationDao.close();
				// Reopens the existing thread by its id, type and last-load marker instead of
				// starting a new one.
				if (ssmConversationPO != null)
				{
					Intent computeSSM = new Intent(
							baseActivity, SSMMessageActivity.class);

					Bundle extras = new Bundle();
					extras.putString("conversationId",
							ssmConversationPO.getConversationId());
					extras.putString("conversationType",
							ssmConversationPO.getType());
					extras.putString("dateLastLoad",
							ssmConversationPO.getMessageDateLastLoad());

					computeSSM.putExtras(extras);
					baseActivity
							.startActivity(computeSSM);
					return;
				}
				
			}
		// Multi-recipient filter: the agent needs a token, an agency name and a CEA number.
		// Blacklist status is not checked here.
		for(AgentPO p : selectedAgents)
		{
			if (StringUtil.parseBoolean(p.getHasToken())&&
					!StringUtil.isNullOrEmpty(p.getAgencyName())&&
					!StringUtil.isNullOrEmpty(p.getCeaRegNo()))
			{
				ssmRecipients.add(p);
			}
		}
		
		if(ssmRecipients.size()==0)
		{
			baseActivity.showAlertDialog(baseActivity
					.getString(R.string.error), baseActivity
					.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
			return;
		}
		
		Intent computeSSM = new Intent(
				baseActivity, SSMMessageActivity.class);
		// The recipient list is passed as a serializable ArrayList extra under "AgentPOList".
		computeSSM.putExtra("AgentPOList", ssmRecipients);
		baseActivity
				.startActivity(computeSSM);
	}
	
	/**
	 * Shows a choice dialog with two options, agents without SSM and all selected agents, and a
	 * cancel button. Each option opens an SMS chooser of the agents' contact numbers joined by ";"
	 * and records a lead. A warning dialog is shown on top right after.
	 */
	private void massSMS() {

		if (selectedAgents == null || selectedAgents.size() == 0) {
			baseActivity.showAlertDialog(baseActivity
					.getString(R.string.error), baseActivity
					.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
			return;
		}
		final Dialog dialog = new Dialog(baseActivity);
		dialog.setContentView(R.layout.sms_dialog_row);
		dialog.setTitle(baseActivity.getString(R.string.searchResultListings_smsTitle));
		
		// Agents without a token who are also not blacklisted. Captured when the dialog opens, so
		// later selection changes do not alter it.
		final List<AgentPO> agentsWithoutSsm = new ArrayList<AgentPO>();
		for (AgentPO p : selectedAgents) {
			if (!StringUtil.parseBoolean(p.getHasToken())&&!p.getBlacklisted().equals("Yes")){
				agentsWithoutSsm.add(p);
			}
		}

		Button textViewWithoutSsm = (Button) dialog
				.findViewById(R.id.textView_withoutSSM);
		textViewWithoutSsm.setText(baseActivity.getString(
				R.string.searchResultListings_smsWithoutSSM,
				agentsWithoutSsm.size()));

		textViewWithoutSsm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no such agents the button does nothing, although it still shows a count of
				// 0.
				if (agentsWithoutSsm.size() == 0) {
					return;
				}

				// listToString joins each agent's "contactNumber" with ";" to make the chooser's
				// input.
				new SimpleRowsDialog(baseActivity, null,new SmsChoiceAdapter(baseActivity, StringUtil.listToString(agentsWithoutSsm, ";", "contactNumber"))).show();
				
				String to = "";
				String position = "";
				for (int i = 0; i < agentsWithoutSsm.size(); i++) {
					AgentPO p = agentsWithoutSsm.get(i);
					to += (i == 0 ? "" : ",") + p.getUserId();
					int k = agentAdapter.getAgents().indexOf(p);
					position += (i == 0 ? "" : ",")+ k;
				}
				
				new LeadGenerationTask(baseActivity)
				.setFeature("4").setFromUserId(UserDao.getUserId(baseActivity)).setMedium("1")
				.setToUserId(to.toString())
				.setPosition(position.toString())
				.run();
			}
		});

		// The chooser input holds every selected agent's number. The lead record below skips
		// blacklisted agents.
		final Button textViewAll = (Button) dialog
				.findViewById(R.id.textView_all);
		textViewAll.setText(baseActivity.getString(
				R.string.searchResultListings_smsAll, selectedAgents
						.size()));
		textViewAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedAgents.size() == 0) {
					return;
				}
				String to = "";
				String position = "";
				
				new SimpleRowsDialog(baseActivity, null,new SmsChoiceAdapter(baseActivity, StringUtil.listToString(selectedAgents, ";", "contactNumber"))).show();
				
				for (int i = 0; i < selectedAgents.size(); i++) {
					AgentPO p = selectedAgents.get(i);
					if (!p.getBlacklisted().equals("Yes"))
					{
						// The separator test uses isEmpty instead of i == 0, because the first
						// kept agent may not be at index 0 once blacklisted ones are skipped.
						to += (to.isEmpty() ? "" : ",") + p.getUserId();
						int k = agentAdapter.getAgents().indexOf(p);
						position += (position.isEmpty() ? "" : ",")+ k;
					}
				}
				
				new LeadGenerationTask(baseActivity)
				.setFeature("4").setFromUserId(UserDao.getUserId(baseActivity)).setMedium("1")
				.setToUserId(to.toString())
				.setPosition(position.toString())
				.run();
			}
		});

		final Button textViewCancel = (Button) dialog
				.findViewById(R.id.textView_cancel);
		textViewCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		// Shown after the choice dialog, so it appears above it. Tapping outside or back closes
		// it.
		Dialog builder = UIUtil.getAlertDialog(getActivity(), "Warning", getString(R.string.searchAgentSendSMSWarning));
		
		builder.setCancelable(true);
		builder.setCanceledOnTouchOutside(true);
		builder.show();
		
	}
	/**
	 * Asks for confirmation in a dialog that can't be dismissed by back or an outside tap. Only
	 * the positive button starts the server call.
	 */
	private void blacklistAgent() {

		AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);

        // set confirmation message
        builder.setMessage(baseActivity
				.getString(R.string.searchListingsAgentresult_blacklistAgentConfirmation));

        // make popup non-cancellable
        builder.setCancelable(false);

        // set cancel button
        builder.setNegativeButton(R.string.cancel, null);

        builder.setPositiveButton(R.string.searchListingsAgentresult_blacklist,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startBlacklistingAgent();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
		
	}
	/**
	 * Builds the blacklist request. The mobile value is every selected contact number followed by
	 * a comma, such as "111,222,". The adapter is also updated for each agent by the given action.
	 * It runs on the worker threads started below.
	 */
	private Map<String, String> generateBlackListParameterMap(String action) {
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("action", action);
		String mobile = "";
		for (AgentPO agentPO : selectedAgents) {
			mobile += agentPO.getContactNumber() + ",";
			// Only the two known action strings touch the adapter. Any other action just builds
			// the map.
			if(action.equals("removeAgentFromBlackList"))
			{
				agentAdapter.unblackListedAgent(agentPO);
			}
			else if (action.equals("blackListAgent"))
			{
				agentAdapter.blackListedAgent(agentPO);
			}
		}
		
		paramMap.put("mobile", mobile);
		// "appName" is sent as the fixed value "Cobroke".
		paramMap.put("appName", "Cobroke");

		return paramMap;
	}
	
	/**
	 * Shows a progress dialog and posts the blacklist request off the UI thread. The response is
	 * handled and the dialog hidden back on the UI thread. Exceptions are passed to an
	 * ExceptionHandler run on the UI thread.
	 */
	private void startBlacklistingAgent() {
		baseActivity.showProgressDialog(); 
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String urlString = PackageUtil
							.getBaseUrl(baseActivity)
							+ "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> paramMap = generateBlackListParameterMap("blackListAgent");

					final JSONObject jsonResponse = JSONHTTPPoster.doPost(
							baseActivity, urlString, paramMap);
					
					baseActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							handleBlacklistResponse(jsonResponse);
							baseActivity.hideProgressDialog(); 
						}
					});
					
				} catch (Exception e) {
					baseActivity.runOnUiThread(new ExceptionHandler(
							baseActivity, e));
				}
			}
		}).start();
	}
	
	/**
	 * An error reply shows its message. Success marks each matching agent as blacklisted, moves it
	 * to the end of the list, clears all ticks and the selection, and refreshes the list.
	 */
	private void handleBlacklistResponse(JSONObject jsonResponse) {
		try {
			// Checks for the "error" key both exactly and ignoring case, so any spelling of the
			// key counts as a failure.
			if (jsonResponse.has("error")
					|| JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse,
							"error")) {
				
				String error = JSONHTTPPoster.getValueByIgnoreCaseKeys(
						jsonResponse, "error");
				UIUtil.getAlertDialog(baseActivity, baseActivity.getString(R.string.error),
						error).show();
			} 
			else {
				
				UIUtil.getAlertDialog(baseActivity, baseActivity.getString(com.android.widget.R.string.app_name),
						baseActivity.getString(R.string.searchListingsAgentresult_blacklistSuccess)).show();
				List<AgentPO> agentPOLst = agentAdapter.getAgents();
				List<AgentPO> list = new ArrayList<AgentPO>();
				// move newly blacklisted agents to the end of the list
				for(AgentPO seletectedAgent:selectedAgents)
				{
					// Agents are matched by contact number, not by object identity. An agent with
					// a null contact number is never matched.
					for (AgentPO agentPO : agentPOLst) {
						
						if(agentPO.getContactNumber() != null && agentPO.getContactNumber().equals(seletectedAgent.getContactNumber()))
						{
							agentPO.setBlacklisted("Yes");
							list.add(agentPO);
							// Removing during the for-each is followed at once by break, so the
							// iterator is never advanced after the change, which would throw
							// ConcurrentModificationException.
							agentPOLst.remove(agentPO);
							break;
						}
					}
				}
				// Example: rows [A,B,C] with B blacklisted become [A,C,B].
				agentPOLst.addAll(list);
				agentAdapter.setAgents(agentPOLst);
				boolean [] checkboxStates = new boolean[agentPOLst.size()];
				agentAdapter.setCheckBoxState(checkboxStates);
				selectedAgents.clear();
				agentMSA2.notifyDataSetChanged();
							
			}
		} catch (Exception e) {
			new ExceptionHandler(baseActivity, e).run();
		}
	}
	
	/**
	 * Same confirmation flow as blacklistAgent, but it starts the unblacklist request.
	 */
	public void unblackListAgent() {

		AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);

        // set confirmation message
        builder.setMessage(baseActivity
				.getString(R.string.searchListingsAgentresult_unblacklistAgentConfirmation));

        // make popup non-cancellable
        builder.setCancelable(false);

        // set cancel button
        builder.setNegativeButton(R.string.cancel, null);

        builder.setPositiveButton(R.string.searchListingsAgentresult_unblacklist,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUnblacklistingAgent();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
		
	}
	
	/**
	 * Mirrors startBlacklistingAgent, using the "removeAgentFromBlackList" action and its own
	 * response handler.
	 */
	private void startUnblacklistingAgent() {
		baseActivity.showProgressDialog(); 
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String urlString = PackageUtil
							.getBaseUrl(baseActivity)
							+ "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> paramMap = generateBlackListParameterMap("removeAgentFromBlackList");

					final JSONObject jsonResponse = JSONHTTPPoster.doPost(
							baseActivity, urlString, paramMap);
					
					baseActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							handleUnblacklistResponse(jsonResponse);
							baseActivity.hideProgressDialog(); 
						}
					});
					
				} catch (Exception e) {
					baseActivity.runOnUiThread(new ExceptionHandler(
							baseActivity, e));
				}
			}
		}).start();
	}
	
	/**
	 * Same error check as the blacklist handler. On success the matching agents are marked "NO" in
	 * place, with no reordering, and the selection and ticks are kept.
	 */
	private void handleUnblacklistResponse(JSONObject jsonResponse) {
		try {
			if (jsonResponse.has("error")
					|| JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse,
							"error")) {
				
				String error = JSONHTTPPoster.getValueByIgnoreCaseKeys(
						jsonResponse, "error");
				UIUtil.getAlertDialog(baseActivity, baseActivity.getString(R.string.error),
						error).show();
			} 
			else {
				UIUtil.getAlertDialog(baseActivity, baseActivity.getString(com.android.widget.R.string.app_name),
						baseActivity.getString(R.string.searchListingsAgentresult_unblacklistSuccess)).show();
				List<AgentPO> agentPOLst = agentAdapter.getAgents();
				for(AgentPO seletectedAgent:selectedAgents)
				{
					for (AgentPO agentPO : agentPOLst) {
						
						if(agentPO.getContactNumber() != null && agentPO.getContactNumber().equals(seletectedAgent.getContactNumber()))
						{
							agentPO.setBlacklisted("NO");
							break;
						}
					}
				}
				agentMSA2.notifyDataSetChanged();
				
							
			}
		} catch (Exception e) {
			new ExceptionHandler(baseActivity, e).run();
		}
	}
	
	/**
	 * Opens the sort menu anchored to the sort row.
	 */
	private void setUpPopUpMenu() 
	{
        PopupMenu popup = new PopupMenu(getActivity(), sort);
        popup.getMenuInflater().inflate(R.menu.sort_projects_menu, popup.getMenu());
        
        // Returning true marks every menu click as consumed.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) 
            {
    			return true;
            }
        });

        popup.show();
	}

	@Override
	public void addAllAgentsToSelectedList() {
	}

	@Override
	public void removeAllAgentsFromSelectedList() {
	}
}
