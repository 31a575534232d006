// Stand-in for MediaTek's com.mediatek.mom.UserConfirmStore, system-server code that only MediaTek
// firmware has: the permission checks waiting for the user's answer, per user.
package com.mediatek.mom;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

class UserConfirmStore {
    private static final int STATUS_CHECKING = 2;
    private static final UserConfirmStore sInstance = new UserConfirmStore();

    private final Map<String, Integer> mStatus = new HashMap<String, Integer>();
    private final Map<Integer, Long> mLastAsked = new HashMap<Integer, Long>();

    static UserConfirmStore getInstance() {
        return sInstance;
    }

    /** The time left of the user's latest question when it may last timeout ms, or 0. */
    synchronized long getConfirmTime(int userId, long timeout) {
        Long asked = mLastAsked.get(userId);
        return asked == null ? 0 : Math.max(0, asked + timeout - SystemClock.elapsedRealtime());
    }

    synchronized boolean isChecking(int userId, String packageName, String permission) {
        Integer status = mStatus.get(userId + "/" + packageName + "/" + permission);
        return status != null && status == STATUS_CHECKING;
    }

    synchronized void setStatus(int userId, String packageName, String permission, int status) {
        mStatus.put(userId + "/" + packageName + "/" + permission, status);
        if (status == STATUS_CHECKING) {
            mLastAsked.put(userId, SystemClock.elapsedRealtime());
        }
    }
}
