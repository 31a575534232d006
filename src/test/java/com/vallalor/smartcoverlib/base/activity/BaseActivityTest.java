package com.vallalor.smartcoverlib.base.activity;

import static android.os.Looper.getMainLooper;
import static com.vallalor.smartcoverlib.CoverTestData.LAUNCHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;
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
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static int outlineColor(CoverScreenActivity activity, int iconId) {
        VectorMasterView icon = activity.findViewById(iconId);
        return icon.getPathModelByName("outline1").getFillColor();
    }

    @Test
    public void coverScreenFadesInItsKeypadAndHandsKeysToThePresenters() {
        CoverScreenActivity activity = Robolectric.buildActivity(CoverScreenActivity.class).setup().get();

        LinearLayout fragmentContainer = activity.findViewById(R.id.ll_cover_screen_fragment);
        assertSame(activity.getCoverScreenFragment().getView(), fragmentContainer.getChildAt(1));
        // The icons are drawn black and fade to white.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Color.WHITE, outlineColor(activity, R.id.vmv_answer_call));
        assertEquals(Color.WHITE, outlineColor(activity, R.id.vmv_favorites_contact_three));

        int[] areas = {R.id.vw_favorite_contact_one_touch_area, R.id.vw_favorite_contact_two_touch_area,
                R.id.vw_favorite_contact_three_touch_area, R.id.vw_answer_call_touch_area,
                R.id.vw_deny_call_touch_area, R.id.vw_up_touch_area, R.id.vw_down_touch_area,
                R.id.vw_torch_touch_area};
        for (int area : areas) {
            touch(activity.findViewById(area), MotionEvent.ACTION_DOWN);
        }
        // Up is taken by the fragment's presenter, so the activity's presenter never sees it.
        assertEquals(Arrays.asList("favourite1", "favourite2", "favourite3", "enter", "deny", "down", "torch"),
                activity.keys);
    }

    @Test
    public void cameraTellsAClickFromALongPressAndItsRelease() {
        CoverScreenActivity activity = Robolectric.buildActivity(CoverScreenActivity.class).setup().get();
        View camera = activity.findViewById(R.id.vw_camera_touch_area);

        touch(camera, MotionEvent.ACTION_DOWN);
        touch(camera, MotionEvent.ACTION_UP);
        shadowOf(getMainLooper()).idle();
        touch(camera, MotionEvent.ACTION_DOWN);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(camera, MotionEvent.ACTION_UP);

        assertEquals(Arrays.asList("camera", "cameraLong", "cameraReleased"), activity.keys);
    }

    @Test
    public void anOpenCoverClosesTheCoverScreen() {
        CoverTestData.offer(LAUNCHER);
        CoverTestData.addStatus(LAUNCHER, 100, true, true);
        CoverTestData.addStatus(LAUNCHER, 200, false, true);
        new CoverDataInteractor(RuntimeEnvironment.getApplication()).loadCoverStatus(null);

        CoverScreenActivity activity = Robolectric.buildActivity(CoverScreenActivity.class).setup().get();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedCoverKeepsTheCoverScreen() {
        CoverTestData.offer(LAUNCHER);
        CoverTestData.addStatus(LAUNCHER, 100, true, true);
        new CoverDataInteractor(RuntimeEnvironment.getApplication()).loadCoverStatus(null);

        assertFalse(Robolectric.buildActivity(CoverScreenActivity.class).setup().get().isFinishing());
    }
}
