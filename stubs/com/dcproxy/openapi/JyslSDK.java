/*
 * Stand-in for the channel SDK (com.dcproxy): the real SDK is not served, and sign-in and billing
 * are not rebuilt. init reports success, login signs in a stand-in account, and pay answers
 * unpaid unless a test's own call to setPayPaid has said otherwise. Results reach the callback on
 * the main thread. The lifecycle calls do nothing. See README, "Stand-ins".
 */
package com.dcproxy.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.callback.DcResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class JyslSDK {
    private static JyslSDK instance;
    private DcResultCallback callback;
    private boolean payPaid;
    private DcPayParam lastPay;
    private JSONObject lastRoleData;

    public static synchronized JyslSDK getInstance() {
        if (instance == null) {
            instance = new JyslSDK();
        }
        return instance;
    }

    public void setResultCallback(DcResultCallback callback) {
        this.callback = callback;
    }

    public void init(Activity activity) {
        report(1, new JSONObject());
    }

    public void login() {
        JSONObject account = new JSONObject();
        try {
            account.put("userid", "standin-user");
            account.put("token", UUID.randomUUID().toString());
            account.put("uid", "10001");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        report(3, account);
    }

    public void pay(DcPayParam param) {
        lastPay = param;
        JSONObject result = new JSONObject();
        try {
            result.put("cpBill", param.getCpBill());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        report(payPaid ? 9 : 11, result);
    }

    /** For a test's own call only: whether pay answers paid. */
    public void setPayPaid(boolean paid) {
        payPaid = paid;
    }

    public DcPayParam getLastPay() {
        return lastPay;
    }

    /** The role report. */
    public void submitRoleData(Activity activity, JSONObject roleData) {
        lastRoleData = roleData;
    }

    public JSONObject getLastRoleData() {
        return lastRoleData;
    }

    private void report(final int flag, final JSONObject result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(flag, result);
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
