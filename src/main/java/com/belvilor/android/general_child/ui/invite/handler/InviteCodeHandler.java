/*
 * Fetches the user's invite codes from the server and caches the raw JSON response in preferences
 * under "login_user_code". The readers parse that cache on each call. refreshCodeSyc runs the
 * request on the calling thread, while refreshCode runs it in RequestInviteCode and saves the
 * result on the main thread. getInviteCode and getInviteCodeCount read only the cache, so they
 * give old or empty results until a refresh has finished.
 */
package com.belvilor.android.general_child.ui.invite.handler;

import android.os.AsyncTask;

import com.belvilor.android.framework.ServiceManager;
import unnamed.JsonUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.invite.content.CodeContent;

import java.util.Collections;
import java.util.List;

/**
 * 邀请码
 *
 */
public class InviteCodeHandler {


    /**
     * The profile fills the %s in the template that WaquAPI.host returns for "url_old_api", then
     * parseGetUrl adds ParamBuilder's parameters. getSync blocks, so the asynchronous path calls
     * this from doInBackground.
     */
    private static String requestInviteCode() {
        ParamBuilder pb = new ParamBuilder();
        String url = WaquAPI.parseGetUrl(pb.getParamList(),
                String.format(WaquAPI.host("url_old_api", "http://api.video.example/v2_1/m/and/%s/inviteCode.json"), PrefUtils.getProfile()));
        String json = ServiceManager.getNetworkService().getSync(url);
        return json;
    }

    public static void refreshCodeSyc() {
        String codeResult = requestInviteCode();
        System.out.println("codes result = " + codeResult);
        // Whatever getSync returned replaces the previous cache unchecked.
        PrefUtils.saveStringPrefs("login_user_code", codeResult);
    }

    /**
     * 请求邀请码，并保存
     */
    public static void refreshCode() {
        new RequestInviteCode().execute();
    }


    public static List<String> getInviteCode() {

        String json = PrefUtils.getStringPrefs("login_user_code", "");
        // A null parse result gives an empty list, but a parsed object with a null code field
        // returns null here, whereas getInviteCodeCount reports 0 for that case.
        CodeContent codeContent = JsonUtils.fromJson(json, CodeContent.class);
        if (codeContent != null) {
            return codeContent.code;
        } else {
            return Collections.emptyList();
        }
    }

    public static int getInviteCodeCount() {
        String json = PrefUtils.getStringPrefs("login_user_code", "");
        CodeContent codeContent = JsonUtils.fromJson(json, CodeContent.class);
        if (codeContent != null && codeContent.code != null) {
            return codeContent.code.size();
        } else {
            return 0;
        }
    }


    /**
     * The request runs on a worker thread and the save runs in onPostExecute on the main thread,
     * so the cache changes only after the response arrives.
     */
    private static class RequestInviteCode extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestInviteCode();
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(String result) {
            System.out.println("codes result = " + result);
            PrefUtils.saveStringPrefs("login_user_code", result);
        }
    }
}
