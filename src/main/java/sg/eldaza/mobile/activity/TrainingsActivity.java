/*
 * Lists training schedules. setViews binds a TrainingsAdapter to a list field shared with the
 * response handler, then posts the loadTrainingInfo action to the current base URL. The handler
 * refills that list from the TrainingInfo array and notifies the adapter.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.TrainingsAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.MobileTrainingSchedulePO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class TrainingsActivity extends BaseActivity {
	
	private ListView listView;
	/**
	 * The adapter holds this same instance, so it is changed in place with clear and add and never
	 * reassigned.
	 */
	private List<MobileTrainingSchedulePO> mobileTrainingSchedulePOList = new ArrayList<MobileTrainingSchedulePO>();
	private TrainingsAdapter adapter;
	
	protected static String ACTION_ADVERTISEMENT_LOAD_TRAINING_INFO = "loadTrainingInfo";

	@Override
	int getRootLayout() {
		return R.layout.trainings;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		listView = (ListView) findViewById(R.id.listview_trainings);
		adapter = new TrainingsAdapter(this, mobileTrainingSchedulePOList);
		listView.setAdapter(adapter);
		getTrainingsInformation();
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void getTrainingsInformation() {
		new SimpleRequestResponseTask(TrainingsActivity.this, PackageUtil.getBaseUrl(this) + "/mobile/android/loadSubscriptionPackages.mobile3",
				populateRequestParameterMap(), "TrainingInfo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject jsonResponseObj) throws Exception {
				
				JSONArray jsonArray = (JSONArray) jsonResponseObj.get("TrainingInfo");
				// Cleared before refilling so that a repeated response replaces the rows instead
				// of appending to them.
				mobileTrainingSchedulePOList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Each array element is turned back into a string and read by the Jackson
					// mapper from BaseActivity into a MobileTrainingSchedulePO.
					MobileTrainingSchedulePO mobileTrainingSchedulePO = getJacksonObjMapper().readValue(jsonObject.toString(), MobileTrainingSchedulePO.class);
					mobileTrainingSchedulePOList.add(mobileTrainingSchedulePO);
				}
				
				adapter.notifyDataSetChanged();
			}
		}).execute();
	}

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> requestParameterMap = new HashMap<String, String>();
		requestParameterMap.put("action", ACTION_ADVERTISEMENT_LOAD_TRAINING_INFO);
		return requestParameterMap;
	}
}
