/*
 * Holds the server base hosts and the full endpoint URLs the app calls, and turns parameter lists
 * into query strings or flat JSON bodies. Most hosts can be overridden through PrefUtils keys. The
 * host getters read the preference on every call, but the endpoint fields join a host getter with
 * a path only once, when the single instance is built. Field initialisers run in declaration
 * order, so the host fields must stay above the endpoint fields that read them.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class AppUrls {

    /**
     * Created lazily by getInstance and then reused, so the endpoint URLs keep the hosts that were
     * read at that first call.
     */
    public static AppUrls instance;

    /**
     * Built-in hosts; most of them serve as defaults for a preference override that the getters
     * below read.
     */
    public String defaultHost = "http://203.0.113.1/";
    public String feedbackHost = "http://203.0.113.2/";
    public String opHost = "http://203.0.113.2/";
    public String imgHost = "http://203.0.113.3/";
    public String staticHost = "http://203.0.113.3/";
    public String statHost = "http://203.0.113.4/";
    public String picStatHost = "http://203.0.113.5/";
    public String appUpdateHost = "http://203.0.113.2/";
    public String mHost = "http://203.0.113.6/";

    /**
     * Read from preferences once, at construction, and falls back to defaultHost, which is
     * declared above and so is already set.
     */
    private String wakuApiHost = PrefUtils.getString("url_waqu_api", defaultHost);
    /**
     * Declared before the endpoint fields because getApiHost returns these fields while those
     * endpoints are being initialised; below them they would still be null at that point.
     */
    public String offlineHost = "http://203.0.113.7/", fallbackHost = "http://203.0.113.8/";

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AppUrls getInstance() {
        if (instance == null) {
            instance = new AppUrls();
        }
        return instance;
    }

    /**
     * Debug builds always use wakuApiHost. Otherwise the "app_common_host" preference decides,
     * defaulting to "offline" when unset: "offline" gives offlineHost, "online" gives wakuApiHost
     * and any other stored value gives fallbackHost.
     */
    public String getApiHost() {
        if (AppConfig.isDebug) {
            return wakuApiHost;
        } else if ("offline".equals(PrefUtils.getString("app_common_host", "offline"))) {
            return offlineHost;
        } else if ("online".equals(PrefUtils.getString("app_common_host", "offline"))) {
            return wakuApiHost;
        } else {
            return fallbackHost;
        }
    }

    /**
     * Each host getter returns the stored override for its preference key, or the matching field
     * when no override is stored.
     */
    public String getFeedbackHost() {
        return PrefUtils.getString("url_feedback_api", feedbackHost);
    }

    public String getOpHost() {
        return PrefUtils.getString("url_op_api", opHost);
    }

    public String getStaticHost() {
        return PrefUtils.getString("url_static_api", staticHost);
    }

    public String getPicStatHost() {
        return PrefUtils.getString("url_picstat_api", picStatHost);
    }

    public String getStatHost() {
        return PrefUtils.getString("url_stat_api", statHost);
    }

    public String getImgHost() {
        return PrefUtils.getString("url_img_api", imgHost);
    }

    public String getAppUpdateHost() {
        return PrefUtils.getString("url_app_update_api", appUpdateHost);
    }

    public String getMHost() {
        return PrefUtils.getString("url_m_api", mHost);
    }

    /**
     * Starts from url, skipping it when empty, and returns that unchanged when ToastUtils.isEmpty
     * reports no params. Values are URL-encoded with the platform default charset. For example,
     * url "a/b.json" with [(id, 5), (q, x y)] gives "a/b.json?id=5&q=x+y".
     */
    public String buildRequestUrl(List<NameValuePair> params, String url) {
        StringBuilder str = new StringBuilder();
        if (!StringUtils.isEmpty(url)) {
            str.append(url);
        }

        if (ToastUtils.isEmpty(params)) {
            return str.toString();
        }

        for (int i = 0, len = params.size(); i < len; i++) {
            NameValuePair param = params.get(i);
            if (i == 0) {
                str.append("?");
            }
            // A blank name or value drops the whole pair instead of sending an empty parameter;
            // for example, (page, "") is left out.
            if (StringUtils.isEmpty(param.getName())) {
                continue;
            }
            if (StringUtils.isEmpty(param.getValue())) {
                continue;
            }
            // The first index gets "?" and no "&"; each later pair that is kept is preceded by
            // "&".
            if (i != 0) {
                str.append("&");
            }
            str.append(param.getName()).append("=").append(URLEncoder.encode(param.getValue()));
        }
        LogUtils.d("request url ------> " + str.toString());
        return str.toString();
    }

    /**
     * Builds a one-level JSON object in which every value is a string. Names are written as given,
     * and values pass through escapeJson. For example, [(a, 1), (b, x"y)] gives
     * {"a":"1","b":"x\"y"}, and a list that ToastUtils.isEmpty reports empty gives {}.
     */
    public String toJsonBody(List<NameValuePair> params) {
        StringBuilder str = new StringBuilder("{");
        if (ToastUtils.isEmpty(params)) {
            return str.append("}").toString();
        }

        for (int i = 0, len = params.size(); i < len; i++) {
            NameValuePair param = params.get(i);
            // Both name and value are wrapped in double quotes, so numbers and booleans are sent
            // as strings.
            str.append('"').append(param.getName()).append('"').append(":").append('"').append(escapeJson(param.getValue())).append('"');
            // The comma goes after every entry except the last, so no trailing comma appears.
            if (i != len - 1) {
                str.append(",");
            }
        }
        return str.append("}").toString();
    }

    /**
     * Escapes a string for use between JSON quotes, and returns null for null.
     */
    private static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Quote and backslash get a plain backslash prefix; newline, carriage return and tab
            // get their short escapes.
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\t') {
                sb.append("\\t");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Computed once from the feedback host as it was at construction, so later preference changes
     * do not reach it.
     */
    public String sendUrl = getFeedbackHost() + "send.json";

    public String fetchNewCountUrl = getFeedbackHost() + "fetch_new_count.json";

    //获取更新下载
    public String appUpdateUrl = getAppUpdateHost() + "m/and";

    public String topicIconUrl = getImgHost() + "topics/icon/%s.jpg";

    /**
     * From here on, every endpoint except sensitiveWordUrl is getApiHost plus a path, so its host
     * follows the debug flag and the "app_common_host" mode as they were at construction.
     */
    public String qudanFlagUrl = getApiHost() + "v4/user/qudanFlag.json";

    /**
     * Final, unlike most of its neighbours, so this URL cannot be reassigned once the instance
     * exists.
     */
    public final String allActionResourcesUrl = getApiHost() + "edu/action/getAllActionResources.json";
    public String qudanVideosUrl = getApiHost() + "v4/qudan/videos.json";
    public String addQudanUrl = getApiHost() + "v4/user/addQD.json";
    public String delQudanUrl = getApiHost() + "v4/user/delQD.json";

    //记录趣单观看位置
    public String recordWatchUrl = getApiHost() + "v4/qudan/recordWatchWid.json";
    public String recommQudanByVideoUrl = getApiHost() + "v4/video/recommQudanByVideo.json";
    //播放历史
    public String playHistoryUrl = getApiHost() + "v4/user/getPlayHistory.json";

    public String uploadPushInfoUrl = getApiHost() + "v4/user/uploadPushInfo.json";
    public String loginUrl = getApiHost() + "v4/user/login.json";
    public String logoutUrl = getApiHost() + "v4/user/logout.json";
    public String updateProfileUrl = getApiHost() + "v4/user/updateprofile.json";
    public String renameQudanUrl = getApiHost() + "v4/v5pgc/qudan/rename.json";
    public String appConfigUrl = getApiHost() + "v4/config/appconfig.json";


    /**
     * Built from the static host rather than the API host, so it follows the "url_static_api"
     * override instead.
     */
    public String sensitiveWordUrl = getStaticHost() + "live/sensitive_word.json";

    //文件上传
    public String uploadCreateUrl = getApiHost() + "upload/create.json";
    public String transferDataUrl = getApiHost() + "v4/children/transferData.json";
    //小儿版-首页视频
    public String homeChildVideoUrl = getApiHost() + "v4/recomm_ch/homeChildVideo.json";
    //小儿版首页-频道和专题
    public String generalProfileTopicsUrl = getApiHost() + "v4/recomm_ch/generalProfileTopics.json";
    //获取玩具分类列表
    public String toyCategoriesUrl = getApiHost() + "live/toy/getCategorys.json";
    //获取热门玩具列表
    public String hotToysUrl = getApiHost() + "live/toy/getHotToys.json";
    //获取玩具列表
    public String categoryToysUrl = getApiHost() + "live/toy/getCategoryToys.json";

    public String collectUrl = getApiHost() + "v4/user/getCollect.json";
    public String delMakeQudanVideoUrl = getApiHost() + "v4/user/delMakeQudanVideo.json";
    public String multiSaveVideoToQudanUrl = getApiHost() + "v4/user/mutiSaveVideo2Qudan.json";

    //小儿版搜索
    public String searchSscUrl = getApiHost() + "v4/search/ssc.json";
    public String hotQueryUrl = getApiHost() + "v4/search/hotqueryvc.json";
    public String searchHomeUrl = getApiHost() + "v4/search/srchhomexw.json";

    //可能喜欢
    public String childsLikeVideosUrl = getApiHost() + "v4/recomm_ch/childsLikeVideos.json";

    public String syncPlayHistoryUrl = getApiHost() + "v4/user/syncPlayHistory.json";

    //获取视频详情
    public String videoInfoUrl = getApiHost() + "v4/video/getVideoInfo.json";
    //批量获取视频简单段落信息
    public String multiGetVideoBodansUrl = getApiHost() + "v4/video/mutiGetVideoBodans.json";

    //获取角色粘性视频
    public String vrvCardsUrl = getApiHost() + "v4/recomm_ch/vrvCards.json";

    //获取播放信息
    public String playInfoUrl = getApiHost() + "edu/play/getPlayInfo.json";

    //上报视频 观看id
    public String reportWatchUrl = getApiHost() + "live/toy/reportWatch.json";
    //上报商品评论
    public String orderCommentUrl = getApiHost() + "live/toy/orderComment.json";
    //开屏 广告
    public String waquBootAdUrl = getApiHost() + "adv4/open/waquBootAd.json";
    //插屏 广告
    public String childAdUrl = getApiHost() + "adv4/ins/getChildAd.json";
    //获取 视频播放中 广告
    public String childPlayAdUrl = getApiHost() + "adv4/play/childAd.json";
    //获取广告素材信息
    public final String adInfosUrl = getApiHost() + "adv4/material/getAdInfos.json";
    //跳过前贴片广告
    public String preVideoAdSkipUrl = getApiHost() + "v4/recommv5/preVideoAdSkip.json";
    //========电商 start
    //提交订单
    public final String placeOrderToyUrl = getApiHost() + "live/toyBuy/placeOrderToy.json";
    public final String payUrl = getApiHost() + "live/toyBuy/pay.json";
    public final String orderPaymentStatusUrl = getApiHost() + "live/toyBuy/orderPaymentStatus.json";
    /**
     * Ends with "?" so that callers can append query parameters directly.
     */
    public final String shopToyHtmlUrl = getApiHost() + "static/child/shop/toy.html?";
    //所有地址
    public final String getAddressUrl = getApiHost() + "live/address/getAddress.json";
    //删除地址
    public final String deleteAddressUrl = getApiHost() + "live/address/deleteAddress.json";
    //默认地址
    public final String getDefaultAddressUrl = getApiHost() + "live/address/getDefaultAddress.json";
    //修改地址
    public final String updateAddressUrl = getApiHost() + "live/address/updateAddress.json";
    //获订单列表
    public final String orderListUrl = getApiHost() + "live/order/getList.json";
    //获取购物车列表
    public final String shopcartUrl = getApiHost() + "live/toy/getShopcart.json";
    //收藏过的玩具
    public final String toyLikedUrl = getApiHost() + "live/toy/getToyLiked.json";
    //点击物流时上报
    public final String enterExpressUrl = getApiHost() + "live/order/enterExpress.json";
    //订单取消支付
    public final String cancelPayUrl = getApiHost() + "live/order/cancelPay.json";
    //物流详情
    public final String logisticsHtmlUrl = getApiHost() + "static/child/shop/wuliu.html?";
    //从看过的视频中添加到购物车
    public final String addShopcartPlaysUrl = getApiHost() + "live/toy/addShopcartPPlays.json";

    //从收藏中添加到购物车
    public final String addShopcartLikeUrl = getApiHost() + "live/toy/addShopcartInLike.json";
    //删除购物车玩具
    public final String delShopcartUrl = getApiHost() + "live/toy/delShopcart.json?";
    //获取玩具消息数
    public final String toyMsgNumUrl = getApiHost() + "live/toy/getToyMsgNum.json";
    //设置购物车数量
    public final String setShopcartNumUrl = getApiHost() + "live/toy/setShopcartNum.json";
    //========电商 end================================

    //跟读，语音批改
    public final String checkAudioAnswerUrl = getApiHost() + "edu/question/checkAudioAnswer.json";
    //获问题单卡
    public final String questionCardsUrl = getApiHost() + "edu/question/getQuestionCards.json";
    //小儿版-获取宝宝信息
    public final String getBabyInfoUrl = getApiHost() + "edu/child/getBabyInfo.json";
    //小儿版-设置基本信息
    public final String setBabyInfoUrl = getApiHost() + "edu/child/setBabyInfo.json";
    //小儿版-设置基本名字
    public final String setBabyChildNameUrl = getApiHost() + "v4/user/setBabyChildName.json";
    //小儿版-设置基本年龄
    public final String setBabyChildAgeUrl = getApiHost() + "v4/user/setBabyChildAge.json";
    //保存用户选择题的答案
    public final String updateSelectAnswerHistoryUrl = getApiHost() + "edu/question/updateSelectAnswerHistory.json";

    //获取藏品
    public String userAlbumByTypeUrl = getApiHost() + "edu/card/getUserAlbumByType.json";
    //清空某一品的相册
    public String cleanAlbumByTypeUrl = getApiHost() + "edu/card/cleanAlbumByType.json";
    //批量删除卡
    public String multiDelCardUrl = getApiHost() + "edu/card/mutiDelCard.json";
    //删除对应品的所有卡
    public String multiDelCardByTypeUrl = getApiHost() + "edu/card/mutiDelCardByType.json";
    //获取抽卡返回数据
    public String rtnCardUrl = getApiHost() + "edu/card/getRtnCard.json";
    //获取TLSSig
    public String tlsSigUrl = getApiHost() + "edu/child/getTLSSig.json";
    //获取 禁言列表
    public String forbidBabiesUrl = getApiHost() + "edu/child/getForbidBabies.json";
    //获取分品列表
    public String albumTypesUrl = getApiHost() + "edu/card/getAlbumTypes.json";
    //小儿版-点候
    public String likeAlbumTypeUrl = getApiHost() + "edu/card/likeAlbumType.json";
    //取消点候
    public String unLikeAlbumTypeUrl = getApiHost() + "edu/card/unLikeAlbumType.json";
    //记录卡片
    public String recordCardUrl = getApiHost() + "edu/card/recordCard.json";

    //拉黑
    public String addBlacklistUrl = getApiHost() + "edu/im/addBlacklist.json";
    //好友推荐
    public String friendsRecommUrl = getApiHost() + "edu/child/friendsRecomm.json";

}
