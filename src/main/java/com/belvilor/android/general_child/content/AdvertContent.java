/*
 * Ad response parsed with Gson: a result flag and message, two WaquAdvertisement records
 * (waquAdvert and forceApp), a skip rule, an ad type, live data, a duration and an image url.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_child.ad.model.WaquAdvertisement;

import unnamed.BaseContent;

public class AdvertContent extends BaseContent {
	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public String adid;
	@Expose
	public WaquAdvertisement waquAdvert;
	@Expose
	public WaquAdvertisement forceApp;
	/**
	 * Codes 0 to 3 match the named int constants at the end of the class.
	 */
	@Expose
	public int skipType;// 0 不能跳过 1 可以跳过 2 登陆后跳过 3下载APP推荐
	@Expose
	public String adType;
	@Expose
	public String preurl;
	@Expose
	public Live live;
	@Expose
	public int duration;
	@Expose
	public String imgUrl;

	/**
	 * The "waqu" and "vad" values here are the same as those in BaseAdConfigContent.
	 */
	public static final String TYPE_WAQU_ADVERT = "waqu_ad";
	public static final String TYPE_WAQU_VIDEO_AD = "vad";// 视频广告
	public static final String TYPE_WAQU_SOURCE = "waqu";

	public static final int CAN_NOT_SKIP = 0;
	public static final int CAN_SKIP = 1;
	public static final int LOGIN_SKIP = 2;
	public static final int DOWNLOAD_OPEN_APP_SKIP = 3;
}
