package sg.eldaza.mobile.common;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings kept only on this device.
 */
public class LocalUtil {

	private static final String KEY_SHOW_SHORTCUT_MENU_BUTTON = "showShortCutMenuButton";

	/**
	 * Whether the floating shortcut menu (chat head) is switched on; off until the user turns it on.
	 */
	public static boolean showShotCutMenuButton(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOW_SHORTCUT_MENU_BUTTON, false);
	}

	public static void saveShotCutMenuButtonStatus(Context context, boolean show) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHOW_SHORTCUT_MENU_BUTTON, show).apply();
	}
}
