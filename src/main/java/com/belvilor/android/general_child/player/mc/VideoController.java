/*
 * Connects the player overlay of a PlayFragment to two MediaController widgets, one for watching
 * and one for listening, where the listening one also shows a thumbnail and a sonic animation. The
 * constructor finds the views and registers this object for clicks, show/hide, seek and
 * pause/start callbacks. show, hide, setAlongShow and the pause-button visibility forward to
 * whichever controller mCurType selects, and setType switches that choice. The click, seek and
 * pause paths log analytics events built from mCurVideo, so setCurVideo must run before they fire.
 */
package com.belvilor.android.general_child.player.mc;

import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.Analytics;
import com.belvilor.android.framework.store.model.Video;
import unnamed.ApkInstaller;
import unnamed.AvatarLoader;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.player.PlayFragment;
import com.belvilor.android.general_child.ui.AirPlayActivity;

import io.vov.vitamio.widget.MediaController;

public class VideoController implements MediaController.OnShownListener, MediaController.OnSeekChangeListener, MediaController.OnHiddenListener, MediaController.OnPauseStartClickListener, View.OnClickListener {

	public enum Type {
		PLAY,
		LISTEN
	}

	/**
	 * Set only by setCurVideo; the analytics paths read its fields without a null check, and only
	 * setType guards against null.
	 */
	private Video mCurVideo;
	private ImageView mSonicIv;
	private ImageView mVideoThumbnail;
	private ImageButton mVideoLockTv;
	private TextView mAirPlayTv;
	private RelativeLayout mRightBarRl;
	private MediaController mPlayController;
	private MediaController mListenController;
	private PlayFragment mContext;
	private ImageButton mPlayPreIb;
	private ImageButton mPlayNextIb;
	private ImageButton mListenPreIb;
	private ImageButton mListenNextIb;
	/**
	 * Seek-bar progress captured when a drag begins, compared with the progress when the drag
	 * ends.
	 */
	private long mSeekStartPos = 0;
	/**
	 * Starts as PLAY, so until setType is called every forwarding method targets the play
	 * controller.
	 */
	private Type mCurType = Type.PLAY;

	public VideoController(PlayFragment fragment, View view) {
		mContext = fragment;
		mVideoLockTv = (ImageButton)view.findViewById(R.id.tv_video_lock);
		mRightBarRl = (RelativeLayout)view.findViewById(R.id.rl_fragment_actionbar);
		mPlayController = (MediaController)view.findViewById(R.id.video_controller);
		mListenController = (MediaController)view.findViewById(R.id.video_controller_listen);
		mSonicIv = (ImageView)mListenController.findViewById(R.id.iv_sonic);
		mVideoThumbnail = (ImageView)mListenController.findViewById(R.id.video_listen_thumbnail);
		// The cast binds to the dimension alone, and the rest is integer math from left to right:
		// a height of 48 gives 48*16 = 768, then 768/9 = 85.
		mVideoThumbnail.getLayoutParams().width = (int) mContext.getActivity().getResources().getDimension(R.dimen.mode_title_bar_height) * 16/9;
		mAirPlayTv = (TextView)view.findViewById(R.id.iv_airplay);

		mPlayPreIb = (ImageButton)view.findViewById(R.id.mediacontroller_play_pre);
		mPlayNextIb = (ImageButton)view.findViewById(R.id.mediacontroller_play_next);
		mListenPreIb = (ImageButton)view.findViewById(R.id.mediacontroller_listen_pre);
		mListenNextIb = (ImageButton)view.findViewById(R.id.mediacontroller_listen_next);

		mAirPlayTv.setOnClickListener(this);
		mPlayPreIb.setOnClickListener(this);
		mPlayNextIb.setOnClickListener(this);
		mListenPreIb.setOnClickListener(this);
		mListenNextIb.setOnClickListener(this);

		mPlayController.setOnShownListener(this);
		mPlayController.setOnHiddenListener(this);
		mVideoThumbnail.setOnClickListener(this);

		// Only the play controller reports seeks, so drags on the listen controller are never
		// logged.
		mPlayController.setOnSeekChangeListener(this);

		mPlayController.setOnPauseStartClickListener(this);
		mListenController.setOnPauseStartClickListener(this);
	}

	@Override
	public void onHidden() {
		mVideoLockTv.setVisibility(View.GONE);
	}

	@Override
	public void onShown() {
		// With play mode 1 the action bar, lock and AirPlay views stay hidden while the controller
		// shows; any other mode reveals them.
		if(mContext.getPlayMode() == 1) {
			mRightBarRl.setVisibility(View.GONE);
			mVideoLockTv.setVisibility(View.GONE);
			mAirPlayTv.setVisibility(View.GONE);
		} else {
			mRightBarRl.setVisibility(View.VISIBLE);
			mVideoLockTv.setVisibility(View.VISIBLE);
			mAirPlayTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPauseStartClick() {
		// Three outcomes: if the view reports playing, animate and log "pcs"; if it is paused and
		// not finished, stop the animation and log "pcp"; otherwise playback has completed and is
		// restarted.
		if(mContext.getVideoView().isPlaying()) {
			start();
			Analytics.getInstance().event("pcs");
		} else if(!mContext.isComplition()){
			stop();
			Analytics.getInstance().event("pcp");
		}else {
			// The "dd" flag is "1" when ApkInstaller.downloadVideo returns true for this wid,
			// otherwise "0".
			Analytics.getInstance().event("rsp", 
					"wid:"+mCurVideo.wid,
					"refer:"+mContext.getPlayer().getRefer(),
					"dd:"+ (ApkInstaller.downloadVideo(mCurVideo.wid)?"1":"0"),
					"ctag:"+mCurVideo.ctag,
					"seq:"+mCurVideo.sequenceId);

			mContext.startPlay();
			mVideoLockTv.setVisibility(View.GONE);
			mRightBarRl.setVisibility(View.GONE);
		}
	}

	public void stop() {
		// The cast assumes the sonic view's background is an AnimationDrawable; any other drawable
		// throws ClassCastException.
		if(mCurType == Type.LISTEN) {
			((AnimationDrawable)mSonicIv.getBackground()).stop();		
		}
	}

	public void start() {
		if(mCurType == Type.LISTEN) {
			((AnimationDrawable)mSonicIv.getBackground()).start();
		}
	}

	public void setCurVideo(Video curVideo) {
		mCurVideo = curVideo;
		AvatarLoader.loadVideoImg(curVideo, mVideoThumbnail);
		// Html.fromHtml removes markup and decodes entities in the title before it is shown as
		// plain text.
		mPlayController.setFileName(Html.fromHtml(mCurVideo.title).toString());
		// Has an effect only in LISTEN mode, where it restarts the sonic animation for the new
		// video.
		start();
		if(mCurType == Type.LISTEN) {
			mListenController.setAlongShow(true);
		}
	}

	public void setType(Type type) {
		mCurType = type;
		// mCurType is already updated here, so both hide() and show() act on the incoming type's
		// controller.
		hide();
		if(mCurType == Type.PLAY) {
			mListenController.setAlongShow(false);
			stop();
			// The video view drives whichever controller is attached here, so it must match
			// mCurType.
			mContext.getVideoView().setMediaController(mPlayController);
			mContext.switchPlayMode(1, true);
		} else {
			mContext.switchPlayMode(1, false);
			mListenController.setAlongShow(true);
			start();
			mContext.getVideoView().setMediaController(mListenController);
		}
		show();
		// Logged only once a video exists; "mode" is "1" for LISTEN and "0" for PLAY, along with
		// the current playback position.
		if(mCurVideo != null) {
			Analytics.getInstance().event("spm", "ctag:" +  mCurVideo.ctag,
					"mode:" + (type == Type.LISTEN ? "1" : "0"),
					"pos:" +  mContext.getVideoView().getCurrentPosition(),
					"wid:" + mCurVideo.wid);
		}
	}

	public void show() {
		if(mCurType == Type.PLAY) {
			mPlayController.show();
		} else {
			mListenController.show();
		}
	}

	public void hide() {
		if(mCurType == Type.PLAY) {
			mPlayController.hide();
		} else {
			mListenController.hide();
		}
	}

	public void setAlongShow(boolean alongShow) {
		if(mCurType == Type.PLAY) {
			mPlayController.setAlongShow(alongShow);
		} else {
			mListenController.setAlongShow(alongShow);
		}
	}	

	public void setPauseButtonVisibility(int v) {
		if(mCurType == Type.PLAY) {
			mPlayController.getPauseButton().setVisibility(v);
		} else {
			mListenController.getPauseButton().setVisibility(v);
		}
	}

	public void setNextPreIbVisibility(int visibility) {
		mPlayPreIb.setVisibility(visibility);
		mPlayNextIb.setVisibility(visibility);
		mListenPreIb.setVisibility(visibility);
		mListenNextIb.setVisibility(visibility);
	}

	public void setProgress(int seek) {
		mPlayController.getSeekBar().setProgress(seek);
	}

	public void hideOtherView() {
		mRightBarRl.setVisibility(View.GONE);
		mVideoLockTv.setVisibility(View.GONE);
	}

	public Type getType() {
		return mCurType;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in the constructor; both previous
		// buttons share one path, and so do both next buttons.
		if(v == mVideoThumbnail) {
			mContext.getContext().prefromListen();
		} else if(v == mPlayPreIb || v == mListenPreIb) {
			analyticsClickPlay("ppc");
			mContext.playPrevious();
		} else if(v == mPlayNextIb|| v == mListenNextIb) {
			analyticsClickPlay("pnc");
			mContext.playNext();
		} else if(v == mAirPlayTv) {
			AirPlayActivity.invoke(mContext.getContext());
		}
	}

	private void analyticsClickPlay(String apiV) {
		Analytics.getInstance().event(apiV,
				"refer:"+mContext.getPlayer().getRefer(),
				"ctag:"+mCurVideo.ctag,
				"seq:"+mCurVideo.sequenceId,
				"wid:"+mCurVideo.wid);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mSeekStartPos  = seekBar.getProgress();	
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		//ignore onProgressChanged
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// "to" is -1 when the drag ended at or behind its start (start 40, end 30 gives -1) and 1
		// when it moved forward.
		long currentPosition =  seekBar.getProgress();
		Analytics.getInstance().event("pseek", 
				"wid:"+mCurVideo.wid,
				"seq:"+mCurVideo.sequenceId,
				"ctag:"+mCurVideo.ctag, 
				"to:"+(currentPosition-mSeekStartPos<=0?-1:1),
				"pos:"+mContext.getVideoView().getDuration()/1000*currentPosition);
	}
}
