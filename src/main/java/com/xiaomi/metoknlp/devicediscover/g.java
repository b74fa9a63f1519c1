/*
 * The class registers a receiver for CONNECTIVITY_ACTION and hands the active NetworkInfo to the
 * listener h, both on every broadcast and on a direct a(). Set the listener with a(h) before b(),
 * or the broadcasts that come first reach no one. Call c() before the context goes away so the
 * receiver is unregistered.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches the network and tells its listener the current connection on every change.
 */
public class g {
    private final Context context;
    private h listener;
    private BroadcastReceiver receiver;

    public g(Context context) {
        this.context = context;
    }

    /** Sets the listener. */
    public void a(h listener) {
        this.listener = listener;
    }

    /** Starts listening for connectivity changes. */
    public void b() {
        // The null check means a repeated b() registers no second receiver, and a repeated c()
        // unregisters nothing.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // This calls the outer a(). The broadcast intent's extras are ignored, and the
                    // network state is read fresh from ConnectivityManager.
                    a();
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /** Stops listening. */
    public void c() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** Releases the listener. */
    public void d() {
        // d() only drops the listener: the receiver stays registered until c(), and broadcasts
        // then reach no one.
        listener = null;
    }

    /** Checks the current connection at once. */
    public void a() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no listener or no connectivity service, the check is skipped without any report.
        if (listener != null && cm != null) {
            listener.a(cm.getActiveNetworkInfo());
        }
    }
}
