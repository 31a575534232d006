/*
 * A process-wide singleton that turns Bluetooth broadcasts into typed callback calls. The
 * constructor registers a BluetoothReceiver and attaches a BluetoothStateEvent observer to it. The
 * receiver's filter holds either the classic Bluetooth actions or, when isBle is true, the
 * adapter-state and bond-state actions plus custom BLE scan and connection actions. When the
 * receiver passes an Intent to its observers, BluetoothStateEvent maps the action to an event
 * number. dispatchEvent then calls the matching method on each registered callback that implements
 * the relevant sub-interface. onDestroy tears down the receiver and observer, and onCreate sets
 * them up again after that.
 */
package com.vallalor.emergency.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Bluetooth event manager, register callback for bluetooth status, and notify from BluetoothReceiver.
 */

public class BluetoothEventManager {

    private static final String TAG = "BluetoothEventManager";
    /**
     * The single instance; being static, it keeps the Context from the first newInstance call for
     * the life of the process.
     */
    private static BluetoothEventManager sInstance;
    /**
     * Guarded by its own monitor; dispatchEvent iterates a copy, so callbacks can register or
     * unregister while being called.
     */
    private final List<BluetoothCallback> mCallbacks = new ArrayList<>();
    private Context mContext;
    /**
     * Null after onDestroy; onCreate uses that to decide whether to register again.
     */
    private BluetoothReceiver mBtReceiver;

    /**
     * Kept so that onCreate can register a new receiver with the same actions as the constructor.
     */
    private IntentFilter mBluetoothAdapterFilter;
    private BluetoothStateEvent mBluetoothStateEvent;

    /**
     * Both modes listen for adapter-state and bond-state changes; BLE mode swaps classic discovery
     * and ACL actions for custom action strings.
     */
    private BluetoothEventManager(Context context, boolean isBle) {
        mContext = context;
        mBluetoothAdapterFilter = new IntentFilter();
        if (isBle) {
            mBluetoothAdapterFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mBluetoothAdapterFilter.addAction("com.vallalor.bluetooth.ble.scan.start");
            mBluetoothAdapterFilter.addAction("com.vallalor.bluetooth.ble.scan.finished");
            mBluetoothAdapterFilter.addAction("com.vallalor.bluetooth.ble.scan.found");
            mBluetoothAdapterFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mBluetoothAdapterFilter.addAction("com.vallalor.bluetooth.ble.state.connecting");
            mBluetoothAdapterFilter.addAction("com.vallalor.bluetooth.ble.state.connected");
            mBluetoothAdapterFilter.addAction("com.vallalor.bluetooth.ble.state.disconnected");
        } else {
            mBluetoothAdapterFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mBluetoothAdapterFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            mBluetoothAdapterFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mBluetoothAdapterFilter.addAction(BluetoothDevice.ACTION_FOUND);
            mBluetoothAdapterFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mBluetoothAdapterFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            mBluetoothAdapterFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        }
        mBtReceiver = new BluetoothReceiver();
        // Registered at once, so broadcasts arrive even if onCreate is never called; onCreate only
        // matters after onDestroy.
        mContext.registerReceiver(mBtReceiver, mBluetoothAdapterFilter);

        mBluetoothStateEvent = new BluetoothStateEvent();
        mBtReceiver.addObserver(mBluetoothStateEvent);
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context and
     * isBle, so the first caller fixes the filter. The null check is not synchronized.
     */
    public static BluetoothEventManager newInstance(Context context, boolean isBle) {
        if (sInstance == null) {
            sInstance = new BluetoothEventManager(context, isBle);
        }
        return sInstance;
    }

    /**
     * Does nothing while a receiver is registered, so the same receiver is never registered twice.
     */
    public void onCreate() {
        if (mBtReceiver == null) {
            mBtReceiver = new BluetoothReceiver();
            mContext.registerReceiver(mBtReceiver, mBluetoothAdapterFilter);
            mBluetoothStateEvent = new BluetoothStateEvent();
            mBtReceiver.addObserver(mBluetoothStateEvent);
        }
    }

    /**
     * The observer is removed before unregistering, and the reference is cleared so that a second
     * onDestroy does nothing and onCreate builds a fresh receiver.
     */
    public void onDestroy() {
        if (mBtReceiver != null) {
            mBtReceiver.deleteObserver(mBluetoothStateEvent);
            mContext.unregisterReceiver(mBtReceiver);
            mBtReceiver = null;
        }
    }

    /**
     * A callback already present, judged by its equals, is not added again.
     */
    public void registerCallback(BluetoothCallback callback) {
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    /**
     * An index inside the current list replaces the callback in that slot; any other index,
     * negative included, appends the callback if it is absent. With two callbacks, location 1
     * replaces the second, while location 5 appends.
     */
    public void registerCallback(int location, BluetoothCallback callback) {
        synchronized (mCallbacks) {
            if ( 0 <= location
                    && location < mCallbacks.size() ) {
                mCallbacks.set(location, callback);
            } else if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void unregisterCallback(BluetoothCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * The event number picks which sub-interface is called; callbacks that do not implement it are
     * skipped, so one object can implement several interfaces and get each kind of event. The copy
     * is taken under the lock and walked outside it, so a callback removed mid-dispatch may still
     * receive this event.
     */
    private void dispatchEvent(int event, Intent intent) {
        List<BluetoothCallback> callbacks;
        synchronized (mCallbacks) {
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (int i = 0; i < callbacks.size(); i++) {
            BluetoothCallback cb = callbacks.get(i);
            switch (event) {
                case 0: // adapter state changed
                    if (cb instanceof BluetoothStateChangedCallback) {
                        // The action is checked again, so only ACTION_STATE_CHANGED intents reach
                        // onBluetoothStateChanged.
                        String action = intent.getAction();
                        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                            // Integer.MIN_VALUE is passed on when the intent carries no state
                            // extra.
                            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                            ((BluetoothStateChangedCallback) cb).onBluetoothStateChanged(state);
                        }
                    }
                    break;
                case 1: // discovery started
                    if (cb instanceof BluetoothDiscoveryChangedCallback) {
                        // getParcelableExtra returns null when the intent has no device extra, and
                        // that null is passed on unchanged.
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        ((BluetoothDiscoveryChangedCallback) cb).onBluetoothDiscoveryStarted(device);
                    }
                    break;
                case 2: // discovery finished
                    if (cb instanceof BluetoothDiscoveryChangedCallback) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        ((BluetoothDiscoveryChangedCallback) cb).onBluetoothDiscoveryFinished(device);
                    }
                    break;
                case 3: // device found
                    if (cb instanceof BluetoothDiscoveryChangedCallback) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Read from a custom extra; it is null when the intent does not carry it.
                        byte[] scanRecord =
                                intent.getByteArrayExtra("com.vallalor.bluetooth.ble.scan.record");
                        int state = device.getBondState();
                        ((BluetoothDiscoveryChangedCallback) cb).onBluetoothFound(device, state, scanRecord);
                    }
                    break;
                case 5: // bond state changed
                    if (cb instanceof BluetoothBondStateChangedCallBack) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // The bond state passed on is read from the device at dispatch time, not
                        // taken from an extra in the intent.
                        int state = device.getBondState();
                        ((BluetoothBondStateChangedCallBack) cb).onDeviceBondStateChanged(device, state);
                    }
                    break;
                case 8: // ACL connected
                    if (cb instanceof BluetoothAclStateChangedCallback) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        int state = device.getBondState();
                        ((BluetoothAclStateChangedCallback) cb).onAclConnected(device, state);
                    }
                    break;
                case 9: // ACL disconnected
                    if (cb instanceof BluetoothAclStateChangedCallback) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        int state = device.getBondState();
                        ((BluetoothAclStateChangedCallback) cb).onAclDisConnected(device, state);
                    }
                    break;
                case 10: // BLE connecting
                    if (cb instanceof BluetoothBleAclStateChangedCallback) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        int state = device.getBondState();
                        ((BluetoothBleAclStateChangedCallback) cb).onBleAclConnecting(device, state);
                    }
                    break;
                case 11: // BLE connected
                    if (cb instanceof BluetoothBleAclStateChangedCallback) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        int state = device.getBondState();
                        ((BluetoothBleAclStateChangedCallback) cb).onBleAclConnected(device, state);
                    }
                    break;
                case 12: // BLE disconnected
                    if (cb instanceof BluetoothBleAclStateChangedCallback) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        int state = device.getBondState();
                        ((BluetoothBleAclStateChangedCallback) cb).onBleAclDisConnected(device, state);
                    }
                    break;
                case 13:
                    if (cb instanceof BluetoothBleAclStateChangedCallback) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        int state = device.getBondState();
                        ((BluetoothBleAclStateChangedCallback) cb).onBleAclDisConnected(device, state);
                    }
                    break;

            }
        }
    }

    /**
     * Links the receiver's Observable notifications to dispatchEvent; non-Intent arguments and
     * unlisted actions are ignored. Classic and BLE discovery actions map to the same events 1 to
     * 3, so discovery callbacks work in either mode.
     */
    private class BluetoothStateEvent implements Observer {

        @Override
        public void update(Observable o, Object arg) {
            if (arg instanceof Intent) {
                Intent intent = (Intent) arg;
                String action = intent.getAction();
                Log.i(TAG, "update: action: " + action + ", intent:" + intent);
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    dispatchEvent(0, intent);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)
                        || "com.vallalor.bluetooth.ble.scan.start".equals(action)) {
                    dispatchEvent(1, intent);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)
                        || "com.vallalor.bluetooth.ble.scan.finished".equals(action)) {
                    dispatchEvent(2, intent);
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)
                        || "com.vallalor.bluetooth.ble.scan.found".equals(action)) {
                    dispatchEvent(3, intent);
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    dispatchEvent(5, intent);
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    dispatchEvent(8, intent);
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    dispatchEvent(9, intent);
                } else if ("com.vallalor.bluetooth.ble.state.connecting".equals(action)) {
                    dispatchEvent(10, intent);
                } else if ("com.vallalor.bluetooth.ble.state.connected".equals(action)) {
                    dispatchEvent(11, intent);
                } else if ("com.vallalor.bluetooth.ble.state.disconnected".equals(action)) {
                    dispatchEvent(12, intent);
                }
            }
        }
    }

    public interface BluetoothStateChangedCallback extends BluetoothCallback {
        void onBluetoothStateChanged(int state);
    }

    /**
     * Receives both the classic discovery actions and the custom BLE scan actions.
     */
    public interface BluetoothDiscoveryChangedCallback extends BluetoothCallback {
        void onBluetoothDiscoveryStarted(BluetoothDevice device);
        void onBluetoothDiscoveryFinished(BluetoothDevice device);
        void onBluetoothFound(BluetoothDevice bondedDevice, int state, byte[] scanRecord);
    }

    public interface BluetoothBondStateChangedCallBack extends BluetoothCallback {
        void onDeviceBondStateChanged(BluetoothDevice device, int state);
    }

    public interface BluetoothAclStateChangedCallback extends BluetoothCallback {
        void onAclConnected(BluetoothDevice device, int state);
        void onAclDisConnected(BluetoothDevice device, int state);
    }

    /**
     * Receives only the custom BLE connection actions, dispatched as events 10 to 12.
     */
    public interface BluetoothBleAclStateChangedCallback extends BluetoothCallback {
        void onBleAclConnecting(BluetoothDevice device, int state);
        void onBleAclConnected(BluetoothDevice device, int state);
        void onBleAclDisConnected(BluetoothDevice device, int state);
    }
}
