/*
 * Lays out a single DigitalClockVallalor that shows a fixed time without am/pm. The time is parsed
 * as "HH:mm" from the cm_time XML attribute, defaulting to "14:45". Every constructor funnels into
 * init.
 */
package com.vallalor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.vallalor.common.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InputTimeVallalor extends LayoutVallalor {
static final String TAG = "vallalor.common.InputTimeVallalor";
    private DigitalClockVallalor  mDigitalClock;
    private View.OnClickListener mOnClickListener   = null;

    public InputTimeVallalor(Context context) {
        super(context);
        init(context, null);
    }

    public InputTimeVallalor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.InputTimeVallalor, 0, 0);

        String timeString = a.getString(R.styleable.InputTimeVallalor_cm_time);

        Log.d(TAG, "time=" + timeString);
        // getString returns null when the attribute is absent or no attributes were given, as with
        // the one-argument constructor.
        if (timeString == null)
            timeString = "14:45";

        // The typed array is recycled as soon as the string has been read; nothing reads it
        // afterwards.
        a.recycle();


        mDigitalClock = new DigitalClockVallalor(context);
        mDigitalClock.setLive(false);
        mDigitalClock.showAmPm(false);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        try {
            // Parsing "14:45" yields hour 14 and minute 45 on the epoch date. If parsing fails,
            // the exception is caught and the calendar keeps the current time.
            calendar.setTime(timeFormat.parse(timeString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mDigitalClock.updateTime(calendar);

        addView(mDigitalClock);

        mDigitalClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
    }

    public InputTimeVallalor(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setText(CharSequence title) {
    }

    public void setText(int resId) {
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The listener is kept in a field rather than passed to super, so it is not registered as
        // this view's click listener.
        mOnClickListener = onClickListener;
    }
}
