// Stand-in for MediaTek's com.mediatek.mom.IPermissionController, system-server code that only
// MediaTek firmware has: how the mobile manager service tells the permission controller of
// package changes (0 added, 1 removed, 2 changed, 3 available, 4 unavailable) and user changes
// (0 added, 1 removed, 2 switched).
package com.mediatek.mom;

interface IPermissionController {

    void onPackageStatusChange(int uid, String packageName, int status);

    void onUserStatusChange(int userId, int status);
}
