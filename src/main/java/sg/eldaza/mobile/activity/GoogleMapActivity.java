/*
 * Shows a single project location as a marker on a Google map. The location comes either from a
 * server lookup of the postal code extra or from the "fuzzyLatitude" and "fuzzLong" extras. Both
 * routes end in setUpMapIfNeeded, which requests the map fragment's map asynchronously and then
 * calls zoomToMap. The "projectName" extra titles the marker and is also passed, together with the
 * postal code, to the map selector dialog.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.MapSelectorDialog;
import sg.eldaza.mobile.listener.GoHomeListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class GoogleMapActivity extends FragmentActivity {

    private GoogleMap map;
    private String postalCode;
    private String projectName;
    private ImageView mapReturn;

    public static final String PARAM_POSTAL_CODE = "postalCode";

    private static String ACTION_FIND_LAT_LNG = "findLatLng";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.google_map);

        BaseActivity.setTitle((TextView) findViewById(R.id.textView_titleGlobal), "");

        mapReturn = (ImageView) findViewById(R.id.imageView_back);
        mapReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Throws if the intent carries no extras at all.
        projectName = Objects.requireNonNull(getIntent().getExtras()).getString("projectName");
        if (getIntent().hasExtra(PARAM_POSTAL_CODE)) {
            postalCode = getIntent().getExtras().getString(PARAM_POSTAL_CODE);
            callLatLngApi();
        }

        // Both coordinate keys must be present; either one alone is ignored.
        if (getIntent().hasExtra("fuzzyLatitude")
                && getIntent().hasExtra("fuzzLong")) {
            Double fuzzyLatitude = getIntent().getExtras().getDouble("fuzzyLatitude");
            Double fuzzLong = getIntent().getExtras().getDouble("fuzzLong");
            setUpMapIfNeeded(fuzzyLatitude, fuzzLong);
        }

        View menuView = findViewById(R.id.imageView_menuGlobal);
        if (menuView != null) {
            menuView.setOnClickListener(new GoHomeListener(this));
        }
    }


    /**
     * Sends action "findLatLng" with the postal code, and then reads string latitude and longitude
     * from the response's "latlng" object.
     */
    private void callLatLngApi() {
        // invoke get Lat Lng service
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/mobile/android/latlng.mobile3", populateRequestParameterMap(), "latlng",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override public void handleResponse(JSONObject jsonWrapper)
                            throws Exception {
                        JSONObject latlng = (JSONObject) jsonWrapper.get("latlng");
                        String latitude = latlng.getString("latitude");
                        String longitude = latlng.getString("longitude");
                        // A non-numeric value makes parseDouble throw NumberFormatException.
                        setUpMapIfNeeded(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    }
                });
        task.execute();
    }

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("action", ACTION_FIND_LAT_LNG);
		parameterMap.put(PARAM_POSTAL_CODE, postalCode);
		return parameterMap;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Obtains the map asynchronously if it has not been instantiated yet,
	 * then zooms to the given location.
	 */
	private void setUpMapIfNeeded(final double lat, final double lng) {
		// Do a null check to confirm that we have not already instantiated the map.
		if (map == null) {
			// Try to obtain the map from the SupportMapFragment.
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
					.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap googleMap) {
							try {
								// The field is only set here, so the null check above skips a
								// request only after a callback has run.
								map = googleMap;
								// Check if we were successful in obtaining the map.
								if (map != null) {
									zoomToMap(lat, lng);
								}
							}catch (Exception e) {
								e.printStackTrace();

							}
						}
					});
		}
	}

	/**
	 * Needs map to be non-null; adds a marker titled with projectName and moves the camera to zoom
	 * level 15.
	 */
	private void zoomToMap(double lat, double lng) {
		LatLng latLng = new LatLng(lat, lng);
		map.addMarker(new MarkerOptions().position(latLng)
				.title(projectName));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
	}

	/**
	 * Offers the "OneMap" and "Lithosheet" options together with the current postal code and
	 * project name.
	 */
	public void showSelector(View v) {
		MapSelectorDialog.show(this, new String[] { "OneMap", "Lithosheet" }, postalCode, projectName);
	}
}
