/*
 * Tests the list row items and their adapter. Each row is inflated into a LinearLayout parent, and
 * its child views are read by id. A shared listener records every sub-view click, so a test can
 * check which exact view reported a tap. The tests cover one-line, two-line, separator and
 * remote-view rows, the toggle, checkbox and text widget items, the adapter's switch to its closed
 * layout, and removing several rows at once.
 */
package com.vallalor.common.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vallalor.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

    private Activity activity;
    private LinearLayout parent;
    /**
     * JUnit makes a fresh test instance for each test, so this list starts empty every time. Index
     * 0 is the first click made in that test.
     */
    private final List<View> subViewClicks = new ArrayList<View>();
    private final EmpListSubViewClickListener recorder = new EmpListSubViewClickListener() {
        @Override
        public void onClickListSubView(View view) {
            subViewClicks.add(view);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new LinearLayout(activity);
    }

    private View configure(ListItemBase item) {
        // No view is passed in for reuse, so every call inflates a new row into the parent.
        return item.configure(null, LayoutInflater.from(activity), parent, false);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void oneLineRowShowsTextIconAndCheckboxAndReportsClicks() {
        // A left icon is set and the right icon is 0, so the row shows its plain right-hand
        // checkbox rather than the overlay one.
        ListItem1Line item = new ListItem1Line("Anna", R.drawable.list_number_mobile, 0, false, null);
        item.setEmpListSubViewClickListener(recorder);
        View row = configure(item);

        assertEquals("Anna", text(row, R.id.cm_listitem_1line_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.cm_listitem_leftcontainer).getVisibility());
        CheckBox box = (CheckBox) row.findViewById(R.id.cm_listitem_checkbox_right);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The click both hands the checkbox itself to the recorder and stores the new checked
        // state in the item.
        box.performClick();
        assertSame(box, subViewClicks.get(0));
        assertTrue(item.getCheckboxState());
    }

    @Test
    public void rowWithRightIconShowsItsCheckboxOverTheIcon() {
        // With a right icon set and the checked flag true, the checkbox moves onto the icon as a
        // checked overlay, and the plain right checkbox is hidden.
        ListItem1Line item = new ListItem1Line("Anna", 0, R.drawable.list_favorite, true, null);
        View row = configure(item);

        CheckBox overlay = (CheckBox) row.findViewById(R.id.cm_listitem_chkbox_overlay);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cm_listitem_icon_right).getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.isChecked());
        assertEquals(View.GONE, row.findViewById(R.id.cm_listitem_checkbox_right).getVisibility());
        // The utility reads the checked state from the row view alone; no list is passed.
        assertTrue(ListViewAdapterUtil.getCheckbox_isChecked(null, row));
    }

    @Test
    public void twoLineSeparatorAndRemoteRowsShowTheirContent() {
        View twoLines = configure(new ListItem2Line("Anna", "Mobile"));
        assertEquals("Anna", text(twoLines, R.id.cm_listitem_1line_text));
        assertEquals("Mobile", text(twoLines, R.id.cm_listitem_2line_text));

        View separator = configure(new ListItemSeperator("Favourites"));
        assertEquals("Favourites", text(separator, R.id.cm_listitem_divider));

        // Built from the dialog item layout with its text already set. The remote-view row applies
        // it, so the text shows up under the same id.
        RemoteViews remote = new RemoteViews(activity.getPackageName(), R.layout.cm_list_dialog_item);
        remote.setTextViewText(R.id.tv_option_items, "Weather");
        View remoteRow = configure(new ListItemRemoteView(remote));
        assertEquals("Weather", text(remoteRow, R.id.tv_option_items));
    }

    @Test
    public void adapterBuildsRowsAndSwitchesToTheClosedLayout() {
        ListAdapterVallalor adapter = new ListAdapterVallalor(activity, new ArrayList<ListItemBase>(
                Arrays.<ListItemBase>asList(new ListItemSeperator("A"), new ListItem1Line("Anna"))));

        assertEquals(2, adapter.getCount());
        // Position 0 holds the separator, so position 1 is the one-line item.
        View row = adapter.getView(1, null, parent);
        assertEquals(R.id.cm_listitem_1line, row.getId());
        adapter.setClosedMode(true);
        // The open-mode row is passed back in as the view to reuse. In closed mode the adapter
        // still returns a view with the closed layout's id, keeping the text.
        View closed = adapter.getView(1, row, parent);
        assertEquals(R.id.cm_listitem_1line_closed, closed.getId());
        assertEquals("Anna", text(closed, R.id.cm_listitem_1line_text));
    }

    @Test
    public void toggleAndCheckboxItemsWorkAsTheirNamesSay() {
        ListItemToggle toggleItem = new ListItemToggle(activity);
        toggleItem.setEmpListSubViewClickListener(recorder);
        // These widget items build their row in the constructor, so their views can be found on
        // the item right away.
        ToggleButton toggle = (ToggleButton) toggleItem.findViewById(R.id.cm_listitem_onoff);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        // The toggle's state is written back into the wrapped one-line item.
        assertTrue(((ListItem1Line) toggleItem.getItem()).getOnOffButtonState());
        assertSame(toggle, subViewClicks.get(0));

        ListItemCheckbox checkItem = new ListItemCheckbox(activity);
        CheckBox box = (CheckBox) checkItem.findViewById(R.id.cm_listitem_checkbox_right);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.GONE, checkItem.findViewById(R.id.cm_listitem_container_right_onoff).getVisibility());

        ListItemText textItem = new ListItemText(activity);
        assertEquals(View.GONE, textItem.findViewById(R.id.cm_listitem_rightcontainer).getVisibility());
    }

    @Test
    public void removingSeveralRowsRemovesExactlyThose() {
        ListItemBase carl = new ListItem1Line("Carl");
        ListAdapterVallalor adapter = new ListAdapterVallalor(activity,
                new ListItemBase[] {new ListItem1Line("Anna"), new ListItem1Line("Bob"), carl});

        // The indices count positions from before any removal. Removing 0 and 1 leaves Carl. If
        // the positions shifted after each removal, removing 0 and then 1 would take Anna and Carl
        // instead.
        adapter.removeItem(new int[] {0, 1}, true);
        assertEquals(1, adapter.getCount());
        assertSame(carl, adapter.getItem(0));
    }
}
