package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 观看历史
 */
public class HisVideo extends ScanVideo implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	/** 上次播放位置, -1 表示已看完 */
	@Expose
	public long msec;
	/** 已下载视频的最长观看时长(秒) */
	@Expose
	public long maxWatchDuration;
	/** 1 表示播放的是本地文件 */
	@Expose
	public int localWatch;

	public HisVideo() {
	}

	/**
	 * A record of watching video now.
	 */
	public HisVideo(Video video) {
		super(video);
		this.updateTime = System.currentTimeMillis();
	}

	public void setLocalWatch(int localWatch) {
		this.localWatch = localWatch;
	}
}
