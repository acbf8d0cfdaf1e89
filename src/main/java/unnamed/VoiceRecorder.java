/*
 * Records voice messages from the microphone into an AAC file in MPEG-4 format and reports a live
 * volume level. startRecording picks a new temp file in the IM audio directory, takes audio focus
 * with the speakerphone off, stops any voice playback and starts a MediaRecorder. While it runs,
 * pollAmplitude reschedules itself on a main-thread Handler and sends the level as the message
 * code. The Handler then forwards that level to each VolumeListener. stopRecording measures the
 * duration, releases the recorder and restores routing, after which the file is available through
 * getOutputPath or readRecordedBytes.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvilor.android.general_child.WaquApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class VoiceRecorder {

    private static VoiceRecorder instance;

    private MediaRecorder recorder;
    private String outputPath;
    private long startTime;
    private long durationMs;
    private boolean recording;

    // 振幅基准值
    private int amplitudeDivisor = 600;
    private int pollIntervalMs = 200;

    private List<VolumeListener> listeners = new ArrayList<>();

    /**
     * Held in a field so that removeCallbacks can cancel the same pending poll in startRecording
     * and stopRecording.
     */
    private Runnable pollRunnable = () -> pollAmplitude();

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!ToastUtils.isEmpty(listeners)) {
                for (VolumeListener volumeListener : listeners) {
                    // msg.what carries the volume level, because pollAmplitude sends only empty
                    // messages whose code is the level.
                    volumeListener.onVolume(msg.what);
                }
            }
        }
    };

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    private VoiceRecorder() {
        outputPath = null;
        recorder = null;
    }

    // 创建输出文件
    private void createOutputFile() {
        try {
            // Each recording gets a new uniquely named file; if creating it fails, a fixed path
            // under the cache directory is used instead.
            File tempFile = File.createTempFile("voice", null, new File(ImVoicePlayer.getAudioDir()));
            outputPath = tempFile.getAbsolutePath();
        } catch (IOException e) {
            outputPath = WaquApplication.getInstance().getCacheDir().getAbsolutePath() + "/im_audio/voice";
            LogUtils.log(e);
        }
    }

    /**
     * 添加音量变化监听器
     */
    public void addListener(VolumeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除音量变化监听器
     */
    public void removeListener(VolumeListener listener) {
        listeners.remove(listener);
    }

    /**
     * 开始录制
     */
    public void startRecording() {
        createOutputFile();
        setAudioRouting(false);
        ImVoicePlayer.getInstance().stopPlayback(false);

        // A recording still in progress is abandoned without calling stop(): its poll is cancelled
        // and its recorder released before a new one is created.
        if (recording) {
            handler.removeCallbacks(pollRunnable);
            recorder.release();
            recorder = null;
        }

        recording = true;
        // MediaRecorder needs the source, then the output format, then the output file and
        // encoder, in this order, before prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        startTime = System.currentTimeMillis();
        try {
            recorder.prepare();
            recorder.start();

            pollAmplitude();
        } catch (Exception e) {
            LogUtils.log(e);
            recording = false;
            recorder.release();
            recorder = null;
            setAudioRouting(true);
        }
    }

    /**
     * 结束录制
     */
    public void stopRecording() {
        if (outputPath == null || recorder == null) {
            return;
        }

        durationMs = System.currentTimeMillis() - startTime;

        try {
            // stop() is skipped for recordings of 1000 ms or less, which are only released.
            if (durationMs > 1000) {
                recorder.stop();
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
        recorder.release();
        recorder = null;
        recording = false;

        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        setAudioRouting(true);
    }

    // 轮询振幅，更新音量
    private void pollAmplitude() {
        if (recorder != null) {
            int amplitude = recorder.getMaxAmplitude();
            // This is integer division: an amplitude of 6000 gives ratio 10 and 20 dB, while any
            // amplitude below 1200 gives ratio 0 or 1 and stays at 0 dB.
            int ratio = amplitude/amplitudeDivisor;
            double db = 0;// 分贝
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                System.out.println("分贝值：" + (int) db + ", amplitude : " + amplitude + ",ratio : " + ratio);
            } else {
                System.out.println("分贝值：" + (int) db + ", amplitude : " + amplitude + ",ratio : " + ratio);
            }

            // Polling reschedules itself while the recorder exists, until stopRecording or a
            // restart removes the callback.
            handler.postDelayed(pollRunnable, pollIntervalMs);

            // 安全区域是 [0,100]
            int safeProgress = (int) db * 100 / 60;

            // The cast applies to db before scaling, so 20 dB gives 20 * 100 / 60 = 33; the 60
            // maps 60 dB to 100.
            handler.sendEmptyMessage(safeProgress);
        }
    }

    // false 表示准备录音, true 表示录音结束
    private void setAudioRouting(boolean playback) {
        try {
            AudioManager audioManager = (AudioManager) WaquApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // false turns the speakerphone off and requests transient audio focus on the music
                // stream, exclusive when a headset is plugged in; true turns the speakerphone on
                // and abandons focus.
                audioManager.setSpeakerphoneOn(playback);
                if (playback) {
                    // 录音完成后，走播放流
                    audioManager.abandonAudioFocus(null);
                } else {
                    // 录音前，静默其他声音，走录音流
                    int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, DeviceUtils.isHeadsetPlugged() ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    LogUtils.log("------11111 result = " + result);
                }
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    // 读取录制的音频
    public byte[] readRecordedBytes() {
        byte[] result = null;
        if (outputPath != null) {
            File file = null;
            try {
                file = new File(outputPath);
                // Returns null when no output path has been set or reading fails.
                result = readFileBytes(file);
            } catch (IOException e) {
                LogUtils.log(e);
            }
        }
        return result;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public long getDurationSeconds() {
        // Whole seconds, rounded down, so 1999 ms gives 1.
        return durationMs / 1000;
    }

    public boolean isRecording() {
        return recording;
    }

    // 读取文件字节流
    private static byte[] readFileBytes(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long longlength = raf.length();
            int length = (int) longlength;
            // The cast check rejects files of 2 GB or more, whose length does not fit in an int.
            if (length != longlength) {
                throw new IOException("File size >= 2 GB");
            }
            byte[] data = new byte[length];
            raf.readFully(data);
            return data;
        } finally {
            raf.close();
        }
    }

    public interface VolumeListener {
        // 音量大小改变
        void onVolume(int progress);
    }
}
