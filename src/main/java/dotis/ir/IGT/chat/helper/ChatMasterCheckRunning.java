package dotis.ir.IGT.chat.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether a ChatMaster sync request is in progress. Kept in SharedPreferences, so every instance
 * sees the same flag.
 */
public class ChatMasterCheckRunning {

    private static final String PREF_NAME = "SyncRunning";
    private static final String KEY = "ChatMasterRunning";
    private final SharedPreferences prefs;

    public ChatMasterCheckRunning(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isRunning() {
        return prefs.getBoolean(KEY, false);
    }

    public void setRunning(boolean running) {
        prefs.edit().putBoolean(KEY, running).commit();
    }
}
