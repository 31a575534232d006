package com.vallalor.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Parsing and formatting of the dates kept in contact events.
 */
public class DateUtilFunctions {
    private static final String TAG = "DateUtilFunctions";

    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd";

    /** Formats an event date may be stored in, tried in this order. */
    public static final String[] DATE_FORMATS = {
            ISO_DATE_FORMAT,
            "--MM-dd",
            "yyyyMMdd",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "dd-MMM-yyyy",
            "dd.MM.yyyy",
            "dd/MM/yyyy"
    };

    /** The format the app's older versions wrote (with no event type). */
    private static final String LEGACY_DATE_FORMAT = "dd-MMM-yyyy";

    private DateUtilFunctions() {
    }

    public static Date getDate(String dateString) {
        return getDate(dateString, false);
    }

    /**
     * @param legacy the value may be in the older app's format, which is tried first.
     * @return the date, or null when no format reads the whole text.
     */
    public static Date getDate(String dateString, boolean legacy) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        String text = dateString.trim();
        if (legacy) {
            Date date = parse(text, LEGACY_DATE_FORMAT);
            if (date != null) {
                return date;
            }
        }
        for (String format : DATE_FORMATS) {
            Date date = parse(text, format);
            if (date != null) {
                return date;
            }
        }
        Log.w(TAG, "getDate: unknown date format " + dateString);
        return null;
    }

    private static Date parse(String text, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        dateFormat.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = dateFormat.parse(text, position);
        return position.getIndex() == text.length() ? date : null;
    }

    public static String getDateInFormattedString(Date date, String dateFormat) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(date);
    }

    public static String getDateInISOFormat(Date date) {
        return getDateInFormattedString(date, ISO_DATE_FORMAT);
    }

    /**
     * The date in the user's date format setting.
     */
    public static String getDateInRegionalFormat(Context context, Date date) {
        if (date == null) {
            return null;
        }
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        return format.format(date);
    }

    public static Calendar getCalendarDate(String dateString) {
        Date date = getDate(dateString);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
