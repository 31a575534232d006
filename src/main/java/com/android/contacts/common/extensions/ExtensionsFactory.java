package com.android.contacts.common.extensions;

import android.content.Context;

/**
 * Entry point for optional contacts extensions. This app ships none, so init only records the
 * application context the extensions would be built with.
 */
public class ExtensionsFactory {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
