/*
 * Shows the rounded-corner dialog over a plain activity with the cancel button turned off, and
 * checks that pressing confirm dismisses the dialog before its listener runs.
 */
package com.zenmeria.fgs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.zenmeria.fgs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoundCornerDialogTest {

    @Test
    public void confirmClosesDialogThenTellsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RoundCornerDialog dialog = new RoundCornerDialog(activity);
        // A one-element array lets the anonymous listener record a result, since a captured local
        // must be effectively final.
        final boolean[] confirmed = new boolean[1];
        dialog.setTitle("title");
        dialog.setMessage("message");
        dialog.setConfirmText("ok");
        dialog.setShowCancelButton(false);
        dialog.setConfirmListener(new RoundCornerDialog.ConfirmListener() {
            @Override
            public void onConfirmClick() {
                // Records whether the dialog was already closed when the listener ran, so the
                // assertion checks the order of the two steps and not only that the listener was
                // called.
                confirmed[0] = !dialog.isShowing();
            }
        });
        dialog.show();

        assertEquals("message", ((TextView) dialog.findViewById(R.id.round_corner_dialog_message)).getText().toString());
        // With the cancel button turned off, its view must be GONE, taking no space, rather than
        // merely invisible.
        assertEquals(View.GONE, dialog.findViewById(R.id.round_corner_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.round_corner_dialog_confirm).performClick();

        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
