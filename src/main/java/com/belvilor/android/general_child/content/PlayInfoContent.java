/*
 * Details for one video: its ScanVideo info, playlist and topics, an optional XiaowaQuestion with
 * questionDisplayTime, the upvote state, a related Product and a success flag, all filled by Gson
 * from @Expose fields.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;
import com.belvilor.android.general_child.market.model.Product;

import java.util.List;

import unnamed.BaseContent;

public class PlayInfoContent extends BaseContent {

	@Expose
	public PlayList playList;
	@Expose
	public List<Topic> topics;
	@Expose
	public ScanVideo videoInfo;
	@Expose
	public XiaowaQuestion question;
	@Expose
	public boolean success;
	@Expose
	public boolean isUpvoted;
	@Expose
	public long questionDisplayTime;
	@Expose
	public Product product;
}
