/*
 * Shows a guide screen titled "Deadlines & Rates" with a back button and an acknowledgement
 * checkbox, and offers a call to a hotline behind a confirmation dialog. BaseActivity's hooks
 * supply the layout and wire the views. callClassifiedHotLine first asks isIntentAvailable whether
 * any activity can handle a call, and only then offers to dial. Otherwise it shows a plain notice.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.UIUtil;

public class ClassifiedInfoGuide extends BaseActivity {

    Button back;
    TextView title;
    CheckBox chkAcknowledge;

    @Override
    int getRootLayout() {
        // The layout supplied to BaseActivity. setViews looks up the title, back button and
        // checkbox ids inside it.
        return R.layout.info_guide;
    }

    @Override
    void setViews() {
        title = (TextView) findViewById(R.id.titleTextView);
        title.setText("Deadlines & Rates");

        back = (Button) findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Delegates to onBackPressed, so the on-screen button behaves exactly like the
                // system back key.
                onBackPressed();
            }
        });
        chkAcknowledge = (CheckBox) findViewById( R.id.chkAcknolage );
        chkAcknowledge.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChangeT) {
                // The listener only prints a line. The checked state is not stored in a field or
                // passed anywhere.
                System.out.println( "check Changed" );
            }
        } );
    }

    @Override
    void getParametersFromIntent() {
    }

    /**
     * The single View parameter matches the signature Android requires for a layout onClick
     * handler. The ACTION_CALL check decides which dialog appears: a Yes/No confirmation titled
     * "AgentConnect" when a dialer exists, or an OK-only notice when none does.
     */
    public void callClassifiedHotLine( View view ){
        if(isIntentAvailable(this, Intent.ACTION_CALL)){
            UIUtil.getAlertDialogBuilder(this)
                    .setMessage("Call 1800-555-0100 ?")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The number is passed to CallUtil as digits only, without the hyphens
                            // shown in the dialog message.
                            CallUtil.makeCall(ClassifiedInfoGuide.this, "18005550100");
                        }
                    }).setNegativeButton(R.string.no, null).setTitle("AgentConnect").create().show();
        }else{
            UIUtil.getAlertDialogBuilder(this)
                    .setMessage("This device doesn't support phone call")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // The handler is empty because an AlertDialog button already dismisses the
                        // dialog when it is clicked.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        }

    }


    /**
     * True only if at least one activity accepts a tel: intent with this action.
     * MATCH_DEFAULT_ONLY keeps only activities that a plain startActivity could launch.
     */
    private static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        // A bare "tel:" URI with no number is enough to resolve, because dialer intent filters
        // match on the scheme rather than the number.
        final Intent intent = new Intent(action, Uri.parse("tel:"));
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // An empty result list, as on a tablet with no telephony app, makes this return false.
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }
}
