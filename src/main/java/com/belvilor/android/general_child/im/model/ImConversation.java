package com.belvilor.android.general_child.im.model;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

/**
 * One C2C conversation: the friend's baby, the user's own baby, the latest message and the unread
 * messages among those loaded (oldest first).
 */
public class ImConversation {

	private final String id;
	private final TIMMessage lastMessage;
	private Baby baby;
	private Baby mineInfo;
	private final List<TIMMessage> unreadCache = new ArrayList<>();

	/**
	 * @param messages the latest messages, newest first, as the SDK gives them
	 * @param unreadNum how many of the newest messages the SDK counts unread
	 */
	public ImConversation(String id, List<TIMMessage> messages, long unreadNum) {
		this.id = id;
		this.lastMessage = messages != null && !messages.isEmpty() ? messages.get(0) : null;
		if (messages == null) {
			return;
		}
		long unread = unreadNum;
		for (TIMMessage message : messages) {
			if (unread <= 0) {
				break;
			}
			unread--;
			if (!message.isSelf()) {
				unreadCache.add(0, message);
			}
		}
		for (TIMMessage message : messages) {
			ImMsgInfo info = new ImMsgInfo();
			info.setTIMessage(message);
			if (info.getBaby() != null || info.getMineInfo() != null) {
				if (message.isSelf()) {
					baby = info.getMineInfo();
					mineInfo = info.getBaby();
				} else {
					baby = info.getBaby();
					mineInfo = info.getMineInfo();
				}
				break;
			}
		}
		if (baby == null) {
			baby = new Baby();
		}
		if (baby.sid == null) {
			baby.sid = id;
		}
		if (mineInfo == null) {
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			mineInfo = userInfo != null ? userInfo.getBabyInfo() : null;
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * The friend's baby.
	 */
	public Baby getBaby() {
		return baby;
	}

	/**
	 * The user's own baby: as filled in on this device, else as the messages carry it.
	 */
	public Baby getMineInfo() {
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		Baby own = userInfo != null ? userInfo.getBabyInfo() : null;
		return own != null && StringUtils.isNotEmpty(own.nickname) ? own : mineInfo;
	}

	/**
	 * The latest message.
	 */
	public TIMMessage getTIMessage() {
		return lastMessage;
	}

	public long getUnreadMessageNum() {
		TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, id);
		return new TIMConversationExt(conversation).getUnreadMessageNum();
	}

	public boolean hasUnReadMsg() {
		return !unreadCache.isEmpty();
	}

	/**
	 * The oldest unread message, or null.
	 */
	public TIMMessage getUnReadMsg() {
		return unreadCache.isEmpty() ? null : unreadCache.get(0);
	}

	public void addToUnReadCache(TIMMessage message) {
		if (message != null && !message.isSelf() && !unreadCache.contains(message)) {
			unreadCache.add(message);
		}
	}

	public void removeFromUnReadCache(TIMMessage message) {
		unreadCache.remove(message);
	}
}
