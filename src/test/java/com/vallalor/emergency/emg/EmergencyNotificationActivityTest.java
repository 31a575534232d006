/*
 * Tests the prompt shown when SOS is pressed while emergency mode is off. The prompt is shown by
 * EmergencyNotificationActivity as an overlay popup, or by EmergencyNotification from a service.
 * With a contact present, Yes writes emergency_mode_on = 1, broadcasts the new status and
 * finishes. Without contacts, Yes shows a tip that opens the emergency settings. When the cover is
 * reported closed, the activity hands the prompt over to the cover keypad activity, where a touch
 * on the answer area switches the mode on. tearDown clears sticky EventBus events so that a cover
 * status from one test cannot reach the next.
 */
package com.vallalor.emergency.emg;

import static com.vallalor.emergency.EmergencyTestSupport.*;
import static com.vallalor.smartcoverlib.CoverTestData.LAUNCHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.emergency.EmergencyActivity;
import com.vallalor.emergency.R;
import com.vallalor.emergency.emg.cover.notification.activity.EmergencyNotificationCoverModeActivity;
import com.vallalor.smartcoverlib.CoverTestData;
import com.vallalor.smartcoverlib.base.data.CoverDataInteractor;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmergencyNotificationActivityTest {

    /**
     * Ids of the Yes button and the text view in the common library's popup, which the prompt uses
     * for its overlay.
     */
    private static final int COMMON_YES = com.vallalor.common.R.id.cm_popup_btn_yes;
    private static final int COMMON_INFO = com.vallalor.common.R.id.cm_popup_delete_info;

    @Before
    public void setUp() {
        offerLauncherProvider();
        setEmergencySwitch(false);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** As EmgLocalCoverService asks when SOS is pressed with the switch off. */
    private Activity showSwitchOffPrompt() {
        // The prompt is started as an activity. The test takes the recorded intent and builds the
        // activity itself, with setup() running it through to resumed.
        EmergencyNotificationActivity.showEmergencyNotification(app(), R.string.emergency_swicthoff_notification,
                "askDialog");
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(EmergencyNotificationActivity.class, prompt).setup().get();
    }

    @Test
    public void yesSwitchesEmergencyModeOnAndBroadcastsIt() {
        addContact(0, 11, "Anna", "+4311111", true);
        Activity activity = showSwitchOffPrompt();
        assertEquals(activity.getString(R.string.emergency_swicthoff_notification),
                ((TextView) findInOverlay(activity, COMMON_INFO)).getText().toString());

        findInOverlay(activity, COMMON_YES).performClick();
        // Lets the work posted by the click run before the setting and the broadcasts are read.
        idleFor(100);
        assertEquals(1, FavoriteContact.Global.getInt(activity.getContentResolver(), "emergency_mode_on"));
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // Takes the newest broadcast, which is the one the click sent.
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.vallalor.emergency.updateStatus", update.getAction());
        assertTrue(update.getBooleanExtra("status", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesWithoutContactsLeadsToTheEmergencySettings() {
        Activity activity = showSwitchOffPrompt();
        findInOverlay(activity, COMMON_YES).performClick();

        // With no emergency contacts, the mode is not switched on.
        assertEquals(0, FavoriteContact.Global.getInt(activity.getContentResolver(), "emergency_mode_on"));
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tip's Yes button shares the common popup id, and it leads to EmergencyActivity.
        tip.findViewById(COMMON_YES).performClick();
        assertEquals(EmergencyActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServicePromptSwitchesOnWithYes() {
        // The service-side prompt needs no activity; its popup is looked up in the overlay of the
        // application context.
        new EmergencyNotification(app(), null).showEmergencyNotification("askDialog",
                R.string.emergency_swicthoff_notification);
        findInOverlay(app(), COMMON_YES).performClick();
        assertEquals(1, FavoriteContact.Global.getInt(app().getContentResolver(), "emergency_mode_on"));
    }

    @Test
    public void aClosedCoverShowsThePromptOnTheCoverKeypad() {
        addContact(0, 11, "Anna", "+4311111", true);
        CoverTestData.offer(LAUNCHER);
        CoverTestData.addStatus(LAUNCHER, 100, true, true);
        // Loads the stored cover status, and idle() lets the load finish, so that the prompt sees
        // the cover as closed.
        new CoverDataInteractor(app()).loadCoverStatus(null);
        idle();

        Activity activity = showSwitchOffPrompt();
        // On a closed cover, the activity finishes at once and starts the cover-mode activity in
        // its place.
        assertTrue(activity.isFinishing());
        Intent coverIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmergencyNotificationCoverModeActivity.class.getName(), coverIntent.getComponent().getClassName());

        Activity cover = Robolectric.buildActivity(EmergencyNotificationCoverModeActivity.class, coverIntent)
                .setup().get();
        assertEquals(cover.getString(R.string.emergency_swicthoff_notification),
                ((TextView) cover.findViewById(R.id.tv_emergency_notification_text)).getText().toString());
        View enter = cover.findViewById(com.vallalor.smartcoverlib.R.id.vw_answer_call_touch_area);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) on the answer area is enough; no ACTION_UP follows.
        enter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1, FavoriteContact.Global.getInt(cover.getContentResolver(), "emergency_mode_on"));
        assertTrue(cover.isFinishing());
    }
}
