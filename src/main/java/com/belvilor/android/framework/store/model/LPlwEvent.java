package com.belvilor.android.framework.store.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * 播单曝光事件
 */
public class LPlwEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String id;
	public String plid;
	public String wids;
	public String cid;
	public String ctag;
	public String refer;
	public String referCid;
	public String query;
	/** 更新集数 */
	public long syb;
	public int position;
	/** 1 已上报 */
	public int isSend;
	public long rseq;
	public String otherInfo;

	public LPlwEvent() {
	}

	public LPlwEvent(String plid, int hash, String refer) {
		this.id = plid + "_" + hash + "_" + UUID.randomUUID();
		this.plid = plid;
		this.refer = refer;
	}
}
