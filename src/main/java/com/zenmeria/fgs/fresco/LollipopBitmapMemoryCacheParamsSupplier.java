/*
 * Gives Fresco the limits for its decoded-bitmap memory cache. The size comes from
 * getMaxCacheSize, the entry count is fixed, and the three remaining limits are left at
 * Integer.MAX_VALUE.
 */
package com.zenmeria.fgs.fresco;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Sizes Fresco's decoded-bitmap memory cache from the app's memory class: a quarter of it, but
 * 4 MB on devices below 32 MB and 6 MB below 64 MB.
 */
public class LollipopBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    /**
     * Caps the number of cached bitmaps, whatever the byte budget.
     */
    private static final int MAX_CACHE_ENTRIES = 256;

    private final ActivityManager activityManager;

    public LollipopBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        return new MemoryCacheParams(getMaxCacheSize(), MAX_CACHE_ENTRIES,
                Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private int getMaxCacheSize() {
        // Converts the memory class from megabytes to bytes in long arithmetic and caps it at
        // Integer.MAX_VALUE so the int cannot overflow. For example, a memory class of 128 gives
        // 134217728 bytes and a 32 MB cache.
        int maxMemory = (int) Math.min((long) activityManager.getMemoryClass() * ByteConstants.MB,
                Integer.MAX_VALUE);
        if (maxMemory < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxMemory < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        } else {
            return maxMemory / 4;
        }
    }
}
