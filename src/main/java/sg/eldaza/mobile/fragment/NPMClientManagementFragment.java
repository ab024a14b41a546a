package sg.eldaza.mobile.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.NPMClientManagementPendingFollowUpAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.comparator.NPMAppointmentPOSortByApptDateComparator;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Client management tab of a new project: the user's pending and follow-up appointments. The
 * status of a row opens the update-status pop-up (from the row adapter); tapping a row opens it
 * too, with the client's details editable from there; a long press shows the client's remarks.
 * The pop-ups live in this fragment's view and call refresh(true) after saving.
 */
public class NPMClientManagementFragment extends NPMBaseFragment {

	private View clientManagementView;
	private ListView appointmentsListView;
	private TextView emptyTextView;
	private final List<NewProjectAppointmentPO> appointments = new ArrayList<NewProjectAppointmentPO>();
	private NPMClientManagementPendingFollowUpAdapter appointmentsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleViews(clientManagementView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		clientManagementView = inflater.inflate(R.layout.npm_client_management, container, false);
		populatePageTitle(clientManagementView, getString(R.string.menu_clientManagement));

		emptyTextView = (TextView) clientManagementView.findViewById(R.id.textView_noAppointments);
		appointmentsListView = (ListView) clientManagementView.findViewById(R.id.listView_appointments);
		appointmentsAdapter = new NPMClientManagementPendingFollowUpAdapter(appointments, activity, this);
		appointmentsListView.setAdapter(appointmentsAdapter);

		appointmentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewProjectAppointmentPO apptPO = appointments.get(position);
				new NPMUpdateAppointmentStatusHelper(clientManagementView, NPMClientManagementFragment.this, activity, apptPO, apptPO.getClient());
				// Its "update client info" link sits on the status pop-up.
				new NPMUpdateClientInfoHelper(clientManagementView, activity, apptPO.getClient());
			}
		});
		appointmentsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The remarks pop-up is drawn over a blurred copy of the screen.
				blurBitMap = getScreenShot(activity, clientManagementView);
				new UpdateClientRemarkHelper(clientManagementView, NPMClientManagementFragment.this, activity, appointments.get(position).getClient(),
						blurBitMap);
				return true;
			}
		});

		loadAppointments();
		return clientManagementView;
	}

	/**
	 * Loads the project's clients with the appointments waiting on the user. The reply carries
	 * "pendingAppts" and the unattended-client count for the menu badge.
	 */
	private void loadAppointments() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadClients");
		parameters.put("newProjectId", projectPO.getEncryptedId());
		parameters.put("username", UserDao.getUserEmail(activity));

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4",
				parameters, "pendingAppts", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonResp) throws Exception {
						refreshClientManagementScreen(jsonResp);
					}
				});
		task.setCloseWhenError(false);
		task.execute();
	}

	/**
	 * Redraws the list from a reply holding "pendingAppts", soonest appointment first.
	 */
	@Override
	protected void refreshClientManagementScreen(JSONObject callResult) {
		try {
			JSONArray pendingAppts = callResult.getJSONArray("pendingAppts");
			appointments.clear();
			for (int i = 0; i < pendingAppts.length(); i++) {
				appointments.add(activity.getJacksonObjMapper().readValue(pendingAppts.getJSONObject(i).toString(), NewProjectAppointmentPO.class));
			}
			Collections.sort(appointments, new NPMAppointmentPOSortByApptDateComparator(false));
			emptyTextView.setVisibility(appointments.isEmpty() ? View.VISIBLE : View.GONE);
			appointmentsAdapter.notifyDataSetChanged();
			updateUnattendedClientNumber(callResult);
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
	}

	@Override
	public void refresh() {
		loadAppointments();
	}

	@Override
	public void refresh(boolean refreshButtons) {
		loadAppointments();
	}
}
