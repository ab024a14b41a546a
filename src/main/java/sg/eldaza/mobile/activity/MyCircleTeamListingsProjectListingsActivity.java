/*
 * Shows the team's circle listings for one of three property types, chosen by the "type" extra and
 * defaulting to private. setViews binds the views, colours the tab strip for the active type and
 * disables that tab, then posts a listing request and hands the returned "result" array to
 * listingLayout. Tapping another tab starts a new instance of this same activity with the new
 * type; it does not reload in place. Selection, sorting and export calls from
 * ProjectListingsInterface are forwarded to listingLayout, and showActionBar/hideActionBar swap
 * the two navigation buttons with the layout's action bar.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyCircleTeamListingsProjectListingsActivity extends BaseActivity implements ProjectListingsInterface, View.OnClickListener {

	/**
	 * Key under which populateRequestParameterMap sends the type code.
	 */
	protected static final String PARAM_CD_RESEARCH_TYPE = "cdResearchType";
	/**
	 * Action value sent with every listing request from this screen.
	 */
	protected static String ACTION_AGENT_CONNECT_FIND_TEAM_LISTING = "searchCircleListingsForTeam";
	
	/**
	 * Type codes sent as cdResearchType and carried between instances in the "type" extra.
	 */
	private final String TYPE_PRIVATE = "2", TYPE_HDB = "1", TYPE_COMMERCIAL = "3";

	private Button submitCircleListingButton;

	private Button myListingButton;

	private ProjectListingsLayout listingLayout;

	private LinearLayout actionBar;

	private TextView privateTV, hdbTV, commercialTV;

	/**
	 * Filled by getParametersFromIntent and read by setViews; after getParametersFromIntent it is
	 * never null or empty.
	 */
	private String type;
	
	// GET parameters from Intent
	@Override
	void getParametersFromIntent() {
		Intent intent = getIntent();
		this.type = intent.getStringExtra("type");
		// A missing or empty extra falls back to private, so the first launch without a type shows
		// private listings.
		if (StringUtil.isNullOrEmpty(type)) {
			type = TYPE_PRIVATE;
		}
	}

	// INITIALIZATION
	@Override
	void setViews() {

		listingLayout = findViewById(R.id.relativeLayout_data);

		myListingButton = findViewById(R.id.button_myCircleListings);
		myListingButton.setVisibility(View.VISIBLE);
		myListingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MyCircleListingsProjectListingsActivity.class);
				startActivity(intent);
			}
		});

		submitCircleListingButton = findViewById(R.id.button_submitCircleListings);
		submitCircleListingButton.setVisibility(View.VISIBLE);
		submitCircleListingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SrxCirclesPostEditListingActivity.class);
				startActivity(intent);
			}
		});

		privateTV = (TextView) findViewById(R.id.textView_private);
		privateTV.setOnClickListener(this);
		hdbTV = (TextView) findViewById(R.id.textView_hdb);
		hdbTV.setOnClickListener(this);
		commercialTV = (TextView) findViewById(R.id.textView_commercial);
		commercialTV.setOnClickListener(this);

		actionBar = findViewById(R.id.linearLayout_actionBar);

		// The empty check repeats the default. A value such as "4" matches no branch, so the
		// layout's own colours stay, all three tabs stay clickable, and "4" is still sent as the
		// type code.
		if (StringUtil.isNullOrEmpty(type) || TYPE_PRIVATE.equals(type)) {
			actionBar.setBackgroundColor(getResources().getColor(R.color.circlelisting_private_blue));
			// The active tab is darkened and made unclickable, so tapping it cannot start another
			// instance for the same type.
			privateTV.setBackgroundColor(getResources().getColor(R.color.blackTransparent95));
			privateTV.setClickable(false);
			hdbTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_hdb_red));
			commercialTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_commercial_green));
		} else if (TYPE_HDB.equals(type)) {
			actionBar.setBackgroundColor(getResources().getColor(R.color.circlelisting_hdb_red));
			hdbTV.setBackgroundColor(getResources().getColor(R.color.blackTransparent95));
			hdbTV.setClickable(false);
			privateTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_private_blue));
			commercialTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_commercial_green));
		} else if (TYPE_COMMERCIAL.equals(type)) {
			actionBar.setBackgroundColor(getResources().getColor(R.color.circlelisting_commercial_green));
			commercialTV.setBackgroundColor(getResources().getColor(R.color.blackTransparent95));
			commercialTV.setClickable(false);
			privateTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_private_blue));
			hdbTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_hdb_red));
		}

		// The request is made after every view is bound because its callback writes into
		// listingLayout.
		retrieveListings(type);
	}

	/**
	 * Each tab switch pushes a new instance onto the back stack instead of reusing this one.
	 */
	private void goToNextTab(String type) {
		Intent intent = new Intent(getApplicationContext(), MyCircleTeamListingsProjectListingsActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Maps a tab's view id to its type code. Clicks from other views fall through without
		// effect.
		if (v.getId() == R.id.textView_private) {
			goToNextTab(TYPE_PRIVATE);
		} else if (v.getId() == R.id.textView_hdb) {
			goToNextTab(TYPE_HDB);
		}
		if (v.getId() == R.id.textView_commercial) {
			goToNextTab(TYPE_COMMERCIAL);
		}
	}
	
	private void retrieveListings(final String type) {

		// The same endpoint serves other screens; the "action" parameter selects the operation.
		String url = PackageUtil.getBaseUrl(MyCircleTeamListingsProjectListingsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parameterMap = populateRequestParameterMap(type);
		
		new SimpleRequestResponseTask(this, url, parameterMap, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject responseObject) throws Exception {
				// The cast requires "result" to be a JSON array; any other value throws
				// ClassCastException out of handleResponse.
				JSONArray resultArray = (JSONArray) responseObject.get("result");
				
				// Old rows are cleared first, so a repeated response replaces the list rather than
				// appending to it.
				listingLayout.clearData();
				listingLayout.handleProjectsDisplay(resultArray);
				
			}
		}).execute(new Void[0]);
		
	}
	
	/**
	 * For example, "1" yields {action=searchCircleListingsForTeam, cdResearchType=1}.
	 */
	public Map<String, String> populateRequestParameterMap(String cdType) {
		Map<String, String> requestParameterMap = new HashMap<String, String>();
		requestParameterMap.put("action", ACTION_AGENT_CONNECT_FIND_TEAM_LISTING);
		requestParameterMap.put(PARAM_CD_RESEARCH_TYPE, cdType);
		return requestParameterMap;
	}
	
	/**
	 * This and the following interface methods only delegate to listingLayout, which holds the
	 * selection state.
	 */
	@Override
	public void checkAllSectionsProjects(boolean isChecked) {
		listingLayout.checkAllSectionsProjects(isChecked);
	}
	
	@Override
	public void checkAllProjectsInSection(int section, boolean isChecked) {
		listingLayout.checkAllProjectsInSection(section, isChecked);
	}
	@Override
	public void addSelectedProject(ProjectPO projectPO) {
		listingLayout.addSelectedProject(projectPO);
	}
	@Override
	public void removeSelectedProject(ProjectPO projectPO) {
		listingLayout.removeSelectedProject(projectPO);
	}

	@Override
	public void checkSectionHeaderCheckBox(boolean isChecked, int section) {
		listingLayout.checkSectionHeaderCheckBox(isChecked, section);
	}

	/**
	 * Hides both navigation buttons while the layout shows its action bar. hideActionBar restores
	 * them. The View argument is not used.
	 */
	public void showActionBar(View view) {
		submitCircleListingButton.setVisibility(View.GONE);
		myListingButton.setVisibility(View.GONE);
		listingLayout.showActionBar(true);
	}

	public void exportPDF(View view) {
		// The View argument is not passed on; null is given to the layout instead.
		listingLayout.exportPDF(null);
	}
	public void hideActionBar(View view) {
		submitCircleListingButton.setVisibility(View.VISIBLE);
		myListingButton.setVisibility(View.VISIBLE);
		hideActionButtons();
	}

	private void hideActionButtons() {
		listingLayout.showActionBar(false);
	}

	@Override
	int getRootLayout() {
		return R.layout.srx_circles_team_project_listings;
	}

	@Override
	public void sort(int sortType) {
		listingLayout.sort(sortType);
	}
	
}
