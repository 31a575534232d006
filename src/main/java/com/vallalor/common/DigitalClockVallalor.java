/*
 * Compound view that shows the time in one TextView, formatted as "hh:mm a" or "HH:mm" depending
 * on mShowAmPm. While attached, it listens for tick, time-set and time-zone broadcasts when live,
 * and for any change under Settings.System. Each of these events leads to updateTime, which reads
 * the system clock only when live and otherwise formats the Calendar passed in through
 * updateTime(Calendar). mAttached and mReceiverRegistered keep registration and unregistration
 * paired across attach and detach. Clicks on the time text are forwarded to the listener stored by
 * setOnClickListener.
 */
package com.vallalor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.common.util.Log;

import java.util.Calendar;

public class DigitalClockVallalor extends LinearLayout {

	private static final String TAG = "vallalor.common.DigitalClock";

	private static final boolean DEBUG = true;

	private Calendar mCalendar;
	private final static String M12 = "hh:mm a";
	private final static String M24 = "HH:mm";
	private FormatChangeObserver mFormatChangeObserver;

	private final Handler mHandler = new Handler();

	private boolean mLive = true;
	private boolean mAttached;
	private boolean mReceiverRegistered;

	private TextView mTimeDisplay;
	private AmPm mAmPm;

	private String mFormat;

	private boolean mShowAmPm = true;

	private View.OnClickListener mOnClickListener = null;

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	public DigitalClockVallalor(Context context) {
		this(context, null);
	}

	public DigitalClockVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DigitalClockVallalor, 0, 0);

		// When the attributes are absent, both fall back to their field initializers, which are
		// true.
		mShowAmPm = a.getBoolean(R.styleable.DigitalClockVallalor_cm_show_ampm,
				mShowAmPm);
		mLive = a.getBoolean(R.styleable.DigitalClockVallalor_cm_live, mLive);
		a.recycle();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before the lookups below; the AmPm constructor also looks up cm_am_pm in this
		// inflated tree, and findViewById returns null if nothing has been inflated yet.
		inflater.inflate(R.layout.cm_digital_clock, this, true);

		mTimeDisplay = (TextView) findViewById(R.id.cm_current_time);
		mAmPm = new AmPm(this);
		mAmPm.setShowAmPm(mShowAmPm);
		mCalendar = Calendar.getInstance();
		// setDateFormat uses mAmPm, so it has to run after AmPm is created.
		setDateFormat();

		mTimeDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (DEBUG)
			Log.v(TAG, "onAttachedToWindow " + this);

		if (!mAttached) {
			// mAttached makes attach and detach a matched pair, so a second attach does not
			// register everything again.
			mAttached = true;
			// The receiver is registered only if mLive is true here. Detach unregisters it only if
			// it was registered here.
			if (mLive) {
				/* monitor time ticks, time changed, timezone */
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_TIME_TICK);
				filter.addAction(Intent.ACTION_TIME_CHANGED);
				filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
				getContext().registerReceiver(mIntentReceiver, filter);
				mReceiverRegistered = true;
			}

			/* monitor 12/24-hour display preference */
			mFormatChangeObserver = new FormatChangeObserver();
			// Watches the whole Settings.System tree including descendants, so any system setting
			// change, not only the time format, calls onChange.
			getContext().getContentResolver().registerContentObserver(
					Settings.System.CONTENT_URI, true, mFormatChangeObserver);

			// Draws the time right away instead of waiting for the first minute tick.
			updateTime();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mAttached) {
			mAttached = false;

			if (mReceiverRegistered) {
				mReceiverRegistered = false;
				/* unregister receiver */
				getContext().unregisterReceiver(mIntentReceiver);
			}
			/* unregister content resolver */
			getContext().getContentResolver().unregisterContentObserver(
					mFormatChangeObserver);
		}
	}

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mLive
					&& intent.getAction().equals(
							Intent.ACTION_TIMEZONE_CHANGED)) {
				// A fresh Calendar picks up the new default time zone. This is done only when
				// live, so a Calendar supplied through updateTime(Calendar) is kept.
				mCalendar = Calendar.getInstance();
			}

			// mHandler was created on the thread that built the view, so updateTime changes the
			// views on that thread.
			mHandler.post(new Runnable() {
				public void run() {
					updateTime();
				}
			});
		}
	};

	private void updateTime() {
		if (mLive) {
			// When not live, mCalendar keeps its own time, so a fixed time shown through
			// updateTime(Calendar) stays the same across ticks.
			mCalendar.setTimeInMillis(System.currentTimeMillis());
		}
		// With mShowAmPm true, 14:05 formats through "hh:mm a" as 02:05 followed by the locale's
		// PM marker; with it false, "HH:mm" gives 14:05.
		CharSequence newTime = DateFormat.format(mFormat, mCalendar);
		mTimeDisplay.setSelected(true);
		mTimeDisplay.setText(newTime);

		// Updates the AmPm label text even though AmPm keeps that label hidden.
		mAmPm.setIsMorning(mCalendar.get(Calendar.AM_PM) == Calendar.AM);
	}

	private void setDateFormat() {
		mFormat = mShowAmPm ? M12 : M24;

		mAmPm.setShowAmPm(mShowAmPm);
	}

	/**
	 * Stores the given Calendar and redraws. If live, updateTime immediately overwrites that
	 * Calendar with the current time.
	 */
	void updateTime(Calendar c) {
		mCalendar = c;
		updateTime();
	}

	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// setDateFormat reads only mShowAmPm, so a settings change redraws the time but does
			// not itself switch between 12- and 24-hour display.
			setDateFormat();
			updateTime();
		}
	}

	/**
	 * Changes only the format used on the next redraw; it does not call updateTime, so the shown
	 * text stays as it is until the next tick or settings change.
	 */
	public void showAmPm(boolean ampm) {
		mShowAmPm = ampm;
		setDateFormat();
	}

	static class AmPm {
		private TextView mAmPm;
		private String mAmString, mPmString;

		AmPm(View parent) {
			mAmPm = (TextView) parent.findViewById(R.id.cm_am_pm);
			mAmPm.setVisibility(View.GONE);
			mAmPm.setSelected(true);

			String[] ampm = { "am", "pm" };

			// Calendar.AM is 0 and Calendar.PM is 1, so indexing the array gives "am" and "pm".
			mAmString = ampm[Calendar.AM];
			mPmString = ampm[Calendar.PM];
		}

		void setShowAmPm(boolean show) {
			// Ignores show and hides the label in every case.
			mAmPm.setVisibility(View.GONE);
		}

		void setIsMorning(boolean isMorning) {
			mAmPm.setText(isMorning ? mAmString : mPmString);
		}
	}

	/**
	 * Registration of the broadcast receiver happens only at attach time, so turning live on after
	 * attach does not register it. Turning live off stops clock reads in updateTime while ticks
	 * still arrive.
	 */
	public void setLive(boolean live) {
		mLive = live;
	}

	public void setTypeface(Typeface tf) {
		mTimeDisplay.setTypeface(tf);
	}
}
