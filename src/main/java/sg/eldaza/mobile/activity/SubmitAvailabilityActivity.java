/*
 * Lets the user pick an appointment date on a month calendar and a start time, add optional
 * remarks, and submit them to the server as a client appointment for one shortlist entry, or
 * cancel that appointment. On creation it reads the shortlist, client, existing appointment,
 * status and remarks from the launching intent. It then requests the client's stored availability,
 * which preselects a date range and, when the existing appointment string is 20 characters long,
 * prefills the date and time fields. A calendar tap rewrites appointmentDatetime as a
 * day-month-year string, and submitting appends the chosen start time to it after a confirmation
 * prompt. A successful submit closes the screen, while a successful cancel clears the fields and
 * the calendar selection in place.
 */
package sg.eldaza.mobile.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.DatePickerController;
import sg.eldaza.mobile.adapter.DayPickerView;
import sg.eldaza.mobile.adapter.SimpleMonthAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ConfirmationPrompt;
import sg.eldaza.mobile.domain.AvailabilityPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SubmitAvailabilityActivity extends BasePropertyActivity implements DatePickerController {

    /**
     * appointmentDatetime starts as the intent value and is then reduced to a date-only string by
     * a calendar tap or by the load callback; apptDateTime is the date-plus-time value actually
     * sent.
     */
    private String shortlistId, clientUserId, appointmentDatetime,apptDateTime, appointmentStatus, remarks;
    private TextView fromDate, fromTime, btnSetAppointment;
    /**
     * Calendar whose adapter holds the SelectedDays that the load and remove callbacks both read
     * and overwrite.
     */
    private DayPickerView dayPickerView;
    private LinearLayout addSchedRemarks, remarkContainerSchedule;
    private EditText remarkSchedule;

    public String getShortlistId() { return shortlistId; }

    public void setShortlistId(String shortlistId) { this.shortlistId = shortlistId; }

    public String getClientUserId() { return clientUserId; }

    public void setClientUserId(String clientUserId) { this.clientUserId = clientUserId; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_availability);
        // Any of these extras may be absent; the remarks extra reaches the remark field only when
        // the availability load returns a non-null availability.
        shortlistId = getIntent().getStringExtra("shortlistId");
        clientUserId = getIntent().getStringExtra("clientUserId");
        appointmentDatetime = getIntent().getStringExtra("appointmentDatetime");
        appointmentStatus = getIntent().getStringExtra("appointmentStatus");
        remarks = getIntent().getStringExtra("remarks");
        dayPickerView = (DayPickerView) findViewById(R.id.pickerView);
        // Registering this activity as controller routes the calendar's getMaxYear,
        // onDayOfMonthSelected and onDateRangeSelected calls here.
        dayPickerView.setController(this);

        // Load existing Appointment setting.
        loadAppointmentsAndAvailbility(clientUserId);
        // The load request is already started above; its callback uses remarkSchedule and the text
        // views looked up here.
        addSchedRemarks = (LinearLayout)findViewById(R.id.addSchedRemarks);
        remarkContainerSchedule = (LinearLayout)findViewById(R.id.remarkContainerSchedule);
        remarkSchedule = (EditText)findViewById(R.id.remarkSchedule);
        fromTime = (TextView)findViewById(R.id.fromTime);
        fromDate = (TextView)findViewById(R.id.fromDate);
        btnSetAppointment = (TextView) findViewById(R.id.btnSetAppointment);

        // The remark container is only ever revealed here; nothing in this class hides it again.
        addSchedRemarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Add Schedule Remarks");
                remarkContainerSchedule.setVisibility(View.VISIBLE);
            }
        });


    }


    /**
     * Takes a View so it can serve as a layout click handler. Opens a 24-hour time dialog that
     * defaults to 00:00, or to the time already shown in fromTime when that text is non-empty.
     */
    public void popupFromTimePicker(View view) {
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerOnTimeSetListener(true), 0, 0, true);
        String curSelLabel = ((TextView) findViewById(R.id.fromTime)).getText().toString();
        if (!StringUtil.isNullOrEmpty(curSelLabel)) {
            // Parsed with "h:mm a", the same pattern the time listener writes, so a previously
            // chosen time round-trips into the dialog.
            Date curSelDate = DateUtil.convert(curSelLabel, "h:mm a");
            int hh = DateUtil.getHour(curSelDate);
            int mm = DateUtil.getMinute(curSelDate);
            dialog.updateTime(hh, mm);
        }
        dialog.show();
    }

    /**
     * Same as the start-time picker, but reads and writes the toTime view through a listener
     * created with false.
     */
    public void popupToTimePicker(View view) {
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerOnTimeSetListener(false), 0, 0, true);
        String curSelLabel = ((TextView) findViewById(R.id.toTime)).getText().toString();
        if (!StringUtil.isNullOrEmpty(curSelLabel)) {
            Date curSelDate = DateUtil.convert(curSelLabel, "h:mm a");
            int hh = DateUtil.getHour(curSelDate);
            int mm = DateUtil.getMinute(curSelDate);
            dialog.updateTime(hh, mm);
        }
        dialog.show();
    }

    @Override
    public int getMaxYear() {
        return DateUtil.getYear(new Date()) + 2; // Only allow to choose date up to 2 years from now.
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        Log.e("Day Selected", day + " / " + month + " / " + year);
        String mnth = convertMonth(String.valueOf(month+1));
        appointmentDatetime = String.valueOf(day) +"-" + mnth +"-" + String.valueOf(year);
        fromDate.setText(appointmentDatetime);
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        SimpleMonthAdapter.CalendarDay first = selectedDays.getFirst();
        Log.e("Date range selected", first.toString() + " --> " + selectedDays.getLast().toString());
        ((TextView) findViewById(R.id.fromDate)).setText(DateUtil.convert(first.getDate(), "dd MMM yyyy"));
        SimpleMonthAdapter.CalendarDay last = selectedDays.getLast();
        ((TextView) findViewById(R.id.toDate)).setText(DateUtil.convert(last.getDate(), "dd MMM yyyy"));
    }

    /**
     * Shows an error alert and stops if no date has been chosen (appointmentDatetime empty) or no
     * start time is shown; otherwise it asks for confirmation before sending.
     */
    public void submitAvailabilityAction(View view) {

        String avaFromTime = fromTime.getText().toString();

        if (StringUtil.isNullOrEmpty(appointmentDatetime)) {
            UIUtil.getAlertDialog(this, "Error", "Please select your available dates.").show();
            return;
        } else if (StringUtil.isNullOrEmpty(avaFromTime)) {
            UIUtil.getAlertDialog(this, "Error", "Please select your available start time.").show();
            return;
        }
        // Remarks are captured when the prompt opens, so edits made while it is showing are not
        // sent.
        final String remarks = remarkSchedule.getText().toString();
        // doConfirm reads the appointmentDatetime field at confirm time, not at prompt time.
        ConfirmationPrompt prompt = new ConfirmationPrompt(this, root) {
            @Override
            public void doConfirm() {
                submitAvailablity(remarks,appointmentDatetime,appointmentStatus);
                dismiss();
            }

            @Override
            public void doCancel() {
                dismiss();
            }
        };
        prompt.setContent("You are about to schedule an appointment for your client.\nOnce confirm, they will be notified.\nProceed?");
        prompt.show();
    }

    /**
     * The appointmentDatetime parameter shadows the field. The sent value is date, space and
     * fromTime text, e.g. "5-Mar-Y" + " " + "2:30 PM" gives "5-Mar-Y 2:30 PM". On success it shows
     * a toast and finishes the activity.
     */
    private void submitAvailablity(String remarks, String appointmentDatetime, String appointmentStatus) {

        try {
            apptDateTime = appointmentDatetime + " " + fromTime.getText().toString();
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "scheduleAppointment");
            params.put("shortlistId", shortlistId);
            params.put("clientUserId", clientUserId);
            params.put("remarks", remarks);
            params.put("appointmentDatetime", apptDateTime);

            SimpleRequestResponseTask srrTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerServicing, params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject jsonObj) throws Exception {
                    UIUtil.showToastBottom(SubmitAvailabilityActivity.this, "Appointment Set.");
                    finish();
                }
            });
            srrTask.setCheckResponse(true).setCloseWhenError(false).execute();
        } catch (Exception ex) {
            UIUtil.showToastBottom(this, "Unexpected error encountered. Try again later.");
        }
    }

    private AvailabilityPO generateAvailabilityPO() {
        AvailabilityPO po = new AvailabilityPO();
        String availableDateFrom = ((TextView) findViewById(R.id.fromDate)).getText().toString();
        String avaDateTo = ((TextView) findViewById(R.id.toDate)).getText().toString();
        String avaTimeFrom = ((TextView) findViewById(R.id.fromTime)).getText().toString();
        String avaTimeTo = ((TextView) findViewById(R.id.toTime)).getText().toString();
        po.setAvailableDateFrom(availableDateFrom);
        po.setAvailableDateTo(avaDateTo);
        po.setAvailableTimeFrom(avaTimeFrom);
        po.setAvailableTimeTo(avaTimeTo);
        return po;
    }

    /**
     * One listener class serves both pickers; the flag given at construction decides whether
     * fromTime or toTime receives the formatted value.
     */
    private class TimePickerOnTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        private boolean isStartTime;

        public TimePickerOnTimeSetListener(boolean isStartTime) {
            this.isStartTime = isStartTime;
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hh, int mm) {
            // Today's date with hour and minute replaced is formatted as "h:mm a"; e.g. hh 14, mm
            // 5 gives "2:05 PM".
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hh);
            c.set(Calendar.MINUTE, mm);
            Date selDate = c.getTime();
            String selValue = DateUtil.convert(selDate, "h:mm a");
            if (isStartTime) {
                ((TextView) findViewById(R.id.fromTime)).setText(selValue);
            } else {
                ((TextView) findViewById(R.id.toTime)).setText(selValue);
            }
        }
    }

    /**
     * Fetches the client's stored availability. If it is present, the callback maps it with
     * Jackson into an AvailabilityPO, parses both dates as "dd-MMM-yyyy", marks them as the
     * calendar's default first and last days and refreshes the adapter.
     */
    private void loadAppointmentsAndAvailbility(String clientUserId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadClientAppointmentsAndAvailability");
        params.put("clientUserId", clientUserId);
        SimpleRequestResponseTask srr = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerServicing, params, "clientAvailability", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObj) throws Exception {
                SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays = dayPickerView.getSimpleMonthAdapter().getSelectedDays();
                // Init Availability.
                if (!jsonObj.isNull("clientAvailability")) {
                    AvailabilityPO page = Constants.getJacksonObjMapper().readValue(jsonObj.getJSONObject("clientAvailability").toString(), AvailabilityPO.class);
                    if (page != null) {
                        // Intent remarks are applied only inside this branch, so they stay hidden
                        // when the server returns no availability.
                        String remarksS = remarks;
                        if (!StringUtil.isNullOrEmpty(remarksS)) {
                            remarkSchedule.setText(remarksS);
                        }
                        Date d = DateUtil.convert(page.getAvailableDateFrom(), "dd-MMM-yyyy");
                        SimpleMonthAdapter.CalendarDay calendarDay = new SimpleMonthAdapter.CalendarDay(DateUtil.getYear(d), DateUtil.getMonth(d), DateUtil.getDay(d));
                        selectedDays.setDefaultFirst(calendarDay);
                        Date d1 = DateUtil.convert(page.getAvailableDateTo(), "dd-MMM-yyyy");
                        SimpleMonthAdapter.CalendarDay calendarDay1 = new SimpleMonthAdapter.CalendarDay(DateUtil.getYear(d1), DateUtil.getMonth(d1), DateUtil.getDay(d1));
                        selectedDays.setDefaultLast(calendarDay1);
                        dayPickerView.getSimpleMonthAdapter().notifyDataSetChanged();
                    }
                }

                // A 20-character value is treated as "dd-MMM-yyyy hh:mm a" (11 + 1 + 8
                // characters): characters 0 to 10 are the date, 11 is the space, and 12 onward is
                // the time. Any other length leaves the fields and the full string untouched.
                if (appointmentDatetime.length() == 20) {
                    System.out.println(appointmentDatetime);
                    String dateVal = appointmentDatetime.substring(0,11);
                    System.out.println(dateVal);
                    ((TextView) findViewById(R.id.fromDate)).setText(dateVal);
                    String timeVal = appointmentDatetime.substring(12);
                    System.out.println(timeVal);
                    ((TextView) findViewById(R.id.fromTime)).setText(timeVal);
                    ((TextView) findViewById(R.id.btnSetAppointment)).setText("Change Appointment");
                    Date appDate = DateUtil.convert(appointmentDatetime, "dd-MMM-yy HH:mm a");
                    SimpleMonthAdapter.CalendarDay appDateDay = new SimpleMonthAdapter.CalendarDay(DateUtil.getYear(appDate), DateUtil.getMonth(appDate), DateUtil.getDay(appDate));
                    // Marks the appointment day as the calendar's first selected day, over the
                    // default range set above.
                    selectedDays.setFirst(appDateDay);
                    // Trimmed to the date so that submitting appends the time exactly once.
                    appointmentDatetime = dateVal;
                }


            }
        });
        srr.setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * Asks for confirmation and only then calls doRemoveAvailability.
     */
    public void removeAvailability(View view) {
        ConfirmationPrompt prompt = new ConfirmationPrompt(this, root) {
            @Override
            public void doConfirm() {
                doRemoveAvailability();
                dismiss();
            }

            @Override
            public void doCancel() {
                dismiss();
            }
        };
        prompt.setContent("Are you sure you want to remove the schedule?");
        prompt.show();
    }

    /**
     * Sends cancelAppointment for this shortlist and client. On success it hides the remove
     * control, clears appointmentDatetime so submitting again requires a new date, empties all
     * four date and time views, and resets the calendar's first and last days to null before
     * refreshing.
     */
    private void doRemoveAvailability() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "cancelAppointment");
        params.put("shortlistId", shortlistId);
        params.put("clientUserId", clientUserId);

        SimpleRequestResponseTask srr = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerServicing, params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObj) throws Exception {
                findViewById(R.id.remove).setVisibility(View.GONE);
                UIUtil.showToastBottom(SubmitAvailabilityActivity.this, "Removed Sucessfully.");
                appointmentDatetime = "";
                ((TextView) findViewById(R.id.fromDate)).setText("");
                ((TextView) findViewById(R.id.toDate)).setText("");
                ((TextView) findViewById(R.id.fromTime)).setText("");
                ((TextView) findViewById(R.id.toTime)).setText("");
                SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays = dayPickerView.getSimpleMonthAdapter().getSelectedDays();
                selectedDays.setFirst(null);
                selectedDays.setLast(null);
                dayPickerView.getSimpleMonthAdapter().notifyDataSetChanged();
            }
        });
        srr.setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * Maps "1" to "12" to three-letter English month abbreviations, and any other string is
     * returned unchanged, e.g. "13" stays "13". The input must have no leading zero, as
     * String.valueOf produces.
     */
    private String convertMonth(String d) {
        String month =  d;
        switch (d) {
            case "1" :
                month = "Jan";
            break;
            case "2" :
                month = "Feb";
                break;
            case "3" :
                month = "Mar";
                break;
            case "4" :
                month = "Apr";
                break;
            case "5" :
                month = "May";
                break;
            case "6" :
                month = "Jun";
                break;
            case "7" :
                month = "Jul";
                break;
            case "8" :
                month = "Aug";
                break;
            case "9" :
                month = "Sep";
                break;
            case "10" :
                month = "Oct";
                break;
            case "11" :
                month = "Nov";
                break;
            case "12" :
                month = "Dec";
                break;

        }
        return month;
    }
}
