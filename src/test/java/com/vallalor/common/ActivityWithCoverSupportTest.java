/*
 * Checks ActivityWithCoverSupport through VallalorCoverDetailActivity. The screen starts full
 * screen with its navigation and status bars hidden. A cover broadcast finishes it only while the
 * "hallsensor.status" system property reads "close".
 */
package com.vallalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.vallalor.contacts.VallalorCoverDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/** The base class, through the app's cover tips screen that is built on it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWithCoverSupportTest {

    private static Activity screen() {
        // setup takes the screen through create, start and resume before any check runs.
        return Robolectric.buildActivity(VallalorCoverDetailActivity.class).setup().get();
    }

    /** The cover broadcast; "cover" true keeps the screen's own receiver out of it. */
    private static void coverBroadcast(Activity screen) {
        screen.sendBroadcast(new Intent("com.vallalor.broadcast.ACTION_COVER").putExtra("cover", true));
        // Idling the main looper delivers the broadcast to registered receivers before the
        // assertions run.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startsWithBarsHidden() {
        Activity screen = screen();

        int flags = screen.getWindow().getDecorView().getSystemUiVisibility();
        // Masks out the two flags and expects both to be set. Other visibility bits do not matter.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        assertTrue((screen.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void closingTheCoverEndsTheScreen() {
        Activity screen = screen();

        // The property is set after the screen exists, so its value must be read when the
        // broadcast arrives for the screen to finish.
        ShadowSystemProperties.override("hallsensor.status", "close");
        coverBroadcast(screen);

        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCoverBroadcastWithTheCoverOpenKeepsTheScreen() {
        // With "open" set before the screen is built, the same broadcast leaves the screen
        // running.
        ShadowSystemProperties.override("hallsensor.status", "open");
        Activity screen = screen();

        coverBroadcast(screen);

        assertFalse(screen.isFinishing());
    }
}
