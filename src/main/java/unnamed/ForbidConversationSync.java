/*
 * Removes local conversations whose peers the server reports as forbidden. syncConversations reads
 * the IM SDK's conversation list on a new background thread, joins every peer id into one
 * comma-separated string and passes it to removeForbiddenConversations. That method sends the
 * string as the "sids" query parameter to the forbid URL. On success, each returned forbidden sid
 * has its one-to-one conversation and local messages deleted.
 */
package unnamed;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.belvilor.android.general_child.content.TlsSigContent;

import java.util.List;

/**
 * 被禁用会话的同步
 */
public class ForbidConversationSync {

    /**
     * 删除被禁用的会话
     */
    public void syncConversations() {
        new Thread(() -> {
            // 现有的会话
            List<TIMConversation> conversations = TIMManagerExt.getInstance().getConversationList();
            // An empty conversation list sends no request at all.
            if (!ToastUtils.isEmpty(conversations)) {
                StringBuilder sidBuilder = new StringBuilder();
                for (int i = 0; i < conversations.size(); i++) {
                    // A comma goes before every peer except the first, so peers "a", "b", "c" give
                    // "a,b,c".
                    if (i != 0) {
                        sidBuilder.append(",");
                    }
                    sidBuilder.append(conversations.get(i).getPeer());
                }

                removeForbiddenConversations(sidBuilder.toString());
            }
        }).start();
    }

    private void removeForbiddenConversations(final String sids) {
        new AbstractApiTask<TlsSigContent>() {
            @Override
            protected void onSuccess(TlsSigContent tlsSigContent) {
                onForbidSids(tlsSigContent);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                params.addParam("sids", sids);
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().forbidBabiesUrl);
            }

            protected void onForbidSids(TlsSigContent tlsSigContent) {
                // 删除被禁用的会话
                if (tlsSigContent != null && !ToastUtils.isEmpty(tlsSigContent.forbidSids)) {
                    for (String forbidSid : tlsSigContent.forbidSids) {
                        TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, forbidSid);
                    }
                }
            }
        }.start(TlsSigContent.class);
    }
}
