// Replacement for the makeapp library's MapUtil (not served by any registry): only what the app calls.
// Values may be strings (XML attributes) or numbers (JSON); a missing key reads as null, 0 or false.
package com.makeapp.javase.util;

import java.util.Map;

public class MapUtil {

	public static String getString(Map map, String key) {
		Object value = map.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public static int getInt(Map map, String key) {
		Object value = map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value == null ? 0 : Integer.parseInt(value.toString().trim());
	}

	public static boolean getBoolean(Map map, String key) {
		return Boolean.parseBoolean(getString(map, key));
	}
}
