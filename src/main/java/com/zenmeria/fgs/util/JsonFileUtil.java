/*
 * Persists strings and JSON objects as files in the app's internal files directory, keyed by a
 * relative path, and reads them back. Search results expire five hours after the file's
 * last-modified time. Writers and readers share only the path rule getFilesDir() + separator +
 * path, so a caller must pass the same path to read back what it saved. I/O errors are printed and
 * swallowed rather than thrown, so callers see a failure only as a null or empty return.
 */
package com.zenmeria.fgs.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.json.JSONObject;

public class JsonFileUtil {
    /**
     * Writes jsonObject.toString(); the FileOutputStream truncates an existing file, so each save
     * replaces the previous contents.
     */
    public static void saveNetInfo(Context context, JSONObject jsonObject, String path) {
        File file = new File(context.getFilesDir() + File.separator + path);
        PrintStream println = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            println = new PrintStream(new FileOutputStream(file));
            println.print(jsonObject.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (println != null) {
                println.close();
            }
        }
    }

    /**
     * Returns null when no file exists and "" if reading throws; the buffer is sized from
     * available() and filled by one read, then decoded as UTF-8.
     */
    public static String getNetInfo(Context context, String path) {
        File file = new File(context.getFilesDir() + File.separator + path);
        if (!file.exists()) {
            return null;
        }
        String json = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            json = new String(bytes, "UTF-8");
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getSearchData(Context context, String path) {
        File file = new File(context.getFilesDir() + File.separator + path);
        if (!file.exists()) {
            return null;
        }
        long diffTime = System.currentTimeMillis() - file.lastModified();
        // Five hours in milliseconds is 18,000,000; a file written six hours ago has diffTime
        // 21,600,000, so it is deleted and null is returned.
        long cacheTime = 5 * 60 * 60 * 1000;
        if (diffTime > cacheTime) {
            file.delete();
            return null;
        }
        String json = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            json = new String(bytes, "UTF-8");
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void deleteCacheFile(Context context, String path) {
        File file = new File(context.getFilesDir() + File.separator + path);
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    /**
     * Works like saveNetInfo but writes the string unchanged; each save refreshes lastModified,
     * which restarts the five-hour window that getSearchData checks.
     */
    public static void saveSearchData(Context context, String result, String path) {
        File file = new File(context.getFilesDir() + File.separator + path);
        PrintStream println = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            println = new PrintStream(new FileOutputStream(file));
            println.print(result);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (println != null) {
                println.close();
            }
        }
    }
}
