/*
 * Robolectric test of the per-contact call history screen. It registers the real call log provider
 * under the call_log authority, stores calls of two numbers, and opens the screen for one of them
 * to check the rows. It then runs delete-all through its confirmation popup. The list is filled by
 * loading that finishes after setup, so the test polls with waitUntil before reading the adapter.
 * A final direct query shows that only the other number's call survives.
 */
package com.vallalor.contacts;

import static com.vallalor.contacts.Contacts2TestData.addCall;
import static com.vallalor.contacts.Contacts2TestData.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.providers.contacts.CallLogProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SingleCallHistoryTest {

    @Test
    public void showsTheCallsOfTheNumbersNewestFirstAndDeletesThemAll() throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The contact's number has calls at times 1000, 3000 and 500, and another number has one
        // at 2000; newest first, the contact's rows are missed (3000), outgoing 150 s (1000), and
        // incoming with no duration (500).
        addCall(cr, "06601234567", Calls.OUTGOING_TYPE, 1000L, 150);
        addCall(cr, "0699999999", Calls.INCOMING_TYPE, 2000L, 10);
        addCall(cr, "06601234567", Calls.MISSED_TYPE, 3000L, 0);
        // a call the log holds without a duration
        addCall(cr, "06601234567", Calls.INCOMING_TYPE, 500L, null);

        // The number list carries the number with a space; the three expected rows show it is
        // still matched to calls stored without one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleCallHistory.class)
                .putExtra("name", "Anna")
                .putStringArrayListExtra("number_list", new ArrayList<String>(Arrays.asList("0660 1234567")));
        SingleCallHistory activity = Robolectric.buildActivity(SingleCallHistory.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.call_history_list);
        // The adapter exists only once loading is done, so the poll waits for an adapter holding
        // at least four items: three calls plus the footer.
        waitUntil(new Contacts2TestData.Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= 4;
            }
        });

        assertEquals("Anna", ((TextView) activity.findViewById(R.id.head2line_bottom_tev)).getText().toString());
        // three calls of the number and the delete-all footer
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Missed call", rowTop(list, 0));
        // The outgoing 150-second call is labelled Call (2 mins), and the incoming call with no
        // duration is labelled Cancelled call.
        assertEquals("Call (2 mins)", rowTop(list, 1));
        assertEquals("Cancelled call", rowTop(list, 2));

        activity.findViewById(R.id.btn_delete_all).performClick();
        // Idling 100 ms lets work posted by the click run, so the confirmation popup is showing
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.cm_popup_btn_yes).performClick();
        // Runs what the yes button posted on the main looper before the test waits for the reload.
        shadowOf(Looper.getMainLooper()).idle();

        // the loader reloads the emptied log, and the delete-all footer goes with the calls
        waitUntil(new Contacts2TestData.Condition() {
            public boolean met() {
                return list.getAdapter().getCount() == 0;
            }
        });
        assertEquals(0, list.getAdapter().getCount());
        // Querying the provider directly checks that stored rows were deleted, not just list rows;
        // only the other number's call remains.
        Cursor left = cr.query(Calls.CONTENT_URI, new String[] { Calls.NUMBER }, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("0699999999", left.getString(0));
        left.close();
    }

    private static String rowTop(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.history_item_tev_top))
                .getText().toString();
    }
}
