/*
 * A fluent builder that writes each field into one JSONObject. Every setter returns this so that
 * calls can be chained, and a() wraps that same object in l. Setting a key a second time replaces
 * the earlier value, and org.json removes the key when the value is null.
 */
package com.xiaomi.metoknlp.devicediscover;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Builds the discovery report. */
public class d {
    private final JSONObject json = new JSONObject();

    /**
     * JSONObject.put declares the checked JSONException, which it throws for a null key or a NaN
     * or infinite number.
     */
    private d put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // The exception is rethrown unchecked so that none of the setters needs a throws
            // clause.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public d a(String model) {
        return put("model", model);
    }

    public d b(String manufacturer) {
        return put("manufacturer", manufacturer);
    }

    public d c(String ssid) {
        return put("ssid", ssid);
    }

    public d d(String realIp) {
        return put("realIp", realIp);
    }

    public d e(String privateInterface) {
        return put("interface", privateInterface);
    }

    public d f(String gateway) {
        return put("gateway", gateway);
    }

    public d g(String ip) {
        return put("ip", ip);
    }

    public d h(String mac) {
        return put("mac", mac);
    }

    public d a(int networkChanges) {
        return put("networkChanges", networkChanges);
    }

    public d b(long wifiSince) {
        return put("wifiSince", wifiSince);
    }

    public d a(ArrayList devices) {
        return put("devices", new JSONArray(devices));
    }

    /** The finished report. */
    public l a() {
        // The builder keeps its JSONObject, so fields set after a() still appear in the returned
        // l.
        return new l(json);
    }
}
