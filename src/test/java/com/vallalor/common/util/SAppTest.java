package com.vallalor.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SAppTest {

    private float fontScaleShownFor(float systemScale) {
        RuntimeEnvironment.setFontScale(systemScale);
        return SApp.getApplication().getResources().getConfiguration().fontScale;
    }

    @Test
    public void coverBuildMapsTheSystemFontScaleOneStepDown() {
        // The manifest marks this build smart_cover, so the system scale is mapped: standard and
        // smaller one step down, larger to standard, largest one step up.
        assertEquals(0.9f, fontScaleShownFor(1.0f), 0.001f);
        assertEquals(1.0f, fontScaleShownFor(1.15f), 0.001f);
        assertEquals(1.1f, fontScaleShownFor(1.3f), 0.001f);
    }
}
