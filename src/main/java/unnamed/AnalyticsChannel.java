/*
 * Supplies the identity and context values an analytics channel attaches to events: device uid,
 * distribution channel, signed-in user id and a stats key built from stored preferences. The many
 * string constants are event names for callers to pass in. The class itself only overrides four
 * BaseChannel getters. Each getter reads a global source when it is called, so the values reflect
 * state at that moment rather than when the channel was built.
 */
package unnamed;

import android.content.Context;

import com.belvilor.android.general_child.WaquApplication;

public class AnalyticsChannel extends BaseChannel {

    /**
     * Each constant's value, not its name, is the event string. Editing a value changes what any
     * caller reports, while renaming a constant leaves the string the same.
     */
    public final static String EVENT_LDQD = "ldqd";
    public final static String EVENT_LDP = "ldp";
    public final static String EVENT_PVF = "pvf";
    public final static String EVENT_CHPLAYER = "chplayer";
    public final static String EVENT_BSC = "bsc";
    public final static String EVENT_FSC = "fsc";
    public final static String EVENT_LDW = "ldw";
    public final static String EVENT_LDD = "ldd";
    public final static String EVENT_LDL = "ldl";
    public final static String EVENT_LDWC = "ldwc";
    public final static String EVENT_PSLS = "psls";
    public final static String EVENT_PLI = "pli";
    public final static String EVENT_PLIRS = "plirs";
    public final static String EVENT_PAL = "pal";
    public final static String EVENT_PAS = "pas";
    public final static String EVENT_PCP = "pcp";
    public final static String EVENT_PCS = "pcs";
    public final static String EVENT_LQD = "lqd";
    public final static String EVENT_ULQD = "ulqd";
    public final static String EVENT_PSEEK = "pseek";
    public final static String EVENT_PVS = "pvs";
    public final static String EVENT_BD = "bd";
    public final static String EVENT_PES = "pes";
    public final static String EVENT_PLW = "plw";
    public final static String EVENT_BTNCLI = "btncli";
    public final static String EVENT_ESETTING = "esetting";
    public final static String EVENT_LGOUT = "lgout";
    public final static String EVENT_LGINR = "lginr";
    public final static String EVENT_LGINSR = "lginsr";
    public final static String EVENT_LGIN = "lgin";
    public final static String EVENT_CHCLA = "chcla";
    public final static String EVENT_PPLAY_DETAIL = "pplay_detail";
    public final static String EVENT_RPCH = "rpch";
    public final static String EVENT_APP_UPDATE = "app_update";
    public final static String EVENT_UAOD = "uaod";
    public final static String EVENT_SNVP = "snvp";
    public final static String EVENT_RDSP = "rdsp";
    public final static String EVENT_ADST = "adst";
    public final static String EVENT_OPCLI = "opcli";
    public final static String EVENT_SNH = "snh";
    public final static String EVENT_SLV = "slv";
    public final static String EVENT_CLV = "clv";
    public final static String EVENT_PNPV_NOPIC = "pnpv_nopic";
    public final static String EVENT_ADCLI = "adcli";
    public final static String EVENT_ADCLS = "adcls";
    public final static String EVENT_IMG_CLK = "img_clk";
    public final static String EVENT_PHOME = "phome";
    public final static String EVENT_PUPLOAD_CHILD_INFO = "pupload_child_info";
    public final static String EVENT_PARENTS_CONTROL = "parents_control";
    public final static String EVENT_PCOLLECT = "pcollect";
    public final static String EVENT_PHIS = "phis";
    public final static String EVENT_PMYM_F = "pmym_f";
    public final static String EVENT_PMARKET_LIST = "pmarket_list";
    public final static String EVENT_ORDER = "order";
    public final static String EVENT_PRODUCT_DETAIL = "product_detail";
    public final static String EVENT_EVALUATION = "evaluation";
    public final static String EVENT_BABY_INFO = "baby_info";
    public final static String EVENT_FIND_FRIENDS = "find_friends";
    public final static String EVENT_PMESSAGE = "pmessage";
    public final static String EVENT_CHAT = "chat";
    public final static String EVENT_CATALOG = "catalog";
    public final static String EVENT_CHAPTER = "chapter";
    public final static String EVENT_PBODANLIST = "pbodanlist";
    public final static String EVENT_PSEARCH_V = "psearch_v";
    public final static String EVENT_VOICE_RESULT = "voice_result";
    public final static String EVENT_PSRESULT_ALL = "psresult_all";
    public final static String EVENT_PPLAYB = "pplayb";
    public final static String EVENT_PLOCKSCREEN = "plockscreen";
    public final static String EVENT_PFB = "pfb";
    public final static String EVENT_PMYV = "pmyv";
    public final static String EVENT_PSAAA = "psaaa";
    public final static String EVENT_PLAUNCH = "plaunch";
    public final static String EVENT_PCWV = "pcwv";


    /**
     * Holds the same string as EVENT_PMYM_F, so events reported under either name share one value
     * and cannot be told apart.
     */
    public final static String EVENT_PMYM_F_2 = "pmym_f";
    public final static String EVENT_LGTIP = "lgtip";
    /**
     * Same string as EVENT_PHOME, so it is interchangeable with that constant.
     */
    public final static String EVENT_PHOME_2 = "phome";


    public final static String EVENT_PAYMENT = "payment";
    public final static String EVENT_PAY_SUCCESS = "pay_success";
    public final static String EVENT_ADDRESS_EDIT = "address_edit";
    public final static String EVENT_ADDRESS_LIST = "address_list";

    public final static String EVENT_ADREQ = "adreq";
    /**
     * Same string as EVENT_ADCLI; either constant yields identical events.
     */
    public final static String EVENT_ADCLI_2 = "adcli";
    public final static String EVENT_ADSKIP = "adskip";
    public final static String EVENT_ADDLS = "addls";
    public final static String EVENT_P_USER_SHOPPING = "p_user_shopping";
    public final static String EVENT_P_USER_MARKET = "p_user_market";
    public final static String EVENT_BABY_LIKE = "baby_like";
    public final static String EVENT_CART = "cart";
    public final static String EVENT_LH = "lh";
    public final static String EVENT_STP = "stp";

    /**
     * Same string as EVENT_ESETTING.
     */
    public final static String EVENT_ESETTING_2 = "esetting";
    public final static String EVENT_SEARCH = "search";
    public final static String EVENT_SR = "sr";
    public final static String EVENT_CHIPPS = "chipps";
    public final static String EVENT_ADDIS = "addis";
    public final static String EVENT_OPDIS = "opdis";
    public final static String EVENT_LDC = "ldc";
    public final static String EVENT_SV = "sv";
    public final static String EVENT_SVT = "svt";
    public final static String EVENT_SVURL = "svurl";
    public final static String EVENT_AIRE = "aire";

    public final static String EVENT_SVQD = "svqd";
    public final static String EVENT_SVL = "svl";
    public final static String EVENT_LIKV = "likv";

    public final static String EVENT_DELFILE = "delfile";
    public final static String EVENT_ST = "st";

    public final static String EVENT_PN = "pn";
    public final static String EVENT_PP = "pp";
    public final static String EVENT_PSS = "pss";
    public final static String EVENT_RSP = "rsp";
    public final static String EVENT_SVA = "sva";
    /**
     * Same string as EVENT_BTNCLI.
     */
    public final static String EVENT_BTNCLI_2 = "btncli";


    /**
     * The context goes straight to BaseChannel; nothing is stored here.
     */
    public AnalyticsChannel(Context context) {
        super(context);
    }

    @Override
    protected String getUid() {
        // Reads the device identifier from DeviceHelper on every call rather than caching it.
        return DeviceHelper.getDeviceUid();
    }

    @Override
    protected String getChannel() {
        // Returns the static channel field from AppConfig, so the result is whatever that field
        // holds at call time.
        return AppConfig.channel;
    }

    @Override
    protected String getUserId() {
        // Asks the running application singleton for the current user uid on each call, so the
        // result follows whatever the application reports at that moment.
        return WaquApplication.getInstance().getUserUid();
    }

    /**
     * Joins five stored integers with underscores in a fixed order: topic type, topic count,
     * playlist type, playlist count, launch count. With nothing stored, the defaults give
     * "0_-1_0_-1_1". With topic_type 2 and topic_count 5 stored and the rest absent, it gives
     * "2_5_0_-1_1".
     */
    @Override
    protected String getStatsKey() {
        StringBuilder builder = new StringBuilder();
        // Type keys default to 0 when the preference is absent.
        builder.append(PrefUtils.getInt("topic_type", 0)).append("_");
        // Count keys default to -1, which keeps an unset count distinguishable from a stored zero.
        builder.append(PrefUtils.getInt("topic_count", -1)).append("_");
        builder.append(PrefUtils.getInt("playlist_type", 0)).append("_");
        builder.append(PrefUtils.getInt("playlist_count", -1)).append("_");
        // Launch count defaults to 1 and is the only field with no trailing separator.
        builder.append(PrefUtils.getInt("flag_app_launch_count", 1));
        return builder.toString();
    }
}
