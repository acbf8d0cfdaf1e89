package com.belvilor.android.framework.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.belvilor.android.framework.store.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoUrlAutherTest {

	private static Video video() {
		Video video = new Video("w1");
		video.setPlayUrls("[{\"url\":\"http://h/super1.mp4\"},{\"url\":\"http://h/super2.mp4\"}]");
		video.setDownloadUrlStr("[{\"url\":\"http://h/normal1.mp4\"},{\"url\":\"\"},{\"url\":\"http://h/super1.mp4\"}]");
		return video;
	}

	@Test
	public void normalTakesDownloadUrlsFirstThenTheOthers() {
		VideoResolu resolu = new VideoResolu("w1", "normal");
		VideoUrlAuther auther = new VideoUrlAuther();
		auther.parse(video(), resolu, true);
		assertEquals(VideoResolu.Resolu.NORMAL, resolu.resoluType);
		assertEquals("http://h/normal1.mp4", resolu.playUrl.url);

		resolu.index++;
		auther.parseByType(video(), resolu, true);
		assertEquals("http://h/super1.mp4", resolu.playUrl.url);
		resolu.index++;
		auther.parseByType(video(), resolu, true);
		assertEquals("http://h/super2.mp4", resolu.playUrl.url);

		resolu.index++;
		auther.parseByType(video(), resolu, true);
		assertNull(resolu.playUrl);
		assertNotNull(resolu.message);

		auther.parse(video(), resolu, true);
		assertEquals(0, resolu.index);
		assertEquals("http://h/normal1.mp4", resolu.playUrl.url);
	}

	@Test
	public void videoWithoutAddressesGivesAMessage() {
		VideoResolu resolu = new VideoResolu("w2", "normal");
		new VideoUrlAuther().parse(new Video("w2"), resolu, true);
		assertNull(resolu.playUrl);
		assertEquals("没有找到视频的播放地址", resolu.message);
	}
}
