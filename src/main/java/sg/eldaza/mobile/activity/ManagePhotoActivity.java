/*
 * Lets the user view, add and delete the photos of one listing. Setup posts a load action for the
 * listing, parses the returned photoPOs into listPhotoPO, then downloads every thumbnail on a
 * background task into listBitMap, the list behind the gallery adapter. Tapping a thumbnail shows
 * the full photo in imageSwitcher, taken from listStoreMap when that URL was already fetched and
 * otherwise downloaded on a worker thread. An upload returns through
 * ShowPictureAndSetCaptionActivity, after which the lists are cleared and reloaded with times set
 * to 5. A delete posts the photo id, then drops its entries from the lists.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.AgentConnectGalleryShowBigPhotoAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ManagePhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private String caption;
    private String listingId;
	private String propertyName;
	private Button takePhoto;
	private TextView textViewTitle;
	private TextView textViewPageTitle;
	private ImageView imageSwitcher;
	private Gallery gallery;
	private WindowManager windowManager;
	private String type;
	private Runnable DeletePhoto;
	private List<PhotoPO> listPhotoPO;
	private  AgentConnectGalleryShowBigPhotoAdapter galleryAdapter ;
	private Handler printToast;
	/**
	 * Load phase flag: 0 makes the next load completion show the first photo and then become 1; 5
	 * marks a reload after an upload, so the new photo is selected instead.
	 */
	static int times ;
	/**
	 * Thumbnails, index-aligned with listPhotoPO; the adapter gets this same list object, so it
	 * must be changed in place and followed by notifyDataSetChanged.
	 */
	private List<Bitmap> listBitMap;
	private int screenWidth ;
	private int screenHeight ;
	/**
	 * Index in listPhotoPO of the photo that the delete dialog acts on.
	 */
	private int positionClick;
	private String url;	 
	private GridView gridViewSavePhoto;
	private List<String> listURL ;
	private String isFromCreateNewCircleListing;
	private String errorMsg;
	
	protected static String ITEM_LISTING_ID = "listingId";
	protected static String ITEM_PHOTO_ID = "photoId";
	protected static String ACTION_LOAD_SRX_PHOTOS = "loadSRXPhotos";
	protected static String ACTION_AGENT_CONNECT_DELETE_SRX_PHOTO = "deleteSRXPhoto";
	
	private static String TYPE = "Type";
	private static String URL = "url";
	private int ThumbNailURL;
	private List<PhotoPO> listPhotoPOOld ;
	private List<Bitmap> listBitMapOld;
	/**
	 * Cache of full-size photos, each entry a one-pair map from photo URL to bitmap, searched
	 * linearly by onItemClick.
	 */
	private List<HashMap<String, Bitmap>> listStoreMap;
	/**
	 * Full-size bitmap being shown; written on worker threads by retrieveBigPhoto and read on the
	 * UI thread.
	 */
	private Bitmap bmp;
	private Runnable showPhoto;
	private Runnable ViewResult;


	@Override
	void getParametersFromIntent() {
        Bundle extras = getIntent().getExtras();
		propertyName = extras.getString("projectName");
		listingId = extras.getString("listingId");
		isFromCreateNewCircleListing = extras.getString("isFromCreateNewCircleListing");
	}

	@Override
	void setViews()  {
		try {
			// Reset so the first load completion displays the first photo.
			times = 0;
			textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
			listPhotoPO = new ArrayList<PhotoPO>();
			listBitMap = new ArrayList<Bitmap>();
			listStoreMap = new ArrayList<HashMap<String, Bitmap>>();
			listURL = new ArrayList<String>();

			imageSwitcher = (ImageView) findViewById(R.id.ImageSwitcher01);
			imageSwitcher.setOnClickListener(this);

			// When opened right after creating a circle listing, Done replaces Return and leads to
			// the circle listings screen with isPostedCircleListing set.
			if("YES".equals(isFromCreateNewCircleListing)) {
				findViewById(R.id.ButtonReturn).setVisibility(View.GONE);
				findViewById(R.id.ButtonDone).setVisibility(View.VISIBLE);
				findViewById(R.id.ButtonDone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	                    Intent intent = new Intent(getApplicationContext(), MyCircleListingsProjectListingsActivity.class);
	                    intent.putExtra("isPostedCircleListing", true);
	                    startActivity(intent);
					}
				});
			} else {
				findViewById(R.id.ButtonReturn).setVisibility(View.VISIBLE);
				findViewById(R.id.ButtonDone).setVisibility(View.GONE);
			}
			
			textViewTitle.setText(propertyName);
			galleryAdapter = new AgentConnectGalleryShowBigPhotoAdapter(this,listBitMap );

			takePhoto = (Button) findViewById(R.id.ButtonTakePhoto);
			gallery = (Gallery) findViewById(R.id.GallerySavePhoto);

			textViewPageTitle =(TextView) findViewById(R.id.TextViewPageTitle);
			gallery.setAdapter(galleryAdapter);
			takePhoto.setOnClickListener(this);
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			gallery.setOnItemClickListener(this);
			// Created on the UI thread so the toast can be raised from there; the message content
			// is not read.
			printToast = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Toast.makeText(ManagePhotoActivity.this, "Delete Successfully", Toast.LENGTH_SHORT).show();			
				}
			};
			// Loading starts last because its callbacks write into the lists and views set up
			// above.
			ManagePhotoActivity.this.getPhotoInformation();
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
	}
	
	/**
	 * Posts loadSRXPhotos for listingId; each element of photoPOs is mapped to a PhotoPO with
	 * Jackson and appended, so a reload needs listPhotoPO cleared first, as onActivityResult does.
	 * The progress dialog shown here is hidden by DownloadImageTask.onPostExecute.
	 */
	private void getPhotoInformation() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_LOAD_SRX_PHOTOS);
		params.put(ITEM_LISTING_ID, listingId);
		new SimpleRequestResponseTask(this, url, params, "photoPOs",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject jsonObj) throws Exception {
				JSONArray array = jsonObj.getJSONArray("photoPOs");
				
				for (int i = 0; i < array.length() ; i++) {
					PhotoPO photoPO = getJacksonObjMapper().readValue(array.getJSONObject(i).toString(), PhotoPO.class);
					listPhotoPO.add(photoPO);
				}
				ManagePhotoActivity.this.showProgressDialog();
				new DownloadImageTask().execute(listPhotoPO);
			}
		}).execute();
	}
	
	/**
	 * Runs on the background thread. A photo that fails to download adds a null bitmap, so
	 * listBitMap keeps one entry per photo in listPhotoPO.
	 */
	private void populatePhotoInfo(List<PhotoPO> listPhotoPO) {
		HttpGet getRequest;
		HttpResponse response;

		for (int i = 0; i < listPhotoPO.size(); i++) {
			try {
				// Spaces are encoded before parsing; a relative thumbnail path is prefixed with
				// the base URL.
				URI uri = new URI(listPhotoPO.get(i).getThumbnailUrl().replaceAll(" ", "%20"));
				if (uri.isAbsolute())
					getRequest = new HttpGet(uri.toString());
				else
					getRequest = new HttpGet(PackageUtil.getBaseUrl(this) + uri.toString());
				
				HttpClient httpClient = new DefaultHttpClient();
				response = httpClient.execute(getRequest);
				Bitmap picture = BitmapFactory.decodeStream(response.getEntity().getContent());
			
				listBitMap.add(picture);
				
			} catch (IOException e) {
				Log.e("error", e.getMessage());
				listBitMap.add(null);
			} catch (Exception e) {
				Log.e("error", e.getMessage());
				listBitMap.add(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ButtonTakePhoto) {
			// Choice 0 launches the camera with request code 0 and choice 1 the image picker with
			// code 10; both results arrive in onActivityResult.
			new AlertDialog.Builder(this, R.style.AlertDialogTheme).setTitle(getString(R.string.app_name)).setSingleChoiceItems(new String[]{"Take Photo", "Choose From Library"},0,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							if(which == 0){
								intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
								startActivityForResult(intent, 0); 
								dialog.dismiss();
							}
							else if(which == 1){
								intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
								startActivityForResult(intent, 10); 
								dialog.dismiss();
							}
						}
					}).setNeutralButton("Cancel", null).show();
		}// end if
		else if(v.getId() ==R.id.ImageSwitcher01 ){
			// Tapping the large image offers to delete the photo at positionClick.
			new AlertDialog.Builder(this, R.style.AlertDialogTheme).setTitle("Delete Photo")
			.setPositiveButton("Delete", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					startDeletePhoto();
					textViewPageTitle.setText("");

				}
			})
			.setNegativeButton("Cancel", null)
			.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) { // take photo
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				bundle.putString("listingId", listingId);
				Intent intent = new Intent(this,ShowPictureAndSetCaptionActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 5);
			}
		} else if(requestCode == 5){
			if(resultCode == 10){

                // Snapshot of the current photos, taken before clearing, so onPostExecute can find
                // where the new photo landed.
                listPhotoPOOld = new ArrayList<PhotoPO>();
                for(int i = 0; i<listPhotoPO.size(); i++){
                    listPhotoPOOld.add(listPhotoPO.get(i));
                }
                times = 5;
                listBitMap.clear();
                listPhotoPO.clear();
                Bundle bundle = data.getExtras();
                listingId = bundle.getString("listingId");
                caption = bundle.getString("caption");
                // The uploaded bytes are shown at once through setPictureSize and later cached
                // under the new photo's URL in onPostExecute.
                bmp = Bytes2Bimap(bundle.getByteArray("bytes"));
                // Reload is asynchronous, so the lists are still empty when the adapter is
                // notified just below.
                getPhotoInformation();
                galleryAdapter.notifyDataSetChanged();
                textViewPageTitle.setText(caption);
                setPictureSize();
                Toast.makeText(this, "Successfully Upload the Photo", Toast.LENGTH_LONG).show();
			}
		}
		if (requestCode == 10) { // pick photo
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA }; 
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				cursor.moveToFirst(); 
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]); 
				cursor.getString(columnIndex); 
				cursor.close(); 
				BitmapFactory.Options bmpFactory = new BitmapFactory.Options(); 
				Bundle bundle = new Bundle();
				bundle.putString("listingId", listingId);
				// The picker's result intent is reused, keeping its image Uri, and retargeted at
				// the caption screen.
				data.setClass(this, ShowPictureAndSetCaptionActivity.class);
				data.putExtras(bundle);
				startActivityForResult(data, 5);
			}
		}
	}
	
	/**
	 * doInBackground fills listBitMap off the UI thread; onPostExecute refreshes the gallery,
	 * hides the dialog and chooses which photo to show.
	 */
	private class DownloadImageTask extends AsyncTask<List<PhotoPO> , Void, Void> {

		@Override
		protected Void doInBackground(List<PhotoPO>... listPhotoPO) {
			populatePhotoInfo(listPhotoPO[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			galleryAdapter.notifyDataSetChanged();
			ManagePhotoActivity.this.hideProgressDialog();
			// With no photos nothing is selected and imageSwitcher is left unchanged.
			if(listPhotoPO.size()>0){
				if(times==0){
					type=listPhotoPO.get(0).getType();
					url=listPhotoPO.get(0).getUrl();
					caption=listPhotoPO.get(0).getCaption();
					textViewPageTitle.setText(caption);
					startRetriveBigPhoto();
					times++;
				}
				else if(times == 5){

					// Compares old and new ids index by index; any index whose id changed also
					// gets bmp cached under the new URL.
					for(int i = 0; i<listPhotoPOOld.size(); i++){
						if(!listPhotoPOOld.get(i).getId().equals(listPhotoPO.get(i).getId()))
						{
							gallery.setSelection(i);
							url = listPhotoPO.get(i).getUrl();
							HashMap <String , Bitmap> store = new HashMap<String, Bitmap>();
							store.put(url, bmp);
							listStoreMap.add(store);
							listURL.add(url);
						}
					}

					// The new photo is taken to sit right after the old ones, so the reloaded list
					// must be longer than the snapshot. Example: old ids [a,b], new [a,b,c] gives
					// no mismatch above, then index 2 is selected and c's URL cached with bmp.
					gallery.setSelection(listPhotoPOOld.size());
					positionClick = listPhotoPOOld.size();

					url = listPhotoPO.get(listPhotoPOOld.size()).getUrl();
					HashMap <String , Bitmap> store = new HashMap<String, Bitmap>();
					store.put(url, bmp);
					listStoreMap.add(store);
					listURL.add(url);


				}
			}
		}
	}

	/**
	 * Also called by finishRunDeletePhoto with a null view to reselect after a delete.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Remembered so the delete dialog acts on this photo. It stays 0 until a gallery item is
		// tapped, a photo is uploaded or a photo is deleted.
		positionClick =position;
		URL = listPhotoPO.get(position).getThumbnailUrl();
		type = listPhotoPO.get(position).getType();
		url = listPhotoPO.get(position).getUrl();
		caption = listPhotoPO.get(position).getCaption();
		String find = "false";
		// A cache hit sets bmp and shows it without a network request.
		for(int i = 0; i<listStoreMap.size(); i++){
			try{
				if(listStoreMap.get(i).get(url)!=null){
					bmp = listStoreMap.get(i).get(url);
					setPictureSize();
					find= "true";
				}
			}catch(Exception e){
				
			}
			
		}
		// Cache miss: download the full photo for url.
		if (find=="false"){
			startRetriveBigPhoto();
		}
		textViewPageTitle.setText(caption);

	}
	

	/**
	 * Runs retrieveBigPhoto on a new thread and shows the progress dialog, which finishResizePhoto
	 * hides.
	 */
	private void startRetriveBigPhoto(){
		showPhoto = new Runnable(){

			@Override
			public void run() {
				retrieveBigPhoto();

			}		

		};
		Thread thread =  new Thread(null, showPhoto, "MagentBackground");
		thread.start();
		ManagePhotoActivity.this.showProgressDialog();

	}
	
	/**
	 * If the request throws or decoding fails, bmp becomes null and setPictureSize shows an
	 * alert. finishResizePhoto is always posted, so the dialog always
	 * closes.
	 */
	private void retrieveBigPhoto(){
		HttpGet getRequest;
		HttpResponse response;
		
		try {
			// Uses the url field set by the caller before the thread starts; same space encoding
			// and base URL handling as the thumbnails.
			URI uri = new URI(url.replaceAll(" ", "%20"));
			if (uri.isAbsolute())
				getRequest = new HttpGet(uri.toString());
			else
				getRequest = new HttpGet(PackageUtil.getBaseUrl(this) + uri.toString());
			
			HttpClient httpClient = new DefaultHttpClient();
			response = httpClient.execute(getRequest);
			bmp = BitmapFactory.decodeStream(response.getEntity().getContent());
			
		}  catch(Exception e){
			bmp = null;
			e.printStackTrace();
		}
		ManagePhotoActivity.this.runOnUiThread(finishResizePhoto);
	}
		/**
		 * Runs on the UI thread after each download: shows bmp, refreshes the gallery, hides the
		 * dialog, then caches bmp under url. A null bmp is stored too, but onItemClick treats a
		 * null lookup as a miss and downloads again.
		 */
		public Runnable finishResizePhoto = new Runnable()	{
			public void run() {
				setPictureSize();
				galleryAdapter.notifyDataSetChanged();
				ManagePhotoActivity.this.hideProgressDialog();
				storeDataInList();
				
			}
			
			private void storeDataInList(){
				HashMap<String , Bitmap> store = new HashMap<String, Bitmap>();
				store.put(url, bmp);
				listStoreMap.add(store);
				listURL.add(url);
				
			}
		};
		

	/**
	 * Chooses the layout by comparing display width and height, not the configuration orientation.
	 */
	private void setPictureSize(){
		if(bmp==null){
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setMessage(R.string.label_retrieving_photo_issue)
            .setNeutralButton(R.string.ok, null)
            .show();
		}else{
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
			if(screenWidth>screenHeight){
				setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
			}else{
				setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
			}
		}

	}
	


	/**
	 * Reapplies the sizing for the new orientation; other orientation values do nothing.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		int orientation = this.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
		}
	}

	/**
	 * For a portrait image, height is scaled to the screen height and width by an extra aspect
	 * factor. Example: screen 1920x1080, image 600x800 gives scaleHeight 1080/800 = 1.35 and
	 * scaleWidth (1080/1920*800/600)*1.35 = 1.0125; a wider image is scaled to both screen edges
	 * separately.
	 */
	private void setSizeAccordingWidthAndHeightWhenScreenIsLandscape() {
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();		
		float imageWidth = bmp.getWidth();
		float imageHeight = bmp.getHeight();
		
		if(imageWidth<imageHeight){
			float scaleHeight = ((float) screenHeight / imageHeight);
			float scaleWidth = ((float)screenHeight/screenWidth*imageHeight/imageWidth)*scaleHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
	        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);

		}else{
			float scaleWidth = ((float) screenWidth / imageWidth);
			float scaleHeight = ((float) screenHeight / imageHeight);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
	        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);

		}
		imageSwitcher.setImageBitmap(bmp);

	}


	/**
	 * Mirror of the landscape case: a wider image scales width to the screen width. Example:
	 * screen 1080x1920, image 800x600 gives scaleWidth 1.35 and scaleHeight
	 * (1080/1920*800/600)*1.35 = 1.0125; a taller image is scaled to both screen edges.
	 */
	private void setSizeAccordingWidthAndHeightWhenScreenIsPortrait(){
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();		
		float imageWidth = bmp.getWidth();
		float imageHeight = bmp.getHeight();

		if(imageWidth<imageHeight){
			float scaleWidth = ((float) screenWidth / imageWidth);
			float scaleHeight = ((float) screenHeight / imageHeight);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
	         Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
		}else{
			float scaleWidth = ((float)screenWidth)/ imageWidth;
			float scaleHeight = ((float)screenWidth/screenHeight*imageWidth/imageHeight)*scaleWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
		imageSwitcher.setImageBitmap(bmp);

	}

	
	/**
	 * An empty array gives null, which setPictureSize reports with an alert; decodeByteArray also
	 * returns null on data it cannot decode.
	 */
	private  Bitmap Bytes2Bimap(byte[] b) { 
		if (b.length != 0) { 
			return BitmapFactory.decodeByteArray(b, 0, b.length); 
		} 
		else { 
			return null; 
		} 
	} 
	private void startDeletePhoto(){


		DeletePhoto = new Runnable(){	
			@Override
			public void run() {

				beginToDelete();
			}

		};
		Thread thread =  new Thread(null, DeletePhoto, "MagentoBackground");
		thread.start();
		ManagePhotoActivity.this.showProgressDialog();
	} 
	
	/**
	 * Runs on a worker thread: posts deleteSRXPhoto with listingId and the id at positionClick,
	 * then updates the local lists whatever the server replied.
	 */
	private void beginToDelete(){
		try{
			String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", ACTION_AGENT_CONNECT_DELETE_SRX_PHOTO);
			String photoId = listPhotoPO.get(positionClick).getId();
			params.put(ITEM_LISTING_ID, listingId);
			params.put(ITEM_PHOTO_ID, photoId);
            JSONObject jsonObj = JSONHTTPPoster.doPost(this, url, params);
            // A response without an Error key throws here and is ignored, so errorMsg keeps
            // whatever it held before.
            try {
            	errorMsg = jsonObj.getString("Error");
            } catch (Exception e) {
            }
            // remember the deleted photo's url before its entry leaves the list
            String photoUrl = listPhotoPO.get(positionClick).getUrl();
            listPhotoPO.remove(positionClick);
			listBitMap.remove(positionClick);
			// Drops cached full-size entries for the deleted photo's URL.
			for(int i =0; i <listStoreMap.size(); i++){
				if(listStoreMap.get(i).get(photoUrl)!=null){
					listStoreMap.remove(i);
				}
			}
			ManagePhotoActivity.this.runOnUiThread(finishRunDeletePhoto);
		}catch(Exception e)	{
			ManagePhotoActivity.this.runOnUiThread(new ExceptionHandler(this, e));
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
	}
	/**
	 * On the UI thread: hides the dialog, refreshes the gallery and reselects a photo. Example:
	 * deleting index 2 of 3 leaves 2 and selects min(2, 1) = 1; deleting index 0 selects the photo
	 * that moved into index 0.
	 */
	private Runnable finishRunDeletePhoto= new Runnable() {

		@Override
		public void run() {
			ManagePhotoActivity.this.hideProgressDialog();
			galleryAdapter.notifyDataSetChanged();
			imageSwitcher.setBackgroundColor(Color.BLACK);
			if (listPhotoPO.size() > 0) {
				onItemClick(gallery, null, Math.min(positionClick, listPhotoPO.size() - 1), 0);
			}
            // A server error message is shown as an alert; otherwise the success toast is raised
            // through printToast.
            if (!StringUtil.isNullOrEmpty(errorMsg)) {
                showAlertDialog(getString(R.string.app_name), errorMsg);
            } else {
                Message msg = printToast.obtainMessage();
                msg.obj = "successfully";
                printToast.sendMessage(msg);
            }

		}
	};
	
	@Override
	int getRootLayout() {
		return R.layout.listings_photo;
	}

}
