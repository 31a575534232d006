package com.vallalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchVallalorTest {

    @Test
    public void onlyTheUsersChangeReachesTheListener() {
        final SwitchVallalor button = new SwitchVallalor(RuntimeEnvironment.getApplication());
        final List<Boolean> changes = new ArrayList<Boolean>();
        button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                changes.add(isChecked);
                // A row that cannot switch yet puts the switch back, as the settings rows do.
                button.setChecked(!isChecked);
            }
        });

        button.setChecked(true);
        assertTrue(changes.isEmpty());
        button.performClick();
        assertEquals("[false]", changes.toString());
        assertTrue(button.isChecked());
    }
}
