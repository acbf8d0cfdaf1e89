package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The upload credentials sent by the server: where to send the file, under which key, with which
 * token, and until when (ms) they hold.
 */
public class STSData implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String uploadUrl;
	@Expose
	public String objectKey;
	@Expose
	public String securityToken;
	@Expose
	public long expiration;
}
