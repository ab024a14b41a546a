/*
 * Shows a listing's drone media: an aerial view, a drone video and a level view, each picked from
 * a segmented control. getParametersFromIntent must run before setViews, because setViews reads
 * the listing's name and drone views from listingPO. showDroneInWebView sorts each drone view's
 * URL by type into fields, and refreshView renders the selected one: on API 24 and above it goes
 * into a WebView iframe, and below that a thumbnail image and a type icon are shown instead.
 * Tapping the full-screen layout opens the selected URL in another activity.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.image.ImageLoader;

public class XDroneWithListing extends BaseActivity {

	private ImageView imageViewXDrone, imageViewXDroneIcon, imageViewBack;
	private ImageLoader imageLoader;
	/**
	 * These three values are the only ones selectedView is set to, and they are always compared
	 * with equals.
	 */
	private final String AERIAL_VIEW = "AerialView";
	private final String DRONE_VIDEO = "DroneVideo";
	private final String LEVEL_VIEW = "LevelView";

	private TextView textViewTitle, textViewVideoUploaded, textViewMarketingAgent;
	private RelativeLayout layoutFullScreen, relativeLayoutProjectInformation, relativeLayoutButtonGroup;
	private WebView droneWebView;
	private SegmentedGroup droneSegmentedGroup;

	/**
	 * Stays null if the intent has no "listingPO" extra, and setViews needs it to be non-null.
	 */
	private ListingPO listingPO;
	private List<DroneViewPO> droneViews = new ArrayList<>();
	private String userId = "";
	private String userEmail = "";
	/**
	 * An empty URL means the listing has no view of that type, so refreshView and the full-screen
	 * tap both do nothing for it.
	 */
	private String aerialViewURL = "";
	private String droneVideoURL = "";
	private String levelViewURL = "";
	private String selectedView = "";
	/**
	 * These thumbnail fields are filled only below API 24, where images replace the WebView.
	 */
	private String aerialViewThumbnailURL ="";
	private String droneViewThumbnailURL ="";
	private String levelViewThumbnailURL ="";

	@Override
	void getParametersFromIntent() {
		if (getIntent().hasExtra("listingPO")) {
			listingPO = (ListingPO) getIntent().getSerializableExtra("listingPO");
		}
	}

	@Override
	void setViews() {
		userId = UserDao.getUserId(this);
		userEmail = UserDao.getUserEmail(this);

		// The first refreshView, reached through showDroneInWebView, renders the aerial view until
		// the user picks another segment.
		selectedView = AERIAL_VIEW;

		relativeLayoutProjectInformation = (RelativeLayout) findViewById(R.id.relativeLayout_projectInformation);
		relativeLayoutButtonGroup = (RelativeLayout) findViewById(R.id.viewgroup_buttonGroup);
		droneWebView = (WebView) findViewById(R.id.webView_xDrone);
		droneSegmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup_viewDroneType);
		imageViewXDrone = (ImageView) findViewById(R.id.imageView_xDrone);
		layoutFullScreen = (RelativeLayout) findViewById(R.id.layout_fullScreen);
		imageViewXDroneIcon = (ImageView) findViewById(R.id.imageDroneIcon);
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		textViewTitle = (TextView) findViewById(R.id.titleTextDrone);
		textViewVideoUploaded = (TextView) findViewById(R.id.textView_videoUploaded);
		textViewMarketingAgent = (TextView) findViewById(R.id.textView_MarketingAgents);

		textViewTitle.setTextSize(12);
		String title = listingPO.getName();
		// The unit suffix is added only when both floor and unit are non-empty: name "Foo", block
		// "12", floor "05" and unit "34" give "Foo Blk-12 #05-34".
		if(!(listingPO.getUnitFloor().equals("")) && !(listingPO.getUnitNumber().equals(""))){
			title = title + " Blk-" + listingPO.getBlock() + " #" + listingPO.getUnitFloor() + "-" + listingPO.getUnitNumber();
		}
		textViewTitle.setText(title);
		relativeLayoutProjectInformation.setVisibility(View.GONE);
		relativeLayoutButtonGroup.setVisibility(View.GONE);
		textViewVideoUploaded.setVisibility(View.VISIBLE);
		textViewMarketingAgent.setVisibility(View.VISIBLE);


		// VERSION_CODES.N is 24, so the visibility split below matches the literal 24 used in
		// showDroneInWebView and refreshView.
		showDroneInWebView();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			droneWebView.setVisibility(View.VISIBLE);
			imageViewXDroneIcon.setVisibility(View.GONE);
			imageViewXDrone.setVisibility(View.GONE);
		} else {
			droneWebView.setVisibility(View.GONE);
			imageViewXDroneIcon.setVisibility(View.VISIBLE);
			imageViewXDrone.setVisibility(View.VISIBLE);
		}

		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});

		layoutFullScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Aerial and level URLs are handed to any app that can view them, while drone
				// videos need a YouTube id for the in-app player.
				if (selectedView.equals(AERIAL_VIEW)) {
					if (!(StringUtil.isNullOrEmpty(aerialViewURL))) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(aerialViewURL));
						startActivity(intent);
					}
				} else if (selectedView.equals(DRONE_VIDEO)) {
					if (!(StringUtil.isNullOrEmpty(droneVideoURL))) {
						String video_id = "";
						// Extracts the YouTube video id from the URL
						Pattern compiledPattern2 = Pattern.compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
						Matcher matcher2 = compiledPattern2.matcher(droneVideoURL);
						if (matcher2.find()) {
							video_id = matcher2.group();
							Intent youtubeIntent = new Intent(XDroneWithListing.this, VideoPlayerActivity.class);
							youtubeIntent.putExtra("videoID", video_id);
							startActivity(youtubeIntent);
						}
					}
				} else {
					if (selectedView.equals(LEVEL_VIEW)) {
						if (!(StringUtil.isNullOrEmpty(levelViewURL))) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(levelViewURL));
							startActivity(intent);
						}
					}

				}
			}
		});

		droneSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unrecognised checkedId keeps the previous selection, but the view is still
				// refreshed.
				if (checkedId == R.id.rdoAerialView) {
					selectedView = AERIAL_VIEW;
				} else if (checkedId == R.id.rdoDroneVideo) {
					selectedView = DRONE_VIDEO;
				} else if (checkedId == R.id.rdoLevelView) {
					selectedView = LEVEL_VIEW;
				}

				refreshView();
			}
		});
	}

	/**
	 * Types 1, 2 and 3 map to aerial, level and video. Below API 24, any type other than 1 or 3
	 * counts as level. A later entry of the same type overwrites an earlier one.
	 */
	private void showDroneInWebView() {
		droneViews.clear();
		droneViews.addAll(listingPO.getDroneViews());
		if (Build.VERSION.SDK_INT >= 24) {
			for (int i = 0; i < droneViews.size(); i++) {
				DroneViewPO view = droneViews.get(i);
				if (view.getType() == 1) {
					aerialViewURL = view.getUrl();
				} else if (view.getType() == 3) {
					droneVideoURL = view.getUrl();
				} else if (view.getType() == 2) {
					levelViewURL = view.getUrl();
				}
			}
			refreshView();
		} else {
			for (int i = 0; i < droneViews.size(); i++) {
				DroneViewPO view = droneViews.get(i);
				if (view.getType() == 1) {
					aerialViewThumbnailURL = view.getThumbnailUrl();
					aerialViewURL = view.getUrl();
				} else if (view.getType() == 3) {
					droneViewThumbnailURL = view.getThumbnailUrl();
					droneVideoURL = view.getUrl();
				} else {
					levelViewThumbnailURL = view.getThumbnailUrl();
					levelViewURL = view.getUrl();
				}
			}
			refreshView();
		}
	}

	/**
	 * If the selected URL or thumbnail is empty, the current display is left as it is.
	 */
	private void refreshView() {
		if (Build.VERSION.SDK_INT >= 24) {
			if (selectedView.equals(AERIAL_VIEW)) {
				if (!(StringUtil.isNullOrEmpty(aerialViewURL))) {
					showInWebView(aerialViewURL);
				}
			} else if (selectedView.equals(DRONE_VIDEO)) {
				if (!(StringUtil.isNullOrEmpty(droneVideoURL))) {
					showInWebView(droneVideoURL);
				}
			} else {
				if (selectedView.equals(LEVEL_VIEW)) {
					if (!(StringUtil.isNullOrEmpty(levelViewURL))) {
						showInWebView(levelViewURL);
					}
				}

			}
		} else {
			if (selectedView.equals(AERIAL_VIEW)) {
				if (!(StringUtil.isNullOrEmpty(aerialViewThumbnailURL))) {
					showWithImageDrone(aerialViewThumbnailURL);
					imageViewXDroneIcon.setImageResource(R.drawable.ico_listing_xdrone);
				}
			} else if (selectedView.equals(DRONE_VIDEO)) {
				if(!(StringUtil.isNullOrEmpty(droneViewThumbnailURL))) {
					showWithImageDrone(droneViewThumbnailURL);
					imageViewXDroneIcon.setImageResource(R.drawable.ico_listing_dronevideo);
				}
			} else {
				if (selectedView.equals(LEVEL_VIEW)) {
					if(!(StringUtil.isNullOrEmpty(levelViewThumbnailURL))) {
						showWithImageDrone(levelViewThumbnailURL);
						imageViewXDroneIcon.setImageResource(R.drawable.ico_listing_levels);
					}
				}
			}
		}
	}

	private void showInWebView(String url) {
		imageViewXDroneIcon.setVisibility(View.GONE);
		imageViewXDrone.setVisibility(View.GONE);
        if(!(StringUtil.isNullOrEmpty(url))) {
            // htmlEncode escapes quotes and angle brackets, so the URL stays inside the src
            // attribute. The fixed-position style stretches the iframe over the whole WebView.
            String frameVideo = "<iframe src=\"" + TextUtils.htmlEncode(url)
                    + "\" frameborder=0 allowfullscreen style='margin:0; position:fixed; width:100%; height:100%; padding:0; top:0px; left:0px; bottom:0px; right:0px; border:none;'/ >";
            // Clearing history and loading a blank page first drops the previous selection's
            // content before the new frame is loaded.
            droneWebView.clearHistory();
            droneWebView.loadUrl("about:blank");
            droneWebView.getSettings().setJavaScriptEnabled(true);
            droneWebView.getSettings().setAllowFileAccess(true);
            droneWebView.setSoundEffectsEnabled(true);
            droneWebView.setWebChromeClient(new WebChromeClient());
            droneWebView.getSettings().setUseWideViewPort(true);
            droneWebView.getSettings().setBuiltInZoomControls(true);
            // MyBrowser keeps navigation from the iframe's links inside this WebView instead of
            // opening another app.
            droneWebView.setWebViewClient(new MyBrowser());
            droneWebView.getSettings().setLoadsImagesAutomatically(true);
            droneWebView.setInitialScale(1);
            droneWebView.loadData(frameVideo, "text/html", null);
        }
	}

	private void showWithImageDrone(String url) {
		imageViewXDroneIcon.setVisibility(View.VISIBLE);
		imageViewXDrone.setVisibility(View.VISIBLE);
		droneWebView.setVisibility(View.GONE);

		// A new loader is built on each call, and any pending load into imageViewXDrone is
		// cancelled so an older thumbnail cannot land after this one.
		imageLoader = new ImageLoader(this, "droneLists");
		imageLoader.cancelLoadImage(imageViewXDrone);

		// Relative thumbnail paths get the app's base URL in front, and spaces are then encoded:
		// "img/a b.jpg" becomes base + "img/a%20b.jpg".
		if (!URLUtil.isValidUrl(url)) {
			url = PackageUtil.getBaseUrl(this) + url;
		}
		imageLoader.DisplayImage(url.replaceAll(" ","%20"), imageViewXDrone);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	int getRootLayout() {
		return R.layout.activity_book_xdrone_view_sample;
	}

	/**
	 * Returns true after loading the URL itself, so every link is handled by this WebView.
	 */
	private class MyBrowser extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
