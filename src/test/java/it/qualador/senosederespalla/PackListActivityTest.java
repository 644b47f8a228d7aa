package it.qualador.senosederespalla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotro.AdServerStandIn;
import com.ixnotro.MoreAppsListActivity;

import it.qualador.senosederespalla.utils.ScoreloopApplication;
import it.qualador.senosederespalla.utils.ScoreloopApplication.GamePlaySessionStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PackListActivityTest {

	private File packs;

	@Before
	public void copyThePacks() throws Exception {
		packs = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		StartApp.copyPacks(Paths.get("stubs/packs"), packs.toPath());
	}

	@Test
	public void listsEachPackWithItsFirstImageInThePackFont() throws Exception {
		PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.packlist);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.pack_name);
			assertEquals(i == 0 ? "Estate" : "Inverno", name.getText().toString());
			assertNotEquals(Typeface.DEFAULT, name.getTypeface());
			Bitmap image = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.pack_img)).getDrawable()).getBitmap();
			assertEquals(i == 0 ? 0xFFF57C00 : 0xFF4FC3F7, image.getPixel(0, 0));
		}
		// a pack can travel as a serializable extra
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(list.getAdapter().getItem(0));
	}

	@Test
	public void playsAPackLevelByLevelAndReturnsToTheList() throws Exception {
		// the first level's alternate file is the one shown
		Files.copy(new File(packs, "Inverno/01.png").toPath(), new File(packs, "Estate/01.png_").toPath());
		PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.packlist);
		list.performItemClick(null, 0, 0);
		assertEquals(GamePlaySessionStatus.NORMAL, ScoreloopApplication.getGamePlaySessionStatus());
		Pannello pannello = (Pannello) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pannello.getHeight(), pannello.lorda.getHeight());
		assertEquals(0xFF4FC3F7, pannello.lorda.getPixel(0, 0));
		assertEquals(0xFF000000, corner(pannello));

		pannello.performClick();
		assertEquals(0xFF4FC3F7, pannello.lorda.getPixel(0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Color.blue(faded(pannello)) > 0xF0);

		pannello.performClick();
		assertEquals(0xFFFBC02D, pannello.lorda.getPixel(0, 0));
		assertEquals(pannello.getHeight(), pannello.lorda.getHeight());
		assertEquals(0xFF000000, corner(pannello));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Color.red(faded(pannello)) > 0xF0);

		pannello.performClick();
		assertEquals(GamePlaySessionStatus.NONE, ScoreloopApplication.getGamePlaySessionStatus());
		assertSame(list, activity.findViewById(R.id.packlist));

		// a tap while the cover fades out covers the next level again, and the fade does not reach it
		list.performItemClick(null, 0, 0);
		pannello = (Pannello) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		pannello.performClick();
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF000000, corner(pannello));
	}

	@Test
	public void offlineStartAsksToOpenTheNetworkSettings() {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(activity.isFinishing());

		activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playAdsButtonOpensMoreApps() {
		PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
		activity.findViewById(R.id.play_ads).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreAppsListActivity.class.getName(), started.getComponent().getClassName());
	}

	/** The colour at the top once the cover has faded out: it no longer changes between two looks. */
	private static int faded(Pannello pannello) {
		int[] last = { 0xFF000000 };
		AdServerStandIn.idleUntil(() -> {
			int now = corner(pannello);
			boolean still = now == last[0] && now != 0xFF000000;
			last[0] = now;
			return still;
		});
		return last[0];
	}

	/** The colour that the panel draws at the middle of its top edge, far from the round window. */
	private static int corner(Pannello pannello) {
		Bitmap screen = Bitmap.createBitmap(pannello.getWidth(), pannello.getHeight(), Bitmap.Config.ARGB_8888);
		pannello.draw(new Canvas(screen));
		return screen.getPixel(pannello.getWidth() / 2, 5);
	}
}
