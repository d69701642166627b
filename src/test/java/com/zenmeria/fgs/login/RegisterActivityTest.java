/*
 * Tests upgrading a guest to a member from settings. A guest is signed in on the backend and
 * stored as user type 0, then RegisterActivity is opened from SettingActivity, filled in and
 * submitted. The test checks that VerifyEmailActivity starts with the entered e-mail, that the
 * stored user type becomes 1, and that the user id stays the guest's.
 */
package com.zenmeria.fgs.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/**
 * Runs with a plain Application, so the test signs in the guest and sets the preferences itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegisterActivityTest {

    @Test
    public void guestRegistersFromSettingsKeepsIdAndIsAskedToVerifyEmail() throws Exception {
        User guest = TestBackend.signInGuest();
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // User type 0 marks a guest, which is what the settings screen's updateAccount entry is
        // for.
        pm.putLoginUserType(0);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.updateAccount).performClick();
        Intent toRegister = shadowOf(setting).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.registerAccount)).setText("newmember");
        ((EditText) register.findViewById(R.id.registerNickName)).setText("小明");
        ((EditText) register.findViewById(R.id.registerEmail)).setText("newmember@example.com");
        ((EditText) register.findViewById(R.id.registerPwd)).setText("abc123");
        ((EditText) register.findViewById(R.id.registerPwdConfirm)).setText("abc123");
        register.findViewById(R.id.registerBtn).performClick();

        Intent toVerify = null;
        // Polls up to 500 times, sleeping 10 ms each time and idling the main looper so posted
        // callbacks run; if nothing starts, toVerify stays null and the next line fails.
        for (int i = 0; i < 500 && toVerify == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            toVerify = shadowOf(register).getNextStartedActivity();
        }
        assertEquals(VerifyEmailActivity.class.getName(), toVerify.getComponent().getClassName());
        assertEquals("newmember@example.com", toVerify.getStringExtra("email"));
        assertEquals(1, pm.getLoginUserType());
        // Registering upgrades the guest's account, so the id is unchanged.
        assertEquals(String.valueOf(guest.getUserId()), pm.getLoginUserId());
    }
}
