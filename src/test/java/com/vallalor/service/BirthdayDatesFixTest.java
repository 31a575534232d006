/*
 * Checks that the birthday-date fix service turns custom contact events with a month-name date
 * into birthday events with ISO dates, and leaves the other event rows as they were. The test
 * registers the contacts provider, inserts events through addEvent and starts the service with the
 * needs-fix extra. It then waits for the first recorded broadcast and reads each row back through
 * event. Last, it checks that exactly one done broadcast went out and that the job flag in system
 * settings is set.
 */
package com.vallalor.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.provider.Settings;

import com.android.providers.contacts.ContactsProvider2;
import com.vallalor.contacts.Contacts2TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BirthdayDatesFixTest {

    /**
     * This one action is both the action of the start intent and the action the done broadcast
     * must carry.
     */
    private static final String FIXJOB = "com.vallalor.broadcast.EMPCONTACTS_BDEVENTS_FIXJOB";

    /**
     * Inserts an Event data row for the raw contact with the type and date as given, and returns
     * the new row id parsed from the URI that the insert returns.
     */
    private static long addEvent(ContentResolver cr, long rawId, int type, String date) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        values.put(Event.TYPE, type);
        values.put(Event.START_DATE, date);
        return android.content.ContentUris.parseId(cr.insert(Data.CONTENT_URI, values));
    }

    /**
     * Reads back one data row by id and formats it as "type date", so a birthday row dated
     * 1985-03-07 gives "3 1985-03-07", because TYPE_BIRTHDAY is 3; the row must exist.
     */
    private static String event(ContentResolver cr, long id) {
        Cursor c = cr.query(Data.CONTENT_URI, new String[] { Event.TYPE, Event.START_DATE }, Data._ID + "=?",
                new String[] { "" + id }, null);
        c.moveToFirst();
        String value = c.getInt(0) + " " + c.getString(1);
        c.close();
        return value;
    }

    @Test
    public void customEventDatesBecomeBirthdaysInIsoForm() throws Exception {
        // Binds the contacts provider to the "com.android.contacts" authority, so that Data URIs
        // on this resolver reach it.
        Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");
        final Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        long raw = Contacts2TestData.addContact(cr, "Anna");
        // Four cases: a custom event with a month name, a custom event already in ISO form, a
        // custom event without a year, and an anniversary with a dotted date; only the first is
        // expected to change.
        long legacy = addEvent(cr, raw, Event.TYPE_CUSTOM, "07-Mar-1985");
        long iso = addEvent(cr, raw, Event.TYPE_CUSTOM, "1990-12-24");
        long noYear = addEvent(cr, raw, Event.TYPE_CUSTOM, "--05-01");
        long anniversary = addEvent(cr, raw, Event.TYPE_ANNIVERSARY, "01.02.2000");

        Intent start = new Intent(FIXJOB).putExtra("EXTRA_BDEVENTS_NEEDFIX", true);
        // startCommand(0, 1) delivers the start intent with flags 0 and start id 1; the test does
        // not rely on the rows being written by the time it returns.
        Robolectric.buildService(BirthdayDatesFix.class, start).create().startCommand(0, 1);
        // Polls until any broadcast has been recorded, because the done broadcast is the only sign
        // that the rows are written.
        Contacts2TestData.waitUntil(new Contacts2TestData.Condition() {
            public boolean met() {
                return !shadowOf(app).getBroadcastIntents().isEmpty();
            }
        });

        assertEquals(Event.TYPE_BIRTHDAY + " 1985-03-07", event(cr, legacy));
        assertEquals(Event.TYPE_CUSTOM + " 1990-12-24", event(cr, iso));
        assertEquals(Event.TYPE_CUSTOM + " --05-01", event(cr, noYear));
        assertEquals(Event.TYPE_ANNIVERSARY + " 01.02.2000", event(cr, anniversary));

        // "done" goes out once
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(FIXJOB, sent.get(0).getAction());
        assertEquals(true, sent.get(0).getBooleanExtra("EXTRA_BDEVENTS_FIXDONE", false));
        // the batch applied, so the job is marked done
        assertEquals(1, Settings.System.getInt(cr, "VallalorContacts_BDEvents_FixJob", -1));
    }
}
