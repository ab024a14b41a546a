/*
 * Shows a caller-supplied adapter's rows as a list inside a titled alert dialog with a cancel
 * button; the constructor builds the dialog once and show() displays it.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.BaseAdapter;
import android.widget.ListView;

import sg.eldaza.mobile.activity.R;

public class SimpleRowsDialog {
	
	private AlertDialog				dialog;

	public SimpleRowsDialog(Context context, String title, BaseAdapter adapter) {
		
	    ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.MyDialog);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw, R.style.AlertDialogTheme);
		
		// The list takes its styling from the caller's context rather than from the themed
		// wrapper.
		ListView list = new ListView(context);		
		list.setAdapter(adapter);
		builder.setView(list);
		
		builder.setTitle(title);
		builder.setNeutralButton(R.string.cancel, null);
		
		dialog = builder.create();
	}
	
	public void show() {
		dialog.show();
	}
}
