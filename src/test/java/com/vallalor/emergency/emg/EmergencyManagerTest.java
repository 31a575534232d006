/*
 * Tests EmergencyManager directly, without the service. One test checks that a second start during
 * the start prompt places only one call. Another checks that ending early removes the GPS
 * listener. The third checks that a DTMF '0' heard on the microphone during a call ends the chain
 * and schedules an alarm one hour ahead. The Microphone class feeds AudioRecord through
 * ShadowAudioRecord, and tearDown removes it again.
 */
package com.vallalor.emergency.emg;

import static com.vallalor.emergency.EmergencyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.os.SystemClock;

import com.vallalor.emergency.utils.DbUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class EmergencyManagerTest {

    /** The microphone: silence, or the DTMF tone of '0' (941 Hz + 1336 Hz) once the caller presses it. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * volatile because the test thread changes it while the thread that reads audio keeps
         * polling it.
         */
        volatile boolean mPressed;
        /**
         * Keeps counting across reads, so the tone stays continuous from one buffer to the next
         * instead of restarting at phase zero.
         */
        private long mSample;

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, mSample++) {
                // Treats the stream as 8000 samples per second. For example, sample 4000 is t =
                // 0.5 s.
                double t = mSample / 8000.0;
                // Each sine has amplitude 8000, so their sum stays within ±16000, well inside the
                // range of a short.
                audioData[offsetInShorts + i] = mPressed ? (short) (8000 * (Math.sin(2 * Math.PI * 941 * t)
                        + Math.sin(2 * Math.PI * 1336 * t))) : 0;
            }
            // Always reports the whole request as filled and never returns a short read or an
            // error.
            return sizeInShorts;
        }
    }

    @After
    public void tearDown() {
        // The source is static in the shadow, so it must be cleared or a later test would read
        // this microphone.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Scans every broadcast sent so far for the one-hour notify action with status START; returns
     * null if there is none.
     */
    private Intent findOneHourStart() {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.vallalor.emergency1hournotify".equals(intent.getAction())
                    && "START".equals(intent.getStringExtra("status"))) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aSecondSosDuringTheStartPromptPlacesOneCall() {
        offerLauncherProvider();
        readySim();
        grantSosPermissions();
        addContact(0, 11, "Anna", "+4311111", false);

        EmergencyManager manager = new EmergencyManager(app(), 1, null);
        manager.callNormalNumber(DbUtils.query(app()));
        // The second request arrives 1000 ms into the prompt, while the first request is still
        // waiting.
        idleFor(1000);
        manager.callNormalNumber(DbUtils.query(app()));
        idleFor(5200);
        assertEquals("tel:+4311111", shadowOf(app()).getNextStartedActivity().getData().toString());
        // After the prompt, exactly one call intent exists: the second request did not queue
        // another call.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void endingTheSosBeforeTheLocationIsSentStopsTheGps() {
        offerLauncherProvider();
        readySim();
        grantSosPermissions();
        addContact(0, 11, "Anna", "+4311111", false);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, callNormalNumber registers exactly one update listener while it waits
        // for a fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        EmergencyManager manager = new EmergencyManager(app(), 1, null);
        manager.callNormalNumber(DbUtils.query(app()));
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        // Ending before any fix arrives must unregister that listener; the count goes from 1 to 0.
        manager.endEmergencyCall();
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    @Test
    public void dtmfZeroDuringTheCallStopsTheChain() throws InterruptedException {
        ShadowBuild.setModel("Vallalor_S2");
        offerLauncherProvider();
        readySim();
        grantSosPermissions();
        addContact(0, 11, "Anna", "+4311111", false);
        addContact(1, 12, "Ben", "+4322222", false);
        Microphone microphone = new Microphone();
        ShadowAudioRecord.setSource(microphone);

        EmergencyManager manager = new EmergencyManager(app(), 1, null);
        manager.callNormalNumber(DbUtils.query(app()));
        idleFor(5200);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals("tel:+4311111", call.getData().toString());

        // Anna presses 0 during the call.
        microphone.mPressed = true;
        // Tone detection does not run on the main looper, so the test polls in real time for up to
        // 20 s and idles on each pass to let results posted to the main thread run.
        long deadline = System.currentTimeMillis() + 20000;
        while (findOneHourStart() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        // Releases the key so the microphone goes back to silence for the rest of the test.
        microphone.mPressed = false;
        assertNotNull(findOneHourStart());

        // The chain is over: Ben is not called, and the auto answer window ends in an hour.
        idleFor(10000);
        assertNull(shadowOf(app()).getNextStartedActivity());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm end = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, end.getType());
        // The alarm was set 10000 ms of clock time before this line, so its expected trigger is
        // now − 10000 + 3600000 ms. For example, with the clock at 20000 the expected value is
        // 3610000, with 1000 ms of tolerance.
        assertEquals(SystemClock.elapsedRealtime() - 10000 + 60 * 60 * 1000, end.getTriggerAtMs(), 1000);
    }
}
