package com.vallalor.common.contacts;

import android.os.Build;

import com.vallalor.common.util.DateUtilFunctions;

import java.util.Date;

/**
 * Helpers shared by the contacts queries and the birthday-date fix job.
 */
public class Utils {

	/**
	 * True on Android 3.0 and later, where the contacts provider has the primary sort key and
	 * photo thumbnail columns.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Rewrites an event date kept in one of the older formats (e.g. "07-Mar-1985", "07.03.1985")
	 * as yyyy-MM-dd. A date that cannot be read is returned unchanged, so callers can compare the
	 * result with the input; null gives "".
	 */
	public static String fixDateFormat(String date) {
		if (date == null) {
			return "";
		}
		// A date without a year (--MM-dd) has no yyyy-MM-dd form and stays as it is.
		if (date.startsWith("--")) {
			return date;
		}
		Date parsed = DateUtilFunctions.getDate(date, true);
		String fixed = (parsed != null) ? DateUtilFunctions.getDateInISOFormat(parsed) : null;
		return (fixed != null) ? fixed : date;
	}
}
