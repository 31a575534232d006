/*
 * Adapts the shared EmergencyController to this app. While resumed it listens for changes, reads
 * the global emergency_mode_on flag and reports it, and on pause it stops listening. Switching the
 * mode off first broadcasts a stop-SOS action, and every toggle writes the flag as 1 or 0 and
 * broadcasts the new status. Starting the emergency service goes to the base class only when
 * connected; otherwise a notification activity tells the user the feature is off.
 */
package com.vallalor.emergency.utils;

import android.content.Context;
import android.content.Intent;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.settings.EmergencyController;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.emergency.R;
import com.vallalor.emergency.emg.EmergencyNotificationActivity;

public class EmergencyControllerCommon extends EmergencyController {

    public EmergencyControllerCommon(Context context) {
        super(context);
    }

    /**
     * Does nothing when the base class has no resolver. Any value above 0 counts as enabled; a
     * NumberFormatException while reading marks the mode disabled and reports an error instead of
     * a change.
     */
    @Override
    public void onResume() {
        if (mEmergencyResolver != null) {
            try {
                registerReceiver();
                registerContentObserver();
                int enable = FavoriteContact.Global.getInt(mEmergencyResolver, "emergency_mode_on");
                mEmergencyEnabled = (enable > 0);
                dispatchChanged(mEmergencyEnabled);
            } catch (NumberFormatException e) {
                mEmergencyEnabled = false;
                dispatchError();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        unregisterReceiver();
        unregisterContentObserver();
    }

    @Override
    public void startEmergencyService() {
        if (mEmergencyConnected) {
            super.startEmergencyService();
        } else {
            showEmergencyOffDialog(mContext);
        }
    }

    @Override
    public void toggleSwitch(boolean isChecked) {
        // When switching off, the stop broadcast is sent before the flag is cleared.
        if (!isChecked) {
            Intent intent = new Intent("com.vallalor.STOPSOS");
            mContext.sendBroadcast(intent);
        }
        setEmgSwitchStatus(isChecked);
    }

    private void showEmergencyOffDialog(Context context) {
        int resStringId = R.string.emergency_swicthoff_notification;
        // The alternate message is chosen when PackageUtil.isInstalledExtApp returns true for this
        // context.
        boolean isInstallSys = PackageUtil.isInstalledExtApp(context, null);
        if (isInstallSys) {
            resStringId = R.string.emergency_sys_swicthoff_notification;
        }
        EmergencyNotificationActivity.showEmergencyNotification(context, resStringId, "askDialog");
    }

    /**
     * Writes the flag only through a non-null resolver, and only in that case broadcasts
     * updateStatus with the new value in the status extra.
     */
    private void setEmgSwitchStatus(boolean status) {
        if (mEmergencyResolver != null) {
            FavoriteContact.Global.putInt(mEmergencyResolver, "emergency_mode_on", status ? 1 : 0);
            Intent intent = new Intent("com.vallalor.emergency.updateStatus");
            intent.putExtra("status", status);
            mContext.sendBroadcast(intent);
        }
    }
}
