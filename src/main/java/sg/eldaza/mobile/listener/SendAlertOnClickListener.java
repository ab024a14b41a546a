/*
 * Asks the server to notify agents about an exclusive listing, then opens SendAlertActivity with
 * the result. onClick posts the listing id and the notify action through
 * SimpleRequestResponseTask. The response callback copies the agent count and the success flags
 * into fields and then into the activity's extras.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.SendAlertActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SendAlertOnClickListener implements View.OnClickListener{

	private BaseActivity context;
	private HomeListingPO listingPO;

	protected final static String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected final static String PARAM_PROMPT = "prompt";
	protected static String ACTION_AGENT_CONNECT_NOTIFY_EXCLUSIVE_LISTING = "notifyExclusiveListing";

	/**
	 * These three fields are filled only from the server response, just before they are put into
	 * the activity's extras.
	 */
	private String notifyNumAgentsNotified = null;
	private String notifySuccess = null;
	private String notifySuccessSMS = null;
	
	public SendAlertOnClickListener(Context c, HomeListingPO listingPO){
		// The context must be a BaseActivity, or this cast throws.
		this.context = (BaseActivity) c;
		this.listingPO = listingPO;
	}

	@Override
	public void onClick(View v) {
		
		notifyExclusiveListing();
		
	}
	
	private void notifyExclusiveListing(){	
		
		String url = PackageUtil.getBaseUrl(context)+"/mobile/cobroke/postCobrokeListing2.cobroke";

		Map<String, String> mailParameters = new HashMap<String, String>();

		mailParameters.put("action", ACTION_AGENT_CONNECT_NOTIFY_EXCLUSIVE_LISTING);
		mailParameters.put(PARAM_LISTING_PROPERTY_ID, listingPO.getId());
		// This listener always sends the prompt flag as "Yes".
		mailParameters.put(PARAM_PROMPT, "Yes");


		SimpleRequestResponseTask.SimpleRequestResponseTaskInterface loginListener = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {


			@Override
			public void handleResponse(JSONObject data) throws Exception {
				// Each of these three keys must be in the response. JSONObject.get throws on a
				// missing key, and the activity is then not opened.
				notifyNumAgentsNotified = data.get("numAgentsNotified").toString();
				notifySuccess = data.get("Success").toString();
				notifySuccessSMS = data.get("SuccessSMS").toString();

			
				Intent intent = new Intent(context, SendAlertActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("exclusiveListingId", listingPO.getId());
				bundle.putString("numAgentsNotified", notifyNumAgentsNotified);
				bundle.putString("Success", notifySuccess);
				bundle.putString("SuccessSMS", notifySuccessSMS);
				bundle.putString("fromListing", "YES");

				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		};

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(context, url, mailParameters, "Success", loginListener);
		task.execute();
	}

}
