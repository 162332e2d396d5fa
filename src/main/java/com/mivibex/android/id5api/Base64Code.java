package com.mivibex.android.id5api;

import android.util.Base64;

/**
 * Input checks of the identity service and decoding of the photos it returns.
 */
public class Base64Code {

	/** ISO 7064 MOD 11-2 weights of the first 17 digits and the check character per remainder. */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";

	/**
	 * Two or more Chinese characters; the parts of a minority name may be joined by "·".
	 */
	public static boolean isChineseName(String name) {
		return name.length() >= 2 && name.matches("[\\u4e00-\\u9fa5]+(\\u00b7[\\u4e00-\\u9fa5]+)*");
	}

	/**
	 * An 18-character resident ID number whose last character is its check character (x taken
	 * as X), or an old 15-digit one.
	 */
	public static boolean checkIdCode(String code) {
		if (code.matches("\\d{15}")) {
			return true;
		}
		if (!code.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (code.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(code.charAt(17));
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
