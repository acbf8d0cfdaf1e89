/*
 * Base for the app's pages: it registers each page with the application, wires the shared title
 * bar, and adds a left-edge swipe that acts as back. It also owns two popups, a photo popup and a
 * lock-screen dialog, and the photo popup is held back while the lock is showing. When a page
 * stops or memory runs low, it uploads queued analytics rows: each sender loads unsent rows from
 * its DAO, marks each row of a refer group as sent, and joins the group into one event string.
 * Only after all nine senders have run does it flush Analytics.
 */
package com.belvilor.android.general_child.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.analytics.AnalyticsActivity;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LcwEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdpEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.model.LBannerEvent;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.store.model.LcwEvent;
import com.belvilor.android.framework.store.model.LddEvent;
import com.belvilor.android.framework.store.model.LdpEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.game.activities.BaseGameActivity;
import com.belvilor.android.general_child.semantic.SpeechAssistant;
import com.belvilor.android.general_child.travel.model.TravelPhoto;
import com.belvilor.android.general_child.ui.extendviews.BaseTitleBar;

import java.util.List;

import unnamed.Analytics;
import unnamed.AppInitializer;
import unnamed.AvatarLoader;
import unnamed.DaoManager;
import unnamed.LockScreenDialog;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.AnalyticsChannel;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.XiaowaBackDialog;

public abstract class BaseActivity extends AnalyticsActivity {
	/**
	 * Set in onCreate to this page, so builders such as SpeechAssistant.Builder get the page as
	 * their context.
	 */
	protected BaseActivity activity;
	protected BaseTitleBar titleBar;
	/**
	 * Read only in setContentView, so a subclass must change it before calling setContentView.
	 */
	protected boolean titleBarEnabled = true;
	private boolean photoPopupEnabled = true;
	private LockScreenDialog popupDialog;
	public  XiaowaBackDialog photoPopup;
	public SpeechAssistant speechAssistant;
	protected boolean stopped;
	protected long stopTime;
	protected String sourceRefer;
	protected boolean imageLoaderCheckEnabled = true;
	private boolean swipeBackEnabled = true;
	/**
	 * X of the ACTION_DOWN that started a possible swipe, or -1 when the touch did not start
	 * within the left edge or the gesture was reset.
	 */
	private float swipeStartX = -1;
	private float swipeStartY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the application's list holds a page only
		// while it is alive.
		WaquApplication.getInstance().pushActivity(this);
		if (imageLoaderCheckEnabled) {
			if (!ImageLoader.getInstance().isInited()){
				AppInitializer.initDefaultImages();
			}
		}
		initStatistics();
		activity = this;
        checkLaunchActivity();
		if(getIntent()!=null){
			// getStringExtra gives null when the launching intent carries no "source_refer" extra.
			sourceRefer = getIntent().getStringExtra("source_refer");
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The title bar is looked up after the layout is inflated, because findViewById finds
		// nothing before then.
		super.setContentView(layoutResID);
		if (titleBarEnabled) {
			initTitleBar();
		}
	}
	
	/**
	 * Shows or hides the status bar above the page; pages that fill the screen call it with
	 * false before setContentView.
	 */
	protected void initWindow(boolean showStatusBar) {
		if (showStatusBar) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * A swipe from the left edge over a third of the width acts as the back key, on pages that
	 * have one below them. Pages with their own sideways gestures turn it off.
	 */
	public void setSwipeBackEnabled(boolean enabled) {
		swipeBackEnabled = enabled;
		swipeStartX = -1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackEnabled) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// The edge is 20 dp: at density 2.0, a press must start at x ≤ 40 px to arm
					// the swipe.
					float edge = 20 * getResources().getDisplayMetrics().density;
					swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
					swipeStartY = ev.getY();
					break;
				case MotionEvent.ACTION_UP:
					float dx = ev.getX() - swipeStartX;
					// On a 1080 px wide window, a lift 400 px right of the start with 150 px
					// vertical drift passes (400 > 360 and 400 > 300); pages that are the root of
					// their task never take the swipe.
					if (swipeStartX >= 0 && dx > getWindow().getDecorView().getWidth() / 3f
							&& dx > 2 * Math.abs(ev.getY() - swipeStartY) && !isTaskRoot()) {
						swipeStartX = -1;
						// The lift is sent down as a cancel first, so child views drop their
						// pressed state and do not treat the end of the swipe as a click.
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(ev);
						onBackPressed();
						return true;
					}
					// Any other lift resets the start, so the next gesture must begin at the edge
					// again.
					swipeStartX = -1;
					break;
				case MotionEvent.ACTION_CANCEL:
					swipeStartX = -1;
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only the first call builds the assistant with this view and listener; later calls change
	 * just the speech type, so the first call's view and listener stay in use.
	 */
	public void startSpeech(int speechType,View view,SpeechAssistant.OnSpeechListener listener){
		if(speechAssistant == null){
			SpeechAssistant.Builder builder = new SpeechAssistant.Builder(activity);
			builder.setSpeechType(speechType);
			builder.setOnSpeechListener(listener);
			builder.setTargetView(view);
			speechAssistant = builder.build();
		}else{
			speechAssistant.changeSpeechType(speechType);
		}
		speechAssistant.show();
	}
	

	private void initTitleBar() {
		titleBar = (BaseTitleBar) findViewById(R.id.title_bar);

		if (titleBar != null) {
			TitleBarClickListener l = new TitleBarClickListener();
			titleBar.searchButton.setOnClickListener(l);
			titleBar.myVideoButton.setOnClickListener(l);
		}
	}

	/**
	 * Both the search and my-video buttons get this listener, but only a search-button click opens
	 * SearchActivity with this page's refer; other views return at once.
	 */
	class TitleBarClickListener implements View.OnClickListener {
		private TitleBarClickListener() {
		}

		@Override
		public void onClick(View v) {
			if (titleBar == null || v != titleBar.searchButton) {
				return;
			}
			SearchActivity.start(BaseActivity.this, getPageRefer());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared here and set in onStop, so isStopped reports whether the page is between onStop
		// and the next onResume.
		stopped = false;
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(speechAssistant!=null){
			// The speech assistant is released on every pause, and startSpeech calls show again on
			// the same instance.
			speechAssistant.release();
		}
		if(isDialogShowing()){
			// While the lock dialog is up, the page calls its showFallbackImage before going to
			// the background.
			getPopupDialog().showFallbackImage();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Queued analytics rows go out each time the page leaves the screen; with no network they
		// stay unsent for a later stop or memory release.
		uploadAnalyticsEvents();
		stopped = true;
		stopTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WaquApplication.getInstance().removeActivity(this);
	}

	public void setPhotoPopupEnabled(boolean flag) {
		photoPopupEnabled = flag;
	}
	
	public void showTravelPhoto(TravelPhoto photo){
		// While the lock dialog is showing, no photo popup opens and the photo is dropped rather
		// than queued.
		if(isDialogShowing()){
			return;
		}
		if(photoPopupEnabled){
			// The popup is made once per page with the page refer at that moment, then reused for
			// later photos.
			if(photoPopup == null){
				photoPopup = new XiaowaBackDialog(this,getPageRefer());
			}
			photoPopup.showPhoto(photo);
		}
	}

	public void showGuideDialog(int rewardPoint,LockScreenDialog.RestFinishCallback callback){
		// A lock that is not showing is built again, so a rest lock after a banned one gets its
		// own mode and callback.
		if(popupDialog == null || !popupDialog.isShowing()){
			// A dialog still on screen is kept, so a second call while it shows reuses its earlier
			// reward point and callback.
			popupDialog = new LockScreenDialog(this,getPageRefer(),rewardPoint,callback);
		}
		if(this instanceof BaseGameActivity){
			// On game pages, each call adds one more dismiss listener that calls refreshXiaowa
			// when the lock closes.
			popupDialog.addDismissListener(dialog ->((BaseGameActivity) this).refreshXiaowa());
		}
		popupDialog.show();
	}

	public LockScreenDialog getPopupDialog(){
		return popupDialog;
	}
	
	/**
	 * 返回弹框是否不为空以及发出的
	 */
	public boolean isDialogShowing(){
		return popupDialog != null && popupDialog.isShowing();
	}

	private void initStatistics() {
		// Analytics is a shared instance, so the first page to start sets the info provider and
		// later pages keep it.
		if (Analytics.getInstance().getInfoProvider() == null) {
			Analytics.getInstance().setInfoProvider(new AnalyticsChannel(this));
		}
	}


	public boolean isStopped() {
		return stopped;
	}

	public void uploadAnalyticsEvents() {
		// With no network nothing is read or marked, so rows keep their unsent state; flush runs
		// only after all senders have queued their events.
		if (NetworkUtils.isNetworkAvailable(this)) {
			sendLdwEvents();
			sendLPlwEvents();
			sendLpwEvents();
			sendLcwEvents();
			sendLadEvents();
			sendLBannerEvents();
			sendLpLiveEvents();
			sendLddEvents();
			sendLdpEvents();
			Analytics.getInstance().flush();
		}
	}

    /**
     * 按 refer 分组上报 LdwEvent，有 query 时用 query 代替 referWid
     */
	protected void sendLdwEvents() {
		// For each unsent row, every row that loadByRefer gives for that refer is marked sent and
		// joined; the event takes referCid, refer and rseq from the first row.
		List<LdwEvent> list = DaoManager.getDao(LdwEventDao.class).loadUnsent();
		for (LdwEvent first : list) {
			StringBuilder widBuilder = new StringBuilder();
			StringBuilder tidBuilder = new StringBuilder();
			List<LdwEvent> events = DaoManager.getDao(LdwEventDao.class).loadByRefer(first.refer);
			for (LdwEvent e : events) {
				e.isSend = 1;
				DaoManager.getDao(LdwEventDao.class).update(e);
				// Each row adds its cid, or an empty string, plus "~", so the tid list keeps one
				// slot per row even when a cid is empty.
				tidBuilder.append(TextUtils.isEmpty(e.cid)?"":e.cid).append("~");
				widBuilder.append(e.wid).append("#");
				// For wid "w1", no query, referWid "r1" and ctag "c", the row gives
				// "w1#r1#ctag!c#", then buildFlags' output and "#", then otherInfo if any, then
				// "~".
				widBuilder.append(TextUtils.isEmpty(e.query)?(TextUtils.isEmpty(e.referWid)?"":e.referWid) : e.query).append("#");
				widBuilder.append("ctag!").append(TextUtils.isEmpty(e.ctag)?"":e.ctag).append("#");
				widBuilder.append(ToastUtils.buildFlags(e.position,e.offlineable,e.keepable,e.autoOffline))
						.append("#");
				if(StringUtils.isNotEmpty(e.otherInfo)){
					widBuilder.append(e.otherInfo);
				}
				widBuilder.append("~");
			}
			Analytics.getInstance().sendEvent("ldw",
					new String[]{"referCid:" + first.referCid,
							"wids:" + widBuilder.toString(),
							"refer:" + first.refer,
							"tids:" + tidBuilder.toString(),
							"rseq:" + first.rseq
					});
		}
	}

	protected void sendLPlwEvents() {
		List<LPlwEvent> list = DaoManager.getDao(LPlwEventDao.class).loadUnsent();
		for (LPlwEvent first : list) {
			// Rows with an empty refer are never sent or marked here, so they stay in the unsent
			// set.
			if(!StringUtils.isEmpty(first.refer)){
				StringBuilder builder = new StringBuilder();
				List<LPlwEvent> events = DaoManager.getDao(LPlwEventDao.class).loadByRefer(first.refer);
				for (LPlwEvent e : events) {
					e.isSend = 1;
					DaoManager.getDao(LPlwEventDao.class).update(e);
					// Each row becomes "plid#pos!p#wids!w#tid!cid#ctag!c#" plus otherInfo, closed
					// by "~"; a missing cid or ctag gives an empty field.
					builder.append(e.plid).append("#");
					builder.append("pos!").append(e.position).append("#");
					builder.append("wids!").append(e.wids).append("#");
					builder.append("tid!").append(TextUtils.isEmpty(e.cid)?"":e.cid).append("#");
					builder.append("ctag!").append(StringUtils.isEmpty(e.ctag)?"":e.ctag).append("#");
					if(StringUtils.isNotEmpty(e.otherInfo)){
						builder.append(e.otherInfo);
					}
					builder.append("~");
				}
				Analytics.getInstance().sendEvent("ldqd",
						new String[]{"referCid:" + first.referCid,
								"qdids:" + builder.toString(),
								"refer:" + first.refer,
								"rseq:" + first.rseq
						});
			}
		}
	}

	protected void sendLdpEvents() {
		List<LdpEvent> list = DaoManager.getDao(LdpEventDao.class).loadUnsent();
		for (LdpEvent first : list) {
			if(!StringUtils.isEmpty(first.refer)){
				StringBuilder builder = new StringBuilder();
				List<LdpEvent> events = DaoManager.getDao(LdpEventDao.class).loadByRefer(first.refer);
				for (LdpEvent e : events) {
					e.isSend = 1;
					DaoManager.getDao(LdpEventDao.class).update(e);
					// Each row becomes "pid#color!c#model!m#pos!p", with otherInfo placed right
					// after the position and "~" after that.
					builder.append(e.pid).append("#");
					builder.append("color!").append(e.color).append("#");
					builder.append("model!").append(e.model).append("#");
					builder.append("pos!").append(e.position);
					if(StringUtils.isNotEmpty(e.otherInfo)){
						builder.append(e.otherInfo);
					}
					builder.append("~");
				}
				Analytics.getInstance().sendEvent("ldp",
						new String[]{"pids:" + builder.toString(),
								"refer:" + first.refer,
								"rseq:" + first.rseq
						});
			}
		}
	}
	
	
	protected void sendLddEvents() {
		List<LddEvent> list = DaoManager.getDao(LddEventDao.class).loadUnsent();
		for (LddEvent first : list) {
			if(!StringUtils.isEmpty(first.refer)){
				StringBuilder builder = new StringBuilder();
				List<LddEvent> events = DaoManager.getDao(LddEventDao.class).loadByRefer(first.refer);
				for (LddEvent e : events) {
					e.isSend = 1;
					DaoManager.getDao(LddEventDao.class).update(e);
					// Each row ends in "#~", for example "l1#uid!u#ctag!c#pos!2#~".
					builder.append(e.lid).append("#");
					builder.append("uid!").append(e.uid).append("#");
					builder.append("ctag!").append(e.ctag).append("#");
					builder.append("pos!").append(e.position).append("#");
					builder.append("~");
				}
				Analytics.getInstance().sendEvent("ldd",
						new String[]{"dids:" + builder.toString(),
								"refer:" + first.refer,
								"rseq:" + first.rseq
						});
			}
		}
	}
	


	protected void sendLpwEvents() {
		// Only this sender catches its own errors: a failure is logged, the remaining refer groups
		// here are skipped, and uploadAnalyticsEvents goes on to the next sender.
		try {
			List<LpwEvent> list = DaoManager.getDao(LpwEventDao.class).loadUnsent();
			StringBuilder cBuilder;
			for (LpwEvent first : list) {
				cBuilder = new StringBuilder();
				List<LpwEvent> events = DaoManager.getDao(LpwEventDao.class).loadByRefer(first.refer);
				for (LpwEvent e : events) {
					e.isSend = 1;
					DaoManager.getDao(LpwEventDao.class).update(e);
					// The event carries only the cids of the group, each followed by "~".
					cBuilder.append(e.cid).append("~");
				}
				Analytics.getInstance().sendEvent("ldc",
						new String[]{"cids:" + cBuilder.toString(),
								"refer:" + first.refer,
								"rseq:" + first.rseq
						});
			}
		} catch (Exception e) {
			LogUtils.logError(e);
		}
	}

	protected void sendLcwEvents() {
		// Each row is sent as its own event rather than grouped by refer.
		for (LcwEvent e : DaoManager.getDao(LcwEventDao.class).loadUnsent()) {
			e.isSend = 1;
			DaoManager.getDao(LcwEventDao.class).update(e);
			Analytics.getInstance().sendEvent("chipps",
					new String[]{"refer:" + e.refer,
							"rseq:" + e.rseq,
							"otherinfo:" + e.otherinfo,
							"pos:" + e.position
					});
		}
	}

	protected void sendLadEvents() {
		// The loop starts from loadGroupedByRefer instead of loadUnsent, and each entry's refer
		// selects the rows that are joined and marked.
		List<LadEvent> list = DaoManager.getDao(LadEventDao.class).loadGroupedByRefer();
		StringBuilder adBuilder;
		for (LadEvent first : list) {
			adBuilder = new StringBuilder();
			List<LadEvent> events = DaoManager.getDao(LadEventDao.class).loadByRefer(first.refer);
			for (LadEvent e : events) {
				e.isSend = 1;
				DaoManager.getDao(LadEventDao.class).update(e);
				// Each row becomes "adid#title!t#type!y#", then otherinfo if any, then "pos!p~";
				// with otherinfo "x" that is "a1#title!t#type!1#xpos!0~".
				adBuilder.append(e.adid).append("#");
				adBuilder.append("title!").append(e.title).append("#");
				adBuilder.append("type!").append(e.type).append("#");
				if(StringUtils.isNotEmpty(e.otherinfo)){
					adBuilder.append(e.otherinfo);
				}
				adBuilder.append("pos!").append(e.position);
				adBuilder.append("~");
			}

			Analytics.getInstance().sendEvent("addis",
					new String[]{"adids:" + adBuilder.toString(),
							"refer:" + first.refer,
							"rseq:" + first.rseq
					});
		}
	}

	protected void sendLBannerEvents() {
		List<LBannerEvent> list = DaoManager.getDao(LBanEventDao.class).loadGroupedByRefer();
		StringBuilder adBuilder;
		for (LBannerEvent first : list) {
			adBuilder = new StringBuilder();
			List<LBannerEvent> events = DaoManager.getDao(LBanEventDao.class).loadByRefer(first.refer);
			for (LBannerEvent e : events) {
				e.isSend = 1;
				DaoManager.getDao(LBanEventDao.class).update(e);
				adBuilder.append(e.opid).append("#");
				adBuilder.append("qdid!").append(e.qdid).append("#");
				adBuilder.append("type!").append(e.type).append("#");
				// The banner event puts referCid where other senders put extra info, just before
				// "pos!".
				if(StringUtils.isNotEmpty(e.referCid)){
					adBuilder.append(e.referCid);
				}
				adBuilder.append("pos!").append(e.position);
				adBuilder.append("~");
			}
			Analytics.getInstance().sendEvent("opdis",
					new String[]{"opids:" + adBuilder.toString(),
							"refer:" + first.refer,
							"rseq:" + first.rseq
					});
		}
	}
	

	protected void sendLpLiveEvents() {
		List<LPLiveEvent> list = DaoManager.getDao(LpLiveEventDao.class).loadUnsent();
		StringBuilder adBuilder;
		for (LPLiveEvent first : list) {
			adBuilder = new StringBuilder();
			List<LPLiveEvent> events = DaoManager.getDao(LpLiveEventDao.class).loadByRefer(first.refer);
			for (LPLiveEvent e : events) {
				e.isSend = 1;
				DaoManager.getDao(LpLiveEventDao.class).update(e);
				// A missing lsid or ctag gives an empty field, and the live status sits between
				// the position and the ctag.
				adBuilder.append(StringUtils.isEmpty(e.lsid)?"":e.lsid).append("#");
				adBuilder.append("uid!").append(e.uid).append("#");
				adBuilder.append("pos!").append(e.position).append("#");
				adBuilder.append("livestatus!").append(e.liveStatus).append("#");
				adBuilder.append("ctag!").append(StringUtils.isEmpty(e.ctag)?"":e.ctag).append("#");
				if(StringUtils.isNotEmpty(e.otherInfo)){
					adBuilder.append(e.otherInfo);
				}
				adBuilder.append("~");
			}
			Analytics.getInstance().sendEvent("ldl",
					new String[]{
							"refer:" + first.refer,
							"lsids:" + adBuilder.toString(),
							"rseq:" + first.rseq
					});
		}
	}
	
	protected void checkLaunchActivity() {
		if(activity instanceof LaunchActivity){
		}
	}

	/**
	 * Clears both image memory caches and then uploads analytics, so a low-memory call also sends
	 * queued events when the network is up.
	 */
	private void releaseMemory() {
		// When the image loader is not inited, AvatarLoader.load is called with the default card
		// drawable before the cache is cleared.
		if (!ImageLoader.getInstance().isInited()) {
			AvatarLoader.load(R.drawable.bg_card_video_default);
		}
		ImageLoader.getInstance().clearMemoryCache();
		AvatarLoader.getInstance().clearMemory();
		uploadAnalyticsEvents();
	}

	@Override
	public void onLowMemory() {
		releaseMemory();
		super.onLowMemory();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		// BACKGROUND and MODERATE clear only the image loader's memory cache, COMPLETE runs the
		// full releaseMemory, and other levels go straight to super.
		switch (level) {
			case TRIM_MEMORY_BACKGROUND:
				if (!ImageLoader.getInstance().isInited()) {
					AvatarLoader.load(R.drawable.bg_card_video_default);
				}
				ImageLoader.getInstance().clearMemoryCache();
				break;
			case TRIM_MEMORY_COMPLETE:
				releaseMemory();
				break;
			case TRIM_MEMORY_MODERATE:
				if (!ImageLoader.getInstance().isInited()) {
					AvatarLoader.load(R.drawable.bg_card_video_default);
				}
				ImageLoader.getInstance().clearMemoryCache();
				break;
		}
		super.onTrimMemory(level);
	}
}
