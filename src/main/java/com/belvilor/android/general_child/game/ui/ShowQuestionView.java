/*
 * Shows one card in a panel and plays its audio. The card is either a quiz question (voice or
 * multiple choice) or a photo card. showCard accepts a card only when its audio is cached, then
 * resets the per-card state, binds the matching layout and starts QuestionVoiceAssistant. The
 * assistant calls back into this view to drive the voice wave, reveal answers and end the card in
 * play mode. Option taps update the answer counters and tell the assistant whether the choice was
 * right. dismiss and the next button submit those counters and send analytics events before the
 * view detaches itself.
 */
package com.belvilor.android.general_child.game.ui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.QuestionCardContent;
import com.belvilor.android.general_child.game.activities.BaseGameActivity;
import com.belvilor.android.general_child.game.model.QuestionOption;
import com.belvilor.android.general_child.game.model.XiaowaPhoto;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;
import com.belvilor.android.general_child.semantic.voiceline.VoiceLineView;
import com.belvilor.android.general_child.travel.model.TravelPhoto;
import com.belvilor.android.general_child.ui.widget.AsyncGifImageView;
import com.belvilor.android.general_child.ui.widget.roundimage.RoundedImageView;

import java.util.Random;

import unnamed.Analytics;
import unnamed.ToastUtils;
import unnamed.AvatarLoader;
import unnamed.StringUtils;
import unnamed.WeakOwnerHandler;
import unnamed.QuestionVoiceAssistant;
import unnamed.QuestionSubmitter;
import unnamed.ScreenUtils;

/**
 * 答题界面
 */
public class ShowQuestionView extends RelativeLayout implements View.OnClickListener, QuestionVoiceAssistant.QuestionListener {

	private Context context;

	private LinearLayout travelContainer;
	private LinearLayout audioContainer;
	private LinearLayout optionsContainer;
	private VoiceLineView voiceLineView;
	private TextView titleView;
	private RelativeLayout questionLayout;

	private LinearLayout answerContainer;
	private ImageView answerPhotoView;
	private ImageView closeView;

	private ImageView nextView;

	/**
	 * The current card, set only when showCard accepts a playable card. The click handlers, option
	 * taps and reports all read it.
	 */
	private QuestionCardContent.Card card;

	/**
	 * 为true时隐藏下一个按钮，播放结束后自动关闭
	 */
	private boolean inPlay;

	private QuestionActionListener actionListener;

	/**
	 * Created lazily the first time a voice question is shown, then reused for later cards.
	 */
	private VolumeTicker volumeTicker;
	/**
	 * 题目音频控制
	 */
	private QuestionVoiceAssistant audioController;

	/**
	 * 答题次数和答对次数
	 */
	private int answerCount;
	private int correctCount;

	/**
	 * 点击选项后的View
	 */
	private RoundedImageView selectedOptionView;
	/**
	 * The flag icon of the last option tapped. The tap handlers compare against it to ignore a
	 * repeated tap on the same wrong option.
	 */
	private ImageView selectedFlagView;
	/**
	 * The frame of the last GIF option tapped, whose background resetSelection clears.
	 */
	private RelativeLayout selectedLayout;

	/**
	 * Handed to QuestionVoiceAssistant when it is created. The XML constructors pass an empty
	 * string.
	 */
	private String source;

	/**
	 * Taken after the card starts playing, and used as the base for the "sd" duration in
	 * milliseconds in reportShow.
	 */
	private long showStartTime;

	/**
	 * Becomes true on the first correct choice and then blocks every further option tap. showCard
	 * clears it for each new card.
	 */
	private boolean answered = false;

	public ShowQuestionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, "");
	}

	public ShowQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, "");
	}

	public ShowQuestionView(Context context, String source) {
		super(context);
		initView(context, source);
	}

	private void initView(Context context, String source) {
		this.context = context;
		this.source = source;
		// Inflating attaches the layout into this view, so the findViewById calls below only work
		// after it.
		inflate(context, R.layout.include_show_question_view, this);

		questionLayout = (RelativeLayout) findViewById(R.id.rlayout_question);
		titleView = (TextView) findViewById(R.id.tv_question_title);
		optionsContainer = (LinearLayout) findViewById(R.id.llayout_question_options_container);
		audioContainer = (LinearLayout) findViewById(R.id.llayout_question_audio_container);
		travelContainer = (LinearLayout) findViewById(R.id.llayout_question_travel_container);
		voiceLineView = (VoiceLineView) findViewById(R.id.view_voice_wave);

		answerContainer = (LinearLayout) findViewById(R.id.layout_answer_container);
		answerPhotoView = (ImageView) findViewById(R.id.iv_answer_photo);
		closeView = (ImageView) findViewById(R.id.img_close);
		nextView = (ImageView) findViewById(R.id.img_next);

		// Must run after the lookups above, because it writes into those views' layout params.
		adjustLayoutSizes();

		// A tap on this view outside the panel dismisses the card. questionLayout gets the same
		// listener only so it consumes taps: onClick has no branch for it, so a tap on the panel
		// does nothing.
		setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		closeView.setOnClickListener(this);
		nextView.setOnClickListener(this);
	}

	/**
	 * 调整各容器的宽高
	 */
	private void adjustLayoutSizes() {
		// Sizes come from the long and short screen sides. For example, with a long side of 1920
		// px and a margin of 40 px, the panel width is 1840 and its height is (int)(0.64 × 1840) =
		// 1177.
		int max = ScreenUtils.getMaxSide(context);
		int rightMargin = getResources().getDimensionPixelSize(R.dimen.question_bg_margin);
		int margin = getResources().getDimensionPixelSize(R.dimen.question_container_right_margin);
		int marginR = getResources().getDimensionPixelSize(R.dimen.question_container_left_margin);

		optionsContainer.getLayoutParams().width = max - rightMargin - margin - marginR;
		audioContainer.getLayoutParams().height = ScreenUtils.getMinSide(context) - ScreenUtils.dip2px(context, 200.0F);
		travelContainer.getLayoutParams().height = ScreenUtils.getMinSide(context) - ScreenUtils.dip2px(context, 150.0F);

		int width = max - rightMargin * 2;
		int height = (int) (0.64f * width);
		questionLayout.getLayoutParams().height = height;

		voiceLineView.getLayoutParams().width = width - margin - marginR - ScreenUtils.dip2px(context, 50.0F);
	}

	public void setInPlay(boolean inPlay) {
		this.inPlay = inPlay;
	}

	public void removeFromParent() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/**
	 * A null card, or one whose media is not ready, detaches the view instead of being shown.
	 */
	public void showCard(QuestionCardContent.Card card) {
		if (card == null) {
			removeFromParent();
		} else {
			boolean playable = false;
			// Question cards are checked with isQuestionPlayable, and every other ct uses the
			// xiaoWaCard cache check. A missing payload leaves playable false.
			if ("question".equals(card.ct)) {
				if (card.question != null) {
					playable = isQuestionPlayable(card.question);
				}
			} else {
				if (card.xiaoWaCard != null) {
					playable = card.xiaoWaCard.isAudioCache();
				}
			}
			if (playable) {
				this.card = card;
				this.answered = false;
				// The counters restart per card, so logShowResult later submits only this card's
				// attempts.
				answerCount = correctCount = 0;

				bindCard(card);
				startPresenter();
				this.showStartTime = System.currentTimeMillis();
			} else {
				removeFromParent();
			}
		}
	}

	/**
	 * Type 1 is always accepted, and type 2 only with a non-empty option list. Any other type is
	 * rejected. All three audios must also be cached; for example, type 2 with an empty list
	 * returns false even when every audio is ready.
	 */
	private boolean isQuestionPlayable(XiaowaQuestion question) {
		boolean supported = true;
		switch (question.type) {
			case XiaowaQuestion.TYPE_QUESTION_AUDIO:
				break;
			case XiaowaQuestion.TYPE_QUESTION_OPTION:
				if (ToastUtils.isEmpty(question.options)) {
					supported = false;
				}
				break;
			default:
				supported = false;
				break;
		}

		return question.titleAudio.isAudioCached() && question.rightAudio.isAudioCached() && question.wrongAudio.isAudioCached() && supported;
	}

	/**
	 * One assistant is kept for the view's lifetime, and each call plays whatever card is current.
	 */
	private void startPresenter() {
		if (audioController == null) {
			audioController = new QuestionVoiceAssistant(context, source);
			audioController.setListener(this);
		}
		audioController.playQuestion(card);
	}

	public void setQuestionActionListener(QuestionActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * The playback position is fed straight to the voice wave as its level.
	 */
	@Override
	public void onVolumeChanged(int currentPosition, int duration) {
		setVoiceVolume(currentPosition);
	}

	/**
	 * Every actor event is forwarded to the listener. Only the right-answer and wrong-answer
	 * actors also open the answer panel.
	 */
	@Override
	public void onActorStart(String actor, int audioTime) {
		if (actionListener != null) {
			actionListener.onActionEvent(actor, audioTime);
		}

		if ("actor_type_answer_right".equals(actor) || "actor_type_answer_wrong".equals(actor)) {
			showAnswer();
		}
	}

	/**
	 * Outside play mode, the end of the audio leaves the card on screen until the user closes it
	 * or taps next.
	 */
	@Override
	public void onQuestionDone() {
		if (inPlay) {
			dismiss();
		}
	}

	public void dismiss() {
		// Order matters. The view is closed first. The score is submitted before the counters
		// reset, so it sees this card's counts. The close report comes last.
		close();
		logShowResult();
		answerCount = 0;
		correctCount = 0;
		reportShow();
	}

	/**
	 * Detaches the view, pauses audio, cancels pending volume ticks and tells the listener.
	 */
	private void close() {
		removeFromParent();

		if (audioController != null) {
			audioController.pause();
		}

		if (volumeTicker != null) {
			// Stops the wave loop at once instead of waiting for its next tick to notice that the
			// view has left its parent.
			volumeTicker.removeCallbacksAndMessages(null);
		}

		if (actionListener != null) {
			actionListener.onDismiss();
		}
	}

	/**
	 * 上报对答题卡的关闭动作
	 */
	private void reportShow() {
		// The refer value and the id depend on the card type. A photo card's id joins its audio
		// and picture ids, so audioId 12 and picId 34 give "12_34".
		String refer = "";
		String infoId = "";
		String ctag = "";
		if ("question".equals(card.ct)) {
			refer = "question_board";
			if (card.question != null) {
				infoId = card.question.qid;
				ctag = card.question.ctag;
			}
		} else {
			refer = "knowledge_card";
			if (card.xiaoWaCard != null) {
				infoId = String.format("%1$s_%2$s", card.xiaoWaCard.audioId, card.xiaoWaCard.picId);
				ctag = card.xiaoWaCard.ctag;
			}
		}
		Analytics.getInstance().onEvent("chipps_off", new String[]{"refer:" + refer, "infoid:" + infoId, "ctag:" + ctag,
				"sd:" + (System.currentTimeMillis() - showStartTime)});
	}

	/**
	 * 上报对题目点击下一个的动作
	 */
	private void reportNext() {
		// Builds the same refer and id as reportShow, but without ctag or duration.
		String refer = "";
		String infoId = "";
		if ("question".equals(card.ct)) {
			refer = "question_board";
			if (card.question != null) {
				infoId = card.question.qid;
			}
		} else {
			refer = "knowledge_card";
			if (card.xiaoWaCard != null) {
				infoId = String.format("%1$s_%2$s", card.xiaoWaCard.audioId, card.xiaoWaCard.picId);
			}
		}
		Analytics.getInstance().onEvent("clk_next", new String[]{"refer:" + refer, "infoid:" + infoId});
	}

	@Override
	public void onClick(View v) {
		// The close button and a tap outside the panel both end the card.
		if (v == closeView || v == this) {
			dismiss();
		} else if (v == nextView) {
			// In play mode, next behaves like close. Otherwise it reports, stops the audio and
			// submits the result, then asks the activity to play the next audio.
			if (inPlay) {
				dismiss();
			} else {
				reportNext();
				reportShow();
				// 开始播放行为
				if (context instanceof BaseGameActivity) {
					// The current audio is stopped and this card's result is submitted before the
					// activity takes over playback.
					audioController.stopAll();
					logShowResult();
					if (!((BaseGameActivity) context).playCardAudio()) {
						// Closed without dismiss, which would submit and report this card again.
						close();
						answerCount = 0;
						correctCount = 0;
					}
				}
			}
		}
	}

	/**
	 * 上报答题行为和播放行为
	 */
	private void logShowResult() {
		// Only multiple-choice questions submit a score, as correct and total attempts. Failing
		// that, a card with a xiaoWaCard reports its photo stay, and any other card reports
		// nothing.
		if (card != null) {
			if (card.question != null && XiaowaQuestion.TYPE_QUESTION_OPTION == card.question.type) {
				new QuestionSubmitter().submitScore(card.question, correctCount, answerCount);
			} else if (card.xiaoWaCard != null) {
				new QuestionSubmitter().reportPhotoStay(card.xiaoWaCard);
			}
		}
	}

	/**
	 * The next button is hidden in play mode because the view closes itself when the audio ends.
	 */
	private void bindCard(QuestionCardContent.Card card) {
		nextView.setVisibility(inPlay ? View.GONE : View.VISIBLE);
		// Only "question" and "xw_card" bind anything. Any other ct leaves the views as the
		// previous card left them.
		switch (card.ct) {
			case "question":
				if (card.question != null) {
					bindQuestion(card.question);
				}
				break;
			case "xw_card":
				if (card.xiaoWaCard != null) {
					bindTravelPhoto(card.xiaoWaCard);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Any type other than voice is drawn as options. showCard has already rejected types other
	 * than 1 and 2.
	 */
	private void bindQuestion(XiaowaQuestion question) {
		titleView.setText(question.title);
		answerContainer.setVisibility(View.GONE);
		travelContainer.setVisibility(View.GONE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_20));

		if (XiaowaQuestion.TYPE_QUESTION_AUDIO == question.type) {
			showVoiceQuestion(question);
		} else {
			// 默认只有问答题和选择题两种
			showOptions(question);
		}
	}

	private void showVoiceQuestion(XiaowaQuestion question) {
		optionsContainer.setVisibility(View.GONE);

		voiceLineView.setVisibility(View.VISIBLE);
		audioContainer.setVisibility(View.VISIBLE);
		// Views are reused from card to card, so content from the previous card is removed first.
		audioContainer.removeAllViews();
		questionLayout.setBackgroundResource(R.drawable.bg_question_voice);
		questionLayout.setPadding(questionLayout.getPaddingLeft(), ScreenUtils.dip2px(context, 60.0F), questionLayout.getPaddingRight(), questionLayout.getPaddingBottom());
		// Pending ticks are cleared before scheduling, so only one wave loop runs. Its first tick
		// comes after 200 ms.
		if (volumeTicker == null) {
			volumeTicker = new VolumeTicker(this);
		}
		volumeTicker.removeCallbacksAndMessages(null);
		volumeTicker.sendEmptyMessageDelayed(0, 200L);

		// The title picture is shown as a non-clickable option sized from the container height.
		// For example, a height of 400 px and a ratio of 1.5 give a width of 600.
		XiaowaPhoto titlePic = question.titlePic;
		if (titlePic != null && StringUtils.isNotEmpty(titlePic.picAddress)) {
			int height = audioContainer.getLayoutParams().height;
			QuestionOption option = new QuestionOption();
			option.pic = titlePic;
			View optionView;
			if (titlePic.isGif) {
				optionView = createGifOptionView(0, height, option);
			} else {
				optionView = createOptionView(0, height, option);
			}
			audioContainer.addView(optionView);
		}
	}

	private void showOptions(XiaowaQuestion question) {
		optionsContainer.setVisibility(View.VISIBLE);
		optionsContainer.removeAllViews();

		voiceLineView.setVisibility(View.GONE);
		audioContainer.setVisibility(View.GONE);
		questionLayout.setBackgroundResource(R.drawable.bg_question_option);
		questionLayout.setPadding(questionLayout.getPaddingLeft(), ScreenUtils.dip2px(context, 70.0F), questionLayout.getPaddingRight(), questionLayout.getPaddingBottom());
		// The wave loop is stopped because multiple-choice questions have no voice wave.
		if (volumeTicker != null) {
			volumeTicker.removeCallbacksAndMessages(null);
		}

		int optionCount = question.options.size();
		// Null options are skipped below but still count toward the width split.
		// isQuestionPlayable has already guaranteed at least one option.
		int itemWidth = computeOptionWidth(optionCount);
		for (int i = 0; i < optionCount; i++) {
			QuestionOption option = question.options.get(i);
			if (option == null) {
				continue;
			}

			View optionView;
			if (option.pic != null && option.pic.isGif) {
				optionView = createGifOptionView(itemWidth, 0, option);
			} else {
				optionView = createOptionView(itemWidth, 0, option);
			}
			optionsContainer.addView(optionView);
		}
	}

	/**
	 * The photo is wrapped in a synthetic non-GIF option with a fixed ratio of 1.333. A container
	 * height of 300 px therefore gives a width of (int)(300 × 1.333) = 399.
	 */
	private void bindTravelPhoto(TravelPhoto photo) {
		titleView.setText(photo.name);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_15));

		answerContainer.setVisibility(View.GONE);
		audioContainer.setVisibility(View.GONE);
		optionsContainer.setVisibility(View.GONE);
		voiceLineView.setVisibility(View.GONE);
		travelContainer.setVisibility(View.VISIBLE);
		travelContainer.removeAllViews();

		questionLayout.setBackgroundResource(R.drawable.bg_panel_ency);
		questionLayout.setPadding(questionLayout.getPaddingLeft(), ScreenUtils.dip2px(context, 60.0F), questionLayout.getPaddingRight(), questionLayout.getPaddingBottom());

		int height = travelContainer.getLayoutParams().height;
		QuestionOption option = new QuestionOption();
		XiaowaPhoto travelPic = new XiaowaPhoto();
		travelPic.widthHeightRat = 1.333;
		travelPic.picAddress = photo.bigPicAddress;
		travelPic.picId = photo.picId;
		travelPic.isGif = false;
		option.pic = travelPic;
		travelContainer.addView(createOptionView(0, height, option));
	}

	public void setVoiceVolume(int volume) {
		voiceLineView.setVolume(volume);
	}

	/**
	 * The answer panel appears only for voice questions that have an answer picture; every other
	 * case hides it.
	 */
	public void showAnswer() {
		XiaowaQuestion question = card.question;
		if (question.type == XiaowaQuestion.TYPE_QUESTION_AUDIO && question.answerPic != null) {
			answerContainer.setVisibility(View.VISIBLE);
			XiaowaPhoto answerPic = question.answerPic;
			// The image is shown only when it is not a GIF, has an address and has a non-zero
			// ratio, because computeAnswerSize divides by that ratio.
			if (answerPic != null && !answerPic.isGif && StringUtils.isNotEmpty(answerPic.picAddress) && answerPic.widthHeightRat != 0) {
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int[] params = computeAnswerSize(answerPic.widthHeightRat);
				layout.width = params[0];
				layout.height = params[1];
				answerPhotoView.setLayoutParams(layout);
				answerPhotoView.setVisibility(View.VISIBLE);
				AvatarLoader.loadImage(question.answerPic.picAddress, answerPhotoView);
			} else {
				answerPhotoView.setVisibility(View.GONE);
			}

			// Both axes grow from 0 to full size over 300 ms, so the panel pops in from its
			// center.
			ObjectAnimator animatorX = ObjectAnimator.ofFloat(answerContainer, "scaleX", 0.0f, 1.0f);
			ObjectAnimator animatorY = ObjectAnimator.ofFloat(answerContainer, "scaleY", 0.0f, 1.0f);
			animatorX.setDuration(300);
			animatorY.setDuration(300);
			animatorX.start();
			animatorY.start();
		} else {
			answerContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 计算答案图片大小，横图取容器宽的3/5，竖图取容器高的1/2
	 */
	private int[] computeAnswerSize(double widthHeightRat) {
		// Uses the panel's measured size when it has been laid out, and 190×220 dp otherwise. For
		// example, with 500×400 px and a ratio of 2, w = 300 and the result is 300×150. With a
		// ratio of 0.5, h = 200 and the result is 100×200.
		int[] params = new int[2];
		int regWidth;
		int regHeight;
		if (answerContainer.getMeasuredWidth() > 0 && answerContainer.getMeasuredHeight() > 0) {
			regWidth = answerContainer.getMeasuredWidth();
			regHeight = answerContainer.getMeasuredHeight();
		} else {
			regWidth = ScreenUtils.dip2px(context, 190.0F);
			regHeight = ScreenUtils.dip2px(context, 220.0F);
		}

		int w = (regWidth * 3) / 5;
		int h = regHeight / 2;
		if (widthHeightRat > 1) {
			params[0] = w;
			params[1] = (int) (w / widthHeightRat);
		} else {
			params[0] = (int) (h * widthHeightRat);
			params[1] = h;
		}

		return params;
	}

	/**
	 * 计算每个选项width
	 */
	private int computeOptionWidth(int optionCount) {
		// The gap size depends on whether there are 2, 3 or another number of options. For
		// example, a container of 1200 px, a gap of 40 and 3 options give (1200 − 80) / 3 = 373,
		// minus a margin of 20, which is 353 px each.
		int width;
		int margin;
		if (optionCount == 2) {
			width = getResources().getDimensionPixelSize(R.dimen.question_container_left_margin);
		} else if (optionCount == 3) {
			width = getResources().getDimensionPixelSize(R.dimen.topic_item_img_width_circle);
		} else {
			width = getResources().getDimensionPixelSize(R.dimen.padding30);
		}
		margin = getResources().getDimensionPixelSize(R.dimen.margin20);
		return (optionsContainer.getLayoutParams().width - (width * (optionCount - 1))) / optionCount - margin;
	}

	/**
	 * 每个选题
	 */
	private View createOptionView(int width, int height, final QuestionOption option) {
		// A positive width fixes the width, and the height follows from the ratio. Otherwise the
		// given height is fixed and the width follows from it.
		View view = inflate(context, R.layout.include_question_option, null);
		final RoundedImageView ivOption = (RoundedImageView) view.findViewById(R.id.riv_question_option);
		final ImageView imgCorrectFlag = (ImageView) view.findViewById(R.id.img_question_correct_flag);

		XiaowaPhoto photo = option.pic;
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (width > 0) {
			layout.width = width;
			layout.height = (int) (width / photo.widthHeightRat);
		} else {
			layout.height = height;
			layout.width = (int) (height * photo.widthHeightRat);
		}
		ivOption.setLayoutParams(layout);
		AvatarLoader.loadImage(photo.picAddress, ivOption);

		// Taps do nothing on photo cards and voice questions, where options are only pictures.
		view.setOnClickListener(v -> {
			if (card.question == null || XiaowaQuestion.TYPE_QUESTION_AUDIO == card.question.type) {
				return;
			}
			// Taps are ignored once a right answer is chosen, and on a second tap of the same
			// wrong option, so one wrong pick is not counted twice.
			if (answered || !option.isRight && selectedFlagView != null && selectedFlagView == imgCorrectFlag) {
				return;
			}
			// Clears the previous highlight so that only one option is marked at a time.
			resetSelection();

			imgCorrectFlag.setVisibility(View.VISIBLE);
			if (option.isRight) {
				ivOption.setBorderColor(getResources().getColor(R.color.deep_green));
				imgCorrectFlag.setImageResource(R.drawable.ic_question_option_correct);
			} else {
				ivOption.setBorderColor(getResources().getColor(R.color.red_normal));
				imgCorrectFlag.setImageResource(R.drawable.ic_question_option_error);
			}

			selectedOptionView = ivOption;
			selectedFlagView = imgCorrectFlag;

			onOptionChosen(option);
		});
		return view;
	}

	/**
	 * 创建Gif
	 */
	public View createGifOptionView(int width, int height, QuestionOption option) {
		// Sized the same way as createOptionView. The pick is shown through the frame background
		// rather than the image border.
		View view = inflate(context, R.layout.include_question_option_gif, null);
		RelativeLayout frame = (RelativeLayout) view.findViewById(R.id.rlayout_gif_question_option);
		final AsyncGifImageView optionView = (AsyncGifImageView) view.findViewById(R.id.gif_question_option);
		final ImageView imgCorrectFlag = (ImageView) view.findViewById(R.id.img_question_correct_flag);

		XiaowaPhoto photo = option.pic;
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (width > 0) {
			layout.width = width;
			layout.height = (int) (width / photo.widthHeightRat);
		} else {
			layout.height = height;
			layout.width = (int) (height * photo.widthHeightRat);
		}
		optionView.setLayoutParams(layout);
		optionView.loadGif(photo.picAddress, 0, null, null);

		view.setOnClickListener(v -> {
			if (card.question == null || XiaowaQuestion.TYPE_QUESTION_AUDIO == card.question.type) {
				return;
			}
			if (answered || !option.isRight && selectedFlagView != null && selectedFlagView == imgCorrectFlag) {
				return;
			}
			resetSelection();
			imgCorrectFlag.setVisibility(View.VISIBLE);
			if (option.isRight) {
				imgCorrectFlag.setImageResource(R.drawable.ic_question_option_correct);
				frame.setBackgroundResource(R.drawable.bg_question_option_correct);
			} else {
				imgCorrectFlag.setImageResource(R.drawable.ic_question_option_error);
				frame.setBackgroundResource(R.drawable.bg_question_option_error);
			}

			selectedFlagView = imgCorrectFlag;
			selectedLayout = frame;
			onOptionChosen(option);
		});
		return view;
	}

	/**
	 * 点击确认某个答案
	 */
	private void onOptionChosen(QuestionOption option) {
		// Every tap counts as an attempt, but only a right one counts as correct and locks further
		// taps. For example, a wrong pick followed by a right one gives answerCount 2 and
		// correctCount 1.
		XiaowaQuestion theQuestion = card.question;
		answerCount++;
		if (option.isRight) {
			correctCount++;
			answered = true;
			audioController.onCorrect(theQuestion);
			// "r" is 1 for a right pick and 0 for a wrong one, sent with the question id and the
			// option id.
			Analytics.getInstance().onEvent("answer", new String[]{"qid:" + (theQuestion == null ? "" : theQuestion.qid), "r:" + 1, "answer_id:" + option.optionId});
		} else {
			audioController.onWrong(theQuestion, "");
			Analytics.getInstance().onEvent("answer", new String[]{"qid:" + (theQuestion == null ? "" : theQuestion.qid), "r:" + 0, "answer_id:" + option.optionId});
		}
	}

	/**
	 * Clears all three kinds of selection marks (border, flag and GIF frame), since either kind of
	 * option may have been tapped last.
	 */
	private void resetSelection() {
		if (selectedOptionView != null) {
			selectedOptionView.setBorderColor(getResources().getColor(R.color.transparent));
		}

		if (selectedFlagView != null) {
			selectedFlagView.setVisibility(View.GONE);
		}

		if (selectedLayout != null) {
			selectedLayout.setBackgroundResource(R.drawable.transparent);
		}
	}

	/**
	 * onActorStart passes the actor and its audio time straight through. onDismiss fires each time
	 * close runs.
	 */
	public interface QuestionActionListener {

		void onDismiss();

		void onActionEvent(String actor, int actionType);
	}

	/**
	 * Fakes a voice wave: each message sets a random level from 0 to 9 and schedules the next
	 * message 200 ms later.
	 */
	static class VolumeTicker extends WeakOwnerHandler<ShowQuestionView> {

		private Random random;

		private VolumeTicker(ShowQuestionView target) {
			super(target);
			random = new Random();
		}

		/**
		 * The loop stops by itself once the owner is gone or no longer has a parent.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (getOwner() != null && getOwner().getParent() != null) {
				getOwner().setVoiceVolume(random.nextInt(10));
				sendEmptyMessageDelayed(0, 200L);
			}
		}

	}
}
