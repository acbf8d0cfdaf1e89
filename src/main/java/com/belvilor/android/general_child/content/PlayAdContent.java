/*
 * Playback ad response: a success flag, a PlayAdBanner, and a pre AdvertContent parsed in the same
 * object.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.general_child.ad.model.PlayAdBanner;

import unnamed.BaseContent;

public class PlayAdContent extends BaseContent {

	@Expose
	public boolean success;

	@Expose
	public PlayAdBanner banner;

	@Expose
	public AdvertContent pre;
}
