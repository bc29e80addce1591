/*
 * Handles each OneSignal push that reaches the device: it starts an "all" sync through a new
 * SyncController, logs any action buttons, tints the notification with the primary color and
 * completes the event so the notification is shown.
 */
package dotis.ir.IGT.utils;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import dotis.ir.IGT.R;
import dotis.ir.IGT.sync.SyncController;
import dotis.ir.IGT.view.Constant;

public class NotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        // A fresh controller per push builds its own flag objects, and sync skips the request when
        // its ChatMessages flag object reports running.
        final SyncController syncController = new SyncController(context);
        OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "OSRemoteNotificationReceivedHandler fired! with OSNotificationReceived: " + notificationReceivedEvent.toString());
        OSNotification notification = notificationReceivedEvent.getNotification();
        syncController.sync(Constant.URL, Constant.Acc_system, Constant.URLImage, Constant.URLImgProduct, "all");

        if (notification.getActionButtons() != null) {
            for (OSNotification.ActionButton ab : notification.getActionButtons()) {
                OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "ActionButton: " + ab.toString());
            }
        }

        OSMutableNotification mutableNotification = notification.mutableCopy();
        // The extender runs when OneSignal builds the notification, setting its accent color from
        // R.color.colorPrimary.
        mutableNotification.setExtender(builder -> builder.setColor(context.getResources().getColor(R.color.colorPrimary)));


        notificationReceivedEvent.complete(mutableNotification);
    }
}
