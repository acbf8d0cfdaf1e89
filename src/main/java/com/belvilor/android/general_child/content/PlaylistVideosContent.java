/*
 * Serializable playlist page: the query, the qudan PlayList, topics, a video list, a total count,
 * the paging values last_pos and start_pos, and like state, along with loadType and needLocate
 * from AbstractPlayCardContent.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaylistVideosContent extends AbstractPlayCardContent implements Serializable {

	/**
	 * A fixed UID keeps stored serialized forms readable across compatible class changes.
	 */
	private static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public String query;
	
	@Expose
	public int last_pos;
	
	@Expose
	public List<Topic> topics;
	
	@Expose
	public ArrayList<ScanVideo> videos;
	
	/**
	 * The JSON key qudan fills playlist.
	 */
	@Expose
	@SerializedName("qudan")
	public PlayList playlist;
	
	@Expose
	public int total;
	
	@Expose
	public int start_pos;
	
	@Expose
	public boolean isLike; // 点赞状态 是否点赞
	
	@Expose
	public boolean isLikeAble; // 是否能点赞
}
