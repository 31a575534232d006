/*
 * A TextView subclass that adds no behaviour; each constructor passes its arguments unchanged to
 * the matching TextView constructor.
 */
package com.vallalor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the common layouts.
 */
public class TextVallalor extends TextView {

	public TextVallalor(Context context) {
		super(context);
	}

	public TextVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextVallalor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
