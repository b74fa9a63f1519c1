/*
 * Sets up the game's WebView: JavaScript and DOM storage on, a bridge object for the page, and a
 * client that answers requests from the app's files dir when it can. The context is cast to
 * IMainActivity at construction and to MainActivity when a page finishes, so it must be both.
 * Pages load through loadDefault and loadGame. After each finished page the client calls hideView
 * on the activity if Constants.gameIsLogin is set, and webViewLoadComplete otherwise.
 */
package com.rallalia.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallalia.base.activity.MainActivity;
import com.rallalia.base.common.Constants;
import com.rallalia.base.listener.IMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The game's WebView. The page calls the app through the JavaScript object {@link #JS_NAME}; the
 * files that the app keeps in its files dir answer the requests under Constants.defaultUrl.
 */
public class X5WebView extends WebView {
    public static final String JS_NAME = "androidJs";
    public static final String START_PAGE = "index.html";

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public X5WebView(final Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Only the public methods of JsBridge that carry @JavascriptInterface are reachable from
        // the page.
        addJavascriptInterface(new JsBridge((IMainActivity) context), JS_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MainActivity activity = (MainActivity) context;
                if (Constants.gameIsLogin) {
                    activity.hideView();
                } else {
                    activity.webViewLoadComplete();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse local = localFile(view.getContext(), url);
                // Returning null lets the WebView fetch the URL from the network as usual.
                return local != null ? local : super.shouldInterceptRequest(view, url);
            }
        });
    }

    /** Loads the game's start page. */
    public void loadDefault(Context context) {
        // The request is defaultUrl + "index.html", which localFile answers from
        // filesDir/index.html when that file exists.
        loadUrl(Constants.defaultUrl + START_PAGE);
    }

    /** Hands the login JSON to the page. */
    public void loadGame(String json) {
        // The JSON text is placed into the call as it stands, so it must be a valid JavaScript
        // expression such as an object literal.
        loadUrl("javascript:androidLoginGame(" + json + ")");
    }

    /** The file in the files dir that a URL under Constants.defaultUrl names, or null. */
    private static WebResourceResponse localFile(Context context, String url) {
        // The query and fragment are dropped first, so ".../game.js?v=3" maps to game.js.
        url = url.split("[?#]")[0];
        if (!url.startsWith(Constants.defaultUrl)) {
            return null;
        }
        try {
            File dir = context.getFilesDir().getCanonicalFile();
            // The part of the URL after defaultUrl becomes the path under the files dir, resolved
            // canonically so that ".." and links are followed before the check below.
            File file = new File(dir, url.substring(Constants.defaultUrl.length())).getCanonicalFile();
            // The resolved file must exist and lie inside the files dir; a path that climbs out of
            // it, or one that names a folder, falls back to the network.
            if (!file.isFile() || !file.getPath().startsWith(dir.getPath() + File.separator)) {
                return null;
            }
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** What the page may call. */
    public static class JsBridge {
        /**
         * Bridge methods run on a WebView background thread, so the activity's implementations are
         * called off the main thread.
         */
        private final IMainActivity activity;

        JsBridge(IMainActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void loginGame() {
            activity.loginGame();
        }

        @JavascriptInterface
        public void jsCallCharge(String serverId, String serverName, String roleId, String roleName, String itemId,
                                 String itemName, String money, String itemDesc, String roleLevel, String roleVip) {
            activity.jsCallCharge(serverId, serverName, roleId, roleName, itemId, itemName, money, itemDesc, roleLevel, roleVip);
        }

        @JavascriptInterface
        public void jsSubmitRoleData(String serverId, String serverName, String playerId, String playerName,
                                     String roleLevel, String curServerTime, String vipLevel, String createRoleTime, String dataType) {
            activity.jsSubmitRoleData(serverId, serverName, playerId, playerName, roleLevel, curServerTime, vipLevel, createRoleTime, dataType);
        }

        @JavascriptInterface
        public void onClickEgretInput(String text) {
            activity.onClickEgretInput(text);
        }
    }
}
