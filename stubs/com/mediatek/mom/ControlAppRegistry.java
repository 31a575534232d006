// Stand-in for MediaTek's com.mediatek.mom.ControlAppRegistry, system-server code that only
// MediaTek firmware has: the licensed manager ("control") apps, keyed by their licence identity,
// with the service the mobile manager service starts for each. Apps are entered by the mobile
// manager service's start-up, which stays out of the build with MobileManagerService (its licence
// check refuses every app), so the registry here holds none.
package com.mediatek.mom;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

class ControlAppRegistry {
    private static final ControlAppRegistry sInstance = new ControlAppRegistry();

    private final Map<Integer, ControlAppInfo> mApps = new TreeMap<Integer, ControlAppInfo>();
    private final Map<Integer, String> mServices = new TreeMap<Integer, String>();

    static ControlAppRegistry getInstance() {
        return sInstance;
    }

    static boolean hasControlApp(int identity) {
        return sInstance.mApps.containsKey(identity);
    }

    Collection<Integer> getUserIds() {
        return mApps.keySet();
    }

    String getPackageName(int identity) {
        ControlAppInfo info = mApps.get(identity);
        return info == null ? null : info.getName();
    }

    String getServiceName(int identity) {
        return mServices.get(identity);
    }

    static class ControlAppInfo {
        private final String mName;
        private final int mAppId;
        private final int mRecordId;

        ControlAppInfo(String name, int appId, int recordId) {
            mName = name;
            mAppId = appId;
            mRecordId = recordId;
        }

        String getName() {
            return mName;
        }

        int getAppId() {
            return mAppId;
        }

        int getRecordId() {
            return mRecordId;
        }
    }
}
