/*
 * Opens an in-app message conversation with an agent or a listing's seller after recording the
 * contact as a lead. onClick builds the lead and fills agents with the given agent. It then opens
 * the chat directly, or, when a listing is given, first marks the listing's remarks and posts a
 * tracking request on a background thread. goToComposeSSM reuses a stored conversation when
 * exactly one agent is known and one exists locally; otherwise it starts a new conversation with
 * the agent list. The agents and listings fields carry state from onClick to the helpers, so
 * onClick must set them before either helper runs.
 */
package sg.eldaza.mobile.listener;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.SSMMessageActivity;
import sg.eldaza.mobile.common.DomainObjectsToJsonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;

public class SSMOnClickListener implements View.OnClickListener{

	private static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected static String ACTION_AGENT_CONNECT_TRACK_BULK_SSM = "sendBulkSSMTracking";
	private static final String PARAM_APP_NAME = "appName";


	private BaseActivity context;
	private AgentPO agentPO;
	private HomeListingPO listingPO;
	private ArrayList<AgentPO> agents;
	private Integer position;

	private boolean isSsmTrackingMode = false;
	private List<HomeListingPO> listings = new ArrayList<HomeListingPO>();


	public SSMOnClickListener(BaseActivity c, AgentPO agentPO, HomeListingPO listingPO, Integer position){
		this.context = c;
		this.agentPO = agentPO;
		this.listingPO = listingPO;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// to determine whether it is coming from network or search listing
		try{
			// The feature is "4" without a listing and "1" with one; the medium below is "4" in
			// both cases.
			String medium = listingPO==null?"4":"1";
			String circleListingId = null;
			String listingId = null;

			// The recipient is the given agent, else the listing's seller, else null.
			String toUserId = agentPO==null?(listingPO==null?null:listingPO.getSellerUserId()):agentPO.getUserId();
			if (this.listingPO != null){

				boolean isExclusiveType = false;
				if(!StringUtil.isNullOrEmpty(listingPO.getExclusive()) && "Yes".equals(listingPO.getExclusive())){
					isExclusiveType = true;
				}
				boolean isAlmsOrUnique = false;
				if(!StringUtil.isNullOrEmpty(listingPO.getAlmsUniqueListing()) && "Yes".equals(listingPO.getAlmsUniqueListing())){
					isAlmsOrUnique = true;
				}else if(!StringUtil.isNullOrEmpty(listingPO.getAlmsListing()) && "Yes".equals(listingPO.getAlmsListing())){
					isAlmsOrUnique = true;
				}	
				

				// Exclusive or ALMS listings send the encrypted id as the circle id and no listing
				// id; other listings send it only as the listing id.
				circleListingId = isAlmsOrUnique?listingPO.getEncryptedId():(isExclusiveType?listingPO.getEncryptedId():null);
				listingId = isExclusiveType || isAlmsOrUnique?null:listingPO.getEncryptedId();
			}


			new LeadGenerationTask(context)
			.setCircleListingId(circleListingId)
			.setFeature(medium)
			.setFromUserId(UserDao.getUserId(context))
			.setListingId(listingId)
			.setMedium("4")
			.setPosition(position!=null?position.toString():null)
			.setToUserId(toUserId)
			.run();
			// This list has one entry when an agent is given, so goToComposeSSM takes the lookup
			// path for an existing conversation.
			agents = new ArrayList<AgentPO>();
			// With no agent, agents stays empty and goToComposeSSM starts a new conversation, even
			// when a listing is given.
			if(agentPO != null){
				agents.add(agentPO);
			}
			if(listingPO != null){
				listings = new ArrayList<HomeListingPO>();
				listings.add(this.listingPO);
				updateRemark();
			}else{
				goToComposeSSM();
			}
		}catch(Exception e){
			// Any exception while building the lead or opening the chat is only logged, and the
			// chat may not open.
			Log.e("Error", "Failed to invoke call", e);
		}
	}

	/**
	 * Marks the remarks, then posts tracking on a background thread. The chat opens once the post
	 * returns or fails, back on the UI thread.
	 */
	private void updateRemark(){
		addRemarksToPO(this.listingPO);

		// The progress dialog stays up until one of the UI-thread callbacks below hides it.
		context.showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(context)+"/mobile/cobroke/postCobrokeListing2.cobroke";
					// The parameters are built from listings, which onClick filled with the single
					// listing before calling this method.
					Map<String, String> mailParameters = populateUpdateSSMParamters();
					JSONHTTPPoster.doPost(context, url, mailParameters);

					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							context.hideProgressDialog();
							goToComposeSSM();
						}
					});
				} catch (Exception e) {
					// On failure the chat still opens, and the error goes to ExceptionHandler on
					// the UI thread.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							context.hideProgressDialog();
							goToComposeSSM();
						}
					});
					context.runOnUiThread(new ExceptionHandler(context, e));
				}			
			}
		}).start();
	}

	private void goToComposeSSM(){
		// Sets the shared current menu to "ssm" before any chat opens.
		BaseActivity.GlobalVariables.currentMenu = "ssm";
		if(agents.size() == 1){
			// The conversation store is opened and closed around a single lookup by the agent's
			// user id.
			SSMConversationDao conversationDao = new SSMConversationDao(context);
			conversationDao.open();
			SsmConversationPO conversationPO = conversationDao.getSsmConversationByUserId(agents.get(0).getUserId());
			conversationDao.close();
			if(conversationPO != null){
				// is existing conversation
				Intent intent = new Intent(context, SSMMessageActivity.class);
				Bundle args = new Bundle();
				args.putString("conversationId", conversationPO.getConversationId());
				args.putString("conversationType", conversationPO.getType());
				args.putString("dateLastLoad", conversationPO.getMessageDateLastLoad());
				intent.putExtras(args);

				context.startActivity(intent);
			}else{
				// new conversation
				Intent intent = new Intent(context, SSMMessageActivity.class);
				// The whole agent list goes in under "AgentPOList".
				intent.putExtra("AgentPOList", agents);
				context.startActivity(intent);
			}
		}else{
			// new conversation
			Intent intent = new Intent(context, SSMMessageActivity.class);
			intent.putExtra("AgentPOList", agents);
			context.startActivity(intent);
		}
	}

	/****************** Helper Methods ***************************************************************************/

	private void addRemarksToPO(HomeListingPO listingPO){

		// Adds the marker only once: a null remark becomes the marker alone, and a remark that
		// already contains "SSM" is left as it is.
		String remarks = listingPO.getRemarks();
		if(remarks == null){
			listingPO.setRemarks(" \ufffdSSMed.");
		}else if(!remarks.contains("SSM")){
			listingPO.setRemarks(listingPO.getRemarks() + " \ufffdSSMed.");
		}
	}

	private Map<String, String> populateUpdateSSMParamters() throws Exception{

		Map<String, String> mailParameters = new HashMap<String, String>();
		mailParameters.put("action", ACTION_AGENT_CONNECT_TRACK_BULK_SSM);
		// The listings are sent as one JSON array string under listingPropertyId.
		mailParameters.put(PARAM_LISTING_PROPERTY_ID, DomainObjectsToJsonUtil.convertHomeListingListToJsonArray(listings).toString());
		mailParameters.put(PARAM_APP_NAME, "Cobroke");

		return mailParameters;
	}
}
