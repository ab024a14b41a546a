/*
 * Background handler that, for each delivered intent, makes a fresh FcmToken fetch the token and
 * register it for a logged-in user.
 */
package com.google.android.fcm;

import android.app.IntentService;
import android.content.Intent;

public class FcmInstanceIdRefreshHandlerIntentService extends IntentService {

    public FcmInstanceIdRefreshHandlerIntentService() {
        super(FcmInstanceIdRefreshHandlerService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FcmToken.get(this).onNewTokenReady();

    }
}
