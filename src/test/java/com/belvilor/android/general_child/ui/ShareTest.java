package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;

import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Request;
import unnamed.PrefUtils;
import unnamed.ShareInfo;

/**
 * The share sheet: opened from the parent settings or by the waquchild://share link. It offers
 * WeChat, Weibo and QQ through their apps' stand-ins, Bluetooth (the app's own package file) and
 * copying the link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class ShareTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		HomeScreen.useThisTestsApplication();
		backend = Backend.startForApp();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void parentsShareTheAppToEachTarget() {
		ParentSettings.install("com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", "com.android.bluetooth");
		ManageActivity settings = ParentSettings.open();
		BlutoothShareActivity sheet = sheet(settings);
		assertEquals(Arrays.asList("微信好友", "微信朋友圈", "新浪微博", "QQ", "QQ空间", "蓝牙邀请", "复制链接"), labels(sheet));

		// WeChat takes the page, QQ tells it is shared, and Weibo posts it for the account its app
		// signs in; none fails.
		tapTarget(sheet, "微信好友");
		waitFor(sheet::isFinishing);
		assertFlags(BlutoothShareActivity.TYPE_APP, BlutoothShareActivity.TARGET_WECHAT);
		tapTarget(sheet(settings), "QQ");
		waitFor(() -> count("action_share_success") == 1);
		BlutoothShareActivity weibo = sheet(settings);
		tapTarget(weibo, "新浪微博");
		waitFor(() -> count("action_share_success") == 2 && weibo.isFinishing());
		String status = sent("/2/statuses/share.json").get(0).param("status");
		assertTrue(status, status.contains("/static/child/share.html?source=mobileclient&appname=general_child&appfrom=3"));
		assertEquals(0, count("action_share_fail"));

		sheet = sheet(settings);
		ResolveInfo bluetooth = new ResolveInfo();
		bluetooth.activityInfo = new ActivityInfo();
		bluetooth.activityInfo.packageName = "com.android.bluetooth";
		bluetooth.activityInfo.name = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
		shadowOf(sheet.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), bluetooth);
		tapTarget(sheet, "蓝牙邀请");
		Intent send = shadowOf(sheet).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.android.bluetooth", send.getComponent().getPackageName());
		assertEquals(Uri.fromFile(new File(sheet.getApplicationInfo().sourceDir)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertFlags(BlutoothShareActivity.TYPE_APP, BlutoothShareActivity.TARGET_BLUETOOTH);
		waitFor(sheet::isFinishing);

		tapTarget(sheet(settings), "复制链接");
		assertTrue(clipboard(), clipboard().endsWith(
				"/static/child/share.html?source=mobileclient&appname=general_child&appfrom=10&platform=and"));
		assertFlags(BlutoothShareActivity.TYPE_APP, BlutoothShareActivity.TARGET_COPY_LINK);
	}

	/**
	 * The link shares at once with its type as the target: copying gives the page's url and, with a
	 * callback, records share type 9; the SDK targets, their apps not installed, end unshared and say
	 * so by broadcast.
	 */
	@Test
	public void theShareLinkSharesAtOnceToItsTarget() {
		String page = backend.baseUrl() + "static/child/notice.html";
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("waquchild://share.url?url=" + Uri.encode(page)
				+ "&title=" + Uri.encode("家长须知") + "&callback=onShared&type=10"));
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(BlutoothShareActivity.class.getName(), handler.activityInfo.name);

		BlutoothShareActivity sheet = Robolectric.buildActivity(BlutoothShareActivity.class, link).setup().get();
		assertEquals(page, clipboard());
		assertFlags(9, BlutoothShareActivity.TARGET_COPY_LINK);
		assertTrue(sheet.isFinishing());

		for (int target : new int[]{BlutoothShareActivity.TARGET_WECHAT, BlutoothShareActivity.TARGET_QQ,
				BlutoothShareActivity.TARGET_WEIBO, BlutoothShareActivity.TARGET_QZONE}) {
			int failuresBefore = count("action_share_fail");
			Robolectric.buildActivity(BlutoothShareActivity.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse("waquchild://share.app?type=" + target))).setup();
			waitFor(() -> count("action_share_fail") == failuresBefore + 1);
			assertFlags(BlutoothShareActivity.TYPE_APP, target);
		}
	}

	/** A link whose type is no target number opens the sheet, to pick the target there. */
	@Test
	public void aShareLinkWithAWordForItsTypeOpensTheSheet() {
		BlutoothShareActivity sheet = Robolectric.buildActivity(BlutoothShareActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("waquchild://share.app?type=wechat"))).setup().get();
		assertTrue(labels(sheet).contains("复制链接"));
		assertTrue(!sheet.isFinishing());
	}

	/** Each content type shares its own page: the copied link names the video, playlist, topic, live or page. */
	@Test
	public void eachContentTypeSharesItsOwnUrl() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Video video = new Video("h-v01");
		video.title = "小星星";
		video.playlist = "h-p-song-kids";
		BlutoothShareActivity.startWithVideo(from, video, "pplay", "song", BlutoothShareActivity.TYPE_VIDEO);
		assertTrue(copyLink(from).endsWith("/vshare/index.php?source=mobileclient&appname=general_child&wid=h-v01&appfrom=10&platform=and"));
		assertFlags(BlutoothShareActivity.TYPE_VIDEO, BlutoothShareActivity.TARGET_COPY_LINK);
		waitFor(() -> sent("/v4/video/recommQudanByVideo.json").size() == 1);
		assertEquals("h-v01", sent("/v4/video/recommQudanByVideo.json").get(0).param("wid"));
		assertEquals("h-p-song-kids", sent("/v4/video/recommQudanByVideo.json").get(0).param("qdid"));

		PlayList playlist = new PlayList();
		playlist.id = "h-p-song-kids";
		playlist.name = "童谣合集";
		BlutoothShareActivity.startWithPlayList(from, playlist, "pplay", "", BlutoothShareActivity.TYPE_PLAYLIST);
		assertTrue(copyLink(from).endsWith("/vshare/playlist.php?source=mobileclient&playlistid=h-p-song-kids"
				+ "&appfrom=and-general_child-10&type=playlist&platform=and"));
		assertFlags(BlutoothShareActivity.TYPE_PLAYLIST, BlutoothShareActivity.TARGET_COPY_LINK);

		Topic topic = new Topic("song");
		topic.name = "儿歌";
		BlutoothShareActivity.startWithTopic(from, topic, "phome", BlutoothShareActivity.TYPE_TOPIC);
		assertTrue(copyLink(from).endsWith("/channel?source=mobileclient&cid=song&appfrom=and-general_child-10&platform=and"));
		assertFlags(BlutoothShareActivity.TYPE_TOPIC, BlutoothShareActivity.TARGET_COPY_LINK);

		Live live = new Live();
		live.lsid = "ls-1";
		live.uid = "u-1";
		BlutoothShareActivity.startWithLive(from, live, "plive", "", BlutoothShareActivity.TYPE_LIVE);
		assertTrue(copyLink(from).endsWith("/share/live.html?lsid=ls-1&uid=u-1&source=mobileclient&appfrom=and-general_child-10&platform=and"));
		assertFlags(BlutoothShareActivity.TYPE_LIVE, BlutoothShareActivity.TARGET_COPY_LINK);
		assertEquals("ls-1", PrefUtils.getString("flag_share_live_lsid", ""));

		ShareInfo common = new ShareInfo();
		common.id = backend.baseUrl() + "static/child/notice.html";
		BlutoothShareActivity.startWithCommonShare(from, common, "pcwv", BlutoothShareActivity.TYPE_COMMON_URL);
		assertEquals(common.id, copyLink(from));
		assertFlags(BlutoothShareActivity.TYPE_COMMON_URL, BlutoothShareActivity.TARGET_COPY_LINK);
	}

	/** Opens the sheet from started and copies the link; returns what the clipboard holds. */
	private static String copyLink(Activity from) {
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		BlutoothShareActivity sheet = Robolectric.buildActivity(BlutoothShareActivity.class, started).setup().get();
		tapTarget(sheet, "复制链接");
		return clipboard();
	}

	private static List<String> labels(BlutoothShareActivity sheet) {
		List<String> labels = new ArrayList<>();
		for (AppInfo item : sheet.shareAdapter.getItems()) {
			labels.add(item.label);
		}
		return labels;
	}

	private static void tapTarget(BlutoothShareActivity sheet, String label) {
		GridView grid = (GridView) sheet.findViewById(R.id.gv_share_view);
		int position = labels(sheet).indexOf(label);
		grid.performItemClick(null, position, position);
	}

	private static void assertFlags(int type, int target) {
		assertEquals(type, PrefUtils.getInt("flag_share_type", -1));
		assertEquals(target, PrefUtils.getInt("flag_share_source_type", -1));
	}

	private static String clipboard() {
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		return clip.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static int count(String action) {
		int count = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			count += action.equals(sent.getAction()) ? 1 : 0;
		}
		return count;
	}

	private static BlutoothShareActivity sheet(ManageActivity settings) {
		ParentSettings.tap(settings, R.id.rl_share_app);
		return HomeScreen.follow(settings, BlutoothShareActivity.class);
	}

	private List<Request> sent(String path) {
		List<Request> out = new ArrayList<>();
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				out.add(r);
			}
		}
		return out;
	}
}
