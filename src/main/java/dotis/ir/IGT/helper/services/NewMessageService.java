/*
 * Refreshes the unread indicators each time the service is started. onStartCommand does nothing
 * visible while ChatActivity or DetailInboxActivity is in front. Otherwise it counts unread rows
 * in ChatMessages, sets the launcher badge to that count, and posts or replaces the single
 * new-message notification when the count is above 0. The service then stops for this start id.
 */
package dotis.ir.IGT.helper.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.inbox.DetailInboxActivity;
import dotis.ir.IGT.chat.activity.ChatActivity;
import dotis.ir.IGT.sync.DBHelper;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Started when new received messages are saved. Shows the new-message notification and the
 * launcher badge with the unread count, unless the chat or an inbox message is in front, then
 * stops itself.
 */
public class NewMessageService extends Service {

    /**
     * Re-creating a channel with the same id does not add a second channel, so showNotification
     * can create it on every call.
     */
    private static final String CHANNEL_ID = "NewMessage";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The chat and inbox screens clear the notification and the badge while they are in front.
        if (!ChatActivity.isChatActive && !DetailInboxActivity.isInboxActive) {
            int count = getUnreadCount();
            // The count is applied even when it is 0, which clears the badge on launchers that
            // support badges.
            ShortcutBadger.applyCount(this, count);
            if (count > 0) {
                showNotification(count);
            }
        }
        // stopSelf(startId) only stops the service if no later start has arrived since; a newer
        // start keeps it alive until that start finishes.
        stopSelf(startId);
        // If the system kills the service, it is not restarted; the next new message starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Received chat messages and inbox items nobody has marked read.
     */
    private int getUnreadCount() {
        // The type codes are fixed in the query. ifnull makes a NULL ReadCustomerId count as
        // unread, the same as 0.
        Cursor cursor = new DBHelper(this).getReadableDatabase().rawQuery(
                "select count(*) from ChatMessages where Type in (11,21,31,-99) and ifnull(ReadCustomerId,0)=0", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    private void showNotification(int count) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.message), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open = new Intent(this, ChatActivity.class);
        // CLEAR_TOP brings an existing ChatActivity to the front and closes the screens above it,
        // instead of stacking a new copy.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 31 and above reject a PendingIntent that states neither mutable nor immutable.
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open, pendingFlags);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(count + " " + getString(R.string.message))
                .setNumber(count)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // A fixed id means each call replaces the previous notification instead of adding another.
        manager.notify(DBHelper.MainNotificationID, notification);
    }
}
