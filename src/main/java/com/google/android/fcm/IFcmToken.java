/*
 * Three moments that can start a token refresh: a new token, app start, and a refresh the user
 * asks for.
 */
package com.google.android.fcm;

public interface IFcmToken {

    public void onNewTokenReady();

    public void onAppReady();

    public void onManualRefresh();
}
