package unnamed;

import android.content.Context;

import com.belvilor.android.general_child.WaquApplication;

import java.io.File;
import java.io.IOException;

/**
 * The offline speech engine's text and speech model files for one voice, copied from the app's
 * assets into the TTS model directory, where the SDK reads them. Voice "F" is the only one the app
 * ships.
 */
public class OfflineModelFiles {
	private final String textModel;
	private final String speechModel;

	public OfflineModelFiles(String mode) throws IOException {
		if (!"F".equals(mode)) {
			throw new IOException("no offline model for voice " + mode);
		}
		Context context = WaquApplication.getInstance();
		String dir = TtsResourceUtils.getModelDir(context);
		textModel = copyModel(context, dir, TtsManager.TEXT_MODEL_NAME);
		speechModel = copyModel(context, dir, TtsManager.SPEECH_MODEL_NAME);
	}

	/**
	 * A model copied before is kept as it is.
	 */
	private static String copyModel(Context context, String dir, String name) throws IOException {
		String destination = new File(dir, name).getAbsolutePath();
		TtsResourceUtils.copyAsset(context.getAssets(), name, destination, false);
		return destination;
	}

	public String getTextModel() {
		return textModel;
	}

	public String getSpeechModel() {
		return speechModel;
	}
}
