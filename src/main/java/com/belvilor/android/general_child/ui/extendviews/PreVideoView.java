package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.VideoView;

import com.belvilor.android.framework.download.PreviewDownloader;
import com.belvilor.android.framework.store.model.Video;

import unnamed.ApkInstaller;
import unnamed.FileDownloader;
import unnamed.LogUtils;
import unnamed.PrefUtils;

/**
 * Plays the short preview of a video inside a list card. The preview is fetched into the preview
 * folder first and played from there, so a second showing needs no network. The sound follows
 * the preview mute setting, muted when unset.
 */
public class PreVideoView extends VideoView {

	private MediaPlayer mPlayer;
	private MediaPlayer.OnPreparedListener mPreparedListener;
	private PreviewDownloader.OnRreviewDownloadProgress mProgressListener;
	private boolean mDownloadStopped;
	private String mPendingPath;

	public PreVideoView(Context context) {
		super(context);
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPlayer = mp;
				mute(PrefUtils.getBooleanPrefs("flag_pre_view_mute", true));
				if (mPreparedListener != null) {
					mPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mPreparedListener = l;
	}

	public void setOnReceiveProgress(PreviewDownloader.OnRreviewDownloadProgress l) {
		mProgressListener = l;
	}

	public void openVideo(Video video) {
		final String path = ApkInstaller.getPreviewDir() + video.wid + ".mp4";
		mDownloadStopped = false;
		mPendingPath = path;
		if (ApkInstaller.downloadPreviewVideo(video.wid)) {
			setVideoPath(path);
			return;
		}
		new FileDownloader().download(video.preview, path, new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (mDownloadStopped || !path.equals(mPendingPath)) {
					return true;
				}
				if (msg.what == FileDownloader.MSG_PROGRESS && mProgressListener != null) {
					mProgressListener.onProgress(msg.arg1);
				} else if (msg.what == FileDownloader.MSG_FINISH) {
					if (mProgressListener != null) {
						mProgressListener.onProgress(100);
					}
					setVideoPath(path);
				}
				return true;
			}
		}));
	}

	public void mute(boolean mute) {
		if (mPlayer == null) {
			return;
		}
		float volume = mute ? 0f : 1f;
		try {
			mPlayer.setVolume(volume, volume);
		} catch (IllegalStateException e) {
			LogUtils.e(e);
		}
	}

	/**
	 * The view stops listening; a fetch under way still ends in the preview folder, for the next
	 * showing.
	 */
	public void stopDownload() {
		mDownloadStopped = true;
	}
}
