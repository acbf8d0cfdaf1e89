/*
 * Plays short clips with MediaPlayer. A path is used as a file if one exists there and otherwise
 * as an asset name, and start, end and failure are reported through one ItsSpeechCallback. Each
 * play releases the previous player first, so only one player is held at a time. The duration
 * given to play is only stored and passed back in onStart.
 */
package com.belvilor.android.general_child.semantic;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;

import unnamed.LogUtils;

/**
 * TTS play for the product audio
 */
public class TtsSpeecher implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener{
	private static final String TAG = "TtsSpeecher";
	private MediaPlayer mMediaPlayer;
	private Context mContext;
	private int mDuration;
	private ItsSpeechCallback mItsSpeechCallback;

	public TtsSpeecher(Context context) {
		this.mContext = context;
	}

	public void setTtsSpeechCallback(ItsSpeechCallback ttsSpeechCallback) {
		this.mItsSpeechCallback = ttsSpeechCallback;
	}

	public void play(int duration, String audioPath) {
		mDuration = duration;
		play(audioPath);
	}

	private void play(String audioUrl) {
		// An empty or null path reports onError at once without touching the current player.
		if(TextUtils.isEmpty(audioUrl)){
			LogUtils.d("---TtsSpeecher-playException---path is Empty");
			if(mItsSpeechCallback != null) {
				mItsSpeechCallback.onError();
			}
			return;
		}
		try {
			// Releases any earlier player before a new one is built.
			stop();
			mMediaPlayer = new MediaPlayer();
			File file = new File(audioUrl);
			if(file.exists()){
				mMediaPlayer.setDataSource(audioUrl);
			}else{
				// openFd throws for compressed assets; the catch then reports onError.
				AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd(audioUrl);
				mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
				assetFileDescriptor.close();
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			// prepare blocks until the clip is loaded.
			mMediaPlayer.prepare();
			mMediaPlayer.start();

		} catch (Exception e) {
			// Any failure releases the half-built player and reports onError.
			LogUtils.d("---TtsSpeecher-playException---path="+audioUrl);
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if(mItsSpeechCallback != null) {
				mItsSpeechCallback.onError();
			}
			LogUtils.e(e);
		}
	}
	public void stop() {
		if (mMediaPlayer != null) {
			// stop throws IllegalStateException in some player states; catching it lets release
			// still run.
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				LogUtils.e(e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if(mItsSpeechCallback != null) {
			mItsSpeechCallback.onStart(mDuration);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mItsSpeechCallback != null) {
			mItsSpeechCallback.onEnd();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
		LogUtils.d("---TtsSpeecher-play onError---");
		if(mItsSpeechCallback != null) {
			mItsSpeechCallback.onError();
		}
		// Returning false tells MediaPlayer the error was not handled, so it also calls
		// onCompletion and the callback receives onEnd after onError.
		return false;
	}

	public interface ItsSpeechCallback{
		void onStart(int duration);
		void onEnd();
		void onError();
	}
}
