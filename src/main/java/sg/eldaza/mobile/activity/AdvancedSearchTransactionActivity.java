/*
 * Collects advanced search criteria for transactions into one SearchCriteriaPO, then opens the
 * transaction results screen with it. Each criteria row opens a picker activity under its own
 * request code. onActivityResult stores the returned keys in hPO and shows the returned values in
 * the matching TextView. A search starts from the search button or from the keyword field's
 * right-hand drawable. With a postal code from the Intent it goes straight to searchIt; otherwise
 * gotLocation sends the keyword to a location lookup, and handleTransactionsResponse takes a
 * postal code from the reply before calling searchIt.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.LocationResultPO2;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.tasks.AutoCompleteLocationAsyncTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class AdvancedSearchTransactionActivity extends BaseActivity {

	/**
	 * Holds every criterion sent to the results screen. resetSearchCriteria swaps in a fresh
	 * instance, so anything holding the old one will not see later changes.
	 */
	private SearchCriteriaPO hPO = new SearchCriteriaPO();
	/**
	 * Read from the launching Intent. It decides which property groups the type picker offers and
	 * the projectType sent with the search: "3" when true, "2" otherwise.
	 */
	private boolean showCommercial;
	/**
	 * Extra under which the property type picker returns the chosen type ids as one
	 * comma-separated string.
	 */
	private static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";

	TextView  textViewPropertyType,textViewCompletion, textViewTypeOfArea,
			textViewSize, textViewSearchRadius,textViewLandSize,textViewTenure,textViewMinAge,textViewMaxAge,
			textViewMinSize,textViewMaxSize,textViewAgeRange,sizeOrBuildSize;
	AutoCompleteTextView textViewKeyword;
	Button reset, search;
	RadioButton rbSale;
	/**
	 * Labels chosen last in the property type picker. They are passed back to the picker on each
	 * visit, and their count drives the "<n> Selected" text.
	 */
	String[] selectedPropertyTypeList = {};
	LinearLayout landSizeLayout,rentalTypeLayout,layout_ageRange;

	/**
	 * Each picker result is routed by its request code in onActivityResult, so these values must
	 * stay distinct from one another.
	 */
	private static final int REQUEST_CODE_SELECT_PROPERTY_TYPE = 2;
	private static final int REQUEST_CODE_SELECT_TYPE_OF_AREA = 3;
	private static final int REQUEST_CODE_SELECT_LAND_SIZE = 12;
	private static final int REQUEST_CODE_SELECT_COMPLETION = 9;
	private static final int REQUEST_CODE_SELECT_MIN_SIZE = 6;
	private static final int REQUEST_CODE_SELECT_MAX_SIZE = 7;
	private static final int REQUEST_CODE_SELECT_TENURE = 8;
	private static final int REQUEST_CODE_SELECT_MIN_AGE = 10;
	private static final int REQUEST_CODE_SELECT_MAX_AGE = 11;
	private static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
	private static final int REQUEST_CODE_SELECT_SEARCH_RADIUS = 5;
	private static final int REQUEST_CODE_SELECT_AGE_RANGE = 13;
	private static final int REQUEST_CODE_SELECT_SIZE_RANGE = 14;
	TitleBar2 titlebar2;
	/**
	 * Both start from the Intent. A non-empty postalCode makes prepareToSearch skip the location
	 * lookup, and handleTransactionsResponse overwrites it with a looked-up code.
	 */
	private String keyword="",postalCode = "";


	List<Integer> hdbPropertyTypeList = Arrays.asList(13, 132, 133, 134, 135, 136, 137, 138, 139);
	List<Integer> landedPropertyTypeList = Arrays.asList(5, 8, 10);


	/**
	 * A subscription type of "HRH" forces an HDB-only picker with no district or commercial
	 * groups, whatever showCommercial says. Any other or missing type lets showCommercial choose
	 * between HDB plus district groups and commercial groups alone. Both paths send the current
	 * selection so the picker can show it.
	 */
	public void goToSelectPropertyType(View view) {

		String subscriptionType = UserDao.getSubscriptionType(AdvancedSearchTransactionActivity.this);
		Intent intent = new Intent(this, RefineSearchSelectPropertyActivity.class);

		if(!StringUtil.isNullOrEmpty(subscriptionType)){
			if(subscriptionType.equals("HRH")){
				intent.putExtra("displayHDB", true);
				intent.putExtra("displayDistrict", false);
				intent.putExtra("displayCommercial", false);
				intent.putExtra(RefineSearchSelectPropertyActivity.ISListing, false);
				intent.putExtra(PARAM_SELECTED_PROPERTY_TYPE,selectedPropertyTypeList);
				startActivityForResult(intent, REQUEST_CODE_SELECT_PROPERTY_TYPE);

				return;
			}
		}

		intent.putExtra("displayHDB", !showCommercial);
		intent.putExtra("displayDistrict", !showCommercial);
		intent.putExtra("displayCommercial", showCommercial);
		intent.putExtra(RefineSearchSelectPropertyActivity.ISListing, false);
		intent.putExtra(PARAM_SELECTED_PROPERTY_TYPE,selectedPropertyTypeList);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PROPERTY_TYPE);
	}

	@Override
	void getParametersFromIntent() {
		showCommercial = getIntent().getExtras().getBoolean("showCommercial",false);
		keyword = getIntent().getExtras().getString("keywordText");
		postalCode = getIntent().getExtras().getString("postalCode");
	}

	@Override
	void setViews() {
		// Keeps the soft keyboard hidden when the screen opens, even though the keyword field is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		textViewSearchRadius = (TextView) findViewById(R.id.textview_search_Radius);
		textViewPropertyType = (TextView) findViewById(R.id.textview_property_type);
		textViewTypeOfArea = (TextView) findViewById(R.id.textview_type_of_area);
		textViewLandSize = (TextView) findViewById(R.id.textview_land_size_range);
		textViewTenure = (TextView) findViewById(R.id.textview_tenure);
		textViewCompletion = (TextView) findViewById(R.id.textview_completion);
		textViewSize = (TextView) findViewById(R.id.textview_size_range);
		textViewAgeRange = (TextView) findViewById(R.id.textview_age_range);
		sizeOrBuildSize = (TextView) findViewById(R.id.sizeOrBuildSize);
		landSizeLayout = (LinearLayout) findViewById(R.id.land_size_layout);
		layout_ageRange = (LinearLayout) findViewById(R.id.layout_ageRange);

		reset = (Button) findViewById(R.id.button_reset_search_criteria);
		search = (Button) findViewById(R.id.button_advanced_search);
		textViewKeyword = (AutoCompleteTextView) findViewById(R.id.textview_advanced_search_keyword);
		textViewKeyword.setText(keyword);

		reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				resetSearchCriteria();
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				prepareToSearch();
			}
		});

		// The adapter starts with no suggestions; each AutoCompleteLocationAsyncTask receives it
		// to fill with location matches.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_result_row_small_font, R.id.textView_row,new String[0]);
		textViewKeyword.setAdapter(adapter);

		textViewKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A lookup starts only once the trimmed text reaches four characters. For example,
				// "abc" starts nothing and "abcd" starts a task, and every further edit at that
				// length starts another one.
				if (textViewKeyword.getText().toString().trim().length() >= 4) {
					new AutoCompleteLocationAsyncTask(AdvancedSearchTransactionActivity.this, textViewKeyword, adapter).execute();
				}
			}
		});

		textViewKeyword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getCompoundDrawables returns the drawables in the order left, top, right,
				// bottom, so index 2 is the right-hand one.
				final int DRAWABLE_RIGHT = 2;

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release within the drawable's width of the view's right edge counts as a
					// tap on the drawable.
					if (event.getRawX() >= (textViewKeyword.getRight() - textViewKeyword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
						// a tap on the right-hand drawable starts the search
						prepareToSearch();
					}
				}
				// Returning false lets the field still handle the touch itself, for focus and
				// cursor placement.
				return false;
			}
		});

		titlebar2 = (TitleBar2)findViewById(R.id.titlebar2);
		titlebar2.setTitle("Advanced Search");
		// The value and key arrays run in parallel and their first entries are the default radius.
		// The value is shown and the key goes into hPO, and resetSearchCriteria repeats this step.
		String[] radiusDistance = getResources().getStringArray(R.array.radiusDistanceValue);
		String[] radiusDistanceKey = getResources().getStringArray(R.array.radiusDistanceKey);
		textViewSearchRadius.setText(radiusDistance[0]);
		hPO.setRadius(radiusDistanceKey[0]);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ON ACTIVITY RESULT", resultCode + "");
		// Cancelled picks, or any result other than RESULT_OK, match no branch, so hPO and the
		// labels stay unchanged.
		if (requestCode == REQUEST_CODE_SELECT_PROPERTY_TYPE && resultCode == RESULT_OK) {

			hPO.setPropertyType(data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES));
			// An empty id string means nothing was ticked. It is replaced by a fixed full list of
			// ids, so a cleared selection sends that list instead of an empty value.
			if (hPO.getPropertyType().length() == 0) {
				hPO.setPropertyType("6,7,5,8,10,1,2,3,16,17,4,18,19");
			}
			Log.d("SELECTED PROPERTY TYPE IDS", hPO.getPropertyType());

			selectedPropertyTypeList = data.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
			// For example, three labels show "3 Selected", and an empty array falls through to
			// "Any".
			textViewPropertyType.setText(selectedPropertyTypeList.length + " Selected");
			if (selectedPropertyTypeList.length == 0) {
				textViewPropertyType.setText("Any");
			}

			return;

		} else if (requestCode == REQUEST_CODE_SELECT_SEARCH_RADIUS && resultCode == RESULT_OK) {
			// Single pickers return the chosen pair as "key", which is stored in hPO, and "value",
			// which is shown.
			textViewSearchRadius.setText(data.getStringExtra("value"));
			hPO.setRadius(data.getStringExtra("key"));

			return;

		} else if (requestCode == REQUEST_CODE_SELECT_TYPE_OF_AREA && resultCode == RESULT_OK) {

			textViewTypeOfArea.setText(data.getStringExtra("value"));
			hPO.setTypeOfArea(data.getStringExtra("key"));

			return;

		}else if (requestCode == REQUEST_CODE_SELECT_MIN_SIZE && resultCode == RESULT_OK) {

			hPO.setMinSize(data.getStringExtra("key"));
			String sizeValue = data.getStringExtra("value");
			if (sizeValue.equals("Any")) {
				textViewMinSize.setText("Any");
			} else {
				textViewMinSize.setText(sizeValue);
			}

			return;

		} else if (requestCode == REQUEST_CODE_SELECT_MAX_SIZE && resultCode == RESULT_OK) {

			hPO.setMaxSize(data.getStringExtra("key"));
			String sizeValue = data.getStringExtra("value");

			Log.d("BUILT SIZE RANGE", hPO.getMaxSize());

			if (sizeValue.equals("Any")) {
				textViewMaxSize.setText("Any");
			} else {
				textViewMaxSize.setText(sizeValue);
			}

			return;


		} else if (requestCode == REQUEST_CODE_SELECT_SIZE_RANGE && resultCode == RESULT_OK) {

			// Double pickers return both ends as key1 and key2 for hPO, and as value1 and value2
			// for display. For example, values "A" and "Any" show "A to Any", while "Any" on both
			// ends shows just "Any".
			hPO.setMinSize(data.getStringExtra("key1"));
			hPO.setMaxSize(data.getStringExtra("key2"));
			String sizeValue1 = data.getStringExtra("value1");
			String sizeValue2 = data.getStringExtra("value2");

			Log.d("BUILT SIZE RANGE", hPO.getMinSize() + " " + hPO.getMaxSize());

			if (sizeValue1.equals("Any") && sizeValue2.equals("Any")) {
				textViewSize.setText("Any");
			} else {
				textViewSize.setText(sizeValue1 + " to " + sizeValue2);
			}

			return;


		} else if (requestCode == REQUEST_CODE_SELECT_TENURE && resultCode == RESULT_OK) {

			hPO.setTenure(data.getStringExtra("key"));

			Log.d("TENURE", hPO.getTenure());
			textViewTenure.setText(data.getStringExtra("value"));

			return;

		} else if (requestCode == REQUEST_CODE_SELECT_COMPLETION && resultCode == RESULT_OK) {

			textViewCompletion.setText(data.getStringExtra("value"));

			String completion = data.getStringExtra("value");
			String completionKey = data.getStringExtra("key");
			// A specific completion is stored as the minimum age and disables the age-range row.
			// "Any" enables the row again and restores the default minimum age in hPO.
			if(completion.equals("Any")){
				hPO.setMinAge(new SearchCriteriaPO().getMinAge());
				layout_ageRange.setEnabled(true);
				layout_ageRange.setClickable(true);

			}else{
				hPO.setMinAge(completionKey);
				layout_ageRange.setEnabled(false);
				layout_ageRange.setClickable(false);
			}


			return;

		} else if (requestCode == REQUEST_CODE_SELECT_MIN_AGE && resultCode == RESULT_OK) {

			hPO.setMinAge(data.getStringExtra("key"));
			String ageValue  = data.getStringExtra("value");
			if(ageValue.equals("Any")){
				textViewMinAge.setText("Any");
			}else{
				textViewMinAge.setText(ageValue);
			}
			return;

		} else if (requestCode == REQUEST_CODE_SELECT_MAX_AGE && resultCode == RESULT_OK) {

			hPO.setMaxAge(data.getStringExtra("key"));
			String ageValue  = data.getStringExtra("value");
			if(ageValue.equals("Any")){
				textViewMaxAge.setText("Any");
			}else{
				textViewMaxAge.setText(ageValue);
			}
			return;

		} else if (requestCode == REQUEST_CODE_SELECT_AGE_RANGE && resultCode == RESULT_OK) {

			// This also sets minAge, so whichever of completion or age range was applied last
			// decides the stored minimum age.
			hPO.setMinAge(data.getStringExtra("key1"));
			hPO.setMaxAge(data.getStringExtra("key2"));

			Log.d("AGE RANGE", hPO.getMinAge() + " " + hPO.getMaxAge());

			String ageRangeBegin = data.getStringExtra("value1");
			String ageRangeEnd = data.getStringExtra("value2");

			if(ageRangeBegin.equals("Any") && ageRangeEnd.equals("Any")){
				textViewAgeRange.setText("Any");

			}else{
				textViewAgeRange.setText(ageRangeBegin+" to "+ageRangeEnd);
			}

			return;

		} else if (requestCode == REQUEST_CODE_SELECT_LAND_SIZE && resultCode == RESULT_OK) {

			String landSizeBegin = data.getStringExtra("value1");
			String landSizeEnd = data.getStringExtra("value2");

			// Both ends must be "Any" for the single "Any" label; otherwise both ends are shown
			// joined by " to ".
			if(landSizeBegin.equals("Any") && landSizeEnd.equals("Any")){
				textViewLandSize.setText("Any");
			}else{
				textViewLandSize.setText(landSizeBegin+" to "+landSizeEnd);
			}

			return;

		}
	}

	public void selectTypeOfArea(View view) {
		goToSinglePickerActivity(getResources().getStringArray(
				R.array.typeOfAreaKey), getResources().getStringArray(
				R.array.typeOfAreaValue), "Type of Area", REQUEST_CODE_SELECT_TYPE_OF_AREA);
	}

	/**
	 * key and value are parallel arrays of equal length. The picker's choice comes back as the
	 * "key" and "value" extras read in onActivityResult.
	 */
	private void goToSinglePickerActivity(String[] key, String[] value,
										  String title, int requestCode) {
		Intent intent = new Intent(this, SinglePickerActivity.class);
		intent.putExtra("pickerKey", key);
		intent.putExtra("pickerValue", value);
		intent.putExtra("title", title);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Like goToSinglePickerActivity, but also sends the preselected key as text under
	 * "selectedKey"; for example, 0 is sent as "0".
	 */
	private void goToSinglePickerActivity2(String[] key, String[] value,
			  String title, int requestCode, int selected) {
		Intent intent = new Intent(this, SinglePickerActivity.class);
		intent.putExtra("pickerKey", key);
		intent.putExtra("pickerValue", value);
		intent.putExtra("selectedKey", selected+"");
		intent.putExtra("title", title);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Offers two columns, each with its own key and value arrays. The choice comes back as key1
	 * and key2 plus value1 and value2.
	 */
	private void goToDoublePickerActivity(String[] key1, String[] key2,
			String[] value1, String[] value2, String title, int requestCode) {
		Intent intent = new Intent(this, DoublePickerActivity.class);
		intent.putExtra("picker1Key", key1);
		intent.putExtra("picker2Key", key2);
		intent.putExtra("picker1Value", value1);
		intent.putExtra("picker2Value", value2);
		intent.putExtra("title", title);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Any trimmed keyword of zero or one character stops at the same alert, whether it holds
	 * single-byte or multi-byte characters. From two characters on, a known postal code goes
	 * straight to searchIt, and otherwise the keyword goes to the location lookup first.
	 */
	protected void prepareToSearch() {
		String searchString = textViewKeyword.getText().toString().trim();

		// getBytes uses the platform charset, so comparing byte length with character length
		// separates text that is all single-byte from text with multi-byte characters.
		if (searchString.getBytes().length == searchString.length() && searchString.length() <= 1) {
			showAlertDialog(null,getString(R.string.atLeast2Chars));
			return;
		} else if (searchString.getBytes().length != searchString.length() && searchString.length() <= 1) {
			showAlertDialog(null,getString(R.string.atLeast2Chars));
			return;
		} else {
			if(StringUtil.isNullOrEmpty(postalCode))
				gotLocation(searchString);
			else
				searchIt();
		}

	}
	public void selectMinSize(View view) {
		String[] sizeValue = getResources().getStringArray(
				R.array.sizeValue);
		goToSinglePickerActivity(getResources().getStringArray(
				R.array.sizeKey), sizeValue, getResources().getString(
				R.string.activeSince), REQUEST_CODE_SELECT_MIN_SIZE);
	}

	public void selectMaxSize(View view) {
		String[] sizeValue = getResources().getStringArray(
				R.array.sizeValue);
		goToSinglePickerActivity(getResources().getStringArray(
				R.array.sizeKey), sizeValue, getResources().getString(
				R.string.activeSince), REQUEST_CODE_SELECT_MAX_SIZE);
	}

	public void selectCompletion(View view) {
		String[] completionValue = getResources().getStringArray(
				R.array.completion2Value);
		goToSinglePickerActivity(getResources().getStringArray(
				R.array.completion2Key), completionValue, getResources()
				.getString(R.string.completion), REQUEST_CODE_SELECT_COMPLETION);
	}

	public void selectLandSizeRange(View view) {
		String[] sizeKey = getResources().getStringArray(
				R.array.landSizeKey);
		String[] sizeValue = getResources().getStringArray(
				R.array.landSizeValue);
		// Passing the same arrays for both columns gives a from/to range over one list;
		// selectAgeRange and selectSizeRange build theirs the same way.
		goToDoublePickerActivity(sizeKey, sizeKey, sizeValue, sizeValue,
				"Land Size", REQUEST_CODE_SELECT_LAND_SIZE);
	}

	public void selectAgeRange(View view) {
		String[] ageValue = getResources().getStringArray(
				R.array.propertyAgeValue);
		String[] ageKey = getResources().getStringArray(
				R.array.propertyAgeKey);
		goToDoublePickerActivity(ageKey, ageKey, ageValue, ageValue,
				getResources().getString(R.string.srxCirclesPostEditListing_age), REQUEST_CODE_SELECT_AGE_RANGE);
	}

	public void selectSizeRange(View view) {
		String[] ageValue = getResources().getStringArray(
				R.array.transactionSizeValue);
		String[] ageKey = getResources().getStringArray(
				R.array.transactionSizeKey);

		goToDoublePickerActivity(ageKey, ageKey, ageValue, ageValue,
				getResources().getString(R.string.size), REQUEST_CODE_SELECT_SIZE_RANGE);
	}
	public void selectMinAge(View view) {
		String[] ageValue = getResources().getStringArray(
				R.array.propertyAgeValue);
		goToSinglePickerActivity(getResources().getStringArray(
				R.array.propertyAgeKey), ageValue,
				getResources().getString(R.string.min_age), REQUEST_CODE_SELECT_MIN_AGE);
	}
	public void selectMaxAge(View view) {
		String[] ageValue = getResources().getStringArray(
				R.array.propertyAgeValue);
		goToSinglePickerActivity(getResources().getStringArray(
				R.array.propertyAgeKey), ageValue,
				getResources().getString(R.string.min_age), REQUEST_CODE_SELECT_MAX_AGE);
	}
	public void selectTenure(View view) {
		String[] tenureValue = getResources().getStringArray(
				R.array.tenureValue);
		goToSinglePickerActivity(getResources().getStringArray(
				R.array.tenureKey), tenureValue, getResources().getString(
				R.string.tenure), REQUEST_CODE_SELECT_TENURE);
	}

	public void selectRadius(View view) {
		String[] values = getResources().getStringArray(
				R.array.radiusDistanceValue);
		// Opens the radius picker with key "0" as the preselected key.
		goToSinglePickerActivity2(getResources().getStringArray(
				R.array.radiusDistanceKey), values, getResources().getString(
				R.string.searchRadius),
				REQUEST_CODE_SELECT_SEARCH_RADIUS, 0);
	}

	/**
	 * Sends the trimmed keyword, the whole hPO, the postal code and projectType to the results
	 * screen. hPO can only be passed because SearchCriteriaPO is storable as an Intent extra. This
	 * activity stays on the stack, so Back returns here with the criteria kept.
	 */
	protected void searchIt() {
		System.out.println("in search it");

		Intent intent = new Intent(AdvancedSearchTransactionActivity.this, SearchResidentialTransactionsByAdvancedSearchActivity.class);
		intent.putExtra("searchText",textViewKeyword.getText().toString().trim());
		intent.putExtra("SearchCriteria",hPO);
		intent.putExtra("postalCode",postalCode.trim());
		intent.putExtra("projectType",showCommercial?"3":"2");
		startActivity(intent);



	}

	/**
	 * Restores each row to "Any", gives the radius the same default as setViews, hides the land
	 * size row, and re-enables the age-range row that a completion choice may have disabled.
	 * postalCode is left as it is, so a later search still skips the location lookup if it holds a
	 * code.
	 */
	protected void resetSearchCriteria() {
		hPO = new SearchCriteriaPO();
		selectedPropertyTypeList = new String[] {};

		String[] radiusDistance = getResources().getStringArray(
				R.array.radiusDistanceValue);
		String[] radiusDistanceKey = getResources().getStringArray(
				R.array.radiusDistanceKey);
		textViewSearchRadius.setText(radiusDistance[0]);
		hPO.setRadius(radiusDistanceKey[0]);

		textViewPropertyType.setText("Any");
		textViewTypeOfArea.setText("Any");

		landSizeLayout.setVisibility(View.GONE);

		textViewTenure.setText("Any");

		textViewAgeRange.setText("Any");

		textViewCompletion.setText("Any");
		layout_ageRange.setEnabled(true);
		layout_ageRange.setClickable(true);

		textViewSize.setText("Any");
		textViewKeyword.setText("");
	}

	@Override
	int getRootLayout() {
		return R.layout.advanced_search_transaction_layout;
	}

	protected void handleTransactionsResponse(JSONObject json) throws Exception {
		// "locations" is an array of groups, each with a "key" and a "value" array of location
		// objects. These are flattened into LocationResultPO2 entries in response order. A missing
		// field makes a JSON getter throw, which ends the handling before any search starts.
		JSONArray jsonArrayResponse = (JSONArray) json.get("locations");
		System.out.println("locationArray#####" + jsonArrayResponse.length());
		List<LocationResultPO2> poList = new ArrayList<>();
		for(int i =0;i<jsonArrayResponse.length();i++) {
			JSONObject jsonObjectResponse = (JSONObject) jsonArrayResponse.get(i);
			String addLoc = jsonObjectResponse.getString("key");
			JSONArray lArray = jsonObjectResponse.getJSONArray("value");
			System.out.println("key" + addLoc + " : lArray" + lArray.length());
			for(int x = 0;x<lArray.length();x++) {
				LocationResultPO2 po = new LocationResultPO2();
				JSONObject locObj = (JSONObject)lArray.get(x);
				po.setAdditionalInfo(locObj.getString("additionalInfo"));
				po.setAdditionalInfo2(locObj.getString("additionalInfo2"));
				po.setLatitude(locObj.getDouble("latitude"));
				po.setLongitude(locObj.getDouble("longitude"));
				po.setLocation(locObj.getString("location"));
				po.setLocationType(locObj.getInt("locationType"));
				po.setPostalCode(locObj.getString("postalCode"));
				if(po.getPostalCode() == keyword)
					postalCode = po.getPostalCode();

				// Each entry overwrites postalCode, so after the loops it holds the last entry's
				// code.
				postalCode =po.getPostalCode();
				poList.add(po);
			}

		}
		// Either branch takes the first entry's postal code; for example, results A then B search
		// with A's code. An empty result starts no search.
		if(poList.size()>0 ){
			if(postalCode.length() >=1 && postalCode!=null){
				postalCode= poList.get(0).getPostalCode();
				searchIt();
			}else{
				postalCode= poList.get(0).getPostalCode();
				searchIt();

			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	public void gotLocation(String searchString){
		// The request is sent under the app's base URL. The reply is handled later by the
		// callback, so prepareToSearch returns before searchIt runs.
		String baseUrl = PackageUtil.getBaseUrl(this);

		String resultUrl =  baseUrl+"/mobile/cobroke/postCobrokeListing2.cobroke";

		System.out.println("Url Location *****"+ resultUrl);

		new SimpleRequestResponseTask(this, resultUrl,populateSalesTransactionsRequestParameterMap(searchString), "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				System.out.println("Json Location ********************"+json.toString(4));
				handleTransactionsResponse(json);

			}

		}).execute();
	}
	/**
	 * Builds the form parameters that ask the endpoint for the searchLocation action on the given
	 * text.
	 */
	private Map<String, String> populateSalesTransactionsRequestParameterMap(String searchString) {
		Map<String, String> map = new HashMap<>();

		map.put("searchString", searchString);
		map.put("projectsOnly", "NO");
		map.put("action", "searchLocation");
		return map;
	}

}
