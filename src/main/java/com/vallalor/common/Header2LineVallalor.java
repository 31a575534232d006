/*
 * A two-line header: the two-argument constructor inflates cm_header_2line and fills the first
 * line from the text attribute and the second from text_sub. setText updates only the first line
 * together with the superclass, and setPressed reports the header's pressed state to a listener of
 * the nested OnPressedListener type.
 */
package com.vallalor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallalor.common.util.Log;

public class Header2LineVallalor extends HeaderVallalor
{
	private static final String	TAG					= "Header2LineEmporia";
	
	private TextView 			mLine1				= null;
	private TextView 			mLine2				= null;
	
	private OnPressedListener	mOnPressedListener;

	public Header2LineVallalor(Context context)
	{
		super(context);
	}

	public Header2LineVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Load Layout attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderVallalor, 0, 0);

		final String text = a.getString(R.styleable.HeaderVallalor_text);
		final String text1 = a.getString(R.styleable.HeaderVallalor_text_sub);

		a.recycle();

		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_header_2line, this, true);

		// Set layout title
		mLine1 = (TextView)findViewById(R.id.cm_tv_2line);
		if (mLine1 != null)
			mLine1.setText(text);
		
		mLine2 = (TextView)findViewById(R.id.cm_tv_2line2);
		if (mLine2 != null)
			mLine2.setText(text1);
	}

	public Header2LineVallalor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPressedListener(OnPressedListener onPressedListener)
	{
		mOnPressedListener = onPressedListener;
	}

	@Override
	public void
			setPressed(boolean pressed)
	{
		super.setPressed(pressed);

		if (mOnPressedListener != null)
			mOnPressedListener.onPressed(this, pressed);
	}

	@Override
	public void setText(CharSequence text)
	{
		Log.d(TAG, "setText: " + text);

		super.setText(text);
		
		if (mLine1 != null)
			mLine1.setText(text);
	}

	@Override
	public void
			setText(int resid)
	{
		Log.d(TAG, "setText: " + resid);

		super.setText(resid);
		
		if (mLine1 != null)
			mLine1.setText(resid);
	}

	/**
	 * Same single-method shape as the package-level listener but a distinct type, accepted only by
	 * this class's setter.
	 */
	public static interface OnPressedListener {
		void onPressed(View view, boolean pressed);
	}

}
