/*
 * Base activity that publishes the window root and layout inflater of the most recently created or
 * resumed instance through static fields, which the popup windows use as their anchor. On pause
 * and stop, it checks whether another app's activity is now on top of the most recent task. If so,
 * it deletes a cached chat history file, stops ChatHeadService and unbinds from it if bound. It
 * also holds the customer-service and login popup actions and a back action.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.io.File;
import java.util.List;

public class BasePropertyActivity extends Activity {
	
	/**
	 * These are static, so each onCreate and onResume overwrites them. They refer to the window of
	 * the most recently created or resumed activity of this type, until that activity is destroyed.
	 */
	protected static ViewGroup root;
	protected static LayoutInflater layoutInflater;
	private static PopupWindow contactCSPopupWindow;
	

    protected PopupWindow loginPopupWindow;
    
    /**
     * Tracks whether mServiceConnection is bound, so unbindService is called only while bound.
     * Unbinding an unbound connection throws IllegalArgumentException.
     */
    private boolean chatHeadServiceBound;
    
    /**
     * The connection callbacks keep chatHeadServiceBound in step with the service's connection
     * state.
     */
    private ServiceConnection mServiceConnection  = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            chatHeadServiceBound=false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            chatHeadServiceBound=true;
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        root = (ViewGroup) this.getWindow().getDecorView().getRootView();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Returns true only when the top activity of the most recent task belongs to another package.
     * An empty task list counts as still in the foreground.
     */
    private static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // onStop repeats this check, so the cleanup also runs if the other app reaches the top
        // only after this pause. Repeating it is harmless, because the file deletion checks for
        // existence first.
        boolean isAppSentToBackground = isApplicationSentToBackground(this);
        if(isAppSentToBackground) {
            deleteChatHistory();
            Intent intent = new Intent(this, ChatHeadService.class);
            stopService(intent);

            if(chatHeadServiceBound) {
                unbindService(mServiceConnection);
                chatHeadServiceBound = false;
            }
        }
        
        System.out.println("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        boolean isAppSentToBackground = isApplicationSentToBackground(this);
        if(isAppSentToBackground) {
            deleteChatHistory();
            Intent intent = new Intent(this, ChatHeadService.class);
            stopService(intent);

            if(chatHeadServiceBound) {
                unbindService(mServiceConnection);
                chatHeadServiceBound = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The statics are rewritten on resume, because another activity of this type may have
        // overwritten them while this one was hidden.
        root = (ViewGroup) this.getWindow().getDecorView().getRootView();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onDestroy() {
        // The statics are cleared only while they still point at this window, so a newer
        // activity's values are not wiped when an older one is destroyed.
        if (root == this.getWindow().getDecorView().getRootView()) {
            root = null;
            layoutInflater = null;
        }
        super.onDestroy();
    }

    private void deleteChatHistory() {
        // Removes cacheDir/app_directory/chat_history.txt. The directory itself stays, and the
        // result of delete is not checked.
        File appDir = new File(this.getCacheDir(), "app_directory");
        File logDir = new File(appDir, "chat_history.txt");
        if (logDir.exists()) {
            logDir.delete();
        }
    }

    private boolean isChatHeadServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name of every running service with ChatHeadService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ChatHeadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
	
	protected static void dimBackground() {
	}
	
	/**
	 * Shows the popup only when it is not already showing. It is centred on the static root, so a
	 * live activity of this type must have set root first.
	 */
	public static void popupContactCSMenu() {
		if(!contactCSPopupWindow.isShowing()) {
			dimBackground();
			contactCSPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
			contactCSPopupWindow.setFocusable(true);
			contactCSPopupWindow.update();
		}
	}
	
	/**
	 * The View parameter gives this method the signature android:onClick requires. It dismisses
	 * the popup, then stops the chat head service and unbinds if bound.
	 */
	public void callCSAction(View button) {
		contactCSPopupWindow.dismiss();
		Intent callCSIntent = new Intent(Intent.ACTION_CALL);
        callCSIntent.setData(Uri.parse("tel:61234567"));
        
        Intent intent = new Intent(this, ChatHeadService.class);
        stopService(intent);

        if(chatHeadServiceBound) {
            unbindService(mServiceConnection);
            chatHeadServiceBound = false;
        }
	}
	

	public void emailCSAction(View button) {
		contactCSPopupWindow.dismiss();
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:customerservice@support.example")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, "customerservice@support.example");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        // The resolveActivity check avoids an ActivityNotFoundException when no installed app
        // handles the mailto intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

        Intent intent2 = new Intent(this, ChatHeadService.class);
        stopService(intent2);

        if(chatHeadServiceBound) {
            unbindService(mServiceConnection);
            chatHeadServiceBound = false;
        }
	}

	public void dismissContactCSPopup(View button) {
		contactCSPopupWindow.dismiss();
	}
	
	/**
	 * Follows the same show-once pattern as popupContactCSMenu, but with the per-instance login
	 * popup.
	 */
	public void popupLoginPrompt() {
		if(!loginPopupWindow.isShowing()) {
			dimBackground();
			loginPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
			loginPopupWindow.setFocusable(true);
			loginPopupWindow.update();
		}
	}
	
	public void dismissLoginPopup(View button) {
		loginPopupWindow.dismiss();
	}
	
	public void goBack(View view) {
		finish();
	}
}
