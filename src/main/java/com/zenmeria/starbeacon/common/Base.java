/*
 * Base for SDK entry classes: it registers logcat and disk log adapters once, when the class
 * initializes, and makes each constructor run the license check.
 */
package com.zenmeria.starbeacon.common;

import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;

public class Base {
    static{
        Logger.addLogAdapter(new AndroidLogAdapter());
        Logger.addLogAdapter(new DiskLogAdapter());
    }
    public Base(Context context) {
        try {
            Authenticator.authenticate(context);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception from authentication ends the whole process with status -1, so a
            // subclass constructor never returns after a failed check.
            System.exit(-1);
        }
    }

}
