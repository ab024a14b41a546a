package host;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import sg.eldaza.mobile.common.PackageUtil;

/**
 * What the Android platform does for the app that Robolectric leaves out: the manifest's content
 * providers are created at start-up (the Facebook SDK starts from one); this host has no Google
 * Play services, so binding to its advertising-id service fails as on such a device (Robolectric
 * would accept the binding and never connect, and the Facebook SDK waits on it for ever); a window
 * is drawn frame by frame while it animates (Robolectric draws nothing, so a drawer that slides
 * open in its draw never opens); and the app is pointed at the portal server through its
 * `serverUrlBase` setting.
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
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		PackageUtil.setValueByKeyToSharedPreference(app, null, "serverUrlBase", serverUrlBase);
	}

	/**
	 * Lets the main looper and the app's background tasks (AsyncTask, Volley, okhttp) finish: runs
	 * the main looper until it has stayed quiet for 400 ms (at most 5 s).
	 */
	public static void settle() {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		int quiet = 0;
		for (int i = 0; i < 200 && quiet < 16; i++) {
			boolean busy = !looper.isIdle();
			looper.idle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
		looper.idle();
	}

	/**
	 * Draws the window of the given view as a device does after a tap: once, then a frame each
	 * 16 ms while something in it asks to be drawn again (an animation), for at most a second.
	 */
	public static void frames(View view) {
		View root = view.getRootView();
		if (!root.isAttachedToWindow() || root.getWidth() <= 0 || root.getHeight() <= 0) {
			return;
		}
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (i > 0 && !root.isDirty()) {
				return;
			}
			root.draw(canvas);
		}
	}

	/** The user allows the app their location and the device's GPS is on. */
	public static LocationManager locationOn(Context context) {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return locations;
	}

	/** The device's GPS reports where it is now. */
	public static void reportLocation(LocationManager locations, double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		Shadows.shadowOf(locations).simulateLocation(here);
	}
}
