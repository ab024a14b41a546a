/*
 * Builds one property alert criterion on a four-page pager of keyword, district, HDB town and
 * current location, using the search screens of SearchMenuBaseActivity. Where the base class would
 * show district, town or location results, this class instead calls addAlertCriteria. That method
 * reads the refine-panel widgets of the current page into a SearchCriteriaPO and flattens it into
 * a parameter map. It posts the map with SimpleRequestResponseTask, and on success a dialog leads
 * to MyAlertActivity. The shared string currentView picks which page's ViewGroup every reader
 * uses, so it must already name a location page before a criterion is read or submitted.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrentLocationProvider;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyAlertAddNewCriteriaActivity extends SearchMenuBaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, CurrentLocationProvider.OnLocationResult {

	/**
	 * Sale and rent codes sent as saleOrRent, chosen by the sale radio button in
	 * populateSearchCriteriaPO.
	 */
	private static final String TRANSACTION_TYPE_SALE = "S";
	private static final String TRANSACTION_TYPE_RENT = "R";

	/**
	 * Sent as the "action" entry of every map built by populateAddAlertParameterMap.
	 */
	protected static String ACTION_AGENT_CONNECT_ADD_AGENT_CONNECT_NETWORK = "addAgentConnectNetwork";

	/**
	 * Listing type codes: "A" when the all-listings radio button is checked, otherwise "M".
	 */
	private static final String LISTING_TYPE_ALL = "A";
	private static final String LISTING_TYPE_SRX_CIRCLES = "M";

	/**
	 * Keys of the request body built in populateAddAlertParameterMap.
	 */
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_LOCATION_TYPE = "locationType";
	protected static final String PARAM_SALE_RENT = "saleOrRent";
	protected static final String PARAM_ROOM_RENTAL = "roomRental";
	protected static final String PARAM_BEDROOMS_MIN = "bedroomMin";
	protected static final String PARAM_BEDROOMS_MAX = "bedroomMax";
	protected static final String PARAM_BUILT_MIN = "builtMin";
	protected static final String PARAM_BUILT_MAX = "builtMax";
	protected static final String PARAM_PSF_MIN = "psfMin";
	protected static final String PARAM_PSF_MAX = "psfMax";
	protected static final String PARAM_ASKING_MIN = "askingMin";
	protected static final String PARAM_ASKING_MAX = "askingMax";
	protected static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
	protected static final String PARAM_LISTING_TYPE = "listingType";
	protected static final String PARAM_DISTRICTS = "districts";

	protected static final String PARAM_POSTAL_CODE = "postalCode";
	protected static final String PARAM_TYPE_OF_AREA = "typeOfArea";
	protected static final String PARAM_TENURE = "tenure";
	protected static final String PARAM_SEARCH_TYPE = "searchType";
	protected static final String PARAM_HDB_TOWNS = "hdbTowns";
	protected static final String PARAM_NETWORK_NAME = "networkName";

	/**
	 * Kept so the nested response and dialog callbacks can use the activity as their Context.
	 */
	private MyAlertAddNewCriteriaActivity activity = this;

	/**
	 * Four pages, matching positions 0 to 3 in instantiateView; the title is set through t2.
	 */
	@Override
	void setTotalPages() {
		super.TOTAL_PAGES = 4;
		t2.setTitle(getString(R.string.add_alert_critera));
	}

	/**
	 * Maps the position modulo TOTAL_PAGES to currentView, and getCurrentViewGroup reads that
	 * value later. Position 0, the keyword page, leaves currentView as it was. For example,
	 * position 7 with 4 pages gives 3, which selects currentLocation and starts a location lookup
	 * each time that page is shown.
	 */
	@Override
	void handlePageSelectedDisplay(int position) {

		// Closes the keyboard opened for the keyword field before the page changes.
		UIUtil.removeKeyboard(MyAlertAddNewCriteriaActivity.this, this.textViewKeyword);

		if (position % TOTAL_PAGES == 1) {
			this.currentView = "district";
		} else if (position % TOTAL_PAGES == 2) {
			this.currentView = "hdbtown";
		} else if (position % TOTAL_PAGES == 3) {
			this.currentView = "currentLocation";
			getCurrentLocation();
		}

	}

	@Override
	void getParameters() {
		// Marks project searches started from this screen with "ALERT" for the base class.
		super.projectCallFrom = "ALERT";
	}

	@Override
	View instantiateView(int position) {
		// Any position outside 0 to 3 gets no view.
		if (position == 0) {
			return createSearchByKeywordView();
		} else if (position == 1) {
			return createSearchByDistrictView();
		} else if (position == 2) {
			return createSearchByHDBTownView();
		} else if (position == 3) {
			return createSearchByCurrentLocation();
		}
		return null;
	}

	@Override
	ViewGroup getRefineSearchView() {
		// The alert layouts supply the criteria name field that getCriteriaName reads.
		return (ViewGroup) getLayoutInflater().inflate(R.layout.my_alert_refine, null);
	}

	@Override
	ViewGroup getDistrictFlipper() {
		return (ViewGroup) getLayoutInflater().inflate(R.layout.my_alert_add_by_district_flipper, null);
	}

	@Override
	ViewGroup getHDBTownFlipper() {
		return (ViewGroup) getLayoutInflater().inflate(R.layout.my_alert_add_by_hdb_town_flipper, null);
	}

	@Override
	void goToHDBTownSearchActivity(String[] hdbTowns) {
		// Instead of opening a results screen, the chosen towns or districts are submitted at once
		// as an alert.
		addAlertCriteria(hdbTowns);
	}

	@Override
	void goToDistrictSearchActivity(String[] selectedDistricts) {
		addAlertCriteria(selectedDistricts);
	}

	private String getCriteriaName() {
		// Looks in the current page's group, so it depends on currentView; an untouched field
		// gives an empty string.
		return ((EditText) getCurrentViewGroup().findViewById(R.id.editText_criteriaName)).getText().toString();
	}

	@Override
	void goToCurrentLocationSearchResult() {

		// No location list: populateAddAlertParameterMap then chooses its location type from the
		// radius branch.
		addAlertCriteria(null);
	}

	/**
	 * The shake-location path does nothing on this screen.
	 */
	@Override
	void goToCurrentLocationSearchResultForShakeLocation() {

	}

	@Override
	void handleDistrictSearchCriteriaDisplay() {
		// Both location pages refresh the same summary fields.
		populateSearchCriteriaDisplay();
	}

	@Override
	void handleHDBTownSearchCriteriaDisplay() {
		populateSearchCriteriaDisplay();
	}

	/**
	 * A click on the keyword field starts the keyword search. Each option button moves the pager
	 * forward by a fixed offset and sets currentView at once, rather than waiting for
	 * handlePageSelectedDisplay.
	 */
	public void onClick(View v) {

		UIUtil.removeKeyboard(MyAlertAddNewCriteriaActivity.this, this.textViewKeyword);

		int viewID = v.getId();

		if (viewID == R.id.autoCompleteTextView_searchByKeyword) {
			searchByKeywords();
		} else if (viewID == R.id.button_searchByDistrictOption) {
			// From the keyword page 0, +1 lands on page 1 (district), +2 on page 2 (HDB town) and
			// +3 on page 3 (current location). From any other page the same offsets land on
			// different pages.
			this.viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			this.currentView = "district";
		} else if (viewID == R.id.button_searchByHDBTownOption) {
			this.viewPager.setCurrentItem(viewPager.getCurrentItem() + 2, true);
			this.currentView = "hdbtown";
		} else if (viewID == R.id.button_searchByCurrentLocationOption) {
			this.viewPager.setCurrentItem(viewPager.getCurrentItem() + 3, true);
			this.currentView = "currentLocation";
		}
	}

	/**
	 * Colours the sale/rent and listing-type labels red when checked and black otherwise. It then
	 * copies the display arrays' values for the price and bedroom spinners, plus the property type
	 * hint, into hidden summary TextViews. Labels that are missing from the layout are skipped by
	 * the null checks.
	 */
	private void populateSearchCriteriaDisplay() {
		ViewGroup group = getCurrentViewGroup();
		RadioButton saleRadioButton = (RadioButton) group.findViewById(R.id.radioButton_sale);
		RadioButton rentRadioButton = (RadioButton) group.findViewById(R.id.radioButton_rent);
		TextView textView_sale = (TextView) group.findViewById(R.id.textView_sale);
		TextView textView_rent = (TextView) group.findViewById(R.id.textView_rent);
		if (textView_sale != null) {
			textView_sale.setTextColor(saleRadioButton.isChecked() ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));
		}
		if (textView_rent != null) {
			textView_rent.setTextColor(rentRadioButton.isChecked() ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));
		}

		RadioButton allListingsRadioButton = (RadioButton) findViewById(R.id.radioButton_allListings);
		RadioButton srxCirclesRadioButton = (RadioButton) findViewById(R.id.radioButton_srxCircles);
		TextView textView_allListings = (TextView) group.findViewById(R.id.textView_allListings);
		TextView textView_srxCircles = (TextView) group.findViewById(R.id.textView_srxCicles);

		TextView propertyTypeHiddenTextView = (TextView) group.findViewById(R.id.textView_propertyTypeValue);
		TextView askingPriceMinHiddenTextView = (TextView) group.findViewById(R.id.textView_minPriceValue);
		TextView askingPriceMaxHiddenTextView = (TextView) group.findViewById(R.id.textView_maxPriceValue);

		TextView bedroomMinHiddenTextView = (TextView) group.findViewById(R.id.textView_minBedValue);
		TextView bedroomMaxHiddenTextView = (TextView) group.findViewById(R.id.textView_maxBedValue);

		EditText propertyTypeEditText = (EditText) group.findViewById(R.id.editText_propertyType);
		String askingPriceMinValue;
		String askingPriceMaxValue;
		// The price summary comes from whichever price spinner pair toggleSaleRentDisplay
		// currently shows.
		if (saleRadioButton.isChecked()) {
			Spinner askingPriceMinSpinner = (Spinner) group.findViewById(R.id.spinner_minPrice);
			Spinner askingPriceMaxSpinner = (Spinner) group.findViewById(R.id.spinner_maxPrice);
			askingPriceMinValue = getSpinnerValue(askingPriceMinSpinner, R.array.askingPriceValue);
			askingPriceMaxValue = getSpinnerValue(askingPriceMaxSpinner, R.array.askingPriceValue);
		} else {
			Spinner rentMinPriceSpinner = (Spinner) group.findViewById(R.id.spinner_rentMinPrice);
			Spinner rentMaxPriceSpinner = (Spinner) group.findViewById(R.id.spinner_rentMaxPrice);
			askingPriceMinValue = getSpinnerValue(rentMinPriceSpinner, R.array.askingPriceRentValue);
			askingPriceMaxValue = getSpinnerValue(rentMaxPriceSpinner, R.array.askingPriceRentValue);
		}

		Spinner bedroomMinSpinner = (Spinner) group.findViewById(R.id.spinner_minBedroom);
		Spinner bedroomMaxSpinner = (Spinner) group.findViewById(R.id.spinner_maxBedroom);

		if (textView_allListings != null)
			textView_allListings.setTextColor(allListingsRadioButton.isChecked() ? getResources().getColor(R.color.red) : getResources().getColor(
					R.color.black));
		if (textView_srxCircles != null)
			textView_srxCircles.setTextColor(srxCirclesRadioButton.isChecked() ? getResources().getColor(R.color.red) : getResources().getColor(
					R.color.black));

		// Uses the hint, not typed text; resetRefineSearch puts the "any" string there.
		propertyTypeHiddenTextView.setText(propertyTypeEditText.getHint());
		askingPriceMinHiddenTextView.setText(askingPriceMinValue);
		askingPriceMaxHiddenTextView.setText(askingPriceMaxValue);
		bedroomMinHiddenTextView.setText(getSpinnerValue(bedroomMinSpinner, R.array.bedroomValue));
		bedroomMaxHiddenTextView.setText(getSpinnerValue(bedroomMaxSpinner, R.array.bedroomValue));
	}

	/**
	 * Layout click handlers for the rent and sale choices; the clicked view is ignored.
	 */
	public void displayRentInfo(View view) {
		toggleSaleRentDisplay(false);
	}

	public void displaySaleInfo(View view) {
		toggleSaleRentDisplay(true);
	}

	/**
	 * Shows only the price and PSF rows for the chosen transaction, and shows the room rental row
	 * only for rent. populateSearchCriteriaPO picks spinners by the same sale flag, so what is
	 * visible matches what is sent.
	 */
	private void toggleSaleRentDisplay(boolean isSale) {
		ViewGroup group = getCurrentViewGroup();
		group.findViewById(R.id.linearlayout_roomRental).setVisibility(isSale ? View.GONE : View.VISIBLE);
		group.findViewById(R.id.linearlayout_minPrice).setVisibility(isSale ? View.VISIBLE : View.GONE);
		group.findViewById(R.id.linearlayout_maxPrice).setVisibility(isSale ? View.VISIBLE : View.GONE);
		group.findViewById(R.id.linearlayout_rentMinPrice).setVisibility(isSale ? View.GONE : View.VISIBLE);
		group.findViewById(R.id.linearlayout_rentMaxPrice).setVisibility(isSale ? View.GONE : View.VISIBLE);

		group.findViewById(R.id.linearlayout_minPSF).setVisibility(isSale ? View.VISIBLE : View.GONE);
		group.findViewById(R.id.linearlayout_maxPSF).setVisibility(isSale ? View.VISIBLE : View.GONE);
		group.findViewById(R.id.linearlayout_rentMinPSF).setVisibility(isSale ? View.GONE : View.VISIBLE);
		group.findViewById(R.id.linearlayout_rentMaxPSF).setVisibility(isSale ? View.GONE : View.VISIBLE);
	}

	/**
	 * Sets every refine spinner back to position 0, clears the selected property types, restores
	 * the "any" hint, checks sale and all listings, and shows the sale rows.
	 */
	@Override
	void resetRefineSearch() {
		View currentLayout = getCurrentViewGroup();

		EditText propertyTypeEditText = (EditText) currentLayout.findViewById(R.id.editText_propertyType);
		Spinner askingPriceMinSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_minPrice);
		Spinner askingPriceMaxSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_maxPrice);
		Spinner rentMinPriceSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_rentMinPrice);
		Spinner rentMaxPriceSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_rentMaxPrice);
		Spinner sizeMinSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_minBedroom);
		Spinner sizeMaxSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_maxBedroom);
		Spinner bedroomMinSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_minSize);
		Spinner bedroomMaxSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_maxSize);

		Spinner minPsfSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_minPSF);
		Spinner maxPsfSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_maxPSF);
		Spinner rentMinPsfSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_rentMinPSF);
		Spinner rentMaxPsfSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_rentMaxPSF);

		Spinner radiusSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_radius);
		Spinner rentalTypeSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_rentalType);

		Spinner tenureSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_tenure);
		Spinner typeOfAreaSpinner = (Spinner) currentLayout.findViewById(R.id.spinner_typeOfArea);
		typeOfAreaSpinner.setSelection(0);
		tenureSpinner.setSelection(0);

		askingPriceMinSpinner.setSelection(0);
		askingPriceMaxSpinner.setSelection(0);
		rentMinPriceSpinner.setSelection(0);
		rentMaxPriceSpinner.setSelection(0);
		sizeMinSpinner.setSelection(0);
		sizeMaxSpinner.setSelection(0);
		bedroomMinSpinner.setSelection(0);
		bedroomMaxSpinner.setSelection(0);

		minPsfSpinner.setSelection(0);
		maxPsfSpinner.setSelection(0);
		rentMinPsfSpinner.setSelection(0);
		rentMaxPsfSpinner.setSelection(0);
		rentalTypeSpinner.setSelection(0);
		// An empty array rather than null, so the property type picker receives an empty
		// selection.
		selectedPropertyTypeList = new String[] {};
		propertyTypeEditText.setHint(getString(R.string.any));

		((RadioButton) currentLayout.findViewById(R.id.radioButton_sale)).setChecked(true);
		((RadioButton) currentLayout.findViewById(R.id.radioButton_allListings)).setChecked(true);
		// setChecked does not run the layout click handler displaySaleInfo, so the rows are
		// switched here directly.
		toggleSaleRentDisplay(true);
	}

	/**
	 * Hides the back and cancel controls, and the criteria name field closes the keyboard when it
	 * loses focus. The current-location page also gets its own title and shows the radius and
	 * criterion name rows.
	 */
	@Override
	void setupRefineSearchPanel(String viewName, ViewGroup refineSearchViewGroup) {
		final EditText criteriaEditText = (EditText) refineSearchViewGroup.findViewById(R.id.editText_criteriaName);
		refineSearchViewGroup.findViewById(R.id.layout_back).setVisibility(View.GONE);
		refineSearchViewGroup.findViewById(R.id.button_refineCancel).setVisibility(View.GONE);
		if (criteriaEditText != null) {
			criteriaEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View view, boolean hasFocus) {
					if (!hasFocus) {
						hideKeyboard(criteriaEditText);
					}
				}
			});
		}
		// Property type setup runs for every page before the current-location extras.
		setUpRefineSearchPropertyTypeElement(viewName, refineSearchViewGroup);
		if ("currentLocation".equals(viewName)) {
			((TextView) refineSearchViewGroup.findViewById(R.id.textview_refineSearchTitle)).setText(R.string.searchby_currentLocationtitle);
			refineSearchViewGroup.findViewById(R.id.linearlayout_searchRadius).setVisibility(View.VISIBLE);

			Spinner radiusSpinner = (Spinner) refineSearchViewGroup.findViewById(R.id.spinner_radius);
			refineSearchViewGroup.findViewById(R.id.linearlayout_criterionName).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chooses which groups the property type picker offers: HDB only for hdbtown, district and
	 * commercial for district, and all three for currentLocation. Any other view name passes only
	 * the current selection.
	 */
	@Override
	void generateIntentParamForPropertyTypeSelection(String viewName, Intent propertyTypeSelectionIntent) {
		propertyTypeSelectionIntent.putExtra("selectedPropertyType", selectedPropertyTypeList);
		if ("hdbtown".equals(viewName)) {
			propertyTypeSelectionIntent.putExtra("displayHDB", true);
		} else if ("district".equals(viewName)) {
			propertyTypeSelectionIntent.putExtra("displayDistrict", true);
			propertyTypeSelectionIntent.putExtra("displayCommercial", true);
		} else if ("currentLocation".equals(viewName)) {
			propertyTypeSelectionIntent.putExtra("displayDistrict", true);
			propertyTypeSelectionIntent.putExtra("displayHDB", true);
			propertyTypeSelectionIntent.putExtra("displayCommercial", true);
		}
	}

	/**
	 * Keyword alerts go to a separate activity. isProjectSearch is "YES" when the distance check
	 * box is unchecked and "NO" when it is checked.
	 */
	@Override
	protected void goToyKeywordSearch(String keyword) {
		Intent intent = new Intent(this, MyAlertAddNewCriteriaByKeywordActivity.class);
		if (!this.byDistanceSearchCheckBox.isChecked())
			intent.putExtra("isProjectSearch", "YES");
		else
			intent.putExtra("isProjectSearch", "NO");

		intent.putExtra("searchText", keyword);
		startActivity(intent);
	}

	@Override
	protected String getSearchHint() {
		return getString(R.string.searchBy_transactionHint);
	}

	@Override
	protected String getCheckedHint(boolean isRent) {
		// A true rent flag gives the checked hint; false gives the plain hint.
		if (isRent)
			return getString(R.string.searchBy_transactionCheckedHint);
		else
			return getString(R.string.searchBy_transactionHint);
	}

	@Override
	protected String getCheckBoxText() {
		return getString(R.string.searchBy_transactionCheckedBoxText);
	}

	/**
	 * Gives the root view of the page named by currentView. The keyword page or an unset value
	 * gives null, so callers that use the result need one of the three location pages selected.
	 */
	private ViewGroup getCurrentViewGroup() {
		if ("district".equals(this.currentView)) {
			return districtView;
		} else if ("hdbtown".equals(this.currentView)) {
			return hdbTownView;
		} else if ("currentLocation".equals(this.currentView)) {
			return currentLocationView;
		}
		return null;
	}

	private boolean isSaleSelected(ViewGroup group) {
		RadioButton saleRadioButton = (RadioButton) group.findViewById(R.id.radioButton_sale);
		return saleRadioButton.isChecked();
	}

	private boolean isAllListingsSelected(ViewGroup group) {
		RadioButton allListingsRadioButton = (RadioButton) group.findViewById(R.id.radioButton_allListings);
		return allListingsRadioButton.isChecked();
	}

	/**
	 * Fills a SearchCriteriaPO from the current page using the key arrays, while
	 * populateSearchCriteriaDisplay reads value arrays for the same spinners. Property types come
	 * from searchPropertyTypes and the postal code from currentPostalCode.
	 */
	private SearchCriteriaPO populateSearchCriteriaPO() {
		SearchCriteriaPO searchCriteriaPO = new SearchCriteriaPO();
		ViewGroup group = getCurrentViewGroup();

		searchCriteriaPO.setPropertyType(MyAlertAddNewCriteriaActivity.this.searchPropertyTypes);
		Spinner askingPriceMinSpinner = (Spinner) group.findViewById(R.id.spinner_minPrice);
		Spinner askingPriceMaxSpinner = (Spinner) group.findViewById(R.id.spinner_maxPrice);
		Spinner rentMinPriceSpinner = (Spinner) group.findViewById(R.id.spinner_rentMinPrice);
		Spinner rentMaxPriceSpinner = (Spinner) group.findViewById(R.id.spinner_rentMaxPrice);
		Spinner bedroomMinSpinner = (Spinner) group.findViewById(R.id.spinner_minBedroom);
		Spinner bedroomMaxSpinner = (Spinner) group.findViewById(R.id.spinner_maxBedroom);
		Spinner sizeMinSpinner = (Spinner) group.findViewById(R.id.spinner_minSize);
		Spinner sizeMaxSpinner = (Spinner) group.findViewById(R.id.spinner_maxSize);
		Spinner minPsfSpinner = (Spinner) group.findViewById(R.id.spinner_minPSF);
		Spinner maxPsfSpinner = (Spinner) group.findViewById(R.id.spinner_maxPSF);
		Spinner rentMinPsfSpinner = (Spinner) group.findViewById(R.id.spinner_rentMinPSF);
		Spinner rentMaxPsfSpinner = (Spinner) group.findViewById(R.id.spinner_rentMaxPSF);
		Spinner radiusSpinner = (Spinner) group.findViewById(R.id.spinner_radius);
		Spinner rentalTypeSpinner = (Spinner) group.findViewById(R.id.spinner_rentalType);
		Spinner typeOfAreaSpinner = (Spinner) group.findViewById(R.id.spinner_typeOfArea);
		Spinner tenureSpinner = (Spinner) group.findViewById(R.id.spinner_tenure);

		// Tenure and area type are read on every page, whatever the transaction.
		searchCriteriaPO.setTenure(getSpinnerValue(tenureSpinner, R.array.tenureKey));
		searchCriteriaPO.setTypeOfArea(getSpinnerValue(typeOfAreaSpinner, R.array.typeOfAreaKeyShort));

		// Both codes come from radio buttons, so they are set on every criterion.
		searchCriteriaPO.setSaleRent(isSaleSelected(group) ? TRANSACTION_TYPE_SALE : TRANSACTION_TYPE_RENT);
		searchCriteriaPO.setListingsType(isAllListingsSelected(group) ? LISTING_TYPE_ALL : LISTING_TYPE_SRX_CIRCLES);

		// Price and PSF come from the sale or rent spinner pair, matching the rows
		// toggleSaleRentDisplay shows.
		if (isSaleSelected(group)) {
			searchCriteriaPO.setMinPrice(getSpinnerValue(askingPriceMinSpinner, R.array.askingPriceKey));
			searchCriteriaPO.setMaxPrice(getSpinnerValue(askingPriceMaxSpinner, R.array.askingPriceKey));
			searchCriteriaPO.setMinPSF(getSpinnerValue(minPsfSpinner, R.array.psfKey));
			searchCriteriaPO.setMaxPSF(getSpinnerValue(maxPsfSpinner, R.array.psfKey));
		} else {
			searchCriteriaPO.setMinPrice(getSpinnerValue(rentMinPriceSpinner, R.array.askingPriceRentKey));
			searchCriteriaPO.setMaxPrice(getSpinnerValue(rentMaxPriceSpinner, R.array.askingPriceRentKey));
			searchCriteriaPO.setMinPSF(getSpinnerValue(rentMinPsfSpinner, R.array.psfRentKey));
			searchCriteriaPO.setMaxPSF(getSpinnerValue(rentMaxPsfSpinner, R.array.psfRentKey));
		}

		searchCriteriaPO.setMinBedroom(getSpinnerValue(bedroomMinSpinner, R.array.bedroomKey));
		searchCriteriaPO.setMaxBedroom(getSpinnerValue(bedroomMaxSpinner, R.array.bedroomKey));
		searchCriteriaPO.setMinSize(getSpinnerValue(sizeMinSpinner, R.array.transactionSizeKey));
		searchCriteriaPO.setMaxSize(getSpinnerValue(sizeMaxSpinner, R.array.transactionSizeKey));
		// Radius is read on every page, not only current location, and later decides the fallback
		// location type.
		searchCriteriaPO.setRadius(getSpinnerValue(radiusSpinner, R.array.radiusDistanceKey));
		searchCriteriaPO.setPostalCode(this.currentPostalCode);
		searchCriteriaPO.setRoomRental(getSpinnerValue(rentalTypeSpinner, R.array.rentalTypeKey));
		return searchCriteriaPO;
	}

	/**
	 * Builds the parameter map from the current page at call time and posts it to the base URL
	 * plus the fixed path, naming "Success" as the response key. execute starts the request; the
	 * dialog is built in handleResponse.
	 */
	private void addAlertCriteria(String[] locList) {

		SimpleRequestResponseTask responseTask = new SimpleRequestResponseTask(MyAlertAddNewCriteriaActivity.this, PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke", populateAddAlertParameterMap(locList), "Success",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					public void handleResponse(JSONObject jsonObj) throws Exception {
						// Reads the message under "Success", the same key given to the task;
						// getString throws if it is absent.
						final String addAlertRespond = jsonObj.getString("Success");
						// Cancelable, so dismissing with back closes the dialog without opening
						// the alert list.
						AlertDialog alertDialog = new AlertDialog.Builder(MyAlertAddNewCriteriaActivity.this.activity).setMessage(addAlertRespond)
								.setTitle(R.string.app_name).setCancelable(true)
								.setNeutralButton(MyAlertAddNewCriteriaActivity.this.activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										// OK opens MyAlertActivity; this activity is not finished
										// here.
										Intent intent = new Intent(MyAlertAddNewCriteriaActivity.this.activity, MyAlertActivity.class);
										MyAlertAddNewCriteriaActivity.this.activity.startActivity(intent);

									}
								}).create();
						alertDialog.show();

					}
				});

		responseTask.execute();

	}

	/**
	 * District or town lists are attached only when currentView matches and the list is non-null.
	 * Filters that are null are left out, so the server gets only what was chosen.
	 */
	private Map<String, String> populateAddAlertParameterMap(String[] locList) {
		SearchCriteriaPO searchCriteriaPO = populateSearchCriteriaPO();
		if ("district".equals(currentView)) {
			if (locList != null) {

				// Joins the array into one string with StringUtil before it is stored.
				searchCriteriaPO.setDistricts(StringUtil.convertStringArrayToString(locList));

			}
		} else if ("hdbtown".equals(currentView)) {
			if (locList != null) {

				searchCriteriaPO.setHdbTowns(StringUtil.convertStringArrayToString(locList));
			}

		}

		Map<String, String> params = new HashMap<String, String>();
		// The action entry is added first, on every request.
		params.put("action", ACTION_AGENT_CONNECT_ADD_AGENT_CONNECT_NETWORK);

		if (searchCriteriaPO.getSaleRent() != null) {
			params.put(PARAM_SALE_RENT, searchCriteriaPO.getSaleRent());
		}

		if (searchCriteriaPO.getMinBedroom() != null) {
			params.put(PARAM_BEDROOMS_MIN, searchCriteriaPO.getMinBedroom());
		}
		if (searchCriteriaPO.getMaxBedroom() != null) {
			params.put(PARAM_BEDROOMS_MAX, searchCriteriaPO.getMaxBedroom());
		}
		if (searchCriteriaPO.getMinSize() != null) {
			params.put(PARAM_BUILT_MIN, searchCriteriaPO.getMinSize());
		}
		if (searchCriteriaPO.getMaxSize() != null) {
			params.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
		}

		if (searchCriteriaPO.getMinPSF() != null) {
			params.put(PARAM_PSF_MIN, searchCriteriaPO.getMinPSF());
		}

		if (searchCriteriaPO.getMaxPSF() != null) {
			params.put(PARAM_PSF_MAX, searchCriteriaPO.getMaxPSF());
		}

		if (searchCriteriaPO.getMinPrice() != null) {
			params.put(PARAM_ASKING_MIN, searchCriteriaPO.getMinPrice());
		}

		if (searchCriteriaPO.getMaxPrice() != null) {
			params.put(PARAM_ASKING_MAX, searchCriteriaPO.getMaxPrice());
		}

		if (searchCriteriaPO.getPropertyType() != null) {
			params.put(PARAM_SEARCH_PROPERTY_TYPES, searchCriteriaPO.getPropertyType());
		}

		if (searchCriteriaPO.getListingsType() != null) {
			params.put(PARAM_LISTING_TYPE, searchCriteriaPO.getListingsType());
		}

		System.out.println("searchCriteriaPO.getDistricts()" + searchCriteriaPO.getDistricts());
		// Districts are checked for both null and empty, so an empty joined string is not sent;
		// HDB towns are checked only for null.
		if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getDistricts())) {
			params.put(PARAM_DISTRICTS, searchCriteriaPO.getDistricts());
		}

		if (searchCriteriaPO.getHdbTowns() != null) {
			params.put(PARAM_HDB_TOWNS, searchCriteriaPO.getHdbTowns());
		}

		if (searchCriteriaPO.getPostalCode() != null) {
			params.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
		}

		if (searchCriteriaPO.getTypeOfArea() != null) {
			params.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
		}

		if (searchCriteriaPO.getTenure() != null) {
			params.put(PARAM_TENURE, searchCriteriaPO.getTenure());
		}

		// Location type codes: 4 = districts, 6 = HDB towns, 5 = radius around a postal code
		if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getLocationName())) {
			params.put(PARAM_LOCATION_TYPE, searchCriteriaPO.getLocationType());
			params.put(PARAM_SEARCH_TYPE, searchCriteriaPO.getRadius());
		} else if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getDistricts())) {
			System.out.println("in district param");
			params.put(PARAM_LOCATION_TYPE, "4");
		} else if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getHdbTowns())) {
			params.put(PARAM_LOCATION_TYPE, "6");
		} else if (searchCriteriaPO.getRadius() != null) {
			params.put(PARAM_LOCATION_TYPE, "5");
			params.put(PARAM_SEARCH_TYPE, searchCriteriaPO.getRadius());

		}

		// The name is read again from the current page and sent only when non-empty.
		if (!StringUtil.isNullOrEmpty(getCriteriaName())) {
			params.put(PARAM_NETWORK_NAME, getCriteriaName());
		}
		// roomRental is put without a null check; HashMap accepts a null value.
		params.put(PARAM_ROOM_RENTAL, searchCriteriaPO.getRoomRental());

		return params;
	}

	/**
	 * Closes the soft keyboard for the given field.
	 */
	private void hideKeyboard(EditText aEditText) {
		UIUtil.removeKeyboard(this, aEditText);
	}

	/**
	 * Layout click handlers that open help dialogs; the view argument is ignored.
	 */
	public void showListingTypeHelp(View view) {
		UIUtil.showHelpDialog(this, getString(R.string.help_propertySearchCriteriaHelpTitle), getString(R.string.help_propertySearchCriteriaHelpMsg));
	}

	public void showRadiusHelp(View view) {
		UIUtil.showHelpDialog(this, getString(R.string.help_searchRadiusHelpTitle), getString(R.string.help_searchRadiusHelpMsg));
	}

	public void showCriteriaNameHelp(View view) {
		UIUtil.showHelpDialog(this, getString(R.string.help_criteriaNameHelpTitle), getString(R.string.help_criteriaNameHelpMsg));
	}

	/**
	 * Returns true for the distance check box and hides it on this screen.
	 */
	@Override
	protected boolean getDistanceSearchCheckBox() {
		return true;
	}

	@Override
	protected int getDistanceSearchCheckBoxVisibility() {
		return View.GONE;
	}

}
