package com.welrivo.utils.string;

import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

public class Validator {
	public static boolean isEmailValid(String input) {
		// Null or empty input is rejected before the pattern runs.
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
		// With a plus sign 11 to 13 characters pass the length rules, without it 11 to 14.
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
		// "0098" is replaced before "+98" so either prefix becomes a leading 0; every occurrence
		// is replaced, not only a prefix.
		result = result.replace("0098", "0");
		result = result.replace("+98", "0");
		return result;
	}
}
