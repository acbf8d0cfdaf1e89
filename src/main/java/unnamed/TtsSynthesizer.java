package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Drives the speech SDK: sets it up from TtsParams, then speaks, synthesizes and controls playback.
 * Every call answers the SDK's result code; -1 while the engine is not set up.
 */
public class TtsSynthesizer {
	private static final int CODE_NOT_READY = -1;

	protected final Context context;
	protected final Handler mainHandler;
	protected SpeechSynthesizer synthesizer;
	protected volatile boolean ready;

	protected TtsSynthesizer(Context context, Handler mainHandler) {
		this.context = context;
		this.mainHandler = mainHandler;
	}

	protected boolean init(TtsParams params) {
		synthesizer = SpeechSynthesizer.getInstance();
		synthesizer.setContext(context);
		synthesizer.setSpeechSynthesizerListener(params.getListener());
		synthesizer.setAppId(params.getAppId());
		synthesizer.setApiKey(params.getAppKey(), params.getSecretKey());
		if (params.getParams() != null) {
			for (Map.Entry<String, String> param : params.getParams().entrySet()) {
				synthesizer.setParam(param.getKey(), param.getValue());
			}
		}
		int result = synthesizer.initTts(params.getTtsMode());
		if (result != 0) {
			report("【error】initTts failed, code: " + result);
			return false;
		}
		ready = true;
		report("initTts done");
		return true;
	}

	/**
	 * Logs the message and, when a main handler was given, sends it there as the message object.
	 */
	protected void report(String message) {
		LogUtils.info(message);
		if (mainHandler != null) {
			mainHandler.sendMessage(mainHandler.obtainMessage(0, message));
		}
	}

	public int speak(String text) {
		return ready ? synthesizer.speak(text) : CODE_NOT_READY;
	}

	public int speak(String text, String utteranceId) {
		return ready ? synthesizer.speak(text, utteranceId) : CODE_NOT_READY;
	}

	public int synthesize(String text) {
		return ready ? synthesizer.synthesize(text) : CODE_NOT_READY;
	}

	/**
	 * Each pair is a text and its utterance id.
	 */
	public int batchSpeak(List<Pair<String, String>> texts) {
		if (!ready) {
			return CODE_NOT_READY;
		}
		List<SpeechSynthesizeBag> bags = new ArrayList<>();
		for (Pair<String, String> text : texts) {
			SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
			bag.setText(text.first);
			if (text.second != null) {
				bag.setUtteranceId(text.second);
			}
			bags.add(bag);
		}
		return synthesizer.batchSpeak(bags);
	}

	public int loadModel(String speechModel, String textModel) {
		return ready ? synthesizer.loadModel(speechModel, textModel) : CODE_NOT_READY;
	}

	public int pause() {
		return ready ? synthesizer.pause() : CODE_NOT_READY;
	}

	public int resume() {
		return ready ? synthesizer.resume() : CODE_NOT_READY;
	}

	public int stop() {
		return ready ? synthesizer.stop() : CODE_NOT_READY;
	}

	public void release() {
		ready = false;
		if (synthesizer != null) {
			synthesizer.release();
		}
	}
}
