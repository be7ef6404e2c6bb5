/*
 * Provides the default behaviour for a game level. It holds the drawing rect and an ordered list
 * of game objects, passes update, draw and touch calls to every object in list order, and offers
 * helpers for a sound pool, integer settings and toasts. initialization must run first, because it
 * sets the context and creates the object list that the other methods read. finalization releases
 * objects and sounds and then drops references, and the level is not usable after that. Subclasses
 * override the empty hooks such as onGameObjectClick, saveState and updatePositions.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;

import org.norberel.wow.free.R;

public class GameLevel implements IGameLevel, IGameObjectClickListener {

	protected Boolean levelCompleted;
	protected Context context;
	protected int score;
	protected SoundPool levelSounds;
	protected Rect gameRect = null;
	protected Rect gameBounds;
	protected ArrayList<GameObject> gameObjects;
	protected int soundThud, soundMove, soundLandings, soundClick, soundShuffle,
			soundYay, soundFly, soundUfo, soundBird;
	
	/**
	 * Handler() binds to the Looper of the thread that constructs the level, so toasts posted
	 * through it run on that thread and not on the game loop thread.
	 */
	private Handler gameLevelHandler = new Handler();								// Handler used to post work to the thread that created the level

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	private SharedPreferences getPrefs()
	{
		// The preferences are opened lazily because context is only set by initialization.
		if (this.prefs == null)
			this.prefs = this.context.getSharedPreferences("WordrisSettings", Context.MODE_PRIVATE);
		return this.prefs;
	}
	
	private SharedPreferences.Editor getPrefsEditor()
	{
		if (this.prefsEditor == null)
			this.prefsEditor = getPrefs().edit();
		return this.prefsEditor;
	}
	
	/**
	 * commit writes synchronously on each store, so a stored value is on disk before this method
	 * returns.
	 */
	protected void storeInt(String name, int value)
	{
		getPrefsEditor().putInt(name, value);
		getPrefsEditor().commit();
	}
	
	protected int loadInt(String name)
	{
		// A key that was never stored reads back as 0.
		return getPrefs().getInt(name, 0);
	}
	
	public void setScore(int _score) {
		this.score = _score;
	}

	protected void createTopLayerObjects()
	{
		// Some levels want to create overlays onto pre-existing game objects
	}

	/**
	 * Because draw walks the list front to back, a background must be added before any objects
	 * meant to appear over it.
	 */
	protected void setStaticBackground(int resourceId) { 
		// Create a static background and add it to the end of the objects list
		this.gameObjects.add(new StaticBackground(this.context, resourceId, this.gameRect));		
	}
	
	/**
	 * Later entries in the list appear over earlier ones. Nothing is drawn until initialization
	 * has set gameRect.
	 */
	public void draw(Canvas canvas) {
		// Draw all game objects from first to last
		if (this.gameRect != null) {
		for (int gameObjectIx=0; gameObjectIx < this.gameObjects.size(); gameObjectIx++) {
				this.gameObjects.get(gameObjectIx).draw(canvas);
			}
		}
	}
	
	protected int getLevelMusic()
	{ 
		return 0;
	}
	
	protected void loadSounds()
	{
		// Sound pool with up to 10 streams
		this.levelSounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		this.soundThud = this.levelSounds.load(this.context, R.raw.thud, 1);
		this.soundMove = this.levelSounds.load(this.context, R.raw.move, 1);
		this.soundLandings = this.levelSounds.load(this.context, R.raw.landings, 1);
		this.soundClick = this.levelSounds.load(this.context, R.raw.click, 1);
		this.soundShuffle = this.levelSounds.load(this.context, R.raw.shuffle, 1);
		this.soundYay = this.levelSounds.load(this.context, R.raw.yay, 1);
		this.soundFly = this.levelSounds.load(this.context, R.raw.fly, 1);
		this.soundUfo = this.levelSounds.load(this.context, R.raw.ufo, 1);
		this.soundBird = this.levelSounds.load(this.context, R.raw.bird, 1);
	}
	
	protected void releaseSounds()
	{
		if (this.levelSounds != null)
			this.levelSounds.release();
		this.soundThud = 0;
		this.soundMove = 0;
		this.soundLandings = 0;
		this.soundClick = 0;
		this.soundShuffle = 0;
		this.soundYay = 0;

	}


	public void initialization(Context _context, Rect _gameRect) {
		this.levelCompleted = false;
		this.score = 0;
		this.context = _context;
		this.gameObjects = new ArrayList<GameObject>();
		this.gameRect = _gameRect;
	}

	public void update() {
		if (this.gameRect != null) {
			// Update all game objects
			for (int gameObjectIx=0; gameObjectIx < gameObjects.size(); gameObjectIx++) {
				this.gameObjects.get(gameObjectIx).update();
			}
		}
	}
	
	public void releaseGameObjects() {
		// Release all game objects from first to last
		while (!this.gameObjects.isEmpty()) {
			this.gameObjects.get(0).finalization();
			this.gameObjects.remove(0);
		}				
	}
	
	public void finalization() {
		// Objects and sounds are released before the context and the list are nulled, because both
		// steps still read them.
		releaseGameObjects();
		releaseSounds();
		// Drop references
		this.context = null;
		this.gameObjects = null;
		this.levelSounds = null;
		this.gameLevelHandler = null;
		this.prefs = null;
		this.prefsEditor = null;
	}

	public boolean isLevelComplete() {
		return this.levelCompleted;
	}

	public void onGameObjectClick(int spriteId, GameObject sender) {
		return;
	}

	/**
	 * Forwards the touch to every object and then marks the level complete. Subclasses that
	 * override isLevelComplete, as GameInstructions does, ignore this flag.
	 */
	public void touchDown(float touchX, float touchY, int touchNo)
	{
		for (int ix=0; ix < this.gameObjects.size(); ix++) {
			this.gameObjects.get(ix).touchDown(touchX, touchY);
		}
		this.levelCompleted = true;
	}

	protected void showToast(String message) {
		// Pass the request over to the handler's thread for processing
		this.gameLevelHandler.postDelayed(new ToastRunnable(message), 10);
	}

	/**
	 * Reads the level's context when it runs, not when it is posted, so it needs the context to
	 * still be set at that time.
	 */
	protected class ToastRunnable implements Runnable {
		protected String message;
		public ToastRunnable(String _message) {
			this.message = _message;
		}
		
		@Override
		public void run() {
			Toast toast = Toast.makeText(GameLevel.this.context, this.message, Toast.LENGTH_SHORT);
		    toast.show();			
		}
	}
	
	public void saveState(Bundle storage)
	{
		
	}
	
	public void restoreState(Bundle storage)
	{
		
	}
	
	public void updatePositions(int AdViewHeight)
	{
		
	}
	
}
