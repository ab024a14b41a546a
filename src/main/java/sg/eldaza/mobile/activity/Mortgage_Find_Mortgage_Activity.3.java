package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;

public class Mortgage_Find_Mortgage_Activity extends BaseActivity {

    /**
     * Shows the Whatsapp, SMS and Email choices and sends the same invitation text, with the
     * current user's name, through the chosen channel.
     */
    private void showInvitationChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Invite Banker \nInvite banker via the following channels")
                .setItems(new String[]{"Whatsapp", "SMS", "Email"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String agentName = UserDao.getUserName(Mortgage_Find_Mortgage_Activity.this);
                        // A null name would otherwise appear as the text "null" in the invitation.
                        agentName = StringUtil.isNullOrEmpty(agentName) ? "" : agentName;

                        // Item indices follow the order of the array given to setItems, so
                        // reordering that array means updating these branches too.
                        if (item == 0) {
                            sendMessageFromWhatsapp(agentName);
                        } else if (item == 1) {
                            sendMessageFromSMS(agentName);
                        } else if (item == 2) {
                            sendMessageFromEmail(agentName);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        Dialog dialog = builder.create();
        // Window features must be requested before show() adds the content, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void sendMessageFromEmail(String userName) {
        Intent email = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type narrows the chooser to apps that handle email.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"recipient@example.com"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Acme Mortgage Invitation");
        email.putExtra(Intent.EXTRA_TEXT, "You have been invited by Agent " + userName +
                " to join Acme Mortgage Connect. Mortgage Connect allows you to publish mortgage packages with your name " +
                "and contacts to Acme pool of 10,000+ agents. \nCall Acme Customer Service at 6000 0000 or email customerservice@acme.example");

        try {
            startActivity(Intent.createChooser(email, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(Mortgage_Find_Mortgage_Activity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMessageFromSMS(String userName) {
        Intent sms_intent = new Intent(Intent.ACTION_VIEW);
        sms_intent.setData(Uri.parse("sms:"));
        sms_intent.putExtra(Intent.EXTRA_TEXT, "You have been invited by Agent " + userName +
                " to join Acme Mortgage Connect. Mortgage Connect allows you to publish mortgage packages with your name " +
                "and contacts to Acme pool of 10,000+ agents. \nCall Acme Customer Service at 6000 0000 or email customerservice@acme.example");
        // Many SMS apps read the prefilled text from "sms_body" instead of EXTRA_TEXT, so both are
        // set.
        sms_intent.putExtra("sms_body", "You have been invited by Agent " + userName +
                "  to join Acme Mortgage Connect. Mortgage Connect allows you to publish mortgage packages with your name " +
                "and contacts to Acme pool of 10,000+ agents. \nCall Acme Customer Service at 6000 0000 or email customerservice@acme.example");
        startActivity(sms_intent);
    }

    private void sendMessageFromWhatsapp(String userName) {
        try {
            String message = "You have been invited by agent " + userName +
                    " to join Acme Mortgage Connect. Mortgage Connect allows you to publish mortgage packages with your name " +
                    "and contacts to Acme pool of 10,000+ agents. \nCall Acme Customer Service at 6000 0000 or email customerservice@acme.example";

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            // This limits the intent to that one package; if it is not installed, startActivity
            // throws and the catch below shows a toast.
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Mortgage_Find_Mortgage_Activity.this, R.string.error_whats_app_not_available, Toast.LENGTH_SHORT).show();
        }
    }
}
