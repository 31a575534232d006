/*
 * Robolectric tests of the contact card. Before each test, one contact with a phone number is
 * stored, then an email, a birthday event and a small PNG photo are added as Data rows under the
 * same raw contact id. Each test opens the card with that id, calls settle, and acts through list
 * rows and the five option buttons. It checks started intents, broadcasts and provider counts. The
 * detail list has one extra row before the data rows and one after; the row loop and the footer
 * test rely on that layout.
 */
package com.vallalor.contacts;

import static com.vallalor.contacts.ContactsTestSupport.addContact;
import static com.vallalor.contacts.ContactsTestSupport.count;
import static com.vallalor.contacts.ContactsTestSupport.row;
import static com.vallalor.contacts.ContactsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VallalorSingleDetailsTest {
    private ContentResolver resolver;
    private long anna;

    @Before
    public void setUp() throws Exception {
        resolver = ContactsTestSupport.setUpDevice();
        // The returned id is used as the raw contact id for every Data row inserted below.
        anna = addContact(resolver, "Anna", "Berg", "+4366012345");
        insertData(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "anna@example.com");
        // Event rows need a type, so the birthday gets TYPE_BIRTHDAY added before its insert
        // instead of going through insertData.
        ContentValues birthday = insertValues(Event.CONTENT_ITEM_TYPE, Event.START_DATE, "1980-05-17");
        birthday.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        resolver.insert(Data.CONTENT_URI, birthday);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed to PNG gives real image bytes, so the card can show its photo
        // view.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // DATA1 is put as null only to reuse insertValues; the image bytes go in PHOTO.
        ContentValues photo = insertValues(Photo.CONTENT_ITEM_TYPE, Photo.DATA1, null);
        photo.put(Photo.PHOTO, png.toByteArray());
        resolver.insert(Data.CONTENT_URI, photo);
    }

    /**
     * Builds the shared columns of a Data row for the test contact; callers may add columns before
     * inserting.
     */
    private ContentValues insertValues(String mimeType, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, anna);
        values.put(Data.MIMETYPE, mimeType);
        values.put(column, value);
        return values;
    }

    private void insertData(String mimeType, String column, String value) {
        resolver.insert(Data.CONTENT_URI, insertValues(mimeType, column, value));
    }

    private VallalorSingleDetails open() {
        // Both extras carry the same id.
        Intent intent = new Intent().putExtra("id", anna).putExtra("contact_Id", anna);
        VallalorSingleDetails card = Robolectric.buildActivity(VallalorSingleDetails.class, intent).setup().get();
        settle();
        return card;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheContactAndCallsAndTexts() {
        VallalorSingleDetails card = open();
        assertEquals("Anna", text(card.getWindow().getDecorView(), R.id.firstname_cont_details_emp960));
        assertEquals("Berg", text(card.getWindow().getDecorView(), R.id.lastname_cont_details_emp960));
        assertEquals(View.VISIBLE, card.findViewById(R.id.photo_cont_details_emp960).getVisibility());
        ListView list = (ListView) card.findViewById(R.id.cont_detail_list);
        java.util.List<String> rows = new java.util.ArrayList<String>();
        // Only positions 1 to count minus 2 are read, skipping the first row and the footer.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            rows.add(text(row(list, i), R.id.tev_message_cont_details));
        }
        // The phone number is the first data row, and the birthday stored as year-month-day is
        // shown as day, short month name, year.
        assertEquals("+4366012345", rows.get(0));
        assertTrue(rows.toString(), rows.contains("anna@example.com"));
        assertTrue(rows.toString(), rows.contains("17-May-1980"));

        ShadowActivity shadow = shadowOf(card);
        // Clicking the phone row starts ACTION_CALL and sends CHECK_MISS_CALL with the number as
        // the first recorded broadcast.
        list.performItemClick(row(list, 1), 1, 1);
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.vallalor.contacts.CHECK_MISS_CALL", check.getAction());
        assertEquals("+4366012345", check.getStringExtra("number"));

        // The first option texts the number through an smsto: URI; the third opens the call
        // history with the number as the first list entry.
        card.findViewById(R.id.btn_one_options).performClick();
        assertEquals("smsto:+4366012345", shadow.getNextStartedActivity().getDataString());
        card.findViewById(R.id.btn_three_options).performClick();
        Intent history = shadow.getNextStartedActivity();
        assertEquals(SingleCallHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("+4366012345", history.getStringArrayListExtra("number_list").get(0));
    }

    @Test
    public void sendsTheDetailsByMail() {
        // A mail activity is registered with an ACTION_SEND filter for message/rfc822, so the
        // card's mail intent has a handler to resolve to.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception; any failure here becomes an assertion error.
            filter.addDataType("message/rfc822");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);
        VallalorSingleDetails card = open();
        card.findViewById(R.id.btn_two_options).performClick();
        settle();
        // pickOption(1) chooses the mail entry from what the second button opened; the sent text
        // starts with the full name, a newline, then the number.
        ContactsTestSupport.pickOption(1);
        Intent send = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Anna Berg\n+4366012345"));
    }

    @Test
    public void marksAndUnmarksAFavouriteAndDeletes() {
        VallalorSingleDetails card = open();
        Button favourite = (Button) card.findViewById(R.id.btn_four_options);
        // Each click flips STARRED in the provider and swaps the button label between mark and
        // unmark.
        favourite.performClick();
        assertEquals(1, count(resolver, Contacts.CONTENT_URI, Contacts.STARRED + "=1"));
        assertEquals(card.getString(R.string.cm_foot_text_unmark_favorite), favourite.getText().toString());
        favourite.performClick();
        assertEquals(0, count(resolver, Contacts.CONTENT_URI, Contacts.STARRED + "=1"));
        assertEquals(card.getString(R.string.cm_foot_text_mark_favorite), favourite.getText().toString());

        // Delete asks through a popup; pressing yes removes the only contact and finishes the
        // card.
        card.findViewById(R.id.btn_five_options).performClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.cm_popup_btn_yes).performClick();
        assertTrue(card.isFinishing());
        assertEquals(0, count(resolver, Contacts.CONTENT_URI, null));
    }

    @Test
    public void aClickOnTheFooterOpensNothing() {
        VallalorSingleDetails card = open();
        ListView list = (ListView) card.findViewById(R.id.cont_detail_list);
        // The last adapter position is the footer, and a click on it starts nothing.
        int footer = list.getAdapter().getCount() - 1;
        list.performItemClick(row(list, footer), footer, footer);
        assertEquals(null, shadowOf(card).getNextStartedActivity());
    }
}
