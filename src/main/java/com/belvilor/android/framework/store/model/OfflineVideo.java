/*
 * Builds the row kept in the ol_video table for a video saved for offline use: the copy
 * constructor takes over a Video's fields, picks a cid and stamps the time of copying.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;

import unnamed.ToastUtils;

@DatabaseTable(tableName = "ol_video")
public class OfflineVideo extends DownloadableVideo {

	private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * ORMLite builds rows it reads back through a no-argument constructor, so this one must stay.
	 */
	public OfflineVideo() {
	}
	
	public OfflineVideo(Video v) {
		this.wid = v.wid;
		this.title = v.title;
		this.flashUrl = v.flashUrl;
		this.imgUrl = v.imgUrl;
		this.bigImgUrl = v.bigImgUrl;
		this.watchCount = v.watchCount;
		this.favCount = v.favCount;
		this.createTime = v.createTime;
		this.uploadTime = v.uploadTime;
		this.fileSize = v.fileSize;
		this.url = v.url;
		this.urls = v.urls;
		this.topicids = v.topicids;
		this.duration = v.duration;
		this.tags = v.tags;
		this.imdbScore = v.imdbScore;
		this.sourceType = v.sourceType;
		this.preview = v.preview;
		this.videoSize = v.videoSize;
		this.ctag = v.ctag;
		this.slow = v.slow;
		this.loop = v.loop;
		this.playlist = v.playlist;
		// Taken through getPlayUrls() rather than the field, so whatever that getter returns is
		// what gets stored.
		this.playUrls = v.getPlayUrls();
		
		// Without topic ids v.cid is kept; otherwise the first topic id replaces it, so topic order
		// decides the stored cid.
		this.cid = ToastUtils.isEmpty(v.topicids) ? v.cid : v.topicids[0];
		// Wall-clock milliseconds at copy time, not a value carried over from v.
		this.updateTime = System.currentTimeMillis();
	}
}
