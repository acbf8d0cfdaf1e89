package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

import unnamed.DaoManager;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * 播单(趣单/波单)
 */
public class PlayList implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String image;
	@Expose
	public int total;
	@Expose
	public long update;
	@Expose
	public long update_count;
	@Expose
	public int favCount;
	@Expose
	public long watchCount;
	@Expose
	protected long createTime;
	@Expose
	public String lastVideoWid;
	@Expose
	public String wids;
	@Expose
	public long favtime;
	@Expose
	public String cid;
	@Expose
	public int status;
	@Expose
	public String orderby;
	@Expose
	public int type;
	@Expose
	public String ctag;
	@Expose
	public boolean isBodan;
	@Expose
	public long updateTime;
	@Expose
	public boolean liked;
	@Expose
	public List<ScanVideo> videos;
	@Expose
	public String[] topicids;
	@Expose
	public boolean isPinned;
	@Expose
	public boolean inSubFlow;
	@Expose
	public Topic topic;
	@Expose
	public boolean makeQudan;

	public PlayList() {
	}

	public PlayList(String id, String name, String image, int total, long update, long update_count,
			int favCount, long watchCount, long createTime, String lastVideoWid, String wids, long favtime,
			String cid, int status, String orderby, int type, String ctag, boolean isBodan, long updateTime,
			boolean liked) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.total = total;
		this.update = update;
		this.update_count = update_count;
		this.favCount = favCount;
		this.watchCount = watchCount;
		this.createTime = createTime;
		this.lastVideoWid = lastVideoWid;
		this.wids = wids;
		this.favtime = favtime;
		this.cid = cid;
		this.status = status;
		this.orderby = orderby;
		this.type = type;
		this.ctag = ctag;
		this.isBodan = isBodan;
		this.updateTime = updateTime;
		this.liked = liked;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * The topic of the first of topicids, or else of the first cid, loaded from TopicDao.
	 */
	public Topic getTopic() {
		String[] cids = topicids;
		if (ToastUtils.isEmpty(cids)) {
			if (TextUtils.isEmpty(cid)) {
				return null;
			}
			cids = cid.split(",");
		}
		topic = DaoManager.getDao(TopicDao.class).load(cids[0]);
		return topic;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof PlayList && id != null && id.equals(((PlayList) o).id);
	}

	@Override
	public int hashCode() {
		return 17 * 31 + (StringUtils.isEmpty(id) ? 0 : id.hashCode());
	}
}
