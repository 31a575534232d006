/*
 * A button that is shown only while the Bluetooth content provider holds at least one stored
 * device, and that removes the pairing of the first stored device once the user confirms a dialog.
 * Visibility is worked out again on construction, on every window-focus change, and whenever the
 * content observer reports a change under the contract URI. That observer is registered only
 * between attach and detach. A click queries the table afresh, shows the confirmation through
 * Utils, and on confirmation stops BLE scanning; only if that succeeds does it close the BLE
 * service link and ask BleHelper to remove the bond.
 */
package com.vallalor.emergency.bluetooth;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;

import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.contract.EmpBluetoothContract;
import com.vallalor.emergency.R;
import com.vallalor.emergency.bluetooth.ble.BleHelper;
import com.vallalor.emergency.bluetooth.ble.BleManager;
import com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl;

import java.util.List;

/**
 * 蓝牙控制页面 --> 删除配对信息
 */

public class BluetoothControlButtonRemove extends ButtonVallalor implements View.OnClickListener {

    private ContentResolver mContentResolver;
    
    /**
     * new Handler() binds to the looper of the thread that builds the view, so onChange runs there
     * and may touch the view; each change re-runs the visibility check.
     */
    private ContentObserver mBluetoothDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            setBluetoothRemoveResources();
        }
    };

    /**
     * Result of the last visibility query; the click path does not read it and queries again
     * instead.
     */
    private List<BluetoothEntity> mBluetoothEntityList;

    private AlertDialog mRemoveBondDialg;

    /**
     * Visibility is set right away, before attachment, because the observer that keeps it current
     * is only registered once the view is attached.
     */
    public BluetoothControlButtonRemove(Context context, AttributeSet attr) {
        super(context, attr);
        setOnClickListener(this);
        mContentResolver = context.getContentResolver();
        setBluetoothRemoveResources();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        setBluetoothRemoveResources();
    }

    /**
     * The observer lives only while the view is attached, so the resolver holds no reference to a
     * detached button.
     */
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

    private void registerObserver() {
        // Passing true means changes to URIs below the contract URI also trigger onChange.
        mContentResolver.registerContentObserver(
                EmpBluetoothContract.CONTENT_URI,
                true,
                mBluetoothDataObserver);
    }

    private void unregisterObserver() {
        mContentResolver.unregisterContentObserver(mBluetoothDataObserver);
    }

    private void setBluetoothRemoveResources() {
        // 1. get BluetoothBaseInfo from provider
        mBluetoothEntityList = BluetoothDataUtils.queryBluetoothBaseInfoList(getContext());
        // A null or empty list hides the button with GONE, so it takes no layout space; rows with
        // an empty MAC are already dropped by the query, so they never make it visible.
        setVisible(mBluetoothEntityList != null && mBluetoothEntityList.size() > 0 ? VISIBLE : GONE);
    }

    private void setVisible(int visible) {
        setVisibility(visible);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        removeBluetoothControl();
    }

    /**
     * Only the first row returned by the provider is offered for removal; with no rows, no dialog
     * is shown.
     */
    private synchronized void removeBluetoothControl() {
        final Context context = getContext();
        // 1. query table
        List<BluetoothEntity> bluetoothEntityList = BluetoothDataUtils.queryBluetoothBaseInfoList(context);
        final BluetoothEntity removeEntity = bluetoothEntityList != null && bluetoothEntityList.size() > 0
                ? bluetoothEntityList.get(0) : null;
        // 2. delete bond
        if (removeEntity != null) {
            Utils.showRemoveBondDialog(context, mRemoveBondDialg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (removeEntity != null) {
                        // The bond is removed only when stopScanning reports true; otherwise
                        // confirming the dialog changes nothing.
                        if (BleHelper.getInstance(context).stopScanning()) {
                            deleteBonded(removeEntity);
                        }
                    }
                }
            }, removeEntity.getName(), getResources().getString(R.string.bluetooth_control_remove_bond_tips_1));
        }
    }

    /**
     * Disconnects and closes the remote BLE service before removing the bond, so the link is
     * dropped first; a RemoteException is only printed, and removeBond still runs.
     */
    private void deleteBonded(BluetoothEntity bluetoothEntity) {
        if (bluetoothEntity != null) {
            Context context = getContext();
            try {
                BleManager bleManager = BleManager.getInstance(context);
                if (bleManager != null) {
                    IBleServiceAidl service = bleManager.getBleService();
                    if (service != null) {
                        service.disconnect();
                        service.close();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            BleHelper.getInstance(context).removeBond(bluetoothEntity);
        }
    }

}
