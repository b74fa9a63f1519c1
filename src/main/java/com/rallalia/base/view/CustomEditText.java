/*
 * Intercepts the back key in onKeyPreIme, which sees it before the input method closes the
 * keyboard, and hands the view to an optional listener.
 */
package com.rallalia.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** An EditText that reports the back key pressed while the soft keyboard is up. */
public class CustomEditText extends EditText {
    private BackListener listener;

    public interface BackListener {
        void back(EditText textView);
    }

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(BackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one press calls the listener once rather than on both down and
        // up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.back(this);
        }
        // The event still goes on to the default handling, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
