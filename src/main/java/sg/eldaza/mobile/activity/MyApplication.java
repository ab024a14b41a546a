/*
 * Application entry point that initialises Firebase and turns on Crashlytics collection, then
 * keeps the application context in a static field for getAppContext. It installs a default handler
 * for uncaught exceptions. That handler records the error with user keys, saves the stack trace to
 * shared preferences, starts the screen bound to the HANDLE_UNCAUGHT_EXCEPTION action, and ends
 * the process. attachBaseContext installs MultiDex before onCreate runs.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;

public class MyApplication extends MultiDexApplication {
	/**
	 * Set in onCreate, so getAppContext returns null before that.
	 */
	private static Context applicationContext;

	public void onCreate() {
		super.onCreate();

		FirebaseApp.initializeApp(this);
		final FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
		firebaseCrashlytics.setCrashlyticsCollectionEnabled(true);

		applicationContext = getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();

				firebaseCrashlytics.recordException(e);
				firebaseCrashlytics.setCustomKey("user_id", UserDao.getUserId(applicationContext));
				firebaseCrashlytics.setCustomKey("user_email", UserDao.getUserEmail(applicationContext));
				firebaseCrashlytics.setCustomKey("user_name", UserDao.getUserName(applicationContext));

				Intent viewIntent = new Intent();
				// The trace is stored before the activity starts and before the process exits, so
				// the error screen can read it back.
				PackageUtil.setValueByKeyToSharedPreference(MyApplication.this, null, "uncaughtExceptionMessage", Log.getStackTraceString(e));
				viewIntent.setAction("sg.eldaza.mobile.activity.HANDLE_UNCAUGHT_EXCEPTION");
				// Needed because the activity is started from the application context, not from an
				// activity.
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(viewIntent);
				// Ends the crashed process after the error screen has been requested.
				System.exit(1);
			}
		});
	}

	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public static Context getAppContext() {
		return applicationContext;
	}

}
