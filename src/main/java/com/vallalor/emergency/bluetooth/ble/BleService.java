/*
 * Runs a single Bluetooth LE GATT client inside an Android bound service and reports its progress
 * to the rest of the app. A caller binds through startService, calls initialize to obtain the
 * adapter, then connect or autoConnect; mGattCallback turns the platform's callbacks into
 * mConnectionState changes and action broadcasts that carry the device. The connect methods, the
 * timeout runnable, the callback and the destroy path all share mBleGatt and mCloseRunnable.
 * Separately, the service registers itself with BleManager's event manager so that ACL and bond
 * events update the stored device records or start an SOS call on the remote emergency service.
 */
package com.vallalor.emergency.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.vallalor.emergency.bluetooth.BluetoothDataUtils;
import com.vallalor.emergency.bluetooth.BluetoothEntity;
import com.vallalor.emergency.bluetooth.BluetoothEventManager;
import com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl;
import com.vallalor.emg.aidl.EmgRemoteService;

import java.util.HashMap;
import java.util.List;

public class BleService
        extends Service
        implements BluetoothEventManager.BluetoothBleAclStateChangedCallback, BluetoothEventManager.BluetoothBondStateChangedCallBack {
    
    private static final String TAG = "BleService";
    
    /**
     * 当前蓝牙未连接任何设备
     */
    public static final int STATE_CONNECTED_NONE = 0;
    /**
     * 当前蓝牙正在连接状态
     */
    public static final int STATE_CONNECTING = 1;
    
    /**
     * 当前蓝牙已经连接上状态
     */
    public static final int STATE_CONNECTED = 2;
    
    /**
     * 当前蓝牙已断开连接
     */
    public static final int STATE_DISCONNECTED = 3;
    
    /**
     * 当前已和device进行了数据通信
     */
    public static final int STATE_COMMUNICATED = 4;
    
    /**
     * Evaluates to 20000 (10 * 1000 * 2); passed as autoConnect's timeout, which goes to
     * Handler.postDelayed in milliseconds, it means 20 seconds.
     */
    public static final long AUTO_CONNECT_TIMEOUT = 10 * 1000 * 2;
    
    /**
     * Holds one of the five STATE_ constants; written by the GATT callback, connect, autoConnect
     * and CloseRunnable, and read only through getConnectStatus.
     */
    private int mConnectionState = STATE_CONNECTED_NONE;
    private BluetoothAdapter mBleAdapter;
    private BluetoothManager mBleManager;
    /**
     * Last address given to connect or autoConnect; connect compares against it to decide whether
     * the existing client can be reused, and close does not clear it.
     */
    private String mBleAddress;
    /**
     * The one live GATT client, or null after close; every read, write and notification helper
     * returns early while it is null.
     */
    private BluetoothGatt mBleGatt;
    /**
     * Created with the service instance, so delayed timeout runnables run on the looper of the
     * thread that constructed the service.
     */
    private Handler mHandler = new Handler();
    private List<BluetoothGattService> mGattServices;
    /**
     * Filled in onServicesDiscovered and handed out by getSupportedGattServiceCharacterMap; close
     * does not empty it, so it keeps the last discovery after the client is released.
     */
    private HashMap< BluetoothGattService, List< BluetoothGattCharacteristic > > mGattCharacteristicsMap =
            new HashMap<>();
    
    /**
     * Pending auto-connect timeout; null until the first autoConnect with a positive timeout, and
     * replaced by each later one.
     */
    private Runnable mCloseRunnable;
    
    @Override
    public void onDeviceBondStateChanged(BluetoothDevice device, int state) {
        // Switches on the device's current bond state rather than the state argument; only a
        // device with no bond has its stored record deleted.
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_NONE:
                Log.d(TAG, "Launcher onDeviceBondStateChanged: BOND_NONE");
                boolean result = BluetoothDataUtils.deleteBluetoothBaseInfo(
                        this,
                        new BluetoothEntity(device.getType(), device.getName(), device.getAddress()));
                Log.d(TAG, "onDeviceBondStateChanged: delete data success:" + result);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBleAclConnected(BluetoothDevice device, int state) {
        Log.d(TAG, "onAclConnected: device:" + device.getName());
        // The name filter list is checked only for emptiness here; device names are not compared
        // against it.
        if (BleConfig.DEVICE_FILTER_NAME_LIST.size() == 0) {
            return;
        }
        
        BluetoothEntity entity =
                new BluetoothEntity(device.getType(), device.getName(), device.getAddress());
        if (BluetoothDataUtils.isExists(this, entity)) {
            BleManager manager = BleManager.getInstance(this);
            if (manager != null) {
                EmgRemoteService service = manager.getEmgRemoteService();
                if (service != null) {
                    try {
                        service.StartSOS();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            BluetoothDataUtils.insertOrUpdateBluetoothBaseInfo(this, entity);
        }
    }
    
    @Override
    public void onBleAclConnecting(BluetoothDevice device, int state) {
        Log.d(TAG, "onBleAclConnecting: device:" + device.getName());
    }
    
    @Override
    public void onBleAclDisConnected(BluetoothDevice device, int state) {
        Log.d(TAG, "onAclDisConnected: device:" + device.getName());
    }
    
    /**
     * Paired with unregisterBluetoothListener in onDestroy; both silently do nothing when
     * BleManager.getInstance yields null.
     */
    private void registerBluetoothListener() {
        BleManager manager = BleManager.getInstance(this);
        if (manager != null) {
            manager.setForegroundActivity(this);
            manager.getBluetoothEventManager().registerCallback(0, this);
        }
    }
    
    private void unregisterBluetoothListener() {
        BleManager manager = BleManager.getInstance(this);
        if (manager != null) {
            manager.getBluetoothEventManager().unregisterCallback(this);
        }
    }
    
    /**
     * 处理各种Gatt事件
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange: status:" + status + ", newState:" + newState);
            if (BluetoothGatt.GATT_SUCCESS == status) {
                if (BluetoothProfile.STATE_CONNECTING == newState) {
                    mConnectionState = STATE_CONNECTING;
                    broadcastUpdate(gatt.getDevice(), "com.vallalor.bluetooth.ble.state.connecting");
                } else if (BluetoothProfile.STATE_CONNECTED == newState) {
                    // Reaching the connected state cancels the auto-connect timeout, so
                    // CloseRunnable cannot close a link that has just come up.
                    mHandler.removeCallbacks(mCloseRunnable);
                    mConnectionState = STATE_CONNECTED;
                    broadcastUpdate(gatt.getDevice(), "com.vallalor.bluetooth.ble.state.connected");
                    Log.d(TAG, "onConnectionStateChange: connected gatt server");
                    // Only starts discovery; its outcome arrives later in onServicesDiscovered,
                    // and the logged boolean says only whether the request was accepted.
                    Log.i(TAG, "onConnectionStateChange: attempt to discover services=>" + gatt.discoverServices());
                } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                    mConnectionState = STATE_DISCONNECTED;
                    broadcastUpdate(gatt.getDevice(), "com.vallalor.bluetooth.ble.state.disconnected");
                }
            } else {
                // Any non-success status is reported as disconnected whatever newState says; only
                // status 133 also closes the client here and clears mBleGatt.
                if (133 == status && mBleGatt != null) {
                    close();
                }
                mConnectionState = STATE_DISCONNECTED;
                broadcastUpdate(gatt.getDevice(), "com.vallalor.bluetooth.ble.state.disconnected");
            }
        }
        
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (BluetoothGatt.GATT_SUCCESS == status) {
                // Entries from earlier discoveries are cleared first, so mGattCharacteristicsMap
                // holds only the current client's services.
                mGattServices = gatt.getServices();
                mGattCharacteristicsMap.clear();
                for (BluetoothGattService gattService : mGattServices) {
                    Log.w(TAG, "onServicesDiscovered: gattService uuid:" + gattService.getUuid());
                    mGattCharacteristicsMap.put(gattService, gattService.getCharacteristics());
                }
                // The state moves to COMMUNICATED only after a successful discovery; a failed
                // discovery leaves it at CONNECTED.
                mConnectionState = STATE_COMMUNICATED;
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }
        
        // The read, write, change and descriptor callbacks below only log; received values are not
        // stored or broadcast.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.w(TAG, "onCharacteristicRead: status:" + status);
            byte[] data;
            // On a failed read the value is not touched, so only successful results are logged as
            // hex.
            if (BluetoothGatt.GATT_SUCCESS == status) {
                data = characteristic.getValue();
                Log.d(TAG, "onCharacteristicRead: value:" + HexUtil.encodeHex(data, false));
            }
        }
        
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.w(TAG, "onCharacteristicWrite: status:" + status);
            byte[] data;
            if (BluetoothGatt.GATT_SUCCESS == status) {
                data = characteristic.getValue();
                Log.d(TAG, "onCharacteristicWrite: value:" + HexUtil.encodeHex(data, false));
            }
        }
        
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.w(TAG, "onCharacteristicChanged: ");
            byte[] data = characteristic.getValue();
            Log.d(TAG, "onCharacteristicWrite: value:" + HexUtil.encodeHex(data, false));
        }
        
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.w(TAG, "onDescriptorRead: status:" + status);
        }
        
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.w(TAG, "onDescriptorWrite: status:" + status);
            byte[] data = null;
            if (BluetoothGatt.GATT_SUCCESS == status) {
                data = descriptor.getValue();
                Log.d(TAG, "onCharacteristicWrite: value:" + HexUtil.encodeHex(data, false));
            }
        }
    };
    
    /**
     * Returns the outer service instance, for in-process callers.
     */
    public class LocalBinder
            extends Binder {
        BleService getService() {
            return BleService.this;
        }
    }
    
    public BleService() {
    }
    
    /**
     * The object handed out by onBind; each of its methods forwards to the same-named public
     * method of this service.
     */
    private BleLocalService mBinder = new BleLocalService();
    
    /**
     * Timeout for autoConnect: after close has made mBleGatt null, the device captured at
     * scheduling time is the only way to name the device in the disconnect broadcast.
     */
    private class CloseRunnable
            implements Runnable {
        
        private BluetoothDevice device;
        
        public CloseRunnable(BluetoothDevice device) {
            this.device = device;
        }
        
        @Override
        public void run() {
            close();
            // Resets to STATE_CONNECTED_NONE, not STATE_DISCONNECTED, so callers can tell a
            // timed-out attempt from a dropped link.
            mConnectionState = STATE_CONNECTED_NONE;
            broadcastUpdate(this.device, "com.vallalor.bluetooth.ble.state.disconnected");
        }
    }
    
    /**
     * Exposes the connection-control calls; the characteristic and descriptor helpers are not part
     * of this binder.
     */
    private class BleLocalService
            extends IBleServiceAidl.Stub {
        @Override
        public boolean initialize() {
            return BleService.this.initialize();
        }
        
        @Override
        public boolean connect(String address) {
            return BleService.this.connect(address);
        }
        
        @Override
        public boolean autoConnect(String address, long timeout) {
            return BleService.this.autoConnect(address, timeout);
        }
        
        @Override
        public void disconnect() {
            BleService.this.disconnect();
        }
        
        @Override
        public void close() {
            BleService.this.close();
        }
        
        @Override
        public int getConnectStatus() {
            return BleService.this.getConnectStatus();
        }
        
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        registerBluetoothListener();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mCloseRunnable);
        close();
        unregisterBluetoothListener();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * Overrides the Context method, so it runs only when this service's own context unbinds a
     * connection; the GATT client is released first.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        close();
        super.unbindService(conn);
    }
    
    /**
     * Caches the BluetoothManager but fetches the adapter again on every call; connect,
     * autoConnect and the GATT helpers all return false until this has succeeded.
     */
    public boolean initialize() {
        if (mBleManager == null) {
            mBleManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBleManager == null) {
                Log.e(TAG, "initialize: unable to initialize BluetoothManager");
                return false;
            }
        }
        
        mBleAdapter = mBleManager.getAdapter();
        if (mBleAdapter == null) {
            Log.e(TAG, "initialize: unable to obtain a BluetoothAdapter");
            return false;
        }
        return true;
    }
    
    /**
     * Opens a direct connection (autoConnect false). Example: connect("A") followed by
     * connect("A") reuses the existing client through mBleGatt.connect(); a later connect("B")
     * closes A's client and creates a new one.
     */
    public boolean connect(final String address) {
        if (mBleAdapter == null || TextUtils.isEmpty(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        
        if (mBleGatt != null) {
            if (mBleAddress != null && mBleAddress.equals(address)) {
                // reconnect
                if (mBleGatt.connect()) {
                    Log.i(TAG, "connect: reconnect");
                    // The state becomes CONNECTING as soon as the request is accepted; the real
                    // outcome arrives in onConnectionStateChange.
                    mConnectionState = STATE_CONNECTING;
                    return true;
                } else {
                    return false;
                }
            }
        }
        
        final BluetoothDevice device = mBleAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "connect: remote device not found, unable to connect");
            return false;
        }
        // Closing first keeps at most one client open, and removing the timeout stops an earlier
        // autoConnect's CloseRunnable from closing the new client.
        close();
        mHandler.removeCallbacks(mCloseRunnable);
        mBleGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(TAG, "connect: try to connecting new device");
        mBleAddress = address;
        mConnectionState = STATE_CONNECTING;
        return true;
    }
    
    /**
     * Always creates a new client, with autoConnect true, so the platform waits for the device to
     * appear; there is no reuse path as in connect. Example: with timeout 20000 and no connected
     * callback within 20 seconds, CloseRunnable closes the client and sets the state to
     * STATE_CONNECTED_NONE; a timeout of zero or less waits without limit.
     */
    public boolean autoConnect(final String address, long timeout) {
        if (mBleAdapter == null || TextUtils.isEmpty(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        
        final BluetoothDevice device = mBleAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "connect: remote device not found, unable to connect");
            return false;
        }
        
        close();
        mBleGatt = device.connectGatt(this, true, mGattCallback);
        Log.d(TAG, "connect: try to connecting new device");
        mBleAddress = address;
        mConnectionState = STATE_CONNECTING;
        
        // Any earlier timeout is removed before the new one is posted, so only one CloseRunnable
        // is ever pending.
        mHandler.removeCallbacks(mCloseRunnable);
        if (timeout > 0) {
            mHandler.postDelayed(mCloseRunnable = new CloseRunnable(device), timeout);
        }
        
        return true;
    }
    
    /**
     * Only asks the stack to disconnect; the state changes when the callback reports it, and the
     * client stays open so connect with the same address can reuse it.
     */
    public void disconnect() {
        if (mBleAdapter == null || mBleGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBleGatt.disconnect();
    }
    
    /**
     * Releases the client without changing mConnectionState or broadcasting; calling it again is
     * harmless because the client is nulled.
     */
    public void close() {
        if (mBleGatt != null) {
            mBleGatt.close();
            mBleGatt = null;
        }
    }
    
    /**
     * Like the helpers below, true means only that the request was queued; the result comes back
     * in the matching mGattCallback method.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBleAdapter == null || mBleGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return mBleGatt.readCharacteristic(characteristic);
    }
    
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBleAdapter == null || mBleGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return mBleGatt.writeCharacteristic(characteristic);
    }
    
    public boolean readDescriptor(BluetoothGattDescriptor descriptor) {
        if (mBleAdapter == null || mBleGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return mBleGatt.readDescriptor(descriptor);
    }
    
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (mBleAdapter == null || mBleGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return mBleGatt.writeDescriptor(descriptor);
    }
    
    /**
     * This only turns on local delivery to onCharacteristicChanged; the remote device must also be
     * told, usually by writing its client configuration descriptor with writeDescriptor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBleAdapter == null || mBleGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBleGatt.setCharacteristicNotification(characteristic, enabled);
    }
    
    /**
     * Reads the live list from the current client and returns null without one, whereas the map
     * below keeps the last discovery.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBleGatt == null) {
            return null;
        }
        return mBleGatt.getServices();
    }
    
    /**
     * Returns the field itself, so callers see later discoveries and clearings.
     */
    public HashMap< BluetoothGattService, List< BluetoothGattCharacteristic > > getSupportedGattServiceCharacterMap() {
        return mGattCharacteristicsMap;
    }
    
    /**
     * Asks the system for every device connected over the GATT profile, not only this service's
     * device; null before initialize has cached the manager.
     */
    public List<BluetoothDevice> getConnectedDevices() {
        return mBleManager == null ? null : mBleManager.getConnectedDevices(BluetoothProfile.GATT);
    }
    
    /**
     * Binds rather than starts the service, creating it if needed; returns false when conn is null
     * or bindService fails.
     */
    public static boolean startService(Context context, ServiceConnection conn) {
        boolean result = false;
        if (conn != null) {
            Intent service = new Intent(context, BleService.class);
            result = context.bindService(service, conn, BIND_AUTO_CREATE);
        }
        return result;
    }
    
    public int getConnectStatus() {
        return mConnectionState;
    }
    
    /**
     * Sends an implicit broadcast whose action is the state name, with the device under
     * BluetoothDevice.EXTRA_DEVICE; no receiver permission is required.
     */
    private void broadcastUpdate(BluetoothDevice device, final String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        sendBroadcast(intent);
    }
    
}
