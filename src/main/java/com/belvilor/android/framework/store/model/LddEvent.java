package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 曝光事件
 */
public class LddEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String id;
	public String lid;
	public String uid;
	public String refer;
	public String ctag;
	public long rseq;
	public int position;
	/** 1 已上报 */
	public int isSend;
	public String otherinfo;

	public LddEvent(String id, String lid, String uid, String refer, String ctag, long rseq, int position,
			int isSend, String otherinfo) {
		this.id = id;
		this.lid = lid;
		this.uid = uid;
		this.refer = refer;
		this.ctag = ctag;
		this.rseq = rseq;
		this.position = position;
		this.isSend = isSend;
		this.otherinfo = otherinfo;
	}
}
