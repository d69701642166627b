/*
 * Runs the account screen and its email-change screen end to end against the test backend. It
 * signs one member in and registers a second member whose address is then already taken. It opens
 * the change screen from the account screen's email row. A taken address must be refused with a
 * toast, while a fresh address must finish the screen. The result code is handed back to the
 * account screen by hand, because each activity is built on its own here, and the account screen
 * must then show the new address.
 */
package com.zenmeria.fgs.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.TestMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateEmailActivityTest {

    @Test
    public void newEmailIsSavedAndShownButOneInUseIsRefused() throws Exception {
        TestBackend.get();
        final String name = TestMember.newName();
        TestMember.signIn(name);
        // This second member is only there so that its address is already in use when it is sent
        // below.
        String taken = TestMember.newName();
        TestMember.register(taken);

        final UpdateAccountMessage account = Robolectric.buildActivity(UpdateAccountMessage.class).setup().get();
        // Waits until the account screen shows the signed-in member's current address, so the
        // later check for the new address cannot pass on text that has not loaded yet.
        waitForEmail(account, name + "@example.com");
        account.findViewById(R.id.emailLayout).performClick();
        // The change screen is started for a result, so the request's intent both builds that
        // screen and is matched when the result is handed back.
        ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
        final UpdateEmailActivity update = Robolectric.buildActivity(UpdateEmailActivity.class, request.intent)
                .setup().get();

        send(update, taken + "@example.com");
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // A refused address only shows this toast and leaves the screen open for the next try.
        assertEquals(update.getString(R.string.email_exit), ShadowToast.getTextOfLatestToast());

        send(update, name + ".new@example.com");
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return update.isFinishing();
            }
        });
        // The code is read from the finished screen and passed back unchanged, with no data
        // intent.
        assertEquals(908, shadowOf(update).getResultCode());
        shadowOf(account).receiveResult(request.intent, 908, null);
        waitForEmail(account, name + ".new@example.com");
    }

    private static void waitForEmail(final UpdateAccountMessage account, final String email) {
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((TextView) account.findViewById(R.id.emailText)).getText().toString().equals(email);
            }
        });
    }

    /**
     * Fills the address and its confirmation with the same text, so only the server's answer
     * decides the outcome, then presses the update button.
     */
    private static void send(UpdateEmailActivity update, String email) {
        ((EditText) update.findViewById(R.id.newEmail)).setText(email);
        ((EditText) update.findViewById(R.id.confirmNewEmail)).setText(email);
        update.findViewById(R.id.updateEmail).performClick();
    }
}
