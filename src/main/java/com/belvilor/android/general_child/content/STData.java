/*
 * Gson response wrapping one STSData payload together with an integer code.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.STSData;

import unnamed.BaseContent;

public class STData extends BaseContent {

	@Expose
	public STSData data;
	@Expose
	public int code;
}
