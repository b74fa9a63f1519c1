/*
 * Helpers for Robolectric's paused main looper. until() alternates between running the queued UI
 * tasks and polling a condition, and it sleeps 10 ms between rounds so that background threads can
 * post more work.
 */
package com.rallalia.base;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Runs the main looper while background work goes on. */
public class Idle {
    /** Runs the main looper's tasks, delayed ones too, until condition holds; fails after 10 s. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Delayed tasks are run as well, so posted timers fire without the test advancing the
            // clock by hand.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The newest dialog that shows, or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dialog after it has been dismissed, which is why
        // isShowing is checked.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
