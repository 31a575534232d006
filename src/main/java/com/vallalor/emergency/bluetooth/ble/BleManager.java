/*
 * Keeps one process-wide manager that owns two bound services: the local BleService, reached
 * through IBleServiceAidl, and a remote emergency service found by an action string. openBleServer
 * creates the singleton, binds both services and registers the singleton with a
 * BluetoothEventManager. closeBleServer unbinds both, destroys that event manager and drops the
 * singleton, and getInstance never creates one. Adapter state events unbind BleService when
 * Bluetooth goes off and bind it again when it comes on. Bond events delete the stored entry of an
 * unbonded device, and once BleService initializes it is asked to reconnect the first stored
 * device.
 */
package com.vallalor.emergency.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.vallalor.common.util.CoverUtil;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.emergency.bluetooth.BluetoothDataUtils;
import com.vallalor.emergency.bluetooth.BluetoothEntity;
import com.vallalor.emergency.bluetooth.BluetoothEventManager;
import com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl;
import com.vallalor.emg.aidl.EmgRemoteService;

import java.util.List;

public final class BleManager implements BluetoothEventManager.BluetoothStateChangedCallback,
        BluetoothEventManager.BluetoothBondStateChangedCallBack {

    private static final String TAG = "BleManager";

    private static BleManager sInstance = null;
    private Context mContext;
    private boolean mBleServiceConnect = false;
    /**
     * Set through setForegroundActivity and kept until that method is called with null.
     */
    private Context mForegroundActivity;
    /**
     * True from an accepted bind request until unbindRemoteEmergencyService, including across a
     * service disconnect. It prevents binding twice.
     */
    private boolean mEmergencyConnected = false;
    private EmgRemoteService mEmgRemoteService;
    private IBleServiceAidl mBleService;
    private final BluetoothEventManager mBleEventManager;

    private BleManager(Context context, BluetoothEventManager brocastReceiver) {
        mContext = context;
        mBleEventManager = brocastReceiver;
    }

    /**
     * Returns null until openBleServer creates the instance, and again after closeBleServer. Each
     * non-null call registers the instance with the event manager once more.
     */
    public static BleManager getInstance(Context context) {
        if (sInstance != null) {
            // Add bluetooth state changed lister to monitor bluetooth changing.
            sInstance.mBleEventManager.registerCallback(sInstance);
        }

        return sInstance;

    }

    /**
     * 启动蓝牙服务
     */
    public static boolean openBleServer(Context context){

        // The result reflects only the BleService bind request, not the emergency service bind.
        boolean isStart = false;

        // Nothing is created unless isSupportCoverDevice is true and
        // isCoverAppWithInstalledLauncher is false. Otherwise the method returns false and
        // getInstance keeps returning null.
        if(CoverUtil.isSupportCoverDevice(context) && !CoverUtil.isCoverAppWithInstalledLauncher(context)){
            //获取当前Applications的Context
            Context appContext = context.getApplicationContext();
            //获取BluetoothEventManager示例
            BluetoothEventManager bluetoothEventManager = BluetoothEventManager.newInstance(context, true);
            //创建一个BleManager实例
            sInstance = new BleManager(appContext, bluetoothEventManager);
            isStart = sInstance.startBleService();
            sInstance.bindRemoteEmergencyService();
            sInstance.mBleEventManager.registerCallback(sInstance);
        }

        return isStart;
    }

    /**
     * 关闭蓝牙服务
     */
    public static void closeBleServer(Context context){

        // Runs only when isCoverAppWithInstalledLauncher is true, the opposite of what
        // openBleServer requires, and only when an instance exists. The hash comparison only
        // decides whether to log, and the teardown runs either way.
        if(CoverUtil.isCoverAppWithInstalledLauncher(context) && null != sInstance){
            Context appContext = context.getApplicationContext();
            if(appContext.hashCode() == sInstance.mContext.hashCode()){
                Log.i(TAG, "closeBleServer: ");
            }
            sInstance.stopBleService();
            sInstance.unbindRemoteEmergencyService();
            sInstance.mBleEventManager.onDestroy();
            sInstance = null;
        }
    }

    // Connect to remote emergency service
    public boolean bindRemoteEmergencyService() {
        // Skips binding when already bound. From API 21 the implicit action intent is converted to
        // an explicit one. If that conversion yields null, no bind is tried and the false flag is
        // returned.
        if (!mEmergencyConnected) {
            //用于应用使用隐式Intent
            Intent intent = new Intent(BleConfig.ACTION_START_LOCAL_EMERGENCY);
            //用于系统使用版本大于21时显式调服务
            if(Build.VERSION.SDK_INT >= 21) {
                intent = PackageUtil.implicitTransformExplicitService(mContext, intent);
            }

            if(null != intent){
                // True only means the bind request was accepted. The binder arrives later in
                // onServiceConnected.
                mEmergencyConnected = mContext.bindService(intent, mEmergencyServiceConnection, Context.BIND_AUTO_CREATE);
            }

        }
        return mEmergencyConnected;
    }

    public void unbindRemoteEmergencyService() {
        if (mEmergencyConnected) {
            mContext.unbindService(mEmergencyServiceConnection);
            mEmergencyConnected = false;
        }
    }

    private ServiceConnection mEmergencyServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect keeps the binding registered, and the system can reconnect it. So
            // mEmergencyConnected stays true and unbindRemoteEmergencyService still unbinds.
            mEmgRemoteService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mEmergencyConnected = true;
            mEmgRemoteService = EmgRemoteService.Stub.asInterface(service);
            try {
                // The switch value is only logged. On a RemoteException the error is printed and
                // the service reference stays set.
                boolean isOpen = mEmgRemoteService.getSwitch();
                Log.d(TAG, "onServiceConnected: emergency switch:" + isOpen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    // start ble service
    public boolean startBleService() {
        if (!mBleServiceConnect) {
            Intent bleIntent = new Intent(mContext, BleService.class);

            //检查是否有符合的Service
            List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(bleIntent, 0);
            if(null != services && services.size() > 0){
                mBleServiceConnect = mContext.bindService(bleIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }

        }
        return mBleServiceConnect;
    }

    // stop ble service
    public boolean stopBleService() {
        boolean result = false;
        if (mBleServiceConnect) {
            mContext.unbindService(mServiceConnection);
            mBleServiceConnect = false;
            result = true;
        }
        return result;
    }

    public boolean isBleServiceConnect() {
        return mBleServiceConnect;
    }

    public EmgRemoteService getEmgRemoteService() {
        return mEmgRemoteService;
    }

    public IBleServiceAidl getBleService() {
        return mBleService;
    }
    public BluetoothEventManager getBluetoothEventManager() {
        return mBleEventManager;
    }
    public Context getContext() {
        return mContext;
    }
    // ServiceConnection, use to connect ble service
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: , name:" + name + ", service" + service);
            try {
                // If initialize returns false, the binding is dropped and mBleService is set to
                // null. That makes the auto-connect check below fail and leaves mBleServiceConnect
                // false.
                mBleService = IBleServiceAidl.Stub.asInterface(service);
                if (!mBleService.initialize()) {
                    Log.e(TAG, "Unable to initialize Bluetooth");
                    mContext.unbindService(mServiceConnection);
                    mBleServiceConnect = false;
                    mBleService = null;
                }
                List<BluetoothEntity> baseInfoList = BluetoothDataUtils.queryBluetoothBaseInfoList(mContext);
                if (baseInfoList != null && baseInfoList.size() > 0) {
                    // Uses only the first stored entity. It connects only when that entity has a
                    // MAC and the service reports STATE_CONNECTED_NONE, so an existing connection
                    // is left alone.
                    BluetoothEntity baseInfo = baseInfoList.get(0);
                    if (baseInfo != null && !TextUtils.isEmpty(baseInfo.getMac())
                            && mBleService != null && mBleService.getConnectStatus() == BleService.STATE_CONNECTED_NONE) {
                        mBleService.autoConnect(baseInfo.getMac(), -1);
                    }
                }

                mBleServiceConnect = mBleService != null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            // Clearing the flag lets a later startBleService bind again and makes getBleService
            // return null.
            mBleServiceConnect = false;
            mBleService = null;
        }
    };
    // end. ServiceConnection, use to connect ble service

    /** 给到前台界面一个全局可访问的context */
    public Context getForegroundActivity() {
        return mForegroundActivity;
    }
    /** 当前是否有展示为前台的界面 */
    public boolean isForegroundActivity() {
        return mForegroundActivity != null;
    }
    /**
     * A non-null context replaces the current one. Null clears it, and clearing a value that is
     * already null does nothing.
     */
    public synchronized void setForegroundActivity(Context context) {
        if (context != null) {
            Log.d(TAG,"setting foreground activity to non-null context");
            mForegroundActivity = context;
        } else {
            if (mForegroundActivity != null) {
                Log.d(TAG,"setting foreground activity to null");
                mForegroundActivity = null;
            }
        }
    }

    @Override
    public void onBluetoothStateChanged(int state) {
        // STATE_OFF and ERROR unbind BleService. STATE_ON binds it again through the singleton
        // unless isCoverAppWithInstalledLauncher is true, and startBleService does nothing if
        // already bound. Other states are ignored.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.ERROR:
                //关闭BLE 服务
                stopBleService();
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                break;
            case BluetoothAdapter.STATE_ON:
                //判断是否是CoverApp，并且当前不是CoverApp。
                if(!CoverUtil.isCoverAppWithInstalledLauncher(mContext)){
                    //设置BleMnager标记为服务－－已启用
                    sInstance.startBleService();
                }
                break;
        }

    }


    @Override
    public void onDeviceBondStateChanged(BluetoothDevice device, int bondState) {
        // Acts only on BOND_NONE. It deletes the stored entity built from the device's type, name
        // and address, then logs whether the delete worked.
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_NONE:
                boolean isSuccess = BluetoothDataUtils.deleteBluetoothBaseInfo(mContext,
                        new BluetoothEntity(device.getType(), device.getName(), device.getAddress()));
                Log.d(TAG, "onDeviceBondStateChanged: delete data success:" + isSuccess);
                break;
            case BluetoothDevice.BOND_BONDING:
                break;
            case BluetoothDevice.BOND_BONDED:
                break;
            default:
                break;

        }
    }

}
