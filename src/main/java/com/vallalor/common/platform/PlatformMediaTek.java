package com.vallalor.common.platform;

import com.vallalor.common.util.Log;

/** 
 * Plz add the customize functions for Mediatek
 */
public class PlatformMediaTek  extends Platform {
	/**
	 * The Android 4.2 subclass uses this same tag string.
	 */
	private static final String TAG = "PlatformMediaTek@Common";

	@Override
	public 	void setMobileData(boolean mobileDataEnabled) {
		
	    return ;
	}
	
	@Override
	public 	void setAirplane(boolean airplaneMode) {
		return ;
	}
	
	/**
	 * Logs the value at debug level on every call before returning it.
	 */
	@Override
	public String getIMEI() {
		// Here is test code
		String imei = "mtk_test_123456";

		Log.d(TAG, "imei=" + imei);
		return imei;
	}
}
