package com.belvilor.android.general_child.game;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.card.CardSpineView;
import com.belvilor.android.general_child.game.model.XiaowaActor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;

import unnamed.ApkInstaller;
import unnamed.PrefUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class CharacterScratchTest {
	XiaowaActor actor(MainActivity main) throws Exception {
		Field f = unnamed.GameActorController.class.getDeclaredField("actor");
		f.setAccessible(true);
		return (XiaowaActor) f.get(main.xiaowaView);
	}
	void p(String what, MainActivity main) throws Exception {
		XiaowaActor a = actor(main);
		System.out.println("STATE " + what + ": " + (a == null ? null : a.mShowType + " src=" + a.mSrcId + " pre=" + a.mPreShowType + " sound=" + a.mSoundUrl + " playing=" + (a.sound != null && a.sound.isPlaying())) + " now=" + System.currentTimeMillis());
	}
	@Test
	public void scratch() throws Exception {
		HomeScreen app = HomeScreen.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		try {
			System.out.println("ASSET " + org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("daiji_001/config.json").available());
			PrefUtils.putBoolean("sp_xw_robot_collect_nickname", false);
			PrefUtils.putBoolean("sp_xw_robot_play_guide", false);
			MainActivity main = app.open();
			p("open", main);
			for (int i = 0; i < 10; i++) { HomeScreen.idle(1000); p("t" + i, main); }
			File action = new File(ApkInstaller.getRootDir() + "action");
			System.out.println("ACTION DIR " + action + " " + java.util.Arrays.toString(action.list()));
			CardSpineView spine = (CardSpineView) HomeScreen.card(main.getHomeFragment(), 1);
			spine.findViewById(R.id.iv_eat).performClick();
			for (int i = 0; i < 5; i++) { HomeScreen.idle(1000); p("eat" + i, main); }
			spine.performClick();
			for (int i = 0; i < 4; i++) { HomeScreen.idle(1000); p("tap" + i, main); }
			System.out.println("interval " + PrefUtils.getInt("flag_change_xiaowa_status", 60));
			for (int i = 0; i < 8; i++) { HomeScreen.idle(5000); p("idle" + i, main); }
			for (backend.Request r : app.backend.received()) System.out.println("REQ " + r.path + " " + r.params);
		} finally {
			app.stop();
		}
	}
}
