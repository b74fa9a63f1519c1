/*
 * Keeps the application context that Utils.init supplies and offers main-thread helpers;
 * getContext returns null until init has run.
 */
package com.rallalia.base.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CommonTools {
    private static Context sContext;

    /** Set by {@link Utils#init} when a screen of the app starts. */
    static void setContext(Context context) {
        // The application context outlives the activity passed in.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Handler getHandler() {
        // Builds a new Handler on every call, each bound to the main looper.
        return new Handler(Looper.getMainLooper());
    }

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }
}
