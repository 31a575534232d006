package com.android.contacts.common.vcard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notifications about contacts being imported or copied.
 */
public class NotificationImportExportListener {

    /**
     * A builder posting to the given channel; from API 26 the channel is created first.
     */
    public static Notification.Builder getBaseBuilder(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT));
            return new Notification.Builder(context, channelId);
        }
        return new Notification.Builder(context);
    }
}
