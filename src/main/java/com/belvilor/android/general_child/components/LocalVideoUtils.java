package com.belvilor.android.general_child.components;

import com.belvilor.android.framework.store.model.Video;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for the list of videos kept on the device.
 */
public class LocalVideoUtils {

	/**
	 * The candidates whose wid is not among the shown videos, in their order.
	 */
	public static List<Video> removeRepeatVideos(List<? extends Video> shown, List<? extends Video> candidates) {
		Set<String> wids = new HashSet<String>();
		if (shown != null) {
			for (Video video : shown) {
				wids.add(video.wid);
			}
		}
		List<Video> result = new ArrayList<Video>();
		if (candidates != null) {
			for (Video video : candidates) {
				if (wids.add(video.wid)) {
					result.add(video);
				}
			}
		}
		return result;
	}
}
