package it.qualador.senosederespalla.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import it.qualador.senosederespalla.utils.ScoreloopApplication.GamePlaySessionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreloopApplicationTest {

	@Test
	public void manifestApplicationObservesScoreloopAndRefusesPlayDuringANormalSession() {
		ScoreloopApplication app = (ScoreloopApplication) RuntimeEnvironment.getApplication();
		assertSame(app, ScoreloopManagerSingleton.get().getOnCanStartGamePlayObserver());

		assertTrue(app.onCanStartGamePlay());
		ScoreloopApplication.setGamePlaySessionStatus(GamePlaySessionStatus.NORMAL);
		assertFalse(app.onCanStartGamePlay());
		ScoreloopApplication.setGamePlaySessionStatus(GamePlaySessionStatus.CHALLENGE);
		assertTrue(app.onCanStartGamePlay());
	}
}
