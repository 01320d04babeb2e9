/*
 * Holds default image sizes and a static Context used to find the app's private inner_so
 * directory.
 */
package com.teltano.loochadroid.runtime;

import android.content.Context;

public class StorageConfig {
	public static int defaultWidth = 640;
	public static int defaultHeight = 480;

	private static Context context;

	public static void setContext(Context context) {
		StorageConfig.context = context;
	}

	public static String getInnerSoPath() {
		// setContext must be called before this, and getDir creates the directory if it does not
		// exist.
		return context.getDir("inner_so", Context.MODE_PRIVATE).getPath();
	}
}
