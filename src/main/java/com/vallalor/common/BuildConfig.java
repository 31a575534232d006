package com.vallalor.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.vallalor.common";
    public static final String EMERGENCY_AUTHORITY = "com.vallalor.emporialauncherrebuild.EmpBluetoothContentProvider";
    public static final String EASY_LAUNCHER_AUTHORITY = "com.vallalor.emporialauncherrebuild.LContentProvider";
    public static final String ACTION_EMERGENCY_SERVICE = "com.vallalor.emporialauncherrebuild.startLocalEmgService";
    public static final String ACTION_EMERGENCY_CENTER_SERVICE = "com.vallalor.emporialauncherrebuild.emergencycallservice.Emergencycallservice.bringup";
    public static final String REGISTER_AUTHORITY = "com.vallalor.register.RegisterProvider";
    public static final String SMART_EMERGENCY_AUTHORITY = "com.vallalor.smartcover.EmpBluetoothContentProvider";
    public static final String SMART_EASY_LAUNCHER_AUTHORITY = "com.vallalor.smartcover.LContentProvider";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
