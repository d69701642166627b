/*
 * Robolectric test of the SDK's licence check running for real rather than being skipped. The test
 * sets ShadowAuthenticator.realCheck for its one call, and restoreShadow clears the flag after
 * every test so later tests in the run skip the check again. The call is expected to fail because
 * the native core-lib library cannot be loaded under Robolectric.
 */
package com.zenmeria.starbeacon.common;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthenticatorTest {

    @After
    public void restoreShadow() {
        ShadowAuthenticator.realCheck = false;
    }

    @Test
    public void checkRefusesWithoutTheLicenceLibrary() {
        ShadowAuthenticator.realCheck = true;
        // The call is caught as Throwable so any failure is captured, and its type is asserted
        // below instead of ending the test.
        Throwable refusal = null;
        try {
            Authenticator.authenticate(RuntimeEnvironment.getApplication());
        } catch (Throwable t) {
            refusal = t;
        }
        // The native core-lib cannot be loaded, so the check throws an Exception, which Base turns
        // into System.exit(-1).
        assertTrue(refusal instanceof Exception);
        assertTrue(refusal.getMessage().contains("core-lib"));
    }
}
