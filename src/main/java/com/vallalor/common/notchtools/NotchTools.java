package com.vallalor.common.notchtools;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Full-screen handling for screens with a notch (display cutout): lets the window draw into the
 * cutout area and keeps the notch height the window reports, so screens can put a spacer of that
 * height at the top.
 */
public class NotchTools {

	private static NotchTools sFullScreenTools;

	/** Height of the notch last seen in a window's insets, 0 while none is known. */
	private int mNotchHeight = 0;

	private NotchTools() {
	}

	public static synchronized NotchTools getFullScreenTools() {
		if (sFullScreenTools == null) {
			sFullScreenTools = new NotchTools();
		}
		return sFullScreenTools;
	}

	/**
	 * Lets the activity's window use the cutout area and records the notch height whenever insets
	 * reach the window.
	 */
	public void fullScreenUseStatus(Activity activity) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
			window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					int height = getNotchHeight(insets);
					if (height != 0) {
						mNotchHeight = height;
					}
					return v.onApplyWindowInsets(insets);
				}
			});
		}
		mNotchHeight = Math.max(mNotchHeight, getNotchHeight(window));
	}

	/**
	 * The notch height recorded from the insets, or 0 when none was seen.
	 */
	public int getNotchHeight() {
		return mNotchHeight;
	}

	/**
	 * The notch height the window reports now, or 0 when it has no cutout or is not attached yet.
	 */
	public int getNotchHeight(Window window) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
			return 0;
		}
		return getNotchHeight(window.getDecorView().getRootWindowInsets());
	}

	public boolean isNotchScreen(Window window) {
		return Math.max(mNotchHeight, getNotchHeight(window)) > 0;
	}

	/**
	 * The status bar height, at least the notch height.
	 */
	public int getStatusHeight(Window window) {
		Resources res = window.getContext().getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		int statusHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
		return Math.max(statusHeight, Math.max(mNotchHeight, getNotchHeight(window)));
	}

	private static int getNotchHeight(WindowInsets insets) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || insets == null) {
			return 0;
		}
		DisplayCutout cutout = insets.getDisplayCutout();
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}
}
