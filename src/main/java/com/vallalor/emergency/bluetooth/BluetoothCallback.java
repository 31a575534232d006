package com.vallalor.emergency.bluetooth;

/**
 * Common parent of the Bluetooth event callbacks that BluetoothEventManager dispatches to.
 */
public interface BluetoothCallback {
}
