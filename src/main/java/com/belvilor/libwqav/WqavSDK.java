/*
 * Declares static native methods with no Java bodies, each returning an int, for effect settings
 * and a live streaming session.
 */
package com.belvilor.libwqav;

import java.nio.ByteBuffer;

public class WqavSDK {
    public static native int wqavSetBeautyLevel(int level);
    public static native int wqavSetBeautyWhite(int white_level);
    public static native int wqavSetReverbScenario(int scenario);
    /**
     * The is_audio_only flag is an int, while is_keyframe in wqavSendLiveBuffer is a boolean.
     */
    public static native int wqavLiveInit(String url, int video_width, int video_height, int video_framerate, int video_bitrate,
                               int audio_samplerate, int audio_channels, int audio_bitrate, int video_gop, int is_audio_only, int video_profile);
    /**
     * The buffer is passed together with a separate size and offset.
     */
    public static native int wqavSendLiveBuffer(ByteBuffer buffer, int size, int offset, long pts, int is_video, boolean is_keyframe);
    public static native int wqavLiveDeinit();
    public static native int wqavGetEstimateBandwidth();

}
