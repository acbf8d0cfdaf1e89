package com.belvilor.android.general_child.game;

import static com.belvilor.android.general_child.game.CharacterScreen.card;
import static com.belvilor.android.general_child.game.CharacterScreen.icon;
import static com.belvilor.android.general_child.game.CharacterScreen.question;
import static com.belvilor.android.general_child.game.CharacterScreen.showing;
import static com.belvilor.android.general_child.game.CharacterScreen.tap;
import static com.belvilor.android.general_child.ui.HomeScreen.dialog;
import static com.belvilor.android.general_child.ui.HomeScreen.idle;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.speech.EventManagerFactory;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;
import com.belvilor.android.general_child.ui.EditBabyInfoActivity;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.card.CardSpineView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PrefUtils;
import unnamed.QuestionSubmitter;
import unnamed.StudyRemindDialog;

/** The rules the character and its question cards rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class CharacterRulesTest {

	private static final List<String> NEEDS = Arrays.asList("type_hungry", "type_buganjing", "type_bukaixin", "type_sikao");

	private CharacterScreen screen;

	@After
	public void tearDown() {
		screen.stop();
	}

	/**
	 * Each of eat, wash and play works once a day: a grey one reminds to study, and a right answer
	 * then gives that one back; the next day all three are back.
	 */
	@Test
	public void thePlayIconsWorkOnceADay() throws Exception {
		screen = CharacterScreen.start(true);
		MainActivity main = screen.open();
		CardSpineView card = card(main);
		ImageView eat = card.findViewById(R.id.iv_eat);
		ImageView wash = card.findViewById(R.id.iv_wash);
		tap(card, R.id.iv_eat);
		tap(card, R.id.iv_wash);
		assertEquals(R.drawable.ic_wash_gray, icon(wash));

		tap(card, R.id.iv_eat);
		StudyRemindDialog remind = dialog(StudyRemindDialog.class);
		assertNotNull(remind);
		assertEquals(R.drawable.ic_eat_gray, icon(eat));
		EventManagerFactory.hear("喵喵");
		HomeScreen.tap(remind.getWindow().getDecorView(), "去学习");
		idle(100);
		assertNotNull(question(main.findViewById(R.id.flayout_question_container)));
		waitFor(() -> icon(eat) == R.drawable.ic_eat);
		assertEquals(R.drawable.ic_wash_gray, icon(wash));

		PrefUtils.putString("flag_game_update_time", "2000-01-01");
		screen.controller.pause().resume();
		idle(100);
		assertEquals(R.drawable.ic_wash, icon(wash));
		assertEquals(R.drawable.ic_play, icon(card.findViewById(R.id.iv_play)));
	}

	/**
	 * A spoken answer is right when it holds the question's answer, less spaces, punctuation and
	 * case; when the server can't be reached the app takes only the exact answer as right, and an
	 * empty answer is wrong without asking.
	 */
	@Test
	public void spokenAnswersAreChecked() throws Exception {
		screen = CharacterScreen.start(true);
		XiaowaQuestion cat = new XiaowaQuestion();
		cat.qid = "cq-cat";
		cat.answer = "喵喵";
		XiaowaQuestion apple = new XiaowaQuestion();
		apple.qid = "cq-apple";
		apple.answer = "apple";
		assertEquals("right", check(cat, "喵喵喵。"));
		assertEquals("wrong 答错了", check(cat, "汪汪"));
		assertEquals("right", check(apple, "An Apple!"));
		screen.home.backend.failNext("/edu/question/checkAudioAnswer.json", 500);
		assertEquals("right", check(cat, "喵喵"));
		screen.home.backend.failNext("/edu/question/checkAudioAnswer.json", 500);
		assertEquals("wrong 网络异常", check(cat, "喵喵喵"));
		int asked = screen.home.sent("/edu/question/checkAudioAnswer.json").size();
		assertEquals("wrong 数据有误", check(cat, ""));
		assertEquals(asked, screen.home.sent("/edu/question/checkAudioAnswer.json").size());
	}

	/** After the baby info the prompt asked for is filled in, study goes on past the count. */
	@Test
	public void babyInfoIsAskedForOnceTheCountIsReached() throws Exception {
		screen = CharacterScreen.start(true);
		MainActivity main = screen.open();
		ViewGroup container = main.findViewById(R.id.flayout_question_container);
		for (int i = 0; i < 3; i++) {
			tap(card(main), R.id.iv_study);
			assertNotNull(question(container));
			tap(question(container), R.id.img_close);
		}
		tap(card(main), R.id.iv_study);
		assertNull(question(container));
		EditBabyInfoActivity edit = HomeScreen.follow(main, EditBabyInfoActivity.class);
		ListView ages = edit.findViewById(R.id.lv_age);
		waitFor(() -> ages.getAdapter().getCount() > 0);
		((EditText) edit.findViewById(R.id.et_baby_nickname)).setText("小明");
		ages.performItemClick(null, 2, 2);
		edit.findViewById(R.id.tv_submit).performClick();
		waitFor(edit::isFinishing);
		tap(card(main), R.id.iv_study);
		assertNotNull(question(container));
		assertEquals(4L, PrefUtils.getLong("question_has_show_num", 0));
	}

	/**
	 * Left alone, the character shows a need once the backend's interval has passed since it was
	 * set, not before; with a question card open it shows none.
	 */
	@Test
	public void theIdleHintFollowsTheInterval() throws Exception {
		screen = CharacterScreen.start(true);
		MainActivity main = screen.open();
		waitFor(() -> PrefUtils.getInt("flag_change_xiaowa_status", 60) == 30);
		idle(29000);
		assertEquals("type_default", showing(main));
		idle(1500);
		String need = showing(main);
		assertTrue(need, NEEDS.contains(need));
		assertTrue(CharacterScreen.sounds(main, ("type_hungry".equals(need) ? "er" : need.substring(5)) + "_001/action/action.mp3"));

		tap(card(main), R.id.iv_study);
		idle(31000);
		assertNotNull(question(main.findViewById(R.id.flayout_question_container)));
		assertTrue(showing(main), !NEEDS.contains(showing(main)));
	}

	/** What the app makes of the answer said to question q. */
	private static String check(XiaowaQuestion q, String said) {
		List<String> result = new ArrayList<>();
		new QuestionSubmitter().submitAnswer(RuntimeEnvironment.getApplication(), q, said, new QuestionSubmitter.AnswerCallback() {
			@Override
			public void onCorrect(XiaowaQuestion question) {
				result.add("right");
			}

			@Override
			public void onWrong(XiaowaQuestion question, String error) {
				result.add("wrong " + error);
			}
		});
		waitFor(() -> !result.isEmpty());
		return result.get(0);
	}
}
