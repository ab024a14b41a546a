/*
 * Shows a project's details and loads its rental listings from the server by their keys. The
 * ProjectPO is read as JSON from shared preferences, under a key taken from the intent extra
 * "ProjectPO". getListingsResult fills the project rows, then posts the rental listing keys and
 * the street ID to the cobroke endpoint. In the response handler it rebuilds salesListingPOList
 * from listings.R, attaching each listing's drone views, and then renders the listings section.
 * Each listing is parsed by a lazily created Jackson mapper that ignores unknown properties.
 * getParametersFromIntent must run before getListingsResult, which dereferences projectPO.
 */
package sg.eldaza.mobile.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchListingsRentListingsByKeysActivity extends SearchResultListingsActivity {

    protected final static String PARAM_CRUNCH_RESEARCH_STREET_ID                    = "crunchResearchStreetId";
    protected final static String PARAM_LISTING_PROPERTY_ID                            = "listingPropertyId";
    protected final static String PARAM_LISTING_PROPERTY_ID2                        = "listingPropertyId2";
    protected final static String RESPONSE_PROJECT_STREET_LISTING_PO                = "projectStreetListingPO";
    protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS            = "loadListingsByKeys";
    
    /**
     * Created on the first call to getJacksonObjMapper and reused for the life of the activity.
     */
    private ObjectMapper mapper;
    private ProjectPO projectPO;
    
    @Override
    void getParametersFromIntent() {
        // The superclass reads its own intent parameters first; this override then adds the
        // ProjectPO.
        super.getParametersFromIntent();
        String projectPoString = PackageUtil.getValueByKeyFromSharedPreference(this, null,
                getIntent().getStringExtra("ProjectPO"), null);
        // Gson returns null for a null string, so a missing preference value leaves projectPO
        // null.
        projectPO = new Gson().fromJson(projectPoString, ProjectPO.class);
    }
    
    /**
     * configure runs on every call, so the mapper ignores unknown properties even on its first
     * use. JSON fields that HomeListingPO lacks are skipped instead of throwing
     * UnrecognizedPropertyException.
     */
    @Override
    public ObjectMapper getJacksonObjMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        // ignore unknown properties
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }


    /*************************************************************************************
     * load the rental listings of the project by their keys
     *************************************************************************************/
    @Override
    void getListingsResult() {
        setUpProjectDetailsSection(projectPO);
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        
        Map<String, String> postData = new HashMap<String, String>();
        
        postData.put("action", ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS);
        // The project's rental listing keys go out under listingPropertyId2, and the street ID
        // comes from the same ProjectPO.
        postData.put(PARAM_LISTING_PROPERTY_ID2, projectPO.getRentalListingKeys());
        postData.put(PARAM_CRUNCH_RESEARCH_STREET_ID,  projectPO.getCrunchResearchStreetId());
        
        new SimpleRequestResponseTask(this, 
                        url, 
                        postData, 
                        RESPONSE_PROJECT_STREET_LISTING_PO, 
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject response) throws Exception {
                                // Clearing first means a repeated response replaces the list
                                // instead of appending duplicates.
                                salesListingPOList.clear();
                                // The reply must be shaped as projectStreetListingPO.listings.R,
                                // holding an array; a missing level makes get, getJSONObject or
                                // getJSONArray throw JSONException, which leaves through
                                // handleResponse's throws clause.
                                JSONObject projectStreetListingPO = (JSONObject)response.get(RESPONSE_PROJECT_STREET_LISTING_PO);
                                JSONObject listingJSONObj = projectStreetListingPO.getJSONObject("listings");
                                JSONArray jsArray = listingJSONObj.getJSONArray("R");

                                for (int i = 0; i < jsArray.length(); i++) {
                                    JSONObject listingJSONObject =  jsArray.getJSONObject(i);
                                    // Jackson maps each array element through the lenient mapper;
                                    // the drone views are then parsed separately below.
                                    HomeListingPO listingPO = getJacksonObjMapper().readValue(listingJSONObject.toString(), HomeListingPO.class);
                                    // The "droneViews" value is read as a string and parsed by
                                    // Gson. The anonymous TypeToken subclass keeps the
                                    // List<DroneViewPO> element type at runtime, and getString
                                    // throws if the key is absent.
                                    List<DroneViewPO> droneViewPOList = new Gson().fromJson(listingJSONObject.getString("droneViews"), new TypeToken<List<DroneViewPO>>() { }.getType());
                                    listingPO.setDroneViewPOList(droneViewPOList);
                                    if (listingPO != null) {
                                        salesListingPOList.add(listingPO);
                                    }
                                }
                                
                                // Rendering happens once, after every element has been added.
                                setUpListingDetailsSection(salesListingPOList);
                            }
                        }).execute();
    }
    
    @Override
    void setUpProjectDetailsSection(BasicInfoPO projectPO) {
    	// The cast throws ClassCastException if anything other than a ProjectPO is passed.
    	ProjectPO basicInfoPO = (ProjectPO)projectPO;
        String[] from = { "description", "data" };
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
        
        // Notifies the inherited adapter so the list is redrawn.
        adapter.notifyDataSetChanged();
    }

}
