package dotis.ir.IGT.chat.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether a Customer sync request is in progress. Kept in SharedPreferences, so every instance
 * sees the same flag.
 */
public class CustomerCheckRunning {

    private static final String PREF_NAME = "SyncRunning";
    private static final String KEY = "CustomerRunning";
    private final SharedPreferences prefs;

    public CustomerCheckRunning(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isRunning() {
        return prefs.getBoolean(KEY, false);
    }

    public void setRunning(boolean running) {
        prefs.edit().putBoolean(KEY, running).commit();
    }
}
