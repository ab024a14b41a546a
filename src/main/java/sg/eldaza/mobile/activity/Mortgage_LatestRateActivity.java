/*
 * Shows mortgage rate requests fetched from the server in a list that can be narrowed by a status
 * popup, a month-and-year picker and a search box, and exported to a CSV file.
 * retrieveMortgageApplicationByRequestor fills two lists: mortgagePosAll keeps the full result,
 * while mortgagePos is what MortgageLatestRateAdapter reads for every row. Status and month
 * choices refill mortgagePos in place and set a fresh adapter. On its first search, that adapter's
 * Filter snapshots mortgagePos and searches that copy from then on. The CSV export writes whatever
 * mortgagePos holds at that moment, after a storage permission check.
 */
package sg.eldaza.mobile.activity;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.BankPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.MortgageApplicationPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Registered as the OnDateSetListener of the dialog built in createDialogWithoutDateField, so a
 * confirmed date arrives in onDateSet. Other results come back through onActivityResult under
 * request code 15 for the find-rate screen, 33 for the month/year picker, and the storage
 * permission code.
 */
public class Mortgage_LatestRateActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Label whose text takes the form "Requested Rates (n)", where n is the size of mortgagePos
     * after a reload, a status filter or a published search result.
     */
    TextView textViewRequestRateCount;
    ListView listViewLatestRate;
    /**
     * Rows currently on screen. The adapter reads this field directly in getCount and getView, and
     * every filter changes it with clear and addAll, so after any change the adapter has to be
     * notified or set again before the list reflects it.
     */
    List<MortgageApplicationPO> mortgagePos;
    /**
     * Full result of the last server fetch; only handleResponse replaces it. Status filtering and
     * the "-" choice in the month picker rebuild mortgagePos from this copy, so their output does
     * not depend on earlier narrowing.
     */
    List<MortgageApplicationPO> mortgagePosAll;
    EditText editTextSearch;
    /**
     * Current adapter. It is replaced by a new instance after each reload, status filter and month
     * choice; a new instance has no search snapshot yet, so the next search starts from whatever
     * mortgagePos holds at that time.
     */
    MortgageLatestRateAdapter adapter;
    /**
     * Shown in place of the list when the fetched result is empty.
     */
    ImageView imageViewMortgageEducationScreen;
    /**
     * Title-bar action for the CSV export; visible only while the fetched result has at least one
     * row.
     */
    TextView textViewGenerateCSV;
    private TextView textViewFilterBy;
    /**
     * Status code of the last option chosen in the filter popup: 0 for All and 1 to 7 for the
     * bankerStatus values that getView labels Open through Aborted. Each option sets it and then
     * passes it to filterByStatus as text, so Pending Docs sends "2".
     */
    private int currentFiltering = 1;//Default open
    private ImageView imageViewArrowFilter;
    /**
     * Popup built on the first call to showFilterBox and reused afterwards; later calls only show
     * or dismiss it, so its option views and listeners are created once.
     */
    private PopupWindow filterWindow;

    /**
     * No extras are read; the screen's data comes from the server request started in setViews.
     */
    @Override
    void getParametersFromIntent() {
    }

    @Override
    int getRootLayout() {
        return R.layout.activity_lates_mortgage_rate;
    }

    /**
     * Binds the views, wires the search box, installs an adapter over an empty list and then
     * starts the fetch. The adapter is assigned before the fetch, and setViews runs without
     * interruption, so afterTextChanged always has an adapter to filter with.
     */
    @Override
    void setViews() {
        // The title-bar back arrow behaves like the system back button.
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textViewRequestRateCount = (TextView) findViewById(R.id.textViewRequestedRateNumber);
        listViewLatestRate = (ListView) findViewById(R.id.listViewlatestRate);
        imageViewMortgageEducationScreen = (ImageView) findViewById(R.id.imageViewEducationalScreen);
        textViewGenerateCSV = (TextView) findViewById(R.id.titleBarAction);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        textViewFilterBy = (TextView) findViewById(R.id.textViewFilterOptions);
        imageViewArrowFilter = (ImageView) findViewById(R.id.imageViewArrowFilter);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs after every edit. It looks up the adapter field at that moment, so after a
            // reload or status change the newest adapter and its snapshot are searched. Filtering
            // runs off the UI thread and the list changes later in publishResults.
            @Override
            public void afterTextChanged(Editable editable) {
                String constraint = editTextSearch.getText().toString();
                adapter.getFilter().filter(constraint);
            }
        });

        // Both lists start empty so getCount returns 0 until handleResponse fills them.
        mortgagePos = new ArrayList<>();
        mortgagePosAll = new ArrayList<>();
        adapter = new MortgageLatestRateAdapter(this, mortgagePos);
        listViewLatestRate.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Results arrive later in handleResponse; until then the empty list stays in place.
        retrieveMortgageApplicationByRequestor();

    }

    /**
     * Opens the two-column month/year picker used to narrow the list by request month. Keys come
     * back in onActivityResult as key1 and key2, with the label arrays passed alongside at
     * matching positions. Year key "-" resets the list to every fetched row, while the empty month
     * key with a real year maps to 0 there and leaves no rows.
     */
    private void selectDate() {
        String[] monthKeyArray = new String[13];
        String[] monthValueArray;


        // Each month label is paired with the month key at the same index, so label 0 belongs to
        // the empty key and labels 1 to 12 to keys "1" to "12".
        monthValueArray = getResources().getStringArray(R.array.mortgage_month_value);
        monthKeyArray = new String[]{"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};



        // Year choices start with "-" and then list every year from 2016 through the current year
        // inclusive, so the list gains one entry each new calendar year; keys and labels are the
        // same strings.
        List<String> years = new ArrayList<>();
        years.add("-");
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int startYear = 2016;
        while (startYear <= currentYear) {
            years.add(String.valueOf(startYear));
            startYear++;
        }
        String[] yearKeyArray = years.toArray(new String[years.size()]);
        String[] yearValueArray = years.toArray(new String[years.size()]);

        // Request code 33 routes the picker's answer to the month filter in onActivityResult.
        goToDoublePickerActivity(monthKeyArray, yearKeyArray, monthValueArray, yearValueArray, "Request Date", 33);

    }

    /**
     * Fetches the mortgage applications returned for action retrieveMortgageApplicationByRequestor
     * and, on success, replaces both lists, resets the adapter and switches between the list and
     * the empty-state image. It runs from setViews and again when the find-rate screen returns
     * RESULT_OK.
     */
    private void retrieveMortgageApplicationByRequestor() {

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "retrieveMortgageApplicationByRequestor");
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.MORTGAGE_RATE, params, "result"
                , new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject resultJson) throws Exception {
                // The TypeToken keeps the element type that Java erases from
                // List<MortgageApplicationPO>, so Gson builds MortgageApplicationPO objects rather
                // than generic maps.
                Type type = new TypeToken<List<MortgageApplicationPO>>() {
                }.getType();
                Gson gson = new Gson();
                // The "result" value is read as a string, so getString hands Gson the JSON text of
                // the array.
                List<MortgageApplicationPO> list = gson.fromJson(resultJson.getString("result"), type);
                // Both lists get the same elements but stay separate list objects, so later clears
                // of mortgagePos leave mortgagePosAll intact.
                mortgagePos.clear();
                mortgagePos.addAll(list);
                mortgagePosAll.clear();
                mortgagePosAll.addAll(list);
                textViewRequestRateCount.setText("Requested Rates (" + mortgagePos.size() + ")");
                // A new adapter drops the old search snapshot. Neither the search text nor the
                // chosen status is applied to the new data here.
                adapter = new MortgageLatestRateAdapter(Mortgage_LatestRateActivity.this, mortgagePos);
                listViewLatestRate.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // With zero rows the education image replaces the list and the CSV action is
                // hidden; with one or more rows the reverse.
                int size = mortgagePos.size();
                if (size > 0) {
                    imageViewMortgageEducationScreen.setVisibility(View.GONE);
                    listViewLatestRate.setVisibility(View.VISIBLE);
                    textViewGenerateCSV.setVisibility(View.VISIBLE);

                } else {
                    imageViewMortgageEducationScreen.setVisibility(View.VISIBLE);
                    listViewLatestRate.setVisibility(View.GONE);
                    textViewGenerateCSV.setVisibility(View.GONE);
                }

            }
        });
        task.setCheckResponse(true)
                .setCloseWhenError(true)
                .execute();
    }

    /**
     * Starts DoublePickerActivity with two parallel key/label column pairs and a title; the chosen
     * keys come back as key1 and key2 under the given request code. isMeasurement is always sent
     * as false from here.
     */
    private void goToDoublePickerActivity(String[] key1, String[] key2, String[] value1, String[] value2, String title, int requestCode) {
        Intent intent = new Intent(this, DoublePickerActivity.class);

        intent.putExtra("picker1Key", key1);
        intent.putExtra("picker2Key", key2);
        intent.putExtra("picker1Value", value1);
        intent.putExtra("picker2Value", value2);
        intent.putExtra("title", title);
        intent.putExtra("isMeasurement", false);
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds and shows a DatePickerDialog opened on today's date with the day column hidden and
     * month and year visible, then returns it. Because this activity is the listener, the chosen
     * date goes to onDateSet. Up to API 21 the columns are found by framework view IDs, above that
     * through the dialog's private fields.
     */
    private DatePickerDialog createDialogWithoutDateField() {
        Calendar c = Calendar.getInstance();
        int mYear_ = c.get(Calendar.YEAR);
        int mMonth_ = c.get(Calendar.MONTH);
        int mDay_ = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(this, this, mYear_, mMonth_, mDay_);
        DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar instance = Calendar.getInstance();
                instance.set(Calendar.YEAR, year);
                instance.set(Calendar.MONTH, monthOfYear);
                instance.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        };
        dpd.getDatePicker().init(mYear_, mMonth_, mDay_, onDateChangedListener);
        // The dialog is shown before the column lookups, so its view hierarchy exists when
        // findViewById searches it.
        dpd.show();
        // getIdentifier returns 0 when the framework has no such ID, and those lookups are
        // skipped, as are IDs whose view is not found in the dialog.
        if (Build.VERSION.SDK_INT <= 21) {
            int daySpinnerId = 0;
            daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = dpd.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }

            daySpinnerId = Resources.getSystem().getIdentifier("month", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = dpd.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.VISIBLE);
                }
            }
            daySpinnerId = Resources.getSystem().getIdentifier("year", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = dpd.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The dialog's declared fields are scanned by name, covering both the Picker and
            // Spinner spellings; setAccessible lets each private field be read, then the day view
            // is hidden and month and year are made visible. getDeclaredFields sees only fields
            // declared on the dialog's own class, not its superclasses.
            Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {

                if (datePickerDialogField.getName().equals("mDayPicker") || datePickerDialogField.getName().equals("mDaySpinner")) {
                    datePickerDialogField.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = datePickerDialogField.get(dpd);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.GONE);
                }

                if (datePickerDialogField.getName().equals("mMonthPicker") || datePickerDialogField.getName().equals("mMonthSpinner")) {
                    datePickerDialogField.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = datePickerDialogField.get(dpd);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.VISIBLE);
                }

                if (datePickerDialogField.getName().equals("mYearPicker") || datePickerDialogField.getName().equals("mYearSpinner")) {
                    datePickerDialogField.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = datePickerDialogField.get(dpd);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.VISIBLE);
                }
            }

        }

        return dpd;
    }


    /**
     * View-taking click handler that opens the find-rate screen with request code 15; a RESULT_OK
     * reply makes onActivityResult fetch the list again.
     */
    public void FindMortgageRate(View view) {
        Intent intent = new Intent(this, Mortgage_Find_Mortgage_Activity.class);
        startActivityForResult(intent, 15);
    }

    /**
     * Called with the date confirmed in the dialog; monthOfYear is 0-based like Calendar.MONTH, so
     * it is set without adjustment, unlike the 1-based month keys of the picker activity.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String myFormat = "MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

    }

    /**
     * Dispatches results by request code: 15 reloads from the server, 33 narrows by month and
     * year, and the storage permission code only shows a retry prompt without checking resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The find-rate screen reported success, so the list is fetched again and any status,
        // month or search narrowing on screen is replaced by the full result.
        if (requestCode == 15 && resultCode == RESULT_OK) {
            retrieveMortgageApplicationByRequestor();

        } else if (requestCode == 33 && resultCode == RESULT_OK) {
            // Month and year arrive as the picker's keys, not its labels, so month is "" or "1" to
            // "12" and year is "-" or a four-digit year.
            String month = data.getStringExtra("key1");
            String year = data.getStringExtra("key2");
            // A "-" in either column resets the view to the full fetched list, bypassing status
            // and search, and returns before any parsing.
            if ("-".equalsIgnoreCase(year) || "-".equalsIgnoreCase(month)) {
                mortgagePos.clear();
                mortgagePos.addAll(mortgagePosAll);
                adapter = new MortgageLatestRateAdapter(Mortgage_LatestRateActivity.this, mortgagePos);
                listViewLatestRate.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                return;
            }
            // An empty key becomes "0" so parseInt succeeds; with 0 in either part the matching
            // loop below is skipped and the list is left empty, as when the empty month is picked
            // with a real year.
            if ("-".equalsIgnoreCase(year) || StringUtil.isNullOrEmpty(year)) {
                year = "0";
            }
            if ("-".equalsIgnoreCase(month) || StringUtil.isNullOrEmpty(month)) {
                month = "0";
            }
            List<MortgageApplicationPO> selectedMortgagePo = new ArrayList<>();
            int yearNumber = Integer.parseInt(year);
            int monthNumber = Integer.parseInt(month);
            if (yearNumber > 0 && monthNumber > 0) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.MONTH, monthNumber);
                cal.set(Calendar.YEAR, yearNumber);
                String myFormat = "MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                // Iterates mortgagePos, the rows on screen now, so a month choice narrows any
                // earlier status, search or month result rather than starting from the full list.
                for (MortgageApplicationPO po : mortgagePos) {
                    String dateTime = po.dateCreate;
                    if (dateTime == null) continue;
                    // dateCreate has to follow dd/MM/yyyy hh:mm a with English AM/PM markers; rows
                    // whose date is null or fails to parse are left out, because only a successful
                    // match adds a row.
                    SimpleDateFormat sdf_ = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
                    Date date = null;
                    try {
                        date = sdf_.parse(dateTime);
                        System.out.println("created date "+date.toString());
                        Calendar sourceCalender = Calendar.getInstance();
                        sourceCalender.setTime(date);
                        int sourceYear = sourceCalender.get(Calendar.YEAR);
                        // Calendar.MONTH is 0-based, so 1 is added to compare with the picker's
                        // 1-based keys: a dateCreate whose MM field is 03 gives MONTH 2, then 3,
                        // which equals month key "3".
                        int sourceMonth = sourceCalender.get(Calendar.MONTH) + 1;
                        if (sourceYear == yearNumber && sourceMonth == monthNumber) {
                            selectedMortgagePo.add(po);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The list is refilled in place and a new adapter is set, so a later search takes its
            // snapshot from this result.
            mortgagePos.clear();
            mortgagePos.addAll(selectedMortgagePo);
            adapter = new MortgageLatestRateAdapter(Mortgage_LatestRateActivity.this, mortgagePos);
            listViewLatestRate.setAdapter(adapter);
            adapter.notifyDataSetChanged();


        } else if (requestCode == PermissionUtil.MY_PERMISSIONS_REQUEST_STORAGE) { //generate CSV
            UIUtil.getAlertDialog(this, "Agent Connect", "Please try to generate again").show();
        }
    }

    /**
     * Export entry point: writes the CSV at once if storage access is granted, otherwise requests
     * it and lets onRequestPermissionsResult finish the export.
     */
    public void generateMortgageAppList(View view) {
        if (PermissionUtil.isPermissionGrantedForStorage(this)) {
            generateMortgageAppListToCSV();
        } else {
            PermissionUtil.requestStoragePermission(this);
        }


    }

    /**
     * Writes the rows in mortgagePos to a CSV file in the app's external files directory, then
     * tries to open it in another app. The rows are exactly what the list shows, so status, month
     * and search choices all shape the export.
     */
    private void generateMortgageAppListToCSV() {
        String userName = UserDao.getUserName(this);
        // The user name is appended when present; with an empty name the file is
        // RequestedRates_.csv. A later export by the same user writes the same file again, since
        // FileWriter truncates an existing file.
        String fileName = "RequestedRates_" + (StringUtil.isNullOrEmpty(userName) ? "" : userName) + ".csv";
        // getExternalFilesDir gives a directory private to this app on external storage, here with
        // an agentconnect subfolder.
        File folder = getApplicationContext().getExternalFilesDir("/agentconnect/");
        File f = new File((folder), fileName);
        // Subtype label and key arrays work as a pair: the index of a row's cdResearchSubtype in
        // the key list picks the label at the same index in the value list.
        String[] subTypeValueArray = getResources().getStringArray(R.array.cdResearchSubTypeValue);
        String[] subTypeKeyArray = getResources().getStringArray(R.array.cdResearchSubTypeKey);
        List<String> subTypeValueList = Arrays.asList(subTypeValueArray);
        List<String> subTypeKeyList = Arrays.asList(subTypeKeyArray);

        CSVWriter writer = null;
        try {
            writer = new CSVWriter(new FileWriter(f));
            List<String[]> data = new ArrayList<>();
            if (mortgagePos != null) {
                // Fourteen header columns; each row array below lists its fields in the same
                // order, so a column added here needs a matching entry there.
                String[] header = {"IPA/LO", "Bank", "Banker Name", "Banker Mobile",
                        "Banker Email", "Client name", "Mobile no.", "Email", "Property Type", "Interested Address",
                        "Purchase Price", "Loan Amount", "Package name", "Request Date & Time."};
                data.add(header);
                for (MortgageApplicationPO row : mortgagePos) {
                    String applicationType = "";
                    String cdResearchSubType = "";
                    String packageName = "";
                    if (!StringUtil.isNullOrEmpty(row.applicationType)) {
                        // Application type "1" is written as IPA and "2" as LO; any other or empty
                        // value leaves the cell empty.
                        if ("1".equalsIgnoreCase(row.applicationType)) {
                            applicationType = "IPA";
                        } else if ("2".equalsIgnoreCase(row.applicationType)) {
                            applicationType = "LO";
                        }
                    }
                    if (!StringUtil.isNullOrEmpty(row.cdResearchSubtype)) {
                        // Subtype "6" with a non-empty model uses the model instead of the lookup,
                        // lowercased and then capitalized word by word, so "EXECUTIVE CONDO" is
                        // written as "Executive Condo".
                        if (!StringUtil.isNullOrEmpty(row.model) && "6".equalsIgnoreCase(row.cdResearchSubtype)) {
                            cdResearchSubType = WordUtils.capitalize(row.model.toLowerCase());
                        } else {
                            // A code not found among the keys gives index -1 and leaves the cell
                            // empty.
                            int j = subTypeKeyList.indexOf(row.cdResearchSubtype);
                            if (j >= 0) {
                                cdResearchSubType = subTypeValueList.get(j);
                            }
                        }

                    }
                    if (row.ratePO != null)
                        packageName = row.ratePO.packageName;
                    String bankerName = "", bankerEmail = "", bankerContact = "";
                    BankerPO bankerPO = row.bankerPO;
                    BankPO bankPO = row.bankPO;
                    // Banker name, mobile and email are exported only when revealProfileLevel
                    // parses to 1, the same level at which getView shows them; an empty level
                    // counts as 0.
                    if (bankerPO != null) {
                        String revealProfileLevel = bankerPO.revealProfileLevel;
                        int revealProfileLevelN = 0;
                        if (!StringUtil.isNullOrEmpty(revealProfileLevel)) {
                            revealProfileLevelN = Integer.parseInt(revealProfileLevel);
                        }
                        if (revealProfileLevelN == 1) {
                            bankerName = !StringUtil.isNullOrEmpty(bankerPO.name) ? bankerPO.name : "";
                            bankerContact = !StringUtil.isNullOrEmpty(bankerPO.contact) ? bankerPO.contact : "";
                            bankerEmail = !StringUtil.isNullOrEmpty(bankerPO.email) ? bankerPO.email : "";
                        }
                    }
                    String bankName = "";
                    if (bankPO != null) {
                        bankName = bankPO.shortName;
                    }
                    // Client fields are written as they come from the server, and the request date
                    // column holds the raw dateCreate text.
                    String[] entries = {applicationType, bankName, bankerName, bankerContact,
                            bankerEmail, row.name, row.contact, row.email, cdResearchSubType, row.address,
                            row.purchasePrice, row.amount, packageName, row.dateCreate};
                    data.add(entries);
                }
            }
            // The writer is closed before the viewer is launched, so the file is complete when
            // another app reads it.
            writer.writeAll(data);
            writer.close();
            try {
                Toast.makeText(this, "Loading CSV file)", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this, "sg.eldaza.mobile.fileProvider", f);
                } else {
                    uri = Uri.fromFile(f);
                }
                intent.setDataAndType(uri, "text/csv");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no app registered for text/csv, the same file is offered again as
                // text/plain.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(this, "sg.eldaza.mobile.fileProvider", f), "text/plain");
                } else {
                    intent.setDataAndType(Uri.fromFile(f), "text/plain");
                }
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                    // No viewer for text/plain either; only the toast is shown.
                }
                Toast.makeText(this, "Sorry, couldn't find anything to open ", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mortgagePos from the full fetched list by bankerStatus, sets a new adapter and
     * reapplies the current search text. Status "0" or empty means no status filter. Example:
     * status "3" keeps rows whose bankerStatus is "3", labelled Loan Approved in getView, and then
     * the search box text narrows those.
     */
    private void filterByStatus(String status) {
        List<MortgageApplicationPO> listFiltered = new ArrayList<>();
        if (StringUtil.isNullOrEmpty(status) || "0".equalsIgnoreCase(status)) {
            mortgagePos.clear();
            mortgagePos.addAll(mortgagePosAll);
            adapter = new MortgageLatestRateAdapter(Mortgage_LatestRateActivity.this, mortgagePos);
            listViewLatestRate.setAdapter(adapter);
            // The fresh adapter has no snapshot yet, so this search snapshots the restored full
            // list before applying the text.
            adapter.getFilter().filter(editTextSearch.getText().toString());
            textViewRequestRateCount.setText("Requested Rates (" + mortgagePos.size() + ")");
            return;
        }
        System.out.println("requests  size" + mortgagePosAll.size());
        System.out.println("requests  size status" + status);

        // Comparison is on the raw bankerStatus text; rows with a null status or a code without an
        // option, such as "8", match only under All.
        for (MortgageApplicationPO po : mortgagePosAll) {
            if (status.equalsIgnoreCase(po.bankerStatus)) {
                listFiltered.add(po);
            }
        }
        mortgagePos.clear();
        mortgagePos.addAll(listFiltered);
        adapter = new MortgageLatestRateAdapter(Mortgage_LatestRateActivity.this, mortgagePos);
        listViewLatestRate.setAdapter(adapter);
        // The count set here is provisional: publishResults overwrites it once the search started
        // below finishes on its worker thread.
        textViewRequestRateCount.setText("Requested Rates (" + mortgagePos.size() + ")");
        adapter.getFilter().filter(editTextSearch.getText().toString());
    }

    /**
     * Filter popup toggle for the anchor view. The first call inflates the layout, wires the eight
     * options and shows it below the anchor; later calls show it if hidden or dismiss it if
     * showing, turning the arrow up or down to match.
     */
    public void showFilterBox(View anchor) {
        if (filterWindow == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.filter_view_layout, null);
            final TextView textViewAll = (TextView) popupView.findViewById(R.id.textViewAll);

            final TextView textViewOpen = (TextView) popupView.findViewById(R.id.textViewOpen);
            final TextView textViewPendingDocs = (TextView) popupView.findViewById(R.id.textViewPendingDocs);
            final TextView textViewLoanApproved = (TextView) popupView.findViewById(R.id.textViewLoanApproved);
            final TextView textViewLoanNotApproved = (TextView) popupView.findViewById(R.id.textViewLoanNotApproved);
            final TextView textViewClientAccepted = (TextView) popupView.findViewById(R.id.textViewClientAccepted);
            final TextView textViewClientRejected = (TextView) popupView.findViewById(R.id.textViewClientRejected);
            final TextView textViewAborted = (TextView) popupView.findViewById(R.id.textViewAborted);


            final ImageView imageViewAll = (ImageView) popupView.findViewById(R.id.imageViewAll);
            final ImageView imageViewOpen = (ImageView) popupView.findViewById(R.id.imageViewOpen);
            final ImageView imageViewPendingDocs = (ImageView) popupView.findViewById(R.id.imageViewPendingDocs);
            final ImageView imageViewLoanApproved = (ImageView) popupView.findViewById(R.id.imageViewLoanApproved);
            final ImageView imageViewLoanNotApproved = (ImageView) popupView.findViewById(R.id.imageViewLoanNotApproved);
            final ImageView imageViewClientAccepted = (ImageView) popupView.findViewById(R.id.imageViewClientAccepted);
            final ImageView imageViewClientRejected = (ImageView) popupView.findViewById(R.id.imageViewClientRejected);
            final ImageView imageViewAborted = (ImageView) popupView.findViewById(R.id.imageViewAborted);


            // Each option follows the same steps: store its code, set the header label, colour
            // itself blue and the others black, show only its own check image, run filterByStatus,
            // point the arrow down and dismiss the popup. All is the only option that also turns
            // the header label blue.
            textViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 0 makes filterByStatus restore every fetched row.
                    currentFiltering = 0;
                    textViewFilterBy.setText("All");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewAll.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));

                    imageViewAll.setVisibility(View.VISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });
            // Open uses code 1, matching bankerStatus "1".
            textViewOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFiltering = 1;
                    textViewFilterBy.setText("Open");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));

                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.VISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });
            // Pending Docs uses code 2.
            textViewPendingDocs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFiltering = 2;
                    textViewFilterBy.setText("Pending Docs");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));

                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.VISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });

            // Loan Approved uses code 3.
            textViewLoanApproved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFiltering = 3;
                    textViewFilterBy.setText("Loan Approved");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));

                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.VISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);

                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });
            // Loan Not Approved uses code 4.
            textViewLoanNotApproved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFiltering = 4;
                    textViewFilterBy.setText("Loan Not Approved");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));

                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.VISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });
            // Client Accepted uses code 5.
            textViewClientAccepted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFiltering = 5;
                    textViewFilterBy.setText("Client Accepted");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));

                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.VISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });
            // Client Rejected uses code 6.
            textViewClientRejected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFiltering = 6;
                    textViewFilterBy.setText("Client Rejected");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                    textViewAborted.setTextColor(getResources().getColor(R.color.black));

                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.VISIBLE);
                    imageViewAborted.setVisibility(View.INVISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });
            // Aborted uses code 7; status 8, shown as Pending Approval in rows, has no option of
            // its own.
            textViewAborted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFiltering = 7;
                    textViewFilterBy.setText("Aborted");
                    textViewFilterBy.setTextColor(getResources().getColor(R.color.black));
                    textViewAll.setTextColor(getResources().getColor(R.color.black));
                    textViewOpen.setTextColor(getResources().getColor(R.color.black));
                    textViewPendingDocs.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewLoanNotApproved.setTextColor(getResources().getColor(R.color.black));
                    textViewClientAccepted.setTextColor(getResources().getColor(R.color.black));
                    textViewClientRejected.setTextColor(getResources().getColor(R.color.black));
                    textViewAborted.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));

                    imageViewAll.setVisibility(View.INVISIBLE);
                    imageViewOpen.setVisibility(View.INVISIBLE);
                    imageViewPendingDocs.setVisibility(View.INVISIBLE);
                    imageViewLoanApproved.setVisibility(View.INVISIBLE);
                    imageViewLoanNotApproved.setVisibility(View.INVISIBLE);
                    imageViewClientAccepted.setVisibility(View.INVISIBLE);
                    imageViewClientRejected.setVisibility(View.INVISIBLE);
                    imageViewAborted.setVisibility(View.VISIBLE);
                    filterByStatus(String.valueOf(currentFiltering));
                    imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                    filterWindow.dismiss();
                }
            });


            // Popup height is the display height less 100 dp: if dp2px returns 300 on a
            // 1920-pixel-tall display, the popup is 1620 pixels tall, while its width fills the
            // parent.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int heightOffset = CommonUtil.dp2px(100, this);
            int height = dm.heightPixels - heightOffset;

            PopupWindow popupWindow = new PopupWindow(
                    popupView, ViewGroup.LayoutParams.MATCH_PARENT, height);
            // The arrow points up while the popup is open; each option listener points it down
            // again when it dismisses the popup.
            imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_up);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
            popupWindow.showAsDropDown(anchor);
            this.filterWindow = popupWindow;
        } else {
            // Later taps toggle the existing popup, and the arrow image follows its open or closed
            // state.
            if (!filterWindow.isShowing()) {
                imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_up);
                filterWindow.showAsDropDown(anchor);
            } else {
                imageViewArrowFilter.setImageResource(R.drawable.blue_arrow_down);
                filterWindow.dismiss();
            }
        }

    }

    /**
     * Handles the answer to the storage request made by generateMortgageAppList: if granted the
     * CSV is written now, if refused a dialog offers the permission settings under the same
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtil.MY_PERMISSIONS_REQUEST_STORAGE:
                if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {
                    generateMortgageAppListToCSV();
                } else {
                    PermissionUtil.showPermissionSettingYesNO(this, "Without Storage Permission, file cannot be generated." +
                            "Do you want to allow storage permission?", PermissionUtil.MY_PERMISSIONS_REQUEST_STORAGE);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Caches a row's subviews so recycled rows skip findViewById; getView stores one on each
     * inflated row as its tag.
     */
    private static class RateViewHolder {
        public TextView textViewClientName;
        public TextView textViewClientPhoneNo;
        public TextView textViewApplicationDescription;
        public TextView textViewCreatedDate;

        private ImageView imageViewBankerPhoto;
        private ImageView imageViewBankerLogo;
        private ImageView imageViewBankLogo;
        private TextView textViewBankerName;
        private TextView textViewBankerPhoneNo;
        private TextView textViewBankertEmail;
        private RelativeLayout layoutBanker;
        private TextView textviewNotToRevealProfile;
        private TextView textViewBankName;
        private TextView textViewStatus;

    }

    /**
     * Adapter over the activity's mortgagePos field rather than a list of its own; because it
     * reads the field on every call, any clear-and-addAll on mortgagePos shows after
     * notifyDataSetChanged. Its own state is the search snapshot and two image loaders.
     */
    private class MortgageLatestRateAdapter extends BaseAdapter implements Filterable {
        /**
         * Search snapshot, taken from mortgagePos on this adapter's first filter call and searched
         * by every later call, so deleting characters can bring back rows that earlier typing
         * removed.
         */
        private List<MortgageApplicationPO> mOriginalValues;
        Context appContext;
        ImageLoader bankerImageLoader, banker_bankImageLoader;

        /**
         * The list argument is not stored; rows come from mortgagePos.
         */
        public MortgageLatestRateAdapter(Context context, List<MortgageApplicationPO> selectedMortgagePos) {
            appContext = context;
            // One loader draws banker photos and the other bank logos, each created with its own
            // label string.
            bankerImageLoader = new ImageLoader(context, "agent");
            banker_bankImageLoader = new ImageLoader(context, "listing");

        }

        @Override
        public int getCount() {
            // Count of the shown rows, 0 while mortgagePos is null.
            return mortgagePos == null ? 0 : mortgagePos.size();
        }

        /**
         * No item objects or stable IDs are exposed; row taps are handled by the listener set on
         * each row in getView instead of the ListView's item click.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds one row: client name, phone, type and amount, request date and status, then a
         * banker or bank area chosen by revealProfileLevel, and a tap listener opening the detail
         * screen.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RateViewHolder viewHolder;
            View view = convertView;
            // A row is inflated only when no recycled view is offered; otherwise its cached holder
            // is reused.
            if (view == null) {
                //inflate your view
                viewHolder = new RateViewHolder();

                view = View.inflate(Mortgage_LatestRateActivity.this, R.layout.mortgage_latest_rate_row, null);
                viewHolder.textViewClientName = (TextView) view.findViewById(R.id.textViewClientName);
                viewHolder.textViewClientPhoneNo = (TextView) view.findViewById(R.id.textViewPhoneNo);
                viewHolder.textViewApplicationDescription = (TextView) view.findViewById(R.id.textViewApplicationDescription);
                viewHolder.textViewCreatedDate = (TextView) view.findViewById(R.id.textViewCreatedDate);
                viewHolder.imageViewBankerPhoto = (ImageView) view.findViewById(R.id.imageViewBankerImage);
                // The holder field imageViewBankerLogo is bound to layout ID imageViewBankLogo,
                // and imageViewBankLogo to BankImageLogo; the branches below use the holder names.
                viewHolder.imageViewBankerLogo = (ImageView) view.findViewById(R.id.imageViewBankLogo);
                viewHolder.textViewBankerName = (TextView) view.findViewById(R.id.textViewBankerName);
                viewHolder.textViewBankerPhoneNo = (TextView) view.findViewById(R.id.textViewBankerPhoneNo);
                viewHolder.textViewBankertEmail = (TextView) view.findViewById(R.id.textviewBankerEmail);
                viewHolder.textviewNotToRevealProfile = (TextView) view.findViewById(R.id.textviewNotToRevealProfile);
                viewHolder.imageViewBankLogo = (ImageView) view.findViewById(R.id.BankImageLogo);
                viewHolder.layoutBanker = (RelativeLayout) view.findViewById(R.id.bankerLayout);
                viewHolder.textViewStatus = (TextView) view.findViewById(R.id.textViewStatus);

                view.setTag(viewHolder);
            } else {
                viewHolder = (RateViewHolder) view.getTag();
            }

            final MortgageApplicationPO po = mortgagePos.get(position);
            // The three images are reset to a transparent drawable first so a recycled row does
            // not keep the previous row's pictures while new ones load or when the new row has
            // none.
            viewHolder.imageViewBankerLogo.setImageResource(R.drawable.transparent);
            viewHolder.imageViewBankLogo.setImageResource(R.drawable.transparent);
            viewHolder.imageViewBankerPhoto.setImageResource(R.drawable.transparent);


            if (!StringUtil.isNullOrEmpty(po.name)) {
                viewHolder.textViewClientName.setText(po.name);
            } else {
                viewHolder.textViewClientName.setText("");
            }
            if (!StringUtil.isNullOrEmpty(po.contact)) {
                viewHolder.textViewClientPhoneNo.setText(po.contact);
            } else {
                viewHolder.textViewClientPhoneNo.setText("");
            }
            // The description is small HTML: the type label in small text and the amount in bold.
            // For type "1" and amount 500,000 it is the IPA string followed by a bold 500,000;
            // with no type only the bold amount remains.
            String description = "";
            if (!StringUtil.isNullOrEmpty(po.applicationType)) {
                if ("1".equalsIgnoreCase(po.applicationType)) {
                    description = "<small>" + getString(R.string.IPA) + "</small>";
                } else if ("2".equalsIgnoreCase(po.applicationType)) {
                    description = "<small>" + getString(R.string.LO) + "</small>";
                }
            }

            if (!StringUtil.isNullOrEmpty(po.amount))
                description += " <b>" + po.amount + "</b>";
            viewHolder.textViewApplicationDescription.setText(Html.fromHtml(description));
            if (!StringUtil.isNullOrEmpty(po.dateCreate)) {
                viewHolder.textViewCreatedDate.setText(po.dateCreate);
            } else {
                viewHolder.textViewCreatedDate.setText("");
            }
            // Status codes 1 to 8 map to fixed labels, and an empty status hides the label.
            if (StringUtil.isNullOrEmpty(po.bankerStatus)) {
                viewHolder.textViewStatus.setVisibility(View.GONE);
            } else {
                viewHolder.textViewStatus.setVisibility(View.VISIBLE);
                if ("1".equalsIgnoreCase(po.bankerStatus)) {
                    viewHolder.textViewStatus.setText("Open");

                } else if ("2".equalsIgnoreCase(po.bankerStatus)) {
                    viewHolder.textViewStatus.setText("Pending Docs");

                } else if ("3".equalsIgnoreCase(po.bankerStatus)) {
                    viewHolder.textViewStatus.setText("Loan Approved");

                } else if ("4".equalsIgnoreCase(po.bankerStatus)) {
                    viewHolder.textViewStatus.setText("Loan Not Approved");

                } else if ("5".equalsIgnoreCase(po.bankerStatus)) {
                    viewHolder.textViewStatus.setText("Client Accepted");

                } else if ("6".equalsIgnoreCase(po.bankerStatus)) {
                    viewHolder.textViewStatus.setText("Client Rejected");

                } else if ("7".equalsIgnoreCase(po.bankerStatus)) {
                    viewHolder.textViewStatus.setText("Aborted");

                } else if ("8".equalsIgnoreCase(po.bankerStatus)) {
                    viewHolder.textViewStatus.setText("Pending Approval");

                }
            }
            BankerPO bankerPO = po.bankerPO;
            BankPO bankPO = po.bankPO;

            // The banker area depends on revealProfileLevel parsed as a number, with empty
            // counting as 0: 1 shows the banker's photo, name, phone, email and bank logo; 2 keeps
            // the area but hides the identity and shows the not-to-reveal text; any other value
            // hides the area and shows only the bank logo.
            if (bankerPO != null) {
                String revealProfileLevel = bankerPO.revealProfileLevel;
                int revealProfileLevelN = 0;
                if (!StringUtil.isNullOrEmpty(revealProfileLevel)) {
                    revealProfileLevelN = Integer.parseInt(revealProfileLevel);
                }
                if (revealProfileLevelN == 1) {
                    viewHolder.layoutBanker.setVisibility(View.VISIBLE);
                    viewHolder.imageViewBankLogo.setVisibility(View.GONE);

                    if (!StringUtil.isNullOrEmpty(bankerPO.bankerPhotoUrl)) {

                        // A photo path that is not an http or https URL is treated as relative to
                        // the server base URL; spaces become %20 in both cases, so "a b.png" is
                        // requested as "a%20b.png".
                        if (!(URLUtil.isHttpUrl(bankerPO.bankerPhotoUrl) || URLUtil.isHttpsUrl(bankerPO.bankerPhotoUrl))) {
                            bankerImageLoader.DisplayRoundImage(PackageUtil.getBaseUrl(appContext) + bankerPO.bankerPhotoUrl.replace(" ", "%20"),
                                    viewHolder.imageViewBankerPhoto, Mortgage_LatestRateActivity.this);
                        } else {

                            bankerImageLoader.DisplayRoundImage(bankerPO.bankerPhotoUrl.replace(" ", "%20"),
                                    viewHolder.imageViewBankerPhoto, Mortgage_LatestRateActivity.this);
                        }
                    } else {
                        bankerImageLoader.cancelLoadImage(viewHolder.imageViewBankerPhoto);
                        // The placeholder is set as the background; the photo's image resource is
                        // already transparent, so the background shows through.
                        viewHolder.imageViewBankerPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
                    }
                    if (!StringUtil.isNullOrEmpty(bankerPO.name)) {
                        viewHolder.textViewBankerName.setText(bankerPO.name);
                        viewHolder.textViewBankerName.setVisibility(View.VISIBLE);

                    } else {
                        viewHolder.textViewBankerName.setText("");
                    }
                    if (!StringUtil.isNullOrEmpty(bankerPO.contact))
                        viewHolder.textViewBankerPhoneNo.setText(bankerPO.contact);
                    else {
                        viewHolder.textViewBankerPhoneNo.setText("");
                    }
                    viewHolder.textviewNotToRevealProfile.setVisibility(View.GONE);
                    viewHolder.textViewBankertEmail.setVisibility(View.VISIBLE);
                    if (!StringUtil.isNullOrEmpty(bankerPO.email))
                        viewHolder.textViewBankertEmail.setText(bankerPO.email);
                    else {
                        viewHolder.textViewBankertEmail.setText("");
                    }
                    if (!StringUtil.isNullOrEmpty(bankerPO.bankPhotoUrl)) {
                        if (!(URLUtil.isHttpUrl(bankerPO.bankPhotoUrl) || URLUtil.isHttpsUrl(bankerPO.bankPhotoUrl))) {
                            banker_bankImageLoader.DisplayImage(PackageUtil.getBaseUrl(appContext) + bankerPO.bankPhotoUrl.replace(" ", "%20"),
                                    viewHolder.imageViewBankerLogo);
                        } else {
                            banker_bankImageLoader.DisplayImage(bankerPO.bankPhotoUrl.replace(" ", "%20"),
                                    viewHolder.imageViewBankerLogo);
                        }
                    }

                } else if (revealProfileLevelN == 2) {
                    // Level 2 blanks name and phone, hides the email and keeps the placeholder
                    // photo, while the bank logo still loads from bankerPO.bankPhotoUrl.
                    viewHolder.layoutBanker.setVisibility(View.VISIBLE);
                    viewHolder.imageViewBankLogo.setVisibility(View.GONE);
                    viewHolder.textViewBankerName.setText("");
                    viewHolder.textViewBankertEmail.setVisibility(View.GONE);
                    viewHolder.textviewNotToRevealProfile.setVisibility(View.VISIBLE);
                    viewHolder.imageViewBankerPhoto.setVisibility(View.VISIBLE);
                    viewHolder.textViewBankerPhoneNo.setText(""); // not to display
                    viewHolder.imageViewBankerPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
                    if (!StringUtil.isNullOrEmpty(bankerPO.bankPhotoUrl)) {
                        if (!(URLUtil.isHttpUrl(bankerPO.bankPhotoUrl) || URLUtil.isHttpsUrl(bankerPO.bankPhotoUrl))) {
                            banker_bankImageLoader.DisplayImage(PackageUtil.getBaseUrl(appContext) + bankerPO.bankPhotoUrl.replace(" ", "%20"),
                                    viewHolder.imageViewBankerLogo);
                        } else {
                            banker_bankImageLoader.DisplayImage(bankerPO.bankPhotoUrl.replace(" ", "%20"),
                                    viewHolder.imageViewBankerLogo);
                        }
                    }

                } else {
                    // A banker is present but fully hidden: the standalone bank logo view shows
                    // the banker's bank photo instead of the banker area.
                    viewHolder.layoutBanker.setVisibility(View.GONE);
                    viewHolder.imageViewBankLogo.setVisibility(View.VISIBLE);
                    if (!StringUtil.isNullOrEmpty(bankerPO.bankPhotoUrl)) {
                        if (!(URLUtil.isHttpUrl(bankerPO.bankPhotoUrl) || URLUtil.isHttpsUrl(bankerPO.bankPhotoUrl))) {
                            banker_bankImageLoader.DisplayImage(PackageUtil.getBaseUrl(appContext) + bankerPO.bankPhotoUrl.replace(" ", "%20"),
                                    viewHolder.imageViewBankLogo);
                        } else {
                            banker_bankImageLoader.DisplayImage(bankerPO.bankPhotoUrl.replace(" ", "%20"),
                                    viewHolder.imageViewBankLogo);
                        }
                    }
                }


            } else {
                // Without a banker the standalone logo view shows bankPO.logoUrl, and stays
                // transparent when there is no bank or no logo.
                viewHolder.layoutBanker.setVisibility(View.GONE);
                viewHolder.imageViewBankLogo.setVisibility(View.VISIBLE);
                if (bankPO != null && !StringUtil.isNullOrEmpty(bankPO.logoUrl)) {
                    if (!(URLUtil.isHttpUrl(bankPO.logoUrl) || URLUtil.isHttpsUrl(bankPO.logoUrl))) {
                        banker_bankImageLoader.DisplayImage(PackageUtil.getBaseUrl(appContext) + bankPO.logoUrl.replace(" ", "%20"),
                                viewHolder.imageViewBankLogo);
                    } else {
                        banker_bankImageLoader.DisplayImage(bankPO.logoUrl.replace(" ", "%20"),
                                viewHolder.imageViewBankLogo);
                    }
                }
            }
            // A new listener is set on every bind so a recycled row opens the application now at
            // this position, sent as the mortgagePo extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Mortgage_LatestRateActivity.this, Mortgage_BankerDetailActivity.class);
                    intent.putExtra("mortgagePo", po);
                    startActivity(intent);
                }
            });
            return view;
        }

        /**
         * Returns a new Filter on each call, and all of them share this adapter's snapshot.
         * performFiltering runs on the Filter's worker thread and publishResults on the UI thread,
         * where the visible list and the count are replaced.
         */
        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // mortgagePos is refilled in place so the adapter, which reads that field,
                    // shows the result after notifyDataSetChanged.
                    mortgagePos.clear();
                    ArrayList<MortgageApplicationPO> list = (ArrayList<MortgageApplicationPO>) results.values;
                    mortgagePos.addAll(list);
                    notifyDataSetChanged();
                    listViewLatestRate.invalidateViews();
                    textViewRequestRateCount.setText("Requested Rates (" + mortgagePos.size() + ")");
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filteredResults = new FilterResults();
                    ArrayList<MortgageApplicationPO> filtered = new ArrayList<MortgageApplicationPO>();
                    // The first call on this adapter copies mortgagePos as it is then, for example
                    // the status-filtered rows just set by filterByStatus; later calls reuse that
                    // copy.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<>();
                        mOriginalValues.addAll(mortgagePos);
                    }
                    // An empty search returns the whole snapshot; publishResults copies its
                    // elements into mortgagePos, so clearing mortgagePos there leaves the snapshot
                    // intact.
                    if (constraint == null || constraint.length() == 0) {
                        filteredResults.count = mOriginalValues.size();
                        filteredResults.values = mOriginalValues;
                    } else {
                        // Lowercased once so every field check below is a case-insensitive prefix
                        // test.
                        constraint = constraint.toString().toLowerCase();
                        // about to filter
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            MortgageApplicationPO data = mOriginalValues.get(i);
                            String name = data.name;
                            String contact = data.contact;
                            String bankerName = "", bankerContact = "";
                            BankerPO bankerPO = data.bankerPO;
                            if (bankerPO != null) {
                                bankerName = bankerPO.name;
                                bankerContact = bankerPO.contact;
                            }
                            // A row is kept when client name, client contact, banker name or
                            // banker contact starts with the text; the else-if chain adds each row
                            // once even when several fields match. Example: "ab" keeps a client
                            // named "Abc Def", but "de" does not, since only prefixes count.
                            if (!StringUtil.isNullOrEmpty(name) && name.toLowerCase().startsWith(constraint.toString())) {
                                filtered.add(mOriginalValues.get(i));

                            } else if (!StringUtil.isNullOrEmpty(contact) && contact.toLowerCase().startsWith(constraint.toString())) {
                                filtered.add(mOriginalValues.get(i));

                            } else if (!StringUtil.isNullOrEmpty(bankerName) && bankerName.toLowerCase().startsWith(constraint.toString())) {
                                filtered.add(mOriginalValues.get(i));

                            } else if (!StringUtil.isNullOrEmpty(bankerContact) && bankerContact.toLowerCase().startsWith(constraint.toString())) {
                                filtered.add(mOriginalValues.get(i));

                            }


                        }
                        filteredResults.count = filtered.size();
                        filteredResults.values = filtered;
                    }
                    return filteredResults;
                }
            };
            return filter;
        }
    }


}
