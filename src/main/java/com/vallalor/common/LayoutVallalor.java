/*
 * Press changes reach this layout through setPressed, which forwards each one, with the layout
 * itself as the view, to at most one listener. Cover mode is pushed down to direct children that
 * implement ViewVallalor, and those can pass it further.
 */
package com.vallalor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A linear layout that reports presses to an OnPressedListener and passes the cover mode on to
 * its ViewVallalor children.
 */
public class LayoutVallalor extends LinearLayout implements ViewVallalor {

	/**
	 * Null until setOnPressedListener is called; subclasses such as HeaderVallalor read it through
	 * getOnPressedListener.
	 */
	private OnPressedListener mOnPressedListener;

	public LayoutVallalor(Context context) {
		super(context);
	}

	public LayoutVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayoutVallalor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPressedListener(OnPressedListener onPressedListener) {
		mOnPressedListener = onPressedListener;
	}

	protected OnPressedListener getOnPressedListener() {
		return mOnPressedListener;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (mOnPressedListener != null) {
			mOnPressedListener.onPressed(this, pressed);
		}
	}

	@Override
	public void setCoverMode(boolean coverMode) {
		// Only direct children are visited, so deeper views are reached only if a child forwards
		// the mode itself.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ViewVallalor) {
				((ViewVallalor) child).setCoverMode(coverMode);
			}
		}
	}
}
