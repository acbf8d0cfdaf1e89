/*
 * Adds two broadcast receivers to the base web screen, registered in onCreate right after super
 * and unregistered in onDestroy. A pay-success broadcast reloads message.url with common
 * parameters appended. A share-success broadcast, when the user is logged in, the stored share
 * type is 9 and shareData holds a callback name, calls that page function with the share source
 * and a success status. Both receivers depend on state filled elsewhere: message by the subclass,
 * shareData by the bridge.
 */
package com.belvilor.android.general_child.web.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.belvilor.android.framework.session.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.AppUrls;
import unnamed.UserInfoUtils;

/**
 * 支持广播接收的
 *
 */
public abstract class BaseReceiverWebviewActivity extends BaseWebviewActivity {

  private ShareReceiver shareReceiver;
  protected PayReceiver payReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration follows super, so a subclass that finishes early in its own onCreate still has
    // receivers to release in onDestroy.
    registerReceivers();
  }

  private void registerReceivers() {
    payReceiver = new PayReceiver();
    IntentFilter payFilter = new IntentFilter();
    payFilter.addAction("action_pay_success");
    registerReceiver(payReceiver, payFilter);

    shareReceiver = new ShareReceiver();
    IntentFilter shareFilter = new IntentFilter();
    shareFilter.addAction("action_share_success");
    registerReceiver(shareReceiver, shareFilter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (payReceiver != null) {
      unregisterReceiver(payReceiver);
    }
    if (shareReceiver != null) {
      unregisterReceiver(shareReceiver);
    }
  }

  class PayReceiver extends BroadcastReceiver {
    private PayReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("action_pay_success".equals(action)) {
        // The extended url is stored back into message.url, so the next pay broadcast starts from
        // the already-extended value.
        message.url = UserInfoUtils.appendCommonParams(message.url);
        loadUrl(message.url);
      }
    }
  }

  /**
   * 分享成功回调
   *
   */
  public class ShareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // A finishing activity ignores the broadcast, so no script call goes to a page that is
      // closing.
      if (StringUtils.isEmpty(action) || isFinishing()) {
        return;
      }
      if ("action_share_success".equals(action)) {
        if (Session.getInstance().isLogined()) {
          int type = PrefUtils.getInt("flag_share_type", -1);
          // shareData.description holds the callback name that CommonBridge.onGetShareData stored;
          // without it there is no page function to call.
          if (type == 9 &&
                  shareData != null && StringUtils.isNotEmpty(shareData.description)) {
            List<NameValuePair> params = new ArrayList<>();
            int sourceType = PrefUtils.getInt("flag_share_source_type", -1);
            // The source type falls back to -1 when none was saved.
            params.add(new BasicNameValuePair("target", String.valueOf(sourceType)));
            params.add(new BasicNameValuePair("status", "success"));
            if (webView != null) {
              // The params go through AppUrls.toJsonBody and are handed to the page function named
              // by the callback.
              webView.callJsFunction(shareData.description, AppUrls.getInstance().toJsonBody(params));
            }
          }
        }
      }
    }
  }
}
