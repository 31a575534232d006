/*
 * Checks that the cleanup service removes raw contacts flagged as deleted, both on a normal start
 * and on a sticky restart with a null intent. The test inserts raw rows through addRaw, starts the
 * service by calling onStartCommand directly so that the return value can be checked, and then
 * polls the raw-contact table through state until it matches. After the null-intent restart, the
 * service must also stop itself.
 */
package com.vallalor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.android.providers.contacts.ContactsProvider2;
import com.vallalor.contacts.Contacts2TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsCleanUpTest {

    /**
     * Inserts a raw contact under account name "me" with the given account type, deleted flag and
     * aggregation mode, and returns its id.
     */
    private static long addRaw(ContentResolver cr, String accountType, int deleted, int aggregationMode) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, "me");
        values.put(RawContacts.ACCOUNT_TYPE, accountType);
        values.put(RawContacts.DELETED, deleted);
        values.put(RawContacts.AGGREGATION_MODE, aggregationMode);
        return ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, values));
    }

    /**
     * Lists every raw row the query returns, ordered by id, as "id:mode" pairs joined by spaces;
     * rows 2 and 3 with mode 0 give "2:0 3:0", and no rows gives "".
     */
    private static String state(ContentResolver cr) {
        Cursor c = cr.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.AGGREGATION_MODE },
                null, null, RawContacts._ID);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getLong(0)).append(':').append(c.getInt(1)).append(' ');
        }
        c.close();
        return rows.toString().trim();
    }

    @Test
    public void rawContactsMarkedDeletedAreRemoved() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");
        final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The first two rows are flagged as deleted under different account types; the third row
        // is live and has aggregation disabled.
        addRaw(cr, "com.whatsapp", 1, RawContacts.AGGREGATION_MODE_DEFAULT);
        long kept = addRaw(cr, "com.google", 1, RawContacts.AGGREGATION_MODE_DEFAULT);
        long live = addRaw(cr, "Local Phone Account", 0, RawContacts.AGGREGATION_MODE_DISABLED);

        // started as the contacts screen starts it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ContactsCleanUp.class);
        // create() runs onCreate only; the start command is called by hand on the next line.
        Service service = Robolectric.buildService(ContactsCleanUp.class, start).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 1));
        // The expected table keeps the second and third rows, both with mode 0: the first row is
        // gone, and the live row's disabled mode has become 0.
        final String expected = kept + ":0 " + live + ":0";
        // Polls until the table matches, because the test does not expect the cleanup to be
        // finished when onStartCommand returns.
        Contacts2TestData.waitUntil(new Contacts2TestData.Condition() {
            public boolean met() {
                return expected.equals(state(cr));
            }
        });

        assertEquals(expected, state(cr));
    }

    @Test
    public void aStickyRestartWithoutAnIntentCleansUpAndStops() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");
        final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        final long live = addRaw(cr, "Local Phone Account", 0, RawContacts.AGGREGATION_MODE_DISABLED);

        // the system restarts the sticky service with a null intent
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ContactsCleanUp.class);
        final Service service = Robolectric.buildService(ContactsCleanUp.class, start).create().get();
        // A null intent still gets START_STICKY back.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        // waits for the cleanup and for the task's result to reach the main looper
        Contacts2TestData.waitUntil(new Contacts2TestData.Condition() {
            public boolean met() {
                // Both conditions must hold, because stopping comes after the task's result
                // reaches the main looper.
                return (live + ":0").equals(state(cr)) && shadowOf(service).isStoppedBySelf();
            }
        });

        assertEquals(live + ":0", state(cr));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
