/*
 * Verifies that two different Bluetooth headset broadcasts, a connection-state change and an
 * audio-state change, are each relayed once as the app's own BLUTOOTH_STATE_CHANGE broadcast. The
 * sent list is filtered by action because it also holds the two headset intents the test sent
 * itself.
 */
package com.vallalor.phonecall.receivers;

import static com.vallalor.phonecall.PhoneCallTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateReceiverTest {

    @Test
    public void relaysHeadsetChangesToTheCallScreen() {
        app().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        // The audio intent carries no extras, so the relay must not depend on a state value being
        // present.
        app().sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        int relayed = 0;
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (Intent intent : sent) {
            if ("com.vallalor.phonecall.BLUTOOTH_STATE_CHANGE".equals(intent.getAction())) {
                relayed++;
            }
        }
        assertEquals(2, relayed);
    }
}
