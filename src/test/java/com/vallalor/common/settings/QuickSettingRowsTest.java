/*
 * Tests the rows of the floating quick-setting panel: Wi-Fi, flashlight, silent, alarm, mobile
 * data, emergency, and a plain button row. showPanel registers the launcher's content provider and
 * writes the emergency mode flag. It also binds an in-process stub as the emergency service, then
 * builds an activity showing the panel and runs the main looper. Each test prepares a shadow
 * system state first, reads the row's switch or subtitle, taps the switch or the left button, and
 * checks the system change or the started intent. waitFor polls for results that arrive later, and
 * the alarm tests supply a fake alarm provider.
 */
package com.vallalor.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.vallalor.common.SwitchVallalor;
import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.statusbar.FloatWindowQuickSettingView;
import com.vallalor.contacts.R;
import com.vallalor.emg.aidl.EmgRemoteService;
import com.vallalor.emporialauncherrebuild.LContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingRowsTest {

    private Activity activity;
    /**
     * Shared between the service stub and the assertions: the stub reads and writes it, and the
     * tests set or check it directly.
     */
    private boolean emergencySwitch;

    /** The emergency service the launcher offers (bound through the manifest's action). */
    private final EmgRemoteService.Stub emergencyService = new EmgRemoteService.Stub() {
        @Override
        public boolean getSwitch() {
            return emergencySwitch;
        }

        @Override
        public void setSwitchStattus(boolean switchOn) {
            emergencySwitch = switchOn;
        }

        @Override
        public void StartSOS() {
        }
    };

    /** The quick-setting panel, inflated from its layout into a screen. */
    private FloatWindowQuickSettingView showPanel() {
        return showPanel(0);
    }

    private FloatWindowQuickSettingView showPanel(int emergencyModeOn) {
        // The provider must be registered before putInt, because the flag is written through it.
        Robolectric.setupContentProvider(LContentProvider.class, FavoriteContact.AUTHORITY);
        FavoriteContact.Global.putInt(appContext().getContentResolver(), "emergency_mode_on", emergencyModeOn);
        // Any bind to this component name is answered with the stub, inside the same process.
        shadowOf(appContext()).setComponentNameAndServiceForBindService(
                new ComponentName(appContext(), "com.vallalor.smartcover.EmgLocalCoverService"), emergencyService);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatWindowQuickSettingView panel = new FloatWindowQuickSettingView(activity);
        activity.setContentView(panel);
        // Runs posted work, such as the service connection and the first state reads, before the
        // panel is returned.
        ShadowLooper.idleMainLooper();
        return panel;
    }

    private static SwitchVallalor switchOf(LisItemSwitchWidget row) {
        return (SwitchVallalor) row.findViewById(R.id.switch_button);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Tries up to 2000 rounds of 10 ms, about 20 seconds in all. It returns quietly when time
        // runs out, so each caller asserts the condition again afterwards.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            // Each round idles the main looper, so results posted back to it get applied.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void wifiRowShowsAndSwitchesWifi() throws Exception {
        final WifiManager wifi = (WifiManager) appContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        FloatWindowQuickSettingView panel = showPanel();
        LisItemSwitchWidget row = panel.findViewById(R.id.quick_setting_wifi);
        assertFalse(switchOf(row).isChecked());
        assertEquals("Wi-Fi", ((TextView) row.findViewById(R.id.title)).getText().toString());

        switchOf(row).performClick();
        // The Wi-Fi change is awaited instead of checked right away, so a change that lands later
        // is still seen.
        waitFor(() -> wifi.isWifiEnabled());
        assertTrue(wifi.isWifiEnabled());

        row.findViewById(R.id.left_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void flashlightRowLightsTheTorch() throws Exception {
        CameraManager cameras = (CameraManager) appContext().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(back);
        // The camera reports a flash and faces backwards. The tap below is expected to light the
        // torch on this camera, with id "0".
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        // The flash feature is also declared at the package manager, apart from the camera itself.
        shadowOf(appContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        LisItemSwitchWidget row = showPanel().findViewById(R.id.quick_setting_flash_light);
        assertFalse(switchOf(row).isChecked());
        switchOf(row).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(switchOf(row).isChecked());
    }

    @Test
    public void silentRowShowsSilenceAndSwitchesItOff() throws Exception {
        AudioManager audio = (AudioManager) appContext().getSystemService(Context.AUDIO_SERVICE);
        // Notification policy access is granted here. Without it, as the next test shows, the left
        // button opens the access settings instead.
        shadowOf((NotificationManager) appContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        SilentSwitchWidget row = showPanel().findViewById(R.id.quick_setting_silent);
        // The row is resumed by hand before its switch and subtitle are read.
        row.onResume();
        assertTrue(switchOf(row).isChecked());
        assertEquals("Always", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());

        switchOf(row).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        row.onPause();
    }

    @Test
    public void silentRowWithoutDoNotDisturbAccessOpensThatSetting() {
        SilentSwitchWidget row = showPanel().findViewById(R.id.quick_setting_silent);
        row.findViewById(R.id.left_button).performClick();
        // The start is read from the application's shadow rather than the activity's.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started.getAction());
    }

    @Test
    public void alarmRowShowsTheNextAlarm() throws Exception {
        // The system's formatted next alarm is set to "Mon 07:30". The row's subtitle must then
        // contain the time, and its switch turns on.
        Settings.System.putString(appContext().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 07:30");
        final AlarmSwitchWidget row = showPanel().findViewById(R.id.quick_setting_alarm);
        row.onResume();
        waitFor(() -> switchOf(row).isChecked());

        assertTrue(switchOf(row).isChecked());
        assertTrue(((TextView) row.findViewById(R.id.subtitle)).getText().toString().contains("07:30"));
        // Switching an alarm that is not this maker's opens the alarm app.
        switchOf(row).performClick();
        assertEquals(android.provider.AlarmClock.ACTION_SHOW_ALARMS,
                shadowOf(activity).getNextStartedActivity().getAction());
        row.onPause();
    }

    /** The maker's alarm app's provider: one alarm at 00:00 on the days of {@link #days}. */
    public static class AlarmProvider extends ContentProvider {
        /**
         * Static, so a test can change it between queries. It is the bit mask of days described at
         * the test that sets it.
         */
        static int days;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Returns one row whatever the query. Its four values fill the requested projection in
            // order, so the projection must name four columns, and the last of them takes days.
            cursor.addRow(new Object[] {0, 0, 1, days});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static String weekdayIn(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        // A short weekday name in the default locale plus a space, matching how the subtitle
        // begins.
        return new SimpleDateFormat("EE").format(day.getTime()) + " ";
    }

    @Test
    public void alarmRowShowsTheDayTheMakersAlarmRingsNext() throws Exception {
        PackageInfo alarmApp = new PackageInfo();
        alarmApp.packageName = "com.vallalor.deskclock";
        shadowOf(appContext().getPackageManager()).installPackage(alarmApp);
        // The package and provider are registered under the same name, so the row can find the
        // maker's alarm app and query it.
        Robolectric.setupContentProvider(AlarmProvider.class, "com.vallalor.deskclock");
        // Every day but today and tomorrow (bit 0 Monday .. bit 6 Sunday): it rings the day after tomorrow.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 through Saturday as 7, so (today + 5) % 7 is today's bit
        // and (today + 6) % 7 is tomorrow's. For Wednesday (4), that gives bits 2 and 3, and days
        // is 0x73. The next set day is then Friday, two days on.
        AlarmProvider.days = 0x7f & ~(1 << (today + 5) % 7) & ~(1 << (today + 6) % 7);
        final AlarmSwitchWidget row = showPanel().findViewById(R.id.quick_setting_alarm);
        final TextView subtitle = row.findViewById(R.id.subtitle);
        row.onResume();
        waitFor(() -> subtitle.getText().toString().startsWith(weekdayIn(2)));
        assertTrue(subtitle.getText().toString().startsWith(weekdayIn(2)));

        // A one-shot alarm (no day) at 00:00 rings tomorrow.
        AlarmProvider.days = 0;
        // The alarm-changed broadcast makes the row query the provider again, this time with no
        // days set.
        appContext().sendBroadcast(new Intent("android.intent.action.ALARM_CHANGED"));
        waitFor(() -> subtitle.getText().toString().startsWith(weekdayIn(1)));
        assertTrue(subtitle.getText().toString().startsWith(weekdayIn(1)));
        row.onPause();
    }

    @Test
    public void mobileDataRowShowsAndSwitchesDataAndOpensTheOperatorSettings() {
        TelephonyManager phone = (TelephonyManager) appContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDataEnabled(true);
        // Data is on and the SIM is ready, so the row shows its switch checked along with a
        // data-usage subtitle.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        Intent operatorSettings = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.phone";
        settingsApp.activityInfo.name = "com.android.phone.NetworkSetting";
        // The operator settings action resolves to this component, which the left button then
        // starts by class name.
        shadowOf(appContext().getPackageManager()).addResolveInfoForIntent(operatorSettings, settingsApp);

        LisItemSwitchWidget row = showPanel().findViewById(R.id.quick_setting_mobile);
        assertTrue(switchOf(row).isChecked());
        assertTrue(((TextView) row.findViewById(R.id.subtitle)).getText().toString().startsWith("Mobile data used: "));
        assertEquals(View.VISIBLE, switchOf(row).getVisibility());
        switchOf(row).performClick();
        // The tap turns mobile data off at once, and the switch follows.
        assertFalse(phone.isDataEnabled());
        assertFalse(switchOf(row).isChecked());

        row.findViewById(R.id.left_button).performClick();
        assertEquals("com.android.phone.NetworkSetting",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emergencyRowShowsTheModeAndSwitchesItOff() {
        emergencySwitch = true;
        // The emergency flag 1 and the stub's true value together make the row start out checked.
        LisItemSwitchWidget row = showPanel(1).findViewById(R.id.quick_setting_emergency);
        assertTrue(switchOf(row).isChecked());

        switchOf(row).performClick();
        assertFalse(emergencySwitch);
        // Switching off both sets the service's switch to false and sends the stop broadcast as
        // the first broadcast.
        assertEquals("com.vallalor.STOPSOS",
                shadowOf(appContext()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void emergencySwitchTappedBeforeTheServiceAnswersIsIgnored() {
        Robolectric.setupContentProvider(LContentProvider.class, FavoriteContact.AUTHORITY);
        shadowOf(appContext()).setComponentNameAndServiceForBindService(
                new ComponentName(appContext(), "com.vallalor.smartcover.EmgLocalCoverService"), emergencyService);
        // The controller is used on its own here, without a panel, so the test can act before and
        // after the service connects.
        EmergencyController controller = new EmergencyController(appContext());
        controller.onResume();
        // The bind is accepted; the service connects once the main looper runs.
        controller.toggleSwitch(true);
        // The tap is made before the service has connected, so the service's switch stays off.
        assertFalse(emergencySwitch);

        ShadowLooper.idleMainLooper();
        controller.toggleSwitch(true);
        assertTrue(emergencySwitch);
        controller.onPause();
    }

    @Test
    public void buttonRowShowsOnlyItsTitleAndTakesTaps() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the anonymous subclass can count taps through a final reference.
        final int[] taps = {0};
        ListItemButtonWidget row = new ListItemButtonWidget(activity, null) {
            @Override
            public void onClick(View view) {
                taps[0]++;
            }
        };
        // The row is built in code rather than inflated, so the inflation callback is called by
        // hand to set up its views.
        row.onFinishInflate();
        assertEquals(View.GONE, switchOf(row).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.icon).getVisibility());
        row.findViewById(R.id.left_button).performClick();
        assertEquals(1, taps[0]);
    }

    private static android.app.Application appContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
