/*
 * Static input checks plus one decimal subtraction; each check returns false for null instead of
 * throwing.
 */
package com.braviro.radida.common;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class AmountUtil {

	// 11-digit mainland mobile number starting with 1.
	public static boolean isMobileNO(String mobile) {
		return mobile != null && Pattern.matches("^1\\d{10}$", mobile);
	}

	public static boolean passwordFormat(String password) {
		// Must be 6 to 18 characters, each a letter, a digit or one of @ ! # $ % ^ & * . ~. Any
		// other character, a space included, fails.
		return password != null && Pattern.matches("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,18}$", password);
	}

	public static boolean isNumeric(String str) {
		// Allows ASCII digits only, at least one, so "" and "-1" fail.
		return str != null && Pattern.matches("^[0-9]+$", str);
	}

	// a - b rounded half-up to scale decimals.
	public static double subtract(double a, double b, int scale) {
		// Going through Double.toString keeps the short decimal form, so 0.3 minus 0.1 gives
		// exactly 0.2.
		BigDecimal r = new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b)));
		return r.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
