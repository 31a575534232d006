/*
 * Bound service that exposes the emergency switch and an SOS trigger to other processes through
 * the EmgRemoteService binder. The switch is the integer setting emergency_mode_on in
 * FavoriteContact.Global, where any value above zero means on. StartSOS starts the emergency call
 * service when the switch is on, and otherwise shows a notification activity instead. While the
 * service exists, a content observer on the global settings URI stops the emergency call service
 * whenever the switch reads off.
 */
package com.vallalor.smartcover;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.emergency.R;
import com.vallalor.emergency.emg.EmergencyNotificationActivity;
import com.vallalor.emg.aidl.EmgRemoteService;

public class EmgLocalCoverService extends Service {
    private static final String TAG = "EmgLocalService";

    protected ContentResolver mEmergencyResolver;

    /**
     * The Handler takes the looper of the thread creating the service, so onChange runs there; it
     * fires for any change under the global URI, not only this key.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                int isEmergencyOpen = FavoriteContact.Global.getInt(mEmergencyResolver, "emergency_mode_on");
                boolean isSwitchOn = isEmergencyOpen > 0;
                Log.i(TAG, "onChange: " + isSwitchOn);
                // Runs again on each unrelated settings change while the switch stays off;
                // stopService on a service that is not running has no effect.
                if (!isSwitchOn) {
                    stopEmergencySystem();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerContentObserver();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterContentObserver();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalEmergencyBinder();
    }

    protected void registerContentObserver() {
        if (mEmergencyResolver == null) {
            mEmergencyResolver = getContentResolver();
        }

        // Passing true also observes descendant URIs, so changes to single settings rows reach the
        // observer.
        mEmergencyResolver.registerContentObserver(FavoriteContact.Global.CONTENT_URI, true, mContentObserver);
    }

    protected void unregisterContentObserver() {
        if (mContentObserver != null) {
            mEmergencyResolver.unregisterContentObserver(mContentObserver);
        }
    }

    private void goBackHome(Context context) {
        sendSwitchOffMessage(context);
    }


    private void sendSwitchOffMessage(Context context) {
        int resID = R.string.emergency_swicthoff_notification;
        // When this check passes a different text is shown; the dialog type stays askDialog either
        // way.
        if (PackageUtil.isInstalledExtApp(context, null)) {
            resID = R.string.emergency_sys_swicthoff_notification;
        }
        EmergencyNotificationActivity.showEmergencyNotification(context, resID, "askDialog");
    }

    private class LocalEmergencyBinder extends EmgRemoteService.Stub {
        @Override
        public boolean getSwitch() throws RemoteException {
            boolean isSwitchOn = false;
            try {
                int isEmergencyOpen = FavoriteContact.Global.getInt(getContentResolver(), "emergency_mode_on");
                isSwitchOn = isEmergencyOpen > 0;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return isSwitchOn;
        }

        @Override
        public void setSwitchStattus(boolean swicchOn) throws RemoteException {
            // Writes 1 or 0; writing 0 makes the observer above stop the emergency call service.
            FavoriteContact.Global.putInt(getContentResolver(), "emergency_mode_on", swicchOn ? 1 : 0);
        }

        @Override
        public void StartSOS() throws RemoteException {
            startSos();
        }

    }

    private void startSos() {
        boolean isSwitchOn = false;
        try {
            int isEmergencyOpen = FavoriteContact.Global.getInt(getContentResolver(), "emergency_mode_on");
            isSwitchOn = isEmergencyOpen > 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (!isSwitchOn) {
            goBackHome(getApplicationContext());
        } else {
            startEmergencySystem();
        }
    }

    private void startEmergencySystem() {
        try {
            Intent emgIntent = new Intent("com.vallalor.emporialauncherrebuild.emergencycallservice.Emergencycallservice.bringup");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 implicit service intents are rejected, so the action is first turned
                // into an explicit intent by PackageUtil.
                emgIntent = PackageUtil.implicitTransformExplicitService(this, emgIntent);
            }

            if (Build.VERSION.SDK_INT >= 26) {
                // API 26 and above need startForegroundService to start a service from the
                // background; any exception here is only logged.
                startForegroundService(emgIntent);
            } else {
                startService(emgIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void stopEmergencySystem() {
        try {
            Intent emgIntent = new Intent("com.vallalor.emporialauncherrebuild.emergencycallservice.Emergencycallservice.bringup");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                emgIntent = PackageUtil.implicitTransformExplicitService(this, emgIntent);
            }
            android.util.Log.i(TAG, "stopEmergencySystem: ");
            stopService(emgIntent);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

}
