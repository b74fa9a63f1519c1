/*
 * The single instance is created on first use, and a() is synchronized so that concurrent first
 * calls share one object. Both getters read their property again on every call, so a later
 * System.setProperty is seen.
 */
package com.xiaomi.metoknlp;

/**
 * Device discovery's settings, read from system properties: metoknlp.server, the discovery
 * server's base URL, and metoknlp.enabled, whether discovery is on (it is unless set to false).
 */
public class b_2 {
    private static b_2 instance;

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** The discovery server's base URL. */
    public String e() {
        // Returns the empty string when metoknlp.server is unset.
        return System.getProperty("metoknlp.server", "");
    }

    /** Whether discovery is on. */
    public boolean f() {
        // The result is true only for "true" in any letter case, or when the property is unset.
        // Any other value, such as "yes" or "1", gives false.
        return Boolean.parseBoolean(System.getProperty("metoknlp.enabled", "true"));
    }
}
