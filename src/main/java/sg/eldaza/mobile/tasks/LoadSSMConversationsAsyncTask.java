/*
 * Syncs SSM conversations from the server into the phone database and remembers when the last load
 * happened. doInBackground posts a load request and maps each JSON object in the "Success" array
 * to an SsmConversationPO. It keeps the local message-date-last-load of any stored copy, saves
 * every conversation through SSMConversationDao, then reads the full stored list back. The date
 * sent of the first stored conversation is written to the activity's preferences under
 * "dateLastLoad". The context must be a BaseActivity, because it supplies both the preferences and
 * the Jackson mapper.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class LoadSSMConversationsAsyncTask extends AsyncTask<String, Void, Void>{
	
	private Context context;
	private SharedPreferences pref;
	
	private List<SsmConversationPO> ssmConversationList;
	
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_DATE_LAST_LOAD = "dateLastLoad";
	protected static final String PARAM_INCLUDE_BLAST = "includeBlast";
	protected static final String PARAM_IS_CACHE_ENABLED = "isCacheEnabled";
	protected static final String PARAM_MOBILE = "mobile";

	protected static final String PREF_PARAM_DATE_LAST_LOAD = "dateLastLoad";
	
	protected static String ACTION_LOAD_SSM_CONVERSATIONS = "loadSsmConversations";
	protected static String ACTION_AGENT_CONNECT_BLACKLIST_AGENT = "blackListAgent";
	protected static String ACTION_HIDE_SSM_CONVERSATION = "hideSsmConversation";
	
	protected static String ITEM_CONVERSATION_ID = "conversationId";
	
	/**
	 * Holds the conversations returned by the server in this run, so the second pass can revisit
	 * them after the first pass has written them all.
	 */
	List<SsmConversationPO> ssmConversationsListServerSide;
	
	
	public LoadSSMConversationsAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... param) {
		String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		// pref must be set before populateRequestParameterMap is called, because that method reads
		// the stored date from it.
		pref = ((BaseActivity) context).getPreferences(Context.MODE_MULTI_PROCESS);
		
		try {
			JSONObject resultObject = JSONHTTPPoster.doPost(context, url, populateRequestParameterMap());
			// A missing "Success" key or a non-array value throws, and the catch below ends the
			// whole sync.
			JSONArray resultArray = (JSONArray) resultObject.get("Success");
			
			SSMConversationDao conversationDao = new SSMConversationDao(context);
			
			// If resultArray is not empty ...
			if(resultArray.length() > 0){
				// Open db
				conversationDao.open();
				
				ssmConversationsListServerSide = new ArrayList<SsmConversationPO>();
				
				// This loop is to repopulate the ssmConversationPOList with values :
				for(int x = 0; x<resultArray.length(); x++){
					JSONObject jsonObj = resultArray.getJSONObject(x);
					
					SsmConversationPO ssmConversationPO = ((BaseActivity) context).getJacksonObjMapper()
							.readValue(jsonObj.toString(), SsmConversationPO.class);
					
					ssmConversationsListServerSide.add(ssmConversationPO);
					// The server copy does not carry the phone's own message-date-last-load, so it
					// is taken from the stored row before that row is overwritten. A conversation
					// not yet stored keeps whatever the server object holds.
					SsmConversationPO ssmConversationStored = conversationDao.getSsmConversationById(ssmConversationPO.getConversationId());
					if(ssmConversationStored != null){
						ssmConversationPO.setMessageDateLastLoad(ssmConversationStored.getMessageDateLastLoad());
					}
					// Save the line above into db !
					conversationDao.addSsmConversation(ssmConversationPO);
				}
				
				// This loop is to get Message Date Last Load and combine it with the server side loads
				for(SsmConversationPO ssmConversationServerSide:ssmConversationsListServerSide){
					SsmConversationPO ssmConversationPhoneDB = conversationDao.getSsmConversationById(ssmConversationServerSide.getConversationId());
					
					if(ssmConversationPhoneDB != null){
						ssmConversationServerSide.setMessageDateLastLoad(ssmConversationPhoneDB.getMessageDateLastLoad());
					}
					
					conversationDao.addSsmConversation(ssmConversationServerSide);
				}
				
				// The list comes from the database, so it also holds stored conversations that are
				// not in this response, in the DAO's order. The DAO is closed only after this
				// read.
				ssmConversationList = conversationDao.getAllSsmConversations();
			
				conversationDao.close();
			}
			
			// Save the dateSent for next use in dateLastLoad
			String dateSent = ssmConversationList.get(0).getDateSent();
			pref.edit().putString("dateLastLoad", dateSent).commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Require params:<br>
	 * action - ACTION_LOAD_SSM_CONVERSATIONS <br>
	 * includeBlast - true
	 * isCacheEnabled - true
	 * 
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parameterMap = new HashMap<String, String>();
		
		parameterMap.put("action", ACTION_LOAD_SSM_CONVERSATIONS);
		parameterMap.put(PARAM_INCLUDE_BLAST, "true");
		parameterMap.put(PARAM_IS_CACHE_ENABLED, "true");
		
		// dateLastLoad is added only when a non-empty date is stored and this task already holds a
		// non-empty conversation list; otherwise the request goes without it.
		String dateLastLoad = pref.getString(PREF_PARAM_DATE_LAST_LOAD, null);
		
		if (!StringUtil.isNullOrEmpty(dateLastLoad)) {
			if(ssmConversationList!=null && ssmConversationList.size()>0){
				parameterMap.put(PARAM_DATE_LAST_LOAD, dateLastLoad);
			}
		}
		
		return parameterMap;
	}
	
}
