// Stand-in for the Baidu speech SDK's EventManager (com.baidu.speech, not served by a registry).
package com.baidu.speech;

public interface EventManager {
	void send(String name, String params, byte[] data, int offset, int length);

	void registerListener(EventListener listener);

	void unregisterListener(EventListener listener);
}
