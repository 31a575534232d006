/*
 * Robolectric test of the route from the cover-mode search list to a contact's card. Pressing
 * Enter on a row whose contact has no number starts the cover detail activity. The test then
 * builds that activity from the captured intent and broadcasts cover=false. It checks that the
 * activity starts VallalorSingleDetails with the contact's id and finishes.
 */
package com.vallalor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import com.android.providers.contacts.ContactsProvider2;
import com.vallalor.common.contacts.extended.CovermodeSearchListAdapter;
import com.vallalor.utils.MmsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VallalorCoverDetailActivityTest {

    @Test
    public void contactWithoutNumberOnTheCoverOpensItsCardOnceTheCoverOpens() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long id = Contacts2TestData.addContact(cr, "Bob");

        // Enter on a cover list row of a contact that has no number
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity hosts the adapter only so its shadow records the intent the adapter
        // starts.
        final CovermodeSearchListAdapter adapter = new CovermodeSearchListAdapter(host);
        adapter.setContentResover(cr);
        // The cursor appears some time after the resolver is set, so the test polls for it before
        // pressing Enter.
        Contacts2TestData.waitUntil(new Contacts2TestData.Condition() {
            public boolean met() {
                return adapter.getCursor() != null;
            }
        });
        adapter.onEnterKeyPress();
        Intent tips = shadowOf(host).getNextStartedActivity();
        // Resolving through the package manager makes the check hold whether the intent names the
        // class or only matches it.
        assertEquals(VallalorCoverDetailActivity.class.getName(),
                host.getPackageManager().resolveActivity(tips, 0).activityInfo.name);

        Activity waiting = Robolectric.buildActivity(VallalorCoverDetailActivity.class, tips).setup().get();
        waiting.sendBroadcast(new Intent(MmsUtils.ACTION_COVER).putExtra("cover", false));
        // idle() delivers the broadcast to the activity's receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        Intent card = shadowOf(waiting).getNextStartedActivity();
        assertEquals("com.vallalor.contacts.VallalorSingleDetails", card.getComponent().getClassName());
        assertEquals(id, card.getLongExtra("id", -1));
        assertTrue(waiting.isFinishing());
    }
}
