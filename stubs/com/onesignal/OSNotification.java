// Stand-in for the OneSignal SDK 4.x OSNotification: a received notification, built from the
// payload given to OneSignal.notificationReceived.
package com.onesignal;

import androidx.core.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike OneSignal's class, which offers getters such as getTitle, getBody and
 * getAndroidNotificationId, this stub keeps those values in package fields only.
 */
public class OSNotification {
    private static int lastId;

    final int androidNotificationId;
    final String title;
    final String body;
    final JSONObject additionalData;
    final List<ActionButton> actionButtons;
    // Set only through OSMutableNotification.setExtender.
    NotificationCompat.Extender extender;

    OSNotification(JSONObject payload) {
        androidNotificationId = ++lastId;
        title = payload.optString("title", null);
        body = payload.has("alert") ? payload.optString("alert") : payload.optString("body", null);
        additionalData = payload.optJSONObject("custom");
        JSONArray buttons = payload.optJSONArray("buttons");
        if (buttons == null) {
            actionButtons = null;
        } else {
            actionButtons = new ArrayList<>();
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject button = buttons.optJSONObject(i);
                actionButtons.add(new ActionButton(button.optString("id"), button.optString("text")));
            }
        }
    }

    OSNotification(OSNotification other) {
        androidNotificationId = other.androidNotificationId;
        title = other.title;
        body = other.body;
        additionalData = other.additionalData;
        actionButtons = other.actionButtons;
        extender = other.extender;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }

    /** Null when the payload had no buttons. */
    public List<ActionButton> getActionButtons() {
        return actionButtons;
    }

    public OSMutableNotification mutableCopy() {
        return new OSMutableNotification(this);
    }

    @Override
    public String toString() {
        return "OSNotification{androidNotificationId=" + androidNotificationId + ", title=" + title
                + ", body=" + body + ", additionalData=" + additionalData + ", actionButtons=" + actionButtons + "}";
    }

    public static class ActionButton {
        private final String id;
        private final String text;

        ActionButton(String id, String text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public String toString() {
            return "ActionButton{id=" + id + ", text=" + text + "}";
        }
    }
}
