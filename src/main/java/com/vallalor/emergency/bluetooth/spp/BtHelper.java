/*
 * Wraps the device's default Bluetooth adapter in a process-wide singleton for discovery, pairing
 * and classic RFCOMM socket connections. Connecting starts from a BluetoothEntity's MAC, which is
 * resolved to a BluetoothDevice. An insecure RFCOMM socket to the fixed service UUID is then
 * opened, either on the caller's thread or on one shared background thread. Each socket that
 * connects is kept in a map keyed by device address, and a newer connection to the same address
 * closes the older socket. Bonding goes through BluetoothDevice methods looked up by reflection,
 * and device names are filtered against a whitelist.
 */
package com.vallalor.emergency.bluetooth.spp;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.Log;

import com.vallalor.emergency.bluetooth.BluetoothEntity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BtHelper {
    private static final String TAG = "BtHelper";

    /**
     * Names compared case-insensitively and in full by isMetFilterRules.
     */
    private static final String[] WHITE_LIST = new String[]{"Vallalor button"};
    /**
     * Every RFCOMM socket this class opens targets this service record UUID, so the remote device
     * must advertise the same one.
     */
    private static final UUID BLUETOOTH_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    private static BtHelper sInstance;

    /** for connecting */
    private static ExecutorService mAsyncTask = Executors.newSingleThreadExecutor();

    private final BluetoothAdapter mAdapter;

    /** connected sockets, keyed by device address */
    private final Map<String, BluetoothSocket> mSockets = new ConcurrentHashMap<>();

    /**
     * Built lazily on the first call; when BluetoothAdapter.getDefaultAdapter returns null, which
     * happens when the device has no Bluetooth, this returns null and a later call tries again.
     */
    public static BtHelper getInstance() {
        BluetoothAdapter adapter;

        if (sInstance == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                sInstance = new BtHelper(adapter);
            }
        }

        return (sInstance);
    }

    public boolean isDiscovering() {
        boolean result = mAdapter.isDiscovering();
        return (result);
    }

    public boolean cancelDiscovery() {
        boolean result = mAdapter.cancelDiscovery();
        return (result);
    }

    public boolean startDiscovery() {
        boolean result = mAdapter.startDiscovery();
        return (result);
    }

    /**
     * Returns true without touching the adapter when discovery is already running; otherwise it
     * returns whatever startDiscovery reports.
     */
    public boolean startScanning() {
        boolean result;

        result = true;
        if (!mAdapter.isDiscovering()) {
            result = mAdapter.startDiscovery();
        }

        return (result);
    }

    /**
     * Mirror of startScanning: true when nothing is running, otherwise the result of
     * cancelDiscovery.
     */
    public boolean stopScanning() {
        boolean result;

        result = true;
        if (mAdapter.isDiscovering()) {
            result = mAdapter.cancelDiscovery();
        }

        return (result);
    }

    public void setName(String name) {
        mAdapter.setName(name);
    }

    public String getName() {
        return (mAdapter.getName());
    }

    public int getScanMode() {
        return (mAdapter.getScanMode());
    }

    public int getState() {
        return (mAdapter.getState());
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return (mAdapter.getBondedDevices());
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public boolean enableBluetoothAdmin() {
        boolean result;

        result = mAdapter.enable();

        return (result);
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public boolean disableBluetoothAdmin() {
        boolean result;

        result = mAdapter.disable();

        return (result);
    }

    /**
     * Returns true only when the socket both got created and connected; a null device, a creation
     * exception or a connect failure all give false.
     */
    private boolean connect(final BluetoothDevice device) {
        boolean result;

        result = false;

        if (device != null) {
            try {
                Log.i("BluetoothControlActivity", "connect: device:" + device.toString() + ",\nUUID:" + BLUETOOTH_UUID);
                // The insecure variant opens the RFCOMM channel without requiring an authenticated
                // link key.
                BluetoothSocket bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(BLUETOOTH_UUID);
                if (bluetoothSocket != null) {
                    try {
                        // BluetoothSocket.connect blocks until the connection succeeds or fails,
                        // which is why the public overload can push this call onto the executor.
                        bluetoothSocket.connect();
                        result = true;
                        // Storing the new socket first and then closing whatever it replaced keeps
                        // at most one open socket per address in the map.
                        BluetoothSocket previous = mSockets.put(device.getAddress(), bluetoothSocket);
                        if (previous != null) {
                            try {
                                previous.close();
                            } catch (IOException e3) {
                                Log.e(TAG, "unable to close() previous socket", e3);
                            }
                        }
                    } catch (IOException e) {
                        // On a failed connect the fresh socket is closed and the map is left as it
                        // was, so an earlier socket for that address stays in place.
                        try {
                            bluetoothSocket.close();
                        } catch (IOException e2) {
                            Log.e(TAG, "unable to close() socket during connection failure", e2);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "createInsecureRfcommSocketToServiceRecord: failed:", e);
            }
        }

        return (result);
    }

    /**
     * With isAsyncConnect true the call returns at once and the boolean result is dropped; queued
     * connects run one after another on the single executor thread.
     */
    public void connect(final BluetoothDevice device, boolean isAsyncConnect) {
        if (isAsyncConnect) {
            mAsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    connect(device);
                }
            });
        } else {
            connect(device);
        }
    }

    /**
     * A null entity or an empty MAC returns false without contacting the adapter; otherwise the
     * connect runs synchronously on the caller's thread.
     */
    public boolean connect(BluetoothEntity data) {
        boolean result;

        result = false;

        if (data != null && !TextUtils.isEmpty(data.getMac())) {
            BluetoothDevice device = mAdapter.getRemoteDevice(data.getMac());

            result = this.connect(device);
        }

        return (result);
    }

    /**
     * Same address checks as connect(BluetoothEntity), but the connect is queued on the background
     * executor and its outcome is not reported.
     */
    public void asyncConnect(BluetoothEntity data) {
        if (data != null && !TextUtils.isEmpty(data.getMac())) {
            BluetoothDevice device = mAdapter.getRemoteDevice(data.getMac());
            this.connect(device, true);
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public boolean createBond(BluetoothEntity data) {
        boolean result;

        result = false;

        try {
            BluetoothDevice device;

            if (data != null && !TextUtils.isEmpty(data.getMac())) {
                device = mAdapter.getRemoteDevice(data.getMac());
            } else {
                device = null;
            }

            if (device != null) {
                // The method is looked up by name at runtime; a missing method, an invocation
                // error or a null result all end in the catch and give false.
                Method createBond = BluetoothDevice.class.getMethod("createBond");

                result = (Boolean) createBond.invoke(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Works like createBond, calling removeBond by reflection; a null entity or an empty MAC gives
     * false.
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public boolean removeBond(BluetoothEntity data) {
        boolean result;

        result = false;

        try {
            BluetoothDevice device;

            if (data != null && !TextUtils.isEmpty(data.getMac())) {
                device = mAdapter.getRemoteDevice(data.getMac());
            } else {
                device = null;
            }

            if (device != null) {
                Method removeBond = BluetoothDevice.class.getMethod("removeBond");

                result = (Boolean) removeBond.invoke(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean isMetFilterRules(BluetoothDevice device) {
        boolean result;

        result = false;
        if (device != null) {
            for (String name : WHITE_LIST) {
                // A null or empty device name never matches; for example "VALLALOR BUTTON" passes,
                // while "Vallalor button 2" does not.
                if (!TextUtils.isEmpty(device.getName()) && device.getName().equalsIgnoreCase(name)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    //================================================================================
    // Constructor
    //================================================================================

    private BtHelper(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }
}
