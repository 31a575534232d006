/*
 * Robolectric test of the head picture picker. Its grid offers eight pictures, and each rendered
 * cell carries a drawable. After an item click, the header's first button returns RESULT_OK with
 * the clicked position.
 */
package com.vallalor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VallalorHeadPicSelectTest {

    @Test
    public void gridShowsThePicturesAndTheChoiceComesBack() {
        Activity activity = Robolectric.buildActivity(VallalorHeadPicSelect.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.headpic_gridview);
        assertEquals(8, grid.getAdapter().getCount());
        ImageView picture = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.headpic_show);
        assertNotNull(picture.getDrawable());

        // The view argument is null; only position 3 and id 3 are passed, and position 3 is what
        // comes back.
        grid.performItemClick(null, 3, 3);
        activity.findViewById(R.id.head_headpic_select).findViewById(R.id.cm_btn_button1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
    }
}
