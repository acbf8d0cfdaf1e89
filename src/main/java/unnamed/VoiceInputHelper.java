/*
 * Runs one voice recognition session for a caller-given key and reports the recognized text or a
 * failure for that key to a RecogResultListener. startListening starts the shared recognizer and,
 * when a timeout is set, arms SpeechTimeoutHandler. At timeout, or on stopListening, the handler
 * asks the engine to stop and waits up to 3 s for a final result before reporting failure.
 * finishWithResult and notifyFailure both cancel the recognizer and clear pending messages before
 * calling back.
 */
package unnamed;

import android.content.Context;
import android.os.Message;

import com.belvilor.android.general_child.semantic.IatResult;
import com.belvilor.android.general_child.semantic.baidu.IRecogListener;
import com.belvilor.android.general_child.semantic.baidu.IatBaiduSpeecher;
import com.belvilor.android.general_child.semantic.baidu.RecogResult;

public class VoiceInputHelper {
    private static final String TAG = "CollectInfoHelper";
    private static final int MSG_TIMEOUT = 0;
    private static final int MSG_STOP_DELAYED = 1;
    private static final int TIMEOUT_MS = 3 * 1000;
    private Context context;
    private SpeechTimeoutHandler timeoutHandler;
    private IatBaiduSpeecher speechRecognizer;
    private RecogResultListener resultCallback;
    private String sessionId;
    /**
     * The key of the last startListening call, passed back unchanged in onSuccess or onFailure.
     */
    private String pendingKey;
    /**
     * 0 means no automatic timeout; recognition then runs until the engine finishes or
     * stopListening is called.
     */
    private long timeoutMillis = 0;
    /**
     * Copied into the type of the uploaded voice result.
     */
    private String resultType;

    public VoiceInputHelper(Context context, String sessionId, RecogResultListener callback) {
        this.context = context;
        this.sessionId = sessionId;
        this.resultCallback = callback;
        timeoutHandler = new SpeechTimeoutHandler(this);
        speechRecognizer = IatBaiduSpeecher.getInstance();
    }

    public void setTimeoutMillis(long timeoutMillis) {
        // Negative values are clamped to 0, so for example -500 disables the timeout instead of
        // scheduling it.
        this.timeoutMillis = (timeoutMillis > 0 ? timeoutMillis : 0);
    }

    public void startListening(String key, String type) {
        // An empty key starts nothing and produces no callback.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        pendingKey = key;
        resultType = type;
        speechRecognizer.start(context, recogListener);
        // Drops any timeout or delayed stop left from an earlier session before a new one is
        // armed.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (timeoutMillis > 0) {
            timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMillis);
        }
    }

    public void stopListening() {
        timeoutHandler.removeCallbacksAndMessages(null);
        // Stopping reuses the timeout path right away: the engine is asked to stop, then given 3 s
        // to deliver a result before failure.
        timeoutHandler.sendEmptyMessage(MSG_TIMEOUT);
    }

    public void cancelListening() {
        speechRecognizer.cancel();
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    private void finishWithResult(String text) {
        // Cancelling first also clears any pending MSG_STOP_DELAYED, so a success is not followed
        // by a failure callback.
        cancelListening();
        if (resultCallback != null) {
            resultCallback.onSuccess(pendingKey, text);
        }
    }

    private void notifyFailure() {
        cancelListening();
        if (resultCallback != null) {
            resultCallback.onFailure(pendingKey);
        }
    }

    private IRecogListener recogListener = new IRecogListener() {

        private void publishIatResult() {
            IatResult iatResult = speechRecognizer.getIatResultData();
            if (iatResult != null) {
                iatResult.type = resultType;
                UploadManager.getInstance().uploadVoice(iatResult);
            }
        }

        @Override
        public void onAsrReady() {
            LogUtils.log(TAG + "-----onAsrReady----asr 引擎就绪，可以开始说话");
        }

        @Override
        public void onAsrBegin() {
            LogUtils.log(TAG + "----onAsrBegin-----asr 检测到用户说话");
        }

        @Override
        public void onAsrEnd() {
            LogUtils.log(TAG + "-----onAsrEnd----asr 检测到用户说话结束");
        }

        @Override
        public void onAsrPartialResult(String[] results, RecogResult recogResult) {
            LogUtils.log(TAG + "----onAsrPartialResult---asr result: " + results[0]);
        }

        @Override
        public void onAsrFinalResult(String[] results, RecogResult recogResult) {
            LogUtils.log(TAG + "----onAsrFinalResult---asr result: " + results[0]);
            String result = results[0];
            speechRecognizer.setIatResult(result);
            publishIatResult();
            // Recognized text is uploaded first and then reported to the caller under pendingKey.
            finishWithResult(result);
        }

        @Override
        public void onAsrFinish(RecogResult recogResult) {
            LogUtils.log(TAG + "----onAsrFinish----asr 识别一段话结束。如果是长语音的情况会继续识别下段话");
        }

        @Override
        public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String s2, RecogResult recogResult) {
            LogUtils.log(TAG + "----onAsrFinishError----asr error: " + errorCode + " msg: " + descMessage);
            // On an engine error an empty result is uploaded and the session ends as a failure.
            speechRecognizer.setIatResult("");
            publishIatResult();
            notifyFailure();
        }

        @Override
        public void onAsrLongFinish() {
            LogUtils.log(TAG + "-----onAsrLongFinish----asr 长语音识别结束---");
        }

        @Override
        public void onAsrVolume(int volumePercent, int volume) {
            LogUtils.log(TAG + "-----onAsrVolume----volumePercent=" + volumePercent + "---volume=" + volume);
        }

        @Override
        public void onAsrAudio(byte[] audioData, int offset, int length) {
        }

        @Override
        public void onAsrExit() {
            LogUtils.log(TAG + "-----onAsrExit----asr 空闲-----");
        }

        @Override
        public void onAsrOnlineNluResult(String nluResult) {
            if (!nluResult.isEmpty()) {
                LogUtils.log(TAG + "----onAsrOnlineNluResult----asr 原始语义识别结果json：" + nluResult);
            }
        }

        @Override
        public void onOfflineLoaded() {
            LogUtils.log(TAG + "---onOfflineLoaded-----离线资源加载成功-----");
        }

        @Override
        public void onOfflineUnLoaded() {
            LogUtils.log(TAG + "----onOfflineUnLoaded----离线资源卸载成功------");
        }

    };

    static class SpeechTimeoutHandler extends WeakOwnerHandler<VoiceInputHelper> {
        SpeechTimeoutHandler(VoiceInputHelper owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceInputHelper inputHelper = getOwner();
            if (inputHelper == null) {
                return;
            }
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // If the engine accepts the stop request, give it a moment to deliver a result before failing
                    if (inputHelper.speechRecognizer != null && inputHelper.speechRecognizer.stop()) {
                        removeCallbacksAndMessages(null);
                        sendEmptyMessageDelayed(MSG_STOP_DELAYED, TIMEOUT_MS);
                    } else {
                        inputHelper.notifyFailure();
                    }
                    break;
                case MSG_STOP_DELAYED:
                    // No final result came within the 3 s grace period after the stop request.
                    inputHelper.notifyFailure();
                    break;
            }
        }
    }

    public interface RecogResultListener {
        void onSuccess(String key, String text);

        void onFailure(String key);
    }
}
