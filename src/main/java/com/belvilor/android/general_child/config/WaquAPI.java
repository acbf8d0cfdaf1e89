/*
 * Collects the server URL templates and builds the final request URLs. Each template has %s slots
 * that callers fill. host() can swap a literal host for one stored in preferences, and
 * getThumbnailUrl uses it for image paths. parseGetUrl adds a query string built from name/value
 * pairs.
 */
package com.belvilor.android.general_child.config;

import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class WaquAPI {

	/**
	 * Ends with a slash, so every template below simply appends its path to it.
	 */
	public static final String HOST = "http://videoapp.example/";

	public static final String IMGHOST = "http://img.videoapp.example/";

	//头条专辑
	public static final String HEADLINE_TOPICS_URL = HOST + "v2.1/m/and/%s/headlineTopics.json";
	//排行榜
	public static final String TOPIC_RANKINGS = HOST + "v2.1/m/and/%s/rankings.json";
	//同步关注
	public static final String TOPIC_SYNC = HOST + "v2.1/m/and/%s/synclike.json";
	//热播URL
	public static final String HOTS_TOPICS = HOST + "v2.1/m/and/%s/hotTopics1.json";
	//推荐专辑
	public static final String TOPIC_RECOM = HOST + "v2.1/m/and/%s/recommTopics.json";
	//我关注专辑
	public static final String TOPIC_LIKE = HOST + "v2.1/m/and/%s/like.json";
	//最新视频列表
	public static final String TOPIC_NEWEST = HOST + "v2.1/m/and/c/%s/%s.json";
	//单个专辑中视频列表
	public static final String TOPIC_VIDEOS = HOST + "v2.1/m/and/c/%s/%s.json";
	//单个视频的相关视频列表
	public static final String RELATE_VIDEOS =
			HOST + "v2/m/and/%s/vrv.json";
	//本次视频之前的视频列表
	public static final String PREVIOUS_VIDEOS = HOST + "v2.1/m/and/v/%s/pv.json";
	//单个视频所属的所有专辑
	public static final String TOPIC_GROUP =
			HOST + "v2_1/m/and/%s/topicStart.json";
	//单个视频的相关视频列表(滚动)
	public static final String RELATE_PLAYLIST =
			HOST + "v2_1/m/and/v/%s/relatedplaylist.json";
	//搜索
	public static final String SEARCH_TIPS = HOST + "v2/m/and/%s/ss.json";
	public static final String SEARCH_VIDEOS =
			HOST + "v2/m/and/%s/s.json";
	public static final String SEARCH_TOPICS =
			HOST + "v2.1/m/and/%s/st.json";
	//轮播图片
	public static final String HEADLINE_URL = HOST + "v2.1/m/and/v/%s/headline.json";
	//点击收藏
	public static final String FAV_PLAYLIST =
			HOST + "v2_1/m/and/%s/favplaylist";
	//播放下一首专辑中的视频
	public static final String PLAYLIST_VIDEOS =
			HOST + "v2_1/m/and/v/%s/playlistvideos.json";

	//获取专辑分组
	public static final String TOPIC_CATEGORY =
			HOST + "v2_1/m/and/%s/topicCategory.json";

	//物品兑换
	public static final String EXCHANGE_INTEGRAL =
			HOST + "v2_1/m/and/%s/exIntegral.json";
	//积分历史
	public static final String INTEGRAL_HISTORY =
			HOST + "v2_1/m/and/%s/integralHistory.json";

	//邀请信息
	public static final String INVITE_INFO =
			HOST + "v2_1/m/and/%s/inviteInfo.json";
	//获取邀请码
	public static final String INVITE_CODE =
			HOST + "v2_1/m/and/%s/inviteCode.json";
	//验证邀请码
	public static final String INVITE_ACCEPT =
			HOST + "v2_1/m/and/%s/acceptInvite.json";
	//邀请记录
	public static final String INVITE_HISTORY =
			HOST + "v2_1/m/and/%s/inviteHistory.json";
	//邀请好友
	public static final String SEND_INVITE =
			HOST + "v2_1/m/and/%s/sendInvite.json";
	//账户信息
	public static final String PAY_ACCOUNT_INFO =
			HOST + "v2_1/m/and/v/%s/topicwithvideo.json";

	public static final String SETTINGS_CONFIG = HOST + "v2/m/and/%s/upref.json";

	public static final String HOTS_QUERY = HOST + "v2/m/and/%s/hq.json";

	public static final String SNS_BIND_URL =
			HOST + "v2_1/m/and/%s/snsBind.json";

	/**
	 * Has no trailing slash, so host() keeps the path after the host, here "m/and".
	 */
	public static final String UPDATE_URL = "http://appupdate.videoapp.example/m/and";

	public static final String FORCE_APK =
			HOST + "v2/and/update";

	public static final String HARDWARE_DECODER_LIST =
			HOST + "m/hwinfo/hw_acc_white_list";

	public static final String TOPICS_BY_CODE = HOST + "v2_1/m/and/%s/topsicsByCode.json";

	//获取推送时间
	public static final String NOTICE_TIME = HOST + "v2/m/and/v/%s/getNoticeTime.json";

	public static final String POLLING_MSG = "http://feedback.videoapp.example/lm.json";

	/**
	 * With no path after the host, host() on this base would return the stored host alone.
	 */
	public static final String FEEDBACK = "http://feedback.videoapp.example" + "/send.json";

	public static final String FEEDBACK_SESSION = "http://feedback.videoapp.example" + "/user_msg.json";

	//获取意见反馈是否有新回复
	public static final String FETCH_FEEDBACK_INFO = "http://feedback.videoapp.example" + "/fetch_new_count.json";
	
	public static final String CATEGORY_IMG = "http://vss.videoapp.example/topics/agg/%s.png";
	
	public static final String TOPIC_IMG_URL = IMGHOST + "topics/icon/%s.jpg";
	
	//获取未读统计消息
	public static final String UNREAD_STATUS = HOST + "v2_1/m/and/%s/unReadStauts.json";
	//查看未读消息列表
	public static final String UNREAD_INFO = HOST + "v2_1/m/and/%s/unReadInfo.json";

	/**
	 * The url with its host taken from the setting key (url_old_api, url_old_feedback_api,
	 * url_old_img_api, url_old_vss_api, url_old_www_api; the sign-in providers' url_qq_api,
	 * url_weibo_api, url_weixin_api), as AppUrls takes the current hosts; the literal host is the
	 * default.
	 */
	public static String host(String key, String url) {
		// A null setting leaves the url unchanged.
		String host = PrefUtils.getString(key, null);
		int path = url.indexOf('/', url.indexOf("//") + 2);
		// The stored host is joined to the tail without adding a slash, so the stored value must
		// carry its own separator.
		return host == null ? url : host + (path < 0 ? "" : url.substring(path + 1));
	}

	public static String getThumbnailUrl(String wid) {
		// The id must have at least 7 characters, or substring throws. For example, "abcdefgh"
		// becomes thumbnails/ab/cd/efg/abcdefgh.jpg under the image host.
		return host("url_old_img_api", IMGHOST) + "thumbnails/" + wid.substring(0, 2) + "/"
				+ wid.substring(2, 4) + "/" + wid.substring(4, 7) + "/" + wid + ".jpg";
	}

	public static String parseGetUrl(List<NameValuePair> params, String path) {
		StringBuilder sBuffer = new StringBuilder();
		// A null or empty path gives a result that starts with the query itself.
		if (!StringUtils.isNull(path)) {
			sBuffer.append(path);
		}
		if (ToastUtils.isEmpty(params)) {
			return sBuffer.toString();
		}

		int count = params.size();
		// The first pair gets "?" and later pairs get "&". For example, path p with a=1 and b="x
		// y" gives p?a=1&b=x+y.
		for (int i = 0; i < count; i++) {
			NameValuePair param = params.get(i);
			if (i == 0) {
				sBuffer.append("?");
			} else {
				sBuffer.append("&");
			}
			// Only values are encoded, with the single-argument URLEncoder.encode using the
			// platform default charset; names are appended raw.
			sBuffer.append(param.getName()).append("=").append(URLEncoder.encode(param.getValue()));
		}
		LogUtils.d("request url ------> " + sBuffer.toString());
		return sBuffer.toString();
	}
}
