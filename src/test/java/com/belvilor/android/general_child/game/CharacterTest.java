package com.belvilor.android.general_child.game;

import static com.belvilor.android.general_child.game.CharacterScreen.actor;
import static com.belvilor.android.general_child.game.CharacterScreen.card;
import static com.belvilor.android.general_child.game.CharacterScreen.icon;
import static com.belvilor.android.general_child.game.CharacterScreen.question;
import static com.belvilor.android.general_child.game.CharacterScreen.showing;
import static com.belvilor.android.general_child.game.CharacterScreen.sounds;
import static com.belvilor.android.general_child.game.CharacterScreen.tap;
import static com.belvilor.android.general_child.ui.HomeScreen.dialog;
import static com.belvilor.android.general_child.ui.HomeScreen.idle;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.speech.EventManagerFactory;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.QuestionCardContent;
import com.belvilor.android.general_child.game.ui.ShowQuestionView;
import com.baidu.tts.client.SpeechError;
import com.belvilor.android.general_child.im.ChatDriver;
import com.belvilor.android.general_child.im.ui.FindFriendActivity;
import com.belvilor.android.general_child.im.ui.KnowledgeAtlasActivity;
import com.belvilor.android.general_child.ui.EditBabyInfoActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.card.CardSpineView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Request;
import unnamed.PrefUtils;
import unnamed.QuestionCardCache;
import unnamed.TravelGuideDialog;
import unnamed.TravelPhotoDialog;
import unnamed.TtsCallback;
import unnamed.TtsManager;
import unnamed.XiaowaBackDialog;

/**
 * The character on the main screen and its question cards, as a child uses them from the app's
 * start against the backend stand-in; what the child says is given to the recogniser's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class CharacterTest {

	private CharacterScreen screen;

	@After
	public void tearDown() {
		screen.stop();
	}

	/**
	 * The card's eat icon feeds the character and greys; a tap on the card plays one of the
	 * downloaded tap animations with its sound.
	 */
	@Test
	public void theCharacterPlaysFromItsCard() throws Exception {
		screen = CharacterScreen.start(true);
		MainActivity main = screen.open();
		CardSpineView card = card(main);
		waitFor(() -> main.xiaowaView.isDefaultType());
		assertEquals("daiji_001", actor(main).mSrcId);

		tap(card, R.id.iv_eat);
		idle(100);
		assertEquals(R.drawable.ic_eat_gray, icon(card.findViewById(R.id.iv_eat)));
		assertEquals("type_eat", showing(main));
		assertTrue(actor(main).mSrcId.startsWith("chi_00"));
		assertTrue(sounds(main, "chi_001/action/action.mp3"));
		idle(3500);
		assertEquals("type_default", showing(main));

		card.performClick();
		idle(100);
		assertEquals("type_dianji", showing(main));
		assertTrue(Arrays.asList("dianji_001", "dianji_002").contains(actor(main).mSrcId));
		assertTrue(sounds(main, actor(main).mSrcId + "/action/action.mp3"));
		idle(2500);
		assertEquals("type_default", showing(main));
	}

	/** Questions an older version kept are still there at the next start. */
	@Test
	public void questionsKeptByAnOlderVersionOutliveARestart() throws Exception {
		screen = CharacterScreen.start(true);
		PrefUtils.putString("questions_cache", "[{\"qid\":\"old-q1\"}]");
		assertEquals(1, QuestionCardCache.getInstance().getCards().size());
		Field cache = QuestionCardCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
		List<QuestionCardContent.Card> cards = QuestionCardCache.getInstance().getCards();
		assertEquals(1, cards.size());
		assertEquals("old-q1", cards.get(0).question.qid);
	}

	/**
	 * Study opens the next card: a spoken question answered right by voice, an option question
	 * answered wrong then right, a knowledge card; after three cards with no baby info the baby
	 * info screen opens instead.
	 */
	@Test
	public void questionCardsAreReadAndAnswered() throws Exception {
		screen = CharacterScreen.start(true);
		MainActivity main = screen.open();
		ViewGroup container = main.findViewById(R.id.flayout_question_container);
		EventManagerFactory.hear("喵喵喵");
		tap(card(main), R.id.iv_study);
		ShowQuestionView view = question(container);
		assertNotNull(view);
		assertEquals("小猫是怎么叫的？", ((TextView) view.findViewById(R.id.tv_question_title)).getText().toString());
		idle(100);
		assertEquals("type_read_question", showing(main));
		waitFor(() -> !screen.home.sent("/edu/question/checkAudioAnswer.json").isEmpty());
		Request check = screen.home.sent("/edu/question/checkAudioAnswer.json").get(0);
		assertEquals("cq-cat", check.param("qid"));
		assertEquals("喵喵喵", check.param("answer"));
		waitFor(() -> view.findViewById(R.id.layout_answer_container).getVisibility() == View.VISIBLE);
		idle(100);
		assertEquals("type_answer_right", showing(main));

		tap(view, R.id.img_next);
		ViewGroup options = view.findViewById(R.id.llayout_question_options_container);
		assertEquals(3, options.getChildCount());
		options.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, options.getChildAt(0).findViewById(R.id.img_question_correct_flag).getVisibility());
		idle(100);
		assertEquals("type_answer_wrong", showing(main));
		options.getChildAt(1).performClick();
		assertEquals(View.GONE, options.getChildAt(0).findViewById(R.id.img_question_correct_flag).getVisibility());
		idle(100);
		assertEquals("type_answer_right", showing(main));

		tap(view, R.id.img_next);
		waitFor(() -> !screen.home.sent("/edu/question/updateSelectAnswerHistory.json").isEmpty());
		Request score = screen.home.sent("/edu/question/updateSelectAnswerHistory.json").get(0);
		assertEquals(Arrays.asList("cq-banana", "1", "2"), Arrays.asList(score.param("qid"), score.param("right"), score.param("total")));
		assertEquals("长城", ((TextView) view.findViewById(R.id.tv_question_title)).getText().toString());

		tap(view, R.id.img_next);
		waitFor(() -> !screen.home.sent("/edu/card/recordCard.json").isEmpty());
		assertEquals("kc-wall", screen.home.sent("/edu/card/recordCard.json").get(0).param("picId"));
		assertNull(question(container));
		// Next on the last card records that card once.
		idle(1000);
		assertEquals(1, screen.home.sent("/edu/card/recordCard.json").size());
		assertEquals(EditBabyInfoActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Back after a time away, the character brings a photo from its trip: it says so, the photo
	 * opens with its story, then a guide leads to the knowledge atlas, where the photo is kept.
	 */
	@Test
	public void xiaowaComesBackFromATrip() throws Exception {
		screen = CharacterScreen.start(true);
		MainActivity main = screen.open();
		assertTrue(screen.home.sent("/edu/card/getRtnCard.json").size() == 1);
		assertNull(dialog(XiaowaBackDialog.class));

		// the child plays elsewhere: after five seconds the app counts it away, and an hour passes
		screen.controller.pause();
		idle(5000);
		PrefUtils.putLong("flag_xiaowa_play_time", PrefUtils.getLong("flag_xiaowa_play_time", 0) - 3600 * 1000L);
		screen.controller.resume();
		waitFor(() -> dialog(XiaowaBackDialog.class) != null);
		Request rtn = screen.home.sent("/edu/card/getRtnCard.json").get(1);
		synchronized (screen.home.backend.state()) {
			assertEquals("rtn-moon", screen.home.backend.state().user(rtn.userKey()).getAsJsonArray("albumPhotos")
					.get(0).getAsJsonObject().get("picId").getAsString());
		}

		dialog(XiaowaBackDialog.class).findViewById(R.id.ll_content).performClick();
		TravelPhotoDialog photo = dialog(TravelPhotoDialog.class);
		assertNotNull(photo);
		assertNull(dialog(XiaowaBackDialog.class));
		photo.findViewById(R.id.iv_photo_close).performClick();
		waitFor(() -> dialog(TravelGuideDialog.class) != null);
		dialog(TravelGuideDialog.class).findViewById(R.id.content_view).performClick();
		assertEquals(KnowledgeAtlasActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** A video's question, opened from its panel during play, is answered by voice; the video goes on. */
	@Test
	public void theVideoAsksItsQuestionDuringPlay() throws Exception {
		screen = CharacterScreen.start(true);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("waquchild://play?wid=play-v1"));
		link.setClass(RuntimeEnvironment.getApplication(), PlayActivity.class);
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, link).setup().get();
		waitFor(() -> play.playerHelper != null && play.playerHelper.getPlayView().isPlaying());
		idle(10000);
		EventManagerFactory.hear("跳舞");
		play.findViewById(R.id.img_question_panel).performClick();
		ShowQuestionView view = question(play.findViewById(R.id.rl_root_view));
		assertNotNull(view);
		assertEquals(View.GONE, view.findViewById(R.id.img_next).getVisibility());
		assertTrue(!play.playerHelper.getPlayView().isPlaying());
		waitFor(() -> question(play.findViewById(R.id.rl_root_view)) == null);
		assertEquals("play-q1", screen.home.sent("/edu/question/checkAudioAnswer.json").get(0).param("qid"));
		assertTrue(play.playerHelper.getPlayView().isPlaying());
	}

	/**
	 * A first run: the character asks the child's name, points at the play icons, then on study
	 * explains the cards and asks the age; the screen takes no taps while it speaks.
	 */
	@Test
	public void theFirstRunGuideAsksNameAndAge() throws Exception {
		screen = CharacterScreen.start(false);
		EventManagerFactory.hear("豆豆");
		EventManagerFactory.hear("三岁");
		MainActivity main = screen.open();
		View overlay = main.findViewById(R.id.view_intercept_click);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		assertEquals("您要先完成新手引导哦～", ShadowToast.getTextOfLatestToast());

		waitFor(() -> !screen.home.sent("/v4/user/setBabyChildName.json").isEmpty());
		assertEquals("豆豆", screen.home.sent("/v4/user/setBabyChildName.json").get(0).param("childName"));
		CardSpineView card = card(main);
		assertEquals(View.VISIBLE, card.findViewById(R.id.iv_play_guide).getVisibility());
		idle(7000);
		assertEquals(View.GONE, overlay.getVisibility());

		tap(card, R.id.iv_eat);
		assertEquals(View.GONE, card.findViewById(R.id.iv_play_guide).getVisibility());
		assertEquals(R.drawable.ic_eat, icon(card.findViewById(R.id.iv_eat)));
		tap(card, R.id.iv_study);
		idle(100);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		waitFor(() -> !screen.home.sent("/v4/user/setBabyChildAge.json").isEmpty());
		assertEquals("三岁", screen.home.sent("/v4/user/setBabyChildAge.json").get(0).param("childAgeStr"));
		idle(6000);
		assertNotNull(question(main.findViewById(R.id.flayout_question_container)));
		assertEquals(View.GONE, overlay.getVisibility());
	}

	/** A tap on a friend's card says the friend's name: the speech engine reads it from start to finish. */
	@Test
	public void speechReadsAFriendsName() throws Exception {
		ChatDriver chat = ChatDriver.start();
		screen = new CharacterScreen(chat.screen);
		FindFriendActivity friends = ChatDriver.findFriends(chat.signedIn());
		List<String> events = new ArrayList<>();
		TtsManager.getInstance().addListener(new TtsCallback() {
			@Override
			public void onSpeechStart(String id) {
				events.add("start");
			}

			@Override
			public void onSpeechFinish(String id) {
				events.add("finish");
			}

			@Override
			public void onError(String id, SpeechError error) {
				events.add("error " + error.description);
			}
		});
		String name = ChatDriver.nicknames(ChatDriver.adapter(friends, R.id.recycle_friend)).get(1);
		ChatDriver.item(friends, R.id.recycle_friend, 1).performClick();
		idle(100);
		assertEquals(name, ChatDriver.speaking());
		waitFor(() -> events.contains("finish"));
		assertEquals(Arrays.asList("start", "finish"), events);
	}
}
