/*
 * Relays Bluetooth headset connection and audio state changes as one app-specific broadcast so
 * other parts of the app can react.
 */
package com.vallalor.phonecall.receivers;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StateReceiver extends BroadcastReceiver {
    public static final String TAG = StateReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            // A missing extra reads as disconnected. The state is only logged and is not put into
            // the relayed intent.
            int mBluetoothHeadsetState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                    BluetoothProfile.STATE_DISCONNECTED);
            Log.d(TAG, "mBluetoothBroadcastReceiver mBluetoothHeadsetState:" + mBluetoothHeadsetState);
            // Both branches send the same action with no extras, so listeners must query the
            // current Bluetooth state themselves.
            Intent indrectintent = new Intent("com.vallalor.phonecall.BLUTOOTH_STATE_CHANGE");
            context.sendBroadcast(indrectintent);
        } else if (intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
            // A missing extra defaults to audio disconnected.
            int mBluetoothHeadsetAudioState = intent.getIntExtra(
                    BluetoothProfile.EXTRA_STATE,
                    BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            Log.d(TAG, "mBluetoothBroadcastReceiver mBluetoothHeadsetAudioState:" + mBluetoothHeadsetAudioState);
            Intent indrectintent = new Intent("com.vallalor.phonecall.BLUTOOTH_STATE_CHANGE");
            context.sendBroadcast(indrectintent);
        }
    }
}
