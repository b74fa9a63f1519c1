/*
 * Copies bundled assets into a folder on disk and offers a stream copy that the HTTP code also
 * uses. copyFilesFromAssets walks the asset tree from the root and skips any root name that the
 * system's own assets also list. copy recurses, treating a path whose listing is non-empty as a
 * folder and anything else as a file.
 */
package com.rallalia.base.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class FileTools {
    /**
     * Copies the app's assets under dir, keeping their paths. The top-level folders that the
     * framework itself brings are left out.
     *
     * @return true when every file was copied
     */
    public static boolean copyFilesFromAssets(Context context, String dir) {
        try {
            AssetManager assets = context.getAssets();
            List<String> framework = Arrays.asList(Resources.getSystem().getAssets().list(""));
            for (String name : assets.list("")) {
                if (!framework.contains(name)) {
                    copy(assets, name, new File(dir, name));
                }
            }
            // Reached only when no copy threw; the first failure returns false and leaves the
            // files copied so far in place.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            target.mkdirs();
            for (String child : children) {
                copy(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        target.getParentFile().mkdirs();
        // Opened before the try, but the finally still closes it if creating the output fails.
        InputStream in = assets.open(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            write(in, out);
        } finally {
            ClosableTools.close(out);
            ClosableTools.close(in);
        }
    }

    /** Copies in to out until the end of in. */
    public static void write(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here; the caller owns both. A 20000-byte stream takes at least
        // three reads of up to 8192 bytes.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
