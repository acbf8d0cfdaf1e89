/*
 * Builds a Player for an activity and relays its callbacks. The constructor inflates
 * include_player as a PlayController, adds it to the activity's content view, then creates the
 * Player, registers itself as its listener and passes each callback on to an optional outer
 * listener. On a forced close it also finishes the activity if that is a PlayActivity.
 */
package com.belvilor.android.general_child.player;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.PlayActivity;

/**
 * 播放帮助类，调用播放方法
 *
 */
public class WrapperPlayer implements Player.OnPlayListener{
	private Player mPlayer;
	private Activity mContext;
	private PlayController mPlayController;
	private Player.OnPlayListener mPlayListener;

	public void setOnPlayListener(Player.OnPlayListener ls){
		this.mPlayListener = ls;
	}
	
	public WrapperPlayer(Activity activity) {
		this.mContext = activity;
		if(mPlayController == null){
			ViewGroup contentView = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
			// Inflated without a parent, so the layout root's XML layout params are dropped and
			// addView uses the container's defaults.
			mPlayController = (PlayController) LayoutInflater.from(activity).inflate(R.layout.include_player, null);
			contentView.addView(mPlayController);
		}

		// The activity must be a BaseActivity, or this cast throws ClassCastException.
		mPlayer = new Player(mPlayController, (BaseActivity)activity);
		mPlayer.setOnPlayListener(this);
	}
	
	/**
	 * 播放单个视频
	 */
	public void playVideos(Video video, String refer){
		// The refer is stored before playback starts, so it is already current when onStartPlay
		// fires.
		mPlayer.setRefer(refer);
		mPlayer.playVideos(video);
	}
	
	/**
	 * 获取Player 
	 */
	public Player getPlayer(){
		return this.mPlayer;
	}

	@Override
	public void onStartPlay() {
		if(mPlayListener != null){
			mPlayListener.onStartPlay();
		}
	}

	@Override
	public void onPlayEnd(boolean forceClose) {
		if(mPlayListener != null){
			mPlayListener.onPlayEnd(forceClose);
		}
		// The outer listener is told first, then only a forced close in a PlayActivity finishes
		// it.
		if(mContext instanceof PlayActivity && forceClose){
			mContext.finish();
		}
	}

	@Override
	public void onScreenModeChange(int screenMode) {
		if(mPlayListener != null){
			mPlayListener.onScreenModeChange(screenMode);
		}
	}
	
	public void resume(){
		mPlayer.resume();
	}
	
	public void pause(){
		mPlayer.pause();
	}
}
