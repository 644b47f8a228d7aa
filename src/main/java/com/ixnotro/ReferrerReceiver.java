/*
 * Handles the store's install referrer broadcast. It splits the referrer string into key=value
 * pairs, reports an install for the sdkkey and app_id it names, and saves the raw referrer and the
 * parsed values in the default shared preferences. Other actions are ignored.
 */
package com.ixnotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * The Class ReferrerReceiver.
 */
public class ReferrerReceiver extends BroadcastReceiver {


	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Touch the extras; a malformed bundle throws and the broadcast is ignored
		try {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if(extras.containsKey(null)) {

				}

			}
		}catch(Exception e) {
			return;
		}

		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			// Get referral params here from intent
			String referrer = intent.getStringExtra("referrer");
			if(referrer == null || referrer.length() == 0) {
				Log.e("Install Referrer", "No Referrer found");
				return;
			}
			// Example: "sdkkey=k1&app_id=12&x" gives {sdkkey=k1, app_id=12}. Pieces without
			// exactly one separator, such as "x", "a=" or "a=b=c", are skipped, and a later repeat
			// of a key overwrites the earlier one.
			String[] param_array = referrer.split("&");
			
			HashMap<String, String> ref_map = new HashMap<String, String>();
			for(String s:param_array) {
				String[] param = s.split("=");
				if(param.length != 2)
					continue;
				
				ref_map.put(param[0], param[1]);
			}
			
			String sdkkey = ref_map.get("sdkkey");
			int app_id = -1;
			try {
				// A missing app_id passes null, and parsing null throws NumberFormatException just
				// like non-numeric text, so app_id stays -1 and no install is reported.
				app_id = Integer.valueOf(ref_map.get("app_id"));
			}catch(NumberFormatException nfe) {}
			
			if(sdkkey != null && app_id != -1) {
				AdManager.increaseInstallCount(app_id, sdkkey);
			}

			// Saved even when no install was reported; the app_id entry holds the parsed and raw
			// values, e.g. "12 # 12", or "-1 # null" when the key was absent.
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putString("Referrer", referrer);
			editor.putString("sdkKey", sdkkey);
			editor.putString("app_id", app_id + " # " + ref_map.get("app_id"));
			editor.commit();
		}

	}

	/**
	 * Gets the referrer.
	 *
	 * @param url the url
	 *
	 * @return the referrer
	 */
	private String getReferrer(String url) {
		String result = null;

		try {
			URI uri = new URI(url);
			result = uri.getQuery().split("referrer=")[1];

		} catch (URISyntaxException e) { }

		return result;
	}
}
