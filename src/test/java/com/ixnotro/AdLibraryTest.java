package com.ixnotro;

import static com.ixnotro.AdServerStandIn.idleUntil;
import static com.ixnotro.AdServerStandIn.linesSince;
import static com.ixnotro.AdServerStandIn.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotro.utils.App;
import com.ixnotro.utils.IConstants;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {

	private static final String KEY = "qualador-senosederespalla";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the AsyncTasks when the test says so. */
	private final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void setUp() throws Exception {
		AdServerStandIn.start();
		Field instance = AdManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void defaultExpiry() {
		AdManager.setConfigExpireTimeout(3 * 60 * 60 * 1000);
	}

	@Test
	public void moreAppsListsTheServersAppsAndATapCountsAViewAndOpensTheMarket() {
		MoreAppsListActivity activity = Robolectric.buildActivity(MoreAppsListActivity.class).setup().get();
		TextView label = activity.findViewById(R.id.emptyLabel);
		assertEquals("loading...", label.getText().toString());
		assertEquals(View.VISIBLE, label.getVisibility());

		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, label.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Indovina il Quadro", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("Riconosci i capolavori da un dettaglio", ((TextView) row.findViewById(R.id.slogan)).getText().toString());
		ImageView icon = row.findViewById(R.id.thumbnail);
		idleUntil(() -> colour(icon) == 0xFFC62828);

		int mark = mark();
		list.performItemClick(row, 0, 0);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=it.qualador.quadro", market.getDataString());
		assertEquals(List.of("viewapp app_id=11 key=" + KEY + " count=1"), linesSince(mark, "viewapp app_id=11 "));
	}

	@Test
	public void installedAppsAreLeftOutOfTheList() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "it.qualador.quadro";
		shadowOf(app.getPackageManager()).installPackage(installed);

		MoreAppsListActivity activity = Robolectric.buildActivity(MoreAppsListActivity.class).setup().get();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("it.qualador.bandiere", ((App) list.getAdapter().getItem(0)).getPackageName());
	}

	@Test
	public void featureViewShowsTheFirstFeaturedAppAndATapOpensIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FeatureView featured = LayoutInflater.from(activity).inflate(R.layout.packlist, null).findViewById(R.id.featureview);
		assertEquals(View.GONE, featured.getVisibility());

		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, featured.getVisibility());
		assertEquals("Bandiere del Mondo", ((TextView) featured.findViewById(R.id.featuredTitle)).getText().toString());
		assertEquals("Quante bandiere conosci?", ((TextView) featured.findViewById(R.id.featuredSlogan)).getText().toString());
		ImageView icon = featured.findViewById(R.id.featuredImage);
		idleUntil(() -> colour(icon) == 0xFF2E7D32);

		int mark = mark();
		featured.findViewById(R.id.featuredAppLayout).performClick();
		assertEquals("market://details?id=it.qualador.bandiere", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(1, linesSince(mark, "viewapp app_id=12 key=" + KEY + " ").size());
	}

	@Test
	public void featureViewStaysHiddenWithoutAFeaturedApp() {
		AdManager.getInstance(app).mSDKKey = "key-without-featured";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FeatureView featured = LayoutInflater.from(activity).inflate(R.layout.packlist, null).findViewById(R.id.featureview);

		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, featured.getVisibility());
	}

	@Test
	public void installReferrerCountsTheInstallAndStoresTheReferrer() {
		int mark = mark();
		referrer("sdkkey=K7&app_id=42");
		assertEquals(List.of("installapp app_id=42 key=K7 count=1"), linesSince(mark, "installapp app_id=42 "));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("sdkkey=K7&app_id=42", prefs.getString("Referrer", null));
		assertEquals("K7", prefs.getString("sdkKey", null));
		assertEquals("42 # 42", prefs.getString("app_id", null));
	}

	@Test
	public void referrerWithoutAnAppIdIsStoredButNotCountedAndNoReferrerNeither() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		int mark = mark();
		referrer(null);
		assertFalse(prefs.contains("Referrer"));
		referrer("sdkkey=K8");
		assertEquals("-1 # null", prefs.getString("app_id", null));
		referrer("sdkkey=K8&app_id=43");
		assertEquals(List.of("installapp app_id=43 key=K8 count=1"), linesSince(mark, "installapp"));

		// a parameter without a value, or with two equals signs, is skipped and the ones after it still count
		mark = mark();
		referrer("utm_source&utm_term=a=b&sdkkey=K9&app_id=44");
		assertEquals(List.of("installapp app_id=44 key=K9 count=1"), linesSince(mark, "installapp"));
	}

	@Test
	public void configIsCachedUntilItExpiresARefetchClearsTheIconCacheAndAFailedOneKeepsBoth() throws Exception {
		AdManager manager = AdManager.getInstance(app);
		assertEquals(2, manager.getApps().size());
		SharedPreferences config = app.getSharedPreferences(KEY, 0);
		long fetched = config.getLong("timestamp", -1);
		File icon = new File(new File(app.getCacheDir(), IConstants.IMAGE_CACHE_DIR_NAME), "icon");

		assertTrue(iconCached(icon));
		assertEquals(2, manager.getApps().size());
		assertEquals(fetched, config.getLong("timestamp", -1));
		assertTrue(icon.exists());

		config.edit().putLong("timestamp", System.currentTimeMillis() - IConstants.configExpireTimeout - 1).commit();
		assertEquals(2, manager.getApps().size());
		assertNotEquals(fetched, config.getLong("timestamp", -1));
		assertFalse(icon.exists());

		AdManager.setConfigExpireTimeout(-1);
		long refetched = config.getLong("timestamp", -1);
		assertTrue(iconCached(icon));
		Thread.sleep(5);
		assertEquals(2, manager.getApps().size());
		assertNotEquals(refetched, config.getLong("timestamp", -1));
		assertFalse(icon.exists());

		// an unreachable server keeps the cached config, its timestamp and the icons; with none cached, no apps
		refetched = config.getLong("timestamp", -1);
		assertTrue(iconCached(icon));
		AdServerStandIn.stop();
		try {
			assertEquals(2, manager.getApps().size());
			assertEquals(refetched, config.getLong("timestamp", -1));
			assertTrue(icon.exists());

			config.edit().clear().commit();
			assertTrue(manager.getApps().isEmpty());
			assertTrue(manager.getFeaturedApps().isEmpty());
		} finally {
			AdServerStandIn.start();
		}
	}

	private void referrer(String referrer) {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
		if (referrer != null)
			intent.putExtra("referrer", referrer);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean iconCached(File icon) {
		try {
			return icon.createNewFile();
		} catch (Exception e) {
			return false;
		}
	}

	private static int colour(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
