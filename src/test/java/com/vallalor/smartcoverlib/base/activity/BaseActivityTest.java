/*
 * Opens the app's cover-mode emergency prompt, a BaseActivity, and checks the cover screen: where
 * its fragment sits, the icon colour fade, and that a touch on the deny area finishes it. Two
 * tests first load the cover status through CoverDataInteractor, so the prompt can read it when it
 * starts. The status with the latest time decides whether the prompt hands over to
 * EmergencyNotificationActivity. tearDown removes all sticky events so a loaded status does not
 * carry into the next test.
 */
package com.vallalor.smartcoverlib.base.activity;

import static android.os.Looper.getMainLooper;
import static com.vallalor.smartcoverlib.CoverTestData.LAUNCHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.vallalor.emergency.emg.EmergencyNotificationActivity;
import com.vallalor.emergency.emg.cover.notification.activity.EmergencyNotificationCoverModeActivity;
import com.vallalor.smartcoverlib.CoverTestData;
import com.vallalor.smartcoverlib.R;
import com.vallalor.smartcoverlib.base.data.CoverDataInteractor;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The cover library's screen, as the app's cover-mode emergency prompt uses it. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Builds the prompt with type "askDialog" and a string resource, and runs it through setup, so
     * it is created, started and resumed.
     */
    private static BaseActivity showPrompt() {
        Intent prompt = new Intent(RuntimeEnvironment.getApplication(), EmergencyNotificationCoverModeActivity.class)
                .putExtra("type", "askDialog")
                .putExtra("resId", com.vallalor.emergency.R.string.emergency_swicthoff_notification);
        return Robolectric.buildActivity(EmergencyNotificationCoverModeActivity.class, prompt).setup().get();
    }

    /**
     * Returns the fill colour of the path named "outline1" inside the vector icon with the given
     * id.
     */
    private static int outlineColor(Activity activity, int iconId) {
        VectorMasterView icon = activity.findViewById(iconId);
        return icon.getPathModelByName("outline1").getFillColor();
    }

    @Test
    public void coverScreenFadesInItsKeypadAndHandsDenyToThePrompt() {
        BaseActivity activity = showPrompt();

        LinearLayout fragmentContainer = activity.findViewById(R.id.ll_cover_screen_fragment);
        // The fragment's view must be the second child, at index 1, of the container.
        assertSame(activity.getCoverScreenFragment().getView(), fragmentContainer.getChildAt(1));
        // The icons are drawn black and fade to white.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Color.WHITE, outlineColor(activity, R.id.vmv_answer_call));
        assertEquals(Color.WHITE, outlineColor(activity, R.id.vmv_favorites_contact_three));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) with no ACTION_UP is enough to finish the activity.
        activity.findViewById(R.id.vw_deny_call_touch_area)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOpenCoverHandsThePromptToTheOpenScreen() {
        CoverTestData.offer(LAUNCHER);
        CoverTestData.addStatus(LAUNCHER, 100, true, true);
        // The status with the later time, 200, has the cover flag off, so the prompt must treat
        // the cover as open.
        CoverTestData.addStatus(LAUNCHER, 200, false, true);
        // The callback is null, so the status reaches the prompt only through what the load posts.
        new CoverDataInteractor(RuntimeEnvironment.getApplication()).loadCoverStatus(null);

        Activity activity = showPrompt();

        assertTrue(activity.isFinishing());
        assertEquals(EmergencyNotificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedCoverKeepsTheCoverScreen() {
        CoverTestData.offer(LAUNCHER);
        CoverTestData.addStatus(LAUNCHER, 100, true, true);
        // The only status has the cover on, so the prompt stays.
        new CoverDataInteractor(RuntimeEnvironment.getApplication()).loadCoverStatus(null);

        assertFalse(showPrompt().isFinishing());
    }
}
