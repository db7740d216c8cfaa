/*
 * Small static string helpers that fall back to defaults instead of throwing while parsing.
 */
package cn.cyvoria.mobilerover.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String helpers: emptiness, lenient number parsing, phone and time formatting.
 */
public class StringUtils {

	/**
	 * True for null, "" and strings of blanks only.
	 */
	public static boolean isEmpty(String input) {
		// trim removes every character up to a space, so tabs and newlines also count as blank.
		return input == null || input.trim().length() == 0;
	}

	/**
	 * defValue when str is null or not an integer.
	 */
	public static int toInt(String str, int defValue) {
		// Any failure returns defValue, including null or a value beyond int range such as
		// "3000000000".
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			return defValue;
		}
	}

	public static int toInt(String str) {
		return toInt(str, 0);
	}

	public static float toFloat(String str) {
		try {
			return Float.parseFloat(str);
		} catch (Exception e) {
			return 0f;
		}
	}

	/**
	 * Groups a phone number as "xxx xxxx xxxx" (the same grouping the phone inputs keep while
	 * typing); existing spaces are dropped first.
	 */
	public static String getTelPhone(String phone) {
		String digits = phone.replaceAll(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// Spaces go before the 4th and 8th digits, so "13912345678" gives "139 1234 5678".
			// Shorter input gets fewer groups, and longer input leaves the rest in the last group.
			if (i == 3 || i == 7) {
				sb.append(' ');
			}
			sb.append(digits.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * Formats a unix time in seconds as yyyy-MM-dd.
	 */
	public static String getFormatTime(long seconds) {
		// Seconds are multiplied by 1000 because Date takes milliseconds; the default time zone
		// decides the date shown.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
	}

	/**
	 * The current time as yyyy-MM-dd HH:mm, e.g. for the "last refreshed" label of the lists.
	 */
	public static String getCurTimeStr() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
