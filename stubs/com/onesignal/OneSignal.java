// Stand-in for the OneSignal SDK 4.x (a push-notification service that needs Firebase and the
// vendor's servers): it keeps what the app sets, logs through android.util.Log (tag "OneSignal"),
// and shows the notifications handed to notificationReceived, which stands for a push arriving.
package com.onesignal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {

    public enum LOG_LEVEL {
        NONE(0), FATAL(Log.ASSERT), ERROR(Log.ERROR), WARN(Log.WARN), INFO(Log.INFO), DEBUG(Log.DEBUG), VERBOSE(Log.VERBOSE);

        final int priority;

        LOG_LEVEL(int priority) {
            this.priority = priority;
        }
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public interface OSExternalUserIdUpdateCompletionHandler {
        void onSuccess(JSONObject results);

        void onFailure(ExternalIdError error);
    }

    /** Never raised here: the stand-in has no server that could refuse an id. */
    public static class ExternalIdError {
    }

    private static LOG_LEVEL logLevel = LOG_LEVEL.WARN;
    private static String appId;
    private static String externalUserId;
    private static OSInAppMessageLifecycleHandler inAppMessageLifecycleHandler;
    private static OSNotificationOpenedHandler notificationOpenedHandler;
    private static OSNotificationWillShowInForegroundHandler foregroundHandler;

    /** The first level is for logcat; the second (on-screen alerts) is not used here. */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        logLevel = logCatLevel;
    }

    public static void onesignalLog(LOG_LEVEL level, String message) {
        if (level != LOG_LEVEL.NONE && level.ordinal() <= logLevel.ordinal()) {
            Log.println(level.priority, "OneSignal", message);
        }
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
        onesignalLog(LOG_LEVEL.DEBUG, "setAppId: " + appId);
    }

    public static void setInAppMessageLifecycleHandler(OSInAppMessageLifecycleHandler handler) {
        inAppMessageLifecycleHandler = handler;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        foregroundHandler = handler;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        onesignalLog(LOG_LEVEL.DEBUG, "unsubscribeWhenNotificationsAreDisabled: " + set);
    }

    public static void pauseInAppMessages(boolean pause) {
        onesignalLog(LOG_LEVEL.DEBUG, "pauseInAppMessages: " + pause);
    }

    public static void setLocationShared(boolean enable) {
        onesignalLog(LOG_LEVEL.DEBUG, "setLocationShared: " + enable);
    }

    /** Keeps the id and reports success for the push channel, the only one there is here. */
    public static void setExternalUserId(String userId, OSExternalUserIdUpdateCompletionHandler handler) {
        externalUserId = userId;
        onesignalLog(LOG_LEVEL.DEBUG, "setExternalUserId: " + externalUserId);
        try {
            handler.onSuccess(new JSONObject().put("push", new JSONObject().put("success", true)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stands for the push service delivering a notification; call it on the main thread. Payload
     * keys, all optional: "title"; "alert" (or "body") for the text; "custom", an object handed
     * out as the additional data; "buttons", an array of {"id", "text"} action buttons.
     * The handler class named by the manifest's com.onesignal.NotificationServiceExtension
     * meta-data gets it first. Without one the foreground handler does, and without that too it
     * is shown as it is.
     */
    public static void notificationReceived(Context context, JSONObject payload) {
        OSNotification notification = new OSNotification(payload);
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(context, notification);
        OSRemoteNotificationReceivedHandler extension = serviceExtension(context);
        if (extension != null) {
            extension.remoteNotificationReceived(context, event);
        } else if (foregroundHandler != null) {
            foregroundHandler.notificationWillShowInForeground(event);
        } else {
            event.complete(notification);
        }
    }

    private static OSRemoteNotificationReceivedHandler serviceExtension(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData == null ? null : metaData.getString("com.onesignal.NotificationServiceExtension");
            if (name == null) {
                return null;
            }
            return (OSRemoteNotificationReceivedHandler) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            onesignalLog(LOG_LEVEL.ERROR, "Could not load the notification service extension: " + e);
            return null;
        }
    }
}
