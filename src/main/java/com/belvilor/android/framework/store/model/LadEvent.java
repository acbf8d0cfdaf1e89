package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 广告曝光事件
 */
public class LadEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String id;
	public String adid;
	public String title;
	public String type;
	public String refer;
	public int position;
	/** 1 已上报 */
	public int isSend;
	public long rseq;
	public String otherinfo;
}
