/*
 * Shows a bottom sheet of share targets and sends a video, playlist, topic, live stream, generic
 * link or the app itself to WeChat, QQ, Qzone, Weibo, the clipboard or Bluetooth. Callers open it
 * through the static start methods, which put the content and a share_type into the intent. A deep
 * link with a type query parameter skips the sheet and shares at once. onCreate reads the intent
 * into the content fields and builds the target list from the configured app keys. Each grid tap
 * maps the item's label to a TARGET constant and hands it to the share method for the current
 * shareType. A share method that passes its early checks saves the type and target to preferences
 * and sends a tracking event. QQ and Qzone results return through onActivityResult, which forwards
 * them to the Tencent helper and closes the sheet.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.account.auth.thirdparty.SinaAuth;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppInfoAdapter;
import unnamed.AppUrls;
import unnamed.AvatarLoader;
import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.RequestParams;
import unnamed.SessionException;
import unnamed.ShareInfo;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.TencentShareHelper;
import unnamed.WeixinShareHelper;

/**
 * 分享界面。
 */
public class BlutoothShareActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * These are the content kinds held in shareType. The value comes from the start method used or
     * from the deep-link host, and the same numbers are saved under "flag_share_type". Values 7, 8
     * and 9 are written only as literals, by shareToTarget, shareLiveFromActivity and shareCommon
     * respectively.
     */
    public static final int TYPE_APP = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PLAYLIST = 2;
    public static final int TYPE_COMMON_URL = 3;
    public static final int TYPE_TOPIC = 4;
    public static final int TYPE_RESERVED_5 = 5;
    public static final int TYPE_LIVE = 6;
    public static final int TYPE_RESERVED_7 = 7;
    public static final int TYPE_RESERVED_8 = 8;
    public static final int TYPE_RESERVED_9 = 9;

    /**
     * These are the share destinations, chosen from the tapped label or the deep-link type
     * parameter. The number is also put into the appfrom part of every share URL and saved as
     * "flag_share_source_type", so changing a value changes the links sent out. No target uses 5.
     */
    public static final int TARGET_WECHAT = 0;
    public static final int TARGET_WECHAT_MOMENTS = 1;
    public static final int TARGET_QQ = 2;
    public static final int TARGET_WEIBO = 3;
    public static final int TARGET_QZONE = 4;
    public static final int TARGET_TENCENT_WEIBO = 6;
    public static final int TARGET_BLUETOOTH = 7;
    public static final int TARGET_TIEBA = 8;
    public static final int TARGET_DOUBAN = 9;
    public static final int TARGET_COPY_LINK = 10;
    public static final int TARGET_GROUP = 11;


    /**
     * These static fields are computed once, when the class loads. A later change to the
     * "flag_base_share_url" preference therefore does not reach these URLs while the class stays
     * loaded.
     */
    private static final String API_BASE_URL = AppUrls.getInstance().getApiHost();
    /**
     * Formatted with (wid, target). For example, wid "abc" with TARGET_QQ gives
     * ...&wid=abc&appfrom=2&platform=... The base is the "flag_base_share_url" preference, with
     * the API host passed as the fallback value.
     */
    private static String VIDEO_SHARE_URL = PrefUtils.getString("flag_base_share_url", API_BASE_URL)
            + "vshare/index.php?source=mobileclient&appname=" + AppConfig.appName + "&wid=%s&appfrom=%s&platform=" + AppConfig.platform;

    /**
     * Video cover images are addressed by appending the wid directly to this prefix, as the QQ and
     * Qzone branches of shareVideo do.
     */
    private static final String IMAGE_BASE_URL = AppUrls.getInstance().getPicStatHost() + "is/img/";
    /**
     * Takes three placeholders: playlist id, target, then type. Every caller here passes
     * "playlist" as the type, so TARGET_WECHAT_MOMENTS yields
     * appfrom=<platform>-<appName>-1&type=playlist.
     */
    private static String PLAYLIST_SHARE_URL = PrefUtils.getString("flag_base_share_url", API_BASE_URL)
            + "vshare/playlist.php?source=mobileclient&playlistid=%s&appfrom=" + AppConfig.platform + "-" + AppConfig.appName + "-%s&type=%s&platform=" + AppConfig.platform;
    /**
     * Built on the API host directly rather than on the share-URL preference. shareTopic formats
     * it with (cid, target).
     */
    private static String CHANNEL_SHARE_URL = AppUrls.getInstance().getApiHost() + "channel?source=mobileclient&cid=%s&appfrom=" + AppConfig.platform + "-" + AppConfig.appName + "-%s&platform=" + AppConfig.platform;
    /**
     * The live share methods format it with (lsid, uid, target).
     */
    private static String LIVE_SHARE_URL = PrefUtils.getString("flag_base_share_url", API_BASE_URL)
            + "share/live.html?lsid=%s&uid=%s&source=mobileclient&appfrom=" + AppConfig.platform + "-" + AppConfig.appName + "-%s&platform=" + AppConfig.platform;
    /**
     * This string holds no format placeholder, so the String.format calls that pass
     * AppConfig.appName return it unchanged.
     */
    private static final String DEFAULT_ICON_URL = AppUrls.getInstance().getStaticHost() + "icon/child-20170327.jpg";
    /**
     * The page shared for the app itself. Its one placeholder takes the target number; for
     * example, TARGET_COPY_LINK yields appfrom=10.
     */
    private static final String SHARE_PAGE_URL = PrefUtils.getString("flag_base_share_url", API_BASE_URL)
            + "static/child/share.html?source=mobileclient&appname=" + AppConfig.appName + "&appfrom=%s&platform=" + AppConfig.platform;

    /**
     * A value of 0 triggers the orientation handling in initViews. Only startWithVideoScreenMode
     * puts "screen_mode", so every other launch keeps the default of 1.
     */
    private int screenMode = 1;

    public LinearLayout shareLayout;
    public GridView shareGrid;
    public AppInfoAdapter shareAdapter;

    /**
     * On the extras path these are replaced by getStringExtra, which gives null when the caller
     * did not put them; start and startWithTopic never put channelWid. Both values are only
     * concatenated into tracking strings.
     */
    private String refer = "";
    private String channelWid = "";

    /**
     * The target of the last grid tap, reset on every tap. onActivityResult reads it to choose
     * which helper receives the result, so it must still hold the tapped target when that result
     * arrives.
     */
    private int selectedTarget = -1;

    /**
     * The playlist from fetchVideoPlayList. It starts as the passed playlist, if any, and is
     * replaced by the server reply when a video is shared.
     */
    private PlayList fetchedPlayList;
    /**
     * parseIntent fills at most one of these content fields, the one matching shareType;
     * commonShare can also be built from a deep link.
     */
    private PlayList playList;
    private Live live;
    private Video video;
    private Topic topic;
    private ShareInfo commonShare;
    private int shareType;
    /**
     * The target from the deep link's type parameter. A value of -1 shows the sheet normally; any
     * other value shares immediately without building views.
     */
    private int linkShareType = -1;


    /**
     * 启动分享主页
     */
    public static void start(Context context, String refer) {
        // Only an Activity can open this screen; with any other Context the intent is built and
        // then dropped. No share_type is put, so parseIntent falls back to TYPE_APP.
        Intent intent = new Intent(context, BlutoothShareActivity.class);
        intent.putExtra("refer", refer);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 147);
            ((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
        }
    }

    /**
     * 开启分享主页_Topic
     */
    public static void startWithTopic(Context context, Topic topic, String refer, int shareType) {
        // parseIntent reads the topic back only when shareType is TYPE_TOPIC. A mismatched
        // shareType leaves every content field null, and the chosen share method then returns
        // early.
        Intent intent = new Intent(context, BlutoothShareActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("refer", refer);
        intent.putExtra("share_type", shareType);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 147);
            ((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
        }
    }

    /**
     * 开启分享主页_Video
     */
    public static void startWithVideo(Context context, Video video, String refer, String channelWid, int shareType) {
        // channelWid is reported as "tid" in the video tracking event. The video is read only when
        // shareType is TYPE_VIDEO.
        Intent intent = new Intent(context, BlutoothShareActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("refer", refer);
        intent.putExtra("share_type", shareType);
        intent.putExtra("channelWid", channelWid);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 147);
            ((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
        }
    }

    /**
     * 开启分享主页_PlayList
     */
    public static void startWithPlayList(Context context, PlayList playList, String refer, String channelWid, int shareType) {
        // The playlist is read only when shareType is TYPE_PLAYLIST. A non-null playlist also
        // triggers fetchVideoPlayList in initViews.
        Intent intent = new Intent(context, BlutoothShareActivity.class);
        intent.putExtra("playlist", playList);
        intent.putExtra("refer", refer);
        intent.putExtra("share_type", shareType);
        intent.putExtra("channelWid", channelWid);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 147);
            ((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
        }
    }

    /**
     * 开启分享主页_通用url
     */
    public static void startWithCommonShare(Context context, ShareInfo commonShare, String refer, int shareType) {
        // commonShare is read only for TYPE_COMMON_URL. shareCommon needs a non-empty id, or it
        // closes the sheet without sharing.
        Intent intent = new Intent(context, BlutoothShareActivity.class);
        intent.putExtra("common_share", commonShare);
        intent.putExtra("refer", refer);
        intent.putExtra("share_type", shareType);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 147);
            ((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
        }
    }

    /**
     * 开启分享主页_Live
     */
    public static void startWithLive(Context context, Live live, String refer, String channelWid, int shareType) {
        // The live object is read only when shareType is TYPE_LIVE.
        Intent intent = new Intent(context, BlutoothShareActivity.class);
        intent.putExtra("live", live);
        intent.putExtra("refer", refer);
        intent.putExtra("share_type", shareType);
        intent.putExtra("channelWid", channelWid);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 147);
            ((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
        }
    }

    /**
     * Same as startWithVideo, plus screen_mode; a value of 0 makes initViews apply the auto-rotate
     * preference.
     */
    public static void startWithVideoScreenMode(Context context, Video video, String refer, String channelWid, int shareType, int screenMode) {
        Intent intent = new Intent(context, BlutoothShareActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("refer", refer);
        intent.putExtra("share_type", shareType);
        intent.putExtra("channelWid", channelWid);
        intent.putExtra("screen_mode", screenMode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 147);
            ((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. parseIntent fills shareType, linkShareType and the content that
        // preloadIcon and initViews read. If initViews ran first, it would see the default
        // TYPE_APP and -1 and always show the app-share sheet.
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        setContentView(R.layout.layer_blutooth_share);
        parseIntent();
        preloadIcon();
        initViews();
    }

    /**
     * Starts loading the common-share icon URL, which is held in commonShare.name, into the image
     * cache. shareCommon's cache lookup can then find it for WeChat; when it is not found, the
     * WeChat card falls back to the app icon.
     */
    private void preloadIcon() {
        if (null != commonShare) {
            if (StringUtils.isNotEmpty(commonShare.name)) {
                AvatarLoader.load(commonShare.name, (ImageLoadingListener) null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the deep-link path refer keeps its initial "", so the source tag is empty.
        Analytics.getInstance().trackPageView(new String[]{"refer:" + getPageId(), "source:" + refer});
    }

    /**
     * 解析启动参数
     */
    private void parseIntent() {
        // There are two sources. When the intent carries a data Uri, the extras are ignored
        // entirely, so refer, channelWid and screenMode keep their defaults.
        Intent intentFrom = this.getIntent();
        if (null != intentFrom) {
            Uri uri = intentFrom.getData();
            if (null != uri) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String typeString = uri.getQueryParameter("type");
                // Only the "waquchild" scheme is handled. Any other Uri leaves shareType at
                // TYPE_APP and linkShareType at -1, so the normal app-share sheet opens.
                if ("waquchild".equals(scheme)) {
                    if (!StringUtils.isEmpty(typeString)) {
                        try {
                            // A non-numeric type is logged and ignored. linkShareType then stays
                            // -1, so the sheet is shown instead of sharing directly.
                            linkShareType = Integer.valueOf(typeString);
                        } catch (NumberFormatException e) {
                            LogUtils.logError(e);
                        }
                    }
                    if ("share.url".equals(host)) {
                        shareType = TYPE_COMMON_URL;
                        // Query parameters are stored in ShareInfo fields that differ from their
                        // names: id gets the link, name the icon URL, url the title, imageUrl the
                        // description and description the callback. shareCommon and preloadIcon
                        // read the fields with this same mapping, so both sides must change
                        // together.
                        commonShare = new ShareInfo();
                        commonShare.id = uri.getQueryParameter("url");
                        commonShare.name = uri.getQueryParameter("icon");
                        commonShare.url = uri.getQueryParameter("title");
                        commonShare.imageUrl = uri.getQueryParameter("desc");
                        commonShare.description = uri.getQueryParameter("callback");
                    } else if ("share.app".equals(host)) {
                        // An unknown host also leaves shareType at TYPE_APP. If such a link
                        // carries a type, initViews still sends it to shareByTarget.
                        shareType = TYPE_APP;
                    }
                }

            } else {
                refer = intentFrom.getStringExtra("refer");
                channelWid = intentFrom.getStringExtra("channelWid");
                // A missing share_type falls back to TYPE_APP, which is what plain start produces.
                shareType = intentFrom.getIntExtra("share_type", TYPE_APP);
                screenMode = intentFrom.getIntExtra("screen_mode", 1);

                // Only the object matching shareType is read. Any other object passed in is
                // ignored.
                if (shareType == TYPE_VIDEO) {
                    video = (Video) intentFrom.getSerializableExtra("video");
                } else if (shareType == TYPE_PLAYLIST) {
                    playList = (PlayList) intentFrom.getSerializableExtra("playlist");
                } else if (shareType == TYPE_TOPIC) {
                    topic = (Topic) intentFrom.getSerializableExtra("topic");
                } else if (shareType == TYPE_LIVE) {
                    live = (Live) intentFrom.getSerializableExtra("live");
                } else if (shareType == TYPE_COMMON_URL) {
                    commonShare = (ShareInfo) intentFrom.getSerializableExtra("common_share");
                }
            }
        }
    }

    private void initViews() {
        // Deep-link path. shareType can only be TYPE_COMMON_URL or TYPE_APP here. The share is
        // sent before any view is looked up, so shareLayout stays null and exitWithAnimation just
        // finishes.
        if (linkShareType != -1) {
            if (shareType == TYPE_COMMON_URL) {
                shareCommon(linkShareType);
            } else if (shareType == TYPE_APP) {
                shareByTarget(linkShareType);
            }

            // A Weibo share stays open so that onActivityResult can pass the result to SinaAuth
            // and then close, through its linkShareType check. The isFinishing test skips this
            // when shareCommon has already closed on invalid input.
            if (linkShareType != TARGET_WEIBO) {
                if (!this.isFinishing()) {
                    exitWithAnimation(false);
                }
            }
        } else {

            // In screen mode 0, the user's auto-rotate preference picks sensor orientation when
            // true and forced landscape when false. If the session lookup fails, userInfo stays
            // null and is still passed to the preference read.
            if (screenMode == 0) {
                UserInfo userInfo = null;
                try {
                    userInfo = Session.getInstance().getUserInfo();
                } catch (SessionException e1) {
                    LogUtils.logError(e1);
                }

                if (PrefUtils.getBoolean(userInfo, "flag_pre_auto_rotate", true)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            shareLayout = (LinearLayout) findViewById(R.id.layout_share_grid);
            shareGrid = (GridView) findViewById(R.id.gv_share_view);
            shareAdapter = new AppInfoAdapter(this);
            shareGrid.setAdapter(shareAdapter);
            // The labels in this list must match the strings tested in onItemClick, because taps
            // are mapped by label text, not by position. buildShareList always adds the copy-link
            // entry, so the list is never empty.
            List<AppInfo> appInfos = buildShareList();
            if (!ToastUtils.isEmpty(appInfos)) {
                shareAdapter.setItems(appInfos);
                shareAdapter.notifyDataSetChanged();
            }
            bindListeners();

            // Posted to the view's queue, so the slide-in starts after onCreate has returned
            // rather than inside it.
            shareLayout.post(new Runnable() {

                @Override
                public void run() {
                    shareLayout.startAnimation(AnimationUtils.loadAnimation(BlutoothShareActivity.this, R.anim.slide_in_bottom));
                }
            });

            // Only a video or playlist share starts the playlist fetch.
            if (video != null || playList != null) {
                fetchVideoPlayList();
            }
        }

    }

    private void bindListeners() {
        // Tapping layout_content closes the sheet the same way Back does.
        shareGrid.setOnItemClickListener(this);
        findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reset so that a label matching no branch leaves -1. Each share method then receives -1;
        // its switch has no case for it, but the flags and tracking are still written once the
        // early checks pass.
        selectedTarget = -1;

        List<AppInfo> items = shareAdapter.getItems();
        AppInfo item = items.get(position);

        // Dispatch depends on the exact label text from buildShareList. Renaming a label in only
        // one of the two places makes that tap send nothing.
        if (item.label.equals("微信好友")) {
            selectedTarget = TARGET_WECHAT;
        } else if (item.label.equals("微信朋友圈")) {
            selectedTarget = TARGET_WECHAT_MOMENTS;
        } else if (item.label.equals("QQ")) {
            selectedTarget = TARGET_QQ;
        } else if (item.label.equals("新浪微博")) {
            selectedTarget = TARGET_WEIBO;
        } else if (item.label.equals("QQ空间")) {
            selectedTarget = TARGET_QZONE;
        } else if (item.label.equals("腾讯微博")) {
            selectedTarget = TARGET_TENCENT_WEIBO;
        } else if (item.label.equals("百度贴吧")) {
            selectedTarget = TARGET_TIEBA;
        } else if (item.label.equals("豆瓣")) {
            selectedTarget = TARGET_DOUBAN;
        } else if (item.label.equals("蓝牙邀请")) {
            selectedTarget = TARGET_BLUETOOTH;
        } else if (item.label.equals("复制链接")) {
            selectedTarget = TARGET_COPY_LINK;
        } else if (item.label.equals("蛙趣群")) {
            selectedTarget = TARGET_GROUP;
        }

        // shareType picks the share method. TYPE_APP and any value without its own branch go to
        // shareByTarget.
        if (shareType == TYPE_VIDEO) {
            shareVideo(selectedTarget);
        } else if (shareType == TYPE_PLAYLIST) {
            sharePlayList(selectedTarget);
        } else if (shareType == TYPE_COMMON_URL) {
            shareCommon(selectedTarget);
        } else if (shareType == TYPE_TOPIC) {
            shareTopic(selectedTarget);
        } else if (shareType == TYPE_LIVE) {
            shareLiveTarget(selectedTarget);
        } else {
            shareByTarget(selectedTarget);
        }

        // QQ、QQ空间和新浪微博分享不在此处退出
        if (selectedTarget != TARGET_QZONE && selectedTarget != TARGET_QQ && selectedTarget != TARGET_WEIBO) {
            exitWithAnimation(true);
        }
    }

    /**
     * 复制到粘贴板
     */
    private static void copyToClipboard(String str) {
        // Empty input copies nothing and shows no toast; otherwise the trimmed text replaces the
        // clipboard. Because the method is static, it reaches the clipboard and the toast through
        // the application instance.
        if (!StringUtils.isEmpty(str)) {
            ClipboardManager clip = (ClipboardManager) WaquApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(str.trim());
            ToastUtils.show(WaquApplication.getInstance(), "已复制到剪贴板", Toast.LENGTH_SHORT);
        }
    }

    /*
     * APP 分享
     */
    private void shareByTarget(int target) {
        // Offline, this shows a toast and returns without writing flags or tracking. onItemClick
        // still closes the sheet for targets other than QQ, Qzone and Weibo.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }
        switch (target) {
            case TARGET_WECHAT:
                // WeChat receives a bitmap decoded from the app icon, while QQ and Qzone receive
                // an icon URL.
                Bitmap wechatImg = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
                WeixinShareHelper.shareWebpage(getString(R.string.share_title), wechatImg, getString(R.string.share_content), String.format(SHARE_PAGE_URL, target), false);
                break;
            case TARGET_WECHAT_MOMENTS:
                Bitmap framdImg = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
                WeixinShareHelper.shareWebpage(getString(R.string.share_title), framdImg, getString(R.string.share_content), String.format(SHARE_PAGE_URL, target), true);
                break;
            case TARGET_QQ:
                TencentShareHelper.getInstance().shareToQQ(this, getString(R.string.share_title), getString(R.string.share_content), String.format(DEFAULT_ICON_URL, AppConfig.appName), String.format(SHARE_PAGE_URL, target));
                break;
            case TARGET_WEIBO:
                SinaAuth.getInstance().sendMsgToSinaWeibo(this, getString(R.string.share_content) + String.format(SHARE_PAGE_URL, target));
                break;
            case TARGET_QZONE:
                TencentShareHelper.getInstance().shareToQzone(this, getString(R.string.share_title), getString(R.string.share_content), String.format(DEFAULT_ICON_URL, AppConfig.appName), String.format(SHARE_PAGE_URL, target));
                break;
            // These targets send nothing, yet the flags and tracking below are still recorded.
            // buildShareList never offers them.
            case TARGET_TENCENT_WEIBO:
                break;
            case TARGET_TIEBA:
                break;
            case TARGET_DOUBAN:
                break;
            case TARGET_BLUETOOTH:
                // isBluetoothSupported has already shown its own toast when it returns false.
                if (isBluetoothSupported()) {
                    startBluetoothShare();
                    Analytics.getInstance().track("bsc", new String[]{});
                } else {
                    ToastUtils.show(this, "不支持蓝牙", Toast.LENGTH_SHORT);
                }
                break;
            case TARGET_COPY_LINK:
                copyToClipboard(String.format(SHARE_PAGE_URL, target));
                break;
        }

        // 保存分享类型信息
        saveShareFlags(TYPE_APP, target);

        //分享统计
        Analytics.getInstance().track("sva", new String[]{"refer:" + refer, "target:" + target});
    }


    public boolean isBluetoothSupported() {
        // A null adapter means the device has no Bluetooth; a device whose Bluetooth is turned off
        // still returns true here.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Toast.makeText(BlutoothShareActivity.this, R.string.blutooth_not_support, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Offers this app's own installed package file (sourceDir) as the stream. It targets the first
     * send handler whose package name contains "bluetooth". If none matches, nothing launches and
     * the user sees no message, and any exception is only logged.
     */
    private void startBluetoothShare() {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo applicationInfo = pm.getPackageInfo(getPackageName(), 0).applicationInfo;
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            File sourceFile = new File(applicationInfo.sourceDir);
            Uri u = Uri.fromFile(sourceFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, u);
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            ResolveInfo resolveInfo = null;
            ApplicationInfo info = null;
            // resolveInfo ends up holding the matching entry only because the loop breaks on a
            // match. Without a match, info stays null, which is what the next check tests.
            for (ResolveInfo ri : resInfoList) {
                resolveInfo = ri;
                if (ri.activityInfo.packageName.contains("bluetooth")) {
                    info = getPackageManager().getApplicationInfo(ri.activityInfo.packageName, PackageManager.GET_META_DATA);
                    break;
                }


            }
            if (info != null) {
                shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                startActivityForResult(shareIntent, 10002);
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    @Override
    public String getPageId() {
        // This identifier is sent with the page view in onResume.
        return "psaaa";
    }

    /**
     * 获得分享应用信息列表
     */
    public List<AppInfo> buildShareList() {
        // The capacity is only an initial size; with every key configured and TYPE_APP, the list
        // holds 7 entries. The order is WeChat friends, Moments, Weibo, QQ, Qzone, Bluetooth, copy
        // link. For example, only a Weibo key plus TYPE_VIDEO gives [新浪微博, 复制链接].
        List<AppInfo> shareAppList = new ArrayList<AppInfo>(6);

        // Each service appears only when its app-key string resource is non-empty, so blanking a
        // key hides that service's entries.
        if (!StringUtils.isEmpty(Application.getAppContext().getString(R.string.weixin_appid))) {
            shareAppList.add(new AppInfo(getResources().getDrawable(R.drawable.ic_login_wechat), "微信好友"));
            shareAppList.add(new AppInfo(getResources().getDrawable(R.drawable.ic_login_friend), "微信朋友圈"));
        }

        if (!StringUtils.isEmpty(Application.getAppContext().getString(R.string.sina_wb_appkey))) {
            shareAppList.add(new AppInfo(getResources().getDrawable(R.drawable.ic_login_weibo), "新浪微博"));
        }
        if (!StringUtils.isEmpty(Application.getAppContext().getString(R.string.tencent_hl_appid))) {
            shareAppList.add(new AppInfo(getResources().getDrawable(R.drawable.ic_login_qq), "QQ"));
            shareAppList.add(new AppInfo(getResources().getDrawable(R.drawable.ic_login_qzone), "QQ空间"));
        }
        if (shareType == TYPE_VIDEO) {
        } else if (shareType == TYPE_PLAYLIST) {
        }
        // The Bluetooth entry sends the app package, so it is offered only for app shares.
        if (shareType == TYPE_APP) {
            shareAppList.add(new AppInfo(getResources().getDrawable(R.drawable.ic_login_bluetooth), "蓝牙邀请"));
        }
        shareAppList.add(new AppInfo(getResources().getDrawable(R.drawable.ic_copy_url), "复制链接"));

        if (shareType == TYPE_VIDEO || shareType == TYPE_PLAYLIST || shareType == TYPE_LIVE) {

        } else if (shareType == TYPE_TOPIC) {

        } else {

        }
        return shareAppList;
    }

    /*
     * COMMON URL 分享
     */
    private void shareCommon(int target) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }

        // Closes the sheet when there is no link or the target is none of WeChat, Moments, QQ,
        // Weibo, Qzone or copy link. Because the bound is target <= TARGET_QZONE, -1 also passes
        // and reaches the switch, where no case handles it.
        if (null == commonShare
                || StringUtils.isEmpty(commonShare.id)
                || !(target <= TARGET_QZONE || target == TARGET_COPY_LINK)) {
            exitWithAnimation(false);
            return;
        }

        String shareTitle = null;
        String content = null;
        String imageUrl = null;
        // Each value falls back to a default when its field is empty. For example, a link with
        // only url and title set shares that title, the share_content text and DEFAULT_ICON_URL.
        if (StringUtils.isNotEmpty(commonShare.url)) {
            shareTitle = commonShare.url;
        } else {
            shareTitle = getString(R.string.share_title);
        }
        if (StringUtils.isNotEmpty(commonShare.imageUrl)) {
            content = commonShare.imageUrl;
        } else {
            content = getString(R.string.share_content);
        }
        if (StringUtils.isNotEmpty(commonShare.name)) {
            imageUrl = commonShare.name;
        } else {
            imageUrl = DEFAULT_ICON_URL;
        }


        switch (target) {
            case TARGET_WECHAT:
            case TARGET_WECHAT_MOMENTS:
                // When the cache holds no bitmap for the icon URL, the app icon is used;
                // preloadIcon runs at creation to fill this cache.
                Bitmap icon = AvatarLoader.getCachedBitmap(imageUrl);
                LogUtils.logDebug("--------img url = " + imageUrl + ", imgExists in disk = " + (icon != null));
                if (null == icon) {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
                }
                WeixinShareHelper.shareWebpage(shareTitle, icon, content, commonShare.id, target == TARGET_WECHAT_MOMENTS);
                break;
            case TARGET_QQ:
                TencentShareHelper.getInstance().shareToQQ(this, shareTitle, content, imageUrl, commonShare.id);
                break;
            case TARGET_QZONE:
                TencentShareHelper.getInstance().shareToQzone(this, shareTitle, content, imageUrl, commonShare.id);
                break;
            case TARGET_WEIBO:
                // Weibo receives a single text: the content followed directly by the link, with no
                // separator.
                SinaAuth.getInstance().sendMsgToSinaWeibo(this, content + commonShare.id);
                break;
            case TARGET_COPY_LINK:
                copyToClipboard(commonShare.id);
                break;
        }

        // A non-empty callback, stored in description, records type 9 instead of TYPE_COMMON_URL
        // (3).
        if (StringUtils.isNotEmpty(commonShare.description)) {
            saveShareFlags(9, target);
        } else {
            saveShareFlags(TYPE_COMMON_URL, target);
        }

        //分享统计
        Analytics.getInstance().track("svurl", new String[]{"refer:" + refer, "target:" + target});
    }


    /*
         * TOPIC 分享
         */
    private void shareTopic(int target) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }

        // A null topic returns without closing the sheet. onItemClick still closes it unless the
        // target was QQ, Qzone or Weibo.
        if (null == topic) {
            return;
        }

        // Unlike in shareCommon, TARGET_GROUP also passes this check. The switch has no case for
        // it, so it only writes flags and tracking.
        if (!(target <= TARGET_QZONE || target == TARGET_COPY_LINK || target == TARGET_GROUP)) {
            exitWithAnimation(false);
            return;
        }

        String shareTitle = "这里有好多" + topic.name + "视频，赶紧来看吧！";
        String content = "撩妹纸，笑逗逼，涨姿势，你看主播你随意，你是主播你做主！";
        // The topic icon URL is filled with the topic's cid. For example, cid "c1" with TARGET_QQ
        // gives cid=c1&appfrom=<platform>-<appName>-2.
        String imageUrl = String.format(AppUrls.getInstance().topicIconUrl, topic.cid);
        String shareUrl = String.format(CHANNEL_SHARE_URL, topic.cid, target);

        switch (target) {
            case TARGET_WECHAT:
            case TARGET_WECHAT_MOMENTS:
                Bitmap icon = AvatarLoader.getCachedBitmap(imageUrl);
                LogUtils.logDebug("--------img url = " + imageUrl + ", imgExists in disk = " + (icon != null));
                if (null == icon) {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
                }
                WeixinShareHelper.shareWebpage(shareTitle, icon, content, shareUrl, target == TARGET_WECHAT_MOMENTS);
                break;
            case TARGET_QQ:
                TencentShareHelper.getInstance().shareToQQ(this, shareTitle, content, imageUrl, shareUrl);
                break;
            case TARGET_WEIBO:
                SinaAuth.getInstance().sendMsgToSinaWeibo(this, content + shareUrl);
                break;
            case TARGET_QZONE:
                TencentShareHelper.getInstance().shareToQzone(this, shareTitle, content, imageUrl, shareUrl);
                break;
            case TARGET_COPY_LINK:
                copyToClipboard(shareUrl);
                break;
        }
        // 保存分享类型信息
        saveShareFlags(4, target);
        //分享统计
        Analytics.getInstance().track("svt", new String[]{"tid:" + topic.cid, "refer:" + refer, "target:" + target});
    }
    /*
    * VIDEO分享
    */

    private void shareVideo(int target) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }

        // A null video returns without writing flags or tracking.
        if (video == null) {
            return;
        }

        switch (target) {
            case TARGET_WECHAT:
            case TARGET_WECHAT_MOMENTS:
                // WeChat gets the cached cover for imgUrl, or the app icon. QQ and Qzone instead
                // receive IMAGE_BASE_URL plus the wid as the image.
                Bitmap b = AvatarLoader.getCachedBitmap(video.imgUrl);
                LogUtils.logDebug("--------img url = " + video.imgUrl + ", imgExists in cache = " + (b != null));
                if (null == b) {
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
                }
                WeixinShareHelper.shareWebpage(video.title, b,
                        getString(R.string.share_content),
                        String.format(VIDEO_SHARE_URL, video.wid, target),
                        target == TARGET_WECHAT_MOMENTS);
                break;
            case TARGET_WEIBO:
                // The Weibo text is the title followed immediately by the URL.
                SinaAuth.getInstance().sendMsgToSinaWeibo(this, video.title + String.format(VIDEO_SHARE_URL, video.wid, target));
                break;
            case TARGET_QQ:
                TencentShareHelper.getInstance().shareToQQ(this, video.title, getString(R.string.share_content), IMAGE_BASE_URL + video.wid, String.format(VIDEO_SHARE_URL, video.wid, target));
                break;
            case TARGET_QZONE:
                TencentShareHelper.getInstance().shareToQzone(this, video.title, getString(R.string.share_content), IMAGE_BASE_URL + video.wid, String.format(VIDEO_SHARE_URL, video.wid, target));
                break;
            case TARGET_TENCENT_WEIBO:
                break;
            case TARGET_TIEBA:
                break;
            case TARGET_DOUBAN:
                break;
            case TARGET_COPY_LINK:
                copyToClipboard(String.format(VIDEO_SHARE_URL, video.wid, target));
                break;
        }
        // 保存分享类型信息
        saveShareFlags(TYPE_VIDEO, target);
        //分享统计
        Analytics.getInstance().track("sv", new String[]{"wid:" + video.wid, "tid:" + channelWid, "refer:" + refer, "target:" + target});
    }

    /**
     * Builds a link to an external share endpoint. It carries the encoded video URL, cover, title
     * and share text as query parameters, with `to` naming the destination unencoded and firstime
     * set to the current time in milliseconds.
     */
    private String buildVideoShareUrl(Video video, int target, String to) {
        StringBuilder url = new StringBuilder();
        url.append("http://s.share.baidu.com/?click=1").append("&");
        url.append("url=").append(urlEncode(String.format(VIDEO_SHARE_URL, video.wid, target)));
        url.append("&ie=utf-8").append("&");
        url.append("to=").append(to);
        url.append("&type=text");
        url.append("&pic=").append(urlEncode(IMAGE_BASE_URL + video.wid));
        url.append("&title=").append(urlEncode(video.title));
        url.append("&sign=on");
        url.append("&desc=").append(urlEncode(getString(R.string.share_content)));
        url.append("&comment=").append(urlEncode(getString(R.string.share_content)));
        url.append("&apiType=0&buttonType=0");
        url.append("&firstime=").append(System.currentTimeMillis());
        LogUtils.logDebug("douban ----> share url = " + url);
        return url.toString();
    }

    /**
     * Empty input comes back unchanged, and a failed encoding yields "".
     */
    private static String urlEncode(String str) {
        if (!StringUtils.isEmpty(str)) {
            try {
                str = URLEncoder.encode(str, "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.logError(e);
                str = "";
            }
        }
        return str;
    }

    /*
     * 玩单 分享
     */
    private void sharePlayList(int target) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }

        if (playList == null) {
            return;
        }

        // The icon comes from the playlist image, then the first video's cover, then
        // DEFAULT_ICON_URL. For example, with no image and no videos the default icon is used.
        String iconImg = playList.image;
        if (StringUtils.isEmpty(iconImg)) {
            if (!ToastUtils.isEmpty(playList.videos)) {
                iconImg = playList.videos.get(0).imgUrl;
            }
            if (StringUtils.isEmpty(iconImg)) {
                iconImg = String.format(DEFAULT_ICON_URL, AppConfig.appName);
            }
        }

        switch (target) {
            case TARGET_WECHAT:
            case TARGET_WECHAT_MOMENTS:
                // The fallback bitmap here is ic_headline, not the app icon used for videos,
                // topics and links.
                Bitmap plImg = AvatarLoader.getCachedBitmap(iconImg);
                if (plImg == null) {
                    plImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_headline);
                }
                WeixinShareHelper.shareWebpage(playList.name, plImg, getString(R.string.share_content), String.format(PLAYLIST_SHARE_URL, playList.id, target, "playlist"), target == TARGET_WECHAT_MOMENTS);
                break;
            case TARGET_WEIBO:
                SinaAuth.getInstance().sendMsgToSinaWeibo(this, playList.name + String.format(PLAYLIST_SHARE_URL, playList.id, target, "playlist"));
                break;
            case TARGET_QQ:
                TencentShareHelper.getInstance().shareToQQ(this, playList.name, getString(R.string.share_content), iconImg, String.format(PLAYLIST_SHARE_URL, playList.id, target, "playlist"));
                break;
            case TARGET_QZONE:
                TencentShareHelper.getInstance().shareToQzone(this, playList.name, getString(R.string.share_content), iconImg, String.format(PLAYLIST_SHARE_URL, playList.id, target, "playlist"));
                break;
            case TARGET_TENCENT_WEIBO:
                break;
            case TARGET_TIEBA:
                break;
            case TARGET_DOUBAN:
                break;
            case TARGET_COPY_LINK:
                copyToClipboard(String.format(PLAYLIST_SHARE_URL, playList.id, target, "playlist"));
                break;
        }
        // 保存分享类型信息
        saveShareFlags(TYPE_PLAYLIST, target);
        //分享统计
        Analytics.getInstance().track("svqd", new String[]{"qdid:" + playList.id, "refer:" + refer, "target:" + target});
    }

    /*
    * LIVE 分享
    */

    private void shareLiveTarget(int target) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }

        if (live == null) {
            return;
        }

        // An empty thumbnail falls back to DEFAULT_ICON_URL, used both for the cache lookup and as
        // the QQ/Qzone image.
        String iconImg = live.thumbnailUrl;
        if (StringUtils.isEmpty(iconImg)) {
            iconImg = String.format(DEFAULT_ICON_URL, AppConfig.appName);
        }

        switch (target) {
            case TARGET_WECHAT:
            case TARGET_WECHAT_MOMENTS:
                Bitmap liveImg = AvatarLoader.getCachedBitmap(iconImg);
                if (liveImg == null) {
                    liveImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_headline);
                }
                // WeChat uses the live name as the title and buildLiveTitle as the description; QQ
                // and Qzone swap the two. An empty name becomes the fixed invitation text in every
                // branch.
                WeixinShareHelper.shareWebpage(StringUtils.isEmpty(live.name) ? "快来看我的直播吧！" : live.name, liveImg, buildLiveTitle(live), String.format(LIVE_SHARE_URL, live.lsid, live.uid, target), target == TARGET_WECHAT_MOMENTS);
                break;
            case TARGET_WEIBO:
                SinaAuth.getInstance().sendMsgToSinaWeibo(this, buildLiveTitle(live) + "  " + (StringUtils.isEmpty(live.name) ? "快来看我的直播吧！" : live.name) + String.format(LIVE_SHARE_URL, live.lsid, live.uid, target));
                break;
            case TARGET_QQ:
                TencentShareHelper.getInstance().shareToQQ(this, buildLiveTitle(live), StringUtils.isEmpty(live.name) ? "快来看我的直播吧！" : live.name, iconImg, String.format(LIVE_SHARE_URL, live.lsid, live.uid, target));
                break;
            case TARGET_QZONE:
                TencentShareHelper.getInstance().shareToQzone(this, buildLiveTitle(live), StringUtils.isEmpty(live.name) ? "快来看我的直播吧！" : live.name, iconImg, String.format(LIVE_SHARE_URL, live.lsid, live.uid, target));
                break;
            case TARGET_TENCENT_WEIBO:
                break;
            case TARGET_TIEBA:
                break;
            case TARGET_DOUBAN:
                break;
            case TARGET_COPY_LINK:
                copyToClipboard(String.format(LIVE_SHARE_URL, live.lsid, live.uid, target));
                break;
        }
        //记录分享的直播id
        PrefUtils.putString("flag_share_live_lsid", live.lsid);
        // 保存分享类型信息
        saveShareFlags(TYPE_LIVE, target);
        //分享统计
        Analytics.getInstance().track("svl", new String[]{"lsid:" + live.lsid, "livestatus:" + live.liveStatus, "refer:" + refer, "target:" + target});
    }

    /**
     * 分享直播
     */
    public static void shareLiveFromActivity(Live live, Activity activity, int target, String refer) {
        // A static entry for other screens, and a null live does nothing at all. Only QQ, WeChat
        // friends and Weibo send anything, but every other target still saves type 8 and is
        // tracked. It has no network check and no icon fallback for QQ.
        if (live != null) {
            if (target == TARGET_QQ) {
                TencentShareHelper.getInstance().shareToQQ(activity, buildLiveTitle(live), StringUtils.isEmpty(live.name) ? "快来看我的直播吧！" : live.name, live.thumbnailUrl, String.format(LIVE_SHARE_URL, live.lsid, live.uid, target));
            } else if (target == TARGET_WECHAT) {
                Bitmap b = AvatarLoader.getCachedBitmap(live.thumbnailUrl);
                if (null == b) {
                    b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
                }
                WeixinShareHelper.shareWebpage(buildLiveTitle(live), b, StringUtils.isEmpty(live.name) ? "快来看我的直播吧！" : live.name, String.format(LIVE_SHARE_URL, live.lsid, live.uid, target), false);
            } else if (target == TARGET_WEIBO) {
                SinaAuth.getInstance().sendMsgToSinaWeibo(activity, buildLiveTitle(live) + "  " + (StringUtils.isEmpty(live.name) ? "快来看我的直播吧！" : live.name) + String.format(LIVE_SHARE_URL, live.lsid, live.uid, target));
            }
            // 保存分享类型信息
            saveShareFlags(8, target);
            //分享统计
            Analytics.getInstance().track("svl", new String[]{"lsid:" + live.lsid, "livestatus:" + live.liveStatus, "refer:" + refer, "target:" + target});
        }
    }

    /**
     * 分享应用
     */
    public static void shareToTarget(Activity activity, int target, String refer) {
        // A static app share for other screens that handles only Qzone, Moments and Weibo. Any
        // other target sends nothing but still records type 7 and is tracked; there is no network
        // check.
        if (target == TARGET_QZONE) {
            TencentShareHelper.getInstance().shareToQzone(activity, activity.getString(R.string.share_title), activity.getString(R.string.share_content), String.format(DEFAULT_ICON_URL, AppConfig.appName), String.format(SHARE_PAGE_URL, target));
        } else if (target == TARGET_WECHAT_MOMENTS) {
            Bitmap framdImg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
            WeixinShareHelper.shareWebpage(activity.getString(R.string.share_title), framdImg, activity.getString(R.string.share_content), String.format(SHARE_PAGE_URL, target), true);
        } else if (target == TARGET_WEIBO) {
            SinaAuth.getInstance().sendMsgToSinaWeibo(activity, activity.getString(R.string.share_content) + String.format(SHARE_PAGE_URL, target));
        }

        // 保存分享类型信息
        saveShareFlags(7, target);
        //分享统计
        Analytics.getInstance().track("sva", new String[]{"refer:" + refer, "target:" + target});

    }

    /**
     * Both keys are overwritten on every call, so only the most recent share is kept.
     */
    private static void saveShareFlags(int shareType, int shareTarget) {
        PrefUtils.putInt("flag_share_type", shareType);
        PrefUtils.putInt("flag_share_source_type", shareTarget);
    }

    /**
     * For example, an anchor nickname "N" with liveStatus 200 gives "N【直播预告】". No anchor with
     * status 0 gives "【直播回看】", since every status other than 100 and 200 falls into the last case.
     * A null live gives "".
     */
    private static String buildLiveTitle(Live live) {
        String title = "";
        if (live == null) {
            return title;
        }
        StringBuilder titleB = new StringBuilder("");
        if (live.anchor != null) {
            titleB.append(StringUtils.isNotEmpty(live.anchor.nickName) ? live.anchor.nickName : "");
        }
        if (live.liveStatus == 100) {
            titleB.append("【正在直播】");
        } else if (live.liveStatus == 200) {
            titleB.append("【直播预告】");
        } else {
            titleB.append("【直播回看】");
        }
        return titleB.toString();
    }

    /**
     * Same external-endpoint link as buildVideoShareUrl, but for a playlist. The picture falls
     * back only to the first video's cover, with no default icon, unlike sharePlayList.
     */
    private String buildPlayListShareUrl(PlayList playList, int target, String to) {
        String image = playList.image;
        if (StringUtils.isEmpty(image)) {
            if (!ToastUtils.isEmpty(playList.videos)) {
                image = playList.videos.get(0).imgUrl;
            }
        }
        StringBuilder url = new StringBuilder();
        url.append("http://s.share.baidu.com/?click=1").append("&");
        url.append("url=").append(urlEncode(String.format(PLAYLIST_SHARE_URL, playList.id, target, "playlist")));
        url.append("&ie=utf-8").append("&");
        url.append("to=").append(to);
        url.append("&type=text");
        url.append("&pic=").append(urlEncode(image));
        url.append("&title=").append(urlEncode(playList.name));
        url.append("&sign=on");
        url.append("&desc=").append(urlEncode(getString(R.string.share_content)));
        url.append("&comment=").append(urlEncode(getString(R.string.share_content)));
        url.append("&apiType=0&buttonType=0");
        url.append("&firstime=").append(System.currentTimeMillis());
        LogUtils.logDebug("playlist share ----> share url = " + url);
        return url.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch depends on selectedTarget, which only onItemClick sets, or on linkShareType for
        // a deep-link Weibo share. QQ and QQ Zone results go to TencentShareHelper and then close
        // the sheet; Weibo results go to SinaAuth and leave the sheet open, while a deep-link
        // Weibo share is closed.
        if (selectedTarget == TARGET_QQ || selectedTarget == TARGET_QZONE) {
            TencentShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
            if (!isFinishing()) {
                // 退出
                exitWithAnimation(true);
            }
        } else if (selectedTarget == TARGET_WEIBO || linkShareType == TARGET_WEIBO) {
            SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
            if (linkShareType == TARGET_WEIBO && !isFinishing()) {
                exitWithAnimation(false);
            }
        }
    }

    /**
     * Calls that arrive while the slide-out is still running pass this guard and restart the
     * animation, since finish runs only in onAnimationEnd.
     */
    public void exitWithAnimation(final boolean isAnimation) {
        if (!this.isFinishing()) {
            // 直接跳转分享时未初始化界面
            if (shareLayout == null) {
                finish();
                return;
            }
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            shareLayout.clearAnimation();
            shareLayout.startAnimation(slideAnimation);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the layout before finishing keeps it from reappearing at its start
                    // position once the animation ends.
                    shareLayout.setVisibility(View.GONE);

                    BlutoothShareActivity.this.finish();

                }

            });

        }
    }

    @Override
    public void onBackPressed() {
        // Back runs the same slide-out as a tap outside the grid, instead of finishing at once.
        exitWithAnimation(false);
    }

    @Override
    public void finish() {
        // Both transitions are slide_hold, so no extra window animation plays. The visible exit is
        // the slide-out already run in exitWithAnimation.
        super.finish();
        this.overridePendingTransition(R.anim.slide_hold, R.anim.slide_hold);
    }

    /**
     * A passed playlist is used as is. For a video, a playlist is requested using the wid, the
     * video's playlist id (empty if none) and its topic cid (empty if no topic). Auth failures and
     * errors are ignored, leaving fetchedPlayList unchanged.
     */
    private void fetchVideoPlayList() {
        if (playList != null) {
            fetchedPlayList = playList;
        }
        if (video != null) {
            new ApiRequest() {
                @Override
                protected void onSuccess(Object result) {
                    parsePlayList((String) result);
                }

                @Override
                protected String generalUrl() {
                    RequestParams rp = new RequestParams();
                    rp.addParam("wid", video.wid);
                    rp.addParam("qdid", StringUtils.isNotEmpty(video.playlist) ? video.playlist : "");
                    rp.addParam("cid", video.getTopic() == null ? "" : video.getTopic().cid);
                    return AppUrls.getInstance().buildRequestUrl(rp.getParams(), AppUrls.getInstance().recommQudanByVideoUrl);
                }

                @Override
                protected void onAuthFailure(int httpErrorCode) {
                }

                @Override
                protected void onError(int httpErrorCode, ApiError apiError) {
                }

                protected void parsePlayList(String result) {
                    // An empty response keeps the previous value; otherwise the JSON replaces it.
                    if (!StringUtils.isEmpty(result)) {
                        fetchedPlayList = JsonUtils.fromJson(result, PlayList.class);
                    }
                }
            }.start(0);
        }
    }

}
