package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 缓存(下载)的视频
 */
public class KeepVideo extends DownloadableVideo implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	/** 1 等待下载, 2 已加入下载 */
	public int keepDownload;
	public long seqEvent;
	/** 缓存时间, 列表按它倒序排列 */
	public long favtime;

	public KeepVideo() {
	}

	public KeepVideo(Video video) {
		super(video);
	}
}
