/*
 * WebView with preset settings, URL loading that appends common parameters, and helpers that run
 * JavaScript in the page. loadWebUrl decorates the URL through UserInfoUtils, remembers the result
 * for getLoadUrl and loads it. callJsWithArgs joins its arguments into one string and hands it to
 * callJsFunction. callJsFunction escapes that string into a single-quoted JavaScript literal and
 * posts the javascript: URL to the UI thread, which requires an Activity context.
 * getShareBridgeData builds a script that reads six share meta tags and passes them to the page's
 * bridge object.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvilor.android.framework.Application;

import unnamed.LogUtils;
import unnamed.StringUtils;
import unnamed.UserInfoUtils;

public class CommonWebView extends WebView {
	/**
	 * The page must expose its bridge object under this name. getShareBridgeData spells the same
	 * name out literally, so changing one means changing the other.
	 */
	public static final String BRIDGE_NAME = "waqubridge";
	/**
	 * Holds the URL after the common parameters were appended. It stays null until loadWebUrl gets
	 * a non-empty URL.
	 */
	private String loadedUrl;
	private Context context;

	public CommonWebView(Context context) {
		super(context);
		setup(context);
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		this.context = context;
		configureSettings();
	}

	private void configureSettings() {
		WebSettings webSettings = this.getSettings();
		if (webSettings != null) {
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setBlockNetworkImage(false);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Appends a space, a fixed app token and the app's version name to the platform's
			// default user agent, so every request from this view carries them.
			webSettings.setUserAgentString(new StringBuilder(webSettings.getUserAgentString())
					.append(" ").append("Waqu/android Version/").append(Application.getInstance().getVersionName()).toString());
		}
	}

	public void loadWebUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return;
		}
		// The decorated string, not the input, is both loaded and remembered, so getLoadUrl
		// returns the URL with the parameters added.
		loadedUrl = UserInfoUtils.appendCommonParams(url);
		loadUrl(loadedUrl);
		LogUtils.log("request url ------> wap : " + loadedUrl);
	}

	public String getLoadUrl() {
		// Never returns null; before any load it returns an empty string.
		return StringUtils.isNotEmpty(loadedUrl) ? loadedUrl : "";
	}

	/**
	 * The intent carries only the parsed URI as its data. Any exception from parsing or starting
	 * the activity is caught and logged instead of reaching the caller.
	 */
	public void openUrlInBrowser(String str) {
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse(str));
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	public String getShareBridgeData() {
		// Each argument is a ternary that yields the tag's content attribute when the meta tag
		// exists and an empty string otherwise. The bridge therefore always gets six strings, in
		// this order: webview-title, share-url, share-icon, share-title, share-desc,
		// share-callback.
		return "javascript:window.waqubridge.onGetShareData("
				+ "document.querySelector('meta[name=\"webview-title\"]')?document.querySelector('meta[name=\"webview-title\"]').getAttribute('content'):''"
				+ ","
				+ "document.querySelector('meta[name=\"share-url\"]')?document.querySelector('meta[name=\"share-url\"]').getAttribute('content'):''"
				+ ","
				+ "document.querySelector('meta[name=\"share-icon\"]')?document.querySelector('meta[name=\"share-icon\"]').getAttribute('content'):''"
				+ ","
				+ "document.querySelector('meta[name=\"share-title\"]')?document.querySelector('meta[name=\"share-title\"]').getAttribute('content'):''"
				+ ","
				+ "document.querySelector('meta[name=\"share-desc\"]')?document.querySelector('meta[name=\"share-desc\"]').getAttribute('content'):''"
				+ ","
				+ "document.querySelector('meta[name=\"share-callback\"]')?document.querySelector('meta[name=\"share-callback\"]').getAttribute('content'):''"
				+ ");";
	}

	/**
	 * Joins the arguments with commas and calls the given JavaScript function with them.
	 */
	public void callJsWithArgs(String functionName, Object...args) {
		if (StringUtils.isEmpty(functionName)) {
			return;
		}
		StringBuilder sh = new StringBuilder("");
		// Arguments are converted with toString and joined by commas without quoting. For example,
		// ("a", 2) becomes "a,2", and the JavaScript function receives that as one string
		// argument, 'a,2', not as two values. No arguments give an empty string, so the function
		// is called with no arguments at all.
		for (int i = 0; i <= args.length - 1; i++) {
			sh.append(args[i].toString());
			if (i != args.length - 1) {
				sh.append(",");
			}
		}
		callJsFunction(functionName, sh.toString());
	}

	/**
	 * Calls the given JavaScript function on the UI thread, passing the result as a quoted string if present.
	 */
	public void callJsFunction(String functionName, String result) {
		if (StringUtils.isEmpty(functionName)) {
			return;
		}
		if (context == null) {
			return;
		}
		final String url;
		if (StringUtils.isNotEmpty(result)) {
			// For functionName cb and result x'y, the URL becomes javascript: cb('x\'y').
			url = "javascript: " + functionName + "(" + "'" + escapeJsString(result) + "')";
		} else {
			url = "javascript: " + functionName + "()";
		}
		LogUtils.log("-------url= " + url);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadUrl(url);
			}
		});
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '%':
				case '<':
				case '>':
					sb.append(String.format("\\u%04x", (int) c));
					break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

}
