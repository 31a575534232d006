/*
 * Splits a next-alarm text such as "Mon 7:05 AM" into a weekday, an hour, minutes and an AM/PM
 * marker, using the default locale's DateFormatSymbols. build only stores the text, and
 * getNextAlarm must run before the getters, which otherwise return null. In the example, the
 * result is "Mon", "07", "05" and "AM".
 */
package com.vallalor.common.util;

import android.text.TextUtils;

import java.text.DateFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NextAlarmTokenizer {

	private enum TimeType {
		Hour, Minutes
	};

	private String mWeekDays[];
	private String mAmPmArra[];
	private String mDayOfWeek, mHour, mMinutes, mAmPm;
	private String mNextAlarm;

	private NextAlarmTokenizer(String alarm) {
		mWeekDays = DateFormatSymbols.getInstance().getShortWeekdays();
		mAmPmArra = DateFormatSymbols.getInstance().getAmPmStrings();
		mNextAlarm = alarm;
	}

	public static NextAlarmTokenizer build(String nextAlarm) {
		return new NextAlarmTokenizer(nextAlarm);
	}

	public NextAlarmTokenizer getNextAlarm() {
		String[] parts = mNextAlarm.split("\\s| ");
		for (String part : parts) {
			// Each field keeps the first non-empty value found, so a later token cannot overwrite
			// an earlier one.
			if (TextUtils.isEmpty(mDayOfWeek))
				mDayOfWeek = getWeekDay(part);
			if (TextUtils.isEmpty(mHour))
				mHour = getTime(part, TimeType.Hour);
			if (TextUtils.isEmpty(mMinutes))
				mMinutes = getTime(part, TimeType.Minutes);
			if (TextUtils.isEmpty(mAmPm))
				mAmPm = getAmPm(part);
		}
		return this;
	}

	private String getTime(String alarmTime, TimeType timeType) {
		if (TextUtils.isEmpty(alarmTime))
			return "";
		if (alarmTime.contains(":"))
			return covertTimeFormate(getNumber(alarmTime.split(":")[timeType.ordinal()]));
		else
			return "";
	}

	private String getAmPm(String alarmAmPm) {
		for (String amPm : mAmPmArra) {
			// The match is a case-sensitive substring test against the locale's markers.
			if (alarmAmPm.contains(amPm))
				return amPm;
		}
		return "";
	}

	private String getWeekDay(String alarmWeekDay) {
		for (String weekDay : mWeekDays) {
			// Skipping the empty entry at index 0 of the short weekday array is required, because
			// contains("") would match every token.
			if (TextUtils.isEmpty(weekDay))
				continue;
			if (alarmWeekDay.contains(weekDay))
				return weekDay;
		}
		return "";
	}

	private final String covertTimeFormate(String time) {
		if (TextUtils.isEmpty(time))
			time = "00";
		else if (time.length() == 1) {
			// Single digits are padded, so "7" becomes "07", and an empty value becomes "00".
			time = "0" + time;
		}
		return time;
	}

	public static String getNumber(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find())
			return matcher.group(0);
		return "";
	}

	public String getDayOfWeek() {
		return mDayOfWeek;
	}

	/**
	 * Because the index follows DateFormatSymbols' short weekdays, it matches Calendar's SUNDAY
	 * (1) to SATURDAY (7), and 0 means no weekday was found.
	 */
	public int getDayOfWeekIndex() {
		for (int i = 0; i < mWeekDays.length; i++) {
			String weekDay = mWeekDays[i];
			if (TextUtils.equals(mDayOfWeek, weekDay)) {
				return i;
			}
		}
		return 0;
	}

	public String getHour() {
		return mHour;
	}

	public String getMinutes() {
		return mMinutes;
	}

	public String getTime() {
		return mHour + ":" + mMinutes;
	}

	public String getAmPm() {
		return mAmPm;
	}
}
