package unnamed;

import com.danikula.videocache.file.FileNameGenerator;

class VideoIdUrlStripper implements FileNameGenerator {
	// Uses the part after "&videoId=" as the cache key, so different urls of one video share a cache
	@Override
	public String generate(String url) {
		int videoIdindex = url.lastIndexOf("&videoId=");
		if (videoIdindex != -1) {
			// 9 is the length of "&videoId=", so "a&videoId=42" yields "42".
			return url.substring(videoIdindex + 9);
		}
		return url;
	}
}
