/*
 * Runs a keyword search and shows the matches as a sectioned list inside a ViewFlipper whose next
 * page is a refine-search form. Reading the intent sets the keyword and project flag, and setViews
 * then picks one of two requests. The project request falls back to the location request when it
 * finds fewer than two projects. Tapping a result stores a LocationResultPO and flips to the form.
 * Leaving the form turns the form's spinners and the picked property types into a
 * SearchCriteriaPO, which goes to the listings result activity.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.ArrayList;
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
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

/**
 * Shared state: adapter holds whichever result sections the last response produced;
 * locationResultPO remembers the tapped result across the flip; selectedPropertyTypeList and
 * searchPropertyTypes carry the property-type picker's answer into the criteria.
 */
public class SearchListingsByKeywordActivity extends SearchByKeywordBaseActivity implements OnItemClickListener
{

    /**
     * Keys shared with the property-type picker's intents and with the location request's
     * parameter map.
     */
    protected static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
    protected static final String PARAM_SEARCH_TEXT = "searchText";
    protected static final String PARAM_AGENT_CONNECT_SEARCH_STRING = "searchString";
    protected static final String PARAM_POSTAL_CODE = "postalCode";
    protected static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
    protected static final String PARAM_SEARCH_RADIUS = "searchRadius";
    protected static String ACTION_AGENT_CONNECT_SEARCH_LOCATION = "searchLocation";
    /**
     * Codes written into SearchCriteriaPO: listing type is "A" when the first listing-group entry
     * is chosen, otherwise "M"; sale/rent is "S" or "R".
     */
    private static final String LISTING_TYPE_SRX_CIRCLES = "M";
    private static final String LISTING_TYPE_ALL = "A";
    private static final String TRANSACTION_TYPE_RENT = "R";
    private static final String TRANSACTION_TYPE_SALE = "S";

    /**
     * Replaced by an empty map each time a location response is displayed.
     */
    protected Map<String, List<ProjectPO>> projectMap;
    /**
     * Set by goToRefineSearchPanel; while null, exitRefineSearchPanel does nothing.
     */
    private LocationResultPO locationResultPO=null;
    /**
     * showNext moves from the result list to the refine form and showPrevious moves back.
     */
    private ViewFlipper flipper;
    protected MultiSectionsAdapter adapter;
    /**
     * Request code used when opening the property-type picker; onActivityResult branches on
     * resultCode only.
     */
    private int requestCode;
    /**
     * Sent to the picker so it can preselect, and replaced by the picker's result; its length
     * drives the "N Selected" hint.
     */
    protected String[] selectedPropertyTypeList;
    /**
     * Property-type string from the picker, copied unchanged into the criteria; reset to empty.
     */
    protected String searchPropertyTypes = "";
    /**
     * Assigned when the form opens for a result without a project name, or when a picker result
     * arrives; handleSearchCriteriaDisplay reads its hint, so one of those must have happened
     * first.
     */
    protected EditText propertyTypeEditText;

    /**
     * Fixed parameters for the project-search request built in retrieveDataByProject.
     */
    private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";

    private static final String PARAM_PROJECT_TYPE = "projectType";
    private static final String PARAM_SEARCH_TYPE = "searchType";
    private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";

    /**
     * Insertion-ordered so sections appear in the order the helper adds them; filled from the
     * project response and walked by handleProjectResult.
     */
    protected Map<String, List<ProjectPO>> transactionsMap;
    private String keyword;
    /**
     * Only the exact string "YES" selects the project search; null or any other value goes
     * straight to the location search.
     */
    private String isProjectSearch;
    private ListView listView;

    @Override
    void getParametersFromIntent() {
        // Both request builders read keyword, so it must be set before setViews sends a request; a
        // missing extra leaves it null.
        keyword = getIntent().getStringExtra(PARAM_SEARCH_TEXT);
        isProjectSearch = getIntent().getStringExtra("isProjectSearch");
    }

    @Override
    void setViews() {
        super.setViews();

        // Created before any request so the project response callback has a map to fill.
        transactionsMap = new LinkedHashMap<String, List<ProjectPO>>();
        listView = (ListView) findViewById(R.id.listView_result);
        // Adapter is attached before either request starts, so response callbacks only need to
        // change its sections and notify.
        adapter = new MultiSectionsAdapter(this, 50);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        flipper = (ViewFlipper) findViewById(R.id.flipper_result);

        if ("YES".equals(isProjectSearch)) {
            retrieveDataByProject();
        } else {
            retrieveDataByLocation();
        }
        configureSpinners();
    }

    /**
     * Collects every spinner under the refine area, swaps in right-aligned adapters, then makes
     * the sale/rent spinner switch the visible price rows.
     */
    private void configureSpinners() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_refine_area);
        List<Spinner> spinners = findAllSpinners(linearLayout, new ArrayList<Spinner>());
        reformatSpinners(spinners, this);

        Spinner spinner_sale_rent_group = (Spinner) findViewById(R.id.spinner_sale_rent_group);
        spinner_sale_rent_group.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedPosition, long arg3) {
                // Position 0 is sale and 1 is rent, the same convention isSaleSelected uses; other
                // positions leave the rows as they are.
                if (selectedPosition == 0) {
                    toggleSaleRentDisplay(true);
                } else if (selectedPosition == 1) {
                    toggleSaleRentDisplay(false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Prepares the refine form for one picked result. The model, max-coverage and cancel rows are
     * always hidden and the back row shown; a result with a project name additionally hides
     * radius, property type, tenure and completion, since those filters only apply around a
     * location.
     */
    protected void setupRefineSearchPanel(final LocationResultPO locationPO) {
        findViewById(R.id.linearlayout_model).setVisibility(View.GONE);
        findViewById(R.id.linearlayout_maxCov).setVisibility(View.GONE);
        findViewById(R.id.button_refineCancel).setVisibility(View.GONE);
        findViewById(R.id.layout_back).setVisibility(View.VISIBLE);

        // When projectName exists, hide search radius, property type, tenure,
        // completion
        if (!StringUtil.isNullOrEmpty(locationPO.getProjectName())) {
            findViewById(R.id.linearlayout_searchRadius).setVisibility(View.GONE);
            findViewById(R.id.linearlayout_propertyType).setVisibility(View.GONE);
            findViewById(R.id.linearlayout_tenure).setVisibility(View.GONE);
            findViewById(R.id.linearlayout_completionOptions).setVisibility(View.GONE);
        } else {
            findViewById(R.id.linearlayout_searchRadius).setVisibility(View.VISIBLE);
            findViewById(R.id.linearlayout_propertyType).setVisibility(View.VISIBLE);
            findViewById(R.id.linearlayout_tenure).setVisibility(View.VISIBLE);
            findViewById(R.id.linearlayout_completionOptions).setVisibility(View.VISIBLE);
            Spinner spinner_radius = (Spinner) findViewById(R.id.spinner_radius);
            // The radius goes back to its first entry each time the form opens for a location
            // result.
            spinner_radius.setSelection(0);

            propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
            // Registered again on every opening, replacing the previous listener; the picker
            // result returns through onActivityResult.
            propertyTypeEditText.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), RefineSearchSelectPropertyActivity.class);
                    intent.putExtra(RefineSearchSelectPropertyActivity.ISListing, true);
                    generateIntentParamForPropertyTypeSelection(intent);
                    startActivityForResult(intent, requestCode);
                }
            });
        }

        Spinner spinner_completion = (Spinner) findViewById(R.id.spinner_completion);
        // Every completion choice re-runs the age-row check so the age filter's enabled state
        // follows the completion filter.
        spinner_completion.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                handleRefineSearchCompletionCriteria();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Looks up the completion key at the spinner's position. An empty key enables the age row at
     * normal brightness; any other key disables it and darkens it by 50. The key array must have
     * an entry for every spinner position or the lookup throws.
     */
    protected void handleRefineSearchCompletionCriteria() {
        Spinner spinner_completion = (Spinner) findViewById(R.id.spinner_completion);
        int selectedCompletion = spinner_completion.getSelectedItemPosition();

        String[] values = ResourceUtil.getResourceByName(SearchListingsByKeywordActivity.this, R.array.completionKey);
        String completionValue = values[selectedCompletion];
        LinearLayout ageLayout = (LinearLayout) findViewById(R.id.linearlayout_age);
        // newDrawable().mutate() gives this row its own drawable, so darkening it does not also
        // change other views built from the same resource.
        Drawable background = ageLayout.getBackground().getConstantState().newDrawable().mutate();
        if ("".equals(completionValue)) {
            ageLayout.setEnabled(true);

            UIUtil.changeBrightness(background, 0);
            ageLayout.setBackgroundDrawable(background);
        } else {
            ageLayout.setEnabled(false);
            UIUtil.changeBrightness(background, -50);
            ageLayout.setBackgroundDrawable(background);
        }
    }

    /**
     * Passes the current selection back to the picker along with flags asking it to show the
     * district, HDB and commercial groups.
     */
    void generateIntentParamForPropertyTypeSelection(Intent intent) {
        intent.putExtra(SearchListingsByKeywordActivity.PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
        intent.putExtra("displayDistrict", true);
        intent.putExtra("displayHDB", true);
        intent.putExtra("displayCommercial", true);
    }

    @Override
    int getRootLayout() {
        return R.layout.search_listings_by_keyword_result_flipper;
    }

    /**
     * Fills the criteria summary: the checked sale/rent and listing radio labels turn red,
     * unchecked ones black, and price and bedroom texts come from the display value arrays. Label
     * colouring is skipped when a text view is not found.
     */
    void handleSearchCriteriaDisplay() {
        RadioButton radioButton_sale = (RadioButton) findViewById(R.id.radioButton_sale);
        RadioButton radioButton_rent = (RadioButton) findViewById(R.id.radioButton_rent);
        TextView textView_sale = (TextView) findViewById(R.id.textView_sale);
        TextView textView_rent = (TextView) findViewById(R.id.textView_rent);
        if (null != textView_sale) {
            textView_sale.setTextColor(radioButton_sale.isChecked() ? getResources().getColor(R.color.red)
                    : getResources().getColor(R.color.black));
        }
        if (null != textView_rent) {
            textView_rent.setTextColor(radioButton_rent.isChecked() ? getResources().getColor(R.color.red)
                    : getResources().getColor(R.color.black));
        }
        RadioButton radioButton_allListings = (RadioButton) findViewById(R.id.radioButton_allListings);
        RadioButton radioButton_srxCircles = (RadioButton) findViewById(R.id.radioButton_srxCircles);
        TextView textView_allListings = (TextView) findViewById(R.id.textView_allListings);
        TextView textView_srxCirclesTextView = (TextView) findViewById(R.id.textView_srxCicles);

        TextView textView_propertyTypeValue = (TextView) findViewById(R.id.textView_propertyTypeValue);
        TextView textView_minPriceValue = (TextView) findViewById(R.id.textView_minPriceValue);
        TextView textView_maxPriceValue = (TextView) findViewById(R.id.textView_maxPriceValue);
        TextView textView_minBedValue = (TextView) findViewById(R.id.textView_minBedValue);
        TextView textView_maxBedValue = (TextView) findViewById(R.id.textView_maxBedValue);
        String minPrice = "", maxPrice = "";

        Spinner spinner_minPrice, spinner_maxPrice, spinner_minBedroom, spinner_maxBedroom;
        // Sale prices come from the sale spinners and askingPriceValue; otherwise the rent
        // spinners and askingPriceRentValue are used.
        if (radioButton_sale.isChecked()) {
            spinner_minPrice = (Spinner) findViewById(R.id.spinner_minPrice);
            spinner_maxPrice = (Spinner) findViewById(R.id.spinner_maxPrice);
            minPrice = getSpinnerValue(spinner_minPrice, R.array.askingPriceValue);
            maxPrice = getSpinnerValue(spinner_maxPrice, R.array.askingPriceValue);
        } else {
            spinner_minPrice = (Spinner) findViewById(R.id.spinner_rentMinPrice);
            spinner_maxPrice = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
            minPrice = getSpinnerValue(spinner_minPrice, R.array.askingPriceRentValue);
            maxPrice = getSpinnerValue(spinner_maxPrice, R.array.askingPriceRentValue);
        }

        spinner_minBedroom = (Spinner) findViewById(R.id.spinner_minBedroom);
        spinner_maxBedroom = (Spinner) findViewById(R.id.spinner_maxBedroom);

        if (null != textView_allListings) {
            textView_allListings.setTextColor(radioButton_allListings.isChecked() ? getResources().getColor(R.color.red)
                    : getResources().getColor(R.color.black));
        }

        if (null != textView_srxCirclesTextView) {
            textView_srxCirclesTextView.setTextColor(radioButton_srxCircles.isChecked() ? getResources().getColor(
                    R.color.red) : getResources().getColor(R.color.black));
        }

        // Shows the picker hint, either "N Selected" or the "any" string, rather than the raw
        // property-type codes.
        textView_propertyTypeValue.setText(propertyTypeEditText.getHint());
        textView_minPriceValue.setText(minPrice);
        textView_maxPriceValue.setText(maxPrice);
        textView_minBedValue.setText(getSpinnerValue(spinner_minBedroom, R.array.bedroomValue));
        textView_maxBedValue.setText(getSpinnerValue(spinner_maxBedroom, R.array.bedroomValue));
    }

    public void displayRentInfo(View v) {
        toggleSaleRentDisplay(false);
    }

    public void displaySaleInfo(View v) {
        toggleSaleRentDisplay(true);
    }

    /**
     * Sale shows the sale price and PSF rows; rent shows the rent price and PSF rows plus room
     * rental. Each row is GONE in the other mode, so it takes no space.
     */
    private void toggleSaleRentDisplay(boolean isSale) {
        findViewById(R.id.linearlayout_minPrice).setVisibility(isSale ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearlayout_maxPrice).setVisibility(isSale ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearlayout_rentMinPrice).setVisibility(!isSale ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearlayout_rentMaxPrice).setVisibility(!isSale ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearlayout_minPSF).setVisibility(isSale ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearlayout_maxPSF).setVisibility(isSale ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearlayout_rentMinPSF).setVisibility(!isSale ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearlayout_rentMaxPSF).setVisibility(!isSale ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearlayout_roomRental).setVisibility(!isSale ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the selected item id as the index into the resource array. ArrayAdapter, installed by
     * reformatSpinners, returns the position as the id, so this is the selected position.
     */
    protected String getSpinnerValue(Spinner spinner, int resId) {
        return ResourceUtil.getSelectedValue(this, resId, (int) spinner.getSelectedItemId());
    }

    /**
     * Flips first and then configures the form for the picked result; the result is stored so
     * exitRefineSearchPanel can build criteria from it later.
     */
    @Override
    public void goToRefineSearchPanel(LocationResultPO locationPO) {
        System.out.println("in refine search panel");
        flipper.showNext();
        setupRefineSearchPanel(locationPO);
        this.locationResultPO=locationPO;
    }

    /**
     * Only flips back; the stored result and the form's selections stay as they were.
     */
    public void cancelRefineSearchPanel(View v) {
        flipper.showPrevious();
    }

    /**
     * Reads the form into criteria and opens the result activity, but only once a result has been
     * picked.
     */
    public void exitRefineSearchPanel(View v) {
        if(locationResultPO!=null){
            SearchCriteriaPO searchCriteriaPO = populateSearchCriteriaPO();
            goToNextActivity(locationResultPO, searchCriteriaPO);
        }
    }

    /**
     * Posts the keyword to the project search endpoint with fixed search type, project type and
     * transaction flag, and expects a "Projects" array in the reply.
     */
    private void retrieveDataByProject() {

        String url = PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3";

        Map<String, String> requestParameterList = new HashMap<String, String>();
        requestParameterList.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
        requestParameterList.put(PARAM_SEARCH_TEXT, keyword);
        requestParameterList.put(PARAM_SEARCH_TYPE, "2");
        requestParameterList.put(PARAM_PROJECT_TYPE, "1");
        requestParameterList.put(PARAM_SEARCH_BY_TRANSACTION, "NO");

        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, url,
                requestParameterList, "Projects", new SimpleRequestResponseTaskInterface()
                {
                    @Override
                    public void handleResponse(JSONObject jsonObj) throws Exception {
                        // An empty or one-entry project list switches to the location search.
                        // Otherwise the helper fills transactionsMap from the reply before
                        // handleProjectResult builds sections from that map.
                        if (isNoResultFound(jsonObj)) {
                            retrieveDataByLocation();
                        } else {
                            SearchResidentialTransactionsHelper.handleSearchResult(SearchListingsByKeywordActivity.this,
                                    jsonObj, getJacksonObjMapper(), transactionsMap);

                            handleProjectResult(jsonObj);
                        }
                    }
                });

        simpleRequestResponseTask.execute();

    }

    /**
     * Returns true only when checkResponse accepts the reply and the "Projects" array has fewer
     * than two entries. For example, one entry gives true and triggers the location search. Any
     * exception is handled here and gives false, so such replies take the project-result path.
     */
    private boolean isNoResultFound(JSONObject jsonObj) {
        try {
            if (JSONHTTPPoster.checkResponse(SearchListingsByKeywordActivity.this, jsonObj, "Projects", true)) {
                JSONArray projectArray = (JSONArray) jsonObj.get("Projects");
                if (projectArray.length() < 2) {
                    return true;
                }
            }
        } catch (Exception e) {
            new ExceptionHandler(this, e).run();
        }
        return false;
    }

    /**
     * Clears the list and rebuilds it: an optional title section with an empty-space body, then
     * one section per transactionsMap key in insertion order, each listing that key's projects.
     * The list is notified once, after all sections are added.
     */
    protected void handleProjectResult(JSONObject jsonObj) {
        try {

            adapter.clear();
            String headerStr = SearchResidentialTransactionsHelper.getTitle(this, jsonObj);
            if (!StringUtil.isNullOrEmpty(headerStr)) {
                adapter.updateOrAddSection(headerStr, new SimpleSectionTitleAdapter(this, headerStr), false,
                        new EmptySpaceAdapter(this));
            }
            for (String property : transactionsMap.keySet()) {
                adapter.updateOrAddSection(property, new SimpleSectionTitleAdapter(this, property), false,
                        new SearchTransactionsResultProjectAdapter(SearchListingsByKeywordActivity.this,
                                transactionsMap.get(property), false));
            }

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            new ExceptionHandler(this, e).run();
        }

    }

    /**
     * Posts the keyword to the location endpoint and hands the reply's "locations" array to
     * handleLocationsDisplay; a reply without that key makes get throw inside the callback.
     */
    private void retrieveDataByLocation() {
        new SimpleRequestResponseTask(SearchListingsByKeywordActivity.this, PackageUtil.getBaseUrl(this)
                + "/mobile/cobroke/postCobrokeListing2.cobroke", populateRequestParameterMap(), "locations",
                new SimpleRequestResponseTaskInterface()
                {
                    @Override
                    public void handleResponse(JSONObject jsonObj) throws Exception {
                        JSONArray array = (JSONArray) jsonObj.get("locations");
                        handleLocationsDisplay(array);
                    }
                }).execute();
    }

    /**
     * Each array element is an object whose "key" becomes the section title and whose "value"
     * array holds LocationResultPO JSON, each parsed with Jackson. Parse and JSON errors are
     * thrown to the caller rather than handled here. Sections are added in array order after the
     * adapter is cleared.
     */
    public void handleLocationsDisplay(JSONArray array) throws JSONException, IOException, JsonParseException,
            JsonMappingException {
        projectMap = new LinkedHashMap<String, List<ProjectPO>>();
        adapter.clear();
        for (int i = 0; i < array.length(); i++) {

            LinkedList<LocationResultPO> jList = new LinkedList<LocationResultPO>();
            JSONObject jsonObject_current = (JSONObject) array.get(i);
            JSONArray valArray = (JSONArray) jsonObject_current.get("value");
            String headerStr = jsonObject_current.getString("key");
            for (int j = 0; j < valArray.length(); j++) {
                jList.add(getJacksonObjMapper().readValue(valArray.get(j).toString(), LocationResultPO.class));
            }
            addProjectSectionToAdapter(new SimpleSectionTitleAdapter(this, headerStr), headerStr,
                    new SearchByKeywordResultLocationAdapter(this, jList));
        }
    }

    /**
     * Notifies after every section, so the list redraws as each location group is added.
     */
    private void addProjectSectionToAdapter(BaseAdapter baseAdapter, String headerStr, BaseAdapter baseAdapter2) {
        adapter.updateOrAddSection(headerStr, baseAdapter, false, baseAdapter2);
        adapter.notifyDataSetChanged();
    }

    /**
     * Request body for the location search: the location action plus the keyword under the
     * "searchString" key.
     */
    private Map<String, String> populateRequestParameterMap() {
        Map<String, String> requestParameterList = new HashMap<String, String>();

        requestParameterList.put("action", ACTION_AGENT_CONNECT_SEARCH_LOCATION);
        requestParameterList.put(PARAM_AGENT_CONNECT_SEARCH_STRING, keyword);
        return requestParameterList;
    }

    /**
     * Builds criteria from the form using the key arrays, where handleSearchCriteriaDisplay uses
     * the display value arrays. Example: with the sale/rent spinner at position 1, saleRent is "R"
     * and price and PSF come from the rent spinners and rent key arrays. Completion is set only
     * when its key is non-empty. The model and max-coverage spinners are not read.
     */
    private SearchCriteriaPO populateSearchCriteriaPO() {
        SearchCriteriaPO searchCriteriaPO = new SearchCriteriaPO();

        searchCriteriaPO.setPropertyType(this.searchPropertyTypes);

        Spinner spinner_minPrice = (Spinner) findViewById(R.id.spinner_minPrice);
        Spinner spinner_maxPrice = (Spinner) findViewById(R.id.spinner_maxPrice);
        Spinner spinner_rentMinPrice = (Spinner) findViewById(R.id.spinner_rentMinPrice);
        Spinner spinner_rentMaxPrice = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
        Spinner spinner_minBedroom = (Spinner) findViewById(R.id.spinner_minBedroom);
        Spinner spinner_maxBedroom = (Spinner) findViewById(R.id.spinner_maxBedroom);
        Spinner spinner_minSize = (Spinner) findViewById(R.id.spinner_minSize);
        Spinner spinner_maxSize = (Spinner) findViewById(R.id.spinner_maxSize);
        Spinner spinner_tenure = (Spinner) findViewById(R.id.spinner_tenure);
        Spinner spinner_activeSince = (Spinner) findViewById(R.id.spinner_activeSince);
        Spinner spinner_completion = (Spinner) findViewById(R.id.spinner_completion);
        Spinner spinner_minPSF = (Spinner) findViewById(R.id.spinner_minPSF);
        Spinner spinner_maxPSF = (Spinner) findViewById(R.id.spinner_maxPSF);
        Spinner spinner_rentMinPSF = (Spinner) findViewById(R.id.spinner_rentMinPSF);
        Spinner spinner_rentMaxPSF = (Spinner) findViewById(R.id.spinner_rentMaxPSF);
        Spinner spinner_radius = (Spinner) findViewById(R.id.spinner_radius);
        Spinner spinner_rentalType2 = (Spinner) findViewById(R.id.spinner_rentalType2);

        Spinner spinner_typeOfArea = (Spinner) findViewById(R.id.spinner_typeOfArea);
        searchCriteriaPO.setTypeOfArea(getSpinnerValue(spinner_typeOfArea, R.array.typeOfAreaKeyShort));

        searchCriteriaPO.setSaleRent(isSaleSelected() ? TRANSACTION_TYPE_SALE : TRANSACTION_TYPE_RENT);
        searchCriteriaPO.setListingsType(isAllListingsSelected() ? LISTING_TYPE_ALL : LISTING_TYPE_SRX_CIRCLES);
        if (isSaleSelected()) {
            searchCriteriaPO.setMinPrice(getSpinnerValue(spinner_minPrice, R.array.askingPriceKey));
            searchCriteriaPO.setMaxPrice(getSpinnerValue(spinner_maxPrice, R.array.askingPriceKey));
            searchCriteriaPO.setMinPSF(getSpinnerValue(spinner_minPSF, R.array.psfKey));
            searchCriteriaPO.setMaxPSF(getSpinnerValue(spinner_maxPSF, R.array.psfKey));
        } else {
            searchCriteriaPO.setMinPrice(getSpinnerValue(spinner_rentMinPrice, R.array.askingPriceRentKey));
            searchCriteriaPO.setMaxPrice(getSpinnerValue(spinner_rentMaxPrice, R.array.askingPriceRentKey));
            searchCriteriaPO.setMinPSF(getSpinnerValue(spinner_rentMinPSF, R.array.psfRentKey));
            searchCriteriaPO.setMaxPSF(getSpinnerValue(spinner_rentMaxPSF, R.array.psfRentKey));
        }
        searchCriteriaPO.setMinBedroom(getSpinnerValue(spinner_minBedroom, R.array.bedroomKey));
        searchCriteriaPO.setMaxBedroom(getSpinnerValue(spinner_maxBedroom, R.array.bedroomKey));
        searchCriteriaPO.setMinSize(getSpinnerValue(spinner_minSize, R.array.sizeKey));
        searchCriteriaPO.setMaxSize(getSpinnerValue(spinner_maxSize, R.array.sizeKey));
        searchCriteriaPO.setTenure(getSpinnerValue(spinner_tenure, R.array.tenureKey));
        searchCriteriaPO.setActiveSince(getSpinnerValue(spinner_activeSince, R.array.daysPostedKey));
        String completionVal = getSpinnerValue(spinner_completion, R.array.completionKey);
        if (!StringUtil.isNullOrEmpty(completionVal)) {
            searchCriteriaPO.setCompletion(completionVal);
        }
        searchCriteriaPO.setRadius(getSpinnerValue(spinner_radius, R.array.radiusDistanceKey));
        searchCriteriaPO.setRoomRental(getSpinnerValue(spinner_rentalType2, R.array.rentalTypeKey));

        return searchCriteriaPO;
    }

    /**
     * Position 0 of the sale/rent spinner means sale; every other position is treated as rent.
     */
    private boolean isSaleSelected() {
        Spinner spinner_sale_rent_group = (Spinner) findViewById(R.id.spinner_sale_rent_group);
        return spinner_sale_rent_group.getSelectedItemPosition() == 0;
    }

    /**
     * Position 0 means all listings; any other position gives the "M" listing type.
     */
    private boolean isAllListingsSelected() {
        Spinner spinner_listing_group = (Spinner) findViewById(R.id.spinner_listing_group);
        return spinner_listing_group.getSelectedItemPosition() == 0;
    }

    /**
     * The sectioned adapter can return header or spacer items too; only LocationResultPO and
     * ProjectPO items open the refine form, and other taps are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = adapter.getItem(position);
        if (obj instanceof LocationResultPO) {
            LocationResultPO po = (LocationResultPO) obj;
            goToRefineSearchPanel(po);
        } else if (obj instanceof ProjectPO) {
            final ProjectPO projectPO = (ProjectPO) obj;
            // A project is wrapped as a location so the form and goToNextActivity treat both kinds
            // the same; its name makes the form hide the location-only filters.
            LocationResultPO pickedLocationResultPO = new LocationResultPO();
            pickedLocationResultPO.setPostalCode(projectPO.getId()); // NOTE: for projects,
                                                                     // this is projectId
            pickedLocationResultPO.setProjectName(projectPO.getName());
            // Fixed location type for project results; goToNextActivity calls toString on it, so
            // it must not be null.
            pickedLocationResultPO.setLocationType(Integer.valueOf("7"));
            goToRefineSearchPanel(pickedLocationResultPO);
        }
    }

    /**
     * Copies the picked result's postal code, location name, type and project name into the
     * criteria before launching the listings screen. A project tap leaves the location name null
     * because only postal code, name and type are set on the wrapper.
     */
    @Override
    public void goToNextActivity(LocationResultPO locationResultPO, SearchCriteriaPO searchCriteriaPO) {
        searchCriteriaPO.setPostalCode(locationResultPO.getPostalCode());
        searchCriteriaPO.setLocationName(locationResultPO.getLocation());
        searchCriteriaPO.setLocationType(locationResultPO.getLocationType().toString());
        searchCriteriaPO.setProjectName(locationResultPO.getProjectName());

        Intent intent = new Intent(this, SearchListingsResultProjectListingsActivity.class);
        intent.putExtra("SearchCriteria", searchCriteriaPO);
        this.startActivity(intent);
    }

    /**
     * Only resultCode 1 counts as a picker answer; the reply must carry a selected-types array.
     * Example: three types give the hint "3 Selected", and an empty array gives the "any" string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            this.selectedPropertyTypeList = data.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
            this.searchPropertyTypes = data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES);

            EditText editText_propertyType = (EditText) findViewById(R.id.editText_propertyType);
            // Keeps the field pointing at the edit text even when the form opened for a project,
            // so handleSearchCriteriaDisplay can read its hint.
            propertyTypeEditText = editText_propertyType;
            if (selectedPropertyTypeList.length > 0) {
                editText_propertyType.setHint(selectedPropertyTypeList.length + " Selected");
            } else {
                editText_propertyType.setHint(R.string.any);
            }
        }
    }

    /**
     * Returns every form spinner to position 0, including the hidden model and max-coverage ones,
     * clears the picked property types and shows the sale rows to match the sale/rent spinner's
     * position 0. The radio buttons are left unchanged.
     */
    public void resetRefineSearch(View v) {
        EditText editText_propertyType = (EditText) findViewById(R.id.editText_propertyType);
        Spinner spinner_minPrice = (Spinner) findViewById(R.id.spinner_minPrice);
        Spinner spinner_maxPrice = (Spinner) findViewById(R.id.spinner_maxPrice);
        Spinner spinner_rentMinPrice = (Spinner) findViewById(R.id.spinner_rentMinPrice);
        Spinner spinner_rentMaxPrice = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
        Spinner spinner_minBedroom = (Spinner) findViewById(R.id.spinner_minBedroom);
        Spinner spinner_maxBedroom = (Spinner) findViewById(R.id.spinner_maxBedroom);
        Spinner spinner_minSize = (Spinner) findViewById(R.id.spinner_minSize);
        Spinner spinner_maxSize = (Spinner) findViewById(R.id.spinner_maxSize);
        Spinner spinner_tenure = (Spinner) findViewById(R.id.spinner_tenure);
        Spinner spinner_activeSince = (Spinner) findViewById(R.id.spinner_activeSince);
        Spinner spinner_completion = (Spinner) findViewById(R.id.spinner_completion);
        Spinner spinner_minPSF = (Spinner) findViewById(R.id.spinner_minPSF);
        Spinner spinner_maxPSF = (Spinner) findViewById(R.id.spinner_maxPSF);
        Spinner spinner_rentMinPSF = (Spinner) findViewById(R.id.spinner_rentMinPSF);
        Spinner spinner_rentMaxPSF = (Spinner) findViewById(R.id.spinner_rentMaxPSF);
        Spinner spinner_model = (Spinner) findViewById(R.id.spinner_model);
        Spinner spinner_maxCov = (Spinner) findViewById(R.id.spinner_maxCov);
        Spinner spinner_radius = (Spinner) findViewById(R.id.spinner_radius);
        Spinner spinner_rentalType2 = (Spinner) findViewById(R.id.spinner_rentalType2);
        Spinner spinner_sale_rent_group = (Spinner) findViewById(R.id.spinner_sale_rent_group);

        Spinner spinner_listing_group = (Spinner) findViewById(R.id.spinner_listing_group);
        spinner_listing_group.setSelection(0);

        spinner_sale_rent_group.setSelection(0);
        spinner_minPrice.setSelection(0);
        spinner_maxPrice.setSelection(0);
        spinner_rentMinPrice.setSelection(0);
        spinner_rentMaxPrice.setSelection(0);
        spinner_minBedroom.setSelection(0);
        spinner_maxBedroom.setSelection(0);
        spinner_minSize.setSelection(0);
        spinner_maxSize.setSelection(0);
        spinner_tenure.setSelection(0);
        spinner_activeSince.setSelection(0);
        spinner_completion.setSelection(0);
        spinner_minPSF.setSelection(0);
        spinner_maxPSF.setSelection(0);
        spinner_rentMinPSF.setSelection(0);
        spinner_rentMaxPSF.setSelection(0);
        spinner_maxCov.setSelection(0);
        spinner_model.setSelection(0);
        spinner_radius.setSelection(0);
        spinner_rentalType2.setSelection(0);

        this.selectedPropertyTypeList = new String[0];
        this.searchPropertyTypes = "";
        editText_propertyType.setHint(getString(R.string.any));

        toggleSaleRentDisplay(true);

    }

    /**
     * Depth-first walk that appends spinners to the given list and returns that same list. Spinner
     * is itself a ViewGroup, so it is matched before the recursive branch and its own children are
     * never searched.
     */
    public static List<Spinner> findAllSpinners(ViewGroup parent, List<Spinner> spinnerList) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof ViewGroup) {
                if (view instanceof Spinner) {
                    spinnerList.add((Spinner) view);
                } else {
                    // found another view group, search it too
                    findAllSpinners((ViewGroup) view, spinnerList);
                }
            } else if (view instanceof Spinner) {
                // found a spinner
                spinnerList.add((Spinner) view);
            }
        }
        return spinnerList;
    }

    /**
     * Copies each spinner's entries into a new ArrayAdapter with a right-aligned item layout and
     * the standard dropdown layout. Each entry is cast to String, so a spinner holding other item
     * types throws ClassCastException. The new adapter makes item ids equal positions, which
     * getSpinnerValue depends on.
     */
    public static void reformatSpinners(List<Spinner> spinnerList, Context context) {
        for (Spinner spinner : spinnerList) {
            Adapter adapter = spinner.getAdapter();
            List<String> adapterValueList = new ArrayList<String>();
            ArrayAdapter<String> gender = null;
            for (int i = 0; i < adapter.getCount(); i++) {
                String spinnerValue = (String) adapter.getItem(i);
                adapterValueList.add(spinnerValue);
            }
            gender = new ArrayAdapter<String>(context,
                    R.layout.spinner_align_right, adapterValueList);
            gender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(gender);
        }
    }

}
