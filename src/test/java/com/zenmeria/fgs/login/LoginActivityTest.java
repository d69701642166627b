/*
 * Tests signing in with member accounts. Each test registers a fresh member with TestMember, signs
 * in through LoginActivity with signIn and waits for the activity to finish with
 * waitUntilFinishing. The first test reaches LoginActivity from SettingActivity, fails once with a
 * wrong password, then succeeds and checks that settings swap login for logout. The second shows
 * that an unverified member is sent to VerifyEmailActivity, and is let through once the backend
 * marks the e-mail verified.
 */
package com.zenmeria.fgs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.TestMember;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void memberSignsInFromSettingsAfterAWrongPassword() throws Exception {
        TestBackend.get();
        String name = TestMember.newName();
        User member = TestMember.register(name);
        // Marks the member's e-mail verified before signing in, so a correct password leads
        // straight back to settings.
        TestBackend.get().verifyEmail(name + "@example.com");
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.login).performClick();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        // "abc123" is the password that later succeeds, so "wrong1" must fail.
        signIn(login, name, "wrong1");
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Waits for any toast; the assert below checks that it is the
                // wrong-account-or-password text.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(login.getString(R.string.account_or_pwd_error), ShadowToast.getTextOfLatestToast());

        signIn(login, name, "abc123");
        waitUntilFinishing(login);
        // A member sign-in stores the registered member's id and user type 1.
        assertEquals(String.valueOf(member.getUserId()), pm.getLoginUserId());
        assertEquals(1, pm.getLoginUserType());
        // The settings screen updates its buttons without being recreated.
        assertEquals(View.GONE, setting.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void unverifiedMemberIsSentToVerifyEmailUntilVerified() throws Exception {
        TestBackend.get();
        String name = TestMember.newName();
        TestMember.register(name);

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, name, "abc123");
        waitUntilFinishing(login);
        // An unverified member's sign-in finishes LoginActivity and starts the verify screen.
        Intent toVerify = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifyEmailActivity.class.getName(), toVerify.getComponent().getClassName());
        VerifyEmailActivity verify = Robolectric.buildActivity(VerifyEmailActivity.class, toVerify).setup().get();
        assertTrue(((TextView) verify.findViewById(R.id.tv_verify_email)).getText().toString().contains(name));
        verify.findViewById(R.id.btn_send).performClick();
        // Sending from the verify screen finishes it.
        waitUntilFinishing(verify);

        TestBackend.get().verifyEmail(name + "@example.com");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(again, name, "abc123");
        waitUntilFinishing(again);
        // Once verified, signing in starts no further activity.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(1, PreferenceManager.getInstance(again).getLoginUserType());
    }

    private static void signIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.accountName)).setText(account);
        ((EditText) login.findViewById(R.id.accountPwd)).setText(password);
        login.findViewById(R.id.confirm).performClick();
    }

    /**
     * Finishing is the signal that an asynchronous reply has been handled.
     */
    private static void waitUntilFinishing(final Activity activity) {
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.isFinishing();
            }
        });
    }
}
