/*
 * Checks under Robolectric that AlarmTimerUtil puts one exact RTC wake-up alarm into the
 * AlarmManager at the given time, carrying the given intent, and that a cancel with a new intent
 * of the same action removes it.
 */
package com.vallalor.common.settings.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTimerUtilTest {

    @Test
    public void setsAnExactWakeUpAlarmAndCancelsIt() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent silentEnds = new Intent("com.vallalor.settings.silentmode");
        // The trigger time is one minute ahead and is compared exactly below, so the utility must
        // pass it through unchanged.
        long at = System.currentTimeMillis() + 60000;

        AlarmTimerUtil.setRtcWakeUpAlarmTimer(context, silentEnds, at);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at, alarm.getTriggerAtMs());
        // The alarm must also be allowed to fire while the device is idle in doze mode.
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals("com.vallalor.settings.silentmode", shadowOf(alarm.operation).getSavedIntent().getAction());

        // A fresh Intent with only the same action is enough to cancel, because pending intents
        // are matched by action and not by object identity.
        AlarmTimerUtil.cancelAlarmTimer(context, new Intent("com.vallalor.settings.silentmode"));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
