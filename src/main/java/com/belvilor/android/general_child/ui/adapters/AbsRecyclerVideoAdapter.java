/*
 * Adds to the base adapter the values written into analytics events: query, referring ids and a
 * video, each set through its own setter. reportEvent builds an LdwEvent for a given video and
 * stores it through the LdwEventDao that DaoManager returns.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;

import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.ui.BaseActivity;

import unnamed.DaoManager;

public abstract class AbsRecyclerVideoAdapter<T> extends AbsRecyclerAdapter<T> {


	protected Video video;
	protected String referWid;
	public String query;
	public String referCid;

	public AbsRecyclerVideoAdapter(Context context, String pageTag) {
		super(context, pageTag);
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public void setReferWid(String referWid) {
		this.referWid = referWid;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setReferCid(String referCid) {
		this.referCid = referCid;
	}
	/**
	 * The event takes wid and ctag from v and v.hashCode() as its fourth argument, then copies
	 * this adapter's current query and refer fields, so those setters must run before reporting;
	 * rseq is filled only when the context is a BaseActivity.
	 */
	protected void reportEvent(Video v, String eventName, String ext, int pos) {
		LdwEvent event = new LdwEvent(v.wid, eventName, v.ctag, v.hashCode(), ext);
		event.position = pos;
		event.referCid = referCid;
		event.query = query;
		event.referWid = referWid;
		if (context instanceof BaseActivity) {
			event.rseq = ((BaseActivity) context).getRseq();
		}
		DaoManager.getDao(LdwEventDao.class).saveEntity(event);
	}
}
