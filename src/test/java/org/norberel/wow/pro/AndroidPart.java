package org.norberel.wow.pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.norberel.wow.free.R;
import org.norberel.wow.free.WowStarter;
import org.norberel.wow.free.WowfreeActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

import scoreservice.ScoreService;

/** What Android and the score server do for the app in tests, and nothing more. */
public final class AndroidPart {
	private static ScoreService service;

	/** A new score service stand-in, in-process on an ephemeral port, with the app pointed at it. */
	public static ScoreService scoreService() throws IOException {
		if (service != null) {
			service.stop();
		}
		service = new ScoreService(0);
		System.setProperty(ScorePoster.SERVICE_URL_PROPERTY, service.getUrl());
		return service;
	}

	/** Launches WowStarter as the launcher would, over the given saved settings. */
	public static WowStarter launcher(int legendShown, String userName) {
		RuntimeEnvironment.getApplication().getSharedPreferences("WordrisSettings", 0).edit()
				.putInt("legendShown", legendShown).putString("username", userName).commit();
		return Robolectric.setupActivity(WowStarter.class);
	}

	/** Start on the launcher with a saved user name, then the game activity that it starts. */
	public static ActivityController<WowfreeActivity> startGame(int legendShown) {
		WowStarter starter = launcher(legendShown, "tester");
		starter.findViewById(R.id.startNowButton).performClick();
		Intent started = shadowOf(starter).getNextStartedActivity();
		return Robolectric.buildActivity(WowfreeActivity.class, started).setup();
	}

	/**
	 * Android's part for the surface: the holder's canvas draws into screen, the game thread gets
	 * that holder, and surfaceChanged comes with an 800x480 landscape size.
	 */
	public static GameView giveSurface(WowfreeActivity activity, final Bitmap screen) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		GameView view = (GameView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}
		};
		ReflectionHelpers.setField(shadowOf(view), "fakeSurfaceHolder", holder);
		view.gameThread = new GameThread(holder, view);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		return view;
	}

	/** The surface goes away and the game thread ends; then the game stops its level's timers. */
	public static void destroySurface(GameView view) {
		view.surfaceDestroyed(view.getHolder());
		view.game.stopGame();
	}

	/** Sends a score service request as the app does and waits until its answer has been handled. */
	public static void post(ScorePoster poster) {
		poster.execute("");
		waitFor("a request", () -> poster.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * Another installation, the name as its id, saves a profile under that name; returns whether the
	 * service took it. The settings are left with that installation's id.
	 */
	public static boolean savedProfile(String userName) {
		WowStarter.gameSettings.edit().putString("installationId", userName).commit();
		boolean[] saved = { false };
		ProfilePoster profile = new ProfilePoster();
		profile.userName = userName;
		profile.email = userName + "@example.org";
		profile.password = "pw";
		profile.onSetupCompleteListener = succeeded -> saved[0] = succeeded;
		post(profile);
		return saved[0];
	}

	/** Runs the main looper, its clock following real time, until done holds. */
	public static void waitFor(String what, BooleanSupplier done) {
		waitFor(what, done, Duration.ofMillis(20));
	}

	/** Runs the main looper, its clock moved by step each round (ZERO holds it), until done holds. */
	public static void waitFor(String what, BooleanSupplier done, Duration step) {
		long end = System.currentTimeMillis() + 40000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(step);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
