/*
 * Checks the call-ending and overlay helpers in PrivateApis on the default Robolectric release.
 * checkSupportEndCall must report support without storing a cached probe result, and killCall must
 * end the call through TelecomManager, counted by the RecordingTelecomManager shadow. The overlay
 * check must follow the SYSTEM_ALERT_WINDOW app-op and give false for a null context.
 */
package com.vallalor.phonecall.util;

import static com.vallalor.phonecall.PhoneCallTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Process;

import com.vallalor.phonecall.PhoneCallTestSupport.RecordingTelecomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTelecomManager.class)
public class PrivateApisTest {

    @Test
    public void endsCallsThroughTelecomAndNeedsNoProbeOnThisRelease() {
        // The counter is static and shared with other tests, so it is reset before counting.
        RecordingTelecomManager.ended = 0;
        assertTrue(PrivateApis.checkSupportEndCall(app(), "test"));
        // only the API 27 probe writes the cache
        assertEquals(-1, Preferences.getsupportEndCallStatus(app()));

        assertTrue(PrivateApis.killCall(app(), "test"));
        assertEquals(1, RecordingTelecomManager.ended);
    }

    @Test
    public void overlayCheckFollowsTheAppOp() {
        AppOpsManager appOps = app().getSystemService(AppOpsManager.class);
        // The mode is set for this app's own uid and package, the pair the check has to look up.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(PrivateApis.getWindoOverLayAddedOrNot2(app()));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                app().getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(PrivateApis.getWindoOverLayAddedOrNot2(app()));
        assertFalse(PrivateApis.getWindoOverLayAddedOrNot2(null));
    }
}
