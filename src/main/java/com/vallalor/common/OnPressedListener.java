package com.vallalor.common;

import android.view.View;

/**
 * Told when a view is pressed or released.
 */
public interface OnPressedListener {
	void onPressed(View view, boolean pressed);
}
