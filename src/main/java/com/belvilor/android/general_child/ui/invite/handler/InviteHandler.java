/*
 * Picks the invite screen to open and reports whether unread invite info is cached. openInvite
 * always starts a background code refresh first, then routes to login without a session, to the
 * rules on the first visit, to unread info when hasUnread is true, otherwise to the summary.
 */
package com.belvilor.android.general_child.ui.invite.handler;

import android.app.Activity;
import android.content.Context;

import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.PrefUtils;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.ui.LoginControllerActivity;
import com.belvilor.android.general_child.ui.invite.InviteRuleActivity;
import com.belvilor.android.general_child.ui.invite.InviteSummaryActivity;
import com.belvilor.android.general_child.ui.invite.InviteUnreadInfoActivity;
import com.belvilor.android.general_child.ui.invite.content.InvitesContent;

public class InviteHandler {


    public static boolean hasUnread() {
        String uerString = PrefUtils.getStringPrefs("flag_unread_info_data", "");
        InvitesContent invitesContent = JsonUtils.fromJson(uerString, InvitesContent.class);
        return invitesContent != null && !ToastUtils.isEmpty(invitesContent.datas);
    }

    /**
     * 打开被邀请状态界面
     *
     * @param context
     */
    public static void openInvite(Context context) {
        InviteCodeHandler.refreshCode();
        if (!Session.getInstance().isLogined()) {
            // When not logged in, context must be an Activity, or this cast throws
            // ClassCastException.
            LoginControllerActivity.start((Activity) context, LoginControllerActivity.SHOW_TYPE_DEFAULT, "", "", "");
        }  else if(!PrefUtils.getBooleanPrefs("flag_invite_rule_read", false)){    //以前没查看过邀请规则
            // The flag is saved before opening the rules, so the rules show once and later calls
            // go on to the unread or summary check.
            PrefUtils.saveBooleanPrefs("flag_invite_rule_read",true);//标示位置为已读，下次再进入时直接进入邀请界面
            InviteRuleActivity.invoke(context);
        }else  if(hasUnread()){
            InviteUnreadInfoActivity.invoke(context);
        } else {
            InviteSummaryActivity.invoke(context);
        }
    }

}
