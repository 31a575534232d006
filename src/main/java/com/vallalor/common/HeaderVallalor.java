package com.vallalor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the screen headers. Keeps the title given by the text attribute (or setText) and, when
 * text_cover_mode is set, shows that title instead while in cover mode.
 */
public class HeaderVallalor extends LayoutVallalor implements OnPressedListener {

	private CharSequence mText;
	private CharSequence mTextCoverMode;

	public HeaderVallalor(Context context) {
		super(context);
	}

	public HeaderVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderVallalor, 0, 0);
		mText = a.getString(R.styleable.HeaderVallalor_text);
		mTextCoverMode = a.getString(R.styleable.HeaderVallalor_text_cover_mode);
		a.recycle();
	}

	public HeaderVallalor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setText(CharSequence text) {
		mText = text;
	}

	public void setText(int resid) {
		mText = getResources().getText(resid);
	}

	public CharSequence getText() {
		return mText;
	}

	@Override
	public void setCoverMode(boolean coverMode) {
		super.setCoverMode(coverMode);
		if (mTextCoverMode != null && mText != null) {
			// The normal title is kept, so leaving cover mode shows it again.
			CharSequence text = mText;
			setText(coverMode ? mTextCoverMode : text);
			mText = text;
		}
	}

	@Override
	public void onPressed(View view, boolean pressed) {
		OnPressedListener listener = getOnPressedListener();
		if (listener != null) {
			listener.onPressed(view, pressed);
		}
	}
}
