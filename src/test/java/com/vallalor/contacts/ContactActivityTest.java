/*
 * Tests the call-log screen against the device prepared by ContactsTestSupport. Before each test,
 * three calls are added: two unread missed calls from one saved contact's number around one older
 * incoming call from an unknown number. launch builds the activity and lets queued main-thread
 * work finish. Tests then click rows, header buttons and popups, and check the started intents,
 * the activity result, broadcasts, registered receivers or the call-log rows left in the provider.
 * A click that posts work needs settle() before the next intent or popup can be read.
 */
package com.vallalor.contacts;

import static com.vallalor.contacts.ContactsTestSupport.addCall;
import static com.vallalor.contacts.ContactsTestSupport.addContact;
import static com.vallalor.contacts.ContactsTestSupport.count;
import static com.vallalor.contacts.ContactsTestSupport.row;
import static com.vallalor.contacts.ContactsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallalor.contacts.gui.ContactListActivity;
import com.vallalor.service.ContactService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    private ContentResolver resolver;
    /**
     * Raw contact id returned by addContact. The card intent is expected to carry it as both id
     * and contact_Id.
     */
    private long annaRawId;

    @Before
    public void setUp() throws Exception {
        // Must run before any insert: it registers the providers the resolver writes to and grants
        // the permissions the screen checks.
        resolver = ContactsTestSupport.setUpDevice();
        annaRawId = addContact(resolver, "Anna", "Berg", "+4366012345");
        // The dates are 3000, 2000 and 1000. The two missed calls from Anna's number sit on either
        // side of the unknown call in time, yet they are expected to form one row marked (2).
        addCall(resolver, "+4366012345", Calls.MISSED_TYPE, true, 3000);
        addCall(resolver, "06991234", Calls.INCOMING_TYPE, false, 2000);
        addCall(resolver, "+4366012345", Calls.MISSED_TYPE, true, 1000);
    }

    private ActivityController<ContactActivity> launch(Intent intent) {
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class, intent).setup();
        // Without this, the list may still be empty because its loaders have not delivered their
        // results.
        settle();
        return controller;
    }

    private static ListView calls(Activity activity) {
        return (ListView) activity.findViewById(R.id.main_lv);
    }

    @Test
    public void listsRecentCallsPerContactAndCallsFromARow() {
        ContactActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ListView list = calls(activity);
        // the contacts and keypad buttons, two merged rows, the delete footer
        assertEquals(2, list.getHeaderViewsCount());
        // 5 = 2 headers + 2 call rows + 1 footer. Adapter positions 2 and 3 are therefore the
        // first and second call rows.
        assertEquals(5, list.getAdapter().getCount());
        // Anna's row comes before the unknown number's row; her newest call (3000) is later than
        // the unknown call (2000).
        View anna = row(list, 2);
        assertEquals("Anna Berg", ((TextView) anna.findViewById(R.id.cm_name)).getText().toString());
        assertTrue(((TextView) anna.findViewById(R.id.cm_time)).getText().toString().endsWith("(2)"));
        View unknown = row(list, 3);
        assertEquals("06991234", ((TextView) unknown.findViewById(R.id.cm_name)).getText().toString());
        // An unsaved number shows the number itself in the name field and the unknown-number text
        // in the phone field.
        assertEquals(activity.getString(R.string.mms_string_unknow_number),
                ((TextView) unknown.findViewById(R.id.cm_txt_phone_number)).getText().toString());

        // Tapping the name and time area of a row places a call to that row's number.
        anna.findViewById(R.id.cm_name_time).performClick();
        settle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The + of the number is percent-encoded as %2B in the tel: URI, so the expected value is
        // parsed from the encoded form.
        assertEquals(Uri.parse("tel:%2B4366012345"), call.getData());
    }

    @Test
    public void leavingMarksMissedCallsRead() {
        ActivityController<ContactActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        // Both missed calls from setUp start with new = 1. Pausing the screen is expected to clear
        // both.
        assertEquals(2, count(resolver, Calls.CONTENT_URI, "new = 1"));
        controller.pause();
        settle();
        assertEquals(0, count(resolver, Calls.CONTENT_URI, "new = 1"));
    }

    @Test
    public void unknownNumberGoesToANewOrAnExistingContact() {
        ContactActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ShadowActivity shadow = shadowOf(activity);
        // For an unknown number, the detail button opens an option popup: option 0 creates a
        // contact, option 1 adds the number to an existing one.
        row(calls(activity), 3).findViewById(R.id.cm_btn_detail).performClick();
        settle();
        ContactsTestSupport.pickOption(0);
        Intent create = shadow.getNextStartedActivity();
        assertEquals(VallalorAddName.class.getName(), create.getComponent().getClassName());
        assertEquals("06991234", create.getStringExtra(VallalorAddContactsAcitivity.ADD_NUMBER));

        // row builds a fresh view from the adapter, so the second round clicks a new view of the
        // same call row.
        row(calls(activity), 3).findViewById(R.id.cm_btn_detail).performClick();
        settle();
        ContactsTestSupport.pickOption(1);
        Intent existing = shadow.getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), existing.getComponent().getClassName());
        assertEquals("06991234", existing.getStringExtra("number"));
        assertEquals(205, existing.getIntExtra("access_code", -1));
    }

    @Test
    public void savedNumberOpensTheCardAndMessagesGoByText() {
        ContactActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ShadowActivity shadow = shadowOf(activity);
        View anna = row(calls(activity), 2);
        // For a saved number, the detail button opens the contact card directly, with no popup.
        anna.findViewById(R.id.cm_btn_detail).performClick();
        settle();
        Intent card = shadow.getNextStartedActivity();
        assertEquals(VallalorSingleDetails.class.getName(), card.getComponent().getClassName());
        assertEquals(annaRawId, card.getLongExtra("id", -1));
        // Both id extras are expected to equal the raw contact id returned by addContact.
        assertEquals(annaRawId, card.getLongExtra("contact_Id", -1));

        anna.findViewById(R.id.cm_btn_message).performClick();
        settle();
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // getDataString keeps the + as typed, unlike the encoded tel: URI checked in the call
        // test.
        assertEquals("smsto:+4366012345", sms.getDataString());
    }

    @Test
    public void deletesTheSelectedCalls() throws Exception {
        ContactActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        // The first press opens the selection for deleting, which the second press needs in order
        // to select all rows.
        activity.findViewById(R.id.call_list_btn_clear).performClick();
        activity.findViewById(R.id.call_list_btn_clear).performClick(); // select all
        // This is the delete button inside the delete head. It only asks for confirmation, which
        // the popup below gives.
        activity.findViewById(R.id.contacts_head_delete).findViewById(R.id.cm_btn_button1).performClick();
        settle();
        // The latest popup window is the confirmation dialog opened by the delete click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(com.vallalor.common.R.id.cm_popup_btn_yes).performClick();
        settle();
        // The deletion may finish after settle(), so the loop polls up to 1000 times at 20 ms
        // (about 20 s) until the log is empty.
        for (int i = 0; i < 1000 && count(resolver, Calls.CONTENT_URI, null) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, count(resolver, Calls.CONTENT_URI, null));
    }

    @Test
    public void opensKeypadAndPhoneBookAndPassesDialedNumbers() {
        ContactActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.call_list_main_btn_keypad).performClick();
        assertEquals(KeypadAcitivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.call_list_main_btn_contacts).performClick();
        assertEquals(ContactListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // A second screen launched with ACTION_DIAL and a tel: URI is expected to forward that
        // same URI to the keypad right on launch.
        ContactActivity dial = launch(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0800123"))).get();
        Intent keypad = shadowOf(dial).getNextStartedActivity();
        assertEquals(KeypadAcitivity.class.getName(), keypad.getComponent().getClassName());
        assertEquals(Uri.parse("tel:0800123"), keypad.getData());
    }

    @Test
    public void importSimContactsStartsTheCopy() {
        // A SIM entry with tag and number columns gives the import something to copy.
        ContentValues entry = new ContentValues();
        entry.put("tag", "Carla Dorn");
        entry.put("number", "0699555");
        resolver.insert(Uri.parse("content://icc/adn"), entry);
        ContactActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        activity.findViewById(R.id.btn_import).performClick();
        settle();
        boolean copy = false;
        // Scans every broadcast the app has sent. copy stays true once any of them carries the SIM
        // copy action.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            copy |= ContactService.ACTION_COPY_SIM_CONTACTS.equals(sent.getAction());
        }
        assertTrue(copy);
    }

    @Test
    public void pickModeReturnsTheChosenNumber() {
        // Access code 203 opens the pick mode, which fills a different list, main_search_contacts.
        ContactActivity activity = launch(new Intent().putExtra("access_code", 203)).get();
        ListView list = (ListView) activity.findViewById(R.id.main_search_contacts);
        // The expected number 06991234 shows that position 1 of this list holds the unknown
        // caller.
        row(list, 1).findViewById(R.id.cm_name_time).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("06991234", shadowOf(activity).getResultIntent().getStringExtra("phoneNumber"));
    }

    @Test
    public void afterAFirstRunGrantItFollowsTheSimImport() {
        // Denying the call-log permission makes the launch ask for permissions instead of starting
        // normally.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_CALL_LOG);
        ContactActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        // The last request holds both the request code and the permission list that are replayed
        // below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent progress = new Intent("sim_copy_progress");
        // Before the grant, no receiver listens for SIM copy progress.
        assertEquals(false, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(progress));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        settle();
        // Once the grant arrives, the SIM import is expected to start and register its progress
        // receiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(progress));
    }

    @Test
    public void anEmergencyNumberDialedFromOutsideClosesTheScreenCleanly() {
        // Only create() is run: dialing 112 from outside is expected to finish the screen before
        // it is ever started or shown.
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:112"))).create();
        assertTrue(controller.get().isFinishing());
        // destroy runs teardown on a screen that finished during create; an exception thrown there
        // fails the test.
        controller.destroy();
    }
}
