package com.zenmeria.fgs;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for the GIF library's native decoder, which cannot load on the JVM: a GIF
 * opens as a one-pixel, one-second animation, so the screens that show one run as on a device.
 * The other native calls do nothing.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /**
     * Empty, so loading the class never loads the native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int extractNativeFileDescriptor(FileDescriptor fd, boolean closeOriginalDescriptor) {
        return 1;
    }

    @Implementation
    protected static long openNativeFileDescriptor(int fd, long offset) {
        // Non-zero, so the handle reads as open; the other shadowed calls ignore it.
        return 1;
    }

    @Implementation
    protected static int getWidth(long gifInfoPtr) {
        return 1;
    }

    @Implementation
    protected static int getHeight(long gifInfoPtr) {
        return 1;
    }

    @Implementation
    protected static int getNumberOfFrames(long gifInfoPtr) {
        return 1;
    }

    @Implementation
    protected static int getDuration(long gifInfoPtr) {
        // Milliseconds: 1000 gives the one-second animation.
        return 1000;
    }
}
