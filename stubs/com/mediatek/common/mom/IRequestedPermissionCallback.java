// Stand-in for MediaTek's framework binder callback com.mediatek.common.mom.IRequestedPermissionCallback
// (mobile manager service), which only MediaTek firmware has: the answer to an asynchronous
// permission check.
package com.mediatek.common.mom;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRequestedPermissionCallback extends IInterface {

    /** result: 0 granted, -1 denied, -2 denied by the user or the manager app. */
    void onPermissionCheckResult(String permission, int uid, int result) throws RemoteException;
}
