/*
 * Landmark picker for a home search, writing the choice into the search criteria received in the
 * intent. The user picks one of schools, lifestyle amenities, districts or HDB towns, MRT
 * stations, or the current GPS position. Each picker is opened for a result with its own request
 * code, and on OK the display and criteria are first wiped by clearDisplay, so only the latest
 * choice is kept. Done and Any both return the criteria and a result text, but Any clears first,
 * so its text is the "any" string. GPS uses a location provider callback, then asks the server for
 * an address to use as a keyword search.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.CurrentLocationProvider;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SelectLocationActivity extends BaseActivity implements CurrentLocationProvider.OnLocationResult {

	private static final int REQUEST_CODE_SELECT_SCHOOL = 1;
	private static final int REQUEST_CODE_SELECT_LIFESTYLE = 2;
	private static final int REQUEST_CODE_SELECT_DISTRICTS = 3;
	private static final int REQUEST_CODE_SELECT_HDB_TOWNS = 4;
	private static final int REQUEST_CODE_SELECT_MRT = 5;
	private static final String ACTION_FIND_LOCATION_WITH_GEO_INFO = "findPostalCodeForCurrentLocation";

	LinearLayout districtLayout;
	LinearLayout hdbLayout;
	TextView textViewSchool;
	TextView textViewLifestyle;
	TextView textViewDistricts;
	TextView textViewHDB;
	TextView textViewMRT;
	TextView textViewCurrentLocation;
	TitleBar2 titlebar2;

	/**
	 * Summary text returned to the caller; clearDisplay resets it to the "any" string, and each
	 * picker or the address lookup replaces it.
	 */
	String result = "";
	/**
	 * When true the HDB town row is shown in place of the district row.
	 */
	boolean showHDB;
	HomeSearchCriteriaPO hPO;
	private ProgressDialog locationProgressDialog;

	@Override
	void getParametersFromIntent() {
		showHDB = getIntent().getBooleanExtra("showHDB", false);
		hPO = (HomeSearchCriteriaPO) getIntent().getSerializableExtra("searchCriteriaPO");
	}

	@Override
	void setViews() {
		districtLayout = (LinearLayout) findViewById(R.id.linerlayout_districts);
		hdbLayout = (LinearLayout) findViewById(R.id.linearlayout_hdb_towns);

		// Relies on showHDB and hPO, so getParametersFromIntent must have run first; clearDisplay
		// below writes into hPO.
		if (showHDB) {
			districtLayout.setVisibility(View.GONE);
			hdbLayout.setVisibility(View.VISIBLE);
		} else {
			districtLayout.setVisibility(View.VISIBLE);
			hdbLayout.setVisibility(View.GONE);
		}

		textViewSchool = (TextView) findViewById(R.id.textview_selected_school);
		textViewLifestyle = (TextView) findViewById(R.id.textview_selected_lifestyle);
		textViewDistricts = (TextView) findViewById(R.id.textview_selected_districts);
		textViewHDB = (TextView) findViewById(R.id.textview_selected_hdb_towns);
		textViewCurrentLocation = (TextView) findViewById(R.id.textview_gps_location);
		textViewMRT = (TextView) findViewById(R.id.textview_selected_mrt);

		clearDisplay();

		titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
		titlebar2.setTitle("Landmark");
		titlebar2.setActionText(getResources().getString(R.string.done));
		titlebar2.setActionHandler(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("searchCriteriaPO", hPO);
				intent.putExtra("resultText", result);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	public void selectSchools(View view) {
		Intent schoolIntent = new Intent(this, SelectAmenityActivity.class);
		// amenityType 1 here and 2 in selectLifestyles let one amenity screen serve both rows.
		schoolIntent.putExtra("amenityType", 1);
		startActivityForResult(schoolIntent, REQUEST_CODE_SELECT_SCHOOL);
	}

	public void selectLifestyles(View view) {
		Intent lifestyleIntent = new Intent(this, SelectAmenityActivity.class);
		lifestyleIntent.putExtra("amenityType", 2);
		startActivityForResult(lifestyleIntent, REQUEST_CODE_SELECT_LIFESTYLE);
	}

	public void selectDistricts(View view) {
		Intent districtIntent = new Intent(this, SelectDistrictActivity.class);
		// The same screen handles districts and HDB towns, switched by isDistrict.
		districtIntent.putExtra("isDistrict", true);
		startActivityForResult(districtIntent, REQUEST_CODE_SELECT_DISTRICTS);
	}

	public void selectMRTs(View view) {
		Intent mrtIntent = new Intent(this, SelectMRTsActivity.class);
		startActivityForResult(mrtIntent, REQUEST_CODE_SELECT_MRT);
	}

	public void selectHDBTowns(View view) {
		Intent hdbIntent = new Intent(this, SelectDistrictActivity.class);
		hdbIntent.putExtra("isDistrict", false);
		startActivityForResult(hdbIntent, REQUEST_CODE_SELECT_HDB_TOWNS);
	}

	public void anyOver(View view) {
		clearDisplay();
		Intent intent = new Intent();
		intent.putExtra("searchCriteriaPO", hPO);
		intent.putExtra("resultText", result);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void getCurrentLocation(View view) {
		CurrentLocationProvider provider = new CurrentLocationProvider(this, this);
		ProgressDialog pd = new ProgressDialog(this);
		try {
			// The dialog is kept in locationProgressDialog so either location callback can close
			// it, and it is cancelable so the user can back out of a slow fix.
			pd = ProgressDialog.show(this, getString(R.string.pleaseWait), getString(R.string.checkingCurrentLocation));
			pd.setCancelable(true);
			locationProgressDialog = pd;
			provider.getLocation();
		} catch (Exception e) {
			// Any exception from showing the dialog or requesting a fix is reported as GPS
			// unavailable, with a prompt toward location settings.
			pd.dismiss();
			textViewCurrentLocation.setText(getResources().getString(R.string.GPSUnavailable));
			textViewCurrentLocation.setVisibility(View.VISIBLE);
			showAlertDialog(getResources().getString(R.string.GPSUnavailable), getResources().getString(R.string.goToLocationSetting));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Only OK results are handled, so a cancel keeps the earlier choice; clearing first
			// means picking districts after schools empties the school text and amenity ids.
			clearDisplay();
			result = data.getStringExtra("resultText");
			switch (requestCode) {
				case REQUEST_CODE_SELECT_SCHOOL:
					textViewSchool.setText(result);
					// Schools, lifestyle and MRT all write the same amenity id field, so only the
					// latest of them survives.
					hPO.setSelectedAmenitiesIds(data.getStringExtra("selectedAmenityIds"));
					Log.d("SCHOOL IDS", hPO.getSelectedAmenitiesIds());

					break;
				case REQUEST_CODE_SELECT_LIFESTYLE:
					textViewLifestyle.setText(result);
					hPO.setSelectedAmenitiesIds(data.getStringExtra("selectedAmenityIds"));
					Log.d("LIFESTYLE IDS", hPO.getSelectedAmenitiesIds());
					break;
				case REQUEST_CODE_SELECT_DISTRICTS:
					hPO.setSelectedDistrictIds(data.getStringExtra("selectedIds"));
					textViewDistricts.setText(result);
					Log.d("DISTRICT IDS", hPO.getSelectedDistrictIds());
					break;
				case REQUEST_CODE_SELECT_HDB_TOWNS:
					hPO.setSelectedHdbTownIds(data.getStringExtra("selectedIds"));
					textViewHDB.setText(result);
					Log.d("HDB TOWN IDS", hPO.getSelectedHdbTownIds());
					break;
				case REQUEST_CODE_SELECT_MRT:
					// The MRT picker returns its ids under "ids", not "selectedIds".
					hPO.setSelectedAmenitiesIds(data.getStringExtra("ids"));
					textViewMRT.setText(result);
					Log.d("MRT IDS", hPO.getSelectedAmenitiesIds());
					break;
				default:
					break;
			}

		}
	}

	protected void clearDisplay() {
		textViewSchool.setText("");
		textViewLifestyle.setText("");
		textViewDistricts.setText("");
		textViewHDB.setText("");
		textViewMRT.setText("");
		textViewCurrentLocation.setText("");
		textViewCurrentLocation.setVisibility(View.GONE);

		hPO.setSelectedHdbTownIds("");
		hPO.setSelectedDistrictIds("");
		hPO.setSelectedAmenitiesIds("");
		// Resets to the "feature" search type; gotLocation switches it to "keyword".
		hPO.setSearchType("feature");
		result = getResources().getString(R.string.any);
	}

	@Override
	public void gotNoLocation() {
		// Hide progress dialog
		hideProgressDialog();
		// Closes both the base class dialog and this screen's own location dialog.
		dismissLocationProgressDialog();

		textViewCurrentLocation.setText("");
		textViewCurrentLocation.setVisibility(View.GONE);
		// The address row is hidden again, so no earlier location stays on screen.
		showAlertDialog(null, getString(R.string.canNotFindLocation));
	}

	@Override
	public void gotLocation(Location location) {
		// Hide progress dialog
		hideProgressDialog();
		dismissLocationProgressDialog();
		// Wiping here drops earlier picks before the address arrives; until the reply, result is
		// the "any" string.
		clearDisplay();

		Map<String, String> postData = new HashMap<String, String>();
		postData.put("latitude", String.valueOf(location.getLatitude()));
		postData.put("longitude", String.valueOf(location.getLongitude()));
		postData.put("action", ACTION_FIND_LOCATION_WITH_GEO_INFO);

		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, postData, "po", false,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						// Expects a po object with an address; that address becomes the shown
						// text, the result text and the keyword search text.
						String address = response.getJSONObject("po").getString("address");
						textViewCurrentLocation.setText(address);
						textViewCurrentLocation.setVisibility(View.VISIBLE);
						result = address;
						hPO.setSearchText(result);
						hPO.setSearchType("keyword");
					}
				});
		task.execute();
	}

	private void dismissLocationProgressDialog() {
		if (locationProgressDialog != null) {
			locationProgressDialog.dismiss();
			// Nulling the field makes repeat calls harmless, since both location callbacks call
			// this.
			locationProgressDialog = null;
		}
	}

	@Override
	int getRootLayout() {
		return R.layout.select_location_layout;
	}
}
