/*
 * Gson-mapped video feed: a ScanVideo list, a last_post marker and a topic, plus private
 * recommended topics and ads that are reached through getters, with the ads filtered by install
 * state.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Ad;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ad.SystemUtil;

import java.util.ArrayList;

public class VideosContent {

	@Expose
	public ArrayList<ScanVideo> datas;
	@Expose
	public String last_post;
	@Expose
	public Topic topic;
	@Expose
	private ArrayList<Topic> recomm_topics;
	@Expose
	private ArrayList<Ad> ads;

	/**
	 * Returns the deserialized list itself, which is null when the response had none.
	 */
	public ArrayList<Topic> getRecomTopics() {
		return recomm_topics;
	}

	/**
	 * Returns null when no ads arrived. Otherwise it returns a new list that drops every ad whose
	 * package is already installed, where the package is a fixed prefix plus ad.app. For example,
	 * two ads with one app installed yield a one-element list.
	 */
	public ArrayList<Ad> getAds() {
		ArrayList<Ad> ads2 = null;
		if (null != this.ads) {
			ads2 = new ArrayList<Ad>();
			for (Ad ad : this.ads) {
				String packageName = "com.belvilor.android." + ad.app;
				if (!SystemUtil.checkApkExist(WaquApplication.getInstance(), packageName)) {
					ads2.add(ad);
				}
			}
		}
		return ads2;
	}
}
