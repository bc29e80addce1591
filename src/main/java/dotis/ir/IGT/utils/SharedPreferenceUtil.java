package dotis.ir.IGT.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Values kept in the app's own SharedPreferences file.
 */
public class SharedPreferenceUtil {

    private static final String PREF_NAME = "IGT_Prefs";
    private static final String KEY_ONESIGNAL_APP_ID = "OneSignalAppId";
    private static final String KEY_DEVICE_ID = "DeviceId";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is cached yet.
     */
    public static String getOneSignalAppId(Context context) {
        return prefs(context).getString(KEY_ONESIGNAL_APP_ID, null);
    }

    public static void cacheOneSignalAppId(Context context, String appId) {
        prefs(context).edit().putString(KEY_ONESIGNAL_APP_ID, appId).apply();
    }

    /**
     * The device id sent to the server as player_Id. A random UUID made on first use and kept,
     * so it is never null. mobile is not used.
     */
    public static String getGoogleAddId(Context context, String mobile) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
