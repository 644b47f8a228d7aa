package com.ixnotro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * The app's key at the ad server, from the manifest's IXNOTRO_KEY meta-data.
	 */
	public static String getSDKKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(IConstants.IXNOTRO_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Builds an App from one entry of the server's "apps" or "featured" array.
	 */
	public static App jsonObjectToApp(JSONObject jo) throws JSONException {
		return new App(jo.getInt("id"), jo.getString("title"), jo.optString("slogan"),
				jo.getString("package"), jo.optString("icon"));
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(is, out);
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * Writes what is left of is to os; closes neither.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = is.read(buffer)) != -1;) {
			os.write(buffer, 0, n);
		}
	}
}
