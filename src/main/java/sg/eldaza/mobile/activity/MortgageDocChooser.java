/*
 * Shows a menu screen with two entries for loan supporting documents. The history entry opens
 * ManageDocumentActivity straight away. The submit entry first shows a disclaimer dialog and opens
 * LoanSupportDocActivity only when the user consents. setViews looks up every view by id, so it
 * relies on the layout from getRootLayout already being set as the content view.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class MortgageDocChooser extends BaseActivity {
    private ViewGroup relativeLayout_submitapplication;
    private ViewGroup relativeLayout_history;

    /**
     * No extras are read, so the screen behaves the same however it is started.
     */
    @Override
    void getParametersFromIntent() {
    }

    @Override
    int getRootLayout() {
        return R.layout.mortgage_connect_step_one;
    }

    @Override
    void setViews() {
        relativeLayout_submitapplication = (ViewGroup) findViewById(R.id.relativeLayout_submitapplication);
        relativeLayout_history = (ViewGroup) findViewById(R.id.relativeLayoutViewHistory);
        // Submitting goes through the consent dialog rather than straight to the upload screen.
        relativeLayout_submitapplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisclaimer();
            }
        });

        relativeLayout_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MortgageDocChooser.this, ManageDocumentActivity.class);
                MortgageDocChooser.this.startActivity(intent);
            }
        });

        TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewTitle.setText("Loan Supporting\n Documents Management");

        ((ImageView) findViewById(R.id.imageView_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow behaves like the system back button.
                MortgageDocChooser.this.onBackPressed();
            }
        });
    }

    /**
     * Both dialog buttons share one listener that branches on which. Consenting starts
     * LoanSupportDocActivity without finishing this screen, so pressing back returns here. Cancel
     * only dismisses the dialog.
     */
    void showDisclaimer() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(MortgageDocChooser.this, LoanSupportDocActivity.class);
                        startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        new AlertDialog.Builder(this).setTitle(getString(R.string.label_disclaimer)).setMessage(getString(R.string.mortgage_image_disclaimer)).setPositiveButton(R.string.label_i_consent, onClickListener).setNegativeButton(R.string.label_cancel, onClickListener).show();
    }
}
