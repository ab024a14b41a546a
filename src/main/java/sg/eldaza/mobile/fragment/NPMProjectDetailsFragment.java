/*
 * Shows the details screen for one new project, read from the base fragment's projectPO: text
 * rows, a feature list, a bedroom table, a map and a photo splash. When the activity holds no
 * cached photo array, each photo is downloaded on a thread pool into its own slot of a shared
 * array, and the task that completes the set starts the cycling splash and caches the array on the
 * activity. Touch handlers slide the map and more-info panels in and out. An email popup is built
 * on first use and lists clients loaded from the server. onDestroyView removes the map fragment
 * and cancels the downloads.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.NPMProjDetailEmailClientAdapter;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CyclicTransitionProjectDetailsPhotoDrawable;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.component.PhotoGalleryRelativeLayout;
import sg.eldaza.mobile.component.ProjectDetailsEmailPopupLayout;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectBedroomsPO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectFeaturePO;
import sg.eldaza.mobile.domain.NewProjectPhotoPO;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMProjectDetailsFragment extends NPMBaseFragment {
	/**
	 * One slot per photo, indexed by the photo's position in projectPhotos, so slots are filled
	 * correctly whatever order the downloads finish in.
	 */
	private Drawable[] splashArray;
	private Bitmap[] photoBitmaps;
	private List<NewProjectPhotoPO> projectPhotos;
	/**
	 * Number of downloads that have filled a slot. It is only changed inside the synchronized
	 * addSplashImageToArray and is compared with the photo count in onPostExecute to detect the
	 * last download.
	 */
	private int counter = 0;
	private ImageView splashImageView;
	private AnimationDrawable loadingAnimation;
	private CyclicTransitionProjectDetailsPhotoDrawable splashTransition;
	private TextView viewMapTV;
	private TextView mapBackTV;
	private RelativeLayout mapsRelativeLayout;
	private LinearLayout mainContentLinearLayout;
	private RelativeLayout moreInfoRelativeLayout;
	private PhotoGalleryRelativeLayout galleryLayout;
	private TextView viewMoreInfoTV;
	private TextView viewMoreInfoBackTV;
	private Animation inAnimation;
	private Animation outAnimation;
	private View projectInformationView;
	private ImageView npmBgIV;
	/**
	 * Kept so that onDestroyView can cancel every download that is still pending.
	 */
	private List<AsyncTask> downloadTasks;
	private GoogleMap map;
	private NPMProjDetailEmailClientAdapter emailClientAdapter;
	private ProjectDetailsEmailPopupLayout emailPopupLayout;
	private ListView emailClientListView;
	private LinearLayout popUpClient;
	/**
	 * Lets the anonymous response callback in loadEmailClientListView pass this fragment to the
	 * adapter, because inside that callback this would mean the callback itself.
	 */
	private NPMProjectDetailsFragment fragment = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		projectInformationView = inflater.inflate(
				R.layout.npm_project_details, container, false);

		splashImageView = (ImageView) projectInformationView.findViewById(R.id.imageview_splash);
		splashImageView.setImageResource(sg.com.evnefen.xvaluewidget.R.drawable.image_loading_small);
		// The loading resource is cast to AnimationDrawable, so it must be an animation drawable
		// or the cast throws ClassCastException.
		loadingAnimation = (AnimationDrawable) splashImageView.getDrawable();
		// While loading, the image is centred at its own size. startSplashAnimation later replaces
		// these params with match_parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		splashImageView.setLayoutParams(layoutParams);
		
		loadingAnimation.start();
		galleryLayout = (PhotoGalleryRelativeLayout) projectInformationView.findViewById(R.id.relativeLayout_photoGallery);
		galleryLayout.setFragment(this);
		// Shared 500 ms slide animations. handleTextViewVisibility hides or shows the main content
		// after 450 ms, just before the slide ends.
		inAnimation = AnimationUtils.makeInAnimation(activity, false);
		inAnimation.setDuration(500);
		outAnimation = AnimationUtils.makeOutAnimation(activity, true);
		outAnimation.setDuration(500);
		npmBgIV = (ImageView) projectInformationView.findViewById(R.id.imageView_npmBg);
		populateDetails(projectInformationView);
		mapsRelativeLayout = (RelativeLayout) projectInformationView.findViewById(R.id.relativelayout_maps);
		mainContentLinearLayout = (LinearLayout) projectInformationView.findViewById(R.id.linearlayout_content);
		moreInfoRelativeLayout = (RelativeLayout) projectInformationView.findViewById(R.id.relativelayout_moreInfo);

		// The photo list sets both the length of the splash array and the count that onPostExecute
		// waits for.
		projectPhotos = projectPO.getPhotos();
		downloadTasks = new ArrayList<AsyncTask>();
		splashArray = activity.getSplashArray();
		// Example: with four photos and no cached array, tasks with positions 0 to 3 start and
		// each writes only its own slot. With an empty photo list no task starts, so the splash is
		// not started here.
		if(splashArray == null) {
			splashArray = new Drawable[projectPhotos.size()];
			counter = 0;
			int i = 0;
			for (NewProjectPhotoPO projectPhotoPO : projectPhotos) {
				DownloadProjectPhotoAsyncTask downloadProjectPhotoAsyncTask = new DownloadProjectPhotoAsyncTask(i++, projectPhotoPO.getUrl());
				// executeOnExecutor with THREAD_POOL_EXECUTOR runs the downloads in parallel
				// rather than one after another on AsyncTask's default serial executor.
				downloadTasks.add(downloadProjectPhotoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]));
			}
		} else {
			startSplashAnimation();
		}
		
		viewMapTV = (TextView) projectInformationView.findViewById(R.id.textView_viewMap);
		viewMapTV.setOnTouchListener(new OnTouchEffectInterface() {
			public void doAction(View view) {
				Animation inAnimation = AnimationUtils.makeInAnimation(activity, false);
				inAnimation.setDuration(500);
				mapsRelativeLayout.startAnimation(inAnimation);
				mapsRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
				// The main content stays visible under the sliding map panel and is hidden only
				// after the 450 ms delay.
				handleTextViewVisibility(mainContentLinearLayout, LinearLayout.GONE);
			}
		});
		mapBackTV = (TextView) projectInformationView.findViewById(R.id.textView_mapBack);
		mapBackTV.setOnTouchListener(new OnTouchEffectInterface() {
			public void doAction(View view) {
				mapsRelativeLayout.startAnimation(outAnimation);
				mapsRelativeLayout.setVisibility(RelativeLayout.GONE);
				handleTextViewVisibility(mainContentLinearLayout, LinearLayout.VISIBLE);
			}
		});
		viewMoreInfoTV = (TextView) projectInformationView.findViewById(R.id.textView_viewMoreInfo);
		viewMoreInfoTV.setOnTouchListener(new OnTouchEffectInterface() {
			public void doAction(View view) {
				moreInfoRelativeLayout.setAnimation(inAnimation);
				moreInfoRelativeLayout.startAnimation(inAnimation);
				moreInfoRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
				handleTextViewVisibility(mainContentLinearLayout, LinearLayout.GONE);
				// Opening the more-info panel also sends a lead-generation record carrying the
				// user id and the project's encrypted id.
				LeadGenerationTask leadGenerationTask = new LeadGenerationTask(getActivity());
				leadGenerationTask.setFromUserId(UserDao.getUserId(getActivity()))
								  .setFeature("3")
								  .setMarketingCircleNewProjectId(projectPO.getEncryptedId())
								  .setMedium("5")
								  .run();
			}
		});
		viewMoreInfoBackTV = (TextView) projectInformationView.findViewById(R.id.textView_moreInfoBack);
		viewMoreInfoBackTV.setOnTouchListener(new OnTouchEffectInterface() {
			public void doAction(View view) {
				moreInfoRelativeLayout.setAnimation(outAnimation);
				moreInfoRelativeLayout.startAnimation(outAnimation);
				moreInfoRelativeLayout.setVisibility(RelativeLayout.GONE);
				handleTextViewVisibility(mainContentLinearLayout, LinearLayout.VISIBLE);
			}
		});
		
		setUpGoogleMap();
		projectInformationView.findViewById(R.id.npm_sendEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUpdatePopup();
			}
		});
		
		// The match is exact against "Yes": any other value, including a different case, hides the
		// button, and a null value throws NullPointerException.
		if(this.projectPO.getCanSendEmail().equals("Yes")) {
			projectInformationView.findViewById(R.id.npm_sendEmail).setVisibility(RelativeLayout.VISIBLE);
		} else {
			projectInformationView.findViewById(R.id.npm_sendEmail).setVisibility(RelativeLayout.GONE);
		}
		return projectInformationView;
	}
	
	/**
	 * Undoes doShowUpdatePopup by showing the root layout again and hiding the popup. The popup
	 * must already have been built, or emailPopupLayout is null.
	 */
	public void hideEmailPopup() {
		this.projectInformationView.findViewById(R.id.relativeLayout_root).setVisibility(RelativeLayout.VISIBLE);
		emailPopupLayout.setVisibility(RelativeLayout.GONE);
	}
	
	/**
	 * The Handler is bound to the calling thread's looper, which is the UI thread for these touch
	 * handlers. Posted changes are never cancelled, so two quick taps run both changes in order.
	 */
	private void handleTextViewVisibility(final View view, final int visibility) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				view.setVisibility(visibility);
			}
		}, 450);

	}

	private void setUpGoogleMap() {
		// Request the map only once, and only when the map fragment is present.
		if (map == null && ((MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment)) != null) {
			((MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(new OnMapReadyCallback() {
	            @Override
	            public void onMapReady(GoogleMap googleMap) {
	                try {
	        			// An exception from zoomToMap, such as an unparsable coordinate, is caught
	        			// and printed, and the map is left without a marker.
	        			map = googleMap;
	        			if (map != null) {
	        				zoomToMap();
	        			}
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
		}
	}

	/**
	 * Latitude and longitude are stored as strings, and Double.parseDouble throws
	 * NumberFormatException on null or non-numeric text. The map adds a marker titled with the
	 * project name and moves the camera straight to it at zoom 15.
	 */
	private void zoomToMap() {
		LatLng latLng = new LatLng(Double.parseDouble(projectPO.getLatitude()), Double.parseDouble(projectPO.getLongitude()));
		map.addMarker(new MarkerOptions()
						.position(latLng)
						.title(projectPO.getProjectName()));

		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
		map.moveCamera(cameraUpdate);
	}

	private void populateDetails(View view) {
		populatePageTitle(view, getString(R.string.menu_projectDetails));
		TextView tagline = (TextView) view.findViewById(R.id.textView_tagline);
		tagline.setText(projectPO.getTagline());
		TextView description = (TextView) view.findViewById(R.id.textView_projectDescription);
		description.setText(projectPO.getDescription());
		// Each row is hidden when its value is null or empty. Otherwise its text view receives the
		// value.
		populateProjectInformation(view, R.id.textView_propertyType, projectPO.getProjectName(), R.id.linearlayout_propertyType);
		populateProjectInformation(view, R.id.textView_developer, projectPO.getDeveloper(), R.id.linearlayout_developer);
		populateProjectInformation(view, R.id.textView_totalUnits, projectPO.getTotalUnits(), R.id.linearlayout_totalUnits);
		populateProjectInformation(view, R.id.textView_top, projectPO.getTopDate(), R.id.linearlayout_top);
		// The contact rows join a name and a number around parentheses, so the string is never
		// empty (null parts become "null") and these three rows are never hidden.
		populateProjectInformation(view, R.id.textView_contactNo, projectPO.getContactName() + "(" + projectPO.getContact() + ")", R.id.linearlayout_contactNo);
		populateProjectInformation(view, R.id.textView_contactNo2, projectPO.getContactName2() + "(" + projectPO.getContact2() + ")", R.id.linearlayout_contactNo2);
		populateProjectInformation(view, R.id.textView_contactNo3, projectPO.getContactName3() + "(" + projectPO.getContact3() + ")", R.id.linearlayout_contactNo3);
		populateProjectInformation(view, R.id.textView_completionDate, projectPO.getCompletionDate(), R.id.linearlayout_completionDate);
		populateProjectInformation(view, R.id.textView_landlot, projectPO.getLandlot(), R.id.linearlayout_landlot);
		populateProjectInformation(view, R.id.textView_landArea, projectPO.getLandAreaSqm(), R.id.linearlayout_landArea);
		populateProjectInformation(view, R.id.textView_plotRatio, projectPO.getPlotRatio(), R.id.linearlayout_plotRatio);
		populateProjectInformation(view, R.id.textView_mukim, projectPO.getMukim(), R.id.linearlayout_mukim);
		populateProjectInformation(view, R.id.textView_tenure, projectPO.getTenureName(), R.id.linearlayout_tenure);
		populateProjectFeature(view);
		populateBedroomType(view);
	}

	/**
	 * Hides both the container and its label when there are no room types. Otherwise each room
	 * type gets a horizontal row of three equal cells: type, size range and number of units.
	 */
	private void populateBedroomType(View view) {
		LinearLayout parentLinearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_bedroomContainer);
		List<NewProjectBedroomsPO> rooms = projectPO.getRoomTypes();
		if(rooms == null || rooms.isEmpty()) {
			parentLinearLayout.setVisibility(LinearLayout.GONE);
			view.findViewById(R.id.textView_bedroomLabel).setVisibility(TextView.GONE);
			return;
		}
		for (NewProjectBedroomsPO bedroomPo : rooms) {
			LinearLayout newBedroom = createNewBedroomRow();
			parentLinearLayout.addView(newBedroom);
			newBedroom.addView(createBedroomTypeTextView(bedroomPo.getBedrooms()));
			// Example: a minimum of 500 and a maximum of 800 gives the cell text "500 - 800".
			newBedroom.addView(createBedroomSizeTextView(bedroomPo.getBedroomMinSize() + " - " + bedroomPo.getBedroomMaxSize()));
			newBedroom.addView(createBedroomNumTextView(bedroomPo.getBedroomNumberOfUnits()));
		}
	}

	private LinearLayout createNewBedroomRow() {
		LinearLayout container = new LinearLayout(getActivity());
		container.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.npm_projectDetailsBedroomRow_marginTop), 0, 0);
		container.setLayoutParams(layoutParams);
		return container;
	}

	private TextView createBedroomNumTextView(String value) {
		TextView tv = new TextView(getActivity());
		// TableRow.LayoutParams extends LinearLayout.LayoutParams, so the horizontal LinearLayout
		// row honours the zero width and weight 1 and splits its width into thirds.
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
		// The units cell has a left margin and the type cell a right margin, so the gaps fall on
		// both sides of the middle size cell.
		layoutParams.setMargins((int) getResources().getDimension(R.dimen.npm_projectDetailsBedroomRow_margin), 0, 0, 0);
		tv.setLayoutParams(layoutParams);
		generateBedroomTextViewProperty(value, tv);
		return tv;
	}

	private TextView createBedroomTypeTextView(String value) {
		TextView tv = new TextView(getActivity());
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
		layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.npm_projectDetailsBedroomRow_margin), 0);
		tv.setLayoutParams(layoutParams);
		generateBedroomTextViewProperty(value, tv);
		return tv;
	}

	private TextView createBedroomSizeTextView(String value) {
		TextView tv = new TextView(getActivity());
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
		tv.setLayoutParams(layoutParams);
		generateBedroomTextViewProperty(value, tv);
		return tv;
	}

	/**
	 * Shared styling for all three cells: white background, black centred text.
	 */
	private void generateBedroomTextViewProperty(String value, TextView tv) {
		tv.setBackgroundColor(activity.getResources().getColor(sg.com.evnefen.xvaluewidget.R.color.white));
		tv.setTextColor(activity.getResources().getColor(com.android.widget.R.color.black));
		tv.setText(value);
		tv.setGravity(Gravity.CENTER);
	}

	private void populateProjectFeature(View view) {
		LinearLayout featureContainer = (LinearLayout) view.findViewById(R.id.linearlayout_features);
		List<NewProjectFeaturePO> features = projectPO.getFeatures();

		LayoutInflater inflater = activity.getLayoutInflater();
		for (NewProjectFeaturePO newProjectFeaturePO : features) {
			// The feature layout is inflated with no parent. Each inflated item is then added to
			// the container in list order.
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.npm_project_details_feature, null);
			TextView feature = (TextView)item.findViewById(R.id.textView_feature);
			feature.setText(newProjectFeaturePO.getFeature());
			featureContainer.addView(item);
		}
	}

	/**
	 * Only hides a row and never makes it visible again, so a row is visible only because of the
	 * layout's default.
	 */
	private void populateProjectInformation(View view, int textViewId, String value, int linearLayoutId) {
		if (StringUtil.isNullOrEmpty(value)) {
			view.findViewById(linearLayoutId).setVisibility(LinearLayout.GONE);
		} else {
			TextView propertyType = (TextView) view.findViewById(textViewId);
			propertyType.setText(value);
		}
	}

	/**
	 * Downloads one photo and stores it at index pos of the splash array.
	 */
	private class DownloadProjectPhotoAsyncTask extends AsyncTask<Void, Void, Void> {
		private int pos;
		private String url;

		public DownloadProjectPhotoAsyncTask(int pos, String url) {
			this.pos = pos;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {

		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			// Cancellation is checked before the download starts and again after it ends. A
			// download already under way runs to the end but a cancelled one does not fill its slot.
			if (isCancelled()) {
				return null;
			}
			// Loads the image from its URL at a requested size of 320 by 320.
			BitmapDrawable bitmapDrawable = ImageUtil.getBitmapDrawableFromURL(activity, this.url, 320, 320);
			if (!isCancelled()) {
				addSplashImageToArray(bitmapDrawable, pos);
			}
			return null;
		}
		/**
		 * Runs on the UI thread after each download that was not cancelled (a cancelled AsyncTask
		 * gets onCancelled instead). The run that sees counter equal to the photo count stops the
		 * loading animation, starts the splash and caches the array on the activity.
		 */
		@Override
		protected void onPostExecute(Void voids) {
			if(counter == NPMProjectDetailsFragment.this.projectPhotos.size()) {
				loadingAnimation.stop();
				NPMProjectDetailsFragment.this.startSplashAnimation();
				NPMProjectDetailsFragment.this.activity.setSplashArray(NPMProjectDetailsFragment.this.splashArray);
			}
		}
	}

	/**
	 * Synchronized on the fragment so that pool threads finishing together do not lose an
	 * increment of counter.
	 */
	private synchronized void addSplashImageToArray(Drawable drawable, int pos) {
		splashArray[pos] = drawable;
		counter++;
	}
	
	/**
	 * Replaces the centred loading spinner with a full-size FIT_XY image that cycles through the
	 * downloaded or cached drawables.
	 */
	private void startSplashAnimation() {
		loadingAnimation.stop();
		this.splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.splashImageView.setLayoutParams(layoutParams);
		splashTransition = new CyclicTransitionProjectDetailsPhotoDrawable(splashArray, this);
		this.splashImageView.setBackgroundResource(0);
		this.splashImageView.setImageDrawable(splashTransition);
		int i = 0;
		// Each drawable is cast to BitmapDrawable to collect its Bitmap for the gallery, so every
		// slot must hold a BitmapDrawable.
		photoBitmaps = new Bitmap[splashArray.length];
		for (Drawable photo : splashArray) {
			BitmapDrawable bitmapPhoto = (BitmapDrawable) photo;
			photoBitmaps[i++] = bitmapPhoto.getBitmap();
		}
		this.splashImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The bitmaps are handed to the gallery through its static photos field. The root
				// layout and background are then hidden while the gallery is shown.
				PhotoGalleryRelativeLayout.photos  = photoBitmaps;
				projectInformationView.findViewById(R.id.relativeLayout_root).setVisibility(RelativeLayout.GONE);
				npmBgIV.setVisibility(ImageView.GONE);
				galleryLayout.show(true);
				galleryLayout.showGallery();
				galleryLayout.setDescription("");
			}
		});
		splashTransition.startTransition(3000, 5000);
	}

	/**
	 * Both values of show make the root layout and the background image visible.
	 */
	@Override
	public void showMainScreen(boolean show) {
		if (show) {
			projectInformationView.findViewById(R.id.relativeLayout_root).setVisibility(RelativeLayout.VISIBLE);
			npmBgIV.setVisibility(ImageView.VISIBLE);
		} else {
			projectInformationView.findViewById(R.id.relativeLayout_root).setVisibility(RelativeLayout.VISIBLE);
			npmBgIV.setVisibility(ImageView.VISIBLE);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removes the map fragment and clears map, so the next setUpGoogleMap call requests a new
		// map. Any exception from the commit is ignored.
		MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);
		if (f != null) {
	        try {
	            getFragmentManager().beginTransaction().remove(f).commit();
	        } catch (Exception ignored) {
	        }
	    }
		map = null;
		// cancel(true) interrupts a running download. The isCancelled check in doInBackground then
		// keeps it from filling its slot or raising counter.
		for (AsyncTask downloadTask : downloadTasks) {
			downloadTask.cancel(true);
		}
		recycleViews(projectInformationView);
	}
	/**
	 * Stores a fresh screenshot of the details view in blurBitMap and passes a screenshot to
	 * doShowUpdatePopup.
	 */
	public void showUpdatePopup() {
		if(this.blurBitMap != null) {
			this.blurBitMap = null;
		}
		
		this.blurBitMap = getScreenShot(activity, projectInformationView);
		doShowUpdatePopup(getScreenShot(activity, this.projectInformationView));
	}
	
	/**
	 * The popup is inflated, bound to this project, added to frameLayout_screen and given its
	 * client list only on the first call. Later calls just show it again.
	 */
	private void doShowUpdatePopup(Bitmap screenShot) {
		if(emailPopupLayout == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			emailPopupLayout = (ProjectDetailsEmailPopupLayout) inflater.inflate(R.layout.project_details_email, null);
			emailPopupLayout.init(this, projectPO);
			emailPopupLayout.setProjectPO(this.projectPO);
			((FrameLayout)projectInformationView.findViewById(R.id.frameLayout_screen)).addView(emailPopupLayout);
			
			emailClientListView = (ListView) emailPopupLayout.findViewById(R.id.listView_clients);
			loadEmailClientListView();
		}
		// The root layout is hidden while the popup is visible. hideEmailPopup shows it again.
		this.projectInformationView.findViewById(R.id.relativeLayout_root).setVisibility(RelativeLayout.GONE);
		emailPopupLayout.setVisibility(RelativeLayout.VISIBLE);
		emailPopupLayout.findViewById(R.id.relativeLayout_emailPopup).setVisibility(RelativeLayout.VISIBLE);
	}
	
	/**
	 * Adds a client's address to the recipient field. On an empty field the address is the whole
	 * text. Otherwise it is appended after a comma, unless the check on the last character matches
	 * ",", in which case no extra comma is added.
	 */
	public void emailClient(NewProjectClientPO clientPO) {
		EditText emailEditText = (EditText) emailPopupLayout.findViewById(R.id.editText_emailAdd);
		if(emailEditText.getText().toString().isEmpty())  {
			emailEditText.setText("");
			emailEditText.append(clientPO.getEmail());
		} else {
			// Compares the last character of the current text with ",". The field is not empty
			// here, so length minus one is a valid index.
			boolean containComma = emailEditText.getText().subSequence(emailEditText.getText().length() - 1, emailEditText.getText().length()).equals(",");
			emailEditText.append(containComma?clientPO.getEmail():"," + clientPO.getEmail());
		}
	}
	
	private void loadEmailClientListView() {
		final List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();
		// Builds the client-list request from the package's base URL, the loadClients action, the
		// project's encrypted id and the signed-in user's email.
		String url = PackageUtil.getBaseUrl(this.getActivity()) + "/mobile/ipad/loadNewProject.mobile4";

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("action", "loadClients");
		properties.put("newProjectId", projectPO.getEncryptedId());
		properties.put("username",UserDao.getUserEmail(activity));

		SimpleRequestResponseTask requestResponseTask;
			requestResponseTask = new SimpleRequestResponseTask(activity, url, properties, "clients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				// Maps each JSON entry to NewProjectClientPO with the activity's Jackson mapper
				// and keeps only clients with a non-empty email. The adapter is created on the
				// first response. On later responses it gets the new list and is told the data
				// changed.
				public void handleResponse(JSONObject json) throws Exception {
					JSONArray json_clients = json.getJSONArray("clients");
					for (int i = 0; i < json_clients.length(); i++) {
						JSONObject jsonObj = json_clients.getJSONObject(i);
						NewProjectClientPO client = activity.getJacksonObjMapper().readValue(jsonObj.toString(), NewProjectClientPO.class);
						if(!StringUtil.isNullOrEmpty(client.getEmail()))
							clients.add(client);
					}
					if (emailClientAdapter == null) {
						emailClientAdapter = new NPMProjDetailEmailClientAdapter(activity, clients, fragment);
						emailClientListView.setAdapter(emailClientAdapter);
					} else {
						emailClientAdapter.setClients(clients);
						emailClientAdapter.notifyDataSetChanged();
					}
				}
			});
		requestResponseTask.setCloseWhenError(false);
		requestResponseTask.execute();
	}
}
