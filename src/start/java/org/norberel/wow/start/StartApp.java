package org.norberel.wow.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norberel.wow.pro.ScorePoster;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scoreservice.ScoreService;

/**
 * Starts the app the way Android would, with Robolectric standing in for Android (800x480 landscape,
 * NATIVE graphics): the score service stand-in on 127.0.0.1 with the app pointed at it, then the
 * manifest's launcher activity. What the screen shows is written to target/wowstarter.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ScoreService service = new ScoreService(0);
		System.setProperty(ScorePoster.SERVICE_URL_PROPERTY, service.getUrl());
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (OutputStream out = new FileOutputStream("target/wowstarter.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + " with the score service stand-in at "
				+ service.getUrl() + "; the screen is in target/wowstarter.png");
		service.stop();
	}
}
