/*
 * Keeps the previous Wi-Fi flag, so it reacts to the device joining Wi-Fi rather than to every
 * report g sends.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * g's listener: when the device comes onto Wi-Fi it advances n. a() and b() are what the report
 * takes from it: the count of connection changes seen, and when Wi-Fi was joined (ms).
 */
public class h {
    private final n manager;
    private int changes;
    private long wifiSince;
    private boolean onWifi;

    h(n manager) {
        this.manager = manager;
    }

    /** The current connection, null when there is none. */
    void a(NetworkInfo info) {
        // The count goes up on every call, including repeated reports of the same state.
        changes++;
        boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        // Only the step from off Wi-Fi to on Wi-Fi resets wifiSince and advances n, so repeated
        // Wi-Fi broadcasts do not restart discovery.
        if (wifi && !onWifi) {
            wifiSince = System.currentTimeMillis();
            manager.c();
        }
        onWifi = wifi;
    }

    public int a() {
        return changes;
    }

    public long b() {
        return wifiSince;
    }
}
