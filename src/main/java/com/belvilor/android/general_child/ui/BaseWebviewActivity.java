/*
 * Base activity hosting a CommonWebView, with optional back, forward, refresh and progress views
 * supplied by subclasses. The first loadUrl installs the page client, the chrome client and the
 * download handler; later calls only load. The clients update the progress bar, inject share
 * bridge data as loading advances, pass non-http links to openScheme, and refresh the navigation
 * icons when a page finishes. When a returned activity result is RESULT_OK and the session has
 * user info, the current page reloads and its history is cleared once loading finishes.
 */
package com.belvilor.android.general_child.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.extendviews.CommonWebView;

import unnamed.LogUtils;
import unnamed.SessionException;
import unnamed.ShareInfo;

public abstract class BaseWebviewActivity extends BaseActivity implements View.OnClickListener {

	protected Message message;

	protected CommonWebView webView;
	protected ProgressBar progressBar;
	protected ImageView backButton;
	protected ImageView forwardButton;
	protected ImageView refreshButton;

	/**
	 * Set before a reload so the next onPageFinished wipes history once; it is reset there.
	 */
	protected boolean clearHistoryPending;

	/**
	 * A non-null value marks that the clients have been installed; it serves only as a flag.
	 */
	protected Object webInitialized;

	protected ShareInfo shareInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * webView must already be assigned by the subclass; clients are installed only on the first
	 * call.
	 */
	protected void loadUrl(String url) {
		if (webInitialized == null) {
			webInitialized = new Object();
			webView.setWebViewClient(new WebClient());
			webView.setWebChromeClient(new ChromeClient());
			initWebView();
		}
		webView.loadPage(url);
	}

	@Override
	protected void onDestroy() {
		// The web view is torn down before the base activity's onDestroy runs.
		if (webView != null) {
			webView.cancelLongPress();
			webView.clearHistory();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back moves through web history first and leaves the activity only when no history is
		// left.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public abstract void openUrl(String url);

	/**
	 * WebChromeClient
	 */
	class ChromeClient extends WebChromeClient {
		private int lastProgressStep = 1;

		private ChromeClient() {
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			}
			// Injects the bridge whenever progress enters a higher tens step than the last one
			// recorded. Starting from step 1, progress 25 injects and records 2, 28 does nothing,
			// and 100 injects again and then resets the step to 1 for the next page. Progress
			// below 20 never injects.
			if (progress / 10 > lastProgressStep) {
				view.loadUrl(webView.getShareBridgeData());
				lastProgressStep = progress / 10;
			}
			if (progress == 100) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				lastProgressStep = 1;
			}
		}
	}

	/**
	 * WebViewClient
	 */
	class WebClient extends WebViewClient {

		private WebClient() {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			onPageLoading(url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.d("----shouldOverrideUrlLoading url = " + url);
			// URLs starting with "http" load normally; any other scheme is passed to openScheme
			// and this load is stopped.
			if (url.startsWith("http")) {
				//没有截获
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				//外链
				webView.openScheme(url);
				webView.stopLoading();
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtils.d("------loadUrl = " + url);
			// History is cleared only after the reloaded page finishes, so back does not return to
			// pages from before the result.
			if (clearHistoryPending) {
				clearHistoryPending = false;
				webView.clearHistory();
			}
			if (url.startsWith("http")) {
				if (forwardButton != null) {
					if (webView.canGoForward()) {
						forwardButton.setImageDrawable(getResources().getDrawable(R.drawable.web_forward));
					} else {
						forwardButton.setImageDrawable(getResources().getDrawable(R.drawable.web_forward_gray));
					}
				}
				if (backButton != null) {
					if (webView.canGoBack()) {
						backButton.setImageDrawable(getResources().getDrawable(R.drawable.web_backward));
					} else {
						//可以退出
						backButton.setImageDrawable(getResources().getDrawable(R.drawable.web_backward_gray));
					}
				}

				LogUtils.d("---------onPageFinished: " + webView.getSettings().getUserAgentString());
				super.onPageFinished(view, url);
			} else {
				// A finished non-http URL stops loading and skips the button updates.
				webView.stopLoading();
			}
		}
	}

	/**
	 * init WebView
	 */
	protected void initWebView() {
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
				download(BaseWebviewActivity.this, url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW; failures, such as no matching handler,
	 * are logged.
	 */
	private void downloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		try {
			Uri dwnUri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, dwnUri);
			startActivity(intent);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public static void download(BaseWebviewActivity activity, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		activity.downloadFile(url, userAgent, contentDisposition, mimetype, contentLength);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		// The reload goes through loadUrl with clearHistoryPending set; SessionException is
		// printed and nothing reloads.
		if (resultCode == RESULT_OK) {
			try {
				Session session = Session.getInstance();
				if (session.getUserInfo() != null) {
					if (webView != null) {
						clearHistoryPending = true;
						loadUrl(webView.getLoadUrl());
					}
				}
			} catch (SessionException e) {
				e.printStackTrace();
			}
		}
	}

	protected void onWebViewReady() {
	}

	/**
	 * Empty hooks for subclasses; onPageLoading receives the URL from onPageStarted.
	 */
	protected void onPageLoading(String url) {
	}

}
