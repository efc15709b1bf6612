package com.garrobex.mobile.core.util;

import android.text.Spannable;
import android.text.style.URLSpan;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that turn null or malformed input into empty strings, zeros or defaults instead
 * of throwing.
 */
public final class StringUtil
{
	// UTF-8 string encoding
	public static final String utf8Encoding = "UTF-8";

	// Determine if a char sequence is null or empty
	public static boolean isNullOrEmpty( final CharSequence s)
	{
		return ( s == null || s.length() == 0 );
	}

	// Split a string by delimiter char
	public static String[] split(final String s, final char ch)
	{
		// Returns null for null input. Otherwise there is one slot per delimiter plus one, so
		// "a,,b" split on ',' gives "a", "", "b".
		String[] strings = null;
		if ( s != null )
		{
			// count occurrences of delimiter char
			int count = 0;
			// Stepping past each hit keeps the same delimiter from being counted twice. The count
			// fixes the size of the array the loop below fills.
			for ( int pos = 0; (pos = s.indexOf(ch, pos)) != -1; pos++ )
			{
				count++;
			}

			// prepare split strings
			strings = new String[count+1];

			// parse string split out strings
			int idx = 0, pos = 0;
			// Each delimiter closes one piece, so when the search fails idx is the last slot.
			while(true)
			{
				// search for the next delimiter char
				int endPos = s.indexOf(ch, pos);

				// if not found
				if( endPos == -1 )
				{
					break;
				}

				// add new split string
				strings[idx] = s.substring(pos, endPos);

				// update position
				pos = endPos + 1;

				// look at next substring
				idx++;
			}

			// parse explict last string
			if( pos <= s.length() )
			{
				// Text after the final delimiter fills that last slot, "" when there is none.
				strings[idx] = s.substring(pos);
			}
		}

		return strings;
	}

	// If string is null, return empty string instead
	public static String nonNullString(String str)
	{
		// The literal text "null" also becomes "", so callers cannot tell it apart from a real
		// null.
		if( str == null || str.equals("null") )
		{
			str = "";
		}
		return str;
	}

	// Test for equality but handle null case
	public static boolean equals(String st1, String st2)
	{
		boolean bEqual = false;
		// Unlike Objects.equals, two nulls compare as unequal: a null on either side yields false.
		if( st1 != null && st2 != null)
		{
			bEqual = st1.equals(st2);
		}
		return bEqual;
	}
	// Test for equality but handle null case
	public static boolean equalsIgnoreCase(String st1, String st2)
	{
		boolean bEqual = false;
		// Same null rule as equals: a null on either side yields false.
		if( st1 != null && st2 != null)
		{
			bEqual = st1.equalsIgnoreCase(st2);
		}
		return bEqual;
	}

	// If number is null, return "0" instead
	public static String nonNullNumber(Integer num)
	{
		return num == null ? "0" : num.toString();
	}

	// Format BigDecimal currency amount with 2 decimal points and $ sign
	public static String formatMoney( BigDecimal decVal)
	{
		if( decVal == null )
		{
			decVal = new BigDecimal(0);
		}
		String formattedRet = "";
		// At least one integer digit, groups of three and always two decimals, so 1234567.5 gives
		// "$1,234,567.50" and 0.5 gives "$0.50". Separators follow the default locale and rounding
		// is half-even.
		DecimalFormat decFormatter = new DecimalFormat("$###,###,##0.00");
		formattedRet = decFormatter.format(decVal);
		return formattedRet;
	}

	// Format BigDecimal currency amount with 2 decimal points, commas, and no $ sign
	public static String formatMoneyNumber( BigDecimal decVal)
	{
		if( decVal == null )
		{
			decVal = new BigDecimal(0);
		}
		String formattedRet = "";
		DecimalFormat decFormatter = new DecimalFormat("###,###,##0.00");
		formattedRet = decFormatter.format(decVal);
		return formattedRet;
	}

	// Convert string to integer value
	public static int stringToInt( final String value)
	{
		int nRet = 0;
		if( value != null )
		{
			try
			{
				// parseInt does not trim, so " 5", "" or a value beyond int range all give 0, the
				// same as "0".
				nRet = Integer.parseInt(value);
			}
			catch ( NumberFormatException e )
			{
			}
		}
		return nRet;
	}

	// Convert string to integer value or default
	public static int optInt( final String value, final int defvalue)
	{
		int nRet = defvalue;
		if( value != null )
		{
			try
			{
				// Any unparsable input keeps defvalue, so optInt("x", 7) returns 7.
				nRet = Integer.parseInt(value);
			}
			catch ( NumberFormatException e )
			{
			}
		}
		return nRet;
	}

	// Convert string to integer value or default (ignoring a zero value in the string)
	public static int optIntNonZero( final String value, final int defvalue)
	{
		int nRet = optInt(value, defvalue);

		// An explicit "0" is treated like a missing value, so 0 comes back only when defvalue is
		// 0.
		if ( nRet == 0 )
		{
			nRet = defvalue;
		}

		return nRet;
	}

	// Convert string to long value
	public static long stringToLong( final String value)
	{
		long nRet = 0;
		if( value != null )
		{
			try
			{
				nRet = Long.parseLong(value);
			}
			catch ( NumberFormatException e )
			{
			}
		}
		return nRet;
	}

	// Format date and time condensed
	public static String formatShortDateTime( final Date date)
	{
		String formattedRet = "";
		if( date != null )
		{
			// A new formatter is made on each call, using the default locale and time zone.
			// DateFormat instances are not thread-safe, so none is shared.
			DateFormat dateForMat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			formattedRet = dateForMat.format(date);
		}
		return formattedRet;
	}

	// Format date condensed
	public static String formatShortDate( final Date date)
	{
		String formattedRet = "";
		if( date != null )
		{
			DateFormat dateForMat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
			formattedRet = dateForMat.format(date);
		}
		return formattedRet;
	}

	// Format time condensed
	public static String formatShortTime( final Date date)
	{
		String formattedRet = "";
		if( date != null )
		{
			DateFormat dateForMat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
			formattedRet = dateForMat.format(date);
		}
		return formattedRet;
	}

	// Format time remaining from now
	public static String formatTimeRemaining( final Date expireDate)
	{
		String formattedRet = "";
		if( expireDate != null )
		{
			// current time in milliseconds
			final Date ctDate = Calendar.getInstance().getTime();
			final long msCurrentTime = ctDate.getTime();

			// caclulate delta
			final long msDeltaTime = expireDate.getTime() - msCurrentTime;
			// Integer division truncates, so each unit counts only whole periods: 90 minutes left
			// gives minutes 90 and hours 1.
			final int minutes = (int)(msDeltaTime / (60*1000));
			final int hours = (int)(msDeltaTime / (60*60*1000));
			final int days = (int)(msDeltaTime / (60*60*24*1000));
			// Negative is checked first, so past dates never reach the unit branches.
			if ( msDeltaTime < 0 )
			{
				formattedRet = "expired";
			}
			else if ( hours > 24 )
			{
				// More than 24 whole hours switches to days: 30 hours shows "1 days left", while
				// exactly 24 hours still shows "24 hours left".
				formattedRet = Integer.toString(days) + " days left";
			}
			else if ( minutes > 60 )
			{
				formattedRet = Integer.toString(hours) + " hours left";
			}
			else
			{
				// Anything under 61 whole minutes lands here, including "0 minutes left" when less
				// than a minute remains.
				formattedRet = Integer.toString(minutes) + " minutes left";
			}
		}
		return formattedRet;
	}

	/**
	 * Get bytes of UTF-8 string
	 */
	public static byte[] getUTF8Bytes( String str )
	{
		// Any failure, including a null str, yields a zero-length array rather than null.
		byte[] bytes = new byte[0];
		try
		{
			bytes = str.getBytes( utf8Encoding );
		}
		catch( Exception e )
		{
		}
		return bytes;
	}

	/**
	 * Remove underline links in spannable text
	 * @param strBuilder
	 */
	public static void removeUnderlines(Spannable strBuilder)
	{
		// Spans are collected into an array first, so removing and re-adding them inside the loop
		// does not disturb iteration.
		URLSpan[] urls = strBuilder.getSpans(0, strBuilder.length(), URLSpan.class);
		for(URLSpan span : urls)
		{
			// The range is read before removal because a detached span reports -1 for its start
			// and end.
			final int start = strBuilder.getSpanStart(span);
			final int end = strBuilder.getSpanEnd(span);
			strBuilder.removeSpan(span);

			URLSpan newSpan = new URLSpanNoUnderline(span.getURL());

			strBuilder.setSpan(newSpan, start, end, 0);
		}
	}

	/*
	 * @param displayStr - String to be displayed in anchor
	 * @param linkUrl - Url to give to anchor
	 */
	public static String makeLink(final String displayStr, final String linkUrl)
	{
		// no string, no link
		String anchorString = null;
		// Null or empty display text yields null. With no URL, the plain text is returned.
		if ( !isNullOrEmpty(displayStr) )
		{
			// by default return simply the string
			anchorString = displayStr;

			// if url is passed, return string will full anchor
			if ( !StringUtil.isNullOrEmpty(linkUrl) )
			{
				anchorString = "<a href=\"" + linkUrl + "\">" + displayStr + "</a>";
			}
		}
		return anchorString;
	}

	public static String oldStringToMD5( String clearString )
	{
		// getBytes() uses the platform default charset, so for non-ASCII input the digest depends
		// on that charset.
		byte[] defaultBytes = clearString.getBytes();
		try
		{
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(defaultBytes);
			byte messageDigest[] = algorithm.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			{
				// & 0xFF maps the signed byte to 0..255, so negative bytes do not print as
				// "ffffff" followed by two digits. Bytes below 0x10 get their leading zero.
				if ((messageDigest[i] & 0xFF) < 0x10)
					hexString.append('0');
				hexString.append(Integer.toHexString( messageDigest[i] & 0xFF));
			}
			clearString = ""+hexString;
		}
		catch (NoSuchAlgorithmException e)
		{
		}

		// If MD5 is unavailable, the input comes back unchanged.
		return clearString;
	}

	/*
	 * Validate e-mail address
	 */
	public static boolean isValidEmailAddress(final String emailAddress)
	{
		boolean isValid = false;

		final String regex = "^[\\w\\.\\-_\']+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		final CharSequence inputStr = emailAddress;

		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);

		if ( matcher.matches() )
			isValid = true;

		return isValid;
	}

	// Extract last url from given string
	public static String extractLastURL(final String orig)
	{
		String value = orig;
		int index = -1;
		int url = -1;
		do
		{
			url = index;
			// the later of the next http:// and the next https://
			index = Math.max(orig.indexOf("http://", index + 1), orig.indexOf("https://", index + 1));
		}
		while ( index != -1 );
		if ( url != -1 )
		{
			value = orig.substring(url);
		}
		return value;
	}

	// Get initials from string
	public static String getInitials(final String original)
	{
		String result = null;
		if ( original != null && original.length() > 0 )
		{
			StringBuffer initials = new StringBuffer();
			// Only single spaces split words and tabs stay inside a word; "ada  lovelace" gives
			// "AL".
			String [] words = original.split(" ");
			for ( String word : words )
			{
				// consecutive or leading spaces yield empty words
				if ( word.length() > 0 )
				{
					initials.append(word.substring(0, 1));
				}
			}

			// Locale.US avoids locale-specific case rules such as the Turkish dotted i.
			result = initials.toString().toUpperCase(Locale.US);
		}
		return result;
	}

	/**
	 * Extracts specified HTML tags in a string
	 * @param html
	 * HTML string to process
	 * @param tag
	 * Tags to extract. Example of correct value: "div|iframe"
	 * @return
	 * HTML string without specified tags.
	 * */
	public static String extractTags(final String html, final String tag)
	{
		// tag goes into the regex unescaped, so "div|iframe" works as alternation. \1 requires the
		// closing tag to repeat the opening name. The lazy match ends at the first such close, and
		// since . skips newlines, an element spanning lines is kept.
		final String regex = String.format("<(%s).*?</\\1>", tag);
		return html.replaceAll(regex, "");
	}

	/**
	 * Extracts specified HTML tags in a string unless one tag contains specified argument
	 * @param html
	 * HTML string to process
	 * @param tag
	 * Tags to extract. Example of correct value: "div|iframe"
	 * @param except
	 * Value which will tell that tags shouldn't be extracted
	 * @return
	 * HTML string without specified tags if not containing exceptional value.
	 * */
	public static String extractTagsUnlessContain(final String html, final String tag, final String except)
	{
		// should look like: "<(div|iframe)((?!IqApps).)*?</\1>"
		final String regex = String.format("<(%s)((?!%s).)*?</\\1>", tag, except);
		// The lookahead is checked before every consumed char, so any element whose body contains
		// except is kept. except is also read as a regex.
		return html.replaceAll(regex, "");
	}

}
