package com.belvilor.android.framework.store.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * 运营位曝光事件
 */
public class LBannerEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String id;
	public String opid;
	public String qdid;
	public String type;
	public String refer;
	public String referCid;
	public int position;
	/** 1 已上报 */
	public int isSend;
	public long rseq;

	public LBannerEvent() {
	}

	public LBannerEvent(String hash, String opid, String refer, long rseq) {
		this.id = opid + "_" + hash + "_" + UUID.randomUUID();
		this.opid = opid;
		this.refer = refer;
		this.rseq = rseq;
	}
}
