/*
 * Turns incoming GCM intents into status-bar notifications. onHandleIntent accepts three payload
 * shapes: a plain "msg" string, a gcmTitle/gcmContent pair, or a typed notice whose "type"
 * makeIntent maps to a target intent. The first two shapes use the title-and-message overload of
 * sendNotification, which always opens MiniPiano2Activity. The typed shape uses the intent
 * overload, titled with the app name. Each overload posts under its own fixed notification ID, so
 * a new notice of one kind replaces the previous one of that kind.
 */
package com.callevex.piano.delight;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.callevex.piano.delight.util.GlobalUtil;

public class GcmIntentService extends IntentService {

    /**
     * Used only by the title-and-message notification; the typed notification posts under 0, so
     * one of each kind can be shown at once.
     */
    public static final int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            // Send-error and deleted messages land in empty branches, so only MESSAGE_TYPE_MESSAGE
            // ever produces a notification.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // A non-null "msg" takes precedence even when gcmTitle is also present, and its
                // title is a fixed string.
                if (extras.getString("msg") != null) {
                    sendNotification("Little Piano Man", extras.getString("msg"));
                }
                else if(extras.containsKey("gcmTitle")) {
                    String title = "";
                    String message = "";
                    // Each part defaults to an empty string when its key is missing; for example,
                    // a payload carrying only gcmTitle shows that title over empty text.
                    if(extras.containsKey("gcmTitle"))
                    	title = extras.getString("gcmTitle");
                    if(extras.containsKey("gcmContent"))
                    	message = extras.getString("gcmContent");
                    sendNotification(title, message);
                }
                else {

                    String gcmType = extras.getString("type");

                    // Without a non-empty "type" the payload is dropped and nothing is posted.
                    if(!TextUtils.isEmpty(gcmType)) {
                    	
                        String msg = extras.getString("engMessage");

                        // Korean devices get korMessage; every other country code keeps
                        // engMessage, which is null if that key is absent.
                        if("KR".equals(GlobalUtil.getCountryCode(getApplicationContext())))
                        	msg = extras.getString("korMessage");

                        // makeIntent may return null for an unknown type or a missing key; the
                        // notice is then shown without a target.
                        Intent notificationIntent = makeIntent(extras, gcmType);
                        sendNotification(msg, notificationIntent);
                    }
                }
            }
        }
    }

    /**
     * Maps the type letter, ignoring case, to an intent. M opens the go_to_playstore URL formatted
     * with packageName; E opens the main activity in a new task; L views "url"; A starts the class
     * named by "activity". Any other letter or a missing key returns null.
     */
    private Intent makeIntent(Bundle data, String gcmType) {
        Intent intent = null;

        if(gcmType.equalsIgnoreCase("M")) {              //마켓
        	
            if(data.containsKey("packageName")) {
                String packageName = data.getString("packageName");

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.go_to_playstore, packageName)));
            }
        } else if(gcmType.equalsIgnoreCase("E")) {       //현재 액티비티
        	
            intent = new Intent(this, MiniPiano2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if(gcmType.equalsIgnoreCase("L")) {        //웹 페이지
        	
            if(data.containsKey("url")) {
                String url = data.getString("url");

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            }
        } else if(gcmType.equalsIgnoreCase("A")) {        //Activity
        	
            if(data.containsKey("activity")) {

                String activity = data.getString("activity");
                try {
                    // Class.forName needs a fully qualified name; on ClassNotFoundException intent
                    // stays null and the notice gets no target.
                    intent = new Intent(getApplicationContext(), Class.forName(activity));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return intent;
    }

    private void sendNotification(String title, String message) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Whatever the payload says, tapping this notice opens MiniPiano2Activity.
        Intent backIntent = new Intent(this, MiniPiano2Activity.class);
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras instead of creating a new one each time.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, backIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

        mBuilder.setContentTitle(title)
        .setContentText(message)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true)
        .setContentIntent(resultPendingIntent)
        .setSmallIcon(R.drawable.minipiano_icon);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void sendNotification(String message, Intent intent) {

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A null intent leaves the notification without a content intent, so tapping it launches
        // nothing.
        PendingIntent resultPendingIntent = intent == null ? null :
                PendingIntent.getActivity(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
              
        mBuilder.setContentTitle(getString(R.string.app_name))
        .setContentText(message)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true)
        .setContentIntent(resultPendingIntent)
        .setSmallIcon(R.drawable.ic_launcher);
        
        // Posting under ID 0 replaces the previous typed notice but leaves one posted under
        // NOTIFICATION_ID.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
