/*
 * Builds, shows and returns one-button framework AlertDialogs, with or without a title.
 */
package sg.eldaza.mobile.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class DialogUtil {

    /**
     * The dialog is already showing when it is returned; the null listener means the button only
     * dismisses it.
     */
    public static Dialog simpleMessageDialog(Context context, String message, String positiveButtonText) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message);
        builder.setPositiveButton(positiveButtonText, null);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Same as simpleMessageDialog, with a title added.
     */
    public static Dialog simpleTitleMessageDialog(Context context, String title, String message, String positiveButtonText) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message);
        builder.setPositiveButton(positiveButtonText, null);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
