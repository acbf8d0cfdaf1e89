// Stand-in for the Tencent IM SDK's TIMConversation (com.tencent.imsdk, not served by a registry):
// the logged-in user's one-to-one conversation with a peer, held by the in-process IM service.
package com.tencent.imsdk;

public class TIMConversation {

	private final TIMConversationType type;
	private final String peer;

	TIMConversation(TIMConversationType type, String peer) {
		this.type = type;
		this.peer = peer;
	}

	public TIMConversationType getType() {
		return type;
	}

	public String getPeer() {
		return peer;
	}

	/** Sends as the logged-in user; the callback runs on the main thread. */
	public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
		msg.setConversation(this);
		ImServer.getInstance().sendAsync(TIMManager.getInstance().getLoginUser(), peer, msg, callback);
	}
}
