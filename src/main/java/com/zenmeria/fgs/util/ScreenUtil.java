/*
 * Reports the default display's width or height in pixels.
 */
package com.zenmeria.fgs.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
	private WindowManager windowManager;
	private DisplayMetrics metrics;

	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";

	public ScreenUtil(Context context) {
		super();
		metrics = new DisplayMetrics();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public int getScreenSize(String flag) {
		// Metrics are refreshed on each call, so a size read after rotation reflects the new
		// orientation; a flag other than WIDTH or HEIGHT returns 0.
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int res = 0;
		switch (flag) {
			case WIDTH:
				res = metrics.widthPixels;
				break;
			case HEIGHT:
				res = metrics.heightPixels;
				break;
		}
		return res ;
	}
}
