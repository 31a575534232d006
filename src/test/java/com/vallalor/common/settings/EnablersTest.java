/*
 * Tests the Wi-Fi, Bluetooth, airplane mode and location enablers. Each enabler is tied to a
 * TogglePreference whose row is inflated and placed in an activity. A test sets the system state
 * through its shadow or a settings write, then resumes the enabler and checks that the toggle
 * matches. It then taps the toggle or the row and checks the system state or the activity that was
 * started, and finally pauses the enabler. After each test the static settings listener is
 * stopped.
 */
package com.vallalor.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vallalor.common.util.TimerTaskUtils;
import com.vallalor.preference.TogglePreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EnablersTest {

    /**
     * Built as a field initializer, so each test instance gets its own running activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A toggle preference as a settings list shows it: its row inflated and bound. */
    private TogglePreference showPreference(String title) {
        TogglePreference preference = new TogglePreference(activity);
        preference.setTitle(title);
        LinearLayout list = new LinearLayout(activity);
        // The bound row is put into the activity's content, so taps on it are handled as they
        // would be in a shown list.
        list.addView(preference.getView(null, list));
        activity.setContentView(list);
        return preference;
    }

    private static ToggleButton toggleOf(TogglePreference preference) {
        return preference.getToggleButton();
    }

    @After
    public void stopSettingsWatch() {
        // The listener is reached through a static call. Stopping it after every test keeps one
        // test's watch from running on into the next.
        TimerTaskUtils.stopListener();
    }

    @Test
    public void wifiPreferenceShowsAndSwitchesWifi() {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        TogglePreference preference = showPreference("Wi-Fi");
        WifiEnabler enabler = new WifiEnabler(activity, preference);
        // The state is read on resume, so the toggle is checked only after this call.
        enabler.resume();
        assertFalse(toggleOf(preference).isChecked());
        assertEquals("Wi-Fi", ((TextView) preference.getPrefContainer().findViewById(android.R.id.title)).getText());

        toggleOf(preference).performClick();
        // The toggle tap alone turns Wi-Fi on, with no wait or looper step in between.
        assertTrue(wifi.isWifiEnabled());

        // The row opens the first screen that offers the Wi-Fi settings.
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "com.android.settings.WifiSettings";
        // The package manager can then resolve the Wi-Fi settings action to this one component,
        // which the row tap then starts by class name.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_WIFI_SETTINGS), settingsApp);
        preference.getPrefContainer().performClick();
        assertEquals("com.android.settings.WifiSettings",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        enabler.pause();
    }

    @Test
    public void bluetoothPreferenceShowsAndSwitchesBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is turned off before the preference is shown, so the first read on resume
        // finds it off.
        shadowOf(adapter).setEnabled(false);
        TogglePreference preference = showPreference("Bluetooth");
        BluetoothEnabler enabler = new BluetoothEnabler(activity, preference);
        enabler.resume();
        assertFalse(toggleOf(preference).isChecked());

        toggleOf(preference).performClick();
        assertTrue(adapter.isEnabled());
        // After the tap, the toggle stays checked to match the adapter that is now on.
        assertTrue(toggleOf(preference).isChecked());
        enabler.pause();
    }

    @Test
    public void airplanePreferenceFollowsTheSettingAndOpensItsScreen() {
        TogglePreference preference = showPreference("Airplane mode");
        AirplaneModeEnabler enabler = new AirplaneModeEnabler(activity, preference);
        enabler.resume();
        assertFalse(preference.isChecked());

        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // Runs the main looper so that the settings change reaches the enabler's observer before
        // the check.
        ShadowLooper.idleMainLooper();
        assertTrue(preference.isChecked());

        // Only the system may write the setting, so a tap opens the airplane mode screen.
        preference.getPrefContainer().performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        enabler.pause();
    }

    @Test
    public void locationPreferenceShowsTheModeAndOpensItsScreen() {
        // The location mode is set to high accuracy before resume, and the toggle reads it as on.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        TogglePreference preference = showPreference("Location");
        LocationEnabler enabler = new LocationEnabler(activity, preference);
        enabler.resume();
        assertTrue(toggleOf(preference).isChecked());

        preference.getPrefContainer().performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        enabler.pause();
    }
}
