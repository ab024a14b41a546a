/*
 * Collects an indicative valuation request through address search, property-type choice, project
 * lookup and size entry, then submits it to the server. Typing four or more characters in the
 * search box queries for address suggestions, and picking one fetches postal-code details that
 * narrow the property-type spinner. Giving the size field focus looks up the matching project,
 * which supplies the street id and a default size. All values gather in the shared `request`
 * object; recordCurrentState copies the form into it before each change so that
 * refreshViewsExceptFindPortion can redraw the form from it. Submitting validates, may check the
 * address, posts the request and finishes with RESULT_OK.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.NewIndicativeValuationRequestVo;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NewIndicativeValuationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Single mutable request built up across all handlers; it is the source that
     * refreshViewsExceptFindPortion redraws the form from.
     */
    private final NewIndicativeValuationRequestVo request = new NewIndicativeValuationRequestVo();
    /**
     * Latest address-search task, kept so the next keystroke can cancel it before starting a new
     * one.
     */
    private SimpleRequestResponseTask taskSearch;
    /**
     * Index-aligned with the unfiltered rows of the current suggestion adapter; clickSearchSuggestion
     * reads it by that index.
     */
    private final List<AddressResult> searchResult = new ArrayList<>();
    private AutoCompleteTextView autoCompleteTextViewSearch;
    private Spinner spinnerPropertyType;
    /**
     * Every property type from the resource arrays, in resource order; setPropertyTypeModel
     * filters this into propertyTypesCurrent.
     */
    private final List<PropertyType> propertyTypesAll = new ArrayList<>();
    /**
     * Types currently offered in the spinner, in the same order as the spinner rows, so a spinner
     * position indexes this list directly.
     */
    private final List<PropertyType> propertyTypesCurrent = new ArrayList<>();
    private EditText editTextFloor;
    private EditText editTextUnit;
    private EditText editTextBlockHouse;
    private EditText editTextSize;
    private TextView textViewSizeLabel;
    private TextView textViewSizeLabel2;
    private CheckBox checkBoxPes;
    private EditText editTextPes;
    private Button buttonSubmit;
    /**
     * Project matched by the last lookup, or null; clearing it after any edit to address, floor,
     * unit or type forces a fresh lookup before submit can pass.
     */
    private ValuationProjectPo projectSelected;
    private LinearLayout linearLayoutFloorUnitContainer;
    /**
     * Details of the last chosen address; it starts empty so possiblyNoUnit reads as null until a
     * suggestion is picked.
     */
    private AddressResult selectedAddressResult = new AddressResult();

    @Override
    int getRootLayout() {
        return R.layout.new_indicative_valuation;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        // State and listeners must exist before the first refresh, which reads the request and
        // writes into the views found here.
        initializeState();
        refreshViewsExceptFindPortion();
    }
    private void initializeState(){
        initialPropertyTypes();
        request.setDefaultValue();
        textViewTitleGlobal.setText(R.string.newIndicativeValuation_title);
        buttonSubmit = (Button) findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(this);
        autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_search);
        autoCompleteTextViewSearch.addTextChangedListener(new SearchTextWatcher());
        autoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The suggestion is matched by its text rather than by position, because the
                // adapter's position refers to the filtered rows and not to searchResult; the
                // first address with equal text wins.
                Object item = autoCompleteTextViewSearch.getAdapter().getItem(position);
                for (int i = 0; i < searchResult.size(); i++) {
                    if (item != null && item.equals(searchResult.get(i).address)) {
                        clickSearchSuggestion(i);
                        return;
                    }
                }
            }
        });
        // Starts with an empty suggestion list; the search response later replaces this adapter
        // with one holding real rows.
        ArrayAdapter<String> addressAutoCompleteAdapter = new ArrayAdapter<String>(NewIndicativeValuationActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
        autoCompleteTextViewSearch.setAdapter(addressAutoCompleteAdapter);
        addressAutoCompleteAdapter.notifyDataSetChanged();
        spinnerPropertyType = (Spinner) findViewById(R.id.spinner_propertyType);
        // Each spinner selection resets the project and size fields through selectPropertyType.
        spinnerPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectPropertyType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        editTextFloor = (EditText) findViewById(R.id.editText_floor);
        editTextFloor.addTextChangedListener(new UnitFloorTextWatcher());
        editTextUnit = (EditText) findViewById(R.id.editText_unit);
        editTextUnit.addTextChangedListener(new UnitFloorTextWatcher());
        linearLayoutFloorUnitContainer = (LinearLayout) findViewById(R.id.linearLayout_floorUnitContainer);
        editTextBlockHouse = (EditText) findViewById(R.id.editText_blockHouse);
        // The block is display-only; it is filled from the selected project in
        // refreshViewsExceptFindPortion.
        editTextBlockHouse.setEnabled(false);
        textViewSizeLabel = (TextView) findViewById(R.id.textView_sizeLabel);
        // The appended red asterisk marks size as required; the label switches to square metres
        // later when the chosen type is HDB.
        textViewSizeLabel.setText(Html.fromHtml(getString(R.string.newIndicativeValuation_sizeSqft) + "<font color=\"red\">*</red>"));
        textViewSizeLabel2 = (TextView) findViewById(R.id.textView_sizeLabel2);
        textViewSizeLabel2.setText(R.string.newIndicativeValuation_sizeSqft);
        editTextSize = (EditText) findViewById(R.id.editText_size);
        // Gaining focus on the size field is what triggers the project lookup, so the user reaches
        // it after filling address, type, floor and unit.
        editTextSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    findProperty();
                }
            }
        });
        checkBoxPes = (CheckBox) findViewById(R.id.checkBox_pes);
        checkBoxPes.setOnClickListener(this);
        editTextPes = (EditText) findViewById(R.id.editText_pes);
    }
    /**
     * Pairs the key and value arrays by index, so both resource arrays must have the same length
     * and order; each key becomes the sub-type code and each value the display name.
     */
    private void initialPropertyTypes(){
        propertyTypesAll.clear();
        String[] valuationPropertyTypeKey= getResources().getStringArray(R.array.valuationPropertyTypeKey);
        String[] valuationPropertyTypeValue= getResources().getStringArray(R.array.valuationPropertyTypeValue);
        for(int i=0;i<valuationPropertyTypeKey.length;i++){
            PropertyType propertyType = new PropertyType();
            propertyType.propertySubType=valuationPropertyTypeKey[i];
            propertyType.name=valuationPropertyTypeValue[i];
            propertyTypesAll.add(propertyType);
        }
        propertyTypesCurrent.clear();
        propertyTypesCurrent.addAll(propertyTypesAll);
    }
    /**
     * Narrows the offered types from the server's type and sub-type codes. For example, type "1"
     * with sub-type "3" leaves only "3"; type "1" with sub-type "6" keeps "1" to "4" because "6"
     * is outside that group.
     */
    private void setPropertyTypeModel(String propertyTypeCode, String propertySubTypeCode){
        // Default when the type code is empty or unrecognised: all listed sub-types are allowed.
        String[] allowedPropertyTypes = {"6", "7", "5", "8", "10", "1", "2", "3", "4"};
        if (!StringUtil.isNullOrEmpty(propertyTypeCode)) {
            if (propertyTypeCode.equals("1")) {
                allowedPropertyTypes = new String[]{"1", "2", "3", "4"};
            } else if (propertyTypeCode.equals("2")) {
                allowedPropertyTypes = new String[]{"6", "7", "5", "8", "10"};
            }
        }
        // A sub-type of "0" or an empty one means no single sub-type, so the group chosen above
        // stays.
        if (!StringUtil.isNullOrEmpty(propertySubTypeCode) && (!propertySubTypeCode.equals("0"))) {
            if (Arrays.asList(allowedPropertyTypes).contains(propertySubTypeCode)) {
                allowedPropertyTypes = new String[]{propertySubTypeCode};
            }
        }
        propertyTypesCurrent.clear();
        for (PropertyType propertyType : propertyTypesAll) {
            if (Arrays.asList(allowedPropertyTypes).contains(propertyType.propertySubType)) {
                propertyTypesCurrent.add(propertyType);
            }

        }
        // If no resource entry matches the allowed codes, the full list is restored so the spinner
        // is never empty.
        if(propertyTypesCurrent.size() == 0 ){
            propertyTypesCurrent.addAll(propertyTypesAll);
        }
    }

    /**
     * Takes the postal code and building number from the chosen suggestion, then asks the server
     * for that postal code's type, sub-type and unit details.
     */
    private void clickSearchSuggestion(final int position){
        request.postal = searchResult.get(position).postalCode;
        request.buildingNum = searchResult.get(position).buildingNum;
        // Saves the typed fields first, because the response handler ends by redrawing the form
        // from the request.
        recordCurrentState();
        final Map<String, String> serverRequest = new HashMap<>();
        serverRequest.put("skipCommercial", "Y");
        serverRequest.put("postalCode", request.postal );
        serverRequest.put("subType","0");
        SimpleRequestResponseTask task=new SimpleRequestResponseTask(NewIndicativeValuationActivity.this,
                PackageUtil.getBaseUrl(NewIndicativeValuationActivity.this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", serverRequest, "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        // The user may have kept typing while the call ran, so the form is saved
                        // again before the redraw.
                        recordCurrentState();
                        String propertyType = response.getJSONObject("data").getString("propertyType");
                        String propertySubType = response.getJSONObject("data").getString("propertySubType");
                        if (response.has("data")) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            // A fresh object replaces the previous selection, so fields the
                            // response lacks stay null rather than carrying over.
                            selectedAddressResult = new AddressResult();
                            if (jsonObject.has("buildingKey") && !jsonObject.isNull("buildingKey")) {
                                selectedAddressResult.buildingKey = jsonObject.getString("buildingKey");
                            }
                            if (jsonObject.has("propertySubType") && !jsonObject.isNull("propertySubType")) {
                                selectedAddressResult.propertySubType = jsonObject.getString("propertySubType");
                            }
                            if (jsonObject.has("propertyType") && !jsonObject.isNull("propertyType")) {
                                selectedAddressResult.propertyType = jsonObject.getString("propertyType");
                            }
                            if (jsonObject.has("buildingNum") && !jsonObject.isNull("buildingNum")) {
                                selectedAddressResult.buildingNum = jsonObject.getString("buildingNum");
                            }
                            if (jsonObject.has("possiblyNoUnit") && !jsonObject.isNull("possiblyNoUnit")) {
                                selectedAddressResult.possiblyNoUnit = jsonObject.getBoolean("possiblyNoUnit");
                            }
                        }

                        // The spinner gets a new adapter built from the narrowed list, which keeps
                        // spinner positions aligned with propertyTypesCurrent.
                        setPropertyTypeModel(propertyType, propertySubType);
                        List<String> propertyTypeArray = getPropertyTypeList();
                        ArrayAdapter<String> propertyTypeSpinnerAdapter = new ArrayAdapter<String>(NewIndicativeValuationActivity.this, android.R.layout.simple_spinner_item, propertyTypeArray);
                        propertyTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerPropertyType.setAdapter(propertyTypeSpinnerAdapter);

                        refreshViewsExceptFindPortion();
                    }
                }).setCloseWhenError(false);
                task.execute();
    }
    private List<String> getPropertyTypeList(){
        List<String> propertyTypeList = new ArrayList<>();
        for (PropertyType propertyType : propertyTypesCurrent) {
            propertyTypeList.add(propertyType.name);
        }
        return propertyTypeList;
    }
    /**
     * Redraws the block, size, size unit and PES views from projectSelected and the request; it
     * leaves the address search field alone.
     */
    private void refreshViewsExceptFindPortion() {
        editTextBlockHouse.setText(projectSelected == null ? "" : projectSelected.getBlock());
        // Size shown: the request's own size if set, otherwise the project's size, otherwise
        // empty.
        editTextSize.setText(StringUtil.isNullOrEmpty(request.size) ? (projectSelected == null ? "" : projectSelected.getSize()) : request.size);
        // HDB sizes are entered in square metres and every other type in square feet;
        // generateParametersForSubmit converts HDB values.
        if (isPropertyHdb()) {
            textViewSizeLabel.setText(Html.fromHtml(getString(R.string.newIndicativeValuation_sizeSqm) + "<font color=\"red\">*</red>"));
            textViewSizeLabel2.setText(R.string.newIndicativeValuation_sizeSqm);
        } else {
            textViewSizeLabel.setText(Html.fromHtml(getString(R.string.newIndicativeValuation_sizeSqft) + "<font color=\"red\">*</red>"));
            textViewSizeLabel2.setText(R.string.newIndicativeValuation_sizeSqft);
        }
        checkBoxPes.setChecked(request.includePes);
        editTextPes.setText(request.pesSize);
        // The PES size field can be edited only while the PES box is ticked.
        editTextPes.setEnabled(request.includePes);
    }
    private boolean isPropertyHdb(){
        // False until a type is chosen; the type code must be numeric for parseInt.
        return StringUtil.isNullOrEmpty(request.type) ? false : CommonUtil.isHDB(Integer.parseInt(request.type));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_submit:
                submit();
                break;
            case R.id.checkBox_pes:
                togglePes();
                break;
        }
    }
    /**
     * Runs an address search on each edit of at least four trimmed characters, and drops any
     * matched project when the address text changes.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            String searchString = s.toString().trim();
            // Shorter input sends no query, and the current suggestions stay as they are.
            if (searchString.length() >= 4) {
                final Map<String, String> serverRequest = new HashMap<>();
                serverRequest.put("query", searchString);
                serverRequest.put("limit", "50");
                // Each new query cancels the previous task before a new one starts.
                if (taskSearch != null) {
                    taskSearch.cancel(true);
                }
                taskSearch = new SimpleRequestResponseTask(NewIndicativeValuationActivity.this,
                        PackageUtil.getBaseUrl(NewIndicativeValuationActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup", serverRequest, "data",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject jsonObject) throws Exception {
                                Type type = new TypeToken<List<AddressResult>>() {}.getType();
                                List<AddressResult> array = new Gson().fromJson(jsonObject.getString("data"), type);
                                System.out.println("log the result of VALUATION_SEARCH "+ array.size());
                                // An empty result leaves the previous suggestions and searchResult
                                // untouched; otherwise both are rebuilt together so their indices
                                // line up.
                                if (!array.isEmpty()) {
                                    searchResult.clear();
                                    List<String> result = new ArrayList<>();
                                    for (AddressResult addressResult : array) {
                                        searchResult.add(addressResult);
                                        result.add(addressResult.address);
                                    }
                                    ArrayAdapter<String> addressAutoCompleteAdapter = new ArrayAdapter<String>(NewIndicativeValuationActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, result);
                                    autoCompleteTextViewSearch.setAdapter(addressAutoCompleteAdapter);
                                    addressAutoCompleteAdapter.notifyDataSetChanged();
                                }
                            }
                        }).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
                taskSearch.execute();
            }
            // Editing the address invalidates the matched project, so the postal code, street id
            // and size are cleared and the form is redrawn.
            if (projectSelected != null) {
                recordCurrentState();
                request.postal = null;
                projectSelected = null;
                setRequestValuesAfterProjectIsSelected();
                refreshViewsExceptFindPortion();
                System.out.println("request postal code " + "projectSelected! null" +request.postal);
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
     * Shared by the floor and unit fields: changing either drops the matched project so a new
     * lookup is needed.
     */
    private class UnitFloorTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (projectSelected != null) {
                recordCurrentState();
                projectSelected = null;
                setRequestValuesAfterProjectIsSelected();
                refreshViewsExceptFindPortion();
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
     * Applies the spinner choice to request.type, hides floor and unit for landed types, and
     * resets the project-derived values.
     */
    private void selectPropertyType(){
        recordCurrentState();
        int selectedPropertyType = spinnerPropertyType.getSelectedItemPosition();
        // Spinner position maps straight into propertyTypesCurrent because the spinner adapter was
        // built from that list in the same order.
        request.type = propertyTypesCurrent.get(selectedPropertyType).propertySubType;
        System.out.println(" request.type "+request.type);
        boolean isLanded = CommonUtil.isLanded(Integer.parseInt(request.type));
        // Landed types have no floor or unit, so both are cleared in the request and in the
        // fields.
        if (isLanded) {
            request.unit = null;
            request.floor = null;
            editTextFloor.setText("");
            editTextUnit.setText("");
        }
        linearLayoutFloorUnitContainer.setVisibility(isLanded ? View.GONE : View.VISIBLE);
        // A new type invalidates any matched project; the size and PES values are reset with it.
        projectSelected = null;
        setRequestValuesAfterProjectIsSelected();
        refreshViewsExceptFindPortion();
    }
    /**
     * Resets street id, size and PES, then fills street id and size from projectSelected when one
     * exists. With no project, size ends null, so the redraw shows an empty size field.
     */
    private void setRequestValuesAfterProjectIsSelected(){
        request.crunchStreetId = null;
        request.size = null;
        request.includePes = false;
        request.pesSize = null;
        if (projectSelected != null) {
            request.crunchStreetId = projectSelected.getStreetId();
            request.size = projectSelected.getSize();

        }
    }
    /**
     * Sets includePes from the checkbox and always empties the PES size, so each toggle starts
     * that field blank.
     */
    private void togglePes(){
        recordCurrentState();
        if(checkBoxPes.isChecked()){
            request.includePes= true;
        }else{
            request.includePes=false;
        }
        request.pesSize=null;
        refreshViewsExceptFindPortion();
    }
    /**
     * Copies the editable fields into the request, trimmed. Callers run it before any redraw so
     * typed values are kept.
     */
    private void recordCurrentState(){
        request.floor=editTextFloor.getText().toString().trim();
        request.unit=editTextUnit.getText().toString().trim();
        request.size=editTextSize.getText().toString().trim();
        request.includePes=checkBoxPes.isChecked();
        request.pesSize=editTextPes.getText().toString().trim();

    }
    /**
     * Looks up the project for the postal code, type and, for non-landed types, floor and unit.
     * The first returned project becomes projectSelected.
     */
    private void findProperty() {
    recordCurrentState();
    // Floor and unit must pass validateTop before a lookup is sent.
    if(!validateTop()){
        return;
    }
    if(StringUtil.isNullOrEmpty(request.type)){
        UIUtil.getAlertDialog(this,"Agent Connect","Please Property Type").show();
    } else {

        Map<String, String> params = new HashMap<>();
        params.put("postal", request.postal);
        params.put("type", request.type);
        // Landed types send no floor or unit.
        if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
            params.put("floor", request.floor);
            params.put("unit", request.unit);
        }
        params.put("limit", "50");
        new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject", params, "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonObject) throws Exception {
                        recordCurrentState();
                        Type type = new TypeToken<List<ValuationProjectPo>>() {
                        }.getType();
                        List<ValuationProjectPo> array = new Gson().fromJson(jsonObject.getString("data"), type);
                        // An empty list clears projectSelected and shows the not-found message;
                        // either way the request and form are refreshed from the result.
                        if (array.size() == 0) {
                            UIUtil.getAlertDialog(NewIndicativeValuationActivity.this, getString(R.string.app_name),
                                    getString(R.string.newIndicativeValuation_noProjectFound)).show();
                            projectSelected = null;
                        } else {
                            projectSelected = array.get(0);
                        }
                        setRequestValuesAfterProjectIsSelected();
                        refreshViewsExceptFindPortion();
                    }
                }).setCloseWhenError(false).setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE).execute();
    }
}
    /**
     * Validates the form, then either submits at once or first asks the server to confirm the
     * address.
     */
    private void submit(){
        recordCurrentState();
        if(!validateRequest()){
            return;
        }
        // The null check comes first, so an address with no unit information takes the checking
        // path instead of unboxing a null.
        if(selectedAddressResult.possiblyNoUnit!=null && selectedAddressResult.possiblyNoUnit==true){
            submitRequest();
        }else{
            // The address check sends the selected address's sub-type and building number along
            // with the typed floor and unit.
            final Map<String,String> parameters = new HashMap<>();
            parameters.put("postalCode",request.postal);
            parameters.put("cdResearchSubtype",selectedAddressResult.propertySubType);
            parameters.put("buildingNumber",selectedAddressResult.buildingNum);
            parameters.put("unitFloor",request.floor);
            parameters.put("unitNo",request.unit);
            new SimpleRequestResponseTask(this,PackageUtil.getBaseUrl(this)+"/srx/tracker/checkAddress/propertyTracker.srx",parameters,"result",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject jsonObject) throws Exception {
                            // Only an exact "Yes" lets the request be sent; any other value shows
                            // the invalid-address alert.
                            if(jsonObject.getString("result").equals("Yes")){
                                submitRequest();
                            }else{
                                UIUtil.getAlertDialog(NewIndicativeValuationActivity.this,"Error","Invalid Address,Please key in valid Address").show();
                            }
                        }
                    }).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true).execute();
        }
    }
    /**
     * Posts the built parameters; on success it returns "complete" = "1" with RESULT_OK and closes
     * the screen.
     */
    private void submitRequest() {
        new SimpleRequestResponseTask(NewIndicativeValuationActivity.this,
                PackageUtil.getBaseUrl(NewIndicativeValuationActivity.this) + "/common/sveMobile.agent?action=addAutoRequest",
                generateParametersForSubmit(), "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        System.out.println("auto request result "+"VALUATION_NEW_REQUEST_ADD_AUTO_REQUEST"+response.toString());
                        Intent intent = new Intent();
                        intent.putExtra("complete", "1");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }).setCloseWhenError(false).setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE).execute();
    }
    /**
     * Runs the checks in order and stops at the first failure with an alert: floor and unit,
     * integer size, integer PES size when PES is included, and a street id from a matched project.
     */
    private boolean validateRequest(){
        if(!validateTop()){
            return false;
        }
        if(!StringUtil.isInteger(request.size)){
            showAlertDialog(getString(R.string.app_name),getString(R.string.newIndicativeValuation_sizeNotValid));
            return false;
        }
        if(request.includePes && !StringUtil.isInteger(request.pesSize)){
            showAlertDialog(getString(R.string.app_name),getString(R.string.newIndicativeValuation_pesSizeNotValid));
            return false;
        }
        // The street id comes only from a matched project, so an empty one means no project lookup
        // has succeeded.
        if(StringUtil.isNullOrEmpty(request.crunchStreetId)){
            showAlertDialog(getString(R.string.app_name),getString(R.string.newIndicativeValuation_noProjectFound));
            return false;
        }
        return true;
    }
    private boolean validateTop(){
        // Addresses flagged as possibly having no unit skip the floor and unit checks.
        if ((selectedAddressResult.possiblyNoUnit==null) || !selectedAddressResult.possiblyNoUnit) {
            if(!StringUtil.isNullOrEmpty(request.type)) {
                if(!CommonUtil.isLanded(Integer.parseInt(request.type))){
                    // Floor must be digits with an optional leading b or B. For example, "12" and
                    // "B2" pass, while "2B" and "12a" fail.
                    if (StringUtil.isNullOrEmpty(request.floor) || !request.floor.matches("((b|B)?[0-9]*)")) {
                        showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_floorNotValid));
                        return false;
                    }
                    if (StringUtil.isNullOrEmpty(request.unit)) {
                        showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_unitNotValid));
                        return false;
                    }
                }
            }else{
                UIUtil.getAlertDialog(this, "Agent Connect", "Please Choose Property Type").show();
            }
        }
        return true;
    }
    /**
     * Builds the submit parameters from the request; the type must be set, because it is parsed as
     * an integer.
     */
    private Map<String,String> generateParametersForSubmit(){
        boolean isHdb=isPropertyHdb();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("postal",request.postal);
        // Non-landed types send floor and unit in upper case, so "b1" is sent as "B1".
        if(!CommonUtil.isLanded(Integer.parseInt(request.type))){
            parameters.put("floor",request.floor.toUpperCase());
            parameters.put("unit",request.unit.toUpperCase());
        }
        parameters.put("streetId",request.crunchStreetId);
        parameters.put("type",request.type);
        parameters.put("buildingNum",request.buildingNum);
        // HDB sizes are entered in sqm and sent as sqft
        if(isHdb){
            // The "######" pattern keeps no fraction digits. For example, 100 sqm × 10.7639 =
            // 1076.39, sent as "1076".
            parameters.put("size",new DecimalFormat("######").format(Double.parseDouble(request.size)*10.7639));
        }else{
            parameters.put("size",request.size);
        }
        parameters.put("includePes",request.includePes?"YES":"NO");
        // PES size is sent only when present; an empty value omits the key, while includePes is
        // still sent.
        if(!StringUtil.isNullOrEmpty(request.pesSize)){
            if(isHdb){
                parameters.put("pesSize",new DecimalFormat("######").format(Double.parseDouble(request.pesSize)*10.7639));
            }else{
                parameters.put("pesSize",request.pesSize);
            }
        }
        parameters.put("saleOrRent","B");
        parameters.put("cdPlatform","1");
        parameters.put("cdApp","0");

        // If the app version cannot be read, the error is reported and the parameters are returned
        // without appVersion.
        try {
            parameters.put("appVersion", PackageUtil.getAppVersionName(this));
        } catch (GeneralException e) {
            new ExceptionHandler(this, e,false).run();
        }
        return parameters;
    }
    /**
     * Spinner entry: a sub-type code from the resource keys and its display name.
     */
    private class PropertyType {
        private String propertySubType;
        private String name;
    }
    /**
     * One address suggestion, filled by Gson from the search response or by hand from the
     * postal-code response.
     */
    private class AddressResult {
        private String address;
        private String postalCode;
        private String propertyType;
        private String propertySubType;
        private String buildingKey;
        private String buildingNum;
        /**
         * Boxed so that null can mean the server did not say whether the address has units.
         */
        private Boolean possiblyNoUnit;
    }
}
