package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * A video that can be downloaded to the device, with the state of its download.
 */
public class DownloadableVideo extends ScanVideo implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	/** 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed */
	public int downloadStatus;
	public int tryCount;
	public int scaned;

	public DownloadableVideo() {
	}

	public DownloadableVideo(String wid) {
		super(wid);
	}

	public DownloadableVideo(Video video) {
		super(video);
	}
}
