package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.tts.client.SpeechSynthesizer;

/**
 * TtsSynthesizer that sets the SDK up on its own thread, so construction doesn't wait for it; calls
 * made meanwhile answer -1. With initialized set, the SDK was set up before and is used as it is.
 */
public class TtsEngine extends TtsSynthesizer {
	private HandlerThread initThread;
	private Handler initHandler;

	public TtsEngine(Context context, final TtsParams params, Handler mainHandler, boolean initialized) {
		super(context, mainHandler);
		if (initialized) {
			synthesizer = SpeechSynthesizer.getInstance();
			ready = true;
			return;
		}
		initThread = new HandlerThread("TtsEngine");
		initThread.start();
		initHandler = new Handler(initThread.getLooper());
		initHandler.post(new Runnable() {
			@Override
			public void run() {
				init(params);
			}
		});
	}

	/**
	 * Runs after a pending set-up, then ends the set-up thread.
	 */
	@Override
	public void release() {
		if (initHandler == null) {
			super.release();
			return;
		}
		initHandler.post(new Runnable() {
			@Override
			public void run() {
				TtsEngine.super.release();
				initThread.quit();
			}
		});
	}
}
