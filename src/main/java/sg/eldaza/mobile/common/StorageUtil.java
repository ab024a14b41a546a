/*
 * Persists small pieces of app state in Android SharedPreferences and keeps one value only in
 * memory. The mortgage rate object is stored as JSON under one key in the default preferences. The
 * seen-listings list is stored as a JSON array of strings in its own preferences file. Each
 * boolean flag and the referral template also get their own private preferences file. Every write
 * uses commit(), so it finishes before the setter returns. The floor plan string lives only in a
 * static field and is not written to storage, so it lasts only as long as the process.
 */
package sg.eldaza.mobile.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.MortgageRatePo;

public class StorageUtil {

	public static String floorPlanData;
	/**
	 * Mirror of the stored seen-listings list; setItemToSeenLists replaces it with a freshly
	 * loaded copy before each add, so it only reflects storage after a set call.
	 */
	private static List<String> seenListings = new ArrayList<String>();

	/**
	 * Reads the JSON written by setMortgageRate from the default preferences and rebuilds the
	 * object with Gson; an empty string is passed to Gson when nothing has been stored yet.
	 */
	public static MortgageRatePo getMortgageRate(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = pref.getString("MortgageRateObj", "");
		return gson.fromJson(json, MortgageRatePo.class);
	}

	/**
	 * Serialises the whole object to JSON and overwrites the previous value under the same key
	 * that getMortgageRate reads.
	 */
	public static void setMortgageRate(Context context, MortgageRatePo mortgageRate) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Gson gson = new Gson();
		String json = gson.toJson(mortgageRate);
		editor.putString("MortgageRateObj", json);
		editor.commit();
	}

	/**
	 * Each flag pair reads and writes its own preferences file and key, and each getter returns
	 * false until the matching setter has run.
	 */
	public static void setIsMNA(Context context,boolean isMNA){
		SharedPreferences pre = context.getSharedPreferences("checkMNA", Context.MODE_PRIVATE);
		pre.edit().putBoolean("isMNA", isMNA).commit();
	}
	public static boolean getIsMNA(Context context){
		SharedPreferences pre = context.getSharedPreferences("checkMNA", Context.MODE_PRIVATE);
		return pre.getBoolean("isMNA", false);
	}


	public static void setIsExpress(Context context,boolean isExpress){
		SharedPreferences pre = context.getSharedPreferences("checkExpress", Context.MODE_PRIVATE);
		pre.edit().putBoolean("isExpress", isExpress).commit();
	}
	public static boolean getIsExpress(Context context){
		SharedPreferences pre = context.getSharedPreferences("checkExpress", Context.MODE_PRIVATE);
		return pre.getBoolean("isExpress", false);
	}

	public static void setConvertToEx(Context context,boolean isConvert){
		SharedPreferences pre = context.getSharedPreferences("checkConvert", Context.MODE_PRIVATE);
		pre.edit().putBoolean("isConvertToExpress", isConvert).commit();
	}
	public static boolean getConvertToEx(Context context){
		SharedPreferences pre = context.getSharedPreferences("checkConvert", Context.MODE_PRIVATE);
		return pre.getBoolean("isConvertToExpress", false);
	}

	/**
	 * Held only in memory, so after a process restart this returns null until setFloorPlanData is
	 * called again.
	 */
	public static String getFloorPlanData() {
		return floorPlanData;
	}

	public static void setFloorPlanData(String floorPlanData) {
		StorageUtil.floorPlanData = floorPlanData;
	}
	
	public static void setItemToSeenLists(Context context, String memberBoId) {
		// Reloading first keeps earlier entries, so the stored array grows by one on each call; no
		// duplicate check is made, so the same id added twice is stored twice.
		seenListings = getSeenListings(context);
		seenListings.add(memberBoId);
		
		Gson gson = new Gson();
		String json = gson.toJson(seenListings);
		System.out.println(json);
		SharedPreferences pre = context.getSharedPreferences("seenListings", Context.MODE_PRIVATE);
		pre.edit().putString("seenListings", json).commit();
	}
	
	/**
	 * Returns a new empty list when nothing is stored or the stored text is blank or the literal
	 * "null", as judged by StringUtil.isNullOrEmpty; otherwise it decodes the JSON array written
	 * by setItemToSeenLists.
	 */
	public static List<String> getSeenListings(Context context) {
		List<String> seenListings = new ArrayList<String>();
		SharedPreferences pre = context.getSharedPreferences("seenListings", Context.MODE_PRIVATE);
		String json = pre.getString("seenListings", "");
		System.out.println("Latest JSON String " + json);
		if(!StringUtil.isNullOrEmpty(json)) {
			Gson gson = new Gson();
			// The TypeToken subclass carries the generic List<String> type so that Gson can decode
			// the array into strings.
			Type type = new TypeToken<List<String>>(){}.getType();
			seenListings = gson.fromJson(json, type);
		}
		
		return seenListings;
	}

	public static void setMortgageReferralTemplate(Context context, String mortgageReferralTemplate) {
		SharedPreferences pre = context.getSharedPreferences("mortgageReferralTemplate", Context.MODE_PRIVATE);
		pre.edit().putString("mortgageReferralTemplate", mortgageReferralTemplate).commit();
	}

	/**
	 * Returns an empty string rather than null when no template has been saved.
	 */
	public static String getMortgageReferralTemplate(Context context){
		SharedPreferences pre = context.getSharedPreferences("mortgageReferralTemplate", Context.MODE_PRIVATE);
		return pre.getString("mortgageReferralTemplate", "");
	}
}
