/*
 * Searches agents by name or mobile number with a POST to the cobroke endpoint, then shows the
 * matches as one section of a shared MultiSectionsAdapter. Both search methods build their
 * parameters with populateRequestParameterMap and pass the response to handleAgentSearchResult.
 * That method turns each contact into an AgentPO and calls setUpListView, which rebuilds the
 * section. setViews must run before any response arrives, because setUpListView clears and fills
 * the adapter it creates. Subclasses supply the title adapter and may override the empty selection
 * hooks.
 */
package sg.eldaza.mobile.activity;

import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.FindAgentAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SSMFindAgentAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public abstract class FindAgentBaseActivity extends BaseActivity {
    /**
     * Each response replaces this list with a new one, so results from an earlier search are
     * dropped rather than merged.
     */
    protected List<AgentPO> agentPOList;
    protected static final String PARAM_NAME = "name";
    protected static final String PARAM_MOBILE = "mobile";
    /**
     * Sent as the "action" parameter; populateRequestParameterMap picks one of the two names from
     * the shape of the search text.
     */
    protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";
    protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE = "findAgentsByMobile";
    protected BaseAdapter agentTitleAdapter;
    protected FindAgentAdapter agentDataAdapter;
    protected SSMFindAgentAdapter agentSSMDataAdapter;
    protected MultiSectionsAdapter adapter;
    /**
     * Same object as this; passed as the context of the item adapters built in setUpListView.
     */
    private final FindAgentBaseActivity activity = this;

    @Override
    void setViews() {
        adapter = new MultiSectionsAdapter(this, 50);
    }

    public void search(final String searchText, final ListView listview, final boolean showSSM, final boolean showNextArrow) {
        // Null, empty or short text sends no request and shows an alert instead; "ab" is rejected,
        // "abc" is searched.
        if (!StringUtil.isNullOrEmpty(searchText) && searchText.length() >= 3) {
            String url = PackageUtil.getBaseUrl(this) +
                    "/mobile/cobroke/postCobrokeListing2.cobroke";
            new SimpleRequestResponseTask(this, url,
                    populateRequestParameterMap(searchText), "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject data) throws Exception {
                    // handleAgentSearchResult appends into the list it is given, so a fresh list
                    // here keeps one search's agents separate from the next.
                    agentPOList = new ArrayList<>();
                    handleAgentSearchResult(listview, showSSM, showNextArrow, data, agentPOList, null);
                }
            }).execute();
        } else {
            showAlertDialog(getString(R.string.error), getString(R.string.atLeast3Chars));
        }

    }

    /**
     * Unlike search, this has no minimum-length check and reports progress in the given layout and
     * text views instead of a progress bar.
     */
    public void searchInBackground(final String searchText, final ListView listview, final boolean showSSM, final boolean showNextArrow,
                                   LinearLayout ll, RelativeLayout rl, TextView tv) {
        String url = PackageUtil.getBaseUrl(this) +
                "/mobile/cobroke/postCobrokeListing2.cobroke";
        new SimpleRequestResponseTask(this, url,
                populateRequestParameterMap(searchText), "data", false, Constants.SSM_SEARCH_AGENT_PROGRESS,
                "Searching....", ll, rl, tv, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject data) throws Exception {
                // A null payload is ignored, leaving the previous list and section on screen.
                if (data != null) {
                    agentPOList = new ArrayList<>();
                    handleAgentSearchResult(listview, showSSM, showNextArrow, data, agentPOList, null);
                }
            }
        }).setShowProgressBar(false).setCloseWhenError(false).execute();

    }

    /**
     * Expects data.data.contacts to be an array; a contact without contactInformation, listings or
     * listingKeys throws out of the loop, so setUpListView is not called for that response. Both
     * callers pass a null default count, so the header falls back to the list size unless the
     * server sends numContacts.
     */
    protected void handleAgentSearchResult(ListView lv, boolean showSSM, boolean showNextArrow, final JSONObject data, List<AgentPO> list, final String numContactsDefaultValue) throws Exception {
        JSONObject dataObj = (JSONObject) data.get("data");
        JSONArray contactsArr = (JSONArray) dataObj.get("contacts");
        String numContacts = dataObj.has("numContacts") && !dataObj.isNull("numContacts") ? dataObj.getString("numContacts") : numContactsDefaultValue;
        for (int i = 0; i < contactsArr.length(); i++) {
            JSONObject contact = contactsArr.getJSONObject(i);
            JSONObject contactInfo = contact.getJSONObject("contactInformation");
            JSONArray listings = contact.getJSONArray("listings");
            JSONObject listingKeys = contact.getJSONObject("listingKeys");
            String contactInfoStr = contactInfo.toString();
            // Jackson maps the contact information onto AgentPO; the three keys containing spaces
            // are copied separately below.
            AgentPO agent = getJacksonObjMapper().readValue(contactInfoStr, AgentPO.class);
            try {
                // A missing key throws JSONException, which is only logged, so the agent keeps
                // whatever value Jackson gave that field.
                agent.setPriceRange(contactInfo.get("Price Range").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                agent.setPsfRange(contactInfo.get("PSF Range").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                agent.setMedianPSF(contactInfo.get("Median PSF").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored as text, e.g. three listings give "3".
            agent.setListingSize(String.valueOf(listings.length()));
            agent.setListingProperties(listings.toString());
            agent.setListingKeysProperties(listingKeys.toString());
            try {
                // The "R" (rental) and "S" (sales) key arrays are each optional; a missing one is
                // logged and the other is still read.
                JSONArray r = listingKeys.getJSONArray("R");
                agent.setRentalListingKeysProperties(r.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray s = listingKeys.getJSONArray("S");
                agent.setSalesListingKeysProperties(s.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(agent);
        }
        setUpListView(lv, showSSM, showNextArrow, list, numContacts);
    }

    protected void setUpListView(ListView listview, boolean showSSM, boolean showNextArrow, List<AgentPO> list, String numContacts) {
        if (list == null) return;
        String agentsHeader;
        // With numContacts "12" and 5 agents the header reads "Agents (12)"; with null or empty
        // numContacts it reads "Agents (5)".
        if (!StringUtil.isNullOrEmpty(numContacts)) {
            agentsHeader = "Agents" + " (" + numContacts + ")";
        } else {
            agentsHeader = "Agents" + " (" + list.size() + ")";
        }
        // Clearing first makes each search replace the section instead of adding a second one.
        adapter.clear();
        // The new-chat screen gets the SSM item adapter with no title adapter, and showSSM and
        // showNextArrow are not used on this branch.
        if (this instanceof SSMNewChatActivity) {
            agentSSMDataAdapter = new SSMFindAgentAdapter(activity, list, false);
            adapter.updateOrAddSection(agentsHeader, null, false, agentSSMDataAdapter);
        } else {
            agentDataAdapter = new FindAgentAdapter(activity, list, showSSM, showNextArrow);
            adapter.updateOrAddSection(agentsHeader, getTitleAdapter(agentsHeader), false,
                    agentDataAdapter);
        }
        adapter.notifyDataSetChanged();
    }

    private Map<String, String> populateRequestParameterMap(final String searchText) {
        final Map<String, String> paramMap = new HashMap<String, String>();
        // Text that StringUtil.isInteger accepts is sent as a mobile search, e.g. "91234567" gives
        // action findAgentsByMobile with mobile set; "Tan" gives findAgentsByName with name set.
        if (StringUtil.isInteger(searchText)) {
            paramMap.put("action", ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE);
            paramMap.put(PARAM_MOBILE, searchText);
        } else {
            paramMap.put("action", ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME);
            paramMap.put(PARAM_NAME, searchText);
            // ssmCapable is only added to name searches, and only from the two SSM screens.
            if (this instanceof SSMSearchAgentActivity) {
                paramMap.put("ssmCapable", "true");
            }
            if (this instanceof SSMNewChatActivity) {
                paramMap.put("ssmCapable", "true");
            }

        }
        return paramMap;
    }

    /**
     * No-op by default; subclasses that let the user pick agents override these selection hooks.
     */
    public void addSelectedAgent(AgentPO agent) {
    }

    public void removeSelectedAgent(AgentPO agent) {
    }

    public void checkAgentSectionHeaderCheckBox(boolean isChecked) {
    }

    /**
     * Only called for screens other than SSMNewChatActivity, to build the title row of the agents
     * section.
     */
    abstract BaseAdapter getTitleAdapter(String agentTitle);
}
