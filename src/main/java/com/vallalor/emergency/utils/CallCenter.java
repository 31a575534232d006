/*
 * Places one outgoing emergency call and watches it until it ends, reporting start and end to a
 * CallStatusListener. startTask fires startCall, registers two receivers and an optional 70-second
 * timeout, then dials; endTask unregisters all three and fires endCall, while interrupt
 * unregisters them silently after dropping the listener and number. Call-state changes arrive
 * through CallStatusReceiver, and the custom EmgCallEnd and EmgCallAccept broadcasts arrive
 * through EmgCallBroadcastReceiver. When the timeout fires it hangs up by reflection and schedules
 * an alarm that sends EmgCallEnd, which in turn runs endTask.
 */
package com.vallalor.emergency.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vallalor.common.dialhandling.DialIntentExtra;
import com.vallalor.common.dialhandling.DialingHandler;
import com.vallalor.common.dualsim.SimUtils;
import com.vallalor.common.settings.util.AlarmTimerUtil;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.emergency.listener.CallStatusListener;
import com.vallalor.emergency.receiver.CallReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallCenter {
    protected Context mContext;
    protected Handler mHandler;
    private String mPhoneNumber;
    private CallStatusListener mCallStatusListener;
    private final static String TAG = "CallCenter";
    /**
     * Timeout in milliseconds after which mEndCallRunnable hangs up; it is armed only when
     * DbUtils.hasDTMF() is true.
     */
    private static final int MAX_TIME_CALL_FAILED = 70 * 1000; // 每次打电话设置的最大的时间
    /**
     * Extra milliseconds added to alarm trigger times that are computed after a blocking step.
     */
    private static final int TIME_COMPENSATION = 300;
    /**
     * Defaults to true and persists between calls, so call(number) reuses the last value passed to
     * call(number, isPrivate).
     */
    private boolean mIsPrivate = true;
    private BroadcastReceiver mPhoneStateBroadcastReceiver;
    private CallReceiver mCallReceiver;
    /**
     * Timeout action. It does not end the task itself; the alarm broadcast it schedules reaches
     * EmgCallBroadcastReceiver, which calls endTask.
     */
    private Runnable mEndCallRunnable = new Runnable() {
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            boolean end = endCall(mContext);
            Log.i(TAG, "run: end makeCall:" + end);
            // The trigger time is now on the elapsed clock, plus how long endCall took, plus 300
            // ms; e.g. if endCall took 40 ms, the alarm is due 340 ms after this line.
            long triggerAtTime = SystemClock.elapsedRealtime() + System.currentTimeMillis() - startTime + TIME_COMPENSATION;
            AlarmTimerUtil.setElapsedRealtimeAlarmTimer(mContext, new Intent("com.vallalor.EmgCallEnd"), triggerAtTime);
        }
    };

    public CallCenter(Context context) {
        this.mContext = context;
        this.mHandler = new Handler();
    }

    public void setPhonNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public void setCallStatusListener(CallStatusListener callStatusListener) {
        this.mCallStatusListener = callStatusListener;
    }

    public void call(String phoneNumber) {
        call(phoneNumber, mIsPrivate);
    }

    /**
     * Stores the number and the privacy flag, which later broadcasts read, then starts the task.
     */
    public void call(String phoneNumber, boolean isPrivate) {
        this.mPhoneNumber = phoneNumber;
        this.mIsPrivate = isPrivate;
        startTask();
    }

    /**
     * Stops tracking without calling endCall. The listener is cleared first, and every unregister
     * helper checks for null or only removes callbacks, so repeated calls do nothing further.
     */
    public void interrupt() {
        mCallStatusListener = null;
        mPhoneNumber = null;
        unregisterOneMinuteAutoEndCallListener();
        unregisterVallalorPhoneStateBroadcast();
        unregisterPhoneStateBroadcast();
    }

    protected void startTask() {
        // An empty or null number throws before any listener is told or any receiver registered.
        if (TextUtils.isEmpty(mPhoneNumber)) {
            throw new NullPointerException("phone number and message not null");
        }
        if (mCallStatusListener != null) {
            mCallStatusListener.startCall();
        }
        // Receivers and the timeout are set up before dialing so that the state changes of this
        // very call are observed; if dialing fails, makeCall calls endTask to undo them.
        registerVallalorPhoneStateBroadcast();
        registerPhoneStateBroadcast();
        registerOneMinuteAutoEndCallListener();
        makeCall(mPhoneNumber);
    }

    protected void endTask() {
        unregisterVallalorPhoneStateBroadcast();
        unregisterPhoneStateBroadcast();
        unregisterOneMinuteAutoEndCallListener();
        if (mCallStatusListener != null) {
            mCallStatusListener.endCall();
        }
    }

    private void registerOneMinuteAutoEndCallListener() {
        registerOneMinuteAutoEndCallListener(0);
    }

    private void registerOneMinuteAutoEndCallListener(long timeCompensation) {
        // Re-arming removes any pending runnable first, so at most one timeout is queued, and each
        // arm restarts the full 70 s window.
        if (DbUtils.hasDTMF()) {
            mHandler.removeCallbacks(mEndCallRunnable);
            mHandler.postDelayed(mEndCallRunnable, MAX_TIME_CALL_FAILED + timeCompensation);
        }
    }

    private void unregisterOneMinuteAutoEndCallListener() {
        if (DbUtils.hasDTMF()) {
            mHandler.removeCallbacks(mEndCallRunnable);
        }
    }

    private boolean isVallalorPhone() {
        // Case-insensitive match on the device model name; on matching models the call-ended
        // callbacks below leave ending to the EmgCallEnd broadcast.
        return Build.MODEL.toLowerCase().contains("vallalor");
    }

    private void registerPhoneStateBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // A fresh receiver is created each time; unregisterPhoneStateBroadcast releases it through
        // the same field.
        mCallReceiver = new CallStatusReceiver();
        mContext.registerReceiver(mCallReceiver, intentFilter);
    }

    private void unregisterPhoneStateBroadcast() {
        if (mCallReceiver != null) {
            mContext.unregisterReceiver(mCallReceiver);
            mCallReceiver = null;
        }
    }

    private void registerVallalorPhoneStateBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // EmgCallEnd is also the action that the timeout's alarm sends.
        intentFilter.addAction("com.vallalor.EmgCallEnd");
        intentFilter.addAction("com.vallalor.EmgCallAccept");
        mPhoneStateBroadcastReceiver = new EmgCallBroadcastReceiver();
        mContext.registerReceiver(mPhoneStateBroadcastReceiver, intentFilter);
    }

    private void unregisterVallalorPhoneStateBroadcast() {
        if (mPhoneStateBroadcastReceiver != null) {
            mContext.unregisterReceiver(mPhoneStateBroadcastReceiver);
            mPhoneStateBroadcastReceiver = null;
        }
    }

    /**
     * Hangs up through reflection: it takes the object returned by TelephonyManager's
     * getITelephony and invokes its endCall. Any exception, including a missing method or denied
     * access, is logged and yields false instead of propagating.
     */
    public boolean endCall(Context context) {
        boolean result = true;
        try {
            TelephonyManager telMag = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> telMagClass = Class.forName(telMag.getClass().getName());
            Method mthGetITelephony = telMagClass.getDeclaredMethod("getITelephony");
            mthGetITelephony.setAccessible(true);
            Object telephonyInterface = mthGetITelephony.invoke(telMag);
            Class<?> telephonyInterfaceClass = Class.forName(telephonyInterface.getClass().getName());
            Method mt = telephonyInterfaceClass.getDeclaredMethod("endCall"); // 反射方法
            mt.invoke(telephonyInterface);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "endCall: ex", e);
            result = false;
        }
        return result;
    }

    /**
     * @param persionNum 要拨打的电话号码
     */
    private void makeCall(String persionNum) {
        try {
            // System apps dial through DialingHandler with a privileged or emergency call action;
            // other apps need the CALL_PHONE permission and send a plain ACTION_CALL.
            if (PackageUtil.isSystemApplication(mContext, PackageUtil.getPackageInfo(mContext).packageName)) {
                String action;
                if (PhoneNumberUtils.isEmergencyNumber(persionNum)) {
                    action = "android.intent.action.CALL_EMERGENCY";
                } else {
                    action = "android.intent.action.CALL_PRIVILEGED";
                }
                DialingHandler dialhandler = new DialingHandler(mContext);
                List<Integer> intentFlags = new ArrayList<Integer>();
                intentFlags.add(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentFlags.add(4);
                DialIntentExtra mExtra = new DialIntentExtra();
                mExtra.keyExtra = "emp_emergencycall";
                mExtra.valueExtra = "TRUE";
                List<DialIntentExtra> listextra = new ArrayList<DialIntentExtra>();
                listextra.add(mExtra);
                dialhandler.handleDialProcess(persionNum, true,
                        action,
                        intentFlags, listextra);
                Log.d(TAG, "make a makeCall " + persionNum);
            } else {
                if (ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "make a makeCall public " + persionNum);
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri data = Uri.parse("tel:" + persionNum);
                    intent.setData(data);
                    // Routes the call to the default calling SIM slot through SimUtils before
                    // starting it.
                    int slotIndex = SimUtils.getDefaultCallSlotId(mContext);
                    intent = SimUtils.generateDialIntent(mContext, slotIndex, intent, null);
                    mContext.startActivity(intent);
                } else {
                    Log.e(TAG, "makeCall: CALL_PHONE permission not granted");
                    // Without permission no call is placed, so the task ends at once and the
                    // listener gets endCall right after startCall.
                    endTask();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            // Any exception while dialing likewise ends the task and unregisters everything.
            endTask();
        }
    }

    private class EmgCallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.vallalor.EmgCallEnd".equals(action)) {
                endTask();
            } else if ("com.vallalor.EmgCallAccept".equals(action)) {
                // Private calls restart the 70 s timeout once answered. Non-private calls stop
                // being tracked and schedule a stopEmgfollow broadcast with SOS_END false, due 300
                // ms plus the duration of interrupt later, as in mEndCallRunnable.
                if (mIsPrivate) {
                    registerOneMinuteAutoEndCallListener();
                } else {
                    //停止服务
                    final long startTime = System.currentTimeMillis();
                    // interrupt is used rather than endTask, so the listener receives no endCall
                    // here.
                    interrupt();
                    final long triggerAtTime = SystemClock.elapsedRealtime() + System.currentTimeMillis() - startTime + TIME_COMPENSATION;
                    final Intent stopEmgIntent = new Intent("com.vallalor.stopEmgfollow");
                    stopEmgIntent.putExtra("SOS_END", false);
                    AlarmTimerUtil.setElapsedRealtimeAlarmTimer(mContext, stopEmgIntent, triggerAtTime);
                }
            }
        }
    }

    private class CallStatusReceiver extends CallReceiver {
        @Override
        protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
            super.onOutgoingCallStarted(ctx, number, start);
            Log.i(TAG, "onOutgoingCallStarted: " + number);
            // Re-arms the timeout from the moment the outgoing call starts, replacing the one set
            // in startTask.
            registerOneMinuteAutoEndCallListener();
        }

        @Override
        protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
            super.onIncomingCallEnded(ctx, number, start, end);
            Log.i(TAG, "onIncomingCallEnded: " + number);
            // On other devices, either an incoming or an outgoing call ending finishes the task.
            if (!isVallalorPhone()) {
                endTask();
            }
        }

        @Override
        protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
            super.onOutgoingCallEnded(ctx, number, start, end);
            Log.i(TAG, "onOutgoingCallEnded: " + number);
            if (!isVallalorPhone()) {
                endTask();
            }
        }
    }

}
