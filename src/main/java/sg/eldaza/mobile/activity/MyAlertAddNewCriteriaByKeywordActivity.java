/*
 * Lets the user search a keyword and turn a chosen result into a saved alert criterion on the
 * server. A keyword and a project-search flag come from the intent. The keyword is first sent as a
 * project search when the flag asks for it, and as a location search otherwise or when the project
 * search returns fewer than two entries. Results fill one sectioned list adapter. Tapping a
 * location or project flips the view to a refine panel and stores the pick. That panel's spinners,
 * radio buttons and property-type picker result are then turned into one add-alert request, whose
 * success message leads to MyAlertActivity.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.EmptySpaceAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchByKeywordResultLocationAdapter;
import sg.eldaza.mobile.adapter.SearchTransactionsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.ResourceUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.LocationResultPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyAlertAddNewCriteriaByKeywordActivity extends SearchByKeywordBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Action value sent with the location lookup built in populateRequestParameterMap; the same
     * endpoint also receives the add-alert action below.
     */
    protected static String ACTION_AGENT_CONNECT_SEARCH_LOCATION = "searchLocation";
    /**
     * Action value for saving the criterion; goToNextActivity posts it to the same endpoint as the
     * location lookup.
     */
    protected static String ACTION_AGENT_CONNECT_ADD_AGENT_CONNECT_NETWORK = "addAgentConnectNetwork";

    /**
     * Request parameter keys. The protected ones are the names read back by
     * populateAddAlertParameterMap and onActivityResult, so renaming one changes what the server
     * or the picker sees.
     */
    private static final String PARAM_PROJECT_TYPE = "projectType";
    private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
    protected static final String PARAM_APP_NAME = "appName";
    protected static final String PARAM_AGENT_CONNECT_SEARCH_STRING = "searchString";
    protected static final String PARAM_BEDROOMS_MIN = "bedroomMin";
    protected static final String PARAM_LISTING_TYPE = "listingType";
    protected static final String PARAM_DISTRICTS = "districts";
    protected static final String PARAM_SALE_RENT = "saleOrRent";
    protected static final String PARAM_ASKING_MIN = "askingMin";
    protected static final String PARAM_ASKING_MAX = "askingMax";
    protected static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
    protected static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
    protected static final String PARAM_BEDROOMS_MAX = "bedroomMax";
    protected static final String PARAM_BUILT_MIN = "builtMin";
    protected static final String PARAM_BUILT_MAX = "builtMax";
    protected static final String PARAM_PSF_MIN = "psfMin";
    protected static final String PARAM_PSF_MAX = "psfMax";
    protected static final String PARAM_LOCATION_TYPE = "locationType";
    protected static final String PARAM_HDB_TOWNS = "hdbTowns";
    protected static final String PARAM_NETWORK_NAME = "networkName";
    protected static final String PARAM_SEARCH_TEXT = "searchText";
    protected static final String PARAM_SEARCH_TYPE = "searchType";
    protected static final String PARAM_POSTAL_CODE = "postalCode";
    protected static final String PARAM_ROOM_RENTAL = "roomRental";
    protected static final String PARAM_TYPE_OF_AREA = "typeOfArea";
    protected static final String PARAM_TENURE = "tenure";
    private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";

    /**
     * Holds every section shown in the result list. Project and location results both clear it
     * before adding, so only one kind of result is shown at a time.
     */
    protected MultiSectionsAdapter adapter;

    /**
     * Filled by SearchResidentialTransactionsHelper with one list per transaction type; the
     * LinkedHashMap keeps insertion order, so sections appear in the order the helper adds them.
     */
    protected Map<String, List<ProjectPO>> transactionsMap;
    protected Map<String, List<ProjectPO>> projectMap;

    /**
     * Only the exact string "YES" selects the project search; null or any other value goes
     * straight to the location search.
     */
    private String isProjectSearch;

    private ListView listView;
    /**
     * The result list is the view shown first and the refine panel is the next one;
     * goToRefineSearchPanel and cancelRefineSearchPanel move between them.
     */
    private ViewFlipper flipper;

    /**
     * Kept so anonymous callbacks, where this means the callback object, can still build dialogs
     * and intents from the activity.
     */
    private MyAlertAddNewCriteriaByKeywordActivity activity = this;

    /**
     * Labels returned by the property-type picker. It stays null until the picker first returns or
     * the panel is reset, and it is sent back to the picker as the current selection.
     */
    protected String[] selectedPropertyTypeList;
    protected EditText propertyTypeEditText;
    /**
     * Result picked in the list. exitRefineSearchPanel does nothing while it is null, so a save is
     * only possible after an item tap has opened the panel.
     */
    private LocationResultPO locationResultPO = null;

    /**
     * Private and never assigned in this class, so the picker is started with request code 0;
     * onActivityResult does not check the code it gets back.
     */
    private int requestCode;
    private ImageView imageView_backButton;

    private String keyword;

    /**
     * Codes sent as saleOrRent and listingType; populateSearchCriteriaPO picks one of each pair
     * from the radio buttons.
     */
    private static final String TRANSACTION_TYPE_SALE = "S";
    private static final String TRANSACTION_TYPE_RENT = "R";
    private static final String LISTING_TYPE_ALL = "A";
    private static final String LISTING_TYPE_SRX_CIRCLES = "M";

    /**
     * Property-type string from the picker, sent as searchPropertyTypes. Empty until the picker
     * returns and after a reset.
     */
    protected String searchPropertyTypes = "";

    /**
     * Must run before setViews, which reads isProjectSearch to choose the request and whose
     * requests send keyword.
     */
    void getParametersFromIntent() {
        keyword = getIntent().getStringExtra(PARAM_SEARCH_TEXT);
        isProjectSearch = getIntent().getStringExtra("isProjectSearch");
    }

    /**
     * The adapter and transactionsMap are created before either request starts, because the
     * response callbacks write into both.
     */
    void setViews() {
        transactionsMap = new LinkedHashMap<String, List<ProjectPO>>();
        listView = (ListView) findViewById(R.id.listView_result);
        adapter = new MultiSectionsAdapter(this, 50);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        flipper = (ViewFlipper) findViewById(R.id.flipper_result);
        imageView_backButton = (ImageView) findViewById(R.id.imageView_back);
        imageView_backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // The title text view is not declared here, so it must already be set up before this
        // method runs.
        textViewTitleGlobal.setTextColor(Color.WHITE);

        if ("YES".equals(isProjectSearch)) {
            retrieveDataByProject();
        } else {
            retrieveDataByLocation();

        }
    }

    /**
     * Posts a project search for the keyword. If fewer than two projects come back, it falls back
     * to the location search. Otherwise the helper fills transactionsMap and handleProjectResult
     * draws the sections from it.
     */
    private void retrieveDataByProject() {
        String url = PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3";
        Map<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
        parameterMap.put(PARAM_SEARCH_TEXT, keyword);
        parameterMap.put(PARAM_SEARCH_TYPE, "2");
        parameterMap.put(PARAM_PROJECT_TYPE, "1");
        parameterMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");

        new SimpleRequestResponseTask(this, url, parameterMap, "Projects", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonResponse) throws Exception {
                if (isNoResultFound(jsonResponse)) {
                    retrieveDataByLocation();
                } else {
                    // handleProjectResult only reads transactionsMap, so the helper has to fill it
                    // first; swapping these two calls would draw sections from whatever the map
                    // held before.
                    SearchResidentialTransactionsHelper.handleSearchResult(MyAlertAddNewCriteriaByKeywordActivity.this,
                            jsonResponse, getJacksonObjMapper(), transactionsMap);
                    handleProjectResult(jsonResponse);
                }
            }
        }).execute();
    }

    /**
     * Returns true only when checkResponse accepts the reply and the Projects array has fewer than
     * two elements. For example, a length of 0 or 1 gives true and a length of 2 gives false. A
     * rejected reply, a missing key or a non-array value ends in false after ExceptionHandler
     * reports any exception, so the caller then takes the project branch.
     */
    private boolean isNoResultFound(JSONObject jsonResponse) {

        try {
            if (JSONHTTPPoster.checkResponse(this, jsonResponse, "Projects", true)) {
                // The cast and get throw if Projects is absent or not an array; the catch below
                // handles both cases.
                JSONArray array = (JSONArray) jsonResponse.get("Projects");
                return array.length() < 2;
            }
        } catch (Exception e) {
            (new ExceptionHandler(this, e)).run();
        }

        return false;

    }

    /**
     * Rebuilds the list from scratch. First comes an optional header section whose body is an
     * EmptySpaceAdapter, then one section per transactionsMap key, titled with that key and
     * listing its projects. The list is notified once at the end, and any failure goes to
     * ExceptionHandler with the list left partly built.
     */
    protected void handleProjectResult(JSONObject jsonResponse) {
        // Display a section for each transaction type.
        try {

            adapter.clear();
            String title = SearchResidentialTransactionsHelper.getTitle(this, jsonResponse);
            if (!StringUtil.isNullOrEmpty(title)) {
                adapter.updateOrAddSection(title, new SimpleSectionTitleAdapter(this, title), false,
                        new EmptySpaceAdapter(this));
            }

            for (String transactionType : transactionsMap.keySet()) {
                adapter.updateOrAddSection(transactionType, new SimpleSectionTitleAdapter(this, transactionType),
                        false, new SearchTransactionsResultProjectAdapter(this, transactionsMap.get(transactionType),
                                false));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            (new ExceptionHandler(this, e)).run();
        }
    }

    /**
     * A pick with a non-empty project name hides the radius and property-type rows. Any other pick
     * shows them, resets the radius spinner to position 2 and wires the property-type field to
     * open the picker. In both cases the back layout and criterion-name row are shown and the
     * cancel button is hidden.
     */
    protected void setupRefineSearchPanel(LocationResultPO locationResultPO) {
        if (!StringUtil.isNullOrEmpty(locationResultPO.getProjectName())) {
            findViewById(R.id.linearlayout_searchRadius).setVisibility(View.GONE);
            findViewById(R.id.linearlayout_propertyType).setVisibility(View.GONE);
        } else {
            findViewById(R.id.linearlayout_searchRadius).setVisibility(View.VISIBLE);
            findViewById(R.id.linearlayout_propertyType).setVisibility(View.VISIBLE);
            Spinner spinner = (Spinner) findViewById(R.id.spinner_radius);
            // Position 2 matches the radius default restored by resetRefineSearch, so opening the
            // panel and resetting it give the same radius.
            spinner.setSelection(2);
            propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
            propertyTypeEditText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), RefineSearchSelectPropertyActivity.class);
                    intent.putExtra(RefineSearchSelectPropertyActivity.ISListing, false);
                    generateIntentParamForPropertyTypeSelection(intent);
                    System.out.println("requestCode " + requestCode);
                    // The picker's reply comes back through onActivityResult, which updates
                    // selectedPropertyTypeList, searchPropertyTypes and the field's hint.
                    startActivityForResult(intent, requestCode);
                }
            });
        }
        findViewById(R.id.layout_back).setVisibility(View.VISIBLE);
        findViewById(R.id.button_refineCancel).setVisibility(View.GONE);
        findViewById(R.id.linearlayout_criterionName).setVisibility(View.VISIBLE);
    }

    /**
     * Passes the current selection, which is null before the picker has returned once, together
     * with three display flags that are all set to true.
     */
    void generateIntentParamForPropertyTypeSelection(Intent intent) {
        intent.putExtra("selectedPropertyType", selectedPropertyTypeList);
        intent.putExtra("displayDistrict", true);
        intent.putExtra("displayHDB", true);
        intent.putExtra("displayCommercial", true);
    }

    /**
     * Colours each sale/rent and listing-type label red when its radio button is checked and black
     * otherwise. It then copies the current choices into the summary text views. Summaries use the
     * display arrays (…Value), while populateSearchCriteriaPO reads the same spinner positions
     * through the code arrays (…Key). Only the four label views are null-checked; every other view
     * looked up here must exist in the layout.
     */
    void handleSearchCriteriaDisplay() {
        RadioButton saleRadioButton = (RadioButton) findViewById(R.id.radioButton_sale);
        RadioButton rentRadioButton = (RadioButton) findViewById(R.id.radioButton_rent);
        TextView textView_sale = (TextView) findViewById(R.id.textView_sale);
        TextView textView_rent = (TextView) findViewById(R.id.textView_rent);
        if (textView_sale != null) {
            textView_sale.setTextColor(saleRadioButton.isChecked() ? getResources().getColor(R.color.red)
                    : getResources().getColor(R.color.black));
        }
        if (textView_rent != null) {
            textView_rent.setTextColor(rentRadioButton.isChecked() ? getResources().getColor(R.color.red)
                    : getResources().getColor(R.color.black));
        }

        RadioButton allListingsRadioButton = (RadioButton) findViewById(R.id.radioButton_allListings);
        RadioButton srxCirclesRadioButton = (RadioButton) findViewById(R.id.radioButton_srxCircles);
        TextView textView_allListings = (TextView) findViewById(R.id.textView_allListings);
        TextView textView_srxCircles = (TextView) findViewById(R.id.textView_srxCicles);
        TextView propertyType = (TextView) findViewById(R.id.textView_propertyTypeValue);
        TextView minPriceValue = (TextView) findViewById(R.id.textView_minPriceValue);
        TextView maxPriceValue = (TextView) findViewById(R.id.textView_maxPriceValue);
        TextView minBedValue = (TextView) findViewById(R.id.textView_minBedValue);
        TextView maxBedValue = (TextView) findViewById(R.id.textView_maxBedValue);
        EditText propertyTypeText = (EditText) findViewById(R.id.editText_propertyType);
        String minPriceText = "";
        String maxPriceText = "";
        // Sale and rent use different price spinners and arrays, so the checked radio button
        // decides which pair is summarised.
        if (saleRadioButton.isChecked()) {
            Spinner minPriceSpinner = (Spinner) findViewById(R.id.spinner_minPrice);
            Spinner maxPriceSpinner = (Spinner) findViewById(R.id.spinner_maxPrice);
            minPriceText = getSpinnerValue(minPriceSpinner, R.array.askingPriceValue);
            maxPriceText = getSpinnerValue(maxPriceSpinner, R.array.askingPriceValue);
        } else {
            Spinner rentMinPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMinPrice);
            Spinner rentMaxPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
            minPriceText = getSpinnerValue(rentMinPriceSpinner, R.array.askingPriceRentValue);
            maxPriceText = getSpinnerValue(rentMaxPriceSpinner, R.array.askingPriceRentValue);
        }
        Spinner minBedSpinner = (Spinner) findViewById(R.id.spinner_minBedroom);
        Spinner maxBedSpinner = (Spinner) findViewById(R.id.spinner_maxBedroom);

        if (textView_allListings != null) {
            textView_allListings.setTextColor(allListingsRadioButton.isChecked() ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));
        }
        if (textView_srxCircles != null) {
            textView_srxCircles.setTextColor(srxCirclesRadioButton.isChecked() ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));
        }
        // The hint, not the text, is copied because onActivityResult and resetRefineSearch write
        // the selection summary ("N Selected" or the any string) into the hint.
        propertyType.setText(propertyTypeText.getHint());
        minPriceValue.setText(minPriceText);
        maxPriceValue.setText(maxPriceText);
        minBedValue.setText(getSpinnerValue(minBedSpinner, R.array.bedroomValue));
        maxBedValue.setText(getSpinnerValue(maxBedSpinner, R.array.bedroomValue));
    }

    /**
     * Both handlers ignore their view argument and only switch which price rows are shown.
     */
    public void displayRentInfo(View rentRadioButton) {
        toggleSaleRentDisplay(false);
    }

    public void displaySaleInfo(View saleRadioButton) {
        toggleSaleRentDisplay(true);
    }

    /**
     * Sale rows and rent rows are always opposite. For example, isSale false hides the sale price
     * and PSF rows and shows the rent price, rent PSF and room-rental rows; isSale true does the
     * reverse.
     */
    private void toggleSaleRentDisplay(boolean isSale) {
        int visiblity;
        if (isSale) {
            visiblity = View.VISIBLE;
        } else {
            visiblity = View.GONE;
        }
        findViewById(R.id.linearlayout_minPrice).setVisibility(visiblity);
        findViewById(R.id.linearlayout_maxPrice).setVisibility(visiblity);
        int rentVisiblity;
        if (isSale) {
            rentVisiblity = View.GONE;
        } else {
            rentVisiblity = View.VISIBLE;
        }
        findViewById(R.id.linearlayout_rentMinPrice).setVisibility(rentVisiblity);
        findViewById(R.id.linearlayout_rentMaxPrice).setVisibility(rentVisiblity);
        findViewById(R.id.linearlayout_minPSF).setVisibility(visiblity);
        findViewById(R.id.linearlayout_maxPSF).setVisibility(visiblity);
        findViewById(R.id.linearlayout_rentMinPSF).setVisibility(rentVisiblity);
        findViewById(R.id.linearlayout_rentMaxPSF).setVisibility(rentVisiblity);
        findViewById(R.id.linearlayout_roomRental).setVisibility(rentVisiblity);
    }

    /**
     * Uses the spinner's selected item id, cast to int, as the index into the given array
     * resource. The same spinner position therefore yields a label from a …Value array or a server
     * code from a …Key array.
     */
    protected String getSpinnerValue(Spinner spinner, int arrayResourceId) {
        return ResourceUtil.getSelectedValue(this, arrayResourceId, (int) spinner.getSelectedItemId());
    }

    /**
     * A save only happens once a list item has been picked, since locationResultPO is set only by
     * goToRefineSearchPanel.
     */
    public void exitRefineSearchPanel(View view) {
        if (locationResultPO != null) {
            SearchCriteriaPO searchCriteriaPO = populateSearchCriteriaPO();
            goToNextActivity(locationResultPO, searchCriteriaPO);
        }
    }

    int getRootLayout() {
        return R.layout.my_alert_add_by_keyword_result_flipper;
    }

    /**
     * Sends the keyword as searchString with the searchLocation action. The reply's locations
     * array goes to handleLocationsDisplay. This method is also the fallback when the project
     * search finds under two entries.
     */
    private void retrieveDataByLocation() {
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                populateRequestParameterMap(), "locations", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {
                        JSONArray locations = (JSONArray) jsonResponse.get("locations");

                        handleLocationsDisplay(locations);
                    }
                }).execute();
    }

    /**
     * Each element of locations must be an object with a key string and a value array. The key
     * becomes a section title, and each value entry is parsed by Jackson into a LocationResultPO
     * row. For example, an element with key "Streets" and two value objects adds one section
     * titled Streets with two rows. Parse or mapping errors are thrown to the caller.
     */
    public void handleLocationsDisplay(JSONArray locations) throws JSONException, IOException, JsonParseException,
            JsonMappingException {
        projectMap = new LinkedHashMap<String, List<ProjectPO>>();
        // Clearing first drops any project sections or earlier location sections, so the two
        // result kinds never mix.
        adapter.clear();// need to clear the previous data

        for (int i = 0; i < locations.length(); i++) {
            List<LocationResultPO> list = new LinkedList<LocationResultPO>();
            JSONObject tempLocationData = (JSONObject) locations.get(i);
            JSONArray value = (JSONArray) tempLocationData.get("value");
            String keyString = tempLocationData.getString("key");
            for (int j = 0; j < value.length(); j++) {
                // Each entry is turned back into JSON text so the Jackson mapper can bind it to
                // LocationResultPO.
                LocationResultPO po = getJacksonObjMapper().readValue(value.get(j).toString(), LocationResultPO.class);
                list.add(po);
            }
            addProjectSectionToAdapter(new SimpleSectionTitleAdapter(this, keyString), keyString,
                    new SearchByKeywordResultLocationAdapter(this, list));
        }
    }

    /**
     * The list is notified after every section, so it refreshes once per element of locations.
     */
    private void addProjectSectionToAdapter(BaseAdapter titleAdapter, String title, BaseAdapter listAdapter) {
        adapter.updateOrAddSection(title, titleAdapter, false, listAdapter);
        adapter.notifyDataSetChanged();
    }

    private Map<String, String> populateRequestParameterMap() {
        Map<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put("action", ACTION_AGENT_CONNECT_SEARCH_LOCATION);
        parameterMap.put(PARAM_AGENT_CONNECT_SEARCH_STRING, keyword);

        return parameterMap;
    }

    /**
     * Builds a fresh criteria object from the current panel state, turning spinner positions into
     * server codes through the …Key arrays. The sale/rent choice decides which price and PSF
     * spinners and arrays are read. Bedroom, size, radius, room rental, tenure and type of area
     * are read whatever that choice is.
     */
    private SearchCriteriaPO populateSearchCriteriaPO() {
        SearchCriteriaPO po = new SearchCriteriaPO();

        // Comes from the picker result, or is empty if the picker has not returned or the panel
        // was reset.
        po.setPropertyType(searchPropertyTypes);

        Spinner minPrice = (Spinner) findViewById(R.id.spinner_minPrice);
        Spinner maxPrice = (Spinner) findViewById(R.id.spinner_maxPrice);
        Spinner rentMinPrice = (Spinner) findViewById(R.id.spinner_rentMinPrice);
        Spinner rentMaxPrice = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
        Spinner minBedroom = (Spinner) findViewById(R.id.spinner_minBedroom);
        Spinner maxBedroom = (Spinner) findViewById(R.id.spinner_maxBedroom);
        Spinner minSize = (Spinner) findViewById(R.id.spinner_minSize);
        Spinner maxSize = (Spinner) findViewById(R.id.spinner_maxSize);
        Spinner minPSF = (Spinner) findViewById(R.id.spinner_minPSF);
        Spinner maxPSF = (Spinner) findViewById(R.id.spinner_maxPSF);
        Spinner rentMinPSF = (Spinner) findViewById(R.id.spinner_rentMinPSF);
        Spinner rentMaxPSF = (Spinner) findViewById(R.id.spinner_rentMaxPSF);
        Spinner radius = (Spinner) findViewById(R.id.spinner_radius);
        Spinner rentalType = (Spinner) findViewById(R.id.spinner_rentalType);

        Spinner tenureSpinner = (Spinner) findViewById(R.id.spinner_tenure);
        Spinner typeOfAreaSpinner = (Spinner) findViewById(R.id.spinner_typeOfArea);

        po.setTenure(getSpinnerValue(tenureSpinner, R.array.tenureKey));
        po.setTypeOfArea(getSpinnerValue(typeOfAreaSpinner, R.array.typeOfAreaKeyShort));

        po.setSaleRent(isSaleSelected() ? TRANSACTION_TYPE_SALE : TRANSACTION_TYPE_RENT);
        po.setListingsType(isAllListingsSelected() ? LISTING_TYPE_ALL : LISTING_TYPE_SRX_CIRCLES);

        if (isSaleSelected()) {

            po.setMinPrice(getSpinnerValue(minPrice, R.array.askingPriceKey));
            po.setMaxPrice(getSpinnerValue(maxPrice, R.array.askingPriceKey));
            po.setMinPSF(getSpinnerValue(minPSF, R.array.psfKey));
            po.setMaxPSF(getSpinnerValue(maxPSF, R.array.psfKey));
        } else {
            po.setMinPrice(getSpinnerValue(rentMinPrice, R.array.askingPriceRentKey));
            po.setMaxPrice(getSpinnerValue(rentMaxPrice, R.array.askingPriceRentKey));
            po.setMinPSF(getSpinnerValue(rentMinPSF, R.array.psfRentKey));
            po.setMaxPSF(getSpinnerValue(rentMaxPSF, R.array.psfRentKey));
        }
        po.setMinBedroom(getSpinnerValue(minBedroom, R.array.bedroomKey));
        po.setMaxBedroom(getSpinnerValue(maxBedroom, R.array.bedroomKey));
        po.setMinSize(getSpinnerValue(minSize, R.array.transactionSizeKey));
        po.setMaxSize(getSpinnerValue(maxSize, R.array.transactionSizeKey));
        po.setRadius(getSpinnerValue(radius, R.array.radiusDistanceKey));
        po.setRoomRental(getSpinnerValue(rentalType, R.array.rentalTypeKey));

        return po;
    }

    private boolean isSaleSelected() {
        RadioButton saleRadioButton = (RadioButton) findViewById(R.id.radioButton_sale);
        return saleRadioButton.isChecked();
    }

    private boolean isAllListingsSelected() {
        RadioButton allListingsRadioButton = (RadioButton) findViewById(R.id.radioButton_allListings);
        return allListingsRadioButton.isChecked();
    }

    /**
     * Only LocationResultPO and ProjectPO rows react. Header and spacer rows return other objects
     * and are ignored. A project is wrapped as a location with its id as postal code, its name as
     * project name and location type 7. Its non-empty project name then hides the radius and
     * property-type rows and routes populateAddAlertParameterMap into its project branch.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        if (item instanceof LocationResultPO) {
            goToRefineSearchPanel((LocationResultPO) item);
        } else if (item instanceof ProjectPO) {
            ProjectPO tempPO = (ProjectPO) item;
            LocationResultPO locationResultPO = new LocationResultPO();
            locationResultPO.setPostalCode(tempPO.getId());
            locationResultPO.setProjectName(tempPO.getName());
            locationResultPO.setLocationType(7);
            goToRefineSearchPanel(locationResultPO);
        }
    }

    /**
     * Posts the add-alert action with parameters from populateAddAlertParameterMap, which reads
     * the panel again itself. The reply's Success string is shown in a dialog, and its OK button
     * opens MyAlertActivity.
     */
    @Override
    public void goToNextActivity(LocationResultPO po, SearchCriteriaPO searchCriteriaPO) {
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                populateAddAlertParameterMap(po), "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {
                        String message = jsonResponse.getString("Success");

                        // activity is used instead of this because this code runs inside the
                        // anonymous response callback.
                        new AlertDialog.Builder(activity).setMessage(message).setTitle(R.string.app_name)
                                .setCancelable(true)
                                .setNeutralButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(activity, MyAlertActivity.class);
                                        activity.startActivity(intent);

                                    }
                                }).create().show();
                    }
                }).execute();
    }

    /**
     * Copies each non-null criteria field into the request, except districts, which also need to
     * be non-empty. The location fields are then chosen in this order: project name, location
     * name, districts, HDB towns, radius. For example, a tapped project sends locationType 7, its
     * id as postalCode and searchType "0". A named location sends its own type and the radius code
     * as searchType. getLocationType must be non-null here, or the toString call throws.
     */
    private Map<String, String> populateAddAlertParameterMap(LocationResultPO po) {
        SearchCriteriaPO searchCriteriaPO = populateSearchCriteriaPO();
        searchCriteriaPO.setPostalCode(po.getPostalCode());
        searchCriteriaPO.setLocationName(po.getLocation());
        searchCriteriaPO.setLocationType(po.getLocationType().toString());

        Map<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put("action", ACTION_AGENT_CONNECT_ADD_AGENT_CONNECT_NETWORK);
        if (searchCriteriaPO.getSaleRent() != null) {
            parameterMap.put(PARAM_SALE_RENT, searchCriteriaPO.getSaleRent());
        }

        if (searchCriteriaPO.getMinBedroom() != null) {
            parameterMap.put(PARAM_BEDROOMS_MIN, searchCriteriaPO.getMinBedroom());
        }

        if (searchCriteriaPO.getMaxBedroom() != null) {
            parameterMap.put(PARAM_BEDROOMS_MAX, searchCriteriaPO.getMaxBedroom());
        }

        if (searchCriteriaPO.getMinSize() != null) {
            parameterMap.put(PARAM_BUILT_MIN, searchCriteriaPO.getMinSize());
        }

        if (searchCriteriaPO.getMaxSize() != null) {
            parameterMap.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
        }

        if (searchCriteriaPO.getMinPSF() != null) {
            parameterMap.put(PARAM_PSF_MIN, searchCriteriaPO.getMinPSF());
        }

        if (searchCriteriaPO.getMaxPSF() != null) {
            parameterMap.put(PARAM_PSF_MAX, searchCriteriaPO.getMaxPSF());
        }

        if (searchCriteriaPO.getMinPrice() != null) {
            parameterMap.put(PARAM_ASKING_MIN, searchCriteriaPO.getMinPrice());
        }

        if (searchCriteriaPO.getMaxPrice() != null) {
            parameterMap.put(PARAM_ASKING_MAX, searchCriteriaPO.getMaxPrice());
        }

        if (searchCriteriaPO.getPropertyType() != null) {
            parameterMap.put(PARAM_SEARCH_PROPERTY_TYPES, searchCriteriaPO.getPropertyType());
        }

        if (searchCriteriaPO.getListingsType() != null) {
            parameterMap.put(PARAM_LISTING_TYPE, searchCriteriaPO.getListingsType());
        }
        System.out.println("searchCriteriaPO.getDistricts()" + searchCriteriaPO.getDistricts());
        if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getDistricts())) {
            parameterMap.put(PARAM_DISTRICTS, searchCriteriaPO.getDistricts());
        }

        if (searchCriteriaPO.getHdbTowns() != null) {
            parameterMap.put(PARAM_HDB_TOWNS, searchCriteriaPO.getHdbTowns());
        }

        if (searchCriteriaPO.getPostalCode() != null) {
            parameterMap.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
        }

        if (searchCriteriaPO.getTypeOfArea() != null) {
            parameterMap.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
        }

        if (searchCriteriaPO.getTenure() != null) {
            parameterMap.put(PARAM_TENURE, searchCriteriaPO.getTenure());
        }
        // a project is sent as location type 7 with its id as postal code
        if (!StringUtil.isNullOrEmpty(po.getProjectName())) {
            parameterMap.put(PARAM_LOCATION_TYPE, "7");
            // Overwrites the postalCode put above with the same value, so a project always sends
            // its id as postalCode.
            parameterMap.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
            parameterMap.put(PARAM_SEARCH_TYPE, "0");
        } else if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getLocationName())) {
            parameterMap.put(PARAM_LOCATION_TYPE, searchCriteriaPO.getLocationType());
            // For a named location, the radius code is sent under searchType.
            parameterMap.put(PARAM_SEARCH_TYPE, searchCriteriaPO.getRadius());
        } else if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getDistricts())) {
            System.out.println("in district param addNewCriteraKeyword");
            parameterMap.put(PARAM_LOCATION_TYPE, "4");
        } else if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getHdbTowns())) {
            parameterMap.put(PARAM_LOCATION_TYPE, "6");
        } else if (searchCriteriaPO.getRadius() != null) {
            parameterMap.put(PARAM_LOCATION_TYPE, "5");
            parameterMap.put(PARAM_SEARCH_TYPE, searchCriteriaPO.getRadius());
        }
        // The criterion name is sent only when the field has text.
        if (!StringUtil.isNullOrEmpty(getCriteriaName())) {
            parameterMap.put(PARAM_NETWORK_NAME, getCriteriaName());
        }

        // Put without a null check, so the key is always present in the map even when its value is
        // null; HashMap accepts null values.
        parameterMap.put(PARAM_ROOM_RENTAL, searchCriteriaPO.getRoomRental());

        return parameterMap;
    }

    /**
     * Returns the field's text, which is an empty string when nothing was typed.
     */
    private String getCriteriaName() {
        EditText criteriaNameEditText = (EditText) findViewById(R.id.editText_criteriaName);
        return criteriaNameEditText.getText().toString();
    }

    /**
     * RESULT_FIRST_USER and RESULT_OK are handled the same way; any other result code leaves the
     * current selection untouched. Both handled codes need data with a selectedPropertyType array,
     * or the length check throws. The hint shows the count, for example three picks give "3
     * Selected" and zero picks give the any string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("result code " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("go there");
        if (resultCode == RESULT_FIRST_USER) {
            selectedPropertyTypeList = data.getStringArrayExtra("selectedPropertyType");
            searchPropertyTypes = data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES);

            propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
            if (selectedPropertyTypeList.length > 0) {
                propertyTypeEditText.setHint(selectedPropertyTypeList.length + " Selected");
            } else {
                propertyTypeEditText.setHint(R.string.any);
            }
        } else if (resultCode == RESULT_OK) {
            selectedPropertyTypeList = data.getStringArrayExtra("selectedPropertyType");
            searchPropertyTypes = data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES);

            propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
            if (selectedPropertyTypeList.length > 0) {
                propertyTypeEditText.setHint(selectedPropertyTypeList.length + " Selected");
            } else {
                propertyTypeEditText.setHint(R.string.any);
            }
        }
    }

    /**
     * Moves every spinner back to position 0 except radius, which goes to 2 to match
     * setupRefineSearchPanel. It clears the property-type selection and checks sale and all
     * listings.
     */
    public void resetRefineSearch(View refineSearchPanel) {

        EditText propertyTypeText = (EditText) findViewById(R.id.editText_propertyType);
        Spinner minPrice = (Spinner) findViewById(R.id.spinner_minPrice);
        Spinner maxPrice = (Spinner) findViewById(R.id.spinner_maxPrice);
        Spinner rentMinPrice = (Spinner) findViewById(R.id.spinner_rentMinPrice);
        Spinner rentMaxPrice = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
        Spinner minBedroom = (Spinner) findViewById(R.id.spinner_minBedroom);
        Spinner maxBedroom = (Spinner) findViewById(R.id.spinner_maxBedroom);
        Spinner minSize = (Spinner) findViewById(R.id.spinner_minSize);
        Spinner maxSize = (Spinner) findViewById(R.id.spinner_maxSize);
        Spinner minPSF = (Spinner) findViewById(R.id.spinner_minPSF);
        Spinner maxPSF = (Spinner) findViewById(R.id.spinner_maxPSF);
        Spinner rentMinPSF = (Spinner) findViewById(R.id.spinner_rentMinPSF);
        Spinner rentMaxPSF = (Spinner) findViewById(R.id.spinner_rentMaxPSF);
        Spinner radius = (Spinner) findViewById(R.id.spinner_radius);
        Spinner rentalType = (Spinner) findViewById(R.id.spinner_rentalType);
        Spinner tenureSpinner = (Spinner) findViewById(R.id.spinner_tenure);
        Spinner typeOfArea = (Spinner) findViewById(R.id.spinner_typeOfArea);

        typeOfArea.setSelection(0);
        tenureSpinner.setSelection(0);
        minPrice.setSelection(0);
        maxPrice.setSelection(0);
        rentMinPrice.setSelection(0);
        rentMaxPrice.setSelection(0);
        minBedroom.setSelection(0);
        maxBedroom.setSelection(0);
        minSize.setSelection(0);
        maxSize.setSelection(0);
        minPSF.setSelection(0);
        maxPSF.setSelection(0);
        rentMinPSF.setSelection(0);
        rentMaxPSF.setSelection(0);
        radius.setSelection(2);
        rentalType.setSelection(0);

        // An empty array rather than null, so the next picker launch receives an empty selection.
        selectedPropertyTypeList = new String[0];
        searchPropertyTypes = "";
        propertyTypeText.setHint(getString(R.string.any));

        ((RadioButton) findViewById(R.id.radioButton_sale)).setChecked(true);
        ((RadioButton) findViewById(R.id.radioButton_allListings)).setChecked(true);
        // Called directly so the price rows match the sale button that was just checked in code.
        toggleSaleRentDisplay(true);
    }

    /**
     * The panel is set up for this pick before the pick is stored. The stored pick is what
     * exitRefineSearchPanel later saves.
     */
    @Override
    public void goToRefineSearchPanel(LocationResultPO locationResultPO) {
        flipper.showNext();
        setupRefineSearchPanel(locationResultPO);
        this.locationResultPO = locationResultPO;
    }

    /**
     * Only flips back to the list; locationResultPO keeps the last pick until another item is
     * tapped.
     */
    public void cancelRefineSearchPanel(View view) {
        flipper.showPrevious();
    }

    /**
     * Shows the help text for the criterion-name field from string resources.
     */
    public void showCriteriaNameHelp(View view) {
        UIUtil.showHelpDialog(this, getString(R.string.help_criteriaNameHelpTitle), getString(R.string.help_criteriaNameHelpMsg));
    }

}
