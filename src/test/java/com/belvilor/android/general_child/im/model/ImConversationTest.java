package com.belvilor.android.general_child.im.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.WaquApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ImMessageUtils;

/**
 * A friend's voice message is read back with both babies, its length and its unread state.
 */
@RunWith(RobolectricTestRunner.class)
public class ImConversationTest {

	private static Baby baby(String sid, String nickname) {
		Baby baby = new Baby();
		baby.sid = sid;
		baby.nickname = nickname;
		baby.age = "3岁";
		baby.gender = "girl";
		return baby;
	}

	@Test
	public void friendsVoiceMessageIsReadBack() throws Exception {
		TIMManager.getInstance().init(WaquApplication.getInstance(), new TIMSdkConfig(1400000001));
		TIMManager.getInstance().login("me_sid", "sig", (TIMCallBack) null);
		shadowOf(Looper.getMainLooper()).idle();

		File voice = new File(WaquApplication.getInstance().getCacheDir(), "voice.mp4");
		FileOutputStream out = new FileOutputStream(voice);
		out.write(new byte[]{1, 2, 3, 4});
		out.close();

		TIMMessage msg = new TIMMessage();
		msg.addElement(ImMessageUtils.buildBabyElem(baby("me_sid", "小明"), baby("friend_sid", "小红")));
		TIMSoundElem sound = new TIMSoundElem();
		sound.setPath(voice.getAbsolutePath());
		sound.setDuration(3);
		msg.addElement(sound);
		assertEquals(0, ImServer.getInstance().send("friend_sid", "me_sid", msg));
		shadowOf(Looper.getMainLooper()).idle();

		final List<TIMMessage> loaded = new ArrayList<>();
		TIMConversationExt ext = new TIMConversationExt(
				TIMManager.getInstance().getConversation(TIMConversationType.C2C, "friend_sid"));
		ext.getMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onSuccess(List<TIMMessage> messages) {
				loaded.addAll(messages);
			}

			@Override
			public void onError(int code, String desc) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, loaded.size());

		ImConversation conversation = new ImConversation("friend_sid", loaded, ext.getUnreadMessageNum());
		assertEquals("小红", conversation.getBaby().nickname);
		assertEquals("小明", conversation.getMineInfo().nickname);
		assertTrue(conversation.hasUnReadMsg());
		assertEquals(1, conversation.getUnreadMessageNum());
		TIMMessage unread = conversation.getUnReadMsg();
		assertSame(loaded.get(0), unread);

		ImMsgInfo info = new ImMsgInfo();
		info.setTIMessage(unread);
		assertTrue(info.isVoiceMsg());
		assertTrue(info.isSupportMsg());
		assertFalse(info.isSystemMsg());
		assertFalse(info.isSelfSend());
		assertEquals(3, info.getDuration());
		assertEquals("小红", info.getBaby().nickname);
		assertNotNull(info.getSoundElem());
		assertFalse(info.hasRead());
		info.setRead();
		ImMsgInfo again = new ImMsgInfo();
		again.setTIMessage(unread);
		assertTrue(again.hasRead());
		assertEquals(info, again);

		ImMessageUtils.setConversationRead(unread.getConversation(), unread);
		conversation.removeFromUnReadCache(unread);
		assertFalse(conversation.hasUnReadMsg());
		assertEquals(0, conversation.getUnreadMessageNum());
	}
}
