/*
 * Checks email, URL and phone strings, each returning false for null or empty input, and rewrites
 * Iranian international phone prefixes to a leading zero.
 */
package com.welrivo.utils.string;

import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

public class Validator {
	public static boolean isEmailValid(String input) {
		return !(input == null || input.length() <= 0) && Patterns.EMAIL_ADDRESS.matcher(input).matches();

	}

	public static boolean isUrlValid(String input) {
		if (input == null || input.length() == 0) {
			return false;
		} else if (input.contains("http://")) {
			return true;
		} else return input.contains("https://");
	}

	public static boolean isPhoneValid(String input) {
		// Allows 11 to 13 characters with a leading '+', 11 to 14 without, then applies the
		// platform's global-number check.
		if (input == null || input.length() < 11) {
			return false;
		} else if (input.startsWith("+") && input.length() > 13) {
			return false;
		} else if (!input.startsWith("+") && input.length() > 14) {
			return false;
		} else return PhoneNumberUtils.isGlobalPhoneNumber(input);
	}
	
	public static String validPhone(String mobileNumber) {
		String result = mobileNumber;
		// A leading "0098" or "+98" becomes a leading 0.
		if (result.startsWith("0098"))
			result = "0" + result.substring(4);
		// After a "0098" rewrite the result starts with "0", so this cannot also fire;
		// "+989121234567" becomes "09121234567".
		if (result.startsWith("+98"))
			result = "0" + result.substring(3);
		return result;
	}
}
