package com.belvilor.android.general_child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

/**
 * The start command (see the README), not a test: runs the app in Robolectric from the manifest's launcher
 * activity against the backend stand-in, follows the activities that start, prints each one and writes a PNG
 * of each screen under target/screens/. Robolectric plays no video: a started VideoView is prepared at once and
 * ends after a few seconds, as a short clip would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class StartApp {

	private static final int MAX_SCREENS = 8;
	private static final long SCREEN_MILLIS = 8000;
	private static final long VIDEO_MILLIS = 3000;
	private static final long SHOT_MILLIS = 2000;

	@Test
	public void start() throws Exception {
		Backend backend = Backend.startForApp();
		try {
			File dir = new File("target/screens");
			dir.mkdirs();
			for (File old : dir.listFiles()) {
				old.delete();
			}
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				File png = new File(dir, String.format("%02d_%s.png", n, type.getSimpleName()));
				System.out.println("screen " + n + ": " + type.getName() + " -> target/screens/" + png.getName());
				intent = run(activity, png);
			}
		} finally {
			backend.stop();
		}
	}

	/**
	 * Runs the main looper, clock included, until the activity starts another one or its time is up; the
	 * screenshot is taken once the screen has had time to load, or before it leaves.
	 */
	private Intent run(Activity activity, File png) throws Exception {
		long videoStart = -1;
		for (long t = 0; t < SCREEN_MILLIS; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
			VideoView video = playingVideo(activity.getWindow().getDecorView());
			if (video != null) {
				ShadowVideoView shadow = shadowOf(video);
				if (videoStart < 0) {
					videoStart = t;
					if (shadow.getOnPreparedListener() != null) {
						shadow.getOnPreparedListener().onPrepared(null);
					}
				} else if (t - videoStart >= VIDEO_MILLIS && shadow.getOnCompletionListener() != null) {
					shadow.getOnCompletionListener().onCompletion(null);
					videoStart = -1;
				}
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if ((next != null || t == SHOT_MILLIS) && !png.exists()) {
				screenshot(activity, png);
			}
			if (next != null && next.getComponent() != null) {
				return next;
			}
		}
		return null;
	}

	private static VideoView playingVideo(View view) {
		if (view instanceof VideoView && shadowOf((VideoView) view).getCurrentVideoState() == ShadowVideoView.START) {
			return (VideoView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				VideoView found = playingVideo(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() <= 0 || root.getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
