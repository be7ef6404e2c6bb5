/*
 * Robolectric tests of the sprite engine with real drawables. SpriteFrames cuts a strip into equal
 * frames, Animation steps through them update by update, and AnimatedSprite switches between named
 * animations. MovingSprite adds velocity, BaseSprite checks clicks, and Score fades and removes
 * itself. Listeners record their sender in events, so tests can see who reported a completion or
 * click, and how often.
 */
package org.norberel.wow.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norberel.wow.free.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SpriteFrames three = new SpriteFrames(context, R.drawable.bonus_explode, 3);
	private final List<GameObject> events = new ArrayList<GameObject>();

	/**
	 * Reads the frame before each update, so the first entry is the frame shown before any update.
	 */
	private static List<Integer> frames(Animation animation, int updates) {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < updates; i++) {
			order.add(animation.getCurrentFrame());
			animation.update();
		}
		return order;
	}

	@Test
	public void animationsLoopHoldTheirLastFrameOrRunBackAndForth() {
		// With delay 1 the frame moves on at every update and wraps from 2 back to 0.
		assertEquals(Arrays.asList(0, 1, 2, 0, 1), frames(new Animation("loop", three, 1), 5));

		Animation hold = new Animation("hold", three, 2);
		hold.setLoop(false);
		hold.setOnAnimationCompleteListener((id, sender) -> events.add(sender));
		// Delay 2 shows each frame for two updates. Without looping the last frame stays, and
		// within these eight updates completion is reported twice, each time with the animation
		// itself as sender.
		assertEquals(Arrays.asList(0, 0, 1, 1, 2, 2, 2, 2), frames(hold, 8));
		assertEquals(Arrays.asList(hold, hold), events);

		events.clear();
		Animation backAndForth = new Animation("back", three, 1);
		backAndForth.setReverseLoop(true);
		backAndForth.setLoopCount(0);
		backAndForth.setOnAnimationCompleteListener((id, sender) -> events.add(sender));
		// Going back and forth shows each end frame twice in a row (2, 2 and 0, 0) before turning.
		// With loop count 0, one completion is reported in ten updates.
		assertEquals(Arrays.asList(0, 1, 2, 2, 1, 0, 0, 1, 2, 2), frames(backAndForth, 10));
		assertEquals(1, events.size());
	}

	@Test
	public void animatedSpritesSwitchNamedAnimationsAndReportCompletionAsThemselves() {
		AnimatedSprite sprite = new AnimatedSprite(context, 0, 0);
		sprite.setSpriteId(7);
		SpriteFrames box = new SpriteFrames(context, R.drawable.sprite_box, 2);
		sprite.addAnimation("box", box, 1);
		// Seven non-looping frames at delay 1, so seven updates bring the completion checked
		// below.
		sprite.addAnimation("score", new SpriteFrames(context, R.drawable.score_130_plus, 7), 1).setLoop(false);
		// Until setAnimation, the sprite draws its first animation, whose size it reports.
		Bitmap drawn = Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888);
		Bitmap first = Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888);
		sprite.draw(new Canvas(drawn));
		box.draw(new Canvas(first), 0, 0, 0);
		assertTrue(drawn.sameAs(first));
		int[] ids = { 0 };
		sprite.setOnAnimationCompleteListener((id, sender) -> {
			ids[0] = id;
			events.add(sender);
		});
		sprite.setAnimation("box");
		assertEquals(40, sprite.getHeight(), 0);
		sprite.setAnimation("score");
		assertEquals(24, sprite.getHeight(), 0);
		for (int i = 0; i < 7; i++) {
			sprite.update();
		}
		assertEquals(Arrays.asList(sprite), events);
		// The listener's id is the sprite id set above, 7.
		assertEquals(7, ids[0]);
		assertTrue(sprite.hasAnimation("box"));
		assertFalse(sprite.hasAnimation("fly"));
	}

	@Test
	public void movingSpritesAccelerateUpToTheirCapInEitherDirection() {
		MovingSprite mover = new MovingSprite(context, 100, 100);
		mover.addAnimation("fly", three, 1);
		mover.setVelocityX(-8);
		mover.setVelocityY(4);
		mover.setAcceleration(1.5f);
		mover.setMaxVelocity(10);
		// Position moves by the old velocity, then velocity is multiplied by the acceleration and
		// held to the cap. x goes 100 - 8 = 92 while vx becomes -8 * 1.5 = -12, cut to -10; y
		// becomes 104 and vy 4 * 1.5 = 6.
		mover.update();
		assertEquals(92, mover.getX(), 0.001);
		assertEquals(104, mover.getY(), 0.001);
		assertEquals(-10, mover.getVelocityX(), 0.001);
		assertEquals(6, mover.getVelocityY(), 0.001);
		// On the second step x moves 92 - 10 = 82 at the capped speed, and vy becomes 6 * 1.5 = 9,
		// still under 10.
		mover.update();
		assertEquals(82, mover.getX(), 0.001);
		assertEquals(9, mover.getVelocityY(), 0.001);
	}

	@Test
	public void spritesAreClickedInsideTheirRoundedBoundsWithoutTopAndBottomEdges() {
		BaseSprite button = new BaseSprite(context, R.drawable.button_next, 10.6f, 20f);
		button.setOnClickListener((id, sender) -> events.add(sender));
		// The button sits at 10.6, 20. Points with x from 11 to 91 and y from 21 to 59 hit, while
		// x 10 or 92 and the rows 20 and 60 miss.
		float[][] inside = { { 11, 40 }, { 91, 40 }, { 50, 21 }, { 50, 59 } };
		float[][] outside = { { 10, 40 }, { 92, 40 }, { 50, 20 }, { 50, 60 } };
		for (float[] touch : outside) {
			button.touchDown(touch[0], touch[1]);
		}
		assertTrue(events.isEmpty());
		for (float[] touch : inside) {
			button.touchDown(touch[0], touch[1]);
		}
		assertEquals(4, events.size());
	}

	@Test
	public void spriteFramesCutAStripIntoFramesAndScaleThem() {
		SpriteFrames scores = new SpriteFrames(context, R.drawable.score_130_plus, 7);
		assertEquals(7, scores.getFrameCount());
		assertEquals(40, scores.getFrameWidth());
		assertEquals(24, scores.getFrameHeight());
		Bitmap bitmap = Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888);
		// Frame 6 is drawn at the origin, and its centre pixel is compared with the colour that
		// frame holds there.
		scores.draw(new Canvas(bitmap), 6, 0, 0);
		assertEquals(0xFF1B5E20, bitmap.getPixel(20, 12));
		scores.setDrawingScale(2f);
		assertEquals(80, scores.getFrameWidth());
		assertEquals(48, scores.getFrameHeight());
		scores.draw(new Canvas(bitmap), 0, 0, 0);
		// At scale 2 a frame is 80 by 48, so x 70 lies past the unscaled 40-pixel width and shows
		// the drawing was scaled.
		assertEquals(0xFFC8E6C9, bitmap.getPixel(70, 24));
	}

	@Test
	public void floatingScoresFadeOutAndRemoveThemselves() {
		ArrayList<GameObject> objects = new ArrayList<GameObject>();
		BaseSprite box = new BaseSprite(context, R.drawable.sprite_box, 2);
		// The Score adds itself to the list it is given, and its fifty-first update removes it.
		Score score = new Score(context, box, 100, true, objects);
		assertSame(score, objects.get(0));
		for (int i = 0; i < 50; i++) {
			score.update();
		}
		assertTrue(objects.contains(score));
		score.update();
		assertTrue(objects.isEmpty());
	}
}
