/*
 * Checks that the launcher's copy of the cover status follows the cover app. Once the real-time
 * listener service has been created, a status change in the cover app's data starts
 * SmartcoverSyncServiceByLauncher. Running that service's work and then loading the status through
 * CoverDataInteractor yields a sticky CoverStatus event that reports the cover on and enabled. A
 * second test checks that the listener runs with a foreground notification. Sticky events are
 * removed after each test because EventBus.getDefault() is shared by all tests.
 */
package com.vallalor.smartcoverlib.base.sync;

import static android.os.Looper.getMainLooper;
import static com.vallalor.smartcoverlib.CoverTestData.COVER_APP;
import static com.vallalor.smartcoverlib.CoverTestData.LAUNCHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.vallalor.smartcoverlib.CoverTestData;
import com.vallalor.smartcoverlib.base.data.CoverDataInteractor;
import com.vallalor.smartcoverlib.base.model.CoverStatus;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartcoverSyncServiceByLauncherTest {

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void aCoverStatusChangeInTheCoverAppReachesTheLauncherCopy() {
        Application app = RuntimeEnvironment.getApplication();
        CoverTestData.offer(COVER_APP);
        CoverTestData.offer(LAUNCHER);
        Robolectric.buildService(SmartcoverRealTimeSyncServiceByLauncher.class).create();
        // Idling the main looper lets the listener finish its setup; the services started so far
        // are then cleared, so the next started service is one started after the status change.
        shadowOf(getMainLooper()).idle();
        shadowOf(app).clearStartedServices();

        CoverTestData.addStatus(COVER_APP, 100, true, true);
        shadowOf(getMainLooper()).idle();

        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SmartcoverSyncServiceByLauncher.class.getName(), sync.getComponent().getClassName());
        // The service is only created, not started, so the intent's work is run by calling
        // onHandleIntent directly.
        Robolectric.buildService(SmartcoverSyncServiceByLauncher.class, sync).create().get().onHandleIntent(sync);
        // The status is read below from the sticky CoverStatus event, not from a return value.
        new CoverDataInteractor(app).loadCoverStatus(null);
        assertTrue(EventBus.getDefault().getStickyEvent(CoverStatus.class).isCoverOnAndEnabled());
    }

    @Test
    public void theCoverListenerRunsInTheForeground() {
        SmartcoverRealTimeSyncServiceByLauncher listener =
                Robolectric.buildService(SmartcoverRealTimeSyncServiceByLauncher.class).create().get();

        assertNotNull(shadowOf(listener).getLastForegroundNotification());
    }
}
