/*
 * Links an EmergencyController to a real EmgLocalCoverService by making the shadow application
 * answer the controller's bind intent with the service's own binder. The test then switches
 * emergency mode on and off. It checks that the controller reports enabled, that the stored switch
 * becomes 0, and that the stop request goes to EmergencyCenterService.
 */
package com.vallalor.smartcover;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.settings.EmergencyController;
import com.vallalor.emergency.emg.EmergencyCenterService;
import com.vallalor.emporialauncherrebuild.LContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmgLocalCoverServiceTest {

    @Test
    public void theBoundSwitchIsStoredAndSwitchingOffStopsTheSosCentre() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LContentProvider.class, FavoriteContact.AUTHORITY);
        EmgLocalCoverService service = Robolectric.buildService(EmgLocalCoverService.class).create().get();
        ComponentName component = new ComponentName(app, EmgLocalCoverService.class);
        // The bind answer only applies to an intent that matches this action and component, so the
        // controller's bind must use both.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vallalor.emporialauncherrebuild.startLocalEmgService").setComponent(component),
                component, service.onBind(new Intent()));
        EmergencyController controller = new EmergencyController(app);
        // onResume starts the bind, and the idle after it delivers the connection, so the toggles
        // below go through the bound service.
        controller.onResume();
        shadowOf(getMainLooper()).idle();

        controller.toggleSwitch(true);
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.getEnabled());

        controller.toggleSwitch(false);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, FavoriteContact.Global.getInt(app.getContentResolver(), "emergency_mode_on"));
        // getNextStoppedService returns the oldest stop request not yet read, which must be the
        // one for the SOS centre.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(EmergencyCenterService.class.getName(), stopped.getComponent().getClassName());
    }
}
