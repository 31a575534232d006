package com.vallalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Insets;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ActivityWithCoverSupportTest {

    /** A screen on the app's base class, with the notch spacer its layouts carry. */
    public static class Screen extends ActivityWithCoverSupport {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            ImageView notch = new ImageView(this);
            notch.setId(R.id.notch_view);
            notch.setVisibility(View.GONE);
            root.addView(notch);
            setContentView(root);
        }
    }

    @Test
    public void startsWithBarsHiddenAndSizesTheNotchSpacer() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        int flags = screen.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        assertTrue((screen.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The window reports a 80 px notch, then the screen gains focus.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null);
        screen.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        screen.onWindowFocusChanged(true);

        View notch = screen.findViewById(R.id.notch_view);
        assertEquals(View.VISIBLE, notch.getVisibility());
        assertEquals(80, notch.getLayoutParams().height);
    }

    @Test
    public void closingTheCoverEndsTheScreen() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        ShadowSystemProperties.override("hallsensor.status", "close");
        screen.sendBroadcast(new Intent("com.vallalor.broadcast.ACTION_COVER"));
        ShadowLooper.idleMainLooper();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCoverBroadcastWithTheCoverOpenKeepsTheScreen() {
        ShadowSystemProperties.override("hallsensor.status", "open");
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        screen.sendBroadcast(new Intent("com.vallalor.broadcast.ACTION_COVER"));
        ShadowLooper.idleMainLooper();

        assertFalse(screen.isFinishing());
    }
}
