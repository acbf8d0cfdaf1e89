/*
 * Runs the home screen. It builds one HomeRecomFragment per stored category inside a ViewPager,
 * shows a load status view, and handles launch tasks: push setup, history and card sync, IM login
 * or sync, notification deep links and upload cache cleanup. Most asynchronous steps are posted as
 * messages to MainHandler, which holds the activity weakly and drops messages once it is gone or
 * finishing. The fragments array is shared by the pager adapter, the page listener and the
 * helpers; index 0 is always treated as the home fragment. Back presses first close any open
 * dialog or question card, then need a second press within two seconds to exit.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.game.activities.BaseGameActivity;
import com.belvilor.android.general_child.im.ui.FindFriendActivity;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.market.activities.UserShoppingActivity;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.push.WqIntentService;
import com.belvilor.android.general_child.push.WqPushService;
import com.belvilor.android.general_child.semantic.IatResult;
import com.belvilor.android.general_child.semantic.baidu.IatBaiduSpeecher;
import com.belvilor.android.general_child.ui.extendviews.BaseMainTitleView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.fragments.BaseFragment;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_child.upload.service.WaquUploadService;
import com.belvilor.android.general_child.web.ui.ProductDetailWebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

import unnamed.Analytics;
import unnamed.AdDialog;
import unnamed.AppInitializer;
import unnamed.BadgeUtils;
import unnamed.CategoryLoader;
import unnamed.CategoryUtils;
import unnamed.DaoManager;
import unnamed.DateUtils;
import unnamed.DeviceUiHelper;
import unnamed.ForbidConversationSync;
import unnamed.HistorySyncManager;
import unnamed.ImConfigFetcher;
import unnamed.ImLoginManager;
import unnamed.ImMessageListener;
import unnamed.LockDialog;
import unnamed.LogUtils;
import android.support.annotation.NonNull;
import unnamed.PlayTimeLimiter;
import unnamed.PrefUtils;
import unnamed.ProductMsgFetcher;
import unnamed.QuestionCardCache;
import unnamed.QuestionCardController;
import unnamed.ShowResourceHelper;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.TlsSigFetcher;
import unnamed.WeakOwnerHandler;
import unnamed.XiaowaCardRequest;
import unnamed.CardSyncTask;

public class MainActivity extends BaseGameActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener, HomeRecomFragment.TopButtonListener {
	
	/**
	 * Handler message codes. STATE_LOADED shows status 0 and starts a remote category load;
	 * STATE_ERROR shows status 3 and builds the tabs. They share the handler's code space with
	 * MSG_* values 3 to 11, so every code must stay distinct.
	 */
	private static final int STATE_LOADED = 1;
	private static final int STATE_ERROR = 2;
    /**
     * Matched in onRequestPermissionsResult to recognise this screen's push-permission request.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    
    private ViewPager viewPager;
    /**
     * One fragment per category tab, kept index-aligned with pagerAdapter.categories. It stays
     * null until setupTabs runs.
     */
    private BaseFragment[] fragments;
	private CategoryPagerAdapter pagerAdapter;
	private int currentIndex;
	private LoadStatusView loadStatusView;
	private BaseMainTitleView titleView;
	private ImageView returnButton;
	private AdDialog noticeDialog;
	private boolean firstLaunch = true;
	/**
	 * 0 means no earlier back press has been recorded.
	 */
	private long lastBackPressTime;
	private LockDialog guidePopup;
	private View interceptView;
	private MainHandler handler;
	private PlayTimeLimiter homeTracker;
	private ImageView assistantGuide;

	public static void start(Activity c) {
		Intent i = new Intent(c, MainActivity.class);
		c.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_main);
		// The handler must exist before initViews, because initNoticeDialog posts to it and
		// loadCategories sends messages through it.
		handler = new MainHandler(this);
		WaquApplication.getInstance().setMainActivity(this);
		initViews();
		AppInitializer.initDefaultImages();
		AppInitializer.prepare();
		loadCategories(false);
		initSync();
		initPush();
		handleNotificationIntent();
		cleanUploadCache();

		ViewGroup xiaowaContainer = (ViewGroup) findViewById(R.id.rl_root);
		initXiaowaView(xiaowaContainer);

		homeTracker = new PlayTimeLimiter(activity);

		// The show load runs after 2 s. The robot tick interval comes from a preference in
		// seconds, e.g. the default 60 gives 60000 ms.
		handler.sendEmptyMessageDelayed(MSG_LOAD_SHOW, 1000 * 2);
		handler.sendEmptyMessageDelayed(MSG_ROBOT_TICK, PrefUtils.getInt("flag_change_xiaowa_status", 60) * 1000);

		// A logged-out IM user first fetches a signature; a logged-in one syncs conversations and
		// IM config immediately.
		if (!ImLoginManager.getInstance().isLoggedIn()) {
			new TlsSigFetcher().requestTlsSig();
		} else {
			new ForbidConversationSync().syncConversations();
			new ImConfigFetcher().fetchImConfig();
		}
		DeviceUiHelper.createDesktopShortcut(this, false);
		//重置角标
		BadgeUtils.resetBadgeCount(this);
		new XiaowaCardRequest(this).requestCard();

    	// Paired with unregisterImReceiver in onDestroy.
    	registerImReceiver();
	}

    private ImMessageReceiver imReceiver;

    public MainHandler getHandler() {
        return handler;
    }

    /**
     * Every message first checks the owner, so no case below runs against a finished activity.
     */
    public static class MainHandler extends WeakOwnerHandler<MainActivity> {

        private MainHandler(MainActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity owner = getOwner();
            if (owner == null || owner.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case STATE_LOADED:
                    owner.setLoadStatus(0);
                    // The remote load's callbacks post STATE_ERROR, which is what eventually
                    // builds the tabs.
                    owner.loadCategoriesWithRetry();
                    break;

                case STATE_ERROR:
                    owner.setLoadStatus(3);
                    owner.onLoadFailed();
                    break;

                case MSG_REFRESH_RECOM:
                    if (owner.getHomeFragment() != null) {
                        owner.getHomeFragment().updateToyNum(ProductMsgFetcher.getPendingCount());
                    }
                    break;

                case MSG_LOAD_SHOW:
                    ShowResourceHelper.loadShow();
                    break;

                case MSG_ROBOT_TICK:
                    owner.showRobotHint();
                    // Reschedules itself, so the hint repeats until onDestroy removes all handler
                    // messages.
                    this.sendEmptyMessageDelayed(MSG_ROBOT_TICK, PrefUtils.getInt("flag_change_xiaowa_status", 60) * 1000);
                    break;

                case MSG_SHOW_CONTENT:
                    owner.playCardAudio();
                    break;

                case MSG_SHOW_INTERCEPT:
                    owner.interceptView.setVisibility(View.VISIBLE);
                    break;

                case MSG_HIDE_INTERCEPT:
                    owner.interceptView.setVisibility(View.GONE);
                    break;
                case MSG_REFRESH_TITLE:
                    owner.pauseXiaowa();
                    break;
                case MSG_START_SERVICES:
                    new ForbidConversationSync().syncConversations();
                    new ImConfigFetcher().fetchImConfig();
                    // A start message always schedules a stop message 5 s later; the stop case
                    // only touches the ImMessageListener singleton.
                    sendEmptyMessageDelayed(MSG_STOP_SERVICES, 5 * 1000);
                    break;
                case MSG_STOP_SERVICES:
                    ImMessageListener.getInstance();
                    break;
            }
        }
    }
    /**
     * These continue the numbering after STATE_LOADED (1) and STATE_ERROR (2).
     */
    public static final int MSG_REFRESH_RECOM = 3;
    public static final int MSG_LOAD_SHOW = 4;
    public static final int MSG_ROBOT_TICK = 5;
    public static final int MSG_SHOW_CONTENT = 6;
    public static final int MSG_SHOW_INTERCEPT = 7;
    public static final int MSG_HIDE_INTERCEPT = 8;
    public static final int MSG_REFRESH_TITLE = 9;
    public static final int MSG_START_SERVICES = 10;
    public static final int MSG_STOP_SERVICES = 11;

    class ImMessageReceiver extends BroadcastReceiver {
    	private ImMessageReceiver() {
    	}

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Refreshes the home fragment's header for each local IM-change broadcast, and only
    		// once the tabs exist.
    		if (intent != null && "action_im_message_change".equals(intent.getAction())) {
    			if (getHomeFragment() != null) {
    				getHomeFragment().refreshHeader();
    			}
    		}
    	}
    }

    	private void registerImReceiver() {
    		imReceiver = new ImMessageReceiver();
    		IntentFilter filter = new IntentFilter("action_im_message_change");
    		LocalBroadcastManager.getInstance(this).registerReceiver(imReceiver, filter);

    		// Lifecycle callbacks are registered together with the receiver and removed together
    		// with it in unregisterImReceiver.
    		WaquApplication.getInstance().registerLifecycleCallbacks();
    	}

    	private void unregisterImReceiver() {
    		WaquApplication.getInstance().unregisterLifecycleCallbacks();
    		LocalBroadcastManager.getInstance(this).unregisterReceiver(imReceiver);
    	}

	/**
	 * 初始化推送服务
	 */
	private void initPush() {
		PackageManager pm = getPackageManager();
		// checkPermission returns 0 (PERMISSION_GRANTED) when the permission is held.
		boolean hasStorage = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == 0;
		boolean hasPhone = pm.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!hasStorage) || (!hasPhone)) {
			requestPushPermissions();
		} else {
			PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
		}
		// The push intent service is registered whichever branch ran above.
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), WqIntentService.class);
	}

	private void requestPushPermissions() {
		ActivityCompat.requestPermissions(
				this,
				new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"},
				REQUEST_PERMISSIONS
		);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_PERMISSIONS) {
			// The push SDK is initialized whether or not both permissions are granted; a denial
			// only adds a debug log.
			if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				//用户已同意授权，可以初始化个推
				PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
			} else {
				//未授权时同样初始化个推
				LogUtils.debug("We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
				PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (homeTracker != null) {
			homeTracker.onSettingsChanged();
		}
		if (noticeDialog != null) {
			noticeDialog.dismissIfAppInstalled();
		}
		if (this.getHomeFragment() != null) {
			this.getHomeFragment().updateToyNum(ProductMsgFetcher.getPendingCount());
		}
        if (handler != null) {
            // Goes through the handler, whose MSG_REFRESH_TITLE case pauses xiaowa.
            handler.sendEmptyMessage(MSG_REFRESH_TITLE);
        }
        refreshGameState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放baidu iat speecher
		IatBaiduSpeecher.getInstance().release();
		if (handler != null) {
			// Removing every message also ends the self-rescheduling robot tick and any delayed
			// loads.
			handler.removeCallbacksAndMessages(null);
		}
		//保存小娃停止播放的时间点
		PrefUtils.putLong("flag_xiaowa_play_time", System.currentTimeMillis());
    	unregisterImReceiver();
	}
	
	private void refreshGameState() {
        // Runs once per date change: the first resume on a new day stores that date and sets the
        // eat, wash and play flags back to true.
        String update_time = DateUtils.getCurrentDate();
        if (!update_time.equals(PrefUtils.getString("flag_game_update_time", ""))) {
            PrefUtils.putString("flag_game_update_time", update_time);
            PrefUtils.putBoolean("flag_game_eat", true);
            PrefUtils.putBoolean("flag_game_wash", true);
            PrefUtils.putBoolean("flag_game_play", true);
            if (this.getHomeFragment() != null) {
            	this.getHomeFragment().stopPullRefresh();
			}
        }
	}
	
	public void refreshRobot() {
        if (this.getHomeFragment() != null) {
        	this.getHomeFragment().startPullRefresh();
		}
    }
	
	public void showRobotHint() {
        if (questionController != null && questionController.isShowing()) {
            return;
        }
        // The guide preference defaults to true, so no hint plays until something stores false.
        if (PrefUtils.getBoolean("sp_xw_robot_play_guide", true) || isDialogShowing()) {
            return;
        }
        List<String> apps = new ArrayList<>();
        apps.add("type_hungry");
        apps.add("type_buganjing");
        apps.add("type_bukaixin");
        apps.add("type_sikao");
        // Shuffling picks one mood at random; a stopped xiaowa plays it as an animation, otherwise
        // as an action.
        Collections.shuffle(apps);
        if (isStopped()) {
            playXiaowaAnimation(apps.get(0));
        } else {
            playXiaowaAction(apps.get(0));
        }
        LogUtils.debug("------------- type = " + apps.get(0));
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes handleNotificationIntent read this new intent rather than the launch
		// intent.
		setIntent(intent);
		handleNotificationIntent();
		initSync();
		//重置角标
		BadgeUtils.resetBadgeCount(this);
	}

	private void handleNotificationIntent() {
		String refer = getIntent().getStringExtra("notification_refer");
		String action = getIntent().getStringExtra("notification_action_key");
		int type = getIntent().getIntExtra("notification_type", 0);
		// Playback needs a wid. A full Video extra is launched directly; otherwise the wid and pid
		// are used.
		if ("ac_play".equals(action)) {
			String wid = getIntent().getStringExtra("notification_extra_wid");
			if (wid != null) {
				Video video = (Video) getIntent().getSerializableExtra("notification_extra");
				if (video != null) {
					PlayActivity.launch(this, video, 0, refer, "");
				} else {
					String pid = getIntent().getStringExtra("notification_extra_pid");
					PlayActivity.launchByWid(this, wid, pid, refer, false);
				}
			}
		} else if ("ac_push_baby_want".equals(action)) {
			UserShoppingActivity.start(activity, String.valueOf(type), 0);
			Analytics.getInstance().report("clv", new String[] {"type:" + type, "action:" + action, "ctag:" + getIntent().getStringExtra("notification_ctag")});
		} else if ("ac_push_baby_like".equals(action)) {
			UserMarketActivity.startAtIndex(activity, getPageRefer(), 1);
			Analytics.getInstance().report("clv", new String[] {"type:" + type, "action:" + action, "ctag:" + getIntent().getStringExtra("notification_ctag")});
		} else if ("ac_push_product".equals(action)) {
			String pid = getIntent().getStringExtra("notification_date_id");
			if (!StringUtils.isEmpty(pid)) {
				Product product = new Product();
				product.pid = pid;
				ProductDetailWebViewActivity.start(activity, product, getPageRefer());
				Analytics.getInstance().report("clv", new String[] {"type:" + type, "dateId:" + pid, "action:" + action, "ctag:" + getIntent().getStringExtra("notification_ctag")});
			}
		} else if ("ac_chat_content".equals(action) && ImLoginManager.getInstance().isLoggedIn()) {
			FindFriendActivity.start(this, getPageRefer());
			Analytics.getInstance().report("clv", new String[] {"type:" + type, "action:" + action});
		}
	}

	@Override
	public void onBackPressed() {
		// In force mode the dialog stays open and the press falls through to the double-press exit
		// check.
		if (noticeDialog != null && noticeDialog.forceMode) {
			//强制模式下不关闭弹窗，直接按两次返回退出
		} else if (noticeDialog != null && noticeDialog.isShowing()) {
			if (isFinishing()) {
				return;
			}
			noticeDialog.dismissAd();
			return;
		} else if (guidePopup != null && guidePopup.isShowing()) {
			guidePopup.dismissDialog();
			return;
		} else if (questionController.isShowing()) {
			questionController.hideQuestionView();
			return;
		}
		// For example, a first press at t stores t and shows a toast. A second press at t+1500 ms
		// exits; one at t+2500 ms stores a new time instead.
		if (lastBackPressTime != 0 && System.currentTimeMillis() - lastBackPressTime <= 2 * 1000) {
			super.onBackPressed();
		} else {
			lastBackPressTime = System.currentTimeMillis();
			ToastUtils.show(this, "再按一次退出", Toast.LENGTH_SHORT);
		}
	}

	public void showGuidePopup() {
        // Reuses the dialog and only resets its tip on later calls.
        if (guidePopup == null) {
        	guidePopup = new LockDialog(activity, getPageRefer());
        } else {
        	guidePopup.resetLockTip();
        }
        guidePopup.showDialog();
    }
	
	private void hideGuidePopup() {
        if (guidePopup == null) {
            return;
        }
        guidePopup.dismissDialog();
    }
	
	/**
	 * 同步历史数据
	 */
	private void initSync() {
		// Card sync runs every time. History sync runs only for a logged-in user whose sync-done
		// flag is still false.
		new CardSyncTask().start(1, CardContent.class);
		// 同步用户数据
		if (Session.getInstance().isLogined()) {
			boolean syncStatus = PrefUtils.getBoolean("flag_sync_history_data_status", false);
			if (!syncStatus) {
				HistorySyncManager.getInstance().startSync(null);
			}
		}
	}

	private void setLoadStatus(int status) {
		this.loadStatusView.setStatus(status, getPageRefer());
	}

	public void loadCategories(boolean loadFromRemote) {
    	// With cached categories and no remote request, STATE_ERROR builds tabs from the cache
    	// right away while a loader with no callback refreshes them. Otherwise STATE_LOADED starts
    	// the remote load.
    	if (!loadFromRemote && !ToastUtils.isEmpty(DaoManager.getDao(CategoryDao.class).loadAll())) {
        	if (handler != null) {
        		handler.sendEmptyMessage(STATE_ERROR);
        	}
			new CategoryLoader(null).loadCategories();
		} else if (handler != null) {
			handler.sendEmptyMessage(STATE_LOADED);
		}
    }

	private void initViews() {
		this.titleView = (BaseMainTitleView) findViewById(R.id.view_base_title);
		viewPager = (ViewPager) findViewById(R.id.v_view_pager);
		loadStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		returnButton = (ImageView) findViewById(R.id.iv_return);
		interceptView = findViewById(R.id.view_intercept_click);
		FrameLayout questionContainer = (FrameLayout) findViewById(R.id.flayout_question_container);

		initNoticeDialog();
		showAssistantGuide();

		loadStatusView.setLoadErrorListener(this);
		returnButton.setOnClickListener(this);
		interceptView.setOnClickListener(this);

		questionController = new QuestionCardController(this, questionContainer);
		// The question controller must exist before onBackPressed and showRobotHint read it.
		questionController.fetchCards();
	}

	private void showAssistantGuide() {
		// The guide shows once: the flag is stored as soon as it is displayed.
		boolean shown = PrefUtils.getBoolean("sp_assistant_guide_showed", false);
		if (!shown) {
			PrefUtils.putBoolean("sp_assistant_guide_showed", true);
			assistantGuide = (ImageView) findViewById(R.id.iv_assistant_guide);
			assistantGuide.setVisibility(View.VISIBLE);
			assistantGuide.setOnClickListener(v -> hideAssistantGuide());
		}
	}

	public void hideAssistantGuide() {
		if (assistantGuide != null) {
			assistantGuide.setVisibility(View.GONE);
		}
	}

	@Override
	public String getPageRefer() {
		return "phome";
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener{

		private PageChangeListener() {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Before switching, the neighbours of the new page and the old current page are told they
		 * are hidden. For example, moving from 1 to 2 hides 1, 3 (if it exists) and 1 again, then
		 * sets currentIndex to 2.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position - 1 >= 0 && currentIndex != position) {
				fragments[position - 1].onPageHidden();
			}
			if (position + 1 < fragments.length && currentIndex != position) {
				fragments[position + 1].onPageHidden();
			}
			if (currentIndex >= 0 && currentIndex < fragments.length) {
				fragments[currentIndex].onPageHidden();
			}
			currentIndex = position;
			onTabChanged();
			if (fragments[position] instanceof HomeRecomFragment) {
				((HomeRecomFragment)fragments[position]).reportPageView("click", getCurrentCid(), getReferSeq());
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

    public void selectTab(int index){
		// Switches without animation; only the upper bound is checked.
		if(fragments != null && index < fragments.length){
			viewPager.setCurrentItem(index, false);
			currentIndex = index;
			hideBackTop();
		}
	}

	/**
	 * Fragments are all created before the adapter is set, because getItem only returns entries
	 * from the array. Title topics are built in the same order as the categories, so tab titles
	 * line up with pages.
	 */
	private void setupTabs(int index) {
		currentIndex = index;
		pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
		pagerAdapter.categories = CategoryUtils.getCategoryTabs();
		fragments = new BaseFragment[pagerAdapter.categories.size()];
		if (!ToastUtils.isEmpty(pagerAdapter.categories)) {
			List<Topic> topics = new ArrayList<Topic>();
			for (Category category : pagerAdapter.categories) {
				Topic topic = new Topic();
				topic.name = category.name;
				topic.cid = category.cid;
				topics.add(topic);
			}
			titleView.setTopics(topics);
			for (int i = 0; i < pagerAdapter.categories.size(); i++) {
				Category category = pagerAdapter.categories.get(i);
				fragments[i] = HomeRecomFragment.newInstance(getReferSeq(), category, this);
			}
			viewPager.setAdapter(pagerAdapter);
			// finishUpdate is called right after setAdapter, before the pager is moved to item 0.
			pagerAdapter.finishUpdate(viewPager);
			viewPager.setCurrentItem(0, false);
			viewPager.setOnPageChangeListener(new PageChangeListener());
		}
	}

	/**
	 * getCount follows the fragments array, not categories; the two match only because setupTabs
	 * sizes the array from categories.
	 */
	class CategoryPagerAdapter extends FragmentStatePagerAdapter {

		private List<Category> categories;

		private CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories.get(position).name;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no fragment state is saved across pager recreation.
			return null;
		}
	}

	/**
	 * Reached through STATE_ERROR after either a cached or a remote load; it builds tabs from the
	 * stored categories and reports a view for the first page.
	 */
	private void onLoadFailed() {
		if (isFinishing()) {
			ToastUtils.show(this, "出问题了,请重启app!", Toast.LENGTH_SHORT);
		} else {
			if (firstLaunch) {
				firstLaunch = false;
			}
			setupTabs(0);
			if (fragments[0] != null) {
				((HomeRecomFragment)fragments[0]).reportPageView("click", getCurrentCid(), getReferSeq());
			}
		}
	}

	/**
	 * Returns "" before tabs exist or when currentIndex is outside the category list.
	 */
	public String getCurrentCid() {
		if (pagerAdapter != null && !ToastUtils.isEmpty(pagerAdapter.categories)) {
			if (currentIndex >= 0 && currentIndex < pagerAdapter.categories.size()) {
				return pagerAdapter.categories.get(currentIndex).cid;
			}
		}
		return "";
	}

	private void loadCategoriesWithRetry() {
		// Both success and failure post STATE_ERROR, so the tabs are built from whatever
		// categories are stored at that point.
		new CategoryLoader(new CategoryLoader.CategoryCallback() {
			@Override
			public void onCategoriesSaved() {
				// 成功，刷新分类
				if (handler != null) {
					handler.sendEmptyMessage(STATE_ERROR);
				}
			}

			@Override
			public void onCategoriesFailed() {
				if (handler != null) {
					handler.sendEmptyMessage(STATE_ERROR);
				}
			}
		}).loadCategories();
	}

	@Override
	public void onRetry() {
		if (handler != null) {
			handler.sendEmptyMessage(STATE_LOADED);
		}
	}

	@Override
	public void onEmptyClick() {
		if (handler != null) {
			handler.sendEmptyMessage(STATE_LOADED);
		}
	}

	public HomeRecomFragment getCurrentFragment() {
		// The cast holds because setupTabs only creates HomeRecomFragment instances.
		return (HomeRecomFragment) fragments[currentIndex];
	}

	public HomeRecomFragment getHomeFragment() {
		// Returns null until setupTabs has run; callers check for this before use.
		return fragments == null ? null : (HomeRecomFragment) fragments[0];
	}

	@Override
	public void onClick(View v) {
		if (v == returnButton) {
			// 回到页面顶部
			HomeRecomFragment fragment = getCurrentFragment();
			if (fragment != null) {
				fragment.scrollToTop();
			}
		} else if (v == interceptView) {
			ToastUtils.show("您要先完成新手引导哦～");
		}
	}
	
	@Override
	public void showBackTop() {
		returnButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideBackTop() {
		returnButton.setVisibility(View.GONE);
	}

	/**
	 * 初始化提示弹窗
	 */
	private void initNoticeDialog() {
		noticeDialog = new AdDialog(activity, "phome");
		// Showing the notice dialog closes the guide popup so the two never overlap.
		noticeDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				hideGuidePopup();
			}
		});
		// The ad refresh is posted 500 ms later through the handler, so onDestroy's message
		// removal also cancels it.
		handler.postDelayed(() -> {
            if (noticeDialog != null) {
                noticeDialog.refreshAd();
            }
        }, 500);
	}
	
	/**
	 * 清理上传残余音频数据
	 */
	private void cleanUploadCache() {
		// Leftover PCM files are removed only when the upload service is not running. Failures are
		// logged and ignored, and question cards are saved either way.
		try {
			boolean alive = Application.isServiceRunning(Application.getContext(), WaquUploadService.class.getName());
			if (!alive) {
				File cacheDir = new File(IatResult.getIatPcmPath());
				FileUtils.cleanDirectory(cacheDir);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		QuestionCardCache.getInstance().saveCards();
	}
	
	@Override
	public void onGameReady() {
		// Only acts once the tabs exist: it scrolls home to its header and recreates xiaowa with a
		// pre-show.
		if (this.getHomeFragment() != null) {
			this.getHomeFragment().scrollToHeader();
			if (xiaowaView != null) {
				xiaowaView.recreateWithPreShow();
			}
		}
	}

	public void onTabChanged() {
		// xiaowa is visible only while the first (home) tab is selected.
		if (currentIndex == 0) {
			setXiaowaVisible(true);
		} else {
			setXiaowaVisible(false);
		}
	}
}
