package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 卡片点击事件
 */
public class LcwEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String id;
	public String lid;
	public String refer;
	public int position;
	/** 1 已上报 */
	public int isSend;
	public String otherinfo;
	public long rseq;

	public LcwEvent(String id, String lid, String refer, int position, int isSend, String otherinfo, long rseq) {
		this.id = id;
		this.lid = lid;
		this.refer = refer;
		this.position = position;
		this.isSend = isSend;
		this.otherinfo = otherinfo;
		this.rseq = rseq;
	}
}
