package sg.eldaza.mobile.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class Utils {

	/**
	 * Drawing over other apps needs no grant before Android 6.0.
	 */
	public static boolean canDrawOverlays(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}
}
