// Replacement for the makeapp library's PackageUtil (not served by any registry): only what the app calls.
package com.makeapp.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

	/** The version name of the context's package, or null. */
	public static String getPackageVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
