package com.belvilor.android.general_child.push;

import com.igexin.sdk.PushService;

/**
 * 个推的推送服务, given to PushManager.initialize; messages arrive in WqIntentService.
 */
public class WqPushService extends PushService {
}
