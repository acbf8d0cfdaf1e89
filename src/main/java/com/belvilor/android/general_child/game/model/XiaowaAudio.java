/*
 * Describes one downloadable question audio clip with Gson-exposed fields and checks its local
 * cache. The cached file is the one GifDownloader.buildFile maps downloadUrl to inside
 * CacheCleaner's audio folder; getAudioPath returns its absolute path, or an empty string if it
 * does not exist, which makes isAudioCached false.
 */
package com.belvilor.android.general_child.game.model;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.Serializable;

import unnamed.CacheCleaner;
import unnamed.QuestionCardCache;
import unnamed.GifDownloader;
import unnamed.StringUtils;

public class XiaowaAudio implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String audioId;
	@Expose
	public int time;
	@Expose
	public String downloadUrl;
	
	public void preDownloadAudio(QuestionCardCache.AudioDownloadCallback callback) {
		if(StringUtils.isNotEmpty(downloadUrl)) {
			GifDownloader.getInstance().download(downloadUrl, CacheCleaner.getAudioDir(), callback);
		}
	}
	
	public boolean isAudioCached() {
		return StringUtils.isNotEmpty(getAudioPath());
	}

	public boolean isUseAudioCache(String path) {
		// Compares path with the cached file's name only, not its folder; a null path throws
		// NullPointerException when downloadUrl is set.
		if(StringUtils.isEmpty(downloadUrl)) {
			return false;
		} else {
			String urlFileName = GifDownloader.getInstance().buildFile(true, downloadUrl, CacheCleaner.getAudioDir()).getName();
			return path.equals(urlFileName);
		}
	}

	public String getAudioPath() {
		File file = GifDownloader.getInstance().buildFile(true, downloadUrl, CacheCleaner.getAudioDir());
		if(file.exists()) {
			return file.getAbsolutePath();
		} else {
			return "";
		}
	}
}
