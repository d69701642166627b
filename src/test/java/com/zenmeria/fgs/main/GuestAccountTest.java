/*
 * Checks that a guest whose stored login session is cleared is registered again as a new guest
 * when the running main screen gets a new intent. Both waits poll the same session check, so the
 * second wait ends when a session is stored again after the clear.
 */
package com.zenmeria.fgs.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GuestAccountTest {

    @Test
    public void guestWhoseSessionIsGoneRegistersAgainWhenMainIsReopened() {
        TestBackend.get();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final PreferenceManager pm = PreferenceManager.getInstance(controller.get());
        // A non-empty session string marks guest registration as done; the supplier reads the
        // preferences again on every poll.
        BooleanSupplier hasSession = new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !pm.getLoginSession().equals("");
            }
        };
        TestBackend.waitFor(hasSession);
        // Saved before the clear, so the second guest can be told apart from the first.
        String firstGuest = pm.getLoginUserId();

        pm.clearLoginSession();
        // MainActivity is singleTask: starting it again hands the intent to the running screen.
        controller.newIntent(new Intent(controller.get(), MainActivity.class));
        TestBackend.waitFor(hasSession);

        assertNotEquals(firstGuest, pm.getLoginUserId());
        assertFalse(pm.getLoginUserId().equals(""));
    }
}
