/*
 * Runs the SOS chain from end to end under Robolectric. EmergencyController starts
 * EmergencyCenterService, which sends a prompt SMS to a contact that gets messages and waits until
 * that SMS is reported sent before calling them. It calls each contact in turn and then texts the
 * GPS location to the contacts that get messages. setUp gives every test the same two contacts:
 * the first gets messages and the second does not. The tests step the chain by reporting SMS
 * sends, finishing calls and advancing the clock. They also cover the stop broadcast, the call
 * mark broadcast and the prompt shown when the switch is off.
 */
package com.vallalor.emergency.emg;

import static com.vallalor.emergency.EmergencyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;

import com.vallalor.common.settings.EmergencyController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCenterServiceTest {

    /**
     * Shadow of the default SmsManager. It keeps only the latest multipart send, so a test must
     * read it or clear it before the next send replaces it.
     */
    private ShadowSmsManager mSms;

    @Before
    public void setUp() {
        offerLauncherProvider();
        grantSosPermissions();
        readySim();
        mSms = shadowOf(SmsManager.getDefault());
        // The first contact is flagged to get messages and the second is not; each test's
        // expectations about who gets an SMS depend on this split.
        addContact(0, 11, "Anna", "+4311111", true);
        addContact(1, 12, "Ben", "+4322222", false);
    }

    /** The SOS button's path: the bound local service starts the centre, which runs the chain. */
    private ServiceController<EmergencyCenterService> startSos() {
        // The controller is only resumed and idled after the local service is offered, so the
        // queued work from onResume has run before the SOS request is made.
        offerLocalEmergencyService();
        EmergencyController controller = new EmergencyController(app());
        controller.onResume();
        idle();
        controller.startEmergencyService();
        // Robolectric records a startService intent without running the service, so the test takes
        // the recorded intent and replays it into a service it builds itself.
        Intent started = nextStartedService(EmergencyCenterService.class);
        assertEquals("com.vallalor.emporialauncherrebuild.emergencycallservice.Emergencycallservice.bringup",
                started.getAction());
        ServiceController<EmergencyCenterService> service =
                Robolectric.buildService(EmergencyCenterService.class, started).create().startCommand(0, 1);
        idleFor(5200); // the start prompt
        return service;
    }

    /**
     * Enables the GPS provider and stores a last-known fix at 48.2, 16.37 stamped with the current
     * time, so the location SMS has coordinates without waiting for an update.
     */
    private void knownLocation() {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2);
        location.setLongitude(16.37);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls check the calls in
     * the order they were placed; if no activity was started, this throws a NullPointerException.
     */
    private void assertCalled(String number) {
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getData().toString());
    }

    @Test
    public void sosCallsTheContactsInTurnThenSendsTheLocation() {
        setEmergencySwitch(true);
        knownLocation();

        startSos();

        // Anna first gets the prompt SMS, then the call.
        assertEquals("+4311111", mSms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        reportSmsSent("+4311111");
        assertCalled("+4311111");
        finishCall();
        // Advances the clock past the gap between calls, so the second contact's call has been
        // placed.
        idleFor(5000);
        assertCalled("+4322222");
        // Clears the prompt SMS so that the next message read after the round can only be the
        // location.
        mSms.clearLastSentMultipartTextMessageParams();
        finishCall();
        idleFor(5000);

        // After the round, the location goes by SMS to the contacts that get messages.
        ShadowSmsManager.TextMultipartParams gps = mSms.getLastSentMultipartTextMessageParams();
        assertEquals("+4311111", gps.getDestinationAddress());
        // The parts are joined because a long text may be split over several parts; latitude and
        // longitude appear joined by '+' in the maps query.
        assertTrue(String.join("", gps.getParts()).contains("maps.google.com/maps?q=48.2+16.37"));
    }

    @Test
    public void everyContactThatGetsMessagesGetsTheLocation() {
        setEmergencySwitch(true);
        // A third contact that gets messages is added, so the location has to reach two numbers.
        addContact(2, 13, "Carl", "+4333333", true);
        knownLocation();
        startSos();
        reportSmsSent("+4311111");
        assertCalled("+4311111");
        finishCall();
        idleFor(5000);
        assertCalled("+4322222");
        finishCall();
        idleFor(5000);
        // The third contact also gets the prompt SMS first, and the test must report it sent
        // before the call appears.
        reportSmsSent("+4333333");
        assertCalled("+4333333");
        finishCall();
        idleFor(5000);

        // The first location SMS goes to the first contact. The next send only shows up after this
        // one is reported sent, so the location goes out one number at a time, in contact order.
        assertEquals("+4311111", mSms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        reportSmsSent("+4311111");
        ShadowSmsManager.TextMultipartParams gps = mSms.getLastSentMultipartTextMessageParams();
        assertEquals("+4333333", gps.getDestinationAddress());
        assertTrue(String.join("", gps.getParts()).contains("maps.google.com/maps?q=48.2+16.37"));
    }

    @Test
    public void sosMarksItsCallsForThisAppsCallScreen() {
        setEmergencySwitch(true);
        startSos();

        Intent mark = null;
        // Keeps the last matching broadcast, so if several marks were sent the newest is checked.
        // If none was sent, mark stays null and the assertion below throws.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.vallalor.EmgType".equals(intent.getAction())) {
                mark = intent;
            }
        }
        // The mark is limited to this app's own package, and it names the number being called,
        // which is the first contact.
        assertEquals(app().getPackageName(), mark.getPackage());
        assertEquals("+4311111", mark.getStringExtra("number"));
    }

    @Test
    public void aStopBetweenTwoCallsPlacesNoFurtherCall() {
        setEmergencySwitch(true);
        startSos();
        reportSmsSent("+4311111");
        assertCalled("+4311111");
        // The first call has already ended when the stop arrives, so the test shows that the gap
        // before the second call is cut short.
        finishCall();

        app().sendBroadcast(new Intent("com.vallalor.stopEmgfollow").putExtra("SOS_END", true));
        // Five seconds is long enough for the second call to have started if the chain were still
        // running.
        idleFor(5000);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void stopBroadcastEndsTheChain() {
        setEmergencySwitch(true);
        ServiceController<EmergencyCenterService> service = startSos();
        reportSmsSent("+4311111");
        assertCalled("+4311111");

        app().sendBroadcast(new Intent("com.vallalor.stopEmgfollow").putExtra("SOS_END", true));
        idle();
        // The stop makes the service stop itself right away, while the call is still active.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Ending the call after the stop must not lead on to the next contact.
        finishCall();
        idleFor(5000);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void sosWithTheSwitchOffAsksToSwitchItOn() {
        setEmergencySwitch(false);
        offerLocalEmergencyService();
        EmergencyController controller = new EmergencyController(app());
        controller.onResume();
        idle();
        controller.startEmergencyService();

        // With the switch off, the centre is never started; an activity is opened instead that
        // asks the user to switch the mode on.
        assertNull(nextStartedService(EmergencyCenterService.class));
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.vallalor.emergncyactivity", prompt.getAction());
        assertEquals("askDialog", prompt.getStringExtra("type"));
    }
}
