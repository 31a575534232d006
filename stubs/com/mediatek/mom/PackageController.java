// Stand-in for MediaTek's com.mediatek.mom.PackageController, system-server code that only
// MediaTek firmware has: package look-ups of the mobile manager service, through the package
// manager service.
package com.mediatek.mom;

import android.app.AppGlobals;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.os.RemoteException;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

class PackageController extends ControllerBase {

    static List<PackageInfo> getInstalledPackages(int userId) {
        try {
            ParceledListSlice<PackageInfo> slice = AppGlobals.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PERMISSIONS, userId);
            if (slice != null) {
                return slice.getList();
            }
        } catch (RemoteException e) {
            // no package manager: no packages
        }
        return new ArrayList<PackageInfo>();
    }

    static PackageInfo getPackageInfo(int userId, String packageName) {
        try {
            return AppGlobals.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS, userId);
        } catch (RemoteException e) {
            return null;
        }
    }

    /** The package's info for the system user, or null when it is not installed. */
    static Object findPackage(String packageName) {
        return packageName == null ? null : getPackageInfo(UserHandle.USER_SYSTEM, packageName);
    }

    static boolean isSystemApp(ApplicationInfo info) {
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** Whether the package is installed and asks for permissions. */
    boolean isPermissionPackage(String packageName) {
        PackageInfo info = (PackageInfo) findPackage(packageName);
        return info != null && info.requestedPermissions != null
                && info.requestedPermissions.length > 0;
    }
}
