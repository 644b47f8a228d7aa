/*
 * Serves a cached JSON catalogue of promoted apps and reports view and install events to a server.
 * getApps and getFeaturedApps both read through getAppsData, which returns the config string
 * stored in the preferences file named after the SDK key. When that config is absent or expired,
 * getAppsData fetches a new one with getDataFromServer, stores it with a fresh timestamp and
 * clears the image file cache. View and install counts are posted on new background threads
 * through postRequest, which sends the app id and key as a UTF-8 form. One shared instance holds
 * the application context and the SDK key, which is read once at construction.
 */
package com.ixnotro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixnotro.images.FileCache;
import com.ixnotro.utils.APSLog;
import com.ixnotro.utils.App;
import com.ixnotro.utils.IConstants;
import com.ixnotro.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
	private static AdManager instance = null;
	private Context mContext;
	private static String TAG = "AdManager";
	public String mSDKKey;

	/**
	 * Returns the shared instance, creating it from the given context on the first call; later
	 * calls return the same object whatever context they pass, so the SDK key never changes
	 * afterwards.
	 */
	public static AdManager getInstance(Context mContext) {
		if (instance == null) {
			Log.i(TAG, "Creating AdManager");
			instance = new AdManager(mContext);
		}

		return instance;
	}

	private AdManager(Context mContext) {
		super();
		// Keeps the application context rather than the caller's, so the long-lived shared
		// instance does not hold on to an Activity.
		this.mContext = mContext.getApplicationContext();
		mSDKKey = Utils.getSDKKey(mContext);
	}

	private AdManager() {
	}

	/**
	 * Sets the process-wide lifetime of the cached config, in milliseconds after its stored
	 * timestamp; -1 makes every read fetch again. Example: 3600000 with a timestamp at T serves
	 * the cache until T+3600000.
	 */
	public static void setConfigExpireTimeout(long timeout) {
		IConstants.configExpireTimeout = timeout;
	}

	/**
	 * Parses the "apps" array of the config into App objects in order. Any failure (no config, bad
	 * JSON, missing key, a bad entry) stops the loop and returns the apps parsed so far, possibly
	 * none; the result is never null.
	 */
	public ArrayList<App> getApps() {
		ArrayList<App> mAppsArrayList = new ArrayList<App>();
		try {
			String appdata_string = getAppsData();
			JSONObject jo = new JSONObject(appdata_string);
			JSONArray applist = jo.getJSONArray("apps");
			for (int index = 0; index < applist.length(); index++) {
				// Each element is turned back into a string and parsed into its own JSONObject
				// before conversion.
				JSONObject joapps = new JSONObject(applist.get(index)
						.toString());
				App mApp = Utils.jsonObjectToApp(joapps);
				mAppsArrayList.add(mApp);
				APSLog.i(mApp.getTitle());
			}

		} catch (Exception e) {
			// Do nothing, If app data is not present.
		}

		return mAppsArrayList;
	}

	/**
	 * Same as getApps but reads the "featured" array; on failure it logs and returns the partial
	 * or empty list.
	 */
	public ArrayList<App> getFeaturedApps() {
		ArrayList<App> mAppsArrayList = new ArrayList<App>();
		try {
			String appdata_string = getAppsData();
			JSONObject jo = new JSONObject(appdata_string);
			JSONArray applist = jo.getJSONArray("featured");
			for (int index = 0; index < applist.length(); index++) {
				JSONObject joapps = new JSONObject(applist.get(index)
						.toString());
				App mApp = Utils.jsonObjectToApp(joapps);
				mAppsArrayList.add(mApp);
				APSLog.i("Featured app is ", mApp.getTitle());
			}

		} catch (Exception e) {
			APSLog.i(" No Featured app found");
		}

		return mAppsArrayList;
	}

	private String getAppsData() {
		SharedPreferences mApsPrefs = mContext.getSharedPreferences(mSDKKey,
				Context.MODE_PRIVATE);
		String config = mApsPrefs.getString("config", null);
		long config_timestamp = mApsPrefs.getLong("timestamp", -1);
		Log.i("IXNOTRO", "sdkkey{" + mSDKKey + "}: {\"config\": \"" + config
				+ "\", \"timestamp\": " + config_timestamp + "}");

		// A fetch happens when nothing is stored, when the timeout is -1, or when now >= timeout +
		// timestamp. Example: timeout 60000 and timestamp 1000 give a fetch at time 61000 or
		// later.
		if (config == null
				|| IConstants.configExpireTimeout == -1
				|| System.currentTimeMillis() >= (IConstants.configExpireTimeout + config_timestamp)) {
			Log.i("IXNOTRO", "Config not present or expired, fetching fresh data");
			
			// get config from server and return

			String fresh = getDataFromServer();
			// a failed fetch gives null: the stored config, its timestamp and the icons stay
			if (fresh == null)
				return config;
			config = fresh;
			SharedPreferences.Editor prefs_editor = mApsPrefs.edit();
			prefs_editor.putString("config", config);
			prefs_editor.putLong("timestamp", System.currentTimeMillis());
			// commit writes synchronously, so the new config and timestamp are on disk before the
			// icon cache is cleared.
			prefs_editor.commit();

			// Cleared only after a successful refresh, so icons tied to the old config are
			// downloaded again for the new one.
			FileCache fileCache = new FileCache(mContext);
			fileCache.clear();

		}

		return config;
	}

	@SuppressWarnings("unused")
	private String getDataFromFile() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				mContext.getResources().openRawResource(R.raw.json)));
		String content = "";
		try {
			content = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * Issues a GET with the SDK key as a query parameter and returns the response body as a
	 * string. It returns null when there is no entity or the request throws. The status line is
	 * only logged, so a body is returned whatever the status.
	 */
	private String getDataFromServer() {
		String retValJson = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			String endPoint = "https://www.sdkserver.example/api/profileData";
			String params = "?key="
					+ mSDKKey;
			String url = endPoint + params;
			HttpGet httpget = new HttpGet(url);

			// Execute HTTP Get Request
			HttpResponse response;
			try {
				response = httpclient.execute(httpget);
				APSLog.i("IXNOTRO", response.getStatusLine().toString());
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					// A Simple JSON Response Read
					InputStream instream = entity.getContent();
					retValJson = Utils.convertStreamToString(instream);
				}

			} catch (ClientProtocolException e) {
				Log.e("IXNOTRO", "Caught ClientProtocolException in getDataFromServer()", e);
			} catch (IOException e) {
				Log.e("IXNOTRO", "Caught IOException in getDataFromServer()", e);
			}

			APSLog.i("App data recived is " + retValJson);

		} catch (Exception e) {
			// Do nothing
		}

		return retValJson;
	}

	/**
	 * Posts app_id and key to the view endpoint on a new thread, so the click handler that calls
	 * it returns at once; the server's reply is only logged.
	 */
	public void increaseViewCount(final int app_id) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				BasicNameValuePair appidPair = new BasicNameValuePair("app_id",
						String.valueOf(app_id));
				BasicNameValuePair keyPair = new BasicNameValuePair("key", mSDKKey);

				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				listParams.add(appidPair);
				listParams.add(keyPair);
				postRequest(listParams, "https://www.sdkserver.example/api/viewapp?");
			}
		});
		thread.start();
	}

	/**
	 * Static so it works without an instance, taking the key from the caller; ReferrerReceiver
	 * passes the key found in the install referrer.
	 */
	public static void increaseInstallCount(final int app_id, final String sdkKey) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				BasicNameValuePair appidPair = new BasicNameValuePair("app_id",
						String.valueOf(app_id));
				BasicNameValuePair keyPair = new BasicNameValuePair("key", sdkKey);

				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				listParams.add(appidPair);
				listParams.add(keyPair);
				postRequest(listParams, "https://www.sdkserver.example/api/installapp?");
			}
		});
		thread.start();
	}

	/**
	 * Sends the pairs as a UTF-8 URL-encoded form and returns the response body, or null on
	 * IOException. It blocks the calling thread, which is why both callers run it on their own
	 * threads.
	 */
	private static String postRequest(List<NameValuePair> listParams, String url) {
		String retValJson = null;
		UrlEncodedFormEntity requestEntity = null;
		try {
			requestEntity = new UrlEncodedFormEntity(listParams, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		HttpParams params = createParamsForPosting();
		client.setParams(params);

		httpPost.setEntity(requestEntity);

		try {
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			retValJson = EntityUtils.toString(entity);
			APSLog.i("Server response is " + retValJson);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return retValJson;
	}

	private static HttpParams createParamsForPosting() {
		HttpParams params = new BasicHttpParams();

		// HTTP/1.1 with Expect: 100-continue turned off, so the form body is sent together with
		// the headers instead of waiting for an interim reply.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		HttpProtocolParams.setUseExpectContinue(params, false);
		return params;
	}
}
