package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.speech.EventManagerFactory;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.semantic.baidu.IatBaiduSpeecher;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.google.gson.JsonElement;
import com.nineoldandroids.animation.ValueAnimator;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;
import backend.Request;
import unnamed.DaoManager;
import unnamed.PrefUtils;

/**
 * Search and voice search from the screens the user starts them on, against the backend
 * stand-in; what is said to the speech recogniser is given to its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		HomeScreen.useThisTestsApplication();
		backend = Backend.startForApp();
		HomeScreen.network(ConnectivityManager.TYPE_WIFI, true);
		// the prompts play for a second and a half
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		DaoManager.getDao(SearchHistoryDao.class).deleteAll();
		// an animation an earlier test left running would hold back the frames of new ones
		ValueAnimator.clearAllAnimations();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * The header's search opens the search page: the hot word is the hint, the recommended list
	 * pages, typing suggests; an empty box searches the hint, which goes to the history; the
	 * results page in a grid and a card plays its video.
	 */
	@Test
	public void searchFromTheMainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_search).performClick();
		SearchActivity search = open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
		EditText box = search.findViewById(R.id.et_search_keyword);
		waitFor(() -> "恐龙".equals(String.valueOf(box.getHint())));
		assertTrue(PrefUtils.getString("flag_hot_keys", "").contains("\"tip\":\"恐龙\""));
		WqRecyclerView recommended = search.findViewById(R.id.lv_recommend_video);
		waitFor(() -> adapter(recommended).getDataCount() == 20);
		scrollToEnd(recommended);
		waitFor(() -> adapter(recommended).getDataCount() > 20);
		assertEquals("20", last("/v4/recomm_ch/childsLikeVideos.json").param("start"));

		box.setText("恐");
		ListView tips = search.findViewById(R.id.lv_search_tips);
		waitFor(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals("恐龙", ((SearchHistory) tips.getAdapter().getItem(0)).keyword);

		box.setText("");
		search.findViewById(R.id.tv_search).performClick();
		assertEquals("恐龙", DaoManager.getDao(SearchHistoryDao.class).getRecent(8).get(0).keyword);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals("恐龙", next.getStringExtra("keyword"));

		SearchResultActivity results = open(SearchResultActivity.class, next);
		WqRecyclerView grid = results.findViewById(R.id.rrv_search_result);
		waitFor(() -> adapter(grid).getDataCount() == 20);
		scrollToEnd(grid);
		// 24 episodes by title, then the video tagged only
		waitFor(() -> adapter(grid).getDataCount() == 25);
		assertEquals("20", last("/v4/search/srchhomexw.json").param("start"));
		assertEquals("s-f01", adapter(grid).getItem(24).video.wid);
		// the last page turns load-more off
		scrollToEnd(grid);
		idle(500);
		assertEquals(2, sent("/v4/search/srchhomexw.json").size());
		Video first = adapter(grid).getItem(0).video;
		card(grid, 0).findViewById(R.id.sdv_video_list_thumbnail).performClick();
		Intent play = shadowOf(results).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(first.wid, ((Video) play.getSerializableExtra("extra_video")).wid);
	}

	/**
	 * The history chips show the latest 8 searches first, once each, long words shortened; the
	 * clear button empties them.
	 */
	@Test
	public void historyChipsAreLatestFirstOnceEachAndClear() {
		SearchHistoryDao dao = DaoManager.getDao(SearchHistoryDao.class);
		for (String word : new String[]{"小猪", "恐龙", "一二三四五六七八九十", "1", "2", "3", "4", "5", "6", "小猪"}) {
			dao.saveSearchHistory(word);
		}
		SearchActivity search = open(SearchActivity.class, new Intent());
		ViewGroup chips = search.findViewById(R.id.flayout_search_history);
		assertEquals(8, chips.getChildCount());
		assertEquals("小猪", ((TextView) chips.getChildAt(0)).getText().toString());
		assertEquals("6", ((TextView) chips.getChildAt(1)).getText().toString());
		assertEquals("一二三...七八九十", ((TextView) chips.getChildAt(7)).getText().toString());

		search.findViewById(R.id.iv_delete_history).performClick();
		assertEquals(View.GONE, chips.getVisibility());
		assertTrue(dao.getRecent(8).isEmpty());
	}

	/** With no hot word yet, an empty box searches nothing and says so. */
	@Test
	public void emptyBoxWithoutHintSearchesNothing() {
		backend.failNext("/v4/search/hotqueryvc.json", 500);
		PrefUtils.putString("flag_hot_keys", "");
		SearchActivity search = open(SearchActivity.class, new Intent());
		search.findViewById(R.id.tv_search).performClick();
		assertEquals(search.getString(R.string.search_search_tips), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTrue(DaoManager.getDao(SearchHistoryDao.class).getRecent(8).isEmpty());
	}

	/**
	 * The header's mic: the prompt plays, then what the child says, less 我/想/要/看/喜欢, is
	 * searched on the voice results page; the recording goes up with what was recognised.
	 */
	@Test
	public void voiceSearchFromTheMainScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EventManagerFactory.hear("我想看小恐龙");
		main.findViewById(R.id.iv_record).performClick();
		assertTrue(main.speechAssistant.isShowing());
		idle(200);
		assertEquals("想看什么视频呢", dialogText());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null && !main.speechAssistant.isShowing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("小恐龙", next.getStringExtra("searchKey"));

		VoiceSearchActivity results = open(VoiceSearchActivity.class, next);
		WqRecyclerView grid = results.findViewById(R.id.list_view);
		waitFor(() -> adapter(grid).getDataCount() == 20);
		assertEquals("小恐龙历险记 第1集", adapter(grid).getItem(0).video.title);

		HomeScreen.runUploads();
		String pcm = IatBaiduSpeecher.getInstance().getIatResultData().pcmPath;
		// the recording is removed once it is up
		waitFor(() -> !new File(pcm).exists());
		assertEquals("search", voice("我想看小恐龙").get("type").getAsString());
	}

	/**
	 * The search page's mic searches what is said on the results page; words made only of
	 * 我/想/要/看/喜欢 leave nothing to search.
	 */
	@Test
	public void voiceOnTheSearchPageCleansTheWords() {
		SearchActivity search = open(SearchActivity.class, new Intent());
		EventManagerFactory.hear("我想要看");
		search.recordButton.performClick();
		waitFor(() -> !search.speechAssistant.isShowing());
		assertNull(shadowOf(search).getNextStartedActivity());

		EventManagerFactory.hear("我喜欢小猪");
		search.recordButton.performClick();
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null && !search.speechAssistant.isShowing());
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("小猪", next.getStringExtra("keyword"));
		assertEquals(BaseSearchActivity.SEARCH_TYPE_VOICE, next.getIntExtra("sourceType", -1));
	}

	/** The player's mic searches what is said on the voice results page. */
	@Test
	public void voiceSearchFromThePlayer() {
		Video video = new Video("s-d01");
		video.title = "小恐龙历险记 第1集";
		PlayActivity play = open(PlayActivity.class, new Intent().putExtra("extra_video", video));
		EventManagerFactory.hear("我要看小猪");
		play.findViewById(R.id.iv_speech_assistant).performClick();
		assertTrue(play.speechAssistant.isShowing());
		waitFor(() -> shadowOf(play).peekNextStartedActivity() != null && !play.speechAssistant.isShowing());
		Intent next = shadowOf(play).getNextStartedActivity();
		assertEquals(VoiceSearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("小猪", next.getStringExtra("searchKey"));
	}

	/** The recording the backend took with what was recognised as result, or null. */
	private JsonObject voice(String result) {
		synchronized (backend.state()) {
			JsonObject user = backend.state().user(sent("/upload/create.json").get(0).userKey());
			for (JsonElement e : user.getAsJsonArray("voices")) {
				if (result.equals(e.getAsJsonObject().get("result").getAsString())) {
					return e.getAsJsonObject();
				}
			}
			return null;
		}
	}

	private static String dialogText() {
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_speech_content);
		return text.getText().toString();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertNotNull(intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static HomeRecAdapter adapter(WqRecyclerView list) {
		return (HomeRecAdapter) list.getRecyclerView().getAdapter();
	}

	private static RecyclerView laidOut(WqRecyclerView list) {
		RecyclerView view = list.getRecyclerView();
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 480);
		return view;
	}

	private static View card(WqRecyclerView list, int position) {
		list.getRecyclerView().scrollToPosition(position);
		return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
	}

	/** The user scrolls the list to its end. */
	private static void scrollToEnd(WqRecyclerView list) {
		laidOut(list).scrollBy(0, 100000);
	}

	private List<Request> sent(String path) {
		return backend.received().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
	}

	private Request last(String path) {
		List<Request> sent = sent(path);
		return sent.get(sent.size() - 1);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
