/*
 * Builds UserInfo objects and adds common query parameters to URLs. The three factories make a
 * field-by-field copy, a default local user, or a user for a given profile. appendCommonParams
 * reads the session user and adds sid, time and, for non-sid users, uid through appendParam.
 * appendParam skips keys that are already present, whereas appendKey appends its text without any
 * duplicate check.
 */
package unnamed;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

public class UserInfoUtils {

    /**
     * Passes every field of src to the constructor in its parameter order; a null src throws a
     * NullPointerException.
     */
    public static UserInfo copyUserInfo(UserInfo src) {
        return new UserInfo(src.id, src.sid, src.uid, src.profile, src.qqNumber, src.token,
                src.source, src.createTime, src.myProfiles, src.firstAccess, src.thirdPratyId,
                src.picAddress, src.nickName, src.signature, src.secret, src.accessToken,
                src.expiresIn, src.last_profile, src.availableTime, src.scope,src.pgc_act,
                src.pgc_modify, src.pgc_cid, src.pgc_status,src.tlsSig,src.fansCount,src.focusCount
                ,src.level,src.starLevel, src.bindMobile, src.babyInfo);
    }

    public static UserInfo createDefaultUser() {
        UserInfo user = new UserInfo();
        user.sid = "sid";
        user.createTime = System.currentTimeMillis();
        user.source = "00";
        user.profile = "general_child";

        // The stored profile preference is set only when it is empty, so a profile the user
        // already chose is kept.
        if (StringUtils.isEmpty(PrefUtils.getProfile())) {
            PrefUtils.setProfile("general_child");
        }
        return user;
    }

    public static UserInfo createUser(String profile) {
        UserInfo user = new UserInfo();
        user.sid = "sid";
        user.source = "00";
        user.profile = profile;
        user.createTime = System.currentTimeMillis();
        return user;
    }

    public static String appendCommonParams(String url) {
        // A null or empty url yields "" rather than null.
        String newUrl = "";
        if (StringUtils.isEmpty(url)) {
            newUrl = "";
        } else {
            UserInfo userInfo = null;
            try {
                userInfo = Session.getInstance().getUserInfo();
            } catch (SessionException ignored) {
            }
            newUrl = appendParam(url, "sid", DeviceHelper.getDeviceId());
            newUrl = appendParam(newUrl, "time", String.valueOf(System.currentTimeMillis()));
            if (userInfo != null && !userInfo.isSidUser()) {
                newUrl = appendParam(newUrl, "uid", userInfo.uid);
            }
        }

        return newUrl;
    }

    /**
     * Appends key=value unless "&key=" or "?key=" is already present. For example, "a?x=1&sid=9"
     * is returned unchanged for sid, and "a?" becomes "a?sid=v" without an extra separator.
     */
    private static String appendParam(String url, String key, String value) {
        if (!StringUtils.isEmpty(url)) {
            if (!(url.contains("&" + key + "=") || url.contains("?" + key + "="))) {
                if (url.contains("?")) {
                    if (!url.endsWith("?") && !url.endsWith("&")) {
                        url = url + "&" + key + "=" + value;
                    } else {
                        url = url + key + "=" + value;
                    }
                } else {
                    url = url + "?" +  key + "=" + value;
                }
            }
        }

        return url;
    }

    /**
     * Appends key verbatim with no duplicate check, so "a?b=1" plus "c=2" gives "a?b=1&c=2", and
     * an empty key leaves the url unchanged.
     */
    public static String appendKey(String url, String key) {
        if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(key)) {
            if (url.contains("?")) {
                if (!url.endsWith("?") && !url.endsWith("&")) {
                    url = url + "&" + key;
                } else {
                    url = url + key;
                }
            } else {
                url = url + "?" +  key;
            }
        }
        return url;
    }
}
