package com.vallalor.common.util;

/**
 * Used to handle key guard emergency event
 * 
 */
public interface ScreenLockEmergencyHandlerCallback {

	/**
	 * callback when detect the screen lock emergency event
	 * 
	 */
	public void onScreenLockedEmergency();
	
}
