/*
 * Shows one project's location on a Google map. The project name and the latitude and longitude
 * strings arrive as intent extras. setViews asks the MapFragment for its map asynchronously, and
 * once the map is ready a marker titled with the project name is placed at the parsed coordinates
 * and the camera is centred there at zoom 15. onDestroy removes the map fragment before the
 * activity is torn down.
 */
package sg.eldaza.mobile.activity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MyClientProjectListingDetailShowMapActivity extends BaseActivity {
	private GoogleMap map;
	private String lati;
	private String longi;
	private String projectName;

	@Override
	int getRootLayout() {
		return R.layout.my_client_project_listings_detailsmap;
	}

	@Override
	void getParametersFromIntent() {
		projectName = this.getIntent().getStringExtra("projectName");
		lati = this.getIntent().getStringExtra("latitude");
		longi = this.getIntent().getStringExtra("longitude");
	}

	@Override
	void setViews() {
		this.textViewTitleGlobal.setText("Map");

		setUpGoogleMap();
	}

	@Override
	public void onDestroy() {
		MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapView);
		if (fragment != null) {
			// commitAllowingStateLoss is used because the activity state may already be saved by
			// onDestroy, and a plain commit would then throw.
			getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		super.onDestroy();
	}

	private void setUpGoogleMap() {
		if (map == null) {
			((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
					if (map != null) {
						zoomToMap();
					}
				}
			});

		}
	}

	private void zoomToMap() {
		// lati and longi must hold parseable decimal text, so a missing extra or a non-numeric
		// value makes parseDouble throw before any marker is added.
		LatLng mapCenter = new LatLng(Double.parseDouble(lati), Double.parseDouble(longi));
		map.addMarker(new MarkerOptions().position(mapCenter).title(projectName));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 15));

	}
}
