/*
 * A TextView that shows the current moment formatted by a pattern chosen in updateDate. The
 * pattern is formatDate if set; otherwise it is the 24-hour or 12-hour pattern, according to the
 * device setting; failing both, it is the built-in default. The constructor reads the four
 * attributes once and sets an initial text. While the view is attached, a receiver refreshes the
 * text on each minute tick and on time, time-zone or locale changes.
 */
package com.vallalor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows today's date (or time) in the pattern given by formatDate, or else by format24Hour or
 * format12Hour as the device's clock setting says, in the time zone given by timeZone. Follows
 * the clock while attached to a window.
 */
public class DateView extends TextView {

	/**
	 * Used when no attribute supplies a pattern for the current clock setting.
	 */
	private static final String DEFAULT_FORMAT = "EEEE, d MMMM";

	private String mFormat12Hour;
	private String mFormat24Hour;
	private String mFormatDate;
	private String mTimeZone;

	private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receivers registered this way run on the main thread, so updateDate can set the text
			// directly.
			updateDate();
		}
	};

	public DateView(Context context) {
		this(context, null);
	}

	public DateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateView, defStyle, 0);
		mFormat12Hour = a.getString(R.styleable.DateView_format12Hour);
		mFormat24Hour = a.getString(R.styleable.DateView_format24Hour);
		mTimeZone = a.getString(R.styleable.DateView_timeZone);
		mFormatDate = a.getString(R.styleable.DateView_formatDate);
		a.recycle();

		// Gives the view text before it is attached and the broadcasts start.
		updateDate();
	}

	/**
	 * The locale the date is written in.
	 */
	protected Locale getLocale() {
		return Locale.getDefault();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		getContext().registerReceiver(mTimeReceiver, filter);
		// No broadcasts arrive while the view is detached, so the text is refreshed on attach.
		updateDate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow; unregistering a receiver that is not
		// registered throws.
		getContext().unregisterReceiver(mTimeReceiver);
	}

	protected void updateDate() {
		String pattern = mFormatDate;
		if (pattern == null) {
			// If only one of the two clock patterns is set, this can still be null, which falls
			// through to the default.
			pattern = DateFormat.is24HourFormat(getContext()) ? mFormat24Hour : mFormat12Hour;
		}
		if (pattern == null) {
			pattern = DEFAULT_FORMAT;
		}
		// A new formatter is built on each update, so a locale change takes effect on the next
		// refresh.
		SimpleDateFormat format = new SimpleDateFormat(pattern, getLocale());
		if (mTimeZone != null) {
			// TimeZone.getTimeZone returns GMT for an id it does not recognise.
			format.setTimeZone(TimeZone.getTimeZone(mTimeZone));
		}
		setText(format.format(new Date()));
	}
}
