/*
 * Shows a notification's title and message, taken from the intent's "title", "message" and "class"
 * extras, in a dialog that only its buttons or onPause close. View opens the activity named by
 * "class", falling back to MainActivity, and Cancel just closes; both then finish this activity. A
 * new intent replaces the stored one and shows a fresh dialog.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import sg.eldaza.mobile.common.UIUtil;

public class ShowNotificationMessageActivity extends Activity {
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog(getIntent().getStringExtra("title"),
                getIntent().getStringExtra("message"), getIntent().getStringExtra("class"));
    }

    private void showDialog(String title, String message, final String clazz) {
        dialog = UIUtil.getAlertDialogBuilder(ShowNotificationMessageActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A null or unknown class name makes forName throw, which lands in the
                            // catch and opens MainActivity instead.
                            Class targetClazz = Class.forName(clazz);
                            Intent intent = new Intent(ShowNotificationMessageActivity.this, targetClazz);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(ShowNotificationMessageActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        // Runs after either branch, so this screen does not stay under the
                        // activity it opened.
                        ShowNotificationMessageActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ShowNotificationMessageActivity.this.finish();
                    }
                }).create();
        // Back and outside taps cannot close the dialog, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent and the old extras
        // would be shown again.
        setIntent(intent);
        showDialog(getIntent().getStringExtra("title"),
                getIntent().getStringExtra("message"), getIntent().getStringExtra("class"));

    }

    @Override
    protected void onPause() {
        // Only onCreate and onNewIntent show the dialog, so after this dismissal, returning to the
        // activity leaves it without one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPause();
    }
}
