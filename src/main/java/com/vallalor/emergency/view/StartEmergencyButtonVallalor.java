/*
 * Button that starts the emergency service when clicked. When the cover app is active and the
 * cover status, loaded asynchronously after inflation, reports enabled, Bluetooth must first be on
 * and a BLE-connected device stored. If either check fails, a dialog leads to an enable-Bluetooth
 * request or to BluetoothControlActivity, and the click ends there. Otherwise the location, audio,
 * call, SMS and phone-state permissions are requested through MPermission with a runnable that
 * starts the service through EmergencyController. If the view's context is an Activity, that
 * Activity is then finished. The controller's onResume and onPause follow window attach and
 * detach.
 */
package com.vallalor.emergency.view;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.settings.EmergencyController;
import com.vallalor.common.util.CoverUtil;
import com.vallalor.common.util.MPermission;
import com.vallalor.emergency.R;
import com.vallalor.emergency.bluetooth.BluetoothControlActivity;
import com.vallalor.emergency.bluetooth.BluetoothDataUtils;
import com.vallalor.emergency.bluetooth.BluetoothEntity;
import com.vallalor.emergency.bluetooth.Utils;
import com.vallalor.emergency.bluetooth.ble.BleManager;
import com.vallalor.smartcoverlib.base.data.CoverDataInteractor;
import com.vallalor.smartcoverlib.base.model.CoverStatus;

import java.util.List;

public class StartEmergencyButtonVallalor extends ButtonVallalor implements View.OnClickListener {
    private static final String TAG = "StartEmergencyButtonEmp";

    /**
     * The full set handed to MPermission together with the runnable that starts the service.
     */
    private static final String[] DANGEROUS_PERMISSIONS = {
            permission.ACCESS_FINE_LOCATION,
            permission.ACCESS_COARSE_LOCATION,
            permission.RECORD_AUDIO,
            permission.CALL_PHONE,
            permission.SEND_SMS,
            permission.READ_PHONE_STATE,
            permission.PROCESS_OUTGOING_CALLS,
    };
    private EmergencyController mEmergencyController;
    /**
     * Only location, requested before the enable-Bluetooth intent is sent.
     */
    private static final String[] BLUETOOTH_PERMISSIONS = {
            permission.ACCESS_FINE_LOCATION,
            permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Request code passed with ACTION_REQUEST_ENABLE to startActivityForResult.
     */
    private static final int REQUEST_ENABLE_BT = 303;
    /**
     * Passed to the Utils dialog helpers when the Bluetooth prompts are shown.
     */
    private Dialog mNotEnableBluetoothDialog;
    private Dialog mNotPairedBluetoothDialog;
    /**
     * Set by the asynchronous load callback. It stays null before the callback arrives or after a
     * failed load, and isCoverEnabled treats null as disabled.
     */
    private CoverStatus mCoverStatus;
    private CoverDataInteractor mCoverDataInteractor;

    public StartEmergencyButtonVallalor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEmergencyController = new EmergencyController(context);
        mCoverDataInteractor = new CoverDataInteractor(context);
    }

    /**
     * The controller is created in the constructor and not reassigned, so this returns true
     * whenever it is called.
     */
    public boolean startEmergencyService() {
        boolean startSuccess = false;
        if (mEmergencyController != null) {
            mEmergencyController.startEmergencyService();
            startSuccess = true;
        }
        return startSuccess;
    }

    @Override
    protected void onAttachedToWindow() {
        // Controller lifecycle mirrors window attachment: onResume on attach and onPause on
        // detach.
        if (mEmergencyController != null) {
            mEmergencyController.onResume();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mEmergencyController != null) {
            mEmergencyController.onPause();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Loading starts right after inflation. A click that arrives before the callback treats
        // the cover as off and skips the Bluetooth checks.
        loadCoverStatus();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startEmergency();
    }

    private void loadCoverStatus() {
        mCoverDataInteractor.loadCoverStatus(new CoverDataInteractor.CoverStatusLoadCallback() {
            @Override
            public void onStatusLoaded(CoverStatus coverStatus) {
                StartEmergencyButtonVallalor.this.mCoverStatus = coverStatus;
            }

            @Override
            public void onFailed(String error) {
                Log.e(TAG, "load cover status failed: " + error);
            }
        });
    }

    private boolean isCoverEnabled() {
        return mCoverStatus != null && mCoverStatus.isEnabled();
    }

    private void startEmergency() {
        // Both conditions are needed: the cover app check and a loaded, enabled cover status. If
        // either fails, the code goes straight to the permission request.
        boolean isCoverOn = CoverUtil.isCoverApp() && isCoverEnabled();
        if (isCoverOn) {
            final Context context = getContext();
            // Checks run in order, enabled first and then paired. Each failure shows its dialog
            // and returns without starting the service.
            if (!isBluetoothEnabled()) {
                Utils.showBluetoothNoEnabled(context, mNotEnableBluetoothDialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finds the Activity behind the view's context for startActivityForResult.
                        Activity activity = findActivity(context);
                        if (activity != null) {
                            // startActivityForResult needs a real Activity. If none is found
                            // behind the context, the dialog click does nothing.
                            requestEnableBluetooth(activity);
                        }
                    }
                }, null, getResources().getString(R.string.bluetooth_control_not_enabled_dialog_msg));
                return;
            }
            if (!isBluetoothPaired()) {
                Utils.showBluetoothNoPaired(context, mNotPairedBluetoothDialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the user to the Bluetooth control screen to pair a device.
                        startBluetoothActivity();
                    }
                }, null, getResources().getString(R.string.bluetooth_control_not_paired_dialog_msg));
                return;
            }
        }

        // Captured so the permission runnable can start the service and finish the hosting
        // Activity later.
        final StartEmergencyButtonVallalor vallalor = this;
        final Context context = getContext();
        if (context != null) {
            MPermission.newInstance(context).permissions(DANGEROUS_PERMISSIONS).request(new Runnable() {
                @Override
                public void run() {
                    boolean startSuccess = vallalor.startEmergencyService();
                    // Only a context that is itself an Activity is finished. Unlike findActivity,
                    // this check does not unwrap wrappers.
                    if (context instanceof Activity && startSuccess) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
    }

    private void requestEnableBluetooth(final Activity activity) {
        // Location permission is requested first. The adapter is checked only inside the runnable.
        MPermission.newInstance(activity).permissions(BLUETOOTH_PERMISSIONS).request(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    // A device with no Bluetooth adapter gets a toast instead of the enable
                    // request.
                    Toast.makeText(activity, R.string.bluetooth_control_not_support, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void startBluetoothActivity() {
        BluetoothControlActivity.startActivity(getContext());
    }

    /**
     * Unwraps nested wrappers: a ContextThemeWrapper around an Activity returns that Activity. The
     * loop stops and returns null once the base context is not a ContextWrapper.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter counts as disabled.
        return adapter != null ? adapter.isEnabled() : false;
    }

    private boolean isBluetoothPaired() {
        List<BluetoothEntity> bluetoothEntityList = BluetoothDataUtils.queryBluetoothBaseInfoList(getContext());
        // Paired means the BLE service is connected and at least one Bluetooth entity is stored.
        // The stored list is queried even when the service is not connected.
        return isBleServiceConnect() && bluetoothEntityList != null && bluetoothEntityList.size() > 0;
    }

    private boolean isBleServiceConnect() {
        return BleManager.getInstance(getContext()) != null && BleManager.getInstance(getContext()).isBleServiceConnect();
    }
}
