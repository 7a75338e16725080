/*
 * Checks that the email confirm dialog rejects text that is not an email address, showing a toast
 * and staying open, and hands a valid address to its listener before closing. The positive button
 * is pressed directly, so the test needs the fragment to show an AlertDialog whose view is the
 * EditText itself.
 */
package com.pellaza.storesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.pellaza.storesdk.fragments.ConfirmDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogFragmentTest {

    @Test
    public void onlyValidEmailReachesListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the lambda record the address; it stays null until the listener
        // runs.
        String[] confirmed = new String[1];
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setInputTextDialogListener(email -> confirmed[0] = email);
        fragment.show(activity.getSupportFragmentManager(), "confirm_dialog");
        // Runs the pending fragment transaction so getDialog returns the dialog that is shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        EditText input = (EditText) shadowOf(dialog).getView();

        input.setText("not an email");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(confirmed[0]);

        input.setText("player@mail.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the click before the listener's result and the
        // dialog state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("player@mail.example", confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
