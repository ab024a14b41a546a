/*
 * Fetches general information for one street, whose ID comes from the launching intent. The ID and
 * a fixed action name are posted to the mobile cobroke endpoint, and the "GeneralInfo" object in
 * the JSON reply is handed to handleDisplay. getParametersFromIntent must run before retrieveData,
 * because the request map reads crunchResearchStreetId.
 */
package sg.eldaza.mobile.activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchListingsGeneralInfoActivity extends GeneralInfoBaseActivity {

    public static String ACTION_AGENT_CONNECT_FIND_GENERAL_INFORMATION = "findGeneralInformationByCrunchResearchStreet";
    public static final String PARAM_CRUNCH_RESEARCH_STREET_ID          = "crunchResearchStreetId";

    
    private String crunchResearchStreetId;
    
    @Override
    protected void retrieveData() {
        
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> postData = populateRequestParameterMap();
        new SimpleRequestResponseTask(this, 
                        url, 
                        postData,
                        "GeneralInfo",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject response) throws Exception {
                                // A missing "GeneralInfo" key makes get throw JSONException, and a
                                // non-object value makes the cast throw; either one leaves through
                                // the throws clause of handleResponse.
                                JSONObject generalInfo = (JSONObject)response.get("GeneralInfo");
                                handleDisplay(generalInfo);                                
                            }
                        }).execute();
    }
    
    
    /**
     * Builds a map with exactly two entries: the action name and the street ID, which is null if
     * the intent carried no such extra.
     */
    private Map<String, String> populateRequestParameterMap() {
        Map<String, String> requestParameterMap = new HashMap<String, String>();
        requestParameterMap.put("action", ACTION_AGENT_CONNECT_FIND_GENERAL_INFORMATION);
        requestParameterMap.put(PARAM_CRUNCH_RESEARCH_STREET_ID, crunchResearchStreetId);
        return requestParameterMap;
    }
    
    @Override
    void getParametersFromIntent() {
        // getStringExtra returns null when the extra is absent.
        crunchResearchStreetId = getIntent().getStringExtra(PARAM_CRUNCH_RESEARCH_STREET_ID);
    }
}
