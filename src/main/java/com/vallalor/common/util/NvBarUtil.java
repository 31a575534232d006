package com.vallalor.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;

import com.vallalor.common.NvBarHideEnableObserver;

/**
 * Navigation bar helpers for the screens that hide the system bars: the immersive flag, the
 * navigation bar's presence and height, and an observer on the navigation mode setting, whose
 * change brings the bar back.
 */
public class NvBarUtil {

	/** Secure setting that holds the navigation mode (buttons or gestures). */
	private static final String NAVIGATION_MODE = "navigation_mode";

	/**
	 * The flag that keeps the hidden bars hidden after the user swipes them in.
	 */
	public static int getImmersiveFlag(Context context) {
		return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	}

	/**
	 * Only a device with an on-screen navigation bar needs the observer.
	 */
	public static boolean isNeedRegistration(Context context) {
		return checkDeviceHasNavigationBar(context);
	}

	public static void register(Context context, NvBarHideEnableObserver observer) {
		context.getContentResolver().registerContentObserver(
				Settings.Secure.getUriFor(NAVIGATION_MODE), false, observer);
	}

	public static void unregister(Context context, NvBarHideEnableObserver observer) {
		context.getContentResolver().unregisterContentObserver(observer);
	}

	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && res.getBoolean(id);
	}

	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
