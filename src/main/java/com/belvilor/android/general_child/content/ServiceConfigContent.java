/*
 * Gson model of service configuration values, with Cnts nested for the like-topic and liked-qudan
 * counts.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;

import unnamed.BaseContent;

public class ServiceConfigContent extends BaseContent{

	@Expose
	public String[] rootTopics;
	@Expose
	public int force_baby_info_num;
	@Expose
	public int pull_hour;
	@Expose
	public String local_play_first;
	@Expose
	public Cnts cnts;
	@Expose
	public long play_probesize;
	@Expose
	public String share_url;
	public class Cnts{
		
		@Expose
		public int likeTopicCnt;
		@Expose
		public int likedQudanCnt;
	}
}
