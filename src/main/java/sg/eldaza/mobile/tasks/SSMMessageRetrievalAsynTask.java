/*
 * Loads the messages of one SSM conversation and hands them to the SSMMessageActivity that asked
 * for them. doInBackground takes the context and three params from an ActivityParamVO, picks the
 * blast or message action by conversation type and stores the JSON reply. It returns the context,
 * which AsyncTask passes to onPostExecute. Unless the reply has an "Error" key, onPostExecute maps
 * the message array to SsmMessagesPO objects and passes them to populateMessageInfo. The context
 * must be an SSMMessageActivity, because it supplies the Jackson mapper and receives the list.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.SSMMessageActivity;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ActivityParamVO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

/**
 * AsyncTask used to retrieve all the SSM messages for individual SSM message stream
 */
public class SSMMessageRetrievalAsynTask extends AsyncTask<ActivityParamVO, Void, Context> {

    public static String ACTION_LOAD_SSM_MESSAGE = "loadSsmMessages";
    public static String ACTION_LOAD_SSM_BLAST = "loadSsmBlast";
    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_CONVERSATION_ID = "conversationId";
	
	private JSONObject finalResult;
	/**
	 * Set in doInBackground and read in onPostExecute, so the response key matches the action that
	 * was requested.
	 */
	private String conversationType;
	private Context context;

	protected void onPostExecute(Context context) {
		this.context = context;
		
		JSONArray msgArray;
		
		if (finalResult == null)
			return;
		
		// An "Error" key is detected by getString throwing JSONException when the key is absent; a
		// reply that has the key is dropped without notice.
		boolean isErrorExist = true;
		
		try {
			finalResult.getString("Error");
		} catch (JSONException e) {
			isErrorExist = false;
		}
		
		if(!isErrorExist) {
			try {
				// One-to-many conversations read "messageList" and all others read
				// "successMessage"; for example, a blast conversation requested with loadSsmBlast
				// must answer with messageList.
				if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY))
					msgArray = finalResult.getJSONArray("messageList");
				else
					msgArray = (JSONArray) finalResult.get("successMessage");
				
				List<SsmMessagesPO> messageList = new ArrayList<SsmMessagesPO>();
				
				// Messages keep the response order. Any mapping failure abandons the whole batch,
				// and the activity receives nothing.
				for(int x = 0; x<msgArray.length(); x++){
					JSONObject jsonObj = msgArray.getJSONObject(x);
					SsmMessagesPO messagePo = ((SSMMessageActivity) context).getJacksonObjMapper().readValue(jsonObj.toString(), SsmMessagesPO.class);
					messageList.add(messagePo);
				}
				
				((SSMMessageActivity) context).populateMessageInfo(messageList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Context doInBackground(ActivityParamVO... param) {
		
		// Only the first ActivityParamVO is used. Its params must hold at least three entries:
		// user id, conversation id and conversation type.
		ActivityParamVO paramObj = param[0];
		context = paramObj.getCurrentContext();
		
		String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parameters = new HashMap<String, String>();
		
		// params: user id, conversation id, conversation type
		parameters.put(PARAM_USER_ID, paramObj.getParams()[0]);
		parameters.put(PARAM_CONVERSATION_ID, paramObj.getParams()[1]);
		
		conversationType = (paramObj.getParams()[2]).toString();
		
		if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY))
			parameters.put("action", ACTION_LOAD_SSM_BLAST);
		else
			parameters.put("action", ACTION_LOAD_SSM_MESSAGE);
		
		try {
			// On failure finalResult stays null, and onPostExecute returns early.
			finalResult = JSONHTTPPoster.doPost(context, url, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return paramObj.getCurrentContext();
	}

}
