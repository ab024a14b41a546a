package sg.eldaza.mobile.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ViewAgentCvActivity;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

/**
 * Fills the home and dashboard badges with unread counts from the server. Each call loads in the
 * background and shows the count on the given views (hidden at 0). A null view has nothing to
 * fill, so nothing is loaded. Failures leave the badges as they are.
 */
public class LoadMainPageHelper {

	private static final String PATH_COBROKE_2 = "/mobile/cobroke/postCobrokeListing2.cobroke";
	private static final String PATH_COBROKE_3 = "/mobile/cobroke/postCobrokeListing3.cobroke";
	private static final String PATH_SEARCH = "/mobile/iphone/search.mobile3";
	private static final String PATH_AGENT_CV = "/srx/agent/loadUserAgentWithCv/redefinedSearch.srx";
	private static final String KEY_UNREAD_COUNT = "unreadCount";

	private interface ResponseListener {
		void onResponse(JSONObject json) throws Exception;
	}

	/**
	 * Unread SSM conversations with other agents.
	 */
	public static void populateSSMBadge(Context context, TextView badge) {
		populateSSMBadge(context, badge, Constants.SSM_CONVERSATION_TYPE_COBROKE, Constants.SSM_CONVERSATION_USER_TYPE_COBROKE);
	}

	/**
	 * Unread SSM conversations with customers (customer leads).
	 */
	public static void populateSSMBadgeForConsumer(Context context, TextView badge) {
		populateSSMBadge(context, badge, Constants.SSM_CONVERSATION_TYPE_CUSTOMER, Constants.SSM_CONVERSATION_USER_TYPE_CUSTOMER);
	}

	private static void populateSSMBadge(Context context, TextView badge, String types, String oneToOneOtherUserType) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getSsmUnreadCount");
		parameters.put("types", types);
		parameters.put("oneToOneOtherUserType", oneToOneOtherUserType);
		populateCount(context, PATH_COBROKE_3, parameters, badge, null);
	}

	/**
	 * New matches of the agent's alert criteria.
	 */
	public static void populateAlertBadge(Context context, TextView badge) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getAlertUnreadCount");
		populateCount(context, PATH_COBROKE_2, parameters, badge, null);
	}

	/**
	 * Client updates not yet seen by the agent.
	 */
	public static void populateMyClientBadge(Context context, TextView badge) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getMyClientUnreadCount");
		populateCount(context, PATH_COBROKE_2, parameters, badge, null);
	}

	/**
	 * Unread customer enquiries, shown on both badges.
	 */
	public static void populateCustomerEnquiryBadge(Context context, TextView badge, TextView badgeOnDashboard) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getAgentEnquiryUnreadCount");
		populateCount(context, PATH_SEARCH, parameters, badge, badgeOnDashboard);
	}

	/**
	 * Records whether the agent has a CV, and invites an agent without one, once, to create it.
	 */
	public static void populateAgentCvAds(final Context context) {
		load(context, PATH_AGENT_CV, new HashMap<String, String>(), new ResponseListener() {
			@Override
			public void onResponse(JSONObject json) throws Exception {
				JSONObject result = json.optJSONObject("result");
				if (result == null) {
					return;
				}
				String agentCvText = result.isNull("agentCvPO") ? null : result.getString("agentCvPO");
				JSONObject agentCv = StringUtil.isNullOrEmpty(agentCvText) ? null : new JSONObject(agentCvText);
				boolean hasAgentCv = agentCv != null && !StringUtil.isNullOrEmpty(agentCv.optString("encryptedId", null));
				PackageUtil.setHasAgentCv(context, String.valueOf(hasAgentCv));
				if (!hasAgentCv && !"true".equals(PackageUtil.getHasAgentCvAdsDisplayed(context))
						&& context instanceof Activity && !((Activity) context).isFinishing()) {
					PackageUtil.setHasAgentCvAdsDisplayed(context, "true");
					UIUtil.getAlertDialogBuilder(context).setTitle(R.string.app_name).setMessage(R.string.agentCvAds_message)
							.setPositiveButton(R.string.agentCvAds_createNow, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									context.startActivity(new Intent(context, ViewAgentCvActivity.class));
								}
							}).setNegativeButton(R.string.login_notNow, null).show();
				}
			}
		});
	}

	private static void populateCount(Context context, String path, Map<String, String> parameters, final TextView badge,
			final TextView otherBadge) {
		if (badge == null && otherBadge == null) {
			return;
		}
		load(context, path, parameters, new ResponseListener() {
			@Override
			public void onResponse(JSONObject json) {
				if (json.has(KEY_UNREAD_COUNT)) {
					int count = json.optInt(KEY_UNREAD_COUNT, 0);
					showCount(badge, count);
					showCount(otherBadge, count);
				}
			}
		});
	}

	private static void showCount(TextView badge, int count) {
		if (badge == null) {
			return;
		}
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Posts in the background and hands a reply without an error to the listener on the main
	 * thread. Callers may pass an application context, which has no device type to read.
	 */
	private static void load(final Context context, final String path, final Map<String, String> parameters,
			final ResponseListener listener) {
		if (!(context instanceof Activity)) {
			parameters.put("deviceType", "ANDROID");
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject json = JSONHTTPPoster.doPost(context, PackageUtil.getBaseUrl(context) + path, parameters);
					if (json == null || json.has("error") || json.has("Error")) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								listener.onResponse(json);
							} catch (Exception e) {
								Log.w("LoadMainPageHelper", path, e);
							}
						}
					});
				} catch (Exception e) {
					Log.w("LoadMainPageHelper", path, e);
				}
			}
		}).start();
	}
}
