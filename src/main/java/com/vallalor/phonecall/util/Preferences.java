/*
 * Stores and reads a single end-call support flag as an int in a shared preferences file opened in
 * multi-process mode. The getter returns 1 or 0 once the flag has been set, and -1 when it never
 * was or when the context is null.
 */
package com.vallalor.phonecall.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	private static final String PHONECALL_PREFERENCE = "phonecallpreference";
	private static final String SUPPORT_END_CALL = "support end call";



	public static int getsupportEndCallStatus(Context cxt) {
		if (cxt != null) {
			SharedPreferences settings = cxt.getSharedPreferences(PHONECALL_PREFERENCE,
					Context.MODE_MULTI_PROCESS);
			// The -1 default marks a value that has never been written.
			return settings.getInt(SUPPORT_END_CALL, -1);
		}
		return -1;
	}

	// 0 : not support, 1 : support
	public static void setSupportEndCall(Context cxt, boolean support) {
		if (cxt != null) {
			SharedPreferences settings = cxt.getSharedPreferences(PHONECALL_PREFERENCE,
					Context.MODE_MULTI_PROCESS);
			if (support) {
				// commit writes synchronously before returning; a null context skips the write
				// entirely.
				settings.edit().putInt(SUPPORT_END_CALL, 1).commit();
			} else {
				settings.edit().putInt(SUPPORT_END_CALL, 0).commit();
			}
		}
	}
}
