package com.belvilor.android.general_child.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.DaoManager;

/**
 * The older pages of videos on the device: the offline videos kept in their own table, and the
 * kept videos with their download state.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {

	public static class Host extends BaseActivity {
	}

	private static OfflineVideo offline(String wid, String title, int status) {
		Video video = new Video(wid);
		video.title = title;
		OfflineVideo ov = new OfflineVideo(video);
		ov.downloadStatus = status;
		return ov;
	}

	private static Host host(BaseFragment fragment) {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	@Test
	public void offlineTableKeepsTheVideos() {
		OfflineVideoDao dao = OfflineVideoDao.getInstance();
		dao.save(offline("ow1", "第一集", 3));
		dao.save(offline("ow2", "第二集", 1));

		OfflineVideo loaded = dao.load("ow1");
		assertNotNull(loaded);
		assertEquals("第一集", loaded.title);
		assertNull(dao.load("nothing"));

		List<OfflineVideo> done = dao.getDownloadVideos();
		assertEquals(1, done.size());
		assertEquals("ow1", done.get(0).wid);
	}

	@Test
	public void localPageListsTheFinishedOfflineVideos() {
		OfflineVideoDao.getInstance().save(offline("ow3", "小猪", 3));
		Host host = host(LocalFragment.getInstance());

		ListView list = (ListView) host.findViewById(R.id.video_list);
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(View.GONE, host.findViewById(R.id.v_empty_tip).getVisibility());
		View card = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) card.findViewById(R.id.tv_offline)).getText().toString().startsWith("已离线"));
	}

	@Test
	public void keptPageShowsTheDownloadState() {
		Video video = new Video("kw1");
		video.title = "下载中的视频";
		KeepVideo keep = new KeepVideo(video);
		keep.downloadStatus = 2;
		DaoManager.getDao(KeepVideoDao.class).insert(keep);

		Host host = host(KeepedVideosFragment.getInstance());
		ListView list = (ListView) host.findViewById(R.id.play_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("下载中的视频", ((TextView) row.findViewById(R.id.tv_keeped_title)).getText().toString());
		assertEquals(host.getString(R.string.download_status_pause),
				((TextView) row.findViewById(R.id.tv_keeped_status)).getText().toString());
	}

	@Test
	public void keptPageWithNoVideosShowsTheEmptyState() {
		Host host = host(KeepedVideosFragment.getInstance());
		LoadStatusView status = (LoadStatusView) host.findViewById(R.id.lsv_context);
		assertEquals(LoadStatusView.Status.EMPTY, status.status);
	}
}
