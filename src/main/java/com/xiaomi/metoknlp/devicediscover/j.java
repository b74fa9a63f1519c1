/*
 * Static helpers that read WifiManager's connection and DHCP info and render addresses as dotted
 * IPv4 text. Each call queries the service again rather than caching.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** Wi-Fi facts as strings, null when Wi-Fi can't tell them. */
public class j {
    private static WifiManager wifiManager(Context ctx) {
        return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** An IPv4 address as WifiManager gives it (lowest byte first), or null for 0. */
    private static String ipText(int address) {
        if (address == 0) {
            return null;
        }
        return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >>> 24) & 0xff);
    }

    /** The device's own IP. */
    public static String c(Context ctx) {
        WifiInfo info = wifiManager(ctx).getConnectionInfo();
        return info == null ? null : ipText(info.getIpAddress());
    }

    /** The gateway's IP. */
    public static String b(Context ctx) {
        return a(ctx, 2);
    }

    /** The SSID, without its quotes. */
    public static String d(Context ctx) {
        WifiInfo info = wifiManager(ctx).getConnectionInfo();
        // Android returns UNKNOWN_SSID when it cannot read the SSID, so that value is treated the
        // same as no SSID.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        // Android wraps an SSID that decodes as UTF-8 in double quotes. Every quote is removed
        // here, including any quote inside the name.
        return info.getSSID().replace("\"", "");
    }

    /** From DhcpInfo: 1 the interface's private address, 2 the gateway's. */
    public static String a(Context ctx, int which) {
        DhcpInfo dhcp = wifiManager(ctx).getDhcpInfo();
        if (dhcp == null) {
            return null;
        }
        // Any value of which other than 1 selects the gateway.
        return ipText(which == 1 ? dhcp.ipAddress : dhcp.gateway);
    }
}
