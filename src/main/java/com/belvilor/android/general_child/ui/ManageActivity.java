/*
 * Builds the parental-control settings screen. It loads stored preferences into four switches, two
 * minute labels and the start and end labels of the 1to5 and 6to7 time ranges. It writes each
 * change back through PrefUtils when the user taps a row, flips a switch or confirms a picker.
 * onCreate looks up the views, loads the stored values, builds the shared time picker and
 * schedules an ad request. onResume refreshes the login state, the baby card and the cache size.
 * One time picker and one options picker serve several rows, so the row that opened a picker is
 * kept in timeTargetView or optionsTargetView and read back when a selection arrives.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_child.content.BabyInfoContent;
import com.belvilor.android.general_child.ui.extendviews.DebugHostChangeView;
import com.belvilor.android.general_child.ui.extendviews.ManageTitleView;
import com.belvilor.android.general_child.ui.widget.CircleImageView;
import com.belvilor.android.general_child.ui.widget.SlipButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.AdvertWindow;
import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppUpdateHelper;
import unnamed.AvatarLoader;
import unnamed.BabyInfoHelper;
import unnamed.DataCleaner;
import unnamed.DownloadManager;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.ProxyCacheManager;
import unnamed.StringUtils;
import unnamed.TencentShareHelper;
import unnamed.TimeUtils;
import unnamed.ToastUtils;

/**
 * The activity is its own click, switch, ad-window, logout and baby-info listener, so each handler
 * tells its sources apart by comparing the incoming view with the stored fields.
 */
public class ManageActivity extends BaseActivity implements View.OnClickListener, BabyInfoHelper.BabyInfoCallback, AdvertWindow.AdvertWindowListener, ManageTitleView.OnLogoutListener, SlipButton.OnChangedListener {

    /**
     * Gap between neighbouring duration choices. With a start of 5 and MAX_PLAY_MINUTES of 60, the
     * loop in initSettingValues yields 5, 10, … 60, which is twelve options.
     */
    public final static int OPTION_STEP_MINUTES = 5;
    public static final int MAX_PLAY_MINUTES = 60;
    /**
     * Minute values shown and compared against when no duration has been stored yet.
     */
    public final static int DEFAULT_ONCE_PLAY_TIME = 30;
    public final static int DEFAULT_REST_TIME = 30;
    /**
     * Text shown for the start and end rows of both ranges until the user picks a time. Stored
     * picks replace them as plain strings.
     */
    public final static String DEFAULT_START_TIME = "21:00";
    public final static String DEFAULT_END_TIME = "06:00";
    /**
     * These codes fill the type field of the esetting analytics events sent from onSwitchChanged
     * and onOptionSelected.
     */
    private static final String LOG_TYPE_CLIPPING = "ctl";//时间分割
    private static final String LOG_TYPE_BANNED = "fw";//禁播提示
    private static final String LOG_TYPE_ONCE_PLAY_TIME = "mwt";//一次最多播放时间
    private static final String LOG_TYPE_REST_TIME = "rt";//休息时间
    private ManageTitleView titleView;//顶部标题
    private SlipButton clippingTimeSwitch;//时间分割SlipButton
    private SlipButton bannedTimeSwitch;//禁播提示SlipButton
    private SlipButton mobilePlaySwitch;//非WIFI下播放视频SlipButton
    private SlipButton mobileDownloadSwitch;//非WIFI下下载视频SlipButton
    private RelativeLayout clippingTimeLayout;//时间分割layout;
    private RelativeLayout bannedTimeLayout;//禁播提示layout;
    private RelativeLayout mobilePlayVideoLayout;//非WIFI下播放视频layout;
    private RelativeLayout mobileDownloadVideoLayout;//非WIFI下下载视频layout;
    private RelativeLayout clearCacheLayout;//清除缓存layout
    private RelativeLayout checkUpdateLayout;//检查更新Layout
    private TextView currentVersionText;//当前版本号TextView
    private RelativeLayout shareAppLayout;//分享应用layout
    private LinearLayout oncePlayTimeLayout;//一次最多播放时间layout
    private TextView oncePlayTimeText;//一次最多播放时间
    private LinearLayout restTimeLayout;//休息时间layout
    private TextView restTimeText;//休息时间
    /**
     * Row and label for the start (left) and end (right) of the 1to5 range, persisted under
     * flag_1to5_left_time and flag_1to5_right_time.
     */
    private LinearLayout left1to5TimeLayout;
    private TextView left1to5TimeText;
    private LinearLayout right1to5TimeLayout;
    private TextView right1to5TimeText;

    /**
     * Row and label for the start and end of the 6to7 range, persisted under flag_6to7_left_time
     * and flag_6to7_right_time.
     */
    private LinearLayout left6to7TimeLayout;
    private TextView left6to7TimeText;
    private LinearLayout right6to7TimeLayout;
    private TextView right6to7TimeText;
    private LinearLayout babyInfoLayout;//宝宝信息layout
    private LinearLayout noBabyLayout;//无宝宝信息layout
    private CircleImageView babyPhotoView;
    private TextView babyNameText;
    private TextView babyAgeText;
    private TextView editBabyText;
    private ImageView addBabyInfoImage;
    private TextView cacheSizeText;//缓存大小
    private TextView changeEnvText;//环境设置
    private LinearLayout versionRootLayout;//版本显示layout;
    private AdvertWindow adManager;//管理广告
    private View adRootView;//广告root
    private LinearLayout adContainLayout;//广告显示的layout
    /**
     * Set only in handleFirstLogin when a first-login share prompt opens. onActivityResult uses it
     * to choose which helper receives results that are not request 119 or 150. While it holds
     * "00", nothing is forwarded.
     */
    private String loginSource = "00";
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity. It delays the ad request and runs cache clearing as a posted task.
     */
    private Handler handler = new Handler();
    /**
     * Filled from R.array.switch_resolu in initSettingValues.
     */
    private List<String> resolutionNames;
    /**
     * Shared by the once-play and rest pickers. A wheel index from either picker is looked up
     * directly in this list.
     */
    private List<Integer> playTimeOptions;
    /**
     * Built once in initTimePicker and reused by all four time rows.
     */
    private TimePickerView timePicker;
    /**
     * Rebuilt by showOptionsPicker each time the once-play or rest row opens it.
     */
    private OptionsPickerView optionsPicker;
    /**
     * Row that last opened the time picker. updateTimeText writes to this row's label and
     * preference key.
     */
    private View timeTargetView;
    /**
     * Row that last opened the options picker, read by onOptionSelected to decide which duration
     * to save.
     */
    private View optionsTargetView;

    /**
     * Starts this screen and passes the caller's value under the refer extra.
     */
    public static void launch(Activity activity, String refer) {
        Intent intent = new Intent(activity, ManageActivity.class);
        intent.putExtra("refer", refer);
        activity.startActivity(intent);
    }

    /** Whether list pages may play short previews of videos by themselves; on when unset. */
    public static boolean previewable() { return PrefUtils.getBoolean("flag_preview_enable", true); }

    /**
     * This name is also passed to AdvertWindow, the share activity and the baby editor as the
     * source page.
     */
    @Override
    public String getPageName() {
        return "parents_control";
    }

    /**
     * The layout must be set before initViews looks views up by id, and the views must exist
     * before bindListeners attaches handlers to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_manage);
        initViews();
        bindListeners();
    }

    /**
     * refresh login status and cache size
     */
    @Override
    protected void onResume() {
        // Runs after onCreate and again whenever the screen returns to the foreground. Through
        // refreshLoginStatus, the baby card is also redrawn from the current session each time.
        super.onResume();
        refreshLoginStatus();
        refreshCacheSize();
    }

    /**
     * Every field that initSettingValues, initSwitchStates and initAdView read is looked up first,
     * so the four init calls must stay after the lookups.
     */
    private void initViews() {
        titleView = (ManageTitleView) findViewById(R.id.mtv_title_view);
        clippingTimeLayout = (RelativeLayout) findViewById(R.id.rl_switch_clipping_time);//时间分割开关
        bannedTimeLayout = (RelativeLayout) findViewById(R.id.rl_switch_banned_time);//禁播时间提示
        mobilePlayVideoLayout = (RelativeLayout) findViewById(R.id.rl_mobile_play_video);//播放视频开关跳转
        mobileDownloadVideoLayout = (RelativeLayout) findViewById(R.id.rl_mobile_download_video);//下载视频开关跳转
        clippingTimeSwitch = (SlipButton) findViewById(R.id.sv_switch_clipping_time);
        bannedTimeSwitch = (SlipButton) findViewById(R.id.sv_switch_banned_time);
        mobilePlaySwitch = (SlipButton) findViewById(R.id.sv_mobile_play_video);
        mobileDownloadSwitch = (SlipButton) findViewById(R.id.sv_mobile_download_video);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);//清除缓存layout
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.rl_check_update);//检查更新layout
        currentVersionText = (TextView) findViewById(R.id.tv_current_version);//当前版本号
        shareAppLayout = (RelativeLayout) findViewById(R.id.rl_share_app);//分享应用
        oncePlayTimeLayout = (LinearLayout) findViewById(R.id.ll_once_play_time);//一次播放最多的时间
        oncePlayTimeText = (TextView) findViewById(R.id.tv_once_play_time);
        restTimeLayout = (LinearLayout) findViewById(R.id.ll_rest_time);//休息时间
        restTimeText = (TextView) findViewById(R.id.tv_rest_time);
        left1to5TimeLayout = (LinearLayout) findViewById(R.id.ll_1to5_left_time);
        left1to5TimeText = (TextView) findViewById(R.id.tv_1to5_left_time);
        right1to5TimeLayout = (LinearLayout) findViewById(R.id.ll_1to5_right_time);
        right1to5TimeText = (TextView) findViewById(R.id.tv_1to5_right_time);
        left6to7TimeLayout = (LinearLayout) findViewById(R.id.ll_6to7_left_time);
        left6to7TimeText = (TextView) findViewById(R.id.tv_6to7_left_time);
        right6to7TimeLayout = (LinearLayout) findViewById(R.id.ll_6to7_right_time);
        right6to7TimeText = (TextView) findViewById(R.id.tv_6to7_right_time);

        babyInfoLayout = (LinearLayout) findViewById(R.id.ll_baby_info);//宝宝信息
        noBabyLayout = (LinearLayout) findViewById(R.id.ll_none_baby);//无宝宝信息
        babyPhotoView = (CircleImageView) findViewById(R.id.iv_baby_photo);
        babyNameText = (TextView) findViewById(R.id.tv_baby_name);
        babyAgeText = (TextView) findViewById(R.id.tv_baby_age);
        editBabyText = (TextView) findViewById(R.id.tv_edit_baby);
        addBabyInfoImage = (ImageView) findViewById(R.id.iv_add_baby_info);

        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);//缓存大小
        changeEnvText = (TextView) findViewById(R.id.tv_change_ev);//环境设置
        versionRootLayout = (LinearLayout) findViewById(R.id.ll_version_root);
        // The environment entry is visible only when AppConfig.isDebug is true, so its branch in
        // onClick can only be reached then.
        changeEnvText.setVisibility(AppConfig.isDebug ? View.VISIBLE : View.GONE);

        initSettingValues();
        initSwitchStates();
        initTimePicker();
        initAdView();
    }

    /**
     * Shows the baby card when the session has a user with baby info, and otherwise shows the
     * placeholder with the add button. Without an avatar URL, the fallback image depends on
     * gender: only the exact string girl picks the lady avatar, and any other value, null
     * included, picks the man avatar.
     */
    private void refreshBabyInfo() {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if (userInfo != null && userInfo.getBabyInfo() != null) { // 展示宝宝信息
            babyInfoLayout.setVisibility(View.VISIBLE);
            noBabyLayout.setVisibility(View.GONE);
            Baby baby = userInfo.getBabyInfo();
            babyNameText.setText(baby.nickname);
            // A missing or empty age is shown as an empty label instead of leaving the previous
            // text.
            babyAgeText.setText(StringUtils.isNotEmpty(baby.age) ? baby.age : "");
            if (StringUtils.isNotEmpty(baby.avatar)) {
                AvatarLoader.load(baby.avatar, babyPhotoView);
            } else {
                if ("girl".equals(baby.gender)) {
                    babyPhotoView.setImageResource(R.drawable.ic_baby_lady_avatar);
                } else {
                    babyPhotoView.setImageResource(R.drawable.ic_baby_man_avatar);
                }
            }
        } else { // 不展示宝宝信息
            babyInfoLayout.setVisibility(View.GONE);
            noBabyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * refresh login status
     */
    private void refreshLoginStatus() {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // A user counts as logged in only when one exists and isSidUser() is false. No user, or a
        // sid user, gives the logged-out title.
        if (userInfo != null && !userInfo.isSidUser()) {
            titleView.setLoginStatus(true);
        } else {
            titleView.setLoginStatus(false);
        }

        // 刷新宝宝信息
        refreshBabyInfo();
    }

    /**
     * init setting values
     */
    private void initSettingValues() {
        // Both lists are created anew, so a second call replaces their contents rather than
        // appending to them.
        resolutionNames = new ArrayList<String>();
        playTimeOptions = new ArrayList<Integer>();
        for (String resolution : activity.getResources().getStringArray(R.array.switch_resolu)) {
            resolutionNames.add(resolution);
        }
        // Builds the minute choices 5 to 60. Index 0 is 5 and index 11 is 60, so wheel index n
        // means 5 + 5n minutes; for example, index 5 is 30.
        for (int i = 5; i <= MAX_PLAY_MINUTES; i += OPTION_STEP_MINUTES) {
            playTimeOptions.add(i);
        }
        // Missing keys fall back to the constants, so a fresh install shows 30分钟 for both
        // durations and 21:00 to 06:00 for both ranges.
        int onceTime = PrefUtils.getInt("flag_once_play_time", DEFAULT_ONCE_PLAY_TIME);
        int restTime = PrefUtils.getInt("flag_rest_time", DEFAULT_REST_TIME);
        String left1to5Time = PrefUtils.getString("flag_1to5_left_time", DEFAULT_START_TIME);
        String right1to5Time = PrefUtils.getString("flag_1to5_right_time", DEFAULT_END_TIME);
        String left6to7Time = PrefUtils.getString("flag_6to7_left_time", DEFAULT_START_TIME);
        String right6to7Time = PrefUtils.getString("flag_6to7_right_time", DEFAULT_END_TIME);

        oncePlayTimeText.setText(formatMinutes(onceTime));
        restTimeText.setText(formatMinutes(restTime));
        left1to5TimeText.setText(left1to5Time);
        right1to5TimeText.setText(right1to5Time);
        left6to7TimeText.setText(left6to7Time);
        right6to7TimeText.setText(right6to7Time);
        currentVersionText.setText("V" + Application.getInstance().getVersionName());
    }

    /**
     * refresh cache size
     */
    private void refreshCacheSize() {
        // Adds the size of the image loader's disk cache folder to the size of the proxy cache
        // folder. A total above 1024 is formatted by DataCleaner.formatSize. A total of 1024 or
        // less leaves the label blank. An exception is logged and leaves the label unchanged.
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Without an initialised ImageLoader, there is no disk cache folder to read. The label is
        // cleared, and the proxy cache is not counted either.
        if (imageLoader.isInited()) {
            File cacheDir = imageLoader.getDiscCache().getDirectory();
            try {
                double cacheSize = (double) DataCleaner.getFolderSize(cacheDir) + DataCleaner.getFolderSize(new File(ProxyCacheManager.getInstance().getCacheDir()));
                if (cacheSize > 1024) {
                    cacheSizeText.setText(DataCleaner.formatSize(cacheSize));
                } else {
                    cacheSizeText.setText("");
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        } else {
            cacheSizeText.setText("");
        }
    }

    /**
     * clear cache
     */
    private void clearCache() {
        // Runs as a posted task rather than inside the click callback. The size is refreshed only
        // after both caches are cleared, so the label shows the emptied folders before the toast
        // appears.
        handler.post(() -> {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (imageLoader.isInited()) {
                imageLoader.clearDiskCache();
            }
            ProxyCacheManager.getInstance().clearCache();
            refreshCacheSize();
            ToastUtils.show(activity, "缓存已经全部清空", Toast.LENGTH_SHORT);
        });
    }

    private void initSwitchStates() {
        // All four switches start off when nothing is stored. The keys are the same ones
        // onSwitchChanged writes and onClick reads, which keeps the switches and the stored flags
        // in step.
        clippingTimeSwitch.setChecked(PrefUtils.getBoolean("flag_switch_clipping_time", false));
        bannedTimeSwitch.setChecked(PrefUtils.getBoolean("flag_switch_banned_time", false));
        mobilePlaySwitch.setChecked(PrefUtils.getBoolean("flag_switch_mobile_play", false));
        mobileDownloadSwitch.setChecked(PrefUtils.getBoolean("flag_switch_mobile_down_load", false));
    }

    private void initTimePicker() {
        // Every confirmed time goes to updateTimeText, which finds the row through timeTargetView.
        // The type array enables only the hour and minute wheels (year, month, day, hour, minute,
        // second order), which matches the 时 and 分 labels in the same slots. The start date is the
        // clock time when the picker is built, not the row's stored value.
        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                updateTimeText(date);
            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setDate(Calendar.getInstance())
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(16)
                .setTitleSize(16)
                .setSubCalSize(13)
                .setBgColor(getResources().getColor(R.color.main_bg))
                .setCancelColor(getResources().getColor(R.color.black))
                .setSubmitColor(getResources().getColor(R.color.white))
                .setTitleBg(R.drawable.bg_half_top_corner_tittle_bar)
                .setCancelBg(R.drawable.bg_corner_mbg_20)
                .setSubmitBg(R.drawable.bg_corner_btn_green_20)
                .isCyclic(true)
                .isDialog(false)
                .setOutSideCancelable(true)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLUE)
                .setLabel("", "", "", "时", "分", "")
                .gravity(Gravity.CENTER)
                .build();
    }

    private void initAdView() {
        // The ad is requested 500 ms after setup. Its view arrives through addAdWindowView, or the
        // slot is hidden through onAdWindowClosed.
        adRootView = findViewById(R.id.view_ad_root);
        adContainLayout = (LinearLayout) findViewById(R.id.ll_ad_contain);
        adManager = new AdvertWindow(activity, this, getPageName());
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adManager.requestAd();
                }
            }, 500);
        }
    }

    /**
     * bind listeners
     */
    private void bindListeners() {
        // Both the row layouts and the switches get listeners. Tapping a row calls setChecked on
        // its switch, while the switch's own change reaches onSwitchChanged.
        titleView.setOnLogoutListener(this);
        clippingTimeLayout.setOnClickListener(this);
        bannedTimeLayout.setOnClickListener(this);
        mobilePlayVideoLayout.setOnClickListener(this);
        mobileDownloadVideoLayout.setOnClickListener(this);
        clippingTimeSwitch.setOnChangedListener(this);
        bannedTimeSwitch.setOnChangedListener(this);
        mobilePlaySwitch.setOnChangedListener(this);
        mobileDownloadSwitch.setOnChangedListener(this);
        clearCacheLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        oncePlayTimeLayout.setOnClickListener(this);
        restTimeLayout.setOnClickListener(this);
        left1to5TimeLayout.setOnClickListener(this);
        right1to5TimeLayout.setOnClickListener(this);
        left6to7TimeLayout.setOnClickListener(this);
        right6to7TimeLayout.setOnClickListener(this);
        changeEnvText.setOnClickListener(this);
        editBabyText.setOnClickListener(this);
        addBabyInfoImage.setOnClickListener(this);
    }

    /**
     * Click listener
     */
    @Override
    public void onClick(View v) {
        // Each of the four switch rows sets its switch to the opposite of the stored flag, not of
        // the switch's drawn state, so the preference decides the new value.
        if (v == clippingTimeLayout) {//时间分割开关
            clippingTimeSwitch.setChecked(!PrefUtils.getBoolean("flag_switch_clipping_time", false));
        } else if (v == bannedTimeLayout) {//禁播时间提示
            bannedTimeSwitch.setChecked(!PrefUtils.getBoolean("flag_switch_banned_time", false));
        } else if (v == mobilePlayVideoLayout) {//播放视频开关跳转
            mobilePlaySwitch.setChecked(!PrefUtils.getBoolean("flag_switch_mobile_play", false));
        } else if (v == mobileDownloadVideoLayout) {//下载视频跳转
            mobileDownloadSwitch.setChecked(!PrefUtils.getBoolean("flag_switch_mobile_down_load", false));
        } else if (v == checkUpdateLayout) {//检查更新
            // The update check runs only on API level 14 or higher. On older devices the tap does
            // nothing.
            if (Build.VERSION.SDK_INT >= 14) {
                AppUpdateHelper.checkUpgrade(activity, true);
            }
        } else if (v == shareAppLayout) {//分享应用
            BlutoothShareActivity.start(this, getPageName());
        } else if (v == clearCacheLayout) {//清空缓存
            clearCache();
        } else if (v == editBabyText || v == addBabyInfoImage) {
            EditBabyInfoActivity.start(activity, getPageName());
        } else if (v == oncePlayTimeLayout) {
            // Both duration pickers stay closed until the clipping flag is stored as true. Until
            // then, the R.string.open_clipping_time toast is shown instead.
            if (!PrefUtils.getBoolean("flag_switch_clipping_time", false)) {
                ToastUtils.show(activity, getResources().getString(R.string.open_clipping_time), Toast.LENGTH_SHORT);
            } else {
                showOptionsPicker(v);
            }
        } else if (v == restTimeLayout) {
            if (!PrefUtils.getBoolean("flag_switch_clipping_time", false)) {
                ToastUtils.show(activity, getResources().getString(R.string.open_clipping_time), Toast.LENGTH_SHORT);
            } else {
                showOptionsPicker(v);
            }
        } else if (v == left1to5TimeLayout) {
            showTimePicker(v);
        } else if (v == right1to5TimeLayout) {
            showTimePicker(v);
        } else if (v == left6to7TimeLayout) {
            showTimePicker(v);
        } else if (v == right6to7TimeLayout) {
            showTimePicker(v);
        } else if (v == changeEnvText) {//debug高级设置
            // Adds the debug host view on top of the window's content frame. Each tap adds another
            // instance.
            DebugHostChangeView hostChangeView = new DebugHostChangeView(activity);
            ((ViewGroup) activity.getWindow().findViewById(android.R.id.content)).addView(hostChangeView);
        }
    }

    /**
     * 开关状态改变
     */
    @Override
    public void onSwitchChanged(View v, boolean checkState) {
        // Each switch writes its own flag. The two time-limit switches also log an esetting event
        // whose dfrom and dto are derived from checkState as 0 or 1; turning a switch on logs
        // dfrom:0 and dto:1.
        if (v == clippingTimeSwitch) {//时间分割开关
            PrefUtils.putBoolean("flag_switch_clipping_time", checkState);
            Analytics.getInstance().trackEvent("esetting", new String[]{"type:" + LOG_TYPE_CLIPPING, "dfrom:" + (checkState ? 0 : 1), "dto:" + (checkState ? 1 : 0)});
        } else if (v == bannedTimeSwitch) {//禁播时间开关
            PrefUtils.putBoolean("flag_switch_banned_time", checkState);
            Analytics.getInstance().trackEvent("esetting", new String[]{"type:" + LOG_TYPE_BANNED, "dfrom:" + (checkState ? 0 : 1), "dto:" + (checkState ? 1 : 0)});
        } else if (v == mobilePlaySwitch) {//非wifi播放开关
            PrefUtils.putBoolean("flag_switch_mobile_play", checkState);
        } else if (v == mobileDownloadSwitch) {//非wifi下载开关
            PrefUtils.putBoolean("flag_switch_mobile_down_load", checkState);
            // Turning mobile download on starts all downloads. Turning it off stops them only
            // while KeepDownloadService is reported as running.
            if (checkState) {
                DownloadManager.getInstance().startAll();
            } else {
                if (Application.isServiceRunning(activity, KeepDownloadService.class.getName())) {
                    DownloadManager.getInstance().stopAll();
                }
            }
        }
    }

    private void showTimePicker(View targetView) {
        // The shared picker's callback receives only the date, so the requesting row is recorded
        // before showing it.
        timeTargetView = targetView;
        timePicker.show();
    }

    private void showOptionsPicker(View targetView) {
        // For these two rows, the picker is rebuilt with setSelectOptions(0), so its wheel starts
        // at the first choice (5 minutes) on every opening. Both rows share the same options list.
        if (targetView == oncePlayTimeLayout || targetView == restTimeLayout) {
            optionsPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    onOptionSelected(options1);
                }
            }).setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setDividerType(WheelView.DividerType.WRAP)
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLUE) //设置选中项文字颜色
                    .setContentTextSize(16)//设置内容文字大小
                    .setBgColor(getResources().getColor(R.color.main_bg))
                    .setCancelColor(getResources().getColor(R.color.black))
                    .setSubmitColor(getResources().getColor(R.color.white))
                    .setTitleBg(R.drawable.bg_half_top_corner_tittle_bar)
                    .setCancelBg(R.drawable.bg_corner_mbg_20)
                    .setSubmitBg(R.drawable.bg_corner_btn_green_20)
                    .setCyclic(false, false, false)//循环与否
                    .setOutSideCancelable(true)//点击外部dismiss
                    .isDialog(false)//不显示为对话框样式
                    .setContentTextSize(16)
                    .setSelectOptions(0)
                    .setLabels("分钟", "", "")
                    .build();
            // playTimeOptions becomes the only wheel, so options1 in the callback is an index into
            // that list.
            optionsPicker.setPicker(playTimeOptions);
        }
        // Set after building and before show, so onOptionSelected sees the row that opened this
        // picker.
        optionsTargetView = targetView;
        optionsPicker.show();
    }

    private void updateTimeText(Date date) {
        // The chosen time is formatted once, then both shown and stored under the key of the row
        // in timeTargetView. If no row matches, nothing changes.
        String timeText = TimeUtils.formatHourMinute(date);
        if (timeTargetView == left1to5TimeLayout) {
            left1to5TimeText.setText(timeText);
            PrefUtils.putString("flag_1to5_left_time", timeText);
        } else if (timeTargetView == right1to5TimeLayout) {
            right1to5TimeText.setText(timeText);
            PrefUtils.putString("flag_1to5_right_time", timeText);
        } else if (timeTargetView == left6to7TimeLayout) {
            left6to7TimeText.setText(timeText);
            PrefUtils.putString("flag_6to7_left_time", timeText);
        } else if (timeTargetView == right6to7TimeLayout) {
            right6to7TimeText.setText(timeText);
            PrefUtils.putString("flag_6to7_right_time", timeText);
        }
    }

    /**
     * Maps the wheel index to minutes through playTimeOptions; for example, index 3 gives 20,
     * shown as 20分钟. The event reads the old stored value before putInt overwrites it, so dfrom is
     * the previous setting and dto the new one. Storing first would log the same value twice.
     */
    private void onOptionSelected(int selectedOption) {
        if (optionsTargetView == oncePlayTimeLayout) {
            int onceTime = playTimeOptions.get(selectedOption);
            oncePlayTimeText.setText(formatMinutes(onceTime));
            Analytics.getInstance().trackEvent("esetting", new String[]{"type:" + LOG_TYPE_ONCE_PLAY_TIME, "dfrom:" + PrefUtils.getInt("flag_once_play_time", DEFAULT_ONCE_PLAY_TIME), "dto:" + onceTime});
            PrefUtils.putInt("flag_once_play_time", onceTime);
        } else if (optionsTargetView == restTimeLayout) {
            int restTime = playTimeOptions.get(selectedOption);
            restTimeText.setText(formatMinutes(restTime));
            Analytics.getInstance().trackEvent("esetting", new String[]{"type:" + LOG_TYPE_REST_TIME, "dfrom:" + PrefUtils.getInt("flag_rest_time", DEFAULT_REST_TIME), "dto:" + restTime});
            PrefUtils.putInt("flag_rest_time", restTime);
        }
    }

    /**
     * Appends the minute unit to the number, so 30 becomes 30分钟. The result is used for both
     * duration labels.
     */
    private String formatMinutes(int minutes) {
        return String.valueOf(minutes) + "分钟";
    }

    /**
     * Result of activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 119 with RESULT_OK runs the first-login handling, redraws the login state and
        // reloads baby info. Request 150 with RESULT_OK only redraws. Any other result goes to the
        // share or auth helper chosen by loginSource. The base class receives every result last.
        if (requestCode == 119 && resultCode == Activity.RESULT_OK) {// 第三方登录
            handleFirstLogin(Session.getInstance().getCurUserInfo());
            refreshLoginStatus();
            // This activity is the callback, so the reload ends in onSuccess or onFailure, and
            // both redraw the baby card.
            new BabyInfoHelper().loadBabyInfo(this, "get_baby_info", false, this);
        } else if (requestCode == 150 && resultCode == Activity.RESULT_OK) {
            refreshLoginStatus();
        } else if ("00".equals(loginSource)) {
        } else if ("01".equals(loginSource)) {
            TencentShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if ("03".equals(loginSource)) {
            SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * handle first login
     */
    private void handleFirstLogin(UserInfo userInfo) {
        // Returns early when the activity is finishing or there is no user. The share prompt opens
        // only while both first-login flags are still true. flag_first_login is cleared on every
        // call that passes the guard, so the prompt can appear at most once until that flag is
        // reset.
        if (isFinishing() || userInfo == null) {
            return;
        }
        if (PrefUtils.getBoolean("flag_first_login", true) && PrefUtils.getBoolean("flag_first_login_share", true)) {
            // Source 01 shares to target 4, 02 to target 1 and 03 to target 3. Any other source
            // still sets loginSource but opens nothing.
            loginSource = userInfo.source;
            if ("01".equals(userInfo.source)) {
                BlutoothShareActivity.shareToTarget(this, 4, getPageName());
            } else if ("02".equals(userInfo.source)) {
                BlutoothShareActivity.shareToTarget(this, 1, getPageName());
            } else if ("03".equals(userInfo.source)) {
                BlutoothShareActivity.shareToTarget(this, 3, getPageName());
            }
        }
        PrefUtils.putBoolean("flag_first_login", false);
    }

    /**
     * onLogout
     */
    @Override
    public void onLogout() {
        // Redraws the title at once, then reloads baby info so the card updates when the helper
        // answers.
        refreshLoginStatus();
        new BabyInfoHelper().loadBabyInfo(this, "get_baby_info", false, this);
    }

    @Override
    public void addAdWindowView(View adView) {
        // A null view is handled like a close. Otherwise the ad takes the version card's measured
        // height so both cards match. Before layout that height is 0, and the set_card_height
        // dimension is used instead. Old views are removed first so only one ad is shown.
        if (!isFinishing()) {
            if (adView == null) {
                onAdWindowClosed();
            } else {
                adRootView.setVisibility(View.VISIBLE);
                int height = versionRootLayout.getMeasuredHeight();
                if (height <= 0) {
                    height = activity.getResources().getDimensionPixelSize(R.dimen.set_card_height);
                }
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.height = height;
                adView.setLayoutParams(layoutParams);
                adContainLayout.removeAllViews();
                adContainLayout.addView(adView);
            }
        }
    }

    /**
     * This page answers false to AdvertWindow's force-app query, and addForceAppView does nothing
     * here.
     */
    @Override
    public boolean canShowForceApp() {
        return false;
    }

    @Override
    public void addForceAppView(View appView) {

    }

    @Override
    public void onAdWindowClosed() {
        // Guarded by isFinishing, as addAdWindowView is, so a late callback does not touch the
        // views of a closing screen.
        if (!isFinishing()) {
            adContainLayout.removeAllViews();
            adRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Success and failure both redraw from the session. After a failed load, the card still shows
     * whatever baby info the session holds, or the placeholder.
     */
    @Override
    public void onSuccess(String key, BabyInfoContent obj) {
        refreshBabyInfo();
    }

    /**
     * No error is shown on failure. The card is only redrawn from current session data.
     */
    @Override
    public void onFailure(String key) {
        refreshBabyInfo();
    }
}
