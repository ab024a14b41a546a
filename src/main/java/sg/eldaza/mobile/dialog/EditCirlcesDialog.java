/*
 * Full-screen translucent dialog that chooses which of four private circles (analyzer, team XG,
 * team ABC, team DEF) are selected, with an "all" box kept in step with them. It must be created
 * with a SrxCirclesPostEditListingActivity and reads that activity's current flags to set the
 * boxes. Done writes the four choices back through setPrivateCirclesStatus and dismisses; Cancel
 * dismisses without writing. Tapping "all" sets or clears the four boxes, and tapping any one of
 * the four re-evaluates "all".
 */
package sg.eldaza.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SrxCirclesPostEditListingActivity;

public class EditCirlcesDialog extends Dialog {

    Context context;
    private TextView textViewEditCirclesCancel, textViewEditCirclesDone;
    private CheckBox chkAllPrivateCircles, chkAnalyzerCircles, chkTeamXG, chkTeamABC, chkTeamDEF;

    /**
     * Set only when Done is tapped; until then they stay false.
     */
    private boolean isAnalyzerCircle, isTeamXG, isTeamABC, isTeamDEF;

    /**
     * Reflects the last Done tap, not the live checkbox state.
     */
    public boolean isAnalyzerCircle() {
        return isAnalyzerCircle;
    }

    public EditCirlcesDialog(final Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        // Any other Activity type throws ClassCastException here.
        final SrxCirclesPostEditListingActivity activity2 = (SrxCirclesPostEditListingActivity) activity;
        this.setContentView(R.layout.srxcirclesposteditlisting_page_7_editcircles);

        textViewEditCirclesCancel = (TextView) findViewById(R.id.textView_editCirclesCancel);
        textViewEditCirclesDone = (TextView) findViewById(R.id.textView_editCirclesDone);

        chkAllPrivateCircles = (CheckBox) findViewById(R.id.checkbox_allPrivateCircles);
        chkAnalyzerCircles = (CheckBox) findViewById(R.id.checkbox_analyzerCircles);
        chkTeamXG = (CheckBox) findViewById(R.id.checkbox_teamXG);
        chkTeamABC = (CheckBox) findViewById(R.id.checkbox_teamABC);
        chkTeamDEF = (CheckBox) findViewById(R.id.checkbox_teamDEF);

        chkAnalyzerCircles.setChecked(activity2.isAnalyzerCirles());
        chkTeamABC.setChecked(activity2.isTeamABC());
        chkTeamXG.setChecked(activity2.isTeamXG());
        chkTeamDEF.setChecked(activity2.isTeamDEF());

        // "All" starts checked only when all four flags are true; with three true and DEF false it
        // starts clear.
        if(activity2.isAnalyzerCirles() && activity2.isTeamABC() && activity2.isTeamXG() && activity2.isTeamDEF()) {
            chkAllPrivateCircles.setChecked(true);
        } else {
            chkAllPrivateCircles.setChecked(false);
        }

        Log.d("DoubleChecked::", activity2.isAnalyzerCirles() + " " +activity2.isTeamABC()+ " " + activity2.isTeamXG()+ " " + activity2.isTeamDEF());

        textViewEditCirclesDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Reset first so each Done reflects only the boxes as they are now.
                isAnalyzerCircle = isTeamXG = isTeamABC = isTeamDEF = false;
                if (chkAnalyzerCircles.isChecked()) {
                    isAnalyzerCircle = true;
                }
                if (chkTeamXG.isChecked()) {
                    isTeamXG = true;
                }
                if (chkTeamABC.isChecked()) {
                    isTeamABC = true;
                }
                if (chkTeamDEF.isChecked()) {
                    isTeamDEF = true;
                }

                // Values are passed in analyzer, ABC, XG, DEF order, which differs from the field
                // order.
                activity2.setPrivateCirclesStatus(isAnalyzerCircle, isTeamABC, isTeamXG, isTeamDEF);
                dismiss();
            }
        });

        textViewEditCirclesCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dismiss();
            }
        });

        chkAllPrivateCircles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // isChecked already holds the new state when the click listener runs, so an
                // unchecked box means the user just cleared it.
                if (!chkAllPrivateCircles.isChecked()) {
                    uncheckAll();
                } else {
                   checkAll();
                }

            }
        });

        chkAnalyzerCircles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (chkAnalyzerCircles.isChecked()) {
                    // Checking a box re-tests all four, and "all" turns on when the last one is
                    // checked.
                    checkEachCheckBox();
                } else {
                    // Unchecking any single box clears "all".
                    uncheckCheckBox();
                }

            }
        });

        chkTeamXG.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (chkTeamXG.isChecked()) {
                    checkEachCheckBox();
                } else {
                    uncheckCheckBox();
                }

            }
        });

        chkTeamABC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (chkTeamABC.isChecked()) {
                    checkEachCheckBox();
                } else {
                    uncheckCheckBox();
                }

            }
        });

        chkTeamDEF.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (chkTeamDEF.isChecked()) {
                    checkEachCheckBox();
                } else {
                    uncheckCheckBox();
                }

            }
        });
    }

    /**
     * setChecked does not fire click listeners, so these calls do not re-enter the per-box
     * handlers.
     */
    private void checkAll() {
        chkAnalyzerCircles.setChecked(true);
        chkTeamXG.setChecked(true);
        chkTeamABC.setChecked(true);
        chkTeamDEF.setChecked(true);
    }

    private void uncheckAll() {
        chkAnalyzerCircles.setChecked(false);
        chkTeamXG.setChecked(false);
        chkTeamABC.setChecked(false);
        chkTeamDEF.setChecked(false);
    }

    /**
     * Sets "all" to the AND of the four boxes.
     */
    private void checkEachCheckBox() {
        if ( chkAnalyzerCircles.isChecked() &&  chkTeamXG.isChecked()  && chkTeamABC.isChecked() && chkTeamDEF.isChecked()) {
            chkAllPrivateCircles.setChecked(true);
        } else {
            chkAllPrivateCircles.setChecked(false);
        }
    }

    /**
     * Of the calls here, only clearing "all" changes state; each of the four boxes keeps its
     * current value.
     */
    private void uncheckCheckBox() {
        if(chkAnalyzerCircles.isChecked()) {
            chkAnalyzerCircles.setChecked(true);
        }
        if(chkTeamXG.isChecked()) {
            chkTeamXG.setChecked(true);
        }
        if(chkTeamABC.isChecked()) {
            chkTeamABC.setChecked(true);
        }
        if(chkTeamDEF.isChecked()) {
            chkTeamDEF.setChecked(true);
        }
        chkAllPrivateCircles.setChecked(false);
    }

}
