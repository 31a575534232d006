/*
 * Checks what happens when the application starts under Robolectric, which builds the application
 * class named in the manifest. The singletons handed out by SApp, VallalorContactsApplication and
 * GlobalEnv must all be that same object. The base info SApp exposes must hold the values this
 * test build expects, and the three real-time sync services must be among those started. The
 * activity lifecycle monitor must report the current activity. A second test stores a launcher
 * cover status first and runs onCreate again to check that start posts it as a sticky CoverStatus
 * event.
 */
package com.vallalor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mediatek.contacts.GlobalEnv;
import com.vallalor.common.util.SApp;
import com.vallalor.emergency.emg.EmergencyRealTimeSyncBleServiceByLauncher;
import com.vallalor.emergency.emg.EmergencyRealTimeSyncServiceByLauncher;
import com.vallalor.smartcoverlib.CoverTestData;
import com.vallalor.smartcoverlib.base.model.CoverStatus;
import com.vallalor.smartcoverlib.base.sync.SmartcoverRealTimeSyncServiceByLauncher;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VallalorContactsApplicationTest {

    @Test
    public void startSetsUpTheApplicationFromTheManifest() {
        SApp app = (SApp) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VallalorContactsApplication);
        assertSame(app, SApp.getApplication());
        assertSame(app, VallalorContactsApplication.getInstance());
        assertSame(app, GlobalEnv.getApplicationContext());

        SApp.ApplicationBaseInfo info = SApp.getApplicationBaseInfo();
        assertEquals("google", info.channel);
        assertEquals("1.0", info.versionName);
        assertTrue(info.fullVersion);
        assertTrue(info.smartCoverVersion);
        assertFalse(SApp.isLauncherMixApp());
        assertTrue(info.isDebugMode);
        assertEquals("http://www.vendor-debug.example/cgi-bin/contacts", info.serverUrl);
        assertEquals("http://www.vendor-debug.example/cgi-bin/contacts/contacts.apk", info.apkUrl);
        assertNotNull(info.cacheDir);
        assertNotNull(SApp.getAutoStartPermission());

        List<String> started = new ArrayList<>();
        // All started services are drained from the shadow's queue; their order and any other
        // services are not checked, and containsAll only asks that the three sync services are
        // among them.
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.containsAll(Arrays.asList(EmergencyRealTimeSyncServiceByLauncher.class.getName(),
                EmergencyRealTimeSyncBleServiceByLauncher.class.getName(),
                SmartcoverRealTimeSyncServiceByLauncher.class.getName())));

        // setup() takes the activity through creation, start and resume, after which the monitor
        // must report it as the current activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, SApp.getActivityLifecycleMonitor().currentActivity);
    }

    @Test
    public void startPostsTheStoredCoverStatus() {
        CoverTestData.offer(CoverTestData.LAUNCHER);
        CoverTestData.addStatus(CoverTestData.LAUNCHER, 100, true, true);

        // onCreate is called a second time by hand because Robolectric created the application
        // before the cover status was stored.
        RuntimeEnvironment.getApplication().onCreate();

        // removeStickyEvent both returns the event and clears it, so it does not carry over into
        // later tests.
        assertTrue(EventBus.getDefault().removeStickyEvent(CoverStatus.class).isCoverOnAndEnabled());
    }
}
