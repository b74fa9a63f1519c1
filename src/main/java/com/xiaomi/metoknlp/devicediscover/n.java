/*
 * Singleton that builds a device discovery report through a step counter, state, running from 0 to
 * 4. a(Context) stores the context and starts the network watcher with an h listener; b() stops
 * it. Each call to c() advances while b_2.a().f() is true. Step 1 fills the report and calls m.a
 * with the handler. Step 3 starts a k task on serverUrl plus "/api/v2/realip". Step 4 cancels that
 * task and hands the report JSON to the context cast to a_2. onDeviceList adds a device map to the
 * report and calls c().
 */
package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.metoknlp.a_2;
import com.xiaomi.metoknlp.b_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设备发现管理类
 * 内部维护一个状态机
 */
public class n {
    /**
     * Created lazily on the first call to a().
     */
    private static n instance;
    private static String serverUrl;
    k realIpTask;
    Object b = new Object();
    /**
     * Only c() changes this, always upward; once it reaches 4, further calls do nothing.
     */
    int state = 0;
    private Context context;
    Handler handler;
    private h networkListener;
    private g networkWatcher;
    d report;

    public n() {
        report = new d();
        // This handler is the one listDevices passes to m.a.
        handler = new b(this);
    }

    /**
     * 获取单例对象
     */
    public static n a() {
        if (instance == null) {
            instance = new n();
        }
        return instance;
    }

    /**
     * Changes the caller's map: the gatewayIp key is removed before the remaining values are
     * handed to the report.
     */
    void onDeviceList(HashMap<String, String> deviceList) {
        if (deviceList != null) {
            String ownIp = j.c(context);
            if (report != null && ownIp != null) {
                report.g(ownIp);
                if (deviceList.containsKey(ownIp)) {
                    report.h(deviceList.get(ownIp));
                }
            }

            String gatewayIp = j.b(context);
            if (gatewayIp != null && deviceList.containsKey(gatewayIp)) {
                deviceList.remove(gatewayIp);
            }
            // Example: a map with the own IP and the gateway IP loses the gateway entry, leaving
            // size 1. The own IP's value is kept in the list, and c() advances. An empty map after
            // removal does not advance the state.
            if (report != null && deviceList.size() > 0) {
                report.a(new ArrayList(deviceList.values()));
                c();
            }
        }
    }

    private void listDevices() {
        m.a(context, handler, 0);
    }

    private void collectWifiInfo() {
        String ssid = j.d(context);
        String gateway = j.a(context, 2);
        String privateInterface = j.a(context, 1);
        // If any of the three values is null the report is left unfilled, but c() still goes on to
        // listDevices.
        if (ssid != null && gateway != null && privateInterface != null && report != null) {
            report.a(Build.MODEL).b(com.xiaomi.metoknlp.a.d.b()).c(ssid).f(gateway).e(privateInterface).a(networkListener.a()).b(networkListener.b());
        }
    }

    /**
     * Re-entering c() from state 2 goes straight on to 3. So one c() call in state 1 moves through
     * 2 to 3 and starts the real IP request.
     */
    private void nextStep() {
        c();
    }

    private void sendReport() {
        if (state == 4 && report != null) {
            String json = report.a().a().toString();
            ((a_2) context).a(json);
        }
    }

    private void requestRealIp() {
        realIpTask = new k(this);
        // serverUrl is static and is overwritten on every request.
        serverUrl = b_2.a().e();
        realIpTask.execute(serverUrl + "/api/v2/realip");
    }

    public void a(Context context) {
        this.context = context;
        this.networkListener = new h(this);
        this.networkWatcher = new g(context);
        // The watcher's b() runs before the listener is registered with a().
        this.networkWatcher.b();
        this.networkWatcher.a(this.networkListener);
    }

    /**
     * After this, networkWatcher is null, so d() does nothing until a(Context) runs again.
     */
    public void b() {
        if (this.networkWatcher != null) {
            this.networkWatcher.c();
            this.networkWatcher.d();
            this.networkWatcher = null;
        }
        this.networkListener = null;
    }

    /**
     * Nothing changes while b_2.a().f() is false; the state stays put until a later call finds it
     * true.
     */
    void c() {
        if (b_2.a().f()) {
            switch (state) {
                case 0:
                    state = 1;
                    collectWifiInfo();
                    if (report != null) {
                        listDevices();
                        return;
                    }
                    return;
                case 1:
                    state = 2;
                    nextStep();
                    return;
                case 2:
                    state = 3;
                    requestRealIp();
                    return;
                case 3:
                    state = 4;
                    // realIpTask is set only in requestRealIp() at step 2→3, so reaching this case
                    // needs that step to have run first.
                    this.realIpTask.cancel(true);
                    this.realIpTask = null;
                    sendReport();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * This forwards to the watcher only between a(Context) and b().
     */
    public void d() {
        if (this.networkWatcher != null) {
            this.networkWatcher.a();
        }
    }
}
