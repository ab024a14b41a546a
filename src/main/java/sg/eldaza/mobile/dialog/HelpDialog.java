package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import sg.eldaza.mobile.activity.R;

/**
 * Titled help message with a single OK button that closes it.
 */
public class HelpDialog extends AlertDialog {

	public HelpDialog(Context context) {
		super(context);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (DialogInterface.OnClickListener) null);
	}

	public void setMsg(String msg) {
		setMessage(msg);
	}
}
