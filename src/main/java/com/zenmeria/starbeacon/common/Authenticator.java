/*
 * Enforces a license check held in native code. authenticate loads the native library once per
 * process, then asks native code for the status and throws unless it reports 1. Native code can
 * also push a result back to the registered listeners.
 */
package com.zenmeria.starbeacon.common;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

import java.util.ArrayList;

class Authenticator {
    /**
     * Set after the library loads so later calls skip loading; volatile makes the flag visible
     * across threads.
     */
    private static volatile boolean licenseChecked = false;
    private static ArrayList<ValidationListener> listeners = new ArrayList<>();

    static final void authenticate(final Context context) {
        if (!licenseChecked) {
            ReLinker.loadLibrary(context, "core-lib", "1.0.2");
            licenseChecked = true;
        }
        // The status is checked on every call, not only the first.
        if (nativeIsAuthenticated() != 1) {
            throw new RuntimeException("License key is not valid!");
        }
    }
    private final static native int nativeIsAuthenticated();

    /* Reports the license validation result to the listeners; invoked from native code */
    @SuppressWarnings("unused")
    private static void nativeAuthenticateResult(int status) {
        // Status 1 is reported to each listener as success; any other value counts as failure.
        for(ValidationListener listener: listeners){
            if(listeners != null){
                if(status == 1)
                    listener.onSuccessValidation();
                else
                    listener.onFailValidation();
            }
        }
    }

    interface ValidationListener {
        void onSuccessValidation();
        void onFailValidation();
    }
}
