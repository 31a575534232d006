/*
 * Drives the floating status bar under Robolectric through FloatWindowManager and
 * FloatWindowStatusBarView. The first test seeds sticky battery and ringer state, creates the
 * window and resumes the view. It then checks the battery, silent and clock views, and checks that
 * later signal and battery changes, delivered on the main looper, swap the icons. The window is
 * removed at the end. The second test builds the view directly to check the dual-call signal
 * display and how cover mode hides parts.
 */
package com.vallalor.common.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.contacts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowStatusBarViewTest {

    /**
     * Returns the resource id the view's drawable was created from, read through its Robolectric
     * shadow; the view must hold a drawable made from a resource.
     */
    private static int iconOf(View bar, int id) {
        return shadowOf(((ImageView) bar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statusBarWindowShowsSignalBatteryAndTime() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sticky so the view can still read it after it starts listening later; a
        // level of 45 out of 100 must show as status_battery_2.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        // The static viewWidth and viewHeight fields are read only after the window is created:
        // full width, and the height of the status bar layout dimension.
        FloatWindowManager.createStatusBarWindow(app);
        FloatWindowStatusBarView bar = FloatWindowManager.getStatusBarView();
        assertTrue(FloatWindowManager.isStatusBarWindowShowing());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, FloatWindowStatusBarView.viewWidth);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.status_bar_layout_height),
                FloatWindowStatusBarView.viewHeight);

        // Only after onResume and an idle main looper must the view show the seeded state: battery
        // icon status_battery_2, and the silent icon visible for vibrate mode.
        bar.onResume();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.status_battery_2, iconOf(bar, R.id.status_bar_battery));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.status_bar_silent).getVisibility());
        String time = ((TextView) bar.findViewById(R.id.status_bar_center)).getText().toString();
        // Only the clock's shape is checked, hours and minutes followed by anything, because the
        // actual time varies; the assertion message shows the text on failure.
        assertTrue(time, time.matches("\\d{1,2}:\\d{2}.*"));

        // A GSM strength of -60 with every other technology left empty must map to
        // status_signal_4.
        SignalStrength strong = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-60, 0, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr());
        // Setting the strength on the telephony shadow notifies the registered listeners, and they
        // run once the looper is idled.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(strong);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.status_signal_4, iconOf(bar, R.id.status_bar_signal));

        // A full battery, 100 out of 100, must move the icon to status_battery_4.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.status_battery_4, iconOf(bar, R.id.status_bar_battery));

        // The view is paused before the window is removed, and afterwards the manager must report
        // no window showing.
        bar.onPause();
        FloatWindowManager.removeStatusBarWindow(app);
        assertFalse(FloatWindowManager.isStatusBarWindowShowing());
    }

    @Test
    public void callScreenShowsTheCallingSimAndCoverHidesTheOperator() {
        FloatWindowStatusBarView bar = new FloatWindowStatusBarView(RuntimeEnvironment.getApplication(), true);
        bar.setIsInDualCall();
        // In dual-call state the given operator name is shown and these arguments must produce
        // status_signal_1.
        bar.updateSignalIconWhenCall("Operator 2", 2, 1);
        assertEquals("Operator 2", ((TextView) bar.findViewById(R.id.status_bar_operator)).getText().toString());
        assertEquals(R.drawable.status_signal_1, iconOf(bar, R.id.status_bar_signal));

        // Cover mode hides the whole operator container as GONE, and hideStatusBarIcons does the
        // same to the icons container.
        bar.setCoverMode(true);
        assertEquals(View.GONE, bar.findViewById(R.id.status_bar_operator_container).getVisibility());
        bar.hideStatusBarIcons();
        assertEquals(View.GONE, bar.findViewById(R.id.status_bar_icons_container).getVisibility());
    }
}
