/*
 * Drives the real activities under Robolectric against a local CdnServer and GameServer. Each wait
 * through Idle.until calls a callable made by show(). That callable first prints the log lines,
 * dialogs and WebView URL that are new since the last call, and only then tests its condition. The
 * fields dialogs, logs and url remember what has already been printed, so nothing is printed twice
 * across the LoadingActivity and MainActivity phases.
 */
package com.rallalia.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallalia.base.activity.LoadingActivity;
import com.rallalia.base.activity.MainActivity;
import com.rallalia.base.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import standin.CdnServer;
import standin.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not one of the tests: Robolectric hosts the app. It starts the stand-in CDN
 * (serving stubs/cdn) and game server on this machine, points Constants at them, launches
 * LoadingActivity, and prints what each screen shows until MainActivity is logged in to the game.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * These are the counts of dialogs and log lines already printed, and show() resumes from them.
     */
    private int dialogs;
    private int logs;
    private String url;

    @Test
    public void start() throws Exception {
        CdnServer cdn = new CdnServer(new File("stubs/cdn"));
        GameServer game = new GameServer(cdn.url());
        // Constants is pointed at the servers before any activity starts, because the activities
        // read these fields when they run.
        Constants.downloadUrl = cdn.url();
        Constants.defaultUrl = cdn.url();
        Constants.BASE_URL = game.url();

        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        Idle.until("MainActivity", show("LoadingActivity", null,
                () -> shadowOf(loading).peekNextStartedActivity() != null));
        // This takes the intent peeked above, and MainActivity is built from it so that it
        // receives LoadingActivity's extras.
        Intent next = shadowOf(loading).getNextStartedActivity();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).create();
        WebView web = (WebView) ((FrameLayout) main.get().findViewById(R.id.content_view)).getChildAt(0);
        // Called once after create() so the WebView's first load is printed before start() and
        // resume() run.
        show("MainActivity", web, () -> true).call();
        main.start().resume().visible();
        // The condition reads url after show() has updated it in the same call.
        Idle.until("the game login", show("MainActivity", web,
                () -> Constants.gameIsLogin && url.startsWith("javascript:androidLoginGame(")));
        System.out.println("MainActivity: logged in to the game as " + Constants.clientUserId);
        cdn.stop();
        game.stop();
    }

    /** Prints what is new in the dialogs, the WebView and the app's log each time condition is asked. */
    private Callable<Boolean> show(String screen, WebView web, Callable<Boolean> condition) {
        return () -> {
            List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(Constants.LOG_TAG);
            // The field itself serves as the loop index, so each call prints only the entries
            // added since the previous call.
            for (; logs < log.size(); logs++) {
                System.out.println("  log: " + log.get(logs).msg);
            }
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (; dialogs < shown.size(); dialogs++) {
                System.out.println(screen + " dialog: " + text(shown.get(dialogs)));
            }
            String last = web == null ? null : shadowOf(web).getLastLoadedUrl();
            // Objects.equals also handles null on either side, as when there is no WebView or it
            // has loaded nothing.
            if (!Objects.equals(last, url)) {
                url = last;
                System.out.println(screen + " WebView: " + url);
            }
            return condition.call();
        };
    }

    private static String text(Dialog dialog) {
        // A ProgressDialog shows its message directly. An AlertDialog may carry its text either as
        // its message or as a TextView set as its view, which is how LoadingActivity's update
        // prompt does it.
        if (dialog instanceof ProgressDialog) {
            return String.valueOf(shadowOf((ProgressDialog) dialog).getMessage());
        }
        if (dialog instanceof AlertDialog) {
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            if (message == null && shadowOf((AlertDialog) dialog).getView() instanceof TextView) {
                message = ((TextView) shadowOf((AlertDialog) dialog).getView()).getText();
            }
            return shadowOf((AlertDialog) dialog).getTitle() + " " + message;
        }
        // Any other kind of dialog is printed through toString().
        return dialog.toString();
    }
}
