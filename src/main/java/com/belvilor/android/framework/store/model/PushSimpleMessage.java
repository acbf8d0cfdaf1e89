package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * A push message already received, kept to drop repeated deliveries.
 */
public class PushSimpleMessage implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String pushId;
	/** 1 个推 */
	public int pushSource;
	public long time;

	public PushSimpleMessage(String pushId, int pushSource, long time) {
		this.pushId = pushId;
		this.pushSource = pushSource;
		this.time = time;
	}
}
