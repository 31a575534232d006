package com.vallalor.emergency;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.vallalor.emergency";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "contactsForLauncher";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String ACTION_EMERGENCY_SERVICE = "com.vallalor.emporialauncherrebuild.startLocalEmgService";
    public static final String ACTION_EMERGENCY_CENTER_SERVICE = "com.vallalor.emporialauncherrebuild.emergencycallservice.Emergencycallservice.bringup";
    public static final String EMERGENCY_AUTHORITY = "com.vallalor.emporialauncherrebuild.EmpBluetoothContentProvider";
}
