/*
 * Sends one SMS per task and waits for a sent status or a timeout. Subclasses supply the number
 * and text; startTask checks them, registers a receiver for the app's own sent-status broadcast,
 * starts a 30-second timer and sends. A sendSuccess for the current number ends the task. If none
 * comes, the timer resends once and starts again, and a second expiry ends the task anyway.
 * endTask releases the receiver and timer, and subclasses override it to chain further sends or
 * notify listeners.
 */
package com.vallalor.emergency.utils;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.vallalor.common.util.Log;
import com.vallalor.emergency.receiver.SmsReceiver;

import java.util.ArrayList;

public abstract class SmsCenter {

    private static final String TAG = "SmsCenter";

    /**
     * Per-attempt timeout in milliseconds (30 s); with the single resend a task ends about 60 s
     * after starting at most.
     */
    private static final int MAX_TIME_SEND_FAILED = 30 * 1000;


    protected Context mContext;
    /**
     * False on the first attempt and true after the resend; the timeout Runnable uses it to choose
     * between resending and giving up.
     */
    protected boolean mTimeOutOrSendFailed = false;
    protected Handler mHandler;
    private SmsReceiver mSmsSendStatusReceiver;
    private SmsManager mSmsManager;
    /**
     * Increased on every send so each PendingIntent gets its own request code and its number extra
     * is not merged with an earlier one.
     */
    private int mSendRequestCode;

    public SmsCenter(Context context) {
        this.mContext = context;
        this.mHandler = new Handler();
        this.mSmsManager = SmsManager.getDefault();
    }

    protected abstract String getNumber();

    protected abstract String getContent();

    protected void startTask() {
        String phoneNumber = getNumber();
        String msgContent = getContent();
        // An empty number or text throws NullPointerException before any receiver or timer is set
        // up.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(msgContent)) {
            throw new NullPointerException("phone number and message not null");
        }
        // Each new task starts on its first attempt.
        mTimeOutOrSendFailed = false;
        registerSmsBroadcast();
        registerHalfMinuteSendSmsTimeOutListener();
        sms(phoneNumber, msgContent);
    }

    protected void endTask() {
        unregisterSmsBroadcast();
        unregisterHalfMinuteSendSmsTimeOutListener();
    }

    protected void registerSmsBroadcast() {
        // Only one send-status receiver may be active at a time
        unregisterSmsBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        // Matches the action built in sendMsg; only senders holding SEND_SMS can reach this
        // receiver.
        intentFilter.addAction("SMS_SENT_ACTION");
        mContext.registerReceiver(mSmsSendStatusReceiver = new SmsBroadcastReceiver(), intentFilter,
                Manifest.permission.SEND_SMS, null);
    }

    protected void unregisterSmsBroadcast() {
        if (mSmsSendStatusReceiver != null) {
            mContext.unregisterReceiver(mSmsSendStatusReceiver);
            mSmsSendStatusReceiver = null;
        }
    }

    protected void registerHalfMinuteSendSmsTimeOutListener() {
        // Removing before posting keeps at most one timeout pending.
        mHandler.removeCallbacks(mSendSmsTimeOutRunnable);
        mHandler.postDelayed(mSendSmsTimeOutRunnable,MAX_TIME_SEND_FAILED);
    }

    protected void unregisterHalfMinuteSendSmsTimeOutListener() {
        mHandler.removeCallbacks(mSendSmsTimeOutRunnable);
    }

    protected void sms(String phoneNumber, String msgContent) {
        // Without SEND_SMS nothing is sent, but the timer still runs and ends the task after two
        // timeouts.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            sendMsg(phoneNumber, msgContent);
        }
    }

    private class SmsBroadcastReceiver extends SmsReceiver {

        @Override
        protected void sendSuccess(String number) {
            super.sendSuccess(number);
            // A late status from an earlier task must not end the current one.
            if (TextUtils.equals(number, getNumber())) {
                endTask();
            }
        }
    }

    private Runnable mSendSmsTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mTimeOutOrSendFailed) {
                mTimeOutOrSendFailed = true;
                sms(getNumber(), getContent());
                registerHalfMinuteSendSmsTimeOutListener();
            } else {
                endTask();
            }
        }
    };

    private void sendMsg(String phoneNumber, String msgContent) {
        Intent intent = new Intent("SMS_SENT_ACTION");
        // Limiting the status intent to this package keeps the broadcast inside the app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("number", phoneNumber);
        PendingIntent sendIntent = PendingIntent.getBroadcast(mContext, mSendRequestCode++, intent,
                PendingIntent.FLAG_IMMUTABLE);
        ArrayList<String> divideContents = mSmsManager.divideMessage(msgContent);
        ArrayList<PendingIntent> pilist = new ArrayList<>();
        // Only the last part carries the status intent, so one status arrives per message; a text
        // split into three parts gets null, null, sendIntent.
        for (int cnt = 0; cnt < divideContents.size(); cnt++) {
            if (cnt + 1 == divideContents.size()) {
                pilist.add(sendIntent);
            } else {
                pilist.add(null);
            }
        }
        Log.d(TAG, "StarEmgCall pending SMS number:" + phoneNumber);
        Log.d(TAG, "StarEmgCall size:" + divideContents.size());
        // No delivery intents are passed, so only the sent status is tracked.
        mSmsManager.sendMultipartTextMessage(phoneNumber, null, divideContents, pilist, null);
    }

}
