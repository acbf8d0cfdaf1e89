package com.belvilor.android.general_child.im.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.WaquApplication;

import unnamed.ImMessageUtils;
import unnamed.ImVoicePlayer;
import unnamed.VoiceMessageCache;

/**
 * One IM message: a voice message carries the babies (custom element) and a sound element; a
 * system message carries a text element. Whether a received message has been listened to is kept
 * on the device, by unique id.
 */
public class ImMsgInfo {

	private static final String READ_PREFS = "im_msg_read";

	private TIMMessage message;
	private ImBabyInfo babyInfo;
	private TIMSoundElem soundElem;
	private TIMTextElem textElem;

	public void setTIMessage(TIMMessage message) {
		this.message = message;
		babyInfo = null;
		soundElem = null;
		textElem = null;
		if (message == null) {
			return;
		}
		TIMElem customElem = null;
		for (int i = 0; i < message.getElementCount(); i++) {
			TIMElem elem = message.getElement(i);
			if (elem instanceof TIMCustomElem && customElem == null) {
				customElem = elem;
			} else if (elem instanceof TIMSoundElem && soundElem == null) {
				soundElem = (TIMSoundElem) elem;
			} else if (elem instanceof TIMTextElem && textElem == null) {
				textElem = (TIMTextElem) elem;
			}
		}
		babyInfo = ImMessageUtils.parseBabyInfo(customElem);
	}

	public TIMMessage getTIMessage() {
		return message;
	}

	/**
	 * The sender's baby.
	 */
	public Baby getBaby() {
		return babyInfo != null ? babyInfo.fromUser : null;
	}

	/**
	 * The receiver's baby.
	 */
	public Baby getMineInfo() {
		return babyInfo != null ? babyInfo.toUser : null;
	}

	/**
	 * Seconds of the voice, 0 for other messages.
	 */
	public long getDuration() {
		return soundElem != null ? soundElem.getDuration() : 0;
	}

	public Object getMsgContent() {
		if (textElem != null) {
			return textElem.getText();
		}
		return soundElem != null ? "[语音]" : "";
	}

	public String getMsgUniqueId() {
		return message != null ? String.valueOf(message.getMsgUniqueId()) : "";
	}

	public TIMSoundElem getSoundElem() {
		return soundElem;
	}

	/**
	 * The cached voice file, or "" when it is not cached yet.
	 */
	public String getSoundPath() {
		return VoiceMessageCache.getInstance().getPath(getMsgUniqueId());
	}

	/**
	 * Where the voice is downloaded before it goes into the cache.
	 */
	public String getTempSoundPath() {
		return ImVoicePlayer.getAudioDir() + "tmp_" + getMsgUniqueId() + "_" + System.nanoTime();
	}

	/**
	 * Own messages count as read.
	 */
	public boolean hasRead() {
		return isSelfSend() || readPrefs().getBoolean(getMsgUniqueId(), false);
	}

	public void setRead() {
		if (message != null && !hasRead()) {
			readPrefs().edit().putBoolean(getMsgUniqueId(), true).apply();
		}
	}

	public boolean isSelfSend() {
		return message != null && message.isSelf();
	}

	public boolean isSystemMsg() {
		return textElem != null && soundElem == null;
	}

	public boolean isVoiceMsg() {
		return soundElem != null;
	}

	public boolean isSupportMsg() {
		return isVoiceMsg() || isSystemMsg();
	}

	private static SharedPreferences readPrefs() {
		return WaquApplication.getInstance().getSharedPreferences(READ_PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImMsgInfo) || message == null) {
			return false;
		}
		ImMsgInfo other = (ImMsgInfo) o;
		return other.message != null && message.getMsgUniqueId() == other.message.getMsgUniqueId();
	}

	@Override
	public int hashCode() {
		return message != null ? (int) (message.getMsgUniqueId() ^ (message.getMsgUniqueId() >>> 32)) : 0;
	}
}
