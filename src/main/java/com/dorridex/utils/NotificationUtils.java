/*
 * Builds and posts one system notification from a push payload. The content is parsed as JSON for
 * msgInfo, which is the shown text, id and msgType; only msgType 1 attaches a tap action that
 * opens MessageContentActivity with the id. On Android O and later, a high-importance channel is
 * created first. Posting cancels all of the app's notifications and reuses ID 200, so only the
 * latest one is visible.
 */
package com.dorridex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.message.MessageContentActivity;

import org.json.JSONObject;

public class NotificationUtils {

    public static void addNotification(Context context, String title, String content) {
        String msgInfo = "", id = "";
        int msgType = 0;
        // If parsing fails the defaults stand: empty text, empty id and msgType 0, so the
        // notification still posts but has no tap action.
        try {
            JSONObject jo = new JSONObject(content);
            msgInfo = jo.getString("msgInfo");
            id = jo.getString("id");
            msgType = jo.getInt("msgType");
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);

        Intent intent = new Intent(context, MessageContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        builder.setContentTitle(title)
                .setContentText(msgInfo)
                .setAutoCancel(true)
                .setNumber(1)
                .setTicker(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
        ;

        if (msgType == 1) {
            intent.putExtra("id", id);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code 0, so a tap opens the newest id.
            pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel with an ID that already exists does not change its importance, so
            // the channel keeps the settings it was first created with.
            String CHANNEL_ID = "10";
            String CHANNEL_NAME = "finance";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder.setChannelId(CHANNEL_ID);
        }

        Notification notification = builder.build();

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.priority = Notification.PRIORITY_HIGH;
        try {
            builder.setPublicVersion(notification.publicVersion);
        } catch (Exception e) {
        }

        // vendor-specific badge count, set through reflection where available
        try {
            // On devices whose Notification has no such field, the exception is swallowed and only
            // the standard notification is posted.
            Object obj = notification.getClass()
                    .getDeclaredField("extraNotification").get(notification);
            obj.getClass().getDeclaredMethod("setMessageCount", int.class)
                    .invoke(obj, 1);
        } catch (Exception e) {
        }

        if (notificationManager != null) {
            // cancelAll removes every notification this app currently shows, not only earlier
            // pushes.
            notificationManager.cancelAll();
            notificationManager.notify(200, notification);
        }

    }
}
