/*
 * Runs one voice exchange. show opens a SpeechDialog and plays a prompt clip through TtsSpeecher,
 * and when the clip ends the shared IatBaiduSpeecher starts listening and its callbacks feed text
 * into the dialog. The final text is uploaded with a type chosen by mSpeechType. It is then either
 * cleaned into a search keyword or tested for a "yes" about a toy, and the outcome goes to
 * OnSpeechListener. mCurrentTts and isTated link the player callbacks to the recognizer callbacks,
 * and the context is cast to BaseActivity for every analytics event.
 */
package com.belvilor.android.general_child.semantic;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.belvilor.android.general_child.semantic.baidu.IRecogListener;
import com.belvilor.android.general_child.semantic.baidu.IatBaiduSpeecher;
import com.belvilor.android.general_child.semantic.baidu.RecogResult;
import com.belvilor.android.general_child.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.Analytics;
import unnamed.LogUtils;
import unnamed.UploadManager;
import unnamed.WeakOwnerHandler;

/**
 * 语音助手：播放提示音、识别语音并回调结果
 */
public class SpeechAssistant {
	/**
	 * 首页搜索入口
	 */
	public static final int SPEECH_TYPE_HOME_SEARCH = 0;
	/**
	 * 搜索页搜索入口
	 */
	public static final int SPEECH_TYPE_SEARCH_PAGE = 2;
	/**
	 * 询问是否想要玩具
	 */
	public static final int SPEECH_TYPE_LIKE_TOY = 3;
	/**
	 * Asset names of the prompt clips; ttsSpeechCallback.onStart compares mCurrentTts against
	 * these to choose the caption.
	 */
	private static final String TTS_HOME_SEARCH = "tts_find_video.mp3";
	private static final String TTS_LIKE_TOY = "tts_like_the_toy.mp3";
	private static final String TTS_ADD_CAR = "tts_add_shopping_car.mp3";

	/**
	 * Words that count as agreement in checkLike; they match as substrings anywhere in the reply.
	 */
	private static final List<String> likeKeyWord = new ArrayList<>(9);
	/**
	 * Filler words that filterSearchKeyWord strips from a search phrase, applied in this order.
	 */
	private static final List<String> searchFilterKeyWord = new ArrayList<>(5);

	static {
		LogUtils.d("--------static init--------");
		likeKeyWord.add("想");
		likeKeyWord.add("要");
		likeKeyWord.add("喜欢");
		likeKeyWord.add("爱");
		likeKeyWord.add("买");
		likeKeyWord.add("行");
		likeKeyWord.add("好");
		likeKeyWord.add("可以");
		likeKeyWord.add("中");

		searchFilterKeyWord.add("我");
		searchFilterKeyWord.add("想");
		searchFilterKeyWord.add("要");
		searchFilterKeyWord.add("看");
		searchFilterKeyWord.add("喜欢");
	}

	private Context mContext;
	private MyHandler mHandler;
	private TtsSpeecher mTtsSpeecher;
	private IatBaiduSpeecher mIatBaiduSpeecher;
	private SpeechDialog mSpeechDialog;
	private View mTargetView;
	private OnSpeechListener mOnSpeechListener;
	private int mSpeechType;          //读入方式
	private String mCurrentTts;        //当前播放的tts
	/**
	 * Set when any partial or final text arrives and reset by show; onEnd uses it to tell the
	 * opening prompt (start listening) from the closing clip after a "yes" (just hide).
	 */
	private boolean isTated;//是否说了话

	private IRecogListener recogListener = new IRecogListener() {

		@Override
		public void onAsrReady() {
			LogUtils.d("---------asr "+"引擎就绪，可以开始说话");
		}

		@Override
		public void onAsrBegin() {
			LogUtils.d("---------asr "+"检测到用户说话");
		}

		@Override
		public void onAsrEnd() {
			LogUtils.d("---------asr "+"检测到用户说话结束");
		}

		@Override
		public void onAsrPartialResult(String[] results, RecogResult recogResult) {
			isTated = true;
			mSpeechDialog.setContentText(results[0]);
		}

		@Override
		public void onAsrFinalResult(final String[] results, RecogResult recogResult) {
			LogUtils.d("-------asr result: " + results[0]);

			Analytics.getInstance()
					.onEvent("vc_recog",
							new String[]{"refer:"+ ((BaseActivity) mContext).getRefer(), "r:1", "text:" + results[0]});

			isTated = true;
			mSpeechDialog.setContentText(results[0]);
			// Stored before handleIatResultPcm reads the recognizer's result data, so every final
			// result, even an empty one, is uploaded before routing.
			mIatBaiduSpeecher.setIatResult(results[0]);

			handleIatResultPcm();
			// With no prompt, no text or no listener there is nothing to route, so the dialog
			// closes and the listener is not called.
			if(TextUtils.isEmpty(mCurrentTts) || TextUtils.isEmpty(results[0]) || mOnSpeechListener == null){
				hide();
				return;
			}

			switch (mSpeechType) {
				case SPEECH_TYPE_HOME_SEARCH:
				case SPEECH_TYPE_SEARCH_PAGE:
					hide();
					// Example: "我想看小猪佩奇" loses 我, 想 and 看 and becomes "小猪佩奇"; a phrase made only
					// of filler words ends up empty and is reported as error 0.
					String keyWord = filterSearchKeyWord(results[0]);
					if(TextUtils.isEmpty(keyWord)) {
						mOnSpeechListener.onSpeechError(0);
					}else {
						mOnSpeechListener.onSpeechSuccess(keyWord);
					}
					break;
				case SPEECH_TYPE_LIKE_TOY:
					// Any 不 counts as a refusal before the keyword test, so "不想要" fails even
					// though it contains 想. On success the dialog stays open while the add-to-cart
					// clip plays, and since isTated is true, its onEnd closes the dialog.
					if(results[0] != null && !results[0].contains("不") && checkLike(results[0])){
						mCurrentTts = TTS_ADD_CAR;
						mTtsSpeecher.play(0, mCurrentTts);
						mOnSpeechListener.onSpeechSuccess(results[0]);
					}else{
						hide();
						mOnSpeechListener.onSpeechError(0);
					}
					break;
			}
		}

		@Override
		public void onAsrFinish(RecogResult recogResult) {
			LogUtils.d("--------asr 识别一段话结束。如果是长语音的情况会继续识别下段话");
		}

		@Override
		public void onAsrFinishError(int errorCode, int subErrorCode, final String errorMessage,
				String descMessage, RecogResult recogResult) {
			LogUtils.d("--------asr error: " + errorCode + " msg: " + errorMessage);
			mIatBaiduSpeecher.setIatResult("");
			handleIatResultPcm();
			hide();

			Analytics.getInstance()
					.onEvent("vc_recog",
							new String[]{"refer:"+ ((BaseActivity) mContext).getRefer(), "r:0", "ec:" + errorCode});

			if(mOnSpeechListener!=null) {
				mOnSpeechListener.onSpeechError(errorCode);
			}
		}

		@Override
		public void onAsrLongFinish() {
			LogUtils.d("---------asr "+"长语音识别结束---");
		}

		@Override
		public void onAsrVolume(int volumePercent, int volume) {
			mSpeechDialog.updateVoiceVolume(volumePercent);
		}

		@Override
		public void onAsrAudio(byte[] data, int offset, int length) {
		}

		@Override
		public void onAsrExit() {
			LogUtils.d("---------asr "+"空闲-----");
		}

		@Override
		public void onAsrOnlineNluResult(final String nluResult) {
			if (!nluResult.isEmpty()) {
				LogUtils.d("--------asr 原始语义识别结果json："+ nluResult);
			}
		}

		@Override
		public void onOfflineLoaded() {
			LogUtils.d("--------离线资源加载成功-----");
		}

		@Override
		public void onOfflineUnLoaded() {
			LogUtils.d("--------离线资源卸载成功------");
		}
	};

	private TtsSpeecher.ItsSpeechCallback ttsSpeechCallback = new TtsSpeecher.ItsSpeechCallback() {
		@Override
		public void onStart(int duration) {
			String desc;
			switch (mCurrentTts){
				case TTS_HOME_SEARCH:
					desc = "想看什么视频呢";
					break;
				case TTS_LIKE_TOY:
					desc = "你想要这个玩具吗";
					break;
				case TTS_ADD_CAR:
					desc = "好的，请爸爸妈妈到购物车帮你买";
					break;
				default:
					desc = "";
					break;
			}
			mSpeechDialog.setContentText(desc);
			mHandler.sendEmptyMessageDelayed(0, 100);
		}

		@Override
		public void onEnd() {
			// If speech was already heard, only the closing clip can have ended, so the exchange
			// is over. Otherwise the prompt just ended: listening starts, the caption clears and
			// the fake loop stops so the real onAsrVolume levels take over.
			if(isTated){
				hide();
			}else{
				mTtsSpeecher.stop();
				mIatBaiduSpeecher.start(mContext, recogListener);
				mSpeechDialog.setContentText("");
				mHandler.removeMessages(0);
			}
		}

		@Override
		public void onError() {
			hide();
		}
	};

	public interface OnSpeechListener{
		void onSpeechSuccess(String s);
		void onSpeechError(int errorCode);
	}

	/**
	 * Fields that are not set keep Java defaults: speechType 0 is SPEECH_TYPE_HOME_SEARCH, and a
	 * null targetView makes the dialog close without the shrink animation.
	 */
	public static class Builder{
		private Context context;
		private int speechType;
		private View targetView;
		private OnSpeechListener onSpeechListener;

		public Builder(Context context){
			this.context = context;
		}

		public Builder setSpeechType(int speechType){
			this.speechType = speechType;
			return this;
		}

		public Builder setOnSpeechListener(OnSpeechListener onSpeechListener){
			this.onSpeechListener = onSpeechListener;
			return this;
		}

		public Builder setTargetView(View targetView){
			this.targetView = targetView;
			return this;
		}

		public SpeechAssistant build(){
			return new SpeechAssistant(context, this);
		}
	}

	/**
	 * The same context goes to SpeechDialog, which casts it to Activity.
	 */
	private SpeechAssistant(Context context, Builder builder) {
		this.mContext = context;
		this.mHandler = new MyHandler(this);

		this.mSpeechType = builder.speechType;
		this.mTargetView = builder.targetView;
		this.mOnSpeechListener = builder.onSpeechListener;

		mTtsSpeecher = new TtsSpeecher(context);
		mSpeechDialog = new SpeechDialog(context);
		mIatBaiduSpeecher = IatBaiduSpeecher.getInstance();

		mTtsSpeecher.setTtsSpeechCallback(ttsSpeechCallback);
		// A background tap or the back key counts as a cancel: everything is torn down and the
		// listener gets error 0, the same code used for an empty keyword or a refusal.
		mSpeechDialog.setOnDialogDismissListener(() -> {
			hide();
			Analytics.getInstance().onEvent("chipps_off", new String[]{"refer:"+ ((BaseActivity) mContext).getRefer()});
			if(mOnSpeechListener != null) {
				mOnSpeechListener.onSpeechError(0);
			}
		});
	}

	public boolean isShowing(){
		return mSpeechDialog != null && mSpeechDialog.isShowing();
	}

	/**
	 * For a type other than the three constants, mCurrentTts keeps its previous value. If that
	 * value is null, TtsSpeecher reports onError, which hides the dialog.
	 */
	public void show(){
		isTated = false;
		if (mSpeechDialog != null) {
			mSpeechDialog.showDialog();
			mSpeechDialog.setContentText("");
			Analytics.getInstance().onEvent("chipps", new String[]{"refer:"+ ((BaseActivity) mContext).getRefer()+"_voice" ,"rseq:"+ ((BaseActivity) mContext).getRseq()});

			switch (mSpeechType) {
				case SPEECH_TYPE_HOME_SEARCH:
				case SPEECH_TYPE_SEARCH_PAGE:
					mCurrentTts = TTS_HOME_SEARCH;
					Analytics.getInstance()
							.onEvent("btncli", new String[]{"refer:" + ((BaseActivity) mContext).getRefer(), "type:general_child"});
					break;
				case SPEECH_TYPE_LIKE_TOY:
					mCurrentTts = TTS_LIKE_TOY;
					break;
			}
			mTtsSpeecher.play(0, mCurrentTts);
		}
	}

	/**
	 * Stops the fake volume loop, recognition and playback, then closes the dialog, animating
	 * toward mTargetView when one is set.
	 */
	public void hide(){
		mHandler.removeMessages(0);
		mIatBaiduSpeecher.cancel();
		mTtsSpeecher.stop();
		if(mSpeechDialog != null) {
			mSpeechDialog.hideDialog(mTargetView);
		}
	}

	/**
	 * Stops the same three things as hide but leaves the dialog untouched.
	 */
	public void release(){
		mTtsSpeecher.stop();
		mIatBaiduSpeecher.cancel();
		mHandler.removeMessages(0);
	}

	public int getSpeechType(){
		return this.mSpeechType;
	}

	/**
	 * Takes effect on the next show and on how the next result is typed and routed; the prompt
	 * already playing is not changed.
	 */
	public void changeSpeechType(int type) {
		this.mSpeechType = type;
	}

	//判断几句话有没有关键词
	private boolean checkLike(String result) {
		for(String key : likeKeyWord){
			if(result.contains(key)){
				return true;
			}
		}
		return false;
	}

	//语音结果过滤关键字
	private String filterSearchKeyWord(String result) {
		for(String key : searchFilterKeyWord){
			if(result.contains(key)){
				result = result.replace(key, "");
			}
		}
		return result;
	}


	/**
	 * 根据入口设置语音结果的类型并上传
	 */
	private void handleIatResultPcm() {
		IatResult iatResult = mIatBaiduSpeecher.getIatResultData();
		if(iatResult!=null){
			switch (mSpeechType) {
				case SPEECH_TYPE_HOME_SEARCH:
				case SPEECH_TYPE_SEARCH_PAGE:
					iatResult.type = IatResult.TYPE_SEARCH;
					break;
				case SPEECH_TYPE_LIKE_TOY:
					iatResult.type = IatResult.TYPE_ASK_TOY;
					break;
				// Types other than the three constants upload with an empty type.
				default:
					iatResult.type = "";
			}
			UploadManager.getInstance().uploadVoice(iatResult);
		}
	}

	static class MyHandler extends WeakOwnerHandler<SpeechAssistant>{
		private Random mRandom = new Random();

		MyHandler(SpeechAssistant tOwner) {
			super(tOwner);
		}

		@Override
		public void handleMessage(Message msg) {
			// Each message sets a random level from 0 to 19 and queues the next one after 200 ms.
			// The loop runs until the dialog closes or message 0 is removed.
			if(getOwner() != null && getOwner().mSpeechDialog.isShowing()) {
				getOwner().mSpeechDialog.updateVoiceVolume(mRandom.nextInt(20));
				sendEmptyMessageDelayed(0, 200);
			}
		}
	}
}
