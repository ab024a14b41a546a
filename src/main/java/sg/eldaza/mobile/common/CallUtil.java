/*
 * Opens phone calls, the dialer and SMS screens through Android intents. makeCall places a call
 * directly with ACTION_CALL and asks for CALL_PHONE at runtime on API 23 and above. The two
 * callPhone variants first ask for confirmation in a dialog and then open the dialer with
 * ACTION_DIAL. Both callPhone variants check isIntentAvailable, which reads the telephony phone
 * type, and show a plain notice when the device has no phone. SendSMS opens a messaging app with
 * an sms: URI and an optional body.
 */
package sg.eldaza.mobile.common;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import sg.eldaza.mobile.activity.R;

public class CallUtil {
	/**
	 * Places the call at once with ACTION_CALL rather than opening the dialer, so it depends on
	 * the CALL_PHONE permission; mobileNo is appended to "tel:" unchanged.
	 */
	public static void makeCall(Context contextGiven, String mobileNo) {

		// Below API 23 permissions are granted at install time, so the intent is fired without a
		// runtime check.
		if (Build.VERSION.SDK_INT < 23) {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + mobileNo));
			contextGiven.startActivity(callIntent);

		} else {

			if (contextGiven.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				// The context must be an Activity here or the cast throws ClassCastException. No
				// call is placed in this branch: the method returns after the request, and the
				// result reaches the activity's permission callback with request code 15000.
				ActivityCompat.requestPermissions((Activity)contextGiven, new String[] {Manifest.permission.CALL_PHONE}, 15000);
			} else {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + mobileNo));
				contextGiven.startActivity(callIntent);
			}
		}


	}
	
	/**
	 * Shows a dialog asking the user for confirmation and, if confirmed,
	 * opens the dialer with the given number.
	 * 
	 * @param context
	 *            : Context from which class this method is called
	 * @param phoneNo
	 *            : Phone no to which user wanted to call
	 */
	public static void callPhone(final Context context, final String phoneNo) {
		// ACTION_DIAL only fills the number into the dialer and needs no call permission; the user
		// still presses call there.
		if (isIntentAvailable(context,
				android.content.Intent.ACTION_DIAL)) {
			AlertDialog alertDialog = UIUtil.getAlertDialogBuilder(context)
					.setMessage("Call " + phoneNo + " ?")
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String URI = "tel:" + phoneNo;
									Intent intent = new Intent(
											Intent.ACTION_DIAL,
											Uri.parse(URI));
									context.startActivity(intent);
								}

							})
					.setNegativeButton(R.string.no, null)
					.setTitle("AgentConnect").create();
			alertDialog.show();
		} else {
			// The OK listener is empty because a button click already dismisses the dialog.
			AlertDialog alertDialog = UIUtil
					.getAlertDialogBuilder(context)
					.setMessage("This device doesn't support phone call")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			alertDialog.show();
		}
	}

	/**
	 * Same flow as the two-argument version, but the title names displayName and the message shows
	 * the bare number.
	 */
	public static void callPhone(final Context context, final String phoneNo,
			String displayName) {
		if (isIntentAvailable(context,
				android.content.Intent.ACTION_DIAL)) {
			AlertDialog alertDialog = UIUtil.getAlertDialogBuilder(context)
					.setTitle("Call " + displayName + " ?")
					.setMessage(phoneNo)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String URI = "tel:" + phoneNo;
									Intent intent = new Intent(
											Intent.ACTION_DIAL,
											Uri.parse(URI));
									context.startActivity(intent);
								}

							})
					.setNegativeButton(R.string.no, null).create();
			alertDialog.show();
		} else {
			AlertDialog alertDialog = UIUtil
					.getAlertDialogBuilder(context)
					.setMessage("This device doesn't support phone call")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			alertDialog.show();
		}
	}
	
	/**
	 * Checks whether the device has telephony (phone type is not none).
	 * The action is not used for the check.
	 * 
	 * @param context
	 *            : Context from which class this method is called
	 * @param action
	 *            : String of request action
	 * @return : boolean to indicate if the device supports phone calls
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns false when the device reports no phone radio.
		return mTelephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    public static void SendSMS(Context context, String phoneNumberGiven, String textBodyGiven) {

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The number is trimmed first; a null number throws NullPointerException here.
        Uri smsto = Uri.parse("sms:" + phoneNumberGiven.trim());

        if (!StringUtil.isNullOrEmpty(textBodyGiven)) {
			// The body goes under both the standard text extra and the "sms_body" key, so
			// messaging apps that read either one see the text; an empty or null body adds
			// neither.
			sendIntent.putExtra(Intent.EXTRA_TEXT, textBodyGiven);
			sendIntent.putExtra("sms_body", textBodyGiven);
        }
        sendIntent.setData(smsto);
        context.startActivity(sendIntent);
    }
}
