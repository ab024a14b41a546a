/*
 * Shows a non-cancelable error dialog with Send, Restart and Ignore buttons. Send reads the stack
 * trace stored in shared preferences and posts it with the user id; on success it shows a toast
 * and disables the button. Restart opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes,
 * and Ignore just finishes.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class HandleUncaughtExceptionActivity extends Activity {
	
	/**
	 * Shared-preference key under which the stack trace is read.
	 */
	public static final String KEY_UNCAUGHT_EXCEPTION_MESSAGE = "uncaughtExceptionMessage";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("In Handle Uncaught Exception acitivity");
		try {
			// Orientation is locked to portrait only below API 26.
			if (Build.VERSION.SDK_INT < 26) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			AlertDialog alertDialog = UIUtil.getAlertDialogBuilder(this).setTitle(R.string.error)
				.setMessage(R.string.handleUncaughtException_message)
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					// Placeholder only. The real handler is attached after show(), because the
					// builder's button handler dismisses the dialog, while a listener set on the
					// button keeps it open so it can switch to "sent".
					public void onClick(DialogInterface dialog, int whichButton) {
						// do nothing as will override
				    }
				}).setNeutralButton(R.string.restart, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
				    	// restart from the main activity
						Intent homeActivity = new Intent(HandleUncaughtExceptionActivity.this, MainActivity.class);
						homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						HandleUncaughtExceptionActivity.this.startActivity(homeActivity);
						HandleUncaughtExceptionActivity.this.finish();
				    }
			    }).setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
				    	HandleUncaughtExceptionActivity.this.finish();
			    	}
		    }).create();
	
			// Back and outside touches are blocked, so only the three buttons close the dialog.
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
	        alertDialog.show();
	        // getButton is only usable after show(), which is why this comes after it.
	        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View newButton) {
					String stackTrace = PackageUtil.getValueByKeyFromSharedPreference(HandleUncaughtExceptionActivity.this, null, KEY_UNCAUGHT_EXCEPTION_MESSAGE, null);
					// With no stored trace the click does nothing and no request is sent.
					if (!StringUtil.isNullOrEmpty(stackTrace)) {
						 String userId = UserDao.getUserId(HandleUncaughtExceptionActivity.this);
						 Map<String, String> map = new HashMap<String, String>();
						 map.put("action", "emailException");
						 map.put("userId", userId);
						 map.put("stackTrace", stackTrace);
					     // Runs on the thread-pool executor instead of AsyncTask's serial default;
					     // the response callback changes the clicked button to a disabled "sent"
					     // state.
					     SimpleRequestResponseTask task = (SimpleRequestResponseTask) new SimpleRequestResponseTask(HandleUncaughtExceptionActivity.this,
					    		 PackageUtil.getBaseUrl(HandleUncaughtExceptionActivity.this) + "/mobile/iphone/exceptions.mobile3", map, "result",
								new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
									@Override
									public void handleResponse(JSONObject result) throws Exception {
										UIUtil.showToast(HandleUncaughtExceptionActivity.this, HandleUncaughtExceptionActivity.this.getString(R.string.handleUncaughtException_stackTraceSent));
										TextView button = (TextView) newButton;
										button.setEnabled(false);
										button.setText(R.string.sent);
									}
	
						    	   }).setCloseWhenError(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
					}
				}
			});
	        
		} catch (Exception e) {
			e.printStackTrace();
			// exception in this activity ignore 
		}
	}
		
		
}
