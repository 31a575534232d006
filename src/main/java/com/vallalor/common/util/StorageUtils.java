package com.vallalor.common.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its cache files.
 */
public final class StorageUtils {

    private StorageUtils() {}

    /** The external cache folder when it can be used, else the internal one; null when neither exists. */
    public static File getCacheDirectory(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null || !(cacheDir.exists() || cacheDir.mkdirs())) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }
}
