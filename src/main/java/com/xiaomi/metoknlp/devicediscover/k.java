/*
 * execute(url) fetches the first line of the server's response on a background thread. Back on the
 * main thread, it stores that line as realIp in n's report and then calls n.c(). n.c() runs
 * whether or not the fetch worked, so discovery moves on in either case.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Asks the discovery server for the device's real IP, puts it into n's report and advances n. */
public class k extends AsyncTask<String, Void, String> {
    private final n manager;

    k(n manager) {
        this.manager = manager;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only urls[0] is used; any further arguments are ignored.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Connect and read are each limited to 10 000 ms, so a silent server ends the task
            // instead of holding back n.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line = reader.readLine();
                return line == null ? null : line.trim();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A null result still reaches onPostExecute, where d(null) removes any realIp the
            // report already held.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String realIp) {
        // When report is null, storing the IP is skipped but n.c() still runs.
        if (manager.report != null) {
            manager.report.d(realIp);
        }
        manager.c();
    }
}
