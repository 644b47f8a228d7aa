package it.qualador.senosederespalla;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotro.AdServerStandIn;
import com.ixnotro.FeatureView;

import it.qualador.senosederespalla.utils.Pack;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not part of the test run: the app started from its launcher under Robolectric,
 * with the packs of -Dpacks (default stubs/packs) copied onto the device, and what its screen shows printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		try (Socket running = new Socket("127.0.0.1", 443)) {
			// the ad server stand-in is already running
		} catch (IOException e) {
			AdServerStandIn.start();
		}
		Application app = RuntimeEnvironment.getApplication();
		copyPacks(Paths.get(System.getProperty("packs", "stubs/packs")), app.getExternalFilesDir(null).toPath());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		FeatureView featured = activity.findViewById(R.id.featureview);
		AdServerStandIn.idleUntil(() -> featured.getVisibility() == View.VISIBLE);

		ListView packs = activity.findViewById(R.id.packlist);
		for (int i = 0; i < packs.getAdapter().getCount(); i++)
			System.out.println("Pack: " + ((Pack) packs.getAdapter().getItem(i)).getTitolo());
		System.out.println("Featured app: " + ((TextView) featured.findViewById(R.id.featuredTitle)).getText()
				+ " - " + ((TextView) featured.findViewById(R.id.featuredSlogan)).getText());
		System.out.println("Button: " + ((Button) activity.findViewById(R.id.play_ads)).getText());
	}

	/** Copies the pack folders under from into device, the app's external files folder. */
	static void copyPacks(Path from, Path device) throws IOException {
		List<Path> files;
		try (Stream<Path> walk = Files.walk(from)) {
			files = walk.collect(Collectors.toList());
		}
		for (Path file : files) {
			Path to = device.resolve(from.relativize(file).toString());
			if (Files.isDirectory(file))
				Files.createDirectories(to);
			else
				Files.copy(file, to);
		}
	}
}
