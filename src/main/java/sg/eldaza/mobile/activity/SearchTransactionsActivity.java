/*
 * Runs the transaction search screen: a ViewPager whose pages are keyword search (0), district
 * (1), HDB town (2, residential only) and current location (3 for residential, 2 for commercial),
 * with projectType "2" meaning residential and "3" commercial. Button clicks and page selection
 * set the inherited currentView string, which then decides which page's widgets the refine panel,
 * reset and property-type selection work on. Range pickers open DoublePickerActivity and store the
 * returned keys in the shared hPO criteria object while showing the labels in text views. The goTo
 * methods copy spinner keys and hPO fields into a fresh SearchCriteriaPO and start the matching
 * result activity.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.CurrentLocationProvider;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.SearchCriteriaPO;

/**
 * Relies on inherited state: currentView holds "district", "hdbtown" or "currentLocation", and hPO
 * collects size, age and bedroom bounds across picker results until a search copies them or a
 * reset replaces it.
 */
public class SearchTransactionsActivity extends SearchMenuBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		CurrentLocationProvider.OnLocationResult, SensorEventListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult picks its branch by these
	 * values. selectSizeRange and selectAskingPriceRange pass the literal 9, which equals the
	 * size-range code, so both land in the size branch.
	 */
	private static final int REQUEST_CODE_SELECT_BEDROOM_TYPE = 8;
	private static final int REQUEST_CODE_SELECT_SIZE_RANGE = 9;
	private static final int REQUEST_CODE_SELECT_AGE_RANGE = 11;
	private static final int REQUEST_CODE_SELECT_AGE_RANGE_HDB = 12;
	private static final int REQUEST_SHAKE_CURRENT_LOCATION = 17;
	private int CurrentPosition = -1;

	/**
	 * TOTAL_PAGES is the modulus used by handlePageSelectedDisplay; any projectType other than "2"
	 * or "3" leaves both it and the title unchanged.
	 */
	@Override
	void setTotalPages() {
		if ("2".equals(projectType)) {
			t2.setTitle(getString(R.string.main_residential_transactions));
			TOTAL_PAGES = 4;
		} else if ("3".equals(projectType)) {
			t2.setTitle(getString(R.string.main_commercial_transactions));
			TOTAL_PAGES = 3;
		}
	}

	@Override
	void getParameters() {

	}

	@Override
	void getParametersFromIntent() {
		// projectType may be null if the extra is absent, in which case every "2"/"3" comparison
		// in this class is false.
		projectType = getIntent().getStringExtra("projectType");
		// getExtras() must be non-null here or this throws; showCommercial falls back to false
		// when the key is missing.
		showCommercial = getIntent().getExtras().getBoolean("showCommercial",
				false);
	}

	/**
	 * Only residential has the HDB town page, which is why the current-location page sits at index
	 * 3 instead of 2.
	 */
	private boolean canSearchByHDB() {
		return "2".equals(projectType);
	}

	@Override
	int getRootLayout() {
		return R.layout.search_main_container;
	}

	// project type 2 = residential, 3 = commercial

	@Override
	public void onClick(View v) {
		// Read once per click; an empty or "HRH" value blocks the district and current-location
		// buttons with a dialog, and the early return leaves the page and currentView unchanged.
		String subType = UserDao.getSubscriptionType(this);

		// Keyboard is dismissed before any page change so it does not stay over the next page.
		UIUtil.removeKeyboard(SearchTransactionsActivity.this, textViewKeyword);
		// Offsets are relative to the keyword page and follow the page order built by
		// instantiateView, e.g. residential current location from page 0 goes to item 0 + 3 = 3,
		// commercial to 0 + 2 = 2.
		switch (v.getId()) {
		case R.id.button_searchByDistrictOption:
			if(StringUtil.isNullOrEmpty(subType) || subType.equals("HRH")) {
				UIUtil.getAlertDialog(this, "Agent Connect", "HDB Transactor are not allowed to use this feature. ").show();
				return;
			}
			
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			currentView = "district";
			t2.removeAction();
			break;
		// Unlike the other two buttons, this case has no subscription check.
		case R.id.button_searchByHDBTownOption:
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 2, true);
			currentView = "hdbtown";
			t2.removeAction();
			break;
		case R.id.button_searchByCurrentLocationOption:
			if(StringUtil.isNullOrEmpty(subType) || subType.equals("HRH")) {
				UIUtil.getAlertDialog(this, "Agent Connect", "HDB Transactor are not allowed to use this feature. ").show();
				return;
			}
			shakeCall = false;
			if (canSearchByHDB()) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 3, true);
			} else {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 2, true);
			}
			currentView = "currentLocation";
			t2.removeAction();
			break;
		}
	}

	@Override
	protected void handlePageSelectedDisplay(int position) {
		UIUtil.removeKeyboard(SearchTransactionsActivity.this, textViewKeyword);

		if ((position % TOTAL_PAGES) == 1) {
			currentView = "district";
		} else if ((position % TOTAL_PAGES) == 2) {
			if (canSearchByHDB()) {
				currentView = "hdbtown";
			} else {
				currentView = "currentLocation";
				getCurrentLocation();				
			}

		} else if ((position % TOTAL_PAGES) == 3) {
			if (canSearchByHDB()) {
				currentView = "currentLocation";
				getCurrentLocation();
			}
		}
	}

	@Override
	protected View instantiateView(int position) {
		System.out.println("instantiate Views" + position);
		View v = null;
		if (position == 0) {
			v = createSearchByKeywordView();
			LinearLayout buttonHDBTown = (LinearLayout) v
					.findViewById(R.id.button_searchByHDBTownOption);
			// The keyword page holds the shortcut buttons, so commercial hides the HDB town
			// shortcut that has no page to go to.
			if ("3".equals(projectType)) {
				buttonHDBTown.setVisibility(View.GONE);
			}
		} else if (position == 1) {
			v = createSearchByDistrictView();
		} else if (position == 2) {
			if (canSearchByHDB()) {
				System.out.println("can search by HDB");
				v = createSearchByHDBTownView();
			} else {
				v = createSearchByCurrentLocation();
			}
		} else if (position == 3 && canSearchByHDB()) {
			// commercial doesn't have HDB town
			v = createSearchByCurrentLocation();
		}
		return v;
	}
	
	@Override
	ViewGroup getRefineSearchView() {
		// Inflated without a parent, so the caller decides where this view is attached.
		return (ViewGroup)getLayoutInflater().inflate(R.layout.search_transactions_refine,
				null);
	}

	@Override
	ViewGroup getDistrictFlipper() {
		return (ViewGroup) getLayoutInflater().inflate(
				R.layout.search_transactions_by_district_flipper, null);
	}

	@Override
	ViewGroup getHDBTownFlipper() {
		return (ViewGroup) getLayoutInflater().inflate(
				R.layout.search_transactions_by_hdb_town_flipper, null);
	}

	@Override
	void handleDistrictSearchCriteriaDisplay() {
		System.out.println("handleDistrictSearchCriteriaDisplay");
		TextView propertyTypeTextView = (TextView) districtView
				.findViewById(R.id.textView_propertyTypeValue);
		TextView typeOfAreaTextView = (TextView) districtView
				.findViewById(R.id.textView_typeOfAreaValue);
		TextView tenureTextView = (TextView) districtView
				.findViewById(R.id.textView_tenureValue);
		TextView compleTextView = (TextView) districtView
				.findViewById(R.id.textView_completionValue);
		TextView minAgeTextView = (TextView) districtView
				.findViewById(R.id.textView_minAgeValue);
		TextView maxAgeTextView = (TextView) districtView
				.findViewById(R.id.textView_maxAgeValue);

		EditText propertyTypeEditText = (EditText) districtView
				.findViewById(R.id.editText_propertyType);
		Spinner typeOfAreaSpinner = (Spinner) districtView
				.findViewById(R.id.spinner_typeOfArea);
		Spinner tenureSpinner = (Spinner) districtView
				.findViewById(R.id.spinner_tenure);
		Spinner compleSpinner = (Spinner) districtView
				.findViewById(R.id.spinner_completion);

		// The property-type edit text keeps its selection summary in its hint, so the hint is what
		// gets shown.
		propertyTypeTextView.setText(propertyTypeEditText.getHint());
		typeOfAreaTextView.setText(getSpinnerValue(typeOfAreaSpinner,
				R.array.typeOfAreaValue));
		tenureTextView.setText(getSpinnerValue(tenureSpinner,
				R.array.tenureValue));
		compleTextView.setText(getSpinnerValue(compleSpinner,
				R.array.completionValue));
		// Looked up on the whole activity, not on districtView, so it finds whichever size text
		// view is currently in the hierarchy.
		textViewSize = (TextView) findViewById(R.id.textview_size_range);
	}

	@Override
	void handleHDBTownSearchCriteriaDisplay() {
		System.out.println("handleHDBTownSearchCriteriaDisplay");
		TextView propertyTypeTextView = (TextView) hdbTownView
				.findViewById(R.id.textView_propertyTypeValue);

		TextView compleTextView = (TextView) hdbTownView
				.findViewById(R.id.textView_completionValue);
		EditText propertyTypeEditText = (EditText) hdbTownView
				.findViewById(R.id.editText_propertyType);

		Spinner compleSpinner = (Spinner) hdbTownView
				.findViewById(R.id.spinner_completion);

		propertyTypeTextView.setText(propertyTypeEditText.getHint());
		compleTextView.setText(getSpinnerValue(compleSpinner,
				R.array.completionValue));
		textViewSize = (TextView) findViewById(R.id.textview_size_range);
	}

	@Override
	protected void setupRefineSearchPanel(String currentView, ViewGroup v) {
		System.out.println("setUp Refine Search Panel");
		setUpRefineSearchCompletionElement(v);
		setUpRefineSearchPropertyTypeElement(currentView, v);
		if ("hdbtown".equals(currentView)) {
			v.findViewById(R.id.linearlayout_propertyType)
					.setVisibility(View.VISIBLE);
			v.findViewById(R.id.linearlayout_completion).setVisibility(
					View.VISIBLE);
			v.findViewById(R.id.linearlayout_age_hdb).setVisibility(
					View.VISIBLE);
			// HDB town searches carry no bedroom bounds, matching goToHDBTownSearchActivity, which
			// copies none.
			v.findViewById(R.id.bedRoomLayout).setVisibility(View.GONE);
		} else if ("district".equals(currentView)) {
			v.findViewById(R.id.linearlayout_propertyType)
					.setVisibility(View.VISIBLE);
			v.findViewById(R.id.linearlayout_typeOfArea).setVisibility(
					View.VISIBLE);
			v.findViewById(R.id.linearlayout_tenure)
					.setVisibility(View.VISIBLE);
			v.findViewById(R.id.linearlayout_size).setVisibility(View.VISIBLE);
			v.findViewById(R.id.linearlayout_completion).setVisibility(
					View.VISIBLE);
			v.findViewById(R.id.linearlayout_age).setVisibility(View.VISIBLE);
			v.findViewById(R.id.bedRoomLayout).setVisibility(View.VISIBLE);
			// Refreshed here so later size-picker results and resets write into this panel's size
			// view.
			textViewSize = (TextView) findViewById(R.id.textview_size_range);
		} else if ("currentLocation".equals(currentView)) {
			v.findViewById(R.id.linearlayout_searchRadius).setVisibility(View.VISIBLE);
			v.findViewById(R.id.linearlayout_propertyType).setVisibility(
					View.VISIBLE);
			v.findViewById(R.id.linearlayout_typeOfArea).setVisibility(
					View.VISIBLE);
			v.findViewById(R.id.linearlayout_tenure)
					.setVisibility(View.VISIBLE);
			v.findViewById(R.id.linearlayout_size).setVisibility(View.VISIBLE);
			v.findViewById(R.id.linearlayout_completion).setVisibility(
					View.VISIBLE);
			v.findViewById(R.id.linearlayout_age).setVisibility(View.VISIBLE);
			v.findViewById(R.id.bedRoomLayout).setVisibility(View.VISIBLE);
		}

		// The refine action bar gets exactly two actions: Reset calls resetRefineSearch(v) and
		// Search calls exitRefineSearchPanel(v).
		ActionsLinearLayout actionsContainer = (ActionsLinearLayout) v
				.findViewById(R.id.refineActionBar);
		List<ActionsLinearLayout.ActionItem> actionItems = new ArrayList<ActionsLinearLayout.ActionItem>();

		actionItems.add(new ActionsLinearLayout.ActionItem(null, getResources().getString(
				R.string.reset), true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetRefineSearch(v);
			}
		}));
		actionItems.add(new ActionsLinearLayout.ActionItem(null, getResources().getString(
				R.string.search), true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitRefineSearchPanel(v);
			}
		}));
		actionsContainer.setActionItems(actionItems);
		actionsContainer.drawActionBar();
		
		// Spinners are gathered after the visibility changes so reformatSpinners sees the whole
		// panel.
		ArrayList<Spinner> spinnersList = new ArrayList<Spinner>();
		SearchListingsByKeywordActivity.findAllSpinners(v, spinnersList);
		SearchListingsByKeywordActivity.reformatSpinners(spinnersList, this);			
		if ("currentLocation".equals(currentView)) {
			Spinner radiusSpinner = (Spinner) v.findViewById(R.id.spinner_radius);
			// Index 2 is the default radius; resetRefineSearch restores the same index. Set after
			// reformatSpinners, whose new adapters put every spinner back to its first entry.
			radiusSpinner.setSelection(2);
		}
	}

	/**
	 * Both pickers get the same key and value lists, so min and max are chosen from one scale; the
	 * keys return as key1/key2 for hPO and the values as labels.
	 */
	public void selectSizeRange(View v) {
		String[] size_values = getResources().getStringArray(R.array.landSizeValue);
		String[] size_keys = getResources().getStringArray(R.array.landSizeKey);
		String title = getResources().getString(R.string.size);
		goToDoublePickerActivity(size_keys, size_keys, size_values, size_values,
				title, 9);
	}

	/**
	 * Result comes back to onActivityResult with callback as its request code, carrying key1/key2
	 * and value1/value2 for the two pickers.
	 */
	private void goToDoublePickerActivity(String key1[], String key2[],
			String value1[], String value2[], String title, int callback) {
		Intent it = new Intent(this, DoublePickerActivity.class);
		it.putExtra("picker1Key", key1);
		it.putExtra("picker2Key", key2);
		it.putExtra("picker1Value", value1);
		it.putExtra("picker2Value", value2);
		it.putExtra("title", title);
		startActivityForResult(it, callback);
	}

	@Override
	protected void goToDistrictSearchActivity(String[] districtsSelected) {
		Intent it = new Intent(this,
				SearchTransactionsByDistrictActivity.class);
		SearchCriteriaPO po = new SearchCriteriaPO();
		po.setDistricts(StringUtil
				.convertStringArrayToString(districtsSelected));
		Spinner typeOfAreaSpinner = (Spinner) districtView
				.findViewById(R.id.spinner_typeOfArea);
		Spinner tenureSpinner = (Spinner) districtView
				.findViewById(R.id.spinner_tenure);
		Spinner compleSpinner = (Spinner) districtView
				.findViewById(R.id.spinner_completion);

		po.setTypeOfArea(getSpinnerValue(typeOfAreaSpinner,
				R.array.typeOfAreaKey));
		po.setTenure(getSpinnerValue(tenureSpinner, R.array.tenureKey));
		po.setMinSize(hPO.getMinSize());
		po.setMaxSize(hPO.getMaxSize());
		po.bedrooms = hPO.bedrooms;
		po.bedroomsMax = hPO.bedroomsMax;
		// A non-empty completion key overrides the picker's min age; e.g. an empty completion key
		// falls back to hPO.getMinAge(). Max age always comes from hPO.
		String minAge = getSpinnerValue(compleSpinner, R.array.completionKey);
		if (StringUtil.isNullOrEmpty(minAge)) {
			po.setMinAge(hPO.getMinAge());
		} else {
			po.setMinAge(minAge);
		}
		po.setMaxAge(hPO.getMaxAge());
		po.setPropertyType(searchPropertyTypes);
		it.putExtra("SearchCriteria", po);
		it.putExtra("projectType", projectType);
		startActivity(it);
	}

	@Override
	protected void goToHDBTownSearchActivity(String[] hdbTowns) {
		System.out.println("go to hdb Town");
		Intent it = new Intent(this,
				SearchResidentialTransactionsByHDBTownActivity.class);
		SearchCriteriaPO po = new SearchCriteriaPO();
		po.setHdbTowns(StringUtil.convertStringArrayToString(hdbTowns));
		Spinner compleSpinner = (Spinner) hdbTownView
				.findViewById(R.id.spinner_completion);
		String minAge = getSpinnerValue(compleSpinner, R.array.completionKey);
		if (StringUtil.isNullOrEmpty(minAge)) {
			po.setMinAge(hPO.getMinAge());
		} else {
			po.setMinAge(minAge);
		}
		po.setMaxAge(hPO.getMaxAge());
		po.setPropertyType(searchPropertyTypes);
		it.putExtra("SearchCriteria", po);
		it.putExtra("projectType", projectType);
		startActivity(it);
	}

	@Override
	protected void goToCurrentLocationSearchResult() {
		Intent it = new Intent(this,
				SearchTransactionsByCurrentLocationActivity.class);
		SearchCriteriaPO po = new SearchCriteriaPO();
		Spinner typeOfAreaSpinner = (Spinner) currentLocationView
				.findViewById(R.id.spinner_typeOfArea);
		Spinner radiusSpinner = (Spinner) currentLocationView
				.findViewById(R.id.spinner_radius);
		Spinner tenureSpinner = (Spinner) currentLocationView
				.findViewById(R.id.spinner_tenure);
		Spinner compleSpinner = (Spinner) currentLocationView
				.findViewById(R.id.spinner_completion);

		po.setRadius(getSpinnerValue(radiusSpinner, R.array.radiusDistanceKey));
		po.setTypeOfArea(getSpinnerValue(typeOfAreaSpinner,
				R.array.typeOfAreaKey));
		po.setTenure(getSpinnerValue(tenureSpinner, R.array.tenureKey));
		po.setMinSize(hPO.getMinSize());
		po.setMaxSize(hPO.getMaxSize());
		po.setPostalCode(this.currentPostalCode);
		po.bedrooms = hPO.bedrooms;
		po.bedroomsMax = hPO.bedroomsMax;
		String minAge = getSpinnerValue(compleSpinner, R.array.completionKey);
		if (StringUtil.isNullOrEmpty(minAge)) {
			po.setMinAge(hPO.getMinAge());
		} else {
			po.setMinAge(minAge);
		}
		po.setMaxAge(hPO.getMaxAge());
		po.setPropertyType(searchPropertyTypes);
		it.putExtra("SearchCriteria", po);
		it.putExtra("projectType", projectType);
		startActivity(it);
	}
	
	@Override
	protected void goToCurrentLocationSearchResultForShakeLocation() {
		Intent it = new Intent(this,
				SearchTransactionsByCurrentLocationActivity.class);
		
		SearchCriteriaPO po = new SearchCriteriaPO();
		po.setRadius("0");
		po.setTypeOfArea("");
		po.setTenure("0");
		po.setMinSize(hPO.getMinSize());
		po.setMaxSize(hPO.getMaxSize());
		po.setPostalCode(this.currentPostalCode);
		
		// minAge is always empty here, so the branch below always takes hPO's min age.
		String minAge = "";
		if (StringUtil.isNullOrEmpty(minAge)) {
			po.setMinAge(hPO.getMinAge());
		} else {
			po.setMinAge(minAge);
		}
		po.setMaxAge(hPO.getMaxAge());
		po.setPropertyType(searchPropertyTypes);
		
		it.putExtra("SearchCriteria", po);
		it.putExtra("projectType", projectType);
		// Started for a result so a cancelled result returns to the REQUEST_SHAKE_CURRENT_LOCATION
		// branch in onActivityResult.
		startActivityForResult(it, REQUEST_SHAKE_CURRENT_LOCATION);
	}

	@Override
	void generateIntentParamForPropertyTypeSelection(String currentView,
			Intent it) {
		it.putExtra("selectedPropertyType", selectedPropertyTypeList);
		it.putExtra("selectedPropertyType", selectedPropertyTypeList);

		if ("2".equals(projectType)) {
			if ("hdbtown".equals(currentView)) {
				it.putExtra("displayHDB", true);
			} else if ("district".equals(currentView)) {
				it.putExtra("displayDistrict", true);
			} else if ("currentLocation".equals(currentView)) {
				it.putExtra("displayDistrict", true);
				it.putExtra("displayHDB", true);
			}
		} else if ("3".equals(projectType)) {
			it.putExtra("displayCommercial", true);
		}
	}

	@Override
	protected boolean getDistanceSearchCheckBox() {
		return false;
	}

	@Override
	protected void goToyKeywordSearch(String keyword) {
		Intent it = new Intent(this, SearchTransactionsByKeywordActivity.class);
		it.putExtra("searchByProject", (!byDistanceSearchCheckBox.isChecked()) ? "YES" : "NO");
		it.putExtra("searchText", keyword);
		it.putExtra("projectType", projectType);
		startActivity(it);
	}

	/**
	 * Returns null for any currentView other than the three page names, e.g. while still on the
	 * keyword page; resetRefineSearch dereferences the result, so it needs one of the three set.
	 */
	private ViewGroup getCurrentViewGroup() {
		return "district".equals(currentView) ? districtView
				: "hdbtown".equals(currentView) ? hdbTownView :
					"currentLocation".equals(currentView) ? currentLocationView : null;
	}

	@Override
	void resetRefineSearch() {
		System.out.println("resetRefineSearch");
		ViewGroup currentV = getCurrentViewGroup();
			EditText propertyTypeEditText = (EditText) currentV.findViewById(R.id.editText_propertyType);
			Spinner typeOfAreaSpinner = (Spinner) currentV.findViewById(R.id.spinner_typeOfArea);
			Spinner radiusSpinner = (Spinner) currentV.findViewById(R.id.spinner_radius);
			Spinner tenureSpinner = (Spinner) currentV.findViewById(R.id.spinner_tenure);
			
			textViewSize = (TextView) findViewById(R.id.textview_size_range);			
			
			Spinner completionSpinner = (Spinner) currentV.findViewById(R.id.spinner_completion);
			textViewAge = (TextView) findViewById(R.id.textview_age_range);

			// Cached after the first lookup; only searched for again while it is still null.
			if(textViewBedRooms == null){
				textViewBedRooms = (TextView) findViewById(R.id.textview_bedroom_type);
			}
			if(textViewBedRooms != null){
				textViewBedRooms.setText("Any");
			}
			
			if (typeOfAreaSpinner != null) {
				typeOfAreaSpinner.setSelection(0);
			}
			
			if(radiusSpinner != null) {
				// Index 2 matches the default radius chosen in setupRefineSearchPanel.
				radiusSpinner.setSelection(2);
			}
			
			if (tenureSpinner != null) {
				tenureSpinner.setSelection(0);
			}
			textViewSize.setText("Any");
			
			
			if (completionSpinner != null) {
				completionSpinner.setSelection(0);
			}
			if (textViewAge != null) {
				textViewAge.setText("Any");
			}
			
			textViewAgeHDB = (TextView) findViewById(R.id.textview_age_range_hdb);
			if (textViewAgeHDB != null) {
				textViewAgeHDB.setText("Any");
			}	

			// Property types and every picker bound are dropped together: replacing hPO discards
			// size, age and bedroom keys, so the next search sends none of them.
			selectedPropertyTypeList = new String[] {};
			if (propertyTypeEditText != null) {
				propertyTypeEditText.setHint(getString(R.string.any));
			}
			hPO = new SearchCriteriaPO();
	}

	@Override
	protected String getSearchHint() {
		return getString(R.string.searchBy_transactionHint);
	}

	@Override
	protected String getCheckedHint(boolean checkListings) {
		// Returns the checked hint when checkListings is true, otherwise the same text as
		// getSearchHint.
		if (checkListings) {
			return getString(R.string.searchBy_transactionCheckedHint);
		} else {
			return getString(R.string.searchBy_transactionHint);
		}
	}

	@Override
	protected String getCheckBoxText() {
		return getString(R.string.searchBy_transactionCheckedBoxText);
	}

	/**
	 * Uses the transaction size arrays under the asking-price title; request code 9 sends the
	 * result to the size branch, so it fills hPO min/max size and the size text view.
	 */
	public void selectAskingPriceRange(View v) {
		String[] size_values = getResources().getStringArray(
				R.array.transactionSizeValue);
		String[] size_keys = getResources().getStringArray(
				R.array.transactionSizeKey);
		String title = getResources().getString(R.string.askingPrice);
		goToDoublePickerActivity(size_keys, size_keys, size_values, size_values,
				title, 9);
	}

	/**
	 * Same lists as selectAgeRangeHDB; only the request code differs, and that decides which text
	 * view onActivityResult updates first.
	 */
	public void selectAgeRange(View v) {
		String[] size_values = getResources().getStringArray(
				R.array.propertyAgeValue);
		String[] size_keys = getResources().getStringArray(
				R.array.propertyAgeKey);
		String title = getResources().getString(
				R.string.srxCirclesPostEditListing_age);
		goToDoublePickerActivity(size_keys, size_keys, size_values, size_values,
				title, REQUEST_CODE_SELECT_AGE_RANGE);
	}

	public void selectAgeRangeHDB(View v) {
		String[] size_values = getResources().getStringArray(
				R.array.propertyAgeValue);
		String[] size_keys = getResources().getStringArray(
				R.array.propertyAgeKey);
		String title = getResources().getString(
				R.string.srxCirclesPostEditListing_age);
		goToDoublePickerActivity(size_keys, size_keys, size_values, size_values,
				title, REQUEST_CODE_SELECT_AGE_RANGE_HDB);
	}

	/**
	 * Bedroom keys end up in hPO.bedrooms and hPO.bedroomsMax, read by the district and
	 * current-location searches.
	 */
	public void selectBedroomType(View v) {
		String[] size_values = getResources().getStringArray(
				R.array.bedroomValue);
		String[] size_keys = getResources().getStringArray(R.array.bedroomKey);
		String title = getResources().getString(R.string.bedroom);
		goToDoublePickerActivity(size_keys, size_keys, size_values, size_values,
				title, REQUEST_CODE_SELECT_BEDROOM_TYPE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("on activity result "+requestCode+""+resultCode);
		if (requestCode == REQUEST_CODE_SELECT_SIZE_RANGE
				&& resultCode == Activity.RESULT_OK) {
			hPO.setMinSize(data.getStringExtra("key1"));
			hPO.setMaxSize(data.getStringExtra("key2"));
			String sizeMin = data.getStringExtra("value1");
			String sizeMax = data.getStringExtra("value2");
			Log.d("BUILT SIZE RANGE", sizeMin + " "
					+ data.getStringExtra("key1"));

			textViewSize = (TextView) findViewById(R.id.textview_size_range);
			if (sizeMin.equals("Any") && sizeMax.equals("Any")) {
				textViewSize.setText("Any");
			} else {
				textViewSize.setText(sizeMin + " to " + sizeMax);

			}			

			
		} else if (requestCode == REQUEST_CODE_SELECT_AGE_RANGE
				&& resultCode == Activity.RESULT_OK) {
			hPO.setMinAge(data.getStringExtra("key1"));
			hPO.setMaxAge(data.getStringExtra("key2"));
			String ageMin = data.getStringExtra("value1");
			String ageMax = data.getStringExtra("value2");

			// When the plain age view is absent, the HDB age view shows the result instead; both
			// age branches store into the same hPO min/max age.
			textViewAge = (TextView) findViewById(R.id.textview_age_range);
			if (textViewAge != null) {
				if (ageMin.equals("Any") && ageMax.equals("Any")) {
					textViewAge.setText("Any");
				} else {
					textViewAge.setText(ageMin + " to " + ageMax);

				}
			} else {
				textViewAge = (TextView) findViewById(R.id.textview_age_range_hdb);
				if (textViewAge != null) {
					if (ageMin.equals("Any") && ageMax.equals("Any")) {
						textViewAge.setText("Any");
					} else {
						textViewAge.setText(ageMin + " to " + ageMax);

					}
				}

			}

		} else if (requestCode == REQUEST_CODE_SELECT_AGE_RANGE_HDB
				&& resultCode == Activity.RESULT_OK) {
			hPO.setMinAge(data.getStringExtra("key1"));
			hPO.setMaxAge(data.getStringExtra("key2"));
			String ageMin = data.getStringExtra("value1");
			String ageMax = data.getStringExtra("value2");

			textViewAgeHDB = (TextView) findViewById(R.id.textview_age_range_hdb);
			if (textViewAgeHDB != null) {
				if (ageMin.equals("Any") && ageMax.equals("Any")) {
					textViewAgeHDB.setText("Any");
				} else {
					textViewAgeHDB.setText(ageMin + " to " + ageMax);
				}
			} else {
				textViewAgeHDB = (TextView) findViewById(R.id.textview_age_range);
			}

		} else if (requestCode == REQUEST_CODE_SELECT_BEDROOM_TYPE
				&& resultCode == Activity.RESULT_OK) {
			// Bedroom bounds are written straight to hPO's fields and are copied into the criteria
			// when a district or current-location search starts.
			hPO.bedrooms = data.getStringExtra("key1");
			hPO.bedroomsMax = data.getStringExtra("key2");
			String bedroom1 = data.getStringExtra("value1");
			String bedroom2 = data.getStringExtra("value2");

			textViewBedRooms = (TextView) findViewById(R.id.textview_bedroom_type);
			if (bedroom1.equals("Any") && bedroom2.equals("Any")) {
				textViewBedRooms.setText("Any");
			} else {
				textViewBedRooms.setText(bedroom1 + " to " + bedroom2);
			}
			
		} else if(requestCode == REQUEST_SHAKE_CURRENT_LOCATION && resultCode == Activity.RESULT_CANCELED){
			String strSubscriptionType = UserDao.getSubscriptionType(this);
			
			if(StringUtil.isNullOrEmpty(strSubscriptionType) || strSubscriptionType.equals("HRH")) {
				UIUtil.getAlertDialog(this, "Agent Connect", "HDB Transactor are not allowed to use this feature. ").show();
			}else{				
				if (currentView != "currentLocation") {
					if (canSearchByHDB()) {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 3, true);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 2, true);
					}
					currentView = "currentLocation";
					t2.removeAction();
				}
			}
		}
	}
	
	/**
	 * Both sensor callbacks only forward to the base class, which holds the sensor handling.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		super.onSensorChanged(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		super.onAccuracyChanged(sensor, accuracy);
	}
	
	/**
	 * Left empty: scroll state and offsets do not affect the search state kept here.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

}
