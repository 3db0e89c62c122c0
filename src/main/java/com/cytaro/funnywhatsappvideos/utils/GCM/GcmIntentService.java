package com.cytaro.funnywhatsappvideos.utils.GCM;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.models.Notification;
import com.cytaro.funnywhatsappvideos.ui.MainActivity;

/**
 * Runs on a worker thread for intents passed on by GcmBroadcastReceiver. The wake lock must be
 * released on every path, including empty extras.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // Only regular GCM messages carrying a "message" extra are handled.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                //Post Notification of received message.
                if(extras.getString("message") != null) {
                    // Only a string "message" extra on a regular message type is shown. Other
                    // types and keys are ignored.
                    showNotification(extras.getString("message"));
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String msg){
        // Splits "title,text" at the first comma: "Hi,New clips" gives title "Hi" and text "New
        // clips", and "a,b,c" gives text "b,c". Without a comma the whole message is the title.
        String parts[] = msg.split(",", 2);
        Notification notif = new Notification(parts[0], parts.length > 1 ? parts[1] : "");
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the "from_notif" extra
        // always reaches MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).putExtra("from_notif", true), PendingIntent.FLAG_CANCEL_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_notifcation)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(notif.getNotifTitle())
                        .setSound(soundUri)
                        .setDefaults(android.app.Notification.DEFAULT_ALL)
                        .setContentText(notif.getNotifMsg())
                        .addAction(R.mipmap.ic_action_open, "Open FWV App", contentIntent);


        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        // The fixed id 1 means each new notification replaces the one already shown.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
