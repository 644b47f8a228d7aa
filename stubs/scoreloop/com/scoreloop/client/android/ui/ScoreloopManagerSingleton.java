/*
 * Stand-in for the Scoreloop SDK (a defunct leaderboard and sign-in service that no registry serves):
 * holds one ScoreloopManager between init and destroy; it talks to no server. See README.md.
 */
package com.scoreloop.client.android.ui;

import android.content.Context;

public class ScoreloopManagerSingleton {

	private static ScoreloopManager manager;

	public static ScoreloopManager init(Context context, String gameSecret) {
		manager = new ScoreloopManager();
		return manager;
	}

	public static ScoreloopManager get() {
		if (manager == null) {
			throw new IllegalStateException("ScoreloopManagerSingleton.init was not called");
		}
		return manager;
	}

	public static void destroy() {
		manager = null;
	}
}
