/*
 * On each broadcast it checks availability once through Util.isNetworkAvailable, then calls
 * networkAvailable or networkUnavailable on every added listener in the order they were added.
 * Listeners are only ever added, never removed, so a listener added twice is called twice.
 */
package dotis.ir.IGT.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Tells every listener whether the network is up each time connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final ArrayList<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public NetworkStateReceiver() {
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked once per broadcast, so every listener gets the same answer.
        boolean available = Util.isNetworkAvailable(context);
        for (NetworkStateReceiverListener listener : listeners) {
            if (available) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
