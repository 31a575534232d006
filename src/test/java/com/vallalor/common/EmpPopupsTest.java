/*
 * Robolectric tests for the library's popup windows. Each test builds a popup on a bare activity,
 * fills it through its setters, shows it against the activity's decor view, and then drives it
 * with clicks, list item clicks, key events, broadcasts or looper time. The shared pick listener
 * stores the position of the last list row clicked in picked, so the list tests can check which
 * index reached the caller. Most tests end by checking that the popup has closed after the chosen
 * action or event.
 */
package com.vallalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EmpPopupsTest {

    private Activity activity;
    /**
     * A one-element array lets the anonymous listener below write the clicked position; -1 means
     * no row has been clicked yet, so a test that never gets a click fails its position check.
     */
    private final int[] picked = {-1};
    private final AdapterView.OnItemClickListener pick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            picked[0] = position;
        }
    };

    @Before
    public void setUp() {
        // A fresh, fully set-up activity for each test supplies both the context and the window
        // whose decor view anchors each popup.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The decor view is the anchor, so every popup is shown against a view that is attached to the
     * activity's window.
     */
    private View anchor() {
        return activity.getWindow().getDecorView();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if no view under root has the id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Arrays.asList gives a fixed-size list, so the items are copied into a real ArrayList, the
     * type passed to setPopupList here.
     */
    private static ArrayList<String> options(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }

    @Test
    public void deletePopupReportsYesAndClosesWithNo() {
        final EmpPopupDelete popup = new EmpPopupDelete(activity);
        // The click listener can capture only final locals, so it reports back through this array
        // element.
        final boolean[] yes = {false};
        popup.setTxtInfo("Delete this contact?");
        popup.getDeleteYesButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes[0] = true;
            }
        });
        popup.getDeleteNoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showDialog(anchor());
        // The main looper runs for 20 ms so any posted show work has finished before isShowing is
        // checked.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertTrue(popup.isShowing());
        assertEquals("Delete this contact?", text(popup.getContentView(), R.id.cm_popup_delete_info));
        // The test's own yes listener only records the click; the popup is closed later by the no
        // listener's dismiss, which the last assertion checks.
        popup.getDeleteYesButton().performClick();
        assertTrue(yes[0]);
        popup.getDeleteNoButton().performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void optionsPopupReportsThePickedOption() {
        EmpPopupOptions popup = new EmpPopupOptions(activity);
        popup.setTitleName("Call");
        popup.setPopupList(options("Call", "Send message", "Edit"), pick);
        popup.showDialog(anchor());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.optionlist);
        // ListView rows exist only after layout; populateItems has the shadow create them so that
        // getChildAt(1) can be read.
        shadowOf(list).populateItems();

        assertEquals("Send message", text(list.getChildAt(1), R.id.tv_option_items));
        // Clicking row 2 must reach pick with position 2 and also close the popup, although pick
        // never calls dismiss.
        shadowOf(list).performItemClick(2);
        assertEquals(2, picked[0]);
        assertFalse(popup.isShowing());
    }

    @Test
    public void optionsPopupButtonsReportTheirClick() {
        EmpPopupOptions popup = new EmpPopupOptions(activity);
        final boolean[] clicked = {false};
        popup.addButton("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        popup.showDialog(anchor());

        // One addButton call gives two children, so the added button sits at index 1, not 0.
        assertEquals(2, popup.getChildsCount());
        popup.getChildAt(1).performClick();
        assertTrue(clicked[0]);
        // The popup is expected to close after a button click even though the listener passed in
        // never dismisses it.
        assertFalse(popup.isShowing());
    }

    @Test
    public void singleSelectPopupMarksThePickedRowAndCounts() {
        EmpPopupOptionSingleSelect popup = new EmpPopupOptionSingleSelect(activity);
        popup.setTitleName("Ringtone");
        popup.setPopupList(options("Loud", "Soft"), pick);
        popup.showDialog(anchor());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.optionlist);
        shadowOf(list).populateItems();

        // The single-select popup counts only its list as a child, and getChildAt(0) returns that
        // same ListView.
        assertEquals(1, popup.getChildsCount());
        assertEquals(list, popup.getChildAt(0));
        // Row 1 is marked in the adapter's selection map without any click, and getIsSelected() is
        // then read by index to confirm the mark.
        popup.setListSelect(1);
        assertTrue(popup.getAdapter().getIsSelected().get(1));
        shadowOf(list).performItemClick(1);
        assertEquals(1, picked[0]);
        assertFalse(popup.isShowing());
    }

    @Test
    public void coverOptionPopupMovesWithKeysAndClosesOnBack() {
        EmpPopupOptionCoverMode popup = new EmpPopupOptionCoverMode(activity);
        popup.setTitleText("Anna");
        popup.setPopupList(new ArrayList<CoverOptionBean>(Arrays.asList(
                new CoverOptionBean("Mobile"), new CoverOptionBean("Home"))));
        // Null is passed as the extra key listener; the down and back keys below must still move
        // the position and close the popup.
        popup.setListOnKeyListener(null);
        popup.showDialog(anchor());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.list_contact_opstion_emp357);

        assertEquals("Anna", popup.getTitleText());
        // The list is laid out by hand at 480 by 400 px, so it has bounds before it takes focus
        // and receives keys.
        list.layout(0, 0, 480, 400);
        list.requestFocus();
        // One step down with DPAD_DOWN is expected to leave the popup's position at 1.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(1, popup.getPosition());
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
    }

    @Test
    public void coverInfoPopupShowsItsTipAndClosesWhenTheCoverOpens() {
        EmpPopupInfoCoverMode popup = new EmpPopupInfoCoverMode(activity);
        popup.setTitle("Missed call");
        popup.setTips("Anna called");
        popup.showDialog(anchor());

        assertEquals("Anna called", text(popup.getContentView(), R.id.cover_tip_txtView));
        // A cover extra of true must leave the popup open, and only false on the same action
        // closes it, so the popup reacts to the extra and not just to the action.
        activity.sendBroadcast(new Intent("com.vallalor.broadcast.ACTION_COVER").putExtra("cover", true));
        // Broadcasts are delivered through the main looper, so the looper is idled before each
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isShowing());
        activity.sendBroadcast(new Intent("com.vallalor.broadcast.ACTION_COVER").putExtra("cover", false));
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
    }

    @Test
    public void coverTipPopupClosesItselfAndTellsItsListener() {
        EmpPopupTipCoverMode popup = new EmpPopupTipCoverMode(activity);
        final boolean[] dismissed = {false};
        popup.setOnDismissListener(new EmpPopupTipCoverMode.onDismissListener() {
            @Override
            public void onDismissFinish() {
                dismissed[0] = true;
            }
        });
        popup.setTips("Saved");
        popup.showDialog(anchor());
        // Auto-dismiss is armed after showDialog. At 200 ms the popup must still be open, and
        // after 2200 ms in total it must have closed and told the listener.
        popup.setAutoDismiss();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(popup.isShowing());

        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(popup.isShowing());
        assertTrue(dismissed[0]);
        // Closing also sends a broadcast with this action; index 0 means it must be the first
        // broadcast the application sent during the test.
        assertEquals("com.vallalor.EmpPopupTipCoverModeAutoClose",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
