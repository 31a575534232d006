/*
 * Static helpers that insert call-log and contact rows through a ContentResolver and poll until a
 * condition holds. addCall writes one call with number, type, date and duration. addContact writes
 * a raw contact with no account type, a name data row and one phone row per type and number pair,
 * and returns the raw id. waitUntil alternates sleeping with running the main looper until the
 * Condition reports true.
 */
package com.vallalor.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/** Rows for the host's call log and contacts stand-ins, as the phone would hold them. */
public class Contacts2TestData {

    public static void addCall(ContentResolver cr, String number, int type, long date, Integer duration) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, type);
        values.put(Calls.DATE, date);
        // A null duration is stored as a null column value.
        values.put(Calls.DURATION, duration);
        cr.insert(Calls.CONTENT_URI, values);
    }

    /** A raw contact with a name and phone rows given as type, number, type, number... */
    public static long addContact(ContentResolver cr, String name, String... typeAndNumber) {
        ContentValues local = new ContentValues();
        local.putNull(RawContacts.ACCOUNT_TYPE);
        // The raw id is parsed from the URI returned by the insert and ties each data row below to
        // this raw contact.
        long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, local));
        ContentValues structuredName = new ContentValues();
        structuredName.put(Data.RAW_CONTACT_ID, id);
        structuredName.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        structuredName.put(StructuredName.DISPLAY_NAME, name);
        // The same text is used as both the display name and the given name.
        structuredName.put(StructuredName.GIVEN_NAME, name);
        cr.insert(Data.CONTENT_URI, structuredName);
        // Arguments come in pairs: for example, ("2", "0699", "1", "0800") gives two phone rows,
        // one of type 2 and one of type 1. Each type must be a numeric string for parseInt.
        for (int i = 0; i < typeAndNumber.length; i += 2) {
            ContentValues phone = new ContentValues();
            phone.put(Data.RAW_CONTACT_ID, id);
            phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.TYPE, Integer.parseInt(typeAndNumber[i]));
            phone.put(Phone.NUMBER, typeAndNumber[i + 1]);
            cr.insert(Data.CONTENT_URI, phone);
        }
        return id;
    }

    /** Lets background work (loaders, tasks) finish and its results reach the main thread. */
    public static void waitUntil(Condition done) throws InterruptedException {
        // Polls at most 2000 times at 10 ms, about 20 s. It returns quietly if the condition never
        // holds, so the caller must still assert. Idling after each sleep delivers results that
        // background work has posted to the main thread.
        for (int i = 0; i < 2000 && !done.met(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Checked before each pause. Returning true ends the wait.
     */
    public interface Condition {
        boolean met();
    }
}
