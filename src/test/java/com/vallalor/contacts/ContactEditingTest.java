/*
 * Covers creating and changing contacts through the app's screens and checks the stored rows. A
 * number typed on the pad goes to the name screen, which takes a first name and then a last name
 * over two saves. Screens that ask for a name, email or birthday get their answers through
 * receiveResult. Insert intents open the editor already filled. After each flow, count reads the
 * provider to see which contacts, raw contacts and phone, email, name or event rows exist. save
 * clicks the shared first bottom button and settles, so posted writes and starts are done before
 * the checks.
 */
package com.vallalor.contacts;

import static com.vallalor.contacts.ContactsTestSupport.addContact;
import static com.vallalor.contacts.ContactsTestSupport.count;
import static com.vallalor.contacts.ContactsTestSupport.row;
import static com.vallalor.contacts.ContactsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.RawContacts;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.utils.MmsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New contacts (number pad, then first and last name), edits and the insert actions. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditingTest {
    /**
     * Resolver of a fresh device for each test, so every count starts from an empty provider.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = ContactsTestSupport.setUpDevice();
    }

    /**
     * Both name steps and the editors save through the same button id. The settle lets posted
     * writes and screen starts finish before asserting.
     */
    private static void save(Activity activity) {
        activity.findViewById(R.id.cm_btn_button1).performClick();
        settle();
    }

    @Test
    public void numberThenNameCreatesTheContact() {
        // The pad is opened as from inside the app, with FLAG 103, the same flag the name screen
        // receives in later tests.
        Intent fromList = new Intent().putExtra("FROM_INSIDE", true).putExtra("FLAG", 103);
        VallalorAddContactsAcitivity pad = Robolectric.buildActivity(VallalorAddContactsAcitivity.class, fromList).setup().get();
        // Keys 0, 6, 9, 9 typed in order build the number 0699.
        for (int key : new int[] { R.id.key_num_zero, R.id.key_num_six, R.id.key_num_nine, R.id.key_num_nine }) {
            pad.findViewById(key).performClick();
        }
        pad.findViewById(R.id.done).performClick();
        // Done on the pad starts the name screen at once, so no settle is needed before reading
        // the intent.
        Intent toName = shadowOf(pad).getNextStartedActivity();
        assertEquals(VallalorAddName.class.getName(), toName.getComponent().getClassName());
        assertEquals("0699", toName.getStringExtra(VallalorAddContactsAcitivity.ADD_NUMBER));

        // The name screen is built from the pad's own intent, so it receives the number extra.
        VallalorAddName name = Robolectric.buildActivity(VallalorAddName.class, toName).setup().get();
        ((EditText) name.findViewById(R.id.input_name_addname)).setText("Anna");
        // The first save takes Anna as the first name. The second save reads the last-name field,
        // and together they form the display name Anna Berg.
        save(name);
        ((EditText) name.findViewById(R.id.input_name_addname_save)).setText("Berg");
        save(name);
        assertEquals(1, count(resolver, Phone.CONTENT_URI, Phone.DISPLAY_NAME + "=? AND " + Phone.NUMBER + "=?", "Anna Berg", "0699"));
        // After the second save, the name screen goes on to the new contact's card.
        Intent card = shadowOf(name).getNextStartedActivity();
        assertEquals(VallalorSingleDetails.class.getName(), card.getComponent().getClassName());
    }

    @Test
    public void anEmptyNameIsRefused() {
        // FLAG 103 with a number but no name typed in either field.
        Intent intent = new Intent().putExtra("FLAG", 103).putExtra(VallalorAddContactsAcitivity.ADD_NUMBER, "0699");
        VallalorAddName name = Robolectric.buildActivity(VallalorAddName.class, intent).setup().get();
        // Two saves, as for first and last name, with both fields empty: no contact may be written
        // and no screen may be started.
        save(name);
        save(name);
        assertEquals(0, count(resolver, Contacts.CONTENT_URI, null));
        assertNull(shadowOf(name).getNextStartedActivity());
    }

    @Test
    public void anEditChangesTheRows() throws Exception {
        long anna = addContact(resolver, "Anna", "Berg", "+4366012345");
        // The raw id from addContact serves as both the contact id and the raw id the editor
        // loads.
        Intent intent = new Intent().putExtra("id", anna).putExtra("raw_id", anna);
        VallalorEditSingleDetail editor = Robolectric.buildActivity(VallalorEditSingleDetail.class, intent).setup().get();
        // Lets the editor load the contact's rows before its fields are tapped.
        settle();
        // Tapping the first-name field asks the name screen for a value. receiveResult answers it
        // without running that screen.
        editor.findViewById(R.id.firstname_cont_details_emp960).performClick();
        Intent askName = shadowOf(editor).getNextStartedActivity();
        assertEquals(VallalorAddName.class.getName(), askName.getComponent().getClassName());
        shadowOf(editor).receiveResult(askName, Activity.RESULT_OK, new Intent().putExtra("name", "Anne"));
        save(editor);
        // Counting Contacts rather than raw rows checks that the contact's display name now reads
        // Anne Berg.
        assertEquals(1, count(resolver, Contacts.CONTENT_URI, Contacts.DISPLAY_NAME + "=?", "Anne Berg"));
    }

    @Test
    public void anEmailAddedOnTheCardGoesUnderTheContact() throws Exception {
        long anna = addContact(resolver, "Anna", "Berg", "+4366012345");
        Intent intent = new Intent().putExtra("id", anna).putExtra("contact_Id", anna);
        VallalorSingleDetails card = Robolectric.buildActivity(VallalorSingleDetails.class, intent).setup().get();
        settle();
        ListView list = (ListView) card.findViewById(R.id.cont_detail_list);
        // Scanning rows for the enter-email prompt keeps the test independent of the prompt's row
        // position. The scan starts after position 0.
        int row = 1;
        while (!((TextView) row(list, row).findViewById(R.id.tev_message_cont_details)).getText().toString()
                .equals(card.getString(R.string.cm_enter_email))) {
            row++;
        }
        list.performItemClick(row(list, row), row, row);
        Intent askMail = shadowOf(card).getNextStartedActivity();
        // Here the email screen is run for real from the intent the card started, unlike the faked
        // answers in other tests.
        VallalorAddName mail = Robolectric.buildActivity(VallalorAddName.class, askMail).setup().get();
        ((EditText) mail.findViewById(R.id.input_add_email)).setText("anna@example.com");
        save(mail);
        // The email screen's own result intent is handed back to the card, which then writes the
        // email row.
        shadowOf(card).receiveResult(askMail, Activity.RESULT_OK, shadowOf(mail).getResultIntent());
        settle();
        // Still exactly one contact: the email is added to Anna and does not create a second
        // contact.
        assertEquals(1, count(resolver, Contacts.CONTENT_URI, null));
        assertEquals(1, count(resolver, Email.CONTENT_URI, Email.CONTACT_ID + "=? AND " + Email.ADDRESS + "=?",
                String.valueOf(anna), "anna@example.com"));
    }

    @Test
    public void insertActionsCreateAContact() {
        // ACTION_INSERT with the contacts type opens the editor already filled from the name and
        // phone extras, so one save is enough.
        Intent insert = new Intent(Intent.ACTION_INSERT).setType(Contacts.CONTENT_TYPE)
                .putExtra(Insert.NAME, "Dora").putExtra(Insert.PHONE, "0699777");
        save(Robolectric.buildActivity(VallalorEditSingleDetail.class, insert).setup().get());
        assertEquals(1, count(resolver, Phone.CONTENT_URI, Phone.DISPLAY_NAME + "=? AND " + Phone.NUMBER + "=?", "Dora", "0699777"));

        // The app's own create action takes the address from the mailto: URI.
        Intent mail = new Intent(VallalorEditSingleDetail.VALLALOR_CREATE_NEW_CONTACT_WITH_EMIAL,
                Uri.parse("mailto:eve@example.com"));
        save(Robolectric.buildActivity(VallalorEditSingleDetail.class, mail).setup().get());
        assertEquals(1, count(resolver, Email.CONTENT_URI, Email.ADDRESS + "=?", "eve@example.com"));
    }

    @Test
    public void anInsertKeepsTheMiddleNameAndBirthday() {
        Intent insert = new Intent(Intent.ACTION_INSERT).setType(Contacts.CONTENT_TYPE)
                .putExtra(Insert.NAME, "Dora").putExtra(Insert.PHONE, "0699777");
        VallalorEditSingleDetail editor = Robolectric.buildActivity(VallalorEditSingleDetail.class, insert).setup().get();
        // The middle-name field asks the name screen in the same way the first-name field does in
        // anEditChangesTheRows.
        editor.findViewById(R.id.middlename_cont_details_emp960).performClick();
        Intent askName = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(askName, Activity.RESULT_OK, new Intent().putExtra("name", "Maria"));
        ListView list = (ListView) editor.findViewById(R.id.edit_cont_detail_list);
        // Scanning for the enter-birthday prompt finds that row wherever the list places it.
        int row = 1;
        while (!((TextView) row(list, row).findViewById(R.id.tev_message_edit_contdetails)).getText().toString()
                .equals(editor.getString(R.string.cm_enter_birthday))) {
            row++;
        }
        list.performItemClick(row(list, row), row, row);
        Intent askBirthday = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddBirthdayActivity.class.getName(), askBirthday.getComponent().getClassName());
        // The answer echoes the request's position extra, as AddBirthdayActivity does, so the
        // editor puts the date on the row that asked.
        shadowOf(editor).receiveResult(askBirthday, Activity.RESULT_OK, new Intent().putExtra("birthday", "1990-05-17")
                .putExtra("position", askBirthday.getIntExtra("position", -1)));
        save(editor);
        // The name row must hold both the given name from the insert intent and the middle name
        // added afterwards.
        assertEquals(1, count(resolver, Data.CONTENT_URI, Data.MIMETYPE + "=? AND " + StructuredName.GIVEN_NAME
                + "=? AND " + StructuredName.MIDDLE_NAME + "=?", StructuredName.CONTENT_ITEM_TYPE, "Dora", "Maria"));
        // Adding a middle name and a birthday must not create a second raw contact.
        assertEquals(1, count(resolver, RawContacts.CONTENT_URI, null));
        assertEquals(1, count(resolver, Data.CONTENT_URI, Data.MIMETYPE + "=? AND " + Event.START_DATE + "=?",
                Event.CONTENT_ITEM_TYPE, "1990-05-17"));
    }

    @Test
    public void onTheCoverTwoEntersSaveTheContact() throws Exception {
        // A sticky broadcast is still delivered to receivers registered later, so the name screen
        // sees cover mode when it starts.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(MmsUtils.ACTION_COVER).putExtra("cover", true));
        Intent intent = new Intent().putExtra("FLAG", 103).putExtra(VallalorAddContactsAcitivity.ADD_NUMBER, "0699");
        VallalorAddName name = Robolectric.buildActivity(VallalorAddName.class, intent).setup().get();
        // On the cover, a single field takes both names, one after the other, through the editor's
        // done action.
        EditText field = (EditText) name.findViewById(R.id.input_addname_emp357);
        field.setText("Anna");
        // The first done takes Anna as the first name. The second done, after the delay, takes
        // Berg and saves.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field.setText("Berg");
        Thread.sleep(600); // the cover takes the second Enter only 500 ms after the first
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, count(resolver, Phone.CONTENT_URI, Phone.DISPLAY_NAME + "=? AND " + Phone.NUMBER + "=?", "Anna Berg", "0699"));
        assertTrue(name.isFinishing());
    }

    @Test
    public void doneOnAMiddleNameReturnsItAndSavesNothing() {
        // Middle-name mode, starting from an empty name.
        Intent intent = new Intent().putExtra("FLAG", VallalorAddName.ACCESS_FOR_MIDDLE_NAME).putExtra("name", "");
        VallalorAddName name = Robolectric.buildActivity(VallalorAddName.class, intent).setup().get();
        EditText field = (EditText) name.findViewById(R.id.input_name_addname_save);
        field.setText("Maria");
        // Done in this mode only returns the typed name to the caller and finishes the screen.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(name.isFinishing());
        assertEquals("Maria", shadowOf(name).getResultIntent().getStringExtra("name"));
        // Nothing is written: saving is left to the screen that asked for the middle name.
        assertEquals(0, count(resolver, Contacts.CONTENT_URI, null));
    }

    @Test
    public void onTheCoverTheCardsEmailStepOpens() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(MmsUtils.ACTION_COVER).putExtra("cover", true));
        // Opened from the contact card on the cover, the email step is expected to show the
        // cover's input field.
        Intent intent = new Intent().putExtra("FLAG", VallalorSingleDetails.FROM_SINGLE_DETAIL).putExtra("name", "");
        VallalorAddName mail = Robolectric.buildActivity(VallalorAddName.class, intent).setup().get();
        assertEquals(android.view.View.VISIBLE, mail.findViewById(R.id.input_addname_emp357).getVisibility());
    }
}
