/*
 * A Banner with the extra fields a card entry carries: an op id, a wid and an optional embedded
 * Video, plus two type tag values.
 */
package com.belvilor.android.general_child.ad.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.store.model.Video;

public class CardBanner extends Banner {

	public static final String TYPE_VIDEO = "video";

	public static final String TYPE_STORE = "toy_mall";

	@Expose
	public String opId;

	@Expose
	public String wid;

	@Expose
	public Video video;

}
