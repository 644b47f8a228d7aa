/*
 * Stand-in for the Scoreloop SDK (a defunct leaderboard and sign-in service that no registry serves):
 * only what ScoreloopApplication calls. See README.md.
 */
package com.scoreloop.client.android.ui;

public interface OnCanStartGamePlayObserver {

	boolean onCanStartGamePlay();
}
