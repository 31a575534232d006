/*
 * A one-line title header: the two-argument constructor inflates cm_header_1line and copies the
 * XML title into its text view, setText keeps the superclass and that view in step, and setPressed
 * reports the header's pressed state to a stored OnPressedListener.
 */
package com.vallalor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vallalor.common.util.Log;

public class Header1LineVallalor extends HeaderVallalor
{
	private static final String	TAG		= "Header1LineEmporia";

	private TextView			headerText	= null;

	private OnPressedListener	mOnPressedListener;

	public Header1LineVallalor(Context context)
	{
		super(context);
	}

	public Header1LineVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Load Layout attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderVallalor, 0, 0);

		final String text = a.getString(R.styleable.HeaderVallalor_text);

		a.recycle();

		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_header_1line, this, true);

		// Set layout title
		headerText = (TextView)findViewById(R.id.cm_tv_1line);
		if (headerText != null)
			headerText.setText(text);
	
	}

	public Header1LineVallalor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnPressedListener(OnPressedListener onPressedListener)
	{
		mOnPressedListener = onPressedListener;
	}

	@Override
	public void setText(CharSequence text)
	{
		Log.d(TAG, "setText: " + text);

		// A null CharSequence is dropped entirely: neither the superclass nor the visible title
		// changes, so the previous title stays.
		if (text != null) {
			super.setText(text);
		if (headerText != null)
				headerText.setText(text);
		}
	}

	@Override
	public void
			setText(int resid)
	{
		Log.d(TAG, "setText: " + resid);

		super.setText(resid);
		
		// Unlike the CharSequence overload, the resource id always reaches the superclass;
		// headerText is null only on instances from the one- or three-argument constructors.
		if (headerText != null)
			headerText.setText(resid);
	}

	@Override
	public void
			setPressed(boolean pressed)
	{
		super.setPressed(pressed);

		if (mOnPressedListener != null)
			mOnPressedListener.onPressed(this, pressed);
	}
}
