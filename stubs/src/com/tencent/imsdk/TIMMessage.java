// Stand-in for the Tencent IM SDK's TIMMessage (com.tencent.imsdk, not served by a registry): a
// message and its elements. The sender's copy and the receiver's copy are separate objects that
// share the unique id the in-process IM service gives at sending.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

	private final List<TIMElem> elements = new ArrayList<>();
	private TIMConversation conversation;
	private TIMMessageStatus status = TIMMessageStatus.Sending;
	private boolean self = true;
	private String sender = "";
	private long uniqueId;
	private long seq;
	private long timestamp;

	public int addElement(TIMElem elem) {
		if (elem == null) {
			return 1;
		}
		elements.add(elem);
		return 0;
	}

	public int getElementCount() {
		return elements.size();
	}

	public TIMElem getElement(int i) {
		return i >= 0 && i < elements.size() ? elements.get(i) : null;
	}

	public TIMConversation getConversation() {
		return conversation;
	}

	public TIMMessageStatus status() {
		return status;
	}

	/** No offline push here: see TIMMessageOfflinePushSettings. */
	public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
	}

	/** Given by the IM service when sent; 0 before. */
	public long getMsgUniqueId() {
		return uniqueId;
	}

	public boolean isSelf() {
		return self;
	}

	public String getSender() {
		return sender;
	}

	/** Seconds since the epoch, set when sent. */
	public long timestamp() {
		return timestamp;
	}

	void setConversation(TIMConversation conversation) {
		this.conversation = conversation;
	}

	void setStatus(TIMMessageStatus status) {
		this.status = status;
	}

	List<TIMElem> elements() {
		return elements;
	}

	long seq() {
		return seq;
	}

	void stamp(long uniqueId, long seq, long timestamp, boolean self, String sender) {
		this.uniqueId = uniqueId;
		this.seq = seq;
		this.timestamp = timestamp;
		this.self = self;
		this.sender = sender;
	}

	/** The receiver's copy: same elements, the other side of the conversation. */
	TIMMessage copyForReceiver() {
		TIMMessage copy = new TIMMessage();
		for (TIMElem elem : elements) {
			copy.elements.add(elem.copyForReceiver());
		}
		copy.status = TIMMessageStatus.SendSucc;
		return copy;
	}
}
