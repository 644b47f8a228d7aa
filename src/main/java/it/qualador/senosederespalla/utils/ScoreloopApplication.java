/*
 * Application subclass that starts the Scoreloop manager and decides whether game play may start.
 * The session status and mode are static fields shared across the app and set by other code
 * through the setters. onCreate must run before the observer is queried, because it registers this
 * object and resets the status to NONE.
 */
package it.qualador.senosederespalla.utils;

import android.app.Application;

import com.scoreloop.client.android.ui.OnCanStartGamePlayObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class ScoreloopApplication extends Application implements OnCanStartGamePlayObserver {   
   
	/**
	 * Static, so every component sees the same session state and it survives as long as the
	 * process.
	 */
	private static GamePlaySessionStatus _gamePlaySessionStatus;
	private static Integer _gamePlaySessionMode;
   
	public enum GamePlaySessionStatus {
		CHALLENGE,
		NONE,
		NORMAL
    }
   
	public static Integer getGamePlaySessionMode() {
		return _gamePlaySessionMode;
	}
   
	public static GamePlaySessionStatus getGamePlaySessionStatus() {
		return _gamePlaySessionStatus;
	}

	public static void setGamePlaySessionMode(final Integer gamePlaySessionMode) {
		_gamePlaySessionMode = gamePlaySessionMode;
	}

	public static void setGamePlaySessionStatus(final GamePlaySessionStatus gamePlaySessionStatus) {
		_gamePlaySessionStatus = gamePlaySessionStatus;
	}

   @Override
   public boolean onCanStartGamePlay() {
	   // Game play is allowed unless a NORMAL session is already running: NONE, CHALLENGE and null
	   // all return true.
	   return policy2();
   }

   private boolean policy1() {
       // This variant always allows game play and ends a running NORMAL session by resetting it to
       // NONE.
       if (_gamePlaySessionStatus == GamePlaySessionStatus.NORMAL) 
    	   _gamePlaySessionStatus = GamePlaySessionStatus.NONE;
       return true;
   }

   private boolean policy2() {
	   return _gamePlaySessionStatus != GamePlaySessionStatus.NORMAL;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      
      ScoreloopManagerSingleton.init(this, 
    		  "YOUR_SCORELOOP_GAME_SECRET");

      ScoreloopManagerSingleton.get().setOnCanStartGamePlayObserver(this);
      // The status starts at NONE, so the first request to start game play is allowed.
      _gamePlaySessionStatus = GamePlaySessionStatus.NONE;
   }

   @Override
   public void onTerminate() {
      super.onTerminate();
      
      ScoreloopManagerSingleton.destroy();
      // After termination the status is null and the mode is 0.
      _gamePlaySessionStatus = null;
      _gamePlaySessionMode = 0;
   }
   
}
