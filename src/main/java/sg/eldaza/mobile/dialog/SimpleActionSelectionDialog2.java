/*
 * Shows a plain list built from TextAndAction entries in list order and runs the tapped entry's
 * doAction. The dialog is built once, and show and dismiss do nothing when it is already in the
 * requested state.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import sg.eldaza.mobile.activity.R;

public class SimpleActionSelectionDialog2 {
	
	private Dialog dialog;
	
	public SimpleActionSelectionDialog2(final Context context, String title, final List<TextAndAction> textAndActions) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// The labels are copied once here, but the action is looked up in the live list at tap
		// time, so later list changes alter which action runs without changing the text shown.
		final String[] textItems = new String[textAndActions.size()];
		for(int i=0;i<textAndActions.size();i++) {
			textItems[i] = textAndActions.get(i).getText();
		}
		builder.setItems(textItems, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface di, int position) {
				textAndActions.get(position).doAction();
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

	public interface TextAndAction {
		String getText();
		void doAction();
	}
}
