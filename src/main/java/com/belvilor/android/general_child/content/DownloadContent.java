/*
 * Describes one file to download: the source url, the destination path, an optional version and a
 * type code, with priority starting at 0.
 */
package com.belvilor.android.general_child.content;

/**
 * 下载文件内容
 */
public class DownloadContent {

	public String url;

	public String version;

	public String desFilePath;

	public int priority = 0;

	/**
	 * 文件类型
	 */
	public int type;

	/**
	 * This form sets type to 0 and leaves version null.
	 */
	public DownloadContent(String url, String desFilePath) {
		this.url = url;
		this.desFilePath = desFilePath;
		this.type = 0;
	}
	
	public DownloadContent(String url, String desFilePath,
			String version, int type) {
		this.url = url;
		this.desFilePath = desFilePath;
		this.type = type;
		this.version = version;
	}
}
