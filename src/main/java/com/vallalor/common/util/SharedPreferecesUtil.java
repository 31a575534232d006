/*
 * Each call opens the named preference file in private mode and reads or writes one typed key.
 * Writes go through apply, which updates the in-memory copy at once and writes to disk in the
 * background, with no result for the caller.
 */
package com.vallalor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Reads and writes single values of the app's private preference files.
 */
public class SharedPreferecesUtil {

    private SharedPreferecesUtil() {
    }

    private static SharedPreferences getPreferences(Context context, String fileName) {
        // MODE_PRIVATE limits the file to this app; the platform caches one instance per file
        // name, so repeated calls are cheap.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        return getPreferences(context, fileName).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String fileName, String key, boolean value) {
        getPreferences(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String fileName, String key, int defValue) {
        return getPreferences(context, fileName).getInt(key, defValue);
    }

    public static void setInt(Context context, String fileName, String key, int value) {
        getPreferences(context, fileName).edit().putInt(key, value).apply();
    }

    /**
     * @return the stored set, or null when none was stored.
     */
    public static Set<String> getStringSet(Context context, String fileName, String key) {
        return getPreferences(context, fileName).getStringSet(key, null);
    }

    public static void setStringSet(Context context, String fileName, String key, Set<String> value) {
        // Passing null as the value removes the key.
        getPreferences(context, fileName).edit().putStringSet(key, value).apply();
    }
}
