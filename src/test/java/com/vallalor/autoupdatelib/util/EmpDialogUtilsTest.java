/*
 * Checks the tips dialog built by EmpDialogUtils: its message and yes-button text, the button
 * value each click hands to the listeners, and that it stays open on back.
 */
package com.vallalor.autoupdatelib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.vallalor.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmpDialogUtilsTest {

    private final List<Integer> answers = new ArrayList<>();
    /**
     * One listener serves both buttons, so answers holds the which values in click order.
     */
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            answers.add(which);
        }
    };

    @Test
    public void tipsDialogHandsTheAnswerToItsListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = EmpDialogUtils.createTipsDialog(activity, "Download?", listener, listener);
        dialog.show();
        assertEquals("Download?",
                ((TextView) dialog.findViewById(R.id.cm_popup_delete_info)).getText().toString());
        assertEquals(activity.getString(R.string.mms_string_yes),
                ((TextView) dialog.findViewById(R.id.cm_popup_btn_yes)).getText().toString());

        // Yes reports BUTTON_POSITIVE and closes the dialog.
        dialog.findViewById(R.id.cm_popup_btn_yes).performClick();
        assertFalse(dialog.isShowing());

        dialog = EmpDialogUtils.createTipsDialog(activity, "Download?", listener, listener);
        dialog.show();
        // A second dialog tests the no button, which reports BUTTON_NEGATIVE.
        dialog.findViewById(R.id.cm_popup_btn_no).performClick();

        assertEquals(2, answers.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) answers.get(0));
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) answers.get(1));
    }

    @Test
    public void backKeyDoesNotCloseTheTipsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No negative listener is given here. The no button below still closes the dialog and
        // records nothing.
        Dialog dialog = EmpDialogUtils.createTipsDialog(activity, "Download?", listener, null);
        dialog.show();
        // Back is ignored, and only a button press closes the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cm_popup_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(answers.isEmpty());
    }
}
