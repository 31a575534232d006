/*
 * Checks that the emergency cover centre service runs while the stored emergency-mode switch is
 * on, reports its state as a sticky EmergencyServiceEvent on the default EventBus, and stops
 * itself on the stop broadcast, or at creation when the switch is off. setUp binds
 * LContentProvider to the FavoriteContact authority so that the switch can be stored, and grants
 * the phone, SMS and location permissions. tearDown removes all sticky events, so one test's
 * running state does not carry into the next.
 */
package com.vallalor.smartcover;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.emporialauncherrebuild.LContentProvider;
import com.vallalor.smartcoverlib.base.events.EmergencyServiceEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCoverCenterServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(LContentProvider.class, FavoriteContact.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private boolean running() {
        // Reads the last sticky EmergencyServiceEvent; the service must have posted one before
        // this is called.
        return EventBus.getDefault().getStickyEvent(EmergencyServiceEvent.class).isRunning();
    }

    @Test
    public void runsUntilTheStopBroadcast() {
        // 1 stores the emergency-mode switch as on before the service is created.
        FavoriteContact.Global.putInt(app.getContentResolver(), "emergency_mode_on", 1);
        ServiceController<EmergencyCoverCenterService> service =
                Robolectric.buildService(EmergencyCoverCenterService.class).create().startCommand(0, 1);
        assertTrue(running());

        app.sendBroadcast(new Intent("com.vallalor.stopEmgfollow"));
        // Idling the main looper delivers the stop broadcast to the running service.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The service is destroyed after it stops, and the event checked next must then report
        // that it is not running.
        service.destroy();
        assertFalse(running());
    }

    @Test
    public void withTheSwitchOffItStopsAtOnce() {
        // With the switch stored as 0, creating the service is enough to make it stop; no start
        // command is sent.
        FavoriteContact.Global.putInt(app.getContentResolver(), "emergency_mode_on", 0);

        assertTrue(shadowOf(Robolectric.buildService(EmergencyCoverCenterService.class).create().get())
                .isStoppedBySelf());
    }
}
