/*
 * Translates Baidu speech events into calls on an IRecogListener, choosing the callback from the
 * event name and, for result and finish events, from the params JSON parsed into a RecogResult.
 * Event names without a matching case are ignored.
 */
package com.belvilor.android.general_child.semantic.baidu;

import com.baidu.speech.EventListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogUtils;

public class RecogEventAdapter implements EventListener{

    protected String currentJson = null;

    private IRecogListener listener;

    public RecogEventAdapter(IRecogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Stored before the switch, so it also holds the params of events that match no case.
        currentJson = params;
        switch (name){
            case "asr.loaded":
                listener.onOfflineLoaded();
                break;
            case "asr.unloaded":
                listener.onOfflineUnLoaded();
                break;
            case "asr.ready":
                listener.onAsrReady();
                break;
            case "asr.begin":
                listener.onAsrBegin();
                break;
            case "asr.end":
                listener.onAsrEnd();
                break;
            case "asr.partial":
                RecogResult result = RecogResult.parseJson(params);
                String[] recResults = result.getResultsRecognition();
                // Checked in the order final, partial, NLU, so a result flagged both final and
                // partial is reported only as final, and one matching none produces no callback.
                if (result.isFinalResult()) {
                    listener.onAsrFinalResult(recResults, result);
                } else if (result.isPartialResult()) {
                    listener.onAsrPartialResult(recResults, result);
                } else if (result.isNluResult()) {
                    // The NLU text comes from the binary payload rather than params, decoded from
                    // data[offset, offset+length) with the platform default charset.
                    String nluResult = new String(data, offset, length);
                    listener.onAsrOnlineNluResult(nluResult);
                }
                break;
            case "asr.finish":
                RecogResult result1 = RecogResult.parseJson(params);
                // The error code is also turned into readable text by ErrorTranslation.recogError
                // and passed along with the sub-error and description.
                if (result1.hasError()) {
                    int errorCode = result1.getError();
                    int subErrorCode = result1.getSubError();
                    LogUtils.log("-----baidu asr error:" + params);
                    listener.onAsrFinishError(errorCode, subErrorCode,
                            ErrorTranslation.recogError(errorCode), result1.getDesc(), result1);
                } else {
                    listener.onAsrFinish(result1);
                }
                break;
            case "asr.long-speech.finish":
                listener.onAsrLongFinish();
                break;
            case "asr.exit":
                listener.onAsrExit();
                break;
            case "asr.volume":
                Volume vol = parseVolumeJson(params);
                listener.onAsrVolume(vol.volumePercent, vol.volume);
                break;
            case "asr.audio":
                // A mismatch is only logged; the audio is still forwarded with the given offset
                // and length.
                if (data.length != length) {
                    LogUtils.log("-----baidu internal error: asr.audio callback data length is not equal to length param");
                }
                listener.onAsrAudio(data, offset, length);
                break;
        }
    }

    /**
     * Fields keep their -1 defaults when parsing fails; since volume-percent is read first, a
     * missing "volume" still leaves the percent set, e.g. {"volume-percent":40} yields 40 and -1.
     */
    private Volume parseVolumeJson(String jsonStr) {
        Volume vol = new Volume();
        vol.origalJson = jsonStr;
        try {
            JSONObject json = new JSONObject(jsonStr);
            vol.volumePercent = json.getInt("volume-percent");
            vol.volume = json.getInt("volume");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return vol;
    }

    class Volume {
        private String origalJson;
        private int volumePercent = -1;
        private int volume = -1;

        private Volume() {
        }
    }
}
