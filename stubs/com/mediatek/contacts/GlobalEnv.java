/*
 * Stand-in for MediaTek's com.mediatek.contacts.GlobalEnv (platform contacts framework, not served
 * by any registry): holds the application context for MediaTek contacts code.
 */
package com.mediatek.contacts;

import android.content.Context;

public final class GlobalEnv {
    private static Context sContext;

    private GlobalEnv() {}

    public static void setApplicationContext(Context context) {
        sContext = context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
