// Stand-in for the Baidu speech SDK's EventListener (com.baidu.speech, not served by a registry).
package com.baidu.speech;

public interface EventListener {
	void onEvent(String name, String params, byte[] data, int offset, int length);
}
