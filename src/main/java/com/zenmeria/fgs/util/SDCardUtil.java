/*
 * Builds JPEG file paths in an FGS directory at the root of external storage and creates the
 * directory on demand; each method returns null when storage is not mounted.
 */
package com.zenmeria.fgs.util;

import android.os.Environment;

import java.io.File;

public class SDCardUtil {
    private static final String PATH = "FGS";

    public static boolean isHasSdCard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static File getFile() {
        if (isHasSdCard()) {
            File file = new File(Environment.getExternalStorageDirectory(), PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Uses the single fixed name temp.jpg, so every call points at the same file.
            return new File(file + File.separator + "temp.jpg");
        }
        return null;
    }

    public static String getPath() {
        if (isHasSdCard()) {
            File file = new File(Environment.getExternalStorageDirectory(), PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            long time = System.currentTimeMillis();
            // The current time in milliseconds prefixes the name, so 12345 gives 12345temp.jpg,
            // and calls made in different milliseconds get distinct files.
            String path = new File(file + File.separator + time + "temp.jpg").getPath();
            return path;
        }
        return null;
    }

    public static String getCacheFilePath(String fileName) {
        if (isHasSdCard()) {
            File file = new File(Environment.getExternalStorageDirectory(), PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Appends ".jpg" to the given name, so "avatar" becomes FGS/avatar.jpg.
            String path = new File(file + File.separator + fileName + ".jpg").getPath();
            return path;
        }
        return null;
    }
}
