/*
 * Holds one quiz item read through Gson, where the @Expose fields carry the data, and lets callers
 * warm and query the caches of its media. Each helper passes the work to the parts that are set:
 * the title, right and wrong audio, the title and answer pictures, and each option. Null parts are
 * skipped. As a result, a question with no media counts as fully cached but never claims to have
 * used a cache for a URL.
 */
package com.belvilor.android.general_child.game.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import unnamed.ToastUtils;
import unnamed.StringUtils;
import unnamed.QuestionCardCache;

/**
 * 小蛙问答数据
 */
public class XiaowaQuestion implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	public static final int TYPE_QUESTION_AUDIO = 1;

	/**
	 * 选项问题
	 */
	public static final int TYPE_QUESTION_OPTION = 2;

	/**
	 * 中文语音答案
	 */
	public static final int TYPE_ANSWER_CHINESE = 0;

	/**
	 * 英文语音答案
	 */
	public static final int TYPE_ANSWER_ENGLISH = 1;


	public long showTime;

	@Expose
	public String qid; // 题目ID
	@Expose
	public String title; // 问题标题
	@Expose
	public String answer;//答案
	@Expose
	public int type; // 类型， 1为语音问题，2为选项问题
	@Expose
	public List<QuestionOption> options; // 选项列表, 类型为2时需要
	@Expose
	public int answerType; // 答案类型, 0为中文答案语音，1为英文答案语音
	@Expose
	public String ctag; // 用于日志上报
	@Expose
	public XiaowaAudio titleAudio; // 标题语音
	@Expose
	public XiaowaPhoto titlePic; // 标题图片
	@Expose
	public XiaowaAudio rightAudio; // 答对音频
	@Expose
	public XiaowaAudio wrongAudio; // 答错音频
	@Expose
    public XiaowaPhoto answerPic; //答案图片

	/**
	 * 提前下载语音
	 */
	public void cacheAudio(QuestionCardCache.AudioDownloadCallback callback) {
		// Each non-null audio starts its own download with the same callback, so the callback may
		// fire once per audio, up to three times.
		if (titleAudio != null) {
			titleAudio.preDownloadAudio(callback);
		}
		if (rightAudio != null) {
			rightAudio.preDownloadAudio(callback);
		}
		if (wrongAudio != null) {
			wrongAudio.preDownloadAudio(callback);
		}
	}

	/**
	 * 提前下载页面图片
	 */
	public void preDownloadPic() {
		if (titlePic != null) {
			titlePic.preDownloadPic();
		}
		// Option pictures are only walked when the list is non-empty, and each option downloads
		// its own picture.
		if (!ToastUtils.isEmpty(options)) {
			for (QuestionOption option : options) {
				option.preDownloadPic();
			}
		}
		if (answerPic != null) {
            answerPic.preDownloadPic();
        }
	}

	/**
	 * Parts that are absent stay true, so only the audios that are set decide the result. For
	 * example, with just titleAudio set, the answer is whatever titleAudio.isAudioCached()
	 * returns.
	 */
	public boolean isAudioAllCached() {

		boolean titleAudioCached = true;
		boolean rightAudioCached = true;
		boolean wrongAudioCached = true;

		if (titleAudio != null) {
			titleAudioCached = titleAudio.isAudioCached();
		}

		if (rightAudio != null) {
			rightAudioCached = rightAudio.isAudioCached();
		}
		if (wrongAudio != null) {
			wrongAudioCached = wrongAudio.isAudioCached();
		}
		return titleAudioCached && rightAudioCached && wrongAudioCached;
	}

	/**
	 * 该音频是否使用了缓存
	 *
	 * @param audioUrl 音频下载地址
	 * @return true表示已缓存并使用缓存，否则没有缓存或者没使用缓存播放
	 */
	public boolean isUseAudioCache(String audioUrl) {
		// A null or empty URL never matches, so none of the audios is asked.
		if (StringUtils.isEmpty(audioUrl)) {
			return false;
		}
		// The checks run in order (title, right, wrong), and the first audio that claims the URL
		// makes the result true.
		if (titleAudio != null && titleAudio.isUseAudioCache(audioUrl)) {
			return true;
		}
		if (rightAudio != null && rightAudio.isUseAudioCache(audioUrl)) {
			return true;
		}
		if (wrongAudio != null && wrongAudio.isUseAudioCache(audioUrl)) {
			return true;
		}
		return false;
	}

	/**
	 * @param picUrl 图片下载地址
	 * @return true表示已缓存并使用缓存，否则没有缓存或者没使用缓存播放
	 */
	public boolean isUseGifCache(String picUrl) {
		// As with audio, an empty URL returns false before any picture is asked.
		if (StringUtils.isEmpty(picUrl)) {
			return false;
		}
		if (titlePic != null && titlePic.isUseGifCache(picUrl)) {
			return true;
		}
		if (answerPic != null && answerPic.isUseGifCache(picUrl)) {
			return true;
		}
		// Options are checked last, after the title and answer pictures, and null entries in the
		// list are skipped.
		if (!ToastUtils.isEmpty(options)) {
			for (QuestionOption option : options) {
				if (option != null && option.isUseGifCache(picUrl)) {
					return true;
				}
			}
		}
		return false;
	}
}
