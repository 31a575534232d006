/*
 * Holds device model strings that are compared with Build.MODEL, and computes the pixel height of
 * the wallpaper preview box from display metrics and dimension resources.
 */
package com.vallalor.smartcoverlib.base.data;

import android.content.Context;
import android.os.Build;

import com.vallalor.smartcoverlib.R;

public class DeviceModelUtil {

    public static final String SAMSUNG_SM_G930F = "SM-G930F";
    public static final String SAMSUNG_SM_G9350 = "SM-G9350";
    public static final String SAMSUNG_SM_A600FN = "SM-A600FN";

    public static final String SAMSUNG_SM_G935F = "SM-G935F";

    public static final String VALLALOR_S2 = "vallalor_S2";

    private DeviceModelUtil() {

    }

    /**
     * Only the SM-A600FN model gets a computed height; every other model returns -1.
     */
    public static int getWallpaperBoxHeight(Context context) {
        double deviceHeight = (double) context.getResources().getDisplayMetrics().heightPixels;
        double deviceWidth = (double) context.getResources().getDisplayMetrics().widthPixels;

        double changeWallpaperSidePadding = (double) context.getResources().getDimensionPixelSize(R.dimen.cm_custpopup_dimen10px);
        double statusBarHeight = context.getResources().getDimensionPixelSize(R.dimen.status_bar_layout_height);

        double changeWallpaperScreenWallpaperBoxWidth = deviceWidth - 2 * changeWallpaperSidePadding;
        double changeWallpaperScreenWallpaperBoxHeight = -1;

        if (Build.MODEL.equals(DeviceModelUtil.SAMSUNG_SM_A600FN)) {
            double windowCoveragePercentage = 0.36;
            // Take 36% of the screen height, subtract the top padding and the status bar, then
            // scale by the box width over the cover wallpaper width. Example: a height of 2220
            // with padding 30 and bar 60 gives 799.2 - 90 = 709.2, and a box width of 1040 over a
            // wallpaper width of 1000 scales this to 737.57.
            double windowScreenHeightInPixel = deviceHeight * windowCoveragePercentage;
            double paddingTop = (double) context.getResources().getDimensionPixelSize(R.dimen.cover_screen_top_padding);
            windowScreenHeightInPixel = windowScreenHeightInPixel - paddingTop - statusBarHeight;
            double wallpaperWidth = deviceWidth - context.getResources().getDimensionPixelSize(R.dimen.cover_screen_side_padding) * 2;
            double ration = changeWallpaperScreenWallpaperBoxWidth / wallpaperWidth;
            changeWallpaperScreenWallpaperBoxHeight = windowScreenHeightInPixel * ration;
        }

        // The cast truncates toward zero, so -1 stays -1 and 737.57 becomes 737.
        return (int) changeWallpaperScreenWallpaperBoxHeight;
    }

}
