// Stand-in for the Tencent IM SDK's TIMManagerExt (com.tencent.imsdk, not served by a registry):
// the logged-in user's conversation list on the in-process IM service.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.List;

public class TIMManagerExt {

	private static final TIMManagerExt INSTANCE = new TIMManagerExt();

	private TIMManagerExt() {
	}

	public static TIMManagerExt getInstance() {
		return INSTANCE;
	}

	/** Conversations holding messages, latest first; empty when nobody is logged in. */
	public List<TIMConversation> getConversationList() {
		List<TIMConversation> list = new ArrayList<>();
		String user = TIMManager.getInstance().getLoginUser();
		if (user != null) {
			for (String peer : ImServer.getInstance().peers(user)) {
				list.add(TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer));
			}
		}
		return list;
	}

	/** Deletes the conversation and its messages on this side; false when nobody is logged in. */
	public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
		String user = TIMManager.getInstance().getLoginUser();
		return user != null && ImServer.getInstance().delete(user, peer);
	}
}
