package com.belvilor.android.general_child.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.im.model.ImMsgInfo;
import com.belvilor.android.general_child.im.ui.FindFriendActivity;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.google.gson.JsonPrimitive;
import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import backend.Request;
import unnamed.ImMessageUtils;
import unnamed.ImVoicePlayer;
import unnamed.NotificationHelper;
import unnamed.PrefUtils;
import unnamed.VoiceMessageCache;
import unnamed.VoiceRecorder;

/**
 * The chat jobs from the app's start: a new device signs in to IM with the signature the backend
 * makes for it, finds the friends the backend recommends, exchanges voice messages with one of
 * them (the catalog's child, writing through the IM service), and reads its conversations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class ChatJobsTest {

	private ChatDriver chat;

	@Before
	public void setUp() throws Exception {
		chat = ChatDriver.start();
	}

	@After
	public void tearDown() {
		chat.stop();
	}

	@Test
	public void signsInToImAndSyncsForbiddenFriends() {
		chat.signedIn();
		assertEquals(chat.sid, TIMManager.getInstance().getLoginUser());
		assertFalse(PrefUtils.getBoolean("sp_im_is_forbid", true));
		assertEquals(1, chat.screen.sent("/edu/child/getTLSSig.json").size());
		assertEquals(1, chat.screen.sent("/edu/child/friendsRecomm.json").size());
		assertEquals(Arrays.asList("im_baby_doudou", "im_baby_tiantian"), ImServer.getInstance().peers(chat.sid));

		// One of the friends is banned: the next start of the main screen, signed in already, drops
		// that conversation, and two more friends greet the device.
		chat.screen.backend.catalog().array("imForbidden").add(new JsonPrimitive("im_baby_doudou"));
		chat.screen.open();
		HomeScreen.waitFor(() -> ImServer.getInstance().peers(chat.sid).size() == 3);
		assertEquals(1, chat.screen.sent("/edu/child/getTLSSig.json").size());
		assertEquals("im_baby_doudou,im_baby_tiantian", chat.screen.sent("/edu/child/getForbidBabies.json").get(0).param("sids"));
		assertEquals(Arrays.asList("im_baby_mimi", "im_baby_lele", "im_baby_tiantian"), ImServer.getInstance().peers(chat.sid));
	}

	@Test
	public void findsFriendsAndExchangesVoiceMessages() throws Exception {
		MainActivity main = chat.signedIn();
		// A chat notification, tapped, brings the main screen back, which opens find friends.
		Intent notice = shadowOf(NotificationHelper.createSidIntent("im_baby_tiantian", "甜甜", "", "ac_chat_content", "push")).getSavedIntent();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, notice);
		HomeScreen.started(main, FindFriendActivity.class);

		FindFriendActivity friends = ChatDriver.findFriends(main);
		HomeRecAdapter cards = ChatDriver.adapter(friends, R.id.recycle_friend);
		assertEquals(Arrays.asList("豆豆", "甜甜"), ChatDriver.nicknames(cards));
		// The guide points at the newest greeting: listening to it reads it aloud, then it points
		// at the microphone, which sends a child with no baby info to fill it in.
		View guide = friends.findViewById(R.id.guide_root_view);
		guide.findViewById(R.id.img_new_msg).performClick();
		Dialog greeting = ChatDriver.dialog();
		assertEquals("你好，我是豆豆，我们做朋友吧！", ((TextView) greeting.findViewById(R.id.tv_sys_msg_detail)).getText().toString());
		greeting.findViewById(R.id.root_view).performClick();
		HomeScreen.idle(300);
		friends.findViewById(R.id.guide_root_view).findViewById(R.id.img_record_voice).performClick();
		ChatDriver.fillBabyInfo(friends, "小明");

		// A tap on a card says the friend's name.
		View tiantian = ChatDriver.item(friends, R.id.recycle_friend, 1);
		tiantian.performClick();

		// 甜甜 sends a voice: her card comes first with the new-message badge, which plays it.
		chat.voiceFrom("im_baby_tiantian", 3);
		assertEquals(Arrays.asList("甜甜", "豆豆"), ChatDriver.nicknames(cards));
		tiantian = ChatDriver.item(friends, R.id.recycle_friend, 0);
		assertEquals(View.VISIBLE, tiantian.findViewById(R.id.img_new_msg).getVisibility());
		tiantian.findViewById(R.id.img_new_msg).performClick();
		Dialog voice = ChatDriver.dialog();
		assertEquals("甜甜给你发来一条语音消息", ((TextView) voice.findViewById(R.id.tv_msg_detail)).getText().toString());
		HomeScreen.waitFor(() -> ImVoicePlayer.getInstance().isPlaying());
		assertEquals(View.INVISIBLE, tiantian.findViewById(R.id.img_new_msg).getVisibility());
		assertEquals(0, ImMessageUtils.getUnreadCount() - ImServer.getInstance().unread(chat.sid, "im_baby_doudou"));
		voice.findViewById(R.id.root_view).performClick();

		// The microphone: the prompt, the recording, the send; 甜甜 gets the voice and the upload keeps it.
		tiantian.findViewById(R.id.img_record_voice).performClick();
		Dialog record = ChatDriver.dialog();
		HomeScreen.waitFor(VoiceRecorder.getInstance()::isRecording);
		ChatDriver.record(2);
		record.findViewById(R.id.ll_send_msg).performClick();
		HomeScreen.waitFor(() -> ImServer.getInstance().peers("im_baby_tiantian").contains(chat.sid));
		TIMMessage received = ImServer.getInstance().history("im_baby_tiantian", chat.sid, 1, null).get(0);
		ImMsgInfo heard = new ImMsgInfo();
		heard.setTIMessage(received);
		assertTrue(heard.isVoiceMsg());
		assertEquals("小明", heard.getBaby().nickname);
		assertEquals("甜甜", heard.getMineInfo().nickname);
		assertEquals(1, ImServer.getInstance().unread("im_baby_tiantian", chat.sid));
		assertNotEquals("", VoiceMessageCache.getInstance().getPath(String.valueOf(received.getMsgUniqueId())));
		ChatDriver.runUploads();
		HomeScreen.waitFor(() -> !chat.screen.sent("/upload/store").isEmpty());
		Request upload = chat.screen.sent("/upload/create.json").get(0);
		assertEquals("imvoice", upload.param("type"));
		assertEquals("{\"from\":\"" + chat.sid + "\",\"to\":\"im_baby_tiantian\"}", upload.param("data"));
	}
}
