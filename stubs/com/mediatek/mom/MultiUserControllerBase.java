// Stand-in for MediaTek's com.mediatek.mom.MultiUserControllerBase, system-server code that only
// MediaTek firmware has: a controller that keeps state per user and reaches the system services.
package com.mediatek.mom;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.app.IActivityManager;
import android.content.pm.IPackageManager;
import android.os.IUserManager;
import android.os.RemoteException;
import android.os.ServiceManager;

abstract class MultiUserControllerBase extends ControllerBase {

    /** Whether the user exists on this device. */
    boolean isValidUserId(int userId) {
        try {
            IUserManager userManager = getUserManagerService();
            return userManager != null && userManager.getUserInfo(userId) != null;
        } catch (RemoteException e) {
            return false;
        }
    }

    IPackageManager getPackageManagerService() {
        return AppGlobals.getPackageManager();
    }

    IActivityManager getActivityManagerService() {
        return ActivityManager.getService();
    }

    IUserManager getUserManagerService() {
        return IUserManager.Stub.asInterface(ServiceManager.getService("user"));
    }
}
