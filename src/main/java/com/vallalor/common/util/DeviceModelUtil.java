/*
 * Holds device model strings and computes the wallpaper box height for the cover screen, which has
 * a value only on model SM-A600FN; any other model gets -1. The height is the cover window height
 * scaled by the ratio of the popup image width to the cover wallpaper width.
 */
package com.vallalor.common.util;

import android.content.Context;
import android.os.Build;

import com.vallalor.common.R;

public class DeviceModelUtil {
	public static final String SAMSUNG_SM_G930F = "SM-G930F";
	public static final String SAMSUNG_SM_G9350 = "SM-G9350";
	public static final String SAMSUNG_SM_G935F = "SM-G935F";
	public static final String SAMSUNG_SM_A600FN = "SM-A600FN";

	public static final String VALLALOR_S2 = "vallalor_S2";

	private DeviceModelUtil() {

	}

	public static int getWallpaperBoxHeight(Context ctx) {
		int height = -1;

        double mDisplayHeight = ctx.getResources().getDisplayMetrics().heightPixels;
        double mDisplayWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        double xMargin = ctx.getResources().getDimensionPixelSize(R.dimen.cm_custpopup_dimen10px);
        double statusBarHeight = ctx.getResources().getDimensionPixelSize(R.dimen.status_bar_layout_height);

        double imageWidth = mDisplayWidth - (xMargin * 2);

		if (SAMSUNG_SM_A600FN.equals(Build.MODEL)) {
        	// Cover window height in percentage
    		double F_WINDOW_COVERAGE_PTG = 0.36;
        	// The cover window is taken as 36% of the display height. For example, with a height
        	// of 2000, a top padding of 20 and a status bar of 50, the window is 720 - 20 - 50 =
        	// 650.
        	double windowDisplayRatioHeight = mDisplayHeight * F_WINDOW_COVERAGE_PTG;
            // subtract the cover top padding and the status bar
            windowDisplayRatioHeight = windowDisplayRatioHeight - ctx.getResources().getDimensionPixelSize(R.dimen.cover_screen_top_padding) - statusBarHeight;

        	double wallpaperWidth = mDisplayWidth - (ctx.getResources().getDimensionPixelSize(R.dimen.cover_screen_side_padding) * 2);

        	// Continuing the example, with a width of 1000, an xMargin of 10 and a side padding of
        	// 40, the ratio is 980 / 920.
        	double ration = imageWidth / wallpaperWidth;

        	double windowScreenWallpaperHeight = windowDisplayRatioHeight;

            // The cast truncates, so 980 / 920 * 650 = 692.39 becomes 692.
            height = (int) (ration * windowScreenWallpaperHeight);
        }

		return height;
	}
}
