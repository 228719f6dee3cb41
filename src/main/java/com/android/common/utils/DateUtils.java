package com.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting with a {@link SimpleDateFormat} pattern.
 */
public class DateUtils {

	private DateUtils() {
	}

	/**
	 * Parses text with the pattern; null when the text is null, empty or does not match.
	 */
	public static Date parse(String text, String pattern) {
		if (text == null || text.length() == 0 || pattern == null) {
			return null;
		}
		try {
			// A new format on every call, since SimpleDateFormat is not thread-safe. Locale.US
			// keeps month and day names the same whatever the device language.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Strict parsing, so an out-of-range field such as month 13 fails instead of rolling
			// into the next year.
			format.setLenient(false);
			return format.parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Formats the date with the pattern; "" when the date is null.
	 */
	public static String format(Date date, String pattern) {
		if (date == null || pattern == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Formats milliseconds since the epoch with the pattern.
	 */
	public static String format(long millis, String pattern) {
		return format(new Date(millis), pattern);
	}
}
