package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * The upload credentials sent by the server.
 */
public class STSData implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
}
