// Stand-in for MediaTek's framework logger com.mediatek.xlog.Xlog, which only MediaTek firmware
// has. It writes through android.util.Log.
package com.mediatek.xlog;

import android.util.Log;

public final class Xlog {

    private Xlog() {
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
