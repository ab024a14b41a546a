/*
 * Posts a tracking request recording that a listing was contacted by SMS, in the background with
 * no result returned; failures are discarded without logging.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class TrackListingSMSAsyncTask extends AsyncTask<String, Void, Void> {
	private Context context;

	// Parameters
	protected final static String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected final static String PARAM_IS_EXCLUSIVE = "isExclusive";
	protected final static String PARAM_IS_CIRCLE_LISTING = "isCircleListing";	
	// ACTION for request
	protected static String ACTION_AGENT_CONNECT_TRACK_LISTING_PROPERTY_SMS = "trackListingPropertySMS";
	

	public TrackListingSMSAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String...params) {
		// Expects at least three strings in order: listing id, exclusive flag, circle flag.
		String listingPropertyId = params[0];
		String isExclusive = params[1];
		String isCircleListing = params[2];
		
		Map<String, String> parameters = new HashMap<String, String>();
		String url = PackageUtil.getBaseUrl(context) + "/mobile/android/login.mobile3";
		
		// Removes one leading "A", so "A42" is sent as "42".
		if (listingPropertyId.startsWith("A")) {
			listingPropertyId = listingPropertyId.substring(1, listingPropertyId.length());
		}
		
		parameters.put("action", ACTION_AGENT_CONNECT_TRACK_LISTING_PROPERTY_SMS);
		parameters.put(PARAM_LISTING_PROPERTY_ID, listingPropertyId);
		parameters.put(PARAM_IS_EXCLUSIVE, isExclusive);
		parameters.put(PARAM_IS_CIRCLE_LISTING, isCircleListing);
		
		try {
			// Both the response and any exception are discarded, so the caller gets no signal of
			// success or failure.
			JSONHTTPPoster.doPost(context, url,  parameters);
		} catch (Exception e) {
		}
		return null;
	}

}
