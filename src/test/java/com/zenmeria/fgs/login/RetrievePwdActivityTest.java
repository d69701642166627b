/*
 * Tests password recovery. A member is registered and RetrievePwdActivity is opened from
 * LoginActivity's forgot-password link. A send with an e-mail that is not the account's must show
 * the user-not-found toast. A send with the account's e-mail must finish the screen and start
 * RetrievePwdSuccess, whose back button finishes it. The send helper fills both fields and presses
 * the send button.
 */
package com.zenmeria.fgs.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.TestMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RetrievePwdActivityTest {

    @Test
    public void forgottenPasswordIsSentForAMatchingAccountAndEmail() throws Exception {
        TestBackend.get();
        String name = TestMember.newName();
        TestMember.register(name);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetPwd).performClick();
        final RetrievePwdActivity retrieve = Robolectric.buildActivity(RetrievePwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        // An e-mail that is not the account's: the server finds no such user.
        send(retrieve, name, "someone.else@example.com");
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Waits for any toast; the assert below checks its text.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(retrieve.getString(R.string.user_not_found), ShadowToast.getTextOfLatestToast());

        // The account's e-mail is the name at example.com, the same address the login tests
        // verify.
        send(retrieve, name, name + "@example.com");
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Finishing shows the matching send was accepted.
                return retrieve.isFinishing();
            }
        });
        Intent next = shadowOf(retrieve).getNextStartedActivity();
        assertEquals(RetrievePwdSuccess.class.getName(), next.getComponent().getClassName());
        RetrievePwdSuccess success = Robolectric.buildActivity(RetrievePwdSuccess.class, next).setup().get();
        success.findViewById(R.id.goBack).performClick();
        // goBack finishes the success screen right away, with no wait needed.
        assertEquals(true, success.isFinishing());
    }

    private static void send(RetrievePwdActivity retrieve, String account, String email) {
        ((EditText) retrieve.findViewById(R.id.accountName)).setText(account);
        ((EditText) retrieve.findViewById(R.id.newAccountEmail)).setText(email);
        retrieve.findViewById(R.id.sendResource).performClick();
    }
}
