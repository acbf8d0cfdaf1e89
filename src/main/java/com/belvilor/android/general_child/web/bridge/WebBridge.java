/*
 * JavaScript-callable helpers shared by the app's web views: token lookup, clipboard copy and
 * toast, the last two skipping null or empty input. Subclasses supply closeWebview, and methods
 * marked @JavascriptInterface become reachable from page script once an instance is added to a
 * WebView.
 */
package com.belvilor.android.general_child.web.bridge;

import android.webkit.JavascriptInterface;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

import unnamed.ToastUtils;
import unnamed.StringUtils;
import unnamed.DeviceUiHelper;

/**
 * 一些通用于所有webview的接口方法
 *
 */
public abstract class WebBridge {

  /**
   * 获取token
   */
  @JavascriptInterface
  public String getToken() {
    String token = "";
    UserInfo user = Session.getInstance().getCurUserInfo();
    // A current user for whom isSidUser is true gets the same empty string as having no current
    // user.
    if (user != null && !user.isSidUser()) {
      token = user.token;
    }
    return token;
  }

  /**
   * 关闭webview页面
   */
  public abstract void closeWebview();
  
  @JavascriptInterface
  public void copyContent(String data){
	  if(!StringUtils.isEmpty(data)){
		  DeviceUiHelper.copyToClipboard(data);
	  }
  }

  /**
   * 显示toast
   */
  @JavascriptInterface
  public void toast(String msg) {
    if (StringUtils.isNotEmpty(msg)) {
      ToastUtils.show(msg);
    }
  }
  
}
