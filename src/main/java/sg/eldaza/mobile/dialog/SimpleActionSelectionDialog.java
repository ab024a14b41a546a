/*
 * Wraps a themed list AlertDialog whose taps report both the tapped position and the key at that
 * position in a parallel array. The dialog is built once in the constructor, and show and dismiss
 * check isShowing, so repeated calls do nothing.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import sg.eldaza.mobile.activity.R;

public class SimpleActionSelectionDialog {

	private Dialog dialog;

    public SimpleActionSelectionDialog(final Context context, String title, final String[] keys, final String[] items, final Actions listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface di, int position) {
				// keys must have at least as many entries as items, or this lookup throws.
				listener.onActionSelected(position, keys[position]);
			}
		});
		builder.setNeutralButton(R.string.cancel, null);
		dialog = builder.create();
	}
	
	public void show() {
		if(!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void dismiss() {
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public interface Actions {
		void onActionSelected(int index, String key);
	}
}
