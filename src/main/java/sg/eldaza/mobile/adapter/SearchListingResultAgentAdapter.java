/*
 * Feeds a list view with one row per agent, binding each AgentPO's name, phone, agency,
 * registration numbers, photo and badges. When the SSM-only or unblacklisted-only filters exclude
 * an agent, its row collapses to an empty layout. A boolean array indexed by position holds check
 * box selection. Each check click updates it, tells the AgentListingsInterface host to add or
 * remove the agent, reports the selected count to an optional OnDataChangeListener and asks the
 * host to sync its header check box through isAllChecked. Tapping a row outside selection mode
 * opens that agent's listings with the search criteria, which setSearchCriteria must supply first,
 * and sends a lead ping.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.AgentListingsInterface;
import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchListingsAgentListingsActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.listener.SSMOnClickListener;
import sg.eldaza.mobile.tasks.LeadGenerationTask;

/**
 * 
 * Adapter for displaying the result of search listings by agents  
 *
 */
public class SearchListingResultAgentAdapter extends BaseAdapter {
	/**
	 * 
	 * OnDataChangeListener interface for callback event 
	 *
	 */
	public interface OnDataChangeListener {
		/**
		 * Receives the number of true entries in checkBoxState, counted after the clicked entry
		 * has been updated.
		 */
		void onDataChanged(int selectedCount);
	}
	
	/**
	 * Sized once from agents.size() in the constructor and read by position in getView, so it must
	 * be at least as long as the agent list; setAgents and clearAgents leave it untouched, and
	 * only setCheckBoxState replaces it.
	 */
	private boolean[] checkBoxState;
	private boolean showCheckBox = false;
	private List<AgentPO> agents;
	private Context context;
	private AgentListingsInterface interfaceClass;
	/**
	 * May stay null; the check box handler tests for null before each callback.
	 */
	public OnDataChangeListener mOnDataChangeListener;
	
	/**
	 * Read in getView; an excluded agent still counts in getCount but is drawn as the empty row
	 * layout.
	 */
	public boolean unBlackListedUserOnly = false;
	public boolean isSSMUserOnly;
	
	private ImageLoader imageLoader;
	float starImgwidth, starImgheight;
	/**
	 * Null until setSearchCriteria is called, and dereferenced when a row is tapped outside
	 * selection mode.
	 */
	private HomeSearchCriteriaPO searchCriteria;
	private static final int MAX_TRAINING_PER_ROW = 4;

	/**
	 * 
	 * Constructor of SearchListingResultAgentAdapter
	 * 
	 * @param ctx Context calling
	 * @param interface_ Instance of a Class which implements {@link AgentListingsInterface}
	 * @param agents list of {@link AgentPO}
	 * @param showCheckBox whether check box should be shown
	 */
	public SearchListingResultAgentAdapter(Context ctx,
			AgentListingsInterface interface_, List<AgentPO> agents, boolean showCheckBox) {
		this.context = ctx;
		this.interfaceClass = interface_;
		this.agents = agents;
		imageLoader = new ImageLoader(ctx, "agent");
		starImgwidth = ctx.getResources().getDimension(
				R.dimen.star_image_width);
		starImgheight = ctx.getResources().getDimension(
				R.dimen.star_image_height);
		// One slot per agent, all false at start, so nothing is selected initially.
		checkBoxState = new boolean[agents.size()];
		this.showCheckBox = showCheckBox;
	}

	@Override
	public int getCount() {
		return agents.size();
	}

	@Override
	public Object getItem(int position) {
		return agents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		/* For view optimizing */
		View row = convertView;
		final AgentPO agentPO =  agents.get(position);
		// The empty row is returned without a ViewHolder tag, so if it is later recycled as
		// convertView the tag test below forces a fresh inflate instead of a cast failure.
		if (isSSMUserOnly && !StringUtil.parseBoolean(agentPO.getHasToken())) {
			row = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_null, parent, false);
			return row;
		}
		
		if(unBlackListedUserOnly){
			// An agent is hidden when the agency name is empty or equals the NIL text, the
			// registration number is empty, or blacklisted is exactly "Yes"; this comparison is
			// case-sensitive, unlike the background check further down.
			if(
				StringUtil.isNullOrEmpty(agentPO.getAgencyName()) || 
				agentPO.getAgencyName().length()< 0 || 
				agentPO.getAgencyName().equals("NIL(Not registered under any estate agent)") ||
				StringUtil.isNullOrEmpty(agentPO.getCeaRegNo()) ||
				agentPO.getCeaRegNo().length()< 0 ||
				agentPO.getBlacklisted().equals("Yes")){
				row = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_null, parent, false);
				return row;
			}
		}
		
		ViewHolder viewHolder;
		// Only a tagged row from this layout is reused, since the empty layout carries no holder.
		if (row == null || (row != null && row.getTag() == null)) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = layoutInflater.inflate(
					R.layout.search_result_by_agent_row,
					parent, false);

			viewHolder = new ViewHolder();
			viewHolder.textViewAgentName = (TextView) row
					.findViewById(R.id.textview_agentName);
			viewHolder.textViewAgentTel = (TextView) row
					.findViewById(R.id.textview_agentTel);
			viewHolder.textViewAgencyName = (TextView) row
					.findViewById(R.id.textview_agencyName);
			viewHolder.textViewAgentCea = (TextView) row
					.findViewById(R.id.textview_agentCea);
			viewHolder.imageViewAgentPhoto = (ImageView) row
					.findViewById(R.id.imageView_agentPhoto);
			viewHolder.imageViewSubscriber = (ImageView) row
					.findViewById(R.id.imageView_subscriber);
			viewHolder.textViewMatchedListings = (TextView) row.findViewById(R.id.textview_matchedListing);
			viewHolder.imageViewSSM = (ImageView) row.findViewById(R.id.imageView_ssm);
			viewHolder.textViewNext = (TextView) row.findViewById(R.id.dummy_textview_next);
			viewHolder.checkbox = (CheckBox) row.findViewById(R.id.checkBox_check);
			viewHolder.linearlayoutAgentListing = (LinearLayout) row
					.findViewById(R.id.linearLayout_agentListing);

			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		/* Agent photo */
		String photoUrl = PackageUtil.getBaseUrl(context)
				+ "/mobile/iphone/photo.mobile3?type=A&userid=" + agentPO.getUserId();
		// Called on every bind, so a recycled row's image view is pointed at the current agent's
		// photo URL.
		imageLoader.DisplayImage(photoUrl, viewHolder.imageViewAgentPhoto);
		viewHolder.textViewAgentName.setText(agentPO.getName());
		viewHolder.textViewAgentTel.setText(agentPO.getContactNumber());
		viewHolder.textViewAgencyName.setText(agentPO.getAgency());
		viewHolder.textViewMatchedListings.setText("Matched Listings: " + agentPO.getListingSize());
		
		// Joins the registration and licence numbers; for example "R1" and "L2" give "R1 . L2", a
		// licence alone gives " . L2", and the view is hidden only when both are empty.
		String cea = "";
		if(!StringUtil.isNullOrEmpty(agentPO.getCeaRegNo())){
			cea = agentPO.getCeaRegNo();
		}
		if(!StringUtil.isNullOrEmpty(agentPO.getLicenseNumber())){
			cea += " . " + agentPO.getLicenseNumber();
		}

		if (StringUtil.isNullOrEmpty(cea)) {
			viewHolder.textViewAgentCea.setVisibility(View.GONE);
		} else {
			viewHolder.textViewAgentCea.setVisibility(View.VISIBLE);
			viewHolder.textViewAgentCea.setText(cea);
		}
		final String isPropertyGuruSubscriber= agentPO.getSubscriber();
		// The badge shows only for a case-insensitive "YES"; jsonToAgentPO stores "" when the key
		// is absent, which hides it.
		if (StringUtil.isNullOrEmpty(isPropertyGuruSubscriber) || !"YES".equalsIgnoreCase(isPropertyGuruSubscriber)) {
			viewHolder.imageViewSubscriber.setVisibility(View.GONE);
		} else {
			viewHolder.imageViewSubscriber.setVisibility(View.VISIBLE);
		}			
		
		// Boolean.valueOf is true only for "true" in any case; INVISIBLE keeps the icon's space so
		// row layouts line up. The listener casts context to BaseActivity, so the adapter needs
		// one when any agent has a token.
		if (StringUtil.isNullOrEmpty(agentPO.getHasToken()) || !Boolean.valueOf(agentPO.getHasToken())) {
			viewHolder.imageViewSSM.setVisibility(View.INVISIBLE);
		}
		else{
			viewHolder.imageViewSSM.setVisibility(View.VISIBLE);
			viewHolder.imageViewSSM.setOnClickListener(new SSMOnClickListener((BaseActivity) context, agentPO, null, position));
		}		
		
		
		/* Training count is parsed but not displayed */
		String attendedTraining = agentPO.getTrainingAttended();
		if (StringUtil.isInteger(attendedTraining)) {
			Integer.parseInt(attendedTraining);
		}
		
		final CheckBox checkbox = viewHolder.checkbox;
		// In selection mode the check box replaces the next-arrow text view, and the other way
		// round otherwise.
		if (showCheckBox) {
			checkbox.setVisibility(View.VISIBLE);
			viewHolder.textViewNext.setVisibility(View.GONE);
		} else {
			checkbox.setVisibility(View.GONE);
			viewHolder.textViewNext.setVisibility(View.VISIBLE);
		}
		// A new listener is bound on each getView, capturing this position and agent, so a
		// recycled check box always acts on the row it now shows.
		viewHolder.checkbox
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Is the view now checked?
						if(checkbox.isChecked()){
				        	// The state is written before the count is taken; with three agents
				        	// and two already checked, checking the third gives a count of 3 and
				        	// isAllChecked becomes true.
				        	checkBoxState[position] = true;
				        	interfaceClass.addSelectedAgent(agentPO);
				        	if (mOnDataChangeListener != null) {
								int selectedCount = selectedCheckBoxCount();
								mOnDataChangeListener
										.onDataChanged(selectedCount);
							}
				        }else{
				        	checkBoxState[position] = false;
				        	interfaceClass.removeSelectedAgent(agentPO);
							// Notify the data change to update checked items
				        	if (mOnDataChangeListener != null) {
								int selectedCount = selectedCheckBoxCount();
								mOnDataChangeListener
										.onDataChanged(selectedCount);
							}
				        }	
						// Runs after both branches, so the host header tracks every check and
						// uncheck.
						interfaceClass.checkAgentSectionHeaderCheckBox(isAllChecked());
					}
				});

		// Restores this position's saved state onto a possibly recycled check box; setChecked does
		// not fire the OnClickListener, so restoring never adds or removes agents.
		checkbox.setChecked(checkBoxState[position]);

		// The else branch clears the background so a recycled row does not keep a blacklisted
		// look.
		if(!StringUtil.isNullOrEmpty(agentPO.getBlacklisted()) && "YES".equalsIgnoreCase(agentPO.getBlacklisted())){
			viewHolder.linearlayoutAgentListing.setBackgroundResource(R.drawable.blacklisted_bg);
		}else{
			viewHolder.linearlayoutAgentListing.setBackgroundDrawable(null);
		}
		
		viewHolder.linearlayoutAgentListing
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// In selection mode a row tap does nothing; only the check box changes
						// selection.
						if (showCheckBox) {
							return;
						}

						Intent intent = new Intent(context,
								SearchListingsAgentListingsActivity.class);
						intent.putExtra("AgentPO", agentPO);
						// Writes this agent's id into the shared criteria object, so the value
						// from the last tapped row stays on it afterwards.
						searchCriteria.setFilterUserId(agentPO
								.getUserId());
						intent.putExtra(
								"SearchCriteria",
								searchCriteria);
						// The lead ping below is sent after the activity starts, from the user id
						// stored by UserDao to this agent.
						context.startActivity(intent);

						// send a click ping to the agent
						new LeadGenerationTask(context).setFeature(
								"4")
								.setFromUserId(UserDao.getUserId(context))
								.setMedium("5")
								.setToUserId(agentPO.getUserId()).run();
						
					}
				});		
		
		return row;
	}
	
	
	
	/**
	 * 
	 * Return true if all agents are checked
	 * 
	 * @return boolean
	 */
	public boolean isAllChecked(){		
		// Stops at the first unchecked slot; an empty array yields true.
		for(int i= 0;i<checkBoxState.length;i++){
			if(!checkBoxState[i]){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 
	 * Set unblacklisted users only flag
	 * 
	 * @param unBlackListedUserOnly boolean
	 */
	public void setUnBlacklistedOnly(boolean unBlackListedUserOnly){
		this.unBlackListedUserOnly = unBlackListedUserOnly;
	}
	
	/**
	 * 
	 * Set SSM users only flag
	 * 
	 * @param isSSMUserOnly boolean
	 */
	public void setSSMAgentsOnly(boolean isSSMUserOnly){
		this.isSSMUserOnly = isSSMUserOnly;
	}
	
	
	/**
	 * 
	 * Return boolean check box state
	 * 
	 * @return boolean[]
	 */
	public boolean[] getCheckBoxState() {
		// Returns the live array, so changes made by the caller show in the next bind.
		return checkBoxState;
	}
	
	
	/**
	 * 
	 * Return number of checked agents
	 * 
	 * @return int
	 */
	public int selectedCheckBoxCount() {
		int totalCount = 0;
		// Adds one per true slot; for example {true,false,true} gives 2.
		for (int i = 0; i < checkBoxState.length; i++) {
			int count = checkBoxState[i] ? 1 : 0;
			totalCount += count;
		}
		return totalCount;
	}

	/**
	 * 
	 * Set {@link OnDataChangeListener}
	 * 
	 * @param onDataChangeListener
	 */
	public void setOnDataChangeListener(
			OnDataChangeListener onDataChangeListener) {
		this.mOnDataChangeListener = onDataChangeListener;
	}

	/**
	 * 
	 * Set check box state
	 * 
	 * @param checkBoxState boolean[]
	 */
	public void setCheckBoxState(boolean[] checkBoxState) {
		// The new array must cover every position getView may be asked for.
		this.checkBoxState = checkBoxState;
	}
	
	
	/**
	 * 
	 * Return whether check box is shown
	 * 
	 * @return boolean
	 */
	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * 
	 * Set showing check box flag
	 * 
	 * @param showCheckBox boolean
	 */
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	/**
	 * 
	 * Return list of {@link AgentPO}
	 * 
	 * @return List<AgentPO> 
	 */
	public List<AgentPO> getAgents() {
		return agents;
	}

	/**
	 * 
	 * Clear collection of agents
	 */
	public void clearAgents() {
		// Clears the stored list in place, which is the same list object the constructor or
		// setAgents received.
		agents.clear();
	}

	/**
	 * 
	 * Set list of {@link AgentPO}
	 * 
	 * @param agentPO List<AgentPO>
	 */
	public void setAgents(List<AgentPO> agentPO) {
		// Keeps the reference without copying or resizing checkBoxState.
		this.agents = agentPO;
	}
	
	
	/**
	 * 
	 * Convert JSONObject into {@link AgentPO} object
	 * 
	 * @param object JSONObject
	 * @return {@link AgentPO}
	 */
	public static AgentPO jsonToAgentPO(JSONObject object) {
		// Each getString throws JSONException on a missing key; the catch then returns the object
		// with only the fields set before the failure. agencyName and subscriber are the only keys
		// checked with has first.
		AgentPO po = new AgentPO();
		try {
			po.setEmail(object.getString("emailAddress"));
			po.setName(object.getString("name"));
			po.setContactNumber(object.getString("contactNumber"));
			po.setAgency(object.getString("agency"));
			po.setUserId(object.getString("userId"));
			po.setCeaRegNo(object.getString("ceaRegNo"));
			if( object.has( "agencyName" ) )
				po.setAgencyName(object.getString("agencyName"));
			po.setTrainingAttended(object.getString("trainingAttended"));			
			po.setTotalTraining(object.getString("totalTraining"));	
			po.setListingSize(object.getString("listingPropertiesCount"));
			po.setBlacklisted(object.getString("blacklisted"));
			po.setLicenseNumber(object.getString("licenseNumber"));
			po.setHasToken(object.getString("hasToken"));
			if( object.has( "subscriber" ) )
				po.setSubscriber(object.getString( "subscriber" ));
			else
				po.setSubscriber( "" );
		} catch (JSONException e) {
			Log.e("JSON KEY VALUE ERROR FOR HOME LISTING PO", e.getMessage());
		}
		return po;
	}

	/**
	 * 
	 * Return {@link HomeSearchCriteriaPO}
	 * 
	 * @return {@link HomeSearchCriteriaPO}
	 */
	public HomeSearchCriteriaPO getSearchCriteria() {
		return searchCriteria;
	}

	/**
	 * 
	 * Set search criteria
	 * 
	 * @param searchCriteria {@link HomeSearchCriteriaPO}
	 */
	public void setSearchCriteria(HomeSearchCriteriaPO searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	
	/**
	 * 
	 * Replace the agent list with a copy of itself
	 */
	public void excludeBlackListListings(){
	
		// Builds a new list with the same agents in the same order, so later clearAgents calls no
		// longer clear the caller's original list.
		List<AgentPO> listings = new ArrayList<AgentPO>();
		for (AgentPO agentPO : agents) {
			listings.add(agentPO);
		}

		this.agents = listings;
	}
	
	
	/**
	 * 
	 * Return a copy of the agent list
	 * 
	 * @return List<AgentPO>
	 */
	public List<AgentPO> getexcludeBlackListings(){
		// Returns a new list with the same agents in order; changing it leaves the adapter's list
		// as it is.
		List<AgentPO> excludeBlacklistedlistings = new ArrayList<AgentPO>();
		for (AgentPO agentPO : agents) {
			excludeBlacklistedlistings.add(agentPO);
		}

		return excludeBlacklistedlistings;
	}
	
	
	/**
	 * Blacklist agents with the same contact number
	 * 
	 * @param agent {@link AgentPO}
	 */
	public void blackListedAgent(AgentPO agent) {
		// Matches on contact number, so every agent sharing that number is marked; "Yes" is the
		// exact value the unblacklisted filter tests. No notifyDataSetChanged is called here, so
		// rows update on their next bind.
		for (AgentPO agentPO : agents) {
			if (agentPO.getContactNumber().equals(agent.getContactNumber())) {
				agentPO.setBlacklisted("Yes");
			}
		}
	}
	
	
	/**
	 * 
	 * Un-blacklist agents with the same contact number
	 * 
	 * @param agent {@link AgentPO}
	 */
	public void unblackListedAgent(AgentPO agent){
		// Sets "No" on every agent with the same contact number, which clears both the filter
		// match and the blacklisted background.
		for (AgentPO agentPO : agents) {
			if (agentPO.getContactNumber().equals(agent.getContactNumber())) {
				agentPO.setBlacklisted("No");
			}
		}
	}
	
	/**
	 * Stored as the row tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		private TextView textViewAgentName;
		private TextView textViewAgentTel;
		private TextView textViewAgentCea;
		private TextView textViewAgencyName;
		private ImageView imageViewAgentPhoto;
		private LinearLayout linearlayoutAgentListing;
		private ImageView imageViewSubscriber;
		private TextView textViewNext;
		private CheckBox checkbox;
		private TextView textViewMatchedListings;
		private ImageView imageViewSSM;
	}

}
