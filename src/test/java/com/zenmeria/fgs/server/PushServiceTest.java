/*
 * Checks push registration when the app starts. In both tests, opening the main screen against a
 * fresh TestBackend ends with the push operation marked successful in preferences. Each test polls
 * PreferenceManager.isPushOpSuccess through TestBackend.waitFor, then inspects the stored push
 * settings.
 */
package com.zenmeria.fgs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void aFirstStartRegistersThePushProvidersTokenForTheNewGuest() {
        // TestBackend.get() is called before any screen opens and its return value is discarded,
        // so it runs only for its setup effect.
        TestBackend.get();
        final PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return pm.isPushOpSuccess();
            }
        });
        // A first start must record the Google push type along with a token.
        assertEquals(PushService.PUSH_TYPE_GOOGLE, pm.getPushServerType());
        // Only non-emptiness is checked, because the token's value comes from the push provider.
        assertFalse(pm.getPushServerToken().equals(""));
    }

    @Test
    public void storedPushTokenIsRegisteredForTheNewGuestAtStart() {
        TestBackend.get();
        final PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // A token the push provider handed out earlier; its registration has not gone through.
        pm.setPushServerToken("push-token-1");
        // The success flag is cleared so that start-up has to register the stored token again.
        pm.setPushOpSuccess(false);

        Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return pm.isPushOpSuccess();
            }
        });
        // After that registration, push reads as switched on and a guest user id has been stored.
        assertTrue(pm.isPushOn());
        assertFalse(pm.getLoginUserId().equals(""));
    }
}
