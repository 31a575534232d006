/*
 * Checks two prompt views on a Robolectric activity. LauncherSetupDialog must show its title and
 * message and label its button with the permission_new_next string. On click it must report itself
 * to the next listener and close. AskBottomView is placed in the activity's content view. It must
 * show its message, hand back its stored object on yes, hide itself, and call onDismiss after both
 * yes and no.
 */
package com.vallalor.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalor.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromptViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void launcherSetupDialogShowsItsTextsAndReportsNext() {
        LauncherSetupDialog dialog = new LauncherSetupDialog(activity);
        // One-element arrays let the anonymous listeners store results that the test reads
        // afterwards.
        final LauncherSetupDialog[] next = {null};
        dialog.setTitle("Permissions");
        dialog.setMessage("Allow the app to make calls.");
        dialog.setOnNextClickListener(new LauncherSetupDialog.OnNextClickListener() {
            @Override
            public void next(LauncherSetupDialog d) {
                next[0] = d;
            }
        });
        dialog.show();
        // The root view is reached through the header container, so the other ids can be looked up
        // from it after show.
        View root = dialog.findViewById(R.id.permission_header_container).getRootView();

        assertEquals("Permissions", ((TextView) root.findViewById(R.id.cm_tv_1line)).getText().toString());
        assertEquals("Allow the app to make calls.", ((TextView) root.findViewById(R.id.mt_decrip)).getText().toString());
        assertEquals(activity.getString(R.string.permission_new_next),
                ((TextView) root.findViewById(R.id.fbt_button)).getText().toString());
        // The click calls next with this same dialog and also dismisses it.
        root.findViewById(R.id.fbt_button).performClick();
        assertSame(dialog, next[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void askBottomViewReportsYesWithItsObject() {
        AskBottomView ask = new AskBottomView(activity);
        final Object[] answer = {null};
        final int[] dismissed = {0};
        ask.setOnAskClickListener(new AskBottomView.OnAskClickListener() {
            @Override
            public void onClickYes(Object obj) {
                answer[0] = obj;
            }

            @Override
            public void onDismiss() {
                dismissed[0]++;
            }
        });
        // inject places the view in the activity's content frame, as the parent check below
        // confirms.
        ask.inject(activity);
        ask.setAskMessage("Delete Anna?");
        // The object is handed back unchanged to onClickYes.
        ask.setObject("Anna");
        ask.show();

        assertSame(ask.getParent(), (ViewGroup) activity.findViewById(android.R.id.content));
        assertEquals(View.VISIBLE, ask.getVisibility());
        assertEquals("Delete Anna?", ((TextView) ask.findViewById(R.id.tv_ask_message)).getText().toString());
        ask.findViewById(R.id.btn_ask_yes).performClick();
        assertEquals("Anna", answer[0]);
        assertEquals(View.GONE, ask.getVisibility());

        // Shown again and answered no: onDismiss runs a second time and onClickYes does not, so
        // the earlier answer stays.
        ask.show();
        ask.findViewById(R.id.btn_ask_no).performClick();
        assertEquals(2, dismissed[0]);
        assertEquals("Anna", answer[0]);
    }
}
