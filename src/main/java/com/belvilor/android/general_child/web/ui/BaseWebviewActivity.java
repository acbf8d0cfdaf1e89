/*
 * Base screen around one WebView: subclasses assign the view fields in onCreate and then call
 * loadUrl, which on first use installs the JavaScript bridge as waqubridge, the page and progress
 * clients and the download handler. PageClient records pageUrl, sends non-http links out of the
 * view and updates the back and forward icons; ProgressClient drives the progress bar or load
 * status view and reruns the share-data script as loading advances. The bridge fills shareData for
 * subclasses to share, and its getToken only answers pages on the same scheme and authority as the
 * loaded url.
 */
package com.belvilor.android.general_child.web.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.extendviews.CommonWebView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.web.bridge.WebBridge;

import unnamed.SessionException;
import unnamed.LogUtils;
import unnamed.ShareInfo;
import unnamed.StringUtils;

/**
 * 通用webview基类
 *
 */
public abstract class BaseWebviewActivity extends BaseActivity implements View.OnClickListener {

  protected CommonWebView webView;
  protected ProgressBar progressBar;
  protected LoadStatusView loadStatusView;
  protected ImageView forwardButton;
  protected ImageView backwardButton;
  protected ImageView refreshButton;
  /**
   * Set before a reload after a successful result; onPageFinished clears history once and resets
   * it, so back cannot return to pages from before the reload.
   */
  protected boolean clearHistoryPending;
  /**
   * Used here only as a flag: null until the first loadUrl has done the one-time setup.
   */
  protected Object initLock;
  /**
   * Filled by subclasses; BaseReceiverWebviewActivity reloads its url when a payment succeeds.
   */
  protected Message message;
  protected CommonBridge bridge;
  /**
   * Written by the bridge from page script; null when the page reported no share url.
   */
  protected ShareInfo shareData;
  /** The page now in the view, from onPageStarted; the bridge reads it on its own thread. */
  protected volatile String pageUrl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * 加载网页
   */
  protected void loadUrl(String url) {
    // webView must be assigned before the first call; later calls skip the setup and only load.
    if (initLock == null) {
      initLock = new Object();
      initJsBridge();
      webView.setWebViewClient(new PageClient());
      webView.setWebChromeClient(new ProgressClient());
      initDownloadListener();
    }
    webView.loadWebUrl(url);
  }

  /**
   * ProductDetailWebViewActivity overrides this to install a bridge with buy methods under the
   * same name.
   */
  protected void initJsBridge() {
    bridge = new CommonBridge();
    webView.addJavascriptInterface(bridge, "waqubridge");
  }

  @Override
  protected void onDestroy() {
    // webView stays null if a subclass never assigned it, for example when it finished before
    // setContentView.
    if (webView != null) {
      webView.cancelLongPress();
      webView.clearHistory();
      webView.destroy();
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // The system back key walks page history first and only closes the screen once there is none.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }


  /**
   * 处理下载，交给系统打开下载链接
   */
  protected void initDownloadListener() {
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                  long contentLength) {
        // The url goes to whichever app handles ACTION_VIEW for it; with no such app startActivity
        // throws ActivityNotFoundException, which is logged instead of crashing.
        try {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);
        } catch (Exception e) {
          LogUtils.log(e);
        }
      }
    });
  }

  @Override
  public void onClick(View view) {
    // Only the three toolbar ids act here; subclasses handle their own views and pass the rest on.
    switch (view.getId()) {
      case R.id.backward:
        if (webView.canGoBack()) {
          webView.goBack();
        }
        break;
      case R.id.forward:
        if (webView.canGoForward()) {
          webView.goForward();
        }
        break;
      case R.id.refresh:
        webView.reload();
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // On RESULT_OK with a session user, the current load url is reloaded with history marked for
    // clearing; a SessionException from getUserInfo is only printed.
    if (resultCode == RESULT_OK) {
      try {
        if (Session.getInstance().getUserInfo() != null && webView != null) {
          clearHistoryPending = true;
          loadUrl(webView.getLoadUrl());
        }
      } catch (SessionException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Reports load progress and, as it passes each new tenth, asks the page for its share info
   * again.
   */
  class ProgressClient extends WebChromeClient {
    /**
     * Last tenth of progress at which the share script ran; starts at 1 and returns to 1 after
     * each full load.
     */
    private int progressStep = 1;

    private ProgressClient() {}

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // The progress bar wins when both views exist; loadStatusView gets status 0 on each change
      // and 3 at completion.
      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
      } else if (loadStatusView != null) {
        loadStatusView.setStatus(0, getPageName());
      }
      // Example: progress 15, 25, 47, 100 gives tenths 1, 2, 4, 10; the script runs at 25 (2>1),
      // 47 (4>2) and 100 (10>4), then the step resets to 1 for the next page.
      if (newProgress / 10 > progressStep) {
        // The url from getShareBridgeData is loaded into the page; the share info then arrives
        // through CommonBridge.onGetShareData.
        view.loadUrl(webView.getShareBridgeData());
        progressStep = newProgress / 10;
      }
      if (newProgress == 100) {
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        } else if (loadStatusView != null) {
          loadStatusView.setStatus(3, getPageName());
        }
        progressStep = 1;
      }
    }
  }

  class PageClient extends WebViewClient {

    private PageClient() {}

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // pageUrl is updated before the subclass hook so the bridge sees the new page as soon as it
      // starts.
      pageUrl = url;
      onPageStart(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      LogUtils.log("----shouldOverrideUrlLoading url = " + url);
      boolean result = false;
      // Any url starting with http stays in the view through the default handling, which returns
      // false; any other scheme is handed to openUrlInBrowser and loading stops.
      if (url.startsWith("http")) {
        result = super.shouldOverrideUrlLoading(view, url);
      } else {
        webView.openUrlInBrowser(url);
        webView.stopLoading();
        result = true;
      }
      return result;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      LogUtils.log("------loadUrl = " + url);
      // History is cleared only after the reloaded page finishes, leaving it as the single entry.
      if (clearHistoryPending) {
        clearHistoryPending = false;
        webView.clearHistory();
      }
      // For non-http urls the icons are not updated and loading is stopped.
      if (url.startsWith("http")) {
        if (forwardButton != null) {
          if (webView.canGoForward()) {
            forwardButton.setImageDrawable(getResources().getDrawable(R.drawable.web_forward));
          } else {
            forwardButton.setImageDrawable(getResources().getDrawable(R.drawable.web_forward_gray));
          }
        }
        if (backwardButton != null) {
          if (webView.canGoBack()) {
            backwardButton.setImageDrawable(getResources().getDrawable(R.drawable.web_backward));
          } else {
            backwardButton.setImageDrawable(getResources().getDrawable(R.drawable.web_backward_gray));
          }
        }
        LogUtils.log("---------onPageFinished: "+webView.getSettings().getUserAgentString());
        super.onPageFinished(view, url);
      } else {
        webView.stopLoading();
      }
    }
  }

  /**
   * 通用的webview的网页加载开始回调
   */
  protected void onPageStart(String url) {

  }

  /**
   * Its methods run on the WebView's bridge thread rather than the UI thread, which is why pageUrl
   * is volatile.
   */
  public class CommonBridge extends WebBridge {

    protected CommonBridge() {}

    /**
     * The token goes only to a page of the site this screen opened, not to one that a link led to.
     */
    @JavascriptInterface
    @Override
    public String getToken() {
      Uri page = Uri.parse(String.valueOf(pageUrl));
      Uri opened = Uri.parse(webView.getLoadUrl());
      // Authority includes any port and user info, so m.site:8080 and m.site do not match.
      boolean sameSite = TextUtils.equals(page.getScheme(), opened.getScheme())
          && TextUtils.equals(page.getAuthority(), opened.getAuthority());
      return sameSite ? super.getToken() : "";
    }

    @JavascriptInterface
    @Override
    public void closeWebview() {
      finish();
    }

    /**
     * 页面的分享信息(CommonWebView.getShareBridgeData), kept in shareData the way
     * BlutoothShareActivity reads a common share: id the link, name the icon, url the title,
     * imageUrl the description, description the callback. A page without share-url has none.
     */
    @JavascriptInterface
    public void onGetShareData(String webviewTitle, String url, String icon, String title, String desc, String callback) {
      // An empty url clears shareData, and CommonWebviewActivity then reports the share as failed.
      if (StringUtils.isEmpty(url)) {
        shareData = null;
        return;
      }
      ShareInfo info = new ShareInfo();
      info.id = url;
      info.name = icon;
      info.url = title;
      info.imageUrl = desc;
      info.description = callback;
      shareData = info;
    }
  }
}
