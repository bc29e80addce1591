package dotis.ir.IGT.chat.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether a ChatMessage sync request is in progress. Kept in SharedPreferences, so every instance
 * sees the same flag.
 */
public class ChatMessageCheckRunning {

    private static final String PREF_NAME = "SyncRunning";
    private static final String KEY = "ChatMessageRunning";
    private final SharedPreferences prefs;

    public ChatMessageCheckRunning(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isRunning() {
        return prefs.getBoolean(KEY, false);
    }

    public void setRunning(boolean running) {
        prefs.edit().putBoolean(KEY, running).commit();
    }
}
