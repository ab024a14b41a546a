/*
 * Shows a single-choice list of KeyLabelAction labels with the entry whose key equals selectedKey
 * checked, and runs an entry's doAction when it is tapped. Because it is a single-choice list, a
 * tap checks the entry without closing the dialog; the Cancel button or dismiss closes it.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import sg.eldaza.mobile.activity.R;

public class SimpleActionSelectionDialog3 {
	
    private Dialog dialog;

    public SimpleActionSelectionDialog3(final Context context, String title, String selectedKey, final List<KeyLabelAction> keyLabelActions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        final String[] textItems = new String[keyLabelActions.size()];
        // Stays -1, meaning no row is checked, when selectedKey is null or matches no key; if
        // several keys match, the last one wins.
        int selected = -1;
        for(int i=0;i<keyLabelActions.size();i++) {
            textItems[i] = keyLabelActions.get(i).getLabel();
            if(selectedKey!=null && selectedKey.equals(keyLabelActions.get(i).getKey())) {
            	selected = i;
            }
        }
        builder.setSingleChoiceItems(textItems, selected, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface di, int position) {
                keyLabelActions.get(position).doAction();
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

    public interface KeyLabelAction {
        String getKey();
        String getLabel();
        void doAction();
    }
}
