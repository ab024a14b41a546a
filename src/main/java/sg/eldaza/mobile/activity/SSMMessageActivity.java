/*
 * Shows one SSM conversation and lets the user send text and photos in it. On open it renders a
 * page of messages from the local SSMMessageDao, then asks the server for newer ones with the same
 * action-based POST endpoint used by every request here, stores them locally and reads them back
 * to render. ssmMessageList, removeViewCount, dateList and isLoadMoreVisible together mirror the
 * rows in chatMessagesLayout, so each method that adds or removes rows must update them in step.
 * Sending goes through startSendingMessage for text or SendImageMessage for a multipart photo
 * upload; when conversationId is still empty, createNewConvo first creates the conversation and
 * then sends the first message. setViews reads the fields that getParametersFromIntent fills, and
 * two broadcast receivers trigger refreshes when notifications arrive for the open conversation.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.CameraDialog;
import sg.eldaza.mobile.dialog.ContactDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.helper.LoadMainPageHelper;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.image.RoundedCornerImage;
import sg.eldaza.mobile.image.RoundedImageView;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

/**
 * Screen for a single conversation; conversationType together with name picks which of the single,
 * blast, group, My Circles or announcement layouts and click targets apply.
 */
public class SSMMessageActivity extends BaseActivity {

	/**
	 * Fetches a bitmap from a URL off the main thread with ImageUtil.getBitmapFromURL, then on the
	 * main thread crops it through imageRnd with 80 and shows it in the given ImageView.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView mImage;

		DownloadImageTask(ImageView image) {
			this.mImage = image;
		}

		/**
		 * Only the first URL passed to execute is used.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmapImage = null;
			bitmapImage = ImageUtil.getBitmapFromURL(urldisplay);
			return bitmapImage;
		}

		/**
		 * The cropped result is also stored in the shared bmp field, which the chat info listeners
		 * compress and pass as the "image" extra.
		 */
		protected void onPostExecute(Bitmap result) {
			bmp = imageRnd.getCroppedBitmap(result, 80);
			mImage.setImageBitmap(bmp);
		}
	}

	/**
	 * Uploads one JPEG as a multipart form with action sendSsm and sendingPhoto=Yes; with no path
	 * argument it uploads tempPic.jpg from the app's external pictures folder, otherwise the given
	 * file. EXIF-rotated photos are first turned upright at reduced size, and after the upload the
	 * conversation info and new messages are reloaded.
	 */
	public class SendImageMessage extends AsyncTask<String, Void, Void> {
		ProgressBar pBar;
		JSONArray array;

		@Override
		protected void onPreExecute() {

			// The title row is swapped for the progress row while uploading; onPostExecute swaps
			// them back.
			originalTitle.setVisibility(View.GONE);
			displayProgress.setVisibility(View.VISIBLE);
			textviewLoadingTitle.setText(getResources().getString(R.string.ssm_sending));
		}

		@Override
		protected Void doInBackground(String... location) {
			String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";

			Log.i("URL to server", url);

			// Long timeouts because the body is a full photo: 100 s to connect and write, 300 s to
			// read.
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(100000, TimeUnit.MILLISECONDS).writeTimeout(100000, TimeUnit.MILLISECONDS).readTimeout(300000, TimeUnit.MILLISECONDS).build();

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("action", ACTION_SEND_SSM_REPLY_REVAMP);

			// For an existing conversation the server gets its id plus dateLastLoad, falling back
			// to the current time in dd-MM-yy HH:mm:ss; for a new one it gets the recipients from
			// agentsToCreate as a JSON array in userIds.
			if (!StringUtil.isNullOrEmpty(conversationId)) {
				parameters.put("conversationId", conversationId);
				if (StringUtil.isNullOrEmpty(dateLastLoad)) {
					SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
					Date date = new Date();
					dateLastLoad = ft.format(date);
				}
				parameters.put("dateLastLoad", dateLastLoad);
			} else {
				SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
				Date date = new Date();
				String now = ft.format(date);
				parameters.put("dateLastLoad", now);
				parameters.put("userIds", new JSONArray(getSelectedUserIds()).toString());
			}

			parameters.put("isBlast", isBlastSSM() ? "Yes" : "No");
			parameters.put("userId", UserDao.getUserId(context));

			parameters.put("sendingPhoto", "Yes");

			try {
				// Each parameter becomes a text form-data part; parameterString is built only for
				// the log line.
				MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
				String parameterString = "";
				for (Map.Entry<String, String> entry : parameters.entrySet()) {
					builder.addFormDataPart(entry.getKey(), entry.getValue());
					parameterString += entry.getKey() + "=" + entry.getValue() + ",";
				}

				Log.i("Parameters to server", parameterString);

				FileOutputStream out = null;
				BitmapFactory.Options options = null;
				File bitmapFile = null;
				// No path means the camera case. Only when EXIF reports a rotation is the photo
				// decoded at inSampleSize 4 (a 4000x3000 shot becomes 1000x750), rotated and
				// written back over tempPic.jpg at quality 100; unrotated photos are uploaded at
				// full size as they are.
				if (location.length == 0) {
					bitmapFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
					ExifInterface exif = new ExifInterface(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
					int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99);

					int rotate = rotateOrientation(exifOrientation);

					// rotateOrientation returns a value above zero only for the 90, 180 and 270
					// tags, so every other orientation skips re-encoding.
					if (rotate > 0) {
						options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						BitmapFactory f = new BitmapFactory();
						Bitmap bitmap = BitmapFactory.decodeFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg", options);

						Matrix matrix = new Matrix();
						matrix.postRotate(rotate);

						int rw = bitmap.getWidth();
						int rh = bitmap.getHeight();

						Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, rw, rh, matrix, false);

						// write the bitmap as stream to a file
						out = null;
						try {
							out = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
							rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								out.close();
								// bitmapFile is pointed at the rewritten file only after close
								// succeeds; if close throws, the earlier File object for the same
								// path stays in use.
								bitmapFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
							} catch (Throwable ignore) {
							}
						}
					}
				} else {
					// get file

					bitmapFile = new File(location[0]);
					// Gallery case: the rotated copy goes to rotatedPic.jpg in the cache folder,
					// so the user's original picture file is never rewritten.
					ExifInterface exif = new ExifInterface(location[0]);
					int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99);

					int rotate = rotateOrientation(exifOrientation);

					if (rotate > 0) {
						options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						Bitmap bitmap = BitmapFactory.decodeFile(location[0], options);
						Matrix matrix = new Matrix();
						ExifInterface exifobject;
						exifobject = new ExifInterface(bitmapFile.getAbsolutePath());
						// The tag is read a second time with -1 as the default; because rotate is
						// above zero here, one of the three rotating cases always matches.
						int orientation = exifobject.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
						switch (orientation) {
						case ExifInterface.ORIENTATION_NORMAL:
							break;
						case ExifInterface.ORIENTATION_ROTATE_90:
							matrix.postRotate(90);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							matrix.postRotate(180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							matrix.postRotate(270);
							break;
						}
						int rw = bitmap.getWidth();
						int rh = bitmap.getHeight();

						Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, rw, rh, matrix, false);
						File rotatedFile = new File(getCacheDir(), "rotatedPic.jpg");
						out = null;
						try {
							out = new FileOutputStream(rotatedFile);
							rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								out.close();
								// The upload switches to the rotated copy only after the stream
								// closes cleanly; otherwise the unrotated original is sent.
								bitmapFile = rotatedFile;
							} catch (Throwable e) {
							}
						}
					}
				}

				// The photo goes in a part named "filename" carrying the file's own name and type
				// image/jpeg.
				builder.addFormDataPart("filename", bitmapFile.getName(), RequestBody.create(bitmapFile, MediaType.parse("image/jpeg")));

				Request request = new Request.Builder()
						.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
						.url(url).post(builder.build()).build();
				// execute() blocks, which is acceptable because this runs on the AsyncTask's
				// background thread.
				Response response = client.newCall(request).execute();

				System.out.println("Response from Server : SSMMessageActivity : " + response);
				// The whole body is read only to log it; the reply is not parsed, and any
				// exception below is printed and swallowed, so onPostExecute still runs and
				// reloads.
				BufferedReader br = new BufferedReader(new InputStreamReader((response.body().byteStream()), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String output;
				while ((output = br.readLine()) != null) {
					sb.append(output);
				}
				Log.i("Response", sb.toString());

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Reloading with isAfterSendingImage true shows "Sending..." while the new photo row is
		 * fetched and makes the photo scroll into view once it loads.
		 */
		@Override
		protected void onPostExecute(Void feed) {
			originalTitle.setVisibility(View.VISIBLE);
			displayProgress.setVisibility(View.GONE);
			getConvoInfo();

			getMessageInformation(false, true);
		}
	}

	/**
	 * Values sent as the "action" parameter, which chooses the server operation on the one shared
	 * endpoint; the load and load-revamp constants hold the same value.
	 */
	protected static final String ACTION_LOAD_SSM_MESSAGE = "loadSsmMessages";
	protected static final String ACTION_LOAD_SSM_MESSAGE_REVAMP = "loadSsmMessages";
	protected static final String ACTION_SEND_SSM_REPLY_REVAMP = "sendSsm";

	protected static final String ACTION_SEND_SSM_REPLY = "sendSsmReply";
	protected static final String ACTION_LOAD_SSM_BLAST = "loadSsmBlast";
	protected static final String ACTION_SEND_SSM_BLAST_REPLY = "sendSsmBlastReply";
	protected static final String ACTION_CREATE_SSM_CONVERSATION = "createSsmConversation";
	protected static final String ACTION_CREATE_NEW_SSM_CONVERSATION_AND_MESSAGE = "createSendToSsmConversation";
	protected static final String ACTION_GET_CONVO_INFO = "getSsmConversationInfo";

	protected static final String PARAM_ACTION = "action";
	protected static final String PARAM_USER_ID_LIST = "userIds";

	protected static final String PARAM_MESSAGE = "message";
	protected static final String PARAM_USER_ID = "userId";
	protected static final String PARAM_IS_BLAST = "isBlast";
	protected static final String PARAM_CONVERSATION_ID = "conversationId";
	protected static final String PARAM_CONVERSATION_TITLE = "conversationTitle";

	protected static final String PARAM_DATE_LAST_LOAD = "dateLastLoad";
	protected static final String PARAM_NUM_OF_RESULTS = "numOfResults";
	protected static final String PARAM_START_INDEX = "startIndex";

	protected static final String PARAM_USER_IDS = "userIds";
	protected static final String PARAM_IS_LOAD_OLD_MESSAGES = "isBefore";
	protected static final String PARAM_SENDING_PHOTO = "sendingPhoto";
	protected static final String PARAM_FILENAME = "filename";

	/**
	 * Page size for the older-messages request in getMessageInformation.
	 */
	protected static final String DEFAULT_NUM_OF_RESULTS = "50";

	/**
	 * Messages whose sourceUserId equals this value are drawn as centred system rows by
	 * getItemViewType.
	 */
	private static final String ADMIN_ID = "1216822";
	private static final String DELIMITER = ";";
	/**
	 * Conversation names matched case-insensitively by isMyCircles and isAnnouncement; a name
	 * match overrides the type-based checks in isSingleChat.
	 */
	private static final String NAME_MY_CIRCLES = "My Circles";
	private static final String NAME_SRX = "SRX";

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them.
	 */
	private final int SSMMESSAGE_ACTIVITY = 1005;

	private final int SSMMESSAGEACTIVITY_GROUP_ADD_MEMBERS = 1901;
	private final int SSMMESSAGEACTIVITY_GROUP_PHOTO_GALLERY = 1902;
	private final int SSMMESSAGEACTIVITY_GROUP_CAMERA = 1903;
	private final int SSMMESSAGEACTIVITY_VIEW_IMAGE = 1904;

	/**
	 * Row kinds; getItemViewType only returns DATE, SSM_SYSTEM_MESSAGE or UNCLASSIFIED, and the
	 * split between own and other rows is made by isMyMsg instead.
	 */
	private static final int OWN_MESSAGE = 0;
	private static final int OWN_PHOTO = 1;
	private static final int OTHER_MESSAGE = 2;
	private static final int OTHER_PHOTO = 3;
	private static final int DATE = 4;
	private static final int UNCLASSIFIED = 5;
	private static final int SSM_SYSTEM_MESSAGE = 6;

	/**
	 * Blast recipient lists longer than 300 are cut to 300 in setViews; 25 is the local page size
	 * and the margin used to decide when older messages must come from the server.
	 */
	private static final int MAX_AGENTS_TO_LOAD_FOR_BLAST = 300;
	private static final int MAX_SSM_MESSAGES_LOAD = 25;

	// DECLARATION OF IMPORTANT VARIABLES
	private String conversationId = "";
	/**
	 * Compared with the Constants type values by the is*() checks; the empty-string default keeps
	 * those equals calls safe before a type is known.
	 */
	private String conversationType = "";
	/**
	 * Recipients for a conversation that does not exist yet, read from the "AgentPOList" extra;
	 * their user ids are sent when the conversation is created.
	 */
	private List<AgentPO> agentsToCreate;
	private String name;
	private String otherUser;
	private String otherUserNumber = null;
	/**
	 * True for a conversation just created; setViews then skips loading past messages and the
	 * first-load server fetch.
	 */
	private boolean isNew;
	protected String errorMsg;
	protected String sendMessageErrorMsg;
	private TextView agentNameSubtitle;
	private LinearLayout layoutSsmBlastMessage;
	private LinearLayout layoutSendMessage;
	private ScrollView chatMessagesScrollView;
	private LinearLayout chatMessagesLayout;
	private RelativeLayout layoutSsmGroup;
	private Button buttonLoadMore;
	private TextView textviewViewChatInfo;
	private TextView textviewAddMembers;
	private TextView textviewViewChatInfoGroup;
	private TextView textviewSSMGroupReceipients;
	private TextView txtAgentPhone;
	private EditText sendMessageTextBox;
	private ImageButton btnCamera;
	private AutoChangeBackgroundButton btnSend;
	private ImageView imageAgent;
	private List<PhotoPO> photos;
	private RoundedImageView imageRnd;
	private View activityRootView;
	private ImageView selectedPhoto;
	private View viewSSMBlastMessage;
	private Bitmap bmp;
	private String phone;
	private String email;
	private LinearLayout originalTitle;
	private RelativeLayout displayProgress;
	private TextView textviewLoadingTitle;
	private Button senderNameButton;
	private String lastSeen;
	/**
	 * The batch most recently read from the local DB and handed to populateMessageInfo; reassigned
	 * by each DB query.
	 */
	private List<SsmMessagesPO> ssmMessageToAdd;
	private boolean admin;
	private String adminId;
	private String encryptedUserId;

	/**
	 * Each DAO is opened just before use and closed right after, on every path here.
	 */
	private SSMMessageDao messageDB;
	private SSMConversationDao conversationDB;

	private TextView recipientTextView;
	private TextView agentNameOnTitle;
	private OnClickListener clickListenerPhone;
	/**
	 * totalSsmMessage is the server's message count from the last reply and totalSsmMessageLocal
	 * the count stored locally; comparing them with the shown count decides the Load Earlier
	 * button and server fetches.
	 */
	private int totalSsmMessage;
	private int totalSsmMessageLocal;
	private ImageLoader iLoader;
	public List<String> photoUrl;
	private String userNumber;
	private Runnable sendMessageResult;
	private Runnable viewResult;
	private View viewAgentContainer;
	/**
	 * sentDate of the newest local message; sent so the server returns only newer messages, and
	 * used as the cutoff when trimming shown messages that will be re-rendered.
	 */
	private String dateLastLoad;
	/**
	 * Day keys (dd-MM-yyyy) that already have a date label row, so each day gets only one label;
	 * cleared on reload.
	 */
	private List<String> dateList;
	/**
	 * Height of the message column just before older rows are prepended; scrollBackHandler scrolls
	 * by the growth.
	 */
	private int chatMessagesLayoutHeight = 0;
	/**
	 * Messages currently shown, in sent-date order: older batches are inserted at the front and
	 * newer ones appended, matching the message rows in chatMessagesLayout (date labels and the
	 * Load Earlier button excluded).
	 */
	private List<SsmMessagesPO> ssmMessageList = new ArrayList<SsmMessagesPO>();
	/**
	 * Holds placeholder messages created by addDummySsmMessage.
	 */
	private ArrayList<SsmMessagesPO> ssmMessagesPOList = new ArrayList<SsmMessagesPO>();
	private String uriString;
	/**
	 * Number of trailing messages just popped from ssmMessageList; populateMessageInfo removes
	 * that many last child views before rendering the replacement batch, then resets it to zero.
	 */
	private int removeViewCount = 0;
	/**
	 * True while the Load Earlier button occupies index 0 of chatMessagesLayout;
	 * populateMessageInfo removes it before touching other rows.
	 */
	private boolean isLoadMoreVisible = false;
	/**
	 * When true, sendMessage aborts by throwing InterruptedException, which its catch block hands
	 * to ExceptionHandler.
	 */
	private boolean isSendMessageTimeout = false;
	List<SsmMessagesPO> ssmMessageListServerSide = new ArrayList<SsmMessagesPO>();
	/**
	 * One random text colour per sender name, so a sender keeps the same colour on every row of a
	 * group chat.
	 */
	private HashMap<String, Integer> agentColorMap = new HashMap<String, Integer>();

	private HashMap<String, AgentPO> agentsToAdd;
	private List<AgentPO> agentList;

	/**
	 * Views removed from the chat when a send reply is handled; emptied at the start of each send.
	 */
	private List<View> tempViewList = new ArrayList<View>();

	private SSMMessageActivity activity = this;
	private Context context = this;
	/**
	 * formatDate builds day keys for dateList, formatDateDisplay the label text (weekday, day,
	 * month), and format parses the server's yyyy-MM-dd HH:mm:ss dateSent strings.
	 */
	private SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
	private SimpleDateFormat formatDateDisplay = new SimpleDateFormat("EEE, dd MMM");
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The project's own loader, used for round avatars and the on-disk photo cache, separate from
	 * the library loader iLoader.
	 */
	private sg.eldaza.mobile.image.ImageLoader imageLoader = new sg.eldaza.mobile.image.ImageLoader(this);
	private Handler handler = new Handler();
	/**
	 * Decoded thumbnails keyed by thumbnail URL; filled when a thumbnail is read from disk.
	 */
	private MemoryCache memoryCache = new MemoryCache();

	/**
	 * Each extra is copied only when present, so absent ones keep their defaults: empty
	 * conversationId and conversationType, null otherUserNumber, false isNew.
	 */
	@Override
	void getParametersFromIntent() {
		if (getIntent().hasExtra(PARAM_CONVERSATION_ID)) {
			conversationId = getIntent().getExtras().getString(PARAM_CONVERSATION_ID);
		}
		if (getIntent().hasExtra("conversationType")) {
			conversationType = getIntent().getExtras().getString("conversationType");
		}
		if (getIntent().hasExtra("name")) {
			name = getIntent().getExtras().getString("name");
		}
		if (getIntent().hasExtra("otherUser")) {
			otherUser = getIntent().getExtras().getString("otherUser");
		}
		if (getIntent().hasExtra("otherUserNumber")) {
			otherUserNumber = getIntent().getExtras().getString("otherUserNumber");
		}
		if (getIntent().hasExtra("AgentPOList")) {
			agentsToCreate = (ArrayList<AgentPO>) getIntent().getSerializableExtra("AgentPOList");
		}
		if (getIntent().hasExtra("isNew")) {
			isNew = getIntent().getExtras().getBoolean("isNew");
		}
	}

	/**
	 * Builds the screen in an order that matters: DAOs and loaders first, then conversationType is
	 * settled, because every later is*() check that picks panels, avatar and title depends on it;
	 * past messages load only for existing, not-new conversations, and listeners and the receiver
	 * come last.
	 */
	@Override
	void setViews() {
		// Initialize database
		encryptedUserId = UserDao.getEncryptedUserId(this);
		messageDB = new SSMMessageDao(this);
		conversationDB = new SSMConversationDao(this);
		dateList = new ArrayList<String>();
		iLoader = ImageLoader.getInstance();
		// The library loader must be initialised before createMessageView calls displayImage on
		// it.
		iLoader.init(ImageLoaderConfiguration.createDefault(context));

		// Initialize
		agentNameOnTitle = (TextView) findViewById(R.id.titleTextView);
		agentNameSubtitle = (TextView) findViewById(R.id.textView_ssmMessageLastSeen);

		layoutSsmBlastMessage = (LinearLayout) findViewById(R.id.linearLayout_ssm_blast_message);
		layoutSendMessage = (LinearLayout) findViewById(R.id.linearlayout_sendMessage);

		chatMessagesScrollView = (ScrollView) findViewById(R.id.scrollview_messages);
		chatMessagesLayout = (LinearLayout) findViewById(R.id.linearlayout_message);
		layoutSsmGroup = (RelativeLayout) findViewById(R.id.relativeLayout_ssmGroupInfo);
		originalTitle = (LinearLayout) findViewById(R.id.linearLayout_titleCenter);
		displayProgress = (RelativeLayout) findViewById(R.id.relativeLayout_titleLoading);
		textviewLoadingTitle = (TextView) ((Activity) context).findViewById(R.id.textview_loadingTitle);
		textviewViewChatInfo = (TextView) findViewById(R.id.textView_ssmViewChatInfo);
		textviewAddMembers = (TextView) findViewById(R.id.textView_ssmMessageAddMember);
		textviewViewChatInfoGroup = (TextView) findViewById(R.id.textView_ssmViewChatInfoGroup);
		textviewSSMGroupReceipients = (TextView) findViewById(R.id.textView_ssmGroupReceipients);
		txtAgentPhone = (TextView) findViewById(R.id.textView_ssmAgentNumber);
		sendMessageTextBox = (EditText) findViewById(R.id.TextView_Message);
		btnCamera = (ImageButton) findViewById(R.id.imageButton_ssmCamera);
		btnSend = (AutoChangeBackgroundButton) findViewById(R.id.ButtonSend);
		imageAgent = (ImageView) findViewById(R.id.imageView_ssmAgentPhoto);
		photos = new ArrayList<PhotoPO>();

		layoutSsmBlastMessage = (LinearLayout) findViewById(R.id.linearLayout_ssm_blast_message);
		layoutSendMessage = (LinearLayout) findViewById(R.id.linearlayout_sendMessage);

		// With a conversationId the member list comes from the server through getConvoInfo.
		// Otherwise, only when no name was passed, agentsToCreate decides: one agent makes a
		// single chat, 2 to 300 a blast, more than 300 a blast cut to the first 300.
		if (!StringUtil.isNullOrEmpty(conversationId)) {
			getConvoInfo();
		} else {
			if (agentsToCreate != null && agentsToCreate.size() > 0) {

				if (StringUtil.isNullOrEmpty(name) && agentsToCreate.size() == 1) {

					// single chat
					name = agentsToCreate.get(0).getName();
					otherUser = agentsToCreate.get(0).getUserId();
					if (StringUtil.isNullOrEmpty(conversationType))
						conversationType = Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE;
					updateSingleChat(agentsToCreate.get(0));

				} else if (StringUtil.isNullOrEmpty(name) && agentsToCreate.size() > 1 && agentsToCreate.size() <= MAX_AGENTS_TO_LOAD_FOR_BLAST) {
					// ONE_TO_MANY
					name = "SSM Blast";
					if (StringUtil.isNullOrEmpty(conversationType))
						conversationType = Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY;
					layoutSsmGroup.setVisibility(View.GONE);

					updateGroupList(agentsToCreate);
				} else if (StringUtil.isNullOrEmpty(name) && agentsToCreate.size() > MAX_AGENTS_TO_LOAD_FOR_BLAST) {
					name = "SSM Blast";
					if (StringUtil.isNullOrEmpty(conversationType))
						conversationType = Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY;
					layoutSsmGroup.setVisibility(View.GONE);
					// cap for the agentsToCreate
					do {
						// Removing index 300 repeatedly drops the tail one element at a time: with
						// 305 agents it runs five times and leaves the first 300. The branch is
						// entered only when size exceeds 300, so the first removal always has an
						// element to take.
						agentsToCreate.remove(MAX_AGENTS_TO_LOAD_FOR_BLAST);
					} while (agentsToCreate.size() > MAX_AGENTS_TO_LOAD_FOR_BLAST);

					updateGroupList(agentsToCreate);
				}
			}
		}

		// Check if the an agent number is null or not.
		// If it is null, don't show the Number box of the agent.
		if (isGroupChat() || isBlastSSM() || isMyCircles())
			viewAgentContainer = findViewById(R.id.linearLayout_ssmGroupInfo);
		else
			viewAgentContainer = findViewById(R.id.linearLayout_ssmAgentContact);
		// The contact or group box is shown only when otherUserNumber is non-null, non-empty and
		// not "-"; otherwise it is hidden.
		if (otherUserNumber != null) {
			if (!StringUtil.isEmpty(otherUserNumber)
					&& !otherUserNumber.equalsIgnoreCase("-"))
				viewAgentContainer.setVisibility(View.VISIBLE);
			else
				viewAgentContainer.setVisibility(View.GONE);
		} else
			viewAgentContainer.setVisibility(View.GONE);

		// The same view as layoutSsmBlastMessage, kept as a View for UIUtil.expand and collapse.
		viewSSMBlastMessage = (View) layoutSsmBlastMessage;

		if (photoUrl == null) {
			photoUrl = new ArrayList<String>();
		}

		// Avatar URL built from otherUser; spaces are encoded as %20 before loading.
		final String photoUrlToLoad = PackageUtil.getBaseUrl(context) + "/mobile/iphone/photo.mobile3?type=A&userid=" + otherUser;
		// Single chat cancels any pending load for the avatar and clears the loader's cache before
		// loading the round photo.
		if (isSingleChat()) {
			imageLoader.cancelLoadImage(imageAgent);
			imageLoader.clearCache();
			imageLoader.DisplayRoundImage(photoUrlToLoad.replaceAll(" ", "%20"), imageAgent, activity);
			agentNameSubtitle.setVisibility(View.GONE);
		} else if (isBlastSSM() || isGroupChat() || isMyCircles()) {
			if (isBlastSSM()) {
				layoutSsmBlastMessage.setVisibility(View.VISIBLE);
				imageAgent.setImageResource(R.drawable.ic_blast_blue);
			} else {
				imageAgent.setImageResource(R.drawable.ic_ssm_group_blue);
			}

			findViewById(R.id.linearLayout_ssmAgentContact).setVisibility(View.GONE);
			hideChatInfo();

		} else if (isAnnouncement()) {
			// isAnnouncement already guarantees name is non-empty, so this call cannot hit a null.
			if (name.equalsIgnoreCase(NAME_SRX)) {
				imageAgent.setImageResource(R.drawable.ic_srx_white);
			}
			hideChatInfo();

			findViewById(R.id.linearLayout_ssmAgentContact).setVisibility(View.GONE);
		}

		// Change the sub title
		if (isAnnouncement()) {
			// Announcement conversations get the " Announcements" suffix in bold and no send bar.
			agentNameOnTitle.setText(name + " Announcements");
			agentNameOnTitle.setTextAppearance(context, R.style.TextSize6a);
			agentNameOnTitle.setTypeface(agentNameOnTitle.getTypeface(), android.graphics.Typeface.BOLD);
			layoutSendMessage.setVisibility(View.GONE);
			agentNameSubtitle.setVisibility(View.GONE);
		} else {
			agentNameOnTitle.setText(name);
		}

		if (isBlastSSM() || isMyCircles())
			setNonAdminLayout();

		// Check if its not new
		if (!StringUtil.isNullOrEmpty(conversationId) && !isNew) {
			// Scroll the ScrollView to bottom
			messageDB.open();
			// For an existing conversation: count local messages, render the first local page at
			// once, then ask the server for anything newer.
			totalSsmMessageLocal = messageDB.getTotalMessagesByConversationId(conversationId);
			messageDB.close();

			// Seeded with the local count so the Load Earlier button reflects local history until
			// the server's total arrives.
			totalSsmMessage = totalSsmMessageLocal;
			Log.i("Number of SSM", Integer.toString(totalSsmMessage));
			loadPastSsmMessages();
			hideKeyboard();
			scrollChatScreenToBottom();

			startThreadToRetrieveMessage(false, false);
		}

		activityRootView = findViewById(R.id.relativelayout_main);
		activityRootView.requestFocus();
		
		// Each call replaces the whole soft input mode, so ADJUST_RESIZE from the last call is the
		// one in effect; the keyboard then shrinks the layout, which the global layout listener
		// detects.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		textviewSSMGroupReceipients.setMovementMethod(new ScrollingMovementMethod());

		hideKeyboard();

		setAllListeners();

		// Listens for "notification_event" local broadcasts handled by mMessageReceiver; onDestroy
		// unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("notification_event"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void setAllListeners() {

		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// A gap above 100 px between the root view and the activity view is taken as the
				// keyboard being open; for example 1920 minus 1100 gives 820, so the chat scrolls
				// to show the newest message above the keyboard.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				if (heightDiff > 100) {
					scrollChatScreenToBottom();
				}
			}
		});

		if (!isAnnouncement() && !isMyCircles()) {
			imageAgent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (isBlastSSM()) {
						UIUtil.expand(viewSSMBlastMessage);
					}
				}
			});
		}

		chatMessagesLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		OnClickListener chatInfoListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// For a single chat, phone and email come from the members who are not the current
				// user; if several qualify, the last one in the list wins.
				if (isSingleChat() && agentList != null) {
					for (AgentPO po : agentList) {
						if (po.getUserId().equals(UserDao.getUserId(context)))
							continue;
						// Email falls back from getEmail to getEmailAddress to an empty string.
						email = !StringUtil.isNullOrEmpty(po.getEmail()) ? po.getEmail() : !StringUtil.isNullOrEmpty(po.getEmailAddress()) ? po.getEmailAddress() : "";
						phone = po.getMobile();
					}
				}

				Intent intent = new Intent(SSMMessageActivity.this, SSMMessageChatInfoActivity.class);

				intent.putExtra("name", name);
				intent.putExtra("phone", phone);
				intent.putExtra("email", email);
				intent.putExtra("lastseen", "Hardcoded: last seen ...");
				intent.putExtra(PARAM_CONVERSATION_ID, conversationId);
				intent.putExtra("photos", new Gson().toJson(photos));

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The avatar is passed as PNG bytes in the "image" extra; with no bmp yet, the
				// header ImageView's drawable is used, which must be a BitmapDrawable for the
				// cast.
				if (bmp == null) {
					BitmapDrawable drawable = (BitmapDrawable) ((ImageView) findViewById(R.id.imageView_ssmAgentPhoto)).getDrawable();
					bmp = drawable.getBitmap();
				}
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] byteArray = baos.toByteArray();

				intent.putExtra("image", byteArray);
				// An OK result for this request code makes onActivityResult finish this screen as
				// well.
				startActivityForResult(intent, SSMMESSAGE_ACTIVITY);
			}

		};
		textviewViewChatInfo.setOnClickListener(chatInfoListener);

		textviewAddMembers.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// SSMNewChatActivity in add-member mode; its OK result carries agentsToAdd and
				// triggers getConvoInfo.
				Intent intent = new Intent(getApplicationContext(), SSMNewChatActivity.class);

				intent.putExtra("function", Constants.SSM_NEW_CHAT_FUNCTION_ADD_MEMBER);
				intent.putExtra(PARAM_CONVERSATION_ID, conversationId);

				startActivityForResult(intent, SSMMESSAGEACTIVITY_GROUP_ADD_MEMBERS);

			}
		});

		OnClickListener chatInfoGroupListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SSMMessageActivity.this, SSMMessageChatInfoGroupActivity.class);

				intent.putExtra("name", name);
				intent.putExtra(PARAM_CONVERSATION_ID, conversationId);
				intent.putExtra("conversationType", conversationType);
				intent.putExtra("photos", new Gson().toJson(photos));
				intent.putExtra("admin", admin);
				intent.putExtra("adminId", adminId);

				// Members are keyed as "name (number)", so two members with the same name and
				// number collapse into one entry.
				HashMap<String, AgentPO> agentsInChatGroup = new HashMap<String, AgentPO>();
				if (agentList != null) {
					for (AgentPO po : agentList) {
						agentsInChatGroup.put(po.getName() + " (" + po.getContactNumber() + ")", po);
					}

					intent.putExtra("agentsInChatGroup", agentsInChatGroup);
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (bmp == null) {
					BitmapDrawable drawable = (BitmapDrawable) ((ImageView) findViewById(R.id.imageView_ssmAgentPhoto)).getDrawable();
					bmp = drawable.getBitmap();
				}
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] byteArray = baos.toByteArray();

				intent.putExtra("image", byteArray);
				startActivityForResult(intent, SSMMESSAGE_ACTIVITY);

			}
		};
		// For blasts the whole group header opens group info, not just its label.
		if (isBlastSSM()) {
			layoutSsmGroup.setOnClickListener(chatInfoGroupListener);
		}
		textviewViewChatInfoGroup.setOnClickListener(chatInfoGroupListener);

		chatMessagesScrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		btnCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Both request codes go to the dialog; a gallery pick comes back as
				// GROUP_PHOTO_GALLERY and a camera shot as GROUP_CAMERA in onActivityResult.
				CameraDialog.generateCameraDialog(context, SSMMESSAGEACTIVITY_GROUP_PHOTO_GALLERY, SSMMESSAGEACTIVITY_GROUP_CAMERA).show();

			}

		});
		sendMessageTextBox.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		btnSend.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		// Captures name and phone as they are now; updateSingleChat rebuilds the listener once
		// member data arrives.
		setPhoneClickListener(name, phone);
		// Title tap: existing group or blast opens group info, existing single chat opens chat
		// info, and a new conversation opens chat info only when it has exactly one recipient.
		if (!StringUtil.isNullOrEmpty(conversationId) && !isNew) {
			if (isGroupChat() || isBlastSSM()) {
				originalTitle.setOnClickListener(chatInfoGroupListener);
			} else if (isSingleChat()) {
				originalTitle.setOnClickListener(chatInfoListener);
			}
		} else
			if (agentsToCreate != null && agentsToCreate.size() == 1)
				originalTitle.setOnClickListener(chatInfoListener);

	}

	/**
	 * Only assigns clickListenerPhone with the given values captured; callers must attach it to
	 * views afterwards, as updateSingleChat and populateMessageInfo do.
	 */
	private void setPhoneClickListener(final String name, final String phone) {

		clickListenerPhone = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactDialog.generatePhoneDialog(context, name, phone, "").show();
			}
		};
	};

	/**
	 * Hides Add Members and centres the chat info label in its parent.
	 */
	private void setNonAdminLayout() {
		textviewAddMembers.setVisibility(View.GONE);
		RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		newLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textviewViewChatInfoGroup.setLayoutParams(newLayoutParams);
	}

	/**
	 * Acts only when the contact or group box is visible: it is collapsed, and for blasts the
	 * blast message panel is expanded instead.
	 */
	private void hideChatInfo() {
		if (viewAgentContainer.getVisibility() == View.VISIBLE) {
			UIUtil.collapse(viewAgentContainer);
			if (isBlastSSM()) {
				UIUtil.expand(viewSSMBlastMessage);
			}

			if (isBlastSSM() || isGroupChat() || isMyCircles()) {
				UIUtil.collapse(viewAgentContainer);
			}

			if (isAnnouncement()) {
				UIUtil.collapse(viewAgentContainer);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An OK result from either chat info screen closes this conversation too.
		if (requestCode == SSMMESSAGE_ACTIVITY && resultCode == RESULT_OK) {
			this.finish();
		} else if (requestCode == SSMMESSAGEACTIVITY_GROUP_ADD_MEMBERS && resultCode == RESULT_OK) {
			// Expects data with an "agentsToAdd" extra on OK; the member list is then reloaded
			// from the server.
			agentsToAdd = (HashMap<String, AgentPO>) data.getSerializableExtra("agentsToAdd");

			getConvoInfo();

		} else if (requestCode == SSMMESSAGEACTIVITY_GROUP_PHOTO_GALLERY) {
			// Gallery result is checked by data, not resultCode. The picked URI is resolved to a
			// file path through the MediaStore DATA column, and the method returns quietly if
			// there is no cursor, no row or no such column; after confirmation the photo is sent.
			if (data != null) {
				Uri uri = data.getData();
				final String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				if (cursor == null) {
					return;
				}
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				final String filePath = (cursor.moveToFirst() && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (filePath == null) {
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(R.string.ssm_send_image_confirmation).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						sendMessage(true, filePath, null);
					}
				});
				AlertDialog ad = builder.create();
				ad.show();
			}
		} else if (requestCode == SSMMESSAGEACTIVITY_GROUP_CAMERA && resultCode == RESULT_OK) {
			// The camera photo path comes from CameraDialog and is sent without a confirmation
			// dialog.
			uriString = CameraDialog.getUriString();

			sendMessage(true, uriString, null);
		} else if (requestCode == SSMMESSAGEACTIVITY_VIEW_IMAGE) {
			// Removes the tint createMessageView applied when the photo was tapped.
			selectedPhoto.clearColorFilter();
		}
	}

	/**
	 * Builds "Name(number); " for each agent, with the number falling back from contact number to
	 * mobile to empty; a null list leaves the text unchanged.
	 */
	private void updateGroupList(List<AgentPO> list) {
		if (list == null)
			return;

		String names = "";
		for (AgentPO po : list) {

			String contactNumber = !StringUtil.isNullOrEmpty(po.getContactNumber()) ? po.getContactNumber() : !StringUtil.isNullOrEmpty(po.getMobile()) ? po.getMobile() : "";

			names += po.getName() + "(" + contactNumber + ")" + "; ";
		}
		textviewSSMGroupReceipients.setText(names);
	}

	/**
	 * Fills the header from one member: phone prefers mobile over contact number, email prefers
	 * getEmail over getEmailAddress. It also rebinds the phone tap and reloads the avatar for that
	 * user.
	 */
	private void updateSingleChat(AgentPO po) {
		if (po == null)
			return;

		name = po.getName();
		agentNameOnTitle.setText(name);
		phone = !StringUtil.isNullOrEmpty(po.getMobile()) ? po.getMobile() : !StringUtil.isNullOrEmpty(po.getContactNumber()) ? po.getContactNumber() : "";
		email = !StringUtil.isNullOrEmpty(po.getEmail()) ? po.getEmail() : !StringUtil.isNullOrEmpty(po.getEmailAddress()) ? po.getEmailAddress() : "";
		otherUser = po.getUserId();
		txtAgentPhone.setText(phone);

		setPhoneClickListener(name, phone);
		txtAgentPhone.setOnClickListener(clickListenerPhone);

		String photoUrlToLoad = PackageUtil.getBaseUrl(context) + "/mobile/iphone/photo.mobile3?type=A&userid=" + otherUser;

		imageLoader.cancelLoadImage(imageAgent);
		imageLoader.DisplayRoundImage(photoUrlToLoad.replaceAll(" ", "%20"), imageAgent, activity);
	}

	/**
	 * Returns the DATA column for the URI, or null when the query gives no cursor, since the
	 * resulting NullPointerException is caught.
	 */
	public String getRealPathFromURI(Uri contentURI) {
		String result;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(contentURI, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
		} catch (NullPointerException e) {
			result = null;
		}
		return result;
	}

	/**
	 * Builds a placeholder message stamped with the current user's encrypted id; a photo
	 * placeholder uses the same URL as photo and thumbnail, and a text one only the message.
	 */
	private void addDummySsmMessage(String message, String time, String dummyPhotoUrl) {
		SsmMessagesPO dummySsmMessage = new SsmMessagesPO();

		if (StringUtil.isNullOrEmpty(dummyPhotoUrl)) {
			dummySsmMessage.setMessage(message);
		} else {
			dummySsmMessage.setPhotoUrl(dummyPhotoUrl);
			dummySsmMessage.setThumbUrl(dummyPhotoUrl);
		}

		dummySsmMessage.setDateSent(time);
		dummySsmMessage.setSourceUserEncryptedId(encryptedUserId);
		ssmMessagesPOList.add(dummySsmMessage);
	}

	/**
	 * Drops the most recent placeholder; the list must not be empty.
	 */
	public void removeDummySsmMessage() {
		ssmMessagesPOList.remove(ssmMessagesPOList.size() - 1);
	};

	private void hideKeyboard() {

		UIUtil.removeKeyboard(this, sendMessageTextBox);
	}

	public void hideKeyboard(View v) {
		hideKeyboard();
	}

	/**
	 * Posted so the scroll runs after pending layout, once newly added rows have their height.
	 */
	private void scrollChatScreenToBottom() {
		chatMessagesScrollView.post(new Runnable() {

			@Override
			public void run() {
				chatMessagesScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});

	}

	private boolean isSingleChat() {
		// A one-to-one type still counts as not single when the name marks My Circles or an
		// announcement.
		return conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE) && !isMyCircles() && !isAnnouncement();
	}

	private boolean isBlastSSM() {
		return conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY);
	}

	private boolean isGroupChat() {
		return conversationType.equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
	}

	private boolean isMyCircles() {
		// Case-insensitive name test; a null or empty name gives false.
		return StringUtil.isNullOrEmpty(name) ? false : name.equalsIgnoreCase(NAME_MY_CIRCLES);
	}

	private boolean isAnnouncement() {
		return !StringUtil.isNullOrEmpty(name) && name.equalsIgnoreCase(NAME_SRX);
	}

	private boolean isAnyConversationType() {
		return isSingleChat() || isGroupChat() || isBlastSSM() || isAnnouncement() || isMyCircles();
	}

	/**
	 * After older rows are prepended, scrolls down by the growth in height so the rows the user
	 * was reading stay in place; for example 1200 growing to 2000 scrolls to y=800. The stored
	 * height only moves forward when the column grew.
	 */
	private Handler scrollBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int chatMessagesLayoutHeightNew = chatMessagesLayout.getHeight();

			if (chatMessagesLayoutHeightNew > chatMessagesLayoutHeight) {
				chatMessagesScrollView.scrollTo(0, chatMessagesLayoutHeightNew - chatMessagesLayoutHeight);
				chatMessagesLayoutHeight = chatMessagesLayoutHeightNew;
			}
		}
	};

	private Handler scrollDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scrollChatScreenToBottom();
		}
	};

	/**
	 * Runs the new-message fetch on the UI thread for onNotice.
	 */
	private Runnable receiveNotificationRun = new Runnable() {
		@Override
		public void run() {
			startThreadToRetrieveMessage(false, false);
		}
	};

	/**
	 * Ordered-broadcast receiver registered in onResume. For the open conversation it clears the
	 * pending batch, cancels that notification and fetches new messages; it then aborts the
	 * broadcast whatever the conversation, so lower-priority receivers never see it.
	 */
	private BroadcastReceiver onNotice = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Intent zeIntent = getIntent();
			// Prefixing with "" turns a missing extra into the text "null", so the comparison
			// below cannot throw.
			String newConversationId = "" + intent.getExtras().get("conversationId");

			if (newConversationId.contentEquals(conversationId)) {

				SsmMessagesPO ssmMessageToAdd = new SsmMessagesPO();

				ssmMessageToAdd.setConversationId(newConversationId);
				ssmMessageToAdd.setDateSent("" + intent.getExtras().get("dateSent"));
				ssmMessageToAdd.setSourceUserId(intent.getExtras().getString("sourceUserId"));
				ssmMessageToAdd.setMessage("" + intent.getExtras().get("payload"));
				ssmMessageToAdd.setMessageId("" + intent.getExtras().get("messageId"));
				ssmMessageToAdd.setOtherUser("" + intent.getExtras().getString("otherUser"));
				ssmMessageToAdd.setOtherUserName("" + intent.getExtras().getString("otherUserName"));
				ssmMessageToAdd.setOtherUserNumber("" + intent.getExtras().getString("otherUserNumber"));

				SSMMessageActivity.this.ssmMessageToAdd.clear();

				// CANCEL NOTIFICATION BAR
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Cancels the status-bar notification posted under this tag with id 1.
				notificationManager.cancel("sg.eldaza.mobile.activityAgentToAgentAlert", 1);

				runOnUiThread(receiveNotificationRun);

			}
			abortBroadcast();
		}
	};

	/**
	 * When a "notification_event" carries a conversationPO whose id matches this screen (ignoring
	 * case), it refreshes type, name and other-user fields from it, then reloads members and new
	 * messages.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.hasExtra("conversationPO")) {
				SsmConversationPO po = (SsmConversationPO) intent.getSerializableExtra("conversationPO");

				if (po != null) {
					if (SSMMessageActivity.this.conversationId.equalsIgnoreCase(po.getConversationId())) {

						SSMMessageActivity.this.conversationId = po.getConversationId();

						SSMMessageActivity.this.conversationType = po.getType();

						SSMMessageActivity.this.name = po.getOtherUserName();

						SSMMessageActivity.this.otherUser = po.getOtherUser();

						SSMMessageActivity.this.otherUserNumber = po.getOtherUserNumber();

						getConvoInfo();

						getMessageInformation(false, true);
					}
				}
			}
		}
	};

	/**
	 * Always fetches with isAfterSendingImage false, so the progress label reads "Loading...".
	 */
	private void startThreadToRetrieveMessage(final boolean toLoadOldMessage, final boolean isAfterSendingImage) {
		getMessageInformation(toLoadOldMessage, false);
	}

	/**
	 * Returns the dateSent of the newest stored message for this conversation, or null when none
	 * is stored.
	 */
	private String getDateLastLoad() {
		String dateLastLoad = null;
		messageDB.open();
		dateLastLoad = messageDB.getLatestSsmMessageByConversationId(conversationId) != null ? messageDB.getLatestSsmMessageByConversationId(conversationId).getDateSent() : null;
		messageDB.close();

		return dateLastLoad;
	}

	/**
	 * Asks the server either for the next 50 older messages, starting at the shown count, or for
	 * everything after dateLastLoad. The reply is stored in the local DB and the rows to show are
	 * read back from there, so the screen always renders what was persisted. Older pages are only
	 * stored; they appear later through loadPastSsmMessages.
	 */
	public void getMessageInformation(final boolean isOld, final boolean isAfterSendingImage) {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("conversationId", conversationId);
		dateLastLoad = getDateLastLoad();

		if (isOld && ssmMessageList != null && ssmMessageList.size() > 0) {
			parameters.put("startIndex", Integer.toString(ssmMessageList.size()));
			parameters.put("numOfResults", DEFAULT_NUM_OF_RESULTS);
		} else {
			parameters.put("dateLastLoad", dateLastLoad);
		}

		parameters.put(PARAM_ACTION, ACTION_LOAD_SSM_MESSAGE);
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, parameters, "messages", false, Constants.SSM_MESSAGE_PROGRESS, isAfterSendingImage ? "Sending..." : "Loading...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject response) throws Exception {
				if (response != null) {
					JSONArray jsonMainNode;

					// The reply must contain messages.results and messages.total, or the JSON
					// getters throw.
					jsonMainNode = response.getJSONObject("messages").getJSONArray("results");
					totalSsmMessage = response.getJSONObject("messages").getInt("total");
					List<SsmMessagesPO> ssmMessageListResults = new ArrayList<SsmMessagesPO>();

					for (int i = 0; i < jsonMainNode.length(); i++) {
						// Each message is read with the shared Jackson mapper; the title is
						// overwritten with each message's otherUserName, so the last parsed
						// message sets it.
						SsmMessagesPO po = getJacksonObjMapper().readValue(jsonMainNode.getJSONObject(i).toString(), SsmMessagesPO.class);
						if (po != null) {
							name = po.getOtherUserName();
							agentNameOnTitle.setText(name);

							ssmMessageListResults.add(po);
						}
					}

					messageDB.open();

					// With nothing stored yet, the first result's dateSent becomes the cutoff.
					if (dateLastLoad == null && !ssmMessageListResults.isEmpty()) {
						dateLastLoad = ssmMessageListResults.get(0).getDateSent();
					}

					// Skipped for blasts. Trailing shown messages sent at or after the cutoff are
					// popped so their rows can be redrawn from the DB without duplicates; dates in
					// yyyy-MM-dd HH:mm:ss compare correctly as strings. If the shown list ends
					// with messages sent at 10:05 and 10:07 and the cutoff is 10:05 the same day,
					// both are popped and removeViewCount becomes 2.
					if (!isBlastSSM() && dateLastLoad != null && !ssmMessageList.isEmpty()) {
						// PREVENT DUPLICATE
						while (!ssmMessageList.isEmpty() && ssmMessageList.get(ssmMessageList.size() - 1).getDateSent().compareTo(dateLastLoad) >= 0) {
							SsmMessagesPO ssmObj = ssmMessageList.remove(ssmMessageList.size() - 1);
							removeViewCount++;
						}
					}

					// Stored before reading back, so the rows read in the next step include this
					// reply.
					messageDB.addSsmMessages(ssmMessageListResults);

					totalSsmMessageLocal = messageDB.getTotalMessagesByConversationId(conversationId);

					// new messages
					if (!isOld) {
						// Requests at most as many rows as the server returned, from offset 0,
						// passing the id of the last shown message or null when nothing is shown.
						ssmMessageToAdd = messageDB.getMessagesByConversationId(conversationId, 0, ssmMessageListResults.size(), ssmMessageList.isEmpty() ? null : ssmMessageList.get(ssmMessageList.size() - 1).getMessageId());
					} else {
						// An older page renders nothing here; the shared batch is emptied so a
						// stale batch is not reused.
						ssmMessageToAdd.clear();
					}

					messageDB.close();

					conversationDB.open();

					int messageSize = ssmMessageToAdd.size();
					// Updates the conversation preview with the newest added message, prefixed
					// "sender: " in group chats, and marks it read.
					SsmConversationPO conversation = conversationDB.getSsmConversationById(conversationId);
					if (conversation != null) {

						if (messageSize > 0) {
							if (!isGroupChat()) {
								conversation.setMessage(ssmMessageToAdd.get(messageSize - 1).getMessage());
							} else {
								conversation.setMessage(ssmMessageToAdd.get(messageSize - 1).getSourceUserName() + ": " + ssmMessageToAdd.get(messageSize - 1).getMessage());
							}
						}

						conversation.setUnreadInd("false");

						conversationDB.updateSsmConversation(conversation);
					}
					conversationDB.close();

					if (!isOld) {
						// update adapter addition remove duplicate
						populateMessageInfo(ssmMessageToAdd, isAfterSendingImage);

						if (messageSize > 0) {
							scrollChatScreenToBottom();
						}

						// Fetches older messages from the server when the next local page of 25
						// would run past the local store and the server holds more: shown 10,
						// local 30, server 80 gives 35 > 30 and 80 > 30, so it fetches.
						if (ssmMessageList.size() + MAX_SSM_MESSAGES_LOAD > totalSsmMessageLocal && totalSsmMessage > totalSsmMessageLocal) {
							startThreadToRetrieveMessage(true, false);
						}
					}

					// Refreshes the unread badge now that this conversation is marked read.
					LoadMainPageHelper.populateSSMBadge(getApplicationContext(), null);

				}
			}
		});
		task.execute();
	}

	public void populateMessageInfo(List<SsmMessagesPO> ssmMessageListToPopulate) {
		populateMessageInfo(ssmMessageListToPopulate, false);
	}

	/**
	 * Merges a batch into the shown list and rows. The Load Earlier button and any trailing rows
	 * counted in removeViewCount are removed first; then the batch is prepended when its first
	 * message is older than the current first, otherwise appended. Prepended rows are drawn before
	 * the button is re-added at index 0, so the button stays on top; appended rows are drawn last
	 * at the end.
	 */
	public void populateMessageInfo(List<SsmMessagesPO> ssmMessageListToPopulate, boolean isAfterSendingImage) {
		if (isLoadMoreVisible) {
			chatMessagesLayout.removeViewAt(0);
			isLoadMoreVisible = false;
		}

		for (int i = 0; i < removeViewCount; i++) {
			chatMessagesLayout.removeViewAt(chatMessagesLayout.getChildCount() - 1);
		}
		removeViewCount = 0;

		boolean isAppendToList = false;

		if (!ssmMessageListToPopulate.isEmpty()) {

			// On the first batch, a non-blast chat takes the header phone from the first message's
			// otherUserNumber and binds the call taps; a blast takes its title from the ssm_blast
			// string.
			if (ssmMessageList.isEmpty()) {

				if (!isBlastSSM()) {
					userNumber = ssmMessageListToPopulate.isEmpty() ? "0" : ssmMessageListToPopulate.get(0).getOtherUserNumber();

					phone = userNumber;
					txtAgentPhone.setText(userNumber);
					txtAgentPhone.setOnClickListener(clickListenerPhone);
					ImageView callIcon = (ImageView) findViewById(R.id.imageView_ssmCallIcon);
					callIcon.setOnClickListener(clickListenerPhone);
				} else {
					name = getResources().getString(R.string.ssm_blast);
					agentNameOnTitle.setText(name);
				}
			}

			if (!ssmMessageList.isEmpty() && ssmMessageListToPopulate.get(0).getDateSent().compareTo(ssmMessageList.get(0).getDateSent()) < 0) {
				// append to the start of list view
				ssmMessageList.addAll(0, ssmMessageListToPopulate);
			} else {
				ssmMessageList.addAll(ssmMessageListToPopulate);
				isAppendToList = true;
			}

			if (!isAppendToList) {
				// Height before prepending, for scrollBackHandler to keep the reading position.
				chatMessagesLayoutHeight = chatMessagesLayout.getHeight();
				populateUiMessages(ssmMessageListToPopulate, isAppendToList, isAfterSendingImage);
			}

		}

		Log.i("totalSsmMessage", Integer.toString(totalSsmMessage));
		Log.i("ssmMessageListSize", Integer.toString(ssmMessageList.size()));
		// The button appears whenever the server reports more messages than are shown.
		if (totalSsmMessage > ssmMessageList.size()) {
			buttonLoadMore = new Button(this);
			buttonLoadMore.setText("Load Earlier Messages");
			buttonLoadMore.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			chatMessagesLayout.addView(buttonLoadMore, 0);
			buttonLoadMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as after a fetch. With shown 50, local 60 and server 100, 75 > 60
					// and 100 > 60, so the server is asked; with shown 25 and local 100, the next
					// local page is shown and the rule is checked again to prefetch.
					int msgSize = ssmMessageList.size();
					int localMsgSize = totalSsmMessageLocal;
					int remoteMsgSize = totalSsmMessage;
					if (msgSize + MAX_SSM_MESSAGES_LOAD > localMsgSize && remoteMsgSize > localMsgSize) {
						startThreadToRetrieveMessage(true, true);
					} else {
						loadPastSsmMessages();

						msgSize = ssmMessageList.size();
						localMsgSize = totalSsmMessageLocal;
						remoteMsgSize = totalSsmMessage;
						if (msgSize + MAX_SSM_MESSAGES_LOAD > localMsgSize && remoteMsgSize > localMsgSize) {
							startThreadToRetrieveMessage(true, false);
						}
					}
				}
			});
			isLoadMoreVisible = true;
		}
		if (isAppendToList)
			populateUiMessages(ssmMessageListToPopulate, isAppendToList, isAfterSendingImage);
	}

	/**
	 * Turns a batch into views with date labels mixed in; appended rows go to the end, prepended
	 * ones are inserted at 0, 1, 2… so they keep their order above existing rows.
	 */
	public void populateUiMessages(List<SsmMessagesPO> ssmMessageListToPopulate, boolean isAppendToList, boolean isAfterSendingImage) {
		View view;
		int i = 0;

		List<SsmMessagesPO> map = new ArrayList<>();
		map = populateListWithDateLabel(ssmMessageListToPopulate);
		for (SsmMessagesPO po : map) {

			int resource;
			resource = R.drawable.tick2;

			view = createMessageView(po, resource, isAfterSendingImage);
			if (isAppendToList)
				chatMessagesLayout.addView(view);
			else
				chatMessagesLayout.addView(view, i++);
		}

	}

	/**
	 * Returns the batch with a label row placed before the first message of each day that has no
	 * label yet. The label reads today, yesterday (sent date plus one day is today) or the
	 * weekday-day-month form, and is marked by setting sourceUserEncryptedId to "date". A dateSent
	 * that fails to parse stops the loop, so later messages of that batch are left out of the
	 * returned list.
	 */
	public ArrayList<SsmMessagesPO> populateListWithDateLabel(List<SsmMessagesPO> ssmMessageListToPopulate) {
		ArrayList<SsmMessagesPO> map = new ArrayList<>();

		if (ssmMessageListToPopulate.size() > 0) {
			SsmMessagesPO pos = ssmMessageListToPopulate.get(ssmMessageListToPopulate.size() - 1);
			try {
				for (int i = 0; i < ssmMessageListToPopulate.size(); i++) {
					SsmMessagesPO po = ssmMessageListToPopulate.get(i);
					String getDate = formatDate.format(format.parse(po.getDateSent()));
					if (!dateList.contains(getDate)) {
						SsmMessagesPO dateMap = new SsmMessagesPO();
						Date sentDate = format.parse(po.getDateSent());

						Date tmr = (Date) sentDate.clone();
						tmr.setDate(sentDate.getDate() + 1);

						if (DateUtil.isToday(sentDate)) {
							String todayDate = getString(R.string.today);
							dateMap.setDateSent(todayDate);
						} else if (DateUtil.isToday(tmr)) {
							String tomorrowDate = getString(R.string.yesterday);
							dateMap.setDateSent(tomorrowDate);
						} else {
							String displayDate = formatDateDisplay.format(sentDate);
							dateMap.setDateSent(displayDate);
						}
						dateMap.setSourceUserEncryptedId("date");
						map.add(dateMap);
						dateList.add(getDate);
					}
					map.add(po);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return map;

	}

	/**
	 * Label rows are recognised by the "date" marker; everything else that is not from ADMIN_ID is
	 * a normal message.
	 */
	public int getItemViewType(SsmMessagesPO o) {
		if ("date".equals(o.getSourceUserEncryptedId())) {
			return DATE;
		} else if (ADMIN_ID.equals(o.getSourceUserId())) {
			return SSM_SYSTEM_MESSAGE;
		}
		return UNCLASSIFIED;
	}

	/**
	 * Inflates one row: date and system rows reuse the date layout with their text, own messages
	 * use the right layout and others the left. Photo messages show a thumbnail from memory, disk
	 * or network, and text gets links and a long-press copy action.
	 */
	private View createMessageView(SsmMessagesPO ssmObj, int resource, boolean isAfterSendingImage) {
		// Get layout inflater
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view;
		final LinearLayout chatBubble;
		int viewTypeClass_int;
		RelativeLayout singleMessagePhoto;
		String time;

		viewTypeClass_int = getItemViewType(ssmObj);

		// Different inflation for own or other user messages
		if (viewTypeClass_int == DATE) {
			view = li.inflate(R.layout.ssm_messages_date_row_layout, null);
			TextView date = (TextView) view.findViewById(R.id.msg_Date);
			date.setText(ssmObj.getDateSent());

		} else if (viewTypeClass_int == SSM_SYSTEM_MESSAGE) {
			view = li.inflate(R.layout.ssm_messages_date_row_layout, null);

			TextView date = (TextView) view.findViewById(R.id.msg_Date);
			date.setText(ssmObj.getMessage());

		} else {
			if (isMyMsg(ssmObj)) {
				view = li.inflate(R.layout.ssm_messages_right_row_layout, null);
				chatBubble = (LinearLayout) view.findViewById(R.id.linearLayout_ssmChatBubble);
				singleMessagePhoto = (RelativeLayout) view.findViewById(R.id.relativeLayout_ssmMsgPhoto);
				time = ssmObj.getDateSent();
			} else {
				view = li.inflate(R.layout.ssm_messages_left_row_layout, null);
				chatBubble = (LinearLayout) view.findViewById(R.id.linearLayout_ssmChatBubble);
				singleMessagePhoto = (RelativeLayout) view.findViewById(R.id.relativeLayout_ssmMsgPhoto);
				time = ssmObj.getDateSent();

				String agentName = ssmObj.getSourceUserName();
				String agentPhone = ssmObj.getSourceUserMobileNumber();
				TextView sourceInfo = (TextView) view.findViewById(R.id.textview_messageUsername);
				TextView sourceInfoPhoto = (TextView) view.findViewById(R.id.msg_NamePhoto);
				// For group chats, set type to agent name and number
				// For others, set visibility to gone
				if (isGroupChat()) {
					// In group chats the sender line shows "name (phone)" in that sender's stable
					// colour, repeated over photos.
					String agentNameAndPhone = agentName + " (" + agentPhone + ")";
					sourceInfo.setText(agentNameAndPhone);
					Integer color = agentColorMap.get(agentName);
					if (color == null) {
						color = getRandomColor();
						agentColorMap.put(agentName, color);
					}
					sourceInfo.setTextColor(color);
					if (!StringUtil.isNullOrEmpty(ssmObj.getPhotoUrl())) {
						sourceInfoPhoto.setText(agentNameAndPhone);
						sourceInfoPhoto.setVisibility(View.VISIBLE);
						sourceInfoPhoto.setTextColor(color);
					}
					final String finalAgentPhone = agentPhone;
					final String finalAgentName = agentName;
					sourceInfo.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {

							// Numbers starting with "6" open the call dialog, all others the phone
							// dialog.
							if (finalAgentPhone.startsWith("6")) {
								ContactDialog.generateCallDialog(context, finalAgentName, finalAgentPhone).show();
							} else {
								ContactDialog.generatePhoneDialog(context, finalAgentName, finalAgentPhone, "").show();
							}
							return false;
						}
					});
				} else {
					sourceInfo.setVisibility(View.GONE);
				}
			}

			final String chatMessage = StringUtil.replaceCenterDot(ssmObj.getMessage());

			// Set layout view's children textView's text
			TextView date = (TextView) view.findViewById(R.id.msg_Date);
			TextView datePhoto = (TextView) view.findViewById(R.id.msg_DatePhoto);
			TextView messageText = (TextView) view.findViewById(R.id.User_msg);
			final ImageView imagePhoto = (ImageView) view.findViewById(R.id.imageView_ssmThumbnail);
			final ProgressBar pBar = (ProgressBar) view.findViewById(R.id.progressBar_ssmPhotoPBar);

			messageText.setText(chatMessage);
			// Sent time shown as h:mm a, so 14:05:00 becomes "2:05 PM"; a conversion failure is
			// printed and leaves the time blank.
			Date d = DateUtil.convert(time, "yyyy-MM-dd HH:mm:ss");
			try {
				String datePart = DateUtil.convert(d, "h:mm a");

				date.setText(datePart.toString());
				datePhoto.setText(datePart.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Photo messages hide the text bubble and show the time over the photo instead.
			if (!StringUtil.isNullOrEmpty(ssmObj.getPhotoUrl())) { // got photo
				messageText.setVisibility(View.GONE);
				chatBubble.setVisibility(View.GONE);
				datePhoto.setVisibility(View.VISIBLE);
				date.setVisibility(View.GONE);
				messageText.setVisibility(View.GONE);

				// Thumbnails with an http URL are taken from the memory cache, else from the disk
				// file named by generatePhotoFilename, else downloaded by the library loader with
				// a spinner; each later tier saves into the ones before it.
				if (ssmObj.getThumbUrl().startsWith("http")) {

					final Bitmap bitmap = memoryCache.get(ssmObj.getThumbUrl());

					String fileName = sg.eldaza.mobile.image.ImageLoader.generatePhotoFilename(ssmObj.getThumbUrl());
					File readFile = new File(Environment.getExternalStorageDirectory(), "AgentConnect/" + fileName);
					// Tints the tapped photo and opens the full-size viewer with every photo URL
					// in ssmMessageList plus the tapped one's index: if this is the second photo
					// of three, the position is "1". onActivityResult clears the tint.
					final View.OnClickListener photoClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedPhoto = imagePhoto;
							selectedPhoto.setColorFilter(0x40ffffff, PorterDuff.Mode.SRC_ATOP);

							List<PhotoPO> photos = new ArrayList<>();
							int count = 0;
							int initialPosition = 0;
							for (SsmMessagesPO s : ssmMessageList) {
								if (StringUtil.isNullOrEmpty(s.getPhotoUrl())) continue;

								PhotoPO p = new PhotoPO();
								p.setUrl(s.getPhotoUrl());
								if(ssmObj.getPhotoUrl().equalsIgnoreCase(p.getUrl())){
									initialPosition = count;
								}
								photos.add(p);


								count++;
							}

							Intent intent = new Intent(context, SSMPhotoBigActivity.class);
							intent.putExtra("position", Integer.toString(initialPosition));
							intent.putExtra("name", name);
							intent.putExtra("photos", new Gson().toJson(photos));
							startActivityForResult(intent, SSMMESSAGEACTIVITY_VIEW_IMAGE);

						}
					};
					if (bitmap != null) {
						imagePhoto.setImageBitmap(bitmap);
						resizeToFit(imagePhoto, bitmap);
						imagePhoto.setVisibility(View.VISIBLE);
						imagePhoto.setOnClickListener(photoClickListener);
						if (isAfterSendingImage)
							scrollChatScreenToBottom();
						// A thumbnail found in memory is also written to disk when the file is
						// missing.
						if (!readFile.exists()) {
							imageLoader.saveFileToStorage(bitmap, ssmObj.getThumbUrl());
							Log.i("saving photo", "saving photo");
						}
					} else if (readFile.exists()) {
						Bitmap myBitmap = imageLoader.decodeFile(readFile);
						imagePhoto.setImageBitmap(myBitmap);
						imagePhoto.setVisibility(View.VISIBLE);
						resizeToFit(imagePhoto, myBitmap);
						imagePhoto.setOnClickListener(photoClickListener);
						Log.i("loading photo from file", "loading photo from file");
						if (isAfterSendingImage)
							scrollChatScreenToBottom();
						// A thumbnail read from disk is cached in memory for later rows.
						memoryCache.put(ssmObj.getThumbUrl(), myBitmap);
					} else {
						Log.i("loading photo from url", "loading photo from url");
						iLoader.displayImage(ssmObj.getThumbUrl(), imagePhoto, Constants.options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								pBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								pBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, final Bitmap loadedBitmap) {
								pBar.setVisibility(View.GONE);
								imagePhoto.setVisibility(View.VISIBLE);
								String fileName = sg.eldaza.mobile.image.ImageLoader.generatePhotoFilename(ssmObj.getThumbUrl());
								File readFile = new File(Environment.getExternalStorageDirectory(), "AgentConnect/" + fileName);
								if (!readFile.exists()) {
									imageLoader.saveFileToStorage(loadedBitmap, ssmObj.getThumbUrl());
									Log.i("saving photo to local", "saving photo to local");
								}
								imagePhoto.setOnClickListener(photoClickListener);
								resizeToFit((ImageView) view, loadedBitmap);
								if (isAfterSendingImage)
									scrollChatScreenToBottom();
							}
						});
					}
				} else {
					// A thumbnail that is not an http URL is a local file path, decoded straight
					// from disk.
					Bitmap myBitmap = BitmapFactory.decodeFile(ssmObj.getThumbUrl());
					if (myBitmap != null) {

						resizeToFit(imagePhoto, myBitmap);

						if (isAfterSendingImage)
							scrollChatScreenToBottom();
					}
					pBar.setVisibility(View.GONE);
				}
			} else {
				RelativeLayout photoHide = (RelativeLayout) view.findViewById(R.id.relativeLayout_ssmMsgPhoto);
				photoHide.setVisibility(View.GONE);
			}

			// Added after setText so links in the final message text become clickable.
			Linkify.addLinks(messageText, Linkify.ALL);

			// long press to copy into clipboard.
			messageText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Long press offers a single "Copy" item that puts the message text, with
					// StringUtil.replaceCenterDot already applied, on the clipboard.
					String[] option = { "Copy" };
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Action").setItems(option, new android.content.DialogInterface.OnClickListener() {
						@SuppressWarnings("deprecation")
						public void onClick(final DialogInterface dialog, final int which) {
							if (which == 0) {
								int sdkVersion = Build.VERSION.SDK_INT;
								final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(chatMessage);
							}
						}
					});
					final AlertDialog dialog = builder.create();
					dialog.show();

					return true;
				}
			});

		}

		return view;

	}

	private boolean isMyMsg(SsmMessagesPO ssmObj) {
		// A message is own when its sourceUserId equals the current user's id ignoring case, or
		// when it has no sourceUserId and isFromOtherUser is "false".
		return (!StringUtil.isNullOrEmpty(ssmObj.getSourceUserId()) && ssmObj.getSourceUserId().equalsIgnoreCase(UserDao.getUserId(context))) || (StringUtil.isNullOrEmpty(ssmObj.getSourceUserId()) && !StringUtil.isNullOrEmpty(ssmObj.getIsFromOtherUser()) && ssmObj.getIsFromOtherUser().equalsIgnoreCase("false"));
	}

	/**
	 * Sends the typed text message to the server.
	 */

	public void sendMessage(View v) {
		// Text is trimmed first, so a blank or whitespace-only entry returns without sending or
		// showing an alert.
		String message = sendMessageTextBox.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(message))
			return;
		sendMessage(false, null, message);
	}

	/**
	 * Routes a send. With a conversationId, text goes to startSendingMessage and a photo to
	 * SendImageMessage; without one, one-to-many and one-to-one types create the conversation
	 * first and any other type sends nothing. Exceptions from these steps go to ExceptionHandler.
	 */
	private synchronized void sendMessage(final boolean isImage, final String uri, String text) {

		System.out.println("send Message");
		if (StringUtil.isNullOrEmpty(text) && StringUtil.isNullOrEmpty(uri)) {
			System.out.println("send Message2");
			UIUtil.getAlertDialog(this, "Agent Connect", getString(R.string.emptyMessage)).show();
			return;
		}

		if (StringUtil.isNullOrEmpty(uri) && StringUtil.isNullOrEmpty(text)) {
			return;
		}

		try {
			tempViewList.clear();

			// Text message: add the string and the time
			SsmMessagesPO ssmObj = new SsmMessagesPO();
			if (!StringUtil.isNullOrEmpty(text))
				ssmObj.setMessage(text);
			ssmObj.setDateSent(DateUtil.convert(new Date(), "yyyy-MM-dd HH:mm:ss"));
			scrollChatScreenToBottom();

			if (isSendMessageTimeout) {
				throw new InterruptedException("thread interrupted");
			}

			// If its not a new conversation,
			if (!StringUtil.isNullOrEmpty(conversationId)) {

				if (!isImage)
					startSendingMessage(text);
				else
					new SendImageMessage().execute(uri);
			} else if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)) {
				createNewConvo(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY, text, isImage, uri);
			} else if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE)) {
				createNewConvo(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE, text, isImage, uri);
			}
		} catch (Exception ex) {
			ExceptionHandler eh = new ExceptionHandler(this, ex);
			eh.run();
		}
	}

	private void startSendingMessage(final String message) {
		final String success = "Success";

		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke";

		// Expects the reply under "Success"; handleSentMessage stores and renders it.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, generateSendMessageParametersMap(message), success, false, Constants.SSM_MESSAGE_PROGRESS, "Sending...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject response) throws Exception {
				handleSentMessage(response);
			}
		});
		task.execute();
	}

	private Map<String, String> generateSendMessageParametersMap(String message) {

		System.out.println("generateSendMessageParametersMap");

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(PARAM_ACTION, ACTION_SEND_SSM_REPLY_REVAMP);

		if (!StringUtil.isNullOrEmpty(conversationId)) {
			// reply
			parameters.put(PARAM_CONVERSATION_ID, conversationId);
			// Reads the cutoff from the local DB again so the reply starts after the newest stored
			// message, falling back to the current time in dd-MM-yy HH:mm:ss.
			dateLastLoad = getDateLastLoad();
			if (StringUtil.isNullOrEmpty(dateLastLoad)) {
				SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
				Date date = new Date();
				dateLastLoad = ft.format(date);
			}
			parameters.put(PARAM_DATE_LAST_LOAD, dateLastLoad);

		}

		parameters.put(PARAM_IS_BLAST, isBlastSSM() ? "Yes" : "No");
		parameters.put(PARAM_SENDING_PHOTO, "No");
		parameters.put(PARAM_MESSAGE, message);

		return parameters;
	}

	/**
	 * Collects recipient ids from agentsToCreate, which must be non-null here.
	 */
	private List<String> getSelectedUserIds() {
		List<String> dataPOs = new ArrayList<String>();

		for (AgentPO po : agentsToCreate) {
			System.out.println("po userID in getSelectedUserIds" + po.getUserId());

			dataPOs.add(po.getUserId());
		}
		return dataPOs;

	}

	/**
	 * Stores the server's reply to a send and renders the new rows: it updates the total, trims
	 * trailing shown messages at or after the cutoff, saves, reads back, updates the conversation
	 * preview and clears the input box.
	 */
	private void handleSentMessage(JSONObject response) throws Exception {
		JSONArray jsonMainNode;
		// parse json data

		jsonMainNode = response.getJSONObject("Success").getJSONArray("results");

		int newTotal = 0;
		try {
			// When total is missing or 0, the new total is the old one plus the rows returned, for
			// example 40 + 1 = 41.
			newTotal = response.getJSONObject("Success").getInt("total");
		} catch (JSONException e) {
		}
		if (newTotal == 0) {
			newTotal = totalSsmMessage + jsonMainNode.length();
		}
		totalSsmMessage = newTotal;

		Log.i("totalSsmMessagenewTotal", Integer.toString(newTotal));
		List<SsmMessagesPO> ssmMessageListServerSide = new ArrayList<SsmMessagesPO>();
		for (int i = 0; i < jsonMainNode.length(); i++) {
			SsmMessagesPO po = getJacksonObjMapper().readValue(jsonMainNode.getJSONObject(i).toString(), SsmMessagesPO.class);
			ssmMessageListServerSide.add(po);
			Log.i("ssmMessageListServerSid", po.getMessage());
		}

		messageDB.open();

		for (SsmMessagesPO ssm : ssmMessageList) {
			Log.i("messageList", ssm.getMessage());
		}

		// Unlike getMessageInformation, trimming here needs at least two shown messages.
		if (!isBlastSSM() && dateLastLoad != null && !ssmMessageList.isEmpty() && ssmMessageList.size() > 1) {
			// PREVENT DUPLICATE
			while (!ssmMessageList.isEmpty() && ssmMessageList.get(ssmMessageList.size() - 1).getDateSent().compareTo(dateLastLoad) >= 0) {
				SsmMessagesPO ssmObj = ssmMessageList.remove(ssmMessageList.size() - 1);
				removeViewCount++;
			}
		}

		messageDB.addSsmMessages(ssmMessageListServerSide);

		totalSsmMessageLocal = messageDB.getTotalMessagesByConversationId(conversationId);

		ssmMessageToAdd = messageDB.getMessagesByConversationId(conversationId, 0, ssmMessageListServerSide.size(), ssmMessageList.isEmpty() ? null : ssmMessageList.get(ssmMessageList.size() - 1).getMessageId());

		messageDB.close();

		int msgSize = ssmMessageToAdd.size();

		conversationDB.open();

		SsmConversationPO conversation = conversationDB.getSsmConversationById(conversationId);
		if (conversation != null) {
			if (msgSize > 0) {
				if (!isGroupChat()) {
					conversation.setMessage(ssmMessageToAdd.get(msgSize - 1).getMessage());
				} else {
					conversation.setMessage(ssmMessageToAdd.get(msgSize - 1).getSourceUserName() + ":" + ssmMessageToAdd.get(msgSize - 1).getMessage());
				}
				// The cutoff and the conversation's messageDateLastLoad move to the newest added
				// message.
				dateLastLoad = ssmMessageToAdd.get(msgSize - 1).getDateSent();
				conversation.setMessageDateLastLoad(dateLastLoad);
			}

			conversation.setUnreadInd("false");
			conversationDB.updateSsmConversation(conversation);
		}

		conversationDB.close();

		for (View dummyView : tempViewList) {
			chatMessagesLayout.removeView(dummyView);
		}

		populateMessageInfo(ssmMessageToAdd);
		sendMessageTextBox.setText("");

		scrollChatScreenToBottom();
	}

	/**
	 * Loads members and photos for the conversation. groupMembers becomes agentList and refreshes
	 * the header; the current user's entry sets admin, and adminId ends as the last admin in the
	 * list. photos is a list of two-item arrays, thumbnail first and full URL second, and pairs
	 * with an empty side are skipped.
	 */
	public void getConvoInfo() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(PARAM_ACTION, ACTION_GET_CONVO_INFO);

		parameters.put(PARAM_CONVERSATION_ID, conversationId);

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing3.cobroke", parameters, "groupMembers", false, Constants.PROGRESS_WITHOUT_SHOWING_STATUS, "Loading...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject feed) throws Exception {
				JSONArray jsonMainNode;
				// parse json data
				if (feed != null) {
					jsonMainNode = feed.getJSONArray("groupMembers");

					Gson gson = new Gson();

					agentList = gson.fromJson(jsonMainNode.toString(), new TypeToken<List<AgentPO>>() {
					}.getType());

					if (isGroupChat() || isBlastSSM() || isMyCircles()) {
						updateGroupList(agentList);
					} else if (isSingleChat()) {
						updateSingleChat(getOtherUser(agentList));
					}

					String currentUserId = UserDao.getUserId(context);
					for (AgentPO po : agentList) {
						if (po.getUserId().equals(currentUserId)) {
							admin = po.isAdmin();
						}

						if (po.isAdmin()) {
							adminId = po.getUserId();
						}
					}

					// admin changes only when the current user appears in the list, so a missing
					// entry keeps the previous value.
					if (!admin)
						setNonAdminLayout();

					jsonMainNode = feed.getJSONArray("photos");

					photos.clear();
					for (int i = 0; i < jsonMainNode.length(); i++) {
						PhotoPO p = new PhotoPO();
						p.setThumbnailUrl(jsonMainNode.getJSONArray(i).get(0).toString());
						p.setUrl(jsonMainNode.getJSONArray(i).get(1).toString());

						if (StringUtil.isNullOrEmpty(p.getThumbnailUrl()) || StringUtil.isNullOrEmpty(p.getUrl()))
							continue;
						photos.add(p);
					}
				}

			}
		});
		task.execute();

	}

	/**
	 * Returns the first member whose id differs from the current user's (ignoring case), or null
	 * when there is none; updateSingleChat ignores null.
	 */
	private AgentPO getOtherUser(List<AgentPO> agentList) {
		String currentUserId = UserDao.getUserId(context);
		for (AgentPO po : agentList) {
			if (!po.getUserId().equalsIgnoreCase(currentUserId)) {
				return po;
			}
		}
		return null;
	}

	/**
	 * Creates the conversation on the server, then sends the first message. The integer under
	 * "Success" becomes conversationId and isNew becomes true; text is sent when present,
	 * otherwise the photo. A null parameter map, meaning no recipients, shows an alert instead.
	 */
	private void createNewConvo(String type, final String message, final boolean isImage, final String filepath) {
		final String success = "Success";

		String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";
		final Map<String, String> parameters = generateNewConvoParameterMap(type, message);
		if (parameters != null) {

			SimpleRequestResponseTask task = new SimpleRequestResponseTask(context, url, parameters, success, true, new SimpleRequestResponseTaskInterface() {

				@Override
				public void handleResponse(JSONObject response) throws Exception {
					conversationId = Integer.toString(response.getInt(success));
					isNew = true;
					// send the first message

					getConvoInfo();
					if (!StringUtil.isNullOrEmpty(message))
						startSendingMessage(message);
					else if (isImage) {
						new SendImageMessage().execute(filepath);
					}
				}
			});
			task.execute();
		} else
			UIUtil.getAlertDialog(this, "Agent Connect", "There should be target user to send ssm").show();

	}

	/**
	 * Returns null when there are no recipients. Otherwise the type sets isBlast, plus a title for
	 * group and blast conversations, and the first message is included.
	 */
	private Map<String, String> generateNewConvoParameterMap(String type, String message) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(PARAM_ACTION, ACTION_CREATE_SSM_CONVERSATION);
		parameters.put(PARAM_USER_ID, UserDao.getUserId(context));
		JSONArray array = new JSONArray(getSelectedUserIdsToAdd());

		if (array.length() > 0) {
			parameters.put(PARAM_USER_ID_LIST, array.toString());

			if (type.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE)) {
				parameters.put(PARAM_IS_BLAST, "No");
			} else if (type.equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT)) {
				parameters.put(PARAM_IS_BLAST, "No");
				parameters.put(PARAM_CONVERSATION_TITLE, "Group Chat");
			} else if (type.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)) {
				parameters.put(PARAM_IS_BLAST, "Yes");
				parameters.put(PARAM_CONVERSATION_TITLE, "SSM Blast");
			}

			parameters.put(PARAM_MESSAGE, message);
			return parameters;
		} else
			return null;
	}

	/**
	 * Recipient ids from agentsToCreate in list order; the list must be non-null.
	 */
	private List<String> getSelectedUserIdsToAdd() {
		List<String> result = new ArrayList<String>();
		for (AgentPO po : agentsToCreate) {
			result.add(po.getUserId());
		}
		return result;
	}

	/**
	 * Creates a blast and its first message in one request, then handles the reply like a normal
	 * send.
	 */
	private void sendNewSsmBlast(final String message, final boolean isImage) {
		final String success = "Success";

		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke";

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, generateNewSsmBlastParametersMap(message, isImage), success, false, Constants.SSM_MESSAGE_PROGRESS, "Sending...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject response) throws Exception {
				handleSentMessage(response);
			}
		});
		task.execute();
	}

	private Map<String, String> generateNewSsmBlastParametersMap(String messageToSendToServer, boolean isImage) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(PARAM_ACTION, ACTION_CREATE_NEW_SSM_CONVERSATION_AND_MESSAGE);
		// dummy time:
		SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
		Date date = new Date();
		// Stamps dateLastLoad with the current time in dd-MM-yy HH:mm:ss, as the other
		// new-conversation paths do.
		dateLastLoad = ft.format(date);
		parameters.put(PARAM_DATE_LAST_LOAD, dateLastLoad);

		List<String> userIds = getSelectedUserIds();
		JSONArray array = new JSONArray(userIds);
		parameters.put(PARAM_USER_ID_LIST, array.toString());

		parameters.put(PARAM_IS_BLAST, isBlastSSM() ? "Yes" : "No");
		parameters.put(PARAM_SENDING_PHOTO, "No");

		parameters.put(PARAM_MESSAGE, messageToSendToServer);

		return parameters;
	}

	/**
	 * Appends the old list to the new one, removes an entry in place when its message id matches
	 * the previous entry's, keeps at most the first 30 and saves those to the local DB.
	 */
	private void mergeMessages(List<SsmMessagesPO> ssmMessagesNew, List<SsmMessagesPO> ssmMessagesOld) {
		ssmMessagesNew.addAll(ssmMessagesOld);

		Log.e("before limit size:", String.valueOf(ssmMessagesNew.size()));

		List<SsmMessagesPO> ssmMessagesNewNoDupNoLimit = new ArrayList<SsmMessagesPO>();

		for (int i = 0; i < ssmMessagesNew.size(); i++) {
			if (i > 0) {
				if (ssmMessagesNew.get(i).getMessageId() == ssmMessagesNew.get(i - 1).getMessageId()) {
					ssmMessagesNew.remove(i);
				}
			}
			if (i < 30) {
				ssmMessagesNewNoDupNoLimit.add(ssmMessagesNew.get(i));
			}
		}

		messageDB.open();
		messageDB.addSsmMessages(ssmMessagesNewNoDupNoLimit);
		messageDB.close();
	}

	public void refreshSsmMessages() {
		reloadSsmMessages();
	}

	/**
	 * Reads the next local page of 25 starting at the shown count (25 shown means offset 25),
	 * renders it at the top and queues scrollBackHandler to hold the reading position.
	 */
	private void loadPastSsmMessages() {
		messageDB.open();
		ssmMessageToAdd = messageDB.getMessagesByConversationId(conversationId, ssmMessageList != null ? ssmMessageList.size() : 0, MAX_SSM_MESSAGES_LOAD, null);
		messageDB.close();

		if (!ssmMessageToAdd.isEmpty()) {
			populateMessageInfo(ssmMessageToAdd);
			scrollBackHandler.sendEmptyMessageDelayed(0, 1);
		}
	}

	/**
	 * Marks this conversation read in the local DB; it must already be stored there.
	 */
	private void markAsRead() {
		conversationDB.open();
		SsmConversationPO conversation = conversationDB.getSsmConversationById(conversationId);

		conversation.setUnreadInd("false");
		conversationDB.updateSsmConversation(conversation);
		conversationDB.close();

	}

	/**
	 * Resets every piece of shown state, including rows, batches, button flag, placeholders and
	 * day labels, so labels are rebuilt. It then shows the first local page and fetches newer
	 * messages.
	 */
	private void reloadSsmMessages() {
		ssmMessageList.clear();
		ssmMessageToAdd.clear();
		chatMessagesLayout.removeAllViews();
		isLoadMoreVisible = false;
		ssmMessagesPOList.clear();
		dateList.clear();
		loadPastSsmMessages();
		hideKeyboard();
		startThreadToRetrieveMessage(false, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Priority 2 lets onNotice run before lower-priority receivers of this ordered broadcast
		// and abort it; onPause unregisters it.
		IntentFilter filter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");
		filter.setPriority(2);
		registerReceiver(onNotice, filter);

		// Members and photos are refreshed each time the screen returns to the foreground.
		if (!StringUtil.isNullOrEmpty(conversationId))
			getConvoInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(onNotice);
	}

	/**
	 * Avoids repeating the manufacturer when the model string already starts with it.
	 */
	public static String getDeviceModel() {
		String model = android.os.Build.MODEL;
		String manufacturer = android.os.Build.MANUFACTURER;
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	/**
	 * Picks r below 200, g from nextInt(400 − r) mod 256 and b from nextInt(400 − r − g),
	 * redrawing b while it lies in 61..119 and starting over when r + g + b < 200. Since r + g <
	 * 400, each bound stays at least 1. With r=150, g=120 and b=40 the sum is 310, giving
	 * argb(255, 120, 150, 40), because g goes to the red slot and r to green.
	 */
	private int getRandomColor() {
		Random rand = new Random();
		do {
			int r = rand.nextInt(200);
			int g = rand.nextInt((400 - r)) % 256;
			int b;

			do {
				b = rand.nextInt((400 - (r + g))) % 256;
			} while (b > 60 && b < 120);
			if ((r + g + b) < 200) {
				continue;
			}
			return (Color.argb(255, g, r, b));
		} while (true);
	}

	/**
	 * This maps an EXIF orientation to clockwise degrees. Any other value, including
	 * ORIENTATION_UNDEFINED and the -99 used when the tag is missing, gives 0 and the photo is left
	 * untouched.
	 */
	private int rotateOrientation(int exifOrientation) {
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		}
		return 0;
	}

	/**
	 * Height that keeps the bitmap's aspect ratio at a width of screen width / 2.5: on a 1080 px
	 * screen the width is 432, so an 800x600 image (ratio 1.333) gives 324.
	 */
	private int getImageResizedHt(Bitmap b) {
		int h = b.getHeight();
		int w = b.getWidth();
		float ratio = ((float) w / (float) h);
		Display mdisp = ((Activity) context).getWindowManager().getDefaultDisplay();
		Point mdispSize2 = new Point();
		mdisp.getSize(mdispSize2);
		int wid = mdispSize2.x;
		int ht = (int) (wid / 2.5);
		h = (int) (ht / ratio);
		return h;
	}

	/**
	 * Scales the bitmap to two-thirds of the screen width with the height kept in proportion (1080
	 * px screen: 800x600 becomes 720x540), rounds its corners by 15 and sets it on the view. The
	 * view's own layout size is not changed.
	 */
	private void resizeToFit(ImageView imageView, Bitmap bitmap) {
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		float ratio = ((float) w / (float) h);
		Display mdisp = ((Activity) context).getWindowManager().getDefaultDisplay();
		Point mdispSize2 = new Point();
		mdisp.getSize(mdispSize2);
		int wid = (int) (mdispSize2.x / 1.5);
		int ht = (int) (wid / ratio);

		Bitmap roundedBitmap = Bitmap.createScaledBitmap(bitmap, wid, ht, true);
		bitmap = roundedBitmap;
		bitmap = RoundedCornerImage.getRoundedCornerBitmap(bitmap, 15);

		imageView.setImageBitmap(bitmap);
	};

	@Override
	int getRootLayout() {
		return R.layout.ssm_messages_list;
	}

	public void scrollDownMessage(View v) {
	}
}
