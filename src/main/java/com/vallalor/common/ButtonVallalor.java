/*
 * A button that stores two heights from its XML, the normal layout_height and an optional
 * cover-mode height, and swaps its layout height between them in setCoverMode. Only the
 * two-argument constructor reads these attributes. Press changes go to an optional listener after
 * the superclass updates the state.
 */
package com.vallalor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import com.vallalor.common.util.Log;

public class ButtonVallalor extends Button implements ViewVallalor {
	private static final String TAG = "ButtonVallalor";
	private OnPressedListener mOnPressedListener;
	private int layoutHeight = 0;
	private int layoutHeightCoverMode = 0;

	@Deprecated
	public void setOnPressedListener(OnPressedListener onPressedListener) {
		mOnPressedListener = onPressedListener;
	}

    public ButtonVallalor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android:layout_height is read here. getLayoutDimension returns pixels or the
        // match_parent (-1) or wrap_content (-2) values, and 0 if the attribute is absent.
        TypedArray t = context.obtainStyledAttributes(attrs,
                new int[]{
                        android.R.attr.layout_height
                }, 0, 0);
        try {
            layoutHeight = t.getLayoutDimension(0, 0);
        } finally {
            t.recycle();
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewVallalor, 0, 0);
        try {
            // When the cover attribute is absent, the cover height equals layoutHeight and cover
            // mode leaves the size alone. A read failure falls back the same way.
            layoutHeightCoverMode = a.getDimensionPixelSize(R.styleable.ViewVallalor_layout_height_cover_mode, layoutHeight);
            Log.d(TAG, "ViewVallalor_layout_height_cover_mode=" + layoutHeightCoverMode);
        } catch (Exception e) {
            layoutHeightCoverMode = layoutHeight;
        } finally {
            a.recycle();
        }
        Log.d(TAG, toString() + ":: ButtonVallalor: height=" + layoutHeight + ", cover mode=" + layoutHeightCoverMode);
    }

    /**
     * This constructor reads no attributes, so both heights stay 0 and setCoverMode changes
     * nothing.
     */
    public ButtonVallalor(Context context, AttributeSet attrs, int defStyle) {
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
	public boolean isSelected() {
		// Reports selected whatever setSelected was given.
		return true;
	}

	@Override
	public void setCoverMode(boolean coverMode) {
        Log.d(TAG, "setCoverMode");
        // Example: with layout_height 120px and a cover height of 80px, entering cover mode sets
        // 80 and leaving sets 120. A stored -2 restores wrap_content.
        if (layoutHeight != layoutHeightCoverMode) {
            Log.d(TAG, "setCoverMode: height=" + layoutHeight + ", cover mode=" + layoutHeightCoverMode);
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (coverMode) {
                lp.height = layoutHeightCoverMode;
            } else {
                lp.height = layoutHeight;
            }
            setLayoutParams(lp);
        }
	}
}
