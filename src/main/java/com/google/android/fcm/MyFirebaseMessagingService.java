/*
 * Turns each incoming Firebase data message into a system notification and picks the screen it
 * opens from the payload. A message with a conversation id is loaded or built as a conversation,
 * updated with the new text and marked unread. It is then sent as a local "notification_event"
 * broadcast, and the badge is refreshed. Otherwise an alert criteria id, then a classified alert
 * id, leads to an alerts notification, and anything else gets a generic "Message" one. Every
 * branch posts through sendNotification, which uses ids from a static counter that wraps around.
 */
package com.google.android.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.MyAlertActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SSMConversationsActivity;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.helper.LoadMainPageHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, so ids keep rising across messages for the life of the process; because of the
     * pre-increment the first id issued is 2.
     */
    private static int notificationId = 1;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = null;
        Map dataPayload = remoteMessage.getData();
        String messageBody;
        if (dataPayload != null) {
            // Concatenating with "" turns a missing key into the four-letter text "null" rather
            // than null, so these strings are never null.
            messageBody = "" + dataPayload.get("payload");
            String alertCriteriaId = "" + dataPayload.get("AlertCriteria");
            String conversationId = "" + dataPayload.get("conversationId");
            String alertId = "" + dataPayload.get("ClassifiedAlert");
            String type = "" + dataPayload.get("type");
            PendingIntent pendingIntent = null;
            if (type.equals("notes")) {
                // Cast without concatenation, so a missing "fullMessage" leaves messageBody as a
                // real null.
                messageBody = (String)dataPayload.get("fullMessage");
            }
            else if (type.equals("friendAdded") || type.equals("shortlistShared")) {
                // Unlike the default above, a missing payload here gives null instead of the text
                // "null".
                messageBody = (String)dataPayload.get("payload");
            }
            // Checked first, so a message that also carries alert ids is still treated as a
            // conversation.
            if(!StringUtil.isNullOrEmpty(conversationId) && !StringUtil.isNullOrEmpty(type)){
                SSMConversationDao ssmConversationDao = new SSMConversationDao(this);
                ssmConversationDao.open();
                SsmConversationPO ssmConversationPO = ssmConversationDao.getSsmConversationById("" + dataPayload.get("conversationId"));
                String source = "";
                // An unknown conversation is built from the sender fields in the payload and
                // always typed one-to-one.
                if(ssmConversationPO == null){
                    ssmConversationPO = new SsmConversationPO();
                    ssmConversationPO.setConversationId("" + dataPayload.get("conversationId"));
                    ssmConversationPO.setOtherUser("" + dataPayload.get("otherUser"));
                    ssmConversationPO.setOtherUserNumber("" + dataPayload.get("otherUserNumber"));
                    ssmConversationPO.setOtherUserName("" + dataPayload.get("otherUserName"));
                    ssmConversationPO.setType(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE);
                    ssmConversationPO.setOneToOneType("" + dataPayload.get("1to1Type"));
                }
                // The new text, send date and unread flag apply to both stored and newly built
                // conversations.
                ssmConversationPO.setMessage(messageBody);
                ssmConversationPO.setDateSent("" + (String)dataPayload.get("dateSent"));
                ssmConversationPO.setUnreadInd("" + true);
                System.out.println(ssmConversationPO);
                intent = new Intent(getApplicationContext(), SSMConversationsActivity.class);
                Intent broadIntent = new Intent("notification_event");
                // The one-to-one type picks both the extra passed to the screen and the label
                // shown in the notification title.
                if(ssmConversationPO.getOneToOneType().equalsIgnoreCase(Constants.SSM_CONVERSATION_USER_TYPE_COBROKE)) {
                    source = "SSM Cobroke";
                    intent.putExtra("source", Constants.SSM_SSM_COBROKE);
                    broadIntent.putExtra("source", Constants.SSM_SSM_COBROKE);
                } else {
                    source = "Customer Leads";
                    intent.putExtra("source", Constants.SSM_CUSTOMER_LEADS);
                    broadIntent.putExtra("source", Constants.SSM_CUSTOMER_LEADS);
                }
                intent.putExtra("conversationPO", ssmConversationPO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                broadIntent.putExtra("conversationPO", ssmConversationPO);
                broadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                final String subTitle = ssmConversationPO.getOtherUserName() + " : " + messageBody;
                // The broadcast carries the same source and conversation as the tap intent, so an
                // open screen can react at once.
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadIntent);
                BaseActivity.GlobalVariables.currentMenu = "ssm";
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this
                // activity and replaces its extras. Every conversation notification therefore
                // opens the conversation received most recently.
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                sendNotification("SSM : " + source, subTitle, subTitle, pendingIntent, null);
                LoadMainPageHelper.populateSSMBadge(getApplicationContext(), null);
            }else if (!StringUtil.isNullOrEmpty(alertCriteriaId)) {
                BaseActivity.GlobalVariables.currentMenu = "alerts";
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), MyAlertActivity.class), 0);
                sendNotification("My Alerts", messageBody, messageBody, pendingIntent, null);
            } else if (!StringUtil.isNullOrEmpty(alertId)) {
                BaseActivity.GlobalVariables.currentMenu = "alerts";
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), MyAlertActivity.class), 0);
                sendNotification("Classified", messageBody, messageBody, pendingIntent, null);
            }  else {
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), MyAlertActivity.class), 0);
                sendNotification("Message", messageBody, messageBody, pendingIntent, null);
            }
        }
    }

    /**
     * Example: when the counter is 999999 the call returns 1000000, the next call resets it and
     * returns 1, and the one after returns 2.
     */
    private int generateNotificationId() {
        if (notificationId >= 1000000) {
            notificationId = 1;
            return notificationId;
        } else {
            return ++notificationId;
        }
    }

    /**
     * Hook for changing the built notification before it is posted; every call shown here passes
     * null.
     */
    private interface ActionsOnNotification {
        void extraActions(Notification notification);
    }

    /**
     * title is used for both headings, messageBody is the collapsed text, and body is the
     * BigTextStyle text. Any exception is printed and the notification is dropped.
     */
    private void sendNotification (String title, String messageBody, String body, PendingIntent pendingIntent, ActionsOnNotification callback) {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder;
            // Android O and later require a channel. Creating one whose id already exists does not
            // add a second channel, so repeating this on every message is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(notificationChannel);
                notificationBuilder = new NotificationCompat.Builder(this, notificationChannel.getId());
            } else {
                notificationBuilder = new NotificationCompat.Builder(this);
            }
            notificationBuilder.setContentTitle(title).setContentText(messageBody)
                    .setSmallIcon(R.drawable.launcher_icon_small).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(body)
                            .setBigContentTitle(title));
            Notification notification = notificationBuilder.build();
            RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.big_content_view);
            views.setTextViewText(androidx.media.R.id.title, title);
            views.setTextViewText(androidx.mediarouter.R.id.content, messageBody);
            // Assigning bigContentView replaces the expanded view set up by BigTextStyle with this
            // custom layout, which holds the title and messageBody.
            notification.bigContentView = views;
            if (callback != null) {
                callback.extraActions(notification);
            }
            // A new id for each post makes notifications stack instead of replacing one another.
            manager.notify(generateNotificationId(), notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
