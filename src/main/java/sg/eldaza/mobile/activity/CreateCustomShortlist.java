/*
 * Lets a user enter a custom property listing for a client and post it to the server. Typing in
 * the location field starts auto-suggest searches. Picking a suggestion looks up the address by
 * postal code, fills the building name, and moves the type and subtype spinners to the looked-up
 * subtype. Focusing the built-area field looks up project data and fills the area fields. Save
 * packs the form into a listing object sent as JSON, and a "success" result returns to the client
 * listings screen with the same client user id.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.AddressPropertyTypePtyPO;
import sg.eldaza.mobile.domain.AlmsValidatedListingPtyPO;
import sg.eldaza.mobile.domain.NameValuePO;
import sg.eldaza.mobile.domain.PostCodePO;
import sg.eldaza.mobile.domain.SveProjectPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Holds the form widgets, the option lists behind the three spinners, and the lookup results that
 * later steps read back when the form is saved.
 */
public class CreateCustomShortlist extends BasePropertyActivity {

	
	private EditText editTextProjectName;
	private EditText editTextUnitNo;
	private EditText editTextFloorNo;
	private EditText editTextBuiltArea;
	private EditText editTextLandArea;
	private EditText editTextAskingPrice;
	private EditText editTextRemarks;

	private AutoCompleteTextView autoCompleteTextViewPropertyLocation;

	private Spinner spinnerPropertyType;
	private Spinner spinnerPropertySubType;
	private Spinner spinnerTenure;

	private ArrayAdapter<NameValuePO> adapter_typeofpropertyType;
	private ArrayAdapter<NameValuePO> adapter_Tenure;
	private ArrayAdapter<NameValuePO> adapter_typeofpropertySubType;

	private Button buttonSave;
	private Button buttonCancel;
	private Button buttonBack;
	private LinearLayout layoutBuiltAreaTitle;
	private LinearLayout layoutBuiltAreaEditText;

	private LinearLayout layoutLandAreaTitle;
	private LinearLayout layoutLandAreaEditText;

	private LinearLayout customShortlistView;
	private View headerBarCustomShortlist;
	private TextView textViewBuiltArea;

	/**
	 * Latest suggestion list from the auto-suggest task, replaced by each response that parses to
	 * a non-empty list.
	 */
	private List<PostCodePO> searchResults;

	/**
	 * Main type options; their values 86, 81, 85 and 82 are the numbers the type listener compares
	 * against.
	 */
	private List<NameValuePO> typeOfpropertyType = new ArrayList<NameValuePO>();
	/**
	 * Backing list of the subtype adapter. The type listener replaces its contents in place so the
	 * adapter bound in setValues keeps working. It starts with the condo entries.
	 */
	private List<NameValuePO> typeOfpropertySubtype = new ArrayList<NameValuePO>();
	private List<NameValuePO> typeOfpropertyCondo = new ArrayList<NameValuePO>();
	private List<NameValuePO> typeOfpropertyHDB = new ArrayList<NameValuePO>();
	private List<NameValuePO> typeOfpropertyLanded = new ArrayList<NameValuePO>();
	private List<NameValuePO> typeOfpropertyCommercial = new ArrayList<NameValuePO>();
	/**
	 * Tenure options; the first entry, "Any", carries an empty value.
	 */
	private List<NameValuePO> tenureTypes = new ArrayList<NameValuePO>();

	/**
	 * Suggestion the user last picked; resetAll swaps it for an empty object.
	 */
	private PostCodePO postCodePO = new PostCodePO();
	/**
	 * Named the same as its type, this holds the last address lookup. Its subtype list drives the
	 * spinner selection in the type listener and in selectLookupSubType until resetAll replaces
	 * it.
	 */
	private AddressPropertyTypePtyPO AddressPropertyTypePtyPO = new AddressPropertyTypePtyPO();
	/**
	 * Set from the picked suggestion, then overwritten by the postal code in the address response.
	 * It is sent with save and with the project lookup, and stays null until a suggestion is
	 * picked.
	 */
	private Integer currentPostalCode;
	private Integer userMode;
	/**
	 * Read from the launching intent, passed back when leaving this screen and sent with each
	 * save.
	 */
	String clientUserId;
	/**
	 * When non-null, save updates this object instead of a new one, and cancel refills the form
	 * from it.
	 */
	private AlmsValidatedListingPtyPO customListingPO;

	/**
	 * First project from the last project lookup. Its block goes into the saved listing; the
	 * initial empty object lets save run before any lookup.
	 */
	private SveProjectPO projectPO = new SveProjectPO();
	
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_custom_shortlist);
		// Order matters: views must be found and the lists filled before setValues wraps the lists
		// in adapters and binds them to the spinners.
		setViews();
		createValuesForAdapters();
		setValues();
		clientUserId = getIntent().getStringExtra("clientUserId");
		
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveCustomShortlist();
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel either restores the held listing's text fields or clears the whole form.
				if(customListingPO != null){
					fillForm(customListingPO);
				}else{
					resetAll();
				}
			}
		});
		
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToShortlistMainAcitivity();
			}
		});
		
		// Each non-empty edit of the location text starts a suggestion request.
		autoCompleteTextViewPropertyLocation.addTextChangedListener(new  SearchTextWatcher());
		autoCompleteTextViewPropertyLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the items of the suggestion adapter currently shown.
				postCodePO = (PostCodePO) parent.getItemAtPosition(position);
				// The suggestion's postal code becomes current and drives the address lookup that
				// fills the rest of the form.
				currentPostalCode =  postCodePO.getPostalCode();
				getAddressByPostal(currentPostalCode,null);
			}
		});

		spinnerPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Swaps the subtype options to match the chosen type. Example: choosing "HDB"
				// (value 81) copies the eight HDB entries in, selects "HDB 1 Room" (16) and
				// updates the fields for 16.
				NameValuePO propertyType = (NameValuePO) parent.getSelectedItem();
				Integer convertToInteger = NumberUtilProperty.nullSafeConvertToInteger(propertyType.getValue());
				if(convertToInteger == 86){
					// The list is cleared and refilled rather than replaced because the adapter
					// holds this list object; notifyDataSetChanged then redraws the spinner.
					typeOfpropertySubtype.clear();		
					typeOfpropertySubtype.addAll(typeOfpropertyCondo);
					adapter_typeofpropertySubType.notifyDataSetChanged();
					spinnerPropertySubType.setSelection(0);
					NameValuePO nameValuePO = adapter_typeofpropertySubType.getItem(0);
					String value = nameValuePO.getValue();
					// showHideFields is called here as well because re-selecting position 0 when
					// it is already selected does not make the subtype spinner report a new
					// selection.
					showHideFields(value);

				}
				if(convertToInteger == 81){
					typeOfpropertySubtype.clear();
					typeOfpropertySubtype.addAll(typeOfpropertyHDB);
					adapter_typeofpropertySubType.notifyDataSetChanged();
					spinnerPropertySubType.setSelection(0);
					NameValuePO nameValuePO = adapter_typeofpropertySubType.getItem(0);
					String value = nameValuePO.getValue();
					showHideFields(value);

				}
				if(convertToInteger == 85){
					typeOfpropertySubtype.clear();
					typeOfpropertySubtype.addAll(typeOfpropertyLanded);
					adapter_typeofpropertySubType.notifyDataSetChanged();
					spinnerPropertySubType.setSelection(0);
					NameValuePO nameValuePO = adapter_typeofpropertySubType.getItem(0);
					String value = nameValuePO.getValue();
					showHideFields(value);

				}
				if(convertToInteger == 82){
					typeOfpropertySubtype.clear();
					typeOfpropertySubtype.addAll(typeOfpropertyCommercial);
					adapter_typeofpropertySubType.notifyDataSetChanged();
					spinnerPropertySubType.setSelection(0);
					NameValuePO nameValuePO = adapter_typeofpropertySubType.getItem(0);
					String value = nameValuePO.getValue();
					showHideFields(value);
				}

				// After an address lookup, the first looked-up subtype overrides the default first
				// entry when it matches an entry's value, compared case-insensitively. The lookup
				// object persists, so later manual type changes also jump to it whenever it is in
				// the new list.
				if(!ListUtil.isNullOrEmpty(AddressPropertyTypePtyPO.getPropertySubTypeList())){
					for(int i = 0; i < typeOfpropertySubtype.size(); i++){
						NameValuePO nameValuePO = typeOfpropertySubtype.get(i);
						if(nameValuePO.getValue().equalsIgnoreCase(StringUtil.convertToString(AddressPropertyTypePtyPO.getPropertySubTypeList().get(0)))){
							spinnerPropertySubType.setSelection(i);
							showHideFields(nameValuePO.getValue());
							break;
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinnerPropertySubType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				NameValuePO propertySubType = (NameValuePO) parent.getSelectedItem();

				// Each subtype pick updates the land-area rows and the built-area label.
				showHideFields(propertySubType.getValue());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		editTextBuiltArea.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus starts a project lookup; getProject returns at once unless floor,
				// unit, postal code and subtype are all non-empty.
				if(hasFocus){
					NameValuePO propertySubType= (NameValuePO) spinnerPropertySubType.getSelectedItem();
					getProject(editTextFloorNo.getText().toString(),editTextUnitNo.getText().toString(),StringUtil.convertToString(currentPostalCode),propertySubType.getValue());
				}
			}
		});



	}

	@Override
	public void onBackPressed() {
		// Back always goes to the client listings screen rather than to whatever screen came
		// before.
		goToShortlistMainAcitivity();
	}

	public void setViews(){
		headerBarCustomShortlist = findViewById(R.id.headerBar_createCustomShortlist);
		buttonBack = (Button) findViewById(R.id.button_back);
		editTextProjectName = (EditText) findViewById(R.id.editText_projectName);
		editTextUnitNo = (EditText) findViewById(R.id.editText_unitNo);
		editTextFloorNo = (EditText) findViewById(R.id.editText_floorNo);
		editTextBuiltArea = (EditText) findViewById(R.id.editText_builtArea);
		editTextLandArea = (EditText) findViewById(R.id.editText_landArea);
		editTextAskingPrice = (EditText) findViewById(R.id.editText_askingPrice);
		editTextRemarks = (EditText) findViewById(R.id.editText_remarks);

		autoCompleteTextViewPropertyLocation = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_propertyLocation);
		textViewBuiltArea = (TextView) findViewById(R.id.textView_builtArea);

		spinnerPropertyType = (Spinner) findViewById(R.id.spinner_propertyType);
		spinnerPropertySubType = (Spinner) findViewById(R.id.spinner_propertySubType);
		spinnerTenure = (Spinner) findViewById(R.id.spinner_tenure);

		buttonSave = (Button) findViewById(R.id.button_save);
		buttonCancel = (Button) findViewById(R.id.button_cancel);

		layoutBuiltAreaTitle = (LinearLayout) findViewById(R.id.layout_builtAreaTitle);
		layoutBuiltAreaEditText = (LinearLayout) findViewById(R.id.layout_builtAreaEditText);

		layoutLandAreaTitle = (LinearLayout) findViewById(R.id.layout_landAreaTitle);
		layoutLandAreaEditText = (LinearLayout) findViewById(R.id.layout_landAreaEditText);
		customShortlistView = (LinearLayout) findViewById(R.id.scrollView_customShortlist);
		// Touches on the form container hide the soft keyboard.
		UIUtil.hideKeyboardOnTouch(this,customShortlistView);
	}
  
	public void createValuesForAdapters(){

		typeOfpropertyType.add(new NameValuePO("Condo", 86));
		typeOfpropertyType.add(new NameValuePO("HDB", 81));
		typeOfpropertyType.add(new NameValuePO("Landed", 85));
		typeOfpropertyType.add(new NameValuePO("Commercial", 82));


		// Some subtypes share a value, such as Condominium and Executive Condominium (both 6).
		// Matching by value picks the first, so a looked-up 6 selects index 0, "Condominium".
		typeOfpropertyCondo.add(new NameValuePO("Condominium", 6));
		typeOfpropertyCondo.add(new NameValuePO("Apartment", 7));
		typeOfpropertyCondo.add(new NameValuePO("Executive Condominium", 6));
		typeOfpropertyCondo.add(new NameValuePO("Walkup Apt", 7));

		typeOfpropertyHDB.add(new NameValuePO("HDB 1 Room", 16));
		typeOfpropertyHDB.add(new NameValuePO("HDB 2 Room", 17));
		typeOfpropertyHDB.add(new NameValuePO("HDB 3 Room", 1));
		typeOfpropertyHDB.add(new NameValuePO("HDB 4 Room", 2));
		typeOfpropertyHDB.add(new NameValuePO("HDB 5 Room",3));
		typeOfpropertyHDB.add(new NameValuePO("HDB Executive", 4));
		typeOfpropertyHDB.add(new NameValuePO("HDB HUDC", 18));
		typeOfpropertyHDB.add(new NameValuePO("HDB JUMBO", 19));


		typeOfpropertyLanded.add(new NameValuePO("Terrace", 5));
		typeOfpropertyLanded.add(new NameValuePO("Semi_Detached", 8));
		typeOfpropertyLanded.add(new NameValuePO("Detached", 10));
		typeOfpropertyLanded.add(new NameValuePO("Cluster House", 5));

		typeOfpropertyCommercial.add(new NameValuePO("Office", 11));
		typeOfpropertyCommercial.add(new NameValuePO("Retail", 12));
		typeOfpropertyCommercial.add(new NameValuePO("Shophouse", 13));
		typeOfpropertyCommercial.add(new NameValuePO("Warehouse", 14));
		typeOfpropertyCommercial.add(new NameValuePO("Factory", 15));
		typeOfpropertyCommercial.add(new NameValuePO("HDB Shophouse", 20));

		typeOfpropertySubtype.addAll(typeOfpropertyCondo);

		// With "Any" selected, save converts an empty string for the tenure.
		tenureTypes.add(new NameValuePO("Any", ""));
		tenureTypes.add(new NameValuePO("Freehold / 999 years", 1));
		tenureTypes.add(new NameValuePO("99 Years", 2));
		tenureTypes.add(new NameValuePO("30 Years", 5));
		tenureTypes.add(new NameValuePO("60 Years", 4));
	}

	public void setValues(){

		// Each adapter wraps its list directly, so in-place list changes appear after
		// notifyDataSetChanged.
		adapter_typeofpropertyType = new ArrayAdapter<NameValuePO>(this, android.R.layout.simple_spinner_dropdown_item,typeOfpropertyType);
		spinnerPropertyType.setAdapter(adapter_typeofpropertyType);  

		adapter_typeofpropertySubType = new ArrayAdapter<NameValuePO>(this, android.R.layout.simple_spinner_dropdown_item,typeOfpropertySubtype);
		spinnerPropertySubType.setAdapter(adapter_typeofpropertySubType);
		
		adapter_Tenure = new ArrayAdapter<NameValuePO>(this, android.R.layout.simple_spinner_dropdown_item,tenureTypes);
		spinnerTenure.setAdapter(adapter_Tenure);
	}


	public void getAddressByPostal(Integer postalCode, String type){
		// A zero or null postal code sends no request.
		if(NumberUtilProperty.isZeroOrNull(postalCode)){
			return;
		}

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getAddressByPostalCode");
		parameters.put("postalCode", StringUtil.convertToString(postalCode));
		// Expects the address under the "data" key of the response; the task is told not to close
		// the screen on error.
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(getBaseContext()) + Constants.consumerAPI2, parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json)throws Exception {
				if(json != null){
					System.out.print(json.toString());
					Gson gson = new Gson();
					// Replaces the shared lookup object that the spinner listeners read.
					AddressPropertyTypePtyPO = gson.fromJson(json.getString("data"), AddressPropertyTypePtyPO.class);
					currentPostalCode = AddressPropertyTypePtyPO.getPostalCode();
					editTextProjectName.setText(AddressPropertyTypePtyPO.getBuildingName());
					
					if(!ListUtil.isNullOrEmpty(AddressPropertyTypePtyPO.getPropertySubTypeList())){
						// Changing the type position fires the type listener, which refills the
						// subtypes and matches the lookup subtype. If the position stays the same,
						// no event fires, so selectLookupSubType does the matching directly.
						// Example: Condo selected and a condo subtype looked up means the position
						// is unchanged, so the match is done within the condo list.
						int previousTypePosition = spinnerPropertyType.getSelectedItemPosition();
						// The four checks are separate ifs, so if more than one holds, the later
						// selection wins.
						if(CommonUtil.isCondo(AddressPropertyTypePtyPO.getPropertySubTypeList().get(0))){
							spinnerPropertyType.setSelection(0);
						}
						if(CommonUtil.isHDB(AddressPropertyTypePtyPO.getPropertySubTypeList().get(0))){
							spinnerPropertyType.setSelection(1);
						}
						if(CommonUtil.isLanded(AddressPropertyTypePtyPO.getPropertySubTypeList().get(0))){
							spinnerPropertyType.setSelection(2);
						}
						if(CommonUtil.isCommercial(AddressPropertyTypePtyPO.getPropertySubTypeList().get(0))){
							spinnerPropertyType.setSelection(3);
						}
						if(spinnerPropertyType.getSelectedItemPosition() == previousTypePosition){
							selectLookupSubType();
						}
					}else{
						// With no looked-up subtype, the first subtype of the current type is
						// selected.
						spinnerPropertySubType.setSelection(0);
					}
				}
			}
		}).setCloseWhenError(false).execute();
	}
	
	/**
	 * Looks up project data for one unit and fills the area fields from the first project
	 * returned.
	 */
	public void getProject(String floorNumber, String unitNumber, String postalCode, String subType){
		if(StringUtil.isNullOrEmpty(floorNumber) || StringUtil.isNullOrEmpty(unitNumber) || StringUtil.isNullOrEmpty(postalCode) || StringUtil.isNullOrEmpty(subType)){
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getProject");
		parameters.put("postal", postalCode);
		parameters.put("subType", subType);
		parameters.put("floor", floorNumber);
		parameters.put("unit", unitNumber);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(getBaseContext()) + Constants.consumerAPI2, parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				if(json != null){
					// A TypeToken is needed so Gson builds a typed list of projects from the JSON
					// array.
					Type mapType = new TypeToken<List<SveProjectPO>>() {}.getType();
					Gson gson = new Gson();
					List<SveProjectPO> projects = gson.fromJson(json.getString("data"), mapType);
					if(!ListUtil.isNullOrEmpty(projects)){
						projectPO = projects.get(0);
						NameValuePO propertySubType= (NameValuePO) spinnerPropertySubType.getSelectedItem();
						// For a landed subtype with a non-zero gross floor area, that area goes to
						// built area and the size to land area. Otherwise the size goes to built
						// area and land area is left unchanged.
						if(!NumberUtilProperty.isZeroOrNull(projectPO.getGfa()) && CommonUtil.isLanded(NumberUtilProperty.nullSafeConvertToInteger(propertySubType.getValue()))){
							editTextBuiltArea.setText(StringUtil.convertToString(projectPO.getGfa()));
							editTextLandArea.setText(StringUtil.convertToString(projectPO.getSize()));
						}else{
							editTextBuiltArea.setText(StringUtil.convertToString(projectPO.getSize()));
						}
					}
					
				}
			}
		}).setCloseWhenError(false).execute();
	}
	

	/**
	 * Takes the subtype value as text. Landed subtypes show the land-area rows. The built-area
	 * label reads Sqm for HDB, "Floor Area (Sqft)" for commercial and "Built Area (Sqft)"
	 * otherwise.
	 */
	public void showHideFields(String propertySubType){
		Integer convertToInteger = NumberUtilProperty.nullSafeConvertToInteger(propertySubType);
		if(CommonUtil.isLanded(convertToInteger)){
			layoutLandAreaEditText.setVisibility(View.VISIBLE);
			layoutLandAreaTitle.setVisibility(View.VISIBLE);
		}else{
			layoutLandAreaEditText.setVisibility(View.GONE);
			layoutLandAreaTitle.setVisibility(View.GONE);
		}

		if(CommonUtil.isHDB(convertToInteger)){
			textViewBuiltArea.setText("Built Area (Sqm)");	
		}else if(CommonUtil.isCommercial(convertToInteger)){
			textViewBuiltArea.setText("Floor Area (Sqft)");
		}else{
			textViewBuiltArea.setText("Built Area (Sqft)");	
		}
	}
	
	/**
	 * Callers ensure the lookup subtype list is non-empty. If no entry matches, the current
	 * selection is kept.
	 */
	private void selectLookupSubType(){
		String lookupSubType = StringUtil.convertToString(AddressPropertyTypePtyPO.getPropertySubTypeList().get(0));
		for(int i = 0; i < typeOfpropertySubtype.size(); i++){
			NameValuePO nameValuePO = typeOfpropertySubtype.get(i);
			if(nameValuePO.getValue().equalsIgnoreCase(lookupSubType)){
				spinnerPropertySubType.setSelection(i);
				showHideFields(nameValuePO.getValue());
				break;
			}
		}
	}

	/**
	 * Clears the text fields and sets type and tenure back to their first entries. The location
	 * text, currentPostalCode and projectPO are left as they are.
	 */
	public void resetAll(){
		editTextProjectName.setText("");
		editTextUnitNo.setText("");
		editTextFloorNo.setText("");
		editTextBuiltArea.setText("");
		editTextLandArea.setText("");
		editTextAskingPrice.setText("");
		editTextRemarks.setText("");
		spinnerPropertyType.setSelection(0);
		spinnerTenure.setSelection(0);
		postCodePO = new PostCodePO();
		AddressPropertyTypePtyPO = new AddressPropertyTypePtyPO();
	}
	
	public void saveCustomShortlist(){
		
		AlmsValidatedListingPtyPO customListings = new AlmsValidatedListingPtyPO();
		if(customListingPO != null){
			// Reusing the held listing makes the server request an update of that listing rather
			// than a new one.
			customListings = customListingPO;
		}
		
		// Every listing sent from this screen carries type "S".
		customListings.setType("S");
		NameValuePO propertySubType= (NameValuePO) spinnerPropertySubType.getSelectedItem();
		// The listing's property type field gets the subtype value, not the main type value.
		customListings.setPropertyType(NumberUtilProperty.nullSafeConvertToInteger(propertySubType.getValue()));
		// The block comes from the last project lookup, or from the empty initial project if none
		// ran.
		customListings.setBlk(projectPO.getBlock());
		customListings.setAddress(autoCompleteTextViewPropertyLocation.getText().toString());
		customListings.setBuildingName(editTextProjectName.getText().toString());
		customListings.setUnitNo(editTextUnitNo.getText().toString());
		customListings.setUnitFloor(editTextFloorNo.getText().toString());
		customListings.setListedPrice(NumberUtilProperty.nullSafeConvertToInteger(editTextAskingPrice.getText().toString()));
		customListings.setBuiltArea(NumberUtilProperty.nullSafeConvertToDouble(editTextBuiltArea.getText().toString()));
		customListings.setLandArea(NumberUtilProperty.nullSafeConvertToDouble(editTextLandArea.getText().toString()));
		customListings.setListedPrice(NumberUtilProperty.nullSafeConvertToInteger(editTextAskingPrice.getText().toString()));
		customListings.setPostalCode(currentPostalCode);
		NameValuePO tenure = (NameValuePO) spinnerTenure.getSelectedItem();
		customListings.setTenure(NumberUtilProperty.nullSafeConvertToInteger(tenure.getValue()));
		customListings.setRemarks(editTextRemarks.getText().toString());

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "addUpdateCustomListing");
		Gson gson = new Gson();
		// The whole listing goes as one JSON string under "customListing", with the client id
		// beside it.
		String json = gson.toJson(customListings);
		parameters.put("customListing", json);
		parameters.put("clientUserId", clientUserId);

		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerServicing, parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				if(json != null){ 
					String result = json.getString("result");
					// Only a "success" result leaves the screen; any other result keeps the form
					// as entered.
					if(result.equalsIgnoreCase("success")){
						goToShortlistMainAcitivity();
					}
				}
			}
		}).setCheckResponse(true).setCloseWhenError(false).execute();
		
	}
	
	/**
	 * Starts the listings screen with the same client id and finishes this one, so it is not left
	 * on the back stack.
	 */
	public void goToShortlistMainAcitivity(){
		Intent i = new Intent(this, MyClientProjectListingsActivity.class);
		i.putExtra("clientUserId", clientUserId);
		startActivity(i);
		finish();
	}

	/**
	 * Restores only the text fields; the spinners and location text are not touched, and the price
	 * is shown comma-formatted.
	 */
	public void fillForm(AlmsValidatedListingPtyPO customListings){
		editTextProjectName.setText(customListings.getBuildingName());
		editTextUnitNo.setText(customListings.getUnitNo());
		editTextFloorNo.setText(customListings.getUnitFloor());
		editTextBuiltArea.setText(StringUtil.convertToString(customListings.getBuiltArea()));
		editTextLandArea.setText(StringUtil.convertToString(customListings.getLandArea()));
		editTextAskingPrice.setText(NumberUtilProperty.formatPriceComma(StringUtil.convertToString(customListings.getListedPrice())));
		editTextRemarks.setText(customListings.getRemarks());
		
	}
	/**
	 * Turns location edits into suggestion requests and feeds the results to the auto-complete
	 * dropdown.
	 */
	private class SearchTextWatcher implements TextWatcher{

		//AutoSearch Suggestion
		@Override
		public void afterTextChanged(Editable s) {
			String query = s.toString();

			// Empty text sends nothing; each request asks for at most 25 suggestions.
			if(query.length() > 0 ){
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("query", query);
				parameters.put("limit", "25");
				// Each qualifying edit starts a separate task, and earlier tasks are not
				// cancelled.
				new AutoSuggestionTask(CreateCustomShortlist.this,PackageUtil.getBaseUrl(getBaseContext()) + "/common/sveMobile.agent?action=searchWithWalkup", parameters).execute();

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Posts in the background, keeps the response in json, and parses it on the UI thread in
		 * onPostExecute.
		 */
		public class AutoSuggestionTask extends AsyncTask<Void, Void, Void> {

			private Context context;
			private String url;
			private Map<String,String> parameters;
			private JSONObject json;

			public AutoSuggestionTask(Context context, String url, Map<String, String> parameters){
				this.context= context;
				this.url = url;
				this.parameters = parameters;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {		
				try {
					// On any error the stack trace is printed and json stays null, so
					// onPostExecute does nothing.
					json = JSONHTTPPoster.doPost(context, url, parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;	
			}

			@Override
			protected void onPostExecute(Void result) {
				if(json!= null){
					if(json.has("data")){
						try {
							Type mapType = new TypeToken<List<PostCodePO>>() {}.getType();
							Gson gson = new Gson();
							// The parsed list replaces searchResults; a null or empty list leaves
							// the previous adapter in place.
							searchResults = gson.fromJson(json.getString("data"), mapType);

							if(searchResults != null && !searchResults.isEmpty()){
								// A new adapter is built for each response, using the small-font
								// row layout and its text view for each suggestion.
								ArrayAdapter<PostCodePO> adapter = new ArrayAdapter<PostCodePO>(getBaseContext(),R.layout.autocomplete_result_row_small_font, R.id.textView_row, searchResults);

								autoCompleteTextViewPropertyLocation.setAdapter(adapter);
								adapter.notifyDataSetChanged();

							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
