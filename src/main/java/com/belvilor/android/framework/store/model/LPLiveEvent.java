package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 直播曝光事件
 */
public class LPLiveEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String id;
	public String lsid;
	public String uid;
	public int liveStatus;
	public String ctag;
	public String refer;
	public int position;
	/** 1 已上报 */
	public int isSend;
	public long rseq;
	public String otherInfo;
}
