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
    private static n i;
    private static String a;
    k g;
    Object b = new Object();
    int d_3 = 0;
    private Context h;
    Handler j_3;
    private h f;
    private g c;
    d e;

    public n() {
        e = new d();
        j_3 = new b(this);
    }

    /**
     * 获取单例对象
     */
    public static n a() {
        if (i == null) {
            i = new n();
        }
        return i;
    }

    /**
     * Forwards to the private a(HashMap) for code outside this class.
     */
    static void access$5400(n manager, HashMap map) {
        manager.a(map);
    }

    /**
     * Changes the caller's map: the gatewayIp key is removed before the remaining values are
     * handed to e.
     */
    private void a(HashMap<String, String> deviceList) {
        if (deviceList != null) {
            String loopbackIp = j.c(h);
            if (e != null && loopbackIp != null) {
                e.g(loopbackIp);
                if (deviceList.containsKey(loopbackIp)) {
                    e.h(deviceList.get(loopbackIp));
                }
            }

            String gatewayIp = j.b(h);
            if (!(gatewayIp == null || !deviceList.containsKey(gatewayIp))) {
                deviceList.remove(gatewayIp);
            }
            // The state machine only advances when at least one device remains after the gateway
            // is removed.
            if (e != null && deviceList.size() > 0) {
                e.a(new ArrayList(deviceList.values()));
                c();
            }
        }
    }

    private void e() {
        m.a(h, j_3, 0);
    }

    private void f() {
        String ssid = j.d(h);
        String gateway = j.a(h, 2);
        String privateInterface = j.a(h, 1);
        if (ssid != null && gateway != null && privateInterface != null && e != null) {
            e.a(Build.MODEL).b(com.xiaomi.metoknlp.a.d.b()).c(ssid).f(gateway).e(privateInterface).a(f.a()).b(f.b());
        }
    }

    private void g() {
        c();
    }

    private void h() {
        if (d_3 == 4 && e != null) {
            // Reporting needs the context passed to a(Context) to be an a_2. Any other context
            // throws ClassCastException.
            String report = e.a().a().toString();
            ((a_2) h).a(report);
        }
    }

    private void i() {
        g = new k(this);
        a = b_2.a().e();
        String mURL = new StringBuffer(a).append("/api/v2/realip").toString();
        k realIpTask = this.g;
        String[] urls = new String[1];
        urls[0] = mURL;
        realIpTask.execute(urls);
    }

    /**
     * Must run before c(), because the steps read the context stored here.
     */
    public void a(Context context) {
        this.h = context;
        this.f = new h(this);
        this.c = new g(context);
        this.c.b();
        this.c.a(this.f);
    }

    /**
     * After this, c is null, so d() does nothing until a(Context) runs again.
     */
    public void b() {
        if (this.c != null) {
            this.c.c();
            this.c.d();
            this.c = null;
        }
        this.f = null;
    }

    /**
     * Each call advances one step: 0→1→2→3→4. State 4 is final, and later calls do nothing.
     * Nothing advances while b_2.a().f() returns false.
     */
    void c() {
        if (b_2.a().f()) {
            switch (d_3) {
                case 0:
                    d_3 = 1;
                    f();
                    if (e != null) {
                        e();
                        return;
                    }
                    return;
                case 1:
                    d_3 = 2;
                    g();
                    return;
                case 2:
                    d_3 = 3;
                    i();
                    return;
                case 3:
                    d_3 = 4;
                    // g is set only in i() at step 2→3, so reaching this case needs that step to
                    // have run first.
                    this.g.cancel(true);
                    this.g = null;
                    h();
                    return;
                default:
                    return;
            }
        }
    }

    public void d() {
        if (this.c != null) {
            this.c.a();
        }
    }
}
