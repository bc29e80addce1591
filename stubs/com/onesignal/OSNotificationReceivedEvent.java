// Stand-in for the OneSignal SDK 4.x OSNotificationReceivedEvent: a received notification waiting
// for complete(), which shows it.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Unlike OneSignal's SDK, which shows the notification by itself if complete is not called in
 * time, this stub shows it only when complete gets a non-null notification.
 */
public class OSNotificationReceivedEvent {
    private static final String CHANNEL_ID = "default";

    private final Context context;
    private final OSNotification notification;

    OSNotificationReceivedEvent(Context context, OSNotification notification) {
        this.context = context;
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    /** Shows the given notification in the status bar; null means it is not shown. */
    public void complete(OSNotification shown) {
        if (shown == null) {
            OneSignal.onesignalLog(OneSignal.LOG_LEVEL.DEBUG, "Notification not shown: " + notification);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(shown.title)
                .setContentText(shown.body)
                .setAutoCancel(true);
        if (shown.extender != null) {
            builder.extend(shown.extender);
        }
        manager.notify(shown.androidNotificationId, builder.build());
    }

    @Override
    public String toString() {
        return "OSNotificationReceivedEvent{notification=" + notification + "}";
    }
}
