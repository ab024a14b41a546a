package host;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import sg.eldaza.mobile.common.PackageUtil;

/**
 * What the Android platform does for the app that Robolectric leaves out: the manifest's content
 * providers are created at start-up (the Facebook SDK starts from one), and the app is pointed at
 * the portal server through its `serverUrlBase` setting.
 */
public final class Platform {

	private Platform() {
	}

	public static void start(String serverUrlBase) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ProviderInfo[] providers = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
		if (providers != null) {
			for (ProviderInfo info : providers) {
				if (!info.name.startsWith("androidx.")) {
					Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
				}
			}
		}
		PackageUtil.setValueByKeyToSharedPreference(app, null, "serverUrlBase", serverUrlBase);
	}

	/** Lets the main looper and the app's background tasks (AsyncTask, Volley, okhttp) finish. */
	public static void settle() {
		for (int i = 0; i < 40; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
