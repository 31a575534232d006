/*
 * A landscape header with two buttons, set up from XML in the two-argument constructor: it
 * inflates cm_header_landscape_2buttons, applies a background alpha, and fills optional button
 * texts and button1's background. Clicks on either button go through this object's onPressed with
 * pressed=true, which calls the superclass and then the registered OnPressedListener. The
 * set2Buttons methods change texts and backgrounds after construction and need an instance built
 * by the two-argument constructor.
 */
package com.vallalor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class Header2ButtonsLandScapeVallalor extends HeaderVallalor implements OnPressedListener
{
	private static String		TAG		= "Header2ButtonLandScape";

	private ButtonVallalor		btn2;
	private ButtonVallalor		btn1;
	private OnPressedListener	mOnPressedListener;
	private float alpha = 1;
	
	private String button1Text;
	private String button2Text;
	private int button1BackgroundId;
	
	public Header2ButtonsLandScapeVallalor(Context context)
	{
		super(context);
	}

	public Header2ButtonsLandScapeVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderVallalor, 0, 0);
		
		button1Text = a.getString(R.styleable.HeaderVallalor_cm_2buttons_button1Text);
		button2Text = a.getString(R.styleable.HeaderVallalor_cm_2buttons_button2Text);
		// Without the attribute button1 falls back to cm_btn_delete_bg.
		button1BackgroundId = a.getResourceId(R.styleable.HeaderVallalor_cm_2buttons_button1Background, R.drawable.cm_btn_delete_bg);
		// Defaults to 1, fully opaque, when the attribute is absent.
		alpha = a.getFloat(R.styleable.HeaderVallalor_cm_bg_alpha, 1);
		           
		a.recycle();
		
		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_header_landscape_2buttons, this, true);
		
		findViewById(R.id.cm_header_background_alpha).setAlpha(alpha);
		
		// Set layout button2
		btn2 = (ButtonVallalor)findViewById(R.id.cm_btn_back);
		if (button2Text != null)
			btn2.setText(button2Text);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void
					onClick(View v)
			{
				// Routed through onPressed rather than straight to the listener, so the superclass
				// sees every button click before the listener does.
				onPressed(v, true);
			}
		});

		btn1 = (ButtonVallalor)findViewById(R.id.cm_btn_button1);
		
		//높이 반올림
		float btn_h = getResources().getDimension(R.dimen.open_mode_header_1line_height);
		// Rounds half up before the int cast: 48.5 becomes 49.5 and truncates to 49, while 48.4
		// truncates to 48; getDimension returns pixels, which setHeight expects.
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
			public void
					onClick(View v)
			{
				onPressed(v, true);
			}
		});
	}

	public Header2ButtonsLandScapeVallalor(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
     * Register a callback to be invoked when this header or one of its buttons is pressed.
     *
     * @param onPressedListener The callback that will run
     */
	@Override
	public void
			setOnPressedListener(OnPressedListener onPressedListener)
	{
		mOnPressedListener = onPressedListener;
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
		// Only this resource-id overload switches button2 to right-to-left layout direction; the
		// String overload leaves the direction as it is.
		btn2.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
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

}
