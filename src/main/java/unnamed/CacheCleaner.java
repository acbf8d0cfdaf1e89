/*
 * Prunes the disk caches of audio and gif files used by question cards: once a cache directory
 * holds more than 100 entries, every file that no question card in the given list refers to is
 * deleted. The two filters decide whether a file is referenced by asking each card's question
 * about the file name. The directory getters create their folders on first use.
 */
package unnamed;

import com.belvilor.android.general_child.content.QuestionCardContent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.List;

public class CacheCleaner {

	/**
	 * Resolved once when the class loads, so the root directory must be available by then.
	 */
	private static String audioDir = ApkInstaller.getRootDir() + "audio/";
	private static String photoAudioDir = ApkInstaller.getRootDir() + "photo_audio/";


	/**
	 * Creates the directory tree on demand before returning its path.
	 */
	public static String getAudioDir() {
		if(!new File(audioDir).exists()) {
			new File(audioDir).mkdirs();
		}
		return audioDir;
	}

	public static String getPhotoAudioDir() {
		if(!new File(photoAudioDir).exists()) {
			new File(photoAudioDir).mkdirs();
		}
		return photoAudioDir;
	}

	public static void clearExtraAudioCache(List<QuestionCardContent.Card> cards) {
		File dir = new File(getAudioDir());
		if(dir.isDirectory() && dir.exists()) {
			String[] names = dir.list();
			// Pruning only starts above 100 entries; a directory with exactly 100 is left alone.
			if(names != null && names.length > 100) {
				// With no cards there is nothing to keep, so the cache is left untouched instead
				// of every file being deleted.
				if(ToastUtils.isEmpty(cards)) {
					return;
				} else {
					// The filter returns only the files no card refers to, and those are the ones
					// deleted.
					File[] files = dir.listFiles(new AudioCacheFilter(cards));
					if(files != null && files.length > 0) {
						LogUtils.debug("-----11111111 小蛙问答题目 删除多余的audio磁盘缓存数据 size = " + files.length);
						for(File file : files) {
							ApkInstaller.deleteFile(file.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * Same procedure as clearExtraAudioCache, but for the directory from
	 * ApkInstaller.getGifCacheDir, which is not created here.
	 */
	public static void clearExtraGifCache(List<QuestionCardContent.Card> cards) {
		File dir = new File(ApkInstaller.getGifCacheDir());
		if(dir.isDirectory() && dir.exists()) {
			String[] names = dir.list();
			if(names != null && names.length > 100) {
				if(ToastUtils.isEmpty(cards)) {
					return;
				} else {
					File[] files = dir.listFiles(new GifCacheFilter(cards));
					if(files != null && files.length > 0) {
						LogUtils.debug("-----11111111 小蛙问答题目 删除多余的gif磁盘缓存数据 size = " + files.length);
						for(File file : files) {
							ApkInstaller.deleteFile(file.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/** Accepts the files that no question card uses as its gif cache. */
	static class GifCacheFilter implements FilenameFilter {

		private List<QuestionCardContent.Card> cards;

		private GifCacheFilter(List<QuestionCardContent.Card> cards) {
			this.cards = cards;
		}

		@Override
		public boolean accept(File dir, String name) {
			boolean exist = false;
			Iterator<QuestionCardContent.Card> iterator = this.cards.iterator();
			// Stops at the first card that claims the file; only cards whose ct is "question" and
			// that carry a question object count.
			while (!exist && iterator.hasNext()) {
				QuestionCardContent.Card item = iterator.next();
				exist = "question".equals(item.ct) && item.question != null && item.question.isUseGifCache(name);
			}

			// Inverted so that listFiles returns the unreferenced files.
			return !exist;
		}
	}

	/** Accepts the files that no question card uses as its audio cache. */
	static class AudioCacheFilter implements FilenameFilter {

		private List<QuestionCardContent.Card> cards;

		private AudioCacheFilter(List<QuestionCardContent.Card> cards) {
			this.cards = cards;
		}

		@Override
		public boolean accept(File dir, String name) {
			boolean exist = false;
			Iterator<QuestionCardContent.Card> iterator = this.cards.iterator();
			// Same rule as GifCacheFilter, but asks isUseAudioCache.
			while (!exist && iterator.hasNext()) {
				QuestionCardContent.Card item = iterator.next();
				exist = "question".equals(item.ct) && item.question != null && item.question.isUseAudioCache(name);
			}

			return !exist;
		}
	}
}
