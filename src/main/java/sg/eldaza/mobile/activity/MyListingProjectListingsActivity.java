/*
 * Shows the user's own listings grouped by project street; the class is marked deprecated. Each
 * time the activity resumes it posts a request and hands the returned project array to a
 * ProjectListingsLayout, clearing the layout first. Every ProjectListingsInterface method,
 * covering selection, section checkboxes and sorting, is passed straight to that layout. The
 * methods taking a View show or hide the action bar, export a PDF, or open the circle listings or
 * exclusives screens.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

@Deprecated
public class MyListingProjectListingsActivity extends BaseActivity implements ProjectListingsInterface {

	protected static String ACTION_AGENT_CONNECT_FIND_USER_LISTING = "findUserListingsByUserId";

	protected static final String PARAM_AGENT_TAGID = "agentConnectTagId";
	protected static final String PARAM_GROUP_BY_PROJECT_STREET = "groupByProjectStreet";
	protected static final String PARAM_INCLUDE_CIRCLE_LISTINGS = "includeCircleListings";
	protected static final String PARAM_INCLUDE_EXCLUSIVE_LISTINGS = "includeExclusiveListings";

	private ProjectListingsLayout listingLayout;

	@Override
	int getRootLayout() {
		return R.layout.my_listings_project_listings;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		listingLayout = (ProjectListingsLayout) findViewById(R.id.relativeLayout_data);
		// Sets the layout to the non-search mode and turns on deleting listings.
		listingLayout.setFromSearchListing("NO");
		listingLayout.setShowDeleteListing(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in setViews refreshes the list every time the activity comes
		// back into view.
		retrieveListings();
	}

	private void retrieveListings() {
		String service_url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		SimpleRequestResponseTask.SimpleRequestResponseTaskInterface sraInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject root) throws Exception {
				JSONArray project_array = (JSONArray) root.get("matchingProjectStreetListings2");
				// The layout is cleared first so a reload does not stack new projects on top of
				// the old ones.
				listingLayout.clearData();
				listingLayout.handleProjectsDisplay(project_array);
			}
		};
		new SimpleRequestResponseTask(this, service_url, populateRequestParameterMap(), "matchingProjectStreetListings2", sraInterface).execute();
	}

	/**
	 * Asks for listings grouped by project street, with circle and exclusive listings left out;
	 * all values are sent as strings.
	 */
	public Map<String, String> populateRequestParameterMap() {
		Map<String, String> tempParaMap = new HashMap<String, String>();
		tempParaMap.put("action", ACTION_AGENT_CONNECT_FIND_USER_LISTING);
		tempParaMap.put(PARAM_GROUP_BY_PROJECT_STREET, "YES");
		tempParaMap.put(PARAM_INCLUDE_CIRCLE_LISTINGS, "false");
		tempParaMap.put(PARAM_INCLUDE_EXCLUSIVE_LISTINGS, "false");
		return tempParaMap;
	}

	@Override
	public void checkAllSectionsProjects(boolean isChecked) {
		listingLayout.checkAllSectionsProjects(isChecked);
	}

	@Override
	public void checkAllProjectsInSection(int headerPosition, boolean isChecked) {
		listingLayout.checkAllProjectsInSection(headerPosition, isChecked);
	}

	@Override
	public void addSelectedProject(ProjectPO project) {
		listingLayout.addSelectedProject(project);
	}

	@Override
	public void removeSelectedProject(ProjectPO project) {
		listingLayout.removeSelectedProject(project);
	}

	@Override
	public void checkSectionHeaderCheckBox(boolean isCheckedAll, int headerPosition) {
		listingLayout.checkSectionHeaderCheckBox(isCheckedAll, headerPosition);
	}

	public void showActionBar(View view) {
		listingLayout.showActionBar(true);
	}

	public void exportPDF(View view) {
		listingLayout.exportPDF(null);
	}

	public void hideActionBar(View view) {
		hideActionButtons();
	}

	private void hideActionButtons() {
		listingLayout.showActionBar(false);
	}

	@Override
	public void sort(int sortBy) {
		listingLayout.sort(sortBy);
	}

	public void goToMyCircleListings(View view) {
		// The global menu marker is set before the circle listings screen starts.
		GlobalVariables.currentMenu = "myCircleListings";
		Intent intent = new Intent(this, MyCircleListingsProjectListingsActivity.class);
		startActivity(intent);
	}

	public void goToMyExclusives(View view) {
		Intent intent = new Intent(this, MyExclusivesListActivity.class);
		startActivity(intent);
	}
}
