/*
 * Drives one process-wide Baidu speech recognizer through a lazily created singleton. Each start
 * goes through init, which creates the EventManager on first use or swaps out the previous
 * listener, then builds a fresh IatResult and online parameter map and sends "asr.start" with them
 * as JSON. release cancels, unloads the offline engine if one was loaded, detaches the listener
 * and drops the manager so the next start recreates it. Recognition text reaches mIatResult only
 * through setIatResult, so a session must be started before a result can be stored or read.
 */
package com.belvilor.android.general_child.semantic.baidu;

import android.content.Context;

import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.belvilor.android.general_child.semantic.IatResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogUtils;

public class IatBaiduSpeecher {

    /**
     * Static while asr is per instance; it records that "asr.kws.load" was sent so release knows
     * to send the matching unload, and release clears it.
     */
    private static boolean isOfflineEngineLoaded = false;

    private RecogEventAdapter eventListener;
    private EventManager asr;
    private boolean enableOffline = false;

    private Context mContext;
    private IatResult mIatResult;
    public enum IBSType {
        CHINESE, ENGLISH,
    }
    static class SingletonHolder {
        private static final IatBaiduSpeecher INSTANCE = new IatBaiduSpeecher();

        private SingletonHolder() {
        }
    }

    private IatBaiduSpeecher() {
    }

    public static IatBaiduSpeecher getInstance() {
        return IatBaiduSpeecher.SingletonHolder.INSTANCE;
    }

    /**
     * mIatResult is cleared first so a result from the previous session cannot be read before
     * fetchOnlineParams creates the new one. When the manager is reused, the old adapter is
     * unregistered so only the newest listener receives events.
     */
    private void init(Context context, RecogEventAdapter eventListener) {
        mContext = context;
        mIatResult = null;
        if (asr == null) {
            asr = EventManagerFactory.create(mContext, "asr");
            if (enableOffline) {
                loadOfflineEngine(fetchOfflineParams());
            }
        } else {
            if (this.eventListener != null) {
                asr.unregisterListener(this.eventListener);
            }
        }
        this.eventListener = eventListener;
        asr.registerListener(this.eventListener); //  EventListener 中 onEvent方法
    }

    public void start(Context context, IRecogListener listener) {
        start(context, IBSType.CHINESE, listener);
    }

    public void start(Context context, IBSType type, IRecogListener listener) {
        init(context, new RecogEventAdapter(listener));
        Map<String, Object> params = fetchOnlineParams(type);
        String json = new JSONObject(params).toString();
        LogUtils.log("------start json: " + json);
        asr.send("asr.start", json, null, 0, 0);
    }

    /**
    *  加载离线引擎
    * @param params 离线引擎参数
    */
    public void loadOfflineEngine(Map<String, Object> params) {
        if (asr != null) {
            String json = new JSONObject(params).toString();
            LogUtils.log("------offline json: " + json);
            asr.send("asr.kws.load", json, null, 0, 0);
            isOfflineEngineLoaded = true;
        }
    }

    /**
     * Returns false without sending anything when no manager exists, such as before the first
     * start or after release.
     */
    public boolean stop() {
        boolean result = false;
        if (asr != null) {
            asr.send("asr.stop", "{}", null, 0, 0);
            result = true;
        }
        return result;
    }

    public boolean cancel() {
        boolean result = false;
        if (asr != null) {
            asr.send("asr.cancel", "{}", null, 0, 0);
            result = true;
        }
        return result;
    }

    /**
     * cancel runs before the unload and unregister so the running session ends while the listener
     * is still attached; asr is nulled last, which makes the next start build a new manager.
     */
    public void release() {
        mIatResult = null;
        if (asr != null) {
            cancel();
            if (isOfflineEngineLoaded) {
                asr.send("asr.kws.unload", null, null, 0, 0);
                isOfflineEngineLoaded = false;
            }
            asr.unregisterListener(eventListener);
            asr = null;
        }
    }

    /**
     * 设置网络识别。
     *
     * @return 识别参数
     */
    private Map<String, Object> fetchOnlineParams(IBSType type) {
        // Each call replaces the result holder; the PCM file name is the IatResult base path plus
        // the current millisecond timestamp plus ".pcm", so sessions started in different
        // milliseconds write separate files, and "outfile" below reuses this same path.
        mIatResult = new IatResult("baidu");
        mIatResult.pcmPath = IatResult.getIatPcmPath() + System.currentTimeMillis() + ".pcm";
        Map<String, Object> params = new HashMap<>();
        // CHINESE and the default branch send the same pid, so a constant added to IBSType without
        // its own case falls back to the Chinese value.
        switch (type) {
            case CHINESE :
                params.put("pid", 15361);
                break;
            case ENGLISH:
                params.put("pid", 1736);
                break;
            default:
                params.put("pid", 15361);
                break;
        }
        params.put("accept-audio-data", true);
        params.put("outfile", mIatResult.pcmPath);
        params.put("vad.endpoint-timeout", 1500);
        return params;
    }

    private Map<String, Object> fetchOfflineParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("decoder", 2);
        params.put("grammar", "asset:///baidu_speech_grammar.bsg");
        // If building the slot JSON failed, the returned map is empty and only decoder and grammar
        // are sent.
        params.putAll(fetchSlotDataParam());
        return params;
    }

    private Map<String, Object> fetchSlotDataParam() {
        Map<String, Object> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", new JSONArray().put("赵六").put("赵六"))
                    .put("appname", new JSONArray().put("手百").put("度秘"));
            params.put("slot-data", jsonObject);
        } catch (JSONException e) {
            LogUtils.log(e);
        }
        return params;
    }

    /**
     * 设置平台识别结果
     * @param result 结果
     */
    public void setIatResult(String result) {
        // Dropped silently after release or before the first start, when mIatResult is null.
        if (mIatResult != null) {
            mIatResult.result = result;
        }
    }

    /**
     * 获取平台识别结果
     * @return 识别结果实体类
     */
    public IatResult getIatResultData(){
        return this.mIatResult;
    }
}
