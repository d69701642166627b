/*
 * Checks signing out from the settings screen. A signed-in member ends up replaced by a new guest,
 * and afterwards the server refuses the member's old session but accepts the guest's. The second
 * test holds the TestBackend monitor so the logout reply cannot arrive until the screen has been
 * paused and stopped. This checks that the guest is still created when the reply comes after the
 * screen has left the foreground.
 */
package com.zenmeria.fgs.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.TestMember;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void signingOutEndsTheSessionAndLeavesANewGuest() throws Exception {
        TestBackend.get();
        User member = TestMember.signIn(TestMember.newName());

        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final PreferenceManager pm = PreferenceManager.getInstance(setting);
        // Logout is shown for a signed-in member. Once sign-out completes, login becomes visible,
        // and the wait below relies on that.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logout).getVisibility());
        setting.findViewById(R.id.logout).performClick();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return setting.findViewById(R.id.login).getVisibility() == View.VISIBLE;
            }
        });

        // Type 0 and a different id show that a guest has replaced the member.
        assertEquals(0, pm.getLoginUserType());
        assertNotEquals(String.valueOf(member.getUserId()), pm.getLoginUserId());
        assertEquals(View.GONE, setting.findViewById(R.id.logout).getVisibility());
        // The member's old session is no longer accepted; the guest's is.
        assertEquals(10401, ServiceFactory.getInstance().getSettingAPI()
                .getUserProfile(String.valueOf(member.getUserId()), member.getSession()).execute().body().getErrorCode());
        // The guest's stored id and session get error code 0 from the same call.
        assertEquals(0, ServiceFactory.getInstance().getSettingAPI()
                .getUserProfile(pm.getLoginUserId(), pm.getLoginSession()).execute().body().getErrorCode());
    }

    @Test
    public void signingOutAndLeavingBeforeTheReplyStillLeavesANewGuest() throws Exception {
        TestBackend.get();
        final User member = TestMember.signIn(TestMember.newName());
        final PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // The stand-in server answers one request at a time: holding it keeps the reply back.
        synchronized (TestBackend.get()) {
            // Everything inside the synchronized block runs before the server can answer the
            // logout request.
            ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
            setting.get().findViewById(R.id.logout).performClick();
            // The screen is paused and stopped while the reply is held back, so the reply is
            // handled after the screen has left the foreground.
            setting.pause().stop();
        }
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Waits for a non-empty id that differs from the member's, meaning the new guest
                // has been stored.
                return !pm.getLoginUserId().isEmpty() && !pm.getLoginUserId().equals(String.valueOf(member.getUserId()));
            }
        });
        assertEquals(0, pm.getLoginUserType());
        assertEquals(0, ServiceFactory.getInstance().getSettingAPI()
                .getUserProfile(pm.getLoginUserId(), pm.getLoginSession()).execute().body().getErrorCode());
    }
}
