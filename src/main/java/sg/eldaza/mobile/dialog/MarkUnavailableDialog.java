package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import sg.eldaza.mobile.activity.R;

/**
 * Asks before a listing is marked unavailable for viewing. Yes runs doConfirm, which callers
 * override to send the change (calling super closes the dialog); No only closes it.
 */
public class MarkUnavailableDialog extends AlertDialog {

	public MarkUnavailableDialog(Context context) {
		super(context);
		setMessage("Mark this listing as unavailable for viewing?");
		setButton(BUTTON_POSITIVE, context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doConfirm();
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.no), (DialogInterface.OnClickListener) null);
	}

	public void doConfirm() {
		dismiss();
	}
}
