/*
 * Robolectric tests for EmergencyCallService, run with RecordingTelecomManager as the telecom
 * shadow. The first test creates, starts and destroys the service at once, then advances the
 * looper by 6000 and checks that no started activity is an ACTION_CALL. The second test marks the
 * phone as in a call in both TelephonyManager and TelecomManager. It then expects creating the
 * service to raise the shadow's shown counter once.
 */
package com.vallalor.emergency.emg;

import static com.vallalor.emergency.EmergencyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.vallalor.common.util.SystemStatus;
import com.vallalor.phonecall.PhoneCallTestSupport.RecordingTelecomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTelecomManager.class)
public class EmergencyCallServiceTest {

    @Test
    public void aServiceStoppedBeforeItsFirstCallDoesNotDial() {
        offerLauncherProvider();
        readySim();
        grantSosPermissions();
        setEmergencySwitch(true);
        addContact(0, 11, "Anna", "+4311111", false);

        Robolectric.buildService(EmergencyCallService.class).create().startCommand(0, 1).destroy();
        // Lets posted and delayed work run, so a dial that still fired after destroy would appear
        // among the started activities.
        idleFor(6000);
        Intent started;
        // Drains every started activity, so any ACTION_CALL among them fails the test, not just
        // the first.
        while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
    }

    @Test
    public void startedDuringACallItBringsBackTheCallScreen() {
        grantSosPermissions();
        // The counter is static and outlives a test, so it is reset before counting.
        RecordingTelecomManager.shown = 0;
        shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(app().getSystemService(TelecomManager.class)).setIsInCall(true);

        Robolectric.buildService(EmergencyCallService.class).create();

        assertTrue(SystemStatus.phoneIsInUse());
        assertEquals(1, RecordingTelecomManager.shown);
    }
}
