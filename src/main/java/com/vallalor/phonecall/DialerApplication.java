/*
 * Application subclass that stores itself in sMe during onCreate, turns debug mode on and gives an
 * empty host path.
 */
package com.vallalor.phonecall;

import com.vallalor.common.util.SApp;

public class DialerApplication extends SApp {
	public static final boolean sSpeedDial = true;
	private static DialerApplication sMe;
	protected String TEST_NUMBER = "10010";

	@Override
	protected boolean isDebugMode() {
		return true;
	}

	@Override
	protected String hostPath() {
		return "";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sMe = this;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static DialerApplication getInstance() {
		return sMe;
	}
}
