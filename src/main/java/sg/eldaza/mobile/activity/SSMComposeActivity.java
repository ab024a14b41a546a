/*
 * Runs a chat screen for sending short messages to one agent, a group or a blast list, picked by
 * the conversationType intent extra. It overrides the BaseActivity hooks getParametersFromIntent,
 * setViews and getRootLayout. setViews builds the header for the chat kind and then wires its
 * listeners through setAllListeners. Sending adds an outgoing row at once with the tick1 icon,
 * then posts the text through SimpleRequestResponseTask, whose callback swaps in tick2, or uploads
 * a photo with the SendImageMessage background task. Date header rows depend on dateList, which
 * createDateView and populateListWithDateLabel share so that each day gets one label; results from
 * the add-member, gallery and camera screens come back through onActivityResult.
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
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.CameraDialog;
import sg.eldaza.mobile.dialog.ContactDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.RoundedImageView;
import sg.eldaza.mobile.tasks.LoadSSMConversationsAsyncTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SSMComposeActivity extends BaseActivity{
	/**
	 * The send action is the value put under "action" by both the text request and the photo
	 * upload.
	 */
	protected static String ACTION_AGENT_CONNECT_SEND_SSM_REVAMP = "sendSsm";
	protected static String ACTION_AGENT_CONNECT_SEND_NOTIFICATION_FROM_AGENT_TO_AGENTS = "sendNotificationFromAgentToAgents";
	/**
	 * Form field names shared by getSendParameterMap and SendImageMessage, so both requests use
	 * the same server parameters.
	 */
	protected static final String PARAM_USER_ID_LIST = "userIds";
	protected static final String PARAM_MESSAGE = "message";
	protected static final String PARAM_IS_BLAST = "isBlast";
	protected static final String PARAM_DATE_LAST_LOAD = "dateLastLoad";
	protected static final String PARAM_SENDING_PHOTO = "sendingPhoto";
	protected static final String PARAM_USER_ID = "userId";
	protected static final String PARAM_PROMPT = "prompt";
	private AutoChangeBackgroundButton btnSend;
	private TextView sendMessageTextBox;
	private LinearLayout chatMessagesLayout;
	private ScrollView chatMessagesScrollView;

	/**
	 * Day keys in dd-MM-yyyy form that already have a header row. A key is added only when its
	 * header is made, so a second message on the same day adds no second header.
	 */
	private List<String> dateList;

	/**
	 * Request codes for startActivityForResult. onActivityResult branches on 1302, 1304 and 1305;
	 * 1301 is used to open both chat-info screens.
	 */
	private final int SSMCOMPOSE_ACTIVITY = 1301;
	private final int SSMCOMPOSEACTIVITY_GROUP_ADD_MEMBERS = 1302;
	private final int SSMCOMPOSEACTIVITY_GROUP_PHOTO_GALLERY = 1304;
	private final int SSMCOMPOSEACTIVITY_GROUP_CAMERA = 1305;

	private ImageButton btnCamera;

	private TextView agentNameOnTitle;
	private TextView agentNameSubtitle;
	private TextView txtAgentPhone;
	private ImageView phoneIcon;
	private ImageView imageAgent;
	private String userNumber;
	private String name;
	private String email;
	private String uriString;
	private LinearLayout originalTitle;
	private RelativeLayout displayProgress;
	private TextView textviewLoadingTitle;
	private TextView textviewSSMGroupReceipients;
	private TextView textviewAddMembers;
	private TextView textviewViewChatInfoGroup;
	private TextView textviewViewChatInfo;
	private RelativeLayout layoutSsmGroup;
	/**
	 * Members returned by the add-member screen, keyed by a display string. Each result replaces
	 * the whole map, and loadMembers then merges its values into selectedAgents.
	 */
	private HashMap<String,AgentPO> agentsToAdd;

	/**
	 * Recipients of every send; getSelectedUserIds turns them into the userIds JSON array. It is
	 * not null after getParametersFromIntent.
	 */
	private List<AgentPO> selectedAgents;
	private String conversationType;
	private List<AgentPO> agentPOList;
	/**
	 * format parses the stored send time, formatDate reduces it to a day key for dateList, and
	 * formatDateDisplay gives header text such as a short weekday, day and month.
	 */
	private SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
	private SimpleDateFormat formatDateDisplay = new SimpleDateFormat("EEE, dd MMM");
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ImageLoader imageLoader;
	private RoundedImageView imageRnd;
	/**
	 * Lets the anonymous listeners and inner tasks reach the activity without writing
	 * SSMComposeActivity.this.
	 */
	private final SSMComposeActivity activity;
	private Context context = this;
	/**
	 * Set to true after a text send succeeds in a chat that is not a blast.
	 */
	private boolean hasSend;

	public SSMComposeActivity()
	{
		this.activity = this;
		imageLoader = new ImageLoader(context);
		this.hasSend = false;
	}

	@Override
	void getParametersFromIntent() {
		// A missing or empty extra is replaced by a new empty list, so later loops and adds never
		// meet null.
		selectedAgents  = (ArrayList<AgentPO>) getIntent().getSerializableExtra("AgentPOList");
		if(selectedAgents == null || selectedAgents.size() == 0) {
			selectedAgents = new ArrayList<>();
		}
		// This extra must be present, because isGroupChat, isSingleChat and isBlastSSM call
		// equalsIgnoreCase on it.
		conversationType = getIntent().getStringExtra("conversationType");
	}

	@Override
	void setViews() {
		agentNameOnTitle = (TextView)findViewById(R.id.titleTextView);
		agentNameSubtitle = (TextView)findViewById(R.id.textView_ssmMessageLastSeen);
		txtAgentPhone = (TextView)findViewById(R.id.textView_ssmAgentNumber);
		textviewSSMGroupReceipients = (TextView) findViewById(R.id.textView_ssmGroupReceipients);
		originalTitle = (LinearLayout)findViewById(R.id.linearLayout_titleCenter);
		displayProgress = (RelativeLayout)findViewById(R.id.relativeLayout_titleLoading);
		textviewLoadingTitle = (TextView)((Activity)context).findViewById(R.id.textview_loadingTitle);
		textviewViewChatInfo = (TextView)findViewById(R.id.textView_ssmViewChatInfo);
		textviewAddMembers = (TextView)findViewById(R.id.textView_ssmMessageAddMember);
		textviewViewChatInfoGroup = (TextView)findViewById(R.id.textView_ssmViewChatInfoGroup);
		chatMessagesScrollView = (ScrollView) findViewById(R.id.scrollview_messages);
		chatMessagesLayout = (LinearLayout) findViewById(R.id.linearlayout_message);
		layoutSsmGroup = (RelativeLayout) findViewById(R.id.relativeLayout_ssmGroupInfo);
		phoneIcon = (ImageView)findViewById(R.id.imageView_ssmCallIcon);
		sendMessageTextBox = (TextView) findViewById(R.id.TextView_Message);
		btnSend = (AutoChangeBackgroundButton)findViewById(R.id.ButtonSend);
		btnCamera = (ImageButton)findViewById(R.id.imageButton_ssmCamera);
		imageAgent = (ImageView)findViewById(R.id.imageView_ssmAgentPhoto);
		View mainView = findViewById(R.id.relativelayout_main);
		final LinearLayout blastMessageLayout = (LinearLayout) findViewById(R.id.linearLayout_ssm_blast_message);

		final View agentContainer;
		agentsToAdd = new HashMap<>();
		dateList = new ArrayList<>();
		// Group and blast chats share the group icon and the recipient list; only the title text
		// differs.
		if(isGroupChat() || isBlastSSM()) {
			agentContainer = findViewById(R.id.linearLayout_ssmGroupInfo);
			imageAgent.setImageResource(R.drawable.ic_ssm_group_blue);
			if(isGroupChat()) {
				agentNameOnTitle.setText("Group Chat");
			} else {
				agentNameOnTitle.setText("SSM Blast");
			}
			setRecipientList();
			textviewSSMGroupReceipients.setMovementMethod(new ScrollingMovementMethod());
			// A blast has no add-member option, so that link is hidden and the view-info link is
			// re-centred in its RelativeLayout.
			if(isBlastSSM()) {
				textviewAddMembers.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				textviewViewChatInfoGroup.setLayoutParams(params);
			}
			// A blast opens its blast message panel by default; the imageAgent toggle and
			// hideChatInfo later swap it with the details panel.
			if(isBlastSSM()) {
				UIUtil.expand(blastMessageLayout);
			}
		} else {
			// A single chat reads the first selected agent, so it needs at least one agent in the
			// extra; an empty list throws IndexOutOfBoundsException at the next line.
			agentContainer = findViewById(R.id.linearLayout_ssmAgentContact);
			name = selectedAgents.get(0).getName();
			String photoUrl = PackageUtil.getBaseUrl(activity) + "/mobile/iphone/photo.mobile3?type=A&userid=" + selectedAgents.get(0).getUserId();
			userNumber = selectedAgents.get(0).getContactNumber();
			email = selectedAgents.get(0).getEmail();
			agentNameOnTitle.setText(name);

			// Cancels any pending load for this ImageView before starting a new one, so an older
			// request cannot overwrite the photo. Spaces in the URL are encoded as %20.
			imageLoader.cancelLoadImage(imageAgent);
			imageLoader.DisplayRoundImage(photoUrl.replaceAll(" ", "%20"), imageAgent, activity);

			txtAgentPhone.setText(userNumber);
		}
		// Focus moves to the main layout so the message box does not take focus when the screen
		// opens.
		mainView.requestFocus();

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setAllListeners(mainView, agentContainer, blastMessageLayout);
	}

	private void setAllListeners(View mainView, final View agentContainer, final View blastMessageLayout) {

		// Only a single chat gets the chat-info and phone handlers; they read the name, userNumber
		// and email that setViews took from the first agent.
		if(isSingleChat()) {

			textviewViewChatInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent callToChatInfoActivity =  new Intent(context, SSMMessageChatInfoActivity.class);
					callToChatInfoActivity.putExtra("name", name);
					callToChatInfoActivity.putExtra("phone", userNumber);
					callToChatInfoActivity.putExtra("email", email);
					callToChatInfoActivity.putExtra("lastseen", "Hardcoded: last seen ...");
					// The cast needs the ImageView to hold a BitmapDrawable. The photo is passed
					// to the info screen as PNG bytes, a lossless format that ignores the quality
					// value of 100.
					Bitmap bitmap = ((BitmapDrawable) imageAgent.getDrawable()).getBitmap();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					callToChatInfoActivity.putExtra("image", byteArray);
					startActivityForResult(callToChatInfoActivity, SSMCOMPOSE_ACTIVITY);
				}
			});

			OnClickListener onClickForPhone = new OnClickListener() {			
				@Override
				public void onClick(View v) {

					// The same handler serves the number text and the call icon, so both open one
					// phone dialog.
					ContactDialog.generatePhoneDialog(context, name, userNumber, "").show();		
				}
			};

			txtAgentPhone.setOnClickListener(onClickForPhone);
			phoneIcon.setOnClickListener(onClickForPhone);
		}
		// Shared by the group info link and the blast header. Each agent is keyed as "name
		// (number)", so an agent N with number 123 becomes "N (123)", and two agents with the same
		// name and number end up as one entry.
		OnClickListener onClickForGroupInfo =  new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent callToChatInfoGroupActivity  =  new Intent(context, SSMMessageChatInfoGroupActivity.class);
				if(isGroupChat()) {
					callToChatInfoGroupActivity.putExtra("name", "Group Chat");
					callToChatInfoGroupActivity.putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
				} else {
					callToChatInfoGroupActivity.putExtra("name", getResources().getString(R.string.ssm_blast));
					callToChatInfoGroupActivity.putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY);
				}
				HashMap<String, AgentPO> agentMap = new HashMap<>();
				if (selectedAgents != null) {
					for (AgentPO agentPO : selectedAgents) {
						agentMap.put(agentPO.getName() + " (" + agentPO.getContactNumber() + ")", agentPO);
					}
					callToChatInfoGroupActivity.putExtra("agentsToAdd", agentMap);
				}

				Bitmap bitmap = ((BitmapDrawable) imageAgent.getDrawable()).getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				callToChatInfoGroupActivity.putExtra("image", byteArray);
				startActivityForResult(callToChatInfoGroupActivity, SSMCOMPOSE_ACTIVITY);
			}			
		};

		if(isGroupChat() || isBlastSSM()) {
			textviewViewChatInfoGroup.setOnClickListener(onClickForGroupInfo);
			textviewAddMembers.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens SSMNewChatActivity in add-member mode; its result comes back with code
					// 1302 and an "agentsToAdd" extra.
					Intent callToSSMContactsTabFragment =  new Intent(getApplicationContext(), SSMNewChatActivity.class);
					callToSSMContactsTabFragment.putExtra("function", Constants.SSM_NEW_CHAT_FUNCTION_ADD_MEMBER);
					callToSSMContactsTabFragment.putExtra("chatName", "chatName");
					startActivityForResult(callToSSMContactsTabFragment, SSMCOMPOSEACTIVITY_GROUP_ADD_MEMBERS);
				}
			});
		}
		if(isBlastSSM()) {
			layoutSsmGroup.setOnClickListener(onClickForGroupInfo);
		}

		// Tapping the photo toggles the details panel. The blast panel is shown when details close
		// and hidden when they open, so only one of them is open at a time.
		imageAgent.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(agentContainer.getVisibility() == View.GONE) {
					UIUtil.expand(agentContainer);
					if(blastMessageLayout.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(blastMessageLayout);
					}
				} else {
					UIUtil.collapse(agentContainer);
					if(isBlastSSM()) {
						UIUtil.expand(blastMessageLayout);
					}
				}	
			}
		});
		// The camera dialog is given the gallery and camera request codes, so its result reaches
		// the matching branch of onActivityResult.
		btnCamera.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				hideChatInfo(agentContainer, blastMessageLayout);
				CameraDialog.generateCameraDialog(context,SSMCOMPOSEACTIVITY_GROUP_PHOTO_GALLERY,SSMCOMPOSEACTIVITY_GROUP_CAMERA).show();

			}
		});
		chatMessagesLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideChatInfo(agentContainer, blastMessageLayout);
			}
		});
		// Both touch listeners return false so the touch still goes on to the view, letting typing
		// and the send click work after the panel closes.
		sendMessageTextBox.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideChatInfo(agentContainer, blastMessageLayout);
				return false;
			}
		});
		btnSend.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideChatInfo(agentContainer, blastMessageLayout);
				return false;
			}
		});
	}

	/**
	 * Builds text such as "A (1); B (2); ", with a separator after every entry. An empty list
	 * gives empty text.
	 */
	private void setRecipientList() {
		String list = "";
		for (AgentPO agentPO: selectedAgents){
			list += agentPO.getName()+ " ("+agentPO.getContactNumber() +"); ";
		}
		textviewSSMGroupReceipients.setText(list);
	}

	/**
	 * The three checks compare case-insensitively against the constants, and a conversationType
	 * that matches none leaves all three false.
	 */
	private boolean isGroupChat() {
		return this.conversationType.equalsIgnoreCase(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
	}

	private boolean isSingleChat() {
		return this.conversationType.equalsIgnoreCase(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE);
	}

	private boolean isBlastSSM() {
		return this.conversationType.equalsIgnoreCase(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY);
	}

	/**
	 * Collapses the details only when they are open. For a blast it reopens the blast panel, the
	 * same as the close path of the imageAgent toggle.
	 */
	private void hideChatInfo(View agentContainer, View blastMessageLayout) {
		if(agentContainer.getVisibility() == View.VISIBLE) {
			UIUtil.collapse(agentContainer);
			if(isBlastSSM()) {
				UIUtil.expand(blastMessageLayout);
			}
		}
	}

	/**
	 * Form for a text send. dateLastLoad uses a two-digit year, unlike the format field.
	 * Recipients with IDs a and b give userIds ["a","b"].
	 */
	private Map<String,String> getSendParameterMap(String message) {
		Map<String,String> map = new HashMap<>();
		map.put("action", ACTION_AGENT_CONNECT_SEND_SSM_REVAMP);
		map.put(PARAM_IS_BLAST, isBlastSSM() ? "true" : "false");
		map.put(PARAM_DATE_LAST_LOAD, new SimpleDateFormat("dd-MM-yy HH:mm:ss").format(new Date()));
		map.put(PARAM_USER_ID_LIST, new JSONArray(getSelectedUserIds()).toString());
		map.put(PARAM_MESSAGE, message);
		map.put(PARAM_SENDING_PHOTO, "No");
		return map;
	}

	private List<String> getSelectedUserIds() {
		List<String> userIdList = new ArrayList<>();
		for(AgentPO selectedAgent : selectedAgents) {
			userIdList.add(selectedAgent.getUserId());
		}
		return userIdList;
	}

	/**
	 * Ignores its View argument and sends the current text of the message box.
	 */
	public void sendMessage(View v)
	{	
		sendMessage(false,null, sendMessageTextBox.getText().toString());
	}

	/**
	 * Synchronized on the activity. The outgoing row is added before any network call, so the user
	 * sees the message at once with tick1 while the request runs.
	 */
	private synchronized void sendMessage(boolean sendingImage, final String currentPhotoPath, final String message){
		SsmMessagesPO object = new SsmMessagesPO();
		object.setMessage(message);
		object.setDateSent(DateUtil.convert(new Date(), "yyyy-MM-dd HH:mm:ss"));

		// createDateView returns null when the day already has a header or the time string fails
		// to parse; then only the message row is added.
		View dateView = createDateView(object);
		if(dateView != null) {
			chatMessagesLayout.addView(dateView);
		}
		final View tempMessageView = createMessageView(object, R.drawable.tick1);
		chatMessagesLayout.addView(tempMessageView);
		scrollChatScreenToBottom();
		// The box is cleared after its text has been passed in as message, so clearing does not
		// change what gets sent.
		sendMessageTextBox.setText("");

		// Text and photo both post to this URL; SendImageMessage builds the same URL again itself.
		String sendSsmServletUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
		if(!sendingImage) {
			SimpleRequestResponseTask.SimpleRequestResponseTaskInterface callBack = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject result) throws Exception {
					// Runs after the task reports success and swaps the row to tick2. A blast then
					// closes the screen; other chats stay open and set hasSend.
					updateMessageView(tempMessageView, R.drawable.tick2);
					if(isBlastSSM()) {
						activity.finish();
					} else {
						hasSend = true;
					}
				}
			};
			SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, sendSsmServletUrl, getSendParameterMap(message), "Success", false, getString(R.string.pleaseWait), getString(R.string.ssm_sendingMessage), originalTitle, displayProgress, textviewLoadingTitle, callBack);
			task.execute();
		} else {
			// A photo goes to SendImageMessage, which has no callback, so its row keeps tick1.
			new SendImageMessage().execute(currentPhotoPath);
		}
	}

	private void scrollChatScreenToBottom() {
		// post delays the scroll until after the queued layout, so the row just added is counted
		// in the scroll height.
		chatMessagesScrollView.post(new Runnable() {        
			@Override
			public void run() {
				chatMessagesScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	private void updateMessageView(View view, int resource) {
		ImageView tickView = (ImageView) view.findViewById(R.id.imageview_ticks);
		tickView.setImageDrawable(getResources().getDrawable(resource));
	}

	/**
	 * Returns a header row for the message's day, or null if that day is already in dateList.
	 */
	private View createDateView(SsmMessagesPO object) {
		TextView dateTextView;
		View vDate= null;

		try {
			String dateSent=null;
			dateSent=formatDate.format(format.parse(object.getDateSent()));
			if((!dateList.isEmpty()&& dateList.contains(dateSent))){
			}

			else{
				SsmMessagesPO dateObject = new SsmMessagesPO();
				Date currentDate = format.parse(object.getDateSent());
				// Yesterday check: the copy is moved one day ahead, and if that copy is today the
				// message is from yesterday. A message from late the day before moves into today
				// and gets the yesterday label. Date normalises the day number, so the end of a
				// month rolls over.
				Date yesterday = (Date) currentDate.clone();
				yesterday.setDate(yesterday.getDate()+1);
				if(DateUtil.isToday(currentDate)){
					dateObject.setDateSent(getString(R.string.today));		
				}
				else if (DateUtil.isToday(yesterday)){
					dateObject.setDateSent(getString(R.string.yesterday));
				}
				else{
					dateObject.setDateSent(formatDateDisplay.format(currentDate));
				}
				// The day key is stored before the view is built, so later messages on the same
				// day skip the header.
				dateList.add(dateSent);
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vDate = vi.inflate(R.layout.ssm_messages_date_row_layout, null);
				dateTextView=(TextView)vDate.findViewById(R.id.msg_Date);
				dateTextView.setText(dateObject.getDateSent());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return vDate;
	}

	/**
	 * Always inflates the right-hand row layout. Its msg_Date field shows the dd-MM-yyyy day key,
	 * not the time; a parse failure leaves it empty.
	 */
	private View createMessageView(SsmMessagesPO object, int resource) {
		String dateSent = "";
		TextView txtMessage;
		TextView txtDateSent;
		View vChat;

		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		vChat = vi.inflate(R.layout.ssm_messages_right_row_layout, null);
		try {
			dateSent = formatDate.format(format.parse(object.getDateSent()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		ImageView tickView = (ImageView) vChat.findViewById(R.id.imageview_ticks);
		tickView.setImageDrawable(getResources().getDrawable(resource));
		// After replaceCenterDot, Linkify.ALL turns web addresses, email addresses, phone numbers
		// and map addresses in the text into links.
		final String message = StringUtil.replaceCenterDot(object.getMessage());
		txtMessage = (TextView)vChat.findViewById(R.id.User_msg);
		txtMessage.setText(message);
		txtDateSent = (TextView)vChat.findViewById(R.id.msg_Date);
		Linkify.addLinks(txtMessage, Linkify.ALL);
		txtDateSent.setText(dateSent);
		// A long press offers a single "Copy" item, which puts the processed text on the
		// android.text clipboard.
		txtMessage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final String[] items = {"Copy"};
				final AlertDialog.Builder builder = new AlertDialog.Builder(SSMComposeActivity.this);
				builder.setTitle("Action")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0) {
							ClipboardManager myClipboard;
							myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
							myClipboard.setText(message);
						}
					}
				});
				builder.create();
				builder.show();
				return true;
			}
		});
		return vChat;
	}

	/**
	 * Returns the input messages in order, with a header entry before the first message of each
	 * day not yet in dateList. An empty input gives an empty list.
	 */
	public ArrayList<SsmMessagesPO> populateListWithDateLabel (List<SsmMessagesPO> inputList){
		ArrayList<SsmMessagesPO> messageData = new ArrayList<SsmMessagesPO>();

		if(inputList.size()>0)
		{
			// get the latest message date
			SsmMessagesPO object = inputList.get(inputList.size()-1);
			String currentDateFormat=null;
			String dateFormat=null;
			try {
				//convert the date format to dd-MM-yyyy
				currentDateFormat = formatDate.format(format.parse(object.getDateSent()));
				// Trace: for days d1, d1, d2 with none in dateList, i=0 adds a d1 header and sets
				// current to d1, i=1 matches d1 and adds none, and i=2 adds a d2 header. A day
				// already labelled by createDateView is skipped even at i=0.
				for (int i=0;i< inputList.size();i++){
					SsmMessagesPO ob = inputList.get(i);
					dateFormat=formatDate.format(format.parse(ob.getDateSent()));
					//check and append date tab only for the first record of every different date
					if(((currentDateFormat.equals(dateFormat))&&i!=0)|| (dateList.contains(dateFormat))){

					}
					else{
						//add date tab
						SsmMessagesPO dateObject = new SsmMessagesPO();
						// Uses the same today, yesterday or weekday-date labelling as
						// createDateView.
						Date currentDate = format.parse(ob.getDateSent());
						Date yesterday = (Date) currentDate.clone();
						yesterday.setDate(yesterday.getDate()+1);
						if(DateUtil.isToday(currentDate)){
							dateObject.setDateSent(getString(R.string.today));
						}
						else if (DateUtil.isToday(yesterday)){
							dateObject.setDateSent(getString(R.string.yesterday));
						}
						else{
							dateObject.setDateSent(formatDateDisplay.format(currentDate));
						}
						// Header entries are told apart from real messages by the text "date" in
						// the source user field.
						dateObject.setSourceUserEncryptedId("date");
						messageData.add(dateObject);
						dateList.add(dateFormat);

						// Later messages are compared with the day of the most recent header.
						currentDateFormat=dateFormat;
					}
					// Every input message is added after any header for its day.
					messageData.add(ob);
				}
			} catch (ParseException e) {
				// A parse failure ends the loop, so the result holds only the entries built before
				// the bad date.
				e.printStackTrace();
			}
		}
		return messageData;
	}    

	/**
	 * Ignores its View argument and always hides the keyboard for the message box.
	 */
	public void hideKeyboard(View view)
	{	
		UIUtil.removeKeyboard(this,sendMessageTextBox);
	}

	@Override
	int getRootLayout() {
		return R.layout.ssm_messages_list;
	}

	public void scrollDownMessage(View v)
	{

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each time the screen stops, a LoadSSMConversationsAsyncTask is started with an empty
		// string argument.
		new LoadSSMConversationsAsyncTask((BaseActivity)this).execute("");
	}

	/**
	 * Fetches a bitmap from the first URL on a background thread. On the UI thread it sets a copy
	 * cropped by imageRnd with size 80, or the stub drawable as background when the fetch returns
	 * null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView image) {
			this.bmImage = image;
		}

		protected Bitmap doInBackground(String... urls) {
			return ImageUtil.getBitmapFromURL(urls[0]);
		}

		protected void onPostExecute(Bitmap result) {			
			if (result != null) {
				Bitmap roundRectBitmap = imageRnd.getCroppedBitmap(result, 80);
				bmImage.setImageBitmap(roundRectBitmap);
			} else {
				bmImage.setBackgroundResource(R.drawable.agent_stub2);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode==SSMCOMPOSEACTIVITY_GROUP_ADD_MEMBERS && resultCode == RESULT_OK){
			// The returned map replaces agentsToAdd, and loadMembers adds its agents to the
			// recipients.
			agentsToAdd = (HashMap<String, AgentPO>) data.getSerializableExtra("agentsToAdd");
			loadMembers();
		}

		else if (requestCode ==SSMCOMPOSEACTIVITY_GROUP_PHOTO_GALLERY){
			// The gallery branch does not check resultCode; it goes on only when an Intent came
			// back. The MediaStore DATA column turns the URI into a file path, and an empty cursor
			// or a missing column gives null, so nothing is sent.
			if(data!=null)
			{
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = (cursor.moveToFirst() && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
					cursor.close();
					if (picturePath != null) {
						sendMessage(true,picturePath,null);
					}
				}

			}

		}
		else if (requestCode==SSMCOMPOSEACTIVITY_GROUP_CAMERA){
			// The camera file's path is stored here, and the photo is sent from that file.
			if(resultCode == RESULT_OK){

				// The camera photo's path comes from CameraDialog and is kept in uriString before
				// sending.
				uriString = CameraDialog.getUriString();
				sendMessage(true,uriString,null);
			}

		}    
	}

	/**
	 * Appends every returned agent to selectedAgents and redraws the recipient text, so later
	 * sends include the new members in userIds.
	 */
	private void loadMembers() {
		for(Map.Entry<String, AgentPO> agent : agentsToAdd.entrySet()) {
			selectedAgents.add(agent.getValue());
		}
		setRecipientList();
	}

	/**
	 * Uploads one photo as a multipart POST on a background thread; the optional argument is the
	 * image file path.
	 */
	public class SendImageMessage extends AsyncTask<String, Void, Void> {
		JSONArray ja;
		@Override
		protected Void doInBackground(String... params) {
			HttpClient client;
			HttpPost post;
			try {
				client = new DefaultHttpClient();
				String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";
				Log.i("URL to server", url);
				post = new HttpPost(url);
				// Unlike the text form, this adds the current user's ID, sets sendingPhoto to Yes
				// and sends no message field.
				Map<String, String> param = new HashMap<String, String>();
				param.put("action", ACTION_AGENT_CONNECT_SEND_SSM_REVAMP);
				param.put(PARAM_IS_BLAST, isBlastSSM() ? "true" : "false");
				param.put(PARAM_USER_ID, UserDao.getUserId(context));
				param.put(PARAM_SENDING_PHOTO, "Yes");
				param.put(PARAM_DATE_LAST_LOAD, new SimpleDateFormat("dd-MM-yy HH:mm:ss").format(new Date()));
				param.put(PARAM_USER_ID_LIST, new JSONArray(getSelectedUserIds()).toString());

				MultipartEntityBuilder builder   =   MultipartEntityBuilder.create();
				String str="";
				// Each parameter becomes a text part and is also joined as "key=value," for the
				// log line.
				for (Map.Entry<String, String> entry : param.entrySet()) {
					builder.addTextBody(entry.getKey(), entry.getValue());
					str+=entry.getKey()+"="+entry.getValue()+",";
				}
				Log.i(">>>Parameters to server", str);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 4 decodes at a quarter of the width and height, so 4000x3000
				// becomes 1000x750, a sixteenth of the pixels. This applies only when the photo is
				// rotated; an unrotated file is sent at full size.
				options.inSampleSize = 4;
				File myfile = null;
				// With no path argument the task falls back to the fixed tempPic.jpg in the app's
				// external Pictures directory. Otherwise params[0] is the gallery or camera path resolved in
				// onActivityResult.
				if(params.length==0){

					myfile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
					ExifInterface ei = new ExifInterface (getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,-99);
					orientation = rotateOrientation(orientation);
					// Only a positive angle from rotateOrientation leads to a decode, rotate and
					// re-encode.
					if (orientation>0)
					{
						Bitmap srcBitmap;
						FileOutputStream out = null;
						BitmapFactory bitmapFactory = new BitmapFactory();
						srcBitmap = bitmapFactory.decodeFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg", options);
						Matrix matrix = new Matrix();
						matrix.postRotate(orientation);
						Bitmap rotatedBitmap= Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),srcBitmap.getHeight(), matrix, false);
						try {
							// In the no-argument case the rotated JPEG overwrites tempPic.jpg in
							// place.
							out = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
							rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						} catch (Exception e) {
							e.printStackTrace();	       	   
						} finally {
							try {
								out.close();
								myfile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
							} catch (Throwable ignore) {

							}
						}
					}
				}
				else{
					myfile = new File(params[0]);
					ExifInterface ei = new ExifInterface (params[0]);
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,-99);
					orientation = rotateOrientation(orientation);
					if (orientation>0)
					{
						Bitmap srcBitmap;
						FileOutputStream out = null;
						BitmapFactory bitmapFactory = new BitmapFactory();
						srcBitmap = bitmapFactory.decodeFile(params[0], options);
						// A rotated copy goes to rotatedPic.jpg in the cache directory, which
						// leaves the gallery or camera file as it was; each rotated upload
						// overwrites that copy.
						File rotatedFile = new File(getCacheDir(), "rotatedPic.jpg");
						Matrix matrix = new Matrix();
						matrix.postRotate(orientation);
						Bitmap rotatedBitmap= Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),srcBitmap.getHeight(), matrix, false);
						try {
							out = new FileOutputStream(rotatedFile);
							rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						} catch (Exception e) {
							e.printStackTrace();	       	   
						} finally {
							try {
								out.close();
								// The upload switches to the rotated file only once the stream
								// closes without throwing.
								myfile = rotatedFile;
							} catch (Throwable ignore) {

							}
						}
					}
				}
				// The image is sent as the part named "filename", alongside the text parts.
				builder.addBinaryBody("filename",myfile);
				post.setEntity(builder.build());

				// This blocking call runs on the background thread. The status code and response
				// body are only logged and never reach the UI.
				HttpResponse response = client.execute(post);
				Log.i("SendImageMessage", "SC:" + response.getStatusLine().getStatusCode());
				response.getEntity();

				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder responseMessage = new StringBuilder();
				String line = "";
				while ((line = reader.readLine()) != null) {
					responseMessage.append(line);
				}
				Log.i("Response", responseMessage.toString());

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Turns the EXIF rotate-90, rotate-180 and rotate-270 values into 90, 180 and 270 degrees. A
	 * missing tag comes in as -99 and falls to the default of 0, which the callers treat as no
	 * rotation.
	 */
	private int rotateOrientation(int orientation)
	{
		switch(orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			orientation = 90;
			break;

		case ExifInterface.ORIENTATION_ROTATE_180:
			orientation = 180;
			break;

		case ExifInterface.ORIENTATION_ROTATE_270:
			orientation = 270;
			break;
		case 0:
			orientation = 90;
			break;
		default:
			orientation = 0;
			break;
		}
		return orientation;
	}
}
