// Stand-in for MediaTek's framework class com.mediatek.common.mom.Permission (mobile manager
// service), which only MediaTek firmware has: one monitored permission of a package with its
// status (0 grant, 1 deny, 2 checking) and flags (4 = the user confirms each use).
package com.mediatek.common.mom;

public class Permission {
    public String mPermissionName;
    private int mStatus;
    private final int mFlag;

    public Permission(String permissionName, int status, int flag) {
        mPermissionName = permissionName;
        mStatus = status;
        mFlag = flag;
    }

    public int getFlag() {
        return mFlag;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        return "Permission {" + mPermissionName + ", " + mStatus + ", " + mFlag + "}";
    }
}
