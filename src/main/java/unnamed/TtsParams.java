package unnamed;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * What the speech engine is set up with: credentials, mode, SDK parameters and the listener of its
 * events.
 */
public class TtsParams {
	private final String appId;
	private final String appKey;
	private final String secretKey;
	private final TtsMode ttsMode;
	private final Map<String, String> params;
	private final SpeechSynthesizerListener listener;

	public TtsParams(String appId, String appKey, String secretKey, TtsMode ttsMode, Map<String, String> params, SpeechSynthesizerListener listener) {
		this.appId = appId;
		this.appKey = appKey;
		this.secretKey = secretKey;
		this.ttsMode = ttsMode;
		this.params = params;
		this.listener = listener;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public TtsMode getTtsMode() {
		return ttsMode;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public SpeechSynthesizerListener getListener() {
		return listener;
	}
}
