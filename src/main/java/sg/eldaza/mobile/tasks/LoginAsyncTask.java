/*
 * Re-authenticates the stored user in the background and reacts on the UI thread. doInBackground
 * reads the saved user, builds login parameters from its email with an empty second argument,
 * posts them to the login endpoint and keeps the JSON reply in a field. onPostExecute then takes
 * one of two paths. On success it saves the returned account and statistics and offers an upgrade
 * dialog when the server reports one. On failure it clears the stored user and opens a
 * LoginDialog. The activity serves both as the request context and as the host for any dialog.
 */
package sg.eldaza.mobile.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.widget.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;
import sg.eldaza.mobile.domain.UserPO;
import sg.eldaza.mobile.helper.LoginHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class LoginAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private Activity activity;
	/**
	 * Written by doInBackground and read by both onPostExecute variants; it stays null when the
	 * request throws.
	 */
	private JSONObject json;
	
	public LoginAsyncTask(Activity activity){
		this.activity = activity;
		
		String className = this.getClass().getSimpleName();
		Log.d(className, "Constructing LoginAsyncTask...");
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Use user's email as username
			UserPO user = new UserDao(activity).getUser();
			Map<String, String> parameters = LoginHelper.getLoginParameter(activity, user.getEmail(), "");
			json = JSONHTTPPoster.doPost(activity, PackageUtil.getBaseUrl(activity)+"/mobile/android/login.mobile3", parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		try{
			boolean loginSuccessful = LoginHelper.isLoginSuccessful(json);
			// On failure the stored user is removed before the dialog opens. The dialog is skipped
			// when the activity is null or finishing, so no dialog is attached to a closing
			// window.
			if (loginSuccessful) {
				processLoginUserInformation(activity, json);
			}else{
				//Show login again dialog
				UserDao.clearUser(activity);
				if (activity != null && !activity.isFinishing()) {
	            	LoginDialog loginDialog = new LoginDialog(activity);
	            	loginDialog.show();
	            }
			}
			
			String className = this.getClass().getSimpleName();
			Log.d(className, "Login status: "+loginSuccessful);			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A duplicate of the onPostExecute() above as a normal method.
	 */
	protected void onPostExecute() {
		try{
			boolean loginSuccessful = LoginHelper.isLoginSuccessful(json);
			if (loginSuccessful) {
				processLoginUserInformation(activity, json);
			}else{
				//Show login again dialog
				UserDao.clearUser(activity);
				if (activity != null && !activity.isFinishing()) {
	            	LoginDialog loginDialog = new LoginDialog(activity);
	            	loginDialog.show();
	            }
			}
			
			String className = this.getClass().getSimpleName();
			Log.d(className, "Login status: "+loginSuccessful);			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Does nothing when the reply has no "user" object. The upgrade prompt is optional: a missing
	 * "upgradeAvailable" key is ignored and the account is still saved.
	 */
	private void processLoginUserInformation(Context context, JSONObject json) {
		JSONObject userObj = null;
		try {
			userObj = (JSONObject) json.get("user");
		} catch(JSONException e) {
			userObj = null;
		}
		
		if (userObj != null) {
			// Show upgrade screen
			try {
				// The value itself becomes the dialog message, so any non-empty text from the
				// server triggers the prompt.
				String upgradeAvailable = (String) userObj.get("upgradeAvailable");
				if(!StringUtil.isNullOrEmpty(upgradeAvailable) && activity != null && !activity.isFinishing()){
					showUpgradeBoxPrompt(context.getString(R.string.app_name), upgradeAvailable, context);
				}
			}catch(JSONException e) {
				
			}
			
			// Valid user session, save the user details
			LoginHelper.saveUserAccount(activity, userObj, true, null, null);
			LoginHelper.saveStatistics(activity, userObj);
		}
	}
	
	
	/**
	 * Builds a cancelable dialog. Its positive button opens the URL from
	 * PackageUtil.getPlayStoreUrl with ACTION_VIEW, and its neutral button only dismisses it.
	 */
	protected void showUpgradeBoxPrompt(String title, String msg, final Context context) {
		AlertDialog.Builder dialogBuilder = 
				new AlertDialog.Builder(context, sg.eldaza.mobile.activity.R.style.AlertDialogTheme).
				setMessage(msg).
				setTitle(title).
				setPositiveButton(sg.eldaza.mobile.activity.R.string.login_upgrade, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(PackageUtil.getPlayStoreUrl(context)));
						context.startActivity(i);
					}
				}).
				setCancelable(true).
				setNeutralButton(sg.eldaza.mobile.activity.R.string.login_notNow, null);
		dialogBuilder.show();
	}

}
