/*
 * Returns the maker string Android sets in android.os.Build, as the device reports it.
 */
package com.xiaomi.metoknlp.a;

import android.os.Build;

public class d {
    /** The device's maker, which the discovery report carries. */
    public static String b() {
        return Build.MANUFACTURER;
    }
}
