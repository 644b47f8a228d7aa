package com.ixnotro.utils;

import android.util.Log;

/**
 * The ad library's log, written under IConstants.TAG while logging is on.
 */
public class APSLog {

	private static boolean enabled = true;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void i(String message) {
		if (enabled) {
			Log.i(IConstants.TAG, message);
		}
	}

	public static void i(String prefix, String message) {
		i(prefix + message);
	}
}
