package com.vallalor.common.platform;

import com.vallalor.common.util.Log;

/**
 * Plz add the customize functions for Mediatek Android 4.2
 */
public class PlatformMediaTek17 extends PlatformMediaTek {
    /**
     * Same tag as the parent, so log lines do not tell the two classes apart.
     */
    private static final String TAG = "PlatformMediaTek@Common";


    /**
     * All three methods are overridden here, and none calls the parent implementation.
     */
    @Override
    public String getIMEI() {
        // Here is test code
        String imei = "mtk_test_123456";
 
        Log.d(TAG, "imei=" + imei);
        return imei;
    }

	@Override
	public void setMobileData(boolean mobileDataEnabled) {
		
		return ;
	}

	@Override
	public void setAirplane(boolean airplaneMode) {
		
		return;

	}
}
