/*
 * Drives the contact service's SIM copy and the broadcast receiver's missed-call check against
 * providers prepared by ContactsTestSupport.setUpDevice. Each test sends a broadcast and then
 * alternates short sleeps with idling the main looper, because the tests wait for the work to show
 * up rather than expecting it when the send returns. Results are checked as row counts, recorded
 * broadcasts and posted notifications.
 */
package com.vallalor.service;

import static com.vallalor.contacts.ContactsTestSupport.addCall;
import static com.vallalor.contacts.ContactsTestSupport.addContact;
import static com.vallalor.contacts.ContactsTestSupport.count;
import static com.vallalor.contacts.ContactsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.vallalor.contacts.ContactActivity;
import com.vallalor.contacts.ContactsTestSupport;
import com.vallalor.contacts.R;
import com.vallalor.contacts.gui.ContactListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactServiceTest {
    /**
     * Both fields are set again in setUp before each test.
     */
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = ContactsTestSupport.setUpDevice();
        app = RuntimeEnvironment.getApplication();
    }

    private void simEntry(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("tag", name);
        values.put("number", number);
        resolver.insert(Uri.parse("content://icc/adn"), values);
    }

    @Test
    public void copiesTheSimContactsWithProgress() throws Exception {
        // One SIM entry matches the existing contact exactly, one is a new person, and one repeats
        // that contact's name with a different number: three entries that should end up as two
        // contacts.
        addContact(resolver, "Anna", "Berg", "+4366011111");
        simEntry("Anna Berg", "+4366011111");
        simEntry("Bob Dorn", "+4366022222");
        simEntry("Anna Berg", "0699333");
        Robolectric.buildService(ContactService.class).create();

        app.sendBroadcast(new Intent(ContactService.ACTION_COPY_SIM_CONTACTS));
        // The copy runs on its own thread while the 2 s SIM timer waits on the main looper.
        ShadowLooper.idleMainLooper();
        // The notification comes last, after the final progress broadcast.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 1000 rounds of 20 ms, about 20 s, for the notification to appear.
        for (int i = 0; i < 1000 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // A second idle runs whatever was posted to the main looper while the loop above was
        // waiting.
        ShadowLooper.idleMainLooper();

        // Bob is new, Anna's second number joins her, her known number is not doubled.
        assertEquals(2, count(resolver, Contacts.CONTENT_URI, null));
        assertEquals(1, count(resolver, Phone.CONTENT_URI, Phone.DISPLAY_NAME + "=?", "Bob Dorn"));
        assertEquals(2, count(resolver, Phone.CONTENT_URI, Phone.DISPLAY_NAME + "=?", "Anna Berg"));
        List<Integer> progress = new ArrayList<Integer>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (ContactService.REFRESH_SIM_COPY_PROGRESS.equals(sent.getAction())) {
                // Every progress broadcast reports a total of 3, the count of all SIM entries,
                // including the one merged into the existing contact.
                assertEquals(3, sent.getIntExtra(ContactService.TOTAL_SIM_CONTACTS, 0));
                progress.add(sent.getIntExtra(ContactService.CURRENT_COPY_INDEXT, 0));
            }
        }
        // One broadcast per entry, numbered 1 to 3 in order; a missing, repeated or reordered
        // broadcast changes this string.
        assertEquals("[1, 2, 3]", progress.toString());
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.cm_string_copy_successful), done.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent unwraps the notification's PendingIntent, and resolving it shows which
        // activity a tap opens.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(ContactListActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }

    @Test
    public void copyingWhileTheLauncherIsOpenKeepsEveryContact() throws Exception {
        // The launcher activity is created and settled before the copy, so the copy runs while
        // that screen is open.
        Robolectric.buildActivity(ContactActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        simEntry("Carla Dorn", "0699555");
        Robolectric.buildService(ContactService.class).create();
        app.sendBroadcast(new Intent(ContactService.ACTION_COPY_SIM_CONTACTS));
        ShadowLooper.idleMainLooper();
        // Idles the main looper on each round until at least one contact exists, up to about 20 s.
        for (int i = 0; i < 1000 && count(resolver, Contacts.CONTENT_URI, null) == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, count(resolver, Phone.CONTENT_URI, Phone.DISPLAY_NAME + "=?", "Carla Dorn"));
    }

    @Test
    public void anEmptySimIsReported() throws Exception {
        // No SIM entries are inserted here, so the SIM phonebook is empty.
        Robolectric.buildService(ContactService.class).create();
        app.sendBroadcast(new Intent(ContactService.ACTION_COPY_SIM_CONTACTS));
        boolean empty = false;
        // Every round rescans all recorded broadcasts, and the OR assignment keeps the flag set
        // once the empty-SIM action has been seen.
        for (int i = 0; i < 1000 && !empty; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                empty |= "simCradEmpty".equals(sent.getAction());
            }
        }
        assertEquals(true, empty);
    }

    @Test
    public void checkingAMissedCallMarksItRead() throws Exception {
        // Two new missed calls from different numbers, at times 1000 and 2000.
        addCall(resolver, "+4366012345", Calls.MISSED_TYPE, true, 1000);
        addCall(resolver, "06991234", Calls.MISSED_TYPE, true, 2000);
        app.sendBroadcast(new Intent(ContactsBroadcastReceiver.ACTION_CHECK_MISS_CALL).putExtra("number", "+4366012345"));
        settle();
        // Waits while more than one call is still marked new, which ends once the checked number
        // has been marked read.
        for (int i = 0; i < 1000 && count(resolver, Calls.CONTENT_URI, "new = 1") > 1; i++) {
            Thread.sleep(20);
        }
        // Only the checked number is marked read; the other missed call stays new.
        assertEquals(1, count(resolver, Calls.CONTENT_URI, "new = 1 AND number = ?", "06991234"));
        assertEquals(0, count(resolver, Calls.CONTENT_URI, "new = 1 AND number = ?", "+4366012345"));
    }
}
