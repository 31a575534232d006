// Stand-in for the base of MediaTek's mobile manager controllers (com.mediatek.mom.ControllerBase),
// system-server code that only MediaTek firmware has: an on/off switch and the binder of the
// manager app that decides for the controller.
package com.mediatek.mom;

import android.content.Context;
import android.os.IBinder;

abstract class ControllerBase {
    private boolean mEnabled;
    private IBinder mListener;

    public void systemReady(Context context) {
    }

    public void registerManagerApListener(IBinder listener) {
        mListener = listener;
    }

    public IBinder getManagerApListener() {
        return mListener;
    }

    public synchronized void enableController(boolean enable) {
        mEnabled = enable;
    }

    public boolean isControllerEnabled() {
        return mEnabled;
    }
}
