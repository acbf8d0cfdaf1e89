/*
 * Holds one travel photo with its picture addresses and optional audio clip, and lets callers warm
 * the image and audio caches ahead of display and time how long it has been on screen. A caller
 * must call updateDisplayTime when the photo appears before getDisplayTime gives a meaningful
 * duration.
 */
package com.belvilor.android.general_child.travel.model;

import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;

import unnamed.QuestionCardCache;
import unnamed.AudioFileCache;
import unnamed.AvatarLoader;
import unnamed.StringUtils;

public class TravelPhoto implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String picId;
	@Expose
	public String name;
	@Expose
	public String ctag;
	@Expose
	public String audioUrl;
	@Expose
	public String audioId;
	@Expose
	public int time;
	@Expose
	public String bigPicAddress;
	@Expose
	public String smallPicAddress;

	public String tid;
	private long startTime;

	/**
	 * Starts loading the large picture with no listener, so the result only warms the loader's
	 * cache; an empty address is skipped.
	 */
	public void preDownloadPic() {
		if (StringUtils.isNotEmpty(bigPicAddress)) {
			AvatarLoader.load(bigPicAddress, (ImageLoadingListener)null);
		}
	}

	public void cacheAudio(QuestionCardCache.AudioDownloadCallback cb) {
		if (StringUtils.isNotEmpty(audioUrl)) {
			AudioFileCache.getInstance().downloadAudioWithCallback(audioUrl, cb);
		}
	}
	
	/**
	 * True when the audio cache reports a non-empty local path for audioUrl, whether or not
	 * cacheAudio was called in this run.
	 */
	public boolean isAudioCache(){
	   String path=AudioFileCache.getInstance().getAudioPath(audioUrl);
	   return StringUtils.isNotEmpty(path);
	}

	/**
	 * Two photos count as the same when both the audio id and the picture id match; a null
	 * argument gives false.
	 */
	public boolean isSamePhoto(TravelPhoto photo) {
		return photo != null && photo.audioId.equals(audioId) && photo.picId.equals(picId);
	}

	public void updateDisplayTime() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Milliseconds since the last updateDisplayTime; if that was never called, startTime is 0, so
	 * the result is the current epoch time in milliseconds.
	 */
	public long getDisplayTime() {
		return System.currentTimeMillis() - startTime;
	}
}
