/*
 * Fetches the agents matched to a co-broke listing ID from the server, shows them as one checkbox
 * section in a MultiSectionsAdapter, and lets the user select agents to SMS, SSM, blacklist or
 * unblacklist. onLayout binds the ListView and the seven buttons of the LinearLayout child by
 * position, and loadSortByAgents fills agentPOList and builds the section adapters that the
 * check-box, selection and blacklist methods then use, so those methods need a completed load
 * first. selectedAgents is the shared selection, filled by the add and remove methods and read by
 * massSMS, sendMassSSM and the blacklist requests. Blacklist requests post on a worker thread,
 * store the reply in jsonResponse, then handle it on the UI thread.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchListingResultAgentAdapter;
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

/**
 * The hosting context must be a BaseActivity that also implements AgentListingsInterface, because
 * the constructor casts it to both.
 */
public class AgentListingsLayout extends RelativeLayout{	
	protected ListView listView;
	protected MultiSectionsAdapter adapter;
	/**
	 * Full result of the last load; the SSM-capable view is filtered from it, and indexOf on it
	 * gives the positions reported to LeadGenerationTask.
	 */
	protected List<AgentPO> agentPOList = new ArrayList<AgentPO>();

	private SectionTitleWithCheckboxAdapter agentTitleAdapter;
	private SearchListingResultAgentAdapter agentDataAdapter;
	
	protected static String ACTION_AGENT_CONNECT_FIND_LISTING_BY_AGENT = "findCobrokeOpportunitiesByContacts";	
	protected static final String PARAM_COBROKE_ID = "cobrokeListingID";
	protected static final String PARAM_MOBILE = "mobile";
	protected static final String PARAM_APP_NAME = "appName";
	
	/**
	 * Written by the worker thread in the blacklist methods and read afterwards by the response
	 * handlers on the UI thread.
	 */
	protected JSONObject jsonResponse; 
	
	private AgentListingsInterface interfaceActivity;
	private BaseActivity baseActivity;
	private ArrayList<AgentPO> selectedAgents;
	/**
	 * Bound in onLayout from children 0 to 6 of the LinearLayout child, in that order.
	 */
	private Button actionButton, smsButton, sendMassSSMButton, ssmButton, blackListButton, unblackListButton,crossButton;
	
	/**
	 * True while the SSM-capable filtered list is shown; showActionBar(false) uses it to restore
	 * the full list.
	 */
	private boolean massSSMView;
	
	public AgentListingsLayout(Context context, AttributeSet atts) {
		super(context, atts);
		
		this.baseActivity = (BaseActivity)context;
		interfaceActivity = (AgentListingsInterface) context;
		selectedAgents = new ArrayList<AgentPO>();
		adapter = new MultiSectionsAdapter(getContext(), 50);
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // Runs on every layout pass, so the references are re-bound each time; reordering the
        // buttons in the LinearLayout would assign them to the wrong fields.
        for (int i = 0; i < this.getChildCount(); i++)
        {
			View view = this.getChildAt(i);
			
			if (view instanceof ListView)
				listView = (ListView) view;
			else if (view instanceof LinearLayout){
				LinearLayout linearLy= (LinearLayout)view;
				actionButton = (Button)linearLy.getChildAt(0);
				smsButton = (Button)linearLy.getChildAt(1);
				sendMassSSMButton = (Button)linearLy.getChildAt(2);
				ssmButton = (Button)linearLy.getChildAt(3);
				blackListButton = (Button)linearLy.getChildAt(4);
				unblackListButton = (Button)linearLy.getChildAt(5);
				crossButton = (Button)linearLy.getChildAt(6);
			}
		}
    }
	
	public void loadSortByAgents(String listingID) {
		adapter.clear();
		agentPOList.clear();
		// Looked up by id here rather than relying on onLayout, so a load works even before the
		// first layout pass.
		listView = (ListView) findViewById(R.id.listView_result);
		listView.setAdapter(adapter);
		
		String url = 	PackageUtil.getBaseUrl(getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("action", ACTION_AGENT_CONNECT_FIND_LISTING_BY_AGENT);
		urlParams.put(PARAM_COBROKE_ID, listingID);				
		// The task posts the action and listing ID and passes the parsed reply to handleResponse,
		// which reads matchedContacts.contacts.
		new SimpleRequestResponseTask(getContext(), url, urlParams, "matchedContacts" , new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {	
			@Override
			public void handleResponse(org.json.JSONObject list)throws Exception{				
				JSONObject agentResponse = (JSONObject) list.get("matchedContacts");				
				JSONArray agentJsons = (JSONArray) agentResponse.get("contacts");																
				// The header shows the contact count, e.g. 12 contacts give the title followed by
				// " (12)".
				String title = baseActivity.getString(R.string.searchListingsAgentresult_allAgents) + " (" +agentJsons.length()+")";
				for(int i = 0; i < agentJsons.length(); i++)
				{	
					JSONObject jsonData = agentJsons.getJSONObject(i);
					JSONObject agentInfoObj = jsonData.getJSONObject("contactInformation");					 
					 
				   	JSONArray listingArray = jsonData.getJSONArray("listings");
				    JSONObject listingKeysObject = jsonData.getJSONObject("listingKeys");				    
					 
					// Jackson maps the contactInformation object onto AgentPO; the keys containing
					// spaces are read by hand below.
					AgentPO agentPo= baseActivity.getJacksonObjMapper().readValue(agentInfoObj.toString(), AgentPO.class);
					
					// These keys are optional; a missing key throws JSONException, which is
					// swallowed so the field stays unset.
					try{
						agentPo.setPriceRange(agentInfoObj.get("Price Range").toString());
					} catch (JSONException e) {
					}
					
					try{
						agentPo.setPsfRange(agentInfoObj.get("PSF Range").toString());
					} catch (JSONException e) {
					}
					
					try{
						agentPo.setMedianPSF(agentInfoObj.get("Median PSF").toString());
					} catch (JSONException e) {
					}					
					
					// Stored as text, e.g. 3 listings give "3".
					agentPo.setListingSize(String.valueOf(listingArray.length())); 
					agentPo.setListingProperties(listingArray.toString());	
					agentPo.setListingKeysProperties(listingKeysObject.toString());
					
					String medianRentPSF = null;
					String rentPSFRange = null;
					String rentPriceRange = null;
					// The rental values are cast to String and stay null when their key is
					// missing.
					try{
						medianRentPSF = (String) agentInfoObj.get("Median Rent PSF");
					} catch (JSONException e) {
					}
					try{
						rentPSFRange = (String) agentInfoObj.get("Rental PSF Range");
					} catch (JSONException e) {
					}
					try{
						rentPriceRange = (String) agentInfoObj.get("Rental Range");
					} catch (JSONException e) {
					}
					agentPo.setRentMedianPSF(medianRentPSF);
					agentPo.setRentPSFRange(rentPSFRange);
					agentPo.setRentPriceRange(rentPriceRange);
					
					// Arrays "R" and "S" are stored only when present in listingKeys.
					try {
						agentPo.setRentalListingKeysProperties(listingKeysObject.getJSONArray("R").toString());
					} catch (JSONException e) {						
					}					
					try {
						agentPo.setSalesListingKeysProperties(listingKeysObject.getJSONArray("S").toString());	
					} catch (JSONException e) {						
					}								
					agentPOList.add(agentPo);					
				}				
				// agentPOList itself is handed over, so the data adapter shows the same list
				// object this layout keeps.
				addAgentSectionToAdapter(title, agentPOList);				
			}
		}).execute();
	}
	
	/**
	 * Builds fresh title and data adapters on each call and replaces the adapter's contents, so
	 * any earlier checkbox state is dropped; the one-element array is the header checkbox, shared
	 * by the listener and the title adapter.
	 */
	private void addAgentSectionToAdapter(String string,List<AgentPO> list) {
		boolean checkBoxStates[] = new boolean[1];		
		SearchListingSortByAgentCheckBoxOnClickListener checkboxListener = new SearchListingSortByAgentCheckBoxOnClickListener(interfaceActivity, checkBoxStates);		
		agentTitleAdapter = new SectionTitleWithCheckboxAdapter(getContext(), 0, string, false, false, checkboxListener, checkBoxStates);
		agentDataAdapter = new SearchListingResultAgentAdapter(getContext(), interfaceActivity, list, false);
		adapter.clear();
		adapter.updateOrAddSection(string, agentTitleAdapter, false, agentDataAdapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Blacklisted agents are left out, e.g. 5 agents with 2 blacklisted give 3 selected.
	 */
	public void addAllAgentsToSelectedList(){
		selectedAgents.clear();
		for(AgentPO agentPo:agentDataAdapter.getAgents())
			if(!agentPo.agentIsBlacklisted()){
				selectedAgents.add(agentPo);
			}		
	}
	
	/**
	 * Walks the checkbox array and the agent list in parallel by index, so both must be the same
	 * length; checking all leaves blacklisted rows as they were, and selectedAgents is only
	 * cleared on uncheck, never filled here.
	 */
	public void handleCheckAllAgents(boolean isCheckAll){
		boolean[] checkBoxStates = agentDataAdapter.getCheckBoxState();
		List<AgentPO> listAgentPOList = 	agentDataAdapter.getAgents();
		for(int x=0; x<checkBoxStates.length; x++){
			AgentPO agent = listAgentPOList.get(x);
			if(!isCheckAll){
				checkBoxStates[x] = false;
			}else{
				if(!agent.agentIsBlacklisted()){
					checkBoxStates[x] = true;
				}
			}
		}
		agentDataAdapter.setCheckBoxState(checkBoxStates);				
		adapter.notifyDataSetChanged();
		if(!isCheckAll){
			selectedAgents.clear();
		}
		
	}
	
	public void removeAllAgentsFromSelectedList(){
		selectedAgents.clear();
	}
	
	
	/**
	 * Removing first keeps each agent in the selection at most once.
	 */
	public void addSelectedAgent(AgentPO agentPo) {
		removeSelectedAgent(agentPo);
		selectedAgents.add(agentPo);
	}
	
	/**
	 * Matches by user ID, ignoring case; the break matters because continuing the for-each after
	 * remove would throw ConcurrentModificationException.
	 */
	public void removeSelectedAgent(AgentPO chosenAgentPo){
		for(AgentPO agentPo: selectedAgents){			
			if(agentPo.getUserId().equalsIgnoreCase(chosenAgentPo.getUserId())){
				selectedAgents.remove(agentPo);	
				break;
			}
		}
	}
	
	/**
	 * Index 0 is the single header checkbox created in addAgentSectionToAdapter.
	 */
	public void checkAgentSectionHeaderCheckBox(boolean isCheckAll){
		boolean checkBoxStates[] = agentTitleAdapter.getCheckBoxState();
		checkBoxStates[0] = isCheckAll;
		agentTitleAdapter.setCheckBoxState(checkBoxStates);
		adapter.notifyDataSetChanged();
	}
	
	private void showCheckBoxForSortByAgent(boolean isShown){
		agentTitleAdapter.setShowCheckBox(isShown);
		agentDataAdapter.setShowCheckBox(isShown);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows a dialog offering SMS to the selected agents without an SSM token or to all selected
	 * agents; with no selection it only shows an error.
	 */
	public void massSMS() {
		if (selectedAgents == null || selectedAgents.size() == 0) {
			baseActivity.showAlertDialog(baseActivity.getString(R.string.error), baseActivity.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
			return;
		}
		final Dialog smsDialog = new Dialog(getContext());
		smsDialog.setContentView(R.layout.sms_dialog_row);
		smsDialog.setTitle(getContext().getString(R.string.searchResultListings_smsTitle));
		
		//Separate Without SSM and All.
		final List<AgentPO> agentsWithoutSsm = new ArrayList<AgentPO>();		
		for(AgentPO agent:selectedAgents) {
			// Agents whose token flag does not parse as true count as without SSM.
			if(!StringUtil.parseBoolean(agent.getHasToken())) {
				agentsWithoutSsm.add(agent);				
			}
		}			
		
		Button withoutSSM = (Button) smsDialog.findViewById(R.id.textView_withoutSSM);
		withoutSSM.setText(getContext().getString(R.string.searchResultListings_smsWithoutSSM,agentsWithoutSsm.size()));
		withoutSSM.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(agentsWithoutSsm.size()!=0){
					// Contact numbers are joined with ";" for the SMS choice dialog.
					new SimpleRowsDialog(getContext(), null, new SmsChoiceAdapter(getContext(), StringUtil.listToString(agentsWithoutSsm, ";", "contactNumber"))).show();
					String recipients ="";
					String position="";
					for(int i=0;i<agentsWithoutSsm.size();i++){
						AgentPO agent  = agentsWithoutSsm.get(i);
						// Builds comma-joined user IDs and matching positions in agentPOList, e.g.
						// agents at indexes 0 and 3 give "0,3"; an agent not found in agentPOList
						// gives -1.
						recipients += ((i==0)?"":",")+agent.getUserId();
						int pos = agentPOList.indexOf(agent);
						position += ((i==0)?"":",") +pos;
					}					
					new LeadGenerationTask(getContext()).setFeature("4").setFromUserId(UserDao.getUserId(getContext())).setMedium("1").setToUserId(recipients).setPosition(position).run();
				}
			}
		});
		
		Button withButton = (Button) smsDialog.findViewById(R.id.textView_all);
		withButton.setText(getContext().getString(R.string.searchResultListings_smsAll, selectedAgents.size()));
		withButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the without-SSM button, but over the whole selection.
				if(selectedAgents.size()!=0){
					new SimpleRowsDialog(getContext(), null, new SmsChoiceAdapter(getContext(), StringUtil.listToString(selectedAgents, ";", "contactNumber"))).show();
					String recipients ="";
					String position="";
					for(int i=0;i<selectedAgents.size();i++){
						AgentPO agent = selectedAgents.get(i);
						recipients += ((i==0)?"":",") + agent.getUserId();
						int pos = agentPOList.indexOf(agent);
						position += ((i==0)?"":",") +pos;
					}					
					new LeadGenerationTask(getContext()).setFeature("4").setFromUserId(UserDao.getUserId(getContext())).setMedium("1").setToUserId(recipients).setPosition(position).run();
				}
			}
		});

		Button cancel = (Button) smsDialog.findViewById(R.id.textView_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				smsDialog.dismiss();
			}
		});
		smsDialog.show();
	}
	
	/**
	 * Appends the delimiter after every number, e.g. "111,222,"; an empty selection gives "".
	 */
	private String getSelectedAgentsNumber(String delimeter) {
		String result = "";
		for(AgentPO agentPO: selectedAgents) {
			result += agentPO.getContactNumber() + delimeter;
		}
		return result;
	}
	
	/*
	 * Sends the blacklist request for the selected agents in the background.
	 */
	private void startBlacklistingAgent() {
		// The progress dialog is shown first and hidden from the UI-thread runnable once the reply
		// is handled.
		baseActivity.showProgressDialog();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
					String url = 	PackageUtil.getBaseUrl(getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke";								
					Map<String, String> urlParams = generateBlacklistParameterMap("blackListAgent");
					// The network post runs off the UI thread; the reply is kept in jsonResponse
					// for handleBlacklistResponse.
					jsonResponse = JSONHTTPPoster.doPost(getContext(), url, urlParams);					

					baseActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleBlacklistResponse();
							baseActivity.hideProgressDialog();
						}
					});					
				} catch (Exception e) {
					baseActivity.runOnUiThread(new ExceptionHandler(getContext(), e));
				}
			}
		});		
		thread.start();		
	}
	
	private void handleBlacklistResponse(){
		try{			
			// An error key is looked for both exactly and ignoring case; its value is shown as the
			// alert message.
			if(jsonResponse.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")){
				String message = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
				UIUtil.getAlertDialog(getContext(), baseActivity.getString(R.string.error), message).show();			
			}else{
				UIUtil.getAlertDialog(getContext(), baseActivity.getString(R.string.app_name), baseActivity.getString(R.string.searchListingsAgentresult_blacklistSuccess)).show();
				List<AgentPO> lists = agentDataAdapter.getAgents();				
				List<AgentPO> rearrangeList = new ArrayList<AgentPO>();
				// Each selected agent is matched by contact number, marked "YES" and moved to the
				// end; the break is needed because the list was just modified, e.g. [A,B,C] with B
				// blacklisted becomes [A,C,B]. Rows with no contact number are skipped.
				for(AgentPO agent: selectedAgents){
					for(AgentPO paramAgent: lists){
						if(paramAgent.getContactNumber()==null){
						}else if(paramAgent.getContactNumber().equals(agent.getContactNumber())){							
							paramAgent.setBlacklisted("YES");
							rearrangeList.add(paramAgent);
							lists.remove(paramAgent);
							break;
						}						
					}
				}
				lists.addAll(rearrangeList);
				agentDataAdapter.setAgents(lists);
				// Checkbox states are reset to all unchecked, sized to the reordered list.
				agentDataAdapter.setCheckBoxState(new boolean[lists.size()]);				
				adapter.notifyDataSetChanged();					
			}	
		}catch(Exception e){
			new ExceptionHandler(getContext(), e).run();
		}
	}
	
	/**
	 * Sends the selected numbers comma-joined (with trailing comma) and a fixed app name.
	 */
	private Map<String, String> generateBlacklistParameterMap(String action){
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("action", action);
		urlParams.put(PARAM_MOBILE, getSelectedAgentsNumber(","));
		urlParams.put(PARAM_APP_NAME, "Cobroke");
		return urlParams;
	}
	
	private void startUnblacklistingAgent() {
		baseActivity.showProgressDialog();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
					String url = 	PackageUtil.getBaseUrl(getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke";								
					Map<String, String> urlParams = generateBlacklistParameterMap("removeAgentFromBlackList");
					jsonResponse = JSONHTTPPoster.doPost(getContext(), url, urlParams);					

					baseActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleUnblacklistResponse();
							baseActivity.hideProgressDialog();
						}
					});					
				} catch (Exception e) {
					baseActivity.runOnUiThread(new ExceptionHandler(getContext(), e));
				}
			}
		});		
		thread.start();		
	}
	
	/**
	 * Same matching as the blacklist handler, but agents are marked "NO" in place without
	 * reordering or resetting checkbox states.
	 */
	private void handleUnblacklistResponse(){
		try{			
			if(jsonResponse.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")){
				String message = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");				
				UIUtil.getAlertDialog(getContext(), baseActivity.getString(R.string.error), message).show();
			}else{
				UIUtil.getAlertDialog(getContext(), baseActivity.getString(R.string.app_name), baseActivity.getString(R.string.searchListingsAgentresult_unblacklistSuccess)).show();
				List<AgentPO> lists = agentDataAdapter.getAgents();
				for(AgentPO agent: selectedAgents){
					for(AgentPO paramAgent: lists){
						if (paramAgent.getContactNumber()!=null && paramAgent.getContactNumber().equals(agent.getContactNumber())){
							paramAgent.setBlacklisted("NO");							
							break;
						}
					}
				}								
				adapter.notifyDataSetChanged();
			}	
		}catch(Exception e){
			new ExceptionHandler(getContext(), e).run();
		}
	}

	/**
	 * True enters selection mode, hiding the action button and showing the SMS, blacklist,
	 * unblacklist and cross buttons plus the checkboxes; false reverses this.
	 */
	public void showActionBar(boolean isShown) {
		actionButton.setVisibility(isShown?View.GONE:View.VISIBLE);
		smsButton.setVisibility(isShown?View.VISIBLE:View.GONE);
		ssmButton.setVisibility(isShown?View.VISIBLE:View.GONE);
		blackListButton.setVisibility(isShown?View.VISIBLE:View.GONE);		
		unblackListButton.setVisibility(isShown?View.VISIBLE:View.GONE);
		showCheckBoxForSortByAgent(isShown);
		crossButton.setVisibility(isShown?View.VISIBLE:View.GONE);		
		// This later setting decides ssmButton's visibility: hidden in selection mode, visible
		// otherwise.
		ssmButton.setVisibility(isShown?View.GONE:View.VISIBLE);
		// Leaving selection from the mass-SSM view rebuilds the full list and hides the send
		// button.
		if (!isShown && massSSMView) {
			addAgentSectionToAdapter("All Agents" + " (" + agentPOList.size() + ")", agentPOList);
			massSSMView = false;
			sendMassSSMButton.setVisibility(View.GONE);
		}
		if(!isShown){
			// Unchecks every row and clears selectedAgents when leaving selection mode.
			handleCheckAllAgents(false);
		}
			
	}
	
	
	/**
	 * Switches to the SSM-capable view with checkboxes, leaving the cross and send buttons
	 * visible.
	 */
	public void massSSM(){	 
		massSSMView = true;
		ssmButton.setVisibility(View.GONE);
		crossButton.setVisibility(View.VISIBLE);
		sendMassSSMButton.setVisibility(View.VISIBLE);
		actionButton.setVisibility(View.GONE);
		setUpListingDetailsWithSSM();		
	}
	
	private void setUpListingDetailsWithSSM() {		
		List<AgentPO> lists = new ArrayList<AgentPO>();
		for (AgentPO agent : agentPOList) {
			// Boolean.valueOf is true only for "true" ignoring case, so a null or other token flag
			// excludes the agent.
			if (Boolean.valueOf(agent.getHasToken())) {
				lists.add(agent);
			}
		}
		addAgentSectionToAdapter("SSM Capable Agents" + " (" + lists.size() + ")",lists);
		showCheckBoxForSortByAgent(true);
	}
	
	public void sendMassSSM() {
		// The subscription check comes before the recipient check, so a lower tier always sees the
		// feature-limited error.
		if (!CommonUtil.isProfessionalAndAbove(UserDao.getSubscriptionType(baseActivity))){
			baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
					baseActivity.getString(R.string.featurelimited));
		} else {
			if (selectedAgents == null || selectedAgents.size() == 0) {
				baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
						baseActivity.getString(R.string.ssm_noRecipientSelected));
			} else {
				String recipients = "";
				String position="";
				for(int i=0;i<selectedAgents.size();i++){
					AgentPO agent  = selectedAgents.get(i);
					recipients += ((i==0)?"":",")+agent.getUserId();
					int pos = agentPOList.indexOf(agent);
					position += ((i==0)?"":",") +pos;
				}
				// Logs the lead with medium "4" rather than the "1" used by the SMS buttons, then
				// opens the compose screen.
				new LeadGenerationTask(getContext()).setFeature("4").setFromUserId(UserDao.getUserId(getContext())).setMedium("4").setToUserId(recipients).setPosition(position).run();
				goToComposeSSM();
			}
		}
	}
	
	/**
	 * With exactly one recipient who already has a stored conversation, that conversation is
	 * opened; otherwise the whole selection is passed as "AgentPOList".
	 */
	private void goToComposeSSM(){
		if(selectedAgents.size()==1){
			SSMConversationDao ssmConversationDao = new SSMConversationDao(baseActivity);
			// The DAO is opened and closed around the single lookup.
			ssmConversationDao.open();			
			SsmConversationPO ssmConversationPO = ssmConversationDao.getSsmConversationByUserId(selectedAgents.get(0).getUserId());
			ssmConversationDao.close();
			if(ssmConversationPO!=null){
				Intent intent = new Intent(baseActivity, SSMMessageActivity.class);		
				Bundle b = new Bundle();
				b.putString("conversationId", ssmConversationPO.getConversationId());
				b.putString("conversationType", ssmConversationPO.getType());
				b.putString("dateLastLoad", ssmConversationPO.getMessageDateLastLoad());
				intent.putExtras(b);				
				baseActivity.startActivity(intent);
				return;
			}			
		}	
		Intent intent = new Intent(baseActivity, SSMMessageActivity.class);
		intent.putExtra("AgentPOList", selectedAgents);
		baseActivity.startActivity(intent);		
	}
}
