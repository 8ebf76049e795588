// Replacement for the makeapp library's CollectionUtil (not served by any registry): only what the app calls.
package com.makeapp.javase.util;

import java.util.Collection;

public class CollectionUtil {

	/** True for a collection that holds something. */
	public static boolean isValid(Collection<?> c) {
		return c != null && !c.isEmpty();
	}
}
