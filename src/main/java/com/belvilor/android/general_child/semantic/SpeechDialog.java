/*
 * Full-screen dialog showing a caption and a voice-level line; on close it can shrink its logo
 * toward a view on the host screen while the rest fades. A background tap or the back key does not
 * close it directly but notifies OnDialogDismissListener, and the owner then calls hideDialog. The
 * logo's screen position and width are recorded on the first animated hide and reused, so
 * showDialog can put the logo back before showing again. showDialog and hideDialog do nothing once
 * the host activity is finishing.
 */
package com.belvilor.android.general_child.semantic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.semantic.voiceline.VoiceLineView;

import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

/**
 * 语音助手的dialog
 */

class SpeechDialog extends Dialog {
	private Activity mActivity;
	private OnDialogDismissListener mOnDialogDismissListener;
	private RelativeLayout mDialogBg;
	private ImageView mAssistantIv;
	private TextView mDialogContent;
	private VoiceLineView mVoiceLiveView;
	private float mOriginX, mOriginY;
	private int mOriginWH;
	/**
	 * True while the hide animation runs; further animated hides are ignored until it ends or is
	 * cancelled.
	 */
	private boolean isDismissAnim;

	interface OnDialogDismissListener{
		void onDismiss();
	}

	void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener){
		this.mOnDialogDismissListener = onDialogDismissListener;
	}

	SpeechDialog(@NonNull Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}
	
	/**
	 * context必须是activity
	 */
	private void init(Context context) {
		// A non-activity context fails this cast with ClassCastException; mActivity is later
		// checked so nothing is shown or dismissed on a finishing activity.
		mActivity = (Activity) context;
		
		setContentView(R.layout.dialog_speech);
		mDialogBg = (RelativeLayout) findViewById(R.id.rl_speech_dialog);
		mAssistantIv = (ImageView) findViewById(R.id.iv_assistant_logo);
		mDialogContent = (TextView)findViewById(R.id.tv_speech_content);
		mVoiceLiveView = (VoiceLineView)findViewById(R.id.vl_speech_voice);

		Window dialogWindow = getWindow();
		if(dialogWindow!=null){
			WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
			DisplayMetrics widthPixels = context.getResources().getDisplayMetrics();
			// The window takes the full display size in pixels so the background covers the
			// screen.
			layoutParams.width = widthPixels.widthPixels;
			layoutParams.height = widthPixels.heightPixels;
			dialogWindow.setAttributes(layoutParams);
		}

		findViewById(R.id.rl_speech_dialog_bg).setOnClickListener(v -> dismissCallback());
	}

	private void dismissCallback(){
		if(mOnDialogDismissListener!=null){
			mOnDialogDismissListener.onDismiss();
		}
	}
	void setContentText(String content){
		mDialogContent.setText(content);
	}

	void updateVoiceVolume(int value){
		mVoiceLiveView.setVolume(value);
	}
	
	void showDialog(){
		if(mActivity!=null && !mActivity.isFinishing()) {
			// Nonzero origins mean an animated hide has run and left the logo moved and scaled and
			// the other views faded, so all of them are restored before showing.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mOriginX != 0 && mOriginY != 0) {
				mAssistantIv.setX(mOriginX);
				mAssistantIv.setY(mOriginY);
				mAssistantIv.setScaleX(1);
				mAssistantIv.setScaleY(1);
				mDialogBg.setAlpha(1);
				mDialogContent.setAlpha(1);
				mVoiceLiveView.setAlpha(1);
			}
			show();
		}
	}

	@Override
	public void onBackPressed() {
		if(isShowing()) {
			dismissCallback();
		}
	}


	void hideDialog(View view){
		if(mActivity!=null && !mActivity.isFinishing() && isShowing()){
			// Without a target view there is nowhere to shrink to, so the dialog dismisses at
			// once.
			if(view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				animHide(view);
			}else{
				dismiss();
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	private void animHide(View view){
		if(!isDismissAnim) {
			isDismissAnim = true;
			// Records the logo's full-size place once. Example: a 200 px logo and a 50 px target
			// view give scale 0.25.
			if(mOriginX == 0 || mOriginY == 0 || mOriginWH == 0) {
				int[] oShow = new int[2];
				mAssistantIv.getLocationOnScreen(oShow);
				mOriginX = oShow[0];
				mOriginY = oShow[1];
				mOriginWH = mAssistantIv.getMeasuredWidth();
			}

			float scale = (float) view.getMeasuredWidth()/mOriginWH;
			int[] oHide = new int[2];
			view.getLocationOnScreen(oHide);

			PropertyValuesHolder alphaH = PropertyValuesHolder.ofFloat("alpha",1,0);
			PropertyValuesHolder scaleH = PropertyValuesHolder.ofFloat("scaleX", 1, scale);
			// The logo ends half a target width left of the target's left edge and one target
			// height above its top. For a 100×80 target at (600,1800) it ends at (550,1720).
			PropertyValuesHolder translateXH = PropertyValuesHolder.ofFloat("translationX", mOriginX, oHide[0] - view.getMeasuredWidth()/2);
			PropertyValuesHolder translateYH = PropertyValuesHolder.ofFloat("translationY", mOriginY, oHide[1] - view.getMeasuredHeight());

			// The animator has no property of its own to set; the update listener applies each
			// frame's values, using the translation values as absolute X and Y.
			ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(translateXH,translateYH,scaleH,alphaH);
			valueAnimator.setDuration(300);
			valueAnimator.setTarget(mAssistantIv);
			valueAnimator.addUpdateListener(animation -> {
               float scaleVal = (float) animation.getAnimatedValue("scaleX");
               float alphaVal = (float) animation.getAnimatedValue("alpha");
               mDialogBg.setAlpha(alphaVal);
               mDialogContent.setAlpha(alphaVal);
               mVoiceLiveView.setAlpha(alphaVal);
               mAssistantIv.setScaleX(scaleVal);
               mAssistantIv.setScaleY(scaleVal);
               mAssistantIv.setX((float) animation.getAnimatedValue("translationX"));
               mAssistantIv.setY((float) animation.getAnimatedValue("translationY"));
           });
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					dismiss();
					isDismissAnim = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					dismiss();
					isDismissAnim = false;
				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			valueAnimator.start();
		}
	}
}
