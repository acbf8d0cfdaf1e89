package com.belvilor.android.general_child.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.ui.FindFriendActivity;
import com.belvilor.android.general_child.im.ui.ImConversationListActivity;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.google.gson.JsonPrimitive;
import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ImLoginManager;
import unnamed.ImMessageUtils;
import unnamed.PrefUtils;
import unnamed.VoiceRecorder;

/**
 * The rules chat rests on: sign-in retries, the forbid flag, paging a conversation by 20, unheard
 * messages heard oldest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class ChatRulesTest {

	private ChatDriver chat;

	@Before
	public void setUp() throws Exception {
		chat = ChatDriver.start();
	}

	@After
	public void tearDown() throws Exception {
		chat.stop();
	}

	/**
	 * A signature request is tried 4 times; a refused signature is asked for twice more; the IM
	 * entrance asks again, and opens nothing until signed in.
	 */
	@Test
	public void signInRetriesThenWaitsForTheImEntrance() {
		for (int i = 0; i < 4; i++) {
			chat.screen.backend.failNext("/edu/child/getTLSSig.json", 500);
		}
		MainActivity main = chat.screen.open();
		HomeScreen.waitFor(() -> chat.screen.sent("/edu/child/getTLSSig.json").size() == 4);
		HomeScreen.idle(2000);
		assertEquals(4, chat.screen.sent("/edu/child/getTLSSig.json").size());
		assertFalse(ImLoginManager.getInstance().isLoggedIn());

		// The IM service now checks signatures with a key the backend doesn't sign with.
		ImServer.getInstance().setUp(null, "another key");
		View entrance = ChatDriver.character(main).findViewById(R.id.llayout_im_entrance);
		entrance.performClick();
		HomeScreen.waitFor(() -> chat.screen.sent("/edu/child/getTLSSig.json").size() == 7);
		HomeScreen.idle(2000);
		assertEquals(7, chat.screen.sent("/edu/child/getTLSSig.json").size());
		assertFalse(ImLoginManager.getInstance().isLoggedIn());
		assertNull(shadowOf(main).getNextStartedActivity());

		ImServer.getInstance().setUp(null, chat.screen.backend.catalog().object("imServer").get("secretKey").getAsString());
		entrance.performClick();
		HomeScreen.waitFor(() -> ImLoginManager.getInstance().isLoggedIn());
		assertEquals(chat.sid, TIMManager.getInstance().getLoginUser());
		entrance.performClick();
		HomeScreen.started(main, FindFriendActivity.class);
	}

	@Test
	public void aForbiddenChildHearsButCannotSend() throws Exception {
		chat.screen.backend.catalog().array("imForbidden").add(new JsonPrimitive(chat.sid));
		MainActivity main = chat.signedIn();
		chat.guideSeen();
		assertTrue(PrefUtils.getBoolean("sp_im_is_forbid", false));
		ImConversationListActivity record = ChatDriver.record(ChatDriver.findFriends(main));
		HomeScreen.waitFor(() -> ChatDriver.adapter(ChatDriver.chat(record)).getDataCount() == 1);
		Dialog before = ShadowDialog.getLatestDialog();
		ChatDriver.page(record).findViewById(R.id.send_msg_view).performClick();
		assertEquals("操作违规封禁,无法使用当前功能", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		assertFalse(VoiceRecorder.getInstance().isRecording());
	}

	/** The newest 20 messages, oldest first; each pull adds 20 older ones, up to 200. */
	@Test
	public void aConversationPagesByTwentyUpTo200() throws Exception {
		MainActivity main = chat.signedIn();
		chat.guideSeen();
		for (int i = 1; i <= 205; i++) {
			chat.noticeFrom("im_baby_tiantian", "通知" + i);
		}
		ImConversationListActivity record = ChatDriver.record(ChatDriver.findFriends(main));
		WqRecyclerView messages = ChatDriver.chat(record);
		HomeRecAdapter adapter = ChatDriver.adapter(messages);
		HomeScreen.waitFor(() -> adapter.getDataCount() == 20);
		assertEquals("通知186", content(adapter.getItem(0)));
		assertEquals("通知205", content(adapter.getItem(19)));
		for (int size = 40; size <= 200; size += 20) {
			int expected = size;
			messages.beginRefresh();
			HomeScreen.waitFor(() -> adapter.getDataCount() == expected);
		}
		assertEquals("通知6", content(adapter.getItem(0)));
		messages.beginRefresh();
		HomeScreen.idle(1000);
		assertEquals(200, adapter.getDataCount());
	}

	/** Unheard messages are heard oldest first, each marking the conversation read up to it. */
	@Test
	public void unheardMessagesAreHeardOldestFirst() throws Exception {
		MainActivity main = chat.signedIn();
		chat.guideSeen();
		View badge = ChatDriver.character(main).findViewById(R.id.iv_im_new_msg);
		assertEquals(2, ImMessageUtils.getUnreadCount());
		chat.voiceFrom("im_baby_doudou", 2);
		chat.noticeFrom("im_baby_doudou", "豆豆想和你一起唱歌");
		assertEquals(4, ImMessageUtils.getUnreadCount());
		assertEquals(View.VISIBLE, badge.getVisibility());

		FindFriendActivity friends = ChatDriver.findFriends(main);
		View doudou = ChatDriver.item(friends, R.id.recycle_friend, 0);
		String[] heard = new String[3];
		for (int i = 0; i < 3; i++) {
			doudou.findViewById(R.id.img_new_msg).performClick();
			Dialog dialog = ChatDriver.dialog();
			heard[i] = ChatDriver.text(dialog, dialog.findViewById(R.id.ll_sys_msg_container).getVisibility() == View.VISIBLE
					? R.id.tv_sys_msg_detail : R.id.tv_msg_detail);
			dialog.findViewById(R.id.root_view).performClick();
			assertEquals(3 - i, ImMessageUtils.getUnreadCount());
		}
		assertEquals("你好，我是豆豆，我们做朋友吧！", heard[0]);
		assertEquals("豆豆给你发来一条语音消息", heard[1]);
		assertEquals("豆豆想和你一起唱歌", heard[2]);
		assertEquals(View.INVISIBLE, doudou.findViewById(R.id.img_new_msg).getVisibility());
		// The main screen's badge stays while 甜甜's greeting is unheard.
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	private static String content(CardContent.Card card) {
		return String.valueOf(card.imMsgInfo.getMsgContent());
	}
}
