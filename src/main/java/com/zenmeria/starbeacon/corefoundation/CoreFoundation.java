/*
 * Entry class of the core module. Constructing it runs Base's license check, which ends the
 * process on failure. It also holds a process-wide language setting, a version string and integer
 * license error codes.
 */
package com.zenmeria.starbeacon.corefoundation;

import android.content.Context;

import com.zenmeria.starbeacon.common.Base;

import java.util.Locale;

public class CoreFoundation extends Base {

    /**
     * Static and public, so one value is shared by every instance; it is null until assigned.
     */
    public static Locale language;
    public CoreFoundation(Context context) {
        super(context);
    }

    public static Locale getLanguage() {
        return language;
    }

    public static void setLanguage(Locale locale) {
        language = locale;
    }

    public static String getVersion(){
        return "1.0.2";
    }

    /**
     * The six error codes are consecutive ints from 0 to 5, one per license failure cause.
     */
    public static final int LicenseValidationErrorAppIDNotFound = 0;
    public static final int LicenseValidationErrorBundleIDInvalid = 1;
    public static final int LicenseValidationErrorLicenceInvalid = 2;
    public static final int LicenseValidationErrorLicenseExpired = 3;
    public static final int LicenseValidationErrorNetworkError = 4;
    public static final int LicenseValidationErrorUnknown = 5;

}
