/*
 * Gson-exposed response body pairing a success flag with a BabyInfoContent; toString renders both
 * fields on one braced line.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;

import unnamed.BaseContent;

public class GetBabyInfoContent extends BaseContent{

	@Expose
	public boolean success;
	@Expose
	public BabyInfoContent babyInfo;

	@Override
	public String toString() {
		return "GetBabyInfoContent{" +
				"success=" + success +
				", babyInfo=" + babyInfo +
				'}';
	}
}
