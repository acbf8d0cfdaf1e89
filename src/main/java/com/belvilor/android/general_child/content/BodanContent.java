/*
 * Bodan response: one bodan PlayList and a list of them, topics, KeepVideo entries, and rels, in
 * which each VideoBodanId links a video wid to a bodanId.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

import unnamed.BaseContent;

public class BodanContent extends BaseContent {

	/**
	 * 一个视频和所在波单的关系
	 */
	public class VideoBodanId {
		@Expose
		public String wid;
		@Expose
		public String bodanId;
	}

	@Expose
	public boolean success;
	@Expose
	public PlayList bodan;
	@Expose
	public List<PlayList> bodans;
	@Expose
	public List<Topic> topics;
	@Expose
	public List<KeepVideo> videos;
	@Expose
	public List<VideoBodanId> rels;
}
