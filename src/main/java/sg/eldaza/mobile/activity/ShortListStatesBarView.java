/*
 * A horizontal bar of step icons for one shortlisted listing (share, home viewing, checklist and
 * make offer), plus a next-step button. The constructor inflates the layout into the view itself.
 * updateStates then picks each icon's image from the listing's state fields, wires taps to the
 * matching screens, works out nextStep from the appointment and inspection state, and ends with
 * updateNextStep to draw the button. Taps read shortListPO and clientUserId only when they happen,
 * so updateStates must run first and setClientUserId before any tap.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.AvailabilityPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;

public class ShortListStatesBarView extends LinearLayout {

    private String sharedStatus;
    private ShopcartItemPO shortListPO;
    private AvailabilityPO availabilityPO;
    String clientUserId;

    /**
     * Holds one of the STEP_ codes; it is 0 until updateStates sets it.
     */
    private int nextStep = 0;
    private static final int STEP_SHARE = 1, STEP_NOTE = 2, STEP_HOMEVIEWING = 3, STEP_CHECKLIST = 4, STEP_MAKEOFFER = 5;
    private View containerView;

    public ShortListStatesBarView(Context context) {
        super(context);
        LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, inflate attaches the layout to this view and returns it, so
        // containerView and this find the same children.
        containerView = lf.inflate(R.layout.shortlist_states_bar, this);
    }

    public String getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId) {
        this.clientUserId = clientUserId;
    }

    /**
     * Uses GONE, not INVISIBLE, so a hidden icon takes no space.
     */
    public void showViewingIcon(boolean isShown) {
        View viewing = containerView.findViewById(R.id.viewingImg);
        viewing.setVisibility(isShown ? VISIBLE : GONE);
    }

    /**
     * shortListPO, its appointment and that appointment's status must be non-null, since the log
     * lines below already dereference them. Each call replaces the click listeners.
     */
    public void updateStates(ShopcartItemPO shortListPO, AvailabilityPO availabilityPO) {
        this.shortListPO = shortListPO;
        this.availabilityPO = availabilityPO;

        nextStep = STEP_HOMEVIEWING;

        // A state of 1 picks the plain icon; any other value picks the _02 icon. The viewing icon
        // below follows the same rule.
        if (shortListPO.getSharingState() == 1) {
            ImageView img = (ImageView) containerView.findViewById(R.id.shareImg);
            img.setImageResource(R.drawable.ico_btn_share);
        } else {
            ImageView img = (ImageView) containerView.findViewById(R.id.shareImg);
            img.setImageResource(R.drawable.ico_btn_share_02);
        }

        containerView.findViewById(R.id.shareImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ShareActivity.class);
                intent.putExtra("shortlist", ShortListStatesBarView.this.shortListPO);
                getContext().startActivity(intent);
            }
        });

        Log.d("ShortListBar", " shortListPO.getAppointmentState() :::  " + shortListPO.getAppointmentState());
        Log.d("ShortListBar", " STATUS :::  " + shortListPO.getAppointment().getAppointmentStatus().intValue());
        Log.d("ShortListBar", " Date time :::  " + shortListPO.getAppointment().getAppointmentDatetime());
        if (this.shortListPO.getAppointmentState() == 1) {
            ImageView img = (ImageView) containerView.findViewById(R.id.viewingImg);
            img.setImageResource(R.drawable.ico_btn_homeviewing);
        } else {
            ImageView img = (ImageView) containerView.findViewById(R.id.viewingImg);
            img.setImageResource(R.drawable.ico_btn_homeviewing_02);
        }
        containerView.findViewById(R.id.viewingImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHomeViewing();
            }
        });

        // home viewing stays the next step while the appointment is open or has no date yet
        if (1 == shortListPO.getAppointment().getAppointmentStatus().intValue() ||
                2 == shortListPO.getAppointment().getAppointmentStatus().intValue() ||
                4 == shortListPO.getAppointment().getAppointmentStatus().intValue() ||
                (3 == shortListPO.getAppointment().getAppointmentStatus().intValue() &&
                        StringUtil.isNullOrEmpty(shortListPO.getAppointment().getAppointmentDatetime()))) {
            nextStep = STEP_HOMEVIEWING;
        } else {
            // Otherwise the checklist is next while the inspection state is 1, and any other
            // inspection state skips to make offer. For example, status 3 with a date and
            // inspection state 0 gives STEP_MAKEOFFER.
            nextStep = STEP_CHECKLIST;
            if (this.shortListPO.getInspectionState() == 1) {
                ImageView img = (ImageView) containerView.findViewById(R.id.checklistImg);
                img.setImageResource(R.drawable.ico_btn_checklist);
            } else {
                nextStep = STEP_MAKEOFFER;
                ImageView img = (ImageView) containerView.findViewById(R.id.checklistImg);
                img.setImageResource(R.drawable.ico_btn_checklist_02);
            }

            // The checklist and offer icons change only on this branch; while home viewing is
            // next, they keep what the layout or an earlier call set.
            if (this.shortListPO.getOfferState() == 1) {
                ImageView img = (ImageView) containerView.findViewById(R.id.makeOfferImg);
                img.setImageResource(R.drawable.ico_btn_makeoffer);
            } else {
                ImageView img = (ImageView) containerView.findViewById(R.id.makeOfferImg);
                img.setImageResource(R.drawable.ico_btn_makeoffer_02);
            }
        }

        containerView.findViewById(R.id.checklistImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHomeInspection();
            }
        });

        containerView.findViewById(R.id.makeOfferImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMakeOffer();
            }
        });


        updateNextStep();
    }

    /**
     * Passes the whole listing and the client id to the offer details screen.
     */
    private void goToMakeOffer() {
        Intent intent = new Intent(getContext(), ShortListMakeOfferDetails.class);
        intent.putExtra("shortListPO", shortListPO);
        intent.putExtra("clientUserId", clientUserId);
        getContext().startActivity(intent);
    }

    /**
     * Both ids are turned into strings by concatenation, so a null clientUserId arrives as the
     * text "null".
     */
    private void goToHomeInspection() {
        Intent intent = new Intent(getContext(), HomeInspectionActivity.class);
        intent.putExtra("shortlistId", "" + shortListPO.getId());
        intent.putExtra("clientUserId", "" + clientUserId);
        getContext().startActivity(intent);
    }

    /**
     * The appointment status goes as its decimal text, for example 3 as "3", next to the raw date
     * string.
     */
    private void goToHomeViewing() {
        Intent intent = new Intent(getContext(), SubmitAvailabilityActivity.class);
        intent.putExtra("shortlistId", "" + shortListPO.getId());
        intent.putExtra("clientUserId", clientUserId);

        intent.putExtra("appointmentDatetime", shortListPO.getAppointment().getAppointmentDatetime());
        intent.putExtra("appointmentStatus", String.valueOf(shortListPO.getAppointment().getAppointmentStatus().intValue()));
        getContext().startActivity(intent);
    }

    /**
     * Any nextStep other than home viewing or checklist falls to make offer. Each call replaces
     * the container's click listener, so the button follows the latest state.
     */
    private void updateNextStep() {
        Log.d("ShortListBar", " nextStep :::  " + nextStep);
        int resDrawable;
        String text;
        // Because the layout was inflated into this view, findViewById here reaches the same views
        // as containerView.
        View nextStepView = findViewById(R.id.nextStepContainer);
        if (STEP_HOMEVIEWING == nextStep) {
            resDrawable = R.drawable.ico_btn_homeviewing_03;

            nextStepView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToHomeViewing();
                }
            });
            text = "Set Appointment Date > ";
        } else if (STEP_CHECKLIST == nextStep) {
            resDrawable = R.drawable.ico_btn_checklist_03;
            nextStepView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToHomeInspection();
                }
            });
            text = "Home Inspection   >";
        } else {
            resDrawable = R.drawable.ico_btn_makeoffer_03;
            nextStepView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToMakeOffer();
                }
            });
            text = "Make Offer   >";
        }
        ((TextView) containerView.findViewById(R.id.nextStepText)).setText(text);

        ImageView viewImg = ((ImageView) containerView.findViewById(R.id.nextStepImage));
        viewImg.setImageResource(resDrawable);
    }


    public void addToHomeViewingListAction(String action) {
        try {
            System.out.println("addToHomeViewingListAction");
        } catch (Exception e) {
            Log.e("SubmitAvailabilityActivity==>", e.getLocalizedMessage());
            UIUtil.showToastBottom(getContext(), "Unexpected error encountered. Try again later.");
        }
    }
}
