/*
 * Handles push registration results and incoming push messages. On registration, for a logged-in
 * user who is not an agent, it copies two credential values within shared preferences and posts
 * the registration id, device id and user email to the server as a multipart form. On each
 * message, it reads the intent extras and picks one branch by checking npm, then conversationId,
 * then type, then AlertCriteria, then ClassifiedAlert. Each branch posts a notification whose tap
 * opens a matching activity, and conversation messages are also saved to the local conversation
 * and message stores. Most branches set the static BaseActivity.GlobalVariables.currentMenu before
 * notifying, and every notification takes its id from one static counter.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.dao.UserConfigDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.domain.UserPO;
import sg.eldaza.mobile.helper.LoadMainPageHelper;

public class C2DMReceiver extends C2DMBaseReceiver {
	
	/**
	 * Name of the shared preferences file that storeGoogleCredentials reads from and writes to.
	 */
	static final String PREFERENCE = "com.google.android.c2dm";
	/**
	 * Id of the most recently posted notification. Because it is static it is shared by all
	 * instances for the life of the process, and generateNotificationId advances it before each
	 * post.
	 */
	private static int notificationId = 1;
	/**
	 * Filled only by storeGoogleCredentials, so onRegistered calls that method before passing
	 * these fields to sendToken.
	 */
	private  String msUserName;
	private  String msPassword;
 	
	/**
	 * Passes the sender id to the base receiver.
	 */
	public C2DMReceiver() {
        super("YOUR_SENDER_ID");
    }
	 
	protected static String ACTION_REGISTER_APNS_TOKEN =
        "registerAPNSToken";

	protected static final String PARAM_DEVICE_ID = "deviceId";
	protected static final String PARAM_APNS_TOKEN = "token";
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_USERNAME = "username";
	
	
	 /**
	  * Builds a multipart form with the action, app name, username, deviceId and token parts and
	  * posts it to the base URL plus a fixed path. Returns true only on HTTP 200, and false on any
	  * other code or any exception.
	  */
	 private static boolean sendToken(String loginId, String password,
	            String newToken, Context context) {

		try { 
			boolean result=false;
				 
			String strURL = PackageUtil.getBaseUrl(context)+"/mobile/cobroke/postCobrokeListing2.cobroke";
			
			Log.i("URI ", strURL);
			MultipartBody.Builder formBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		    formBuilder.addFormDataPart("action", ACTION_REGISTER_APNS_TOKEN);
			formBuilder.addFormDataPart("appName", "Cobroke");
			// With no stored email the literal text "null" is sent, so the username part is
			// present either way.
			if(UserDao.getUserEmail(context) == null)	{
			formBuilder.addFormDataPart("username", "null");
			}else  {
			formBuilder.addFormDataPart("username", UserDao.getUserEmail(context));
			}
			formBuilder.addFormDataPart("deviceId", PackageUtil.getDeviceId(context));
			formBuilder.addFormDataPart("token", newToken);
			Request request = new Request.Builder()
		    	      .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
		    	      .url(strURL)
		    	      .post(formBuilder.build())
		    	      .build();
			// These timeouts are in milliseconds: 100 s to connect and write, 300 s to read.
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(100000, TimeUnit.MILLISECONDS)
					.writeTimeout(100000, TimeUnit.MILLISECONDS)
		    	      .readTimeout(300000, TimeUnit.MILLISECONDS)
		    	      .build();
		    	// execute blocks the calling thread until a response arrives or one of the
		    	// timeouts above expires.
		    	Response response = client.newCall(request).execute();
			System.out.println("response from C2DMReceiver "+response);
		    	// Only an exact 200 counts as success, so 201 or 204 also returns false.
		    	if(response.code()==200) {
    				return true;
		    	}
		} catch (IOException e) {
			
		}catch(Exception e){
			Log.e("C2DMReceiverException", "");
		}
		return false;
	}

    @Override
    public void onRegistered(Context context, String registrationId) throws IOException {
    	
    	 Log.i("C2DMReceiver", "Registration ID arrived: Fantastic!!!");
                
            //Pass device_registration_id to Application Server
        UserPO loginUserPO=UserDao.getLoginUser(this);
    	// When no user is logged in, or the user is an agent, the registration id is not posted
    	// anywhere.
    	if(loginUserPO!=null && !loginUserPO.getIsAgentUser()) {
    		storeGoogleCredentials(context);
    		System.out.print("sendToken onRegistered ");
    		sendToken(msUserName, msPassword, registrationId, context);
    	}
        Log.i("C2DMReceiver", "Posted the URL to the Application Server");
            
    }

    @Override
    protected void onMessage(final Context context, Intent intent) {
    	
    	
        	// A null intent extras bundle skips all handling, so no notification is posted.
        	Bundle extras = intent.getExtras();  
            if (extras != null) {  
                Set<String> keys = extras.keySet();  
                Iterator<String> iterate = keys.iterator();  
                String x="";  
                // Concatenates every extra as "key:value | " only for the debug log line below.
                while (iterate.hasNext()) {  
                    String key = iterate.next();  
                    x+=key + ":" + extras.get(key).toString()+" | ";  
                }  
                Log.d("Gcm in receiver", "Extras: " + x);  

            // Concatenating with "" turns a missing extra into the four-letter text "null", which
            // is neither null nor empty. An absent type or conversationId therefore counts as
            // present in the isNullOrEmpty checks below.
            String payload = "" + intent.getExtras().get("payload");
            String alertCriteria = "" + intent.getExtras().get("AlertCriteria");
            String conversationId = "" + intent.getExtras().get("conversationId");

            String classifiedAlert = "" + intent.getExtras().getString("ClassifiedAlert");
            System.out.println("classified Alert " + classifiedAlert);
			String npm = "" +intent.getExtras().get("npm");
			String projectId = "" +intent.getExtras().get("projectId");
			String sound = "" +intent.getExtras().get("sound");
			String type = "" +intent.getExtras().get("type");
			// Notes take their text from fullMessage instead. The other two types re-read payload
			// with getString, so a missing or non-String value makes payload a real null rather
			// than "null".
			if(type.equals("notes")){				
				payload = intent.getExtras().getString("fullMessage");
			}else if(type.equals("friendAdded")){				
				payload = intent.getExtras().getString("payload");
			}
			else if(type.equals("shortlistShared")){
				payload = intent.getExtras().getString("payload");
			}
			// Only the first matching branch runs. If npm is "yes" but payload is empty, nothing
			// is posted and no later branch is tried.
			if(!StringUtil.isNullOrEmpty(npm) && "yes".equals(npm)){
				if(!StringUtil.isNullOrEmpty(payload)) {
					final Intent newIntent = new Intent(this, NPMProjectSelectionActivity.class);
					final PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, newIntent, 0);

					sendNotification("New Projects", payload, payload, contentIntent, new ActionsOnNotification() {
						@Override
						public void extraActions(Notification notification) {
							if(!StringUtil.isNullOrEmpty(sound)){
								try{
									String filename = sound.substring(0, sound.indexOf("."));

									Log.i("Notification filename", filename);
									notification.sound = Uri.parse("android.resource://"+ getPackageName()+"/raw/"+filename);
								}catch(Exception ex){
								}
							}
						}
					});
				}
				
			}else
			if(!StringUtil.isNullOrEmpty(conversationId) && (StringUtil.isNullOrEmpty(type)) ){
				// The message record is filled from the extras. The conversation record created
				// here is replaced by the stored lookup further down.
				SsmMessagesPO ssmMessagePO = new SsmMessagesPO();
				SsmConversationPO ssmConversationPO = new SsmConversationPO();
				
				
				ssmMessagePO.setConversationId("" + intent.getExtras().get("conversationId"));
				ssmMessagePO.setDateSent("" + intent.getExtras().get("dateSent"));
				ssmMessagePO.setIsFromOtherUser("" + intent.getExtras().get("isFromOtherUser"));
				ssmMessagePO.setMessage(payload);
				ssmMessagePO.setMessageId("" + intent.getExtras().get("messageId"));
				ssmMessagePO.setOtherUser("" + intent.getExtras().getString("otherUser"));
				ssmMessagePO.setOtherUserName("" + intent.getExtras().getString("otherUserName"));
				ssmMessagePO.setOtherUserNumber("" + intent.getExtras().getString("otherUserNumber"));
				
				SSMConversationDao ssmConversationDao=new SSMConversationDao(this);
				ssmConversationDao.open();
				// Looks up the conversation. When none is stored, a one-to-one conversation is
				// built from the message's other-user fields. Either is saved as unread with this
				// message as its latest, and the message is saved with it.
				ssmConversationPO = ssmConversationDao.getSsmConversationById(ssmMessagePO.getConversationId());
				if(ssmConversationPO == null){
					ssmConversationPO = new SsmConversationPO();
					ssmConversationPO.setConversationId(ssmMessagePO.getConversationId());
					ssmConversationPO.setType(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE);
					ssmConversationPO.setOtherUser(ssmMessagePO.getOtherUser());
					ssmConversationPO.setOtherUserName(ssmMessagePO.getOtherUserName());
					ssmConversationPO.setOtherUserNumber(ssmMessagePO.getOtherUserNumber());
				}
				ssmConversationPO.setDateSent(ssmMessagePO.getDateSent());
				ssmConversationPO.setMessage(payload);
				ssmConversationPO.setUnreadInd("true");
				ssmConversationDao.addSsmConversation(ssmConversationPO);
				
				// The conversation store is closed before the message store is opened, so only one
				// of the two is open at a time.
				ssmConversationDao.close();
				
				SSMMessageDao ssmMessageDao = new SSMMessageDao(this);
				ssmMessageDao.open();
				// The single message is wrapped in a one-element list to fit the list-based add
				// method.
				ssmMessageDao.addSsmMessages(Collections.singletonList(ssmMessagePO));
				ssmMessageDao.close();
				
				
				// The notification text has the sender name in front, so "Agent" and "Hello" give
				// "Agent: Hello".
				String msg = ssmMessagePO.getOtherUserName()+": "+payload;
				BaseActivity.GlobalVariables.currentMenu = "ssm";
				sendNotification("SSM", msg, msg, PendingIntent.getActivity(this, 0, new Intent(context,
    					SSMConversationsActivity.class), 0), null);

				// The badge is refreshed after both saves have finished.
				LoadMainPageHelper.populateSSMBadge(context, null);
			}else if(!StringUtil.isNullOrEmpty(type) && type.equals("friendAdded")){
				BaseActivity.GlobalVariables.currentMenu = "myClient";
				sendNotification("My Clients", payload, payload, PendingIntent.getActivity(this, 0, new Intent(context,
		    			MyClientActivity.class), 0), new ActionsOnNotification() {
					@Override
					public void extraActions(Notification notification) {
						Log.v("Added Client = ", "yes");
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.defaults |= Notification.DEFAULT_VIBRATE;

					}
				});
			}else if(!StringUtil.isNullOrEmpty(type) && type.equals("shortlistShared")){
				BaseActivity.GlobalVariables.currentMenu = "myClient";
				sendNotification("My Clients", payload, payload,
						PendingIntent.getActivity(this, 0, new Intent(context, MyClientActivity.class), 0),
						new ActionsOnNotification() {
					@Override
					public void extraActions(Notification notification) {
						Log.v("Shared listing = ", "yes");
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						
					}
				});
			}else if(!StringUtil.isNullOrEmpty(type) && type.equals("notes")){
				BaseActivity.GlobalVariables.currentMenu = "myClient";
				String shortlistId = intent.getExtras().getString("shortlistId");
				final Intent newIntent = new Intent(context, MyClientChatActivity.class);
				newIntent.putExtra("shortListId", shortlistId);
				// Using the shortlistId hash as the request code keeps notes for different
				// shortlists as separate PendingIntents. FLAG_UPDATE_CURRENT makes a repeat for
				// the same shortlist replace the old extra. A null shortlistId uses request code
				// 0.
				sendNotification("My Client Notes", payload, payload,
						PendingIntent.getActivity(this, shortlistId == null ? 0 : shortlistId.hashCode(), newIntent, PendingIntent.FLAG_UPDATE_CURRENT),
						new ActionsOnNotification() {
					@Override
					public void extraActions(Notification notification) {
						Log.v("receive message = ", "yes");
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						// This callback runs inside sendNotification before notify. It reads the
						// first running task, and if the chat screen is on top, a new thread posts
						// updateNotes to that screen's UI thread.
						ActivityManager am = (ActivityManager) C2DMReceiver.this.getSystemService(ACTIVITY_SERVICE);
				        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
				        Log.v("top Activity = ", foregroundTaskInfo.topActivity.getClassName().toString());
				        if(foregroundTaskInfo.topActivity.getClassName().toString().equals("sg.eldaza.mobile.activity.MyClientChatActivity")){
				        	Thread t = new Thread() {
								@Override
								public void run() {
									try {
										// The lock is on the Thread object itself, because inside
										// run() the word this refers to the anonymous Thread.
										synchronized (this) {
											MyClientChatActivity.getInstance().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													MyClientChatActivity.getInstance().updateNotes();
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							t.start();
				        }
						
					}
				});
				
			}
    		else if(!StringUtil.isNullOrEmpty(alertCriteria)){
    			BaseActivity.GlobalVariables.currentMenu = "alerts";
    			String contentTitle =payload;
    			String contentText = payload;
    			Intent newIntent = new Intent(context, MyAlertActivity.class);
    			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent, 0);
       			sendNotification("My Alerts", contentTitle, contentText, contentIntent, null);
    			UserConfigDao.getShowMyAlertPopOut(context);
    		}else if(!StringUtil.isNullOrEmpty(classifiedAlert)){
    			BaseActivity.GlobalVariables.currentMenu = "alerts";
    		
    			String contentTitle =payload;
    			String contentText = payload;
    			
    			Intent newIntent = new Intent(context, MyAlertActivity.class);
    			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent, 0);
       			sendNotification("Classified", contentTitle, contentText, contentIntent, null);
    			
    			UserConfigDao.getShowMyAlertPopOut(context);
    		}else {
    			Intent newIntent = new Intent(context, MyAlertActivity.class);
    			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent, 0);
    			sendNotification("Message", payload, payload, contentIntent, null);
    		}
            }
    	}

	/**
	 * On Android O and later, the channel with id "ID" is created on every call before the builder
	 * uses it. The notification gets a title, text, big-text style, auto-cancel, all default
	 * effects and high priority. Any exception is printed and swallowed, so a failure posts
	 * nothing.
	 */
	private void sendNotification(String countent, String contentText, String bigContentText ,PendingIntent pendingIntent,
								  ActionsOnNotification extraActions) {
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(notificationChannel);
				builder = new NotificationCompat.Builder(this, notificationChannel.getId());
			} else {
				builder = new NotificationCompat.Builder(this);
			}
			RemoteViews remoteViews ;
			Notification notification = builder
					.setContentTitle(countent)
					.setContentText(contentText)
					.setSmallIcon(R.drawable.launcher_icon_small)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setContentIntent(pendingIntent)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(bigContentText).setBigContentTitle(countent))
					.build();

			remoteViews = new RemoteViews(this.getPackageName(), R.layout.big_content_view);
			remoteViews.setTextViewText(R.id.title, countent);
			remoteViews.setTextViewText(R.id.content, contentText);
			// Set after build, so this custom layout replaces the expanded view that BigTextStyle
			// produced.
			notification.bigContentView = remoteViews;
			// Runs after build but before notify, so any changes the callback makes to sound or
			// defaults are in the posted notification.
			if (extraActions != null) {
				extraActions.extraActions(notification);
			}
			notificationManager.notify(generateNotificationId(), notification);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Increments the counter before returning it, so the first call returns 2. At 1000000 it wraps
	 * to 1: a counter of 999999 returns 1000000, and the next call returns 1.
	 */
	private int generateNotificationId() {

		if(notificationId>=1000000){
			notificationId=1;
		}else{
			notificationId++;
		}

		return notificationId;
	}

	 /**
	  * Callback that lets each branch of onMessage change the built Notification before it is
	  * posted.
	  */
	 private interface ActionsOnNotification {
		 public void extraActions(Notification notification);
	 }
	       
    @Override
    public void onError(Context context, String errorId) {
        Log.e("C2DM", "Error occured!!!");
    }
    
    /**
     * Reads the two submit keys into msUserName and msPassword, defaulting to empty, and copies
     * them under dm_UserName and dm_Password in the same file. commit writes synchronously.
     */
    public void storeGoogleCredentials(Context context){
    	 Log.i("C2DMessaging", "getGoogleCredentials()");
    	 final SharedPreferences prefs = context.getSharedPreferences(
    	                PREFERENCE,
    	                Context.MODE_PRIVATE);
    	 msUserName = prefs.getString("dm_userName_for_submit", "");
    	 msPassword = prefs.getString("dm_password_for_submit", "");
    	 
    	 SharedPreferences.Editor mEditor = prefs.edit();
    	 mEditor.putString("dm_UserName" , msUserName);
    	 mEditor.putString("dm_Password" , msPassword);
    	 mEditor.commit();
    }
    
    /**
     * Returns the class name of the top activity in the first task reported by getRunningTasks(1).
     */
    private String getCurrentTopActivity(){
    	 ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	     ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
	     return foregroundTaskInfo.topActivity.getClassName().toString();
    }
    
	private Activity onNewIntent(Intent intent) {
		return null;
	}
}
