/*
 * General web screen opened with a Message: start puts it in the intent; onCreate wires the
 * toolbar buttons and the WebView, then finishes if the message or its url is missing, or else
 * shows the title and loads the url. The title bar action shares the page's shareData through
 * BlutoothShareActivity, but sends the user to login first when the share has a callback and
 * nobody is logged in. onResume reports refer, source, info and rseq to analytics before calling
 * super.
 */
package com.belvilor.android.general_child.web.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BlutoothShareActivity;
import com.belvilor.android.general_child.ui.LoginControllerActivity;
import com.belvilor.android.general_child.ui.extendviews.CommonWebView;

import unnamed.Analytics;
import unnamed.ToastUtils;
import unnamed.StringUtils;

/**
 * Webview Activity
 *
 */
public class CommonWebviewActivity extends BaseReceiverWebviewActivity implements View.OnClickListener {


  /**
   * The message is read back with getSerializableExtra under the same key in onCreate.
   */
  public static void start(Context context, Message message) {
    Intent intent = new Intent(context, CommonWebviewActivity.class);
    intent.putExtra("extra_message", message);
    context.startActivity(intent);
  }

  @Override
  public String getPageName() {
    return "pcwv";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super registers the pay and share receivers before the layout exists; onDestroy releases
    // them even when the message check below finishes early.
    super.onCreate(savedInstanceState);
    setSwipeBackEnabled(false);
    setContentView(R.layout.layer_common_webview);
    titleBar.setActionVisible(true);
    titleBar.myVideoButton.setVisibility(View.GONE);
    // The views must be found before their listeners are set; the layout has to contain these ids.
    forwardButton = (ImageView) findViewById(R.id.forward);
    backwardButton = (ImageView) findViewById(R.id.backward);
    refreshButton = (ImageView) findViewById(R.id.refresh);
    webView = (CommonWebView) findViewById(R.id.common_webview);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    forwardButton.setOnClickListener(this);
    backwardButton.setOnClickListener(this);
    refreshButton.setOnClickListener(this);

    message = (Message) getIntent().getSerializableExtra("extra_message");
    // Finishing here skips loadUrl, so no bridge or clients are ever installed.
    if (message == null || StringUtils.isEmpty(message.url)) {
      finish();
      return;
    }
    titleBar.titleText.setText(message.title);
    titleBar.actionText.setVisibility(View.GONE);
    loadUrl(message.url);
  }


  @Override
  public void onClick(View view) {
    // Title bar action clicks are handled here; the three toolbar buttons fall through to the base
    // onClick.
    if (view == titleBar.actionText) {
      if (shareData == null) {
        ToastUtils.show(activity, "分享失败，请稍后重试！", Toast.LENGTH_LONG);
        return;
      }
      // A share with a callback requires login, because the share-success receiver only calls the
      // page back for a logged-in user.
      if (StringUtils.isNotEmpty(shareData.description) && !Session.getInstance().isLogined()) {
        LoginControllerActivity.start(activity,0,getPageName(), activity.getString(R.string.login_tip_attention_anchor),"lp");
      } else {
        BlutoothShareActivity.startWithCommonShare(activity, shareData, getPageName(), 3);
      }
    } else {
      super.onClick(view);
    }
  }

  @Override
  protected void onResume() {
    // Each missing or empty value falls back: refer to pcwv, source and info to the empty string.
    // With a null message this sends refer:pcwv, source:, info:.
    String refer = (message != null && !StringUtils.isEmpty(message.refer)) ? message.refer : getPageName();
    String source = (message != null && !StringUtils.isEmpty(message.source)) ? message.source : "";
    Analytics.getInstance().track(new String[]{"refer:" + refer, "source:" + source,
            "info:" + (message != null && !StringUtils.isEmpty(message.info) ? message.info : ""),
            "rseq:" + getReferSeq()});
    super.onResume();
  }

}
