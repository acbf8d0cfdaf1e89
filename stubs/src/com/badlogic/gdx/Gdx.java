package com.badlogic.gdx;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.belvilor.android.general_child.WaquApplication;

import java.io.File;

/**
 * Stands in for libGDX's Gdx (com.badlogic.gdx.Gdx): the engine's global app, gl, graphics, files
 * and audio. There is no GL thread here: runnables posted to app run on the main looper, gl clears
 * nothing, internal files are the app's assets and music plays through
 * android.media.MediaPlayer.
 */
public class Gdx {
	public static final Application app = new Application();
	public static final GL20 gl = new GL20();
	public static final Graphics graphics = new Graphics();
	public static final Files files = new Files();
	public static final Audio audio = new Audio();

	public static class Application {
		private Handler handler;

		public synchronized void postRunnable(Runnable runnable) {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			handler.post(runnable);
		}
	}

	public static class GL20 {
		public void glClearColor(float red, float green, float blue, float alpha) {
		}

		public void glClear(int mask) {
		}
	}

	public static class Graphics {
		private static final float MAX_FRAME_TIME = 0.1f;
		private long lastFrameTime = -1;

		/**
		 * Seconds since the previous call, the time of one frame: 0 on the first call and at most
		 * MAX_FRAME_TIME, so a time without calls (nothing drawn) counts as one frame.
		 */
		public synchronized float getDeltaTime() {
			long now = SystemClock.uptimeMillis();
			float delta = lastFrameTime < 0 ? 0 : Math.min((now - lastFrameTime) / 1000f, MAX_FRAME_TIME);
			lastFrameTime = now;
			return delta;
		}
	}

	public static class Files {
		/**
		 * A path inside the app's assets.
		 */
		public FileHandle internal(String path) {
			return new FileHandle(path, WaquApplication.getInstance().getAssets());
		}

		/**
		 * A path on external storage; an absolute path is taken as it is.
		 */
		public FileHandle external(String path) {
			File file = new File(path);
			if (!file.isAbsolute()) {
				file = new File(android.os.Environment.getExternalStorageDirectory(), path);
			}
			return new FileHandle(file);
		}
	}

	public static class Audio {
		public Music newMusic(FileHandle file) {
			return new Music(file);
		}
	}
}
