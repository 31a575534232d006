/*
 * Runs an emergency sequence as a started service: it checks the emergency-mode setting, starts
 * location following for the stored contacts, then works through the stored emergency contacts,
 * optionally texting each one before calling it, for up to three passes over the list. Control
 * moves through the main-thread Handler. startEmgFollow schedules SMS or MAKE_CALL messages, an
 * SMS-sent broadcast leads to MAKE_CALL, and a call-end broadcast re-enters startEmgFollow, which
 * resumes from mCallPosition and mCallTimesCount. Watchdog messages set
 * mMonitorEnableRestartService so that a stalled flow is stopped or restarted. Sticky broadcasts
 * publish the current call type and the auto-answer mode, and a one-hour wake-up alarm ends the
 * whole flow.
 */
package com.vallalor.emergency.emg;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vallalor.common.GpsManager;
import com.vallalor.common.R;
import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.dialhandling.DialIntentExtra;
import com.vallalor.common.dialhandling.DialingHandler;
import com.vallalor.common.settings.util.AlarmTimerUtil;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.common.util.UtilFunctions;
import com.vallalor.emergency.DTMF.recognizer.Controller;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.utils.DbUtils;
import com.vallalor.emergency.utils.EmergencyConstant;

import java.util.ArrayList;
import java.util.List;

@Deprecated public class EmergencyCallService extends Service {
    private final static String TAG = "EmergencyCallService";
    private final static String ACTION_EMG_CALL_END = "com.vallalor.EmgCallEnd";
    private final static String ACTION_STOP_EMG_FOLLOW = "com.vallalor.stopEmgfollow";
    private final static String ACTION_SMS_SEND = "SMS_SENT_ACTION";
    /**
     * One hour in milliseconds (1 * 60 * 60 * 1000 = 3,600,000), used as the delay of the wake-up
     * alarm that ends the flow.
     */
    private final int STOP_EMG_INTERVAL_TIME = 1 * 60 * 60 * 1000;
    /**
     * Set only when onCreate found a call already in progress; onDestroy then skips all teardown
     * because nothing was registered.
     */
    private boolean mPhoneUse = false;
    /**
     * Once true, startEmgFollow places no further calls and the MONITOR_CALL_FLOW loop stops
     * re-arming itself.
     */
    private boolean mStopEmgFollow = false;
    /**
     * Set by start1HourTimer so that a later startEmgFollow, after following has stopped, re-sends
     * the one-hour START notification.
     */
    private boolean mOneHourAutoAnswerNotify = false;
    /**
     * Index in the contact list where the next search for a usable contact begins; it is set to
     * one past the contact just used.
     */
    private int mCallPosition = 0;
    /**
     * Number of finished passes over the contact list; the flow stops calling at 3.
     */
    private int mCallTimesCount = 0;
    /**
     * Kept up to date by mPhoneStateMonitor; startEmgFollow uses a contact only while this is
     * true.
     */
    private boolean mPhoneInService = true;
    /**
     * Private flag of the last contact called directly; while true, a stop-follow broadcast
     * without SOS_END does not arm the one-hour timer.
     */
    private boolean mIsPrivate = false;
    /**
     * Stays true until any contact was usable; while true, each pass that finds no usable contact
     * ends by dialing the fallback number.
     */
    private boolean mHasNotEmergencyNumber = true;
    /**
     * Snapshot of mCallTimesCount and mCallPosition taken when MAKE_CALL dials, compared by
     * MONITOR_CALL_FLOW to detect that the flow made no progress.
     */
    private int mLastCallTimesCount = 0;
    private int mLastCallPosition = 0;
    /**
     * Set by the watchdogs when the flow looks stalled; onStartCommand restarts the flow on it,
     * and MONITOR_BEFORE_CALL_FLOW stops the service when it finds it already set.
     */
    private boolean mMonitorEnableRestartService = false;
    /**
     * Number of the most recent SMS; sent-broadcasts that carry any other number are ignored, so a
     * stale retry cannot trigger a call.
     */
    private String mPendingSmsNumber;
    private Controller mController;
    private GpsManager mGps;

    /**
     * Every state other than STATE_IN_SERVICE clears the flag; a null state leaves it unchanged.
     */
    private PhoneStateListener mPhoneStateMonitor = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            if (serviceState != null) {
                switch (serviceState.getState()) {
                    case ServiceState.STATE_IN_SERVICE:
                        mPhoneInService = true;
                        break;
                    case ServiceState.STATE_EMERGENCY_ONLY:
                        mPhoneInService = false;
                        break;
                    case ServiceState.STATE_OUT_OF_SERVICE:
                        mPhoneInService = false;
                        break;
                    case ServiceState.STATE_POWER_OFF:
                        mPhoneInService = false;
                        break;
                    default:
                        mPhoneInService = false;
                        break;
                }
            }
        }
    };

    /**
     * Registered with EmergencyConstant.PERMISSION_EMERGENCY_BROADCAST, so only senders holding
     * that permission reach this receiver.
     */
    private BroadcastReceiver mEmgReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_STOP_EMG_FOLLOW)) {
                mStopEmgFollow = true;
                // SOS_END is true on the intent fired by the alarm from start1HourTimer, which
                // means a full teardown; without it, calling stops and the one-hour timer is armed
                // instead, unless the last contact was private.
                boolean isEndSos = intent.getBooleanExtra("SOS_END", false);
                Intent emgTypeintent = new Intent("com.vallalor.EmgType");
                removeStickyBroadcast(emgTypeintent);
                if (isEndSos) {
                    removeEmgTypeAndAutoAnswerBroadcast();
                    stopEmgService();
                    showEmergencyFlowStopNotification();
                    stopOneHourNotification();
                } else {
                    if (!mIsPrivate) {
                        start1HourTimer();
                    }
                }
            } else if (action.equals(ACTION_EMG_CALL_END)) {
                startEmgFollow();
            } else if (action.equals(ACTION_SMS_SEND)) {
                String number = intent.getStringExtra("number");
                if (number == null || !number.equals(mPendingSmsNumber)) {
                    Log.d(TAG, "SMS sent action ignored for unknown number");
                    return;
                }
                // The SMS for the pending number went out (or the skip timeout faked it): close
                // the sending pop, cancel both SMS timers, and call the same number 2 seconds
                // later.
                showSendingSmsPop(false);
                mHandle.removeMessages(SEND_SMS_TIMEOUT_RETRY);
                mHandle.removeMessages(SEND_SMS_TIMEOUT_SKIP_AND_CONTINUE_FLOW);
                Message msg = Message.obtain();
                msg.obj = number;
                msg.what = MAKE_CALL;
                mHandle.sendMessageDelayed(msg, 2000);
            }
        }
    };

    private final int MAKE_CALL              = 1;
    private final int SEND_SMS               = 2;
    private final int START_EMG_FOLLOW       = 3;
    private final int MONITOR_CALL_FLOW      = 4;
    private final int MONITOR_BEFORE_CALL_FLOW = 5;
    private final int SEND_SMS_TIMEOUT_RETRY = 6;
    private final int SEND_SMS_TIMEOUT_SKIP_AND_CONTINUE_FLOW = 7;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the service, which
     * is the main thread; every flow step is therefore serialized.
     */
    private Handler mHandle = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                // Dials, cancels both watchdogs, and while fewer than 3 passes are done, snapshots
                // the counters and starts the 3-second MONITOR_CALL_FLOW loop.
                case MAKE_CALL:
                    String number = (String)msg.obj;
                    makeCall(number);
                    mHandle.removeMessages(MONITOR_CALL_FLOW);
                    mHandle.removeMessages(MONITOR_BEFORE_CALL_FLOW);
                    if (mCallTimesCount < 3) {
                        mLastCallTimesCount = mCallTimesCount;
                        mLastCallPosition = mCallPosition;
                        Message msgMonitor = Message.obtain();
                        msgMonitor.what = MONITOR_CALL_FLOW;
                        mHandle.sendMessageDelayed(msgMonitor, 3000);
                    }
                    break;
                // Sends the emergency text to the number carried in msg.obj.
                case SEND_SMS:
                    String numberStr = (String)msg.obj;
                    String emgSMSTextStr = getResources().getString(R.string.emergency_sms_text);
                    autoSendMsg(numberStr, emgSMSTextStr);
                    break;
                // Re-arms every 3 seconds while passes remain and following is active. Example:
                // calling the contact at index 0 leaves the snapshot at (0 passes, position 1); if
                // the call-end broadcast advances the position to 2, the flag goes false, but if
                // the counters stay at (0,1) and the phone is idle, the flag goes true.
                case MONITOR_CALL_FLOW:
                    if (mCallTimesCount < 3 && !mStopEmgFollow) {
                        if (mLastCallTimesCount == mCallTimesCount && mLastCallPosition == mCallPosition) {
                            if (!phoneIsInUse()) {
                                mMonitorEnableRestartService = true;
                            } else {
                                mMonitorEnableRestartService = false;
                            }
                        } else {
                            mMonitorEnableRestartService = false;
                        }
                        Message msgMonitor = Message.obtain();
                        msgMonitor.what = MONITOR_CALL_FLOW;
                        mHandle.sendMessageDelayed(msgMonitor, 3000);
                        Log.d(TAG, "mLastCallTimesCount = " + mLastCallTimesCount + "mLastCallPosition = " + mLastCallPosition);
                        Log.d(TAG, "mCallTimesCount = " + mCallTimesCount + "mCallPosition = " + mCallPosition);
                        Log.d(TAG, "mMonitorEnableRestartService = " + mMonitorEnableRestartService);
                    }
                    break;
                // Armed 40 seconds after emgFlowStart. On arrival with the flag clear, it sets the
                // flag and checks again 50 seconds later; with the flag set, it tears everything
                // down and stops the service. MAKE_CALL removes these messages, so teardown needs
                // about 90 seconds without any call being dialed.
                case MONITOR_BEFORE_CALL_FLOW:
                    if (!mMonitorEnableRestartService) {
                        mMonitorEnableRestartService = true;
                        Message msgMonitor = Message.obtain();
                        msgMonitor.what = MONITOR_BEFORE_CALL_FLOW;
                        mHandle.sendMessageDelayed(msgMonitor, 50000);
                    } else {
                        stopOneHourNotification();
                        removeEmgTypeAndAutoAnswerBroadcast();
                        stopGpsFollow();
                        stop1hourTimer();
                        mHandle.removeMessages(MAKE_CALL);
                        stopService(EmergencyCallService.this);
                        Log.d(TAG, "MONITOR_BEFORE_CALL_FLOW stop emergency service");
                    }
                    break;
                // Thirty seconds after the first SMS with no sent-broadcast, send once more, then
                // give up waiting 30 seconds later.
                case SEND_SMS_TIMEOUT_RETRY:
                    String number_d = (String)msg.obj;
                    String msgContent = getResources().getString(R.string.emergency_sms_text);
                    autoSendMsg(number_d, msgContent);
                    Message msg_tm = Message.obtain();
                    msg_tm.obj = number_d;
                    msg_tm.what = SEND_SMS_TIMEOUT_SKIP_AND_CONTINUE_FLOW;
                    mHandle.sendMessageDelayed(msg_tm, 30000);
                    break;
                // Fakes the sent-broadcast for the number so the receiver goes on to place the
                // call even when no SMS confirmation arrived.
                case SEND_SMS_TIMEOUT_SKIP_AND_CONTINUE_FLOW:
                    String numberString = (String)msg.obj;
                    Intent msgIntent = new Intent(ACTION_SMS_SEND);
                    msgIntent.putExtra("number", numberString);
                    sendBroadcast(msgIntent);
                    Log.d(TAG, "SEND SMS TIMEOUT CONTINUE FLOW:");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A call is already active: bring its screen forward, stop, and mark mPhoneUse so
        // onDestroy skips teardown of parts that were never set up.
        if (phoneIsInUse()) {
            UtilFunctions.goToOngoingCall();
            stopService(this);
            mPhoneUse = true;
        } else {
            // The DTMF recognizer arms the one-hour timer when key '0' is heard on the call;
            // start1HourTimer also turns recognition off.
            mController = new Controller(this);
            mController.setOnDialKeyListener(new Controller.DialKeyListener() {
                @Override public void onRecognizedKey(char key) {
                    if (key == '0') {
                        start1HourTimer();
                    }
                }
            });
            registerEmgReceiver();
            registerPhoneStateReceiver();
            setGpsFollow();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Emergency mode is off: stop, show the switch-off prompt, and return START_NOT_STICKY so
        // the system does not restart the service.
        if (!getEmergencyStatus()) {
            stopService(this);
            goBackHome();
            return START_NOT_STICKY;
        }
        // A previous run stalled, finished its three passes, or was stopped, and no call is
        // active: clear the stickies, GPS, timer and notification, then stop and restart the
        // service. Execution still continues below and starts the flow in this invocation.
        if ((mMonitorEnableRestartService || mCallTimesCount >= 3 || mStopEmgFollow) && !phoneIsInUse()) {
            stopOneHourNotification();
            removeEmgTypeAndAutoAnswerBroadcast();
            stopGpsFollow();
            stop1hourTimer();
            stopService(this);
            startService(this);
            Log.d(TAG, "onStartCommand() restart emergency service");
        }

        android.util.Log.i("RecordTask", "onStartCommand: ");
        // Order: enable DTMF listening, try the first contact, then show the start notice and arm
        // the before-call watchdog.
        startEmgDTMF();
        startEmgFollow();
        emgFlowStart();
        // START_STICKY lets the system recreate the service if it is killed during the flow.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undo only what onCreate set up, and only on its normal path.
        if (!mPhoneUse) {
            stopForeground(true);
            if (mHandle != null) {
                mHandle.removeMessages(MAKE_CALL);
                mHandle.removeMessages(MONITOR_CALL_FLOW);
                mHandle.removeMessages(MONITOR_BEFORE_CALL_FLOW);
                mHandle.removeMessages(SEND_SMS_TIMEOUT_RETRY);
                mHandle.removeMessages(SEND_SMS_TIMEOUT_SKIP_AND_CONTINUE_FLOW);
            }
            stopGpsFollow();
            // Mirrors setGpsFollow: location is turned off only when the global-setting mode
            // applies.
            if (SystemStatus.isLocationOn(this) && SystemStatus.isUseGlobalSetting()) {
                SystemStatus.setLocationMode(this, false);
                Log.d(TAG, "close Location");
            }
            removeEmgTypeAndAutoAnswerBroadcast();
            stopEmgDTMF();
            unregisterEmgReceiver();
            unregisterPhoneStateReceiver();
            stopOneHourNotification();
        }
    }

    /**
     * Passing a null receiver returns the current sticky intent for the filter, so this is true
     * while the storage-full sticky broadcast is current.
     */
    public static boolean getStorageStatus(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_FULL);
        Intent intent = context.registerReceiver(null, intentFilter);
        if (intent != null && intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_FULL)) {
            return true;
        } else {
            return false;
        }
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, EmergencyCallService.class);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, EmergencyCallService.class);
        context.stopService(intent);
    }

    /**
     * Stops DTMF listening, publishes the sticky auto-answer broadcast, and schedules a wake-up
     * alarm at now plus one hour that delivers ACTION_STOP_EMG_FOLLOW with SOS_END true, which the
     * receiver treats as a full stop.
     */
    private void start1HourTimer() {
        stopEmgDTMF();
        addAutoAnswerCallBroadcast();
        long actualTime = System.currentTimeMillis() + STOP_EMG_INTERVAL_TIME;
        Intent stopFollowIntent = new Intent(ACTION_STOP_EMG_FOLLOW);
        stopFollowIntent.putExtra("SOS_END", true);
        AlarmTimerUtil.setRtcWakeUpAlarmTimer(this, stopFollowIntent, actualTime);
        mOneHourAutoAnswerNotify = true;
        Log.d(TAG, "send auto receive");
    }

    /**
     * Cancels the alarm armed by start1HourTimer through AlarmTimerUtil, using the same action,
     * and sends the END notification.
     */
    private void stop1hourTimer() {
        AlarmTimerUtil.cancelAlarmTimer(this, new Intent(ACTION_STOP_EMG_FOLLOW));
        stopOneHourNotification();
    }

    private void startEmgDTMF() {
        if (mController != null) {
            mController.changeState(true);
        }
    }

    private void stopEmgDTMF() {
        if (mController != null) {
            mController.changeState(false);
        }
    }

    private void startOneHourNotification() {
        Intent intent = new Intent("com.vallalor.emergency1hournotify");
        intent.putExtra("status", "START");
        sendBroadcast(intent);
    }

    private void stopOneHourNotification() {
        Intent endIntent = new Intent("com.vallalor.emergency1hournotify");
        endIntent.putExtra("status", "END");
        sendBroadcast(endIntent);
    }

    /**
     * Ringing and off-hook both count as in use; only CALL_STATE_IDLE returns false.
     */
    private boolean phoneIsInUse() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            return false;
        } else {
            return true;
        }
    }

    private void registerEmgReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_STOP_EMG_FOLLOW);
        intentFilter.addAction(ACTION_EMG_CALL_END);
        intentFilter.addAction(ACTION_SMS_SEND);
        registerReceiver(mEmgReceiver, intentFilter, EmergencyConstant.PERMISSION_EMERGENCY_BROADCAST, null);
    }

    private void unregisterEmgReceiver() {
        if (mEmgReceiver != null) {
            unregisterReceiver(mEmgReceiver);
        }
    }

    private void registerPhoneStateReceiver() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    private void unregisterPhoneStateReceiver() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (mPhoneStateMonitor != null) {
            tm.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * True when the emergency_mode_on setting is positive; a parse failure leaves it false; a full
     * device storage forces true regardless of the setting.
     */
    private boolean getEmergencyStatus() {
        boolean isOn = false;
        try {
            if (FavoriteContact.Global.getInt(getContentResolver(), "emergency_mode_on") > 0) {
                isOn = true;
            } else {
                isOn = false;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        if (getStorageStatus(this)) {
            isOn = true;
        }
        return isOn;
    }

    private void goBackHome() {
        showEmergencySwitchOffNotification();
    }

    private void showEmergencyFlowStartNotification() {
        EmergencyNotificationActivity.showEmergencyNotification(this, R.string.emergency_flow_start, "popDialog");
    }

    private void showEmergencyFlowStopNotification() {
        EmergencyNotificationActivity.showEmergencyNotification(this, R.string.emergency_flow_stop, "popDialog");
    }

    private void showEmergencySwitchOffNotification() {
        EmergencyNotificationActivity.showEmergencyNotification(this, R.string.emergency_swicthoff_notification, "askDialog");
    }

    /**
     * Clears any stale call-type and auto-answer stickies, shows the start notice, and arms the
     * first MONITOR_BEFORE_CALL_FLOW check at 40 seconds; exceptions are only printed.
     */
    private void emgFlowStart() {
        try {
            removeEmgTypeAndAutoAnswerBroadcast();
            showEmergencyFlowStartNotification();
            Message msgMonitor = Message.obtain();
            msgMonitor.what = MONITOR_BEFORE_CALL_FLOW;
            mHandle.sendMessageDelayed(msgMonitor, 40000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Searches from the saved position for a contact that has a number while the SIM is ready and
     * the phone is in service, schedules its SMS or call, and returns; the next call-end broadcast
     * calls this again. Example with contacts A (SMS) and B: pass 0 texts A and then calls it,
     * then calls B; pass 1 calls A directly because SMS goes only on pass 0. After three passes
     * the one-hour timer starts.
     */
    private void startEmgFollow() {
        try {
            boolean isSwitchOn = getEmergencyStatus();
            if (isSwitchOn && !mStopEmgFollow) {
                Log.d(TAG, "startEmgFollow");
                removeEmgTypeAndAutoAnswerBroadcast();
                List<EmgData> emgDataList = DbUtils.query(getBaseContext());
                // The outer loop counts passes from the saved count; each pass scans from
                // mCallPosition, which is reset to 0 between passes that found a contact.
                for (int time = mCallTimesCount; time < 3; time++) {
                    if (emgDataList != null) {
                        for (int i = mCallPosition; i < emgDataList.size(); i++) {
                            EmgData emgData = emgDataList.get(i);
                            if (emgData != null) {
                                String emergencyNumber = emgData.getPhoneNumber();
                                boolean isSendMessage = emgData.isHasSendMessage();
                                boolean isPrivate = emgData.isHasPrivate();
                                int status = getTelephonyManager().getSimState();
                                // Contacts that fail any of these checks are skipped silently, and
                                // the scan moves to the next index.
                                if (emergencyNumber != null && TelephonyManager.SIM_STATE_READY == status && mPhoneInService) {
                                    // Published before dialing so other components know which
                                    // number and privacy type the upcoming call has.
                                    addEmgTypeBroadcast(isPrivate, emergencyNumber);
                                    mHasNotEmergencyNumber = false;

                                    // Text first only on the first pass; the sent-broadcast, or
                                    // the 30-second retry chain, later triggers the call.
                                    if (isSendMessage && mCallTimesCount == 0) {
                                        autoSendMsg(emergencyNumber, getResources().getString(R.string.emergency_sms_text));
                                        Message msg = Message.obtain();
                                        msg.obj = emergencyNumber;
                                        msg.what = SEND_SMS_TIMEOUT_RETRY;
                                        mHandle.sendMessageDelayed(msg, 30000);
                                    } else {
                                        Log.d(TAG, "StarEmgCall the number" + emergencyNumber);
                                        mIsPrivate = isPrivate;
                                        Message msg = Message.obtain();
                                        msg.obj = emergencyNumber;
                                        msg.what = MAKE_CALL;
                                        mHandle.sendMessageDelayed(msg, 5000);
                                    }
                                    // Resume after this contact on the next entry.
                                    mCallPosition = i + 1;
                                    return;
                                }
                            }
                        }
                    }
                    // No contact could be reached so far: fall back to the public emergency number
                    if (mHasNotEmergencyNumber) {
                        addEmgTypeBroadcast(false, "112");
                        Message msg = Message.obtain();
                        msg.obj = "112";
                        msg.what = MAKE_CALL;
                        mHandle.sendMessageDelayed(msg, 5000);
                        // The fallback call counts as a finished pass, so at most three fallback
                        // calls are made.
                        mCallTimesCount = time + 1;
                        return;
                    } else {
                        // This pass reached at least one contact earlier: start the next pass from
                        // the top of the list.
                        mCallTimesCount = time + 1;
                        mCallPosition = 0;
                    }
                }
                // All three passes are done, so stop calling and start the one-hour auto-answer
                // period.
                start1HourTimer();
                startOneHourNotification();
            } else {
                // Mode switched off: stop location following and show the switch-off prompt; when
                // following was stopped after the timer was armed, repeat the START notification.
                if (!isSwitchOn) {
                    stopGpsFollow();
                    goBackHome();
                }
                if (mStopEmgFollow && mOneHourAutoAnswerNotify) {
                    startOneHourNotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the text into parts and attaches the sent PendingIntent only to the last part, so
     * each message yields one sent-broadcast; for example, two parts give [null, sendIntent].
     * Request code 0 with FLAG_UPDATE_CURRENT means each send reuses the same PendingIntent with
     * the latest number.
     */
    private void autoSendMsg(String emergencyNumber, String msgContent) {
        SmsManager smsManager = SmsManager.getDefault();
        mPendingSmsNumber = emergencyNumber;
        showSendingSmsPop(true);
        Intent msgIntent = new Intent(ACTION_SMS_SEND);
        msgIntent.putExtra("number", emergencyNumber);
        PendingIntent sendIntent = PendingIntent.getBroadcast(this, 0, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ArrayList<String> divideContents = smsManager.divideMessage(msgContent);
        ArrayList<PendingIntent> pendingList = new ArrayList<PendingIntent>();
        for (int cnts = 0; cnts < divideContents.size(); cnts++) {
            if (cnts + 1 == divideContents.size()) {
                pendingList.add(sendIntent);
            } else {
                pendingList.add(null);
            }
        }
        Log.d(TAG, "StarEmgCall pending SMS number:" + emergencyNumber);
        Log.d(TAG, "StarEmgCall size:" + divideContents.size());
        smsManager.sendMultipartTextMessage(emergencyNumber, null, divideContents, pendingList, null);
    }

    /**
     * Showing first closes any open dialog by broadcast and, one second later, opens a sending pop
     * that does not dismiss itself; hiding only closes the dialog.
     */
    private void showSendingSmsPop(boolean isShow) {
        if (isShow) {
        Log.d(TAG, "Sending message....");
        Intent intent = new Intent();
        intent.setAction("com.vallalor.broadcast.closeDialog");
        sendBroadcast(intent);
        // Posts on the calling thread's looper; the callers here run on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EmergencyNotificationActivity.showEmergencyNotification(EmergencyCallService.this, R.string.mms_string_sending, "popDialogWithoutDismiss");
                }
            }, 1000);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.vallalor.broadcast.closeDialog");
            sendBroadcast(intent);
        }
    }

    private void removeEmgTypeAndAutoAnswerBroadcast() {
        removeEmgTypeBroadcast();
        removeAutoAnswerCallBroadcast();
    }

    /**
     * Clears both stickies, auto-answer included, then publishes the call type as the strings TRUE
     * or FALSE plus the number when one is given.
     */
    private void addEmgTypeBroadcast(boolean isPrivate, String numberString) {
        removeEmgTypeAndAutoAnswerBroadcast();
        Intent intent = new Intent("com.vallalor.EmgType");
        if (isPrivate) {
            intent.putExtra("IsPrivate", "TRUE");
        } else {
            intent.putExtra("IsPrivate", "FALSE");
        }
        if (numberString != null) {
            intent.putExtra("number", numberString);
        }
        sendStickyBroadcast(intent);
    }

    private void removeEmgTypeBroadcast() {
        Intent intent = new Intent("com.vallalor.EmgType");
        removeStickyBroadcast(intent);
    }

    /**
     * Sticky, so components that register later still see that incoming calls should be answered
     * automatically until it is removed.
     */
    private void addAutoAnswerCallBroadcast() {
        Intent stopIntent = new Intent("com.vallalor.broadcast.AutoReceiveCall");
        stopIntent.putExtra("autoreceive", true);
        sendStickyBroadcast(stopIntent);
    }

    private void removeAutoAnswerCallBroadcast() {
        Intent stopIntent = new Intent("com.vallalor.broadcast.AutoReceiveCall");
        removeStickyBroadcast(stopIntent);
    }

    private void stopGpsFollow() {
        if (mGps != null) {
            mGps.stopGps();
        }
    }

    /**
     * Only with a ready SIM: turns location on when it is off and the global-setting mode applies,
     * collects every non-empty contact number for GpsManager, and starts its listener and timer.
     * Otherwise mGps stays null and stopGpsFollow does nothing.
     */
    private void setGpsFollow() {
        int status = getTelephonyManager().getSimState();
        if (TelephonyManager.SIM_STATE_READY == status) {
            if (SystemStatus.isLocationOn(this) == false && SystemStatus.isUseGlobalSetting()) {
                SystemStatus.setLocationMode(this, true);
                Log.d(TAG, "open Location");
            }
            try {
                ArrayList<String> smsPhoneList = new ArrayList<String>();
                List<EmgData> emgDataList = DbUtils.query(getBaseContext());
                if (emgDataList != null) {
                    for (int i = 0; i < emgDataList.size(); i++) {
                        EmgData emgData = emgDataList.get(i);
                        if (emgData != null) {
                            if (!TextUtils.isEmpty(emgData.getPhoneNumber())) {
                                smsPhoneList.add(emgData.getPhoneNumber());
                            }
                        }
                    }
                }
                mGps = new GpsManager(this);
                mGps.setPhoneNumberList(smsPhoneList);
                mGps.startGpsListener();
                mGps.startTimerFellow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the stickies, stops GPS, and broadcasts STOPSOS; it does not stop this service
     * itself.
     */
    private void stopEmgService() {
        Log.d(TAG, "Robin stop the emg service");
        removeEmgTypeAndAutoAnswerBroadcast();
        stopGpsFollow();
        Intent intent = new Intent("com.vallalor.STOPSOS");
        sendBroadcast(intent);
    }

    /**
     * As a system app, uses the emergency call action for numbers the platform recognizes as
     * emergency numbers and the privileged call action otherwise, dialing through DialingHandler
     * with the emp_emergencycall extra. Any other app uses ACTION_CALL only when CALL_PHONE is
     * granted, and without it nothing is dialed. Exceptions are only logged.
     */
    private void makeCall(String number) {
        String action;
        try {
            if (PackageUtil.isSystemApplication(this, PackageUtil.getPackageInfo(this).packageName)) {
                if (PhoneNumberUtils.isEmergencyNumber(number)) {
                    action = "android.intent.action.CALL_EMERGENCY";
                } else {
                    action = "android.intent.action.CALL_PRIVILEGED";
                }
                DialingHandler dialhandler = new DialingHandler(this);
                List<Integer> intentFlags = new ArrayList<Integer>();
                intentFlags.add(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentFlags.add(Intent.FLAG_FROM_BACKGROUND);
                DialIntentExtra mExtra = new DialIntentExtra();
                mExtra.keyExtra = "emp_emergencycall";
                mExtra.valueExtra = "TRUE";
                List<DialIntentExtra> listextra = new ArrayList<DialIntentExtra>();
                listextra.add(mExtra);
                dialhandler.handleDialProcess(number, true, action, intentFlags, listextra);
                Log.d(TAG, "Robin make a call " + number);
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri data = Uri.parse("tel:" + number);
                intent.setData(data);
                startActivity(intent);
            }
        } catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }

}
