package com.belvilor.android.framework.store.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * 频道曝光事件
 */
public class LpwEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String id;
	public String cid;
	public String refer;
	public int position;
	/** 1 已上报 */
	public int isSend;
	public long rseq;

	public LpwEvent() {
	}

	public LpwEvent(String cid, int hash, String refer) {
		this.id = cid + "_" + hash + "_" + UUID.randomUUID();
		this.cid = cid;
		this.refer = refer;
	}
}
