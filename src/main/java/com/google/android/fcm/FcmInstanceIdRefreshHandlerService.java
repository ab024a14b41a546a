/*
 * JobIntentService handler that, for each enqueued work item, runs the same FcmToken refresh as
 * the intent-service handler.
 */
package com.google.android.fcm;

import android.content.Intent;

import androidx.core.app.JobIntentService;

public class FcmInstanceIdRefreshHandlerService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        FcmToken.get(this).onNewTokenReady();
    }
}
