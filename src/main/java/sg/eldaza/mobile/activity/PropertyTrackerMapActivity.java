/*
 * Shows a list of property-tracker clients as custom bitmap markers on a Google map, and lets the
 * user pick clients for an SMS blast by tapping markers or with a draggable radius circle. Intent
 * extras fill the fields, setViews wires the buttons and asks for the map, and onMapReady installs
 * listeners, draws clients within DEFAULT_RADIUS of the target and leaves the camera-change
 * listener to draw the rest as they scroll into view. Each client is held twice: as an entry of
 * propertyTrackerClientPOs and as Jackson-written JSON in its marker's snippet, which
 * onMarkerClick and GoogleCustomWindowAdapter parse back with Gson, so every change to a selected
 * flag rewrites both. readyToSendSMS switches the map between info-window mode and selection mode,
 * and on back the selected list is handed to the caller.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.PropertyTrackerClientPO;
import sg.eldaza.mobile.domain.PropertyTrackerPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.image.RoundedImageView;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * The map calls back into this activity for drags, readiness and load, and for marker clicks only
 * while the click listener is registered; the SMS buttons and onMapReady register and clear it.
 */
public class PropertyTrackerMapActivity extends BaseActivity implements
		OnMarkerDragListener, OnMapReadyCallback, OnMapLoadedCallback,
		OnMarkerClickListener {

	/** Maximum value of hue */
	private static final int HUE_MAX = 360;
	/** Maximum value of alpha */
	private static final int ALPHA_MAX = 255;
	private static final int WIDTH_MAX = 50;

	/**
	 * Radius in meters, used both as the starting radius of the circle and as the cutoff for the
	 * first batch of markers, so 2000 means clients within 2 km of the target are drawn before any
	 * camera change.
	 */
	private static final double DEFAULT_RADIUS = 2000;
	/**
	 * Mean radius of the Earth in meters; toRadiusLatLng divides a distance by it to get an arc
	 * angle, so 2000 / 6371009 is about 0.000314 radians, or 0.018 degrees.
	 */
	public static final double RADIUS_OF_EARTH_METERS = 6371009;

	/**
	 * Assigned only in onMapReady, so click handlers that can run earlier check it for null.
	 */
	GoogleMap myGoogleMap;
	/**
	 * Client list from the intent, whose selected flags this screen changes and returns. An entry
	 * with a null googleMarker has not been drawn yet; that null test is what stops the camera
	 * listener and the first-batch drawing from adding a second marker for the same client.
	 */
	ArrayList<PropertyTrackerClientPO> propertyTrackerClientPOs;
	/**
	 * Client the map opens on. Its coordinates set the first camera position and the 2 km batch,
	 * and a client whose name matches its name, ignoring case, gets its info window opened when
	 * drawn. onMapReady parses its latitude and longitude without a null check, so it must be
	 * present.
	 */
	PropertyTrackerClientPO targetPropertyTrackerPO;
	/**
	 * Optional searched place; when set and its postal code differs from home's, the circle is
	 * centered on it instead of the camera going to the target.
	 */
	Address searchAddress;
	/**
	 * Exists only after onMapReady has built it for a search address, so SMS handlers check it for
	 * null before selecting by circle.
	 */
	DraggableCircle draggableCircle;
	/**
	 * Must be set before a DraggableCircle is built, because the circle and its polyline read it;
	 * onMapReady assigns it just ahead of that.
	 */
	private int mStrokeColor;
	/**
	 * The user's home, drawn with the home icon; its postal code is compared with the search
	 * address to decide whether a circle is drawn.
	 */
	PropertyTrackerPO home;
	/**
	 * True while markers are being picked for SMS. It decides which map listeners are installed,
	 * whether marker clicks toggle selection, and whether onBackPressed returns the list with
	 * RESULT_OK.
	 */
	Boolean readyToSendSMS=false;

	ViewGroup viewGroupSMSGroup;
	ProgressDialog progressDialog;
	TextView textViewSelectedSMSCount;
	Button btnSendSMS;
	Button btnactionCancel;
	Button btnactionSendSMS;

	ImageLoader imageLoader;

	/**
	 * Cropped social photos keyed by the URL stored in po.imageCacheUrl. The photo task fills it,
	 * and every later repaint of a marker after a selection change reads from it, so the photo is
	 * redrawn without a second download.
	 */
	private final MemoryCache memoryCache = new MemoryCache();

	/**
	 * Clients whose photo download is in flight. It is backed by an IdentityHashMap, so membership
	 * is by object reference; add returning false is how drawMarker sees a second request for the
	 * same entry while the first is still running.
	 */
	private final Set<PropertyTrackerClientPO> pendingPhotoClients = Collections
			.newSetFromMap(new IdentityHashMap<PropertyTrackerClientPO, Boolean>());



	/**
	 * Reads the five extras by key. A missing object extra leaves its field null, and a missing
	 * SMSMode gives false. setViews reads readyToSendSMS, so these must be read before it runs.
	 */
	@Override
	void getParametersFromIntent() {
		propertyTrackerClientPOs = (ArrayList<PropertyTrackerClientPO>) getIntent()
				.getSerializableExtra("ClientLists");
		targetPropertyTrackerPO =  (PropertyTrackerClientPO) getIntent().getSerializableExtra("Target");
		searchAddress = getIntent().getParcelableExtra("SearchLocation");
		home = (PropertyTrackerPO) getIntent().getSerializableExtra("Home");
		readyToSendSMS= getIntent().getBooleanExtra("SMSMode", false);
	}

	/**
	 * Wires the title-bar info dialog, the back arrow, the SMS controls and the map request, then
	 * checks Google Play services. The map arrives later through onMapReady, so nothing here can
	 * draw markers.
	 */
	@Override
	void setViews() {
		imageLoader = new ImageLoader(this);
		ImageView titleBarAction = (ImageView) findViewById(R.id.titleBarAction);
		titleBarAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a no-title dialog that shows the tracker_info layout and closes from its
				// own cancel icon.
				final Dialog dialog = new Dialog(
						PropertyTrackerMapActivity.this,
						android.R.style.Theme_Light_NoTitleBar);
				View userNameAlertView = getLayoutInflater().inflate(
						R.layout.tracker_info, null);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Copying the window's current attributes first keeps everything except the size,
				// which is then set to wrap the content.
				LayoutParams params = new LayoutParams();
				params.copyFrom(dialog.getWindow().getAttributes());
				params.width = LayoutParams.WRAP_CONTENT;
				params.height = LayoutParams.WRAP_CONTENT;
				dialog.getWindow().setAttributes(params);
				dialog.setContentView(userNameAlertView);

				ImageView imageViewCancel = (ImageView) dialog
						.findViewById(R.id.imageViewCancel);
				imageViewCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

			}
		});

		ImageView imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.fragment_map);

		// Returns at once; the map is delivered to onMapReady, and until then myGoogleMap stays
		// null.
		mapFragment.getMapAsync(this);

		viewGroupSMSGroup = (ViewGroup) findViewById(R.id.actionSMS);
		btnSendSMS = (Button) findViewById(R.id.sendSMSBlast);
		btnactionSendSMS = (Button) findViewById(R.id.btnActionSendSMS);
		btnactionCancel = (Button) findViewById(R.id.btnCancelSMS);
		textViewSelectedSMSCount=(TextView)findViewById(R.id.selectedCountForSMS);

		// When launched in SMS mode the selection bar shows immediately, and the count reflects
		// selected flags already set in the incoming list.
		if(readyToSendSMS){
			viewGroupSMSGroup.setVisibility(View.VISIBLE);
			btnSendSMS.setVisibility(View.GONE);
			textViewSelectedSMSCount.setVisibility(View.VISIBLE);
			showSelectedCount();
		}
		// Switches to selection mode: marker clicks go to onMarkerClick and the custom info window
		// adapter is removed. With a circle on the map, every drawn client inside it is selected
		// at once and the count is refreshed.
		btnSendSMS.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewGroupSMSGroup.setVisibility(View.VISIBLE);
				textViewSelectedSMSCount.setVisibility(View.VISIBLE);
				btnSendSMS.setVisibility(View.GONE);
				readyToSendSMS=true;

				if(myGoogleMap!=null){
					myGoogleMap.setOnMarkerClickListener(PropertyTrackerMapActivity.this);
					myGoogleMap.setInfoWindowAdapter(null);

				}
				if(draggableCircle!=null){
					selectMarkersInCircles(draggableCircle.circle);
					showSelectedCount();
				}
			}
		});

		// Leaves selection mode and clears every selection. Each entry whose flag was on is turned
		// off, its snippet JSON is rewritten and its icon is repainted with the unselected badge,
		// using the cached photo when the client has a social id.
		btnactionCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Toast.makeText(PropertyTrackerMapActivity.this,
						"Please Wait !", Toast.LENGTH_LONG).show();

				textViewSelectedSMSCount.setVisibility(View.GONE);

				btnSendSMS.setVisibility(View.VISIBLE);
				viewGroupSMSGroup.setVisibility(View.GONE);

				readyToSendSMS=false;
				if(myGoogleMap!=null){
					myGoogleMap.setOnMarkerClickListener(null);
					myGoogleMap.setInfoWindowAdapter(new GoogleCustomWindowAdapter());
				}
				if (propertyTrackerClientPOs != null
						&& propertyTrackerClientPOs.size() > 0) {
					for (PropertyTrackerClientPO po : propertyTrackerClientPOs) {
						if (po.selected) {
							po.selected = false;
							// The snippet must carry the new false flag, because onMarkerClick
							// toggles whatever flag it parses back from the snippet.
							ObjectMapper mapper = new ObjectMapper();
							String json;
							try {
								json = mapper.writeValueAsString(po);
								if (!StringUtil.isNullOrEmpty(json)) {
									po.googleMarker.setSnippet(json);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}

							if(!StringUtil.isNullOrEmpty(po.socialId)){
								drawMarkerIcon(memoryCache.get(po.imageCacheUrl), po, po.googleMarker);
							}else{
								drawMarkerIcon(null, po, po.googleMarker);
							}

						}

					}
				}
				textViewSelectedSMSCount.setText("");

			}
		});


		// Collects the trimmed mobile numbers of selected clients into one string, each followed
		// by a semicolon, and hands it to SmsChoiceAdapter in a rows dialog. For example "
		// 91234567 " and "81234567" become "91234567;81234567;". Clients without a number are
		// skipped, and with none selected the string is empty but the dialog still opens.
		btnactionSendSMS.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (propertyTrackerClientPOs != null
						&& propertyTrackerClientPOs.size() > 0) {
					String numbers="";
					for (PropertyTrackerClientPO po : propertyTrackerClientPOs) {
						if (!StringUtil.isNullOrEmpty(po.mobileNum)
								&& po.selected) {
							numbers += po.mobileNum.trim()+";";
						}
					}
					SimpleRowsDialog smsDialog = new SimpleRowsDialog(PropertyTrackerMapActivity.this, null,
							new SmsChoiceAdapter(PropertyTrackerMapActivity.this, numbers));
					smsDialog.show();
				}
			}
		});

		// A result other than SUCCESS shows the library's own error dialog with request code 10;
		// the setup above stays in place either way.
		int googlePlayServiceRes = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());

		if (googlePlayServiceRes != ConnectionResult.SUCCESS) { // Google Play
																// Service not
																// Available

			Dialog googleDialog = GooglePlayServicesUtil.getErrorDialog(
					googlePlayServiceRes, this, 10);
			googleDialog.show();
		}
	}

	/**
	 * In selection mode the whole list, with its selected flags, goes back to the caller as
	 * RESULT_OK; otherwise the result is RESULT_CANCELED. Each googleMarker is set to null first,
	 * so the extra holds only client data and no map objects of this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		if(readyToSendSMS){
			for (PropertyTrackerClientPO po : propertyTrackerClientPOs) {
				po.googleMarker=null;
			}
			intent.putExtra("ClientLists",propertyTrackerClientPOs);
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}

	/**
	 * Passing true shows the shared progress dialog, creating a cancelable one with a cancellation
	 * toast on first use; passing false dismisses it if it is showing.
	 */
	private void showProgressDialog(Boolean canCancel) {
		System.out.print("showProgressDialog" + progressDialog.isShowing());
		if (canCancel) {
			if (progressDialog != null) {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			} else {
				progressDialog = UIUtil.getProgressDialog(this, "",
						"Please Wait", true);
				progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						UIUtil.showToast(PropertyTrackerMapActivity.this, getString(R.string.cancelled));
					}
				});
				progressDialog.show();
			}
		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * inTask fetches the small profile picture for po.socialId, after clearing the loader's cache,
	 * and afterTask repaints the given marker with it through drawMarkerIcon.
	 */
	private void drawMarkerWithSocialPhoto(final PropertyTrackerClientPO po,
			final Marker marker) {
		new SimpleTask(this) {

			Bitmap bitmap;

			@Override
			protected void inTask() throws Exception {
				String userPhotoUrl = "https://graph.facebook.com/"
						+ po.socialId + "/picture?type=small";

				imageLoader.clearCache();
				bitmap = imageLoader.getBitmap(userPhotoUrl);

			}

			@Override
			protected void afterTask() throws Exception {
				drawMarkerIcon(bitmap, po, marker);
			}
		}.execute();

	}

	/**
	 * Repaints an existing marker. It inflates layout_map_marker, puts in the photo when one is
	 * given, sets the selected or unselected badge, colors the background and name, then renders
	 * the view into a bitmap for the marker's icon. Agents are blue; other clients are colored by
	 * the sign of capitalGainQuantum, so "-15000" gives red, "0" blue and "2500" green.
	 * parseDouble throws on a null or non-numeric value, so non-agent clients need a number there.
	 */
	private void drawMarkerIcon(Bitmap bitmap, PropertyTrackerClientPO po,
			Marker marker) {

		View imgMarker = getLayoutInflater().inflate(
				R.layout.layout_map_marker, null);

		if (bitmap != null) {
			RoundedImageView imgUserPhoto = (RoundedImageView) imgMarker
					.findViewById(R.id.imgUserPhoto);
			imgUserPhoto.setImageBitmap(bitmap);
		}

		// The badge follows po.selected, so callers flip the flag before calling this.
		ImageView selectedForSMS = (ImageView) imgMarker
				.findViewById(R.id.selectedForSMS);
		if (po != null && po.selected) {
			selectedForSMS.setImageResource(R.drawable.selected_small);
		} else {
			selectedForSMS.setImageResource(R.drawable.unselected_small);
		}
		ImageView imageViewBackground = (ImageView) imgMarker
				.findViewById(R.id.imageViewBackground);

		TextView tv = (TextView) imgMarker
				.findViewById(R.id.textViewClientName);

		if (po.agentPO != null) {
			imageViewBackground.setImageResource(R.drawable.icon_friend_blue);
			tv.setTextColor(getResources().getColor(R.color.seawater));
		} else {

			Double capitalSignum = Math.signum(Double
					.parseDouble(po.capitalGainQuantum));
			if (capitalSignum == 0) {
				imageViewBackground
						.setImageResource(R.drawable.icon_friend_blue);
				tv.setTextColor(getResources().getColor(R.color.seawater));

			} else if (capitalSignum > 0) {
				imageViewBackground
						.setImageResource(R.drawable.icon_friend_green);
				tv.setTextColor(getResources().getColor(R.color.green));
			} else {
				imageViewBackground.setImageResource(R.drawable.icon_friend_red);
				tv.setTextColor(getResources().getColor(R.color.red));
			}
		}

		// Names longer than ten characters are cut to their first ten, so "Alexandrina Tan" shows
		// as "Alexandrin"; null or shorter names go in unchanged.
		if (!StringUtil.isNullOrEmpty(po.name) && po.name.length() > 10) {
			tv.setText(po.name.substring(0, 10));
		} else {
			tv.setText(po.name);
		}

		// A view just inflated with no parent has not been measured, so its measured height is 0
		// and this branch runs. The view is measured, laid out at the origin at that size, and
		// drawn onto a canvas backed by an ARGB_8888 bitmap of the same size.
		if (imgMarker.getMeasuredHeight() <= 0) {
			imgMarker.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			Bitmap b = Bitmap.createBitmap(imgMarker.getMeasuredWidth(),
					imgMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			imgMarker.layout(0, 0, imgMarker.getMeasuredWidth(),
					imgMarker.getMeasuredHeight());
			imgMarker.draw(c);

			setMarkerIcon(marker, b);

		} else {
			Bitmap b = Bitmap.createBitmap(
					imgMarker.getLayoutParams().width,
					imgMarker.getLayoutParams().height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);

			imgMarker.layout(imgMarker.getLeft(), imgMarker.getTop(),
					imgMarker.getRight(), imgMarker.getBottom());
			imgMarker.draw(c);

			setMarkerIcon(marker, b);

		}

	}

	private void setMarkerIcon(final Marker marker, final Bitmap b) {
		marker.setIcon(BitmapDescriptorFactory.fromBitmap(b));
	}

	/**
	 * Adds one marker. isDefault gives a plain pin; a non-empty id on a non-home marker takes the
	 * asynchronous photo path; isHome draws the home icon with title "Home"; anything else is
	 * drawn at once without a photo. open shows the new client marker's info window, and po
	 * becomes the snippet JSON. Home passes a null po, which Jackson writes as the text null; Gson
	 * later parses that back to null, so the home info window shows only the title.
	 */
	private void drawMarker(final LatLng latLng, String markerTitle,
			final Boolean isDefault, final String id, final String socialName,
			final Boolean isHome, final PropertyTrackerClientPO po,
			Boolean open) {
		final MarkerOptions markerOptions = new MarkerOptions();

		ObjectMapper mapper = new ObjectMapper();
		String json = "";
		try {
			json = mapper.writeValueAsString(po);
		} catch (IOException e) {
			e.printStackTrace();

		}
		markerOptions.position(latLng);
		markerOptions.title(markerTitle);
		markerOptions.snippet(json);

		if (isDefault) {

			markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
			markerOptions.title(markerTitle);
			myGoogleMap.addMarker(markerOptions);

		} else {

			// A client with a social id gets its marker only after the photo download finishes;
			// until then googleMarker stays null.
			if (!StringUtil.isNullOrEmpty(id) && !isHome) {

				// Skip a client whose photo is still loading
				if (!pendingPhotoClients.add(po)) {
					return;
				}
				// Load the social profile photo, then draw the marker with it
				new SimpleTask(this) {

					Bitmap bitmap;

					@Override
					protected void inTask() throws Exception {
						String userPhotoUrl = "https://graph.facebook.com/"
								+ id + "/picture?type=small";

						bitmap = imageLoader.getBitmap(userPhotoUrl);
					}

					@Override
					protected void afterTask() throws Exception {
						// Removing the entry first lets a later camera change try again. If the
						// download gave no bitmap, no marker is added, googleMarker stays null,
						// and the next camera change that shows this client starts a new download.
						pendingPhotoClients.remove(po);
						if (bitmap != null) {

							View imgMarker = getLayoutInflater().inflate(
									R.layout.layout_map_marker, null);

							ImageView selectedForSMS = (ImageView) imgMarker
									.findViewById(R.id.selectedForSMS);
							if (po != null & po.selected) {
								selectedForSMS
										.setImageResource(R.drawable.selected_small);
							} else {
								selectedForSMS
										.setImageResource(R.drawable.unselected_small);
							}
							RoundedImageView imgUserPhoto = (RoundedImageView) imgMarker
									.findViewById(R.id.imgUserPhoto);

							// 33 dp in pixels, the size the photo is scaled down to; at 480 dpi
							// this is 33 × 3 = 99 px.
							float px = convertDpToPixel(
									Float.parseFloat("33.0"),
									PropertyTrackerMapActivity.this);

							// The scaled photo is cropped by RoundedImageView before it is cached
							// and shown.
							Bitmap croppedBitmap = imgUserPhoto
									.getCroppedBitmap(
											scaleDown(bitmap, px, true), 60);
							final String userPhotoUrl = "https://graph.facebook.com/"
									+ id + "/picture?type=small";
							// The cache key is recorded on the list entry only now, after the
							// snippet JSON was written, so the snippet made here lacks it;
							// onMarkerClick therefore reads imageCacheUrl from the list entry
							// rather than from the parsed snippet.
							po.imageCacheUrl = userPhotoUrl;
							memoryCache.put(po.imageCacheUrl, croppedBitmap);
							imgUserPhoto.setImageBitmap(croppedBitmap);

							ImageView imageViewBackground = (ImageView) imgMarker
									.findViewById(R.id.imageViewBackground);

							TextView tv = (TextView) imgMarker
									.findViewById(R.id.textViewClientName);
							if (po.agentPO != null) {
								imageViewBackground
										.setImageResource(R.drawable.icon_friend_blue);
								tv.setTextColor(getResources().getColor(
										R.color.seawater));
							} else {
								Double capitalSignum = Math.signum(Double
										.parseDouble(po.capitalGainQuantum));
								if (capitalSignum == 0) {
									imageViewBackground
											.setImageResource(R.drawable.icon_friend_blue);
									tv.setTextColor(getResources().getColor(
											R.color.seawater));

								} else if (capitalSignum > 0) {
									imageViewBackground
											.setImageResource(R.drawable.icon_friend_green);
									tv.setTextColor(getResources().getColor(
											R.color.green));
								} else {
									imageViewBackground
											.setImageResource(R.drawable.icon_friend_red);
									tv.setTextColor(getResources().getColor(
											R.color.red));
								}
							}

							if (!StringUtil.isNullOrEmpty(po.name)
									&& po.name.length() > 10) {
								tv.setText(po.name.substring(0, 10));
							} else {
								tv.setText(po.name);
							}

							if (imgMarker.getMeasuredHeight() <= 0) {
								imgMarker.measure(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								Bitmap b = Bitmap.createBitmap(
										imgMarker.getMeasuredWidth(),
										imgMarker.getMeasuredHeight(),
										Bitmap.Config.ARGB_8888);
								Canvas c = new Canvas(b);
								imgMarker.layout(0, 0,
										imgMarker.getMeasuredWidth(),
										imgMarker.getMeasuredHeight());
								imgMarker.draw(c);
								// Anchoring at (0.5, 1) puts the bottom centre of the icon on the
								// client's coordinate.
								markerOptions.icon(
										BitmapDescriptorFactory.fromBitmap(b))
										.anchor(.5f, 1);

								// Storing the marker on the entry marks the client as drawn and
								// gives the selection code a marker to repaint.
								po.googleMarker = myGoogleMap
										.addMarker(markerOptions);
								if (open) {
									po.googleMarker.showInfoWindow();
								}

							} else {
								Bitmap b = Bitmap
										.createBitmap(imgMarker
												.getLayoutParams().width,
												imgMarker.getLayoutParams().height,
												Bitmap.Config.ARGB_8888);
								Canvas c = new Canvas(b);

								imgMarker.layout(imgMarker.getLeft(),
										imgMarker.getTop(),
										imgMarker.getRight(),
										imgMarker.getBottom());
								imgMarker.draw(c);

								markerOptions.icon(
										BitmapDescriptorFactory.fromBitmap(b))
										.anchor(.5f, 1);
								po.googleMarker = myGoogleMap
										.addMarker(markerOptions);

								if (open) {
									po.googleMarker.showInfoWindow();
								}

							}

						}

					}

				}.execute();


			} else {

				// The home marker gets only the home background; no badge, name or photo is set,
				// and it is not stored on any entry.
				if (isHome) {

					View imgMarker = getLayoutInflater().inflate(
							R.layout.layout_map_marker, null);

					ImageView imageViewBackground = (ImageView) imgMarker
							.findViewById(R.id.imageViewBackground);
					imageViewBackground.setImageResource(R.drawable.icon_myhome);

					if (imgMarker.getMeasuredHeight() <= 0) {
						imgMarker.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						Bitmap b = Bitmap.createBitmap(
								imgMarker.getMeasuredWidth(),
								imgMarker.getMeasuredHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(b);
						imgMarker.layout(0, 0, imgMarker.getMeasuredWidth(),
								imgMarker.getMeasuredHeight());
						imgMarker.draw(c);

						markerOptions
								.icon(BitmapDescriptorFactory.fromBitmap(b))
								.anchor(.5f, 1);

						markerOptions.title("Home");
						myGoogleMap.addMarker(markerOptions);
					} else {
						Bitmap b = Bitmap.createBitmap(imgMarker
								.getLayoutParams().width, imgMarker
								.getLayoutParams().height,
								Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(b);

						imgMarker.layout(imgMarker.getLeft(),
								imgMarker.getTop(), imgMarker.getRight(),
								imgMarker.getBottom());
						imgMarker.draw(c);

						markerOptions.title("Home");
						markerOptions
								.icon(BitmapDescriptorFactory.fromBitmap(b))
								.anchor(.5f, 1);
						myGoogleMap.addMarker(markerOptions);

					}

				} else {
					// Clients without a social id are drawn at once, with the same background,
					// badge and name rules as drawMarkerIcon but no photo.
					View imgMarker = getLayoutInflater().inflate(
							R.layout.layout_map_marker, null);

					ImageView selectedForSMS = (ImageView) imgMarker
							.findViewById(R.id.selectedForSMS);
					if (po != null & po.selected) {
						selectedForSMS
								.setImageResource(R.drawable.selected_small);
					} else {
						selectedForSMS
								.setImageResource(R.drawable.unselected_small);
					}

					ImageView imageViewBackground = (ImageView) imgMarker
							.findViewById(R.id.imageViewBackground);

					TextView tv = (TextView) imgMarker
							.findViewById(R.id.textViewClientName);

					if (po.agentPO != null) {
						imageViewBackground
								.setImageResource(R.drawable.icon_friend_blue);
						tv.setTextColor(getResources().getColor(
								R.color.seawater));
					} else {

						Double capitalSignum = Math.signum(Double
								.parseDouble(po.capitalGainQuantum));
						if (capitalSignum == 0) {
							imageViewBackground
									.setImageResource(R.drawable.icon_friend_blue);
							tv.setTextColor(getResources().getColor(
									R.color.seawater));

						} else if (capitalSignum > 0) {
							imageViewBackground
									.setImageResource(R.drawable.icon_friend_green);
							tv.setTextColor(getResources()
									.getColor(R.color.green));
						} else {
							imageViewBackground
									.setImageResource(R.drawable.icon_friend_red);
							tv.setTextColor(getResources()
									.getColor(R.color.red));
						}
					}

					if (!StringUtil.isNullOrEmpty(po.name)
							&& po.name.length() > 10) {
						tv.setText(po.name.substring(0, 10));
					} else {
						tv.setText(po.name);
					}

					if (imgMarker.getMeasuredHeight() <= 0) {
						imgMarker.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						Bitmap b = Bitmap.createBitmap(
								imgMarker.getMeasuredWidth(),
								imgMarker.getMeasuredHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(b);
						imgMarker.layout(0, 0, imgMarker.getMeasuredWidth(),
								imgMarker.getMeasuredHeight());
						imgMarker.draw(c);
						markerOptions
								.icon(BitmapDescriptorFactory.fromBitmap(b))
								.anchor(.5f, 1);
						po.googleMarker = myGoogleMap.addMarker(markerOptions);
						if (open) {
							po.googleMarker.showInfoWindow();
						}

					} else {
						Bitmap b = Bitmap.createBitmap(imgMarker
								.getLayoutParams().width, imgMarker
								.getLayoutParams().height,
								Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(b);

						imgMarker.layout(imgMarker.getLeft(),
								imgMarker.getTop(), imgMarker.getRight(),
								imgMarker.getBottom());
						imgMarker.draw(c);

						markerOptions
								.icon(BitmapDescriptorFactory.fromBitmap(b))
								.anchor(.5f, 1);
						po.googleMarker = myGoogleMap.addMarker(markerOptions);
						if (open) {
							po.googleMarker.showInfoWindow();
						}
					}
				}
			}

		}

	}

	/**
	 * Converts dp to pixels with px = dp × densityDpi / 160, so 33 dp at 320 dpi is 66 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Inverse of convertDpToPixel: 66 px at 320 dpi gives 33 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Scales a bitmap so that its longer side equals maxImageSize, keeping the aspect ratio. A
	 * 100×50 image with a limit of 66 gets ratio min(0.66, 1.32) = 0.66 and becomes 66×33; a 40×40
	 * image gets ratio 1.65 and is enlarged to 66×66.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {
		float ratio = Math.min(maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height,
				filter);
		return newBitmap;
	}

	/**
	 * Runs once the map exists. It creates the progress dialog if needed, installs listeners for
	 * the current mode and adds the camera listener that draws clients as they come into view. It
	 * then draws the first batch near the target, either builds the circle at the search address
	 * or adds the home marker, and moves the camera. In SMS mode with a circle, it finally selects
	 * the drawn clients inside it.
	 */
	@Override
	public void onMapReady(GoogleMap arg0) {

		if (progressDialog == null) {
			progressDialog = UIUtil.getProgressDialog(this, "", "", true);

			progressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					UIUtil.showToast(PropertyTrackerMapActivity.this, getString(R.string.cancelled));
				}
			});
		}

		myGoogleMap = arg0;
		// In selection mode clicks go to onMarkerClick and the default info window is used;
		// otherwise the custom adapter fills info windows and no click listener is set. Both modes
		// install the drag listener that moves the circle.
		if(readyToSendSMS){
			myGoogleMap.setOnMarkerClickListener(PropertyTrackerMapActivity.this);
			myGoogleMap.setOnMarkerDragListener(this);
			myGoogleMap.setInfoWindowAdapter(null);		
		}else{
			myGoogleMap.setInfoWindowAdapter(new GoogleCustomWindowAdapter());
			myGoogleMap.setOnMarkerDragListener( this);
		}
		myGoogleMap.setOnMapLoadedCallback(this);

		// Each camera change scans the whole list and draws each client that has coordinates, has
		// no marker yet and lies in the visible bounds, so panning draws markers lazily. A client
		// with a photo gets its marker only later, so it can be scanned again while its download
		// runs; pendingPhotoClients stops that from starting a second download.
		myGoogleMap.setOnCameraChangeListener(new OnCameraChangeListener() {


			@Override
			public void onCameraChange(CameraPosition arg0) {

				LatLngBounds vissibleRegionLatLngBounds = myGoogleMap
						.getProjection().getVisibleRegion().latLngBounds;

				if (propertyTrackerClientPOs != null) {
					for (PropertyTrackerClientPO po : propertyTrackerClientPOs) {

						// Draw the markers not drawn yet that lie in the
						// visible region.
						if (po.googleMarker == null
								&& !StringUtil.isNullOrEmpty(po.latitude)
								&& !StringUtil.isNullOrEmpty(po.longitude)) {
							// parseDouble throws on a non-numeric coordinate; the check above
							// filters out only null or empty strings.
							double lat = Double.parseDouble(po.latitude);
							double lng = Double.parseDouble(po.longitude);
							if (vissibleRegionLatLngBounds
									.contains(new LatLng(lat, lng))) {
								LatLng marker = new LatLng(lat, lng);

								if (targetPropertyTrackerPO != null
										&& targetPropertyTrackerPO.name
												.equalsIgnoreCase(po.name)) {
									drawMarker(marker, "", false, po.socialId,
											po.name, false, po, true);
								} else {
									drawMarker(marker, "", false, po.socialId,
											po.name, false, po, false);
								}

							}
						}
					}

				}
				// The progress dialog is dismissed on the first camera change after it is shown.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}
		});

		// Draws clients within DEFAULT_RADIUS of the target before any camera change; this also
		// needs targetPropertyTrackerPO with numeric coordinates.
		drawMarkersForFirstTwoKioMeters(targetPropertyTrackerPO);

		mStrokeColor = getResources().getColor(R.color.green);

		// The subscription type decides enableSMS: "TRI" or "LTH" in any letter case, or no type
		// at all, give false; any other value gives true.
		String typeOfPackage = UserDao.getSubscriptionType(this);
		Boolean enableSMS = true;
		if (!StringUtil.isNullOrEmpty(typeOfPackage)) {
			if ("TRI".equalsIgnoreCase(typeOfPackage)
					|| "LTH".equalsIgnoreCase(typeOfPackage)) {
				enableSMS = false;
			} else {
				enableSMS = true;
			}

		} else {
			enableSMS = false;
		}

		// A circle is built only when there is a search address and a home, and the search postal
		// code is missing or differs from home's, ignoring case. Otherwise the home marker, if
		// any, is drawn and the camera goes to the target, so a search with the same postal code
		// as home is treated as no search.
		if (searchAddress != null) {
			if (home != null
					&& (searchAddress.getPostalCode() == null || !searchAddress
							.getPostalCode().equalsIgnoreCase(home.postalCode))) {

				double searchLat = searchAddress.getLatitude();
				double searchLang = searchAddress.getLongitude();
				LatLng searchMarker = new LatLng(searchLat, searchLang);

				// The circle starts at DEFAULT_RADIUS, 2 km, around the searched point, and is
				// labelled with the first address line.
				draggableCircle = new DraggableCircle(searchMarker,
						DEFAULT_RADIUS, searchAddress.getAddressLine(0));

				// Every first camera position uses zoom 13.5.
				myGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						searchMarker, 13.5f));

			} else {
				if (home != null) {
					double homeLat = Double.parseDouble(home.latitude);
					double homeLang = Double.parseDouble(home.longitude);

					LatLng homeMarker = new LatLng(homeLat, homeLang);
					drawMarker(homeMarker, home.address, false, home.socialId,
							home.name, true, null, false);
				}

				double lat = Double.parseDouble(targetPropertyTrackerPO.latitude);
				double lng = Double
						.parseDouble(targetPropertyTrackerPO.longitude);

				myGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(lat, lng), 13.5f));

			}

		} else {
			if (home != null) {
				double homeLat = Double.parseDouble(home.latitude);
				double homeLang = Double.parseDouble(home.longitude);

				LatLng homeMarker = new LatLng(homeLat, homeLang);
				drawMarker(homeMarker, home.address, false, home.socialId,
						home.name, true, null, false);
			}

			double lat = Double.parseDouble(targetPropertyTrackerPO.latitude);
			double lng = Double.parseDouble(targetPropertyTrackerPO.longitude);

			myGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					lat, lng), 13.5f));

		}

		// Only clients already drawn can be selected here; those whose photo is still loading keep
		// their flag.
		if (draggableCircle != null && readyToSendSMS) {
			selectMarkersInCircles(draggableCircle.circle);
			showSelectedCount();
		}
	}

	/**
	 * Dismissing here and in onDestroy keeps the progress dialog from outliving the activity's
	 * window.
	 */
	@Override
	protected void onStop() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Only the circle's markers are draggable, so drag callbacks happen only when draggableCircle
	 * exists. Each drag step moves the circle with the dragged marker.
	 */
	@Override
	public void onMarkerDrag(Marker marker) {
		onMarkerMoved(marker);
	}

	/**
	 * After a drag, selection mode re-picks the drawn clients inside the new circle, and the
	 * distance label is redrawn at the new midpoint with the new radius. Dragging the label itself
	 * changes nothing in onMarkerMoved, so on release changedRadius puts it back at the midpoint.
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {

		if (readyToSendSMS) {
			selectMarkersInCircles(draggableCircle.circle);
			showSelectedCount();
		}
		draggableCircle.changedRadius();
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	private void onMarkerMoved(Marker marker) {
		draggableCircle.onMarkerMoved(marker);
	}

	// Class to manage all the info for drawing a Google Maps circle+markers.
	// Handles callbacks to draw the circle if any properties change.
	private class DraggableCircle {
		/**
		 * Current radius in meters, set by the constructor and by dragging the rim marker; the
		 * label shows it in km.
		 */
		private double radius;
		/**
		 * Draggable marker at the circle centre; the first constructor titles it with the address
		 * and opens its info window.
		 */
		private final Marker centerMarker;
		/**
		 * Draggable marker on the rim, placed due east of the centre at the radius by
		 * toRadiusLatLng.
		 */
		private final Marker radiusMarker;
		private final Circle circle;
		/**
		 * Line from the centre to the rim marker, replaced by a new one whenever the rim marker
		 * moves.
		 */
		public Polyline polyLine;
		/**
		 * Marker whose icon is the rendered distance text, placed at the great-circle midpoint of
		 * centre and rim; it stays null for circles made by the second constructor.
		 */
		private Marker radiumsInKmMarker;

		/**
		 * Builds the search circle: a draggable centre marker, a green rim marker at the radius, a
		 * distance label at the midpoint, a circle with stroke 10 and a centre-to-rim line of
		 * width 5, all in mStrokeColor. With centre (1.3, 103.8) and radius 2000, the rim marker
		 * sits near (1.3, 103.81799) and the label near (1.3, 103.809).
		 */
		public DraggableCircle(LatLng center, double radius, String address) {
			this.radius = radius;
			centerMarker = myGoogleMap.addMarker(new MarkerOptions()
					.position(center).title(address)
					.draggable(true));
			centerMarker.showInfoWindow();

			radiusMarker = myGoogleMap.addMarker(new MarkerOptions()
					.position(toRadiusLatLng(center, radius)).draggable(true)
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.green_dark)));

			// Midpoint between the center and the radius marker, where the
			// distance label is placed.
			double deltaLon = Math.toRadians(radiusMarker.getPosition().longitude
					- centerMarker.getPosition().longitude);

			// This is a great-circle midpoint. Keep the two copies of this block (here and in
			// changedRadius) identical.
			double centerLat = Math.toRadians(centerMarker.getPosition().latitude);
			double radiusLat = Math.toRadians(radiusMarker.getPosition().latitude);
			double centerLon = Math.toRadians(centerMarker.getPosition().longitude);
			// bx and by give the rim point's unit vector in the frame of the centre's meridian.
			// Adding the centre's own vector and taking the direction of the sum gives the
			// great-circle midpoint in midLat and midLon.
			double bx = Math.cos(radiusLat) * Math.cos(deltaLon);
			double by = Math.cos(radiusLat) * Math.sin(deltaLon);
			double midLat = Math.atan2(
					Math.sin(centerLat) + Math.sin(radiusLat),
					Math.sqrt((Math.cos(centerLat) + bx)
							* (Math.cos(centerLat) + bx) + by * by));
			double midLon = centerLon + Math.atan2(by, Math.cos(centerLat) + bx);
			midLat = Math.toDegrees(midLat);
			midLon = Math.toDegrees(midLon);

			View tvLayout = getLayoutInflater().inflate(
					R.layout.tracker_km_line, null);
			TextView tv = (TextView) tvLayout
					.findViewById(R.id.textViewRadiusInKm);
			// Converts meters to km with two decimals, so 2000 shows "2.00 km" and 1534.6 shows
			// "1.53 km".
			tv.setText(String.format("%.2f", radius / 1000) + " km");

			Bitmap b = null;
			// The label layout is rendered to a bitmap the same way as client markers; because it
			// was just inflated, it takes the measuring branch.
			if (tvLayout.getMeasuredHeight() <= 0) {
				tvLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				b = Bitmap.createBitmap(tvLayout.getMeasuredWidth(),
						tvLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				tvLayout.layout(0, 0, tvLayout.getMeasuredWidth(),
						tvLayout.getMeasuredHeight());
				tvLayout.draw(c);

			} else {
				b = Bitmap.createBitmap(tvLayout.getLayoutParams().width,
						tvLayout.getLayoutParams().height,
						Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);

				tvLayout.layout(tvLayout.getLeft(), tvLayout.getTop(),
						tvLayout.getRight(), tvLayout.getBottom());
				tvLayout.draw(c);
			}

			if (b != null) {
				radiumsInKmMarker = myGoogleMap.addMarker(new MarkerOptions()
						.position(new LatLng(midLat, midLon))
						.draggable(true)
						.icon(BitmapDescriptorFactory.fromBitmap(b)));
			}

			// The circle starts with the given radius; onMarkerMoved later updates its centre and
			// radius during drags.
			circle = myGoogleMap.addCircle(new CircleOptions().center(center)
					.radius(radius).strokeWidth(10).strokeColor(mStrokeColor));

			if (polyLine != null) {
				polyLine.remove();
			}

			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.color(mStrokeColor);
			polylineOptions.width(5);

			ArrayList<LatLng> points = new ArrayList<LatLng>();
			points.add(centerMarker.getPosition());
			points.add(radiusMarker.getPosition());
			polylineOptions.addAll(points);
			polyLine = myGoogleMap.addPolyline(polylineOptions);

		}

		/**
		 * Builds a circle from a centre and a rim point, with the radius set to the distance
		 * between them, a rim pin of hue 210 and a stroke of 5. It makes no label or line.
		 */
		public DraggableCircle(LatLng center, LatLng radiusLatLng) {
			this.radius = toRadiusMeters(center, radiusLatLng);
			centerMarker = myGoogleMap.addMarker(new MarkerOptions()
					.position(center).draggable(true));
			radiusMarker = myGoogleMap.addMarker(new MarkerOptions()
					.position(radiusLatLng).draggable(true)
					.icon(BitmapDescriptorFactory.defaultMarker(210)));
			circle = myGoogleMap.addCircle(new CircleOptions().center(center)
					.radius(radius).strokeWidth(5).strokeColor(mStrokeColor));
		}

		/**
		 * Rebuilds the distance label from the current radius and moves it to the midpoint of the
		 * current centre and rim positions, using the same midpoint math as the constructor.
		 */
		public void changedRadius() {

			// Circles built by the two-point constructor have no label, so there is nothing to
			// redraw.
			if (radiumsInKmMarker == null) {
				return;
			}

			double deltaLon = Math.toRadians(radiusMarker.getPosition().longitude
					- centerMarker.getPosition().longitude);
			double centerLat = Math.toRadians(centerMarker.getPosition().latitude);
			double radiusLat = Math.toRadians(radiusMarker.getPosition().latitude);
			double centerLon = Math.toRadians(centerMarker.getPosition().longitude);
			double bx = Math.cos(radiusLat) * Math.cos(deltaLon);
			double by = Math.cos(radiusLat) * Math.sin(deltaLon);
			double midLat = Math.atan2(
					Math.sin(centerLat) + Math.sin(radiusLat),
					Math.sqrt((Math.cos(centerLat) + bx)
							* (Math.cos(centerLat) + bx) + by * by));
			double midLon = centerLon + Math.atan2(by, Math.cos(centerLat) + bx);
			midLat = Math.toDegrees(midLat);
			midLon = Math.toDegrees(midLon);

			System.out.println("marker changed" + radius);
			View tvLayout = getLayoutInflater().inflate(
					R.layout.tracker_km_line, null);
			TextView tv = (TextView) tvLayout
					.findViewById(R.id.textViewRadiusInKm);
			tv.setText(String.format("%.2f", radius / 1000) + " km");

			if (tvLayout.getMeasuredHeight() <= 0) {
				tvLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				Bitmap b = Bitmap.createBitmap(tvLayout.getMeasuredWidth(),
						tvLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				tvLayout.layout(0, 0, tvLayout.getMeasuredWidth(),
						tvLayout.getMeasuredHeight());
				tvLayout.draw(c);
				radiumsInKmMarker.setIcon(BitmapDescriptorFactory.fromBitmap(b));
				radiumsInKmMarker.setPosition(new LatLng(midLat, midLon));
			} else {
				Bitmap b = Bitmap.createBitmap(tvLayout.getLayoutParams().width,
						tvLayout.getLayoutParams().height,
						Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);

				tvLayout.layout(tvLayout.getLeft(), tvLayout.getTop(),
						tvLayout.getRight(), tvLayout.getBottom());
				tvLayout.draw(c);
				radiumsInKmMarker.setIcon(BitmapDescriptorFactory.fromBitmap(b));
			}

		}

		/**
		 * Applies one drag step and reports whether the marker belongs to this circle. Moving the
		 * centre drags the circle and re-places the rim marker east of it at the same radius;
		 * moving the rim marker sets the radius to its distance from the centre and redraws the
		 * line. Any other marker, the label included, returns false.
		 */
		public boolean onMarkerMoved(Marker marker) {
			if (marker.equals(centerMarker)) {
				circle.setCenter(marker.getPosition());
				radiusMarker.setPosition(toRadiusLatLng(marker.getPosition(),
						radius));
				return true;
			}
			if (marker.equals(radiusMarker)) {
				// For example, pulling the rim marker 1534.6 m from the centre makes that the
				// circle's radius, and the label reads "1.53 km" after changedRadius.
				radius = toRadiusMeters(centerMarker.getPosition(), radiusMarker
						.getPosition());
				circle.setRadius(radius);

				if (polyLine != null) {
					polyLine.remove();
				}

				PolylineOptions polylineOptions = new PolylineOptions();
				polylineOptions.color(mStrokeColor);
				polylineOptions.width(5);

				ArrayList<LatLng> points = new ArrayList<LatLng>();
				points.add(centerMarker.getPosition());
				points.add(radiusMarker.getPosition());
				polylineOptions.addAll(points);
				polyLine = myGoogleMap.addPolyline(polylineOptions);

				return true;
			}
			return false;
		}

		/**
		 * Reapplies mStrokeColor to the circle outline after that field changes.
		 */
		public void onStyleChange() {
			circle.setStrokeColor(mStrokeColor);
		}
	}

	// Generate LatLng of radius marker
	private static LatLng toRadiusLatLng(LatLng center, double radius) {
		// Turns meters into degrees of longitude. The arc angle is radius /
		// RADIUS_OF_EARTH_METERS, and dividing by cos(latitude) widens it because meridians
		// converge. 2000 m is about 0.018 degrees at the equator and about 0.036 degrees at
		// latitude 60, where the cosine is 0.5.
		double radiusAngle = Math.toDegrees(radius / RADIUS_OF_EARTH_METERS)
				/ Math.cos(Math.toRadians(center.latitude));
		return new LatLng(center.latitude, center.longitude + radiusAngle);
	}

	/**
	 * Distance in meters between the two points, which Location.distanceBetween writes into
	 * result[0]; a one-element array asks only for the distance.
	 */
	private static double toRadiusMeters(LatLng center, LatLng radius) {
		float[] result = new float[1];
		android.location.Location.distanceBetween(center.latitude,
				center.longitude, radius.latitude, radius.longitude, result);

		return result[0];
	}

	/**
	 * In selection mode, a tap on a client marker toggles that client. The snippet is parsed, and
	 * the list entry with the same userId, ignoring case, gets the marker and the opposite of the
	 * parsed flag. The snippet is then rewritten with the toggled flag and the icon repainted.
	 * Returning true consumes the tap; returning false, for markers without a snippet or outside
	 * selection mode, leaves the map's default handling.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		System.out.println("OnMarkerClick");
		if (readyToSendSMS) {
			String markerSnippet = marker.getSnippet();
			if (!StringUtil.isNullOrEmpty(markerSnippet)) {
				PropertyTrackerClientPO po = new Gson().fromJson(markerSnippet,
						PropertyTrackerClientPO.class);
				// The home marker's snippet is the text null, which Gson parses to null; the tap
				// is consumed and nothing changes.
				if (po == null) {
					System.out.println("json is null");
					return true;
				}

				int containsIndex = containsId(propertyTrackerClientPOs,
						po.userId);
				PropertyTrackerClientPO clientPO = propertyTrackerClientPOs
						.get(containsIndex);
				clientPO.googleMarker = marker;
				clientPO.selected = !po.selected;

				if (po != null) {

					po.selected = !po.selected;

					ObjectMapper mapper = new ObjectMapper();
					String json;
					try {
						json = mapper.writeValueAsString(po);
						if (!StringUtil.isNullOrEmpty(json)) {
							marker.setSnippet(json);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The photo comes from the cache key on the list entry, because the snippet
					// made when the marker was drawn has no imageCacheUrl.
					if (!StringUtil.isNullOrEmpty(po.socialId)) {
						drawMarkerIcon(memoryCache.get(clientPO.imageCacheUrl),
								po, marker);
					}else{
						drawMarkerIcon(null,po, marker);
					}
					showSelectedCount();
				} else {
					System.out.println("json is null");
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first element whose userId equals id ignoring case, or -1 when none
	 * does; "u12" finds an entry with "U12". Every element needs a non-null userId.
	 */
	public static int containsId(List<PropertyTrackerClientPO> list, String id) {
		for (PropertyTrackerClientPO po : list) {
			if (po.userId.equalsIgnoreCase(id)) {
				return list.indexOf(po);
			}

		}
		return -1;
	}

	/**
	 * Only logs that the map has finished loading.
	 */
	@Override
	public void onMapLoaded() {

		Log.d("OnMapLoaded ", "loaded");

	}

	/**
	 * Draws every client that has coordinates, has no marker yet and lies strictly closer than
	 * DEFAULT_RADIUS to the given target: one at 1999.9 m is drawn now, while one at 2000 m waits
	 * for the camera listener. A client whose name matches the field targetPropertyTrackerPO,
	 * ignoring case, gets its info window opened.
	 */
	public void drawMarkersForFirstTwoKioMeters(
			PropertyTrackerClientPO targetPropertyTrackerPO) {

		// distanceBetween writes the distance into result[0]; the second slot receives the initial
		// bearing, which is not read.
		float[] result = new float[2];
		double lat = Double.parseDouble(targetPropertyTrackerPO.latitude);
		double lng = Double.parseDouble(targetPropertyTrackerPO.longitude);

		for (PropertyTrackerClientPO po : propertyTrackerClientPOs) {
			if (po.googleMarker == null
					&& !StringUtil.isNullOrEmpty(po.latitude)
					&& !StringUtil.isNullOrEmpty(po.longitude)) {

				android.location.Location.distanceBetween(Double
						.parseDouble(po.latitude),
						Double.parseDouble(po.longitude), lat, lng, result);

				if (result[0] < DEFAULT_RADIUS * 1) {

					double markerLat = Double.parseDouble(po.latitude);
					double markerLng = Double.parseDouble(po.longitude);

					LatLng marker = new LatLng(markerLat, markerLng);

					if (this.targetPropertyTrackerPO != null
							&& this.targetPropertyTrackerPO.name
									.equalsIgnoreCase(po.name)) {
						drawMarker(marker, "", false, po.socialId, po.name,
								false, po, true);
					} else {
						drawMarker(marker, "", false, po.socialId, po.name,
								false, po, false);
					}

				}

			}
		}

	}

	/**
	 * Makes the selection match the circle for drawn clients: a marker farther from the centre
	 * than the radius is deselected, and one at or within it is selected. Only entries whose flag
	 * changes get a new snippet and icon; clients without a marker keep their flag.
	 */
	private void selectMarkersInCircles(Circle circle) {
		float[] result = new float[2];

		for (PropertyTrackerClientPO po : propertyTrackerClientPOs) {

			if (po.googleMarker != null) {
				android.location.Location.distanceBetween(po.googleMarker
						.getPosition().latitude, po.googleMarker.getPosition().longitude,
						circle.getCenter().latitude, circle.getCenter().longitude,
						result);

			
				// A client exactly on the rim is not farther than the radius, so it counts as
				// inside.
				if (result[0] > circle.getRadius()) {
					if(po.selected){
					po.selected = false;
					ObjectMapper mapper = new ObjectMapper();
					String json;
					try {
						json = mapper.writeValueAsString(po);
						if (!StringUtil.isNullOrEmpty(json)) {
							po.googleMarker.setSnippet(json);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(!StringUtil.isNullOrEmpty(po.socialId))	{
						drawMarkerIcon(memoryCache.get(po.imageCacheUrl), po, po.googleMarker);
					}else{
						drawMarkerIcon(null, po, po.googleMarker);
					}
					}

				} else {
					if(!po.selected){
					po.selected = true;
					ObjectMapper mapper = new ObjectMapper();
					String json;
					try {
						json = mapper.writeValueAsString(po);
						if (!StringUtil.isNullOrEmpty(json)) {
							po.googleMarker.setSnippet(json);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(!StringUtil.isNullOrEmpty(po.socialId))	{
						drawMarkerIcon(memoryCache.get(po.imageCacheUrl), po, po.googleMarker);
					}else{
						drawMarkerIcon(null, po, po.googleMarker);
					}					
					}

				}
			}
		}
	}

	/**
	 * Counts selected flags over the whole list, drawn or not, and shows them as "N selected", for
	 * example "3 selected"; an empty or null list shows "0 selected".
	 */
	private void showSelectedCount() {
		System.out.println("showSelectedCount");
		int selectedCount = 0;
		if (propertyTrackerClientPOs != null
				&& propertyTrackerClientPOs.size() > 0) {
			for (PropertyTrackerClientPO po : propertyTrackerClientPOs) {
				if (po.selected) {
					selectedCount++;
				}
			}
		}

		textViewSelectedSMSCount.setVisibility(View.VISIBLE);
		textViewSelectedSMSCount.setText(selectedCount + " selected");
	}

	/**
	 * Fills the info window's contents and leaves the frame to the map. One contents view is
	 * inflated once and reused for every marker, so each branch sets or hides every field it
	 * shows; a field it leaves alone keeps whatever the previous marker put there.
	 */
	class GoogleCustomWindowAdapter implements
	InfoWindowAdapter {

		private final View myContentsView;

		GoogleCustomWindowAdapter() {
			myContentsView = getLayoutInflater().inflate(
					R.layout.custom_info_contents, null);
		}

		@Override
		public View getInfoContents(Marker marker) {

			final String markerSnippet = marker.getSnippet();
			// Client markers carry JSON. The search centre marker has no snippet and the home
			// marker's snippet parses to null, so both show only their title.
			if (!StringUtil.isNullOrEmpty(markerSnippet)) {
				ViewGroup mainDetailView = (ViewGroup) myContentsView
						.findViewById(R.id.main_detail_view);
				mainDetailView.setVisibility(View.VISIBLE);

				Gson gson = new Gson();
				String json = markerSnippet;
				PropertyTrackerClientPO po = gson.fromJson(json,
						PropertyTrackerClientPO.class);

				if (po != null) {

					ContentMapView contentMapView = new ContentMapView();

					TextView subView = (TextView) myContentsView
							.findViewById(R.id.searchLocation);
					subView.setText("");

					contentMapView.textViewAgentName = (TextView) myContentsView
							.findViewById(R.id.agentName);
					contentMapView.textViewDistance = ((TextView) myContentsView
							.findViewById(R.id.distance_in_km));
					contentMapView.textViewPhoneNo = (TextView) myContentsView
							.findViewById(R.id.textViewPhoneNo);
					contentMapView.textViewAddress = (TextView) myContentsView
							.findViewById(R.id.address);

					contentMapView.imageViewWalker = (ImageView) myContentsView
							.findViewById(R.id.walkerIcon);
					contentMapView.textViewSaleXValue = (TextView) myContentsView
							.findViewById(R.id.textViewXValue);
					contentMapView.textViewCapitalGain = (TextView) myContentsView
							.findViewById(R.id.textViewCapitalGain);

					contentMapView.textViewRentalYield = (TextView) myContentsView
							.findViewById(R.id.textViewRentalYield);
					contentMapView.textViewBoughtOn = (TextView) myContentsView
							.findViewById(R.id.textViewBoughtDate);

					contentMapView.textViewBasedOn = (TextView) myContentsView
							.findViewById(R.id.textViewLatestTransactionDate);

					contentMapView.imageViewBasedOn = (ImageView) myContentsView
							.findViewById(R.id.icon_based_on);

					contentMapView.viewGroupCapitalGain = (ViewGroup) myContentsView
							.findViewById(R.id.xvalueLayout);

					contentMapView.viewGroupAgency = (ViewGroup) myContentsView
							.findViewById(R.id.agentViewLayout);

					// A ContentMapView of freshly found views is stored as the tag on each call.
					myContentsView.setTag(contentMapView);

					if (!StringUtil.isNullOrEmpty(po.name)) {
						contentMapView.textViewAgentName.setText(po.name);
					}
					contentMapView.imageViewBasedOn
							.setVisibility(View.VISIBLE);
					if (!StringUtil.isNullOrEmpty(po.capitalGainDate)) {
						contentMapView.textViewBasedOn.setText("Based on:"
								+ po.capitalGainDate);
					} else {
						contentMapView.textViewBasedOn.setText("Based on:-");
					}
					// Agent entries show the street name and agency details in place of the price
					// rows.
					if (po.agentPO != null) {
						if (!StringUtil.isNullOrEmpty(po.streetName)) {
							contentMapView.textViewAddress
									.setText(po.streetName);
							contentMapView.textViewAddress
									.setVisibility(View.VISIBLE);
						} else {
							contentMapView.textViewAddress
									.setVisibility(View.GONE);
						}
						contentMapView.viewGroupCapitalGain
								.setVisibility(View.GONE);
						contentMapView.viewGroupAgency
								.setVisibility(View.VISIBLE);
						AgentPO agentPO = po.agentPO;
						System.out.println("Agency Logo "
								+ agentPO.getAgencyLogo());
						if (!StringUtil.isNullOrEmpty(agentPO.getAgencyLogo())) {
							contentMapView.imageViewAgencyLogo = (ImageView) myContentsView
									.findViewById(R.id.imageViewAgencyLogo);
							String url = "";
							// A logo that is already a valid URL is used as is; otherwise it is
							// appended to the app's base URL. Spaces become %20, so "logos/my
							// agency.png" loads as the base URL plus "logos/my%20agency.png".
							if (URLUtil.isValidUrl(agentPO.getAgencyLogo())) {
								url = agentPO.getAgencyLogo();
							} else {

								String baseUrl = PackageUtil
										.getBaseUrl(PropertyTrackerMapActivity.this);
								url = baseUrl + agentPO.getAgencyLogo();
							}
							if (imageLoader != null) {
								imageLoader.DisplayImage(url.replaceAll(" ",
										"%20"), contentMapView.imageViewAgencyLogo);
							} else {
								imageLoader = new ImageLoader(PropertyTrackerMapActivity.this);
								imageLoader.DisplayImage(url.replaceAll(" ",
										"%20"), contentMapView.imageViewAgencyLogo);
							}
						}

						contentMapView.textViewAgencyName = (TextView) myContentsView
								.findViewById(R.id.agencyName);
						if (!StringUtil.isNullOrEmpty(agentPO.getAgencyName())) {
							contentMapView.textViewAgencyName.setText(agentPO
									.getAgencyName());
						} else {
							contentMapView.textViewAgencyName.setText("");
						}

						TextView textViewAgencyRegNo = (TextView) myContentsView
								.findViewById(R.id.agencyNo);
						if (!StringUtil.isNullOrEmpty(agentPO.getCeaRegNo())) {
							textViewAgencyRegNo.setText(agentPO.getCeaRegNo());
						} else {
							textViewAgencyRegNo.setText("");
						}

					} else {

						contentMapView.viewGroupCapitalGain
								.setVisibility(View.VISIBLE);
						contentMapView.viewGroupAgency.setVisibility(View.GONE);
						contentMapView.textViewAddress
								.setVisibility(View.VISIBLE);
						// The address line uses formattedAddress if present, otherwise
						// projectName, followed by property type and unit; with neither, it shows
						// only the property type.
						if (!StringUtil.isNullOrEmpty(po.formattedAddress)) {
							contentMapView.textViewAddress
									.setText(po.formattedAddress + " "
											+ po.propertyTypeString + " "
											+ po.formattedUnit);
						} else if (!StringUtil.isNullOrEmpty(po.projectName)) {
							contentMapView.textViewAddress
									.setText(po.projectName + " "
											+ po.propertyTypeString + " "
											+ po.formattedUnit);
						} else {
							contentMapView.textViewAddress
									.setText(po.propertyTypeString);
						}

						// "0" and empty both mean no value, and the row shows a dash.
						if (!StringUtil.isNullOrEmpty(po.capitalGainXValue)
								&& !po.capitalGainXValue.equals("0")) {

							String amount = NumberUtil
									.formatPriceCommaWithCurrencyKformat(
											po.capitalGainXValue, "$");

							contentMapView.textViewSaleXValue
									.setText("Sale X-Value:" + amount);
						} else {
							contentMapView.textViewSaleXValue
									.setText("Sale X-Value:-");
						}

						if (!StringUtil.isNullOrEmpty(po.capitalGainXValue)
								&& !po.capitalGainXValue.equalsIgnoreCase("0")) {

							// The capital-gain row needs X-value, last price and quantum all
							// present and not "0". The quantum's sign picks green or red, and a
							// percent value adds " ( 12.5% )" after the amount.
							if (!StringUtil
									.isNullOrEmpty(po.capitalGainLastTransactedPrice)
									&& !po.capitalGainLastTransactedPrice
											.equalsIgnoreCase("0")) {
								if (!StringUtil
										.isNullOrEmpty(po.capitalGainQuantum)
										&& !po.capitalGainQuantum.equals("0")) {
									String amount = NumberUtil
											.formatPriceCommaWithCurrencyKformat(
													po.capitalGainQuantum, "$");

									CharSequence capitalgainPercent = "";
									if (!StringUtil
											.isNullOrEmpty(po.capitalGainPercent)) {
										capitalgainPercent = " ( "
												+ po.capitalGainPercent
												+ "% )";
									}

									Double capitalSignum = Math
											.signum(Double
													.parseDouble(po.capitalGainQuantum));
									if (capitalSignum > 0) {
										contentMapView.textViewCapitalGain
												.setText("Capital Gain:"
														+ amount
														+ capitalgainPercent);
										contentMapView.textViewCapitalGain
												.setTextColor(getResources()
														.getColor(
																R.color.green));
									} else {
										contentMapView.textViewCapitalGain
												.setText("Capital Gain:"
														+ amount
														+ capitalgainPercent);
										contentMapView.textViewCapitalGain
												.setTextColor(getResources()
														.getColor(R.color.red));
									}

									// capitalGainText is set on the copy parsed from the snippet,
									// not on the list entry.
									po.capitalGainText = amount
											+ capitalgainPercent;

								} else {
									contentMapView.textViewCapitalGain
											.setText("Capital Gain:-");
								}
							} else {
								contentMapView.textViewCapitalGain
										.setText("Capital Gain:-");
							}
						} else {
							contentMapView.textViewCapitalGain
									.setText("Capital Gain:-");
						}

						// With an X-value, the rental yield comes from capitalGainRentalYield;
						// without one, it falls back to capitalGainRentXValue. The figure is shown
						// with a percent sign, in green when positive and red otherwise, and a
						// missing figure shows a green dash.
						if (!StringUtil.isNullOrEmpty(po.capitalGainXValue)
								&& !po.capitalGainXValue.equalsIgnoreCase("0")) {

							if (!StringUtil
									.isNullOrEmpty(po.capitalGainRentalYield)
									&& !po.capitalGainRentalYield.equals("0")) {

								String rentalYield = po.capitalGainRentalYield;
								contentMapView.textViewRentalYield
										.setText("Rental Yield :"
												+ rentalYield + "%");

								Double rentalYieldSignum = Math.signum(Double
										.parseDouble(po.capitalGainRentalYield));
								if (rentalYieldSignum > 0) {
									contentMapView.textViewRentalYield
											.setTextColor(getResources()
													.getColor(R.color.green));
								} else {
									contentMapView.textViewRentalYield
											.setTextColor(getResources()
													.getColor(R.color.red));
								}

							} else {
								contentMapView.textViewRentalYield
										.setText("Rental Yield :-");
								contentMapView.textViewRentalYield
										.setTextColor(getResources().getColor(
												R.color.green));
							}
						} else if (!StringUtil
								.isNullOrEmpty(po.capitalGainRentXValue)
								&& !po.capitalGainRentXValue
										.equalsIgnoreCase("0")) {
							if (!StringUtil
									.isNullOrEmpty(po.capitalGainRentXValue)
									&& !po.capitalGainRentXValue.equals("0")) {
								String rentalYield = po.capitalGainRentXValue;
								contentMapView.textViewRentalYield
										.setText("Rental Yield :"
												+ rentalYield + "%");

								Double rentalYieldSignum = Math.signum(Double
										.parseDouble(po.capitalGainRentXValue));
								if (rentalYieldSignum > 0) {
									contentMapView.textViewRentalYield
											.setTextColor(getResources()
													.getColor(R.color.green));
								} else {
									contentMapView.textViewRentalYield
											.setTextColor(getResources()
													.getColor(R.color.red));
								}

							} else {
								contentMapView.textViewRentalYield
										.setText("Rental Yield :-");
								contentMapView.textViewRentalYield
										.setTextColor(getResources().getColor(
												R.color.green));
							}
						} else {
							contentMapView.textViewRentalYield
									.setText("Rental Yield :-");
							contentMapView.textViewRentalYield
									.setTextColor(getResources().getColor(
											R.color.green));
						}

						// The bought row shows the last price and, when the date parses with the
						// pattern dd MMM yyyy, its month and year in brackets; a failed parse
						// leaves the row without the date. With no price, the row shows a dash and
						// the based-on line and icon are hidden.
						if (!StringUtil
								.isNullOrEmpty(po.capitalGainLastTransactedPrice)
								&& !po.capitalGainLastTransactedPrice
										.equals("0")) {

							String amount = NumberUtil
									.formatPriceCommaWithCurrencyKformat(
											po.capitalGainLastTransactedPrice,
											"$");

							contentMapView.textViewBoughtOn.setText("Bought:"
									+ amount);

							if (!StringUtil
									.isNullOrEmpty(po.capitalGainLastTransactedDate)) {
								SimpleDateFormat input = new SimpleDateFormat(
										"dd MMM yyyy");
								SimpleDateFormat output = new SimpleDateFormat(
										"MMM yyyy");
								try {
									Date oneWayTripDate = input
											.parse(po.capitalGainLastTransactedDate);
									contentMapView.textViewBoughtOn
											.setText("Bought:" + amount + "("
													+ output.format(oneWayTripDate)
													+ ")");
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						} else {
							contentMapView.textViewBoughtOn.setText("Bought:-");
							contentMapView.textViewBasedOn.setText("");
							contentMapView.imageViewBasedOn
									.setVisibility(View.GONE);
						}

					}

					// The phone number appears only when the client allows it and has one; every
					// other case shows a dash.
					if (po.showMobileNo) {
						if (!StringUtil.isNullOrEmpty(po.mobileNum)) {
							contentMapView.textViewPhoneNo.setText(po.mobileNum);
						} else {
							contentMapView.textViewPhoneNo.setText("-");
						}
					} else {
						contentMapView.textViewPhoneNo.setText("-");
					}

					// The distance text and the walker icon appear together and hide together.
					if (!StringUtil.isNullOrEmpty(po.distanceInKmFormat)) {
						contentMapView.textViewDistance
								.setVisibility(View.VISIBLE);
						contentMapView.imageViewWalker
								.setVisibility(View.VISIBLE);
						contentMapView.textViewDistance
								.setText(po.distanceInKmFormat);
					} else {
						contentMapView.textViewDistance
								.setVisibility(View.GONE);
						contentMapView.imageViewWalker
								.setVisibility(View.GONE);
					}

				} else {
					TextView subView = (TextView) myContentsView
							.findViewById(R.id.searchLocation);
					subView.setText(marker.getTitle());
					mainDetailView.setVisibility(View.GONE);
				}

			} else {
				ViewGroup mainDetailView = (ViewGroup) myContentsView
						.findViewById(R.id.main_detail_view);

				TextView subView = (TextView) myContentsView
						.findViewById(R.id.searchLocation);
				subView.setText(marker.getTitle());
				mainDetailView.setVisibility(View.GONE);
			}

			return myContentsView;
		}

		/**
		 * Returning null keeps the default window frame, and getInfoContents supplies what goes
		 * inside it.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

	}

	/**
	 * Holder for the info window's views, stored as the view's tag by getInfoContents.
	 */
	class ContentMapView {

		TextView textViewAgentName;
		TextView textViewPhoneNo;
		TextView textViewDistance;

		TextView textViewAddress;
		TextView textViewSaleXValue;
		TextView textViewCapitalGain;
		TextView textViewRentalYield;
		TextView textViewBoughtOn;
		TextView textViewBasedOn;

		TextView textViewAgencyName;
		TextView textViewAgentNo;
		ImageView imageViewWalker;
		ImageView imageViewBasedOn;
		ViewGroup viewGroupCapitalGain;
		ViewGroup viewGroupAgency;
		ImageView imageViewAgencyLogo;

		TextView imageViewPhoneNo;

	}

	/**
	 * Returns the layout resource for this screen.
	 */
	@Override
	int getRootLayout() {
		return R.layout.activity_property_tracker_map;
	}



}
