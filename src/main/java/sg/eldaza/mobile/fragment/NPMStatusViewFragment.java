package sg.eldaza.mobile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.NPMQueueAgentsAdapter;
import sg.eldaza.mobile.adapter.NPMStatusViewUnattendedClientAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectMemberPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Status view of a new project's showroom: the agents on duty in queue order, and the clients
 * not yet attended to. "Serve" on a client (addNewClient) assigns that client to the user.
 */
public class NPMStatusViewFragment extends NPMBaseFragment {

	private static final String URL_PATH = "/mobile/ipad/loadNewProject.mobile4";

	private View statusView;
	private ListView queueListView;
	private ListView unattendedListView;
	private EditText searchEditText;
	private NPMStatusViewUnattendedClientAdapter unattendedAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleViews(statusView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		statusView = inflater.inflate(R.layout.npm_status_view, container, false);
		populatePageTitle(statusView, getString(R.string.menu_statusView));

		queueListView = (ListView) statusView.findViewById(R.id.listView_queueAgents);
		unattendedListView = (ListView) statusView.findViewById(R.id.listView_unattendedClients);
		if (unattendedAdapter != null) {
			unattendedListView.setAdapter(unattendedAdapter);
		}
		searchEditText = (EditText) statusView.findViewById(R.id.editText_searchClient);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (unattendedAdapter != null) {
					unattendedAdapter.getFilter().filter(s.toString());
				}
			}
		});

		loadStatusView();
		return statusView;
	}

	private Map<String, String> baseParameters(String action) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", action);
		parameters.put("newProjectId", projectPO.getEncryptedId());
		parameters.put("username", UserDao.getUserEmail(activity));
		return parameters;
	}

	/**
	 * The reply holds "queueAgents", "unattendedClients" and "numUnattendedClients".
	 */
	private void loadStatusView() {
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, PackageUtil.getBaseUrl(activity) + URL_PATH,
				baseParameters("loadStatusView"), "unattendedClients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonResp) throws Exception {
						showStatus(jsonResp);
					}
				});
		task.setCloseWhenError(false);
		task.execute();
	}

	private void showStatus(JSONObject jsonResp) {
		try {
			List<NewProjectMemberPO> members = new ArrayList<NewProjectMemberPO>();
			JSONArray queueAgents = jsonResp.optJSONArray("queueAgents");
			for (int i = 0; queueAgents != null && i < queueAgents.length(); i++) {
				members.add(activity.getJacksonObjMapper().readValue(queueAgents.getJSONObject(i).toString(), NewProjectMemberPO.class));
			}
			queueListView.setAdapter(new NPMQueueAgentsAdapter(activity, members, true));

			List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();
			JSONArray unattendedClients = jsonResp.getJSONArray("unattendedClients");
			for (int i = 0; i < unattendedClients.length(); i++) {
				clients.add(activity.getJacksonObjMapper().readValue(unattendedClients.getJSONObject(i).toString(), NewProjectClientPO.class));
			}
			if (unattendedAdapter == null) {
				unattendedAdapter = new NPMStatusViewUnattendedClientAdapter(activity, this, clients);
				unattendedListView.setAdapter(unattendedAdapter);
			} else {
				unattendedAdapter.setClients(clients);
				unattendedAdapter.notifyDataSetChanged();
			}
			// A search typed before the reply keeps applying.
			if (searchEditText.getText().length() > 0) {
				unattendedAdapter.getFilter().filter(searchEditText.getText().toString());
			}
			updateUnattendedClientNumber(jsonResp);
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
	}

	/**
	 * Called by the unattended-client rows: after confirmation the user serves this client, and
	 * the lists are redrawn from the reply.
	 */
	public void addNewClient(final NewProjectClientPO clientPO) {
		UIUtil.getAlertDialogBuilder(activity).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.npm_statusView_serveClient, clientPO.getName()))
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> parameters = baseParameters("serveClient");
						parameters.put("clientId", clientPO.getId());
						SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, PackageUtil.getBaseUrl(activity) + URL_PATH,
								parameters, "unattendedClients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
									@Override
									public void handleResponse(JSONObject jsonResp) throws Exception {
										showStatus(jsonResp);
									}
								});
						task.setCloseWhenError(false);
						task.execute();
					}
				}).show();
	}

	@Override
	public void refresh() {
		loadStatusView();
	}

	@Override
	public void refresh(boolean refreshButtons) {
		loadStatusView();
	}
}
