/*
 * Receives each new soft keyboard height that KeyboardHeightProvider measures.
 */
package com.rallalia.base.listener;

public interface KeyboardHeightObserver {
    /** height is 0 when the keyboard is closed; orientation is a Configuration.ORIENTATION_* value. */
    void onKeyboardHeightChanged(int height, int orientation);
}
