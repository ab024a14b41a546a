/*
 * Posts a tracking request recording that a listing was called, fire-and-forget on a background
 * thread with no result and no UI update; failures are only logged.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class TrackListingCalledAsyncTask extends AsyncTask<String, Void, Void> {
	private Context context;

	// Parameters
	protected final static String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected final static String PARAM_IS_EXCLUSIVE = "isExclusive";
	protected final static String PARAM_IS_CIRCLE_LISTING = "isCircleListing";
	// ACTION for request
	protected static String ACTION_AGENT_CONNECT_TRACK_LISTING_PROPERTY_CALL = "trackListingPropertyCall";

	public TrackListingCalledAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String...param) {
		// Expects at least three strings in order: listing id, exclusive flag, circle flag. Fewer
		// throws ArrayIndexOutOfBoundsException on the worker thread.
		String listingPropertyId = param[0];
		String isExclusive = param[1];
		String isCircleListing = param[2];
		
		Map<String, String> parameters = new HashMap<String, String>();
		String url = PackageUtil.getBaseUrl(context) + "/mobile/android/login.mobile3";
		
		parameters.put("action", ACTION_AGENT_CONNECT_TRACK_LISTING_PROPERTY_CALL);
		
		// Removes one leading "A", so "A123" is sent as "123"; other ids pass unchanged.
		if (listingPropertyId.startsWith("A")) {
			listingPropertyId = listingPropertyId.substring(1, listingPropertyId.length());
		}
		parameters.put(PARAM_LISTING_PROPERTY_ID, listingPropertyId);
		parameters.put(PARAM_IS_EXCLUSIVE, isExclusive);
		parameters.put(PARAM_IS_CIRCLE_LISTING, isCircleListing);
		
		try {
			// The response is ignored.
			JSONHTTPPoster.doPost(context, url,  parameters);
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		
		return null;
	}

}
