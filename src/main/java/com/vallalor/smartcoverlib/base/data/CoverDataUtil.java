/*
 * Maps the selected cover type and the device model string in Build.MODEL to layout resource ids,
 * and reads the selected cover type from the content provider. Both layout lookups are switches
 * that fall back to a default layout for unknown input. getSelectedCoverType is the shared query
 * behind the cover type interactor's selected-type loads.
 */
package com.vallalor.smartcoverlib.base.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.vallalor.smartcoverlib.R;
import com.vallalor.smartcoverlib.base.model.CoverType;

public class CoverDataUtil {

    private CoverDataUtil() {

    }

    /**
     * A null cover type, or any cover id outside 1 to 4, falls back to the default keypad layout.
     */
    public static int getKeypadLayoutId(CoverType coverType) {
        if (coverType == null) {
            return R.layout.vallalor_s2_default_keypad_layout;
        }

        switch (coverType.getCoverId()) {
            case 1:
                return R.layout.vallalor_s2_triangle_shape_layout;
            case 2:
                return R.layout.vallalor_s2_vertical_four_buttons_answer_torch_camera_deny;
            case 3:
                // Cover id 3 has two layouts: one for the SM-G9350 model string and another for
                // every other model.
                if (Build.MODEL.equals(DeviceModelUtil.SAMSUNG_SM_G9350)) {
                    return R.layout.sm_g9350_four_buttons_square_shape_torch_camera_answer_deny_call;
                } else {
                    return R.layout.samsung_sm_g930f_four_buttons_square_shape_torch_camera_answer_deny_call;
                }
            case 4:
                return R.layout.sm_a600fn_four_buttons_square_shape_torch_camera_answe_deny_call;
            default:
                return R.layout.vallalor_s2_default_keypad_layout;
        }
    }

    public static int getCoverModeMainLayoutId() {
        // A switch on a String compares with equals, so the match is exact and case-sensitive; any
        // unlisted model, VALLALOR_S2 included, gets the default main layout.
        switch (Build.MODEL) {
            case DeviceModelUtil.SAMSUNG_SM_G9350:
                return R.layout.sm_g9350_cover_mode_main_layout;

            case DeviceModelUtil.SAMSUNG_SM_G930F:
                return R.layout.sm_g930f_cover_mode_main_layout;

            case DeviceModelUtil.SAMSUNG_SM_G935F:
                return R.layout.sm_g935f_cover_mode_main_layout;

            case DeviceModelUtil.SAMSUNG_SM_A600FN:
                return R.layout.sm_a600fn_cover_mode_main_layout;

            default:
                return R.layout.vallalor_s2_cover_mode_main_layout;
        }
    }

    /**
     * Returns the first row whose selected column equals 1, or null when no row matches or the
     * resolver returns no cursor. Nothing here catches exceptions, so query errors and a null
     * context reach the caller.
     */
    static CoverType getSelectedCoverType(Context context) {
        CoverType coverType = null;
        Cursor cursor = context.getContentResolver().query(
                CoverType.CoverTypeEntry.CONTENT_URI,
                null,
                "selected=1",
                null,
                null);
        // The try begins after the query, so finally guards only the row read; the cursor is
        // closed even if the CoverType constructor throws.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                coverType = new CoverType(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return coverType;
    }
}
