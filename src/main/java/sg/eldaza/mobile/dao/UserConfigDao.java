/*
 * Reads and writes two user settings as strings in the "userConfig" preferences file, delegating
 * storage to PackageUtil. Both getters pass "true" as the default, so a setting that was never
 * saved reads as "true".
 */
package sg.eldaza.mobile.dao;

import android.content.Context;

import sg.eldaza.mobile.common.PackageUtil;

public class UserConfigDao {
	private static final String FILE_NAME = "userConfig";  
	private static final String KEY_SHOW_MY_ALERT_POP_OUT = "showMyAlertPopOut";
	private static final String KEY_AUTO_REFRESH_MY_LISTINGS_AFTER_REPOST = "autoRefreshMyListingsAfterRepost";
	
	public static String getShowMyAlertPopOut(Context context) {
		return PackageUtil.getValueByKeyFromSharedPreference(context, FILE_NAME, KEY_SHOW_MY_ALERT_POP_OUT, "true");
	}
	
	/**
	 * The value is stored as given; getShowMyAlertPopOut returns it as a string, with no
	 * conversion to boolean here.
	 */
	public static void setShowMyAlertPopOut(Context context, String value) {
		PackageUtil.setValueByKeyToSharedPreference(context, FILE_NAME, KEY_SHOW_MY_ALERT_POP_OUT, value);
	}
	
	public static String getAutoRefreshMyListingsAfterRepost(Context context) {
		return PackageUtil.getValueByKeyFromSharedPreference(context, FILE_NAME, KEY_AUTO_REFRESH_MY_LISTINGS_AFTER_REPOST, "true");
	}
	
	/**
	 * Overwrites the stored string for this key; getAutoRefreshMyListingsAfterRepost returns it
	 * unchanged on later reads.
	 */
	public static void setAutoRefreshMyListingsAfterRepost(Context context, String value) {
		PackageUtil.setValueByKeyToSharedPreference(context, FILE_NAME, KEY_AUTO_REFRESH_MY_LISTINGS_AFTER_REPOST, value);
	}
}
