// Stand-in for the Baidu speech SDK's EventManagerFactory (com.baidu.speech, not served by a
// registry). The recogniser it makes has no engine and no recognition server. What is said to it
// comes from the run: hear(text) (a test), else the system property baidu.speech.heard (the start
// command). With a text to hear, an "asr.start" records from the microphone (16 kHz mono PCM, a
// quarter second a character) on its own thread, saving the recording to the "outfile" param and
// sending it as asr.audio when "accept-audio-data" is set, and reports, on the main thread: ready,
// begin, the volume of each 100 ms with the text heard so far as a partial result, end, the final
// result, finish, exit. With nothing to hear, a start reports ready, then finishes with the SDK's
// network error (2, sub-code 2100), then exits. "asr.cancel" drops the session; "asr.stop" ends it
// with what was heard so far; the offline-grammar commands load nothing.
package com.baidu.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

	private static final Queue<String> heard = new ConcurrentLinkedQueue<>();

	public static EventManager create(Context context, String name) {
		return new Recognizer();
	}

	/** The next recognition started hears text. */
	public static void hear(String text) {
		heard.add(text);
	}

	private static String nextHeard() {
		String text = heard.poll();
		return text != null ? text : System.getProperty("baidu.speech.heard");
	}

	private static final class Recognizer implements EventManager {

		private static final String NETWORK_ERROR =
				"{\"error\":2,\"sub_error\":2100,\"desc\":\"Network is not available\"}";
		private static final int RATE = 16000;
		/** 100 ms of 16-bit mono samples. */
		private static final int CHUNK = RATE * 2 / 10;

		private final Handler handler = new Handler(Looper.getMainLooper());
		private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
		/** Changed by each start and cancel: events of an older session are dropped. */
		private volatile int session;
		private volatile boolean stopping;
		private boolean running;

		@Override
		public void send(String name, String params, byte[] data, int offset, int length) {
			if ("asr.start".equals(name)) {
				final int id = ++session;
				stopping = false;
				running = true;
				JSONObject p = json(params);
				final String outfile = p.optString("outfile", "");
				final boolean sendAudio = p.optBoolean("accept-audio-data", false);
				final String text = nextHeard();
				post(id, "asr.ready", "{}", null);
				if (text == null || text.isEmpty()) {
					post(id, "asr.finish", NETWORK_ERROR, null);
					post(id, "asr.exit", "{}", null);
				} else {
					new Thread(() -> listen(id, text, outfile, sendAudio), "asr").start();
				}
			} else if ("asr.stop".equals(name)) {
				stopping = true;
			} else if ("asr.cancel".equals(name) && running) {
				post(++session, "asr.exit", "{}", null);
			}
		}

		private void listen(int id, String text, String outfile, boolean sendAudio) {
			int chunks = Math.max(5, text.length() * 5 / 2);
			int done = 0;
			int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK * 2));
			String error = null;
			if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
				error = "{\"error\":3,\"sub_error\":3101,\"desc\":\"Recorder open failed\"}";
			} else {
				try (OutputStream out = outfile.isEmpty() ? null : new FileOutputStream(outfile)) {
					mic.startRecording();
					post(id, "asr.begin", "{}", null);
					byte[] buf = new byte[CHUNK];
					while (done < chunks && id == session && !stopping) {
						int n = mic.read(buf, 0, CHUNK);
						if (n <= 0) {
							break;
						}
						if (out != null) {
							out.write(buf, 0, n);
						}
						if (sendAudio) {
							post(id, "asr.audio", null, Arrays.copyOf(buf, n));
						}
						post(id, "asr.volume", volume(buf, n), null);
						done++;
						String part = text.substring(0, text.length() * done / chunks);
						if (!part.isEmpty()) {
							post(id, "asr.partial", result(part, "partial_result"), null);
						}
					}
					mic.stop();
				} catch (IOException | IllegalStateException e) {
					error = "{\"error\":3,\"sub_error\":3100,\"desc\":\"" + e.getClass().getSimpleName() + "\"}";
				}
			}
			mic.release();
			String said = text.substring(0, text.length() * done / chunks);
			if (error == null && said.isEmpty()) {
				error = "{\"error\":6,\"sub_error\":6101,\"desc\":\"No speech\"}";
			}
			post(id, "asr.end", "{}", null);
			if (error != null) {
				post(id, "asr.finish", error, null);
			} else {
				post(id, "asr.partial", result(said, "final_result"), null);
				post(id, "asr.finish", "{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\"}", null);
			}
			post(id, "asr.exit", "{}", null);
		}

		private static String result(String text, String type) {
			try {
				return new JSONObject().put("results_recognition", new JSONArray().put(text))
						.put("best_result", text).put("result_type", type).put("error", 0).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		/** {"volume-percent", "volume"} of 16-bit little-endian samples: their level in dB, 0-90 as 0-100. */
		private static String volume(byte[] buf, int n) {
			double sum = 0;
			for (int i = 0; i + 1 < n; i += 2) {
				int sample = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
				sum += (double) sample * sample;
			}
			double rms = Math.sqrt(sum / Math.max(1, n / 2));
			double db = rms < 1 ? 0 : 20 * Math.log10(rms);
			return "{\"volume-percent\":" + Math.min(100, (int) (db * 100 / 90)) + ",\"volume\":" + (int) db + "}";
		}

		private static JSONObject json(String params) {
			try {
				return new JSONObject(params == null ? "{}" : params);
			} catch (JSONException e) {
				return new JSONObject();
			}
		}

		private void post(final int id, final String event, final String params, final byte[] data) {
			handler.post(() -> {
				if (id != session) {
					return;
				}
				if ("asr.exit".equals(event)) {
					running = false;
				}
				for (EventListener l : listeners) {
					l.onEvent(event, params, data, 0, data == null ? 0 : data.length);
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
