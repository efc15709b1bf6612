package com.garrobex.mobile.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	private static final String Z = "Z";
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private static final SimpleDateFormat shortDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

	static {
		formatter.setTimeZone(TimeZone.getTimeZone("Zulu"));
		shortDateFormatter.setTimeZone(TimeZone.getTimeZone("Zulu"));
	}

	/**
	 * Null loses to any date, and both null gives null; on a tie d2 is returned.
	 */
	public static Date max(Date d1, Date d2) {
		Date res;

		if ((d1 != null) && (d2 != null)) {
			res = d1.compareTo(d2) > 0 ? d1 : d2;
		} else if (d1 != null) {
			res = d1;
		} else {
			res = d2;
		}

		return res;
	}

	/**
	 * A null date is treated as the epoch (0 ms), so it sorts before later dates and after dates
	 * before the epoch.
	 */
	public static int compare(Date d1, Date d2) {
		int res = 0;

		long d1r = d1 == null ? 0 : d1.getTime();
		long d2r = d2 == null ? 0 : d2.getTime();

		long diff = d1r - d2r;

		if (diff > 0) {
			res = 1;
		} else if (diff < 0) {
			res = -1;
		} else {
			res = 0;
		}

		return res;
	}
	/**
	 * Parses an ISO8601 date into an internal Java instance.
	 * 
	 * Note: Does not support the java accepted variation of the suffix "+/-00:00" for the timezone
	 * 
	 * @param datetimeString A valid ISO8601
	 * @return null if the string passed is null or a bad format or a Java instance representing the same date
	 */
	public static synchronized Date parseXmlDateTime(String datetimeString) {
		Date res = null;
		// Fix the timezone postfix so that it will be accepted by the
		// SimpleDateFormatter
		
		if (! StringUtil.isNullOrEmpty(datetimeString)) {
			String defaultGmtFormat = datetimeString;
			// The Z in the pattern reads numeric offsets only, so a trailing Z is rewritten first:
			// "...T10:00:00Z" becomes "...T10:00:00+0000".
			if (defaultGmtFormat.endsWith(Z)) {
				defaultGmtFormat = defaultGmtFormat.replace(Z, "+0000");
			}
			
			try {
				// Any parse failure is swallowed and null is returned.
				res = formatter.parse(defaultGmtFormat);
			} catch (Exception e) {
				//TODO Issue an event or log something?
			}
		}
		return res;
	}

	/**
	 * 
	 * @param toWrite Something to write to the XML document
	 * @return A valid ISO8601 date/time string or null if toWrite is null
	 */
	public static synchronized String formatXmlDateTime(Date toWrite) {
		String res = null;
		
		if (toWrite != null) {
			res = formatter.format(toWrite);
			if (res != null) {
				// The formatter runs in Zulu time, so the offset is always "+0000"; it is cut off
				// and replaced with the Z suffix that parseXmlDateTime accepts.
				int index = res.indexOf('+');
				
				if (index > 0) {
					res  = res.substring(0, res.indexOf('+')) + "Z";
				}
			}
		}
		return res;
	}

	public static synchronized Date parseShortDate(String json) {
		Date res = null;
		
		if (! StringUtil.isNullOrEmpty(json)) {
			try {
				res = shortDateFormatter.parse(json);
			} catch (Exception e) {
				//TODO Issue an event or log something?
			}
		}
		return res;
	}
	
	/**
	 * Unlike formatXmlDateTime, a null date yields an empty string, not null.
	 */
	public static synchronized String formatShortDate(Date toWrite) {
		String res = "";
		
		if ( toWrite != null ) {
			res = shortDateFormatter.format(toWrite);
		}
		
		return res;
	}

	public static String formatStringToDate(String inDate) {
		// Locale.US keeps the month names in English whatever the device locale.
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat formatter2 = new SimpleDateFormat("MMMMM dd, yyyy", Locale.US);
		
		return formatStringToDate(inDate, formatter1, formatter2);
	}
	
	/**
	 * Text that formatter1 cannot parse is returned unchanged.
	 */
	public static String formatStringToDate(String inDate, SimpleDateFormat formatter1, SimpleDateFormat formatter2) {
		String outDate = inDate;
		try {
			outDate = formatter2.format(formatter1.parse(inDate));
		} catch (ParseException e) {
		}
		return outDate;
	}
}
