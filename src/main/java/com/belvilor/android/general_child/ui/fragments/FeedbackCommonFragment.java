/*
 * Shows a help/FAQ page in a WebView. The page is chosen by the build's client tag, and its
 * address is the base that WaquAPI.host resolves under a key, or a built-in fallback, followed by
 * the app version name and ".html". onCreateView inflates the layout and calls reLoad. reLoad
 * applies the settings, installs the client and the download listener, and only then loads the
 * URL, so the first page already uses them. Links whose scheme starts with "http" stay in the
 * WebView; other schemes and downloads are passed to other apps through intents, and any failure
 * is only logged. Analytics timing for one page name starts when the page is shown and ends when
 * it is hidden.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvilor.android.framework.Config;
import unnamed.Analytics;
import unnamed.LogUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.config.WaquAPI;

public class FeedbackCommonFragment extends BaseFragment {

	private Activity mContext;
	private WebView mWebView;
	public static FeedbackCommonFragment getInstance(){
		return new FeedbackCommonFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layer_fb_my_common, null);
		mWebView = (WebView) view.findViewById(R.id.fb_common_webview);
		// The three branches differ only in the fallback base. For tag general_aged and version
		// name X, the loaded URL is the resolved base followed by "X.html".
		if ("general_video".equals(Config.CLIENT_TAG)) {
			reLoad(WaquAPI.host("url_old_www_api", "http://www.vendor.example/help/faq_general_video_") + WaquApplication.getInstance().getVersionName() + ".html");
		} else if ("general_aged".equals(Config.CLIENT_TAG)) {
			reLoad(WaquAPI.host("url_old_www_api", "http://www.vendor.example/help/faq_general_aged_") + WaquApplication.getInstance().getVersionName() + ".html");
		} else {
			reLoad(WaquAPI.host("url_old_www_api", "http://www.vendor.example/help/faq_vertical_") + WaquApplication.getInstance().getVersionName() + ".html");
		}
		
		return view;
	}
	
	@Override
	public void onPageShown() {
		Analytics.getInstance().onPageStart("pfcommon");
	}

	@Override
	public void onPageHidden() {
		Analytics.getInstance().onPageEnd("pfcommon");
	}

	
	/**
	 * The settings, client and download listener must be installed before loadUrl; otherwise the
	 * first page would load with default handling.
	 */
	protected void reLoad(String url) {
		initWebSettings();
		mWebView.setWebViewClient(new MyWebViewClient());
		setDownloadListener();
		mWebView.loadUrl(url);
	}
	
	/**
	 * 初始化WebSetting
	 */
	protected void initWebSettings() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// startsWith("http") also matches https, so both kinds go to the default handling and
			// the WebView loads them itself.
			if (url.startsWith("http")) 
				return super.shouldOverrideUrlLoading(view, url);
			 else { // 非http的请求交给系统处理
				notifyOtherSchema(url);
				mWebView.stopLoading();// 中断请求
				return true;
			}
		}
		
		private void notifyOtherSchema(String url) {
			try {
				Intent intent = new Intent();
				intent.setData(Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// With no explicit component, the system picks the target from the data URI and
				// the BROWSABLE category. If no activity matches, startActivity throws, and the
				// catch only logs the exception.
				intent.setComponent(null);
				startActivity(intent);
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}	
	}
	
	protected void setDownloadListener() {
		// The WebView does not save downloads itself; the download URL is opened with ACTION_VIEW
		// so another app handles it, and a failed start is only logged.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
		});
	}


}
