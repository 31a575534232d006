/*
 * Robolectric tests of the emergency number screen, which lists numbered contact slots and talks
 * to an emergency service through a bound AIDL interface. Before each test, a fake binder is
 * registered for the component the screen binds to, so its switch state and SOS call are recorded
 * in plain fields. The first test seeds slot 2 through ContactModel preferences and checks the
 * labels, the pick intent for an empty slot, and delete mode. The second test checks the switch
 * and the SOS button against the fake.
 */
package com.vallalor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.providers.contacts.ContactsProvider2;
import com.vallalor.common.contacts.extended.ContactModel;
import com.vallalor.emg.aidl.EmgRemoteService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VallalorEmergencyNumberTest {

    /** The emergency service as the screen sees it through its binder. */
    static class FakeEmergencyService extends EmgRemoteService.Stub {
        /**
         * Starts true, which is why the switch is expected to be checked when the screen opens.
         */
        boolean on = true;
        boolean sos;

        public boolean getSwitch() {
            return on;
        }

        public void setSwitchStattus(boolean switchOn) {
            on = switchOn;
        }

        public void StartSOS() {
            sos = true;
        }
    }

    private final FakeEmergencyService service = new FakeEmergencyService();
    private Application app;

    @Before
    public void bindableEmergencyService() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService for that component name, so the screen
        // talks to the fake.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, "com.vallalor.smartcover.EmgLocalCoverService"), service);
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(VallalorEmergencyNumber.class).setup().get();
        // idle() runs the bind callback and any posted list setup before labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String label(Activity activity, int row) {
        return (String) ((ListView) activity.findViewById(R.id.emgencyList)).getAdapter().getItem(row);
    }

    @Test
    public void slotsShowTheSavedContactsOpenThePhoneBookAndAreDeleted() {
        Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");
        ContentResolver cr = app.getContentResolver();
        long anna = Contacts2TestData.addContact(cr, "Anna", "2", "0660123");
        // Saves the contact at slot index 1, shown as slot 2, and leaves slot 1 empty.
        ContactModel.saveEmgenercyNumber(app, app.getSharedPreferences(VallalorSingleDetails.CONTACT_POSITION_SP,
                Context.MODE_PRIVATE), anna, "0660123", false, true, 1);

        Activity activity = open();
        String empty = activity.getString(R.string.cm_popup_empty);
        // Each label is the one-based slot number, a dot, then either the contact name or the
        // empty text.
        assertEquals("1." + empty, label(activity, 0));
        assertEquals("2.Anna", label(activity, 1));

        ListView list = (ListView) activity.findViewById(R.id.emgencyList);
        // Clicking an empty slot opens the starred contacts list with access_code 207 and the
        // slot's zero-based position.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.contacts.action.LIST_STARRED", pick.getAction());
        assertEquals(207, pick.getIntExtra("access_code", -1));
        assertEquals(0, pick.getIntExtra("position", -1));

        // delete mode: pick slot 2 and delete it
        activity.findViewById(R.id.call_list_btn_clear).performClick();
        // In delete mode, a row click selects the slot; the header's first button deletes it, and
        // after idle() slot 2 shows the empty text again.
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.findViewById(R.id.EmgDeleteHeader).findViewById(R.id.cm_btn_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2." + empty, label(activity, 1));
    }

    @Test
    public void switchAndSosGoThroughTheEmergencyService() {
        Activity activity = open();
        android.widget.Switch sw = (android.widget.Switch) activity.findViewById(R.id.switchLeft);
        assertTrue(sw.isChecked());

        // Turning the switch off reaches the service setter and sends STOPSOS as the first
        // recorded broadcast.
        sw.performClick();
        assertFalse(service.on);
        assertEquals("com.vallalor.STOPSOS", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // The SOS button calls the service and closes the screen.
        activity.findViewById(R.id.call_list_btn_startEmg).performClick();
        assertTrue(service.sos);
        assertTrue(activity.isFinishing());
    }
}
