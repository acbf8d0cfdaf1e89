/*
 * Kept videos response with a bodan PlayList, topics and KeepVideo entries; as an
 * AbstractPlayCardContent it also carries loadType and needLocate.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class KeptVideoContent extends AbstractPlayCardContent {
	@Expose
	public boolean success;
	@Expose
	public PlayList bodan;
	@Expose
	public List<Topic> topics;
	@Expose
	public List<KeepVideo> videos;

}
