package com.belvilor.android.general_child.semantic.baidu;

/**
 * Turns a recognition error code into a message.
 */
public class ErrorTranslation {

    public static final int ERROR_NETWORK_TIMEOUT = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_AUDIO = 3;
    public static final int ERROR_SERVER = 4;
    public static final int ERROR_CLIENT = 5;
    public static final int ERROR_SPEECH_TIMEOUT = 6;
    public static final int ERROR_NO_MATCH = 7;
    public static final int ERROR_RECOGNIZER_BUSY = 8;
    public static final int ERROR_INSUFFICIENT_PERMISSIONS = 9;

    public static String recogError(int errorCode) {
        String message;
        switch (errorCode) {
            case ERROR_NETWORK_TIMEOUT:
                message = "网络超时";
                break;
            case ERROR_NETWORK:
                message = "网络错误";
                break;
            case ERROR_AUDIO:
                message = "音频错误";
                break;
            case ERROR_SERVER:
                message = "服务端错误";
                break;
            case ERROR_CLIENT:
                message = "其它客户端错误";
                break;
            case ERROR_SPEECH_TIMEOUT:
                message = "没有语音输入";
                break;
            case ERROR_NO_MATCH:
                message = "没有匹配的识别结果";
                break;
            case ERROR_RECOGNIZER_BUSY:
                message = "引擎忙";
                break;
            case ERROR_INSUFFICIENT_PERMISSIONS:
                message = "缺少权限";
                break;
            default:
                message = "未知错误:" + errorCode;
                break;
        }
        return message;
    }
}
