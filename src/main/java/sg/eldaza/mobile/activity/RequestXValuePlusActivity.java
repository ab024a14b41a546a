/*
 * Runs a form that identifies one property, submits it to the server's addAutoRequest action and
 * then opens NewXValueActivity with the returned id and result. Address text of four or more
 * characters triggers a searchWithWalkup search. A picked suggestion triggers a postal-code lookup
 * that narrows the property-type spinner. Choosing a type, or focusing the size field, calls
 * getProject to prefill size, external area, built year and tenure. Every listener writes into the
 * one shared request object, and recordCurrentState copies floor, unit and size from the text
 * fields into it before each lookup, validation or submit. Editing the address, floor or unit
 * after a project was found clears projectSelected and the fields taken from it, so
 * validateRequest fails until a new lookup succeeds.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewIndicativeValuationRequestVo;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Overrides the BaseActivity hooks getParametersFromIntent, setViews and getRootLayout. setViews
 * reads FROM_TYPE_REQUEST and isSALE, which getParametersFromIntent fills from the launching
 * intent.
 */
public class RequestXValuePlusActivity  extends BaseActivity {
    /**
     * Intent extra key whose string value decides which of the two layout groups setViews shows.
     */
    public static final String FROM_TYPE_KEY = "FROM TYPE";
    public static final String FROM_TYPE_XVALUE_REQUEST = "XVALUE_PLUS";
    /**
     * Only this value shows the valuation-request group. Any other value shows the XValue group.
     */
    public static final String FROM_TYPE_VALUATION_REQUEST = "VALUATION_REQUEST";

    Spinner spinnerPropertyType;

    Button btnSubmit;
    CheckBox chkPesIncludes;
    CheckBox chkGoodWill;
    private AutoCompleteTextView autoCompleteTextViewSearch;
    private Spinner spinnerTypeOfArea;
    private Spinner spinnerTenure;
    private Spinner spinnerRenovationYear;
    private TextView editTextBuiltYear;
    private EditText editTextBuiltSize;
    private TextView textViewBuiltYearLabel;
    private LinearLayout linearLayout_landed;
    /**
     * Labels for the build-year picker, built by generateBuildYear; index 0 is the "Select"
     * placeholder.
     */
    private List<String> buildYears;
    /**
     * Keys kept parallel to buildYears, index for index; "0" pairs with the placeholder.
     */
    private List<String> buildYearsKeys;
    /**
     * Request code for the build-year picker; onActivityResult matches on it to read the chosen
     * year.
     */
    private int  REQUEST_PICKER_BUILD_YEAR = 23;

    TextView textViewSearchProperty;
    TextView textViewPropertyType;
    TextView textViewUnit;
    TextView textViewStrataSize;

    EditText editText_Unit;         //unitNo
    EditText editText_Floor;        //floor
    EditText editText_StrataSize;   //size
    EditText editText_RenovationCost;
    EditText editText_Pes;          //pes

    EditText editText_ExternalArea;

    /**
     * Request code for NewXValueActivity; any result that comes back under this code finishes this
     * screen with RESULT_OK.
     */
    private int REQUEST_X_VALUE_PLUS = 13;


    ViewGroup viewGroupXValueRequest;
    ViewGroup viewGroupValuationRequest;

    Spinner spinnerGoodWill;
    /**
     * Spinner entries from the goodwillValue array; a position in spinnerGoodWill indexes this
     * list directly.
     */
    List<String> goodWillList;

    SegmentedGroup segmentSaleOrRent;

    TextView textView_pes_size;

    /**
     * The address search in flight, if any; the previous task is cancelled before a new one
     * replaces it.
     */
    private SimpleRequestResponseTask taskSearch;
    /**
     * First project returned by getProject, or null when none was found or a later edit
     * invalidated it. While it is non-null, the watchers treat the request's streetId, size and
     * external-area fields as derived from it.
     */
    private ValuationProjectPo projectSelected;

    /**
     * Initial sale/rent choice; stays true unless the intent carries an "isSale" extra.
     */
    private Boolean isSALE = true;

    /**
     * The single mutable form model that every listener, lookup and validation reads or writes.
     * Being final, the anonymous listeners all see the same instance.
     */
    private final NewIndicativeValuationRequestVo request = new NewIndicativeValuationRequestVo();
    /**
     * Every property type from resources, in resource order; initialPropertyTypes rebuilds it.
     */
    private final List<PropertyType> propertyTypesAll = new ArrayList<>();
    /**
     * The filtered subset that backs spinnerPropertyType, so spinner position i is element i here.
     */
    private final List<PropertyType> propertyTypesCurrent = new ArrayList<>();
    /**
     * The last non-empty search response, in the order its addresses were put in the suggestion
     * adapter.
     */
    private final List<AddressResult> searchResult = new ArrayList<>();

    /**
     * Rebuilt from each postal-code lookup. validateTop reads only possiblyNoUnit from it, and a
     * null value means floor and unit are still required.
     */
    private AddressResult selectedAddressResult = new AddressResult();
    private String FROM_TYPE_REQUEST = "";


    /**
     * Reads the mode extra and, when present, the "isSale" flag. Without that extra, isSALE keeps
     * its default of true.
     */
    @Override
    void getParametersFromIntent() {
        FROM_TYPE_REQUEST = getIntent().getStringExtra(RequestXValuePlusActivity.FROM_TYPE_KEY);
        if (getIntent().hasExtra("isSale")) {
            isSALE = getIntent().getBooleanExtra("isSale", true);
        }
    }

    /**
     * Binds every view and attaches all listeners, then sets the sale/rent segment from isSALE.
     * The property-type spinner gets no adapter here; one is set only when clickSearchSuggestion's
     * postal lookup answers.
     */
    @Override
    void setViews() {
        // Runs first because the listeners and selectPropertyType below rewrite textViewUnit and
        // textViewStrataSize, which setTextViews binds.
        setTextViews();

        // Runs before chkPesIncludes.setChecked(request.includePes) further down, so the checkbox
        // starts from whatever includePes value this call leaves.
        request.setDefaultValue();

        initialPropertyTypes();

        editText_Unit = findViewById(R.id.editText_Unit);
        // The floor field is the view with id editTextBuiltIn; the same binding is done again
        // below, where its watcher is attached.
        editText_Floor = findViewById(R.id.editTextBuiltIn);
        editText_StrataSize = findViewById(R.id.editTextStrataSize);
        editText_ExternalArea = findViewById(R.id.editTextPrivateOutDoor);
        editText_RenovationCost = findViewById(R.id.editTextRenovationCost);

        editText_Pes = findViewById(R.id.editText_pes);
        chkPesIncludes = findViewById(R.id.chkPes);

        segmentSaleOrRent = this.findViewById(R.id.segmentedGroup);
        chkGoodWill = (CheckBox) findViewById(R.id.chkGoodwill);

        spinnerTypeOfArea = (Spinner) this.findViewById(R.id.spinnerTypeOfArea);
        editTextBuiltYear = (TextView) this.findViewById(R.id.editTextBuildYear);
        textViewBuiltYearLabel = (TextView)this.findViewById(R.id.textViewBuildYear);
        spinnerTenure = (Spinner) this.findViewById(R.id.spinnerTenure);
        linearLayout_landed = this.findViewById(R.id.layout_landed);
        editTextBuiltSize = this.findViewById(R.id.editText_BuildSize);


        spinnerGoodWill = findViewById(R.id.spinnerGoodWill);
        goodWillList = Arrays.asList(getResources().getStringArray(R.array.goodwillValue));

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, goodWillList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerGoodWill.setAdapter(adapter);
        spinnerGoodWill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Stores the picked entry with every '%' and '+' removed. For example, an entry
            // written as 5% becomes "5".
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String goodWillFrontType = goodWillList.get(position);
                String goodWill = goodWillFrontType.replace("%", "");
                goodWill = goodWill.replace("+", "");
                request.goodWill = goodWill;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects position 55, so the list needs at least 56 entries. submit later overwrites
        // goodWill anyway: from the spinner when chkGoodWill is ticked, otherwise with "".
        spinnerGoodWill.setSelection(55);


        chkPesIncludes.setOnClickListener(
                new View.OnClickListener() {
                    // setChecked calls made in code don't fire this click listener, so
                    // findProperty's response sets request.includePes itself. Unticking here
                    // clears the text, and through the watcher below pesSize becomes "".
                    @Override
                    public void onClick(View v) {

                        request.includePes = chkPesIncludes.isChecked();
                        if (!request.includePes) {
                            editText_Pes.setText("");
                        }

                    }
                }
        );
        chkPesIncludes.setChecked(request.includePes);

        editText_Pes.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    // Fires on user edits and on the setText calls in findProperty's response, so
                    // pesSize always mirrors the field's current text.
                    @Override
                    public void afterTextChanged(Editable s) {
                        request.pesSize = editText_Pes.getText().toString();
                    }
                }
        );

        this.autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_search);
        this.autoCompleteTextViewSearch.addTextChangedListener(new SearchTextWatcher());
        this.autoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The adapter may hold a filtered list, so the tapped item is matched back to
            // searchResult by address equality. If addresses repeat, the first match wins; if
            // nothing matches, the tap is ignored.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = autoCompleteTextViewSearch.getAdapter().getItem(position);
                for (int i = 0; i < searchResult.size(); i++) {
                    if (item != null && item.equals(searchResult.get(i).address)) {
                        clickSearchSuggestion(i);
                        return;
                    }
                }
            }
        });

        // Starts with an empty list; every non-empty search response swaps in a new adapter.
        ArrayAdapter adapter2 = new ArrayAdapter(this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList());
        this.autoCompleteTextViewSearch.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();

        this.spinnerPropertyType = (Spinner) findViewById(R.id.spinner_propertyType);
        this.spinnerPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectPropertyType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both floor and unit share the watcher type that drops the found project whenever their
        // text changes.
        this.editText_Floor = (EditText) this.findViewById(R.id.editTextBuiltIn);
        this.editText_Floor.addTextChangedListener(new UnitFloorTextWatcher());

        this.editText_Unit = (EditText) this.findViewById(R.id.editText_Unit);
        this.editText_Unit.addTextChangedListener(new UnitFloorTextWatcher());

        // Gaining focus on the size field shows a reminder and starts a project lookup.
        // findProperty validates first and stops, with an alert, when the type or floor/unit are
        // missing.
        this.editText_StrataSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Toast toast = Toast.makeText(RequestXValuePlusActivity.this, "Check size before you submit", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    RequestXValuePlusActivity.this.findProperty();
                }
            }
        });

        this.spinnerTypeOfArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 counts as no choice and clears landType. Other entries are compared
            // case-insensitively with LAND and STRATA; allocateTypeOfArea assumes STRATA sits at
            // position 1 and LAND at position 2.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (spinnerTypeOfArea.getSelectedItemPosition() > 0) {
                    String selectedString = spinnerTypeOfArea.getSelectedItem().toString();

                    if (!StringUtil.isNullOrEmpty(selectedString)) {

                        if (selectedString.toUpperCase().equalsIgnoreCase("LAND")) {
                            request.landType = "L";

                        } else if (selectedString.toUpperCase().equalsIgnoreCase("STRATA")) {
                            request.landType = "S";
                        }
                    }
                } else {
                    if (request != null) {
                        request.landType = "";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        this.spinnerTenure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Tenure is stored as the selected position's index, so position 2 is stored as "2"
            // and position 0 as "". findProperty's response uses the same positions: LEASE is 2
            // and FREE is 1.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int current = spinnerTenure.getSelectedItemPosition();
                if (current > 0) {
                    request.tenure = String.valueOf(current);
                } else {
                    request.tenure = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        this.editTextBuiltSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // builtArea is copied on every edit; generateParametersForSubmit sends it only for
            // landed types.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String builtSize = s.toString();
                    request.builtArea = builtSize;
                }
            }
        });

        viewGroupXValueRequest = (ViewGroup) this.findViewById(R.id.newXValueLayout);
        viewGroupValuationRequest = (ViewGroup) this.findViewById(R.id.newXValuationRequest);
        btnSubmit = (Button) this.findViewById(R.id.button_submit);

        // Shows exactly one of the two groups, depending on the mode read from the intent.
        if (FROM_TYPE_REQUEST.equals(FROM_TYPE_VALUATION_REQUEST)) {
            viewGroupValuationRequest.setVisibility(View.VISIBLE);
            viewGroupXValueRequest.setVisibility(View.GONE);
        } else {
            viewGroupXValueRequest.setVisibility(View.VISIBLE);
            viewGroupValuationRequest.setVisibility(View.GONE);
        }

        this.findViewById(R.id.imageView_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RequestXValuePlusActivity.this.onBackPressed();
                    }
                }
        );

        this.btnSubmit.setOnClickListener(
                new View.OnClickListener() {
                    // An empty type takes the non-landed branch. Landed types need a code accepted
                    // by getXValueSubscriptionTypeLanded, and all other types need one accepted by
                    // getXValueSubscriptionType; otherwise the package warning is shown and
                    // nothing is sent.
                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isNullOrEmpty(request.type) && CommonUtil.isLanded(Integer.parseInt(request.type))) {
                            if (getXValueSubscriptionTypeLanded()) {
                                submit();
                            } else {
                                UIUtil.getAlertDialog(RequestXValuePlusActivity.this, "Agent Connect", getString(R.string.packagewarning)).show();
                            }
                        } else {
                            if (getXValueSubscriptionType()) {
                                submit();
                            } else {
                                UIUtil.getAlertDialog(RequestXValuePlusActivity.this, "Agent Connect", getString(R.string.packagewarning)).show();
                            }
                        }
                    }
                }
        );

        segmentSaleOrRent.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    // Sale gives S, rent gives R, and any other checked id sets both flags, which
                    // generateParametersForSubmit sends as B.
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.buttonSale) {
                            request.isSale = true;
                            request.isRent = false;
                        } else if (checkedId == R.id.buttonRent) {
                            request.isSale = false;
                            request.isRent = true;
                        } else {
                            request.isSale = true;
                            request.isRent = true;
                        }

                    }
                }
        );

        RadioButton buttonSale = (RadioButton)segmentSaleOrRent.findViewById(R.id.buttonSale);
        RadioButton buttonRent = (RadioButton) segmentSaleOrRent.findViewById(R.id.buttonRent);

        // Sets both flags directly and checks the matching button, so the request and the segment
        // agree before the user touches them.
        if (!isSALE) {
            request.isSale = false;
            request.isRent = true;
            buttonRent.setChecked(request.isRent);

        } else {
            request.isSale = true;
            request.isRent = false;
            buttonSale.setChecked(request.isSale);

        }

    }

    /**
     * True for every subscription code except "TRI" and Constants.SUBSCRIPTION_TYPE_STARTER,
     * compared case-insensitively.
     */
    private boolean getXValueSubscriptionType() {
        String subscriptionType = UserDao.getSubscriptionType(RequestXValuePlusActivity.this);
        return !subscriptionType.equalsIgnoreCase("TRI") && !subscriptionType.equalsIgnoreCase(Constants.SUBSCRIPTION_TYPE_STARTER);
    }

    /**
     * True only for the six listed codes, compared case-insensitively; every other code is refused
     * for landed types.
     */
    private boolean getXValueSubscriptionTypeLanded() {
        String subscriptionType = UserDao.getSubscriptionType(RequestXValuePlusActivity.this);
        return subscriptionType.equalsIgnoreCase("HRE") ||
                subscriptionType.equalsIgnoreCase("HRC") ||
                subscriptionType.equalsIgnoreCase("HRB") ||
                subscriptionType.equalsIgnoreCase("HRD") ||
                subscriptionType.equalsIgnoreCase("LTM") ||
                subscriptionType.equalsIgnoreCase("LTA");
    }

    /**
     * Binds the four labels and marks the required ones with a red asterisk through HTML spans.
     */
    void setTextViews() {
        this.textViewSearchProperty = (TextView) findViewById(R.id.textViewSearchProperty);
        this.textViewPropertyType = (TextView) findViewById(R.id.textViewPropertyType);
        this.textViewUnit = (TextView) findViewById(R.id.textViewUnit);
        this.textViewStrataSize = (TextView) findViewById(R.id.textViewStrataSize);

        this.textViewSearchProperty.setText(Html.fromHtml("Search Property <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
        this.textViewPropertyType.setText(Html.fromHtml("Property Type  <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
        this.textViewUnit.setText(Html.fromHtml("Unit<font color='#EE0000'>*</font> #"), TextView.BufferType.SPANNABLE);
        this.textViewStrataSize.setText(Html.fromHtml("Strata Size <font color='#EE0000'>*</font>(Sqft)<font color='#99A5A9'>Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
    }

    /**
     * Pairs the key and value arrays by index, so the value array must be at least as long as the
     * key array. The current list is then reset to the full list.
     */
    private void initialPropertyTypes() {
        this.propertyTypesAll.clear();

        String[] keys = this.getResources().getStringArray(R.array.valuationPropertyTypeKey);
        String[] values = this.getResources().getStringArray(R.array.valuationPropertyTypeValue);

        for (int i = 0; i < keys.length; i++) {
            PropertyType pt = new PropertyType();
            pt.propertySubType = keys[i];
            pt.name = values[i];

            this.propertyTypesAll.add(pt);
        }

        propertyTypesCurrent.clear();
        propertyTypesCurrent.addAll(propertyTypesAll);
    }

    /**
     * Public with a View parameter, so it fits a layout onClick attribute; it shows the disclaimer
     * text in an alert.
     */
    public void showDisclaimer(View v) {
        UIUtil.getAlertDialog(this, "Agent Connect ", getString(R.string.disclaimer_info)).show();
    }

    /**
     * Property type "1" narrows the choices to subtypes 1–4 and "2" narrows them to 6, 7, 5, 8 and
     * 10; anything else allows all nine. The result keeps propertyTypesAll's order, so the
     * positions picked in clickSearchSuggestion assume the resource lists those five subtypes in
     * that order. If the filter matches nothing, the full list is used.
     */
    private void setPropertyTypeModel(String propertyType, String propertySubType) {
        String[] validPropertySubTypes = new String[]{"6", "7", "5", "8", "10", "1", "2", "3", "4"};

        if (!StringUtil.isNullOrEmpty(propertyType)) {
            if (propertyType.equals("1")) {
                validPropertySubTypes = new String[]{"1", "2", "3", "4"};
            } else if (propertyType.equals("2")) {
                validPropertySubTypes = new String[]{"6", "7", "5", "8", "10"};
            }
        }

        propertyTypesCurrent.clear();
        for (PropertyType pt : propertyTypesAll) {
            if (Arrays.asList(validPropertySubTypes).contains(pt.propertySubType)) {
                propertyTypesCurrent.add(pt);
            }
        }
        if (propertyTypesCurrent.size() == 0) {
            propertyTypesCurrent.addAll(propertyTypesAll);
        }
    }

    /**
     * `position` indexes searchResult. The click listener maps the tapped, possibly filtered,
     * suggestion back to that index by its address.
     */
    private void clickSearchSuggestion(int position) {
        // Postal code and building number are stored first, because findProperty sends both and
        // the response handler below relies on them.
        this.request.postal = this.searchResult.get(position).postalCode;
        this.request.buildingNum = this.searchResult.get(position).buildingNum;

        // Captures the current floor, unit and size before the lookup runs.
        recordCurrentState();

        // Asks for the address with skipCommercial "Y" and subType "0".
        String url = PackageUtil.getBaseUrl(this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx";

        Map<String, String> parameters = new HashMap<>();
        parameters.put("skipCommercial", "Y");
        parameters.put("postalCode", this.request.postal);
        parameters.put("subType", "0");

        SimpleRequestResponseTask httpRequest = new SimpleRequestResponseTask(this, url, parameters, "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    public void handleResponse(JSONObject jsonResult) throws Exception {
                        RequestXValuePlusActivity.this.recordCurrentState();
                        // Type and subtype drive setPropertyTypeModel and the spinner preselection
                        // below.
                        String propertType = jsonResult.getJSONObject("data").getString("propertyType");
                        String propertySubType = jsonResult.getJSONObject("data").getString("propertySubType");

                        if (jsonResult.has("data")) {
                            JSONObject data = jsonResult.getJSONObject("data");

                            // A fresh object, so possiblyNoUnit and the other fields from an
                            // earlier address don't carry over. Keys that are missing or null stay
                            // null.
                            selectedAddressResult = new AddressResult();
                            if (data.has("buildingKey") && !data.isNull("buildingKey")) {
                                selectedAddressResult.buildingKey = data.getString("buildingKey");
                            }
                            if (data.has("propertySubType") && !data.isNull("propertySubType")) {
                                selectedAddressResult.propertySubType = data.getString("propertySubType");
                            }
                            if (data.has("propertyType") && !data.isNull("propertyType")) {
                                selectedAddressResult.propertyType = data.getString("propertyType");
                            }
                            if (data.has("buildingNum") && !data.isNull("buildingNum")) {
                                selectedAddressResult.buildingNum = data.getString("buildingNum");
                            }
                            if (data.has("possiblyNoUnit") && !data.isNull("possiblyNoUnit")) {
                                selectedAddressResult.possiblyNoUnit = data.getBoolean("possiblyNoUnit");
                            }

                            // LAND and STRATA set landType to L or S and move the area spinner to
                            // match. Other values update only landTypeString.
                            if (data.has("typeOfArea") && !data.isNull("typeOfArea")) {
                                request.landTypeString = data.getString("typeOfArea");
                                if ("LAND".equalsIgnoreCase(request.landTypeString)){
                                    request.landType="L";
                                }else if ("STRATA".equalsIgnoreCase(request.landTypeString)){
                                    request.landType="S";
                                }
                                allocateTypeOfArea();
                            }
                        }

                        // Rebuilds the spinner from the narrowed list. Its positions now index
                        // propertyTypesCurrent, which selectPropertyType reads.
                        setPropertyTypeModel(propertType, propertySubType);
                        List<String> list = getPropertyTypeList();
                        ArrayAdapter adapter = new ArrayAdapter<String>(RequestXValuePlusActivity.this, android.R.layout.simple_spinner_item, list);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        RequestXValuePlusActivity.this.spinnerPropertyType.setAdapter(adapter);

                        // Only type "2" gets an explicit preselection, mapping subtypes 6, 7, 5, 8
                        // and 10 to positions 0–4; other types keep the spinner's default
                        // position.
                        if (propertType.equals("2")) {
                            switch (propertySubType) {
                                case "6":
                                    RequestXValuePlusActivity.this.spinnerPropertyType.setSelection(0);
                                    break;
                                case "7":
                                    RequestXValuePlusActivity.this.spinnerPropertyType.setSelection(1);
                                    break;
                                case "5":
                                    RequestXValuePlusActivity.this.spinnerPropertyType.setSelection(2);
                                    break;
                                case "8":
                                    RequestXValuePlusActivity.this.spinnerPropertyType.setSelection(3);
                                    break;
                                case "10":
                                    RequestXValuePlusActivity.this.spinnerPropertyType.setSelection(4);
                            }
                        }
                    }
                });
        httpRequest.setCloseWhenError(false);
        httpRequest.execute();
    }

    /**
     * Selects position 2 for LAND and 1 for STRATA, matching the spinner listener, which then
     * stores L or S again. An empty landTypeString leaves the spinner as it is.
     */
    private void allocateTypeOfArea(){
        if (!StringUtil.isNullOrEmpty(request.landTypeString)){
            if ("LAND".equalsIgnoreCase(request.landTypeString)){
                spinnerTypeOfArea.setSelection(2);
            }else if ("STRATA".equalsIgnoreCase(request.landTypeString)){
                spinnerTypeOfArea.setSelection(1);
            }
        }
    }

    /**
     * Names come in propertyTypesCurrent order, so spinner position i and element i of that list
     * always refer to the same type.
     */
    private List<String> getPropertyTypeList() {
        List<String> result = new ArrayList<String>();
        for (PropertyType pt : propertyTypesCurrent) {
            result.add(pt.name);
        }
        return result;
    }

    /**
     * For landed types, shows the landed section, marks unit as optional, rebuilds the year lists
     * and replaces the built-year click listener. Otherwise it restores the required-unit label
     * and hides the section.
     */
    private void refreshForLanded(boolean isLanded) {
        if (isLanded) {
            this.linearLayout_landed.setVisibility(View.VISIBLE);
            this.textViewUnit.setText(Html.fromHtml("Unit (Optional) #"), TextView.BufferType.SPANNABLE);
            generateBuildYear();
            editTextBuiltYear.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both array arguments are the labels list, so the key returned by the
                            // picker is drawn from labels such as "Select" or "Before …".
                            // isValidate rejects a lastConstructed containing "Select", and
                            // generateParametersForSubmit replaces one containing "Before" with a
                            // fixed date.
                            if (buildYears!=null &&buildYears.size()>0) {
                                String[] pickerKey = new String[buildYears.size()];
                                String[] pickerValues = buildYears.toArray(pickerKey);
                                String[] pickerKeyKey = new String[buildYearsKeys.size()];
                                String[] pickerValuesVaules = buildYearsKeys.toArray(pickerKeyKey);


                                goToSinglePickerActivity(pickerValues,pickerValues, "Agent Connect ",REQUEST_PICKER_BUILD_YEAR);
                            }
                        }
                    }
            );
        } else {
            this.textViewUnit.setText(Html.fromHtml("Unit<font color='#EE0000'>*</font> #"), TextView.BufferType.SPANNABLE);
            this.linearLayout_landed.setVisibility(View.GONE);
        }
    }

    /**
     * Passes keys, values and title as extras, and an empty selectedKey; the result comes back in
     * onActivityResult under keyRequest.
     */
    private void goToSinglePickerActivity(String[] pickerKey, String[] pickerValue, String title, int keyRequest) {
        Intent intent = new Intent(this, SinglePickerActivity.class);
        intent.putExtra("pickerKey", pickerKey);
        intent.putExtra("pickerValue", pickerValue);
        intent.putExtra("title", title);
        intent.putExtra("selectedKey", "");
        this.startActivityForResult(intent, keyRequest);
    }

    /**
     * With current year Y, the labels are "Select", then Y, Y-1 … Y-35 (36 entries for i from 0 to
     * 35), and last "Before Y-35" for i = 36. Its paired key is Y-36, while each other key equals
     * its label.
     */
    public void generateBuildYear() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        this.buildYears = new ArrayList<>();
        this.buildYearsKeys = new ArrayList<>();

        // for adding select
        this.buildYears.add("Select");
        this.buildYearsKeys.add("0");

        for (int i = 0; i < 37; i++) {
            if (i == 36) {
                this.buildYears.add("Before " + String.valueOf(currentYear - (i - 1)));
                this.buildYearsKeys.add(String.valueOf(currentYear - i));
            } else {
                buildYears.add(String.valueOf(currentYear - i));
                this.buildYearsKeys.add(String.valueOf(currentYear - i));
            }
        }
    }

    /**
     * False when no type is chosen yet; otherwise CommonUtil.isHDB decides from the numeric
     * subtype.
     */
    private boolean isPropertyHdb() {
        return !StringUtil.isNullOrEmpty(this.request.type) && CommonUtil.isHDB(Integer.parseInt(this.request.type));
    }

    /**
     * Reads the subtype at the spinner's position. For landed types it clears floor and unit, then
     * looks the project up at once. It then drops any earlier project and its derived fields, and
     * relabels size and external area by kind.
     */
    private void selectPropertyType() {
        recordCurrentState();
        this.request.type = propertyTypesCurrent.get(spinnerPropertyType.getSelectedItemPosition()).propertySubType;

        boolean isLanded = CommonUtil.isLanded(Integer.parseInt(request.type));
        if (isLanded) {
            // Landed lookups send neither floor nor unit. Clearing the fields fires
            // UnitFloorTextWatcher, which acts only while projectSelected is non-null.
            this.request.unit = null;
            this.request.floor = null;
            this.editText_Floor.setText("");
            this.editText_Unit.setText("");
            this.findProperty();
        } else {
            this.textViewStrataSize.setText(Html.fromHtml("Strata Size <font color='#EE0000'>*</font>(Sqft)<font color='#99A5A9'> Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
        }

        refreshForLanded(isLanded);

        // Clears streetId, size, includePes and pesSize, so validateRequest fails until a new
        // project lookup fills streetId again.
        this.projectSelected = null;
        this.setRequestValuesAfterProjectIsSelected();


        // Landed types call the size "Land Size" in sqft. HDB types use sqm, which
        // generateParametersForSubmit scales back to sqft. Other types use sqft.
        if (isLanded) {
            //Land Size
            this.textViewStrataSize.setText(Html.fromHtml("Land Size <font color='#EE0000'>*</font>(Sqft)<font color='#99A5A9'> Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
        } else {
            if (isPropertyHdb()) {
                this.textViewStrataSize.setText(Html.fromHtml("Strata Size <font color='#EE0000'>*</font>(Sqm)<font color='#99A5A9'> Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
                chkPesIncludes.setText(R.string.ext_area_sqm);
            } else {
                this.textViewStrataSize.setText(Html.fromHtml("Strata Size <font color='#EE0000'>*</font>(Sqft)<font color='#99A5A9'> Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
                chkPesIncludes.setText(R.string.ext_area_sqft);
            }

            // A non-landed change looks the project up at once only when the floor is valid and a
            // unit is already entered.
            if (
                    this.request != null &&
                            !StringUtil.isNullOrEmpty(this.request.floor) && StringUtil.isValidFloorNumber(this.request.floor) &&
                            !StringUtil.isNullOrEmpty(this.request.unit)
                    ) {
                findProperty();
            }
        }
    }

    /**
     * Resets the four project-derived fields, then copies streetId and size back from
     * projectSelected when there is one. The checkbox and text fields are not touched here.
     */
    private void setRequestValuesAfterProjectIsSelected() {
        this.request.crunchStreetId = null;
        this.request.size = null;
        this.request.includePes = false;
        this.request.pesSize = null;

        if (this.projectSelected != null) {
            this.request.crunchStreetId = this.projectSelected.getStreetId();
            this.request.size = this.projectSelected.getSize();
        }
    }

    /**
     * Trims floor and unit and removes every space, so " 12 A " becomes "12A". Size is only
     * trimmed. This overwrites request.size with the field text, replacing any size taken from a
     * project.
     */
    private void recordCurrentState() {
        this.request.floor = this.editText_Floor.getText().toString().trim();
        this.request.floor = this.request.floor.replace(" ", "");
        this.request.unit = this.editText_Unit.getText().toString().trim();
        this.request.unit = this.request.unit.replace(" ", "");
        this.request.size = this.editText_StrataSize.getText().toString().trim();

    }

    /**
     * Validates with validateTop and needs a chosen type, then asks getProject for up to 50
     * matches by postal code, type and, when known, building number. Non-landed types also send
     * floor and unit.
     */
    private void findProperty() {
        recordCurrentState();
        if (!this.validateTop()) {
            return;
        }
        if (StringUtil.isNullOrEmpty(this.request.type)) {
            UIUtil.getAlertDialog(this, this.getString(R.string.app_name), this.getString(R.string.label_enter_property_type)).show();
            return;
        }

        String url = PackageUtil.getBaseUrl(RequestXValuePlusActivity.this) + "/common/sveMobile.agent?action=getProject";

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("postal", this.request.postal);
        parameters.put("type", this.request.type);
        if (!CommonUtil.isLanded(Integer.parseInt(this.request.type))) {
            parameters.put("floor", this.request.floor);
            parameters.put("unit", this.request.unit);
        }
        if (!StringUtil.isNullOrEmpty(this.request.buildingNum)) {
            parameters.put("buildingNum", this.request.buildingNum);
        }
        parameters.put("limit", "50");

        SimpleRequestResponseTask requestProjects =
                new SimpleRequestResponseTask(this, url, parameters, "data",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            // Uses the first project returned; an empty list shows the not-found
                            // alert and leaves projectSelected null. The project then fills
                            // streetId, size, external area, built year and tenure in the request
                            // and in the views.
                            public void handleResponse(JSONObject data) throws Exception {
                                if (data != null) {
                                    recordCurrentState();
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<ArrayList<ValuationProjectPo>>() {
                                    }.getType();
                                    List<ValuationProjectPo> list = gson.fromJson(data.getString("data"), listType);

                                    if (list.size() == 0) {
                                        UIUtil.getAlertDialog(RequestXValuePlusActivity.this, RequestXValuePlusActivity.this.getString(R.string.app_name), RequestXValuePlusActivity.this.getString(R.string.newIndicativeValuation_noProjectFound)).show();

                                        RequestXValuePlusActivity.this.projectSelected = null;
                                    } else {
                                        RequestXValuePlusActivity.this.projectSelected = list.get(0);
                                    }

                                    RequestXValuePlusActivity.this.setRequestValuesAfterProjectIsSelected();

                                    if (RequestXValuePlusActivity.this.projectSelected != null) {
                                        // A project external-area size that is empty or "0" counts
                                        // as none, and "" is stored so the field is cleared.
                                        if (!StringUtil.isNullOrEmpty(RequestXValuePlusActivity.this.projectSelected.pesSize) && !RequestXValuePlusActivity.this.projectSelected.pesSize.equals("0")) {
                                            RequestXValuePlusActivity.this.request.includePes = true;
                                            RequestXValuePlusActivity.this.request.pesSize = RequestXValuePlusActivity.this.projectSelected.pesSize;
                                        } else {
                                            RequestXValuePlusActivity.this.request.includePes = false;
                                            RequestXValuePlusActivity.this.request.pesSize = "";
                                        }

                                        // lastConstructed keeps the project's full date string,
                                        // and only its year is shown. A parse failure is printed
                                        // and leaves the built-year text as it was.
                                        if (!StringUtil.isNullOrEmpty(RequestXValuePlusActivity.this.projectSelected.lastConstructed)) {
                                            try {
                                                RequestXValuePlusActivity.this.request.lastConstructed = RequestXValuePlusActivity.this.projectSelected.lastConstructed;
                                                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_yyyy_MM_dd));
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTime(sdf.parse(RequestXValuePlusActivity.this.request.lastConstructed));

                                                RequestXValuePlusActivity.this.editTextBuiltYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // LEASE maps to tenure "2" and FREE to "1"; these are the
                                        // same positions the tenure spinner listener stores. Any
                                        // other tenure leaves request.tenure unchanged.
                                        if (!StringUtil.isNullOrEmpty(RequestXValuePlusActivity.this.projectSelected.tenure)) {
                                            if ("LEASE".equalsIgnoreCase(RequestXValuePlusActivity.this.projectSelected.tenure)) {
                                                RequestXValuePlusActivity.this.request.tenure = "2";
                                                if (spinnerTenure != null) {
                                                    spinnerTenure.setSelection(2);
                                                }
                                            } else if ("FREE".equalsIgnoreCase(RequestXValuePlusActivity.this.projectSelected.tenure)) {
                                                RequestXValuePlusActivity.this.request.tenure = "1";
                                                if (spinnerTenure != null) {
                                                    spinnerTenure.setSelection(1);
                                                }
                                            }
                                        }

                                        RequestXValuePlusActivity.this.chkPesIncludes.setChecked(RequestXValuePlusActivity.this.request.includePes);

                                        // For HDB types, the external area is converted to square
                                        // metres with NumberUtil.convertToSqM before it is shown,
                                        // matching the sqm label. This runs after the value was
                                        // taken from the project.
                                        if (RequestXValuePlusActivity.this.isPropertyHdb()) {
                                            if (!StringUtil.isNullOrEmpty(RequestXValuePlusActivity.this.request.pesSize)) {

                                                RequestXValuePlusActivity.this.request.pesSize = String.valueOf(NumberUtil.convertToSqM(Integer.valueOf(Integer.parseInt(RequestXValuePlusActivity.this.request.pesSize))));
                                            }
                                        }
                                        // Setting this text fires the external-area watcher, which
                                        // stores the same value in request.pesSize again.
                                        RequestXValuePlusActivity.this.editText_Pes.setText(RequestXValuePlusActivity.this.request.pesSize);
                                        RequestXValuePlusActivity.this.editText_StrataSize.setText(RequestXValuePlusActivity.this.request.size);

                                        // A verified project size locks both the checkbox and the
                                        // field; otherwise both are enabled.
                                        if (RequestXValuePlusActivity.this.projectSelected.pesSizeVerified) {
                                            RequestXValuePlusActivity.this.chkPesIncludes.setEnabled(false);
                                            RequestXValuePlusActivity.this.editText_Pes.setEnabled(false);
                                        } else {
                                            RequestXValuePlusActivity.this.chkPesIncludes.setEnabled(true);
                                            RequestXValuePlusActivity.this.editText_Pes.setEnabled(true);
                                        }
                                    }
                                }
                            }
                        });

        requestProjects.setCloseWhenError(false).setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE).execute();
    }

    /**
     * Captures the fields, runs validateRequest, then sets goodWill from the spinner with '%' and
     * '+' removed when chkGoodWill is ticked, or "" when it isn't. submitRequest then applies the
     * landed checks and sends the request.
     */
    private void submit() {
        this.isPropertyHdb();

        recordCurrentState();
        if (!this.validateRequest()) {
            return;
        }

        if (this.chkGoodWill.isChecked()) {
            int current = spinnerGoodWill.getSelectedItemPosition();
            String goodWillFrontType = goodWillList.get(current);
            String goodWill = goodWillFrontType.replace("%", "");
            goodWill = goodWill.replace("+", "");
            request.goodWill = goodWill;
        } else {
            request.goodWill = "";
        }

        this.submitRequest();
    }

    /**
     * Non-landed types always pass. Landed types need area type, tenure and a built year that
     * isn't the "Select" placeholder, with an alert for the first one missing.
     */
    private boolean isValidate() {
        if (request != null) {
            if (CommonUtil.isLanded(Integer.parseInt(request.type))) {
                if (StringUtil.isNullOrEmpty(request.landType)) {
                    UIUtil.getAlertDialog(RequestXValuePlusActivity.this, "Agent Connect", "Please select type of area").show();
                    return false;
                }
                if (StringUtil.isNullOrEmpty(request.tenure)) {
                    UIUtil.getAlertDialog(RequestXValuePlusActivity.this, "Agent Connect", "Please select Tenure").show();
                    return false;
                }
                if (StringUtil.isNullOrEmpty(request.lastConstructed) || request.lastConstructed.contains("Select")) {
                    UIUtil.getAlertDialog(RequestXValuePlusActivity.this, "Agent Connect", "Please select Built Year").show();
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Inside this method, request names the task, not the form model. A response needs both id and
     * result to open NewXValueActivity; otherwise a toast is shown. The reply from that screen
     * finishes this one through onActivityResult.
     */
    private void submitRequest() {
        if (isValidate()) {
            SimpleRequestResponseTask request = new SimpleRequestResponseTask(
                    RequestXValuePlusActivity.this,
                    (PackageUtil.getBaseUrl(RequestXValuePlusActivity.this) + "/common/sveMobile.agent?action=addAutoRequest"),
                    generateParametersForSubmit(),
                    "",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        public void handleResponse(JSONObject data) throws Exception {
                            if (data != null) {
                                if (data.has("id") && !data.isNull("id") && data.has("result") && !data.isNull("result")) {
                                    XValuationRequestPo requestPo = new XValuationRequestPo();

                                    if (data.has("id") && !data.isNull("id")) {
                                        requestPo.requestId = data.getString("id");
                                    }
                                    if (data.has("result") && !data.isNull("result")) {
                                        requestPo.xValue = data.getString("result");
                                    }
                                    Intent i = new Intent(RequestXValuePlusActivity.this, NewXValueActivity.class);
                                    i.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_NEW);
                                    i.putExtra("VALUATION_REQUEST", requestPo);
                                    startActivityForResult(i, REQUEST_X_VALUE_PLUS);
                                } else {
                                    UIUtil.showToast(RequestXValuePlusActivity.this, "Invalid Request Id");
                                }
                            }
                        }
                    });
            request.setCloseWhenError(false).setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE).execute();
        } else {
            System.out.println("Not validate");
        }
    }


    /**
     * Extends validateTop: size must be an integer, so "850" passes and "850.5" doesn't. The
     * external area must be an integer when included. A streetId must be present, which only a
     * successful project lookup since the last invalidation provides.
     */
    private boolean validateRequest() {
        if (!validateTop()) {
            return false;
        }
        if (!StringUtil.isInteger(this.request.size)) {
            showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_sizeNotValid));
            return false;
        }
        if (this.request.includePes && !StringUtil.isInteger(this.request.pesSize)) {
            showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_pesSizeNotValid));
            return false;
        }

        if (StringUtil.isNullOrEmpty(this.request.crunchStreetId)) {
            showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_noProjectFound));
            return false;
        }

        return true;
    }

    /**
     * Checks the included external area first. A null possiblyNoUnit, as before any postal lookup,
     * counts as an address that may have units. Floor and unit are checked only for non-landed
     * types.
     */
    private boolean validateTop() {
        if (this.request.includePes && !StringUtil.isInteger(this.request.pesSize)) {
            showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_pesSizeNotValid));
            return false;
        }

        // floor and unit are only required when the address may have units
        if (selectedAddressResult.possiblyNoUnit != null && selectedAddressResult.possiblyNoUnit) {

        } else {
            if (StringUtil.isNullOrEmpty(this.request.type)) {
                UIUtil.getAlertDialog(RequestXValuePlusActivity.this, this.getString(R.string.app_name), "Please Choose Property Type").show();
            } else if (!CommonUtil.isLanded(Integer.parseInt(this.request.type))) {
                if (StringUtil.isNullOrEmpty(this.request.floor) || !StringUtil.isValidFloorNumber(this.request.floor)) {
                    showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_floorNotValid));
                    return false;
                }

                if (StringUtil.isNullOrEmpty(this.request.unit)) {
                    showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_unitNotValid));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds the submit form. Sale and rent together send saleOrRent B, sale alone S, otherwise R.
     * For HDB, size and external area are entered in sqm and sent multiplied by 10.7639 with no
     * decimals. For example, 100 becomes 1076.39 and is sent as "1076". Landed types add area
     * type, built area, tenure and built date; others add floor and unit in upper case. Any
     * exception goes to ExceptionHandler and null is returned.
     */
    private Map<String, String> generateParametersForSubmit() {
        try {
            boolean isHDB = this.isPropertyHdb();
            Map<String, String> parameters = new HashMap<String, String>();

            parameters.put("buildingNum", this.request.buildingNum);
            parameters.put("cdApp", "0");
            parameters.put("cdPlatform", "1");
            parameters.put("includePes", request.includePes ? "YES" : "NO");
            parameters.put("postal", this.request.postal);
            parameters.put("type", this.request.type);
            if (request.isSale && request.isRent) {
                parameters.put("saleOrRent", "B");
            } else if (request.isSale) {
                parameters.put("saleOrRent", "S");
            } else {
                parameters.put("saleOrRent", "R");
            }

            if (isHDB) {
                parameters.put("size", new DecimalFormat("######").format(Double.parseDouble(this.request.size) * 10.7639));
            } else {
                parameters.put("size", this.request.size);
            }

            if (!StringUtil.isNullOrEmpty(this.request.goodWill)) {
                parameters.put("goodWill", this.request.goodWill);
            }
            parameters.put("streetId", this.request.crunchStreetId);

            // External area is sent only when the checkbox is ticked and a value is present.
            if (chkPesIncludes.isChecked() && !StringUtil.isNullOrEmpty(this.request.pesSize)) {
                if (isHDB) {
                    parameters.put("pesSize", new DecimalFormat("######").format(Double.parseDouble(this.request.pesSize) * 10.7639));
                } else {
                    parameters.put("pesSize", this.request.pesSize);
                }
            }

            if (CommonUtil.isLanded(Integer.parseInt(this.request.type))) {
                parameters.put("landType", this.request.landType);
                parameters.put("builtArea", this.request.builtArea);
                parameters.put("tenure", this.request.tenure);
                // A built year chosen from the "Before …" picker entry is sent as one fixed date
                // instead.
                if (this.request.lastConstructed.contains("Before")) {
                    parameters.put("lastConstructed", "1982-01-01");
                } else {
                    parameters.put("lastConstructed", this.request.lastConstructed);
                }
            } else {
                parameters.put("floor", this.request.floor.toUpperCase());
                parameters.put("unit", this.request.unit.toUpperCase());
            }

            return parameters;
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionHandler(this, e, false).run();
            return null;
        }
    }

    /**
     * Shows the full-screen teaser only while the ANALYSER_TEASER preference reads "YES", which is
     * also the default before it is ever saved. "Contact Me" stores "NO", so later calls show
     * nothing; the cancel image only dismisses the dialog.
     */
    private void showAnalyzerTeaserDialog() {
        String share = readFromSharePrefernce();
        if (share.equals("YES")) {
            final Dialog dialog = new Dialog(RequestXValuePlusActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.analyzer_lead);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
            ImageView imageView = (ImageView) dialog.findViewById(R.id.imageViewCancel);
            imageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
            Button btnContactMe = (Button) dialog.findViewById(R.id.btnContactMe);
            btnContactMe.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savedInSharePreference("NO");
                        }
                    }
            );
            dialog.show();
        }
    }

    /**
     * Returns "YES" when the key was never saved.
     */
    public String readFromSharePrefernce() {
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return myPreferences.getString("ANALYSER_TEASER", "YES");
    }

    /**
     * Null or empty values are ignored. apply() writes the preference asynchronously.
     */
    public void savedInSharePreference(String value) {
        if (!StringUtil.isNullOrEmpty(value)) {
            SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor myEditor = myPreferences.edit();
            myEditor.putString("ANALYSER_TEASER", value);
            myEditor.apply();
        }
    }


    /**
     * Any return from NewXValueActivity finishes this screen with RESULT_OK, whatever its result
     * code. A picker result stores the label and builds lastConstructed from the key, so a key K
     * becomes "K-01-01".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_X_VALUE_PLUS) {
            setResult(RESULT_OK);
            finish();
        }
        else if (requestCode == REQUEST_PICKER_BUILD_YEAR && resultCode == RESULT_OK && data != null) {
            final String key = data.getStringExtra("key");
            String value = data.getStringExtra("value");
            this.request.builtYearString = value;
            this.request.lastConstructed = key+"-01-01";
            this.editTextBuiltYear.setText(this.request.builtYearString);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Layout inflated for this screen by BaseActivity.
     */
    @Override
    int getRootLayout() {
        return R.layout.activity_request_xvalue_plus;
    }

    /**
     * Filled by Gson from the search response by field name, and field by field from the postal
     * lookup. address and postalCode come only from the search.
     */
    private class AddressResult {
        private String buildingKey;
        private String address;
        private String postalCode;
        private String propertyType;
        private String propertySubType;
        private String buildingNum;
        private Boolean possiblyNoUnit;
    }

    /**
     * One spinner entry: the shown name and the subtype code stored in request.type.
     */
    private class PropertyType {
        private String name;
        private String propertySubType;
    }


    private class UnitFloorTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Acts only while a project is selected. It records the new floor and unit first, then
         * drops the project and its derived fields, so a new lookup is needed.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (RequestXValuePlusActivity.this.projectSelected != null) {
                RequestXValuePlusActivity.this.recordCurrentState();
                RequestXValuePlusActivity.this.projectSelected = null;
                RequestXValuePlusActivity.this.setRequestValuesAfterProjectIsSelected();
            }
        }
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Searches only once the trimmed text has at least four characters, cancelling the
         * previous search first. Picking a suggestion also replaces the text, so this watcher runs
         * on a pick as well.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String q = s.toString().trim();

            if (q.length() >= 4) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("query", q);
                parameters.put("limit", "50");

                if (RequestXValuePlusActivity.this.taskSearch != null) {
                    RequestXValuePlusActivity.this.taskSearch.cancel(true);
                }
                RequestXValuePlusActivity.this.taskSearch =
                        new SimpleRequestResponseTask(RequestXValuePlusActivity.this, PackageUtil.getBaseUrl(RequestXValuePlusActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup", parameters, "data",
                                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                    public void handleResponse(JSONObject data) throws Exception {
                                        Type listType = new TypeToken<ArrayList<AddressResult>>() {
                                        }.getType();
                                        List<AddressResult> list = new Gson().fromJson(data.getString("data"), listType);
                                        System.out.println("log the result of VALUATION_SEARCH " +list.size());
                                        // An empty response keeps the old searchResult and
                                        // suggestions. A non-empty one replaces both in the same
                                        // order, so they stay index-aligned.
                                        if (!list.isEmpty()) {
                                            RequestXValuePlusActivity.this.searchResult.clear();

                                            List<String> addressList = new ArrayList<String>();
                                            for (AddressResult ar : list) {
                                                RequestXValuePlusActivity.this.searchResult.add(ar);
                                                addressList.add(ar.address);
                                            }

                                            ArrayAdapter adapter = new ArrayAdapter(RequestXValuePlusActivity.this,
                                                    R.layout.autocomplete_result_row_small_font, R.id.textView_row,
                                                    addressList);
                                            RequestXValuePlusActivity.this.autoCompleteTextViewSearch.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                RequestXValuePlusActivity.this.taskSearch.setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
                RequestXValuePlusActivity.this.taskSearch.execute();
            }

            // Any change to the address text while a project is selected clears the postal code
            // and the project's fields. clickSearchSuggestion sets the postal code again when a
            // suggestion is picked.
            if (RequestXValuePlusActivity.this.projectSelected != null) {
                RequestXValuePlusActivity.this.recordCurrentState();
                RequestXValuePlusActivity.this.request.postal = null;
                RequestXValuePlusActivity.this.projectSelected = null;
                RequestXValuePlusActivity.this.setRequestValuesAfterProjectIsSelected();
                System.out.println("request postal code projectSelected! null" +RequestXValuePlusActivity.this.request.postal);
            }
        }
    }


}
