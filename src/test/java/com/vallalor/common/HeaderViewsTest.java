/*
 * Exercises the library's custom views directly, building each one from a Robolectric attribute
 * set so the tests check how attributes become text, heights and visibility. The shared onPressed
 * listener records each view reported as pressed, which lets the button and one-line header tests
 * see which view fired. Several tests switch setCoverMode on and off and check the resulting
 * layout height or back-button visibility. The last two tests drive the number field's paste
 * action with a hand-made ActionMode and set clipboard contents, to check what a paste lets
 * through.
 */
package com.vallalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderViewsTest {

    private Activity activity;
    /**
     * Only presses with isPressed true are stored, in order, so pressed.get(0) is the first view
     * reported as pressed.
     */
    private final List<View> pressed = new ArrayList<View>();
    private final OnPressedListener onPressed = new OnPressedListener() {
        @Override
        public void onPressed(View view, boolean isPressed) {
            if (isPressed) {
                pressed.add(view);
            }
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonTakesItsCoverModeHeightAndReportsPresses() {
        // The normal height is 40 px and the cover-mode height is 90 px, so the two can be told
        // apart after each setCoverMode call.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_height, "40px")
                .addAttribute(R.attr.layout_height_cover_mode, "90px")
                .addAttribute(android.R.attr.text, "Call").build();
        ButtonVallalor button = new ButtonVallalor(activity, attrs);
        // Layout params must exist before setCoverMode, which is expected to rewrite their height.
        button.setLayoutParams(new LinearLayout.LayoutParams(100, 40));
        button.setOnPressedListener(onPressed);

        // Turning cover mode on gives the 90 px attribute value, and turning it off restores the
        // 40 px one.
        button.setCoverMode(true);
        assertEquals(90, button.getLayoutParams().height);
        button.setCoverMode(false);
        assertEquals(40, button.getLayoutParams().height);
        assertEquals("Call", button.getText().toString());
        // setPressed(true) is expected to reach the pressed listener with the button itself as the
        // view.
        button.setPressed(true);
        assertEquals(button, pressed.get(0));
    }

    @Test
    public void oneLineHeaderShowsItsTitleAndReportsBack() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Contacts").build();
        Header1LineButtonVallalor header = new Header1LineButtonVallalor(activity, attrs);
        header.setOnPressedListener(onPressed);

        assertEquals("Contacts", text(header, R.id.cm_tv_1line));
        // The back button's click is reported through the pressed listener, so the id of the
        // recorded view identifies it.
        header.findViewById(R.id.cm_btn_back).performClick();
        assertEquals(R.id.cm_btn_back, pressed.get(0).getId());

        header.setText("Favourite contacts");
        assertEquals("Favourite contacts", text(header, R.id.cm_tv_1line));
        // Cover mode hides the back button completely (GONE, not INVISIBLE).
        header.setCoverMode(true);
        assertEquals(View.GONE, header.findViewById(R.id.cm_btn_back).getVisibility());
    }

    @Test
    public void twoButtonHeaderTellsItsButtonsApart() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cm_2buttons_button1Text, "Delete")
                .addAttribute(R.attr.cm_2buttons_button2Text, "Back").build();
        final Header2ButtonsVallalor header = new Header2ButtonsVallalor(activity, attrs);
        final List<String> which = new ArrayList<String>();
        // One click listener serves both buttons. isBtn1 and isBtn2 tell the source apart, and "?"
        // would mark a view that is neither.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                which.add(header.isBtn1(v) ? "button1" : header.isBtn2(v) ? "back" : "?");
            }
        });

        assertEquals("Delete", text(header, R.id.cm_btn_button1));
        assertEquals("Back", text(header, R.id.cm_btn_back));
        // The clicks happen in this order, so the list must read button1 and then back.
        header.findViewById(R.id.cm_btn_button1).performClick();
        header.findViewById(R.id.cm_btn_back).performClick();
        assertEquals("[button1, back]", which.toString());
    }

    @Test
    public void oneAndTwoLineHeadersShowTheirLines() {
        // The one-line header takes its text from the text attribute, and the two-line header
        // takes text and text_sub into its two line views.
        Header1LineVallalor one = new Header1LineVallalor(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.text, "Settings").build());
        Header2LineVallalor two = new Header2LineVallalor(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Anna").addAttribute(R.attr.text_sub, "Mobile").build());

        assertEquals("Settings", text(one, R.id.cm_tv_1line));
        assertEquals("Anna", text(two, R.id.cm_tv_2line));
        assertEquals("Mobile", text(two, R.id.cm_tv_2line2));
    }

    @Test
    public void searchHeaderPassesTheTypedTextOn() {
        HeaderSearchVallalor header = new HeaderSearchVallalor(activity,
                Robolectric.buildAttributeSet().build());
        // The search field is looked up by id and cast to EditVallalor, the type the header is
        // expected to inflate.
        EditVallalor search = (EditVallalor) header.findViewById(R.id.cm_edt_search);
        final StringBuilder typed = new StringBuilder();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The builder is cleared before appending, so typed holds only the latest text and
                // not every change.
                typed.setLength(0);
                typed.append(s);
            }
        });

        search.setText("Ann");
        assertEquals("Ann", typed.toString());
        // Unlike the one-line header, the search header shows its back button in cover mode and
        // hides it otherwise.
        header.setCoverMode(false);
        assertEquals(View.GONE, header.findViewById(R.id.cm_btn_back).getVisibility());
        header.setCoverMode(true);
        assertEquals(View.VISIBLE, header.findViewById(R.id.cm_btn_back).getVisibility());
    }

    @Test
    public void numberFieldPastesOnlyDialPadCharacters() {
        EditextVallalorWithSelectionActionMode edit = new EditextVallalorWithSelectionActionMode(
                activity, Robolectric.buildAttributeSet().build());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Calling onActionItemClicked on this callback with the it_paste item runs the same paste
        // that the field's insertion menu would run.
        ActionMode.Callback insertion = edit.getCustomInsertionActionModeCallback();
        edit.setText("12");
        // The cursor sits at offset 2, after the existing 12, so pasted text goes in there.
        edit.setSelection(2);

        // A clip of letters changes nothing, because no dial-pad characters come through.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "hello"));
        insertion.onActionItemClicked(new TestActionMode(), new RoboMenuItem(R.id.it_paste));
        assertEquals("12", edit.getText().toString());

        // *#06# is made only of dial-pad characters, so all of it is inserted at offset 2, and the
        // cursor ends after it: 2 + 5 = 7.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "*#06#"));
        insertion.onActionItemClicked(new TestActionMode(), new RoboMenuItem(R.id.it_paste));
        assertEquals("12*#06#", edit.getText().toString());
        assertTrue(edit.getSelectionStart() == 7);
    }

    @Test
    public void pastingAClipWithoutTextLeavesTheField() {
        EditextVallalorWithSelectionActionMode edit = new EditextVallalorWithSelectionActionMode(
                activity, Robolectric.buildAttributeSet().build());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        edit.setText("12");
        edit.setSelection(2);

        // A raw URI clip carries no text, so the paste must leave the field as it was.
        clipboard.setPrimaryClip(ClipData.newRawUri(null, Uri.parse("content://contacts/people/1")));
        edit.getCustomInsertionActionModeCallback().onActionItemClicked(new TestActionMode(),
                new RoboMenuItem(R.id.it_paste));
        assertEquals("12", edit.getText().toString());
    }

    /** The action mode the system would hand the callback. */
    private static class TestActionMode extends ActionMode {
        /**
         * Every member does nothing or returns null, so the callback gets an ActionMode whose
         * calls have no effect.
         */
        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public void finish() { }
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }
}
