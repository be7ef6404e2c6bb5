/*
 * Hosts the game on a SurfaceView. It creates the Game on the first surfaceChanged, sizes gameRect
 * to the surface, and starts or restarts the GameThread that calls update and onDraw. Touches and
 * focus changes are forwarded to the current level and to the thread. A banner ad can be attached
 * to the parent layout, and it reports its height to the current level once loaded.
 * surfaceDestroyed stops and joins the thread before returning.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	public GameThread gameThread;
	public IGame game;
	private AdView mAdView;
	private int gameWidth;
	private int gameHeight;
	private Rect gameRect;
    
	private Context context;
    
	private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

	public void restoreState(Bundle storage)
	{
		this.game.restoreState(storage);
	}
	
	public void saveState(Bundle storage)
	{
		this.game.saveState(storage);
	}
	
	/**
	 * Requires the view's parent to be a FrameLayout; the ad is added full width at its bottom.
	 * The null check makes repeated calls do nothing.
	 */
	public void createAdView()
	{		
		// Create the banner ad once and place it at the bottom of the root layout
		if (mAdView == null)
		{
		    FrameLayout rootLayout = (FrameLayout) getParent();

		    mAdView = new AdView(this.getContext());
		    
		    mAdView.setAdSize(AdSize.SMART_BANNER);
		    
		    mAdView.setAdUnitId(BANNER_AD_UNIT_ID);

		    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		    
		    // Register test device
		    adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
		    
		    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

		    rootLayout.addView(mAdView, adParams);
		    
		    mAdView.loadAd(adRequestBuilder.build());
		    
		    // Listen for ad loaded to update position
		    mAdView.setAdListener(new AdListener()
			{
				public void onAdLoaded()
				{
					IGameLevel level = GameView.this.game.getCurrentLevel();
					if (level != null)
						level.updatePositions(mAdView.getHeight());
			    }
			});
		}
	}
	

	public GameView(Context _context)
	{
		super(_context);
		this.context = _context;
        getHolder().addCallback(this);
        // Only left and top are set here. Right and bottom come from surfaceChanged, so the rect
        // is empty until the surface has a size.
        this.gameRect = new Rect();
        this.gameRect.left = 0;
        this.gameRect.top = 0;
        this.context = _context;
		setFocusable(true);
        setKeepScreenOn(true);
        // The thread is created but not started; surfaceChanged starts it.
        this.gameThread = new GameThread(getHolder(), this);
	}


	/**
	 * Called by GameThread on its own thread with the locked surface canvas.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Has not been initialized
		if (this.game != null)
			this.game.draw(canvas);
	}

	
	private void createGameObjects()
	{
		this.game = new Game();
		// The game receives this same Rect instance, which surfaceChanged later updates in place.
		this.game.initialization(this.context, this.gameRect);
	}	

	// Android system informs us when it's okay to start the loop.
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height)
	{
		Log.e("Startup", "SurfaceChanged");
		this.gameWidth = width;
		this.gameHeight = height;
		// Width and height become the rect's right and bottom, because left and top stay 0.
		this.gameRect.bottom = this.gameHeight;
		this.gameRect.right = this.gameWidth;
		if (this.game == null)
			createGameObjects();
		Log.e("Startup", "SurfaceChanged2");
		// Recreate the thread if the previous one has finished
		if (this.gameThread.getState() == Thread.State.TERMINATED) {
		       Log.e("Startup", "New gameThread");
		   	   // A Java Thread can be started only once, so after surfaceDestroyed has joined the
		   	   // old thread a fresh instance is needed.
		   	   this.gameThread = new GameThread(getHolder(), this);
		}
		
		// Only a thread that has never run is started. On later size changes the live thread is
		// left alone and just set to running.
		if (this.gameThread.getState() == Thread.State.NEW) {
			Log.d("SetGameState", "GameThread.Start() AGAIN " + this.gameThread.getState() + ". " + Thread.State.TERMINATED + ":" + Thread.State.NEW );
			this.gameThread.setRunning(true);
			this.gameThread.start();
		}
		this.gameThread.setGameThreadState(GameThread.STATE_RUNNING, "SurfaceCreated");
	}
	
	@Override 
	public void onWindowFocusChanged(boolean hasWindowFocus) 
	{ 
	   if(!hasWindowFocus) { 
		  // Pause the game loop while the window has no focus
		  this.gameThread.setGameThreadState(GameThread.STATE_PAUSED, "onWindowFocusChange");
	   } 
	   else 
	   {
		   this.gameThread.setGameThreadState(GameThread.STATE_RUNNING, "onWindowFocusChange");
	   }
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	public void update() {
		if (this.game != null)
			this.game.update();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Tell the thread to shut down and wait for it to finish first;
		boolean retry = true;
		this.gameThread.setRunning(false);
		// join is retried until it returns without interruption, so this method never returns
		// while the loop might still be drawing on the surface.
		while (retry) {
			try {
				this.gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial press is forwarded, always as touch number 0; moves and releases are
		// ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			float x = event.getX();
			float y = event.getY();
			this.game.getCurrentLevel().touchDown(x, y, 0);
		}
		return super.onTouchEvent(event);
	}		
}
