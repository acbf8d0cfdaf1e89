/*
 * Shows one topic's videos in two swipeable tabs, recommended and ranked, under a title bar with a
 * like button, a blurred header image and a floating window with mute and feedback controls.
 * invoke packs the topic and a backNoRefresh flag into an intent and starts this screen for result
 * 103. onCreate reads those extras before it builds any view, and the liked state stored in
 * TopicDao picks the opening tab. The adapter's fragment array is the shared state: lifecycle
 * callbacks, page changes, mute toggling and the playback handler all index it by the pager's
 * current item. finish reports whether the like state changed while the screen was open, so the
 * caller can refresh.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import unnamed.Analytics;
import unnamed.AvatarLoader;
import com.belvilor.android.framework.store.dao.TopicDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import unnamed.ToastUtils;
import unnamed.ApkInstaller;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.components.GuideTipHelper;
import com.belvilor.android.general_child.components.TopicLike;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.dialog.MAlertDialog;
import com.belvilor.android.general_child.feedback.FbFloatingWs;
import com.belvilor.android.general_child.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_child.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.general_child.ui.fragments.BaseFragment;
import com.belvilor.android.general_child.ui.fragments.TopicOrdersBigModelFragment;
import com.belvilor.android.general_child.ui.fragments.TopicRecomBigModelFragment;
import com.belvilor.android.general_child.ui.widget.blur.BlurImageView;
import com.belvilor.android.general_child.ui.widget.pageindicator.TabPageIndicator;
import com.belvilor.android.general_child.ui.widget.pageindicator.TitleProvider;

import java.io.File;
import java.util.List;

public class TopicVideosActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Tab constants double as pager positions and indexes into mAdapter.mFragments, so they must
	 * match the order the fragments are stored in initView.
	 */
	public static final int TAB_REC = 0;
	public static final int TAB_RANK = 1;

	private Topic mTopic;
	
	private ViewPager mViewPager;
	private IndicatorAdapter mAdapter;
	
	private View mRecomTopicsView;
	
	/**
	 * topicLiked follows what the like button currently shows, while initLiked keeps the stored
	 * state at open so finish can detect a change.
	 */
	private boolean topicLiked;
	public boolean initLiked;
	private boolean backNoRefresh;

	private FbFloatingWs mFloatingWin;

	/**
	 * Message 1 makes the selected tab's list play its current video; the casts rely on initView
	 * putting a recommended fragment at 0 and an orders fragment at 1.
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(getSelectTab() == TAB_REC){
					((TopicRecomBigModelFragment)mAdapter.mFragments[TAB_REC]).mListView.playCurrentVideo();
				}else if(getSelectTab() == TAB_RANK){
					((TopicOrdersBigModelFragment)mAdapter.mFragments[TAB_RANK]).mListView.playCurrentVideo();
				}
				break;
			}
		}
		
	};
	
	public static void invoke(Activity context, Topic topic, String refer){
		invoke(context, topic, refer, false);
	}

	public static void invoke(Activity context, Topic topic, String refer, String referCid){
		invoke(context, topic, refer, false, referCid);
	}
	
	public static void invoke(Activity context, Topic topic, String refer, boolean backNoRefresh){
		invoke(context, topic, refer, backNoRefresh, null);
	}
	
	/**
	 * referCid goes only to analytics and is not put in the intent; request code 103 matches the
	 * branch in onActivityResult, so a topic opened from this screen reports back here.
	 */
	public static void invoke(Activity context, Topic topic, String refer, boolean backNoRefresh, String referCid){
		Intent intent = new Intent();
		intent.setClass(context, TopicVideosActivity.class);
		intent.putExtra("topic", topic);
		intent.putExtra("backNoRefresh", backNoRefresh);
		context.startActivityForResult(intent, 103);
		Analytics.getInstance().event("ldcc","tid:"+topic.cid,"refer:"+refer,"referCid:"+referCid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_topic_videos);

		setAutoTrackEnabled(false);
				
		// initExtra must run first because initView reads mTopic.name and mTopic.cid.
		initExtra();
		initView();
		
		Analytics.getInstance().event("ec","tid:"+mTopic.cid);
	}
	
	@Override
	public String getRefer() {
		// The refer code depends on the tab, so likes, feedback and analytics sent from here carry
		// "ptr" on the recommended tab and "pto" on the ranked one.
		return getSelectTab() == TAB_REC ? "ptr" : "pto";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the visible tab is told it is shown; the other tab's visibility is handled by the
		// page change listener.
		mAdapter.mFragments[getSelectTab()].onPageShown();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdapter.mFragments[getSelectTab()].onPageHidden();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initExtra() {
		mTopic = (Topic) getIntent().getSerializableExtra("topic");
		// Defaults to false when the extra is absent, and finish passes it back unchanged.
		backNoRefresh = getIntent().getBooleanExtra("backNoRefresh", false);
	}
	
	public void play(Video video, int pos, String refer){
		PlayActivity.launch(this, video, pos, refer, mTopic.cid);
	}
	
	private void initView(){
		mFloatingWin = new FbFloatingWs(this);
		mFloatingWin.showMuteIv();
		mFloatingWin.showBubbleTv();
		mFloatingWin.getMuteIv().setOnClickListener(this);
		mFloatingWin.getBubbleTv().setOnClickListener(this);

		titleBar.setBgResouce(R.color.transparent);
		titleBar.titleText.setText(mTopic.name);
		titleBar.myVideoButton.setVisibility(View.GONE);
		titleBar.searchButton.setVisibility(View.GONE);
		titleBar.attentionText.setVisibility(View.VISIBLE);
		titleBar.attentionText.setOnClickListener(this);
		
		//Blur view
		BlurImageView blurView = (BlurImageView) findViewById(R.id.blur_title_view);
		// Builds the cache file name by formatting the icon URL with the topic cid, hashing it
		// into a disk key and appending ".0"; the blur view reads that file from the images
		// directory.
		File uriFile = new File(ApkInstaller.getImagesDir(), AvatarLoader.hashKeyForDisk(String.format(WaquAPI.host("url_old_img_api", "http://img.videoapp.example/topics/icon/%s.jpg"),
				mTopic.cid)) + ".0");
		blurView.doBlur(uriFile);
		
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mAdapter = new IndicatorAdapter(getSupportFragmentManager());
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.page_indicator);
		// The fragment and title arrays are filled before setAdapter and setViewPager, because
		// getCount reads the fragment array's length and getTitle indexes mTitles.
		mAdapter.mFragments = new BaseFragment[2];
		mAdapter.mFragments[TAB_REC] = TopicRecomBigModelFragment.getInstance(mTopic);
		mAdapter.mFragments[TAB_RANK] = TopicOrdersBigModelFragment.getInstance(mTopic);
		mAdapter.mTitles = getResources().getStringArray(R.array.topic_fragment_name);
		mViewPager.setAdapter(mAdapter);
		indicator.setViewPager(mViewPager);
		indicator.setOnPageChangeListener(new TabPageChangeListener());
		
		// A liked topic opens on the recommended tab and an unliked one on the ranked tab; the
		// indicator and the pager are both set so they agree.
		initLiked = topicLiked = DaoManager.getDao(TopicDao.class).liked(mTopic.cid);
		indicator.setCurrentItem(topicLiked ? TAB_REC : TAB_RANK);
		mViewPager.setCurrentItem(topicLiked ? TAB_REC : TAB_RANK);
		initTopicLike(topicLiked);
		
		// The like guide tip is offered only when the topic was not liked at open.
		if(!initLiked){
			//喜欢专辑提示
			GuideTipHelper.tip(this, R.layout.include_guide_like_topic, 
					"flag_guide_like_topic_tip");
		}
	}
	
	/**
	 * Styles the button for liked or unliked; onClick applies the same text, color and background
	 * settings inline.
	 */
	private void initTopicLike(boolean isLiked){
		if (isLiked) {
			titleBar.attentionText.setText(R.string.topic_liked);
			titleBar.attentionText.setBackgroundResource(R.drawable.bg_action_like_sel);
			titleBar.attentionText.setTextColor(getResources().getColor(R.color.text_color_gray));
		} else {
			titleBar.attentionText.setText(R.string.action_like_topic);
			titleBar.attentionText.setTextColor(getResources().getColor(R.color.white));
			titleBar.attentionText.setBackgroundResource(R.drawable.bg_action_like_normal_white);
		}
	}
	
	/**
	 * 刷新左右的adapter
	 */
	public void refreshOtherAdapter() {
		// Refreshes whichever tab is not selected; with two tabs, any selection other than TAB_REC
		// refreshes TAB_REC.
		if (getSelectTab() == TAB_REC) {
			mAdapter.mFragments[TAB_RANK].onRefreshData();
		}else {
			mAdapter.mFragments[TAB_REC].onRefreshData();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == titleBar.attentionText) {
			// Unliking waits for confirmation in a dialog, while liking takes effect at once and
			// then offers related topics.
			if (topicLiked) {
				MAlertDialog.showAlert(this, "", R.string.app_cancel_unlike_topic, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// State and button change only inside the dialog's positive callback, so
						// dismissing the dialog leaves the topic liked.
						topicLiked = false;
						TopicLike.doUnlike(mTopic, true, getRefer(), mTopic.cid);
						titleBar.attentionText.setText(R.string.action_like_topic);
						titleBar.attentionText.setTextColor(getResources().getColor(R.color.white));
						titleBar.attentionText.setBackgroundResource(R.drawable.bg_action_like_normal_white);
					}
				});
			} else {
				topicLiked = true;
				TopicLike.doLike(mTopic, false, getRefer(), mTopic.cid);
				titleBar.attentionText.setText(R.string.topic_liked);
				titleBar.attentionText.setBackgroundResource(R.drawable.bg_action_like_sel);
				titleBar.attentionText.setTextColor(getResources().getColor(R.color.text_color_gray));
				
				showRecomTopics();
			}
		}else if (v == mFloatingWin.getMuteIv()) {
			toggleMute(mFloatingWin.getMuteIv());
		} else if (v == mFloatingWin.getBubbleTv()) {
			FeedbackActivity.start(TopicVideosActivity.this, null, getRefer());
			// Clears the bubble's count after opening feedback.
			mFloatingWin.setCount(0);
			Analytics.getInstance().event("fec", "refer:"+getRefer());
		}
	}

	public int getSelectTab(){
		return mViewPager.getCurrentItem();
	}
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Shows the newly selected page and hides each neighbour that exists; the bounds
			// checks stop index -1 or past-the-end access at either edge.
			mAdapter.mFragments[position].onPageShown();
			if(position - 1 >= 0){
				mAdapter.mFragments[position-1].onPageHidden();
			}
			if(position + 1 < mAdapter.mFragments.length){
				mAdapter.mFragments[position+1].onPageHidden();
			}
		}

	}
	
	public class IndicatorAdapter extends FragmentPagerAdapter implements TitleProvider{

		public BaseFragment[] mFragments;
		public String[] mTitles;
		
		public IndicatorAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int pos) {
			return mFragments[pos];
		}

		@Override
		public int getCount() {
			// Returns 0 until the fragment array is assigned, so an adapter bound early shows no
			// pages.
			return mFragments == null ? 0 :mFragments.length;
		}
		
		/**
		 * Calls destroy on each fragment; onDestroy runs this before super.onDestroy.
		 */
		public void destory(){
			if(mFragments != null){
				for (BaseFragment bf : mFragments) {
					bf.destroy();
				}
			}
		}
		
		public void refresh(){
			if(mFragments != null){
				for (BaseFragment bf : mFragments) {
					bf.onRefreshData();
				}
			}
		}

		@Override
		public String getTitle(int position) {
			return mTitles[position];
		}
		
	}
	
	private void toggleMute(ImageView iv){
		// Positions other than the two tabs do nothing.
		switch (getSelectTab()) {
		case TAB_REC:
			((TopicRecomBigModelFragment)mAdapter.mFragments[TAB_REC]).mListView.toggleMute(iv);
			break;
		case TAB_RANK:
			((TopicOrdersBigModelFragment)mAdapter.mFragments[TAB_RANK]).mListView.toggleMute(iv);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mAdapter.destory();
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// extra_topic_change_like compares the stored like state with initLiked, so liking then
		// unliking the topic reports false and the caller skips its refresh.
		Intent intent = new Intent();
		intent.putExtra("extra_topic_from_recom_like", backNoRefresh);
		intent.putExtra("extra_topic_change_like", initLiked != DaoManager.getDao(TopicDao.class).liked(mTopic.cid));
		setResult(Activity.RESULT_OK, intent);
		
		// The floating window is removed before super.finish so it does not outlive the screen.
		if(mFloatingWin != null){
			mFloatingWin.remove();
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results and request codes other than 100 and 103 go straight to the SinaAuth
		// forwarding at the end.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case 100:
					// Request 100 re-reads the stored like state, because it may have changed on
					// the other screen.
					topicLiked = DaoManager.getDao(TopicDao.class).liked(mTopic.cid);
					initTopicLike(topicLiked);
					if(data != null) {
						boolean isPlayOffline = data.getBooleanExtra("extra_play_offline", false);
						if(isPlayOffline) {
							// A result with extra_play_offline set refreshes only the current tab.
							mAdapter.mFragments[mViewPager.getCurrentItem()].onRefreshData();
						}
					}else{
						// A null result returns early and skips the SinaAuth forwarding below.
						return;
					}
					break;
				case 103://更新UI
					// A child topic screen (request 103) that changed its like state triggers a
					// refresh of both tabs; otherwise the method returns without forwarding to
					// SinaAuth.
					if(data != null && data.getBooleanExtra("extra_topic_change_like", false)) {
						mAdapter.refresh();
					}else{
						return;
					}
					break;
			}
		}
		SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	private List<Topic> getRecomTopics(){
		List<Topic> topics = null;
		// Takes related topics from the recommended tab first, and falls back to the ranked tab
		// only when the first gives nothing by ToastUtils.isEmpty; the result can still be null.
		if(((TopicRecomBigModelFragment)mAdapter.mFragments[TAB_REC]).mVideosContent != null){
			topics = ((TopicRecomBigModelFragment)mAdapter.mFragments[TAB_REC]).mVideosContent.getRecomTopics();
		}
		if(ToastUtils.isEmpty(topics) && ((TopicOrdersBigModelFragment)mAdapter.mFragments[TAB_RANK]).mVideosContent != null){
			topics = ((TopicOrdersBigModelFragment)mAdapter.mFragments[TAB_RANK]).mVideosContent.getRecomTopics();
		}
		return topics;
	}
	
	/**
	 * 相关推荐专辑
	 */
	public void hideRecomTopics() {
		// Restores the floating window hidden by showRecomTopics and detaches the overlay from the
		// window's content root.
		mFloatingWin.setVisibility(View.VISIBLE);
		((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(mRecomTopicsView);
	}

	/**
	 * 相关推荐专辑
	 */
	private void showRecomTopics() {
		List<Topic> topics = getRecomTopics();
		// With no related topics, no overlay is added and the floating window stays visible.
		if(ToastUtils.isEmpty(topics)){
			return;
		}
		mFloatingWin.setVisibility(View.GONE);
		// The overlay is inflated without a parent and added to the content root so it sits above
		// the pager; the floating window is hidden while it is shown.
		mRecomTopicsView = LayoutInflater.from(this).inflate(R.layout.include_show_recom_topics, null);
		((ViewGroup) getWindow().findViewById(android.R.id.content)).addView(mRecomTopicsView);
		HorizontalScrollTopicsView hstView = (HorizontalScrollTopicsView) mRecomTopicsView.findViewById(R.id.hsl_recom_topics);
		hstView.setCurTopic(mTopic);
		hstView.setColseable(0);
		hstView.setTopics(topics);
		// A tap on the overlay's root view closes it through hideRecomTopics.
		mRecomTopicsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideRecomTopics();
			}
		});
	}
}
