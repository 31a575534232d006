/*
 * Drives the birthday picker and reads back what it returns. open builds the activity from an
 * intent carrying the birthday flag, position 2 and an optional starting date. press clicks key
 * views in the order given. result checks that the activity set RESULT_OK and then returns its
 * result intent. The tests key in a date or start from a given one, press done, and compare the
 * returned ISO date string and position.
 */
package com.vallalor.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddBirthdayActivityTest {

    /**
     * A null birthday leaves the extra out, so the picker starts with no date. The fixed position
     * 2 is the value the first test expects echoed back.
     */
    private static Activity open(String birthday) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBirthdayActivity.class)
                .putExtra("FLAG", AddBirthdayActivity.ACCESS_FOR_BIRTHDAY).putExtra("position", 2);
        if (birthday != null) {
            intent.putExtra("birthday", birthday);
        }
        // The fields take turns through focus in touch mode, as on a touch screen.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup() takes the activity through creation to a resumed, visible state, so its key
        // views can be clicked straight away.
        return Robolectric.buildActivity(AddBirthdayActivity.class, intent).setup().get();
    }

    /**
     * Order matters: each click adds to the date being keyed, so the ids must be listed in typing
     * order.
     */
    private static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private static Intent result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Every test that reads the result also checks the result code here, so a cancelled picker
        // fails before any extra is read.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void pickedDateComesBackInIsoFormWithItsPosition() {
        Activity activity = open(null);
        // Day digits 1 and 5 give 15, the March key gives 03, and the four year digits give 1985.
        // That is why the expected string is 1985-03-15.
        press(activity, R.id.key_num_one, R.id.key_num_five, R.id.key_mon_three,
                R.id.key_num_one, R.id.key_num_nine, R.id.key_num_eight, R.id.key_num_five, R.id.cm_bottombar_done);

        Intent data = result(activity);
        assertEquals("1985-03-15", data.getStringExtra("birthday"));
        // The position passed in by open comes back unchanged, so the caller can tell which row
        // the date belongs to.
        assertEquals(2, data.getIntExtra("position", -1));
    }

    @Test
    public void emptyDateComesBackEmpty() {
        Activity activity = open(null);
        // Done is pressed with nothing keyed. The birthday extra is then an empty string, not a
        // missing extra.
        press(activity, R.id.cm_bottombar_done);

        assertEquals("", result(activity).getStringExtra("birthday"));
    }

    @Test
    public void givenBirthdayIsShownAndADayPastTheMonthIsCut() {
        // The start date has day 31, the longest day any month can hold.
        Activity activity = open("2023-01-31");
        // touch the month, then pick February of a year that is no leap year: 28 days
        activity.findViewById(R.id.month_add_birthday).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // With day 31 still set, pressing February of 2023 must clamp the day to 28. The expected
        // 2023-02-28 checks this clamping.
        press(activity, R.id.key_mon_two, R.id.cm_bottombar_done);

        assertEquals("2023-02-28", result(activity).getStringExtra("birthday"));
    }

    @Test
    public void aGivenBirthdayWithAOneDigitDayIsSavedUnchanged() {
        // Day 05 keeps its leading zero when the given date is saved without being touched.
        Activity activity = open("1985-03-05");
        press(activity, R.id.cm_bottombar_done);

        assertEquals("1985-03-05", result(activity).getStringExtra("birthday"));
    }
}
