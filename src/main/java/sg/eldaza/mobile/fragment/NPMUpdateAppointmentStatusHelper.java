/*
 * Edits the status of one client appointment inside an existing screen: construction hides the
 * normal content panel, shows the status panel and builds one tappable row per status the
 * appointment offers. The rows for the pending status (empty id), follow-up "F" and reminder "R"
 * also carry day, hour and minute wheels. A tap marks its row and writes that status id straight
 * into apptPO, so the later save reads the chosen status from the appointment object. Save turns
 * the matching wheels into a date, serializes the whole appointment into a request to the server,
 * and on a response closes the panel and refreshes the fragment. Cancel only swaps the panels
 * back; a status id set by a tap stays on apptPO.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.DayArrayAdapter;
import sg.eldaza.mobile.component.NumericWheelAdapter;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.component.WheelView;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;
import sg.eldaza.mobile.domain.NewProjectAppointmentStatusPO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMUpdateAppointmentStatusHelper {

    /**
     * Layout that holds both the normal content panel and the status panel; every view lookup in
     * this helper goes through it.
     */
    private View containerView;
    /**
     * Told to refresh(true) after the server answers a save.
     */
    private NPMBaseFragment fragment;
    /**
     * Supplies the project profile, strings, the inflater service and the JSON mapper used to
     * serialize the appointment.
     */
    private NPMProjectInformationActivity activity;

    /**
     * Changed in place by row taps and by saveStatus, then sent whole as JSON.
     */
    private NewProjectAppointmentPO apptPO;
    private NewProjectClientPO clientPO;
    /**
     * Read once in the constructor; only its encrypted id is sent.
     */
    private MarketingCircleNewProjectProfilePO projectPO;

    /**
     * Row whose selection marker is showing; a tap hides this row's marker and pickers before
     * marking the new row. Stays null when the current status matches no available state.
     */
    protected View previousSelectedStatusView = null;
    protected TextView cancelStatusTV, updateStatusTV;
    protected EditText statusRemarkEditText;

    /**
     * One triple of wheels per time-bearing status; a triple is assigned only when that status
     * appears in the available states, otherwise it stays null.
     */
    protected WheelView pendingStatusHoursWheel, pendingStatusMinsWheel, pendingStatusDayWheel, pfuStatusHoursWheel, pfuStatusMinsWheel,
            pfuStatusDayWheel, reminderStatusHoursWheel, reminderStatusMinsWheel, reminderStatusDayWheel;
    /**
     * Assigned only when an "F" row is built; saveStatus reads it whenever the status is "F".
     */
    protected CheckBox pfuCheckBox;

    /**
     * activity must be set before getProjectPO is called on it, and the buttons are wired before
     * the panel is filled.
     */
    public NPMUpdateAppointmentStatusHelper(View containerView, NPMBaseFragment fragment, NPMProjectInformationActivity activity, NewProjectAppointmentPO apptPO, NewProjectClientPO clientPO) {
        this.containerView = containerView;
        this.fragment = fragment;
        this.activity = activity;
        this.projectPO = this.activity.getProjectPO();
        this.apptPO = apptPO;
        this.clientPO = clientPO;
        initUpdateStatusScreen();
        showUpdateStatus();
    }

    /**
     * OnTouchEffectInterface runs doAction for the touched button: update saves and posts, cancel
     * only closes.
     */
    private void initUpdateStatusScreen() {
        updateStatusTV = (TextView) this.containerView.findViewById(R.id.textView_updateStatus);
        updateStatusTV.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                saveStatus();
            }
        });

        cancelStatusTV = (TextView) this.containerView.findViewById(R.id.textView_cancelStatus);
        cancelStatusTV.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                closeStatusPopUp();
            }
        });
    }

    private void showUpdateStatus() {
        doShowUpdateStatusPopup();
    }

    private void doShowUpdateStatusPopup() {

        // The content panel and status panel are swapped by visibility; closeStatusPopUp reverses
        // exactly these two changes.
        containerView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
        RelativeLayout statusContent = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent);
        statusContent.setVisibility(View.VISIBLE);

        TextView statusTitle = (TextView) statusContent.findViewById(R.id.textView_statusTitle);
        statusTitle.setText(activity.getString(R.string.npm_clientManagement_updateStatusTitle, clientPO.getName()));

        statusRemarkEditText = (EditText) containerView.findViewById(R.id.editText_statusRemark);
        // Prefilled with the stored remarks; on save its text is sent as the separate "remarks"
        // parameter.
        statusRemarkEditText.setText(apptPO.getRemarks());
        setUpStatusPopUp();
    }

    private void setUpStatusPopUp() {
        LinearLayout listStatusContainer = (LinearLayout) containerView.findViewById(R.id.linearLayout_status);
        // Cleared first so that building the rows again does not add duplicates.
        listStatusContainer.removeAllViews();
        List<NewProjectAppointmentStatusPO> availableStatus = apptPO.getAvailableStates();
        for (int i = 0; i < availableStatus.size(); i++) {
            final NewProjectAppointmentStatusPO statusPO = availableStatus.get(i);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View statusView = inflater.inflate(R.layout.npm_status_row, null);
            ((TextView) statusView.findViewById(R.id.textView_status)).setText(statusPO.getDesc());
            // getStatus() must not be null here, since equals is called on it; the row whose id
            // matches the current status starts marked.
            if (apptPO.getStatus().equals(statusPO.getId())) {
                ((TextView) statusView.findViewById(R.id.textView_selected)).setVisibility(View.VISIBLE);
                previousSelectedStatusView = statusView;
            }

            // Only these three status ids get working wheels; rows for other ids show just their
            // description.
            if ("".equals(statusPO.getId()) || "F".equals(statusPO.getId()) || "R".equals(statusPO.getId())) {
                LinearLayout pickersContainer = (LinearLayout) statusView.findViewById(R.id.linearlayout_pickers);

                // Each wheel-bearing row gets new adapters. Because both ranges start at 0, an
                // item index equals its value, so setCurrentItem(14) selects hour 14; "%02d" shows
                // minute 5 as "05".
                NumericWheelAdapter hours = new NumericWheelAdapter(activity, 0, 23);
                hours.setItemResource(R.layout.wheel_text_item);
                hours.setItemTextResource(androidx.media.R.id.text);

                NumericWheelAdapter mins = new NumericWheelAdapter(activity, 0, 59, "%02d");
                mins.setItemResource(R.layout.wheel_text_item);
                mins.setItemTextResource(androidx.media.R.id.text);

                if ("F".equals(statusPO.getId())) {

                    // Follow-up hour and minute start at the current time; no day item is set
                    // here.
                    Calendar pfuCal = Calendar.getInstance();

                    pfuStatusHoursWheel = (WheelView) statusView.findViewById(R.id.statusHour);
                    pfuStatusMinsWheel = (WheelView) statusView.findViewById(R.id.statusMins);
                    pfuStatusDayWheel = (WheelView) statusView.findViewById(R.id.statusDay);

                    pfuStatusHoursWheel.setViewAdapter(hours);
                    pfuStatusMinsWheel.setViewAdapter(mins);
                    DayArrayAdapter pfuDays = new DayArrayAdapter(activity, pfuCal);
                    pfuStatusDayWheel.setViewAdapter(pfuDays);

                    pfuStatusHoursWheel.setCurrentItem(pfuCal.get(Calendar.HOUR_OF_DAY));
                    pfuStatusMinsWheel.setCurrentItem(pfuCal.get(Calendar.MINUTE));

                    // The follow-up checkbox row and pickers open up front only when the
                    // appointment is already "F"; otherwise a tap opens them.
                    if ("F".equals(apptPO.getStatus())) {
                        statusView.findViewById(R.id.linearlayout_followUpRow).setVisibility(View.VISIBLE);
                        pickersContainer.setVisibility(View.VISIBLE);
                    }
                    // The wheels stay disabled until this box is checked, and saveStatus uses them
                    // only while it is checked.
                    pfuCheckBox = (CheckBox) statusView.findViewById(R.id.checkbox_followUpRow);
                    pfuCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            enableDateWheel(isChecked, pfuStatusMinsWheel, pfuStatusHoursWheel, pfuStatusDayWheel);
                        }

                    });
                    enableDateWheel(false, pfuStatusMinsWheel, pfuStatusHoursWheel, pfuStatusDayWheel);
                } else if ("".equals(statusPO.getId())) {
                    pendingStatusHoursWheel = (WheelView) statusView.findViewById(R.id.statusHour);
                    pendingStatusMinsWheel = (WheelView) statusView.findViewById(R.id.statusMins);
                    pendingStatusDayWheel = (WheelView) statusView.findViewById(R.id.statusDay);

                    pendingStatusHoursWheel.setViewAdapter(hours);
                    pendingStatusMinsWheel.setViewAdapter(mins);

                    // A stored appointment whose time part is 14:30 puts the hour wheel on 14 and
                    // the minute wheel on 30.
                    Date appDate = DateUtil.convert(apptPO.getDateAppointment(), "dd MMM yy HH:mm");
                    Calendar apptCal = Calendar.getInstance();
                    Calendar today = Calendar.getInstance();
                    apptCal.setTime(appDate);

                    // The day wheel is anchored at today; saveStatus adds the selected index as
                    // days from now, so index n stands for today plus n days.
                    DayArrayAdapter days = new DayArrayAdapter(activity, today);
                    pendingStatusDayWheel.setViewAdapter(days);

                    pendingStatusHoursWheel.setCurrentItem(apptCal.get(Calendar.HOUR_OF_DAY));
                    pendingStatusMinsWheel.setCurrentItem(apptCal.get(Calendar.MINUTE));

                    int diff = DateUtil.differenceInDays(today, apptCal);
                    pendingStatusDayWheel.setCurrentItem(diff);
                    // Pickers open initially only when the appointment is still pending.
                    if ("".equals(apptPO.getStatus())) {
                        pickersContainer.setVisibility(View.VISIBLE);
                    }
                } else if ("R".equals(statusPO.getId())) {
                    reminderStatusHoursWheel = (WheelView) statusView.findViewById(R.id.statusHour);
                    reminderStatusMinsWheel = (WheelView) statusView.findViewById(R.id.statusMins);
                    reminderStatusDayWheel = (WheelView) statusView.findViewById(R.id.statusDay);

                    reminderStatusHoursWheel.setViewAdapter(hours);
                    reminderStatusMinsWheel.setViewAdapter(mins);

                    Calendar reminderCal = Calendar.getInstance();
                    Calendar today = Calendar.getInstance();
                    // With no stored reminder, the wheels fall back to the current time and the
                    // offset from today to now.
                    if (!StringUtil.isNullOrEmpty(apptPO.getDateReminder())) {
                        reminderCal.setTime(DateUtil.convert(apptPO.getDateReminder(), "dd MMM yy HH:mm"));
                    }
                    DayArrayAdapter days = new DayArrayAdapter(activity, today);
                    reminderStatusDayWheel.setViewAdapter(days);

                    reminderStatusHoursWheel.setCurrentItem(reminderCal.get(Calendar.HOUR_OF_DAY));
                    reminderStatusMinsWheel.setCurrentItem(reminderCal.get(Calendar.MINUTE));

                    int diff = DateUtil.differenceInDays(today, reminderCal);
                    reminderStatusDayWheel.setCurrentItem(diff);
                    if ("R".equals(apptPO.getStatus())) {
                        pickersContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
            statusView.setOnTouchListener(new OnTouchEffectInterface() {
                @Override
                public void doAction(View v) {
                    // Only one row is marked at a time: the previous row's marker, pickers and
                    // follow-up row are hidden first.
                    if (previousSelectedStatusView != null) {
                        previousSelectedStatusView.findViewById(R.id.textView_selected).setVisibility(View.INVISIBLE);
                        previousSelectedStatusView.findViewById(R.id.linearlayout_pickers).setVisibility(View.GONE);
                        previousSelectedStatusView.findViewById(R.id.linearlayout_followUpRow).setVisibility(View.GONE);
                    }

                    ((TextView) statusView.findViewById(R.id.textView_selected)).setVisibility(View.VISIBLE);
                    previousSelectedStatusView = statusView;

                    // Pickers open for any time-bearing row on tap, even if they were hidden when
                    // the list was built.
                    if ("F".equals(statusPO.getId()) || "".equals(statusPO.getId()) || "R".equals(statusPO.getId())) {
                        ((LinearLayout) statusView.findViewById(R.id.linearlayout_pickers)).setVisibility(View.VISIBLE);
                    }

                    if ("F".equals(statusPO.getId())) {
                        statusView.findViewById(R.id.linearlayout_followUpRow).setVisibility(View.VISIBLE);
                    }
                    // The status changes on apptPO at tap time, before any save, and saveStatus
                    // branches on this value.
                    apptPO.setStatus(statusPO.getId());
                }
            });
            listStatusContainer.addView(statusView);
        }
    }

    /**
     * Parameters come in the order minutes, hours, days; both callers pass the wheels in that
     * order.
     */
    private void enableDateWheel(boolean isEnabled, WheelView mins, WheelView hours, WheelView days) {
        mins.setEnabled(isEnabled);
        hours.setEnabled(isEnabled);
        days.setEnabled(isEnabled);
    }

    private void saveStatus() {
        String remark = statusRemarkEditText.getText().toString();
        // Stays empty unless the status is "F" and the follow-up box is checked, so an empty
        // followupApptDate is sent in every other case.
        String apptDate = "";
        if ("F".equalsIgnoreCase(apptPO.getStatus())) {
            if (pfuCheckBox.isChecked()) {
                Calendar cal = Calendar.getInstance();
                // Day index 1 with hour 9 and minute 5 gives tomorrow at 09:05; seconds keep their
                // current value but the "dd MMM yy HH:mm" pattern drops them.
                cal.add(Calendar.DATE, pfuStatusDayWheel.getCurrentItem());
                cal.set(Calendar.HOUR_OF_DAY, pfuStatusHoursWheel.getCurrentItem());
                cal.set(Calendar.MINUTE, pfuStatusMinsWheel.getCurrentItem());
                apptDate = DateUtil.convert(cal.getTime(), "dd MMM yy HH:mm");
            }
        }

        // A pending status writes its date onto the appointment itself rather than into a separate
        // parameter, so it travels inside the serialized "appt".
        if ("".equalsIgnoreCase(apptPO.getStatus())) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, pendingStatusDayWheel.getCurrentItem());
            cal.set(Calendar.HOUR_OF_DAY, pendingStatusHoursWheel.getCurrentItem());
            cal.set(Calendar.MINUTE, pendingStatusMinsWheel.getCurrentItem());
            apptPO.setDateAppointment(DateUtil.convert(cal.getTime(), "dd MMM yy HH:mm"));
        }

        // The reminder date is likewise stored on the appointment and sent only through the
        // serialized "appt".
        if ("R".equalsIgnoreCase(apptPO.getStatus())) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, reminderStatusDayWheel.getCurrentItem());
            cal.set(Calendar.HOUR_OF_DAY, reminderStatusHoursWheel.getCurrentItem());
            cal.set(Calendar.MINUTE, reminderStatusMinsWheel.getCurrentItem());
            apptPO.setDateReminder(DateUtil.convert(cal.getTime(), "dd MMM yy HH:mm"));
        }

        // Passed to the task together with the URL and parameters.
        String tabContext = "pendingAppts";
        final String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
        try {
            // Building the parameters can throw while serializing the appointment; in that case no
            // request is made and the panel stays open.
            new SimpleRequestResponseTask(activity, url, populateSaveStatusParameterMap(remark, apptDate), tabContext, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject jsonResp) throws Exception {
                    // Runs only when a response arrives: the panel closes and the fragment reloads
                    // its data.
                    closeStatusPopUp();
                    fragment.refresh(true);
                }
            }).execute();
        } catch (Exception e) {
            // A failure to build or start the request is only logged; nothing is shown to the
            // user.
            Log.e("Error updating appointment status", e.getMessage());
        }
    }

    /**
     * The keyboard is hidden first, since the remark field may still have focus when the panel
     * disappears.
     */
    private void closeStatusPopUp() {
        UIUtil.hideKeyboard(activity);
        containerView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
        RelativeLayout statusContent = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent);
        statusContent.setVisibility(View.GONE);
    }

    /**
     * "appt" carries the full appointment JSON, including the status and any pending or reminder
     * date set above; only the follow-up date and remark text are sent on their own.
     */
    private Map<String, String> populateSaveStatusParameterMap(String remark, String apptDate) throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "updateClientAppointment");
        parameters.put("newProjectId", this.projectPO.getEncryptedId());
        parameters.put("username", UserDao.getUserEmail(activity));
        parameters.put("appt", activity.getJacksonObjMapper().writeValueAsString(apptPO));
        parameters.put("remarks", remark);
        parameters.put("followupApptDate", apptDate);
        return parameters;
    }
}
