package com.zenmeria.starbeacon.common;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Test-only shadow of the SDK's licence check: authenticate returns, so the SDK's classes run as
 * they would after a passed check. With realCheck set, the real check runs instead.
 */
@Implements(className = "com.zenmeria.starbeacon.common.Authenticator", isInAndroidSdk = false)
public class ShadowAuthenticator {
    /**
     * Static, so it is shared by every test in the JVM. A test that sets it must reset it.
     */
    public static boolean realCheck = false;

    @Implementation
    protected static void authenticate(Context context) {
        if (realCheck) {
            // The reflector calls the real method directly, bypassing this shadow, so the call
            // does not recurse.
            reflector(AuthenticatorReflector.class).authenticate(context);
        }
    }

    /**
     * Binds by class name, so the SDK class need not be on the test's compile path.
     */
    @ForType(className = "com.zenmeria.starbeacon.common.Authenticator")
    interface AuthenticatorReflector {
        @Static
        @Direct
        void authenticate(Context context);
    }
}
