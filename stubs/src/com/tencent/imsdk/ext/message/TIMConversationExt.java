// Stand-in for the Tencent IM SDK's TIMConversationExt (com.tencent.imsdk, not served by a
// registry): history, unread count and read mark of a conversation of the logged-in user, on the
// in-process IM service. Callbacks run on the main thread.
package com.tencent.imsdk.ext.message;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMConversationExt {

	private static final int ERR_NOT_LOGGED_IN = 6014;

	private final TIMConversation conversation;
	private final Handler main = new Handler(Looper.getMainLooper());

	public TIMConversationExt(TIMConversation conversation) {
		this.conversation = conversation;
	}

	/** Up to count messages older than lastMsg (the newest when null), newest first. */
	public void getMessage(final int count, final TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callback) {
		final String user = TIMManager.getInstance().getLoginUser();
		main.post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (user == null) {
					callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
				} else {
					callback.onSuccess(ImServer.getInstance().history(user, conversation.getPeer(), count, lastMsg));
				}
			}
		});
	}

	public long getUnreadMessageNum() {
		String user = TIMManager.getInstance().getLoginUser();
		return user == null ? 0 : ImServer.getInstance().unread(user, conversation.getPeer());
	}

	/** Marks the conversation read up to lastReadMsg, or wholly when it is null. */
	public void setReadMessage(final TIMMessage lastReadMsg, final TIMCallBack callback) {
		final String user = TIMManager.getInstance().getLoginUser();
		if (user != null) {
			ImServer.getInstance().markRead(user, conversation.getPeer(), lastReadMsg);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (user == null) {
					callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
				} else {
					callback.onSuccess();
				}
			}
		});
	}
}
