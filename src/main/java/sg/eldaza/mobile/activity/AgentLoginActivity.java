/*
 * Lets the user look up agents by name or mobile number and shows the matches in a list. A tap on
 * the search icon passes the typed keyword to findAgents, which rejects keywords shorter than
 * three characters. It then builds the request parameters with populateRequestParameterMap and
 * runs a SimpleRequestResponseTask. The response callback parses the JSON into AgentPO objects in
 * handleAgentSearchResult, which hands them to setUpListView to rebind the list.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.FindAgentForAgentLoginAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Login by finding an agent by name or mobile number
 */
public class AgentLoginActivity extends BaseActivity {

	// Views
	LoadMoreListView listviewAgents;
	EditText editTextViewKeyword;
	ImageView btnSearch;
	ImageView btnImageViewBack;

	// AgentConnect
	FindAgentForAgentLoginAdapter findAgentAdapter;
	/**
	 * Starts empty so the list has an adapter before any search; each response replaces it with a
	 * new list, so results from earlier searches are not kept.
	 */
	private ArrayList<AgentPO> agentPOList;

	// Search Keyword: name or mobile
	protected static final String PARAM_MOBILE = "mobile";
	/**
	 * Sent as the "action" parameter; populateRequestParameterMap picks this value or the name
	 * action for each request.
	 */
	protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE = "findAgentsByMobile";

	protected static final String PARAM_NAME = "name";
	protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";

	/**
	 * (non-Javadoc)
	 * 
	 * @see sg.eldaza.mobile.activity.BaseActivity#getRootLayout()
	 */
	@Override
	int getRootLayout() {
		return R.layout.activity_agent_login;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see sg.eldaza.mobile.activity.BaseActivity#getParametersFromIntent()
	 */
	@Override
	void getParametersFromIntent() {
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see sg.eldaza.mobile.activity.BaseActivity#setViews()
	 */
	@Override
	void setViews() {

		editTextViewKeyword = (EditText) findViewById(R.id.textview_keyword);
		btnSearch = (ImageView) findViewById(R.id.searchImageView2);
		listviewAgents = (LoadMoreListView) findViewById(R.id.listView_agents);

		agentPOList = new ArrayList<>();
		findAgentAdapter = new FindAgentForAgentLoginAdapter(AgentLoginActivity.this, agentPOList, false, false);
		listviewAgents.setAdapter(findAgentAdapter);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = editTextViewKeyword.getText().toString();
				// A blank keyword is ignored without feedback here, while findAgents shows an
				// alert for one or two characters.
				if (!StringUtil.isNullOrEmpty(keyword)) {
					findAgents(keyword);
				}
			}
		});

		btnImageViewBack = (ImageView) findViewById(R.id.imageView_back);
		btnImageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void findAgents(String keyword) {
		// With "ab" the user gets the at-least-3-characters alert and no request is sent; "abc"
		// goes through.
		if (StringUtil.isNullOrEmpty(keyword) || keyword.length() < 3) {
			showAlertDialog(getString(R.string.error), getString(R.string.atLeast3Chars));
			return;
		}

		String url = PackageUtil.getBaseUrl(AgentLoginActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(AgentLoginActivity.this, url,
				populateRequestParameterMap(keyword), "data",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonObject) throws Exception {
						// A new list per response, so a second search shows only its own matches.
						agentPOList = new ArrayList<>();
						handleAgentSearchResult(listviewAgents, false, false, jsonObject, agentPOList);
					}

				});
		requestResponseTask.execute();

	}

	protected void handleAgentSearchResult(ListView listViewFind, boolean isReportClick,
			boolean isDownloadPreview, JSONObject jo, List<AgentPO> agentPOList)
			throws Exception {

		// The response must be shaped {"data":{"contacts":[...]}}; if either key is missing, the
		// JSONException leaves handleResponse and no list is built.
		JSONObject data = (JSONObject) jo.get("data");
		JSONArray agentListing = (JSONArray) data.get("contacts");

		AgentPO agentPO;
		for (int i = 0; i < agentListing.length(); i++) {
			JSONObject object = agentListing.getJSONObject(i);

			// Each contact must carry all three of these keys; a single contact without one aborts
			// the whole result set.
			JSONObject contactInformation = object.getJSONObject("contactInformation");
			JSONArray listings = object.getJSONArray("listings");
			JSONObject listingKeys = object.getJSONObject("listingKeys");

			// Jackson maps contactInformation onto AgentPO, and the keys that contain spaces are
			// copied by hand below.
			agentPO = getJacksonObjMapper().readValue(contactInformation.toString(), AgentPO.class);

			// These keys are optional: a missing key throws JSONException, which is swallowed and
			// leaves that AgentPO field unset.
			try {
				agentPO.setPriceRange(contactInformation.get("Price Range").toString());
			} catch (JSONException jse) {
			}

			try {
				agentPO.setPsfRange(contactInformation.get("PSF Range").toString());
			} catch (JSONException jse) {
			}

			try {
				agentPO.setMedianPSF(contactInformation.get("Median PSF").toString());
			} catch (JSONException jse) {
			}

			// Stored as a string count, so a contact with 4 listings gets "4".
			agentPO.setListingSize(String.valueOf(listings.length()));
			agentPO.setListingProperties(listings.toString());
			agentPO.setListingKeysProperties(listingKeys.toString());

			// The "R" and "S" arrays may be absent independently; a missing one just leaves its
			// field unset.
			try {
				agentPO.setRentalListingKeysProperties(listingKeys.getJSONArray("R").toString());
			} catch (JSONException jse) {
			}

			try {
				agentPO.setSalesListingKeysProperties(listingKeys.getJSONArray("S").toString());
			} catch (JSONException jse) {
			}

			agentPOList.add(agentPO);
		}

		setUpListView(agentPOList);

	}

	/**
	 * Set up list view for agents
	 * 
	 * @param agents
	 *            The list of agents
	 */
	protected void setUpListView(List<AgentPO> agents) {
		// A null list leaves the current adapter and rows untouched.
		if (agents == null) {
			return;
		}

		// A fresh adapter is bound on every result instead of changing the one created in
		// setViews, which still holds the first empty list.
		findAgentAdapter = new FindAgentForAgentLoginAdapter(AgentLoginActivity.this, agents, false, false);
		listviewAgents.setAdapter(findAgentAdapter);

		findAgentAdapter.notifyDataSetChanged();

	}
	
	private Map<String, String> populateRequestParameterMap(final String keyword) {
		
		Map<String, String> qs = new HashMap<>();
		// A keyword that StringUtil.isInteger accepts is sent as a mobile search. Anything else is
		// sent as a name search, which also carries ssmCapable=true.
		if (StringUtil.isInteger(keyword)) {
			qs.put("action", ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE);
			qs.put(PARAM_MOBILE, keyword);
		} else {
			qs.put("action", ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME);
			qs.put(PARAM_NAME, keyword);
			qs.put("ssmCapable", "true");
		}

		return qs;
	}
}
