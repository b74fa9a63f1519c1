/*
 * Reads and writes string and boolean values in one private SharedPreferences file named
 * base_config; a missing string reads as "".
 */
package com.rallalia.base.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesTools {
    private static final String NAME = "base_config";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    /**
     * apply writes to disk in the background, but a read made right afterwards already sees the
     * new value.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
