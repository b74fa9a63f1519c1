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
    private final Context a;
    private h b;
    private BroadcastReceiver c;

    public g(Context context) {
        a = context;
    }

    /** Sets the listener. */
    public void a(h listener) {
        b = listener;
    }

    /** Starts listening for connectivity changes. */
    public void b() {
        if (c == null) {
            c = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    a();
                }
            };
            a.registerReceiver(c, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /** Stops listening. */
    public void c() {
        if (c != null) {
            a.unregisterReceiver(c);
            c = null;
        }
    }

    /** Releases the listener. */
    public void d() {
        b = null;
    }

    /** Checks the current connection at once. */
    public void a() {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (b != null && cm != null) {
            b.a(cm.getActiveNetworkInfo());
        }
    }
}
