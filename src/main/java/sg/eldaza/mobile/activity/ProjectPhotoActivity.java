/*
 * Shows a project's photos as a gallery strip of thumbnails above one enlarged photo scaled to the
 * screen. setViews wires the views and sends a server request that lists the photos;
 * DownloadImageTask then fetches every thumbnail off the UI thread, and the first photo's full
 * image is fetched on a plain thread and scaled once back on the UI thread. Clicking a thumbnail
 * shows that photo's full image, reusing a bitmap already fetched for the same URL. The fields
 * url, type, caption and bmp hold the currently selected photo and are shared by the click
 * handler, the background fetch and the resizing code, so url must be set before
 * startRetriveBigPhoto runs.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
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

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AgentConnectGalleryShowBigPhotoAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Used for displaying photos
 * 
 */
public class ProjectPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Filled from the "ProjectPO" intent extra, or an empty ProjectPO when that extra is absent;
	 * its name fills the title and its ids pick the project to load.
	 */
	private ProjectPO projectPO;
	
    protected static String ACTION_AGENT_CONNECT_DELETE_SRX_PHOTO = "deleteSRXPhoto";
    protected static String ITEM_PHOTO_ID = "photoId";
    protected static String ITEM_LISTING_ID = "listingId";
    protected static String ACTION_LOAD_PROJECT_PHOTOS = "loadProjectPhotos";
    public static final String PHOTO_TYPE_DEFAULT = "default";
    public static final String PHOTO_TYPE_HDB = "hdb";
    
    private String caption;
    private ImageView imageSwitcher;
    
	/**
	 * Photo metadata in server order; index i here matches index i in listBitMap and the gallery
	 * position passed to onItemClick.
	 */
	private List<PhotoPO> listPhotoPO;
	private String photoType;
	private int screenHeight, screenWidth;
	private WindowManager wm;
	private AgentConnectGalleryShowBigPhotoAdapter albumAdapter;
	/**
	 * Thumbnails backing the gallery adapter; entries are null for thumbnails that failed or could
	 * not be decoded.
	 */
	private List<Bitmap> listBitMap;
	private Gallery gallery;
	private int positionClick;
	private Bitmap bmp;
	private static int times;
	private static String URL = "url";
	private String type;
	private String url;
	/**
	 * Full-size cache: each fetch appends a one-entry map from photo URL to bitmap, and
	 * onItemClick scans all of them for a non-null match.
	 */
	private List<HashMap<String,Bitmap>> listStoreMap;
	private List<String> listURL;
	private TextView textViewTitle;
	private TextView textViewPageTitle;



	/**
	 * setViews and getPhotoInformation read projectPO and photoType, so these must be set first; a
	 * missing or empty photoType becomes PHOTO_TYPE_DEFAULT.
	 */
	@Override
	void getParametersFromIntent() {
        if (getIntent().hasExtra("ProjectPO")) {            
        	projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
        } else {
            projectPO = new ProjectPO();
        }
        
        photoType = getIntent().getStringExtra("photoType");
        if (StringUtil.isNullOrEmpty(photoType))
        	photoType = PHOTO_TYPE_DEFAULT;
		
	}

	@Override
	void setViews() {
		// Any exception while wiring views or starting the request is only logged, which leaves
		// the screen empty.
		try {
			times = 0;
			listPhotoPO = new ArrayList<PhotoPO>();
			listBitMap = new ArrayList<Bitmap>();
			listStoreMap = new ArrayList<HashMap<String,Bitmap>>();
			listURL = new ArrayList<String>();
			textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
			imageSwitcher = (ImageView) findViewById(R.id.ImageSwitcher01);
			gallery = (Gallery) findViewById(R.id.GallerySavePhoto);
			textViewPageTitle = (TextView) findViewById(R.id.TextViewPageTitle);

			textViewTitle.setText(projectPO.getName());
			TitleBar2 titleBar2 = (TitleBar2) findViewById(R.id.titlebar2);
			titleBar2.setTitle("Project Photos");
			
			// The adapter holds the same listBitMap instance that populatePhotoInfo appends to, so
			// the gallery shows the new thumbnails after notifyDataSetChanged.
			albumAdapter = new AgentConnectGalleryShowBigPhotoAdapter(this, listBitMap);
			gallery.setAdapter(albumAdapter);
			gallery.setOnItemClickListener(this);			
			wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			getPhotoInformation();
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}

	}


	/**
	 * Chooses the endpoint and parameters by photoType: default loads by project id, and hdb loads
	 * by the "block" and "encryptedProjectId" intent extras. Any other photoType leaves url empty
	 * and sends no parameters.
	 */
	private void getPhotoInformation() {        
		
		String url = "";
		Map<String, String> requestParams = new HashMap<String, String>();
		 		
		if (photoType.equals(PHOTO_TYPE_DEFAULT)) {
			url = PackageUtil.getBaseUrl(this) + "/srx/project/loadProjectPhotos/redefinedSearch.srx";			
			
			requestParams.put("action", ACTION_LOAD_PROJECT_PHOTOS);
			// crunchResearchStreetId takes precedence over id whenever it is non-null.
			requestParams.put("projectId", projectPO.getCrunchResearchStreetId() != null ? projectPO.getCrunchResearchStreetId() : projectPO.getId());
			requestParams.put("oneImageOnly", "No");
			requestParams.put("includeStreetView", "Yes");
			
		} else if (photoType.equals(PHOTO_TYPE_HDB)) {
			url = PackageUtil.getBaseUrl(this) + "/srx/project/loadHdbBlkPhotos/redefinedSearch.srx";	
			
			requestParams.put("blk", this.getIntent().getStringExtra("block"));
			requestParams.put("projectId", this.getIntent().getStringExtra("encryptedProjectId"));

		}
		
		// Each element of the "result" array is mapped to a PhotoPO with Jackson. A null response
		// does nothing, so neither the progress dialog nor the thumbnail download starts.
		new SimpleRequestResponseTask(this, url, requestParams, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jObject) throws Exception {
				if (jObject != null) {
					JSONArray jArray = jObject.getJSONArray("result");
					for (int i = 0; i < jArray.length(); i++) {
						PhotoPO tmpPhotoPO = getJacksonObjMapper().readValue(jArray.getJSONObject(i).toString(), PhotoPO.class);
						listPhotoPO.add(tmpPhotoPO);
					}
					showProgressDialog();
					new DownloadImageTask().execute(listPhotoPO);
				}
			}

		}).setCloseWhenError(false).execute();
	}

	/**
	 * A class to download image on AsyncTask
	 */
	private class DownloadImageTask extends
	AsyncTask<List<PhotoPO>, Void, Void> {
		/**
		 * Runs in the background on the list passed as params[0], which is listPhotoPO itself.
		 */
		@Override
		protected Void doInBackground(List<PhotoPO>... params) {
			populatePhotoInfo(params[0]);
			return null;
		}

		/**
		 * Back on the UI thread, refreshes the gallery and then shows the first photo enlarged.
		 * Its url, type and caption are copied into the shared fields before startRetriveBigPhoto
		 * reads url. An empty list gets the "No Photos Found." alert instead.
		 */
		@Override
		protected void onPostExecute(Void result) {
			albumAdapter.notifyDataSetChanged();
			hideProgressDialog();
			if(listPhotoPO != null && listPhotoPO.size() > 0){
				type = listPhotoPO.get(0).getType();
				url = listPhotoPO.get(0).getUrl();
				caption = listPhotoPO.get(0).getCaption();
				textViewPageTitle.setText(caption);
				startRetriveBigPhoto();
			}else{
				showAlertDialog(getString(R.string.app_name), "No Photos Found.");
			}

		}
	}

	/**
	 * Downloads the thumbnail of each photo into listBitMap.
	 * 
	 * @param listPhotoPO 
	 */
	private void populatePhotoInfo(List<PhotoPO> listPhotoPO) {
		// A thumbnail that throws is added as null, so listBitMap stays aligned with
		// listPhotoPO.
		for (int i = 0; i < listPhotoPO.size(); i++) {
			try {
				// Spaces become %20 so URI parsing does not throw; a relative path such as
				// "/img/a.jpg" is prefixed with the base URL.
				URI uri = new URI(listPhotoPO.get(i).getThumbnailUrl().replaceAll(" ", "%20"));
				String newUrl = null;
				if (uri.isAbsolute()) {
					newUrl = uri.toString();
				} else {
					newUrl = PackageUtil.getBaseUrl(this) + uri.toString();
				}
				Request.Builder builder = new Request.Builder()
						.addHeader("Content-Type",
								"application/x-www-form-urlencoded; charset=utf-8").url(newUrl);
				Request request = builder.build();

				// A new client is built for each thumbnail, with 100 s connect and write timeouts
				// and a 300 s read timeout.
				OkHttpClient client = new OkHttpClient.Builder()
						.connectTimeout(100000, TimeUnit.MILLISECONDS)
						.writeTimeout(100000, TimeUnit.MILLISECONDS)
						.readTimeout(300000, TimeUnit.MILLISECONDS)
						.build();
				Response response = client.newCall(request).execute();
				InputStream is = response.body().byteStream();
				// decodeStream returns null for data it can't decode, so such a thumbnail is also
				// stored as null without any exception.
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				listBitMap.add(bitmap);
			} catch (IOException e) {
				// Log exception
				e.printStackTrace();
				listBitMap.add(null);
			} catch (Exception e) {
				// Log exception
				e.printStackTrace();
				listBitMap.add(null);
			}
		}
		System.out.println("List of BitMap :: "+listBitMap.size());
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		positionClick = position;
		URL = listPhotoPO.get(position).getThumbnailUrl();
		type = listPhotoPO.get(position).getType();
		url = listPhotoPO.get(position).getUrl();
		caption = listPhotoPO.get(position).getCaption();
		String checkThisPhotoIsInListCheck = "false";
		// Every cached map is checked. A null stored for a failed fetch doesn't count as a hit, so
		// that photo is downloaded again.
		for(int i = 0 ; i < listStoreMap.size() ; i++){
			try {
				if(listStoreMap.get(i).get(url) != null){
					bmp = listStoreMap.get(i).get(url);	
					setPictureSize();
					checkThisPhotoIsInListCheck = "true";
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		if(checkThisPhotoIsInListCheck == "false"){
			startRetriveBigPhoto();
		}
		textViewPageTitle.setText(caption);
	}
	
	/**
	 * Starts a thread that runs retrieveBigPhoto on the url field the caller set. The progress
	 * dialog, shown after the thread starts, still appears before it is hidden, because
	 * finishResizePhoto is posted to the UI thread and can't run until this UI-thread call
	 * returns.
	 */
	private void startRetriveBigPhoto() {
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
	
	private Runnable showPhoto;
	/**
	 * If the request throws or decoding fails, bmp becomes null and setPictureSize shows the
	 * retry alert.
	 */
	private void retrieveBigPhoto() {
		// Runs off the UI thread and builds the URL the same way populatePhotoInfo does. The
		// result goes to bmp, and finishResizePhoto is posted whether the fetch succeeded or not.
		try {
			String newUrl = null;
			URI uri = new URI(url.replaceAll(" ", "%20"));
			if (uri.isAbsolute()) {
				newUrl = uri.toString();
			} else {
				newUrl = PackageUtil.getBaseUrl(this) + uri.toString();
			}
			Request.Builder builder = new Request.Builder()
					.addHeader("Content-Type",
							"application/x-www-form-urlencoded; charset=utf-8").url(newUrl);
			Request request = builder.build();

			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(100000, TimeUnit.MILLISECONDS)
					.writeTimeout(100000, TimeUnit.MILLISECONDS)
					.readTimeout(300000, TimeUnit.MILLISECONDS)
					.build();
			Response response = client.newCall(request).execute();
			InputStream is = response.body().byteStream();
			bmp = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			// Log exception
			e.printStackTrace();
			bmp = null;
		}
		runOnUiThread(finishResizePhoto);
	}
	
	/**
	 * Runs on the UI thread after each full-size fetch: it displays the photo or shows the alert,
	 * hides the progress dialog, then caches url to bmp even when bmp is null.
	 */
	public Runnable finishResizePhoto = new Runnable() {
		@Override
		public void run() {
			setPictureSize();
			albumAdapter.notifyDataSetChanged();
			hideProgressDialog();
			storeDataInList();
		}

		private void storeDataInList() {
			HashMap<String,Bitmap> tmpHashMap = new HashMap<String,Bitmap>();
			tmpHashMap.put(url, bmp);
			listStoreMap.add(tmpHashMap);
			listURL.add(url);
		}
	};
	
	/**
	 * A null bmp shows the retry alert. Otherwise the current display size picks the scaling:
	 * wider than tall uses the landscape rule, and square or taller uses the portrait rule.
	 */
	private void setPictureSize(){
		if(bmp == null){
			AlertDialog.Builder builderPhotoNull = new AlertDialog.Builder(this)
			.setMessage("Problem retrieving photo, please try again")
			.setNeutralButton(
					R.string.ok,
					null);
			builderPhotoNull.show();
		}else{
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
			if(screenWidth > screenHeight){
				//landscape
				setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
			}else{
				//portrait
				setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
			}
		}

	}


	/**
	 * Rescales the current bitmap on rotation, choosing by the configuration's orientation; any
	 * other orientation value changes nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (bmp == null) {
			return;
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//landscape
			setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//portrait
			setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
		}
	}

	private void setSizeAccordingWidthAndHeightWhenScreenIsLandscape() {
		//re-read the screen size, it may have changed since the last call
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		float width = bmp.getWidth();
		float height = bmp.getHeight();
		Bitmap resizedBitmap;
		// A taller-than-wide image fits the screen height. For a 1920x1080 screen and a 600x800
		// bitmap, scaleY = 1080/800 = 1.35 and scaleX = (1080/1920)(800/600)(1.35) = 1.0125,
		// giving about 607x1080.
		if(width < height){
			//resizes the height according to width
			//scale y axis
			float scaleY = (float) screenHeight / height;
			//scale x axis (new yscale / factor of y axis(old/new)
			float scaleX = (((((float)screenHeight/(float)screenWidth)) * height/width)) * scaleY;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, false);
		}else{
			// A wide or square image is stretched to fill the screen on both axes without keeping
			// its aspect ratio; for example, 800x600 on 1920x1080 scales by 2.4 and 1.8.
			float scaleX = (float) screenWidth / width;
			//scale y axis
			float scaleY = (float) screenHeight / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, false);
		}
		imageSwitcher.setImageBitmap(resizedBitmap);
	}
	
	private void setSizeAccordingWidthAndHeightWhenScreenIsPortrait() {
		//re-read the screen size, it may have changed since the last call
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		float width = bmp.getWidth();
		float height = bmp.getHeight();
		Bitmap resizedBitmap;
		// A taller-than-wide image is stretched to fill the screen on both axes, so its aspect
		// ratio is not kept.
		if(width < height){
			//scale x axis
			float scaleX = (float) screenWidth / width;
			//scale y axis
			float scaleY = (float) screenHeight / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, false);
		}else{
			// A wide or square image fills the screen width. For a 1080x1920 screen and an 800x600
			// bitmap, scaleX = 1.35 and scaleY = (1080/1920)/(800/600)(1.35) ≈ 0.57, giving about
			// 1080x342. Only this branch passes filter true to createBitmap.
			float scaleX = (float) screenWidth / width;
			//scale y axis (new xscale / factor of x axis(old/new)
			float scaleY = (((float)screenWidth/screenHeight)/( width/height)) * scaleX;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
		imageSwitcher.setImageBitmap(resizedBitmap);
	}
	
	/**
	 * An empty array gives null without decoding; otherwise the result is whatever decodeByteArray
	 * returns, which is null for undecodable bytes.
	 */
	private Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {          
			return BitmapFactory.decodeByteArray(b, 0, b.length);  
		}
		else {       
			return null;
		}
	}


	/**
	 * This layout must contain every view that setViews looks up by id.
	 */
	@Override
	int getRootLayout() {
		return R.layout.photo_gallery;
	}

}
