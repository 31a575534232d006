/*
 * Tests MainActivity's start-up. Without the dialer permissions it only requests them. Once they
 * are granted, it opens the settings screen for each of accessibility, notification listener
 * access and overlay permission that is still off, then finishes. A pause and resume with no
 * update dialog showing also finishes it. setUp sets the last update check to the current time, so
 * the update check has nothing to do.
 */
package com.vallalor.phonecall;

import static com.vallalor.phonecall.PhoneCallTestSupport.app;
import static com.vallalor.phonecall.PhoneCallTestSupport.grantDialerPermissions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // the last update check was just now, so the check does not go to the network
        app().getSharedPreferences("auto_update", 0).edit()
                .putLong("last_check_time", System.currentTimeMillis()).commit();
    }

    /**
     * Drains every started activity and keeps only the android.settings actions. Inserting at
     * index 0 reverses the start order: if accessibility, then notification listener, then overlay
     * were started, the list reads overlay, notification listener, accessibility.
     */
    private static List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        // newest first; the permission request itself is left out
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getAction().startsWith("android.settings")) {
                actions.add(0, intent.getAction());
            }
        }
        return actions;
    }

    /**
     * Denies the overlay both through Settings.canDrawOverlays and through the app op, so the
     * overlay counts as off under either check.
     */
    private static void denyOverlay() {
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void withPermissionsItOpensEverySettingThatIsOff() {
        grantDialerPermissions();
        denyOverlay();

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(Arrays.asList(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION), startedActions());
    }

    @Test
    public void settingsAlreadyOnAreNotOpened() {
        grantDialerPermissions();
        ShadowSettings.setCanDrawOverlays(true);
        // Accessibility counts as on only when it is enabled and this app's
        // DialerAccessibilityservice appears in the enabled services list as package/class.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, app().getPackageName()
                        + "/com.vallalor.phonecall.services.DialerAccessibilityservice");

        Robolectric.buildActivity(MainActivity.class).setup();

        // With overlay and accessibility on, only notification listener access is left to open.
        assertEquals(Arrays.asList(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), startedActions());
    }

    @Test
    public void asksForThePermissionsThenSetsUpAndFinishes() {
        denyOverlay();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ANSWER_PHONE_CALLS));
        // While the permissions are still being asked for, no settings screen is opened.
        assertTrue(startedActions().isEmpty());

        grantDialerPermissions();
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The result must carry MainActivity.PERMISSIONS_KEY_CHECK_MULTIPLY for the activity to
        // treat it as the answer to its own request.
        activity.onRequestPermissionsResult(MainActivity.PERMISSIONS_KEY_CHECK_MULTIPLY, asked, granted);

        // With the overlay still denied, all three screens open once the permissions are granted,
        // and the activity finishes.
        assertEquals(3, startedActions().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesOnReturnWhenNoUpdateDialogIsShown() {
        grantDialerPermissions();
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(controller.get().isFinishing());

        // The return is what finishes it; straight after the first setup the activity is still
        // alive.
        controller.pause().resume();

        assertTrue(controller.get().isFinishing());
    }
}
