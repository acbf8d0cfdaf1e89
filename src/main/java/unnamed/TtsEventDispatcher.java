/*
 * Receives the speech synthesizer's callbacks and logs each one. It forwards playback start,
 * playback finish and errors to registered TtsCallback listeners. Synthesis events are only logged
 * here, and subclasses override them to act on the audio. The listener list is created on the
 * first add and holds each listener at most once.
 */
package unnamed;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

import java.util.ArrayList;
import java.util.List;

public class TtsEventDispatcher implements SpeechSynthesizerListener {
	
	private static final String TAG = "TtsListener";
	
    /**
     * 记录回调事件的监听器 
     */
	protected List<TtsCallback> listeners;
	
	/**
	 * Null is ignored, and a listener already present by equals is not added again, so each
	 * registered listener gets an event once.
	 */
	public void addListener(TtsCallback listener) {
		if (listener != null) {
			if (listeners == null)
				listeners = new ArrayList<TtsCallback>();
			else {
				if (listeners.contains(listener))
					return;
			}
			
			listeners.add(listener);
		}
	}
	
	/**
	 * Does nothing for null, when no listener was ever added, or when the listener is not
	 * registered.
	 */
	public void removeListener(TtsCallback listener) {
		if (listener != null && !ToastUtils.isEmpty(listeners)) {
			if (listeners.contains(listener))
				listeners.remove(listener);
		}
	}
    
    /**
     * 准备开始合成
     * @param utteranceId
     */
	@Override
	public void onSynthesizeStart(String utteranceId) {
		logInfo("---onSynthesizeStart---准备开始合成，序列号："+utteranceId);
	}

    /**
     * 合成进度回调
     * @param utteranceId
     * @param audioData byte[]：二进制的语音合成结果
     * @param progress
     */
	@Override
	public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
		// Only progress is logged; the audio bytes are ignored here and left to subclasses such as
		// TtsFileWriter.
		logInfo("---onSynthesizeDataArrived---合成进度回调，序列号："+utteranceId+" , 进度："+progress);
	}

    /**
     * 合成结束回调
     * @param utteranceId
     */
	@Override
	public void onSynthesizeFinish(String utteranceId) {
		logInfo("---onSynthesizeFinish---合成结束回调, 序列号:" + utteranceId);
	}

    /**
     * 播放开始回调，通知所有监听器
     * @param utteranceId
     */
	@Override
	public void onSpeechStart(String utteranceId) {
		logInfo("---onSpeechStart---播放开始回调, 序列号:" + utteranceId);
		
		if (!ToastUtils.isEmpty(listeners)) {
			// Iterating over a copy lets a listener add or remove listeners inside its callback
			// without a ConcurrentModificationException; null entries are skipped.
			for (TtsCallback listener : new ArrayList<TtsCallback>(listeners)) {
				if (listener != null)
					listener.onSpeechStart(utteranceId);
			}
		}
	}

    /**
     * 播放进度回调
     * @param utteranceId
     * @param progress
     */
	@Override
	public void onSpeechProgressChanged(String utteranceId, int progress) {
		logInfo("---onSpeechProgressChanged---播放进度回调, 序列号:" + utteranceId);
	}

    /**
     * 当playing播放结束后的回调
     * @param utteranceId
     */
	@Override
	public void onSpeechFinish(String utteranceId) {
		logInfo("---onSpeechFinish---播放结束回调, 序列号:" + utteranceId);
		
		if (!ToastUtils.isEmpty(listeners)) {
			// Same copy-then-notify pattern as onSpeechStart.
			for (TtsCallback listener : new ArrayList<TtsCallback>(listeners)) {
				if (listener != null)
					listener.onSpeechFinish(utteranceId);
			}
		}
	}
	
    /**
     * 当合成或者播放过程中出错时回调此接口
     * @param utteranceId
     * @param error
     */
	@Override
	public void onError(String utteranceId, SpeechError error) {
		// error must not be null: its description and code are read here before any listener is
		// notified.
		logError("---onError---错误发生："+error.description+"，错误编码："+error.code
                + "，序列号:" + utteranceId);
		
		if (!ToastUtils.isEmpty(listeners)) {
			for (TtsCallback listener : new ArrayList<TtsCallback>(listeners)) {
				if (listener != null)
					listener.onError(utteranceId, error);
			}
		}
	}

	/**
	 * logInfo and logError are the hooks that subclasses call; both pass through log with the
	 * error flag set accordingly.
	 */
	protected void logInfo(String info) {
		log(info, false);
	}
	
	protected void logError(String error) {
		log(error, true);
	}
	
	/**
	 * Messages StringUtils treats as empty are dropped. TAG is prefixed with no separator.
	 */
	protected void log(String content, boolean error) {
		if (!StringUtils.isEmpty(content)) {
			if (error)
				LogUtils.error(null, TAG + content);
			else
				LogUtils.info(TAG + content);
		}
	}

}
