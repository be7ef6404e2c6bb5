/*
 * Runs one level of a word-unscrambling game drawn on an Android canvas. Letter boxes for several
 * words fall into rows and stay visible for a while, then get shuffled, and the player swaps pairs
 * back until the boxes spell every word in order. update() is the per-tick driver: it dispatches
 * on _gameState to doRememberLogic, doShuffleLogic or doPlayLogic, while draw() renders the status
 * plate and overlays for the same state and onGameObjectClick handles taps. Each load runs in
 * AsyncLevelLoader, which reads the stored progress, builds the boxes and leaves the level in
 * STATE_REMEMBER. Delayed transitions are TimerTasks on levelTimer, and a repeating ScoreChecker
 * loop keeps the leaderboard targets current.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.norberel.wow.free.R;
import org.norberel.wow.free.WowStarter;

/**
 * Landing callbacks play a thud, animation callbacks remove finished explosions, and score-check
 * callbacks refresh the leaderboard fields and schedule the next check.
 */
public class WowLevel extends GameLevel implements IOnLandingListener,
		IAnimationCompleteListener, ScoreChecker.IOnScoreCheckCompleteListener {
	
	/**
	 * Keys for progress values written with storeInt in doPlayLogic and read back with loadInt by
	 * AsyncLevelLoader; the user name key is read from WowStarter.gameSettings.
	 */
	public static final String SETTING_WORDINDEX         = "wordIndex";
	public static final String SETTING_SCORE             = "score";
	public static final String SETTING_LEVELNUMBER        = "levelNumber";
	public static final String SETTING_WORDCOUNT         = "wordCount";
	public static final String SETTING_WORDLENGTH        = "wordLength";
	public static final String SETTING_PROFILEID         = "profileid";
	public static final String SETTING_USERNAME          = "username";
	public static final String SETTING_USEFACEBOOK       = "usefacebook";
	public static final String SETTING_LEGENDSHOWN 	 = "legendShown";

	
	/**
	 * _gameState holds exactly one of these. update() runs no game logic in WAITING, INIT, LOADING
	 * or PAUSED, and draw() shows only the loader image in LOADING and WAITING.
	 */
	private static final int STATE_INIT         	  = 0;
	private static final int STATE_REMEMBER     	  = 1;
	private static final int STATE_PLAYING      	  = 2;
	private static final int STATE_SHUFFLE      	  = 3;
	private static final int STATE_SHOWSCORE    	  = 4;
	private static final int STATE_PREPARE      	  = 5;
	private static final int STATE_COMPLETE     	  = 6;
	private static final int STATE_LOADING            = 7;
	private static final int STATE_FAILED             = 8;
	private static final int STATE_PAUSED             = 9;
	private static final int STATE_WAITING            = 10;
	
	/**
	 * Position in _wordList of the first word of the current level; each completed level advances
	 * it by _wordCount, and doPlayLogic rewinds or skips it at every tenth level.
	 */
	private int  _currentWordIndex        = 0;
	private String _wordList[];
	private ArrayList<String>  _currentWords;
	private int _levelNumber = 0;
	private int _wordCount;
	private int _wordLength; 
	private Random _randomGenerator ;
	private int levelBottomOffset = 0;
	/**
	 * Read and cleared only by update(), which acts on it only in STATE_PLAYING, so a request made
	 * in another state waits until play resumes.
	 */
	private Boolean pausePending;



	
	/**
	 * Can be called from outside the tick loop; the pause itself happens on the next update() that
	 * finds the level playing.
	 */
	public void setPendingPause(){
		
		pausePending = true;
	
	}
	
	
	/**
	 * Swaps still being animated; doPlayLogic advances each one per tick and drops it once its
	 * update() returns true.
	 */
	private ArrayList<BoxSwapper> swappers;
	
	private BaseSprite loaderImage;
	/**
	 * Opacity of the current message image; update() lowers it by 1 per tick outside SHOWSCORE,
	 * FAILED and COMPLETE, so a message starting at 255 fades out after 255 ticks.
	 */
	private int messageAlpha;
	
	private int screen_Width;
	private int screen_Height;
	/**
	 * Animates two boxes trading places and only then swaps their entries in boxList, which is the
	 * order validateLevel reads. The constructor records both start positions, dims the boxes and
	 * starts the move sound, keeping its id in the shared moveSoundPlayingId field.
	 */
	private class BoxSwapper
	{
		private float box1X = 0.0f;
		private float box1Y = 0.0f;
		private float box2X = 0.0f;
		private float box2Y = 0.0f;
		private float stepX = 0.0f;
		private float stepY = 0.0f;
		private LetterBox box1;
		private LetterBox box2;
		
		public BoxSwapper(LetterBox _box1, LetterBox _box2)
		{
			moveSoundPlayingId = levelSounds.play(soundMove, 0.5f, 0.5f, 1, 0, 1.0f);
			box1X = _box1.getX();
			box1Y = _box1.getY();
			box2X = _box2.getX();
			box2Y = _box2.getY();
			box1 = _box1;
			box2 = _box2;
			box1.setAlpha(25);
			box2.setAlpha(25);
			// Each axis moves in ten equal steps of the gap. Example: boxes at x 100 and 160 give
			// stepX 6, so x converges after ten updates; the min/max clamps make the last step
			// land exactly on the target.
			stepX = (Math.max(box1X, box2X) - Math.min(box1X, box2X)) / 10;
			stepY = (Math.max(box1Y, box2Y) - Math.min(box1Y, box2Y)) / 10;
		}
		
		/**
		 * Moves along one axis per call, finishing x before y, and returns false while moving.
		 * Once both boxes sit at each other's start points, the last branch stops the sound,
		 * restores full opacity and frame 0 (the unselected look), swaps the list entries and
		 * returns true.
		 */
		public Boolean update()
		{
			
			if (box1.getX() < box2X)
			{
				box1.setX(Math.min(box1.getX()+stepX, box2X));
				box2.setX(Math.max(box2.getX()-stepX, box1X));
				return false;
			} else if (box1.getX() > box2X)
			{
				box1.setX(Math.max(box1.getX()-stepX, box2X));
				box2.setX(Math.min(box2.getX()+stepX, box1X));
				return false;
			} else if (box1.getY() < box2Y)
			{
				box1.setY(Math.min(box1.getY()+stepY, box2Y));
				box2.setY(Math.max(box2.getY()-stepY, box1Y));
				return false;
			} else if (box1.getY() > box2Y)
			{
				box1.setY(Math.max(box1.getY()-stepY, box2Y));
				box2.setY(Math.min(box2.getY()+stepY, box1Y));
				return false;
			} else
			{
				levelSounds.stop(moveSoundPlayingId);
				box1.setAlpha(255);
				box2.setAlpha(255);
				box1.setFrameIndex(0);
				box2.setFrameIndex(0);
				// Exchanging the list entries keeps boxList order equal to the on-screen order
				// after the move.
				int index1 = boxList.indexOf(box1);
				int index2 = boxList.indexOf(box2);
				boxList.set(index1, box2);
				boxList.set(index2, box1);
				return true;
			}
		}
		
	}
	
	
    
	private MovingSprite bonusObject;

	
	private ArrayList<LetterBox> selectList;
	private ArrayList<LetterBox> boxList;
	private Boolean showNewLevelNotice;
	private BaseSprite nextLevelButton;
	private BaseSprite closeMessageButton;
	
	private Boolean showRememberNotice = false;
	/**
	 * Remembers the target ("1st" or the next user's name) that last played the yay sound, so
	 * beating the same target again plays nothing.
	 */
	private String yayPlayerFor = "";

	private BaseSprite floor;
	/**
	 * Created by each load and cancelled in clearLevel, which drops any tasks still pending. Its
	 * tasks run on the Timer's own thread and change _gameState and gameObjects from there.
	 */
	private Timer levelTimer = null;
	/**
	 * Replaced by onScoreCheckComplete for every repeat check.
	 */
	private Timer scoreCheckTimer = null;
	
	/**
	 * Number of boxes built by the loader; the shuffle ends when shuffleIndex reaches it.
	 */
	private int characterCount = 0;
	private int shuffleIndex = 0;
	/**
	 * Seconds left in the remember countdown. draw() shows it only from 0 to 5, and -1 hides it.
	 */
	private long shuffleTimeCounter;
	/**
	 * Wall-clock time at which the last whole second was counted; the remember countdown and the
	 * level timer both measure from it.
	 */
	private long _milliseconds = 0;
	private long _levelTimeCounter = 0;
	/**
	 * Tick counter: the shuffle wraps it at 10, and play logic resets it every tenth tick.
	 */
	private int gameTicks;

	/**
	 * Leaderboard figures copied from the latest ScoreChecker result and shown only on the pause
	 * overlay.
	 */
	private int scoreProgress;
	private int totalScores;
	private int levelProgress;
	private int scoreListPos;

	private int _gameState;
	
	protected Paint statusTextPaint;
	protected Paint targetScorePaint;
	protected Paint shuffleTimerPaint;
	protected Paint pauseStatsPaint;

	protected Paint levelCompletePaint;
	private BaseSprite messageImage;
	private BaseSprite buttonPause;
	private BaseSprite restartButton;
	
	/**
	 * Box size in pixels. It is first taken from a sample box, then from the first letter's width,
	 * and scales text and layout offsets.
	 */
	private int stdHeight = 0;
	private String statusText;
	private String playerName;
	private String currentStatus = "";
	private String scoreString;
	private String bonusString;
	private String totalString;
	private String levelString;
	private String targetScore1Const;
	private String targetScore2Const;
	private String targetScoreBeatConst;
	private String congratsText;
	private String targetScoreText1 = "";
	private String targetScoreText2 = "";
	private String scoreBetterThan;
	private String levelBetterThan;
	private String statsBasedOn;
	private String scorePos;
	private String enableStats;
	private String demoCompletedLine1;
	private String demoCompletedLine2;
	private String demoCompletedLine3;
	
	public int screenHeight = 0;
	
	private BaseSprite scorePlateRight;
	private BaseSprite scorePlateMiddle;
	private BaseSprite scorePlateLeft;
	private int scorePosX;
	private int scorePosY;

	//Level stats
	private int levelMaxTime;
	private int levelScore;
	private int levelBonus;
	private long levelTimeRemaining;
	private int levelBonusLimitSeconds;

	protected int bonusSoundPlayingId;
	private int shuffleSoundPlayingId;
	private int moveSoundPlayingId;
	private int yaySoundPlayingId;


	private int firstPlaceScore;
	private String firstPlaceUser;
	
	private int nextPlaceScore;
	private String nextPlaceUser;


	
	
	/**
	 * Draws nothing until the level has objects and has left STATE_INIT, and only the loader image
	 * on white while loading or waiting. Otherwise it draws the objects through super, the tiled
	 * floor and the state-specific text over them.
	 */
	@Override
	public void draw(Canvas canvas) {
	
		
		if ((_gameState == STATE_LOADING) || (_gameState == STATE_WAITING)) {
			canvas.drawColor(Color.WHITE);
			loaderImage.draw(canvas);			
		} else if ((gameObjects.size() == 0) || (_gameState == STATE_INIT)) {
				//not yet loaded
		} else {
			
			super.draw(canvas);
			
			// Floor tiles start at x -10 and repeat until one passes the right edge. They are
			// centred on the bottom edge raised by levelBottomOffset.
			float yPos = 	(gameRect.bottom - floor.getHeight() / 2f) - levelBottomOffset;
			float xPos = -10f;
			while ((xPos - floor.getWidth()) < gameRect.right) {
				floor.draw(canvas, xPos, yPos);
				xPos = xPos + floor.getWidth();
			}
			
			
			if ((scorePlateLeft != null) && (scorePlateRight != null))
			if ((_gameState!= STATE_COMPLETE)){
					
				//scoreplate
				scorePlateLeft.draw(canvas);
				
				// Fills the gap between the left and right plates with middle pieces, one middle
				// width apart, starting at the left plate's right edge.
				int index = Math.round(scorePlateMiddle.getWidth());
				int lastIndex = Math.round(scorePlateLeft.getX() + scorePlateLeft.getWidth());
				
		 		while (lastIndex < (scorePlateRight.getX() )) {
					scorePlateMiddle.draw(canvas, lastIndex, 2f);
					lastIndex = lastIndex + index;
		  		}

		  		scorePlateRight.draw(canvas);	
		  		if (_gameState != STATE_REMEMBER) {
		  			float yPosition = buttonPause.getHeight() / 2f + statusTextPaint.getTextSize() + 4f;
		  			// The second target line moves down by one text height plus 2 only when the
		  			// first line is non-empty.
		  			if (!targetScoreText1.equals("")) {
						canvas.drawText(targetScoreText1, buttonPause.getWidth() + scorePlateLeft.getWidth() , 
		  						yPosition, targetScorePaint);
		  				yPosition = targetScorePaint.getTextSize() + yPosition + 2;
		  			}
					if (!targetScoreText2.equals("")) {
						canvas.drawText(targetScoreText2, buttonPause.getWidth() + scorePlateLeft.getWidth() , 
		  						yPosition, targetScorePaint);
					}
		  		}
					
			}
			
			if (_gameState == STATE_COMPLETE) {
				float xPosition = messageImage.getX() + stdHeight / 2.5f; 
				float yPosition = messageImage.getY() + stdHeight;
				canvas.drawText(demoCompletedLine1, xPosition, yPosition, pauseStatsPaint);
				yPosition = yPosition + (stdHeight/2);
				canvas.drawText(demoCompletedLine2, xPosition, yPosition, pauseStatsPaint);
				yPosition = yPosition + (stdHeight/2);
				canvas.drawText(demoCompletedLine3, xPosition, yPosition, pauseStatsPaint);
			}
			if (_gameState == STATE_PAUSED) {

				float xPosition = scorePosX - (stdHeight/3); 
				float yPosition = (float)(scorePosY + (stdHeight * 1.6));
				if (this.totalScores == 0) {
					canvas.drawText(enableStats, xPosition, yPosition, pauseStatsPaint );					
				} else {

					// Percentages divide by totalScores - 1. Example: scoreProgress 30 with
					// totalScores 61 gives 30 / 60, shown as 50%. "#p" and "#t" are the
					// placeholders being replaced.
					float scorePosPercent = (float)scoreProgress / (float)(totalScores-1);
					float levelPosPercent = (float)levelProgress / (float)(totalScores-1);
					
					String stats = scoreBetterThan.replace("#p", Math.round(scorePosPercent * 100) + "%");
					String levelStats = levelBetterThan.replace("#p", Math.round(levelPosPercent * 100) + "%");				
					String userStats = statsBasedOn.replace("#p", totalScores + "");
					String levelPos = scorePos.replace("#p", scoreListPos + "");
					levelPos = levelPos.replace("#t", totalScores + "");
					
					canvas.drawText(stats, xPosition, yPosition, pauseStatsPaint);
					yPosition = yPosition + (stdHeight/2);
					canvas.drawText(levelStats, xPosition, yPosition, pauseStatsPaint);
					yPosition = yPosition + (stdHeight/2);
					canvas.drawText(levelPos, xPosition, yPosition, pauseStatsPaint);
					yPosition = yPosition + (stdHeight/2);
					canvas.drawText(userStats, xPosition, yPosition, pauseStatsPaint);
				}
			}
			
			
			
			
			statusTextPaint.setColor(Color.BLACK);
			// The status turns red once 10 or fewer seconds remain, using the value computed in
			// setStatusString.
			if (levelTimeRemaining <= 10) {
				statusTextPaint.setColor(Color.RED);
			}
			
			buttonPause.draw(canvas);
			restartButton.draw(canvas);
			canvas.drawText(currentStatus, 
					buttonPause.getWidth() + scorePlateLeft.getWidth() , 
					buttonPause.getHeight() / 2f  - 4f, 
					statusTextPaint);
			
			// The measured text width right-aligns the player name against the left edge of the
			// right plate.
			Rect bounds = new Rect(0, 0, 0, 0);
			statusTextPaint.getTextBounds(playerName, 0, playerName.length(), bounds);
			canvas.drawText(playerName, 
					scorePlateRight.getX() - bounds.right, 
					buttonPause.getHeight() / 2f, 
					statusTextPaint);


			
			// The countdown is drawn only while remembering and only for values 0 to 5; negative
			// values left from earlier ticks stay hidden.
			if ((_gameState == STATE_REMEMBER) && (shuffleTimeCounter > -1) && (shuffleTimeCounter < 6)) {
				canvas.drawText(shuffleTimeCounter + "", 
						screen_Width / 2, 
						scorePlateMiddle.getHeight() + scorePlateLeft.getY() - shuffleTimerPaint.getTextSize(),
						shuffleTimerPaint);
				
			}
			
			if (_gameState == STATE_SHOWSCORE) {
				
				float xPosition = scorePosX; 
				float yPosition = (float)(scorePosY + (stdHeight * 1.6));
				
				// doPlayLogic has already incremented _levelNumber before entering
				// STATE_SHOWSCORE, so subtracting 1 shows the level just finished.
				canvas.drawText(levelString + ": " + (_levelNumber - 1), xPosition, yPosition, levelCompletePaint );
				yPosition = yPosition + levelCompletePaint.getTextSize() + 4;
				canvas.drawText(scoreString + ": " + levelScore, xPosition, yPosition, levelCompletePaint );
				yPosition = yPosition + levelCompletePaint.getTextSize() + 4;
				canvas.drawText(bonusString + ": " + levelBonus, xPosition, yPosition, levelCompletePaint );
				yPosition = yPosition + levelCompletePaint.getTextSize() + 4;
				canvas.drawText(totalString + ": " + score, xPosition, yPosition, levelCompletePaint );
				yPosition = yPosition + levelCompletePaint.getTextSize() + 4;				

			}
		
		}
		 
	}

	
	
	/**
	 * Joins box letters in boxList order and cuts them into chunks as long as each expected word,
	 * comparing each chunk with the upper-cased word. It returns false at the first mismatch.
	 * Example: words "cat" and "dog" with boxes C,A,T,G,O,D match CAT, then fail on GOD. It needs
	 * at least one word in _currentWords, and returns true when boxList is empty.
	 */
	private Boolean validateLevel() {
		
		int wordCount = 0;
		String word = "";
		String orgWord = _currentWords.get(wordCount);
		  
		for (int letterIx = 0; letterIx < boxList.size(); letterIx++) {
			 
			 LetterBox box = boxList.get(letterIx);
			 word = word + box.getLetter();
			 
			 if (word.length() == orgWord.length()) {
				 if (!word.equals(orgWord.toUpperCase())) {
					 
					 return false;
				 }

				 wordCount ++;
				 if (wordCount < _currentWords.size()) {
					 orgWord = _currentWords.get(wordCount);
				 }
				 word = "";
			 } 
			 
		 }
		
		return true;
	}
	
	
	
	/**
	 * Resets all per-level state so the next load starts clean. Switching to WAITING first makes
	 * update() stop running logic and draw() show the loader while the objects are torn down.
	 */
	private void clearLevel(){
		
		_gameState = STATE_WAITING;
		if (scoreCheckTimer != null) {
			scoreCheckTimer.cancel();
			scoreCheckTimer.purge();
		}

		nextPlaceScore = 0;
		nextPlaceUser = "";
		
		firstPlaceScore = 0;
		firstPlaceUser = "";
		
		targetScoreText1 = "";
		targetScoreText2 = "";
		
		// The lists are emptied before the game objects are released, so no box stays reachable
		// through them.
		selectList.clear();
		swappers.clear();
		boxList.clear();
		// The restart button is made once and serves every load, so it is not released.
		gameObjects.remove(restartButton);
		// A message on screen is released once, below.
		gameObjects.remove(messageImage);
		releaseGameObjects();
		gameObjects.clear();
		selectList.clear();
		_currentWords.clear();
		
		// Makes doRememberLogic schedule its delay again for the next level.
		showRememberNotice = true;
		shuffleTimeCounter = -1;
		levelScore = 0;
		_levelTimeCounter = 0;
		gameTicks = 0;

		if (messageImage != null) {
			messageImage.finalization();
		}
		messageImage = null;
		shuffleIndex = 0;
		characterCount = 0;
		bonusObject = null;
		// This can run from a task on levelTimer itself (prepareNextLevel's delayed setupLevel).
		// Timer.cancel called inside a task lets that task finish. The loader then makes a new
		// timer.
		if (levelTimer != null) {
			levelTimer.purge();
			levelTimer.cancel();
			levelTimer = null;
			// The yay's reset went with the timer.
			yaySoundPlayingId = 0;
		}
		
	}
	
	
	/**
	 * With the notice, shows the prepare image in STATE_PREPARE and reloads after 2 seconds on
	 * levelTimer; without it, reloads at once. Needs levelTimer to exist.
	 */
	private void prepareNextLevel(Boolean showPrepareMessage) {
		
		if (showPrepareMessage) {
			_gameState = STATE_PREPARE;
			createMessageImage(R.drawable.prepare, false, false, false, false);
			levelTimer.schedule( new TimerTask() {
				
				@Override
				public void run() {

					publishOnFacebook();
					gameObjects.remove(messageImage);
					messageImage = null;
					setupLevel();
					
				}
			}, 2000);
			
		} else {
			setupLevel();
		}
		
	}
	
	
	
	/**
	 * Reloads the level's sounds by releasing the current set and loading it again.
	 */
	protected void loadLevelSounds(int backgroundId) {
	
		releaseSounds();
		loadSounds();
		
		
		
	}
	
	/**
	 * Clears the level unless a load is already running, then starts AsyncLevelLoader.
	 * initialization leaves the state at INIT, so the first call also clears.
	 */
	private void setupLevel() {
		if (_gameState != STATE_LOADING) {
			clearLevel();
		}
		AsyncLevelLoader loader = new AsyncLevelLoader();
		loader.execute(this, null, null);
		
	}



	/**
	 * Starts at the right edge at a random height. nextInt(20)/10 gives a leftward speed of 0 to
	 * 1.9, (0..39 - 20)/100 gives a vertical drift of -0.20 to 0.19, and the acceleration is 1.0
	 * to 1.1.
	 */
	private void createFly() {

		levelSounds.stop(bonusSoundPlayingId);
		bonusSoundPlayingId = levelSounds.play(soundFly, 0.5f, 0.5f, 1, 0, 1.0f);
		
		Random rnd = new Random();
		bonusObject = new MovingSprite(context, 150, 50);
		
		gameObjects.add(bonusObject);

		SpriteFrames frames = new SpriteFrames(context, R.drawable.bonus_fly, 3);
		bonusObject.addAnimation("fly", frames, 1);
		bonusObject.setOnClickListener(this);
		bonusObject.setAcceleration(rnd.nextFloat() / 10f + 1f);
		bonusObject.setX(gameRect.right );
		bonusObject.setY(rnd.nextInt(gameRect.bottom ));
		bonusObject.setVelocityX(-((float)rnd.nextInt(20) / 10f));
		int test = rnd.nextInt(40);
		float yVel = ((float)(test - 20) / 100);
		
		bonusObject.setVelocityY(yVel);
		bonusObject.setMaxVelocity(6);
		

	}


	/**
	 * Rises from the bottom at a random x; updateBonus turns it downward once it climbs one body
	 * height above the bottom, so it pops up and falls back out.
	 */
	private void createBird() {

		levelSounds.stop(bonusSoundPlayingId);
		bonusSoundPlayingId = levelSounds.play(soundBird, 0.5f, 0.5f, 1, 0, 1.0f);

		Random rnd = new Random();
		bonusObject = new MovingSprite(context, 150, 50);
		
		gameObjects.add(bonusObject);

		SpriteFrames frames = new SpriteFrames(context, R.drawable.bonus_bird, 1);
		bonusObject.addAnimation("bird", frames, 1);
		bonusObject.setOnClickListener(this);
		bonusObject.setAcceleration(1f);
		bonusObject.setY(gameRect.bottom - 1 );
		bonusObject.setX(rnd.nextInt(gameRect.right ));
		bonusObject.setVelocityX(0);
		bonusObject.setVelocityY(-2);
		bonusObject.setMaxVelocity(5);
		
		

	}


	
	/**
	 * The position passed to the constructor is overwritten: the saucer starts at the top at a
	 * random x, with a sideways drift of -0.20 to 0.19 and a downward speed of 0 or 1.
	 */
	private void createSaucer() {

		levelSounds.stop(bonusSoundPlayingId);
		bonusSoundPlayingId = levelSounds.play(soundUfo, 0.5f, 0.5f, 1, 0, 1.0f);
		
		Random rnd = new Random();
		bonusObject = new MovingSprite(context, 
				rnd.nextInt(gameRect.right - 40) + 20,
				(scorePlateLeft.posY + scorePlateLeft.getHeight() * 1.5f));
		
		gameObjects.add(bonusObject);

		SpriteFrames frames = new SpriteFrames(context, R.drawable.bonus_saucer, 1);
		bonusObject.addAnimation("saucer", frames, 1);
		bonusObject.setOnClickListener(this);
		bonusObject.setAcceleration(rnd.nextFloat() / 5f + 1f);
		bonusObject.setY(gameRect.top);
		bonusObject.setX(rnd.nextInt(gameRect.right));
		int test = rnd.nextInt(40);
		float xVel = ((float)(test - 20) / 100);
		
		bonusObject.setVelocityX(xVel);
		bonusObject.setVelocityY(rnd.nextInt(2));
		bonusObject.setMaxVelocity(8);

	}
	
	
	
	/**
	 * Keeps at most one bonus alive. Each tick without one draws 0..199, and only 50, 100 or 150
	 * spawn the saucer, bird or fly, each with a 1 in 200 chance.
	 */
	private void createBonus() {

		if (bonusObject == null) {
			
			Random rnd = new Random();
			int test = rnd.nextInt(200);
			
			switch (test) {
				case 50:
					createSaucer();
					break;
					
				case 100:
					createBird();
					break;
				case 150:
					createFly();
					break;
				
			}
			
		}		
	}


	
	
	/**
	 * Removes the bonus and stops its sound once it leaves the game rectangle. Any exception in
	 * here is caught and discarded.
	 */
	private void updateBonus() {
		
		try {

			if (bonusObject != null) {
				
				if (bonusObject.animations.hasAnimation("bird")) {
					if (bonusObject.getY() <= gameRect.bottom - bonusObject.getHeight()) {
						bonusObject.setVelocityY(4);
					}
				}
				
				if (
								bonusObject != null && bonusObject.getX() < 0
								|| bonusObject.getY() < 0
								|| bonusObject.getY() >= gameRect.bottom 
								|| bonusObject.getX() > gameRect.right )  {
					levelSounds.stop(bonusSoundPlayingId);
					gameObjects.remove(bonusObject);
					bonusObject = null;
					
				}
				
			}//if exists
			
		} catch (Exception e) {

		}
	}
	
	
	/**
	 * Runs on the timer thread after the first remember delay: starts the 5-second countdown,
	 * removes the message, and after 5 more seconds sets STATE_SHUFFLE and starts the shuffle
	 * sound.
	 */
	private void startLevel() {
	
		shuffleTimeCounter = 5;
		_milliseconds = System.currentTimeMillis();
		gameObjects.remove(messageImage);
		messageImage = null;
		levelTimer.schedule( new TimerTask() {
			
			@Override
			public void run() {
				shuffleTimeCounter = -1;
				_gameState = STATE_SHUFFLE;
				shuffleSoundPlayingId = levelSounds.play(soundShuffle, 0.5f, 0.5f, 1, 0, 1.0f);
				
			}
		}, 5000);
		
		
	}
	
	
	/**
	 * The first call schedules startLevel after 5 seconds, so remembering lasts about ten seconds:
	 * a silent five, then the visible countdown. Later calls lower the counter by the whole
	 * seconds elapsed since _milliseconds.
	 */
	private void doRememberLogic() {
		
		if (showRememberNotice) {
			
			showRememberNotice = false;
			levelTimer.schedule( new TimerTask() {
				
				@Override
				public void run() {
					gameObjects.remove(messageImage);
					startLevel();
					
				}
			}, 5000);
			
			
		} else {
			
			// Example: 2300 ms elapsed gives timer 2, so the counter drops by 2 and _milliseconds
			// resets to now, dropping the 300 ms remainder.
			Long currentTime = System.currentTimeMillis();
			Long timer = (currentTime - _milliseconds) / 1000;
			
			if (timer > 0) {
				shuffleTimeCounter = shuffleTimeCounter - timer;
				_milliseconds = currentTime;
			}	
			
		}
		
		
	}

	

	private void publishOnFacebook() {
		

	
	}
	
	
	/**
	 * Checks run in order: pause toggling, then (only when not paused) the next-level button,
	 * restart after failure, and play-time taps on the bonus, boxes or restart button. super
	 * receives the click only when the level is not paused.
	 */
	@Override
	public void onGameObjectClick(int id, GameObject sender) {
		
		if ((id == 666) && (_gameState == STATE_COMPLETE)) {
			prepareNextLevel(false);
		}
		
		// Pausing goes through createMessageImage, which sets STATE_PAUSED, so the non-paused
		// block below is skipped in the same call.
		if (sender.equals(buttonPause) && ((_gameState == STATE_PLAYING) || (_gameState == STATE_PAUSED))) {
			if (_gameState == STATE_PLAYING){
				createMessageImage(R.drawable.ranking, false, false, true, false);
			} else {
	
				gameObjects.remove(messageImage);
				// Restarting the clock on resume keeps paused time out of _levelTimeCounter.
				_milliseconds = System.currentTimeMillis();
				buttonPause.setX(5);
				buttonPause.setY(5);

				_gameState = STATE_PLAYING;
					buttonPause.setFrameIndex(0);
				
			}
			
		}
		
		if (_gameState != STATE_PAUSED) {

			if (sender.equals(nextLevelButton)) {
				
				gameObjects.remove(messageImage);
				gameObjects.remove(closeMessageButton);
				closeMessageButton = null;
				messageImage = null;
				prepareNextLevel(showNewLevelNotice);
				
			} 
			
			if (sender.equals(closeMessageButton) && _gameState == STATE_FAILED) {
				
				gameObjects.remove(messageImage);
				gameObjects.remove(closeMessageButton);
				messageImage = null;
				closeMessageButton = null;
				setupLevel();
				
			}
			
			
			if (_gameState == STATE_PLAYING) {
	
				
				if (sender.equals(bonusObject)) {
	
					levelSounds.stop(bonusSoundPlayingId);
					
					// A bird is worth 50 points and a saucer or fly 100, added straight to score.
					int bonus_score = 100;
					if (((AnimatedSprite)sender).animations.hasAnimation("bird")) {
						bonus_score = 50;
					}
					
					AnimatedSprite explosion = new AnimatedSprite(context, bonusObject.getX(), bonusObject.getY());
					SpriteFrames frames = new SpriteFrames(context, R.drawable.bonus_explode, 3);
					explosion.addAnimation("cloud", frames, 5).setLoop(false);
					explosion.setOnAnimationCompleteListener(this);
					gameObjects.add(explosion);
					gameObjects.remove(sender);
					bonusObject = null;
					
				
	
					levelSounds.play(soundThud, 0.5f, 0.5f, 1, 0, 1.0f);
					new Score(context, (BaseSprite)sender, bonus_score, true, gameObjects);
					
					score += bonus_score;
	
					
	
					
				} else if (boxList.indexOf(sender) != -1) {
					
					LetterBox box = (LetterBox)sender;
					// A box that is already part of a running swap ignores taps, so no box is
					// moved by two swappers at once.
					for (int ix = 0; ix < swappers.size(); ++ix) {
						if ((swappers.get(ix).box1 == box) || (swappers.get(ix).box2 == box)) {
							return;
						}
					}
					
					// Tapping a selected box deselects it. A second distinct selection turns the
					// pair into a BoxSwapper and empties the selection, and only the first
					// selection plays the click sound.
					if (selectList.indexOf(box) != -1) {
						
						levelSounds.play(soundClick, 0.5f, 0.5f, 1, 0, 1.0f);
						selectList.remove(box);
						box.setFrameIndex(0);
						
					} else {
	
						box.setFrameIndex(1);
						selectList.add(box);
						
						if (selectList.size() == 2) {
							swappers.add(new BoxSwapper(selectList.get(0), selectList.get(1)));
							selectList.clear();
							
						} else {
							levelSounds.play(soundClick, 0.5f, 0.5f, 1, 0, 1.0f);
						}
					}
				} else if ((sender == restartButton) || (id == 666)) {
					// Reloading reads level and score back from the stored values, which change
					// only when a level is completed, so points from the abandoned attempt are
					// lost.
					_gameState = STATE_WAITING;
					prepareNextLevel(false);
				}
	
			}
			super.onGameObjectClick(id, sender);
		}		
	}


	/**
	 * Every fifth tick swaps the box at shuffleIndex with a random box and moves both to each
	 * other's place instantly, in list order too. After characterCount swaps the level starts
	 * playing with a fresh clock. Example: 12 boxes take 60 ticks.
	 */
	private void doShuffleLogic() {
		
			gameTicks ++;
			if (gameTicks == 10) {
				gameTicks = 0;
			}
			
			if ((gameTicks % 5 == 0)) {
				int index1 = shuffleIndex;
				// The random partner index runs from 0 to characterCount - 2.
				int index2 = _randomGenerator.nextInt(characterCount - 1);
				
				LetterBox box1 = boxList.get(shuffleIndex);
				LetterBox box2 = boxList.get(index2);
				
				float x1 = box1.getX();
				float y1 = box1.getY();
				box1.setX(box2.getX());
				box1.setY(box2.getY());
				box2.setX(x1);
				box2.setY(y1);
				
				boxList.set(index2, box1);
				boxList.set(index1, box2);
				
				shuffleIndex ++;

			}
			
			// The level clock starts only here, so the shuffle time does not count against the
			// player.
			if (shuffleIndex == characterCount) {

				gameTicks = 0;
				_gameState = STATE_PLAYING;
				_milliseconds = System.currentTimeMillis();
				_levelTimeCounter = 0;
				levelSounds.stop(shuffleSoundPlayingId);
			}
		
		
	}
	
	/**
	 * Replaces any current message with a double-scale image centred horizontally just below the
	 * score plate, and sets scorePosX/scorePosY for the text drawn on it. The play, restart and
	 * resume flags are checked in that order and only the first true one adds a button.
	 */
	private void createMessageImage(int imageId, Boolean showPlayButton, Boolean showRestartButton, Boolean showResumeGameButton, Boolean showPointsButtons) {

		gameObjects.remove(messageImage);
		messageImage = new BaseSprite(context, imageId);
		messageAlpha = 255;
		messageImage.frames.setDrawingScale(2.0f);
		messageImage.setAlpha(255);

		
		float xPos = (screen_Width / 2) - (messageImage.frames.frameWidth / 2);
		float yPos = scorePlateLeft.getY() + scorePlateLeft.getHeight() * 0.8f;

		messageImage.setX(xPos);
		messageImage.setY(yPos);
		gameObjects.add(messageImage);

		float imageXPos = messageImage.getX();
		float imageYPos = messageImage.getY();
		
		
		scorePosX = (int)(imageXPos + (stdHeight * 1.6));
		scorePosY = (int)(imageYPos + stdHeight + 2);
		
		// Keeps message buttons above the floor: each button's y is the lower of the image's
		// bottom edge and this limit.
		float maxButtonPos = gameRect.bottom - (floor.getHeight() / 2 + levelBottomOffset + stdHeight);
		float buttonYOffset = 0;
		
		if (showPlayButton) {
		
			nextLevelButton = new BaseSprite(context,  R.drawable.button_next);
			nextLevelButton.setX(messageImage.posX + messageImage.getWidth() - nextLevelButton.getWidth());
			nextLevelButton.setY(
					Math.min(messageImage.posY + messageImage.getHeight() - 
							nextLevelButton.getHeight() - buttonYOffset, maxButtonPos));
	
			nextLevelButton.setOnClickListener(this);
			gameObjects.add(nextLevelButton);

		} else if (showRestartButton) {
			
			gameObjects.remove(closeMessageButton);
			closeMessageButton = new BaseSprite(context,  R.drawable.btn_restart);
			closeMessageButton.setX(messageImage.getX() + messageImage.getWidth() - closeMessageButton.getWidth());
			closeMessageButton.setY(
					Math.min(messageImage.getY() + messageImage.getHeight() - 
						closeMessageButton.getHeight() - buttonYOffset, maxButtonPos));
					
			closeMessageButton.setOnClickListener(this);
			gameObjects.add(closeMessageButton);
			
		} else if (showResumeGameButton) {

			buttonPause.setX(messageImage.posX + messageImage.getWidth() - buttonPause.getWidth());
			buttonPause.setY(
					Math.min(messageImage.posY + messageImage.getHeight() - 
							buttonPause.getHeight() - buttonYOffset, maxButtonPos));

			// Removing and re-adding buttonPause puts it after the message image in gameObjects;
			// in this branch the state becomes PAUSED and frame 1 shows.
			gameObjects.remove(buttonPause);
			
			_gameState = STATE_PAUSED;
			buttonPause.setFrameIndex(1);
			gameObjects.add(buttonPause);
			
			
		}
		
	}
	
	
	
	
	
	/**
	 * Removes any bonus and shows the fail image with a restart button; tapping it reaches the
	 * closeMessageButton branch, which reloads the level.
	 */
	private void fail() {
		
		if (bonusObject != null) {
			gameObjects.remove(bonusObject);
			bonusObject = null;
		}

		_gameState = STATE_FAILED;
		createMessageImage(R.drawable.fail, false, true, false, false);
		
		
		
	}
	
	
	
	/**
	 * A zero id means no yay is playing; the sound is stopped and the id cleared after 2 seconds
	 * on levelTimer.
	 */
	private void playYay() {

		if (yaySoundPlayingId == 0) {
			yaySoundPlayingId = levelSounds.play(soundYay, 0.5f, 0.5f, 1, 0, 1.0f);
			
			levelTimer.schedule( new TimerTask() {
				
				@Override
				public void run() {
					levelSounds.stop(yaySoundPlayingId);
					yaySoundPlayingId = 0;
					
				}
			 }, 2000);
		}
		
	}
	
	/**
	 * Fills the "#t", "#l" and "#s" placeholders and updates the two target lines from the
	 * leaderboard fields. It fails the level once the time left drops below zero. Example: 3 words
	 * of 4 letters give levelMaxTime 24, so failure comes when the counter reaches 25.
	 */
	private void setStatusString() {
		
		levelTimeRemaining = levelMaxTime - _levelTimeCounter;
		
		currentStatus = statusText.replace("#t", String.valueOf(levelTimeRemaining));
		currentStatus = currentStatus.replace("#l", String.valueOf(_levelNumber));
		currentStatus = currentStatus.replace("#s", String.valueOf(score));
		
		// While first place is ahead it is shown as the target; once score reaches it, the
		// congratulation replaces both lines and the next-place target is dropped.
		if ((firstPlaceScore > 0) && !firstPlaceUser.equals("") && firstPlaceScore > score) {

			targetScoreText1 = targetScore1Const.replace("#u", firstPlaceUser).
				replace("#s", firstPlaceScore + "");
		} else if ((firstPlaceScore <= score) && (firstPlaceScore > 0)) {
			nextPlaceScore = 0;
			targetScoreText2 = "";
			targetScoreText1 = congratsText;
			if (!yayPlayerFor.equals("1st")) {
				playYay();
				yayPlayerFor = "1st";
			}
		}
		
		// "#s" here is the gap still needed, e.g. next place 500 and score 420 show 80. A score
		// equal to nextPlaceScore matches neither branch and clears the line.
		if (nextPlaceScore > 0 && !nextPlaceUser.equals("") && nextPlaceScore > score) {
			
			targetScoreText2 = targetScore2Const.replace("#u", nextPlaceUser).
					replace("#s", (nextPlaceScore - score) + "");
		} else if ((nextPlaceScore > 0) && (nextPlaceScore < score ) && !nextPlaceUser.equals("")) {
			
			targetScoreText2 = targetScoreBeatConst.replace("#u", nextPlaceUser);
			if (!yayPlayerFor.equals(nextPlaceUser)) {
				playYay();
				yayPlayerFor = nextPlaceUser;
			}
		}  else {
			targetScoreText2 = "";
		}
		
		// fail() switches to STATE_FAILED, but the rest of the current doPlayLogic tick still
		// runs.
		if (levelTimeRemaining < 0) {
			fail();
		}

		
		
	}
	
	
	/**
	 * Each tick it advances the clock every tenth tick, spawns and moves the bonus, steps every
	 * swap, and checks whether the boxes spell the words.
	 */
	private void doPlayLogic() {
		
		gameTicks ++;
		// Only whole seconds are added, and _milliseconds moves only when one passed, so fractions
		// carry over to the next check.
		if (gameTicks % 10 == 0) {
			Long currentTime = System.currentTimeMillis();
			Long timer = (currentTime - _milliseconds) / 1000;
			if (timer > 0) {
				_levelTimeCounter = _levelTimeCounter +  timer;
				_milliseconds = currentTime;
			}
			setStatusString();

			gameTicks = 0;
		}
		
		
		createBonus();
		updateBonus();
		
		int swapperIx = 0;
		// The index is not advanced after a removal, because the next swapper shifts into the same
		// slot.
		while (swapperIx < swappers.size()) {
			
			if (swappers.get(swapperIx).update()) {
				swappers.remove(swapperIx);
				continue;
			}
			swapperIx++;
		}
		
		
		if (this.validateLevel()) {
			
			if (bonusObject != null) {
				gameObjects.remove(bonusObject);
				bonusObject = null;
				
			}

			Boolean newLevel = false;
			
			// Each level moves the word index forward by _wordCount. After every tenth level it
			// rewinds ten levels and raises the word length, reusing the same positions in the
			// next length's list. Past length 10 it skips forward again, adds a word and returns
			// to length 3, and reaching 7 words ends the game. Example: 3 words, level 10 done:
			// index 30 becomes 0 and length 4.
			_currentWordIndex += _wordCount;
			if (_levelNumber % 10 == 0) {
				
				_currentWordIndex -= _wordCount * 10;
				
				//next level
				_wordLength++;
				newLevel = true;
				
				if (_wordLength > 10) {
					_currentWordIndex += _wordCount * 10;
					_wordCount++;
					_wordLength = 3;
					
					if (_wordCount == 7) {
						_gameState = STATE_COMPLETE;
						for (int boxIx = 0; boxIx < boxList.size(); ++ boxIx) {
							gameObjects.remove(boxList.get(boxIx));
						}
						
						createMessageImage(R.drawable.bonus, false, false, false, false);
						return;
					}
				}
			} 
			
			// Incremented before the score screen, which is why draw() shows _levelNumber - 1.
			_levelNumber++;
		
			showNewLevelNotice = newLevel;
			// Worked example for 3 words of 4 letters: 12 boxes give levelScore 60 and a bonus
			// limit of round(0.9 * 12) = 11 seconds. Solving in 8 seconds gives levelBonus (11 -
			// 8) * 60 = 180. Both levelScore and levelBonus are added to score here.
			levelScore = boxList.size() * 5;
			
			levelBonus = Math.max((int)Math.max(levelBonusLimitSeconds - _levelTimeCounter, 0),0) * levelScore;
			
			score += levelScore;
			
			score += levelBonus;
			
			// Progress is stored only here, on completion; the loader reads these values, so any
			// reload continues from them.
			storeInt(SETTING_WORDINDEX, _currentWordIndex);
			storeInt(SETTING_LEVELNUMBER, _levelNumber);
			storeInt(SETTING_WORDCOUNT, _wordCount);
			storeInt(SETTING_WORDLENGTH, _wordLength);
			storeInt(SETTING_SCORE, score);
			
			setStatusString();
			
			createMessageImage(R.drawable.bonus, true, false, false, false);
			
			float imageXPos = messageImage.getX();
			float imageYPos = messageImage.getY();
			
			
			
			scorePosX = (int)(imageXPos + (stdHeight * 1.6));
			scorePosY = (int)(imageYPos + stdHeight + 2);
			
		
			_gameState = STATE_SHOWSCORE;

			// The restart button is hidden while the score screen is up; the next load adds it
			// again.
			gameObjects.remove(restartButton);
			
			
 		}
	}
	
	
	/**
	 * One tick. A pending pause is delivered as a click with id 666 on buttonPause and nothing
	 * else runs that tick. In active states it updates the objects, fades the message and runs the
	 * logic for the state.
	 */
	@Override
	public void update() {
		// pausePending must already be set by initialization, or unboxing the null Boolean here
		// would throw.
		if ((_gameState == STATE_PLAYING) && (pausePending)) {
			onGameObjectClick(666, buttonPause);
			pausePending = false;
		} else 	if ((_gameState != STATE_WAITING) && (_gameState  != STATE_INIT) && (_gameState != STATE_LOADING) && (_gameState != STATE_PAUSED)) {
			super.update();
		
			// Score, failure and completion messages stay fully opaque until closed.
			if (messageImage != null) {
				if ((_gameState != STATE_SHOWSCORE) && (_gameState != STATE_FAILED) && (_gameState != STATE_COMPLETE)){
					messageAlpha = Math.max(messageAlpha - 1, 0);
					messageImage.setAlpha(messageAlpha);
				}
			}
			
		
			if (_gameState == STATE_REMEMBER) {		
				doRememberLogic();
			} else if (_gameState == STATE_SHUFFLE) {		
				doShuffleLogic();
			} else if  (_gameState == STATE_PLAYING) {		
				doPlayLogic();
			}
		
		}
		
	}

	@Override
	public void saveState(Bundle container) {
	
	}
	
	@Override
	public void restoreState(Bundle container) {
		
	}

	/**
	 * Sets STATE_INIT and clears pausePending before super, reads every display string, and
	 * creates the lists clearLevel relies on before setupLevel starts the first load.
	 */
	@Override
	public void initialization(Context _context, Rect _gameRect) {

		_gameState = STATE_INIT;
		pausePending = false;
			
		super.initialization(_context, _gameRect);	
		
		scoreString = _context.getResources().getString(R.string.score);
		bonusString = _context.getResources().getString(R.string.timebonus);
		totalString = _context.getResources().getString(R.string.total);
		levelString = _context.getResources().getString(R.string.level);
		
		targetScore1Const = _context.getResources().getString(R.string.targetscore1);
		targetScore2Const = _context.getResources().getString(R.string.targetscore2);
		targetScoreBeatConst = _context.getResources().getString(R.string.targetscorebeat);
		
		congratsText = _context.getResources().getString(R.string.congrats);
		scoreBetterThan = _context.getResources().getString(R.string.scorebetterthan);
		levelBetterThan = _context.getResources().getString(R.string.levelbetterthan);
		statsBasedOn = _context.getResources().getString(R.string.statsbasedon);
		scorePos = _context.getResources().getString(R.string.scorepos);
		enableStats = _context.getResources().getString(R.string.enablestats);
		
		demoCompletedLine1 = _context.getResources().getString(R.string.democompletedline1);
		demoCompletedLine2 = context.getResources().getString(R.string.democompletedline2);
		demoCompletedLine3 = _context.getResources().getString(R.string.democompletedline3);
		
		_randomGenerator = new Random();
		// These lists are created once and only cleared afterwards, so clearLevel can always use
		// them.
		_currentWords = new ArrayList<String>();
		
		selectList = new ArrayList<LetterBox>();
		swappers = new ArrayList<BoxSwapper>();
		boxList = new ArrayList<LetterBox>();
		
		screen_Width = gameRect.right - gameRect.left;
		screen_Height = gameRect.bottom - gameRect.top;
		
		loaderImage = new BaseSprite(_context, R.drawable.loading);
		loaderImage.frames.setDrawingScale(2.0f);
		loaderImage.setX(screen_Width / 2 - loaderImage.getWidth() / 2f);
		loaderImage.setY(screen_Height / 2 - loaderImage.getHeight() / 2f);
		
		
		statusText = context.getResources().getString(R.string.statustext);
		// Shown in parentheses, with "Anonymous" when no user name is stored.
		playerName = "(" + WowStarter.gameSettings.getString(SETTING_USERNAME, "Anonymous") + ")";
		
		restartButton = new BaseSprite(context, R.drawable.btn_restart);
		restartButton.setX(screen_Width - (restartButton.getWidth() + 5));
		restartButton.setY(10);

		restartButton.setOnClickListener(this);
		
		floor = new BaseSprite(context, R.drawable.floor);

		// Starts the first load; drawing shows the loader until the level leaves STATE_LOADING.
		setupLevel();
		
	}
	
	
	/**
	 * clearLevel already cancels and nulls levelTimer, so the second cancel only matters if it is
	 * set again. The floor is released last, before the base class cleans up.
	 */
	@Override
	public void finalization() {
		clearLevel();
		if (levelTimer != null) {
			levelTimer.purge();
			levelTimer.cancel();
		}
		if (messageImage != null) {
			messageImage.finalization();
		}
		messageImage = null;
		floor.finalization();
		floor = null;
		super.finalization();
		
	}


	/**
	 * doInBackground builds the whole level off the UI thread while the state is STATE_LOADING,
	 * and onPostExecute, on the UI thread, then moves to STATE_REMEMBER unless the game is
	 * complete.
	 */
	protected class AsyncLevelLoader extends AsyncTask<WowLevel, Void, Void> {

		@Override
		protected Void doInBackground(WowLevel... ownerLevel) {
	         
			// A load already running, or a finished game, makes a second call do nothing.
			if (_gameState == STATE_LOADING || _gameState == STATE_COMPLETE) return null;
			

			_gameState = STATE_LOADING;
			levelTimer = new Timer("levelTimer"); 

			_currentWordIndex = loadInt(SETTING_WORDINDEX);
			// Stored values below the minimums are raised: a stored 0 becomes 3 words, 3 letters
			// and level 1.
			_wordCount = Math.max(loadInt(SETTING_WORDCOUNT),3);
			_wordLength = Math.max(loadInt(SETTING_WORDLENGTH),3);

			_levelNumber = Math.max(loadInt(SETTING_LEVELNUMBER),1);
			
			buttonPause = new BaseSprite(context, R.drawable.btn_playpause, 2);
		
			buttonPause.setFrameIndex(0);
			buttonPause.setX(5);
			buttonPause.setY(10);

			buttonPause.setOnClickListener(ownerLevel[0]);
			
	
			restartButton.setX(screen_Width - (restartButton.getWidth() + 5));
			restartButton.setY(10);
	
			// The score plates are made once and kept across loads, since clearLevel never nulls
			// them.
			if (scorePlateLeft == null) {
				scorePlateLeft = new BaseSprite(context, R.drawable.statusplate_left);
				scorePlateMiddle = new BaseSprite(context, R.drawable.statusplate_middle);
				scorePlateRight = new BaseSprite(context, R.drawable.statusplate_right);
				scorePlateLeft.setX(buttonPause.getWidth() + buttonPause.getX() + 10);
				scorePlateLeft.setY(2);
	
				scorePlateRight.setX(restartButton.getX() - 10 - scorePlateRight.getWidth());
				scorePlateRight.setY(2);
	
			}
				
			
			score = loadInt(SETTING_SCORE);

			// A sample box gives stdHeight before any letter exists; the loop below replaces it
			// with the first letter's width.
			LetterBox box = new LetterBox(context, R.drawable.sprite_box, "a");
			stdHeight = Math.round(box.getHeight());
			
			
			pauseStatsPaint = new Paint();
			pauseStatsPaint.setAntiAlias(true);
			pauseStatsPaint.setAlpha(255);
			pauseStatsPaint.setStyle(Style.FILL_AND_STROKE);
			pauseStatsPaint.setShadowLayer(1, 1, 1, Color.GRAY);
			pauseStatsPaint.setFakeBoldText(true);
			pauseStatsPaint.setColor(Color.BLACK);
			pauseStatsPaint.setTextSize(stdHeight / 4);

			WowStarter.currentLevel = _levelNumber;
			WowStarter.currentScore = score;
			new ScorePoster().execute(null,null,null);
			
			//letter boxes
			levelBonusLimitSeconds = (int)(Math.round(0.90 * (_wordCount * _wordLength)));
			
			// The word length is always kept between 3 and 10 by doPlayLogic, so one of these
			// lists is always chosen.
			switch(_wordLength) {
	        case 3:
					_wordList = context.getResources().getStringArray(R.array.words_length_3);
					break;
	        case 4:
					_wordList = context.getResources().getStringArray(R.array.words_length_4);
					break;
	        case 5:
					_wordList = context.getResources().getStringArray(R.array.words_length_5);
					break;
			case 6:
					_wordList = context.getResources().getStringArray(R.array.words_length_6);
					break;
			case 7:
					_wordList = context.getResources().getStringArray(R.array.words_length_7);
					break;
			case 8:
					_wordList = context.getResources().getStringArray(R.array.words_length_8);
					break;
			case 9:
					_wordList = context.getResources().getStringArray(R.array.words_length_9);
					break;
			case 10:
					_wordList = context.getResources().getStringArray(R.array.words_length_10);
					break;
					
	    	}
			
			
			// The level's words are consecutive entries starting at _currentWordIndex, so the list
			// must hold _wordCount entries from there.
			for (int wordIndex = 0; wordIndex < _wordCount; wordIndex++) {
				_currentWords.add(_wordList[_currentWordIndex + wordIndex]);
			}
			
			// The background alternates with the level number: even levels use background1, odd
			// ones background2.
			int backgroundId = _levelNumber % 2;
	
			// Two seconds per letter: 3 words of 4 letters allow 24 seconds.
			levelMaxTime = Math.round((_wordCount * _wordLength) * 2);
			
			loadLevelSounds(backgroundId);
			
			if (backgroundId == 0) {
				setStaticBackground(R.drawable.background1);
			} else if (backgroundId == 1) {
				setStaticBackground(R.drawable.background2);
			}
			
			int xPos = 0;
			int yPos = 0;
			float maxPosY = 0;
	
			int height = 0;
			
			// Each word becomes a centred row. Boxes start up to 99 px above their row and fall at
			// random speed and acceleration to a landing limit that rises one box per word, so the
			// first word rests on the floor and later words stack above it.
			for (int wordCount = 0; wordCount < _wordCount; ++wordCount) {
				String word = _currentWords.get(wordCount);
				for (int charIndex = 0; charIndex < word.length(); ++charIndex) {
					characterCount++;
	
					LetterBox letter = new LetterBox(context, R.drawable.sprite_box, 
							word.substring(charIndex, charIndex + 1).toUpperCase());
					letter.setOnLandingListener(ownerLevel[0]);
					
					if (height == 0) {
						height = Math.round(letter.getWidth());
						maxPosY = screen_Height - height - (floor.getHeight() / 2) - levelBottomOffset;
						stdHeight = height;
					}
	
					//force start position in centre
					if (charIndex == 0) {
						// Centres the row: a 720 px screen, 60 px boxes and a 4-letter word start
						// at 360 - 120 = 240.
						xPos = screen_Width / 2 - (word.length() * height  / 2) ;
					}
					
					letter.setX(xPos);
					letter.setY(yPos - _randomGenerator.nextInt(100));
					letter.setMaxY(maxPosY);
					letter.setVelocityY(_randomGenerator.nextInt(5) + 5);
					letter.setOnClickListener(ownerLevel[0]);
					letter.setAcceleration(((_randomGenerator.nextInt(100) + 100) / 100f));
					
					
					gameObjects.add(letter);
					boxList.add(letter);
						
					xPos = xPos + height ;
				}
				yPos = yPos - height;
				maxPosY = maxPosY - height;
			}
			
			gameObjects.add(restartButton);
			gameObjects.add(buttonPause);

			setStatusString();
			
			 // The first score check starts after the paints exist; its completion calls
			 // onScoreCheckComplete, which keeps the checks repeating.
			 ScoreChecker scoreChecker = new ScoreChecker();
			 scoreChecker.myScore = score;
			 scoreChecker.myLevel = _levelNumber;
			 scoreChecker.completeListener = ownerLevel[0];
			
			shuffleTimerPaint = new Paint();
			shuffleTimerPaint.setAntiAlias(true);
			shuffleTimerPaint.setAlpha(255);
			shuffleTimerPaint.setStyle(Style.FILL_AND_STROKE);
			shuffleTimerPaint.setShadowLayer(1, 1, 1, Color.GRAY);
			shuffleTimerPaint.setFakeBoldText(true);
			shuffleTimerPaint.setColor(Color.BLACK);
			shuffleTimerPaint.setTextSize(stdHeight - (stdHeight / 3));
			
			statusTextPaint = new Paint();
			statusTextPaint.setAntiAlias(true);
			statusTextPaint.setAlpha(255);
			statusTextPaint.setStyle(Style.FILL_AND_STROKE);
			statusTextPaint.setShadowLayer(1, 1, 1, Color.GRAY);
			statusTextPaint.setFakeBoldText(true);
			statusTextPaint.setColor(Color.BLACK);
			statusTextPaint.setTextSize(stdHeight / 4);
			
			targetScorePaint = new Paint();
			targetScorePaint.setAntiAlias(true);
			targetScorePaint.setAlpha(255);
			targetScorePaint.setStyle(Style.FILL_AND_STROKE);
			targetScorePaint.setShadowLayer(1, 1, 1, Color.GRAY);
			targetScorePaint.setFakeBoldText(true);
			targetScorePaint.setColor(Color.BLACK);
			targetScorePaint.setTextSize(stdHeight / 4);
			
			levelCompletePaint = new Paint();
			levelCompletePaint.setAntiAlias(true);
			levelCompletePaint.setAlpha(255);
			levelCompletePaint.setStyle(Style.FILL_AND_STROKE);
			levelCompletePaint.setShadowLayer(1, 1, 1, Color.GRAY);
			levelCompletePaint.setFakeBoldText(true);
			levelCompletePaint.setColor(Color.BLACK);
			levelCompletePaint.setTextSize(stdHeight / 3);

			scoreChecker.execute("");
			
			return null;
		}
        
        
        /**
         * The level is playable from here: the next update() enters doRememberLogic.
         */
        @Override  
        protected void onPostExecute(Void res)  
        {
        	
        	if (_gameState != STATE_COMPLETE) {
        		_gameState = STATE_REMEMBER;
        	}

       }
        
	}

	
	/**
	 * Each box plays the thud when it lands.
	 */
	public void onLanding(GameObject sender) {
		levelSounds.play(soundThud, 0.5f, 0.5f, 1, 0, 1.0f);
		
	}

	
	/**
	 * Only explosions carry a "cloud" animation, so finished explosion clouds are the only objects
	 * removed here.
	 */
	public void onAnimationComplete(int spriteTag, GameObject sender) {
	
		if (((AnimatedSprite)sender).animations.getAnimation(0).animationName.equals("cloud")) {
			gameObjects.remove(sender);
		}
		
	}


	/**
	 * A null checker means the score check failed: it is retried after one second, otherwise after
	 * five. A fresh Timer is made every time, because a cancelled Timer cannot schedule again. A
	 * finalized level, whose context is gone, checks no more.
	 */
	public void onScoreCheckComplete(ScoreChecker scoreChecker) {
		
		if (context == null) {
			return;
		}
		// A failed check keeps the previous leaderboard values on screen.
		if (scoreChecker != null) {
			firstPlaceUser = scoreChecker.firstUser;
			firstPlaceScore = scoreChecker.firstScore;
			nextPlaceUser = scoreChecker.nextUser;
			nextPlaceScore = scoreChecker.nextScore;
			scoreProgress = scoreChecker.scoreProgress;
			totalScores = scoreChecker.totalScores;
			levelProgress = scoreChecker.levelProgress;
			scoreListPos = scoreChecker.scoreListPos;
		}

		if (scoreCheckTimer != null) {
			scoreCheckTimer.cancel();
			scoreCheckTimer.purge();
			scoreCheckTimer = null;
			
			scoreCheckTimer = new Timer();
		} else {
			scoreCheckTimer = new Timer();
		}
		int nextCheck;
		if (scoreChecker == null) {
			nextCheck = 1000;
		} else {
			nextCheck = 5000;
		}
		
		scoreCheckTimer.schedule( new ScoreCheckTimerTask(this), nextCheck);
		
	}

	
	
	
	 /**
	  * Each run builds a fresh ScoreChecker from the current score and level; its completion calls
	  * back into onScoreCheckComplete, which schedules the next run.
	  */
	 private class ScoreCheckTimerTask extends TimerTask {
		WowLevel eventListener;
		public ScoreCheckTimerTask(WowLevel ownerLevel) {
			super();
			eventListener = ownerLevel;
			
		}
		
		public void run() {
		
			ScoreChecker scoreChecker = new ScoreChecker();
			scoreChecker.myScore = score;
			scoreChecker.myLevel = _levelNumber;
			scoreChecker.completeListener = eventListener;
			
			scoreChecker.execute("");
			
		}
	
	 };

	
	/**
	 * Applies the bottom offset only while none is set yet, moving resting boxes and every box's
	 * landing limit up by offset + 5 (an offset of 40 lifts them 45 px). Later loads and drawing
	 * read levelBottomOffset directly.
	 */
	public void updatePositions(int bottomOffset) {
		
		if (levelBottomOffset == 0) {
			
			this.levelBottomOffset = bottomOffset;
			
			for (int letterIx = 0; letterIx < boxList.size(); letterIx++) {
				
				LetterBox box = boxList.get(letterIx);
				float origYPos = box.getY();
				float newYPos = origYPos - (bottomOffset + 5);
				
				if (box.resting()) {
					box.setY(newYPos);
				}
				box.setMaxY(box.getMaxY() - (bottomOffset + 5));
				
			}
		}
	}
	
	
	
}
