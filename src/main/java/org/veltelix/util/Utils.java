/*
 * Reads a string from the application's manifest meta-data.
 */
package org.veltelix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

	/** The application's meta-data value for key, or null. */
	public static String getMetaValue(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Null when the app has no meta-data, or the key is absent or not a string.
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
