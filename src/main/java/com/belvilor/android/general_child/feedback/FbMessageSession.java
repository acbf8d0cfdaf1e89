/*
 * Feedback session record that is stored in table fb_ms, filled from JSON through its @Expose
 * fields, and implements Serializable. messageId is the table's primary key.
 */
package com.belvilor.android.general_child.feedback;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fb_ms")
public class FbMessageSession implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	/**
	 * 会话id
	 */
	@Expose
	@DatabaseField(id = true)
	public long messageId;
	/**
	 * 会话内容
	 */
	@Expose
	@DatabaseField
	public String message;
	/**
	 * 会话标题
	 */
	@Expose
	@DatabaseField
	public String title;
	@Expose
	@DatabaseField
	public int type;
	/**
	 * 客户端自定义反馈id
	 */
	@Expose
	@DatabaseField
	public String sessId;
	/**
	 * 预设语
	 */
	@Expose
	@DatabaseField
	public String selectedPresets;
	@Expose
	@DatabaseField
	public int newCount;
	@DatabaseField
	public String imgUrl;
	@DatabaseField
	public String url;
	@Expose
	@DatabaseField
	public long createTime;
}
