/*
 * Registers the device for C2DM push messages by storing a sender id and password in the private
 * preferences file named by PREFERENCE, then asking C2DMessaging to register with that same sender
 * id.
 */
package sg.eldaza.mobile.infra;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;

public class C2DMRegistrationUtil {
	static final String PREFERENCE = "com.google.android.c2dm";
	public static void register (Context context) {
		storeCredentialsForSubmission(context, "YOUR_SENDER_ID", "YOUR_PASSWORD");
		C2DMessaging.register(context, "YOUR_SENDER_ID");
	}
	
	private static void storeCredentialsForSubmission(Context context,
            String username, String password) {
		Log.e("C2DMessaging", "storeCredentialsForSubmission()");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
        editor.putString("dm_userName_for_submit", username);
        editor.putString("dm_password_for_submit", password);
        // commit writes synchronously, so both entries are stored before register goes on to call
        // C2DMessaging.
        editor.commit();
	}
}
