// Stand-in for the Baidu TTS SDK's SpeechSynthesizer (com.baidu.tts, not served by a registry).
// There is no voice engine here: each text is "spoken" as silence, 16 kHz 16-bit mono PCM lasting
// about a quarter second per character at the default speed, and the listener gets the SDK's events in order on the
// main thread (synthesize start, data, finish, then speech start, progress, finish). Texts queue
// one after another; pause/resume hold and continue the clock.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

	public static final String PARAM_SPEAKER = "per";
	public static final String PARAM_VOLUME = "vol";
	public static final String PARAM_SPEED = "spd";
	public static final String PARAM_PITCH = "pit";
	public static final String PARAM_MIX_MODE = "mix_mode";
	public static final String MIX_MODE_DEFAULT = "DEFAULT";
	public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
	public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

	/** Returned while initTts has not succeeded. */
	private static final int ERROR_NOT_INITIALIZED = -1;
	private static final int ERROR_INVALID_ARGUMENT = -2;
	private static final int ERROR_MODEL_FILE = -3;

	private static final int SAMPLE_RATE = 16000;
	private static final int MS_PER_CHAR = 250;

	private static SpeechSynthesizer instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<>();
	private final ArrayDeque<String[]> queue = new ArrayDeque<>();
	private Context context;
	private SpeechSynthesizerListener listener;
	private boolean initialized;
	private boolean paused;
	private int nextId;
	private String[] current;
	private boolean currentStarted;
	private boolean finishScheduled;
	private long currentEndsAt;
	private long remainingMs;

	private final Runnable finishCurrent = new Runnable() {
		@Override
		public void run() {
			String[] done = current;
			current = null;
			finishScheduled = false;
			if (done != null && listener != null) {
				listener.onSpeechProgressChanged(done[1], done[0].length());
				listener.onSpeechFinish(done[1]);
			}
			speakNext();
		}
	};

	private SpeechSynthesizer() {
	}

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null) {
			instance = new SpeechSynthesizer();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public int setAppId(String appId) {
		return 0;
	}

	public int setApiKey(String apiKey, String secretKey) {
		return 0;
	}

	public int setParam(String key, String value) {
		params.put(key, value);
		return 0;
	}

	/** Needs a context, a listener and a mode; with no voice server here, no app id or key is checked. */
	public int initTts(TtsMode mode) {
		if (context == null || listener == null || mode == null) {
			return ERROR_INVALID_ARGUMENT;
		}
		initialized = true;
		return 0;
	}

	public int loadModel(String speechModelPath, String textModelPath) {
		if (!initialized) {
			return ERROR_NOT_INITIALIZED;
		}
		if (speechModelPath == null || textModelPath == null
				|| !new File(speechModelPath).isFile() || !new File(textModelPath).isFile()) {
			return ERROR_MODEL_FILE;
		}
		params.put(PARAM_TTS_SPEECH_MODEL_FILE, speechModelPath);
		params.put(PARAM_TTS_TEXT_MODEL_FILE, textModelPath);
		return 0;
	}

	public int speak(String text) {
		return speak(text, String.valueOf(nextId));
	}

	public int speak(String text, String utteranceId) {
		if (!initialized) {
			return ERROR_NOT_INITIALIZED;
		}
		if (TextUtils.isEmpty(text)) {
			return ERROR_INVALID_ARGUMENT;
		}
		nextId++;
		queue.add(new String[]{text, utteranceId});
		if (current == null && !paused) {
			speakNext();
		}
		return 0;
	}

	public int batchSpeak(List<SpeechSynthesizeBag> bags) {
		if (!initialized) {
			return ERROR_NOT_INITIALIZED;
		}
		if (bags == null || bags.isEmpty()) {
			return ERROR_INVALID_ARGUMENT;
		}
		for (SpeechSynthesizeBag bag : bags) {
			int code = speak(bag.getText(), bag.getUtteranceId() != null ? bag.getUtteranceId() : String.valueOf(nextId));
			if (code != 0) {
				return code;
			}
		}
		return 0;
	}

	public int synthesize(String text) {
		return synthesize(text, String.valueOf(nextId));
	}

	/** Synthesis only: the PCM goes to the listener, nothing is played. */
	public int synthesize(final String text, final String utteranceId) {
		if (!initialized) {
			return ERROR_NOT_INITIALIZED;
		}
		if (TextUtils.isEmpty(text)) {
			return ERROR_INVALID_ARGUMENT;
		}
		nextId++;
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliverSynthesis(text, utteranceId);
			}
		});
		return 0;
	}

	/** Speed "spd" runs 0 to 9; the default 5 gives MS_PER_CHAR. */
	private long durationMs(String text) {
		int speed = 5;
		try {
			speed = Math.max(0, Math.min(9, Integer.parseInt(params.get(PARAM_SPEED))));
		} catch (NumberFormatException e) {
			// unset or not a number: default speed
		}
		return (long) text.length() * MS_PER_CHAR * 6 / (speed + 1);
	}

	private void deliverSynthesis(String text, String utteranceId) {
		if (listener == null) {
			return;
		}
		listener.onSynthesizeStart(utteranceId);
		listener.onSynthesizeDataArrived(utteranceId, new byte[(int) (durationMs(text) * SAMPLE_RATE / 1000) * 2], text.length());
		listener.onSynthesizeFinish(utteranceId);
	}

	private void speakNext() {
		current = queue.poll();
		currentStarted = false;
		if (current == null) {
			return;
		}
		final String[] utterance = current;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (current != utterance) {
					return;
				}
				deliverSynthesis(utterance[0], utterance[1]);
				if (listener != null) {
					listener.onSpeechStart(utterance[1]);
				}
				currentStarted = true;
				remainingMs = durationMs(utterance[0]);
				if (!paused) {
					scheduleFinish();
				}
			}
		});
	}

	private void scheduleFinish() {
		finishScheduled = true;
		currentEndsAt = SystemClock.uptimeMillis() + remainingMs;
		handler.postDelayed(finishCurrent, remainingMs);
	}

	public int pause() {
		if (!initialized) {
			return ERROR_NOT_INITIALIZED;
		}
		if (!paused) {
			paused = true;
			if (finishScheduled) {
				handler.removeCallbacks(finishCurrent);
				finishScheduled = false;
				remainingMs = Math.max(0, currentEndsAt - SystemClock.uptimeMillis());
			}
		}
		return 0;
	}

	public int resume() {
		if (!initialized) {
			return ERROR_NOT_INITIALIZED;
		}
		if (paused) {
			paused = false;
			if (current == null) {
				speakNext();
			} else if (currentStarted && !finishScheduled) {
				scheduleFinish();
			}
		}
		return 0;
	}

	/** Drops the text being spoken and the queue, without further events. */
	public int stop() {
		if (!initialized) {
			return ERROR_NOT_INITIALIZED;
		}
		handler.removeCallbacksAndMessages(null);
		queue.clear();
		current = null;
		currentStarted = false;
		finishScheduled = false;
		paused = false;
		return 0;
	}

	public void release() {
		if (initialized) {
			stop();
		}
		initialized = false;
		listener = null;
		context = null;
	}
}
