// Replacement for the makeapp library's StringUtil (not served by any registry): only what the app calls.
package com.makeapp.javase.lang;

public class StringUtil {

	/** True for null, empty or blank. */
	public static boolean isInvalid(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isValid(String s) {
		return !isInvalid(s);
	}
}
