/*
 * The handler is bound to the main looper, so n.onDeviceList runs on the UI thread whichever
 * thread sent the message. It ignores msg.what and passes msg.obj along.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/** Hands the device list that m posts to n, on the main thread. */
class b extends Handler {
    private final n manager;

    b(n manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // This is a raw cast, so a message whose obj is not a HashMap throws ClassCastException
        // here.
        manager.onDeviceList((HashMap) msg.obj);
    }
}
