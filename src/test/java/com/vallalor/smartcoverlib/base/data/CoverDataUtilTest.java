/*
 * Checks that both the cover-mode main layout and the keypad layout follow the phone model set
 * through Robolectric's ShadowBuild together with the cover data that CoverTestData puts in place,
 * first with no model set and then for two models in turn.
 */
package com.vallalor.smartcoverlib.base.data;

import static com.vallalor.smartcoverlib.CoverTestData.LAUNCHER;
import static org.junit.Assert.assertEquals;

import com.vallalor.smartcoverlib.CoverTestData;
import com.vallalor.smartcoverlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CoverDataUtilTest {

    /**
     * Each call builds a new CoverTypeInteractor and loads the selected cover type synchronously,
     * so it sees cover data added just before the call.
     */
    private int keypadOfSelectedCover() {
        return CoverDataUtil.getKeypadLayoutId(
                new CoverTypeInteractor(RuntimeEnvironment.getApplication()).loadSelectedCoverTypeSynchronous());
    }

    @Test
    public void layoutsFollowThePhoneModelAndTheSelectedCover() {
        // With only the launcher's cover data offered and no model set, the generic layouts are
        // expected.
        CoverTestData.offer(LAUNCHER);
        assertEquals(R.layout.vallalor_s2_cover_mode_main_layout, CoverDataUtil.getCoverModeMainLayoutId());
        assertEquals(R.layout.vallalor_s2_default_keypad_layout, keypadOfSelectedCover());

        ShadowBuild.setModel(DeviceModelUtil.SAMSUNG_SM_G9350);
        // The model alone does not pick the keypad: a cover type for this model is also added to
        // the launcher's data.
        CoverTestData.addCoverType(LAUNCHER, 3, DeviceModelUtil.SAMSUNG_SM_G9350, true);
        assertEquals(R.layout.sm_g9350_cover_mode_main_layout, CoverDataUtil.getCoverModeMainLayoutId());
        assertEquals(R.layout.sm_g9350_four_buttons_square_shape_torch_camera_answer_deny_call, keypadOfSelectedCover());

        // Only the model changes here; the cover type added above stays, so this checks how the
        // same stored selection maps on the second model.
        ShadowBuild.setModel(DeviceModelUtil.SAMSUNG_SM_G935F);
        assertEquals(R.layout.sm_g935f_cover_mode_main_layout, CoverDataUtil.getCoverModeMainLayoutId());
        assertEquals(R.layout.samsung_sm_g930f_four_buttons_square_shape_torch_camera_answer_deny_call, keypadOfSelectedCover());
    }
}
