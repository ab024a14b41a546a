/*
 * Collects employment details for up to two borrowers on a residential mortgage application, or
 * property and current-loan details on a commercial one, and saves them through the mortgage
 * endpoint before moving the user on. onCreateView inflates one of two layouts depending on
 * isResidential, wires its widgets and prefills them from the ApplicationPO held by the hosting
 * IPAApplicationFormActivity. On Next or Save, prepareApplicationPO or
 * prepareApplicationPOCommercial copies the form into an ApplicationPO.
 * addUpdateMortgageApplication or addUpdateMortgageCurrentFinancier then posts it as JSON, stores
 * the server's reply back on the activity and chooses the next screen. In the commercial layout,
 * typing runs an address search, a picked suggestion supplies the postal code, block number and
 * subtype kept in fields, and findProperty looks up a project from them.
 */
package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.EnterPropertyAddressActivity;
import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.Mortgage_Financing_Activity;
import sg.eldaza.mobile.activity.Mortgage_Find_Mortgage_Activity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.CurrentFinancierPO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * isResidential is public and true unless a caller changes it before onCreateView runs.
 * onCreateView reads it once to choose the layout, and the commercial save path reads it again to
 * pick the next screen. Each widget field is assigned only in its own layout's branch, so the
 * other layout's widget fields stay null while this view exists.
 */
public class IPAApplicationEmploymentDetailFragment extends Fragment {
    /**
     * Backs both employment-status spinners. loadMortgageMappings clears and refills this same
     * instance, so both adapters built over it show the server's statuses.
     */
    private List<CategoryInfo> employmentStatusList;
    /**
     * Holds the latest address-search task so SearchTextWatcher can cancel it before it starts a
     * newer query.
     */
    private SimpleRequestResponseTask taskSearch;
    View borrowerTwoView;
    Spinner spinnerEmploymentStatusB1, spinnerEmploymentStatusB2, spinnerEmploymentMonthB1, spinnerEmploymentMonthB2, spinnerPropertyType;
    EditText editTextCompanyNameB1, editTextDesignationB1, editTextCompanyNameB2, editTextDesignationB2;
    AutoCompleteTextView editTextEmploymentYearB1, editTextEmploymentYearB2;
    /**
     * Subtype choices offered after a suggestion is picked; setPropertyTypeModel rebuilds it and
     * getPropertyTypeList reads names from it.
     */
    private final List<PropertyType> propertyTypesCurrent = new ArrayList<>();
    /**
     * Full list that setPropertyTypeModel filters by subtype key; it is copied whole when no entry
     * passes the filter.
     */
    private final List<PropertyType> propertyTypesAll = new ArrayList<>();
    /**
     * Kept parallel to the suggestion strings in the address adapter: entry i is the AddressResult
     * whose address is suggestion i. This lets a clicked suggestion be mapped back to its postal
     * code.
     */
    private final List<AddressResult> searchResult = new ArrayList<>();
    /**
     * First project returned by findProperty. It is cleared when the address text changes or when
     * the lookup returns no project.
     */
    private ValuationProjectPo projectSelected;
    /**
     * Replaced with an empty AddressResult each time a postal-code lookup reply carries data.
     */
    private AddressResult selectedAddressResult = new AddressResult();
    /**
     * Raw text of the others-specify, built-in area and land area boxes, captured on each
     * commercial save.
     */
    String propertyTypeOther, builtSize, landSize;

    /**
     * Month values 0 to 11. A spinner position indexes both this list and
     * employmentMonthValueList, whose labels line up with it one to one.
     */
    private List<Integer> employmentMonthList;
    /**
     * Spinner labels built in fillUpTheForm, one per entry of employmentMonthList.
     */
    private List<String> employmentMonthValueList;

    /**
     * Application captured from the activity when the view is created. The commercial save starts
     * from this object and the commercial Next path reads its applicationType, while the
     * residential save re-reads the activity on every call.
     */
    private ApplicationPO applicantPO;
    /**
     * String snapshots of the commercial form, overwritten on each prepareApplicationPOCommercial
     * call and then converted into the ApplicationPO's typed fields.
     */
    String otpDate, paymentMethod, topDate, monthlyRent, monthlyRentExpiry, yrs, termLoan, termloanUndisbursed, termloanEquity, overdraft, overdraftLimit, address, country, unitFloor, unitNo, propertytype, purchasePrice, purpose, tenureYears, withEffectDate;
    /**
     * Postal code of the picked suggestion as an int. clickSearchSuggestion sets it, and the
     * commercial save copies it into postalCode and the project lookup; it stays 0 until a
     * suggestion is picked.
     */
    public int postCode;
    private ClientPortfolioPO clientPortfolioPO;
    private ClientPortfolioItemPO portfolioItemPO;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    /**
     * Subtype from the postal-code lookup. The commercial save keeps it only when the
     * others-specify box has text; otherwise the spinner's type replaces it.
     */
    public int propertySubtype;
    String buildingNum;
    /**
     * Block number from the lookup's buildingNum. It keeps its previous value when a reply lacks
     * that key or holds null there.
     */
    public String blockNum;
    /**
     * Application read by fillUpTheFormCommercial. findProperty's reply later writes a street id
     * onto it.
     */
    ApplicationPO applicationPO;
    /**
     * True when the property-status spinner reads Completed. It decides whether the year spinner's
     * value is saved as dateComplete or topDate.
     */
    boolean isCompleted;
    /**
     * Request code for screens started from the save handlers. The residential save-and-exit
     * launch uses 11 instead.
     */
    private static final int VIEW_RATE = 10;
    /**
     * Replaced from the activity in onCreateView. It sets applicationMode to 2 when true and 1
     * when false, and when false the full commercial sections are made visible.
     */
    private boolean isExpress = true;
    DatePickerDialog datePickerTopExpected;
    DatePickerDialog datePickerOTPDate;
    DatePickerDialog datePickerExpires;
    DatePickerDialog datePickerWithEffect;
    /**
     * Formats picked dates as a day, a three-letter month and a four-digit year joined by hyphens.
     * It is created only in the commercial branch.
     */
    private SimpleDateFormat dateFormatter;
    // commercial layout
    RadioGroup purchaseFinancing, radioPurchasingFrom, radioforRefinancing, radioOtpGranted;
    EditText editTextBuiltInArea, editTextLandArea, editTextLoanFinancingUndisbursed, editTextEquityLoan;
    EditText editTextOverdraft, editTextOverdraftLimit, editTextMonthlyRental, editTextExistingBank;
    EditText editTextTermLoan, editTextOthersSpecify, editTexFloor, editTextEstimatedMarketValue, editTextUnit;
    private AutoCompleteTextView editTextAutoCompleteAddress;
    Spinner spinner_tenure, spinner_purpose, spinner_propertyLocation, spinner_propertyType;
    RelativeLayout layoutMonthlyRental, layoutYears;
    LinearLayout linearLayoutPurpose, linearWithEffectFrom, commercial_property_financing_full, commercial_property_refinancing_full;
    TextView textViewDateOfOTP, textViewExpiresDate, textViewWithTopExpected, with_effect_from, textViewPropertyToPurchase;
    TextView textViewOTPDate, textViewPurposeType, textViewWithEffectFrom;
    Spinner spinner_with_property_status, spinner_with_payment_method, spinner_with_top;

    EditText editTextYears;
    public boolean isResidential = true;
    /**
     * Index of the checked purchasing-from radio button. On a commercial save it is converted in
     * place to 1 for the first button and 2 for any other.
     */
    int purchaseFrom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the form opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Both layouts need the activity's application, consents, portfolio item and portfolio.
        // They are captured once here for the save handlers, so the host must be an
        // IPAApplicationFormActivity or these casts throw ClassCastException.
        applicantPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        portfolioItemPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();
        clientPortfolioPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioPO();
        // The express flag has to be known before the commercial branch decides which sections to
        // show.
        isExpress = ((IPAApplicationFormActivity) getActivity()).getAPPLICATION_MODE();
        employmentStatusList = new ArrayList<>();
        // The two branches build unrelated widget sets and return different root views.
        if (isResidential) {
            View view = inflater.inflate(R.layout.fragment_ipaapplication_employment_detail, container, false);

            // Add Event Listener

            view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons build the application from the current form. The flag tells the
                    // save handler whether to leave for the financing screen (true) or continue
                    // inside the form (false).
                    addUpdateMortgageApplication(false, prepareApplicationPO());
                }
            });

            view.findViewById(R.id.btnSaveAndExist).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addUpdateMortgageApplication(true, prepareApplicationPO());
                }
            });

            spinnerEmploymentStatusB1 = (Spinner) view.findViewById(R.id.spinner_employmentstatus1);
            editTextCompanyNameB1 = (EditText) view.findViewById(R.id.editTextCompanyNameB1);
            editTextDesignationB1 = (EditText) view.findViewById(R.id.editTextDesignationB1);
            editTextEmploymentYearB1 = (AutoCompleteTextView) view.findViewById(R.id.editText_employmentYear1);
            spinnerEmploymentMonthB1 = (Spinner) view.findViewById(R.id.spinner_employmentMonth1);

            spinnerEmploymentStatusB2 = (Spinner) view.findViewById(R.id.spinner_employmentstatus2);
            editTextCompanyNameB2 = (EditText) view.findViewById(R.id.editTextCompanyNameB2);
            editTextDesignationB2 = (EditText) view.findViewById(R.id.editTextDesignationB2);
            editTextEmploymentYearB2 = (AutoCompleteTextView) view.findViewById(R.id.editText_employmentYear2);
            spinnerEmploymentMonthB2 = (Spinner) view.findViewById(R.id.spinner_employmentMonth2);

            // Starts with whatever visibility the layout gives it. fillUpTheForm makes it visible
            // when it finds a saved co-applicant.
            borrowerTwoView = view.findViewById(R.id.employmentTwoLayout);
            // Fills the status spinners from the server's mapping reply. fillUpTheForm then sets
            // the month adapters and prefills the text boxes; it does not select a saved status.
            loadMortgageMappings();
            fillUpTheForm();
            return view;
        } else {
            View view1 = inflater.inflate(R.layout.fragment_ipaapplication_commercial_financing, container, false);
            purchaseFinancing = (RadioGroup) view1.findViewById(R.id.radioforPurchaseFinancing);
            radioPurchasingFrom = (RadioGroup) view1.findViewById(R.id.radioPurchasingFrom);
            textViewOTPDate = (TextView) view1.findViewById(R.id.textViewOTPDate);
            radioOtpGranted = (RadioGroup) view1.findViewById(R.id.radioOtpGranted);
            radioforRefinancing = (RadioGroup) view1.findViewById(R.id.radioforRefinancing);
            editTextExistingBank = (EditText) view1.findViewById(R.id.editTextExistingBank);
            editTextTermLoan = (EditText) view1.findViewById(R.id.editTextTermLoan);
            editTextLoanFinancingUndisbursed = (EditText) view1.findViewById(R.id.editTextLoanFinancingUndisbursed);
            editTextEquityLoan = (EditText) view1.findViewById(R.id.editTextEquityLoan);
            editTextOverdraft = (EditText) view1.findViewById(R.id.editTextOverdraft);
            editTextOverdraftLimit = (EditText) view1.findViewById(R.id.editTextOverdraftLimit);
            editTextEstimatedMarketValue = (EditText) view1.findViewById(R.id.editTextEstimatedMarketValue);
            editTextAutoCompleteAddress = (AutoCompleteTextView) view1.findViewById(R.id.editTextAutoCompleteAddress);
            spinner_propertyLocation = (Spinner) view1.findViewById(R.id.spinner_propertyLocation);
            editTexFloor = (EditText) view1.findViewById(R.id.editTexFloor);
            editTextUnit = (EditText) view1.findViewById(R.id.editTextUnit);
            spinner_propertyType = (Spinner) view1.findViewById(R.id.spinner_propertyType);
            editTextOthersSpecify = (EditText) view1.findViewById(R.id.editTextOthersSpecify);
            editTextBuiltInArea = (EditText) view1.findViewById(R.id.editTextBuiltInArea);
            editTextLandArea = (EditText) view1.findViewById(R.id.editTextLandArea);
            textViewPurposeType = (TextView) view1.findViewById(R.id.textViewPurposeType);
            linearLayoutPurpose = (LinearLayout) view1.findViewById(R.id.linearLayoutPurpose);
            spinner_purpose = (Spinner) view1.findViewById(R.id.spinner_purpose);
            editTextMonthlyRental = (EditText) view1.findViewById(R.id.editTextMonthlyRental);
            spinner_tenure = (Spinner) view1.findViewById(R.id.spinner_tenure);
            editTextYears = (EditText) view1.findViewById(R.id.editTextYears);
            textViewWithEffectFrom = (TextView) view1.findViewById(R.id.textViewWithEffectFrom);
            linearWithEffectFrom = (LinearLayout) view1.findViewById(R.id.linearWithEffectFrom);
            with_effect_from = (TextView) view1.findViewById(R.id.with_effect_from);
            layoutYears = (RelativeLayout) view1.findViewById(R.id.layoutYears);

            spinner_with_property_status = (Spinner) view1.findViewById(R.id.spinner_with_property_status);
            spinner_with_payment_method = (Spinner) view1.findViewById(R.id.spinner_with_payment_method);
            spinner_with_top = (Spinner) view1.findViewById(R.id.spinner_with_top);
            textViewWithTopExpected = (TextView) view1.findViewById(R.id.textViewWithTopExpected);

            commercial_property_financing_full = (LinearLayout) view1.findViewById(R.id.commercial_property_financing_full);
            commercial_property_refinancing_full = (LinearLayout) view1.findViewById(R.id.commercial_property_refinancing_full);
            textViewPropertyToPurchase = (TextView) view1.findViewById(R.id.textViewPropertyToPurchase);

            layoutMonthlyRental = (RelativeLayout) view1.findViewById(R.id.layoutMonthlyRental);

            // In full (non-express) mode the purchase-financing section, market value, purpose and
            // monthly rental are made visible. In express mode they keep the visibility the layout
            // gives them.
            if (!isExpress) {
                commercial_property_financing_full.setVisibility(View.VISIBLE);
                textViewPropertyToPurchase.setVisibility(View.VISIBLE);
                editTextEstimatedMarketValue.setVisibility(View.VISIBLE);
                textViewPurposeType.setVisibility(View.VISIBLE);
                linearLayoutPurpose.setVisibility(View.VISIBLE);
                layoutMonthlyRental.setVisibility(View.VISIBLE);
            }
            // Maps the tapped text back to searchResult by address rather than by position,
            // because the adapter's filtered list need not keep the original positions. The first
            // address match wins, and a tap that matches no entry does nothing.
            editTextAutoCompleteAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object item = editTextAutoCompleteAddress.getAdapter().getItem(position);
                    for (int i = 0; i < searchResult.size(); i++) {
                        if (item != null && item.equals(searchResult.get(i).address)) {
                            clickSearchSuggestion(i);
                            return;
                        }
                    }
                }
            });
            //autosuggest address
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
            // Starts the view with an empty adapter so the item-click listener has one to read.
            // SearchTextWatcher swaps in a filled adapter after each non-empty search result.
            editTextAutoCompleteAddress.setAdapter(dataAdapter);
            dataAdapter.notifyDataSetChanged();
            editTextAutoCompleteAddress.addTextChangedListener(new SearchTextWatcher());

            //GET Calendar for current date
            Calendar mcurrentDate = Calendar.getInstance();
            // All three date pickers below open on the date held in mcurrentDate when the view was
            // created.
            dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");

//      Purchasing From  listener
            radioPurchasingFrom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // indexOfChild gives the 0-based position of the checked button among the
                    // group's children. prepareApplicationPOCommercial later turns that position
                    // into 1 or 2.
                    View checkedRadioButton = radioPurchasingFrom.findViewById(checkedId);
                    purchaseFrom = radioPurchasingFrom.indexOfChild(checkedRadioButton);
                    System.out.println(purchaseFrom);
                }
            });

//            OTP Date
            textViewDateOfOTP = (TextView) view1.findViewById(R.id.textViewOTPDate);
            // textViewDateOfOTP looks up the same view id as textViewOTPDate, so the date set here
            // is exactly what the save path reads as otpDate. Each picker stores its value only as
            // the text of its view.
            datePickerOTPDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // DatePicker's monthOfYear and Calendar's month are both 0-based, so the value
                    // passes through unchanged.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    textViewDateOfOTP.setText(dateFormatter.format(newDate.getTime()));
                }
            }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
            textViewDateOfOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePickerOTPDate.show();
                }
            });

            //      Expires Date
            textViewExpiresDate = (TextView) view1.findViewById(R.id.textViewExpiresDate);
            datePickerExpires = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    textViewExpiresDate.setText(dateFormatter.format(newDate.getTime()));
                }
            }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
            textViewExpiresDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePickerExpires.show();
                }
            });


            // with effect from - DatePicker
            datePickerWithEffect = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    // Writes into with_effect_from, whose text the commercial save stores as
                    // dateLease.
                    with_effect_from.setText(dateFormatter.format(newDate.getTime()));
                }
            }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
            with_effect_from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePickerWithEffect.show();
                }
            });


            //      With TOP Expected/Year Completed Year Spinner
            List<String> with_top_year_list = new ArrayList<String>();
            // Each year choice is saved as a plain year string with a fixed first-of-January
            // prefix, in either topDate or dateComplete.
            with_top_year_list.add("2016");
            with_top_year_list.add("2017");
            with_top_year_list.add("2018");
            with_top_year_list.add("2019");
            with_top_year_list.add("2020");
            with_top_year_list.add("2021");
            with_top_year_list.add("2022");
            ArrayAdapter<String> with_top_year_adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.custom_spinner, with_top_year_list);
            spinner_with_top.setAdapter(with_top_year_adapter);


            //      Property Location Spinner
            List<String> property_location_list = new ArrayList<String>();
            // Position 0 (Singapore) and position 1 match the selection fillUpTheFormCommercial
            // makes from the stored country number.
            property_location_list.add("Singapore");
            property_location_list.add("Malaysia");
            ArrayAdapter<String> property_location_adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.custom_spinner, property_location_list);
            spinner_propertyLocation.setAdapter(property_location_adapter);

            //      Purpose  Spinner
            List<String> purposeList = new ArrayList<String>();

            // Order matters. prepareApplicationPOCommercial maps these labels to 1 to 4, and
            // fillUpTheFormCommercial maps 1 to 4 back to positions 0 to 3.
            purposeList.add("Owner Occupation");
            purposeList.add("Owner Occupation (with Sublet) - Rented");
            purposeList.add("Investment - Vacant");
            purposeList.add("Investment - Rented (Purchase with Tenancy)");

            ArrayAdapter<String> purposeAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.custom_spinner, purposeList);
            spinner_purpose.setAdapter(purposeAdapter);


            //      Tenure Spinner
            spinner_tenure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    System.out.println("Tenure Value");
                    String tenure = spinner_tenure.getSelectedItem().toString();
                    System.out.println(tenure);
                    // Decides visibility from the label text. Freehold hides both the with-effect
                    // date and the years box, and the generic leasehold entry shows both. Any
                    // fixed lease, such as 99 Years, or Mixed shows the date but hides the years
                    // box.
                    if (tenure.equals("Freehold")) {
                        textViewWithEffectFrom.setVisibility(View.GONE);
                        linearWithEffectFrom.setVisibility(View.GONE);
                        layoutYears.setVisibility(View.GONE);
                    }
                    else if(tenure.equals("Generic tenure for leasehold")){
                        textViewWithEffectFrom.setVisibility(View.VISIBLE);
                        linearWithEffectFrom.setVisibility(View.VISIBLE);
                        layoutYears.setVisibility(View.VISIBLE);
                    }
                    else {
                        textViewWithEffectFrom.setVisibility(View.VISIBLE);
                        linearWithEffectFrom.setVisibility(View.VISIBLE);
                        layoutYears.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Positions here must match fillUpTheFormCommercial's tenure switch. That switch
            // selects 1 to 5 for the fixed leases, 6 for Mixed and 7 for the generic leasehold
            // entry.
            List<String> tenureList = new ArrayList<String>();

            tenureList.add("Freehold");
            tenureList.add("99 Years");
            tenureList.add("999 Years");
            tenureList.add("60 Years");
            tenureList.add("30 Years");
            tenureList.add("103 Years");
            tenureList.add("Mixed");
            tenureList.add("Generic tenure for leasehold");

            ArrayAdapter<String> tenureAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.custom_spinner, tenureList);
            spinner_tenure.setAdapter(tenureAdapter);


            //      Property Status Spinner
            spinner_with_property_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    System.out.println("Property Status");
                    String property_status = spinner_with_property_status.getSelectedItem().toString();
                    System.out.println(property_status);
                    // Relabels the year spinner's caption and keeps isCompleted in step with the
                    // chosen status. The save path also recomputes isCompleted from the spinner
                    // itself.
                    if (property_status.equals("Completed")) {
                        textViewWithTopExpected.setText("Completed Year");
                        isCompleted = true;
                    } else {
                        textViewWithTopExpected.setText("TOP Expected");
                        isCompleted = false;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            List<String> property_status_list = new ArrayList<String>();

            property_status_list.add("Completed");
            property_status_list.add("Under Construction");

            ArrayAdapter<String> property_status_adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.custom_spinner, property_status_list);
            spinner_with_property_status.setAdapter(property_status_adapter);

            //      Property Type Spinner
            List<String> property_type_list = new ArrayList<String>();

            // Labels are matched by exact text in the save path's switch, so a label missing from
            // that switch saves type 0.
            property_type_list.add("Executive");
            property_type_list.add("Terrace House");
            property_type_list.add("Condominium");
            property_type_list.add("Apartment");
            property_type_list.add("Semi-Detached House");
            property_type_list.add("Detached House");
            property_type_list.add("Office");
            property_type_list.add("Shop");
            property_type_list.add("Shophouse");
            property_type_list.add("Warehouse");
            property_type_list.add("Factory");
            property_type_list.add("HDB Shophouse");

            ArrayAdapter<String> property_type_adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.custom_spinner, property_type_list);
            spinner_propertyType.setAdapter(property_type_adapter);

            //      Payment Method  Spinner
            List<String> payment_method_list = new ArrayList<String>();

            // Progressive saves as 1 and Deferred as 2.
            payment_method_list.add("Progressive");
            payment_method_list.add("Deferred");

            ArrayAdapter<String> payment_method_adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.custom_spinner, payment_method_list);
            spinner_with_payment_method.setAdapter(payment_method_adapter);

            // Runs after every adapter above is set, so the saved positions it selects refer to
            // spinners that already hold their items.
            fillUpTheFormCommercial();

            // On-Click Listeners
            view1.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both commercial buttons post through addUpdateMortgageCurrentFinancier. true
                    // finishes the activity with the saved application; false moves on to the next
                    // screen.
                    addUpdateMortgageCurrentFinancier(false, prepareApplicationPOCommercial());
                }
            });

            view1.findViewById(R.id.btnSaveAndClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addUpdateMortgageCurrentFinancier(true, prepareApplicationPOCommercial());
                }
            });

            return view1;
        }

    }


    /**
     * Builds the month choices, attaches them to both month spinners and prefills both borrowers
     * from the activity's current application.
     */
    private void fillUpTheForm() {
        List<Integer> intMonth = new ArrayList<>();
        List<String> stringMonth = new ArrayList<>();

        // Makes twelve labels for months 0 to 11, singular for 0 and 1 and plural from 2, each
        // ending in a space. Whole years are typed separately in the year box.
        for (int i = 0; i < 12; i++) {
            if (i < 2)
                stringMonth.add(String.valueOf(i) + " month ");
            else
                stringMonth.add(String.valueOf(i) + " months ");

            intMonth.add(i);
        }
        employmentMonthList = new ArrayList<>();
        employmentMonthList.addAll(intMonth);
        employmentMonthValueList = new ArrayList<>();
        employmentMonthValueList.addAll(stringMonth);

        // Each spinner gets its own adapter over the same label list.
        ArrayAdapter<String> monthAdapterB1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, employmentMonthValueList);
        spinnerEmploymentMonthB1.setAdapter(monthAdapterB1);

        ArrayAdapter<String> monthAdapterB2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, employmentMonthValueList);
        spinnerEmploymentMonthB2.setAdapter(monthAdapterB2);

        //use file to fill up application
        ApplicationPO applicantPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        // The local applicantPO re-reads the activity and shadows the field of the same name.
        // Nothing is prefilled when there is no application or its applicant list is empty.
        if (applicantPO != null && applicantPO.applicants != null && applicantPO.applicants.size() > 0) {
            for (ApplicantPO po : applicantPO.applicants) {
                // The main applicant fills the B1 boxes. Any other applicant fills B2 only when it
                // has a non-zero id, which also reveals the second-borrower section.
                if (po.mainApplicantInd) {
                    editTextCompanyNameB1.setText(po.company);
                    editTextDesignationB1.setText(po.designation);
                    // Duration is stored in months and split back into years and months; for
                    // example, 30 months shows year 2 and month-spinner position 6.
                    int year = po.employmentDuration / 12;
                    int month = po.employmentDuration % 12;
                    editTextEmploymentYearB1.setText(String.valueOf(year));
                    // The list holds 0 to 11 in order, so the matching index equals the month
                    // itself.
                    for (Integer m : employmentMonthList) {
                        if (month == m) {
                            spinnerEmploymentMonthB1.setSelection(employmentMonthList.indexOf(m));
                        }
                    }
                } else {
                    if (po.id != 0) {
                        borrowerTwoView.setVisibility(View.VISIBLE);
                        editTextCompanyNameB2.setText(po.company);
                        editTextDesignationB2.setText(po.designation);
                        int year = po.employmentDuration / 12;
                        int month = po.employmentDuration % 12;
                        editTextEmploymentYearB2.setText(String.valueOf(year));
                        for (Integer m : employmentMonthList) {
                            if (month == m) {
                                spinnerEmploymentMonthB2.setSelection(employmentMonthList.indexOf(m));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges the residential form into the activity's current application and returns it for
     * addUpdateMortgageApplication to send.
     */
    private ApplicationPO prepareApplicationPO() {
        //get file from previous fragment
        ApplicationPO currentFile = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        List<ClientPortfolioConsentPO> portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        ClientPortfolioItemPO item = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();

        // A missing application, or one with no server id (id 0), is replaced by a new one. The
        // new one gets the first consent's id, the portfolio item's id and the activity's current
        // application type. A saved application keeps its fields and its applicants.
        if (currentFile == null) {
            currentFile = new ApplicationPO();
            currentFile.applicants = new ArrayList<>();
            // The consent and item ids are set only when at least one consent exists; otherwise
            // they keep ApplicationPO's defaults.
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                currentFile.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
                currentFile.clientPortfolioItemId = item.id;
            }
            currentFile.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        } else if (currentFile.id == 0) {
            currentFile = new ApplicationPO();
            currentFile.applicants = new ArrayList<>();
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                currentFile.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
                currentFile.clientPortfolioItemId = item.id;
            }
            currentFile.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        }

        ApplicantPO mainApplicantPO = null;
        ApplicantPO coApplicantPO = null;
        // The applicant marked main is reused. Any applicant not marked main becomes the
        // co-applicant, and when there are several, the last one wins.
        if (currentFile.applicants != null && currentFile.applicants.size() > 0) {
            for (ApplicantPO po : currentFile.applicants) {
                if (po.mainApplicantInd) {
                    mainApplicantPO = po;
                } else
                    coApplicantPO = po;
            }
        }

        // When no applicant is marked main, creates one and adds it, creating the list first if it
        // is null.
        if (mainApplicantPO == null) {
            mainApplicantPO = new ApplicantPO();
            mainApplicantPO.mainApplicantInd = true;
            if (currentFile.applicants != null) {
                currentFile.applicants.add(mainApplicantPO);
            } else {
                currentFile.applicants = new ArrayList<>();
                currentFile.applicants.add(mainApplicantPO);
            }
        }
        mainApplicantPO.company = editTextCompanyNameB1.getText().toString();
        // The status spinner must already hold CategoryInfo items from loadMortgageMappings; the
        // selected item's key is what gets saved.
        mainApplicantPO.employmentStatus = ((CategoryInfo) spinnerEmploymentStatusB1.getSelectedItem()).key;
        mainApplicantPO.designation = editTextDesignationB1.getText().toString();

        // Duration is the spinner's month plus 12 times the typed years. With month position 4 and
        // year 3 this stores 4 + 36 = 40. A blank year counts as 0, and year text that is not an
        // integer makes parseInt throw NumberFormatException.
        int month = 0;
        // The position is used as an index into employmentMonthList, and with values 0 to 11 that
        // gives back the position itself.
        if (spinnerEmploymentMonthB1.getSelectedItemPosition() < employmentMonthList.size())
            month = employmentMonthList.get((Integer) spinnerEmploymentMonthB1.getSelectedItemPosition());
        String Year = editTextEmploymentYearB1.getText().toString();

        if (!StringUtil.isNullOrEmpty(Year)) {
            month = month + (Integer.parseInt(Year) * 12);
        }
        mainApplicantPO.employmentDuration = month;

        //borrower 2
        if (!StringUtil.isNullOrEmpty(editTextCompanyNameB2.getText().toString())) {
            // The second borrower is saved only when its company name has text. An existing
            // co-applicant is updated, or else a new one is added to the list.
            if (coApplicantPO == null) {
                coApplicantPO = new ApplicantPO();
                currentFile.applicants.add(coApplicantPO);
            }
            coApplicantPO.company = editTextCompanyNameB2.getText().toString();

            coApplicantPO.employmentStatus = ((CategoryInfo) spinnerEmploymentStatusB2.getSelectedItem()).key;
            coApplicantPO.designation = editTextDesignationB2.getText().toString();

            // Same formula as for the main applicant, reusing month after resetting it to 0.
            month = 0;
            if (spinnerEmploymentMonthB2.getSelectedItemPosition() < employmentMonthList.size())
                month = employmentMonthList.get((Integer) spinnerEmploymentMonthB2.getSelectedItemPosition());
            String Year2 = editTextEmploymentYearB2.getText().toString();
            if (!StringUtil.isNullOrEmpty(Year2)) {
                month = month + (Integer.parseInt(Year2) * 12);
            }
            coApplicantPO.employmentDuration = month;
        } else {
            // A blank B2 company name drops any existing co-applicant from the list. When there is
            // none, removing null leaves the list unchanged unless it holds a null entry.
            currentFile.applicants.remove(coApplicantPO);
        }


        return currentFile;
    }

    /**
     * Posts the residential application and routes on the reply. With exist true it opens the
     * financing screen; with false it continues the application flow.
     */
    private void addUpdateMortgageApplication(final boolean exist, final ApplicationPO applicationPO) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "addUpdateMortgageApplication");
        // Mode is set before serialising, so the server receives 2 in express mode and 1 in full
        // mode.
        if (isExpress) {
            applicationPO.applicationMode = 2;
        } else {
            applicationPO.applicationMode = 1;
        }
        params.put("application", new Gson().toJson(applicationPO));
        // Both residential buttons send isSubmission as false.
        params.put("isSubmission", String.valueOf(false));
        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // The reply can arrive after the fragment has left its activity. In that case
                // getActivity is null and the reply is ignored.
                if (getActivity() == null) {
                    return;
                }
                // A reply without a result key changes nothing and navigates nowhere.
                if (response.has("result")) {
                    Type type = new TypeToken<ApplicationPO>() {
                    }.getType();
                    // The server's copy shadows the parameter. It is stored on the activity and
                    // drives every branch below.
                    ApplicationPO applicationPO = new Gson().fromJson(response.getString("result"), type);
                    ((IPAApplicationFormActivity) getActivity()).setApplicationPO(applicationPO);
                    if (exist) {
                        Intent intent = new Intent(getActivity(), Mortgage_Financing_Activity.class);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        // The isResidential extra is the inverse of commercialInd, and isNewLoan
                        // is false only for application type 5.
                        if (applicationPO.commercialInd) {
                            intent.putExtra("isResidential", false);
                        } else
                            intent.putExtra("isResidential", true);
                        if (applicationPO.applicationType == 5) {
                            intent.putExtra("isNewLoan", false);
                        } else
                            intent.putExtra("isNewLoan", true);
                        intent.putExtra("isExpress", isExpress);

                        // Request code 11 sets this return apart from the VIEW_RATE launches.
                        startActivityForResult(intent, 11);
                    } else {
                        // Without exiting: current application type 1 moves to the
                        // supporting-documents step, full mode (applicationMode 1) opens the
                        // address screen with APP_TYPE 2, and anything else moves to the OTP step.
                        if (((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE() == 1) {
                            ((IPAApplicationFormActivity) getActivity()).getSupportingDocumentsFragment();

                        } else if (applicationPO.applicationMode == 1) {
                            Intent intent = new Intent(getActivity(), EnterPropertyAddressActivity.class);
                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            intent.putExtra("APPLICATION_PO", applicationPO);
                            intent.putExtra("APP_TYPE", 2);
                            intent.putExtra("isExpress", isExpress);
                            startActivityForResult(intent, VIEW_RATE);
                        } else {
                            ((IPAApplicationFormActivity) getActivity()).getOTPFragment();
                        }
                    }
                }
            }
        }).execute();
    }

    /**
     * Posts the commercial application with the same action, application JSON and isSubmission
     * false as the residential save; applicationMode is sent as prepared.
     */
    private void addUpdateMortgageCurrentFinancier(final boolean exist, final ApplicationPO applicationPO) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "addUpdateMortgageApplication");
        params.put("application", new Gson().toJson(applicationPO));
        params.put("isSubmission", String.valueOf(false));
        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response.has("result")) {
                    Type type = new TypeToken<ApplicationPO>() {
                    }.getType();
                    ApplicationPO applicationPO = new Gson().fromJson(response.getString("result"), type);
                    ((IPAApplicationFormActivity) getActivity()).setApplicationPO(applicationPO);
                    // Save and close hands the server's application back to the caller with
                    // RESULT_OK and finishes the activity.
                    if (exist) {
                        Intent intent = new Intent();
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        // Commercial Next opens the banker-selection search with the saved
                        // application. APP_TYPE comes from the application captured at view
                        // creation, not from the reply.
                        if (!isResidential) {
                            Intent intent = new Intent(getActivity(), Mortgage_Find_Mortgage_Activity.class);
                            intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                            intent.putExtra("APPLICATION_PO", applicationPO);
                            intent.putExtra("APP_TYPE", applicantPO.applicationType);
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            intent.putExtra("isExpress", isExpress);
                            intent.putExtra("isResidential", isResidential);

                            startActivityForResult(intent, VIEW_RATE);
                        } else {
                            ((IPAApplicationFormActivity) getActivity()).getReviewAndSignFragment();
                        }
                    }
                }
            }
        }).execute();
    }

    /**
     * Fetches the mortgage mappings and fills both employment-status spinners with the list under
     * applicantEmploymentStatuses.
     */
    private void loadMortgageMappings() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "loadMortgageMappings");
        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject response) throws Exception {
                Type type = new TypeToken<List<CategoryInfo>>() {
                }.getType();

                // org.json's getString throws JSONException when the key is missing, so a reply
                // without the status list ends the handler before the spinners change.
                List<CategoryInfo> list = new Gson().fromJson(response.getString("applicantEmploymentStatuses"), type);
                employmentStatusList.clear();
                employmentStatusList.addAll(list);
                // ArrayAdapter shows each CategoryInfo through its toString. prepareApplicationPO
                // later reads the selected item's key.
                ArrayAdapter<CategoryInfo> dataAdapterB1 = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, employmentStatusList);
                spinnerEmploymentStatusB1.setAdapter(dataAdapterB1);
                ArrayAdapter<CategoryInfo> dataAdapterB2 = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, employmentStatusList);
                spinnerEmploymentStatusB2.setAdapter(dataAdapterB2);
            }
        }).execute();
    }

    /**
     * Copies the commercial form into an ApplicationPO, marks it commercial, starts a project
     * lookup and returns the object for saving.
     */
    private ApplicationPO prepareApplicationPOCommercial() {

        // Starts from the application captured in onCreateView instead of re-reading the activity.
        ApplicationPO currentFile = applicantPO;
        List<ClientPortfolioConsentPO> portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        ClientPortfolioItemPO item = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();


        // A missing application is replaced with a new one. One with id 0 is kept, but its
        // applicants list is reset, which drops any applicants it held.
        if (currentFile == null) {
            currentFile = new ApplicationPO();
            currentFile.applicants = new ArrayList<>();
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                currentFile.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
                currentFile.clientPortfolioItemId = item.id;
            }
            currentFile.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        } else if (currentFile.id == 0) {
            // The existing object keeps all its other fields; only the applicants, link ids and
            // type are reset.
            currentFile.applicants = new ArrayList<>();
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                currentFile.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
                currentFile.clientPortfolioItemId = item.id;
            }
            currentFile.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        }

        // Only the main applicant is looked up here. One is created when none is marked, so the
        // saved application carries at least one applicant.
        ApplicantPO mainApplicant = null;
        if (currentFile.applicants != null && currentFile.applicants.size() > 0) {
            for (ApplicantPO app : currentFile.applicants) {
                if (app.mainApplicantInd) {
                    mainApplicant = app;
                }
            }
        }

        if (mainApplicant == null) {
            mainApplicant = new ApplicantPO();
            mainApplicant.mainApplicantInd = true;
            if (currentFile.applicants != null)
                currentFile.applicants.add(mainApplicant);
            else {
                currentFile.applicants = new ArrayList<>();
                currentFile.applicants.add(mainApplicant);
            }
        }

        // Converts the 0-based radio index in place: 0 becomes 1 and any other value becomes 2.
        // After this the field holds the converted value, not the index.
        if (purchaseFrom == 0)
            purchaseFrom = 1;
        else
            purchaseFrom = 2;

        // The OTP date is whatever text the date view shows, written by its picker or by the
        // prefill.
        otpDate = textViewOTPDate.getText().toString().trim();

        termLoan = editTextTermLoan.getText().toString().trim();
        termloanUndisbursed = editTextLoanFinancingUndisbursed.getText().toString().trim();
        termloanEquity = editTextEquityLoan.getText().toString().trim();
        overdraft = editTextOverdraft.getText().toString().trim();
        overdraftLimit = editTextOverdraftLimit.getText().toString().trim();

        address = editTextAutoCompleteAddress.getText().toString().trim();
        country = spinner_propertyLocation.getSelectedItem().toString();
        int countryNumber = 0;
        // Singapore maps to 65 and any other location to 60; fillUpTheFormCommercial reverses this
        // mapping.
        if (country.equals("Singapore"))
            countryNumber = 65;
        else
            countryNumber = 60;

        unitFloor = editTexFloor.getText().toString().trim();
        unitNo = editTextUnit.getText().toString().trim();

        propertytype = spinner_propertyType.getSelectedItem().toString();
        int propertyType = 0;
        // Each spinner label maps to a CommonUtil subtype constant. Text not listed leaves 0.
        switch (propertytype) {
            case "Executive":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_HDBEXE;  //Executive
                break;
            case "Terrace House":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_TERRACE;  //Terrace
                break;
            case "Condominium":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_CONDO;  //Condo
                break;
            case "Apartment":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_APT;  //Apartment
                break;
            case "Semi-Detached House":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_SEMIDETACHED;  //Semi
                break;
            case "Detached House":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_DETACHED;
                break;
            case "Office":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_OFFICE;  //Office
                break;
            case "Shop":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_RETAIL;  //Shop
                break;
            case "Shophouse":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_SHOPHOUSE;
                break;
            case "Warehouse":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_WAREHOUSE;  //WareHouse
                break;
            case "Factory":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_FACTORY;  //Factory
                break;
            case "HDB Shophouse":
                propertyType = CommonUtil.CD_RESEARCH_SUBTYPE_HDB_SHOPHOUSE;
                break;
        }
        System.out.println(propertyType);
        propertyTypeOther = editTextOthersSpecify.getText().toString().trim();
        builtSize = editTextBuiltInArea.getText().toString().trim();
        landSize = editTextLandArea.getText().toString().trim();

        tenureYears = spinner_tenure.getSelectedItem().toString();
        int tenureYearsInt = 0;
        // Each tenure label maps to a CommonUtil tenure constant; for example, 99 Years maps to
        // TENURE_MAP_LEASEHOLD_99YEARS. Unmatched text gives 0.
        switch (tenureYears) {
            case "Freehold":
                tenureYearsInt = CommonUtil.TENURE_MAP_FREEHOLD;  //Freehold
                break;
            case "99 Years":
                tenureYearsInt = CommonUtil.TENURE_MAP_LEASEHOLD_99YEARS;  //Leashold - 99 years
                break;
            case "999 Years":
                tenureYearsInt = CommonUtil.TENURE_MAP_999YEARS;  //Leashold - 999 years
                break;
            case "60 Years":
                tenureYearsInt = CommonUtil.TENURE_MAP_LEASEHOLD_60YEARS;  //Leashold - 60 years
                break;
            case "30 Years":
                tenureYearsInt = CommonUtil.TENURE_MAP_LEASEHOLD_30YEARS;  //Leashold - 30 years
                break;
            case "103 Years":
                tenureYearsInt = CommonUtil.TENURE_MAP_LEASEHOLD_103YEARS;  //Leashold - 103 years
                break;
            case "Generic tenure for leasehold":
                tenureYearsInt = CommonUtil.TENURE_MAP_LEASEHOLD;
                break;
            case "Mixed":
                tenureYearsInt = CommonUtil.TENURE_MAP_MIXED;  //Mixed
                break;
        }
        System.out.println(tenureYearsInt);
        purpose = spinner_purpose.getSelectedItem().toString();
        int purposeSelected = 0;
        // Purpose labels map to 1 to 4 in spinner order.
        switch (purpose) {
            case "Owner Occupation":
                purposeSelected = 1;
                break;
            case "Owner Occupation (with Sublet) - Rented":
                purposeSelected = 2;
                break;
            case "Investment - Vacant":
                purposeSelected = 3;
                break;
            case "Investment - Rented (Purchase with Tenancy)":
                purposeSelected = 4;
                break;
        }
        System.out.println(purposeSelected);


        purchasePrice = editTextEstimatedMarketValue.getText().toString().trim();

        // Commas are stripped before parsing, so 3,500 becomes 3500. Blank gives 0, while a
        // decimal point or a value beyond int range makes parseInt throw NumberFormatException.
        int monthly_rental_int = 0;
        monthlyRent = editTextMonthlyRental.getText().toString().trim();
        if (!StringUtil.isNullOrEmpty(monthlyRent)) {
            monthly_rental_int = Integer.parseInt(monthlyRent.replace(",", ""));
        }

        // Same rule for the market value: commas are stripped, and blank saves 0.
        int purchasePriceInt = 0;
        if (!StringUtil.isNullOrEmpty(purchasePrice)) {
            purchasePriceInt = Integer.parseInt(purchasePrice.replace(",", ""));
        }
        System.out.println(monthly_rental_int);


        // The expiry and with-effect dates are saved as the raw text of their views.
        monthlyRentExpiry = textViewExpiresDate.getText().toString();
        System.out.println(monthlyRentExpiry);


        // Only the year string is taken here; the stored date adds a fixed first-of-January prefix
        // further down.
        topDate = spinner_with_top.getSelectedItem().toString();
        System.out.println(topDate);

        withEffectDate = with_effect_from.getText().toString();
        System.out.println(withEffectDate);

        // Lease years as typed; blank is saved as 0 further down.
        yrs = editTextYears.getText().toString().trim();

        paymentMethod = spinner_with_payment_method.getSelectedItem().toString();
        int paymentMethodInt = 0;
        switch (paymentMethod) {
            case "Progressive":
                paymentMethodInt = 1;  //Progressive
                break;
            case "Deferred":
                paymentMethodInt = 2;  //Deferred
                break;
        }
        System.out.println(paymentMethodInt);

        // isCompleted is recomputed from the spinner so the date branch below follows the current
        // status even if its listener has not run.
        String property_status = spinner_with_property_status.getSelectedItem().toString();
        System.out.println(property_status);
        if (property_status.equals("Completed")) {
            isCompleted = true;
        } else {
            isCompleted = false;
        }


        // Only application type 5 gets a current-financier record. Each amount has its commas
        // stripped and a blank counts as 0, so 1,200 saves as 1200.
        if (currentFile.applicationType == 5) {
            CurrentFinancierPO currentFinancier = new CurrentFinancierPO();


            currentFinancier.name = editTextExistingBank.getText().toString().trim();

            currentFinancier.termLoan = StringUtil.isNullOrEmpty(termLoan) ? 0 : Integer.parseInt(termLoan.replace(",", ""));

            currentFinancier.termloanUndisbursed = StringUtil.isNullOrEmpty(termloanUndisbursed) ? 0 : Integer.parseInt(termloanUndisbursed.replace(",", ""));

            currentFinancier.termloanEquity = StringUtil.isNullOrEmpty(termloanEquity) ? 0 : Integer.parseInt(termloanEquity.replace(",", ""));

            currentFinancier.overdraft = StringUtil.isNullOrEmpty(overdraft) ? 0 : Integer.parseInt(overdraft.replace(",", ""));

            currentFinancier.overdraftLimit = StringUtil.isNullOrEmpty(overdraftLimit) ? 0 : Integer.parseInt(overdraftLimit.replace(",", ""));

            currentFile.currentFinancier = currentFinancier;
        }
        //fields
        currentFile.commercialInd = true;
        // Every commercial save sets commercialInd before this, and the residential save-and-exit
        // path reads commercialInd to set its residential extra.
        currentFile.purchaseFrom = purchaseFrom;
        currentFile.otpDate = otpDate;
        currentFile.address = address;
        currentFile.country = countryNumber;
        currentFile.unitFloor = unitFloor;
        currentFile.unitNo = unitNo;
        // The looked-up subtype is written first and survives only when the others-specify box has
        // text. Otherwise the spinner type overwrites it; with the box blank and Office chosen,
        // CD_RESEARCH_SUBTYPE_OFFICE is sent.
        currentFile.cdResearchSubtype = propertySubtype;
        currentFile.postalCode = postCode;
        currentFile.blk = blockNum;
        // Others-specify text is written only when present. Otherwise the field keeps whatever the
        // application already held.
        if (!StringUtil.isNullOrEmpty(propertyTypeOther))
            currentFile.propertyTypeOther = propertyTypeOther;
        else
            currentFile.cdResearchSubtype = propertyType;
        // Areas are parsed without removing commas, so 1200 saves while 1,200 makes parseInt
        // throw. A blank box leaves the application's existing value.
        if (!StringUtil.isNullOrEmpty(builtSize))
            currentFile.size = Integer.parseInt(builtSize);
        if (!StringUtil.isNullOrEmpty(landSize))
            currentFile.landSize = Integer.parseInt(landSize);
        currentFile.purpose = purposeSelected;
        currentFile.purchasePrice = purchasePriceInt;
        currentFile.monthlyRent = monthly_rental_int;
        currentFile.monthlyRentExpiry = monthlyRentExpiry;
        // Blank years save 0; non-integer text makes parseInt throw.
        currentFile.tenureYears = StringUtil.isNullOrEmpty(yrs) ? 0 : Integer.parseInt(yrs);
        currentFile.tenure = tenureYearsInt;
        currentFile.dateLease = withEffectDate;

        // With Completed, the prefixed year goes into dateComplete and topDate is set to empty.
        // Under Construction does the reverse.
        if (isCompleted) {
            currentFile.dateComplete = "01-Jan-" + topDate;
            currentFile.topDate = "";
        } else {
            currentFile.topDate = "01-Jan-" + topDate;
            currentFile.dateComplete = "";
        }

        currentFile.paymentMethod = paymentMethodInt;

        // Looks up a project from the postal code, the spinner's type, floor, unit and block. Its
        // reply writes a street id to the applicationPO field.
        findProperty(currentFile.postalCode, propertyType, currentFile.unitFloor, currentFile.unitNo, currentFile.blk);
        return currentFile;

    }

    /**
     * Prefills the commercial layout from the activity's application and does nothing when there
     * is none.
     */
    private void fillUpTheFormCommercial() {
        // Also stores the application in the field that findProperty's reply later updates.
        applicationPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        if (applicationPO != null) {
            // Loan amounts are shown only when a current financier exists. Zero amounts show as 0.
            if (applicationPO.currentFinancier != null) {
                editTextExistingBank.setText(applicationPO.currentFinancier.name);
                editTextTermLoan.setText(Integer.toString(applicationPO.currentFinancier.termLoan));
                editTextLoanFinancingUndisbursed.setText(Integer.toString(applicationPO.currentFinancier.termloanUndisbursed));
                editTextEquityLoan.setText(Integer.toString(applicationPO.currentFinancier.termloanEquity));
                editTextOverdraft.setText(Integer.toString(applicationPO.currentFinancier.overdraft));
                editTextOverdraftLimit.setText(Integer.toString(applicationPO.currentFinancier.overdraftLimit));
            }

            // Numbers show without separators, for example 3500, which the save path can parse
            // back unchanged.
            editTextEstimatedMarketValue.setText(Integer.toString(applicationPO.purchasePrice));
            editTextAutoCompleteAddress.setText(applicationPO.address);
            // set position of country
            int countryNumber = 0;
            // Country 65 selects position 0 and any other value selects position 1, reversing the
            // save mapping.
            if (applicationPO.country == 65)
                countryNumber = 0;
            else
                countryNumber = 1;
            spinner_propertyLocation.setSelection(countryNumber);
            editTexFloor.setText(applicationPO.unitFloor);
            editTextUnit.setText(applicationPO.unitNo);
            int propertyTypeNumber = 0;
            // Five subtypes select positions 1 to 5 of the property-type spinner; any other
            // subtype selects position 0.
            switch (applicationPO.cdResearchSubtype) {
                case CommonUtil.CD_RESEARCH_SUBTYPE_RETAIL:  //Shop
                    propertyTypeNumber = 1;
                    break;
                case CommonUtil.CD_RESEARCH_SUBTYPE_SHOPHOUSE:  //Shophouse
                    propertyTypeNumber = 2;
                    break;
                case CommonUtil.CD_RESEARCH_SUBTYPE_WAREHOUSE:  //WareHouse
                    propertyTypeNumber = 3;
                    break;
                case CommonUtil.CD_RESEARCH_SUBTYPE_FACTORY:  //Factory
                    propertyTypeNumber = 4;
                    break;
                case CommonUtil.CD_RESEARCH_SUBTYPE_HDB_SHOPHOUSE:  //HDB Shophouse
                    propertyTypeNumber = 5;
                    break;
                default:
                    propertyTypeNumber = 0;
            }
            spinner_propertyType.setSelection(propertyTypeNumber);
            editTextOthersSpecify.setText(applicationPO.propertyTypeOther);
            // Stored sizes show as plain digits, 0 when unset, and those digits parse back without
            // trouble on the next save.
            editTextBuiltInArea.setText(String.valueOf(applicationPO.size));
            editTextLandArea.setText(String.valueOf(applicationPO.landSize));
            //      check in the spinner for purpose

            int purposeSelected = 0;
            // Stored purpose 1 to 4 selects positions 0 to 3, and any other value selects position
            // 0.
            switch (applicationPO.purpose) {
                case 1:
                    purposeSelected = 0;
                    break;
                case 2:
                    purposeSelected = 1;
                    break;
                case 3:
                    purposeSelected = 2;
                    break;
                case 4:
                    purposeSelected = 3;
                    break;
                default:
                    purposeSelected = 0; //Owner Occupation
            }
            spinner_purpose.setSelection(purposeSelected);

            editTextMonthlyRental.setText(Integer.toString(applicationPO.monthlyRent));
            int tenureYears = 0;
            // Stored tenure constants select the matching tenureList position: the five fixed
            // leases map to 1 to 5, 7 to position 6 and 8 to position 7. Any other value,
            // including the freehold constant, selects position 0.
            switch (applicationPO.tenure) {
                case CommonUtil.TENURE_MAP_LEASEHOLD_99YEARS:  //Leashold - 99 years
                    tenureYears = 1;
                    break;
                case CommonUtil.TENURE_MAP_999YEARS:  //Leashold - 999 years
                    tenureYears = 2;
                    break;
                case CommonUtil.TENURE_MAP_LEASEHOLD_60YEARS:  //Leashold - 60 years
                    tenureYears = 3;
                    break;
                case CommonUtil.TENURE_MAP_LEASEHOLD_30YEARS:  //Leashold - 30 years
                    tenureYears = 4;
                    break;
                case CommonUtil.TENURE_MAP_LEASEHOLD_103YEARS:  //Leashold - 103 years
                    tenureYears = 5;
                    break;
                case 7:
                    tenureYears = 6;
                    break;
                case 8:
                    tenureYears = 7;
                    break;
                default:
                    tenureYears = 0; //Freehold
            }
            spinner_tenure.setSelection(tenureYears);

            // Dates are restored as the exact text they were saved with, so the date views show
            // what the save path will read back.
            editTextYears.setText(String.valueOf(applicationPO.tenureYears));
            textViewOTPDate.setText(applicationPO.otpDate);
            with_effect_from.setText(applicationPO.dateLease);
            textViewExpiresDate.setText(applicationPO.monthlyRentExpiry);
        }
    }

    //autosuggest address
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Does all the watcher's work: it searches addresses after each edit and replaces the
         * suggestion list when a non-empty result comes back.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String search = editable.toString().trim();
            // Searches only when the trimmed text has at least 4 characters, asking for up to 50
            // matches. Shorter text sends no request.
            if (search.length() >= 4) {

                Map<String, String> params = new HashMap<>();
                params.put("query", search);
                params.put("limit", "50");
                // Cancels the earlier search task before a new one is created, so only the newest
                // query's task is kept in taskSearch.
                if (taskSearch != null) {
                    taskSearch.cancel(true);
                }

                taskSearch = new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/common/sveMobile.agent?action=searchWithWalkup", params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        Type type = new TypeToken<List<AddressResult>>() {
                        }.getType();

                        // org.json's getString throws when the data key is missing, in which case
                        // the suggestions stay as they were.
                        List<AddressResult> list = new Gson().fromJson(response.getString("data"), type);
                        System.out.println("log the result of VALUATION_SEARCH " + list.size());
                        // An empty result leaves both the earlier suggestions and searchResult
                        // untouched. searchResult and strAddress are filled in the same loop.
                        if (!list.isEmpty()) {
                            // Each result's address becomes a suggestion string at the same index
                            // it takes in searchResult.
                            searchResult.clear();
                            List<String> strAddress = new ArrayList<>();
                            for (AddressResult po : list) {
                                searchResult.add(po);
                                strAddress.add(po.address);
                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_result_row_small_font, R.id.textView_row, strAddress);
                            editTextAutoCompleteAddress.setAdapter(dataAdapter);
                            dataAdapter.notifyDataSetChanged();
                        }
                    }
                }).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
                taskSearch.execute();
            }
            // Any edit, even one too short to search, clears the previously found project.
            if (projectSelected != null) {
                projectSelected = null;
            }
        }
    }

    /**
     * Takes the chosen suggestion's postal code and looks up that address to get the block number
     * and subtype that prepareApplicationPOCommercial sends. position indexes searchResult; the
     * click listener maps the tapped, possibly filtered, suggestion to it by address. Parsing to int drops leading zeros, so
     * "012345" is held as 12345.
     */
    private void clickSearchSuggestion(int position) {
        String postalCode = searchResult.get(position).postalCode;
        //fill postal code
        postCode = Integer.parseInt(postalCode);
        // postCode has already been parsed at this point, so a non-numeric postal code throws
        // there before any request is built.
        Map<String, String> params = new HashMap<>();
        params.put("skipCommercial", "N");
        // The request carries the postal code as the original text, so leading zeros are kept in
        // the request even though postCode loses them.
        params.put("postalCode", String.valueOf(postalCode));
        params.put("subType", "0");
        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // Both type strings are read from the data object before the has-check below.
                // org.json's getJSONObject and getString throw when a key is missing.
                String propertyTypeValue = response.getJSONObject("data").getString("propertyType");
                String propertySubTypeValue = response.getJSONObject("data").getString("propertySubType");

                if (response.has("data")) {
                    JSONObject map = response.getJSONObject("data");
                    // propertySubtype and blockNum change only when the reply carries non-null
                    // values, so a previous pick's values otherwise remain.
                    selectedAddressResult = new AddressResult();

                    if (map.has("propertySubType") && !map.isNull("propertySubType"))
                        propertySubtype = Integer.parseInt(map.getString("propertySubType"));

                    if (map.has("buildingNum") && !map.isNull("buildingNum")) {
                        blockNum = map.getString("buildingNum");
                    }
                }
                // Narrows the subtype choices using the raw type strings from the reply.
                setPropertyTypeModel(propertyTypeValue, propertySubTypeValue);
            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Rebuilds propertyTypesCurrent in two stages. It first filters propertyTypesAll by the
     * allowed subtype keys; then, when a concrete subtype is known, it swaps in a resource list
     * chosen by CommonUtil's HDB and landed checks.
     */
    private void setPropertyTypeModel(String propertyType, String propertySubType) {
        //propertyType 1 limits the subtypes to 1,2,3,4; propertyType 2 to 5,6,7,8,10
        System.out.println("propertySubType " + propertySubType);
        // With no usable type every key is allowed, and a type other than 1 or 2 also keeps this
        // full set.
        String[] availableList = new String[]{"6", "7", "5", "8", "10", "1", "2", "3", "4"};
        if (!StringUtil.isNullOrEmpty(propertyType)) {
            if (propertyType.equals("1"))
                availableList = new String[]{"1", "2", "3", "4"};
            else if (propertyType.equals("2"))
                availableList = new String[]{"6", "7", "5", "8", "10"};
        }
        // A known subtype that falls inside the allowed set narrows the filter to that one key.
        // For example, type 1 with subtype 3 allows only 3, while subtype 6 under type 1 is not in
        // the set, so 1 to 4 remain.
        if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equals("0") && Arrays.asList(availableList).contains(propertySubType)) {
            availableList = new String[]{propertySubType};
        }

        // Clears before refilling so entries from a previous pick do not linger.
        propertyTypesCurrent.clear();
        for (PropertyType p : propertyTypesAll) {
            if (Arrays.asList(availableList).contains(p.propertySubType))
                propertyTypesCurrent.add(p);
        }
        // When nothing matches, the full list is used instead of an empty one.
        if (propertyTypesCurrent.size() == 0)
            propertyTypesCurrent.addAll(propertyTypesAll);
        // A concrete subtype discards the filtered result and loads key and name arrays from
        // resources. keys[i] pairs with values[i], so each values array must be at least as long
        // as its keys array, and a non-numeric subtype makes parseInt throw.
        if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equalsIgnoreCase("0")) {
            propertyTypesCurrent.clear();
            if (CommonUtil.isHDB(Integer.parseInt(propertySubType))) {
                String[] keys = getResources().getStringArray(R.array.PropertyTrackerForHDBKey);
                String[] values = getResources().getStringArray(R.array.PropertyTrackerForHDBValue);
                for (int i = 0; i < keys.length; i++) {
                    PropertyType property = new PropertyType();
                    property.propertySubType = keys[i];
                    property.name = values[i];
                    propertyTypesCurrent.add(property);
                }
            } else if (CommonUtil.isLanded(Integer.parseInt(propertySubType))) {
                String[] keys = getResources().getStringArray(R.array.PropertyTypeForLandedKey);
                String[] values = getResources().getStringArray(R.array.PropertyTypeForLandedValue);
                for (int i = 0; i < keys.length; i++) {
                    PropertyType property = new PropertyType();
                    property.propertySubType = keys[i];
                    property.name = values[i];
                    propertyTypesCurrent.add(property);
                }
            } else {
                String[] keys = getResources().getStringArray(R.array.PropertyTypeForPrivateKey);
                String[] values = getResources().getStringArray(R.array.PropertyTypeForPrivateValue);
                for (int i = 0; i < keys.length; i++) {
                    PropertyType property = new PropertyType();
                    property.propertySubType = keys[i];
                    property.name = values[i];
                    propertyTypesCurrent.add(property);
                }
            }
        }
    }

    /**
     * Returns the display names in propertyTypesCurrent's order, one per entry; the result is
     * empty when that list is empty.
     */
    private List<String> getPropertyTypeList() {
        List<String> resultList = new ArrayList<>();
        for (PropertyType po : propertyTypesCurrent) {
            resultList.add(po.name);
        }
        return resultList;
    }

    /**
     * Asks for projects at a postal code and type, up to 50 results, and keeps the first one as
     * projectSelected.
     */
    private void findProperty(int postalCode, int propertyType, String unitFloor, String unitNo, String blockNo) {
        Map<String, String> params = new HashMap<>();
        params.put("postal", String.valueOf(postalCode));
        params.put("type", String.valueOf(propertyType));
        // Floor and unit are sent only for types CommonUtil does not count as landed.
        if (!CommonUtil.isLanded(propertyType)) {
            params.put("floor", unitFloor);
            params.put("unit", unitNo);
        }
        // The block number is sent only when it is non-empty.
        if (!StringUtil.isNullOrEmpty(blockNo)) {
            params.put("buildingNum", blockNo);
        }
        params.put("limit", "50");
        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/common/sveMobile.agent?action=getProject", params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                System.out.println("request json + VALUATION_NEW_REQUEST_GET_PROJECT" + response.toString());

                Type type = new TypeToken<List<ValuationProjectPo>>() {
                }.getType();

                List<ValuationProjectPo> list = new Gson().fromJson(response.getString("data"), type);
                // An empty result shows a no-project alert and clears projectSelected; otherwise
                // the first project is taken.
                if (list.size() == 0) {
                    UIUtil.getAlertDialog(getActivity(), getString(com.android.widget.R.string.app_name), getString(R.string.newIndicativeValuation_noProjectFound)).show();
                    projectSelected = null;
                } else {
                    projectSelected = list.get(0);
                }
                if (projectSelected != null) {
                    // The street id is stored as an int, 0 when blank; non-numeric text makes
                    // parseInt throw.
                    applicationPO.crunchResearchStreetId = StringUtil.isNullOrEmpty(projectSelected.getStreetId()) ? 0 : Integer.parseInt(projectSelected.getStreetId());
                }
            }
        }).setCloseWhenError(false).setResponseCheckingSituation(1).execute();
    }


    /**
     * Pairs a subtype key with its display name. Keys are compared as strings against the
     * allowed-key arrays.
     */
    private class PropertyType {
        private String propertySubType;
        private String name;
    }

    /**
     * Gson fills these fields by name from each search result. address is matched against the
     * suggestion text, and postalCode feeds clickSearchSuggestion.
     */
    private class AddressResult {
        private String address;
        private String postalCode;
        private String buildingNum;
        private String buildingKey;
        private String propertyType;
        private String propertySubType;
        private Boolean possiblyNoUnit;
    }
}
