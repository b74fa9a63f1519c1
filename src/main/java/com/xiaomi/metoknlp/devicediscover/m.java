/*
 * a(Context, Handler, int) reads /proc/net/arp on a new thread and posts an IP-to-MAC map to the
 * handler. The parsing lives in a(File), which takes the table as a parameter so any file in the
 * same layout can be read. The Context argument is not used.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Lists the devices the system already knows on the network, from the kernel's ARP table. It
 * reads the table only and sends nothing on the network.
 */
public class m {
    /**
     * The field is not final and is visible in the package, so code here can point the reader at
     * another file.
     */
    static File ARP_TABLE = new File("/proc/net/arp");

    /** Posts the map of IP to MAC to handler as message what, from a background thread. */
    public static void a(Context ctx, final Handler handler, final int what) {
        new Thread() {
            @Override
            public void run() {
                // The message runs on the handler's own looper; with b, that is the main thread.
                handler.obtainMessage(what, a(ARP_TABLE)).sendToTarget();
            }
        }.start();
    }

    /** Complete entries of an ARP table in /proc/net/arp's layout: IP, type, flags, MAC, mask, device. */
    static HashMap<String, String> a(File table) {
        HashMap<String, String> devices = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(table))) {
            // The first line is the column header, so it is skipped.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                // Entries with flags 0x0 or an all-zero MAC are incomplete and are left out. An IP
                // that appears twice keeps its last MAC.
                if (cols.length >= 4 && !"0x0".equals(cols[2]) && !"00:00:00:00:00:00".equals(cols[3])) {
                    devices.put(cols[0], cols[3]);
                }
            }
        } catch (IOException e) {
            // After a read error, the method returns whatever was parsed up to that point, which
            // may be an empty map.
            e.printStackTrace();
        }
        return devices;
    }
}
