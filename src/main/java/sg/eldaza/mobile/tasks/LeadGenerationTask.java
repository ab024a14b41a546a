/*
 * Records a lead-tracking event on the server. Callers fill request parameters with the chainable
 * setters and then call run, which adds the source module and fixed fields and sends everything
 * through a background SimpleRequestResponseTask. The parameter map is the only state; this object
 * owns it and fills it from the constructor and the setters. Setters must be called before run for
 * their values to reach the request. Nothing is sent at all when BaseActivity.GlobalVariables has
 * no current module.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.common.PackageUtil;

public class LeadGenerationTask {
	public static final int LEAD_SOURCE_X_VALUE = 1;
	public static final int LEAD_SOURCE_LISTING_SEARCH = 2;
	public static final int LEAD_SOURCE_NEW_PROJECT = 3;
	public static final int LEAD_SOURCE_AGENT_SEARCH = 4;
	public static final int LEAD_SOURCE_MY_CLIENTS = 5;
	public static final int LEAD_SOURCE_TRANSACTION_SEARCH = 6;
	public static final int LEAD_SOURCE_MY_ALERTS = 7;
	public static final String USER_ID_DELIMITER = ",";
	
	/**
	 * Copied from the caller's map in the constructor, so later changes to that map do not reach
	 * the request. run also adds its fixed keys here.
	 */
	private final Map<String, String> parameters;
	private Context context;
	
	public LeadGenerationTask(Context context) {
		this(context, null);
	}
	
	public LeadGenerationTask(Context context, Map<String, String> parameters) {
		this.parameters = new HashMap<String, String>();
		this.context = context;
		if (parameters != null) {
			this.parameters.putAll(parameters);
		}
	}
	
	/**
	 * Does nothing when currentModule is null, so no lead is recorded without a module. leadSource
	 * is the module's toString form. The fixed keys are put last, so they overwrite any same-named
	 * values the caller supplied.
	 */
	public void run() {
		if (BaseActivity.GlobalVariables.currentModule != null) {
			parameters.put("leadSource", BaseActivity.GlobalVariables.currentModule.toString());
			parameters.put("action", "leadTracking");
			parameters.put("platform", "2");
			parameters.put("subject", "1");
			
			SimpleRequestResponseTask task = new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context)+"/mobile/android/login.mobile3", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject response) throws Exception {
					String className = LeadGenerationTask.class.getSimpleName();
					Log.d(className, "Lead generation successfully");
				}
			});
			// Errors are suppressed and no progress bar is shown, so tracking never interrupts the
			// user; on success the handler only logs a debug line.
			task.setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
			// Runs on the thread-pool executor, so the request does not wait behind other
			// AsyncTasks queued on the default serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Each setter stores one value under its key, replacing any earlier value, and returns this so
	 * calls can be chained.
	 */
	public LeadGenerationTask setToUserId(String toUserId) {
		parameters.put("toUserId", toUserId);
		return this;
	}
	
	public LeadGenerationTask setFeature(String feature) {
		parameters.put("feature", feature);
		return this;
	}
	
	public LeadGenerationTask setMedium(String medium) {
		parameters.put("medium", medium);
		return this;
	}
	
	public LeadGenerationTask setPosition(String position) {
		parameters.put("position", position);
		return this;
	}
	
	public LeadGenerationTask setListingId(String listingId) {
		parameters.put("listingId", listingId);
		return this;
	}
	
	public LeadGenerationTask setCircleListingId(String circleListingId) {
		parameters.put("circleListingId", circleListingId);
		return this;
	}
	
	public LeadGenerationTask setCrunchResearchStreetId(String crunchResearchStreetId) {
		parameters.put("crunchResearchStreetId", crunchResearchStreetId);
		return this;
	}
	
	public LeadGenerationTask setMarketingCircleNewProjectId(String marketingCircleNewProjectId) {
		parameters.put("marketingCircleNewProjectId", marketingCircleNewProjectId);
		return this;
	}
	
	public LeadGenerationTask setFromUserId(String fromUserId) {
		parameters.put("fromUserId", fromUserId);
		return this;
	}
	
	public LeadGenerationTask setMessage(String message) {
		parameters.put("message", message);
		return this;
	}
}
