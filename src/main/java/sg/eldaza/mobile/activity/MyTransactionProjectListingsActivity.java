/*
 * Lists the user's transactions as a sectioned list with one section per property type. setViews
 * wires up the back button and list, then requests the data once. Each element of the returned
 * "transactions" array is read with Jackson into a property-type group. That group becomes a title
 * adapter plus a project adapter inside one MultiSectionsAdapter. Tapping a project row opens
 * MyTransactionsListingActivity for that project.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchTransactionsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.AgentConnectPropertyTypeProjectPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyTransactionProjectListingsActivity extends BaseActivity  implements AdapterView.OnItemClickListener {

	/**
	 * Sent as the "action" request parameter, which is the request's only parameter.
	 */
	protected static String ACTION_AGENT_CONNECT_LOAD_TRANSACTIONS = "loadTransactionsByProject";

	protected static final String PARAM_APP_NAME = "appName";

	private ImageView imageView_backButton;
	private MultiSectionsAdapter adapter;
	private ListView listView;

	@Override
	int getRootLayout() {
		return R.layout.my_transactions_project_listings;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {

		imageView_backButton = (ImageView) findViewById(R.id.imageView_back);

		imageView_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		listView = (ListView) findViewById(R.id.listView_result);
		adapter = new MultiSectionsAdapter(this, 50);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// The empty view shows whenever the adapter has no rows, including before the response
		// arrives.
		listView.setEmptyView(findViewById(R.id.txtEmpty));

		// Loaded only here, so returning to this screen does not refetch.
		retrieveListings();
	}


	private void retrieveListings() {
		String service_url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		SimpleRequestResponseTask.SimpleRequestResponseTaskInterface sraInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject root) throws Exception {
				JSONArray project_array = (JSONArray) root.get("transactions");

				// Each property type's title serves as both the section header text and the
				// section key passed to updateOrAddSection.
				for (int i = 0; i < project_array.length(); i++) {
					JSONObject jObj = project_array.getJSONObject(i);
					AgentConnectPropertyTypeProjectPO projectTypePO = getJacksonObjMapper().readValue(jObj.toString(), AgentConnectPropertyTypeProjectPO.class);
					String title = projectTypePO.getPropertyType();

					adapter.updateOrAddSection(title, new SimpleSectionTitleAdapter(MyTransactionProjectListingsActivity.this, title),false, new SearchTransactionsResultProjectAdapter(MyTransactionProjectListingsActivity.this, projectTypePO.getProjects(), false));
				}		
				// Notified once after all sections are built rather than once per section.
				adapter.notifyDataSetChanged();
			}
		};
		new SimpleRequestResponseTask(this, service_url, populateRequestParameterMap(), "transactions", sraInterface).execute();
	}

	public Map<String, String> populateRequestParameterMap() {
		Map<String, String> tempParaMap = new HashMap<String, String>();
		tempParaMap.put("action", ACTION_AGENT_CONNECT_LOAD_TRANSACTIONS);
		return tempParaMap;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list mixes section titles with projects, so only ProjectPO rows open the detail
		// screen.
		if(adapter.getItem(position) instanceof ProjectPO) {

			ProjectPO selected = (ProjectPO)adapter.getItem(position);
			Intent intent = new Intent(this, MyTransactionsListingActivity.class);
			// Passed as a serializable extra; MyTransactionsListingActivity reads it back with
			// getSerializableExtra under the same key.
			intent.putExtra("ProjectPO", selected);
			startActivity(intent);
		}
	}
}
