/*
 * Builds dimmed list dialogs titled with a contact's name and number or address. Their items send
 * an SMS, place a call, offer both, or send an email through the project's messaging, call and
 * email helpers. Each factory returns its dialog unshown and stores its builder in one shared
 * static field, so show() creates and shows a new dialog from whichever factory ran last. Cancel
 * only dismisses.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.MessagingUtil;

public class ContactDialog {

	/**
	 * Overwritten by every factory; calling show() before any factory dereferences null.
	 */
	private static AlertDialog.Builder builder;

	/**
	 * Picking the single SMS item sends body to phoneNumber through MessagingUtil.
	 */
	public static Dialog generateSmsDialog(final Context context, String contactName, String phoneNumber, final String body) {
		String[] options = { "SMS" };
		// The anonymous listener captures the number through this final copy.
		final String phone = phoneNumber;

		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Panel));
		builder.setTitle(contactName + " (" + phoneNumber + ")").setItems(options, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					MessagingUtil.sendSms(context, phone, body);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().dimAmount = 0.7f;
		dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Returned without being shown; the caller decides when to show it.
		return dialog;
	}

	/**
	 * Picking the single Call item dials phoneNumber through CallUtil.
	 */
	public static Dialog generateCallDialog(final Context context, String contactName, String phoneNumber) {
		String[] options = { "Call" };
		final String phone = phoneNumber;

		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Panel));
		builder.setTitle(contactName + " (" + phoneNumber + ")").setItems(options, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					CallUtil.makeCall(context, phone);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().dimAmount = 0.7f;
		dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dialog;
	}

	public static Dialog generatePhoneDialog(final Context context, String contactName, String phoneNumber, final String body) {
		String[] options = { "Call", "SMS" };
		final String phone = phoneNumber;

		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Panel));
		builder.setTitle(contactName + " (" + phoneNumber + ")").setItems(options, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Item 0 calls and item 1 sends the SMS, matching the order of the options array.
				if (which == 0) {
					CallUtil.makeCall(context, phone);
				} else if (which == 1) {
					MessagingUtil.sendSms(context, phone, body);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().dimAmount = 0.7f;
		dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dialog;
	}

	/**
	 * The title puts the address on a second line; choosing Email passes address, subject and
	 * message to EmailUtil.sendTextEmail.
	 */
	public static Dialog generateEmailDialog(final Context context, String name, String emailAddress, String subject, String message) {
		String[] options = { "Email" };
		final String email = emailAddress;
		final String subjectString = subject;
		final String bodyString = message;

		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Panel));
		builder.setTitle(name + "\n(" + emailAddress + ")").setItems(options, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					EmailUtil.sendTextEmail(context, email, subjectString, bodyString);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().dimAmount = 0.7f;
		dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dialog;
	}

	/**
	 * Creates a separate dialog from the stored builder, not the Dialog the factory returned.
	 */
	public static void show() {
		builder.show();
	}
}
