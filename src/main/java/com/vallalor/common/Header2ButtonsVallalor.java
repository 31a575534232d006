/*
 * A portrait two-button header: the two-argument constructor reads button texts, button1's
 * background and visibility, and a background alpha from XML, then inflates cm_header_2buttons and
 * wires both buttons. Clicks on either button go to a View.OnClickListener if one was set,
 * otherwise straight to the OnPressedListener with pressed=true, so the superclass onPressed does
 * not see these clicks. The set2Buttons methods adjust texts, backgrounds, button1's visibility
 * and the background color later, and isBtn1/isBtn2 let one shared listener tell the buttons
 * apart.
 */
package com.vallalor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class Header2ButtonsVallalor extends HeaderVallalor implements OnPressedListener
{
	private static String		TAG		= "Header2Button";

	private ButtonVallalor		btn2;
	private ButtonVallalor		btn1;
	
	private OnPressedListener	mOnPressedListener;
	private float alpha = 1;
	
	private String button1Text;
	private String button2Text;
	private int button1BackgroundId;
	/**
	 * Read as a plain string; only the exact value "gone" has an effect, at the end of the
	 * constructor.
	 */
	private String btn1Visibility = null;
	private View.OnClickListener mOnClickListener = null;
	
	public Header2ButtonsVallalor(Context context)
	{
		super(context);
	}

	public Header2ButtonsVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderVallalor, 0, 0);
		
		button1Text = a.getString(R.styleable.HeaderVallalor_cm_2buttons_button1Text);
		button2Text = a.getString(R.styleable.HeaderVallalor_cm_2buttons_button2Text);
		button1BackgroundId = a.getResourceId(R.styleable.HeaderVallalor_cm_2buttons_button1Background, R.drawable.cm_btn_delete_bg);
		alpha = a.getFloat(R.styleable.HeaderVallalor_cm_bg_alpha, 1);
		btn1Visibility = a.getString(R.styleable.HeaderVallalor_cm_2buttons_button1Visibility);
		           
		a.recycle();
		
		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_header_2buttons, this, true);
		
		findViewById(R.id.cm_header_background_alpha).setAlpha(alpha);
		
		// Set layout button2
		btn2 = (ButtonVallalor)findViewById(R.id.cm_btn_back);
		if (button2Text != null)
			btn2.setText(button2Text);
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				if (mOnClickListener != null)
					mOnClickListener.onClick(v);
				else if (mOnPressedListener != null)
					mOnPressedListener.onPressed(v, true);
			}
		});

		btn1 = (ButtonVallalor)findViewById(R.id.cm_btn_button1);

		//높이 반올림
		float btn_h = getResources().getDimension(R.dimen.open_mode_header_1line_height);
		// Adds 1 when the fractional part is at least 0.5 and then truncates, so 56.7 gives 57 and
		// 56.2 gives 56.
		if((btn_h - (int)btn_h) >= 0.5)
			btn_h += 1;
		btn1.setHeight((int)btn_h);
		
		
		btn1.setSelected(true);
		if (button1Text != null)
			btn1.setText(button1Text);
		btn1.setSelected(true);
		btn1.setBackgroundResource(button1BackgroundId);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (mOnClickListener != null)
					mOnClickListener.onClick(v);
				else if (mOnPressedListener != null)
					mOnPressedListener.onPressed(v, true);
			}
		});
		
		// Hide button1 when the layout declares it "gone"
		if (btn1Visibility != null && btn1Visibility.equals("gone")) {
			// Placed after btn1 has been looked up, since the visibility method dereferences it.
			set2Buttonsbutton1setVisibility(View.GONE);
		}
	}

	public Header2ButtonsVallalor(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	@Deprecated
	public void
			setOnPressedListener(OnPressedListener onPressedListener)
	{
		mOnPressedListener = onPressedListener;
	}

	@Override
	public void
			setOnClickListener(View.OnClickListener onClickListener)
	{
		// Overrides View's own method without calling it: the listener is kept for button clicks
		// and is not attached to the header view.
		mOnClickListener = onClickListener;
	}

	@Override
	public void
			setVisibility(int visibility)
	{
		super.setVisibility(visibility);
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
	public void
			onPressed(View view, boolean pressed)
	{
		super.onPressed(view, pressed);

		if (mOnPressedListener != null)
			mOnPressedListener.onPressed(view, pressed);
	}

	public void
			set2Buttonsbutton1Text(int text_id)
	{
		btn1.setText(text_id);
	}

	public void
			set2Buttonsbutton1Text(String text)
	{
		btn1.setText(text);
	}

	public void
			set2Buttonsbutton2Text(int text_id)
	{
		btn2.setText(text_id);
	}

	public void
			set2Buttonsbutton2Text(String text)
	{
		btn2.setText(text);
	}

	public void
			set2Buttonsbutton1Background(int text_id)
	{
		btn1.setBackgroundResource(text_id);
	}

	public void
			set2Buttonsbutton1Background(Drawable background)
	{
		btn1.setBackground(background);
	}
	
	
	/**
	 * Only GONE and VISIBLE are handled; INVISIBLE or any other value leaves button1 unchanged.
	 */
	public void
			set2Buttonsbutton1setVisibility(int visibility)
	{		
		// Hidden through alpha and clickability, the view keeps its place in the layout
		if(visibility == View.GONE){
			btn1.setAlpha(0);
			btn1.setClickable(false);
		}
		else if (visibility == View.VISIBLE){
			btn1.setAlpha(1);
			btn1.setClickable(true);
		}

	}

	/**
	 * Colors the same view that received the XML alpha, so the color shows at that alpha; does
	 * nothing if the layout has no such view.
	 */
	public void set2ButtonsBackground(int color) {
		View alphaView = findViewById(R.id.cm_header_background_alpha);
		if (alphaView != null) {
			alphaView.setBackgroundColor(color);
		}
	}

	/**
	 * Compares with equals, e.g. against the view handed to onClick or onPressed; the argument
	 * must be non-null.
	 */
	public boolean
			isBtn1(View view)
	{
		return view.equals(btn1);
	}

	/**
	 * Same check for button2, the view with id cm_btn_back.
	 */
	public boolean
			isBtn2(View view)
	{
		return view.equals(btn2);
	}

}
