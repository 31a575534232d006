package com.vallalor.common;

import android.view.View;

/**
 * Told when the user changes the checked state of a SwitchVallalor.
 */
public interface OnCheckedChangeListener {
	void onCheckedChanged(View view, boolean isChecked);
}
