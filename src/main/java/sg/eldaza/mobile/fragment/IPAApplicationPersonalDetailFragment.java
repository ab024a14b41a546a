package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.EnterPropertyAddressActivity;
import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.Mortgage_Financing_Activity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicantAddressPO;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationBusinessPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class IPAApplicationPersonalDetailFragment extends Fragment {
    /**
     * Current-address sections for each borrower. They start in the state the layout gives them
     * and are shown by onCreateView when the mode is not express, by the add-borrower button when
     * the application type is 2, and by fillUptheForm when the saved applicationMode is 1 or a
     * second applicant exists with type 2.
     */
    private View borrower1_currentAddress_layout;
    private View borrower2_currentAddress_layout;
    /**
     * Marital status and education rows, shown only in non-express mode; prepareApplicationPO
     * reads those spinners only when isExpress is false, so hidden rows never overwrite saved
     * values.
     */
    private RelativeLayout borrower1MaritalEducation;
    private RelativeLayout borrower2MaritalEducation;
    /**
     * Labels whose text is replaced in non-express mode, so the layout's own text is what express
     * mode shows.
     */
    private TextView addressOne;
    private TextView nricText;
    private TextView emailText;

    /**
     * Lookup lists filled from server responses and shared by the spinners of both borrowers.
     * fillUptheForm finds a saved key by comparing CategoryInfo.key against these lists, so while
     * a list is still empty the matching spinner keeps its default selection.
     */
    private List<CategoryInfo> allSalutationInfoList;
    private List<CategoryInfo> martialStatusList;
    private List<CategoryInfo> applicantEducationTypesList;
    private List<CategoryInfo> addressOwnershipTypesList;
    private List<CategoryInfo> countryOfOperation;
    /**
     * Month keys and their labels kept at equal indexes, so a spinner position in the label list
     * maps to the month count at the same index in the key list. Both are built in
     * loadMortgageMappings.
     */
    private List<Integer> lengthOfMonthKeysList;
    private List<String> lengthOfMonthsValueList;
    /**
     * Consent list from the host activity; the save paths use its first entry's id as the
     * application's clientPortfolioConsentId and pass the list on to the next activity.
     */
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    /**
     * Salutation, marital, education and ownership spinners are backed by CategoryInfo adapters,
     * so prepareApplicationPO casts getSelectedItem to CategoryInfo and stores its key.
     */
    Spinner salutationSpinnerB1;
    private Spinner spinnerMartialStatusB1;
    private Spinner spinnerHighestEducationB1;
    private Spinner spinnerResidentialOwnerShipB1;
    private Spinner spinnerLengthOfStayMonthB1;
    /**
     * Position in this spinner indexes propertyTypesCurrentB1, so its adapter must be rebuilt from
     * that list every time the list is changed, otherwise a position maps to the wrong subtype.
     */
    private Spinner spinnerPropertyTypeB1;
    Spinner salutationSpinnerB2;
    private Spinner spinnerMartialStatusB2;
    private Spinner spinnerHighestEducationB2;
    private Spinner spinnerResidentialOwnerShipB2;
    private Spinner spinnerLengthOfStayMonthB2;
    private Spinner spinnerPropertyTypeB2;
    /**
     * Model spinners are refilled by loadDataAndSelectModel each time a property type is selected;
     * model1 and model2 choose the preselected entry.
     */
    private Spinner spinnerModelB1;
    private Spinner spinnerModelB2;
    /**
     * Borrower 1 text fields; prepareApplicationPO trims names and NRIC but stores phone and email
     * untrimmed.
     */
    private EditText editTextSurNameB1, editTextGivenNameB1,
            editTextNRCPassportB1, editTextContactNumberB1, editTextEmailAddessB1, editTextFloorNoB1,
            editTextUnitNoB1, editTextPostalB1;
    private EditText editTextPostalB2;
    private EditText editTextFloorNoB2;
    private EditText editTextUnitNoB2;
    /**
     * Address search fields with autocomplete. Each has its own TextWatcher that requests
     * suggestions and its own item-click listener that maps the tapped row back to searchResult.
     */
    private AutoCompleteTextView editTextSearchPropertyAddressB1;
    private AutoCompleteTextView editTextSearchPropertyAddressB2;
    /**
     * Years of stay typed as a number; combined with the month spinner it gives the total months
     * stored as lengthOfStay.
     */
    private AutoCompleteTextView editTextLengthOfStayYearB1;
    private AutoCompleteTextView editTextLengthOfStayYearB2;
    private EditText editTextSurNameB2;
    private EditText editTextGivenNameB2;
    private EditText editTextNRCPassportB2;
    private EditText editTextEmailAddessB2;
    private EditText editTextContactNumberB2;

    /**
     * chkSameAsBorrower1 copies borrower 1's address fields into borrower 2's when checked and
     * clears them when unchecked.
     */
    private CheckBox chkSameAsNRICAddressB1, chkSameAsNRICAddressB2,
            chkSameAsBorrower1;


    /**
     * Full property-type list from resources, rebuilt by initialPropertyTypes. The two current
     * lists are per-borrower subsets shown in the spinners; a spinner position only means
     * something against the list its adapter was built from.
     */
    private final List<PropertyType> propertyTypesAll = new ArrayList<PropertyType>();
    private final List<PropertyType> propertyTypesCurrentB1 = new ArrayList<PropertyType>();
    private final List<PropertyType> propertyTypesCurrentB2 = new ArrayList<PropertyType>();
    /**
     * Last batch of address suggestions from either search field. Both watchers clear and refill
     * it, so it holds whichever search responded last, and clickSearchSuggestion matches tapped
     * rows against it by address text.
     */
    private final List<AddressResult> searchResult = new ArrayList<>();
    /**
     * The latest suggestion request of each field, kept so the next keystroke can cancel the one
     * still running.
     */
    private SimpleRequestResponseTask taskSearch;
    private SimpleRequestResponseTask taskSearch2;
    private TextView textViewStepNoTwoLO;
    /**
     * Details of the address last chosen for each borrower, rebuilt from the postal-code lookup in
     * clickSearchSuggestion; they start as empty objects so they are never null.
     */
    private AddressResult selectedAddressResultB1 = new AddressResult();
    private AddressResult selectedAddressResultB2 = new AddressResult();
    /**
     * Model lists keyed by the property-subtype string, written when a loadModels response
     * arrives.
     */
    private final Map<String, List<String>> modelMap = new HashMap<>();
    /**
     * Both applicantPO and applicationPO hold the activity's ApplicationPO as read in
     * onCreateView. The save paths read the activity again instead, and
     * addUpdateMortgageApplication uses this field only for its commercialInd flag.
     */
    private ApplicationPO applicantPO;
    /**
     * Copy of the activity's application type, refreshed in prepareApplicationPO; after a save it
     * is compared with 5 to set the isNewLoan and APP_TYPE extras.
     */
    private int CURRENT_APPLICATION_TYPE = 0;
    ApplicationPO applicationPO;

    /**
     * Model name to preselect for each borrower when its model spinner is filled. Empty until
     * fillUptheForm reads a saved address or chkSameAsBorrower1 copies model1 into model2.
     */
    private String model1 = "";
    private String model2 = "";
    /**
     * Building numbers taken from the tapped suggestion for each borrower.
     */
    private String buildingNumB1, buildingNumB2;
    private Button btnAddBorrower2;
    private LinearLayout linearLayoutBorrower2;
    private TextView removeBorrower2;
    /**
     * Request code passed with the property-address activity started after an express save.
     */
    private static int EDIT_PROPERTY_ADDRESS = 10;
    // Commercial fields
    Spinner salutationCommercialSpinnerB1;
    Spinner salutationManagementSpinnerB1;
    Spinner salutationPrincipleSpinnerB1;
    Spinner countryOperationSpinnerB1;
    Spinner designationSpinnerB1;
    private EditText editTextContactManagement,
            editTextContactPrinciple, editTextNric, editTextPrincipalDesignation, editTextBusinessName, editTextRegisteredNo, editTextBusinessAddress,
            editTextYearsBusiness,
            editTextContactPerson, editTextDesignation, editTextMobileNumber, editTextEmailAddress, editTextPrincipleActivities;
    private TextView textViewPrincipleActivities;
    private TextView textViewYearsBusiness;
    private LinearLayout managementDetails;
    private CheckBox chkSameAsBusinessAddress;

    /**
     * Portfolio item, consent list and portfolio from the host activity, passed as extras to the
     * activity opened after a save.
     */
    private ClientPortfolioItemPO portfolioItemPO;
    /**
     * Chooses the layout in onCreateView. It is read only there, so changing it after the view
     * exists does not switch the form.
     */
    public boolean isResidential = true;
    /**
     * Express mode hides marital, education and current-address sections and makes
     * addUpdateMortgageApplication send applicationMode 2; otherwise mode 1 is sent.
     */
    public boolean isExpress = true;

    ClientPortfolioPO clientPortfolioPO;


    /**
     * Creates one of the two layouts, binds its widgets and starts the lookup requests that fill
     * it. It must be called while attached to an IPAApplicationFormActivity, because every getter
     * is read through a cast to that class and any other host throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps the soft keyboard hidden when the form opens, even if a text field takes focus
        // first.
        getActivity()
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Snapshot of the activity's shared state. The save paths read the activity again, so
        // changes the activity makes later still reach the saved application.
        CURRENT_APPLICATION_TYPE = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        applicantPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        portfolioItemPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();
        isExpress = ((IPAApplicationFormActivity) getActivity()).getAPPLICATION_MODE();
        clientPortfolioPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioPO();
        // Fresh lists on each view creation, so values from an earlier view never show in the new
        // spinners; the lookup responses fill them later.
        allSalutationInfoList = new ArrayList<>();
        martialStatusList = new ArrayList<>();
        applicantEducationTypesList = new ArrayList<>();
        addressOwnershipTypesList = new ArrayList<>();
        lengthOfMonthKeysList = new ArrayList<>();
        lengthOfMonthsValueList = new ArrayList<>();
        applicationPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        if (isResidential) {
            // Residential layout: both borrowers' widgets are bound first because the listeners
            // set below refer to them.
            View rootView = inflater.inflate(R.layout.fragment_ipaapplication_personal_detail, container, false);
            borrower1_currentAddress_layout = rootView.findViewById(R.id.borrower1_Address);
            borrower2_currentAddress_layout = rootView.findViewById(R.id.borrower2_Address);
            borrower1MaritalEducation = (RelativeLayout) rootView.findViewById(R.id.borrower1MaritalEducation);
            borrower2MaritalEducation = (RelativeLayout) rootView.findViewById(R.id.borrower2MaritalEducation);
            nricText = (TextView) rootView.findViewById(R.id.nricText);
            emailText = (TextView) rootView.findViewById(R.id.emailText);
            addressOne = (TextView) rootView.findViewById(R.id.addressOne);

            salutationSpinnerB1 = (Spinner) rootView.findViewById(R.id.spinner_salutation);
            editTextSurNameB1 = (EditText) rootView.findViewById(R.id.editTextSurName);
            editTextGivenNameB1 = (EditText) rootView.findViewById(R.id.editTextGivenName);
            editTextNRCPassportB1 = (EditText) rootView.findViewById(R.id.editTextNRCB1);
            spinnerMartialStatusB1 = (Spinner) rootView.findViewById(R.id.spinner_martialStatus);
            spinnerHighestEducationB1 = (Spinner) rootView.findViewById(R.id.spinner_HighestEducation);
            editTextContactNumberB1 = (EditText) rootView.findViewById(R.id.editTextContactNumber);
            editTextEmailAddessB1 = (EditText) rootView.findViewById(R.id.editTextEmailAddress);
            chkSameAsNRICAddressB1 = (CheckBox) rootView.findViewById(R.id.chkSameAsNRICB1);

            editTextSearchPropertyAddressB1 = (AutoCompleteTextView) rootView.findViewById(R.id.editTextSearchAddressB1);
            editTextFloorNoB1 = (EditText) rootView.findViewById(R.id.editTextFloorB1);
            editTextUnitNoB1 = (EditText) rootView.findViewById(R.id.editTextUnitB1);
            editTextPostalB1 = (EditText) rootView.findViewById(R.id.textViewPostalB1);
            spinnerPropertyTypeB1 = (Spinner) rootView.findViewById(R.id.spinner_propertyTypeB1);
            spinnerModelB1 = (Spinner) rootView.findViewById(R.id.spinner_modelB1);
            spinnerResidentialOwnerShipB1 = (Spinner) rootView.findViewById(R.id.spinner_residentialOwnershipB1);
            editTextLengthOfStayYearB1 = (AutoCompleteTextView) rootView.findViewById(R.id.editTextLengthOfStayB1);
            spinnerLengthOfStayMonthB1 = (Spinner) rootView.findViewById(R.id.spinner_lengthOfStayMonthB1);

            salutationSpinnerB2 = (Spinner) rootView.findViewById(R.id.spinner_salutation_b2);
            editTextSurNameB2 = (EditText) rootView.findViewById(R.id.editTextSurNameB2);
            editTextGivenNameB2 = (EditText) rootView.findViewById(R.id.editTextGivenNameB2);
            editTextNRCPassportB2 = (EditText) rootView.findViewById(R.id.editTextNRCB2);
            spinnerMartialStatusB2 = (Spinner) rootView.findViewById(R.id.spinner_martialStatusB2);
            spinnerHighestEducationB2 = (Spinner) rootView.findViewById(R.id.spinner_HighestEducationB2);
            editTextEmailAddessB2 = (EditText) rootView.findViewById(R.id.editTextEmailB2);
            editTextContactNumberB2 = (EditText) rootView.findViewById(R.id.editTextcontactNumberB2);
            btnAddBorrower2 = (Button) rootView.findViewById(R.id.btnAddBorrower2);
            linearLayoutBorrower2 = (LinearLayout) rootView.findViewById(R.id.borrower2_layout);
            chkSameAsBorrower1 = (CheckBox) rootView.findViewById(R.id.chkSameAsBorrower1);

            //Borrower 2
            chkSameAsNRICAddressB2 = (CheckBox) rootView.findViewById(R.id.chkSameAsNRICB2);
            editTextSearchPropertyAddressB2 = (AutoCompleteTextView) rootView.findViewById(R.id.editTextSearchAddressB2);
            editTextFloorNoB2 = (EditText) rootView.findViewById(R.id.editTextFloorB2);
            editTextUnitNoB2 = (EditText) rootView.findViewById(R.id.editTextUnitB2);
            editTextPostalB2 = (EditText) rootView.findViewById(R.id.textViewPostalB2);
            spinnerPropertyTypeB2 = (Spinner) rootView.findViewById(R.id.spinner_propertyTypeB2);
            spinnerModelB2 = (Spinner) rootView.findViewById(R.id.spinner_modelB2);
            spinnerResidentialOwnerShipB2 = (Spinner) rootView.findViewById(R.id.spinner_residentialOwnershipB2);
            editTextLengthOfStayYearB2 = (AutoCompleteTextView) rootView.findViewById(R.id.editTextLengthOfStayB2);
            spinnerLengthOfStayMonthB2 = (Spinner) rootView.findViewById(R.id.spinner_lengthOfStayMonthB2);
            // A tapped suggestion passes its row position and the borrower number to
            // clickSearchSuggestion, which fills the postal code and narrows the property types
            // for that borrower.
            editTextSearchPropertyAddressB1.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clickSearchSuggestion(position, 1);
                }
            });
            editTextSearchPropertyAddressB2.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clickSearchSuggestion(position, 2);
                }
            });

            // Each search field gets an empty adapter at once, so the field has an adapter before
            // the first suggestions arrive; the watchers replace it with one built from each
            // response.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
            editTextSearchPropertyAddressB1.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
            editTextSearchPropertyAddressB2.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();

            // Setting text in code also triggers these watchers, so filling a saved address or
            // copying borrower 1's address starts a suggestion search when the text has at least
            // four characters.
            editTextSearchPropertyAddressB1.addTextChangedListener(new SearchTextWatcher());
            editTextSearchPropertyAddressB2.addTextChangedListener(new SearchTextB2Watcher());

            // Spinner calls onItemSelected after a new adapter is set and laid out, so every
            // rebuild of the property-type list also reloads the model spinner and clears floor
            // and unit for landed subtypes.
            spinnerPropertyTypeB1.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    selectPropertyType(1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spinnerPropertyTypeB2.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    selectPropertyType(2);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Hides borrower 2 and clears its name, NRIC, phone and email. Clearing the surname is
            // what drops borrower 2 on save, because prepareApplicationPO keeps the second
            // applicant only when that field is not empty.
            rootView.findViewById(R.id.btnRemoveBorrower).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    linearLayoutBorrower2.setVisibility(View.GONE);
                    editTextSurNameB2.setText("");
                    editTextGivenNameB2.setText("");
                    editTextNRCPassportB2.setText("");
                    editTextContactNumberB2.setText("");
                    editTextEmailAddessB2.setText("");
                    btnAddBorrower2.setVisibility(View.VISIBLE);
                }
            });

            // Next sends the form with initialSave false, so a successful save moves to the next
            // step of the form.
            rootView.findViewById(R.id.btnNext).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUpdateMortgageApplication(false, prepareApplicationPO());
                }
            });

            // Save and Close sends initialSave true, so a successful save opens the mortgage
            // financing activity instead.
            rootView.findViewById(R.id.btnSaveAndClose).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUpdateMortgageApplication(true, prepareApplicationPO());
                }
            });

            // Expands the borrower 2 section; its current address is shown only when the
            // activity's application type is 2.
            btnAddBorrower2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIUtil.expand(linearLayoutBorrower2);
                    if (((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE() == 2) {
                        borrower2_currentAddress_layout.setVisibility(View.VISIBLE);
                    } else
                        borrower2_currentAddress_layout.setVisibility(View.GONE);
                    btnAddBorrower2.setVisibility(View.GONE);
                }
            });

            // Copies borrower 1's address into borrower 2's fields. The property type is copied by
            // subtype, not by position, because borrower 2's list is rebuilt and its positions can
            // differ from borrower 1's.
            chkSameAsBorrower1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        editTextSearchPropertyAddressB2.setText(editTextSearchPropertyAddressB1.getText().toString());
                        editTextUnitNoB2.setText(editTextUnitNoB1.getText().toString());
                        editTextFloorNoB2.setText(editTextFloorNoB1.getText().toString());
                        spinnerModelB2.setSelection(spinnerModelB1.getSelectedItemPosition());
                        editTextPostalB2.setText(editTextPostalB2.getText().toString());
                        editTextPostalB2.setText(editTextPostalB1.getText());
                        // A position below zero means borrower 1 has no property type selected, so
                        // the type and model are left as they are.
                        int pos = spinnerPropertyTypeB1.getSelectedItemPosition();
                        if (pos >= 0) {
                            // model2 is set before the adapter change so the model spinner fill
                            // that follows the new selection preselects borrower 1's model.
                            model2 = model1;
                            int subType = Integer.parseInt(propertyTypesCurrentB1.get(pos).propertySubType);
                            // Narrows borrower 2's list to the group of borrower 1's subtype, then
                            // rebuilds its adapter and selects the entry with the same subtype
                            // key.
                            setPropertyTypeModel("", String.valueOf(subType), 2);
                            ArrayAdapter<String> propertyTypeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, getPropertyTypeList(2));
                            propertyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerPropertyTypeB2.setAdapter(propertyTypeAdapter);
                            for (PropertyType pt : propertyTypesCurrentB2) {
                                if (pt.propertySubType.equalsIgnoreCase(String.valueOf(subType))) {
                                    spinnerPropertyTypeB2.setSelection(propertyTypesCurrentB2.indexOf(pt));
                                }
                            }

                        }

                        // Ownership positions can be copied directly because both ownership
                        // spinners are backed by the same list.
                        if (spinnerResidentialOwnerShipB1.getSelectedItemPosition() >= 0)
                            spinnerResidentialOwnerShipB2.setSelection(spinnerResidentialOwnerShipB1.getSelectedItemPosition());
                    } else {
                        // Unchecking clears the copied fields and resets model and ownership to
                        // their first entries; the property-type list is left as it was.
                        editTextSearchPropertyAddressB2.setText("");
                        editTextUnitNoB2.setText("");
                        editTextFloorNoB2.setText("");
                        spinnerModelB2.setSelection(0);
                        editTextPostalB2.setText("");
                        spinnerResidentialOwnerShipB2.setSelection(0);
                    }
                }
            });

            // Non-express mode shows the extra sections and replaces three labels with fixed
            // English text.
            if (!isExpress) {
                borrower1_currentAddress_layout.setVisibility(View.VISIBLE);
                borrower2_currentAddress_layout.setVisibility(View.VISIBLE);
                borrower1MaritalEducation.setVisibility(View.VISIBLE);
                borrower2MaritalEducation.setVisibility(View.VISIBLE);
                nricText.setText("NRIC/Passport No.");
                emailText.setText("Email");
                addressOne.setText("Current Address (Optional)");
            }
            // This request and the salutation request run in parallel. Each response calls
            // fillUptheForm, so the form is filled again once the later list has loaded.
            loadMortgageMappings();
            loadClientPortfolioItemTypesAndCategories();
            return rootView;
        } else {
            // Commercial layout. The country and designation spinners get fixed lists here, while
            // the three salutation spinners wait for the server list.
            View rootView = inflater.inflate(R.layout.fragment_ipaapplication_commercial_detail, container, false);
            System.out.println(isResidential);
            salutationCommercialSpinnerB1 = (Spinner) rootView.findViewById(R.id.spinner_salutation_commercial);
            salutationManagementSpinnerB1 = (Spinner) rootView.findViewById(R.id.spinner_management_salutation);
            salutationPrincipleSpinnerB1 = (Spinner) rootView.findViewById(R.id.spinner_principle_salutation);
            countryOperationSpinnerB1 = (Spinner) rootView.findViewById(R.id.spinner_country_operation);
            designationSpinnerB1 = (Spinner) rootView.findViewById(R.id.spinner_management_designation);
            editTextBusinessName = (EditText) rootView.findViewById(R.id.editTextBusinessName);
            editTextRegisteredNo = (EditText) rootView.findViewById(R.id.editTextRegisteredNo);
            chkSameAsBusinessAddress = (CheckBox) rootView.findViewById(R.id.chkSameAsBusinessAddress);
            editTextBusinessAddress = (EditText) rootView.findViewById(R.id.editTextBusinessAddress);
            editTextPrincipleActivities = (EditText) rootView.findViewById(R.id.editTextPrincipleActivities);
            editTextYearsBusiness = (EditText) rootView.findViewById(R.id.editTextYearsBusiness);
            editTextContactPerson = (EditText) rootView.findViewById(R.id.editTextContactPerson);
            editTextDesignation = (EditText) rootView.findViewById(R.id.editTextDesignation);
            editTextMobileNumber = (EditText) rootView.findViewById(R.id.editTextMobileNumber);
            editTextEmailAddress = (EditText) rootView.findViewById(R.id.editTextEmailAddress);
            editTextContactManagement = (EditText) rootView.findViewById(R.id.editTextContactManagement);
            editTextContactPrinciple = (EditText) rootView.findViewById(R.id.editTextContactPrinciple);
            editTextNric = (EditText) rootView.findViewById(R.id.editTextNric);
            editTextPrincipalDesignation = (EditText) rootView.findViewById(R.id.editTextPrincipalDesignation);
            textViewPrincipleActivities = (TextView) rootView.findViewById(R.id.textViewPrincipleActivities);
            textViewYearsBusiness = (TextView) rootView.findViewById(R.id.textViewYearsBusiness);
            managementDetails = (LinearLayout) rootView.findViewById(R.id.managementDetails);

            // Two fixed countries. fillUptheFormCommercial selects position 0 when the stored code
            // is 65 and position 1 otherwise, and prepareApplicationPOCommercial stores 65 for
            // "Singapore" and 60 for anything else, so this order must stay in step with both.
            List<String> operationData = new ArrayList<>();
            operationData.add("Singapore");
            operationData.add("Malaysia");
            ArrayAdapter<String> operationAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.custom_spinner, operationData);
            countryOperationSpinnerB1.setAdapter(operationAdapter);

            // Fixed designations whose order must match the switch in fillUptheFormCommercial,
            // which maps each stored name back to a position 0 to 2.
            List<String> designation = new ArrayList<>();
            designation.add("Managing Director");
            designation.add("Partner");
            designation.add("Sole Proprietor");
            ArrayAdapter<String> businessDesignation = new ArrayAdapter<>(getActivity(),
                    R.layout.custom_spinner, designation);
            designationSpinnerB1.setAdapter(businessDesignation);

            // Express mode hides business activities, years in business and management details;
            // their fields are still read and sent on save, so they send whatever they hold.
            if (isExpress) {
                textViewPrincipleActivities.setVisibility(View.GONE);
                editTextPrincipleActivities.setVisibility(View.GONE);
                textViewYearsBusiness.setVisibility(View.GONE);
                editTextYearsBusiness.setVisibility(View.GONE);
                managementDetails.setVisibility(View.GONE);
            }else {
                textViewPrincipleActivities.setVisibility(View.VISIBLE);
                editTextPrincipleActivities.setVisibility(View.VISIBLE);
                textViewYearsBusiness.setVisibility(View.VISIBLE);
                editTextYearsBusiness.setVisibility(View.VISIBLE);
                managementDetails.setVisibility(View.VISIBLE);
            }

            loadClientPortfolioItemTypesAndCategoriesCommercial();

            // Both buttons rebuild the commercial application from the widgets and post it; only
            // the initialSave flag differs.
            rootView.findViewById(R.id.btnNext).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Commercial here");
                    addUpdateMortgageApplicationBusiness(false, prepareApplicationPOCommercial());
                }
            });

            rootView.findViewById(R.id.btnSaveAndClose).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Commercial here");
                    addUpdateMortgageApplicationBusiness(true, prepareApplicationPOCommercial());
                }
            });

            return rootView;
        }
    }

    /**
     * Reacts to a property-type selection for one borrower. The spinner position indexes that
     * borrower's current list, whose subtype key is parsed and passed to loadAndRefreshModel. For
     * landed subtypes, as judged by CommonUtil.isLanded, floor and unit are cleared.
     */
    private void selectPropertyType(int borrowerType) {
        if (borrowerType == 1) {
            int pos = spinnerPropertyTypeB1.getSelectedItemPosition();
            int subType = Integer.parseInt(propertyTypesCurrentB1.get(pos).propertySubType);
            loadAndRefreshModel(String.valueOf(subType), borrowerType);
            if (CommonUtil.isLanded(subType)) {
                editTextFloorNoB1.setText("");
                editTextUnitNoB1.setText("");
            }
        } else {
            int pos = spinnerPropertyTypeB2.getSelectedItemPosition();
            int subType = Integer.parseInt(propertyTypesCurrentB2.get(pos).propertySubType);
            loadAndRefreshModel(String.valueOf(subType), borrowerType);
            if (CommonUtil.isLanded(subType)) {
                editTextFloorNoB2.setText("");
                editTextUnitNoB2.setText("");
            }
        }
    }

    /**
     * Loads another application by id and takes its applicants. When the activity already holds an
     * application, only its applicants list is replaced, keeping the rest; otherwise the loaded
     * application becomes the activity's. When the loaded one has no applicants nothing changes,
     * but the form is still filled again.
     */
    private void loadMortgageApplicationCopy(int applicationId) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("action", "loadMortgageApplicationCopy");
        paramMap.put("id", String.valueOf(applicationId));
        new SimpleRequestResponseTask(this.getActivity(), PackageUtil.getBaseUrl(this.getActivity())
                + "/mobile/cobroke/mortgage.cobroke", paramMap, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        Type listType = new TypeToken<ApplicationPO>() {
                        }.getType();
                        ApplicationPO applicationPO = new Gson().fromJson(json.getString("result"), listType);
                        ApplicationPO applicantPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
                        if (applicationPO.applicants != null) {
                            if (applicantPO != null) {
                                applicantPO.applicants = applicationPO.applicants;
                                ((IPAApplicationFormActivity) getActivity()).setApplicationPO(applicantPO);
                            } else {
                                ((IPAApplicationFormActivity) getActivity()).setApplicationPO(applicationPO);
                            }
                        }
                        fillUptheForm();
                    }
                }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * The method used when click search suggestion.
     *
     */
    private void clickSearchSuggestion(int position, final int borrowerType) {
        // position is the tapped, possibly filtered, row of the field's adapter. It is mapped back
        // to its index in searchResult by its address.
        Object item = (borrowerType == 1 ? editTextSearchPropertyAddressB1 : editTextSearchPropertyAddressB2).getAdapter().getItem(position);
        // Linear search for the first suggestion whose address equals the tapped text; with
        // duplicate addresses the first one wins. No match leaves the fields untouched.
        int pos = -1;
        for (int i = 0; i < searchResult.size(); i++) {
            if (item != null && item.equals(searchResult.get(i).address)) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            return;
        }
        // Postal code and building number are written at once, before the lookup below returns.
        String postalCode = searchResult.get(pos).postalCode;

        if (borrowerType == 1) {
            editTextPostalB1.setText(searchResult.get(pos).postalCode);
            buildingNumB1 = searchResult.get(pos).buildingNum;

        } else {
            editTextPostalB2.setText(searchResult.get(pos).postalCode);
            buildingNumB2 = searchResult.get(pos).buildingNum;

        }

        // Looks up the postal code with skipCommercial set and subtype 0, so the server decides
        // the property type and subtype from the postal code alone.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("skipCommercial", "Y");
        paramMap.put("postalCode", String.valueOf(postalCode));
        paramMap.put("subType", "0");
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(
                this.getActivity(), PackageUtil.getBaseUrl(this.getActivity())
                + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx",
                paramMap, "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        // Property type and subtype are read from the response before the has
                        // check, so the data object must be present for this handler to go on.
                        String propertyType = json.getJSONObject("data").getString("propertyType");
                        String propertySubType = json.getJSONObject("data").getString("propertySubType");
                        // Each field is copied only when present and not null, so missing keys
                        // leave the field null in the fresh AddressResult.
                        if (json.has("data")) {
                            JSONObject obj = json.getJSONObject("data");
                            if (borrowerType == 1) {
                                // A new object replaces the previous selection, so details from an
                                // earlier tapped address never mix with this one.
                                selectedAddressResultB1 = new AddressResult();
                                if (obj.has("buildingKey") && !obj.isNull("buildingKey"))
                                    selectedAddressResultB1.buildingKey = obj.getString("buildingKey");
                                if (obj.has("propertySubType") && !obj.isNull("propertySubType"))
                                    selectedAddressResultB1.propertySubType = obj.getString("propertySubType");
                                if (obj.has("propertyType") && !obj.isNull("propertyType"))
                                    selectedAddressResultB1.propertyType = obj.getString("propertyType");
                                if (obj.has("buildingNum") && !obj.isNull("buildingNum"))
                                    selectedAddressResultB1.buildingNum = obj.getString("buildingNum");
                                if (obj.has("possiblyNoUnit") && !obj.isNull("possiblyNoUnit"))
                                    selectedAddressResultB1.possiblyNoUnit = obj.getBoolean("possiblyNoUnit");
                            } else {
                                selectedAddressResultB2 = new AddressResult();
                                if (obj.has("buildingKey") && !obj.isNull("buildingKey"))
                                    selectedAddressResultB2.buildingKey = obj.getString("buildingKey");
                                if (obj.has("propertySubType") && !obj.isNull("propertySubType"))
                                    selectedAddressResultB2.propertySubType = obj.getString("propertySubType");
                                if (obj.has("propertyType") && !obj.isNull("propertyType"))
                                    selectedAddressResultB2.propertyType = obj.getString("propertyType");
                                if (obj.has("buildingNum") && !obj.isNull("buildingNum"))
                                    selectedAddressResultB2.buildingNum = obj.getString("buildingNum");
                                if (obj.has("possiblyNoUnit") && !obj.isNull("possiblyNoUnit"))
                                    selectedAddressResultB2.possiblyNoUnit = obj.getBoolean("possiblyNoUnit");
                            }
                        }
                        // Narrows the chosen borrower's property-type list by the returned type
                        // and subtype, then sets a new adapter; the spinner's selection callback
                        // then loads the models for the first entry.
                        setPropertyTypeModel(propertyType, propertySubType, borrowerType);
                        ArrayAdapter<String> propertyTypeAdapter = new ArrayAdapter<>(getActivity(),
                                android.R.layout.simple_spinner_item, getPropertyTypeList(borrowerType));
                        propertyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        if (borrowerType == 1)
                            spinnerPropertyTypeB1.setAdapter(propertyTypeAdapter);
                        else
                            spinnerPropertyTypeB2.setAdapter(propertyTypeAdapter);
                    }
                }).setCloseWhenError(false);
        task.execute();
    }

    /**
     * This method used for get the application form data and fill up the form content.
     *
     */
    private void fillUptheForm() {
        // Rebuilds the full and current property-type lists first, so a narrowing from an earlier
        // call does not limit the lists this fill works from.
        initialPropertyTypes();
        ApplicationPO applicationPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        // Nothing to fill without applicants; the form keeps its defaults and borrower 2 stays
        // hidden.
        if (applicationPO == null || applicationPO.applicants == null || applicationPO.applicants.size() <= 0) {
            ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
            return;
        }
        // The applicant with mainApplicantInd fills borrower 1 and any other applicant fills
        // borrower 2, so with more than two applicants the last non-main one is shown.
        for (ApplicantPO applicantPO : applicationPO.applicants) {
            if (applicantPO.mainApplicantInd) {

                editTextSurNameB1.setText(applicantPO.surname);
                editTextGivenNameB1.setText(applicantPO.givenName);
                editTextNRCPassportB1.setText(applicantPO.nric);
                editTextContactNumberB1.setText(applicantPO.phoneNum);
                editTextEmailAddessB1.setText(applicantPO.email);

                // The saved key is matched against each lookup list; if the list has not loaded
                // yet no entry matches and the spinner keeps its default, which is why every
                // lookup response calls this method again.
                for (CategoryInfo salutation : allSalutationInfoList) {
                    if (salutation.key == applicantPO.salutation) {
                        salutationSpinnerB1.setSelection(allSalutationInfoList.indexOf(salutation));
                    }
                }
                for (CategoryInfo status : martialStatusList) {
                    if (status.key == applicantPO.maritalStatus) {
                        spinnerMartialStatusB1.setSelection(martialStatusList.indexOf(status));
                    }
                }
                for (CategoryInfo education : applicantEducationTypesList) {
                    if (education.key == applicantPO.highestEducation) {
                        spinnerHighestEducationB1.setSelection(applicantEducationTypesList.indexOf(education));
                    }
                }
                int applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
                // A saved applicationMode of 1 shows borrower 1's current address even if the mode
                // read from the activity is express.
                if (applicationPO.applicationMode == 1) {
                    borrower1_currentAddress_layout.setVisibility(View.VISIBLE);
                }
                if (applicantPO.residentialAddress != null) {
                    ApplicantAddressPO residentialAddress = applicantPO.residentialAddress;
                    // Text fields are written only when the saved value is not empty, so empty
                    // saved values do not wipe what is already typed.
                    if (!StringUtil.isNullOrEmpty(residentialAddress.address)
                            )
                        editTextSearchPropertyAddressB1.setText(residentialAddress.address);
                    if (!StringUtil.isNullOrEmpty(residentialAddress.unitFloor))
                        editTextFloorNoB1.setText(residentialAddress.unitFloor);
                    if (!StringUtil.isNullOrEmpty(residentialAddress.unitNo))
                        editTextUnitNoB1.setText(residentialAddress.unitNo);
                    // The postal code is written without a check, so a stored 0 shows as "0".
                    editTextPostalB1.setText(String.valueOf(residentialAddress.postalCode));

                    for (CategoryInfo ownerType : addressOwnershipTypesList) {
                        if (ownerType.key == residentialAddress.ownership) {
                            spinnerResidentialOwnerShipB1.setSelection(addressOwnershipTypesList.indexOf(ownerType));
                        }
                    }
                    // lengthOfStay holds total months, split into whole years and the remainder.
                    // Example: 27 gives year 2 and month 3, and the month spinner selects the
                    // entry whose key is 3. A stored 0 leaves both fields untouched.
                    if (residentialAddress.lengthOfStay != 0) {
                        int monthAndYear = residentialAddress.lengthOfStay;
                        int year = monthAndYear / 12;
                        int month = (monthAndYear % 12);
                        editTextLengthOfStayYearB1.setText(String.valueOf(year));
                        for (Integer lengthOfStayKey : lengthOfMonthKeysList) {
                            if (month == lengthOfStayKey) {
                                spinnerLengthOfStayMonthB1.setSelection(lengthOfMonthKeysList.indexOf(lengthOfStayKey));
                            }
                        }
                    }
                    // model1 is set before the property-type adapter changes, so the model fill
                    // that follows the new selection preselects the saved model.
                    model1 = residentialAddress.model;
                    // Narrows borrower 1's list to the group of the saved subtype, then selects
                    // the entry with the same subtype key.
                    setPropertyTypeModel("", String.valueOf(residentialAddress.cdResearchSubtype), 1);
                    ArrayAdapter<String> propertyTypeAdapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_item, getPropertyTypeList(1));
                    propertyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerPropertyTypeB1.setAdapter(propertyTypeAdapter);
                    for (PropertyType pt : propertyTypesCurrentB1) {
                        if (pt.propertySubType.equalsIgnoreCase(String.valueOf(residentialAddress.cdResearchSubtype))) {
                            spinnerPropertyTypeB1.setSelection(propertyTypesCurrentB1.indexOf(pt));
                        }
                    }
                    chkSameAsNRICAddressB1.setChecked(residentialAddress.sameAsNricInd);
                }
            } else {
                // Any non-main applicant shows borrower 2's section and hides the add button; its
                // current address is shown only for application type 2.
                btnAddBorrower2.setVisibility(View.GONE);
                linearLayoutBorrower2.setVisibility(View.VISIBLE);
                if (((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE() == 2)
                    borrower2_currentAddress_layout.setVisibility(View.VISIBLE);
                editTextSurNameB2.setText(applicantPO.surname);
                editTextGivenNameB2.setText(applicantPO.givenName);
                editTextNRCPassportB2.setText(applicantPO.nric);
                editTextContactNumberB2.setText(applicantPO.phoneNum);
                editTextEmailAddessB2.setText(applicantPO.email);

                for (CategoryInfo salutation : allSalutationInfoList) {
                    if (salutation.key == applicantPO.salutation) {
                        salutationSpinnerB2.setSelection(allSalutationInfoList.indexOf(salutation));
                    }
                }
                for (CategoryInfo status : martialStatusList) {
                    if (status.key == applicantPO.maritalStatus) {
                        spinnerMartialStatusB2.setSelection(martialStatusList.indexOf(status));
                    }
                }
                for (CategoryInfo education : applicantEducationTypesList) {
                    if (education.key == applicantPO.highestEducation) {
                        spinnerHighestEducationB2.setSelection(applicantEducationTypesList.indexOf(education));
                    }
                }
                if (applicantPO.residentialAddress != null) {
                    ApplicantAddressPO residentialAddress = applicantPO.residentialAddress;
                    if (!StringUtil.isNullOrEmpty(residentialAddress.address)
                            )
                        editTextSearchPropertyAddressB2.setText(residentialAddress.address);
                    if (!StringUtil.isNullOrEmpty(residentialAddress.unitFloor))
                        editTextFloorNoB2.setText(residentialAddress.unitFloor);
                    if (!StringUtil.isNullOrEmpty(residentialAddress.unitNo))
                        editTextUnitNoB2.setText(residentialAddress.unitNo);
                    editTextPostalB2.setText(String.valueOf(residentialAddress.postalCode));

                    for (CategoryInfo ownerType : addressOwnershipTypesList) {
                        if (ownerType.key == residentialAddress.ownership) {
                            spinnerResidentialOwnerShipB2.setSelection(addressOwnershipTypesList.indexOf(ownerType));
                        }
                    }
                    if (residentialAddress.lengthOfStay != 0) {
                        int monthAndYear = residentialAddress.lengthOfStay;
                        int year = monthAndYear / 12;
                        int month = (monthAndYear % 12);
                        editTextLengthOfStayYearB2.setText(String.valueOf(year));
                        for (Integer lengthOfStayKey : lengthOfMonthKeysList) {
                            if (month == lengthOfStayKey) {
                                spinnerLengthOfStayMonthB2.setSelection(lengthOfMonthKeysList.indexOf(lengthOfStayKey));
                            }
                        }
                    }
                    model2 = residentialAddress.model;
                    setPropertyTypeModel("", String.valueOf(residentialAddress.cdResearchSubtype), 2);
                    ArrayAdapter<String> propertyTypeAdapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_item, getPropertyTypeList(2));
                    propertyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerPropertyTypeB2.setAdapter(propertyTypeAdapter);
                    for (PropertyType pt : propertyTypesCurrentB2) {
                        if (pt.propertySubType.equalsIgnoreCase(String.valueOf(residentialAddress.cdResearchSubtype))) {
                            spinnerPropertyTypeB2.setSelection(propertyTypesCurrentB2.indexOf(pt));
                        }
                    }
                    chkSameAsNRICAddressB2.setChecked(residentialAddress.sameAsNricInd);
                }
            }
        }
        ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
    }

    /**
     * Copies the saved business and applicants into the commercial widgets. It uses the
     * application captured in onCreateView, so changes made to the activity's application later
     * are not shown until the view is created again.
     */
    private void fillUptheFormCommercial() {
        if (applicationPO != null) {
            if (applicationPO.business != null) {

                int yearsBusiness = applicationPO.business.yearsInBusiness;
                int countryPosition = applicationPO.business.countryOfOperation;
                int salutation1 = 0;
                // Country code 65 selects Singapore at position 0; any other code, including 0 for
                // an unset value, selects position 1.
                if (countryPosition == 65) {
                    countryPosition = 0;
                } else {
                    countryPosition = 1;
                }

                // The box is only ever checked here, never unchecked, so it keeps the layout's
                // default when the flag is false.
                if (applicationPO.business.addressSameAsAcraInd) {
                    chkSameAsBusinessAddress.setChecked(true);
                }

                // Salutation codes 1 to 5 map to spinner positions 0 to 4, and any other code to
                // 0. This relies on the server list being ordered by those codes. Example: code 3
                // selects position 2.
                if (applicationPO.business.contactSalutation == 1) {
                    salutation1 = 0;
                } else if (applicationPO.business.contactSalutation == 2) {
                    salutation1 = 1;
                } else if (applicationPO.business.contactSalutation == 3) {
                    salutation1 = 2;
                } else if (applicationPO.business.contactSalutation == 4) {
                    salutation1 = 3;
                } else if (applicationPO.business.contactSalutation == 5) {
                    salutation1 = 4;
                }

                editTextBusinessName.setText(applicationPO.business.name);
                editTextRegisteredNo.setText(applicationPO.business.regNo);
                editTextBusinessAddress.setText(applicationPO.business.address);
                editTextPrincipleActivities.setText(applicationPO.business.activities);
                countryOperationSpinnerB1.setSelection(countryPosition);
                // Years in business is written even when 0, so an unset value shows as "0".
                editTextYearsBusiness.setText(String.valueOf(yearsBusiness));

                salutationCommercialSpinnerB1.setSelection(salutation1);

                editTextContactPerson.setText(applicationPO.business.contactName);
                editTextDesignation.setText(applicationPO.business.contactDesignation);
                editTextMobileNumber.setText(applicationPO.business.contactPhoneNum);
                editTextEmailAddress.setText(applicationPO.business.contactEmail);
            }
            // The main applicant fills the management contact and designation spinner; any other
            // applicant fills the principal's fields, so with several non-main applicants the last
            // one is shown.
            if (applicationPO.applicants != null && applicationPO.applicants.size() > 0) {
                for (ApplicantPO applicant : applicationPO.applicants) {
                    int contactSalutation1 = 0;

                    if (applicant.salutation == 1) {
                        contactSalutation1 = 0;
                    } else if (applicant.salutation == 2) {
                        contactSalutation1 = 1;
                    } else if (applicant.salutation == 3) {
                        contactSalutation1 = 2;
                    } else if (applicant.salutation == 4) {
                        contactSalutation1 = 3;
                    } else if (applicant.salutation == 5) {
                        contactSalutation1 = 4;
                    }

                    if (applicant.mainApplicantInd) {
                        salutationManagementSpinnerB1.setSelection(contactSalutation1);
                        editTextContactManagement.setText(applicant.surname);
                        int position = 0;
                        // Designation names map to the fixed spinner order; any other name leaves
                        // position 0.
                        switch (applicant.designation) {
                            case "Managing Director":
                                position = 0;
                                break;
                            case "Partner":
                                position = 1;
                                break;
                            case "Sole Proprietor":
                                position = 2;
                                break;
                        }
                        designationSpinnerB1.setSelection(position);
                    } else {
                        salutationPrincipleSpinnerB1.setSelection(contactSalutation1);
                        editTextContactPrinciple.setText(applicant.surname);
                        editTextPrincipalDesignation.setText(applicant.designation);
                        editTextNric.setText(applicant.nric);
                    }
                }
            }
        }
    }

    /**
     * Builds the commercial application from the widgets. It starts from the activity's
     * application, or a new one when there is none or its id is 0, then reuses the existing main
     * and non-main applicant objects so fields not on this form, such as ids, are sent back
     * unchanged.
     */
    private ApplicationPO prepareApplicationPOCommercial() {
        ApplicationPO applicationPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        List<ClientPortfolioConsentPO> portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        ClientPortfolioItemPO clientPortfolioItemPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();
        ApplicantPO mainPO = null;
        ApplicantPO principalPO = null;
        ApplicationBusinessPO businessPO = new ApplicationBusinessPO();
        // No application yet: a new one gets its mode from isExpress (2 for express, 1 otherwise),
        // consent and portfolio ids, and the application type.
        if (applicationPO == null) {
            applicationPO = new ApplicationPO();
            applicationPO.applicants = new ArrayList<ApplicantPO>();
            if (isExpress)
                applicationPO.applicationMode = 2;
            else
                applicationPO.applicationMode = 1;
            // The consent id comes from the first entry of the list, and the portfolio item id is
            // read only inside this check.
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                applicationPO.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
                applicationPO.clientPortfolioItemId = clientPortfolioItemPO.id;
            }
            applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        } else if (applicationPO.id == 0) {
            applicationPO = new ApplicationPO();
            applicationPO.applicants = new ArrayList<ApplicantPO>();
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                applicationPO.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
                applicationPO.clientPortfolioItemId = clientPortfolioItemPO.id;
            }
            applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        }
        // The activity's application is read again to find applicants to reuse, even when a fresh
        // object was created above.
        ApplicationPO applicationPO2 = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        if (applicationPO2 != null && applicationPO2.applicants != null && applicationPO2.applicants.size() > 0) {
            for (ApplicantPO applicant : applicationPO2.applicants) {
                if (applicant.mainApplicantInd) {
                    mainPO = applicant;
                } else {
                    principalPO = applicant;
                }
            }
        }

        if (applicationPO.applicants == null) {
            applicationPO.applicants = new ArrayList<ApplicantPO>();
        }

        // Salutations are turned into codes by their display text: "Mr" 1, "Ms" 2, "Mdm" 3, "Mrs"
        // 4, "Dr" 5, anything else 0. This depends on CategoryInfo's toString giving that text.
        String contactSalutation = salutationManagementSpinnerB1.getSelectedItem().toString();
        String contactDesignation = designationSpinnerB1.getSelectedItem().toString();

        int defaultSalutationvALUE = 0;

        switch (contactSalutation) {
            case "Mr":
                defaultSalutationvALUE = 1;
                break;
            case "Ms":
                defaultSalutationvALUE = 2;
                break;

            case "Mdm":
                defaultSalutationvALUE = 3;
                break;
            case "Mrs":
                defaultSalutationvALUE = 4;
                break;
            case "Dr":
                defaultSalutationvALUE = 5;
                break;
            default:
                defaultSalutationvALUE = 0;
                break;
        }


        // A new main applicant is flagged as main so fillUptheFormCommercial later shows it as the
        // management contact.
        if (mainPO == null) {
            mainPO = new ApplicantPO();
            mainPO.mainApplicantInd = true;
            applicationPO.applicants.add(mainPO);
        }

        mainPO.salutation = defaultSalutationvALUE;
        mainPO.surname = editTextContactManagement.getText().toString().trim();
        mainPO.designation = contactDesignation;


        // The principal's designation comes from free text, unlike the management contact's, which
        // comes from the fixed spinner.
        String contactPrincipleSalutation = salutationPrincipleSpinnerB1.getSelectedItem().toString();
        String contactPrincipleDesignation = editTextPrincipalDesignation.getText().toString().trim();

        int defaultSalutationvALUEPrinciple = 0;

        switch (contactPrincipleSalutation) {
            case "Mr":
                defaultSalutationvALUEPrinciple = 1;
                break;
            case "Ms":
                defaultSalutationvALUEPrinciple = 2;
                break;

            case "Mdm":
                defaultSalutationvALUEPrinciple = 3;
                break;
            case "Mrs":
                defaultSalutationvALUEPrinciple = 4;
                break;
            case "Dr":
                defaultSalutationvALUEPrinciple = 5;
                break;
            default:
                defaultSalutationvALUEPrinciple = 0;
                break;
        }


        if (principalPO == null) {
            principalPO = new ApplicantPO();
            applicationPO.applicants.add(principalPO);
        }

        principalPO.salutation = defaultSalutationvALUEPrinciple;
        principalPO.surname = editTextContactPrinciple.getText().toString().trim();
        principalPO.nric = editTextNric.getText().toString().trim();
        principalPO.designation = contactPrincipleDesignation;

        // The checkbox state goes through a string and back, which gives the same value as
        // isChecked.
        String priniplebusiness = String.valueOf(chkSameAsBusinessAddress.isChecked());
        String principleCountry = countryOperationSpinnerB1.getSelectedItem().toString();
        String principleYearsBusiness = editTextYearsBusiness.getText().toString().trim();

        String mainContactSalutation = salutationCommercialSpinnerB1.getSelectedItem().toString();

        int defaultSalutationvALUEMain = 0;

        switch (mainContactSalutation) {
            case "Mr":
                defaultSalutationvALUEMain = 1;
                break;
            case "Ms":
                defaultSalutationvALUEMain = 2;
                break;

            case "Mdm":
                defaultSalutationvALUEMain = 3;
                break;
            case "Mrs":
                defaultSalutationvALUEMain = 4;
                break;
            case "Dr":
                defaultSalutationvALUEMain = 5;
                break;
            default:
                defaultSalutationvALUEMain = 0;
                break;
        }

        businessPO.name = editTextBusinessName.getText().toString().trim();
        businessPO.regNo = editTextRegisteredNo.getText().toString().trim();
        businessPO.addressSameAsAcraInd = priniplebusiness.equals("true");
        businessPO.address = editTextBusinessAddress.getText().toString().trim();
        businessPO.activities = editTextPrincipleActivities.getText().toString().trim();
        // Only "Singapore" gives 65; the other spinner entry gives 60.
        businessPO.countryOfOperation = principleCountry.equals("Singapore") ? 65 : 60;
        // Empty years in business give 0; any other text is parsed as an integer and non-numeric
        // text throws NumberFormatException.
        businessPO.yearsInBusiness = !StringUtil.isNullOrEmpty(principleYearsBusiness) ? Integer.parseInt(principleYearsBusiness) : 0;
        businessPO.contactSalutation = defaultSalutationvALUEMain;
        businessPO.contactName = editTextContactPerson.getText().toString().trim();
        businessPO.contactDesignation = editTextDesignation.getText().toString().trim();
        businessPO.contactPhoneNum = editTextMobileNumber.getText().toString().trim();
        businessPO.contactEmail = editTextEmailAddress.getText().toString().trim();


        // The applicants list is replaced, so the saved application always holds exactly the main
        // applicant followed by the principal, whatever the list held before.
        applicationPO.commercialInd = true;
        applicationPO.applicants = new ArrayList<ApplicantPO>();
        applicationPO.applicants.add(mainPO);
        applicationPO.applicants.add(principalPO);
        applicationPO.business = businessPO;
        return applicationPO;

    }

    /**
     * Builds the residential application from the widgets. It starts from the activity's
     * application, or a new one when there is none or its id is 0, and reuses existing applicant
     * objects so fields this form does not edit are sent back unchanged.
     */
    private ApplicationPO prepareApplicationPO() {
        ApplicationPO applicationPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        List<ClientPortfolioConsentPO> portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        ClientPortfolioItemPO clientPortfolioItemPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();
        // Type and mode are read again here, so this save uses the activity's current values
        // rather than those seen in onCreateView.
        CURRENT_APPLICATION_TYPE = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        ApplicantPO applicantPO = null;
        ApplicantPO applicantPO2 = null;
        isExpress = ((IPAApplicationFormActivity) getActivity()).getAPPLICATION_MODE();
        // No application yet: a new one gets its mode, consent and portfolio ids, and type before
        // the widgets are read.
        if (applicationPO == null) {
            applicationPO = new ApplicationPO();
            applicationPO.applicants = new ArrayList<ApplicantPO>();
            if (isExpress)
                applicationPO.applicationMode = 2;
            else
                applicationPO.applicationMode = 1;
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                applicationPO.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
                applicationPO.clientPortfolioItemId = clientPortfolioItemPO.id;
            }
            applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        } else if (applicationPO.id == 0) {
            applicationPO = new ApplicationPO();
            applicationPO.applicants = new ArrayList<ApplicantPO>();
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                applicationPO.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
                applicationPO.clientPortfolioItemId = clientPortfolioItemPO.id;
            }
            applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        }
        // Existing applicants come from the activity's application, so after a fresh object was
        // created they are added to its empty list below.
        ApplicationPO applicationPO2 = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        if (applicationPO2 != null && applicationPO2.applicants != null && applicationPO2.applicants.size() > 0) {
            for (ApplicantPO applicant : applicationPO2.applicants) {
                if (applicant.mainApplicantInd) {
                    applicantPO = applicant;
                } else {
                    applicantPO2 = applicant;
                }
            }
        }
        if (applicationPO.applicants == null) {
            applicationPO.applicants = new ArrayList<ApplicantPO>();
        }
        // Without a saved main applicant a new one is created and flagged as main, so
        // fillUptheForm later shows it as borrower 1.
        if (applicantPO == null) {
            applicantPO = new ApplicantPO();
            applicantPO.mainApplicantInd = true;
        }
        // Adds the main applicant only when the list does not already hold it, so reusing the
        // activity's own list does not add it twice.
        if (!applicationPO.applicants.contains(applicantPO))
            applicationPO.applicants.add(applicantPO);
        // A null selection, such as when the salutation list has not loaded, leaves the stored
        // salutation as it was.
        CategoryInfo salutation = (CategoryInfo) salutationSpinnerB1.getSelectedItem();
        if (salutation != null)
            applicantPO.salutation = salutation.key;
        int applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        applicantPO.surname = editTextSurNameB1.getText().toString().trim();
        applicantPO.givenName = editTextGivenNameB1.getText().toString().trim();
        applicantPO.nric = editTextNRCPassportB1.getText().toString().trim();
        applicantPO.phoneNum = editTextContactNumberB1.getText().toString();
        applicantPO.email = editTextEmailAddessB1.getText().toString();
        if (!isExpress) {
            CategoryInfo maritalStatus = (CategoryInfo) spinnerMartialStatusB1.getSelectedItem();
            if (maritalStatus != null)
                applicantPO.maritalStatus = maritalStatus.key;
            CategoryInfo education = (CategoryInfo) spinnerHighestEducationB1.getSelectedItem();
            if (education != null)
                applicantPO.highestEducation = education.key;
        }

        // Borrower 1's address is collected only for application type 2. Most fields are written
        // only when not empty, so blank fields keep the previously saved values.
        if (applicationType == 2) {
            if (applicantPO.residentialAddress == null) {
                applicantPO.residentialAddress = new ApplicantAddressPO();
            }
            // Position indexes propertyTypesCurrentB1, the list the spinner's adapter was built
            // from; the subtype key is stored as a number.
            int pos = spinnerPropertyTypeB1.getSelectedItemPosition();
            if (pos >= 0) {
                int subType = Integer.parseInt(propertyTypesCurrentB1.get(pos).propertySubType);
                applicantPO.residentialAddress.cdResearchSubtype = subType;
            }
            if (spinnerModelB1.getSelectedItem() != null) {
                applicantPO.residentialAddress.model = spinnerModelB1.getSelectedItem().toString();
            }
            if (!StringUtil.isNullOrEmpty(editTextSearchPropertyAddressB1.getText().toString())) {
                applicantPO.residentialAddress.address = editTextSearchPropertyAddressB1.getText().toString();
            }
            applicantPO.residentialAddress.sameAsNricInd = chkSameAsNRICAddressB1.isChecked();
            if (!StringUtil.isNullOrEmpty(editTextSearchPropertyAddressB1.getText().toString())) {
                applicantPO.residentialAddress.address = editTextSearchPropertyAddressB1.getText().toString();
            }
            String postalCode = editTextPostalB1.getText().toString().trim();
            // An empty or "0" postal code leaves the saved postal code as it was.
            if (!StringUtil.isNullOrEmpty(postalCode) && !postalCode.equals("0"))
                applicantPO.residentialAddress.postalCode = StringUtil.isNullOrEmpty(postalCode) ? 0 : Integer.parseInt(postalCode);
            if (!StringUtil.isNullOrEmpty(editTextFloorNoB1.getText().toString().trim()))
                applicantPO.residentialAddress.unitFloor = editTextFloorNoB1.getText().toString().trim();
            if (!StringUtil.isNullOrEmpty(editTextUnitNoB1.getText().toString().trim()))
                applicantPO.residentialAddress.unitNo = editTextUnitNoB1.getText().toString().trim();
            CategoryInfo ownership = (CategoryInfo) spinnerResidentialOwnerShipB1.getSelectedItem();
            if (ownership != null)
                applicantPO.residentialAddress.ownership = ownership.key;
            // Total months are the month key at the spinner position plus years times 12. Example:
            // position 3 and "2" years give 3 + 24 = 27 months. A total of 0 leaves the saved
            // length of stay unchanged.
            int totlelengthOfStayMonth = 0;
            Integer monthPos = spinnerLengthOfStayMonthB1.getSelectedItemPosition();
            if (monthPos < lengthOfMonthKeysList.size())
                totlelengthOfStayMonth = lengthOfMonthKeysList.get(monthPos);
            String lengthOfStayYears = editTextLengthOfStayYearB1.getText().toString();
            if (!StringUtil.isNullOrEmpty(lengthOfStayYears))
                totlelengthOfStayMonth += Integer.parseInt(lengthOfStayYears) * 12;
            if (totlelengthOfStayMonth != 0)
                applicantPO.residentialAddress.lengthOfStay = totlelengthOfStayMonth;
        }
        // Borrower 2 exists on save only when its surname is not empty; the other borrower 2
        // fields alone do not create an applicant.
        if (!StringUtil.isNullOrEmpty(editTextSurNameB2.getText().toString())) {
            if (applicantPO2 == null) {
                applicantPO2 = new ApplicantPO();
            }
            if (!applicationPO.applicants.contains(applicantPO2))
                applicationPO.applicants.add(applicantPO2);
            salutation = (CategoryInfo) salutationSpinnerB2.getSelectedItem();
            if (salutation != null)
                applicantPO2.salutation = salutation.key;
            applicantPO2.surname = editTextSurNameB2.getText().toString().trim();
            applicantPO2.givenName = editTextGivenNameB2.getText().toString().trim();
            applicantPO2.nric = editTextNRCPassportB2.getText().toString().trim();
            applicantPO2.phoneNum = editTextContactNumberB2.getText().toString();
            applicantPO2.email = editTextEmailAddessB2.getText().toString();
            if (!isExpress) {
                CategoryInfo maritalStatus2 = (CategoryInfo) spinnerMartialStatusB2.getSelectedItem();
                if (maritalStatus2 != null)
                    applicantPO2.maritalStatus = maritalStatus2.key;
                CategoryInfo education2 = (CategoryInfo) spinnerHighestEducationB2.getSelectedItem();
                if (education2 != null)
                    applicantPO2.highestEducation = education2.key;
            }

            // Borrower 2's address is collected only for type 2 outside express mode. Unlike
            // borrower 1, every field is overwritten even when empty, and an empty postal code
            // becomes 0.
            if (applicationType == 2 && !isExpress) {
                if (applicantPO2.residentialAddress == null) {
                    applicantPO2.residentialAddress = new ApplicantAddressPO();
                }
                int pos = spinnerPropertyTypeB2.getSelectedItemPosition();
                if (pos >= 0) {
                    int subType = Integer.parseInt(propertyTypesCurrentB2.get(pos).propertySubType);
                    applicantPO2.residentialAddress.cdResearchSubtype = subType;
                }
                if (spinnerModelB2.getSelectedItem() != null) {
                    applicantPO2.residentialAddress.model = spinnerModelB2.getSelectedItem().toString();
                }
                applicantPO2.residentialAddress.address = editTextSearchPropertyAddressB2.getText().toString();
                applicantPO2.residentialAddress.sameAsNricInd = chkSameAsNRICAddressB2.isChecked();
                applicantPO2.residentialAddress.unitFloor = editTextFloorNoB2.getText().toString().trim();
                applicantPO2.residentialAddress.unitNo = editTextUnitNoB2.getText().toString().trim();
                String postalCode = editTextPostalB2.getText().toString().trim();
                applicantPO2.residentialAddress.postalCode = StringUtil.isNullOrEmpty(postalCode) ? 0 : Integer.parseInt(postalCode);
                CategoryInfo ownership2 = (CategoryInfo) spinnerResidentialOwnerShipB2.getSelectedItem();
                if (ownership2 != null)
                    applicantPO2.residentialAddress.ownership = ownership2.key;
                // Same month arithmetic as borrower 1, using borrower 2's spinner and years field.
                int totlelengthOfStayMonth = 0;
                Integer monthPos = spinnerLengthOfStayMonthB2.getSelectedItemPosition();
                if (monthPos < lengthOfMonthKeysList.size())
                    totlelengthOfStayMonth = lengthOfMonthKeysList.get(monthPos);
                String lengthOfStayYears = editTextLengthOfStayYearB2.getText().toString();
                if (!StringUtil.isNullOrEmpty(lengthOfStayYears))
                    totlelengthOfStayMonth += Integer.parseInt(lengthOfStayYears) * 12;
                if (totlelengthOfStayMonth != 0 && applicantPO2 != null)
                    applicantPO2.residentialAddress.lengthOfStay = totlelengthOfStayMonth;
            }
        } else if (applicationPO != null && applicationPO.applicants != null && applicationPO.applicants.size() > 0 && applicantPO2 != null) {
            applicationPO.applicants.remove(applicantPO2);
        }
        return applicationPO;
    }

    /**
     * Builds the full property-type list from two resource arrays paired by index: keys become
     * subtype strings and values become display names. The value array must be at least as long as
     * the key array. Both current lists are reset to the full list.
     */
    private void initialPropertyTypes() {
        propertyTypesAll.clear();
        String[] hdbKeyArray = getResources().getStringArray(R.array.valuationPropertyTypeKey);
        String[] hdbValueArray = getResources().getStringArray(R.array.valuationPropertyTypeValue);
        for (int i = 0; i < hdbKeyArray.length; i++) {
            PropertyType pt = new PropertyType();
            pt.propertySubType = hdbKeyArray[i];
            pt.name = hdbValueArray[i];
            propertyTypesAll.add(pt);
        }
        propertyTypesCurrentB1.clear();
        propertyTypesCurrentB1.addAll(propertyTypesAll);

        propertyTypesCurrentB2.clear();
        propertyTypesCurrentB2.addAll(propertyTypesAll);
    }

    /**
     * Model list holding only the na string, used when the subtype is 0.
     */
    private List<String> generateNaList() {
        List<String> defaultModels = new ArrayList<>();
        defaultModels.add(getString(R.string.na));
        return defaultModels;
    }

    /**
     * Narrows one borrower's property-type list. Without a type all nine codes are allowed; type
     * "1" allows "1" to "4" and type "2" allows "6", "7", "5", "8", "10". A given subtype inside
     * that set narrows it to that code alone. Example: type "2", subtype "0" gives the full-list
     * entries keyed "6", "7", "5", "8", "10". Any subtype other than empty or "0" then clears the
     * list and refills it from one of three resource groups chosen by CommonUtil.isHDB and
     * isLanded.
     */
    private void setPropertyTypeModel(String propertyType, String propertySubType, int borrowertype) {
        System.out.println("propertySubType " + propertySubType);
        String[] showArray = new String[]{"6", "7", "5", "8", "10", "1", "2", "3", "4"};
        if (!StringUtil.isNullOrEmpty(propertyType)) {
            if (propertyType.equals("1")) {
                showArray = new String[]{"1", "2", "3", "4"};
            } else if (propertyType.equals("2")) {
                showArray = new String[]{"6", "7", "5", "8", "10"};
            }
        }
        if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equals("0")) {
            if (Arrays.asList(showArray).contains(propertySubType)) {
                showArray = new String[]{propertySubType};
            }
        }
        if (borrowertype == 1) {
            propertyTypesCurrentB1.clear();
            for (PropertyType pt : propertyTypesAll) {
                if (Arrays.asList(showArray).contains(pt.propertySubType)) {
                    propertyTypesCurrentB1.add(pt);
                }
            }
            // An empty result falls back to the full list, so the spinner never gets an empty
            // adapter from the filter step.
            if (propertyTypesCurrentB1.size() == 0) {
                propertyTypesCurrentB1.addAll(propertyTypesAll);
            }
            // This step replaces the filtered list whenever a real subtype is given, so the
            // filtering above only decides the result when the subtype is empty or "0".
            if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equalsIgnoreCase("0")) {
                propertyTypesCurrentB1.clear();
                if (CommonUtil.isHDB(Integer.parseInt(propertySubType))) {
                    String[] hdbKeyArray = getResources().getStringArray(R.array.PropertyTrackerForHDBKey);
                    String[] hdbValueArray = getResources().getStringArray(R.array.PropertyTrackerForHDBValue);
                    for (int i = 0; i < hdbKeyArray.length; i++) {
                        PropertyType pt = new PropertyType();
                        pt.propertySubType = hdbKeyArray[i];
                        pt.name = hdbValueArray[i];
                        propertyTypesCurrentB1.add(pt);
                    }
                } else if (CommonUtil.isLanded(Integer.parseInt(propertySubType))) {
                    String[] hdbKeyArray = getResources().getStringArray(R.array.PropertyTypeForLandedKey);
                    String[] hdbValueArray = getResources().getStringArray(R.array.PropertyTypeForLandedValue);
                    for (int i = 0; i < hdbKeyArray.length; i++) {
                        PropertyType pt = new PropertyType();
                        pt.propertySubType = hdbKeyArray[i];
                        pt.name = hdbValueArray[i];
                        propertyTypesCurrentB1.add(pt);
                    }
                } else {
                    String[] hdbKeyArray = getResources().getStringArray(R.array.PropertyTypeForPrivateKey);
                    String[] hdbValueArray = getResources().getStringArray(R.array.PropertyTypeForPrivateValue);
                    for (int i = 0; i < hdbKeyArray.length; i++) {
                        PropertyType pt = new PropertyType();
                        pt.propertySubType = hdbKeyArray[i];
                        pt.name = hdbValueArray[i];
                        propertyTypesCurrentB1.add(pt);
                    }
                }
            }
        } else {
            // Same steps as for borrower 1, writing borrower 2's list.
            propertyTypesCurrentB2.clear();
            for (PropertyType pt : propertyTypesAll) {
                if (Arrays.asList(showArray).contains(pt.propertySubType)) {
                    propertyTypesCurrentB2.add(pt);
                }
            }
            if (propertyTypesCurrentB2.size() == 0) {
                propertyTypesCurrentB2.addAll(propertyTypesAll);
            }
            if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equalsIgnoreCase("0")) {
                propertyTypesCurrentB2.clear();
                if (CommonUtil.isHDB(Integer.parseInt(propertySubType))) {
                    String[] hdbKeyArray = getResources().getStringArray(R.array.PropertyTrackerForHDBKey);
                    String[] hdbValueArray = getResources().getStringArray(R.array.PropertyTrackerForHDBValue);
                    for (int i = 0; i < hdbKeyArray.length; i++) {
                        PropertyType pt = new PropertyType();
                        pt.propertySubType = hdbKeyArray[i];
                        pt.name = hdbValueArray[i];
                        propertyTypesCurrentB2.add(pt);
                    }
                } else if (CommonUtil.isLanded(Integer.parseInt(propertySubType))) {
                    String[] hdbKeyArray = getResources().getStringArray(R.array.PropertyTypeForLandedKey);
                    String[] hdbValueArray = getResources().getStringArray(R.array.PropertyTypeForLandedValue);
                    for (int i = 0; i < hdbKeyArray.length; i++) {
                        PropertyType pt = new PropertyType();
                        pt.propertySubType = hdbKeyArray[i];
                        pt.name = hdbValueArray[i];
                        propertyTypesCurrentB2.add(pt);
                    }
                } else {
                    String[] hdbKeyArray = getResources().getStringArray(R.array.PropertyTypeForPrivateKey);
                    String[] hdbValueArray = getResources().getStringArray(R.array.PropertyTypeForPrivateValue);
                    for (int i = 0; i < hdbKeyArray.length; i++) {
                        PropertyType pt = new PropertyType();
                        pt.propertySubType = hdbKeyArray[i];
                        pt.name = hdbValueArray[i];
                        propertyTypesCurrentB2.add(pt);
                    }
                }
            }
        }
    }


    /**
     * Display names in the same order as the borrower's current list, so an adapter built from
     * them has positions that index that list.
     */
    private List<String> getPropertyTypeList(int borrowertype) {
        if (borrowertype == 1) {
            List<String> propertyTypeList = new ArrayList<>();
            for (PropertyType pt : propertyTypesCurrentB1) {
                propertyTypeList.add(pt.name);
            }
            return propertyTypeList;
        } else {
            List<String> propertyTypeList = new ArrayList<>();
            for (PropertyType pt : propertyTypesCurrentB2) {
                propertyTypeList.add(pt.name);
            }
            return propertyTypeList;
        }
    }

    /**
     * Subtype 0 always gets the na list. Otherwise the result comes from modelMap, and a null
     * result makes loadAndRefreshModel request the list from the server.
     */
    private List<String> getModelList(int propertySubType) {
        if (propertySubType == 0) {
            return generateNaList();
        } else {
            return modelMap.get(propertySubType);
        }
    }

    /**
     * True when any entry equals the na string; used to decide whether a select prompt is added.
     */
    private boolean checkModelContainNA(List<String> models) {
        for (String model : models) {
            if (model.equals(getString(R.string.na))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the model spinner for one borrower. The subtype must be numeric text, since it is
     * parsed first. When no list is found, models are requested by subtype; the response gets a
     * select prompt at the front unless it already contains the na entry, and always gets an
     * others entry at the end. Example: "A", "B" become select, "A", "B", others; a list of just
     * na becomes na, others.
     */
    private void loadAndRefreshModel(final String propertySubType, final int bottowerType) {
        List<String> models = getModelList(Integer.parseInt(propertySubType));
        if (models == null) {
            String loadModelUrl = PackageUtil.getBaseUrl(getActivity())
                    + "/mobile/cobroke/postAlmsServices.cobroke";
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("action", "loadModels");
            paramMap.put("subType", propertySubType);
            new SimpleRequestResponseTask(getActivity(), loadModelUrl, paramMap, "Success",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                            Type listType = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> models = new Gson().fromJson(json.getString("Success"),
                                    listType);
                            if (!checkModelContainNA(models)) {
                                models.add(0, getString(R.string.select));
                            }
                            models.add(getString(R.string.others));
                            modelMap.put(propertySubType, models);
                            loadDataAndSelectModel(models, bottowerType);
                        }
                    }).setCloseWhenError(false).execute();
        } else {
            loadDataAndSelectModel(models, bottowerType);
        }
    }

    /**
     * A new adapter replaces the spinner's list, then the entry StringUtil.getIndexFromList finds
     * for model1 or model2 is selected.
     */
    private void loadDataAndSelectModel(List<String> models, int borrowerType) {
        ArrayAdapter<String> modelAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, models);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (borrowerType == 1) {
            spinnerModelB1.setAdapter(modelAdapter);
            spinnerModelB1.setSelection(StringUtil.getIndexFromList(models, model1));
        } else {
            spinnerModelB2.setAdapter(modelAdapter);
            spinnerModelB2.setSelection(StringUtil.getIndexFromList(models, model2));
        }
    }

    /**
     * Returns the model only when there is a non-empty model list and a non-empty model name,
     * otherwise null.
     */
    private String generateModel(List<String> models, String model) {
        if (models == null || models.size() == 0 || StringUtil.isNullOrEmpty(model)) {
            return null;
        } else {
            return model;
        }
    }

    /**
     * A property type as shown in a spinner: the subtype key as a string and its display name.
     */
    private class PropertyType {
        private String propertySubType;
        private String name;
    }

    /**
     * Address suggestion or lookup details. Gson fills it from suggestion JSON by field name, and
     * clickSearchSuggestion fills it by hand from the postal-code lookup.
     */
    private class AddressResult {
        private String propertySubType;
        private String address;
        private String postalCode;
        private String propertyType;
        private String buildingNum;
        private Boolean possiblyNoUnit;
        private String buildingKey;
    }

    /**
     * Requests address suggestions for borrower 1 once the trimmed text has at least four
     * characters, asking for up to 50. The previous request is cancelled first, so at most one
     * search from this field runs at a time.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            String query = editable.toString().trim();
            if (query.length() >= 4) {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("query", query);
                paramMap.put("limit", "50");
                if (taskSearch != null) {
                    taskSearch.cancel(true);
                }
                taskSearch = new SimpleRequestResponseTask(
                        getActivity(),
                        PackageUtil.getBaseUrl(getActivity())
                                + "/common/sveMobile.agent?action=searchWithWalkup",
                        paramMap, "data",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                Type listType = new TypeToken<List<AddressResult>>() {
                                }.getType();
                                List<AddressResult> suggestionList = new Gson().fromJson(
                                        json.getString("data"), listType);
                                System.out.println("log the result of VALUATION_SEARCH "
                                        + suggestionList.size());
                                // searchResult and the adapter are replaced together.
                                if (!suggestionList.isEmpty()) {
                                    searchResult.clear();
                                    List<String> addressValueList = new ArrayList<String>();
                                    for (AddressResult addressResult : suggestionList) {
                                        searchResult.add(addressResult);
                                        addressValueList.add(addressResult.address);
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                            getActivity(),
                                            R.layout.autocomplete_result_row_small_font,
                                            R.id.textView_row, addressValueList);
                                    editTextSearchPropertyAddressB1.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }).setCloseWhenError(false).setShowProgressBar(false)
                        .setSuppressException(true);
                taskSearch.execute();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Same search as borrower 1's watcher, but it tracks taskSearch2 and sets its adapter on
     * borrower 2's field; both write the shared searchResult.
     */
    private class SearchTextB2Watcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            String query = editable.toString().trim();
            if (query.length() >= 4) {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("query", query);
                paramMap.put("limit", "50");
                if (taskSearch2 != null) {
                    taskSearch2.cancel(true);
                }
                taskSearch2 = new SimpleRequestResponseTask(
                        getActivity(),
                        PackageUtil.getBaseUrl(getActivity())
                                + "/common/sveMobile.agent?action=searchWithWalkup",
                        paramMap, "data",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                Type listType = new TypeToken<List<AddressResult>>() {
                                }.getType();
                                List<AddressResult> suggestionList = new Gson().fromJson(
                                        json.getString("data"), listType);
                                System.out.println("log the result of VALUATION_SEARCH "
                                        + suggestionList.size());
                                if (!suggestionList.isEmpty()) {
                                    searchResult.clear();
                                    List<String> addressValueList = new ArrayList<String>();
                                    for (AddressResult addressResult : suggestionList) {
                                        searchResult.add(addressResult);
                                        addressValueList.add(addressResult.address);
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                            getActivity(),
                                            R.layout.autocomplete_result_row_small_font,
                                            R.id.textView_row, addressValueList);
                                    editTextSearchPropertyAddressB2.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }).setCloseWhenError(false).setShowProgressBar(false)
                        .setSuppressException(true);
                taskSearch2.execute();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Posts the residential application as JSON with isSubmission false, after setting
     * applicationMode from isExpress (2 for express, 1 otherwise). The returned application
     * becomes the activity's. Save and Close opens the mortgage financing activity; Next opens the
     * property-address activity for express types 2 and 5, the supporting-documents step for other
     * express types, and the employment step outside express mode.
     */
    private void addUpdateMortgageApplication(final boolean initialSave, final ApplicationPO applicationPO) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("action", "addUpdateMortgageApplication");
        if (isExpress)
            applicationPO.applicationMode = 2;
        else
            applicationPO.applicationMode = 1;
        Gson gson = new Gson();
        paramMap.put("application", gson.toJson(applicationPO));
        paramMap.put("isSubmission", String.valueOf(false));
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(
                this.getActivity(), PackageUtil.getBaseUrl(this.getActivity())
                + "/mobile/cobroke/mortgage.cobroke", paramMap,
                "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        // The response can arrive after the fragment has left its activity;
                        // returning here avoids using a null activity.
                        if (getActivity() == null) {
                            return;
                        }
                        if (json.has("result")) {
                            Intent intent = new Intent();
                            Type conventionType = new TypeToken<ApplicationPO>() {
                            }.getType();
                            Gson gson = new Gson();
                            ApplicationPO applicationPO = gson.fromJson(
                                    json.getString("result"), conventionType);
                            intent.putExtra("APPLICATION_PO", applicationPO);

                            ((IPAApplicationFormActivity) getActivity()).setApplicationPO(applicationPO);
                            if (initialSave) {
                                Intent mortgageActivity = new Intent(getActivity(), Mortgage_Financing_Activity.class);
                                mortgageActivity.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                mortgageActivity.putExtra("portfolioItems", portfolioItemPO);
                                mortgageActivity.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                // commercialInd is read from the application captured in
                                // onCreateView, not from the response.
                                if (IPAApplicationPersonalDetailFragment.this.applicationPO != null
                                        && IPAApplicationPersonalDetailFragment.this.applicationPO.commercialInd) {
                                    mortgageActivity.putExtra("isResidential", false);
                                } else {
                                    mortgageActivity.putExtra("isResidential", true);
                                }
                                // Type 5 sends isNewLoan false; every other type sends true.
                                if (CURRENT_APPLICATION_TYPE == 5)
                                    mortgageActivity.putExtra("isNewLoan", false);
                                else
                                    mortgageActivity.putExtra("isNewLoan", true);
                                mortgageActivity.putExtra("isExpress", isExpress);
                                startActivityForResult(mortgageActivity, 11);
                            } else {
                                if (isExpress) {
                                    if (applicationPO.applicationType == 2 || applicationPO.applicationType == 5) {
                                        Intent startPropertyApplication =
                                                new Intent(getActivity(), EnterPropertyAddressActivity.class);
                                        startPropertyApplication.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                        startPropertyApplication.putExtra("portfolioItems", portfolioItemPO);
                                        startPropertyApplication.putExtra("APPLICATION_PO", applicationPO);
                                        startPropertyApplication.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                        // APP_TYPE is 5 for type 5 and 2 otherwise, so only these
                                        // two values reach the property-address activity.
                                        if (CURRENT_APPLICATION_TYPE == 5) {
                                            startPropertyApplication.putExtra("APP_TYPE", 5);
                                        } else {
                                            startPropertyApplication.putExtra("APP_TYPE", 2);
                                        }
                                        startPropertyApplication.putExtra("clientPortfolioPO", clientPortfolioPO);

                                        startPropertyApplication.putExtra("isExpress", isExpress);
                                        startActivityForResult(startPropertyApplication, EDIT_PROPERTY_ADDRESS);
                                    } else {
                                        ((IPAApplicationFormActivity) getActivity()).getSupportingDocumentsFragment();
                                    }
                                } else
                                    ((IPAApplicationFormActivity) getActivity()).getEmploymentDetailFragment();
                            }
                        }
                    }
                });

        task.execute();
    }

    /**
     * Posts the commercial application as JSON with isSubmission false and stores the returned
     * application in the activity. Save and Close returns RESULT_OK with the application in the
     * APPLICATION_PO extra and finishes the activity; Next moves to the employment step. The
     * applicationMode set while building the object is sent as it is.
     */
    private void addUpdateMortgageApplicationBusiness(final boolean initialSave, final ApplicationPO applicationPO) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("action", "addUpdateMortgageApplication");
        Gson gson = new Gson();
        paramMap.put("application", gson.toJson(applicationPO));
        paramMap.put("isSubmission", String.valueOf(false));
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(
                this.getActivity(), PackageUtil.getBaseUrl(this.getActivity())
                + "/mobile/cobroke/mortgage.cobroke", paramMap,
                "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        if (getActivity() == null) {
                            return;
                        }
                        if (json.has("result")) {
                            Intent intent = new Intent();
                            Type conventionType = new TypeToken<ApplicationPO>() {
                            }.getType();
                            Gson gson = new Gson();
                            ApplicationPO applicationPO = gson.fromJson(
                                    json.getString("result"), conventionType);
                            intent.putExtra("APPLICATION_PO", applicationPO);

                            ((IPAApplicationFormActivity) getActivity()).setApplicationPO(applicationPO);
                            if (initialSave) {
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else
                                ((IPAApplicationFormActivity) getActivity()).getEmploymentDetailFragment();
                        }
                    }
                });

        task.execute();
    }

    /**
     * Salutations for both borrowers come from one shared list. fillUptheForm is called from this
     * response, so saved salutations can be matched when the form is filled.
     */
    private void loadClientPortfolioItemTypesAndCategories() {
        // The same request serves both borrowers; the salutations array fills the shared list
        // behind both salutation spinners.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("action", "loadClientPortfolioMappings");
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(
                this.getActivity(),
                PackageUtil.getBaseUrl(this.getActivity())
                        + "/mobile/cobroke/client.cobroke", paramMap, "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        Type listType = new TypeToken<List<CategoryInfo>>() {
                        }.getType();
                        List<CategoryInfo> salutationInfoList = new Gson().fromJson(
                                json.getString("salutations"), listType);

                        // The list is cleared and refilled rather than replaced, so fillUptheForm
                        // reads the same list object the adapters use.
                        allSalutationInfoList.clear();
                        allSalutationInfoList.addAll(salutationInfoList);

                        ArrayAdapter<CategoryInfo> dataAdapter = new ArrayAdapter<CategoryInfo>(
                                getActivity(), R.layout.custom_spinner, allSalutationInfoList);
                        salutationSpinnerB1.setAdapter(dataAdapter);

                        ArrayAdapter<CategoryInfo> dataAdapterB2 = new ArrayAdapter<CategoryInfo>(
                                getActivity(), R.layout.custom_spinner, allSalutationInfoList);
                        salutationSpinnerB2.setAdapter(dataAdapterB2);
                        fillUptheForm();
                    }
                });
        task.setCheckResponse(true).setCloseWhenError(true).execute();
    }

    /**
     * Fills the three commercial salutation spinners from one adapter, then fills the form.
     * fillUptheFormCommercial picks salutations by position, so this list must load first.
     */
    private void loadClientPortfolioItemTypesAndCategoriesCommercial() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("action", "loadClientPortfolioMappings");
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(
                this.getActivity(),
                PackageUtil.getBaseUrl(this.getActivity())
                        + "/mobile/cobroke/client.cobroke", paramMap, "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        Type listType = new TypeToken<List<CategoryInfo>>() {
                        }.getType();
                        List<CategoryInfo> salutationInfoList = new Gson().fromJson(
                                json.getString("salutations"), listType);

                        allSalutationInfoList.clear();
                        allSalutationInfoList.addAll(salutationInfoList);

                        ArrayAdapter<CategoryInfo> dataAdapter = new ArrayAdapter<CategoryInfo>(
                                getActivity(), R.layout.custom_spinner, allSalutationInfoList);
                        salutationManagementSpinnerB1.setAdapter(dataAdapter);
                        salutationCommercialSpinnerB1.setAdapter(dataAdapter);
                        salutationPrincipleSpinnerB1.setAdapter(dataAdapter);

                        fillUptheFormCommercial();
                    }
                });
        task.setCheckResponse(true).setCloseWhenError(true).execute();
    }

    /**
     * Builds the month spinners locally, then requests the marital, education and ownership lists.
     * The month labels read "0 month ", "1 month ", "2 months " and so on; their keys are the
     * month counts themselves.
     */
    private void loadMortgageMappings() {
        List<String> lengthOfStayMonth = new ArrayList<String>();
        List<Integer> lengthOfStayMonthKey = new ArrayList<Integer>();
        // only up to 11 months
        for (int i = 0; i < 12; i++) {
            if (i < 2) {
                lengthOfStayMonth.add(i + " month ");
            } else {
                lengthOfStayMonth.add(i + " months ");
            }
            lengthOfStayMonthKey.add(i);
        }

        // New lists replace the ones made in onCreateView; prepareApplicationPO and fillUptheForm
        // read the field, so they see these.
        lengthOfMonthKeysList = new ArrayList<Integer>();
        lengthOfMonthKeysList.addAll(lengthOfStayMonthKey);
        lengthOfMonthsValueList = new ArrayList<String>();
        lengthOfMonthsValueList.addAll(lengthOfStayMonth);
        ArrayAdapter<String> lengthOfStayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lengthOfMonthsValueList);
        spinnerLengthOfStayMonthB1.setAdapter(lengthOfStayAdapter);

        ArrayAdapter<String> lengthOfStayAdapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lengthOfMonthsValueList);
        spinnerLengthOfStayMonthB2.setAdapter(lengthOfStayAdapter2);

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("action", "loadMortgageMappings");

        // One response holds three lookup arrays; each is copied into its shared list and given a
        // separate adapter per borrower.
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(
                this.getActivity(),
                PackageUtil.getBaseUrl(this.getActivity()) + "/mobile/cobroke/mortgage.cobroke", paramMap, "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        Type listType = new TypeToken<List<CategoryInfo>>() {
                        }.getType();
                        List<CategoryInfo> martialStatus = new Gson().fromJson(
                                json.getString("applicantMaritalStatuses"), listType);
                        // Clearing and refilling keeps the list objects that fillUptheForm
                        // compares saved keys against.
                        martialStatusList.clear();
                        martialStatusList.addAll(martialStatus);
                        ArrayAdapter<CategoryInfo> dataAdapter = new ArrayAdapter<CategoryInfo>(
                                getActivity(), R.layout.custom_spinner, martialStatusList);
                        spinnerMartialStatusB1.setAdapter(dataAdapter);

                        ArrayAdapter<CategoryInfo> dataAdapterB2 = new ArrayAdapter<CategoryInfo>(
                                getActivity(), R.layout.custom_spinner, martialStatusList);
                        spinnerMartialStatusB2.setAdapter(dataAdapterB2);


                        List<CategoryInfo> educationList = new Gson().fromJson(
                                json.getString("applicantEducationTypes"), listType);
                        applicantEducationTypesList.clear();
                        applicantEducationTypesList.addAll(educationList);
                        ArrayAdapter<CategoryInfo> educationLevelAdapter = new ArrayAdapter<CategoryInfo>(
                                getActivity(), R.layout.custom_spinner, applicantEducationTypesList);
                        spinnerHighestEducationB1.setAdapter(educationLevelAdapter);

                        ArrayAdapter<CategoryInfo> educationLevelAdapterB2 = new ArrayAdapter<CategoryInfo>(
                                getActivity(), R.layout.custom_spinner, applicantEducationTypesList);
                        spinnerHighestEducationB2.setAdapter(educationLevelAdapterB2);


                        List<CategoryInfo> ownershipTypesList = new Gson().fromJson(
                                json.getString("applicantAddressOwnershipTypes"), listType);
                        addressOwnershipTypesList.clear();
                        addressOwnershipTypesList.addAll(ownershipTypesList);
                        ArrayAdapter<CategoryInfo> ownershipTypeAdapter = new ArrayAdapter<CategoryInfo>(
                                getActivity(), R.layout.custom_spinner, addressOwnershipTypesList);
                        spinnerResidentialOwnerShipB1.setAdapter(ownershipTypeAdapter);

                        ArrayAdapter<CategoryInfo> ownershipTypeAdapterB2 = new ArrayAdapter<CategoryInfo>(
                                getActivity(), R.layout.custom_spinner, addressOwnershipTypesList);
                        spinnerResidentialOwnerShipB2.setAdapter(ownershipTypeAdapterB2);
                        // The form is filled again so saved marital, education and ownership keys
                        // are matched against the lists that have just loaded.
                        fillUptheForm();
                    }
                });
        task.execute();
    }
}
