/*
 * Drives the phone-state receiver with real broadcasts and follows the result to the call screen.
 * For a ringing call, ring sets the telephony call state, broadcasts the ringing state and runs
 * the main looper. It then takes the service intent the receiver started, runs IncallService with
 * it by hand and reads the first view added to the window manager. Outgoing calls are checked only
 * by the extras on the started intent, and an idle state must start no service at all.
 */
package com.vallalor.phonecall.receivers;

import static com.vallalor.phonecall.PhoneCallTestSupport.addContact;
import static com.vallalor.phonecall.PhoneCallTestSupport.app;
import static com.vallalor.phonecall.PhoneCallTestSupport.grantDialerPermissions;
import static com.vallalor.phonecall.PhoneCallTestSupport.offerHostProviders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallalor.common.util.SApp;
import com.vallalor.phonecall.R;
import com.vallalor.phonecall.services.IncallService;
import com.vallalor.smartcoverlib.CoverTestData;
import com.vallalor.smartcoverlib.base.sync.SmartcoverRealTimeSyncServiceByLauncher;
import com.vallalor.smartcoverlib.base.sync.SmartcoverSyncServiceByLauncher;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {

    @Before
    public void setUp() {
        // Started services pile up in the shadow application, so clearing them makes
        // getNextStartedService return the one this test's broadcast caused.
        shadowOf(app()).clearStartedServices();
        // Dialer permissions and overlay drawing are granted so the service can add its window;
        // IncallServiceTest shows that without the overlay right no screen appears.
        grantDialerPermissions();
        ShadowSettings.setCanDrawOverlays(true);
        // the plain build: the smart cover build shows the call screen only under a closed cover
        SApp.getApplicationBaseInfo().smartCoverVersion = false;
        offerHostProviders();
    }

    @After
    public void tearDown() {
        // The default EventBus lives for the whole process and keeps sticky events, so a cover
        // status posted by one test would otherwise still be held for the next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Returns views.get(0), so it relies on the call screen being the only view added during the
     * test.
     */
    private static View ring(String number) {
        // The shadow call state is set before the broadcast so that anything querying
        // TelephonyManager sees the same ringing number as the intent extra.
        shadowOf(app().getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Broadcast receivers run on the main looper; idling delivers the broadcast before the
        // started service is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(IncallService.class.getName(), started.getComponent().getClassName());
        // The receiver must ask for display with show=true; an intent without it would start the
        // service without a screen to check.
        assertTrue(started.getBooleanExtra("show", false));
        // Robolectric does not run a started service by itself, so it is created and given the
        // receiver's intent here; the following idle lets it finish adding its view.
        Robolectric.buildService(IncallService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = app().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingShowsTheCallerFromContactsWithAnswerAndDecline() throws Exception {
        addContact("Anna", "Berg", "0701234567");

        View screen = ring("0701234567");

        assertEquals("Anna Berg", text(screen, R.id.name));
        assertEquals("0701234567", text(screen, R.id.phoneNumber));
        assertEquals("Incoming call", text(screen, R.id.callStateLabel));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.inCommingCallControl).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.answerCallButton).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.endCallButton).getVisibility());
    }

    @Test
    public void unknownCallerShowsTheNumberAlone() {
        View screen = ring("0709999999");

        // With no contact match, the number moves into the name field and the separate number line
        // is hidden.
        assertEquals("0709999999", text(screen, R.id.name));
        assertEquals(View.GONE, screen.findViewById(R.id.phoneNumber).getVisibility());
    }

    @Test
    public void aCoverClosedInTheCoverAppShowsTheCallOnTheCover() {
        // Switching to the cover build after setUp means the call screen now needs the cover
        // reported closed before the call rings.
        SApp.getApplicationBaseInfo().smartCoverVersion = true;
        CoverTestData.offer(CoverTestData.COVER_APP);
        CoverTestData.offer(CoverTestData.LAUNCHER);
        // The real-time sync service is created before the cover data changes; the services it
        // starts on creation are cleared so the next started one comes from the status change.
        Robolectric.buildService(SmartcoverRealTimeSyncServiceByLauncher.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app()).clearStartedServices();

        CoverTestData.addStatus(CoverTestData.COVER_APP, 100, true, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The status row added above leads to a started sync intent service, which is run here by
        // hand so the closed cover reaches the app before the call rings.
        Robolectric.buildIntentService(SmartcoverSyncServiceByLauncher.class,
                shadowOf(app()).getNextStartedService()).create().handleIntent();
        View screen = ring("0709999999");

        assertEquals(View.VISIBLE, screen.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_cover_mode).getVisibility());
    }

    @Test
    public void outgoingCallStartsTheConnectedScreen() {
        app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "112"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app()).getNextStartedService();
        // The outgoing path puts the number and isOutCall on the intent and stamps start_time in
        // seconds; the check allows up to 4 seconds between the receiver's clock read and this
        // one.
        assertEquals("112", started.getStringExtra("phone_number"));
        assertTrue(started.getBooleanExtra("isOutCall", false));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - started.getLongExtra("start_time", 0)) < 5);
    }

    @Test
    public void otherPhoneStatesStartNothing() {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();

        // An idle state with no number must not start IncallService or any other service.
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
