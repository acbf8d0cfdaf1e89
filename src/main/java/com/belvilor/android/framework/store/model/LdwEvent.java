package com.belvilor.android.framework.store.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * 视频曝光事件
 */
public class LdwEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String id;
	public String wid;
	public String cid;
	public String ctag;
	public String refer;
	public String referWid;
	public String referCid;
	public String query;
	public int position;
	public int offlineable;
	public int keepable;
	public int autoOffline;
	/** 1 已上报 */
	public int isSend;
	public long rseq;
	public String otherInfo;

	public LdwEvent() {
	}

	/**
	 * Each event gets its own id, so one video shown twice is logged twice.
	 */
	public LdwEvent(String wid, String cid, String ctag, int hash, String refer) {
		this.id = wid + "_" + hash + "_" + UUID.randomUUID();
		this.wid = wid;
		this.cid = cid;
		this.ctag = ctag;
		this.refer = refer;
	}
}
