// Stand-in for the Tencent IM SDK's TIMMessageListener (com.tencent.imsdk, not served by a
// registry). Returning true stops the messages from reaching the listeners added after this one.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
	boolean onNewMessages(List<TIMMessage> msgs);
}
