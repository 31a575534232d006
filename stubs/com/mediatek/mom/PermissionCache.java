// Stand-in for MediaTek's com.mediatek.mom.PermissionCache, system-server code that only MediaTek
// firmware has: per user and package, the permissions the permission controller watches, each
// with its status (0 grant, 1 deny, 2 checking). Every permission a non-system package asks for
// is watched and starts granted.
package com.mediatek.mom;

import android.content.pm.PackageInfo;

import com.mediatek.common.mom.Permission;
import com.mediatek.common.mom.PermissionRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PermissionCache {
    private static final int FLAG_USER_CONFIRM = 4;
    private static final PermissionCache sInstance = new PermissionCache();

    private final Map<Integer, Map<String, List<Permission>>> mUsers =
            new HashMap<Integer, Map<String, List<Permission>>>();

    static PermissionCache getInstance() {
        return sInstance;
    }

    static boolean hasUserConfirmFlag(int flag) {
        return (flag & FLAG_USER_CONFIRM) != 0;
    }

    /** Caches the user's packages; true once the user has a cache. */
    synchronized boolean initUserCache(int userId, List<PackageInfo> packages) {
        mUsers.put(userId, new HashMap<String, List<Permission>>());
        for (PackageInfo info : packages) {
            if (!PackageController.isSystemApp(info.applicationInfo)) {
                cachePackage(userId, info);
            }
        }
        return true;
    }

    /** Drops the packages the user no longer has. */
    synchronized void purgeUserCache(int userId, List<PackageInfo> packages) {
        Map<String, List<Permission>> user = mUsers.get(userId);
        if (user == null) {
            return;
        }
        List<String> installed = new ArrayList<String>();
        for (PackageInfo info : packages) {
            installed.add(info.packageName);
        }
        user.keySet().retainAll(installed);
    }

    synchronized void removeUser(int userId) {
        mUsers.remove(userId);
    }

    synchronized void removePackage(int userId, String packageName) {
        Map<String, List<Permission>> user = mUsers.get(userId);
        if (user != null) {
            user.remove(packageName);
        }
    }

    /** Sets every permission of the user back to granted. */
    synchronized void clearUser(int userId) {
        Map<String, List<Permission>> user = mUsers.get(userId);
        if (user != null) {
            for (List<Permission> permissions : user.values()) {
                for (Permission p : permissions) {
                    p.setStatus(0);
                }
            }
        }
    }

    synchronized void cachePackage(int userId, PackageInfo info) {
        Map<String, List<Permission>> user = mUsers.get(userId);
        if (user == null) {
            user = new HashMap<String, List<Permission>>();
            mUsers.put(userId, user);
        }
        List<Permission> permissions = new ArrayList<Permission>();
        if (info.requestedPermissions != null) {
            for (String name : info.requestedPermissions) {
                permissions.add(new Permission(name, 0, 0));
            }
        }
        user.put(info.packageName, permissions);
    }

    synchronized List<Permission> getPermissions(int userId, String packageName) {
        Map<String, List<Permission>> user = mUsers.get(userId);
        return user == null ? null : user.get(packageName);
    }

    synchronized Permission getPermission(int userId, String packageName, String permission) {
        List<Permission> permissions = getPermissions(userId, packageName);
        if (permissions != null) {
            for (Permission p : permissions) {
                if (p.mPermissionName.equals(permission)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The watched permission of that name in any cache, or null. */
    synchronized Permission getPermissionByName(String permission) {
        for (Map<String, List<Permission>> user : mUsers.values()) {
            for (String packageName : user.keySet()) {
                for (Permission p : user.get(packageName)) {
                    if (p.mPermissionName.equals(permission)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /** The record of the first of the packages that has the permission watched, or null. */
    synchronized PermissionRecord findRecord(int userId, String permission, String[] packages) {
        for (String packageName : packages) {
            Permission p = getPermission(userId, packageName, permission);
            if (p != null) {
                return new PermissionRecord(packageName, permission, p.getStatus());
            }
        }
        return null;
    }
}
