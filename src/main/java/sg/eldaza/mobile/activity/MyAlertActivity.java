/*
 * Lists the user's alert criteria, fetched from the server, under one "Criteria (n)" section of a
 * multi-section list. The user can switch into delete mode, remove one criterion by id, or open
 * the add-criteria screen. onResume reloads the list each time the screen returns to the front and
 * syncs the pop-out checkbox with the stored setting. The Delete and Cancel buttons swap
 * visibility as delete mode turns on and off.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.MyAlertAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserConfigDao;
import sg.eldaza.mobile.domain.AgentConnectUserNetworkPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyAlertActivity extends BaseActivity {
	/**
	 * Keeps a reference to the activity for the anonymous callbacks, where this would mean the
	 * callback object.
	 */
	private MyAlertActivity activity = this;
	private ListView listview;
	private List<AgentConnectUserNetworkPO> alerts;
	private MyAlertAdapter alertAdapter;
	private MultiSectionsAdapter multiAdapter;
	private Button cancelButton;
	private Button deleteButton;
	private CheckBox checkBoxShowPopOut;

	protected static String ACTION_AGENT_CONNECT_LOAD_AGENT_CONNECT_NETWORKS = "loadAgentConnectNetworksSummary";
	protected static String ACTION_AGENT_CONNECT_REMOVE_AGENT_CONNECT_NETWORK = "removeAgentConnectNetwork";
	protected static final String PARAM_AGENT_CONNECT_NETWORK_ID = "agentConnectNetworkId";

	@Override
	int getRootLayout() {
		return R.layout.my_alert;
	}

	@Override
	void getParametersFromIntent() {

	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		listview = (ListView) findViewById(R.id.listview_alerts);
		multiAdapter = new MultiSectionsAdapter(this, 5);
		listview.setAdapter(multiAdapter);
		deleteButton = (Button) findViewById(R.id.button_delete);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		checkBoxShowPopOut = (CheckBox) findViewById(R.id.checkBox_showPopOut);
		// Saves the choice as the string "true" or "false", which refreshViews reads back to
		// restore the checkbox.
		checkBoxShowPopOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkBoxShowPopOut.isChecked()) {
					UserConfigDao.setShowMyAlertPopOut(MyAlertActivity.this, "true");
				} else {
					UserConfigDao.setShowMyAlertPopOut(MyAlertActivity.this, "false");
				}
			}
		});
	}

	/**
	 * Starts a new list and clears the adapter before sending the request, so old rows vanish even
	 * if the reload fails. The response replaces the "Criteria" section, titled with the count:
	 * three entries give "Criteria (3)".
	 */
	private void retrieveAlert() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> params = populateRequestParameterMap();
		alerts = new ArrayList<AgentConnectUserNetworkPO>();
		if (multiAdapter == null) {
			multiAdapter = new MultiSectionsAdapter(this, 5);
		} else {
			multiAdapter.clear();
		}

		new SimpleRequestResponseTask(this, url, params, "userNetworks", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject requestResult) throws Exception {
				JSONArray alertsJson = (JSONArray) requestResult.get("userNetworks");

				for (int i = 0; i < alertsJson.length(); i++) {
					JSONObject currJson = alertsJson.getJSONObject(i);
					AgentConnectUserNetworkPO agent = getJacksonObjMapper().readValue(currJson.toString(),
							AgentConnectUserNetworkPO.class);
					alerts.add(agent);
				}

				alertAdapter = new MyAlertAdapter(activity, alerts, alertsJson);
				multiAdapter.updateOrAddSection("Criteria", new SimpleSectionTitleAdapter(activity, "Criteria ("
						+ alertsJson.length() + ")", R.layout.my_alert_section_title), false, alertAdapter);
				multiAdapter.notifyDataSetChanged();
			}
		}).execute();
	}

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_AGENT_CONNECT_LOAD_AGENT_CONNECT_NETWORKS);
		return params;
	}

	/**
	 * Does nothing until the first load has created alertAdapter. The View parameter fits the
	 * signature of a layout onClick handler.
	 */
	public void showDelete(View v) {
		if (alertAdapter == null) {
			return;
		}
		alertAdapter.setShowDelete(true);
		multiAdapter.notifyDataSetChanged();
		deleteButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	public void cancelDelete(View v) {
		cancelDelete();
	}

	/**
	 * Assumes alertAdapter exists. It leaves delete mode after a cancel or a successful delete.
	 */
	private void cancelDelete() {
		alertAdapter.setShowDelete(false);
		multiAdapter.notifyDataSetChanged();
		deleteButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * Sends the removal request for one criterion id. On success it shows the server's message,
	 * leaves delete mode and reloads, so the deleted entry drops out of the list.
	 */
	public void deleteAlertAction(String id) {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> params = populateDeleteAlertParameterMap(id);
		new SimpleRequestResponseTask(this, url, params, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			public void handleResponse(JSONObject requestResult) throws Exception {
				String message = requestResult.getString("Success");
				activity.showAlertDialog(getString(R.string.app_name), message);
				cancelDelete();
				retrieveAlert();
			}

		}).execute();
	}

	private Map<String, String> populateDeleteAlertParameterMap(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_AGENT_CONNECT_REMOVE_AGENT_CONNECT_NETWORK);
		params.put(PARAM_AGENT_CONNECT_NETWORK_ID, id);
		return params;
	}

	public void goToAddNewCriteria(View v) {

		// The CALLER and projectType extras tell the add-criteria screen where it was opened from
		// and what title to use.
		Intent i = new Intent(this, MyAlertAddNewCriteriaActivity.class);
		i.putExtra("CALLER", "ALERT");
		i.putExtra("projectType", "Add Alert Criteria");
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshViews();
	}

	private void refreshViews() {
		String showMyAlertPopOut = UserConfigDao.getShowMyAlertPopOut(this);
		// Guarded in case the checkbox has not been looked up yet. An unset or unknown setting
		// leaves it unchecked.
		if (checkBoxShowPopOut != null) {
			checkBoxShowPopOut.setChecked("true".equalsIgnoreCase(showMyAlertPopOut));
		}

		retrieveAlert();
	}
}
