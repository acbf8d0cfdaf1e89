/*
 * Ad configuration response: named style codes, ad source tags, an AdConfig that names the id and
 * source for the splash, feed, pause and pre-roll slots, and an adGet switch.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;

import unnamed.BaseContent;

public class BaseAdConfigContent extends BaseContent {

	/**
	 * 小图广告样式
	 */
	public static final int AD_LITTLE_STYLE = 0;

	/**
	 * 大图广告样式
	 */
	public static final int AD_BIG_STYLE = 1;

	/**
	 * 广告播放后滑入样式
	 */
	public static final int AD_CONTINUE_PLAY_STYLE = 4;

	/**
	 * 广告播放到首页底部样式
	 */
	public static final int AD_CONTINUE_FALL_STYLE = 5;

	/**
	 * Source tag values; compare them with source strings as exact text.
	 */
	public static final String TYPE_BAIDU_SOURCE = "baidu";

	public static final String TYPE_WAQU_SOURCE = "waqu";
	public static final String TYPE_WAQU_VIDEO_AD = "vad";
	public static final String TYPE_WAQU_LIVE_SOURCE = "wqlive";
	public static final String TYPE_GDT_SOURCE = "gdt";

	/**
	 * The style codes above are 0, 1, 4 and 5, with no 2 or 3.
	 */
	@Expose
	public AdConfig adConfig;

	/**
	 * Starts as true, so an object built without this value reads as true.
	 */
	@Expose
	public boolean adGet = true;

	/**
	 * Each slot holds its own id and source, so one slot's settings can change without touching
	 * the others.
	 */
	public static class AdConfig {

		@Expose
		public Splash splash; // 开屏
		@Expose
		public DataSource dataFlow; // 信息流
		@Expose
		public DataSource dataPause;// 暂停
		@Expose
		public DataSource dataPre;// 前贴片

	}

	public class DataSource {

		@Expose
		public String id;
		@Expose
		public String source;
	}

	public static class Page {

		@Expose
		public int start;
		@Expose
		public int interval;
		@Expose
		public boolean loop;
		@Expose
		public int styleId;
	}

	/**
	 * Splash carries the same id and source as DataSource, plus an adId, a duration and a skip
	 * flag.
	 */
	public class Splash {

		@Expose
		public String id;
		@Expose
		public String source;
		@Expose
		public String adId;
		@Expose
		public int duration;
		@Expose
		public boolean skip;
	}

	
}
