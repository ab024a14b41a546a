/*
 * Shows and sends the chat messages for one shortlist, given by the intent, with the local
 * NotesDao store as a cache in front of the server's consumer API. setViews loads stored messages
 * first, then asks the server for older or newer ones. Each fetch path drops messages the store
 * already holds, adds day-divider entries, saves new messages and refreshes the adapter. Text goes
 * out through SimpleRequestResponseTask and images through the UploadImage task; both first add a
 * local placeholder entry and swap it for the server's reply. The shared objects list backs the
 * adapter, and setViews must run before the other methods because it creates notesDB, adapter and
 * listV.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.hb.views.PinnedSectionListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.NotesArrayAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.NotesDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyClientChatActivityTemp extends BaseActivity{
	/**
	 * Pinned-section list whose pull-to-refresh loads older messages.
	 */
	private PinnedSectionListView listV;
	/**
	 * Entries in display order, oldest first: real messages, day dividers whose only field is
	 * dateSent ("TODAY", "YESTERDAY" or a dd-MM-yyyy string), and send placeholders. The last
	 * entry's dateSent is sent to the server as the timestamp.
	 */
	private List<SsmMessagesPO> objects = new ArrayList<SsmMessagesPO>();
	private NotesArrayAdapter adapter;
	public String shortlistId;
	public String encryptedUserId;
	/**
	 * Parses and formats the full server timestamp of a message.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Turns a parsed time into a day key; two messages with the same key share one divider.
	 */
	private SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
	private boolean hidden = false;
	private TextView textViewNoMessage;
	private ProgressBar pBar;
	private NotesDao notesDB;
	/**
	 * Absolute path of the camera output file, set just before the camera launches and read back
	 * in onActivityResult.
	 */
	private String uriString;
	/**
	 * Photo URLs gathered from loaded messages, kept alongside the list entries.
	 */
	public List<String> photoUrl;
	private AutoChangeBackgroundButton buttonInfo;
	private String photoPath;
	/**
	 * Static handle to the activity, set in setViews and returned by getInstance.
	 */
	private static MyClientChatActivityTemp myClientChatAc;
	
	@Override
	int getRootLayout() {
		return R.layout.my_client_chatbox;
	}

	/**
	 * Returns null until setViews has run on some instance.
	 */
	public static MyClientChatActivityTemp getInstance()
	{
		return myClientChatAc;
	}
	
	@Override
	void getParametersFromIntent() {
		// Read with the extra key "shortListId"; null when the extra is absent, and then sent to
		// the server as is.
		shortlistId = getIntent().getStringExtra("shortListId");
	}

	@Override
	void setViews() {
		myClientChatAc = this;
		textViewTitleGlobal.setText("Chat Box");
		
		// Sent with every request and set as the sender of each placeholder entry.
		encryptedUserId = UserDao.getEncryptedUserId(MyClientChatActivityTemp.this);
		textViewNoMessage = (TextView) findViewById(R.id.textViewNoMessage);
		pBar = (ProgressBar) findViewById(R.id.loading);
		
		notesDB = new NotesDao(MyClientChatActivityTemp.this);
		// The adapter is built over the objects list, so later changes show after
		// notifyDataSetChanged.
		adapter = new NotesArrayAdapter(MyClientChatActivityTemp.this, R.layout.notes_self_cell, objects);
		listV = (PinnedSectionListView) findViewById(R.id.listViewNotesArea);
		if(photoUrl == null){
			photoUrl = new ArrayList<String>();
		}
		
		// Stored messages for this shortlist are loaded before any network call, so the list can
		// show at once.
		objects = notesDB.getSsmMessagesFromDB(objects, shortlistId);
		listV.setAdapter(adapter);
		
		// With nothing stored, the latest batch is fetched with no timestamp; otherwise only
		// messages newer than the last stored entry are requested.
		if(objects.size() == 0)
		{
			RetrieveNotesBeforeTime(false);
		}
		else{
			// Seeds photoUrl from the stored messages so it matches what is listed.
			for(int i = 0; i < objects.size(); i++){
				if(!StringUtil.isNullOrEmpty(objects.get(i).getPhotoUrl())){
					photoUrl.add(objects.get(i).getPhotoUrl());
				}
			}
			RetrieveNotesAfterTime();
		}
		
		Log.v("photo url = ", String.valueOf(photoUrl));
		// Scrolls to the newest entry; on an empty list the position is -1.
		listV.setSelection(objects.size()-1);
		registerClickListeners();
	}
	
	/**
	 * Request code 0 is the gallery pick. Any other code with RESULT_OK counts as a camera capture
	 * whose file path is in uriString. The gallery branch checks only that data is present, not
	 * resultCode.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {
			if (null != data) {
				Uri selectedImageUri = data.getData();
				// A null path means the URI could not be resolved to a file, and nothing is
				// uploaded.
				String path = getRealPathFromURI(selectedImageUri);
				if (path != null) {
					// The path goes both to the constructor, where it becomes the placeholder
					// image, and to execute, so doInBackground takes the branch that reads
					// param[0].
					new UploadImage(path).execute(path);
				}
			}
		} else if (resultCode == RESULT_OK) {
			new UploadImage(uriString).execute(uriString);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter's image loader caches are cleared so they do not outlive the screen.
		adapter.imageLoader.clearMemoryCache();
		adapter.imageLoader.clearDiscCache();
	}

	/**
	 * Public refresh entry point; it makes the same choice as setViews, since an after-time fetch
	 * needs a last entry.
	 */
	public void updateNotes() {
		if(objects.size() > 0)
			RetrieveNotesAfterTime();
		else
			RetrieveNotesBeforeTime(false);
	}

	/**
	 * Uploads one image to the same addNotesByShortlistId action used for text. The constructor
	 * runs on the caller's thread and adds the placeholder, doInBackground posts the multipart
	 * request, and onPostExecute swaps the placeholder for the returned messages.
	 */
	public class UploadImage extends AsyncTask<String, Void, Void>
	{

		/**
		 * The response's "data" array; it stays null when any step of the upload fails, and then
		 * onPostExecute only removes the placeholder.
		 */
		JSONArray array;
		private String url;
		private String timestamp;
		private SsmMessagesPO dummy;
		public UploadImage(String url)
		{
			super();
			this.url = url;
			// The timestamp is read before the placeholder is appended, so it comes from the last
			// entry already in the list.
			if(objects.size() > 0){
				timestamp = objects.get(objects.size()-1).getDateSent();
			}
			addDummySsmMessage("", format.format(new Date()), url);
			// A reference to the placeholder is kept so onPostExecute can remove that exact object
			// even if other entries were appended after it.
			dummy = objects.get(objects.size()-1);
			Log.v("url = ", url);
		}
		
		@Override
		protected Void doInBackground(String... param) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(PackageUtil.getBaseUrl(MyClientChatActivityTemp.this)+Constants.consumerAPI);
            try {

            	MultipartEntityBuilder  builder = MultipartEntityBuilder.create();
            	
            	builder.addTextBody("action", "addNotesByShortlistId");
            	builder.addTextBody("appName", PackageUtil.getAppName());
            	builder.addTextBody("deviceModel", PackageUtil.getDeviceId(MyClientChatActivityTemp.this));
            	builder.addTextBody("deviceType", PackageUtil.getMobileDeviceType(MyClientChatActivityTemp.this));
            	builder.addTextBody("version", PackageUtil.getAppVersionName(MyClientChatActivityTemp.this));
            	builder.addTextBody("osversion", PackageUtil.getOsVersion());
            	builder.addTextBody("uid", PackageUtil.getDeviceId(MyClientChatActivityTemp.this));

            	builder.addTextBody("encryptedUserId", encryptedUserId);
            	builder.addTextBody("shortlistId", shortlistId);
            	// Sent only when the list had entries, so the server can return the messages after
            	// that point along with the upload.
            	if(timestamp != null){
            		builder.addTextBody("timestamp", timestamp);
            	}
            	
            	BitmapFactory.Options options = new BitmapFactory.Options(); 
            	// The bitmap is decoded at a quarter of each side, e.g. 4000x3000 becomes
            	// 1000x750. This applies only when a rotation is needed; unrotated files are
            	// uploaded at full size.
            	options.inSampleSize = 4;
            	File mFile = null;
            	// Both execute calls in this class pass one argument, so they take the else
            	// branch; the branch with no argument uses a fixed tempPic.jpg in the app's
            	// pictures folder.
            	if(param.length == 0){
            		mFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
            		ExifInterface exif;
            		exif = new ExifInterface(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");

            		// A missing tag yields -99, which rotateOrientation maps to 0, so the file is
            		// uploaded unchanged.
            		int rotation = rotateOrientation(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99));
            		// The upright image is re-encoded as JPEG at quality 90 and written back over
            		// tempPic.jpg.
            		if(rotation > 0){
            			BitmapFactory bf = new BitmapFactory();
            			Bitmap bitmapOrg = BitmapFactory.decodeFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg", options);

            			Matrix matrix = new Matrix();
            			matrix.postRotate(rotation);

            			// Passing the matrix to createBitmap applies the rotation; for 90 and 270
            			// the width and height swap.
            			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0,0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, false);
            			FileOutputStream out = null;
                		try {
                			out = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg" );
                			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                		} catch (Exception e) {
                			e.printStackTrace();
                		} finally {
                			try{
                				out.close();
                			} catch(Throwable ignore) {}
                			mFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
                		}
            		}
            	}else{
            		mFile = new File(param[0]);
            		ExifInterface exif;
            		exif = new ExifInterface(param[0]);

            		int rotation = rotateOrientation(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99));
            		if(rotation > 0){
            			BitmapFactory bf = new BitmapFactory();
            			Bitmap bitmapOrg = BitmapFactory.decodeFile(param[0], options);

            			Matrix matrix = new Matrix();
            			matrix.postRotate(rotation);

            			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0,0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, false);
            			// The rotated copy goes to a new temp file in the cache folder, so the
            			// picked or captured source image is left untouched.
            			File rotatedFile = File.createTempFile("upload", ".jpg", getCacheDir());
            			FileOutputStream out = null;
                		try {
                			out = new FileOutputStream(rotatedFile);
                			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                		} catch (Exception e) {
                			e.printStackTrace();
                		} finally {
                			try{
                				out.close();
                			} catch(Throwable ignore) {}
                			// The rotated copy, not the source path, becomes the file that is
                			// uploaded.
                			mFile = rotatedFile;
                		}
            		}
            	}
            	// The image is sent as the multipart file part named "filename".
            	builder.addBinaryBody("filename", mFile);
            	
                postRequest.setEntity(builder.build());

                HttpResponse httpResponse = httpClient.execute(postRequest);

                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                Log.e("test", "SC:"+statusCode);
                
                HttpEntity httpEntity = httpResponse.getEntity();

                // The whole body is read as UTF-8 lines joined with no separators, which still
                // gives valid JSON text.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
              			httpResponse.getEntity().getContent(), "UTF-8"));

              	String sResponse;
              	StringBuilder responseBuilder = new StringBuilder();

              	while ((sResponse = reader.readLine()) != null) {
              		responseBuilder = responseBuilder.append(sResponse);
              	}

                // Expects a top-level object with a "data" array; if it is missing, the
                // JSONException is caught below and array stays null.
                JSONObject loJsonResult = new JSONObject(responseBuilder.toString());
	            array = loJsonResult.getJSONArray("data");
	            Log.e("test", "Response: "+responseBuilder);
            } catch (ClientProtocolException e) {
            	e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (JSONException e) {
				e.printStackTrace();
			} catch (GeneralException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(Void param)
		{
			// The camera path is cleared once any upload finishes.
			uriString = "";
			try{
	        	// Removal by reference works wherever the placeholder now sits in the list.
	        	objects.remove(dummy);
				
				if(array != null && array.length() > 0){
					// oldDate is the day key of the current last entry, so the first returned
					// message from a different day gets a divider first.
					String oldDate = "";
					if(objects.size() > 0){
						SsmMessagesPO mLastPO = objects.get(objects.size()-1);
						oldDate = formatDate.format(format.parse(mLastPO.getDateSent()));
					}
					for (int i = 0; i < array.length(); i++) {
		                JSONObject obj = array.getJSONObject(i);
		                SsmMessagesPO po = getJacksonObjMapper().readValue(obj.toString(), SsmMessagesPO.class);
		                // Messages the store already has are skipped, so a message the server
		                // sends twice is neither listed twice nor stored twice.
		                if(!notesDB.checkMessageExistsInDB(po.getMessageId())){
		                	String newDate = formatDate.format(format.parse(po.getDateSent()));
		                	if(!oldDate.equals(newDate)){
		                		SsmMessagesPO mMessage = new SsmMessagesPO();
		                		Date tempDate = format.parse(po.getDateSent());
		                		// One day is added to a copy of the date; if the copy is today,
		                		// the message is from yesterday. A message from 23:00 the day
		                		// before moves to 23:00 today and is labelled "YESTERDAY".
		                		Date tomorrowDate = (Date) tempDate.clone();
		                		tomorrowDate.setDate(tomorrowDate.getDate()+1);
		                		if(DateUtil.isToday(tempDate)){
		                			mMessage.setDateSent("TODAY");
		                		}else if(DateUtil.isToday(tomorrowDate)){
		                			mMessage.setDateSent("YESTERDAY");
		                		}else{
		                			// Days before yesterday are labelled with the dd-MM-yyyy key
		                			// itself.
		                			mMessage.setDateSent(formatDate.format(tempDate));
		                		}
		                		objects.add(mMessage);
		                		oldDate = newDate;
		                	}
		                	
		                	objects.add(po);
		                	// The store is opened and closed around each single insert.
		                	notesDB.open();
		                	notesDB.addSsmMessageToDB(po, shortlistId);
		                	notesDB.close();
		                }
		                // Photo URLs are collected for every returned message, including ones
		                // already stored.
		                if(!StringUtil.isNullOrEmpty(po.getPhotoUrl())){
		                	photoUrl.add(po.getPhotoUrl());
		                }
		                Log.v("photourlafterloadimage", String.valueOf(photoUrl));
		            }
					textViewNoMessage.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					// Position objects.size() is one past the last index, which scrolls to the
					// end.
					listV.setSelection(objects.size());
				}
	        } 
			
			catch (ParseException e) {
				e.printStackTrace();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (JsonParseException e) {
				e.printStackTrace();
			}
			catch (JsonMappingException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void removeDummySsmMessage(){
		// Drops whatever entry is last; SendMessage's response handler calls it to take out the
		// placeholder it appended.
		objects.remove(objects.size()-1);
	}
	
	// Maps an EXIF orientation value to a rotation angle in degrees
	private int rotateOrientation(int orien){
        // Other orientation values, such as the flips and the -99 default, give 0, which callers
        // treat as no rotation needed.
        int rotateAngle = 0;
        switch(orien){
	        case ExifInterface.ORIENTATION_ROTATE_90:
	        rotateAngle = 90;
	        break;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	        rotateAngle = 180;
	        break;
	        case ExifInterface.ORIENTATION_ROTATE_270:
	        rotateAngle = 270;
        }



        return rotateAngle;
	}

	/**
	 * Looks up the file path in the MediaStore DATA column. Returns null when the provider gives
	 * no cursor or has no DATA column. Other failures propagate.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    try {
	        String[] proj = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    } catch (NullPointerException | IllegalArgumentException e) {
	        return null;
	    }
	}
	/**
	 * Wires the send area, the image-source dialog and pull-to-refresh; it needs listV, so
	 * setViews calls it last.
	 */
	public void registerClickListeners() {

		RelativeLayout relativeL = (RelativeLayout) findViewById(R.id.relativeLWriteButton);
		ImageButton cameraButton = (ImageButton) findViewById(R.id.imageButton1);
		final EditText messageText = (EditText) findViewById(R.id.editTextMessage);
		relativeL.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Whitespace-only input is ignored, but the untrimmed text is what gets sent.
				if(messageText.getText().toString().trim().length()>0)
				{
					SendMessage(messageText.getText().toString());
		            // The field is cleared as soon as the request is queued, not when the server
		            // confirms it.
		            messageText.setText("");
				}
			}
			
		});
		
		cameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyClientChatActivityTemp.this);
				builder.setTitle("Choose Image Source");
				builder.setItems(
						new CharSequence[] {"Gallery", "Camera" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The item index picks the source: 0 is the gallery and 1 is the
								// camera, and each is also the request code that onActivityResult
								// checks.
								switch (which) {
								default:
									break;
					
								case 0:
									// Gallery
									Intent pickPhotoIntent = new Intent(
											Intent.ACTION_GET_CONTENT);
									pickPhotoIntent.setType("image/*");
									Intent intent = Intent.createChooser(pickPhotoIntent,
											"Choose a Picture");
									startActivityForResult(intent, 0);
									
									break;
					
								case 1:
									// Camera
									Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				    				File file;
				    				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				    					file = new File(Environment.getExternalStorageDirectory(), "AgentConnect/");
				    				} else {
				    					file = getCacheDir();
				    				}
				    				
				    				if(!file.exists()){
				    					file.mkdirs();
				    				}
				    				
				    				// The output file is named from the capture time, down to the
				    				// second.
				    				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
					    			String fileName = formatter.format(new Date()) + ".jpg";
									File photoFile = new File(Environment.getExternalStorageDirectory(), "AgentConnect/"+fileName);
									// From Android N a FileProvider content URI is passed, with a
									// read grant; older versions get a plain file URI.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					    				cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					    				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MyClientChatActivityTemp.this, "sg.eldaza.mobile.fileProvider", photoFile));
					    			}else{
					    				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					    			}
									
				    				// The path is kept in a field because the camera returns only
				    				// a result code, not the file.
				    				uriString = photoFile.getAbsolutePath();
									startActivityForResult(cameraIntent,1);
									
									break;
								}
								   
							}
						});
				builder.show();
			}
		});
	
		listV.setOnRefreshListener(new PinnedSectionListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Passing true sends the second entry's time as the timestamp, so only older
				// messages come back.
				RetrieveNotesBeforeTime(true);
				// Marked complete at once; the request itself finishes later and updates the list
				// in its handler.
				listV.onRefreshComplete();
			}
		});
		
	}
	
	/**
	 * Adds a placeholder, then posts the text. The reply's "data" array holds the stored message
	 * and any others after the timestamp, and these replace the placeholder.
	 */
	private void SendMessage(String msg) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		
		Map<String, String> paraMap = simpleKeyAndValue(MyClientChatActivityTemp.this);

		paraMap.put("action", "addNotesByShortlistId");
		paraMap.put("encryptedUserId", encryptedUserId);
		paraMap.put("shortlistId", shortlistId);
		paraMap.put("message", msg);
		// Read before the placeholder is appended, so it is the last real or divider entry's time.
		if (objects.size() > 0) {
			paraMap.put("timestamp", objects.get(objects.size() - 1).getDateSent());
		}
		// The placeholder carries the local send time and shows until the reply arrives.
		addDummySsmMessage(msg, format.format(new Date()), null);
		SimpleRequestResponseTask req = new SimpleRequestResponseTask(
				MyClientChatActivityTemp.this, PackageUtil.getBaseUrl(MyClientChatActivityTemp.this)
						+ Constants.consumerAPI, paraMap, "data",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject response)
							throws Exception {
						JSONArray array = response.getJSONArray("data");
						// The placeholder is removed only when the reply has messages; an empty
						// array leaves it in the list.
						if(array.length() > 0){
							removeDummySsmMessage();
							for (int i = 0; i < array.length(); i++) {
				                // oldDate is recomputed from the current last entry on each pass,
				                // after the previous pass's appends.
				                String oldDate = "";
								JSONObject obj;
								try {
									
									if(objects.size() > 0){
										SsmMessagesPO mLastPO = objects.get(objects.size()-1);
										oldDate = formatDate.format(format.parse(mLastPO.getDateSent()));
									}
									
									obj = array.getJSONObject(i);
									
									SsmMessagesPO po = getJacksonObjMapper().readValue(obj.toString(), SsmMessagesPO.class);
									
					                // Already stored messages are skipped, so the sent message is
					                // not listed twice.
					                if(!notesDB.checkMessageExistsInDB(po.getMessageId())){
					                	String newDate = formatDate.format(format.parse(po.getDateSent()));
					                	if(!oldDate.equals(newDate)){
					                		SsmMessagesPO mMessage = new SsmMessagesPO();
					                		Date tempDate = format.parse(po.getDateSent());
					                		Date tomorrowDate = (Date) tempDate.clone();
					                		tomorrowDate.setDate(tomorrowDate.getDate()+1);
					                		if(DateUtil.isToday(tempDate)){
					                			mMessage.setDateSent("TODAY");
					                		}else if(DateUtil.isToday(tomorrowDate)){
					                			mMessage.setDateSent("YESTERDAY");
					                		}else{
					                			mMessage.setDateSent(formatDate.format(tempDate));
					                		}
					                		
					                		objects.add(mMessage);
					                	}
					                	
					                	objects.add(po);
					                	notesDB.open();
					                	notesDB.addSsmMessageToDB(po, shortlistId);
					                	
					                	notesDB.close();
					                }

					                textViewNoMessage.setVisibility(View.GONE);
									
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
				            }
							
							// Captured after the appends, so setSelection scrolls to the end.
							int size = objects.size();
							adapter.notifyDataSetChanged();
							listV.setSelection(size);
			            } 
							
						pBar.setVisibility(View.GONE);
					}
				});
		// Shows the chat progress indicator instead of the general progress bar.
		req.setShowChatingProgressBar(true);
		req.setShowProgressBar(false).execute();

	}
	
	/**
	 * With first false (initial load) no timestamp is sent and the server returns its latest
	 * batch; with first true (pull-to-refresh) messages before the second entry's time are
	 * requested.
	 */
	private void RetrieveNotesBeforeTime(boolean first){
		Map<String, String> paraMap = simpleKeyAndValue(MyClientChatActivityTemp.this);

		paraMap.put("action", "getNotesByShortlistIdBeforeTime");
		paraMap.put("encryptedUserId", encryptedUserId);
		paraMap.put("shortlistId", shortlistId);
		// Needs at least two entries, because index 0 is skipped; the fetch paths put a day
		// divider before each new day's first message.
		if(first && objects.size() > 1){
			paraMap.put("timestamp", objects.get(1).getDateSent());
		}
		
		SimpleRequestResponseTask req = new SimpleRequestResponseTask(MyClientChatActivityTemp.this,
				PackageUtil.getBaseUrl(MyClientChatActivityTemp.this) + Constants.consumerAPI, paraMap,
				"data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject response) throws Exception {

						// A null or missing "data" is treated as no messages, and the progress bar
						// is still hidden.
						if ((!response.isNull("data"))) {

							JSONArray array = response.getJSONArray("data");
							// New entries are collected here and inserted at the front in one
							// step, so existing entries keep their order.
							List<SsmMessagesPO> dateList = new ArrayList<SsmMessagesPO>();
							if(array.length() > 0){
								String oldDate = "";
								if(objects.size() > 0){
									SsmMessagesPO mLastPO = objects.get(objects.size()-1);
									oldDate = formatDate.format(format.parse(mLastPO.getDateSent()));
								}
								// Size before insertion. With 10 entries and 4 added,
								// setSelection(10) shows the entry that was at index 6 before.
								int size = objects.size();
								// The array is walked from its last element to its first while
								// building dateList, which is then put in front of the existing
								// entries.
								for (int i = array.length()-1; i >= 0; i--) {
									JSONObject obj = array.getJSONObject(i);
									SsmMessagesPO po = getJacksonObjMapper().readValue(obj.toString(), SsmMessagesPO.class);
									
						            if(!notesDB.checkMessageExistsInDB(po.getMessageId()))
						            {
						            	String newDate = formatDate.format(format.parse(po.getDateSent()));
					                	if(!oldDate.equals(newDate)){
					                		SsmMessagesPO mMessage = new SsmMessagesPO();
					                		Date tempDate = format.parse(po.getDateSent());
					                		Date tomorrowDate = (Date) tempDate.clone();
					                		tomorrowDate.setDate(tomorrowDate.getDate()+1);
					                		if(DateUtil.isToday(tempDate)){
					                			mMessage.setDateSent("TODAY");
					                		}else if(DateUtil.isToday(tomorrowDate)){
					                			mMessage.setDateSent("YESTERDAY");
					                		}else{
					                			mMessage.setDateSent(formatDate.format(tempDate));
					                		}
					                		dateList.add(mMessage);
					                		oldDate = newDate;
					                	}
						            	dateList.add(po);
						            	textViewNoMessage.setVisibility(View.GONE);
						            	notesDB.open();
						            	notesDB.addSsmMessageToDB(po, shortlistId);
						            	
						            	notesDB.close();
						            }
						            if(!StringUtil.isNullOrEmpty(po.getPhotoUrl())){
					                	photoUrl.add(po.getPhotoUrl());
					                }
						            Log.v("url photo time = ", String.valueOf(photoUrl));
						        }
								// Inserting at index 0 places the fetched messages before
								// everything already shown.
								objects.addAll(0, dateList);
								adapter.notifyDataSetChanged();
								listV.setSelection(size);
							}
						}
						pBar.setVisibility(View.GONE);
					}
					
				});
		req.setShowChatingProgressBar(true);
		req.setShowProgressBar(false).execute();
	}
	
	/**
	 * Reads the last entry, so the list must not be empty; setViews and updateNotes both call this
	 * only when it has entries.
	 */
	private void RetrieveNotesAfterTime(){
		Map<String, String> paraMap = simpleKeyAndValue(MyClientChatActivityTemp.this);

		paraMap.put("action", "getNotesByShortlistIdAfterTime");
		paraMap.put("encryptedUserId", encryptedUserId);
		paraMap.put("shortlistId", shortlistId);
		// Only messages after the last entry's time are requested.
		paraMap.put("timestamp", objects.get(objects.size()-1).getDateSent());

		SimpleRequestResponseTask req = new SimpleRequestResponseTask(MyClientChatActivityTemp.this,
				PackageUtil.getBaseUrl(MyClientChatActivityTemp.this) + Constants.consumerAPI, paraMap,
				"data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject response) throws Exception {

						if ((!response.isNull("data"))) {

							JSONArray array = response.getJSONArray("data");
							if(array.length() > 0){
								String oldDate = "";
								if(objects.size() > 0){
									SsmMessagesPO mLastPO = objects.get(objects.size()-1);
									oldDate = formatDate.format(format.parse(mLastPO.getDateSent()));
								}
								// Size before appending, so setSelection(size) lands on the first
								// new entry: with 12 entries, index 12 is the first added divider
								// or message.
								int size = objects.size();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									SsmMessagesPO po = getJacksonObjMapper().readValue(obj.toString(), SsmMessagesPO.class);
									
						            if(!notesDB.checkMessageExistsInDB(po.getMessageId()))
						            {
						            	String newDate = formatDate.format(format.parse(po.getDateSent()));
					                	if(!oldDate.equals(newDate)){
					                		SsmMessagesPO mMessage = new SsmMessagesPO();
					                		Date tempDate = format.parse(po.getDateSent());
					                		Date tomorrowDate = (Date) tempDate.clone();
					                		tomorrowDate.setDate(tomorrowDate.getDate()+1);
					                		if(DateUtil.isToday(tempDate)){
					                			mMessage.setDateSent("TODAY");
					                		}else if(DateUtil.isToday(tomorrowDate)){
					                			mMessage.setDateSent("YESTERDAY");
					                		}else{
					                			mMessage.setDateSent(formatDate.format(tempDate));
					                		}
					                		objects.add(mMessage);
					                		oldDate = newDate;
					                	}
					                	objects.add(po);
						            	notesDB.open();
						            	notesDB.addSsmMessageToDB(po, shortlistId);
						            	
						            	notesDB.close();
						            }
									
									// Earlier matching copies of the URL are removed before it is
									// appended, which moves it to the end of photoUrl.
									if(!StringUtil.isNullOrEmpty(po.getPhotoUrl())){
										for(int j = 0; j < photoUrl.size(); j++){
											if(photoUrl.get(j).equals(po.getPhotoUrl()))
												photoUrl.remove(j);
										}
										photoUrl.add(po.getPhotoUrl());
						            }
									Log.v("photo url size = ", String.valueOf(photoUrl.size()));
						            Log.v("photo url After time = ", String.valueOf(photoUrl));
						        }
								textViewNoMessage.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								listV.setSelection(size);
							}
							// Hidden only inside the null check, so a reply with no "data" leaves
							// the indicator as it was.
							pBar.setVisibility(View.GONE);
						}
					}
					
				});
		req.setShowChatingProgressBar(true);
		req.setShowProgressBar(false).execute();
	}

	/**
	 * Builds a placeholder entry. With a non-empty photoUrl it becomes an image entry with that
	 * path as both photo and thumbnail and no text; otherwise it holds the message text.
	 */
	private void addDummySsmMessage(String message, String dateSent, String photoUrl)
	{
		SsmMessagesPO po = new SsmMessagesPO();
		if(StringUtil.isNullOrEmpty(photoUrl))
			po.setMessage(message);
		else
		{
			po.setPhotoUrl(photoUrl);
			po.setThumbUrl(photoUrl);
		}
		po.setDateSent(dateSent);
		po.setSourceUserEncryptedId(encryptedUserId);
		objects.add(po);
		// The adapter is notified so the placeholder appears at once.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Builds the device and app parameters shared by every request. The context must be an
	 * Activity, or the cast fails; that failure, like any other thrown here, is caught and null is
	 * returned.
	 */
	public static Map<String, String> simpleKeyAndValue(Context context) {
		try {
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("deviceType", PackageUtil.getMobileDeviceType((Activity) context));
			paraMap.put("version", PackageUtil.getAppVersionName(context));
			paraMap.put("osversion", PackageUtil.getOsVersion());
			paraMap.put("appName", PackageUtil.getAppName());
			paraMap.put("deviceModel", PackageUtil.getDeviceModel(context));
			paraMap.put("uid", PackageUtil.getDeviceId(context));
			return paraMap;
		} catch (GeneralException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
