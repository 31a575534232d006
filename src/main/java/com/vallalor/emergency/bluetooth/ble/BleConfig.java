/*
 * Holds the constants the BLE classes share: the intent actions BleHelper broadcasts for scan
 * progress, the extra key for the raw scan-record bytes, and device filter lists filled once in
 * the static block. The lists are public and mutable, so any code can change the filter before
 * BleHelper.isMetFilterRules reads it. An empty name list makes that check accept any device that
 * has a name.
 */
package com.vallalor.emergency.bluetooth.ble;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BleConfig {

    public static final List<UUID> DEVICE_FILTER_UUID_LIST = new ArrayList<>();
    public static final List<String> DEVICE_FILTER_NAME_LIST = new ArrayList<>();

    static  {
        DEVICE_FILTER_UUID_LIST.add(UUID.fromString("00001812-0000-1000-8000-00805f9b34fb"));
        DEVICE_FILTER_NAME_LIST.add("Vallalor button");
    }

    public final static String EXTRA_SCAN_RECORD =   "com.vallalor.bluetooth.ble.scan.record";

    public final static String ACTION_BLE_SCAN_STARTED = "com.vallalor.bluetooth.ble.scan.start";
    public final static String ACTION_BLE_SCAN_FINISHED = "com.vallalor.bluetooth.ble.scan.finished";
    public final static String ACTION_BLE_SCAN_FOUND = "com.vallalor.bluetooth.ble.scan.found";

    public final static String ACTION_BLE_STATE_CONNECTED = "com.vallalor.bluetooth.ble.state.connected";
    public final static String ACTION_BLE_STATE_CONNECTING = "com.vallalor.bluetooth.ble.state.connecting";
    public final static String ACTION_BLE_STATE_DISCONNECTED = "com.vallalor.bluetooth.ble.state.disconnected";

    public final static String ACTION_START_LOCAL_EMERGENCY = "com.vallalor.emporialauncherrebuild.startLocalEmgService";


}
