// Stand-in for MediaTek's framework binder callback com.mediatek.common.mom.IMobileConnectionCallback
// (mobile manager service), which only MediaTek firmware has.
package com.mediatek.common.mom;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMobileConnectionCallback extends IInterface {

    /** The manager app's connection to the mobile manager service has ended. */
    void onConnectionEnded() throws RemoteException;

    /** The manager app's connection to the mobile manager service is back. */
    void onConnectionResume() throws RemoteException;
}
