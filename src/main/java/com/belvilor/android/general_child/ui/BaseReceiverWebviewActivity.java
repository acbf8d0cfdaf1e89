/*
 * Web activity that listens for pay-success and share-success broadcasts for its lifetime. Both
 * receivers are registered after the base onCreate and unregistered in onDestroy. A pay success
 * rebuilds and reloads the current message URL. A share success reports the result to the page's
 * JavaScript callback when the user is logged in.
 */
package com.belvilor.android.general_child.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.belvilor.android.framework.session.Session;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.JsonUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.UrlUtil;

public abstract class BaseReceiverWebviewActivity extends BaseWebviewActivity {
	private ShareReceiver shareReceiver;
	protected PayReceiver payReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

	class PayReceiver extends BroadcastReceiver {

		private PayReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// message.url is rebuilt in place before loading, so later uses of message.url see the
			// rebuilt value.
			if ("action_pay_success".equals(intent.getAction())) {
				message.url = UrlUtil.rebuildUrl(message.url);
				loadUrl(message.url);
			}
		}
	}

	public class ShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Ignores broadcasts that carry no action or that arrive while the activity is
			// finishing.
			if (StringUtils.isNull(action) || isFinishing()) {
				return;
			}
			if ("action_share_success".equals(action) && Session.getInstance().isLogined()) {
				// Only share type 9 is handled; the default -1 or any other value does nothing.
				// The page receives a JSON array of target and status pairs, and the target comes
				// from the stored share source type.
				int share_type = PrefUtils.getIntPrefs("flag_share_type", -1);
				switch (share_type) {
					case 9:
						if (shareInfo != null && StringUtils.isNotNull(shareInfo.callback)) {
							ArrayList<NameValuePair> params = new ArrayList<>();
							params.add(new BasicNameValuePair("target", String.valueOf(PrefUtils.getIntPrefs("flag_share_source_type", -1))));
							params.add(new BasicNameValuePair("status", "success"));
							if (webView != null) {
								webView.callJs(shareInfo.callback, JsonUtils.toJson(params));
							}
						}
						break;
				}
			}
		}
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

}
