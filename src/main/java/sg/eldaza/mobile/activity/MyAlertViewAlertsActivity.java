/*
 * Shows one alert network's alerts in two modes that a spinner switches between: listing alerts
 * and transaction alerts. The network record comes from the intent. Choosing position 0 loads the
 * network detail from the server once and caches it in alertPO and categoriesArray. The cached
 * listing categories fill listingLayout. Position 1 shows the transactions held in alertPO. While
 * the passed-in record is flagged unread, a background post marks it read and then refreshes the
 * alert badge.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.AgentConnectUserNetworkPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.helper.LoadMainPageHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyAlertViewAlertsActivity extends BaseActivity implements ProjectListingsInterface, AdapterView.OnItemClickListener {
	
	// For Agent Connect
	protected static final String PARAM_NETWORK_ID = "networkId";
	/**
	 * Same key string as PARAM_NETWORK_ID. The detail-load request uses this one, and the
	 * read-update request uses the other.
	 */
	protected static final String PARAM_LOAD_DETAIL_NETWORK_ID = "networkId";
	protected static final String PARAM_APP_NAME = "appName";
	protected static String ACTION_LOAD_AGENT_CONNECT_NETWORK_DETAIL = "loadAgentConnectNetworkDetail";
	protected static String ACTION_AGENT_CONNECT_UPDATE_NETWORK_READ = "updateNetworkRead";
	
	private ProjectListingsLayout listingLayout;
	private ProjectTransactionsLayout projectTransactionsLayout;
	private View agentLegendLayout, agentLegendWhiteSpaceLayout;
	private ImageView imageView_backButton;
	private Spinner spinnerViewOptions;
	
	private static String CURRENT_VIEW_LISTING_ALERTS = "viewListings";
	private static String CURRENT_VIEW_TRANSACTION_ALERTS = "viewTransactions";
	/**
	 * Static, so one value is shared by every instance of this activity. onItemClick,
	 * showActionBar and hideActionButtons read it to decide whether an action applies to the
	 * listing view.
	 */
	private static String currentView = "";
	private AgentConnectUserNetworkPO alertPO;
	private AgentConnectUserNetworkPO paramAlertPO;
	/**
	 * Listing categories from the last detail response. It stays null until that response arrives,
	 * and that null is what makes position 0 fetch from the server only the first time.
	 */
	private JSONArray categoriesArray;
	private String listingJSONString;
	
	TextView viewOptionTextView;

	@Override
	void getParametersFromIntent() {
		// The id of this record keys both server requests, and its unread flag decides whether the
		// read update is sent.
		paramAlertPO = (AgentConnectUserNetworkPO) getIntent().getSerializableExtra("AgentConnectUserNetworkPO");
		listingJSONString = getIntent().getExtras().getString("listingJSONArray");
	}

	@Override
	int getRootLayout() {
		return R.layout.my_alert_view_alerts;
	}

	@Override
	void setViews() {
		// Nothing here calls loadDataFromServer directly. The first load happens when the spinner
		// reports position 0.
		currentView = CURRENT_VIEW_LISTING_ALERTS;
		agentLegendLayout = findViewById(R.id.linearlayout_agentLegend);
		agentLegendWhiteSpaceLayout = findViewById(R.id.linearlayout_agentLegend_whitespace);
		listingLayout = (ProjectListingsLayout) findViewById(R.id.relativeLayout_data);
		projectTransactionsLayout = (ProjectTransactionsLayout) findViewById(R.id.relativeLayout_projectTransactions);
		spinnerViewOptions = (Spinner) findViewById(R.id.spinner_viewOption);
		viewOptionTextView = (TextView) findViewById(R.id.textView_viewOption);
		
		this.imageView_backButton = (ImageView) findViewById(R.id.imageView_back);
		this.imageView_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// my alert
		textViewTitleGlobal.setTextColor(0xFFFFFFFF);

		spinnerViewOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Runs before currentView changes, so it still sees the old mode and hides the
				// listing action bar when leaving the listing view.
				hideActionButtons();
				if (position == 0) {
					currentView = CURRENT_VIEW_LISTING_ALERTS;
					listingLayout.setVisibility(View.VISIBLE);
					projectTransactionsLayout.setVisibility(View.GONE);
					try {
						// Reuses the cached categories when switching back, instead of requesting
						// them again.
						if (categoriesArray == null) {
							loadDataFromServer();
						} else {
							listingLayout.clearData();
							listingLayout.handleProjectsDisplay(categoriesArray);
						}
					} catch (Exception e) {
						new ExceptionHandler(MyAlertViewAlertsActivity.this, e).run();
					}
				} else if (position == 1) {
					currentView = CURRENT_VIEW_TRANSACTION_ALERTS;
					listingLayout.setVisibility(View.GONE);
					projectTransactionsLayout.setVisibility(View.VISIBLE);
					// Opening the transaction view counts as reading the alert, so the read update
					// is posted from here as well as after the detail load.
					if ("YES".equalsIgnoreCase(paramAlertPO.getUnread())) updateUnreadStatus();
					// alertPO stays null until the detail response arrives, so transactions stay
					// empty if this view is chosen before loading finishes.
					if (alertPO != null && alertPO.getTransactionProjectPOs() != null) projectTransactionsLayout.handleProjectResult(alertPO.getTransactionProjectPOs());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void loadDataFromServer() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_LOAD_AGENT_CONNECT_NETWORK_DETAIL);
		params.put(PARAM_LOAD_DETAIL_NETWORK_ID, paramAlertPO.getId());
		// The request carries the detail action and the network id. The response is expected to
		// hold a "userNetwork" object.
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, "userNetwork", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject response) throws Exception {
				JSONObject userNetworkObject = (JSONObject) response.get("userNetwork");
				// Jackson maps the whole network object into alertPO for the transaction view,
				// while the listing categories are kept as raw JSON below.
				alertPO = getJacksonObjMapper().readValue(userNetworkObject.toString(), AgentConnectUserNetworkPO.class);
				
				categoriesArray = ((JSONArray) userNetworkObject.get("listingNotificationPOsRevised"));
				listingLayout.clearData();
				listingLayout.handleProjectsDisplay(categoriesArray);
				// Sent only after the data has arrived, so the badge refresh follows a successful
				// load.
				if ("YES".equalsIgnoreCase(paramAlertPO.getUnread())) updateUnreadStatus();
			}
		}).execute();
	}

	private void updateUnreadStatus() {
		// Shown on the calling UI thread and hidden on it again once the post succeeds.
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(MyAlertViewAlertsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					// The blocking HTTP post runs on this worker thread, away from the UI thread.
					jsonResponse = JSONHTTPPoster.doPost(MyAlertViewAlertsActivity.this, url, populateRequestParameterMap());
					
					// Dialog and badge updates touch the UI, so they go back to the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							hideProgressDialog();
							LoadMainPageHelper.populateAlertBadge(getApplicationContext(), null);
						}
					});
					
				} catch (Exception e) {
					// ExceptionHandler is a Runnable here, so the error is reported on the UI
					// thread.
					runOnUiThread(new ExceptionHandler(MyAlertViewAlertsActivity.this, e));
				}
			}
		}).start();
	}

	private Map<String, String> populateRequestParameterMap() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_AGENT_CONNECT_UPDATE_NETWORK_READ);
		params.put(PARAM_APP_NAME, "Cobroke");
		params.put(PARAM_NETWORK_ID, paramAlertPO.getId());
		return params;
	}

	/**
	 * Check all dropdown for projects.
	 * 
	 * @param isChecked
	 */
	public void checkAllSectionsProjects(boolean isChecked) {
		listingLayout.checkAllSectionsProjects(isChecked);
	}

	/**
	 * Check a specific dropdown for projects.
	 * 
	 * @param section
	 * @param isChecked
	 */
	public void checkAllProjectsInSection(int section, boolean isChecked) {
		listingLayout.checkAllProjectsInSection(section, isChecked);
	}

	/**
	 * Add selected project.
	 * 
	 * @param project
	 */
	public void addSelectedProject(ProjectPO project) {
		listingLayout.addSelectedProject(project);
	}

	/**
	 * Remove selected project.
	 * 
	 * @param project
	 */
	public void removeSelectedProject(ProjectPO project) {
		listingLayout.removeSelectedProject(project);
	}

	/**
	 * Check if one section header checkbox is ticked.
	 * 
	 * @param isCheck
	 * @param section
	 */
	public void checkSectionHeaderCheckBox(boolean isCheck, int section) {
		listingLayout.checkSectionHeaderCheckBox(isCheck, section);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Acts only in the transaction view and only on rows whose item is a ProjectPO. It opens
		// that project's transaction listing.
		if (currentView == CURRENT_VIEW_TRANSACTION_ALERTS && (projectTransactionsLayout.getAdapter().getItem(position) instanceof ProjectPO)) {
			ProjectPO item = (ProjectPO) projectTransactionsLayout.getAdapter().getItem(position);
			Intent listingIntent = new Intent(this, MyAlertTransactionListingActivity.class);
			listingIntent.putExtra("ProjectPO", item);
			startActivity(listingIntent);
		}
	}
	
	public void showActionBar(View view) {
		// The action bar belongs to the listing layout, so it is ignored while transactions are
		// shown.
		if (CURRENT_VIEW_LISTING_ALERTS.equals(currentView)) listingLayout.showActionBar(true);
	}
	
	public void exportPDF(View view) {
		listingLayout.exportPDF(null);
	}

	public void hideActionBar(View view) {
		hideActionButtons();
	}
	
	private void hideActionButtons() {
		if (CURRENT_VIEW_LISTING_ALERTS.equals(currentView)) listingLayout.showActionBar(false);
	}
	
	public void sort(int sortType) {
		listingLayout.sort(sortType);
	}

}
