/*
 * Shows the project's core team as a list in the same layout the duty roster uses. onCreateView
 * wires the list and the back label and calls loadProjectTeam. Its response goes to
 * populateMemberNameList, which logs the raw JSON through checkJSON and parses allDutyMembers into
 * memberList. That method then gives the list and the project's encrypted id to
 * NPMProjectTeamAdapter.
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.NPMProjectTeamAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectMemberPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMProjectTeamFragment extends NPMBaseFragment implements
		AdapterView.OnItemClickListener {

	private View projTeamView;

	private ListView namesListView;
	private List<NewProjectMemberPO> memberList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleViews(projTeamView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Same layout as the duty roster fragment, which provides the listView_names list and the
		// back label looked up below.
		projTeamView = inflater.inflate(R.layout.npm_duty_roster, container,
				false);
		populatePageTitle(projTeamView, getString(R.string.menu_projectTeamView));
		
		namesListView = (ListView) projTeamView
				.findViewById(R.id.listView_names);
		namesListView.setOnItemClickListener(this);
		loadProjectTeam();

		TextView back = (TextView) projTeamView.findViewById(R.id.textView_back);
		back.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View view) {
			}
		});

		return projTeamView;
	}

	/**
	 * Requests the core team with action getAllCoreTeam for this project and user and passes the
	 * response object to populateMemberNameList.
	 */
	private void loadProjectTeam() {

		String urlString = PackageUtil.getBaseUrl(getActivity());
		urlString += "/mobile/ipad/loadNewProject.mobile4";

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getAllCoreTeam");
		parameters.put("newProjectId", projectPO.getEncryptedId());
		parameters.put("username", UserDao.getUserEmail(activity));

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				activity, urlString, parameters, "allDutyMembers",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsObject)
							throws Exception {

						populateMemberNameList(jsObject);
					}
				});

		task.setCloseWhenError(false);
		task.execute();
	}

	/**
	 * Logs the response first, then turns each allDutyMembers entry into a NewProjectMemberPO. A
	 * parse or missing-key failure shows the generic alert, and the list is left without an
	 * adapter, since setAdapter comes after the loop.
	 */
	private void populateMemberNameList(JSONObject obj) {

		checkJSON(obj);

		try {
			JSONArray dutyMembers = (JSONArray) obj.get("allDutyMembers");

			Log.e("dutyMembersSize", String.valueOf(dutyMembers.length()));
			memberList = new ArrayList<NewProjectMemberPO>();
			NewProjectMemberPO memberPO;
			Map<String, String> datum = new HashMap<String, String>();

			for (int i = 0; i < dutyMembers.length(); i++) {
				datum = new HashMap<String, String>();
				JSONObject json = dutyMembers.getJSONObject(i);
				memberPO = activity.getJacksonObjMapper().readValue(
						json.toString(), NewProjectMemberPO.class);
				memberList.add(memberPO);
			}
			
			// The adapter gets the whole parsed list and the project's encrypted id.
			NPMProjectTeamAdapter adapter = new NPMProjectTeamAdapter (activity, memberList, projectPO.getEncryptedId());

			namesListView.setAdapter(adapter);

		} catch (Exception ex) {
			UIUtil.getAlertDialog(activity, "Alert",
					"Unexpected Error Occurred. Please Try Again");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

	};

	// logs the JSON in chunks of 4000 characters
	private void checkJSON(JSONObject obj) {

		String jsonString = String.valueOf(obj);

		int length = 4000;
		// numberOfJsonString is the number of whole 4000-character chunks. The loop logs chunks 0
		// to n-1, and the last call logs the rest from 4000*n onward. E.g. 9500 characters give n
		// = 2 and logs of 0-4000, 4000-8000 and 8000-9500. Exactly 8000 characters end with an
		// empty tail log. A string under 4000 characters is logged in one call.
		int numberOfJsonString = jsonString.length() / length;

		String json = null;

		if (numberOfJsonString > 0) {
			int i = 0;
			for (i = 0; i <= numberOfJsonString; i++) {

				if (i == 0) {
					Log.i("json value", jsonString.substring(i,
							length * (i + 1)));
					json += jsonString.substring(i, length * (i + 1));
				} else if (i > 0 && i < numberOfJsonString) {
					Log.i("json value", jsonString.substring(length * i,
							length * (i + 1)));
					json += jsonString.substring(length * i, length * (i + 1));
				}
			}

			Log.i("json value", jsonString.substring(length * numberOfJsonString,
					jsonString.length()));
			json += jsonString.substring(length * numberOfJsonString, jsonString.length());

		} else
			Log.i("json value", jsonString);

	}
}
