/*
 * Stand-in for the Scoreloop SDK (a defunct leaderboard and sign-in service that no registry serves):
 * the manager that ScoreloopManagerSingleton.get() returns. See README.md.
 */
package com.scoreloop.client.android.ui;

public class ScoreloopManager {

	private OnCanStartGamePlayObserver observer;

	public void setOnCanStartGamePlayObserver(OnCanStartGamePlayObserver observer) {
		this.observer = observer;
	}

	public OnCanStartGamePlayObserver getOnCanStartGamePlayObserver() {
		return observer;
	}
}
