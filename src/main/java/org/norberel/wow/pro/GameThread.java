/*
 * Drives a fixed-rate game loop on its own thread, aiming at 30 frames per second. Each pass locks
 * the view's surface, updates and draws the game through GameView, and sleeps off any spare time.
 * When a frame overruns, it runs extra updates without drawing. GameView starts the thread,
 * switches it between running and paused, and stops it with setRunning(false) followed by join.
 */
package org.norberel.wow.pro;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

public class GameThread extends Thread {
	private static final int MAX_FPS = 30;
	/**
	 * Integer division gives 33 ms per frame.
	 */
	private static final int FRAME_PERIOD = 1000 / MAX_FPS;
	private static final int MAX_FRAME_SKIPS = 5; 					// Max number of frames to update
	
	private static final String TAG = GameThread.class.getSimpleName();
	public static final int STATE_RUNNING = 0;
	public static final int STATE_PAUSED = 1;
	
	private int gameThreadState = STATE_RUNNING;
	private SurfaceHolder surfaceHolder;
	private GameView gameView;
	/**
	 * volatile so that a setRunning(false) call from the UI thread is seen by the loop without
	 * locking.
	 */
	private volatile boolean running;

	public GameThread(SurfaceHolder surfaceHolder, GameView gamePanel) {
		super();
		this.surfaceHolder = surfaceHolder;
		this.gameView = gamePanel;
		this.gameThreadState = STATE_RUNNING;
	}
	
	public void setGameThreadState(int state, String sender) {
		this.gameThreadState = state;
	}

	
	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		Log.d(TAG, "Starting game loop");
		long beginTime; 	// Time when the cycle begun
		long timeDiff; 		// Time it took for the cycle to execute
		int sleepTime; 		// Ms to sleep
		int framesSkipped; 	// Number of frames being skipped
		Canvas canvas;
		while (running) {
			canvas = null;
			try {
				canvas = this.surfaceHolder.lockCanvas();
				if (canvas != null) {
					synchronized (this.surfaceHolder) {
						if (this.gameThreadState == STATE_RUNNING)
						{
							beginTime = System.currentTimeMillis();
							framesSkipped = 0;
								
							// Exceptions from a frame are logged and swallowed, so one failing
							// update or draw does not end the loop.
							try {this.gameView.update(); } catch(Exception e) { Log.e("GameThread - Update 1: ", "" + e); }
							try { this.gameView.onDraw(canvas);} catch(Exception e){ Log.e("GameThread - Draw: ", "" + e); }
							
							timeDiff = System.currentTimeMillis() - beginTime;
							sleepTime = (int) (FRAME_PERIOD - timeDiff);
								
							if (sleepTime > 0) {
								try {
									Thread.sleep(sleepTime);
								} catch (InterruptedException e) {
								}
							}
								
	
							// Catches up on lost time with updates only. A frame that takes 80 ms
							// gives a sleepTime of 33 - 80 = -47, then -14, then 19, so two extra
							// updates run. At most five run per frame.
							while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
								try
								{
								this.gameView.update(); 
								} catch(Exception e){ Log.e("GameThread - Update 2: ", "" + e); }
								sleepTime += FRAME_PERIOD;
								framesSkipped++;
							}
						}
					}
				} 
			} finally {
				// Posting in finally unlocks the surface even when something in the pass throws.
				if (canvas != null) {
					this.surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
