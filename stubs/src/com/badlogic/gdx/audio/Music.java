package com.badlogic.gdx.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;

import unnamed.LogUtils;

/**
 * Stands in for libGDX's Music (com.badlogic.gdx.audio.Music, AndroidMusic on Android): one sound
 * file played through android.media.MediaPlayer. Creation fails, as in the engine, when the file
 * can't be opened.
 */
public class Music {
	private MediaPlayer player;
	private boolean prepared;

	public Music(FileHandle file) {
		player = new MediaPlayer();
		try {
			if (file.file() != null) {
				player.setDataSource(file.file().getPath());
			} else {
				AssetFileDescriptor descriptor = file.openAssetFd();
				try {
					player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				} finally {
					descriptor.close();
				}
			}
			player.prepare();
			prepared = true;
		} catch (IOException | RuntimeException e) {
			player.release();
			player = null;
			throw new RuntimeException("Error loading audio file: " + file, e);
		}
	}

	public void play() {
		if (player == null || player.isPlaying()) {
			return;
		}
		try {
			if (!prepared) {
				player.prepare();
				prepared = true;
			}
			player.start();
		} catch (IOException | IllegalStateException e) {
			LogUtils.log(e);
		}
	}

	public void stop() {
		if (player == null) {
			return;
		}
		if (prepared) {
			player.stop();
		}
		prepared = false;
	}

	public boolean isPlaying() {
		if (player == null) {
			return false;
		}
		try {
			return player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public void dispose() {
		if (player == null) {
			return;
		}
		player.release();
		player = null;
	}
}
