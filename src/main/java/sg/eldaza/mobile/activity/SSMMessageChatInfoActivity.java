/*
 * Shows an info screen for one chat contact, built from intent extras: name, phone, email,
 * last-seen text, a profile image as bytes and a JSON list of photos. setViews reads the fields
 * that getParametersFromIntent fills, so that method must run first. Call, SMS and email buttons
 * open ContactDialog dialogs, and the shared-media row opens SSMPhotoGalleryActivity with the
 * photos serialized back to JSON. Delete-and-exit asks for confirmation, removes the
 * conversation's messages and conversation row from local storage, then posts a delete-and-leave
 * request to the server and finishes with RESULT_OK once the response arrives.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundImageView;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.dialog.ContactDialog;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SSMMessageChatInfoActivity extends BaseActivity {

	private String name, phone, email, conversationId, lastseen;
	private List<PhotoPO> photos;
	private SSMMessageDao messagedb;
	private SSMConversationDao conversationdb;
	private Context context = this;
	private SSMMessageChatInfoActivity activity = this;
	// conversationids+&+appName
	protected static final String ACTION_DELETE_AND_LEAVE_SSM = "deleteLeaveSSM";
	/**
	 * Its value is a JSON array string of ids; deleteConversation sends a single id, so an id abc
	 * is sent as ["abc"].
	 */
	protected static final String PARAM_CONVERSATION_IDS = "conversationIds";
	protected static final String PARAM_APP_NAME = "appName";

	@Override
	void getParametersFromIntent() {
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		email = getIntent().getStringExtra("email");
		conversationId = getIntent().getStringExtra("conversationId");
		lastseen = getIntent().getStringExtra("lastseen");
		// The anonymous TypeToken subclass keeps the element type, so Gson builds PhotoPO objects
		// rather than plain maps; a missing photos extra makes Gson return null, which setViews
		// treats the same as an empty list.
		Type photoListType = new TypeToken<List<PhotoPO>>() {
		}.getType();
		photos = new Gson().fromJson(getIntent().getStringExtra("photos"), photoListType);
	}

	@Override
	int getRootLayout() {
		return R.layout.ssm_message_chat_info;
	}

	@Override
	void setViews() {
		((TextView) findViewById(R.id.titleTextView)).setText("Chat Info");
		((TextView) findViewById(R.id.textView_ssmMessageLastSeen)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.imageView_ssmAgentPhoto)).setVisibility(View.GONE);

		((TextView) findViewById(R.id.textView_ssmChatAgentName)).setText(name);
		((TextView) findViewById(R.id.textView_ssmChatAgentPhoneNum)).setText(phone);
		((TextView) findViewById(R.id.textView_ssmChatLastSeen)).setText(lastseen);
		TextView mediaNumberView = (TextView) findViewById(R.id.textView_ssmMediaNumber);
		ImageView sharedMediaRightArrow = (ImageView) findViewById(R.id.imageView_ssmSharedMediaRightArrow);

		// The image extra must be present, because its length is read directly for
		// decodeByteArray.
		byte[] byteArray = getIntent().getByteArrayExtra("image");
		Bitmap profileImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

		((ImageView) findViewById(R.id.imageView_ssmChatAgentPhoto)).setImageBitmap(profileImage);

		// One listener object serves both the icon and its text label, so tapping either does the
		// same thing; the variable is then reused for the SMS and email pairs.
		android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactDialog.generateCallDialog(context, name, phone).show();
			}
		};
		((AutoChangeBackgroundImageView) findViewById(R.id.imageView_ssmCallIcon)).setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.textview_ssmChatInfoCall)).setOnClickListener(onClickListener);

		onClickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactDialog.generateSmsDialog(context, name, phone, "").show();
			}
		};
		((AutoChangeBackgroundImageView) findViewById(R.id.imageView_ssmSmsIcon)).setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.textview_ssmChatInfoSms)).setOnClickListener(onClickListener);

		onClickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null email is caught before StringUtil is called, and an address that fails
				// validation also shows the toast instead of opening a dialog.
				if (email == null || !StringUtil.isValidEmail(email)) {
					Toast.makeText(context, "Email not available", Toast.LENGTH_SHORT).show();
				} else {
					ContactDialog.generateEmailDialog(context, name, email, "", "").show();
				}
			}
		};
		((AutoChangeBackgroundImageView) findViewById(R.id.imageView_ssmEmailIcon)).setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.textview_ssmChatInfoEmail)).setOnClickListener(onClickListener);

		findViewById(R.id.relativeLayout_ssmViewAgentCv).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				Toast.makeText(context, "Coming soon: View Agent CV", Toast.LENGTH_SHORT).show();
			}
		});
		// Both DAOs are created here but used only by deleteFromConversationDB, which can run only
		// through the listener attached below.
		conversationdb = new SSMConversationDao(this);
		messagedb = new SSMMessageDao(this);
		RelativeLayout relativeLayout_ssmDeleteAndExit = (RelativeLayout) findViewById(R.id.relativeLayout_ssmDeleteAndExit);
		relativeLayout_ssmDeleteAndExit.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				new AlertDialog.Builder(context).setMessage(R.string.ssm_chat_delete_warning).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteConversation();
					}

				}).create().show();
			}
		});

		// The count label shows the number of photos, and the row gets a click handler only when
		// there is at least one; with none, the row shows "No media", hides its arrow and has no
		// listener.
		if (photos != null && photos.size() > 0) {
			mediaNumberView.setText(Integer.toString(photos.size()));

			RelativeLayout relativeLayout_ssmSharedMedia = (RelativeLayout) findViewById(R.id.relativeLayout_ssmSharedMedia);

			relativeLayout_ssmSharedMedia.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(android.view.View v) {
					Intent myIntent = new Intent(SSMMessageChatInfoActivity.this, SSMPhotoGalleryActivity.class);

					myIntent.putExtra("name", name);
					// The list is serialized again because an intent extra can carry the string
					// form but not the List itself.
					myIntent.putExtra("photos", new Gson().toJson(photos));
					SSMMessageChatInfoActivity.this.startActivity(myIntent);
				}
			});
		} else {
			mediaNumberView.setText("No media");
			sharedMediaRightArrow.setVisibility(View.GONE);
		}

		LinearLayout linearLayout_ssmDeleteAndExit = (LinearLayout) findViewById(R.id.linearLayout_ssmDeleteAndExit);
		// With no conversation id there is nothing to delete locally or on the server, so the
		// whole delete section is hidden.
		if (conversationId == null) {
			linearLayout_ssmDeleteAndExit.setVisibility(View.GONE);
		}
	}

	/**
	 * The local rows are deleted before the request is built, so they are gone whatever the server
	 * replies; setResult and finish run only inside the response callback.
	 */
	private void deleteConversation() {
		deleteFromConversationDB();

		String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";

		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("action", ACTION_DELETE_AND_LEAVE_SSM);
		List<String> ids = new ArrayList<String>();
		ids.add(conversationId);
		// JSONArray wraps the one-element list, giving the array form that PARAM_CONVERSATION_IDS
		// carries.
		JSONArray jsonArr = new JSONArray(ids);
		requestMap.put(PARAM_CONVERSATION_IDS, jsonArr.toString());
		requestMap.put(PARAM_APP_NAME, "Cobroke");

		new SimpleRequestResponseTask(context, url, requestMap, "Success", true, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				setResult(RESULT_OK);
				Toast.makeText(context, R.string.ssm_messageDeletedSuccessfully, Toast.LENGTH_SHORT).show();
				finish();
			}
		}).execute();
	}

	/**
	 * Each DAO is opened just for its one delete and closed right after, and messages are removed
	 * before the conversation row they belong to.
	 */
	private void deleteFromConversationDB() {
		messagedb.open();
		messagedb.deleteSsmMessagesByConversationId(conversationId);
		messagedb.close();

		conversationdb.open();
		conversationdb.deleteSsmConversationById(conversationId);
		conversationdb.close();
	}
}
