/*
 * Wraps android.util.Log so that nothing is logged unless BuildConfig.ENABLE_DEBUG is set;
 * String.valueOf turns a null message into the text "null".
 */
package com.rallalia.base.tools;

import android.util.Log;

import com.rallalia.base.BuildConfig;

public class PrintLog {
    public static void i(String tag, String msg) {
        if (BuildConfig.ENABLE_DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.ENABLE_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.ENABLE_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
