/*
 * Runs plain HTTP GETs through HttpURLConnection: download streams a successful body into any
 * OutputStream, and getAsync and downloadAsync run it on a new thread and post exactly one
 * callback to the main thread. A 2xx answer leads to onHttpSuccess, any other status to
 * onHttpFailure with the server's text, and any other I/O problem to onHttpError. fetch is where
 * the status exception is told apart from other failures.
 */
package com.rallalia.base.http;

import com.rallalia.base.tools.ClosableTools;
import com.rallalia.base.tools.CommonTools;
import com.rallalia.base.tools.FileTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests on a background thread; every callback runs on the main thread.
 */
public class RequestManager {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    public interface IHttpReqCallback<T> {
        /** The server answered with an error status; the text is its answer. */
        void onHttpFailure(String errorMsg);

        void onHttpSuccess(T response);

        /** The request itself failed. */
        void onHttpError(Exception errorMsg);
    }

    /** Hands the body over as text. */
    public static void getAsync(final String url, final IHttpReqCallback<String> callback) {
        new Thread() {
            @Override
            public void run() {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (fetch(url, body, callback)) {
                    // Reached only when fetch succeeded; on failure fetch has already posted the
                    // matching callback.
                    deliver(callback, body.toString());
                }
            }
        }.start();
    }

    /**
     * Saves the body under dir with the file name of the URL's path, and hands over the saved
     * file's path.
     */
    public static void downloadAsync(final String url, final String dir, final IHttpReqCallback<String> callback) {
        new Thread() {
            @Override
            public void run() {
                File file;
                OutputStream out;
                try {
                    // Only the last path segment names the file, so a URL ending in /res/a.png?v=2
                    // is saved as dir/a.png; a malformed URL or a file that cannot be opened ends
                    // in onHttpError.
                    String path = new URL(url).getPath();
                    file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
                    out = new FileOutputStream(file);
                } catch (IOException e) {
                    deliverError(callback, e);
                    return;
                }
                boolean ok = fetch(url, out, callback);
                // The stream is closed before success is posted, so the callback sees the complete
                // file.
                ClosableTools.close(out);
                if (ok) {
                    deliver(callback, file.getAbsolutePath());
                }
            }
        }.start();
    }

    /** Fetches url into out, throwing when the answer is not a success. */
    public static void download(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 200 and 206 pass, while 304 or 404 throw.
            if (code / 100 != 2) {
                // getErrorStream can be null when there is no error body; read then returns "" and
                // the message becomes, for example, "HTTP 404".
                throw new HttpStatusException(code, read(connection.getErrorStream()));
            }
            InputStream in = connection.getInputStream();
            try {
                FileTools.write(in, out);
            } finally {
                ClosableTools.close(in);
            }
        } finally {
            // Runs even when reading fails, so the connection is released either way.
            connection.disconnect();
        }
    }

    private static boolean fetch(String url, OutputStream out, IHttpReqCallback<String> callback) {
        try {
            download(url, out);
            return true;
        } catch (final HttpStatusException e) {
            CommonTools.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onHttpFailure(e.getMessage());
                }
            });
        } catch (IOException e) {
            deliverError(callback, e);
        }
        // Returns false only after a failure callback has been posted.
        return false;
    }

    /**
     * Returns the whole stream as UTF-8 text and closes the stream whether or not reading
     * succeeds.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileTools.write(in, out);
        } finally {
            ClosableTools.close(in);
        }
        return out.toString("UTF-8");
    }

    private static void deliver(final IHttpReqCallback<String> callback, final String response) {
        CommonTools.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onHttpSuccess(response);
            }
        });
    }

    private static void deliverError(final IHttpReqCallback<String> callback, final Exception e) {
        CommonTools.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onHttpError(e);
            }
        });
    }

    /** An answer with an error status; the message is the server's text, or the status when it sent none. */
    static class HttpStatusException extends IOException {
        HttpStatusException(int code, String body) {
            super(body.isEmpty() ? "HTTP " + code : body);
        }
    }
}
