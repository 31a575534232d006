/*
 * Maps each phone state broadcast to an int state and compares it with the previous state kept in
 * this instance. That comparison yields the outgoing-start, incoming-end and outgoing-end hooks.
 * Subclasses override these hooks, which do nothing here. The fields carry state between
 * broadcasts only when the same receiver instance gets all of them.
 */
package com.vallalor.emergency.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Follows the phone state broadcasts (and the outgoing-call broadcast for the number) and turns
 * their transitions into call start and end hooks. Register it for
 * TelephonyManager.ACTION_PHONE_STATE_CHANGED and Intent.ACTION_NEW_OUTGOING_CALL.
 */
public class CallReceiver extends BroadcastReceiver {

    /**
     * Starts idle, so an idle broadcast before any call triggers no hook.
     */
    private int mLastState = TelephonyManager.CALL_STATE_IDLE;
    private Date mCallStartTime;
    private boolean mIsIncoming;
    private String mSavedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // Only records the dialled number for the offhook that follows; the call state is left
            // unchanged.
            mSavedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Any state text other than offhook or ringing, including a missing extra, counts as idle.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        }
        onCallStateChanged(context, state, number);
    }

    private void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts of the same state, for example two ringing ones, are handled once.
        if (mLastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                mIsIncoming = true;
                mCallStartTime = new Date();
                mSavedNumber = number;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off hook after ringing is an answered incoming call; otherwise we are dialling.
                if (mLastState != TelephonyManager.CALL_STATE_RINGING) {
                    mIsIncoming = false;
                    mCallStartTime = new Date();
                    // Offhook broadcasts often carry no number, so the one saved from the
                    // outgoing-call broadcast is kept.
                    if (number != null) {
                        mSavedNumber = number;
                    }
                    onOutgoingCallStarted(context, mSavedNumber, mCallStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Idle straight after ringing is a missed call, which has no hook.
                if (mLastState != TelephonyManager.CALL_STATE_RINGING) {
                    if (mIsIncoming) {
                        // Trace: idle, ringing, offhook, idle. The start time is from ringing,
                        // because offhook after ringing does not reset it.
                        onIncomingCallEnded(context, mSavedNumber, mCallStartTime, new Date());
                    } else {
                        onOutgoingCallEnded(context, mSavedNumber, mCallStartTime, new Date());
                    }
                }
                break;
            default:
                break;
        }
        // Updated only after the switch, so the checks above compare against the previous state.
        mLastState = state;
    }

    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }
}
