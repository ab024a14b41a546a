// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): keeps the custom keys and logs
// recorded exceptions; there is no crash report service here.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {

	private static FirebaseCrashlytics instance;

	private final Map<String, String> customKeys = new HashMap<String, String>();
	private boolean collectionEnabled = true;

	private FirebaseCrashlytics() {
	}

	public static synchronized FirebaseCrashlytics getInstance() {
		if (instance == null) {
			instance = new FirebaseCrashlytics();
		}
		return instance;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public void recordException(Throwable throwable) {
		if (collectionEnabled) {
			Log.e("FirebaseCrashlytics", "recorded " + customKeys, throwable);
		}
	}

	public void setCustomKey(String key, String value) {
		customKeys.put(key, value);
	}
}
