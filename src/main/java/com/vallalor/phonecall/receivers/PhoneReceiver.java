package com.vallalor.phonecall.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vallalor.phonecall.services.IncallService;

/**
 * Starts the call screen: a ringing phone state starts IncallService for the incoming call, a new
 * outgoing call starts it for the dialled number. Offhook and idle are followed by IncallService's
 * own receiver once it runs.
 */
public class PhoneReceiver extends BroadcastReceiver {
    public static final String TAG = PhoneReceiver.class.getSimpleName();

    /* Extras read by IncallService.onStartCommand */
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_IS_RINGING = "isRinging";
    public static final String EXTRA_IS_OUT_CALL = "isOutCall";
    public static final String EXTRA_START_TIME = "start_time";
    public static final String EXTRA_SHOW = "show";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Log.d(TAG, "phone state " + state);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                startCallScreen(context,
                        intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER), false);
            }
        } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            startCallScreen(context, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER), true);
        }
    }

    private void startCallScreen(Context context, String number, boolean isOutCall) {
        final Intent service = new Intent(context, IncallService.class);
        service.putExtra(EXTRA_PHONE_NUMBER, number);
        service.putExtra(EXTRA_IS_RINGING, !isOutCall);
        service.putExtra(EXTRA_IS_OUT_CALL, isOutCall);
        // seconds, as IncallService compares it with the clock and the call log in seconds
        service.putExtra(EXTRA_START_TIME, System.currentTimeMillis() / 1000);
        service.putExtra(EXTRA_SHOW, true);
        // IncallService goes to the foreground in onCreate, as a start from the background needs.
        ContextCompat.startForegroundService(context, service);
    }
}
