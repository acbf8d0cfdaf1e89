// Stand-in for the Baidu speech SDK's EventManagerFactory (com.baidu.speech, not served by a
// registry). The recogniser it makes has no engine and no recognition server to reach: each
// "asr.start" reports ready, then finishes with the SDK's network error (2, sub-code 2100), then
// exits, on the main thread. "asr.cancel" drops a pending session; the offline-grammar commands
// load nothing.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

	public static EventManager create(Context context, String name) {
		return new Recognizer();
	}

	private static final class Recognizer implements EventManager {

		private static final String NETWORK_ERROR =
				"{\"error\":2,\"sub_error\":2100,\"desc\":\"Network is not available\"}";

		private final Handler handler = new Handler(Looper.getMainLooper());
		private final List<EventListener> listeners = new ArrayList<>();
		private boolean running;

		@Override
		public void send(String name, String params, byte[] data, int offset, int length) {
			if ("asr.start".equals(name)) {
				handler.removeCallbacksAndMessages(null);
				running = true;
				post("asr.ready", "{}");
				post("asr.finish", NETWORK_ERROR);
				post("asr.exit", "{}");
			} else if ("asr.cancel".equals(name) || "asr.stop".equals(name)) {
				if (running) {
					handler.removeCallbacksAndMessages(null);
					if ("asr.stop".equals(name)) {
						post("asr.finish", NETWORK_ERROR);
					}
					post("asr.exit", "{}");
				}
			}
		}

		private void post(final String event, final String params) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if ("asr.exit".equals(event)) {
						running = false;
					}
					for (EventListener l : new ArrayList<>(listeners)) {
						l.onEvent(event, params, null, 0, 0);
					}
				}
			});
		}

		@Override
		public void registerListener(EventListener listener) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		@Override
		public void unregisterListener(EventListener listener) {
			listeners.remove(listener);
		}
	}
}
