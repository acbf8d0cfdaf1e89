/*
 * Holds one decoded push message. The @Expose fields mirror the payload keys. pushSource and refer
 * are filled in by the receiving service after parsing. The type constants choose which handler in
 * WqIntentService shows the message.
 */
package com.belvilor.android.general_child.push.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Video;

import java.io.Serializable;

import unnamed.BaseModel;

public class PushMessageContent extends BaseModel implements Serializable {

	/**
	 * Values of type; the service shows only these five.
	 */
	public static final int PUSH_VIDEO = 1;
	public static final int PUSH_TEXT = 0;
	public static final int PUSH_BABY_WANT = 19;
	public static final int PUSH_BABY_LIKE = 20;
	public static final int PUSH_PRODUCT = 22;

	private static final long serialVersionUID = -1227939717518142102L;
	/**
	 * title : 标题 desc : 描述 picUrl : 图片Url
	 */
	@Expose
	public String title;
	@Expose
	public String desc;
	@Expose
	public String picUrl;
	@Expose
	public String ctag;
	@Expose
	public String pushId;
	@Expose
	public String wid;
	@Expose
	public String ts;
	@Expose
	public String pid;
	@Expose
	public int type;// 0 纯文本通知;1 video
	/**
	 * Set to 1 for Getui after parsing.
	 */
	public int pushSource; // 1 个推
	public String refer;
	public Video notifyVideo;

	@Expose
	public String dataId;
}
