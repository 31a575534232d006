/*
 * Creates, on the first getPlatform call, one implementation of the mobile data, airplane mode and
 * IMEI calls: PlatformMediaTek17 on API 17, PlatformMediaTek otherwise. Later calls return that
 * same instance.
 */
package com.vallalor.common.platform;

import android.content.Context;
import android.os.Build;

/**
 * Add customize extension statement of your platform.
 */
public abstract class Platform {
	private static Platform platform = null;
	protected static Context mContext = null;
		
	// Here is factory method.
	public static Platform getPlatform(Context context) {
		if (platform == null) {
			// Only the first caller's context is stored; later context arguments are ignored.
			mContext = context;
			
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) //Android 4.2
				platform = new PlatformMediaTek17();
			else
			platform = new PlatformMediaTek ();
		}
		
		return platform;
	}
	
	public abstract void setMobileData(boolean mobileDataEnabled);
	public abstract void setAirplane(boolean airplaneMode);
	
	public abstract String getIMEI();
}
