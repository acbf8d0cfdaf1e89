/*
 * Puts a video playback fragment into an activity and gives callers one object through which to
 * play, stop, seek and query it. The constructor swaps a new PlayFragment into the playview_layer
 * container and hands this object to both the fragment and the PlayController, so all three share
 * it. Play, stop and back-press requests go to the fragment first and are then reported to the one
 * optional OnPlayListener. resume and pause pass the host's lifecycle on to the fragment.
 */
package com.belvilor.android.general_child.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.player.mc.VideoController;

import io.vov.vitamio.widget.VideoView;

public class Player{

	private OnPlayListener mPlayListener;
	private FragmentActivity mContext;
	private PlayFragment mPlayFragment;
	private PlayController mPlayController;
	/**
	 * Starts as an empty string, so getRefer returns null only if setRefer was given null.
	 */
	private String mRefer = "";
	
	public Player(PlayController controller, FragmentActivity context){
		this.mContext = context;
		this.mPlayController = controller;
		init();
	}

	private void init() {
		// commit() only schedules the transaction, so the fragment may not be attached yet when
		// setPlayHelper runs on the lines below.
		mPlayFragment = (PlayFragment)Fragment.instantiate(mContext, PlayFragment.class.getName());
		FragmentTransaction fragmentTransaction = mContext.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.playview_layer, mPlayFragment);
		fragmentTransaction.commit();
		
		mPlayFragment.setPlayHelper(this);
		mPlayController.setPlayHelper(this);
	}
	
	public PlayController getPlayController() {
		return mPlayController;
	}
	
	public void seekToPos(long pos){
		mPlayFragment.seekToPos(pos);
	}
	
	public PlayFragment getPlayFragment(){
		return mPlayFragment;
	}
	
	public VideoController.Type getPlayType(){
		return this.mPlayFragment.getPlayType();
	}
	
	public int getPlayMode(){
		return this.mPlayFragment.getPlayMode();
	}
	
	public VideoView getPlayVideoView(){
		return this.mPlayFragment.getVideoView();
	}
	
	/**
	 * 改变屏幕模式 
	 */
	public void changePlayMode(int mode){
		// Only notifies the listener; the fragment's own mode is not changed here.
		if(mPlayListener != null){
			mPlayListener.onScreenModeChange(mode);
		}
	}
	
	/**
	 * 播放单个视频
	 */
	public void playVideos(Video video){
		// The fragment starts playback before the listener hears onStartPlay.
		this.mPlayFragment.play(video);
		if(mPlayListener != null){
			mPlayListener.onStartPlay();
		}
	}
	
	public void stopPlayVideo(boolean forceClose){
		this.mPlayFragment.stop(forceClose);
		// Only a forced close hides the controller; a plain stop leaves it visible.
		if(forceClose){
			mPlayController.setVisibility(View.GONE);
		}
		if(mPlayListener != null){
			mPlayListener.onPlayEnd(forceClose);
		}
	}
	
	public void onBackPressed(){
		// Back is ignored while the fragment is locked. In mode 1 it closes playback entirely,
		// which hides the controller and reports onPlayEnd(true). In any other mode it only
		// switches back to mode 1, so a second back press then closes.
		if(!this.mPlayFragment.isLocked()){
			if(this.mPlayFragment.getPlayMode() == 1) {
				stopPlayVideo(true);
			} else {
				mPlayFragment.switchPlayMode(1, false);
			}
		}
	}
	
	public void resume(){
		mPlayFragment.onFragmentResume();
	}
	
	public void pause(){
		mPlayFragment.onFragmentPause();
	}
	
	public String getRefer() {
		return mRefer ;
	}

	public void setRefer(String refer) {
		this.mRefer = refer;
	}

	public void setOnPlayListener(OnPlayListener ls){
		this.mPlayListener = ls;
	}
	
	/**
	 * 播放监听
	 */
	public interface OnPlayListener {
		public void onStartPlay();
		/**
		 * When forceClose is true the controller has already been set to GONE before this is
		 * called.
		 */
		public void onPlayEnd(boolean forceClose);
		public void onScreenModeChange(int screenMode);
	}
}
