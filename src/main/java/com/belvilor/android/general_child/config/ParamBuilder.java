/*
 * Builds the name-value list for API query strings. The constructor seeds a timestamp, partner,
 * app name, app version, a hash and a sid, and append adds more pairs in order. TopicLike passes
 * getParamList to WaquAPI.parseGetUrl. Each builder's timestamp is fixed when the builder is
 * created.
 */
package com.belvilor.android.general_child.config;

import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import unnamed.DeviceHelper;
import unnamed.PrefUtils;
import unnamed.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 针对接口的数据
 * 
 */
public class ParamBuilder {

	//具有接口特性
	public static final String START = "start";
	public static final String SIZE = "size";
	public static final String PAGE = "page";
	public static final String SID = "sid";
	//单页的数量大小
	public static final int PAGE_SIZE = 10;
	public static final int PAGE_SIZE_BIG = 5;
	public static final int PLAYLIST_SIZE = 50;

	private ArrayList<NameValuePair> params;

	public ParamBuilder() {
		params = new ArrayList<NameValuePair>();
		String ts = String.valueOf(System.currentTimeMillis());
		//构建基础数据
		params.add(new BasicNameValuePair("ts", ts));                                   //时间戳
		params.add(new BasicNameValuePair("partner", Config.PARTNER_ID));               //partner
		params.add(new BasicNameValuePair("appName", Config.CLIENT_TAG));               //appName: 客户端名称
		params.add(new BasicNameValuePair("appV", Application.getInstance().getVersionName()));    //appV
		// The hash input is the package name, then the client tag, then the same ts added above,
		// so ts and hash always match within one builder.
		params.add(new BasicNameValuePair("hash", Config.generalPbKey(Application.getInstance().getPackageName() + Config.CLIENT_TAG + ts)));   //hash



		//登陆状态下：登陆id ，否则：mac/设备id
		String sid = PrefUtils.getStringPrefs(Constants.LOGIN_UID, "");  //登陆id
		// An empty or missing login id falls back to the MAC address.
		if (TextUtils.isEmpty(sid)) {   //mac/设备id
			sid = DeviceHelper.getMacAddress();
		}
		//添加到基本参数中
		params.add(new BasicNameValuePair("sid", sid));
	}

	/**
	 * 添加参数，值为空时不添加
	 */
	public void append(String key, String value) {
		// Values that StringUtils.isNull reports are skipped, while the numeric overloads below
		// always add. Pairs are appended and never replaced, so a repeated key appears twice.
		if (!StringUtils.isNull(value)) {
			params.add(new BasicNameValuePair(key, value));
		}
	}

	public void append(String key, long value) {
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}

	public void append(String key, int value) {
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}

	public void append(String key, double value) {
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}

	/**
	 * 获得参数
	 */
	public List<NameValuePair> getParamList() {
		// Returns the builder's own list rather than a copy, so later appends change it too.
		return params;
	}

	public void clear() {
		// Also removes the base pairs, including ts, hash and sid.
		params.clear();
	}
}
