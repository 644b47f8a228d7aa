package com.ixnotro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the ad server stand-in with its README command, once for the test JVM, and keeps what it prints.
 */
public class AdServerStandIn {

	private static Process server;

	private static final List<String> printed = new ArrayList<String>();

	public static synchronized void start() throws Exception {
		if (server != null && server.isAlive())
			return;
		server = new ProcessBuilder(ProcessHandle.current().info().command().get(), "stubs/adserver/AdServer.java")
				.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String first = out.readLine();
		if (first == null || !first.startsWith("AdServer listening"))
			throw new IllegalStateException("ad server stand-in did not start: " + first);
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					synchronized (printed) {
						printed.add(line);
					}
				}
			} catch (Exception e) {
				// the stand-in stopped
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	public static synchronized void stop() throws InterruptedException {
		server.destroy();
		server.waitFor();
	}

	/** How many lines the stand-in has printed so far. */
	public static int mark() {
		synchronized (printed) {
			return printed.size();
		}
	}

	/** The lines printed since mark that start with prefix, after the main looper has run until one came. */
	public static List<String> linesSince(int mark, String prefix) {
		List<String> lines = new ArrayList<String>();
		idleUntil(() -> {
			synchronized (printed) {
				lines.clear();
				for (String line : printed.subList(mark, printed.size()))
					if (line.startsWith(prefix))
						lines.add(line);
			}
			return !lines.isEmpty();
		});
		return lines;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
