package com.xiaomi.metoknlp.devicediscover;

import org.json.JSONObject;

/** A finished discovery report. */
public class l {
    private final JSONObject a;

    l(JSONObject report) {
        a = report;
    }

    /** The report as JSON. */
    public JSONObject a() {
        return a;
    }
}
