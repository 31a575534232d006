package com.vallalor.contacts.gui;

import static com.vallalor.contacts.ContactsTestSupport.addContact;
import static com.vallalor.contacts.ContactsTestSupport.count;
import static com.vallalor.contacts.ContactsTestSupport.row;
import static com.vallalor.contacts.ContactsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallalor.contacts.ContactsTestSupport;
import com.vallalor.contacts.R;
import com.vallalor.contacts.VallalorSingleDetails;
import com.vallalor.utils.MmsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {
    private ContentResolver resolver;
    private long anna;
    private long bob;
    private long carl;

    @Before
    public void setUp() throws Exception {
        resolver = ContactsTestSupport.setUpDevice();
        anna = addContact(resolver, "Anna", "Berg", "+4366011111");
        bob = addContact(resolver, "Bob", "Dorn", "+4366022222");
        carl = addContact(resolver, "Carl", "Eck", "+4366033333");
        ContentValues starred = new ContentValues();
        starred.put(Contacts.STARRED, 1);
        resolver.update(Contacts.CONTENT_URI, starred, Contacts._ID + "=" + carl, null);
    }

    private ContactListActivity launch(Intent intent) {
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.cm_name)).getText().toString();
    }

    @Test
    public void listsStarredFirstFiltersAndOpensAContact() {
        ContactListActivity activity = launch(new Intent());
        ListView list = list(activity);
        int headers = list.getHeaderViewsCount();
        assertEquals(2, headers);
        assertEquals("Carl Eck", name(list, headers));
        assertEquals("Anna Berg", name(list, headers + 1));
        assertEquals("Bob Dorn", name(list, headers + 2));
        assertEquals("Carl Eck", name(list, headers + 3));

        EditText search = (EditText) activity.findViewById(R.id.cm_edt_search);
        search.requestFocus();
        search.setText("bo");
        settle();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View bobRow = row(list, list.getHeaderViewsCount());
        assertEquals("Bob Dorn", ((TextView) bobRow.findViewById(R.id.cm_name)).getText().toString());

        bobRow.findViewById(R.id.cm_btn_detail).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(VallalorSingleDetails.class.getName(), card.getComponent().getClassName());
        assertEquals(bob, card.getLongExtra("id", -1));
        assertEquals(bob, card.getLongExtra("contact_Id", -1));
    }

    @Test
    public void deletesTheSelectedContacts() {
        ContactListActivity activity = launch(new Intent());
        ListView list = list(activity);
        activity.findViewById(R.id.call_list_btn_clear).performClick();
        settle();
        // delete mode drops the headers: rows are Carl (favourite), Anna, Bob, Carl
        row(list, 1).findViewById(R.id.cm_name_time).performClick();
        row(list, 2).findViewById(R.id.cm_name_time).performClick();
        activity.findViewById(R.id.contacts_head_delete).findViewById(R.id.cm_btn_button1).performClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(com.vallalor.common.R.id.cm_popup_btn_yes).performClick();
        settle();
        assertEquals(1, count(resolver, Contacts.CONTENT_URI, null));
        assertEquals(0, count(resolver, RawContacts.CONTENT_URI, RawContacts._ID + " IN (" + anna + "," + bob + ")"));
    }

    @Test
    public void multiplePickReturnsNamesAndNumbers() {
        ContactListActivity activity = launch(new Intent().putExtra("access_code", 204));
        ListView list = list(activity);
        row(list, 0).findViewById(R.id.cm_name_time).performClick();
        row(list, 2).findViewById(R.id.cm_name_time).performClick();
        activity.findViewById(R.id.contacts_head_delete).findViewById(R.id.cm_btn_button1).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList("Anna Berg", "Carl Eck"), result.getStringArrayListExtra("name_list"));
        assertEquals(Arrays.asList("+4366011111", "+4366033333"), result.getStringArrayListExtra("number_list"));
    }

    @Test
    public void addsTheNumberToThePickedContact() {
        ContactListActivity activity = launch(new Intent().putExtra("access_code", 205).putExtra("number", "0699555"));
        row(list(activity), 1).findViewById(R.id.cm_name_time).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(1, count(resolver, Phone.CONTENT_URI, Phone.RAW_CONTACT_ID + "=" + anna + " AND " + Phone.NUMBER + "=?", "0699555"));
    }

    @Test
    public void emergencyPickReturnsTheContactAndItsSettings() {
        ContactListActivity activity = launch(new Intent().putExtra("access_code", 207).putExtra("position", 2));
        row(list(activity), 2).findViewById(R.id.cm_name_time).performClick();
        settle();
        PopupWindow kind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        kind.getContentView().findViewById(R.id.cm_btn_button1).performClick();
        settle();
        PopupWindow message = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        message.getContentView().findViewById(R.id.cm_btn_button1).performClick();
        settle();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(bob, result.getLongExtra("contact_id", -1));
        assertEquals("Bob Dorn", result.getStringExtra("emergency_name"));
        assertEquals("+4366022222", result.getStringExtra("emergency_number"));
        assertEquals(2, result.getIntExtra("favorite_position", -1));
    }

    @Test
    public void aRecreatedScreenShowsOneListInItsMode() {
        ActivityController<ContactListActivity> controller = Robolectric.buildActivity(ContactListActivity.class,
                new Intent().putExtra("access_code", 205).putExtra("number", "0699555")).setup();
        controller.recreate();
        settle();
        Activity activity = controller.get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.contact_list_main)).getChildCount());
        row(list(activity), 1).findViewById(R.id.cm_name_time).performClick();
        settle();
        assertEquals(1, count(resolver, Phone.CONTENT_URI, Phone.NUMBER + "=?", "0699555"));
    }

    @Test
    public void coverSearchDeleteErasesTypedText() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(MmsUtils.ACTION_COVER).putExtra("cover", true));
        ContactListActivity activity = launch(new Intent());
        EditText search = (EditText) activity.findViewById(R.id.search_input_emp357);
        search.setText("bo");
        search.setSelection(2);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("b", search.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void coverListLeftWithinASecondDoesNotCrash() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(MmsUtils.ACTION_COVER).putExtra("cover", true));
        Robolectric.buildActivity(ContactListActivity.class, new Intent().putExtra("access_code", 201))
                .setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }
}
