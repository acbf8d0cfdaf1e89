/*
 * Holds shared constant values: activity request codes, action names, intent extra keys, keys for
 * locally saved flags and analytics separators. Nothing here holds state; other classes read these
 * values by name. For example, ParamBuilder reads the LOGIN_UID preference to get the request sid.
 */
package com.belvilor.android.general_child.config;

public class Constants {

	//请求码
	public static final int REQUEST_FLAG_PLAY = 100;              //播放页面
	/**
	 * Request codes run from 100 to 109 with no repeats. A new code needs a value not already in
	 * this list, so that any code comparing them can still tell the screens apart.
	 */
	public static final int REQUEST_FLAG_SETTINGS = 101;          //设置页面
	public static final int REQUEST_FLAG_FEEDBACK_CENTER = 102;   //反馈中心
	public static final int REQUEST_FLAG_TOPIC_VIDEOS = 103;      //频道视频列表
	public static final int REQUEST_FLAG_CHOOSE_TOPIC = 104;      //选择频道页面
	public static final int REQUEST_FLAG_EDIT_TOPIC   = 105;      //编辑频道页面
	public static final int REQUEST_FLAG_SEARCH = 106;      	  //搜索页面
	public static final int REQUEST_FLAG_SEARCH_RESULT = 107;     //搜索结果页面
	public static final int REQUEST_FLAG_HEADLINE = 108;          //一条页面
	public static final int REQUEST_FLAG_PLAYLIST = 109;          //播放列表页面

	//动作
	public static final String ACTION_SHARE_SUCCESS = "action_share_success"; //分享成功
	/**
	 * Actions and extras are plain strings, so senders and readers must share the string value;
	 * the field name alone does not match them.
	 */
	public static final String ACTION_FB_CENTER_POLLING = "action_fb_center_polling"; //反馈中心轮询

	//intent参数
	public static final String EXTRA_POLLING_MSG = "extra_polling_msg";
	public static final String EXTRA_VIDEO = "extra_video";
	public static final String EXTRA_PLAYLIST = "extra_playlist";
	public static final String EXTRA_BOOLEAN = "extra_boolean";
	public static final String EXTRA_INTEGER = "extra_integer";
	public static final String EXTRA_MESSAGE = "extra_message";

	public static final String FLAG_FEEDBACK_CONTACT = "flag_feedback_contact";             //联系
	public static final String FLAG_UNREAD_INFO_DATA = "flag_unread_info_data";             //未读信息
	public static final String FLAG_FETCH_FEEDBACK_INFO = "flag_fetch_feedback_info";       //意见反馈
	public static final String FLAG_APP_EXIT = "flag_app_exit";                             //退出应用


	public static final String POLL_PUSH_MESSAGE = "poll_push_message"; //消息push

	//本地保存的标志key
	public static final String FLAG_GUIDE = "flag_guide";
	/**
	 * Keys for locally saved flags. A saved value is found again only under the same string, so
	 * changing a key's value leaves anything already stored under the old string unread.
	 */
	public static final String FLAG_SYNC_LIKE_TOPIC = "flag_sync_like_topic"; //同步喜欢的频道
	//点击取消喜欢提示
	public static final String FLAG_GUIDE_LIKE_TOPIC_TIP = "flag_guide_like_topic_tip";
	public static final String FLAG_LATEST_HIS_TIME = "flag_latest_his_time";
	public static final String FLAG_AUTO_PLAY_NEXT = "flag_auto_play_next";
	public static final String APP_FORCE_INSTALL_TAG = "force_install_tag";
	public static final String FLAG_APP_LAUNCH_COUNT = "flag_app_launch_count";
	public static final String FLAG_PRE_AUTO_ROTATE = "flag_pre_auto_rotate";              //视频屏幕方向：
	public static final String FLAG_PRE_VIEW_MUTE = "flag_pre_view_mute";                   //视频是否静音
	public static final String FLAG_LATEST_RECOM_WIDS = "flag_latest_recom_wids";           //最近的推荐wid
	public static final String FLAG_LATEST_LAUNCH_DATE = "flag_latest_launch_date";         //最近一次启动时间

	// 广告安装应用
	public static final String FLAG_AD_INSTALL_APP = "flag_ad_install_app";

	 
	public static final String FLAG_INVITE_RULE_READ = "flag_invite_rule_read";       //邀请码
	public static final String FLAG_GUIDE_OFFLIE_TIP = "flag_guide_offlie_tip";       //离线
	public static final String EXTRA_PLAY_OFFLIEN = "extra_play_offline";              //离线
	public static final String FLAG_GUIDE_DELETE_FILE_TIP = "flag_guide_delete_file_tip";   //删除文件
	public static final String FLAG_OFFLINE_DOWN_NOTICE = "flag_offline_down_notice";       //离线下载
	public static final String FLAG_OFFLINE_EXPIRE = "flag_offline_expire";                 //离线过期
	public static final String HARDWARE_DECODER_WHITE_LIST = "hardware_decoder_white_list";     //硬解码白名单


	/**
	 * Login keys. ParamBuilder uses the value saved under LOGIN_UID as sid when it is non-empty,
	 * and falls back to the device MAC address otherwise.
	 */
	public static final String LOGIN_USER_CODE = "login_user_code";
	public static final String LOGIN_SNS = "login_sns";
	public static final String LOGIN_LOGO = "login_logo";
	public static final String LOGIN_UID = "login_uid";
	public static final String LOGIN_NICKNAME = "login_nickname";

	public static final String EXTRA_PLAY_PAGE_ACTION = "extra_play_page_action";

	/**
	 * ANALY_CTAG_SPLIT holds # and ANALY_WID_SPLIT holds ~, both single-character separators.
	 */
	public static final String ANALY_CTAG_SPLIT = "#";
	public static final String ANALY_WID_SPLIT = "~";
	public static final String EXTRA_TOPIC_FROM_RECOM_LIKE = "extra_topic_from_recom_like";
	public static final String EXTRA_VIDEO_PLAY_POS = "extra_video_p_p";
	public static final String EXTRA_TOPIC_CHANGE_LIKE = "extra_topic_change_like";
	public static final String EXTRA_ENTRY_TOPICS = "extra_entry_topics";

}
