package com.vallalor.emergency.emg;

import static com.vallalor.emergency.EmergencyTestSupport.app;
import static com.vallalor.emergency.EmergencyTestSupport.grantSosPermissions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void startedDuringACallItBringsBackTheCallScreen() {
        grantSosPermissions();
        RecordingTelecomManager.shown = 0;
        shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(app().getSystemService(TelecomManager.class)).setIsInCall(true);

        Robolectric.buildService(EmergencyCallService.class).create();

        assertTrue(SystemStatus.phoneIsInUse());
        assertEquals(1, RecordingTelecomManager.shown);
    }
}
