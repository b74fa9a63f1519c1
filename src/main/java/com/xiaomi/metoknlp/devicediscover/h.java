package com.xiaomi.metoknlp.devicediscover;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * g's listener: when the device comes onto Wi-Fi it advances n. a() and b() are what the report
 * takes from it: the count of connection changes seen, and when Wi-Fi was joined (ms).
 */
public class h {
    private final n a;
    private int b;
    private long c;
    private boolean d;

    h(n manager) {
        a = manager;
    }

    /** The current connection, null when there is none. */
    void a(NetworkInfo info) {
        b++;
        boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        if (wifi && !d) {
            c = System.currentTimeMillis();
            d = true;
            a.c();
        }
        d = wifi;
    }

    public int a() {
        return b;
    }

    public long b() {
        return c;
    }
}
