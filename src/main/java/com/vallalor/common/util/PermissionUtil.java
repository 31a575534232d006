package com.vallalor.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Permission checks, and the requests for the groups of permissions the screens need.
 */
public class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * True when every permission is granted; an empty list counts as not granted.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class PhoneOperation {
        /**
         * @return true when the permission is already granted and the runnable has run.
         */
        public static boolean obtainReadPhoneState(MPermission permission, Runnable runnable) {
            return permission.permissions(Manifest.permission.READ_PHONE_STATE).request(runnable);
        }
    }

    public static class ContactsOperation {
        public static boolean obtainRead(MPermission permission, Runnable runnable) {
            return permission.permissions(Manifest.permission.READ_CONTACTS).request(runnable);
        }
    }
}
