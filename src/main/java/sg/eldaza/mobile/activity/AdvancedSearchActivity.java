/*
 * Builds an Android screen that edits one HomeSearchCriteriaPO (hPO) for a property listing search
 * and then opens the results screen with it. Each tappable row launches a picker activity under
 * its own request code, and onActivityResult writes the picked keys into hPO and sets that row's
 * label; checkboxes, block-number fields and the keyword box write into hPO directly. The intent's
 * FSBO_Only, showCommercial and landMarkSearchOpt values decide which rows show, which key arrays
 * the pickers get and which default property subtype ids are filled in. Picking property types
 * also reconciles the comma-separated subtype ids with model names such as "WALK-UP APT" and
 * "CLUSTER HOUSE". Typing three or more keyword characters fetches grouped suggestions, and
 * choosing one sets the search text, region ids and radius.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AutoCompleteAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AddressResultPo;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

/**
 * Overrides the getParametersFromIntent, getRootLayout and setViews hooks of BaseActivity; when
 * and in what order those hooks run is decided by BaseActivity. The public select and goTo methods
 * take a View, which fits layout onClick attributes.
 */
public class AdvancedSearchActivity extends BaseActivity { 
	
	LinearLayout modelLayout;
	LinearLayout rentalTypeLayout, leaseTermLayout, furnisheLayout, conditionLayout, landSizeLayout, roomRentalTypeLayout,distanceLayout;
	private LinearLayout layoutBlockNo;
	LinearLayout layoutTenure;
	LinearLayout ageLayout;
	LinearLayout bedRoomsLayout;
	LinearLayout completionLayout;    
	LinearLayout hdbBuyerEligibility;

	/**
	 * Request codes link each picker launch to its branch in onActivityResult. Each value must
	 * stay distinct: two rows sharing a code would send one picker's result into the other row's
	 * handler and overwrite the wrong criteria field.
	 */
	private static final int REQUEST_CODE_SELECT_PROPERTY_TYPE = 2;
	private static final int REQUEST_CODE_SELECT_TYPE_OF_AREA = 3;
	private static final int REQUEST_CODE_SELECT_CONSTRUCTED_YEAR_RANGE = 4;
	private static final int REQUEST_CODE_SELECT_PRICE_RANGE = 5;
	private static final int REQUEST_CODE_SELECT_PSF_RANGE = 6;
	private static final int REQUEST_CODE_SELECT_RENTAL_TYPE = 7;
	private static final int REQUEST_CODE_SELECT_BEDROOM_TYPE = 8;
	private static final int REQUEST_CODE_SELECT_SIZE_RANGE = 9;
	private static final int REQUEST_CODE_SELECT_TENURE = 10;
	private static final int REQUEST_CODE_SELECT_AGE_RANGE = 11;
	private static final int REQUEST_CODE_SELECT_LOCATION = 12;
	private static final int REQUEST_CODE_SELECT_LAND_SIZE = 13;
	private static final int REQUEST_CODE_SELECT_DISTANCE = 14;
	private static final int REQUEST_CODE_SELECT_ACTIVE_SINCE = 15;
	private static final int REQUEST_CODE_SELECT_LEASE_TERM = 16;
	private static final int REQUEST_CODE_SELECT_V360 = 17;
	private static final int REQUEST_CODE_SELECT_FLOOR_LOCATION = 18;
	private static final int REQUEST_CODE_SELECT_FURNISHED = 19;
	private static final int REQUEST_CODE_SELECT_TENANTED = 20;
	private static final int REQUEST_CODE_SELECT_BUILD_YEAR = 21;
	private static final int REQUEST_CODE_SELECT_CONDITION = 22;
	private static final int REQUEST_CODE_SELECT_ROOM_RENTAL_TYPE = 23;
	private static final int REQUEST_CODE_SELECT_MODEL = 24;
	private static final int REQUEST_CODE_HDB_ELIGIBILITY = 25;
	
	/**
	 * PARAM_SELECTED_PROPERTY_TYPE names both the extra that sends the current id array to the
	 * property type picker and the array read back from its result; PARAM_SEARCH_PROPERTY_TYPES
	 * names the comma-separated subtype string that the picker returns.
	 */
	private static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
	private static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";

	TextView textViewPropertyType;
	TextView textViewDistanceType;
	TextView textViewConstructed;
	TextView textViewTypeOfArea;
	TextView textViewAskingPrice;
	TextView textViewPSF;
	TextView textViewRentalType;
	TextView textViewRoomRentalType;
	TextView textViewLeaseTerm;
	TextView textViewBedrooms;
	TextView textViewSize;
	TextView textViewTenure;
	TextView textViewAge;
	TextView textViewActiveSince,textViewLocationTitle;
	TextView textViewLandSize,sizeOrBuildSize;
	TitleBar2 titlebar2;
	RadioButton rbSale;
	RadioButton rbRent;
	
	private ViewGroup viewGroupTenureStatusLayout;
	private ViewGroup viewGroupFloorLocationLayout;
	private ViewGroup v360Layout;
	private ViewGroup classifiedLayout;
	private ViewGroup xListingLayout;
	private ViewGroup viewGroupListingByOwner;
	private ViewGroup viewGroupDivision;
	
	Button reset;
	Button search;
	AutoCompleteTextView textViewKeyword;

	/**
	 * Read from the intent. When true, resetSearchCriteria and searchIt force poster type "owner"
	 * and the "tableLP" listing group, getParametersFromIntent seeds the full subtype list, and
	 * setViews hides the condition, floor, tenancy, furnishing and listing-source rows.
	 */
	private boolean FSBO_Only;
	private CheckBox chkV360;
	private CheckBox chkClassified;
	private CheckBox chkXListingOnly;
	private CheckBox chkListingsByOwner;

	/**
	 * Read from the intent. When true, pickers get the commercial rental, size and tenure arrays,
	 * setViews hides the age, bedroom, completion and block rows, and the default subtype ids
	 * switch to "14,20,11,12,15,13".
	 */
	private boolean showCommercial;

	private ToggleButton toggleDivision;

	private String searchText;
	private TextView textViewFloorLocation;
	private TextView textViewFurnished;
	private EditText editTextMinBlock;
	private EditText editTextMaxBlock;

	private TextView textViewTenancyStatus;

	/**
	 * Single criteria object that every handler reads and writes. It is replaced by the intent's
	 * copy in getParametersFromIntent and by a new object in resetSearchCriteria; the anonymous
	 * listeners reach it through the activity, so after a reset they write into the new object.
	 */
	private HomeSearchCriteriaPO hPO = new HomeSearchCriteriaPO();
	/**
	 * Derived afresh from each property type result: selectedModels keeps only "WALK-UP APT" and
	 * "EXECUTIVE CONDOMINIUM" entries, selectedLandedModels only "CLUSTER HOUSE" entries, both
	 * comma-joined and empty when none match.
	 */
	private String selectedModels="";
	private String selectedLandedModels="";
	/**
	 * Id strings returned by the property type picker and sent back to it on the next launch so it
	 * can show the current choice. An empty array shows the label "Any" and makes selectLocation
	 * skip its HDB check.
	 */
	private String[] selectedPropertyTypeList = new String[] {};

	/**
	 * These lists are filled by the instance initializer near the end of the class, which runs
	 * before any constructor body, so they are ready before any handler uses them.
	 */
	List<Integer> landedPropertyTypeList;
	List<Integer> condoPropertyTypeList;
	List<Integer> newAddedCondoPropertyList;
	
	String newCondoAdded="";
	List<Integer> privateResidentialPropertyTypeList;

	private TextView textViewBuildYear;
	private TextView textViewCondition;
	private TextView textViewModel;
	private TextView textViewBuyerEgilibility;

	/**
	 * Each branch starts the same picker and differs only in which sections it enables. In FSBO
	 * mode a DISTRICTS landmark gives districts and commercial without HDB, an HDB landmark gives
	 * HDB only, and any other option gives all three. These branches call equals on
	 * selectedlandMarkOption, so they rely on the intent having supplied landMarkSearchOpt.
	 */
	public void goToSelectPropertyType(View view) {
		if (FSBO_Only) {
			Intent intent = new Intent(this, RefineSearchSelectPropertyActivity.class);
			 if(selectedlandMarkOption.equals("DISTRICTS")){
			intent.putExtra("displayDistrict", true);
			intent.putExtra("displayHDB", false);
			intent.putExtra("displayCommercial", true);
			 }else if(selectedlandMarkOption.equals("HDB")){
				intent.putExtra("displayHDB", true);
				intent.putExtra("displayDistrict", false);
				intent.putExtra("displayCommercial", false);
			 }else{
				 intent.putExtra("displayHDB", true);
					intent.putExtra("displayDistrict", true);
					intent.putExtra("displayCommercial", true);
			 }
			intent.putExtra(RefineSearchSelectPropertyActivity.ISListing, true);
			intent.putExtra(PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
			startActivityForResult(intent, REQUEST_CODE_SELECT_PROPERTY_TYPE);
		} else if (showCommercial) {
			Intent intent = new Intent(this, RefineSearchSelectPropertyActivity.class);
			// Inside this branch showCommercial is already true, so both tests below succeed:
			// displayHDB and displayDistrict are sent as false and only the commercial section is
			// enabled.
			if (showCommercial || selectedlandMarkOption.equals("DISTRICTS")) {
				intent.putExtra("displayHDB", false);
			} else {
				intent.putExtra("displayHDB", true);
			}
			if(showCommercial|| selectedlandMarkOption.equals("HDB"))
			 {
			intent.putExtra("displayDistrict", false);
			 }else
			 {
				intent.putExtra("displayDistrict", true);
			 }
			intent.putExtra("displayCommercial", showCommercial);
			intent.putExtra(RefineSearchSelectPropertyActivity.ISListing, true);
			intent.putExtra(PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
			intent.putExtra(RefineSearchSelectPropertyActivity.ISListing, true);
			startActivityForResult(intent, REQUEST_CODE_SELECT_PROPERTY_TYPE);
		} else {
			// Any subscription type other than "HRH", including null or empty, may show districts
			// and new launches depending on the landmark; an "HRH" subscription always gets
			// displayDistrict false and no displayNew flag.
			String consultantRole = UserDao.getSubscriptionType(this);

			if (StringUtil.isNullOrEmpty(consultantRole) || !consultantRole.equals("HRH")) {

				Intent intent = new Intent(this, RefineSearchSelectPropertyActivity.class);
			
				if (showCommercial || selectedlandMarkOption.equals("DISTRICTS")) {
					intent.putExtra("displayHDB", false);
				} else {
					intent.putExtra("displayHDB", true);
				}
				if(showCommercial|| selectedlandMarkOption.equals("HDB"))
				 {
				intent.putExtra("displayDistrict", false);
				 }else
				 {
				intent.putExtra("displayDistrict", true);
					  // displayNew is sent only together with displayDistrict true; in every other
					  // branch the extra is absent, so the picker sees whatever default it applies
					  // for a missing extra.
					  intent.putExtra("displayNew", true);
				 }
				intent.putExtra("displayCommercial", showCommercial);
				intent.putExtra(RefineSearchSelectPropertyActivity.ISListing, true);
				intent.putExtra(PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
				startActivityForResult(intent, REQUEST_CODE_SELECT_PROPERTY_TYPE);
			}

			else {
				Intent intent = new Intent(this, RefineSearchSelectPropertyActivity.class);
				if (showCommercial || selectedlandMarkOption.equals("DISTRICTS")) {
					intent.putExtra("displayHDB", false);
				} else {
					intent.putExtra("displayHDB", true);
				}
			intent.putExtra("displayDistrict", false);
				 
				intent.putExtra("displayCommercial", showCommercial);
				intent.putExtra(RefineSearchSelectPropertyActivity.ISListing, true);
				intent.putExtra(PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
				startActivityForResult(intent, REQUEST_CODE_SELECT_PROPERTY_TYPE);
			
			}
		}
	}

	/**
	 * Parses the current subtype ids and keeps only the landed ones. For "6,7" none remain, so the
	 * value array is passed as both keys and values and the stored type-of-area key equals the
	 * displayed text; for "5,6" the id 5 remains and the separate key array is used.
	 */
	public void selectTypeOfArea(View view) {
		String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
		List<Integer> cdResearchSubTypeList = new ArrayList<Integer>();
		for (String id : cdResearchTypeOption) {
			if (!StringUtil.isNullOrEmpty(id)) {
				cdResearchSubTypeList.add(Integer.parseInt(id));
			}
		}
		// retainAll runs on this freshly parsed list, so landedPropertyTypeList itself is never
		// changed.
		cdResearchSubTypeList.retainAll(landedPropertyTypeList);
		if (cdResearchSubTypeList.size() == 0) {
			this.goToSinglePickerActivity(getResources().getStringArray(R.array.typeOfAreaValue), getResources().getStringArray(R.array.typeOfAreaValue),
					"Type of Area", REQUEST_CODE_SELECT_TYPE_OF_AREA);
		} else {
			this.goToSinglePickerActivity(getResources().getStringArray(R.array.typeOfAreaKey), getResources().getStringArray(R.array.typeOfAreaValue),
					"Type of Area", REQUEST_CODE_SELECT_TYPE_OF_AREA);
		}
	}

	/**
	 * The distance picker result is stored by onActivityResult as the radius in km and the label
	 * is set from the picked value.
	 */
	public void selectDistanceType(View view) {
		String[] distanceTypeValue = getResources().getStringArray(R.array.distanceValue);
		this.goToSinglePickerActivity(getResources().getStringArray(R.array.distanceKey), distanceTypeValue, getResources().getString(R.string.distanceType),
				REQUEST_CODE_SELECT_DISTANCE);
	}

	public void selectActiveSince(View view) {
		String[] activeSinceValue = getResources().getStringArray(R.array.daysPostedValue);
		this.goToSinglePickerActivity(getResources().getStringArray(R.array.daysPostedKey), activeSinceValue, getResources().getString(R.string.activeSince),
				REQUEST_CODE_SELECT_ACTIVE_SINCE);
	}

	/**
	 * The sale or rent arrays are chosen by the current radio state; onActivityResult checks the
	 * same radio again to decide whether the picked keys become sale or rent prices.
	 */
	public void selectAskingPriceRange(View view) {
		String[] valueList = null;
		String[] keyList = null;
		if (rbSale.isChecked()) {
			valueList = getResources().getStringArray(R.array.askingPriceValue);
			keyList = getResources().getStringArray(R.array.askingPriceKey);
		} else {
			valueList = getResources().getStringArray(R.array.askingPriceRentValue);
			keyList = getResources().getStringArray(R.array.askingPriceRentKey);
		}

		// The same key and value list feeds both wheels, so the first wheel gives the minimum and
		// the second the maximum from one shared range.
		this.goToDoublePickerActivity(keyList, keyList, valueList, valueList, getResources().getString(R.string.askingPrice),
				REQUEST_CODE_SELECT_PRICE_RANGE);
	}

	public void selectPSFRange(View view) {

		String[] valueList = null;
		String[] keyList = null;

		if (rbSale.isChecked()) {
			valueList = getResources().getStringArray(R.array.psfValue);
			keyList = getResources().getStringArray(R.array.psfKey);
		} else {
			valueList = getResources().getStringArray(R.array.psfRentValue);
			keyList = getResources().getStringArray(R.array.psfRentKey);
		}
		this.goToDoublePickerActivity(keyList, keyList, valueList, valueList, getResources().getString(R.string.psf), REQUEST_CODE_SELECT_PSF_RANGE);
	}

	/**
	 * Only the chosen key "0" or "-1" changes the criteria in onActivityResult; other keys just
	 * update the label.
	 */
	public void selectConstructedYear(View view) {
		String[] valueList = getResources().getStringArray(R.array.completion2Value);
		this.goToSinglePickerActivity(getResources().getStringArray(R.array.completion2Key), valueList, "Constructed",
				REQUEST_CODE_SELECT_CONSTRUCTED_YEAR_RANGE);
	}

	/**
	 * Commercial searches get the commercial rental arrays; the row label itself is set to
	 * "Sublet" or "Rental Type" at the end of setViews.
	 */
	public void selectRentalType(View view) {
		if(this.showCommercial){
			this.goToSinglePickerActivity(getResources().getStringArray(R.array.commercialrentalTypeKey), getResources().getStringArray(R.array.commercialrentalTypeValue),
					getResources().getString(R.string.refine_roomType), REQUEST_CODE_SELECT_RENTAL_TYPE);
		}else{
		this.goToSinglePickerActivity(getResources().getStringArray(R.array.rentalTypeKey), getResources().getStringArray(R.array.rentalTypeValue),
				getResources().getString(R.string.refine_roomType), REQUEST_CODE_SELECT_RENTAL_TYPE);
		}
	}

	public void selectRoomRentalType(View view) {
		this.goToSinglePickerActivity(getResources().getStringArray(R.array.roomRentalTypeKey), getResources().getStringArray(R.array.roomRentalTypeValue),
				getResources().getString(R.string.room_rental_type), REQUEST_CODE_SELECT_ROOM_RENTAL_TYPE);
	}

	/**
	 * Preselects the entry whose key is 11 by sending it as the string "11" through
	 * goToSinglePickerActivity2.
	 */
	public void selectLeaseTerm(View view) {
		this.goToSinglePickerActivity2(getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey),
				getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermValue), "Lease Term", REQUEST_CODE_SELECT_LEASE_TERM, 11);
	}

	/**
	 * The studio-inclusive list is used when no subtypes are set, or when CommonUtil finds HDB or
	 * apartment and condo ids in them; only other subtype mixes get the plain bedroom list.
	 */
	public void selectBedroomType(View view) {
		String cdResearchSubTypes = hPO.getCdResearchSubTypes();
		if (!StringUtil.isNullOrEmpty(cdResearchSubTypes)) {
			if (CommonUtil.containsHDB(cdResearchSubTypes) || CommonUtil.containsApartmentsAndCondo(cdResearchSubTypes)) {
				String[] valueList = getResources().getStringArray(R.array.bedroomWithStudioValues);
				String[] keyList = getResources().getStringArray(R.array.bedroomWithStudioKeys);
				this.goToDoublePickerActivity(keyList, keyList, valueList, valueList, getResources().getString(R.string.bedroom), REQUEST_CODE_SELECT_BEDROOM_TYPE);
			} else {
				String[] valueList = getResources().getStringArray(R.array.bedroomValue);
				String[] keyList = getResources().getStringArray(R.array.bedroomKey);
				this.goToDoublePickerActivity(keyList, keyList, valueList, valueList, getResources().getString(R.string.bedroom), REQUEST_CODE_SELECT_BEDROOM_TYPE);
			}
		} else {
			String[] valueList = getResources().getStringArray(R.array.bedroomWithStudioValues);
			String[] keyList = getResources().getStringArray(R.array.bedroomWithStudioKeys);
			this.goToDoublePickerActivity(keyList, keyList, valueList, valueList, getResources().getString(R.string.bedroom), REQUEST_CODE_SELECT_BEDROOM_TYPE);
		}
	}

	/**
	 * Non-commercial searches reuse the land size arrays here, but the result is stored as the
	 * built size range, not the land size range.
	 */
	public void selectSizeRange(View view) {

		if(this.showCommercial){
			String[] valueList = getResources().getStringArray(R.array.commercialSizeValue);
			String[] keyList = getResources().getStringArray(R.array.commercialSqlMSizeKey);
			this.goToDoublePickerActivity(keyList, keyList, valueList, valueList, getResources().getString(R.string.size), REQUEST_CODE_SELECT_SIZE_RANGE);	
		}else{
			String[] valueList = getResources().getStringArray(R.array.landSizeValue);
			String[] keyList = getResources().getStringArray(R.array.landSizeKey);
			this.goToDoublePickerActivity(keyList, keyList, valueList, valueList, getResources().getString(R.string.size), REQUEST_CODE_SELECT_SIZE_RANGE);
		}
	}

	/**
	 * Shares its arrays with the non-commercial size picker but has its own request code, so its
	 * result goes to the land size fields; the row is shown only when every selected subtype is
	 * landed.
	 */
	public void selectLandSizeRange(View view) {
		String[] keyList = getResources().getStringArray(R.array.landSizeKey);
		String[] valueList = getResources().getStringArray(R.array.landSizeValue);
		this.goToDoublePickerActivity(keyList, keyList, valueList, valueList, "Land Size", REQUEST_CODE_SELECT_LAND_SIZE);
	}

	/**
	 * Commercial always gets tenureListing2. Otherwise a subtype set that is wholly landed, wholly
	 * condo or wholly private residential (ids 5, 6, 7, 8, 10) gets the condo-and-landed list, and
	 * any mix with other ids falls back to tenureListing2.
	 */
	public void selectTenure(View view) {

		String[] tenureValueList = null;
		if (this.showCommercial) {
			tenureValueList = getResources().getStringArray(R.array.tenureListing2Value);
			this.goToSinglePickerActivity(getResources().getStringArray(R.array.tenureListing2Key), tenureValueList, getResources().getString(R.string.tenure), REQUEST_CODE_SELECT_TENURE);
		} else if (this.onlyLandePropertyTypes() || this.onlyCondoPropertyTypes()) {
			tenureValueList = getResources().getStringArray(R.array.tenureListingForCondoAndLandedValue);
			this.goToSinglePickerActivity(getResources().getStringArray(R.array.tenureListingForCondoAndLandedKey), tenureValueList, getResources().getString(R.string.tenure),
					REQUEST_CODE_SELECT_TENURE);
		} else if (this.onlypPrivatePropertyTypes()) {
			tenureValueList = getResources().getStringArray(R.array.tenureListingForCondoAndLandedValue);
			this.goToSinglePickerActivity(getResources().getStringArray(R.array.tenureListingForCondoAndLandedKey), tenureValueList, getResources().getString(R.string.tenure),
					REQUEST_CODE_SELECT_TENURE);
		} else {
			tenureValueList = getResources().getStringArray(R.array.tenureListing2Value);
			this.goToSinglePickerActivity(getResources().getStringArray(R.array.tenureListing2Key), tenureValueList, getResources().getString(R.string.tenure), REQUEST_CODE_SELECT_TENURE);
		}

	}

	/**
	 * Row tap handler: it flips the checkbox itself because setChecked does not run the box's
	 * OnClickListener, so the filter and listing groups are also written here. Each listing
	 * checkbox rewrites wanted listing groups, so the last one changed decides between "srxstp"
	 * and "srxstp,tableLP".
	 */
	public void selectV360(View view) {
		Boolean currentCheckState = chkV360.isChecked();
		chkV360.setChecked(!currentCheckState);
		hPO.vt360Filter = chkV360.isChecked() ? "true" : "false";
		if (chkV360.isChecked()) {
			hPO.setWantedListingGroups("srxstp");
		} else {
			hPO.setWantedListingGroups("srxstp,tableLP");
		}
	}

	/**
	 * Same toggle pattern as selectV360, writing pcFilter instead of vt360Filter.
	 */
	public void selectClassified(View view) {

		Boolean currentCheckState = chkClassified.isChecked();
		chkClassified.setChecked(!currentCheckState);
		hPO.pcFilter = chkClassified.isChecked() ? "true" : "false";
		if (chkClassified.isChecked()) {
			hPO.setWantedListingGroups("srxstp");
		} else {
			hPO.setWantedListingGroups("srxstp,tableLP");
		}
	}

	/**
	 * Row tap handler for the owner filter. Checking it sets poster type "owner", limits groups to
	 * "tableLP", unchecks classified and V360 and rewrites pcFilter to "false"; unchecking
	 * restores both groups and clears the poster type.
	 */
	public void selectListingByOwner(View view) {
		Boolean currentCheckState = chkListingsByOwner.isChecked();
		chkListingsByOwner.setChecked(!currentCheckState);
		if (chkListingsByOwner.isChecked()) {
			hPO.posterType = "owner";
			hPO.setWantedListingGroups("tableLP");
			 chkClassified.setChecked(false);
			 chkV360.setChecked(false);
			 hPO.pcFilter = chkClassified.isChecked() ? "true" : "false";
		} else {
			hPO.posterType = "";
			hPO.setWantedListingGroups("srxstp,tableLP");
		}
	}

	public void selectXListingOnly(View view) {
	}

	/**
	 * The picked key is written to hPO.isTenanted; the row is only visible while sale is selected,
	 * and switching to rent clears that field.
	 */
	public void selectTenancyStatus(View view) {
		String[] tenancyValueList = getResources().getStringArray(R.array.tenancy_Value);
		this.goToSinglePickerActivity(getResources().getStringArray(R.array.tenancy_key), tenancyValueList, getResources().getString(R.string.tenancy), REQUEST_CODE_SELECT_TENANTED);

	}

	/**
	 * First wheel lists ethnic keys and values, second lists citizenship; isMeasurement is sent as
	 * false. The result is stored as buyer_race and buyer_citizenship, and prepareToSearch clears
	 * both for rent searches.
	 */
	public void selectHDBBuyerEligibility(View view) {

		 String[] valueList1 = getResources().getStringArray(R.array.ethnickey);
		 String[] valueList2 = getResources().getStringArray(R.array.ethnic);
		 String[] valueList3 = getResources().getStringArray(R.array.citizenshipKeys);
		 String[] valueList4 = getResources().getStringArray(R.array.citizenship);
		this.goToDoublePicker2Activity(valueList1,valueList3,valueList2,valueList4,"HDB Buyer Eligibility ",REQUEST_CODE_HDB_ELIGIBILITY, false);
	}

	public void selectFurnishing(View view) {
		String[] furnished_Value = getResources().getStringArray(R.array.furnished_Value);
		this.goToSinglePickerActivity(getResources().getStringArray(R.array.furnished_key), furnished_Value, getResources().getString(R.string.furnished),
				REQUEST_CODE_SELECT_FURNISHED);

	}

	public void selectFloorLocation(View view) {

		String[] floorLocationValue = getResources().getStringArray(R.array.floorLocation_Value);
		this.goToSinglePickerActivity(getResources().getStringArray(R.array.floorLocation_key), floorLocationValue, getResources().getString(R.string.floorLocation),
				REQUEST_CODE_SELECT_FLOOR_LOCATION);

	}

	/**
	 * Built-year choices, "Any" followed by each year from 1960 to the current year; filled by
	 * createBuiltYearArraysList during setViews, so selectBuiltYear needs setViews to have run.
	 */
	private ArrayList<String> builtYearFrom;

	/**
	 * Years serve as both keys and values, so the result keys are plain year strings or "Any",
	 * which onActivityResult turns into an empty bound.
	 */
	public void selectBuiltYear(View view) {

		String builtYearRange[] = new String[builtYearFrom.size()];

		builtYearRange = builtYearFrom.toArray(builtYearRange);

		this.goToDoublePickerActivity(builtYearRange, builtYearRange, builtYearRange, builtYearRange, getResources().getString(R.string.built_year), REQUEST_CODE_SELECT_BUILD_YEAR);

	}

	public void selectCondition(View view) {

		String[] conditionValue = getResources().getStringArray(R.array.commercial_only_condition_value);
		this.goToSinglePickerActivity(getResources().getStringArray(R.array.commercial_only_condition_key), conditionValue, getResources().getString(R.string.furnished),
				REQUEST_CODE_SELECT_CONDITION);

	}

	/**
	 * Min and max age keys come back as key1 and key2 and are stored as project age in years;
	 * searchIt clears them if a built year bound is also set.
	 */
	public void selectAgeRange(View view) {
		String[] propertyAgeValue = getResources().getStringArray(R.array.propertyAgeValue);
		String[] propertyAgeKey = getResources().getStringArray(R.array.propertyAgeKey);
		this.goToDoublePickerActivity(propertyAgeKey, propertyAgeKey, propertyAgeValue, propertyAgeValue, getResources().getString(R.string.srxCirclesPostEditListing_age),
				REQUEST_CODE_SELECT_AGE_RANGE);
	}

	/**
	 * Sends the current subtype ids and chosen models; the picked key is appended to hPO.models in
	 * onActivityResult rather than replacing it.
	 */
	public void goToModelType(View view) {
		Intent intent = new Intent(this, ModelActivity.class);
		intent.putExtra("cdResearchSubTypes", hPO.getCdResearchSubTypes());
		intent.putExtra("selected", hPO.models);
		startActivityForResult(intent, REQUEST_CODE_SELECT_MODEL);
	}

	/**
	 * showHDB is true only when every selected id is in hdbPropertyTypeArray. For example {"13"}
	 * gives true and {"13","6"} gives false; an empty selection skips the check and leaves it
	 * false. Every entry must parse as an integer.
	 */
	public void selectLocation(View view) {
		Intent intent = new Intent(this, SelectLocationActivity.class);
		boolean showHDB = false;
		if (selectedPropertyTypeList.length != 0) {
			List<Integer> selectedListPropertyList = new ArrayList<Integer>();
			for (int i = 0; i < selectedPropertyTypeList.length; i++) {
				selectedListPropertyList.add(Integer.parseInt(selectedPropertyTypeList[i]));
			}
			for(int i=0;i<selectedListPropertyList.size();i++ ){
				Log.d("SELECTED", ""+ selectedListPropertyList.get(i));
			}
			// This uses hdbPropertyTypeList (13 and 132 to 139), not the hdbPropertyList used by
			// onlyHDBPropertyTypes (16, 17, 1 to 4, 18, 19).
			if(hdbPropertyTypeList.containsAll(selectedListPropertyList)){
				showHDB=true;
			}else{
				showHDB=false;
			}
			
		}
		intent.putExtra("searchCriteriaPO", hPO);
		intent.putExtra("showHDB", showHDB);
		startActivityForResult(intent, REQUEST_CODE_SELECT_LOCATION);
	}

	/**
	 * Opens the single picker with parallel key and value arrays and no preselection; the picker
	 * is expected to return the chosen pair as the "key" and "value" extras that onActivityResult
	 * reads.
	 */
	private void goToSinglePickerActivity(String[] keyList, String[] valueList, String title, int selectionCode) {
		Intent intent = new Intent(this, SinglePickerActivity.class);
		intent.putExtra("pickerKey", keyList);
		intent.putExtra("pickerValue", valueList);
		intent.putExtra("title", title);
		intent.putExtra("selectedKey", "");
		this.startActivityForResult(intent, selectionCode);
	}
	//For Lease Term
	private void goToSinglePickerActivity2(String[] keyList, String[] valueList, String title, int selectionCode,int selectedKey) {
		// Same as goToSinglePickerActivity except that the preselected key is sent as its decimal
		// string, for example 11 becomes "11".
		Intent intent = new Intent(this, SinglePickerActivity.class);
		intent.putExtra("pickerKey", keyList);
		intent.putExtra("pickerValue", valueList);
		intent.putExtra("selectedKey", ""+selectedKey);
		intent.putExtra("title", title);
		this.startActivityForResult(intent, selectionCode);
	}

	/**
	 * The two wheels get their own key and value arrays; results come back as key1, key2, value1
	 * and value2, with wheel one taken as the lower bound wherever onActivityResult stores a
	 * range.
	 */
	private void goToDoublePickerActivity(String[] key1List, String[] key2List, String[] value1List, String[] value2List, String title, int selectionCode) {
		Intent intent = new Intent(this, DoublePickerActivity.class);
		intent.putExtra("picker1Key", key1List);
		intent.putExtra("picker2Key", key2List);
		intent.putExtra("picker1Value", value1List);
		intent.putExtra("picker2Value", value2List);
		intent.putExtra("title", title);
		this.startActivityForResult(intent, selectionCode);
	}
	
	/**
	 * Identical to goToDoublePickerActivity plus the isMeasurement flag, which is the only way the
	 * two differ in what they send.
	 */
	private void goToDoublePicker2Activity(String[] key1List, String[] key2List, String[] value1List, String[] value2List, String title, int selectionCode,boolean isMeasurement) {
		Intent intent = new Intent(this, DoublePickerActivity.class);
		intent.putExtra("picker1Key", key1List);
		intent.putExtra("picker2Key", key2List);
		intent.putExtra("picker1Value", value1List);
		intent.putExtra("picker2Value", value2List);
		intent.putExtra("title", title);
		intent.putExtra("isMeasurement", isMeasurement);
		this.startActivityForResult(intent, selectionCode);
	}

	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	private TitleBar2 titleBar2;
	final private List<AddressResultPo> searchResult = new ArrayList<AddressResultPo>();
	private String selectedlandMarkOption;

	/**
	 * Runs before the view setup relies on hPO and the mode flags. Later steps call equals on the
	 * landmark option and on hPO.getIsSale(), so the intent is expected to carry both a
	 * SearchCriteria object and, in most modes, a landMarkSearchOpt value.
	 */
	@Override
	void getParametersFromIntent() {
		showCommercial = getIntent().getExtras().getBoolean("showCommercial", false);
		searchText = getIntent().getExtras().getString("keywordText");

		// Replaces the empty criteria created at field initialisation with the caller's copy, so
		// previously chosen filters carry into this screen.
		hPO = (HomeSearchCriteriaPO) getIntent().getSerializableExtra("SearchCriteria");
		FSBO_Only = getIntent().getExtras().getBoolean("FSBO_Only", false);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("landMarkSearchOpt"))
				selectedlandMarkOption = getIntent().getStringExtra("landMarkSearchOpt");
		}

		// FSBO searches start from every residential and commercial subtype id.
		if (FSBO_Only) {
			hPO.setCdResearchSubTypes("6,7,5,8,10,16,17,1,2,3,4,18,19,11,12,13,14,15,20");
		}
		
		// Runs after the FSBO seeding, so a DISTRICTS or HDB landmark empties the subtypes even in
		// FSBO mode; searchIt and the property type result later refill them according to the
		// landmark.
		if(!StringUtil.isNullOrEmpty(selectedlandMarkOption) && selectedlandMarkOption.equals("DISTRICTS")){
			hPO.setCdResearchSubTypes("");
		}else if(!StringUtil.isNullOrEmpty(selectedlandMarkOption) && selectedlandMarkOption.equals("HDB")){
			hPO.setCdResearchSubTypes("");
		}
	}

	@Override
	int getRootLayout() {
		return R.layout.advanced_search_layout;
	}

	/**
	 * Order matters here: views are looked up before the code that touches them, the initial
	 * keyword is set before its watcher is attached so no suggestion request fires at start, and
	 * the sale radio listener is attached before the radios are adjusted from the incoming
	 * criteria.
	 */
	@Override
	void setViews() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		textViewPropertyType = (TextView) findViewById(R.id.textview_property_type);
		textViewDistanceType = (TextView) findViewById(R.id.textview_distance_type);
		textViewConstructed = (TextView) findViewById(R.id.textview_constructed);
		textViewTypeOfArea = (TextView) findViewById(R.id.textview_type_of_area);
		textViewAskingPrice = (TextView) findViewById(R.id.textview_asking_price);
		textViewPSF = (TextView) findViewById(R.id.textview_psf_range);
		textViewRentalType = (TextView) findViewById(R.id.textview_rental_type);
		textViewLeaseTerm = (TextView) findViewById(R.id.textview_lease_term);
		textViewBedrooms = (TextView) findViewById(R.id.textview_bedroom_type);
		textViewSize = (TextView) findViewById(R.id.textview_size_range);
		textViewLandSize = (TextView) findViewById(R.id.textview_land_size_range);
		sizeOrBuildSize =  (TextView) findViewById(R.id.sizeOrBuildSize);

		textViewTenure = (TextView) findViewById(R.id.textview_tenure1);
		textViewAge = (TextView) findViewById(R.id.textview_age_range);
		textViewActiveSince = (TextView) findViewById(R.id.textview_active_since);
		rentalTypeLayout = (LinearLayout) findViewById(R.id.linearlayout_rental_type);
		leaseTermLayout = (LinearLayout) findViewById(R.id.linearlayout_lease_term);
		furnisheLayout = (LinearLayout) findViewById(R.id.furnishedLayout);
		conditionLayout = (LinearLayout) findViewById(R.id.conditionLayout);
		landSizeLayout = (LinearLayout) findViewById(R.id.land_size_layout);
		roomRentalTypeLayout = (LinearLayout) findViewById(R.id.linearlayout_roomRental_type);
		modelLayout = (LinearLayout) findViewById(R.id.modelLayout);
		hdbBuyerEligibility = (LinearLayout) findViewById(R.id.hdbBuyerEligibilityLayout);
		reset = (Button) findViewById(R.id.button_reset_search_criteria);
		search = (Button) findViewById(R.id.button_advanced_search);
		textViewKeyword = (AutoCompleteTextView) findViewById(R.id.textview_advanced_search_keyword);

		// textViewDistanceType was looked up above, so the distance label can already be filled
		// from the incoming radius.
		this.textViewKeyword.setText(searchText);
		this.validateListingSearch();
		
		distanceLayout  = (LinearLayout) findViewById(R.id.distance_LinearLayout);
		textViewLocationTitle  = (TextView) findViewById(R.id.textView_LocationTitle);
		layoutTenure = (LinearLayout) findViewById(R.id.tenureLayout);
		layoutBlockNo = (LinearLayout) findViewById(R.id.hdbBlockLayout);
		editTextMinBlock = (EditText) findViewById(R.id.editTextMinBlock);
		editTextMaxBlock = (EditText) findViewById(R.id.editTextMaxBlock);

		chkV360 = (CheckBox) findViewById(R.id.checkBoxV360);
		chkClassified = (CheckBox) findViewById(R.id.checkBoxClassified);
		chkListingsByOwner = (CheckBox) findViewById(R.id.checkBoxListingsByOwner);
		chkXListingOnly = (CheckBox) findViewById(R.id.checkBoxXListingOnly);

		textViewFloorLocation = (TextView) findViewById(R.id.textview_floorLocation);
		textViewFurnished = (TextView) findViewById(R.id.textview_furnishing);
		textViewTenancyStatus = (TextView) findViewById(R.id.textview_tenancy_status);

		textViewBuildYear = (TextView) findViewById(R.id.textview_builtYear);
		textViewCondition = (TextView) findViewById(R.id.textview_condition);
		textViewRoomRentalType = (TextView) findViewById(R.id.textview_room_rental_type);

		textViewModel = (TextView) findViewById(R.id.textView_model);
		textViewBuyerEgilibility = (TextView) findViewById(R.id.textview_hdbBuyerEligibility);
		viewGroupTenureStatusLayout = (ViewGroup) findViewById(R.id.tenancyStatusLayout);
		viewGroupFloorLocationLayout = (ViewGroup) findViewById(R.id.floorLocationLayout);
		v360Layout = (ViewGroup) findViewById(R.id.v360Layout);
		classifiedLayout = (ViewGroup) findViewById(R.id.classifiedLayout);
		xListingLayout = (ViewGroup) findViewById(R.id.xListingLayout);
		viewGroupListingByOwner = (ViewGroup) findViewById(R.id.listingByOwnerLayout);
		
		// Built before any row tap so selectBuiltYear always finds a list.
		this.createBuiltYearArraysList();

		// A checkbox's OnClickListener runs after the box has toggled, so isChecked already gives
		// the new state; this listener writes the V360 filter and, like the other listing boxes,
		// overwrites wanted listing groups.
		chkV360.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hPO.vt360Filter = chkV360.isChecked() ? "true" : "false";
				if (chkV360.isChecked()) {
					hPO.setWantedListingGroups("srxstp");
				} else {
					hPO.setWantedListingGroups("srxstp,tableLP");
				}
			}
		});

		chkClassified.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hPO.pcFilter = chkClassified.isChecked() ? "true" : "false";
				if (chkClassified.isChecked()) {
					hPO.setWantedListingGroups("srxstp");
				} else {
					hPO.setWantedListingGroups("srxstp,tableLP");
				}
			}
		});

		// Checking the owner box unchecks and disables the other three listing boxes and rewrites
		// their three filters to "false", so owner listings cannot be combined with them;
		// unchecking re-enables them but leaves them unchecked.
		chkListingsByOwner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chkListingsByOwner.isChecked()) {
					hPO.posterType = "owner";
					hPO.setWantedListingGroups("tableLP");
					 chkClassified.setChecked(false);
					 chkV360.setChecked(false);
					 chkXListingOnly.setChecked(false);
					 hPO.pcFilter = chkClassified.isChecked() ? "true" : "false";
					 hPO.vt360Filter = chkV360.isChecked() ? "true" : "false";
					 hPO.spvFilter = chkXListingOnly.isChecked() ? "true" : "false";
					 
					 chkClassified.setEnabled(false);
					 chkV360.setEnabled(false);
					 chkXListingOnly.setEnabled(false);
					 
					 
				} else {
					hPO.posterType = "";
					hPO.setWantedListingGroups("srxstp,tableLP");
					chkClassified.setEnabled(true);
					 chkV360.setEnabled(true);
					 chkXListingOnly.setEnabled(true);
				}
			}
		});

		chkXListingOnly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hPO.spvFilter = chkXListingOnly.isChecked() ? "true" : "false";
				if (chkXListingOnly.isChecked()) {
					hPO.setWantedListingGroups("srxstp");
				} else {
					hPO.setWantedListingGroups("srxstp,tableLP");
				}
			}
		});

		// The block fields write their raw text into minBlk and maxBlk after every edit, including
		// "" when cleared; prepareToSearch copies one bound into the other when only one is
		// filled.
		editTextMinBlock.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				hPO.minBlk = s.toString();
			}
		});

		editTextMaxBlock.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}

			@Override
			public void afterTextChanged(Editable s) {
				hPO.maxBlk = s.toString();
			}
		});

		// FSBO mode takes precedence over commercial mode, so an FSBO commercial search keeps the
		// furnishing and condition rows hidden and skips the commercial-only changes below.
		if (FSBO_Only) {
			conditionLayout.setVisibility(View.GONE);
			viewGroupFloorLocationLayout.setVisibility(View.GONE);
			viewGroupTenureStatusLayout.setVisibility(View.GONE);
			furnisheLayout.setVisibility(View.GONE);
			v360Layout.setVisibility(View.GONE);
			classifiedLayout.setVisibility(View.GONE);
			xListingLayout.setVisibility(View.GONE);
			viewGroupListingByOwner.setVisibility(View.GONE);
		} else if (showCommercial) {
			// These three layouts are looked up only in commercial mode, so ageLayout,
			// bedRoomsLayout and completionLayout stay null in the other modes.
			ageLayout = (LinearLayout) findViewById(R.id.ageLayout);
			bedRoomsLayout = (LinearLayout) findViewById(R.id.bedRoomLayout);
			completionLayout = (LinearLayout) findViewById(R.id.completionLayout);
			ageLayout.setVisibility(View.GONE);
			bedRoomsLayout.setVisibility(View.GONE);
			completionLayout.setVisibility(View.GONE);
			layoutBlockNo.setVisibility(View.GONE);
			layoutBlockNo.setEnabled(false);
			furnisheLayout.setVisibility(View.GONE);
			conditionLayout.setVisibility(View.VISIBLE);
			viewGroupListingByOwner.setVisibility(View.VISIBLE);
		} else {
			furnisheLayout.setVisibility(View.VISIBLE);
			conditionLayout.setVisibility(View.GONE);
			viewGroupListingByOwner.setVisibility(View.VISIBLE);
		}

		// Any of the five named landmark options hides the free keyword box and its title;
		// DISTRICTS and HDB also hide the distance row.
		if (selectedlandMarkOption != null && !selectedlandMarkOption.isEmpty()) {

			if (selectedlandMarkOption.equals("HDB") || selectedlandMarkOption.equals("DISTRICTS") || selectedlandMarkOption.equals("MRT") || selectedlandMarkOption.equals("SCHOOL")
					|| selectedlandMarkOption.equals("LIFESTYLE")) {
				textViewKeyword.setVisibility(View.GONE);
				textViewLocationTitle.setVisibility(View.GONE);
			}
			if (selectedlandMarkOption.equals("DISTRICTS") || selectedlandMarkOption.equals("HDB")) {
				distanceLayout.setVisibility(View.GONE);	
			}

		}
		// The block row starts visible only for an HDB landmark outside commercial mode; a later
		// property type result shows it again whenever any HDB id is chosen.
		if ("HDB".equalsIgnoreCase(selectedlandMarkOption) && !showCommercial) {
			layoutBlockNo.setVisibility(View.VISIBLE);
			layoutBlockNo.setEnabled(true);
		} else {
			layoutBlockNo.setVisibility(View.GONE);
			layoutBlockNo.setEnabled(false);
		}

		rbSale = (RadioButton) findViewById(R.id.rbSale);
		// Any change of the sale radio clears sale price, rent price, PSF and room rental on hPO
		// and resets their labels, since the ranges for sale and rent come from different arrays.
		// Sale shows buyer eligibility and tenancy rows; rent shows the rental type row and clears
		// isTenanted.
		rbSale.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hPO.setMaxSalePrice("");
				hPO.setMinSalePrice("");
				hPO.setMaxRentPrice("");
				hPO.setMinRentPrice("");
				hPO.setMaxPSF("");
				hPO.setMinPSF("");
				hPO.setIsRoomRental("");
				textViewAskingPrice.setText("Any");
				textViewPSF.setText("Any");
				textViewRentalType.setText("Any");
	
				if (isChecked) {
					hPO.setIsSale("true");
					rentalTypeLayout.setVisibility(View.GONE);
					leaseTermLayout.setVisibility(View.GONE);
					hdbBuyerEligibility.setVisibility(View.VISIBLE);
					viewGroupTenureStatusLayout.setVisibility(View.VISIBLE);
				} else {
					hPO.setIsSale("false");
					hPO.isTenanted ="";
					rentalTypeLayout.setVisibility(View.VISIBLE);
					hdbBuyerEligibility.setVisibility(View.GONE);
					viewGroupTenureStatusLayout.setVisibility(View.GONE);
				}
			}
		});
		rbRent = (RadioButton) findViewById(R.id.rbRent);
		// The listener above is already attached, so when rbSale was checked the explicit uncheck
		// runs it with false, applying the rent layout and clearing the price, PSF and room rental
		// fields held in the incoming criteria.
		if (hPO.getIsSale().equals("false")) {
			rbRent.setChecked(true);
			rbSale.setChecked(false);
		}
		reset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetSearchCriteria();
			}
		});

		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				prepareToSearch();
			}
		});

		// Starts with an empty adapter; SearchTextWatcher replaces it with a grouped
		// AutoCompleteAdapter once suggestions arrive.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, new String[] {});
		textViewKeyword.setAdapter(adapter);

		SearchTextWatcher searchTextWatcher = new SearchTextWatcher();
		this.textViewKeyword.addTextChangedListener(searchTextWatcher);

		OnItemClickListener searchTextOnItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UIUtil.removeKeyboard(AdvancedSearchActivity.this, textViewKeyword);

				// Header rows are plain type strings, so the instanceof test yields null for them
				// and the tap is ignored.
				AddressResultPo picked = parent.getItemAtPosition(position) instanceof AddressResultPo ? (AddressResultPo) parent.getItemAtPosition(position) : null;
				if (picked != null) {
					// The tapped row is read from the adapter, whose filter may have narrowed and
					// regrouped the rows; header rows are type names and are skipped.
					String type = picked.type;
					// setText runs SearchTextWatcher, so the search text on hPO becomes the
					// trimmed display text in every branch below, and a new suggestion request
					// fires when it has three or more characters.
					textViewKeyword.setText(picked.displayText);
					// set the radius to 0
					if ("CONDO".equalsIgnoreCase(type) || "COMMERCIAL".equalsIgnoreCase(type) || "LANDED".equalsIgnoreCase(type)) {
						hPO.setRadiusInKm("0");
						validateListingSearch();
						hPO.setSearchText(textViewKeyword.getText().toString());
					} else if ("HDB_ESTATE".equalsIgnoreCase(type)) {
						String HDBtownId = picked.id;
						hPO.setSelectedHdbTownIds(HDBtownId);
						hPO.setRadiusInKm("2");
					} else if ("DISTRICT".equalsIgnoreCase(type)) {
						String districtId = picked.id;
						hPO.setSelectedDistrictIds(districtId);
						hPO.setRadiusInKm("2");
					} else {
						hPO.setRadiusInKm("2");
						hPO.setSearchText(textViewKeyword.getText().toString());
					}
				}
			}

		};

		this.textViewKeyword.setOnItemClickListener(searchTextOnItemClickListener);

		titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
		titlebar2.setTitle("Advanced Search");
		titlebar2.setActionText(this.getResources().getString(R.string.search));
		titlebar2.setActionHandler(new OnClickListener() {

			@Override
			public void onClick(View v) {
				prepareToSearch();
			}
		});
		titlebar2.setBackHandler(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				onBackPressed();
			}
		});

		// division related
		toggleDivision = (ToggleButton) findViewById(R.id.toggleButtonDivision);
		viewGroupDivision = (ViewGroup) findViewById(R.id.layout_division);
		// A fixed set of application package names never shows the division toggle; for other
		// packages it shows only when a stored circle id exists.
		String appPackageName = getApplicationContext().getPackageName();
		if (appPackageName.equals("sg.eldaza.mobile.hsr.activity")
				|| appPackageName.equalsIgnoreCase("sg.eldaza.mobile.propnex.activity")
				|| appPackageName.equalsIgnoreCase("sg.eldaza.mobile.dwg.activity")
				|| appPackageName.equalsIgnoreCase("sg.eldaza.mobile.orangetee.activity")
				|| appPackageName.equalsIgnoreCase("sg.eldaza.mobile.gps.activity")
				||appPackageName.equalsIgnoreCase("sg.eldaza.mobile.era.activity")) {
			viewGroupDivision.setVisibility(View.GONE);
		} else {
			String selfCircleId = UserDao.getAlsCircleId(AdvancedSearchActivity.this);
			if (StringUtil.isNullOrEmpty(selfCircleId)) {
				// not ALS User, hide the toggle button
				viewGroupDivision.setVisibility(View.GONE);
			} else {
				// ALS User, show the toggle button
				viewGroupDivision.setVisibility(View.VISIBLE);
			}

			// Checking the toggle reads the circle id again at tap time and puts it in
			// marketingCircleId; unchecking sets it to "".
			toggleDivision.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (toggleDivision.isChecked()) {
						String selfCircleId = UserDao.getAlsCircleId(AdvancedSearchActivity.this);
						hPO.marketingCircleId = selfCircleId;
					} else {
						hPO.marketingCircleId = "";
					}
				}
			});
		}
		// Commercial searches label the rental row "Sublet", others "Rental Type", matching the
		// different arrays selectRentalType offers.
		if (showCommercial) {
			((TextView) findViewById(R.id.textViewRentalOrSublet)).setText("Sublet");
		} else {
			((TextView) findViewById(R.id.textViewRentalOrSublet)).setText("Rental Type");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Shows the distance label that matches the radius of the current search criteria.
	 */
	private void validateListingSearch() {
		// Scans the parallel distance key and value arrays for the current radius. Key "2" is
		// shown as "Any" instead of its value; a radius not among the keys, or an empty radius,
		// leaves the label unchanged.
		String[] distanceTypeValue = getResources().getStringArray(R.array.distanceValue);
		String[] distanceTypeKey = getResources().getStringArray(R.array.distanceKey);
		if(!StringUtil.isNullOrEmpty(hPO.getRadiusInKm())){
			for (int i = 0; i < distanceTypeKey.length; i++) {
				String key = distanceTypeKey[i];
				if(key.equalsIgnoreCase(hPO.getRadiusInKm())){
					String value = distanceTypeValue[i];
					if(key.equalsIgnoreCase("2")){
						this.textViewDistanceType.setText("Any");
					}else{
						this.textViewDistanceType.setText(value);
					}
				}
			}
		}
	}

	/**
	 * Completes derived criteria and hands off to searchIt. The search text comes from hPO, which
	 * the keyword watcher and suggestion picks keep current, not from the text box.
	 */
	protected void prepareToSearch() {
		String searchText = hPO.getSearchText();
		// Copies a single block bound into the other: minBlk "" with maxBlk "120" becomes "120" to
		// "120"; if both are empty both stay empty.
		if(StringUtil.isNullOrEmpty(hPO.minBlk)){
			hPO.minBlk =hPO.maxBlk;
		}
	     if(StringUtil.isNullOrEmpty(hPO.maxBlk)){
	    	hPO.maxBlk = hPO.minBlk;
		 }
		// Buyer eligibility applies only to sale, so a rent search sends empty race and
		// citizenship even if they were picked earlier.
		if (hPO.getIsSale().equals("false")) {
			hPO.buyer_race="";
			hPO.buyer_citizenship ="";
		}
		
		// A non-empty search text makes this a "keyword" search; otherwise it is a "feature"
		// search driven only by the filters.
		if (searchText != null && !searchText.isEmpty()) {
			hPO.setSearchType("keyword");
			hPO.setSearchText(searchText);
			this.searchIt();
		} else {
			hPO.setSearchType("feature");
			this.searchIt();
		}
	}

	/**
	 * hPO is replaced first, so the widget changes below that fire listeners or watchers write
	 * into the new object.
	 */
	protected void resetSearchCriteria() {
		hPO = new HomeSearchCriteriaPO();
		
		selectedPropertyTypeList = new String[] {};
		textViewPropertyType.setText("Any");
		textViewDistanceType.setText("Any");
		textViewConstructed.setText("Any");
		textViewTypeOfArea.setText("Any");
		textViewAskingPrice.setText("Any");
		textViewPSF.setText("Any");
		textViewRentalType.setText("Any");
		textViewBedrooms.setText("Any");
		textViewSize.setText("Any");
		textViewLandSize.setText("Any");
		landSizeLayout.setVisibility(View.GONE);
		sizeOrBuildSize.setText("Size");
		textViewTenure.setText("Any");
		textViewAge.setText("Any");
		textViewActiveSince.setText("Any");
		// If rent was selected, this fires the sale radio listener, which sets isSale "true" on
		// the new criteria and restores the sale layout; if sale was already checked, no listener
		// runs.
		rbSale.setChecked(true);
		
		// Clearing the keyword box runs SearchTextWatcher, setting the new criteria's search text
		// to "".
		textViewKeyword.setText("");
		layoutTenure.setVisibility(View.VISIBLE);
		// Clearing each block field runs its watcher, writing "" into maxBlk or minBlk of the new
		// criteria.
		if (editTextMaxBlock != null) {
			editTextMaxBlock.setText("");
		}
		editTextMaxBlock.clearFocus();
		if (editTextMinBlock != null) {
			editTextMinBlock.setText("");
			editTextMinBlock.clearFocus();
		}

		// setChecked does not run the checkbox OnClickListeners, so the new criteria keeps its own
		// filter defaults here and the other listing boxes keep their enabled state.
		chkV360.setChecked(false);
		chkListingsByOwner.setChecked(false);
		chkClassified.setChecked(false);

		textViewTenancyStatus.setText("Any");
		textViewFloorLocation.setText("Any");
		textViewFurnished.setText("Any");
		textViewBuildYear.setText("Any");
		textViewCondition.setText("Any");
		textViewRoomRentalType.setText("Any");
		textViewModel.setText("Any");
		textViewBuyerEgilibility.setText("Any");
		
		// Default subtype ids depend on the mode, and FSBO below replaces them with the full list.
		if (showCommercial) {
			// for commercial search
			hPO.setCdResearchSubTypes("14,20,11,12,15,13");
		} else {
			hPO.setCdResearchSubTypes("6,7,5,8,10,1,2,3,16,17,4,18,19");
		}
		if (FSBO_Only) {
			// for FSBO search
			hPO.posterType = "owner";
			hPO.setIsSale("");
			hPO.setWantedListingGroups("tableLP");
			hPO.setCdResearchSubTypes("6,7,5,8,10,16,17,1,2,3,4,18,19,11,12,13,14,15,20");
		}

		// Model choices belong to the discarded criteria, so the model row is hidden until a
		// property type result qualifies it again.
		modelLayout.setVisibility(View.GONE);
	}

	/**
	 * Final defaults are applied to hPO just before launch. Commercial searches whose subtypes are
	 * empty or still the residential default are rewritten; in non-commercial mode only DISTRICTS
	 * and HDB landmarks adjust them.
	 */
	protected void searchIt() {
		Intent intent = new Intent(this, SearchListingsResultProjectListingsActivity.class);
		//Condition to check if not Propertytypes are selected
		if (showCommercial && ( hPO.getCdResearchSubTypes().equals("6,7,5,8,10,1,2,3,16,17,4,18,19") || StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes()))) {
			// In FSBO commercial mode, a DISTRICTS landmark with empty subtypes gets condo, landed
			// and commercial ids, and an HDB landmark turns the residential default or an empty
			// list into the HDB-only ids. Any other landmark leaves the subtypes as they are.
			if(FSBO_Only){
				if(selectedlandMarkOption.equals("DISTRICTS")){
					if(hPO.getCdResearchSubTypes().isEmpty()){
						 hPO.setCdResearchSubTypes("6,7,5,8,10,11,12,13,14,15,20");	
					}
					}else if(selectedlandMarkOption.equals("HDB")){ 
						if(hPO.getCdResearchSubTypes().equals("6,7,5,8,10,1,2,3,16,17,4,18,19")){
							  hPO.setCdResearchSubTypes("16,17,1,2,3,4,18,19");	
						 }
						 if(hPO.getCdResearchSubTypes().isEmpty() || StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())){
							  hPO.setCdResearchSubTypes("16,17,1,2,3,4,18,19");	
						 }
					 }
			}else{
				// Non-FSBO commercial search with nothing chosen, or with the residential default,
				// searches all commercial ids instead.
				hPO.setCdResearchSubTypes("11,12,13,14,15,20");
			}
			
		}else if(!showCommercial){
			// A DISTRICTS landmark fills empty subtypes with the condo and landed ids; an HDB
			// landmark replaces the residential default or an empty list with the HDB ids
			// "16,17,1,2,3,4,18,19".
			if("DISTRICTS".equals(selectedlandMarkOption)){
				if(hPO.getCdResearchSubTypes().isEmpty()){
					hPO.setCdResearchSubTypes("6,10,7,5,8");	
				}
			}else if("HDB".equals(selectedlandMarkOption)){ 
				if(hPO.getCdResearchSubTypes().equals("6,7,5,8,10,1,2,3,16,17,4,18,19")){
					 hPO.setCdResearchSubTypes("16,17,1,2,3,4,18,19");	
				}
				if(hPO.getCdResearchSubTypes().isEmpty() || StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())){
					 hPO.setCdResearchSubTypes("16,17,1,2,3,4,18,19");	
				}
			}
		}

		// FSBO searches are forced to owner listings every time, whatever the listing checkboxes
		// were set to.
		if (FSBO_Only) {
			hPO.posterType = "owner";
			hPO.setWantedListingGroups("tableLP");
		}

		hPO.setOrderCriteria("default");
		
		// A built year bound overrides the age range, so both age fields are cleared when either
		// built year bound is set.
		if(!StringUtil.isNullOrEmpty(hPO.getBuiltYearMin()) || !StringUtil.isNullOrEmpty(hPO.getBuiltYearMax())){
			
		   hPO.setMaxProjectAge("");
		   hPO.setMinProjectAgeInYears("");
		}

		intent.putExtra("SearchCriteria", hPO);
		intent.putExtra("showCommercial", showCommercial);
		intent.putExtra("FSBO_Only", FSBO_Only);

		intent.putExtra("Show_Search", false);

		startActivity(intent);
	}

	/**
	 * Every branch requires RESULT_OK, so a cancelled picker leaves hPO and the labels untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ON ACTIVITY RESULT", "" + resultCode);
		// The property type result first stores the new subtype ids, then reconciles them with the
		// condo and landed model names, and finally updates the visibility of tenure, block, land
		// size and model rows.
		if (requestCode == REQUEST_CODE_SELECT_PROPERTY_TYPE && resultCode == RESULT_OK) {

			this.hPO.setCdResearchSubTypes(data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES));
			// The model filters are rebuilt from scratch on every property type result, so models
			// and modelsNotRequired are reset before the reconciliation below appends to them.
			String modelTypes = data.getStringExtra("selectedModelTypes");
			selectedModels = getModelsOfCondo(modelTypes);
			selectedLandedModels = getModelsOfLanded(modelTypes);
			hPO.models="";
			textViewModel.setText("Any");
			hPO.modelsNotRequired="";
			
			System.out.println("selected cdresearch subtypes "+hPO.getCdResearchSubTypes() +this.selectedlandMarkOption);
			
			// With no subtypes and no special models, defaults are chosen in this order: DISTRICTS
			// landmark, HDB landmark, FSBO, commercial, then the residential default. The first
			// two branches call equals on the landmark, so it must be set.
			if(hPO.getCdResearchSubTypes().length() == 0 && StringUtil.isNullOrEmpty(selectedModels) && StringUtil.isNullOrEmpty(selectedLandedModels)){
				if(selectedlandMarkOption.equals("DISTRICTS")){
					if(hPO.getCdResearchSubTypes().isEmpty()){
						hPO.setCdResearchSubTypes("6,7,5,8,10,11,12,13,14,15,20");	
					}
				}else if(selectedlandMarkOption.equals("HDB")){ 
					 if(hPO.getCdResearchSubTypes().equals("6,7,5,8,10,1,2,3,16,17,4,18,19")){
						  hPO.setCdResearchSubTypes("16,17,1,2,3,4,18,19");	
					 }
					 if(hPO.getCdResearchSubTypes().isEmpty() || StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())){
						  hPO.setCdResearchSubTypes("16,17,1,2,3,4,18,19");	
					 }
				 }else if(FSBO_Only){
					hPO.setCdResearchSubTypes("6,7,5,8,10,16,17,1,2,3,4,18,19,11,12,13,14,15,20"); 
				}else if(showCommercial){
					hPO.setCdResearchSubTypes("14,20,11,12,15,13");
				}else{
					hPO.setCdResearchSubTypes("6,7,5,8,10,1,2,3,16,17,4,18,19");
				}
				System.out.println("Advanced Search Activity : Nothing is selected Case"+hPO.getCdResearchSubTypes().toString());
			}else{
				
				// Condo models were picked. If both 6 and 7 are already chosen, the condo model
				// names are stripped from hPO.models and no exclusion is kept, since the whole
				// condo group is searched anyway.
				if(!StringUtil.isNullOrEmpty(selectedModels)){
					if(!hPO.getCdResearchSubTypes().isEmpty() && this.selectedAllCondos() ){
						removeStrangeModels();
						hPO.modelsNotRequired="";
					}else if(hPO.getCdResearchSubTypes().isEmpty()){
						// With no subtype ids, each condo model adds ids 6 and 7 and its own name.
						// For selectedModels "WALK-UP APT" the subtypes become "6,7" and models
						// becomes "WALK-UP APT".
						String[] models = selectedModels.split(",");
						for(int i =0; i<models.length;i++){
						String	model = models[i];
						  if(model.equalsIgnoreCase("EXECUTIVE CONDOMINIUM")){
							   if(StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())){
								   hPO.setCdResearchSubTypes("6,7");   
							   }else{
								   hPO.setCdResearchSubTypes(hPO.getCdResearchSubTypes()+",6,7");    
							   }
							   
							   if(StringUtil.isNullOrEmpty(hPO.models)){
									hPO.models = model;
								}else{
							      hPO.models=hPO.models + ","+ model;
								}
						   }
						  
						  else if(model.equalsIgnoreCase("WALK-UP APT")){
							
							   if(StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())){
									   hPO.setCdResearchSubTypes("6,7");   
								   }else{
									   hPO.setCdResearchSubTypes(hPO.getCdResearchSubTypes()+",6,7");    
								   }
							  
							   if(StringUtil.isNullOrEmpty(hPO.models)){
									hPO.models = "WALK-UP APT";
								}else{
									hPO.models=hPO.models + ",WALK-UP APT";
								    }  
						   }
						}
					}else{
						// Subtypes are set but not both condo ids. Two condo model names mean both
						// were picked: both names are added unless either is already present, and
						// 6 and 7 are appended when no condo id is set.
						String[] models =selectedModels.split(",");
						if(models.length ==2){
							if(!searchModelContains(hPO.models,"WALK-UP APT") && !searchModelContains(hPO.models, "EXECUTIVE CONDOMINIUM") ){
								   if(StringUtil.isNullOrEmpty(hPO.models)){
										hPO.models = "WALK-UP APT,EXECUTIVE CONDOMINIUM";
									}else{
								      hPO.models=hPO.models + ",WALK-UP APT,EXECUTIVE CONDOMINIUM";
									}
								
							}
							 
							   if(!containCondos()){
								   
								   if(StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())){
									   hPO.setCdResearchSubTypes("6,7");   
								   }else{
									   hPO.setCdResearchSubTypes(hPO.getCdResearchSubTypes()+",6,7");    
								   }
							   }
							
						}else{
							// One condo model picked. If the subtypes are exactly "7", the other
							// name goes into modelsNotRequired, so "EXECUTIVE CONDOMINIUM" gives
							// "WALK-UP APT"; otherwise the picked name is appended to models.
							String model = models[0];
							if(hPO.getCdResearchSubTypes().equals("7")){
								if(!model.equalsIgnoreCase("EXECUTIVE CONDOMINIUM")){
									hPO.modelsNotRequired=hPO.modelsNotRequired+"EXECUTIVE CONDOMINIUM,";
								}
								if(!model.equalsIgnoreCase("WALK-UP APT")){
									hPO.modelsNotRequired=hPO.modelsNotRequired+"WALK-UP APT";
								}
							}else{
								if(model.equalsIgnoreCase("EXECUTIVE CONDOMINIUM")){
									hPO.models=hPO.models+"EXECUTIVE CONDOMINIUM ,";
								}
								if(model.equalsIgnoreCase("WALK-UP APT")){
									hPO.models=hPO.models+"WALK-UP APT";
								}
							}

							// rebuild the subtypes so that both 6 and 7 are included
							String cdResearch[] =hPO.getCdResearchSubTypes().split(",");
						    // For subtypes "5,7" the loop keeps "5," and the appended "6,7" gives
						    // "5,6,7"; for "7" the result is "6,7".
						    String cdSubType ="";
						    for(int j =0;j<cdResearch.length;j++){
						    	if(!"6".equalsIgnoreCase(cdResearch[j]) && !"7".equalsIgnoreCase(cdResearch[j])){
						    		cdSubType=cdSubType+cdResearch[j]+",";   
						    	}
						    }
						    cdSubType=cdSubType+"6,7";
						    if(cdSubType.length()>0 && cdSubType.substring(cdSubType.length()-1, cdSubType.length()).equals(","))
						    {
						    	 hPO.setCdResearchSubTypes(cdSubType.substring(0, cdSubType.length()-1));
						    	 
						    }else{
						    	hPO.setCdResearchSubTypes(cdSubType);
						    }
						}
					}
				}else{
					
					// No condo models were picked. Exactly "7" is widened to "6,7" and, with
					// selectedModels empty, both names are excluded: modelsNotRequired becomes
					// "EXECUTIVE CONDOMINIUM,WALK-UP APT".
					String searchText=hPO.getCdResearchSubTypes().toString();
				    if(searchText.equals("7")){
				    	String cdResearch[] =hPO.getCdResearchSubTypes().split(",");
					    
					    String cdSubType ="";
					    for(int j =0;j<cdResearch.length;j++){
					    	if(!"6".equalsIgnoreCase(cdResearch[j]) && !"7".equalsIgnoreCase(cdResearch[j])){
					    		cdSubType=cdSubType+cdResearch[j]+",";   
					    	}
					    }
					    cdSubType=cdSubType+"6,7";
					    if(cdSubType.length()>0 && cdSubType.substring(cdSubType.length()-1, cdSubType.length()).equals(","))
					    {
					    	 hPO.setCdResearchSubTypes(cdSubType.substring(0, cdSubType.length()-1));
					    	 
					    }else{
					    	hPO.setCdResearchSubTypes(cdSubType);
					    }
						  
					    System.out.println("For no Models lists "+cdSubType);
						
						
						if(searchText.equals("7")){
							     if(!selectedModels.equals("EXECUTIVE CONDOMINIUM")){
									hPO.modelsNotRequired=hPO.modelsNotRequired+"EXECUTIVE CONDOMINIUM,";
								}
								if(!selectedModels.equals("WALK-UP APT")){
									hPO.modelsNotRequired=hPO.modelsNotRequired+"WALK-UP APT";
								}
							
							}
						else{
							if(!searchText.equals("7")){
								if(selectedModels.equals("EXECUTIVE CONDOMINIUM")){
									hPO.models=hPO.models+"EXECUTIVE CONDOMINIUM,";
								}
								if(selectedModels.equals("WALK-UP APT")){
									hPO.models=hPO.models+"WALK-UP APT";
								}
							}
						}	    	
				    }else{
				    	// Otherwise the same exclusion is appended only when 7 is present without
				    	// 6, for example "7,16"; the model-adding branch cannot match here because
				    	// selectedModels is empty.
				    	String cdResearch[] =hPO.getCdResearchSubTypes().split(",");
						   boolean contains6 =false;
						   boolean contains7 =false;
						   
						   for(int j =0;j<cdResearch.length;j++){
						    	if("6".equalsIgnoreCase(cdResearch[j]))
						    		contains6 =true;
						    	if("7".equalsIgnoreCase(cdResearch[j]))
						    		contains7=true;
						    }
						      if(contains7 && !contains6){
						    	 
								     if(!selectedModels.equals("EXECUTIVE CONDOMINIUM")){
										hPO.modelsNotRequired=hPO.modelsNotRequired+"EXECUTIVE CONDOMINIUM,";
									}
									if(!selectedModels.equals("WALK-UP APT")){
										hPO.modelsNotRequired=hPO.modelsNotRequired+"WALK-UP APT";
									}
						      }else{
									if(selectedModels.equals("EXECUTIVE CONDOMINIUM")){
										hPO.models=hPO.models+"EXECUTIVE CONDOMINIUM,";
									}
									if(selectedModels.equals("WALK-UP APT")){
										hPO.models=hPO.models+"WALK-UP APT";
										}		
							}
					
				    }
				}
				// A cluster house model with all three landed ids needs nothing more. With empty
				// subtypes it adds ids 5, 8 and 10 plus the name; otherwise the name is appended
				// once, and 5, 8 and 10 are appended when no landed id is set.
				if(!StringUtil.isNullOrEmpty(selectedLandedModels)){
					if(!hPO.getCdResearchSubTypes().isEmpty() && this.selectedAllLanded()){
					}else{
						 
						if(hPO.getCdResearchSubTypes().isEmpty()){
							
							String[] models =selectedLandedModels.split(",");
							for(int i=0; i<models.length; i++){
									String model =models[i];
									 if(model.equalsIgnoreCase("CLUSTER HOUSE")){
										   if(StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())){
											   hPO.setCdResearchSubTypes("5,8,10");   
										   }else{
											   hPO.setCdResearchSubTypes(hPO.getCdResearchSubTypes()+",5,8,10");    
										   }
										   
										   if(StringUtil.isNullOrEmpty(hPO.models)){
												hPO.models = model;
											}else{
										      hPO.models=hPO.models + ","+ model;
											}
									   }
							}
						}else{	
						  if(!searchModelContains(hPO.models, "CLUSTER HOUSE")){
							   if(StringUtil.isNullOrEmpty(hPO.models)){
									hPO.models=hPO.models + "CLUSTER HOUSE";
								}else{
							    hPO.models=hPO.models + ","+ "CLUSTER HOUSE";
								}  
							   
							   if(!containLanded()){
								   if(StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())){
									   hPO.setCdResearchSubTypes("5,8,10");   
								   }else{
									   hPO.setCdResearchSubTypes(hPO.getCdResearchSubTypes()+",5,8,10");    
								   }
							   }
							   
							      
						   }
					 }
					}
				}else if(selectedAllLanded() || containLanded()){ 
					// No cluster house model but landed ids chosen: "CLUSTER HOUSE" is excluded
					// unless id 5 is present. For example "8" gives "CLUSTER HOUSE", "5,8" gives
					// "", and an existing exclusion gets ",CLUSTER HOUSE" appended.
					if(StringUtil.isNullOrEmpty(hPO.modelsNotRequired)){
						   if(this.includeTerranceOnly()){
							   hPO.modelsNotRequired="";   
						   }else{
							   hPO.modelsNotRequired="CLUSTER HOUSE";   
						   }
						   
					   }else{
						  hPO.modelsNotRequired=hPO.modelsNotRequired+",CLUSTER HOUSE";    
					   }
				}
			}

			
			// The returned id array replaces the one sent to the picker and drives the "N
			// Selected" label and the next launch.
			selectedPropertyTypeList = data.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
			// An HDB-only subtype set, including an empty one, clears the tenure choice and hides
			// the row; any other set shows it again.
			if (onlyHDBPropertyTypes()) {
				hPO.setCdTenure("");
				layoutTenure.setVisibility(View.GONE);
			} else {
				layoutTenure.setVisibility(View.VISIBLE);
			}
			// Any HDB id in the subtypes shows the block row, even mixed with other types.
			if (checkHDBPropertyTypesContain()) {
				layoutBlockNo.setVisibility(View.VISIBLE);
			} else {
				layoutBlockNo.setVisibility(View.GONE);
			}



			// For example three ids give "3 Selected"; an empty array is shown as "Any".
			textViewPropertyType.setText(selectedPropertyTypeList.length + " Selected");
			if (selectedPropertyTypeList.length == 0) {
				textViewPropertyType.setText("Any");
			}
			// A landed-only set shows the land size row and renames the size row "Build Size"; any
			// other set hides land size and restores "Size".
			if(onlyLandePropertyTypes()){
				landSizeLayout.setVisibility(View.VISIBLE);
				sizeOrBuildSize.setText("Build Size");
			}else{
				landSizeLayout.setVisibility(View.GONE);
				sizeOrBuildSize.setText("Size");
			}
			// The model row appears only when no model is set yet, subtypes exist and they belong
			// wholly to one family: landed, HDB or condo.
			if (StringUtil.isNullOrEmpty(hPO.models) && !StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())
					&& (onlyLandePropertyTypes() || this.onlyHDBPropertyTypes() || this.onlyCondoPropertyTypes())) {
				modelLayout.setVisibility(View.VISIBLE);
			}else{
				modelLayout.setVisibility(View.GONE);	
			}

		} else if (requestCode == REQUEST_CODE_SELECT_TYPE_OF_AREA && resultCode == RESULT_OK) {
			// The key is stored as the type of area; when selectTypeOfArea passed the value array
			// as keys, that key equals the displayed text.
			textViewTypeOfArea.setText(data.getStringExtra("value"));
			this.hPO.setTypeOfArea(data.getStringExtra("key"));

		} else if (requestCode == REQUEST_CODE_SELECT_CONSTRUCTED_YEAR_RANGE && resultCode == RESULT_OK) {
			// Key "0" stores today's date as the maximum project age and "-1" stores it as the
			// minimum; other keys change only the label. The date uses yyyy-MM-dd in the device's
			// default time zone.
			String valueFrom = data.getStringExtra("key");
			String valueTo = data.getStringExtra("value");
			int year = Calendar.getInstance().get(Calendar.YEAR);

			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
			String date = simpledateformat.format(calendar.getTime());

			if (valueFrom.equals("0")) {
				this.hPO.setMaxProjectAge(date);
			} else if (valueFrom.equals("-1")) {
				this.hPO.setMinProjectAge(date);
			}

			if (valueTo.equals("Any")) {
				textViewConstructed.setText("Any");
			} else {
				textViewConstructed.setText(valueTo);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_PRICE_RANGE && resultCode == RESULT_OK) {
			// The sale radio is read again here, so switching mode between launch and return would
			// file the picked keys under the other mode; the radio listener clears both on any
			// switch.
			if (rbSale.isChecked()) {
				this.hPO.setMinSalePrice(data.getStringExtra("key1"));
				this.hPO.setMaxSalePrice(data.getStringExtra("key2"));
				Log.d("ASKING PRICE", this.hPO.getMinSalePrice() + " " + this.hPO.getMaxSalePrice());
			} else {
				this.hPO.setMinRentPrice(data.getStringExtra("key1"));
				this.hPO.setMaxRentPrice(data.getStringExtra("key2"));
				Log.d("ASKING PRICE", this.hPO.getMinRentPrice() + " " + this.hPO.getMaxRentPrice());
			}

			String valueFrom = data.getStringExtra("value1");
			String valueTo = data.getStringExtra("value2");
			// The label reads "Any" only when both ends are "Any"; otherwise it joins the two
			// display values, such as "Any to 1M" style pairs, with " to ".
			if (valueFrom.equals("Any") && valueTo.equals("Any")) {
				textViewAskingPrice.setText("Any");
			} else {
				textViewAskingPrice.setText(valueFrom + " to " + valueTo);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_PSF_RANGE && resultCode == RESULT_OK) {

			// PSF bounds are stored as returned; the label follows the same both-"Any" rule as the
			// asking price.
			this.hPO.setMinPSF(data.getStringExtra("key1"));
			this.hPO.setMaxPSF(data.getStringExtra("key2"));

			Log.d("PSF RANGE", this.hPO.getMinPSF() + " " + this.hPO.getMaxPSF());

			String valueFrom = data.getStringExtra("value1");
			String valueTo = data.getStringExtra("value2");
			if (valueFrom.equals("Any") && valueTo.equals("Any")) {
				textViewPSF.setText("Any");
			} else {
				textViewPSF.setText(valueFrom + " to " + valueTo);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_RENTAL_TYPE && resultCode == RESULT_OK) {
			// Key "true" shows the room rental type row; any other key hides it and clears
			// roomType so a stale room type is not sent.
			this.hPO.setIsRoomRental(data.getStringExtra("key"));

			Log.d("IS ROOM RENTAL", this.hPO.getIsRoomRental());

			textViewRentalType.setText(data.getStringExtra("value"));
			if (hPO.getIsRoomRental().equals("true")) {
				roomRentalTypeLayout.setVisibility(View.VISIBLE);
			} else {
				this.hPO.roomType = "";
				roomRentalTypeLayout.setVisibility(View.GONE);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_LEASE_TERM && resultCode == RESULT_OK) {

			textViewLeaseTerm.setText(data.getStringExtra("value"));

		} else if (requestCode == REQUEST_CODE_SELECT_BEDROOM_TYPE && resultCode == RESULT_OK) {

			// Bedroom bounds are stored as the picked keys; the label uses the display values with
			// the both-"Any" rule.
			this.hPO.setMinBedrooms(data.getStringExtra("key1"));
			this.hPO.setMaxBedrooms(data.getStringExtra("key2"));

			String valueFrom = data.getStringExtra("value1");
			String valueTo = data.getStringExtra("value2");

			Log.d("BEDROOM TYPE", this.hPO.getMinBedrooms() + " " + this.hPO.getMaxBedrooms());
			if (valueFrom.equals("Any") && valueTo.equals("Any")) {
				textViewBedrooms.setText("Any");
			} else {
				textViewBedrooms.setText(valueFrom + " to " + valueTo);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_SIZE_RANGE && resultCode == RESULT_OK) {

			// The size range is stored as built size, for both commercial and residential arrays.
			this.hPO.setMinBuiltSize(data.getStringExtra("key1"));
			this.hPO.setMaxBuiltSize(data.getStringExtra("key2"));

			String valueFrom = data.getStringExtra("value1");
			String valueTo = data.getStringExtra("value2");
			if (valueFrom.equals("Any") && valueTo.equals("Any")) {
				textViewSize.setText("Any");
			} else {
				textViewSize.setText(valueFrom + " to " + valueTo);
			}
		} else if (requestCode == REQUEST_CODE_SELECT_LAND_SIZE && resultCode == RESULT_OK) {

			// Stored as the land size range, separately from built size.
			this.hPO.setMinLandSize(data.getStringExtra("key1"));
			this.hPO.setMaxLandSize(data.getStringExtra("key2"));

			String valueFrom = data.getStringExtra("value1");
			String valueTo = data.getStringExtra("value2");

			Log.d("LAND SIZE RANGE", this.hPO.getMinBuiltSize() + " " + this.hPO.getMaxBuiltSize());

			if (valueFrom.equals("Any") && valueTo.equals("Any")) {
				textViewLandSize.setText("Any");
			} else {
				textViewLandSize.setText(valueFrom + " to " + valueTo);
			}
		} else if (requestCode == REQUEST_CODE_SELECT_TENURE && resultCode == RESULT_OK) {

			// The tenure key is stored as returned; an HDB-only property type result later clears
			// it.
			this.hPO.setCdTenure(data.getStringExtra("key"));

			Log.d("TENURE", this.hPO.getCdTenure());

			textViewTenure.setText(data.getStringExtra("value"));

		} else if (requestCode == REQUEST_CODE_SELECT_DISTANCE && resultCode == RESULT_OK) {
			// The picked key becomes the radius in km and the label shows the picked value
			// directly, without the "2" means "Any" rule of validateListingSearch.
			this.hPO.setRadiusInKm(data.getStringExtra("key"));
			Log.d("DISTANCE", this.hPO.getDistance());
			textViewDistanceType.setText(data.getStringExtra("value"));
		} else if (requestCode == REQUEST_CODE_SELECT_ACTIVE_SINCE && resultCode == RESULT_OK) {

			// The days-posted key is stored as maximum days on market.
			this.hPO.setMaxDaysOnMarket(data.getStringExtra("key"));
			Log.d("Max Days On market", this.hPO.getDistance());
			textViewActiveSince.setText(data.getStringExtra("value"));

		} else if (requestCode == REQUEST_CODE_SELECT_AGE_RANGE && resultCode == RESULT_OK) {
			// Age bounds are stored in years; searchIt clears them if a built year bound is set.
			this.hPO.setMinProjectAgeInYears(data.getStringExtra("key1"));
			this.hPO.setMaxProjectAgeInYears(data.getStringExtra("key2"));

			Log.d("AGE RANGE", this.hPO.getMinProjectAgeInYears() + " " + this.hPO.getMaxProjectAgeInYears());

			String valueFrom = data.getStringExtra("value1");
			String valueTo = data.getStringExtra("value2");

			if (valueFrom.equals("Any") && valueTo.equals("Any")) {
				textViewAge.setText("Any");
			} else {
				textViewAge.setText(valueFrom + " to " + valueTo);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_V360 && resultCode == RESULT_OK) {
			// An empty key restores both listing groups; any other key limits them to "srxstp".
			this.hPO.vt360Filter = data.getStringExtra("key");
			data.getStringExtra("value");
			if (StringUtil.isNullOrEmpty(this.hPO.vt360Filter)) {
				this.hPO.setWantedListingGroups("srxstp,tableLP");
			} else {
				this.hPO.setWantedListingGroups("srxstp");
			}

		} else if (requestCode == REQUEST_CODE_SELECT_FURNISHED && resultCode == RESULT_OK) {
			// The key is written even when it is empty; the label shows the value, which is "Any"
			// when that option was picked.
			this.hPO.furnish = data.getStringExtra("key");
			String valueTo = data.getStringExtra("value");
			if (valueTo.equals("Any")) {
				textViewFurnished.setText("Any");
			} else {
				textViewFurnished.setText(valueTo);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_FLOOR_LOCATION && resultCode == RESULT_OK) {
			// Floor, tenancy and condition store their key unconditionally but update the label
			// only for a non-empty value, so an empty value keeps the previous label text.
			this.hPO.floor = data.getStringExtra("key");
			String floor = data.getStringExtra("value");
			if (!StringUtil.isNullOrEmpty(floor)) {
				textViewFloorLocation.setText(floor);
			}
		} else if (requestCode == REQUEST_CODE_SELECT_TENANTED && resultCode == RESULT_OK) {
			this.hPO.isTenanted = data.getStringExtra("key");
			String tenancyStatus = data.getStringExtra("value");
			if (!StringUtil.isNullOrEmpty(tenancyStatus)) {
				textViewTenancyStatus.setText(tenancyStatus);
			}
		}  else if (requestCode == REQUEST_CODE_SELECT_CONDITION && resultCode == RESULT_OK) {
			
			this.hPO.condition = data.getStringExtra("key");

			String conditionStatus = data.getStringExtra("value");

			if (!StringUtil.isNullOrEmpty(conditionStatus)) {
				textViewCondition.setText(conditionStatus);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_BUILD_YEAR && resultCode == RESULT_OK) {
			// "Any" at either end becomes an empty bound, so choosing Any to a year searches up to
			// that year only; the label is set only when both display values are non-empty, e.g.
			// "from 1990 to Any".
			String yearFrom = data.getStringExtra("key1");
			String yearTo = data.getStringExtra("key2");
		
			String valueFrom = data.getStringExtra("value1");
			String valueTo = data.getStringExtra("value2");
			
			if(yearFrom.equals("Any")){
				this.hPO.setBuiltYearMin("");
			   }else{
				this.hPO.setBuiltYearMin(yearFrom);  
			   }
			if(yearTo.equals("Any")){
				this.hPO.setBuiltYearMax("");
			   }else{
			this.hPO.setBuiltYearMax(yearTo);
			   }
			if (!StringUtil.isNullOrEmpty(valueFrom) && !StringUtil.isNullOrEmpty(valueTo)) {
				String builtystatus = "from " + valueFrom + " to " + valueTo;
				textViewBuildYear.setText(builtystatus);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_ROOM_RENTAL_TYPE && resultCode == RESULT_OK) {
			// The room type key is stored; it is cleared again if the rental type later changes
			// away from room rental.
			this.hPO.roomType = data.getStringExtra("key");
			String roomRentalType = data.getStringExtra("value");
			if (!StringUtil.isNullOrEmpty(roomRentalType)) {
				textViewRoomRentalType.setText(roomRentalType);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_MODEL && resultCode == RESULT_OK) {
			
			// Picked model keys accumulate comma-separated: with models "A" and key "B" the result
			// is "A,B". The label appends "Selected" to the picked value with no space.
			hPO.models=StringUtil.isNullOrEmpty(hPO.models)?data.getStringExtra("key") :hPO.models+","+data.getStringExtra("key");
		
			String model = data.getStringExtra("value");
			if (!StringUtil.isNullOrEmpty(hPO.models)) {
				textViewModel.setText(model+"Selected");
			}else{
				textViewModel.setText("Any");
			}

		}else if (requestCode == REQUEST_CODE_HDB_ELIGIBILITY && resultCode == RESULT_OK) {
			// If either wheel reads "Select" the label shows "Any", but the returned keys are
			// still stored.
			hPO.buyer_race = data.getStringExtra("key1");
			hPO.buyer_citizenship = data.getStringExtra("key2");
			String race = data.getStringExtra("value1");
			String citizen = data.getStringExtra("value2");
			if(race.equals("Select") || citizen.equals("Select")){
				textViewBuyerEgilibility.setText("Any");
			}else{
			textViewBuyerEgilibility.setText(race+" -"+citizen);
			}

		}
	}

	private ArrayList<String> selectedALLStrangeModels(String types){
		
		String[] models= types.split(",");
		ArrayList<String> strangModels =new ArrayList<String>();
		
		for(String model:models){
			
			if(!StringUtil.isNullOrEmpty(model)){
				strangModels.add(model);
			}
		}
		return strangModels;
	}
	
	/**
	 * Keeps the two condo model names, matched without case but kept in their original case. For
	 * "WALK-UP APT,CLUSTER HOUSE,EXECUTIVE CONDOMINIUM" it returns "WALK-UP APT,EXECUTIVE
	 * CONDOMINIUM"; null or empty input returns "".
	 */
	private String getModelsOfCondo(String selectedModelTypes) {
		if (StringUtil.isNullOrEmpty(selectedModelTypes))
			return "";
		String[] models = selectedModelTypes.split(",");
		String ans = "";
		for (String model : models) {
			if ("WALK-UP APT".equalsIgnoreCase(model)) {
				if (StringUtil.isNullOrEmpty(ans)) {
					ans = ans + model;
				} else {
					ans = ans + "," + model;
				}
			} else if ("EXECUTIVE CONDOMINIUM".equalsIgnoreCase(model)) {
				if (StringUtil.isNullOrEmpty(ans)) {
					ans = ans + model;
				} else {
					ans = ans + "," + model;
				}
			}
		}
		return ans;
	}

	/**
	 * Keeps only "CLUSTER HOUSE" entries, so the example input above returns "CLUSTER HOUSE"; a
	 * repeated entry is kept twice.
	 */
	private String getModelsOfLanded(String selectedModelTypes) {
		if (StringUtil.isNullOrEmpty(selectedModelTypes))
			return "";
		String[] models = selectedModelTypes.split(",");
		String ans = "";
		for (String model : models) {
			if ("CLUSTER HOUSE".equalsIgnoreCase(model)) {
				if (StringUtil.isNullOrEmpty(ans)) {
					ans = ans + model;
				} else {
					ans = ans + "," + model;
				}
			}
		}
		return ans;
	}

	/**
	 * Keyword watcher attached in setViews. It stores the trimmed text as the search text on every
	 * edit and requests suggestions once it reaches three characters; each qualifying edit starts
	 * its own request.
	 */
	private class SearchTextWatcher implements android.text.TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			String currentText = editable.toString().trim();
			hPO.setSearchText(currentText);
			// The threshold uses the trimmed text, so "  ab " counts as two characters and sends
			// nothing; "ang" sends query "ang" with source "listingSearch".
			if (currentText.length() >= 3) {
				Map<String, String> requestParam = new HashMap<String, String>();
				requestParam.put("query", currentText);
				requestParam.put("source", "listingSearch");

				SimpleRequestResponseTaskInterface callback = new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						// The TypeToken keeps the generic element type so Gson builds
						// AddressResultPo objects from the "entries" array string.
						Type addressListType = new TypeToken<List<AddressResultPo>>() {
						}.getType();
						List<AddressResultPo> responseResult = new Gson().fromJson(response.getString("entries"), addressListType);
						// An empty result keeps the previous suggestions and adapter in place.
						if (!responseResult.isEmpty()) {
							searchResult.clear();
							List<Object> data = new ArrayList<Object>();

							// reorder the response, group them by the type
							Map<String, List<AddressResultPo>> entries = new HashMap<String, List<AddressResultPo>>();
							for (AddressResultPo entry : responseResult) {
								if (!entries.containsKey(entry.type)) {
									List<AddressResultPo> newGroup = new ArrayList<AddressResultPo>();
									newGroup.add(entry);
									entries.put(entry.type, newGroup);
								} else {
									List<AddressResultPo> existingGroup = entries.get(entry.type);
									existingGroup.add(entry);
								}
							}

							// HashMap gives no fixed group order, so groups may appear in any
							// order; within a group the response order is kept. Each group adds
							// its type string as a header row followed by its entries.
							for (Entry<String, List<AddressResultPo>> entry : entries.entrySet()) {
								data.add(entry.getKey());
								data.addAll(entry.getValue());
								System.out.printf("Key : %s and Value: %s %n", entry.getKey(), entry.getValue());
								// searchResult mirrors the adapter rows, with null in each header
								// slot so its positions line up with the flat data list.
								searchResult.add(null);
								searchResult.addAll(entry.getValue());
							}

							// A new adapter is installed for each response rather than updating
							// the old one.
							AutoCompleteAdapter adapter = new AutoCompleteAdapter(AdvancedSearchActivity.this, data);
							textViewKeyword.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				};
				// Sends the query to the base URL plus "/common/autolocation.suggestions" with the
				// progress bar off, handing the "entries" response to the callback above.
				SimpleRequestResponseTask srrt = new SimpleRequestResponseTask(AdvancedSearchActivity.this, PackageUtil.getBaseUrl(AdvancedSearchActivity.this) + "/common/autolocation.suggestions",
						requestParam, "entries", callback);
				srrt.setCloseWhenError(false).setShowProgressBar(false).execute();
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
	 * Counts the 6 and 7 tokens in the subtypes. "6,7,5" gives true, "7" gives false; duplicates
	 * are counted too, so "7,7" also gives true.
	 */
	private boolean selectedAllCondos() {

			String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
				List<Integer> cdResearchSubTypeList = new ArrayList<Integer>();
				for (String id : cdResearchTypeOption) {
					if (!StringUtil.isNullOrEmpty(id) && ("7".equalsIgnoreCase(id) || "6".equalsIgnoreCase(id))) {
						cdResearchSubTypeList.add(Integer.parseInt(id));
					}
				}
		return cdResearchSubTypeList.size() == 2;
	}

	/**
	 * Counts tokens 5, 8 and 10; true only when exactly three are found, so "5,8,10" is true and
	 * "5,8" is false.
	 */
	private boolean selectedAllLanded() {
		String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
		List<Integer> cdResearchSubTypeList = new ArrayList<Integer>();
		for (String id : cdResearchTypeOption) {
			if (!StringUtil.isNullOrEmpty(id) && ("5".equalsIgnoreCase(id) || "8".equalsIgnoreCase(id) || "10".equalsIgnoreCase(id))) {
				cdResearchSubTypeList.add(Integer.parseInt(id));
			}
		}
		return cdResearchSubTypeList.size() == 3;
	}

	/**
	 * Returns true as soon as id 5 appears, whatever other ids are present: "8,5" gives true,
	 * "8,10" gives false.
	 */
	private boolean includeTerranceOnly() {
		String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
	
		for (String id : cdResearchTypeOption) {
			if (!StringUtil.isNullOrEmpty(id) && ("5".equalsIgnoreCase(id) )) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if any of the landed ids 5, 8 or 10 appears.
	 */
	private boolean containLanded() {
		String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
		List<Integer> cdResearchSubTypeList = new ArrayList<Integer>();
		for (String id : cdResearchTypeOption) {
			if (!StringUtil.isNullOrEmpty(id) && ("5".equalsIgnoreCase(id) || "8".equalsIgnoreCase(id) || "10".equalsIgnoreCase(id))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * True if either condo id 6 or 7 appears.
	 */
	private boolean containCondos() {
		String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
		
		for (String id : cdResearchTypeOption) {
			if (!StringUtil.isNullOrEmpty(id) && ("6".equalsIgnoreCase(id) || "7".equalsIgnoreCase(id) )) {
				return true;
			}
		}
		return false;
	}

	/**
	 * retainAll reports true only when it removes something, so the negation is true when every
	 * parsed id is landed. "5,8" gives true, "5,6" false, and an empty subtype string gives true.
	 */
	private boolean onlyLandePropertyTypes() {
		String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
		List<Integer> cdResearchSubTypeList = new ArrayList<Integer>();
		for (String id : cdResearchTypeOption) {
			if (!StringUtil.isNullOrEmpty(id)) {
				cdResearchSubTypeList.add(Integer.parseInt(id));
			}
		}
		return !cdResearchSubTypeList.retainAll(landedPropertyTypeList);
	}

	/**
	 * Same check against hdbPropertyList: "16,1" gives true, "16,6" gives false, and an empty
	 * string gives true.
	 */
	private boolean onlyHDBPropertyTypes() {
		String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
		List<Integer> cdResearchSubTypeList = new ArrayList<Integer>();
		for (String id : cdResearchTypeOption) {
			if (!StringUtil.isNullOrEmpty(id)) {
				cdResearchSubTypeList.add(Integer.parseInt(id));
			}
		}
		return !cdResearchSubTypeList.retainAll(hdbPropertyList);
	}

	/**
	 * Returns on the first id found in hdbPropertyList, so "6,16" gives true; empty tokens are
	 * skipped.
	 */
	private boolean checkHDBPropertyTypesContain() {
		String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
		List<Integer> cdResearchSubTypeList = new ArrayList<Integer>();
		for (String id : cdResearchTypeOption) {
			if (!StringUtil.isNullOrEmpty(id)) {
				cdResearchSubTypeList.add(Integer.parseInt(id));
			}
			if (!StringUtil.isNullOrEmpty(id) && hdbPropertyList.contains(Integer.parseInt(id))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same retainAll test against the condo list 6 and 7: "6,7" gives true, "6,5" gives false.
	 */
	private boolean onlyCondoPropertyTypes() {
		String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
		List<Integer> cdResearchSubTypeList = new ArrayList<Integer>();

		for (String id : cdResearchTypeOption) {
			cdResearchSubTypeList.add(Integer.parseInt(id));

		}
		return !(cdResearchSubTypeList.retainAll(this.condoPropertyTypeList));

	}

	/**
	 * Same test against ids 6, 7, 5, 8 and 10: "6,5" gives true, "6,16" gives false.
	 */
	private boolean onlypPrivatePropertyTypes() {
		String[] cdResearchTypeOption = hPO.getCdResearchSubTypes().split(",");
		List<Integer> cdResearchSubTypeList = new ArrayList<Integer>();
		for (String id : cdResearchTypeOption) {
			cdResearchSubTypeList.add(Integer.parseInt(id));

		}
		return !(cdResearchSubTypeList.retainAll(this.privateResidentialPropertyTypeList));
	}

	/**
	 * With "Any" first, the list holds one entry for "Any" plus one per year from 1960 through the
	 * current calendar year read at call time.
	 */
	private void createBuiltYearArraysList() {
		builtYearFrom = new ArrayList<String>();

		int year = Calendar.getInstance().get(Calendar.YEAR);
		
		builtYearFrom.add("Any");

		for (int i = 1960; i <= year; i++) {
			builtYearFrom.add(String.valueOf(i));
		}
	}

	/**
	 * Ids used by the HDB predicates and the block row check; filled in the instance initializer.
	 */
	List<Integer> hdbPropertyList;
	/**
	 * Ids used only by selectLocation to decide showHDB; they differ from the ids in
	 * hdbPropertyList.
	 */
	static final Integer[] hdbPropertyTypeArray = { 13, 132, 133, 134, 135, 136, 137, 138, 139 };
	private List<Integer> hdbPropertyTypeList = Arrays.asList(hdbPropertyTypeArray);

	static final Integer[] landedPropertyTypeArray = { 5, 8, 10 };
	

	static final Integer[] condoPropertyTypeArray = { 6, 7 };
	
	static final Integer[] newAddedCondoPropertyArray = {21,22,6, 7 };
	
	
	static final Integer[] privateResidentialPropertyTypeArray = { 6, 7, 5, 8, 10 };
	
	{
		// Arrays.asList lists are fixed-size views of the static arrays; the predicates only pass
		// them as the argument of retainAll on their own ArrayLists, so the arrays are never
		// changed.
		hdbPropertyList = new ArrayList<Integer>();
		privateResidentialPropertyTypeList = Arrays.asList(privateResidentialPropertyTypeArray);
		condoPropertyTypeList = Arrays.asList(condoPropertyTypeArray);
		newAddedCondoPropertyList = Arrays.asList(newAddedCondoPropertyArray);
		newCondoAdded ="";
		landedPropertyTypeList = Arrays.asList(landedPropertyTypeArray);
		hdbPropertyList.add(16);
		hdbPropertyList.add(17);
		hdbPropertyList.add(1);
		hdbPropertyList.add(2);
		hdbPropertyList.add(3);
		hdbPropertyList.add(4);
		hdbPropertyList.add(18);
		hdbPropertyList.add(19);
	}

	/**
	 * Splits on commas and tests each trimmed entry with contains, a case-sensitive substring
	 * match. "EXECUTIVE CONDOMINIUM ," still matches "EXECUTIVE CONDOMINIUM"; null or empty input
	 * gives false.
	 */
	private boolean searchModelContains(String allModels, String compareModel){
		if(StringUtil.isNullOrEmpty(allModels)){
			return false;
		}
		
			String[] models =allModels.split(",");
			for(String model: models ){
				if(model.trim().contains(compareModel)){
					return true;
				}
			}
		
		return false;
	}
	
     /**
      * Rebuilds hPO.models without the two condo model names, prefixing each kept entry with a
      * comma: "A,WALK-UP APT,B" becomes ",A,B". Returns false and changes nothing when models is
      * null or empty.
      */
     private boolean removeStrangeModels(){
    	 if(StringUtil.isNullOrEmpty(hPO.models)){
				return false;
			}
			
    	 String[] models =hPO.models.split(",");
    	  String filterModels="";
    	for(String model: models ){
				if(!model.trim().equalsIgnoreCase("WALK-UP APT") && !model.equalsIgnoreCase("EXECUTIVE CONDOMINIUM")){
					filterModels=filterModels+","+model;
				}
			}
    	hPO.models =filterModels;
    	
    	return true;
    }

    
     private boolean removeLandedModels(){
    	 if(StringUtil.isNullOrEmpty(hPO.models)){
				return false;
			}
			
    	 String[] models =hPO.models.split(",");
    	  String filterModels="";
    	  boolean containSpecForAdd=false;
    	for(String model: models ){
    		System.out.println("Fixing JIRA ISSUES" +model);
				if(model.trim().equalsIgnoreCase("EXECUTIVE CONDOMINIUM") || model.trim().equalsIgnoreCase("WALK-UP APT")){
					containSpecForAdd=true;
				}
				
				if(!model.trim().equalsIgnoreCase("CLUSTER HOUSE")){
					filterModels=filterModels+",CLUSTER HOUSE";
				}
			}
    	if(containSpecForAdd){
    		hPO.models =hPO.models+filterModels;	
    	}else{
    		hPO.models =filterModels;
    	}
    	
    	return true;
    }


}
