/*
 * Shows a settings switch row that counts as on only while the BLE service is connected and the
 * device list from BluetoothDataUtils is non-empty. That list is reloaded whenever window focus
 * changes and whenever EmpBluetoothContract content changes, with the observer registered only
 * between attach and detach. Each reload pushes the result into the switch through
 * setBluetoothResources. Taps never flip the state directly; they run a location-permission
 * request and then open Bluetooth control or the system enable prompt.
 */
package com.vallalor.emergency.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.vallalor.common.contract.EmpBluetoothContract;
import com.vallalor.common.settings.LisItemSwitchWidget;
import com.vallalor.common.util.MPermission;
import com.vallalor.emergency.R;
import com.vallalor.emergency.bluetooth.ble.BleManager;

import java.util.List;

public class BluetoothSwitchWidget extends LisItemSwitchWidget {

    /**
     * Passed to MPermission before the enable-or-launch logic in startBluetoothActivity runs.
     */
    private static final String[] BLUETOOTH_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
    /**
     * Cached query result; it is null until the first focus change or content change, and while
     * null isOn returns false.
     */
    private List<BluetoothEntity> mBluetoothEntityList;

    /**
     * The Handler is created on the constructing thread, so onChange is delivered there, normally
     * the UI thread, and can touch views directly.
     */
    private ContentObserver mBluetoothDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mBluetoothEntityList =
                    BluetoothDataUtils.queryBluetoothBaseInfoList(getContext());
            setBluetoothResources(isOn(getContext()));
        }
    };
    private ContentResolver mContentResolver;


    /**
     * Request code for the system enable prompt; the result goes to the hosting Activity's
     * onActivityResult, not to this widget.
     */
    private static final int REQUEST_ENABLE_BT = 301;

    public BluetoothSwitchWidget(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        mBluetoothEntityList =
                BluetoothDataUtils.queryBluetoothBaseInfoList(getContext());

        setBluetoothResources(isOn(getContext()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterObserver();
    }

    @Override
    protected void initializeParameters() {
        super.initializeParameters();

        mSubTitle.setVisibility(GONE);

        mTitle.setText(R.string.bluetooth_control_button);
        mTitle.setSelected(true);

        mSwitchButton.setTextOn(getResources().getString(R.string.bluetooth_control_button_paired));
        mSwitchButton.setTextOff(getResources().getString(R.string.bluetooth_control_button_pair));

        setSubtitleGravityVertical(true);
    }

    @Override
    public void updateUI() {
        setBluetoothResources(isOn(getContext()));
    }

    /**
     * The context argument is not read; the check uses mContext and the cached list, so the result
     * can be stale until the next reload.
     */
    @Override
    public boolean isOn(Context context) {
        return isBleServiceConnect() && mBluetoothEntityList != null &&
                mBluetoothEntityList.size() > 0;
    }

    private boolean isBleServiceConnect() {

        return BleManager.getInstance(mContext) != null &&  BleManager.getInstance(mContext).isBleServiceConnect();

    }

    /**
     * The switch mirrors isOn and changes only after a reload, so the tap's value is undone here
     * and the tap only starts the Bluetooth flow; getContext must be an Activity or the cast
     * throws ClassCastException.
     */
    @Override
    public void toggleState(Context context, boolean isChecked) {
        /**
         * 切换状态之后，使开关呈原来的状态
         */
        mSwitchButton.setChecked(!isChecked);
        startBluetoothActivity((Activity) getContext());
    }

    @Override
    public void onClick(View arg0) {
        startBluetoothActivity((Activity) getContext());
    }

    private void registerObserver() {
        // notifyForDescendants is true, so changes to any URI below CONTENT_URI also trigger a
        // reload.
        mContentResolver.registerContentObserver(
                EmpBluetoothContract.CONTENT_URI, true, mBluetoothDataObserver);
    }

    private void unregisterObserver() {
        mContentResolver.unregisterContentObserver(mBluetoothDataObserver);
    }

    private void startBluetoothActivity(final Activity activity) {
        MPermission.newInstance(activity)
                .permissions(BLUETOOTH_PERMISSIONS)
                .request(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("WeatherDBHelper", "run: REQUEST_ENABLE_BT1:" + REQUEST_ENABLE_BT);
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // A null default adapter means the device has no Bluetooth, so only a
                        // toast is shown.
                        if (bluetoothAdapter != null) {
                            if (bluetoothAdapter.isEnabled()) {
                                BluetoothControlActivity.startActivity(getContext());
                            } else {
                                // With Bluetooth off, only the system enable prompt is shown here;
                                // BluetoothControlActivity is started directly only when the
                                // adapter is already enabled.
                                Intent enableBtIntent =
                                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                activity.startActivityForResult(
                                        enableBtIntent, REQUEST_ENABLE_BT);
                                Log.i("WeatherDBHelper", "run: REQUEST_ENABLE_BT2:" + REQUEST_ENABLE_BT);
                            }
                        } else {
                            Toast.makeText(activity, R.string.bluetooth_control_not_support, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void setBluetoothResources(boolean isOn) {

        // When on, the switch is disabled and mLeftButton made non-clickable, locking the row;
        // when off, both are enabled again.
        if (isOn) {
            mSwitchButton.setChecked(isOn);
            mSwitchButton.setEnabled(false);
            mLeftButton.setClickable(false);
        } else {
            mSwitchButton.setChecked(isOn);
            mSwitchButton.setEnabled(true);
            mLeftButton.setClickable(true);
        }
    }
}
