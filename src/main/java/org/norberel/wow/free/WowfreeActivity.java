/*
 * Hosts the game in a full-screen landscape FrameLayout holding a GameView, whose ad view is
 * created last. onPause stops the game thread and onResume asks it to run again. The back key
 * advances the instructions level, or in the main level needs a second press within two seconds to
 * quit.
 */
package org.norberel.wow.free;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.norberel.wow.pro.GameInstructions;
import org.norberel.wow.pro.GameLevel;
import org.norberel.wow.pro.GameView;
import org.norberel.wow.pro.WowLevel;

public class WowfreeActivity extends Activity {
    
    private GameView gameView;
    private FrameLayout rootLayout;
    /**
     * Written by the UI thread and by the timer thread, hence volatile. It stays true for two
     * seconds after a first back press in the main level.
     */
    private volatile Boolean pendingQuit;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
			// Levels are told apart by simple class name. Other level types fall through to the
			// default back handling.
			GameLevel level = (GameLevel)gameView.game.getCurrentLevel();
			if (level != null)
			if (level.getClass().getSimpleName().equals(GameInstructions.class.getSimpleName())) {
				((GameInstructions)level).next();
				return true;
			}
			else
			if (level.getClass().getSimpleName().equals(WowLevel.class.getSimpleName())) {
				// A second press while the flag is still set closes the activity.
				if (pendingQuit) {
					finish();
	    			return true;
				}
				pendingQuit = true;
            	Toast quitMsg = Toast.makeText(this, getResources().getString(R.string.pressbackagaintoquit), Toast.LENGTH_SHORT);
            	quitMsg.show();
            	// Each first press starts a new Timer thread, which clears pendingQuit after 2000
            	// ms and then ends.
            	Timer quitTimer = new Timer("quitTimer");
            	quitTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						pendingQuit = false;
						quitTimer.cancel();
					}
				}, 2000);
        		return true;
			}
	    }
	    return super.onKeyDown(keyCode, event);
	}

	private void doPause() {
    	if (gameView != null) {
    		 // Only a running thread is stopped. A WowLevel is first marked with setPendingPause,
    		 // and the cast is guarded because the current level may be the instructions.
    		 if (gameView.gameThread.isAlive()) {
    			GameLevel level = (GameLevel)gameView.game.getCurrentLevel();
    			if (level.getClass().getSimpleName().equals(WowLevel.class.getSimpleName())) {
    				Log.e("Startup", "SetPendingPause to True");
    				((WowLevel)level).setPendingPause();
    			}
    	        Log.e("Startup", "SetRunning to False");
    			gameView.gameThread.setRunning(false);
    		}
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        doPause();
    }
    
    private void doResume() {
        if (gameView != null) {
            // Only a thread that has ended is touched; one still alive is left as it is.
            if (!gameView.gameThread.isAlive()) {
                gameView.gameThread.setRunning(true);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        doResume();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.e("Startup", "Game.onCreate");
	    pendingQuit = false;
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        // The red background shows wherever the GameView does not cover the layout.
        rootLayout.setBackgroundColor(Color.RED);
        
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        gameView = new GameView(this);
        
        rootLayout.addView(gameView);
        
        setContentView(rootLayout);
        
        // The content is set before super.onCreate. createAdView runs last, after the GameView is
        // already in the view hierarchy.
        super.onCreate(savedInstanceState);
        
        gameView.createAdView();
    }
    
    
}
