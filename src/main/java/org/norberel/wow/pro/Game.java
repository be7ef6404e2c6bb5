/*
 * Holds the list of levels and always acts on the first one: update, draw, save, restore and stop
 * all use index 0. initialization reads legendShown. A value of 0 puts an initialized
 * GameInstructions in front of a not-yet-initialized WowLevel; otherwise the WowLevel is
 * initialized at once. When the instructions complete, update removes them and posts the
 * WowLevel's setup to the Handler. Until that runs, initialized is false and draw shows the
 * loading image.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import org.norberel.wow.free.R;

public class Game implements IGame {
	private Context context;
	private Bitmap loadingImage;
	private Paint loadingPaint;
	ArrayList<IGameLevel> levels;
	/**
	 * Cleared while the next level is being set up; draw and update both check it.
	 */
	Boolean initialized = false;

	public ArrayList<IGameLevel> getLevels() {
		return levels;
	}

	@Override
	public void stopGame(){
		if (levels.size() > 0)
		levels.get(0).finalization();		
	}

	@Override
	public void restoreState(Bundle storage){
		if (levels.size() > 0)
		levels.get(0).restoreState(storage);
	}

	@Override
	public void saveState(Bundle storage){
		if (levels.size() > 0)
		levels.get(0).saveState(storage);
	}

	protected class LevelInitializerRunnable implements Runnable {

		private GameLevel levelToInitialize;

		public LevelInitializerRunnable(GameLevel _levelToInitialize) {
			levelToInitialize = _levelToInitialize;
		}
		
		@Override
		public void run() {
			// Runs on the Handler's thread and sets initialized only after the level is ready.
			levelToInitialize.initialization(context, gameRect);
			initialized = true;
		}
		
	}
	
	private Handler gameHandler;

	@Override
	public void initialization(Context _context, Rect _gameRect) {
		setGameRect(_gameRect);
		context = _context;
		loadingPaint = new Paint();
		loadingPaint.setAlpha(255);
		loadingImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading);
		levels = new ArrayList<IGameLevel>();
		// A no-argument Handler binds to the calling thread's Looper, so initialization must run
		// on a thread that has one.
		gameHandler = new Handler();
		
		WowLevel level = new WowLevel();
		if (_context.getSharedPreferences("WordrisSettings", Context.MODE_PRIVATE).getInt("legendShown", 0)==0) {
                GameInstructions instructions = new GameInstructions();
                instructions.initialization(_context, _gameRect);
                levels.add(instructions);
    	}
        else {
        	level.initialization(context, gameRect);
        }
        levels.add(level);
        initialized = true;
	}

	private Rect gameRect;

	@Override
	public void finalization() {
		gameHandler = null;
		loadingPaint = null;
		context = null;
		loadingImage = null;
	}

	@Override
	public void draw(Canvas canvas) {
		if (initialized)
			levels.get(0).draw(canvas);
		else {
			canvas.drawColor(Color.WHITE);
			// Centers the image using integer division. For a gameRect with right 800 and bottom
			// 480 and a 200 by 100 image, it is drawn at 300, 190.
			canvas.drawBitmap(loadingImage, (gameRect.right/2)-(loadingImage.getWidth()/2),
				 (gameRect.bottom/2)-(loadingImage.getHeight()/2), loadingPaint);
	    }
	}

	@Override
	public void update() {
		if (initialized) {
			GameLevel level = (GameLevel)levels.get(0); 		
			level.update();
			// Once the instructions are done, drop them and initialize the real level on the handler
			if (level.isLevelComplete() && level.getClass().getSimpleName().equals(GameInstructions.class.getSimpleName())) {
				// Cleared first so draw shows the loading screen and update skips all work until
				// the runnable finishes.
				initialized = false;
				level.finalization();
				levels.remove(0);
				WowLevel gameLevel = (WowLevel)levels.get(0);
				gameHandler.post(new LevelInitializerRunnable(gameLevel));
			}
		}
	}
	
	public IGameLevel getCurrentLevel() {
		return levels.get(0);
	}

	public void setGameRect(Rect gameRect) {
		this.gameRect = gameRect;
	}

	public Rect getGameRect() {
		return gameRect;
	}


}
