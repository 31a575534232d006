/*
 * A layout that passes each press-state change to an optional listener and sets its own height for
 * cover mode. setPressed lets the superclass update the state, then notifies the listener.
 * setCoverMode picks one of two dimension resources for the height, then hands over to
 * LayoutVallalor.
 */
package com.vallalor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BodyVallalor extends LayoutVallalor implements ViewVallalor {
	
	private OnPressedListener mOnPressedListener;
	
	@Override
	public void setOnPressedListener(OnPressedListener onPressedListener) {
		mOnPressedListener = onPressedListener;
		return;
	}

	public BodyVallalor(Context context) {
		super(context);
	}

    public BodyVallalor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BodyVallalor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (mOnPressedListener != null) {
			mOnPressedListener.onPressed(this, pressed);
		}
		return;
	}

	@Override
	public void setCoverMode(boolean coverMode) {
		// The cast throws unless the view's layout params are LinearLayout.LayoutParams, that is,
		// unless the view sits in a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.height = getResources().getDimensionPixelSize(coverMode
						? R.dimen.close_mode_body_height
						: R.dimen.open_mode_body_height);
		setLayoutParams(lp);
		// The new height is in place before LayoutVallalor runs its own cover handling.
		super.setCoverMode(coverMode);
	}
}
