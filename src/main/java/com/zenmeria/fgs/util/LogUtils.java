/*
 * Routes log calls to android.util.Log only when LOGPRINT is true; with it false, as here, both
 * logPrint methods return without logging.
 */
package com.zenmeria.fgs.util;

import android.util.Log;

public class LogUtils {

	public static final String LEV_E = "error";
	public static final String LEV_D = "debug";
	public static final String LEV_I = "inf";

	// Logging switch
	private static final boolean LOGPRINT = false;

	public static void logPrint(String TAG, String content) {
		if (LOGPRINT) {
			Log.e(TAG, TAG + ":" + content);
		}
	}

	/**
	 * Picks the Log method by matching level against LEV_E, LEV_D or LEV_I; any other string logs
	 * nothing.
	 */
	public static void logPrint(String level,String TAG, String content) {
		if (!LOGPRINT) {
			return;
		}
		switch (level) {
			case LEV_E:
				Log.e(TAG,  content);
				break;
			case LEV_D:
				Log.d(TAG,  content);
				break;
			case LEV_I:
				Log.i(TAG,  content);
				break;
		}
	}
}
