/*
 * Contract for passing an activity's window focus changes to an implementer.
 */
package com.vallalor.common.interfaces;

public interface IActivityCallbacks {
	void onWindowFocusChanged(boolean hasFocus);
}
