/*
 * Turns a millisecond timestamp into a label relative to today, using the default time zone.
 * parseShortDate and parseLongDate compare the timestamp's year, month and day with now to pick a
 * branch. The private helpers build SimpleDateFormat patterns, numeric when the configured
 * language is Chinese, and strip one leading zero. The getConvert methods also store each result
 * in mConvertString.
 */
package com.vallalor.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VallalorTimeStamp {
	private Context mContext;
	private String mConvertString;
	
	public VallalorTimeStamp(Context context) {
		mContext = context;
	}
	
	public String getConvertToString(long miliseconds) {
		mConvertString = parseLongDate(miliseconds);
		return mConvertString;
	}
	public String getConvertToShortString(long miliseconds) {
		mConvertString = parseShortDate(miliseconds);
		return mConvertString;
	}	
	/**
	 * Same day gives only HH:mm, any other day of the same year a day/month form, and another year
	 * just the four-digit year.
	 */
	public String parseShortDate(Long time) {
		Calendar instance = Calendar.getInstance();
		int curYear = instance.get(Calendar.YEAR);
		int curMonth = instance.get(Calendar.MONTH);
		int curDay = instance.get(Calendar.DAY_OF_MONTH); 
		
		Date mSaveDate = new Date(time);
		Calendar instance2 = Calendar.getInstance();
		instance2.setTime(mSaveDate);
		int saveYear = instance2.get(Calendar.YEAR);
		int saveMonth = instance2.get(Calendar.MONTH);
		int saveDay = instance2.get(Calendar.DAY_OF_MONTH); 
		
		if (curYear == saveYear) {
			if (curMonth == saveMonth) {
				if (curDay == saveDay) {
					return getTime(time);
				} else {
					return getShortDate(time, true);
				}
			} else {
				return getShortDate(time, true);
			}
		} else {
			return getShortDate(time, false);
		}
	}
	private String getShortDate(long date, boolean isThisYear) {
		SimpleDateFormat fomat ;
		if (isThisYear) {
			if (isZh(mContext)) {
				fomat = new SimpleDateFormat("MM/dd");
			} else {
				fomat = new SimpleDateFormat("dd/MMMM",Locale.getDefault());
			}
		} else {
			fomat = new SimpleDateFormat("yyyy", Locale.getDefault());
		}
		
		Date mDate = new Date(date);
		String returnDate = fomat.format(mDate);
		// Only the first character goes, so with the numeric pattern month 03, day 05 gives
		// "03/05" and is returned as "3/05".
		if (returnDate.startsWith("0")) {
			returnDate = returnDate.substring(1, returnDate.length());
		}
		return returnDate;
	}
	public String parseLongDate(Long time) {

		Calendar instance = Calendar.getInstance();
		int curYear = instance.get(Calendar.YEAR);
		int curMonth = instance.get(Calendar.MONTH);
		int curDay = instance.get(Calendar.DAY_OF_MONTH); 
		
		Date mSaveDate = new Date(time);
		Calendar instance2 = Calendar.getInstance();
		instance2.setTime(mSaveDate);
		int saveYear = instance2.get(Calendar.YEAR);
		int saveMonth = instance2.get(Calendar.MONTH);
		int saveDay = instance2.get(Calendar.DAY_OF_MONTH); 
		
		// Calendar.add rolls month and year over, so on the first of a month the previous month's
		// last day, even in the prior year, still counts as yesterday.
		instance.add(Calendar.DAY_OF_MONTH, -1);
		if (instance.get(Calendar.YEAR) == saveYear && instance.get(Calendar.MONTH) == saveMonth
				&& instance.get(Calendar.DAY_OF_MONTH) == saveDay) {
			return mContext.getString(R.string.cm_string_yesterday) + "," +getTime(time);
		}
		if (curYear == saveYear) {
			if (curMonth == saveMonth) {
				if (curDay == saveDay) {
					return mContext.getString(R.string.cm_string_today) +","+getTime(time);
				} else {
					return getDate(time, true) + "," +getTime(time) ;
				}
			} else {
				return getDate(time, true) + "," +getTime(time) ;
			}
		} else {
			// Other years get a date that includes the year but no time.
			return getDate(time, false);
		}
	}
	
	private String getDate(long date, boolean isThisYear) {
		SimpleDateFormat fomat ;
		if (isThisYear) {
			if (isZh(mContext)) {
				fomat = new SimpleDateFormat("MM/dd");
			} else {
				fomat = new SimpleDateFormat("dd/MMMM",Locale.getDefault());
			}
		} else {
			if (isZh(mContext)) {
				fomat = new SimpleDateFormat("yyyy/MM/dd");
			} else {
				// Two-digit year and full month name, so a fifth day reads like "5/March/" plus
				// the year digits once the zero is stripped.
				fomat = new SimpleDateFormat("dd/MMMM/yy",Locale.getDefault());
			}
		}
		
		Date mDate = new Date(date);
		String returnDate = fomat.format(mDate);
		if (returnDate.startsWith("0")) {
			returnDate = returnDate.substring(1, returnDate.length());
		}
		return returnDate;
	}
	private String getTime(long date) {
		// 24-hour clock, so a quarter past two in the afternoon gives "14:15".
		SimpleDateFormat fomat = new SimpleDateFormat("HH:mm");
		Date mDate = new Date(date);
		return fomat.format(mDate);
	}
	
	private boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Any language code ending in "zh" matches, including "zh" itself.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
}
