/*
 * Writes the raw audio bytes of each synthesis to a .pcm file named prefix plus utteranceId inside
 * dir. Every event is still passed to TtsEventDispatcher for logging and listener callbacks.
 * onSynthesizeStart opens the file, each data callback appends to it, and onSynthesizeFinish or
 * onError flushes and closes it. The streams live in shared fields, so calls must arrive as start,
 * data, then finish or error, for one utterance at a time.
 */
package unnamed;

import com.baidu.tts.client.SpeechError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 写入TTS二进制流数据至PCM文件
 *
 */
public class TtsFileWriter extends TtsEventDispatcher {
	
	private static final String TAG = "TtsListener";
	
	private String dir;
	private String prefix;
	private File outputFile;
	private FileOutputStream fileStream;
	private BufferedOutputStream bufferedStream;

	public TtsFileWriter(String dir, String prefix) {
		this.dir = dir;
		this.prefix = prefix;
	}
	
	/**
	 * Returns true for an existing directory. If path exists as a plain file, mkdirs fails and
	 * this returns false.
	 */
	private boolean ensureDirectory(String path) {
    	File dir = new File(path);
    	
    	if (dir.exists() && dir.isDirectory())
    		return true;
    	else
    		return dir.mkdirs();
    }

	@Override
	public void onSynthesizeStart(String utteranceId) {
		super.onSynthesizeStart(utteranceId);
		
		// When the directory cannot be made, no stream is opened, and later data callbacks find
		// bufferedStream null and skip writing.
		if (!ensureDirectory(dir)) {
			logError("---onSynthesizeStart---TTS文件保存目录不存在，path：" + dir);
			return;
		}
			
		// For example, prefix "tts_" and utteranceId "7" give tts_7.pcm.
		String resultFilename = prefix + utteranceId + ".pcm";
		outputFile = new File(dir, resultFilename);
		
		logInfo("---onSynthesizeStart---开始写入TTS文件，path：" + outputFile.getAbsolutePath());
		
		try {
			// An existing file of the same name is replaced, so a repeated id overwrites the
			// earlier audio.
			if (outputFile.exists())
				outputFile.delete();
			
			outputFile.createNewFile();
			FileOutputStream stream = new FileOutputStream(outputFile);
			// Both streams are kept so that closeStream can close each one. Closing the buffered
			// stream already closes the file stream, and a second close on a closed
			// FileOutputStream has no effect.
			fileStream = stream;
			bufferedStream = new BufferedOutputStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
			
			logError("---onSynthesizeStart---创建文件失败:" + dir + File.separator + resultFilename);
			
			return;
		}
		
		logInfo("---onSynthesizeStart---创建文件成功:" + dir + File.separator + resultFilename);
	}

	@Override
	public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
		super.onSynthesizeDataArrived(utteranceId, audioData, progress);
		try {
			// Data that arrives with no open stream, such as after a failed start, is dropped
			// without a log entry.
			if (bufferedStream != null)
				bufferedStream.write(audioData);
		} catch (IOException e) {
			e.printStackTrace();
			
			logError("---onSynthesizeDataArrived---写入文件失败，序列号："+utteranceId+"，进度："+progress);
		}
	}

	@Override
	public void onSynthesizeFinish(String utteranceId) {
		super.onSynthesizeFinish(utteranceId);
		// Closing on both finish and error releases the file either way, and the flush writes out
		// any bytes still buffered.
		closeStream(utteranceId);
	}

	@Override
	public void onError(String utteranceId, SpeechError error) {
		super.onError(utteranceId, error);
		closeStream(utteranceId);
	}

	private void closeStream(String utteranceId) {
		if (bufferedStream != null) {
			try {
				bufferedStream.flush();
				bufferedStream.close();
				// The field is cleared only when flush and close succeed; if either throws, it
				// keeps the old stream.
				bufferedStream = null;
			} catch (Exception e) {
				e.printStackTrace();
				logError("---closeStream---关闭文件失败, 序列号："+utteranceId);
			}
		}
		
		if (fileStream != null) {
			try {
				fileStream.close();
				fileStream = null;
			} catch (IOException e) {
				e.printStackTrace();
				logError("---closeStream---关闭文件失败, 序列号："+utteranceId);
			}
		}
		
		// This is logged even when one of the closes above failed.
		logInfo("---closeStream---关闭文件成功, 序列号："+utteranceId);
	}

}
