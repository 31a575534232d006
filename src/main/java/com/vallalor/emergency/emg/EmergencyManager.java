/*
 * Runs an emergency contact sequence that dials numbers, sends prompt and location SMS, and ends
 * in a one-hour follow-up or a full stop. The public entry points first call interrupt(), then
 * show a start notification; about 5.1 s later the auto-dismiss callback resets the counters and
 * calls startEmergencyCall(). In EMERGENCY mode one number is dialled for up to sNumberOfRoundCall
 * rounds. In NORMAL mode the EmgData list is walked round by round. Callbacks from the call, SMS,
 * GPS-SMS and DTMF helpers move the sequence forward, and every delayed step shares mHandler, so
 * interrupt() cancels all of them at once.
 */
package com.vallalor.emergency.emg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.vallalor.common.settings.util.AlarmTimerUtil;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.emergency.DTMF.recognizer.Controller;
import com.vallalor.emergency.R;
import com.vallalor.emergency.emg.cover.notification.activity.EmergencyNotificationCoverModeActivity;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.listener.CallStatusListener;
import com.vallalor.emergency.listener.GpsSmsStatusListener;
import com.vallalor.emergency.listener.SmsStatusListener;
import com.vallalor.emergency.utils.CallCenter;
import com.vallalor.emergency.utils.DbUtils;
import com.vallalor.emergency.utils.EmergencyConstant;
import com.vallalor.emergency.utils.GpsManager;
import com.vallalor.emergency.utils.GpsSmsCenter;
import com.vallalor.emergency.utils.PromptSmsCenter;
import com.vallalor.smartcoverlib.base.model.CoverStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener on all four helpers in startEmergencyCall(), so the helpers'
 * callbacks are what drive the sequence from one step to the next.
 */
public class EmergencyManager implements SmsStatusListener, CallStatusListener,
        GpsSmsStatusListener,Controller.DialKeyListener {

    /**
     * One hour in milliseconds (3,600,000). The alarm that sends the stop broadcast with SOS_END
     * fires this long after the one-hour notification starts.
     */
    private static final int STOP_EMG_INTERVAL_TIME = 1000 * 60 * 60;
    /**
     * Pause of 5000 ms between the end of one call and the next dial. nextCall() posts this delay
     * on mHandler.
     */
    private static final int NEXT_EMG_CALL_INTERVAL_TIME = 1000 * 5;
    /**
     * Used both as the display time of the start dialog and as the delay before the auto-dismiss
     * callback starts calling.
     */
    private static final int DEFAULT_DIALOG_DISMISS_TIME = 5100;
    /**
     * How long sendGpsMsg() waits for a GPS fix when none is available yet.
     */
    private static final int GPS_LOCATION_DELAY_TIME = 1000 * 60;

    private static final String TAG = "EmergencyManager";

    private static final String DEFAULT_EMERGENCY_CALL_NUMBER = "112";
    private static final int DEFAULT_NUMBER_OF_ROUND_CALL_FOR_EMP_DEVICE = 3;
    private static final int DEFAULT_NUMBER_OF_ROUND_CALL = 1;

    /**
     * Static, so every instance shares it: 3 rounds when DbUtils.hasDTMF() is true, otherwise 1.
     * Each constructor call overwrites it with its numberOfRoundCall argument.
     */
    private static int sNumberOfRoundCall = DbUtils.hasDTMF() ?
            DEFAULT_NUMBER_OF_ROUND_CALL_FOR_EMP_DEVICE :
            DEFAULT_NUMBER_OF_ROUND_CALL;

    private String mCurrentEmergencyNumber;
    private boolean mIsPrivate;
    private int mCurrentEmergencyPosition;
    /**
     * Number of rounds already counted. It is compared with sNumberOfRoundCall to decide when to
     * move to one-hour handling.
     */
    private int mCurrentNumberOfRoundCall = 0;
    private Context mContext;
    private List<EmgData> mEmergencyDataList = new ArrayList<EmgData>();
    private BroadcastReceiver mPhoneStateBroadcastReceiver;
    private Handler mHandler;

    private EmergencyNotification mEmergencyNotification;
    private PromptSmsCenter mPromptSmsCenter;
    private CallCenter mCallCenter;
    private GpsManager mGpsManager;
    private GpsSmsCenter mGpsSmsCenter;
    private Controller mController;

    private CALL_MODE mCallMode = CALL_MODE.EMERGENCY;
    /**
     * Holds an emergency number skipped during the list walk. Once the rounds are used up it is
     * dialled a single time and then cleared.
     */
    private String mLastEmergencyNumber;

    private CoverStatus coverStatus;

    public EmergencyManager(Context context, CoverStatus coverStatus) {
        this(context, sNumberOfRoundCall, coverStatus);
    }

    /**
     * Starts at position 0, with the default number and private mode. The helpers are created
     * here, and their listeners are attached only when a sequence starts.
     */
    public EmergencyManager(Context context, int numberOfRoundCall, CoverStatus coverStatus) {
        mCurrentEmergencyPosition = 0;
        mCurrentEmergencyNumber = DEFAULT_EMERGENCY_CALL_NUMBER;
        mIsPrivate = true;
        mContext = context;
        mHandler = new Handler();
        sNumberOfRoundCall = numberOfRoundCall;
        this.coverStatus = coverStatus;
        mEmergencyNotification = new EmergencyNotification(mContext, coverStatus);
        mPromptSmsCenter = new PromptSmsCenter(mContext);
        mCallCenter = new CallCenter(mContext);
        mGpsManager = new GpsManager(mContext);
        mGpsSmsCenter = new GpsSmsCenter(mContext);
        mController = new Controller(mContext);
    }

    /**
     * Throws NullPointerException when the list is null or empty. GPS starts right away, so a fix
     * may exist by the time sendGpsMsg() runs. The list is copied into mEmergencyDataList only
     * after the dismiss delay.
     */
    public void callNormalNumber(final List<EmgData> emgDataList) {

        if (emgDataList == null || emgDataList.size() == 0) {
            throw new NullPointerException("call normal number the number list is null");
        }
        interrupt();
        mGpsManager.start();
        showEmergencyStartNotification(new EmergencyNotification.AutoDismissListener() {
            @Override
            public void onAutoDismiss() {
                mCallMode = CALL_MODE.NORMAL;
                mCurrentNumberOfRoundCall = 0;
                mCurrentEmergencyPosition = 0;
                mEmergencyDataList.clear();
                mEmergencyDataList.addAll(emgDataList);
                startEmergencyCall();
            }
        });
    }

    /**
     * Recursive step of NORMAL mode. The round limit is checked before the position, so once the
     * rounds are used up no further list entry is dialled.
     */
    private void callNormalNumber() {
        Log.i(TAG, "callNormalNumber: current position:" + mCurrentEmergencyPosition
                + ", current number of round call:" + mCurrentNumberOfRoundCall
                + ", number of round call:" + sNumberOfRoundCall);
        // Example with sNumberOfRoundCall 1 and list [A, X], where X is an emergency number and
        // the device check is false. A is called and startCall moves to 1. At 1, X is skipped and
        // remembered, and the position becomes 2. The round count becomes 1 and A is found at 0.
        // On recursion this branch dials X once, without private mode. After that call, the next
        // pass reaches the one-hour branch.
        if (mCurrentNumberOfRoundCall >= sNumberOfRoundCall
                && !TextUtils.isEmpty(mLastEmergencyNumber)) {
            mCallCenter.call(mLastEmergencyNumber, false);
            mLastEmergencyNumber = null;
        } else if (mCurrentNumberOfRoundCall >= sNumberOfRoundCall) {
            interruptAndStartOneHourNotification();
        } else if (mCurrentEmergencyPosition >= mEmergencyDataList.size()) {
            mCurrentEmergencyPosition = 0;
            mCurrentNumberOfRoundCall++;
            mCurrentEmergencyPosition = 0;

            // Find the first callable entry of the new round, remembering skipped emergency numbers
            while (mCurrentEmergencyPosition < mEmergencyDataList.size()) {
                EmgData emgData = mEmergencyDataList.get(mCurrentEmergencyPosition);
                // An entry can be called when PhoneNumberUtils does not treat its number as an
                // emergency number, or when the SystemStatus device check returns true.
                if (emgData != null &&
                        (!PhoneNumberUtils.isEmergencyNumber(emgData.getPhoneNumber())
                                || SystemStatus.isVallalorDevice())) {
                    mCurrentEmergencyNumber = emgData.getPhoneNumber();
                    mIsPrivate = emgData.isHasPrivate();
                    break;
                }
                mLastEmergencyNumber = emgData.getPhoneNumber();
                mCurrentEmergencyPosition++;
            }

            // A callable entry was found, so the recursion handles it through the round check and
            // then the final else branch.
            if (mCurrentEmergencyPosition < mEmergencyDataList.size()) {
                callNormalNumber();
                return;
            }
            callNormalNumber();
        } else {
            // The position is within the list, so this entry is handled directly.
            EmgData emgData = mEmergencyDataList.get(mCurrentEmergencyPosition);
            if (emgData != null &&
                    (!PhoneNumberUtils.isEmergencyNumber(emgData.getPhoneNumber())
                            || SystemStatus.isVallalorDevice())) {
                mCurrentEmergencyNumber = emgData.getPhoneNumber();
                mIsPrivate = emgData.isHasPrivate();
                boolean isPrivate = emgData.isHasPrivate();
                boolean hasSendMessage = emgData.isHasSendMessage();
                // The sticky EmgType broadcast goes out before the SMS or the call, so it carries
                // this entry's number and private flag.
                addEmgTypeBroadcast(isPrivate, mCurrentEmergencyNumber);
                // Only in the first round do entries flagged for messaging get the prompt SMS
                // first; endSms() then dials the same number. Later rounds dial directly.
                if (hasSendMessage && mCurrentNumberOfRoundCall == 0) {
                    makePromptSms();
                } else {
                    makeCall();
                }
            } else {
                // Skipped entry: its number is remembered for the final dial, then the walk moves
                // on.
                mLastEmergencyNumber = emgData.getPhoneNumber();
                mCurrentEmergencyPosition++;
                callNormalNumber();
            }
        }
    }

    /**
     * Each call dials and counts one round. With 3 rounds it dials at counts 0, 1 and 2. The
     * fourth call, triggered by endCall, finds 3 >= 3 and moves to one-hour handling.
     */
    public void callEmergencyNumber() {
        if (mCurrentNumberOfRoundCall >= sNumberOfRoundCall) {
            interruptAndStartOneHourNotification();
        } else {
            makeCall();
            ++mCurrentNumberOfRoundCall;
        }
    }

    /**
     * isPrivate only shapes the EmgType broadcast. mIsPrivate is set to false once the dismiss
     * delay ends, so a plain stop broadcast moves this sequence to one-hour handling.
     */
    public void callEmergencyNumber(boolean isPrivate, final String number) {
        interrupt();
        addEmgTypeBroadcast(isPrivate, number);
        showEmergencyStartNotification(new EmergencyNotification.AutoDismissListener() {
            @Override
            public void onAutoDismiss() {
                mCallMode = CALL_MODE.EMERGENCY;
                mCurrentNumberOfRoundCall = 0;
                mCurrentEmergencyNumber = number;
                mIsPrivate = false;
                startEmergencyCall();
            }
        });
    }

    @Override
    public void onRecognizedKey(char key) {
        // A recognized DTMF '0' stops calling and moves straight to one-hour handling.
        if (key == '0') {
            interruptAndStartOneHourNotification();
        }
    }

    @Override
    public void startSms() {
    }

    /**
     * When the prompt SMS ends, the current number is dialled.
     */
    @Override
    public void endSms() {
        makeCall();
    }

    @Override
    public void startGpsSms() {
        showSendGpsMessageNotification();
    }

    @Override
    public void endGpsSms() {
        closeSendGpsMessageNotification();
        Log.i(TAG, "endGpsSms: end send gps");
    }

    /**
     * The position advances when a call starts, so the next callNormalNumber() looks at the
     * following entry. EMERGENCY mode does not use the position.
     */
    @Override
    public void startCall() {
        mCurrentEmergencyPosition++;
    }

    @Override
    public void endCall() {
        nextCall();
    }

    private void makeCall() {
        mCallCenter.call(mCurrentEmergencyNumber, mIsPrivate);
    }

    private void makePromptSms() {
        mPromptSmsCenter.send(mCurrentEmergencyNumber);
    }

    /**
     * Listeners and the stop receiver are attached on every start. DTMF recognition is switched on
     * only in NORMAL mode.
     */
    private void startEmergencyCall() {
        mPromptSmsCenter.setSmsStatusListener(this);
        mCallCenter.setCallStatusListener(this);
        mGpsSmsCenter.setGpsSmsStatusListener(this);
        mController.setOnDialKeyListener(this);
        registerEmergencyStopBroadcast();
        if (mCallMode == CALL_MODE.EMERGENCY) {
            callEmergencyNumber();
        } else {
            startEmgDTMF();
            callNormalNumber();
        }
    }

    /**
     * Shows the stop notification, cancels all pending work and broadcasts, stops GPS and removes
     * the stop receiver.
     */
    public void endEmergencyCall() {
        showEmergencyEndNotification();
        interrupt();
        mGpsManager.stop();
        unregisterEmergencyStopBroadcast();
    }

    /**
     * The null check keeps the receiver from being registered twice. Only senders holding the
     * emergency broadcast permission can reach it.
     */
    private void registerEmergencyStopBroadcast() {
        if (mPhoneStateBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.vallalor.stopEmgfollow");
            mPhoneStateBroadcastReceiver = new EmergencyStopBroadcast();
            mContext.registerReceiver(mPhoneStateBroadcastReceiver, intentFilter,
                    EmergencyConstant.PERMISSION_EMERGENCY_BROADCAST, null);
        }
    }

    private void unregisterEmergencyStopBroadcast() {
        if (mPhoneStateBroadcastReceiver != null) {
            mContext.unregisterReceiver(mPhoneStateBroadcastReceiver);
            mPhoneStateBroadcastReceiver = null;
        }
    }

    /**
     * The delay is posted on mHandler, so interrupt() also cancels a pending next call.
     */
    private void nextCall() {
        if (mCallMode == CALL_MODE.EMERGENCY) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callEmergencyNumber();
                }
            }, NEXT_EMG_CALL_INTERVAL_TIME);
        } else if (mCallMode == CALL_MODE.NORMAL) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callNormalNumber();
                }
            }, NEXT_EMG_CALL_INTERVAL_TIME);
        }
    }


    /**
     * A persistent dialog stays up while the location SMS is sent, until endGpsSms() closes it.
     */
    private void showSendGpsMessageNotification() {
        mEmergencyNotification.showEmergencyNotification(
                "popDialogWithoutDismiss", R.string.mms_string_sending);
    }

    private void closeSendGpsMessageNotification() {
        mEmergencyNotification.closePopupDialogWithoutDismiss();
    }

    /**
     * Both paths run the listener from this class's own mHandler after 5100 ms, so an interrupt()
     * before then cancels the start. EmergencyNotification receives a null listener.
     */
    private void showEmergencyStartNotification(final EmergencyNotification.AutoDismissListener
                                                        autoDismissListener) {
        if (coverStatus != null && coverStatus.isCoverOnAndEnabled()) {
            showEmergencyNotificationForCoverMode(R.string.emergency_flow_start, autoDismissListener);
        } else {
            mEmergencyNotification.showEmergencyNotification
                    ("popDialog", R.string.emergency_flow_start,
                            null, DEFAULT_DIALOG_DISMISS_TIME);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoDismissListener.onAutoDismiss();
                }
            }, DEFAULT_DIALOG_DISMISS_TIME);
        }
    }

    private void showEmergencyEndNotification() {
        if (coverStatus != null && coverStatus.isCoverOnAndEnabled()) {
            showEmergencyNotificationForCoverMode(R.string.emergency_flow_stop, null);
        } else {
            mEmergencyNotification.showEmergencyNotification(
                    "popDialog", R.string.emergency_flow_stop);
        }
    }

    /**
     * Cover mode shows the message through an activity. The type, the resource and the dismiss
     * time (as a long) are passed as extras.
     */
    private void showEmergencyNotificationForCoverMode(int resId, final EmergencyNotification.AutoDismissListener autoDismissListener) {
        Intent intent = new Intent(mContext, EmergencyNotificationCoverModeActivity.class);
        intent.putExtra("type", "popDialog");
        intent.putExtra("resId", resId);
        intent.putExtra("dialog_dismiss_time", (long) DEFAULT_DIALOG_DISMISS_TIME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        if (autoDismissListener != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoDismissListener.onAutoDismiss();
                }
            }, DEFAULT_DIALOG_DISMISS_TIME);
        }
    }

    private void removeEmgTypeAndAutoAnswerBroadcast(){
        removeEmgTypeBroadcast();
        removeAutoAnswerCallBroadcast();
    }

    /**
     * Sent as a sticky broadcast limited to this package, so receivers that register later still
     * get the latest value. IsPrivate is the string TRUE or FALSE, and the number is left out when
     * it is empty.
     */
    private void addEmgTypeBroadcast(boolean isPrivate, String number) {
        Log.i(TAG, "addEmgTypeBroadcast: hasPrivate:" + isPrivate + ", number:" + number);
        Intent intent = new Intent("com.vallalor.EmgType");
        if (isPrivate) {
            intent.putExtra("IsPrivate", "TRUE");
        } else {
            intent.putExtra("IsPrivate", "FALSE");
        }
        if (!TextUtils.isEmpty(number)) {
            intent.putExtra("number", number);
        }
        intent.setPackage(mContext.getPackageName());
        mContext.sendStickyBroadcast(intent);
    }

    private void removeEmgTypeBroadcast() {
        Intent intent = new Intent("com.vallalor.EmgType");
        intent.setPackage(mContext.getPackageName());
        mContext.removeStickyBroadcast(intent);
    }

    /**
     * Sticky auto-receive flag for this package. It is removed again by interrupt() through
     * removeAutoAnswerCallBroadcast().
     */
    private void addAutoAnswerCallBroadcast() {
        Intent intent = new Intent("com.vallalor.broadcast.AutoReceiveCall");
        intent.putExtra("autoreceive", true);
        intent.setPackage(mContext.getPackageName());
        mContext.sendStickyBroadcast(intent);
    }

    private void removeAutoAnswerCallBroadcast() {
        Intent intent = new Intent("com.vallalor.broadcast.AutoReceiveCall");
        intent.setPackage(mContext.getPackageName());
        mContext.removeStickyBroadcast(intent);
    }

    /**
     * interrupt() runs first so that the pending steps and the old broadcasts are gone before the
     * auto-answer flag and the one-hour handling begin. The location SMS is sent only in NORMAL
     * mode.
     */
    private void interruptAndStartOneHourNotification() {
        interrupt();
        addAutoAnswerCallBroadcast();
        startOneHourNotification();
        if (mCallMode == CALL_MODE.NORMAL) {
            sendGpsMsg();
        }
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending Runnable on mHandler, including the
     * next call, the start callback and the GPS wait. It also sends the END one-hour broadcast and
     * cancels the stop alarm.
     */
    private void interrupt() {
        mHandler.removeCallbacksAndMessages(null);
        removeEmgTypeAndAutoAnswerBroadcast();
        mGpsSmsCenter.interrupt();
        mCallCenter.interrupt();
        mPromptSmsCenter.interrupt();
        stopEmgDTMF();
        stopOneHourNotification();
    }

    /**
     * If there is no fix yet, the SMS is deferred once by the GPS wait. Otherwise it goes to the
     * contacts from DbUtils.query() and GPS is stopped.
     */
    private void sendGpsMsg() {
        if(mGpsManager.getGpsInfo() == null){
            registerGpsLocationDelayTimeListener();
        } else {
            mGpsSmsCenter.send(DbUtils.query(mContext), mGpsManager.getGpsInfo());
            mGpsManager.stop();
        }
    }

    /**
     * Runs when the GPS wait ends. It sends the SMS only if a fix has appeared since then, and it
     * stops GPS either way.
     */
    private Runnable mGpsLocationDelayRunnable = new Runnable() {
        @Override
        public void run() {
            if(mGpsManager.getGpsInfo() != null){
                mGpsSmsCenter.send(DbUtils.query(mContext), mGpsManager.getGpsInfo());
            }
            mGpsManager.stop();
            unregisterGpsLocationDelayTimeListener();
        }
    };

    private void registerGpsLocationDelayTimeListener() {
        // The old copy is removed before posting, so at most one GPS wait is pending.
        mHandler.removeCallbacks(mGpsLocationDelayRunnable);
        mHandler.postDelayed(mGpsLocationDelayRunnable, GPS_LOCATION_DELAY_TIME);
    }

    private void unregisterGpsLocationDelayTimeListener() {
        mHandler.removeCallbacks(mGpsLocationDelayRunnable);
    }

    /**
     * When the device check is false, the sequence ends at once and a stop broadcast with SOS_END
     * is sent. Otherwise a START broadcast goes out and an alarm is set one hour ahead with the
     * same stop action and SOS_END, which the receiver turns into endEmergencyCall().
     */
    private void startOneHourNotification() {
        boolean isAutoAnswerCall;
        if (!SystemStatus.isVallalorDevice()){
            isAutoAnswerCall = true;
        } else {
            isAutoAnswerCall = false;
        }

        if (isAutoAnswerCall) {
            // Ends here, before the location SMS starts, so the own broadcast below does not
            // reach this manager's receiver and interrupt that run.
            endEmergencyCall();
            Intent intent = new Intent("com.vallalor.stopEmgfollow");
            intent.putExtra("SOS_END", true);
            mContext.sendBroadcast(intent);
        } else {
            Log.i(TAG, "startOneHourNotification: ");
            Intent startOneHourNotificationIntent = new Intent("com.vallalor.emergency1hournotify");
            startOneHourNotificationIntent.putExtra("status", "START");
            mContext.sendBroadcast(startOneHourNotificationIntent);

            Intent endIntent = new Intent("com.vallalor.stopEmgfollow");
            endIntent.putExtra("SOS_END", true);
            long timerTriggerTime = SystemClock.elapsedRealtime() + STOP_EMG_INTERVAL_TIME;
            AlarmTimerUtil.setElapsedRealtimeWakeUpAlarmTimer(mContext, endIntent, timerTriggerTime);
        }

    }

    private void stopOneHourNotification() {
        Log.i(TAG, "stopOneHourNotification: ");
        Intent stopOneHourNotificationIntent = new Intent("com.vallalor.emergency1hournotify");
        stopOneHourNotificationIntent.putExtra("status", "END");
        mContext.sendBroadcast(stopOneHourNotificationIntent);
        AlarmTimerUtil.cancelAlarmTimer(mContext, new Intent("com.vallalor.stopEmgfollow"));
    }

    /**
     * Switches the DTMF controller only on devices where DbUtils.hasDTMF() is true.
     */
    private void startEmgDTMF() {
        if (DbUtils.hasDTMF()) {
            if (mController != null)
                mController.changeState(true);
        }
    }

    private void stopEmgDTMF() {
        if (DbUtils.hasDTMF()) {
            if (mController != null)
                mController.changeState(false);
        }
    }

    /**
     * Also passes the status to the notification helper, so both choose the same cover or normal
     * display.
     */
    public synchronized void setCoverStatus(CoverStatus coverStatus) {
        this.coverStatus = coverStatus;
        if (mEmergencyNotification != null) {
            mEmergencyNotification.setCoverStatus(coverStatus);
        }
    }

    /**
     * Removes the EmgType sticky broadcast on every stop intent. With SOS_END the whole sequence
     * ends. Without it, a non-private sequence moves to one-hour handling and a private one keeps
     * running.
     */
    private class EmergencyStopBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            Log.i(TAG, "onReceive: action:" + strAction);
            if ("com.vallalor.stopEmgfollow".equals(strAction)) {
                removeEmgTypeBroadcast();
                boolean isBroadcastSOSEnd = intent.getBooleanExtra("SOS_END", false);
                if (isBroadcastSOSEnd) {
                    endEmergencyCall();
                } else {
                    if (!mIsPrivate) {
                        interruptAndStartOneHourNotification();
                    }
                }
            }
        }
    }

    /**
     * Chooses what nextCall() and startEmergencyCall() do: repeat one number, or walk the list.
     */
    private enum CALL_MODE {
        EMERGENCY, NORMAL
    }
}
