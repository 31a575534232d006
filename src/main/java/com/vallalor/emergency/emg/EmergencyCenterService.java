package com.vallalor.emergency.emg;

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

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.util.Log;
import com.vallalor.emergency.R;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.utils.DbUtils;
import com.vallalor.emergency.utils.EmergencyConstant;
import com.vallalor.smartcoverlib.base.events.EmergencyServiceEvent;
import com.vallalor.smartcoverlib.base.model.CoverStatus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Monitor status (Phone Service, Emergency Switch and SIM Card), manage
 * emergency call (e.g. emergency number, normal number), manage the emergency notification and listen stop emergency.
 */
public class EmergencyCenterService extends Service {

    /**
     * TAG of current class
     */
    private static final String TAG = "EmergencyCenterService";

    /**
     * Default emergency number in case of normal number is not set or for another reason.
     */
    private static final String EMERGENCY_PHONE_NUMBER = "112";

    private EmergencyNotification mEmergencyNotification;

    /**
     * Manager making emergency call
     */
    private EmergencyManager mEmergencyManager;

    /**
     * BroadcastReceiver listening for a forced stop of the emergency.
     *
     * @see EmergencyStopBroadcastReceiver
     */
    private BroadcastReceiver mEmergencyStopBroadcastReceiver;

    /**
     * flag of Phone Service
     */
    private boolean mPhoneInService = true;

    /**
     * flag as the emergency can be stop with normal way
     */
    private boolean mStopSosFlow = true;

    private CoverStatus  coverStatus;

    /**
     * Monitor Phone Service
     */
    private PhoneStateListener mPhoneStateMonitor = new PhoneStateListener() {

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            if (serviceState != null) {
                int state = serviceState.getState();
                switch (state) {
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
        EventBus.getDefault().register(this);
        startEmergencyDeal();
        EventBus.getDefault().postSticky(new EmergencyServiceEvent(true));
    }

    /**
     * perform {@link #startForeground(int, Notification)}
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("001", "EMERGENCY_SERVICE", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, "001")
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.cm_emergency_button))
                    .setContentText(getString(R.string.emergency_service_running, getString(R.string.cm_emergency_button)))
                    .setSmallIcon(R.drawable.ic_launcher_emergency)
                    .build();
            notificationManager.cancel(4662);
            startForeground(4662, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No EmergencyManager exists when the service stopped itself in onCreate
        if (!phoneIsInUse() && mEmergencyManager != null) {
            if (hasEmergencyCall()) {
                mEmergencyManager.callEmergencyNumber(false, EMERGENCY_PHONE_NUMBER);
            } else {
                mEmergencyManager.callNormalNumber(DbUtils.query(this));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CoverStatus coverStatus) {
        this.coverStatus = coverStatus;
        if (mEmergencyManager != null){
            mEmergencyManager.setCoverStatus(coverStatus);
        }
        if (mEmergencyNotification != null){
            mEmergencyNotification.setCoverStatus(coverStatus);
        }
    }
    @Override
    public void onDestroy() {

        EventBus.getDefault().postSticky(new EmergencyServiceEvent(false));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        stopEmergencyDeal();

    }

    /**
     * Monitor emergency status, and dispatch all status into its relative listener
     */
    private void startEmergencyDeal() {
        if (!getEmergencySwitchStatus()) { // There is not EmergencyManager if Emergency Switch is off
            showEmergencySwitchOffNotification();
            stopSelf();
        } else if (phoneIsInUse()) { // Call emergency during a call is not allowed
            stopSelf();
        } else {
            registerPhoneStateListener();
            registerEmergencyUtils();
            registerEmergencyStopBroadcast();
        }
    }

    /**
     * unregister all listeners
     */
    private void stopEmergencyDeal() {
        unregisterPhoneStateListener();
        unregisterEmergencyUtils();
        unregisterEmergencyStopBroadcast();
    }

    /**
     * create EmergencyManager and EmergencyNotification if the listeners are not created.
     */
    private void registerEmergencyUtils() {
        mStopSosFlow = true; // make sure normal stop emergency as true
        mEmergencyManager = new EmergencyManager(this, coverStatus);
        if (mEmergencyNotification == null) {
            mEmergencyNotification = new EmergencyNotification(this,coverStatus);
        }
    }

    /**
     * destroy all utilities listeners
     */
    private void unregisterEmergencyUtils() {
        // End the emergency call only when the emergency was not stopped by force.
        if (mEmergencyManager != null && mStopSosFlow) {
            mEmergencyManager.endEmergencyCall();
        }
        mEmergencyManager = null;
        mEmergencyNotification = null;

    }

    /**
     * listen for the broadcast stopping the emergency
     */
    private void registerEmergencyStopBroadcast() {
        try {
            if (mEmergencyStopBroadcastReceiver == null) {
                mEmergencyStopBroadcastReceiver = new EmergencyStopBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.vallalor.stopEmgfollow");
                registerReceiver(mEmergencyStopBroadcastReceiver, intentFilter,
                        EmergencyConstant.PERMISSION_EMERGENCY_BROADCAST, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver: ",e );
        }
    }

    /**
     * destroy the BroadcastReceiver stopping the emergency
     *
     * @see EmergencyStopBroadcastReceiver
     */
    private void unregisterEmergencyStopBroadcast() {
        try {
            if (mEmergencyStopBroadcastReceiver != null) {
                unregisterReceiver(mEmergencyStopBroadcastReceiver);
                mEmergencyStopBroadcastReceiver = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver: ",e );
        }
    }

    /**
     * register PhoneStateListener
     */
    private void registerPhoneStateListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tm.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    /**
     * destroy PhoneStateListener
     */
    private void unregisterPhoneStateListener() {
        if (mPhoneStateMonitor != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tm.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Acquire Emergency Switch status
     *
     * @return status of Emergency Switch
     */
    private boolean getEmergencySwitchStatus() {
        boolean flag = false;
        try {
            int value = FavoriteContact.Global.getInt(getContentResolver(), "emergency_mode_on");
            if (value > 0) {
                flag = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return flag;
    }
    /**
     * Judge current case should call emergency number or not
     *
     * @return true or false.
     * @see #hasNotNumber(Context)
     * @see #hasNotPhoneInService()
     * @see #simNotReady(Context)
     */
    private boolean hasEmergencyCall() {
        return simNotReady(this) || hasNotPhoneInService() || hasNotNumber(this);
    }

    /**
     * Judge the default number is empty or not
     *
     * @return true：the number is empty; false: not empty
     */
    private boolean hasNotNumber(Context context) {
        List<EmgData> emgDataList = DbUtils.query(context);
        if (emgDataList == null || emgDataList.size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Judge the phone service is connected or not
     *
     * @return true：disconnected; false: connected
     */
    private boolean hasNotPhoneInService() {
        if (!mPhoneInService) {
            return true;
        }
        return false;
    }

    /**
     * Judge the phone SIM is ready or not
     *
     * @return true：SIM not ready; false: SIM ready
     */
    private boolean simNotReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        if (tm != null && tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }

    /**
     * Acquire phone call status, judge the phone is calling or not
     *
     * @return true：calling; false: Non calling
     */
    private boolean phoneIsInUse() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Show notification of EmergencySwitch off.
     */
    private void showEmergencySwitchOffNotification() {
        if (mEmergencyNotification == null) {
            mEmergencyNotification = new EmergencyNotification(this, coverStatus);
        }
        mEmergencyNotification.showEmergencyNotification("popDialog", R.string.emergency_swicthoff_notification);
    }

    /**
     * listener forcing to stop emergency immediately.
     */
    private class EmergencyStopBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.vallalor.stopEmgfollow".equals(action)) {
                mStopSosFlow = false;
                stopSelf();
            }
        }
    }

}
