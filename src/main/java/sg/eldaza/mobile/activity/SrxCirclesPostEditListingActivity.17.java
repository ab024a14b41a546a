package sg.eldaza.mobile.activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.CirclePO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
    private class AddressResult {
        private String address;
        private String postalCode;
    }

    /**
     * Filled by Gson from the "tenures" array by field name, so renaming key or value breaks
     * parsing.
     */
    private class Tenure {
        private String key;
        private String value;
    }

    private interface ActionsOnFindProperty {
        void afterFindProperty();
    }

    /**
     * Per-page hooks. validateData returns an error message, or null when the page is valid.
     */
    private interface PageDataViewHandler {
        void afterPageLoaded();

        void refreshPage();

        String validateData();

        boolean showNextPageArrow();
    }

    private AutoCompleteTextView autoCompleteTextViewSearch;

    private ListingPO listingPoSource;
    private final List<AddressResult> searchResult = new ArrayList<>();
    private final List<Tenure> tenures = new ArrayList<>();
    private final List<CirclePO> circlePos = new ArrayList<>();
    private final List<CirclePO> circlePosSelected = new ArrayList<>();
    private CheckBox checkBoxSale;
    private CheckBox checkBoxRent;
    private ImageView imageViewBack;

    private boolean isDisplayUnitNoPrivateCircles;

    private View.OnClickListener onClickListenerRent;

    private View.OnClickListener onClickListenerSale;
    private AdapterView.OnItemClickListener onItemClickListenerSearch;

    private AdapterView.OnItemSelectedListener onItemSelectedListenerDistrict;

    private AdapterView.OnItemSelectedListener onItemSelectedListenerPropertyType;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerPropertyClassification;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerModel;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerTenure;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerAge;
    private TextWatcher textWatcherSearch;

    private Spinner spinnerDistrict;
    private Spinner spinnerPropertyClassification;
    private Spinner spinnerPropertyType;
    private Spinner spinnerModel;
    private Spinner spinnerTenure;
    private Spinner spinnerAge;

    private EditText editTextProjectName;
    private EditText editTextStreetName;
    private EditText editTextBlockHouse;
    private EditText editTextDeveloper;
    private EditText editCustomModel;
    private LinearLayout viewGroupHdbTown;
    private LinearLayout viewGroupDeveloper;
    private TextView textViewCompletionDate;
    private ViewGroup layoutCustomModel;
    private ViewGroup viewGroupProjectName;

    private RelativeLayout relativeProgressBarLayout;
    private TextView textViewTitle;
    private boolean isUnique;

    private String agentName;

    private String agentMobile;

    private String agentCredits;

    private boolean isFromTypeHandled;

    private TextView textViewQualityInfoForMoreLead;

    private ViewGroup viewGroupAfterPostCodeContainer;

    private String age;
    private String blockHouse;
    private String customModel;
    private String developer;
    private String district;
    private String encryptedId;
    private boolean isLanded;
    private boolean isRoomRental;
    private boolean isTakeOver;
    private String landAreaSqft;
    private String landAreaSqm;
    private String leaseTerm;
    private String model;
    private String postalCode;
    private String projectName;
    private String propertyClassification;
    private String propertyType;
    private String roomType;
    private String searchText;
    private String streetName;
    private String takeOverAmount;
    private boolean tenanted;
    private String tenantedAmount;
    private String tenure;
    private String utilitiesCost;
    /**
     * Starts empty rather than null, so the equals checks on it never throw.
     */
    private String fromType = "";
    private boolean isSale;
    private String floor;
    private String unit;
    /**
     * Stays null until an address is picked from the search list.
     */
    private Boolean accurateIndAddressUpdate;

    /**
     * Ids of spinners the user just changed, which the current refresh must not reselect. Cleared
     * at the end of every refresh.
     */
    private final List<Integer> viewsDoNotRefresh = new ArrayList<Integer>();
    private TextView textView_stepHeader;

    /**
     * Inflates page 1, binds its views and attaches its PageDataViewHandler.
     */
    private View initialPage1() {
        ViewGroup viewGroup = (ViewGroup) View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page1, null);
        checkBoxSale = (CheckBox) viewGroup.findViewById(R.id.checkBox_sale);
        checkBoxRent = (CheckBox) viewGroup.findViewById(R.id.checkBox_rent);
        autoCompleteTextViewSearch = (AutoCompleteTextView) viewGroup.findViewById(R.id.autoCompleteTextView_search);
        // The suggestion adapter starts with an empty list.
        ArrayAdapter<String> autocomplete_adapter = new ArrayAdapter<String>(SrxCirclesPostEditListingActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
        autoCompleteTextViewSearch.setAdapter(autocomplete_adapter);
        autocomplete_adapter.notifyDataSetChanged();
        viewGroupAfterPostCodeContainer = (ViewGroup) viewGroup.findViewById(R.id.viewGroup_afterPostCodeContainer);
        editTextProjectName = (EditText) viewGroup.findViewById(R.id.editText_projectName);
        editTextStreetName = (EditText) viewGroup.findViewById(R.id.editText_streetName);
        editTextBlockHouse = (EditText) viewGroup.findViewById(R.id.editText_blockHouse);

        spinnerPropertyClassification = (Spinner) viewGroup.findViewById(R.id.spinner_propertyClassification);
        spinnerPropertyType = (Spinner) viewGroup.findViewById(R.id.spinner_propertyType);
        spinnerModel = (Spinner) viewGroup.findViewById(R.id.spinner_model);
        spinnerTenure = (Spinner) viewGroup.findViewById(R.id.spinner_tenure);
        spinnerAge = (Spinner) viewGroup.findViewById(R.id.spinner_age);
        editTextDeveloper = (EditText) viewGroup.findViewById(R.id.editTextView_developer);
        spinnerDistrict = (Spinner) viewGroup.findViewById(R.id.spinner_district);
        viewGroupHdbTown = (LinearLayout) viewGroup.findViewById(R.id.hdpTownLayout);
        viewGroupDeveloper = (LinearLayout) viewGroup.findViewById(R.id.developer_layout);
        textViewCompletionDate = (TextView) viewGroup.findViewById(R.id.textViewCompletionDate);
        editCustomModel = (EditText) viewGroup.findViewById(R.id.editTextCustomModel);
        layoutCustomModel = (ViewGroup) viewGroup.findViewById(R.id.customModellayout);
        viewGroupProjectName = (ViewGroup) viewGroup.findViewById(R.id.layout_project_name);

        // The handler is stored as a tag on the page view under the R.id.viewPager_pages key, so
        // any code holding only the view can get its load, refresh and validation hooks.
        viewGroup.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            @Override
            public void afterPageLoaded() {
                // Earlier pages are validated before this page redraws.
                validateAllPreviousePages();
                refreshPage();
                // Tenures, user info and circles are fetched only while still empty, so a later
                // page load does not repeat a request that already succeeded.
                if (tenures.size() == 0) {
                    new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke?action=loadTenures",
                            null, "tenures", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject jsonObject) throws Exception {
                            Type listType = new TypeToken<List<Tenure>>() {
                            }.getType();
                            tenures.clear();
                            tenures.addAll((List<Tenure>) new Gson().fromJson(jsonObject.getString("tenures"), listType));
                            refreshPage();
                        }
                    }).execute();
                }

                if (StringUtil.isNullOrEmpty(agentName)) {
                    Map<String, String> requestParameters = new HashMap<String, String>();
                    requestParameters.put("action", "loadUserInfo");
                    new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke",
                            requestParameters, "Name", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject jsonObject) throws Exception {
                            // Name, Mobile and Credits are cast straight to String, so the
                            // response must hold them as JSON strings.
                            agentName = (String) jsonObject.get("Name");
                            agentMobile = (String) jsonObject.get("Mobile");
                            agentCredits = (String) jsonObject.get("Credits");
                        }
                    }).execute();
                }

                if (circlePos.size() == 0) {
                    Map<String, String> requestParameters = new HashMap<String, String>();
                    requestParameters.put("action", "loadCircleOptions");
                    requestParameters.put("postRightsAccessRestrictionsCheckType", "L");

                    new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke",
                            requestParameters, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject jsonObject) throws Exception {
                            Type listType = new TypeToken<List<CirclePO>>() {
                            }.getType();
                            List<CirclePO> result = new Gson().fromJson(jsonObject.getString("Success"), listType);
                            // An empty or null result clears both circle lists and turns off the
                            // unit-number display for private circles.
                            if (result == null || result.size() == 0) {
                                circlePos.clear();
                                circlePosSelected.clear();
                                isDisplayUnitNoPrivateCircles = false;
                            } else {
                                circlePos.clear();
                                circlePos.addAll(result);
                                // With a single circle, it is selected even if its encrypted id is
                                // "0". With several circles, every circle except the one whose
                                // encrypted id is "0" is preselected.
                                if (result.size() == 1) {
                                    circlePosSelected.addAll(result);
                                } else {
                                    for (CirclePO circlePO : result) {
                                        if (!circlePO.getEncryptedId().equals("0")) {
                                            circlePosSelected.add(circlePO);
                                        }
                                    }
                                }
                            }
                            // handleDataAccordingToFromType() runs only after the circle list has
                            // arrived, and only once per activity, no matter how often this page
                            // loads. If circlePos was already filled when the page loaded, this
                            // request is skipped and so is that call.
                            if (!isFromTypeHandled) {
                                handleDataAccordingToFromType();
                                isFromTypeHandled = true;
                            }
                        }
                    }).execute();
                }
            }

            @Override
            public void refreshPage() {
                // Classification "3" gets the commercial completion-date label and an extra step.
                // This needs propertyClassification to be non-null, or equals throws.
                if (propertyClassification.equals("3")) {
                    textView_stepHeader.setText("Step 1 of 8");
                    textViewCompletionDate.setText(getResources().getString(R.string.srxCirclesPostEditListing_commercial_completionDate));
                } else {
                    textView_stepHeader.setText("Step 1 of 7");
                    textViewCompletionDate.setText(getResources().getString(R.string.srxCirclesPostEditListing_completionDate));
                }
                imageViewBack.setVisibility(View.VISIBLE);
                textViewTitle.setText("Update Listing");
                relativeProgressBarLayout.setVisibility(View.VISIBLE);
                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);
                // refreshPage runs many times, so each listener is created and attached only on
                // the first pass.
                if (onClickListenerSale == null) {
                    onClickListenerSale = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Going to sale drops take-over and room-rental data, and going to
                            // rent drops tenanted data. Room type, lease term and utilities cost
                            // are then regenerated because they depend on isSale.
                            isSale = checkBoxSale.isChecked();
                            if (isSale) {
                                isTakeOver = false;
                                takeOverAmount = null;
                                isRoomRental = false;
                            } else {
                                tenanted = false;
                                tenantedAmount = null;
                            }
                            roomType = generateRoomType();
                            leaseTerm = generateLeaseTerm();
                            utilitiesCost = generateUtilitiesCost();
                            refreshPage();
                        }
                    };
                    checkBoxSale.setOnClickListener(onClickListenerSale);
                }
                checkBoxSale.setChecked(isSale);
                // Sale or rent can be changed only while the listing has no encrypted id.
                checkBoxSale.setEnabled(StringUtil.isNullOrEmpty(encryptedId));
                if (onClickListenerRent == null) {
                    onClickListenerRent = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Rent is the inverse of sale. The refresh then re-checks both boxes
                            // from isSale, so exactly one is ticked.
                            isSale = !checkBoxRent.isChecked();
                            if (isSale) {
                                isTakeOver = false;
                                takeOverAmount = null;
                                isRoomRental = false;
                            } else {
                                tenanted = false;
                                tenantedAmount = null;
                            }
                            roomType = generateRoomType();
                            leaseTerm = generateLeaseTerm();
                            utilitiesCost = generateUtilitiesCost();
                            refreshPage();
                        }
                    };
                    checkBoxRent.setOnClickListener(onClickListenerRent);
                }
                checkBoxRent.setChecked(!isSale);
                checkBoxRent.setEnabled(StringUtil.isNullOrEmpty(encryptedId));
                if (textWatcherSearch == null) {
                    textWatcherSearch = new SearchTextWatcher();
                }
                if (onItemClickListenerSearch == null) {
                    onItemClickListenerSearch = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            UIUtil.removeKeyboard(SrxCirclesPostEditListingActivity.this, autoCompleteTextViewSearch);
                            // The list position indexes searchResult, so searchResult must be in
                            // the same order as the autocomplete rows.
                            String currentPostalCode = searchResult.get(position).postalCode;
                            // An address picked from the list always marks the address as
                            // accurate. The property lookup runs only when the postal code is new,
                            // to avoid reloading the same property.
                            accurateIndAddressUpdate = true;
                            if (StringUtil.isNullOrEmpty(postalCode) || !postalCode.equals(currentPostalCode)) {
                                searchText = searchResult.get(position).address;
                                findProperty(currentPostalCode, new ActionsOnFindProperty() {

                                    @Override
                                    public void afterFindProperty() {
                                        refreshPage();
                                    }
                                });
                            }
                        }
                    };
                    autoCompleteTextViewSearch.setOnItemClickListener(onItemClickListenerSearch);
                }

                // Developer is shown only for classification "3", and the town row only for
                // property type "20".
                viewGroupDeveloper.setVisibility(propertyClassification.equals("3") ? View.VISIBLE : View.GONE);
                viewGroupHdbTown.setVisibility(propertyType.equals("20") ? View.VISIBLE : View.GONE);

                if (onItemSelectedListenerDistrict == null) {
                    onItemSelectedListenerDistrict = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            // Position maps into R.array.hdbKey, the same array used at
                            // setSelection below.
                            district = getResources().getStringArray(R.array.hdbKey)[position];
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.spinner_district);
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    };
                    spinnerDistrict.setOnItemSelectedListener(onItemSelectedListenerDistrict);
                }

                spinnerDistrict.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.hdbKey)), district));
                editTextDeveloper.setText(developer);
                editTextDeveloper.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        developer = editable.toString();
                    }
                });

                // The watcher is detached so that putting the stored text back does not count as
                // user typing and start a new search.
                autoCompleteTextViewSearch.removeTextChangedListener(textWatcherSearch);
                autoCompleteTextViewSearch.setText(searchText);
                autoCompleteTextViewSearch.addTextChangedListener(textWatcherSearch);
                // Drafts and listings whose source is not accurateInd keep the address search
                // editable. Otherwise it is editable only for a listing without an encrypted id.
                if (fromType.equals("draft")) {
                    autoCompleteTextViewSearch.setEnabled(true);
                } else if (listingPoSource != null && !listingPoSource.accurateInd) {
                    autoCompleteTextViewSearch.setEnabled(true);
                } else {
                    autoCompleteTextViewSearch.setEnabled(StringUtil.isNullOrEmpty(encryptedId));
                }

                // These setText calls come after the watcher is re-attached, so for update, draft
                // and COPY the street name replaces searchText through SearchTextWatcher.
                if (!StringUtil.isNullOrEmpty(fromType)) {
                    if (fromType.equals("update")) {
                        autoCompleteTextViewSearch.setText(streetName);
                        autoCompleteTextViewSearch.clearFocus();
                    } else if (fromType.equals("draft")) {
                        autoCompleteTextViewSearch.setText(streetName);
                        autoCompleteTextViewSearch.clearFocus();
                    } else if (fromType.equals("COPY")) {
                        autoCompleteTextViewSearch.setText(streetName);
                        autoCompleteTextViewSearch.clearFocus();
                    }
                }

                // Fields after the postal code stay hidden until a postal code is set.
                viewGroupAfterPostCodeContainer.setVisibility(StringUtil.isNullOrEmpty(postalCode) ? View.GONE : View.VISIBLE);

                // An empty project name falls back to the street name. For classification "3" with
                // a source listing, every refresh takes the name from the source.
                if (StringUtil.isNullOrEmpty(projectName)) {
                    projectName = streetName;
                }

                if ("3".equalsIgnoreCase(propertyClassification) && (listingPoSource != null)) {
                    projectName = listingPoSource.getProjectName();
                }

                editTextProjectName.setText(projectName);

                editTextProjectName.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable != null) {
                            projectName = editable.toString();
                        }
                    }
                });

                // The project name can be edited only for classification "3". Otherwise the field
                // is locked and drawn with a border.
                if (propertyClassification.equals("3")) {
                    editTextProjectName.setEnabled(true);
                    viewGroupProjectName.setBackgroundColor(getResources().getColor(R.color.whiteBackground));
                } else {
                    editTextProjectName.setEnabled(false);
                    viewGroupProjectName.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_border_2));
                }
                editTextStreetName.setText(streetName);
                editTextBlockHouse.setText(blockHouse);


                if (onItemSelectedListenerPropertyClassification == null) {
                    onItemSelectedListenerPropertyClassification = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            // A non-numeric property type makes Integer.parseInt throw. The
                            // exception is only logged, so the fields already reset stay reset and
                            // the refresh is skipped.
                            try {
                                String currentPropertyClassification = getResources().getStringArray(R.array.propertyClassificationKey)[position];
                                // Act only on a real change, so the programmatic setSelection
                                // during refresh does not wipe model, tenure, land area or unit
                                // each time.
                                if (StringUtil.isNullOrEmpty(propertyClassification) || !propertyClassification.equals(currentPropertyClassification)) {
                                    propertyClassification = currentPropertyClassification;
                                    propertyType = generatePropertyType();
                                    model = null;
                                    tenure = null;
                                    // Land area is kept only for landed types, and floor and unit
                                    // only when the listing is unique. Everything else that
                                    // depends on the type is cleared.
                                    if (StringUtil.isNullOrEmpty(propertyType) || !CommonUtil.isLanded(Integer.parseInt(propertyType))) {
                                        landAreaSqft = null;
                                        landAreaSqm = null;
                                    }
                                    isUnique = generateIsUnique();
                                    if (!isUnique) {
                                        floor = null;
                                        unit = null;
                                    }
                                    isDisplayUnitNoPrivateCircles = generateIsDisplayUnitNoPrivateCircles();
                                    viewsDoNotRefresh.clear();
                                    viewsDoNotRefresh.add(R.id.spinner_propertyClassification);
                                    refreshPage();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerPropertyClassification.setOnItemSelectedListener(onItemSelectedListenerPropertyClassification);
                }
                // Skip the spinner the user just changed. Resetting its selection here would undo
                // that choice or fire its listener again.
                if (!viewsDoNotRefresh.contains(R.id.spinner_propertyClassification)) {
                    spinnerPropertyClassification.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.propertyClassificationKey)), propertyClassification));
                }
                if (onItemSelectedListenerPropertyType == null) {
                    onItemSelectedListenerPropertyType = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            List<String> keyList = Arrays.asList(getResources().getStringArray(generatePropertyTypeKeyResource()));
                            if (StringUtil.isNullOrEmpty(propertyType) || !propertyType.equals(keyList.get(position))) {
                                propertyType = keyList.get(position);
                                model = null;
                                tenure = null;
                                if (StringUtil.isNullOrEmpty(propertyType) || !CommonUtil.isLanded(Integer.parseInt(propertyType))) {
                                    landAreaSqft = null;
                                    landAreaSqm = null;
                                }
                                isUnique = generateIsUnique();
                                if (!isUnique) {
                                    floor = null;
                                    unit = null;
                                }
                                // propertyType must parse as an integer here. Unlike the
                                // classification listener, this listener has no try/catch, so a
                                // non-numeric key would throw.
                                if (CommonUtil.isLanded(Integer.parseInt(propertyType))) {
                                    isStrata();
                                }
                                isDisplayUnitNoPrivateCircles = generateIsDisplayUnitNoPrivateCircles();
                                viewsDoNotRefresh.clear();
                                viewsDoNotRefresh.add(R.id.spinner_propertyType);
                                refreshPage();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerPropertyType.setOnItemSelectedListener(onItemSelectedListenerPropertyType);
                }
                // The type adapter is rebuilt because the available types depend on the
                // classification. The label resource and the key resource must have the same
                // length and order, since a position indexes both.
                if (!viewsDoNotRefresh.contains(R.id.spinner_propertyType)) {
                    ArrayAdapter<String> spinnerArrayAdapterForPropertyType = new ArrayAdapter<String>(SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item,
                            getResources().getStringArray(generatePropertyTypeLabelResource()));
                    spinnerArrayAdapterForPropertyType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerPropertyType.setAdapter(spinnerArrayAdapterForPropertyType);
                    spinnerPropertyType.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(generatePropertyTypeKeyResource())), propertyType));
                }

                if (onItemSelectedListenerModel == null) {
                    onItemSelectedListenerModel = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            List<String> modelList = getModelList();
                            // Model options can be empty before they are loaded, and then a
                            // selection has nothing to map to.
                            if (modelList == null || modelList.size() == 0)
                                return;
                            String label = modelList.get(position);

                            // Labels NA, select and others are placeholders. Any other label is a
                            // concrete model, and customModel is reset only when the model
                            // actually changes.
                            if (!label.equals(getString(R.string.na)) && !label.equals(getString(R.string.select)) && !label.equals(getString(R.string.others))) {
                                if (model == null || !model.equals(label)) {
                                    model = label;
                                    customModel = "";
                                }
                                layoutCustomModel.setVisibility(View.GONE);
                            } else if (label.equals(getString(R.string.others))) {
                                model = label;
                                if (StringUtil.isNullOrEmpty(customModel)) {
                                    customModel = "";
                                }

                                // Picking "others" while editing an existing listing: if the
                                // source model (upper-cased) is found at an index above 0 it is a
                                // predefined model, so the custom text is cleared. Otherwise an
                                // empty custom text is seeded with the source model.
                                if (listingPoSource != null) {
                                    int index = StringUtil.getIndexFromList(modelList, listingPoSource.getModel().toUpperCase());
                                    if (index > 0) {
                                        customModel = "";
                                    } else if (StringUtil.isNullOrEmpty(customModel)) {
                                        customModel = listingPoSource.getModel().toUpperCase();
                                    }
                                }
                                editCustomModel.setText(customModel);
                                layoutCustomModel.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerModel.setOnItemSelectedListener(onItemSelectedListenerModel);
                }
                loadAndRefreshModel();

                editCustomModel.setText(customModel);
                editCustomModel.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String customModelName = editable.toString();
                        // Typing a non-empty custom model that differs from the stored one forces
                        // model to "others". Clearing the box leaves customModel unchanged.
                        if (!StringUtil.isNullOrEmpty(customModelName) && !customModelName.equals(customModel)) {
                            customModel = customModelName;
                            model = getString(R.string.others);
                        }
                    }
                });

                if (onItemSelectedListenerTenure == null) {
                    onItemSelectedListenerTenure = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            List<String> tenureKeyList = getTenureKeyList();
                            // Position indexes the tenure key list, so it must match the order of
                            // the adapter set up in loadAndRefreshTenure().
                            tenure = tenureKeyList.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerTenure.setOnItemSelectedListener(onItemSelectedListenerTenure);
                }
                loadAndRefreshTenure();

                if (onItemSelectedListenerAge == null) {
                    // The adapter shows generateAgeArray(false) and the listener reads
                    // generateAgeArray(true) at the same position, so both lists must line up
                    // entry for entry. The adapter is built only once, together with the listener.
                    List<String> propertyAges = generateAgeArray(false);
                    ArrayAdapter<String> spinnerArrayAdapterForAge = new ArrayAdapter<String>(SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item, propertyAges);
                    spinnerArrayAdapterForAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerAge.setAdapter(spinnerArrayAdapterForAge);

                    onItemSelectedListenerAge = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            List<String> propertyAges = generateAgeArray(true);
                            age = propertyAges.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerAge.setOnItemSelectedListener(onItemSelectedListenerAge);
                }
                loadAndRefreshAge();
                // Setting text on the autocomplete field can open its drop-down, so it is closed
                // at the end of every refresh.
                autoCompleteTextViewSearch.dismissDropDown();
                // Cleared so that the next refresh resyncs every spinner from the stored fields.
                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();
            }

            @Override
            public String validateData() {
                // Checked in order: postal code, then classification, then type. The first gap
                // wins, and "0" counts as not chosen. Null means the page is complete.
                if (StringUtil.isNullOrEmpty(postalCode)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyPostalCode);
                }
                if (StringUtil.isNullOrEmpty(propertyClassification) || propertyClassification.equals("0")) {
                    return getString(R.string.srxCirclesPostEditListing_emptyPropertyClassification);
                }
                if (StringUtil.isNullOrEmpty(propertyType) || propertyType.equals("0")) {
                    return getString(R.string.srxCirclesPostEditListing_emptyPropertyType);
                }
                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                // The arrow shows only when validation returns no message.
                return StringUtil.isNullOrEmpty(validateData());
            }
        });
        return viewGroup;
    }
}
