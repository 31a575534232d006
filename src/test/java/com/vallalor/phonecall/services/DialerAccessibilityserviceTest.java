/*
 * Feeds window-state accessibility events to the dialer accessibility service and reads which
 * com.vallalor.phonecall. broadcasts it sends. The system in-call screen is reported as soon as it
 * comes to the top. Launcher reports depend on the ActivateLauncherCheck broadcasts the test
 * sends, carrying the backtolauncher extra as true or false.
 */
package com.vallalor.phonecall.services;

import static com.vallalor.phonecall.PhoneCallTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialerAccessibilityserviceTest {
    private static final String PHONECALL = "com.vallalor.phonecall.";
    private DialerAccessibilityservice service;

    @Before
    public void setUp() {
        service = Robolectric.setupService(DialerAccessibilityservice.class);
    }

    private void windowOnTop(String pkg, String cls) {
        // Registering the component makes the package and class resolvable through the package
        // manager, which the event alone does not do.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, cls));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(cls);
        service.onAccessibilityEvent(event);
        // Advancing 600 ms of looper time runs anything the service posted with a delay up to that
        // long, so its broadcast is already recorded when the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static List<String> sentActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            // Actions under the prefix are kept with the prefix removed; the test's own
            // ActivateLauncherCheck broadcasts are dropped by the LauncherCheck filter, leaving
            // only what the service sent.
            if (intent.getAction().startsWith(PHONECALL) && !intent.getAction().contains("LauncherCheck")) {
                actions.add(intent.getAction().substring(PHONECALL.length()));
            }
        }
        return actions;
    }

    private static void send(String action, boolean backToLauncher) {
        app().sendBroadcast(new Intent(PHONECALL + action)
                .putExtra(DialerAccessibilityservice.EXTRA_BACKTOLAUNCHER, backToLauncher));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsTheSystemInCallScreenOnTop() {
        windowOnTop("com.android.incallui", "com.android.incallui.InCallActivity");

        assertEquals(1, sentActions().size());
        assertEquals("CallWindow_Up", sentActions().get(0));
    }

    @Test
    public void reportsTheLauncherOnlyWhileArmed() {
        // Trace: this first launcher event comes before any check and sends nothing. After the
        // true check, the launcher gives LauncherOnTop. After the false check, the launcher sends
        // nothing, and the mail window then gives LauncherNotOnTop.
        windowOnTop("com.android.launcher3", "com.android.launcher3.Launcher");
        send("ActivateLauncherCheck", true);
        windowOnTop("com.android.launcher3", "com.android.launcher3.Launcher");
        send("ActivateLauncherCheck", false);
        windowOnTop("com.android.launcher3", "com.android.launcher3.Launcher");
        windowOnTop("com.example.mail", "com.example.mail.Inbox");

        assertEquals("[LauncherOnTop, LauncherNotOnTop]", sentActions().toString());
    }
}
