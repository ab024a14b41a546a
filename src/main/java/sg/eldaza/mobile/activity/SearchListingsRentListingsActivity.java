/*
 * Shows a project's details and its rental listings, using a ProjectPO that is stored as JSON in
 * shared preferences under a key passed in the intent extra "ProjectPO". getListingsResult first
 * fills the project-info section on the calling thread. It then parses the project's
 * rental-listing JSON array on a worker thread into the inherited salesListingPOList, and switches
 * back to the UI thread to render the listings section and dismiss the progress dialog. No request
 * goes to the server; every listing comes from the stored ProjectPO. getParametersFromIntent must
 * run before getListingsResult, since the latter dereferences projectPO.
 */
package sg.eldaza.mobile.activity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;

public class SearchListingsRentListingsActivity extends SearchResultListingsActivity {

    protected final static String PARAM_CRUNCH_RESEARCH_STREET_ID                    = "crunchResearchStreetId";
    protected final static String PARAM_LISTING_PROPERTY_ID                            = "listingPropertyId";
    protected final static String PARAM_LISTING_PROPERTY_ID2                        = "listingPropertyId2";
    protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS            = "loadListingsByKeys";

    private ProjectPO projectPO;
    
    @Override
    void getParametersFromIntent() {
        super.getParametersFromIntent();
        // The intent extra is used as the shared-preference key, and the value stored under it is
        // the serialized ProjectPO.
        String projectPoString = PackageUtil.getValueByKeyFromSharedPreference(this, null,
                getIntent().getStringExtra("ProjectPO"), null);
        // Gson returns null for a null JSON string, so a missing stored value leaves projectPO
        // null.
        projectPO = new Gson().fromJson(projectPoString, ProjectPO.class);
    }

    @Override
    void getListingsResult() {
        setUpProjectDetailsSection(projectPO);
        
        // A fresh list is created before the worker starts, so listings from an earlier call are
        // not carried over.
        salesListingPOList = new ArrayList<HomeListingPO>();

        try {            
            showProgressDialog();
            
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The rental listing is a JSON array string: each element is turned back
                        // into text and mapped by Jackson into a HomeListingPO, keeping array
                        // order, so "[{...},{...}]" yields two entries.
                        String lisiting = projectPO.getRentalListing();
                        JSONArray jsArray = new JSONArray(lisiting);
                        for (int k = 0; k < jsArray.length(); k++) {
                            String jsonString = jsArray.get(k).toString();
                            HomeListingPO listingPO = getJacksonObjMapper().readValue(jsonString, HomeListingPO.class);
                            salesListingPOList.add(listingPO);
                        }

                        // update the UI in UI thread
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Android views may only be touched on the UI thread, which is why
                                // rendering and hiding the dialog are posted there after the list
                                // is complete.
                                setUpListingDetailsSection(salesListingPOList);
                                hideProgressDialog();
                            }
                        });

                    } catch (Exception e) {
                        // Any failure while parsing, such as a JSONException on malformed text, is
                        // handed to ExceptionHandler on the UI thread, so the handler can show UI.
                        runOnUiThread(new ExceptionHandler(SearchListingsRentListingsActivity.this, e));
                    }
                }
            });
            
            thread.start();
            
        } catch (Exception e) {
            // This catch sees only exceptions thrown while showing the dialog or starting the
            // thread, so the handler is run inline on the calling thread.
            new ExceptionHandler(this, e).run();
        }
    }
    
    /**
     * Adds one row for each non-empty field in a fixed order: name (the only row flagged true),
     * property type, sale median PSF, PSF range and price range, then rent median PSF, PSF range
     * and price range. A help row is always added last; for example, a project with only a name
     * and a rent price range gives three rows.
     */
    @Override
    protected void setUpProjectDetailsSection(BasicInfoPO projectPO) {
    	ProjectPO basicInfoPO = (ProjectPO)projectPO;
        // from and to pair up by position, so "description" maps to textview_description and
        // "data" maps to textview_data.
        String[] from = { "description", "data" };
        int[] to = { R.id.textview_description, R.id.textview_data };
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        
        // project name
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getName())) {
        	createRow(projectPO, data, getString(R.string.searchResultListings_name), basicInfoPO.getName(), true);
        }
        
        // property type
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getPropertyType())) {
        	createRow(projectPO, data, getString(R.string.searchResultListings_propertyType), basicInfoPO.getPropertyType(), false);
        }
        
        // median psf (for sales)
        if (!StringUtil.isNullOrEmpty(projectPO.getMedianPSF())) {
        	createRow(projectPO, data, getString(R.string.searchResultListings_medianPSF), projectPO.getMedianPSF(), false);
        }
        
        // psf range (for sales)
        if (!StringUtil.isNullOrEmpty(projectPO.getPsfRange())) {
        	createRow(projectPO, data, getString(R.string.searchResultListings_psfRange), projectPO.getPsfRange(), false);
        }
        
        // price range (for sales)
        if (!StringUtil.isNullOrEmpty(projectPO.getPriceRange())) {
        	createRow(projectPO, data, getString(R.string.searchResultListings_priceRange), projectPO.getPriceRange(), false);
        }
        
        // median psf (for rent)
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getRentMedianPSF())) {
        	createRow(projectPO, data, getString(R.string.searchResultListings_rentMedianPSF), basicInfoPO.getRentMedianPSF(), false);
        }
        
        // psf range (for rent)
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getRentPSFRange())) {
        	createRow(projectPO, data, getString(R.string.searchResultListings_rentPsfRange), basicInfoPO.getRentPSFRange(), false);
        }
        
        // price range (for rent)
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getRentPriceRange())) {
        	createRow(projectPO, data, getString(R.string.searchResultListings_rentPriceRange), basicInfoPO.getRentPriceRange(), false);
        }
        
        // help row
        createRow(projectPO, data, "show help", "show help", false);

        SearchResultListingsProjectInfoAdapter adapterForProjectDetails = new SearchResultListingsProjectInfoAdapter(
                this, 
                data, 
                R.layout.search_result_by_listings_project_info_row, 
                from, 
                to,
                basicInfoPO);
        
        // The project-details adapter is registered under the "Info" key with a titled section,
        // and notifyDataSetChanged then redraws the list.
        adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(this,
                getString(R.string.searchResultListings_projectDetails)), false, adapterForProjectDetails);
        adapter.notifyDataSetChanged();
    }
    
}
