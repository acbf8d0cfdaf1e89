package com.belvilor.android.general_child.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.speech.EventManagerFactory;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.game.model.XiaowaActor;
import com.belvilor.android.general_child.game.ui.ShowQuestionView;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.card.CardSpineView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Queue;

import unnamed.ActionConfigReader;
import unnamed.GameActorController;
import unnamed.PrefUtils;
import unnamed.QuestionCardCache;

/**
 * Test helper for the character: the main screen of a device on Wi-Fi against the backend
 * stand-in, whose sound files play for a second and a half, and what the character is doing.
 */
final class CharacterScreen {

	final HomeScreen home;
	ActivityController<MainActivity> controller;

	CharacterScreen(HomeScreen home) {
		this.home = home;
	}

	/** A new device; guided is false for a first run, true for a child who went through the guide. */
	static CharacterScreen start(boolean guided) throws Exception {
		HomeScreen home = HomeScreen.start();
		Session.getInstance().release();
		Field cache = QuestionCardCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
		HomeScreen.network(ConnectivityManager.TYPE_WIFI, true);
		// what an earlier test had the child say, unheard, is forgotten
		Field heard = EventManagerFactory.class.getDeclaredField("heard");
		heard.setAccessible(true);
		((Queue<?>) heard.get(null)).clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		for (String step : HomeScreen.CHARACTER_GUIDE) {
			PrefUtils.putBoolean(step, !guided);
		}
		return new CharacterScreen(home);
	}

	void stop() {
		home.stop();
	}

	/**
	 * The main screen the launch screen leads to, once its cards, the question cards and the
	 * downloadable animations are in.
	 */
	MainActivity open() {
		controller = Robolectric.buildActivity(MainActivity.class, HomeScreen.leave(home.launch())).setup();
		MainActivity main = controller.get();
		HomeScreen.waitFor(() -> main.getHomeFragment() != null && main.getHomeFragment().isViewCreated()
				&& !main.getHomeFragment().loading && QuestionCardCache.getInstance().getCards().size() == 5
				&& ActionConfigReader.isActionComplete("action", "dianji_002"));
		return main;
	}

	static CardSpineView card(MainActivity main) {
		return (CardSpineView) HomeScreen.card(main.getHomeFragment(), 1);
	}

	static void tap(View root, int id) {
		View view = root.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	static XiaowaActor actor(MainActivity main) throws Exception {
		Field actor = GameActorController.class.getDeclaredField("actor");
		actor.setAccessible(true);
		return (XiaowaActor) actor.get(main.xiaowaView);
	}

	/** The type of animation the character shows. */
	static String showing(MainActivity main) throws Exception {
		return actor(main).mShowType;
	}

	/** Whether the character plays the sound file named path (under the animations' folder when it is absolute). */
	static boolean sounds(MainActivity main, String path) throws Exception {
		XiaowaActor actor = actor(main);
		return actor.sound != null && actor.sound.isPlaying() && new File(actor.mSoundUrl).getPath().endsWith(path);
	}

	/** The drawable resource an icon shows. */
	static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The question card on the screen, or null. */
	static ShowQuestionView question(ViewGroup container) {
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof ShowQuestionView) {
				return (ShowQuestionView) container.getChildAt(i);
			}
		}
		return null;
	}
}
