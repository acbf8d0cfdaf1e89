package com.belvilor.android.framework.store.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * 商品曝光事件
 */
public class LdpEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String id;
	public String pid;
	public String refer;
	public String color;
	public String model;
	public long rseq;
	public String query;
	/** 1 已上报 */
	public int isSend;
	public int position;
	public String otherInfo;

	public LdpEvent(String pid, int hash, String refer) {
		this.id = pid + "_" + hash + "_" + UUID.randomUUID();
		this.pid = pid;
		this.refer = refer;
	}

	public LdpEvent(String id, String pid, String refer, String color, String model, long rseq, String query,
			int isSend, int position, String otherInfo) {
		this.id = id;
		this.pid = pid;
		this.refer = refer;
		this.color = color;
		this.model = model;
		this.rseq = rseq;
		this.query = query;
		this.isSend = isSend;
		this.position = position;
		this.otherInfo = otherInfo;
	}
}
