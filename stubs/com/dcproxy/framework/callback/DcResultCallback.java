/*
 * Stand-in for the channel SDK's result callback (com.dcproxy): the real SDK is not served, and
 * sign-in and billing are not rebuilt. See README, "Stand-ins".
 */
package com.dcproxy.framework.callback;

import org.json.JSONObject;

public interface DcResultCallback {
    /** flag: 1 init, 3 login, 9 paid, 11 payment failed, as the app reads them. */
    void onResult(int flag, JSONObject result);
}
