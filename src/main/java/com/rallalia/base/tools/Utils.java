/*
 * UI and file helpers tied to the activity that init last registered. Dialogs, the loading spinner
 * and toasts are built on the main thread through CommonTools.runOnUiThread, so they can be called
 * from any thread; dialogs use the stored activity and toasts the application context. init
 * therefore has to run before any of them, and again when another activity takes over.
 */
package com.rallalia.base.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {
    /**
     * Replaced by each init call; dialogs opened afterwards attach to the new activity.
     */
    private static Activity sActivity;
    /**
     * At most one loading dialog exists at a time; showing a new one dismisses the old one first.
     */
    private static ProgressDialog sLoadingDialog;

    public interface OnDialogClickListener {
        void onConfirm(DialogInterface dialogInterface);

        void onCancel(DialogInterface dialogInterface);
    }

    /** The screen that now shows; dialogs open on it. */
    public static void init(Activity activity) {
        sActivity = activity;
        CommonTools.setContext(activity);
    }

    public static void hideNavigationBar(Activity activity) {
        // Hides the navigation and status bars; with IMMERSIVE_STICKY a swipe brings them back
        // only briefly before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showLoadingDialog(final String message) {
        CommonTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                sLoadingDialog = new ProgressDialog(sActivity);
                sLoadingDialog.setMessage(message);
                // Back cannot close it; only hideLoadingDialog or another showLoadingDialog
                // removes it.
                sLoadingDialog.setCancelable(false);
                sLoadingDialog.show();
            }
        });
    }

    public static void hideLoadingDialog() {
        CommonTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    private static void dismissLoadingDialog() {
        if (sLoadingDialog != null) {
            sLoadingDialog.dismiss();
            sLoadingDialog = null;
        }
    }

    public static void showDialog(String message) {
        showDialog(null, message, null);
    }

    /** Confirm and cancel buttons; without a listener only a confirm button that closes it. */
    public static void showDialog(final String title, final String message, final OnDialogClickListener listener) {
        CommonTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
                builder.setTitle(title);
                builder.setMessage(message);
                // Back does not close this dialog either, so it ends only through a button.
                builder.setCancelable(false);
                // An AlertDialog button closes the dialog after its handler runs, so the confirm
                // button closes it with or without a listener.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm(dialog);
                        }
                    }
                });
                if (listener != null) {
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onCancel(dialog);
                        }
                    });
                }
                builder.show();
            }
        });
    }

    public static void showToastTips(final String message) {
        CommonTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, not the stored activity.
                Toast.makeText(CommonTools.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A price in fen as yuan text with scale decimals: "600" and 2 give "6.00". */
    public static String priceF2Y(String fen, int scale) {
        // Dividing by 100 is exact, so rounding happens only at setScale: ("1999", 1) gives "20.0"
        // and ("5", 2) gives "0.05". Text that isn't a number throws NumberFormatException.
        return new BigDecimal(fen).divide(BigDecimal.valueOf(100)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** The package's versionCode as text. */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives "0".
            return "0";
        }
    }

    /** Deletes what a folder holds, and the file or folder itself when deleteSelf is set. */
    public static void delFile(File file, boolean deleteSelf) {
        // listFiles returns null for a plain file, which ends the recursion there; passing false
        // for the top folder empties it but keeps the folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFile(child, true);
            }
        }
        if (deleteSelf) {
            // Children are deleted first, because a folder must be empty for delete to succeed.
            file.delete();
        }
    }

    public static void showSoftInputFromWindow(EditText editText) {
        // The view has to hold focus before showSoftInput, which does not open the keyboard for an
        // unfocused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideInputManager(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
