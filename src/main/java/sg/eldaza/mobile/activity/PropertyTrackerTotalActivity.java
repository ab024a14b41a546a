/*
 * Shows the user's tracked properties as a list loaded from the server, and opens
 * PropertyTrackerActivity in edit, register or invite mode from the screen's buttons and rows.
 * setViews wires the views and then starts the load; the response handler refills the shared
 * propertyTrackerList, toggles the empty text and notifies the adapter. The row click listener and
 * TrackerAdapter both read that same list by position. A return from an edit started here triggers
 * a fresh load.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PropertyTrackerPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Overview of the client properties the user tracks (MySG Home). Each row opens the tracker for
 * editing; the screen also registers another property and invites friends, both through
 * PropertyTrackerActivity.
 */
public class PropertyTrackerTotalActivity extends BaseActivity {

	/**
	 * PropertyTrackerActivity's FOR_TYPE for the invite-only flow. It must differ from that
	 * class's FOR_TYPE_EDIT, FOR_TYPE_FIRST_TIME and FOR_TYPE_REGISTER.
	 */
	public static int INVITE_FRIENDS = 16;

	/**
	 * onActivityResult reloads only for this request code, so the register and invite flows,
	 * started without a result, never trigger a reload here.
	 */
	private static final int REQUEST_EDIT_TRACKER = 1;

	private ListView listViewTrackers;
	private TextView textViewEmpty;
	/**
	 * The one list instance is read by the adapter and the row click listener and refilled in
	 * place by each load, so positions in the ListView always index into it.
	 */
	private final List<PropertyTrackerPO> propertyTrackerList = new ArrayList<PropertyTrackerPO>();
	private TrackerAdapter trackerAdapter;

	@Override
	int getRootLayout() {
		return R.layout.property_tracker_total;
	}

	/**
	 * No intent extras are read.
	 */
	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		textViewEmpty = (TextView) findViewById(R.id.textView_empty);
		listViewTrackers = (ListView) findViewById(R.id.listView_propertyTrackers);
		trackerAdapter = new TrackerAdapter();
		listViewTrackers.setAdapter(trackerAdapter);
		listViewTrackers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes propertyTrackerList directly, which holds because
				// the adapter maps each position one-to-one onto that list.
				Intent intent = new Intent(PropertyTrackerTotalActivity.this, PropertyTrackerActivity.class);
				intent.putExtra(PropertyTrackerActivity.FOR_TYPE, PropertyTrackerActivity.FOR_TYPE_EDIT);
				intent.putExtra("PROPERTY_INFO", propertyTrackerList.get(position));
				startActivityForResult(intent, REQUEST_EDIT_TRACKER);
			}
		});

		// The register flow ends by opening a fresh overview, so this one closes.
		findViewById(R.id.button_addProperty).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PropertyTrackerTotalActivity.this, PropertyTrackerActivity.class);
				intent.putExtra(PropertyTrackerActivity.FOR_TYPE, PropertyTrackerActivity.FOR_TYPE_REGISTER);
				startActivity(intent);
				finish();
			}
		});

		findViewById(R.id.button_inviteFriends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PropertyTrackerTotalActivity.this, PropertyTrackerActivity.class);
				// Started without a result, since inviting friends does not change the tracked
				// list shown here.
				intent.putExtra(PropertyTrackerActivity.FOR_TYPE, INVITE_FRIENDS);
				startActivity(intent);
			}
		});

		// Called last, after the adapter and textViewEmpty exist, because the response handler
		// uses both.
		loadMyPropertyTrackers();
	}

	private void loadMyPropertyTrackers() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("action", "loadMyPropertyTrackers");
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/propertyTracker.mobile3", requestParams, "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jo) throws Exception {
						// "result" holds the JSON array as a string, as read by MainActivity.
						List<PropertyTrackerPO> list = new Gson().fromJson(jo.getString("result"), new TypeToken<List<PropertyTrackerPO>>() {
						}.getType());
						// Clearing before adding makes a reload replace the rows instead of
						// appending duplicates; a null parse result leaves the list empty.
						propertyTrackerList.clear();
						if (list != null) {
							propertyTrackerList.addAll(list);
						}
						// For example, a response of zero trackers shows the empty text and an
						// empty list, while three trackers hide it and show three rows.
						textViewEmpty.setVisibility(propertyTrackerList.isEmpty() ? View.VISIBLE : View.GONE);
						trackerAdapter.notifyDataSetChanged();
					}
				}).setCloseWhenError(false).execute();
	}

	/**
	 * An edited or removed tracker changes the list, so it is loaded again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so cancelling the edit screen still reloads the list.
		if (requestCode == REQUEST_EDIT_TRACKER) {
			loadMyPropertyTrackers();
		}
	}

	private class TrackerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return propertyTrackerList.size();
		}

		@Override
		public Object getItem(int position) {
			return propertyTrackerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; the click listener likewise uses the position, not the
			// id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and refilled below; only when none is offered is a new row
			// inflated.
			if (convertView == null) {
				convertView = View.inflate(PropertyTrackerTotalActivity.this, R.layout.property_tracker_total_row, null);
			}
			PropertyTrackerPO po = propertyTrackerList.get(position);

			// The owner's name when known, otherwise the project.
			TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
			textViewName.setText(!StringUtil.isNullOrEmpty(po.name) ? po.name : po.projectName);

			TextView textViewAddress = (TextView) convertView.findViewById(R.id.textView_address);
			textViewAddress.setText(po.address);

			TextView textViewXValue = (TextView) convertView.findViewById(R.id.textView_xValue);
			// A missing capital gain shows as blank, while a missing view count below shows as
			// "0".
			textViewXValue.setText(StringUtil.isNullOrEmpty(po.capitalGainXValue) ? "" : po.capitalGainXValue);

			TextView textViewViews = (TextView) convertView.findViewById(R.id.textView_numViews);
			textViewViews.setText(StringUtil.isNullOrEmpty(po.numPtViews) ? "0" : po.numPtViews);
			return convertView;
		}
	}
}
