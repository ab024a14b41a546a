/*
 * Loads a project's sale listings from the server using the listing keys stored on that project,
 * and shows them below a project details section. getParametersFromIntent restores the ProjectPO
 * from shared preferences, using a key passed in the intent. getListingsResult then posts the keys
 * and street id to the cobroke endpoint through SimpleRequestResponseTask. Its callback refills
 * salesListingPOList from the response's "S" array and hands the list to
 * setUpListingDetailsSection. getListingsResult reads projectPO, so getParametersFromIntent must
 * run before it.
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
import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchListingsSalesListingsByKeysActivity extends SearchResultListingsActivity2 {
	
    /**
     * Sent as the "action" request parameter in getListingsResult.
     */
    protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS = "loadListingsByKeys";
    
    /**
     * Name of the response field that holds the listing object. It is given to the task, and
     * handleResponse reads the same field.
     */
    protected static final String RESPONSE_PROJECT_STREET_LISTING_PO = "projectStreetListingPO";	
	protected static final String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";
	protected static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected static final String PARAM_LISTING_PROPERTY_ID2 = "listingPropertyId2";
    
    private ProjectPO projectPO;
	/**
	 * Created lazily by getJacksonObjMapper and reused for every listing item.
	 */
	private ObjectMapper mapper ;

	@Override
	void getParametersFromIntent() {
		super.getParametersFromIntent();         
    
        // The intent carries the shared preference key under which the project JSON is stored
        String projectRowJson = PackageUtil.getValueByKeyFromSharedPreference(this, null, getIntent().getStringExtra("ProjectPO"), null);
		Gson gson = new Gson();
		
		// Gson returns null for null input, so a missing preference value leaves projectPO null.
		projectPO = gson.fromJson(projectRowJson, ProjectPO.class);
	} 

	/**
	 * Builds the mapper once. On each call it sets the mapper to ignore JSON properties that
	 * HomeListingPO lacks, so extra server fields do not make readValue throw.
	 */
	@Override
	public ObjectMapper getJacksonObjMapper() {
		if (mapper == null)
			mapper = new ObjectMapper();
			
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);	

		return mapper;
	}

	@Override
	void getListingsResult() {
        System.out.println("SearchListingsSalesListingsByKeysActivity");
        String requestedUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
            
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("action", ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS);
        
        
        // The project's sale listing keys go under listingPropertyId, and its street id goes under
        // crunchResearchStreetId.
        params.put(PARAM_LISTING_PROPERTY_ID, projectPO.getSaleListingKeys());
		params.put(PARAM_CRUNCH_RESEARCH_STREET_ID, projectPO.getCrunchResearchStreetId());
	
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, 
				requestedUrl, params, RESPONSE_PROJECT_STREET_LISTING_PO, 
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){

					@Override
					public void handleResponse(JSONObject jsonObject)throws Exception { 
                            // Clearing first means a repeated load replaces the earlier listings
                            // instead of appending duplicates.
                            salesListingPOList.clear();
                            
                            JSONObject projectStreetListingPO = (JSONObject) jsonObject.get(RESPONSE_PROJECT_STREET_LISTING_PO);
                            // Expects a body such as
                            // {"projectStreetListingPO":{"listings":{"S":[{...},{...}]}}}, which
                            // yields two listings. If any level is missing, org.json throws, and
                            // the exception leaves handleResponse.
                            JSONArray salesJSONArr = projectStreetListingPO.getJSONObject("listings").getJSONArray("S");
                            
                            for (int i = 0; i < salesJSONArr.length(); i++) {
                                JSONObject jsonItem = salesJSONArr.getJSONObject(i);
                                // Jackson maps the item's plain fields. The nested "droneViews"
                                // value is parsed separately with Gson on the next line.
                                HomeListingPO homeListingPO = getJacksonObjMapper().readValue(jsonItem.toString(), HomeListingPO.class);
			    				// getString returns the droneViews value as text, and Gson turns
			    				// that text into a List<DroneViewPO>. If the key is absent,
			    				// getString throws JSONException.
			    				homeListingPO.setDroneViewPOList((List<DroneViewPO>)new Gson().fromJson(jsonItem.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {}.getType()));
                                if (homeListingPO != null)
    								salesListingPOList.add(homeListingPO); 
                            } 

							System.out.println("Sales Listing PO list " + salesListingPOList.size());
							// Builds the listing section from the newly filled list.
							setUpListingDetailsSection(salesListingPOList);
					}	
								
				});    
	        task.execute(new Void[] {});
        
	}
	

	 /**
	  * Builds the "Info" section from the project. Name, property type, median PSF, PSF range and
	  * price range each get a row only when non-empty, and a "show help" row is always appended.
	  * The argument is cast to ProjectPO, so any other BasicInfoPO throws ClassCastException.
	  */
	 @Override
	 void setUpProjectDetailsSection(BasicInfoPO projectPO) {
		 ProjectPO p = (ProjectPO) projectPO;
			 
		    // Each row map's "description" and "data" values are bound to the two text views of
		    // the row layout.
		    String[] from = { "description", "data"};
			int[] to = { R.id.textview_description, R.id.textview_data};
			
			ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
			
			if (!StringUtil.isNullOrEmpty(p.getName()))
			createRow(p, items, getString(R.string.searchResultListings_name), p.getName(), true);

		    if (!StringUtil.isNullOrEmpty(p.getPropertyType()))
		    	createRow(p, items, getString(R.string.searchResultListings_propertyType), p.getPropertyType(), false);

		    if (!StringUtil.isNullOrEmpty(projectPO.getMedianPSF()))
		    	createRow(projectPO, items, getString(R.string.searchResultListings_medianPSF), projectPO.getMedianPSF(), false);

		    if (!StringUtil.isNullOrEmpty(projectPO.getPsfRange()))
		    	createRow(projectPO, items, getString(R.string.searchResultListings_psfRange), projectPO.getPsfRange(), false);

		    if (!StringUtil.isNullOrEmpty(projectPO.getPriceRange()))
		    	createRow(projectPO, items, getString(R.string.searchResultListings_priceRange), projectPO.getPriceRange(), false);
				
		    createRow(projectPO, items, "show help", "show help", false);
		      
		    SearchResultListingsProjectInfoAdapter adaterTemp = new SearchResultListingsProjectInfoAdapter(this, items, 
					R.layout.search_result_by_listings_project_info_row, from,	to, p);

		    // Registers the rows under the section key "Info", with the project-details string as
		    // the section title.
		    adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(this, getString(R.string.searchResultListings_projectDetails)), false, adaterTemp);
		    
		    // Tells the list to redraw with the updated section.
		    adapter.notifyDataSetChanged();
	    }
}
