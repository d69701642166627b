/*
 * Checks the password-change screen opened from the account screen. A wrong old password must show
 * the old-password error. A new password edited after its confirmation must show the mismatch
 * message. The correct old password must finish the screen. The change is then proven outside the
 * UI by logging in through the login API with the new password and expecting error code 0.
 */
package com.zenmeria.fgs.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.TestMember;
import com.zenmeria.fgs.server.ServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {

    @Test
    public void passwordChangesOnlyWithTheRightOldPassword() throws Exception {
        TestBackend.get();
        String name = TestMember.newName();
        TestMember.signIn(name);

        UpdateAccountMessage account = Robolectric.buildActivity(UpdateAccountMessage.class).setup().get();
        account.findViewById(R.id.pwdLayout).performClick();
        final UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();

        // This old password is not the one accepted later, so the server refuses it; the wait
        // polls until the error text appears.
        send(update, "wrong99", "xyz789");
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((TextView) update.findViewById(R.id.oldPwdError)).getText().toString()
                        .equals(update.getString(R.string.old_pwd_error));
            }
        });

        // The new password edited after its confirmation matched: the mismatch shows, nothing is sent.
        ((EditText) update.findViewById(R.id.oldPwd)).setText("abc123");
        ((EditText) update.findViewById(R.id.newPwd)).setText("xyz780");
        assertEquals(update.getString(R.string.pwd_not_same),
                ((TextView) update.findViewById(R.id.confirmPwdError)).getText().toString());
        // The button is pressed with mismatched fields; the next send overwrites all three fields
        // anyway.
        update.findViewById(R.id.updatePwd).performClick();

        // The old password matches and send sets the confirmation to the new password again, so
        // the request goes through and the screen finishes.
        send(update, "abc123", "xyz789");
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return update.isFinishing();
            }
        });
        // A fresh login with the new password, answered with error code 0, shows the server stored
        // the change and did not just close the screen.
        assertEquals(0, ServiceFactory.getInstance().getLoginApi()
                .userLogin(name, "xyz789", "2", "zh_HK").execute().body().getErrorCode());
    }

    /**
     * Fills old, new and confirmation in that order and then presses update; the confirmation is
     * written last, after the new password it must match.
     */
    private static void send(UpdatePwdActivity update, String oldPwd, String newPwd) {
        ((EditText) update.findViewById(R.id.oldPwd)).setText(oldPwd);
        ((EditText) update.findViewById(R.id.newPwd)).setText(newPwd);
        ((EditText) update.findViewById(R.id.confirmNewPwd)).setText(newPwd);
        update.findViewById(R.id.updatePwd).performClick();
    }
}
