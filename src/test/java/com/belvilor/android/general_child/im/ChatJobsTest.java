package com.belvilor.android.general_child.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.im.model.ImMsgInfo;
import com.belvilor.android.general_child.im.ui.FindFriendActivity;
import com.belvilor.android.general_child.im.model.Knowledge;
import com.belvilor.android.general_child.im.ui.ImConversationListActivity;
import com.belvilor.android.general_child.im.ui.KnowledgeAtlasActivity;
import com.belvilor.android.general_child.travel.TravelPhotosActivity;
import com.belvilor.android.general_child.travel.model.TravelPhoto;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Request;
import unnamed.ImMessageUtils;
import unnamed.ImVoicePlayer;
import unnamed.NotificationHelper;
import unnamed.PrefUtils;
import unnamed.ScreenUtils;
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
	public void tearDown() throws Exception {
		chat.stop();
	}

	@Test
	public void signsInToImAndSyncsForbiddenFriends() {
		MainActivity main = chat.signedIn();
		assertEquals(chat.sid, TIMManager.getInstance().getLoginUser());
		assertFalse(PrefUtils.getBoolean("sp_im_is_forbid", true));
		assertEquals(1, chat.screen.sent("/edu/child/getTLSSig.json").size());
		assertEquals(1, chat.screen.sent("/edu/child/friendsRecomm.json").size());
		assertEquals(Arrays.asList("im_baby_doudou", "im_baby_tiantian"), ImServer.getInstance().peers(chat.sid));

		// One of the friends is banned: the next sign-in drops that conversation, and two more
		// friends greet the device.
		chat.screen.backend.catalog().array("imForbidden").add(new JsonPrimitive("im_baby_doudou"));
		main.getHandler().sendEmptyMessage(MainActivity.MSG_START_SERVICES);
		HomeScreen.waitFor(() -> ImServer.getInstance().peers(chat.sid).size() == 3);
		// The sync and the friends' fetch start together: the new friends may be asked about too.
		String sids = chat.screen.sent("/edu/child/getForbidBabies.json").get(0).param("sids");
		assertTrue(sids, sids.endsWith("im_baby_doudou,im_baby_tiantian"));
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
		WqRecyclerView list = ChatDriver.list(friends.getWindow().getDecorView(), R.id.recycle_friend);
		HomeRecAdapter cards = ChatDriver.adapter(list);
		assertEquals(Arrays.asList("豆豆", "甜甜"), ChatDriver.nicknames(cards));
		// The guide points at the newest greeting: listening to it reads it aloud, then it points
		// at the microphone, which sends a child with no baby info to fill it in.
		View screen = friends.getWindow().getDecorView();
		ChatDriver.shown(screen, R.id.guide_root_view).findViewById(R.id.img_new_msg).performClick();
		Dialog greeting = ChatDriver.dialog();
		assertEquals("你好，我是豆豆，我们做朋友吧！", ((TextView) greeting.findViewById(R.id.tv_sys_msg_detail)).getText().toString());
		assertEquals("你好，我是豆豆，我们做朋友吧！", ChatDriver.speaking());
		greeting.findViewById(R.id.root_view).performClick();
		HomeScreen.idle(300);
		ChatDriver.shown(screen, R.id.guide_root_view).findViewById(R.id.img_record_voice).performClick();
		ChatDriver.fillBabyInfo(friends, "小明");

		// A tap on a card says the friend's name.
		View tiantian = ChatDriver.item(list, 1);
		tiantian.performClick();
		assertEquals("甜甜", ChatDriver.speaking());

		// 甜甜 sends a voice: her card comes first with the new-message badge, which plays her
		// unheard messages oldest first.
		TIMMessage unheard = chat.voiceFrom("im_baby_tiantian", 3);
		assertEquals(Arrays.asList("甜甜", "豆豆"), ChatDriver.nicknames(cards));
		tiantian = ChatDriver.item(list, 0);
		tiantian.findViewById(R.id.img_new_msg).performClick();
		Dialog hello = ChatDriver.dialog();
		assertEquals("你好，我是甜甜，我们做朋友吧！", ((TextView) hello.findViewById(R.id.tv_sys_msg_detail)).getText().toString());
		hello.findViewById(R.id.root_view).performClick();
		assertEquals(View.VISIBLE, tiantian.findViewById(R.id.img_new_msg).getVisibility());
		tiantian.findViewById(R.id.img_new_msg).performClick();
		Dialog voice = ChatDriver.dialog();
		assertEquals("甜甜给你发来一条语音消息", ((TextView) voice.findViewById(R.id.tv_msg_detail)).getText().toString());
		HomeScreen.waitFor(() -> ImVoicePlayer.getInstance().isPlaying());
		// Heard here, it is no longer unheard in the message record either.
		HomeScreen.waitFor(() -> info(unheard).hasRead());
		assertEquals(View.INVISIBLE, tiantian.findViewById(R.id.img_new_msg).getVisibility());
		assertEquals(0, ImMessageUtils.getUnreadCount() - ImServer.getInstance().unread(chat.sid, "im_baby_doudou"));
		voice.findViewById(R.id.root_view).performClick();

		// The microphone: the prompt, the recording, the send; 甜甜 gets the voice and the upload keeps it.
		tiantian.findViewById(R.id.img_record_voice).performClick();
		Dialog record = ChatDriver.dialog();
		assertEquals("给甜甜留言", ChatDriver.speaking());
		HomeScreen.waitFor(VoiceRecorder.getInstance()::isRecording);
		ChatDriver.record(2);
		record.findViewById(R.id.ll_send_msg).performClick();
		HomeScreen.waitFor(() -> !ImServer.getInstance().history("im_baby_tiantian", chat.sid, 1, null).get(0).isSelf());
		TIMMessage received = ImServer.getInstance().history("im_baby_tiantian", chat.sid, 1, null).get(0);
		ImMsgInfo heard = new ImMsgInfo();
		heard.setTIMessage(received);
		assertTrue(heard.isVoiceMsg());
		assertEquals("小明", heard.getBaby().nickname);
		assertEquals("甜甜", heard.getMineInfo().nickname);
		assertEquals(1, ImServer.getInstance().unread("im_baby_tiantian", chat.sid));
		// The recording is kept under the message's id, and uploaded.
		HomeScreen.waitFor(() -> !VoiceMessageCache.getInstance().getPath(String.valueOf(received.getMsgUniqueId())).isEmpty());
		HomeScreen.runUploads();
		HomeScreen.waitFor(() -> !chat.screen.sent("/upload/store").isEmpty());
		Request upload = chat.screen.sent("/upload/create.json").get(0);
		assertEquals("imvoice", upload.param("type"));
		assertTrue(upload.param("data"), upload.param("data").endsWith(",\"to\":\"im_baby_tiantian\"}"));
	}

	/** The recorder closed right after send: the voice still goes, and is kept and uploaded. */
	@Test
	public void aVoiceClosedWhileSendingIsStillKept() throws Exception {
		MainActivity main = chat.signedIn();
		chat.guideSeen();
		FindFriendActivity friends = ChatDriver.findFriends(main);
		WqRecyclerView list = ChatDriver.list(friends.getWindow().getDecorView(), R.id.recycle_friend);
		ChatDriver.item(list, 1).findViewById(R.id.img_record_voice).performClick();
		ChatDriver.fillBabyInfo(friends, "小明");
		ChatDriver.item(list, 1).findViewById(R.id.img_record_voice).performClick();
		Dialog record = ChatDriver.dialog();
		HomeScreen.waitFor(VoiceRecorder.getInstance()::isRecording);
		ChatDriver.record(2);
		record.findViewById(R.id.ll_send_msg).performClick();
		record.dismiss();
		HomeScreen.waitFor(() -> !ImServer.getInstance().history("im_baby_tiantian", chat.sid, 1, null).isEmpty());
		TIMMessage received = ImServer.getInstance().history("im_baby_tiantian", chat.sid, 1, null).get(0);
		HomeScreen.waitFor(() -> !VoiceMessageCache.getInstance().getPath(String.valueOf(received.getMsgUniqueId())).isEmpty());
		HomeScreen.runUploads();
		HomeScreen.waitFor(() -> !chat.screen.sent("/upload/store").isEmpty());
	}

	@Test
	public void readsConversationsAndDeletesAFriend() throws Exception {
		MainActivity main = chat.signedIn();
		chat.guideSeen();
		TIMMessage first = chat.voiceFrom("im_baby_tiantian", 2);
		TIMMessage second = chat.voiceFrom("im_baby_tiantian", 3);
		ImConversationListActivity record = ChatDriver.record(ChatDriver.findFriends(main));

		// Conversations newest first; the unheard dot on all but the one shown.
		WqRecyclerView list = ChatDriver.list(record.getWindow().getDecorView(), R.id.list_view);
		assertEquals(Arrays.asList("甜甜", "豆豆"), ChatDriver.nicknames(ChatDriver.adapter(list)));
		assertEquals(View.GONE, ChatDriver.item(list, 0).findViewById(R.id.view_unread).getVisibility());
		assertEquals(View.VISIBLE, ChatDriver.item(list, 1).findViewById(R.id.view_unread).getVisibility());
		// The shown conversation, oldest first: the greeting, then the two voices, unheard.
		WqRecyclerView messages = ChatDriver.chat(record);
		HomeScreen.waitFor(() -> ChatDriver.adapter(messages).getDataCount() == 3);
		assertTrue(ChatDriver.adapter(messages).getItem(0).imMsgInfo.isSystemMsg());
		assertEquals("2″", text(ChatDriver.item(messages, 1), R.id.tv_left_sound_duration));
		assertEquals(View.VISIBLE, ChatDriver.item(messages, 2).findViewById(R.id.view_left_unread).getVisibility());
		// The greeting is read aloud, then the voices play in turn.
		ChatDriver.item(messages, 0).findViewById(R.id.view_left_sound_content).performClick();
		assertEquals("你好，我是甜甜，我们做朋友吧！", ChatDriver.speaking());
		HomeScreen.waitFor(() -> ImVoicePlayer.getInstance().isPlayingMsg(info(first)));
		HomeScreen.waitFor(() -> ImVoicePlayer.getInstance().isPlayingMsg(info(second)));
		assertTrue(info(first).hasRead() && info(second).hasRead());

		// A reply from the page (the baby info asked for first) goes to 甜甜 and shows last.
		ChatDriver.page(record).findViewById(R.id.send_msg_view).performClick();
		ChatDriver.fillBabyInfo(record, "小明");
		ChatDriver.page(record).findViewById(R.id.send_msg_view).performClick();
		Dialog recorder = ChatDriver.dialog();
		HomeScreen.waitFor(VoiceRecorder.getInstance()::isRecording);
		ChatDriver.record(1);
		recorder.findViewById(R.id.ll_send_msg).performClick();
		HomeScreen.waitFor(() -> ChatDriver.adapter(messages).getDataCount() == 4);
		assertTrue(ChatDriver.adapter(messages).getItem(3).imMsgInfo.isSelfSend());
		assertFalse(ImServer.getInstance().history("im_baby_tiantian", chat.sid, 1, null).get(0).isSelf());

		// 豆豆's conversation, then deleting him as a friend.
		ChatDriver.item(list, 1).performClick();
		HomeScreen.waitFor(() -> ChatDriver.adapter(ChatDriver.chat(record)).getDataCount() == 1);
		ChatDriver.page(record).findViewById(R.id.tv_delete_friend).performClick();
		ChatDriver.dialog().findViewById(R.id.btn_left).performClick();
		HomeScreen.waitFor(() -> ChatDriver.adapter(list).getDataCount() == 1);
		assertEquals("im_baby_doudou", chat.screen.sent("/edu/im/addBlacklist.json").get(0).param("bsid"));
		assertEquals(Arrays.asList("im_baby_tiantian"), ImServer.getInstance().peers(chat.sid));
	}

	@Test
	public void incomingMessagesMoveTheirConversationUpAndReachTheList() throws Exception {
		MainActivity main = chat.signedIn();
		chat.guideSeen();
		ImConversationListActivity record = ChatDriver.record(ChatDriver.findFriends(main));
		WqRecyclerView list = ChatDriver.list(record.getWindow().getDecorView(), R.id.list_view);
		HomeRecAdapter cards = ChatDriver.adapter(list);
		assertEquals(Arrays.asList("豆豆", "甜甜"), ChatDriver.nicknames(cards));

		// 甜甜 writes: her conversation moves up, once; the shown one stays selected.
		chat.voiceFrom("im_baby_tiantian", 2);
		assertEquals(Arrays.asList("甜甜", "豆豆"), ChatDriver.nicknames(cards));
		assertEquals(1, record.getCurrentPosition());
		View badge = ChatDriver.character(main).findViewById(R.id.iv_im_new_msg);
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Reading her messages tells the list and the main screen that messages changed.
		int[] changes = {0};
		cards.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		ChatDriver.item(list, 0).performClick();
		HomeScreen.waitFor(() -> ChatDriver.adapter(ChatDriver.chat(record)).getDataCount() == 2);
		HomeScreen.idle(100);
		assertTrue(changes[0] > 0);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void knowledgeAtlasPlacesAlbumsAndKeepsLikes() {
		MainActivity main = chat.screen.open();
		KnowledgeAtlasActivity atlas = ChatDriver.atlas(main);
		ViewGroup albums = (ViewGroup) atlas.findViewById(R.id.rl_content_view);
		assertEquals(4, albums.getChildCount());
		int maxSide = ScreenUtils.getMaxSide(atlas);
		assertEquals(Math.round(maxSide * 0.36f), ((ViewGroup.MarginLayoutParams) albums.getChildAt(1).getLayoutParams()).leftMargin);
		assertEquals(R.drawable.ic_atlas_dislike, icon(albums.getChildAt(0)));
		assertEquals(R.drawable.ic_atlas_wait, icon(albums.getChildAt(3)));

		// The heart likes the album, as the backend keeps for the next visit; again, it unlikes it.
		albums.getChildAt(0).findViewById(R.id.iv_knowledge_status).performClick();
		HomeScreen.waitFor(() -> icon(albums.getChildAt(0)) == R.drawable.ic_atlas_like);
		assertEquals("animal", chat.screen.sent("/edu/card/likeAlbumType.json").get(0).param("tid"));
		KnowledgeAtlasActivity again = ChatDriver.atlas(main);
		ViewGroup kept = (ViewGroup) again.findViewById(R.id.rl_content_view);
		assertEquals(R.drawable.ic_atlas_like, icon(kept.getChildAt(0)));
		kept.getChildAt(0).findViewById(R.id.iv_knowledge_status).performClick();
		HomeScreen.waitFor(() -> icon(kept.getChildAt(0)) == R.drawable.ic_atlas_dislike);
		assertEquals(1, chat.screen.sent("/edu/card/unLikeAlbumType.json").size());

		// An album not online yet opens nothing; an online one opens its photos.
		kept.getChildAt(3).findViewById(R.id.iv_knowledge_image).performClick();
		assertNull(shadowOf(again).peekNextStartedActivity());
		kept.getChildAt(2).findViewById(R.id.iv_knowledge_image).performClick();
		Intent photos = HomeScreen.started(again, TravelPhotosActivity.class);
		assertEquals("ocean", ((Knowledge) photos.getSerializableExtra("knowledge")).tid);
	}

	@Test
	public void travelPhotosPageDeleteClearAndGuideOnce() {
		MainActivity main = chat.screen.open();
		KnowledgeAtlasActivity atlas = ChatDriver.atlas(main);
		((ViewGroup) atlas.findViewById(R.id.rl_content_view)).getChildAt(0).findViewById(R.id.iv_knowledge_image).performClick();
		TravelPhotosActivity album = HomeScreen.follow(atlas, TravelPhotosActivity.class);
		WqRecyclerView list = ChatDriver.list(album.getWindow().getDecorView(), R.id.list_view);
		HomeRecAdapter photos = ChatDriver.adapter(list);
		HomeScreen.waitFor(() -> photos.getDataCount() == 20);
		list.beginLoadMore();
		HomeScreen.waitFor(() -> photos.getDataCount() == 22);
		assertEquals("20", chat.screen.sent("/edu/card/getUserAlbumByType.json").get(1).param("start"));
		TravelPhoto panda = photos.getItem(0).travelPhoto;

		// A photo opens big, its voice fetched on the first tap and played on the next.
		ChatDriver.item(list, 1).performClick();
		Dialog photo = ChatDriver.dialog();
		assertEquals("正在获取语音...", ShadowToast.getTextOfLatestToast());
		HomeScreen.waitFor(photos.getItem(1).travelPhoto::isAudioCache);
		photo.findViewById(R.id.iv_photo_voice).performClick();
		// Deleting it takes it off the album.
		photo.findViewById(R.id.iv_photo_del).performClick();
		ChatDriver.dialog().findViewById(R.id.btn_left).performClick();
		HomeScreen.waitFor(() -> photos.getDataCount() == 21);
		assertFalse(photo.isShowing());
		Request deleted = chat.screen.sent("/edu/card/mutiDelCardByType.json").get(0);
		assertEquals("animal", deleted.param("tid"));
		assertTrue(deleted.param("data"), deleted.param("data").contains("\"picId\":\"p_giraffe\""));

		// Clearing empties the album.
		album.findViewById(R.id.view_clear).performClick();
		ChatDriver.dialog().findViewById(R.id.btn_left).performClick();
		HomeScreen.waitFor(() -> chat.screen.sent("/edu/card/getUserAlbumByType.json").size() == 3 && !album.loading);
		assertEquals(0, photos.getDataCount());
		assertEquals(View.GONE, album.findViewById(R.id.view_clear).getVisibility());

		// A photo the character brings home, closed on the main screen, leads to the atlas, once.
		main.showTravelPhoto(panda);
		ChatDriver.dialog().findViewById(R.id.ll_content).performClick();
		ChatDriver.dialog().findViewById(R.id.iv_photo_close).performClick();
		HomeScreen.idle(1000);
		Dialog guide = ChatDriver.dialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.content_view).performClick();
		HomeScreen.started(main, KnowledgeAtlasActivity.class);
		main.showTravelPhoto(panda);
		ChatDriver.dialog().findViewById(R.id.ll_content).performClick();
		Dialog second = ChatDriver.dialog();
		second.findViewById(R.id.iv_photo_close).performClick();
		HomeScreen.idle(1000);
		assertSame(second, ShadowDialog.getLatestDialog());
		assertFalse(second.isShowing());
	}

	private static int icon(View album) {
		return shadowOf(((ImageView) album.findViewById(R.id.iv_knowledge_status)).getDrawable()).getCreatedFromResId();
	}

	private static ImMsgInfo info(TIMMessage sent) {
		for (TIMMessage m : ImServer.getInstance().history(TIMManager.getInstance().getLoginUser(), sent.getSender(), 50, null)) {
			if (m.getMsgUniqueId() == sent.getMsgUniqueId()) {
				ImMsgInfo info = new ImMsgInfo();
				info.setTIMessage(m);
				return info;
			}
		}
		throw new AssertionError("not received");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
