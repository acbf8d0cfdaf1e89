package com.belvilor.android.general_child.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMSoundElem;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ImMessageUtils;

/**
 * The find-friend screen shows a card per friend who wrote, marks the unread one, and puts the
 * listening guide over it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendActivityTest {

	private static Baby baby(String sid, String nickname) {
		Baby baby = new Baby();
		baby.sid = sid;
		baby.nickname = nickname;
		baby.age = "4岁";
		baby.gender = "boy";
		return baby;
	}

	@Test
	public void showsFriendsWhoWrote() throws Exception {
		TIMManager.getInstance().init(WaquApplication.getInstance(), new TIMSdkConfig(1400000001));
		TIMManager.getInstance().login("me_sid", "sig", (TIMCallBack) null);
		shadowOf(Looper.getMainLooper()).idle();

		File voice = new File(WaquApplication.getInstance().getCacheDir(), "hello.mp4");
		FileOutputStream out = new FileOutputStream(voice);
		out.write(new byte[]{5, 6, 7});
		out.close();
		TIMMessage msg = new TIMMessage();
		msg.addElement(ImMessageUtils.buildBabyElem(baby("me_sid", "小明"), baby("friend_sid", "小刚")));
		TIMSoundElem sound = new TIMSoundElem();
		sound.setPath(voice.getAbsolutePath());
		sound.setDuration(2);
		msg.addElement(sound);
		assertEquals(0, ImServer.getInstance().send("friend_sid", "me_sid", msg));
		shadowOf(Looper.getMainLooper()).idle();

		FindFriendActivity activity = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		WqRecyclerView list = (WqRecyclerView) activity.findViewById(R.id.recycle_friend);
		HomeRecAdapter adapter = (HomeRecAdapter) list.getRecyclerView().getAdapter();
		assertEquals(1, adapter.getDataCount());
		CardContent.Card card = adapter.getItems().get(0);
		assertEquals("im_voice", card.ct);
		assertEquals("小刚", card.conversation.getBaby().nickname);
		assertTrue(card.conversation.hasUnReadMsg());

		// The listening guide is laid over the screen for the unread message.
		View guide = activity.findViewById(R.id.guide_root_view);
		assertNotNull(guide);
	}
}
