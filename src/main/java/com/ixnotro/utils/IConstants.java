/*
 * Holds shared constants: the library version, cache directory name, log tag, service endpoint
 * paths built by appending to one base address, preference keys and identifier key names.
 */
package com.ixnotro.utils;

public class IConstants {

	public static final String APS_LIBRARY_VERSION_NUMBER = "0.0.1";

	public static final String IMAGE_CACHE_DIR_NAME = "Ixnotro";

	public static final String TAG = "IXNOTRO";

	public static final String APS_SERVICE_URL = "https://www.ixnotro.com";

	public static final String APS_APP_VIEW_PATH = APS_SERVICE_URL + "/api/viewapp?";

	public static final String APS_APP_INSTALL_PATH = APS_SERVICE_URL + "/api/installapp?";

	public static final String APS_PROFILE_WEBVIEW_PATH = APS_SERVICE_URL + "/api/profile?key=";

	public static final String APS_PROFILE_DATA_PATH = APS_SERVICE_URL + "/api/profileData?key=";

	public static final String APS_PREFS_STRING_TIMESTAMP = "timestamp";

	public static final String APS_PREFS_STRING_CONFIG = "config";

	/**
	 * Config expiry in milliseconds, left non-final so it can be reassigned at run time: 3 × 60 ×
	 * 60 × 1000 = 10,800,000 ms, which is three hours.
	 */
	public static long configExpireTimeout = 3 * 60 * 60 * 1000;

	public static final String APS_PREFIX_PROFILE_ID = "key";

	public static final String APS_PREFIX_APP_ID = "app_id";

	public static final String IXNOTRO_KEY = "IXNOTRO_KEY";

}
