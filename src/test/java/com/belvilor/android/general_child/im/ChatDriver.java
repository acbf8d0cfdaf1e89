package com.belvilor.android.general_child.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.ui.FindFriendActivity;
import com.belvilor.android.general_child.im.ui.ImConversationListActivity;
import com.belvilor.android.general_child.im.ui.KnowledgeAtlasActivity;
import com.belvilor.android.general_child.ui.EditBabyInfoActivity;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.card.CardSpineView;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DeviceHelper;
import unnamed.ImLoginManager;
import unnamed.ImMessageListener;
import unnamed.ImMessageUtils;
import unnamed.PrefUtils;
import unnamed.VoiceRecorder;

/**
 * Test helper for chat: a new device (its own sid, so its own IM user) started against the backend
 * stand-in and its IM service, the catalog's other children writing to it through the IM service,
 * and the waits, finds and taps the chat tests need.
 */
public final class ChatDriver {

	private static final AtomicInteger DEVICES = new AtomicInteger();

	public final HomeScreen screen;
	public final String sid;

	private ChatDriver(HomeScreen screen, String sid) {
		this.screen = screen;
		this.sid = sid;
	}

	/**
	 * A new device: the backend is up, the user and IM session of an earlier test are dropped,
	 * media files play for a second, and the character's guide is done.
	 */
	public static ChatDriver start() throws Exception {
		HomeScreen screen = HomeScreen.start();
		Session.getInstance().release();
		dropImSession();
		String sid = "dev" + DEVICES.incrementAndGet() + "_" + System.nanoTime();
		DeviceHelper.storeSid(sid);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// a child who went through the character's first-run guide, whose voice prompts would
		// otherwise open their record dialogs over the chat screens at times the load decides
		for (String step : HomeScreen.CHARACTER_GUIDE) {
			PrefUtils.putBoolean(step, false);
		}
		return new ChatDriver(screen, sid);
	}

	/** Stops the backend; the next test's app signs in to IM afresh. */
	public void stop() throws Exception {
		screen.stop();
		dropImSession();
	}

	/** As a new process: no IM session, and the app's message listener not yet added. */
	private static void dropImSession() throws Exception {
		Field login = ImLoginManager.class.getDeclaredField("instance");
		login.setAccessible(true);
		login.set(null, null);
		Field listener = ImMessageListener.class.getDeclaredField("instance");
		listener.setAccessible(true);
		if (listener.get(null) != null) {
			TIMManager.getInstance().removeMessageListener((ImMessageListener) listener.get(null));
			listener.set(null, null);
		}
	}

	/** The main screen once the device has signed in to IM and its first friends have greeted it. */
	public MainActivity signedIn() {
		MainActivity main = screen.open();
		HomeScreen.waitFor(() -> ImLoginManager.getInstance().isLoggedIn()
				&& ImServer.getInstance().peers(sid).size() == 2);
		HomeScreen.idle(5000);
		return main;
	}

	/** The home character card. */
	public static CardSpineView character(MainActivity main) {
		View card = HomeScreen.card(main.getHomeFragment(), 1);
		return (CardSpineView) card;
	}

	/** Find friends, opened from the character card. */
	public static FindFriendActivity findFriends(MainActivity main) {
		character(main).findViewById(R.id.llayout_im_entrance).performClick();
		FindFriendActivity friends = HomeScreen.follow(main, FindFriendActivity.class);
		HomeScreen.idle(500);
		return friends;
	}

	public static WqRecyclerView list(View root, int id) {
		return (WqRecyclerView) root.findViewById(id);
	}

	public static HomeRecAdapter adapter(WqRecyclerView list) {
		return (HomeRecAdapter) list.getRecyclerView().getAdapter();
	}

	public static HomeRecAdapter adapter(Activity activity, int list) {
		return adapter(list(activity.getWindow().getDecorView(), list));
	}

	/** The friends' nicknames of the cards, in order. */
	public static List<String> nicknames(HomeRecAdapter adapter) {
		List<String> out = new ArrayList<>();
		for (CardContent.Card card : adapter.getItems()) {
			out.add(card.conversation.getBaby().nickname);
		}
		return out;
	}

	/** The view of the list's card at position, scrolled into sight. */
	public static View item(WqRecyclerView list, int position) {
		RecyclerView recycler = list.getRecyclerView();
		int at = adapter(list).getHeaderCount() + position;
		recycler.scrollToPosition(at);
		HomeScreen.waitFor(() -> recycler.findViewHolderForAdapterPosition(at) != null);
		return recycler.findViewHolderForAdapterPosition(at).itemView;
	}

	public static View item(Activity activity, int list, int position) {
		return item(list(activity.getWindow().getDecorView(), list), position);
	}

	/** The message list of the conversation the message record shows. */
	public static WqRecyclerView chat(ImConversationListActivity record) {
		return list(page(record), R.id.list_view);
	}

	/** What the microphone hears for seconds, in the file the recorder writes. */
	public static void record(int seconds) throws IOException {
		try (FileOutputStream out = new FileOutputStream(VoiceRecorder.getInstance().getOutputPath())) {
			out.write(new byte[seconds * 4000]);
		}
	}

	/** The child has been through the find-friends guide before. */
	public void guideSeen() {
		PrefUtils.putBoolean("sp_xw_im_listen_guide", false);
		PrefUtils.putBoolean("sp_xw_im_send_guide", false);
	}

	/** The message record, opened from find friends' title. */
	public static ImConversationListActivity record(FindFriendActivity friends) {
		HomeScreen.tap(friends.getWindow().getDecorView(), "消息记录");
		ImConversationListActivity record = HomeScreen.follow(friends, ImConversationListActivity.class);
		HomeScreen.idle(500);
		return record;
	}

	/** The page of the conversation the message record shows. */
	public static View page(ImConversationListActivity record) {
		ViewPager pager = (ViewPager) record.findViewById(R.id.view_pager);
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	/** The knowledge atlas, opened from the character card, once its albums are placed. */
	public static KnowledgeAtlasActivity atlas(MainActivity main) {
		character(main).findViewById(R.id.iv_photo_pkg).performClick();
		KnowledgeAtlasActivity atlas = HomeScreen.follow(main, KnowledgeAtlasActivity.class);
		HomeScreen.waitFor(() -> ((ViewGroup) atlas.findViewById(R.id.rl_content_view)).getChildCount() > 0);
		return atlas;
	}

	/** The catalog's baby of sid, as the app knows babies. */
	public Baby baby(String babySid) {
		for (JsonElement e : screen.backend.catalog().array("imBabies")) {
			if (babySid.equals(e.getAsJsonObject().get("sid").getAsString())) {
				JsonObject o = e.getAsJsonObject();
				Baby baby = new Baby();
				baby.sid = babySid;
				baby.nickname = o.get("nickname").getAsString();
				baby.gender = o.get("gender").getAsString();
				baby.age = o.get("age").getAsString();
				return baby;
			}
		}
		throw new AssertionError("no baby " + babySid);
	}

	/** The friend records seconds of voice and sends it to the device through the IM service. */
	public TIMMessage voiceFrom(String friend, int seconds) throws IOException {
		TIMSoundElem sound = new TIMSoundElem();
		sound.setPath(recording(friend + "_" + System.nanoTime(), seconds).getAbsolutePath());
		sound.setDuration(seconds);
		return sendFrom(friend, sound);
	}

	/** A notice of the friend's, read aloud on the device. */
	public void noticeFrom(String friend, String text) {
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		sendFrom(friend, elem);
	}

	/** The friend's message of elem, sent to the device through the IM service. */
	private TIMMessage sendFrom(String friend, TIMElem elem) {
		Baby me = new Baby();
		me.sid = sid;
		TIMMessage msg = new TIMMessage();
		msg.addElement(ImMessageUtils.buildBabyElem(me, baby(friend)));
		msg.addElement(elem);
		assertEquals(0, ImServer.getInstance().send(friend, sid, msg));
		HomeScreen.idle(100);
		return msg;
	}

	/** A file of sound bytes, standing for what a microphone records. */
	public static File recording(String name, int seconds) throws IOException {
		File file = new File(WaquApplication.getInstance().getCacheDir(), name + ".mp4");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[seconds * 4000]);
		}
		return file;
	}

	/** What the speech engine is saying now, or null. */
	public static String speaking() throws Exception {
		Field current = SpeechSynthesizer.class.getDeclaredField("current");
		current.setAccessible(true);
		String[] utterance = (String[]) current.get(SpeechSynthesizer.getInstance());
		return utterance == null ? null : utterance[0];
	}

	/** The shown view of id under root (a guide laid over again keeps its hidden first copy). */
	public static View shown(View root, int id) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		View found = null;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount() && found == null; i++) {
				found = shown(((ViewGroup) root).getChildAt(i), id);
			}
		}
		return found == null && root.getId() == id ? root : found;
	}

	/** The dialog shown last, while it shows. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Fills in the baby info on the screen the app sent the user to, and comes back. */
	public static void fillBabyInfo(Activity from, String nickname) {
		ShadowActivity.IntentForResult toEdit = shadowOf(from).getNextStartedActivityForResult();
		// Screens started plainly are listed too.
		while (toEdit != null && !EditBabyInfoActivity.class.getName().equals(toEdit.intent.getComponent().getClassName())) {
			toEdit = shadowOf(from).getNextStartedActivityForResult();
		}
		assertNotNull("no baby info screen", toEdit);
		assertEquals("im", toEdit.intent.getStringExtra("playVoiceType"));
		EditBabyInfoActivity edit = Robolectric.buildActivity(EditBabyInfoActivity.class, toEdit.intent).setup().get();
		ListView ages = (ListView) edit.findViewById(R.id.lv_age);
		HomeScreen.waitFor(() -> ages.getAdapter().getCount() > 0);
		((EditText) edit.findViewById(R.id.et_baby_nickname)).setText(nickname);
		edit.findViewById(R.id.iv_princess).performClick();
		ages.performItemClick(null, 2, 2);
		edit.findViewById(R.id.tv_submit).performClick();
		HomeScreen.waitFor(edit::isFinishing);
		HomeScreen.waitFor(ImMessageUtils::hasBabyInfo);
	}
}
