/*
 * Lists every listing of one agent. The agent and search criteria come from the intent, and the
 * criteria are narrowed to per-listing grouping, starting at index 0 and capped at the agent's
 * listing count. getListingsResult first fills the header section with the agent's details. It
 * then posts the criteria to the server, turns both returned listing arrays into HomeListingPO
 * objects in the shared salesListingPOList, and renders them. Parsing goes through one lazily
 * created Jackson mapper that ignores unknown JSON fields.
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

import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchListingsAgentListingsActivity extends SearchResultListingsActivity {
	
	protected final static String PARAM_AGENT_USERID = "agentUserId";
	protected final static String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected final static String PARAM_LISTING_PROPERTY_ID2 = "listingPropertyId2";
	protected final static String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";
	protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_AGENTS = "loadListingsByAgents";
	protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS = "loadListingsByKeys";
	
	private AgentPO agentPO;
	private ObjectMapper mapper;
		
	@Override
	void getParametersFromIntent() {
		agentPO = (AgentPO)getIntent().getSerializableExtra("AgentPO");
		searchCriteria=(HomeSearchCriteriaPO) getIntent().getSerializableExtra("SearchCriteria");
		// Forces one page that holds all of the agent's listings, whatever paging the caller set.
		searchCriteria.setResultGrouping("byListing");
		searchCriteria.setStartResultIndex("0");
		searchCriteria.setMaxResults(agentPO.getListingSize());
	}
	
	@Override
	public ObjectMapper getJacksonObjMapper()
	{
		// The mapper is created on first use and reused for every listing parsed later.
		if(mapper==null)
		{
			mapper = new ObjectMapper();
		}

    	// Runs on every call, so the unknown-properties setting holds even if the mapper was
    	// changed elsewhere.
    	mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	@Override
	void getListingsResult() {
		setUpProjectDetailsSection(agentPO);	
		
		// The shared fragment helper turns the criteria into request parameters; the S3 flag is
		// added only for this screen.
		Map<String,String> parameters = ViewByListingsFragment.populateRequestParameterMap(searchCriteria);
				
		parameters.put("useS3PhotoUrl", "true");
		
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)
				+ "/srx/project/findCrunchResearchStreets/redefinedSearch.srx", parameters, "listingResult", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){

					@Override
					public void handleResponse(JSONObject response)
							throws Exception {

						// The response must contain listingResult with both srxStpListings and
						// listingPropertyListings, each holding a listingPOs array; if any is
						// missing, getJSONObject or getJSONArray throws.
						JSONObject listingResultJSON = response
								.getJSONObject("listingResult");
						JSONObject srxStpListings = listingResultJSON
								.getJSONObject("srxStpListings");
						JSONObject propertyListings = listingResultJSON
								.getJSONObject("listingPropertyListings");
						JSONArray propertyStpList = srxStpListings
								.getJSONArray("listingPOs");
						JSONArray propertyListingsArray = propertyListings
								.getJSONArray("listingPOs");

						// Clearing first makes each response replace the previous results instead
						// of adding to them.
						salesListingPOList.clear();
						
						// Entries from srxStpListings are added first, then those from
						// listingPropertyListings, and the list keeps that order.
						for (int i = 0; i < propertyStpList.length(); i++) {
							JSONObject eachListing = propertyStpList
									.getJSONObject(i);

							HomeListingPO listingPO = getJacksonObjMapper()
									.readValue(eachListing.toString(),
											HomeListingPO.class);
							// droneViews is read from the raw JSON object and parsed with Gson
							// into a typed list; getString throws if the field is absent.
							listingPO.setDroneViewPOList((List<DroneViewPO>) new Gson().fromJson(eachListing.getString("droneViews"),new TypeToken<List<DroneViewPO>>(){}.getType()));
							if (listingPO != null) {
								salesListingPOList.add(listingPO);
							}
						}

						for (int i = 0; i < propertyListingsArray.length(); i++) {
							JSONObject eachListing = propertyListingsArray
									.getJSONObject(i);

							HomeListingPO listingPO = getJacksonObjMapper()
									.readValue(eachListing.toString(),
											HomeListingPO.class);
							listingPO
									.setDroneViewPOList((List<DroneViewPO>) new Gson()
											.fromJson(eachListing
													.getString("droneViews"),
													new TypeToken<List<DroneViewPO>>() {
													}.getType()));
							if (listingPO != null) {
								salesListingPOList.add(listingPO);
							}
						}
						// Renders the combined list once both arrays have been read.
						setUpListingDetailsSection(salesListingPOList);
					}
					
				}).execute();
	}

	@Override
	protected void setUpProjectDetailsSection(BasicInfoPO basicInfoPO) {
        // The cast assumes an AgentPO; any other BasicInfoPO subtype throws ClassCastException.
        AgentPO agentPO= (AgentPO)basicInfoPO;
		String[] from = {"description", "data"};
        ArrayList<HashMap<String, String>> projectListingDetails = new ArrayList<>();

        // Each detail row is added only when its value is non-empty, in the order shown. An agent
        // with just a name and contact number gets those two rows plus the final morelistings row.
        if (!StringUtil.isNullOrEmpty(agentPO.getName())) {
        	createRow(basicInfoPO, projectListingDetails, getString(R.string.searchResultListings_name), agentPO.getName());
        }
        
        if (!StringUtil.isNullOrEmpty(agentPO.getContactNumber())) {
        	createRow(basicInfoPO, projectListingDetails, getString(R.string.searchResultListings_contactNumber), agentPO.getContactNumber());
        }

        if (!StringUtil.isNullOrEmpty(basicInfoPO.getMedianPSF())) {
        	createRow(basicInfoPO, projectListingDetails, getString(R.string.searchResultListings_medianPSF), agentPO.getMedianPSF());
        }

        if (!StringUtil.isNullOrEmpty(basicInfoPO.getPsfRange())) {
        	createRow(basicInfoPO, projectListingDetails, getString(R.string.searchResultListings_psfRange), agentPO.getPsfRange());
        }

        if (!StringUtil.isNullOrEmpty(basicInfoPO.getPriceRange())) {
        	createRow(basicInfoPO, projectListingDetails, getString(R.string.searchResultListings_priceRange), agentPO.getPriceRange());
        }

        if (!StringUtil.isNullOrEmpty(basicInfoPO.getRentMedianPSF())) {
        	createRow(basicInfoPO, projectListingDetails, getString(R.string.searchResultListings_rentMedianPSF), agentPO.getRentMedianPSF());
        }

        if (!StringUtil.isNullOrEmpty(basicInfoPO.getRentPSFRange())) {
        	createRow(basicInfoPO, projectListingDetails, getString(R.string.searchResultListings_rentPsfRange), agentPO.getRentPSFRange());
        }

        if (!StringUtil.isNullOrEmpty(basicInfoPO.getRentPriceRange())) {
        	createRow(basicInfoPO, projectListingDetails, getString(R.string.searchResultListings_rentPriceRange), agentPO.getRentPriceRange());				
		}
        
        // This row is added every time, with the agent's user id as its data.
        createRow(basicInfoPO, projectListingDetails, "morelistings", agentPO.getUserId());
        
        // The section is replaced or added under PROJECT_INFO_TAG and titled with the agent's
        // name. Each row's description and data fill the two text views listed in "from".
        adapter.updateOrAddSection(PROJECT_INFO_TAG, new SimpleSectionTitleAdapter(this, agentPO.getName()), false,
                new SearchResultListingsProjectInfoAdapter(this, projectListingDetails, R.layout.search_result_by_listings_project_info_row, from, new int[] {R.id.textview_description, R.id.textview_data}, null));
        adapter.notifyDataSetChanged();

    }
    
    /**
     * Each row is a map whose keys match the "from" array used by the section adapter.
     */
    protected void createRow (BasicInfoPO basicInfoPO, List<HashMap<String, String>> projectListingDetails, String description, String data) {
    	HashMap<String, String> row = new HashMap<>();
    	row.put("description", description);
    	row.put("data", data);
    	projectListingDetails.add(row);
    }

}
