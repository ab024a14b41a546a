// Stand-in for Google Analytics for Android (com.google.android.gms.analytics): makes trackers. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** A tracker set up from the given XML configuration resource (not read by the stand-in). */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
