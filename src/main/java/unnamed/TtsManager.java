/*
 * Wraps a speech synthesizer in a lazily created singleton that plays text, synthesizes it, plays
 * batches, pauses, resumes, stops, releases and swaps offline voice models. Construction builds
 * parameters: speaker, volume, speed, pitch, mix mode and, when they can be prepared, offline
 * model files. It hands these, with the app credentials and a TtsFileWriter, to a TtsEngine, and
 * keeps that writer as the dispatcher where listeners are registered. Each public call skips work
 * when the synthesizer is null and passes the engine's return code to handleError, which logs
 * non-zero codes and shows a toast only for -1.
 */
package unnamed;

import android.util.Pair;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语音播放管理
 */
public class TtsManager {
    private static final String TAG = "TtsManager";

    /**
     * Credentials are read from the application instance's string resources, so the application
     * must exist before getInstance is first called.
     */
    private final String appId = WaquApplication.getInstance().getString(R.string.baidu_tts_appid);
    private final String appKey = WaquApplication.getInstance().getString(R.string.baidu_tts_appkey);
    private final String secretKey = WaquApplication.getInstance().getString(R.string.baidu_tts_secretkey);

    private final TtsMode ttsMode = TtsMode.MIX; //混合模式

    /**
     * 混合模式参数
     */
    private final String mixMode = SpeechSynthesizer.MIX_MODE_DEFAULT;
    /**
     * This field is mutable: switchMode replaces it, while buildParams reads it only once, during
     * construction.
     */
    private String offlineMode = "F";

    public static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    public static final String SPEECH_MODEL_NAME = "bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat";

    private final String defaultSpeaker = "0";
    private final String defaultVolume = "5";
    private final String defaultSpeed = "5";
    private final String defaultPitch = "5";
    /**
     * Kept apart from the engine because listeners are added to it and removed from it directly.
     */
    private TtsEventDispatcher ttsController;

    private TtsSynthesizer ttsSynthesizer;

    /**
     * Always passed as false to the engine; nothing in this class changes it.
     */
    private boolean initialized = false;



    private final String outputPrefix = "bd_tts_output_";
    /**
     * Field initializers run before the constructor body, so this path and the prefix are set by
     * the time initSynthesizer builds the file writer.
     */
    private final String outputDir = Session.getInstance().getRootPath() + File.separator + "tts_audio" + File.separator;

    private TtsManager() {
        initSynthesizer();
    }

    public static TtsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final TtsManager instance = new TtsManager();

        private InstanceHolder() {
        }
    }

    /**
     * 初始化语音合成控制器
     */
    private void initSynthesizer() {
        ttsController = new TtsFileWriter(outputDir, outputPrefix);
        Map<String, String> params = buildParams();
        TtsParams ttsParams = new TtsParams(appId, appKey, secretKey, ttsMode, params, ttsController);
        ttsSynthesizer = new TtsEngine(WaquApplication.getInstance(), ttsParams, null, initialized);
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();

        params.put(SpeechSynthesizer.PARAM_SPEAKER, defaultSpeaker);
        params.put(SpeechSynthesizer.PARAM_VOLUME, defaultVolume);
        params.put(SpeechSynthesizer.PARAM_SPEED, defaultSpeed);
        params.put(SpeechSynthesizer.PARAM_PITCH, defaultPitch);

        // mix模式参数
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, mixMode);

        // 离线资源文件
        OfflineModelFiles offlineFiles = createModelFiles(offlineMode);

        // If preparing the model files threw IOException, both model entries are left out and the
        // engine starts without them.
        if (offlineFiles != null) {
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineFiles.getTextModel());
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineFiles.getSpeechModel());
        }


        return params;
    }

    /**
     * Returns null instead of throwing, so callers treat null as the failure signal.
     */
    private OfflineModelFiles createModelFiles(String offlineMode) {
        OfflineModelFiles files = null;
        try {
            files = new OfflineModelFiles(offlineMode);
        } catch (IOException e) {
            LogUtils.error(e, "【error】:copy files from assets failed." + e.getMessage());
        }
        return files;
    }


    private void handleError(int code, String action) {
        // Zero means success and returns silently; any other code is logged together with the
        // action name.
        if (code == 0) return;
        logAction(action, "---error code:" + code);


        // Only -1 reaches the user, as a toast asking them to retry while initialization is in
        // progress; other codes are only logged.
        switch (code) {
            case -1://正在初始化，稍后再试
                ToastUtils.show("正在初始化中，请稍后再试");
                break;
        }

    }


    private void logAction(String action, String detail) {
        LogUtils.info(TAG + "---Action：" + action + "---" + detail);
    }

    /**传入单字符串直接朗读
     * @param text  待合成的文本
     */
    public void speak(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }

        if (ttsSynthesizer != null) {
            int code = ttsSynthesizer.speak(text);
            handleError(code, "speak");

        }
    }

    /**
     * @param text  待合成的文本
     * @param utteranceId 用于标识一个text，为空时按单文本朗读
     */
     public void speakWithParam(String text,String utteranceId) {
        if (StringUtils.isEmpty(text)) {
            return;
        }

        if (ttsSynthesizer != null) {

            int code;
            // An empty utteranceId falls back to the one-argument speak, which behaves the same as
            // speak(text).
            if(StringUtils.isNotEmpty(utteranceId)){

            code = ttsSynthesizer.speak(text, utteranceId);
        }else {
                code = ttsSynthesizer.speak(text);
            }
            handleError(code, "speak");
        }
    }

    /**
     * 合成语音文本
     *
     * @param text  待合成的文本
     */
    public void synthesize(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }

        if (ttsSynthesizer != null) {
            int code = ttsSynthesizer.synthesize(text);
            handleError(code, "synthesize");
        }
    }

    /**
     * 批量播放
     */
    public void batchSpeak(List<Pair<String, String>> speeches) {
        // Returns early when this check reports the list as empty, so the engine is not called.
        if (ToastUtils.isEmpty(speeches)) {
            return;
        }

        if (ttsSynthesizer != null) {
            int code = ttsSynthesizer.batchSpeak(speeches);
            handleError(code, "batchSpeak");

        }
    }

    /**
     * 切换离线语音
     *
     * @param offlineMode 离线发音选择
     */
    public void switchMode(String offlineMode) {
        if (ttsSynthesizer == null) {
            return;
        }

        // The mode is stored before the files are prepared, so it stays changed even when loading
        // is abandoned below.
        this.offlineMode = offlineMode;
        OfflineModelFiles offlineFiles = createModelFiles(this.offlineMode);

        if (offlineFiles == null) {
            logAction("loadModel", "离线资源加载失败---Mode：" + offlineMode);
            return;
        }
        logAction("loadModel", "切换离线语音" + offlineFiles.getSpeechModel());
        int result = ttsSynthesizer.loadModel(offlineFiles.getSpeechModel(), offlineFiles.getTextModel());
        handleError(result, "loadModel");
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (ttsSynthesizer != null) {

            int code = ttsSynthesizer.pause();
            handleError(code, "pause");

        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        if (ttsSynthesizer != null) {
            int code = ttsSynthesizer.resume();
            handleError(code, "resume");

        }
    }

    /**
     * 停止合成引擎
     */
    public void stop() {
        if (ttsSynthesizer != null) {

            int code = ttsSynthesizer.stop();
            handleError(code, "stop");

        }
    }

    /**
     * 释放合成引擎
     */
    public void release() {
        if (ttsSynthesizer != null) {

            // No return code is checked here; the success message is logged unconditionally.
            ttsSynthesizer.release();
            logAction("release", "成功释放资源");
        }
    }

    /**
     * 增加回调 可以多个回调的
     */
    public void addListener(TtsCallback listener) {
        // Null listeners are ignored; several listeners may be registered on the dispatcher at
        // once.
        if (listener != null && ttsController != null) {
            ttsController.addListener(listener);
        }
    }

    /**
     * 移除回调
     */
    public void removeListener(TtsCallback listener) {
        if (listener != null && ttsController != null) {
            ttsController.removeListener(listener);
        }
    }


}
