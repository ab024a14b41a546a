package sg.eldaza.mobile.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
    private Calendar calendarForSave;
    private String assignmentDateAndTimeToShow;
    private String assignmentAddress;
    private String assignmentContactNumber;
    private String assignmentFloor;
    private String assignmentUnit;
    private String assignmentRemark;
    private ListingPO listingPoSource;
    private EditText editTextAssignmentAddress;
    private EditText editTextContactNumber;
    private EditText editTextAssignmentFloor;
    private EditText editTextAssignmentUnit;
    private EditText editTextRemarks;
    private TextView editTextDate;
    private TextView editTextTime;
    private TextView textViewCredit1, textViewTitle, textViewCredit2, textViewUnitLabel;
    private RelativeLayout relativeProgressBarLayout;
    private RelativeLayout layout_Unit;
    private String credit;
    private String floor;
    private String unit;
    private String streetName;
    private TextView textViewQualityInfoForMoreLead;
    private TextWatcher textWatcherAssignmentAddress;
    private TextWatcher textWatcherAssignmentFloor;
    private TextWatcher textWatcherAssignmentUnit;
    private TextWatcher textWatcherRemarks;
    private TextWatcher textWatcherContactNumber;
    private List<String> possibleV360TimeSlot;
    private String selectedSlot;
    private CheckBox chkV360;
    private TextView termsCondition;
    private LinearLayout bgV360;
    private ScrollView mainLayout;
    private ImageView btnClose;
    private TextView termsTitle;
    private String listingPropertyId;


    final SimpleDateFormat slotDateFormat;

    /**
     * Inflates the booking page and binds its views. It attaches a PageDataViewHandler under the
     * viewPager_pages tag key for code that reads that tag.
     */
    private View initialAssignmentBooked() {
        ViewGroup layout =  (ViewGroup) View.inflate(this, R.layout.book_assignment_2, null);
        editTextAssignmentAddress = (EditText) layout.findViewById(R.id.editTextAssignmentAddress);
        editTextAssignmentUnit = (EditText) layout.findViewById(R.id.editTextAssignmentUnit);
        editTextAssignmentFloor = (EditText) layout.findViewById(R.id.editTextAssignmentFloor);
        editTextContactNumber = (EditText) layout.findViewById(R.id.editTextContactNumber);
        editTextRemarks = (EditText) layout.findViewById(R.id.editText_Remark);
        editTextDate = (TextView) layout.findViewById(R.id.editTextDate);
        editTextTime = (TextView) layout.findViewById(R.id.editTextTimePicker);
        textViewUnitLabel = (TextView) layout.findViewById(R.id.textViewUnitLabel);
        layout_Unit = (RelativeLayout) layout.findViewById(R.id.layout_Unit);
        textViewCredit1 = (TextView) layout.findViewById(R.id.textViewSal1);
        textViewCredit2  = (TextView) layout.findViewById(R.id.textViewKhu2);
        termsCondition = (TextView) layout.findViewById(R.id.termsCondition);
        termsTitle = (TextView) layout.findViewById(R.id.termsTitle);
        bgV360  = (LinearLayout) layout.findViewById(R.id.bgV360);
        chkV360  = (CheckBox) layout.findViewById(R.id.chkV360);
        btnClose  = (ImageView) layout.findViewById(R.id.btnClose);
        mainLayout  = (ScrollView) layout.findViewById(R.id.mainLayout);
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
        // No locale is given, so the AM/PM marker follows the device locale, unlike the date
        // format above.
        final SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aaa");

        // The saved calendar starts one day and thirty minutes ahead of now. The date and time
        // dialogs open from it, and the date picker compares it with tomorrow. Each call of this
        // method shifts the same field again.
        calendarForSave.add(Calendar.DATE, 1);
        calendarForSave.add(Calendar.MINUTE, 30);

        layout.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public String validateData() {
                boolean landed = isLandedByPropertyType();

                // Floor and unit are required only for non-landed types. The checks run in this
                // order and the first failure's message is returned, with null meaning the page is
                // complete. Remarks are never checked.
                if (!landed && StringUtil.isNullOrEmpty(assignmentFloor)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyFloor);
                } else if (!landed && StringUtil.isNullOrEmpty(assignmentUnit)) {
                    System.out.println(getString(R.string.srxCirclesPostEditListing_emptyUnit));
                    return getString(R.string.srxCirclesPostEditListing_emptyUnit);
                } else if (StringUtil.isNullOrEmpty(assignmentAddress)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyAssignmentAddress);
                } else if (StringUtil.isNullOrEmpty(assignmentContactNumber)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyAssignmentContactNo);
                } else {
                    return null;
                }
            }

            @Override
            public void refreshPage() {
                validateAllPreviousePages();
                textViewTitle.setText(getString(R.string.vTourTitle));
                relativeProgressBarLayout.setVisibility(View.GONE);
                textViewQualityInfoForMoreLead.setVisibility(View.GONE);
                calculateCreditTotal();
                if(!StringUtil.isNullOrEmpty(credit)){
                    // Credit is shown as two digit boxes: "25" gives 2 and 5, a single digit "7"
                    // gives 0 and 7, and no credit gives 0 and 0.
                    if(credit.length() > 1){
                        textViewCredit1.setText(credit.substring(0, 1));
                        textViewCredit2.setText(credit.substring(credit.length()-1));
                    }else {
                        textViewCredit1.setText("0");
                        textViewCredit2.setText(credit);
                    }
                }else {
                    textViewCredit1.setText("0");
                    textViewCredit2.setText("0");
                }


                // An existing listing supplies the address and seller contact; otherwise only the
                // street name is prefilled.
                if(listingPoSource != null) {
                    editTextAssignmentAddress.setText(listingPoSource.getAddress());
                    editTextContactNumber.setText(listingPoSource.getSellerContact());
                    // The fields are read back by hand because on the first refresh the text
                    // watchers below are not attached yet, so setText alone would not update them.
                    assignmentAddress = editTextAssignmentAddress.getText().toString();
                    assignmentContactNumber = editTextContactNumber.getText().toString();
                }else {
                    editTextAssignmentAddress.setText(streetName);
                }

                // Landed types hide floor and unit entirely; other types prefill them from the
                // unit and floor fields.
                if(isLandedByPropertyType()){
                    editTextAssignmentUnit.setVisibility(View.GONE);
                    editTextAssignmentFloor.setVisibility(View.GONE);
                    textViewUnitLabel.setVisibility(View.GONE);
                    layout_Unit.setVisibility(View.GONE);

                }else {
                    editTextAssignmentUnit.setVisibility(View.VISIBLE);
                    editTextAssignmentFloor.setVisibility(View.VISIBLE);
                    textViewUnitLabel.setVisibility(View.VISIBLE);
                    layout_Unit.setVisibility(View.VISIBLE);
                    editTextAssignmentUnit.setText(unit);
                    editTextAssignmentFloor.setText(floor);
                }
                // Floor and unit are copied for the same reason, so validateData sees what the
                // boxes show. This also happens when the boxes are hidden for landed types, where
                // validation ignores them.
                assignmentUnit = editTextAssignmentUnit.getText().toString();
                assignmentFloor = editTextAssignmentFloor.getText().toString();
                final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker picker, int year,
                                          int month, int day) {
                        // This calendar is built from the current clock. After a date is picked,
                        // the time box shows the present time of day, while calendarForSave keeps
                        // its own hour and minute.
                        final Calendar calendarForDateTime = Calendar.getInstance();
                        calendarForDateTime.set(Calendar.YEAR, year);
                        calendarForDateTime.set(Calendar.MONTH, month);
                        calendarForDateTime.set(Calendar.DAY_OF_MONTH, day);

                        calendarForSave.set(Calendar.YEAR, year);
                        calendarForSave.set(Calendar.MONTH, month);
                        calendarForSave.set(Calendar.DAY_OF_MONTH, day);

                        String am_pm = "";
                        if (calendarForDateTime.get(Calendar.AM_PM) == Calendar.AM)
                            am_pm = "AM";
                        else if (calendarForDateTime.get(Calendar.AM_PM) == Calendar.PM)
                            am_pm = "PM";

                        // Calendar.HOUR is 0 in the twelve o'clock hour and is shown as 12, so
                        // 00:40 reads 12:40 AM.
                        String strHrsToShow = (calendarForDateTime.get(Calendar.HOUR) == 0) ? "12" : calendarForDateTime.get(Calendar.HOUR) + "";
                        editTextTime.setText(strHrsToShow + ":" + calendarForDateTime.get(Calendar.MINUTE) + " " + am_pm);


                        assignmentDateAndTimeToShow = editTextDate.getText()
                                .toString() + editTextTime.getText().toString();

                        editTextDate.setText(sdf.format(calendarForDateTime.getTime()));
                        assignmentDateAndTimeToShow = editTextDate.getText()
                                .toString() + editTextTime.getText().toString();
                    }

                };

                editTextDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar maxDate;

                        // When server slots are present, the date box opens a list picker instead
                        // of a calendar. Keys and values share one array, so the value returned is
                        // the slot text itself.
                        if(possibleV360TimeSlot != null && possibleV360TimeSlot.size() > 0) {

                            String[] keysArr = new String[possibleV360TimeSlot.size()];
                            keysArr = possibleV360TimeSlot.toArray(keysArr);
                            String[] valuesArr = keysArr;
                            goToSinglePickerActivity(keysArr, valuesArr, "Agent Connect ", 13);
                        }else {
                            // This is the earliest allowed moment, now plus one day. If the saved
                            // date is later, the picker opens on it; otherwise it opens on
                            // tomorrow.
                            maxDate = Calendar.getInstance();
                            maxDate.add(Calendar.DATE, 1);
                            if (calendarForSave.getTime().after(maxDate.getTime())) {
                                DatePickerDialog dp = new DatePickerDialog(SrxCirclesPostEditListingActivity.this, date, calendarForSave.get(Calendar.YEAR), calendarForSave.get(Calendar.MONTH),
                                        calendarForSave.get(Calendar.DAY_OF_MONTH));

                                // One second is taken off so the date the picker opens on does not
                                // fall below the minimum. Dates before tomorrow stay disabled.
                                dp.getDatePicker().setMinDate(maxDate.getTimeInMillis() - 1000);
                                dp.show();
                            } else {
                                DatePickerDialog dp = new DatePickerDialog(SrxCirclesPostEditListingActivity.this, date, maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH),
                                        maxDate.get(Calendar.DAY_OF_MONTH));

                                dp.getDatePicker().setMinDate(maxDate.getTimeInMillis() - 1000);
                                dp.show();
                            }
                        }
                    }
                });

                // The terms link only shows the V360 overlay; btnClose below hides it again.
                termsCondition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("V360 Terms & Conditions");
                        termsTitle.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                        bgV360.setVisibility(View.VISIBLE);
                    }
                });
                // A slot chosen from the server list overrides the default. If it cannot be
                // parsed, the boxes keep their previous text.
                if(!StringUtil.isNullOrEmpty(selectedSlot)) {
                    try {
                        Date slotDate = slotDateFormat.parse(selectedSlot);

                        editTextDate.setText(sdf.format(slotDate));
                        editTextTime.setText(timeformat.format(slotDate));
                        System.out.println(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else {
                    // When no slot is chosen, the default shown is now plus one day and ten
                    // minutes, the same lower bound the time picker enforces.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 1);
                    cal.add(Calendar.MINUTE, 10);
                    editTextDate.setText(sdf.format(cal.getTime()));
                    String am_pm = "";
                    if (cal.get(Calendar.AM_PM) == Calendar.AM)
                        am_pm = "AM";
                    else if (cal.get(Calendar.AM_PM) == Calendar.PM)
                        am_pm = "PM";

                    String strHrsToShow = (cal.get(Calendar.HOUR) == 0) ? "12" : cal.get(Calendar.HOUR) + "";
                    editTextTime.setText(strHrsToShow + ":" + cal.get(Calendar.MINUTE) + " " + am_pm);
                    assignmentDateAndTimeToShow = editTextDate.getText()
                            .toString() + editTextTime.getText().toString();
                }
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bgV360.setVisibility(View.GONE);
                    }
                });
                editTextTime
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(possibleV360TimeSlot != null && possibleV360TimeSlot.size() > 0){
                                    String[] keysArr = new String[possibleV360TimeSlot.size()];
                                    keysArr = possibleV360TimeSlot.toArray(keysArr);
                                    String[] valuesArr = keysArr;
                                    goToSinglePickerActivity(keysArr, valuesArr, "Agent Connect ", 13);
                                } else{
                                    // The clock opens on the saved time; false selects the 12-hour
                                    // layout.
                                    final int hour = calendarForSave.get(Calendar.HOUR_OF_DAY);
                                    final int minute = calendarForSave
                                            .get(Calendar.MINUTE);

                                    TimePickerDialog tpd = new TimePickerDialog(SrxCirclesPostEditListingActivity.this,
                                            new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker timePicker,
                                                                      int selectedHour, int selectedMinute) {

                                                    // A picked time is accepted only if it is strictly
                                                    // later than now plus one day and ten minutes,
                                                    // measured on the saved date. At 14:00 with tomorrow
                                                    // saved, 14:05 is refused and 14:15 is kept.
                                                    Calendar maxTime = Calendar.getInstance();
                                                    maxTime.add(Calendar.DATE, 1);
                                                    maxTime.add(Calendar.MINUTE, 10);
                                                    Calendar selectedTime = Calendar.getInstance();
                                                    selectedTime.setTime(calendarForSave.getTime());
                                                    selectedTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                                                    selectedTime.set(Calendar.MINUTE, selectedMinute);
                                                    if (selectedTime.after(maxTime)) {
                                                        selectedTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                                                        selectedTime.set(Calendar.MINUTE, selectedMinute);
                                                        String am_pm = "";
                                                        if (selectedTime.get(Calendar.AM_PM) == Calendar.AM)
                                                            am_pm = "AM";
                                                        else if (selectedTime.get(Calendar.AM_PM) == Calendar.PM)
                                                            am_pm = "PM";

                                                        String strHrsToShow = (selectedTime.get(Calendar.HOUR) == 0) ? "12" : selectedTime.get(Calendar.HOUR) + "";
                                                        editTextTime.setText(strHrsToShow + ":" + selectedTime.get(Calendar.MINUTE) + " " + am_pm);

                                                        assignmentDateAndTimeToShow = editTextDate.getText()
                                                                .toString() + editTextTime.getText().toString();

                                                        // Only an accepted time is written back, so a
                                                        // refused pick leaves calendarForSave unchanged.
                                                        calendarForSave.setTime(selectedTime.getTime());
                                                    } else {
                                                        // Too early: keep the previously saved time
                                                        selectedTime.set(Calendar.HOUR_OF_DAY, calendarForSave.getTime().getHours());
                                                        selectedTime.set(Calendar.MINUTE, calendarForSave.getTime().getMinutes());
                                                        String am_pm = "";
                                                        if (selectedTime.get(Calendar.AM_PM) == Calendar.AM)
                                                            am_pm = "AM";
                                                        else if (selectedTime.get(Calendar.AM_PM) == Calendar.PM)
                                                            am_pm = "PM";

                                                        String strHrsToShow = (selectedTime.get(Calendar.HOUR) == 0) ? "12" : selectedTime.get(Calendar.HOUR) + "";
                                                        editTextTime.setText(strHrsToShow + ":" + selectedTime.get(Calendar.MINUTE) + " " + am_pm);
                                                        assignmentDateAndTimeToShow = editTextDate.getText()
                                                                .toString() + editTextTime.getText().toString();
                                                    }

                                                }
                                            }, hour, minute, false);
                                    tpd.setTitle("Select Time");
                                    tpd.show();
                                }
                            }
                        });

                // Each watcher is created once and kept in a field. It copies its box into the
                // field that validateData reads.
                if (textWatcherAssignmentAddress == null) {
                    textWatcherAssignmentAddress = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            assignmentAddress = editTextAssignmentAddress.getText()
                                    .toString();
                        }
                    };
                }
                editTextAssignmentAddress.addTextChangedListener(textWatcherAssignmentAddress);

                if (textWatcherAssignmentFloor == null) {
                    textWatcherAssignmentFloor = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            assignmentFloor = editTextAssignmentFloor.getText()
                                    .toString();
                        }
                    };
                }
                editTextAssignmentFloor.addTextChangedListener(textWatcherAssignmentFloor);

                if (textWatcherAssignmentUnit == null) {
                    textWatcherAssignmentUnit = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            assignmentUnit = editTextAssignmentUnit.getText()
                                    .toString();
                        }
                    };
                }
                editTextAssignmentUnit.addTextChangedListener(textWatcherAssignmentUnit);

                if (textWatcherRemarks == null) {
                    textWatcherRemarks = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            assignmentRemark = editTextRemarks.getText()
                                    .toString();
                        }
                    };
                }
                editTextRemarks.addTextChangedListener(textWatcherRemarks);

                if (textWatcherContactNumber == null) {
                    textWatcherContactNumber = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            assignmentContactNumber = editTextContactNumber.getText().toString();
                        }
                    };
                }
                editTextContactNumber.addTextChangedListener(textWatcherContactNumber);

                refreshRestViewsExceptViewPager();
            }

            @Override
            public void afterPageLoaded() {
                // Both requests are issued before the page is drawn. Until the slot response
                // arrives, possibleV360TimeSlot stays null and the date and time boxes fall back
                // to the dialogs.
                getListingVirtualTourDetails();
                getVirtualTourBookingSlot();
                refreshPage();
            }

            public void refreshTimeSlot(String selectedDate){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
                try {
                    sdf.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }


            // Opens SinglePickerActivity. The choice comes back through onActivityResult under the
            // given request code.
            private void goToSinglePickerActivity(String[] keysArr, String[] valuesArr, String title, int requestCode) {
                Intent intent = new Intent(SrxCirclesPostEditListingActivity.this, SinglePickerActivity.class);
                intent.putExtra("pickerKey", keysArr);
                intent.putExtra("pickerValue", valuesArr);
                intent.putExtra("title", title);
                intent.putExtra("selectedKey", "");
                startActivityForResult(intent, requestCode);
            }

            // Loads the bookable virtual tour slots for this listing into possibleV360TimeSlot.
            private void getVirtualTourBookingSlot() {
                Map<String, String> parameters = new HashMap<>();

                parameters.put("action", "getVirtualTourBookingSlots");
                // The listing's own id is sent when it is non-empty; otherwise listingPropertyId
                // is sent.
                if(listingPoSource != null) {
                    if(!StringUtil.isNullOrEmpty(listingPoSource.getId())){
                        parameters.put("listingId", listingPoSource.getId());
                    }else {
                        parameters.put("listingId", listingPropertyId);
                    }
                }else{
                    parameters.put("listingId", listingPropertyId);

                }

                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke",
                        parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jobj) throws Exception {

                        // The list is replaced before parsing. A response without "slots" makes
                        // getString throw and leaves the list empty rather than stale, so the
                        // pickers fall back to the dialogs.
                        possibleV360TimeSlot = new ArrayList<String>();
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<String> slotList = gson.fromJson(jobj.getString("slots"), type);
                        possibleV360TimeSlot.addAll(slotList);
                    }
                }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
            }

            @Override
            public boolean showNextPageArrow() {
                return true;
            }

        });
        return layout;
    }

    /**
     * Contract for a page stored as a view tag. validateData returns null when the input is
     * complete, otherwise the message to show.
     */
    private interface PageDataViewHandler {

        public String validateData();

        public void refreshPage();

        public void afterPageLoaded();

        boolean showNextPageArrow();
    }
}
