/*
 * A one-line title header with a back button, built as a compound view: the two-argument
 * constructor reads the title and wrap flag, inflates one of two layouts and keeps references to
 * the title, back button and header container. Back-button clicks go to a View.OnClickListener if
 * one is set, otherwise to the OnPressedListener. Both setText overloads pick a text style by
 * title length. Each global layout pass and each setText call runs setEmpTextStyle, which turns a
 * title that spans more than one line into a single-line marquee. The three-argument constructor
 * inflates nothing, so the view fields stay null there.
 */
package com.vallalor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.common.util.Log;

public class Header1LineButtonVallalor extends HeaderVallalor implements OnPressedListener
{
	private static final String	TAG					= "Header1LineButtonEmporia";

	private TextVallalor			mTitle				= null;
	private ButtonVallalor		mBack				= null;
	private LayoutVallalor		mHeader				= null;

	/**
	 * Two callback slots for back-button clicks: mOnClickListener is used when set and
	 * mOnPressedListener only as a fallback, so with both set only the click listener hears the
	 * press.
	 */
	private OnPressedListener	mOnPressedListener	= null;
	private View.OnClickListener mOnClickListener = null;

	public Header1LineButtonVallalor(Context context)
	{
		// Delegates with null attrs, so the layout is still inflated, with no title and the
		// unwrapped layout.
		this(context, null);
	}

	public Header1LineButtonVallalor(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Load Layout attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderVallalor, 0, 0);

		final String text = a.getString(R.styleable.HeaderVallalor_text);
		final boolean textWrapped = a.getBoolean(R.styleable.HeaderVallalor_cm_text_wrapped, false);

		a.recycle();

		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A title from XML chooses the layout by length: more than 13 characters, e.g. 14, selects
		// the wrapped layout whatever cm_text_wrapped says; only when no title is given does the
		// wrap flag decide.
		if (text != null) {
			if (text.length() > 13)
				inflater.inflate(R.layout.cm_header_1line_wrapped_button, this, true);
			else
				inflater.inflate(R.layout.cm_header_1line_button, this, true);
		}
		else
			inflater.inflate(textWrapped ? R.layout.cm_header_1line_wrapped_button : R.layout.cm_header_1line_button, this, true);

		// Set layout title
		mTitle = (TextVallalor)findViewById(R.id.cm_tv_1line);
		mTitle.setText(text);
		// A TextView marquee only scrolls while selected, so selection is set up front for when
		// setEmpTextStyle switches the title to marquee.
		mTitle.setSelected(true);

		mBack = (ButtonVallalor)findViewById(R.id.cm_btn_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Only one callback fires per click, and the pressed listener always receives
				// true.
				if (mOnClickListener != null)
					mOnClickListener.onClick(v);
				else if (mOnPressedListener != null)
					mOnPressedListener.onPressed(v, true);
			}
		});

		mHeader = (LayoutVallalor)findViewById(R.id.cm_header_1line);
		
		// getLayout() is null until the title has been measured, so the line count can only be
		// read after layout; this listener is never removed and runs on every pass.
		ViewTreeObserver vto = mTitle.getViewTreeObserver();
		// Re-check the title's line count after every layout pass
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	setEmpTextStyle();
		    }
		});
	}

	public Header1LineButtonVallalor(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Deprecated
	@Override
	public void
			setOnPressedListener(OnPressedListener onPressedListener)
	{
		mOnPressedListener = onPressedListener;
	}

	@Override
	public void
			setOnClickListener(View.OnClickListener onClickListener)
	{
		// Overrides View's own method without calling it: the listener is not attached to the
		// header view and only receives back-button clicks.
		mOnClickListener = onClickListener;
	}

	@Override
	public void setText(CharSequence text) {
		Log.d(TAG, "setText: " + text);

		super.setText(text);

		// mTitle is null until the two-argument constructor has inflated the layout, so earlier
		// calls only reach the superclass; a null text becomes "" with length 0.
		if (mTitle != null) {
			final String sText = text == null ? "" : text.toString();

			// Same 13-character threshold as the constructor: a 14-character title gets cm_re40, a
			// 13-character or null one cm_re50.
			if (sText.length() > 13) {
				setTextAppearance(R.style.cm_re40);
			} else {
				setTextAppearance(R.style.cm_re50);
			}

			mTitle.setText(text);
		}
		
		// Called outside the null check because setEmpTextStyle guards a null title itself.
		setEmpTextStyle();
	}
	
	/**
	 * Any nonzero resId switches the title to a boxed look: 65.5dp tall, 6.5dp left margin,
	 * centered, on cm_btn_resend_bg; at density 2.0 that is 131px and 13px after the int cast
	 * truncates. Zero restores full height, a 17dp margin and left, vertically centered gravity.
	 */
	public void setLeftBackground(int resId)
	{
	    LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
	    
		if(resId != 0){
			l.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.5f, getContext().getResources().getDisplayMetrics());
			int pixel  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.5f, getContext().getResources().getDisplayMetrics());
			l.setMargins(pixel, 0, 0, 0);
			mTitle.setLayoutParams(l);
			mTitle.setGravity(Gravity.CENTER);
			mTitle.setBackgroundResource(R.drawable.cm_btn_resend_bg);
		}
		else{
			// Skipped when the height is already MATCH_PARENT, so repeated zero calls leave margin
			// and gravity untouched.
			if(l.height != LinearLayout.LayoutParams.MATCH_PARENT){
				l.height = LinearLayout.LayoutParams.MATCH_PARENT;
				int pixel  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17.0f, getContext().getResources().getDisplayMetrics());
				l.setMargins(pixel, 0, 0, 0);
				mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				mTitle.setLayoutParams(l);
			}
		}
	}
	
	/**
	 * Returns the live title view; text set through it skips the length-based style choice in
	 * setText.
	 */
	public TextView getLeftTextView(){
		return mTitle;
	}

	@Override
	public void
			setText(int resid)
	{
		Log.d(TAG, "setText: " + resid);

		super.setText(resid);

		if (mTitle != null) {
			// The string is resolved only to measure its length for the same 13-character
			// threshold.
			String sText = getResources().getString(resid);

			if (sText.length() > 13) {
				setTextAppearance(R.style.cm_re40);
			} else {
				setTextAppearance(R.style.cm_re50);
			}

			mTitle.setText(resid);
		}
		
		setEmpTextStyle();
	}
	
	public void setTextColor(int textColor) {
		if(mTitle != null)
			mTitle.setTextColor(textColor);
		if(mBack != null)
			mBack.setTextColor(textColor);
	}
	
	/**
	 * Styles the title only, and does nothing before the layout has been inflated.
	 */
	public void setTextAppearance(int resid) {
		
		if(mTitle != null){

			if(resid == R.style.cm_re50) {
				LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
				mTitle.setLayoutParams(l);
			}
			else {
				LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
				mTitle.setLayoutParams(l);
			}

			mTitle.setTextAppearance(getContext(), resid);
		}
	}

	/**
	 * Not View.setBackgroundColor(int): the first color goes to the header container, the second
	 * to the back button, and both views must already exist.
	 */
	public void setBackgroundColor(int header, int back)
	{
		mBack.setBackgroundColor(back);
		mHeader.setBackgroundColor(header);
	}

	@Override
	public void
			setCoverMode(boolean coverMode)
	{
		// Cover mode hides the back button as GONE, so it takes no space; leaving cover mode shows
		// it again.
		super.setCoverMode(coverMode);
		if (mBack != null)
			mBack.setVisibility(coverMode? View.GONE : View.VISIBLE);
	}

	@Override
	public void
			setPressed(boolean pressed)
	{
		super.setPressed(pressed);
		Log.d(TAG, "setPressed: " + pressed);

		// Reports the header's own pressed state, passing the header itself as the view.
		if (mOnPressedListener != null)
			mOnPressedListener.onPressed(this, pressed);
	}

	@Override
	public void
			onPressed(View view, boolean pressed)
	{
		super.onPressed(view, pressed);
		Log.d(TAG, "onPressed: " + pressed);

		// Forwards presses from child views after the superclass has handled them, keeping the
		// originating view.
		if (mOnPressedListener != null)
			mOnPressedListener.onPressed(view, pressed);
	}
	
	/**
	 * Turns a title that wrapped onto two or more lines into one scrolling line: single-line mode,
	 * selection and MARQUEE with a repeat limit of -1, which repeats indefinitely. A title that
	 * fits on one line, or has not been laid out yet, is left alone, and nothing here switches a
	 * converted title back to multi-line.
	 */
	private void setEmpTextStyle() {
		Layout tLayout = mTitle == null ? null : mTitle.getLayout();
		
        if( tLayout != null ) {
        	int tLineCount = tLayout.getLineCount();    
            if( tLineCount > 1 ) {
            	mTitle.setSingleLine(true);
            	mTitle.setSelected(true);
                mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mTitle.setMarqueeRepeatLimit(-1);
            }        
        } 
	}
}
