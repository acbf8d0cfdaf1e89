/*
 * Base for activities that host the Xiaowa actor, a GameActorController rendered on a translucent
 * surface above the content, next to a QuestionCardController that shows question and travel
 * cards. Reading a card or question goes through the controller, sets the actor's expression time
 * and read-question animation, and logs a chipps analytics event. Actor events from the question
 * view switch the animation. Every method touching xiaowaView checks it for null, so each is a
 * no-op until initXiaowaView creates it.
 */
package com.belvilor.android.general_child.game.activities;

import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.QuestionCardContent;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;
import com.belvilor.android.general_child.game.ui.ShowQuestionView;
import com.belvilor.android.general_child.travel.model.TravelPhoto;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.PlayActivity;

import unnamed.LogUtils;
import unnamed.GameActorController;
import unnamed.LockScreenDialog;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.QuestionCardController;
import unnamed.Analytics;

public abstract class BaseGameActivity extends AndroidApplication implements ShowQuestionView.QuestionActionListener {

	public GameActorController xiaowaView;
	/**
	 * Not assigned in this class; every use here checks it for null.
	 */
	protected QuestionCardController questionController;

	@Override
	protected void onResume() {
		super.onResume();
		if (!isInteracting()) {
			showXiaowaIfIdle();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (questionController != null && questionController.isShowing()) {
			questionController.hideQuestionView();
		}
	}

	public abstract void onGameReady();

	/**
	 * 小娃闲置超时显示
	 */
	public void showXiaowaIfIdle() {
		// Only MainActivity plays the idle status sound, and only once the idle timeout has passed
		// since the last touch.
		if ((this instanceof MainActivity) && (!isInteracting())) {
			if (isIdleTimeout() && xiaowaView != null) {
				xiaowaView.playStatusSound();
			}
		}
	}

	public void refreshXiaowa() {
		showXiaowaIfIdle();
	}

	public void initXiaowaView(ViewGroup container) {
		try {
			AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
			cfg.useAccelerometer = false;
			cfg.useCompass = false;
			cfg.useWakelock = true;
			// Alpha gets 8 bits like the colour channels so the GL surface can be made translucent
			// below.
			cfg.a = 8;
			cfg.b = 8;
			cfg.g = 8;
			cfg.r = 8;
			xiaowaView = new GameActorController(this);
			View gameView = initializeForView(xiaowaView, cfg);
			// Index 0 places the actor view first among the container's children, while
			// setZOrderOnTop still draws its SurfaceView above the window.
			container.addView(gameView, 0);
			// transparent surface drawn above the activity content
			if(graphics.getView() instanceof SurfaceView) {
				SurfaceView glView = (SurfaceView) graphics.getView();
				glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				glView.setZOrderOnTop(true);
			}
		} catch(Exception e) {
            // A setup failure is logged and xiaowaEnabled is cleared instead of the exception
            // reaching the caller.
            LogUtils.logException(e);
			xiaowaEnabled = false;
		}
	}
	
	public void pauseXiaowa() {
		if (xiaowaView != null) {
            xiaowaView.recreateCurrent();
		}
	}

	protected boolean isIdleTimeout() {
		// The preference is in seconds; the default 60 becomes 60000 ms, so the timeout is reached
		// a minute after lastTouchTime.
		return System.currentTimeMillis() - lastTouchTime >= PrefUtils.getInt("flag_change_xiaowa_status", 60) * 1000;
	}

	/**************************************************************************************************************************
	 * 小娃问答语音播放接口
	 **************************************************************************************************************************/


	public void showQuestionCue(String audioName, int audioTime) {
		if (xiaowaView != null) {
			xiaowaView.setQuestionTime(audioTime);
			playXiaowaAnimation("type_read_question");
			playXiaowaAudio(audioName);
		}
	}

	public void onXiaowaTapped() {
		if (xiaowaView != null) {
			// In the default state a tap plays the dianji animation; in any other state it replays
			// the current status sound instead.
			if (xiaowaView.isDefaultType()) {
                playXiaowaAnimation("type_dianji");
			} else {
                xiaowaView.playStatusSound();
			}
		}
	}

	public void playXiaowaAction(String type) {
		if (xiaowaView != null) {
            playXiaowaAnimation(type);
            xiaowaView.playStatusSound();
		}
	}

	public void playXiaowaAnimation(String type) {
		if (xiaowaView != null) {
            xiaowaView.recreate(type);
		}
	}
	
	public void setXiaowaExpression(int time) {
		if (xiaowaView != null) {
			xiaowaView.setQuestionTime(time);
		}
	}
	
	public void setXiaowaPosition(int mScreenWidth, int mControlbarHeight) {
		// Unlike moveXiaowa, this skips repositioning while a question card is showing.
		if(!isAudioPlaying() && xiaowaView != null) {
            xiaowaView.setPositionX(mScreenWidth, mControlbarHeight);
		}
	}
	
	public void moveXiaowa(int screenWidth, int mCtrlBarHeight) {
		if (xiaowaView != null) {
            xiaowaView.setPositionX(screenWidth, mCtrlBarHeight);
		}
	}

	@Override
	public void showTravelPhoto(TravelPhoto travelPhoto) {
		// Playback is paused and the actor's sound stopped before the parent shows the photo;
		// showGuideDialog repeats the same sequence.
		if(this instanceof PlayActivity) {
			if (((PlayActivity) this).playerHelper != null ) {
				((PlayActivity) this).playerHelper.pausePlayback();

            }
        }
		if(xiaowaView != null) {

            xiaowaView.stopSound();

		}

		super.showTravelPhoto(travelPhoto);
	}

	@Override
	public void showGuideDialog(int countDown, LockScreenDialog.RestFinishCallback callback) {
		if(this instanceof PlayActivity) {
			if (((PlayActivity) this).playerHelper != null ) {
				((PlayActivity) this).playerHelper.pausePlayback();
			}
		}

		if(xiaowaView != null) {
			xiaowaView.stopSound();
		}

		super.showGuideDialog(countDown, callback);
	}

	public void playXiaowaAudio(String audioName) {
		// Native audio plays only when no dialog is up and the user is not interacting; otherwise
		// the call is dropped.
		if (!isDialogShowing()
				&& !isInteracting()
				&& xiaowaView != null
				) {
            xiaowaView.playNativeSound(audioName);
		}
	}

	/**
	 * Returns true only when the network is up and the controller yields a next card. Offline, it
	 * plays the no-net prompt and returns false, as it also does with no controller or no further
	 * card.
	 */
	public boolean playCardAudio() {
		if (!NetworkUtils.isNetworkConnected(this)) {
            playXiaowaAudio("tts_no_net.mp3");
		} else if (questionController != null) {
			QuestionCardContent.Card currQuestion = questionController.showNextCard();
			if (currQuestion != null) {
				setXiaowaExpression(currQuestion.getAudioTime());
                playXiaowaAnimation("type_read_question");
				String refer = "refer:question_board";
				// Any ct other than question is logged as a knowledge card, with infoid built as
				// audioId_picId and its display time updated first.
				if (QuestionCardContent.TYPE_QUESTION.equals(currQuestion.ct)) {
					if (currQuestion.question != null) {
						Analytics.getInstance().logEvent("chipps", new String[]{
							refer, "rseq:" + getRseq(),
							"infoid:" + currQuestion.question.qid,
							"ctag:" + currQuestion.question.ctag,
							"source:" + sourceRefer});
					}
				} else {
					if (currQuestion.xiaoWaCard != null) {
                        currQuestion.xiaoWaCard.updateDisplayTime();
                        refer = "refer:knowledge_card";
						Analytics.getInstance().logEvent("chipps", new String[]{
							refer, "rseq:" + getRseq(),
							"infoid:" + currQuestion.xiaoWaCard.audioId + "_" + currQuestion.xiaoWaCard.picId,
							"ctag:" + currQuestion.xiaoWaCard.ctag,
							"source:" + sourceRefer});
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike playCardAudio, the animation and event are skipped when the controller is null or
	 * showQuestion returns false; 7 is the fallback time when there is no title audio.
	 */
	public void readQuestion(XiaowaQuestion question) {
		if (question != null) {
			if (!NetworkUtils.isNetworkConnected(this)) {
                playXiaowaAudio("tts_no_net.mp3");
			} else {
				if (questionController == null || !questionController.showQuestion(question)) {
					return;
				}
				if (question.titleAudio != null) {
                    setXiaowaExpression(question.titleAudio.time);
				} else {
                    setXiaowaExpression(7);
				}
                playXiaowaAnimation("type_read_question");
				Analytics.getInstance().logEvent("chipps", new String[]{
					"refer:question_board", "rseq:" + getRseq(),
					"infoid:" + question.qid,
					"ctag:" + question.ctag,
					"source:" + sourceRefer});
			}
		}
	}

	@Override
	public void onDismiss() {
		onGameReady();
	}

	/**************************************************************************************************************************
	 * 观察者接口
	 **************************************************************************************************************************/

	@Override
	public void onActionEvent(String event, int actionTime) {
		// actor_start and actor_type_answer_wrong share one timing rule: a non-positive actionTime
		// becomes 7, so 0 gives 7 and 12 stays 12.
		if ("actor_start".equals(event)) {
			int showTime;
			if (actionTime <= 0) {
				showTime = 7;
			} else {
				showTime = actionTime;
			}
			setXiaowaExpression(showTime);
            playXiaowaAnimation("type_read_question");
		} else if ("actor_type_answer_wrong".equals(event)) {
			int showTime;
			if (actionTime <= 0) {
				showTime = 7;
			} else {
				showTime = actionTime;
			}
			setXiaowaExpression(showTime);
            playXiaowaAnimation("type_answer_wrong");
		} else if ("actor_type_answer_right".equals(event)) {
			// If the previous show type was type_sikao, it is replaced by type_default before the
			// right-answer animation.
			if (xiaowaView != null && "type_sikao".equals(xiaowaView.getPreShowType())) {
				xiaowaView.setPreShowType("type_default");
			}
            playXiaowaAnimation("type_answer_right");
			// Removing message 5 first leaves only one pending copy, due after the same interval
			// isIdleTimeout uses.
			if (WaquApplication.getInstance().getHandler() != null) {
				WaquApplication.getInstance().getHandler().removeMessages(5);
				WaquApplication.getInstance().getHandler().sendEmptyMessageDelayed(5, PrefUtils.getInt("flag_change_xiaowa_status", 60) * 1000);
			}
			if (this instanceof MainActivity) {
				((MainActivity) this).refreshRobot();
			}
		}
	}

	public boolean isAudioPlaying() {
		// Reports whether the question controller is showing, not whether sound is playing; false
		// when there is no controller.
		return questionController != null ? questionController.isShowing() : false;
	}

	public void setXiaowaVisible(boolean showXiaowa) {
		if (xiaowaView != null) {
			xiaowaView.setRendering(showXiaowa);
			// Turning rendering back on also recreates the current animation.
			if (showXiaowa) {
				xiaowaView.recreateCurrent();
			}
		}
	}
}
