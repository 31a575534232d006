package com.vallalor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * A switch whose OnCheckedChangeListener is told only when the user changes the state (a click or
 * a drag of the thumb). setChecked from code does not reach the listener, so a listener may set
 * the switch back without being called again.
 */
public class SwitchVallalor extends Switch {

	// Named in full: inside a Switch the simple name means CompoundButton.OnCheckedChangeListener.
	private com.vallalor.common.OnCheckedChangeListener mOnCheckedChangeListener;

	public SwitchVallalor(Context context) {
		super(context);
	}

	public SwitchVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchVallalor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCheckedChangeListener(com.vallalor.common.OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public boolean performClick() {
		boolean wasChecked = isChecked();
		boolean handled = super.performClick();
		notifyIfChanged(wasChecked);
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A tap ends in a posted performClick; only a drag of the thumb changes the state here.
		boolean wasChecked = isChecked();
		boolean handled = super.onTouchEvent(ev);
		notifyIfChanged(wasChecked);
		return handled;
	}

	private void notifyIfChanged(boolean wasChecked) {
		if (wasChecked != isChecked() && mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, isChecked());
		}
	}
}
