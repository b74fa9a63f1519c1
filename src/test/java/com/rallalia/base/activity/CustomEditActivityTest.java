/*
 * Tests CustomEditActivity over three launches. The inputText extra is shown with the cursor at
 * its end, and a keyboard height change moves the edit bar's pivot. Confirm finishes with result
 * code 3 and the trimmed text, while a launch with no extra confirms an empty string. Back from
 * the edit field finishes with RESULT_CANCELED and no data.
 */
package com.rallalia.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import com.rallalia.base.Idle;
import com.rallalia.base.R;
import com.rallalia.base.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomEditActivityTest {
    /**
     * launch(null) leaves the extra out entirely, rather than passing an empty string.
     */
    private static CustomEditActivity launch(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomEditActivity.class);
        if (text != null) {
            intent.putExtra("inputText", text);
        }
        return Robolectric.buildActivity(CustomEditActivity.class, intent).setup().get();
    }

    @Test
    public void confirmReturnsTheTrimmedTextBackReturnsNothingAndTheKeyboardMovesThePivot() throws Exception {
        CustomEditActivity activity = launch(" hi there ");
        CustomEditText edit = activity.findViewById(R.id.edit_input);
        assertEquals(" hi there ", edit.getText().toString());
        // " hi there " is 10 characters long, so a cursor at 10 sits after the trailing space.
        assertEquals(10, edit.getSelectionStart());

        View editLayout = activity.findViewById(R.id.edit_root_view);
        activity.onKeyboardHeightChanged(300, Configuration.ORIENTATION_PORTRAIT);
        int root = activity.getWindow().getDecorView().getRootView().getHeight();
        // The expected pivot is the root height minus the 300 px keyboard minus the bar's height.
        // For example, a 1000 px root and a 100 px bar give 600, which puts the bar just above the
        // keyboard.
        assertEquals(root - 300 - editLayout.getHeight(), editLayout.getPivotY(), 0);

        activity.findViewById(R.id.btn_confirm).performClick();
        // The wait runs the main looper, so finishing still completes if the activity posts it
        // rather than doing it at once.
        Idle.until("the confirm", activity::isFinishing);
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("hi there", shadowOf(activity).getResultIntent().getStringExtra("result"));

        CustomEditActivity empty = launch(null);
        empty.findViewById(R.id.btn_confirm).performClick();
        Idle.until("the confirm", empty::isFinishing);
        assertEquals("", shadowOf(empty).getResultIntent().getStringExtra("result"));

        CustomEditActivity back = launch("dropped");
        CustomEditText backEdit = back.findViewById(R.id.edit_input);
        // Back is sent through the field's onKeyPreIme, the way the IME delivers it, rather than
        // to the activity.
        backEdit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Idle.until("the back", back::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        // There is no result intent at all, not even one holding an empty string.
        assertNull(shadowOf(back).getResultIntent());
    }
}
