// Stand-in for MediaTek's com.mediatek.mom.ListenerDispatcher, system-server code that only
// MediaTek firmware has: hands a controller's question to the manager app's listener binder
// (transaction FIRST_CALL_TRANSACTION + controller id, the Bundle in, an int answer back).
package com.mediatek.mom;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ListenerDispatcher {

    private ListenerDispatcher() {
    }

    /** Nothing to set up: each dispatch is one binder call. */
    static void prepare() {
    }

    /** The listener's answer, or defaultResult when there is none. */
    static int dispatch(int controllerId, IBinder listener, Bundle params, int defaultResult) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeBundle(params);
            if (listener != null && listener.transact(IBinder.FIRST_CALL_TRANSACTION + controllerId,
                    data, reply, 0) && reply.dataAvail() >= 4) {
                return reply.readInt();
            }
        } catch (RemoteException e) {
            // the manager app is gone
        } finally {
            data.recycle();
            reply.recycle();
        }
        return defaultResult;
    }

    /** Asks without waiting; the listener answers to the callback binder. */
    static void dispatch(int controllerId, IBinder listener, Bundle params, int defaultResult,
            IBinder callback) {
        Parcel data = Parcel.obtain();
        try {
            data.writeBundle(params);
            data.writeInt(defaultResult);
            data.writeStrongBinder(callback);
            if (listener != null) {
                listener.transact(IBinder.FIRST_CALL_TRANSACTION + controllerId, data, null,
                        IBinder.FLAG_ONEWAY);
            }
        } catch (RemoteException e) {
            // the manager app is gone
        } finally {
            data.recycle();
        }
    }
}
