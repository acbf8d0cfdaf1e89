package com.belvilor.android.general_child.semantic.baidu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogUtils;

/**
 * The params of an asr.partial or asr.finish event.
 */
public class RecogResult {

    private static final int ERROR_NONE = 0;

    private String[] resultsRecognition;
    private String desc;
    private String resultType;
    private int error = -1;
    private int subError = -1;

    public static RecogResult parseJson(String jsonStr) {
        RecogResult result = new RecogResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            int error = json.optInt("error");
            int subError = json.optInt("sub_error");
            result.error = error;
            result.subError = subError;
            result.desc = json.optString("desc");
            result.resultType = json.optString("result_type");
            if (error == ERROR_NONE) {
                JSONArray arr = json.optJSONArray("results_recognition");
                if (arr != null) {
                    int size = arr.length();
                    String[] recogs = new String[size];
                    for (int i = 0; i < size; i++) {
                        recogs[i] = arr.getString(i);
                    }
                    result.resultsRecognition = recogs;
                }
            }
        } catch (JSONException e) {
            LogUtils.log("-----parse asr result error: " + e.getMessage());
        }
        if (result.resultsRecognition == null) {
            result.resultsRecognition = new String[]{""};
        }
        return result;
    }

    public boolean hasError() {
        return error != ERROR_NONE;
    }

    public boolean isFinalResult() {
        return "final_result".equals(resultType);
    }

    public boolean isPartialResult() {
        return "partial_result".equals(resultType);
    }

    public boolean isNluResult() {
        return "nlu_result".equals(resultType);
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public String getDesc() {
        return desc;
    }

    public int getError() {
        return error;
    }

    public int getSubError() {
        return subError;
    }
}
