/*
 * Shows the photos of one property listing. A request fetches the listing's photo records, then a
 * background task downloads every thumbnail into the gallery strip. The full-size photo of the
 * first or the tapped item is then downloaded on a separate thread and drawn scaled to the screen.
 * listPhotoPO and listBitMap are filled in the same order, so a gallery position indexes both. The
 * fields type, url and caption hold the selected photo and are read by the download and caching
 * code, so they must be set before startRetriveBigPhoto runs.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AgentConnectGalleryShowBigPhotoAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ViewListingPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static String URL = "url";

	private static String TYPE = "Type";

	/**
	 * Photo records in server order; gallery positions index into this list.
	 */
	private List<PhotoPO> listPhotoPO;
	private TextView textViewPageTitle;

	private ImageView imageSwitcher;

	private Gallery gallery;

	private AgentConnectGalleryShowBigPhotoAdapter galleryAdapter;
	private WindowManager windowManager;

	private int ThumbNailURL;

	private Runnable showPhoto;

	/**
	 * Full-size bitmap currently shown; written by the download thread and read on the UI thread
	 * by the resize methods and onConfigurationChanged.
	 */
	private Bitmap bmp;

	/**
	 * Thumbnails backing the gallery adapter, one entry per photo, null where a download failed.
	 */
	private List<Bitmap> listBitMap;

	/**
	 * Cache of downloaded full-size bitmaps; each element is a one-entry map from url to bitmap.
	 */
	private List<HashMap<String, Bitmap>> listStoreMap;

	private List<String> listURL;

	private int screenWidth;

	private TitleBar2 t2;

	/**
	 * type, url and caption describe the selected photo and are set by onPostExecute or
	 * onItemClick.
	 */
	private String type;

	private String url;

	private String caption;

	protected static String ACTION_LOAD_LISTING_PHOTOS = "loadListingPhotos";

	protected static String ACTION_AGENT_CONNECT_DELETE_SRX_PHOTO = "deleteSRXPhoto";

	protected static String ITEM_PHOTO_ID = "photoId";

	protected static String ITEM_LISTING_ID = "listingId";

	private int screenHeight;

	private int positionClick;

	private HomeListingPO listingPO;

	  static int times;


	@Override
	int getRootLayout() {
		return R.layout.photo_gallery;
	}

	@Override
	void getParametersFromIntent() {
		this.listingPO = (HomeListingPO) getIntent().getSerializableExtra("HomeListingPO");
	}

	@Override
	void setViews() {
		try {
			ViewListingPhotoActivity.times = 0;

			t2 = (TitleBar2) findViewById(R.id.titlebar2);
			t2.setTitle(this.listingPO.getAddress());
			listPhotoPO = new ArrayList<PhotoPO>();
			listBitMap = new ArrayList<Bitmap>();
			this.listStoreMap = new ArrayList<HashMap<String,Bitmap>>();
			this.listURL = new ArrayList<String>();
			imageSwitcher = (ImageView) findViewById(R.id.ImageSwitcher01);
			galleryAdapter = new AgentConnectGalleryShowBigPhotoAdapter(this,
					listBitMap);
			gallery = (Gallery) findViewById(R.id.GallerySavePhoto);
			textViewPageTitle = (TextView) findViewById(R.id.TextViewPageTitle);
			gallery.setAdapter(galleryAdapter);
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

			gallery.setOnItemClickListener(this);

			getPhotoInformation();


		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
	}

	private void getPhotoInformation() {

		String requestUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		Map<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("action", ACTION_LOAD_LISTING_PHOTOS);
		urlParams.put("listingPropertyId", this.listingPO.getId());
		urlParams.put("exclusive", this.listingPO.getExclusive());
		// The almsListing parameter carries the unique-listing value when it equals "Yes",
		// otherwise the plain listing value.
		urlParams.put("almsListing", this.listingPO.getAlmsUniqueListing().equals("Yes") ? this.listingPO.getAlmsUniqueListing() : this.listingPO.getAlmsListing());

		new SimpleRequestResponseTask(this, requestUrl, urlParams, 	"data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject result) throws Exception {

				JSONObject objInsertedPhoto = result.getJSONObject("data");
				JSONArray listImageArray = objInsertedPhoto.getJSONArray("listingImageLinks");

				for (int i = 0; i < listImageArray.length(); i++) {

					// Each array element is turned back into JSON text and mapped onto a PhotoPO
					// by Jackson.
					PhotoPO listPostPhoto = getJacksonObjMapper().readValue(listImageArray.getJSONObject(i).toString(), PhotoPO.class);

					listPhotoPO.add(listPostPhoto);
				}

				// Thumbnail download starts only after all records are parsed; the dialog stays up
				// until onPostExecute hides it.
				showProgressDialog();
				new DownloadImageTask().execute(listPhotoPO);
			}
		}).execute();
	}

	/**
	 * Runs on a background thread and fetches thumbnails one by one in list order. A download that
	 * throws adds a null entry, so listBitMap keeps one entry per photo in listPhoto.
	 */
	private void populatePhotoInfo(List<PhotoPO> listPhoto) {
		InputStream input = null;
		for (int i = 0; i < listPhoto.size(); i++) {
			try{
			String type = listPhoto.get(i).getType();
			String url = listPhoto.get(i).getThumbnailUrl();
			// java.net.URI rejects raw spaces, so they are percent-encoded first; any other URI
			// failure lands in the catch below and adds a null entry.
			url = url.replaceAll(" ", "%20");
			URI uri = new URI(url);

			HttpGet get = null;
			// A relative thumbnail path is resolved against the base URL, e.g. "/img/a.jpg"
			// becomes the base URL followed by "/img/a.jpg".
			if (uri.isAbsolute())
				get = new HttpGet(uri.toString());
			else
				get = new HttpGet(
						PackageUtil.getBaseUrl(this) + uri.toString());
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse resp;
				resp = client.execute(get);
				input = resp.getEntity().getContent();
				Bitmap bitmap = BitmapFactory.decodeStream(input);

				listBitMap.add(bitmap);


			} catch (IOException e) {
				e.printStackTrace();
				listBitMap.add(null);
			}
			catch (Exception e) {
				e.printStackTrace();
				listBitMap.add(null);
			}

		}
	}

	private class DownloadImageTask extends AsyncTask<List<PhotoPO>, Void, Void> {

		@Override
		protected Void doInBackground(List<PhotoPO>... params) {
			populatePhotoInfo(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void a) {
			// Runs on the UI thread after every thumbnail has been tried, so the gallery refreshes
			// once with the full list.
			galleryAdapter.notifyDataSetChanged();
			hideProgressDialog();
			// The first photo is selected automatically; an empty result shows an alert instead.
			if(listPhotoPO!=null && listPhotoPO.size() > 0){
				type = listPhotoPO.get(0).getType();
				url = listPhotoPO.get(0).getUrl();
				caption = listPhotoPO.get(0).getCaption();

				textViewPageTitle.setText(caption);
				startRetriveBigPhoto();
			}else{
				showAlertDialog(ViewListingPhotoActivity.this.getString(R.string.app_name), "No Photos Found.");
			}

		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The selected photo's fields are loaded first because both the cache lookup and the
		// download read url.
		this.positionClick = position;
		URL = listPhotoPO.get(position).getThumbnailUrl();
		type = listPhotoPO.get(position).getType();
		url = listPhotoPO.get(position).getUrl();
		caption = listPhotoPO.get(position).getCaption();
		String haveMap = "false";
		// Scans every cached entry for a bitmap under url; a hit redraws from memory without a
		// request.
		for (int i = 0; i < listStoreMap.size(); i++) {
			try {
				if (listStoreMap.get(i).get(url) != null) {
					bmp = listStoreMap.get(i).get(url);
					setPictureSize();
					haveMap = "true";
				}
			} catch (Exception e) {
			}
		}
		// Only a miss starts a download; the caption is updated in both cases.
		if (haveMap == "false") {
			startRetriveBigPhoto();
		}

		textViewPageTitle.setText(caption);

	}
	private void startRetriveBigPhoto() {
		// retrieveBigPhoto does network I/O, so it runs on a new thread; the progress dialog shown
		// here is hidden by finishResizePhoto.
		showPhoto = new Runnable() {
			@Override
			public void run() {
				retrieveBigPhoto();
			}
		};
		Thread thread = new Thread(null, showPhoto, "MagentBackground");
		thread.start();
		showProgressDialog();
	}


	/**
	 * When the download throws, bmp is set to null.
	 */
	private void retrieveBigPhoto() {

		try {
			String u = url;
			// Same space encoding and base-URL resolution as the thumbnail download.
			u = u.replaceAll(" ", "%20");
			URI uri = new URI(u);
			HttpGet get = null;
			if (uri.isAbsolute())
				get = new HttpGet(uri.toString());
			else
				get = new HttpGet(PackageUtil.getBaseUrl(this)
						+ uri.toString());

			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse resp;
			resp = client.execute(get);
			final InputStream input = resp.getEntity().getContent();
			bmp = BitmapFactory.decodeStream(input);
		} catch (Exception e1) {
			e1.printStackTrace();
			bmp = null;
		}

		// Display and caching touch views and the cache lists, so they are posted to the UI
		// thread, also after a failure.
		runOnUiThread(finishResizePhoto);
	}

	/**
	 * Displays bmp, scaled to the screen, and then caches it under url. A null bmp is cached too,
	 * but onItemClick treats a null value as a miss and downloads again.
	 */
	public Runnable finishResizePhoto = new Runnable() {
		@Override
		public void run() {
			setPictureSize();
			galleryAdapter.notifyDataSetChanged();
			hideProgressDialog();
			storeDataInList();
		}
		// Each call appends a new one-entry map and the url, so both lists grow by one per
		// full-size download.
		private void storeDataInList() {
			HashMap<String, Bitmap> hashMap = new HashMap<String, Bitmap>();
			hashMap.put(url, bmp);
			listStoreMap.add(hashMap);
			listURL.add(url);
		}
	};

	private void setPictureSize() {
		// A null bmp means the download failed; the user gets an alert and the previous image
		// stays on screen.
		if(bmp==null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage("Problem retrieving photo, please try again")
					.setNeutralButton(R.string.ok, null).show();
		}else{
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
			// Orientation is judged here from the display size, not from the configuration.
			if (screenWidth > screenHeight) {
				setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
			} else {
				setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Redraws the current bmp with the sizing for the new orientation, reading the display
		// size afresh.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
		}

	}

	private void setSizeAccordingWidthAndHeightWhenScreenIsLandscape() {
		Matrix matrix;
		Bitmap resizeBmp;
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		float bmpw = bmp.getWidth();
		float bmph = bmp.getHeight();

		// A tall photo in landscape gets its height fitted to the screen: on a 1280x720 screen a
		// 600x800 photo gets scaleh 720/800 = 0.9 and scalew 0.9 × (720/1280) × (800/600) = 0.675,
		// giving 405x720.
		if (bmpw < bmph) {
			float scaleh = (float) screenHeight / bmph;
			float scalew = (scaleh * (screenHeight / (float) screenWidth))
					* (bmph / bmpw);
			matrix = new Matrix();
			matrix.postScale(scalew, scaleh);
			resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp
					.getWidth(), bmp.getHeight(), matrix, false);
		} else {
			// A wide or square photo is scaled on each axis separately to fill the screen, e.g.
			// 1600x900 on 1280x720 gives 0.8 by 0.8.
			float scaleWidth = ((float) screenWidth / bmpw);
			float scaleHeigth = (float) screenHeight / bmph;

			matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeigth);
			resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, false);
		}

		imageSwitcher.setImageBitmap(resizeBmp);
	}

	private void setSizeAccordingWidthAndHeightWhenScreenIsPortrait() {
		Matrix matrix;
		Bitmap resizeBmp;
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		float bmpw = bmp.getWidth();
		float bmph = bmp.getHeight();

		// In portrait a tall photo is scaled on each axis separately to fill the screen.
		if (bmpw < bmph) {
			float scaleWidth = ((float) screenWidth / bmpw);
			float scaleHeigth = (float) screenHeight / bmph;

			matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeigth);
			resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, false);
		} else {

			// A wide photo in portrait gets its width fitted: on a 720x1280 screen an 800x600
			// photo gets scalew 0.9 and scaleh 0.9 × (720/1280) × (800/600) = 0.675, giving
			// 720x405.
			float scalew = ((float) screenWidth / bmpw );
			float scaleh = (scalew * (((float) screenWidth / screenHeight) * (bmpw/bmph)) );

			matrix = new Matrix();
			matrix.postScale(scalew, scaleh);
			// Filtering is on here (last argument true) and off in the other three branches.
			resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp
					.getWidth(), bmp.getHeight(), matrix, true);
		}

		imageSwitcher.setImageBitmap(resizeBmp);
	}


	/**
	 * Decodes an image from bytes; an empty array returns null without calling the decoder.
	 */
	private Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

}
