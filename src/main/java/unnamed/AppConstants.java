/*
 * Holds the app's shared string keys, action names, file suffixes and integer codes as public
 * static final fields, with no methods or state of its own. Every field is a compile-time
 * constant, so javac copies its value into each class that reads it. After changing a value, every
 * class that uses it must be recompiled, or it keeps the old value. Several integer fields share
 * values across groups, so code comparing against them cannot tell those groups apart.
 */
package unnamed;

/**
 * 常量.
 *
 */
public class AppConstants {

    //Extras
    public static final String EXTRA_PLAYLIST = "extra_playlist";
    public static final String EXTRA_BODAN = "extra_bodan";
    public static final String EXTRA_PRODUCT = "extra_product";
    /**
     * Unlike the extra keys around it, this value has no "extra_" prefix.
     */
    public static final String SOURCE_REFER = "source_refer";
    public static final String EXTRA_ADDRESS = "extra_address";
    public static final String EXTRA_ORDER = "extra_order";
    public static final String EXTRA_PHOTO = "extra_photo";

    //Flags
    public static final String FLAG_FEEDBACK_CONTACT = "flag_feedback_contact";
    public static final String FLAG_FETCH_FEEDBACK_INFO = "flag_fetch_feedback_info";
    public static final String FLAG_PRE_AUTO_ROTATE = "flag_pre_auto_rotate";
    /**
     * These flag keys are plain strings with a "flag_" prefix, apart from APP_ROOT_TOPIC_IDS,
     * UPLOAD_PATH, CURRENT_SIZE and TOTAL_SIZE, which have none, so a search for "flag_" misses
     * those four.
     */
    public static final String APP_ROOT_TOPIC_IDS = "app_root_topic_ids";//记录app设置topic
    public static final String FLAG_XIAOWA_PLAY_TIME = "flag_xiaowa_play_time"; //小娃播放时间
    public static final String FLAG_CHANGE_XIAOWA_STATUS = "flag_change_xiaowa_status"; //小娃状态
    public static final String FLAG_GAME_UPDATE_TIME = "flag_game_update_time"; //小娃游戏进度恢复时间
    public static final String FLAG_GAME_WASH = "flag_game_wash"; //小娃游戏进度
    public static final String FLAG_GAME_EAT = "flag_game_eat"; //小娃游戏进度
    public static final String FLAG_GAME_PLAY = "flag_game_play"; //小娃游戏进度
    public static final String FLAG_GAME_GRAY = "flag_game_gray"; //小娃游戏进度
    public static final String FLAG_OLD_VERSION_CODE = "flag_old_version_code"; //之前的版本号
    public static final String UPLOAD_PATH = "upload_path"; //之前视频上传路径
    public static final String CURRENT_SIZE = "current_size"; //当前视频大小
    public static final String TOTAL_SIZE = "total_size"; //总视频的大小


    public static final String FLAG_SYNC_HISTORY_DATA_STATUS = "flag_sync_history_data_status"; //是否同步同步历史记录
    public static final String FLAG_UID_UNSYNC_HIS_DATA = "flag_uid_unsync_his_data"; //记录同步历史纪录状态的uid

    //首次启动
    public static final String FIRST_LAUNCH = "first_launch";

    public static final String FLAG_MARKET_CATEGORY = "flag_market_category";

    /**
     * TILDE, HASH and SEMICOLON are one-character Strings rather than chars. None of the three
     * characters is special in a Java regular expression, so each can be passed to String.split as
     * it is.
     */
    public static final String TILDE = "~";

    public static final String HASH = "#";

    /**
     * FavoriteHelper joins its video array with a literal ";" instead of this constant, so
     * changing SEMICOLON does not change that request.
     */
    public static final String SEMICOLON = ";";

    /**
     * Each INT_ constant simply holds the number in its name and carries no other meaning within
     * this class.
     */
    public static final int INT_0 = 0;
    public static final int INT_1 = 1;
    public static final int INT_2 = 2;
    public static final int INT_3 = 3;
    /**
     * INT_100 to INT_102 equal CODE_100 to CODE_102. A switch that uses an INT_ and a CODE_
     * constant of the same value as case labels fails to compile with a duplicate label.
     */
    public static final int INT_100 = 100;
    public static final int INT_101 = 101;
    public static final int INT_102 = 102;
    public static final int INT_103 = 103;

    public static final String SHARE_APP_ID_1 = "YOUR_APP_ID_1";
    public static final String SHARE_APP_ID_2 = "YOUR_APP_ID_2";
    public static final String SHARE_APP_ID_3 = "YOUR_APP_ID_3";

    /**
     * Each URL_ value is a short key name such as "url_op_api", not an address.
     */
    public static final String URL_WAQU_API = "url_waqu_api";
    public static final String URL_FEEDBACK_API = "url_feedback_api";
    public static final String URL_OP_API = "url_op_api";
    public static final String URL_STATIC_API = "url_static_api";
    public static final String URL_IMG_API = "url_img_api";
    public static final String URL_APP_UPDATE_API = "url_app_update_api";
    public static final String URL_PICSTAT_API = "url_picstat_api";
    public static final String URL_STAT_API = "url_stat_api";
    public static final String URL_M_API = "url_m_api";

    /**
     * The value is the bare word "package", without the "extra_" prefix the other extra keys
     * carry.
     */
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_VIDEO = "extra_video";
    public static final String EXTRA_MESSAGE = "extra_message";
    /*增加订单各状态信息*/
    public static final String FLAG_WAIT_PAY_NUM = "flag_wait_pay_num"; //待付款数量
    public static final String FLAG_WAIT_RECEIVE_NUM = "flag_wait_receive_num"; //待收货数量
    public static final String FLAG_UPDATE_SHOP_CAR = "flag_update_shop_car"; //购物车数量
    public static final String AD_CONTROLLER_RESPONSE = "ad_controller_response";

    //微信动作
    public static final String ACTION_SHARE_SUCCESS = "action_share_success";
    /**
     * Together with ACTION_SHARE_SUCCESS above, this group has seven actions covering share, login
     * and pay. Pay has success, fail and cancel, while login has only success and cancel.
     */
    public static final String ACTION_SHARE_FAIL = "action_share_fail";
    public static final String ACTION_WX_LOGIN_SUCCESS = "action_wx_login_success";
    public static final String ACTION_WX_LOGIN_CANCEL = "action_wx_login_cancel";
    public static final String ACTION_WX_PAY_SUCCESS = "action_wx_pay_success";
    public static final String ACTION_WX_PAY_FAIL = "action_wx_pay_fail";
    public static final String ACTION_WX_PAY_CANCEL = "action_wx_pay_cancel";
    // 支付宝的Action
    public static final String ACTION_ALIPAY_SUCCESS = "action_alipay_success";
    /**
     * The Alipay group has a fourth state, waiting, which the WeChat pay actions lack.
     */
    public static final String ACTION_ALIPAY_FAIL = "action_alipay_fail";
    public static final String ACTION_ALIPAY_CANCEL = "action_alipay_cancel";
    public static final String ACTION_ALIPAY_WAITING = "action_alipay_waiting";

    public static final String ACTION_PLAYLIST_UPDATE = "action_playlist_update";
    /**
     * These two general pay actions have no matching fail action, and their values differ from
     * every provider-specific action above.
     */
    public static final String ACTION_PAY_SUCCESS = "action_pay_success";
    public static final String ACTION_PAY_CANCEL = "action_pay_cancel";
    public static final String ACTION_REFRESH_CART = "action_refresh_cart";
    public static final String ACTION_DEL_TRAVEL_PHOTO = "action_del_travel_photo";

    /**
     * "MD5" is the standard algorithm name accepted by java.security.MessageDigest.getInstance.
     */
    public static final String MD5_ALGORITHM = "MD5";
    /**
     * 36 is the length of the canonical textual UUID: 32 hex digits plus 4 hyphens.
     */
    public static final int UUID_LENGTH = 36;
    public static final String ACTION_IM_MESSAGE_CHANGE = "action_im_message_change";

    /**
     * The CODE_ sequence skips from 102 to 106. Of 103 to 105, only 103 exists, and then only as
     * INT_103.
     */
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final String FLAG_SWITCH_CLIPPING_TIME = "flag_switch_clipping_time";
    public static final String FLAG_SWITCH_BANNED_TIME = "flag_switch_banned_time";
    public static final String FLAG_SWITCH_MOBILE_PLAY = "flag_switch_mobile_play";
    public static final String FLAG_ONCE_PLAY_TIME = "flag_once_play_time";//一次自动播放时长
    public static final String FLAG_REST_TIME = "flag_rest_time";//一次自动播放长后的休息时长
    public static final String FLAG_1TO5_LEFT_TIME = "flag_1to5_left_time";
    public static final String FLAG_1TO5_RIGHT_TIME = "flag_1to5_right_time";
    public static final String FLAG_6TO7_LEFT_TIME = "flag_6to7_left_time";
    public static final String FLAG_6TO7_RIGHT_TIME = "flag_6to7_right_time";
    public static final String FLAG_PLAY_RESOLUTION = "flag_play_resolution";
    public static final String FLAG_HOT_KEYS = "flag_hot_keys";
    public static final String FLAG_PUSH_NUMBER = "flag_push_number";
    public static final String FLAG_APP_LAUNCH_COUNT = "flag_app_launch_count";

    public static final String TOPIC_COUNT = "topic_count";
    public static final String TOPIC_TYPE = "topic_type";
    public static final String PLAYLIST_COUNT = "playlist_count";
    public static final String PLAYLIST_TYPE = "playlist_type";

    public static final String FLAG_FIRST_LOGIN = "flag_first_login";
    public static final String FLAG_FIRST_LOGIN_SHARE = "flag_first_login_share";
    public static final String FLAG_SHARE_TYPE = "flag_share_type";
    public static final String FLAG_SHARE_SOURCE_TYPE = "flag_share_source_type";
    public static final String FLAG_SHARE_LIVE_LSID = "flag_share_live_lsid";
    public static final String FLAG_BASE_SHARE_URL = "flag_base_share_url";
    public static final String FLAG_CHECK_READ_TIME = "flag_check_read_time";
    public static final String FLAG_SHOP_CART_NUM = "flag_shop_cart_num";
    public static final String FLAG_BABY_LIKE_NUM = "flag_baby_like_num";

    /**
     * The general_ values form one group with GENERAL_AND and GENERAL_CHILD at the end of the
     * class.
     */
    public static final String GENERAL_MEN = "general_men";
    public static final String GENERAL_WOMEN = "general_women";
    public static final String GENERAL_AGED = "general_aged";

    //push cid
    public static final String PUSH_BIND_CID_VALUE = "push_bind_cid_value";
    //push cid
    public static final String PUSH_BIND_UMENG_CID_VALUE = "push_bind_umeng_cid_value";
    //push cid
    public static final String PUSH_IDENTIFIER_BINDED = "push_identifier_binded";

    //是否是本地播放列表
    public static final String LOCAL_PLAY_FIRST = "local_play_first";
    //是否是Ijkplayer
    public static final String IJKPLAY = "ijkplay";
    //K - V(questions - json)本地缓存
    public static final String QUESTIONS_CARD_CACHE = "questions_card_cache";
    //选择题卡片展示的最大次数
    public static final String QUESTION_HAS_SHOW_NUM = "question_has_show_num";
    //获取宝宝信息卡片时允许展示的最大次数
    public static final String FORCE_BABY_INFO_NUM = "force_baby_info_num";

    public static final String ROLE = "role";
    public static final String DRESS = "dress";
    public static final String ACTION = "action";
    public static final String ACTION_PEER = "action_peer";

    /**
     * Each suffix includes its leading dot, so it can be appended straight to a base name, e.g.
     * ROLE + JSON_SUFFIX gives "role.json". CONFIG_FILE_NAME spells out ".json" itself, so
     * changing JSON_SUFFIX leaves it as "config.json".
     */
    public static final String ATLAS_SUFFIX = ".atlas";
    public static final String JSON_SUFFIX = ".json";
    public static final String PNG_SUFFIX = ".png";
    public static final String CONFIG_FILE_NAME = "config.json";

    /**
     * The remaining CODE_ values are not contiguous: 106, 107, 119, 137, 143, 145, and 147 to 151.
     */
    public static final int CODE_106 = 106;

    public static final int CODE_107 = 107;
    public static final int CODE_119 = 119;
    public static final int CODE_137 = 137;

    public static final int CODE_143 = 143;

    public static final int CODE_145 = 145;

    public static final int CODE_147 = 147;

    public static final int CODE_148 = 148;

    public static final int CODE_149 = 149;

    public static final int CODE_150 = 150;

    public static final int CODE_151 = 151;


    public static final String SP_KEY_PHOD = "sp_p_h_o_d";
    public static final String SP_OPEN_VIDEO_TIMESTAMP = "sp_open_video_timestamp"; //打开视频设置的时间戳记录
    /**
     * Keys in this group start with "sp_", unlike the "flag_" keys above, so they cannot be found
     * by searching for either prefix alone.
     */
    public static final String SP_PLAY_PROBESIZE = "sp_play_probesize";
    public static final String SP_ASSISTANT_GUIDE_SHOWED = "sp_assistant_guide_showed";
    public static final String SP_XW_ROBOT_PLAY_GUIDE = "sp_xw_robot_play_guide";//播放页面引导
    public static final String SP_XW_ROBOT_STUDY_GUIDE = "sp_xw_robot_study_guide";
    public static final String SP_XW_ROBOT_COLLECT_NICKNAME = "sp_xw_robot_collect_nickname";//已采集到宝宝昵称
    public static final String SP_XW_ROBOT_COLLECT_AGE = "sp_xw_robot_collect_age"; //已采集到宝宝年龄
    public static final String SP_XW_TRAVEL_PHOTO_GUIDE = "sp_xw_travel_photo_guide";//我的拍照介绍
    public static final String SP_XW_IM_LISTEN_GUIDE = "sp_xw_im_listen_guide";//语音交互
    public static final String SP_XW_IM_SEND_GUIDE = "sp_xw_im_send_guide";//语音交互发送表情
    public static final String SP_IM_IS_FORBID = "sp_im_is_forbid"; //用户对im是否开启

    /**兜单msg采集年龄**/
    public static final String TAG_COLLECT_AGE_FINISH = "tag_collect_age_finish";
    /**
     *generalTag
     */
    public static final String GENERAL_AND = "general_and";
    /**
     * The value equals the general_child segment of the package names that AppInitializer and
     * FavoriteHelper import.
     */
    public static final String GENERAL_CHILD = "general_child";

}
