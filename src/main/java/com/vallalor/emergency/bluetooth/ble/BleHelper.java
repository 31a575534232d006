/*
 * Wraps one BluetoothAdapter in a lazily created singleton that runs timed BLE scans and reports
 * them as broadcast intents. startScanning starts a legacy LE scan and posts a 10 s timeout on a
 * Handler. The timeout and stopScanning both stop the scan and broadcast SCAN_FINISHED. Each
 * result found in between is broadcast as SCAN_FOUND, carrying the device and the raw scan record,
 * and receivers can pass that record to isMetFilterRules to match the BleConfig name list. Most
 * other methods pass straight through to the adapter, and bonding calls BluetoothDevice methods
 * looked up by reflection.
 */
package com.vallalor.emergency.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.Log;

import com.vallalor.emergency.bluetooth.BluetoothEntity;

import java.lang.reflect.Method;
import java.util.Set;

public final class BleHelper {

    private final static String TAG = "BleHelper";
    /**
     * Set only by the first successful getInstance call. It stays null while no BluetoothManager
     * or adapter is available, so callers must handle a null return.
     */
    private static BleHelper sInstance = null;
    private Context mContext;
    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that first
     * creates the singleton. That thread must have a Looper, and the scan timeout runs on it.
     */
    private Handler mHandler;
    private final BluetoothAdapter mBluetoothAdapter;
    private static final long SCAN_PERIOD = 10000;  // 10 seconds.
    private int mScanState = 0;                     // Be used to save current scan state.

    private static final int STATE_SCAN_NONE   = 0;  // Not scanning yet
    private static final int STATE_SCAN_START  = 1;  // scan start
    private static final int STATE_SCAN_STOP   = 2;  // scan stop
    private static final int STATE_DEVICE_FOUND  = 3;  // found a device.

    /**
     * Keeps the context from the first successful call for sending broadcasts and ignores contexts
     * passed later. It returns null for a null context before creation, or when the manager or
     * adapter is missing, and a later call tries again.
     */
    public static BleHelper getInstance(Context context) {
        if (sInstance == null && context != null) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null) {
                    sInstance = new BleHelper(context, bluetoothAdapter);
                } else {
                    Log.w(TAG, "getInstance failed: unable get BluetoothAdapter");
                }
            } else {
                Log.w(TAG, "getInstance failed: unable get BluetoothManager");
            }
        }

        return sInstance;
    }

    private BleHelper(Context context, BluetoothAdapter bluetoothAdapter) {
        mContext = context;
        mBluetoothAdapter = bluetoothAdapter;
        mHandler = new Handler();
    }


    /**
     * Each call drops any pending timeout and posts its own. The last call therefore ends in a
     * SCAN_FINISHED broadcast and a stopLeScan 10 s later, even if stopScanning ran first. Always
     * returns true.
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
    public boolean startScanning() {
        //Just support startLeScan for ble device, so don't use BluetoothAdapter.startDiscovery().

        //We scan the device for a time, if we don't find the specified device, we will stop scanning the device.
        mHandler.removeCallbacksAndMessages(null);
        // Clearing every pending callback first leaves only the newest timeout. If startScanning
        // is called at 0 s and again at 4 s, the scan stops at 14 s.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScanState = STATE_SCAN_STOP;
                broadcastUpdate(null, BleConfig.ACTION_BLE_SCAN_FINISHED);
                mBluetoothAdapter.stopLeScan(mBleLeScanCallback);
            }
        }, SCAN_PERIOD);

        mScanState = STATE_SCAN_START;
        broadcastUpdate(null, BleConfig.ACTION_BLE_SCAN_STARTED);
        mBluetoothAdapter.startLeScan(mBleLeScanCallback);

        return true;
    }

    /**
     * Leaves any timeout posted by startScanning in place, so that timeout still fires later and
     * sends a second SCAN_FINISHED.
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
    public boolean stopScanning() {
        mScanState = STATE_SCAN_STOP;
        broadcastUpdate(null, BleConfig.ACTION_BLE_SCAN_FINISHED);
        mBluetoothAdapter.stopLeScan(mBleLeScanCallback);
        return true;
    }

    public boolean isDiscovering() {
        return mBluetoothAdapter.isDiscovering();
    }

    public boolean cancelDiscovery() {
        return mBluetoothAdapter.cancelDiscovery();
    }

    public void setName(String name) {
        mBluetoothAdapter.setName(name);
    }

    public String getName() {
        return mBluetoothAdapter.getName();
    }

    public int getScanMode() {
        return mBluetoothAdapter.getScanMode();
    }

    public int getState() {
        return mBluetoothAdapter.getState();
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return mBluetoothAdapter.getBondedDevices();
    }

    @RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
    public boolean enableBluetoothAdmin() {
        return mBluetoothAdapter.enable();
    }

    @RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
    public boolean disableBluetoothAdmin() {
        return mBluetoothAdapter.disable();
    }

    /**
     * Returns false with no lookup when the entity or its MAC is null or empty. getRemoteDevice
     * rejects a malformed MAC with IllegalArgumentException. That exception, and any reflection or
     * invocation failure, is caught, printed and turned into false, so false does not say which
     * step failed.
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
    public boolean createBond(BluetoothEntity baseInfo) {
        boolean result = false;
        if (baseInfo != null && !TextUtils.isEmpty(baseInfo.getMac())) {
            try {
                BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(baseInfo.getMac());
                if (bluetoothDevice != null) {
                    Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                    result = (Boolean) createBondMethod.invoke(bluetoothDevice);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Follows the same steps as createBond, but through the reflected removeBond method. False
     * covers empty input and every caught exception.
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
    public boolean removeBond(BluetoothEntity baseInfo) {
        boolean result = false;
        if (baseInfo != null && !TextUtils.isEmpty(baseInfo.getMac())) {
            try {
                BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(baseInfo.getMac());
                if (bluetoothDevice != null) {
                    Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
                    result = (Boolean) removeBondMethod.invoke(bluetoothDevice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    // LeScanCallback, used to receive the ble device.
    private BluetoothAdapter.LeScanCallback mBleLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Runs for each advertisement heard during the scan and applies no filter, so every result
        // is broadcast. device.getName() may be null, which only shows as "null" in the log.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.i(TAG, "onLeScan: device name: " + device.getName() + ", device mac:" + device.getAddress());
            mScanState = STATE_DEVICE_FOUND;

            broadcastUpdate(device, BleConfig.ACTION_BLE_SCAN_FOUND, scanRecord);
        }
    };
    // end. LeScanCallback, used to receive the ble device.

    private void broadcastUpdate(BluetoothDevice device, final String action) {
        broadcastUpdate(device, action, null);
    }

    /**
     * The intent names no component or package, so it reaches every receiver registered for the
     * action. The device and record extras are null for the start and finish broadcasts.
     */
    private void broadcastUpdate(BluetoothDevice device, final String action, byte[] scanRecord) {
        final Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BleConfig.EXTRA_SCAN_RECORD, scanRecord);
        mContext.sendBroadcast(intent);
    }

    /**
     * Passes only records whose parsed device name is non-empty. With an empty name list any such
     * name passes. Otherwise the trimmed name must equal an entry exactly, so " Vallalor button "
     * matches but "vallalor button" does not.
     */
    public boolean isMetFilterRules(byte[] scanRecord) {
        boolean isMet = false;
        if (scanRecord != null) {
            // A null parse result, like a null record, leaves isMet false.
            BleScanRecord bleRecord = BleScanRecord.parseFromBytes(scanRecord);
            if (bleRecord != null) {
                String deviceName = bleRecord.getDeviceName();
                Log.d(TAG, "isMetFilterRules: deviceName:" + deviceName);
                if (!TextUtils.isEmpty(deviceName)) {
                    if (BleConfig.DEVICE_FILTER_NAME_LIST.size() == 0) {
                        isMet = true;
                    } else {
                        if (BleConfig.DEVICE_FILTER_NAME_LIST.contains(deviceName.trim())) {
                            isMet = true;
                        }
                    }
                }
            }
        }

        return isMet;
    }


}
