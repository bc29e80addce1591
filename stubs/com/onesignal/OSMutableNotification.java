// Stand-in for the OneSignal SDK 4.x OSMutableNotification: a copy of a notification whose
// NotificationCompat.Builder can be changed by an extender before it is shown.
package com.onesignal;

import androidx.core.app.NotificationCompat;

public class OSMutableNotification extends OSNotification {

    OSMutableNotification(OSNotification notification) {
        super(notification);
    }

    public void setExtender(NotificationCompat.Extender extender) {
        this.extender = extender;
    }
}
