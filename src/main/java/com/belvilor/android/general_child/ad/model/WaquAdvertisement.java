/*
 * Serializable ad record parsed with Gson; DownloadApkManager reads its url, packageName,
 * versionCode, adid and title to run and log APK downloads.
 */
package com.belvilor.android.general_child.ad.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class WaquAdvertisement implements Serializable {

	/**
	 * A fixed UID keeps Java serialization from rejecting stored objects after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String title;
	@Expose
	public String desc;
	@Expose
	public String imageUrl;
	/**
	 * DownloadApkManager uses this url as the key for queued downloads and for matching download
	 * callbacks.
	 */
	@Expose
	public String url;  //链接 下载apk的链接
	@Expose
	public String adid;
	@Expose
	public String clickText;
	@Expose
	public String source;
	@Expose
	public String videoUrl;
	@Expose
	public String appName;
	@Expose
	public int action;
	/**
	 * packageName and versionCode together name the saved APK file.
	 */
	@Expose
	public String packageName;
	@Expose
	public String versionCode;
	@Expose
	public List<String> descList;
	@Expose
	public boolean isDownloadTip;
	
	/**
	 * Values that the action field takes.
	 */
	public static final int TYPE_ACTION_DOWNLOAD = 1; // 下载
	public static final int TYPE_ACTION_WAP = 2; // 浏览网页
	public static final String TYPE_SOURCE_WAQU = "waqu";
	public static final String TYPE_SOURCE_SOUGOU = "sogou";
}
