/*
 * Holds the user's profile and login credentials on top of BaseUser, with @Expose fields mapped by
 * Gson and signature read from the JSON key "introduce". The kind of account is told apart by
 * comparing source with the USER_TYPE_* codes, and isSidUser treats a missing uid the same as the
 * temporary code "00". The baby object is filled lazily from the babyInfo JSON string by
 * getBabyInfo, so callers should read it through that method instead of through the field.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unnamed.BaseUser;
import unnamed.JsonUtils;
import unnamed.StringUtils;

/**
 * 用户实体
 *
 */
public class UserInfo extends BaseUser {

    private static final long serialVersionUID = -1227939717518142102L;

    public static final String GENDER_MAN = "man";
    public static final String GENDER_LADY = "lady";

    /** 用户类型 -- 临时账户 */
    public static final String USER_TYPE_SID = "00";
    /** 用户类型 -- qq */
    public static final String USER_TYPE_QQ = "01";
    /** 用户类型 -- 微信 */
    public static final String USER_TYPE_WX = "02";
    /** 用户类型 -- 新浪 */
    public static final String USER_TYPE_SNWB = "03";
    public Long id;
    @Expose
    public String sid;
    @Expose
    public String uid;
    @Expose
    public String profile;
    @Expose
    public long qqNumber;
    @Expose
    public String token;
    @Expose
    public String source;
    @Expose
    public long createTime;
    public String myProfiles;
    @Expose
    public boolean firstAccess;
    @Expose
    public String thirdPratyId;
    @Expose
    public String picAddress;
    @Expose
    public String nickName;
    @Expose
    @SerializedName("introduce")
    public String signature;
    @Expose
    public String secret;
    @Expose
    public String accessToken;
    @Expose
    public long expiresIn;
    @Expose
    public String last_profile;
    @Expose
    public long availableTime;
    @Expose
    public int scope;
    @Expose
    public boolean pgc_act;
    @Expose
    public boolean pgc_modify;
    @Expose
    public String pgc_cid;
    /**
     * The initializer runs for the no-argument constructor, so JSON without this key leaves it at
     * 1; the long constructor overwrites it with its argument.
     */
    @Expose
    public int pgc_status = 1;//0表示pgc授权失败，1表示pgc授权未审核，2表示pgc授权审核成功
    @Expose
    public String tlsSig;
    @Expose
    public int fansCount;
    @Expose
    public int focusCount;
    @Expose
    public int level;
    @Expose
    public int starLevel;
    @Expose
    public String bindMobile;//绑定手机
    @Expose
    public long payWadiamond;
    @Expose
    public String babyInfo;
    @Expose
    public String city;
    @Expose
    public String gender;
    @Expose
    public boolean havePay;
    @Expose
    public int noticeCount;
    @Expose
    public String[] compelBindMobile;//绑定手机类型

    public boolean isLiveCreater;

    /**
     * Also exposed, so a payload may fill it directly, and getBabyInfo then returns it without
     * parsing babyInfo.
     */
    @Expose
    public Baby baby;

    /**
     * 构造方法.
     */
    public UserInfo() {
    }

    /**
     * 构造方法.
     *
     * @param id
     */
    public UserInfo(Long id) {
        this.id = id;
    }

    /**
     * 构造方法.
     */
    public UserInfo(Long id, String sid, String uid,
            String profile, long qqNumber, String token, String source,
            long createTime, String myProfiles, boolean firstAccess, String thirdPratyId, String picAddress,
            String nickName, String signature, String secret, String accessToken, long expiresIn, String last_profile, long availableTime, int scope,
            boolean pgc_act, boolean pgc_modify, String pgc_cid, int pgc_status, String tlsSig, int fansCount, int focusCount, int level, int starLevel, String bindMobile, String babyInfo) {
        // Copies each argument unchanged; fields outside the parameter list, such as baby, city,
        // gender, havePay, noticeCount and compelBindMobile, keep their defaults.
        this.id = id;
        this.sid = sid;
        this.uid = uid;
        this.profile = profile;
        this.qqNumber = qqNumber;
        this.token = token;
        this.source = source;
        this.createTime = createTime;
        this.myProfiles = myProfiles;
        this.firstAccess = firstAccess;
        this.thirdPratyId = thirdPratyId;
        this.picAddress = picAddress;
        this.nickName = nickName;
        this.signature = signature;
        this.secret = secret;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.last_profile = last_profile;
        this.availableTime = availableTime;
        this.scope = scope;
        this.pgc_act = pgc_act;
        this.pgc_modify = pgc_modify;
        this.pgc_cid = pgc_cid;
        this.pgc_status = pgc_status;
        this.tlsSig = tlsSig;
        this.fansCount = fansCount;
        this.focusCount = focusCount;
        this.level = level;
        this.starLevel = starLevel;
        this.bindMobile = bindMobile;
        this.babyInfo = babyInfo;
    }

    /**
     * True when uid is null or empty, or when source is exactly "00"; for example uid "123" with
     * source "01" gives false. Calling equals on the constant keeps a null source from throwing.
     */
    public boolean isSidUser() {
        return StringUtils.isEmpty(uid) || USER_TYPE_SID.equals(source);
    }

    /**
     * Any profile other than exactly "general_child", null included, counts as adult.
     */
    public boolean isAdult(){
        return !"general_child".equals(profile);
    }

    /**
     * Parses babyInfo only while baby is still null and keeps the result, so later changes to
     * babyInfo do not refresh baby. With no baby and an empty babyInfo it returns null; a parse
     * that yields null is tried again on the next call.
     */
    public Baby getBabyInfo() {
        if(this.baby == null && StringUtils.isNotEmpty(this.babyInfo)){
            this.baby = JsonUtils.fromJson(this.babyInfo, Baby.class);
        }
        return this.baby;
    }
}
