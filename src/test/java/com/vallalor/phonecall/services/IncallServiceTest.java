/*
 * Runs IncallService under Robolectric with the intents PhoneReceiver sends, then reads and clicks
 * the views it adds to the window manager. Telephony call state, phone-state broadcasts, sticky
 * cover status events and the contacts provider drive the phone side. Answer and end requests are
 * counted in RecordingTelecomManager's static counters, which setUp resets. Each test reuses one
 * ServiceController, so a second call reaches the same service instance through onStartCommand;
 * the two-call, second-caller and cover cases are built this way.
 */
package com.vallalor.phonecall.services;

import static com.vallalor.phonecall.PhoneCallTestSupport.addCall;
import static com.vallalor.phonecall.PhoneCallTestSupport.addContact;
import static com.vallalor.phonecall.PhoneCallTestSupport.app;
import static com.vallalor.phonecall.PhoneCallTestSupport.grantDialerPermissions;
import static com.vallalor.phonecall.PhoneCallTestSupport.offerHostProviders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;
import android.service.notification.NotificationListenerService;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.phonecall.ContactsAsyncHelper;
import com.vallalor.phonecall.PhoneCallTestSupport.RecordingTelecomManager;
import com.vallalor.phonecall.R;
import com.vallalor.common.util.SApp;
import com.vallalor.smartcoverlib.base.model.CoverStatus;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTelecomManager.class)
public class IncallServiceTest {
    /**
     * ANNA matches the contact added in setUp; OTHER has no contact, so its screen shows the bare
     * number.
     */
    static final String ANNA = "0701234567";
    static final String OTHER = "0709999999";

    private ServiceController<IncallService> controller;
    /**
     * Raw contact id returned by addContact, used to attach the photo row to the same card.
     */
    private long anna;

    @Before
    public void setUp() throws Exception {
        grantDialerPermissions();
        ShadowSettings.setCanDrawOverlays(true);
        // The counters are static and would carry counts from earlier tests, so they are zeroed
        // before each one.
        RecordingTelecomManager.accepted = 0;
        RecordingTelecomManager.ended = 0;
        // The default EventBus keeps sticky events across tests, so a cover status left by an
        // earlier test would otherwise still be delivered here.
        EventBus.getDefault().removeAllStickyEvents();
        // the plain build (the base info is read anew for each test); cover mode has its own test
        SApp.getApplicationBaseInfo().smartCoverVersion = false;
        offerHostProviders();
        anna = addContact("Anna", "Berg", ANNA);
    }

    /**
     * Advances the main looper's clock by millis and runs what falls due; idle(0) runs only what
     * is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void callState(int state, String number) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(state, number);
    }

    static void phoneState(String state, String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling delivers the broadcast, so the service has seen the state change before the next
        // assert.
        idle(0);
    }

    /** The intent PhoneReceiver sends. */
    static Intent call(String number, boolean outgoing, long startSeconds) {
        // isRinging is always the opposite of outgoing, and start_time is in seconds, the same
        // unit now() returns.
        return new Intent(app(), IncallService.class).putExtra("phone_number", number)
                .putExtra("isRinging", !outgoing).putExtra("isOutCall", outgoing)
                .putExtra("start_time", startSeconds).putExtra("show", true);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The first call builds and creates the service; later calls swap the intent on the same
     * controller, so the service keeps its state and sees the new call in onStartCommand.
     */
    IncallService start(Intent intent) {
        if (controller == null) {
            controller = Robolectric.buildService(IncallService.class, intent).create();
        } else {
            controller.withIntent(intent);
        }
        controller.startCommand(0, 1);
        idle(0);
        return controller.get();
    }

    static View screen() {
        WindowManager wm = app().getSystemService(WindowManager.class);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The newest view is taken because a later window can be added on top; null means the
        // service never added its window or has removed it.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    static String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    static void click(int id) {
        // performClick returns false when no click listener is set, so the assert also proves the
        // view is wired.
        assertTrue(screen().findViewById(id).performClick());
        idle(0);
    }

    /**
     * Counts every broadcast with this action during the test, including any the test sent itself.
     */
    static int sent(String action) {
        int count = 0;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    IncallService incomingCall() {
        callState(TelephonyManager.CALL_STATE_RINGING, ANNA);
        return start(call(ANNA, false, now()));
    }

    IncallService connectedCall(long secondsAgo) {
        callState(TelephonyManager.CALL_STATE_OFFHOOK, ANNA);
        // The call is sent as outgoing with a start time secondsAgo in the past, so the timer
        // starts from that offset; 65 reads about 01:05.
        return start(call(ANNA, true, now() - secondsAgo));
    }

    @Test
    public void answerGoesToTelecomAndTheCallConnects() {
        incomingCall();
        click(R.id.answerCallButton);
        assertEquals(1, RecordingTelecomManager.accepted);

        callState(TelephonyManager.CALL_STATE_OFFHOOK, ANNA);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, ANNA);
        assertEquals(View.GONE, screen().findViewById(R.id.inCommingCallControl).getVisibility());
        assertEquals(View.VISIBLE, screen().findViewById(R.id.callControl).getVisibility());
        // Only a second or so has passed since the start time passed in incomingCall, so the label
        // reads 00:00 or 00:01.
        assertTrue(text(R.id.callStateLabel).matches("00:0[01]"));
    }

    @Test
    public void declineEndsTheCallAndStopsTheSosFollowUp() {
        incomingCall();
        click(R.id.endCallButton);

        assertEquals(1, RecordingTelecomManager.ended);
        // Declining also sends ACTION_STOP_EMG_FOLLOW exactly once.
        assertEquals(1, sent(IncallService.ACTION_STOP_EMG_FOLLOW));
    }

    @Test
    public void sosCallEndsOnlyOnLongPress() {
        connectedCall(0);
        // This broadcast names the current caller's number; after it, the end button needs a long
        // press.
        app().sendBroadcast(new Intent("com.vallalor.EmgType").putExtra("number", ANNA));
        idle(0);

        click(R.id.endButton);
        assertEquals(0, RecordingTelecomManager.ended);
        // A plain click leaves the call up and shows a popup with the long-press message instead.
        assertEquals(View.VISIBLE, screen().findViewById(R.id.toastpopup).getVisibility());
        assertEquals(app().getString(R.string.please_long_press_to_end_call), text(R.id.message));

        screen().findViewById(R.id.endButton).performLongClick();
        assertEquals(1, RecordingTelecomManager.ended);
        assertEquals(1, sent(IncallService.ACTION_STOP_EMG_FOLLOW));
    }

    @Test
    public void connectedCallShowsTheRunningTimer() {
        connectedCall(65);
        idle(1000);

        assertEquals("Anna Berg", text(R.id.name));
        // The start was 65 s back and the looper ran 1000 ms more, about 66 s; the 05 to 07 range
        // absorbs the whole-second rounding of now() and the time the test takes.
        assertTrue(text(R.id.callStateLabel), text(R.id.callStateLabel).matches("01:0[5-7]"));
        assertEquals(View.VISIBLE, screen().findViewById(R.id.callControl).getVisibility());
    }

    @Test
    public void theContactsPhotoShows() throws Exception {
        addAnnasPhoto();
        connectedCall(0);

        ImageView shown = (ImageView) screen().findViewById(R.id.photo);
        // The photo loads off the main thread, so the loop sleeps in real time and idles the
        // looper to deliver the result, giving up after about 5 seconds (500 × 10 ms).
        for (int i = 0; i < 500 && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() != 4; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(4, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    /** A 4x4 photo on Anna's card. */
    private void addAnnasPhoto() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 4-pixel width lets the asserts tell this photo apart from whatever drawable the
        // screen shows before it loads.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues photo = new ContentValues();
        photo.put(Data.RAW_CONTACT_ID, anna);
        photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        photo.put(Photo.PHOTO, png.toByteArray());
        app().getContentResolver().insert(Data.CONTENT_URI, photo);
    }

    @Test
    public void aLatePhotoIsNotShownForTheNextCaller() throws Exception {
        addAnnasPhoto();
        callState(TelephonyManager.CALL_STATE_OFFHOOK, ANNA);
        // The service is driven directly, without the idle that start() does, so the second call
        // arrives while Anna's photo load is still unfinished.
        IncallService service = Robolectric.buildService(IncallService.class).create().get();
        service.onStartCommand(call(ANNA, true, now()), 0, 1);
        // a stranger rings before Anna's photo is in
        callState(TelephonyManager.CALL_STATE_RINGING, OTHER);
        service.onStartCommand(call(OTHER, false, now()), 0, 2);
        // the loader runs in order, so this one ends after Anna's
        final boolean[] loaded = {false};
        ContactsAsyncHelper.startObtainPhotoAsync(0, app(), Contacts.CONTENT_URI,
                (token, drawable, bitmap, cookie) -> loaded[0] = true, null);
        // Sleeping in real time lets the loader's thread finish, and each idle delivers the
        // callbacks it posted to the main thread.
        for (int i = 0; i < 500 && !loaded[0]; i++) {
            Thread.sleep(10);
            idle(0);
        }

        assertEquals(OTHER, text(R.id.name));
        Drawable shown = ((ImageView) screen().findViewById(R.id.photo)).getDrawable();
        // The screen belongs to OTHER, so the 4-pixel photo that arrived late for Anna must not be
        // in the photo view.
        assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 4);
    }

    @Test
    public void aPhoneWithoutBluetoothShowsTheCall() {
        // With Bluetooth reported unsupported there is no default adapter, and the call must still
        // be shown.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        connectedCall(0);
        assertEquals("Anna Berg", text(R.id.name));
    }

    @Test
    public void speakerMuteAndBluetoothChangeTheAudioRoute() {
        // A connected headset profile is needed for the Bluetooth button to route audio to SCO.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(
                BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        connectedCall(0);
        AudioManager audio = app().getSystemService(AudioManager.class);

        click(R.id.audioButton);
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(screen().findViewById(R.id.audioButton).isSelected());

        click(R.id.muteButton);
        assertTrue(audio.isMicrophoneMute());
        // After muting, the button's text switches to the unmute label.
        assertEquals(app().getString(R.string.option_menu_unmute), text(R.id.muteButton));

        click(R.id.callControlBluetooth);
        assertTrue(audio.isBluetoothScoOn());
    }

    @Test
    public void addCallOpensTheDialerAndDialpadShrinksTheScreen() {
        connectedCall(0);

        click(R.id.dialpadButton);
        // Opening the dialpad shows the back header, hides the call card and shrinks the window
        // height to open_mode_header_height.
        assertEquals(View.VISIBLE, screen().findViewById(R.id.back_header1line).getVisibility());
        assertEquals(View.GONE, screen().findViewById(R.id.call_card).getVisibility());
        assertEquals(app().getResources().getDimensionPixelSize(R.dimen.open_mode_header_height),
                screen().getLayoutParams().height);

        click(R.id.addcallButton);
        // Add call starts the dialer with ACTION_DIAL and add_call_mode set, and the service
        // removes its window.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getBooleanExtra("add_call_mode", false));
        assertEquals(null, screen());
    }

    @Test
    public void callEndShowsTheDurationThenTheServiceStops() {
        IncallService service = connectedCall(75);
        // Idle with a null number is set first in the shadow telephony and then broadcast, so both
        // agree that the call is over.
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertEquals("Anna Berg", text(R.id.callEndName));
        // The start was 75 s back, giving 01:15, or up to 01:17 with rounding and run time.
        assertTrue(text(R.id.callEndDuration).matches("01:1[5-7]"));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The end screen stays up for a while; within 4 seconds of looper time the service stops
        // itself.
        idle(4000);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void callLogTellsWhichOfTwoCallsEnded() {
        // Anna's call has run for 30 s; OTHER then rings, is answered and takes over the name
        // field.
        connectedCall(30);
        long second = now();
        callState(TelephonyManager.CALL_STATE_RINGING, OTHER);
        start(call(OTHER, false, second));
        callState(TelephonyManager.CALL_STATE_OFFHOOK, OTHER);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, OTHER);
        assertEquals(OTHER, text(R.id.name));

        // the second call ends while the first goes on
        addCall(OTHER, second * 1000, 5);
        // The state is still OFFHOOK because Anna's line stays active, so only the call log
        // separates this from a change with both calls live.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, OTHER);
        idle(1000);

        // After a second the screen falls back to the remaining caller.
        assertEquals("Anna Berg", text(R.id.name));
    }

    @Test
    public void coverModeUsesTheCoverLayoutAndKeypad() {
        // The cover build plus a closed cover status selects the cover layout and hides the
        // full-screen one.
        SApp.getApplicationBaseInfo().smartCoverVersion = true;
        postCover(true);
        incomingCall();

        assertEquals(View.VISIBLE, screen().findViewById(R.id.rl_cover_mode).getVisibility());
        assertEquals(View.GONE, screen().findViewById(R.id.fl_full_screen_view).getVisibility());
        assertEquals("Anna Berg", text(R.id.mtv_primary_call_name_cover_mode));
        assertEquals(app().getString(R.string.card_title_incoming_call),
                text(R.id.tv_primary_call_state_label_cover_mode));

        // The answer area reacts to a touch down, not a click, so a single raw ACTION_DOWN is
        // dispatched to it.
        long t = SystemClock.uptimeMillis();
        screen().findViewById(R.id.vw_answer_call_touch_area).dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(0);
        assertEquals(1, RecordingTelecomManager.accepted);

        click(R.id.vw_deny_call_touch_area);
        assertEquals(1, RecordingTelecomManager.ended);
    }

    @Test
    public void coverAnswerKeySitsOnTheSideOfItsLabel() {
        SApp.getApplicationBaseInfo().smartCoverVersion = true;
        postCover(true);
        incomingCall();
        // The window has no real size in the test, so it is measured and laid out at 480 by 800
        // before any positions are read.
        screen().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen().layout(0, 0, 480, 800);

        // In the laid-out cover keypad, both the answer label and its touch area lie left of the
        // end ones.
        assertTrue(x(R.id.tv_bottom_of_the_screen_answer) < x(R.id.tv_bottom_of_the_screen_end));
        assertTrue(x(R.id.vw_answer_call_touch_area) < x(R.id.vw_deny_call_touch_area));
    }

    static int x(int id) {
        int[] location = new int[2];
        // getLocationInWindow fills x then y; index 0 is the horizontal position.
        screen().findViewById(id).getLocationInWindow(location);
        return location[0];
    }

    @Test
    public void withoutSimTheCallEndsThroughTheTelecomMediaSession() {
        // With no SIM the end button does not go through TelecomManager, as the ended count of 0
        // below shows.
        shadowOf(app().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // the telecom session's controller, as the media session service lists it
        MediaSession session = new MediaSession(app(), "telecom");
        MediaController telecom = new MediaController(app(), session.getSessionToken());
        shadowOf(telecom).setPackageName("com.android.server.telecom");
        shadowOf(app().getSystemService(MediaSessionManager.class)).addController(telecom);
        // sessions are handed only to an enabled listener: IncallService names this one
        assertNotNull(app().getPackageManager().resolveService(new Intent(
                NotificationListenerService.SERVICE_INTERFACE).setClass(app(),
                NotificationReceiverService.class), 0));

        connectedCall(0);
        click(R.id.endButton);

        // the stop broadcast goes out only once a telecom session took the headset key
        assertEquals(0, RecordingTelecomManager.ended);
        assertEquals(1, sent(IncallService.ACTION_STOP_EMG_FOLLOW));
    }

    @Test
    public void aSecondCallUnderAClosedCoverWaitsForTheCoverToOpen() {
        // The cover flag stays false from setUp, yet a closed cover still holds back the second
        // call.
        postCover(true);
        connectedCall(0);
        callState(TelephonyManager.CALL_STATE_RINGING, OTHER);
        start(call(OTHER, false, now()));
        // The second ringing call shows only the message asking to open the cover.
        assertEquals(app().getString(R.string.open_cover_to_answer_second_call), text(R.id.message));

        // Opening the cover brings up the second-call header and hides the message popup.
        postCover(false);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.back_header1line).getVisibility());
        assertEquals(View.GONE, screen().findViewById(R.id.toastpopup).getVisibility());

        // A fresh open status is posted after back so the service redraws, and the call card shows
        // again.
        click(R.id.cm_btn_back);
        postCover(false);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.call_card).getVisibility());
    }

    static void postCover(boolean closed) {
        // A one-row cursor in the column layout CoverStatus is built from; cover_on is 1 for
        // closed and 0 for open.
        MatrixCursor row = new MatrixCursor(new String[]{"id", "time", "cover_on", "enabled"});
        row.addRow(new Object[]{1, 1L, closed ? 1 : 0, 1});
        row.moveToFirst();
        // Posted sticky, so EventBus keeps it for subscribers that register later.
        EventBus.getDefault().postSticky(new CoverStatus(row));
        idle(0);
    }

    @Test
    public void withoutTheOverlayPermissionNothingIsShown() {
        // Overlay drawing is denied both through Settings and through the SYSTEM_ALERT_WINDOW
        // app-op, covering either way of checking it.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app().getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(),
                app().getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        IncallService service = incomingCall();

        assertEquals(null, screen());
        // With no window to show, the service stops itself at once.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
