// Stand-in for Vitamio's StringUtils (io.vov.vitamio, not served by a registry): time formatting,
// the ijkplayer stand-in's control-bar format under Vitamio's name.
package io.vov.vitamio.utils;

import tv.danmaku.ijk.media.widget.MediaController;

public class StringUtils {

	/** Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on. */
	public static String generateTime(long time) {
		return MediaController.formatTime(time);
	}
}
