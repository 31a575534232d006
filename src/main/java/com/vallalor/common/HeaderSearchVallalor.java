/*
 * A search header: the two-argument constructor inflates cm_header_search, gives the back button
 * initial focus and sends left and up focus moves to the search field. Back-button clicks go to a
 * View.OnClickListener when set, else to the OnPressedListener with pressed=true. Here the back
 * button is shown only in cover mode, the reverse of Header1LineButtonVallalor. Both setPressed
 * and onPressed report the header itself as the view.
 */
package com.vallalor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class HeaderSearchVallalor extends HeaderVallalor implements OnPressedListener
{
	private EditVallalor			mSearch			= null;
	private ButtonVallalor		mBack			= null;
	private Button				mDelete			= null;

	private OnPressedListener	mOnPressedListener	= null;
	private View.OnClickListener mOnClickListener = null;

	private FrameLayout			frameLayout;

	public HeaderSearchVallalor(Context context)
	{
		super(context);
	}

	public HeaderSearchVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Load Layout attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderVallalor, 0, 0);

		@SuppressWarnings("unused")
		final String text0 = a.getString(R.styleable.HeaderVallalor_text);
		@SuppressWarnings("unused")
		final String textCoverMode0 = a.getString(R.styleable.HeaderVallalor_text_cover_mode);

		a.recycle();

		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_header_search, this, true);

		frameLayout = (FrameLayout)findViewById(R.id.cm_edt_search_frame);

		mBack = (ButtonVallalor)findViewById(R.id.cm_btn_back);
		// Focus starts on the back button; moving left from it, or left or up from the search
		// frame, lands on the search field.
		mBack.setNextFocusLeftId(R.id.cm_edt_search);
		mBack.requestFocus();
		frameLayout.setNextFocusLeftId(R.id.cm_edt_search);
		frameLayout.setNextFocusUpId(R.id.cm_edt_search);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (mOnClickListener != null)
					mOnClickListener.onClick(v);
				else if (mOnPressedListener != null)
					mOnPressedListener.onPressed(v, true);
			}
		});
	}

	public HeaderSearchVallalor(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	@Deprecated
	public void setOnPressedListener(OnPressedListener onPressedListener)
	{
		mOnPressedListener = onPressedListener;
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		// Not attached to the header view; it only receives back-button clicks.
		mOnClickListener = onClickListener;
	}

	@Override
	public void setCoverMode(boolean coverMode)
	{
		// Visibility changes before the superclass switch, and GONE removes the button from the
		// layout whenever cover mode is off.
		if (mBack != null)
			mBack.setVisibility(coverMode? View.VISIBLE : View.GONE);
		super.setCoverMode(coverMode);
	}

	@Override
	public void setPressed(boolean pressed)
	{
		super.setPressed(pressed);

		if (mOnPressedListener != null)
			mOnPressedListener.onPressed(this, pressed);
	}

	@Override
	public void onPressed(View view, boolean pressed)
	{
		super.onPressed(view, pressed);

		// Passes this header rather than the child view it was given, so the listener cannot tell
		// which child was pressed from the view argument.
		if (mOnPressedListener != null)
			mOnPressedListener.onPressed(this, pressed);
	}
}
