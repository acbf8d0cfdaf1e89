/*
 * Pending feedback entry kept in table feedback until FeedbackTask posts it; the database assigns
 * id on insert.
 */
package com.belvilor.android.general_child.feedback;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "feedback")
public class Feedback {

	@DatabaseField(generatedId = true)
	public long id;
	@DatabaseField
	public int feedbackType;
	@DatabaseField
	public String info;
	@DatabaseField
	public String contact;
	@DatabaseField
	public String preInfoIds;
	/**
	 * When videoWid is set, FeedbackTask also sends videoTitle and videoUrl.
	 */
	@DatabaseField
	public String videoWid;
	@DatabaseField
	public String videoTitle;
	@DatabaseField
	public String videoUrl;
	/**
	 * 客户端自定义反馈id
	 */
	@DatabaseField
	public String sessId;
	@DatabaseField
	public String messageId;
}
