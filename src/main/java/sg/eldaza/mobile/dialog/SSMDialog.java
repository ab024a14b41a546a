/*
 * Shows a modal dialog styled with R.style.SSMDialog whose content is a single ProgressBar. The
 * shorter show overloads fill in false for indeterminate and cancelable and no cancel listener,
 * each ending in the six-argument form. That form builds the dialog, shows it and returns it so
 * the caller can dismiss it later.
 */
package sg.eldaza.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import sg.eldaza.mobile.activity.R;

public class SSMDialog extends Dialog {
	
	public static SSMDialog show(Context context, CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}
	
	public static SSMDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}
	
	public static SSMDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}
	
	public static SSMDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		SSMDialog dialog = new SSMDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The spinner is the only view added, and it wraps its own size.
		ProgressBar pg = new ProgressBar(context);
		dialog.addContentView(pg, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}
	
	public SSMDialog(Context context) {
		super(context, R.style.SSMDialog);
	}

}
