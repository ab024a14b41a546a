/*
 * Fetches the Firebase instance-id token for the logged-in user and posts it as a multipart form
 * to the app server. get() builds a new instance on every call, but the token sits in a static
 * field shared by all instances. Because of that field, onAppReady and onManualRefresh refetch
 * only while no token is stored in this process. Each entry point locks on the application context
 * before refreshing, so refreshes started by the services and by the app run one at a time.
 */
package com.google.android.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.UserPO;

public class FcmToken implements IFcmToken {

    protected static String ACTION_REGISTER_APNS_TOKEN = "registerAPNSToken";
    protected static final String PARAM_USERNAME = "username";
    protected static final String PARAM_DEVICE_ID = "deviceId";
    protected static final String PARAM_APNS_TOKEN = "token";
    protected static final String PARAM_APP_NAME = "appName";

    /**
     * Shared by every instance and starts as null. It is overwritten by each getToken call, and it
     * decides whether onAppReady and onManualRefresh refetch.
     */
    protected static String tokenString;

    protected Context mAppContext;

    protected FcmToken(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * Keeps the application context rather than the caller's, so all instances lock on the same
     * object whichever component called.
     */
    public static IFcmToken get(Context context) {
        Context appContext = context.getApplicationContext();
        return new FcmToken(appContext);
    }

    /**
     * Does nothing without a logged-in user. If getToken throws an IOException, the stack trace is
     * printed and tokenString keeps its previous value. The boolean from sendToken is ignored, so
     * a failed upload is not retried here.
     */
    protected void refreshToken() {
        try {
            // Getting LoginUser
            UserPO loginUser = UserDao.getLoginUser(mAppContext);

            if (loginUser != null) {
                // Stored before any check, so an empty token, or a token held by an agent user who
                // never uploads it, still counts as existing for onAppReady and onManualRefresh.
                tokenString = FirebaseInstanceId.getInstance().getToken("519999302549", "FCM");
                if (!StringUtil.isEmpty(tokenString) && mAppContext != null) {
                    // Agent users do not register their token with the server
                    if(!loginUser.getIsAgentUser()){
                        sendToken(tokenString, mAppContext);
                    }
                }
                Log.i("FcmToken.java", "token :: " + tokenString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs synchronously on the caller's thread. Returns true only for HTTP 200, and false for any
     * other status or any exception.
     */
    private static boolean sendToken(String token, Context context) {
        try {
            // Get Server End Point
            String uri = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
            Log.i("URI ", uri);

            // Creating query parameters
            MultipartBody.Builder mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            mBuilder.addFormDataPart("action", ACTION_REGISTER_APNS_TOKEN);
            mBuilder.addFormDataPart("appName", "Cobroke");
            // A missing email is sent as the literal text "null" rather than leaving the field
            // out.
            if(UserDao.getUserEmail(context) == null) {
                mBuilder.addFormDataPart("username", "null");
            }else {
                mBuilder.addFormDataPart("username", UserDao.getUserEmail(context));
            }
            mBuilder.addFormDataPart("deviceId", PackageUtil.getDeviceId(context));
            mBuilder.addFormDataPart("token", token);

            // Creating HTTP POST request
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    .url(uri)
                    .post(mBuilder.build())
                    .build();

            // Timeouts are in milliseconds: 100 s for connect and write, and 300 s for read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(100000, TimeUnit.MILLISECONDS)
                    .writeTimeout(100000, TimeUnit.MILLISECONDS)
                    .readTimeout(300000, TimeUnit.MILLISECONDS).build();

            // Executing request
            Response response = client.newCall(request).execute();

            if(response.code() == 200){
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    @Override
    public void onNewTokenReady() {
        // Holding the lock across the whole refresh means a second caller waits for the first
        // fetch and upload to finish.
        synchronized (mAppContext) {
            refreshToken();
        }
    }

    @Override
    public void onAppReady() {
        synchronized (mAppContext) {
            // The token is fetched only when none has been stored in this process yet; otherwise
            // the cached token is just printed.
            if (tokenString == null) {
                refreshToken();
            }else {
                System.out.print("Existing token is... " + tokenString);
            }
        }
    }

    @Override
    public void onManualRefresh() {
        synchronized (mAppContext) {
            // Behaves exactly like onAppReady: a stored token is never refetched here.
            if (tokenString == null) {
                refreshToken();
            }else {
                System.out.print("Existing token is... " + tokenString);
            }
        }
    }
}
