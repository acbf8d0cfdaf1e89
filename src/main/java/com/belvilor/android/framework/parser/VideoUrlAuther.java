package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.store.model.PlayUrl;
import com.belvilor.android.framework.store.model.Video;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonUtils;
import unnamed.StringUtils;

/**
 * Finds the address to play for a video from the addresses it carries: its play urls serve the
 * super resolution and its download urls the normal one. Runs on a worker thread; the result is
 * left in the VideoResolu.
 */
public class VideoUrlAuther {

	/**
	 * Starts over with the first address of the asked resolution. With fallback, the addresses
	 * of the other resolution come after those of the asked one.
	 */
	public void parse(Video video, VideoResolu resolu, boolean fallback) {
		resolu.index = 0;
		parseByType(video, resolu, fallback);
	}

	/**
	 * Takes the address at resolu.index, so a retry moves on to the next address, from the other
	 * resolution once the asked one has none left.
	 */
	public void parseByType(Video video, VideoResolu resolu, boolean fallback) {
		List<PlayUrl> candidates = getCandidates(video, resolu.resoluType, fallback);
		if (resolu.index >= 0 && resolu.index < candidates.size()) {
			resolu.playUrl = candidates.get(resolu.index);
			resolu.message = null;
		} else {
			resolu.playUrl = null;
			resolu.message = candidates.isEmpty() ? "没有找到视频的播放地址" : "视频暂时无法播放,请稍后再试";
		}
	}

	private List<PlayUrl> getCandidates(Video video, VideoResolu.Resolu type, boolean fallback) {
		List<PlayUrl> superUrls = readUrls(video.getPlayUrls());
		List<PlayUrl> normalUrls = readUrls(video.getDownloadUrlStr());
		List<PlayUrl> candidates = new ArrayList<PlayUrl>();
		boolean superFirst = type == VideoResolu.Resolu.SUPER;
		addAll(candidates, superFirst ? superUrls : normalUrls);
		if (fallback || candidates.isEmpty()) {
			addAll(candidates, superFirst ? normalUrls : superUrls);
		}
		if (candidates.isEmpty() && StringUtils.isNotEmpty(video.url)) {
			PlayUrl playUrl = new PlayUrl();
			playUrl.url = video.url;
			candidates.add(playUrl);
		}
		return candidates;
	}

	private static List<PlayUrl> readUrls(String json) {
		if (StringUtils.isEmpty(json) || "null".equals(json)) {
			return new ArrayList<PlayUrl>();
		}
		List<PlayUrl> urls = JsonUtils.fromJson(json, new TypeToken<List<PlayUrl>>() {
		}.getType());
		return urls == null ? new ArrayList<PlayUrl>() : urls;
	}

	private static void addAll(List<PlayUrl> target, List<PlayUrl> urls) {
		for (PlayUrl playUrl : urls) {
			if (playUrl == null || StringUtils.isEmpty(playUrl.url)) {
				continue;
			}
			boolean present = false;
			for (PlayUrl added : target) {
				if (added.url.equals(playUrl.url)) {
					present = true;
					break;
				}
			}
			if (!present) {
				target.add(playUrl);
			}
		}
	}
}
