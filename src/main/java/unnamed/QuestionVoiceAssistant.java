/*
 * Plays a question card's audio, then listens for a spoken answer, submits it and plays right or
 * wrong feedback before telling the listener the question is done. The field state records which
 * audio is playing, so the TTS end callback knows whether to start recognition (QUESTION) or to
 * finish (ANSWER_RIGHT, ANSWER_WRONG). A recognized answer goes to QuestionSubmitter, which calls
 * back onCorrect or onWrong. QuestionTimeoutHandler turns a silent or stuck recognition into a
 * wrong answer. Calls go in this order: playQuestion, then TTS end, recognition, submit, feedback
 * audio, then onQuestionDone; pause stops the chain until the next playQuestion.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.general_child.content.QuestionCardContent;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;
import com.belvilor.android.general_child.semantic.IatResult;
import com.belvilor.android.general_child.semantic.TtsSpeecher;
import com.belvilor.android.general_child.semantic.baidu.IRecogListener;
import com.belvilor.android.general_child.semantic.baidu.IatBaiduSpeecher;
import com.belvilor.android.general_child.semantic.baidu.RecogResult;

public class QuestionVoiceAssistant implements QuestionSubmitter.AnswerCallback {

    public static final String ACTOR_TYPE_ANSWER_RIGHT = "actor_type_answer_right";
    public static final String ACTOR_TYPE_ANSWER_WRONG = "actor_type_answer_wrong";
    public static final String ACTOR_START = "actor_start";
    private static final String TAG = "QuestionAssistant";
    private static final int MSG_ANSWER_TIMEOUT = 0;
    private static final int MSG_RETRY = 1;
    private static final int TIMEOUT_ANSWER_MS = 6 * 1000;
    private static final int TIMEOUT_RETRY_MS = 3 * 1000;
    private String assistantId = "";
    private Context context;
    private Handler handler;
    /**
     * Set by pause and cleared only by playQuestion; while set, TTS end and answer callbacks stop
     * advancing the flow.
     */
    private boolean paused = false;
    /**
     * Chosen before each TTS play and read when playback ends; reset to IDLE after each end.
     */
    private QuestionState state = QuestionState.IDLE;
    private TtsSpeecher tts;
    private IatBaiduSpeecher iatSpeecher;
    private QuestionListener listener;
    private QuestionCardContent.Card currentQuestion;

    private TtsSpeecher.ItsSpeechCallback ttsCallback = new TtsSpeecher.ItsSpeechCallback() {

        @Override
        public void onError() {
            // A playback error is treated as a normal end, so the flow still moves on to
            // recognition or completion.
            onEnd();
        }

        @Override
        public void onEnd() {
            // After pause the finished audio must not start recognition or report completion, so
            // only the state is reset.
            if (paused) {
                state = QuestionState.IDLE;
                return;
            }
            tts.stop();
            switch (state) {
                case QUESTION:
                    // Only "question" cards of type 1 are answered by voice; a finished "xw_card"
                    // or other question type just returns to IDLE here.
                    if ("question".equals(currentQuestion.ct)) {
                        if (currentQuestion.question != null && 1 == currentQuestion.question.type) {
                            startAnswerRecognition(currentQuestion.question);
                        }
                    }
                    break;
                case ANSWER_RIGHT:
                    stopAll();
                    if (listener != null) {
                        listener.onQuestionDone();
                    }
                    break;
                // A wrong answer ends the question only for type 1; other types stay open after
                // the feedback.
                case ANSWER_WRONG:
                    stopAll();
                    if ("question".equals(currentQuestion.ct) && listener != null) {
                        if (currentQuestion.question != null && 1 == currentQuestion.question.type) {
                            listener.onQuestionDone();
                        }
                    }
                    break;
            }
            state = QuestionState.IDLE;
        }

        @Override
        public void onStart(int duration) {
            if (state == QuestionState.QUESTION && listener != null) {
                listener.onActorStart(ACTOR_START, duration);
            }
        }
    };

    private IRecogListener iatListener = new IRecogListener() {

        private void publishIatResult() {
            IatResult iatResult = iatSpeecher.getIatResultData();
            if (iatResult != null) {
                iatResult.type = "answer";
                // Tags the uploaded voice result with the current question id, or an empty id when
                // the card has no question.
                iatResult.qid = currentQuestion.question != null ? currentQuestion.question.qid : "";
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
            // Clears the pending answer timeout or retry so the timeout handler cannot also report
            // this question as wrong.
            handler.removeCallbacksAndMessages(null);
            iatSpeecher.setIatResult(result);
            publishIatResult();
            // The submitter reports the verdict through onCorrect or onWrong on this object.
            new QuestionSubmitter().submitAnswer(context, currentQuestion.question, result, QuestionVoiceAssistant.this);
            Analytics.getInstance().track("vc_recog", new String[]{"refer:question_board", "r:1", "text:" + result});
        }

        @Override
        public void onAsrFinish(RecogResult recogResult) {
            LogUtils.log(TAG + "----onAsrFinish----asr 识别一段话结束。如果是长语音的情况会继续识别下段话");
        }

        @Override
        public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String s2, RecogResult recogResult) {
            LogUtils.log(TAG + "----onAsrFinishError----asr error: " + errorCode + " msg: " + descMessage);
            // A recognition error drops pending timeouts, uploads an empty result and counts as a
            // wrong answer.
            handler.removeCallbacksAndMessages(null);
            iatSpeecher.setIatResult("");
            publishIatResult();
            onWrong(currentQuestion.question, "语音识别失败");
            Analytics.getInstance().track("vc_recog", new String[]{"refer:question_board", "r:0"});
        }

        @Override
        public void onAsrLongFinish() {
            LogUtils.log(TAG + "-----onAsrLongFinish----asr 长语音识别结束---");
        }

        @Override
        public void onAsrVolume(int volumePercent, int volume) {
            if (listener != null) {
                listener.onVolumeChanged(volumePercent, volume);
            }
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
            // Empty NLU strings are skipped so only real semantic results are logged.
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

    public QuestionVoiceAssistant(Context c, String id) {
        this.context = c;
        this.assistantId = id;
        // The handler is built with this assistant as its owner and reads iatSpeecher and
        // currentQuestion from it.
        handler = new QuestionTimeoutHandler(this);
        tts = new TtsSpeecher(context);
        iatSpeecher = IatBaiduSpeecher.getInstance();
        // Registering the callback here makes every TTS end or error go through the state switch
        // above.
        tts.setTtsSpeechCallback(ttsCallback);
    }

    public void playQuestion(QuestionCardContent.Card card) {
        // A null card is only logged; the current question, state and any running playback stay as
        // they were.
        if (card == null) {
            LogUtils.log(TAG + "-------- XiaowaQuestion 数据异常---");
        } else {
            paused = false;
            // Cancels any recognition and timeout from the previous card before the new card
            // replaces currentQuestion, so they cannot report against the new card.
            iatSpeecher.cancel();
            handler.removeCallbacksAndMessages(null);
            currentQuestion = card;
            // Stays IDLE when the card type is unknown or its payload is null, so nothing plays
            // and no later step runs.
            state = QuestionState.IDLE;
            switch (card.ct) {
                case "question":
                    if (card.question != null) {
                        state = QuestionState.QUESTION;
                        tts.play(card.question.titleAudio.time, card.question.titleAudio.getAudioPath());
                    }
                    break;
                case "xw_card":
                    if (card.xiaoWaCard != null) {
                        state = QuestionState.QUESTION;
                        // Card audio comes from the shared file cache by URL, while question audio
                        // gives its own path.
                        String audioPath = AudioFileCache.getInstance().getAudioPath(card.xiaoWaCard.audioUrl);
                        tts.play(card.xiaoWaCard.time, audioPath);
                    }
                    break;
            }
        }
    }

    /**
     * Stops audio, recognition and timeouts but leaves paused and state unchanged; callers set
     * state themselves afterwards.
     */
    public void stopAll() {
        tts.stop();
        iatSpeecher.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Unlike stopAll, this also sets paused, which makes later TTS ends and answer callbacks do
     * nothing.
     */
    public void pause() {
        paused = true;
        tts.stop();
        iatSpeecher.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    public void setListener(QuestionListener l) {
        this.listener = l;
    }

    private void startAnswerRecognition(XiaowaQuestion question) {
        // answerType 1 starts the engine in English mode; any other value uses its default start.
        if (question.answerType == 1) {
            iatSpeecher.start(context, IatBaiduSpeecher.IBSType.ENGLISH, iatListener);
        } else {
            iatSpeecher.start(context, iatListener);
        }
        handler.removeCallbacksAndMessages(null);
        // Starts the 6 s answer window; at timeout the handler may add a 3 s grace period, so a
        // silent child is judged wrong after 6 to 9 s.
        handler.sendEmptyMessageDelayed(MSG_ANSWER_TIMEOUT, TIMEOUT_ANSWER_MS);
    }

    @Override
    public void onCorrect(final XiaowaQuestion question) {
        if (paused) {
            return;
        }
        // Ignores verdicts for a question that is no longer current, such as a late submit result
        // from an earlier card.
        if (currentQuestion.question == null || !currentQuestion.question.qid.equals(question.qid)) {
            return;
        }
        stopAll();
        // Without cached feedback audio, the actor is started with duration 0 and the question
        // ends at once instead of waiting for TTS end.
        if (question.rightAudio.isAudioCached()) {
            state = QuestionState.ANSWER_RIGHT;
            tts.play(question.rightAudio.time, question.rightAudio.getAudioPath());
            if (listener != null) {
                listener.onActorStart(ACTOR_TYPE_ANSWER_RIGHT, question.rightAudio.time);
            }
        } else {
            if (listener != null) {
                listener.onActorStart(ACTOR_TYPE_ANSWER_RIGHT, 0);
            }
            if (listener != null) {
                listener.onQuestionDone();
            }
        }
    }

    @Override
    public void onWrong(XiaowaQuestion question, String message) {
        if (paused) {
            return;
        }
        // Applies the same pause and question-id check as onCorrect; timeouts and recognition
        // errors also come through here.
        if (currentQuestion.question == null || !currentQuestion.question.qid.equals(question.qid)) {
            return;
        }
        stopAll();
        if (question.wrongAudio.isAudioCached()) {
            state = QuestionState.ANSWER_WRONG;
            tts.play(question.wrongAudio.time, question.wrongAudio.getAudioPath());
            if (listener != null) {
                listener.onActorStart(ACTOR_TYPE_ANSWER_WRONG, question.wrongAudio.time);
            }
        } else {
            if (listener != null) {
                listener.onActorStart(ACTOR_TYPE_ANSWER_WRONG, 0);
            }
            // With no feedback audio, an option-type question stays open after a wrong answer;
            // other types finish right away.
            if (question.type != XiaowaQuestion.TYPE_QUESTION_OPTION && listener != null) {
                listener.onQuestionDone();
            }
        }
    }

    enum QuestionState {IDLE, QUESTION, ANSWER_RIGHT, ANSWER_WRONG}

    static class QuestionTimeoutHandler extends WeakOwnerHandler<QuestionVoiceAssistant> {
        public QuestionTimeoutHandler(QuestionVoiceAssistant owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // The owner may be gone; messages that arrive after that are dropped.
            QuestionVoiceAssistant assistant = getOwner();
            if (assistant == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ANSWER_TIMEOUT:
                    // If the engine accepts the stop request, give it a moment to deliver a result before treating the answer as wrong
                    if (assistant.iatSpeecher != null && assistant.iatSpeecher.stop()) {
                        // stop() returning true means the engine will still deliver a result, so
                        // the answer timeout becomes a 3 s MSG_RETRY wait instead of an immediate
                        // wrong verdict.
                        removeCallbacksAndMessages(null);
                        sendEmptyMessageDelayed(MSG_RETRY, TIMEOUT_RETRY_MS);
                    } else {
                        assistant.stopAll();
                        assistant.onWrong(assistant.currentQuestion.question, "");
                    }
                    break;
                // No final result arrived during the grace period, so the answer is judged wrong.
                case MSG_RETRY:
                    assistant.stopAll();
                    assistant.onWrong(assistant.currentQuestion.question, "");
                    break;
            }
        }
    }

    public interface QuestionListener {
        void onActorStart(String type, int duration);

        void onVolumeChanged(int percent, int pitch);

        void onQuestionDone();
    }
}
