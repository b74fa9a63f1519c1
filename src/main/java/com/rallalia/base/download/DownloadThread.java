/*
 * Fetches a list of files from one base URL into a folder, one at a time on a single background
 * thread, creating subfolders as needed. Each name is appended to baseUrl as it stands and is also
 * used as the relative path under dir, so "img/a.png" is fetched from baseUrl + "img/a.png" and
 * saved as dir/img/a.png.
 */
package com.rallalia.base.download;

import android.os.Handler;

import com.rallalia.base.http.RequestManager;
import com.rallalia.base.tools.ClosableTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads resource files one after the other on its own thread, and reports to the handler:
 * 201 at the start, 202 with the count of finished files after each, 203 when all are done, 204
 * with a message when one fails (the rest are then not fetched).
 */
public class DownloadThread {
    public static void download(List<String> names, final String baseUrl, final String dir, final Handler handler) {
        // Copied so that later changes to the caller's list don't affect the running loop.
        final List<String> files = new ArrayList<>(names);
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(201);
                int done = 0;
                for (String name : files) {
                    File target = new File(dir, name);
                    target.getParentFile().mkdirs();
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(target);
                        RequestManager.download(baseUrl + name, out);
                    } catch (IOException e) {
                        handler.obtainMessage(204, "下载失败 " + name + ": " + e.getMessage()).sendToTarget();
                        return;
                    } finally {
                        // Closed before the count rises, so each 202 message comes after its file
                        // has been written and closed.
                        ClosableTools.close(out);
                    }
                    done++;
                    handler.obtainMessage(202, done).sendToTarget();
                }
                handler.sendEmptyMessage(203);
            }
        }.start();
    }
}
