/*
 * Sends one background request asking the server to send bulk SMS about a listing to a list of
 * user ids. All the work happens in the constructor, which builds the URL and parameters and
 * configures the inherited SimpleRequestResponseTask, so the caller only has to execute the task.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;

import java.util.HashMap;

import sg.eldaza.mobile.common.PackageUtil;

public class BulkSmsTrackingAsyncTask extends SimpleRequestResponseTask {
	/*
	 * Param key names
	 */
    public static final String PARAM_APP_NAME = "appName";
    public static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
    public static final String PARAM_USER_ID_LIST = "userIds";

	public BulkSmsTrackingAsyncTask(Context context, String listingPropertyId, String userIdList) {
		super(context);
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		parameters.put("action", "sendBulkSMS");
		parameters.put(PARAM_LISTING_PROPERTY_ID, listingPropertyId);
		parameters.put(PARAM_USER_ID_LIST, userIdList);
		// The chained flags turn off response checking, closing on error, the progress bar and
		// exception reporting, so the send runs without any visible feedback.
		setRequiredFields(url, parameters, null, null).
		setCheckResponse(false).
		setCloseWhenError(false).
		setShowProgressBar(false).
		setSuppressException(true);
	}

}
