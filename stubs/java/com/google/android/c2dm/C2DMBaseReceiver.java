// Stand-in for the C2DM client library (com.google.android.c2dm): an IntentService that hands C2DM
// registration and message intents to its subclass.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {

	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public void onRegistered(Context context, String registrationId) throws IOException {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// Unlike the C2DM library, this stub ignores an "unregistered" extra, never retries a
		// SERVICE_NOT_AVAILABLE error and does not store the registration id.
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			String registrationId = intent.getStringExtra("registration_id");
			if (error != null) {
				onError(context, error);
			} else if (registrationId != null) {
				try {
					onRegistered(context, registrationId);
				} catch (IOException e) {
					Log.e("C2DM", "registration not sent", e);
				}
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
