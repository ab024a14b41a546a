package sg.eldaza.mobile.common;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.HashMap;
import java.util.Map;

import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class NotificationsUtils {

	private static final String ACTION_UNREGISTER_APNS_TOKEN = "unRegisterAPNSToken";

	/**
	 * Whether the user allows this app's notifications in the system settings.
	 */
	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * Tells the server, in the background, to stop pushing to this device for the logged-in user.
	 * Does nothing when nobody is logged in; a failure is only logged.
	 */
	public static void unRegisterAPNSToken(final Context context) {
		if (StringUtil.isNullOrEmpty(UserDao.getUserId(context))) {
			return;
		}
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", ACTION_UNREGISTER_APNS_TOKEN);
		parameters.put("deviceId", PackageUtil.getDeviceId(context));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONHTTPPoster.doPost(context, PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters);
				} catch (Exception e) {
					Log.e("NotificationsUtils", "unRegisterAPNSToken failed", e);
				}
			}
		}).start();
	}
}
