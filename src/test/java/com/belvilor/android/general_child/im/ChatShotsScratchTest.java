package com.belvilor.android.general_child.im;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.im.ui.FindFriendActivity;
import com.belvilor.android.general_child.im.ui.ImConversationListActivity;
import com.belvilor.android.general_child.im.ui.KnowledgeAtlasActivity;
import com.belvilor.android.general_child.travel.TravelPhotosActivity;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class ChatShotsScratchTest {
	static void shot(View root, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/issue12tools/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}
	@Test
	public void shots() throws Exception {
		ChatDriver chat = ChatDriver.start();
		MainActivity main = chat.signedIn();
		FindFriendActivity friends = ChatDriver.findFriends(main);
		HomeScreen.idle(1500);
		shot(friends.getWindow().getDecorView(), "1_find_guide");
		chat.guideSeen();
		chat.voiceFrom("im_baby_tiantian", 3);
		ImConversationListActivity record = ChatDriver.record(friends);
		HomeScreen.idle(1500);
		shot(record.getWindow().getDecorView(), "2_record");
		ChatDriver.page(record).findViewById(R.id.send_msg_view).performClick();
		HomeScreen.idle(500);
		KnowledgeAtlasActivity atlas = ChatDriver.atlas(main);
		HomeScreen.idle(1500);
		shot(atlas.getWindow().getDecorView(), "3_atlas");
		((ViewGroup) atlas.findViewById(R.id.rl_content_view)).getChildAt(0).findViewById(R.id.iv_knowledge_image).performClick();
		TravelPhotosActivity album = HomeScreen.follow(atlas, TravelPhotosActivity.class);
		HomeScreen.idle(2500);
		shot(album.getWindow().getDecorView(), "4_album");
		ChatDriver.item(album, R.id.list_view, 0).performClick();
		HomeScreen.idle(1500);
		Dialog d = ChatDriver.dialog();
		shot(d.getWindow().getDecorView(), "5_photo");
		chat.stop();
	}
}
