/*
 * Reports soft keyboard height changes for an activity to one observer. The constructor builds a
 * zero-width, full-height popup that resizes with the keyboard. start shows it over the content
 * view once that view has a window, and each layout pass of the popup then measures the height
 * again. close drops the observer and removes the popup.
 */
package com.rallalia.base.listener;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard over an activity: an invisible popup window as tall as the screen is
 * resized by the keyboard, and what it loses at the bottom is the keyboard's height.
 */
public class KeyboardHeightProvider extends PopupWindow {
    private final Activity activity;
    private final View popupView;
    private final View parentView;
    private KeyboardHeightObserver observer;
    private int keyboardHeight = 0;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // ADJUST_RESIZE makes the popup's window shrink above the keyboard instead of being
        // covered by it, which is what the measurement relies on.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        parentView = activity.findViewById(android.R.id.content);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleOnGlobalLayout();
            }
        });
    }

    /** Call once the parent view is attached to its window. */
    public void start() {
        // showAtLocation needs an attached parent, so without a window token this does nothing and
        // must be called again later; a call while the popup already shows is ignored.
        if (!isShowing() && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        // Cleared before dismiss, so a layout pass during dismissal reports nothing.
        observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void handleOnGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        // Screen height minus the bottom of the visible frame: on a 1920-pixel screen with the
        // frame ending at 1200, the keyboard is 720; max keeps the result from going negative.
        int height = Math.max(0, screenSize.y - rect.bottom);
        // The stored height changes only while an observer is set, so a change seen without one is
        // reported on the first layout pass after an observer is added.
        if (height != keyboardHeight && observer != null) {
            keyboardHeight = height;
            observer.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
        }
    }
}
