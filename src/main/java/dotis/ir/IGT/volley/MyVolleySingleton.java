/*
 * A lazily made, process-wide holder of a single Volley RequestQueue; both getters are
 * synchronized, so concurrent first calls still build one instance and one queue.
 */
package dotis.ir.IGT.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, made on first use.
 */
public class MyVolleySingleton {

    private static MyVolleySingleton instance;
    private final Context appContext;
    private RequestQueue requestQueue;

    private MyVolleySingleton(Context context) {
        // Keeping the application context means the singleton holds no Activity; later getInstance
        // calls ignore their context argument.
        appContext = context.getApplicationContext();
    }

    public static synchronized MyVolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MyVolleySingleton(context);
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }
}
