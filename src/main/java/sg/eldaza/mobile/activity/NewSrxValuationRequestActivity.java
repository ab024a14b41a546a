/*
 * Collects the address, type, unit, size and renovation details of a property for a valuation
 * request and hands them to a payment screen. Typing four or more characters into the address box
 * runs a search. Picking a suggestion fetches the property type for its postal code, which sets
 * the type spinner and the land-size field; a project lookup by postal code, type, floor and unit
 * then supplies the street id, tenure, address and default sizes. One request object is the shared
 * state: recordCurrentState copies the input fields into it before most steps, and the lookup
 * callbacks add what they return. Submitting validates it, converts HDB sizes from square metres
 * to square feet, starts the payment screen, and this screen finishes when that one returns.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.NewIndicativeValuationRequestVo;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * setViews relies on getParametersFromIntent having run first, because autoPopulateAddressValue at
 * the end of setViews reads mortgageRateApplicationIdPO to prefill the form.
 */
public class NewSrxValuationRequestActivity extends BaseActivity {

    /**
     * Intent extra key read in getParametersFromIntent; the two constants below are the values
     * offered for it.
     */
    public static final String FROM_TYPE_KEY = "FROM TYPE";
    public static final String FROM_TYPE_XVALUE_REQUEST = "XVALUE_PLUS";
    public static final String FROM_TYPE_VALUATION_REQUEST = "VALUATION_REQUEST";

    Button btnSubmit;
    ViewGroup viewGroupStrataSize, viewGroupLandSize, viewGroupXValueRequest, viewGroupValuationRequest;
    EditText editText_search, editText_Unit;
    EditText editText_Floor;
    EditText editText_StrataSize, editText_LandSize;
    EditText editText_ExternalArea, editText_RenovationCost;
    CurrencyEditText editText_AskingPrice;
    TextView textViewSearchProperty, textViewPropertyType, textViewUnit, textViewAskingPrice, textViewStrataSize, textViewLandSize;
    /**
     * Parallel lists from two string arrays: the type spinner shows propertyArrayList, and the
     * same position in propertyKeyArrayList gives the code stored in request.type, so both arrays
     * must keep the same length and order.
     */
    List<String> propertyArrayList;
    List<String> propertyKeyArrayList;
    Spinner spinnerPropertyType;
    Spinner spinnerRenovationYear;
    private AutoCompleteTextView autoCompleteTextViewSearch;
    /**
     * Holds the latest address search so the next keystroke can cancel it before starting a new
     * one.
     */
    private SimpleRequestResponseTask taskSearch;
    /**
     * The application passed as "APPLICATION_PO"; when present, the form is prefilled from it, HDB
     * sizes are converted on submit, and its id is passed to the payment screen.
     */
    private ApplicationPO mortgageRateApplicationIdPO;
    /**
     * First project returned by the getProject lookup. It is null until a lookup succeeds and is
     * reset when the type, floor, unit or address changes; while it is null,
     * setRequestValuesAfterProjectIsSelected leaves crunchStreetId null, which validateRequest
     * rejects, so submitting needs a found project.
     */
    private ValuationProjectPo projectSelected;
    private ClientPortfolioItemPO portfolioItemPO;

    /**
     * Request codes for startActivityForResult that onActivityResult tells apart;
     * MAKE_PAYMENT_REQUEST is used both for the payment screen and for the photo upload screen.
     */
    private int REQUEST_X_VALUE_PLUS = 13;
    private int MAKE_PAYMENT_REQUEST = 7;
    private int MORTGAGE_REQUEST = 88;

    /**
     * The draft request shared by every step: recordCurrentState copies the field text into it,
     * the lookups add postal code, building number, street id, tenure and address, and the submit
     * paths read from it.
     */
    private final NewIndicativeValuationRequestVo request = new NewIndicativeValuationRequestVo();
    /**
     * propertyTypesAll holds every type from the resource arrays; propertyTypesCurrent is the
     * subset chosen by setPropertyTypeModel and falls back to the whole list when that subset
     * would be empty.
     */
    private final List<PropertyType> propertyTypesAll = new ArrayList<>();
    private final List<PropertyType> propertyTypesCurrent = new ArrayList<>();
    /**
     * Results of the latest non-empty address search, in the same order as the suggestions shown,
     * so a clicked suggestion's text can be matched back to its postal code and building number.
     */
    private final List<AddressResult> searchResult = new ArrayList<>();
    /**
     * Starts as an empty object rather than null, so findProjectSelected and validateTop can read
     * possiblyNoUnit before any postal lookup; each postal lookup response replaces it.
     */
    private AddressResult selectedAddressResult = new AddressResult();
    /**
     * Renovation year spinner entries, built by generateRenovationYear with a blank first entry.
     */
    ArrayList<String> renovationYears = new ArrayList<>();
    private String FROM_TYPE_REQUEST = "";
    private boolean isFromMortgage = false;

    @Override
    int getRootLayout() {
        return R.layout.activity_new_srx_valuation_request;
    }

    @Override
    void getParametersFromIntent() {

        // Each extra is read only when present, so a missing one leaves the field at its declared
        // default.
        if (getIntent().hasExtra(FROM_TYPE_KEY)) {
            FROM_TYPE_REQUEST = getIntent().getStringExtra(FROM_TYPE_KEY);
        }

        if (getIntent().hasExtra("APPLICATION_PO")) {
            mortgageRateApplicationIdPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        }

        if (getIntent().hasExtra("portfolioItems")) {
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        }
        if (getIntent().hasExtra("isFromMortgage")) {
            isFromMortgage = (Boolean) getIntent().getSerializableExtra("isFromMortgage");
        }
    }

    @Override
    void setViews() {

        // Labels are bound first because autoPopulateAddressValue and selectPropertyType later
        // rewrite textViewStrataSize and textViewUnit.
        setTextViews();
        // Defaults go into the request before any listener below can write to it.
        request.setDefaultValue();
        initialPropertyTypes();
        propertyArrayList = Arrays.asList(this.getResources().getStringArray(R.array.srxValuationPropertyValue));
        propertyKeyArrayList = Arrays.asList(this.getResources().getStringArray(R.array.srxValuationPropertyKey));

        editText_search = (EditText) this.findViewById(R.id.editText_search);
        editText_Unit = (EditText) this.findViewById(R.id.editText_Unit);
        editText_Floor = (EditText) this.findViewById(R.id.editTextBuiltIn);
        editText_AskingPrice = (CurrencyEditText) this.findViewById(R.id.editTextAskingPrice);
        editText_StrataSize = (EditText) this.findViewById(R.id.editTextStrataSize);
        editText_ExternalArea = (EditText) this.findViewById(R.id.editTextPrivateOutDoor);
        editText_RenovationCost = (EditText) this.findViewById(R.id.editTextRenovationCost);
        editText_LandSize = (EditText) this.findViewById(R.id.editTextLandSize);//land size

        textViewLandSize = (TextView) this.findViewById(R.id.textView_landAreaSize);

        viewGroupStrataSize = (ViewGroup) this.findViewById(R.id.viewGroup_StrataSizeLayout);
        viewGroupLandSize = (ViewGroup) this.findViewById(R.id.viewGroupLanAreaSizeLayout);//land size layout

        autoCompleteTextViewSearch = (AutoCompleteTextView) this.findViewById(R.id.autoCompleteTextView_search);
        autoCompleteTextViewSearch.addTextChangedListener(new SearchTextWatcher());
        // The adapter position is mapped back to searchResult by the suggestion text before the
        // pick is handled.
        autoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                String picked = String.valueOf(autoCompleteTextViewSearch.getAdapter().getItem(position));
                int index = position;
                // Finds the searchResult entry whose address equals the clicked text; if none
                // matches, the adapter position is used unchanged. For example, clicking a
                // suggestion whose text equals the address of searchResult entry 2 gives index 2,
                // whatever position it had in the list.
                for (int i = 0; i < searchResult.size(); i++) {
                    if (picked.equals(searchResult.get(i).address)) {
                        index = i;
                        break;
                    }
                }
                clickSearchSuggestion(index);
            }
        });

        spinnerRenovationYear = (Spinner) this.findViewById(R.id.spinnerRenovationYear);

        generateRenovationYear();

        spinnerRenovationYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Strips every non-digit, so the last entry "<year> and below" gives just the year
                // and the blank first entry gives "", which submitSRXValuationRequest then leaves
                // out.
                String year = renovationYears.get(position).replaceAll("\\D+", "");

                request.renovationYear = year;
                System.out.println("renovation year " + request.renovationYear);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //init autocompleteTextView
        final ArrayAdapter<String> adapterT = new ArrayAdapter<String>(this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
        // Starts with an empty list; SearchTextWatcher sets a fresh adapter each time a search
        // returns results.
        autoCompleteTextViewSearch.setAdapter(adapterT);
        adapterT.notifyDataSetChanged();

        spinnerPropertyType = (Spinner) this.findViewById(R.id.spinner_propertyType);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, propertyArrayList);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        spinnerPropertyType.setAdapter(adapter);
        // Selections made in code through setSelection, as the postal lookups do, also arrive
        // here, so each one updates request.type and then retries the project lookup.
        spinnerPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectPropertyType();
                findProjectSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editText_Floor = (EditText) findViewById(R.id.editTextBuiltIn);
        // Floor and unit edits only matter once a project is found; UnitFloorTextWatcher then
        // drops that project and looks it up again with the new values.
        editText_Floor.addTextChangedListener(new UnitFloorTextWatcher());

        editText_Unit = (EditText) findViewById(R.id.editText_Unit);
        editText_Unit.addTextChangedListener(new UnitFloorTextWatcher());
        editText_AskingPrice.addTextChangedListener(new AskingPriceTextWatcher());

        // External area and renovation cost go into the request on every edit, so later steps see
        // the current text without reading the fields again.
        editText_ExternalArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                recordCurrentState();
            }
        });

        editText_RenovationCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                recordCurrentState();
            }
        });

        // Each time the size field gains focus a reminder toast is shown, and if no project has
        // been found yet a lookup is started so its sizes can fill the fields; findProperty
        // validates first and may show a dialog instead.
        editText_StrataSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Toast toast = Toast.makeText(NewSrxValuationRequestActivity.this, "Check size before you submit", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    if (projectSelected == null) {
                        findProperty();
                    }
                }
            }
        });

        // Keeps request.size in step with the field; this also fires when a lookup fills the field
        // with setText.
        editText_StrataSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                recordCurrentState();
            }
        });

        // Keeps request.lanSize in step with the land size field, including when a lookup fills
        // it.
        editText_LandSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                recordCurrentState();
            }
        });

        viewGroupXValueRequest = (ViewGroup) this.findViewById(R.id.newXValueLayout);
        viewGroupValuationRequest = (ViewGroup) this.findViewById(R.id.newXValuationRequest);

        btnSubmit = (Button) this.findViewById(R.id.button_submit);


        this.findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The submit button validates and opens the payment screen through requestForSubmit.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestForSubmit();
            }
        });

        // Runs last, after every listener is attached, so the prefilled text reaches the watchers;
        // an address of four or more characters also starts a search.
        autoPopulateAddressValue();
    }

    /**
     * Prefills the form from the mortgage application, when one was passed in, and starts the
     * property-type lookup from its postal code.
     */
    private void autoPopulateAddressValue() {
        if (mortgageRateApplicationIdPO != null) {
            autoCompleteTextViewSearch.setText(mortgageRateApplicationIdPO.address);
            if (!StringUtil.isNullOrEmpty(mortgageRateApplicationIdPO.unitNo))
                editText_Unit.setText(mortgageRateApplicationIdPO.unitNo);
            if (!StringUtil.isNullOrEmpty(mortgageRateApplicationIdPO.unitFloor))
                editText_Floor.setText(mortgageRateApplicationIdPO.unitFloor);
            if (!StringUtil.isNullOrEmpty(mortgageRateApplicationIdPO.address))
                autoCompleteTextViewSearch.setText(mortgageRateApplicationIdPO.address);
            // A postal code of 0 is treated as absent; otherwise it is stored in the request and
            // getPropertyType fetches its type, which in turn runs the project lookup.
            if (mortgageRateApplicationIdPO.postalCode != 0) {
                request.postal = String.valueOf(mortgageRateApplicationIdPO.postalCode);
                getPropertyType();
            }
            //if hdb convert to sqm
            if (CommonUtil.isHDB(mortgageRateApplicationIdPO.cdResearchSubtype)) {
                // HDB sizes are shown in square metres here. requestForSubmit and
                // generateParametersForSubmit multiply them back to square feet, so this field
                // and those conversions must agree on the unit.
                editText_StrataSize.setText(String.valueOf(NumberUtil.convertToSqM(Integer.valueOf(mortgageRateApplicationIdPO.size))));
            } else {
                editText_StrataSize.setText(String.valueOf(mortgageRateApplicationIdPO.size));
            }

            // HDB gets a square-metre label, other non-landed types a square-foot label, and
            // landed types keep the label set by setTextViews.
            if (CommonUtil.isHDB(mortgageRateApplicationIdPO.cdResearchSubtype)) {
                textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqm)"), TextView.BufferType.SPANNABLE);
            } else if (!CommonUtil.isLanded(mortgageRateApplicationIdPO.cdResearchSubtype)) {
                textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqft)"), TextView.BufferType.SPANNABLE);
            }

            // Land size is filled whatever the type; for non-landed types its group is hidden once
            // the postal lookup returns.
            editText_LandSize.setText(String.valueOf(mortgageRateApplicationIdPO.landSize));
        }
    }

    /**
     * Sets the starting labels, marking required ones with a coloured asterisk through
     * Html.fromHtml; the asking price label has none. autoPopulateAddressValue and
     * selectPropertyType relabel some of them later.
     */
    void setTextViews() {
        textViewSearchProperty = (TextView) findViewById(R.id.textViewSearchProperty);
        textViewPropertyType = (TextView) findViewById(R.id.textViewPropertyType);
        textViewUnit = (TextView) findViewById(R.id.textViewUnit);
        textViewAskingPrice = (TextView) findViewById(R.id.textViewAskingPrice);
        textViewStrataSize = (TextView) findViewById(R.id.textViewStrataSize);
        textViewSearchProperty.setText(Html.fromHtml("Search Property <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
        textViewPropertyType.setText(Html.fromHtml("Property Type  <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
        textViewUnit.setText(Html.fromHtml("Unit<font color='#EE0000'>*</font> #"), TextView.BufferType.SPANNABLE);
        textViewAskingPrice.setText(Html.fromHtml("Asking Price($)"), TextView.BufferType.SPANNABLE);
        textViewStrataSize.setText(Html.fromHtml("Strata Size(Sqft)<font color='#99A5A9'>Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
    }

    /**
     * Pairs the key and value arrays by index, so the value array needs at least as many entries
     * as the key array, and resets the current list to all types.
     */
    private void initialPropertyTypes() {
        propertyTypesAll.clear();
        String[] keys = getResources().getStringArray(R.array.valuationPropertyTypeKey);
        String[] values = getResources().getStringArray(R.array.valuationPropertyTypeValue);
        for (int i = 0; i < keys.length; i++) {
            PropertyType propertyType = new PropertyType();
            propertyType.propertySubType = keys[i];
            propertyType.name = values[i];
            propertyTypesAll.add(propertyType);
        }
        propertyTypesCurrent.clear();
        propertyTypesCurrent.addAll(propertyTypesAll);
    }

    /**
     * Narrows propertyTypesCurrent: it starts from nine codes, narrows to one group when
     * propertyType is "1" or "2", then to the single propertySubType if that is in the group and
     * not "0". For example, type "1" with subtype "3" keeps only code "3", while type "1" with
     * subtype "7" keeps codes "1" to "4", since "7" is outside that group.
     */
    private void setPropertyTypeModel(String propertyType, String propertySubType) {
        //all, hdb, condo,other= 9 type
        String[] propertySubTypes = new String[]{"6", "7", "5", "8", "10", "1", "2", "3", "4"};
        if (!StringUtil.isNullOrEmpty(propertyType)) {
            if (propertyType.equals("1")) {
                propertySubTypes = new String[]{"1", "2", "3", "4"};
            } else if (propertyType.equals("2")) {
                propertySubTypes = new String[]{"6", "7", "5", "8", "10",};
            }
        }
        if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equals("0") && Arrays.asList(propertySubTypes).contains(propertySubType)) {
            propertySubTypes = new String[]{propertySubType};
        }
        propertyTypesCurrent.clear();
        for (PropertyType pt : propertyTypesAll) {
            if (Arrays.asList(propertySubTypes).contains(pt.propertySubType)) {
                propertyTypesCurrent.add(pt);
            }
        }
        // If no entry of propertyTypesAll matched the codes, the full list is used so the choice
        // is never empty.
        if (propertyTypesCurrent.size() == 0) {
            propertyTypesCurrent.addAll(propertyTypesAll);
        }
    }

    /**
     * Takes the postal code and building number of the chosen result, then asks for the property
     * type at that postal code; the response sets the spinner and land-size field and runs the
     * project lookup.
     */
    private void clickSearchSuggestion(int position) {
        // The position is an index into searchResult, matched from the clicked suggestion.
        request.postal = searchResult.get(position).postalCode;
        request.buildingNum = searchResult.get(position).buildingNum;
        // Captures the floor and unit already typed so the project lookup at the end of the
        // response can use them.
        recordCurrentState();

        //get property type dropdown by postal code
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("skipCommercial", "Y");
        parameters.put("postalCode", request.postal);
        parameters.put("subType", "0");

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {

                System.out.println("json result 2 from VALUATION_GET_PROPERTY_TYPE" + json.toString());
                recordCurrentState();

                // The subtype read here, outside the has("data") check, decides the land-size
                // visibility below; the copy in selectedAddressResult decides the spinner
                // position.
                json.getJSONObject("data").getString("propertyType");
                String propertySubType = json.getJSONObject("data").getString("propertySubType");

                if (json.has("data")) {
                    JSONObject data = json.getJSONObject("data");

                    // A fresh object is used so fields missing from this response don't carry over
                    // from an earlier address.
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
                        // The building number from this response replaces the one taken from the
                        // search suggestion.
                        request.buildingNum = selectedAddressResult.buildingNum;
                    }
                    if (data.has("possiblyNoUnit") && !data.isNull("possiblyNoUnit")) {
                        selectedAddressResult.possiblyNoUnit = data.getBoolean("possiblyNoUnit");
                    }
                    if (data.has("address") && !data.isNull("address")) {
                        selectedAddressResult.address = data.getString("address");
                    }


                }

                //update view
                List<String> propertySelectedKeyList = Arrays.asList(getResources().getStringArray(R.array.srxValuationPropertyKey));
                if (!StringUtil.isNullOrEmpty(selectedAddressResult.propertySubType)) {

                    // The index comes from the same key array that backs propertyKeyArrayList, so
                    // the spinner position and request.type agree; a changed selection also fires
                    // the spinner listener, which reruns selectPropertyType.
                    int position = propertySelectedKeyList.indexOf(selectedAddressResult.propertySubType);
                    spinnerPropertyType.setSelection(position);
                }

                if (CommonUtil.isLanded(Integer.parseInt(propertySubType))) {
                    viewGroupLandSize.setVisibility(View.VISIBLE);
                    editText_LandSize.setVisibility(View.VISIBLE);
                } else {
                    viewGroupLandSize.setVisibility(View.GONE);
                    editText_LandSize.setVisibility(View.GONE);
                }

                // Runs the project lookup now; if the spinner selection changed, its listener runs
                // another one.
                findProjectSelected();

            }
        });

        task.setCloseWhenError(false);
        task.execute();
    }

    /**
     * The same postal-code lookup as clickSearchSuggestion, used when the postal code already sits
     * in the request from the mortgage application instead of coming from a picked suggestion.
     */
    private void getPropertyType() {
        //get property type dropdown by postal code
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("skipCommercial", "Y");
        parameters.put("postalCode", request.postal);
        parameters.put("subType", "0");

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                System.out.println("json result 2 from VALUATION_GET_PROPERTY_TYPE" + json.toString());
                recordCurrentState();

                json.getJSONObject("data").getString("propertyType");
                String propertySubType = json.getJSONObject("data").getString("propertySubType");

                if (json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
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
                        request.buildingNum = selectedAddressResult.buildingNum;
                    }
                    if (data.has("possiblyNoUnit") && !data.isNull("possiblyNoUnit")) {
                        selectedAddressResult.possiblyNoUnit = data.getBoolean("possiblyNoUnit");
                    }
                    if (data.has("address") && !data.isNull("address")) {
                        selectedAddressResult.address = data.getString("address");
                    }

                }

                //update view
                List<String> propertySelectedKeyList = Arrays.asList(getResources().getStringArray(R.array.srxValuationPropertyKey));
                if (!StringUtil.isNullOrEmpty(selectedAddressResult.propertySubType)) {

                    int position = propertySelectedKeyList.indexOf(selectedAddressResult.propertySubType);
                    spinnerPropertyType.setSelection(position);
                }

                if (CommonUtil.isLanded(Integer.parseInt(propertySubType))) {
                    viewGroupLandSize.setVisibility(View.VISIBLE);
                    editText_LandSize.setVisibility(View.VISIBLE);
                } else {
                    viewGroupLandSize.setVisibility(View.GONE);
                    editText_LandSize.setVisibility(View.GONE);
                }


                findProjectSelected();

            }
        });

        task.setCloseWhenError(false);
        task.execute();
    }

    /**
     * Returns the display names of the current filtered types, in list order.
     */
    private List<String> getPropertyTypeList() {
        final List<String> result = new ArrayList<>();
        for (PropertyType propertyType : propertyTypesCurrent) {
            result.add(propertyType.name);
        }
        return result;
    }

    /**
     * False when no type is chosen; otherwise request.type must parse as an integer.
     */
    private boolean isPropertyHdb() {
        return StringUtil.isNullOrEmpty(request.type) ? false : CommonUtil.isHDB(Integer.parseInt(request.type));
    }

    /**
     * Reads the chosen type into the request, sets the land type and unit and land-size fields to
     * match, and drops any project found for the previous type.
     */
    private void selectPropertyType() {
        recordCurrentState();
        int position = spinnerPropertyType.getSelectedItemPosition();

        // The same position indexes the key list because the spinner adapter was built from
        // propertyArrayList.
        request.type = propertyKeyArrayList.get(position);
        String text = propertyArrayList.get(position);
        if (!StringUtil.isNullOrEmpty(text)) {
            // The land type is "L" when the display name contains "Land" and "S" otherwise,
            // including for an empty name.
            if (text.contains("Land")) {
                request.landType = "L";
            } else {
                request.landType = "S";
            }
        } else {
            request.landType = "S";
        }

        // Clearing the floor and unit fields fires UnitFloorTextWatcher, and the unit label loses
        // its asterisk since landed types need no unit.
        if (CommonUtil.isLanded(Integer.parseInt(request.type))) {
            // landed: clear unit and floor, show land size
            request.unit = null;
            request.floor = null;
            editText_Floor.setText("");
            editText_Unit.setText("");
            textViewUnit.setText(Html.fromHtml("Unit #"), TextView.BufferType.SPANNABLE);
            viewGroupLandSize.setVisibility(View.VISIBLE);
            editText_LandSize.setVisibility(View.VISIBLE);
        } else {
            textViewUnit.setText(Html.fromHtml("Unit<font color='#EE0000'>*</font> #"), TextView.BufferType.SPANNABLE);
            viewGroupLandSize.setVisibility(View.GONE);
            editText_LandSize.setVisibility(View.GONE);
        }

        //init project
        projectSelected = null;
        // Clears the street id, size and PES values tied to the old project, so a new lookup has
        // to succeed before submit passes validation.
        setRequestValuesAfterProjectIsSelected();
    }

    /**
     * Clears street id, size and the PES flag and size on every call, then, only when a project
     * exists, fills street id, project name, tenure and address from it; when no project exists,
     * project name, tenure and address keep their earlier values.
     */
    private void setRequestValuesAfterProjectIsSelected() {
        request.crunchStreetId = null;
        // A cleared size is filled again from the strata field by the next recordCurrentState.
        request.size = null;

        request.includePes = false;
        request.pesSize = null;
        if (projectSelected != null) {
            request.crunchStreetId = projectSelected.getStreetId();

            request.projectName = projectSelected.getName();
            String tenureYears = projectSelected.tenure;
            // Tenure is "99" when the project has none, "0" when its text contains "free" in any
            // case, and "99 " otherwise.
            if (StringUtil.isNullOrEmpty(projectSelected.tenure))
                request.tenure = "99";
            else if (tenureYears.toLowerCase().contains("free")) {
                request.tenure = "0";
            } else {
                request.tenure = "99 ";
            }

            // An empty street gives an address that starts as "".
            String val = "";
            if (!StringUtil.isNullOrEmpty(projectSelected.street)) {
                val = projectSelected.street;
            }
            String address = val;
            if (!StringUtil.isNullOrEmpty(request.unit) && !StringUtil.isNullOrEmpty(request.floor)) {
                // The floor and unit are appended only when both are set. For example, street "X",
                // floor "12" and unit "05" give "X# 12-05".
                address = val + "# " + request.floor + "-" + request.unit;
            }
            request.address = address;
        }
    }

    /**
     * Shows the disclaimer text in a dialog; the View parameter gives it the signature of a view
     * click handler.
     */
    public void showDisclaimer(View view) {
        UIUtil.getAlertDialog(this, "Agent Connect ", this.getString(R.string.disclaimer_info)).show();
    }

    /**
     * Copies every input field, trimmed, into the request, with the asking price taken from
     * getNumberString; empty fields become "" rather than null. Most steps call it first so the
     * request matches the screen.
     */
    private void recordCurrentState() {
        request.floor = editText_Floor.getText().toString().trim();
        request.unit = editText_Unit.getText().toString().trim();
        request.size = editText_StrataSize.getText().toString().trim();
        request.askingPrice = editText_AskingPrice.getNumberString();
        request.pesSize = editText_ExternalArea.getText().toString().trim();//private external area
        request.renovationCost = editText_RenovationCost.getText().toString().trim();
        request.lanSize = editText_LandSize.getText().toString().trim();
    }

    /**
     * Runs the getProject lookup only when enough is known, returning quietly otherwise; on a
     * response it keeps the first project, fills the size fields from it and derives street id,
     * tenure and address.
     */
    private void findProjectSelected() {
        if (StringUtil.isNullOrEmpty(request.postal)) {
            return;
        }

        // When the postal lookup flagged the address as possiblyNoUnit, no lookup is made here.
        if (selectedAddressResult.possiblyNoUnit != null && selectedAddressResult.possiblyNoUnit) {
            return;
        } else {
            if (StringUtil.isNullOrEmpty(request.type))
                return;
            // Non-landed types need a floor and a unit, and the floor must be an optional b or B
            // followed by digits. For example, "12" and "B1" pass and "12A" fails; landed types
            // need neither.
            if (!CommonUtil.isLanded(Integer.parseInt(request.type)) && (StringUtil.isNullOrEmpty(request.floor) || !request.floor.matches("((b|B)?[0-9]*)") || StringUtil.isNullOrEmpty(request.unit))) {
                return;
            }
        }
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("postal", request.postal);
        parameters.put("type", request.type);
        // Floor and unit are sent only for non-landed types, matching the checks above.
        if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
            parameters.put("floor", request.floor);
            parameters.put("unit", request.unit);
        }
        // Up to fifty projects are asked for, but only the first one is used.
        parameters.put("limit", "50");
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                recordCurrentState();
                final Type type = new TypeToken<List<ValuationProjectPo>>() {
                }.getType();
                List<ValuationProjectPo> result = new Gson().fromJson(json.getString("data"), type);
                // An empty result shows a dialog and clears the project, so validateRequest will
                // reject the request until another lookup succeeds.
                if (result.size() == 0) {
                    UIUtil.getAlertDialog(NewSrxValuationRequestActivity.this, getString(R.string.app_name), getString(R.string.newIndicativeValuation_noProjectFound)).show();
                    projectSelected = null;
                } else {
                    projectSelected = result.get(0);
                }

                //autopopulate built in area
                if (projectSelected != null && !StringUtil.isNullOrEmpty(projectSelected.getSize())) {
                    if (CommonUtil.isLanded(Integer.parseInt(request.type))) {
                        if (!StringUtil.isNullOrEmpty(projectSelected.gfa) && !projectSelected.gfa.equalsIgnoreCase("0")) {
                            editText_StrataSize.setText(projectSelected.gfa);
                        }
                        if (!StringUtil.isNullOrEmpty(projectSelected.getSize()) && !projectSelected.getSize().equalsIgnoreCase("0")) {
                            editText_LandSize.setText(projectSelected.getSize());
                        }
                    } else {
                        if (!StringUtil.isNullOrEmpty(projectSelected.getSize()) && !projectSelected.getSize().equalsIgnoreCase("0"))
                            editText_StrataSize.setText(projectSelected.getSize());
                    }
                }
                setRequestValuesAfterProjectIsSelected();
            }
        });
        task.setCloseWhenError(false);
        task.setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE);
        task.execute();
    }

    /**
     * The lookup started when the size field gains focus: unlike findProjectSelected it shows
     * dialogs for invalid input, requires a type, and fills the size fields even when the project
     * value is "0".
     */
    private void findProperty() {
        recordCurrentState();
        // validateTop shows its own dialog when it fails.
        if (!validateTop()) {
            return;
        } else if (StringUtil.isNullOrEmpty(request.type)) {
            UIUtil.getAlertDialog(this, "Agent Connect", "Please Property Type").show();
            return;
        }

        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("postal", request.postal);
        parameters.put("type", request.type);
        if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
            parameters.put("floor", request.floor);
            parameters.put("unit", request.unit);
        }
        parameters.put("limit", "50");
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                recordCurrentState();
                final Type type = new TypeToken<List<ValuationProjectPo>>() {
                }.getType();
                List<ValuationProjectPo> result = new Gson().fromJson(json.getString("data"), type);
                if (result.size() == 0) {
                    UIUtil.getAlertDialog(NewSrxValuationRequestActivity.this, getString(R.string.app_name), getString(R.string.newIndicativeValuation_noProjectFound)).show();
                    projectSelected = null;
                } else {
                    projectSelected = result.get(0);
                }


                //autopopulate built in area
                if (projectSelected != null && !StringUtil.isNullOrEmpty(projectSelected.getSize())) {
                    if (CommonUtil.isLanded(Integer.parseInt(request.type))) {
                        if (!StringUtil.isNullOrEmpty(projectSelected.gfa)) {
                            editText_StrataSize.setText(projectSelected.gfa);
                        }
                        if (!StringUtil.isNullOrEmpty(projectSelected.getSize()))
                            editText_LandSize.setText(projectSelected.getSize());
                    } else {
                        if (!StringUtil.isNullOrEmpty(projectSelected.getSize()))
                            editText_StrataSize.setText(projectSelected.getSize());
                    }
                }

                request.size = editText_StrataSize.getText().toString();
                request.lanSize = editText_LandSize.getText().toString();
                setRequestValuesAfterProjectIsSelected();
            }
        });
        task.setCloseWhenError(false);
        task.setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE);
        task.execute();
    }

    private void submit() {
        recordCurrentState();

        if (!validateRequest()) {
            return;
        }
    }

    /**
     * Refreshes and validates the request, builds the summary passed to the payment screen
     * alongside the request itself, and starts that screen for a result.
     */
    private void requestForSubmit() {
        recordCurrentState();
        if (!validateRequest()) {
            return;
        }
        XValuationRequestPo vp = new XValuationRequestPo();
        String projectNamePlusAddress = "";
        // When opened from a mortgage, the project name and size come straight from the address
        // and size fields instead of from the request.
        if (isFromMortgage) {
            String projectName = String.valueOf(autoCompleteTextViewSearch.getText());
            String strataSize = String.valueOf(editText_StrataSize.getText());
            vp.projectName = projectName;
            vp.sizeSqft = strataSize;

        } else {
            vp.projectName = request.projectName;
            vp.sizeSqft = request.size;
        }
        // For an HDB application the size field shows square metres (autoPopulateAddressValue),
        // but the payment screen and the request it sends take square feet.
        if (mortgageRateApplicationIdPO != null && CommonUtil.isHDB(mortgageRateApplicationIdPO.cdResearchSubtype)) {
            // For example, 90 sqm gives 90 × 10.7639 = 968.751, which the pattern without decimals
            // formats as "969"; request.size is overwritten too, so the "NewRequest" extra carries
            // square feet as well.
            vp.sizeSqft = request.size = new DecimalFormat("######").format(Double.parseDouble(request.size) * 10.7639);
        }


        // The address derived from the project is used when set; otherwise the search text is used
        // and written back into the request so both extras carry the same address.
        if (request.address != null) {
            projectNamePlusAddress = request.address;
            vp.fullAddress = projectNamePlusAddress;
        } else {
            projectNamePlusAddress = String.valueOf(autoCompleteTextViewSearch.getText());
            vp.fullAddress = projectNamePlusAddress;
            request.address = projectNamePlusAddress;
        }

        vp.renovationCost = request.renovationCost;
        vp.renovationYear = request.renovationYear;
        vp.pesSize = request.pesSize;
        vp.propertyType = request.type;
        vp.postalCode = request.postal;


        Intent intent = new Intent(this, ValuationPaymentActivity.class);
        intent.putExtra("valuationRequestId", "");
        intent.putExtra("ValuationRequest", vp);
        intent.putExtra("NewRequest", request);

        // The application id is passed only when this screen was opened from one.
        if (mortgageRateApplicationIdPO != null) {
            intent.putExtra("mortgageRateApplicationId", String.valueOf(mortgageRateApplicationIdPO.id));
        }

        // The result is set before launching; onActivityResult sets it again and finishes this
        // screen when the payment screen returns.
        setResult(RESULT_OK);
        startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
    }

    /**
     * Posts the request fields under the submitSrxValuationRequest action; when the response holds
     * a valuationRequest, it builds a summary with the returned id and opens the photo upload
     * screen under MAKE_PAYMENT_REQUEST, so onActivityResult finishes this screen afterwards.
     */
    private void submitSRXValuationRequest() {
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "submitSrxValuationRequest");
        parameters.put("fullAddress", request.address);
        parameters.put("askingPrice", request.askingPrice);
        parameters.put("postalCode", request.postal);
        parameters.put("propertyType", request.type);
        parameters.put("propertySize", request.size);
        parameters.put("crunchResearchStreetId", request.crunchStreetId);
        // Landed types send a land type only when one is set; other types always send one, "S"
        // when none is set.
        if (CommonUtil.isLanded(Integer.parseInt(request.type))) {
            if (!StringUtil.isNullOrEmpty(request.landType))
                parameters.put("landType", request.landType);
        } else {
            parameters.put("landType", StringUtil.isNullOrEmpty(request.landType) ? "S" : request.landType);
        }
        // The builtArea parameter carries the land size field value.
        parameters.put("builtArea", request.lanSize);
        parameters.put("tenureYears", request.tenure);
        parameters.put("unitNo", request.unit);
        parameters.put("unitFloor", request.floor);
        parameters.put("pesSize", request.pesSize);

        // Renovation cost and year are optional and left out when empty, as with the blank first
        // year entry.
        if (!StringUtil.isNullOrEmpty(request.renovationCost))
            parameters.put("renovationCost", request.renovationCost);

        if (!StringUtil.isNullOrEmpty(request.renovationYear))
            parameters.put("renovationYear", request.renovationYear);


        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", parameters, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("valuationRequest")) {
                    final Type type = new TypeToken<SrxValuationRequestPO>() {
                    }.getType();
                    SrxValuationRequestPO result = new Gson().fromJson(json.getString("valuationRequest"), type);

                    XValuationRequestPo vp = new XValuationRequestPo();
                    vp.projectName = request.projectName;
                    vp.fullAddress = request.address;
                    vp.sizeSqft = request.size;
                    vp.renovationCost = request.renovationCost;
                    vp.renovationYear = request.renovationYear;
                    vp.pesSize = request.pesSize;
                    vp.srxValuationRequestId = result.id;

                    Intent intent = new Intent(NewSrxValuationRequestActivity.this, ValuationPhotoUploadActivity.class);
                    intent.putExtra("ValuationRequest", vp);

                    setResult(RESULT_OK);
                    startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                }
            }
        });
        task.setCloseWhenError(false);
        task.setCheckResponse(true);
        task.execute();
    }

    /**
     * Posts the parameters from generateParametersForSubmit to addAutoRequest; on a response it
     * returns "complete" = "1" to the caller and finishes.
     */
    private void submitRequest() {
        final Map<String, String> parameters = generateParametersForSubmit();

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=addAutoRequest", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                System.out.println("auto request result VALUATION_NEW_REQUEST_ADD_AUTO_REQUEST" + json.toString());
                Intent resultIntent = new Intent();
                resultIntent.putExtra("complete", "1");
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        task.setCloseWhenError(false);
        task.setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE);
        task.execute();
    }

    /**
     * Builds the renovation year choices: a blank entry, the current year down to nine years
     * earlier, then the year ten years earlier with " and below", twelve entries in all.
     */
    private void generateRenovationYear() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        renovationYears.clear();
        renovationYears.add("");
        for (int i = 0; i < 11; i++) {
            // The last pass, i equal to 10, is the only one that adds the suffix.
            if (i == 10) {
                renovationYears.add(year - i + " and below");
            } else {
                renovationYears.add(String.valueOf(year - i));
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, renovationYears);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        spinnerRenovationYear.setAdapter(adapter);
    }

    /**
     * Checks run in order: floor and unit through validateTop, then an integer size, then a chosen
     * type, then a street id; the street id is set only by a successful project lookup, so
     * submitting needs a found project.
     */
    private boolean validateRequest() {
        if (!validateTop()) {
            return false;
        } else if (!StringUtil.isInteger(request.size)) {
            showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_sizeNotValid));
            return false;
        } else if (StringUtil.isNullOrEmpty(request.type)) {
            showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_pesSizeNotValid));
            return false;
        } else if (StringUtil.isNullOrEmpty(request.crunchStreetId)) {
            showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_noProjectFound));
            return false;
        }
        return true;
    }

    /**
     * All checks are skipped when the address is flagged possiblyNoUnit. Non-landed types need a
     * floor of an optional b or B plus digits and a unit; when no type is chosen it shows a
     * prompt, and the callers check request.type themselves afterwards.
     */
    private boolean validateTop() {
        if (selectedAddressResult.possiblyNoUnit == null || !selectedAddressResult.possiblyNoUnit) {
            if (!StringUtil.isNullOrEmpty(request.type)) {
                if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
                    if (StringUtil.isNullOrEmpty(request.floor) || !request.floor.matches("((b|B)?[0-9]*)")) {
                        showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_floorNotValid));
                        return false;
                    }

                    if (StringUtil.isNullOrEmpty(request.unit)) {
                        showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_unitNotValid));
                        return false;
                    }
                }
            } else {
                UIUtil.getAlertDialog(this, "Agent Connect", "Please Choose Property Type").show();
            }
        }
        return true;
    }

    /**
     * Builds the addAutoRequest parameters; request.type must parse as an integer, and for
     * non-landed types floor and unit must be non-null before they are upper-cased.
     */
    private Map<String, String> generateParametersForSubmit() {
        final boolean isHDB = isPropertyHdb();
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("postal", request.postal);
        if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
            parameters.put("floor", request.floor.toUpperCase());
            parameters.put("unit", request.unit.toUpperCase());
        }
        parameters.put("streetId", request.crunchStreetId);
        parameters.put("type", request.type);
        parameters.put("buildingNum", request.buildingNum);
        // HDB sizes are entered in sqm, convert to sqft
        if (isHDB) {
            DecimalFormat df = new DecimalFormat("######");
            // For example, a size of 100 sqm gives 100 × 10.7639 = 1076.39, sent as "1076".
            parameters.put("size", df.format(Double.parseDouble(request.size) * 10.7639));
        } else {
            parameters.put("size", request.size);
        }
        parameters.put("includePes", request.includePes ? "YES" : "NO");
        // PES size is sent only when set, converted to square feet the same way for HDB.
        if (!StringUtil.isNullOrEmpty(request.pesSize)) {
            if (isHDB) {
                DecimalFormat df = new DecimalFormat("######");
                parameters.put("pesSize", df.format(Double.parseDouble(request.pesSize) * 10.7639));
            } else {
                parameters.put("pesSize", request.pesSize);
            }
        }
        parameters.put("saleOrRent", "B");
        parameters.put("cdPlatform", "1");
        parameters.put("cdApp", "0");
        // If the version name can't be read, the error goes to ExceptionHandler and the map is
        // returned without "appVersion".
        try {
            parameters.put("appVersion", PackageUtil.getAppVersionName(this));
        } catch (GeneralException e) {
            new ExceptionHandler(this, e, false).run();
        }
        return parameters;
    }

    /**
     * An OK result from the X-value-plus screen finishes this one; a return from the payment or
     * photo upload screen always finishes it with RESULT_OK, whatever result came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_X_VALUE_PLUS) {
            if (resultCode == RESULT_OK) {
                finish();
            }

        } else if (requestCode == MAKE_PAYMENT_REQUEST) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();

            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Searches addresses as the user types and drops any found project once the address text
     * changes.
     */
    private class SearchTextWatcher implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String sString = s.toString().trim();
            // Fewer than four characters start no search.
            if (sString.length() >= 4) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("query", sString);
                parameters.put("limit", "50");

                // The previous search task is cancelled so its response doesn't replace
                // suggestions for the newer text.
                if (taskSearch != null) {
                    taskSearch.cancel(true);
                }
                taskSearch = new SimpleRequestResponseTask(NewSrxValuationRequestActivity.this, PackageUtil.getBaseUrl(NewSrxValuationRequestActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        final Type type = new TypeToken<List<AddressResult>>() {
                        }.getType();
                        List<AddressResult> result = new Gson().fromJson(json.getString("data"), type);

                        // An empty result keeps the previous suggestions. searchResult and
                        // suggestion are filled in the same order, so a clicked suggestion's text
                        // finds its entry in searchResult.
                        if (!result.isEmpty()) {
                            searchResult.clear();
                            List<String> suggestion = new ArrayList<>();

                            for (AddressResult ar : result) {
                                searchResult.add(ar);
                                suggestion.add(ar.address);
                            }

                            final ArrayAdapter<String> adapterT = new ArrayAdapter<String>(NewSrxValuationRequestActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, suggestion);

                            autoCompleteTextViewSearch.setAdapter(adapterT);

                            adapterT.notifyDataSetChanged();
                        }
                    }
                });
                taskSearch.setCloseWhenError(false);
                // This search runs in the background: no progress bar, and exceptions are
                // suppressed.
                taskSearch.setShowProgressBar(false);
                taskSearch.setSuppressException(true);
                taskSearch.execute();
            }
            // Any edit to the address after a project was found clears the postal code and the
            // project, so a suggestion must be picked again before the lookup can run; edits made
            // by setText count too.
            if (projectSelected != null) {
                recordCurrentState();
                request.postal = null;
                projectSelected = null;
                setRequestValuesAfterProjectIsSelected();
            }
        }
    }

    /**
     * A type code and display name paired from the two resource arrays.
     */
    private class PropertyType {
        private String propertySubType;
        private String name;
    }

    /**
     * Gson fills these by field name from the search response, and the postal lookups fill them by
     * hand; possiblyNoUnit is a Boolean so an absent value stays null.
     */
    private class AddressResult {
        private String postalCode, buildingKey, propertyType, propertySubType, address, buildingNum;
        private Boolean possiblyNoUnit;
    }

    /**
     * Acts only once a project has been found: it records the fields, drops the project and looks
     * it up again with the new floor and unit; before that, the request picks up the values at the
     * next recordCurrentState.
     */
    private class UnitFloorTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (projectSelected != null) {
                recordCurrentState();
                projectSelected = null;
                setRequestValuesAfterProjectIsSelected();
                findProjectSelected();
            }
        }
    }

    /**
     * Records the asking price only while a project exists; otherwise the next recordCurrentState
     * picks it up.
     */
    private class AskingPriceTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (projectSelected != null) {
                recordCurrentState();
            }
        }
    }
}
