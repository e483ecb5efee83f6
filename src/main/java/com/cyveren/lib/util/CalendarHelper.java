package com.cyveren.lib.util;

import java.util.Calendar;

public class CalendarHelper {

	/**
	 * Compares the dates alone, not the times of day: negative, 0 or positive.
	 */
	public static int compareDate(Calendar a, Calendar b) {
		return Integer.compare(dayNumber(a), dayNumber(b));
	}

	private static int dayNumber(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** e.g. 2026年12月18日 */
	public static String getYearMonthDayString(Calendar c) {
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}

	/** e.g. 08:30 */
	public static String getTime(Calendar c) {
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}
}
