/*
 * Keeps at most one each of three floating windows in static fields and adds or removes them
 * through one cached WindowManager: a quick-settings panel with a second copy added as a system
 * overlay, a notification bar, and a status bar. Each create method builds its LayoutParams only
 * on the first call and reuses that object on later calls, so a create after a remove keeps
 * whatever values the params then hold. The notification bar stays attached once created and is
 * shown or hidden by setting its width to the display width or to zero, with a flag recording
 * which. The "is...Showing" methods report only whether the view object exists.
 */
package com.vallalor.common.statusbar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatWindowManager {
	/**
	 * Filled on the first getWindowManager call and shared by every method from then on.
	 */
	private static WindowManager mWindowManager;
	
	private static FloatWindowStatusBarView statusBarWindow;
	private static WindowManager.LayoutParams statusBarWindowParams;
	
	private static FloatWindowQuickSettingView quickSettingWindow;
	private static FloatWindowQuickSettingView quickSettingWindowOverlay;
	private static WindowManager.LayoutParams quickSettingWindowParams;
	
	private static FloatWindowNotificationView notificationWindow;
	private static boolean notificationWindowDisplay = false;
	private static WindowManager.LayoutParams notificationWindowParams;
	
	/**
	 * Only the first Context passed in is used for the lookup; later contexts are ignored once the
	 * manager is cached.
	 */
	private static WindowManager getWindowManager(Context context) {
		if(mWindowManager == null) {
			mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}
	// quick setting float view
	public static void createQuickSettingWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		// Read before the null check because the first-time params setup needs it to centre the
		// panel.
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		if(quickSettingWindow == null) {
			quickSettingWindow = new FloatWindowQuickSettingView(context);
			// After a remove the params survive, so a later create reuses the old position and
			// size instead of recomputing them.
			if (quickSettingWindowParams == null) {
				quickSettingWindowParams = new LayoutParams();
		        quickSettingWindowParams.format = PixelFormat.RGBA_8888;
		        quickSettingWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
		        							   | LayoutParams.FLAG_NOT_TOUCH_MODAL
		        							   | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		        quickSettingWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
		        quickSettingWindowParams.width = FloatWindowQuickSettingView.viewWidth;
		        quickSettingWindowParams.height = FloatWindowQuickSettingView.viewHeight;
		        // Centres the panel horizontally, e.g. a screen 1080 wide and a view 600 wide give
		        // x = (1080 - 600) / 2 = 240.
		        quickSettingWindowParams.x = (screenWidth-FloatWindowQuickSettingView.viewWidth)/2;
		        quickSettingWindowParams.y = 0;
			}
	        quickSettingWindowParams.type = LayoutParams.TYPE_PHONE;
	        quickSettingWindow.setParams(quickSettingWindowParams);
			windowManager.addView(quickSettingWindow, quickSettingWindowParams);
			
			// The overlay copy is added with the same params object as the main window, differing
			// only in its window type.
			if(quickSettingWindowOverlay == null) {
				quickSettingWindowOverlay = new FloatWindowQuickSettingView(context);
				quickSettingWindowParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
				quickSettingWindowOverlay.setParams(quickSettingWindowParams);
				windowManager.addView(quickSettingWindowOverlay, quickSettingWindowParams);
			}
		}
	}
	/**
	 * Removal is keyed on the main window, so the overlay is removed only while the main window
	 * still exists.
	 */
	public static void removeQuickSettingWindow(Context context) {
		if(quickSettingWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(quickSettingWindow);
			quickSettingWindow = null;
			if(quickSettingWindowOverlay != null) {
				windowManager.removeView(quickSettingWindowOverlay);
				quickSettingWindowOverlay = null;
			}
		}
	}
	/**
	 * True whenever the view object exists, regardless of whether it is currently visible.
	 */
	public static boolean isQuickSettingWindowShowing() {
		if(quickSettingWindow != null) {
			return true;
		}
		return false;
	}
	
	// notification float view
	public static void createNotificationWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		if(notificationWindow == null) {
			notificationWindow = new FloatWindowNotificationView(context);
			if (notificationWindowParams == null) {
				notificationWindowParams = new LayoutParams();
				notificationWindowParams.x = 0;
		        notificationWindowParams.y = 0;
		        notificationWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
		        							   | LayoutParams.FLAG_NOT_FOCUSABLE;
		        notificationWindowParams.type =  LayoutParams.TYPE_PHONE;
		        notificationWindowParams.format = PixelFormat.RGBA_8888;
		        notificationWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
		        notificationWindowParams.width = 0;
		        notificationWindowParams.height = FloatWindowNotificationView.viewHeight;
			}
			windowManager.addView(notificationWindow, notificationWindowParams);
		}
	}
	
	public static void DisplayNotificationWindow(Context context) {
		if (notificationWindowDisplay == false) {
			notificationWindowDisplay = true;
			if(notificationWindow == null) {
				createNotificationWindow(context);
			}
			WindowManager windowManager = getWindowManager(context);
			// Recomputed on each show so the bar spans the display width current at that moment.
			notificationWindowParams.width = windowManager.getDefaultDisplay().getWidth();
			windowManager.updateViewLayout(notificationWindow, notificationWindowParams);
		}
	}

	/**
	 * Collapses the bar to width 0 rather than removing it, so a later DisplayNotificationWindow
	 * only needs a layout update.
	 */
	public static void HideNotificationWindow(Context context) {
		if (notificationWindowDisplay == true) {
			notificationWindowDisplay = false;
			WindowManager windowManager = getWindowManager(context);
			notificationWindowParams.width = 0;
			windowManager.updateViewLayout(notificationWindow, notificationWindowParams);
		}
	}

	public static FloatWindowNotificationView getNotificationView() {
		return notificationWindow;
	}
	
	/**
	 * Hiding first resets the display flag; otherwise a new window created later would stay
	 * collapsed because DisplayNotificationWindow would see the flag still set and skip.
	 */
	public static void removeNotificationWindow(Context context) {
		if(notificationWindow != null) {
			HideNotificationWindow(context);
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(notificationWindow);
		}
		notificationWindow = null;
	}
	public static boolean isNotificationWindowShowing() {
		if(notificationWindow != null) {
			return true;
		}
		return false;
	}
	
	// status bar float view
	public static void createStatusBarWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		if(statusBarWindow == null) {
			statusBarWindow = new FloatWindowStatusBarView(context, true);
			if (statusBarWindowParams == null) {
				statusBarWindowParams = new LayoutParams();
			    statusBarWindowParams.x = 0;
				statusBarWindowParams.y = 0;
				statusBarWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
									   | LayoutParams.FLAG_NOT_FOCUSABLE;
				statusBarWindowParams.type =  LayoutParams.TYPE_PHONE;
				statusBarWindowParams.format = PixelFormat.RGBA_8888;
				statusBarWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
		        statusBarWindowParams.width = FloatWindowStatusBarView.viewWidth;
		        statusBarWindowParams.height = FloatWindowStatusBarView.viewHeight;
			}
			statusBarWindow.setParams(statusBarWindowParams);
			windowManager.addView(statusBarWindow, statusBarWindowParams);
		}
	}
	public static FloatWindowStatusBarView getStatusBarView() {
		return statusBarWindow;
	}
	/**
	 * Removes the view if it exists and always clears the field, so a later create builds a fresh
	 * view with the kept params.
	 */
	public static void removeStatusBarWindow(Context context) {
		if(statusBarWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(statusBarWindow);
		}
		statusBarWindow = null;
	}
	public static boolean isStatusBarWindowShowing() {
		if(statusBarWindow != null) {
			return true;
		}
		return false;
	}
}
