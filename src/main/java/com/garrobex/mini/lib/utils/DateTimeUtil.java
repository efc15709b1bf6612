package com.garrobex.mini.lib.utils;

/**
 * This class contains Utilities for helping with date/time management within
 * the library
 * 
 */
public class DateTimeUtil {
	/**
	 * The year is taken as 365 days, with leap days ignored. The 365L keeps the product in long
	 * arithmetic. The smaller units fit in int, since a day is 86,400,000 ms.
	 */
	private static final long YEAR_IN_MILLI = 365L * 24 * 60 * 60 * 1000;
	private static final long DAY_IN_MILLI = 24 * 60 * 60 * 1000;
	private static final long HOUR_IN_MILLI = 60 * 60 * 1000;
	private static final long MIN_IN_MILLI = 60 * 1000;
	private static final long SEC_IN_MILLI = 1000;

	/**
	 * Builds a time relative string short format to display to the user. It
	 * will try to condense it in to the smallest time format possible. It will
	 * only use the smallest unit to describe the time. 'm' for minutes, 's' for
	 * seconds up to 'y' for years. If the epoch time is in the future it will
	 * prepend with an 'in '. It does NOT append with 'ago' if its in the past.
	 * 
	 * Examples: in 4d, 32s, 1m, 23m, in 4h, 23y, 3d, etc...
	 * 
	 * @param epochTime
	 *            The epoch time
	 * @param currentEpochTime
	 *            The current time to compare with
	 * 
	 * @return The built string representation i.e. 'in 30s', '1m', '23h',
	 *         '85d', '24y' etc...
	 */
	public static String getRelativeTimeShortFormatString(
			final long epochTime, final long currentEpochTime) {
		// Check whether the DateTime is in the future
		boolean isInFuture = (epochTime > currentEpochTime);

		// Compute the difference between it and the current time - always a
		// positive number
		long diff = Math.abs(currentEpochTime - epochTime);

		// Build the string depending on the value - year/day/hour/min/sec
		StringBuilder relTimeStringBuilder = new StringBuilder();

		if (isInFuture) {
			relTimeStringBuilder.append("in ");
		}

		// The comparisons are strict and the division truncates. 60,000 ms gives "60s", 61,000 ms
		// gives "1m", and 89 minutes gives "1h". Equal times, or less than a second, give "0s"
		// with no "in ".
		if (diff > YEAR_IN_MILLI) {
			relTimeStringBuilder.append(diff / YEAR_IN_MILLI).append("y");
		} else if (diff > DAY_IN_MILLI) {
			relTimeStringBuilder.append(diff / DAY_IN_MILLI).append("d");
		} else if (diff > HOUR_IN_MILLI) {
			relTimeStringBuilder.append(diff / HOUR_IN_MILLI).append("h");
		} else if (diff > MIN_IN_MILLI) {
			relTimeStringBuilder.append(diff / MIN_IN_MILLI).append("m");
		} else {
			relTimeStringBuilder.append(diff / SEC_IN_MILLI).append("s");
		}

		return relTimeStringBuilder.toString();
	}
}
