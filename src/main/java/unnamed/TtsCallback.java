package unnamed;

import com.baidu.tts.client.SpeechError;

/**
 * Playback events fanned out by TtsEventDispatcher; synthesis-stage events never reach this
 * interface.
 */
public interface TtsCallback {
	
	/**
	 * 当开始播放的回调
	 * @param utteranceId
	 */
	public void onSpeechStart(String utteranceId);
	
	/**
	 * 当playing播放结束后的回调
	 * @param utteranceId
	 */
	public void onSpeechFinish(String utteranceId);
	
	/**
	 * 当合成或者播放过程中出错时回调此接口
	 * @param utteranceId
	 * @param error
	 */
    public void onError(String utteranceId, SpeechError error);
}
