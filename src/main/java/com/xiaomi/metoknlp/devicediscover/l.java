/*
 * Holds the JSONObject it is given and returns that same object, not a copy, so a change made
 * through either reference is seen by both.
 */
package com.xiaomi.metoknlp.devicediscover;

import org.json.JSONObject;

/** A finished discovery report. */
public class l {
    private final JSONObject json;

    l(JSONObject report) {
        json = report;
    }

    /** The report as JSON. */
    public JSONObject a() {
        return json;
    }
}
