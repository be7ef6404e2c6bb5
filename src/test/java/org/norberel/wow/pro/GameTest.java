/*
 * End-to-end Robolectric tests play the game as a player would. start seeds the stored progress,
 * startGame passes through the launcher as "tester", and giveSurface hands the real GameThread an
 * 800x480 bitmap to draw into. The game thread runs beside the test, so checks poll through
 * waitFor, which runs the main looper, and read WowLevel's private fields by reflection under
 * their own names. Input arrives as touch events on the view or key presses on the activity.
 * endGame destroys the surface after each test so no game thread or level timer outlives it.
 */
package org.norberel.wow.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.norberel.wow.pro.AndroidPart.destroySurface;
import static org.norberel.wow.pro.AndroidPart.giveSurface;
import static org.norberel.wow.pro.AndroidPart.launcher;
import static org.norberel.wow.pro.AndroidPart.post;
import static org.norberel.wow.pro.AndroidPart.savedProfile;
import static org.norberel.wow.pro.AndroidPart.scoreService;
import static org.norberel.wow.pro.AndroidPart.startGame;
import static org.norberel.wow.pro.AndroidPart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norberel.wow.free.R;
import org.norberel.wow.free.WowStarter;
import org.norberel.wow.free.WowfreeActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import scoreservice.ScoreService;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Values of the level's _gameState that the tests wait for; they must match the numbers the
	 * level itself uses.
	 */
	private static final int REMEMBER = 1, PLAYING = 2, SHOWSCORE = 4, PREPARE = 5, COMPLETE = 6, FAILED = 8,
			PAUSED = 9;
	/**
	 * Every frame the game thread draws lands in this bitmap, so pixel reads show what is on
	 * screen.
	 */
	private final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	private ScoreService service;
	private ActivityController<WowfreeActivity> controller;
	private GameView view;
	private WowLevel level;

	/**
	 * Starts the game over the stored progress: level number, score, word index, count, length. Without
	 * the instructions, the main looper's clock is held until the boxes have landed: the ad's load,
	 * which lifts them, would race the level's loader or a landing on the game thread.
	 */
	private void start(int legendShown, int... progress) throws Exception {
		// A test that created service itself, with profiles already saved on it, keeps that
		// service.
		if (service == null) {
			service = scoreService();
		}
		// Progress values fill these keys in order; a key given no value keeps whatever the
		// settings hold.
		String[] keys = { "levelNumber", "score", "wordIndex", "wordCount", "wordLength" };
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("WordrisSettings", 0).edit();
		for (int i = 0; i < progress.length; i++) {
			editor.putInt(keys[i], progress[i]);
		}
		editor.commit();
		controller = startGame(legendShown);
		view = giveSurface(controller.get(), screen);
		// Only with the instructions skipped is the current level a WowLevel at once; tests that
		// start with 0 set level themselves once it loads.
		if (legendShown == 1) {
			level = (WowLevel) view.game.getCurrentLevel();
			waitFor("the boxes to land", this::landed, Duration.ZERO);
		}
	}

	@After
	public void endGame() {
		// view is null when a test has already destroyed the surface itself.
		if (view != null) {
			destroySurface(view);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		return (T) ReflectionHelpers.getField(level, name);
	}

	private int state() {
		return this.<Integer>field("_gameState");
	}

	private void waitState(int wanted) {
		waitFor("game state " + wanted, () -> state() == wanted);
	}

	/**
	 * A copy, so a loop over it isn't disturbed while the game thread reorders boxList.
	 */
	private List<LetterBox> slots() {
		return new ArrayList<LetterBox>(this.<List<LetterBox>>field("boxList"));
	}

	/** The level's objects; a copy taken while the game thread changes the list can hold nulls. */
	private List<GameObject> objects() {
		List<GameObject> objects = new ArrayList<GameObject>(level.gameObjects);
		objects.removeIf(Objects::isNull);
		return objects;
	}

	/** Waits until the game thread has made the named sprite and put it among the level's objects. */
	private BaseSprite made(String name) {
		BaseSprite[] sprite = { null };
		// The array lets the lambda keep its latest read, which is returned once that sprite is
		// among the level's objects.
		waitFor(name, () -> objects().contains(sprite[0] = field(name)));
		return sprite[0];
	}

	/** Waits for a bonus object that the game thread has made whole: its speed cap is set last. */
	private MovingSprite madeBonus() {
		MovingSprite[] bonus = { null };
		waitFor("a bonus", () -> (bonus[0] = field("bonusObject")) != null
				&& (float) ReflectionHelpers.getField(bonus[0], "maxVelocity") != 10);
		return bonus[0];
	}

	private List<String> words() {
		return new ArrayList<String>(this.<List<String>>field("_currentWords"));
	}

	private List<String> stored(int arrayId, int from, int count) {
		// Throws if the range runs past the end of the array.
		return Arrays.asList(level.context.getResources().getStringArray(arrayId)).subList(from, from + count);
	}

	private void tap(float x, float y) {
		// A single ACTION_DOWN is enough for a tap here; both event times are 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private void tap(BaseSprite sprite) {
		tap(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
	}

	/** Swaps boxes as a player does until they spell the level's words in order. */
	private void solve() {
		// Works like a selection sort: the slots before i already hold their letters, so the first
		// box at or after i with letter i is swapped into place by tapping slot i and then that
		// box. For target CAT over T, A, C, i = 0 finds C at j = 2 and swaps to C, A, T, after
		// which A and T are already in place. Each swap is awaited until slot i holds the wanted
		// box and no swapper is left, because the next pass reads the new order.
		String target = String.join("", words()).toUpperCase();
		for (int i = 0; i < target.length(); i++) {
			List<LetterBox> slots = slots();
			int j = i;
			while (slots.get(j).getLetter().charAt(0) != target.charAt(i)) {
				j++;
			}
			if (j > i) {
				LetterBox wanted = slots.get(j);
				tap(slots.get(i));
				tap(wanted);
				int slot = i;
				waitFor("a swap", () -> slots().get(slot) == wanted && this.<List<?>>field("swappers").isEmpty());
			}
		}
	}

	/** Starts over the stored progress and solves the level as a player would. */
	private void startAndSolve(int... progress) throws Exception {
		start(1, progress);
		waitState(PLAYING);
		solve();
	}

	private Set<String> places() {
		// Sorted "x,y" strings, so two readings are equal when the boxes fill the same spots in
		// any order.
		Set<String> places = new TreeSet<String>();
		for (LetterBox box : slots()) {
			places.add(box.getX() + "," + box.getY());
		}
		return places;
	}

	private boolean landed() {
		List<LetterBox> slots = slots();
		// Needs at least one box, none of them null or still moving down, since boxList can be
		// read while the level is loading.
		return slots.size() > 0 && slots.stream().allMatch(box -> box != null && box.velocityY == 0);
	}

	@Test
	public void gameScreenDrawsTheLevelAboveTheAdAndTakesTouches() throws Exception {
		start(1);
		ViewGroup root = (ViewGroup) view.getParent();
		assertTrue(root.getChildAt(1) instanceof AdView);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) root.getChildAt(1).getLayoutParams()).gravity);
		// A non-zero pixel near the top shows that the game thread has drawn a frame.
		waitFor("a drawn frame", () -> screen.getPixel(400, 20) != 0);
		assertFalse(level.isLevelComplete());
		tap(400, 300);
		assertTrue(level.isLevelComplete());
	}

	@Test
	public void backTurnsInstructionPagesThenQuitsOnlyOnASecondPressWithinTwoSeconds() throws Exception {
		start(0);
		WowfreeActivity activity = controller.get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		GameInstructions instructions = (GameInstructions) view.game.getCurrentLevel();
		// Each back press turns one page, so instructionIx reads 1 to 6; after the sixth the game
		// level loads.
		for (int page = 1; page <= 6; page++) {
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			assertEquals(page, (int) ReflectionHelpers.getField(instructions, "instructionIx"));
		}
		waitFor("the game level", () -> view.game.getCurrentLevel() instanceof WowLevel);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
		// Waiting past 2.3 s of real time lets the first press expire, so the next press only
		// warns again and the one after it quits.
		long later = System.currentTimeMillis() + 2300;
		waitFor("two seconds", () -> System.currentTimeMillis() > later);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingPausesTheLevelAndANewSurfaceStartsANewThread() throws Exception {
		start(1);
		waitState(PLAYING);
		GameThread first = view.gameThread;
		// Pausing the activity ends the game thread within two seconds. Resuming and a new surface
		// size start another thread, and the level comes back paused.
		controller.pause();
		first.join(2000);
		assertFalse(first.isAlive());
		controller.resume();
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 800, 480);
		assertNotSame(first, view.gameThread);
		waitState(PAUSED);
	}

	@Test
	public void loadedAdLiftsRestingBoxesAndTheirLandingLinesOnce() throws Exception {
		start(1);
		List<LetterBox> boxes = slots();
		float[] before = new float[boxes.size() * 2];
		for (int i = 0; i < boxes.size(); i++) {
			before[2 * i] = boxes.get(i).getY();
			before[2 * i + 1] = boxes.get(i).getMaxY();
		}
		// The ad's first load lifts them by its 50 px and 5 more; the new ad 30 s later leaves them.
		for (int seconds : new int[] { 1, 30 }) {
			// The clock moves 1 s and then 30 s more; both times every box and its landing line
			// stay 55 px above where they were.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
			for (int i = 0; i < boxes.size(); i++) {
				assertEquals(before[2 * i] - 55, boxes.get(i).getY(), 0);
				assertEquals(before[2 * i + 1] - 55, boxes.get(i).getMaxY(), 0);
			}
		}
	}

	@Test
	public void sixInstructionPagesTurnWithNextAndThenTheGameLevelLoads() throws Exception {
		start(0);
		// The expected bottom-left colours of the six pages, in order. Each is awaited before the
		// tap at 748, 240 turns to the next page.
		for (int color : new int[] { 0xFFFFF9C4, 0xFFDCEDC8, 0xFFB3E5FC, 0xFFF8BBD0, 0xFFD1C4E9, 0xFFFFE0B2 }) {
			waitFor("an instruction page", () -> screen.getPixel(5, 475) == color);
			tap(748, 240);
		}
		long end = System.currentTimeMillis() + 5000;
		// The loading screen shows only briefly, so this polls the pixel with plain sleeps rather
		// than running the looper.
		while (screen.getPixel(5, 475) != Color.WHITE && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals("loading screen", Color.WHITE, screen.getPixel(5, 475));
		waitFor("the game level", () -> view.game.getCurrentLevel() instanceof WowLevel);
		level = (WowLevel) view.game.getCurrentLevel();
		waitState(REMEMBER);
	}

	@Test
	public void levelLoadDropsOneBoxPerLetterOntoTheRowOfItsWord() throws Exception {
		start(1);
		StringBuilder letters = new StringBuilder();
		for (LetterBox box : slots()) {
			letters.append(box.getLetter());
			// Every box rests on its landing line, and the slots in order spell the first three
			// three-letter words in upper case.
			assertEquals(box.getMaxY(), box.getY(), 0);
		}
		assertEquals(String.join("", stored(R.array.words_length_3, 0, 3)).toUpperCase(), letters.toString());
		// Slots 0, 3 and 6 begin the three words, and each word's row sits 40 px above the one
		// before.
		assertEquals(40, slots().get(0).getY() - slots().get(3).getY(), 0);
		assertEquals(40, slots().get(3).getY() - slots().get(6).getY(), 0);
		assertTrue(shadowOf(level.levelSounds).wasResourcePlayed(R.raw.thud));
		assertEquals(0xFFF3E5F5, screen.getPixel(100, 300));
		// The status line starts at 18 seconds, the time the failing test waits out.
		assertEquals("Time: 18 Level: 1 Score: 0", field("currentStatus"));
		assertEquals("(tester)", field("playerName"));
	}

	@Test
	public void wordsStayThenACountdownRunsAndTheShuffleMovesEveryBoxOnce() throws Exception {
		start(1);
		// Places are taken after the ad's lift, so the 55 px move doesn't count as part of the
		// shuffle.
		waitFor("the ad's lift", () -> (int) field("levelBottomOffset") > 0);
		Set<String> places = places();
		Set<Long> countdown = new TreeSet<Long>();
		waitFor("the shuffle", () -> {
			// Collects each countdown value seen while the level stays in REMEMBER; the values 5
			// down to 1 must all appear.
			countdown.add(field("shuffleTimeCounter"));
			return state() != REMEMBER;
		});
		assertTrue(countdown.toString(), countdown.containsAll(Arrays.asList(5L, 4L, 3L, 2L, 1L)));
		waitState(PLAYING);
		// shuffleIndex reaches 9, one per box, and the set of occupied places is unchanged.
		assertEquals(9, (int) field("shuffleIndex"));
		assertEquals(places, places());
	}

	@Test
	public void tapSelectsAgainDeselectsAndTwoBoxesSwapAfterSliding() throws Exception {
		start(1);
		waitState(PLAYING);
		LetterBox first = slots().get(0), last = slots().get(8);
		float x = first.getX(), y = first.getY(), lastX = last.getX(), lastY = last.getY();
		tap(first);
		// frameIndex 1 is the selected look and 0 the plain one.
		assertEquals(1, (int) ReflectionHelpers.getField(first, "frameIndex"));
		tap(first);
		assertEquals(0, (int) ReflectionHelpers.getField(first, "frameIndex"));
		// Selecting the first box and then tapping the last makes them slide and trade both slots
		// and positions.
		tap(first);
		tap(last);
		waitFor("the slide", () -> slots().get(8) == first);
		assertEquals(lastX, first.getX(), 0);
		assertEquals(lastY, first.getY(), 0);
		assertEquals(x, last.getX(), 0);
		assertEquals(y, last.getY(), 0);
	}

	@Test
	public void solvingShowsTheScoreStoresTheProgressAndNextLoadsTheNextWords() throws Exception {
		startAndSolve();
		waitState(SHOWSCORE);
		// Nine letters give 45 points.
		assertEquals(45, (int) field("levelScore"));
		int bonus = field("levelBonus");
		// The time bonus is 45 for each second under 8. A counter of 5 gives (8 - 5) * 45 = 135,
		// and 8 or more gives 0.
		assertEquals(Math.max(8 - (long) field("_levelTimeCounter"), 0) * 45, bonus);
		// The total is the level's score and time bonus; bonus objects that a tap also hit add 50 or 100.
		assertEquals(0, (level.score - 45 - bonus) % 50);
		SharedPreferences settings = WowStarter.gameSettings;
		// The stored progress points at level 2, with the next words starting at index 3 of the
		// three-letter array.
		assertEquals(2, settings.getInt("levelNumber", 0));
		assertEquals(level.score, settings.getInt("score", 0));
		assertEquals(3, settings.getInt("wordIndex", 0));
		assertEquals(3, settings.getInt("wordCount", 0));
		assertEquals(3, settings.getInt("wordLength", 0));
		tap(made("nextLevelButton"));
		waitState(REMEMBER);
		assertEquals(stored(R.array.words_length_3, 3, 3), words());
		// The second level uses entries 3 to 5, and its background colour differs from the first
		// level's.
		waitFor("the second background", () -> screen.getPixel(100, 300) == 0xFFE1F5FE);
	}

	@Test
	public void runningOutOfTimeFailsAndItsButtonReloadsTheLevel() throws Exception {
		start(1);
		waitState(PLAYING);
		long playing = System.currentTimeMillis();
		LetterBox old = slots().get(0);
		waitState(FAILED);
		// Failing takes at least the 18 seconds shown at the start.
		assertTrue(System.currentTimeMillis() - playing >= 18000);
		tap(made("closeMessageButton"));
		waitState(REMEMBER);
		assertEquals(9, slots().size());
		// Reloading replaces all nine boxes with new objects.
		assertFalse(slots().contains(old));
	}

	@Test
	public void restartButtonReloadsTheLevelDuringPlay() throws Exception {
		start(1);
		waitState(PLAYING);
		LetterBox old = slots().get(0);
		BaseSprite restart = field("restartButton");
		tap(restart);
		waitState(REMEMBER);
		assertEquals(9, slots().size());
		assertFalse(slots().contains(old));
		// The restart button survives the reload with its frames still loaded.
		assertTrue(objects().contains(restart));
		assertNotNull(restart.frames);
	}

	@Test
	public void pauseButtonOpensTheRankingAndResumesWithoutCountingThePause() throws Exception {
		start(1);
		waitState(PLAYING);
		BaseSprite pause = field("buttonPause");
		tap(pause);
		// The tap sets PAUSED before it returns and shows the ranking image.
		assertEquals(PAUSED, state());
		BaseSprite ranking = field("messageImage");
		assertTrue(objects().contains(ranking));
		long counted = field("_levelTimeCounter");
		long later = System.currentTimeMillis() + 3000;
		waitFor("a pause", () -> System.currentTimeMillis() > later);
		tap(pause);
		assertEquals(PLAYING, state());
		assertFalse(objects().contains(ranking));
		long again = System.currentTimeMillis() + 500;
		waitFor("play", () -> System.currentTimeMillis() > again);
		// Three seconds paused and half a second of play add at most one to the level's time
		// counter, so the pause isn't counted.
		assertTrue((long) field("_levelTimeCounter") <= counted + 1);
	}

	@Test
	public void bonusObjectsScoreWhenTappedAndAreRemovedWhenTheyLeave() throws Exception {
		// Level 1 with score 0, word index 0 and three words of five letters, a level on which
		// bonus objects fly.
		start(1, 1, 0, 0, 3, 5);
		waitState(PLAYING);
		MovingSprite bonus = madeBonus();
		// A bird is worth 50 and any other bonus 100.
		int points = bonus.hasAnimation("bird") ? 50 : 100;
		// A saucer can come in over the pause or restart button, which a tap would hit first.
		bonus.setX(400);
		bonus.setY(200);
		tap(bonus);
		// The tapped bonus leaves the objects. A floating Score and a plain AnimatedSprite, the
		// explosion, take its place until both finish.
		assertEquals(points, level.score);
		assertFalse(objects().contains(bonus));
		assertTrue(objects().stream().anyMatch(o -> o instanceof Score));
		assertTrue(objects().stream().anyMatch(o -> o.getClass() == AnimatedSprite.class));
		waitFor("the explosion and the score to go", () -> objects().stream()
				.noneMatch(o -> o instanceof Score || o.getClass() == AnimatedSprite.class));
		MovingSprite leaving = madeBonus();
		// The next bonus is pushed off the left edge on every round until the level removes it;
		// leaving adds no points.
		waitFor("the bonus to be removed", () -> {
			leaving.setX(-100);
			return !objects().contains(leaving);
		});
		assertEquals(points, level.score);
	}

	@Test
	public void theTenthLevelGrowsTheWordLengthAfterThePrepareMessage() throws Exception {
		// Level 10 at word index 27: the next level needs longer words, so PREPARE shows first and
		// then the first three four-letter words load.
		startAndSolve(10, 0, 27, 3, 3);
		waitState(SHOWSCORE);
		tap(made("nextLevelButton"));
		assertEquals(PREPARE, state());
		waitState(REMEMBER);
		assertEquals(stored(R.array.words_length_4, 0, 3), words());
	}

	@Test
	public void solvingTheLastLevelCompletesTheGame() throws Exception {
		// Level 60, with six ten-letter words from index 174, is the last level; solving it ends
		// in COMPLETE with no letter boxes left.
		startAndSolve(60, 0, 174, 6, 10);
		waitState(COMPLETE);
		made("messageImage");
		assertTrue(objects().stream().noneMatch(o -> o instanceof LetterBox));
	}

	@Test
	public void levelLoadPostsTheLevelAndScoreUnderTheInstallationId() throws Exception {
		// Level 7 with score 120 is posted as "7/120" under this installation's id when the level
		// loads.
		start(1, 7, 120);
		waitFor("the posted score", () -> service.keptScore(WowStarter.getUniqueId()) != null);
		assertEquals("7/120", service.keptScore(WowStarter.getUniqueId()));
	}

	@Test
	public void rivalsFromTheServiceShowOnTheStatusPlateAndThePauseScreen() throws Exception {
		service = scoreService();
		launcher(1, "");
		for (String[] rival : new String[][] { { "leader", "500" }, { "next", "100" } }) {
			// Each rival gets its own installation id from savedProfile and then posts level 3
			// with its score. Clearing afterwards removes the last rival's id, name and profile id
			// before the player starts.
			savedProfile(rival[0]);
			WowStarter.currentLevel = 3;
			WowStarter.currentScore = Integer.parseInt(rival[1]);
			post(new ScorePoster());
		}
		WowStarter.gameSettings.edit().clear().commit();
		start(1);
		waitState(PLAYING);
		// With the player at 0, the leader shows with 500, and the next rival is 100 points away.
		waitFor("the rivals", () -> "Leader: leader with 500".equals(field("targetScoreText1"))
				&& "100 points to pass next".equals(field("targetScoreText2")));
		BaseSprite pause = field("buttonPause");
		tap(pause);
		// The ranking holds three scores, with the player third.
		assertEquals(3, (int) field("totalScores"));
		assertEquals(3, (int) field("scoreListPos"));
		tap(pause);
		// A score of 600 passes both rivals, which the plate text and the yay sound report.
		level.score = 600;
		waitFor("the lead and its yay", () -> "Congratulations, you are in the lead!".equals(field("targetScoreText1"))
				&& shadowOf(level.levelSounds).wasResourcePlayed(R.raw.yay));
	}

	@Test
	public void aLevelStoppedWhileAScoreCheckIsUnderwayChecksNoMore() throws Exception {
		start(1);
		// The first check's timer must still be the same object after the level stops.
		waitFor("the first score check", () -> field("scoreCheckTimer") != null);
		Object timer = field("scoreCheckTimer");
		// The next check comes 5 s later; its answer waits for the main looper, which is held here.
		long end = System.currentTimeMillis() + 40000;
		// The looper is held here, so it stays idle until the next check's answer is posted to it.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse("no score check answer came", shadowOf(Looper.getMainLooper()).isIdle());
		destroySurface(view);
		view = null;
		// Running the queued answer after the level has stopped must not set up another check, so
		// the timer field stays the same.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(timer, field("scoreCheckTimer"));
	}

	@Test
	public void unreachableServiceGivesTheScoreCheckNull() throws Exception {
		launcher(1, "");
		// Stops the service at once, so the request has nothing to connect to.
		scoreService().stop();
		Object[] result = { "none" };
		ScoreChecker checker = new ScoreChecker();
		checker.completeListener = answer -> result[0] = answer;
		post(checker);
		// "none" is compared by reference, so only a listener call, even one with null, ends the
		// wait.
		waitFor("the answer", () -> result[0] != "none");
		assertNull(result[0]);
	}
}
