/*
 * Gathers static helpers for an Android app in one class. String values are kept in the app's
 * package-named SharedPreferences file: two flags, a super account id and email, and a server base
 * URL. The rest are device and app identity queries, display unit conversions, a connectivity
 * check and store links. Every preference getter and setter goes through
 * getValueByKeyFromSharedPreference or setValueByKeyToSharedPreference with a null file name, so
 * all of them share one preference file keyed by the constants below. The remaining methods read
 * the given Context or Build fields on each call and keep nothing between calls.
 */
package sg.eldaza.mobile.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;

import sg.eldaza.mobile.activity.R;

/**
 * Utilities on package.
 * 
 */
public class PackageUtil {
    /**
     * Preference key: has agent cv.
     */
    private static final String KEY_HAS_AGENT_CV = "hasAgentCv";
    /**
     * Preference key: has agent cv ads already displayed once.
     */
    private static final String KEY_HAS_AGENT_CV_ADS_DISPLAYED = "hasAgentCvAdsDisplayed";
    /**
     * Preference key: server url of base.
     */
    private static final String KEY_SERVER_URL = "serverUrlBase";
    /**
     * server Url default
     */
    private static final String SERVER_URL_DEFAULT = "https://www.main-portal.example";

    // UAT url
    public static final String UAT_SERVER_URL_DEFAULT = "http://demo2.learn-hub.example";
    /**
     * The Constant KEY_TEMP_DATA.
     */
    public static final String KEY_TEMP_DATA = "tempData";

    private static final String KEY_SUPER_ACCOUNT_ID = "superAccountId";

    private static final String KEY_SUPER_ACCOUNT_EMAIL = "superAccountEmail";

    public static SharedPreferences preferences;

    public static  Integer userMode;


    /**
     * Reads the flag as a raw string from the package-named preference file; an unset key yields
     * the empty string, not null, so callers can compare it without a null check.
     */
    public static String getHasAgentCv(final Context context) {
        return PackageUtil.getValueByKeyFromSharedPreference(context, null, KEY_HAS_AGENT_CV, "");
    }

    /**
     * Stores the has agent cv flag.
     * 
     * @param context the context
     * @param hasAgentCv the value
     */
    public static void setHasAgentCv(final Context context, final String hasAgentCv) {
        PackageUtil.setValueByKeyToSharedPreference(context, null, KEY_HAS_AGENT_CV, hasAgentCv);
    }

    /**
     * Returns the empty string until setHasAgentCvAdsDisplayed has stored something under this
     * key.
     */
    public static String getHasAgentCvAdsDisplayed(final Context context) {
        return PackageUtil.getValueByKeyFromSharedPreference(context, null, KEY_HAS_AGENT_CV_ADS_DISPLAYED, "");
    }

    public static void setHasAgentCvAdsDisplayed(final Context context, final String displayed) {
        PackageUtil.setValueByKeyToSharedPreference(context, null, KEY_HAS_AGENT_CV_ADS_DISPLAYED, displayed);
    }

    /**
     * Falls back to SERVER_URL_DEFAULT when nothing was stored. A stored value holding the plain
     * http form of one host is rewritten to its https form on every read, and replace changes each
     * occurrence; that host followed by a path comes back with only the scheme changed. The stored
     * preference itself is left as it was.
     */
    public static String getBaseUrl(final Context context) {
        String baseUrl = getValueByKeyFromSharedPreference(context, null, KEY_SERVER_URL, SERVER_URL_DEFAULT);
        if (baseUrl.contains("http://www.learn-hub.example")) {
            baseUrl = baseUrl.replace("http://www.learn-hub.example", "https://www.learn-hub.example");
        }
        return baseUrl;
    }

    /**
     * Unlike the flag getters the default here is null, so a missing id returns null; the email
     * getter below behaves the same way.
     */
    public static String getSuperAccountId(final Context context) {
        return getValueByKeyFromSharedPreference(context, null, KEY_SUPER_ACCOUNT_ID, null);
    }

    public static String getSuperAccountEmail(final Context context) {
        return getValueByKeyFromSharedPreference(context, null, KEY_SUPER_ACCOUNT_EMAIL, null);
    }

    /**
     * Stores the super account.
     * 
     * @param context the context
     * @param superAccountId the super account id
     * @param superAccountEmail the super account email
     */
    public static void setSuperAccount(final Context context, final String superAccountId, final String superAccountEmail) {
        // Two separate writes, each committed on its own, so the id and email are not stored as
        // one atomic change.
        PackageUtil.setValueByKeyToSharedPreference(context, null, KEY_SUPER_ACCOUNT_ID, superAccountId);
        PackageUtil.setValueByKeyToSharedPreference(context, null, KEY_SUPER_ACCOUNT_EMAIL, superAccountEmail);
    }

    /**
     * set server url base.
     * 
     * @param context
     *            the context
     * @param baseUrl
     *            the base serve
     */

    public static void setBaseUrl(final Context context, final String baseUrl) {
        // Stores the value as given; the http-to-https rewrite happens only on read, in
        // getBaseUrl.
        PackageUtil.setValueByKeyToSharedPreference(context, null, KEY_SERVER_URL, baseUrl);
    }

    /**
     * A null prefName selects the file named after the context's package name, which is the file
     * every wrapper in this class uses; MODE_PRIVATE keeps it to this app. defaultValue is
     * returned when the key is absent.
     */
    public static String getValueByKeyFromSharedPreference(final Context context, final String prefName, final String key, final String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences((prefName == null) ? context.getPackageName() : prefName,
                Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    public static void setValueByKeyToSharedPreference(final Context context, final String prefName, final String key, final String value) {
        SharedPreferences pref = context.getSharedPreferences((prefName == null) ? context.getPackageName() : prefName,
                Context.MODE_PRIVATE);
        // commit writes synchronously, blocking the calling thread until the change reaches disk.
        pref.edit().putString(key, value).commit();
    }

    /**
     * Appends the tablet suffix when isTablet reports a large or extra-large screen, so the result
     * is one of exactly two strings.
     */
    public static String getMobileDeviceType(final Activity context) {
        if (isTablet(context)) {
            return "ANDROID" + " TABLET";
        } else {
            return "ANDROID";
        }
    }
    public static boolean isTablet(final Activity context) {
        boolean xlarge = false;
        boolean large = false;

        try {
            // Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size class; only LARGE
            // and XLARGE count as a tablet, so SMALL, NORMAL and UNDEFINED give false.
            xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
            large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
            return (xlarge || large);
        } catch (Exception e) {
            // Any failure reading the configuration is logged and treated as not a tablet.
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Looks up this app's own package; a NameNotFoundException is wrapped into GeneralException
     * with a localized message instead of returning null.
     */
    public static String getAppVersionName(final Context context) throws GeneralException {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new GeneralException(context.getString(R.string.generalException_canNotGetVersionName), e);
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Tries sources in order: the telephony device id when the phone state permission check passes
     * (checked directly on API 23 and later, through ActivityCompat below it), then
     * Settings.Secure.ANDROID_ID if that is null or empty, then the Wi-Fi MAC address with its
     * colons removed, so a six-pair address becomes one twelve-character string. Any exception
     * along the way resets the result to the empty string.
     */
    public static String getDeviceId(Context context) {
        String deviceID = "";

        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission_group.PHONE) == PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    deviceID = mTelephonyMgr.getDeviceId();
                }
            } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                deviceID = mTelephonyMgr.getDeviceId();
            }

            // Fall back to the Android ID, then to the Wi-Fi MAC address
            if (StringUtil.isNullOrEmpty(deviceID)) {
                deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                if (StringUtil.isNullOrEmpty(deviceID)) {
                    WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                    deviceID = wifiInfo.getMacAddress().replaceAll(":", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceID = "";
        }

        return deviceID;
    }

    /**
     * Uses Build.PRODUCT when MODEL is null or empty, then prefixes the manufacturer unless the
     * model already starts with it; for manufacturer Acme and model X1 the result is Acme X1,
     * while model Acme X1 is returned unchanged. The prefix check is case-sensitive, and the
     * result is also printed to standard output.
     */
    public static String getDeviceModel(Context context) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (StringUtil.isNullOrEmpty(model)) {
            model = Build.PRODUCT;
        }
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        System.out.println("Device Model is " + model);
        return model;
    }

    /**
     * Same lookup as getAppVersionName but returns the integer versionCode from PackageInfo.
     */
    public static int getAppVersionCode(final Context context) throws GeneralException {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new GeneralException(context.getString(R.string.generalException_canNotGetVersionCode), e);
        }
    }

    /**
     * Convert Pixels to Scale Pixels
     *
     * @param context
     * @param pixels
     * @return SP
     */
    public static float pixelsToSp(final Context context, final float pixels) {
        // scaledDensity includes the user's font scale, so with a value of 2.0 a 30-pixel size
        // gives 15 sp.
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return pixels / scaledDensity;
    }

    /**
     * Convert Scale Pixels to Pixels
     *
     * @param context
     * @param sp
     * @return Pixels
     */
    public static float spToPixels(final Context context, final float sp) {
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Inverse of pixelsToSp: with scaledDensity 2.0, 15 sp gives 30 pixels.
        return sp * scaledDensity;
    }

    /**
     * Check network connection.
     *
     * @param context
     *            the application context.
     * @return Returns true if the either of the network is connected, false otherwise.
     */
    public static boolean isNetworkAvailable(final Context context) {
        // getActiveNetworkInfo returns null when no network is active; the result is true only
        // when a network exists and reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean networkAvailable = false;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            networkAvailable = true;
        }
        return networkAvailable;
    }

    /**
     * Convert dp to pixel unit
     *
     * @param context
     * @param dp
     * @return Pixel
     */
    public static float dpToPixels(final Context context, final float dp) {
        // applyDimension with COMPLEX_UNIT_DIP multiplies by the display density, not
        // scaledDensity, so font scale has no effect; at density 3.0, 10 dp gives 30 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static String getPlayStoreUrl(Context context) {
        // Builds the store listing address by appending this app's package name to the base
        // constant.
        return Constants.ANDROID_MARKET_BASE_URL + context.getPackageName();
    }

    public static void openPlayStoreAdvisorApp(Activity context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The target is a fixed constant rather than this app's own listing; startActivity throws
        // ActivityNotFoundException if no installed app can view it.
        i.setData(Uri.parse(Constants.ADVISOR_PLAY_STORE_URL));
        context.startActivity(i);
    }

    public static String getAppName() {
        // Returns a fixed literal, not a value read from string resources.
        String app_name = "Cobroke";

        return app_name;
    }


}
