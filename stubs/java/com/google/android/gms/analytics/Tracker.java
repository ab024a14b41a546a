// Stand-in for Google Analytics for Android (com.google.android.gms.analytics): holds the screen/app fields and sends hits. The stand-in records nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker() {
	}

	public void setScreenName(String screenName) {
		fields.put("&cd", screenName);
	}

	public void setAppName(String appName) {
		fields.put("&an", appName);
	}

	/** Would send the hit with this tracker's fields; there is no analytics service here. */
	public void send(Map<String, String> params) {
	}
}
