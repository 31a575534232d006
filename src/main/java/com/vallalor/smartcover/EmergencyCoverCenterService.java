/*
 * Runs the emergency-call flow as a started service that keeps itself in the foreground. onCreate
 * shows the foreground notification and registers for bus events, then startEmergencyDeal either
 * stops the service (switch off, or a call already active) or registers a service-state listener,
 * the emergency manager and notification, and a stop broadcast receiver. Each onStartCommand then
 * dials through EmergencyManager, using the fixed emergency number when the SIM is not ready, the
 * network is out of service or no contacts are stored, and the stored contacts otherwise. Sticky
 * CoverStatus events are forwarded to both helpers, and a sticky EmergencyServiceEvent announces
 * whether the service is running.
 */
package com.vallalor.smartcover;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.emergency.R;
import com.vallalor.emergency.emg.EmergencyManager;
import com.vallalor.emergency.emg.EmergencyNotification;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.utils.DbUtils;
import com.vallalor.emergency.utils.EmergencyConstant;
import com.vallalor.smartcoverlib.base.events.EmergencyServiceEvent;
import com.vallalor.smartcoverlib.base.model.CoverStatus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmergencyCoverCenterService extends Service {

    private static final String TAG = "EmergencyCenterService";
    private EmergencyNotification mEmergencyNotification;
    /**
     * Starts true so a call can be placed before the first service-state callback arrives; the
     * listener keeps it current afterwards.
     */
    private boolean mPhoneInService = true;
    private BroadcastReceiver mEmergencyStopBroadcastReceiver;
    /**
     * While true at teardown, unregisterEmergencyUtils ends the emergency call; the stop broadcast
     * clears it so the call is left running.
     */
    private boolean mStopSosFlow = true;
    private static final String EMERGENCY_PHONE_NUMBER = "112";
    private EmergencyManager mEmergencyManager;
    /**
     * Latest cover status from the bus; may still be null when the helpers are built, and later
     * events push updates to them.
     */
    private CoverStatus coverStatus;

    private PhoneStateListener mPhoneStateMonitor = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            if (serviceState != null) {
                // Any state other than in-service, such as out of service or emergency-only,
                // counts as no service.
                switch (serviceState.getState()) {
                    case ServiceState.STATE_IN_SERVICE:
                        mPhoneInService = true;
                        break;
                    default:
                        mPhoneInService = false;
                }
            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        // Registering on the main thread before startEmergencyDeal delivers a pending sticky
        // CoverStatus at once, so coverStatus is filled before the manager is built.
        EventBus.getDefault().register(this);
        startEmergencyDeal();
        // Sticky so subscribers that register later still learn the service is up; onDestroy
        // replaces it with a false event.
        EventBus.getDefault().postSticky(new EmergencyServiceEvent(true));
    }

    private void startForegroundNotification() {
        // Only on API 26 and above, where a service started with startForegroundService must call
        // startForeground; older versions run without this notification.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = "001";
            NotificationChannel channel = new NotificationChannel(channelId, "EMERGENCY_SERVICE", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.cm_emergency_button))
                    .setContentText(getString(R.string.emergency_service_running,getString(R.string.cm_emergency_button)))
                    .setSmallIcon(R.drawable.ic_launcher_emergency)
                    .build();
            notificationManager.cancel(4662);
            startForeground(4662, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // mEmergencyManager is only set when startEmergencyDeal did not stop the service
        if (mEmergencyManager != null && !phoneIsInUse()){
            // Example: with a ready SIM, service in place and two stored contacts,
            // hasEmergencyCall is false and the contacts are dialled; with the SIM removed the
            // fixed number is dialled instead.
            if (hasEmergencyCall()) {
                mEmergencyManager.callEmergencyNumber(false, EMERGENCY_PHONE_NUMBER);
            } else {
                mEmergencyManager.callNormalNumber(DbUtils.query(this));
            }

        }

        // Not sticky: if the process is killed the service is not recreated, so no call is placed
        // again on its own.
        return START_NOT_STICKY;
    }

    /**
     * Sticky subscription on the main thread, so the latest status arrives right at registration
     * and each later change reaches both helpers when they exist.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CoverStatus event) {
        coverStatus = event;
        if (mEmergencyManager != null) {
            mEmergencyManager.setCoverStatus(coverStatus);
        }

        if (mEmergencyNotification != null) {
            mEmergencyNotification.setCoverStatus(coverStatus);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {

        // Posted before unregistering; stopEmergencyDeal then ends the call unless the stop
        // broadcast came first, and drops both helpers.
        EventBus.getDefault().postSticky(new EmergencyServiceEvent(false));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        stopEmergencyDeal();
    }

    /*-------------------------------EMERGENCY UTILS------------------------------*/

    private void startEmergencyDeal() {

        // With the switch off the user is told through a notification and the service stops before
        // any listener or receiver is registered.
        if (!getEmergencySwitchStatus()) {
            showEmergencySwitchOffNotification();
            stopSelf();
            return;
        }

        // A ringing or active call blocks the flow; the service stops with mEmergencyManager still
        // null, so onStartCommand dials nothing.
        if (phoneIsInUse()) {
            stopSelf();
            return;
        }

        registerPhoneStateListener();
        registerEmergencyUtils();
        registerEmergencyStopBroadcast();

    }

    private void stopEmergencyDeal() {
        unregisterPhoneStateListener();
        unregisterEmergencyUtils();
        unregisterEmergencyStopBroadcast();
    }

    private void registerEmergencyUtils() {
        mStopSosFlow = true;
        // The manager is built fresh each time, while a notification helper made earlier by
        // showEmergencySwitchOffNotification is kept.
        mEmergencyManager = new EmergencyManager(this,coverStatus);
        if (mEmergencyNotification == null) {
            mEmergencyNotification = new EmergencyNotification(this,coverStatus);
        }
    }

    private void unregisterEmergencyUtils() {
        if (mEmergencyManager != null && mStopSosFlow) {
            mEmergencyManager.endEmergencyCall();
        }
        mEmergencyManager = null;
        mEmergencyNotification = null;
    }

    private void registerEmergencyStopBroadcast() {

        try {
            if (mEmergencyStopBroadcastReceiver == null) {
                mEmergencyStopBroadcastReceiver = new EmergencyStopBroadcastReceiver();

                // register
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.vallalor.stopEmgfollow");
                // Only senders holding the emergency broadcast permission can stop the flow; a
                // registration error is logged and the flow goes on without the receiver.
                registerReceiver(mEmergencyStopBroadcastReceiver, intentFilter,
                        EmergencyConstant.PERMISSION_EMERGENCY_BROADCAST, null);

            }
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver: ", e);
        }

    }

    private void unregisterEmergencyStopBroadcast() {
        try {
            if (mEmergencyStopBroadcastReceiver != null) {
                unregisterReceiver(mEmergencyStopBroadcastReceiver);
                mEmergencyStopBroadcastReceiver = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver: ", e);
        }

    }

    private void registerPhoneStateListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    private void unregisterPhoneStateListener() {
        if (mPhoneStateMonitor != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_NONE);
        }
    }

    private boolean getEmergencySwitchStatus() {
        boolean isSwitchOn = false;
        try {
            // A non-numeric setting is caught as NumberFormatException and read as off; any value
            // above zero means on.
            int isEmergencyOpen = FavoriteContact.Global.getInt(getContentResolver(), "emergency_mode_on");
            isSwitchOn = isEmergencyOpen > 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return isSwitchOn;
    }

    private boolean hasEmergencyCall() {
        return (simNotReady(this) || hasNotPhoneInService() || hasNotNumber(this));
    }

    private boolean hasNotNumber(Context context) {
        List<EmgData> emgDataList = DbUtils.query(context);
        return emgDataList == null || emgDataList.size() == 0;
    }

    private boolean hasNotPhoneInService() {
        return !mPhoneInService;
    }

    /*确认SIM卡可以拨号*/
    private boolean simNotReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager yields false, so the SIM then counts as ready.
        return (tm != null && tm.getSimState() != TelephonyManager.SIM_STATE_READY);
    }

    private class EmergencyStopBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.vallalor.stopEmgfollow".equals(action)) {
                // Cleared before stopping so that onDestroy leaves the emergency call running.
                mStopSosFlow = false;
                stopSelf();
            }

        }
    }

    /*当前有call，拦截*/
    private boolean phoneIsInUse() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int callState = tm.getCallState();
        // Both ringing and off-hook count as in use.
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            return true;
        }
        return false;
    }

    private void showEmergencySwitchOffNotification() {
        if (mEmergencyNotification == null) {
            mEmergencyNotification = new EmergencyNotification(this,coverStatus);
        }

        mEmergencyNotification.showEmergencyNotification("popDialog", R.string.emergency_swicthoff_notification);

    }


}
