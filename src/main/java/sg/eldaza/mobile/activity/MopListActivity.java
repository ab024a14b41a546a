/*
 * Fetches the records returned by the loadAllHdbMop action and shows them as a scrolling list.
 * setViews binds the list and title, then starts loadMopList. The request callback turns the
 * "result" JSON string into MopPo objects with Gson. It then either shows a no-result dialog or
 * attaches a MopListAdapter. The adapter builds each row from one MopPo: an address line, a lease
 * line, and one inflated sub-row per MopDetail. MopPo and MopDetail are plain holders that Gson
 * fills by matching JSON keys to their field names.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MopListActivity extends BaseActivity {
	/**
	 * Read inside the asynchronous response callback, so it must be bound before loadMopList
	 * starts the request.
	 */
	private ListView listViewMop;

	@Override
	int getRootLayout() {
		return R.layout.moplist;
	}

	@Override
	void setViews() {
		listViewMop = (ListView) findViewById(R.id.listView_mop);

		TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewTitle.setText(getString(R.string.mopList_title));

		// Runs after listViewMop is assigned above; moving it earlier would let the callback hit a
		// null list.
		loadMopList();

		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	@Override
	void getParametersFromIntent() {
	}

	private void loadMopList() {
		SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(
				this, PackageUtil.getBaseUrl(this)
						+ "/mobile/cobroke/postCobrokeListing2.cobroke?action=loadAllHdbMop", null, "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonObject)
							throws Exception {
						// The anonymous TypeToken subclass keeps the generic element type at
						// runtime, so Gson builds MopPo instances rather than generic maps.
						Type listType = new TypeToken<List<MopPo>>() {
						}.getType();
						Gson gson = new Gson();
						List<MopPo> list = (List<MopPo>) gson.fromJson(
								jsonObject.getString("result"), listType);

						// A JSON array with no elements, or a result that parses to null, shows
						// the dialog and leaves the list with no adapter.
						if (list == null || list.size() == 0)
							UIUtil.showNoResultAlertDialog(MopListActivity.this);
						else
							listViewMop.setAdapter(new MopListAdapter(
									MopListActivity.this, list));
					}
				});
		requestResponseTask.setCloseWhenError(false);
		requestResponseTask.execute();
	}

	/**
	 * Only getCount and getView carry data; rows are addressed purely by position in the parsed
	 * list.
	 */
	private class MopListAdapter extends BaseAdapter {
		private Context context;
		private List<MopPo> mops;

		public MopListAdapter(Context context, List<MopPo> mops) {
			this.context = context;
			this.mops = mops;
		}

		@Override
		public int getCount() {
			return mops == null ? 0 : mops.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A recycled convertView still shows the previous position's data, so every text,
		 * visibility and the detail container are set again on each call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.moplist_row, null);
			}

			MopPo mopPo = mops.get(position);
			// Each present part is appended with two leading spaces and the result is trimmed,
			// e.g. number "12", address "Main Rd", no postal code gives "12  Main Rd".
			String addressString = "";

			if (!StringUtil.isNullOrEmpty(mopPo.getBuildingNumber()))
				addressString += "  " + mopPo.getBuildingNumber();
			if (!StringUtil.isNullOrEmpty(mopPo.getAddressString()))
				addressString += "  " + mopPo.getAddressString();
			if (!StringUtil.isNullOrEmpty(mopPo.getPostalCode()))
				addressString += "  " + mopPo.getPostalCode();

			addressString = addressString.trim();

			TextView textViewAddress = (TextView) convertView
					.findViewById(R.id.textView_address);

			if (StringUtil.isNullOrEmpty(addressString)) {
				textViewAddress.setText("");
				textViewAddress.setVisibility(View.GONE);
			} else {
				textViewAddress.setText(addressString);
				textViewAddress.setVisibility(View.VISIBLE);
			}

			TextView textViewLease = (TextView) convertView
					.findViewById(R.id.textView_leaseCommence);
			if (StringUtil.isNullOrEmpty(mopPo.getLeaseCommencementDate())) {
				textViewLease.setText("");
				textViewLease.setVisibility(View.GONE);
			} else {
				textViewLease.setText(context
						.getString(R.string.leaseCommence)
						+ ": "
						+ mopPo.getLeaseCommencementDate());
				textViewLease.setVisibility(View.VISIBLE);
			}

			LinearLayout viewGrouplayout = (LinearLayout) convertView
					.findViewById(R.id.viewGroup_mopDetailsContainer);
			// Clearing is required because a recycled row still holds the detail sub-rows of the
			// item it showed before.
			viewGrouplayout.removeAllViews();

			List<MopDetail> details = mopPo.getMopDetails();

			if (details == null || details.size() == 0) {
				viewGrouplayout.setVisibility(View.GONE);
			} else {
				viewGrouplayout.setVisibility(View.VISIBLE);

				for (MopDetail detail : details) {
					View detailsRow = View.inflate(context,
							R.layout.moplist_row_mopdetail, null);
					TextView textView = (TextView) detailsRow
							.findViewById(R.id.textView_row);

					String unitType = detail.getUnitType();

					// With unit type "3-room" and count "20" the line becomes "3-room: 20 "
					// followed by the units string; with no count only "3-room: " remains.
					if (!StringUtil.isNullOrEmpty(unitType))
						unitType += ": ";

					unitType += StringUtil.isNullOrEmpty(detail.getNoOfUnit()) ? ""
							: detail.getNoOfUnit() + " " + context.getString(R.string.units);

					textView.setText(unitType);

					viewGrouplayout.addView(detailsRow);
				}
			}

			return convertView;
		}

	}

	/**
	 * Gson target: field names must match the server's JSON keys exactly, and getView reads them
	 * through the getters.
	 */
	private class MopPo {
		private String leaseCommencementDate;
		private String buildingNumber;
		private String addressString;
		private String postalCode;
		private List<MopDetail> mopDetails;

		public String getBuildingNumber() {
			return buildingNumber;
		}

		public void setBuildingNumber(String buildingNumber) {
			this.buildingNumber = buildingNumber;
		}

		public String getAddressString() {
			return addressString;
		}

		public void setAddressString(String addressString) {
			this.addressString = addressString;
		}

		public String getPostalCode() {
			return postalCode;
		}

		public void setPostalCode(String postalCode) {
			this.postalCode = postalCode;
		}

		public String getLeaseCommencementDate() {
			return leaseCommencementDate;
		}

		public void setLeaseCommencementDate(String leaseCommencementDate) {
			this.leaseCommencementDate = leaseCommencementDate;
		}

		public List<MopDetail> getMopDetails() {
			return mopDetails;
		}

		public void setMopDetails(List<MopDetail> mopDetails) {
			this.mopDetails = mopDetails;
		}

	}

	/**
	 * One line of a MopPo's detail list, shown as a unit type with its unit count.
	 */
	private class MopDetail {
		private String noOfUnit;
		private String unitType;

		public String getNoOfUnit() {
			return noOfUnit;
		}

		public void setNoOfUnit(String noOfUnit) {
			this.noOfUnit = noOfUnit;
		}

		public String getUnitType() {
			return unitType;
		}

		public void setUnitType(String unitType) {
			this.unitType = unitType;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
