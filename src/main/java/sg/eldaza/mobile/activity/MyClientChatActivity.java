/*
 * Runs a chat screen for one shortlist. Messages are read first from the local NotesDao cache,
 * then fetched from the consumer API, merged into the list the adapter shows, and written back to
 * the cache. Text sends and image uploads each add a placeholder row at once, post to the server,
 * then remove that row and append the rows the reply returns. Every merge path skips messages
 * whose id is already cached, and it inserts a date header row (TODAY, YESTERDAY or dd-MM-yyyy)
 * when the day changes. All paths share the objects and photoUrl lists, and the DAO is opened and
 * closed around its calls.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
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
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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

public class MyClientChatActivity extends BaseActivity {

	private ImageView imageView_back;
	private PinnedSectionListView listV;
	private ProgressBar pBar;

	private TextView textViewNoMessage;

	private String photoPath;
	/**
	 * Absolute path of the file the camera was asked to write. It is set just before the capture
	 * starts, read in onActivityResult, and reset to empty when any upload finishes.
	 */
	private String uriString;

	/**
	 * Rows the adapter shows. Message rows are mixed with header rows whose dateSent holds a label
	 * instead of a timestamp, and with placeholders while a send is pending. Newer rows are
	 * appended at the end and older rows are inserted at the front.
	 */
	private List<SsmMessagesPO> objects = new ArrayList<SsmMessagesPO>();
	private NotesArrayAdapter adapter;
	public String encryptedUserId;

	public String shortlistId;

	/**
	 * Server timestamps are parsed with this pattern and reformatted by formatDate into a
	 * dd-MM-yyyy day key. Two messages share a header only when their day keys are the same
	 * string.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
	/**
	 * Photo URLs of loaded messages. It is seeded from cached rows in setViews and filled from
	 * fetched rows. RetrieveNotesAfterTime moves a repeated URL to the end, while the other paths
	 * only append.
	 */
	public List<String> photoUrl;

	private AutoChangeBackgroundButton buttonInfo;
	private boolean hidden = false;
	private NotesDao notesDB;
	private static MyClientChatActivity myClientChatAc;
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_STATE_READ_PHONE_STATE = 1212;

	/**
	 * Returns the screen last set up by setViews, or null before any has been set up. onDestroy
	 * does not clear the reference.
	 */
	public static MyClientChatActivity getInstance(){
		return myClientChatAc;
	}
	@Override
	void getParametersFromIntent() {
		// Without the extra, shortlistId is empty rather than null, so every request still carries
		// a shortlistId field.
		if (getIntent().hasExtra("shortListId")) {
			shortlistId = getIntent().getStringExtra("shortListId");
		}else{
			shortlistId = "";
		}
	}

	@Override
	void setViews() {
		// Publishing the screen first lets getInstance return it while the rest of setup runs.
		myClientChatAc = this;
		encryptedUserId = UserDao.getEncryptedUserId(this);
		((TextView) this.findViewById(R.id.textView_titleGlobal)).setText("Chat Box");

		textViewNoMessage = (TextView) findViewById(R.id.textViewNoMessage);

		imageView_back = (ImageView) this.findViewById(R.id.imageView_back);

		pBar = (ProgressBar)findViewById(R.id.loading);

		notesDB = new NotesDao(this);

		// The adapter is created over the current list before the cached rows are loaded into
		// objects.
		adapter = new NotesArrayAdapter(this, R.layout.notes_self_cell,objects);
		listV = (PinnedSectionListView) findViewById(R.id.listViewNotesArea);

		if(photoUrl==null){
			photoUrl = new ArrayList<String>();
		}

		notesDB.open();
		objects = notesDB.getSsmMessagesFromDB(objects,shortlistId);

		listV.setAdapter(adapter);
		notesDB.close();

		// The cache decides the first request. With no cached rows the latest page is fetched;
		// otherwise only messages after the last cached row are fetched.
		if(objects.size()==0){
			try {
				RetrieveNotesBeforeTime(false);
			} catch (GeneralException e) {
				e.printStackTrace();
			}
		}else{
			// Seeds photoUrl from cached rows, so the list holds their photos before any fetch
			// returns.
			for (int i = 0; i < objects.size(); i++) {
				if(!StringUtil.isNullOrEmpty(objects.get(i).getPhotoUrl())){
					photoUrl.add(objects.get(i).getPhotoUrl());	
				}
			}
			RetrieveNotesAfterTime();
		}
		Log.v("photo url = ", String.valueOf(photoUrl));
		// Scrolls to the last row. For an empty list the index is -1.
		listV.setSelection(objects.size() - 1);
		registerClickListeners();

		imageView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the gallery chooser; its result code is not checked, and a cancelled
		// pick arrives with null data. A pick that gives no file path is not uploaded. Any other
		// code is the camera, which wrote to the path kept in uriString and counts only on RESULT_OK.
		if (requestCode == 0) {
			if (null != data) {
				Uri uri = data.getData();
				String path = getRealPathFromURI(uri);
				if (path != null) {
					new UploadImage(path).execute(path);
				}
			}
		} else {
			if (resultCode == Activity.RESULT_OK) {
				new UploadImage(uriString).execute(uriString);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the adapter's image loader caches, both in memory and on disk, when the screen
		// goes away.
		adapter.imageLoader.clearMemoryCache();
		adapter.imageLoader.clearDiscCache();
	}
	/**
	 * Public entry point for pulling new messages. It fetches newer-than-last only when rows
	 * exist, because RetrieveNotesAfterTime reads the last row. Otherwise it fetches the latest
	 * page.
	 */
	public void updateNotes() {
		if(objects.size()>0){
			RetrieveNotesAfterTime();	
		}else{
			try {
				RetrieveNotesBeforeTime(false);
			} catch (GeneralException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Turns a picked content URI into a file path for the upload. Any exception, such as a URI
	 * that is not a document URI on the newer branch, makes it return null.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String result = null;
			// Up to API 18 the DATA column is read straight from the given URI.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				String[] proj = { MediaStore.Images.Media.DATA };
				CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, proj, null, null, null);
				Cursor cursor = loader.loadInBackground();
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// Only the first row is read. With no row the read throws, and the catch below
					// turns that into null.
					cursor.moveToFirst();
					result = cursor.getString(column_index);
				}
			} else {
				// Newer releases treat the URI as a document. The part after the colon, such as 42
				// from image:42, is looked up by _ID in external MediaStore images. No match
				// leaves the result empty rather than null.
				result = "";

				// Get image id from the document id
				String wholeID = DocumentsContract.getDocumentId(contentUri);

				String id = wholeID.split(":")[1];

				String[] column = { MediaStore.Images.Media.DATA };

				// where id is equal to
				String sel = MediaStore.Images.Media._ID + "=?";

				Cursor cursor = this.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						column, sel, new String[] { id }, null);

				
				int columnIndex = cursor.getColumnIndex(column[0]);

				if (cursor.moveToFirst()) {
					result = cursor.getString(columnIndex);
				}
				cursor.close();

				return result;
			}
			return result;
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public void registerClickListeners() {

		RelativeLayout btnSendMessage = (RelativeLayout) this.findViewById(R.id.relativeLWriteButton);
		ImageButton btnSendPhoto = (ImageButton) this.findViewById(R.id.imageButton1);
		final EditText messageText = (EditText) this.findViewById(R.id.editTextMessage);

		btnSendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input sends nothing. Otherwise the untrimmed text is
				// sent and the box is cleared.
				if (messageText.getText().toString().trim().length() > 0) {
					SendMessage(messageText.getText().toString());
					messageText.setText("");
				}
			}
		});

		btnSendPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder chooseClassBuilder = new AlertDialog.Builder(MyClientChatActivity.this);
				chooseClassBuilder.setTitle("Choose Image Source");

				final CharSequence[] chooseClassArray = new CharSequence[] { "Gallery", "Camera" };

				chooseClassBuilder.setItems(chooseClassArray, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choice 0 opens a picker for any image type with request code 0, which
						// onActivityResult handles as the gallery path. Choice 1 starts the camera
						// with request code 1.
						switch (which) {
						case 0:
							final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
							galleryIntent.setType("image/*");
							final Intent chooserIntent = Intent.createChooser(galleryIntent, "Choose a Picture");
							startActivityForResult(chooserIntent, 0);
							return;
						case 1:

							final String dir = "AgentConnect";

							Intent intent = null;
							intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File newdir = null;
							// mkdirs creates whichever directory is chosen when it is missing. The
							// photo file below is always placed under the shared storage root.
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								newdir = new File(Environment.getExternalStorageDirectory(), dir + "/");
							} else {
								newdir = getCacheDir();
							}
							if (!newdir.exists()) {
								newdir.mkdirs();
							}

							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

							// The file is named by the capture time to the second, with a .jpg
							// suffix.
							String picName = dateFormat.format(new Date()) + ".jpg";
							File a = new File(Environment.getExternalStorageDirectory(), dir + "/" + picName);

							// From API 24 the camera gets a FileProvider content URI with read
							// permission, because file URIs may not be passed to other apps there.
							// Older releases get a plain file URI.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								Uri photoURI = FileProvider.getUriForFile(MyClientChatActivity.this,
										"sg.eldaza.mobile.fileProvider", a);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
							} else {
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(a));
							}

							// The path is kept so onActivityResult can upload that file once the
							// camera returns.
							uriString = a.getAbsolutePath();
							startActivityForResult(intent, 1);
							break;
						}
					}
				});

				chooseClassBuilder.show();

			}
		});

		// Pulling down asks for messages older than the first message row.
		listV.setOnRefreshListener(new PinnedSectionListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				try {
					RetrieveNotesBeforeTime(true);
				} catch (GeneralException e) {
					e.printStackTrace();
				}
				listV.onRefreshComplete();
			}
		});
	}

	/**
	 * Posts one text message. The timestamp is the dateSent of the last row, read before the
	 * placeholder is appended.
	 */
	private void SendMessage(final String message) {

		// Uses the same pattern as the field it shadows; the reply handler below parses with this
		// local copy.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		final Map<String, String> postContent;
		// simpleKeyAndValue builds a new map on each call, so the null test and the use each get
		// their own map.
		if (simpleKeyAndValue(this) == null) {
			postContent = new HashMap<String, String>();
		} else {
			postContent = simpleKeyAndValue(this);
		}
		postContent.put("action", "addNotesByShortlistId");
		postContent.put("encryptedUserId", encryptedUserId);
		postContent.put("shortlistId", shortlistId);
		postContent.put("message", message);

		if (objects.size() > 0) {
			SsmMessagesPO objectsLastDate = objects.get(objects.size() - 1);
			postContent.put("timestamp", objectsLastDate.getDateSent());
		}

		// The placeholder shows the text at once with the local send time and this user's id. Its
		// reference is kept so the reply or a failure removes exactly that row.
		addDummySsmMessage(message, format.format(new Date()), null);
		final SsmMessagesPO dummy = objects.get(objects.size() - 1);

		pBar.setVisibility(View.VISIBLE);

		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerAPI, postContent,
				"data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsonResponse) throws Exception {

						// This send's placeholder is removed first, whatever the reply, before any
						// fetched rows are appended; a failure removes it too.
						objects.remove(dummy);
						adapter.notifyDataSetChanged();
						JSONArray dataArray = jsonResponse.getJSONArray("data");

						if (dataArray.length() > 0) {

							int objectSize = 0;
							for (int i = 0; i < dataArray.length(); i++) {
								try {
									JSONObject myJSON = null;
									SsmMessagesPO notes;

									String _tempCheckDate = "";

									// The day key is recomputed for each item from whatever row is
									// now last, so a message just appended becomes the comparison
									// for the next one.
									if (objects.size() > 0) {
										SsmMessagesPO objectsLastDate = objects.get(objects.size() - 1);
										_tempCheckDate = formatDate.format(format.parse(objectsLastDate.getDateSent()));
									}

									myJSON = dataArray.getJSONObject(i);
									notes = getJacksonObjMapper().readValue(myJSON.toString(), SsmMessagesPO.class);

									notesDB.open();
									boolean isItemExist = notesDB.checkMessageExistsInDB(notes.getMessageId());
									notesDB.close();

									if (isItemExist == false) {
										// insert a date header when the day changes
										if (!_tempCheckDate
												.equals(formatDate.format(format.parse(notes.getDateSent())))) {

											SsmMessagesPO notes2 = new SsmMessagesPO();

											Date theDate = format.parse(notes.getDateSent());
											// Yesterday test: one day is added to the message
											// date, and if that lands on today the header reads
											// YESTERDAY. A message sent at 23:50 the day before
											// today becomes today after one day, so its header is
											// YESTERDAY.
											Date yesterddayDate = (Date) theDate.clone();

											yesterddayDate.setDate(theDate.getDate() + 1);

											if (DateUtil.isToday(theDate)) {
												notes2.setDateSent("TODAY");
											} else if (DateUtil.isToday(yesterddayDate)) {
												notes2.setDateSent("YESTERDAY");
											} else {
												notes2.setDateSent(formatDate.format(theDate));
											}

											objects.add(notes2);
										}

										objects.add(notes);
										notesDB.open();
										notesDB.addSsmMessageToDB(notes, shortlistId);
										notesDB.close();
									}

									textViewNoMessage.setVisibility(View.GONE);

								} catch (ParseException e) {
									e.printStackTrace();
								}

							}

							objectSize = objects.size();
							adapter.notifyDataSetChanged();
							// The index equals the row count, which is one past the last row.
							listV.setSelection(objectSize);
						}
						pBar.setVisibility(View.GONE);
					}
				}) {

			@Override
			protected void actionOnFailure() {
				super.actionOnFailure();
				// On failure the placeholder goes and nothing is appended.
				objects.remove(dummy);
				adapter.notifyDataSetChanged();
				pBar.setVisibility(View.GONE);
			}
		}.setShowProgressBar(false).execute();
	}

	/**
	 * Pull-to-refresh passes the dateSent of row 1, because row 0 is the date header of the oldest
	 * day. With fewer than two rows there is no such message, and the latest page is fetched
	 * without a timestamp, as for an empty list.
	 */
	private void RetrieveNotesBeforeTime(boolean isFromPullToRefresh) throws GeneralException {
		final Map<String, String> postContent;
		if (simpleKeyAndValue(this) == null) {
			postContent = new HashMap<String, String>();
		} else {
			postContent = simpleKeyAndValue(this);
		}
		postContent.put("action", "getNotesByShortlistIdBeforeTime");
		postContent.put("encryptedUserId", encryptedUserId);
		postContent.put("shortlistId", shortlistId);
		if (isFromPullToRefresh && objects.size() > 1) {
			postContent.put("timestamp", objects.get(1).getDateSent());
		}
		pBar.setVisibility(View.VISIBLE);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerAPI, postContent,
				"data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonResponse) throws Exception {

				// A null data field only hides the progress bar.
				if (!jsonResponse.isNull("data")) {
					JSONArray dataArray = jsonResponse.getJSONArray("data");
					// Older rows are built in a separate list and inserted at the front in one
					// step, so the existing rows keep their order after them.
					List<SsmMessagesPO> tempobject = new ArrayList<SsmMessagesPO>();
					if (dataArray.length() > 0) {
						String _tempCheckDate = "";
						int objectSize = 0;

						JSONObject myJSON = null;
						SsmMessagesPO notes;

						// The day key starts from the newest existing row, not the oldest.
						if (objects.size() > 0) {
							SsmMessagesPO objectsLastDate = objects.get(objects.size() - 1);
							_tempCheckDate = formatDate.format(format.parse(objectsLastDate.getDateSent()));
						}

						// The row count before the insert, later used as the scroll position.
						objectSize = objects.size();

						// The array is walked from its last element to its first, and rows enter
						// tempobject in that order.
						for (int i = dataArray.length() - 1; i >= 0; i--) {
							myJSON = dataArray.getJSONObject(i);
							notes = getJacksonObjMapper().readValue(myJSON.toString(), SsmMessagesPO.class);

							notesDB.open();
							boolean isItemExist = notesDB.checkMessageExistsInDB(notes.getMessageId());
							notesDB.close();

							if (isItemExist == false) {
								if (!_tempCheckDate.equals(formatDate.format(format.parse(notes.getDateSent())))) {

									SsmMessagesPO notes2 = new SsmMessagesPO();

									Date theDate = format.parse(notes.getDateSent());
									Date yesterddayDate = (Date) theDate.clone();

									yesterddayDate.setDate(theDate.getDate() + 1);

									if (DateUtil.isToday(theDate)) {
										notes2.setDateSent("TODAY");
									} else if (DateUtil.isToday(yesterddayDate)) {
										notes2.setDateSent("YESTERDAY");
									} else {
										notes2.setDateSent(formatDate.format(theDate));
									}

									// Later items in this batch compare with this day, so a run of
									// same-day messages gets one header.
									_tempCheckDate = formatDate.format(theDate);

									tempobject.add(notes2);
								}

								tempobject.add(notes);

								textViewNoMessage.setVisibility(View.GONE);
								notesDB.open();
								notesDB.addSsmMessageToDB(notes, shortlistId);
								notesDB.close();
							}

							// Photo URLs are collected even for messages already in the cache.
							if (!StringUtil.isNullOrEmpty(notes.getPhotoUrl())) {
								photoUrl.add(notes.getPhotoUrl());
							}
							Log.v("photo", String.valueOf(photoUrl));
						}

						objects.addAll(0, tempobject);
						adapter.notifyDataSetChanged();
						// The old row count is used as an index into the new list, after the
						// prepend.
						listV.setSelection(objectSize);
					}
					pBar.setVisibility(View.GONE);
				} else {
					pBar.setVisibility(View.GONE);
				}
			}
		}) {

			@Override
			protected void actionOnFailure() {
				super.actionOnFailure();

				pBar.setVisibility(View.GONE);
			}
		}.setShowProgressBar(false).execute();
	}

	/**
	 * Fetches messages after the last row's dateSent. The list must not be empty, because get(size
	 * - 1) throws on an empty list. setViews and updateNotes only call this when rows exist.
	 */
	private void RetrieveNotesAfterTime() {
		final Map<String, String> postContent;
		if (simpleKeyAndValue(this) == null) {
			postContent = new HashMap<String, String>();
		} else {
			postContent = simpleKeyAndValue(this);
		}
		postContent.put("action", "getNotesByShortlistIdAfterTime");
		postContent.put("encryptedUserId", encryptedUserId);
		postContent.put("shortlistId", shortlistId);

		SsmMessagesPO objectsLastDate = objects.get(objects.size() - 1);
		postContent.put("timestamp", objectsLastDate.getDateSent());

		pBar.setVisibility(View.VISIBLE);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerAPI, postContent,
				"data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonResponse) throws Exception {

				if (!jsonResponse.isNull("data")) {
					JSONArray dataArray = jsonResponse.getJSONArray("data");
					if (dataArray.length() > 0) {
						String _tempCheckDate = "";
						int objectSize = 0;

						JSONObject myJSON = null;
						SsmMessagesPO notes;

						if (objects.size() > 0) {
							SsmMessagesPO objectsLastDate = objects.get(objects.size() - 1);
							_tempCheckDate = formatDate.format(format.parse(objectsLastDate.getDateSent()));
						}

						objectSize = objects.size();

						// Items are appended in array order. The day key is updated after each
						// header, unlike in SendMessage.
						for (int i = 0; i < dataArray.length(); i++) {
							myJSON = dataArray.getJSONObject(i);
							notes = getJacksonObjMapper().readValue(myJSON.toString(), SsmMessagesPO.class);

							notesDB.open();
							boolean isItemExist = notesDB.checkMessageExistsInDB(notes.getMessageId());
							notesDB.close();

							if (isItemExist == false) {
								if (!_tempCheckDate.equals(formatDate.format(format.parse(notes.getDateSent())))) {
									SsmMessagesPO notes2 = new SsmMessagesPO();

									Date theDate = format.parse(notes.getDateSent());
									Date yesterddayDate = (Date) theDate.clone();

									yesterddayDate.setDate(theDate.getDate() + 1);

									if (DateUtil.isToday(theDate)) {
										notes2.setDateSent("TODAY");
									} else if (DateUtil.isToday(yesterddayDate)) {
										notes2.setDateSent("YESTERDAY");
									} else {
										notes2.setDateSent(formatDate.format(theDate));
									}

									_tempCheckDate = formatDate.format(theDate);
									objects.add(notes2);
								}

								objects.add(notes);

								notesDB.open();
								notesDB.addSsmMessageToDB(notes, shortlistId);
								notesDB.close();
							}

							// A URL seen before is removed from its old place and appended, so it
							// ends up at the end of photoUrl.
							if (!StringUtil.isNullOrEmpty(notes.getPhotoUrl())) {
								for(int j=0;j<photoUrl.size();j++){
									if(photoUrl.get(j).equals(notes.getPhotoUrl())){
										photoUrl.remove(j);
									}
								}
								photoUrl.add(notes.getPhotoUrl());	
							}

							Log.v("photo url size = ", String.valueOf(photoUrl.size()));
							Log.v("photo url After time = ", String.valueOf(photoUrl));
						}

						// The no-message text is hidden once any item comes back, even when every
						// item was already cached.
						textViewNoMessage.setVisibility(View.GONE);

						adapter.notifyDataSetChanged();
						listV.setSelection(objectSize);
					}

					pBar.setVisibility(View.GONE);
				}
			}
		}) {

			@Override
			protected void actionOnFailure() {
				super.actionOnFailure();

				pBar.setVisibility(View.GONE);
			}
		}.setShowProgressBar(false).execute();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1212 is acted on. The map built here is not stored.
		if (requestCode == PERMISSION_STATE_READ_PHONE_STATE) {
			simpleKeyAndValue(getApplicationContext());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Appends a local row for a pending send. Text sends set only the message, while photos set
	 * both photo and thumb to the local path. The row has no message id, and the adapter is
	 * notified right away.
	 */
	private void addDummySsmMessage(String messagePara, String date, String photoPath) {
		SsmMessagesPO dummyMessage = new SsmMessagesPO();

		if (StringUtil.isNullOrEmpty(photoPath)) {
			dummyMessage.setMessage(messagePara);
		} else {
			dummyMessage.setPhotoUrl(photoPath);
			dummyMessage.setThumbUrl(photoPath);
		}

		dummyMessage.setDateSent(date);

		dummyMessage.setSourceUserEncryptedId(encryptedUserId);
		objects.add(dummyMessage);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Drops the last row, whichever it is, and does not notify the adapter. On an empty list it
	 * throws IndexOutOfBoundsException.
	 */
	public void removeDummySsmMessage() {
		objects.remove(objects.size() - 1);
	}

	/**
	 * Uploads one image as a multipart form and merges the reply. It is built in onActivityResult
	 * on the main thread, where the constructor appends the placeholder. doInBackground does the
	 * file and network work, and onPostExecute merges back on the main thread.
	 */
	public class UploadImage extends AsyncTask<String, Void, Void> {

		private String url;
		private String timestamp;
		private SsmMessagesPO dummy;

		/**
		 * Reply data array, set by doInBackground and read in onPostExecute. It stays null when
		 * the request or its parsing fails, and then only the placeholder is removed.
		 */
		JSONArray array;

		public UploadImage(String url) {
			this.url = url;
			if (objects.size() > 0) {
				timestamp = objects.get(objects.size() - 1).getDateSent();
			}
			addDummySsmMessage("", format.format(new Date()), url);
			dummy = objects.get(objects.size() - 1);
			Log.v("url = ", url);
		}

		@Override
		protected Void doInBackground(String... uri) {
			// The timeouts are in milliseconds: 100 s for connect and write, and 300 s for read.
			OkHttpClient okClient = new OkHttpClient.Builder().connectTimeout(100000, TimeUnit.MILLISECONDS)
					.writeTimeout(100000, TimeUnit.MILLISECONDS).readTimeout(300000, TimeUnit.MILLISECONDS).build();

			// Same endpoint and action as text sends. The device fields are added part by part
			// here rather than through simpleKeyAndValue.
			String urlAddress = PackageUtil.getBaseUrl(MyClientChatActivity.this) + Constants.consumerAPI;

			try {
				MultipartBody.Builder postDataBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
				postDataBuilder.addFormDataPart("action", "addNotesByShortlistId");
				postDataBuilder.addFormDataPart("appName", "Consumer");
				postDataBuilder.addFormDataPart("deviceModel", PackageUtil.getDeviceId(MyClientChatActivity.this));
				postDataBuilder.addFormDataPart("deviceType", PackageUtil.getMobileDeviceType(MyClientChatActivity.this));
				postDataBuilder.addFormDataPart("version", PackageUtil.getAppVersionName(MyClientChatActivity.this));
				postDataBuilder.addFormDataPart("osversion", PackageUtil.getOsVersion());
				postDataBuilder.addFormDataPart("uid", PackageUtil.getDeviceId(MyClientChatActivity.this));
				postDataBuilder.addFormDataPart("encryptedUserId", encryptedUserId);
				postDataBuilder.addFormDataPart("shortlistId", shortlistId);
				// The timestamp is the last row's, read by the constructor before it appended the
				// placeholder.
				if (timestamp != null) {
					postDataBuilder.addFormDataPart("timestamp", timestamp);
				}

				// Sample size 4 decodes a quarter of the width and height, so a 4000 by 3000 photo
				// becomes 1000 by 750. This decode happens only when the image must be rotated;
				// otherwise the file is sent at full size.
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inSampleSize = 4; // 1/4 of the original
				// image

				File imgFile;

				// Both callers pass exactly one path, so this branch is the one taken. The else
				// branch works on a fixed tempPic.jpg in the app's pictures directory.
				if (uri.length != 0) {
					imgFile = new File(uri[0]);
					ExifInterface ei = new ExifInterface(uri[0]);
					// When the tag is absent, the -99 default falls through rotateOrientation to 0
					// and the file is left alone, as is a tag that is present with value 0
					// (undefined).
					int rotateOrientation = rotateOrientation(
							ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99));

					// A rotated photo is decoded at reduced size, turned, and written to a temporary
					// file in the cache at JPEG quality 90, which is uploaded instead. The picked
					// gallery file or the camera file is left as it was.
					if (rotateOrientation > 0) {

						new BitmapFactory();
						Bitmap imgBitmap = BitmapFactory.decodeFile(uri[0], bmOptions);
						Matrix matrix = new Matrix();
						matrix.postRotate(rotateOrientation);

						Bitmap bmRotated = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(),
								imgBitmap.getHeight(), matrix, false);
						// createTempFile gives each rotated upload a new file name in the cache
						// directory.
						File rotatedFile = File.createTempFile("upload", ".jpg", getCacheDir());
						FileOutputStream out = null;

						try {
							out = new FileOutputStream(rotatedFile);
							bmRotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
							imgFile = rotatedFile;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								out.close();
							} catch (Throwable ignore) {
							}
						}
					}
				} else {
					imgFile = new File(
							getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");

					// In this branch the image is turned by a second EXIF read and written back
					// over tempPic.jpg itself.
					ExifInterface ei = new ExifInterface(
							getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
					int rotateOrientation = rotateOrientation(
							ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99));

					if (rotateOrientation > 0) {
						new BitmapFactory();
						Bitmap imgBitmap = BitmapFactory
								.decodeFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg",
										bmOptions);

						Matrix matrix = new Matrix();
						ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
						// This second read uses -1 as default.
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
						switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_270:
							matrix.postRotate(270);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							matrix.postRotate(180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_90:
							matrix.postRotate(90);
							break;
						}

						Bitmap bmRotated = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(),
								imgBitmap.getHeight(), matrix, false);
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(
									getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
							bmRotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
							imgFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								out.close();
							} catch (Throwable ignore) {
							}
						}
					}
				}

				// The part is named filename and carries the file's own name, so a rotated upload
				// goes out under its temp file name.
				postDataBuilder.addFormDataPart("filename", imgFile.getName(), RequestBody.create(imgFile, MediaType.parse("image/jpeg")));

				System.out.println("After adding lists of form data");

				Request request = new Request.Builder().addHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8").url(urlAddress)
						.post(postDataBuilder.build()).build();

				// execute blocks this background thread until the reply arrives or a timeout ends
				// it. The body is read line by line and joined without newlines before parsing.
				Response response = okClient.newCall(request).execute();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.body().byteStream(), "UTF-8"));
				System.out.println("Response from Server is : " + response);
				String result;
				StringBuilder sb = new StringBuilder();

				// read the original payload into a string
				while ((result = reader.readLine()) != null) {
					sb.append(result);
				}
				// Only the data array is kept. A reply without it throws JSONException, and array
				// stays null.
				array = new JSONObject(sb.toString()).getJSONArray("data");
				Log.e("test", "Response: " + sb);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// uriString is cleared for every finished upload, whether from the gallery or the
			// camera.
			uriString = "";
			try {

				// This upload's placeholder is removed first, whatever the reply, before any
				// fetched rows are appended.
				objects.remove(dummy);
				SsmMessagesPO notes;

				String _tempCheckDate = "";

				JSONObject myJSON;

				// Same merge as the other paths, but the day key is updated after each header. Any
				// exception in the loop stops the rest of the merge, while the placeholder is
				// already gone.
				if (array != null && array.length() > 0) {

					if (objects.size() > 0) {
						SsmMessagesPO objectsLastDate = objects.get(objects.size() - 1);
						_tempCheckDate = formatDate.format(format.parse(objectsLastDate.getDateSent()));
					}

					for (int i = 0; i < array.length(); i++) {
						myJSON = array.getJSONObject(i);
						notes = getJacksonObjMapper().readValue(myJSON.toString(), SsmMessagesPO.class);

						notesDB.open();
						boolean isItemExist = notesDB.checkMessageExistsInDB(notes.getMessageId());
						notesDB.close();

						if (isItemExist == false) {
							if (!_tempCheckDate.equals(formatDate.format(format.parse(notes.getDateSent())))) {
								SsmMessagesPO notes2 = new SsmMessagesPO();

								Date theDate = format.parse(notes.getDateSent());
								Date yesterddayDate = (Date) theDate.clone();

								yesterddayDate.setDate(theDate.getDate() + 1);

								if (DateUtil.isToday(theDate)) {
									notes2.setDateSent("TODAY");
								} else if (DateUtil.isToday(yesterddayDate)) {
									notes2.setDateSent("YESTERDAY");
								} else {
									notes2.setDateSent(formatDate.format(theDate));
								}

								objects.add(notes2);
								_tempCheckDate = formatDate.format(theDate);
							}
							objects.add(notes);

							notesDB.open();
							notesDB.addSsmMessageToDB(notes, shortlistId);
							notesDB.close();
						}

						if (!StringUtil.isNullOrEmpty(notes.getPhotoUrl())) {
							photoUrl.add(notes.getPhotoUrl());
						}
						Log.v("photo", String.valueOf(photoUrl));
					}

					textViewNoMessage.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					// Scrolls to the row count, one past the last row.
					listV.setSelection(objects.size());

				}

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Builds the device and app fields sent with each request. getMobileDeviceType needs an
	 * Activity: any other context makes the cast throw, which is caught, and null is returned.
	 */
	public static Map<String, String> simpleKeyAndValue(Context context) {
		try {
			Map<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("deviceType", PackageUtil.getMobileDeviceType((Activity) context));
			nameValuePairs.put("version", PackageUtil.getAppVersionName(context));
			nameValuePairs.put("osversion", PackageUtil.getOsVersion());
			nameValuePairs.put("appName", PackageUtil.getAppName());
			nameValuePairs.put("deviceModel", PackageUtil.getDeviceModel(context));
			nameValuePairs.put("uid", PackageUtil.getDeviceId(context));
			return nameValuePairs;
		} catch (GeneralException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// Maps an EXIF orientation value to the rotation in degrees
	private int rotateOrientation(int orientation) {
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_NORMAL:
			return 0;
		}

		// Flip and transpose orientations, the -99 default and the undefined value 0 all end here
		// as no rotation.
		return 0;
	}
	
	@Override
	int getRootLayout() {
		return R.layout.my_client_chatbox;
	}
}
